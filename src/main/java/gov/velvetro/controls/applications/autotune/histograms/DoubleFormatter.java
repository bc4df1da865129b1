/*
 * Converts between typed text and Double values for a formatted text field. Unparseable text
 * becomes NaN, and NaN is shown as "default", which parses back to NaN.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class DoubleFormatter extends JFormattedTextField.AbstractFormatter {
	static final long serialVersionUID = 6406732239317878539L;

	/**
	 * Creates a new <code>DoubleFormatter</code>.
	 */
	public DoubleFormatter() {
		super();
	}

	/**
	 * 
	 * @see javax.swing.JFormattedTextField.AbstractFormatter#stringToValue(java.lang.String)
	 */
	@Override
	public Object stringToValue(String text) throws ParseException {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			// Text that Double.valueOf rejects, including the word "default" written by
			// valueToString, becomes NaN here instead of raising a ParseException.
			return Double.NaN;
		}
	}

	/**
	 * 
	 * @see javax.swing.JFormattedTextField.AbstractFormatter#valueToString(java.lang.Object)
	 */
	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "null";
		}
		
		// Any non-null value must be a Double, or this cast throws ClassCastException.
		if (((Double) value).isNaN()) {
			return "default";
		}
		
		return value.toString();
	}

}
