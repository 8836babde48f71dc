/*
 * Exercises SettingsActivity: moving settings from an older key layout to the current keys on
 * first open, the before and after message switches, the media warning, the speed, pitch and
 * volume bars, the spoken test button, and saving on stop. Tests open the activity through a
 * controller, act on its views or listeners, and read shared preferences, the ring volume and the
 * text-to-speech and toast shadows.
 */
package callid.name.announcer;

import static callid.name.announcer.AppTestSupport.app;
import static callid.name.announcer.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
	private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);

	private ActivityController<SettingsActivity> open() {
		// setup runs create, start and resume; tests check migrated and loaded values right after
		// it returns.
		return Robolectric.buildActivity(SettingsActivity.class).setup();
	}

	private String text(SettingsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstOpenMigratesTheOldSettings() {
		// The old layout keeps the before message as a string and speed and pitch as index values;
		// here speed index 1 becomes rate 0.5 and pitch index 4 becomes 2.0, shown as 50% and
		// 200%.
		prefs.edit().putString("BeforeMessage", "Call from").putInt("voice_speed", 1).putInt("voice_pitch", 4).commit();
		SettingsActivity activity = open().get();

		assertFalse(prefs.getBoolean("migrate_old_user", true));
		assertTrue(prefs.getBoolean(SettingsActivity.KEY_BEFORE_ENABLED, false));
		assertEquals("Call from", prefs.getString(SettingsActivity.KEY_BEFORE_MESSAGE, null));
		assertFalse(prefs.contains(SettingsActivity.KEY_AFTER_MESSAGE));
		assertEquals(0.5f, prefs.getFloat(SettingsActivity.KEY_TTS_SPEED, 0), 0);
		assertEquals(2.0f, prefs.getFloat(SettingsActivity.KEY_TTS_PITCH, 0), 0);
		assertEquals("50%", text(activity, R.id.speed_procent));
		assertEquals("200%", text(activity, R.id.pitch_procent));
		assertEquals("Call from", text(activity, R.id.etxt_before_message));
	}

	@Test
	public void migrationTable() {
		// Each pair is an old speed index and the expected speed_progress; -1 means the index key
		// is left out by the guard below, which migrates like index 2 to 100.
		int[][] speedCases = {{-1, 100}, {0, 25}, {2, 100}, {3, 200}};
		for (int[] speed : speedCases) {
			// Clearing on each pass also removes migrate_old_user, so every open sees the settings
			// as not yet migrated.
			prefs.edit().clear().putInt("voice_pitch", 3).commit();
			if (speed[0] >= 0) prefs.edit().putInt("voice_speed", speed[0]).commit();
			open();
			assertEquals("speed index " + speed[0], speed[1], prefs.getInt("speed_progress", -1));
			assertEquals("pitch \"High\" has no rate of its own", 100, prefs.getInt("pitch_progress", -1));
			assertFalse(prefs.contains(SettingsActivity.KEY_TTS_PITCH));
		}
	}

	@Test
	public void beforeAndAfterSwitchesShowTheirFields() {
		SettingsActivity activity = open().get();
		View before = activity.findViewById(R.id.etxt_before_message);
		View after = activity.findViewById(R.id.etxt_after_message);
		assertEquals(View.VISIBLE, before.getVisibility());
		assertEquals(View.GONE, after.getVisibility());

		// Clicking both switches flips each one from its default, hiding the before field and
		// showing the after field.
		activity.findViewById(R.id.btn_before).performClick();
		activity.findViewById(R.id.btn_after).performClick();
		assertEquals(View.GONE, before.getVisibility());
		assertEquals(View.VISIBLE, after.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView24).getVisibility());
	}

	@Test
	public void mediaStreamNeedsTheWarningsOk() {
		ActivityController<SettingsActivity> controller = open();
		SettingsActivity activity = controller.get();
		activity.findViewById(R.id.btn_phone).performClick();
		activity.findViewById(R.id.btn_media).performClick();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.media_volume_warning), ((TextView) warning.findViewById(R.id.warning_body)).getText().toString());
		warning.findViewById(R.id.btn_ok).performClick();

		// Preferences are written on stop, so they are read after pause and stop rather than right
		// after the click.
		controller.pause().stop();
		assertTrue(prefs.getBoolean("btn_media_enabled", false));
		assertFalse(prefs.getBoolean(SettingsActivity.KEY_PHONE_ENABLED, true));
	}

	@Test
	public void barsShowPercentagesAndTheVolumeBarGuardsJumps() {
		audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
		SettingsActivity activity = open().get();
		SeekBar speed = activity.findViewById(R.id.seekBar_speed);
		// The label shows twice the bar's progress as a percentage: 75 gives 150%.
		speed.setProgress(75);
		assertEquals("150%", text(activity, R.id.speed_procent));

		SeekBar volume = activity.findViewById(R.id.seekBar_volume);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(volume).getOnSeekBarChangeListener();
		int start = volume.getProgress();
		// setProgress reports its change with fromUser false, so user moves are passed to the
		// listener by hand with true.
		listener.onStartTrackingTouch(volume);
		// A move of 60 in one step breaks the jump limit, so the listener puts the bar back at its
		// starting position.
		volume.setProgress(start + 60);
		listener.onProgressChanged(volume, start + 60, true);
		assertEquals("a jump of more than 24 snaps back", start, volume.getProgress());
		// Steps of 20 stay within the limit; the loop ends above 80, so the last move to 100 is
		// under 20 too.
		for (int progress = start + 20; progress < 100; progress += 20) {
			listener.onProgressChanged(volume, progress, true);
		}
		volume.setProgress(100);
		listener.onProgressChanged(volume, 100, true);
		// Ending the drag at progress 100 applies the top ring volume that the assertion compares
		// against.
		listener.onStopTrackingTouch(volume);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void testButtonSpeaksThroughCallSpeaker() throws Exception {
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		prefs.edit().putBoolean(SettingsActivity.KEY_AFTER_ENABLED, true).commit();
		SettingsActivity activity = open().get();
		((EditText) activity.findViewById(R.id.etxt_before_message)).setText("Call from");
		((EditText) activity.findViewById(R.id.etxt_after_message)).setText("now");
		activity.findViewById(R.id.btn_test).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Speaking waits for the engine's init callback, which the shadow fires only when told to,
		// here with SUCCESS.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The spoken text joins the before message, a sample contact name and the after message
		// with spaces.
		assertEquals("Call from Contact Person now", shadowOf(tts).getLastSpokenText());
		assertEquals(AudioManager.STREAM_RING, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
	}

	@Test
	public void testButtonRefusesABadCountAndSilentMode() {
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		SettingsActivity activity = open().get();
		((EditText) activity.findViewById(R.id.etxt_repeats)).setText("two");
		activity.findViewById(R.id.btn_test).performClick();
		assertEquals("Repeat: two is not a valid format", ShadowToast.getTextOfLatestToast());

		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		activity.findViewById(R.id.btn_test).performClick();
		assertEquals(activity.getString(R.string.silent_mode_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void valuesAreSavedOnStopAndReadBack() {
		ActivityController<SettingsActivity> controller = open();
		((EditText) controller.get().findViewById(R.id.etxt_before_message)).setText("Incoming");
		((EditText) controller.get().findViewById(R.id.etxt_repeats)).setText("5");
		((SeekBar) controller.get().findViewById(R.id.seekBar_pitch)).setProgress(25);
		// Destroyed as well as stopped, so the reopened activity can only get its values from
		// preferences.
		controller.pause().stop().destroy();

		SettingsActivity reopened = open().get();
		assertEquals("Incoming", text(reopened, R.id.etxt_before_message));
		assertEquals("5", text(reopened, R.id.etxt_repeats));
		assertEquals("50%", text(reopened, R.id.pitch_procent));
		assertEquals(0.5f, prefs.getFloat(SettingsActivity.KEY_TTS_PITCH, 0), 0);
	}

	@Test
	public void adsLabelOpensCallerIdSettingsAndTermsOpenTheBrowser() {
		// The app's own uid is listed as a foreground process before opening, the state in which
		// the ads label is expected to open the caller ID settings.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.uid = app().getApplicationInfo().uid;
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		SettingsActivity activity = open().get();

		activity.findViewById(R.id.textView20).performClick();
		assertNotNull(started(com.calldorado.android.ui.SettingsActivity.class));
		activity.findViewById(R.id.textView21).performClick();
		Intent terms = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, terms.getAction());
		assertEquals("http://app-vendor.example/terms-conditions/", terms.getDataString());
	}
}
