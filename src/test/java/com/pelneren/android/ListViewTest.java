/*
 * Tests the meal list screen and the detail screen it opens, against seven meals stored in UTC
 * before each test: five on one day and two on the next. Each meal is stored as an image file
 * named after its time in milliseconds plus a database row. This lets the day grouping, the
 * four-thumbnail rows, the category filter, the date picker, and the detail screen's fling, share
 * and delete all run on stored data. Tests change the default time zone and restoreZone puts it
 * back afterwards, because day boundaries and shown dates depend on it.
 */
package com.pelneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelneren.android.adapter.WarningListAdapter;
import com.pelneren.android.components.ImageLoadView;
import com.pelneren.android.data.ImageLoader;
import com.pelneren.android.data.SQLDataManager;
import com.pelneren.android.types.DayCollectionItem;
import com.pelneren.android.types.MealItem;
import com.pelneren.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ListViewTest extends AppTest {

	/**
	 * Taken before any test changes it, so restoreZone can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/** Two days of meals at noon UTC: five on the first, two on the second. */
	private long firstDay, secondDay;
	/**
	 * Ids of the stored meals in order, so index n is meal n.
	 */
	private final List<Long> meals = new ArrayList<Long>();


	@Before
	public void storeMeals() throws Exception {
		// UTC is set first so that the day arithmetic below matches calendar days.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Whole days since the epoch; going two days back keeps both stored days in the past.
		long today = System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS;
		secondDay = today - 2;
		// A 31st is stepped back one day, because the picker test sets the day wheel one item past
		// the day.
		if (dayOfMonth(secondDay) == 31) {
			secondDay--;
		}
		firstDay = secondDay - 1;
		String[] first = { "Breakfast", "Lunch", "Lunch", "Dinner", "2nd Lunch" };
		for (int i = 0; i < first.length; i++) {
			store(firstDay, i, first[i]);
		}
		store(secondDay, 5, "Breakfast");
		store(secondDay, 6, "Dinner");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static int dayOfMonth(long day) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(day * DateUtils.DAY_IN_MILLIS);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** Stores a meal as LogView does; its picture is 100 px wide and 100 + 10 * n high. */
	private void store(long day, int n, String category) throws Exception {
		// Noon on the day plus n minutes, so meals sort by n within a day; for example n = 3 is
		// 12:03 UTC.
		long id = day * DateUtils.DAY_IN_MILLIS + 12 * DateUtils.HOUR_IN_MILLIS + n * DateUtils.MINUTE_IN_MILLIS;
		// The file is named img_ plus the id, the name the delete test later checks with and
		// without _thumb.
		ImageLoader.getInstance(app).saveFile(Bitmap.createBitmap(100, 100 + 10 * n, Bitmap.Config.ARGB_8888), "img_" + id, 50);
		SQLDataManager.getInstance().saveMeal(id, "meal " + n, category);
		meals.add(id);
	}

	/**
	 * Opens the list through the camera screen's list button, with the intent that screen started.
	 */
	private ActivityController<ListView> openList() {
		CamView cam = launch().get();
		cam.findViewById(R.id.btn_list).performClick();
		Intent intent = shadowOf(cam).getNextStartedActivity();
		return org.robolectric.Robolectric.buildActivity(ListView.class, intent).setup();
	}

	private static WarningListAdapter adapter(Activity list) {
		return (WarningListAdapter) ((ExpandableListView) list.findViewById(R.id.list_warnings)).getExpandableListAdapter();
	}

	private static List<String> shown(Activity list) {
		List<String> result = new ArrayList<String>();
		WarningListAdapter adapter = adapter(list);
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (MealItem meal : ((DayCollectionItem) adapter.getGroup(g)).getMeals()) {
				result.add(meal.getDesc());
			}
		}
		return result;
	}

	private static ImageLoadView thumb(Activity list, int group, int row, int slot) {
		// A fresh row view is built from the adapter each time; slot picks one of its thumbnails,
		// 0 to 3.
		ViewGroup rowView = (ViewGroup) adapter(list).getChildView(group, row, false, null, null);
		return (ImageLoadView) rowView.getChildAt(slot);
	}

	@Test
	public void mealsAreGroupedByDayWithFourThumbnailsARow() throws Exception {
		ListView list = openList().get();
		WarningListAdapter adapter = adapter(list);
		// Two days give two groups; five meals at four a row make two rows, and two meals make
		// one.
		assertEquals(2, adapter.getGroupCount());
		ExpandableListView view = (ExpandableListView) list.findViewById(R.id.list_warnings);
		assertTrue(view.isGroupExpanded(0) && view.isGroupExpanded(1));
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		TextView day = (TextView) adapter.getGroupView(1, true, null, null);
		// The heading of group 1 is checked against meal 5, the second day's first meal.
		assertEquals(new SimpleDateFormat("EEE, MMM d, yyyy", java.util.Locale.US).format(new Date(meals.get(5))), day.getText().toString());

		// Row 2 of the first day: its fifth meal, then three empty slots.
		final ImageLoadView fifth = thumb(list, 0, 1, 0);
		assertEquals(View.INVISIBLE, thumb(list, 0, 1, 1).getVisibility());
		final ImageLoadView second = thumb(list, 0, 0, 1);
		// Thumbnails load in the background, so the looper runs until both have bitmaps.
		waitFor(() -> fifth.getBitmap() != null && second.getBitmap() != null);
		// The thumbnails come out at half height: meal 4's 140 px picture shows as 70, and meal
		// 1's 110 px picture as 55.
		assertEquals(70, fifth.getBitmap().getHeight());
		assertEquals(55, second.getBitmap().getHeight());
	}

	@Test
	public void listReloadsWhenItReturns() throws Exception {
		ActivityController<ListView> controller = openList();
		// The meal is stored while the list is paused, so only a reload on resume can show it.
		controller.pause();
		store(secondDay, 7, "Lunch");
		controller.resume();
		assertTrue(shown(controller.get()).contains("meal 7"));
	}

	/** Ticks or unticks the given categories on the filter dialog, then OK. */
	private static void filter(Activity list, int... toggled) {
		list.findViewById(R.id.btn_filter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Idling lets the dialog show before its rows are clicked.
		idle();
		for (int i : toggled) {
			// Each click toggles the category on that row.
			dialog.getListView().performItemClick(null, i, i);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void filterKeepsChosenCategoriesAndRefusesNone() {
		ListView list = openList().get();
		// With every category ticked at first, toggling rows 0 and 2 drops the Breakfast and 2nd
		// Lunch meals, leaving meals 1, 2, 3 and 6.
		filter(list, 0, 2);
		assertEquals(List.of("meal 1", "meal 2", "meal 3", "meal 6"), shown(list));
		filter(list, 1, 3);
		// The dialog starts from the filter in force, so unticking Lunch and Dinner leaves none.
		assertEquals("No category is selected...", ShadowToast.getTextOfLatestToast());
		// A refused filter leaves the earlier filter in force.
		assertEquals(List.of("meal 1", "meal 2", "meal 3", "meal 6"), shown(list));
	}

	@Test
	public void pickedDayRestrictsTheList() {
		ListView list = openList().get();
		list.findViewById(R.id.btn_calendar).performClick();
		// The picker is started for a result; its intent is used both to build the picker and to
		// route the result back.
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		DateNumericActivity picker = org.robolectric.Robolectric.buildActivity(DateNumericActivity.class, started).setup().visible().get();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(secondDay * DateUtils.DAY_IN_MILLIS);
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(day.get(Calendar.YEAR) - 2010);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(day.get(Calendar.MONTH));
		// The day wheel one past the day, then dragged down by one item.
		WheelView dayWheel = (WheelView) picker.findViewById(R.id.day);
		dayWheel.setCurrentItem(day.get(Calendar.DAY_OF_MONTH));
		// A drag of a third of the wheel's height moves it back one item, onto the day itself.
		drag(dayWheel, dayWheel.getHeight() / 3);
		assertEquals(day.get(Calendar.DAY_OF_MONTH) - 1, dayWheel.getCurrentItem());
		picker.findViewById(R.id.btn_ok).performClick();

		// The picker's own result code and intent are handed back to the list, which then shows
		// only the picked day: meals 5 and 6.
		shadowOf(list).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(List.of("meal 5", "meal 6"), shown(list));
	}

	@Test
	public void mealsKeepTheirLocalDay() throws Exception {
		// Five hours behind UTC, so evening local times fall on the next UTC day.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2026, Calendar.JANUARY, 15, 8, 0);
		SQLDataManager.getInstance().saveMeal(day.getTimeInMillis(), "porridge", "Breakfast");
		// 21:00 here is already the next day in UTC.
		day.set(Calendar.HOUR_OF_DAY, 21);
		SQLDataManager.getInstance().saveMeal(day.getTimeInMillis(), "stew", "Dinner");

		ListView list = openList().get();
		list.findViewById(R.id.btn_calendar).performClick();
		// Noon on the local day is returned as the picked time; the two meals are at 13:00 and
		// 02:00 UTC on different UTC days, yet both must show under the one local day.
		day.set(Calendar.HOUR_OF_DAY, 12);
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("time", day.getTimeInMillis()));
		assertEquals(List.of("porridge", "stew"), shown(list));
		assertEquals("Thu, Jan 15, 2026", ((DayCollectionItem) adapter(list).getGroup(0)).getDayName());
	}

	/**
	 * A slow drag: down at a third of the height, ten moves 50 ms apart, release two seconds in,
	 * then an idle so the wheel settles.
	 */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2, y = view.getHeight() / 3;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Each move adds a tenth of dy; with dy 90 the finger goes 9 px a step.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/**
	 * A quick horizontal swipe from x 200 over 40 ms; a negative dx moves left.
	 */
	private static void fling(View view, int dx) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
	}

	/**
	 * Clicks a thumbnail and builds DetailView from the intent the list started for a result.
	 */
	private DetailView openDetail(ListView list, int group, int row, int slot) {
		thumb(list, group, row, slot).performClick();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		return org.robolectric.Robolectric.buildActivity(DetailView.class, intent).setup().get();
	}

	private static String text(DetailView detail) {
		return ((TextView) detail.findViewById(R.id.txt_category)).getText().toString();
	}

	@Test
	public void thumbnailOpensMealAndFlingsMoveThroughItsDay() throws Exception {
		DetailView detail = openDetail(openList().get(), 0, 0, 1);
		// The detail text uses the long date form in the default zone, UTC here.
		String date = new SimpleDateFormat("EEEE, MMMM dd, yyyy").format(new Date(meals.get(1)));
		assertEquals("meal 1 for Lunch on " + date, text(detail));
		final ImageLoadView picture = (ImageLoadView) detail.findViewById(R.id.img_logMeal);
		waitFor(() -> picture.getBitmap() != null);
		// The detail shows meal 1's full 110 px picture, not the halved thumbnail.
		assertEquals(110, picture.getBitmap().getHeight());

		View image = detail.findViewById(R.id.img_logMeal);
		// A leftward fling moves to the day's next meal and a rightward one to the previous: here
		// 1 to 2, then back to 1 and 0.
		fling(image, -300);
		assertTrue(text(detail).startsWith("meal 2 "));
		fling(image, 300);
		fling(image, 300);
		assertTrue(text(detail).startsWith("meal 0 "));
		// Nothing before the day's first meal; a short or slow move is no fling.
		fling(image, 300);
		assertTrue(text(detail).startsWith("meal 0 "));
		fling(image, -80);
		assertTrue(text(detail).startsWith("meal 0 "));
		// Six leftward flings from meal 0 stop at meal 4, the day's last, and do not cross into
		// the next day.
		for (int i = 0; i < 6; i++) {
			fling(image, -300);
		}
		assertTrue(text(detail).startsWith("meal 4 "));
	}

	@Test
	public void detailsListButtonLeavesTheUserInTheList() {
		ActivityController<ListView> controller = openList();
		// Group 1, row 0, slot 0 is meal 5.
		DetailView detail = openDetail(controller.get(), 1, 0, 0);
		controller.pause();
		detail.findViewById(R.id.btn_list).performClick();
		assertTrue(detail.isFinishing());
		// The detail's result is handed back before resume; the list must stay open and still show
		// all seven meals.
		shadowOf(controller.get()).receiveResult(new Intent(app, DetailView.class), shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		controller.resume();
		assertFalse(controller.get().isFinishing());
		assertEquals(7, shown(controller.get()).size());
	}

	@Test
	public void afterAFlingShareAndDeleteActOnTheMealShown() throws Exception {
		ActivityController<ListView> controller = openList();
		// Slot 1 of the second day is meal 6; a rightward fling shows meal 5, whose 100 + 10 * 5 =
		// 150 px picture is waited for so that share and delete act on it.
		final DetailView detail = openDetail(controller.get(), 1, 0, 1);
		final ImageLoadView picture = (ImageLoadView) detail.findViewById(R.id.img_logMeal);
		fling(picture, 300);
		waitFor(() -> picture.getBitmap() != null && picture.getBitmap().getHeight() == 150);
		detail.findViewById(R.id.btn_share).performClick();
		assertTrue(detail.getDescription(true).startsWith("meal 5 for Breakfast on "));
		// The shared image is meal 5's full picture.
		assertEquals(150, detail.mShareImage.getHeight());
		// Dismissing the share dialog leaves the delete confirmation as the latest dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		detail.findViewById(R.id.btn_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to delete this meal?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes off the main thread and the screen then finishes, so the looper runs
		// until it does.
		waitFor(detail::isFinishing);
		assertEquals("The meal was deleted", ShadowToast.getTextOfLatestToast());

		long id = meals.get(5);
		// The lookup still yields an item, but with no description.
		assertNull(SQLDataManager.getInstance().getMealById(id).getDesc());
		File dir = ImageLoader.getInstance(app).cacheDir;
		assertFalse(new File(dir, "img_" + id).exists());
		assertFalse(new File(dir, "img_" + id + "_thumb").exists());
		// Only the deleted meal's picture and thumbnail are removed; meal 6's file stays.
		assertTrue(new File(dir, "img_" + meals.get(6)).exists());
		// Pausing and resuming make the list reload without the deleted meal.
		controller.pause().resume();
		assertFalse(shown(controller.get()).contains("meal 5"));
		assertTrue(shown(controller.get()).contains("meal 6"));
	}
}
