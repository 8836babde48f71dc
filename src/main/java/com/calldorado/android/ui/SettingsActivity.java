/*
 * Builds a scrolling list of switches, one per setting key, each showing and changing that key
 * through the shared SettingsManager. When a change takes the caller ID from enabled to disabled
 * and re-opt-in is allowed, an alarm is set to broadcast the re-opt-in notification request to
 * ReoptinNotificationReceiver a day later.
 */
package com.calldorado.android.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.SettingsManager;
import com.calldorado.android.notifications.ReoptinNotificationReceiver;
import com.calldorado.data.Setting;

/**
 * The caller-ID settings: a switch for each {@link Setting}. Turning the caller ID off while
 * re-opt-in is on asks for the re-opt-in notification a day later.
 */
public class SettingsActivity extends AppCompatActivity {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
	 */
	static final long REOPTIN_DELAY_MS = 24L * 60 * 60 * 1000;
	static final int REOPTIN_NOTIFICATION_ID = 4711;
	/**
	 * Read by the same index as Setting.KEYS, so the two arrays must keep the same length and
	 * order; a key without a label throws ArrayIndexOutOfBoundsException while the screen is
	 * built.
	 */
	private static final int[] LABELS = {R.string.cdo_setting_wic, R.string.cdo_setting_wic_contact,
			R.string.cdo_setting_unknown_caller, R.string.cdo_setting_completed_call,
			R.string.cdo_setting_completed_call_in_contacts, R.string.cdo_setting_missed_call,
			R.string.cdo_setting_missed_call_in_contacts, R.string.cdo_setting_no_answer,
			R.string.cdo_setting_no_answer_in_contacts, R.string.cdo_setting_call_reminder, R.string.cdo_setting_reoptin};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.cdo_settings_title);
		final SettingsManager settings = CalldoradoApplication.getInstance(this).getSettingsManager();
		Setting current = settings.getCurrentSetting();
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(32, 16, 32, 16);
		for (int i = 0; i < Setting.KEYS.length; i++) {
			final String key = Setting.KEYS[i];
			SwitchCompat toggle = new SwitchCompat(this);
			toggle.setTag(key);
			toggle.setText(LABELS[i]);
			toggle.setPadding(0, 16, 0, 16);
			toggle.setChecked(current.isOn(key));
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// The state before the change is read first so the alarm is set only on the
					// transition to disabled, not on every later toggle while already disabled.
					boolean wasDisabled = settings.getCurrentSetting().isDisabled();
					settings.set(key, isChecked);
					Setting now = settings.getCurrentSetting();
					if (!wasDisabled && now.isDisabled() && now.isReoptinAllowed()) {
						scheduleReoptin();
					}
				}
			});
			list.addView(toggle);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	void scheduleReoptin() {
		Intent show = new Intent(this, ReoptinNotificationReceiver.class)
				.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW")
				.putExtra("notificationId", REOPTIN_NOTIFICATION_ID);
		// The fixed request code and identical intent give the same PendingIntent each time, so
		// FLAG_UPDATE_CURRENT refreshes its extras and the new alarm replaces a pending one
		// instead of adding a second.
		PendingIntent pending = PendingIntent.getBroadcast(this, REOPTIN_NOTIFICATION_ID, show,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP counts in wall-clock time and wakes the device when due; set is inexact, so
		// delivery may come somewhat later than a day.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REOPTIN_DELAY_MS, pending);
	}
}
