// Stand-in for com.utils.JniUtils, the native key library of the app, which is not part of this source.
package com.utils;

/**
 * Gives the value of the "e" request parameter. The native library that made it is not part of
 * this source, and the stand-in server asks for no key, so no key is made, decoded or written.
 */
public class JniUtils {
	/** The request key; empty, because the stand-in server checks none. */
	public static String getkey() {
		return "";
	}
}
