package gov.velvetro.controls.applications.syndi.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Makes date formats from display format patterns. Each call gives a new
 * format, since formats are not thread-safe.
 */
public final class DateFormatFactory {
	private DateFormatFactory() {
	}

	/**
	 * @param pattern a {@link SimpleDateFormat} pattern.
	 * @throws IllegalArgumentException if the pattern is invalid.
	 */
	public static DateFormat createFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}
}
