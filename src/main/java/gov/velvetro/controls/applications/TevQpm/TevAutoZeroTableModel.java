package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * This class is the default table model for the tev auto zero application.
 *
 */
public class TevAutoZeroTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor inserts data and column names into the table.
	 * 
	 * @param tabledata
	 *            The data for the table model, as a 2D array of object.
	 * @param columnNames
	 *            A object array containing column names.
	 * 
	 */
	public TevAutoZeroTableModel(Object tabledata[][], Object[] columnNames) {
		setDataVector(tabledata, columnNames);
	}

	/**
	 * This method return false always, so that the user cannot edit a table
	 * cell.
	 * 
	 * @param row
	 *            The row containing the cell.
	 * @param column
	 *            The column containing the cell.
	 * 
	 * @return <code>false</code> Always.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * This renderer is for the bias and frequency cells in the auto zero
	 * table.
	 * 
	 */
	public static DefaultTableCellRenderer biasFreqRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		// Set by each getTableCellRendererComponent call because setValue receives only the value;
		// this one shared instance serves every cell.
		private int row;
		private int column;
		private StringBuffer buf;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Must be stored before the super call, which calls setValue for this same cell.
			this.row = row;
			this.column = column;

			// Default tooltip; for Double cells setValue replaces it and reuses this buffer, so
			// setValue relies on this method running first.
			buf = new StringBuffer("Row =");
			buf.append(row);
			buf.append("; Col = ");
			buf.append(column);
			setToolTipText(buf.toString());
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		/**
		 * This method is for the bias and frequency cells in the auto zero
		 * window.
		 */
		public void setValue(Object value) {
			// Reset for every cell, since the shared component would otherwise keep the previous
			// cell's color.
			setBackground(Color.lightGray);
			if (value instanceof String) {
				setText(value.toString());
			}

			if (value instanceof Double) {
				Double fvalue = (Double) value;
				// The tooltip shows the value divided by 1000, e.g. 2500.0 shows as 2.5; the limit
				// test below uses the undivided value.
				double v = fvalue.doubleValue() / 1000;
				Point p = new Point(row, column);
				buf.setLength(0);
				buf.append("Avg = ");
				buf.append(v);
				buf.append("; min = ");
				buf.append(TevAutoZero.getReadingMin(p));
				buf.append("; max = ");
				buf.append(TevAutoZero.getReadingMax(p));
				setToolTipText(buf.toString());

				double min = TevAutoZero.getMin();
				double max = TevAutoZero.getMax();
				double extMax = TevAutoZero.getMaxReading(p);
				double extMin = TevAutoZero.getMinReading(p);

				// Column 0 is never colored.
				if (TevAutoZero.displayMap.get(p) != " " && column > 0) {
					// Strictly inside the limits is green; a value equal to min or max is red.
					if ((min < fvalue.floatValue() && fvalue.floatValue() < max)) {
						setBackground(Color.green);
						// Yellow when the average passes but a recorded extreme lies outside the
						// limits; the limits are divided by 1000 to match the readings.
						if (min / 1000 > extMin || max / 1000 < extMax) {
							setBackground(Color.yellow);
						}
					} else
						setBackground(Color.red);
				}
				// The text comes from displayMap, not from the value; the Double only drives color
				// and tooltip.
				setText(
						TevAutoZero.displayMap.get(new Point(row, column)).toString());

			}

		}
	};

	/**
	 * This renderer colors the clock frequency cells against their limits.
	 * 
	 */
	public static DefaultTableCellRenderer clockFreqRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;
		private StringBuffer buf;
		private float v;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int r,
				int c) {
			row = r;
			column = c;

			buf = new StringBuffer("Row =");
			buf.append(row);
			buf.append("; Col = ");
			buf.append(column);
			setToolTipText(buf.toString());
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		/**
		 * This method is for the clock frequency cells in the auto zero
		 * window.
		 */
		public void setValue(Object value) {
			setBackground(Color.lightGray);
			if (value instanceof String) {
				setText(value.toString());
			}

			if (value instanceof Double) {
				Double fvalue = (Double) value;
				// Divided by a million before both the tooltip and the limit test, e.g. 53104000.0
				// becomes 53.104, so the per-row limits are in those units.
				v = (float) (fvalue.doubleValue() / 1000000);
				buf.setLength(0);
				buf.append("Avg = ");
				buf.append(v);
				buf.append("; min = ");
				buf.append(TevAutoZero.getClkMinReading(row));
				buf.append("; max = ");
				buf.append(TevAutoZero.getClkMaxReading(row));
				setToolTipText(buf.toString());

				double min = TevAutoZero.getClkMin(row);
				double max = TevAutoZero.getClkMax(row);
				double extMax = TevAutoZero.getClkMaxReading(row);
				double extMin = TevAutoZero.getClkMinReading(row);

				if (min < v && v < max) {
					setBackground(Color.green);
					if (min > extMin || max < extMax) {
						setBackground(Color.yellow);
					}
				} else {
					setBackground(Color.red);
				}
				setText(TevAutoZero.displayMap.get(new Point(row, column)));
			}
		}
	};

	/**
	 * This class creates the label for the auto zero cells.
	 * 
	 */
	public static DefaultTableCellRenderer labels = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int r,
				int c) {
			row = r;
			column = c;
			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		public void setValue(Object value) {
			setBackground(Color.lightGray);
			if (value instanceof String) {
				setText(value.toString());
				// Rows 0, 3, 6, 9, 12 and 15 are blue; all other rows, including later multiples
				// of 3, are black.
				if (row != 0 && row != 3 && row != 6 && row != 9 && row != 12
						&& row != 15) {
					setForeground(Color.black);
				} else {
					setForeground(Color.blue);
				}
			}
		}
	};

	/**
	 * This class creates the label for the auto zero table cells.
	 * 
	 */
	public static DefaultTableCellRenderer clockLabels = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int r,
				int c) {
			row = r;
			column = c;
			// DefaultTableCellRenderer's setBackground also records the unselected background, so
			// setting it before the super call still holds.
			setBackground(Color.lightGray);

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
		}

		public void setValue(Object value) {
			if (value instanceof String) {
				setText(value.toString());
				setForeground(Color.blue);
			}
			if (value instanceof Float) {
				Float fvalue = (Float) value;
				// Cut to a short, dropping the fraction (3.7 gives 3); only columns below 5 show
				// this whole number.
				int intValue = fvalue.shortValue();

				if (column < 5) {
					setText(Integer.toString(intValue));
				} else {
					setText(fvalue.toString());
				}
			}
		}
	};
}
