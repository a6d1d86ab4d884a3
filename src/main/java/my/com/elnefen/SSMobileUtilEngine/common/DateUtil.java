package my.com.elnefen.SSMobileUtilEngine.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * True when the whole value parses strictly in the pattern, e.g. "1225" in "MMyy"; "1325" does not.
	 */
	public static boolean checkDateFormat(String value, String pattern) {
		return parse(value, pattern) != null;
	}

	/**
	 * A date is valid through the end of the last unit its pattern names: "MMyy" "1225" expires when
	 * December 2025 is over. A value that does not parse counts as expired.
	 */
	public static boolean isDateExpired(String value, String pattern) {
		Date date = parse(value, pattern);
		if (date == null) {
			return true;
		}
		Calendar end = Calendar.getInstance();
		end.setTime(date);
		if (pattern.contains("d")) {
			end.add(Calendar.DATE, 1);
		}
		else if (pattern.contains("M")) {
			end.add(Calendar.MONTH, 1);
		}
		else {
			end.add(Calendar.YEAR, 1);
		}
		return !new Date().before(end.getTime());
	}

	/**
	 * The current time in milliseconds since the epoch.
	 */
	public static long todayDatetime() {
		return System.currentTimeMillis();
	}

	private static Date parse(String value, String pattern) {
		if (value == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(value, position);
		return (date != null && position.getIndex() == value.length()) ? date : null;
	}
}
