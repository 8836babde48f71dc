/*
 * Cancels a notification by id through the system NotificationManager, and records a state string
 * for that id in a private preferences file named PREFS.
 */
package com.calldorado.util;

import android.app.NotificationManager;
import android.content.Context;

/** Cancels the component's notifications and keeps the state of each, by notification id. */
public final class NotificationHelper {
	public static final String PREFS = "cdo_notifications";

	private NotificationHelper() {
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	/** Stores the state, such as "none:0" once dismissed, under the notification's id. */
	public static void updateNotificationState(Context context, String state, int notificationId) {
		// The id is stored as a decimal string key, so a later call for the same id overwrites it;
		// apply writes to disk in the background.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(String.valueOf(notificationId), state).apply();
	}
}
