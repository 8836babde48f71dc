/*
 * Entry point for broadcasts: onReceive drops intents without an action and passes the rest to
 * dispatch. dispatch links five handlers in a fixed order and hands the intent to the first one.
 * dispatch is static, so other code can run an intent through the same chain without a receiver
 * instance.
 */
package com.calldorado.android.actionreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.actionreceiver.chain.BaseIntentHandler;
import com.calldorado.android.actionreceiver.chain.CallStateReceiver;
import com.calldorado.android.actionreceiver.chain.PacemakerHandler;
import com.calldorado.android.actionreceiver.chain.PackageRemovedHandler;
import com.calldorado.android.actionreceiver.chain.ReEngagementHandler;
import com.calldorado.android.actionreceiver.chain.SearchEndHandler;

/**
 * The component's receiver for call states, its own broadcasts and package changes. Each intent
 * runs through a new chain of handlers, since CallStateReceiver reads the previous call state
 * only when it is made.
 */
public class ActionReceiver extends BroadcastReceiver {
	private static final String TAG = "ActionReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		dispatch(context, intent);
	}

	public static void dispatch(Context context, Intent intent) {
		CalldoradoLogger.debug(TAG, "dispatch " + intent.getAction());
		// Handlers are built fresh for every intent. The setNext calls below fix the order in
		// which the handlers see it, and BaseIntentHandler decides whether an intent moves on to
		// the next handler.
		BaseIntentHandler callState = new CallStateReceiver(context);
		BaseIntentHandler searchEnd = new SearchEndHandler(context);
		BaseIntentHandler reEngagement = new ReEngagementHandler(context);
		BaseIntentHandler packageRemoved = new PackageRemovedHandler(context);
		BaseIntentHandler pacemaker = new PacemakerHandler(context);
		callState.setNext(searchEnd);
		searchEnd.setNext(reEngagement);
		reEngagement.setNext(packageRemoved);
		packageRemoved.setNext(pacemaker);
		callState.handleIntent(intent);
	}
}
