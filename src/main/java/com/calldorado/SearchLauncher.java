/*
 * Starts a manual number search by sending an encrypted SEARCH broadcast to this app's own
 * package. It then waits, through a receiver on the application context, for the matching answer
 * and opens it in CallerIdActivity.
 */
package com.calldorado;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.actionreceiver.chain.ResponseSender;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.data.Search;
import com.calldorado.manual_search.CDOPhoneNumber;
import com.calldorado.manual_search.ManualSearchManager;
import com.calldorado.util.ByteUtils;
import com.calldorado.util.CryptoUtils;
import com.calldorado.util.PhoneUtils;

import java.nio.charset.StandardCharsets;

/**
 * Runs a search that the user typed: it sends the encrypted SEARCH broadcast and, when the answer
 * comes back, shows it on the aftercall screen.
 */
public final class SearchLauncher {
	private static final String TAG = "SearchLauncher";

	private SearchLauncher() {
	}

	public static void launchSearch(final Activity activity, final CDOPhoneNumber number, String from, final boolean fromWic) {
		final String searched = number.getNumber();
		// An invalid number is only logged; nothing is registered or sent.
		if (!PhoneUtils.isValidNumber(searched)) {
			ManualSearchManager.getInstance(activity).logError("ERROR_INVALID_NUMBER");
			return;
		}
		final Context app = activity.getApplicationContext();
		// Registered before sending, so an answer that comes back quickly is not lost.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Answers for other numbers are ignored and leave the receiver registered; it
				// stays until an answer for this number arrives.
				if (!searched.equals(intent.getStringExtra("manualSearch"))) {
					return;
				}
				app.unregisterReceiver(this);
				Search search = (Search) intent.getSerializableExtra("search");
				CalldoradoLogger.info(TAG, "answer for " + searched + ": " + search);
				activity.startActivity(CallerIdActivity.searchIntent(activity, searched, search, fromWic));
			}
		}, new IntentFilter(ResponseSender.ACTION));

		// A new IV for each search, sent next to the ciphertext so the receiving side can decrypt
		// it.
		byte[] iv = CryptoUtils.generateIv();
		Intent request = new Intent("com.calldorado.android.intent.SEARCH");
		request.setPackage(activity.getPackageName());
		request.putExtra("iv", iv);
		request.putExtra("phone", ByteUtils.encode(CryptoUtils.encrypt(searched.getBytes(StandardCharsets.UTF_8), iv)));
		request.putExtra("isAb", false);
		request.putExtra("manualSearch", true);
		activity.sendBroadcast(request);
	}
}
