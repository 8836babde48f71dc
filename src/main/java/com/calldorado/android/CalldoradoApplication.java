/*
 * Holds all of the caller-ID component's shared state in one object per application context, built
 * on the first getInstance call. The constructor creates the parts that need a context, and field
 * initialisers make the rest. The getters hand the same objects to every caller, so a change made
 * through one is seen by all.
 */
package com.calldorado.android;

import android.content.Context;

import com.calldorado.android.ad.AdCache;
import com.calldorado.android.ad.AdSettings;
import com.calldorado.android.ui.wic.WICController;
import com.calldorado.data.ResourceConfig;

import java.util.Arrays;
import java.util.List;

import app.callerid.PackageStore;
import callerid.PhoneStateData;

/**
 * The caller-ID component's state, one instance per process: it creates and hands out the config,
 * the caller window, the call data and the other state objects.
 */
public class CalldoradoApplication {
	/** The config server's address; the debug page switches it to staging. */
	public static String serverUrl = "https://traffic.example";
	/**
	 * A fixed-size list: set works, but add or remove throw UnsupportedOperationException.
	 */
	private static final List<String> EMERGENCY_NUMBERS = Arrays.asList("112", "911", "999", "000", "110", "118", "119");
	private static CalldoradoApplication instance;
	/** The application the instance belongs to; another one gets its own instance. */
	private Context appContext;
	/**
	 * Volatile, so a value written on one thread is seen by readers on others.
	 */
	private static volatile boolean active;

	private final ClientConfig clientConfig;
	private final WICController wicController;
	private final PhoneStateData phoneStateData = new PhoneStateData();
	private final SearchCache searchCache = new SearchCache();
	private final SettingsManager settingsManager;
	private final PackageStore packageStore;
	private final ColorScheme colorScheme;
	private final ResourceConfig resourceConfig = new ResourceConfig();
	private final AdCache adCache = new AdCache();
	private final AdSettings adSettings = new AdSettings();
	private final PhoneStateHandler phoneStateHandler = new PhoneStateHandler();

	private CalldoradoApplication(Context context) {
		clientConfig = new ClientConfig(context);
		wicController = new WICController(context);
		settingsManager = new SettingsManager(context);
		packageStore = new PackageStore(context);
		colorScheme = new ColorScheme(context);
	}

	public static synchronized CalldoradoApplication getInstance(Context context) {
		// Compared by reference: a different application context replaces the instance, and with
		// it all held state, including the call data.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new CalldoradoApplication(context.getApplicationContext());
			instance.appContext = context.getApplicationContext();
		}
		return instance;
	}

	/** Marks whether a caller-ID search is active, and for which number. */
	public static void setActive(String number, boolean isActive) {
		active = isActive;
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	public WICController getWicController() {
		return wicController;
	}

	public PhoneStateData getPhoneStateData() {
		return phoneStateData;
	}

	public SearchCache getSearchCache() {
		return searchCache;
	}

	public SettingsManager getSettingsManager() {
		return settingsManager;
	}

	public PackageStore getPackageStore() {
		return packageStore;
	}

	public ColorScheme getColorScheme() {
		return colorScheme;
	}

	public ResourceConfig getResourceConfig() {
		return resourceConfig;
	}

	public AdCache getAdCache() {
		return adCache;
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	public PhoneStateHandler getPhoneStateHandler() {
		return phoneStateHandler;
	}

	public List<String> getEmergencyNumbers(Context context) {
		// The context is not used; every caller gets the same shared list.
		return EMERGENCY_NUMBERS;
	}
}
