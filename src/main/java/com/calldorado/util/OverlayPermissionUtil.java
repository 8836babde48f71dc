package com.calldorado.util;

import android.content.Context;
import android.provider.Settings;

/** Whether the search badge may be drawn over other apps. */
public final class OverlayPermissionUtil {
	private OverlayPermissionUtil() {
	}

	public static boolean hasOverlayPermission(Context context) {
		return Settings.canDrawOverlays(context);
	}
}
