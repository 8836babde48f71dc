/*
 * Pairs a number with a free-form type string and converts it to and from JSON for Item's phone
 * list. toString gives "number (type)" for logs.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A phone number of a search result item, with its type ("business", "mobile", "unknown"...). */
public class Phone implements Serializable {
	private String number;
	private String type;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	static JSONObject toJson(Phone phone) throws JSONException {
		// Null fields are omitted here and read back as null through optString with a null
		// default.
		return new JSONObject().putOpt("number", phone.number).putOpt("type", phone.type);
	}

	static Phone fromJson(JSONObject json) {
		Phone phone = new Phone();
		phone.number = json.optString("number", null);
		phone.type = json.optString("type", null);
		return phone;
	}

	@Override
	public String toString() {
		// A missing part prints as "null", so a phone without a type shows as "123 (null)".
		return number + " (" + type + ")";
	}
}
