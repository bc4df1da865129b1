/*
 * Builds a Swing window for viewing a console user's account record, privilege bits and registered
 * nodes, and for listing the users connected to a chosen data acquisition engine. The constructor
 * first calls init with the Kerberos name taken from the supplied DaqUser, then builds the menus,
 * five tabs and a control strip. init loads the user entry, queries the adbs privilege_pool table
 * for that user's node privileges and the current host, and pushes the results into the General
 * tab widgets and the User and Node PrivTab panels. Picking a name in userPicker reruns init, and
 * Get from Engine adds or refreshes a sixth Connected Users tab. Static flags for manager state,
 * tooltips and debug output are shared by every instance and cleared when a window closes.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.InetAddress;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * SecurityConsoleFrame is the display for user account's properties and privileges.
 * A user can be picked from the drop down list to show the account information,
 * the user and node privileges and the users connected to a DAE engine.
 */
public class SecurityConsoleFrame extends JFrame implements DbServer.Constants, WindowListener {
    private static final long serialVersionUID = 1L;

    /**
     * create console for manager to use.
     * @param daquser
     * @param j exit level; 1 makes closing the window exit the program
     */
    public SecurityConsoleFrame(DaqUser daquser,int j) {
        this(daquser);
        exitLevel = j;
    }

    /**
     * This is for console manager to use. the DaqUser is a way of communication with acnet engine
     * @param daquser this is for the manager to communicate with acnet engine and get the console user name
     */
    public SecurityConsoleFrame(DaqUser daquser) {
        // daqUser must be set before the next lines, because init's Kerberos name comes from it.
        // Any exception from that lookup or from init is printed and construction goes on, so the
        // window can still open with empty user fields.
        setDaqUser(daquser);
        addWindowListener(this);
        nodePrivTab.showSelectNode();
        try {
            // The person's Kerberos name is the key init passes to
            // ConsoleUserDirectory.getEntryByKerberos, so the window opens on the DaqUser's own
            // account.
            String kName = daqUser.getUserWho().getNodePrivileges().getPerson().getKerberosName();
            init(kName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One SymAction instance dispatches Exit, About, the tooltip toggle and Get from Engine by
        // comparing the event source.
        SymAction symAction = new SymAction();

        setJMenuBar(DAETestMenu);
        FileMenu.setText("File");
        FileMenu.setActionCommand("File");
        DAETestMenu.add(FileMenu);
        FileAbout.setText("About");
        FileAbout.setActionCommand("About");
        FileMenu.add(FileAbout);
        FileMenu.add(FileSeparator);
        FileExit.setText("Exit");
        FileExit.setActionCommand("Exit");
        FileMenu.add(FileExit);
        JobsMenu.setText("Do");
        JobsMenu.setActionCommand("Jobs");
        DAETestMenu.add(JobsMenu);

        JobsMenu.add(tooltipMi);
        tooltipMi.addActionListener(symAction);
        popupMenu.add(tooltipMi);

        FileExit.addActionListener(symAction);
        FileAbout.addActionListener(symAction);

        setTitle("User Security Console");
        getContentPane().setLayout(new BorderLayout(0, 0));
        setBounds(200, 100, 600, 450);
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        getContentPane().add("Center", mainPanel);
        mainPanel.setPreferredSize(new Dimension(591, 432));

        mainPanel.add(consoleTabs);
        consoleTabs.setPreferredSize(new Dimension(564, 370));
        // A right-button click anywhere on the tab strip opens the popup menu, which holds the
        // tooltip toggle.
        consoleTabs.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                    popupMenu.show(consoleTabs, event.getX(), event.getY());
            }
        });
        // Tab indexes follow the add order below: 0 General, 1 User, 2 Node, 3 Services, 4 Account
        // Editor, and 5 Connected Users once Get from Engine has added it. Update is enabled on
        // User and Node only when the selected user carries the manager bit (mask 31), and it is
        // disabled on every other tab.
        consoleTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (consoleTabs.getSelectedIndex() == 2) {
                    if (selectedUser != null && selectedUser.getPrivileges().isMask_31_Manager())
                        updateButton.setEnabled(true);
                    else updateButton.setEnabled(false);
                } else if (consoleTabs.getSelectedIndex() == 1) {
                    if (selectedUser != null && selectedUser.getPrivileges().isMask_31_Manager())
                        updateButton.setEnabled(true);
                    else updateButton.setEnabled(false);
                }else updateButton.setEnabled(false);
                // The picker and engine controls are hidden on Services, Account Editor and
                // Connected Users, and shown on the first three tabs.
                if (consoleTabs.getSelectedIndex() == 3 ||
                        consoleTabs.getSelectedIndex() == 4 ||
                        consoleTabs.getSelectedIndex() ==5)
                    controlPanel.setVisible(false);
                else controlPanel.setVisible(true);
                // With zongbug on, Update is forced back on for any tab, after the checks above.
                if (zongbug) updateButton.setEnabled(true);
            }
        });

        generalTab.setLayout(new GridBagLayout());
        consoleTabs.add(generalTab);
        generalTab.setPreferredSize(new Dimension(580, 370));
        generalTab.setVisible(false);

        currentComputerLabel.setText("Current Computer");
        currentComputerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        currentComputerLabel.setLabelFor(tfCurrentComputer);
        // d sizes the labels and f sizes the fields; both are reused by the rows below so that the
        // two columns line up.
        Dimension d = new Dimension(140, 20);
        Dimension f = new Dimension(150, 20);
        currentComputerLabel.setPreferredSize(d);
        tfCurrentComputer.setEditable(false);
        // hostName was filled by init, which ran earlier in this constructor. If init threw before
        // the host lookup, the field shows an empty string.
        tfCurrentComputer.setText(hostName.toUpperCase());
        tfCurrentComputer.setPreferredSize(f);

        fullNameLabel.setText("Current User");
        fullNameLabel.setLabelFor(tfUser);
        fullNameLabel.setPreferredSize(d);
        fullNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tfUser.setEditable(false);
        // Guarded because init may have thrown before selectedUser was assigned; the field then
        // stays blank.
        if (selectedUser != null)
            tfUser.setText(selectedUser.getConsoleUserFullname());
        tfUser.setPreferredSize(f);

        lbUserInfo.setPreferredSize(d);
        lbUserInfo.setHorizontalAlignment(SwingConstants.RIGHT);
        lbUserInfo.setText("Selected User");
        tfUserInfo.setEditable(false);
        tfUserInfo.setPreferredSize(f);

        lbNodeList.setText("Responsible Nodes");
        lbNodeList.setLabelFor(nodeList);
        lbNodeList.setPreferredSize(d);
        lbNodeList.setHorizontalAlignment(SwingConstants.RIGHT);
        // The node list sits in a scroll pane with a permanent vertical bar, and single selection
        // allows at most one node to be picked at a time.
        JScrollPane jsp = new JScrollPane(nodeList);
        nodeList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jsp.setPreferredSize(new Dimension(152, 114));

        btReload.setText("Reload Connected Users");
        btReload.setPreferredSize(f);
        btReload.addActionListener(new ReloadUsersListener());

        btAddNode.setText("Responsible for Current computer?");
        Dimension d1 = new Dimension(260, 20);
        btAddNode.setPreferredSize(d1);
        btAddNode.addActionListener(new AddnodeListener());

        JScrollPane userDetails = new JScrollPane(userInfoTable);

        // Header values set here are lost whenever resetUserInfoTable replaces the model's data,
        // which is why that method passes the same column names again.
        userInfoTable.getColumnModel().getColumn(0).setHeaderValue("account privileges");
        userInfoTable.getColumnModel().getColumn(1).setHeaderValue("value");
        userInfoTable.getColumnModel().getColumn(0).setPreferredWidth(140);
        userInfoTable.getColumnModel().getColumn(1).setPreferredWidth(140);
        // The table is display-only: setEnabled(false) stops selection and editing, and
        // AUTO_RESIZE_OFF keeps the 140-pixel widths instead of stretching the columns to the
        // viewport.
        userInfoTable.setEnabled(false);
        userInfoTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // The three setRowColumn calls pass rows 14, 21 and 38. Counting from 0, these are the
        // positions of the blank-valued heading rows (permission mask, class mask, privileges) in
        // resetUserInfoTable's data array.
        PrivilegesTablePane.CellRender cellRender = new PrivilegesTablePane.CellRender();
        cellRender.setRowColumn(1,14);
        cellRender.setRowColumn(2,21);
        cellRender.setRowColumn(3,38);
        try {
            // Registering the renderer for Object makes it apply to every cell, since the default
            // table model reports Object as each column's class.
            userInfoTable.setDefaultRenderer(Class.forName("java.lang.Object"),cellRender);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        userDetails.setPreferredSize(new Dimension(260, 300));

        cb_NodePriv.setText("Take User Privilege as New Node Default Privilege");
        cb_NodePriv.setSelected(true);
        cb_NodePriv.setPreferredSize(d1);

        btAddNew.setText("Add New Node");
        btAddNew.addActionListener(new AddNewNodeListener());
        btAddNew.setPreferredSize(d);
        tfAddNode.setEditable(true);
        tfAddNode.setPreferredSize(f);

        // Every General-tab cell has weight 1.0, so spare space spreads evenly. Labels use no
        // fill, while fields and buttons fill horizontally with a 2-pixel right inset.
        int anchor = GridBagConstraints.CENTER;        
        int fill = GridBagConstraints.BOTH;
        generalTab.add(currentComputerLabel, new GridBagConstraints(0,0,1,1,1.0d,1.0d,anchor,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        generalTab.add(tfCurrentComputer, new GridBagConstraints(1,0,1,1,1.0d,1.0d,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        generalTab.add(fullNameLabel, new GridBagConstraints(0,1,1,1,1.0d,1.0d,anchor,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        generalTab.add(tfUser, new GridBagConstraints(1,1,1,1,1.0d,1.0d,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        generalTab.add(lbUserInfo, new GridBagConstraints(0,2,1,1,1.0d,1.0d,anchor,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        generalTab.add(tfUserInfo, new GridBagConstraints(1,2,1,1,1.0d,1.0d,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        generalTab.add(lbNodeList, new GridBagConstraints(0,3,1,1,1.0d,1.0d,anchor,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
        // The node list spans four rows (3 to 6), so the buttons continue at row 7.
        generalTab.add(jsp, new GridBagConstraints(1,3,1,4,1.0d,1.0d,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        generalTab.add(btReload, new GridBagConstraints(0,7,2,1,1.0d,1.0d,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        generalTab.add(btAddNode, new GridBagConstraints(0,8,2,1,1.0d,1.0d,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        // The privilege table starts at column 2, is three columns wide and eleven rows high,
        // covers rows 0 to 10 beside every left-hand control, and fills in both directions.
        generalTab.add(userDetails, new GridBagConstraints(2,0,3,11,1.0,1.0,anchor,fill,new Insets(0,0,0,0),0,0));
        generalTab.add(cb_NodePriv, new GridBagConstraints(0,9,2,1,1.0,1.0,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        generalTab.add(btAddNew, new GridBagConstraints(0,10,1,1,1.0,1.0,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));
        generalTab.add(tfAddNode, new GridBagConstraints(1,10,1,1,1.0,1.0,anchor,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,2),0,0));

        // The add order fixes the tab indexes that the change listener above tests.
        consoleTabs.add(userPrivTab);
        consoleTabs.add(nodePrivTab);
        consoleTabs.add(serviceTab);
        consoleTabs.add(accountEditor);

        // Both calls select tab 0. The titles are then set by index, so they must follow the add
        // order.
        consoleTabs.setSelectedComponent(generalTab);
        consoleTabs.setSelectedIndex(0);
        consoleTabs.setTitleAt(0, "General");
        consoleTabs.setTitleAt(1, "User");
        consoleTabs.setTitleAt(2, "Node");
        consoleTabs.setTitleAt(3, "Services");
        consoleTabs.setTitleAt(4, "Account Editor");
        try {
            // All five icons load inside one try, so a failure on any icon skips the remaining
            // ones and only its message is printed.
            consoleTabs.setIconAt(0,new ImageIcon(getClass().getResource("/gov/velvetro/controls/daq/security/help/BD21304_.gif")));
            consoleTabs.setIconAt(1,new ImageIcon(getClass().getResource("/gov/velvetro/controls/daq/security/help/personalizing.gif")));
            consoleTabs.setIconAt(2,new ImageIcon(getClass().getResource("/gov/velvetro/controls/daq/security/help/Host16.gif")));
            consoleTabs.setIconAt(3,new ImageIcon(getClass().getResource("/gov/velvetro/controls/daq/security/help/BD14578_.gif")));
            consoleTabs.setIconAt(4,new ImageIcon(getClass().getResource("/gov/velvetro/controls/daq/security/help/buddy.gif")));

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        mainPanel.add(controlPanel);
        userPicker.setEditable(true);
        userPicker.setMaximumRowCount(20);
        userPicker.setDebugGraphicsOptions(4);
        userPicker.setOpaque(true);
        // The picker entries are the key set of the uppercase username map, in whatever order that
        // key set yields.
        DefaultComboBoxModel userPickerModel = new DefaultComboBoxModel(ConsoleUserDirectory.getUpperCaseUsernameMap().keySet().toArray());
        userPicker.setModel(userPickerModel);
        // The editable combo shows the placeholder text. The item listener is attached after this
        // call, so selecting the placeholder here does not run init.
        userPicker.setSelectedItem("------Select a User------");
        Dimension dd = new Dimension(160,20);
        userPicker.setPreferredSize(dd);
        userPicker.addItemListener(new PickerItemListener());
        updateButton.setText("Update");
        updateButton.addActionListener(new UpdateListener());
        updateButton.setPreferredSize(dd);
        getServerB.setText("Get from Engine");
        getServerB.setPreferredSize(dd);
        getServerB.addActionListener(symAction);
        tfDae.setPreferredSize(dd);
        // The engine box lists AcnetNodeInfo objects and starts on the local engine. Because it is
        // editable, it can also return a typed String, which actionGetServer handles.
        tfDae.setModel(new DefaultComboBoxModel(AcnetNodeInfo.getEngines().toArray()));
        tfDae.setSelectedItem(DAEStatus.getLocalEngineNodeInfo());
        tfDae.setMaximumRowCount(20);
        tfDae.setEditable(true);
        // Control strip layout: the picker and Update sit on row 0, and Get from Engine and the
        // engine box on row 1. The left column anchors east and the right column west, so the
        // controls meet in the middle.
        controlPanel.add(userPicker,new GridBagConstraints(0,0,1,1,1.0d,1.0d,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,1,1,10),0,0));
        controlPanel.add(updateButton,new GridBagConstraints(1,0,1,1,1.0d,1.0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,1,0),0,0));
        controlPanel.add(getServerB,new GridBagConstraints(0,1,1,1,1.0d,1.0d,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,1,1,10),0,0));
        controlPanel.add(tfDae,new GridBagConstraints(1,1,1,1,1.0d,1.0d,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,1,1,0),0,0));
        
        
        // SymWindow is a second close handler, in addition to the frame itself registered above.
        // Both see each windowClosing event, and only SymWindow can exit the process.
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
    }

    /**
     * Reloads every panel for another user by Kerberos name, through init.
     */
    public void setNewUser(String kname) {
        init(kname);
    }

    public SecurityConsoleFrame() {
        this(null);
    }

    /*
     * for testing purpose, we add this main to test the GUI.
     */    
    public static void main(String args[]) {
        // Any Throwable while building or showing the test frame is printed and ends the process
        // with status 1.
        try {
        	SecurityConsoleFrame df = new SecurityConsoleFrame();
        	df.setVisible(true);
            
       } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /*
    ** addNotify() enlarges the frame once by its insets and the menu bar height
    */
    public void addNotify() {
        // The size is read before super.addNotify, which creates the native peer and makes the
        // insets available. On first display this is the 600 by 450 size from setBounds.
        final Dimension d = getSize();
        super.addNotify();

        // The guard makes the enlargement happen only once per frame, even if the peer is created
        // again later.
        if (frameSizeAdjusted) {
            return;
        }
        frameSizeAdjusted = true;

        JMenuBar mb = getRootPane().getJMenuBar();
        int mbheight = 0;
        if (mb != null) {
            mbheight = mb.getPreferredSize().height;
        }

        Insets ins = getInsets();
        // The requested size is treated as the content area, and decorations are added around it.
        // For example, with insets 4, 4, 30, 4 and a 22-pixel menu bar, 600 by 450 becomes 608 by
        // 506.
        setSize(ins.left + ins.right + d.width, ins.top + ins.bottom + d.height + mbheight);
    }

    /**
     * Called from SymWindow when this frame is closed. With exitLevel 1 the JVM exits; otherwise
     * the frame is hidden, and the frame's own windowClosing disposes it.
     */
    void SecurityConsoleFrame_windowClosing(WindowEvent event) {
        if (exitLevel == 1 )
            System.exit(0);
        setVisible(false);
    }

    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            // The source check ties the handler to this frame.
            if (object == SecurityConsoleFrame.this)
                SecurityConsoleFrame_windowClosing(event);
        }
    } 

    void FileExit_actionPerformed(ActionEvent event) {
        // Exit repeats windowClosing's teardown. Its dispose call raises windowClosed, not
        // windowClosing, so SymWindow never sees it and exitLevel is not consulted.
        pt("1.security window closing");
        setVisible(false); //hide the Frame
        isManager = false;
        // Clearing both static flags makes securityCheck return false for every instance until
        // they are set again.
        isSecurityChecked = false;
        disconnectUsers();
        dispose();
        System.gc();
     }

    void FileAbout_actionPerformed(ActionEvent event) {
    }

    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            // Sources are matched by identity against the component fields, so each must be the
            // same instance the listener was added to.
            if (object == FileExit)
                FileExit_actionPerformed(event);
            else if (object == FileAbout)
                FileAbout_actionPerformed(event);
            else if (object == tooltipMi)
                toggleToolTip(!tooltipOn);
            else if (object == getServerB)
                actionGetServer();
        }    
    }

    /**
     * Picks the DaqUser for the engine chosen in tfDae and shows that engine's connected users on
     * tab 5.
     */
    public void actionGetServer() {
        DaqUser du;
        // The frame's own DaqUser is reused when the selection equals its DAE node name. Otherwise
        // a new one is obtained under the name Security.
        if (tfDae.getSelectedItem().equals(daqUser.getDAENodeName())) {
            du = daqUser;
        } else {
            // The name comes from getName for an AcnetNodeInfo entry, and from toString for text
            // typed into the editable box.
            String et = tfDae.getSelectedItem() instanceof AcnetNodeInfo ? ((AcnetNodeInfo) tfDae.getSelectedItem()).getName() : tfDae.getSelectedItem().toString();
            pt("text = " + et);
            // Names starting with CTL get a fixed suffix appended before the lookup; other names
            // are used as they stand.
            if (et.startsWith("CTL"))
                et += "pc.lab.example";
            du = DaqUser.get("Security", et);
        }

        // On the first call the panel is built from du, added as tab 5, and the method returns, so
        // setServerUsers runs only on later calls.
        if (serverPrivileges == null) {
            serverPrivileges = new ConnectedUserPrivileges(du);
            if (consoleTabs.indexOfComponent(serverPrivileges) < 0) {
                consoleTabs.add(serverPrivileges);
                consoleTabs.setTitleAt(5,"Connected Users");
                consoleTabs.setSelectedIndex(5);
                return;
            }
        }
        // Later calls reuse the same panel and point it at the engine that is now selected.
        serverPrivileges.setServerUsers(du);
        consoleTabs.setSelectedIndex(5);
    }

    /**
     * tooltipOn is static, so the state is shared by every console window, but only this frame's
     * components and its two PrivTabs are updated.
     */
    public void toggleToolTip(boolean b) {
        pt("SecurityConsoleFrame-->toggleToolTip="+b);
        tooltipOn = b;
        if (userPrivTab != null) userPrivTab.toggleToolTip(tooltipOn);
        if (nodePrivTab != null) nodePrivTab.toggleToolTip(tooltipOn);
        if (tooltipOn) {
            FileAbout.setToolTipText("about the user security console");
            FileExit.setToolTipText("close user security console");
            tooltipMi.setToolTipText("disable bubble help");
            userPicker.setToolTipText("select a user from drop down list");
            updateButton.setToolTipText("update change");
            tfCurrentComputer.setToolTipText("the computer owned by current user");
            tfUser.setToolTipText("current user");
            nodeList.setToolTipText("the computers registered by this user");
            // The per-user tips name the selected user and are set only when one exists. With no
            // user, those three components keep whatever tip they had before.
            if (selectedUser != null) {
                btAddNode.setToolTipText("register computer " + hostName + " for " + selectedUser.getConsoleUsername());
                userInfoTable.setToolTipText(selectedUser.getConsoleUsername() + " privilege information");
                btAddNew.setToolTipText("register another computer for " + selectedUser.getConsoleUsername());
            }
            tfAddNode.setToolTipText("input new computer name");
            btReload.setToolTipText("reload engine cached users");
            cb_NodePriv.setToolTipText("whether assigning user's privilege to the new node");
            tooltipMi.setText("Turn Tooltip off");
        } else {
            FileAbout.setToolTipText(null);
            FileExit.setToolTipText(null);
            tooltipMi.setToolTipText("enable bubble help");
            userPicker.setToolTipText(null);
            updateButton.setToolTipText(null);
            tfCurrentComputer.setToolTipText(null);
            tfUser.setToolTipText(null);
            nodeList.setToolTipText(null);
            btAddNode.setToolTipText(null);
            userInfoTable.setToolTipText(null);
            btAddNew.setToolTipText(null);
            tfAddNode.setToolTipText(null);
            btReload.setToolTipText(null);
            cb_NodePriv.setToolTipText(null);
            tooltipMi.setText("Turn Tooltip on");

        }
    }

    class AddnodeListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            btAddNode.setEnabled(false);
        }
    }

    class AddNewNodeListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
        }
    }

    class ReloadUsersListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Asks DaqUser to reload its connected users; the Connected Users tab is not refreshed
            // here.
            DaqUser.reloadConnectedUsers();
        }
    }

    class UpdateListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        }
    }

    class PickerItemListener implements ItemListener {
    	/**
    	 * JComboBox reports both the deselected item and the newly selected item. This handler
    	 * ignores the event's item and state and reads the current selection each time.
    	 */
    	public void itemStateChanged(ItemEvent event) {
            // The cast expects a String item, which holds for the map keys and for text typed into
            // the editable picker.
            String key = (String)userPicker.getSelectedItem();
            if (key == null) return;
            if (classBugs) System.out.println("itemStateChanged --->" + key);
            // init already rebuilds the table and the user field. The two lines after it repeat
            // that for the same user, and here the name is trimmed.
            init(key);
            resetUserInfoTable(selectedUser);
            tfUserInfo.setText(selectedUser.getConsoleUserFullname().trim());
        }
    }

    /**
     * Rebuilds the General tab's two-column table from the user's Privileges and from the
     * telephone entry init stored in teleUser, so init must have run for this user first.
     */
    private void resetUserInfoTable(ConsoleUserEntry aUser) {
        Privileges p = aUser.getPrivileges();
        // Without privileges, the previous rows stay in place.
        if (p == null) return;
        // Builds 55 rows. The account fields come first, then a blank heading row at index 14
        // before the unlock settings, at 21 before bits 1 to 16, and at 38 before bits 17 to 31,
        // with bit 0 last. Masks are shown in uppercase hex, so a permission value of 255 shows as
        // 0xFF. A cleared bit shows as an empty cell.
        Object [][] data = {
                {"Kerberos Name",p.getPerson().getKerberosName().trim()},
                {"Account Name", p.getPerson().getAccountName()},
                {"User Fullname", p.getPerson().getUserFullName()},
                {"Console User Id", String.valueOf(p.getPerson().getConsoleUserId())},
                {"Email Address", p.getPerson().getEmailAddress()},
                {"Fermi Id", p.getPerson().getFermiId()},
                {"Section", p.getPerson().getSection()},
                {"Mail Station", p.getPerson().getMailStation()},
                {"Phone Extension", p.getPerson().getPhoneExtension()},
                {"Location", teleUser.getLocation()},
                {"User Node", p.getUserNode()},
                {"Entry Id", String.valueOf(p.getEntityId())},
                {"Permission", "0x" + Integer.toHexString(p.getPermissions()).toUpperCase()},
                {"Class Mask","0x"+ Integer.toHexString(p.getClassMask()).toUpperCase()},
                {"permission mask", ""},
                {"Defaullt Unlock",String.valueOf(p.isDefaultUnlocked())},
                {"Current Unlock",String.valueOf(p.isCurrentUnlocked())},
                {"Allow Unlock", String.valueOf(p.isAllowUnlock())},
                {"Offsite Allow", String.valueOf(p.isOffsiteAllowed())},
                {"Max Unlock Time", String.valueOf(p.getUnlockTime())},
                {"App Timeout", String.valueOf(p.getApTimeout())},
                {"class mask",""},
                {"1.MCR", p.isMask_1_MCR()?"Yes":""},
                {"2.RemoteMCR", p.isMask_2_RemoteMCR()?"Yes":""},
                {"3.CHL", p.isMask_3_CHL()?"Yes":""},
                {"4.MCRCC", p.isMask_4_MCRCC()?"Yes":""},
                {"5.DZero", p.isMask_5_DZero()?"Yes":""},
                {"6.CDF", p.isMask_6_CDF()?"Yes":""},
                {"7.WebUser", p.isMask_7_WebUser()?"Yes":""},
                {"8.Minimal", p.isMask_8_Minimal()?"Yes":""},
                {"9.Operations", p.isMask_9_Operations()?"Yes":""},
                {"10.KTev", p.isMask_10_KTev()?"Yes":""},
                {"11.Accelprgmmer", p.isMask_11_AccelPrgmmer()?"Yes":""},
                {"12.Meson", p.isMask_12_Meson()?"Yes":""},
                {"13.Proton", p.isMask_13_Proton()?"Yes":""},
                {"14.CentralOther", p.isMask_14_CentralOther()?"Yes":""},
                {"15.CentralServ", p.isMask_15_CentralServ()?"Yes":""},
                {"16.PBar", p.isMask_16_Pbar()?"Yes":""},
                {"privileges", ""},
                {"17.FSWriteOK", p.isMask_17_FSWriteOK()?"Yes":""},
                {"18.Development", p.isMask_18_Development()?"Yes":""},
                {"19.Collider", p.isMask_19_Collider()?"Yes":""},
                {"20.Linac", p.isMask_20_Linac()?"Yes":""},
                {"21.Booster", p.isMask_21_Booster()?"Yes":""},
                {"22.Main Ingector", p.isMask_22_MainInjector()?"Yes":""},
                {"23.Switch Yard", p.isMask_23_SwitchYard()?"Yes":""},
                {"24.Tevatron", p.isMask_24_Tevatron()?"Yes":""},
                {"25.NuMI", p.isMask_25_NuMI()?"Yes":""},
                {"26.BooNE", p.isMask_26_BooNE()?"Yes":""},
                {"27.RF", p.isMask_27_RF()?"Yes":""},
                {"28.Frig", p.isMask_28_Frig()?"Yes":""},
                {"29.RPC", p.isMask_29_RPC()?"Yes":""},
                {"30.RemoteSet", p.isMask_30_RemoteSet()?"Yes":""},
                {"31.Manager", p.isMask_31_Manager()?"Yes":""},
                {"0.Unused", p.isMask_0_unused()?"Yes":""}
        };
        // setDataVector rebuilds the columns, so the header names are passed again and the
        // 140-pixel widths are reapplied below.
        Object [] columnName = {"account privileges","value"};
        ((DefaultTableModel)userInfoTable.getModel()).setDataVector(data, columnName);
        userInfoTable.getColumnModel().getColumn(0).setPreferredWidth(140);
        userInfoTable.getColumnModel().getColumn(1).setPreferredWidth(140);
    }

    /**
     * Loads everything for one user: the directory entry, the phone entry, the node list, the
     * table, the add-node button and both PrivTabs. It runs on the calling thread, which is the
     * event thread for picker selections.
     */
    protected void init(String keyName) {
        // The key is trimmed before the Kerberos lookup. The id of the returned entry drives the
        // phone lookup and both queries below.
        selectedUser = ConsoleUserDirectory.getEntryByKerberos(keyName.trim());
        teleUser = FermiTelephoneDirectory.getTelephoneEntryByConsoleUserId(selectedUser.getConsoleUserId());
        selectedConsoleUserId = selectedUser.getConsoleUserId();
        CachedResultSet rs = null;
        // Selects undeleted node-type privilege rows for this user. The privilege type is quoted
        // with PQLQuote, and the numeric id is appended directly.
        String sql1 = "select * from secadmin.privilege_pool where deleted = 0 and privilege_type="
                + DbServer.PQLQuote(Privileges.PRIVILEGE_NODE)
                + " and console_user_id = " + selectedUser.getConsoleUserId();

        // A fresh list model is filled and then swapped in, so on a query failure the list shows
        // only the rows added before the error.
        DefaultListModel nodeLists = new DefaultListModel();
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(sql1);
            for (int i = 0; i < rs.size(); i++) {
                nodeLists.addElement(rs.get(i, "node_name").toString());
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        nodeList.setModel(nodeLists);
        
        resetUserInfoTable(selectedUser);

        if (selectedUser != null)
            tfUserInfo.setText(selectedUser.getConsoleUserFullname());

        try {
            // hostName is refreshed on every init. It also feeds the Current Computer field and
            // the add-node tooltip.
            hostName = InetAddress.getLocalHost().getHostName();
            if (classBugs) System.out.println("hostName = " + hostName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Checks whether this user already has an undeleted row of any privilege type for the
        // local host.
        String sql2 = "select * from secadmin.privilege_pool where deleted = 0 and console_user_id = " + selectedUser.getConsoleUserId() + " and node_name = " + DbServer.PQLQuote(hostName);

        CachedResultSet rs2 = null;
        try {
            if (classBugs) System.out.println("----security console sql1 = " + sql2);
            rs2 = DbServer.getDbServer("adbs").executeQuery(sql2);
            // An existing row disables the add-current-computer button, and no row enables it. On
            // a query error the button keeps its previous state.
            if (rs2.size() > 0) {
                btAddNode.setEnabled(false);
            } else btAddNode.setEnabled(true);

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        userPrivTab.reset(selectedUser.getPrivileges());
        try {
            Date doubleBegin = new Date();
            // The node query runs a second time, timed under classBugs, and its result goes to the
            // Node tab. If this run throws, rs still holds the first run's result, or null if both
            // runs failed.
            rs = DbServer.getDbServer("adbs").executeQuery(sql1);
            if (classBugs) System.out.println("second time rs time = " + (new Date().getTime() - doubleBegin.getTime()));
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        nodePrivTab.reset(rs);
    }

    /**
     * Reloads the picker from getNewUpperCaseUsernameMap and shows the placeholder again.
     */
    protected void refresh() {
        DefaultComboBoxModel cb = new DefaultComboBoxModel(ConsoleUserDirectory.getNewUpperCaseUsernameMap().keySet().toArray());
        userPicker.setModel(cb);
        userPicker.setSelectedItem("------Select a User------");

    }

    public void setDaqUser(DaqUser daqUser) {
        this.daqUser = daqUser;
    }

    /**
     * classBugs enables the console prints in init and in the picker listener. It is static, so it
     * applies to all instances.
     */
    public static void setClassBugs(boolean b) {
        classBugs = b;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Debug print gated on zongbug, the same flag that forces Update on in the tab listener.
     */
    private static void pt(String s) {
        if (zongbug) System.out.println("\ndebug\n" + s );
    }

    /**
     * Returns isManager only after isSecurityChecked is set. Both flags are static and are cleared
     * when a console closes through Exit or the close box.
     */
    public static boolean securityCheck() {
        if (isSecurityChecked)
            return isManager;
        return false;
    }

    public void windowActivated(WindowEvent windowevent) {
    }

    public void windowOpened(WindowEvent windowevent) {
    }

    /**
     * The frame's own close handler hides the frame, clears the static manager flags, then
     * disposes. JFrame's default close operation only hides the frame, so the dispose call here is
     * what releases it.
     */
    public void windowClosing(WindowEvent windowevent) {
        pt("2.security window closing");
        setVisible(false); //hide the Frame
        isManager = false;
        isSecurityChecked = false;
        disconnectUsers();
        dispose();
        System.gc();
    }

    void disconnectUsers() {
    }

    public void windowDeactivated(WindowEvent windowevent) {
    }

    public void windowClosed(WindowEvent windowevent) {
    }

    public void windowIconified(WindowEvent windowevent) {
    }

    public void windowDeiconified(WindowEvent windowevent) {
    }

    /**
     * hostName holds the local host name set by init; it stays empty until init reaches the
     * lookup.
     */
    String s = "", hostName = "";
    /**
     * Copy of the selected user's console id, set by init.
     */
    int selectedConsoleUserId = 0;
    /**
     * Set by init and read by the tab listener, the tooltips and the table; it is null until init
     * assigns it.
     */
    private ConsoleUserEntry selectedUser;
    /**
     * Telephone directory entry for selectedUser, used for the Location row.
     */
    private FermiTelephoneEntry teleUser;
    private DaqUser daqUser;

    JPanel                  mainPanel = new JPanel();
    JPanel                  generalTab = new JPanel();
    JTabbedPane             consoleTabs = new JTabbedPane();
    PrivTab                 userPrivTab = new PrivTab();
    PrivTab                 nodePrivTab = new PrivTab();
    ServiceTab              serviceTab = new ServiceTab();
    AccountEditor           accountEditor = new AccountEditor();
    /**
     * Created on the first Get from Engine and reused after that.
     */
    ConnectedUserPrivileges serverPrivileges = null;

    JLabel  currentComputerLabel = new JLabel();
    JLabel  fullNameLabel = new JLabel();
    JLabel  lbNodeList = new JLabel();
    JLabel  lbUserInfo = new JLabel();

    JTextField tfUserInfo = new JTextField();
    JTextField tfCurrentComputer = new JTextField();
    JTextField tfUser = new JTextField();

    JList         nodeList        = new JList();
    JButton       btAddNode       = new JButton();
    /**
     * Starts as 60 empty rows by 2 columns; resetUserInfoTable replaces the data with 55 rows.
     */
    JTable        userInfoTable   = new JTable(60,2);
    JButton       btAddNew        = new JButton();//add new node for selected user
    JTextField    tfAddNode       = new JTextField();
    JButton       btReload        = new JButton();
    JCheckBox     cb_NodePriv     = new JCheckBox();
    /**
     * Holds the picker, Update, Get from Engine and the engine box; it is hidden on tabs 3 to 5.
     */
    JPanel        controlPanel    = new JPanel(new GridBagLayout());
    JComboBox     userPicker      = new JComboBox();
    JButton       updateButton    = new JButton();
    JButton       getServerB      = new JButton();
    JComboBox     tfDae           = new JComboBox();

    JMenuBar  DAETestMenu   = new JMenuBar();
    JMenu     FileMenu      = new JMenu();
    JMenu     JobsMenu      = new JMenu();
    JPopupMenu popupMenu    = new JPopupMenu("property");
    JSeparator  FileSeparator = new JSeparator();
    JMenuItem   FileAbout     = new JMenuItem();
    JMenuItem   FileExit      = new JMenuItem();
    JMenuItem   tooltipMi     = new JMenuItem();

    /**
     * Set by the first addNotify so that the size enlargement is applied only once.
     */
    boolean frameSizeAdjusted = false;
    /**
     * Static, so shared by all console windows; read by securityCheck and cleared on close.
     */
    private static boolean isManager = false;   //indicate this man is manage or not
    private static boolean isSecurityChecked = false;
    /**
     * Static tooltip state shared across windows; it starts off.
     */
    private static boolean tooltipOn = false;
    static transient boolean classBugs = false;
    /**
     * Enables pt output and forces Update on in the tab listener.
     */
    private static boolean zongbug = false;
    /**
     * A value of 1 makes a close-box close exit the JVM; other values only hide and dispose the
     * frame.
     */
    private int exitLevel = 0;

}
