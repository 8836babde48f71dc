/*
 * Builds the broadcast that carries a search answer back into the component. setPackage keeps
 * delivery inside this app's own package. Error, search and manual number are added only when
 * present, so a receiver must treat each of them as optional.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.data.Search;

import java.util.List;

/**
 * Sends a search answer to the component as SCRAPPING_COMM_END: the first Search of the results,
 * any error text, and the install's clidInit so that SearchEndHandler takes it as its own.
 */
public class ResponseSender {
	public static final String ACTION = "com.calldorado.android.intent.SCRAPPING_COMM_END";
	private final Context context;

	public ResponseSender(Context context) {
		this.context = context;
	}

	/** A non-null manualNumber marks the answer to a search the user typed. */
	public void send(String errorString, List<Object> results, String manualNumber) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("senderClidInit", CalldoradoApplication.getInstance(context).getClientConfig().getClidInit());
		if (errorString != null) {
			intent.putExtra("errorString", errorString);
		}
		// Only the first result is sent, and only when it is a Search; an empty list or another
		// result type sends no search extra.
		if (results != null && !results.isEmpty() && results.get(0) instanceof Search) {
			intent.putExtra("search", (Search) results.get(0));
		}
		if (manualNumber != null) {
			intent.putExtra("manualSearch", manualNumber);
		}
		CalldoradoLogger.debug("ResponseSender", "sending search answer " + intent.getExtras());
		context.sendBroadcast(intent);
	}
}
