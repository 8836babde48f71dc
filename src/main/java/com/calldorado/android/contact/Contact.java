package com.calldorado.android.contact;

/** A contact found in the phone's address book for a number. */
public class Contact {
	private final long id;
	private final String name;
	private final String number;
	private final String photoUri;

	public Contact(long id, String name, String number, String photoUri) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.photoUri = photoUri;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getPhotoUri() {
		return photoUri;
	}
}
