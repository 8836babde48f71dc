/*
 * Turns system close-dialog broadcasts into a home-key callback. A caller first sets a listener,
 * which also creates the receiver. startWatching then registers that receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS, and stopWatching unregisters it. If setListener was not called
 * first, both calls do nothing. Only broadcasts whose reason extra is "homekey" reach the
 * listener; other reasons are only logged.
 */
package com.calldorado.android.search_dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calldorado.android.CalldoradoLogger;

public class HomeKeyWatcher
{

	private Context context;
	private IntentFilter filter;
	private HomeKeyListener listener;
	private HomeKeyReceiver receiver;

	public HomeKeyWatcher(Context context)
	{
		this.context = context;
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	/**
	 * set on home key pressed listener
	 */
	public final void setListener(HomeKeyListener listener)
	{
		this.listener = listener;
		receiver = new HomeKeyReceiver();
	}

	/**
	 * start watch home key pressed
	 */
	public final void startWatching()
	{
		try
		{
			// Registration errors are caught and logged, so a failed start leaves the watcher
			// silent instead of throwing.
			if (receiver != null)
			{
				context.registerReceiver(receiver, filter);
			}
		} catch (Exception e)
		{
			CalldoradoLogger.error("HomeKeyWatcher", e.getMessage());
		}
	}

	/**
	 * stop watch home key pressed
	 */
	public final void stopWatching()
	{
		try
		{
			if (receiver != null)
			{
				// Unregistering a receiver that is not registered throws IllegalArgumentException.
				// The catch turns a repeated stop into a logged error.
				context.unregisterReceiver(receiver);
			}
		} catch (Exception e)
		{
			CalldoradoLogger.error("HomeKeyWatcher", e.getMessage());
		}
	}

	/**
	 * home key pressed listener
	 */
	public interface HomeKeyListener
	{
		void onHomeKeyPressed();
	}

	class HomeKeyReceiver extends BroadcastReceiver
	{
		final String reasonKey = "reason";
		final String globalActionsReason = "globalactions";
		final String recentAppsReason = "recentapps";
		final String homeKeyReason = "homekey";

		HomeKeyReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
			{
				String reason = intent.getStringExtra(reasonKey);
				// Broadcasts without a reason extra are ignored.
				if (reason != null)
				{
					CalldoradoLogger.debug("HomeKeyWatcher","action:" + action + ",reason:" + reason);
					if (listener != null)
					{
						if (reason.equals(homeKeyReason))
						{
							listener.onHomeKeyPressed();
						}
						else if (reason.equals(recentAppsReason))
						{
							// recent apps button was just pressed
						}
					}
				}
			}
		}
	}
}
