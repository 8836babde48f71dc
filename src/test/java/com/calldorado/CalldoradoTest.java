/*
 * Robolectric tests of the caller-ID component's public behaviour: the start call's handshake and
 * permission callback, the colours the app sets, the settings screen's switches, the texts chosen
 * by locale, and the consent rules that gate third-party libraries. Each test checks its outcome
 * by reading state back from the ClientConfig reached through CallerIdTestSupport.config() or from
 * the application singleton. The first test grants no permissions before starting, unlike
 * CallerIdTestSupport.start(), so its callback has permissions to report as missing.
 */
package com.calldorado;

import static callid.name.announcer.AppTestSupport.app;
import static com.calldorado.CallerIdTestSupport.config;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.CompoundButton;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ColorScheme;
import com.calldorado.android.ui.SettingsActivity;
import com.calldorado.data.Setting;
import com.calldorado.util.ConsentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.callerid.StringResources;
import callid.name.announcer.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CalldoradoTest {
	@Test
	public void startDoesTheHandshakeAndCallsBackWithTheMissingPermissions() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback's findings are kept in an AtomicReference and read only after settle, which
		// runs the looper long enough for the handshake's answer to arrive.
		AtomicReference<String[]> missing = new AtomicReference<>();
		Calldorado.start(activity, (success, permissions, results) -> {
			assertTrue(success);
			missing.set(permissions);
			// The callback gets one result entry for each permission it reports, so the two arrays
			// must have the same length.
			assertEquals(permissions.length, results.length);
		});
		// Settling for 500 ms runs two 250 ms looper steps.
		CallerIdTestSupport.settle(Duration.ofMillis(500));

		// No permission was granted in this test, so both the phone-state and the contacts
		// permission come back as missing, in that order.
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS}, missing.get());
		String clid = config().getClid();
		// The client id must be exactly ten digits; it is passed as the failure message so that a
		// bad value shows in the report.
		assertTrue(clid, clid.matches("[0-9]{10}"));
		assertTrue(config().isHandshakeDone() && config().isInitialized());

		// A second start, this time with no callback, must keep the client id it got first;
		// building a new ClientConfig over the same app then shows that the id is stored, not just
		// held by one object.
		Calldorado.start(activity, null);
		assertEquals("one client id per install", clid, config().getClid());
		assertEquals("kept across a new instance", clid, new ClientConfig(app()).getClid());
	}

	@Test
	public void coloursSetByTheAppAreReadBack() throws Exception {
		// Setting up the app's main activity applies its colours, and the expected values below
		// are the ones it sets.
		Robolectric.buildActivity(MainActivity.class).setup();
		ColorScheme colors = CalldoradoApplication.getInstance(app()).getColorScheme();
		assertEquals(0xFF086165, colors.getGradientStartColor(false));
		assertEquals(0xFF4FADC1, colors.getGradientEndColor(false));
		assertEquals(0xFFFFFFFF, colors.getContactNameColor());
		// The boolean argument selects a second variant of the gradient start colour, which must
		// differ from the first.
		assertTrue(colors.getGradientStartColor(true) != colors.getGradientStartColor(false));
	}

	@Test
	public void settingsScreenSwitchesChangeTheSettings() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Call reminder starts enabled; each performClick toggles the switch whose view tag is
		// that Setting key.
		assertTrue(Calldorado.getSettings(app()).isCallReminderEnabled());
		((CompoundButton) activity.getWindow().getDecorView().findViewWithTag(Setting.CALL_REMINDER)).performClick();
		((CompoundButton) activity.getWindow().getDecorView().findViewWithTag(Setting.MISSED_CALL)).performClick();

		assertFalse(Calldorado.getSettings(app()).isCallReminderEnabled());
		// Only the two clicked settings may change; the other flags of the current Setting must
		// keep their values.
		Setting current = CalldoradoApplication.getInstance(app()).getSettingsManager().getCurrentSetting();
		assertFalse(current.isMissedCall());
		assertTrue(current.isReoptinAllowed() && current.isCompletedCall() && !current.isDisabled());
	}

	@Test
	public void localeChoosesTheTexts() {
		// Each setQualifiers call changes the locale, and StringResources.getInstance is asked
		// again afterwards so that the texts follow the current qualifiers.
		RuntimeEnvironment.setQualifiers("es-rES");
		assertEquals("Buscando...", StringResources.getInstance(app()).searchingLabel);
		RuntimeEnvironment.setQualifiers("lt-rLT");
		assertEquals("patvirtinkite", StringResources.getInstance(app()).acceptButtonText);
		RuntimeEnvironment.setQualifiers("lv-rLV");
		assertEquals("piekrītiet", StringResources.getInstance(app()).acceptButtonText);
		RuntimeEnvironment.setQualifiers("en-rUS");
		StringResources.LanguageStrings english = StringResources.getInstance(app());
		assertEquals("Searching...", english.searchingLabel);
		assertEquals("Unknown caller", english.unknownContactLabel);
		// English has no accept button text, so code reading acceptButtonText must allow for null.
		assertEquals(null, english.acceptButtonText);
	}

	@Test
	public void consentAndSwitchesGateTheThirdPartyLibraries() throws Exception {
		// The first list is what was accepted and the second is what is required: every required
		// comma-separated entry must be present, extra entries such as p3 do not matter, and an
		// empty requirement is met by an empty list.
		assertTrue(ConsentUtils.areConditionsAccepted("eula,privacy,p3", "eula,privacy"));
		assertFalse(ConsentUtils.areConditionsAccepted("eula", "eula,privacy"));
		assertTrue(ConsentUtils.areConditionsAccepted("", ""));

		ClientConfig config = config();
		// The server config turns the P3 switch on and marks its conditions accepted, yet
		// isP3Enabled also needs the user's consent; the other library's switch was never turned
		// on, so it stays off even after consent.
		config.applyServerConfig(new org.json.JSONObject().put("p3RemoteSwitch", true).put("p3Accepted", true));
		assertFalse("no user consent yet", config.isP3Enabled());
		config.setUserConsent(true);
		assertTrue(config.isP3Enabled());
		assertFalse(config.isTutelaEnabled());

		// Whether consent is required depends on the locale's region: it is not required for the
		// US qualifiers and it is required for the German ones.
		RuntimeEnvironment.setQualifiers("en-rUS");
		assertFalse(ConsentUtils.isConsentRequired(app()));
		RuntimeEnvironment.setQualifiers("de-rDE");
		assertTrue(ConsentUtils.isConsentRequired(app()));
		// Withdrawing consent makes hasConsent false again.
		config.setUserConsent(false);
		assertFalse(ConsentUtils.hasConsent(app()));
	}
}
