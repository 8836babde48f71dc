/*
 * Sends a handshake broadcast to every receiver in any installed app that matches an action, on
 * one of two paths. The two-argument constructor encrypts the stored package data and assets with
 * a fresh random salt. The three-argument constructor sends the client id, a tag and a string read
 * from the context by reflection. broadcastIntent delivers each intent once per matching receiver
 * by giving it an explicit component. The static initializer must fill the byte tables before any
 * other code runs, because decodeString and decodeName read them.
 */
package app.callerid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.data.Assets;
import com.calldorado.data.PacemakerData;
import com.calldorado.data.PackageData;

import java.security.SecureRandom;
import java.util.List;

public class IntentBroadcaster {
	private static final String logTag;
	private static byte[] stringData;
	private static int keyOffset;
	private static byte[] cipherBytes;
	private static short[] shortData;
	private static int byteOffset;
	private static int indexBase;
	private static int charOffset;
	static {

		// Both tables have to be filled before any constructor runs, since every key string and
		// reflected name is rebuilt from them at call time.
		initKeyTable();
		initStringData();
		logTag = IntentBroadcaster.class.getSimpleName();
	}

	public IntentBroadcaster(Context context, String from) {
		CalldoradoLogger.info(logTag, "from = " + from);
		sendPriorityChange(context, null, null, true);
	}

	public IntentBroadcaster(Context context, String tag, String action) {
		CalldoradoLogger.info(logTag, "from 2 tag = " + tag + ", action = " + action);
		sendPriorityChange(context, tag, action, false);
	}

