/*
 * Shows a fixed table of configured state devices, with each row's label, latest state text and
 * when that state last changed, and refreshes rows from state events. The constructor reads the
 * "State" panel entries into a table model and a name-to-row map, builds the table on that model,
 * then registers one state event per configured device with the shared event item. Callers must
 * call startEDI for updates to begin, and stopEDI or destroy to end them. Each update finds its
 * row through the name map and writes straight into the model's array.
 */
package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

public class StatesPanel extends JPanel implements DataEventObserver, AcnetErrorCallback {
	private static final long serialVersionUID = 1L;
	/**
	 * Labels in configuration order; row i of the table belongs to the i-th label.
	 */
	private ArrayList<String> stateLabels;
	/**
	 * Maps each configured device name to its row index; update uses it to find the row for an
	 * event, and initStates walks its keys to subscribe.
	 */
	private Hashtable<String, Integer> stateNames;
	private JTable statesTable;
	private StatesTableModel statesModel;
	private static final int MAXENTRIES = 6;
	private static final int NUMCOLUMNS = 3;
	
	/* default width of the panel */
	int DEFAULTFRAMEWIDTH = 600;
	
    private Font font = new Font("Helvetica",Font.BOLD,14);
	
	int numupdates = 0;
    
	EventDataItem edi = new EventDataItem();
	
	/* colors */
	Color bg = Color.lightGray;
	Color fg = Color.black;
	Color titleColor = Color.blue;
	
	public StatesPanel() {
		setLayout(new BorderLayout());
		
		DEFAULTFRAMEWIDTH = Utilities.FULLWIDTH;
		font = Utilities.appFont;
		bg = Utilities.readPanelColor("StatesBGColor");
		fg = Utilities.readPanelColor("StatesFGColor");
		titleColor = Utilities.readPanelColor("StatesTitleColor");
		
		/* setup */
		stateNames = new Hashtable<String, Integer>();
		stateLabels = new ArrayList<String>();
		
		/* setup initial background */
		if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
			setOpaque(false);
			setBackground(new Color(192, 192, 192, 0));
			setForeground(Color.black);
		} else {
			setBackground(bg);
			setForeground(fg);
			setOpaque(true);
		}
		
		setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, titleColor, titleColor.brighter()));
		// Order matters: readInfo must fill the model and name map before displayStates builds the
		// table on that model and before initStates subscribes to those names.
		readInfo();
		displayStates();
		initStates();
	}
	
    public void acnetError ( Object source, int status )
    {
    	if (Utilities.debug)
    		System.out.println("IN acneterror on StatesPanel");
    }
    
    /**
     * Keeps rows at least four pixels taller than the font and sizes the panel to all rows plus
     * one font height. With a 14-point font and row height 16, 16 > 14 so rows stay 16 and six
     * rows give 16*6+14 = 110; with an 18-point font, 16 <= 18 so rows become 22 and the height
     * 22*6+18 = 150.
     */
    private void checkRowHeight() {
    	int theheight = statesTable.getRowHeight();
    	
    	if (theheight <= font.getSize())  {
    		theheight = font.getSize()+4;
    		statesTable.setRowHeight(theheight);
    	}
    	
    	setPreferredSize(new Dimension(DEFAULTFRAMEWIDTH, theheight*statesTable.getRowCount()+font.getSize()));
    	
    }
		
	/*
	 * destroy the EDI
	 */
	public void destroy() {
		edi.stopObserving();
	}
	
	/*
	 * displays the states
	 */
	private void displayStates() {
		statesTable = new JTable(statesModel);
		statesTable.setFont(font);
		statesTable.setForeground(fg);
		statesTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		statesTable.setRowSelectionAllowed(false); // don't allow row selection, only column selection

		Object []columnNames = null;
		// Preferred widths 125, 475 and 200 share the width between the label, state text and
		// change-time columns.
		statesTable.getColumnModel().getColumn(0).setPreferredWidth(125);
		statesTable.getColumnModel().getColumn(1).setPreferredWidth(475);
		statesTable.getColumnModel().getColumn(2).setPreferredWidth(200);
		
		checkRowHeight();
		
		JTableHeader header = statesTable.getTableHeader();
		if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
			statesTable.setOpaque(false);
			statesTable.setBackground(new Color(192, 192, 192, 0));

			header.setOpaque(false);
			header.setBackground(new Color(192, 192, 192, 0));
			header.setForeground(fg);
		} else {
			statesTable.setOpaque(true);
			statesTable.setBackground(bg);

			header.setOpaque(true);
			header.setBackground(bg);
			header.setForeground(fg);
		}
		// The table is not inside a scroll pane, so its header is not shown automatically and is
		// added by hand above it.
		add(header, BorderLayout.NORTH);
		add(statesTable, BorderLayout.CENTER);
	}

	/*
	 * requests the inital states
	 */
	private void initStates() {
		StateEvent se = null;
		
		Enumeration e = stateNames.keys();
		
		while(e.hasMoreElements()) {
			// Each configured device name becomes a state event item with this panel as observer
			// and error callback, so all readings arrive in update.
			se = new StateEvent(e.nextElement().toString(), (byte) 4);
			edi.add(se, this, this, this);
		}
	}
	
	/*
	 * initializes the device information for comparison against Events
	 */
	private void readInfo() {
		int i = 0;

		// Always MAXENTRIES rows; configured entries fill rows from 0, and rows left over stay
		// null in every column.
		Object [][]rowData = new Object[MAXENTRIES][NUMCOLUMNS];

		ArrayList temp = Utilities.readPanelInfo("State");
		
		for (i = 0; i < temp.size(); i++) {
			// The first six characters of each configured line are skipped and the rest is split
			// on semicolons: field 0 is the area label and field 1 the device name, which also
			// fills the state column until a first reading replaces it.
			ArrayList tempinfo = Utilities.splitString(temp.get(i).toString().substring(6),";");
			stateLabels.add((String)tempinfo.get(0));
			stateNames.put((String)tempinfo.get(1),new Integer(i));
			rowData[i][0] = (String)tempinfo.get(0);
			rowData[i][1] = (String)tempinfo.get(1);
			rowData[i][2] = "";
		}
		
		statesModel = new StatesTableModel(rowData);
    }

	/*
	 * start the items to be monitored
	 */
	public void startEDI() {
		edi.startObserving(new AcceleratorSource(), 100);
	}
	
	/* 
	 * stop observing
	 */
	public void stopEDI() {
		edi.stopObserving();
	}
	
	/*
	 * a updated state
	 */
	public void update(DataEvent oldEvent, DataEvent nevent) {
		String desc = null;
		int index = 0;
		
		/*
		 * go and update the state
		 */
		try {
			if (!(nevent instanceof StateEvent)) {
				System.out.println("In StatesPanel update and don't have a StateEvent");
				return;
			}

			String tdesc = ((StateEvent)nevent).description();

			if (tdesc == null) {
				System.out.println("tdesc is null");
				return;
			}
			
			// Drops the leading token up to the first space, so a description "3 Beam on" shows as
			// "Beam on"; a description with no space is used whole.
			index = tdesc.indexOf(" ");
			
			if (index == -1)
				desc = tdesc;
			else
				desc = tdesc.substring(index+1).trim();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (desc == null) {
			System.out.println("desc is null");
			return;
		}
		
		String diName = ((StateEvent)nevent).deviceName().trim();
		if (diName == null) {
			System.out.println("diName is null");
			return;
		}
		
		numupdates++;
		
		if (statesTable != null) {
			// The row is found by the trimmed device name from the event; the model's setValueAt
			// fires no change event, so the repaint calls below are what make the new text appear.
			statesTable.setValueAt(desc.toString(), Integer.parseInt(stateNames.get(diName).toString()),1);
			
			// Initial readings clear the change-time column; only later readings get a time stamp.
			if (((StateEvent)nevent).initialReading()) {
				statesTable.setValueAt("", Integer.parseInt(stateNames.get(diName).toString()),2);

				repaint();
			} else {
				Date tempI =  nevent.getDate();
				
				System.out.println("IN states panel date on new value is '"+tempI.toString()+"'");
				
				// Date.toString gives space-separated fields (weekday, month, day, time, zone,
				// year); taking fields 1, 2, 5 and 3 yields "month day year-time".
				ArrayList tstr = Utilities.splitString(tempI.toString()," ");
				
				String tempstr = tstr.get(1)+" "+tstr.get(2)+" "+tstr.get(5)+"-"+tstr.get(3);
				
				statesTable.setValueAt(tempstr, Integer.parseInt(stateNames.get(diName).toString()),2);
				
				repaint();
			}
		} else {
			System.out.println("States table is not ready yet. Skipping entry");
		}
	}
	
	/* 
	 * sets the new font for the text
	 */
	public void updateFont(Font newfont) {
		// Row height and preferred size depend on the font, so checkRowHeight runs after the table
		// has the new font.
		font = newfont;
		statesTable.setFont(font);
		statesTable.revalidate();
		checkRowHeight();
	}

	/**
	 * Backs the table with the plain array built by readInfo; column titles are fixed and every
	 * stored cell is turned into a String.
	 */
	class StatesTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		String[] columnNames = {"Area","Current State","Last change seen"};
		Object [][] data;
		
		StatesTableModel(Object [][]intdata) {
			data = intdata;
		}

    	public int getColumnCount() {
    		return columnNames.length;
    	}

    	public int getRowCount() {
    		return data.length;
    	}

    	public String getColumnName(int col) {
    		return columnNames[col];
    	}

    	public Object getValueAt(int row, int col) {
    		return data[row][col];
    	}

    	/**
    	 * The column class comes from the row-0 value, which is a String in each column once an
    	 * entry is configured.
    	 */
    	public Class<? extends Object> getColumnClass(int c) {
    		return getValueAt(0, c).getClass();
    	}
    
    	/**
    	 * Stores value.toString() without firing a table event, so callers repaint themselves.
    	 */
    	public void setValueAt(Object value, int row, int col) {
    		data[row][col] = value.toString();
    	}
	}
}
