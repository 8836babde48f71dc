/*
 * Robolectric tests of the CallerNameTalker screen: its fragment's rows are clicked, dialogs
 * answered and permission results fed by hand. The tests then check the saved preferences,
 * CallDetectService being started or stopped, SmsReceiver registration, spoken text and launched
 * intents. settle runs after each open and click, so posted work lands before the asserts.
 */
package callid.name.announcer;

import static callid.name.announcer.AppTestSupport.app;
import static callid.name.announcer.AppTestSupport.grant;
import static callid.name.announcer.AppTestSupport.started;
import static callid.name.announcer.AppTestSupport.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CallerNameTalkerTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

	private CallerNameTalker open() throws InterruptedException {
		// setup runs the activity to resumed, and settle then lets posted work finish.
		CallerNameTalker activity = Robolectric.buildActivity(CallerNameTalker.class).setup().get();
		AppTestSupport.settle();
		return activity;
	}

	private CallerNameTalker.CallerNameFragment fragment(CallerNameTalker activity) {
		// The settings rows live in the fragment held in R.id.container.
		return (CallerNameTalker.CallerNameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private void click(CallerNameTalker activity, int id) throws InterruptedException {
		fragment(activity).getView().findViewById(id).performClick();
		AppTestSupport.settle();
	}

	@Test
	public void themeDialogSavesTheThemeAndSwapsTheLayout() throws Exception {
		CallerNameTalker activity = open();
		// Item 1 of the theme list is saved as saved_theme 1 and gives the fragment's view the
		// dark background colour.
		shadowOf(activity).clickMenuItem(R.id.action_themes);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppTestSupport.settle();

		assertEquals(1, prefs.getInt("saved_theme", 0));
		int background = ((ColorDrawable) fragment(activity).getView().getBackground()).getColor();
		assertEquals(activity.getColor(R.color.dark_bg), background);
	}

	@Test
	public void callerNameCheckboxStartsAndStopsTheService() throws Exception {
		grant(AppTestSupport.CALL_PERMISSIONS);
		CallerNameTalker activity = open();
		CheckBox check = fragment(activity).getView().findViewById(R.id.btnDetectOnOff);
		// Unchecked first, so the first click is expected to turn caller names on and the second
		// to turn them off.
		check.setChecked(false);
		// Drains the starts from opening the screen, so the next check sees only the click's
		// start.
		startedService(CallDetectService.class);

		click(activity, R.id.layCallNameStatus);
		assertTrue(prefs.getBoolean("called_name_status", false));
		assertNotNull(startedService(CallDetectService.class));
		click(activity, R.id.layCallNameStatus);
		assertFalse(prefs.getBoolean("called_name_status", true));
		assertTrue(AppTestSupport.stopped(CallDetectService.class));
	}

	@Test
	public void callerNameWithoutPermissionsAsksThenOffersSettings() throws Exception {
		// Built without settle and with no permissions granted, so the click asks for them,
		// READ_PHONE_STATE first.
		ActivityController<CallerNameTalker> controller = Robolectric.buildActivity(CallerNameTalker.class).setup();
		CallerNameTalker activity = controller.get();
		CheckBox check = fragment(activity).getView().findViewById(R.id.btnDetectOnOff);
		check.setChecked(false);
		click(activity, R.id.layCallNameStatus);
		assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		int denied = PackageManager.PERMISSION_DENIED;
		// Both denied under request code 1 brings up the rationale dialog, whose positive button
		// opens the app's details settings.
		fragment(activity).onRequestPermissionsResult(1, AppTestSupport.CALL_PERMISSIONS, new int[]{denied, denied});
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.approvepermissions), shadowOf(rationale).getMessage().toString());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

		grant(AppTestSupport.CALL_PERMISSIONS);
		// Pausing and resuming after the grant in settings is what starts the service.
		controller.pause().resume();
		assertNotNull("granted in the settings: on and running", startedService(CallDetectService.class));
	}

	@Test
	public void callerNameGrantedInTheRequestStartsTheService() throws Exception {
		CallerNameTalker activity = open();
		CheckBox check = fragment(activity).getView().findViewById(R.id.btnDetectOnOff);
		check.setChecked(false);
		click(activity, R.id.layCallNameStatus);
		grant(AppTestSupport.CALL_PERMISSIONS);
		// Granted results under code 1 save the box and start the service.
		fragment(activity).onRequestPermissionsResult(1, AppTestSupport.CALL_PERMISSIONS, new int[]{0, 0});
		assertTrue(prefs.getBoolean("called_name_status", false));
		assertNotNull(startedService(CallDetectService.class));
	}

	@Test
	public void smsCheckboxesAskForTheirPermissionsAndSave() throws Exception {
		CallerNameTalker activity = open();
		click(activity, R.id.laySmsNameStatus);
		// The SMS name row asks for three permissions and the SMS read row for two; each box is
		// saved on click, before any result arrives.
		assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
		assertTrue(prefs.getBoolean("sms_name_status", false));

		click(activity, R.id.laySmsReadStatus);
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
		assertTrue(prefs.getBoolean("read_sms_status", false));

		prefs.edit().putBoolean("read_sms_status", false).commit();
		grant(Manifest.permission.READ_SMS);
		// Code 3 with READ_SMS granted saves read_sms_status again after it was cleared.
		fragment(activity).onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_SMS}, new int[]{0});
		assertTrue("the granted result saves the box", prefs.getBoolean("read_sms_status", false));
		// Code 2 with contacts denied shows the SMS and contacts rationale instead.
		fragment(activity).onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS},
				new int[]{0, PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.allowpermissionSMSContact), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void smsReceiverStaysWhileEitherBoxIsOnAndGoesWithTheScreen() throws Exception {
		grant(Manifest.permission.READ_SMS);
		prefs.edit().putBoolean("sms_name_status", true).putBoolean("read_sms_status", true).commit();
		ActivityController<CallerNameTalker> controller = Robolectric.buildActivity(CallerNameTalker.class).setup();
		// Turning the name box off keeps SmsReceiver registered while reading is still on; only
		// destroying the screen unregisters it.
		click(controller.get(), R.id.laySmsNameStatus);
		assertFalse(prefs.getBoolean("sms_name_status", true));
		assertTrue("reading still on", AppTestSupport.registered(SmsReceiver.class, null));
		controller.pause().stop().destroy();
		assertFalse(AppTestSupport.registered(SmsReceiver.class, null));
	}

	@Test
	public void messageAndVoiceDialogsSave() throws Exception {
		CallerNameTalker activity = open();
		click(activity, R.id.layMsgBefore);
		// The before and after dialogs share R.id.txtMessage and btnOk, and are saved as
		// BeforeMessage and AfterMessage.
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) before.findViewById(R.id.txtMessage)).setText("Call from");
		before.findViewById(R.id.btnOk).performClick();
		click(activity, R.id.layMsgAfter);
		Dialog after = ShadowDialog.getLatestDialog();
		((EditText) after.findViewById(R.id.txtMessage)).setText("is calling");
		after.findViewById(R.id.btnOk).performClick();
		assertEquals("Call from", prefs.getString("BeforeMessage", null));
		assertEquals("is calling", prefs.getString("AfterMessage", null));

		click(activity, R.id.laySpeed);
		// Item 0 in the speed and pitch lists is stored as 0 in voice_speed and voice_pitch.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(activity, R.id.layPitch);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, prefs.getInt("voice_speed", -1));
		assertEquals(0, prefs.getInt("voice_pitch", -1));

		// A new screen must show those choices checked, so the saved 0 is read back and not
		// replaced by a default.
		CallerNameTalker reopened = open();
		click(reopened, R.id.laySpeed);
		assertEquals("the first speed is kept", 0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		click(reopened, R.id.layPitch);
		assertEquals("the first pitch is kept", 0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
	}

	@Test
	public void testVoiceSpeaksTheMessagesAroundTheSampleName() throws Exception {
		prefs.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "calling").commit();
		CallerNameTalker activity = open();
		click(activity, R.id.layTestVoice);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test voice puts a sample name between the two messages, with single spaces.
		assertEquals("Call from Jane Doe calling", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void rowsOpenShareReviewTermsHelpAndCallerIdSettings() throws Exception {
		// The app's process is marked foreground in the shadow ActivityManager before the screen
		// opens.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.uid = app().getApplicationInfo().uid;
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		CallerNameTalker activity = open();

		click(activity, R.id.layShareApp);
		Intent share = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text ends with the app's store id, and the review row opens the Play Store
		// page for this package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app().getPackageName()));
		click(activity, R.id.layReviewApp);
		assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(), shadowOf(app()).getNextStartedActivity().getDataString());
		click(activity, R.id.terms);
		// Terms opens a fixed page, help shows R.string.app_help in a dialog, and the caller id
		// row starts com.calldorado.android.ui.SettingsActivity.
		assertEquals("http://legal.example/terms-conditions/", shadowOf(app()).getNextStartedActivity().getDataString());
		click(activity, R.id.layHelp);
		assertEquals(activity.getString(R.string.app_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(activity, R.id.callerid);
		assertNotNull(started(com.calldorado.android.ui.SettingsActivity.class));
	}
}
