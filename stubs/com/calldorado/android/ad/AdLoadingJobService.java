package com.calldorado.android.ad;

import android.content.Context;

/**
 * Stand-in for the ad loading job of newer Android versions: it loads as {@link AdLoadingService}
 * does, at once instead of as a scheduled job.
 */
public final class AdLoadingJobService {
	private AdLoadingJobService() {
	}

	public static void startAdLoading(Context context, String from) {
		AdLoadingService.startAdLoading(context, from);
	}
}
