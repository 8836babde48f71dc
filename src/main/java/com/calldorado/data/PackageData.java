/*
 * Holds a dated list of Competitor entries, written as {"date": millis, "competitors": [...]}. The
 * date is stored as epoch milliseconds so that two lists can be compared by age.
 */
package com.calldorado.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/** The list of apps carrying this component, dated so that the newest list wins. */
public class PackageData {
	private Date date;
	/**
	 * The constructor replaces this initial list with the one passed in, null included, and toJson
	 * needs it to be non-null.
	 */
	private ArrayList<Competitor> competitors = new ArrayList<>();

	public PackageData(Date date, ArrayList<Competitor> competitors) {
		this.date = date;
		this.competitors = competitors;
	}

	public Date getDate() {
		return date;
	}

	public ArrayList<Competitor> getCompetitors() {
		return competitors;
	}

	public static JSONObject toJson(PackageData data) throws JSONException {
		JSONArray array = new JSONArray();
		// Array order follows the list order. The date must be non-null for getTime.
		for (Competitor competitor : data.competitors) array.put(Competitor.toJson(competitor));
		return new JSONObject().put("date", data.date.getTime()).put("competitors", array);
	}

	public static PackageData fromJson(JSONObject json) {
		ArrayList<Competitor> competitors = new ArrayList<>();
		JSONArray array = json.optJSONArray("competitors");
		for (int i = 0; array != null && i < array.length(); i++) competitors.add(Competitor.fromJson(array.optJSONObject(i)));
		// A missing "date" gives the epoch. A missing "competitors" array gives an empty list,
		// never null.
		return new PackageData(new Date(json.optLong("date")), competitors);
	}
}
