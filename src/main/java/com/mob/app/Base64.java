package com.mob.app;

/**
 * Decodes the Base64 images of the server's replies.
 */
public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
