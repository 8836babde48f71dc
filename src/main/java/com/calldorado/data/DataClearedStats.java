/*
 * Converts a count and a list of package names to and from a JSON string of the form {"count": n,
 * "packages": [...]}. Both directions catch every exception and return null, so callers check for
 * null rather than catching anything.
 */
package com.calldorado.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** How many times other apps that carry this component had their data cleared, and which ones. */
public class DataClearedStats {
	private int count;
	private ArrayList<String> packages = new ArrayList<>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<String> getPackages() {
		return packages;
	}

	public void setPackages(ArrayList<String> packages) {
		this.packages = packages;
	}

	public static String toJson(DataClearedStats stats) {
		try {
			// The JSONArray is built from the list and keeps its order.
			return new JSONObject().put("count", stats.count).put("packages", new JSONArray(stats.packages)).toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static DataClearedStats fromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			DataClearedStats stats = new DataClearedStats();
			// getInt and getJSONArray throw when their key is missing, so a string lacking either
			// key gives null, never a half-filled object.
			stats.count = object.getInt("count");
			JSONArray array = object.getJSONArray("packages");
			for (int i = 0; i < array.length(); i++) stats.packages.add(array.getString(i));
			return stats;
		} catch (Exception e) {
			return null;
		}
	}
}
