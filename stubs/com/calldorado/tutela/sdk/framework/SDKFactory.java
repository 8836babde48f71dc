/*
 * Keeps one shared instance whose active flag follows whether the last initialising key was
 * non-empty, until stopAnaService clears it; setAaid does nothing.
 */
package com.calldorado.tutela.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * Stand-in for the Tutela network-measurement SDK. It measures nothing: initialising with a key
 * marks its service active and answers with the "SdkDeploymentKeyBroadcast" that the real SDK
 * sends, saying whether a key was given.
 */
public final class SDKFactory {
	private static final SDKFactory sdk = new SDKFactory();
	private boolean serviceActive;

	public static SDKFactory getTheSDK() {
		return sdk;
	}

	public void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		context.registerReceiver(receiver, filter);
	}

	public void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	public void initializeWithApiKey(String apiKey, Context context) {
		serviceActive = !TextUtils.isEmpty(apiKey);
		context.sendBroadcast(new Intent("SdkDeploymentKeyBroadcast").putExtra("SdkDeploymentKeyStatusExtra", serviceActive));
	}

	public boolean isAnaServiceActive(Context context) {
		return serviceActive;
	}

	public void stopAnaService() {
		serviceActive = false;
	}

	public void setAaid(String aaid, Context context) {
	}
}
