package com.pelneren.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.belterix.android.activity.Preferences;
import com.pelneren.android.data.SQLDataManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh application with writable storage, and the screens reached as
 * the app reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected MealManagerApplication app;

	@Before
	public void freshApp() {
		// The app's singletons outlive one test's application.
		SQLDataManager.instance = null;
		Preferences.setContext(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (MealManagerApplication) RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as background work finishes. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	protected static Bitmap picture(File file) throws IOException {
		return BitmapFactory.decodeByteArray(Files.readAllBytes(file.toPath()), 0, (int) file.length());
	}

	/** The launcher screen, started as the system starts it. */
	protected ActivityController<CamView> launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(CamView.class, launch).setup();
	}

	/** The camera screen's gallery pick of the given picture: the intent with which it opens LogView. */
	protected Intent galleryPick(byte[] picture) {
		CamView cam = launch().get();
		Uri uri = Uri.parse("content://media/external/images/media/3");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		cam.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(uri));
		return shadowOf(cam).getNextStartedActivity();
	}

	/** Starts the screen that the activity asked for last, with its intent. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}
}
