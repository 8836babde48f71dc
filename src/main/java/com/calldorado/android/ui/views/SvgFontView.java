/*
 * A centred 24sp text view whose typeface is the icon font, so the icon string set on it draws as
 * that font's glyphs.
 */
package com.calldorado.android.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** Draws one glyph of the component's icon font (assets/fonts/cdo_icons.ttf). */
public class SvgFontView extends AppCompatTextView {
	private static Typeface iconFont;

	public SvgFontView(Context context) {
		super(context);
		setTypeface(getIconFont(context));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		setGravity(Gravity.CENTER);
	}

	public SvgFontView(Context context, String icon) {
		this(context);
		setIcon(icon);
	}

	/**
	 * Loaded from assets once and shared by every instance; synchronization keeps concurrent first
	 * uses from loading it twice.
	 */
	private static synchronized Typeface getIconFont(Context context) {
		if (iconFont == null) {
			iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/cdo_icons.ttf");
		}
		return iconFont;
	}

	public void setIcon(String icon) {
		setText(icon);
	}
}
