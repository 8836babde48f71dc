/*
 * Robolectric tests of the debug activity's server page. Each test starts the component, opens the
 * page, finds views by the beginning of their text, clicks them and checks the result in
 * ClientConfig. Together they cover the conditions summary, the FAN zone and layout buttons, the
 * debug-config checkbox, the staging switch guarded by a daily password, the send and update
 * buttons with their progress labels, and demo mode. The tests depend on the page's layout: each
 * label's parent row holds the buttons or the checkbox that belong to it.
 */
package com.calldorado;

import static callid.name.announcer.AppTestSupport.app;
import static com.calldorado.CallerIdTestSupport.config;
import static com.calldorado.CallerIdTestSupport.settle;
import static com.calldorado.CallerIdTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class DebugPageTest {
	/** The first view in the tree that matches. */
	private static View find(View view, Predicate<View> match) {
		// The search is depth-first and pre-order: a view is tested before its children, the first
		// match in child order wins, and the result is null when nothing in the tree matches.
		if (match.test(view)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The first text view in the tree whose text starts with the given text. */
	private static TextView find(View view, String text) {
		// Matching on the start of the text finds labels that are followed by values, such as the
		// ClientConfig dump; the leading space in " Debug config" is part of the text being looked
		// for.
		return (TextView) find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text));
	}

	private View serverPage() throws Exception {
		// The component is started first so that the handshake has set a client id before the page
		// is built and shows the config.
		start();
		DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
		return activity.getWindow().getDecorView();
	}

	@Test
	public void serverPageShowsConditionsSwitchesFansAndTheConfig() throws Exception {
		View page = serverPage();
		// The conditions summary must report the second library's switch as off, as it is in the
		// default config.
		assertTrue(find(page, "3rd party default conditions").getText().toString().contains("Tutela: false"));
		assertNotNull(find(page, " Debug config"));
		assertNotNull(find(page, "Switch to staging"));
		assertNotNull(find(page, "Demo mode"));
		// The config dump must include the current client id.
		assertTrue(find(page, "ClientConfig").getText().toString().contains("clid = " + config().getClid()));

		((ViewGroup) find(page, "FAN Zones").getParent()).getChildAt(4).performClick();
		((ViewGroup) find(page, "FAN Layout").getParent()).getChildAt(3).performClick();
		// Child 0 of each row is its label, so child 4 of the zone row is the button for zone 3
		// (zones are counted from 0), and child 3 of the layout row sets layout 2.
		assertEquals(3, config().getFanZone());
		assertEquals(2, config().getFanLayout());
		// The six zone buttons are children 1 to 6, and only the button of the chosen zone has
		// green text.
		ViewGroup zones = (ViewGroup) find(page, "FAN Zones").getParent();
		for (int zone = 0; zone < 6; zone++) {
			int color = ((Button) zones.getChildAt(zone + 1)).getCurrentTextColor();
			assertEquals("only the chosen zone is green", zone == 3 ? Color.GREEN : Color.WHITE, color);
		}

		((CheckBox) ((ViewGroup) find(page, " Debug config").getParent()).getChildAt(1)).performClick();
		// The debug-config checkbox is child 1 of its row, beside the label.
		assertTrue(config().isDebugConfig());
	}

	@Test
	public void stagingNeedsTheDaysPassword() throws Exception {
		View page = serverPage();
		// Clicking the staging checkbox opens a password dialog instead of switching at once.
		CheckBox staging = (CheckBox) find(page, "Switch to staging");
		staging.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The expected password contains the day's name in letters, so this entry, which is all
		// digits, cannot match it.
		findEdit(dialog).setText("01012000");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ofMillis(250));
		// A wrong password leaves both the config and the checkbox unchanged.
		assertFalse(config().isStaging());
		assertFalse(staging.isChecked());

		staging.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The password is today's date in the ddMMEyy pattern, in the default locale: a two-digit
		// day, a two-digit month, the short day name and a two-digit year.
		findEdit(dialog).setText(new SimpleDateFormat("ddMMEyy").format(new Date()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ofMillis(250));
		assertTrue(config().isStaging());
		// Switching to staging changes the static server URL and relabels the checkbox to offer
		// the way back.
		assertEquals("https://staging-traffic.example", CalldoradoApplication.serverUrl);
		assertEquals("Switch to production", staging.getText().toString());
		// serverUrl is a static field and outlives this test, so it is set back to the production
		// URL here for the tests that follow.
		CalldoradoApplication.serverUrl = "https://traffic.example";
	}

	private static EditText findEdit(AlertDialog dialog) {
		// The dialog's own decor view is searched, because its input field is not part of the
		// page.
		return (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
	}

	@Test
	public void sendAndUpdateConfigShowTheirProgressAndReachTheServer() throws Exception {
		View page = serverPage();
		// Zone 4 is sent first; the local value is then set to 0, so only the update's answer can
		// bring 4 back.
		config().setFanZone(4);
		Button send = (Button) find(page, "Send config");
		send.performClick();
		// The label changes as soon as the button is clicked, and it changes back once the work is
		// done, which is checked after settling for 500 ms.
		assertEquals("Sending config...", send.getText().toString());
		settle(Duration.ofMillis(500));
		assertEquals("Send config", send.getText().toString());

		config().setFanZone(0);
		Button update = (Button) find(page, "Update config");
		update.performClick();
		assertEquals("Getting config...", update.getText().toString());
		settle(Duration.ofMillis(500));
		assertEquals("Update config", update.getText().toString());
		assertEquals("the server hands back the sent value", 4, config().getFanZone());
	}

	@Test
	public void demoModeTurnsOnAndOff() throws Exception {
		View page = serverPage();
		CheckBox demo = (CheckBox) find(page, "Demo mode");
		demo.performClick();
		assertTrue(config().isDemoMode());
		// While demo mode is on, the ad load interval is -1; turning demo mode off sets it back to
		// 0.
		assertEquals(-1, config().getAdLoadInterval());
		demo.performClick();
		assertFalse(config().isDemoMode());
		assertEquals(0, config().getAdLoadInterval());
	}
}
