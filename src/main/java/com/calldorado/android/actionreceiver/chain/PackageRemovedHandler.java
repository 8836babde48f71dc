/*
 * Reacts to package-removed and data-cleared broadcasts once the handler postdates the
 * configuration, and then runs PackageChangeProcessor. For the two data-cleared actions it also
 * raises the count in the config's DataClearedStats and appends the package name. It skips events
 * with no package name and events for its own package, which it finds by reflection. Other intents
 * go on to the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import app.callerid.PackageChangeProcessor;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.DataClearedStats;

import java.util.ArrayList;

public class PackageRemovedHandler extends BaseIntentHandler {

	private static final String TAG = PackageRemovedHandler.class.getSimpleName();

	public PackageRemovedHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(android.content.Intent intent) {
		// startedAfterConfig is part of the match, so a recognised action that arrives too early
		// is forwarded, not ignored.
		if (startedAfterConfig && (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
		        || intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)
		        || intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)
		        || intent.getAction().equals("com.calldorado.android.intent.DATA_CLEARED"))) {
			CalldoradoLogger.debug(TAG, " processing intent ... " + intent.getAction());
			currentIntent = intent;
			if(intent.getAction().equals("com.calldorado.android.intent.DATA_CLEARED")
				|| intent.getAction().equals(Intent.ACTION_PACKAGE_DATA_CLEARED)){
				try {
					ClientConfig clientConfig = application.getClientConfig();
					String clearedPackage = intent.getStringExtra("packageName");
					// Returning here also skips PackageChangeProcessor, so such an intent triggers
					// no processing at all.
					if (clearedPackage == null) {
						return;
					}
					Object ownPackageName;
					try {
						// Class and method names are decoded from the byte table and called reflectively
						byte classKey = (byte) (key & 3);
						Class<?> targetClass = Class.forName(decryptString(classKey, classKey, dataBytes[38]));
						byte methodKey = dataBytes[38];
						byte methodSeed = methodKey;
						ownPackageName = targetClass.getMethod(decryptString(methodKey, methodSeed, (byte) (methodSeed + 1)), null)
						        .invoke(context, null);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw rethrow(cause);
						}
						throw rethrow(e);
					}
					// Events about its own package end here as well, again without running
					// PackageChangeProcessor.
					if (clearedPackage.equals(ownPackageName)) {
						return;
					}
					DataClearedStats stats = clientConfig.getDataClearedStats();
					if (stats == null) {
						stats = new DataClearedStats();
					}
					// With no stored stats, the first event gives count 1 and list [pkg]; a
					// package cleared twice is appended twice.
					stats.setCount(stats.getCount() + 1);
					ArrayList<String> list = stats.getPackages();
					if (list == null) {
						list = new ArrayList<>();
					}
					list.add(clearedPackage);
					stats.setPackages(list);
					clientConfig.setDataClearedStats(stats);

				} catch (Exception e){
					e.printStackTrace();
				}
			}
			PackageChangeProcessor.process(context);
		} else if (next != null) {
			next.handleIntent(intent);
		}
	}


	private static byte[] dataBytes = null;
	private static int key;

	static {
		initConstants();
	}

	private static void initConstants() {
		dataBytes = new byte[]{};
		key = 125;

	}

	// Builds a name by walking the byte table from the given seeds
	private static String decryptString(byte keyIndex, byte valueSeed, short lengthSeed) {
		int value = 103 - 6 * valueSeed;
		int length = 23 - 9 * lengthSeed;
		int index = 25 - 22 * keyIndex;

		byte[] result = new byte[length];
		int last = length - 1;

		int pos;
		if (dataBytes == null) {
			value = index + last - 8;
			pos = 0;
		} else {
			pos = 0;
		}
		while (true) {
			index++;
			result[pos] = (byte) value;
			if (pos == last) {
				return new String(result, 0);
			}
			pos++;
			value = value + dataBytes[index] - 8;
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
