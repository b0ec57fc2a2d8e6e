package com.pelneren.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.belterix.android.util.ImageUtil;
import com.belterix.android.util.SimpleStorageManager;
import com.pelneren.android.components.ImageLoadView;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stores meal pictures with their thumbnails in the app's storage folder and shows them in
 * ImageLoadViews, decoding off the main thread.
 */
public class ImageLoader {

	private static final String THUMB_SUFFIX = "_thumb";

	private static ImageLoader instance;

	/** The folder the pictures are stored in; null while storage isn't writable. */
	public File cacheDir;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/** The latest picture asked of each view, so a recycled view shows only its newest one. */
	private final Map<ImageLoadView, String> mRequests = new WeakHashMap<ImageLoadView, String>();

	private ImageLoader(Context context) {
		mContext = context;
		cacheDir = SimpleStorageManager.getFileForLocation("");
	}

	public static synchronized ImageLoader getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.mContext != appContext) {
			instance = new ImageLoader(appContext);
		}
		return instance;
	}

	/**
	 * Writes the picture as name and a thumbWidth wide copy as name + "_thumb".
	 *
	 * @throws IOException when either can't be written, e.g. the storage is full or removed
	 */
	public void saveFile(Bitmap bitmap, String name, int thumbWidth) throws IOException {
		Bitmap thumb = ImageUtil.createThumb(bitmap, thumbWidth, 2);
		if (!SimpleStorageManager.saveFile(name, ImageUtil.createJPEG(bitmap))
				|| !SimpleStorageManager.saveFile(name + THUMB_SUFFIX, ImageUtil.createJPEG(thumb))) {
			throw new IOException("Cannot store " + name);
		}
	}

	/**
	 * Shows the view's progress, then the stored picture once it is decoded.
	 */
	public void DisplayImage(final String name, final ImageLoadView view) {
		view.setImage(null);
		synchronized (mRequests) {
			mRequests.put(view, name);
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = ImageUtil.createBitmap(SimpleStorageManager.loadFile(name));
				mHandler.post(new Runnable() {
					public void run() {
						synchronized (mRequests) {
							if (!name.equals(mRequests.get(view))) {
								return;
							}
							mRequests.remove(view);
						}
						view.setImage(bitmap);
					}
				});
			}
		}.start();
	}

	/**
	 * Removes the picture and the thumbnail of the meal with this id.
	 */
	public void deleteFile(long id) {
		SimpleStorageManager.removeFile("img_" + id);
		SimpleStorageManager.removeFile("img_" + id + THUMB_SUFFIX);
	}
}
