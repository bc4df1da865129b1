/*
 * Supplies the table model and the two static cell renderers used by PowerLeadTable. The model
 * limits editing to the time constant and tolerance rows of the lead columns. powerLeadRenderer
 * formats Float readings and, while drawing an edited string, sends a changed tolerance or time
 * constant to Qpm.powerLeads, remembering the last text per cell. Both renderers are single static
 * instances shared by every table that uses them. They record the row and column in
 * getTableCellRendererComponent before the superclass calls setValue.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class QpmLeadModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	static  Color mygreen  = new Color(0,138,128);

    public QpmLeadModel(Object[][] data, Object[] columnNames) {
        setDataVector(data, columnNames);
    }
    public boolean isCellEditable( int row, int column) {
    	    // && binds tighter than ||, so a cell is editable only in columns 1 to 8 and rows 5,
    	    // 15, 16, 18 or 19. Row 17 is the resistive tolerance header.
    	    if(column > 0 && column < 9 &&  (row>=15 && row !=17) || (column > 0 && column < 9 &&  (row==5))) {
    	        return true;
    	    } else {
    	        return false;
    	    }
    }
    
    /**
     * One instance serves every PowerLeadTable, so its settings cache is shared across all of
     * them.
     */
    public static DefaultTableCellRenderer powerLeadRenderer = new DefaultTableCellRenderer () {
		private static final long serialVersionUID = 1L;
	/** rows and Columns of this cell */
        private int row, column;
        // Cache of the last text seen per editable cell, indexed [row][column-1]. Rows 15, 16, 18
        // and 19 use entries 0, 1, 3 and 4 (row-15), and row 5 uses entry 5; entry 2 stands for
        // header row 17 and is never read.
        String settings[][]  = {{"10.0", "10.0", "10.0", "10.0", "10.0", "10.0", "10.0", "10.0" },
        	                    {"-15.0", "-15.0", "-15.0", "-15.0", "-15.0", "", "-15.0", "-15.0", },
        	                    {"", "", "", "", "", "", "",""},
        	                    {"5.0", "5.0", "5.0", "5.0", "5.0", "5.0", "5.0","5.0" },
        	                    {"10.0", "10.0", "10.0", "10.0", "10.0", "10.0", "10.0", "10.0" },
        	                    {"1.0", "1.0", "1.0" , "1.0", "1.0" ,  "1.0",   "1.0" , "1.0"  },
        	      
        	      };
		public Component getTableCellRendererComponent(JTable table, Object value,
							       boolean isSelected, 
							       boolean hasFocus,
							       int row, 
							       int column) {
		    // setValue has no row or column parameters, so they are stored here before super calls
		    // setValue; otherwise setValue would see the previous cell's position.
		    this.row=row;
		    this.column=column;
		    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    
		}
		// An edited String that differs from the cache, ignoring case, is sent to Qpm.powerLeads
		// if it is non-empty. The cache updates even for empty text. Non-numeric text is cached but
		// not sent.
		public void setValue(Object value) {
	        setBackground(Color.black);
	    	    if(value instanceof String) {
	    	        if(column > 0 && column < 9) {
	    	        if(row>=15 && row !=17) {
	    				// Example: text "-12.5" in row 16, column 3 is compared with
	    				// settings[1][2], "-15.0". It differs, so setLeadTolerance(16, 3, -12.5)
	    				// is called and the cache becomes "-12.5".
	    				String old = settings[row-15][column-1];
	    				if(!old.equalsIgnoreCase((value.toString()))){
	    					if((!(value.toString()).equals("")))
	    					try {
	    					// The table row and column go through unchanged, whereas the time
	    					// constant call below passes the zero-based lead index column-1.
	    					Qpm.powerLeads.setLeadTolerance(row,column,new Double(value.toString()));
	    					} catch (NumberFormatException e) {
	    					    // not a number; nothing is sent
	    					}
	    					  settings[row-15][column-1]=value.toString();

	    				}
	    			}
	    	        // Row 5 is the time constant row, cached in settings[5]. Example: "2.0" in
	    	        // column 1 differs from "1.0", so setLeadTimeConstant(0, 2.0) is called.
	    	        if(row==5) {
	    	            String old_tc = settings[row][column-1];
	    	            if(!old_tc.equalsIgnoreCase((value.toString()))){
	    					if((!(value.toString()).equals("")))
	    					try {
	    					Qpm.powerLeads.setLeadTimeConstant(column-1,new Double(value.toString()));
	    					} catch (NumberFormatException e) {
	    					    // not a number; nothing is sent
	    					}
	    					  settings[row][column-1]=value.toString();

	    				}
	    	        }
	    	        }
	    	        // Section header rows are drawn grey with blue text; all other string cells
	    	        // keep the black background set at the top.
	    	        if(row==0 || row==6 || row==10||row==14 || row==17) {
	    	            setBackground(new Color(200,200,200));
	    	            setForeground(Color.blue);
	    	        } 
	        
	        setText(value.toString());
	        }
	        else if(value instanceof Float ) {
	            
	            Float fvalue = (Float) value;
	            // Time constant and tolerance rows show one decimal in yellow, so 12.3456 reads
	            // "12.3". Other rows show three decimals in green, so it reads "12.346".
	            if(row==5 || row==15|| row==16 || row==17 || row==18||row==19) {
	                setText(new DecimalFormat("#.0").format(fvalue.floatValue()));
	                setForeground((Color.yellow));
	            }else {
	                setText(new DecimalFormat("#.000").format(fvalue.floatValue()));
	            setForeground((Color.green));
	        }
	        } else {
	            // Null and any type other than String or Float are shown blank in blue.
	            setText("");
	            setForeground(Color.blue);
	        }
		}
    };
    /**
     * Draws the label and Units columns: header rows grey with blue text, all others black with
     * cyan text.
     */
    public static DefaultTableCellRenderer powerLeadLabelRenderer = new DefaultTableCellRenderer () {
		private static final long serialVersionUID = 1L;
	/** rows and Columns of this cell */
        private int row, column;
	{
        setBackground(new Color(200,200,200));
    }
		public Component getTableCellRendererComponent(JTable table, Object value,
							       boolean isSelected, 
							       boolean hasFocus,
							       int row, 
							       int column) {
		    // Row and column are stored before super, which calls setValue, because setValue picks
		    // colours by row.
		    this.row=row;
		    this.column=column;
		    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    
		}
		public void setValue(Object value) {
	        if(row==0 || row==6 || row==10|| row==14 || row==17) {
	    	    setBackground(new Color(200,200,200));
	    	    setForeground(Color.blue);
	        } else {
	            setBackground(Color.black);
                setForeground(Color.cyan);
	        }
    	    
	        // Calls value.toString() without a null check; every label and units cell in the
	        // PowerLeadTable models holds a string.
	        setText(value.toString());
	    }
    };
    }
