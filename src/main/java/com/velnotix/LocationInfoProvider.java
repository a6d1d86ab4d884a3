package com.velnotix;

import java.net.URLEncoder;

/**
 * Helpers for the location records of the collectors.
 */
final class LocationInfoProvider {

	/**
	 * Percent-encodes free text (UTF-8), so a ":" or a newline in it cannot split a colon-joined
	 * record.
	 */
	static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
