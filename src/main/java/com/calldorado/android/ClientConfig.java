/*
 * Keeps the component's persisted configuration behind typed getters and setters, all backed by
 * one SecurePrefs store and no other state. Writes go through put, which picks the editor call
 * from the value's runtime class and removes the key for null. Reads name a default for keys never
 * written. applyServerConfig writes each JSON key under the server's own name, so a getter sees a
 * server value only when the server uses that getter's key. Objects such as Search or Assets are
 * kept as JSON text and parsed back on every read.
 */
package com.calldorado.android;

import android.content.Context;

import com.calldorado.data.Assets;
import com.calldorado.data.DataClearedStats;
import com.calldorado.data.NoShowNumbers;
import com.calldorado.data.Search;

import org.json.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import app.callerid.SecurePrefs;

/**
 * The caller-ID component's configuration and state: what the config server handed out at the
 * handshake (client id, remote switches, conditions, thresholds), the user's choices, and the
 * state of the current call. Every value is kept in {@link SecurePrefs}, so it survives restarts.
 */
public class ClientConfig {
	/**
	 * The only field; every getter and setter reads or writes this store directly, with nothing
	 * cached in the object.
	 */
	private final SecurePrefs prefs;

	public ClientConfig(Context context) {
		prefs = new SecurePrefs(context);
	}

