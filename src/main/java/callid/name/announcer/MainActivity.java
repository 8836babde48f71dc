/*
 * Shows the on/off screen for the caller name announcer and keeps three things in step: the stored
 * "called_name_status" flag in the default shared preferences, the in-memory callerNameStatus
 * copy, and whether CallDetectService is running. startCallNameAnnouncer and stopCallNameAnnouncer
 * set all three together with the toggles and status image. onCreate, onResume, onClick and the
 * permission callbacks pick between them using the flag and whether READ_PHONE_STATE and
 * READ_CONTACTS are granted. It also starts the Calldorado SDK, whose init callback may schedule
 * the background job, switch the announcer on for a fresh install and prompt for permissions. A
 * banner ad's load result shows or hides the ad bar.
 */
package callid.name.announcer;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;

import com.calldorado.Calldorado;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

public class MainActivity extends Activity implements View.OnClickListener {
	private ToggleButton toggleOn;
	private ToggleButton toggleOff;
	private ImageView statusImage;
	private LinearLayout actionBarLayout;

	/**
	 * In-memory copy of the stored "called_name_status" flag; onCreate and onResume reload it from
	 * preferences.
	 */
	boolean callerNameStatus = false;

	private AdView adView;
	Typeface boldTypeface;
	Typeface regularTypeface;
	/**
	 * Shown only below Android 8.0, on the first successful Calldorado init, and only when
	 * non-null.
	 */
	private Toast backgroundToast;
	SharedPreferences defaultPrefs;
	SharedPreferences prefs;
	/**
	 * defaultPrefs, prefs and statusPrefs all refer to the default shared preferences; statusPrefs
	 * backs the flag helpers and must be set before getCalledNameStatus runs.
	 */
	SharedPreferences statusPrefs;
	public static boolean initialized = true;

