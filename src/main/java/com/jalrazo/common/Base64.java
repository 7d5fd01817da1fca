package com.jalrazo.common;

public class Base64 {
	/**
	 * Decodes standard Base64 text, line breaks allowed.
	 */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
