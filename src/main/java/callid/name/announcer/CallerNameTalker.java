/*
 * Runs a settings screen for speaking caller names, speaking SMS sender names and reading SMS
 * aloud. The activity sets up the action bar, loads the saved theme index into the static
 * currentTheme and adds a CallerNameFragment. Its theme dialog saves a new index and swaps in a
 * fresh fragment, which inflates the light or dark layout based on currentTheme. The fragment ties
 * three checkboxes to stored flags, starts or stops CallDetectService, registers one shared
 * SmsReceiver, and tunes a TextToSpeech engine from stored speed and pitch indices. Runtime
 * permission answers come back by request code: 1 for caller name, 2 for sender name, 3 for SMS
 * reading. The flags, messages and indices live in the default SharedPreferences, and each write
 * goes through commit().
 */
package callid.name.announcer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calldorado.Calldorado;

import java.util.List;
import java.util.Locale;

/**
 * Hosts the fragment in R.id.container and owns the theme menu; the fragment reads its static
 * fields directly.
 */
public class CallerNameTalker extends FragmentActivity {

	/**
	 * One-shot flag shared by every instance. onResume clears it before opening the SDK settings,
	 * and the caller-ID row click also resets it to false.
	 */
	private static boolean adPending = false;
	/**
	 * The values match the positions in themeNames (0 "Light", 1 "Dark"), so a dialog index can be
	 * saved and compared as a theme value with no mapping.
	 */
	public static int lightTheme = 0;
	public static int darkTheme = 1;
	/**
	 * Static so the nested static fragment can read it in onCreateView without holding a reference
	 * to this activity.
	 */
	public static int currentTheme;

	/**
	 * Default preferences; they must be assigned before loadSavedTheme runs in onCreate.
	 */
	SharedPreferences prefs;

