/*
 * Picks the NumberFormat used to show a read/set scaled value. The choice comes from two flags on
 * a ReadSetScaling: regular or scientific notation, and short or long. Each flag pair maps to one
 * of four formats built once per ReadSetFormats instance. Any other scaling gets a plain fallback
 * format.
 */
package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.tools.format.FixedDecimalFormat;
import gov.velvetro.controls.tools.format.Notation;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class ReadSetFormats {

	/*
	 * Formats for read/set scaled values: short or long, regular or scientific.
	 */

	private final NumberFormat S_REG_FORMAT = new FixedDecimalFormat(6, Notation.REGULAR);
	private final NumberFormat L_REG_FORMAT = new FixedDecimalFormat(10, Notation.REGULAR);
	private final NumberFormat S_SCI_FORMAT = new FixedDecimalFormat(6, Notation.SCIENTIFIC);
	private final NumberFormat L_SCI_FORMAT = new FixedDecimalFormat(10, Notation.SCIENTIFIC);
	private final NumberFormat NULL_FORMAT = new NullFormat();

	public ReadSetFormats() {
	}

	/**
	 * Only a ReadSetScaling carries format flags; any other scaling, and a null from getScaling
	 * (instanceof is false for null), gets NULL_FORMAT.
	 */
	public NumberFormat getDecimalFormat(final WhatDaq whatDaq) {
		final GenericRMITransferValueScalable scaling = whatDaq.getScaling();

		if (scaling instanceof ReadSetScaling) {
			return getDecimalFormat((ReadSetScaling) scaling);
		}

		return NULL_FORMAT;
	}

	public NumberFormat getDecimalFormat(final ReadSetScaling scaling) {
		return getDecimalFormat(scaling.decimalFormat(), scaling.shortFormat());
	}

	/**
	 * For example, regular=false and shortFormat=true gives S_SCI_FORMAT; the short formats are
	 * the ones built with 6 rather than 10.
	 */
	public NumberFormat getDecimalFormat(final boolean regular, final boolean shortFormat) {
		return regular
				? (shortFormat ? S_REG_FORMAT : L_REG_FORMAT)
				: (shortFormat ? S_SCI_FORMAT : L_SCI_FORMAT);
	}
    
	/**
	 * Fallback that appends the number's default Java string form, so 2.5 becomes "2.5"; parsing
	 * always throws.
	 */
	private static class NullFormat extends NumberFormat {

		NullFormat() {
		}

		@Override
		public StringBuffer format(final double number, final StringBuffer toAppendTo, final FieldPosition pos) {
			return toAppendTo.append(number);
		}

		@Override
		public StringBuffer format(final long number, final StringBuffer toAppendTo, final FieldPosition pos) {
			return toAppendTo.append(number);
		}

		@Override
		public Number parse(final String source, final ParsePosition parsePosition) {
			throw new UnsupportedOperationException();
		}
	}
}
