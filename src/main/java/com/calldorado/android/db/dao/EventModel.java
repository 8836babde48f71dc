/*
 * Value holder whose package-private final fields are read by EventDao.insert; date is text the
 * caller produces, for example with DATE_FORMAT.
 */
package com.calldorado.android.db.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** One logged event, such as a phone call that lasted past the event threshold. */
public class EventModel {
	/**
	 * Locale.US keeps ASCII digits whatever the device language; SimpleDateFormat is not
	 * thread-safe, so this shared instance needs one thread at a time.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public enum EventType {
		UNKNOWN, INCOMING, OUTGOING, MISSED
	}

	public enum EventCategory {
		PHONECALL, SEARCH
	}

	final EventType type;
	final boolean business;
	final boolean spam;
	final boolean inContacts;
	final EventCategory category;
	final String date;
	final String source;
	final String phoneNumber;

	public EventModel(EventType type, boolean business, boolean spam, boolean inContacts, EventCategory category,
					  String date, String source, String phoneNumber) {
		this.type = type;
		this.business = business;
		this.spam = spam;
		this.inContacts = inContacts;
		this.category = category;
		this.date = date;
		this.source = source;
		this.phoneNumber = phoneNumber;
	}
}