	@SuppressLint("NewApi")
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Holo theme and the up and home buttons are applied only above Honeycomb. setTheme
		// comes before setContentView so the layouts inflate with this theme.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}

		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.new_color_bg)));

		setContentView(R.layout.activity_splash);

		// This later call replaces the splash layout, so only this layout's views, including
		// R.id.container, remain on screen.
		setContentView(R.layout.activity_caller_name);

		// Looks up the platform's own action bar title view by name at runtime; getIdentifier
		// returns 0 when no such id exists.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

		TextView yourTextView = (TextView) findViewById(titleId);
		// Some platform versions have no view with that title id; the title then keeps its look.
		if (yourTextView != null) {
			yourTextView.setTextColor(Color.WHITE);

			// The cast assumes the title's parent is a LinearLayout; any other parent would throw
			// ClassCastException here.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
					yourTextView.getLayoutParams();
			// A 10 dp left margin; at density 2.0 dpToPx gives 20 px.
			params.setMargins(dpToPx(10), 0, 0, 0);
			yourTextView.setLayoutParams(params);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		CallerNameFragment nameFragment = new CallerNameFragment();
		// Read before the transaction commits, so the fragment's onCreateView, which runs later,
		// sees the saved theme.
		currentTheme = loadSavedTheme();

		getSupportFragmentManager().beginTransaction().add(R.id.container, nameFragment).commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before opening settings, so coming back from them does not open them
		// again.
		if (adPending) {
			adPending = false;
			Calldorado.openSettings(this);
			return;
		}

	}

	/**
	 * Converts dp to pixels
	 */
	private int dpToPx(int dp) {
		// Adding 0.5 then truncating rounds to the nearest pixel for positive values: 10 dp at
		// density 1.5 is 15.0 + 0.5 = 15.5, giving 15; at density 1.33 it is 13.3 + 0.5 = 13.8,
		// giving 13.
		double px = dp * getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (px + 0.5);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.caller_name, menu);
		return true;
	}

	/**
	 * Index order must match lightTheme and darkTheme, since the chosen index is both saved and
	 * compared by its label.
	 */
	CharSequence[] themeNames = {"Light", "Dark"};

	private int loadSavedTheme(){
		// A missing key gives 0, so the light theme is used on first run.
		int savedTheme = prefs.getInt("saved_theme", 0);
		return savedTheme;
	}

	private void saveTheme(int theme) {
		SharedPreferences.Editor preferenceEditor = prefs.edit();
		preferenceEditor.putInt("saved_theme", theme);
		// commit() writes to disk synchronously before returning; its boolean result is not
		// checked.
		preferenceEditor.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_themes:
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("Select Theme");
			// Preselects the current theme; currentTheme is a valid index because only 0 or 1 is
			// ever saved from this dialog.
			mBuilder.setSingleChoiceItems(themeNames, currentTheme, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int i) {
					// The index is saved before it is mapped by label, so the next onCreate
					// restores the same choice.
					saveTheme(i);

					if(themeNames[i].equals("Light")){
						currentTheme = lightTheme;
					}else if (themeNames[i].equals("Dark")) {
						currentTheme = darkTheme;
					}
					// Replacing with a new fragment reruns onCreateView, which inflates the layout
					// for the new currentTheme. The removed fragment's onDestroy shuts down its
					// speech engine and unregisters its receiver.
					getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.replace(R.id.container, new CallerNameFragment()).commit();

					dialog.dismiss();

				}

			});

			mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});

			AlertDialog mDialog = mBuilder.create();
			mDialog.show();

			break;
		// The home icon acts as back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}

		// Every item, including those handled above, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}



	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class CallerNameFragment extends Fragment implements TextToSpeech.OnInitListener {

		public static int defaultChoice = 1;

		/**
		 * Created in onCreateView and set up there and in the speed and pitch dialogs; stopped and
		 * shut down in onDestroy.
		 */
		TextToSpeech tts;
		CheckBox callNameCheck, senderNameCheck, smsReadCheck;
		LinearLayout afterMessageLayout, beforeMessageLayout,  callerIdLayout;
		LinearLayout speedLayout, pitchLayout, shareLayout,
		helpLayout, testVoiceLayout, reviewLayout;
		
		LinearLayout termsLayout;

		RelativeLayout callNameStatusLayout, smsNameStatusLayout, smsReadStatusLayout;
		TextView callNameStatus, senderNameStatus, smsReadStatus;

		/**
		 * Filled from resource arrays. The label text (for example "Slow") decides the rate or
		 * pitch, so renaming an entry changes which value is applied.
		 */
		String[] speedOptions, pitchOptions;
		SharedPreferences prefs;
		/**
		 * One receiver and one SMS_RECEIVED filter serve both SMS checkboxes.
		 */
		SmsReceiver smsReceiver;
		IntentFilter smsFilter;
		String afterMessage, beforeMessage; // after and before messages to be read by text to speech
		Typeface helveticaFont,helveticaCondensedFont;

		/**
		 * Speech-rate and pitch multipliers: 0.25, 0.5, 1.0 and 2.0 for speed; pitch reuses the
		 * first three and adds 1.5 and 2.0.
		 */
		private static float normalValue = (float) 1.0;
		private static float slowValue = (float) 0.5;
		private static float verySlowValue = (float) 0.25;

		private static float fastValue = (float) 2.0;
		
		private static float highValue = (float) 1.5;
		private static float veryHighValue = (float) 2.0;

		/**
		 * Each flag is set just before a rationale dialog opens the app details settings. onResume
		 * reads it and clears it so the matching checkbox is resynced with the granted
		 * permissions.
		 */
		private boolean fromSettingsSms = false;
		private boolean fromSettingsCallerName = false;
		private boolean fromSettingsSmsContact = false;

		/**
		 * Appended after a space to each status label, for example the caller-name label followed
		 * by " On".
		 */
		static String onLabel = "On";
		static String offLabel = "Off";

		View rootView;

		public CallerNameFragment() {
		}

		@Override
		public void onResume() {
			super.onResume();
			if (fromSettingsSms) {
				Log.d("CallerNameAnnouncer", "onResume: fromSettingsSMS true");
				Log.d("CallerNameAnnouncer", "onResume: read_sms_status"+prefs.getBoolean("read_sms_status", false));
				// The stored flag is restored only while READ_SMS is granted; otherwise the box is
				// forced off. A change in setChecked runs the box's listener, which saves the flag
				// and registers or unregisters the receiver.
				if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS)==PackageManager.PERMISSION_GRANTED){
					smsReadCheck.setChecked(prefs.getBoolean("read_sms_status", false));
				}
				else {
					smsReadCheck.setChecked(false);
				}
				fromSettingsSms = false;
			}
			if (fromSettingsCallerName) {
				// Fetches the preferences again before reading the flag saved by the rationale
				// dialog.
				prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Log.d("CallerNameAnnouncer", "onResume: fromSettingsCNA true");
				Log.d("CallerNameAnnouncer", "onResume: caller name status"+prefs.getBoolean("called_name_status", false));
				if(hasPhoneAndContactPermissions()){
					callNameCheck.setChecked(prefs.getBoolean("called_name_status", false));
					// A box that was already checked fires no listener, so the service is started here.
					if (callNameCheck.isChecked()) {
						getActivity().startService(new Intent(getActivity(), CallDetectService.class));
					}
				}
				else{
					callNameCheck.setChecked(false);
				}
				fromSettingsCallerName = false;
			}
			if (fromSettingsSmsContact) {
				prefs=  PreferenceManager.getDefaultSharedPreferences(getActivity());

				Log.d("CallerNameAnnouncer", "onResume: fromSettingsSMSandContact true");
				// The box is checked whenever both permissions are now granted, whatever the
				// stored flag says; its listener then saves true.
				if(hasSmsAndContactPermissions()){
					Log.d("CallerNameAnnouncer", "onResume: setting to shared pref value");
					senderNameCheck.setChecked(true);
					Log.d("CallerNameAnnouncer", "onResume: setting checked true ");
				}
				else{
					Log.d("CallerNameAnnouncer", "onResume: setting to false");
					senderNameCheck.setChecked(false);
				}
				fromSettingsSmsContact = false;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// Any theme value other than dark falls back to the light layout.
			if (currentTheme == lightTheme) {
				rootView = inflater.inflate(R.layout.lay_caller_name_white, container, false);
			}else if (currentTheme == darkTheme) {
				rootView = inflater.inflate(R.layout.lay_caller_name_dark, container, false);
			}else {
				rootView = inflater.inflate(R.layout.lay_caller_name_white, container, false);
			}


			// The engine starts asynchronously and reports to onInit on this fragment; the rate
			// and pitch set below are applied to the same instance.
			tts = new TextToSpeech(getActivity(), this);

			smsReceiver = new SmsReceiver();
			smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

			// Must be assigned before the isXxxEnabled and getXxx helpers below, which all read
			// it.
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); 

			speedOptions = getActivity().getResources().getStringArray(R.array.arr_speed);
			pitchOptions = getActivity().getResources().getStringArray(R.array.arr_pitch);

			// Both font files must exist in the assets folder, or createFromAsset throws.
			helveticaFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeue.ttf");
			helveticaCondensedFont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeue-CondensedBlack.ttf");

			callNameCheck = (CheckBox) rootView.findViewById(R.id.btnDetectOnOff);
			senderNameCheck = (CheckBox) rootView.findViewById(R.id.btnSMSOnOff);
			smsReadCheck = (CheckBox) rootView.findViewById(R.id.btnSMSContOnOff);

			callNameStatusLayout = (RelativeLayout) rootView.findViewById(R.id.layCallNameStatus);
			smsNameStatusLayout = (RelativeLayout) rootView.findViewById(R.id.laySmsNameStatus);
			smsReadStatusLayout = (RelativeLayout) rootView.findViewById(R.id.laySmsReadStatus);

			afterMessageLayout = (LinearLayout) rootView.findViewById(R.id.layMsgAfter);
			beforeMessageLayout = (LinearLayout) rootView.findViewById(R.id.layMsgBefore);
			speedLayout = (LinearLayout) rootView.findViewById(R.id.laySpeed);
			pitchLayout = (LinearLayout) rootView.findViewById(R.id.layPitch);

			shareLayout = (LinearLayout) rootView.findViewById(R.id.layShareApp);
			helpLayout = (LinearLayout) rootView.findViewById(R.id.layHelp);
			testVoiceLayout = (LinearLayout) rootView.findViewById(R.id.layTestVoice);
			reviewLayout = (LinearLayout) rootView.findViewById(R.id.layReviewApp);

			callNameStatus = (TextView) rootView.findViewById(R.id.callNameStatus);
			senderNameStatus = (TextView) rootView.findViewById(R.id.senderNameStatus);
			smsReadStatus = (TextView) rootView.findViewById(R.id.smsReadStatus);
			
			callerIdLayout = (LinearLayout) rootView.findViewById(R.id.callerid);
			
			termsLayout = (LinearLayout) rootView.findViewById(R.id.terms);

			// set text for call caller announcer check button
			callNameStatus.setText(getString(R.string.caller_name_check) +" "+ (isCallerNameEnabled() ? onLabel : offLabel));

			// These setChecked calls run before setupCheckListeners, so restoring saved state
			// starts no service, requests no permission and saves nothing.
			if(isCallerNameEnabled()) {
				callNameCheck.setChecked(true);

			}else {
				callNameCheck.setChecked(false);
			}

			// set text for sms check sender button
			senderNameStatus.setText(getString(R.string.sms_sender_check) +" "+ (isSmsNameEnabled() ? onLabel : offLabel));
			// isSmsNameEnabled already returns false without READ_SMS, so a stored true still
			// shows as off after that permission is revoked.
			if(isSmsNameEnabled()) {
				senderNameCheck.setChecked(true);
			}else {
				senderNameCheck.setChecked(false);
				Log.d("CallerNameAnnouncer", "onCreateView: setting to false");
			}
			if(senderNameCheck.isChecked()){
				// smsReceiver is one instance shared by senderNameCheck and smsReadCheck. It is
				// registered once while either box is on, and unregistered when both are off.
				getActivity().registerReceiver(smsReceiver, smsFilter);
			}
			
			// set text for read sms button
			smsReadStatus.setText(getString(R.string.read_sms_check) +" "+ (isReadSmsEnabled() ? onLabel : offLabel));
			if(isReadSmsEnabled()) {
				smsReadCheck.setChecked(true);
			}else {
				smsReadCheck.setChecked(false);
			}

			// Registers only when the sender box has not already done so; at most one registration
			// comes from view creation.
			if(smsReadCheck.isChecked() && !senderNameCheck.isChecked()){
				getActivity().registerReceiver(smsReceiver, smsFilter);
			}

			afterMessage = getAfterMessage();
			beforeMessage = getBeforeMessage();

			// No stored value maps to index 2. For example, stored 0 gives speedOptions[0] and
			// stored 3 gives speedOptions[3]. Any stored index must stay below
			// speedOptions.length or the lookup throws.
			int voiceSpeed = getVoiceSpeed(); // default index is 2
			String speedName = speedOptions[voiceSpeed];
			// "Very Slow" gives 0.25, "Slow" 0.5, "Normal" 1.0 and "Fast" 2.0. Any other label
			// leaves the engine's current rate unchanged.
			if (speedName.equals("Very Slow")) {
				tts.setSpeechRate(verySlowValue);
			}else if (speedName.equals("Slow")) {
				tts.setSpeechRate(slowValue);
			}else if (speedName.equals("Normal")) {
				tts.setSpeechRate(normalValue);
			}else if (speedName.equals("Fast")) {
				tts.setSpeechRate(fastValue);
			}

			// The same index rule applies to pitch: the stored value defaults to 2 and must stay
			// below pitchOptions.length.
			int voicePitch = getVoicePitch();
			String pitchName = pitchOptions[voicePitch];

			// "High" gives 1.5 and "Very High" 2.0; a label not listed leaves the pitch unchanged.
			if (pitchName.equals("Very Slow")) {
				tts.setPitch(verySlowValue);
			}else if (pitchName.equals("Slow")) {
				tts.setPitch(slowValue);
			}else if (pitchName.equals("Normal")) {
				tts.setPitch(normalValue);
			}else if (pitchName.equals("High")) {
				tts.setPitch(highValue);
			}else if (pitchName.equals("Very High")) {
				tts.setPitch(veryHighValue);
			}

			// Attached only after the initial states are set, so from here on every setChecked
			// call, including those in onResume and the dialogs, runs these listeners.
			setupCheckListeners();
			setupClickListeners();
			return rootView;
		}

		/**
		 * Listeners and actions when checkboxes are checked or unchecked
		 */
		private void setupCheckListeners() {


			// When caller name check is clicked, save the value and start CallDetectService to announce Caller Name
			callNameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Wires the three checkboxes. The same service Intent is used to start and to
					// stop. Each listener saves its own flag after acting, so the stored value
					// follows the box even while a permission request is pending.
					Intent intent = new Intent(getActivity(), CallDetectService.class);
					Log.e("Talk Caller Name", "Button checked called");
					// Without both permissions the box stays checked and true is saved. The
					// request with code 1 is then settled in onRequestPermissionsResult, which
					// saves the final box state.
					if(isChecked) {

						// Service is started only if phone and contact permissions are granted
						if(hasPhoneAndContactPermissions()){
							Log.d("CallerNameAnnouncer", "onCheckedChanged: start Service");
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
								Toast.makeText(getContext(), R.string.runbackground, Toast.LENGTH_LONG).show();
							}
							getActivity().startService(intent);
						} else{
							requestPhoneAndContactPermissions();
						}
					}
					else {
						getActivity().stopService(intent);
					}

					saveBoolean("called_name_status", isChecked);
					callNameStatus.setText(getString(R.string.caller_name_check)+ " "+ (isChecked ? onLabel : offLabel));
				}
			});

			// When sender name check is clicked, save the value and register SmsReceiver to announce Sender Name
			senderNameCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						// On Android M and later, every check asks again for READ_SMS,
						// READ_CONTACTS and RECEIVE_SMS under code 2. requestPermissions returns
						// at once, so the receiver is registered below before the user answers.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							String[] permissions = {Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS};
							requestPermissions(permissions, 2);
							Log.d("CallerNameAnnouncer", "onCheckedChanged btnSMSOnOff: requestings permissions");
						}

						// The shared receiver is already registered while reading is on.
						if (!smsReadCheck.isChecked()) {
							// For example, when reading is already on, checking the sender box
							// skips this call, which keeps a single registration.
							getActivity().registerReceiver(smsReceiver, smsFilter);
						}
					}
					
					else if (!smsReadCheck.isChecked()) {
						// unregisterReceiver throws IllegalArgumentException when the receiver is
						// not registered; it is caught so unchecking never crashes. It stays
						// registered while reading is on.
						try {
							getActivity().unregisterReceiver(smsReceiver); 

						} catch (IllegalArgumentException e) {
							e.printStackTrace(); // to handle the situation when the receiver was not registered
						}
					}	

					senderNameStatus.setText(getString(R.string.sms_sender_check)+ " "+(isChecked ? onLabel : offLabel));
					saveBoolean("sms_name_status", isChecked);
				}
			});

			// when read sms checkbox is checked, save the value and register SmsReceiver to start reading SMS
			smsReadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						// Code 3 routes the answer to the READ_SMS branch of
						// onRequestPermissionsResult.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							String permissions[] = {Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS};
								requestPermissions(permissions,3);
							Log.d("CallerNameAnnouncer", "onCheckedChanged: requesting permissions");
						}

						if (!senderNameCheck.isChecked()) {
							getActivity().registerReceiver(smsReceiver, smsFilter);
						}
					}
					else if (!senderNameCheck.isChecked()) {
						// Unregistering happens only when both boxes are off; when it was never
						// registered, the exception is caught and printed.
						try {
							getActivity().unregisterReceiver(smsReceiver);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					smsReadStatus.setText(getString(R.string.read_sms_check)+ " "+(isChecked ? onLabel : offLabel));
					saveBoolean("read_sms_status", isChecked);
				}
			});
		}


		/**
		 * Listeners and actions when clickable layouts are clicked.
		 */
		private void setupClickListeners() {

			// Each status row toggles its checkbox, and the box's own listener does the work.
			callNameStatusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isCallAnnChecked = !callNameCheck.isChecked();
					callNameCheck.setChecked(isCallAnnChecked);
				}
			});

			smsNameStatusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isSenderChecked = !senderNameCheck.isChecked(); 
					senderNameCheck.setChecked(isSenderChecked);
					Log.d("CallerNameAnnouncer", "onClick: settings from status"+ isSenderChecked);
					// The reading row is enabled or disabled to follow the sender state, but only
					// when the change comes from this row.
					smsReadStatusLayout.setEnabled(isSenderChecked);
				}
			});

			smsReadStatusLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isReaderChecked = !smsReadCheck.isChecked(); 
					smsReadCheck.setChecked(isReaderChecked);
				}
			});

			afterMessageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Full-screen translucent dialog with no title. Light theme uses the white
					// layout; any other theme value uses the dark one.
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					View view =null;
					
					LayoutInflater inflater = getActivity().getLayoutInflater();

					if(currentTheme==lightTheme){
						view = inflater.inflate(R.layout.dialog_enter_message_white, null);
					}
					else{
						view = inflater.inflate(R.layout.dialog_enter_message, null);
					}
					
					dialog.setContentView(view);
					
					Button btnOkMsg = (Button) view.findViewById(R.id.btnOk);
					Button btnCancelMsg = (Button) view.findViewById(R.id.btnCancel);
					
					// Prefilled with the cached message, so an edit continues from the last saved
					// text.
					final EditText txtMessage = (EditText) view.findViewById(R.id.txtMessage);
					txtMessage.setText(afterMessage);
					

					btnOkMsg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The text is saved exactly as typed, empty included, and the cached
							// field is updated so the next dialog and test use it.
							saveString("AfterMessage", txtMessage.getText().toString());

							afterMessage = txtMessage.getText().toString();
							dialog.dismiss();
						}
					});

					btnCancelMsg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});


					dialog.show();
				}
			});


			beforeMessageLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					

					// Same flow as the after-message dialog, but it reads and writes the
					// BeforeMessage key.
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					View view =null;
					
					LayoutInflater inflater = getActivity().getLayoutInflater();

					if(currentTheme==lightTheme){
						view = inflater.inflate(R.layout.dialog_enter_message_white, null);
					}
					else{
						view = inflater.inflate(R.layout.dialog_enter_message, null);
					}
					
					dialog.setContentView(view);
					
					Button btnOkMsg = (Button) view.findViewById(R.id.btnOk);
					Button btnCancelMsg = (Button) view.findViewById(R.id.btnCancel);
					
					final EditText txtMessage = (EditText) view.findViewById(R.id.txtMessage);
					txtMessage.setText(beforeMessage);
					

					btnOkMsg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							saveString("BeforeMessage", txtMessage.getText().toString());

							beforeMessage = txtMessage.getText().toString();
							dialog.dismiss();
						}
					});

					btnCancelMsg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});


					dialog.show();
				}
			});

			speedLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.set_voice_speed);

					// Preselects the stored index, which is 2 when nothing has been saved.
					int voiceSpeed = getVoiceSpeed(); // default index is 2

					builder.setSingleChoiceItems(speedOptions, voiceSpeed, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String message = "Voice speed set to : " + speedOptions[which];
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

							// The index is saved rather than the label, so onCreateView maps it
							// through speedOptions the next time.
							saveInt("voice_speed", which);
							String speedName = speedOptions[which];
							if (speedName.equals("Very Slow")) {
								tts.setSpeechRate(verySlowValue);		
							}else if (speedName.equals("Slow")) {
								tts.setSpeechRate(slowValue);		
							}else if (speedName.equals("Normal")) {
								tts.setSpeechRate(normalValue);
							}else if (speedName.equals("Fast")) {
								tts.setSpeechRate(fastValue);
							}
							// Each setChecked runs the listener: the first call stops
							// CallDetectService and the second starts it again, or asks for
							// permissions.
							if (callNameCheck.isChecked()) {
								callNameCheck.setChecked(false); // first uncheck the call caller announcer
								callNameCheck.setChecked(true); // then checking it again so that now it uses new configuration!
							}

							dialog.dismiss();
						}
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});	
					builder.create().show();
				}
			});

			pitchLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.set_voice_pitch);
					int voicePitch = getVoicePitch(); // default index is 2
					builder.setSingleChoiceItems(pitchOptions,  voicePitch, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String message = "Voice pitch set to : " + pitchOptions[which];
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

							saveInt("voice_pitch", which);
							String pitchName = pitchOptions[which];
							if (pitchName.equals("Very Slow")) {
								tts.setPitch(verySlowValue);
							}else if (pitchName.equals("Slow")) {
								tts.setPitch(slowValue);		
							}else if (pitchName.equals("Normal")) {
								tts.setPitch(normalValue);
							}else if (pitchName.equals("High")) {
								tts.setPitch(highValue);
							}else if (pitchName.equals("Very High")) {
								tts.setPitch(veryHighValue);
							}
							// Same restart as after a speed change, so the announcing service runs
							// with the new pitch.
							if (callNameCheck.isChecked()) {
								callNameCheck.setChecked(false);
								callNameCheck.setChecked(true);
							}

							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});	
					builder.create().show();
				}

			});

			shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The store page address is built from this app's package name.
					String sharelink = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_TEXT, "Caller Name Announcer App" +"\n"+ sharelink);
					shareIntent.setType("text/plain");
					startActivity(shareIntent);

				}
			});

			callerIdLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {



					// Opens the SDK's settings activity in a new task that is left out of the
					// recent apps list.
					Intent i = new Intent(getContext(), com.calldorado.android.ui.SettingsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					

					// Reads a separate preference file. The activity starts only when
					// onAdLeftApplication is false and the app process is in the foreground;
					// otherwise the click does nothing.
					SharedPreferences preferences = getActivity().getSharedPreferences("inAppAd",MODE_PRIVATE );
					boolean adLeft = preferences.getBoolean("onAdLeftApplication", false);
					

					if(!adLeft) {
						Log.d("CallerNameAnnouncer ads", "2");
						if(isAppInForeground()) {
							Log.d("CallerNameAnnouncer ads", "3");
							adPending = false;
							startActivity(i);
							return;
						}
					}
				}
			});
			
			termsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					Intent browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					browserIntent.setData(Uri.parse("http://legal.example/terms-conditions/"));
					startActivity(browserIntent);
				}
				});

			reviewLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String playlink = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(playlink));

					startActivity(intent);

				}
			});

			helpLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getResources().getString(R.string.app_help));
					builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					final AlertDialog alert = builder.create();
					alert.show();
				}
			});

			testVoiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds a sample sentence from the saved before and after messages around a
					// sample name. With both messages empty, only the name is spoken.
					String sampleMessage = getBeforeMessage() + " Jane Doe " + getAfterMessage();
					// QUEUE_ADD plays after anything already speaking instead of cutting it off.
					tts.speak(sampleMessage, TextToSpeech.QUEUE_ADD, null);
				}
			});
		}

		/**
		 * Returns true only when some running process has this app's uid and foreground
		 * importance.
		 */
		private boolean isAppInForeground() {
			ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.uid == getActivity().getApplicationInfo().uid &&
						appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
			return false;
		}

		private boolean isCallerNameEnabled() {
			// Defaults to false, so on first run caller name shows as off until it is turned on.
			return prefs.getBoolean("called_name_status",false);
		}

		private boolean isSmsNameEnabled() {
			// Without READ_SMS this reports off, whatever flag is stored.
			if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS)==PackageManager.PERMISSION_GRANTED){
				return prefs.getBoolean("sms_name_status", false);
			}
			else {
				return false;
			}
		}

		private boolean isReadSmsEnabled() {
			if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS)==PackageManager.PERMISSION_GRANTED){
				return prefs.getBoolean("read_sms_status", false);
			}
			else {
				return false;
			}

		}

		private String getAfterMessage() {
			// Empty when unset, so the test voice and the dialogs start blank.
			return prefs.getString("AfterMessage", "");
		}

		private String getBeforeMessage() {
			return prefs.getString("BeforeMessage", "");
		}

		private int getVoiceSpeed() {
			// Default index 2 is used as a position in speedOptions and as the dialog's
			// preselection.
			return prefs.getInt("voice_speed", 2);
		}

		private int getVoicePitch() {
			return prefs.getInt("voice_pitch", 2);
		}

		private void saveBoolean(String key, boolean value) {
			// Shared by the check listeners and dialogs; commit() writes synchronously before the
			// next step reads the value.
			SharedPreferences.Editor preferenceEditor = prefs.edit();
			preferenceEditor.putBoolean(key, value);
			preferenceEditor.commit();
		}

		private void saveInt(String key, int value) {
			SharedPreferences.Editor preferenceEditor = prefs.edit();
			preferenceEditor.putInt(key, value);
			preferenceEditor.commit();
		}

		private void saveString(String key, String value) {
			SharedPreferences.Editor preferenceEditor = prefs.edit();
			preferenceEditor.putString(key, value);
			preferenceEditor.commit();
		}

		@Override
		public void onInit(int status) {
			// On any status other than SUCCESS the engine keeps its defaults and nothing is
			// logged.
			if (status == TextToSpeech.SUCCESS) {

				// Uses the device locale; a missing or unsupported language is only logged, so
				// speech may fail silently.
				int result = tts.setLanguage(Locale.getDefault());

				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED){
					Log.e("TextToSpeechActivity", "This language is not supported");
				}				
			}

		}

		@Override
		public void onDestroy() {
			// Don't forget to shutdown tts!
			if (tts != null) {
				// stop() ends current speech and shutdown() releases the engine; tts cannot be
				// used after this.
				tts.stop();
				tts.shutdown();
			}
			// The SMS receiver registered by this screen goes with it.
			try {
				// Unregisters the shared receiver whichever box registered it.
				getActivity().unregisterReceiver(smsReceiver);
			} catch (IllegalArgumentException e) {
				// It was not registered.
			}
			super.onDestroy();
		}
		
		private  boolean hasPhoneAndContactPermissions(){
			int phonePermission =0, contactPermission =0;
				// Both checks must return PERMISSION_GRANTED for the caller-name service to start.
				phonePermission = getContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
				contactPermission = getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
			return phonePermission==PackageManager.PERMISSION_GRANTED && contactPermission==PackageManager.PERMISSION_GRANTED;
		}

		private  boolean hasSmsAndContactPermissions(){
			int smsPermission =0, contactPermission =0;
				smsPermission = getContext().checkCallingOrSelfPermission(Manifest.permission.READ_SMS);
				contactPermission = getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
			return smsPermission==PackageManager.PERMISSION_GRANTED && contactPermission==PackageManager.PERMISSION_GRANTED;
		}

		/*Shows the rationale for SMS and contact permissions with a way to the app settings*/

		private void showSmsContactRationale(final Integer requcode){
			// Shown when code 2 is denied without a rationale. The positive button opens the app
			// details settings and sets fromSettingsSmsContact so onResume resyncs the box.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
			builder.setMessage(R.string.allowpermissionSMSContact);		
			builder.setCancelable(true);		
			Log.d("CallerNameAnnouncer", "showRationalWithActionSMS: requestCode"+ requcode);

			builder.setPositiveButton(R.string.gotosettings,new DialogInterface.OnClickListener() {		
				@Override		
				public void onClick(DialogInterface dialog, int id) {		
					dialog.cancel();		
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));		
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
					fromSettingsSmsContact = true;
					startActivity(intent);
				}		
			});		
			builder.setNegativeButton(R.string.cancel_dialogue,new DialogInterface.OnClickListener() {		
				@Override		
				public void onClick(DialogInterface dialog, int id) {		
					dialog.cancel();		
					// Unchecking runs the sender listener, which saves false and unregisters the
					// receiver when reading is off.
					if(requcode == 2)		
					{
						senderNameCheck.setChecked(false);
						Log.d("CallerNameAnnouncer", "onClick: settings off from negative button");
					}
				}
			});			
			AlertDialog alert = builder.create();			
			alert.show();	
		}

		private void showSmsRationale(final Integer requestCode){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
			builder.setMessage(R.string.allowsmspermission);		
			builder.setCancelable(true);	
			Log.d("CallerNameAnnouncer", "showRationalWithActionSMS: requestCode"+ requestCode);
			// Shows the box as checked while the dialog is open; the buttons then decide its final
			// state.
			if(requestCode == 3){
				smsReadCheck.setChecked(true);
			}
			builder.setPositiveButton(R.string.gotosettings,new DialogInterface.OnClickListener() {		
				@Override		
				public void onClick(DialogInterface dialog, int id) {		
					dialog.cancel();
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));		
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
					fromSettingsSms = true;
					startActivity(intent);
				}		
			});
			builder.setNegativeButton(R.string.cancel_dialogue,new DialogInterface.OnClickListener() {		
				@Override		
				public void onClick(DialogInterface dialog, int id) {		
					dialog.cancel();
					if(requestCode == 3)
					{
						smsReadCheck.setChecked(false);
					}
				}
			});
			AlertDialog alert = builder.create();			
			alert.show();		
		}

		//Show permission rationale for caller name functionality
		private void showCallerNamePermissionRationale(){
			// Shown when code 1 is denied without a rationale. Checking the box here runs its
			// listener, which asks for the permissions again or starts the service.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
			builder.setMessage(R.string.approvepermissions);		
			builder.setCancelable(true);
			callNameCheck.setChecked(true); //Sets this so that the switch for caller name looks in correct state when we come back from settings
			builder.setPositiveButton(R.string.gotosettings,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					callNameCheck.setChecked(true);
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));		
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					fromSettingsCallerName = true;
					// Saves true ahead of the settings visit; onResume reads it back and keeps it
					// only if both permissions are granted by then.
					saveBoolean("called_name_status", true);
					prefs=  PreferenceManager.getDefaultSharedPreferences(getActivity());
					Log.d("CallerNameAnnouncer", "showRationalWithActionCNA: caller name status"+prefs.getBoolean("called_name_status", false));
					startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.cancel_dialogue,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					callNameCheck.setChecked(false);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();			
		}
		/*
		* Requests for read phone state and contact permissions.
		* */
		public void requestPhoneAndContactPermissions(){
			String permissions [];
			// Below Android M this does nothing, since permissions there are granted at install.
			// When both are already granted it saves the flag and shows the notice but starts no
			// service.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				permissions = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
				if(!hasPhoneAndContactPermissions()){
					requestPermissions(permissions,1);
					Log.d("CallerNameAnnouncer", "requestPhoneAndContactPermissions: requesting permissions");
				}
				else{
					saveBoolean("called_name_status", true);
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
						Toast.makeText(getContext(), R.string.runbackground, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		@Override
		public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
			Log.d("CallerNameAnnouncer", "onRequestPermissionsResult: init");
			// Code 3 reads the current READ_SMS state directly instead of grantResults.
			if(requestCode==3){
				String permission = Manifest.permission.READ_SMS;
				int res = getActivity().checkCallingOrSelfPermission(permission);
				if (res == PackageManager.PERMISSION_GRANTED){
					smsReadCheck.setChecked(true);
					saveBoolean("read_sms_status", smsReadCheck.isChecked());
				}
				else if(res == PackageManager.PERMISSION_DENIED){
					// && binds tighter than ||, so this reads as (M or later and no rationale to
					// show) or earlier than M, which covers a permanent denial.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M  && !shouldShowRequestPermissionRationale(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
						Log.d("CallerNameAnnouncer", "onRequestPermissionsResult: denied don't show");
						showSmsRationale(requestCode);
					}
					else{
						smsReadCheck.setChecked(false);
						Toast.makeText(getActivity(),R.string.smspermissionallow,Toast.LENGTH_SHORT).show();
						saveBoolean("read_sms_status",smsReadCheck.isChecked());
					}
				}
			}
			else if(requestCode==2){
				// i keeps grantResults aligned with permissions. The first permanent denial shows
				// the settings dialog and returns, skipping the saves for the remaining entries.
				int i = 0;
				for(String permission : permissions) {
					// For example, with READ_SMS granted and READ_CONTACTS denied while a
					// rationale can still be shown: the first pass saves the current state, and
					// the second unchecks the box, shows a toast and saves false.
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M  && !shouldShowRequestPermissionRationale(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							showSmsContactRationale(2);
							return;
						}
						senderNameCheck.setChecked(false);
						Log.d("CallerNameAnnouncer", "onRequestPermissionsResult: settings off");
						Toast.makeText(getActivity(), R.string.permissionsrequiredsms, Toast.LENGTH_SHORT).show();
					}
					else if(hasSmsAndContactPermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							// Checked only when both SMS and contact permissions hold; RECEIVE_SMS
							// is not part of that check.
							senderNameCheck.setChecked(true);
					}
					saveBoolean("sms_name_status", senderNameCheck.isChecked());
					i++;
				}
			}
			else {
				// Any other code, including 1 from requestPhoneAndContactPermissions, is handled
				// as the caller-name request.
				int i =0;
				for(String permission : permissions) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M  && !shouldShowRequestPermissionRationale(permission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
							showCallerNamePermissionRationale();
							return;
						}
						else{
							Toast.makeText(getActivity(),R.string.permissionrequired,Toast.LENGTH_SHORT).show();
							callNameCheck.setChecked(false);
						}
					}
					else if(hasPhoneAndContactPermissions()){
						// Reached for each granted entry once both permissions hold, so
						// startService can run once per entry.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							Toast.makeText(getContext(), R.string.runbackground, Toast.LENGTH_LONG).show();
						}
						getActivity().startService(new Intent(getActivity(), CallDetectService.class));
					}
					// Saves the box state after each entry; a denial above has already unchecked
					// it, and its listener has stopped the service.
					saveBoolean("called_name_status",callNameCheck.isChecked());
					i++;
				}
			}

		}

	}

}
