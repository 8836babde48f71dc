/*
 * Keeps one shared instance per application context, backed by the "cdo_manual_search"
 * preferences, where logError records the last error text and a running count of errors.
 * getInstance is synchronized so that two threads don't each build an instance.
 */
package com.calldorado.manual_search;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.android.CalldoradoLogger;

/** Keeps the outcome of the user's manual searches: the last error and how many there were. */
public class ManualSearchManager {
	private static ManualSearchManager instance;
	/** The application the instance belongs to; another one gets its own instance. */
	private Context appContext;
	private final SharedPreferences prefs;

	private ManualSearchManager(Context context) {
		prefs = context.getSharedPreferences("cdo_manual_search", Context.MODE_PRIVATE);
	}

	public static synchronized ManualSearchManager getInstance(Context context) {
		// Compared by reference: a context from another application replaces the instance, and
		// with it the preferences file that is read.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new ManualSearchManager(context.getApplicationContext());
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	public void logError(String error) {
		CalldoradoLogger.warning("ManualSearchManager", "manual search error " + error);
		// Reads the counter and writes it back plus one, so the first error stores 1. apply writes
		// to disk in the background.
		prefs.edit().putString("lastError", error).putInt("errors", prefs.getInt("errors", 0) + 1).apply();
	}
}
