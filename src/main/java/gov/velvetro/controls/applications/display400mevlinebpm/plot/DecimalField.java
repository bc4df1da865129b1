package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * Text field holding one number, shown in the given format. Text that does not parse reads as 0.
 */
public class DecimalField extends JTextField {
	private static final long serialVersionUID = 1L;

	private final NumberFormat format;

	public DecimalField(double value, int columns, NumberFormat f) {
		super(columns);
		format = f;
		setHorizontalAlignment(JTextField.TRAILING);
		setValue(value);
	}

	public double getValue() {
		try {
			return format.parse(getText()).doubleValue();
		} catch (ParseException e) {
			// not a number
			return 0.0;
		}
	}

	public void setValue(double value) {
		setText(format.format(value));
	}
}
