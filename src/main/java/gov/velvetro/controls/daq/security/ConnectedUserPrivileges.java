/*
 * Shows a split Swing panel: on the left, a tree of reachable data acquisition engines, their
 * connected users and each user's account, node and service privileges; on the right, either a
 * privileges table or a table of connection information. setServerUsers pings a DaqUser, adds it
 * to daqUsers or drops and disconnects it, then rebuilds the tree. reloadTree pings every tracked
 * engine, caches its server map in engineData keyed by node name, and builds the tree nodes from
 * that map. Selecting a node drives UTSListener: a privileges leaf goes to nodePane, and an engine
 * node goes to reloadInfoTable, which reads the engineData cached by the last reloadTree.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.consolidate.DAEStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class ConnectedUserPrivileges extends JPanel
{
    private static final long serialVersionUID = 1L;

    public ConnectedUserPrivileges() 
    { 
        
    }

    public ConnectedUserPrivileges(DaqUser du)
    {
        // this() runs the field initializers, so daqUsers, tree and the panes exist before
        // setServerUsers pings the engine and builds the tree; init then lays out the components
        // and builds the tree a second time.
        this();
        setServerUsers(du);
        this.init();
    }

	private void init()
    {
		this.setLayout(new GridBagLayout());
        this.setPreferredSize(new Dimension(559, 460));
        
	    splitPane.setPreferredSize(new Dimension(560, 450));
        this.add(splitPane,new GridBagConstraints(0, 0, 2, 6, 0.9, 0.90,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
        //display left & right panel;
        splitPane.setTopComponent(treeScroll);
        // In a HORIZONTAL_SPLIT the top component is the left side and the bottom component is the
        // right side, so the tree sits on the left and nodePane starts on the right;
        // switchLeftPane swaps only this right-hand component.
        splitPane.setBottomComponent(nodePane);
        splitPane.setDividerLocation(200);
        splitPane.setDividerSize(8);
        splitPane.setOneTouchExpandable(true);
        
        treeScroll.setPreferredSize(new Dimension(200, 450));
        nodePane.setPreferredSize(new Dimension(360, 450));
        
        treeScroll.setAutoscrolls(true);
        ToolTipManager.sharedInstance().registerComponent(tree);
        UTCRenderer uTCRenderer = new UTCRenderer();
        // The leaf icon goes on every node without children, which includes privilege nodes and
        // any user that has no privileges attached.
        uTCRenderer.setLeafIcon(new ImageIcon(this.getClass().getResource("/gov/velvetro/controls/daq/security/help/ipp.gif")));
        uTCRenderer.setOpenIcon(new ImageIcon(this.getClass().getResource("/gov/velvetro/controls/daq/security/help/Host16.gif")));
        uTCRenderer.setClosedIcon(new ImageIcon(this.getClass().getResource("/gov/velvetro/controls/daq/security/help/IM_icon.gif")));
        tree.setCellRenderer(uTCRenderer);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.addTreeSelectionListener(new UTSListener());
        tree.setEditable(false);
        reloadTree();
        
        infoPane.setPreferredSize(new Dimension(360, 450));
        infoPane.setLayout(new GridBagLayout());
        infoPane.add(infoScroll,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH,new Insets(0, 0, 0, 0), 0, 0));
        infoScroll.setAutoscrolls(true);
        infoScroll.setPreferredSize(new Dimension(360, 450));
        infoTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        infoTable.setEnabled(false);
        try {
            // Class.forName("java.lang.Object") is Object.class; DefaultTableModel reports Object
            // for every column, so every cell of infoTable is drawn by CellRender.
            infoTable.setDefaultRenderer(Class.forName("java.lang.Object"), new CellRender());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    
    public void reloadInfoTable(DefaultMutableTreeNode n)
    {
        pt(1,"reloadInfoTable");
        // The tree node's string is the engine node name that reloadTree used as the engineData
        // key.
        String daeNodeName = (String)n.getUserObject();
        Object[] colNames = {"DaqUser","Connect Since","Connection","Server Status","Lock Time","Lock Time Remain"};
        int i = 0;
        Hashtable stMap = null;
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd hh:mm:ss zzz yyyy");
        SettingsState dst = null;
        Date currentTime = new Date();
        double max = 0;
        HashMap map = engineData.get(daeNodeName);
        HashMap userMap = (HashMap)map.get("connectedUsers");
        // Without a "connectedUsers" entry the cached map is itself the user map and there is no
        // status map, so columns 3 to 5 stay null.
        if (userMap == null )
        {
            userMap = map;
        }
        else
        {
            stMap = (Hashtable)map.get("serverStatus");
        }
        Object[][] row = new Object[userMap.size()][6];
        try
        {
           for (DaqUserInterface dui : (Set<DaqUserInterface>)userMap.keySet())
            {
                row[i][0] = dui.getUserName();
                String userConnectTime = (String)userMap.get(dui);
                // The first 28 characters are parsed with the same pattern that produces them when
                // the zone name has three letters; a shorter string throws, and the catch leaves
                // the old table model in place.
                row[i][1] = userConnectTime.substring(0,28);
                Date connectDate = sdf.parse(userConnectTime.substring(0,28));
                // connection length in hours
                row[i][2] = new Double((currentTime.getTime() - connectDate.getTime())/(1000.0 * 60.0 * 60.0));
                // Column 2 first holds the connection length in hours, so 90 minutes gives 1.5;
                // max keeps the longest so the next loop can scale against it.
                if ((Double)row[i][2] > max)
                    max = (Double)row[i][2];
                if (stMap != null)
                {
                    dst = null;
                    Object o = stMap.get(dui);
                    if (o != null)
                        dst = (SettingsState)o;
                    if (dst == null)
                    {
                        pt(1,i+".status is null");
                        row[i][5] = "";
                        row[i][4] = "";
                        row[i][3] = "";
                    }
                    else
                    {
                        row[i][3] = dst.isSettingsAllowed()?"Unlocked":"Lock";
                        row[i][4] = dst.getLockTime().toString();
                        row[i][5] = String.valueOf(dst.getEffectiveTime());
                    }
                }
                i++;
            }
            for (int j = 0; j < row.length; j++)
            {
                // Rescales column 2 to (max - hours) / max, so the longest connection gets 0 and
                // newer ones approach 1; with max 4 h, a user connected 1 h gets 0.75.
                row[j][2] = new Double((max - (Double)row[j][2])/max);
            }
            DefaultTableModel dtm = new DefaultTableModel(row,colNames);
            infoTable.setModel(dtm);
            // A fixed width for column 2 gives CellRender a known width to scale its bar against.
            infoTable.getColumnModel().getColumn(2).setMaxWidth(FIX_COL_LENGTH);
            infoTable.getColumnModel().getColumn(2).setMinWidth(FIX_COL_LENGTH);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
         
    }
    
    public class CellRender extends DefaultTableCellRenderer
    {
    private static final long serialVersionUID = -651996087201494808L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
          super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          if (column ==2)
          {
              this.setOpaque(true);
              this.setValue("");
              this.setBackground(Color.green.brighter());
              // The matte border is painted in the table background colour and covers the left
              // part of the cell, so only the rest shows green. With value 0.75 the left border is
              // round(0.75 * 132) + 4 = 103 pixels and the green part is about 33 pixels wide;
              // with value 0 it is about 132 pixels wide, so the longest connection gets the
              // widest bar.
              this.setBorder(BorderFactory.createMatteBorder(4, (int)Math.round((Double)value * (FIX_COL_LENGTH-8)) +4,4,4, table.getBackground()));
          }
          else
          {
              // One renderer instance draws every cell, so the background has to be set back to
              // white for the other columns; the superclass call resets the border on each cell.
              this.setBackground(Color.white);
          }

          return this;
        }
    }
    
    

    public class UTSListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            // The root is hidden at level 0, so engines are at level 1, users at level 2 and
            // privileges at level 3.
            DefaultMutableTreeNode selectNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
            if (selectNode == null)
            {
                return;
            }
            else if (selectNode.isLeaf() && selectNode.getUserObject() instanceof Privileges)
            {
                // The privileges check comes first, because a user node with no privileges is also
                // a leaf but holds a String, not a Privileges.
                switchLeftPane(2);
                nodePane.reset((Privileges)selectNode.getUserObject());
            }
            else if(selectNode instanceof MyMutableTreeNode)
            {
                try
                {
                    MyMutableTreeNode mn = (MyMutableTreeNode)selectNode;
                    DaqUserInterface dui = (DaqUserInterface)mn.getDataObject();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            else if (selectNode.getLevel() == 1)
            {
                pt(1,"select node level 1");
                reloadInfoTable(selectNode);
                switchLeftPane(1);
            }
        }
    }

  /**
   * Replaces the split pane's bottom component, which is the right side here: 2 shows nodePane, 1
   * shows infoPane, and any other value changes nothing.
   */
  public void switchLeftPane(int i)
  {
      if (i == 2)
      {
          splitPane.setBottomComponent(nodePane);
      }
      else if (i == 1)
      {
          splitPane.setBottomComponent(infoPane);
          infoPane.setBackground(Color.red);
      }
  }
    
  
  public void setServerUsers(DaqUser du)
    {
       try
       {
            if (du.ping())
            {
                // A reachable engine goes to the front of the list once; calling again with the
                // same DaqUser adds no duplicate.
                if (!daqUsers.contains(du))
                    daqUsers.addFirst(du);
            }
            else
            {
                du.disconnectDataAcquisitionServer();
                if (daqUsers.contains(du))
                {
                    daqUsers.remove(du);
                }
                JOptionPane.showMessageDialog(this, "Engine "+ du.getDAE()+" is not available. Action failed." );
                du = null;
            }
            // The tree is rebuilt whether or not the ping succeeded, but an exception from ping or
            // the dialog skips the rebuild.
            reloadTree();
        }
        catch (Exception e)
        {
            e.printStackTrace();
         }
    }

  public void disconnectUsers()
  {
      if (daqUsers != null && daqUsers.size()!= 0)
      {
          for (DaqUser du : daqUsers)
          {
              pt(1,"2.local engine = "+DAEStatus.getLocalEngineNodeInfo().getName());
              pt(1,"3.user dae = "+du.getDAENodeName());
              // Only a user whose engine node name contains the local engine's name triggers the
              // static DaqUser.disconnectAll; users on other engines are just dropped from the
              // list by clear().
              if (du.getDAENodeName().indexOf(DAEStatus.getLocalEngineNodeInfo().getName())>= 0)
              {
                  DaqUser.disconnectAll();
              }
              du = null;
          }
          daqUsers.clear();
      }
  }
    
  public void reloadTree() 
    {
        HashMap map = null;;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Engines");
        // Each rebuild starts from a new root, so engines that are no longer reachable vanish from
        // the tree.
        treeModel = new DefaultTreeModel(root);
        try
        {
            // iterate over a copy since unreachable engines are removed from daqUsers
            for (DaqUser du : new LinkedList<DaqUser>(daqUsers))
            {
                try
                {
                    if (du.ping())
                        map = du.getServerCachedDaqWho();
                    else
                    {
                        daqUsers.remove(du);
                        du.disconnectDataAcquisitionServer();
                        continue;
                    }
                }
                catch (Exception e)
                {
                    System.out.println(e.getMessage());
                    daqUsers.remove(du);
                    du.disconnectDataAcquisitionServer();
                    continue;
                }
                String node = du.getDAENodeName();
                DefaultMutableTreeNode daeName = new DefaultMutableTreeNode(node);
                // Entries in engineData are overwritten by node name on each rebuild and are not
                // removed for engines that drop out.
                engineData.put(node,map);
                root.add(daeName);
                HashMap userMap = null;
                // If getServerCachedDaqWho returns null this throws; the outer catch then ends the
                // loop and later engines are left out of the tree.
                if (map.containsKey("connectedUsers"))
                    userMap =(HashMap)map.get("connectedUsers");
                else
                    userMap = map;
                for (DaqUserInterface dui : (Set<DaqUserInterface>)userMap.keySet())
                {
                    // User nodes carry the DaqUserInterface and its connect-time string, which is
                    // the same string reloadInfoTable parses.
                    MyMutableTreeNode dtn = new MyMutableTreeNode(dui.getUserName());
                    dtn.setDataObject(dui);
                    dtn.setTooltip((String)userMap.get(dui));
                    daeName.add(dtn);
                    // AccountPrivileges
                    Privileges acp = dui.getUserWho().getAccountPrivileges();
                    // Privileges are stored as the node's user object so that UTSListener's
                    // instanceof check sends them to nodePane.
                    if (acp != null)
                        dtn.add(new DefaultMutableTreeNode(acp));
                    
                    // NodePrivileges
                    Privileges np = dui.getUserWho().getNodePrivileges();
                    if (np != null)
                        dtn.add(new DefaultMutableTreeNode(np));
                    
                    // ServicePrivileges
                    Privileges sp = dui.getUserWho().getServicePrivileges();
                    if(sp != null)
                        dtn.add(new DefaultMutableTreeNode(sp));
                    
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The model is set even after an exception, so the tree shows whatever engines were added
        // before it.
        tree.setModel(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // With the root hidden, row 0 is the first engine, so only that engine opens.
        tree.expandRow(0);
    }
    
    public static void pt(int n, String mesg)
    {
        // Prints only when zongBug is set and n equals debugLevel exactly, not when n is lower.
        if (ConnectedUserPrivileges.zongBug)
            if (n == ConnectedUserPrivileges.debugLevel)
                System.out.println(mesg);
    }

    /**
     * Tree node that keeps a separate data object and tooltip text besides its display name;
     * reloadTree uses it for user nodes.
     */
    public class MyMutableTreeNode extends DefaultMutableTreeNode
    {
        private static final long serialVersionUID = -4894254206681023589L;
        private Object dataObject;
        private String tooltip;

        public MyMutableTreeNode(){}

        public MyMutableTreeNode(Object obj)
        {
            super(obj);
        }

        public MyMutableTreeNode(Object obj, boolean isAllow)
        {
            super(obj, isAllow);
        }

        public void setDataObject(Object obj)
        {
            dataObject = obj;
        }

        public void setTooltip(String s)
        {
            tooltip = s;
        }
        
        public String getTooltip()
        {
            return tooltip;
        }
        public Object getDataObject()
        {
            return dataObject;
        }
    }
    
    public static boolean zongBug = false;
    public static int debugLevel  = 1;
    /**
     * Reachable engines, newest first; reloadTree removes the ones that fail a ping.
     */
    private LinkedList <DaqUser>daqUsers =  new LinkedList<DaqUser>();
    /**
     * Server map per engine node name, filled by reloadTree and read by reloadInfoTable.
     */
    private HashMap<String,HashMap> engineData = new HashMap<String,HashMap>();
    private JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);

    private JTree tree = new JTree();
    private JScrollPane treeScroll = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    private PrivilegesTablePane nodePane = new PrivilegesTablePane();
    private DefaultTreeModel treeModel;

    private JPanel infoPane = new JPanel();
    private JTable infoTable = new JTable();
    private JScrollPane infoScroll = new JScrollPane(infoTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    
    /**
     * Fixed width of the connection column and the basis of the bar scaling in CellRender;
     * changing it affects tables and cells drawn afterwards.
     */
    public static int FIX_COL_LENGTH = 140;
}