	/**
	 * The announcer start in the init callback touches views, so it is posted to the UI thread
	 * with runOnUiThread.
	 */
	private void initCalldorado() {
		Calldorado.start(this, new Calldorado.CalldoradoFullCallback() {

			@Override
			public void onInitDone(boolean success, String[] newPermissionsThatNeedsToBeAccepted,
								   int[] indicatesIfSaidPermissionsThatNeedsToBeAcceptedHaveBeenAccepted) {
				if (success) {
					Log.d("MainActivity","onInitDone: starts");
					SharedPreferences.Editor editor;
					SharedPreferences cdoPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					// The "cdoReady" key makes this block run once per install: the first
					// successful init schedules the background job on Android 8.0 and later, or
					// shows the background toast on older versions.
					if (!cdoPref.getBoolean("cdoReady",false)) {
						editor = cdoPref.edit();
						editor.putBoolean("cdoReady", true);
						editor.apply();
						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
							JobSchedulerService.scheduleJob(getApplicationContext()); }
						else {
							if (backgroundToast!=null) backgroundToast.show();
						}
					}
					// On an install never updated since first install (see isFirstInstall), with
					// both permissions granted, the announcer is switched on without the user
					// touching a toggle.
					if (hasCallPermissions() && isFirstInstall()) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								startCallNameAnnouncer();

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
									Toast.makeText(getApplicationContext(), R.string.runbackground, Toast.LENGTH_LONG).show();
								}
							}
						});
						Log.d("MainActivity","onInitDone: starting CNA");
					}
					a.a.a.a.c_2.a(MainActivity.this, new com.a.a.a_2());

				}

				// Runs whether or not init succeeded. rationaleShown stays false until a denial in
				// onRequestPermissionsResult sets it, so the first prompt is the allow dialog that
				// requests permissions. After a denial where the system still offers a rationale,
				// the settings dialog is shown instead.
				if (!hasCallPermissions()) {
					if (rationaleShown) {
						showApprovePermissionsDialog();
					} else {
						showAllowPermissionsDialog();
					}
				}
			}
		});
		// Colors are parsed from hex strings into ARGB ints for the SDK's screens.
		Calldorado.setColors(this, Color.parseColor("#FFFFFF"),	Color.parseColor("#4fadc1"), Color.parseColor("#086165"));


	}

	/**
	 * The ad bar starts hidden in onCreate and becomes visible only once an ad loads; a failed
	 * load hides it again.
	 */
	private AdListener mAdListener = new AdListener() {
		public void onAdLoaded() {
			super.onAdLoaded();

			actionBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int i) {
			super.onAdFailedToLoad(i);

			actionBarLayout.setVisibility(View.GONE);
		}
	};

	private FirebaseAnalytics analytics;
	private MyAfterCallReceiver aftercallReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished early for a second instance.
		if (aftercallReceiver != null) {
			unregisterReceiver(aftercallReceiver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launch that is not the task root finishes at once, before any receiver is registered
		// or preference read.
		if (!isTaskRoot()) {
			Log.d("aftercall",
					"tries to create another instance when it already exists");
			finish();
			return;
		}


		statusPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		aftercallReceiver = new MyAfterCallReceiver();
		// Receives the SDK's ad-event broadcasts for logging while this activity exists; onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter("com.sdk.event.ad");
		registerReceiver(aftercallReceiver, intentFilter);

		analytics = FirebaseAnalytics.getInstance(this);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		getSharedPreferences("show_cdo", MODE_PRIVATE);

		// The theme is set before setContentView so that it applies to the inflated layout and
		// action bar.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
		    setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setHomeButtonEnabled(true);
		}


		setContentView(R.layout.main_layout);



		// Looks up the platform's own action bar title view by resource name so that its color and
		// left margin can be changed.
		int resId = getResources().getIdentifier("action_bar_title", "id", "android");
		actionBarLayout = (LinearLayout) findViewById(R.id.bar);
		TextView actionBarTitle = (TextView) findViewById(resId);
		actionBarTitle.setTextColor(Color.WHITE);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		LinearLayout.LayoutParams actionBarTitleParams = (LinearLayout.LayoutParams) actionBarTitle.getLayoutParams();

		// Converts 10 dp to pixels for the title's left margin through dpToPx.
		int margin = dpToPx( 10);
		actionBarTitleParams.setMargins( margin, 0, 0, 0);
		actionBarTitle.setLayoutParams(actionBarTitleParams);

		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.new_color_bg)));
		actionBarLayout.setVisibility(View.GONE);

		toggleOn = (ToggleButton) findViewById(R.id.toggleON);
		toggleOff = (ToggleButton) findViewById(R.id.toggleOFF);
		statusImage = (ImageView) findViewById(R.id.imageView1);

		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(mAdListener);

		// Must be assigned before initCalldorado, because its callback may call
		// startCallNameAnnouncer, which starts this intent.
		serviceIntent = new Intent(MainActivity.this,CallDetectService.class);

		initCalldorado();


		boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Bold.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.ttf");


		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Order matters: the stored flag is read first, then checkInstallInfo may replace it with
		// true on a fresh install and save it, and the branch below uses the result.
		callerNameStatus = getCalledNameStatus();
		Log.d("MainActivity","onCreate: cns set to " + getCalledNameStatus());
			try {
				checkInstallInfo();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		Log.d("callerstatus3", String.valueOf(callerNameStatus));

		// Each launch ends with the service either started or stopped, so the service state
		// follows the flag and the current permissions.
		if (callerNameStatus && hasCallPermissions()) {
			Log.d("MainActivity", "onCreate: starting CNA");
			startCallNameAnnouncer();
		} else {
			Log.d("MainActivity", "onCreate: Stopping CNA");
			stopCallNameAnnouncer();
		}


		toggleOn.setOnClickListener(this);
		toggleOff.setOnClickListener(this);

		// To get overflow menu on actionbar
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Sets the platform's private sHasPermanentMenuKey field to false by reflection; if
			// the field is missing or inaccessible, the exception is swallowed and the default
			// menu behavior stays.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
	}

	private int dpToPx(int dp) {
		float screenDensity = getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 gives
		// 17.5 + 0.5 = 18.0, cast to 18, where plain truncation gives 17.
		return (int) (dp * screenDensity + 0.5);
	}

	/**
	 * Both timestamps are equal until the first update, so this is true only for a package that
	 * was never updated; a package-lookup failure counts as false.
	 */
	public boolean isFirstInstall()
	{
		try
		{
			long firstInstallTime = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
			long lastUpdateTime = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
			return firstInstallTime == lastUpdateTime;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}


	private void checkInstallInfo() throws PackageManager.NameNotFoundException {

		final String SHARE_REQUIRED = "pref_share_required";
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor;
		PackageInfo info = null;
		// Runs once per install: after the first run the key exists and the method returns at
		// once.
		if (sharedPrefs.contains(SHARE_REQUIRED)) return;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MyApplication", "couldn't get package info!");
		}
		if (info == null) return;

		// Package info is fetched again here; a failure propagates through the throws clause to
		// onCreate, which catches it.
		long firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
		long lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
		// A never-updated install turns the announcer on by default, and the stored key holds the
		// opposite, so an updated install stores true.
		callerNameStatus = firstInstallTime == lastUpdateTime;
		editor = sharedPrefs.edit();
		editor.putBoolean(SHARE_REQUIRED, !callerNameStatus);
		editor.apply();
		if (callerNameStatus) {
			saveBooleanPreference("called_name_status", callerNameStatus);
			Log.d("MainActivity","checkAndSaveInstallInfo: cns true");
		}else{
			// For an updated install, the in-memory flag falls back to the stored value.
			callerNameStatus = getCalledNameStatus();
			Log.d("MainActivity","checkAndSaveInstallInfo: cns set to " + getCalledNameStatus());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.settings) {
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
		}else if(itemId == R.id.latest_call){
			try {
				// Any exception from the SDK's last-call screen is printed, and menu handling
				// continues.
				Calldorado.showLastCall(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Handled items still return the superclass result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Gets status of automatic Caller name
	 *
	 * @return status Caller name status
	 */
	private boolean getCalledNameStatus() {
		return statusPrefs.getBoolean("called_name_status", false);
	}

	/**
	 * Saves boolean value onto SharedPreferences folder of android app
	 *
	 * @param key
	 *            key string
	 * @param value
	 *            boolean to be saved
	 */

	public void saveBooleanPreference(String key, boolean value) {
		SharedPreferences.Editor editor = statusPrefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, unlike the apply calls elsewhere, so the flag is stored
		// before the caller continues.
		editor.commit();
	}


	private boolean rationaleShown;
	Intent serviceIntent;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so that changes made while away, such as a permission revoked in
		// settings, show up.
		callerNameStatus = getCalledNameStatus();
		Log.d("MainActivity","onResume: cns set to" + getCalledNameStatus());
		Log.d("MainActivity","onResume: caller name status" + callerNameStatus);
		Log.d("MainActivity","onResume: check permissions" + hasCallPermissions());
		// With the flag on and both permissions granted, the service is started again;
		// startService on a running service only delivers another start command.
		if (callerNameStatus && hasCallPermissions()) {
			startCallNameAnnouncer();
			Log.d("MainActivity","onResume: starting CNA");
		}else {
			// Updates the views and the in-memory flag. The stored flag is left as it is.
			callerNameStatus = false;
			toggleOn.setChecked(false);
			toggleOff.setChecked(true);
			statusImage.setImageResource(R.drawable.graphic1);
		}
	}

	@Override
	public void onClick(View view) {
		Log.d("MainActivity","onClick: starts");

		// The service is stopped before any branch runs; branches that turn the announcer on start
		// it again straight away.
		MainActivity.this.stopService(new
				Intent(MainActivity.this, CallDetectService.class));

		// ToggleButton flips its checked state before onClick runs, so these tests see the state
		// after the click. Tapping ON while already on unchecks it and lands here, where
		// startCallNameAnnouncer checks it again and restarts the service.
		if ((callerNameStatus) && !(toggleOn.isChecked()) && hasCallPermissions()) {
			Log.d("MainActivity","onClick: case1");
			startCallNameAnnouncer();
			Log.d("MainActivity","onClick: starting CNA");
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				Toast.makeText(MainActivity.this, R.string.runbackground, Toast.LENGTH_LONG).show(); }
		} else if ((!callerNameStatus && !toggleOff.isChecked())) {
			// Tapping OFF while already off unchecks it; stopCallNameAnnouncer checks it again and
			// stores false.
			Log.d("MainActivity", "onClick: case2");
			stopCallNameAnnouncer();
			callerNameStatus = false;
			saveBooleanPreference("called_name_status", callerNameStatus);
			Log.d("MainActivity","onClick: cns set to false");
			Log.d("MainActivity", "onClick: case3");
		} else if (callerNameStatus && toggleOff.isChecked()) {
			/**
			 * User disables automatic caller announcer
			 */
			stopCallNameAnnouncer();
			callerNameStatus = false;
			saveBooleanPreference("called_name_status", callerNameStatus);
			Log.d("MainActivity","onClick: cns set to false");
			Log.d("MainActivity", "onClick: case4");

		}
		else if (!callerNameStatus && toggleOn.isChecked() && !hasCallPermissions()) {
			// Tapping ON while off without permissions asks for them, and the outcome is handled
			// in onRequestPermissionsResult.
			Log.d("MainActivity", "onClick: case5");
			requestPhoneAndContactPermissions();
		} else if (!callerNameStatus && toggleOn.isChecked() && hasCallPermissions()) {
			// Tapping ON while off with permissions already granted starts the announcer straight
			// away.
			Log.d("MainActivity", "onClick: case6");
			startCallNameAnnouncer();
			Log.d("MainActivity","onClick: starting CNA");
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				Toast.makeText(MainActivity.this, R.string.runbackground, Toast.LENGTH_LONG).show(); }
		}
	}

	/**
	 * Sets the flag in memory and in storage, shows the ON state and starts CallDetectService,
	 * which checks the permissions again in its own onCreate.
	 */
	private void startCallNameAnnouncer() {
		callerNameStatus = true;
		saveBooleanPreference("called_name_status", callerNameStatus);
		toggleOn.setChecked(true);
		toggleOff.setChecked(false);
		statusImage.setImageResource(R.drawable.graphic2);
		startService(serviceIntent);
	}

	/**
	 * Counterpart of startCallNameAnnouncer: stores false, shows the OFF state and stops the
	 * service; stopping a service that is not running has no effect.
	 */
	private void stopCallNameAnnouncer() {
		callerNameStatus = false;
		saveBooleanPreference("called_name_status", callerNameStatus);
		Log.d("MainActivity", "stopCNA: cns set to false");
		toggleOff.setChecked(true);
		toggleOn.setChecked(false);
		statusImage.setImageResource(R.drawable.graphic1);
		stopService(serviceIntent);
	}




	private boolean hasCallPermissions() {
		int phoneStateResult = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
		int contactsResult = checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
		// Logs the raw check results, where 0 means granted and -1 means denied.
		Log.d("MainActivity", "permissionCheck   -phoneStateResult = " + phoneStateResult + ",      contactsResult = "  + contactsResult);
		return ((phoneStateResult == PackageManager.PERMISSION_GRANTED)&&(contactsResult == PackageManager.PERMISSION_GRANTED));


	}

	public void requestPhoneAndContactPermissions() {
		// Below Android 6.0 nothing happens, since permissions are granted at install there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
			if (!hasCallPermissions()) {
				// Request code 2 is not read by onRequestPermissionsResult, which treats every
				// result the same way.
				ActivityCompat.requestPermissions(this, permissions, 2);
			} else {
				// With permissions already granted, only an enabled flag restarts the announcer.
				if (callerNameStatus) {
					startCallNameAnnouncer();
					Log.d("MainActivity","requestPhoneAndContactPermissions: starting CNA");
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// An empty permissions array, as from an interrupted request, grants nothing.
		if (permissions.length > 0 && hasAllPermissions(getApplicationContext(), permissions)) {
			callerNameStatus = true;
			Log.d("MainActivity","onRequestPermissionsResult: cns set to true");
			saveBooleanPreference("called_name_status", callerNameStatus);
			startCallNameAnnouncer();
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				Toast.makeText(MainActivity.this.getApplicationContext(), R.string.runbackground, Toast.LENGTH_LONG).show(); }
			Log.d("MainActivity", "onRequestPermissionsResult: starting CNA");
		} else {
			// Any denial turns the announcer off before choosing which message to show.
			stopCallNameAnnouncer();
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int res = grantResults[i];

				if (res == PackageManager.PERMISSION_DENIED) {
					rationaleShown = false;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// This is false right after a denial with "don't ask again", which opens
						// the settings dialog and ends the loop. When it is true, only a toast
						// appears and the loop goes on, so two such denials give two toasts. The
						// value also steers which dialog initCalldorado shows on a later init.
						rationaleShown = shouldShowRequestPermissionRationale(permission);
					}

					if (!rationaleShown) {
						showApprovePermissionsDialog();
						return;
					} else {
						Toast.makeText(this, R.string.permissionrequired, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Returns false at the first permission that is not granted; a null context, a null array or
	 * an empty array all give true, which is why the caller checks the length first.
	 */
	public static boolean hasAllPermissions(Context context,
											String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Allow runs the permission request; Deny or cancelling only closes the dialog and changes
	 * nothing.
	 */
	private void showAllowPermissionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(R.string.allowpermissions);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.allow,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						requestPhoneAndContactPermissions();
					}
				});

		builder.setNegativeButton(R.string.deny,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Go to settings checks the ON toggle and opens the app's settings page but leaves the flag
	 * unchanged. On return, onResume resets the toggles to off unless the stored flag is true and
	 * both permissions are granted.
	 */
	private void showApprovePermissionsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(R.string.approvepermissions);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.gotosettings,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						toggleOn.setChecked(true);
						Log.d("MainActivity", "onClick: cns set to true");
						openAppSettings();


					}
				});

		builder.setNegativeButton(R.string.cancel_dialogue,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A "package" URI naming this app makes the details screen open for it.
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

}
