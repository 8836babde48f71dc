/*
 * getMissingPermissions checks READ_PHONE_STATE and READ_CONTACTS and returns those not yet
 * granted, in the order of PERMISSIONS. requestPermissions calls it and, only when at least one is
 * missing, starts the app's launch activity. It makes no permission request itself.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calldorado.android.CalldoradoLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the caller ID needs: when some are missing, it opens the app's start
 * screen, which asks the user for them.
 */
public final class CalldoradoPermissionHandler {
	static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};

	private CalldoradoPermissionHandler() {
	}

	public static String[] getMissingPermissions(Context context) {
		List<String> missing = new ArrayList<>();
		for (String permission : PERMISSIONS) {
			// checkCallingOrSelfPermission also passes when the calling process holds the
			// permission, not only this app.
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[0]);
	}

	public static void requestPermissions(Context context) {
		String[] missing = getMissingPermissions(context);
		if (missing.length == 0) {
			return;
		}
		CalldoradoLogger.info("CalldoradoPermissionHandler", "missing permissions, opening the app: " + missing.length);
		// getLaunchIntentForPackage returns null when the app has no launcher activity, and then
		// nothing is started.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
			// an Activity, such as a service or receiver.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
