/*
 * Opens cdo_events.db at schema version 1, with one instance per application context, and adds
 * EventModel rows to tbl_events. Booleans are stored as 0 or 1 and enums by name. insert returns
 * the new row id, or -1 when SQLite's insert fails.
 */
package com.calldorado.android.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The events table, in the component's SQLite database. */
public class EventDao extends SQLiteOpenHelper {
	public static final String TABLE = "tbl_events";
	private static EventDao instance;
	/** The application the instance belongs to; another one gets its own instance. */
	private Context appContext;

	private EventDao(Context context) {
		super(context, "cdo_events.db", null, 1);
	}

	public static synchronized EventDao getInstance(Context context) {
		// The check compares contexts by identity, so only a different application context builds
		// a new helper.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new EventDao(context.getApplicationContext());
			// appContext is recorded right after construction, so the next call with the same
			// application reuses this instance.
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, business INTEGER, "
				+ "spam INTEGER, in_contacts INTEGER, category TEXT, date TEXT, source TEXT, phone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so stored events are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public long insert(EventModel event) {
		ContentValues values = new ContentValues();
		// type and category must not be null, since name() is called on both.
		values.put("type", event.type.name());
		values.put("business", event.business ? 1 : 0);
		values.put("spam", event.spam ? 1 : 0);
		values.put("in_contacts", event.inContacts ? 1 : 0);
		values.put("category", event.category.name());
		values.put("date", event.date);
		values.put("source", event.source);
		values.put("phone", event.phoneNumber);
		return getWritableDatabase().insert(TABLE, null, values);
	}
}
