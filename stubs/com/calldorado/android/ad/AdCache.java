package com.calldorado.android.ad;

import com.calldorado.android.ClientConfig;

/**
 * Stand-in for the cache of loaded aftercall ads. No ad network is reached, so no ad is ever
 * loaded and there is nothing to keep.
 */
public class AdCache {
	public synchronized void clear() {
	}

	public synchronized void applyConfig(ClientConfig config) {
	}
}
