/*
 * Robolectric tests of sharing a meal on Facebook and Twitter from DetailView and LogView.
 * TwitterStandIn, started before each test, answers sign-in and posting and logs each request
 * under its tag. In those logs the second word of the first message is the uploaded picture and
 * the second message is the status. share drives the Share on dialog; browse follows the sign-in
 * page to the redirect, which the test hands back as a callback intent. The access token kept in
 * the PREFS011 preferences lets later shares skip sign-in. noProxy clears the proxy port that
 * shareBranches sets.
 */
package com.pelneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.EditText;

import com.pelneren.android.components.ImageLoadView;
import com.pelneren.android.data.ImageLoader;
import com.pelneren.android.data.SQLDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.TwitterStandIn;
import twitter4j.TwitterFactory;
import twitter4j.auth.NullAuthorization;

public class ShareTest extends AppTest {

	@Before
	public void twitterStandIn() throws Exception {
		TwitterStandIn.start();
		// twitter4j's singleton outlives one test's application; a device's process starts it anew.
		Field auth = Class.forName("twitter4j.TwitterBaseImpl").getDeclaredField("auth");
		auth.setAccessible(true);
		auth.set(TwitterFactory.getSingleton(), NullAuthorization.getInstance());
	}

	@After
	public void noProxy() {
		// Clearing after each test keeps the unreachable port set in shareBranches from reaching
		// later tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Share, then on the "Share on" dialog untick the given networks and press OK or Cancel. */
	private static void share(Activity screen, int button, int... untick) {
		screen.findViewById(R.id.btn_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Runs pending main-looper work before the dialog's items are clicked.
		idle();
		for (int i : untick) {
			// Each click toggles an item; unticking index 0 leaves only Twitter, as the tests that
			// pass 0 expect.
			dialog.getListView().performItemClick(null, i, i);
		}
		// button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
		dialog.getButton(button).performClick();
		idle();
	}

	/** The user's browser: opens the page and gives where it sends the user back. */
	private static String browse(String url) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location can be read; that location is
		// the app's callback scheme, which this connection could not open.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return page.getHeaderField("Location");
	}

	private static List<String> standInLog() {
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TwitterStandIn")) {
			result.add(item.msg);
		}
		return result;
	}

	private LogView logView(String desc) {
		app.setBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		LogView log = Robolectric.buildActivity(LogView.class).setup().get();
		((EditText) log.findViewById(R.id.edt_desc)).setText(desc);
		return log;
	}

	@Test
	public void mealIsSharedOnFacebookAndTwitterFromDetailThenFromLogWithTheKeptToken() throws Exception {
		// Noon UTC of day 50 in milliseconds: 50 × 86,400,000 + 43,200,000 = 4,363,200,000, the
		// same day as the day_id extra 50.
		long id = 50 * DateUtils.DAY_IN_MILLIS + 12 * 3600000;
		ImageLoader.getInstance(app).saveFile(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888), "img_" + id, 20);
		SQLDataManager.getInstance().saveMeal(id, "Lentils", "Dinner");
		ActivityController<DetailView> controller = Robolectric.buildActivity(DetailView.class,
				new Intent(app, DetailView.class).putExtra("id", id).putExtra("day_id", 50)).setup();
		final DetailView detail = controller.get();
		// DetailView loads its picture asynchronously and is polled until the bitmap is there.
		waitFor(() -> ((ImageLoadView) detail.findViewById(R.id.img_logMeal)).getBitmap() != null);

