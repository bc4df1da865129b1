/*
 * Renders Double table cells as text through one NumberFormat built from the minimum and maximum
 * fraction digits given to the constructor.
 */
package gov.velvetro.controls.applications.beamline;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;

public class DoubleTableCellRenderer extends DefaultTableCellRenderer 
{
	private static final long serialVersionUID = 1L;
	private NumberFormat numberFormat;
	
	public DoubleTableCellRenderer(int minFraction, int maxFraction) 
	{
		numberFormat = getFormat(minFraction, maxFraction);
	}

	@Override
	public void setValue(Object value) 
	{
		// Null and any non-Double value show as an empty cell rather than as their toString text.
		if (value == null) 
		{
			setText("");
			return;
		}
		if (!(value instanceof Double)) 
		{
			setText("");
			return;
		}
		Double boxed = (Double) value;
		double d = boxed.doubleValue();
		setText(numberFormat.format(d));
	}
	
	private NumberFormat getFormat(int minFraction, int maxFraction) 
	{
		NumberFormat f = NumberFormat.getNumberInstance();
		f.setMinimumFractionDigits(minFraction);
		f.setMaximumFractionDigits(maxFraction);
		// Grouping is off, so with 3 to 6 fraction digits 1234.5 shows as 1234.500, with the
		// separator taken from the default locale.
		f.setGroupingUsed(false);
		return f;
	}


}
