/*
 * Calls AdvertisingIdClient in doInBackground, off the main thread, and passes the id, or null on
 * any failure, to the callback in onPostExecute on the main thread.
 */
package com.calldorado.util;

import android.content.Context;
import android.os.AsyncTask;

import com.calldorado.android.CalldoradoLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** Reads the device's advertising id off the main thread and hands it to a callback. */
public class AdvertisingIdFetcher extends AsyncTask<Void, Void, String> {
	private final Context context;
	private final AdvertisingIdCallback callback;

	public interface AdvertisingIdCallback {
		void onAdvertisingIdReceived(String advertisingId);
	}

	public AdvertisingIdFetcher(Context context, AdvertisingIdCallback callback) {
		// Keeps the application context, so the running task holds no reference to a calling
		// Activity.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			CalldoradoLogger.warning("AdvertisingIdFetcher", "No advertising id: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String advertisingId) {
		callback.onAdvertisingIdReceived(advertisingId);
	}
}
