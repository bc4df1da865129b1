/*
 * Holds the data for a TevQpm table and provides shared static cell renderers that format and
 * color each cell from its value, row and column. Each renderer saves the row and column in its
 * own fields inside getTableCellRendererComponent before it calls the superclass. The superclass
 * then calls setValue, which has only the value to work with. One static instance serves every
 * cell it paints, so those fields always hold the cell currently being rendered. Most renderers
 * paint a black background and pick the foreground from the value, and some also set a tooltip
 * chosen by row alone. hfuFileEditRenderer also writes numeric cell text to a database table as it
 * renders.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Table model for TevQpm that formats the jtable and display information.  This includes
 * proper renderers for many different types of data.
 */
public class TevQpmTableModel extends DefaultTableModel implements DbServer.Constants {
	private static final long serialVersionUID = 1L;
	/**
	 * Teal color (red 0, green 138, blue 128); linkInfoRenderer uses it for the text "OK". The
	 * literal 00 is simply zero.
	 */
	static Color mygreen = new Color(00,138,128);
	/**
	 * Loads the table through setDataVector, so row i of data becomes table row i and each inner
	 * array supplies that row's cells in column order.
	 */
	public TevQpmTableModel(Object[][] data,Object[] columnNames) {
		
		super.setDataVector(data,columnNames);
	}
	
