/*
 * Wraps the PREFS preferences file: set writes one boolean per key, and getCurrentSetting hands
 * the whole file to a new Setting, which reads the values itself.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.Setting;

/** Keeps the user's caller-ID settings; the settings screen writes them, the call chain reads them. */
public class SettingsManager {
	public static final String PREFS = "cdo_settings";
	private final SharedPreferences prefs;

	public SettingsManager(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public Setting getCurrentSetting() {
		return new Setting(prefs);
	}

	public void set(String key, boolean on) {
		prefs.edit().putBoolean(key, on).apply();
	}
}
