/*
 * Provides a SharedPreferences-style store backed by EncryptedPrefs, and falls back to the plain
 * "calldorado_sec" file when building the encrypted instance throws. The constructor runs a
 * one-time migration, guarded by the "hasMigratedEncryption" flag in the "calldorado_migration"
 * file. In it, migrateToSecure writes candidate values under a decoded key until
 * "sdkIsInitialized" reads true, then rewrites every entry into a fresh instance. The getters
 * catch read failures, overwrite the key with the default and return that default. A static
 * initializer fills the tables that decodeString reads, before any constructor call builds the
 * name passed to EncryptedPrefs.
 */
package app.callerid;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.util.ConsentUtils;

import java.io.File;
import java.util.Map;

/**
 * Wraps {@link EncryptedPrefs}, falling back to normal {@link SharedPreferences} if the
 * encrypted instance cannot be created.
 * <p>
 * It also handles migrating existing encrypted preferences to a new instance in case that is needed.
 */

public class SecurePrefs {
    /**
     * True once the constructor's try block completes with an EncryptedPrefs; false after it falls
     * back to the plain file.
     */
    private boolean secure;
    /**
     * Backing store that every accessor delegates to: a migrated EncryptedPrefs, a new one, or the
     * plain fallback file.
     */
    private SharedPreferences prefs;

    private static final String TAG = SecurePrefs.class.getSimpleName();

    static {
        // The static fields at the end of the class have no initializers, so the values assigned
        // here are not reset later in textual order.
        initTables();
    }

    /**
     * Picks the backing store in order: the migration result if one is returned, else a new
     * EncryptedPrefs, else the plain file if anything in these steps throws.
     */
    public SecurePrefs(Context context) {
        SharedPreferences migrationPrefs = null;
        try {
            migrationPrefs = context.getSharedPreferences("calldorado_migration", Context.MODE_PRIVATE);
            // migrateToSecure sets this flag on both of its normal return paths, so migration runs
            // once. If it throws, the flag stays false and the next construction tries again.
            if (!migrationPrefs.getBoolean("hasMigratedEncryption", false)) {
                CalldoradoLogger.info(TAG, "Trying to migrate secure preference");
                prefs = migrateToSecure(context, migrationPrefs);
                // A non-null result is kept as prefs whether or not "sdkIsInitialized" reads true;
                // the check only chooses the log message.
                if (prefs != null) {
                    if (prefs.getBoolean("sdkIsInitialized", false)) {
                        CalldoradoLogger.info(TAG, "Migration is successful, using " +
                                "migrated instance");
                    } else {
                        CalldoradoLogger.info(TAG, "Migration has failed, restarting cdo");
                    }
                } else {
                    CalldoradoLogger.info(TAG, "Migration, nothing to migrate, restarting cdo");
                }
            }
            // Reached when migration already ran earlier or returned null.
            if (prefs == null) {
                CalldoradoLogger.info(TAG, "Using secure preferences new instance");

                // Uses the same decoded name and file name as migrateToSecure, but the
                // three-argument constructor.
                prefs = new EncryptedPrefs(context,
                        decodeString((byte) 0, 19, (short) -66, -975616012, 1723697832).intern(), "calldorado_sec");
            }

            secure = true;
        } catch (Exception e) {
            CalldoradoLogger.info(TAG, "Using normal preferences");
            prefs = context.getSharedPreferences("calldorado_sec", Context.MODE_PRIVATE);
            secure = false;

            e.printStackTrace();
        }

    }


    public final SharedPreferences.Editor edit() {
        return prefs.edit();
    }


    public final Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public final boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * If the read throws (a standard SharedPreferences throws ClassCastException when the key
     * holds another type), the key is overwritten with defValue and defValue is returned, so later
     * reads of that key succeed. For example, an int stored under "k" makes getString("k", "x")
     * write "x" and return "x".
     */
    public final String getString(String key, String defValue) {
        try {
            return prefs.getString(key, defValue);
        } catch (Exception e) {
            prefs.edit().putString(key, defValue).apply();
            e.printStackTrace();
        }
        return defValue;
    }

    public final int getInt(String key, int defValue) {
        try {
            return prefs.getInt(key, defValue);
        } catch (Exception e) {
            prefs.edit().putInt(key, defValue).apply();
            e.printStackTrace();
        }
        return defValue;
    }

