/*
 * Robolectric tests of the shared widget library and helpers. Each test builds real views or
 * dialogs on a visible Activity and drives them with touches, key events or direct calls. It then
 * advances the main looper so posted work, such as delayed clicks and dismissals, runs before the
 * assertions. The helpers below put a view on screen, send a down/up touch pair and let half a
 * second of looper time pass; idle() comes from AppTest.
 */
package com.belterix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.android.activity.ActivityStarter;
import com.belterix.android.activity.BetterDialogShower;
import com.belterix.android.activity.DialogMaker;
import com.belterix.android.activity.Preferences;
import com.belterix.android.util.Formatter;
import com.belterix.android.util.ImageUtil;
import com.belterix.android.util.Logger;
import com.belterix.android.util.SimpleStorageManager;
import com.belterix.android.widget.CheckboxFlexiButton;
import com.belterix.android.widget.ClickableDisplayer;
import com.belterix.android.widget.FlexiButton;
import com.belterix.android.widget.newsystem.SpinnerClickableDisplayer;
import com.belterix.android.widget.newsystem.SpinnerPairedField;
import com.belterix.android.widget.prototype.AbstractAction;
import com.pelneren.android.AppTest;
import com.pelneren.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LibraryTest extends AppTest {

	private Activity screen() {
		// Each call gives a new Activity taken through create, start and resume and made visible,
		// so views and dialogs can attach to a window.
		return Robolectric.buildActivity(Activity.class).setup().visible().get();
	}

	/** Puts the view on a visible screen, laid out. */
	private <V extends View> V shown(V view) {
		Activity activity = screen();
		// A fixed 200 by 100 size gives a known layout, so a release at (5, 5) lands inside the
		// view and one at x 500 lands outside.
		activity.setContentView(view, new LinearLayout.LayoutParams(200, 100));
		idle();
		return view;
	}

	/**
	 * The down is always at (5, 5); only the up takes x and y, so a test can release inside or
	 * outside the view.
	 */
	private static void tap(View view, float x, float y) {
		// Pending layout work runs first so the touch meets a laid-out view.
		idle();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void settle() {
		// Half a second of looper time lets delayed posts run, such as a click sent after a press.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void activityStarterPassesTypedParametersOnce() {
		Activity source = screen();
		ActivityStarter starter = new ActivityStarter(source);
		starter.putInt(ActivityStarter.Key.NUMBER, 5);
		starter.putBoolean(ActivityStarter.Key.BOOLEAN, true);
		starter.putBoolean(ActivityStarter.Key.BOOLEAN2, false);
		starter.putSerializable(ActivityStarter.Key.ENTITY, "soup");
		// start sends the queued values. They are read back through a second ActivityStarter on
		// the launched Activity.
		starter.start(Activity.class);

		// The target is built from the intent the source actually started, so the extras arrive as
		// a real start would carry them.
		Activity target = Robolectric.buildActivity(Activity.class, shadowOf(source).getNextStartedActivity()).create().get();
		ActivityStarter received = new ActivityStarter(target);
		assertEquals(Integer.valueOf(5), received.getInt(ActivityStarter.Key.NUMBER));
		assertEquals(Boolean.TRUE, received.getBoolean(ActivityStarter.Key.BOOLEAN));
		assertEquals(Boolean.FALSE, received.getBoolean(ActivityStarter.Key.BOOLEAN2));
		assertEquals("soup", received.getSerializable(ActivityStarter.Key.ENTITY));
		// A key never put reads back as null, not as a default number.
		assertNull(received.getInt(ActivityStarter.Key.LIST));
		// The next start carries nothing.
		starter.start(Activity.class);
		Activity second = Robolectric.buildActivity(Activity.class, shadowOf(source).getNextStartedActivity()).create().get();
		assertNull(new ActivityStarter(second).getInt(ActivityStarter.Key.NUMBER));

		Bundle bundle = new Bundle();
		bundle.putInt("NUMBER", 7);
		// startWithExtra starts for a result, hence the for-result lookup. Its bundle key "NUMBER"
		// is what Key.NUMBER reads.
		ActivityStarter.startWithExtra(source, Activity.class, bundle, 3);
		Activity third = Robolectric.buildActivity(Activity.class, shadowOf(source).getNextStartedActivityForResult().intent).create().get();
		assertEquals(Integer.valueOf(7), new ActivityStarter(third).getInt(ActivityStarter.Key.NUMBER));
	}

	@Test
	public void preferencesKeepValuesAndTellOneListener() {
		// The defaults are animations on and no token stored.
		assertTrue(Preferences.getBoolean(Preferences.Preference.useAnimations));
		assertNull(Preferences.getString(Preferences.Preference.twitterToken));
		final List<String> told = new ArrayList<String>();
		Preferences.setOnPreferenceChangeListener((prefs, key) -> told.add(key));
		// Only the first listener hears changes, because the expected list below has no "second"
		// entries.
		Preferences.setOnPreferenceChangeListener((prefs, key) -> told.add("second " + key));
		Preferences.set(Preferences.Preference.twitterToken, "abc");
		Preferences.set(Preferences.Preference.facebookAccessTokenTimestamp, 42L);
		// The extra true keeps this change from the listener, so useAnimations is absent from the
		// keys told.
		Preferences.set(Preferences.Preference.useAnimations, false, true);
		assertEquals("abc", Preferences.getString(Preferences.Preference.twitterToken));
		assertEquals(42L, Preferences.getLong(Preferences.Preference.facebookAccessTokenTimestamp));
		assertFalse(Preferences.getBoolean(Preferences.Preference.useAnimations));
		assertEquals(List.of("twitterToken", "facebookAccessTokenTimestamp"), told);
		// setAllDefaults brings useAnimations back to true but leaves the stored token.
		Preferences.setAllDefaults();
		assertTrue(Preferences.getBoolean(Preferences.Preference.useAnimations));
		assertEquals("abc", Preferences.getString(Preferences.Preference.twitterToken));
	}

	@Test
	public void confirmDialogShowsItsTextsAndSavesOnBackWhenAsked() {
		final List<View> saved = new ArrayList<View>();
		BetterDialogShower shower = new BetterDialogShower();
		shower.setTitle("Remove");
		shower.setMessage("Remove <b>soup</b>?");
		shower.setShowCancelButton(true);
		// With save on exit, Back acts as save and hands the dialog's view, tagged "soup", to the
		// save listener.
		shower.setSaveOnExit(true);
		shower.setTag("soup");
		shower.setOnSaveClickListnener(saved::add);
		shower.show(screen());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Remove", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The message is read as HTML, so the bold tags are gone from the shown text.
		assertEquals("Remove soup?", ((TextView) dialog.findViewById(R.id.confirmMessage)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel).getVisibility());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertEquals("soup", saved.get(0).getTag());

		// Without save on exit Back only closes; without cancel there is no cancel button.
		shower.setSaveOnExit(false);
		shower.setShowCancelButton(false);
		shower.show(screen());
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
		// onBackPressed followed by idle lets the dismissal run, and saved stays at one entry.
		dialog.onBackPressed();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, saved.size());
	}

	@Test
	public void itemsDialogHandsOnTheTappedIndex() {
		final List<Integer> tapped = new ArrayList<Integer>();
		DialogMaker.showSimpleItemsDialog(screen(), "Pick", new String[] { "a", "b", "c" }, (dialog, which) -> tapped.add(which));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping position 2 hands index 2 to the listener and closes the dialog.
		dialog.getListView().performItemClick(null, 2, 2);
		idle();
		assertEquals(List.of(2), tapped);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void flexiButtonShowsAttributesAndClicksAfterThePress() {
		// The custom attributes reach the label and the icon through the view's constructor.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Save")
				.addAttribute(R.attr.src, "@drawable/flash_on").build();
		FlexiButton button = shown(new FlexiButton(screen(), attrs));
		assertEquals("Save", ((TextView) button.findViewById(R.id.fbtext)).getText().toString());
		assertEquals(R.drawable.flash_on, shadowOf(button.getIcon()).getCreatedFromResId());
		final List<View> clicks = new ArrayList<View>();
		button.setOnClickListener(clicks::add);
		tap(button, 5, 5);
		// The click isn't delivered at release, only once the looper runs on, so the list is empty
		// before settle.
		assertTrue(clicks.isEmpty());
		settle();
		assertEquals(1, clicks.size());
		// Released outside: no click.
		tap(button, 500, 5);
		settle();
		assertEquals(1, clicks.size());

		CheckboxFlexiButton box = shown(new CheckboxFlexiButton(screen(), null));
		final List<Boolean> told = new ArrayList<Boolean>();
		box.setOnCheckedChangeListener((b, checked) -> told.add(checked));
		// Both listeners add to one list. The plain one adds the checked state, and the real one
		// adds whether it got this box and checked. A tap then a toggle therefore gives true,
		// true, false, false.
		box.setOnRealCheckedChangeListener((b, checked) -> told.add(b == box && checked));
		tap(box, 5, 5);
		settle();
		assertTrue(box.isChecked());
		{
			android.widget.ImageView icon = (android.widget.ImageView) box.findViewById(R.id.fbimage);
			assertEquals(R.drawable.icon_checkbox_checked, shadowOf(icon.getDrawable()).getCreatedFromResId());
			// toggle swaps the icon and tells both listeners, just as a tap does.
			box.toggle();
			assertEquals(R.drawable.icon_checkbox_unchecked, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals(List.of(true, true, false, false), told);
	}

	/** A number action whose dialog is the confirm layout; the user's edit is set by the test. */
	static class NumberAction extends AbstractAction<Integer> {
		NumberAction() {
			// mViewId picks the dialog layout; this one has the save and cancel views tapped
			// below.
			mViewId = R.layout.widget_confirm_dialog;
		}

		void edit(int value) {
			// Sets the working value directly, as an edit in the dialog would.
			mCurrentValue = value;
		}

		/**
		 * These checks need no dialog views filled in or set up.
		 */
		@Override
		protected void refreshDialog() {
		}

		@Override
		protected void createDialog() {
		}

		@Override
		protected String prepareString() {
			return String.valueOf(mCurrentValue);
		}

		@Override
		protected Integer getDefaultValue() {
			// Shown once the value is cleared to null, giving the "1 kg" below.
			return 1;
		}
	}

	@Test
	public void clickableDisplayerSavesOrRestoresItsActionsValue() {
		ClickableDisplayer<NumberAction> displayer = shown(new ClickableDisplayer<NumberAction>(screen(), null));
		NumberAction action = new NumberAction();
		final List<NumberAction> completed = new ArrayList<NumberAction>();
		displayer.setOnActionCompletedListener((view, value) -> completed.add(value));
		displayer.setAction(action);
		// Before any value is set the displayer shows "-". Clearing the value then shows the
		// default 1 with the suffix.
		assertEquals("-", displayer.getText().toString());
		action.setCurrentValue(null);
		displayer.setTextSuffix(" kg");
		assertEquals("1 kg", displayer.getText().toString());

		displayer.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		action.edit(6);
		// Save keeps the edit: the text becomes 6 kg, and the completed listener gets the action
		// itself.
		tap(dialog.findViewById(R.id.save), 5, 5);
		settle();
		assertEquals("6 kg", displayer.getText().toString());
		assertSame(action, completed.get(0));

		displayer.performClick();
		action.edit(9);
		// Cancel rolls the edit back to the last saved 6 and reports no completion.
		tap(dialog.findViewById(R.id.cancel), 5, 5);
		settle();
		assertFalse(dialog.isShowing());
		assertEquals(Integer.valueOf(6), action.getCurrentValue());
		assertEquals(1, completed.size());
		// A disabled displayer shows "-" whatever its value.
		displayer.setEnabled(false);
		assertEquals("-", displayer.getText().toString());
	}

	@Test
	public void spinnerTellsItsListenerOnlyAfterTheFirstTouch() {
		Activity activity = screen();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Meal").build();
		SpinnerPairedField field = shown(new SpinnerPairedField(activity, attrs));
		assertEquals("Meal", ((TextView) field.findViewById(R.id.pairedfield_spinner_label)).getText().toString());
		field.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new String[] { "a", "b", "c" }));
		final List<Object> told = new ArrayList<Object>();
		field.setOnValueSelectedListener((view, value) -> told.add(value));
		// A selection made in code before any touch reaches no listener.
		field.setSelection(1);
		idle();
		assertEquals("b", field.getSelectedItem());
		assertTrue(told.isEmpty());

		SpinnerClickableDisplayer spinner = (SpinnerClickableDisplayer) field.findViewById(R.id.pairedfield_spinner_displayer);
		// After one touch on the inner displayer, later selections are reported with their item.
		tap(spinner, 5, 5);
		settle();
		field.setSelection(2);
		idle();
		assertEquals(List.of("c"), told);
		assertEquals(2, field.getSelection());
	}

	@Test
	public void storageSavesLoadsMovesAndRemovesFiles() {
		byte[] data = { 1, 2, 3 };
		// Paths are relative to the storage folder, and a subfolder path such as meals/ saves too.
		assertTrue(SimpleStorageManager.saveFile("meals/a.jpg", data));
		assertArrayEquals(data, SimpleStorageManager.loadFile("meals/a.jpg"));
		assertTrue(SimpleStorageManager.moveFile("meals/a.jpg", "meals/b.jpg"));
		assertNull(SimpleStorageManager.loadFile("meals/a.jpg"));
		assertTrue(SimpleStorageManager.getFileForLocation("meals/b.jpg").exists());
		assertTrue(SimpleStorageManager.removeFile("meals/b.jpg"));
		// Removing a file that is already gone reports false.
		assertFalse(SimpleStorageManager.removeFile("meals/b.jpg"));

		SimpleStorageManager.saveFile("c.jpg", data);
		// Read-only storage still allows reads but refuses writes, and getFileForLocation gives
		// null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertArrayEquals(data, SimpleStorageManager.loadFile("c.jpg"));
		assertFalse(SimpleStorageManager.saveFile("d.jpg", data));
		assertFalse(SimpleStorageManager.isSdCardInserted());
		assertNull(SimpleStorageManager.getFileForLocation("c.jpg"));
		// With storage removed, reads give null and removals give false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(SimpleStorageManager.loadFile("c.jpg"));
		assertFalse(SimpleStorageManager.removeFile("c.jpg"));
	}

	@Test
	public void imagesNumbersDatesAndLogLines() {
		Bitmap full = Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888);
		// A 960 by 720 picture thumbed to width 480 keeps its ratio: 720 * 480 / 960 = 360. The
		// one-argument createThumb variants give the same height.
		assertEquals(360, ImageUtil.createThumb(full, 480, 2).getHeight());
		assertEquals(360, ImageUtil.createThumb(full).getHeight());
		assertEquals(360, com.belterix.android.activity.ImageUtil.createThumb(full).getHeight());
		assertEquals(720, ImageUtil.createBitmap(ImageUtil.createJPEG(full)).getHeight());
		assertEquals(960, com.belterix.android.activity.ImageUtil.createBitmap(
				com.belterix.android.activity.ImageUtil.createJPEG(full)).getWidth());
		assertNull(ImageUtil.createBitmap(null));
		// Bytes that aren't an image decode to null.
		assertNull(ImageUtil.createBitmap(new byte[] { 1, 2 }));

		// Whole numbers drop the decimal part, and the two-argument form keeps up to the given
		// digits.
		assertEquals("3", Formatter.formatDecimal(3.0));
		assertEquals("3.5", Formatter.formatDecimal(3.5));
		assertEquals("2.25", Formatter.formatDecimal(2.25, 2));
		// GregorianCalendar months count from 0, so 2 is the third month, as the expected texts
		// show.
		Date date = new GregorianCalendar(2024, 2, 7, 14, 5).getTime();
		assertEquals("March 7, 2024", Formatter.formatDate(date));
		assertEquals("07/03/2024 14:05", Formatter.formatDateTime(date));
		// The expected text is built with the same pattern and default locale, since the am/pm
		// marker depends on the locale.
		assertEquals(new java.text.SimpleDateFormat("hh:mm a").format(date), Formatter.formatTime(date));

		Logger.v(LibraryTest.class, "hello");
		Logger.e("plain");
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("4HBAPP");
		// A class-tagged line carries a bracketed time and the class name before the text; a plain
		// line is logged unchanged.
		assertTrue(lines.get(0).msg.matches("\\[\\d\\d:\\d\\d .+\\]\\[com.belterix.android.LibraryTest\\] hello"));
		assertEquals("plain", lines.get(1).msg);
	}
}