	/**
	 *  renderers for the various types of data and gui elements in the main display
	 */
	public static DefaultTableCellRenderer circuitRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		// Position of the cell being painted. setValue has no row or column parameters, so it
		// reads them from here.
		private int row, column;
		// The fields must be set before the superclass call, because the superclass resets the
		// font and colors and then calls setValue. If the order were swapped, setValue would read
		// the previous cell's row and column.
		public Component getTableCellRendererComponent
		(JTable table,
	                                Object value,
	                                boolean isSelected,
	                                boolean hasFocus,
	                                int row, int column)
	      {
			
			this.row = row;
		    this.column = column;
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	     }
	   // Text in column 1 is colored by row, text in other columns is cyan, and Float values are
	   // formatted by row. Values of any other type get no new text from this method.
	   public void setValue(Object value) {
		   setBackground(Color.black);
		   if (value instanceof String && column != 1) {
			   setText(value.toString());
			   setForeground(Color.cyan);
			   
		   }
		   // Rows 0 to 6 of column 1 are yellow and rows 7 and up are green. For example, row 6 is
		   // yellow and row 7 is green.
		   if (value instanceof String && column == 1) {
			   setText(value.toString());
			   if (row < 7) setForeground(Color.yellow);
			   else setForeground(Color.green);
		   }
		   if (value instanceof Float) {
			   String display = "";
			   Float fvalue = (Float) value;
			   
			   // Rows 1 to 3 and rows 8 and above have no case of their own and fall to the
			   // default branch.
			   switch(row) {
		   			case 0:
		   				// This test is on the signed value, so any negative number gets four
		   				// decimals here. For example, 3.14159 shows as "3.1416" and -20 shows as
		   				// "-20.0000". Because of the "#" before the point, 0.5 shows as ".5000".
		   				if (fvalue <= 10.0) {
		   					display = new DecimalFormat("#.0000").format(fvalue);
		   					
		   				}  else {
		   					display = new DecimalFormat("#.0").format(fvalue);
		   				}
		   				// Values of 5000 and above turn red and smaller ones are green. For
		   				// example, 4999.9 is green and 5000.0 is red.
		   				if (fvalue >= 5e3) {
		   					setForeground(Color.red);
		   				} else {
		   					setForeground(Color.green);
		   				}
		   				
		   				break;
		   				
		   			case 4: 
		   				display = new DecimalFormat("#.0").format(fvalue);
		   				setForeground(Color.green);
		   				break;
		   			case 5:
		   				// Truncates to int, keeps the low 16 bits and prints them as lowercase hex
		   				// with no leading zeros. For example, 70000 becomes 70000 & 0xFFFF = 4464,
		   				// shown as "1170", and -1 shows as "ffff".
		   				display = java.lang.Integer.toHexString(fvalue.intValue() & 0xFFFF);
		   				setForeground(Color.green);
		   				break;
		   			case 6:
		   				display = java.lang.Integer.toHexString(fvalue.intValue() & 0xFFFF);
		   				setForeground(Color.yellow);
		   				break;
		   			case 7:
		   				// "#0.00" keeps a leading zero and two decimals, so 0.5 shows as "0.50",
		   				// while "#.0" elsewhere would print ".5".
		   				display = new DecimalFormat("#0.00").format(fvalue);
		   				setForeground(Color.yellow);
		   				break;
		   			default:
		   				// Unlike row 0, this branch tests the magnitude, so -7.2 shows as
		   				// "-7.2000" and -12 shows as "-12.0". The foreground color is not set
		   				// here.
		   				if (Math.abs(fvalue) <= 10.0) {
		   					display = new DecimalFormat("#.0000").format(fvalue);
		   				} else {
		   					display = new DecimalFormat("#.0").format(fvalue);
		   				}
		   			
	 		   }
		   		setText(display); 
		   }
	    }
	};

	/**
	 * Rounds Float values half-up through BigDecimal, with the number of decimals chosen by row.
	 * Rows 0 to 5 each have a rule, and later rows show blank white text.
	 */
	public static DefaultTableCellRenderer qduRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row, column;
		boolean isCellEditable(int row, int col) {
			if ((col > 0) && (row == 0) ) {  
	             return true;  
			} else {  
			    return false;  
	        }
		}
		public Component getTableCellRendererComponent
		(JTable table,
	                                Object value,
	                                boolean isSelected,
	                                boolean hasFocus,
	                                int r, int c)
	      {
			
			this.row = r;
		    this.column = c;
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, this.row, this.column);
	     }
	   public void setValue(Object value) {
		   setBackground(Color.black);
		   if (value instanceof String) {
			   setText(value.toString());
			   // Text in column 0 is cyan and text in every other column is yellow. Row 0 numbers
			   // below use the same color split.
			   if (column==0) {
				   setForeground(Color.cyan);
			   } else {
				   setForeground(Color.yellow);
			   }
		   }
		   if (value instanceof Float) {
			   Float fvalue = (Float) value;
			   BigDecimal display;
			   switch(row) {
		   			case 0:
		   				// new BigDecimal(float) widens the float to its exact binary double before
		   				// rounding. A NaN or infinite Float makes this constructor throw
		   				// NumberFormatException. For example, 1.25 rounds half-up to one place and
		   				// shows as "1.3".
		   				display = new BigDecimal(fvalue).setScale(1,BigDecimal.ROUND_HALF_UP);
		   				setText(display.toString()); 
		   				if (column == 0) {
		   					setForeground(Color.cyan);
		   				} else {
		   					setForeground(Color.yellow);
		   				}
		   				break;
		   			case 1:
		   				// Magnitudes up to 5 keep two decimals and larger ones are rounded to
		   				// whole numbers. For example, 3.14159 shows as "3.14" and 123.6 shows as
		   				// "124". Row 5 uses the same rule.
		   				if (Math.abs(fvalue) <= 5.0) {
		   					display = new BigDecimal(fvalue).setScale(2,BigDecimal.ROUND_HALF_UP);
		   				} else { 
		   					display = new BigDecimal(fvalue).setScale(0,BigDecimal.ROUND_HALF_UP);
		   				}
		   				setText(display.toString()); 
		   				setForeground(Color.green);
		   				break;
		   			case 2:
		   				display = new BigDecimal(fvalue).setScale(4,BigDecimal.ROUND_HALF_UP);
		   				setText(display.toString());
		   				// Rows 2, 3 and 4 share one rule: four decimals, green strictly between
		   				// -0.5 and 3.0 and red otherwise. For example, 2.99999 is green, while 3.0
		   				// and -0.5 are red.
		   				if (-0.5<fvalue && fvalue<3.0) 
		 		   			setForeground(Color.green);
		 	   			else 
		 	   				setForeground(Color.red);
		   				break;
		   			case 3:
		   				display = new BigDecimal(fvalue).setScale(4,BigDecimal.ROUND_HALF_UP);
		   				setText(display.toString());
		   				if (-0.5<fvalue && fvalue<3.0) 
		 		   			setForeground(Color.green);
		 	   			else 
		 	   				setForeground(Color.red);
		   				break;
		   			case 4:
		   				display = new BigDecimal(fvalue).setScale(4,BigDecimal.ROUND_HALF_UP);
		   				setText(display.toString());
		   				if (-0.5<fvalue && fvalue<3.0) 
		 		   			setForeground(Color.green);
		 	   			else 
		 	   				setForeground(Color.red);
		   				break;
		   			case 5:
		   				if (Math.abs(fvalue) <= 5.0) {
		   					display = new BigDecimal(fvalue).setScale(2,BigDecimal.ROUND_HALF_UP);
		   				} else { 
		   					display = new BigDecimal(fvalue).setScale(0,BigDecimal.ROUND_HALF_UP);
		   				}
		   				setText(display.toString()); 
		   				setForeground(Color.green);
		   				break;
		   			// Rows 6 and above show a Float as empty white text.
		   			default:
		   				setText("");
		   				setForeground(Color.white);
		   			
	 		   }
		   }
	    }
	};
	/**
	 * Sets a tooltip by row and colors status symbols. statusRenderer, controlRenderer and
	 * keyRenderer use the same value rules, and they differ only in their tooltips.
	 */
	public static DefaultTableCellRenderer eventsRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			private int row, column;
			public Component getTableCellRendererComponent
			(JTable table,
		                                Object value,
		                                boolean isSelected,
		                                boolean hasFocus,
		                                int r, int c)
		      {
				
				this.row = r;
			    this.column = c;
			    // The tooltip depends only on the row, so every column in a row shares it. Only
			    // rows 0 to 15 are given text.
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
		   				this.setToolTipText("Ramp Inhibit"); 				
		   				break;
		   			case 6:
		   				this.setToolTipText("DeExcite");
		   				
		   				break;
		   			case 7:
		   				this.setToolTipText("Fast Abort");
		   				
		   				break;
		   			case 8:
		   				this.setToolTipText("Heater DUMP backup");
		   				
		   				break;
		   			case 9:
		   				this.setToolTipText("Clk err/Line sync");
		   				
		   				break;
		   			case 10:
		   				this.setToolTipText("Link TO");
		   				
		   				break;
		   			case 11:
		   				this.setToolTipText("TCR f.b./VTG");
		   				
		   				break;
		   			case 12:
		   				this.setToolTipText("Delta I");
		   				
		   				break;
		   			case 13:
		   				this.setToolTipText("Link Fail");
		   				
		   				break;
		   			case 14:
		   				this.setToolTipText("Abort");
		   				
		   				break;
		   			case 15:
		   				this.setToolTipText("Buffer Stopped");
		   				
		   				break;
			    }
			    
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		     }
		   public void setValue(Object value) {
			   setBackground(Color.black);
			   if (value instanceof String) {
				   // Text starts red. "-" becomes green, and "+", "/" and "S" become yellow, so
				   // any other string, such as "*", stays red.
				   setForeground(Color.red);
				   setText(value.toString());
				   if (value.toString().equals("-")) setForeground(Color.green);
				   if (value.toString().equals("+") || value.toString().equals("/") ||  value.toString().equals("S")) setForeground(Color.yellow);
				   if (value.toString().equals("*") || value.toString().equals("-") ) {
					   // The larger italic Serif font applies only to this cell, because the
					   // superclass resets the font to the table font on each render call.
					   setFont(new Font("Serif", Font.ITALIC,20));
					   
				   };
			   }
			   if (value instanceof Integer) {
				   Integer ivalue = (Integer) value;
				   // Column 0 shows nothing for an Integer. In other columns the number is shown,
				   // red when it equals 1 and green for any other value, so 0 and 2 are both
				   // green.
				   if (column > 0) {
					   setText(value.toString());
					   if (ivalue == 1) {
						   setForeground(Color.red);
					   } else {
						   setForeground(Color.green);
					   }
				   } else {
					   setText("");
					   setForeground(Color.black);
				   }
			   }
		    }
		};

	/**
	 * Uses the same value rules as eventsRenderer, with tooltips for rows 0 to 12 only.
	 */
	public static DefaultTableCellRenderer statusRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			private int row, column;
			public Component getTableCellRendererComponent
			(JTable table,
		                                Object value,
		                                boolean isSelected,
		                                boolean hasFocus,
		                                int r, int c)
		      {
				
				this.row = r;
			    this.column = c;
			    switch (row) {
		   			case 0:
		   				this.setToolTipText("HWL Bypass");
		   				break;
			   		case 1:
		   				this.setToolTipText("HWL Dump");
		   				break;
			   		case 2:
		   				this.setToolTipText("QBS B");
		   				break;
		   			case 3: 
		   				this.setToolTipText("QBS A");
		   				   				
		   				break;
		   			case 4: 
		   				this.setToolTipText("Dump");
		   				   				
		   				break;
		   			case 5:
		   				this.setToolTipText("Power Supply"); 				
		   				break;
		   			case 6:
		   				this.setToolTipText("UPS");
		   				
		   				break;
		   			case 7:
		   				this.setToolTipText("VCB");
		   				
		   				break;
		   			case 8:
		   				this.setToolTipText("Fan");
		   				
		   				break;
		   			case 9:
		   				this.setToolTipText("LB Frig");
		   				
		   				break;
		   			case 10:
		   				this.setToolTipText("Abort");
		   				
		   				break;
		   			case 11:
		   				this.setToolTipText("HWL not reset");
		   				
		   				break;
		   			case 12:
		   				this.setToolTipText("Frig Not Ready");
		   				
		   				break;
			    }
			    
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		     }
		   public void setValue(Object value) {
			   setBackground(Color.black);
			   if (value instanceof String) {
				   setForeground(Color.red);
				   setText(value.toString());
				   if (value.toString().equals("-")) setForeground(Color.green);
				   if (value.toString().equals("+") || value.toString().equals("/") ||  value.toString().equals("S")) setForeground(Color.yellow);
				   if (value.toString().equals("*") || value.toString().equals("-") ) {
					   setFont(new Font("Serif", Font.ITALIC,20));
					   
				   };
			   }
			   if (value instanceof Integer) {
				   Integer ivalue = (Integer) value;
				   if (column > 0) {
					   setText(value.toString());
					   if (ivalue == 1) {
						   setForeground(Color.red);
					   } else {
						   setForeground(Color.green);
					   }
				   } else {
					   setText("");
					   setForeground(Color.black);
				   }
			   }
		    }
		};
	/**
	 * Uses the same value rules as eventsRenderer, with tooltips for rows 0 to 15.
	 */
	public static DefaultTableCellRenderer controlRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			private int row, column;
			public Component getTableCellRendererComponent
			(JTable table,
		                                Object value,
		                                boolean isSelected,
		                                boolean hasFocus,
		                                int r, int c)
		      {
				
				this.row = r;
			    this.column = c;
			    switch (row) {
		   			case 0:
		   				this.setToolTipText("720 Hz");
		   				break;
			   		case 1:
		   				this.setToolTipText("Correctors");
		   				break;
			   		case 2:
		   				this.setToolTipText("HWL B");
		   				break;
		   			case 3: 
		   				this.setToolTipText("HWL A");
		   				   				
		   				break;
		   			case 4: 
		   				this.setToolTipText("QBS B");
		   				   				
		   				break;
		   			case 5:
		   				this.setToolTipText("QBS A"); 				
		   				break;
		   			case 6:
		   				this.setToolTipText("DUMP");
		   				
		   				break;
		   			case 7:
		   				this.setToolTipText("Power Supply");
		   				
		   				break;
		   			case 8:
		   				this.setToolTipText("Abort");
		   				
		   				break;
		   			case 9:
		   				this.setToolTipText("HWL reset");
		   				
		   				break;
		   			case 10:
		   				this.setToolTipText("QPU #4");
		   				
		   				break;
		   			case 11:
		   				this.setToolTipText("QPU #3");
		   				
		   				break;
		   			case 12:
		   				this.setToolTipText("QPU #2");
		   				
		   				break;
		   			case 13:
		   				this.setToolTipText("QPU #1");
		   				
		   				break;
		   			case 14:
		   				this.setToolTipText("QPU #0");
		   				
		   				break;
		   			case 15:
		   				this.setToolTipText("New Quench");
		   				
		   				break;
			    }
			    
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		     }
		   public void setValue(Object value) {
			   setBackground(Color.black);
			   if (value instanceof String) {
				   setForeground(Color.red);
				   setText(value.toString());
				   if (value.toString().equals("-")) setForeground(Color.green);
				   if (value.toString().equals("+") || value.toString().equals("/") || value.toString().equals("S")) setForeground(Color.yellow);
				   if (value.toString().equals("*") || value.toString().equals("-") ) {
					   setFont(new Font("Serif", Font.ITALIC,20));
					   
				   };
			   }
			   if (value instanceof Integer) {
				   Integer ivalue = (Integer) value;
				   if (column > 0) {
					   setText(value.toString());
					   if (ivalue == 1) {
						   setForeground(Color.red);
					   } else {
						   setForeground(Color.green);
					   }
				   } else {
					   setText("");
					   setForeground(Color.black);
				   }
			   }
		    }
		};
	
	/**
	 * Uses the same value rules as eventsRenderer but sets no tooltip.
	 */
	public static DefaultTableCellRenderer keyRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row, column;
		public Component getTableCellRendererComponent
		(JTable table,
	                                Object value,
	                                boolean isSelected,
	                                boolean hasFocus,
	                                int r, int c)
	      {
			
			this.row = r;
		    this.column = c;
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	     }
	   public void setValue(Object value) {
		   setBackground(Color.black);
		   if (value instanceof String) {
			   setForeground(Color.red);
			   setText(value.toString());
			   if (value.toString().equals("-")) setForeground(Color.green);
			   if (value.toString().equals("+") || value.toString().equals("/") || value.toString().equals("S")) setForeground(Color.yellow);
			   if (value.toString().equals("*") || value.toString().equals("-") ) {
				   setFont(new Font("Serif", Font.ITALIC,20));
				   
			   };
		   }
		   if (value instanceof Integer) {
			   Integer ivalue = (Integer) value;
			   if (column > 0) {
				   setText(value.toString());
				   if (ivalue == 1) {
					   setForeground(Color.red);
				   } else {
					   setForeground(Color.green);
				   }
			   } else {
				   setText("");
				   setForeground(Color.black);
			   }
		   }
	    }
	};

	
	
	/** Shows "-" and zero in green, "|" and one in red */
	
	public static DefaultTableCellRenderer hwlRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
			private int row, column;
			public Component getTableCellRendererComponent
			(JTable table,
		                                Object value,
		                                boolean isSelected,
		                                boolean hasFocus,
		                                int r, int c)
		      {
				
				this.row = r;
			    this.column = c;
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		     }
		   public void setValue(Object value) {
			   setBackground(Color.black);
			   // Strings other than "-" and "|" get no color set here.
			   if (value instanceof String) {
				   
				    setText(value.toString());
				    if (value.toString().equals("-" ))
				    	setForeground(Color.green);
				    if (value.toString().equals("|" ))
				    	setForeground(Color.red);
				   	
			   }
			   if (value instanceof Integer) {
				   Integer  ivalue = (Integer) value;
				   // Integer cells follow the same rule as eventsRenderer: blank in column 0, and
				   // in other columns red for 1 and green otherwise.
				   if (column > 0) {
					   setText(value.toString());
					   if (ivalue == 1) {
						   setForeground(Color.red);
					   } else {
						   setForeground(Color.green);
					   }
				   } else {
					   setText("");
					   setForeground(Color.black);
				   }
			   }  
		    }
		};
	/**
	 * Text is red by default, "D" and "N" are white, and "+" is green. Integer cells follow the
	 * blank-column-0 rule used by eventsRenderer.
	 */
	public static DefaultTableCellRenderer hfuStatusRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
				private int row, column;
				public Component getTableCellRendererComponent
				(JTable table,
			                                Object value,
			                                boolean isSelected,
			                                boolean hasFocus,
			                                int r, int c)
			      {
					
					this.row = r;
				    this.column = c;
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			     }
			   public void setValue(Object value) {
				   setBackground(Color.black);
				   if (value instanceof String) {
					   
					    setForeground(Color.red);
					    setText(value.toString());
					    if (value.toString().equals("D") || value.toString().equals("N") )
					    	setForeground(Color.white);
					    if (value.toString().equals("+") )
					    	setForeground(Color.green);
					   	
				   }
				   if (value instanceof Integer) {
					   Integer  ivalue = (Integer) value;
					   if (column > 0) {
						   setText(value.toString());
						   if (ivalue == 1) {
							   setForeground(Color.red);
						   } else {
							   setForeground(Color.green);
						   }
					   } else {
						   setText("");
						   setForeground(Color.black);
					   }
				   }  
			    }
			};
		/**
		 * Light-background renderer: gray (200,200,200) marks cells with no usable value and pale
		 * green (200,230,200) marks cells with a value.
		 */
		public static DefaultTableCellRenderer hfuFileTimesRenderer = new DefaultTableCellRenderer() {
					private static final long serialVersionUID = 1L;
						private int row, column;
						public Component getTableCellRendererComponent
						(JTable table, Object value,
					            boolean isSelected,
					            boolean hasFocus,
					            int row, int column)
					      {
							
							this.row = row;
						    this.column = column;
							return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					     }
						public String getValue(int row, int column){
							if (super.getComponentAt(row, column) != null)
								return super.getComponentAt(row,column).toString();
							else
							return "";
						}
						
						public boolean isCellEditable(int row, int column){  
							return false;  
						}  
				
					   public void setValue(Object value) {
						   	setForeground(Color.black);
						   	if (value instanceof String) {
						   		setText(value.toString());
						   		setForeground(Color.blue);
						   		// Only column 0 text gets the gray background from this method.
						   		if (column == 0) setBackground(new Color(200,200,200));
						   	}
						 	
						   	if (value instanceof Float) {
						   		Float fvalue = (Float) value;
						   	   setText(value.toString());
						   	   // Zero, or anything above 26, is drawn gray on gray, so the number
						   	   // is there but cannot be seen. For example, 30.0 is hidden and 12.5
						   	   // is shown.
						   	   if (fvalue == 0.0 ||  fvalue > 26.) {
						   		 setBackground(new Color(200,200,200));
						   		 setForeground(new Color(200,200,200));
						   	   } else {
						   		   setBackground(new Color(200,230,200));
						   		   // Rows 8 to 15 and 24 to 31 get blue text and other rows stay
						   		   // black, so the color changes every block of eight rows.
						   		   if (row>=8 && row < 16) setForeground(Color.blue);
						   		   if (row>=24 && row < 32) setForeground(Color.blue);
						   		   
						   	    }
						   }
					    }
					};
					/**
					 * Maps table rows and columns to database rows and fields for the update
					 * below. The field is channel[row % 8], the qpu is row / 8 and the house is
					 * TevQpm.circuitNames[column - 1].
					 */
					public static DefaultTableCellRenderer hfuFileEditRenderer = new DefaultTableCellRenderer() {
						private static final long serialVersionUID = 1L;
						private int row, column;
						// Eight field names, indexed by row % 8. For example, rows 0, 8, 16 and 24
						// all write field a1.
						private String[] channel = {"a1","a2","a3","a4","b1","b2","b3","b4"};
						public Component getTableCellRendererComponent
						(JTable table, Object value, 
					            boolean isSelected,
					            boolean hasFocus,
					            int row, int column)
					      {
							
							this.row = row;
						    this.column = column;
							
							return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					     }
						public String getValue(int row, int column){
							if (super.getComponentAt(row, column) != null)
								return super.getComponentAt(row,column).toString();
							else
							return "";
						}
						
						public boolean isCellEditable(int row, int column){  
							if(column != 0) return true;  
							else return false;  
						}  
				
					   public void setValue(Object value) {
						   	setForeground(Color.black);
						   	if (value instanceof String) {
						   		String svalue = (String) value;
						   		
						   		setText(value.toString());
						   		setForeground(Color.blue);
						   		setBackground(new Color(200,200,200));
						   		System.out.println("value = " + svalue);
						   		// Column 0 and empty text are never written, and this guard also
						   		// keeps column - 1 from going negative. Because setValue runs
						   		// whenever the cell is painted, this update runs on each render of
						   		// such a cell, not only when it is edited. ADBS comes through the
						   		// DbServer.Constants interface that this class implements.
						   		if (!value.toString().equals("") && column != 0){
						   			try {
						   				// only numeric values may go into the query
						   				Double.parseDouble(value.toString());
						   				// parseDouble throws for non-numeric text, so such values
						   				// never get here. That failure, and any exception from
						   				// execute, is caught, its message is printed and the text turns red.
						   				// Example: row 13, column 2, value "4.5" sets b2 = 4.5
						   				// where house is TevQpm.circuitNames[1] and qpu = 1.
						   				ADBS.execute("update appdb.appuser.tevqpm_hfudata set "+channel[row%8]+" = "+value.toString()+
										  " where house = '"+TevQpm.circuitNames[column-1]+"' and qpu = "+row/8);
						   				// This line prints only when the update above succeeded.
						   				System.out.println("changing qpu ="+row/8+"\t hfu = "+channel[row%8]);
						   			}catch (Exception  e){
										System.out.println(e.getMessage());
										setForeground(Color.red);
									}

						   		}
						   	}
						   	if (value instanceof Float) {
						   		Float fvalue = (Float) value; 
						   	   setText(value.toString());
						   	   // A zero is hidden gray on gray, and other numbers use the same
						   	   // pale green background and eight-row blue blocks as
						   	   // hfuFileTimesRenderer, with no upper limit.
						   	   if (fvalue == 0.0) {
						   		 setBackground(new Color(200,200,200));
						   		 setForeground(new Color(200,200,200));
						   	   } else {
						   		   setBackground(new Color(200,230,200));
						   		   if (row>=8 && row < 16) setForeground(Color.blue);
						   		   if (row>=24 && row < 32) setForeground(Color.blue);
						   		   
						   	    }
						   }
					    }
					};
	public static DefaultTableCellRenderer labelRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row, column;
		public Component getTableCellRendererComponent
		(JTable table,
	                                Object value,
	                                boolean isSelected,
	                                boolean hasFocus,
	                                int r, int c)
	      {
			
			this.row = r;
		    this.column = c;
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	     }
	   public void setValue(Object value) {
		   setBackground(Color.black);
		   if (value instanceof String) {
			   setText(value.toString());
			   setForeground(Color.cyan);
		   }
		   if (value instanceof Float) {
			   Float fvalue = (Float) value;
			   // Numbers show only in columns 1 and 2, and other columns are blank.
			   if ((column > 0) && (column < 3)){
			   setText(value.toString());
			   // Values strictly between 2.7 and 2.8 are drawn black on black, so they do not
			   // show. Anything else is red. For example, 2.75 is hidden and 2.8 shows in red.
			   if ((2.7< fvalue) && (fvalue < 2.8))
				   setForeground(Color.black);
			   else
				   setForeground(Color.red);
			   } else {
				   setText("");
				   setForeground(Color.black);
			   }
		   }
	    }
	};
	/** for the event mask, showing the bit labels */				
	public static DefaultTableCellRenderer eventControlLabelRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			private int row, column;
			public Component getTableCellRendererComponent
			(JTable table,
		                                Object value,
		                                boolean isSelected,
		                                boolean hasFocus,
		                                int r, int c)
		      {
				
				this.row = r;
			    this.column = c;
			    
				// The tooltip bit number is 15 minus the row. For example, row 3 shows "bit = 12"
				// and row 15 shows "bit = 0".
				switch(row) {
					case 0:
						this.setToolTipText( "bit = 15");
						break;
					case 1:
						this.setToolTipText( "bit = 14");
						break;
					case 2:
						this.setToolTipText( "bit = 13");
						break;
					case 3:
						this.setToolTipText( "bit = 12");
						
						break;
					case 4:
						this.setToolTipText( "bit = 11");
						
						break;
					case 5:
						this.setToolTipText( "bit = 10");
						
						break;
					case 6:
						this.setToolTipText( "bit = 9");
						
						break;
					case 7:
						this.setToolTipText( "bit = 8");
						
						break;
					case 8:
						this.setToolTipText( "bit = 7");
						
						break;
					case 9:
						this.setToolTipText( "bit = 6");
						
						break;
					case 10:
						this.setToolTipText( "bit = 5");
						
						break;
					case 11:
						this.setToolTipText( "bit = 4");
						
						break;
					case 12:
						this.setToolTipText( "bit = 3");
						
						break;
					case 13:
						this.setToolTipText( "bit = 2");
						
						break;
					case 14:
						this.setToolTipText( "bit = 1");
						
						break;
					case 15:
						this.setToolTipText( "bit = 0");
						
						break;
				
				}
			    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			     }
		   public void setValue(Object value) {
			   setBackground(Color.black);
			   if (value instanceof String) {
				   setText(value.toString());
				   setForeground(Color.cyan);
			   }
		    }
		};

	/** for the status mask, showing the bit numbers */				
	public static DefaultTableCellRenderer statusLabelRenderer = new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private int row, column;
		  boolean isCellEditable(int row, int col) {
		
			return false;  
		}
		public Component getTableCellRendererComponent
		(JTable table,
	                                Object value,
	                                boolean isSelected,
	                                boolean hasFocus,
	                                int r, int c)
	      {
			
			this.row = r;
		    this.column = c;
		    
			// Rows 0 to 7 map to bits 13 down to 6, and rows 8 to 12 map to bits 4 down to 0. Bit
			// 5 has no row, so row 7 shows bit 6 and row 8 shows bit 4.
			switch (row) {
				case 0:
					this.setToolTipText( "bit = 13");
					break;
				case 1:
					this.setToolTipText( "bit = 12");
					break;
				case 2:
					this.setToolTipText( "bit = 11");
					break;
				case 3:
					this.setToolTipText( "bit = 10");
					
					break;
				case 4:
					this.setToolTipText( "bit = 9");
					
					break;
				case 5:
					this.setToolTipText( "bit = 8");
					
					break;
				case 6:
					this.setToolTipText( "bit = 7");
					
					break;
				case 7:
					this.setToolTipText( "bit = 6");
					
					break;
				case 8:
					this.setToolTipText( "bit = 4");
					
					break;
				case 9:
					this.setToolTipText( "bit = 3");
					
					break;
				case 10:
					this.setToolTipText( "bit = 2");
					
					break;
				case 11:
					this.setToolTipText( "bit = 1");
					
					break;
				case 12:
					this.setToolTipText( "bit = 0");
					
					break;
			
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		 }
	  public void setValue(Object value) {
		   setBackground(Color.black);
		   if (value instanceof String) {
			   setText(value.toString());
			   setForeground(Color.cyan);
		   }
	    }
	};
	public static DefaultTableCellRenderer linkErrRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
			private int row,column;
			public Component getTableCellRendererComponent
			(JTable table,
		                                Object value,
		                                boolean isSelected,
		                                boolean hasFocus,
		                                int r, int c)
		      {
				this.row=r;
				this.column=c;
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    
			     }
			   public void setValue(Object value) {
				   setBackground(Color.black);
				   // Red is the starting color for every value type, including ones the tests
				   // below do not match.
				   setForeground(Color.red);
				   if (value instanceof String) {
					   setText(value.toString());
					   // The strings "-", "OK" and "0" are green and every other string is red.
					   if (!value.toString().equals("-") && !value.toString().equals("OK") && !value.toString().equals("0"))
						   setForeground(Color.red);
					   else 
						   setForeground(Color.green);
					   
				   }
				   if (value instanceof Integer || value instanceof Float) {
					   // Green appears only when toString gives exactly "0". Integer 0 is green,
					   // but Float 0.0, which prints as "0.0", stays red.
					   if (value.toString().equals("0")) setForeground(Color.green);
					   else setForeground(Color.red);
				   } 
			    }
			};
	public static DefaultTableCellRenderer acnetErrRenderer = new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;
				private int row,column;
				public Component getTableCellRendererComponent
				(JTable table,
			                                Object value,
			                                boolean isSelected,
			                                boolean hasFocus,
			                                int r, int c)
			      {
					this.row=r;
					this.column=c;
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			    
				     }
				   public void setValue(Object value) {
					   setBackground(Color.black);
					   setForeground(Color.red);
					   if (value instanceof String) {
						   setText(value.toString());
						   // "0" is drawn black on black and does not show, and any other string
						   // is red.
						   if(value.toString().equals("0"))
							   setForeground(Color.black);
						   
					   }
					  
				    }
				};
	public static DefaultTableCellRenderer linkInfoRenderer = new DefaultTableCellRenderer() {
					private static final long serialVersionUID = 1L;
					private int row,column;
					public Component getTableCellRendererComponent
					(JTable table,
				                                Object value,
				                                boolean isSelected,
				                                boolean hasFocus,
				                                int r, int c)
				      {
						this.row=r;
						this.column=c;
						return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				    
					     }
					   public void setValue(Object value) {
						   setBackground(Color.black);
						   setForeground(Color.green);
						   if (value instanceof String) {
							   setText(value.toString());
							   // "OK" uses the teal mygreen and "ERROR", in any letter case, is
							   // red. Other strings stay green.
							   if (value.toString().equals("OK")) 
								   setForeground(mygreen);
							   if (value.toString().equalsIgnoreCase("ERROR"))
								   setForeground(Color.red);
							   
						   }
						   if (value instanceof Integer ) {
							    setForeground(Color.green);
							    // An Integer 0 is shown as "OK", while other Integer values keep
							    // the green color and get no new text here.
							    if (value.equals(new Integer(0)))
								    setText("OK");
							   
						   } 
					    }
					};
	public static DefaultTableCellRenderer linkSlipRenderer = new DefaultTableCellRenderer() {
						private static final long serialVersionUID = 1L;
						private int row,column;
						public Component getTableCellRendererComponent
						(JTable table,
					                                Object value,
					                                boolean isSelected,
					                                boolean hasFocus,
					                                int r, int c)
					      {
							this.row=r;
							this.column=c;
							return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					    
						     }
						   public void setValue(Object value) {
							   setBackground(Color.black);
							   setForeground(Color.green);
							   if (value instanceof String) {
								   setText(value.toString());
								   if (value.toString().equalsIgnoreCase("ERROR"))
									   setForeground(Color.red);
								   else  {
									   // Any string other than "ERROR" must parse as an int, or
									   // Integer.parseInt throws NumberFormatException out of the
									   // render call. Slips outside -1 to 1 turn red. For example,
									   // "2" is red and "-1" is green.
									   if (Integer.parseInt((String) value) > 1 || Integer.parseInt((String) value) < -1) setForeground(Color.red);
								   }
								   
							   }
							   if (value instanceof Integer || value instanceof Float) {
								   // The same range test is applied to the numeric value, so a
								   // Float of 1.5 is red and 1 is green.
								   if (((Number) value).doubleValue() > 1 || ((Number) value).doubleValue() < -1) 
									   setForeground(Color.red);
								   
								   setText(value.toString());
							   } 
						    }
						};
						
						
						
	



}
