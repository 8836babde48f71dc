/*
 * Caches the window manager, default display and display metrics of a context in static fields.
 * init must run before getScreenWidth or getScreenHeight, because those read the cached metrics,
 * which are null until then.
 */
package com.calldorado.android.search_dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenMetrics
{

	private static WindowManager windowManager;

	private static Display display;

	private static DisplayMetrics displayMetrics;




	public static void init(Context context)
	{
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		

		displayMetrics = context.getResources().getDisplayMetrics();
		display = windowManager.getDefaultDisplay();

	}

	public static int getScreenWidth()
	{
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight()
	{
		return displayMetrics.heightPixels;
	}


}
