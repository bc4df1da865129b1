/*
 * Stand-in for cern.jdve.table.JDVETableRenderer of the JDVE charting library (not served by any registry).
 * Shows numbers in a table with a decimal format pattern.
 */
package cern.jdve.table;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class JDVETableRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final DecimalFormat format;

	public JDVETableRenderer(String pattern) {
		format = new DecimalFormat(pattern);
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
	}
}