    public final long getLong(String key, long defValue) {
        try {
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            prefs.edit().putLong(key, defValue).apply();
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Unlike the other getters, it takes no default: both the read and the repair use 0.0f.
     */
    public final float getFloat(String key) {
        try {
            return prefs.getFloat(key, 0.0f);
        } catch (Exception e) {
            prefs.edit().putFloat(key, 0.0f).apply();
            e.printStackTrace();
        }
        return 0.0f;
    }

    public final boolean getBoolean(String key, boolean defValue) {
        try {
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            prefs.edit().putBoolean(key, defValue).apply();
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Only acts when the backing store is an EncryptedPrefs; on the plain fallback it does
     * nothing.
     */
    public final void resetEncryption() {
        if ((prefs instanceof EncryptedPrefs)) {
            EncryptedPrefs.resetKeys();
        }
    }


    /**
     * Checks if a shared preferences file exists
     *
     * @param context       The context to use
     * @param preferenceKey The name of the shared preferences file
     * @return True if it exists, false if not
     */
    private static synchronized boolean sharedPrefsExist(Context context, final String preferenceKey) {
        if (context != null) {

            try {

                // Only the parent of the files directory is used to build the path; these checks
                // guard against a null directory.
                if (context.getFilesDir() != null && context.getFilesDir().getPath() != null) {
                    String pathToSettingsFolder = context.getFilesDir().getPath();

                    if (pathToSettingsFolder != null) {
                        // Derives the prefs folder from the files folder's parent, e.g.
                        // "/data/user/0/pkg/files" becomes "/data/user/0/pkg/shared_prefs/".
                        pathToSettingsFolder = context.getFilesDir().getParent() + "/shared_prefs/";

                        File preferenceFile = new File(pathToSettingsFolder +
                                preferenceKey + ".xml");

                        // Reports presence on disk only; the file's contents are not checked.
                        return preferenceFile.exists();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * Builds the same shared_prefs path as sharedPrefsExist. It returns quietly if the file is
     * missing, logs whether the delete succeeded, and prints and swallows any exception.
     */
    public static synchronized void deleteSharedPrefs(Context context, String preferenceKey) {

        if (context != null) {
            try {
                if (context.getFilesDir() != null && context.getFilesDir().getPath() != null) {


                    String pathToSettingsFolder = context.getFilesDir().getParent() + "/shared_prefs/";

                    File preferenceFile = new File(pathToSettingsFolder + preferenceKey + ".xml");

                    if (!preferenceFile.exists()) {
                        return;
                    }

                    boolean deleted = preferenceFile.delete();

                    CalldoradoLogger.debug(TAG, "Shared pref " + preferenceKey + " deleted with " +
                            "success = " + deleted);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns an EncryptedPrefs holding the migrated entries. It returns null when the
     * "calldorado_sec" file is absent or no candidate value makes "sdkIsInitialized" read true.
     */
    private static EncryptedPrefs migrateToSecure(Context context, SharedPreferences migrationPrefs) {

        // Same decoded string as in the constructor; it serves as the constructor's second
        // argument and as the key under which candidate values are written.
        String salt = decodeString((byte) 0, 19, (short) -66, -975616012, 1723697832).intern();

        if (sharedPrefsExist(context, "calldorado_sec")) {
            // Opened with the extra flag true, unlike the rebuild after the copy, which passes
            // false.
            EncryptedPrefs secPrefs = new EncryptedPrefs(context, salt, "calldorado_sec", true);
            CalldoradoLogger.debug(TAG, "Sec prefs exist!");
            boolean migrate = false;

            // First try: whatever value is already stored makes the flag readable.
            if (secPrefs.getBoolean("sdkIsInitialized", false)) {
                migrate = true;
                CalldoradoLogger.debug(TAG, "Device serial salt works");
            } else {
                String deviceSerial;
                // getSerial is only attempted on API 28+ with a target SDK of at least P and
                // READ_PHONE_STATE granted; every other path uses Build.SERIAL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    if (ConsentUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.P && (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                        CalldoradoLogger.debug(TAG, "generateSalt: Generating salt with getSerial().");
                        // From Android 10 getSerial throws for apps without privileged access.
                        try {
                            deviceSerial = Build.getSerial();
                        } catch (SecurityException e) {
                            deviceSerial = Build.SERIAL;
                        }

                    } else {
                        deviceSerial = Build.SERIAL;
                    }
                } else {
                    deviceSerial = Build.SERIAL;
                }
                // Each candidate overwrites the previous one under the same key before the flag is
                // read again, in order: device serial, "unknown", ANDROID_ID.
                secPrefs.putString(salt, deviceSerial);

                if (secPrefs.getBoolean("sdkIsInitialized", false)) {
                    migrate = true;
                    CalldoradoLogger.debug(TAG, "Device serial salt works as salt");

                } else {

                    secPrefs.putString(salt, "unknown");

                    if (secPrefs.getBoolean("sdkIsInitialized", false)) {
                        migrate = true;
                        CalldoradoLogger.debug(TAG, "\"unknown\" works as salt");
                    } else {
                        secPrefs.putString(salt, Settings.Secure.getString(context
                                .getContentResolver(), Settings.Secure.ANDROID_ID));

                        if (secPrefs.getBoolean("sdkIsInitialized", false)) {
                            migrate = true;
                            CalldoradoLogger.debug(TAG, "ANDROID_ID works as salt");

                        } else {
                            CalldoradoLogger.debug(TAG, "New user, not migrating");
                        }

                    }
                }
            }

            if (migrate) {
                EncryptedPrefs tempSecPrefs = secPrefs;
                // Snapshot of all entries, read through the instance that worked, taken before the
                // file is cleared.
                Map<String, ?> toCopy = tempSecPrefs.getAll();

                if (toCopy.size() > 0) {
                    // Clears the file and reopens it, so the rewritten entries start from an empty
                    // store.
                    secPrefs.new BatchEditor().clear().commit();
                    tempSecPrefs = new EncryptedPrefs(context, salt, "calldorado_sec", false);

                    CalldoradoLogger.debug(TAG, "Sec prefs contains entries!");

                    EncryptedPrefs.BatchEditor securePrefsEditor = tempSecPrefs.new BatchEditor();
                    // Turned off for the batch of puts and back on after the single commit.
                    securePrefsEditor.setApplying(false);
                    for (Map.Entry<String, ?> entry : toCopy.entrySet()) {

                        String key = entry.getKey();
                        Object value = entry.getValue();

                        // Integer, String, Boolean, Long and Float values are copied; values of
                        // any other type are not.
                        if (value instanceof Integer) {
                            securePrefsEditor.putInt(key, (Integer) value);
                            continue;
                        }

                        if ((value instanceof String)) {
                            securePrefsEditor.putString(key, (String) value);

                        } else if ((value instanceof Boolean)) {

                            securePrefsEditor.putBoolean(key, (Boolean) value);
                        } else if ((value instanceof Long)) {

                            securePrefsEditor.putLong(key, (Long) value);
                        } else if ((value instanceof Float)) {
                            securePrefsEditor.putFloat(key, (Float) value);
                        }
                    }

                    securePrefsEditor.commit();
                    securePrefsEditor.setApplying(true);

                } else {
                    tempSecPrefs = secPrefs;
                }
                // Written with commit rather than apply, so the flag is on disk before the
                // migrated instance is returned.
                SharedPreferences.Editor editor = migrationPrefs.edit();
                editor.putBoolean("hasMigratedEncryption", true);
                editor.commit();
                return tempSecPrefs;
            }
        }

        // Also set when nothing was migrated, so a new user does not repeat these checks on every
        // construction.
        migrationPrefs.edit().putBoolean("hasMigratedEncryption", true).commit();
        return null;
    }

    /**
     * Builds the string one char at a time. The first char is lengthXor + charBase; each later
     * char adds ((table entry + xor) as a narrow int) ^ initialXor to the previous char, walking
     * the table downward.
     */
    private static String decodeString(byte initialXor, int length, short xor, int indexXor,
                                       int lengthXor) {
        StringBuilder builder = new StringBuilder();
        // A result of -1 switches to reading the length from the table entry at indexBase +
        // indexXor.
        int realLength = length + baseOffset;
        // A length of -1 means the real length is read from the table
        boolean lengthFromTable = realLength == -1;
        if (lengthFromTable) {
            if (byteData != null) {
                realLength = (byte) (byteData[indexBase + indexXor] + baseOffset);
            } else {
                realLength = (short) (shortData[indexBase + indexXor] + baseOffset);
            }
        }
        if (realLength > 0) {
            int i = 1;
            // Starts at the last entry of the run and moves down realLength - 1 steps; the extra 1
            // skips the stored length entry when there is one.
            int index = indexXor + realLength - 2 + indexBase + (lengthFromTable ? 1 : 0);
            // The first char needs no table entry, so a length of 1 gives a one-char string.
            char lastChar = (char) (lengthXor + charBase);
            builder.append(lastChar);

            while (i < realLength) {
                if (byteData != null) {
                    // The byte cast wraps the sum into -128..127 before the XOR, and the char cast
                    // keeps the running total within 16 bits.
                    lastChar = (char) (lastChar + ((byte) (byteData[index] + xor) ^ initialXor));
                    index--;
                } else {
                    lastChar = (char) (lastChar + ((short) (shortData[index] + xor) ^ initialXor));
                    index--;
                }
                builder.append(lastChar);

                i++;
            }
        }
        return builder.toString();
    }

    /**
     * Leaves shortData null, so decodeString always takes the byteData branch.
     */
    static void initTables() {
        baseOffset = 2;
        indexBase = 975616012;
        byte[] byteData = new byte[]{20, 77, 63, 87, 53, 60, 87, 95, 72, 66, 34, 80, 83, 14, 68,
                52, 116, 20, 72, 69, 0};
        charBase = -1723697730;
        SecurePrefs.byteData = byteData;
    }

    private static int baseOffset;
    private static byte[] byteData;
    private static int charBase;
    private static int indexBase;
    private static short[] shortData;

}
