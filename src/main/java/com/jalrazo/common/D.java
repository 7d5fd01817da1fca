package com.jalrazo.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time helpers.
 */
public class D {
	/**
	 * For example, 75 gives "1:15" and 3725 gives "1:02:05".
	 */
	public static String convertSecond(int seconds) {
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format("%d:%02d", minutes, seconds % 60);
	}

	/**
	 * Today's local date in the given pattern, e.g. "yyyyMMdd" gives "20261216".
	 */
	public static String formatDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
