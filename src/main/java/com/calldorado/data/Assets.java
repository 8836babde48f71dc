/*
 * Keeps a dated map from client id to AssetEntry and writes it as {"date": millis, "entries":
 * {clid: entry}}. fromJson reads back exactly that shape and delegates each entry to AssetEntry,
 * so the two methods must change together.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/** Entries per client id of the apps that carry this component, dated so the newest set wins. */
public class Assets {
	private Date date;
	/**
	 * Keyed by client id, so putting a second entry for the same id replaces the first.
	 */
	private final HashMap<String, AssetEntry> entries = new HashMap<>();

	public Assets(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public AssetEntry getEntry(String clid) {
		return entries.get(clid);
	}

	public static JSONObject toJson(Assets assets) throws JSONException {
		JSONObject entries = new JSONObject();
		for (String clid : assets.entries.keySet()) entries.put(clid, AssetEntry.toJson(assets.entries.get(clid)));
		// The date must be non-null here, because getTime is called on it.
		return new JSONObject().put("date", assets.date.getTime()).put("entries", entries);
	}

	public static Assets fromJson(JSONObject json) {
		// A missing "date" becomes the epoch (0 ms), and a missing "entries" object leaves the map
		// empty instead of throwing.
		Assets assets = new Assets(new Date(json.optLong("date")));
		JSONObject entries = json.optJSONObject("entries");
		if (entries != null) {
			for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
				String clid = keys.next();
				assets.entries.put(clid, AssetEntry.fromJson(entries.optJSONObject(clid)));
			}
		}
		return assets;
	}
}
