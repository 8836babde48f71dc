/*
 * Serves contact lookups in Robolectric tests: install fills a static number-to-name map and
 * registers this provider under the contacts authority, and query returns one row when the URI's
 * last path segment is a key, else an empty cursor.
 */
package callid.name.announcer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The phone's contacts for tests: answers PhoneLookup queries from a map of numbers to names. */
public class FakeContactsProvider extends ContentProvider {
	/**
	 * Static and shared by every instance Robolectric creates; install clears it first, so each
	 * call replaces the earlier contacts.
	 */
	static final Map<String, String> contacts = new HashMap<>();

	/** Installs the provider with these number, name pairs. */
	public static void install(String... numberAndName) {
		contacts.clear();
		for (int i = 0; i < numberAndName.length; i += 2) contacts.put(numberAndName[i], numberAndName[i + 1]);
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		// Matched exactly as the URI carries it, so "+45 22 33 44 55" would not find
		// "+4522334455".
		String number = uri.getLastPathSegment();
		String name = contacts.get(number);
		if (name != null) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				// Only the name, number and _ID columns are filled, _ID always with 1L; any other
				// requested column gets null.
				row[i] = column.equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? name
						: column.equals(ContactsContract.PhoneLookup.NUMBER) ? number
						: column.equals(ContactsContract.PhoneLookup._ID) ? (Object) 1L : null;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
