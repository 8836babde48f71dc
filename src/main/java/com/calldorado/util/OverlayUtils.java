/*
 * Reports, through the platform Settings check, whether the app holds the draw-over-other-apps
 * permission.
 */
package com.calldorado.util;

import android.content.Context;
import android.provider.Settings;

/** Whether the app may draw over other apps. */
public final class OverlayUtils {
	private OverlayUtils() {
	}

	public static boolean canDrawOverlay(Context context) {
		return Settings.canDrawOverlays(context);
	}
}
