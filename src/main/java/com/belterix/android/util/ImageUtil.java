/*
 * Converts between Bitmaps and byte arrays and makes scaled copies. createBitmap decodes stored
 * bytes, and createJPEG encodes a Bitmap back into JPEG bytes.
 */
package com.belterix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static Bitmap createThumb(Bitmap fullBitmap) {
        return createThumb(fullBitmap, 480, 2);
    }

    /**
     * Both axes use the same factor, so the aspect ratio is kept. For example, 1920x1080 with
     * wantedWidth 480 gives scale 0.25 and a 480x270 result. A source narrower than wantedWidth is
     * enlarged instead.
     */
    public static Bitmap createThumb(Bitmap fullBitmap, int wantedWidth, int shrinkFactor) {
        int width = fullBitmap.getWidth();
        int height = fullBitmap.getHeight();

        // calculate the scale
        float scale = ((float) wantedWidth) / width;

        // Create matrix for manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scale, scale);

        // recreate the new bitmap
        return Bitmap.createBitmap(fullBitmap, 0, 0, width, height, matrix, false);
    }

    public static Bitmap createBitmap(byte[] data) {
        Bitmap bmp = null;
        // Null input returns null without decoding. decodeByteArray also returns null for bytes it
        // cannot decode.
        if (data != null) {
            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bmp;
    }

    public static byte[] createJPEG(Bitmap bitmap) {
        ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
        // 80 is the JPEG quality on the 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpegStream);
        return jpegStream.toByteArray();
    }

}
