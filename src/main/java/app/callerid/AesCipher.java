package app.callerid;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.calldorado.android.CalldoradoLogger;

public final class AesCipher {

    // Default PBKDF2 variables
    private final static int DEFAULT_KEY_LENGTH = 256; // 256 bits aes
    private final static int DEFAULT_ITERATION_COUNT = 128;

    // Algorithms
    private final static String AES_ALGORITHM = "AES";
    private final static String AES_CIPHER = "AES/CBC/PKCS5Padding";
    private final static String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static SecretKeyFactory keyFactory = null;

    // Key
    private String privateChallenge = null;
    private SecretKey key = null;
    private Cipher cipher = null;

    // Assigned only by initEncodedBytes(), so no initializers that would run after the static block
    private static byte[] encodedBytes;
    private static int counter;

    static {
        initEncodedBytes();
    }

    /**
     * Fills the table used to decode the reflected class and method names.
     */
    private static void initEncodedBytes() {
        encodedBytes = new byte[]{103, -60, -51, -91, -1, -31, 11, -33, 64, -63, -25, -17, -1, -14, -5, 55, -47, -28, -8, -25, 3,
                -25, 31, -36, -30, 41, -37, -12, -27, -5, -13, -17, -15, -5, -21, -8, -19, -1, -23, 7, -29, 5, 8, -28,
                -8, -25, 3, -25, -8, -25, 33, -47, -15, -11, 9, -23, 1, -12, -1, -31, 11, -33, 64, -63, -25, -17, -1,
                -14, -5, 55, -31, -48, -17, -2, -7, -23, -21, 31, -45, -15, 3, -21};
        counter = 105;
    }

