package com.calldorado.android;

import java.util.Iterator;
import java.util.LinkedHashSet;

/** The numbers searched lately, newest last, at most {@link #MAX} of them. */
public class SearchCache {
	static final int MAX = 50;
	private final LinkedHashSet<String> numbers = new LinkedHashSet<>();

	public synchronized void add(String number) {
		numbers.remove(number);
		numbers.add(number);
		if (numbers.size() > MAX) {
			Iterator<String> oldest = numbers.iterator();
			oldest.next();
			oldest.remove();
		}
	}

	public synchronized boolean contains(String number) {
		return numbers.contains(number);
	}
}
