package app.callerid;

import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * AES encryption of a message under a password, an IV and a salt, done by {@link AesCipher}. The
 * IV is cut or padded with zeros to the 16 bytes AES needs.
 */
public final class CryptoUtil {
	private final String challenge;
	private final byte[] iv;
	private final byte[] salt;

	private CryptoUtil(String challenge, byte[] iv, byte[] salt) {
		this.challenge = challenge;
		this.iv = Arrays.copyOf(iv, 16);
		this.salt = salt;
	}

	public static CryptoUtil create(String challenge, byte[] iv, byte[] salt) {
		return new CryptoUtil(challenge, iv, salt);
	}

	/** The encrypted data, or null when the cipher could not be set up. */
	public byte[] encrypt(byte[] data) {
		return AesCipher.create(challenge, salt, iv, Cipher.ENCRYPT_MODE).doFinal(data);
	}

	/** The decrypted data, or null when the data or the key does not fit. */
	public byte[] decrypt(byte[] data) {
		return AesCipher.create(challenge, salt, iv, Cipher.DECRYPT_MODE).doFinal(data);
	}
}
