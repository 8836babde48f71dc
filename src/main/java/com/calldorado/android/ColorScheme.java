/*
 * Gives the caller window and aftercall screen their colours. App-chosen colours are stored in the
 * PREFS file and read back with fixed defaults, while the spam flag makes every getter return
 * fixed colours, whatever was stored. The gradient start and the search background share the main
 * colour, and the gradient end uses the accent.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The colours of the caller window and the aftercall screen, from the three that the app sets
 * with Calldorado.setColors(context, text, accent, main); a spam caller gets red instead.
 */
public class ColorScheme {
	public static final String PREFS = "calldorado";
	private static final int SPAM_START = Color.parseColor("#C62828");
	private static final int SPAM_END = Color.parseColor("#EF5350");
	private static final int DEFAULT_TEXT = Color.parseColor("#ECEFF1");
	private static final int DEFAULT_ACCENT = Color.parseColor("#78909C");
	private static final int DEFAULT_MAIN = Color.parseColor("#37474F");
	private final SharedPreferences prefs;

	ColorScheme(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Stores the app's text, accent and main colours, which the getters below read. */
	public void setColors(int textColor, int accentColor, int mainColor) {
		// All three colours go in one edit, so a reader never sees only some of them updated.
		prefs.edit().putInt("text_color", textColor).putInt("accent_color", accentColor).putInt("main_color", mainColor).apply();
	}

	public int getTextColor(boolean spam) {
		return spam ? Color.WHITE : prefs.getInt("text_color", DEFAULT_TEXT);
	}

	public int getContactNameColor() {
		return getTextColor(false);
	}

	public int getGradientStartColor(boolean spam) {
		return spam ? SPAM_START : prefs.getInt("main_color", DEFAULT_MAIN);
	}

	public int getGradientEndColor(boolean spam) {
		return spam ? SPAM_END : prefs.getInt("accent_color", DEFAULT_ACCENT);
	}

	public int getSearchBackgroundColor(boolean spam) {
		return getGradientStartColor(spam);
	}
}
