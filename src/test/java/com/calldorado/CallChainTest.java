/*
 * Follows phone calls through the caller ID chain: phone-state and outgoing-call broadcasts reach
 * ActionReceiver, which looks the caller up, shows the caller window through WICController and, at
 * idle, starts CallerIdActivity with the search result and call details as extras. Tests call
 * start first to make the chain active, then send states with phoneState and read the window
 * controller, the started aftercall intent and the stored config.
 */
package com.calldorado;

import static callid.name.announcer.AppTestSupport.app;
import static com.calldorado.CallerIdTestSupport.config;
import static com.calldorado.CallerIdTestSupport.phoneState;
import static com.calldorado.CallerIdTestSupport.settle;
import static com.calldorado.CallerIdTestSupport.start;
import static callid.name.announcer.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.SettingsManager;
import com.calldorado.android.actionreceiver.ActionReceiver;
import com.calldorado.android.actionreceiver.chain.BaseIntentHandler;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.wic.WICController;
import com.calldorado.android.ui.wic.WicDialogActivity;
import com.calldorado.data.Search;
import com.calldorado.data.Setting;
import com.calldorado.util.CallStateTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.callerid.StringResources;
import callid.name.announcer.FakeContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class CallChainTest {
	/**
	 * Short names for the three phone states the tests send.
	 */
	private static final String RINGING = TelephonyManager.EXTRA_STATE_RINGING;
	private static final String OFFHOOK = TelephonyManager.EXTRA_STATE_OFFHOOK;
	private static final String IDLE = TelephonyManager.EXTRA_STATE_IDLE;

	private WICController wic() {
		// The controller comes from the application singleton, so its state carries across the
		// calls within one test.
		return CalldoradoApplication.getInstance(app()).getWicController();
	}

	private static String name(Intent aftercall) throws Exception {
		// The aftercall carries its search result as a JSON string extra; the caller's name is
		// that of the first item.
		Search search = Search.fromJson(new JSONObject(aftercall.getStringExtra("search")));
		return Search.getFirstItem(search).getName();
	}

	@Test
	public void incomingCallFromTheDirectoryShowsTheWindowThenTheAftercall() throws Exception {
		start();
		// The receiver is called directly rather than through a broadcast, and the label already
		// reads searching when it returns, before the lookup ends.
		new ActionReceiver().onReceive(app(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, RINGING).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+4530123456"));
		assertEquals(StringResources.getInstance(app()).searchingLabel, wic().getLabel());
		// One second lets the lookup finish and the caller window activity start.
		settle(Duration.ofSeconds(1));

		Intent window = started(WicDialogActivity.class);
		assertNotNull(window);
		WicDialogActivity shown = Robolectric.buildActivity(WicDialogActivity.class, window).setup().get();
		assertEquals("Jane's Pizza", wic().getName());
		assertEquals("Jane's Pizza", ((TextView) shown.findViewById(com.calldorado.android.R.id.cdo_wic_name)).getText().toString());

		phoneState(IDLE, "+4530123456");
		assertTrue("the window closes at the call's end", shown.isFinishing());
		Intent aftercall = started(CallerIdActivity.class);
		assertEquals("Jane's Pizza", name(aftercall));
		// Screen type 3 is what a missed incoming call gives here; the outgoing test below expects
		// 2 for a completed call and 4 for an unanswered one.
		assertEquals(3, aftercall.getIntExtra("screen_type", 0));
		assertEquals("+4530123456", aftercall.getStringExtra("phone"));
		assertTrue(aftercall.getBooleanExtra("isIncoming", false));
		assertFalse(aftercall.getBooleanExtra("completedCall", true));
		assertFalse("the search threads leave the lock free", BaseIntentHandler.processLock.isLocked());
	}

	@Test
	public void contactCallsKeepTheContactSearchAndShowTheirOwnNumber() throws Exception {
		FakeContactsProvider.install("+4522334455", "Mette Lund");
		start();
		// A number that is not a contact comes first, so the test can then check that the window's
		// number changes for the contact call.
		phoneState(RINGING, "+12025550143");
		assertEquals("+12025550143", wic().getNumber());
		phoneState(IDLE, "+12025550143");
		phoneState(RINGING, "+4522334455");
		assertEquals("Mette Lund", wic().getName());
		assertEquals("each window shows its own call's number", "+4522334455", wic().getNumber());
		phoneState(IDLE, "+4522334455");
		started(CallerIdActivity.class);

		SettingsManager settings = CalldoradoApplication.getInstance(app()).getSettingsManager();
		// With both contact-call settings off, an off-hook call and a ringing-only call from the
		// contact must each start no aftercall.
		settings.set(Setting.COMPLETED_CALL_IN_CONTACTS, false);
		settings.set(Setting.MISSED_CALL_IN_CONTACTS, false);
		phoneState(RINGING, "+4522334455");
		phoneState(OFFHOOK, "+4522334455");
		phoneState(IDLE, "+4522334455");
		assertNull("completed contact call", started(CallerIdActivity.class));
		phoneState(RINGING, "+4522334455");
		phoneState(IDLE, "+4522334455");
		assertNull("missed contact call", started(CallerIdActivity.class));

		settings.set(Setting.COMPLETED_CALL_IN_CONTACTS, true);
		settings.set(Setting.MISSED_CALL_IN_CONTACTS, true);
		// Clearing the recorded broadcasts first means the loop below checks only broadcasts sent
		// by these two contact calls.
		shadowOf(app()).clearBroadcastIntents();
		phoneState(RINGING, "+4522334455");
		phoneState(OFFHOOK, "+4522334455");
		phoneState(IDLE, "+4522334455");
		Intent completed = started(CallerIdActivity.class);
		assertTrue(completed.getBooleanExtra("isInContacts", false));
		assertEquals("Mette Lund", name(completed));
		phoneState(RINGING, "+4522334455");
		phoneState(IDLE, "+4522334455");
		Intent missed = started(CallerIdActivity.class);
		assertTrue(missed.getBooleanExtra("isInContacts", false));
		assertEquals("Mette Lund", name(missed));
		for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
			assertNotEquals("no search for a contact", "com.calldorado.android.intent.SEARCH", sent.getAction());
		}
		// No server search was stored, which confirms the contact name came from the contacts
		// provider.
		assertNull(config().getServerSearch());
	}

	@Test
	public void unknownAndHiddenNumbersGetNoResult() throws Exception {
		start();
		phoneState(RINGING, "+4570000000");
		assertEquals(StringResources.getInstance(app()).noResultLabel, wic().getLabel());
		assertEquals(Search.STATUS_NO_RESULT, config().getServerSearch().getStatus());
		phoneState(IDLE, "+4570000000");
		assertEquals(3, started(CallerIdActivity.class).getIntExtra("screen_type", 0));

		// A null number is a hidden caller; the chain still opens the aftercall, only without a
		// phone extra.
		phoneState(RINGING, null);
		phoneState(IDLE, null);
		Intent hidden = started(CallerIdActivity.class);
		assertNotNull(hidden);
		assertNull(hidden.getStringExtra("phone"));
	}

	@Test
	public void outgoingCallsAreCompletedPastTheThreshold() throws Exception {
		start();
		// The threshold arrives through the same JSON path as a server config; the 2100 ms sleep
		// below passes it, the immediate off-hook to idle pair does not.
		config().applyServerConfig(new JSONObject().put("completedCallThreshold", 1000L));
		// The dialled number carries spaces, while the number the chain reports for the last
		// outgoing call below has none.
		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+45 31 23 45 67"));
		phoneState(OFFHOOK, "+4531234567");
		Thread.sleep(2100);
		phoneState(IDLE, "+4531234567");
		Intent completed = started(CallerIdActivity.class);
		assertEquals("Peter Hansen", name(completed));
		assertEquals(2, completed.getIntExtra("screen_type", 0));
		assertFalse(completed.getBooleanExtra("isIncoming", true));

		phoneState(OFFHOOK, "+4531234567");
		phoneState(IDLE, "+4531234567");
		Intent unanswered = started(CallerIdActivity.class);
		assertEquals("shorter than the threshold", 4, unanswered.getIntExtra("screen_type", 0));

		app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+45 30 12 34 56"));
		phoneState(OFFHOOK, null);
		phoneState(IDLE, null);
		assertEquals("the dialled number stays when the states carry none", "+4530123456", started(CallerIdActivity.class).getStringExtra("phone"));
	}

	@Test
	public void settingsChooseWhetherTheAftercallShows() throws Exception {
		start();
		CalldoradoApplication.getInstance(app()).getSettingsManager().set(Setting.MISSED_CALL, false);
		phoneState(RINGING, "+4530123456");
		phoneState(IDLE, "+4530123456");
		assertNull(started(CallerIdActivity.class));

		CalldoradoApplication.getInstance(app()).getSettingsManager().set(Setting.WIC, false);
		phoneState(RINGING, "+4530123456");
		assertNull("no caller window either", wic().getLabel());
	}

	@Test
	public void anSmsTriggersTheAftercall() throws Exception {
		start();
		phoneState(RINGING, "+4530123456");
		phoneState(IDLE, "+4530123456");
		started(CallerIdActivity.class);
		// Targeted at ActionReceiver by class with shouldTriggerAcFromSms set; after settling, the
		// aftercall for the last call opens again.
		app().sendBroadcast(new Intent("com.calldorado.android.intent.SCRAPPING_COMM_END")
				.setClass(app(), ActionReceiver.class).putExtra("shouldTriggerAcFromSms", true));
		settle(Duration.ofSeconds(1));
		assertEquals("Jane's Pizza", name(started(CallerIdActivity.class)));
	}

	@Test
	public void callsWhileInactiveAreOnlyTracked() throws Exception {
		// start is not called in this test, so the chain is inactive: the call is only counted,
		// and no window opens.
		phoneState(RINGING, "+4530123456");
		assertEquals(1, app().getSharedPreferences(CallStateTracker.PREFS, 0).getInt("inactive_calls", 0));
		assertNull(started(WicDialogActivity.class));
	}
}
