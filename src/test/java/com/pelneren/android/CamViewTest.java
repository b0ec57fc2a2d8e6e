/*
 * Exercises the camera screen: launching it, driving the preview surface by hand, stepping the
 * flash mode, taking a photo and picking gallery images whose decoded size is then read back from
 * the application. Every test starts from AppTest's fresh application with mounted storage. The
 * class-wide shadow replaces Camera.takePicture so that the shutter hands back a real image, and
 * one test adds a shadow whose open throws. The screen's Camera is read from its private mCamera
 * field by reflection, so renaming that field breaks these tests.
 */
package com.pelneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@Config(shadows = CamViewTest.JpegCamera.class)
public class CamViewTest extends AppTest {

	/** A camera whose shutter hands back a real JPEG, as a device's does. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Only the JPEG callback is called, with a 640 by 480 image; the shutter and raw callbacks
		 * are ignored.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(640, 480, Bitmap.CompressFormat.JPEG), null);
		}
	}

	/** The camera while another app holds it. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Static open throws, so the screen fails to get a camera once the preview surface
		 * callbacks run.
		 */
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * Compresses a blank ARGB bitmap of the given size at quality 90; the format argument decides
	 * whether the bytes are JPEG or PNG, and the pick tests pass PNG.
	 */
	static byte[] jpeg(int width, int height, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		return out.toByteArray();
	}

	@Test
	public void startShowsPreviewAndControls() {
		CamView cam = launch().get();
		assertEquals(app, ContextHolder.getInstance().getContext());

		SurfaceView preview = (SurfaceView) cam.findViewById(R.id.cam_view);
		// The shadow SurfaceView creates no surface itself, so each registered callback is driven
		// by hand with a 480 by 800 surface, which is what starts the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 480, 800);
		}
		assertTrue(shadowOf(camera(cam)).isPreviewing());
		for (int id : new int[] { R.id.btn_list, R.id.btn_gallery, R.id.btn_camera, R.id.img_flash }) {
			assertEquals(View.VISIBLE, cam.findViewById(id).getVisibility());
		}
		// The rate prompt counted this start.
		assertEquals(1, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
	}

