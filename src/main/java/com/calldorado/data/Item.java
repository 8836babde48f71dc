/*
 * Holds one search result and converts it to and from JSON, handing each list element to the
 * toJson and fromJson of Url, Address, Phone and Email. The Boolean flags are boxed and default to
 * FALSE, and the getters read them with Boolean.TRUE.equals, so a null flag counts as false.
 * fromJson always fills the default lists, so they are never null after parsing. After setters
 * they may be null until normalize replaces them, and toJson writes a null list as an empty array.
 */
package com.calldorado.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/** One result of a number search: a person or a business with its numbers and addresses. */
public class Item implements Serializable {
	private String id;
	private String type;
	private String source;
	/**
	 * Boxed like business and spam, so a setter may pass null. putOpt in toJson then leaves the
	 * key out, and fromJson reads it back as false.
	 */
	private Boolean verified = Boolean.FALSE;
	private String name;
	private Boolean business = Boolean.FALSE;
	private Boolean spam = Boolean.FALSE;
	private ArrayList<Url> urls = new ArrayList<>();
	private ArrayList<String> categories = new ArrayList<>();
	private ArrayList<Address> addresses = new ArrayList<>();
	private ArrayList<Phone> phones = new ArrayList<>();
	private ArrayList<Email> emails = new ArrayList<>();

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBusiness() {
		return Boolean.TRUE.equals(business);
	}

	public void setBusiness(Boolean business) {
		this.business = business;
	}

	public boolean isSpam() {
		return Boolean.TRUE.equals(spam);
	}

	public void setSpam(Boolean spam) {
		this.spam = spam;
	}

	/**
	 * These setters store the reference they are given, so later changes to the caller's list show
	 * here, and a null list stays null until normalize.
	 */
	public void setUrls(ArrayList<Url> urls) {
		this.urls = urls;
	}

	public void setCategories(ArrayList<String> categories) {
		this.categories = categories;
	}

	public ArrayList<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<Address> addresses) {
		this.addresses = addresses;
	}

	public ArrayList<Phone> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<Phone> phones) {
		this.phones = phones;
	}

	public void setEmails(ArrayList<Email> emails) {
		this.emails = emails;
	}

	public boolean hasName() {
		// TextUtils.isEmpty is true only for null and "", so a name of only spaces counts as a
		// name until normalize has trimmed it.
		return !TextUtils.isEmpty(name);
	}

	/** True when the item has a name and at least one address to show. */
	public boolean isValid() {
		// A contact-based item from Search.fromContact sets only a name and phones, so it has an
		// empty address list and is not valid.
		return hasName() && addresses != null && !addresses.isEmpty();
	}

	/** Replaces missing lists with empty ones and trims the name. */
	public void normalize() {
		// Trimming makes a name of " " become "", which hasName and isValid then treat as no name.
		if (name != null) name = name.trim();
		if (urls == null) urls = new ArrayList<>();
		if (categories == null) categories = new ArrayList<>();
		if (addresses == null) addresses = new ArrayList<>();
		if (phones == null) phones = new ArrayList<>();
		if (emails == null) emails = new ArrayList<>();
	}

	static JSONObject toJson(Item item) throws JSONException {
		// putOpt leaves out null fields. fromJson then reads a missing string back as null and a
		// missing flag back as false.
		JSONObject json = new JSONObject().putOpt("id", item.id).putOpt("type", item.type).putOpt("source", item.source)
				.putOpt("verified", item.verified).putOpt("name", item.name).putOpt("business", item.business)
				.putOpt("spam", item.spam);
		JSONArray array = new JSONArray();
		// A null list still writes an empty array, so every list key is always present in the
		// output.
		if (item.urls != null) for (Url url : item.urls) array.put(Url.toJson(url));
		json.put("urls", array);
		array = new JSONArray();
		if (item.categories != null) for (String category : item.categories) array.put(category);
		json.put("categories", array);
		array = new JSONArray();
		if (item.addresses != null) for (Address address : item.addresses) array.put(Address.toJson(address));
		json.put("addresses", array);
		array = new JSONArray();
		if (item.phones != null) for (Phone phone : item.phones) array.put(Phone.toJson(phone));
		json.put("phones", array);
		array = new JSONArray();
		if (item.emails != null) for (Email email : item.emails) array.put(Email.toJson(email));
		json.put("emails", array);
		return json;
	}

	static Item fromJson(JSONObject json) {
		Item item = new Item();
		item.id = json.optString("id", null);
		item.type = json.optString("type", null);
		item.source = json.optString("source", null);
		// optBoolean gives false for a missing key, so a flag that was null when written comes
		// back as FALSE, not null.
		item.verified = json.optBoolean("verified");
		item.name = json.optString("name", null);
		item.business = json.optBoolean("business");
		item.spam = json.optBoolean("spam");
		JSONArray array = json.optJSONArray("urls");
		// The loop condition checks the array for null first, so a missing key leaves the default
		// empty list in place instead of throwing.
		for (int i = 0; array != null && i < array.length(); i++) item.urls.add(Url.fromJson(array.optJSONObject(i)));
		array = json.optJSONArray("categories");
		for (int i = 0; array != null && i < array.length(); i++) item.categories.add(array.optString(i));
		array = json.optJSONArray("addresses");
		for (int i = 0; array != null && i < array.length(); i++) item.addresses.add(Address.fromJson(array.optJSONObject(i)));
		array = json.optJSONArray("phones");
		for (int i = 0; array != null && i < array.length(); i++) item.phones.add(Phone.fromJson(array.optJSONObject(i)));
		array = json.optJSONArray("emails");
		for (int i = 0; array != null && i < array.length(); i++) item.emails.add(Email.fromJson(array.optJSONObject(i)));
		return item;
	}

	@Override
	public String toString() {
		// id, type, source, urls, categories and emails are left out. The lists print through
		// their elements' toString, so each phone shows as "number (type)".
		return "Item{name=" + name + ", business=" + business + ", spam=" + spam + ", phones=" + phones
				+ ", addresses=" + addresses + "}";
	}
}
