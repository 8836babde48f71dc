/*
 * Encrypts and decrypts bytes with a CryptoUtil built from a fixed key and salt and an IV the
 * caller gives. decrypt needs the same IV that encrypt used, and generateIv draws 16 random bytes.
 */
package com.calldorado.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import app.callerid.CryptoUtil;

/** Encrypts the number of a search request for the search server, with a fresh IV each time. */
public final class CryptoUtils {
	private static final String SEARCH_KEY = "cdo-search-request";
	private static final byte[] SEARCH_SALT = "cdo-search-salt".getBytes(StandardCharsets.UTF_8);

	private CryptoUtils() {
	}

	public static byte[] generateIv() {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		return iv;
	}

	public static byte[] encrypt(byte[] data, byte[] iv) {
		// A fresh CryptoUtil is built on each call, so no state passes between calls.
		return CryptoUtil.create(SEARCH_KEY, iv, SEARCH_SALT).encrypt(data);
	}

	public static byte[] decrypt(byte[] data, byte[] iv) {
		return CryptoUtil.create(SEARCH_KEY, iv, SEARCH_SALT).decrypt(data);
	}
}
