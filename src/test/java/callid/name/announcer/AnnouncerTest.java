/*
 * Robolectric tests of the announcer: CallDetectService speaks a ringing contact's name through
 * the shadow TelephonyManager and TextToSpeech as the saved settings say, and SmsReceiver speaks
 * sender and body. Other tests check the receivers, job service, application and push service that
 * start, schedule or log. Each test writes the default preferences itself and drives the shadows
 * by hand.
 */
package callid.name.announcer;

import static callid.name.announcer.AppTestSupport.app;
import static callid.name.announcer.AppTestSupport.grant;
import static callid.name.announcer.AppTestSupport.registered;
import static callid.name.announcer.AppTestSupport.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.calldorado.android.ColorScheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnouncerTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
	private final TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);

	@Before
	public void contacts() {
		// Before each test the fake contacts provider holds one named contact, whose number the
		// rings and SMS below use.
		FakeContactsProvider.install("+4530111222", "Jane Doe");
	}

	private ServiceController<CallDetectService> startService() {
		// Permissions are granted before create so the service starts with phone state and
		// contacts readable; startCommand passes flags 0 and start id 1.
		grant(AppTestSupport.CALL_PERMISSIONS);
		return Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1);
	}

	/** Rings, lets the speaker's engine start and finish each utterance; returns what it said. */
	private List<String> ring(String number) {
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		TextToSpeech speaker = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test reports a successful engine start itself, so the announcer may begin speaking.
		shadowOf(speaker).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The list's size is read again on each pass, so utterances queued after an onDone are
		// finished too; the cap of ten ends the loop.
		for (int done = 0; done < shadowOf(speaker).getSpokenTextList().size() && done < 10; done++) {
			shadowOf(speaker).getUtteranceProgressListener().onDone("test");
		}
		return shadowOf(speaker).getSpokenTextList();
	}

	@Test
	public void ringingContactIsAnnouncedTheStoredNumberOfTimes() {
		prefs.edit().putString(SettingsActivity.KEY_BEFORE_MESSAGE, "Call from").putInt(SettingsActivity.KEY_TTS_REPEAT, 2).commit();
		CallDetectService service = startService().get();

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("CNA", notification.getChannelId());
		List<String> spoken = ring("+4530111222");
		assertEquals(Arrays.asList("Call from Jane Doe", "Call from Jane Doe"), spoken);
		// KEY_PHONE_ENABLED is not saved here and speech goes to STREAM_RING; the next test saves
		// it false and gets STREAM_MUSIC.
		assertEquals(AudioManager.STREAM_RING, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));

		TextToSpeech speaker = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+4530111222");
		assertTrue(shadowOf(speaker).isShutdown());
	}

	@Test
	public void messageStreamAndUnknownCallerFollowTheSettings() {
		prefs.edit().putBoolean(SettingsActivity.KEY_BEFORE_ENABLED, false).putBoolean(SettingsActivity.KEY_AFTER_ENABLED, true)
				.putString(SettingsActivity.KEY_AFTER_MESSAGE, "is calling").putBoolean(SettingsActivity.KEY_PHONE_ENABLED, false)
				.putInt(SettingsActivity.KEY_TTS_REPEAT, 1).commit();
		startService();
		// With the before message off and the after message on, the name comes first and the after
		// message follows it.
		assertEquals(Arrays.asList("Jane Doe is calling"), ring("+4530111222"));
		assertEquals(AudioManager.STREAM_MUSIC, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);

		prefs.edit().putBoolean(SettingsActivity.KEY_BEFORE_ENABLED, true).putString(SettingsActivity.KEY_BEFORE_MESSAGE, "Hi")
				.putBoolean(SettingsActivity.KEY_AFTER_ENABLED, false).putInt(SettingsActivity.KEY_TTS_REPEAT, 3).commit();
		// Three repeats of the before message with NO NUMBER in place of a name, for a number the
		// contacts lack.
		assertEquals(Arrays.asList("Hi NO NUMBER", "Hi NO NUMBER", "Hi NO NUMBER"), ring("+4599000000"));
	}

	@Test
	public void stoppingTheServiceUndoesWhatTheAnnouncerRegistered() {
		// The SMS name flag is on when the service starts, and the next lines expect both
		// SmsReceiver and the outgoing-call receiver to be registered.
		prefs.edit().putBoolean("sms_name_status", true).commit();
		ServiceController<CallDetectService> controller = startService();
		assertNotNull(shadowOf(telephony).getListener());
		assertTrue(registered(SmsReceiver.class, null) && registered(CallAnnouncer.OutgoingCallReceiver.class, null));

		// After destroy, a new ring must create no new TextToSpeech, both receivers must be gone,
		// and the static CallAnnouncer.tts must be shut down.
		controller.destroy();
		TextToSpeech last = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "+4530111222");
		assertEquals("no longer listening", last, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertFalse(registered(SmsReceiver.class, null) || registered(CallAnnouncer.OutgoingCallReceiver.class, null));
		assertTrue(shadowOf(CallAnnouncer.tts).isShutdown());
	}

	@Test
	public void smsIsSpokenAsTheFlagsSay() throws Exception {
		// Builds a CallAnnouncer so that the static CallAnnouncer.tts the checks read is set.
		new CallAnnouncer(app());
		// Each row holds sms_name_status and read_sms_status. The expected lines keep a double
		// space between prefix and text, and both flags off speak nothing.
		boolean[][] flags = {{true, false}, {false, true}, {true, true}, {false, false}};
		String[][] expected = {{"New Message Received From  Jane Doe"}, {"Message says  Hello there"},
				{"New Message Received From  Jane Doe", "Message says  Hello there"}, {}};
		for (int i = 0; i < flags.length; i++) {
			prefs.edit().putBoolean("sms_name_status", flags[i][0]).putBoolean("read_sms_status", flags[i][1]).commit();
			shadowOf(CallAnnouncer.tts).clearLastSpokenText();
			// Only what this SMS adds is compared, counted from the list's size before it.
			int before = shadowOf(CallAnnouncer.tts).getSpokenTextList().size();
			new SmsReceiver().onReceive(app(), smsIntent("+4530111222", "Hello there"));
			// settle gives any worker thread of the receiver time to post the speech before the
			// list is read.
			AppTestSupport.settle();
			List<String> spoken = shadowOf(CallAnnouncer.tts).getSpokenTextList();
			assertEquals(Arrays.asList(expected[i]), spoken.subList(before, spoken.size()));
		}
		// No log line of any tag may hold the message body.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse("the body stays out of the log", item.msg.contains("Hello there"));
		}

		prefs.edit().putBoolean("sms_name_status", false).putBoolean("read_sms_status", true).commit();
		// Two PDUs, one per part, must be joined into one body before speaking.
		new SmsReceiver().onReceive(app(), smsIntent("+4530111222", "Hello ", "again"));
		AppTestSupport.settle();
		assertEquals("a long SMS is read whole", "Message says  Hello again", shadowOf(CallAnnouncer.tts).getLastSpokenText());
	}

	/** An SMS_RECEIVED intent with one GSM deliver PDU a part, the bodies in the 7-bit alphabet. */
	static Intent smsIntent(String sender, String... bodies) {
		Object[] pdus = new Object[bodies.length];
		for (int part = 0; part < bodies.length; part++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			String digits = sender.replace("+", "");
			// A zero-length service-centre address, then the first octet of the deliver PDU.
			pdu.write(0x00);
			pdu.write(0x04);
			// The address length counts digits, not bytes; the type byte marks an international
			// number when the sender starts with +.
			pdu.write(digits.length());
			pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
			// Digits go in swapped pairs, low nibble first, with F filling the last byte of an odd
			// count: "123" gives 0x21, 0xF3.
			for (int i = 0; i < digits.length(); i += 2) {
				int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
				pdu.write((high << 4) | (digits.charAt(i) - '0'));
			}
			// Protocol identifier and data coding scheme are zero, the latter selecting the 7-bit
			// default alphabet; a fixed seven-byte timestamp follows.
			pdu.write(0x00);
			pdu.write(0x00);
			pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
			// The user data length is counted in septets, which equals the character count.
			pdu.write(bodies[part].length());
			int bits = 0;
			int buffer = 0;
			for (char c : bodies[part].toCharArray()) {
				// Each character's seven bits go in above the bits still held: for "Hi", H (0x48)
				// then i (0x69) give 0x34C8, which writes 0xC8 and leaves 0x34 in six bits.
				buffer |= (c & 0x7f) << bits;
				bits += 7;
				while (bits >= 8) {
					pdu.write(buffer & 0xff);
					buffer >>= 8;
					bits -= 8;
				}
			}
			// The last, partial byte: "Hi" ends with 0x34.
			if (bits > 0) pdu.write(buffer & 0xff);
			pdus[part] = pdu.toByteArray();
		}
		// These are the extras a platform SMS_RECEIVED broadcast carries, the PDU array and its
		// 3gpp format.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
	}

	@Test
	public void phoneReceiverStartsTheServiceOnlyWhenEnabled() {
		Intent phoneState = new Intent("android.intent.action.PHONE_STATE");
		// With called_name_status unset the receiver starts nothing; once it is true, the same
		// broadcast starts CallDetectService.
		new MyPhoneReceiver().onReceive(app(), phoneState);
		assertNull(startedService(CallDetectService.class));
		prefs.edit().putBoolean("called_name_status", true).commit();
		new MyPhoneReceiver().onReceive(app(), phoneState);
		assertNotNull(startedService(CallDetectService.class));
	}

	@Test
	public void packageReplacedReschedulesSetsColoursAndRestartsTheService() {
		prefs.edit().putBoolean("called_name_status", true).commit();
		// One replace broadcast must clear first_install, schedule the persisted job 667, store
		// the main colour and start the service. With called_name_status false, it stops the
		// service instead.
		new MyBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

		assertFalse(prefs.getBoolean("first_install", true));
		assertTrue(((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(667).isPersisted());
		assertEquals(0xFF086165, app().getSharedPreferences(ColorScheme.PREFS, 0).getInt("main_color", 0));
		assertNotNull(startedService(CallDetectService.class));

		prefs.edit().putBoolean("called_name_status", false).commit();
		new MyBroadcastReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		assertTrue(AppTestSupport.stopped(CallDetectService.class));
	}

	@Test
	public void jobServiceHoldsItsReceiversWhileItLives() {
		// Creating the service registers the two receivers, onStartJob returning true keeps the
		// job running, and destroy unregisters them.
		JobSchedulerService.scheduleJob(app());
		assertNotNull(((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(667));
		ServiceController<JobSchedulerService> controller = Robolectric.buildService(JobSchedulerService.class).create();
		String phoneState = "android.intent.action.PHONE_STATE";
		assertTrue(registered(SmsReceiver.class, null) && registered(MyBroadcastReceiver.class, phoneState));
		assertTrue(controller.get().onStartJob(null));
		assertFalse("the job keeps running", shadowOf(controller.get()).getIsJobFinished());
		controller.destroy();
		assertFalse(registered(SmsReceiver.class, null) || registered(MyBroadcastReceiver.class, phoneState));
	}

	@Test
	public void applicationForwardsActivitiesAndTokensToAdjust() throws Exception {
		// setup runs the activity to resumed, and pause adds the paused callback that the
		// application logs.
		Robolectric.buildActivity(SettingsActivity.class).setup().pause();
		assertTrue(logged("MyApp", "onActivityResumed: starts"));
		assertTrue(logged("MyApp", "onActivityPaused: starts"));

		// A new push token is stored under push_token in adjust_preferences, and an ad event
		// broadcast is logged with its adEvent value.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
		assertEquals("push-token-1", app().getSharedPreferences("adjust_preferences", Context.MODE_PRIVATE).getString("push_token", null));
		new MyAfterCallReceiver().onReceive(app(), new Intent("com.sdk.event.ad").putExtra("adEvent", "loaded"));
		assertTrue(logged("MyAfterCallReceiver", "onReceive: adEvent:loaded"));
	}

	private static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (message.equals(item.msg)) return true;
		}
		return false;
	}
}
