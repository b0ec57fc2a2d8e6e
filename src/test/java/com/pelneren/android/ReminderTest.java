/*
 * Robolectric tests of the meal reminders, with alarms found in ShadowAlarmManager by their
 * PendingIntent request code, 1 to 4 for breakfast, lunch, second lunch and dinner. Ticking a meal
 * on Setting schedules a daily repeating alarm at its wheels' time, moving the wheels reschedules
 * it and unticking cancels it. tools.SetAlarm moves a past start forward by one interval. A fired
 * alarm opens notify, which plays a sound and either opens the camera or just closes. A boot
 * broadcast schedules again the meals ticked in the default shared preferences.
 */
package com.pelneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelneren.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderTest extends AppTest {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The scheduled alarm with this id, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarm(int id) {
		// Returns the first alarm whose request code matches; null means it was never set or has
		// been cancelled.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == id) {
				return alarm;
			}
		}
		return null;
	}

	private static void assertDailyAt(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
		// Calendar uses the default time zone, so the hour and minute checked are local.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The next ring is within a day from now.
		long ahead = alarm.triggerAtTime - System.currentTimeMillis();
		// A time earlier today passes only if it was moved to tomorrow.
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
	}

	private Setting openSettings() {
		// Setting is reached the way a user gets there: camera, list button, settings button, then
		// the first item of the menu dialog.
		CamView cam = launch().get();
		cam.findViewById(R.id.btn_list).performClick();
		ListView list = next(cam, ListView.class);
		list.findViewById(R.id.btn_setting).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		menu.getListView().performItemClick(null, 0, 0);
		return next(list, Setting.class);
	}

	@Test
	public void tickedMealIsRemindedDailyAtItsWheelsTime() {
		Setting setting = openSettings();
		// The wheels draw their numbers again and again.
		View screen = setting.getWindow().getDecorView();
		for (int i = 0; i < 2; i++) {
			// The bitmap takes the decor view's size, which setup has already laid out.
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		setting.findViewById(R.id.chkbreakfast).performClick();
		// Breakfast ticked with untouched wheels rings at 7:00 under request code 1.
		assertDailyAt(alarm(1), 7, 0);
		((WheelView) setting.findViewById(R.id.wheelbreakfast_h)).setCurrentItem(9);
		((WheelView) setting.findViewById(R.id.wheelbreakfast_m)).setCurrentItem(45);
		// A wheel's item index is the hour or minute itself, and changing it while ticked
		// reschedules at once.
		assertDailyAt(alarm(1), 9, 45);
		setting.findViewById(R.id.chkbreakfast).performClick();
		assertNull(alarm(1));
		// Kept for the next visit.
		assertEquals(45, ((WheelView) openSettings().findViewById(R.id.wheelbreakfast_m)).getCurrentItem());
	}

	@Test
	public void eachMealHasItsAlarmAtTheTimeItsScreenShows() {
		Setting setting = openSettings();
		int[] boxes = { R.id.chkbreakfast, R.id.chklunch, R.id.chk2ndlunch, R.id.chkdinner };
		// Default times in the order of boxes, so entry id - 1 belongs to request code id.
		int[][] times = { { 7, 0 }, { 12, 0 }, { 16, 0 }, { 20, 20 } };
		for (int box : boxes) {
			setting.findViewById(box).performClick();
		}
		for (int id = 1; id <= 4; id++) {
			assertDailyAt(alarm(id), times[id - 1][0], times[id - 1][1]);
			// The intent's alarmid extra repeats the request code; 0 would mean the extra is
			// absent.
			assertEquals(id, shadowOf(alarm(id).operation).getSavedIntent().getIntExtra("alarmid", 0));
			assertTrue(shadowOf(alarm(id).operation).isImmutable());
		}
	}

	@Test
	public void timeAlreadyPastStartsTomorrow() {
		long hourAgo = System.currentTimeMillis() - AlarmManager.INTERVAL_HOUR;
		// An hour in the past is moved forward by exactly one interval.
		new tools(app).SetAlarm(app, 3, hourAgo, AlarmManager.INTERVAL_DAY);
		assertEquals(hourAgo + AlarmManager.INTERVAL_DAY, alarm(3).triggerAtTime);
		long inAnHour = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR;
		new tools(app).SetAlarm(app, 3, inAnHour, AlarmManager.INTERVAL_DAY);
		// A future start is kept unchanged.
		assertEquals(inAnHour, alarm(3).triggerAtTime);
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a tap; idling the main looper 500 ms then
		// runs the click work it posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void ringingAlarmOpensNotifyThatPlaysAndOpensTheCamera() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source reports 1000 ms of media ready without delay, so the player can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Each created player is kept, so the test can check the first one plays.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		openSettings().findViewById(R.id.chklunch).performClick();
		// Lunch is request code 2; idle lets the receiver run.
		alarms().fireAlarm(alarm(2));
		idle();

		// notify is started from the application context, so its intent is queued on the
		// application's shadow.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(notify.class.getName(), opened.getComponent().getClassName());
		notify screen = Robolectric.buildActivity(notify.class, opened).setup().visible().get();
		assertTrue(((TextView) screen.findViewById(R.id.txtinfo)).getText().toString().contains("Lunch"));
		assertTrue(players.get(0).isPlaying());

		touch(screen.findViewById(R.id.FlexiSure));
		assertEquals(CamView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());

		// The first screen is finishing, so a fresh one built from the same intent tests the
		// cancel button.
		screen = Robolectric.buildActivity(notify.class, opened).setup().visible().get();
		touch(screen.findViewById(R.id.FlexiCancel));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bootSetsTheTickedAlarmsAgain() {
		// Lunch has no stored time and keeps its 12:00 default, while dinner's stored 21:05
		// replaces its 20:20.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lunch_alarmset", true)
				.putBoolean("dinner_alarmset", true).putInt("dinner_h", 21).putInt("dinner_m", 5).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// Unticked meals get no alarm.
		assertNull(alarm(1));
		assertDailyAt(alarm(2), 12, 0);
		assertNull(alarm(3));
		assertDailyAt(alarm(4), 21, 5);
	}
}