		share(detail, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		// Facebook posts first, then the browser opens for Twitter sign-in, since no token is kept
		// yet.
		assertTrue(ShadowToast.showedToast("Shared on Facebook"));
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://twitter.com/oauth/authorize?oauth_token="));
		String callback = browse(browser.getDataString());
		assertTrue(callback.startsWith("callback://tweeterdet?oauth_token="));
		// newIntent hands the callback to the existing DetailView, as a browser returning to it
		// would.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		waitFor(() -> ShadowToast.showedToast("Tweeted"));
		assertFalse(app.getSharedPreferences("PREFS011", Context.MODE_PRIVATE).getString("accessTokenToken", "").isEmpty());
		List<String> log = standInLog();
		// The second word of the first message names the uploaded picture.
		String picture = log.get(0).split(" ")[1];
		// The status joins the description and category, then a date, hashtags and the picture.
		assertTrue(log.get(1).startsWith("status .@tferriss @exampleapp Lentils for Dinner on "));
		assertTrue(log.get(1).endsWith(" #slowcarb #4hb " + picture));

		// From LogView, Twitter only: the kept token skips the sign-in.
		ShadowLog.clear();
		LogView logView = logView("Salad");
		share(logView, DialogInterface.BUTTON_POSITIVE, 0);
		// With the kept token, no browser is opened.
		assertNull(shadowOf(logView).getNextStartedActivity());
		log = standInLog();
		String secondPicture = log.get(0).split(" ")[1];
		// The status is passed as the message so a failure shows it; LogView's status opens
		// differently from DetailView's.
		assertTrue(log.get(1), log.get(1).startsWith("status .@diet_author @meal_app Salad for "));
		assertTrue(log.get(1).endsWith(" #slowcarb #4hb " + secondPicture));
	}

	@Test
	public void twitterSignInFromLogEndsInTheLogViewThatTheCallbackCreates() throws Exception {
		// From the camera screen's gallery pick.
		Intent picked = galleryPick(CamViewTest.jpeg(60, 40, Bitmap.CompressFormat.JPEG));
		ActivityController<LogView> controller = Robolectric.buildActivity(LogView.class, picked).setup();
		((EditText) controller.get().findViewById(R.id.edt_desc)).setText("Omelette");
		share(controller.get(), DialogInterface.BUTTON_POSITIVE, 0);
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		// The browser covers the screen, which ends itself.
		controller.pause().stop().destroy();
		String callback = browse(browser.getDataString());
		// The callback differs from DetailView's in its host, which is what routes it to LogView.
		assertTrue(callback.startsWith("callback://tweeterlog?oauth_token="));

		Robolectric.buildActivity(LogView.class, new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup();
		waitFor(() -> ShadowToast.showedToast("Tweeted"));
		assertFalse(app.getSharedPreferences("PREFS011", Context.MODE_PRIVATE).getString("accessTokenToken", "").isEmpty());
		List<String> log = standInLog();
		assertTrue(log.get(1), log.get(1).startsWith("status .@diet_author @meal_app Omelette for "));
		assertTrue(log.get(1).endsWith(" #slowcarb #4hb " + log.get(0).split(" ")[1]));
	}

	@Test
	public void shareBranches() throws Exception {
		// Cancel shares nowhere.
		LogView log = logView("Soup");
		share(log, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(log).getNextStartedActivity());
		// Cancel shows no toast either.
		assertTrue(shadowOf(app).getShownToasts().isEmpty());

		// Facebook failing goes on to Twitter's sign-in.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Facebook.authorize reports a DialogError, so Facebook fails
		// without posting.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		log = logView("Soup");
		share(log, DialogInterface.BUTTON_POSITIVE);
		// The Facebook error is toasted and sharing still moves on to Twitter sign-in.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Facebook Procesing Error: "));
		assertTrue(shadowOf(log).getNextStartedActivity().getDataString().startsWith("http://twitter.com/oauth/authorize"));

		// Twitter's sign-in unreachable: its error is toasted and no browser opens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		log = logView("Soup");
		share(log, DialogInterface.BUTTON_POSITIVE, 0);
		// The sign-in request is expected to fail with the refused connection in its toast.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
		assertNull(shadowOf(log).getNextStartedActivity());

		// A kept token that Twitter no longer knows: the post fails with its toast.
		app.getSharedPreferences("PREFS011", Context.MODE_PRIVATE).edit().putString("accessTokenToken", "1-revoked")
				.putString("accessTokenSecret", "s").commit();
		// The kept token skips sign-in and the post is tried at once, then rejected.
		share(logView("Soup"), DialogInterface.BUTTON_POSITIVE, 0);
		assertEquals("Error during Twitter post", ShadowToast.getTextOfLatestToast());
		// Nothing reached TwitterStandIn's log.
		assertTrue(standInLog().isEmpty());
	}
}
