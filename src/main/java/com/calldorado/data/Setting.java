/*
 * Reads each switch from the given SharedPreferences by key, and a key that was never written
 * counts as on, so a fresh install has every screen enabled. The named getters are shortcuts over
 * isOn, and isDisabled combines five of them. Nothing is cached, so every call sees the value
 * stored at that moment.
 */
package com.calldorado.data;

import android.content.SharedPreferences;

/**
 * The user's caller-ID settings at one moment: which call ends show the aftercall screen, whether
 * the caller window shows, call reminders and re-opt-in. The caller ID counts as disabled when no
 * screen at all is left on.
 */
public class Setting {
	public static final String WIC = "wic";
	public static final String WIC_CONTACT = "wic_contact";
	public static final String UNKNOWN_CALLER = "unknown_caller";
	public static final String COMPLETED_CALL = "completed_call";
	public static final String COMPLETED_CALL_IN_CONTACTS = "completed_call_in_contacts";
	public static final String MISSED_CALL = "missed_call";
	public static final String MISSED_CALL_IN_CONTACTS = "missed_call_in_contacts";
	public static final String NO_ANSWER = "no_answer";
	public static final String NO_ANSWER_IN_CONTACTS = "no_answer_in_contacts";
	public static final String CALL_REMINDER = "call_reminder";
	public static final String REOPTIN = "reoptin";
	/** Every switch, in the order the settings screen shows them; all default to on. */
	public static final String[] KEYS = {WIC, WIC_CONTACT, UNKNOWN_CALLER, COMPLETED_CALL, COMPLETED_CALL_IN_CONTACTS,
			MISSED_CALL, MISSED_CALL_IN_CONTACTS, NO_ANSWER, NO_ANSWER_IN_CONTACTS, CALL_REMINDER, REOPTIN};

	private final SharedPreferences prefs;

	public Setting(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	/** Whether the switch of that key is on. */
	public boolean isOn(String key) {
		// The true default also applies to any key not in KEYS. For example, isOn("anything") is
		// true until something writes false under that key.
		return prefs.getBoolean(key, true);
	}

	public boolean isWicEnabled() {
		return isOn(WIC);
	}

	public boolean isWicContactEnabled() {
		return isOn(WIC_CONTACT);
	}

	public boolean isUnknownCaller() {
		return isOn(UNKNOWN_CALLER);
	}

	public boolean isCompletedCall() {
		return isOn(COMPLETED_CALL);
	}

	public boolean isCompletedCallInContacts() {
		return isOn(COMPLETED_CALL_IN_CONTACTS);
	}

	public boolean isMissedCall() {
		return isOn(MISSED_CALL);
	}

	public boolean isMissedCallInContacts() {
		return isOn(MISSED_CALL_IN_CONTACTS);
	}

	public boolean isNoAnswer() {
		return isOn(NO_ANSWER);
	}

	public boolean isNoAnswerInContacts() {
		return isOn(NO_ANSWER_IN_CONTACTS);
	}

	public boolean isCallReminderEnabled() {
		return isOn(CALL_REMINDER);
	}

	public boolean isReoptinAllowed() {
		return isOn(REOPTIN);
	}

	/** True when neither the caller window nor any aftercall screen is left on. */
	public boolean isDisabled() {
		// Only WIC, UNKNOWN_CALLER, COMPLETED_CALL, MISSED_CALL and NO_ANSWER are checked. With
		// those five off and MISSED_CALL_IN_CONTACTS still on, this returns true.
		return !isWicEnabled() && !isUnknownCaller() && !isCompletedCall() && !isMissedCall() && !isNoAnswer();
	}
}
