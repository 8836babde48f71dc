/*
 * All state is static and lasts for the process: each init call replaces the GUID with a new
 * random one without reading the config bytes, and every service flag starts false.
 */
package com.qualityinfo;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the P3 (qualityinfo) network-insight SDK. It measures nothing; it keeps whether it
 * was initialised, a GUID made then, and which of its services are switched on.
 */
public final class InsightCore {
	private static boolean initialized;
	private static String guid;
	private static boolean connectivityTest;
	private static boolean coverageMapper;
	private static boolean voiceService;
	private static boolean appUsageService;
	private static boolean trafficAnalyzer;

	private InsightCore() {
	}

	public static void init(Context context, byte[] config) {
		initialized = true;
		guid = UUID.randomUUID().toString();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static String getGUID() {
		return guid;
	}

	public static boolean getConnectivityTestEnabled() {
		return connectivityTest;
	}

	public static void setConnectivityTestEnabled(boolean enabled) {
		connectivityTest = enabled;
	}

	public static boolean getCoverageMapperServiceEnabled() {
		return coverageMapper;
	}

	public static void setCoverageMapperServiceEnabled(boolean enabled) {
		coverageMapper = enabled;
	}

	public static boolean getVoiceServiceEnabled() {
		return voiceService;
	}

	public static void setVoiceServiceEnabled(boolean enabled) {
		voiceService = enabled;
	}

	public static boolean getAppUsageServiceEnabled() {
		return appUsageService;
	}

	public static void setAppUsageServiceEnabled(boolean enabled) {
		appUsageService = enabled;
	}

	public static boolean getTrafficAnalyzerEnabled() {
		return trafficAnalyzer;
	}

	public static void setTrafficAnalyzerEnabled(boolean enabled) {
		trafficAnalyzer = enabled;
	}
}
