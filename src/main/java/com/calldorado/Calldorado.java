/*
 * Gives the host app its entry points into the caller-ID component, all of them going through the
 * shared CalldoradoApplication state. start makes sure an install id exists and runs the handshake
 * that fills ClientConfig. Only if that succeeds does it start the extra libraries and send the
 * broadcast, and it then posts the list of missing permissions to the main thread. showLastCall
 * rebuilds the aftercall screen from the stored call data and search. The other methods forward to
 * the colour scheme, the settings screen and the settings manager.
 */
package com.calldorado;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.data.Search;
import com.calldorado.data.Setting;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.server.ConfigServer;
import com.calldorado.util.ThirdPartyLibraries;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import app.callerid.IntentBroadcaster;
import callerid.PhoneStateData;

/**
 * Facade of the caller-ID component, as the app calls it: start, colours, settings screen and the
 * aftercall screen of the last call.
 */
public class Calldorado {
	private static final String TAG = "Calldorado";

	/**
	 * Called on the main thread once the start is done: whether the handshake succeeded, the
	 * permissions the component still needs, and for each of them whether it is granted.
	 */
	public interface CalldoradoFullCallback {
		void onInitDone(boolean success, String[] newPermissionsThatNeedsToBeAccepted,
			   int[] indicatesIfSaidPermissionsThatNeedsToBeAcceptedHaveBeenAccepted);
	}

	/**
	 * Starts the component: makes the install id once, does the handshake with the config server,
	 * starts the third-party libraries that their switches and consent allow, tells the other apps
	 * that carry the component, and calls back with the permissions still missing.
	 */
	public static void start(Activity activity, final CalldoradoFullCallback callback) {
		Context context = activity.getApplicationContext();
		ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		// Made only when none is stored, so later starts send the same install id to the server.
		if (config.getClidInit() == null) {
			config.setClidInit(UUID.randomUUID().toString());
		}
		// Runs on the calling thread, so start does not go on until the server answers or the
		// request fails.
		boolean success = handshake(context, config);
		if (success) {
			ThirdPartyLibraries libraries = new ThirdPartyLibraries(context, config);
			libraries.initP3();
			libraries.initTutela(null);
			libraries.initCuebiq();
			libraries.initTenjin();
			new IntentBroadcaster(context, "Calldorado.start");
		}
		final boolean result = success;
		// Asked whether or not the handshake worked, so the callback always gets the missing list.
		final String[] missing = CalldoradoPermissionHandler.getMissingPermissions(context);
		final int[] granted = new int[missing.length];
		// Every entry is marked denied, so two missing permissions give {PERMISSION_DENIED,
		// PERMISSION_DENIED}; the array only mirrors the missing list.
		Arrays.fill(granted, PackageManager.PERMISSION_DENIED);
		// Posting to the main looper makes onInitDone run on the main thread even when start was
		// called elsewhere, and only after start has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onInitDone(result, missing, granted);
				}
			}
		});
	}

	static boolean handshake(Context context, ClientConfig config) {
		try {
			JSONObject request = new JSONObject().put("installId", config.getClidInit())
					.put("packageName", context.getPackageName());
			JSONObject answer = ConfigServer.handshake(CalldoradoApplication.serverUrl, request);
			// If the answer lacks config or clid, the exception is caught below and false is
			// returned. A config applied before a missing clid stays applied, while the done flags
			// remain unset.
			config.applyServerConfig(answer.getJSONObject("config"));
			config.setClid(answer.getString("clid"));
			// The config date is stamped on the first successful handshake only.
			if (!config.isHandshakeDone()) {
				config.setConfigDate(new Date());
			}
			config.setHandshakeDone(true);
			config.setInitialized(true);
			CalldoradoLogger.info(TAG, "handshake done, clid = " + config.getClid());
			return true;
		} catch (Exception e) {
			CalldoradoLogger.error(TAG, "handshake failed: " + e);
			return false;
		}
	}

	/** Stores the text, accent and main colours of the caller window and the aftercall screen. */
	public static void setColors(Context context, int textColor, int accentColor, int mainColor) {
		CalldoradoApplication.getInstance(context).getColorScheme().setColors(textColor, accentColor, mainColor);
	}

	/** Opens the caller-ID settings screen. */
	public static void openSettings(Activity activity) {
		activity.startActivity(new Intent(activity, com.calldorado.android.ui.SettingsActivity.class));
	}

	/** Opens the aftercall screen for the last call, from the stored search and call data. */
	public static void showLastCall(Activity activity) {
		CalldoradoApplication app = CalldoradoApplication.getInstance(activity);
		ClientConfig config = app.getClientConfig();
		PhoneStateData call = app.getPhoneStateData();
		Search search = config.getServerSearch() != null ? config.getServerSearch() : config.getContactSearch();
		// The call's own number wins. Only when it is null does the stored search supply it, and
		// with no search either the extra is null.
		String number = call.getPhoneNumber() != null ? call.getPhoneNumber() : search == null ? null : search.getNumber();
		// A completed call always shows COMPLETED, whatever its direction. Otherwise an incoming
		// call shows MISSED and an outgoing one shows NO_ANSWER.
		CallerIdActivity.ScreenType type = call.isCurrentCallCompleted() ? CallerIdActivity.ScreenType.COMPLETED
				: call.isIncoming() ? CallerIdActivity.ScreenType.MISSED : CallerIdActivity.ScreenType.NO_ANSWER;
		JSONObject json = Search.toJson(search);
		Intent intent = new Intent(activity, CallerIdActivity.class)
				.putExtra("screen_type", type.value)
				.putExtra("search", json == null ? null : json.toString())
				.putExtra("phone", number)
				.putExtra("isIncoming", call.isIncoming())
				.putExtra("completedCall", call.isCurrentCallCompleted())
				.putExtra("from", "lastCall");
		activity.startActivity(intent);
	}

	/** The user's current caller-ID settings. */
	public static Setting getSettings(Context context) {
		return CalldoradoApplication.getInstance(context).getSettingsManager().getCurrentSetting();
	}
}
