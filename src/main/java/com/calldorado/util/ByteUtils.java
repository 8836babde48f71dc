/*
 * Converts byte arrays to and from Base64 strings without line breaks, and null maps to null in
 * both directions.
 */
package com.calldorado.util;

import android.util.Base64;

/** Bytes as text for intent extras, in Base64. */
public final class ByteUtils {
	private ByteUtils() {
	}

	public static String encode(byte[] bytes) {
		return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		// Base64.decode throws IllegalArgumentException when the text is not valid Base64.
		return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
	}
}
