package com.a.a;

/**
 * Stand-in for the obfuscated kit's listener that MainActivity hands to {@link a.a.a.a.c_2}.
 */
public class a_2 {
}
