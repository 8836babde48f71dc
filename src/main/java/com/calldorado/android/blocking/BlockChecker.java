/*
 * Loads the blocked numbers from the PREFS preferences on every check and compares them with the
 * normalised incoming number. A match sets the blocked flag both on the live PhoneStateData and in
 * ClientConfig. Nothing here clears either flag when a number does not match.
 */
package com.calldorado.android.blocking;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.util.PhoneUtils;

import java.util.HashSet;
import java.util.Set;

import callerid.PhoneStateData;

/** Checks an incoming number against the user's blocked numbers and marks the call blocked. */
public final class BlockChecker {
	public static final String PREFS = "cdo_blocking";

	private BlockChecker() {
	}

	private static Set<String> getBlockedNumbers(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Copied into a new set, since the set that getStringSet returns must not be modified.
		return new HashSet<>(prefs.getStringSet("numbers", new HashSet<String>()));
	}

	public static void check(Context context, PhoneStateData phoneStateData, String number) {
		String normalized = PhoneUtils.normalizeNumber(number);
		// Stored numbers match only in the normalised form; a number that normalises to null is
		// never treated as blocked.
		if (normalized != null && getBlockedNumbers(context).contains(normalized)) {
			CalldoradoLogger.info("BlockChecker", "blocked call from " + normalized);
			phoneStateData.setBlocked(true);
			CalldoradoApplication.getInstance(context).getClientConfig().setCallBlocked(true);
		}
	}
}