	/**
	 * Anything that is not a Boolean, Integer, Long or Float, such as a String or JSONObject, is
	 * stored through toString. A null removes the key, so the matching getter falls back to its
	 * default. The stored type follows the boxed class passed in, so callers pass the type the
	 * getter reads, for example a Long for configDate.
	 */
	private void put(String key, Object value) {
		android.content.SharedPreferences.Editor editor = prefs.edit();
		if (value == null) editor.remove(key);
		else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer) editor.putInt(key, (Integer) value);
		else if (value instanceof Long) editor.putLong(key, (Long) value);
		else if (value instanceof Float) editor.putFloat(key, (Float) value);
		else editor.putString(key, value.toString());
		// apply writes in the background and returns nothing, so a failed write is not reported to
		// the caller.
		editor.apply();
	}

	// Handshake and identity

	/** When the config was received; far in the future until the first handshake. */
	public Date getConfigDate() {
		// Long.MAX_VALUE as the default puts an unset date after any real time, so comparing it
		// with now never shows it as already passed.
		return new Date(prefs.getLong("configDate", Long.MAX_VALUE));
	}

	public void setConfigDate(Date date) {
		// Stored as epoch milliseconds; a null date throws here.
		put("configDate", date.getTime());
	}

	/** The client id the config server handed out, or null before the handshake. */
	public String getClid() {
		return prefs.getString("clid", null);
	}

	public void setClid(String clid) {
		// A null clid removes the key, so getClid returns null again as it did before the
		// handshake.
		put("clid", clid);
	}

	/** An id made once per install, sent with searches and expected back with their answers. */
	public String getClidInit() {
		return prefs.getString("clidInit", null);
	}

	public void setClidInit(String clidInit) {
		put("clidInit", clidInit);
	}

	public boolean isHandshakeDone() {
		return prefs.getBoolean("handshakeDone", false);
	}

	public void setHandshakeDone(boolean done) {
		put("handshakeDone", done);
	}

	public boolean isInitialized() {
		return prefs.getBoolean("sdkIsInitialized", false);
	}

	public void setInitialized(boolean initialized) {
		put("sdkIsInitialized", initialized);
	}

	public boolean isStaging() {
		return prefs.getBoolean("staging", false);
	}

	public void setStaging(boolean staging) {
		put("staging", staging);
	}

	public void setStatsUrl(String url) {
		put("statsUrl", url);
	}

	public boolean isDebugConfig() {
		return prefs.getBoolean("debugConfig", false);
	}

	public void setDebugConfig(boolean debugConfig) {
		put("debugConfig", debugConfig);
	}

	public boolean isDemoMode() {
		return prefs.getBoolean("demoMode", false);
	}

	public void setDemoMode(boolean demoMode) {
		put("demoMode", demoMode);
	}

	public String getInstallProtectionKey() {
		return prefs.getString("installProtectionKey", null);
	}

	/** Stores the values of a config answer from the config server. */
	public void applyServerConfig(JSONObject config) {
		// opt hands back the raw value: Boolean, Integer, Long and Float keep their type, while a
		// Double, nested object, array or JSON null goes through toString and is stored as text. A
		// key that matches a getter's key overwrites what that getter returns.
		for (java.util.Iterator<String> keys = config.keys(); keys.hasNext(); ) {
			String key = keys.next();
			put(key, config.opt(key));
		}
	}

	// Searches and the current call

	public Search getServerSearch() {
		return readSearch("serverSearch");
	}

	public void setServerSearch(Search search) {
		// Stored as the Search's JSON text and parsed back by readSearch; null clears the key.
		put("serverSearch", search == null ? null : Search.toJson(search));
	}

	public Search getContactSearch() {
		return readSearch("contactSearch");
	}

	public void setContactSearch(Search search) {
		put("contactSearch", search == null ? null : Search.toJson(search));
	}

	private Search readSearch(String key) {
		String json = prefs.getString(key, null);
		// Text that does not parse gives null, the same as nothing stored, so callers can't tell
		// the two apart.
		try {
			return json == null ? null : Search.fromJson(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	public void setLastCallTime(long time) {
		put("lastCallTime", time);
	}

	public void setCallType(int type) {
		put("callType", type);
	}

	public void setCallStartTime(long time) {
		put("callStartTime", time);
	}

	public boolean isCallBlocked() {
		return prefs.getBoolean("callBlocked", false);
	}

	public void setCallBlocked(boolean blocked) {
		put("callBlocked", blocked);
	}

	/** -1 holds the aftercall back while the user writes an SMS. */
	public int getWaitForSms() {
		return prefs.getInt("waitForSms", 0);
	}

	/** Milliseconds a call must last to count as completed. */
	public long getCompletedCallThreshold() {
		// With the 5000 default a 4-second call stays incomplete.
		return prefs.getLong("completedCallThreshold", 5000);
	}

	/** Seconds a call must last to be logged as an event. */
	public int getEventCallLengthThreshold() {
		// With the default 10, a 9-second call falls short of an event.
		return prefs.getInt("eventCallLengthThreshold", 10);
	}

	/** Milliseconds after the call's end within which the aftercall may still show. */
	public long getAftercallTimeout() {
		// The default 30000 is 30 seconds.
		return prefs.getLong("aftercallTimeout", 30000);
	}

	public boolean isManualSearchEnabled() {
		return prefs.getBoolean("manualSearchEnabled", false);
	}

	public boolean isShowNoResultForContacts() {
		return prefs.getBoolean("showNoResultForContacts", false);
	}

	public NoShowNumbers getNoShowNumbers() {
		String json = prefs.getString("noShowNumbers", null);
		// Unlike readSearch, nothing is caught here, so any exception from NoShowNumbers.fromJson
		// reaches the caller.
		return json == null ? null : NoShowNumbers.fromJson(json);
	}

	// Blocking

	public boolean isBlockingActivated() {
		return prefs.getBoolean("blockingActivated", false);
	}

	/** 0 never checks blocking, 1 checks while blocking is activated, 2 always checks. */
	public int getBlockType() {
		return prefs.getInt("blockType", 0);
	}

	// Caller window and badge

	public boolean isWicDisabled() {
		return prefs.getBoolean("wicDisabled", false);
	}

	public ScreenConfig getScreenConfig() {
		// A new snapshot on each call; the caller window counts as allowed unless false was stored
		// under wicAllowed.
		return new ScreenConfig(prefs.getBoolean("wicAllowed", true));
	}

	public boolean isSearchBadgeEnabled() {
		return prefs.getBoolean("searchBadgeEnabled", true);
	}

	public boolean useOverlayBadge() {
		return prefs.getBoolean("overlayBadge", true);
	}

	public float getBadgeRawY() {
		// -1 stands for no saved position; contains is checked first, so the one-argument getFloat
		// is called only for a key that exists.
		return prefs.contains("badgeRawY") ? prefs.getFloat("badgeRawY") : -1;
	}

	public void setBadgeRawY(float rawY) {
		put("badgeRawY", rawY);
	}

	public int getBadgeY() {
		return prefs.getInt("badgeY", 0);
	}

	public void setBadgeY(int y) {
		put("badgeY", y);
	}

	public int getBrandLogoResId() {
		// A fixed bundled drawable, not read from the stored config.
		return R.drawable.cdo_brand_logo;
	}

	public boolean isReoptinNotificationEnabled() {
		return prefs.getBoolean("reoptinNotificationEnabled", true);
	}

	// News and ads

	public String getNewsUrl() {
		return prefs.getString("newsUrl", null);
	}

	public void setNewsUrl(String url) {
		put("newsUrl", url);
	}

	public int getNewsIndex() {
		return prefs.getInt("newsIndex", 0);
	}

	public void setNewsIndex(int index) {
		put("newsIndex", index);
	}

	public long getNewsTimestamp() {
		return prefs.getLong("newsTimestamp", 0);
	}

	public void setNewsTimestamp(long timestamp) {
		put("newsTimestamp", timestamp);
	}

	public int getAdLoadInterval() {
		return prefs.getInt("adLoadInterval", 0);
	}

	public void setAdLoadInterval(int interval) {
		put("adLoadInterval", interval);
	}

	public int getFanZone() {
		return prefs.getInt("fanZone", 0);
	}

	public void setFanZone(int zone) {
		put("fanZone", zone);
	}

	public int getFanLayout() {
		return prefs.getInt("fanLayout", 0);
	}

	public void setFanLayout(int layout) {
		put("fanLayout", layout);
	}

	// Apps carrying this component

	public Assets getAssets() {
		String json = prefs.getString("assets", null);
		try {
			// A parse failure gives null, the same as nothing stored.
			return json == null ? null : Assets.fromJson(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	public void setAssets(Assets assets) {
		try {
			// If Assets.toJson throws, the exception is only printed and put is skipped, so the
			// previously stored assets stay.
			put("assets", Assets.toJson(assets));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DataClearedStats getDataClearedStats() {
		String json = prefs.getString("dataClearedStats", null);
		// As with getNoShowNumbers, parse failures are not caught here.
		return json == null ? null : DataClearedStats.fromJson(json);
	}

	public void setDataClearedStats(DataClearedStats stats) {
		put("dataClearedStats", DataClearedStats.toJson(stats));
	}

	public void setPriority(int priority) {
		put("priority", priority);
	}

	public String getFirstCompetitor() {
		return prefs.getString("firstCompetitor", null);
	}

	public void setFirstCompetitor(String packageName) {
		put("firstCompetitor", packageName);
	}

	// Consent and third-party libraries

	public boolean getUserConsent() {
		return prefs.getBoolean("userConsent", false);
	}

	public void setUserConsent(boolean consent) {
		put("userConsent", consent);
	}

	/** The ids of the conditions the user accepted, comma separated. */
	public String getAcceptedConditions() {
		// Defaults to an empty string rather than null when nothing has been accepted.
		return prefs.getString("acceptedConditions", "");
	}

	public boolean getTutelaRemoteSwitch() {
		return prefs.getBoolean("tutelaRemoteSwitch", false);
	}

	public boolean getTenjinRemoteSwitch() {
		return prefs.getBoolean("tenjinRemoteSwitch", false);
	}

	public boolean getP3RemoteSwitch() {
		return prefs.getBoolean("p3RemoteSwitch", false);
	}

	public boolean getCuebiqRemoteSwitch() {
		return prefs.getBoolean("cuebiqRemoteSwitch", false);
	}

	public boolean getTutelaAccepted() {
		return prefs.getBoolean("tutelaAccepted", false);
	}

	public boolean getTenjinAccepted() {
		return prefs.getBoolean("tenjinAccepted", false);
	}

	public boolean getP3Accepted() {
		return prefs.getBoolean("p3Accepted", false);
	}

	public boolean getCuebiqAccepted() {
		return prefs.getBoolean("cuebiqAccepted", false);
	}

	/** The conditions, comma separated, that must all be accepted before the library may run. */
	public String getTutelaConditions() {
		return prefs.getString("tutelaConditions", "");
	}

	public String getTenjinConditions() {
		return prefs.getString("tenjinConditions", "");
	}

	public String getP3Conditions() {
		return prefs.getString("p3Conditions", "");
	}

	public String getCuebiqConditions() {
		return prefs.getString("cuebiqConditions", "");
	}

	/** A library runs when the server switches it on and the user consented to it. */
	public boolean isTutelaEnabled() {
		// Consent needs both the global userConsent and this library's own accepted flag; the
		// library's conditions string is not checked here.
		return getTutelaRemoteSwitch() && getUserConsent() && getTutelaAccepted();
	}

	public boolean isTenjinEnabled() {
		return getTenjinRemoteSwitch() && getUserConsent() && getTenjinAccepted();
	}

	public boolean isP3Enabled() {
		return getP3RemoteSwitch() && getUserConsent() && getP3Accepted();
	}

	public boolean isCuebiqEnabled() {
		return getCuebiqRemoteSwitch() && getUserConsent() && getCuebiqAccepted();
	}

	public boolean hasTenjinRun() {
		return prefs.getBoolean("tenjinRun", false);
	}

	public void setTenjinRun() {
		// One-way: no method in this class sets it back to false.
		put("tenjinRun", true);
	}

	public void setTenjinCampaignId(String campaignId) {
		put("tenjinCampaignId", campaignId);
	}

	/** Whether the caller window may show at all, as the server's screen config says. */
	public static final class ScreenConfig {
		private final boolean wicAllowed;

		/**
		 * Package-private, so code outside this package gets instances only from getScreenConfig.
		 */
		ScreenConfig(boolean wicAllowed) {
			this.wicAllowed = wicAllowed;
		}

		public boolean isWicAllowed() {
			return wicAllowed;
		}
	}

	/** Every stored value, one "key = value" line each, sorted by key. */
	@Override
	public String toString() {
		StringBuilder dump = new StringBuilder("ClientConfig\n");
		// Copying into a TreeMap sorts the keys, giving the same line order on every dump; JSON
		// values print as their raw text.
		for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
			dump.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
		}
		return dump.toString();
	}
}
