/*
 * Shows and edits the repository rows that tie devices and properties to one FSM (type 0) or Petri
 * net (type 1), in a Swing dialog built around a JTable. The constructor loads the abstraction
 * name and id lists and then calls setupDialog. setupDialog builds a fresh PerTableModel and table
 * from the repository "getOac" rows, plus generated " Insert " rows taken from the emulator
 * structure. Choosing a name, searching a device and pressing OK all change the shared fields id,
 * isSearch and srchDi and then rebuild the whole dialog. OK packs each row that has an action into
 * an oac row and sends it through writeRepository.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.FsmEmulator.FsmDefinitions;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The dialog's state lives in its fields, and every rebuild reads it, so a field must be set
 * before setupDialog is called for the new view to show it.
 */
public class PersistentFsmDialog extends JDialog {

	private static final String[] SEL_ITEMS = new String[] {"No", "Yes"};
	/**
	 * The Property column offers these choices, in this order; on OK the index of the chosen item
	 * picks the matching code from readingType.
	 */
	private static final String[] PI_ITEMS = new String[] {"Reading","Status", "Setting", "Control"};
	private static final String[] TYP_ITEMS = new String[] {"Finite-State Machine","Petri-Net"};
	private static final String[] SET_ITEMS = new String[] {"OneShot","Toggle", "Pulse"};
	/**
	 * These are stored as 1 + index in a 4-bit field of the packed value; when read back, 0 or 1
	 * both show as the first item.
	 */
	private static final String[] MODE_ITEMS = new String[] {"Device","Fixed t", "Varb. t"};
	/**
	 * These are stored as the plain index, 0 to 3, in 2-bit halves of a packed nibble.
	 */
	private static final String[] RUN_ITEMS = new String[] {"Group Thd(Seq)","Group Thd(Rnd)", "Single Jobs","Single Thds"};
	/**
	 * A row whose action is the blank first item is never written on OK; setValueAt turns it into
	 * " Modify " once the user edits a repository row.
	 */
	private static final String[] ACTION_ITEMS = new String[] {"      ","Modify","Delete"};
	/**
	 * ABS_NAMES and ABS_IDS are parallel arrays filled by loadAbstraction; entry 0 is the blank "
	 * " with id 0.
	 */
	private String[] ABS_NAMES;
	private int[] ABS_IDS;
	
	/**
	 * Selects the column layout; 3*type offsets shift the Password, Setting and Width columns by
	 * three for Petri nets.
	 */
	private int type = 0;
	private boolean isValidUser=false;
	private int validUserLevel = -1;
	/**
	 * Index of the FSM or Petri net shown; 0 means none is chosen, and the name combo then selects
	 * "".
	 */
	private int id = 0;
	/**
	 * Set from the compute threads by getStructure when id > 0 and kept otherwise; getAdded reads
	 * them to generate Insert rows.
	 */
	private FsmEmulator fsmEmulator = null;
	private PetriNetEmulator pnEmulator = null;
	private JTable table = null;

	/**
	 * loadAbstraction has to run first, because setupColumn and the model's abstraction lookups
	 * read ABS_NAMES and ABS_IDS.
	 */
	public PersistentFsmDialog(JFrame frame, int type, boolean isValidUser, int validUserLevel) {
		super(frame);

		this.type = type;
		this.isValidUser = isValidUser;
		this.validUserLevel = validUserLevel;
		
		loadAbstraction();

		setupDialog();
	}
	
	/**
	 * Each call throws away the old model, table and panels, builds new ones from the current id,
	 * type and search state, then packs and shows the dialog.
	 */
	private void setupDialog() {
		setupTable();

		JPanel mainPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(table);
		
		JPanel panel1 = new JPanel(new GridLayout(0,3));
		JPanel panel2 = new JPanel();
		JPanel panel3 = new JPanel(new GridLayout(0,2));

		String[] descriptions = {
				(type==0 ? "Fsm Name" : "Petri-Net Name"), 
				"Device Search"};

		String[] buttons = { "OK", "CANCEL"};

		GridBagConstraints gc = new GridBagConstraints();
		
		int[][] position = new int[][]{{0,1},{1,1},{7,1},{0,1},{1,1},{7,1}};
		for( int i=0; i<descriptions.length; i++) {
			
			if( i == 0 ) {
				// The selection is set before the listener is added, so setting it does not fire
				// action and start another rebuild; a lookup failure leaves the first name
				// selected.
				JComboBox comboBox = new JComboBox(names());
				comboBox.setName( descriptions[i]);
				
				try {
					comboBox.setSelectedItem((id != 0 ? FsmEmulator.serverInterface.mapIndexToName(
							( type == 0 ? "Fsm" : "PetriNet"), id ) : "").trim());
				} 
				catch(Exception xx) { ;}
				comboBox.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evt){action(evt);}
				} );

