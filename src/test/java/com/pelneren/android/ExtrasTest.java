/*
 * Covers the app's side features: the settings menu's feedback and about dialogs on the list
 * screen, the rate prompt decided by a launch count and a first-launch time in shared preferences,
 * the reminders balloon, the animated banners on three screens, and the analytics calls made
 * during a session. Helpers set state the way the app reads it, writing preferences before a
 * launch and fetching dialogs through Robolectric's latest-dialog shadows. rateDialogOnStart also
 * asserts that the prompt is logged exactly when it is shown. Because dialogs and toasts are
 * looked up as the latest one, the helpers reset or idle before reading them.
 */
package com.pelneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneren.android.data.ImageLoader;
import com.pelneren.android.data.SQLDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ExtrasTest extends AppTest {

	/**
	 * Text of the reminders balloon, used to tell its window apart from other windows that hold a
	 * balloon view.
	 */
	private static final String HINT = "To make tracking easier, set up reminders here";

	private ListView openList() {
		CamView cam = launch().get();
		cam.findViewById(R.id.btn_list).performClick();
		return next(cam, ListView.class);
	}

	/**
	 * Opens the settings menu, checks that row 0 is Reminders, clicks the given row and returns
	 * the dialog it opened; the tests use row 1 for feedback and row 2 for about.
	 */
	private static Dialog settingsItem(ListView list, int item) {
		list.findViewById(R.id.btn_setting).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reminders", menu.getListView().getAdapter().getItem(0));
		menu.getListView().performItemClick(null, item, item);
		// Idling lets the clicked item's dialog show before it is fetched as the latest.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void feedbackNeedsThreeCharactersThenOpensEmail() {
		ListView list = openList();
		Dialog dialog = settingsItem(list, 1);
		EditText text = (EditText) dialog.findViewById(R.id.edit_feedback);
		// Two characters are refused: a toast, no intent, and the dialog stays open.
		text.setText("ok");
		dialog.findViewById(R.id.button_sendfeedback).performClick();
		assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());

		text.setText("More recipes, please");
		dialog.findViewById(R.id.button_sendfeedback).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("support@apps.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback for The Slow-Carb Diet App", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("More recipes, please", email.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutShowsVersionAndClosesOnOk() {
		Dialog dialog = settingsItem(openList(), 2);
		String text = ((TextView) dialog.findViewById(R.id.text_about)).getText().toString();
		assertTrue(text, text.contains("Version 1.0"));
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	private SharedPreferences rater() {
		return app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * Seeds the prompt's counters with a number of launches and a first launch daysAgo days back;
	 * commit writes them synchronously, so the next launch reads them.
	 */
	private void started(long launches, int daysAgo) {
		rater().edit().putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS).commit();
	}

	/** Starts the app and gives the rate dialog it showed, or null. */
	private AlertDialog rateDialogOnStart() {
		// Resetting the shadow keeps a dialog from an earlier launch from being taken as this
		// launch's.
		ShadowAlertDialog.reset();
		CamView cam = launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		boolean shown = dialog != null && dialog.isShowing();
		boolean logged = false;
		// Scans every analytics log entry for the prompt event; the log is cleared afterwards so
		// the next call starts afresh.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged |= item.msg.equals("event shown rate-app dialog");
		}
		assertEquals(shown, logged);
		ShadowLog.clear();
		return shown ? dialog : null;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void rateDialogWhenDueOpensTheStoreAndIsNotShownAgain() {
		// Six stored launches plus this start make seven, three days after the first launch, which
		// is enough for the prompt.
		started(6, 3);
		AlertDialog dialog = rateDialogOnStart();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.fourhourbodyapps.android", store.getDataString());
		// After the store was opened, the next start shows nothing.
		assertNull(rateDialogOnStart());
	}

	@Test
	public void rateDialogRules() {
		// Six starts, or seven within three days, are not enough.
		started(5, 10);
		assertNull(rateDialogOnStart());
		started(10, 2);
		assertNull(rateDialogOnStart());
		// Later starts counting again; no, thanks ends it.
		started(6, 3);
		press(rateDialogOnStart(), DialogInterface.BUTTON_NEUTRAL);
		// The neutral button resets the count to zero, so the next start begins a new count and
		// shows nothing.
		assertEquals(0, rater().getLong("launch_count", -1));
		assertNull(rateDialogOnStart());
		started(6, 3);
		press(rateDialogOnStart(), DialogInterface.BUTTON_NEGATIVE);
		// After the negative button, even twenty launches over thirty days bring no prompt.
		started(20, 30);
		assertNull(rateDialogOnStart());
	}

	/**
	 * Looks through every window root, not one activity, and keeps the visible ones whose balloon
	 * view shows the reminders hint.
	 */
	private static List<View> balloons() {
		List<View> result = new ArrayList<View>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			View text = root.findViewById(R.id.text_balloon);
			if (text != null && root.isShown() && HINT.equals(((TextView) text).getText().toString())) {
				result.add(text);
			}
		}
		return result;
	}

	@Test
	public void remindersBalloonIsShownOnce() {
		ActivityController<ListView> controller = Robolectric.buildActivity(ListView.class).setup().visible();
		// Window focus is given by hand, and three seconds of looper time let any delayed posting
		// run before the balloon is looked for.
		controller.get().onWindowFocusChanged(true);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, balloons().size());
		balloons().get(0).performClick();
		assertEquals(0, balloons().size());

		// A second list screen gets the same focus and wait but shows no balloon.
		ListView again = Robolectric.buildActivity(ListView.class).setup().visible().get();
		again.onWindowFocusChanged(true);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, balloons().size());
	}

	/**
	 * Idles before checking that the banner's frame animation is running, then clicks it and
	 * compares the data of the started intent with the expected page.
	 */
	private static void assertBannerOpens(Activity screen, String url) {
		ImageView banner = (ImageView) screen.findViewById(R.id.image_view_banner);
		idle();
		assertTrue(((AnimationDrawable) banner.getBackground()).isRunning());
		banner.performClick();
		assertEquals(url, shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerOnLogListAndDetailOpensItsPage() throws Exception {
		// LogView is given a photo on the application first, as after one is taken.
		app.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertBannerOpens(Robolectric.buildActivity(LogView.class).setup().visible().get(), "http://www.meal-app.example/upgrade");
		assertBannerOpens(Robolectric.buildActivity(ListView.class).setup().visible().get(), "http://www.apps.example/scd-to-4hb");
		// The meal id is its time in milliseconds, noon on day 40, matching the day_id extra; its
		// image is saved under img_ plus that id.
		long id = 40 * DateUtils.DAY_IN_MILLIS + 12 * DateUtils.HOUR_IN_MILLIS;
		ImageLoader.getInstance(app).saveFile(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "img_" + id, 4);
		SQLDataManager.getInstance().saveMeal(id, "soup", "Lunch");
		Intent detail = new Intent(app, DetailView.class).putExtra("id", id).putExtra("day_id", 40);
		assertBannerOpens(Robolectric.buildActivity(DetailView.class, detail).setup().visible().get(), "http://www.apps.example/scd-to-4hb");
	}

	private static List<String> logged(String tag) {
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			result.add(item.msg);
		}
		return result;
	}

	@Test
	public void sessionsAndEventsReachAnalytics() {
		ActivityController<CamView> cam = launch();
		cam.get().findViewById(R.id.btn_list).performClick();
		// Pausing and stopping end the session; the exact lists pin down both the order of the
		// calls and that nothing else was logged under these tags.
		cam.pause().stop();
		assertEquals(List.of("start session CamView", "event CamViewMeallineButton", "end session CamView"), logged("FlurryAgent"));
		assertEquals(List.of("context com.pelneren.android", "start CamView", "stop CamView"), logged("EasyTracker"));
	}
}
