/*
 * Reads the current state from the application's shared PhoneStateData and sends it under ACTION
 * as an int extra named state. The broadcast stays in-process, so only receivers registered with
 * LocalBroadcastManager get it.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Tells the component's screens, by a local broadcast, that the phone's call state changed. */
public class PhoneStateHandler {
	public static final String ACTION = "cdo_phone_state_changed";

	public void onPhoneStateChanged(Context context) {
		int state = CalldoradoApplication.getInstance(context).getPhoneStateData().getState();
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra("state", state));
	}
}
