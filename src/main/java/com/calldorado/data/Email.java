/*
 * Keeps an address and its type and maps them to a JSON object, and Item serialises its e-mail
 * list through these two static methods.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** An e-mail address of a search result item. */
public class Email implements Serializable {
	private String email;
	private String type;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setType(String type) {
		this.type = type;
	}

	static JSONObject toJson(Email email) throws JSONException {
		// putOpt skips null values, so an unset field is left out of the JSON and reads back as
		// null through optString with a null default.
		return new JSONObject().putOpt("email", email.email).putOpt("type", email.type);
	}

	static Email fromJson(JSONObject json) {
		Email email = new Email();
		email.email = json.optString("email", null);
		email.type = json.optString("type", null);
		return email;
	}
}
