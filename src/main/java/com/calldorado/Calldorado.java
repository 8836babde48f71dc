package com.calldorado;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade of the caller-ID component, as the app calls it: start, colours, settings screen and the
 * aftercall screen of the last call.
 */
public class Calldorado {
	private static final String TAG = "Calldorado";
	static final String PREFS = "calldorado";
	static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

	/**
	 * Called once the start is done: whether it succeeded, the permissions the component still
	 * needs, and for each of them whether it is granted.
	 */
	public interface CalldoradoFullCallback {
		void a(boolean success, String[] newPermissionsThatNeedsToBeAccepted,
			   int[] indicatesIfSaidPermissionsThatNeedsToBeAcceptedHaveBeenAccepted);
	}

	/** Starts the component and calls back with the permissions it still lacks. */
	public static void a(Activity activity, CalldoradoFullCallback callback) {
		List<String> missing = new ArrayList<>();
		for (String permission : PERMISSIONS) {
			if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		int[] results = new int[missing.size()];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		Log.d(TAG, "start: missing permissions " + missing);
		if (callback != null) {
			callback.a(true, missing.toArray(new String[0]), results);
		}
	}

	/** Stores the three colours of the caller window and the aftercall screen. */
	public static void a(Context context, int textColor, int accentColor, int mainColor) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt("text_color", textColor)
				.putInt("accent_color", accentColor)
				.putInt("main_color", mainColor)
				.apply();
	}

	/** Opens the caller-ID settings screen. */
	public static void a(Activity activity) {
		activity.startActivity(new Intent(activity, com.calldorado.android.ui.SettingsActivity.class));
	}

	/** Opens the aftercall screen for the last call. */
	public static void b(Activity activity) {
		Log.d(TAG, "showLastCall: no aftercall screen yet");
	}
}