	@Test
	public void flashStepsOnAutoOffAndIsKept() {
		ActivityController<CamView> controller = launch();
		// Four states are checked but only three modes exist, so the fourth entry proves that the
		// cycle wraps from On back to Auto.
		String[] modes = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
				Camera.Parameters.FLASH_MODE_AUTO };
		int[] icons = { R.drawable.flash_auto, R.drawable.flash_off, R.drawable.flash_on, R.drawable.flash_auto };
		for (int i = 0; i < modes.length; i++) {
			CamView cam = controller.get();
			assertEquals(modes[i], camera(cam).getParameters().getFlashMode());
			// The icon is checked by the resource id its drawable was created from.
			assertEquals(icons[i], shadowOf(cam.findViewById(R.id.img_flash).getBackground()).getCreatedFromResId());
			cam.findViewById(R.id.img_flash).performClick();
		}
		// Auto, Off, On, Auto again and one more step: Off, kept for the next start.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("flashMode", -1));
		// Destroying and relaunching makes a new screen read the stored index, so its camera
		// starts at Off, not at the Auto of a fresh install.
		controller.pause().stop().destroy();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(launch().get()).getParameters().getFlashMode());
	}

	@Test
	public void photoIsTakenTurnedAndLogged() {
		CamView cam = launch().get();
		// The click disables the button until the photo has been handled, and the shadow camera
		// does not complete autofocus by itself, so the test invokes the callback.
		cam.findViewById(R.id.btn_camera).performClick();
		assertFalse(cam.findViewById(R.id.btn_camera).isEnabled());
		Camera camera = camera(cam);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		// Two seconds of looper time let the posted work run that handles the picture and starts
		// LogView.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

		Intent next = shadowOf(cam).getNextStartedActivity();
		assertEquals(LogView.class.getName(), next.getComponent().getClassName());
		// The 640 by 480 capture is stored as 480 wide and 640 high, so it was turned a quarter
		// turn before being put on the application.
		Bitmap photo = app.getBitmap();
		assertEquals(480, photo.getWidth());
		assertEquals(640, photo.getHeight());
		assertTrue(cam.findViewById(R.id.btn_camera).isEnabled());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void cameraHeldByAnotherAppIsTold() {
		CamView cam = launch().get();
		SurfaceView preview = (SurfaceView) cam.findViewById(R.id.cam_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
			callback.surfaceChanged(preview.getHolder(), 0, 480, 800);
		}
		// The failure is reported with a toast, and the screen finishes itself rather than staying
		// on a dead preview.
		assertEquals("Unable to launch camera on your device", ShadowToast.getTextOfLatestToast());
		assertTrue(cam.isFinishing());
	}

	@Test
	public void withoutStorageNoPhotoIsTaken() {
		// Marking storage removed before launch overrides the mounted state that AppTest.freshApp
		// sets.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CamView cam = launch().get();
		cam.findViewById(R.id.btn_camera).performClick();
		assertEquals("Cannot access SD Card. Is it inserted?", ShadowToast.getTextOfLatestToast());
		// No autofocus request was made, so storage is checked before the camera is used, and the
		// button is left enabled.
		assertFalse(shadowOf(camera(cam)).hasRequestedAutoFocus());
		assertTrue(cam.findViewById(R.id.btn_camera).isEnabled());
	}

	@Test
	public void pickedPhotoIsScaledDownAndLogged() {
		CamView cam = launch().get();
		cam.findViewById(R.id.btn_gallery).performClick();
		// The gallery button starts a chooser whose EXTRA_INTENT holds the image request.
		Intent chooser = shadowOf(cam).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		final byte[] big = jpeg(3000, 2000, Bitmap.CompressFormat.PNG);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(big));
		// receiveResult answers the chooser intent, so the result reaches the screen with the
		// request code it used.
		shadowOf(cam).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

		assertEquals(LogView.class.getName(), shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
		// 3000 / 1024 is 2 in whole numbers: every second pixel.
		assertEquals(1500, app.getBitmap().getWidth());
		assertEquals(1000, app.getBitmap().getHeight());
	}

	@Test
	public void pickRules() {
		CamView cam = launch().get();
		// A picture within 1024 px keeps its size.
		final byte[] small = jpeg(1000, 600, Bitmap.CompressFormat.PNG);
		Uri smallUri = Uri.parse("content://media/external/images/media/8");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(smallUri, () -> new ByteArrayInputStream(small));
		pick(cam, smallUri);
		assertEquals(1000, app.getBitmap().getWidth());

		// 5000 / 1024 is 4: every fourth pixel.
		final byte[] huge = jpeg(5000, 400, Bitmap.CompressFormat.PNG);
		Uri hugeUri = Uri.parse("content://media/external/images/media/9");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(hugeUri, () -> new ByteArrayInputStream(huge));
		pick(cam, hugeUri);
		assertEquals(1250, app.getBitmap().getWidth());

		// What isn't a picture opens nothing; what can't be read says so.
		shadowOf(cam).clearNextStartedActivities();
		Uri text = Uri.parse("content://media/external/file/10");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(text, () -> new ByteArrayInputStream("menu".getBytes()));
		pick(cam, text);
		assertNull(shadowOf(cam).getNextStartedActivity());
		// No stream is registered for this uri, and the pick is expected to fail with the error
		// toast.
		pick(cam, Uri.parse("content://media/external/images/media/404"));
		assertEquals("Error selecting picture from gallery", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Hands a gallery result straight to onActivityResult, with the same request code that
	 * galleryPick in AppTest uses, and skips the chooser.
	 */
	private static void pick(CamView cam, Uri uri) {
		cam.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Reflection gives the Camera the activity opened, whose shadow and parameters the tests
	 * inspect.
	 */
	static Camera camera(CamView cam) {
		return ReflectionHelpers.getField(cam, "mCamera");
	}
}
