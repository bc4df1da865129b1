/*
 * Shows the account and node privileges of one selected DaqWho side by side in two fixed 60-row
 * tables, with a combo box of map keys and a Reload button beneath. setDaqWhos stores a map from
 * keys to DaqWho objects and calls reset. reset rebuilds the combo box, keeps the earlier
 * selection when it is still present, and writes both privilege sets into their tables through
 * resetPrivilegesTable. Reload asks the DaqUser to force a server reload for the selected key and
 * then calls the parent frame's actionGetServer. CellRender colors the cells and shades the
 * section rows that resetPrivilegesTable lays out.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.applications.D80.DeviceToolManager;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.Privileges;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class PrivilegesTab extends JPanel {
    private static final long serialVersionUID = 1L;

    public PrivilegesTab(DaqUser daqUser, SecurityConsoleFrame parent) 
    {
    	this.daqUser=daqUser;
    	this.parent = parent;
    	init();
    }
    
    private void init()
    {
    	setVisible(false);
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(559,354));

        splitPane.setPreferredSize(new Dimension(560,260)); 
        add(splitPane, new GridBagConstraints(0, 0, 2, 6 
               , 0.9, 0.9, GridBagConstraints.CENTER
               , GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        // In a HORIZONTAL_SPLIT pane the top component is the left side and the bottom is the
        // right, so the account table sits left of the node table. The divider at 280 pixels gives
        // each about half of the 560-pixel width.
        splitPane.setTopComponent(accountScroll);
        splitPane.setBottomComponent(nodeScroll);
        splitPane.setDividerSize(8);
        splitPane.setDividerLocation(280);
        splitPane.setOneTouchExpandable(true);
        
        accountScroll.setPreferredSize(new Dimension(280, 260));
        nodeScroll.setPreferredSize(new Dimension(280, 260));
        
        accountScroll.setAutoscrolls(true);
        nodeScroll.setAutoscrolls(true);

        reloadB.setPreferredSize(new Dimension(200,20));
        add(reloadB, new GridBagConstraints(0, 6, 1, 1,
                0.1, 0.1, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        selectDaqWho.setPreferredSize(new Dimension(150,20));
        add(selectDaqWho, new GridBagConstraints(1, 6, 1, 1,
                0.2, 0.2, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0)); 
                
        // Only the Reload button is registered with this listener.
        ComponentActionListener cAL = new ComponentActionListener();
        reloadB.addActionListener(cAL);
        
        accountTable.getColumnModel().getColumn(0).setHeaderValue("Account Privileges");
        accountTable.getColumnModel().getColumn(1).setHeaderValue("Value");
        accountTable.getColumnModel().getColumn(0).setPreferredWidth(130);
        accountTable.getColumnModel().getColumn(1).setPreferredWidth(130);
        
        nodeTable.getColumnModel().getColumn(0).setHeaderValue("Node Privileges");
        nodeTable.getColumnModel().getColumn(1).setHeaderValue("Value");
        nodeTable.getColumnModel().getColumn(0).setPreferredWidth(140);
        nodeTable.getColumnModel().getColumn(1).setPreferredWidth(140);
        // With auto-resize off, the columns keep their set widths (130+130 and 140+140 pixels),
        // and the scroll panes add a horizontal bar when needed.
        accountTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        nodeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        final CellRender cellRender = new CellRender();
        try
        {
	        // Class.forName yields Object.class; every column of a JTable(60,2) model reports
	        // Object, so the renderer applies to all cells of both tables.
	        accountTable.setDefaultRenderer(Class.forName("java.lang.Object"),cellRender );
            nodeTable.setDefaultRenderer(Class.forName("java.lang.Object"),cellRender );
        }catch(Exception e){e.printStackTrace();}
    }
    
	class ComponentActionListener implements ActionListener
	{
	    public void actionPerformed( ActionEvent evt)
	    {
	        if(evt.getSource()==reloadB)
	        {
	            reloadAction();
	        }
	    }
	}
    
    private void reloadAction()
    {
        // The selected combo item is cast to String, so the map's keys must be Strings; with no
        // selection, null is passed.
        daqUser.forceServerReloadPrivileges((String)selectDaqWho.getSelectedItem());
        parent.actionGetServer();
    }
    
    private void reset()
    {
        // The selection is saved first because removeAllItems clears it, and adding the first item
        // to the emptied box selects that item.
        final Object tmpObj = selectDaqWho.getSelectedItem();
        if (selectDaqWho.getItemCount()  >  0)
        {
            selectDaqWho.removeAllItems();
        }
        // HashMap iteration order is unspecified, so the combo order can change between calls.
        Iterator iterator= NodeAccountDaqWho.keySet().iterator();
        while (iterator.hasNext())
        {
            selectDaqWho.addItem(iterator.next());
        }
        
        // setSelectedItem on a non-editable box only accepts an item already in the list; if the
        // earlier key is gone, the first key added stays selected.
        if (tmpObj != null)
        {
            selectDaqWho.setSelectedItem(tmpObj);
        }
        pt("selected = "+selectDaqWho.getSelectedIndex());
        // An empty map leaves no selection, so get(null) finds nothing, the message below is
        // printed and the tables keep their old contents.
        final DaqWho who = (DaqWho)NodeAccountDaqWho.get(selectDaqWho.getSelectedItem());
        if (who != null && selectDaqWho.getSelectedIndex() > -1)
        {
            accountPrivileges = who.getAccountPrivileges();
            nodePrivileges = who.getNodePrivileges();
          
	        resetPrivilegesTable(accountPrivileges);
	        resetPrivilegesTable(nodePrivileges);  
        }
        else
        {
            System.out.println("Can not get selected DaqWho.");
        }
    }
    
    
    private void resetPrivilegesTable(Privileges privileges)
    {
        // An account-type privilege fills accountTable; any other type fills nodeTable.
        final JTable table =(privileges.getPrivilegeType().equals(Privileges.PRIVILEGE_ACCOUNT))?accountTable:nodeTable;
        final TableModel model = table.getModel();
        // Column 0 holds the label and column 1 the value; rows 0 to 8 come from the person
        // record.
        model.setValueAt("Kerberos Name",0,0);
        model.setValueAt(privileges.getPerson().getKerberosName(),0,1);
        model.setValueAt("Account Name",1,0);
        model.setValueAt(privileges.getPerson().getAccountName(),1,1);
        model.setValueAt("User Fullname",2,0);
        model.setValueAt(privileges.getPerson().getUserFullName(),2,1);
        model.setValueAt("Console User Id",3,0);
        model.setValueAt(String.valueOf(privileges.getPerson().getConsoleUserId()),3,1);
        model.setValueAt("Email Address",4,0);
        model.setValueAt(privileges.getPerson().getEmailAddress(),4,1);
        model.setValueAt("Fermi Id",5,0);
        model.setValueAt(privileges.getPerson().getFermiId(),5,1); 
        model.setValueAt("Section",6,0);
        model.setValueAt(privileges.getPerson().getSection(),6,1);
        model.setValueAt("Mail Station",7,0);
        model.setValueAt(privileges.getPerson().getMailStation(),7,1);
        model.setValueAt("Phone Extension",8,0);
        model.setValueAt(privileges.getPerson().getPhoneExtension(),8,1);  
       
        model.setValueAt("User Node",9,0);
        model.setValueAt(privileges.getUserNode(),9,1);  
        model.setValueAt("Ownership", 10,0);
        
        // Ownership code 1 shows Permanent, 2 shows Temporary, and any other value shows none.
        String tmpStr = "none";
        switch(privileges.getOwnership())
        {
	      case 1: tmpStr = "Permanent"; break;
	      case 2: tmpStr = "Temporary"; break;
	      default: break;
	  }
        model.setValueAt(tmpStr,10,1);
        model.setValueAt("Entry Id", 11,0);
        model.setValueAt(String.valueOf(privileges.getEntityId()),11,1);
        model.setValueAt("Permission", 12,0);
        // Masks are shown in uppercase hex. For example, 255 becomes 0xFF, and a negative value
        // such as -1 shows all eight digits, 0xFFFFFFFF.
        model.setValueAt("0x"+Integer.toHexString(privileges.getPermissions()).toUpperCase(), 12,1);
        model.setValueAt("Class Mask",13,0);
        model.setValueAt("0x"+Integer.toHexString(privileges.getClassMask()).toUpperCase(),13,1);
        // Rows 14, 21, 22 and 39 are section headings with no value cell written. CellRender
        // shades exactly these rows, so moving a heading means changing both places.
        model.setValueAt("Permission Bit:",14,0);
        model.setValueAt("Default Unlocked",15,0);
        
        model.setValueAt(String.valueOf(privileges.isDefaultUnlocked()),15,1);
        model.setValueAt("Current Unlocked",16,0);
        model.setValueAt(String.valueOf(privileges.isCurrentUnlocked()),16,1);
        model.setValueAt("Allow Unlock",17,0);
        model.setValueAt(String.valueOf(privileges.isAllowUnlock()),17,1);
        model.setValueAt("Offsite Allow",18,0);
        model.setValueAt(String.valueOf(privileges.isOffsiteAllowed()),18,1);
        model.setValueAt("Max Unlock Time",19,0);
        model.setValueAt(String.valueOf(privileges.getUnlockTime()),19,1);
        model.setValueAt("App Timeout",20,0);
        model.setValueAt(String.valueOf(privileges.getApTimeout()),20,1);
        
        model.setValueAt("Class Bit:", 21,0);
        model.setValueAt("One Group Only:",22,0);
        // Rows 23 to 54 list mask bits 1 to 31 in order, with the heading at row 39 between bits
        // 16 and 17. Bit 0 follows at row 55, and rows 56 to 59 are never written.
        model.setValueAt("1. MCR",23,0);
        model.setValueAt(String.valueOf(privileges.isMask_1_MCR()),23,1);
        model.setValueAt("2. RemoteMCR",24,0);
        model.setValueAt(String.valueOf(privileges.isMask_2_RemoteMCR()),24,1);
        
        model.setValueAt("3. CHL",25,0);
        model.setValueAt(String.valueOf(privileges.isMask_3_CHL()),25,1);
        model.setValueAt("4. MCRCC",26,0);
        model.setValueAt(String.valueOf(privileges.isMask_4_MCRCC()),26,1);
        model.setValueAt("5. DZero",27,0);
        model.setValueAt(String.valueOf(privileges.isMask_5_DZero()),27,1);
        model.setValueAt("6. CDF",28,0);
        model.setValueAt(String.valueOf(privileges.isMask_6_CDF()),28,1);
        model.setValueAt("7. WebUser",29,0);
        model.setValueAt(String.valueOf(privileges.isMask_7_WebUser()),29,1);
        
        model.setValueAt("8. Minimal",30,0);
        model.setValueAt(String.valueOf(privileges.isMask_8_Minimal()),30,1);
        model.setValueAt("9. Operations",31,0);
        model.setValueAt(String.valueOf(privileges.isMask_9_Operations()),31,1);
        model.setValueAt("10.KTev",32,0);
        model.setValueAt(String.valueOf(privileges.isMask_10_KTev()),32,1);
        model.setValueAt("11.AccelPrgmmer",33,0);
        model.setValueAt(String.valueOf(privileges.isMask_11_AccelPrgmmer()),33,1);
        model.setValueAt("12.Meson",34,0);
        model.setValueAt(String.valueOf(privileges.isMask_12_Meson()),34,1);
     
        model.setValueAt("13.Proton",35,0);
        model.setValueAt(String.valueOf(privileges.isMask_13_Proton()),35,1);
        model.setValueAt("14.CentralOther",36,0);
        model.setValueAt(String.valueOf(privileges.isMask_14_CentralOther()),36,1);
        model.setValueAt("15.CentralServ",37,0);
        model.setValueAt(String.valueOf(privileges.isMask_15_CentralServ()),37,1);
        model.setValueAt("16.PBar",38,0);
        model.setValueAt(String.valueOf(privileges.isMask_16_Pbar()),38,1);
        model.setValueAt("Privileges:",39,0);
        model.setValueAt("17.FSWriteOK",40,0);
        
        model.setValueAt(String.valueOf(privileges.isMask_17_FSWriteOK()),40,1);
        model.setValueAt("18.Development",41,0);
        
        model.setValueAt(String.valueOf(privileges.isMask_18_Development()),41,1);
        model.setValueAt("19.Collider",42,0);
        model.setValueAt(String.valueOf(privileges.isMask_19_Collider()),42,1);
        model.setValueAt("20.Linac",43,0);   
        model.setValueAt(String.valueOf(privileges.isMask_20_Linac()),43,1);
        model.setValueAt("21.Booster",44,0);
        model.setValueAt(String.valueOf(privileges.isMask_21_Booster()),44,1);
        
        model.setValueAt("22.Main Injector",45,0);
        model.setValueAt(String.valueOf(privileges.isMask_22_MainInjector()),45,1);
        model.setValueAt("23.Switch Yard",46,0);
        model.setValueAt(String.valueOf(privileges.isMask_23_SwitchYard()),46,1);
        model.setValueAt("24.Tevatron",47,0);
        model.setValueAt(String.valueOf(privileges.isMask_24_Tevatron()),47,1);
        
        model.setValueAt("25.NuMi",48,0);
        model.setValueAt(String.valueOf(privileges.isMask_25_NuMI()),48,1);
        model.setValueAt("26.Boone",49,0);
        model.setValueAt(String.valueOf(privileges.isMask_26_BooNE()),49,1);
        model.setValueAt("27.RF",50,0);
        model.setValueAt(String.valueOf(privileges.isMask_27_RF()),50,1);
        
        model.setValueAt("28.Frig",51,0);
        model.setValueAt(String.valueOf(privileges.isMask_28_Frig()),51,1);
        model.setValueAt("29.RPC",52,0);
        model.setValueAt(String.valueOf(privileges.isMask_29_RPC()),52,1);
        model.setValueAt("30.RemoteSet",53,0);
        model.setValueAt(String.valueOf(privileges.isMask_30_RemoteSet()),53,1);
        model.setValueAt("31.Manager",54,0);
        model.setValueAt(String.valueOf(privileges.isMask_31_Manager()),54,1);
        
        model.setValueAt("0. Unused",55,0);
        model.setValueAt(String.valueOf(privileges.isMask_0_unused()),55,1);
    }
	
	class CellRender extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 6922841018271279880L;
		
	    public Component getTableCellRendererComponent(
	        JTable table, Object value, boolean isSelected,
	        boolean hasFocus, int row, int column)	    
	    {
	        // The superclass call sets the text, the font and the selection colors; the colors are
	        // then overridden below.
	        final Component cell = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );	   
		    // One renderer component is reused for every cell, so each branch sets its colors
		    // explicitly; otherwise a color from the previous cell would carry over.
		    if (column == 0)
		    {
		        cell.setForeground( new Color (0,96,0)); //dark green
		    }
		    else
		    {
		        cell.setForeground( Color.GRAY);
		    }
		    
		    // section header rows
		    if (row == 14 || row == 21 || row == 22 || row == 39)
		    {
		        cell.setFont(DeviceToolManager.BOLDFONT);
		        cell.setBackground(new Color(204,204,204));
		    }
		    else
		    {
		        cell.setBackground(Color.white);
		    }
	        return cell;
	    }
	}
	
	/**
	 * The map is kept by reference, and reset reads it right away to rebuild the combo box and
	 * tables.
	 */
	public void setDaqWhos(HashMap map)
    {
        NodeAccountDaqWho = map;
        this.reset();
    }
    
    /**
     * Stores the two privilege sets; reset then refills both tables from the combo box's selected
     * DaqWho when one is found.
     */
    public void setPrivileges(Privileges aPrivilege,Privileges nPrivileges)
    {
    	accountPrivileges = aPrivilege;
    	nodePrivileges = nPrivileges; 
    	this.reset();
    } 

	/**
	 * Debug output, printed only while zongbug is true.
	 */
	private void  pt(String arg)
	{
		if(zongbug==true)
	 	System.out.println(arg);
	 }
	
	
	private boolean    zongbug = false;
	private DaqUser daqUser;
    private Privileges accountPrivileges = null;
    private Privileges nodePrivileges = null;
    /**
     * Keys fill the combo box and values are DaqWho objects; null until setDaqWhos is called.
     */
    private HashMap NodeAccountDaqWho = null;
    private SecurityConsoleFrame parent;
    private JButton reloadB = new JButton("Reload");
    private JComboBox selectDaqWho = new JComboBox();
    private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,false); 
    /**
     * Sixty rows leave room for the 56 rows that resetPrivilegesTable writes, 0 to 55.
     */
    private JTable accountTable = new JTable(60,2);
    private JTable nodeTable = new JTable(60,2);
    private JScrollPane accountScroll;
    private JScrollPane nodeScroll;
    { 
   	    // Instance initializers run in textual order before the constructor body, so both tables
   	    // exist when these scroll panes wrap them, and the panes exist before init lays them out.
   	    accountScroll = new JScrollPane(accountTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);    	    
   	    nodeScroll = new JScrollPane(nodeTable,JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);  
    }

}
