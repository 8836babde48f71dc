/*
 * Immutable name and photo URI pair that ContactApi builds from the first matching contacts row;
 * either value may be null.
 */
package com.calldorado.android.contact;

/** A contact found in the phone's address book for a number. */
public class Contact {
	private final String name;
	private final String photoUri;

	public Contact(String name, String photoUri) {
		this.name = name;
		this.photoUri = photoUri;
	}

	public String getName() {
		return name;
	}

	public String getPhotoUri() {
		return photoUri;
	}
}
