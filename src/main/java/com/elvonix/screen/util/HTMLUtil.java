package com.elvonix.screen.util;

/**
 * HTML helpers.
 */
public class HTMLUtil {
	/**
	 * The text of an HTML fragment: script and style blocks and every tag removed.
	 */
	public static String delHTMLTag(String htmlStr) {
		return htmlStr.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("<[^>]+>", "").trim();
	}
}
