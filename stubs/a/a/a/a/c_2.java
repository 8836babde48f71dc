package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the obfuscated third-party kit that MainActivity registers after the caller-ID
 * start. It does nothing; the kit itself is not part of this project.
 */
public class c_2 {
	public static void a(Context context, com.a.a.a_2 registered) {
	}
}
