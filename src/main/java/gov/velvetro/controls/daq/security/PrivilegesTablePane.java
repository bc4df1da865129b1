/*
 * Shows one Privileges object as a read-only two-column table of 55 label/value rows. The static
 * InitData array holds the labels. clearData copies them into tableData, reloadTable fills column
 * 1 from the privileges, and then it pushes tableData into the table's DefaultTableModel. Both
 * constructors and reset end in reloadTable, so with no privileges set the table shows only the
 * label rows. CellRender draws rows 14, 21 and 38 in table-header style, so those indexes must
 * stay in step with InitData and with the row numbers that reloadTable writes.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.Privileges;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * This class is a panel display a privileges which pass in.
 */

 public class PrivilegesTablePane extends JPanel {
	private static final long serialVersionUID = 1L;

//************************************************************
//        private Declaration
//************************************************************
    public static boolean zongBug =false;
    /**
     * pt prints only when zongBug is true and its level argument equals bugLevel exactly; a higher
     * or lower level prints nothing.
     */
    public static int bugLevel =1;
    /**
     * Stays null until a privileges object is passed to the constructor or to reset; reloadTable
     * branches on it.
     */
    private Privileges privileges;
    /**
     * The 55x2 size only matches the layout until the first reloadTable, which replaces the
     * model's whole data vector.
     */
    private JTable  table = new JTable(55, 2);
    private JScrollPane scrollPane = new JScrollPane(table
	    , JScrollPane.VERTICAL_SCROLLBAR_ALWAYS
	    , JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    /**
     * Working copy of the rows: column 0 keeps the label and column 1 gets the value text, indexed
     * exactly as in reloadTable.
     */
    private String tableData[][] = new String[55][2]; 
    /**
     * Row positions are significant: reloadTable writes values by fixed index and CellRender
     * styles rows 14, 21 and 38 as section headers, so inserting or removing a row here shifts
     * every one of them.
     */
    private static String InitData[][] = {
	{"Privilege Type", ""},
	{"Kerberos Name", ""},
	{"User Node", ""},
	{"Account Name", ""},
	{"User Fullname", ""},
	{"Console User Id", ""},
	{"Email Address", ""},
	{"Fermi Id", ""},
	{"Section", ""},
	{"Mail Station", ""},
	{"Phone Extension", ""},
	{"Entry Id", ""},
	{"Permission", ""},
	{"Class Mask", ""},
	{"Permission", ""},
	{"Defaullt Unlock", ""},
	{"Current Unlock", ""},
	{"Allow Unlock", ""},
	{"Offsite Allow", ""},
	{"Max Unlock Time", ""},
	{"App Timeout", ""},
	{"Class",""},	// row 21 marked here
	{"1.MCR", ""},
	{"2.RemoteMCR", ""},
	{"3.CHL", ""},
	{"4.MCRCC", ""},
	{"5.DZero", ""},
	{"6.CDF", ""},
	{"7.WebUser", ""},
	{"8.Minimal", ""},
	{"9.Operations",""},
	{"10.KTev",""},
	{"11.Accelprgmmer",""},
	{"12.Meson",""},
	{"13.Proton",""},
	{"14.CentralOther",""},
	{"15.CentralServ",""},
	{"16.PBar",""},
	{"other", "value"},	// row 38 marked here
	{"17.FSWriteOK",""},
	{"18.Development",""},
	{"19.Collider",""},
	{"20.Linac",""},
	{"21.Booster",""},
	{"22.Main Ingector",""},
	{"23.Switch Yard",""},
	{"24.Tevatron",""},
	{"25.NuMI",""},
	{"26.BooNE",""},
	{"27.RF",""},
	{"28.Frig",""},
	{"29.RPC",""},
	{"30.RemoteSet",""},
	{"31.Manager",""},
	{"0.Unused",""}
     };
 
//************************************************************
//        Cell Render
//************************************************************
      public static class CellRender extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 2084347839739273675L;
        /**
         * Builds the renderer state by hand instead of calling the superclass method, so every
         * colour, border and alignment set below must be reset on each call or it leaks into the
         * next cell.
         */
        public Component getTableCellRendererComponent(JTable table,
	    Object value, boolean isSelected, boolean hasFocus, int row, int column){
            // Without opacity the background colours set below would not be painted.
            setOpaque(true);
            if (isSelected) {
        	super.setForeground(table.getSelectionForeground());
        	super.setBackground(table.getSelectionBackground());
            } else {
        	super.setForeground(table.getForeground());
        	super.setBackground(table.getBackground());
            } // end if
	    //Check the font and border print
	    setFont(table.getFont());
            // The focus border and colours are applied after the selection colours, so a focused
            // cell overrides them.
            if (hasFocus) {
        	setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        	if (table.isCellEditable(row, column)) {
        	    super.setForeground(UIManager.getColor("Table.focusCellForeground"));
        	    super.setBackground(UIManager.getColor("Table.focusCellBackground"));
        	} // end if
            } else {
        	setBorder(noFocusBorder);
            } // end if
            // display category for this task
	    if( (row == rowCol1) || (row == rowCol2) || (row == rowCol3) ) {
    		// Header styling is applied last, so a header row keeps the header look even when it
    		// is selected or focused.
    		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        	setBackground(UIManager.getColor("TableHeader.background"));
		setHorizontalAlignment(SwingConstants.CENTER);
	    } else {
		setHorizontalAlignment(SwingConstants.LEFT);
	    }// end if row
    	    // DefaultTableCellRenderer.setValue shows value.toString(), or an empty string for
    	    // null.
    	    setValue(value);
            return this;
	}// end getTableCelRendererComponent
	
	// set column
	public void setRowColumn(int selection, int rowColumn) {
	    // Selection values other than 1, 2 or 3 are ignored, leaving all three header rows
	    // unchanged.
	    switch (selection) {
	    case 1:
		rowCol1 = rowColumn;
		break;
	    case 2:
		rowCol2 = rowColumn;
		break;
	    case 3:
		rowCol3 = rowColumn;
		break;
	    }// end switch
	}// end setRowColumn
	
	/**
	 * The defaults point at the rows of InitData that reloadTable never fills: 14, 21 ("Class")
	 * and 38 ("other").
	 */
	private int rowCol1 = 14;
	private int rowCol2 = 21;
	private int rowCol3 = 38;
      }// end CellRender
      
//************************************************************
//        Public Methods
//************************************************************
    // Create Privileges into table format 
    public PrivilegesTablePane(Privileges priv) {
	// The privileges are stored before init runs, so the first reloadTable already shows their
	// values.
	privileges = priv;
	init();
    } 
    
    /**
     * With privileges left null, the table shows only the labels.
     */
    public PrivilegesTablePane() {
	init();
    } 
    
    private void init() {
	setPreferredSize(new Dimension(350, 450));
	setLayout(new GridBagLayout());
	add(scrollPane, new GridBagConstraints(0, 0, 2, 6, .9, .9
	    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
	scrollPane.setAutoscrolls(true);
	scrollPane.setPreferredSize(new Dimension(350, 450));
	// With auto-resize off, the preferred widths of 250 and 150 stay fixed and the horizontal
	// scroll bar appears when the panel is narrower.
	table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
	table.getColumnModel().getColumn(0).setHeaderValue("general");
	table.getColumnModel().getColumn(1).setHeaderValue("value");
	table.getColumnModel().getColumn(0).setPreferredWidth(250);
	table.getColumnModel().getColumn(1).setPreferredWidth(150);
	// A disabled table ignores mouse and keyboard selection, so the rows are display-only.
	table.setEnabled(false);
	try {
	    // Class.forName("java.lang.Object") yields Object.class. The try block is needed only
	    // because forName declares a checked exception.
	    table.setDefaultRenderer(Class.forName("java.lang.Object"), new CellRender());
	} catch(Exception e) {
	    e.printStackTrace();
	}// end catch
	// With no privileges yet, reloadTable resets tableData to the labels and shows them in the table.
	reloadTable();
    }// end init
    
    // Replace the displayed privileges and reload the table
    public void reset(Privileges priv) {
	// Passing null clears the value column back to the bare labels.
	privileges = priv;
	reloadTable();
    }// end reset
    
    // Reload the table from the current privileges
    public void reloadTable() {
	// Resetting first matters for the null branch. When privileges are present, every value row
	// except 14, 21 and 38 is overwritten below.
	clearData();
	// is there a privileges been set?
	if(privileges == null) {
	    ((DefaultTableModel) table.getModel()).setDataVector(tableData, new Object[]{"general", "value"});
	    // setDataVector rebuilds the columns, which drops the earlier preferred widths, so they
	    // are set again after each load.
	    table.getColumnModel().getColumn(0).setPreferredWidth(250);
	    table.getColumnModel().getColumn(1).setPreferredWidth(150);
	    return;
	}// end if
	
	// update the new privileges's value
	tableData[0][1] = privileges.getPrivilegeType();        
	// getPerson() is dereferenced for rows 1 and 3 to 10 without a check, so the privileges must
	// carry a person.
	tableData[1][1] = privileges.getPerson().getKerberosName(); 
	tableData[2][1] = privileges.getUserNode();    
	tableData[3][1] = privileges.getPerson().getAccountName();      
	tableData[4][1] = privileges.getPerson().getUserFullName();      
	tableData[5][1] = String.valueOf(privileges.getPerson().getConsoleUserId());      
	tableData[6][1] = privileges.getPerson().getEmailAddress();      
	tableData[7][1] = privileges.getPerson().getFermiId();      
	tableData[8][1] = privileges.getPerson().getSection();      
	tableData[9][1] = privileges.getPerson().getMailStation();      
	tableData[10][1] = privileges.getPerson().getPhoneExtension();      
	tableData[11][1] = String.valueOf(privileges.getEntityId());      
	// Shown as upper-case hex with a 0x prefix: a permission value of 255 becomes "0xFF".
	tableData[12][1] = "0x" + Integer.toHexString(privileges.getPermissions()).toUpperCase();      
	tableData[13][1] = "0x" + Integer.toHexString(privileges.getClassMask()).toUpperCase();      
	// row 14 is marked for split line
	tableData[15][1] = privileges.isDefaultUnlocked() ? "Yes" : "";      
	tableData[16][1] = privileges.isCurrentUnlocked() ? "Yes" : "";      
	tableData[17][1] = privileges.isAllowUnlock() ? "Yes" : "";      
	tableData[18][1] = privileges.isOffsiteAllowed() ? "Yes" : "";      
	// Integer.MAX_VALUE is shown as "Forever"; any other value, such as 300, is shown as the plain
	// number "300".
	tableData[19][1] = (privileges.getUnlockTime() == Integer.MAX_VALUE) ? "Forever" 
	    : String.valueOf(privileges.getUnlockTime());
	tableData[20][1] = (privileges.getApTimeout() == Integer.MAX_VALUE) ? "Forever" 
	    : String.valueOf(privileges.getApTimeout());
	// row 21 is marked for split line
	tableData[22][1] = privileges.isMask_1_MCR() ?  "Yes" : "";   
	tableData[23][1] = privileges.isMask_2_RemoteMCR() ?  "Yes" : "";   
	tableData[24][1] = privileges.isMask_3_CHL() ?  "Yes" : "";   
	tableData[25][1] = privileges.isMask_4_MCRCC() ?  "Yes" : "";   
	tableData[26][1] = privileges.isMask_5_DZero() ? "Yes" : "";        
	tableData[27][1] = privileges.isMask_6_CDF() ? "Yes" : "";        
	tableData[28][1] = privileges.isMask_7_WebUser() ?  "Yes" : "";   
	tableData[29][1] = privileges.isMask_8_Minimal() ?  "Yes" : "";   
	tableData[30][1] = privileges.isMask_9_Operations() ?  "Yes" : "";   
	tableData[31][1] = privileges.isMask_10_KTev() ?  "Yes" : "";   
	tableData[32][1] = privileges.isMask_11_AccelPrgmmer() ?  "Yes" : "";   
	tableData[33][1] = privileges.isMask_12_Meson() ?  "Yes" : "";   
	tableData[34][1] = privileges.isMask_13_Proton() ?  "Yes" : "";   
	tableData[35][1] = privileges.isMask_14_CentralOther() ?  "Yes" : "";   
	tableData[36][1] = privileges.isMask_15_CentralServ() ?  "Yes" : "";   
	tableData[37][1] = privileges.isMask_16_Pbar() ?  "Yes" : "";   
	// row 38 is marked for split line
	tableData[39][1] = privileges.isMask_17_FSWriteOK() ?  "Yes" : "";   
	tableData[40][1] = privileges.isMask_18_Development() ?  "Yes" : "";   
	tableData[41][1] = privileges.isMask_19_Collider() ?  "Yes" : "";   
	tableData[42][1] = privileges.isMask_20_Linac() ?  "Yes" : "";   
	tableData[43][1] = privileges.isMask_21_Booster() ?  "Yes" : "";   
	tableData[44][1] = privileges.isMask_22_MainInjector() ?  "Yes" : "";   
	tableData[45][1] = privileges.isMask_23_SwitchYard() ?  "Yes" : "";   
	tableData[46][1] = privileges.isMask_24_Tevatron() ?  "Yes" : "";   
	tableData[47][1] = privileges.isMask_25_NuMI() ?  "Yes" : "";   
	tableData[48][1] = privileges.isMask_26_BooNE() ?  "Yes" : "";   
	tableData[49][1] = privileges.isMask_27_RF() ?  "Yes" : "";   
	tableData[50][1] = privileges.isMask_28_Frig() ?  "Yes" : "";   
	tableData[51][1] = privileges.isMask_29_RPC() ?  "Yes" : "";   
	tableData[52][1] = privileges.isMask_30_RemoteSet() ?  "Yes" : "";   
	tableData[53][1] = privileges.isMask_31_Manager() ?  "Yes" : "";   
	tableData[54][1] = privileges.isMask_0_unused() ?  "Yes" : "";   

	((DefaultTableModel) table.getModel()).setDataVector(tableData, new Object[]{"general", "value"});
	table.getColumnModel().getColumn(0).setPreferredWidth(250);
	table.getColumnModel().getColumn(1).setPreferredWidth(150);
    }// end reloadTable

    // When pass value is null, clear the table privilege data
    private void clearData() {
	// Copies all 55 label rows back. InitData must never be longer than tableData, or the copy
	// throws IndexOutOfBoundsException.
	for (int i = 0; i < InitData.length; i++) tableData[i] = InitData[i].clone();
    }// end clearData
    
    /**
     * Static, so any class can call it; output goes to standard out only under the zongBug and
     * bugLevel rule above.
     */
    public static void pt(int level, String s) {
        if(zongBug && (bugLevel == level)) System.out.println(s);
    }
}// end PrivilegesTablePane