    /**
     * Returns the shared PBKDF2 key factory, creating it on first use.
     * @return Key factory, or null on error
     */
    private static synchronized SecretKeyFactory getKeyFactory() {
        try {
            // Failure leaves keyFactory null, so the next call tries again. The method is
            // synchronized so that only one thread creates the factory.
            if (keyFactory == null) {
                try {
                    Object[] args = new Object[]{PBKDF2_ALGORITHM};
                    byte start = (byte) (encodedBytes[56] - 1);
                    keyFactory = (SecretKeyFactory) Class.forName(decodeString(start, start, encodedBytes[4]))
                            .getMethod(decodeString(encodedBytes[20], (byte) 18, (short) 43), String.class)
                            .invoke(null, args);
                } catch (Throwable e) {
                    // Rethrows the wrapped cause, if there is one, so the exception the target
                    // threw is what gets caught and logged, not the reflective wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Exception e) {
            CalldoradoLogger.error("createSecretKeyFactory", e.getLocalizedMessage());
        } catch (Throwable undeclared) {
            // Catching Throwable is needed because the inner blocks rethrow a Throwable.
            // Exceptions were already caught above, so only Errors and other non-Exception
            // throwables reach this point, and they propagate undeclared.
            throw sneakyThrow(undeclared);
        }
        return keyFactory;
    }

    /**
     * Derives a secret key from a given password and salt
     * @param challenge Password
     * @param salt Salt
     * @return Secret key, or null on error
     */
    private static SecretKey deriveKey(String challenge, byte[] salt) {
        SecretKey secretKey = null;
        try {
            // A null challenge, or a salt that PBEKeySpec rejects, throws here and also leads to a
            // null return.
            KeySpec keySpec = new PBEKeySpec(challenge.toCharArray(), salt, DEFAULT_ITERATION_COUNT, DEFAULT_KEY_LENGTH);
            // May be null. Invoking an instance method on null throws NullPointerException, which
            // is caught below and makes this return null.
            SecretKeyFactory factory = getKeyFactory();
            try {
                Object[] args = new Object[]{keySpec};
                byte start = (byte) (encodedBytes[56] - 1);
                secretKey = (SecretKey) Class.forName(decodeString(start, start, encodedBytes[4]))
                        .getMethod(decodeString(encodedBytes[20], (byte) -encodedBytes[32], (byte) -encodedBytes[24]), KeySpec.class)
                        .invoke(factory, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Rewraps the derived bytes as an AES key so the AES cipher accepts them.
            secretKey = new SecretKeySpec(secretKey.getEncoded(), AES_ALGORITHM);
        } catch (Exception e) {
            CalldoradoLogger.error("getSecretKey", e.getLocalizedMessage());
            secretKey = null;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
        return secretKey;
    }

    /**
     * Generates a Cipher for encryption/decryption
     * @param challenge Password
     * @param salt Salt
     * @param iv Initialization vector, or null
     * @param mode Either Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @return True if the cipher was set up, otherwise false
     */
    private boolean setupCipher(String challenge, byte[] salt, byte[] iv, int mode) {
        boolean success = true;
        // Stored before any step that can fail, so getChallenge returns it even when setup
        // returned false.
        privateChallenge = challenge;

        try {
            this.key = deriveKey(challenge, salt);
            try {
                Object[] objects = new Object[]{AES_CIPHER};
                byte start = (byte) (encodedBytes[56] - 1);
                this.cipher = (Cipher) Class.forName(decodeString(start, (byte) (start | 0xa), (short) 53))
                        .getMethod(decodeString(encodedBytes[20], (byte) 18, (short) 43), String.class)
                        .invoke(null, objects);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // With no IV, init relies on the provider. In encrypt mode it picks its own IV. CBC
            // decryption without one fails, and this method returns false.
            if (iv == null) {
                try {
                    Object[] objects = new Object[]{Integer.valueOf(mode), this.key};
                    byte start = (byte) (encodedBytes[56] - 1);
                    Class.forName(decodeString(start, (byte) (start | 0xa), (short) 53))
                            .getMethod(decodeString(encodedBytes[56], (byte) -encodedBytes[10], (byte) -encodedBytes[28]), Integer.TYPE, Key.class)
                            .invoke(this.cipher, objects);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

            } else {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                Object[] objects = new Object[]{Integer.valueOf(mode), this.key, ivParameterSpec};
                try {
                    byte start = (byte) (encodedBytes[56] - 1);
                    Class.forName(decodeString(start, (byte) (start | 0xa), (short) 53))
                            .getMethod(decodeString(encodedBytes[56], (byte) -encodedBytes[10], (byte) -encodedBytes[28]), Integer.TYPE, Key.class, AlgorithmParameterSpec.class)
                            .invoke(this.cipher, objects);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Exception e) {
            CalldoradoLogger.error("getCipher", e.getLocalizedMessage());
            success = false;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
        return success;

    }

    /**
     * Returns the challenge that was used to create the AesCipher.
     * @return Challenge
     */
    public final String getChallenge() {
        return privateChallenge;
    }

    /**
     * Executes the cipher object for input data.
     * @param data Input data
     * @return Output data, or null on error
     */
    public final byte[] doFinal(byte[] data) {
        // Stays null on any failure, including a cipher that was never set up.
        byte[] result = null;
        try {
            try {
                Object[] objects = new Object[]{data};
                byte start = (byte) (encodedBytes[56] - 1);
                Class<?> cipherClass = Class.forName(decodeString(start, (byte) (start | 0xa), (short) 53));
                // The method name uses a different start entry than the init lookups.
                byte methodStart = (byte) (encodedBytes[39] - 1);
                result = (byte[]) cipherClass
                        .getMethod(decodeString(methodStart, (byte) (methodStart | 0x10), (short) 71), byte[].class)
                        .invoke(cipher, objects);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Exception e) {
            CalldoradoLogger.error("execute", "e= " + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
        return result;
    }

    /**
     * The result of setupCipher is ignored, so an instance is always returned. A failed setup
     * shows up later as a null result from doFinal.
     */
    static AesCipher create(String challenge, byte[] salt, byte[] iv, int mode) {
        AesCipher aesCipher = new AesCipher();
        aesCipher.setupCipher(challenge, salt, iv, mode);
        return aesCipher;
    }

    /**
     * Re-initialises the existing key with a new mode or IV. The key and cipher must come from an
     * earlier setupCipher. Errors are only logged, and the caller gets no signal.
     */
    static void initCipher(AesCipher aesCipher, byte[] iv, int mode) {

        try {
            if (iv != null) {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                Object[] initArgs = new Object[]{Integer.valueOf(mode), aesCipher.key, ivParameterSpec};
                try {
                    byte start = (byte) (encodedBytes[56] - 1);
                    Class.forName(decodeString(start, (byte) (start | 0xa), (short) 53))
                            .getMethod(decodeString(encodedBytes[56], (byte) -encodedBytes[10], (byte) -encodedBytes[28]), Integer.TYPE, Key.class, AlgorithmParameterSpec.class)
                            .invoke(aesCipher.cipher, initArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                Object[] initArgs = new Object[]{Integer.valueOf(mode), aesCipher.key};
                try {
                    byte start = (byte) (encodedBytes[56] - 1);
                    Class.forName(decodeString(start, (byte) (start | 0xa), (short) 53))
                            .getMethod(decodeString(encodedBytes[56], (byte) -encodedBytes[10], (byte) -encodedBytes[28]), Integer.TYPE, Key.class)
                            .invoke(aesCipher.cipher, initArgs);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

        } catch (Exception e) {

            CalldoradoLogger.error("init", e.getLocalizedMessage());

        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Decodes a class or method name from the encoded table.
     */
    private static String decodeString(int valueSeed, byte lengthSeed, short indexSeed) {
        // The first output byte is 106 - valueSeed. Each later byte is the previous one minus the
        // next table entry minus 10. For example, valueSeed 0 gives 106, and a table entry of -20
        // then gives 106 + 20 - 10 = 116.
        int value = 106 - valueSeed;
        int position = indexSeed + 4;
        // lengthSeed must be below 29. At 29 the write to decoded[0] is out of bounds, and above 29
        // the array size is negative.
        int length = (29 - lengthSeed); // length of the decoded string

        byte[] decoded = new byte[length];
        byte[] table = encodedBytes;
        int index = 0;
        // Different start value when the table is missing
        if (table == null) {
            value = (length - 1) + (-value) - 10;
        }
        for (;;)
        {
            decoded[index] = (byte) value;

            if (index == length - 1) break;
            // Reads entries indexSeed + 5 through indexSeed + 3 + length, and all of them must lie
            // inside the table.
            position += 1;
            value = value + (-table[position]) - 10;
            index++;
        }
        // This String constructor takes the low 8 bits of each byte as one char.
        return new String(decoded, 0);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so checked throwables pass without
        // a throws clause. The return type lets callers write "throw sneakyThrow(...)" so the
        // compiler treats the branch as ending.
        throw (T) thrown;
    }
}
