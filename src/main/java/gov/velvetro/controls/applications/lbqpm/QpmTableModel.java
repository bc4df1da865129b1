/*
 * Supplies a DefaultTableModel filled from row and column arrays, plus shared static cell
 * renderers that paint every cell on black and pick text and color from the cell's value, row and
 * column. Each renderer saves the row and column in getTableCellRendererComponent before calling
 * the superclass, which then calls the overridden setValue; setValue reads those fields because it
 * receives only the value. Each renderer is a single static instance reused for every cell, so a
 * property set for one cell, such as a tooltip or font, stays until another cell changes it. The
 * QDU renderer also sends edited row-0 text to Qpm.lowbetaQpm.setInductance while it paints.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Holds only the data and headers given to the constructor; the renderers below are static
 * members, independent of any model instance.
 */
public class QpmTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;
	static Color mygreen = new Color(0, 138, 128); // a turquoise green

	/**
	 * Each inner array is one row, and its cells are matched to columnNames by position.
	 */
	public QpmTableModel(Object[][] data, Object[] columnNames) {
		super();
		setDataVector(data, columnNames);
	}

	/** Cell Renderer classes */
	public static DefaultTableCellRenderer circuitRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Row 0 is the only row that setValue colors by value, so the row must be known before
			// super triggers setValue.
			this.row = row;
			this.column = column;

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);
			if (value instanceof String) {
				this.setText(value.toString());
				this.setForeground(Color.cyan);
			}
			if (value instanceof Float) {
				String display;
				Float fvalue = (Float) value;

				// Values up to 10 in magnitude get four decimals and larger ones get one. For
				// example, 3.14159 shows 3.1416, 1234.56 shows 1234.6, and 0.5 shows .5000 because
				// the # integer digit is optional.
				if (Math.abs(fvalue.floatValue()) <= 10) {
					display = new DecimalFormat("#.0000").format(fvalue
							.floatValue());
				} else {
					display = new DecimalFormat("#.0").format(fvalue
							.floatValue());
				}
				// In row 0, a value of 5000 or more is red: 5000.0 is red and 4999.9 is green.
				// Every other row is green.
				if (row == 0) {
					if (fvalue.floatValue() >= 5000) {
						this.setForeground(Color.red);
					} else {
						this.setForeground(Color.green);
					}
				}
				if (row != 0) {
					this.setForeground(Color.green);
				}
				this.setText(display.toString());

			}
		}

	};

	// FORMATTER FOR QDU
	public static DefaultTableCellRenderer qduRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;
		// Holds the last row-0 text sent for each data column. Entry k belongs to table column
		// k+1, so the eight slots cover columns 1 to 8.
		private String[] settings = { "", "", "", "", "", "", "", "" };

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);
			if (value instanceof String) {
				this.setText(value.toString());
				// Column 0 holds labels in cyan; the data columns are yellow.
				if (column == 0)
					this.setForeground(Color.cyan);
				else
					this.setForeground(Color.yellow);
				// A row-0 edit is sent only when its text differs from the last text sent for that
				// column, so repainting unchanged text does not call setInductance again. For
				// example, typing 2.5 into column 3 stores it in settings[2] and sends index 2 for
				// the current house and circuit.
				if (row == 0 && !value.toString().equals(settings[column - 1])) {
					settings[column - 1] = value.toString();
					Qpm.lowbetaQpm
							.setInductance(Qpm.lowbetaQpm.getHouse(),
									Qpm.lowbetaQpm.getCircuit(), column - 1, value
											.toString());
				}
			}

			if (value instanceof Float) {
				Float fvalue = (Float) value;
				// Rows 0 and 1 show the raw value, rows 2 to 4 share one tolerance rule, row 5 is
				// plain, and higher rows are blanked.
				switch (row) {
				case 0:
					// A reading replaces the edited text, so the next edit is sent again.
					settings[column - 1] = "";
					this.setText(value.toString());
					if (column == 0)
						this.setForeground(Color.cyan);
					else
						this.setForeground(Color.yellow);
					break;
				case 1:
					this.setText(value.toString());
					this.setForeground(Color.green);
					break;
				case 2:
					this.setText(new DecimalFormat("#.0000").format(fvalue
							.floatValue()));
					// Text is green only strictly inside -0.25 to 0.25. For example, -0.1 shows
					// -.1000 in green, while both 0.25 and 0.3 show red.
					if (-.25 < fvalue.floatValue() && fvalue.floatValue() < .25) {
						this.setForeground(Color.green);
					} else {
						this.setForeground(Color.red);
					}
					break;
				case 3:
					this.setText(new DecimalFormat("#.0000").format(fvalue
							.floatValue()));
					if (-.25 < fvalue.floatValue() && fvalue.floatValue() < .25) {
						this.setForeground(Color.green);
					} else {
						this.setForeground(Color.red);
					}
					break;
				case 4:
					this.setText(new DecimalFormat("#.0000").format(fvalue
							.floatValue()));
					if (-.25 < fvalue.floatValue() && fvalue.floatValue() < .25) {
						this.setForeground(Color.green);
					} else {
						this.setForeground(Color.red);
					}
					break;
				case 5:
					this.setText(value.toString());
					this.setForeground(Color.green);
					break;
				default:
					// Rows past 5 get empty text whatever the value.
					this.setText("");
					this.setForeground(Color.cyan);

				}

			}

		}
	};

	// FORMATTER FOR KEY STATUS
	public static DefaultTableCellRenderer keyRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);
			if (value instanceof String) {
				// Red is the default for any symbol not matched below. A "-" overrides it to
				// green, and "+", "/" or "S" override it to yellow.
				this.setForeground(Color.red);
				this.setText(value.toString());
				if (value.toString().equals("-"))
					this.setForeground(Color.green);
				if (value.toString().equals("+") || value.toString().equals("/")
						|| value.toString().equals("S"))
					this.setForeground(Color.yellow);
				// These two symbols also switch the component to 20-point italic Serif.
				if (value.toString().equals("*") || value.toString().equals("-"))
					this.setFont(new Font("Serif", Font.ITALIC, 20));
			}
			if (value instanceof Integer) {
				Integer ivalue = (Integer) value;
				// Integer flags in column 1 and up show a 1 in red and any other value in green.
				// Column 0 gets empty text drawn black on black.
				if (column > 0) {
					this.setText(value.toString());
					if (ivalue == 1) {
						this.setForeground(Color.red);
					} else {
						this.setForeground(Color.green);
					}
				} else {
					this.setText("");
					this.setForeground(Color.black);
				}

			}
		}

	};

	// FORMATTER FOR STATUS
	public static DefaultTableCellRenderer statusRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			// Each row's tooltip names its flag. Rows past 4 get no tip from this switch and keep
			// whatever tip the last cell set.
			switch (row) {
			case 0:
				this.setToolTipText("PS Ready");
				break;
			case 1:
				this.setToolTipText("Beam Aborted");
				break;
			case 2:
				this.setToolTipText("UPS ready");
				break;
			case 3:
				this.setToolTipText("DNS Frig");
				break;
			case 4:
				this.setToolTipText("UPS Frig");
				break;
			}

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);
			if (value instanceof String) {
				this.setForeground(Color.red);
				this.setText(value.toString());
				if (value.toString().equals("-"))
					this.setForeground(Color.green);
				if (value.toString().equals("+") || value.toString().equals("/")
						|| value.toString().equals("S"))
					this.setForeground(Color.yellow);
				if (value.toString().equals("*") || value.toString().equals("-"))
					this.setFont(new Font("Serif", Font.ITALIC, 20));
			}
			if (value instanceof Integer) {
				Integer ivalue = (Integer) value;
				// Unlike keyRenderer, the first two columns are blanked here, so integer flags
				// start at column 2.
				if (column > 1) {
					this.setText(value.toString());
					if (ivalue == 1) {
						this.setForeground(Color.red);
					} else {
						this.setForeground(Color.green);
					}
				} else {
					this.setText("");
					this.setForeground(Color.black);
				}

			}
		}

	};
	// FORMATTER FOR EVENTS
	public static DefaultTableCellRenderer eventRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			// Rows 0 to 10 each get a tip; any later row keeps the previous one.
			switch (row) {
			case 0:
				this.setToolTipText("Quench");
				break;
			case 1:
				this.setToolTipText("DI/DT");
				break;
			case 2:
				this.setToolTipText("Lead");
				break;
			case 3:
				this.setToolTipText("OverCurrent/heater");
				break;
			case 4:
				this.setToolTipText("Heaters");
				break;
			case 5:
				this.setToolTipText("PS Off");
				break;
			case 6:
				this.setToolTipText("PS Bypassed");
				break;
			case 7:
				this.setToolTipText("VTG");
				break;
			case 8:
				this.setToolTipText("Fast Abort");
				break;
			case 9:
				this.setToolTipText("Abort");
				break;
			case 10:
				this.setToolTipText("Buffer Stopped");
				break;
			}

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);
			if (value instanceof String) {
				this.setForeground(Color.red);
				this.setText(value.toString());
				if (value.toString().equals("-"))
					this.setForeground(Color.green);
				if (value.toString().equals("+") || value.toString().equals("/")
						|| value.toString().equals("S"))
					this.setForeground(Color.yellow);
				if (value.toString().equals("*") || value.toString().equals("-"))
					this.setFont(new Font("Serif", Font.ITALIC, 20));
			}
			if (value instanceof Integer) {
				Integer ivalue = (Integer) value;
				// Columns 0 and 1 are blanked as in statusRenderer; a 1 in column 2 or later shows
				// red.
				if (column > 1) {
					this.setText(value.toString());
					if (ivalue == 1) {
						this.setForeground(Color.red);
					} else {
						this.setForeground(Color.green);
					}
				} else {
					this.setText("");
					this.setForeground(Color.black);
				}

			}
		}

	};

	// FORMATTER FOR CONTROL
	public static DefaultTableCellRenderer controlRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;
		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			// Tips cover rows 0 to 5 only.
			switch (row) {
			case 0:
				this.setToolTipText("PS on");
				break;
			case 1:
				this.setToolTipText("Reboots locked");
				break;
			case 2:
				this.setToolTipText("CE permit");
				break;
			case 3:
				this.setToolTipText("Trim PS permit");
				break;
			case 4:
				this.setToolTipText("Pull Abort");
				break;
			case 5:
				this.setToolTipText("Ramp Permit");
				break;
			}

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);
			if (value instanceof String) {
				this.setForeground(Color.red);
				this.setText(value.toString());
				if (value.toString().equals("-"))
					this.setForeground(Color.green);
				if (value.toString().equals("+") || value.toString().equals("/")
						|| value.toString().equals("S"))
					this.setForeground(Color.yellow);
				if (value.toString().equals("*") || value.toString().equals("-"))
					this.setFont(new Font("Serif", Font.ITALIC, 20));
			}
			if (value instanceof Integer) {
				Integer ivalue = (Integer) value;
				// Uses the same column-2 threshold as statusRenderer and eventRenderer.
				if (column > 1) {
					this.setText(value.toString());
					if (ivalue == 1) {
						this.setForeground(Color.red);
					} else {
						this.setForeground(Color.green);
					}
				} else {
					this.setText("");
					this.setForeground(Color.black);
				}

			}
		}

	};

	// FORMATTER FOR HFU Status Bits
	public static DefaultTableCellRenderer hfuStatusRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;

		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);
			if (value instanceof String) {
				this.setForeground(Color.red);
				this.setText(value.toString());
				// "D" and "N" show white, "+" shows green, and any other text shows red.
				if (value.toString().equals("D") || value.toString().equals("N"))
					this.setForeground(Color.white);
				if (value.toString().equals("+"))
					this.setForeground(Color.green);
			}
			if (value instanceof Integer) {
				Integer ivalue = (Integer) value;
				// Integers follow keyRenderer's rule: column 0 is blanked and from column 1 on, a
				// 1 is red.
				if (column > 0) {
					this.setText(value.toString());
					if (ivalue == 1) {
						this.setForeground(Color.red);
					} else {
						this.setForeground(Color.green);
					}
				} else {
					this.setText("");
					this.setForeground(Color.black);
				}

			}
		}

	};

	public static DefaultTableCellRenderer labelRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row;

		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);

			if (value instanceof String) {
				this.setText(value.toString());
				this.setForeground(Color.cyan);
			}

			if (value instanceof Float) {
				Float fvalue = (Float) value;
				// Floats are shown only in columns 1 and 2; every other column is blanked.
				if (column > 0 && column < 3) {
					this.setText(value.toString());

					// A value strictly between 2.7 and 2.8, such as 2.75, is drawn black on the
					// black background and so cannot be seen. Values like 2.8 or 2.65 show red.
					if (2.7 < fvalue.floatValue() && fvalue.floatValue() < 2.8)
						this.setForeground(Color.black);
					else
						this.setForeground(Color.red);
				} else {
					this.setText("");
					this.setForeground(Color.black);
				}

			}

		}

	};

	// Status Labels
	public static DefaultTableCellRenderer statusLabelRenderer = new DefaultTableCellRenderer() {

		private static final long serialVersionUID = 1L;
		private int row;

		private int column;

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			this.row = row;
			this.column = column;

			return super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, this.row, this.column);
		}

		@Override
		public void setValue(Object value) {
			this.setBackground(Color.black);

			if (value instanceof String) {
				this.setText(value.toString());
				// Only String values set text here, drawn in pale cream on black.
				this.setForeground(new Color(250, 250, 225));
			}

		}

	};

}
