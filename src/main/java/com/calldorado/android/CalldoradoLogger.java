/*
 * Thin static wrapper over android.util.Log where each level keeps the caller's tag and passes the
 * message through String.valueOf, so a null message logs as the text "null" instead of failing.
 */
package com.calldorado.android;

import android.util.Log;

/**
 * The caller-ID component's log, on Android's log under the caller's tag.
 */
public final class CalldoradoLogger {
	private CalldoradoLogger() {
	}

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void warning(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	public static void logException(String tag, String message, Throwable throwable) {
		Log.e(tag, String.valueOf(message), throwable);
	}
}
