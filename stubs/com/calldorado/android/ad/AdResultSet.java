package com.calldorado.android.ad;

/** Stand-in for the outcome of one ad load: which request it was and whether an ad came. */
public class AdResultSet {
	private final String from;
	private final boolean filled;

	public AdResultSet(String from, boolean filled) {
		this.from = from;
		this.filled = filled;
	}
}
