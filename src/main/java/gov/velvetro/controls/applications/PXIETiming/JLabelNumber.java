package gov.velvetro.controls.applications.PXIETiming;

import java.text.DecimalFormat;

import javax.swing.JLabel;

/**
 * Lightweight <b>JLabel</b> extension that allows reading of internally set value of JLabel
 * <p>
 * <b>JLabelNumber</b> automatically formats value according to <b>NumberFormat</b> provided.
 */

class JLabelNumber extends JLabel 
{
/**
 * Exact value kept apart from the text, so callers never parse the rounded label.
 */
double value;
DecimalFormat nf;

	/**
	 * 
	 * @param numberFormat	<b>NumberFormat</b> with which internal value is to be formatted
	 * @param value			initial value of <b>JLabelNumber</b>
	 */
	JLabelNumber(DecimalFormat numberFormat, double value)
	{
		this.value = value;
		this.nf = numberFormat;
		// The text is formatted at once, so the label shows the initial value before any setValue
		// call.
		setText(nf.format(value));

		setForeground(SetDialogs.darkGreen);
	}
	
	/**
	 * @param value		new value of <b>JLabelNumber</b>
	 */
	public void setValue(double value)
	{
		this.value = value;
		// Value and text are updated together and always use the same format.
		setText(nf.format(value));
	}
	
	/**
	 * @return	internally set value of <b>JLabelNumber</b>
	 */
	public double getValue()
	{
		return(value);
	}
	


	private static final long serialVersionUID = 1L;
}