	/**
	 * When useCrypto is true, tag and action are ignored and only the encrypted pair of intents is
	 * sent.
	 */
	private static void sendPriorityChange(Context context, String tag, String action,
										   boolean useCrypto) {
		CalldoradoLogger.debug(logTag, "*****************Broadcasting prio change********************");
		if (useCrypto) {
			PackageData storedData = CalldoradoApplication.getInstance(context).getPackageStore().getPackageData();
			Assets configData = CalldoradoApplication.getInstance(context).getClientConfig().getAssets();

			PacemakerData payload = new PacemakerData();
			payload.setPackageData(storedData);
			payload.setAssets(configData);
			byte[] encryptedData;
			// A fresh 16-byte salt on each call makes the same payload encrypt differently each
			// time, so the salt travels with the ciphertext as its own extra.
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[16];
			random.nextBytes(salt);
			CryptoUtil cryptoUtil = CryptoUtil.create(decodeString((short) 0, -48, -1653534065, -1404474737, (byte) -20).intern(), decodeString((short) 0, -48, -1653534041, -1404474744, (byte) -111).intern().getBytes(), salt);
			// getBytes with no argument uses the platform default charset.
			byte[] jsonBytes = PacemakerData.toJson(payload).toString().getBytes();
			encryptedData = cryptoUtil.encrypt(jsonBytes);


			// The same ciphertext and salt go out under a prefixed action and extra keys and again
			// under unprefixed ones, so receivers registered for either naming get them.
			Intent newHandshake = new Intent(
					"com.calldorado.android.intent.PACEMAKER");
			// Encrypted payload
			newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA", encryptedData);
			// Salt
			newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_2", salt);
			newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_3", CalldoradoApplication.getInstance(context).getClientConfig().getClid());

			broadcastIntent(context, newHandshake);

			Intent oldHandshake = new Intent("PACEMAKER");
			// Encrypted payload
			oldHandshake.putExtra("PACKAGES_EXTRA", encryptedData);
			// Salt
			oldHandshake.putExtra("PACKAGES_EXTRA_2", salt);
			oldHandshake.putExtra("PACKAGES_EXTRA_3", CalldoradoApplication.getInstance(context).getClientConfig().getClid());

			broadcastIntent(context, oldHandshake);
		} else {
			ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();

			// A caller-given action yields one intent; without one, two intents go out under fixed
			// actions.
			if (action != null) {
				Intent newHandshake = new Intent(action);

				// Each value is put twice, under a prefixed and an unprefixed key, so either key
				// reads the same data.
				newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.getClid());
				newHandshake.putExtra("PACKAGES_EXTRA_4", config.getClid());
				// Tag
				newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
				newHandshake.putExtra("PACKAGES_EXTRA_5", tag);
				// invokeContextGetter runs once per extra; if it throws, the exception leaves this
				// method before this intent is sent.
				newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_6",
						invokeContextGetter(context));
				newHandshake.putExtra("PACKAGES_EXTRA_6",
						invokeContextGetter(context));

				broadcastIntent(context, newHandshake);
			} else {
				Intent newHandshake = new Intent("com.calldorado.android.intent.CDOID");

				newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.getClid());
				newHandshake.putExtra("PACKAGES_EXTRA_4", config.getClid());
				// Tag
				newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
				newHandshake.putExtra("PACKAGES_EXTRA_5", tag);
				newHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_6",
						invokeContextGetter(context));
				newHandshake.putExtra("PACKAGES_EXTRA_6",
						invokeContextGetter(context));

				broadcastIntent(context, newHandshake);

				Intent oldHandshake = new Intent("WHITELABEL_ID");
				oldHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_4", config.getClid());
				oldHandshake.putExtra("PACKAGES_EXTRA_4", config.getClid());
				// Tag
				oldHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_5", tag);
				oldHandshake.putExtra("PACKAGES_EXTRA_5", tag);
				oldHandshake.putExtra("CALLDORADO_PACKAGES_EXTRA_6",
						invokeContextGetter(context));
				oldHandshake.putExtra("PACKAGES_EXTRA_6",
						invokeContextGetter(context));

				broadcastIntent(context, oldHandshake);
			}
		}

	}

	// Calls a no-argument getter on the context by reflection; a failure with a cause is rethrown as that cause
	private static String invokeContextGetter(Context context) {
		try {
			// The class and method names are rebuilt by decodeName from stringData, and the null
			// parameter and argument arrays make this a call with no arguments.
			return (String) Class.forName(decodeName((byte) (stringData[8] - 1), (byte) (stringData[8] - 1), (byte) (-(byte) (stringData[8] - 1)))).getMethod(decodeName(stringData[38], stringData[38], stringData[4]), (Class<?>[]) null).invoke(context, (Object[]) null);
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			// Reflection wraps a throwing target in an exception whose cause is the real error, so
			// that cause is unwrapped and rethrown unchecked.
			throw rethrow(cause != null ? cause : e);
		}
	}

	public static void broadcastIntent(Context context, Intent intent) {
		PackageManager manager = context.getPackageManager();
		// Flags of 0 ask for every receiver that matches the intent's action.
		List<ResolveInfo> receiverMatches = manager.queryBroadcastReceivers(intent, 0);
		if (receiverMatches != null) {

			CalldoradoLogger.info(logTag, "receiverMatches=" + receiverMatches.size());
			CalldoradoLogger.info(logTag, "intent=" + intent.toString());

			for (ResolveInfo resolveInfo : receiverMatches) {
				CalldoradoLogger.info(logTag, "resolveInfo=" + resolveInfo.toString());
				// The same Intent object is given a new component on each pass, so each send
				// reaches exactly one receiver, and afterwards the intent keeps the last
				// component.
				intent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));

				context.sendBroadcast(intent);
			}
		}


	}

	private static void initStringData() {
		stringData = new byte[]{0x3F, -96, -43, -15, 0x15, -2, 0x16, 5, 2, 3, -46, 0x3D, 20, 7, 14, -7, 0x11, 14, -62, 0x1D, 0x34, 7, 14, -7, 0x1B, 4, 6, 0x17, -28, 0x19, 10, 0x10, -2, 14, 6, -15, 0x1B, 20, 0};
		keyOffset = 0xE2;
	}

	private static void initKeyTable() {
		byteOffset = 0x2F;
		indexBase = 1653534065;
		cipherBytes = new byte[]{-23, 0x1B, 0x18, -32, 0x39, -3, 0, -81, 0x2A, -27, 2, -2, -1, 0x31, -35, 0x3D, -23, -12, -3, -1, 0x57, -33, 0x23, -50, -23, -121, -101, -104, 0x65, -125, -112, 0x2C, -77, 0x6D, 0x62, -112, -111, 0x6D, -80, 0x49, 0x65, -103, -107, -117, 0x6E, 0x6F, 0x6E, -101};
		charOffset = 1404474822;
	}

	private static String decodeString(short key, int offset, int index, int base, byte xorKey) {
		StringBuilder result = new StringBuilder();

		int letterCount = offset + byteOffset;
		// A count of -1 means the real count is read from the table
		boolean countFromTable = letterCount == -1;
		if (countFromTable) {
			letterCount = cipherBytes != null ? (byte) (cipherBytes[indexBase + index] + byteOffset)
					: (short) (shortData[indexBase + index] + byteOffset);
		}

		if (letterCount > 0) {
			// cryptoIndex starts at the last table entry for this string and walks backward one
			// entry per letter.
			int cryptoIndex = index + letterCount - 2 + indexBase + (countFromTable ? 1 : 0);

			char letter = (char) (charOffset + base);
			result.append(letter);

			for (int i = 1; i < letterCount; i++) {
				// Each letter is the previous letter plus (entry + key) XOR xorKey, so a letter
				// depends on every letter before it, and char arithmetic wraps modulo 65536.
				letter += cipherBytes != null ? (byte) (cipherBytes[cryptoIndex] + key) ^ xorKey
						: (short) (shortData[cryptoIndex] + key) ^ xorKey;
				cryptoIndex--;
				result.append(letter);
			}
		}
		return result.toString();
	}

	private static String decodeName(int shiftFactor, int length, int cipherOffset) {
		// The output length is length * 9 + 14; for example, a length of 2 gives 32 bytes.
		int keySize = length * 9 + 14;
		int shiftValue = 0x67 - shiftFactor * 6;

		byte[] outBuffer = new byte[keySize];
		int pos = -1;
		int endPos = keySize - 1;

		int cipherPos = cipherOffset + 4;
		if (stringData == null)
			shiftValue = shiftValue + cipherPos - 8;

		// The first byte is written before any table read, and each later byte adds
		// stringData[cipherPos] - 8 to the running value, so indices cipherOffset + 5 up to
		// cipherOffset + 3 + keySize must lie inside stringData.
		do {
			outBuffer[++pos] = (byte) shiftValue;
			if (pos == endPos) {
				break;
			}
			cipherPos++;
			byte cipherKey = stringData[cipherPos];
			shiftValue = shiftValue + cipherKey - 8;
		} while (true);

		// With a high byte of 0, this constructor turns each byte into the char (b & 0xff)
		// whatever the default charset is.
		return new String(outBuffer, 0);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so checked throwables pass without
		// being declared, and the RuntimeException return type lets callers write throw
		// rethrow(...).
		throw (T) thrown;
	}

}
