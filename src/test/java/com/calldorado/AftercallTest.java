/*
 * Covers the aftercall screen and what follows it: missed calls run through the call chain open
 * CallerIdActivity with the looked-up caller, a typed search opens a new aftercall, the news card
 * reads a feed from a local HTTP server, leaving the screen puts up the floating badge, and
 * reminders and the re-opt-in prompt arrive as notifications from scheduled alarms.
 */
package com.calldorado;

import static callid.name.announcer.AppTestSupport.app;
import static com.calldorado.CallerIdTestSupport.config;
import static com.calldorado.CallerIdTestSupport.phoneState;
import static com.calldorado.CallerIdTestSupport.settle;
import static com.calldorado.CallerIdTestSupport.start;
import static callid.name.announcer.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.R;
import com.calldorado.android.notifications.CallReminderNotificationReceiver;
import com.calldorado.android.search_dialog.ScreenMetrics;
import com.calldorado.android.search_dialog.SearchBadge;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.CardViews.CardCallerInfo;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.data.Setting;
import com.calldorado.util.NotificationHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AftercallTest {
	@After
	public void removeBadge() {
		// SearchBadge keeps its root view in a static field, so disabling it after every test
		// keeps one test's badge out of the next.
		SearchBadge.disable();
	}

	/** Runs a missed call from the number through the chain and opens the aftercall it starts. */
	private ActivityController<CallerIdActivity> missedCall(String number) throws Exception {
		start();
		// Ringing followed directly by idle, with no off-hook state between, is what makes the
		// call a missed one.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
		// Built from the intent the chain started, so the activity sees the same extras a real
		// launch would.
		return Robolectric.buildActivity(CallerIdActivity.class, started(CallerIdActivity.class)).setup();
	}

	private static String text(CallerIdActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aftercallShowsTheCallerFromTheDirectory() throws Exception {
		CallerIdActivity activity = missedCall("+4530123456").get();
		assertEquals("Jane's Pizza", text(activity, R.id.contact_name_mini));
		assertEquals("business name and number", "Jane's Pizza +45 30 12 34 56", text(activity, R.id.phonenumber));
		assertTrue(text(activity, R.id.call_status).startsWith("Missed call "));

		ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.cdo_card_caller_info, new FrameLayout(activity), true);
		new CardCallerInfo(root, activity, "", "Jane", "+4530123456", false, false, 0, false, true, false, null, true, 0, null);
		ViewGroup icons = root.findViewById(R.id.phone_icon_mini);
		// The last icon in the row is clicked with no assertion after it; the test only needs the
		// click to run without throwing.
		icons.getChildAt(icons.getChildCount() - 1).performClick();
	}

	@Test
	public void unknownAndSpamCallersGetTheirTexts() throws Exception {
		assertEquals("Unknown caller", text(missedCall("+4570000000").get(), R.id.contact_name_mini));
		assertEquals("Spam caller", text(missedCall("+4599887766").get(), R.id.contact_name_mini));
	}

	@Test
	public void durationIsShownAsHoursMinutesSeconds() {
		assertEquals("00:01:05", CardCallerInfo.formatDuration(65));
		// 36001 seconds is 10 hours, 0 minutes and 1 second: 36001 / 3600 = 10, with 1 left over.
		assertEquals("10:00:01", CardCallerInfo.formatDuration(36001));
	}

	@Test
	public void searchTypedInTheCardShowsItsAnswer() throws Exception {
		CallerIdActivity activity = missedCall("+4570000000").get();
		EditText field = activity.findViewById(R.id.number_edit_text);
		field.setText("+45 31 23 45 67");
		// The done action on the field starts the search; the one-second settle lets it finish and
		// launch the aftercall for its result.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle(Duration.ofSeconds(1));

		CallerIdActivity answer = Robolectric.buildActivity(CallerIdActivity.class, started(CallerIdActivity.class)).setup().get();
		assertEquals("Peter Hansen", text(answer, R.id.contact_name_mini));
	}

	@Test
	public void newsStoryIsReadFromTheFeed() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the feed URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		byte[] feed = ("<rss><channel><title>Local</title><item><title>Harbour bath opens</title>"
				+ "<description>Swimming season starts.</description><link>http://127.0.0.1/1</link>"
				+ "<pubDate>Mon, 01 Jun 2026</pubDate></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
		server.createContext("/feed", exchange -> {
			exchange.sendResponseHeaders(200, feed.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(feed);
			}
		});
		server.start();
		try {
			config().setNewsUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/feed");
			CallerIdActivity activity = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
			// Polls up to 20 times at 500 ms, about ten seconds in all, until the title is filled.
			for (int i = 0; i < 20 && text(activity, R.id.cdo_news_title).isEmpty(); i++) settle(Duration.ofMillis(500));
			assertEquals("Harbour bath opens", text(activity, R.id.cdo_news_title));
			// The body puts the item's description, a newline, the word News and the item's date
			// together.
			assertTrue(text(activity, R.id.cdo_news_body).startsWith("Swimming season starts.\nNews Mon, 01 Jun 2026"));
		} finally {
			server.stop(0);
		}
	}

	private static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		view.dispatchTouchEvent(event);
		// recycle returns the event to the pool obtain draws from, so it must not be used after
		// this.
		event.recycle();
	}

	/** Presses the badge for the given time and lets it go at that height. */
	private static void pressBadge(long holdMillis, float upY) throws InterruptedException {
		View badge = SearchBadge.wicRootView.findViewById(1001);
		// The press always starts at height 100, so upY alone decides how far the badge is
		// dragged.
		touch(badge, MotionEvent.ACTION_DOWN, 100);
		Thread.sleep(holdMillis);
		touch(badge, MotionEvent.ACTION_UP, upY);
	}

	@Test
	public void leavingTheAftercallPutsUpTheBadge() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		ActivityController<CallerIdActivity> controller = missedCall("+4530123456");
		controller.userLeaving();
		assertNotNull(SearchBadge.wicRootView.findViewById(1001));

		// Held 0 ms and released where it was pressed, the touch counts as a tap.
		pressBadge(0, 100);
		assertNull("a quick tap removes the badge", SearchBadge.wicRootView);
		assertEquals("and asks for the aftercall back", 1,
				app().getSharedPreferences(StatsReceiver.PREFS, 0).getInt("aftercall_back_badge_click", 0));

		// userLeaving is sent again on the same controller to put up a fresh badge after the tap
		// removed it.
		controller.userLeaving();
		pressBadge(130, 100);
		assertEquals("a slower tap asks for it too", 2,
				app().getSharedPreferences(StatsReceiver.PREFS, 0).getInt("aftercall_back_badge_click", 0));

		controller.userLeaving();
		// Released at the full screen height after 250 ms, the badge lands on the close target at
		// the bottom.
		pressBadge(250, ScreenMetrics.getScreenHeight());
		assertNull("dropped on the close target", SearchBadge.wicRootView);
	}

	@Test
	public void badgeDroppedElsewhereStays() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		missedCall("+4530123456").userLeaving();
		// Half the screen height is away from the close target, so the badge stays up.
		pressBadge(250, ScreenMetrics.getScreenHeight() / 2f);
		assertNotNull(SearchBadge.wicRootView);
		SearchBadge.disable();
		settle(Duration.ofMillis(500));
	}

	@Test
	public void reminderPostsItsNotificationAndDismissingCancelsIt() throws Exception {
		// Sets the locale qualifier for the rest of this test, so British English resources are
		// used.
		RuntimeEnvironment.setQualifiers("en-rGB");
		CallerIdActivity activity = missedCall("+4530123456").get();
		activity.findViewById(R.id.cdo_reminder).performClick();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Sending the PendingIntent of the next scheduled alarm does what the alarm would do when
		// it goes off.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		settle(Duration.ofMillis(500));

		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Aftercall", shadowOf(reminder).getContentTitle().toString());
		assertEquals("Jane's Pizza +45 30 12 34 56", shadowOf(reminder).getContentText().toString());

		// Sending the delete intent does what dismissing the notification would; the helper then
		// records "none:0".
		reminder.deleteIntent.send();
		settle(Duration.ofMillis(500));
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(app().getSharedPreferences(NotificationHelper.PREFS, 0).getAll().containsValue("none:0"));

		// Calling the receiver directly with id 7 lets the test read that notification by id; no
		// screen name extra is passed.
		new CallReminderNotificationReceiver().onReceive(app(), new Intent("com.calldorado.android.intent.NOTIFICATION_SHOW")
				.putExtra("notificationId", 7).putExtra("search", shadowOf(reminder.contentIntent).getSavedIntent().getStringExtra("search")));
		assertEquals("no screen name: the default", "Call reminder",
				shadowOf(shadowOf(notifications).getNotification(7)).getContentTitle().toString());
	}

	@Test
	public void turningTheCallerIdOffBringsTheReoptinNotification() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each caller ID switch is found through its setting key as the view tag and clicked once,
		// turning all five off.
		for (String key : new String[]{Setting.WIC, Setting.UNKNOWN_CALLER, Setting.COMPLETED_CALL, Setting.MISSED_CALL, Setting.NO_ANSWER}) {
			((CompoundButton) settings.getWindow().getDecorView().findViewWithTag(key)).performClick();
		}
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Switching them all off schedules an alarm whose PendingIntent, once sent, posts the
		// re-opt-in notification.
		PendingIntent show = shadowOf(alarms).getNextScheduledAlarm().operation;
		show.send();
		settle(Duration.ofMillis(500));

		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reoptin = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Turn Caller Name Announcer caller ID on again", shadowOf(reoptin).getContentTitle().toString());
	}
}
