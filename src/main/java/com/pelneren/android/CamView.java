/*
 * Shows a live camera preview and hands either a captured photo or a gallery image on to LogView
 * through the application object. A capture runs as a chain: the camera button disables itself and
 * starts autofocus, the autofocus callback posts message 0 to mHandler, the shutter-flash
 * animation then posts message 1, takePicture runs, the picture callback rotates the image into
 * mBitmap and posts message 2, and message 3 calls startWithBitmap. The camera is opened lazily by
 * ensureMediaObjects and released by cleanUp, and the surface callbacks set up and tear down the
 * preview. The flash mode is stored as an int in shared preferences and applied to the camera
 * parameters by initFlashMode.
 */
package com.pelneren.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belterix.android.activity.BalloonManager;
import com.belterix.android.util.AnalyticsUtil;
import com.belterix.android.util.Logger;
import com.belterix.android.util.SimpleStorageManager;
import com.pelneren.android.util.AppRater;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class CamView extends RoboActivity implements SurfaceHolder.Callback, OnClickListener
{
	/**
	 * Request code passed to startActivityForResult in getPhotosFromGallery and matched again in
	 * onActivityResult.
	 */
	private static final int PICTURE_FROM_GALLERY = 101;
	protected BalloonManager mBalloonManager;

	/**
	 * Stored as ints under "flashMode" by increasFlashState; getFlashMode reads 0 as On, 2 as Off
	 * and any other value as Auto.
	 */
	public enum Flash
	{
		On,
		Auto,
		Off
	}

	@InjectView (R.id.cam_view)
	protected SurfaceView mSurfaceView;


	/**
	 * Set by ensureMediaObjects and reset to null by cleanUp; it stays null when Camera.open
	 * fails.
	 */
	private Camera mCamera;

	/**
	 * Screen size in pixels, read once in onCreate; getMatchingSize compares picture sizes against
	 * its short-to-long side ratio.
	 */
	private int WIDTH, HEIGHT;
	private LinearLayout mLayoutTop, mLayoutBottom;
	/**
	 * Heights of the top panel and the camera button, used as top and bottom padding on the
	 * shutter overlay.
	 */
	private int mTopShift, mBottomShift;
	private WakeLock mWakeLock;
	/**
	 * Set once the preview has started, so surfaceChanged stops it before changing parameters;
	 * cleanUp clears it.
	 */
	private boolean mPreviewRunning;
	/**
	 * Target for the longest side of gallery images. getThumbnail only downsamples by whole powers
	 * of two, so a decoded image can stay larger than this.
	 */
	public static final int THUMBNAIL_SIZE = 1024;

	private ImageView mImgFlash;
	/**
	 * Cached by initFlashMode from preferences; increasFlashState reads it to choose the next
	 * mode.
	 */
	private Flash eFlashMode;

	/**
	 * Runs the capture steps in order: 0 plays the shutter flash, 1 takes the picture, 2 waits 300
	 * ms and 3 passes the bitmap on. The autofocus callback posts 0, the end of the flash
	 * animation posts 1 and the picture callback posts 2.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
		{

				case 0:
				{
					mLayoutTop.setVisibility(View.VISIBLE);

					// Read at capture time because getHeight returns 0 until the views have been
					// laid out.
					mTopShift = findViewById(R.id.lyt_topPanel).getHeight();
					mBottomShift = findViewById(R.id.btn_camera).getHeight();



					mLayoutTop.setPadding(0, mTopShift, 0, mBottomShift);

					// Fades the overlay up to 0.9 over 80 ms and starts fading it back at 100 ms
					// for another 80 ms, so the flash lasts about 180 ms.
					AlphaAnimation animAlphaUp = new AlphaAnimation(0.f, 0.9f);
					animAlphaUp.setDuration(80);

					AlphaAnimation animAlphaDown = new AlphaAnimation(0.9f, 0.f);
					animAlphaDown.setDuration(80);
					animAlphaDown.setStartOffset(100);

					AnimationSet animSet = new AnimationSet(true);
					animSet.addAnimation(animAlphaUp);
					animSet.addAnimation(animAlphaDown);

					mLayoutTop.startAnimation(animSet);

					animSet.setAnimationListener(new AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{

						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{

						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							// Hides the overlay and waits another 100 ms before message 1 takes
							// the picture.
							mLayoutTop.setVisibility(View.GONE);
							sendEmptyMessageDelayed(1, 100);
						}
					});

				}
				break;
				case 1:
				{
					// The camera is gone when the screen was left during the shutter flash.
					if (mCamera != null)
						mCamera.takePicture(null, null, mPictureCallback);
					else
						findViewById(R.id.btn_camera).setEnabled(true);
				}
				break;
				case 2:
				{
					sendEmptyMessageDelayed(3, 300);
				} break;
				case 3: {

						Log.i("com.pelneren.android", "pre startWithBitmap");

					startWithBitmap();
				} break;
			}
		};
	};

	/**
	 * Latest captured or picked image. Each new image recycles the previous one before replacing
	 * it, and startWithBitmap hands it to the application.
	 */
	private Bitmap mBitmap;
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] imageData, Camera c)
		{
			if (mBitmap != null)
				mBitmap.recycle();

			// Decodes the JPEG bytes and copies the result into a mutable ARGB_8888 bitmap.
			mBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length).copy(Config.ARGB_8888, true);

			Matrix matrix = new Matrix();
			// Turns the image by 90 degrees, the same rotation surfaceChanged gives the preview
			// display.
			matrix.postRotate(90);

			Bitmap oldbitmap = mBitmap;

			try {
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			} catch (Exception | OutOfMemoryError ex) {
				// If rotating the full image throws or runs out of memory, this retries with only
				// the top-left region, half as wide and half as high.
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2, matrix, true);
			}
			// The unrotated bitmap is freed only after createBitmap returns, because both the
			// first attempt and the fallback read from it.
			oldbitmap.recycle();

			mHandler.sendEmptyMessage(2);
		}
	};



	public void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Ignores the orientation sensor, so the fixed 90-degree rotations of the preview and the
		// picture stay in step with the screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		PowerManager pu = (PowerManager) getSystemService(POWER_SERVICE);
		// Keeps the screen bright while the activity is resumed: it is acquired in onResume and
		// released in onPause.
		mWakeLock = pu.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

		WindowManager mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		WIDTH = mWinMgr.getDefaultDisplay().getWidth();
		HEIGHT = mWinMgr.getDefaultDisplay().getHeight();

		// app layout

		setContentView(R.layout.cam);

		// THERE SHOULD BE CALLED setContentView, THEN GET HOLDER AND LISTEN FOR IT:

		SurfaceHolder mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// Push buffers are the surface type that camera preview needs on older Android versions.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Adds a second full-screen layout on top of the one holding the preview surface.
		addContentView(LayoutInflater.from(this).inflate(R.layout.cam2, null), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// button actions

		// onclicklisteners
		findViewById(R.id.btn_list).setOnClickListener(this);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);

		mLayoutTop = (LinearLayout) findViewById(R.id.lyt_shutter_top);
		mLayoutBottom = (LinearLayout) findViewById(R.id.lyt_shutter_bottom);

		// flash mode
		mImgFlash = (ImageView) findViewById(R.id.img_flash);
		mImgFlash.setOnClickListener(this);

		// Logs an analytics event only when AppRater.app_launched returns true.
		if (AppRater.app_launched(this)) AnalyticsUtil.logEvent("shown rate-app dialog");
		
		mBalloonManager = new BalloonManager(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsUtil.startSession(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsUtil.endSession(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

	}

	public void onResume()
	{
		super.onResume();
		// Opens the camera, if it is not already open, before initFlashMode reads its parameters.
		ensureMediaObjects();

		initFlashMode();
		
		try {
			mWakeLock.acquire();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the stored mode, writes it into the camera parameters and shows the matching icon. Any
	 * exception, such as a null camera when Camera.open failed, is caught and logged, and the icon
	 * then stays unchanged.
	 */
	private void initFlashMode()
	{
		
		try
		{
			eFlashMode = getFlashMode();

			// init camera flash state
			ensureMediaObjects();

			Parameters parameters = mCamera.getParameters();

			switch (eFlashMode)
			{
				case On:
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					mImgFlash.setBackgroundResource(R.drawable.flash_on);

				}
					break;
				case Off:
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mImgFlash.setBackgroundResource(R.drawable.flash_off);

				}
					break;
				case Auto:
				default:
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					mImgFlash.setBackgroundResource(R.drawable.flash_auto);
				}
					break;
			}

			mCamera.setParameters(parameters);
		} catch (Exception e)
		{
			Logger.v("Problem setting initFlashMode:");
			e.printStackTrace();
		}
	}

	/**
	 * Writes the int that getFlashMode maps to the next mode. On writes 1, which reads back as
	 * Auto; Auto writes 2, which reads back as Off; Off writes 0, which reads back as On. Taps
	 * therefore cycle On, Auto, Off, and initFlashMode applies each new mode.
	 */
	private void increasFlashState()
	{
		int flashType;

		switch (eFlashMode)
		{

			case On:
				flashType = 1;
				break;
			case Off:
				flashType = 0;
				break;
			case Auto:
			default:
				flashType = 2;
				break;
		}

		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putInt("flashMode", flashType);
		mEditor.commit();

		initFlashMode();
	}

	/**
	 * A missing key defaults to 1, which falls through to Auto.
	 */
	private Flash getFlashMode()
	{
		Flash mMode;

		SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
		int flashType = mPref.getInt("flashMode", 1);

		switch (flashType)
		{
			case 0:
				mMode = Flash.On;
				break;
			case 2:
				mMode = Flash.Off;
				break;
			default:
				mMode = Flash.Auto;
				break;
		}

		return mMode;
	}

	private void ensureMediaObjects()
	{
		// The camera is opened lazily and shared by every caller, so it is opened at most once
		// until cleanUp clears it. While another app holds it, mCamera stays null and
		// surfaceChanged says so.
		if (mCamera == null)
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
	}

	/**
	 * onDestroy (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	public void onDestroy()
	{
		super.onDestroy();

		cleanUp();
	}

	/**
	 * Stops the preview before releasing the camera. Clearing mCamera lets ensureMediaObjects open
	 * it again when a new surface is created.
	 */
	private void cleanUp()
	{
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mPreviewRunning = false;
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Only the wake lock is released here; the camera is released by surfaceDestroyed and
	 * onDestroy. An exception from release, as when the lock is not held, is ignored.
	 */
	protected void onPause()
	{
		super.onPause();

		try {
			mWakeLock.release();
		} catch (Exception ex) {
			
		}
	};

	public void surfaceCreated(SurfaceHolder holder)
	{
		ensureMediaObjects();
	}

	/**
	 * Runs on each change of surface size or format: it stops a running preview, sets the picture
	 * size and rotation, and restarts the preview. Any exception, including a null camera or a
	 * null size from getCorrectPictureSizseFrom, shows a toast and finishes the activity.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			ensureMediaObjects();
			if (mPreviewRunning)
			{
				mCamera.stopPreview();
			}

			Parameters parameters = mCamera.getParameters();

			Size pictureSize = getCorrectPictureSizseFrom(parameters);

			int nWidth = pictureSize.width;
			int nHeight = pictureSize.height;

			parameters.setPictureSize(nWidth, nHeight);

			// From API 8 the preview is rotated with setDisplayOrientation; older versions receive
			// orientation and rotation as string parameters instead.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)
			{
				mCamera.setDisplayOrientation(90);
			} else
			{
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					parameters.set("orientation", "portrait");
					parameters.set("rotation", 90);
				}
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					parameters.set("orientation", "landscape");
					parameters.set("rotation", 90);
				}
			}

			mCamera.setParameters(parameters);

			previewCamera(holder);

		} catch (Exception e)
		{
			Toast.makeText(this, "Unable to launch camera on your device", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h)
	{
		final double ASPECT_TOLERANCE = 0.05;
		double targetRatio = (double) w / h;
		if (sizes == null)
			return null;

		Size optimalSize = null;
		double minDiffFloat = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for (Size size : sizes)
		{
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - targetHeight) < minDiffFloat)
			{
				optimalSize = size;
				minDiffFloat = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null)
		{
			minDiffFloat = Double.MAX_VALUE;
			for (Size size : sizes)
			{
				if (Math.abs(size.height - targetHeight) < minDiffFloat)
				{
					optimalSize = size;
					minDiffFloat = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	private Size getBestPreviewSize(int width, int height)
	{
		Size result = null;
		Parameters p = mCamera.getParameters();
		for (Size size : p.getSupportedPreviewSizes())
		{
			if (size.width <= width && size.height <= height)
			{
				if (result == null)
				{
					result = size;
				} else
				{
					int resultArea = result.width * result.height;
					int newArea = size.width * size.height;

					if (newArea > resultArea)
						result = size;
				}
			}
		}

		return result;
	}

	/**
	 * On success it sets mPreviewRunning, so the next surfaceChanged stops the preview first.
	 */
	private void previewCamera(SurfaceHolder holder)
	{
		try
		{
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			mPreviewRunning = true;
		} catch (Exception e)
		{
			// If the preview cannot start, the camera is released and the user told.
			cleanUp();
			Toast.makeText(this, "Unable to launch camera on your device", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Retries getMatchingSize with looser aspect tolerances (0.01, 0.05, 0.2, then 0.5) and
	 * returns the first match. If even 0.5 finds none, it returns null.
	 */
	private Size getCorrectPictureSizseFrom(Parameters params)
	{
		List<Size> arSizes = params.getSupportedPictureSizes();
		Size optimalSize = getMatchingSize(arSizes, 0.01f);
		if (optimalSize == null)
		{
			optimalSize = getMatchingSize(arSizes, 0.05f);
			if (optimalSize == null)
			{
				optimalSize = getMatchingSize(arSizes, 0.2f);
				if (optimalSize == null)
					optimalSize = getMatchingSize(arSizes, 0.5f);
			}
		}

		return optimalSize;
	}

	/**
	 * Keeps sizes whose short-to-long ratio lies within the tolerance of the screen's ratio, and
	 * picks the one whose long side is nearest 1000 px; on a tie the earlier size wins. Because
	 * minimalDiff starts at 1000, a long side of 2000 px or more is never picked. Example: on an
	 * 800x480 screen (ratio 0.6) with tolerance 0.01, 1280x768 (off by 280) beats 640x384 (off by
	 * 360), and 1024x768 (ratio 0.75) is skipped.
	 */
	private Size getMatchingSize(List<Size> pSizes, float pTollerancy)
	{

		final float DEVICE_ASPECT_RATIO = (float) Math.min(WIDTH, HEIGHT) / Math.max(WIDTH, HEIGHT);

		Size optimalSize = null;

		int width, height;
		int teorical = 1000;

		float size_ratio;
		int minimalDiff = 1000;
		for (int i = 0; i < pSizes.size(); i++)
		{
			width = pSizes.get(i).width;
			height = pSizes.get(i).height;

			size_ratio = (float) Math.min(width, height) / Math.max(width, height);

			if (Math.abs(DEVICE_ASPECT_RATIO - size_ratio) >= pTollerancy)
				continue;

			int bigSide = Math.max(width, height);

			if (Math.abs(teorical - bigSide) < minimalDiff)
			{
				minimalDiff = Math.abs(teorical - bigSide);
				optimalSize = pSizes.get(i);
			}
		}

		return optimalSize;

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		cleanUp();
	}

	/**
	 * Only starts autofocus; the handler takes the picture later. If this fails, the camera button
	 * is enabled again here.
	 */
	private void makePhoto()
	{
		try
		{
			ensureMediaObjects();
			mCamera.autoFocus(new AutoFocusCallBackImpl());

		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "Unable to launch camera on your device", Toast.LENGTH_LONG).show();
			findViewById(R.id.btn_camera).setEnabled(true);
		}
	}

	/**
	 * The success flag is ignored, so the capture continues even when focusing fails.
	 */
	private class AutoFocusCallBackImpl implements Camera.AutoFocusCallback
	{
		// true if focus was successful
		public void onAutoFocus(boolean success, Camera camera)
		{
			mHandler.sendEmptyMessage(0);
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_list:
				AnalyticsUtil.logEvent("CamViewMeallineButton");
				startActivity(new Intent(CamView.this, ListView.class));
				break;

			case R.id.btn_gallery:
				AnalyticsUtil.logEvent("CamViewAttachButton");
				getPhotosFromGallery();
				break;
			case R.id.img_flash:
				increasFlashState();
				break;
			case R.id.btn_camera:
				// A capture needs the SD card; without it only a toast is shown and the button
				// stays enabled.
				if (SimpleStorageManager.isSdCardInserted()) {
					AnalyticsUtil.logEvent("CamViewCameraButton");
					// The button stays disabled until startWithBitmap, or a failed capture, enables
					// it again, so a second capture cannot start while one is in progress.
					v.setEnabled(false);
					makePhoto();
				} else {
					Toast.makeText(this,"Cannot access SD Card. Is it inserted?" , Toast.LENGTH_SHORT).show();
				}
				
				break;
		}
	}
	
	/**
	 * Opens a chooser for any image; the result comes back in onActivityResult under
	 * PICTURE_FROM_GALLERY.
	 */
	private void getPhotosFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent,"Attach a photo from"), PICTURE_FROM_GALLERY);
		   
	}
	
	/**
	 * Cancelled results and other request codes are ignored. The previous bitmap is recycled
	 * before the new one loads. getThumbnail returns null when it cannot read the image size, and
	 * startWithBitmap then does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    if (resultCode == RESULT_OK) {
	        if (requestCode == PICTURE_FROM_GALLERY) {
	        		try {
	        			Uri imgPath = data.getData ();
	        			if (mBitmap != null)
	        				mBitmap.recycle();
	        			
	        			mBitmap = getThumbnail (imgPath);
	        			startWithBitmap();
	        			
	        		} catch (FileNotFoundException e) {
	        			Toast.makeText(this, "Error selecting picture from gallery", Toast.LENGTH_SHORT).show();	        			
	        		} catch (Exception e) {
	        			Toast.makeText(this, "Error processing photo", Toast.LENGTH_SHORT).show();	        			
	        		}
	        }
	    }
	}

	
	/**
	 * Enables the camera button again, stores the bitmap on the application object and opens
	 * LogView; with a null bitmap nothing happens.
	 */
	private void startWithBitmap() {

		if (mBitmap != null) {
			findViewById(R.id.btn_camera).setEnabled(true);
			((MealManagerApplication)getApplication()).setBitmap(mBitmap);
			
			startActivity(new Intent(CamView.this, LogView.class));
			
		}
	}
	
	
	/**
	 * Reads the image twice. The first pass, with inJustDecodeBounds, gets only the width and
	 * height (-1 when they cannot be read). The stream is then reopened for the real decode with
	 * the chosen sample size.
	 */
	public Bitmap getThumbnail(Uri uri) throws FileNotFoundException, IOException {
	    InputStream input = this.getContentResolver().openInputStream(uri);

	    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	    onlyBoundsOptions.inJustDecodeBounds = true;
	    onlyBoundsOptions.inDither=true;//optional
	    onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
	    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
	    input.close();
	    if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
	        return null;

	    int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? 
	    		            onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

	    double ratio;
	    
	    if (originalSize > THUMBNAIL_SIZE) {
	    	// Both operands are ints, so the quotient is a whole number. For a 3000 px longest
	    	// side, 3000/1024 = 2, giving a sample size of 2 and about 1500 px. For 2000 px,
	    	// 2000/1024 = 1, so the image is decoded at full size.
	    	ratio = originalSize / THUMBNAIL_SIZE;
	    } else {
	    	ratio = 1;
	    }
	    
	    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
	    bitmapOptions.inDither=true;//optional
	    bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
	    input = this.getContentResolver().openInputStream(uri);
	    Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
	    input.close();
	    return bitmap;
	}

	/**
	 * Returns the largest power of two not above floor(ratio), and at least 1. For example, 6.0
	 * gives 4, 2.0 gives 2, and 0.5 floors to 0 and gives 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio){
	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    if(k==0)
	    	return 1;
	    else
	    	return k;
	}
	
}// main class end
