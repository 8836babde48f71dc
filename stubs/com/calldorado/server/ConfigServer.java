package com.calldorado.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the caller-ID config server, answering in-process. The handshake hands out a
 * client id computed from the install id and the app's package, with the config values; a client
 * may send its config, and ask for it again with an update.
 */
public final class ConfigServer {
	private static final HashMap<String, JSONObject> receivedConfigs = new HashMap<>();

	private ConfigServer() {
	}

	/** Answers {"clid": ..., "environment": ..., "config": {...}} to {"installId", "packageName"}. */
	public static JSONObject handshake(String serverUrl, JSONObject request) throws JSONException {
		String installId = request.getString("installId");
		String packageName = request.getString("packageName");
		long id = Math.abs((long) (installId + "/" + packageName).hashCode()) % 9_000_000_000L + 1_000_000_000L;
		return new JSONObject().put("clid", String.valueOf(id)).put("environment", environment(serverUrl))
				.put("config", defaultConfig());
	}

	/** Keeps the config a client sends; answers with how many values it holds. */
	public static JSONObject sendConfig(String serverUrl, String clid, JSONObject config) throws JSONException {
		synchronized (receivedConfigs) {
			receivedConfigs.put(clid, config);
		}
		return new JSONObject().put("status", "ok").put("received", config.length()).put("environment", environment(serverUrl));
	}

	/** The config for a client: the default values, with any values it sent before on top. */
	public static JSONObject updateConfig(String serverUrl, String clid) throws JSONException {
		JSONObject config = defaultConfig();
		synchronized (receivedConfigs) {
			JSONObject sent = receivedConfigs.get(clid);
			if (sent != null) {
				for (java.util.Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
					String key = keys.next();
					config.put(key, sent.get(key));
				}
			}
		}
		return new JSONObject().put("environment", environment(serverUrl)).put("config", config);
	}

	private static String environment(String serverUrl) {
		return serverUrl != null && serverUrl.contains("staging") ? "staging" : "production";
	}

	private static JSONObject defaultConfig() throws JSONException {
		return new JSONObject()
				.put("completedCallThreshold", 5000L)
				.put("aftercallTimeout", 30000L)
				.put("eventCallLengthThreshold", 10)
				.put("wicAllowed", true)
				.put("searchBadgeEnabled", true)
				.put("reoptinNotificationEnabled", true)
				.put("p3Conditions", "eula,privacy")
				.put("tutelaConditions", "eula,privacy")
				.put("cuebiqConditions", "eula,privacy")
				.put("tenjinConditions", "eula");
	}
}
