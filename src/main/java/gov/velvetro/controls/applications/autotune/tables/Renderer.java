package gov.velvetro.controls.applications.autotune.tables;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer is an AutoTune version of DefaultTableCellRenederer.
 * 
 * It provide numerous default to control layout and formatting of objects.
 */
public class Renderer extends DefaultTableCellRenderer {
	static final long serialVersionUID = -1327791689482279001L;

	private final int fontAdjust;

	private static final DateFormat defaultDateFormat = new SimpleDateFormat(
			System.getProperty("autotune.dateFormat"));

	private static final NumberFormat eformat = NumberFormat
			.getNumberInstance();

	private static final NumberFormat iformat = NumberFormat
			.getNumberInstance();

	static {
		UIManager.put("Table.boldFont", UIManager.getFont("Table.font")
				.deriveFont(Font.BOLD));

		((DecimalFormat) eformat).applyPattern("0.000E00");
		((DecimalFormat) iformat).applyPattern("###0.0000");
	}

	/**
	 * Renderer cells that are right justified
	 */
	public static class Right extends Renderer {
		static final long serialVersionUID = 5655116337817618920L;

		public Right(String tooltip) {
			this(tooltip, 0);
		}

		public Right(String tooltip, int fontAdjust) {
			super(tooltip, fontAdjust, RIGHT);
		}
	}

	/**
	 * Renderer cells that are centered justified
	 */
	public static class Center extends Renderer {
		static final long serialVersionUID = -6726684259052772367L;

		public Center(String tooltip) {
			this(tooltip, 0);
		}

		public Center(String tooltip, int fontAdjust) {
			super(tooltip, fontAdjust, CENTER);
		}
	}

	/**
	 * Renderer cells that are left justified
	 */
	public static class Left extends Renderer {
		static final long serialVersionUID = -6343645183969127016L;

		public Left(String tooltip) {
			this(tooltip, 0);
		}

		public Left(String tooltip, int fontAdjust) {
			super(tooltip, fontAdjust, LEFT);
		}
	}

	protected Renderer(String tooltip, int fontAdjust, int justification) {
		this.setHorizontalAlignment(justification);
		this.setToolTipText(tooltip);
		this.fontAdjust = fontAdjust;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(null);
		setBackground(null);

		return super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
	}

	/**
	 * Set the value of the cell
	 */
	@Override
	protected void setValue(Object value) {
		setText(formatObject(value));
	}

	/**
	 * resize the font if necessary when displaying the value of a cell
	 * 
	 * @param font
	 *            the base font to display
	 * @return the font once it has been adjusted
	 */
	protected Font adjustFont(Font font) {
		return (fontAdjust == 0) ? font : font.deriveFont(font.getSize2D()
				+ fontAdjust);
	}

	protected Color getErrorColor(Color back) {
		return Color.WHITE.equals(back) ? Color.RED : average(Color.RED, back);
	}

	protected Color getWarningColor(Color back) {
		return Color.WHITE.equals(back) ? Color.YELLOW : average(Color.YELLOW, back);
	}

	protected Color getGoodColor(Color back) {
		return Color.WHITE.equals(back) ? Color.GREEN : average(Color.GREEN, back);
	}

	protected Color getAlternateGoodColor(Color back) {
		return Color.WHITE.equals(back) ? Color.CYAN : average(Color.CYAN, back);
	}

	/**
	 * Return a string to display when a value is null.
	 * 
	 * @return the string to display
	 */
	protected String formatNull() {
		return " ";
	}

	/**
	 * Return a string to display when a value is a string
	 * 
	 * @param value
	 *            the value to format
	 * @return the string to display
	 */
	protected String formatString(String value) {
		return value;
	}

	/**
	 * This method is called if the value is an instance of Date.
	 * 
	 * It uses the getDateFormat to expose the format for dates.
	 * 
	 * @param value
	 *            the value to format
	 * @return the string to display
	 */
	protected String formatDate(Date value) {
		return getDateFormat().format(value);
	}

	/**
	 * This method provides a way to define the date format.
	 * 
	 * @return the format to use for dates
	 */
	protected DateFormat getDateFormat() {
		return defaultDateFormat;
	}

	/**
	 * Return a String to display for a Double object in the table. By default
	 * getDoubleFormat is consulted to determine the format. NaN and infinite
	 * values are shown with String.valueOf().
	 * 
	 * @param value
	 *            the value to format
	 * @return the string to display
	 */
	protected String formatDouble(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return String.valueOf(value);

		NumberFormat format = getDoubleFormat(value);

		return format.format(value);
	}

	/**
	 * Return a NumberFormat to display for a Double object in the table.
	 * 
	 * @param value
	 *            the value to be formatted
	 * @return the NumberFormat to use
	 */
	protected NumberFormat getDoubleFormat(double value) {
		double abs = Math.abs(value);
		return (abs == 0.0) ? iformat : (abs < 9999.5 && abs >= 0.001) ? iformat
				: eformat;
	}

	protected String formatBoolean(Boolean value) {
		return value.toString();
	}

	/**
	 * Default generic method to format a value for display
	 * 
	 * @param item
	 *            the item to format
	 * @return the string to display
	 */
	protected String formatObject(Object item) {
		if (item == null) {
			return formatNull();
		} else if (item instanceof String) {
			return formatString((String) item);
		} else if (item instanceof Date) {
			return formatDate((Date) item);
		} else if (item instanceof Double) {
			return formatDouble((Double) item);
		} else if (item instanceof Boolean) {
			return formatBoolean((Boolean) item);
		}

		return item.toString();
	}

	private Color average(Color c1, Color c2) {
		return new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2
				.getGreen()) / 2, (c1.getBlue() + c2.getBlue()) / 2);
	}
}
