/*
 * Gives debug pages a white scrolling container and runs config exchanges with the config server.
 * sendConfig and updateConfig both go through exchange, which calls the listener's onStart on the
 * caller's thread, does the network call on a new thread and posts onFinish back to the main
 * thread.
 */
package com.calldorado.android.ui.debugDialogItems;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.server.ConfigServer;

import org.json.JSONObject;

/** Helpers of the debug pages: their scrolling container, and sending or fetching the config. */
public final class DebugDialogUtils {
	private static final String TAG = "DebugDialogUtils";

	/** Told when a config exchange starts and when it is over. */
	public interface ProgressListener {
		void onStart();

		void onFinish();
	}

	private DebugDialogUtils() {
	}

	public static ViewGroup createContainer(Context context) {
		ScrollView container = new ScrollView(context);
		container.setBackgroundColor(Color.WHITE);
		return container;
	}

	/** Sends the client's config values to the config server. */
	public static void sendConfig(final Context context, final ProgressListener listener) {
		exchange(context, listener, true);
	}

	/** Fetches the client's config from the config server and stores it. */
	public static void updateConfig(final Context context, final ProgressListener listener) {
		exchange(context, listener, false);
	}

	private static void exchange(Context context, final ProgressListener listener, final boolean send) {
		final ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		final Handler main = new Handler(Looper.getMainLooper());
		// The listener is used without a null check, so callers must pass one.
		listener.onStart();
		// Each call starts its own thread, so two quick calls can run at the same time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only debugConfig, demoMode, fanZone and fanLayout go out, sent with the
					// client's clid.
					if (send) {
						JSONObject values = new JSONObject().put("debugConfig", config.isDebugConfig())
								.put("demoMode", config.isDemoMode()).put("fanZone", config.getFanZone())
								.put("fanLayout", config.getFanLayout());
						JSONObject answer = ConfigServer.sendConfig(CalldoradoApplication.serverUrl, config.getClid(), values);
						CalldoradoLogger.info(TAG, "config sent: " + answer);
					} else {
						JSONObject answer = ConfigServer.updateConfig(CalldoradoApplication.serverUrl, config.getClid());
						// An answer without a "config" object throws here and is logged like any
						// network failure, leaving the stored config unchanged.
						config.applyServerConfig(answer.getJSONObject("config"));
						CalldoradoLogger.info(TAG, "config updated: " + answer);
					}
				} catch (Exception e) {
					CalldoradoLogger.error(TAG, "config exchange failed: " + e);
				}
				// onFinish is posted whether the exchange worked or failed, so anything started in
				// onStart is always closed.
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish();
					}
				});
			}
		}, "ConfigExchange").start();
	}
}
