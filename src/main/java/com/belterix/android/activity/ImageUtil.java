/*
 * Static bitmap helpers: scaling to a target width, decoding stored bytes into a Bitmap, and
 * encoding a Bitmap as JPEG bytes.
 */
package com.belterix.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	public static Bitmap createThumb(Bitmap fullBitmap){
		// Defaults to a width of 480 and a sample size of 2.
		return createThumb(fullBitmap, 480, 2);
	}

	public static Bitmap createThumb(Bitmap fullBitmap, int wantedWidth, int sampleSize){
		int width = fullBitmap.getWidth();
		int height = fullBitmap.getHeight();

		// One factor is applied to both axes, so the aspect ratio is kept. For example, 1920x1080
		// with a wanted width of 480 gives 0.25 and a result of 480x270.
		float scaleWidth = ((float) wantedWidth) / width;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleWidth);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(fullBitmap, 0, 0, width,
				height, matrix, false);
	}

	public static Bitmap createBitmap(byte[] dbImage){
		// Null input gives null, and BitmapFactory also returns null for bytes it cannot decode.
		return dbImage == null ? null : BitmapFactory.decodeByteArray(dbImage, 0, dbImage.length);
	}
	
	public static byte[] createJPEG(Bitmap bitmap){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG quality is 80 on the 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
	}
}
