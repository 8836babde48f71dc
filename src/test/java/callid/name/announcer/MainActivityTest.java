/*
 * Drives MainActivity through Robolectric and checks that its toggles, permission requests, stored
 * "called_name_status" flag, scheduled job and started service stay in step. Each test launches a
 * fresh activity, acts through views, menu clicks or direct permission callbacks, and then reads
 * the shared preferences and shadows. Permission requests are identified by request code 2.
 */
package callid.name.announcer;

import static callid.name.announcer.AppTestSupport.app;
import static callid.name.announcer.AppTestSupport.grant;
import static callid.name.announcer.AppTestSupport.started;
import static callid.name.announcer.AppTestSupport.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.calldorado.android.ui.CallerIdActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

	private MainActivity launch() throws InterruptedException {
		// setup carries the activity through create, start and resume before AppTestSupport.settle
		// is called.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.settle();
		return activity;
	}

	private ToggleButton on(MainActivity activity) {
		return activity.findViewById(R.id.toggleON);
	}

	private ToggleButton off(MainActivity activity) {
		return activity.findViewById(R.id.toggleOFF);
	}

	private JobInfo job() {
		// Reads back the job the activity schedules under id 667; null means none is pending.
		return ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(667);
	}

	@Test
	public void firstStartWithPermissionsSchedulesJobOnceAndEnables() throws Exception {
		// Granting both call permissions before launch sends the first start down the enabled
		// path.
		grant(AppTestSupport.CALL_PERMISSIONS);
		MainActivity activity = launch();

		assertTrue(prefs.getBoolean("cdoReady", false));
		assertTrue(job().isPersisted());
		assertTrue(prefs.getBoolean("called_name_status", false));
		assertTrue(on(activity).isChecked());
		assertEquals(R.drawable.graphic2, shadowOf(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertNotNull(startedService(CallDetectService.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
		launch();
		assertNull("scheduled once, guarded by cdoReady", job());
	}

	@Test
	public void startWithoutPermissionsAsksThroughTheAllowDialog() throws Exception {
		MainActivity activity = launch();

		assertFalse(prefs.getBoolean("called_name_status", true));
		assertTrue(off(activity).isChecked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.allowpermissions), shadowOf(dialog).getMessage().toString());
		// Confirming the allow dialog is what leads to the runtime permission request.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void adBarShowsOnlyOnceAnAdLoads() throws Exception {
		MainActivity activity = launch();
		View bar = activity.findViewById(R.id.bar);
		assertEquals(View.GONE, bar.getVisibility());
		((AdView) activity.findViewById(R.id.adView)).getAdListener().onAdLoaded();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void toggleClicksStartAndStopTheService() throws Exception {
		MainActivity activity = launch();
		// No permissions are granted yet in this test, so turning on only requests them.
		on(activity).performClick();
		assertEquals("case 5: no permissions, ask", 2, shadowOf(activity).getLastRequestedPermission().requestCode);

		grant(AppTestSupport.CALL_PERMISSIONS);
		startedService(CallDetectService.class);
		// performClick on a ToggleButton flips its checked state, so unchecking it first makes
		// this click turn it on, as a tap on an unchecked toggle would.
		on(activity).setChecked(false);
		on(activity).performClick();
		assertTrue("case 6: on with permissions", prefs.getBoolean("called_name_status", false));
		assertNotNull(startedService(CallDetectService.class));
		assertTrue(on(activity).isChecked() && !off(activity).isChecked());

		off(activity).performClick();
		assertFalse("case 4: switched off", prefs.getBoolean("called_name_status", true));
		assertTrue(AppTestSupport.stopped(CallDetectService.class));
		assertTrue(off(activity).isChecked() && !on(activity).isChecked());

		// The click flips the already checked off toggle to unchecked, so the assertion below
		// shows the activity checks it again while the flag stays false.
		off(activity).performClick();
		assertTrue("case 2: off again keeps it off", off(activity).isChecked());
		assertFalse(prefs.getBoolean("called_name_status", true));
	}

	@Test
	public void permissionResultStartsOrExplains() throws Exception {
		MainActivity activity = launch();
		String[] permissions = AppTestSupport.CALL_PERMISSIONS;
		int denied = PackageManager.PERMISSION_DENIED;

		// Denied without a rationale to show, the result leads to the approve dialog, whose button
		// opens this app's details page in system settings.
		activity.onRequestPermissionsResult(2, permissions, new int[]{denied, denied});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("no rationale: approve dialog", activity.getString(R.string.approvepermissions), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		Intent settings = shadowOf(app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app().getPackageName(), settings.getDataString());

		// Once a rationale is to be shown for both permissions, the same denied result gives a
		// toast instead of a dialog.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permissions[1], true);
		activity.onRequestPermissionsResult(2, permissions, new int[]{denied, denied});
		assertEquals(activity.getString(R.string.permissionrequired), ShadowToast.getTextOfLatestToast());

		grant(permissions);
		// 0 is PERMISSION_GRANTED for both entries; with the permissions also granted, this turns
		// the feature on.
		activity.onRequestPermissionsResult(2, permissions, new int[]{0, 0});
		assertTrue(prefs.getBoolean("called_name_status", false));
		assertTrue(on(activity).isChecked());
	}

	@Test
	public void resumeSyncsTheTogglesWithTheStoredFlag() throws Exception {
		// Built through its controller so the same instance can be paused and resumed between flag
		// changes.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The flag is changed after setup, and the pause and resume that follow are what make the
		// toggles reflect it.
		prefs.edit().putBoolean("called_name_status", true).commit();
		controller.pause().resume();
		on(activity).performClick();
		assertEquals("stored on without permissions: the on toggle asks", 2, shadowOf(activity).getLastRequestedPermission().requestCode);
		grant(AppTestSupport.CALL_PERMISSIONS);
		prefs.edit().putBoolean("called_name_status", true).commit();
		controller.pause().resume();
		assertTrue(on(activity).isChecked());

		prefs.edit().putBoolean("called_name_status", false).commit();
		controller.pause().resume();
		assertTrue(off(activity).isChecked() && !on(activity).isChecked());
	}

	@Test
	public void menuOpensSettingsAndTheLastCall() throws Exception {
		MainActivity activity = launch();
		started(SettingsActivity.class);
		shadowOf(activity).clickMenuItem(R.id.settings);
		assertNotNull(started(SettingsActivity.class));
		shadowOf(activity).clickMenuItem(R.id.latest_call);
		assertNotNull(started(CallerIdActivity.class));
	}
}
