/*
 * Swing editor for database rows that attach devices, as scalar, snapshot or FTP entries, to cases
 * grouped under usages. The constructor reads usages and cases into a JTree, and each usage's
 * device rows are read the first time that usage is selected, or for all usages before a find or
 * reload; usageNodes, caseNodes and the tree model form the in-memory copy every action works on.
 * Add, remove, copy and paste, rename, bulk insert and batch file commands build SQL text, commit
 * it through Utilities or ADBS, then mirror the change into the tree, and most of them record an
 * audit entry. One undo slot, either undoType with undoAddNode and undoRemoveNode or the two undo
 * lists for group changes, lets the last change be reversed, and a successful reversal records its
 * own inverse. Tree listeners and most commands first call checkSomethingChanged so pending edits
 * in the visible device panel are applied or declined before anything else moves.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.kerberos.protocol.http.HttpURLConnection;
import gov.velvetro.controls.tools.swingworkerv3.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements Printable so the Print menu item can pass the frame itself to the PrinterJob, which
 * then calls print once per page. ADBS and BDBS, the query handles used throughout, are not
 * declared in this class and so reach it through the DbServer.Constants interface.
 */
public class SDAEdit extends JFrame implements Printable, DbServer.Constants
{
    private static final long serialVersionUID = 1L;
    /**
     * Set by the constructor and returned by sharedInstance; print and the Print menu item also go
     * through it, so the code works with one SDAEdit frame per JVM.
     */
    static SDAEdit instance;

    /**
     * usageNodes maps usage number to its tree node and is filled once by getUsageCases. caseNodes
     * maps case number to its node across every usage; because the key is the case number alone, a
     * second case row with the same number replaces the first in the map while both stay in the
     * tree.
     */
    TreeMap<Integer,NodeInfo> usageNodes = new TreeMap<>();
    TreeMap<Integer,DefaultMutableTreeNode> caseNodes = new TreeMap<>();
    JPanel bodyPanel = new JPanel();
    JPanel bodyTopPanel = new JPanel();
    
    /**
     * Built by createTopButtons and null until then, so the constructor calls createTopButtons
     * just before adding it to the layout.
     */
    JPanel topButtonPanel = null;

    /**
     * Left null by the initializers and built by createPanels in the constructor; the tree
     * selection listener synchronizes on all three, so they must exist before the first selection
     * event.
     */
    ScalarInfoPanel displayScalarInfoPanel = null;
    SnapshotInfoPanel displaySnapshotInfoPanel = null;
    FTPInfoPanel displayFTPInfoPanel = null;
    JRadioButton autoCommitRB = new JRadioButton("Auto Commit", true);

    /**
     * Created with argument 2, added hidden to the centre column and hidden again by every
     * hidePanels call; setUserMode keeps their mode in step with the single-device panels.
     */
    ScalarInfoPanel scalarInfoPanelMultiple = new ScalarInfoPanel(2);
    SnapshotInfoPanel snapshotInfoPanelMultiple = new SnapshotInfoPanel(2);
    FTPInfoPanel ftpInfoPanelMultiple = new FTPInfoPanel(2);
    CaseInfoPanel displayCaseInfoPanel = new CaseInfoPanel();
    JPanel tmpInfoPanel = null;
    JTextArea jtmpText = null;

    /**
     * Holds the Scalar, Snapshot and FTP tabs; showDeviceInfo and showDevicePanel find tabs by
     * these titles with indexOfTab, so the titles passed to addTab must not change.
     */
    JTabbedPane displayDeviceInfoPanel = new JTabbedPane();
    /**
     * Current case and usage are the target for add and paste. The tree listeners keep them in
     * line with the selection: a device sets both from its parent chain, a case sets case and
     * usage, and a usage clears the case.
     */
    CaseNodeInfo currentCaseSelection = null;
    NodeInfo currentUsageSelection = null;
    
    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    PickDeviceSingleFieldPanel pickDeviceSinglePanel = new PickDeviceSingleFieldPanel();
    JDialog pickDialog = null;
    JTabbedPane pickTabbedPane = new JTabbedPane();
    PickDeviceLocal pickDeviceLocalPanel = new PickDeviceLocal();

    BulkInsertFrame bulkInsertFrame = null;
    int deviceType = -1;

    /**
     * currentDeviceNode is set when exactly one device is selected and cleared when a case or
     * usage is selected, expanded or collapsed, or after a remove. copyOfDeviceNode is a clone
     * held for pasting; it and copyOfDeviceNodeList are never both filled, since each copy path
     * clears the other.
     */
    DeviceNodeInfo currentDeviceNode = null;
    DeviceNodeInfo copyOfDeviceNode = null; // for single copy

    JTree tree = null;
    DefaultTreeModel treeModel = null;

    JButton copyButton = new JButton("Copy");
    JButton pasteButton = new JButton("Paste");
    /**
     * undoButton and the undo state below are static, so they belong to the class rather than the
     * frame; every undoable action sets undoType and either the single nodes or the two undo
     * lists.
     */
    static JButton undoButton = new JButton("Undo");

    JMenuBar menuBar;
    JRadioButtonMenuItem displayUpdateMessagesMI;
    JMenuItem userModemi;

    /**
     * Values of undoType. DONTHAVE means nothing to undo; ADD, REMOVE and UPDATE work on
     * undoAddNode and undoRemoveNode, and the three MULTIPLE values on undoListAdd and
     * undoListRemove.
     */
    final static int DONTHAVE = -1;
    static int undoType = -1;
    final static int ADD = 0;
    final static int REMOVE = 1;
    final static int UPDATE = 2;
    final static int MULTIPLEUPDATE = 3;
    final static int MULTIPLEREMOVE = 4;
    final static int MULTIPLEADD = 5;
    /**
     * For REMOVE the node taken out of the tree, for ADD the node put in; an UPDATE keeps the old
     * version in undoRemoveNode and the new one in undoAddNode so undoAction can swap them.
     */
    static DefaultMutableTreeNode undoRemoveNode = null;
    static DefaultMutableTreeNode undoAddNode = null;

    HelpSet hs = null;
    HelpBroker hb = null;
    long starttime = 0;
    long endtime = 0;

    /**
     * Created by checkPermissions only when printing is allowed; the Print menu item does nothing
     * while it is null. maxNumPages starts at 1 so the first print call, for page 0, always
     * renders and then sets the real page count.
     */
    PrinterJob printJob = null;
    int maxNumPages = 1;

    /**
     * Both default to true and are set by checkPermissions from the security manager;
     * createMenuBar disables Print and Exit when they end up false, so checkPermissions must run
     * first.
     */
    boolean printAccess = true;
    boolean exitAccess = true;

    SearchResultsFrame searchResultsFrame = null;
    /**
     * Records which action opened the device picker: 0 find, 1 bulk insert, 2 add and 4 change
     * name, set just before findDevice or pickDevice is called.
     */
    int PICKDEVICEACTION;
    boolean adding = false;

    ArrayList multipleEditNodes = new ArrayList();
    
    int SCALAR = 1;
    int SNAPSHOT = 2;

    int whichoneMultiple = -99;
    /**
     * undoListAdd holds the clones written by the last multiple add and undoListRemove the nodes
     * deleted by the last multiple remove; doMultipleUpdateUndo swaps the two after each undo.
     * copyOfDeviceNodeList holds the clones from a multiple copy.
     */
    ArrayList<DefaultMutableTreeNode> undoListAdd = new ArrayList<DefaultMutableTreeNode>();
    ArrayList<DefaultMutableTreeNode> undoListRemove = new ArrayList<DefaultMutableTreeNode>();
    ArrayList<DefaultMutableTreeNode> copyOfDeviceNodeList = new ArrayList<DefaultMutableTreeNode>();
    
    DaqUser defaultDAQUser = null;
    /**
     * Static so that processArg, run from main before the frame exists, can replace it with the
     * -daename= value; the constructor then builds the DaqUser with it.
     */
    static String defaultDAEName = "nova";
    /**
     * Toggled by the Display menu radio item; when false, notifyUpdate still shows its message but
     * skips the reload question.
     */
    boolean promptForTableUpdates = true;

    ListenForUpdates stateListener = null;

    static boolean askingIfWantUpdate = false;

    /**
     * Obsolete device nodes found while loading, collected for Remove Obsolete Devices; only
     * usages whose devices have been loaded contribute to it.
     */
    ArrayList<DefaultMutableTreeNode> obsoleteList = new ArrayList<DefaultMutableTreeNode>();

    /**
     * Absolute path of the last batch file chosen, handed to the next JFileChooser.
     */
    String currentFileChooserPath = null;
    
