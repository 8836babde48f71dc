/*
 * Handles pacemaker broadcasts that carry a sender clid and two encrypted package payloads. It
 * ignores its own broadcasts, refreshes the sender's asset timestamp, decrypts the payload into
 * JSON and adopts the package data and assets it holds if they are newer than the stored ones.
 * Package data also sets competitor priority: the handler finds its own package name by
 * reflection, copies the priority of a matching competitor and records the first competitor
 * listed. Any other action, or a pacemaker intent that arrives before the config date, goes on to
 * the next handler.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;

import app.callerid.CryptoUtil;
import app.callerid.PackageStore;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.AssetEntry;
import com.calldorado.data.Assets;
import com.calldorado.data.Competitor;
import com.calldorado.data.PacemakerData;
import com.calldorado.data.PackageData;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PacemakerHandler extends BaseIntentHandler {
	// Constant for logging
	private static final String TAG = PacemakerHandler.class.getSimpleName();

	// Constructors *****************************************************
	public PacemakerHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(android.content.Intent intent) {
		// Both the prefixed and the bare action are accepted; each extra below is likewise read
		// under its prefixed key first, with the bare key as fallback.
		if (intent.getAction().equals("com.calldorado.android.intent.PACEMAKER")
		        || intent.getAction().equals("PACEMAKER")) {
			// When false, this block is skipped and the intent falls through to the next handler
			// rather than being dropped.
			if (startedAfterConfig) {
				CalldoradoLogger.debug(TAG, " processing intent ...");
				currentIntent = intent;

				byte[] assetsPackagesPriv = currentIntent.getExtras()
				        .getByteArray("CALLDORADO_PACKAGES_EXTRA");

				if (assetsPackagesPriv == null) {
					assetsPackagesPriv = currentIntent.getExtras()
					        .getByteArray("PACKAGES_EXTRA");
				}
				byte[] assetsPackages = currentIntent.getExtras()
				        .getByteArray("CALLDORADO_PACKAGES_EXTRA_2");
				if (assetsPackages == null) {
					assetsPackages = currentIntent.getExtras()
					        .getByteArray("PACKAGES_EXTRA_2");
				}
				String senderClid = currentIntent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_3");
				if (senderClid == null) {
					senderClid = currentIntent.getStringExtra("PACKAGES_EXTRA_3");
				}

				ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
				CalldoradoLogger.info(TAG, "Broadcast received from clid: " + senderClid);
				// A null clid does not count as self, so processing continues and getEntry is
				// called with null.
				if (senderClid != null && senderClid.equals(config.getClid())) {
					CalldoradoLogger
					        .info(TAG, "Broadcast received from self...returning");
					return;
				}
				// Refresh the timestamp of the sender's asset entry
				Assets assets = config.getAssets();
				if (assets != null) {
					AssetEntry senderEntry = assets.getEntry(senderClid);
					if (senderEntry != null) {
						senderEntry.setTimestamp(System.currentTimeMillis());
						// Writes the assets back so the new timestamp is stored; if the sender has
						// no entry, nothing is written.
						config.setAssets(assets);
					}
				}

				String rawJsonStr = null;

				try {
					// A CryptoUtil built from two decoded strings and the second payload decrypts
					// the first payload; a null result leaves rawJsonStr null and skips everything
					// below.
					byte[] decrypted = CryptoUtil.create(
							decryptString(
									true,
									"",
									new int[]{}
							).intern(),
							decryptString(
									true,
									"",
									new int[]{}
							).intern().getBytes(),
							assetsPackages
					).decrypt(assetsPackagesPriv);

					if (decrypted != null) {
						rawJsonStr = new String(decrypted, 0, decrypted.length, "UTF-8");
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (rawJsonStr != null) {
					CalldoradoLogger.debug(TAG, "rawJsonStr" + rawJsonStr);
					JSONObject json = null;

					// Malformed JSON is printed and leaves json null, which ends processing
					// without touching stored data.
					try {
						json = new JSONObject(rawJsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (json != null) {
						CalldoradoApplication app = CalldoradoApplication.getInstance(context);
						PacemakerData pacemakerData = PacemakerData.fromJson(json);
						applyPackages(app, pacemakerData.getPackageData());
						Assets newAssets = pacemakerData.getAssets();
						if (newAssets != null) {
							Assets currentAssets = app.getClientConfig().getAssets();
							// Assets are replaced only when none are stored or the incoming date
							// is strictly later; equal dates keep the current assets.
							if (currentAssets == null || newAssets.getDate().after(currentAssets.getDate())) {
								app.getClientConfig().setAssets(newAssets);
							}
						}
					}
				}
				// A handled pacemaker intent returns here and is never forwarded down the chain.
				return;
			}
		}
		if (next != null) {
			next.handleIntent(intent);
		}
	}

	private void applyPackages(CalldoradoApplication app, PackageData packs) {
		if (packs == null) {
			return;
		}

		PackageStore currentPackages = app.getPackageStore();

		// Same rule as for assets: if the stored data has date X, an incoming set also dated X is
		// ignored and no competitor is examined.
		if (currentPackages.getPackageData() == null
		        || packs.getDate().after(currentPackages.getPackageData().getDate())) {
			app.getPackageStore().setPackageData(packs);
			Iterator<Competitor> iterator = packs.getCompetitors().iterator();
			boolean isFirstCompetitor = true;
			while (iterator.hasNext()) {
				Competitor competitor = iterator.next();
				// The reflective lookup of the own package name runs again for every competitor.
				String ownPackageName;
				try {
					// Class and method names are decoded from the byte table and called reflectively
					byte classKey = dataBytes[38];
					byte classSeed = (byte) (classKey + 1);
					Class<?> targetClass = Class.forName(decodeName(classKey, classSeed, classSeed));
					byte methodKey = (byte) (dataBytes[5] - 1);
					byte methodSeed = dataBytes[38];
					ownPackageName = (String) targetClass.getMethod(decodeName(methodKey, methodSeed, methodSeed), null)
					        .invoke(context, null);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw rethrow(cause);
					}
					throw rethrow(e);
				}
				if (ownPackageName.equalsIgnoreCase(
				        competitor.getPackageName())) {
					// Each match overwrites the priority, so if several competitors match, the
					// last one in list order wins.
					app.getClientConfig().setPriority(competitor.getPriority());
				}
				if (isFirstCompetitor) {
					// Records the first competitor's package name whether or not it matches the
					// own package.
					app.getClientConfig().setFirstCompetitor(competitor.getPackageName());
					isFirstCompetitor = false;
				}
			}

		}
	}
	private static byte[] dataBytes = null;
	private static char[] charTable;
	private static int key;

	static {
		initCharTable();
		initByteTable();
	}

	static void initCharTable() {
		charTable = new char[]{};

	}

	private static void initByteTable() {
		dataBytes = new byte[]{};
		key = 176;
	}

	/**
	 * Copies length chars from charTable starting at offset. With non-null input, each char
	 * becomes twice the table char, plus one when the input byte at that position is 1, minus the
	 * previous result. The array is then rotated left by reverseFlag, reversed if requested, and
	 * shiftAmount is subtracted from each char. params must hold at least four entries.
	 */
	private static String decryptString(boolean reverse, String input, int[] params) {
		byte[] asciiBytes = null;
		if (input != null) {
			try {
				asciiBytes = input.getBytes("ISO-8859-1");
			} catch (java.io.UnsupportedEncodingException e) {
				throw rethrow(e);
			}
		}
		int offset = params[0];
		int length = params[1];
		int shiftAmount = params[2];
		int reverseFlag = params[3];

		char[] substring = new char[length];
		System.arraycopy(charTable, offset, substring, 0, length);

		char[] intermediate;
		if (asciiBytes != null) {
			intermediate = new char[length];
			char previousDecoded = 0;
			for (int i = 0; i < length; i++) {
				boolean currentBit = (asciiBytes[i] == 1);
				if (currentBit) {
					intermediate[i] = (char) ((substring[i] << 1) + 1 - previousDecoded);
				} else {
					intermediate[i] = (char) ((substring[i] << 1) - previousDecoded);
				}
				previousDecoded = intermediate[i];
			}
		} else {
			intermediate = substring;
		}

		if (reverseFlag > 0) {
			char[] temp = new char[length];
			System.arraycopy(intermediate, 0, temp, 0, length);

			// Rotation example: length 5 and reverseFlag 2 turn abcde into cdeab.
			int afterReverse = length - reverseFlag;
			System.arraycopy(temp, 0, intermediate, afterReverse, reverseFlag);
			System.arraycopy(temp, reverseFlag, intermediate, 0, afterReverse);
		}

		char[] finalArray = new char[length];
		if (reverse) {
			for (int i = 0; i < length; i++) {
				finalArray[i] = intermediate[length - i - 1];
			}
		} else {
			finalArray = intermediate;
		}

		if (shiftAmount > 0) {
			for (int i = 0; i < length; i++) {
				finalArray[i] -= params[2];
			}
		}

		return new String(finalArray);
	}

	// Builds a name by walking the byte table from the given seeds
	private static String decodeName(int keyIndex, int lengthSeed, short startSeed) {
		byte[] data = dataBytes;
		int length = lengthSeed * 9 + 14;
		int start = 103 - startSeed * 6;
		int index = keyIndex * 22 + 4;
		byte[] result = new byte[length];
		int value = length - 1;
		int last = length - 1;
		int pos = 0;
		int step;
		if (data == null) {
			step = index;
		} else {
			value = start;
			result[pos] = (byte) value;
			if (pos == last) {
				return new String(result, 0);
			}
			pos++;
			step = data[index];
		}
		while (true) {
			value = value - step - 8;
			index++;
			result[pos] = (byte) value;
			if (pos == last) {
				break;
			}
			pos++;
			step = data[index];
		}
		return new String(result, 0);
	}

	/**
	 * The unchecked cast lets checked exceptions escape without a throws clause; the return type
	 * lets callers write throw rethrow(e), so the compiler sees the branch end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
