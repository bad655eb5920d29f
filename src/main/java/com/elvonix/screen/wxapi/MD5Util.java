package com.elvonix.screen.wxapi;

import java.security.MessageDigest;

/**
 * Hex MD5 of a string.
 */
public class MD5Util {
	/**
	 * The lower-case hex MD5 of origin's bytes in charsetname (the platform's when null or empty).
	 */
	public static String MD5Encode(String origin, String charsetname) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = charsetname == null || "".equals(charsetname) ? origin.getBytes()
					: origin.getBytes(charsetname);
			StringBuilder result = new StringBuilder();
			for (byte b : md.digest(bytes)) {
				result.append(String.format("%02x", b & 0xff));
			}
			return result.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
