/*
 * Stores the typed text unchanged and passes it through PhoneUtils.normalizeNumber on every
 * getNumber call, so the raw form is kept as entered.
 */
package com.calldorado.manual_search;

import com.calldorado.util.PhoneUtils;

/** A number the user typed to search for. */
public class CDOPhoneNumber {
	private final String rawNumber;

	public CDOPhoneNumber(String rawNumber) {
		this.rawNumber = rawNumber;
	}

	/** The number in the normalised form that searches use. */
	public String getNumber() {
		return PhoneUtils.normalizeNumber(rawNumber);
	}
}
