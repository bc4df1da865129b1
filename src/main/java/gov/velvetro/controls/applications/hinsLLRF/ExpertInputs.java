/*
 * Shows a window whose table holds a read-only column of device codes, editable minimum, maximum
 * and step-size columns, and a units column, all stored as strings. Values leave the table through
 * rendering: the renderer for the three numeric columns parses each string it draws. For rows 7
 * onward it passes the row, column and value to HinsLLRF.setSpinnerModelConfig. The device and
 * units columns use a separate display-only renderer.
 */
package gov.velvetro.controls.applications.hinsLLRF;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

	public class ExpertInputs extends JSimpleControlsFrame {
		private static final long serialVersionUID = 1L;

		private static Color mygreen = new Color(0, 138, 128);

		public JTable expertTable = new JTable();

		private JScrollPane pane = new JScrollPane();
		
		/**
		 * Writes a Float into a cell. The numeric renderer forwards only String values, so a cell
		 * set this way is drawn blank and its value is not forwarded.
		 */
		public void setValueAt(Float value, int row, int col){
			expertTable.setValueAt(value, row, col);
		}

		public ExpertInputs() {
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setPreferredSize(new Dimension(500, 400));
			// Row order matters. Rows 0 to 6, from CICN to CWSQ, are never forwarded. Rows 7 to
			// 32, from DUCP to SPTAU, are forwarded, and the row index is what
			// setSpinnerModelConfig receives.
			expertTable.setModel(new ExpertModel(
				new Object[][] {
						{"CICN", "3",  "30000", "1", ""},
						{"CICT", "1",  "2", "1", ""},
						{"PLLG", "0",  "13", "1", ""},
						
						{"CWFI", "-32768",  "32767", "1", ""},
						{"CWFQ", "-32768",  "32767", "1", ""},
						{"CWSI", "-32768",  "32767", "1", ""},
						{"CWSQ", "-32768",  "32767", "1", ""},					
						
						{"DUCP", "-180.0", "180.0", "0.1","degrees"},
						{"GAIN", "-20000.0", "20000.0", "0.01", ""},
						{"DACG", "-10.0", "10.0", "0.02", ""},
						
						{"CSSA", "-1.0", "1.0", "0.0001", ""},
						{"CSSB", "-1.0", "1.0", "0.0001", ""},
						{"AROT", "0.0", "1.0", "0.001", ""},
						{"QROT", "-180.0", "180.0", "0.1","degrees"},
						{"DUCG", "0.0", "1.0", "0.001", ""},
						{"KIGN", "-1000000.0", "1000000.0", "0.01", ""},
						
						{"IGST", "0.0", "2000.0", "0.23","usec"},
						{"IGWD", "0.0", "2000.0", "0.23","usec"},
						
						{"FPLL", "0.0", "1000.0", "0.001","MHz"},
						{"DPHI", "-180.0", "180.0", "0.1","degrees"},
						{"TDLY", "0.0", "2000.0", "0.23", "usec"},
						{"TFIL", "0.0", "2000.0", "0.23", "usec"},
						{"TFT", "0.0", "2000.0", "0.23", "usec"},
						{"FFA", "0.0", "1.29", "0.02", ""},
						{"FFQ", "-180.0", "180.0", "0.1", "degrees"},
						{"SPA", "0.0", "1.0", "0.02", ""},
						{"SPQ", "-180.0", "180.0", "0.1", "degrees"},
						{"BCT0", "0.0", "2000.0", "0.23", "usec"},
						{"BCTW", "0.0", "2000.0", "0.23", "usec"},
						{"BCA", "0.0", "1.29", "0.02", ""},
						{"BCQ", "-180.0", "180.0", "0.1","degrees"},
						{"FFRAT", "0.0", "2.0", "0.002", ""},
						{"SPTAU", "0.0", "10000.0", "0.2",""},
				}, new String[] 
				 {"device", "minimum",
				 "maximum", "step size","Units"}));

			// Columns are looked up by header text, so these strings must match the column names
			// given above or getColumn throws IllegalArgumentException.
			expertTable.getColumn("device").setCellRenderer(ExpertModel.labelRenderer);
			expertTable.getColumn("Units").setCellRenderer(ExpertModel.labelRenderer);
			expertTable.getColumn("minimum").setCellRenderer(ExpertModel.expertRenderer);
			expertTable.getColumn("maximum").setCellRenderer(ExpertModel.expertRenderer);
			expertTable.getColumn("step size").setCellRenderer(ExpertModel.expertRenderer);

			expertTable.getTableHeader().setBackground(new Color(200, 200, 200));

			expertTable.getTableHeader().setForeground(mygreen);

			setLayout(new BorderLayout());

			pane.setViewportView(expertTable);
			getContentPane().add(new JLabel("Input Limits"), BorderLayout.NORTH);
			getContentPane().add(pane, BorderLayout.CENTER);
		}

		/**
		 * Clears the table reference before disposing, so setValueAt must not be called
		 * afterwards. Because of DISPOSE_ON_CLOSE, closing the window runs this method.
		 */
		public void dispose() {
			expertTable = null;
			super.dispose();
		}


		private static class ExpertModel extends DefaultTableModel {
			private static final long serialVersionUID = 1L;

			public ExpertModel(Object[][] data, Object[] columnNames) {
				setDataVector(data, columnNames);
			}

			/**
			 * Only minimum, maximum and step size (columns 1 to 3) can be edited; the device and
			 * units columns cannot.
			 */
			public boolean isCellEditable(int row, int column) {
				if ((column > 0) && (column < 4))
					return true;
				else
					return false;
			}

			public static final DefaultTableCellRenderer expertRenderer = new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;

				// The cell position is saved before super is called, because super calls setValue
				// with only the value, and setValue needs the row and column to decide whether to
				// forward.
				private int row, column;

				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {

					this.row = row;
					this.column = column;
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}

				public void setValue(Object value) {
					setBackground(Color.black);
					if (value instanceof String) {
						setForeground(Color.yellow);
						// This runs every time a cell repaints, so the value is sent again on each
						// repaint. Edited text that is not a number is shown but not forwarded.
						if ((column > 0) && (column < 4) && (row > 6)) {
							try {
								// The parsed value goes out as a float, for example "0.1" becomes
								// 0.1f with column 3 meaning step size.
								HinsLLRF.setSpinnerModelConfig(row, column, new Float(value.toString())
										.floatValue());
							} catch (NumberFormatException e) {
								// Not a number, so nothing is sent.
							}
						}
						if ((column == 0) || (column == 4)) {
							setBackground(new Color(200, 200, 200));
							setForeground(Color.blue);
						}
						setText(value.toString());
					} else {
						setText("");
						setForeground(Color.blue);
					}
				}
			};

			/**
			 * Renders the device and units columns as cyan text on black and forwards nothing.
			 */
			static public DefaultTableCellRenderer labelRenderer = new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;

				{
					setBackground(new Color(200, 200, 200));
				}

				private int row, column;

				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int r, int c) {
					row = r;
					column = c;
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}

				public void setValue(Object value) {
					setBackground(Color.black);
					setForeground(Color.cyan);
					setText(value.toString());
				}
			};
		}

	}
