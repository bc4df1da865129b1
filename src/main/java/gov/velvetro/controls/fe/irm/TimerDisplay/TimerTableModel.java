/*
 * Holds a fixed 10 by 22 grid of strings behind the timer table and owns the TimerInfo that works
 * on it. TimerInfo reads timer names from column 0 and writes control, unit, width, value and
 * event cells back through setValueAt. The column constants and bitNames are shared with
 * TimerInfo.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

public class TimerTableModel extends AbstractTableModel 
{
	private static final long serialVersionUID = 1L;
	static final int NUMOFROWS = 10;
    static String[] columnNames = 
    {
        "Timer","Value","Unit","Width","Value","Unit","Control", "Ev0", "Ev1", "Ev2","Ev3", "Ev4",
        "Ev5", "Ev6", "Ev7", "Ev8","Ev9","Ev10","Ev11","Ev12","Ev13","Ev14"
    };
    
	/**
	 * 22 columns; TimerInfo's cell keys divide by NUMOFCOLS - 1, which works because every encoded
	 * column is below 21.
	 */
	static int NUMOFCOLS = columnNames.length;
	static final int TIMERCOL =  0;
	static final int DELAYCOL =  1;
	static final int DELUNITCOL =  2;
	static final int WIDTHCOL =  3;
	static final int WVALCOL =  4;
	static final int WUNITCOL =  5;
	static final int CNTLCOL =  6;
	static final int EV0COL =  7;
	static final int EV1COL =  8;
	static final int EV2COL =  9;
	static final int EV3COL =  10;
	static final int EV4COL =  11;
	static final int EV5COL =  12;
	static final int EV6COL =  13;
	static final int EV7COL =  14;
	static final int EV8COL =  15;
	static final int EV9COL =  16;
	static final int EV10COL =  17;
	static final int EV11COL =  18;
	static final int EV12COL =  19;
	static final int EV13COL =  20;
	static final int EV14COL =  21;

	/**
	 * Indexed by bit number, 0 to 7, in TimerInfo.displayControl.
	 */
	String[] bitNames = {"Daisychain Enable","Synchronize","Int/Ext Trigger","BRest Trig Enable",
	   "Ext Trig Prescale Sync","Prescale 0","Prescale 1","Enable Timer Output"};

    /**
     * One width for each entry of columnNames, in the same order.
     */
    public static int[] columnWidth = 
    {
        70,50,45,70,50,45,60,30,30,30,30,30,30,30,30,30,30,30,30,30,30,30
    };
    Object[][] data;
    JFrame frame;
	TimerInfo timerInfo;
    
    
    public TimerTableModel(JFrame frame)
    {
        this.frame = frame;
        init();
    }
    
    void init()
    {
        // Created before data exists; TimerInfo's constructor only stores this model, so no cell
        // is read yet.
        timerInfo = new TimerInfo(frame,this);
        data = new Object[NUMOFROWS][NUMOFCOLS];
        clearTable();
    }
            
    public String getColumnName(int col) 
    {
        return columnNames[col];
    }

    public int getColumnCount() 
    { 
        return NUMOFCOLS; 
    }

    public int getRowCount() 
    { 
        return NUMOFROWS; 
    }

	public Object getValueAt(int row, int col) 
	{
		return data[row][col];
	}

    public boolean isCellEditable(int row, int col)
	{
        // Width and control cells are filled from the database, so users cannot edit them.
        if (col == WIDTHCOL || col == CNTLCOL)
            return false;
        else
	        return true;
	}

	public void setValueAt(Object value, int row, int col) 
	{   
	    // Values must be strings. Null is stored as empty, and every value is upper-cased with ';'
	    // turned into ':'.
	    String s = (String)value;
	    if (s == null) s = "";
	    try
	    {
	        data[row][col] = s.replace(';',':').toUpperCase();
	    } catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
        // a new timer name clears the event columns of its row
        if ((col == TIMERCOL) && (value != null))
        {
            // The recursive calls target event columns, so they do not recurse further.
            for (int i = EV0COL;i < NUMOFCOLS;i++)
            {
            	setValueAt("",row,i);
            }
        }
        fireTableCellUpdated(row, col);
    }
    
    void displayControl(int row)
    {
        timerInfo.displayControl((String)getValueAt(row,CNTLCOL));
    }
    
  	public void clearTable()
  	{
  		for (int i = 0;i < NUMOFROWS;i++)
  		for (int j = 0;j < NUMOFCOLS;j++)
		{
	    	data[i][j] = "";
           	// Fires one update per cell, which is 220 events for a full clear.
           	fireTableCellUpdated(i, j);
		}
	}

}
