/*
 * Holds the last-seen time of one entry and converts it to and from a JSON object with a single
 * "timestamp" key, so that Assets can store one per client id.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

/** What is known of one other app's copy of this component, and when it was last heard from. */
public class AssetEntry {
	private long timestamp;

	public AssetEntry(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	static JSONObject toJson(AssetEntry entry) throws JSONException {
		return new JSONObject().put("timestamp", entry.timestamp);
	}

	/**
	 * A missing "timestamp" key reads as 0 through optLong, so the entry then dates from the
	 * epoch.
	 */
	static AssetEntry fromJson(JSONObject json) {
		return new AssetEntry(json.optLong("timestamp"));
	}
}
