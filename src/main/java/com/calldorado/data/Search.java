/*
 * Holds the outcome of a number lookup: a status code, the number searched and the items found.
 * fromContact builds one from a phone contact, and markNoResult empties an existing one. toJson
 * and fromJson round-trip through Item's JSON methods and both turn null into null. The static
 * helpers hasItems and getFirstItem also accept a null search.
 */
package com.calldorado.data;

import android.content.Context;
import android.text.TextUtils;

import com.calldorado.android.contact.Contact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The result of a number search: a status (0 found, 100 no result) and the items found. It travels
 * as a Serializable extra and as JSON in the aftercall bundle.
 */
public class Search implements Serializable {
	public static final int STATUS_OK = 0;
	public static final int STATUS_NO_RESULT = 100;

	/**
	 * A new Search starts at 0, which equals STATUS_OK, so fromContact results count as found
	 * without setting the status.
	 */
	private int status;
	private String number;
	private ArrayList<Item> items = new ArrayList<>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public boolean hasNumber() {
		return !TextUtils.isEmpty(number);
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/** Turns this into an empty answer: no items, status "no result". */
	public void markNoResult() {
		status = STATUS_NO_RESULT;
		// A new list is assigned rather than clearing the old one, so a list earlier handed out by
		// getItems or passed to setItems keeps its items.
		items = new ArrayList<>();
	}

	public static boolean hasItems(Search search) {
		return search != null && search.items != null && !search.items.isEmpty();
	}

	public static Item getFirstItem(Search search) {
		// A null search, a null list or an empty list all give null here.
		return hasItems(search) ? search.items.get(0) : null;
	}

	/** A search answered from the phone's contacts, or null when the number is no contact. */
	public static Search fromContact(Context context, Contact contact, String number) {
		// A contact whose name is null gives null too, so a non-null result always has a named
		// item.
		if (contact == null || contact.getName() == null) {
			return null;
		}
		Item item = new Item();
		item.setName(contact.getName());
		ArrayList<Phone> phones = new ArrayList<>();
		Phone phone = new Phone();
		phone.setNumber(number);
		// The phone carries the number exactly as passed in, with type "contact" to show it came
		// from the phone's contacts.
		phone.setType("contact");
		phones.add(phone);
		item.setPhones(phones);
		Search search = new Search();
		search.setNumber(number);
		// The item goes straight into the default list. The status stays 0, which is STATUS_OK.
		search.items.add(item);
		return search;
	}

	public static JSONObject toJson(Search search) {
		if (search == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray();
			if (search.items != null) {
				for (Item item : search.items) array.put(Item.toJson(item));
			}
			// putOpt omits a null number, which fromJson then reads back as null.
			return new JSONObject().put("status", search.status).putOpt("number", search.number).put("items", array);
		} catch (JSONException e) {
			// One failing item makes the whole result null rather than a partial object.
			return null;
		}
	}

	public static Search fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		Search search = new Search();
		// A missing "status" reads as 0, which is STATUS_OK.
		search.status = json.optInt("status");
		search.number = json.optString("number", null);
		JSONArray array = json.optJSONArray("items");
		for (int i = 0; array != null && i < array.length(); i++) {
			search.items.add(Item.fromJson(array.optJSONObject(i)));
		}
		return search;
	}

	@Override
	public String toString() {
		return "Search{status=" + status + ", number=" + number + ", items=" + items + "}";
	}
}
