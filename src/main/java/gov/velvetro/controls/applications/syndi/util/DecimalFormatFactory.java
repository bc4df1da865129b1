package gov.velvetro.controls.applications.syndi.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Makes number formats from display format patterns, with the NaN and
 * infinity symbols of {@link FormatConstants}. Each call gives a new format,
 * since formats are not thread-safe.
 */
public final class DecimalFormatFactory {
	private DecimalFormatFactory() {
	}

	/**
	 * @param pattern a {@link DecimalFormat} pattern.
	 * @throws IllegalArgumentException if the pattern is invalid.
	 */
	public static DecimalFormat createFormat(String pattern) {
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		symbols.setNaN(FormatConstants.NAN);
		symbols.setInfinity(FormatConstants.INFINITY);
		return new DecimalFormat(pattern, symbols);
	}
}