				panel1.add( new JLabel("    "+descriptions[i]));
				panel1.add( comboBox);
				panel1.add( new JLabel(""));
			}
			else {
				// srchDi starts at -1 and is reset to 0 on a name choice, so the field is filled
				// only after a successful device search.
				JTextField textField = new JTextField( srchDi <= 0 ? "" : 
					FsmEmulator.serverInterface.mapIndexToName("Device", srchDi));
				textField.setName( descriptions[i]);
				// Pressing Enter reaches action, which runs searchForDevice because the field's
				// name starts with "Device".
				textField.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent evt){action(evt);}
				} );

				panel1.add( new JLabel("    "+descriptions[i]));
				panel1.add( textField);
				panel1.add( new JLabel(""));
			}
		}
		
		for( int i=0; i<buttons.length; i++) {
			JButton button = new JButton(buttons[i]);
			button.setName( buttons[i]);
			button.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){action(evt);}
			} );
			panel3.add( button);
		}
		
	    panel2.add(scrollPane);

		mainPanel.add( panel1, BorderLayout.NORTH);
		mainPanel.add( panel2, BorderLayout.CENTER);
		mainPanel.add( panel3, BorderLayout.SOUTH);

		// The content pane is cleared on each call, so repeated rebuilds replace the old panel
		// instead of stacking under it.
		getContentPane().removeAll();
		getContentPane().add(mainPanel);
		pack();

		setTitle("Persistent Devices For "+(type==0?"Fsm < ":"PetriNet < ")+name()+" >"); 
		setVisible(true);
    }
	
	/**
	 * Dispatches on the source's class and then on the component name; the " Insert " and " Modify
	 * " rows and the button names all route here.
	 */
	public void action(ActionEvent evt) {
		Object o = evt.getSource();
		
		if( o instanceof JButton ) {
		
			String name = ((JButton) o).getName();
			
			if( name.startsWith("OK") ) {
				try {
					// The check below stops at the first row with both a non-blank action and a
					// device, so the untouched Insert row (device "") does not count.
					Object[][] tableData = model.getTableData();

					// Check 1st Entry
					
					boolean isOk = false;
					for( int i=0; !isOk && i<tableData.length; i++ ) {
						String action = ((String) tableData[i][0]).trim();
						String device = ((String) tableData[i][1]).trim();
						isOk = !"".equals(action) && !"".equals(device);
					}
					
					// Check for Login
					
					if( !isValidUser ) {
						JOptionPane.showMessageDialog(this, "User Login Required");	
						setVisible(false);
						dispose();
						return;
					}
					
					// Check Table
					
					if( !isOk || JOptionPane.showConfirmDialog(this, "Update DataBase?") != 0 ) return;
					
					String title = ((type==0) ? "FSM < " : "PETRI-NET < ") + name() + " >";
					
					boolean idOk = true;
					
					// Identity values, so getInt returns the position of the matching item; text
					// that matches no item also gives 0.
					int[] from51 = new int[] {0,1,2,3,4};
					// Repository property codes in PI_ITEMS order: Reading, Status, Setting and
					// Control map to Reading type 0, Reading type 2, Setting type 0 and Setting
					// type 1.
					int[] readingType = new int[] {FsmEmulator.serverInterface.getTypes("Reading")[0], FsmEmulator.serverInterface.getTypes("Reading")[2],
							FsmEmulator.serverInterface.getTypes("Setting")[0], FsmEmulator.serverInterface.getTypes("Setting")[1]};
					
					// The loop stops after the first row whose device does not resolve; rows
					// already written stay written.
					for( int i=0; idOk && isOk && i<tableData.length; i++ ) {

						String action = ((String) tableData[i][0]).trim();
						String name1 = name();
						String device = ((String) tableData[i][1]).trim();
						
						int id1 = FsmEmulator.serverInterface.mapNameToIndex((type==0 ? "Fsm" : "PetriNet"), name1);
						
						int di = FsmEmulator.serverInterface.mapNameToIndex("Device", device);
						
						int setting = getInt(PI_ITEMS, readingType, ((String) tableData[i][2]).trim());
						
						int isActive = getBool(tableData[i][3]) ? 1 : 0;
						
						int due28Job = getBool(tableData[i][4]) ? 1 : 0;
						
						String parse = ((String) tableData[i][5]).trim();
						
						String dae = ((String) tableData[i][6]).trim();
						
						int period = getInt(tableData[i][7]); 
						
						// For example "Fixed t" gives index 1, so updateAt is 2; the model decodes
						// it by subtracting 1.
						int updateAt = 1+getInt(MODE_ITEMS, from51, ((String) tableData[i][8]).trim());
						
						// Petri nets keep place update in column 8 and transition update in column
						// 10; FSMs leave the transition half at 0.
						int updateAtPn = type == 0 ? 0 : 1+getInt(MODE_ITEMS, from51, ((String) tableData[i][10]).trim());
						
						// Two 2-bit fields share one nibble, for example place "Fixed t" (2) and
						// transition "Varb. t" (3) give 2 + 12 = 14; the model splits them with %4
						// and /4.
						int updateAt1 = updateAt + 4*updateAtPn;
						
						// Place run comes from column 9 and transition run from column 11; for
						// example "Single Jobs" (2) and "Single Thds" (3) give runAt1 = 2 + 4*3 =
						// 14.
						int runAt = type==0 ? 0 : getInt(RUN_ITEMS, from51, ((String) tableData[i][9]).trim());
						
						int runAtPn = type==0 ? 0 : getInt(RUN_ITEMS, from51, ((String) tableData[i][11]).trim());
						
						int runAt1 = runAt + 4*runAtPn;
						
						// Column 9 for FSMs and column 12 for Petri nets, the Password column in
						// both layouts.
						String setType = ((String) tableData[i][9+3*type]).trim();
						
						// The Setting column maps OneShot, Toggle and Pulse to 1, 2 and 3.
						int width = 1+getInt(SET_ITEMS, from51, ((String) tableData[i][10+3*type]).trim());
						
						// The Width column; blank or non-numeric text gives 0.
						int width1 = getInt(tableData[i][11+3*type]);
						
						// Packs nibbles as width1 in bits 12 and up, runAt1 in bits 8–11,
						// updateAt1 in bits 4–7 and width in bits 0–3; for example 2, 0, 1, 3 give
						// 8192+16+3 = 8211. A field above 15 carries into the next one.
						int at12 = 4096*width1+256*runAt1+16*updateAt1+width;
						
						// Text that is in no ABS_NAMES entry, including a blank, gives id 0.
						int at13 = getAbstractionId((String) tableData[i][12]);

						String[] oacValues = new String[]{ setType, "", ""};
						int[] oacType = new int[]{type, at12, at13};

						boolean isEmpty = "".equals(device);
						
						boolean isValid = !"".equals(device) &&  di > 0;
						
						int deviceIndex = di;

						String persistentDeviceIndex = ""+deviceIndex;
						String persistentPropertyIndex = ""+setting;
						String persistentFsmType = ""+name1;
						String persistentFsmIndex = ""+id1;
						String monitorString = ""+parse;
						String active = ""+isActive;
						String due28 = ""+due28Job;
						String daeIp = ""+dae;
						String persist = ""+period;
						
						// The field order here is the order the repository expects for "setOac".
						Object[] oacRow = new Object[] {persistentDeviceIndex, persistentPropertyIndex, 
								persistentFsmType, persistentFsmIndex, monitorString, active, 
								due28, daeIp, persist, oacValues, oacType};

						// Rows with no device are skipped before validation, so blank Insert rows
						// are ignored quietly.
						if( isEmpty ) continue;
						
						idOk = isValid;
						
						if( !idOk ) {
							
							JOptionPane.showMessageDialog(this, "ERROR: Invalid Device : ( "+device+" ) : " + deviceIndex);
								
						}
						else if( action.startsWith("Modify") ) {
														
							// Modify and Insert run the same steps: remove any entry for the same
							// device and property, store the new row, stop the job when one is
							// flagged, and restart it only when the row is also active.
							FsmEmulator.serverInterface.writeRepository("deleteOac", deviceIndex+":"+setting);
							
							FsmEmulator.serverInterface.writeRepository("setOac", oacRow);
							
							if(  due28Job == 1 )
								FsmEmulator.serverInterface.writeRepository("due28Stop", ""+id1);
							
							if( due28Job == 1 && isActive == 1 )
								FsmEmulator.serverInterface.writeRepository("due28Start", ""+id1);
							
							ComputeThread.log(title + " : Persistent Device "+device+" : Modified", "");	
							
							JOptionPane.showMessageDialog(this, title+" : Persistent Device "+device+" : Modified");
						}
						else if( action.startsWith("Insert") ) {
							
							FsmEmulator.serverInterface.writeRepository("deleteOac", deviceIndex+":"+setting);
							
							FsmEmulator.serverInterface.writeRepository("setOac", oacRow);
							
							if(  due28Job == 1 )
								FsmEmulator.serverInterface.writeRepository("due28Stop", ""+id1);
							
							if( due28Job == 1 && isActive == 1 )
								FsmEmulator.serverInterface.writeRepository("due28Start", ""+id1);
							
							ComputeThread.log(title + " : Persistent Device "+device+" : Inserted", "");
							
							JOptionPane.showMessageDialog(this, title+" : Persistent Device "+device+" : Inserted");
						}
						else if( action.startsWith("Delete") ) {
							
							// Delete removes the device:property entry and stops the job if the
							// row has Starts Job set; it never starts one.
							FsmEmulator.serverInterface.writeRepository("deleteOac", deviceIndex+":"+setting);
							
							if(  due28Job == 1 )
								FsmEmulator.serverInterface.writeRepository("due28Stop", ""+id1);
							
							ComputeThread.log(title + " : Persistent Device "+device+" : Deleted", "");	
							
							JOptionPane.showMessageDialog(this, title+" : Persistent Device "+device+" : Deleted");
						}
					
					}//next table row
					
					// The rebuild reloads the table from the repository, so it shows what was
					// written.
					setupDialog();
				} 
				catch(Exception xx) {
				}
			
			}
			else if( name.startsWith("CANCEL") ) {
				setVisible(false);
				dispose();
			}
			else if( name.startsWith("Resize") ) {
				// The id follows the six-character prefix, for example "Resize 12" gives " 12",
				// which trims to 12.
				String idString = name.substring(6).trim();
				id = Integer.parseInt(idString);
				setupDialog();
			}
			
		}
		else if( o instanceof JTextField ) {
			JTextField textField = ((JTextField) o);
			String name1 = textField.getName();
			String device = textField.getText().trim();
			
			if( name1.startsWith("Device") ) searchForDevice( device);
		}		
		else if( o instanceof JComboBox ) {
			JComboBox comboBox = ((JComboBox) o);
			// A new name clears search mode, so the rebuilt table lists that item's rows plus its
			// generated Insert rows.
			String name1 = (String) comboBox.getSelectedItem();

			try {
				id = FsmEmulator.serverInterface.mapNameToIndex((type==0 ? "Fsm" : "PetriNet"), name1);
				isSearch = false;
				srchDi = 0;
				setupDialog();
			}
			catch(Exception xx) { JOptionPane.showMessageDialog(this, xx); }
		}		
	}
	    
    /**
     * Copies positions[0] to gridx and positions[1] to gridwidth and sets gridy to row; it returns
     * the same constraints object it was given.
     */
    public GridBagConstraints grid(GridBagConstraints gc, int[] positions, int row) {
    	gc.gridx=positions[0]; gc.gridy=row; gc.gridwidth=positions[1];
    	return gc;
    }
    
    /**
     * Case-insensitive linear match in which the first hit wins; with no match the result is 0,
     * the same as the value of the first item.
     */
    private int getInt(String[] classList, int[] values, String name) { 
		int value = 0;
		boolean found = false;
		
		for( int k=0; !found && k<classList.length; k++ ) {
			found = name.equalsIgnoreCase(classList[k]);
			value = found ? values[k] : value;
		}

		return value;
    }
    
    /**
     * Null or a non-Boolean value gives false.
     */
    private boolean getBool(Object value) {
    	boolean flag = false;
    	
    	try { flag = ((Boolean) value).booleanValue(); }
    	catch(Exception xx) { flag = false; }
    	
    	return flag;
    }
    
    /**
     * Null, a non-String value or unparseable text gives 0, for example "" gives 0.
     */
    private int getInt(Object value) { 
		int num = 0;
    	
    	try { num = Integer.parseInt((String) value); }
    	catch(Exception xx) { num = 0; }
    	
		return num;
    }
    
    /**
     * Picks entry 0 of the server's "Fsm" type codes for FSMs and entry 1 for Petri nets.
     */
    public int type() {
    	int fsmType = FsmEmulator.serverInterface.getTypes("Fsm")[type == 0 ? 0 : 1];
    	return fsmType;
    }

    /**
     * Any lookup failure, including id 0 when it has no name, gives "".
     */
    public String name() {
    	String name = "";
    	try { name = FsmEmulator.serverInterface.mapIndexToName((type == 0 ? "Fsm" : "PetriNet"), id).trim(); }
    	catch(Exception xx) { name = ""; }
    	return name;
    }

    /**
     * The "Names" query is keyed by the server type code from type(); on failure the combo gets
     * the single entry "".
     */
    public String[] names() {
    	String[] names = new String[]{ ""};
    	try { 
    		names = (String[]) FsmEmulator.serverInterface.queryRepository("Names", ""+type());
        	for( int i=0; i<names.length; i++ ) names[i] = names[i].trim();
    	}
    	catch(Exception xx) { ; }
    	return names;
    }

    /**
     * An index of 0 means the name is unknown; otherwise the dialog switches to search mode for
     * that device and shows the first FSM found for it.
     */
    private void searchForDevice(String name1) {
    	try {
    		int index = FsmEmulator.serverInterface.mapNameToIndex("Device", name1);
    		if( index == 0 ) {
    			JOptionPane.showMessageDialog(this, "Invalid Device < "+name1+" >");
    		}
    		else {
    			isSearch = true;
    			srchDi = index;
    			id = searchForFsm(index);
    			setupDialog();
  			}
    	}
    	catch(Exception xx) { JOptionPane.showMessageDialog(this, xx); }
    }
    
    /**
     * Scans the "getOac" rows, where column 0 is the device index and column 3 the FSM index; the
     * first match wins, and no match or a parse error gives 0.
     */
    private int searchForFsm(int index) {
    	int found = 0;
    	try {
			String[][] table = (String[][]) FsmEmulator.serverInterface.queryRepository("getOac", null);
			for( int k=0; found == 0 && k<table.length; k++ ) {
				int index1 = Integer.parseInt(table[k][0].trim());
				found = index == index1 ? Integer.parseInt(table[k][3].trim()) : found;
			}
    	}
    	catch(Exception xx) { found = 0; }
    	
    	return found;
    }
   
	private boolean isSearch = false;
	/**
	 * -1 until a search succeeds; the model compares it with each row's device index in search
	 * mode.
	 */
	private int srchDi = -1;
	private PerTableModel model = null;

	/**
	 * The model receives a snapshot of the dialog's search, type, id and login state; a later
	 * change needs another setupDialog to take effect.
	 */
	private void setupTable() {

		AbstractAction aaction = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) { action(evt); }
		};
		
    	model = new PerTableModel(isSearch, srchDi, type, id, isValidUser, aaction);
    	table = new JTable(model) {

    		//Implement table cell tool tips.
    		public String getToolTipText(MouseEvent e) {
    			Point p = e.getPoint();
    			int rowIndex = rowAtPoint(p);
    			int colIndex = convertColumnIndexToModel(columnAtPoint(p));
    			
    			PerTableModel tableModel = (PerTableModel) getModel();
      			tableModel.getTableData();

    			// The model supplies the text; super's tip is used only as the starting value that
    			// its branches may replace.
    			return tableModel.toolTip( rowIndex, colIndex, super.getToolTipText(e));
    		}
    	};

		// Arguments are (model index that chooses the combo items, view column that gets the
		// editor); for Petri nets, Place Run and Trans Run get RUN_ITEMS, Trans Upd gets
		// MODE_ITEMS and Setting (column 13) gets SET_ITEMS.
		setupColumn(table, 0, 0);
		setupColumn(table, 2, 2);
		
		setupColumn(table, 8, 8);
		if( type == 1 ) {
			setupColumn(table, 9, 9);
			setupColumn(table, 8, 10);
			setupColumn(table, 9, 11);
			setupColumn(table, 10, 13);
		}
		else {
			setupColumn(table, 10, 10);
			setupColumn(table, 12, 12);
		}
		
		initColumnSizes(table);
    	// 20 pixels per row, kept between 40 and 400; for example 5 rows give 100, 1 row gives 40
    	// and 30 rows give 400.
    	int height = Math.min( Math.max(20 * model.getRowCount(), 40), 400);
        table.setPreferredScrollableViewportSize(new Dimension(900, height));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setCellSelectionEnabled(true);
		table.setColumnSelectionAllowed(true);
	}
	
    /**
     * One width per column: 13 for the FSM layout and 15 for the Petri-net layout, matching the
     * columns array.
     */
    private void initColumnSizes(JTable table) {
    	int[][] lengths = new int[][]{
    			{70, 80, 80, 50, 80, 100, 110, 80, 120, 110, 110, 70, 120},
    			{70, 80, 80, 50, 80, 100, 80, 50 , 90, 100, 80, 100, 80, 80, 40}};
       	int[] lengthsType = lengths[type];
        for (int i=0; i<lengthsType.length; i++) table.getColumnModel().getColumn(i).setPreferredWidth(lengthsType[i]);
    }

	/**
	 * Any model index not listed falls back to SET_ITEMS; a bad column index is caught and the
	 * column keeps its default editor.
	 */
	public void setupColumn(JTable table, int modelIndex, int vColIndex) {
		
		try {
			
			TableColumn col = table.getColumnModel().getColumn(vColIndex);
			
			// Combo box choices for the column
			String[] elements = 
				modelIndex == 0 ? ACTION_ITEMS :
				modelIndex == 2 ? PI_ITEMS :
				modelIndex == 8 ? MODE_ITEMS :
				modelIndex == 9 ? RUN_ITEMS :
				modelIndex == 10 ? SET_ITEMS :
				modelIndex == 12 ? ABS_NAMES :
				SET_ITEMS;
			
			JComboBox comboBox = new JComboBox(elements);
			col.setCellEditor(new DefaultCellEditor(comboBox));

			//Set up tool tips for the column cells.			
			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
			String tip = "Click for combo box";
			renderer.setToolTipText(tip);
			col.setCellRenderer(renderer);
				
		}
		catch(Exception xx) { ;}

	}

    /**
     * The model builds its rows once, in the constructor, and never reloads them. The generated
     * Insert rows come first, followed by the repository rows; lengths holds each row's
     * recommended device length and tips each search row's FSM name.
     */
    private class PerTableModel extends AbstractTableModel implements TableModelListener {

    	/**
    	 * The Petri-net layout adds the place and transition update/run columns after column 7, so
    	 * Password, Setting and Width sit three columns further right.
    	 */
    	protected String[][] columns = new String[][] {
    			{"Action", "Device", "Property", "Active", "Starts Job", "Parse String", "Dae Name",
    				"Period", "Update At", "Password", "Setting", "Width", "Mapping"},
    			{"Action", "Device", "Property", "Active", "Starts Job", "Parse String", "Dae Name", 
    				"Period", "Place Upd", "Place Run", "Trans Upd", "Trans Run", "Password", "Setting", "Width"}};
    	
    	protected Object[][] tableData = null;
    	protected int[] lengths = null;
		private boolean isValid = false;
		protected boolean isSearch = false;
		protected int srchDi = -1;
		protected int type = -1;
		protected int id = -1;
		protected AbstractAction action = null;
		/**
		 * Count of leading generated rows; editing rules and the Modify marking treat rows below
		 * this index as repository rows. It is 0 in search mode.
		 */
		protected int nInserted = 1;
		
		protected String[] tips = new String[256];
    	
    	/**
    	 * The model listens to its own events, and setupTable fills the rows before the
    	 * constructor returns.
    	 */
    	public PerTableModel(boolean isSearch1, int srchDi1, int type1, int id1, boolean isValid1, final AbstractAction action1) {
    		super();
    		
    		isSearch = isSearch1;
    		srchDi = srchDi1;
    		type = type1;
    		id = id1;
    		isValid = isValid1;
    		action = action1;
    		
    		addTableModelListener( this);
    		setupTable();
		}
		
    	/**
    	 * getStructure must run first so getAdded can see the emulator. Generated rows take
    	 * indices 0..k2-1, then matching repository rows are appended, and finally the rows are
    	 * sorted and normalized.
    	 */
    	private synchronized void setupTable() {
			
    		try {
    			getStructure(id);
    			String[][] table = (String[][]) FsmEmulator.serverInterface.queryRepository("getOac", null);

				// Insert rows are limited by the 1024 entries of lengths, so room is kept for them
				// in addition to the repository rows.
				Object[][] tableData1 = new Object[table.length+1024][columns[type].length];
				
				// In search mode no rows are generated and lengths is not created, which is why
				// order returns early then.
				int k2 = nInserted = isSearch ? 0 : getAdded(tableData1, table);
				
				for( int k1=0; k1<table.length; k1++ ) {
					int k11 = k2;
					
					// Repository columns read here: 0 device, 1 property code, 2 FSM name, 3 FSM
					// index, 4 parse string, 5 active, 6 job flag, 7 DAE name, 8 period, 9
					// password, 12 type, 13 packed settings, 14 abstraction id.
					int id1 = Integer.parseInt(table[k1][3].trim());
					
					int fsmType = Integer.parseInt(table[k1][12].trim());
					
					boolean isType = (type != -1 ? fsmType == type : true);
					
					boolean isId = (id != -1 ? id1 == id : true)  && isType;
					
					// Search mode keeps every row for the searched device whatever its FSM;
					// otherwise a row must match both id and type.
					boolean isThis = isSearch ? Integer.parseInt(table[k1][0]) == srchDi : isId;
					
					// Written at k2 before k2 advances, so a skipped row's null is overwritten by
					// the next kept row and each tip stays aligned with its output row.
					tips[k2] = isThis && isSearch ? table[k1][2].trim() : null;

					k2 = isThis ? k2+1 : k2;
					
					for( int k=0; isThis && k<columns[type].length; k++) {
						
						// For Petri nets, model columns 9, 10 and 11 go to cases 99, 88 and 77
						// (place run, transition update, transition run), and columns 12–14 become
						// 9–11, whose cases add 3*type to write them back at 12–14.
						int col = type==0 ? k : (k<9 ? k : k == 9 ? 99 : k == 10 ? 88 : k == 11 ? 77:k-3);
							
						switch( col ) {						
						case 0:
							tableData1[k11][col] = "";
							break;
						case 1:
							tableData1[k11][col] = FsmEmulator.serverInterface.mapIndexToName("Device", Integer.parseInt(table[k1][0].trim()));
							break;
						case 2:
							int propertyIndex = Integer.parseInt(table[k1][1].trim());
							tableData1[k11][col] = 
								propertyIndex == FsmEmulator.serverInterface.getTypes("Reading")[0] ? "Reading" :
								propertyIndex == FsmEmulator.serverInterface.getTypes("Reading")[2] ? "Status" :
								propertyIndex == FsmEmulator.serverInterface.getTypes("Setting")[1] ? "Control" :
									"Setting";
							break;
						case 3:
							int active = Integer.parseInt(table[k1][5].trim());
							tableData1[k11][col] = new Boolean(active == 1);
							break;
						case 4:
							int due28 = Integer.parseInt(table[k1][6].trim());
							tableData1[k11][col] = new Boolean(due28 == 1);
							break;
						case 5:
							tableData1[k11][col] = table[k1][4];
							break;
						case 6:
							tableData1[k11][col] = table[k1][7];
							break;
						case 7:
							int msec = Integer.parseInt(table[k1][8].trim());
							tableData1[k11][col] = ""+msec;
							break;
						case 8:
							// For example packed 8211: /16 gives 513, %16 gives 1, %4 gives 1, so
							// the cell shows MODE_ITEMS[0].
							int updateAt = Integer.parseInt(table[k1][13].trim())/16%16%4;
							tableData1[k11][col] = MODE_ITEMS[updateAt == 0 ? 0 : updateAt-1];
							break;
						case 77:
							// Bits 10–11 of the value, the transition run index from the packed
							// runAt1 nibble.
							int runAt1 = Integer.parseInt(table[k1][13].trim())/256%16/4;
							tableData1[k11][11] = RUN_ITEMS[runAt1];
							break;
						case 88:
							int updateAt1 = Integer.parseInt(table[k1][13].trim())/16%16/4;
							tableData1[k11][10] = MODE_ITEMS[updateAt1 == 0 ? 0 : updateAt1-1];
							break;
						case 99:
							int runAt = Integer.parseInt(table[k1][13].trim())/256%16%4;
							tableData1[k11][9] = RUN_ITEMS[runAt];
							break;
						case 9:
							// Without a login the password is shown masked.
							tableData1[k11][col+3*type] = !isValid ? " **** " : table[k1][9].trim();
							break;
						case 10:
							// For example a low nibble of 3 gives "Pulse"; 0 also shows "Pulse".
							int pulse = Integer.parseInt(table[k1][13].trim())/1%16;
							tableData1[k11][col+3*type] = SET_ITEMS[pulse == 0 ? 2 : pulse-1];
							break;
						case 11:
							// A width nibble of 0 is shown as 2.
							int width = Integer.parseInt(table[k1][13].trim())/4096%16;
							width = width == 0 ? 2 : width;
							tableData1[k11][col+3*type] = ""+width;
							break;
						case 12:
							// Only reached in the FSM layout, since Petri-net columns 12–14 are
							// remapped to 9–11.
							int fsmAbstraction = Integer.parseInt(table[k1][14].trim());
							tableData1[k11][col] = getAbstractionName(fsmAbstraction);
							break;
						}
					}					
					
				}
    			
				// The inner arrays allocated here are replaced by tableData1's own rows, so each
				// row keeps its full column count.
				tableData = new Object[k2][columns.length];
				for (int i=0; i<k2; i++) tableData[i] = tableData1[i];
				
				order(tableData);

				configure(tableData);

    		}
    		catch(Exception xx) { xx.printStackTrace(); ;}
    	}
		
		/**
		 * An exchange sort over all rows; lengths is swapped along with the rows so each
		 * recommended length stays with its row.
		 */
		private synchronized void order(Object[][] table) {
			
			if( isSearch ) return;
			
			try {
				
				for( int i=0; i<table.length-1; i++ ) {
					
					for( int j=i+1; j<table.length; j++ ) {
						
						if( isSwitched( table[i], table[j]) ) {
							
							Object[] tmp = new Object[table[i].length];
							int length = lengths[i];
							for (int i1=0; i1<tmp.length; i1++) tmp[i1] = table[i][i1];
							table[i]=table[j];
							table[j]=tmp;
							lengths[i]=lengths[j];
							lengths[j]=length;
							
						}
						
					}
					
				}
				
			}
			catch(Exception xx) { xx.printStackTrace(); ;}
			
		}
		
		/**
		 * Builds an ascending sort key. Insert rows rank 0 and come first, then property rank,
		 * then a flag from column 4, then a number built from the parse vector.
		 */
		private synchronized long[] order(Object[] row) {
			long[] keys = new long[]{0,0,0,0};
			
			try {

				String action = ((String) row[0]).trim();
				String propertyMonitored = ((String) row[2]).trim();
				int isActive = ((Boolean) row[4]).booleanValue() ? 0 : 1;
				String parseString = ((String) row[5]).trim();
				int vec[][] = new int[][]{{0,0,0,0,0}};
				try { vec = FsmDefinitions.parse(parseString, 4+type); } catch(Exception xx) { ;}
				
				keys[0] = action.indexOf("Insert") >= 0 ? 0 : 1;
				keys[1] = 
					propertyMonitored.startsWith("Reading") ? 0 :
					propertyMonitored.startsWith("Status") ? 1 :
					propertyMonitored.startsWith("Setting") ? 2 :
						3;
				keys[2] = isActive;
				// The last key is a base-256 number from the first parsed entry; for example an
				// FSM vector {1,2,3,4} gives 4 + 3*256 + 2*65536 + 1*16777216 = 16909060. Petri
				// nets add entry 4 times 256^4.
				keys[3]= vec.length > 0 && type == 1 ? (long)(Math.abs(vec[0][4])*Math.pow(256, 4)) : 0;  
				for( int i=0; vec.length > 0 && i<4; i++) keys[3] += (long)(Math.abs(vec[0][3-i])*Math.pow(256, i));   
			}
			catch(Exception xx) { xx.printStackTrace(); ;}
			
			return keys;
		}
		
		/**
		 * Compares the keys in order; the first key that differs decides, and the rows are swapped
		 * only when row1's key is larger, so the result is ascending.
		 */
		private synchronized boolean isSwitched(Object[] row1, Object[] row2) {
			boolean isSwitched = false;
			
			try {
				
				int[] s = new int[]{0,0,0,0};
				long[][] keys = new long[][]{order( row1), order( row2)};
				
				for( int k=0; k<keys[0].length; k++) s[k] = keys[0][k] > keys[1][k] ? -1 : keys[0][k] == keys[1][k] ? 0 : 1;
				
				boolean isNext = false;
				for( int k=0; !isSwitched && !isNext && k<s.length; k++ ) {
					isSwitched = s[k] == -1;
					isNext = s[k] == 1;
				}
			}
			catch(Exception xx) { xx.printStackTrace(); ;}
				
			return isSwitched;
		}
		
		private synchronized void configure(Object[][] table) {
			for( int i=0; i<table.length; i++ ) configure( table, i);
		}

		/**
		 * Requires Strings at columns 2, 6 and 10+3*type and a Boolean at column 4; a DAE name
		 * starting with "Default" becomes "localHost".
		 */
		private synchronized void configure(Object[][] table, int row) {
			String propertyMonitored = ((String) table[row][2]).trim();
			int setting = propertyMonitored.startsWith("Reading") ? 0 :
				propertyMonitored.startsWith("Status") ? 1 :
				propertyMonitored.startsWith("Setting") ? 2 :
					3;
			int isActive = ((Boolean) table[row][4]).booleanValue() ? 1 : 0;
			String setType = ((String) table[row][10+3*type]).trim();
				
			table[row][6] = ((String) table[row][6]).startsWith("Default") ? "localHost" : table[row][6];  			

			// When column 4 holds false, every cell from column 6 up to the last two columns is
			// blanked.
			for( int k=6; isActive==0 && k<table[row].length-2; k++ ) table[row][k]="";
					
			// Reading and Status rows have no Setting or Width, and only Pulse settings keep a
			// Width.
			if( setting == 0 || setting == 1 ) {
				table[row][10+3*type] = "";
				table[row][11+3*type] = "";
			}
			else if( !setType.startsWith("Pulse")) {
				table[row][11+3*type] = "";
			}
		}

		/**
		 * Row 0 is always the blank Insert template, with length 4. An FSM then adds rows for its
		 * own terms; a Petri net adds rows for each place (i from 0) and each transition (i = -1,
		 * -2, ...). The result is the next free index.
		 */
		public synchronized int getAdded(Object[][] tableData1, String[][] table) {
			int k = 0;
			
			Object[][] object = new Object[][] {
					{" Insert ", "", "Reading ", new Boolean( true),new Boolean( false), "", "localHost", "1000", "Device Rate", "", "", "", ""},
					{" Insert ", "", "Reading ", new Boolean( true),new Boolean( false), "", "localHost", "1000", MODE_ITEMS[0], RUN_ITEMS[0], MODE_ITEMS[0], RUN_ITEMS[0], "", "", ""}};
	
			lengths = new int[1024];
			lengths[k] = 4;
			tableData1[k++] = object[type];
			
			if( type == 0 && fsmEmulator != null )				
				k = getAdded(k, 0, fsmEmulator, tableData1, table);
			
			else if( type == 1 && pnEmulator != null ) {				
				for( int i=0; i<pnEmulator.getNplaces(); i++)				
					k = getAdded(k, i, pnEmulator.getPlace(i).getFsm(), tableData1, table);

				for( int i=0; i<pnEmulator.getNtransitions(); i++)				
					k = getAdded(k, -i-1, pnEmulator.getTransition(i).getFsm(), tableData1, table);

			}
					
			return k;
		}
		
		/**
		 * Runs three passes over the machine's definitions (queries -1, -10 and the unique
		 * settings of -9). Each adds an Insert row, and its recommended length 4*m[1]*m[2], only
		 * when no repository row already covers the term.
		 */
		private synchronized int getAdded(int k, int i, FsmEmulator fsm, Object[][] tableData1, String[][] table) {
			double[][] monitorString =  FsmDefinitions.query( fsm, false, -1);
			int[][] terms = FsmDefinitions.queryWhere( 0, fsm, false, -1);
			
			for( int j=0; j<terms.length; j++ ) {
				
				// Element indices are shifted by 1 so that 0 can stand for "All" in toolTip; the
				// Petri-net form appends the place number (i+1) or the negative transition number.
				int[][] iaiO = new int[][] {
						{0,terms[j][2]+1,terms[j][3]+1,terms[j][4]+1,1},
						{0,terms[j][2]+1,terms[j][3]+1,terms[j][4]+1,1,i<0 ? i : i+1}};

				if( !isParseFound(table, iaiO[type], type==0 ? fsm.getId() : pnEmulator.getId()) ) {

					String parse = 
						type==0 ? i2d(iaiO[type][1])+i2d(iaiO[type][2])+i2d(iaiO[type][3])+i2d(0) :
							i2d(i<0 ? i :i+1)+i2d(iaiO[type][1])+i2d(iaiO[type][2])+i2d(iaiO[type][3])+i2d(0);
							
					Object[][] object = new Object[][] {
							{" Insert ", "", PI_ITEMS[0], new Boolean( true),new Boolean( false), parse , "", "", "", "", "", "", ""}, 
							{" Insert ", "", PI_ITEMS[0], new Boolean( true),new Boolean( false), parse , "", "", "", "", "", "", "", "", ""}}; 
			
					lengths[k] = (int)(4.*monitorString[j][1]*monitorString[j][2]);
					tableData1[k++] = object[type];
				}
			}
			
			monitorString =  FsmDefinitions.query( fsm, false, -10);
			terms = FsmDefinitions.queryWhere( 0, fsm, false, -10);
			
			for( int j=0; j<terms.length; j++ ) {
				// A type of 0 becomes 1; any other value is used as its absolute value.
				int type1 = monitorString[j][4] == 0 ? 1 : monitorString[j][4] > 0 ? (int)monitorString[j][4] : -(int)monitorString[j][4];
				
				int[][] iaiO = new int[][] {
						{0,terms[j][2]+1,terms[j][3]+1,terms[j][4]+1,type1},
						{0,terms[j][2]+1,terms[j][3]+1,terms[j][4]+1,type1,i<0 ? i : i+1}};

				if( !isParseFound(table, iaiO[type], type==0 ? fsm.getId() : pnEmulator.getId()) ) {

					String parse = 
						type==0 ? i2d(iaiO[type][1])+i2d(iaiO[type][2])+i2d(iaiO[type][3])+i2d(0) :
							i2d(i<0 ? i :i+1)+i2d(iaiO[type][1])+i2d(iaiO[type][2])+i2d(iaiO[type][3])+i2d(0);
							
					Object[][] object = new Object[][] {
							{" Insert ", "", PI_ITEMS[0], new Boolean( true),new Boolean( false), parse , "", "", "", "", "", "", ""}, 
							{" Insert ", "", PI_ITEMS[0], new Boolean( true),new Boolean( false), parse , "", "", "", "", "", "", "", "", ""}}; 
			
					lengths[k] = (int)(4.*monitorString[j][1]*monitorString[j][2]);
					tableData1[k++] = object[type];
				}
			}
			
			// Setting
			
			monitorString =  FsmDefinitions.unique( FsmDefinitions.query( fsm, true, -9));
			
			for( int j=0; j<monitorString.length; j++ ) {
				
				// Settings are matched as outputs via the -9 marker, with the place index and the
				// setting value.
				if( !isParseFound(table, new int[]{-9, i, (int)monitorString[j][3]}, type==0 ? fsm.getId() : pnEmulator.getId())) {
					
					// The value is split into its high and low bytes; for example 258 gives 1 and
					// 2 before hex formatting.
					String parse = 
							type == 0 ? i2d( (int)(monitorString[j][3]/256.)%256)+i2d( (int)monitorString[j][3]%256) :
								i2d( i)+i2d( (int)(monitorString[j][3]/256.)%256)+i2d( (int)monitorString[j][3]%256);
					Object[][] object = new Object[][] {
							{" Insert ", "", PI_ITEMS[2], new Boolean( true),new Boolean( false), parse , "", "", "", "", SET_ITEMS[0], "", ""}, 
							{" Insert ", "", PI_ITEMS[2], new Boolean( true),new Boolean( false), parse , "", "", "", "", "", "", "", SET_ITEMS[0], ""}}; 

					lengths[k] = (int)(4.*monitorString[j][1]*monitorString[j][2]);
					tableData1[k++] = object[type];
				}

			}
			return k;
		}
		
		public synchronized String i2d(int num) { return FsmDefinitions.i2h(num); }

		/**
		 * Linear scan of the repository rows. For outputs it matches a setting-type row for this
		 * id whose hex parse splits as value/65536 and low 16 bits; for example "10002" gives 1
		 * and 2. For inputs it needs a reading-type row for this id that
		 * FsmDefinitions.isDataTransmitted accepts.
		 */
		public synchronized boolean isParseFound(String[][] table, int[] iaio, int id) {
			boolean isFound = false;
			
			boolean isOutput = iaio[0] == -9;
			
			int k1 = 0;
			int propertyType = 0;
			String parse = "";
			int i_isa = 0;
			
			while( !isFound && k1<table.length ) {				
				propertyType = Integer.parseInt(table[k1][1].trim());

				parse = table[k1][4].trim();

				i_isa = 0;
				// An unparseable hex string counts as 0.
				try { i_isa = Integer.parseInt( parse, 16); } catch(Exception xx) { ;}
				
				isFound = isOutput ? (propertyType == FsmEmulator.serverInterface.getTypes("Setting")[0] || propertyType == FsmEmulator.serverInterface.getTypes("Setting")[1]) && id == Integer.parseInt(table[k1][3].trim()) &&  iaio[1] == i_isa/65536 &&  iaio[2] == Math.abs(i_isa)%65536
					: (propertyType == FsmEmulator.serverInterface.getTypes("Reading")[0] || propertyType == FsmEmulator.serverInterface.getTypes("Reading")[2])
					  && id == Integer.parseInt(table[k1][3].trim()) && FsmDefinitions.isDataTransmitted(iaio, FsmDefinitions.parse( parse, 4+type));
				
				k1++;
				
			}
			
			return isFound;
		}
		
		/**
		 * The branches are tried in order and the first match wins; at the end any cell with a
		 * blank value gets no tip.
		 */
		public synchronized String toolTip(int row, int col, String currentTip) {
			String tip=currentTip;			
			String value = "";
			String type1 = type == 0 ? "Fsm" : "PetriNet";
			
			try { value = ((String) tableData[row][col]).trim(); } catch(Exception xx) { ;}
			if( isSearch && col == 1 ) {
				tip = tips[row] == null ? "" :  type1 + " < "+tips[row]+" >";
			}
			else if( row > 0 && (col == 0 || col == 2) ) {
				tip = "";
			}
			else if( col == 1 && getLength(row) > 0 ) {
				// Forcing the value to "1" keeps the recommended-length tip on an empty Device
				// cell, which the blank check at the end would otherwise clear.
				value = ""+1;
				tip = "Recommended Device Length = "+getLength(row);				
			}
			else if( col == 5 ) {
				
				String propertyMonitored = ((String) tableData[row][2]).trim();
				String parse = value;
				int i_isa = 0;
				try { i_isa = Integer.parseInt( parse, 16); } catch(Exception xx) { ;}
				// Settings pack the place index in the high 16 bits and the input number in the
				// low 16 bits.
				int[] iaio = new int[]{ 0, i_isa/65536, 0, Math.abs(i_isa)%65536};
				int[][] iaios = FsmDefinitions.parse( value, 4+type);
				
				if( propertyMonitored.startsWith("Setting") || propertyMonitored.startsWith("Control") ) {
					tip = toolTip(propertyMonitored, iaio);
				}
				else if( iaios.length > 0 ) {
					tip = toolTip(propertyMonitored, iaios[0]);
				}
			}
			else if( col == 6 ) {
				tip = type1 + " is running on "+value;				
			}
			else if( col == 7 ) {
				tip = type1 + " period is  "+value+" msecs";				
			}
			else if( col == 8 && type == 0 ) {
				tip = type1 + " is updating at "+value+" Rate";				
			}
			else if( col == 8 && type == 1 ) {
				tip = type1 + " Place tasks are updating at "+value+" Rate";				
			}
			else if( col == 9 && type == 1 ) {
				tip = type1 + " Place tasks are run as "+value;				
			}
			else if( col == 10 && type == 1 ) {
				tip = type1 + " Transition tasks are updating at "+value+" Rate";				
			}
			else if( col == 11 && type == 1 ) {
				tip = type1 + " Transition tasks are run as "+value;				
			}
			else if( (col == 10 && type == 0) || (col == 13 && type == 1) ) {
				tip = type1 + " Settings are "+value;				
			}
			else if( (col == 11 && type == 0) || (col == 14 && type == 1) ) {
				tip = type1 + " Pulsed Settings have a width of  "+value+" x Period";				
			}
			tip = "".equals(value.trim()) ? "" : tip;
			return tip;
		}
		
		/**
		 * Setting and Control tips show an optional place or transition prefix and then the input
		 * number. Other properties list State, Action, Output and Element, where 0 reads as "All";
		 * for example {0,2,0,1} gives "All States : Action 2 : All Outputs : Element 1 : ".
		 */
		public synchronized String toolTip(String propertyMonitored, int[] iaio) {
			String tip = "";
			
			if( !propertyMonitored.startsWith("Reading") && !propertyMonitored.startsWith("Status") ) {
				if( type == 1 ) tip = (iaio[1] >= 0 ? "Place "+(iaio[1]+1)+" : " : "Transition "+(-iaio[1])) + " : ";
				tip = tip + "User Input "+iaio[3];
			}
			else {
				String[] name = new String[]{ "State", "Action", "Output", "Element"};
				if( type == 1 )
					tip = iaio[4] == 0 ? "All PN : " : iaio[4] >= 0 ? "Place "+iaio[4]+" : " : "Transition "+(-iaio[4])+" : ";
				for( int k=0; k<4; k++) tip += iaio[k] == 0 ? "All "+name[k]+"s : " : name[k]+" "+iaio[k]+" : ";
			}
			return tip;
		}
		
        public synchronized int getColumnCount() { return columns[type].length; }

        public synchronized int getRowCount() { return tableData.length; }

        public synchronized String getColumnName(int col) { return columns[type][col]; }

        public synchronized Object getValueAt(int row, int col) { return row >= 0 && col >= 0 ? tableData[row][col] : null; }
        
        public synchronized Object[][] getTableData() { return tableData; }

        /**
         * Takes the class from row 0, so Boolean columns get checkbox handling; this needs row 0
         * and its cell to exist.
         */
        public synchronized Class getColumnClass(int col) { return getValueAt(0, col).getClass(); }
         
      	/**
      	 * Gives 0 in search mode, where lengths is null, and for rows past the array.
      	 */
      	public synchronized int getLength(int row) { return lengths != null && row < lengths.length ? lengths[row] : 0; }

        /**
         * Generated rows cannot change Action, and repository rows cannot change Device or
         * Property; in search mode nothing is editable. With nInserted 3, row 2 column 0 and row 3
         * column 1 are both locked.
         */
        public synchronized boolean isCellEditable(int row, int col) {
        	if( row > nInserted-1 && col == 1 ) return false;
        	if( row > nInserted-1 && col == 2 ) return false;
        	if( row <= nInserted-1 && col == 0 ) return false;
        	return !isSearch;
        }

		public synchronized void setValueAt(Object value, int row, int col) {
			// Computed before the write: a change counts only when the value differs, the column
			// is not Action and the row is a repository row.
			boolean isChg = !tableData[row][col].equals(value) && col != 0 && row > nInserted-1 ;
		    tableData[row][col] = value;
		    // Normalizing again re-blanks any dependent cells, for example the Width when the
		    // setting is no longer Pulse.
		    configure(tableData, row);
		    fireTableCellUpdated(row, col);

		    if( isChg ) {
		    	String action = ((String) tableData[row][0]).trim();
		    	// An edited repository row with no action is marked " Modify " so that OK writes
		    	// it.
		    	if( "".equals(action) ) {
		    		tableData[row][0] = " Modify ";
		    		fireTableCellUpdated(row, 0);
				}
		    }

		}

        public synchronized void tableChanged(TableModelEvent ev) {
		}
        
	    /**
	     * Writes the dialog's emulator fields; with id 0 the previous emulators are kept and still
	     * feed getAdded.
	     */
	    private  synchronized void getStructure(int id) {
			
			try {
				fsmEmulator = type==0 && id > 0 ? ComputeThread.getFsm( id) : fsmEmulator;
				pnEmulator = type==1 && id > 0 ? PetriNetComputeThread.getPn( id)  : pnEmulator;
			}
			catch(Exception xx) { xx.printStackTrace(); }
			
	    }

    }
	
	/**
	 * The names and ids are fetched in two separate queries and are used as parallel lists, each
	 * headed by a blank/zero entry meaning no abstraction. A failed query leaves that list as the
	 * single default entry.
	 */
	private synchronized void loadAbstraction() {
		
  		String[] names = new String[]{""};
  		
		try {
	  		List l0 = (List) FsmEmulator.serverInterface.queryRepository("getAbstractionNames", null);
	  		String[] tmp = (String[])l0.toArray(new String[0]);
	  		names = new String[tmp.length+1];
	  		names[0] = " ";
	  		for( int i=0; i<tmp.length ; i++ ) names[i+1] = tmp[i].trim();
		}
		catch(Exception xx) { xx.printStackTrace(); }

		ABS_NAMES = names;
		
  		String[] ids = new String[]{"0"};

		try {
	  		List l0 = (List) FsmEmulator.serverInterface.queryRepository("getAbstractionIds", null);
	  		String[] tmp = (String[])l0.toArray(new String[0]);
	  		ids = new String[tmp.length+1];
	  		ids[0] = "0";
	  		for( int i=0; i<tmp.length ; i++ ) ids[i+1] = tmp[i].trim();
		}
		catch(Exception xx) { xx.printStackTrace(); }
		
		ABS_IDS = new int[ids.length];
		for( int i=0; i<ids.length; i++ ) ABS_IDS[i] = Integer.parseInt(ids[i].trim());
		
	}
	
	/**
	 * The first matching id wins; an unknown id shows a blank.
	 */
	private String getAbstractionName(int id) {
		for( int i=0; i<ABS_IDS.length; i++ ) {
			if( ABS_IDS[i] == id ) return ABS_NAMES[i];
		}
		
		return "";
	}
	
	/**
	 * The input is trimmed but the " " entry is not, so a blank never matches it and falls through
	 * to 0, the same id that entry holds.
	 */
	private int getAbstractionId(String name) {
		for( int i=0; i<ABS_NAMES.length; i++ ) {
			if( ABS_NAMES[i].equals( name.trim()) ) return ABS_IDS[i];
		}
		
		return 0;
	}
	
}
