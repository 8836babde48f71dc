/*
 * Keeps a single web address and converts it to and from a JSON object under "url" for Item's list
 * of urls.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A web address of a search result item. */
public class Url implements Serializable {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	static JSONObject toJson(Url url) throws JSONException {
		// A null url gives an empty object, which fromJson reads back as null.
		return new JSONObject().putOpt("url", url.url);
	}

	static Url fromJson(JSONObject json) {
		Url url = new Url();
		url.url = json.optString("url", null);
		return url;
	}
}
