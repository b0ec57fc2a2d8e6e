/*
 * Reads, writes, deletes and renames files in a fixed app folder on external storage, and builds
 * File objects there or in a public folder. Each name is appended to a base path under
 * Environment.getExternalStorageDirectory(). Most operations first check the storage state:
 * writing needs MEDIA_MOUNTED, while reading also accepts read-only. Failures come back as null or
 * false, and any caught exception has its stack trace printed.
 */
package com.belterix.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SimpleStorageManager {

    private static final String TEMP_NAME = "temp";

    /**
     * Both bases start and end with a slash, so a plain file name appended to them forms a path
     * under the storage root.
     */
    private static final String sBasePrivateExternalDirectory = "/Android/data/com.pelneren.android/files/";
    private static final String sBasePublicExternalDirectory = "/scdapp/";

    public static enum FileType {
        PHOTO, PHOTO2, PHOTO3, THUMB, THUMB2, THUMB3
    }
    /**
     * Returns the suffix, including ".jpg", to append to a base name. For example, base "item"
     * with PHOTO2 gives "item_2.jpg". A null type makes the switch throw NullPointerException.
     */
    private static String getFileExtension(FileType type) {
        switch(type) {
        case PHOTO:
            return ".jpg";
        case PHOTO2:
            return "_2.jpg";
        case PHOTO3:
            return "_3.jpg";
        case THUMB:
            return "_thumb.jpg";
        case THUMB2:
            return "_thumb2.jpg";
        case THUMB3:
            return "_thumb3.jpg";
        default:
            return "";
        }
    }

    /**
     * Returns null when storage is not readable, the file is missing, or reading throws.
     */
    public static byte[] loadFile(String filename) {
        if (!isReadable()) {
            return null;
        }
        try {
            File file = new File(Environment.getExternalStorageDirectory(),
                    sBasePrivateExternalDirectory + filename);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                // The buffer is sized by available() and filled by a single read call.
                byte[] data = new byte[inputStream.available()];
                inputStream.read(data);
                return data;
            } finally {
                // The stream is closed even when read throws, and the exception then reaches the
                // catch blocks below.
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean saveFile(String filename, byte[] data) {
        File file = new File(Environment.getExternalStorageDirectory(),
                sBasePrivateExternalDirectory + filename);
        return saveFile(file, data);
    }

    /**
     * Returns true only after write, flush and close all succeed. It returns false when storage is
     * not mounted writable or any IOException occurs.
     */
    public static boolean saveFile(File file, byte[] data) {
        boolean result = false;
        if (isWritable()) {
            try {
                // Creates any missing parent folders. If that fails, opening the stream throws
                // FileNotFoundException, which is caught below.
                file.getParentFile().mkdirs();
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(data);
                    stream.flush();
                } finally {
                    stream.close();
                }
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean removeFile(String filename) {
        if (!isWritable()) {
            return false;
        }
        File file = new File(Environment.getExternalStorageDirectory(),
                sBasePrivateExternalDirectory + filename);
        // delete returns false if the file does not exist.
        return file.delete();
    }

    /**
     * Unlike the other operations, this one does not check the storage state. renameTo reports any
     * failure, such as a missing source, as false.
     */
    public static boolean moveFile(String filenameOld, String filenameNew) {
        File fileOld = new File(Environment.getExternalStorageDirectory(),
                sBasePrivateExternalDirectory + filenameOld);
        File fileNew = new File(Environment.getExternalStorageDirectory(),
                sBasePrivateExternalDirectory + filenameNew);

        return fileOld.renameTo(fileNew);
    }

    /**
     * A read-only mount counts as readable but not writable.
     */
    public static boolean isWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)
                || Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isSdCardInserted() {
        return isWritable();
    }

    public static File getFileForLocation(String location) {
        return getFileForLocation(location, false);
    }

    /**
     * Returns null unless storage is writable. isPublic picks the public base instead of the
     * private one. Only a File object is built; nothing is created on disk.
     */
    public static File getFileForLocation(String location, boolean isPublic) {
        if (!isWritable()) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory(),
                (isPublic?sBasePublicExternalDirectory:sBasePrivateExternalDirectory) + location);
    }

}
