/*
 * Forwards an intent to ActionReceiver.dispatch once the config is in, and keeps one JSON file in
 * the app's files directory. init deletes that file, storeString overwrites it whole, and
 * getBundle reads any file there back as string values.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.actionreceiver.ActionReceiver;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** Helpers of the call-state chain's handlers: hand an intent on, and keep a JSON file of state. */
public final class ReceiverUtil {
	public static final String STORE_FILE = "cdo_receiver.json";

	private ReceiverUtil() {
	}

	/** Runs the intent through a new handler chain, once the component has its config. */
	public static void processIntent(Context context, Intent intent, boolean startedAfterConfig) {
		// Without config, or with a null intent, the call does nothing.
		if (startedAfterConfig && intent != null) {
			ActionReceiver.dispatch(context, intent);
		}
	}

	public static void init(Context context) {
		new File(context.getFilesDir(), STORE_FILE).delete();
	}

	public static void storeString(Context context, String json) {
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), STORE_FILE))) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The string values of the JSON object in the given file, or an empty bundle. */
	public static Bundle getBundle(Context context, String filename) {
		Bundle bundle = new Bundle();
		File file = new File(context.getFilesDir(), filename);
		if (!file.exists()) return bundle;
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = in.read(data);
			// Math.max keeps a -1 end-of-stream result from becoming a negative length. Text that
			// is not a JSON object, an empty file included, makes JSONObject throw, and the empty
			// bundle is returned.
			JSONObject json = new JSONObject(new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8));
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// optString gives every value as text, so a number 5 is stored as "5".
				bundle.putString(key, json.optString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bundle;
	}
}
