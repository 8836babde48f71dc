package com.calldorado.analytics;

import android.content.Context;

import com.calldorado.android.CalldoradoLogger;

/** Stand-in for the analytics upload of third-party starts: the event is only logged. */
public final class AnalyticsEvents {
	private AnalyticsEvents() {
	}

	public static void trackEvent(Context context, String event) {
		CalldoradoLogger.debug("AnalyticsEvents", "track " + event);
	}
}
