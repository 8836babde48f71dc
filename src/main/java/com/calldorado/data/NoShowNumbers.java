/*
 * Parses a JSON array string into the list of numbers and never throws.
 */
package com.calldorado.data;

import org.json.JSONArray;

import java.util.ArrayList;

/** Numbers for which the user asked never to see the aftercall screen again. */
public class NoShowNumbers {
	private final ArrayList<String> numbers = new ArrayList<>();

	public ArrayList<String> getNumbers() {
		return numbers;
	}

	public static NoShowNumbers fromJson(String json) {
		NoShowNumbers noShow = new NoShowNumbers();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) noShow.numbers.add(array.getString(i));
		} catch (Exception e) {
			return noShow;
		}
		return noShow;
	}
}
