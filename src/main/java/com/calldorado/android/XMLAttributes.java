/*
 * Hands out one cached instance per application context and reads the host app's icon from its
 * ApplicationInfo, either as a resource entry name or drawn into PNG bytes.
 */
package com.calldorado.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/** The host app's own attributes that the component shows: its icon, by resource and as PNG. */
public class XMLAttributes {
	private static XMLAttributes instance;
	private final Context context;

	private XMLAttributes(Context context) {
		this.context = context;
	}

	public static synchronized XMLAttributes getInstance(Context context) {
		// Rebuilt when called with a different application context, and it always keeps the
		// application context, never an activity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new XMLAttributes(context.getApplicationContext());
		}
		return instance;
	}

	public boolean hasAppIconResource() {
		// 0 means the manifest declares no icon; getResourceEntryName can't resolve id 0, so check
		// this before asking for the name.
		return context.getApplicationInfo().icon != 0;
	}

	public String getAppIconResourceName() {
		return context.getResources().getResourceEntryName(context.getApplicationInfo().icon);
	}

	/** The app's icon as PNG bytes. */
	public byte[] getAppIconBytes() {
		Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
		// Drawables without a fixed size report -1, so each side is clamped to at least 1 pixel,
		// as createBitmap needs a positive size.
		int width = Math.max(1, icon.getIntrinsicWidth());
		int height = Math.max(1, icon.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, width, height);
		icon.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
