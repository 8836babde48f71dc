/*
 * Joins the package list and the assets into one JSON object under the keys "packages" and
 * "assets". Either part may be absent: toJson skips a null part, and fromJson leaves a missing
 * part null. Readers therefore check both getters for null.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

/** The message that apps carrying this component exchange: their package list and assets. */
public class PacemakerData {
	private PackageData packageData;
	private Assets assets;

	public PackageData getPackageData() {
		return packageData;
	}

	public void setPackageData(PackageData packageData) {
		this.packageData = packageData;
	}

	public Assets getAssets() {
		return assets;
	}

	public void setAssets(Assets assets) {
		this.assets = assets;
	}

	public static JSONObject toJson(PacemakerData data) {
		JSONObject json = new JSONObject();
		try {
			// A JSONException is printed and swallowed, so this method never throws. If writing
			// the assets fails, the result still holds the packages part.
			if (data.packageData != null) json.put("packages", PackageData.toJson(data.packageData));
			if (data.assets != null) json.put("assets", Assets.toJson(data.assets));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static PacemakerData fromJson(JSONObject json) {
		PacemakerData data = new PacemakerData();
		JSONObject packages = json.optJSONObject("packages");
		if (packages != null) data.packageData = PackageData.fromJson(packages);
		JSONObject assets = json.optJSONObject("assets");
		if (assets != null) data.assets = Assets.fromJson(assets);
		return data;
	}
}
