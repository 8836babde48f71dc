/*
 * Holds the state of the current or last call as plain mutable fields, read for example by
 * showLastCall to pick the aftercall screen. Nothing here is synchronized, so callers on different
 * threads share it without locking.
 */
package callerid;

import android.telephony.TelephonyManager;

/** What the component knows of the current or last call. */
public class PhoneStateData {
	/**
	 * Starts at TelephonyManager.CALL_STATE_IDLE, the platform's no-call state, until a setter
	 * changes it.
	 */
	private int state = TelephonyManager.CALL_STATE_IDLE;
	private String phoneNumber;
	private String searchedNumber;
	private boolean incoming;
	private boolean blocked;
	private boolean currentCallCompleted;
	private boolean aftercallPending;
	private long callStartTime;
	private long callEndTime;
	private long callLength;
	private int intentCounter;
	/**
	 * Starts empty rather than null, so the getter returns a string until someone sets null.
	 */
	private String lastStateTransition = "";

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setSearchedNumber(String searchedNumber) {
		this.searchedNumber = searchedNumber;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isCurrentCallCompleted() {
		return currentCallCompleted;
	}

	public void setCurrentCallCompleted(boolean completed) {
		this.currentCallCompleted = completed;
	}

	public boolean isAftercallPending() {
		return aftercallPending;
	}

	public void setAftercallPending(boolean pending) {
		this.aftercallPending = pending;
	}

	public long getCallStartTime() {
		return callStartTime;
	}

	public void setCallStartTime(long time) {
		this.callStartTime = time;
	}

	public void setCallEndTime(long time) {
		this.callEndTime = time;
	}

	/** Call length in seconds. */
	public long getCallLength() {
		return callLength;
	}

	public void setCallLength(long seconds) {
		this.callLength = seconds;
	}

	public int getIntentCounter() {
		return intentCounter;
	}

	public void setIntentCounter(int counter) {
		this.intentCounter = counter;
	}

	public String getLastStateTransition() {
		return lastStateTransition;
	}

	public void setLastStateTransition(String transition) {
		this.lastStateTransition = transition;
	}

	/** True when more than timeout milliseconds passed between the call's end and now. */
	public boolean isResponseTooSlow(long now, long timeout) {
		// The comparison is strict. With callEndTime 10000, timeout 5000 and now 15000, the
		// difference is 5000, which is not more than 5000, so the result is false; now 15001 gives
		// true. If the end time was never set it stays 0, so any current clock reading counts as
		// too slow.
		return now - callEndTime > timeout;
	}

	@Override
	public String toString() {
		// Leaves out the start and end times, the pending flag and the intent counter.
		return "PhoneStateData{state=" + state + ", number=" + phoneNumber + ", searched=" + searchedNumber
				+ ", incoming=" + incoming + ", blocked=" + blocked + ", completed=" + currentCallCompleted
				+ ", length=" + callLength + ", transition=" + lastStateTransition + "}";
	}
}
