/*
 * Browses privilege_pool records from the "adbs" database by node and then by service. init fills
 * the node combo; choosing a node runs loadServiceChoices, which fills the service combo from
 * serviceSet and records in serviceIndex the first row of each distinct "type : name". Choosing a
 * service runs loadTable, which queries that user's node record plus the chosen service record and
 * installs the CachedResultSet as the table model. Clicking a row hands that model and row to a
 * lazily created PrivEditWindow, which is shown only if SecurityConsoleFrame.securityCheck()
 * passes. Index 0 of each combo is a placeholder that the listener ignores.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the class for display service level privileges, not like user account or node level
 * mask permission is in system level. It will display the node level record and the records
 * of the selected service for one node.
 */

 public class ServiceTab extends JPanel implements DbServer.Constants {
	private static final long serialVersionUID = 1L;
	
    /**
     * Starts true, so pt prints every trace line until this is cleared.
     */
    public static boolean classBugs = true;
    public static void pt(String s) {if(classBugs) System.out.println(s);}
    
//************************************************************
//        Private Declaration
//************************************************************   
    JComboBox comboNode = new JComboBox();
    JComboBox comboService = new JComboBox();
    /**
     * The initial model is a plain empty table; selectRowAction does nothing until loadTable has
     * installed a CachedResultSet model.
     */
    JTable  table = new JTable(60, 45);
    JScrollPane scrollPane = new JScrollPane(table
	, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
	, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    
    Privileges accountPrivileges = null;
    Privileges nodePrivileges = null;
    Privileges servicePrivileges = null;
    JPanel controlPane = new JPanel();

    /**
     * Result of the last service query. loadTable reads rows from it by the positions stored in
     * serviceIndex, so both must come from the same loadServiceChoices call.
     */
    CachedResultSet serviceSet;
    /**
     * Created on the first row click and reused afterwards; loadTable refreshes it only if it
     * already exists.
     */
    PrivEditWindow privEditWindow;
   
    /**
     * Row last passed to the edit window, taken from the table's selection at click time.
     */
    int selectedTableIndex = 0;
    /**
     * Combo index of the service last loaded; 0 is the placeholder.
     */
    int selectedService;
    /**
     * For each service choice after the first combo entry, the 1-based row of its first
     * record in serviceSet.
     */
    LinkedList<Integer> serviceIndex;
   
//************************************************************
//         public methods
//************************************************************
    public ServiceTab() {
        init();
    }
 
    private void init() {
	this.setPreferredSize(new Dimension(560, 360));
	this.setVisible(true);
	this.setLayout(new GridBagLayout());
	scrollPane.setPreferredSize(new Dimension(560,300));
	controlPane.setPreferredSize(new Dimension(560,60));
	controlPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	// The table gets 70% of the extra vertical space and the control strip 30%, both spanning the
	// full width.
	this.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, .7
	    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
	this.add(controlPane, new GridBagConstraints(0,1, 1,1, 1.0, .3
	    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	table.addMouseListener( new TableMouseListener());
        CellRender rowRender = new CellRender();
        try {
            // Object.class via forName; the try block exists only for the checked exception
            // forName declares.
            table.setDefaultRenderer(Class.forName("java.lang.Object"), rowRender);
        } catch(Exception e) {
            e.printStackTrace(); 
        }// end catch
	Dimension dimension = new Dimension(200, 20);
	comboNode.setPreferredSize(dimension);
	// Shows up to 16 node names before the drop-down scrolls.
	comboNode.setMaximumRowCount(16);
	comboService.setPreferredSize(dimension);
	controlPane.add(comboNode, new GridBagConstraints(0,0, 1,1, .5, .5
	    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
	controlPane.add(comboService, new GridBagConstraints(1,0, 1,1, .5, .5
	    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
	// One listener serves both combos and tells them apart by the event source.
	ServiceActionListener sal = new ServiceActionListener();
	comboNode.addActionListener(sal);
	comboService.addActionListener(sal);

	// The service combo starts with only its "No Service" entry; real service choices arrive when
	// a node is picked.
	loadNodeChoices();
	comboService.addItem("---- No Service ----");
    }// end init	

    class TableMouseListener extends MouseAdapter {
	public void mouseClicked(MouseEvent e) {
	    selectRowAction();
	}// end mouseClicked
    }// end class TableMouseListener
   
    /**
     * Mouse event handler. When user click on an service/node/account entry of the table.. 
     * bring in privilege edit window. 
     */
    private void selectRowAction(){
	// Trace output only; the row may be -1 if the click did not select a row.
	pt("click table row = " + table.getSelectedRow());
	// Ignores clicks until loadTable has put a query result in the table.
	if (!(table.getModel() instanceof CachedResultSet)) return;
	
	if(privEditWindow == null) { 
	    privEditWindow = new PrivEditWindow(this); 
	    privEditWindow.setVisible(false);
	}// end if
	
	selectedTableIndex = table.getSelectedRow();
	// The window gets the model and row even when it will not be shown, so its content is current
	// if it is opened later.
	privEditWindow.setValue((CachedResultSet) table.getModel(), selectedTableIndex);
	// Only a passing security check shows the window; otherwise the user gets a message and the
	// window stays hidden.
	if(SecurityConsoleFrame.securityCheck()) {
	    privEditWindow.setVisible(true);
	}else {
	    JOptionPane.showMessageDialog(this
		, "You don't have manager privileges to update service \r\n"
		+ "privileges. Edit window will not show up. ");
	}// end if
    }// end selectRowAction
    
    /**
     * Load Node name that currently exist in privilege_pool
     */
    private void loadNodeChoices(){
	String sql;
	CachedResultSet pool;
	
	// Lists each non-deleted node name once, skipping empty names, in alphabetical order.
	sql = "select distinct node_name from zyuan.privilege_pool where deleted=0 and node_name<>'' order by node_name";
	try {
            pool = DbServer.getDbServer("adbs").executeQuery(sql);
	    // The placeholder takes index 0, so real nodes start at index 1 and the listener can skip
	    // index 0.
	    comboNode.addItem("---- Select Node ----");
	    comboNode.setSelectedIndex(0);
	    while(pool.next()) {
	        comboNode.addItem(pool.getString(1));
	    }// end while
	}catch(Exception e) {
	    e.printStackTrace();
	};
    }// end loadNodeChoices
    
    /**
     * Load choices of service as user select node
     */
    private void loadServiceChoices(){
	String sql;
	String nodeString;
	String existServiceName ="";
	int i = 0;	

	// Returns when the node combo has no selection.
	if((nodeString = (String) comboNode.getSelectedItem()) ==null) return;
	// Fetches every record on the node except node-level, account-level and untyped ones, ordered
	// by type and name so that records of one service sit next to each other.
	sql = "select * from zyuan.privilege_pool where node_name=" + DbServer.PQLQuote(nodeString)
	  + " and privilege_type<>'' and privilege_type<>'node' and privilege_type<>'account' "
	  + "order by privilege_type,name";
	try{
	    serviceSet = DbServer.getDbServer("adbs").executeQuery(sql);
	    pt("service choice size = " + serviceSet.size());
	    pt("service choice sql = " + sql);
	    // Clearing and re-adding items fires the combo's action events; the listener's index-0
	    // check and loadTable's check for an index of 0 or less stop these from loading a table.
	    comboService.removeAllItems();
	    // An empty result leaves only the "No Service" entry, so nothing in the combo can be
	    // loaded.
	    if(serviceSet.size() <= 0) {
		comboService.addItem("---- No Service ----");
		return;
	    }
	    comboService.addItem("---- Select Service ----");
	    comboService.setSelectedIndex(0);
	    existServiceName = "";
	    i = 0;
	    serviceIndex = new LinkedList<Integer>();
	    // i is the 1-based row number. Because rows are sorted, repeats of a type and name pair
	    // are adjacent and only the first one is added. Example: rows 1 and 2 are "svc : a" and
	    // row 3 is "svc : b", which gives combo index 1 with serviceIndex 1 and combo index 2 with
	    // serviceIndex 3.
	    while(serviceSet.next()) {
		i ++;
		if(existServiceName.equals(serviceSet.getString("privilege_type") + " : "
		    + serviceSet.getString("name"))) continue;
		existServiceName = serviceSet.getString("privilege_type") + " : " 
		    + serviceSet.getString("name");
		comboService.addItem(existServiceName);
		serviceIndex.addLast(new Integer(i));
	    }// end while
	}catch(Exception e) {
	    e.printStackTrace();
	};
    }// end loadServiceChoices
    
    /**
     * private inner class. Handle action listener for the service selection combo box
     */ 
    class ServiceActionListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    Object source = e.getSource();
	    if (source == comboNode) {
             	// Index 0 is the "Select Node" placeholder, so selecting it does not reload
             	// services.
             	if(comboNode.getSelectedIndex() == 0) return;
	     	loadServiceChoices();
	    }else if (source == comboService) {
	 	// Index 0 is a placeholder, so no table is loaded for it.
	 	if(comboService.getSelectedIndex() == 0) return;
	        loadTable();    	    
	    }
	}// end actionPerform
    }// end class ServiceActionListener   
   
    /**
     * Set a cell render for the privileges table. Set back ground etc.
     */
   class CellRender extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1850243355387343857L;
                                                                                                                             
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp;
                // The superclass call sets the text, border and selection colours; the lines below
                // then override the background and foreground.
                comp = super.getTableCellRendererComponent(table, value
            	, isSelected, hasFocus, row, column);
                // Every cell is painted white, even when its row is selected.
                comp.setBackground(Color.white);
		// column 44 holds the row's deleted flag
		if ((value !=null) && ((Integer) table.getValueAt(row, 44)).intValue() == 0) {
            	    // Non-null cells whose row has a deleted flag of 0 are drawn in bold green.
            	    // Null cells and cells of deleted rows are drawn in gray. The cast requires
            	    // column 44 to hold an Integer.
            	    comp.setForeground(new Color(0,128,0));
        	    comp.setFont(new Font("Dialog", Font.BOLD, 12));
        	} else {
            	    comp.setForeground(Color.gray);
        	}// end if
                                                                                                                             
                return comp;
        }// end getTableCellRendererComponent
   }// end class CellRender

    /**
     * Implement load table data base on the combo box select result. 
     */
    public void loadTable() {
	String sql;
	int idx;
	
	try {
	    selectedService = comboService.getSelectedIndex();
	    // Also covers -1, which the combo reports while its items are being cleared.
	    if (selectedService <=0) return;
	    // Maps the combo index to a 0-based serviceSet row: combo index 2 with serviceIndex
	    // entries [1, 3] gives get(1) = 3, so idx is 2.
	    idx = serviceIndex.get(selectedService-1).intValue()-1;
	    // Because AND binds tighter than OR, the condition reads node record OR (same name AND
	    // same type), restricted to the chosen record's console user and node.
	    sql = "select * from zyuan.privilege_pool where console_user_id="
	      + serviceSet.get(idx, "console_user_id")
	      + " and node_name=" + DbServer.PQLQuote(serviceSet.get(idx,"node_name").toString())
	      + " and (privilege_type='node' or name=" 
	      + DbServer.PQLQuote(serviceSet.get(idx,"name").toString())
	      + " and privilege_type=" 
	      + DbServer.PQLQuote(serviceSet.get(idx, "privilege_type").toString()) 
	      + " ) order by privilege_type";
		
	    pt("select service = " + idx);
	    pt("select service sql = " + sql);
	    CachedResultSet result = DbServer.getDbServer("adbs").executeQuery(sql);
	    // The query result serves directly as the table model, which is what selectRowAction
	    // checks for.
	    table.setModel(result);
	    table.validate();
	    if(privEditWindow != null) {
		// An existing edit window is given the new result with -1000 as its row instead of a table
		// row.
		privEditWindow.setValue(result, -1000);
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}// end catch
    }// end loadTable 
 }// end class ServiceTab
