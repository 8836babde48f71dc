package com.calldorado.android.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calldorado.android.CalldoradoLogger;

/**
 * Stand-in for the ad loading service of older Android versions: a load asks no ad network, so
 * it only logs the request.
 */
public class AdLoadingService extends Service {
	private final IBinder binder = new Binder();

	public static void start(Context context, int callType, String from) {
		startAdLoading(context, from + ":" + callType);
	}

	public static void startAdLoading(Context context, String from) {
		CalldoradoLogger.debug("AdLoadingService", "load ad, from " + from);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
