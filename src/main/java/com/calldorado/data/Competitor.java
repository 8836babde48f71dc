/*
 * Pairs a package name with an integer priority and converts it to and from a JSON object with
 * "packageName" and "priority" keys. PackageData serialises its list through these two static
 * methods.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

/** An app that carries this component, with its priority among them. */
public class Competitor {
	private String packageName;
	private int priority;

	public Competitor(String packageName, int priority) {
		this.packageName = packageName;
		this.priority = priority;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPriority() {
		return priority;
	}

	static JSONObject toJson(Competitor competitor) throws JSONException {
		return new JSONObject().put("packageName", competitor.packageName).put("priority", competitor.priority);
	}

	static Competitor fromJson(JSONObject json) {
		// Missing keys give a null package name and a priority of 0.
		return new Competitor(json.optString("packageName", null), json.optInt("priority"));
	}
}
