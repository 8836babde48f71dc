package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the obfuscated third-party kit that MainActivity registers after the caller-ID
 * start. It keeps the registered listener; the kit itself is not part of this project.
 */
public class c_2 {
	static com.a.a.a_2 listener;

	public static void a(Context context, com.a.a.a_2 registered) {
		listener = registered;
	}
}
