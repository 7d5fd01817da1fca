package com.jalrazo.common;

public class StringUtils {
	/**
	 * True for null, an empty string or one of white space only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
