/*
 * Helpers for the call-state chain: they map TelephonyManager states to names, read the state from
 * a PHONE_STATE intent and format intent extras for logs. They also clean and check phone numbers
 * and test the call-log permission.
 */
package com.calldorado.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.List;

/** Call states and phone numbers as the call-state chain reads them. */
public final class PhoneUtils {
	private PhoneUtils() {
	}

	/**
	 * Any value other than RINGING or OFFHOOK, an unknown one included, is named IDLE.
	 */
	public static String getStateName(int state) {
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				return "RINGING";
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return "OFFHOOK";
			default:
				return "IDLE";
		}
	}

	/** The state a PHONE_STATE broadcast carries; IDLE when it carries none. */
	public static int getCallState(Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) return TelephonyManager.CALL_STATE_RINGING;
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) return TelephonyManager.CALL_STATE_OFFHOOK;
		return TelephonyManager.CALL_STATE_IDLE;
	}

	public static String getExtrasString(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) return "{}";
		StringBuilder text = new StringBuilder("{");
		for (String key : extras.keySet()) {
			// A separator goes in only after the first entry, since the text is just "{" until
			// then, giving {a=1, b=2}.
			if (text.length() > 1) text.append(", ");
			text.append(key).append('=').append(extras.get(key));
		}
		return text.append('}').toString();
	}

	/** The number without spaces, dashes, dots and brackets. */
	public static String trimNumber(String number) {
		// Letters, + and other marks stay and only these separators go, so "(030) 12-34" becomes
		// "0301234".
		return number == null ? null : number.replaceAll("[\\s\\-().]", "");
	}

	/** Digits only, with a leading + kept and 00 read as +. */
	public static String normalizeNumber(String number) {
		if (number == null) return null;
		String trimmed = number.trim();
		boolean plus = trimmed.startsWith("+") || trimmed.startsWith("00");
		String digits = trimmed.replaceAll("[^0-9]", "");
		// For "0045 1234", plus is true and digits is "00451234"; dropping the first two gives
		// "+451234". The 00 check uses the trimmed text, so a leading space does not hide it.
		if (trimmed.startsWith("00")) digits = digits.substring(2);
		return plus ? "+" + digits : digits;
	}

	/** From 3 to 15 digits, with an optional leading +. */
	public static boolean isValidNumber(String number) {
		return number != null && number.matches("\\+?[0-9]{3,15}");
	}

	public static boolean isEmergencyNumber(List<String> emergencyNumbers, String number) {
		// The list is matched exactly against the trimmed number, so "11-2" matches an entry "112"
		// but "+112" does not.
		return number != null && emergencyNumbers.contains(trimNumber(number));
	}

	public static boolean hasReadCallLogPermission(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
	}
}
