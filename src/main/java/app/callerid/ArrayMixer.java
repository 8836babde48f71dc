package app.callerid;

/**
 * Step of a hidden-string decoder in ThirdPartyLibraries. Its body is not part of this project
 * (such strings are left undecoded), so it changes nothing.
 */
public final class ArrayMixer {
	private ArrayMixer() {
	}

	public static void mix(char[] keyChars, char[] counters, int position) {
	}
}
