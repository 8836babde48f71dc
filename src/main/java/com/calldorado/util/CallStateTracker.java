/*
 * Each trackCall adds one to "inactive_calls" and stores the current time under
 * "last_inactive_call" in the "cdo_call_tracking" preferences. It then logs the new count under
 * the caller's tag and sends a "call_while_inactive" event through StatsReceiver.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoLogger;

/** Counts the calls that start while the caller ID is not active, and when the last one was. */
public final class CallStateTracker {
	public static final String PREFS = "cdo_call_tracking";

	private CallStateTracker() {
	}

	public static void trackCall(Context context, String tag) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The count starts from 0 when the key is absent, so the first call stores 1.
		int count = prefs.getInt("inactive_calls", 0) + 1;
		prefs.edit().putInt("inactive_calls", count).putLong("last_inactive_call", System.currentTimeMillis()).apply();
		CalldoradoLogger.info(tag, "Call while inactive, count = " + count);
		StatsReceiver.sendEvent(context, "call_while_inactive", null);
	}
}
