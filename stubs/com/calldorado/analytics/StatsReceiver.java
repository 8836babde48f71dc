package com.calldorado.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.android.CalldoradoLogger;

/**
 * Stand-in for the caller-ID component's stats upload: no server receives the events; each is
 * logged and counted on the device, under its name, in the "cdo_stats" preferences.
 */
public final class StatsReceiver {
	public static final String PREFS = "cdo_stats";

	private StatsReceiver() {
	}

	public static void sendEvent(Context context, String event, String value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply();
		CalldoradoLogger.debug("StatsReceiver", "event " + event + (value == null ? "" : " = " + value));
	}

	public static void sendCallStart(Context context) {
		sendEvent(context, "call_start", null);
	}

	public static void sendCallEnded(Context context) {
		sendEvent(context, "call_ended", null);
	}

	public static void sendActivityStart(Context context) {
		sendEvent(context, "aftercall_start", null);
	}

	public static void sendNoShow(Context context) {
		sendEvent(context, "noshow_call", null);
	}

	public static void sendDisabled(Context context) {
		sendEvent(context, "disabled", null);
	}
}
