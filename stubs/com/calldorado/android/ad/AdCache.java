package com.calldorado.android.ad;

import com.calldorado.android.ClientConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cache of loaded aftercall ads. No ad network is reached, so every load ends
 * unfilled; the cache keeps those results and the load interval from the config.
 */
public class AdCache {
	private final List<AdResultSet> results = new ArrayList<>();
	private int loadInterval;

	public synchronized void clear() {
		results.clear();
	}

	public synchronized void applyConfig(ClientConfig config) {
		loadInterval = config.getAdLoadInterval();
	}

	public synchronized void add(AdResultSet result) {
		results.add(result);
	}

	public synchronized List<AdResultSet> getResults() {
		return new ArrayList<>(results);
	}
}
