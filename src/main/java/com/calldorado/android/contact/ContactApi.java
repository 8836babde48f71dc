/*
 * One shared instance queries the PhoneLookup filter URI for a number and turns the first row into
 * a Contact.
 */
package com.calldorado.android.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/** Looks numbers up in the phone's contacts. */
public class ContactApi {
	private static final ContactApi instance = new ContactApi();

	public static ContactApi getInstance() {
		return instance;
	}

	/** The first contact with this number, or null when none has it or contacts can't be read. */
	public Contact getContact(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		// The number is URI-encoded so characters such as + or # stay part of the path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
		// try-with-resources closes the cursor on every return. Without permission to read
		// contacts, the query throws SecurityException, which is treated as no match.
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return new Contact(cursor.getString(0), cursor.getString(1));
			}
		} catch (IllegalArgumentException | SecurityException e) {
			return null;
		}
		return null;
	}
}
