package com.elvonix.screen.util;

/**
 * String helpers.
 */
public class StringUtils {
	/**
	 * True for null, "" and blank strings.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}