    /**
     * Builds the whole frame while the splash screen shows progress. The order matters: instance
     * and Utilities.parent are set first, the DaqUser exists before getUserInfo reads the account,
     * the help broker exists before createMenuBar decides whether to wire the help items, and
     * usages and cases are loaded before the JTree is built on them.
     */
    public SDAEdit()
    {
	super("SDA Edit");
	instance = this;
	Utilities.parent = instance;
	Utilities.splashScreen.setVisible(true);
	defaultDAQUser = new DaqUser("EventDataItem", defaultDAEName);
	// Points DaqUser at the same node name the DaqUser above was built with, the default or the
	// -daename= value.
	DaqUser.specifyDAENode(defaultDAEName);

	Utilities.splashScreenUpdate("get user information...");
	// Leaves Utilities.username null when the account lookup fails or the name does not validate;
	// actions that write to the database check for a username before going on.
	getUserInfo();
	Utilities.splashScreenUpdate("create GUI...", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
	// The three device panels are built now because the tree selection listener below synchronizes
	// on them, and synchronizing on a null reference would throw.
	createPanels();
	getContentPane().add(bodyPanel);
	bodyPanel.setLayout(new BorderLayout());
	
	Utilities.splashScreenUpdate("Initialize Help...", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
	if (Utilities.debug)
	    starttime = System.currentTimeMillis();
	// A failure to load the help set is only printed; hb stays null and createMenuBar and
	// createTopButtons then add no help listeners.
	try
	{
	    URL hsurl = new URL("http://help.example/notify/sdaedit/SDAEditHelp.hs");
	    hs = new HelpSet(null, hsurl);
	    hb = hs.createHelpBroker();
	    hb.setLocation(new java.awt.Point(200, 200));
	}
	catch (Exception e)
	{
	    System.out.println("Helpset not found " + e);
	}
	if (Utilities.debug)
	{
	    endtime = System.currentTimeMillis();
	    System.out.println("Help took " + (endtime-starttime)/1000 + " seconds");
	}
	
	Utilities.splashScreenUpdate("Check permissions...", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
	checkPermissions();
	createMenuBar();
	menuBar.setBounds(0, 0, 500, 30);
	setJMenuBar(menuBar);

	// Root node; it is hidden below, so the usages appear as the top level of the tree.
	DefaultMutableTreeNode top = new DefaultMutableTreeNode("Usage");

	if (Utilities.debug)
	    starttime = System.currentTimeMillis();
	if (Utilities.debug)
	{
	    endtime = System.currentTimeMillis();
	    System.out.println("Connecting to db took " + (endtime-starttime)/1000 + " seconds");
	}

	Utilities.splashScreenUpdate("Get Usages and Cases", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
	if (Utilities.debug)
	    starttime = System.currentTimeMillis();
	// Fills top with one node per usage and hangs every unsuppressed case under its usage; devices
	// are not read here but per usage on first selection.
	getUsageCases(top);
	if (Utilities.debug)
	{
	    endtime = System.currentTimeMillis();
	    System.out.println("Getting usage/cases took " + (endtime-starttime)/1000 + " seconds");
	}
	
	tree = new JTree(top);
	treeModel = (DefaultTreeModel)tree.getModel();

	Utilities.splashScreenUpdate("Get audit trail variables", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
	Utilities.auditTrailInfo();
	// Discontiguous selection lets the user pick several devices for Copy Multiple, Remove
	// Multiple and a multiple paste.
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	tree.setRootVisible(false);
	// Registering the tree with ToolTipManager is needed for the per-node tool tips that
	// MyRenderer sets to appear.
	ToolTipManager.sharedInstance().registerComponent(tree);
	Utilities.splashScreenUpdate("Load Images...", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
	// Loads the icons through a SwingWorker; the custom renderer is installed only once they are
	// all assigned.
	loadImages();
	
	Utilities.splashScreenUpdate("Initialize tree listeners ...", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
	// Routes each selection change: pending edits are applied or declined first, then the node
	// type decides what is shown and which of currentDeviceNode, currentCaseSelection and
	// currentUsageSelection change. When checkSomethingChanged returns false the tree selection
	// has still moved, but the state fields and panels stay on the previous item.
	tree.addTreeSelectionListener(new TreeSelectionListener()
	{
	    public void valueChanged(TreeSelectionEvent e)
	    {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		// The selection is captured before any edit is applied, so it can be set again at the end
		// for a device selection.
		TreePath[] selPaths = tree.getSelectionPaths();
		// clearSelection in the expansion listener fires this listener with no selected node, and
		// nothing happens then.
		if (node == null)
		    return;
		// Locks the three device panels in a fixed order, scalar, snapshot, FTP, for the whole
		// decision.
		synchronized (displayScalarInfoPanel)
		{
		    synchronized (displaySnapshotInfoPanel)
		    {
			synchronized (displayFTPInfoPanel)
			{
			    if (checkSomethingChanged("Before going to another device should\nthe current one be saved?"))
			    {
				// A device leaf selected alone becomes current and its case and usage are taken
				// from its parent chain, device to case to usage; with several nodes selected the
				// panels are hidden so none is edited.
				if (node.isLeaf() && 
				    (node instanceof DeviceScalarNodeInfo || 
				     node instanceof DeviceSnapshotNodeInfo ||
				     node instanceof DeviceFTPNodeInfo))
				{
				    if (tree.getSelectionCount() == 1)
				    {
					currentDeviceNode = (DeviceNodeInfo)node;
					currentCaseSelection = (CaseNodeInfo)node.getParent();
					currentUsageSelection = (NodeInfo)currentCaseSelection.getParent();
   					// Paste is offered here only if a single device copy exists; a multiple copy
   					// list is offered when a case is selected.
   					if (copyOfDeviceNode != null)
					    pasteButton.setEnabled(true);
					showDeviceInfo(node);
				    }
				    else
					hidePanels();
				}
				else if (node.isLeaf() && node instanceof DeviceObsoleteInfo)
				    showObsoleteDevice((DeviceObsoleteInfo)node);
				else if (node instanceof CaseNodeInfo)
				{
				    // A case selection shows the case panel and becomes the paste target; paste is
				    // enabled for either kind of copy.
				    showCaseInfo((CaseNodeInfo)node);
				    currentCaseSelection = (CaseNodeInfo)node;
				    if (copyOfDeviceNode != null || copyOfDeviceNodeList.size() != 0)
					pasteButton.setEnabled(true);
				    currentDeviceNode = null;
				    currentUsageSelection = (NodeInfo)node.getParent();
				}
				else
				{
				    // A usage node loads its devices on the first click only, since getDevices
				    // returns at once after devicesLoaded is set; any other node just hides the
				    // panels.
				    if (node instanceof NodeInfo)
				    {
					currentUsageSelection = (NodeInfo)node;
					setCursor(Utilities.waitCursor);
					getDevices((NodeInfo)node);
					setCursor(Utilities.defaultCursor);
				    }
				    hidePanels();
				    currentDeviceNode = null;
				    currentCaseSelection = null;
				    pasteButton.setEnabled(false);
				}
				// Puts back the paths captured above after a device selection, so the selection
				// stays as the user made it after the panel work.
				if (currentDeviceNode != null)
				{
				    tree.setSelectionPaths(selPaths);
				}
			    }
			    else
				Utilities.informationMsg("if want to proceed need to finish " +
							 "current operation or cancel the unfinished.");
			}
		    }
		}		
	    }
	});
	// Collapse and expand clear the selection and the current device, so no panel stays bound to a
	// node that may now be hidden. Both ask about pending edits first, as selection does.
	tree.addTreeExpansionListener(new TreeExpansionListener() {
		public void treeCollapsed(TreeExpansionEvent e) 
		{
		    // Clearing the selection first fires the selection listener with no node, which
		    // returns without doing anything.
		    tree.clearSelection();
		    if (checkSomethingChanged("Before going to another device should\nthe current one be saved?"))
		    {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
			if (node instanceof CaseNodeInfo)
			{
			    currentDeviceNode = null;
			    currentCaseSelection = null;
			    hidePanels();
			}
			else
			{
			    if (node instanceof NodeInfo)
				currentUsageSelection = null;
			    hidePanels();
			    currentDeviceNode = null;
			    currentCaseSelection = null;
			    pasteButton.setEnabled(false);
			}
		    }
		    else
			Utilities.informationMsg("if want to proceed need to finish " +
						 "current operation or cancel the unfinished.");
		}
		public void treeExpanded(TreeExpansionEvent e) 
		{
		    if (checkSomethingChanged("Before going to another device should\nthe current one be saved?"))
		    {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
			tree.clearSelection();
			// Expanding a case makes it the paste target and its parent the current usage, with
			// the panels hidden.
			if (node instanceof CaseNodeInfo)
			{
			    currentCaseSelection = (CaseNodeInfo)node;
			    if (copyOfDeviceNode != null || copyOfDeviceNodeList.size() != 0)
				pasteButton.setEnabled(true);
			    currentDeviceNode = null;
			    currentUsageSelection = (NodeInfo)node.getParent();
			    hidePanels();
			}
			else
			{
			    // Expanding a usage only makes it current; its devices are read when it is
			    // selected, not when it is expanded.
			    if (node instanceof NodeInfo)
				currentUsageSelection = (NodeInfo)node;
			    hidePanels();
			    currentDeviceNode = null;
			    currentCaseSelection = null;
			    pasteButton.setEnabled(false);
			}
		    }
		    else
			Utilities.informationMsg("if want to proceed need to finish " +
						 "current operation or cancel the unfinished.");
		}
	    });

	// The tree sits in a scroll pane at the top left with the button column to its right, both in
	// a GridBagLayout.
	JScrollPane treeView = new JScrollPane();
	treeView.setOpaque(true);
	treeView.getViewport().add(tree);
	treeView.setPreferredSize(new Dimension(350, 250));
	Utilities.splashScreenUpdate("Put together GUI...", "/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");

	JPanel topPanel = new JPanel();
	topPanel.setLayout(gbLayout);
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1;
	gbc.weighty = 0.50;
	gbc.gridwidth = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.anchor = GridBagConstraints.NORTH;
	treeView.setBounds(10, 10, 350, 250);
	topPanel.add(treeView, gbc);
	
	// topButtonPanel is created here, just before it is added.
	createTopButtons();
	gbc.gridx = 1;
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbc.fill = GridBagConstraints.VERTICAL;
        gbc.anchor = GridBagConstraints.CENTER;
	topPanel.add(topButtonPanel, gbc);

	bodyPanel.add(topPanel, BorderLayout.NORTH);

	// tmpInfoPanel must exist before it is sized and added below.
	createTmpInfoPanel();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridwidth = 2;
	
	// Common width for every panel in the centre column and for the message area at the bottom.
	final int panelwidth = 510;
	// The centre column holds the placeholder text, the case panel, the device tabs and the three
	// multiple-edit panels; only the placeholder starts visible, and the show and hide methods
	// switch between them.
	JScrollPane centerScrollBodyPanel = new JScrollPane();
	JPanel centerBodyPanel = new JPanel();

	tmpInfoPanel.setPreferredSize(new Dimension(panelwidth, 350));
	centerBodyPanel.add(tmpInfoPanel);

	displayCaseInfoPanel.setPreferredSize(new Dimension(panelwidth, 225));
	displayCaseInfoPanel.setVisible(false);
	centerBodyPanel.add(displayCaseInfoPanel);

	displayDeviceInfoPanel.setPreferredSize(new Dimension(panelwidth, 345));
	centerBodyPanel.add(displayDeviceInfoPanel);
	displayDeviceInfoPanel.setVisible(false);

	centerBodyPanel.add(scalarInfoPanelMultiple);
	centerBodyPanel.add(snapshotInfoPanelMultiple);
	centerBodyPanel.add(ftpInfoPanelMultiple);
	scalarInfoPanelMultiple.setVisible(false);
	snapshotInfoPanelMultiple.setVisible(false);
	ftpInfoPanelMultiple.setVisible(false);
	centerScrollBodyPanel.getViewport().add(centerBodyPanel);
	bodyPanel.add(centerScrollBodyPanel, BorderLayout.CENTER);
	
	bodyPanel.setVisible(true);
	
	// Utilities.ef is placed at the bottom of the frame, below the centre column.
	Utilities.ef.setBounds(20, 570, panelwidth, 125);
	Utilities.ef.setPreferredSize(new Dimension(panelwidth, 125));
	Utilities.ef.setVisible(true);
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	bodyPanel.add(Utilities.ef, BorderLayout.SOUTH);
	Utilities.ef.validate();
	// The single tab of the picker dialog that pickDevice builds.
	pickTabbedPane.addTab("Device", pickDeviceSinglePanel);
	stateListener = new ListenForUpdates();
	
	// Closing the window exits at once, without the pending-edit check that File > Exit makes.
	addWindowListener(new WindowAdapter()
	{
	    public void windowClosing(WindowEvent e) 
	    {
		System.exit(0);
	    }
	});
	Utilities.splashScreen.setVisible(false);
	setIconImage(Utilities.dukeSMIcon.getImage());
    }

    /**
     * Adds a tree node for a device row whose flags mark it obsolete. The atom index is split back
     * into device and property indices with the same arithmetic getDevices uses, the device name
     * is read, and a DeviceObsoleteInfo is inserted under its case in name order and put into
     * obsoleteList. If a query throws or no name comes back, nothing is added anywhere.
     */
    private void addDeviceObsolete(int atom_ind, int case_no, int usage_no)
    {
	ResultSet rs = null;
	int di = 0, pi = 0;
	String name = null;

	try
	{
	    if (Utilities.debug)
		starttime = System.currentTimeMillis();
	    // b.di is the atom index masked with 0x7FFFFFF and b.pi the atom index divided by
	    // 0x8000000, the inverse of atom = pi * 0x8000000 + di. For example atom 1610612741 gives
	    // di 5 and pi 12.
	    String sqlcmd =
		"select b.di, convert(int, b.pi) from accdb.dbo.device a, " +
		"accdb.dbo.property b where b.di = (" + atom_ind + " & hextoint(\"0x7FFFFFF\")) and " +
		"b.pi = (" + atom_ind + " / hextoint(\"0x8000000\")) and a.di = b.di";
	    int rownum = 1;
	    rs = ADBS.executeQuery(sqlcmd);
	    // Should several rows come back, the last row's di and pi are kept.
	    while (rs.next())
	    {
		di = rs.getInt("di");
		pi = rs.getInt(2);
		rownum++;
	    }
	    // The name lookup uses di alone, so it runs even if the first query returned no rows, with
	    // di still 0.
	    sqlcmd = "select name from accdb.dbo.device where di = " + di;
	    rownum = 0;
	    rs = ADBS.executeQuery(sqlcmd);
	    while (rs.next())
	    {
		name = rs.getString("name");
		rownum++;
	    }
	    
	}
	catch (SQLException e)
	{
	    System.out.println("Really couldn't get device info");
	    if (Utilities.debug)
		e.printStackTrace();
	    return;
	}
	// No name means the device could not be resolved; the row is left out of both the tree and
	// obsoleteList.
	if (name == null)
	{
	    System.out.println("Really couldn't get device info for di '" + di + "'");
	    return;
	}
	
	DeviceObsoleteInfo d = new DeviceObsoleteInfo(atom_ind, name,
						      case_no, usage_no, di);
	Integer tmpI = new Integer(case_no);
	// findInsert returns -1 only when caseNodes has no node for this case number, such as a case
	// that was not loaded; the device is then shown nowhere but still goes into obsoleteList, so
	// Remove Obsolete Devices deletes its rows too.
	int indx = findInsert(caseNodes.get(tmpI), name);
	if (indx < 0)
	    Utilities.informationMsg("Couldn't find where to add '" + 
				     name + "'");
	else
	    treeModel.insertNodeInto(d, caseNodes.get(tmpI), indx);
	System.out.println("Adding to obsolete list '" + d +
			   "' atomind is " + atom_ind);
	obsoleteList.add(d);
    }

    /**
     * Inserts a device under its case in name order. Cases in Utilities.suppressList are skipped
     * silently. Every insert through here becomes the single-add undo target; getDevices puts
     * the earlier undo state back after loading.
     */
    public void addDeviceToCase(DeviceNodeInfo dinfo)
    {
	Integer tmpI = new Integer(dinfo.case_no);
	if (Utilities.suppressList.contains(tmpI))
	    return;

	// findInsert returns -1 only when caseNodes has no node for this case number; the device is
	// reported and left out of the tree, and the undo state is not touched.
	int indx = findInsert(caseNodes.get(tmpI), dinfo.getName());
	if (indx < 0)
	{
	    Utilities.informationMsg("Couldn't find where to add '" + 
				     dinfo.getName() + "' at index '" +
				     tmpI + "' case node size '" +
				     caseNodes.size() + "'");
	    return;
	}
	treeModel.insertNodeInto(dinfo, caseNodes.get(tmpI), indx);
	undoType = ADD;
	undoButton.setEnabled(true);
	undoAddNode = dinfo;
    }

    /**
     * Writes several devices in one transaction and then mirrors them into the tree. Each node is
     * cloned, so the caller's list, such as copyOfDeviceNodeList, stays untouched and can be
     * pasted again; with resetCase the clones are moved to currentCaseSelection, which must then
     * be set. The clones become undoListAdd, so the add can be undone as a group. Returns false
     * and leaves the tree alone when the commit fails.
     */
    private boolean addDeviceMultiple(ArrayList<DefaultMutableTreeNode> nodes, boolean resetCase)
    {
	// Statement prefixes, one per device type; each device contributes its prefix followed by the
	// values text from buildInsertValues, so the batch is a run of insert statements. FTP rows go
	// to the snapshot table too, as in addToDB.
	StringBuffer sbscalarinsert = new StringBuffer(" insert apvdb.dbowner.scalar" + 
					 Utilities.whichDBtable);
	StringBuffer sbsnapshotinsert = new StringBuffer(" insert apvdb.dbowner.snapshot" + 
					   Utilities.whichDBtable);
	StringBuffer sbftpinsert = new StringBuffer(" insert apvdb.dbowner.snapshot" + 
					   Utilities.whichDBtable);
	StringBuffer sbInsertAll = new StringBuffer();
	String values = new String();
	long starttime = 0;
	long endtime = 0;
	if (Utilities.debug)
	    starttime = System.currentTimeMillis();
	undoListAdd.clear();

	for (int i = 0; i < nodes.size(); i++)
	{
	    // A node of none of the three device types still ends up in undoListAdd but contributes no
	    // statement.
	    DeviceNodeInfo d = (DeviceNodeInfo)((DeviceNodeInfo)nodes.get(i)).clone();
	    if (resetCase)
	    {
		d.case_no = currentCaseSelection.index;
		d.usage_no = currentCaseSelection.usage_num;
	    }
	    undoListAdd.add(d);
	    values = Utilities.buildInsertValues(d);
	    if (d instanceof DeviceScalarNodeInfo)
	    {
		sbInsertAll.append(sbscalarinsert);
		sbInsertAll.append(values);
	    }
	    else if (d instanceof DeviceSnapshotNodeInfo)
	    {
		sbInsertAll.append(sbsnapshotinsert);
		sbInsertAll.append(values);
	    }
	    else if (d instanceof DeviceFTPNodeInfo)
	    {
		sbInsertAll.append(sbftpinsert);
		sbInsertAll.append(values);
	    }
	}

	// The batch is committed as one transaction, so either every insert is written or none; on
	// failure the undo list is emptied again.
	if (!Utilities.commitTransaction(sbInsertAll.toString()))
	{
	    undoListAdd.clear();
	    Utilities.errorMsg("Adding mulitple devices failed");
	    return false;
	}
	// addListToTree goes through addDeviceToCase, which sets undoType to ADD for each node;
	// undoType is set to MULTIPLEADD only after that, so the group rather than its last node is
	// what Undo reverses.
	addListToTree(undoListAdd);
	updateSelectionPaths(undoListAdd);
	undoType = SDAEdit.MULTIPLEADD;
	Utilities.successMsg("Adding multiple devices a success");
	
	if (Utilities.debug)
	{
	    endtime = System.currentTimeMillis();
	    System.out.println("addtoDB took " + (endtime-starttime)/1000 + " seconds");
	}	

	// The audit trail receives the caller's nodes rather than the clones.
	Utilities.auditTrail(nodes, Utilities.AUDITADD);
	return true;
    }

    /**
     * Inserts each device in name order under its case through addDeviceToCase. Every call leaves
     * the single-add undo state pointing at that node, so callers that want a group undo set
     * undoType again afterwards.
     */
    public void addListToTree(ArrayList<DefaultMutableTreeNode> list)
    {
	for (int i = 0; i < list.size(); i++)
	{
	    DeviceNodeInfo d = (DeviceNodeInfo)list.get(i);
	    addDeviceToCase(d);
	}
    }

    /**
     * Starts adding a device: requires a selected usage, marks the picker action as add (2) and
     * opens the picker dialog.
     */
    private void addOption()
    {
	if (currentUsageSelection == null)
	{
	    Utilities.errorMsg("Click on a usage first");
	    return;
	}
	PICKDEVICEACTION = 2;
	pickDevice();
    }

    /**
     * Doubles single quotes so a value can sit inside a single-quoted SQL literal: a'b becomes
     * a''b. A null stays null, and StringBuffer.append then writes the four letters null.
     */
    private static String sqlText(String s)
    {
	return s == null ? null : s.replace("'", "''");
    }

    /**
     * Same treatment for the double-quoted literals in the audit inserts: a"b becomes a""b.
     */
    private static String sqlDoubleQuotedText(String s)
    {
	return s == null ? null : s.replace("\"", "\"\"");
    }

    /**
     * Builds, without running it, the insert statement for a case row; the case undo uses it to
     * put an old case back and to fill its audit rows. Values follow the table's column order, the
     * three booleans are written as 1 or 0, and the last column, suppress, is always
     * Utilities.FALSE. For a case with index 7, order 2 and usage 3 the values start (7,2,'name'
     * and end with 3 followed by the FALSE value.
     */
    private String addToDBString(CaseNodeInfo cinfo)
    {
	StringBuffer sb = new StringBuffer();
	// Any non-empty table suffix, as set by -debugtable, sends case writes to the test case table.
	if (!Utilities.whichDBtable.equals(""))
	    sb.append("insert srdb.dbo.case_test_table values (");
	else
	    sb.append("insert srdb.dbo.case_table values (");
	sb.append(cinfo.index);
	sb.append(",");
	sb.append(cinfo.order_num);
	sb.append(",'");
	sb.append(sqlText(cinfo.name));
	sb.append("','");
	sb.append(sqlText(cinfo.description));
	sb.append("','");
	sb.append(sqlText(cinfo.trigger));
	sb.append("','");
	sb.append(sqlText(cinfo.case_title));
	sb.append("',");
	sb.append(cinfo.num_of_subcases);
	sb.append(",'");
	sb.append(sqlText(cinfo.arm1));
	sb.append("','");
	sb.append(sqlText(cinfo.arm2));
	sb.append("','");
	sb.append(sqlText(cinfo.disarm1));
	sb.append("','");
	sb.append(sqlText(cinfo.disarm2));
	sb.append("','");
	sb.append(sqlText(cinfo.end1));
	sb.append("','");
	sb.append(sqlText(cinfo.end2));
	sb.append("','");
	sb.append(sqlText(cinfo.set1));
	sb.append("','");
	sb.append(sqlText(cinfo.set2));
	sb.append("',");
	if (cinfo.multiple_collections)
	    sb.append("1");
	else 
	    sb.append("0");
	sb.append(",");
	if (cinfo.multiple_sets)
	    sb.append("1");
	else
	    sb.append("0");
	sb.append(",");
	if (cinfo.concurrent_ok)
	    sb.append("1");
	else
	    sb.append("0");
	sb.append(",");
	sb.append(cinfo.usage_num);
	sb.append(",");
	sb.append(Utilities.FALSE);
	sb.append(")");
	System.out.println("In addToDB '" + sb + "'");
	return sb.toString();
    }

    /**
     * Inserts one device row and returns the commit result: Utilities.NOUSERNAME without a
     * username, otherwise what Utilities.commitToDB returns, where callers treat 1 as success. The
     * audit entry is written only when the result is 1.
     */
    private int addToDB(DeviceNodeInfo dev)
    {
	StringBuffer sb = new StringBuffer();
	long starttime = 0, endtime = 0;
	if (Utilities.debug)
	    starttime = System.currentTimeMillis();

	if (!Utilities.checkForUsername())
	    return Utilities.NOUSERNAME;
	if (!(dev instanceof DeviceScalarNodeInfo) &&
	    !(dev instanceof DeviceSnapshotNodeInfo) &&
	    !(dev instanceof DeviceFTPNodeInfo))
	    return 1;
	
        if (dev instanceof DeviceScalarNodeInfo)
	{
	    DeviceScalarNodeInfo d = (DeviceScalarNodeInfo)dev;
	    // Scalar column order: atom index, case, data event, length, offset, usage, added by,
	    // added date, modified by, modified date.
	    sb.append("insert apvdb.dbowner.scalar" + Utilities.whichDBtable + " values (");
	    sb.append(d.atom_index);
	    sb.append(",");
	    sb.append(d.case_no);
	    sb.append(",'");
	    sb.append(sqlText(d.dataEvent));
	    sb.append("',");
	    sb.append(d.length);
	    sb.append(",");
	    sb.append(d.offset);
	    sb.append(",");
	    sb.append(d.usage_no);
	    sb.append(",'");
	    sb.append(sqlText(d.added));
	    sb.append("','");
	    sb.append(sqlText(d.addedDate));
	    sb.append("'");
	    sb.append(",'");
	    sb.append(sqlText(d.modified));
	    sb.append("','");
	    sb.append(sqlText(d.modifiedDate));
	    sb.append("'");
	    sb.append(")");
	}
	else
	{
	    // Snapshot and FTP devices share the snapshot table; the second column is the FTP flag,
	    // FALSE for snapshot and TRUE for FTP, and duration, rate and start event are packed into
	    // one specification string by Utilities.getSpecString.
	    int ftpflag = Utilities.FALSE;
	    if (dev instanceof DeviceSnapshotNodeInfo)
	    {
		DeviceSnapshotNodeInfo d = (DeviceSnapshotNodeInfo)dev;
		sb.append("insert apvdb.dbowner.snapshot" + Utilities.whichDBtable + " values(");
		sb.append(d.atom_index);
		sb.append(",");
		sb.append(ftpflag);
		sb.append(",");
		sb.append(d.case_no);
		sb.append(",");
		sb.append(d.array_index);
		sb.append(",");
		sb.append(d.pretriggered);
		sb.append(",");
		sb.append("'");
		sb.append(sqlText(Utilities.getSpecString(d.duration, d.rate_hz, d.startEvent, ftpflag, "both")));
		sb.append("'");
		sb.append(",");
		sb.append(d.usage_no);
		sb.append(",'");
		sb.append(sqlText(d.added));
		sb.append("','");
		sb.append(sqlText(d.addedDate));
		sb.append("'");
		sb.append(",'");
		sb.append(sqlText(d.modified));
		sb.append("','");
		sb.append(sqlText(d.modifiedDate));
		sb.append("'");
		sb.append(")");
	    }
	    else
	    {
		DeviceFTPNodeInfo d = (DeviceFTPNodeInfo)dev;
		ftpflag = Utilities.TRUE;
		sb.append("insert apvdb.dbowner.snapshot" + Utilities.whichDBtable + " values(");
		sb.append(d.atom_index);
		sb.append(",");
		sb.append(ftpflag);
		sb.append(",");
		sb.append(d.case_no);
		sb.append(",");
		sb.append(d.array_index);
		sb.append(",");
		sb.append(d.pretriggered);
		sb.append(",");
		sb.append("'");
		sb.append(sqlText(Utilities.getSpecString(d.duration, d.rate_hz, d.startEvent, ftpflag, "both")));
		sb.append("'");
		sb.append(",");
		sb.append(d.usage_no);
		sb.append(",'");
		sb.append(sqlText(d.added));
		sb.append("','");
		sb.append(sqlText(d.addedDate));
		sb.append("'");
		sb.append(",'");
		sb.append(sqlText(d.modified));
		sb.append("','");
		sb.append(sqlText(d.modifiedDate));
		sb.append("'");
		sb.append(")");
	    }
	}
	System.out.println("In addToDB '" + sb + "'");
	int ret = Utilities.commitToDB(sb.toString());
	if (Utilities.debug)
	{
	    endtime = System.currentTimeMillis();
	    System.out.println("addtoDB took " + (endtime-starttime)/1000 + " seconds");
	}	
	if (ret == 1)
	    Utilities.auditTrail(dev, Utilities.AUDITADD);
	return ret;
    }

    /**
     * Runs a batch file line by line. A line beginning ADD, DELETE or MODIFY has that word cut off
     * and the rest passed to the matching method, which returns an empty string on success or an
     * error text. Each line stands alone: an error is shown and collected, and the next line still
     * runs. At the end the collected errors, or Success when there are none, are shown in one
     * message.
     */
    private void batchEdit(String fname)
    {
	BufferedReader in = null;
	String buffer = null;
	String retmsg = null;
	StringBuffer errormsg = new StringBuffer();
	// The device panels carry out the adds and updates, so they are created here if they do not
	// exist yet.
	if (displayScalarInfoPanel == null)
	{
	    displayScalarInfoPanel = new ScalarInfoPanel();
	    displaySnapshotInfoPanel = new SnapshotInfoPanel();
            displayFTPInfoPanel = new FTPInfoPanel();
            displayDeviceInfoPanel.addTab("Scalar", displayScalarInfoPanel);
            displayDeviceInfoPanel.addTab("Snapshot", displaySnapshotInfoPanel);
	    displayDeviceInfoPanel.addTab("FTP", displayFTPInfoPanel);
	}
	try
	{
	    in = new BufferedReader(new FileReader(fname));
	}
	catch (FileNotFoundException e)
	{
	    Utilities.errorMsg("Caught trying to open '" + fname + "' : " + e);
	    return;
	}
	try
	{
	    while ((buffer = in.readLine()) != null)
	    {
		// Keywords are matched by prefix and with exact case; ADD cuts 3 characters and DELETE and
		// MODIFY cut 6, and the remainder is what the handler splits on &.
		if (buffer.startsWith("ADD"))
		    retmsg = batchEditAdd(buffer.substring(3));
		else if (buffer.startsWith("DELETE"))
		    retmsg = batchEditDelete(buffer.substring(6));
		else if (buffer.startsWith("MODIFY"))
		    retmsg = batchEditModify(buffer.substring(6));
		else
		    retmsg = new String("Didn't know what to do with this line:\n\t" + buffer + "\n");
		if (!retmsg.equals(""))
		{
		    hidePanels();
		    errormsg.append(retmsg);
		    Utilities.informationMsg(retmsg);
		}
		else
		    Utilities.informationMsg("BATCH processed: '" + buffer + "'");
	    }
	    in.close();
	}
	catch (IOException e)
	{
	    System.out.println("Caught in reading loop: " + e);
	}
	if (errormsg.toString().equals(""))
	    errormsg.append("Success");
	Utilities.errorMsg(errormsg.toString());
    }

    /**
     * Adds one device from &-separated fields: type, usage, case, device, event, then length and
     * offset for a scalar (7 fields), or array index, duration, rate and pretriggered for a
     * snapshot or FTP device (9 fields). The device must resolve to exactly one database row; the
     * new node is loaded into the matching device panel, checked with valuesOk and written with
     * addNewDevice. Returns an empty string on success or the first error met.
     */
    private String batchEditAdd(String command)
    {
	// For example scalar&U&C&DEV&EV&4&0 gives seven parts: type scalar, usage U, case C, device
	// DEV, event EV, length 4 and offset 0.
	ArrayList<String> cmdparts = Utilities.splitString(command, "&", true);
	System.out.println("What are the parts '" + cmdparts + "'");
	if (cmdparts.get(0).toString().equalsIgnoreCase("scalar"))
	{
	    if (cmdparts.size() != 7)
		return "\ndon't have right amount of information " + 
		    "for a scalar device\n\t " + command + "\n";
	}
	else if (cmdparts.get(0).toString().equalsIgnoreCase("snapshot") ||
		 cmdparts.get(0).toString().equalsIgnoreCase("ftp"))
	{
	    if (cmdparts.size() != 9)
		return "\ndon't have right amount of information " + 
		    "for a snapshot or FTP device\n\t " + command + "\n";
	}
	else
	    return "don't know what type of device to add " + command;
	
	String name = "";
	String d_event = "";
	String ext = "";
	int atom_index = 0, usage_num = 0, len = 0, offset = 0;
	int array_index = 0, duration = 0, rate_hz = 0, pretriggered = 0;
	double ftp_rate_hz = 0;
	
	// The device field may be NAME or NAME.EXT; the -1 limit keeps empty parts, so more than one
	// dot, even a trailing one after NAME.EXT, is rejected.
	String[] parts = cmdparts.get(3).toString().split("\\.", -1);
	StringBuffer wheredevice = new StringBuffer();
	
	if (parts.length > 2)
	    return "\nHave an invalid device name specified";
	// quotes are doubled so the names can't end the SQL string literal
	wheredevice.append("d.name = '" + parts[0].replace("'", "''") + "'");
	if (parts.length == 2)
	    wheredevice.append(" and e.extension = '" + parts[1].replace("'", "''") + "'");

	// Joins device, property and extension map and keeps only devices whose flags have neither bit
	// of mask 192 set; a match on the name alone can return several rows, which the uniqueness
	// check below rejects unless an extension narrows it to one.
	String sqlcmd = "select convert(int, b.pi), b.di, b.atomic_size, " +
	    "b.size, b.def_size, e.extension, d.flags, " +
	    "d.name, d.description from " + 
	    "accdb.dbo.device d, " + 
	    "accdb.dbo.property b, " + 
	    "accdb.dbo.efa_ext_map e " +
	    "where " + wheredevice + " and (d.flags & 192) = 0 and " +
	    "d.di = b.di and e.pi = b.pi";
	System.out.println("cmd: " + sqlcmd);
	int pi, di;
	CachedResultSet cs = null;
	try
	{
	    cs = ADBS.executeQuery(sqlcmd);
	    // Zero rows and more than one row are both errors; only a unique match goes on.
	    if (cs.size() == 0)
		return "\nno results from '" + sqlcmd + "'";
	    if (cs.size() != 1)
		return "\nCouldn't find a unique device '" +
		    cmdparts.get(3).toString() + "'\n";
	    cs.next();

	    pi = cs.getInt(1);
	    di = cs.getInt("di");
	    ext = cs.getString("extension").trim();
	    name = cs.getString("name").trim();
	}
	catch (SQLException e)
	{
	    if (Utilities.debug)
		e.printStackTrace();
	    return "\nCaught SQLException executing command '" + 
		sqlcmd + "'";
	}
	catch (Exception e)
	{
	    if (Utilities.debug)
		e.printStackTrace();
	    return "\nCaught exception executing command '" + 
		sqlcmd + "'";
	}
	if (cs == null)
	    return "\nDidn't find a device";
	// convertmask is 0x8000000, that is 134217728, so atom_index = pi * 134217728 + di; pi 12 and
	// di 5 give 1610612741.
	int convertmask = Integer.parseInt("8000000", 16);
	atom_index = pi * convertmask + di;
	// Marks the pending action as add, the value addOption also sets, before the panel performs
	// the add.
	PICKDEVICEACTION = 2;

	String usageof = cmdparts.get(1).toString();
	NodeInfo usage = findUsage(usageof);
	if (usage == null)
	    return "\nInvalid usage specified '" + usageof + "'";
	usage_num = usage.index;
	// The usage and case found here also become the frame's current selections and stay so after
	// the batch.
	currentUsageSelection = usage;

	String caseof = cmdparts.get(2).toString();
	CaseNodeInfo c = findCase(caseof, usage_num);
	if (c == null)
	    return "\nCase matching '" + caseof + "' for usage '" + 
		usageof + "' was not found";
	currentCaseSelection = c;

	d_event = cmdparts.get(4).toString();

	if (cmdparts.get(0).toString().equalsIgnoreCase("scalar"))
	{
	    try
	    {
		len = Integer.parseInt(cmdparts.get(5).toString());
	    }
	    catch (Exception e)
	    {
		return "Couldn't create an int for length '" +
		    cmdparts.get(5) + "'";
	    }
	    try
	    {
		offset = Integer.parseInt(cmdparts.get(6).toString());
	    }
	    catch (Exception e)
	    {
		return "Couldn't create an int for offset '" +
		    cmdparts.get(6) + "'";
	    }
	    DeviceScalarNodeInfo dinfo = 
		new DeviceScalarNodeInfo(atom_index, name, 
					 cs.getString("description"),
					 ext, 
					 di, pi, cs.getInt("size"),
					 cs.getInt("atomic_size"),
					 cs.getInt("def_size"),
					 c.index, d_event, 
					 len, offset, usage_num,
					 Utilities.username,
					 Utilities.currentDate(), "", "");
	    // Loads the new node into the scalar panel so valuesOk checks it as an add; only if that
	    // passes are adding set and the row written.
	    displayScalarInfoPanel.updateData(dinfo);
	    String mes = displayScalarInfoPanel.valuesOk(true, false, 1);
	    if (!mes.equals(""))
		return "error checking parameters for:\n\tDevice:\t" + name + mes;
	    displayScalarInfoPanel.adding = true;
	    displayScalarInfoPanel.addNewDevice(false);
	    // Cleared so the next batch line or tree click does not prompt to apply this already
	    // written device again.
	    Utilities.somethingChanged = false;
	}
	else
	{
	    try
	    {
		array_index = Integer.parseInt(cmdparts.get(5).toString());
	    }
	    catch (Exception e)
	    {
		return "\nCouldn't create an int for array_index '" + 
		    cmdparts.get(5) + "'";
	    }
	    try
	    {
		duration = Integer.parseInt(cmdparts.get(6).toString());
	    }
	    catch (Exception e)
	    {
		return "\nCouldn't create an int for duration '" + 
		    cmdparts.get(6) + "'";
	    }
	    // Snapshot rates are parsed as whole numbers and FTP rates as doubles, matching the two
	    // node constructors.
	    if (cmdparts.get(0).toString().equalsIgnoreCase("snapshot"))
	    {
		try
		{
		    rate_hz = Integer.parseInt(cmdparts.get(7).toString());
		}
		catch (Exception e)
		{
		    return "\nCouldn't create an int for rate_hz '" + 
			cmdparts.get(7) + "'";
		}
	    }
	    else
	    {
		try
		{
		    ftp_rate_hz = Double.parseDouble(cmdparts.get(7).toString());
		}
		catch (Exception e)
		{
		    return "\nCouldn't create a double for rate_hz '" + 
			cmdparts.get(7) + "'";
		}
	    }
	    String trigger = cmdparts.get(8).toString();
	    // Only true or false, in any letter case, is accepted; they become 1 and 0.
	    if (trigger.equalsIgnoreCase("false"))
		pretriggered = 0;
	    else if (trigger.equalsIgnoreCase("true"))
		pretriggered = 1;
	    else
		return "pretriggered should be true or false and it was found to have a value of '" +
		    trigger + "'";
	    if (cmdparts.get(0).toString().equalsIgnoreCase("snapshot"))
	    {
		DeviceSnapshotNodeInfo dinfo = 
		    new DeviceSnapshotNodeInfo(atom_index, name, 
					       cs.getString("description"),
					       ext, 
					       di, pi, cs.getInt("size"),
					       cs.getInt("atomic_size"),
					       cs.getInt("def_size"),
					       c.index, array_index, d_event,
					       pretriggered, duration, rate_hz,
					       usage_num, Utilities.username,
					       Utilities.currentDate(), "", "");
		displaySnapshotInfoPanel.updateData(dinfo);
		String mes = displaySnapshotInfoPanel.valuesOk(true, false, 1);
		if (!mes.equals(""))
		    return "\nerror checking parameters\n" + mes;
		displaySnapshotInfoPanel.adding = true;
		displaySnapshotInfoPanel.addNewDevice(false);
	    }
	    else
	    {
		DeviceFTPNodeInfo dinfo = 
		    new DeviceFTPNodeInfo(atom_index, name, 
					  cs.getString("description"),
					  ext, 
					  di, pi, cs.getInt("size"),
					  cs.getInt("atomic_size"),
					  cs.getInt("def_size"),
					  c.index, array_index, d_event,
					  pretriggered, duration, ftp_rate_hz,
					  usage_num, Utilities.username,
					  Utilities.currentDate(), "", "");
		displayFTPInfoPanel.updateData(dinfo);
		String mes = displayFTPInfoPanel.valuesOk(true, false, 1);
		if (!mes.equals(""))
		    return "\nerror checking parameters\n" + mes;
		displayFTPInfoPanel.adding = true;
		displayFTPInfoPanel.addNewDevice(false);
	    }
	    Utilities.somethingChanged = false;
	}
	return "";
    }

    /**
     * Deletes one device named by four &-separated fields: type, usage, case and device. The
     * device may be given by its name or by the form findNode matches through getNameProperty.
     */
    private String batchEditDelete(String command)
    {
	ArrayList<String> cmdparts = Utilities.splitString(command, "&", true);
	if (cmdparts.size() != 4)
	    return "Don't have the correct number of arguments for a delete";

	String usageof = cmdparts.get(1).toString();
	NodeInfo usage = findUsage(usageof);
	if (usage == null)
	    return "Invalid usage specified '" + usageof + "'";
	int usage_num = usage.index;
	currentUsageSelection = usage;
	
	String caseof = cmdparts.get(2).toString();
	CaseNodeInfo c = findCase(caseof, usage_num);
	if (c == null)
	    return "Case matching '" + caseof + "' for usage '" + 
		usageof + "' was not found";
	currentCaseSelection = c;
	
	DeviceNodeInfo node = findNode(c, cmdparts.get(3).toString(),
				       cmdparts.get(0).toString());
	if (node == null)
	    return "\nDidn't find a node for delete matching input:\n\t" +
		"usage:\t'" + usageof + "'\n\t" +
		"case:\t'" + caseof + "'\n\t" + 
		"device:\t'" + cmdparts.get(3).toString() + "'\n\t" +
		"type:\t'" + cmdparts.get(0).toString() + "'";
	// The node is selected before removeDevice because removeDevice takes the tree node out
	// through removeCurrentSelection, which removes whatever is selected; false keeps the tree
	// from scrolling.
	updateSelectionPath(node, false);
	removeDevice(node);
	return "";
    }

    /**
     * Changes the settings of an existing device, with the same field layout as an add. The new
     * values go into a clone of the node so a failed check leaves the tree node untouched; once
     * valuesOk passes, the panel's currentNode is pointed at the real node and updateCurrentDevice
     * writes the change.
     */
    private String batchEditModify(String command)
    {
	ArrayList<String> cmdparts = Utilities.splitString(command, "&", true);
	StringBuffer sbupdate = new StringBuffer();
	System.out.println("What are the parts '" + cmdparts + "'");
	if (cmdparts.get(0).toString().equalsIgnoreCase("scalar"))
	{
	    if (cmdparts.size() != 7)
		return "\ndon't have right amount of information " +
		    "for a scalar device to be modified\n\t" + command + "\n";
	}
	else if (cmdparts.get(0).toString().equalsIgnoreCase("snapshot") ||
		 cmdparts.get(0).toString().equalsIgnoreCase("ftp"))
	{
	    if (cmdparts.size() != 9)
		return "\ndon't have right amount of information " +
		    "for a snapshot or FTP device to be modified\n\t" + command + "\n";
	}
	else
	    return "don't know what type of device to add " + command + "\n";

	String usageof = cmdparts.get(1).toString();
	NodeInfo usage = findUsage(usageof);
	if (usage == null)
	    return "Invalid usage specified '" + usageof + "'";
	int usage_num = usage.index;
	currentUsageSelection = usage;
	
	String caseof = cmdparts.get(2).toString();
	CaseNodeInfo c = findCase(caseof, usage_num);
	if (c == null)
	    return "Case matching '" + caseof + "' for usage '" + 
		usageof + "' was not found";
	currentCaseSelection = c;

	DeviceNodeInfo node = findNode(c, cmdparts.get(3).toString(),
				       cmdparts.get(0).toString());
	if (node == null)
	    return "\nDidn't find a node for modification matching input:\n\t" +
		"usage:\t'" + usageof + "'\n\t" +
		"case:\t'" + caseof + "'\n\t" + 
		"device:\t'" + cmdparts.get(3).toString() + "'\n\t" +
		"type:\t'" + cmdparts.get(0).toString() + "'";

	String d_event = cmdparts.get(4).toString();
	int len = 0;
	int offset = 0;
	int duration = 0;
	int rate_hz = 0;
	double ftp_rate_hz = 0;
	int pretriggered = 0;
	int array_index = 0;

	if (cmdparts.get(0).toString().equalsIgnoreCase("scalar"))
	{
	    try
	    {
		len = Integer.parseInt(cmdparts.get(5).toString());
	    }
	    catch (Exception e)
	    {
		return "Couldn't create an int for length '" +
		    cmdparts.get(5) + "'";
	    }
	    try
	    {
		offset = Integer.parseInt(cmdparts.get(6).toString());
	    }
	    catch (Exception e)
	    {
		return "Couldn't create an int for offset '" +
		    cmdparts.get(6) + "'";
	    }
	    // Only length, offset and data event are replaced for a scalar; device, case and usage
	    // come from the node found.
	    DeviceScalarNodeInfo dinfoTmp = (DeviceScalarNodeInfo)
		((DeviceScalarNodeInfo)node).clone();
	    dinfoTmp.length = len;
	    dinfoTmp.offset = offset;
	    dinfoTmp.dataEvent = d_event;
	    
	    displayScalarInfoPanel.updateData(dinfoTmp);
	    String mes = displayScalarInfoPanel.valuesOk(false, false, 1);
	    if (!mes.equals(""))
		return "error checking parameters\n" + mes + "\n";	    
	    displayScalarInfoPanel.currentNode = (DeviceScalarNodeInfo)node;
	    displayScalarInfoPanel.updateCurrentDevice(false);
	    Utilities.somethingChanged = false;
	}
	else
        {
	    try
	    {
		array_index = Integer.parseInt(cmdparts.get(5).toString());
	    }
	    catch (Exception e)
	    {
		return "Couldn't create an int for array_index '" +
		    cmdparts.get(5) + "'";
	    }
	    try
	    {
		duration = Integer.parseInt(cmdparts.get(6).toString());
	    }
	    catch (Exception e)
	    {
		return "Couldn't create an int for duration '" +
		    cmdparts.get(6) + "'";
	    }
 	    if (cmdparts.get(0).toString().equalsIgnoreCase("snapshot"))
	    {
		try
		{
		    rate_hz = Integer.parseInt(cmdparts.get(7).toString());
		}
		catch (Exception e)
		{
		    return "\nCouldn't create an int for rate_hz '" + 
			cmdparts.get(7) + "'";
		}
	    }
	    else
	    {
		try
		{
		    ftp_rate_hz = Double.parseDouble(cmdparts.get(7).toString());
		}
		catch (Exception e)
		{
		    return "\nCouldn't create a double for rate_hz '" + 
			cmdparts.get(7) + "'";
		}
	    }
	    String trigger = cmdparts.get(8).toString();
	    if (trigger.equalsIgnoreCase("false"))
		pretriggered = 0;
	    else if (trigger.equalsIgnoreCase("true"))
		pretriggered = 1;
	    else
		return "pretriggered should be true or false and it was found to have a value of '" +
		    trigger + "'";
	    if (cmdparts.get(0).toString().equalsIgnoreCase("snapshot"))
	    {
		// For a snapshot or FTP device the event field becomes the start event, and array index,
		// duration, rate and pretriggered are replaced.
		DeviceSnapshotNodeInfo dinfoTmp = (DeviceSnapshotNodeInfo)
		    ((DeviceSnapshotNodeInfo)node).clone();
		dinfoTmp.array_index = array_index;
		dinfoTmp.duration = duration;
		dinfoTmp.rate_hz = rate_hz;
		dinfoTmp.pretriggered = pretriggered;
		dinfoTmp.startEvent = d_event;
		
		displaySnapshotInfoPanel.updateData(dinfoTmp);
		String mes = displaySnapshotInfoPanel.valuesOk
		    (false, false, 1);
		if (!mes.equals(""))
		    return "error checking parameters\n" + mes;
		displaySnapshotInfoPanel.currentNode = (DeviceSnapshotNodeInfo)node;
		displaySnapshotInfoPanel.updateCurrentDevice(false);
	    }
	    else
	    {
		DeviceFTPNodeInfo dinfoTmp = (DeviceFTPNodeInfo)
		    ((DeviceFTPNodeInfo)node).clone();
		dinfoTmp.array_index = array_index;
		dinfoTmp.duration = duration;
		dinfoTmp.rate_hz = ftp_rate_hz;
		dinfoTmp.pretriggered = pretriggered;
		dinfoTmp.startEvent = d_event;
		
		displayFTPInfoPanel.updateData(dinfoTmp);
		String mes = displayFTPInfoPanel.valuesOk
		    (false, false, 1);
		if (!mes.equals(""))
		    return "error checking parameters\n" + mes;
		displayFTPInfoPanel.currentNode = (DeviceFTPNodeInfo)node;
		displayFTPInfoPanel.updateCurrentDevice(false);
	    }
	    Utilities.somethingChanged = false;
        }
	return "";
    }

    /**
     * Asks for a batch file and runs it; a username is required up front because every line writes
     * to the database.
     */
    private void batchEditPrompt()
    {
	if (!Utilities.checkForUsername())
	{
	    Utilities.errorMsg("Can't do a batch edit without a username");
	    return;
	}
	JFileChooser chooser = new JFileChooser(currentFileChooserPath);
	int returnVal = chooser.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION)
        {
	    currentFileChooserPath = chooser.getSelectedFile().getAbsolutePath();
	    batchEdit(currentFileChooserPath);
        }
    }
    
    /**
     * Builds the where clause for a case row: its case and usage numbers and only rows not
     * suppressed. For case 7 in usage 3 the text is where case_no = 7 and usage_no=3 and suppress=
     * followed by the FALSE value; callers put the delete and table name in front.
     */
    private String buildRemoveString(CaseNodeInfo cinfo)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(" where ");
	sb.append("case_no = ");
	sb.append(cinfo.index);
	sb.append(" and ");
	sb.append("usage_no=");
	sb.append(cinfo.usage_num);
	sb.append(" and ");
	sb.append("suppress=");
	sb.append(Utilities.FALSE);
	return sb.toString();
    }

    /**
     * Builds a where clause that singles out one device row: atom index, case and usage, plus
     * length, offset and data event for a scalar, or array index, FTP flag and pretriggered for a
     * snapshot or FTP device. The FTP flag keeps a snapshot delete from hitting an FTP row with
     * otherwise equal values in the shared table. A scalar example: where atom_index=1610612741
     * and case_no=7 and usage_no=3 and length=4 and offset=0 and data_event='EV'.
     */
    private String buildRemoveString(DeviceNodeInfo dev)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(" where ");
	sb.append("atom_index=");
	sb.append(dev.atom_index);
	sb.append(" and ");
	sb.append("case_no=");
	sb.append(dev.case_no);
	sb.append(" and ");
	sb.append("usage_no=");
	sb.append(dev.usage_no);

        if (dev instanceof DeviceScalarNodeInfo)
	{
	    DeviceScalarNodeInfo d = (DeviceScalarNodeInfo)dev;
	    sb.append(" and length=");
	    sb.append(d.length);
	    sb.append(" and offset=");
	    sb.append(d.offset);
	    sb.append(" and data_event='");
	    sb.append(sqlText(d.dataEvent));
	    sb.append("'");
	}
	else
	{
	    int ftpflag = Utilities.FALSE;
	    if (dev instanceof DeviceSnapshotNodeInfo)
	    {
		DeviceSnapshotNodeInfo d = (DeviceSnapshotNodeInfo)dev;
		sb.append(" and array_index=");
		sb.append(d.array_index);
		sb.append(" and is_ftp=");
		sb.append(ftpflag);
		sb.append(" and pretriggered=");
		sb.append(d.pretriggered);
	    }
	    else
	    {
		DeviceFTPNodeInfo d = (DeviceFTPNodeInfo)dev;
		ftpflag = Utilities.TRUE;
		sb.append(" and array_index=");
		sb.append(d.array_index);
		sb.append(" and is_ftp=");
		sb.append(ftpflag);
		sb.append(" and pretriggered=");
		sb.append(d.pretriggered);
	    }
	}
	return sb.toString();
    }

    /**
     * Adds one device to every case picked in the bulk insert frame. A clone is made per case;
     * cases that already hold the device are listed, the rest get the clone with their own case
     * and usage numbers. With three cases of which one already has the device, the user is shown
     * that case and asked whether to add the other two. Returns the result of addDeviceMultiple,
     * or false when every case was a duplicate or the user declines.
     */
    public boolean bulkInsertApply(DeviceNodeInfo n, Object[] cases)
    {
	ArrayList<DefaultMutableTreeNode> devicesToAdd = new ArrayList<DefaultMutableTreeNode>();
	boolean haveDups = false;
	StringBuffer sb = new StringBuffer();
	String devName = n.getName();
	if (n instanceof DeviceScalarNodeInfo)
	{
	    DeviceScalarNodeInfo dev = null;
	    for (int i = 0; i < cases.length; i++) 
	    {
		
		dev = (DeviceScalarNodeInfo)n.clone();
		CaseNodeInfo c = (CaseNodeInfo)cases[i];
		if (Utilities.isDuplicate(dev, c.index))
		{
		    sb.append(c.toString());
		    sb.append("\n");
		    haveDups = true;
		}
		else
		{
		    dev.case_no = c.index;
		    dev.usage_no = c.usage_num;
		    devicesToAdd.add(dev);
		}
	    }
	}
	else if (n instanceof DeviceSnapshotNodeInfo)
	{
	    DeviceSnapshotNodeInfo dev = null;
	    for (int i = 0; i < cases.length; i++) 
	    {
		dev = (DeviceSnapshotNodeInfo)n.clone();
		CaseNodeInfo c = (CaseNodeInfo)cases[i];
		if (Utilities.isDuplicate(dev, c.index))
		{
		    sb.append("- ");
		    sb.append(c.toString());
		    sb.append("\n");
		    haveDups = true;
		}
		else
		{
		    dev.case_no = c.index;
		    dev.usage_no = c.usage_num;
		    devicesToAdd.add(dev);
		}
	    }
	}
	else
	{
	    DeviceFTPNodeInfo dev = null;
	    for (int i = 0; i < cases.length; i++) 
	    {
		dev = (DeviceFTPNodeInfo)n.clone();
		CaseNodeInfo c = (CaseNodeInfo)cases[i];
		if (Utilities.isDuplicate(dev, c.index))
		{
		    sb.append("- ");
		    sb.append(c.toString());
		    sb.append("\n");
		    haveDups = true;
		}
		else
		{
		    dev.case_no = c.index;
		    dev.usage_no = c.usage_num;
		    devicesToAdd.add(dev);
		}
	    }
	}
	
	// When every case was a duplicate there is nothing left to ask about, so the method fails at
	// once.
	if (haveDups)
	{
	    StringBuffer msg = new StringBuffer();
	    msg.append("Duplicates can not be inserted and the\ndevice '");
	    msg.append(devName);
	    msg.append("' is already in the following:\n");
	    msg.append(sb.toString());
	    if (devicesToAdd.size() <= 0)
	    {
		Utilities.errorMsg("Duplicates");
		return false;
	    }
	    msg.append("Do you want to continue with other additions?");
	    if (JOptionPane.showConfirmDialog(this, 
					      msg.toString(), 
					      "Duplicates",
					      JOptionPane.YES_NO_OPTION,
					      JOptionPane.QUESTION_MESSAGE,
					      Utilities.fermiLogoIcon) == JOptionPane.NO_OPTION)
		return false;
	}
	boolean ret = false;
	if (devicesToAdd.size() > 0)
	{
	    // resetCase is false because each clone already carries its own case and usage; the frame
	    // is hidden whether or not the write succeeded.
	    ret = addDeviceMultiple(devicesToAdd, false);
	    if (bulkInsertFrame != null)
		bulkInsertFrame.setVisible(false);
	    Utilities.somethingChanged = false;
	}
	else
	    Utilities.errorMsg("Didn't create a list of nodes to add");
	return ret;
    }
    
    /**
     * Disposes the picker and clears the field. pickDevice and findDevice build a dialog only
     * while the field is null and put different panels in it, so clearing it lets the next call
     * build the right one.
     */
    public void cancelFindDevice()
    {
	pickDialog.dispose();
	pickDialog = null;
    }

    /**
     * Same as cancelFindDevice, for the picker opened by pickDevice.
     */
    public void cancelPickDevice()
    {
	pickDialog.dispose();
	pickDialog = null;
    }
    
    /**
     * Picker callback for a rename: points the selected device's row at another device while
     * keeping its case, usage and settings. A node of the same type is built with the new atom
     * index, checked in its panel and for duplicates in the current case, and the row is updated
     * in place, matched by the old atom index, case and usage. The tree node is then replaced and
     * the change recorded as an UPDATE undo.
     */
    public void changeDeviceName(int di, int pi, String name, String ext)
    {
	if (pickDialog != null)
	{
	    pickDialog.dispose();
	    pickDialog = null;
	}
	// getInfo computes the new atom index from di and pi and reads the name, description and size
	// fields of the new device.
	InfoHolder info = getInfo(di, pi);
	int atom_i = info.atom_index;
	
	DeviceNodeInfo new_d = null;

	// Each branch copies the type-specific settings from the current node into the new one.
	if (currentDeviceNode instanceof DeviceScalarNodeInfo)
	{
	    new_d = new DeviceScalarNodeInfo
		(atom_i, name, info.description, ext, di, pi,
		 info.size, info.atomicSize, info.defSize,
		 (currentDeviceNode).case_no,
		 ((DeviceScalarNodeInfo)currentDeviceNode).dataEvent,
		 ((DeviceScalarNodeInfo)currentDeviceNode).length,
		 ((DeviceScalarNodeInfo)currentDeviceNode).offset,
		 (currentDeviceNode).usage_no,
		 (currentDeviceNode).added,
		 (currentDeviceNode).addedDate,
		 Utilities.username,
		 Utilities.currentDate());
	    displayScalarInfoPanel.updateData((DeviceScalarNodeInfo)new_d);
	    String mes = displayScalarInfoPanel.valuesOk(true, false, 1);
	    if (!mes.equals(""))
	    {
		hidePanels();
		Utilities.errorMsg("error checking parameters for:\n\tDevice:\t" + name + mes);
		return;
	    }
	}
	else if (currentDeviceNode instanceof DeviceSnapshotNodeInfo)
	{
	    new_d = new DeviceSnapshotNodeInfo
		(atom_i, name, info.description, ext,
		 (currentDeviceNode).deviceIndex,
		 (currentDeviceNode).propertyIndex,
		 info.size, info.atomicSize, info.defSize,
		 (currentDeviceNode).case_no,
		 ((DeviceSnapshotNodeInfo)currentDeviceNode).array_index,
		 ((DeviceSnapshotNodeInfo)currentDeviceNode).startEvent,
		 ((DeviceSnapshotNodeInfo)currentDeviceNode).pretriggered,
		 ((DeviceSnapshotNodeInfo)currentDeviceNode).duration,
		 ((DeviceSnapshotNodeInfo)currentDeviceNode).rate_hz,
		 (currentDeviceNode).usage_no,
		 (currentDeviceNode).added,
		 (currentDeviceNode).addedDate,
		 (currentDeviceNode).modified,
		 (currentDeviceNode).modifiedDate);
	    displaySnapshotInfoPanel.updateData((DeviceSnapshotNodeInfo)new_d);
	    String mes = displaySnapshotInfoPanel.valuesOk(true, false, 1);
	    if (!mes.equals(""))
	    {
		hidePanels();
		Utilities.errorMsg("\nerror checking parameters\n" + mes);
		return;
	    }
	}
	else if (currentDeviceNode instanceof DeviceFTPNodeInfo)
	{
	    new_d = new DeviceFTPNodeInfo
		(atom_i, name, info.description, ext,
		 (currentDeviceNode).deviceIndex,
		 (currentDeviceNode).propertyIndex,
		 info.size, info.atomicSize, info.defSize,
		 (currentDeviceNode).case_no,
		 ((DeviceFTPNodeInfo)currentDeviceNode).array_index,
		 ((DeviceFTPNodeInfo)currentDeviceNode).startEvent,
		 ((DeviceFTPNodeInfo)currentDeviceNode).pretriggered,
		 ((DeviceFTPNodeInfo)currentDeviceNode).duration,
		 ((DeviceFTPNodeInfo)currentDeviceNode).rate_hz,
		 (currentDeviceNode).usage_no,
		 (currentDeviceNode).added,
		 (currentDeviceNode).addedDate,
		 (currentDeviceNode).modified,
		 (currentDeviceNode).modifiedDate);
	    displayFTPInfoPanel.updateData((DeviceFTPNodeInfo)new_d);
	    String mes = displayFTPInfoPanel.valuesOk(true, false, 1);
	    if (!mes.equals(""))
	    {
		hidePanels();
		Utilities.errorMsg("\nerror checking parameters\n" + mes);
		return;
	    }
	}
	else
	{
	    hidePanels();
	    Utilities.errorMsg("Don't know device type.\nName not changed");
	    return;
	}
	
	
	// A case may not hold the same device twice, so the rename stops if the new device is already
	// in the current case.
	if (Utilities.isDuplicate(new_d, currentCaseSelection.index))
	{
	    hidePanels();
	    Utilities.errorMsg("This device already exists for the current case.\nName not changed.");
	    return;
	}

	StringBuffer sb = new StringBuffer();
	
	if (new_d instanceof DeviceScalarNodeInfo)
	    sb.append("update apvdb.dbowner.scalar" + Utilities.whichDBtable + " set ");
	else if (new_d instanceof DeviceSnapshotNodeInfo ||
		 new_d instanceof DeviceFTPNodeInfo)
	    sb.append("update apvdb.dbowner.snapshot" + Utilities.whichDBtable + " set ");
	else
	{
	    hidePanels();
	    Utilities.errorMsg("Don't know what type of device.\nChange not done.");
	    return;
	}
	
	setCursor(Utilities.waitCursor);
	sb.append("atom_index=");
	sb.append(new_d.atom_index);
	sb.append(", modified_by='");
	sb.append(sqlText(new_d.modified));
	sb.append("', modified_date='");
	sb.append(sqlText(new_d.modifiedDate));
	// The where clause uses the old node's atom index, case and usage, so only the renamed row
	// changes and its other columns are kept.
	sb.append("' where ");
	sb.append("atom_index=");
	sb.append(currentDeviceNode.atom_index);
	sb.append(" and case_no=");
	sb.append(currentDeviceNode.case_no);
	sb.append(" and usage_no=");
	sb.append(currentDeviceNode.usage_no);

	if (!Utilities.commitTransaction(sb.toString()))
	{
	    hidePanels();
	    return;
	}
	
	System.out.println("Should be added now current: " + currentDeviceNode + " and new: " + new_d);
	// removeCurrentSelection drops the selected old node and records a REMOVE, and addDeviceToCase
	// inserts the new node and records an ADD; the lines after this block overwrite both with one
	// UPDATE.
	synchronized (treeModel)
        {
	    removeCurrentSelection();
	    System.out.println("After remove selected");
	    hidePanels();
	    addDeviceToCase(new_d);
	}
	// The old node is cloned because it has just left the tree; undoing the UPDATE deletes
	// undoAddNode's row and writes a clone of this one back.
	undoRemoveNode = (DefaultMutableTreeNode)currentDeviceNode.clone();
	undoButton.setEnabled(true);
	undoAddNode = new_d;
	undoType = UPDATE;
	Utilities.successMsg("Name successfully changed");
	setCursor(Utilities.defaultCursor);
    }

    /**
     * Starts a rename from the tree selection: requires a username and exactly one selected path,
     * then opens the picker with action 4 (change name).
     */
    private void changeDeviceName(TreePath[] paths)
    {
	if (!Utilities.checkForUsername())
	{
	    Utilities.errorMsg("Didn't enter a user name");
	    return;
	}
	if (paths.length > 1)
	{
	    Utilities.errorMsg("Can only change the name of one device at a time.");
	    return;
	}
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[0].getLastPathComponent();
	PICKDEVICEACTION = 4;
	pickDevice();
    }

    /**
     * Without a security manager both printing and exiting are allowed; with one, each is allowed
     * only if its check does not throw a SecurityException. A PrinterJob is obtained only when
     * printing is allowed.
     */
    private void checkPermissions()
    {
	SecurityManager sm = System.getSecurityManager();
	if (sm == null)
        {
	    printAccess = true;
	    exitAccess = true;
	}
	else
        {
	    try
	    {
		sm.checkPrintJobAccess();
		printAccess = true;
	    }
            catch (SecurityException e)
	    {
		printAccess = false;
	    }
	    try
	    {
		sm.checkExit(0);
		exitAccess = true;
	    }
            catch (SecurityException e)
	    {
		exitAccess = false;
	    }
	}
	if (printAccess)
	{
	    printJob = PrinterJob.getPrinterJob();
	}
    }

    /**
     * The usual form, without the undo rule.
     */
    private boolean checkSomethingChanged(String msg)
    {
	return checkSomethingChanged(msg, false);
    }
    
    /**
     * Decides whether the caller may go on while the device panel may hold unsaved work. Returns
     * true when nothing is pending, when the pending edit is applied successfully, or when the
     * user answers No; returns false when apply fails or no device panel is visible to apply. With
     * undo set, an unsaved change returns false at once. With autoCommit on, no question is asked
     * and the edit is applied.
     */
    private boolean checkSomethingChanged(String msg, boolean undo)
    {
	boolean val = true;
	if (Utilities.somethingChanged && undo)
	    return false;

 	// A panel still in add mode counts as pending even when somethingChanged is clear, so an
 	// unfinished add is applied or confirmed before moving on.
 	boolean adding = false;
	if (displayScalarInfoPanel != null && displayScalarInfoPanel.isVisible())
	{
	    if (displayScalarInfoPanel.adding == true)
		adding = true;
	}
 	if (displaySnapshotInfoPanel != null && displaySnapshotInfoPanel.isVisible())
	{
	    if (displaySnapshotInfoPanel.adding == true)
		adding = true;
	}
 	if (displayFTPInfoPanel != null && displayFTPInfoPanel.isVisible())
	{
	    if (displayFTPInfoPanel.adding == true)
		adding = true;
	}
	
	if (Utilities.somethingChanged)
	    System.out.println("Somethng changed");
	else if (adding)
	    System.out.println("still in adding");
	
	if (Utilities.somethingChanged || adding)
        {
	    int ret = JOptionPane.NO_OPTION;
	    if (!Utilities.autoCommit)
	    {
		ret = JOptionPane.showConfirmDialog(this, msg,
						    "update",
						    JOptionPane.YES_NO_OPTION,
						    JOptionPane.INFORMATION_MESSAGE,
						    Utilities.fermiLogoIcon);
	    }
	    if (Utilities.autoCommit || ret == JOptionPane.YES_OPTION)
	    {
		System.out.println("in checkSomethingChanged before try to apply '" + msg + "'");
		// In a JTabbedPane only the selected tab's component is visible, so the first visible
		// panel is the one the user is working in.
		if (displayScalarInfoPanel.isVisible())
		    val = displayScalarInfoPanel.apply();
		else if (displaySnapshotInfoPanel.isVisible())
		    val = displaySnapshotInfoPanel.apply();
		else if (displayFTPInfoPanel.isVisible())
		    val = displayFTPInfoPanel.apply();
		else
		{
		    Utilities.informationMsg("Don't know device type - commit not done");
		    val = false;
		}
	    }
	}
	return val;
    }
    
    /**
     * Empties the tree for a reload: every case loses its devices, every usage loses its cases and
     * is marked unloaded, and caseNodes is cleared. Expanded paths are collapsed before their
     * children are removed. usageNodes is kept, and getCases refills the cases afterwards.
     */
    private synchronized void clearTree()
    {
	Iterator<DefaultMutableTreeNode> it = caseNodes.values().iterator();
	DefaultMutableTreeNode c_node;
	while (it.hasNext())
	{
	    c_node = it.next();
	    TreePath p = new TreePath(c_node.getPath());
	    if (tree.isExpanded(p))
		tree.collapsePath(p);
	    c_node.removeAllChildren();
	    treeModel.reload();
	}
	NodeInfo n = null;
	Iterator<NodeInfo> vals = usageNodes.values().iterator();
        if (vals != null)
	{
	    while (vals.hasNext())
	    {
		n = vals.next();
		// Resetting devicesLoaded lets getDevices read this usage's devices again.
		n.devicesLoaded = false;
		TreePath p = new TreePath(n.getPath());
		if (tree.isExpanded(p))
		    tree.collapsePath(p);
		n.removeAllChildren();
	    }
	}
	caseNodes.clear();
	treeModel.reload();
    }
    
    /**
     * Runs one delete statement through ADBS. A count of zero or less, including the -1 left when
     * the update throws, is reported as failure; on success the count is shown and
     * sendUpdateNotify is called.
     */
    private boolean commitToDeleteDB(String cmd)
    {
	int count = -1;

	if (!Utilities.checkForUsername())
	    return false;
        
	try
        {
	    count = ADBS.executeUpdate(cmd);
            System.out.println("commited '" + cmd + "' and count is '" +
			       count + "'");
        }
        catch (SQLException e)
        {
	    System.out.println("Caught commiting :" + e);
        }
        if (count <= 0)
	{
	    Utilities.errorMsg("Check successful but remove failed.");
	    return false;
	}
	Utilities.successMsg("Deleted " + count + " records with '" + cmd + "'");
	sendUpdateNotify();
	return true;
    }

    /**
     * Copies the selection for a later paste: several selected paths go to multipleSelectionCopy,
     * and a single device is cloned into copyOfDeviceNode, which also empties the list.
     */
    private void copyAction()
    {
	if (tree.getSelectionCount() == 0)
	{
	    Utilities.errorMsg("No device is selected to copy.");
	    return;
	}
	if (tree.getSelectionCount() > 1)
	{
	    multipleSelectionCopy(tree.getSelectionPaths());
	    return;
	}
	
	// currentDeviceNode is null when the single selection is a case or usage, so nothing is copied
	// then.
	if (currentDeviceNode != null)
	{
	    if (currentDeviceNode instanceof DeviceScalarNodeInfo)
		copyOfDeviceNode = (DeviceScalarNodeInfo)currentDeviceNode.clone();
	    else if (currentDeviceNode instanceof DeviceSnapshotNodeInfo)
		copyOfDeviceNode = (DeviceSnapshotNodeInfo)currentDeviceNode.clone();
	    else
		copyOfDeviceNode = (DeviceFTPNodeInfo)currentDeviceNode.clone();
	    pasteButton.setEnabled(true);
	    copyOfDeviceNodeList.clear();
	    Utilities.successMsg("Copy successful");
	}
	else
	    Utilities.errorMsg("No device is selected to copy or an obsolete device has been chosen which can not be copied.");
    }
    
    /**
     * The placeholder shown before anything is selected; showObsoleteDevice later replaces its
     * contents with an obsolete device's name and case.
     */
    private void createTmpInfoPanel()
    {
	tmpInfoPanel  = new JPanel();
	jtmpText = new JTextArea("Click on above items to receive more information.  The \n first time a usage is clicked on, the device information \n will be loaded.");
	jtmpText.setEditable(false);
	tmpInfoPanel.add(jtmpText);
    }
    
    /**
     * Builds the File, Tools, Display and Help menus. Print and Exit follow printAccess and
     * exitAccess, and the help items get listeners only when hb was loaded, so checkPermissions
     * and help loading must come first. Tools and Display actions that touch device data call
     * checkSomethingChanged first and proceed only when it returns true.
     */
    private void createMenuBar()
    {
	menuBar = new JMenuBar();
	menuBar.getAccessibleContext().setAccessibleName("Menu Bar");
	//---- File ----
	JMenu file = menuBar.add(new JMenu("File"));
	file.setMnemonic('F');
	file.getAccessibleContext().setAccessibleDescription("'File' application menu");
	JMenuItem mi = file.add(new JMenuItem("Print"));
	mi.setMnemonic('P');
	if (!printAccess)
	    mi.setEnabled(false);
	mi.getAccessibleContext().setAccessibleDescription("Print Screen");
	// The frame itself is the Printable; once the print dialog is accepted, PrinterJob.print calls
	// print for each page, and a failure is only printed to standard error.
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
			if (printJob != null)
			{
			    printJob.setPrintable((Printable)instance);
			    if (printJob.printDialog())
			    {
				try
				{
				    printJob.print();
				}
				catch (Exception ex)
				{
				    System.err.println("Tried to Print: " + ex);
				}

			    }
			}
		}
	    });
	
	file.add(new JSeparator());

	mi = file.add(new JMenuItem("Exit"));
	mi.setMnemonic('x');
	if (!exitAccess)
	    mi.setEnabled(false);
	mi.getAccessibleContext().setAccessibleDescription("Exit Application");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    // Exit quits only once pending edits are applied or declined.
		    if (checkSomethingChanged("Before exiting, should the current\n" +
					      "device be saved?"))
			System.exit(0);
		}
	    });
	//---- Tools ----
	JMenu tools = menuBar.add(new JMenu("Tools"));
        tools.setMnemonic('T');
	tools.getAccessibleContext().setAccessibleDescription("'Tools' application menu");
	
	mi = tools.add(new JMenuItem("Batch Edit"));
	mi.getAccessibleContext().setAccessibleDescription("Batch Edit");
	CSH.setHelpIDString(mi, "batch_edit");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before doing a batch edit, should\n" +
					      "the current device be changed"))
			batchEditPrompt();
		}
	    });

	mi = tools.add(new JMenuItem("Bulk Insert"));
	mi.getAccessibleContext().setAccessibleDescription("Insert Device to Multiple Cases");
	CSH.setHelpIDString(mi, "insert_multiple");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before inserting multiple devices, should\n" +
					      "the current device be changed"))
		    insertMultiple();
		}
	    });

	mi = tools.add(new JMenuItem("Change Name"));
	mi.getAccessibleContext().setAccessibleDescription("Change Device Name");
	CSH.setHelpIDString(mi, "change_name");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (tree.getSelectionCount() == 0)
			Utilities.errorMsg("Make a selection first");
		    else if (checkSomethingChanged("Before chaning the name of the device, should\n" +
						   "the current values be saved"))
			changeDeviceName(tree.getSelectionPaths());
		}
	    });

	mi = tools.add(new JMenuItem("Copy Multiple"));
	mi.getAccessibleContext().setAccessibleDescription("Copy Multiple Devices");
	CSH.setHelpIDString(mi, "copy_multiple");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before coping, should the current device values\n" +
					      "be saved?"))
			multipleSelectionCopy(tree.getSelectionPaths());
		}
	    });
	
	mi = tools.add(new JMenuItem("Find"));
	mi.getAccessibleContext().setAccessibleDescription("Find Device");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before finding a device, should the current\n" +
					      "device values be saved?"))
		    {
			PICKDEVICEACTION = 0;
			findDevice();
		    }
		}
	    });
	
	mi = tools.add(new JMenuItem("Remove Multiple"));
	mi.getAccessibleContext().setAccessibleDescription("Remove Multiple Devices");
	CSH.setHelpIDString(mi, "remove_multiple");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before removing devices, should the current\n" +
					      "device values be saved?"))
			removeDeviceMultiple(tree.getSelectionPaths());
		}
	    });

	mi = tools.add(new JMenuItem("Remove Obsolete Devices"));
	mi.getAccessibleContext().setAccessibleDescription("Remove Obsolete Devices");
	CSH.setHelpIDString(mi, "remove_obsolete");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before removing devices, should the current\n" +
					      "device values be saved?"))
			removeObsoleteDevices();
		}
	    });
	
	userModemi  = tools.add(new JMenuItem("User Mode - General"));
	userModemi.getAccessibleContext().setAccessibleDescription("general");
	CSH.setHelpIDString(userModemi, "user_mode");
	// The item's accessible description doubles as its state. Starting at general, a click
	// switches to general user mode and relabels the item Expert; the next click switches to
	// expert mode and back. The label therefore always names the mode the next click selects.
	userModemi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (userModemi.getAccessibleContext().getAccessibleDescription().equals("general"))
		    {
			setUserMode(Utilities.GENERALUSER);
			userModemi.getAccessibleContext().setAccessibleDescription("expert");
			userModemi.setText("User Mode - Expert");
		    }
		    else
		    {
			setUserMode(Utilities.EXPERTUSER);
			userModemi.getAccessibleContext().setAccessibleDescription("general");
			userModemi.setText("User Mode - General");
		    }
		}
	    });
	
	//---- Display ----
	JMenu display = menuBar.add(new JMenu("Display"));
        display.setMnemonic('D');
	display.getAccessibleContext().setAccessibleDescription("'Display' application menu");

	displayUpdateMessagesMI  = (JRadioButtonMenuItem)display.add(new JRadioButtonMenuItem("Display table update messages", true));
	displayUpdateMessagesMI.getAccessibleContext().setAccessibleDescription("Display table update messages");
	CSH.setHelpIDString(displayUpdateMessagesMI, "display_table_update_messages");
	displayUpdateMessagesMI.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    promptForTableUpdates = displayUpdateMessagesMI.isSelected();
		}
	    });

	mi = display.add(new JMenuItem("Reload data from table"));
	mi.getAccessibleContext().setAccessibleDescription("Reload data");
	CSH.setHelpIDString(mi, "reload_data");
	mi.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before reloading data, should the current\n" +
					      "device values be saved?"))
			reloadData();
		}
	    });

        //---- Help ----
	menuBar.add(Box.createHorizontalGlue());
	JMenu help = menuBar.add(new JMenu("Help"));
        help.setMnemonic('H');
	help.getAccessibleContext().setAccessibleDescription("'Help' application menu");
	
	mi = help.add(new JMenuItem("About"));
	mi.getAccessibleContext().setAccessibleDescription("About");
	CSH.setHelpIDString(mi, "about");
	// About and Help open the help viewer only when the help set loaded; otherwise the items exist
	// but do nothing.
	if (hb != null)
	    mi.addActionListener(new CSH.DisplayHelpFromSource(hb));
	
	mi = help.add(new JMenuItem("Help"));
	mi.getAccessibleContext().setAccessibleDescription("Help");
	CSH.setHelpIDString(mi, "usersguide");
	if (hb != null)
	    mi.addActionListener(new CSH.DisplayHelpFromSource(hb));
    }

    /**
     * Creates the three device panels with the given edit flag and adds them as tabs in the order
     * Scalar, Snapshot, FTP; each call adds three more tabs.
     */
    public void createPanels(int editflag)
    {
	displayScalarInfoPanel = new ScalarInfoPanel(editflag);
	displaySnapshotInfoPanel = new SnapshotInfoPanel(editflag);
	displayFTPInfoPanel = new FTPInfoPanel(editflag);
	displayDeviceInfoPanel.addTab("Scalar", displayScalarInfoPanel);
	displayDeviceInfoPanel.addTab("Snapshot", displaySnapshotInfoPanel);
	displayDeviceInfoPanel.addTab("FTP", displayFTPInfoPanel);
    }

    /**
     * Constructor entry point, with edit flag 0.
     */
    public void createPanels()
    {
	createPanels(0);
    }

    /**
     * Builds the button column. Add, Copy, Paste and Undo ask about pending edits first; Remove
     * and Cancel instead clear somethingChanged, so any unsaved panel edit is dropped. Paste and
     * Undo start disabled until a copy or an undoable change exists.
     */
    private void createTopButtons()
    {
	topButtonPanel = new JPanel();
	JButton addButton = new JButton("Add");
	addButton.setPreferredSize(new Dimension(100, 25));
	
	addButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    System.out.println("In add button action");
		    if (checkSomethingChanged("Before adding a new device, should the\n" +
					      "current device values be saved?"))
			addOption();
		}
	    });

	JButton removeButton = new JButton("Remove");
	removeButton.setPreferredSize(new Dimension(100, 25));
	removeButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    Utilities.somethingChanged = false;
		    removeAction();
		}
	    });

	JButton cancelButton = new JButton("Cancel");
	cancelButton.setPreferredSize(new Dimension(100, 25));

	cancelButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    hidePanels();
		    removeSelectionPath();
		    Utilities.somethingChanged = false;
		}
	    });

	copyButton.setPreferredSize(new Dimension(100, 25));
	copyButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before coping, should the current device\n" +
					      "values be saved."))
		    copyAction();
		}
	    });

	pasteButton.setPreferredSize(new Dimension(100, 25));
	pasteButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before pasting, should the current device\n" +
					      "values be saved?"))
		    pasteAction();
		}
	    });
	pasteButton.setEnabled(false);

	undoButton.setPreferredSize(new Dimension(100, 25));
	// Undo passes undo=true, so with an unsaved change checkSomethingChanged returns false and
	// this handler drops the change, hides the panels and clears the selection rather than
	// undoing.
	undoButton.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    if (checkSomethingChanged("Before undoing, should the current device\n" +
					      "values be saved?", true))
			undoAction();
		    else
		    {
			hidePanels();
			removeSelectionPath();
			Utilities.somethingChanged = false;
		    }
		}
	    });
	undoButton.setEnabled(false);

	JButton helpButton = new JButton("Help");
        helpButton.setPreferredSize(new Dimension(80, 20));
        CSH.setHelpIDString(helpButton, "usersguide");
        if (hb != null)
            helpButton.addActionListener(new CSH.DisplayHelpFromSource(hb));
	
	// Auto Commit drives Utilities.autoCommit, which makes checkSomethingChanged apply pending
	// edits without asking.
	autoCommitRB.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent event)
		{
		    Utilities.autoCommit = autoCommitRB.isSelected();
		}
	    });

	// GridLayout with zero rows and one column stacks the controls in a single column with 5-pixel
	// gaps.
	topButtonPanel.setLayout(new GridLayout(0, 1, 5, 5));
	topButtonPanel.setBounds(400, 10, 150, 250);
	topButtonPanel.add(addButton);
	topButtonPanel.add(removeButton);
	topButtonPanel.add(copyButton);
	topButtonPanel.add(pasteButton);
	topButtonPanel.add(undoButton);
	topButtonPanel.add(cancelButton);
	topButtonPanel.add(helpButton);
	topButtonPanel.add(autoCommitRB);
	
    }

    /**
     * Reverses the last multiple add by deleting undoListAdd. removeDeviceMultiple then records
     * those nodes in undoListRemove as a MULTIPLEREMOVE, so a second undo adds them back.
     */
    private void doMultipleAddUndo()
    {
	System.out.println("In doMultipleAddUndo");
	removeDeviceMultiple(undoListAdd);
    }

    /**
     * Reverses the last multiple remove by writing undoListRemove back without changing their
     * cases; addDeviceMultiple records the clones as a MULTIPLEADD, so undoing again removes them.
     */
    private void doMultipleRemoveUndo()
    {
	System.out.println("In doMultileRemoveUndo");
	addDeviceMultiple(undoListRemove, false);
    }

    /**
     * Reverses a multiple update by handing both lists to Utilities.doMultipleDBUpdate, then
     * swapping the nodes in the tree and swapping the lists, so each undo flips between the two
     * versions. With either list empty nothing is done.
     */
    private void doMultipleUpdateUndo()
    {
	ArrayList<DefaultMutableTreeNode> tlist;

	if (undoListRemove.size() == 0 || undoListAdd.size() == 0)    
	{
	    Utilities.errorMsg("One or both of the lists is empty - can't undo");
	    return;
	}

	if (Utilities.doMultipleDBUpdate(undoListAdd, undoListRemove))
	{
	    removeListFromTree(undoListAdd);
	    addListToTree(undoListRemove);
	    tlist = (ArrayList<DefaultMutableTreeNode>)undoListAdd.clone();
	    undoListAdd = (ArrayList<DefaultMutableTreeNode>)undoListRemove.clone();
	    undoListRemove = tlist;
	    undoType = MULTIPLEUPDATE;
	    Utilities.successMsg("Undo Successful");
	}
	else
	    Utilities.errorMsg("Couldn't update the db table.");
    }

    /**
     * Linear search over every case in case-number order; the name is trimmed and compared
     * ignoring case, and the usage number must match too, since different usages may use the same
     * case name.
     */
    private CaseNodeInfo findCase(String casename, int usage)
    {
	CaseNodeInfo n = null;
	Iterator<DefaultMutableTreeNode> vals = caseNodes.values().iterator();
	while (vals.hasNext())
	{
	    n = (CaseNodeInfo)vals.next();
	    if (n.name.trim().equalsIgnoreCase(casename) &&
		n.usage_num == usage)
		return n;
	}
	return null;
    }
    
    /**
     * Loads the devices of every usage first, so the search covers the whole tree, then shows a
     * modal picker holding pickDeviceLocalPanel; setVisible on a modal dialog blocks until it is
     * closed.
     */
    private void findDevice()
    {
	getDevices();
	if (pickDialog == null)
	{
	    pickDialog = new JDialog(this);
	    pickDialog.getContentPane().add(pickDeviceLocalPanel);
	    pickDialog.setModal(true);
	    
	    // Centred on the frame the same way as in pickDevice.
	    Point pxy = this.getLocationOnScreen();
	    Rectangle r = this.getBounds();
	    int xloc = (int)((r.width/2) - (pickDeviceSinglePanel.width/2) +
			     pxy.getX());
	    int yloc = (int)((r.height/2) - (pickDeviceSinglePanel.height/2) +
			     pxy.getY());
	    pickDialog.setBounds(xloc, yloc, pickDeviceLocalPanel.width, pickDeviceLocalPanel.height);
	}
	pickDialog.setVisible(true);
    }

    /**
     * Compares the number as text, so 10 sorts before 9 here: "10".compareTo("9") is negative.
     */
    private int findInsert(DefaultMutableTreeNode d, int num)
    {
	return findInsert(d, String.valueOf(num));
    }

    /**
     * Returns the child index at which a device named newval keeps the case's children in name
     * order: the count of leading children whose names sort before it, by case-sensitive
     * String.compareTo. With children ALPHA and DELTA, BRAVO gets 1 and ZULU gets 2. A null parent
     * gives -1; a null name or a child that is not a DeviceNodeInfo gives 0, placing the node
     * first.
     */
    private int findInsert(DefaultMutableTreeNode d, String newval)
    {
	DefaultMutableTreeNode node;
	if (d == null)
	{
	    System.out.println("In node is null");
	    return -1;
	}
	int indx = 0;
	for (Enumeration e = d.children(); e.hasMoreElements() ;)
	{
	    node = (DefaultMutableTreeNode)e.nextElement();
	    if (node == null || newval == null)
	    {
		System.out.println("have a null value somewhere");
		return 0;
	    }
	    if (!(node instanceof DeviceNodeInfo))
		return 0;
	    if (((DeviceNodeInfo)node).getName().compareTo(newval) < 0)
	    {
		indx++;
	    }
	    else
		return indx;
	}
	if (indx > d.getChildCount())
	{
	    System.out.println("Something went wrong with index finder.  New index found to be '" +
			       indx + "' while count is '" + d.getChildCount() + "'");
	    indx = 0;
	}
	return indx;
    }

    /**
     * Returns the first child of the case whose name, or getNameProperty form, equals devicename
     * ignoring case and whose class matches type (scalar, snapshot or ftp), or null when none
     * does.
     */
    private DeviceNodeInfo findNode(CaseNodeInfo c, String devicename, String type)
    {
	DefaultMutableTreeNode node;
	for (Enumeration e = c.children(); e.hasMoreElements() ;)
	{
	    node = (DefaultMutableTreeNode)e.nextElement();
	    if (!((DeviceNodeInfo)node).getName().equalsIgnoreCase(devicename) &&
		!((DeviceNodeInfo)node).getNameProperty().equalsIgnoreCase(devicename))
		continue;
	    if (type.equalsIgnoreCase("scalar") &&
		node instanceof DeviceScalarNodeInfo)
		return (DeviceScalarNodeInfo)node;
	    if (type.equalsIgnoreCase("snapshot") &&
		node instanceof DeviceSnapshotNodeInfo)
		return (DeviceSnapshotNodeInfo)node;
	    if (type.equalsIgnoreCase("ftp") &&
		node instanceof DeviceFTPNodeInfo)
		return (DeviceFTPNodeInfo)node;
	}
	return null;
    }

    /**
     * First usage whose trimmed name equals usagename ignoring case, in usage-number order, or
     * null.
     */
    private NodeInfo findUsage(String usagename)
    {
	NodeInfo n = null;
	Iterator<NodeInfo> vals = usageNodes.values().iterator();
	while (vals.hasNext())
	{
	    n = vals.next();
	    if (n.name.trim().equalsIgnoreCase(usagename))    
		return n;
	}
	return null;
    }

    /**
     * Formats a database timestamp as month without padding, two-digit day, four-digit year and
     * 24-hour time; the device node constructors receive dates in this text form.
     */
    private String formatDate(Timestamp dateString)
    {
	SimpleDateFormat formatter = new SimpleDateFormat("M/dd/yyyy HH:mm:ss");
	StringBuffer tbuff = new StringBuffer();
	tbuff.append(formatter.format(dateString));
	return tbuff.toString();
    }

    /**
     * Reads every unsuppressed case row from the case table, or the test table when a suffix is
     * set, builds a CaseNodeInfo for each, hangs it under its usage node and indexes it by case
     * number. usageNodes must already hold every usage number the rows refer to, since the node is
     * added to usageNodes.get(...) directly. Utilities.buildSuppressList runs only after the cases
     * are read.
     */
    private void getCases()
    {
	try
	{
	    CaseNodeInfo cn = null;
	    System.out.println("Before get cached results for cases");
	    CachedResultSet rs_cache = null;
	    String whichtable = "";
	    if (!Utilities.whichDBtable.equals(""))
		whichtable = "srdb.dbo.case_test_table";
	    else
		whichtable = "srdb.dbo.case_table";
	    // Columns are read by position below, so the select list order must stay in step with the
	    // indices 1 to 19.
	    String sqlcmd = "select case_no, order_no, name, description, trigger_event, case_title, num_of_subcases, arm1, arm2, dis_arm1, dis_arm2, end1, end2, set1, set2, multiple_collections, multiple_sets, concurrent_ok, usage_no from " +
		whichtable + " where suppress=" + Utilities.FALSE;
	    rs_cache = BDBS.executeQuery(sqlcmd);

	    int rownum = 1;
	    while (rs_cache.next())
	    {
		int num = rs_cache.getInt(1);
		int order_num = rs_cache.getInt(2);
		String name = rs_cache.getString(3);
		String desc = rs_cache.getString(4);
		String trigger = rs_cache.getString(5);
		String case_title = rs_cache.getString(6);
		int numsub = rs_cache.getInt(7);
		String arm1 = rs_cache.getString(8);
		String arm2 = rs_cache.getString(9);
		String dis_arm1 = rs_cache.getString(10);
		String dis_arm2 = rs_cache.getString(11);
		String end1 = rs_cache.getString(12);
		String end2 = rs_cache.getString(13);
		String set1 = rs_cache.getString(14);
		String set2 = rs_cache.getString(15);
		int mc = rs_cache.getInt(16);
		int ms = rs_cache.getInt(17);
		int con = rs_cache.getInt(18);
		int u_num = rs_cache.getInt(19);
		cn = new CaseNodeInfo(num, name, desc, trigger,
				      case_title, numsub,
				      arm1, arm2, dis_arm1, dis_arm2,
				      end1, end2, set1, set2,
				      mc, ms, con, u_num, order_num);
		Integer unumI = new Integer(u_num);
		Integer casenumI = new Integer(num);
		usageNodes.get(unumI).add(cn);
		
		caseNodes.put(casenumI, cn);
		
		rownum++;
	    }
	    Utilities.buildSuppressList();
	}
	catch (SQLException e)
	{
	    System.out.println("Caught an SQLException" + e);
	    if (Utilities.debug)
		e.printStackTrace();
	}
    }

    /**
     * Loads the devices of every usage; usages already loaded return at once, so repeated calls
     * cost little.
     */
    private void getDevices()
    {
	NodeInfo n = null;
	Iterator<NodeInfo> vals = usageNodes.values().iterator();
        if (vals != null)
	{
	    while (vals.hasNext())
	    {
		n = vals.next();
		getDevices(n);
	    }
	}
    }

    /**
     * Reads one usage's devices, scalar rows first and then snapshot rows, and inserts each under
     * its case. Device, property and extension tables are joined by splitting the stored atom
     * index into di and pi. Rows whose device flags equal 64 become obsolete nodes; the rest
     * become scalar, snapshot or FTP nodes. devicesLoaded is set at the end even after an
     * SQLException, so a failed usage is not read again until a reload.
     */
    private void getDevices(NodeInfo usageN)
    {
	if (usageN.devicesLoaded)
	    return;
	// Saving these matters because, without the restore at the end, loading would make the last
	// loaded row the ADD that Undo deletes from the database.
	int savedUndoType = undoType;
	DefaultMutableTreeNode savedUndoAddNode = undoAddNode;
	boolean savedUndoEnabled = undoButton.isEnabled();
	System.out.println("In get devices");
	DeviceScalarNodeInfo d;
	DeviceSnapshotNodeInfo dsnap;
	DeviceFTPNodeInfo dftp;
	ResultSet rs = null;
	int atom_index, case_no, len, off;
	String d_event = null;
	int usage_no, pretriggered = 0, array_index = 0;
	String spcstring = null;
	long starttime = 0, endtime = 0;
	int rownum = 0;
	try
	{
	    System.out.println("Get connection");
	    if (Utilities.debug)
		starttime = System.currentTimeMillis();
	    // Index of the unnamed convert(int, b.pi) column, which can only be read by position: 13th
	    // in the scalar select list and 14th in the snapshot one, set below.
	    int PI_IND = 13;
	    String sqlcmd = "select s.atom_index, s.case_no, s.data_event, s.length, s.offset, s.usage_no, s.added_by, s.added_date, s.modified_by, s.modified_date, d.name, d.description, convert(int, b.pi), b.di, b.atomic_size, b.size, b.def_size, e.extension, d.flags from accdb.dbo.device d, accdb.dbo.property b, apvdb.dbowner.scalar" + Utilities.whichDBtable + " s, accdb.dbo.efa_ext_map e where b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) and b.pi = (s.atom_index / hextoint(\"0x8000000\")) and d.di = b.di and e.pi = b.pi and s.usage_no=" + usageN.index;
	    System.out.println("execute query '" + sqlcmd + "'");
	    rs = ADBS.executeQuery(sqlcmd);
	    
	    rownum = 1;
	    while (rs.next())
	    {
		atom_index = rs.getInt("atom_index");
		case_no = rs.getInt("case_no");
		d_event = rs.getString("data_event");
		len = rs.getInt("length");
		off = rs.getInt("offset");
		usage_no = rs.getInt("usage_no");
		// A flags value of exactly 64 sends the row to addDeviceObsolete instead of building a
		// scalar node.
		if (rs.getInt("flags") == 64)
		    addDeviceObsolete(atom_index, case_no, usage_no);
		else
		{
		    d = new DeviceScalarNodeInfo(atom_index, rs.getString("name").trim(), 
						 rs.getString("description"),
						 rs.getString("extension"),
						 rs.getInt("di"), 
						 rs.getInt(PI_IND), 
						 rs.getInt("size"),
						 rs.getInt("atomic_size"),
						 rs.getInt("def_size"),
						 case_no,
						 d_event,
						 len,
						 off,
						 usage_no,
						 rs.getString("added_by"),
						 formatDate(rs.getTimestamp("added_date")),
						 rs.getString("modified_by"),
						 formatDate(rs.getTimestamp("modified_date")));
		    addDeviceToCase(d);
		}
		rownum++;
	    }
	    if (Utilities.debug)
	    {
		endtime = System.currentTimeMillis();
		System.out.println("      Filling scalar  took " + (endtime-starttime)/1000 + " seconds for " + rownum + " devices");
	    }
        System.out.println("now get snapshots");
	    if (Utilities.debug)
		starttime = System.currentTimeMillis();
	    PI_IND = 14;
        sqlcmd ="select s.atom_index, s.is_ftp, s.case_no, s.array_index, s.pretriggere" +
                "d, s.specification, s.usage_no, s.added_by, s.added_date, s.modified_by, " +
                "s.modified_date, d.name, d.description, convert(int, b.pi), b.di, b.atomic_size, " +
                "b.size, b.def_size, e.extension, d.flags from accdb.dbo.device d, acc" +
                "db.dbo.property b, apvdb.dbowner.snapshot" + Utilities.whichDBtable + " s, accdb.d" +
                "bo.efa_ext_map e where b.di = (s.atom_index & hextoint(\"0x7FFFFFF\")) an" +
                "d b.pi = (s.atom_index / hextoint(\"0x8000000\")) and d.di = b.di and e.p" +
                "i = b.pi and s.usage_no=" + usageN.index;
	    rs = ADBS.executeQuery(sqlcmd);
	    rownum = 1;
	    while (rs.next())
	    {
		atom_index = rs.getInt("atom_index");
		case_no = rs.getInt("case_no");
		array_index = rs.getInt("array_index");
		pretriggered = rs.getInt("pretriggered");
		spcstring = rs.getString("specification");
		usage_no = rs.getInt("usage_no");
		// The same flags test comes first here; otherwise is_ftp equal to FALSE makes a snapshot
		// node and any other value an FTP node.
		if (rs.getInt("flags") == 64)
		    addDeviceObsolete(atom_index, case_no, usage_no);
		else if (rs.getInt("is_ftp") == Utilities.FALSE)
		{
		    dsnap = 
			new DeviceSnapshotNodeInfo(atom_index, rs.getString("name").trim(), 
						   rs.getString("description"),
						   rs.getString("extension"),
						   rs.getInt("di"), 
						   rs.getInt(PI_IND), 
						   rs.getInt("size"),
						   rs.getInt("atomic_size"),
						   rs.getInt("def_size"),
						   case_no, array_index,
						   pretriggered,
						   spcstring,
						   usage_no,
						   rs.getString("added_by"),
						   formatDate(rs.getTimestamp("added_date")),
						   rs.getString("modified_by"),
						   formatDate(rs.getTimestamp("modified_date")));
		    addDeviceToCase(dsnap);
		}
		else
		{
		    dftp = 
			new DeviceFTPNodeInfo(atom_index, rs.getString("name").trim(), 
						   rs.getString("description"),
						   rs.getString("extension"), 
						   rs.getInt("di"), 
						   rs.getInt(PI_IND), 
						   rs.getInt("size"),
						   rs.getInt("atomic_size"),
						   rs.getInt("def_size"),
						   case_no, array_index,
						   pretriggered,
						   spcstring,
						   usage_no,
						   rs.getString("added_by"),
						   formatDate(rs.getTimestamp("added_date")),
						   rs.getString("modified_by"),
						   formatDate(rs.getTimestamp("modified_date")));
		    addDeviceToCase(dftp);
                }
		rownum++;
	    }
	    if (Utilities.debug)
	    {
		endtime = System.currentTimeMillis();
		System.out.println("      Filling snapshot  took " + (endtime-starttime)/1000 + " seconds");
	    }
	    
            }
	catch (SQLException e)
	{            
	    System.out.println("Caught getting devices: " + e);
	    e.printStackTrace();
        }
	usageN.devicesLoaded = true;
	undoType = savedUndoType;
	undoAddNode = savedUndoAddNode;
	undoButton.setEnabled(savedUndoEnabled);
	System.out.println("All done with this case");
    }

    /**
     * Looks up name, description, extension and sizes for an atom index with the same di and pi
     * split as getDevices. The fields are set only when exactly one row comes back; otherwise the
     * holder keeps just the atom index.
     */
    private InfoHolder getInfo(int atom_ind)
    {
	InfoHolder info = new InfoHolder();
	info.atom_index = atom_ind;
	CachedResultSet cs = null;
	String sqlcmd = "select b.di, convert(int, b.pi), d.name, d.description, e.extension, b.size, b.atomic_size, b.def_size  from accdb.dbo.device d, accdb.dbo.property b, accdb.dbo.efa_ext_map e  where b.di = (" + atom_ind + " & hextoint(\"0x7FFFFFF\")) and b.pi = (" + atom_ind + " / hextoint(\"0x8000000\")) and d.di = b.di and e.pi = b.pi";

	try
	{
	    cs = ADBS.executeQuery(sqlcmd);
	    if (cs.size() != 1)
		System.out.println("Dont' have the right amount of data");
	    else
	    {
		info.name = cs.getString("name");
		info.description = cs.getString("description");
		info.extension = cs.getString("extension");
		info.di = cs.getInt("di");
		info.pi = cs.getInt(2);
		info.size = cs.getInt("size");
		info.atomicSize = cs.getInt("atomic_size");
		info.defSize = cs.getInt("def_size");
	    }
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	return info;
    }

    /**
     * Computes the atom index as pi * 0x8000000 + di, so pi 3 and di 100 give 402653284, and reads
     * the other fields for that device and property. The fields stay null or zero unless exactly
     * one row is found.
     */
    private InfoHolder getInfo(int di, int pi)
    {
	int convertmask = Integer.parseInt("8000000", 16);
	InfoHolder info = new InfoHolder();
	info.di = di;
	info.pi = pi;
	info.atom_index = info.pi*convertmask + info.di;
	CachedResultSet cs = null;
	String sqlcmd = "select d.name, d.description, e.extension, b.size, b.atomic_size, b.def_size  from accdb.dbo.device d, accdb.dbo.property b, accdb.dbo.efa_ext_map e where b.di = " +
	    di + " and b.pi = " + pi + " and d.di = b.di and e.pi = b.pi";
	try
	{
	    cs = ADBS.executeQuery(sqlcmd);
	    if (cs.size() != 1)
		System.out.println("Dont' have the right amount of data");
	    else
	    {
		while (cs.next())
		{
		    info.name = cs.getString("name");
		    info.description = cs.getString("description");
		    info.extension = cs.getString("extension");
		    info.size = cs.getInt("size");
		    info.atomicSize = cs.getInt("atomic_size");
		    info.defSize = cs.getInt("def_size");
		}
	    }
	}
	catch (SQLException e)
	{
	    e.printStackTrace();
	}
	return info;
    }

    /**
     * Reads all usage rows, taking the name from column 1 and the number from column 2 of select
     * *, so it depends on the table's column order. Every usage gets an empty description, which
     * MyRenderer turns into no tool tip. Cases are loaded only after all usages exist, because
     * getCases looks up each case's usage by number.
     */
    private void getUsageCases(DefaultMutableTreeNode top)
    {
	NodeInfo ni;
	ResultSet rs = null;
	
	try
	{
	    String sqlcmd = "select * from srdb.dbo.usage";
	    rs = BDBS.executeQuery(sqlcmd);
	    String usage_desc = "";
	    int usage_num;
	    String usage_name;
	    
	    int rownum = 1;
	    while (rs.next())
	    {
		usage_num = rs.getInt(2);
		usage_name = rs.getString(1);
		ni = new NodeInfo(usage_num, usage_name, usage_desc);
		usageNodes.put(new Integer(usage_num), ni);
		top.add(ni);
		rownum++;
	    }
	    getCases();
	}
	catch (SQLException e)
	{
	    System.out.println("Caught an SQLException" + e);
	}
    }

    /**
     * Sets Utilities.username from the DAQ user's account name. Either lookup exception leaves it
     * null, and a name that validateUserName turns into an empty string also becomes null.
     */
    private void getUserInfo()
    {
	try
	{
	    Utilities.username = defaultDAQUser.getUserWho().getAccountPrivileges().getPerson().getAccountName();
	}
	catch (AcnetException e)
	{
	    if (Utilities.debug)
		e.printStackTrace();
	    else
		System.out.println("Caught trying to get username");
	    Utilities.username = null;
	}
	catch (RemoteException e)
	{
	    if (Utilities.debug)
		e.printStackTrace();
	    else
		System.out.println("Caught trying to get username");
	    Utilities.username = null;
	}
	String tmp = Utilities.validateUserName(Utilities.username, true);
	if (tmp.equals(""))
	    Utilities.username = null;
    }

    /**
     * Hides only the first visible one of the case panel, the device tabs and the placeholder, in
     * that order, then always the three multiple-edit panels. Hiding the device tabs also clears
     * every device panel's adding flag, so an abandoned add is no longer treated as pending by
     * checkSomethingChanged.
     */
    public void hidePanels()
    {
	if (displayCaseInfoPanel != null && displayCaseInfoPanel.isVisible())
	{
	    displayCaseInfoPanel.setVisible(false);
	}
	else if (displayDeviceInfoPanel != null && 
		 displayDeviceInfoPanel.isVisible())
	{
	    displayDeviceInfoPanel.setVisible(false);
	    displaySnapshotInfoPanel.adding = false;
	    displayScalarInfoPanel.adding = false;
	    displayFTPInfoPanel.adding = false;
	}
	else if (tmpInfoPanel != null && tmpInfoPanel.isVisible())
	{
	    tmpInfoPanel.setVisible(false);
	}
	scalarInfoPanelMultiple.setVisible(false);
	snapshotInfoPanelMultiple.setVisible(false);
	ftpInfoPanelMultiple.setVisible(false);

    }

    /**
     * Opens the picker with action 1, bulk insert.
     */
    private void insertMultiple()
    {
	PICKDEVICEACTION = 1;
	pickDevice();
    }

    /**
     * Clones every selected leaf into copyOfDeviceNodeList and clears the single copy, so
     * pasteAction takes the list. Paths ending at a node with children, such as a loaded case, are
     * skipped; a case with no children is a leaf and is cloned too.
     */
    private void multipleSelectionCopy(TreePath[] paths)
    {
	DefaultMutableTreeNode node;
	copyOfDeviceNodeList.clear();
	for (int i = 0; i < paths.length; i++)
	{
	    node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
	    if (node.isLeaf())
		copyOfDeviceNodeList.add((DefaultMutableTreeNode)node.clone());
	}
	copyOfDeviceNode = null;
	pasteButton.setEnabled(true);
    }

    /**
     * Reads each icon from the classpath into its Utilities field inside the worker's construct;
     * finished installs MyRenderer, so the renderer is used only after all the icons have been
     * assigned.
     */
    private void loadImages()
    {
	SwingWorker worker = new SwingWorker()
	    {
		public Object construct()
		{
		    URL url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/ftp.gif");
		    Image img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.ftpIcon = new ImageIcon(img);
		    url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/camera.gif");
		    img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.snapshotIcon = new ImageIcon(img);
		    url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/stats.gif");
		    img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.scalarIcon = new ImageIcon(img);
		    url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/c.gif");
		    img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.colliderIcon = new ImageIcon(img);
		    url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/e.gif");
		    img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.e835Icon = new ImageIcon(img);
		    url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/p.gif");
		    img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.pbarIcon = new ImageIcon(img);
		    url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/smallduke.gif");
		    img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.dukeSMIcon = new ImageIcon(img);
		    url = SDAEdit.class.getResource("/gov/velvetro/controls/applications/sdaedit/externals/images/fermi_logo_78x78.gif");
		    img = Toolkit.getDefaultToolkit().getImage(url);
		    Utilities.fermiLogoIcon = new ImageIcon(img);
		    return Utilities.dukeSMIcon;
		}
		public void finished()
		{
		    tree.setCellRenderer(new MyRenderer());
		}
	    };
	worker.start();
    }
    
    /**
     * Reacts to a change in the data tables. The message is always shown, the reload question only
     * when table update prompts are on. A Yes reloads at once, and lastTimeDataLoaded is updated
     * whatever the answer.
     */
    public void notifyUpdate()
    {
	System.out.println("In notifyUpdate");
	Utilities.informationMsg("Data tables have changed");
	if (!promptForTableUpdates)
	    return;
	int ret = JOptionPane.showConfirmDialog(this,
						"The data tables have been updated.\n" +
						"Would you like to update this display now?\n" +
						"It can be done later with the menu option if preferred",
						"Table Update",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						Utilities.fermiLogoIcon);
	if (ret == JOptionPane.YES_OPTION)
	{
	    reloadData();
	}
	Utilities.lastTimeDataLoaded = System.currentTimeMillis();
    }
    
    /**
     * Pastes into currentCaseSelection: a single copy takes precedence, and the list is used only
     * when no single copy is held. Needs a username and a selected case.
     */
    private void pasteAction()
    {
	if (!Utilities.checkForUsername())
	{
	    Utilities.errorMsg("Can't do a paste without a username");
	    return;
	}
	setCursor(Utilities.waitCursor);
	if (currentCaseSelection == null)
	{
	    Utilities.errorMsg("A case to paste into must be selected first");
	    setCursor(Utilities.defaultCursor);
	    return;
	}
	if (copyOfDeviceNode != null)
	{
	    pasteSingle();
	}
	else if (copyOfDeviceNodeList.size() != 0)  
	{
	    pasteMultiple();
	}
	else
	{
	    Utilities.errorMsg("Don't see anything to paste");
	}
	setCursor(Utilities.defaultCursor);
    }
    
    /**
     * Stamps every copy with the current user and date as adder, then refuses the whole paste if
     * any copy is already in the target case. Otherwise addDeviceMultiple writes them in one
     * transaction, with resetCase true so the clones it makes are moved into the selected case and
     * usage.
     */
    private void pasteMultiple()
    {
	boolean haveDups = false;
	StringBuffer sb = new StringBuffer();
	sb.append("The following devices already exist for this case so this paste can not be done:\n");
	for (int i = 0; i < copyOfDeviceNodeList.size(); i++)
	{
	    ((DeviceNodeInfo)copyOfDeviceNodeList.get(i)).added = Utilities.username;
	    ((DeviceNodeInfo)copyOfDeviceNodeList.get(i)).addedDate = Utilities.currentDate();
	    if (Utilities.isDuplicate((DeviceNodeInfo)copyOfDeviceNodeList.get(i),
				      currentCaseSelection.index))
	    {
		sb.append("- ");
		sb.append(((DeviceNodeInfo)copyOfDeviceNodeList.get(i)).getName());
		sb.append("\n");
		haveDups = true;
	    }
	}
	
	if (haveDups)
	{
	    Utilities.errorMsg("Duplicates");
	    return;
	}
	
	addDeviceMultiple(copyOfDeviceNodeList, true);
    }

    /**
     * Pastes the single copy into the selected case: rejects duplicates, moves the copy to that
     * case and usage, stamps it as newly added with an empty modifier and a fixed placeholder
     * modify time, writes it and notifies. The tree gets a clone, so copyOfDeviceNode stays out of
     * the tree and can be pasted into another case.
     */
    private void pasteSingle()
    {
	if (Utilities.isDuplicate(copyOfDeviceNode, 
				  currentCaseSelection.index))
	{
	    Utilities.errorMsg("This device already exists for the currently selected case");
	    return;
	}
	copyOfDeviceNode.case_no = currentCaseSelection.index;
	copyOfDeviceNode.usage_no = currentCaseSelection.usage_num;
	copyOfDeviceNode.added = Utilities.username;
	copyOfDeviceNode.addedDate = Utilities.currentDate();
	copyOfDeviceNode.modified = "";
	copyOfDeviceNode.modifiedDate = "01-Jan-1972 00:00";
	// addToDB returns NOUSERNAME without a username and 1 on success; any other value means the
	// insert failed.
	int ret = addToDB(copyOfDeviceNode);
	if (ret == Utilities.NOUSERNAME)
	{
	    Utilities.errorMsg("Without a username, this function can't be performed.");
	    return;
	}
	else if (ret != 1)
	{
	    Utilities.errorMsg("Something went wrong adding to the database table");
	    return;
	}

	sendUpdateNotify();
	addDeviceToCase((DeviceNodeInfo)copyOfDeviceNode.clone());
	Utilities.successMsg("Paste successful");
    }

    /**
     * Shows the modal device picker, building it once and reusing it until a cancel or callback
     * clears pickDialog. It is centred on the frame: with the frame at 100,100, size 600 by 750,
     * and a 400 by 300 panel, x = 600/2 - 400/2 + 100 = 200 and y = 750/2 - 300/2 + 100 = 325.
     */
    public void pickDevice()
    {
	if (pickDialog == null)
	{
	    pickDialog = new JDialog(this);
	    pickDialog.getContentPane().add(pickTabbedPane);
	    pickDialog.setModal(true);
	    
	    Point pxy = this.getLocationOnScreen();
	    Rectangle r = this.getBounds();
	    int xloc = (int)((r.width/2) - (pickDeviceSinglePanel.width/2) +
			     pxy.getX());
	    int yloc = (int)((r.height/2) - (pickDeviceSinglePanel.height/2) +
			     pxy.getY());
	    pickDialog.setBounds(xloc, yloc, pickDeviceSinglePanel.width, pickDeviceSinglePanel.height);
	}
	pickDialog.setVisible(true);
    }

    /**
     * Prints the frame as a grid of page-sized tiles. Columns = ceil(frame width / page width),
     * rows likewise; a 600 by 750 frame on a 468 by 648 imageable area gives 2 by 2, so
     * maxNumPages becomes 4. Page index 3 is column 3 % 2 = 1 and row 3 / 2 = 1, so the drawing is
     * shifted by -468 and -648 before painting.
     */
    public int print(Graphics g, PageFormat pf, int pi) throws PrinterException
    {
	// maxNumPages is the count from the previous call, starting at 1, so page 0 always prints and
	// sets the real count for the pages after it; an index at or past it ends the job.
	if (pi >= maxNumPages)
	{
	    Utilities.informationMsg("Print processing done");
	    setCursor(Utilities.defaultCursor);
	    return Printable.NO_SUCH_PAGE;
	}
	setCursor(Utilities.waitCursor);
	
        Graphics2D g2d = (Graphics2D)g;
	g2d.setColor(Color.black);
	g2d.translate((int)pf.getImageableX(), (int)pf.getImageableY());

        int wPage = (int)pf.getImageableWidth(); 
	int hPage = (int)pf.getImageableHeight(); 
	
        int w = instance.getWidth();
	int h = instance.getHeight();
	// A frame with zero width or height yields no pages.
	if (w == 0 || h == 0)
	    return Printable.NO_SUCH_PAGE;
	
        int nCol = Math.max((int)Math.ceil((double)w/wPage), 1);
	int nRow = Math.max((int)Math.ceil((double)h/hPage), 1);
	
        maxNumPages = nCol * nRow;
	
        int iCol = pi % nCol;
	int iRow = pi / nCol;
	
        int x = iCol * wPage;
	int y = iRow * hPage;
	
        g2d.translate(-x, -y);
	this.paint(g2d);
	System.gc();
	return Printable.PAGE_EXISTS;
    }

    /**
     * Handles one command-line option: -daename=NAME replaces the DAE node name, -debugtable
     * switches every table name to its suffixed test variant, and -debug turns on timing and
     * stack-trace output. Other arguments are ignored.
     */
    private static void processArg(String arg)
    {
	if (arg.startsWith("-daename="))
	    defaultDAEName = arg.substring(9);
	if (arg.equals("-debugtable"))
	    Utilities.whichDBtable = "_mdm";
	if (arg.equals("-debug"))
	    Utilities.debug = true;
    }

    /**
     * Rebuilds the tree from the database: clears it and the obsolete list, then reloads cases and
     * every usage's devices, all while holding the tree's lock. Undo, copy and selection state is
     * dropped afterwards because it refers to nodes no longer in the tree.
     */
    private void reloadData()
    {
	setCursor(Utilities.waitCursor);
	synchronized (tree)
        {
	    clearTree();
	    obsoleteList.clear();
	    getCases();
	    getDevices();
	}
	currentCaseSelection = null;
	currentUsageSelection = null;
	undoType = DONTHAVE;
	undoButton.setEnabled(false);
	undoListAdd.clear();
	undoListRemove.clear();
	copyOfDeviceNodeList.clear();
	copyOfDeviceNode = null;
	currentDeviceNode = null;
	Utilities.somethingChanged = false;
	Utilities.informationMsg("Re-load done");
	setCursor(Utilities.defaultCursor);
    }

    /**
     * Removes the selection: several paths go to removeDeviceMultiple, a single device to
     * removeDevice. currentDeviceNode is null when a case or usage is picked, so those are
     * refused.
     */
    private void removeAction()
    {
	if (tree.getSelectionCount() == 0)
	{
	    Utilities.errorMsg("No device is selected to copy.");
	    return;
	}
	if (tree.getSelectionCount() > 1)
        {
	    removeDeviceMultiple(tree.getSelectionPaths());
	    return;
        }
	if (currentDeviceNode == null)
	{
	    Utilities.errorMsg("A device to remove must be choosen first or " +
			       "an obsolete device has been chosen.  All " +
			       "obsolete devices can be removed using the " +
			       "menu item under tools.");
	    return;
	}
	removeDevice(currentDeviceNode);
    }

    /**
     * Takes the first selected node out of the tree and records it as a REMOVE undo, with no
     * database change. Callers must make sure the intended device is what is selected, as
     * batchEditDelete does. Returns false when nothing is selected or the node has no parent.
     */
    public boolean removeCurrentSelection()
    {
	boolean success = true;
	TreePath currentSelection = tree.getSelectionPath();
	if (currentSelection != null)
        {
	    DefaultMutableTreeNode n  = (DefaultMutableTreeNode)
		(currentSelection.getLastPathComponent());
	    MutableTreeNode parent = (MutableTreeNode)(n.getParent());
	    if (parent != null)
            {
		undoType = REMOVE;
		undoRemoveNode = n;
		undoButton.setEnabled(true);
		treeModel.removeNodeFromParent(n);
	    }
            else
	    {
		success = false;
		Utilities.errorMsg("Didn't find a parent for the current selection");
	    }
	}
        else
	{
	    success = false;
	    Utilities.errorMsg("Don't see a current selection");
	}
	return success;
    }

    /**
     * Deletes one device row, chosen by the type-specific where clause, from the scalar or
     * snapshot table, and writes an audit entry only if the delete succeeded. Needs a username.
     */
    private boolean removeFromDB(DeviceNodeInfo d)
    {
	boolean success = true;
	
	if (!Utilities.checkForUsername())
	{
	    Utilities.errorMsg("Can't remove - don't have a user name");
	    return false;
	}
	
	if (d instanceof DeviceScalarNodeInfo)
	{
	    DeviceScalarNodeInfo dscal = (DeviceScalarNodeInfo)d;
	    StringBuffer sb = new StringBuffer();
	    sb.append("delete apvdb.dbowner.scalar" +
		      Utilities.whichDBtable);
	    String builtString = buildRemoveString(dscal);
	    sb.append(builtString);
	    success = commitToDeleteDB(sb.toString());
	}
	else if (d instanceof DeviceSnapshotNodeInfo)
	{
	    DeviceSnapshotNodeInfo dsnap = (DeviceSnapshotNodeInfo)d;
	    StringBuffer sb = new StringBuffer();
	    sb.append("delete apvdb.dbowner.snapshot" +
		      Utilities.whichDBtable);
	    String builtString = buildRemoveString(dsnap);
	    sb.append(builtString);
	    success = commitToDeleteDB(sb.toString());
	}
	else if (d instanceof DeviceFTPNodeInfo)
	{
	    DeviceFTPNodeInfo dsnap = (DeviceFTPNodeInfo)d;
	    StringBuffer sb = new StringBuffer();
	    sb.append("delete apvdb.dbowner.snapshot" +
		      Utilities.whichDBtable);
	    String builtString = buildRemoveString(dsnap);
	    sb.append(builtString);
	    success = commitToDeleteDB(sb.toString());
	}
	else
	{
	    Utilities.errorMsg("Don't know what kind of device this is - not removing");
	    success = false;
	}
	if (success)
	    Utilities.auditTrail(d, Utilities.AUDITREMOVE);
	return success;
    }

    /**
     * Deletes every scalar and snapshot row whose atom index is in the list, across all cases and
     * usages, in one commit. For indices 11 and 42 the clause is where atom_index=11 or
     * atom_index=42, appended to a delete of each table. The list must not be empty, since its
     * last element is read unconditionally; removeObsoleteDevices checks that first.
     */
    private boolean removeAtomIndeces(ArrayList<Integer> indexs)
    {
	StringBuffer sbscalarremove = new StringBuffer(" delete apvdb.dbowner.scalar" + 
					 Utilities.whichDBtable);
	StringBuffer sbsnapshotremove = new StringBuffer(" delete apvdb.dbowner.snapshot" + 
					   Utilities.whichDBtable);
	StringBuffer sbRemoveAll = new StringBuffer();
	StringBuffer values = new StringBuffer();
	values.append(" where ");
	for (int i = 0; i < indexs.size()-1; i++)
	{
	    values.append("atom_index=");
	    values.append(indexs.get(i).intValue());
	    values.append(" or ");
	}
	values.append("atom_index=");
	values.append(indexs.get(indexs.size()-1).intValue());

	sbscalarremove.append(values.toString());
	sbsnapshotremove.append(values.toString());
	sbRemoveAll.append(sbscalarremove);
	sbRemoveAll.append(sbsnapshotremove);
	if (Utilities.debug)
	    System.out.println("What do I want to remove \n\t" + sbRemoveAll);
	
	if (Utilities.commitToDB(sbRemoveAll.toString()) < 0)
       	{
	    setCursor(Utilities.defaultCursor);
	    Utilities.errorMsg("error performing \n" + sbRemoveAll.toString());
	    return false;
	}
	return true;
    }
    
    /**
     * Removes a device from the database first and only then from the tree, so a failed delete
     * leaves the display unchanged. The tree step removes the current selection, so d must be the
     * selected node.
     */
    private void removeDevice(DeviceNodeInfo d)
    {
	setCursor(Utilities.waitCursor);
	boolean success = removeFromDB(d);
	if (!success)
	{
	    setCursor(Utilities.defaultCursor);
	    Utilities.errorMsg("Remove failed.");
	    return;
	}
	success = removeCurrentSelection();
	if (!success)
	{
	    setCursor(Utilities.defaultCursor);
	    Utilities.errorMsg("failed to remove current selection from display");
	    return;
	}
	if (displayDeviceInfoPanel != null && 
	    displayDeviceInfoPanel.isVisible())
	    displayDeviceInfoPanel.setVisible(false);
	setCursor(Utilities.defaultCursor);
	Utilities.successMsg("Remove Successful");
	currentDeviceNode = null;
    }

    /**
     * Collects the last component of every selected path and passes them on; requires at least one
     * path and a username.
     */
    private void removeDeviceMultiple(TreePath[] paths)
    {
	DefaultMutableTreeNode d;
	if (paths == null || paths.length <= 0)
	{
	    Utilities.errorMsg("Nothing picked to remove");
	    return;
	}
	ArrayList<DefaultMutableTreeNode> nodesToRemove = new ArrayList<DefaultMutableTreeNode>();
	if (!Utilities.checkForUsername())
	{
	    Utilities.errorMsg("Didn't enter a user name");
	    return;
	}
	for (int i = 0; i < paths.length; i++)
	{
	    d = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
	    nodesToRemove.add(d);
	}
	removeDeviceMultiple(nodesToRemove);
    }
    
    /**
     * Deletes several devices in one transaction and then from the tree. Non-device nodes are
     * skipped with a message, and if nothing is left there is nothing to commit. The deleted nodes
     * become undoListRemove and undoType MULTIPLEREMOVE, so Undo writes them back. On a failed
     * commit the list is cleared and the tree left alone.
     */
    public void removeDeviceMultiple(ArrayList<DefaultMutableTreeNode> nodes)
    {
	setCursor(Utilities.waitCursor);
	if (nodes.size() <= 0)
	{
	    setCursor(Utilities.defaultCursor);
	    Utilities.errorMsg("Don't have a list of nodes to remove");
	    return;
	}
	hidePanels();
	StringBuffer sbscalarremove = new StringBuffer(" delete apvdb.dbowner.scalar" + 
					 Utilities.whichDBtable);
	StringBuffer sbsnapshotremove = new StringBuffer(" delete apvdb.dbowner.snapshot" + 
					   Utilities.whichDBtable);
	StringBuffer sbftpremove = new StringBuffer(" delete apvdb.dbowner.snapshot" + 
					   Utilities.whichDBtable);
	StringBuffer sbRemoveAll = new StringBuffer();
	String values = new String();

	undoListRemove.clear();
	for (int i = 0; i < nodes.size(); i++)
	{
	    DefaultMutableTreeNode d = nodes.get(i);
	    if (!(d instanceof DeviceNodeInfo))
	    {
		Utilities.informationMsg("Can't remove a node this way that is not a device - skipping");
		continue;
	    }
	    undoListRemove.add(d);
	    values = buildRemoveString((DeviceNodeInfo)d);
	    if (d instanceof DeviceScalarNodeInfo)
	    {
		sbRemoveAll.append(sbscalarremove);
		sbRemoveAll.append(values);
	    }
	    else if (d instanceof DeviceSnapshotNodeInfo)
	    {
		sbRemoveAll.append(sbsnapshotremove);
		sbRemoveAll.append(values);
	    }
	    else
	    {
		sbRemoveAll.append(sbftpremove);
		sbRemoveAll.append(values);
	    }
	}
	if (sbRemoveAll.length() == 0)
	{
	    setCursor(Utilities.defaultCursor);
	    Utilities.informationMsg("Don't have anything to delete");
	    return;
	}
	
	if (!Utilities.commitTransaction(sbRemoveAll.toString()))
	{
	    setCursor(Utilities.defaultCursor);
	    undoListRemove.clear();
	    return;
	}
	removeListFromTree(undoListRemove);
	hidePanels();
	undoType = MULTIPLEREMOVE;
	undoButton.setEnabled(true);
	setCursor(Utilities.defaultCursor);
	Utilities.auditTrail(undoListRemove, Utilities.AUDITREMOVE);
	Utilities.successMsg("Removing multiple devices a success");
    }

    /**
     * Each node must still have a parent in treeModel, since removeNodeFromParent needs one.
     */
    public void removeListFromTree(ArrayList<DefaultMutableTreeNode> list)
    {
	for (int i = 0; i < list.size(); i++)
	{
	    DefaultMutableTreeNode n = list.get(i);
	    treeModel.removeNodeFromParent(n);
	}
    }

    /**
     * Deletes all rows of every collected obsolete device after an OK/Cancel warning, then drops
     * their nodes from the tree and the list. No undo state is recorded, matching the warning.
     */
    private void removeObsoleteDevices()
    {
	ArrayList<Integer> deleteList = new ArrayList<Integer>();
	if (JOptionPane.showConfirmDialog(this,
					  "Removing Obsolete devices can " +
					  "not be undone",
					  "Remove Obsolete",
					  JOptionPane.OK_CANCEL_OPTION,
					  JOptionPane.QUESTION_MESSAGE,
					  Utilities.fermiLogoIcon)
	    != JOptionPane.OK_OPTION)
	    return;
	setCursor(Utilities.waitCursor);
	for (int i = 0; i < obsoleteList.size(); i++)
	    deleteList.add(new Integer(((DeviceObsoleteInfo)obsoleteList.get(i)).atomIndex));
	if (deleteList.size() > 0)
        {
	    if (removeAtomIndeces(deleteList))
		{
		removeListFromTree(obsoleteList);
		obsoleteList.clear();
		}
	}
        else
	    Utilities.errorMsg("No obsolete devices were found");
	setCursor(Utilities.defaultCursor);
    }
    
    public void removeSelectionPath()
    {
	tree.clearSelection();
    }

    /**
     * Searches for one atom index, passed on in its decimal string form.
     */
    public int searchTree(int atom_ind)
    {
	ArrayList<String> a = new ArrayList<String>();
	a.add(String.valueOf(atom_ind));
	return searchTree(a);
    }

    /**
     * Lists the devices with one of the given atom indexes in the current usage, or in every
     * usage when none is selected. Each row holds the device name, the case name, the usage
     * node or null, and the device node, in that order, for SearchResultsFrame. Returns -1 when a
     * null node is met, otherwise 0.
     */
    public int searchTree(ArrayList<String> atom_is)
    {
	DeviceNodeInfo node;
	ArrayList<String> a = new ArrayList<String>();
	Vector<Vector<Serializable>> rowdata = new Vector<Vector<Serializable>>();
	Vector<Serializable> rows = null;
	
	if (Utilities.debug)
	    starttime = System.currentTimeMillis();
	// Any open picker is closed before the search.
	if (pickDialog != null)
	{
	    pickDialog.dispose();
	    pickDialog = null;
	}
	Iterator<DefaultMutableTreeNode> it = caseNodes.values().iterator();
	while (it.hasNext())
	{
	    DefaultMutableTreeNode c_node = it.next();
	    if (c_node == null)
		return -1;
	    for (Enumeration e = c_node.children(); e.hasMoreElements() ;)
            {
		rows = new Vector<Serializable>();
		node = (DeviceNodeInfo)e.nextElement();
		if (node == null)
		    return -1; 		
		// Atom indexes are compared as decimal strings, so callers pass them as String.valueOf
		// writes them, for example 1610612741.
		String strrep = String.valueOf(node.atom_index);
		if (atom_is.contains(strrep) &&
		    (currentUsageSelection == null || node.usage_no == currentUsageSelection.index))
		{
		    rows.add(node.toString());
		    rows.add(((CaseNodeInfo)c_node).name());
		    if (c_node.getParent() != null && c_node.getParent().toString() != null)
			rows.add((NodeInfo)c_node.getParent());
		    else
			rows.add(null);
		    rows.add(node);
		    rowdata.add(rows);
		}
            }
	}
	// Matches go to a results frame built once and reused for later searches.
	if (rowdata.size() > 0)
	{
	    if (searchResultsFrame == null)
		searchResultsFrame = new SearchResultsFrame();
	    searchResultsFrame.show(rowdata);
	}
	else
        {
	    System.out.println("Device not found.  This instance of SDAEdit may be out of date");
	    Utilities.errorMsg("Device not found.\nData may need reloaded.");
	}
	return 0;
    }

    /**
     * Signals the change by starting a SendUpdateThread with the DAQ user and a device name, so
     * the caller does not wait on it. The name depends on whether a test table suffix is set.
     */
    public void sendUpdateNotify()
    {
	String dname = "V:SDAEDT";
	if (!Utilities.whichDBtable.equals(""))
	    dname = "V:VOID";
	System.out.println("In sendUpdateNotify setting '" + dname + "' to '" + Utilities.sdaeditDevice + "'");
	(new SendUpdateThread(defaultDAQUser, dname)).start();
    }

    /**
     * Switches all device panels to the given mode; nothing happens if it is already set. If the
     * panels do not exist yet they are created and the method returns without calling their
     * setUserMode. Utilities.somethingChanged is saved and put back, so changing mode never itself
     * leaves an edit pending or cleared.
     */
    private void setUserMode(int mode)
    {
	if (Utilities.userMode==mode)
	    return;
	boolean tmpchanges = Utilities.somethingChanged;
	Utilities.userMode = mode;
	if (displayScalarInfoPanel == null)
	{
	    displayScalarInfoPanel = new ScalarInfoPanel();
	    displaySnapshotInfoPanel = new SnapshotInfoPanel();
            displayFTPInfoPanel = new FTPInfoPanel();
            displayDeviceInfoPanel.addTab("Scalar", displayScalarInfoPanel);
            displayDeviceInfoPanel.addTab("Snapshot", displaySnapshotInfoPanel);
	    displayDeviceInfoPanel.addTab("FTP", displayFTPInfoPanel);
	    return;
	}
	if (displayScalarInfoPanel != null)
	{
	    displayScalarInfoPanel.setUserMode(mode);
	    displaySnapshotInfoPanel.setUserMode(mode);
	    displayFTPInfoPanel.setUserMode(mode);
	}
	if (scalarInfoPanelMultiple != null)
	    scalarInfoPanelMultiple.setUserMode(mode);
	if (snapshotInfoPanelMultiple != null)
	    snapshotInfoPanelMultiple.setUserMode(mode);
	if (ftpInfoPanelMultiple != null)
	    ftpInfoPanelMultiple.setUserMode(mode);
        Utilities.somethingChanged = tmpchanges;
    }

    /**
     * The frame set by the constructor, null before it has run.
     */
    public static SDAEdit sharedInstance()
    {
	return instance;
    }
    
    /**
     * Picker callback for bulk insert: closes the picker, looks up the device and shows it in the
     * bulk insert frame, which is built once with the live caseNodes map.
     */
    public void showBulkInsertPanel(int di, int pi, String name, String ext)
    {
	pickDialog.dispose();
	pickDialog = null;
	InfoHolder info = getInfo(di, pi);
	if (bulkInsertFrame == null)
	    bulkInsertFrame = new BulkInsertFrame(caseNodes);
	bulkInsertFrame.show(info.atom_index, name, info.description, ext,
			     di, pi, info.size, info.atomicSize, info.defSize);
    }
    
    /**
     * Replaces whatever panel is showing with the case panel for n.
     */
    private void showCaseInfo(CaseNodeInfo n)
    {
	hidePanels();
	displayCaseInfoPanel.updateData(n);
	displayCaseInfoPanel.setVisible(true);
    }
    
    /**
     * Shows the node in the tab for its type, selects that tab and disables the other two, so an
     * existing device cannot be edited as a different type. editType is reset to 0 on all three
     * first. For an obsolete or other node nothing is shown.
     */
    private void showDeviceInfo(DefaultMutableTreeNode n)
    {
	hidePanels();
	
	if (displayScalarInfoPanel == null)
	    System.out.println("In showdeviceinfo - problem with null displayScalarInfoPanel");
	if (displaySnapshotInfoPanel == null)
	    System.out.println("In showdeviceinfo - problem with null displaySnapshotInfoPanel");
	if (displayFTPInfoPanel == null)
	    System.out.println("In showdeviceinfo - problem with null displayFTPInfoPanel");

	displayScalarInfoPanel.editType = 0;
	displaySnapshotInfoPanel.editType = 0;
	displayFTPInfoPanel.editType = 0;
	
	if (n instanceof DeviceScalarNodeInfo)
        {
	    displayScalarInfoPanel.updateData((DeviceScalarNodeInfo)n);
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Scalar"), true);
	    displayDeviceInfoPanel.setSelectedIndex(displayDeviceInfoPanel.indexOfTab("Scalar"));
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Snapshot"), false);
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("FTP"), false);
	}
	else if (n instanceof DeviceSnapshotNodeInfo)
        {
	    displaySnapshotInfoPanel.updateData((DeviceSnapshotNodeInfo)n);
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Snapshot"), true);
	    displayDeviceInfoPanel.setSelectedIndex(displayDeviceInfoPanel.indexOfTab("Snapshot"));
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Scalar"), false);
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("FTP"), false);
	}
	else if (n instanceof DeviceFTPNodeInfo)
        {
	    displayFTPInfoPanel.updateData((DeviceFTPNodeInfo)n);
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("FTP"), true);
	    displayDeviceInfoPanel.setSelectedIndex(displayDeviceInfoPanel.indexOfTab("FTP"));
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Scalar"), false);
	    displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Snapshot"), false);
	}
	else
        {
	    System.out.println("Must have an obsolete device");
	    return;
	}
	displayDeviceInfoPanel.setVisible(true);
    }

    /**
     * Picker callback for add: closes the picker and fills all three panels for the chosen device,
     * enabling every tab so the user can choose the type of the new entry. The panels are created
     * here only if they were never built; otherwise showForAdd reloads them.
     */
    public void showDevicePanel(int di, int pi, String name, String ext)
    {
	hidePanels();
	pickDialog.dispose();
	pickDialog = null;
	if (displayScalarInfoPanel == null)
	{
	    InfoHolder info = getInfo(di, pi);
	    displayScalarInfoPanel = new ScalarInfoPanel(info.atom_index, name, info.description, ext,
							 info.di, info.pi, info.size, info.atomicSize, info.defSize);
	    displaySnapshotInfoPanel = new SnapshotInfoPanel(info.atom_index, name,
							     info.description, ext,
							     info.di, info.pi, info.size, info.atomicSize, info.defSize);
            displayFTPInfoPanel = new FTPInfoPanel(info.atom_index, name, info.description, ext,
						   info.di, info.pi, info.size, info.atomicSize, info.defSize);
            displayDeviceInfoPanel.addTab("Scalar", displayScalarInfoPanel);
            displayDeviceInfoPanel.addTab("Snapshot", displaySnapshotInfoPanel);
	    displayDeviceInfoPanel.addTab("FTP", displayFTPInfoPanel);
	}
	else
        {
	    InfoHolder info = getInfo(di, pi);
	    displayScalarInfoPanel.showForAdd(info.atom_index, name,
					      info.description, ext,
					      info.di, info.pi, info.size, info.atomicSize, info.defSize);
	    displaySnapshotInfoPanel.showForAdd(info.atom_index, name,
						info.description, ext,
						info.di, info.pi, info.size, info.atomicSize, info.defSize);
            displayFTPInfoPanel.showForAdd(info.atom_index, name,
					   info.description, ext,
					   info.di, info.pi, info.size, info.atomicSize, info.defSize);
        }
	displayScalarInfoPanel.editType = 0;
	displaySnapshotInfoPanel.editType = 0;
	displayFTPInfoPanel.editType = 0;
	displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("FTP"), true);
	displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Snapshot"), true);
	displayDeviceInfoPanel.setEnabledAt(displayDeviceInfoPanel.indexOfTab("Scalar"), true);

	displayDeviceInfoPanel.setVisible(true);
    }

    /**
     * Replaces the placeholder's contents with the device name, its di and its case. hidePanels
     * runs after the labels are added and may hide the placeholder itself, which is why it is made
     * visible again last.
     */
    private void showObsoleteDevice(DeviceObsoleteInfo d)
    {
	tmpInfoPanel.removeAll();
	tmpInfoPanel.add(new JLabel(d.deviceName + " (" + d.di + ")"));
	Integer tmpI = new Integer(d.case_no);
	CaseNodeInfo c = (CaseNodeInfo)caseNodes.get(tmpI);
	
	tmpInfoPanel.add(new JLabel("Case: " + 
				    c.name));
	hidePanels();
	tmpInfoPanel.setVisible(true);
    }

    /**
     * Reverses the last recorded change according to undoType. Single adds and removes toggle:
     * undoing an ADD deletes the row and records REMOVE, and undoing a REMOVE writes it back, with
     * addDeviceToCase recording ADD again. The multiple types are handed to their helpers, which
     * likewise leave the inverse operation recorded.
     */
    private void undoAction()
    {
	if (undoType == DONTHAVE)
        {
	    System.out.println("Nothing to undo yet");
	    return;
	}
	if (undoType == ADD)
        {
	    System.out.println("In undo add");
	    if (undoAddNode == null)
	    {
		Utilities.errorMsg("Don't see a node to undo");
		return;
	    }
	    if (removeFromDB((DeviceNodeInfo)undoAddNode))
	    {
		treeModel.removeNodeFromParent(undoAddNode);
		undoType = REMOVE;
		undoRemoveNode = undoAddNode;
	    }
            else
		Utilities.errorMsg("Remove failed.");
	}
	else if (undoType == REMOVE)
        {
	    System.out.println("In undo remove");
	    if (undoRemoveNode == null)
	    {
		Utilities.errorMsg("Don't see a node to undo");
		return;
	    }
	    int ret = addToDB((DeviceNodeInfo)undoRemoveNode);
	    if (ret == Utilities.NOUSERNAME)
	    {
		Utilities.errorMsg("Without a username, this function can't be performed.");
		return;
	    }
	    else if (ret != 1)
	    {
		Utilities.errorMsg("Something wrong adding to database table");
		return;
	    }
	    sendUpdateNotify();
	    addDeviceToCase((DeviceNodeInfo)undoRemoveNode);
	    Utilities.successMsg("Undo successful");
	}
	else if (undoType == UPDATE)
        {
 	    System.out.println("In undo update");
	    if (undoRemoveNode == null || undoAddNode == null)
	    {
		Utilities.errorMsg("Can't do an undo - don't have the nodes");
		return;
	    }
	    // UPDATE on a device: the new row is deleted and a clone of the old node written and
	    // added; addDeviceToCase makes that clone undoAddNode, the new node becomes
	    // undoRemoveNode, and undoType is set back to UPDATE below, so a second undo swaps them
	    // again.
	    DefaultMutableTreeNode n = 
		(DefaultMutableTreeNode)undoRemoveNode.clone();
	    if (undoAddNode instanceof DeviceNodeInfo &&
		removeFromDB((DeviceNodeInfo)undoAddNode))
	    {
		treeModel.removeNodeFromParent(undoAddNode);
		undoRemoveNode = undoAddNode;
		int ret = addToDB((DeviceNodeInfo)n);
		if (ret != 1)
		{
		    Utilities.errorMsg("Something wrong adding to database table");
		    return;
		}
		addDeviceToCase((DeviceNodeInfo)n);
	    }
	    else if (undoAddNode instanceof CaseNodeInfo)
	    {
		// UPDATE on a case: the case row is rewritten in the database, the current node's device
		// children are cloned onto the restored node, and the restored node takes its place in the
		// tree at its order number and in caseNodes.
		if (!undoCaseDB((CaseNodeInfo)n))
		    return;
		
		synchronized (treeModel)
		{
		    DefaultMutableTreeNode child;
		    for (Enumeration children = ((CaseNodeInfo)undoAddNode).children(); children.hasMoreElements();)
		    {
			child = (DefaultMutableTreeNode)children.nextElement();
			n.add((DefaultMutableTreeNode)child.clone());
		    }

		    DefaultMutableTreeNode par = 
			(DefaultMutableTreeNode)undoAddNode.getParent();
		    treeModel.removeNodeFromParent(undoAddNode);
		    undoRemoveNode = undoAddNode;
		    treeModel.insertNodeInto(n, par, 
					     ((CaseNodeInfo)n).order_num);
		    undoAddNode = n;
		    Integer bigI = new Integer(((CaseNodeInfo)n).index);
		    caseNodes.remove(bigI);
		    caseNodes.put(bigI, n);
		}
	    }
	    else
		Utilities.errorMsg("Couldn't undo update - remove failed");
	    undoType = UPDATE;
	    Utilities.successMsg("Undo Successful");
	}
	else if (undoType == MULTIPLEUPDATE)
        {
	    System.out.println("In undo multiple update");
	    doMultipleUpdateUndo();
	}
	else if (undoType == MULTIPLEADD)
        {
	    System.out.println("In undo multiple add");
	    doMultipleAddUndo();
	}
	else if (undoType == MULTIPLEREMOVE)
        {
	    System.out.println("In undo multiple remove");
	    doMultipleRemoveUndo();
	}
	hidePanels();
    }
    
    /**
     * Puts the previous case row back in one statement: a delete matching undoAddNode's case and
     * usage, followed by an insert of n's values, sent through Utilities.commitToDBsrdb. A count
     * of -1 or 0 is reported and returns false; on success both halves are written to the audit
     * table.
     */
    private boolean undoCaseDB(CaseNodeInfo n)
    {
	if (!Utilities.checkForUsername())
	{
	    Utilities.errorMsg("Can't remove - don't have a user name");
	    return false;
	}

        StringBuffer sb = new StringBuffer();
	if (!Utilities.whichDBtable.equals(""))
	    sb.append("delete srdb.dbo.case_test_table ");
	else
	    sb.append("delete srdb.dbo.case_table ");
        String builtString = buildRemoveString((CaseNodeInfo)undoAddNode);
        sb.append(builtString);

        sb.append(" ");
        String addString = addToDBString(n);
	sb.append(addString);
	if (Utilities.debug)
	    System.out.println("What is my new query? " + sb);
	int count = -1;
	count = Utilities.commitToDBsrdb(sb.toString());
        if (count == -1)
	{
            Utilities.errorMsg("Couldn't undo update of case node.");
	    return false;
	}
        if (count == 0)
        {
            Utilities.errorMsg("Undo update of case node did nothing.");
	    return false;
	}
	undoCaseDBAudit((CaseNodeInfo)undoAddNode, n, builtString, addString);
	return true;
    }

    /**
     * Writes two audit rows in one statement, a remove for the replaced case and an add for the
     * restored one. The stored text is the values part of each case's insert statement, cut at the
     * word values; strings use double quotes, escaped by sqlDoubleQuotedText. A failure only shows
     * a message, and the case undo itself stays done.
     */
    private void undoCaseDBAudit(CaseNodeInfo removedNode, CaseNodeInfo addedNode, String removeText, String addText)
    {
	StringBuffer sb = new StringBuffer();
	int ind;

	// The removed side is rebuilt from removedNode's own insert text, so both audit rows hold a
	// full values list.
	removeText = addToDBString(removedNode);
	ind = removeText.indexOf("values");
	if (ind > 0)
	    removeText = removeText.substring(ind);
	
	String currentDate = Utilities.currentDate();
	sb.append("insert apvdb.dbowner.sdaeditaudit" + Utilities.whichDBtable + " values (");
	sb.append(removedNode.usage_num);
	sb.append(",");
	sb.append(removedNode.index);
	sb.append(",0,\"");
	sb.append(sqlDoubleQuotedText(Utilities.username));
	sb.append("\",");
	sb.append(Utilities.AUDITREMOVE);
	sb.append(",");
	sb.append(Utilities.AUDITCASE);
	sb.append(",\"");
	sb.append(sqlDoubleQuotedText(removeText));
	sb.append("\",\"");
	sb.append(sqlDoubleQuotedText(currentDate));
	sb.append("\")");

	ind = addText.indexOf("values");
	if (ind > 0)
	    addText = addText.substring(ind);
	sb.append(" insert apvdb.dbowner.sdaeditaudit" + Utilities.whichDBtable + " values (");
	sb.append(addedNode.usage_num);
	sb.append(",");
	sb.append(addedNode.index);
	sb.append(",0,\"");
	sb.append(sqlDoubleQuotedText(Utilities.username));
	sb.append("\",");
	sb.append(Utilities.AUDITADD);
	sb.append(",");
	sb.append(Utilities.AUDITCASE);
	sb.append(",\"");
	sb.append(sqlDoubleQuotedText(addText));
	sb.append("\",\"");
	sb.append(sqlDoubleQuotedText(currentDate));
	sb.append("\")");
     
	if (Utilities.debug)
	    System.out.println("command for audit undo case '" + sb.toString() + "'");
	int count = -1;
        try
        {
	    count = ADBS.executeUpdate(sb.toString());
	}
	catch (SQLException e)
	{
	    System.out.println("Command to commit '" + sb.toString() + "'");
	    System.out.println("Caught in undoCaseDBAudit: " + e);
	    Utilities.informationMsg("Auditing function for case information failed");
        }	
    }

    
    public void updateSelectionPath(DeviceNodeInfo node)
    {
	updateSelectionPath(node, true);
    }

    /**
     * Selects the node and makes it current; the selection listener runs as it would for a click.
     * With scroll set, the row is brought into view.
     */
    public void updateSelectionPath(DeviceNodeInfo node, boolean scroll)
    {
	TreeNode[] tlist = node.getPath();
	TreePath tp = new TreePath(tlist);
	tree.setSelectionPath(tp);
	currentDeviceNode = node;
	tree.setSelectionPath(tp);
	if (scroll)
	    tree.scrollRowToVisible(tree.getLeadSelectionRow());
    }

    /**
     * Selects all the nodes and makes the first the current device, then scrolls to the lead row.
     * Nothing happens for a null or empty list.
     */
    public void updateSelectionPaths(ArrayList<DefaultMutableTreeNode> nodes)
    {
	if (nodes == null || nodes.size() <= 0)
	    return;
	currentDeviceNode = (DeviceNodeInfo)nodes.get(0);
	TreePath[] tp = new TreePath[nodes.size()];
	for (int i = 0; i < nodes.size(); i++)
        {
	    DeviceNodeInfo d = (DeviceNodeInfo)nodes.get(i);
	    TreeNode[] tlist = d.getPath();
	    tp[i] = new TreePath(tlist);
	}
	tree.setSelectionPaths(tp);
	tree.scrollRowToVisible(tree.getLeadSelectionRow());
    }
    
    /**
     * Arguments are processed before the frame is built because the constructor reads
     * defaultDAEName and the table suffix they may set.
     */
    public static void main(String args[])
    {
	System.setProperty("java.util.prefs.syncInterval", "2000000");
	HttpURLConnection.enableKerberosAuthentication();
	if (args.length != 0)
        {
	    for (int i = 0; i < args.length; i++)
		processArg(args[i]);
	}

	JFrame frame = new SDAEdit();
	frame.addWindowListener(new WindowAdapter()
	{
	    public void windowClosing(WindowEvent e) 
	    {
		System.exit(0);
	    }
	});
	frame.setBounds(100, 100, 600, 750);
	frame.setVisible(true);
    }
    
    /**
     * Picks a tree icon and tool tip by node type: each device type gets its icon and a matching
     * tool tip, obsolete devices only a tool tip, and usages an icon for three particular names
     * plus their description as tool tip. Cases under a usage keep the default look.
     */
    private class MyRenderer extends DefaultTreeCellRenderer
    {
	private static final long serialVersionUID = 1L;
	
	public MyRenderer()
	{
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
	    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    if (leaf && value instanceof DeviceScalarNodeInfo)
	    {
		setIcon(Utilities.scalarIcon);
		setToolTipText("Scalar Device");
	    }
	    else if (leaf && value instanceof DeviceSnapshotNodeInfo)
	    {
		setIcon(Utilities.snapshotIcon);
		setToolTipText("Snapshot Device");
	    }
	    else if (leaf && value instanceof DeviceFTPNodeInfo)
	    {
		setIcon(Utilities.ftpIcon);
		setToolTipText("FTP Device");
	    }
	    else if (leaf && value instanceof DeviceObsoleteInfo)
	    {
		setToolTipText("Obsolete?");
	    }
	    else if ((value instanceof CaseNodeInfo) &&
		     (((CaseNodeInfo)value).getParent() instanceof NodeInfo))
		{
		    // case nodes under a usage keep the default rendering
		}
	    else if (value instanceof NodeInfo)
	    {
		NodeInfo n = (NodeInfo)value;
		if (n.name.trim().equals("ColliderShot"))
		    setIcon(Utilities.colliderIcon);
		else if (n.name.trim().equals("E835Store"))
		    setIcon(Utilities.e835Icon);
		else if (n.name.trim().equals("PbarTransferShot"))
		    setIcon(Utilities.pbarIcon);
		
		// An empty description gives no tool tip rather than an empty one.
		if (((NodeInfo)value).description.trim().equals(""))
		    setToolTipText(null);
		else
		    setToolTipText(((NodeInfo)value).description);
	    }
	    else
		setToolTipText(null);
	    return this;
	}
    }
    
    /**
     * Result of getInfo. atom_index is always set, as are di and pi in the two-argument form; the
     * other fields stay null or zero unless the lookup found exactly one row.
     */
    class InfoHolder
    {
	String name;
	String description;
	String extension;
	int di;
	int pi;
	int size;
	int atomicSize;
	int defSize;
	int atom_index;
    }
 }
