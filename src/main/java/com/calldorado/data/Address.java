/*
 * A serializable postal address with JSON conversion for the data package: toJson writes only the
 * parts that are set, and fromJson reads them back with absent parts as null, so a round trip
 * keeps missing parts missing.
 */
package com.calldorado.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A postal address of a search result item. */
public class Address implements Serializable {
	private String street;
	private String houseNumber;
	private String zip;
	private String city;
	private String country;
	private String countryCode;

	public void setStreet(String street) {
		this.street = street;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	static JSONObject toJson(Address address) throws JSONException {
		// putOpt skips null values, so unset parts leave no key at all.
		return new JSONObject().putOpt("street", address.street).putOpt("houseNumber", address.houseNumber)
				.putOpt("zip", address.zip).putOpt("city", address.city).putOpt("country", address.country)
				.putOpt("countryCode", address.countryCode);
	}

	static Address fromJson(JSONObject json) {
		Address address = new Address();
		// optString with a null fallback keeps absent keys null rather than turning them into
		// empty strings.
		address.street = json.optString("street", null);
		address.houseNumber = json.optString("houseNumber", null);
		address.zip = json.optString("zip", null);
		address.city = json.optString("city", null);
		address.country = json.optString("country", null);
		address.countryCode = json.optString("countryCode", null);
		return address;
	}

	@Override
	public String toString() {
		// Null parts print as "null"; e.g. with only city "Oslo" set the result is "null null,
		// null Oslo, null".
		return street + " " + houseNumber + ", " + zip + " " + city + ", " + country;
	}
}
