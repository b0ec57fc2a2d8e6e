/*
 * Robolectric tests of LogView, where a picture and a description are saved as a meal. Each test
 * builds the activity either through logView, which sets a bitmap on the application and launches
 * with a plain intent, or from a gallery pick passed through the camera screen. It then presses
 * buttons and checks the started activity, the stored meal, its image files, the toast or the
 * preselected category. restoreZone puts back the zone that categoryIsPreselectedByHour changes.
 */
package com.pelneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;

import com.belterix.android.widget.newsystem.SpinnerClickableDisplayer;
import com.pelneren.android.data.ImageLoader;
import com.pelneren.android.data.SQLDataManager;
import com.pelneren.android.types.MealItem;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

public class LogViewTest extends AppTest {

	/**
	 * Read when JUnit creates the instance for a test, so it holds the zone in force before that
	 * test changed anything.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** LogView as CamView opens it, with a picture handed on. */
	private LogView logView(Bitmap picture) {
		// Set before the activity is built, because the launch intent carries no picture of its
		// own.
		app.setBitmap(picture);
		return Robolectric.buildActivity(LogView.class, new Intent(app, LogView.class)).setup().get();
	}

	@Test
	public void checkStoresMealAndPicturesThenOpensList() throws Exception {
		// The picture comes from the gallery, through the camera screen.
		Intent picked = galleryPick(CamViewTest.jpeg(600, 800, Bitmap.CompressFormat.JPEG));
		LogView log = Robolectric.buildActivity(LogView.class, picked).setup().get();
		((EditText) log.findViewById(R.id.edt_desc)).setText("Eggs and beans");
		// Read before saving, so the stored category can be matched against whatever the spinner
		// preselected for the current hour.
		String category = ((SpinnerClickableDisplayer) log.findViewById(R.id.sp_filters)).getSelectedItem().toString();
		log.findViewById(R.id.btn_ptichka).performClick();
		// The save completes asynchronously; peek leaves the queued intent in place for the
		// assertion below to take.
		waitFor(() -> shadowOf(log).peekNextStartedActivity() != null);
		assertEquals(ListView.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());

		// Index 0 with all four flags set; the last meal of the first group is taken as the one
		// just saved.
		List<MealItem> meals = SQLDataManager.getInstance().getMeals(0, new boolean[] { true, true, true, true }).get(0).getMeals();
		MealItem meal = meals.get(meals.size() - 1);
		assertEquals("Eggs and beans", meal.getDesc());
		assertEquals(category, meal.getCategory());
		File dir = ImageLoader.getInstance(app).cacheDir;
		assertEquals(600, picture(new File(dir, "img_" + meal.getId())).getWidth());
		// The thumbnail is one fifth of the display width, by integer division: a 480 pixel
		// display gives 96.
		int thumbWidth = log.getWindowManager().getDefaultDisplay().getWidth() / 5;
		assertEquals(thumbWidth, picture(new File(dir, "img_" + meal.getId() + "_thumb")).getWidth());
	}

	@Test
	public void checkWithoutStorageSaysSoAndOpensNoList() throws Exception {
		LogView log = logView(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// Set after the activity is built, so only the save sees storage as removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		log.findViewById(R.id.btn_ptichka).performClick();
		waitFor(() -> "Ooops... error during save process".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(log).getNextStartedActivity());
		assertTrue(SQLDataManager.getInstance().getMeals(0, new boolean[] { true, true, true, true }).isEmpty());
	}

	@Test
	public void categoryIsPreselectedByHour() {
		// Pairs of local hour and expected index into getFilters(), taken where the expected index
		// changes, with 2 at night expecting the same index as 19.
		int[][] hourAndIndex = { { 3, 0 }, { 10, 0 }, { 11, 1 }, { 14, 1 }, { 15, 2 }, { 18, 2 }, { 19, 3 }, { 2, 3 } };
		for (int[] pair : hourAndIndex) {
			int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
			// Offset in -12..11 that makes the local hour equal pair[0]: at 22 UTC and target 3,
			// floorMod(3 - 22 + 12, 24) is 17, minus 12 gives +5, and 22 + 5 wraps to 3.
			int offset = Math.floorMod(pair[0] - utcHour + 12, 24) - 12;
			// %+03d writes a sign and two digits, as in GMT+05:00 or GMT-07:00.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
			SpinnerClickableDisplayer spinner = (SpinnerClickableDisplayer) logView(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
					.findViewById(R.id.sp_filters);
			assertEquals("hour " + pair[0], ContextHolder.getInstance().getFilters()[pair[1]], spinner.getSelectedItem());
		}
	}

	@Test
	public void homeAndRefreshClose() {
		for (int button : new int[] { R.id.btn_home, R.id.btn_update }) {
			LogView log = logView(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
			log.findViewById(button).performClick();
			assertTrue(log.isFinishing());
		}
	}
}
