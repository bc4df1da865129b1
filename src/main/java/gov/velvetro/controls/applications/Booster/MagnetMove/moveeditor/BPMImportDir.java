/*
 * Lets the user pick a saved BPM orbit record from a database directory and view its data. The
 * constructor loads the directory result set once. display fills a list with a date and a
 * description for each row. A double-click stores the chosen row index in dirSelection, opens a
 * window holding a 24-period table of horizontal and vertical long/short readings, and closes the
 * directory window. getBPMImportTableVector reads the same selected record as a flat vector for
 * one plane, and it depends on dirSelection having been set by that double-click.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

// The directory is displayed as a list of dates and descriptions. A second
// window displays the data of the selected record.

public class BPMImportDir implements gov.velvetro.controls.db.DbServer.Constants
{
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm");
	
	/**
	 * Column indexes into the directory result set, counted from 1 as with JDBC columns.
	 */
	private static final int DESCRIPTION_ITEM = 11;
	private static final int TURN_ITEM = 10;
	private static final int NUMTURNINAVG_ITEM = 9;
	private static final int CYCLE_ITEM = 8;
	private static final int DATE_ITEM = 5;
    private static final int RECORD_ITEM = 1; // Note: starts at 1
    private static final int BPM_DATA_OFFSET = 2; // Note: starts at 1 not 0
    /**
     * Columns per plane in a BPM record: the vertical block starts 51 columns after the horizontal
     * one.
     */
    private static final int BPM_PLANE_OFFSET = 51;
    
    private static String dirQuery = "select * from appdb.marsh.bstr1orbitfileindexv4";
    private static String dirQuery_p = "select * from marshw.bstr1orbitfileindexv4";
    private static String bpmQuery = "select * from appdb.marsh.bstr1orbitfilerecordv4 where record = ";
    private static String bpmQuery_p = "select * from marshw.bstr1orbitfilerecordv4 where record = ";
    private String tempQuery, tempQuery_p;
	
	private int dirSelection;
	private WindowFrameBPM bpmFrame = null;
	private CachedResultSet dir = null, bpm = null; 
	private JList directoryList = null;
    private JLabel messageField = new JLabel();

	
	BPMImportDir() {	
		// Get the Directory values from DbServer.    
		try {
			// If the query fails dir stays null; the cycle and turn getters then return 0 and the
			// directory list is empty.
			dir = DbServer.getDbServer("adbs").executeQuery(dirQuery_p);
		} catch (SQLException e) {
			System.out.println("Error reading directory table: "+e.getMessage());
			}
	}
	
	/**
	 * Replaces bpm with the single record numbered recordNum; callers check bpm for null before
	 * reading it.
	 */
	private void getBPMImportData(Object recordNum) {		
			tempQuery = bpmQuery + recordNum;
			tempQuery_p = bpmQuery_p + recordNum;
			// Get the BPM values from DbServer. 
			try {
				// If the query fails, bpm is set to null.
				bpm = DbServer.getDbServer("adbs").executeQuery(tempQuery_p);
			} catch (SQLException e) {
				bpm = null;
				System.out.println("Error reading BPM table: "+e.getMessage());
			}
	}
	
	private int getBPMCycle(int item) {
		int cycle;
		if (dir != null) {
			// List indexes start at 0 while result-set rows start at 1, hence item+1.
			dir.absolute(item+1);
			cycle = dir.getInt(CYCLE_ITEM);}
		else cycle = 0;	
		return cycle;
    }
	
	private int getBPMTurn(int item) {
		int turn;
		if (dir != null) {
			dir.absolute(item+1);
			turn = dir.getInt(TURN_ITEM);}
		else turn = 0;
		return turn;
    }
    
	private int getBPMNumTurnInAvg(int item) {
		int numTurnInAvg;
		if (dir != null) {
			dir.absolute(item+1);
			numTurnInAvg = dir.getInt(NUMTURNINAVG_ITEM);}
		else numTurnInAvg = 0;
		return numTurnInAvg;
    }
    
    private float getBPMImportDataValue(int planeOffset, int locationOffset, int item) {
        bpm.absolute(1);
        // Two columns per period, long then short; for example, plane 1, location 0, period index
        // 3 reads column 51 + 6 + 2 + 0 = 59.
        int c = BPM_PLANE_OFFSET*planeOffset + item*2 + BPM_DATA_OFFSET + locationOffset;
        return bpm.getFloat(c);
    }
    
    private JTable getBPMImportTable(Object rec) {
        // JTable's Vector constructor takes each row as a Vector of cells in header order.
        Vector headerNames = new Vector(5), rowData = new Vector(24);
        headerNames.add("Period");
        headerNames.add("H Long");
        headerNames.add("H Short");
        headerNames.add("V Long");
        headerNames.add("V Short ");

    	getBPMImportData(rec);
    	int numberRows = 24;
    	
        // If the record query failed, the table shows the headers but no rows.
        if (bpm != null) {
        	int rowIndex, planeIndex, locationIndex;
            for (rowIndex = 0; rowIndex < numberRows; rowIndex++) {
                Vector anItem = new Vector(5);
                Integer per = new Integer(rowIndex+1);
                anItem.add(per);
                for (planeIndex = 0; planeIndex < 2; planeIndex++) {
                    for (locationIndex = 0; locationIndex < 2; locationIndex++) {
                    // The nested loops fill the cells in header order: plane 0 then plane 1, and
                    // within each plane location 0 (long) then 1 (short).
                    anItem.add(new Float(getBPMImportDataValue(planeIndex, locationIndex, rowIndex)));
                    }
                }
                rowData.add(anItem);
           }
          }
        JTable table  = new JTable(rowData, headerNames);	
        // Disabled so the imported values cannot be edited or selected.
        table.setEnabled(false);
        return table;
}
    
    /**
     * Returns cycle, turns per average and turn for the selected entry, followed by 48 floats: the
     * long and short values of each of the 24 periods for the given plane.
     */
    public Vector<Object> getBPMImportTableVector(int plane) {
    	Vector <Object> anItem = new Vector<Object>();
        Integer cycle = new Integer(getBPMCycle(dirSelection));
        anItem.add(cycle);
        Integer numInAvg = new Integer(getBPMNumTurnInAvg(dirSelection));
        anItem.add(numInAvg);
        Integer turn = new Integer(getBPMTurn(dirSelection));
        anItem.add(turn);
        // Rereads the BPM record, overwriting the shared bpm and query fields.
        getBPMImportData(dir.get(dirSelection, RECORD_ITEM));
        if (bpm != null) {
        	int rowIndex, locationIndex;
            for (rowIndex = 0; rowIndex < 24; rowIndex++) {
                for (locationIndex = 0; locationIndex < 2; locationIndex++) {
                	anItem.add(new Float(getBPMImportDataValue(plane, locationIndex, rowIndex)));
                	}
                }
        }    
    	return anItem;
    }
    
	private JList bpmDirToList() {
			Vector listbox = new Vector();
			if (dir == null) return new JList(listbox);
		    // Rows are added in order, so list index i corresponds to directory row i+1, which the
		    // getters rely on.
		    dir.first();
		    do {
		       listbox.add(DATE_FORMAT.format(dir.getTimestamp(DATE_ITEM)) + "    " + dir.getString(DESCRIPTION_ITEM));
		    } while (dir.next());
			return new JList(listbox);
	}
	
	private void bpmImportDataDisplay(EditorFrame frame) {
        // Only one data window is kept at a time; any previous one is disposed first.
        if (bpmFrame != null) bpmFrame.dispose();
        bpmFrame = new WindowFrameBPM("BPM Data Import    " + dir.get(dirSelection, DESCRIPTION_ITEM),
                                                                        frame);
        bpmFrame.contentPane.add(new JScrollPane(getBPMImportTable(dir.get(dirSelection, RECORD_ITEM))));
        bpmFrame.contentPane.add(messageField, BorderLayout.SOUTH);
        // The cycle is shown in hexadecimal, so a cycle of 26 appears as 1a.
        messageField.setText("   Cycle = " + Integer.toString(getBPMCycle(dirSelection), 16)
        								  + "   Turns/Avg = " + getBPMNumTurnInAvg(dirSelection)
        								  + "   Turn = " + getBPMTurn(dirSelection));
        bpmFrame.validate();
        bpmFrame.setVisible(true);
	}
	
    public void bpmImportDataDisplayClose() {
        if (bpmFrame != null) {	    
	    bpmFrame.dispose();
	   }
    }
	
	public void display(WindowFrame dirFrame, EditorFrame editorFrame) {
		// Set the screen to import the directory.
		if (directoryList == null) directoryList = bpmDirToList();
		MouseAdapter ml = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
		    	if (e.getClickCount() == 2) {
		    		// The double-clicked point is mapped to a list index, which becomes
		    		// dirSelection for every later getter and for getBPMImportTableVector.
		    		dirSelection = directoryList.locationToIndex(e.getPoint());
		    		bpmImportDataDisplay(editorFrame);			    		
		    	    dirFrame.dispose();
				}
		    }
		};
		directoryList.addMouseListener(ml);
        directoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dirFrame.contentPane.add(new JScrollPane(directoryList), BorderLayout.CENTER);
		}
}
