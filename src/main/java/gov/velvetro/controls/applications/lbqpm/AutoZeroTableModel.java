/*
 * Supplies a read-only table model and three shared cell renderers for the auto-zero tables. Each
 * renderer records the row and column in getTableCellRendererComponent before calling the
 * superclass, which then calls setValue; setValue has no position arguments, so it reads those
 * fields to pick text, tooltips and colors. The bias-frequency renderer looks up the shown text
 * and the per-cell minimum and maximum in AutoZero's static maps, keyed by a Point of row and
 * column, and colors data cells green or red against AutoZero's limits.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class AutoZeroTableModel extends DefaultTableModel {


	private static final long serialVersionUID = 1L;

	public AutoZeroTableModel(Object[][] data, Object[] columnNames) {
        setDataVector(data, columnNames);
    }

    @Override
	public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * One static instance is shared by every table that uses it, so its row, column, buffer and
     * point fields hold only the cell being painted now and are overwritten for the next one.
     */
    public static DefaultTableCellRenderer biasFreqRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row, column;
		private StringBuffer buf;
		private Point p;
		private float v;

		@Override
		public Component getTableCellRendererComponent(
										JTable table,
										Object value,
										boolean isSelected,
										boolean hasFocus,
										int r,
										int c) {
			row = r;
			column = c;
			// The default tooltip names the cell, e.g. Row =2; Col = 3; a Float value later clears
			// the buffer and replaces it.
			buf = new StringBuffer ("Row =");
			buf.append(row);
			buf.append("; Col = ");
			buf.append(column);
			setToolTipText(buf.toString());
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	    @Override
		public void setValue (Object value) {
	    	setBackground(Color.lightGray);
	    	if (value instanceof String) {
				// For a String value, the shown text comes from displayMap at this cell, not from
				// the value itself.
				setText(AutoZero.displayMap.get(new Point(row, column)).toString());
			}
	    	if (value instanceof Float) {
	    		Float fvalue = (Float) value;
				// The tooltip average is the value scaled by 1/1000, so 2500 shows Avg = 2.5,
				// while the cell text again comes from displayMap.
				v = (float)(fvalue.doubleValue() / 1000.0 );
		        buf.setLength(0);
				buf.append ("Avg = ");
		    	buf.append (v);
				p = new Point(row, column);
				buf.append ("; min = ");
				// The minimum comes from the B0 map, the D0 map, or both if both hold the point;
				// with neither, nothing follows min = in the tooltip.
				if (AutoZero.revB0Map.containsKey(p)) {
		    		buf.append (AutoZero.getB0Min (AutoZero.revB0Map.get(p)));
		    	}
		    	if (AutoZero.revD0Map.containsKey(p)) {
		    		buf.append (AutoZero.getD0Min(AutoZero.revD0Map.get(p)));
		    	}
		    	buf.append ("; max = ");
		    	if (AutoZero.revB0Map.containsKey(p)) {
		    		buf.append (AutoZero.getB0Max (AutoZero.revB0Map.get(p)));
		    	}
		    	if (AutoZero.revD0Map.containsKey(p)) {
		    		buf.append (AutoZero.getD0Max(AutoZero.revD0Map.get(p)));
		    	}
		        setToolTipText (buf.toString());
		        setText(AutoZero.displayMap.get(new Point(row, column)).toString());
		        // Check here for fvalue being within min and max.
				float min = AutoZero.getMin();
				float max = AutoZero.getMax();
		        // Column 0 keeps the light gray background; other columns test the unscaled value
		        // strictly inside AutoZero's limits, so with min 100 and max 900 a value of 500 is
		        // green and exactly 900 is red.
		        if (column > 0) {
		        	if (min < fvalue && fvalue < max) {
						setBackground(Color.green);
					} else {
						setBackground(Color.red);
					}
		        }
			}
	    	if (value instanceof Boolean) {
	    		if (getBackground() == Color.green) {
					setBackground(Color.yellow);
				}
	    	}
	    }
	};

	public static  DefaultTableCellRenderer labels = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row, column;
	    @Override
		public Component getTableCellRendererComponent(
	                JTable table,
	                Object value,
	                boolean isSelected,
	                boolean hasFocus,
	                int r,
	                int c) {
	        row = r;
	        column = c;
	        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    }
	    @Override
		public void setValue (Object value) {
	    	setBackground(Color.lightGray);
	    	if (value instanceof String) {
	    		setText(value.toString());
	    		// Rows 0, 3, 6, 9, 12 and 15 are drawn blue and all other rows black, including
	    		// any later multiples of three such as 18.
	    		if (row == 0 || row == 3 || row == 6 || row == 9 || row == 12 || row == 15) {
					setForeground(Color.blue);
				} else {
					setForeground (Color.black);
				}
	    	}
	    }
	};

	public static DefaultTableCellRenderer clockLabels = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row, column;
	    @Override
		public Component getTableCellRendererComponent(
	                JTable table,
	                Object value,
	                boolean isSelected,
	                boolean hasFocus,
	                int r,
	                int c) {
	        row = r;
	        column = c;
	        setBackground(Color.lightGray);
	        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    }
	    @Override
		public void setValue(Object value) {
	    	if (value instanceof String) {
	    		setText(value.toString());
	    		setForeground(Color.blue);
	    	}
	    	if (value instanceof Float) {
	    		Float fvalue = (Float) value;
	    		// Columns 0 to 4 show the value narrowed to a short, so 12.7 shows 12 and values
	    		// outside the short range wrap, e.g. 40000 shows -25536; columns from 5 on show
	    		// the full float text such as 12.7.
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
