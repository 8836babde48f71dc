package com.calldorado.android.ad;

/** Stand-in for the ad settings: ads are on, as no ad network answers to turn them off. */
public class AdSettings {
	public boolean isAdsDisabled() {
		return false;
	}
}
