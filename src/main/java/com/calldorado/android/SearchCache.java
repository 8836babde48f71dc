/*
 * Keeps each searched number once, ordered by its latest search.
 */
package com.calldorado.android;

import java.util.LinkedHashSet;

/** The numbers searched lately, newest last. */
public class SearchCache {
	private final LinkedHashSet<String> numbers = new LinkedHashSet<>();

	public synchronized void add(String number) {
		// Remove first: re-adding an existing element would keep its old place in a LinkedHashSet.
		numbers.remove(number);
		numbers.add(number);
	}
}
