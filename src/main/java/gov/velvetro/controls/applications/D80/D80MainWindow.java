/*
 * Builds and runs a Swing window for looking up and editing device database records. A control
 * panel of buttons and fields sits above a split pane: the top half shows one property pane at a
 * time and the bottom half shows a message log. A device is chosen by name, by index or from a
 * history list, then loaded through the window manager into unitDevice. dumpDevice pushes it into
 * every pane and records it in a per-console XML document and the shared history map. In edit
 * mode, this class and the panes add DABBEL lines to mainChanged, keyed by integer, and saving
 * mails those lines joined in key order. Most query actions gather input through InputDialog,
 * build SQL with DeviceToolManager, hand it to listDialog, and can mail the result as LIS lines.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.oac.clients.setsdb.ZongHelp;
import gov.velvetro.controls.daq.scaling.TransformLibrary;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.email.TextMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * getWidget and getActionMap are inherited rather than defined here, so the named menu commands
 * and the edit and query-mail widgets are supplied through the superclass.
 */
public class D80MainWindow
	extends	JControlsFrame
    implements DbServer.Constants
{
    /**
     * Top-level layout holders: mainPane is the frame's content pane, and controlPane holds the
     * buttons and header fields in the upper half of the outer split.
     */
    private static final long serialVersionUID = 1L;
    //main container
    JPanel                      mainPane;
    JPanel                      controlPane;
    //device content
    public ReadingPane           readingPane;
    public ReadingPane           settingPane;
    public AnalogPane            analogPane;
    public DigitalPane           digitalPane;
    public SummaryPane	        summaryPane;
    public ControlPane		controlContentPane;
    public StatusPane		statusPane;
    public SaveRestorePane	saveRestorePane;
    //family
    private FamilyDialog        familyDialog;
    //msg content
    JPanel                      msgPane;
    /**
     * These menu items form the popup shown by clicks in divNameTf. That field only gets its mouse
     * listener in edit mode, so the popup is only reachable while editing.
     */
    JPopupMenu                  editPopMenu;
    JMenuItem                   changeNameItem;
    JMenuItem                   editDeviceItem;
    JMenuItem                   CreateNewItem;
    JMenuItem                   obsoleteItem;
    JMenuItem                   unobsoleteItem;
    JScrollPane                 msgScroll;
    /**
     * Message log. Code throughout this class adds new text before the existing text, so the
     * newest message is shown first.
     */
    public JTextArea                   msgTextArea;
    //button
    JButton                     analogBt;
    JButton                     digitalBt;
    JButton                     readingBt;
    JButton                     settingBt;
    JButton                     summaryBt;
    JButton                     dumpBt;
    JButton                     controlBt;
    JButton                     statusBt;
    JButton                     saveRestoreBt;
    JButton                     familyBt;
    JButton                     startBt;
    JButton                     stopBt;
    JButton                     divNameLb;
    JButton                     locationBt;
    //labels
    JLabel      generalLb;
    /**
     * genTextLb shows the device type description or the family notice for the loaded device.
     */
    JLabel      genTextLb;
    JLabel      diLb;
    JLabel      descLb;
    JLabel      nodeLb;
    JLabel      editModeLb;
    
    /**
     * Header fields for the loaded device. Public so panes can read them; for example,
     * generateModAddDabbel reads summaryPane.previousTf alongside these.
     */
    public JTextField  diTf;
    public JTextField  divNameTf;
    public JTextField  descTf;
    public JTextField  nodeTf;
    
    
    /**
     * Set by the constructors, and then reassigned from ApplicationManager in jbInit,
     * loadDefaultValue and dumpDevice.
     */
    private DaqUser             daqUser;

    
    /**
     * No components are created here; every UI field stays null until jbInit runs.
     */
    public D80MainWindow() {
    }

    /**
     * Stores only the DaqUser; jbInit later replaces it with the one ApplicationManager returns.
     */
    public D80MainWindow(DaqUser daqUser) {
        this.daqUser = daqUser;
    }

    /**
     * Behaves the same as the one-argument constructor: the extra argument is not stored.
     */
    public D80MainWindow(DaqUser daqUser, int n0) {
        this.daqUser = daqUser;
    }

    /**
     * Behaves the same as the one-argument constructor: the name is not stored.
     */
    public D80MainWindow(DaqUser daqUser, String name) {
        this.daqUser = daqUser;
    }

    /**
     * Creates every pane and control, wires them to the shared listeners, lays out the window,
     * then builds listDialog and restores the last session. d80Action must exist before
     * loadDefaultValue runs, because restoring the last device index fires it directly.
     */
    public void jbInit() {
        pt("jbInit begin");
        daqUser = (DaqUser)ApplicationManager.getDaqUser();
        try {
            // If the privilege chain fails, the exception is printed and emailAddress stays null.
            // editAction later supplies a default address when saving.
            this.emailAddress = daqUser.getUserWho().getAccountPrivileges().getPerson().getEmailAddress();
        } catch (Exception ex2) {
            System.out.println("Can not get daqUser privileges." + ex2);
        }
        // Reading and setting share ReadingPane; the boolean selects which one it is. dumpDevice
        // pairs readingPane with property 12 and settingPane with property 13, and DABBEL
        // generation passes the same true/false.
        readingPane = new ReadingPane(this, true);
        settingPane = new ReadingPane(this, false);
        analogPane = new AnalogPane(this);
        digitalPane = new DigitalPane(this);
        summaryPane= new SummaryPane(this);
        controlContentPane = new ControlPane(this);
        statusPane = new StatusPane(this);
        saveRestorePane = new SaveRestorePane(this);
        // Both listeners are created before any component registers them; otherwise
        // addActionListener would receive null.
        mainMouseListener = new D80MouseListener();
        d80Action = new D80Action();
        setTitle("Examine Device Database");
        mainPane = (JPanel) this.getContentPane();
        mainPane.setLayout(new GridBagLayout());
        controlPane = new JPanel();
	controlPane.setPreferredSize(new Dimension(780, 100));
        controlPane.setMinimumSize(new Dimension(780, 20));
        controlPane.setLayout(new GridBagLayout());
        
	
	msgPane = new JPanel();
	msgPane.setPreferredSize(new Dimension(780, 120));
        msgPane.setMinimumSize(new Dimension(780, 20));
	
	
        mainPane.setPreferredSize(new Dimension(800, 640));
	// Outer vertical split: controlPane on top and the inner split below, with its divider at
	// OUT_DIVIDER_POSITION, which is 100 unless changed.
	outSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
	outSplitPane.setPreferredSize(new Dimension(800, 640));
	outSplitPane.setOneTouchExpandable(true);
        outSplitPane.setDividerLocation(OUT_DIVIDER_POSITION);
        mainPane.add(outSplitPane, new GridBagConstraints(0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
	
	// Inner split: the top holds whichever property pane is selected, swapped by D80Action, and
	// the bottom holds the message pane.
	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
	splitPane.setPreferredSize(new Dimension(780, 520));
	splitPane.setOneTouchExpandable(true);
	
	outSplitPane.setTopComponent(controlPane);
	outSplitPane.setBottomComponent(splitPane);
	
	// readingPane is the initial top component, which is why readingBt is coloured magenta further
	// on.
	splitPane.setTopComponent(readingPane);
	splitPane.setBottomComponent(msgPane);
	// Starting divider is 380. Each pane switch in D80Action resets it to DIVIDER_POSITION, which
	// is 400 by default.
	splitPane.setDividerLocation(380);
        generalLb = new JLabel("General:");
	genTextLb = new JLabel();
	diLb = new JLabel("Device Index: ");
	descLb = new JLabel("Descriptive Text: ");
	nodeLb = new JLabel("Node: ");
	editModeLb = new JLabel("Edit Mode");
	
        diTf = new JTextField(new DigitalPlainDocument(10, 7), "", 0);
	divNameTf= new JTextField();
	descTf = new JTextField();
	nodeTf = new JTextField();
	
	analogBt = new JButton("Analog");
	digitalBt = new JButton("Digital");
	readingBt = new JButton("Reading");
	settingBt = new JButton("Setting");
	summaryBt = new JButton("Summary");
        dumpBt = new JButton("Dump");
	controlBt = new JButton("Control");
	statusBt = new JButton("Status");
	saveRestoreBt = new JButton("Save/Restore");
	familyBt = new JButton("Family");
	startBt = new JButton("Start Daq");
	stopBt = new JButton("Stop Daq");
	
	// divNameLb is drawn without a border, right-aligned and recoloured so it reads as a label,
	// yet still fires actions. D80Action treats its click as a request for the history list.
	divNameLb = new JButton("Device Name: ");
	locationBt = new JButton("Change Location");
	msgTextArea = new JTextArea();
	//set componets
	genTextLb.setForeground(Color.green.darker());
	
	// One shared Dimension gives all twelve mode buttons the same preferred and minimum size of
	// 120 by 20.
	Dimension btSize = new Dimension(120, 20);
	analogBt.setPreferredSize(btSize);
	digitalBt.setPreferredSize(btSize);
	readingBt.setPreferredSize(btSize);
	settingBt.setPreferredSize(btSize);
	summaryBt.setPreferredSize(btSize);
        dumpBt.setPreferredSize(btSize);
	controlBt.setPreferredSize(btSize);
	statusBt.setPreferredSize(btSize);
	saveRestoreBt.setPreferredSize(btSize);
	familyBt.setPreferredSize(btSize);
	startBt.setPreferredSize(btSize);
	stopBt.setPreferredSize(btSize);
	
	analogBt.setMinimumSize(btSize);
	digitalBt.setMinimumSize(btSize);
	readingBt.setMinimumSize(btSize);
	settingBt.setMinimumSize(btSize);
	summaryBt.setMinimumSize(btSize);
        dumpBt.setMinimumSize(btSize);
	controlBt.setMinimumSize(btSize);
	statusBt.setMinimumSize(btSize);
	saveRestoreBt.setMinimumSize(btSize);
	familyBt.setMinimumSize(btSize);
	startBt.setMinimumSize(btSize);
	stopBt.setMinimumSize(btSize);
	
	// Alt-key mnemonics; each letter is used only once among these buttons.
	analogBt.setMnemonic(KeyEvent.VK_A);
	digitalBt.setMnemonic(KeyEvent.VK_D);
	readingBt.setMnemonic(KeyEvent.VK_R);
	settingBt.setMnemonic(KeyEvent.VK_E);
	summaryBt.setMnemonic(KeyEvent.VK_M);
        dumpBt.setMnemonic(KeyEvent.VK_U);
	controlBt.setMnemonic(KeyEvent.VK_C);
	statusBt.setMnemonic(KeyEvent.VK_T);
	saveRestoreBt.setMnemonic(KeyEvent.VK_V);
	familyBt.setMnemonic(KeyEvent.VK_F);
	startBt.setMnemonic(KeyEvent.VK_S);
	stopBt.setMnemonic(KeyEvent.VK_O);
	//actionlisteners
   	analogBt.addActionListener(d80Action);
   	digitalBt.addActionListener(d80Action);
   	readingBt.addActionListener(d80Action);
   	settingBt.addActionListener(d80Action);
   	summaryBt.addActionListener(d80Action);
        dumpBt.addActionListener(d80Action);
   	controlBt.addActionListener(d80Action);
   	statusBt.addActionListener(d80Action);
   	saveRestoreBt.addActionListener(d80Action);
   	familyBt.addActionListener(d80Action);
   	startBt.addActionListener(d80Action);
   	stopBt.addActionListener(d80Action);
	
	
	// Starts the highlight on readingBt to match the initial top pane. setButtonColor keeps
	// exactly one listed button magenta afterwards.
	readingBt.setForeground(Color.magenta);
	//layout
	controlPane.add(analogBt, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(digitalBt, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(readingBt, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(settingBt, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(summaryBt, new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(startBt, new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	//--------------------------------
	controlPane.add(dumpBt, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(controlBt, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(statusBt, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(saveRestoreBt, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(familyBt, new GridBagConstraints(4, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(stopBt, new GridBagConstraints(5, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	generalLb.setPreferredSize(new Dimension(80, 17));
	genTextLb.setPreferredSize(new Dimension(280, 17));
	locationBt.setPreferredSize(new Dimension(160, 17));
	locationBt.setMinimumSize(new Dimension(160, 17));
	// locationBt stays hidden until editAction shows it for a non-family device on a CAMAC front
	// end.
	locationBt.addActionListener(d80Action);
	locationBt.setVisible(false);
	
	editModeLb.setPreferredSize(new Dimension(84, 17));
	// Shown only while isEditMode is true.
	editModeLb.setVisible(false);
	editModeLb.setForeground(DeviceToolManager.GREEN);
	
	
	divNameLb.setPreferredSize(new Dimension(120, 17));
	divNameLb.setBorder(null);
	divNameLb.setHorizontalAlignment(SwingConstants.RIGHT);
	divNameLb.setForeground(new Color(102, 102, 153));
	// Clicking divNameLb opens the history chooser in D80Action. toggleEditModes disables it
	// during edit mode.
	divNameLb.addActionListener(d80Action);
	divNameLb.setDefaultCapable(false);
	divNameLb.setFocusPainted(false);
	divNameTf.setPreferredSize(new Dimension(240, 17));
	divNameTf.setMinimumSize(new Dimension(80, 17));
	// Pressing Enter in the name field runs deviceNameAction through D80Action.
	divNameTf.addActionListener(d80Action);
	
	
	diTf.setPreferredSize(new Dimension(180, 17));
	diTf.setMinimumSize(new Dimension(80, 17));
	// Pressing Enter in the index field runs deviceIndexAction.
	diTf.addActionListener(d80Action);
	
	descTf.setPreferredSize(new Dimension(240, 17));
	descTf.setMinimumSize(new Dimension(80, 17));
	// descTf has two roles. A click opens the description editor, which only works in edit mode,
	// and Enter runs a description text search through descTextAction.
	descTf.addMouseListener(mainMouseListener);
	descTf.addActionListener(d80Action);
	nodeTf.setPreferredSize(new Dimension(180, 17));
	nodeTf.setMinimumSize(new Dimension(80, 17));
	// nodeTf has no action listener; only mouse clicks are handled, through nodeMouseAction.
	nodeTf.addMouseListener(mainMouseListener);
	
	controlPane.add(generalLb, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(genTextLb, new GridBagConstraints(1, 2, 3, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(locationBt, new GridBagConstraints(4, 2, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(editModeLb, new GridBagConstraints(5, 2, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	//--------------------------------------
	controlPane.add(divNameLb, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(divNameTf, new GridBagConstraints(1, 3, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	
	controlPane.add(diLb, new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(diTf, new GridBagConstraints(4, 3, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	//----------------------------------------
	controlPane.add(descLb, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(descTf, new GridBagConstraints(1, 4, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(nodeLb, new GridBagConstraints(3, 4, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	controlPane.add(nodeTf, new GridBagConstraints(4, 4, 2, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(1, 1, 0, 1), 0, 0));
	// MSG PANE
	msgPane.setBorder(new TitledBorder(BorderFactory.createEmptyBorder(),
        "Message", TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION,
        null, Color.white));
	msgPane.setLayout(new GridBagLayout());
	msgScroll = new JScrollPane(msgTextArea);
	msgScroll.setPreferredSize(new Dimension(780, 140));
	msgScroll.setAutoscrolls(true);
	// The scroll pane fills the message panel with BOTH fill and weights of 1.0, so the log grows
	// as the inner divider moves.
	msgPane.add(msgScroll, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
	msgTextArea.setEditable(true);
	//menus
	editPopMenu = new JPopupMenu("Name Editor");
	changeNameItem = new JMenuItem("Change Current Device Name");
	editDeviceItem = new JMenuItem("Edit Another Existing Device");
	CreateNewItem = new JMenuItem("Create a New Device");
	obsoleteItem = new JMenuItem("Obsolete Device");
	unobsoleteItem = new JMenuItem("Unobsolete Device");
	// Registers the named commands before the popup is filled; setActionMap only touches the
	// frame's action map.
	setActionMap();
	editPopMenu.add(changeNameItem);
	editPopMenu.add(editDeviceItem);
	editPopMenu.add(CreateNewItem);
	editPopMenu.add(obsoleteItem);
	editPopMenu.add(unobsoleteItem);
   	changeNameItem.addActionListener(d80Action);
   	editDeviceItem.addActionListener(d80Action);
   	CreateNewItem.addActionListener(d80Action);
   	obsoleteItem.addActionListener(d80Action);
   	unobsoleteItem.addActionListener(d80Action);
	
	
        // The frame is made visible before listDialog is created and the last session is restored.
        this.setVisible(true);
	
	// One listDialog is reused by every list query; each action resizes it and calls reset with a
	// new query and title.
	listDialog = new ListDialog(this);
	
	//init values
	loadDefaultValue();
	
    }
    /**
     * Registers one MenuItemAction under each command name in the frame's action map. The action
     * dispatches on the event's trimmed action command, so a command takes effect only if it has
     * both a map entry here and a matching branch in actionPerformed.
     */
    private void setActionMap() {
	class MenuItemAction extends AbstractAction {
	    private static final long serialVersionUID = 1L;
	    public void actionPerformed(ActionEvent e) {
		D80MainWindow.pt("menuItemAction actionCommand = " + e.getActionCommand());
		// Trimming lets a command string with surrounding spaces still match.
		String cmd = e.getActionCommand().trim();
		// mi01action to mi24action map in order to action_1_number through action_24_class, which
		// are mostly list queries.
		if (cmd.equals("mi01action")) {
		    action_1_number();
		} else if (cmd.equals("mi02action")) {
		    action_2_trans();
		} else if (cmd.equals("mi03action")) {
		    action_3_sList();
		} else if (cmd.equals("mi04action")) {
		    action_4_sCode();
		} else if (cmd.equals("mi05action")) {
		    action_5_node();
		} else if (cmd.equals("mi06action")) {
		    action_6_ssdn();
		} else if (cmd.equals("mi07action")) {
		    action_7_crate();
		} else if (cmd.equals("mi08action")) {
		    action_8_slot();
		} else if (cmd.equals("mi09action")) {
		    action_9_madc();
		} else if (cmd.equals("mi10action")) {
		    action_10_driver();
		} else if (cmd.equals("mi11action")) {
		    action_11_dn();
		} else if (cmd.equals("mi12action")) {
		    action_12_vMachine();
		} else if (cmd.equals("mi13action")) {
		    action_13_units();
		} else if (cmd.equals("mi14action")) {
		    action_14_np();
		} else if (cmd.equals("mi15action")) {
		    action_15_device();
		} else if (cmd.equals("mi16action")) {
		    action_16_search();
		} else if (cmd.equals("mi17action")) {
		    action_17_audit();
		} else if (cmd.equals("mi18action")) {
		    action_18_index();
		} else if (cmd.equals("mi19action")) {
		    action_19_front();
		} else if (cmd.equals("mi20action")) {
		    action_20_type();
		} else if (cmd.equals("mi21action")) {
		    action_21_camac();
		} else if (cmd.equals("mi22action")) {
		    action_22_emc();
		} else if (cmd.equals("mi23action")) {
		    action_23_alarm();
		} else if (cmd.equals("mi24action")) {
		    action_24_class();
		}else if (cmd.equals("DeleteCacheAction")) {
		    // nothing to do
		} else if (cmd.equals("PrimaryTransformAction")) {
		    primTransItemAction();
		} else if (cmd.equals("CommonTransformAction")) {
		    // Builds display strings of the form "key  description" in ascending key order from
		    // the TreeMap. The selection dialog's return value is discarded, so the dialog serves
		    // only as a browsable list.
		    TreeMap t = TransformLibrary.getCommonTransformTreeMap();
		    String[] s = new String[t.size()];
		    int ii = 0;
		    for (Iterator it = t.keySet().iterator(); it.hasNext(); ii ++) {
			Integer i = (Integer)it.next();
			s[ii] = i.toString() + "  " + t.get(i);
		    }
		    JOptionPane.showInputDialog(D80MainWindow.this, null,
			"Common Scaling Transform", JOptionPane.PLAIN_MESSAGE, null,
			    s, null);
		} else if (cmd.equals("SaveListAction")) {
		    saveListAction();
		} else if (cmd.equals("SRCodeHelpAction")) {
		    srCodeHelpAction();
		} else if (cmd.equals("QueryMailAction")) {
		    action_mailQuery();
		} else if (cmd.equals("PlotScalingAction")) {
		    action_plotScal();
		} else if (cmd.equals("EMCSearchAction")) {
		    action_emc();
		} else if (cmd.equals("SSDNSearchAction")) {
		    action_ssdn();
		} else if (cmd.equals("AuditQueryAction")) {
		    action_audit();
		} else if (cmd.equals("ObsdelInfoAction")) {
		    action_obs();
		} else if (cmd.equals("DisableDaqAction")) {
		    action_toggleDaq();
		}else if (cmd.equals("CancelEditAction")) {
		    cancelEditAction();
		}else if (cmd.equals("EnableEditAction")) {
		    editAction();
		}
	    }
	}
	// A single shared instance is enough because the action reads the command from each event.
	AbstractAction onceUponAct = new MenuItemAction();
	ActionMap actMap = getActionMap();
	actMap.put("DeleteCacheAction", onceUponAct);
	actMap.put("PrimaryTransformAction", onceUponAct);
	actMap.put("CommonTransformAction", onceUponAct);
	actMap.put("SaveListAction", onceUponAct);
	actMap.put("SRCodeHelpAction", onceUponAct);
	actMap.put("QueryMailAction", onceUponAct);
	actMap.put("PlotScalingAction", onceUponAct);
	actMap.put("EMCSearchAction", onceUponAct);
	actMap.put("SSDNSearchAction", onceUponAct);
	actMap.put("AuditQueryAction", onceUponAct);
	actMap.put("ObsdelInfoAction", onceUponAct);
	actMap.put("DisableDaqAction", onceUponAct);
	actMap.put("CancelEditAction", onceUponAct);
	actMap.put("EnableEditAction", onceUponAct);
	actMap.put("mi01action", onceUponAct);
	actMap.put("mi02action", onceUponAct);
	actMap.put("mi03action", onceUponAct);
	actMap.put("mi04action", onceUponAct);
	actMap.put("mi05action", onceUponAct);
	actMap.put("mi06action", onceUponAct);
	actMap.put("mi07action", onceUponAct);
	actMap.put("mi08action", onceUponAct);
	actMap.put("mi09action", onceUponAct);
	actMap.put("mi10action", onceUponAct);
	actMap.put("mi11action", onceUponAct);
	actMap.put("mi12action", onceUponAct);
	actMap.put("mi13action", onceUponAct);
	actMap.put("mi14action", onceUponAct);
	actMap.put("mi15action", onceUponAct);
	actMap.put("mi16action", onceUponAct);
	actMap.put("mi17action", onceUponAct);
	actMap.put("mi18action", onceUponAct);
	actMap.put("mi19action", onceUponAct);
	actMap.put("mi20action", onceUponAct);
	actMap.put("mi21action", onceUponAct);
	actMap.put("mi22action", onceUponAct);
	actMap.put("mi23action", onceUponAct);
	actMap.put("mi24action", onceUponAct);
	actMap.put("ToolTipAction", onceUponAct);
    }
    //initial values
    private void loadDefaultValue() {
	try {
	    desktopName = InetAddress.getLocalHost().getHostName();
	    daqUser = (DaqUser)ApplicationManager.getDaqUser();
	    unitDocument = D80XmlUtil.getD80DocumentFromDb(daqUser.getUserWho().
                    getAccountPrivileges().getPerson().getConsoleUserId(), desktopName);
	    // With no stored document nothing is restored; dumpDevice creates and inserts a document
	    // for the first device shown.
	    if (unitDocument == null) return;
	    Element dlist = unitDocument.getRootElement().getChild("device_list");
	    //get last device
	    String s = unitDocument.getRootElement().getChildText("di");
	    // A missing element or the value "0" means no last device, so nothing is loaded.
	    if (s != null && !s.equals("0")) {
		this.diTf.setText(s);
		// A synthetic event with diTf as its source takes D80Action's deviceIndexAction path. That
		// path calls dumpDevice, which finds unitDocument set and isDefault true, so it only
		// clears isDefault and does not rewrite the stored document.
		d80Action.actionPerformed(new ActionEvent(diTf, 0, null));
	    }
	    
	    if (dlist.hasChildren()) {
		if (deviceHashMap == null) deviceHashMap = new HashMap<Integer, String>();
		List l = dlist.getChildren();
		Integer di = null;
		for (Iterator dit = l.iterator(); dit.hasNext();) {
		    Element e = (Element)dit.next();
		    // The di attribute must parse as an integer; a non-numeric value throws and ends the
		    // loop through the catch.
		    di = new Integer(e.getAttributeValue("di"));
		    String name = e.getTextTrim();
		    // Keys are device indices, so an index listed twice keeps the last name read.
		    deviceHashMap.put(di, name);
		    
		}
	    }
	    
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
    }
    public void clearNodeField() {
	nodeTf.setText("");
    }
    /**
     * Writes "NAME  node   trunk". Only the first token is read back, by nodeMouseAction and
     * generateModAddDabbel. A null node name concatenates as text beginning "null", which
     * generateModAddDabbel handles the same way as an empty field.
     */
    public void setNodeField(int trunk, int node) {
	String acName = AcnetNodeTables.getAcnetName((short)trunk, (short)node);
	nodeTf.setText(acName + "  " + String.valueOf(node) + "   " + String.valueOf(trunk));
    }
    //dump to all fields
    private void dumpDevice(UnitDevice u) {
	diTf.setText(String.valueOf(u.getDi()));
	divNameTf.setText(u.getDeviceName());
	descTf.setText(u.getDeviceDescription());
	DeviceProperty dp = null;
	//node of the property shown
	Component c = splitPane.getTopComponent();
	if (!u.isFamily()){
	    // Pane-to-property pairing: reading 12, setting 13, status 4, control 3, analog 1, digital
	    // 5, save/restore 17. The same pairing is used by the D80Action button branches.
	    if (c == readingPane) dp = u.getTheProperty(12);
	    else if (c == settingPane) dp = u.getTheProperty(13);
	    else if (c == statusPane) dp = u.getTheProperty(4);
	    else if (c == controlContentPane) dp = u.getTheProperty(3);
	    else if (c == analogPane)  dp = u.getTheProperty(1);
	    else if (c == digitalPane) dp = u.getTheProperty(5);
	    else if (c == this.saveRestorePane)dp=u.getTheProperty(17);
	    if (dp != null) {
		setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		genTextLb.setText((dp == null)?NO_DEVICE_DESC:dp.getWhatDb().getDeviceTypeDescription());	
	    }else {
		// The summary pane has no property of its own, so it uses the device-level trunk and node.
		// Any other pane whose property is absent clears the node field.
		if (c == summaryPane)
		    setNodeField(u.getTrunk(), u.getNode());
		else clearNodeField();
	    }
	}else {
	    clearNodeField();
	    genTextLb.setText("Device is a family.");
	}
	//contents
	analogPane.dumpProperty(u);
	digitalPane.dumpProperty(u);
	readingPane.dumpProperty(u);
	settingPane.dumpProperty(u);
	controlContentPane.dumpProperty(u);
	saveRestorePane.dumpProperty(u);
	statusPane.dumpProperty(u);
	summaryPane.dumpProperty(u);
	
	//store the document
	try {
	    daqUser = (DaqUser)ApplicationManager.getDaqUser();
	    int consoleId = daqUser.getUserWho().getAccountPrivileges().getPerson().getConsoleUserId();
	    // Three cases. With no document, a new one is created and inserted. On the first dump
	    // after a restore, isDefault is cleared so the stored document is kept as it is. Otherwise
	    // a fresh document is built and the stored one updated.
	    if (unitDocument == null) {
            unitDocument = D80XmlUtil.createNewD80Document(consoleId, desktopName, this);
            D80XmlUtil.insertDocument(consoleId, desktopName,
                u.getDi(), unitDocument);
	    } else if (isDefault == true) isDefault = false;
	    else {
            unitDocument = D80XmlUtil.createNewD80Document(consoleId, desktopName,
                this);
            D80XmlUtil.updateDbDocument(consoleId, desktopName, u.getDi(), unitDocument);
	    }
	    // Deleted and obsolete notices are put before the existing log text, so they appear at the
	    // top.
	    if (u.isDeleted()) {
		msgTextArea.setText("Device " + u.getDeviceName() + " is deleted!\n" + msgTextArea.getText());
	    }
	    if (u.isObsolete()) {
		msgTextArea.setText("Device " + u.getDeviceName() + " is obsoleted!\n" + msgTextArea.getText());
	    }
	    
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
    }
    //MAIN ACTION LISTENER
    //device name
    private void deviceNameAction() {
	String name = divNameTf.getText().trim();
	String selectedItem = null;
	if (name == null || name.trim().length() == 0) return;
	//second character must be ':'
	if (!Character.isLetterOrDigit(name.charAt(1)) && name.charAt(1) != ':')
	    name = name.replace(name.charAt(1), ':');
	int i = 0;
	boolean hasPct = false;
	for (i = 0; i < name.length(); i ++) {
	    // Index 1 is skipped so the ':' separator survives. Any later ':' counts as
	    // non-alphanumeric and turns into '%'.
	    if (!Character.isLetterOrDigit(name.charAt(i)) && i != 1) {
		if (name.charAt(i) == '?' || name.charAt(i) == '_')
		    name = name.replace(name.charAt(i), '_');
		else
		    name = name.replace(name.charAt(i), '%');
		hasPct = true;
	    }
	}
	
	//ask device list?
	String[] list= DeviceToolManager.getConditionalDeviceNames(name);
	// The wrapped retry happens only when no wildcard was introduced and the first lookup returned
	// null. For example, "M:ABC" becomes "%M:ABC%".
	if (hasPct == false && list == null) {
	    name = '%' + name + '%';
	    list = DeviceToolManager.getConditionalDeviceNames(name);
	}
	
	
	if (list == null || list.length <= 0) {
	    JOptionPane.showMessageDialog(this, "Invalid Device " + divNameTf.getText(), "Warning",
                JOptionPane.WARNING_MESSAGE);
	    // On no match, the name field goes back to the loaded device's name, or to empty if none
	    // is loaded.
	    if (this.unitDevice == null) {
		divNameTf.setText("");
	    }else divNameTf.setText(unitDevice.getDeviceName());
	    return;
	}
	String q = "Total " + list.length + " items";
	// A single match is taken without asking. Several matches open a chooser preset to the first;
	// cancelling restores the previous name and loads nothing.
	if (list.length == 1) {
	    selectedItem = list[0];
	}else {
	    selectedItem = (String)JOptionPane.showInputDialog(this, q,
                    "Select an Item", JOptionPane.PLAIN_MESSAGE, null, list,
                        list[0]);
	    if (selectedItem == null) {
		if (this.unitDevice == null) {
		    divNameTf.setText("");
		}else divNameTf.setText(unitDevice.getDeviceName());
		return;
	    }
	}
	
	// windowManager is non-null here because D80Action creates it before dispatching, and every
	// caller of this method is reached through D80Action.
	unitDevice = this.windowManager.loadDevice(selectedItem);
	
//set buttons
        stopBt.setEnabled(false);
        startBt.setEnabled(true);
        windowManager.stopJob();
	// deviceHashMap is static and keyed by device index, so loading the same device again replaces
	// its entry rather than adding another.
	if (deviceHashMap == null) deviceHashMap = new HashMap<Integer, String>();
	deviceHashMap.put(new Integer(unitDevice.getDi()), unitDevice.getDeviceName());
	dumpDevice(unitDevice);
	// The name and index fields now match unitDevice, so startAction does not re-fire a lookup and
	// only starts acquisition.
	startAction();
    }
    
    
    
    //actions
    class D80MouseListener implements MouseListener {
	public void mouseClicked(MouseEvent e) {
	    Object s = e.getSource();
	    if (s == divNameTf) {
		editPopMenu.show(D80MainWindow.this, e.getX(), e.getY());
	    } else if (s == nodeTf) {
		nodeMouseAction(e);
	    } else if (s == descTf) {
		descMouseAction(e);
	    }
	}
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
    }
    /**
     * Only active in edit mode; cancelling the prompt changes nothing. The new text is marked
     * green and the key-1 MOD line is rebuilt so it carries the new description.
     */
    private void descMouseAction(MouseEvent e) {
	if (!isEditMode) return;
	String s = JOptionPane.showInputDialog(this, "Input new description text:",
                "Description", JOptionPane.QUESTION_MESSAGE);
	if (s == null) return;
	s = s.trim();
	descTf.setText(s);
	descTf.setForeground(DeviceToolManager.GREEN);
	generateModAddDabbel(true);
    }
    /**
     * Builds a "MOD" or "ADD" line of the form NAME("desc",NODE,previous,MASK) and stores it under
     * key 1, replacing any earlier one. The mask is the protectionMask field when nonzero,
     * otherwise the device's mask, in upper-case hex; for example 255 gives "FF".
     */
    public void generateModAddDabbel(boolean isMod) {
	String node = nodeTf.getText().trim();
	String name;
        String isListString;
	// When the node field is empty or starts from a null name, the node name comes from
	// unitDevice. Trunk 0 uses D80Help.getTrunk0Node; any other trunk uses the ACNET table.
	if (node.equals("") || node.indexOf("null") >= 0)
	if (unitDevice.getTrunk() == 0 )
	    name = D80Help.getTrunk0Node(unitDevice.getNode());
	else
	    name = AcnetNodeTables.getAcnetName((short)unitDevice.getTrunk(), (short)unitDevice.getNode());
	else {
	    // The node field holds "NAME  ..." in both formats written by this class, so the text
	    // before the first space is the node name.
	    node = node.substring(0, node.indexOf(" "));
	    name = node;
	}
	String mask;
	if (protectionMask == 0) {
	    mask = Long.toHexString(unitDevice.getProtectionMask()).toUpperCase();
	} else {
	    mask = Long.toHexString(protectionMask).toUpperCase();
	}
	if (isMod) isListString = "MOD ";
	else isListString = "ADD ";
	String text = isListString + divNameTf.getText().trim() + '(' + '\"' + descTf.getText().trim() + '\"' + ','
	    + name.toUpperCase().trim() + ','  + summaryPane.previousTf.getText().trim() + ',' +  mask + ')' + '\n';
	// Key 1 holds the single MOD/ADD line. In the TreeMap it sorts after a key-0 rename and before
	// the 100-plus obsolete entries.
	mainChanged.put(new Integer(1), text);
    }
    /**
     * getTrunkNode returns trunk in slot 0 and node in slot 1, and -1 in either slot marks an
     * unknown name. A valid name is written as "NAME  trunk  node" in green, and the MOD line is
     * rebuilt.
     */
    private void nodeChanged(String input) {
	String newNode = input;
	short[] i = AcnetNodeTables.getTrunkNode(newNode.trim());
	if (i[0] == (short)-1 || i[1] == -1) {
	    JOptionPane.showMessageDialog(this, "Invalid Node Name \"" + newNode.trim()
                    + "\",input again.", "Invalid Node", JOptionPane.WARNING_MESSAGE);
	    return;
	} else {
	    this.nodeTf.setText(newNode.trim().toUpperCase() + "  " + i[0] + "  " + i[1]);
	    this.nodeTf.setForeground(DeviceToolManager.GREEN);
	    generateModAddDabbel(true);
	}
    }
    /**
     * In edit mode a click asks for a new node name; in view mode it shows information for the
     * node named by the field's first token. An empty field does nothing in view mode.
     */
    private void nodeMouseAction(MouseEvent e) {
	if (isEditMode == true) {
	    String input = JOptionPane.showInputDialog(this, "Enter New Node Name:",
                    "New Node Name",
		JOptionPane.QUESTION_MESSAGE);
	    if (input == null) return;
	    nodeChanged(input);
	    
	}else { //is view mode
	    if (nodeTf.getText() == null || nodeTf.getText().trim().equals("")) return;
	    //show node informaion
	    String s = this.nodeTf.getText().trim();
	    StringTokenizer st = new StringTokenizer(s);
	    s = st.nextToken();
	    NodeInfoPane nodeInfo = new NodeInfoPane(s);
	    JOptionPane.showMessageDialog(this, nodeInfo, "Node Information",
                    JOptionPane.INFORMATION_MESSAGE);
	}
    }
    /**
     * Returns early when mainChanged is empty. Callers therefore reset the colours before
     * replacing mainChanged, as cancelEditAction and editAction do.
     */
    void setDefaultColor() {
	if (mainChanged == null || mainChanged.size() == 0) return;
	divNameTf.setForeground(Color.black);
	nodeTf.setForeground(Color.black);
	descTf.setForeground(Color.black);
    }
    /**
     * The address and body are trimmed before the message is built and sent.
     */
    void sendMail(String subject, String text, String address) {
	TextMessage message = new TextMessage(address.trim());
	message.setSubject(subject);
	message.setMessageText(text.trim());
	message.send();
    }
    /**
     * The mail body is previousDabbelText (listings queued for earlier devices), then a header
     * comment for the current name, then mainChanged's lines in key order. A bare "MOD NAME" line
     * is added only when neither key 0 (rename) nor key 1 (MOD/ADD) is present. The full text is
     * also added to the top of the message log.
     */
    void sendDabbelMail(String address) {
	TextMessage message = new TextMessage(address.trim());
	message.setSubject("Edit Report From D80");
	StringBuffer sb = new StringBuffer();
	sb.append(previousDabbelText.toString());
	sb.append("! This is a DABBEL file generated by D80 for "
	    + divNameTf.getText().trim().toUpperCase() + "\n");
	//no rename or description change: modify the device as is
	if (!mainChanged.containsKey(new Integer(0)) && !mainChanged.containsKey(new Integer(1))) {
	    sb.append("MOD " + divNameTf.getText().trim().toUpperCase() + "\n");
	}
	// Keys come out of the TreeMap in ascending order, so a rename at key 0 precedes the MOD/ADD
	// at key 1 and any obsolete lines at 100 plus index.
	for (Iterator it = mainChanged.keySet().iterator(); it.hasNext();) {
	    sb.append(mainChanged.get(it.next()));
	}
	message.setMessageText(sb.toString());
	message.send();
	msgTextArea.setText(sb.toString() + msgTextArea.getText() + "\n");
    }
    /**
     * Prepares the listing for a new device copied from the loaded one. Pending edits of the
     * previous device are moved into previousDabbelText and mainChanged is reset. Then an ADD line
     * is built, and every pane whose property exists is asked to add its own lines.
     */
    private void generateCreateNewDeviceDabbel() {
	//keep pending changes of the previous device
	if (mainChanged != null && !mainChanged.isEmpty()
		&& (mainChanged.size() != 1 || !mainChanged.containsKey(new Integer(1)))) {
	    previousDabbelText.append("! This is a DABBEL file generated by D80 for " + previousDeviceName + "\n");
	    // As in sendDabbelMail, a bare MOD line is written only when neither a rename nor a
	    // MOD/ADD entry is pending.
	    if (!mainChanged.containsKey(new Integer(0)) && !mainChanged.containsKey(new Integer(1))) {
		previousDabbelText.append("MOD " + previousDeviceName + "\n");
	    }
	    for (Iterator it = mainChanged.values().iterator(); it.hasNext();) {
		previousDabbelText.append((String)it.next());
	    }
	    mainChanged = new TreeMap<Integer, String>();
	}
	generateModAddDabbel(false);
	// unitDevice here is the similar existing device loaded by createNewAction, while divNameTf
	// already holds the new name, so the ADD line and pane listings describe the copy.
	if (unitDevice.getTheProperty(1) != null) {
	    analogPane.generateSsdnDabbel();
	    analogPane.generateLongANALBLDabbel();
	    analogPane.generateANALTXDabbel();
	}
	if (unitDevice.getTheProperty(3) != null) {
	    controlContentPane.generateSsdnDabbel();
	    controlContentPane.generateProDabbel();
	    controlContentPane.generatePdbDabbel();
	}
	if (unitDevice.getTheProperty(5) != null) {
	    digitalPane.generateSsdnDabbel();
	    digitalPane.generateDGALBLDabbel();
	}
	if (unitDevice.getTheProperty(13) != null) {
	    // Setting uses false and reading uses true, the same flag each ReadingPane was constructed
	    // with.
	    settingPane.generateSsdnRS(false);
	    settingPane.generateProDabbel(false);
	    settingPane.generateErpDabbel(false);
	    settingPane.generatePdbDabbel(false);
	}
	if (unitDevice.getTheProperty(12) != null) {
	    readingPane.generateSsdnRS(true);
	    readingPane.generateProDabbel(true);
	    readingPane.generateErpDabbel(true);
	    readingPane.generatePdbDabbel(true);
	}
	if (unitDevice.getTheProperty(4) != null) {
	    statusPane.generateSsdnDabbel();
	    statusPane.generateProDabbel();
	    statusPane.generatePdbDabbel();
	}
	// Save/restore lines depend on the device's save subsystem list id, not on property 17 being
	// present.
	if (unitDevice.getSaveSubsysListId() != 0) {
	    saveRestorePane.generateSaveDabbel();
	}
    }
    /**
     * Runs the index-count query on the "adbs" server and reads columns 1 and 2 of the first row
     * as the device total and the highest index. Any failure is only printed.
     */
    private void action_1_number() {
	try {
	    String sql = null;
	    sql = DeviceToolManager.P_SQL_DEVICE_INDEX_COUNT;
	    CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
            rs.next();
	    JPanel indexPanel = new JPanel();
	    JLabel firstLb = new JLabel("Total Device:");
	    JLabel secondLb = new JLabel("Maximun Device Index :");
	    JLabel firstValue = new JLabel();
	    JLabel secondValue = new JLabel();
	    firstValue.setText("" + rs.getInt(1));
	    secondValue.setText("" + rs.getInt(2));
	    firstValue.setForeground(DeviceToolManager.GREEN);
	    secondValue.setForeground(DeviceToolManager.GREEN);
	    indexPanel.setPreferredSize(new Dimension(250, 60));
	    indexPanel.setLayout(new GridBagLayout());
	    indexPanel.add(firstLb, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
	    indexPanel.add(firstValue, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
	    indexPanel.add(secondLb, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
	    indexPanel.add(secondValue, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
	    JOptionPane.showMessageDialog(this, indexPanel,"Device Totals",
                JOptionPane.PLAIN_MESSAGE);
	    
	} catch (Exception e) { e.printStackTrace();}
    }
    /**
     * Toggled by action_mailQuery. While true, every list query that calls sendListDabbel offers
     * to mail its result to queryEmail.
     */
    private boolean wantDabbelReport = false;
    /**
     * Shows the pattern shared by the list queries. An InputDialog gathers values, and any result
     * other than "OK" abandons the query. The values build SQL through DeviceToolManager,
     * listDialog is resized and reset with the query and a title, and sendListDabbel may then mail
     * the list.
     */
    private void action_2_trans() {
	InputTransform inputTrans = new InputTransform();
	String selectedItem = inputTrans.showDialog(null);
	if (selectedItem != "OK") return;
	final String transType = inputTrans.getTransformType();
	final String transText = inputTrans.getTransformId();
	String title = transType + " Scaling transform " + transText + " to Device";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(DeviceToolManager.SQL_TRANSFORM_DEVICE(transType, transText), title);
	// sendListDabbel reads listDialog's option list, so it is called after reset.
	sendListDabbel();
    }
    private void action_3_sList() {
	// The second InputDialog argument matches how many labelled fields the caller configures: 1 or
	// 2 with the _1 and _2 setters, and 0 with a custom input pane.
	InputDialog inputDialog = new InputDialog("Save List Code", 1);
	inputDialog.setLabelText_1("Save list code:");
	inputDialog.setOption_1(DeviceToolManager.getSaveListTreeMap(), false);
	inputDialog.addMouseListener_1("Save List", "Select save list code:");
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String saveText = inputDialog.getValue_1();
	final String query =
            DeviceToolManager.SQL_SAVELIST_DEVICE(saveText);
        String title = "Save List " + saveText.trim() + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    private void action_4_sCode() {
	InputDialog inputDialog = new InputDialog("Save Code Parameter", 0);
	inputDialog.setInputPane(new SaveCodeInputPane());
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	// The custom pane returns save code, rate code and window in that order.
	String[] inputs = inputDialog.getInputs();
	String saveCode = inputs[0];
	String rateCode = inputs[1];
	String window = inputs[2];
	final String query =
            DeviceToolManager.SQL_SAVECODE_TO_DEVICE(saveCode, rateCode, window);
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, "Save Code to Device");
	sendListDabbel();
    }
    private void action_5_node() {
	InputDialog inputDialog = new InputDialog("Device Node", 1);
	inputDialog.setLabelText_1("Source node:");
	inputDialog.setOption_1(DeviceToolManager.getFeNodeTreeMap(), true);
	inputDialog.addMouseListener_1("Node", null);
	inputDialog.setInitValue(1, "FRIGA");
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	final String nodeName = inputDialog.getValue_1();
	final String query = DeviceToolManager.SQL_NODE_TO_DEVICE(nodeName);
	String title = nodeName.trim() + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    /**
     * Cached so the SSDN entries stay filled in between searches. action_22_emc builds a fresh
     * pane each time instead.
     */
    private SsdnInputPane ssdnInputPane;
    private void action_6_ssdn() {
	InputDialog inputDialog = new InputDialog("SSDN Search", 0);
	if (ssdnInputPane == null) ssdnInputPane = new SsdnInputPane();
	inputDialog.setInputPane(ssdnInputPane);
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] i = inputDialog.getInputs();
	listDialog.setSize(new Dimension(240, 400));
	// Input 8 is passed first and inputs 0 to 7 after it. action_ssdn instead passes null first
	// and eight two-character pieces.
	listDialog.reset(DeviceToolManager.SQL_SSDN_TO_DEVICE(i[8], i[0], i[1],
	    i[2], i[3], i[4], i[5], i[6], i[7]), "SSDN to Device");
	sendListDabbel();
    }
    private void action_7_crate() {
	InputDialog inputDialog = new InputDialog("Crate Device", 0);
	inputDialog.setInputPane(new CrateSlotInputPane(false));
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] s = inputDialog.getInputs();
	// The crate pane returns the crate number first and the front-end node second. The slot
	// variant adds the slot as a third input.
	final String crateNo=s[0],fe=s[1];
	final String query = DeviceToolManager.SQL_CRATE_TO_DEVICES(crateNo, fe);
	String title = s[0] + " Crate " + s[1] + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title, 1);
	sendListDabbel();
    }
    private void action_8_slot() {
	InputDialog inputDialog = new InputDialog("Slot Device", 0);
	inputDialog.setInputPane(new CrateSlotInputPane(true));
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] s = inputDialog.getInputs();	
	final String crateNo = s[0],fe = s[1],slot = s[2];
	final String query = DeviceToolManager.SQL_SLOT_TO_DEVICES(crateNo, fe, slot);
	String title = s[0] + " Crate " + s[1] + " Slot " + s[2] + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title, 1);
	sendListDabbel();
    }
    private void action_9_madc() {
	InputDialog inputDialog = new InputDialog("MADC Device", 0);
	inputDialog.setInputPane(new MadcInputPane());
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] i = inputDialog.getInputs();
	final String crate=i[0],madcNo=i[1];
	final String query = DeviceToolManager.SQL_MADC_TO_DEVICES(crate, madcNo);
	String title = i[0] + " MADC " + i[1] + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    private void action_10_driver() {
	InputDialog inputDialog = new InputDialog("Driver Data", 1);
	inputDialog.setLabelText_1("Driver code(hex):");
	inputDialog.setOption_1(DeviceToolManager.getCamacDriver(), false);
	inputDialog.addMouseListener_1("Camac Driver", null);
	inputDialog.setInitValue(1, "42");
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	final String driverCode = inputDialog.getValue_1();
	final String query = DeviceToolManager.SQL_DRIVER_TO_DEVICE(driverCode);
	String title = "Driver " + driverCode.trim() + " (Hex) Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    /**
     * Does nothing unless query mail is on and the list is non-empty. It asks for confirmation,
     * then writes one upper-cased "LIS NAME" line per entry; for example ["m:abc","m:def"] gives
     * "LIS M:ABC\nLIS M:DEF\n". The mail goes to queryEmail with the list title plus " from D80"
     * as subject.
     */
    private void sendListDabbel() {
	if (wantDabbelReport == false) return;
	String[] list = listDialog.getOptionList();
	if (list == null || list.length == 0) return;
	int option = JOptionPane.showOptionDialog(this,
    	"Do you wish to mail a DABBEL listing file ? ",
    	"DABBEL",
    	JOptionPane.YES_NO_OPTION,
    	JOptionPane.QUESTION_MESSAGE,
    	null,
    	null,
    	null);
	if (option != JOptionPane.YES_OPTION) return;
	StringBuffer sb = new StringBuffer();
	for (int ii = 0; ii < list.length; ii ++) {
	    sb.append("LIS " + list[ii].toUpperCase() + "\n");
	}
	sendMail(listDialog.getTitle() + " from D80", sb.toString(), queryEmail);
    }
    /**
     * Two fields, a node and a hex driver code, narrow the driver query to one front end.
     */
    private void action_11_dn() {
	InputDialog inputDialog = new InputDialog("Driver Data", 2);
	inputDialog.setLabelText_1("Node");
	inputDialog.setOption_1(DeviceToolManager.getCrateSlotFeNode(), true);
	inputDialog.addMouseListener_1("Node", null);
	inputDialog.setInitValue(1, "NTEV");
	inputDialog.setLabelText_2("Driver code(hex):");
	inputDialog.setOption_2(DeviceToolManager.getCamacDriver(), false);
	inputDialog.addMouseListener_2("Camac Driver", null);
	inputDialog.setInitValue(2, "42");
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	final String fe = inputDialog.getValue_1();
	final String driver=inputDialog.getValue_2();
	final String query = DeviceToolManager.SQL_DRIVER_NODE_TO_DEVICE(fe, driver);
	String title = fe + " Driver " + driver.trim() + " (Hex) Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    private void action_12_vMachine() {
	String nodeName;
	InputDialog inputDialog = new InputDialog("Virtual Machine Data", 1);
	inputDialog.setLabelText_1("Virtual machine:");
	inputDialog.setOption_1(DeviceToolManager.getVirtualMachines(), false);
	inputDialog.addMouseListener_1("Virtual Machines", null);
	inputDialog.setInitValue(1, "V:FALMA1");
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	nodeName = inputDialog.getValue_1();
	// Virtual machine results use a wider 340-pixel dialog than the usual 240.
	final String query = DeviceToolManager.VM_TO_DEVICES_OPTIONS(nodeName);
	String title = "Virtual Machine " + nodeName.trim() + " Devices";
	listDialog.setSize(new Dimension(340, 400));
	listDialog.reset(query, title);
	sendListDabbel();
	
    }
    private void action_13_units() {
	String input = JOptionPane.showInputDialog(this, "Units text : ");
	if (input == null) return;
	// Input longer than four characters after trimming is cut to its first four, so "  VOLTS "
	// becomes "VOLT". Shorter input is used untrimmed.
	if (input.trim().length() > 4) {
	    input = input.trim().substring(0, 4);
	}
	
	String title = "Devices with Units Text '" + input + "'";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(DeviceToolManager.SQL_UNITS_TEXT_TO_DEVICE(input), title);
	sendListDabbel();
    }
    private void action_14_np() {
	InputDialog inputDialog = new InputDialog("Node/Properties Query",
            0);
	inputDialog.setInputPane(new NPInputPane());
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] s = inputDialog.getInputs();
	// An empty property selection aborts with a message before any query is built.
	if (s[1] == "" || s[1].length() == 0 || s[1].equals("")) {
	    JOptionPane.showMessageDialog(null, "No properties selected.Query is failed.");
	    return;
	}
	final String fe = s[0], properything=s[1];
	final String query = DeviceToolManager.SQL_NP_TO_DEVICES(fe, properything);
	String title = "Node/properties to Devices for " +  fe;
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    private void action_15_device() {
	String input = JOptionPane.showInputDialog(this, "Device Text");
	if (input == null) return;
	// Wildcard translation: '*', '#', '&' and '.' all become '%'. Input with no '%' afterwards is
	// trimmed and wrapped, so "M:ABC*" gives "M:ABC%" and "ABC" gives "%ABC%".
	if (input.indexOf('*') != -1) input = input.replace('*', '%');
	if (input.indexOf('#') != -1) input = input.replace('#', '%');
	if (input.indexOf('&') != -1) input = input.replace('&', '%');
	
	if (input.indexOf('.') != -1) input = input.replace('.', '%');
	if (input.indexOf('%') == -1) input = '%' + input.trim() + '%';
	
	String query = DeviceToolManager.SQL_DEV_TEXT_TO_DEVICES(input.trim());
	String title = "Devices Matching " + input;
	listDialog.setSize(new Dimension(340, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    /**
     * Same translation as the device text search, but sent to the search-string query.
     */
    private void action_16_search() {
	String input = JOptionPane.showInputDialog(this, "Search String");
	if (input == null) return;
	if (input.indexOf('*') != -1) input = input.replace('*', '%');
	if (input.indexOf('#') != -1) input = input.replace('#', '%');
	if (input.indexOf('&') != -1) input = input.replace('&', '%');
	if (input.indexOf('.') != -1) input = input.replace('.', '%');
	if (input.indexOf('%') == -1) input = '%' + input.trim() + '%';
	final String query = DeviceToolManager.SQL_SEARCH_STRING_TO_DEVICES(input.trim());
	String title = "Devices Matching " + input;
	listDialog.setSize(new Dimension(280, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    private AuditInputPane auditInputPane;
    private void action_17_audit() {
	// The audit time pane is cached so the previous range is offered again. Its dialog is shown
	// with no parent window.
	if (auditInputPane == null) auditInputPane = new AuditInputPane();
	InputDialog inputDialog = new InputDialog("Audit Time", 0);
	inputDialog.setInputPane(auditInputPane);
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(null);
	if (selectedItem != "OK") return;
	String[] s = inputDialog.getInputs();
	final String fromT = s[0];
	final String toT = s[1];
	final String query = DeviceToolManager.SQL_AUDIT_BY_TIME_DEVICES(fromT, toT);
	String title = "Audit Records from " + fromT + " to " + toT;
	listDialog.setSize(new Dimension(580, 400));
	listDialog.reset(query, title, 2, true);
	sendListDabbel();
    }
    private void action_18_index() {
	String b = JOptionPane.showInputDialog(this,
                "Number of Devices:");
	if (b == null) return;
	InputDialog inputDialog = new InputDialog("Device Indices", 0);
	// The device count sizes the index entry pane. Non-numeric text makes Integer.parseInt throw
	// before the dialog opens.
	inputDialog.setInputPane(new DiInputPane(Integer.parseInt(b)));
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] s = inputDialog.getInputs();
	final String query = DeviceToolManager.SQL_DIS_TO_DEVICES(s);
	String title = "Device Index to Name";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    /**
     * Same as action_5_node but offers every front-end node and starts with a different default.
     */
    private void action_19_front() {
	InputDialog inputDialog = new InputDialog("Nodes", 1);
	inputDialog.setLabelText_1("Source Node");
	inputDialog.setOption_1(DeviceToolManager.getAllFeNodeTreeMap(), true);
	inputDialog.addMouseListener_1("Node", null);
	inputDialog.setInitValue(1, "NTEV");
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	final String nodeName = inputDialog.getValue_1();
	final String query = DeviceToolManager.SQL_NODE_TO_DEVICE(nodeName);
	String title = nodeName + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
	
    }
    private void action_20_type() {
	InputDialog inputDialog = new InputDialog("Device Type Data", 0);
	inputDialog.setInputPane(new DeviceTypeInput());
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	final String[] s = inputDialog.getInputs();
	// Input 0 is the type text and input 1 the node. The SQL builder takes them node first.
	final String errorString = s[0], nodeName = s[1];
	final String query = DeviceToolManager.SQL_TYPE_TO_DEVICES(nodeName, errorString);
	String title = "'" + errorString + "' on Node " + nodeName  + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    /**
     * Unlike the other numbered actions, the result is shown directly in a chooser from
     * getCamacLocation, so listDialog is not reset and no mail is offered.
     */
    private void action_21_camac() {
	String camacModule ;
	InputDialog inputDialog = new InputDialog("Camac Module Search Data",
                2);
	inputDialog.setLabelText_1("Camac module number");
	inputDialog.setLabelText_2("Node");
	inputDialog.setOption_2(DeviceToolManager.getCrateSlotFeNode(), true);
	inputDialog.addMouseListener_2("Node", null);
	inputDialog.setInitValue(1, "465");
	inputDialog.setInitValue(2, "NTEV");
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	camacModule = inputDialog.getValue_1();
	final String nodeName = inputDialog.getValue_2();
	String title = "CAMAC " + camacModule + " Devices from Node " + nodeName;
	JOptionPane.showInputDialog(this, null,
            title,JOptionPane.PLAIN_MESSAGE, null,
            DeviceToolManager.getCamacLocation(nodeName, camacModule), null);
    }
    private void action_22_emc() {
	InputDialog inputDialog = new InputDialog("EMC Search", 0);
	inputDialog.setInputPane(new SsdnInputPane());
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] i = inputDialog.getInputs();
	final String query = DeviceToolManager.SQL_EMC_TO_DEVICES(i[8], i[0], i[1],
	    i[2], i[3], i[4], i[5], i[6], i[7]);
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, "EMC to Device");
	sendListDabbel();
    }
    private void action_23_alarm() {
	InputDialog inputDialog = new InputDialog("Alarm Priority Data", 2);
	inputDialog.setLabelText_1("Alarm type");
	inputDialog.setLabelText_2("Alarm priority");
	// Offers only "Analog" and "Digital". Blank answers default to Analog and priority "0". Any
	// other type leaves listDialog as it was.
	TreeMap t = new TreeMap();
	t.put(new Integer(1), "Analog");
	t.put(new Integer(2), "Digital");
	inputDialog.setOption_1(t, true);
	inputDialog.setInitValue(1, "Analog");
	inputDialog.addMouseListener_1("Alarm Type", null);
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String alarmType = inputDialog.getValue_1();
	String priority = inputDialog.getValue_2();
	if (alarmType == null || alarmType.equals("")) {
	    alarmType = "Analog";
	}
	if (priority == null || priority.equals("")) {
	    priority = "0";
	}
	final String query;
	String title = alarmType + " Alarm Priority " + priority + " to Devices";
	listDialog.setSize(new Dimension(240, 400));
	if (alarmType.equalsIgnoreCase("Analog")) {
	    query = DeviceToolManager.SQL_ANALOG_ALARM_PRIORITY_TO_DEVICE(priority);
	    listDialog.reset(query, title);
	}else if (alarmType.equalsIgnoreCase("Digital")) {
	    query = DeviceToolManager.SQL_DIGITAL_PRIORITY_TO_DEVICE(priority);
	    listDialog.reset(query, title);
	}
	sendListDabbel();
    }
    private void action_24_class(){
	InputDialog inputDialog = new InputDialog("Device Class Data", 0);
	inputDialog.setInputPane(new ClassNodeInput());
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	final String[] s = inputDialog.getInputs();
	final String errorString = s[0], nodeName = s[1];
	final String query = DeviceToolManager.SQL_CLASS_NODE_TO_DEVICES(nodeName, errorString);
	String title = "'" + errorString + "' on Node " + nodeName  + " Devices";
	listDialog.setSize(new Dimension(240, 400));
	listDialog.reset(query, title);
	sendListDabbel();
    }
    /**
     * Enter in the description field searches device text with the same wildcard translation as
     * action_15_device, without the mail offer.
     */
    private void descTextAction() {
	String input = descTf.getText().trim();
	if (input == null) return ;
	if (input.indexOf('*') != -1) input = input.replace('*', '%');
	if (input.indexOf('#') != -1) input = input.replace('#', '%');
	if (input.indexOf('&') != -1) input = input.replace('&', '%');
	if (input.indexOf('.') != -1) input = input.replace('.', '%');
	if (input.indexOf('%') == -1) input = '%' + input.trim() + '%';
	final String query = DeviceToolManager.SQL_DEV_TEXT_TO_DEVICES(input.trim());
	String title = "Devices Matching " + input;
	listDialog.setSize(new Dimension(340, 400));
	listDialog.reset(query, title);
    }
    /**
     * Handles every button, text field and popup item. windowManager is created on the first
     * event, before any branch can use it. The property-pane branches all follow one sequence:
     * highlight the button, set the type text, hide all panes, set the node field, then show the
     * chosen pane in the split's top half. They expect a loaded unitDevice.
     */
    class D80Action  implements ActionListener {
	public void actionPerformed(ActionEvent event) {
	    Object source = event.getSource();
	    if (windowManager  == null)
		windowManager = new D80WindowManager(daqUser, D80MainWindow.this);
	    if (source == divNameTf) {
		deviceNameAction();
	    } else if (source == descTf) {
		descTextAction();
	    } else if (source == diTf) {
		deviceIndexAction();
	    } else if (source == changeNameItem) {
		changeNameAction();
	    } else if (source == editDeviceItem) {
		editAnotherDeviceAction();
	    } else if (source == CreateNewItem) {
		createNewAction();
	    } else if (source == obsoleteItem) {
		obsoleteDeviceAction();
	    } else if (source == unobsoleteItem) {
		unobsoleteDeviceAction();
	    } else if (source == divNameLb) {
		// With no history yet the click does nothing. A chosen name is put in divNameTf and
		// dispatched again, so it loads through deviceNameAction.
		if (deviceHashMap == null) return ;
		String s = (String)JOptionPane.showInputDialog(D80MainWindow.this,
                    "Device Histry List", "Select Device", JOptionPane.QUESTION_MESSAGE, null,
                        deviceHashMap.values().toArray(), null);
		if (s != null) {divNameTf.setText(s);
		this.actionPerformed(new ActionEvent(divNameTf,0, null));
		}
	    }else if (source == analogBt) {
		setButtonColor(analogBt);
		DeviceProperty dp = unitDevice.getTheProperty(1);
		if (unitDevice.isFamily() == false) {
		    // Type text is updated only for non-family devices, so a family keeps "Device is a
		    // family." A missing property shows NO_DEVICE_DESC.
		    genTextLb.setText((unitDevice == null || dp == null )?
                        NO_DEVICE_DESC : dp.getWhatDb().getDeviceTypeDescription());
		}
		// clearContent hides every pane first, so only the pane placed on top next is visible.
		clearContent();
		if (unitDevice.isFamily() == false && dp != null ) {
		    setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		} else clearNodeField();
		analogPane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(analogPane);
		mainPane.repaint();
		
	    }else if (source == digitalBt) {
		setButtonColor(digitalBt);
		DeviceProperty dp = unitDevice.getTheProperty(5);
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText((unitDevice == null || dp == null )?
                        NO_DEVICE_DESC : dp.getWhatDb().getDeviceTypeDescription());
		}
		clearContent();
		if (unitDevice.isFamily() == false && dp != null ) {
		    setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		} else clearNodeField();
		digitalPane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(digitalPane);
		mainPane.repaint();
	    }else if (source == readingBt) {
		setButtonColor(readingBt);
		DeviceProperty dp = unitDevice.getTheProperty(12);
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText(unitDevice == null
                        || dp == null ? NO_DEVICE_DESC : dp.getWhatDb().getDeviceTypeDescription());
		}
		clearContent();
		if (unitDevice.isFamily() == false && dp != null ) {
		    setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		} else clearNodeField();
		readingPane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(readingPane);
		mainPane.repaint();
	    }else if (source == settingBt) {
		setButtonColor(settingBt);
		DeviceProperty dp = unitDevice.getTheProperty(13);
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText(unitDevice == null || dp == null?
			NO_DEVICE_DESC : dp.getWhatDb().getDeviceTypeDescription());
		}
		clearContent();
		if (unitDevice.isFamily() == false && dp != null ) {
		    setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		} else clearNodeField();
		settingPane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(settingPane);
		mainPane.repaint();
	    }else if (source == summaryBt) {
		setButtonColor(summaryBt);
		// Summary has no property; non-family devices use the device-level trunk and node, and the
		// type text is blanked.
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText("");
		}
		if (unitDevice.isFamily()) {
		    clearNodeField();
		}else setNodeField(unitDevice.getTrunk(), unitDevice.getNode());
		clearContent();
		summaryPane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(summaryPane);
		mainPane.repaint();
	    } else if (source == dumpBt) {
		setButtonColor(dumpBt);
		dumpAction();		
	    }else if (source == controlBt) {
		setButtonColor(controlBt);
		DeviceProperty dp = unitDevice.getTheProperty(3);
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText(unitDevice == null
                        || dp == null ? NO_DEVICE_DESC : dp.getWhatDb().getDeviceTypeDescription());
		}
		clearContent();
		if (unitDevice.isFamily() == false && dp != null ) {
		    setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		} else clearNodeField();
		controlContentPane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(controlContentPane);
		mainPane.repaint();
	    }else if (source == statusBt) {
		setButtonColor(statusBt);
		DeviceProperty dp = unitDevice.getTheProperty(4);
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText(unitDevice == null
                        ||dp == null ? NO_DEVICE_DESC : dp.getWhatDb().getDeviceTypeDescription());
		}
		clearContent();
		if (unitDevice.isFamily() == false && dp != null ) {
		    setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		} else clearNodeField();
		statusPane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(statusPane);
		mainPane.repaint();
	    }else if (source == saveRestoreBt) {
		setButtonColor(saveRestoreBt);
		DeviceProperty dp = unitDevice.getTheProperty(17);
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText(unitDevice == null || dp == null?
                        NO_DEVICE_DESC :dp.getWhatDb().getDeviceTypeDescription());
		}
		clearContent();
		if (unitDevice.isFamily() == false && dp != null ) {
		    setNodeField(dp.getPropertyTrunk(), dp.getPropertyNode());
		} else clearNodeField();
		saveRestorePane.setVisible(true);
		splitPane.setDividerLocation(DIVIDER_POSITION);
		splitPane.setTopComponent(saveRestorePane);
		mainPane.repaint();
	    }else if (source == familyBt) {
		// A non-family device only gets a notice and keeps the current highlight. A family device
		// gets the reused FamilyDialog, centred on the window and set to the current edit mode.
		if (unitDevice.isFamily() == false) {
		    genTextLb.setText("Device is not a family.");
		    return;
		} else {
		    if (familyDialog == null)
		    familyDialog = new FamilyDialog(D80MainWindow.this, unitDevice);
		    else familyDialog.setDevice(unitDevice);
		    familyDialog.setLocationRelativeTo(D80MainWindow.this);
		    familyDialog.toggleEditMode(isEditMode);
		    familyDialog.setVisible(true);
		    
		    setButtonColor(familyBt);
		}
	    }else if (source == startBt) {
		startAction();
	    }else if (source == stopBt) {
		// Stopping flips the buttons so only Start is enabled, matching deviceNameAction and
		// deviceIndexAction.
		stopBt.setEnabled(false);
		startBt.setEnabled(true);
                windowManager.stopJob();
	    }else if (source == locationBt) {
		changeLocationAction();
	    }
	}
    }
    /////////////////////////////////////////////////////////////////////
    // input madc number and channel number
    private int input_madc_and_channel(int initMadc, int initChan, String node, int[] nums) {
	
	InputDialog inputDialog = new InputDialog("MADC Location", 2);
	
	inputDialog.setLabelText_1("MADC:");
	inputDialog.setOption_1(DeviceToolManager.getMadcNoString(node));
	inputDialog.addMouseListener_1("MADC", "Select MADC code:");
	inputDialog.setInitValue(1, String.valueOf(initMadc));
	
	inputDialog.setLabelText_2("Channel:");
	String[] s = new String[64];
	for (int ii = 0; ii < 64; ii ++) {
	    s[ii] = String.valueOf(ii + 1);
	}
	inputDialog.setOption_2(s);
	inputDialog.setInitValue(2, String.valueOf(initChan));
	inputDialog.addMouseListener_2("Channel", "Select channel code:");
	
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return DeviceToolManager.RETURN_ERROR;
	nums[0] = Integer.parseInt(inputDialog.getValue_1());
	nums[1] = Integer.parseInt(inputDialog.getValue_2());
	return DeviceToolManager.RETURN_OK;
    }
    /////////////////////////////////////////////////////////////////////
    //  input a new crate and slot number return {crate, slot}
    private int input_crate_and_slot(int initCrate, int initSlot,
            String node, int flavor, int[] nums) {
	
	InputDialog inputDialog = new InputDialog(ZongHelp.getPropertyDescription(
            flavor).toUpperCase(),2);
	inputDialog.setLabelText_1("Crate:");
	inputDialog.setOption_1(DeviceToolManager.getCamacNodeCrates(node));
	inputDialog.addMouseListener_1("Crate", "Select crate:");
	inputDialog.setInitValue(1, Integer.toHexString(initCrate).toUpperCase());
	
	inputDialog.setLabelText_2("Slot:");
	inputDialog.setInitValue(2, String.valueOf(initSlot));
	String[] s = new String[25];
	for (int ii = 0; ii < 25; ii ++) {
	    s[ii] = String.valueOf(ii + 1);
	}
	inputDialog.setOption_2(s);
	inputDialog.addMouseListener_2("Slot", "Select slot");
	
	
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return DeviceToolManager.RETURN_ERROR;
	nums[0] = Integer.parseInt(inputDialog.getValue_1(), 16);
	nums[1] = Integer.parseInt(inputDialog.getValue_2());
	return DeviceToolManager.RETURN_OK;
    }
    //   CHANGE LOCATION 
    private void changeLocationAction() {
	String[] node = null;
	
	if (JOptionPane.showConfirmDialog(this, "Do you wish to change the module's node?")
        != JOptionPane.YES_OPTION) return;
	
	node = DeviceToolManager.getCamacNodeNames();
	String s  = (String)JOptionPane.showInputDialog(this, "Enter CAMAC node : ",
            "CAMAC Nodes", JOptionPane.PLAIN_MESSAGE, null, node,
        node[0]);
	if (s == null) return;
	// nodeChanged runs before the special-node check, so those nodes still get the node field and
	// MOD line updated.
	nodeChanged(s.trim());
	if (s.equalsIgnoreCase("bugle") || s.equalsIgnoreCase("nnfern")
	|| s.equalsIgnoreCase("meson") || s.equalsIgnoreCase("neutr")) {
	    return;
	}
	short[] i =  AcnetNodeTables.getTrunkNode(s.trim());
	final int READ_CRATE = 0, READ_SLOT = 1,
		      EMCA_CRATE = 2, EMCA_SLOT = 3,
		      STAT_CRATE = 4, STAT_SLOT = 5;
	byte[] emc = new byte[8];
	byte[] ssdn2 = new byte[8];
	byte[] orig = new byte[8]; //original data 0xff -> -1
	// chg starts at -1 for every slot. A slot never filled in, for example because the device has
	// no status property, is stored as 0xFF once masked.
	for (int ii = 0; ii < 6; ii ++) orig[ii] = -1;
	int[] chg = new int[6];
	
	int useExtraCrate = 0;
	int doEmca = 0;
	for (int ii = 0; ii < 6; ii ++) chg[ii] = orig[ii];
	int[] nums = new int[2];
	// The front-end code packs the trunk into the high byte and the node into the low byte; trunk
	// 9 and node 0x2A give 0x092A.
	int fe = ((i[0] & 0xff) << 8) | ((i[1]) & 0xff);
	//is Mooc?
	int rck, rsl;
	rck = rsl = 0;
	// SSDN byte positions for crate and slot: bytes 4 and 5 on MOOC front ends, bytes 3 and 2
	// otherwise.
	if (DeviceToolManager.is_mooc_camac_fe(fe)) {
	    rck = 4;
	    rsl = 5;
	}else {
	    rck = 3;
	    rsl = 2;
	}
	//reading, setting, status, control, analog, digital
	int[] riList = new int[]{12, 13, 4, 3, 1, 5};
	for (int ii = 0; ii < riList.length; ii++) {
	    DeviceProperty dp = unitDevice.getTheProperty(riList[ii]);
	    if (dp == null) continue;
	    ssdn2 = dp.getSsdn();
	    switch(riList[ii]) {
		case 1: {
		    ssdn2[rck] = (byte)(chg[READ_CRATE] & 0xff);
		    ssdn2[rsl] = (byte)(chg[READ_SLOT] & 0xff);
		    // For non-MOOC front ends, EMC byte 0 takes the new node number. Once a reading answer
		    // exists, bytes 3 and 2 take the reading crate and slot.
		    if (unitDevice.hasAnalogEmc() == true) {
			emc = unitDevice.getAnalogEmc();
			if (!DeviceToolManager.is_mooc_camac_fe(fe))
			    emc[0] = (byte)(i[1] & 0xff);
			if (useExtraCrate != 0) {
			    emc[3] = (byte)(chg[READ_CRATE] & 0xff);
			    emc[2] = (byte)(chg[READ_SLOT] & 0xff);
			} else if (doEmca != 0) {//has emc ext.
			    emc[3] = (byte)(chg[EMCA_CRATE] & 0xff);
			    emc[2] = (byte)(chg[EMCA_SLOT] & 0xff);
			}
			analogPane.changeEMCText(emc);
			analogPane.emcChangedAction();
		    }
		    analogPane.changeSSDNText(ssdn2);
		    analogPane.ssdnChangedAction();
		    break;
		}
		case 5: {
		    // Digital takes over the status crate and slot only if status was processed. Otherwise
		    // its SSDN is passed back unchanged.
		    if (chg[STAT_CRATE] != (byte)-1) {
			ssdn2[rck] = (byte)(chg[STAT_CRATE] & 0xff);
			ssdn2[rsl] = (byte)(chg[STAT_SLOT] & 0xff);
			if (unitDevice.hasDigitalEmc() == true) {
			    emc = unitDevice.getDigitalEmc();
			    if (!DeviceToolManager.is_mooc_camac_fe(fe))
				emc[0] = (byte)(i[1] & 0xff);
			    emc[3] = (byte)(chg[STAT_CRATE] & 0xff);
			    emc[2] = (byte)(chg[STAT_SLOT] & 0xff);
			    digitalPane.changeEMCText(emc);
			    digitalPane.emcChangedAction();
			}
		    }
		    digitalPane.changeSSDNText(ssdn2);
		    digitalPane.ssdnChangedAction();
		    break;
		}
		case 12: {
		    // Reading is an MADC input: the MADC number and channel go into the crate and slot
		    // bytes. They are also recorded for the analog step, and useExtraCrate is set.
		    if (input_madc_and_channel(ssdn2[rck], ssdn2[rsl], s,
                        nums) != DeviceToolManager.RETURN_OK) return;
		    ssdn2[rck] = (byte)(nums[0] & 0xff);
		    ssdn2[rsl] = (byte)(nums[1] & 0xff);
		    chg[READ_CRATE] =  (byte)(nums[0] & 0xff);
		    chg[READ_SLOT] = (byte)(nums[1] & 0xff);
		    useExtraCrate = 1;
		    readingPane.changeReadSSDNText(ssdn2);
		    readingPane.ssdnChangedAction();
		    break;
		}
		// Setting, status and control ask for crate and slot. Status also records its answer for
		// the digital step.
		default://crate input
		    if (input_crate_and_slot(ssdn2[rck] & 0xff,
                        ssdn2[rsl] & 0xff, s,
			riList[ii], nums) != DeviceToolManager.RETURN_OK) return;
		    ssdn2[rck] = (byte)(nums[0] & 0xff);
		    ssdn2[rsl] = (byte)(nums[1] & 0xff);
		    switch (riList[ii]) {
			case 4: { //status use EMC
			    chg[STAT_CRATE] = (byte)(nums[0] & 0xff);
			    chg[STAT_SLOT] = (byte)(nums[1] & 0xff);
			    statusPane.changeSSDNText(ssdn2);
			    statusPane.ssdnChangedAction();
			    break;
			}
			case 13: {
			    settingPane.changeReadSSDNText(ssdn2);
			    settingPane.ssdnChangedAction();
			    break;
			}
			case 3: {
			    controlContentPane.changeSSDNText(ssdn2);
			    controlContentPane.ssdnChangedAction();
			    break;
			}
		    }
	    }
	    
	}
    }
    /////////////////////////////////////////////////////////////////////
    //   DUMP DEVICES
    private void dumpAction() {
	//ask number
	while (true) {
	    String b = (String)JOptionPane.showInputDialog(this,
                "How many devices?(Maximum 50)", "Dump Devices", JOptionPane.QUESTION_MESSAGE, null, null,
                String.valueOf(LAST_DEVICE_NUM));
	    if (b == null) return;
	    try {
		// A count above 50 re-asks without a message; a non-number logs an error and re-asks. The
		// accepted count is kept in LAST_DEVICE_NUM for the next dump.
		if (Integer.parseInt(b) > 50)
		continue; //ask again
		LAST_DEVICE_NUM = Integer.parseInt(b);
		break;
	    }catch(NumberFormatException nume) {
		msgTextArea.setText("Wrong number format.\n" + msgTextArea.getText());
	    }
	}
	InputDialog inputDialog = new InputDialog("Device Name/Indices", 0);
	// The name pane is cached; it is created with the current device name and later only resized
	// to the new count.
	if (dndiInputPane == null) dndiInputPane = new DNameDiInputPane(
            LAST_DEVICE_NUM, (unitDevice==null)?"":unitDevice.getDeviceName());
	else dndiInputPane.setTableLength(LAST_DEVICE_NUM);
	dndiInputPane.setDialogOwner(inputDialog);
	inputDialog.setInputPane(dndiInputPane);
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem !=  "OK") return;
	String[] inputs = inputDialog.getInputs();
	//get dump device list and common properties
	String deviceList = "";
	int piRecord = 0, piCount = 0, di1;
	String deviceName = null;
	String deviceText;
	int samePi = 0, arrayIndex = 0, usePi = 0;
	// Blank rows are skipped. piCount counts the names actually given, and each name is quoted and
	// added to a comma-separated list.
	for (int ii = 0; ii < inputs.length; ii ++) {
	    if (inputs[ii] == null || inputs[ii].trim().length() <= 0) continue;
	    deviceText = inputs[ii];
	    deviceList = deviceList + DbServer.PQLQuote(deviceText) + ",";
	    piCount ++;
	}
	if (piCount == 0) return;
	// Removes the comma after the last quoted name so the list fits inside the SQL IN clause.
	deviceList = deviceList.substring(0, deviceList.lastIndexOf(","));
	deviceName = deviceList;
	String sql = "select name,p.* from accdb.property p,accdb.device d "
	+ "where d.di = p.di "
	+ "and name in (" + deviceName + ")"
	+ " order by pi,p.di";
	if (classBugs) System.out.println("dump sql = " + sql);
	TreeMap tree = new TreeMap();
	int size;
	int atomicSize;
	Object[] array = null;
	boolean hasBigDevice = false;
	try {
	    CachedResultSet cs = DbServer.getDbServer("adbs").executeQuery(sql);
            //collect the properties that all devices have
            while (cs.next()) {
		// Rows are ordered by pi, so equal-pi rows are consecutive. A pi is common when its run
		// length equals piCount; for names A and B, rows (1,A), (1,B), (12,A) make only pi 1
		// common. A name entered twice counts twice in piCount but matches its rows once.
		if (piRecord != cs.getInt("pi")) {
		    if (samePi == piCount) {
			switch (piRecord) {
			    case 12:
			    case 13:
			    case 1:
			    case 5:
			    case 4:
				tree.put(new Integer(piRecord), ZongHelp.getPropertyDescription(piRecord));
				break;
			    default:
				break;
			}
		    }
		    samePi = 0;
		    piRecord = cs.getInt("pi");
		}
		samePi ++;
	    }
	    // The final run has no following pi change, so it is checked after the loop.
	    if (samePi == piCount) {
		switch (piRecord) {
		    case 12:
		    case 13:
		    case 1:
		    case 5:
		    case 4:
			tree.put(new Integer(piRecord), ZongHelp.getPropertyDescription(piRecord));
			break;
		    default:
			break;
		}
	    }
	    
	    if (classBugs) System.out.println("treeSize = " + tree.size());
	    if (tree == null || tree.size() < 1) {
		JOptionPane.showMessageDialog(this, "No common property exist.Dump abort.");
		return;
	    }else {
		//ask property
		if (classBugs) System.out.println("ask property");
		Object o = null;
		// Reading is the preselected choice when common; otherwise the first common property in
		// key order is. The chooser is shown only when there are at least two.
		if (tree.containsKey(new Integer(12))) {
		    o = tree.get(new Integer(12));
		}else {
		    o = tree.values().toArray()[0];
		}
		
		if (tree.size() > 1) o = (String)JOptionPane.showInputDialog(this,
                        "Which property ? ", "Common Property", JOptionPane.PLAIN_MESSAGE, null,
                            tree.values().toArray(), o);
		else o = tree.values().toArray()[0];
		
		if (o == null) return;
		// Maps the chosen description back to its property index by comparing text.
		for (Iterator sIt = tree.keySet().iterator(); sIt.hasNext();) {
		    Integer i = (Integer)sIt.next();
		    String s = (String)tree.get(i);
		    if (s.equals(o)) {
			usePi = i.intValue();
		    }
		}
            }
	    
	    // The tree is reused, now keyed by device index. beforeFirst rewinds the cached result set
	    // for a second pass over the same rows.
	    tree = new TreeMap();//data collect here
	    cs.beforeFirst();
	    while (cs.next()) {
		if (classBugs) System.out.println("rs di = " + cs.getInt("di") + " pi = " + cs.getInt("pi"));
		if (cs.getInt("pi") == usePi) {//property match
		    size = cs.getInt("size");
		    atomicSize = cs.getInt("atomic_size");
		    di1 = cs.getInt("di");
		    arrayIndex = 0;
		    // Per-device row: name, size, a third value starting at "0", and atomic size, as text.
		    // These rows fill the length and offset dialog.
		    array = new Object[4];
		    array[arrayIndex++] = cs.getString("name");
		    array[arrayIndex++] = String.valueOf(size);
		    array[arrayIndex++] = "0";
		    array[arrayIndex++] = String.valueOf(atomicSize);
		    
		    tree.put(new Integer(di1), array);
		    
		    array = (Object[])tree.get(new Integer(cs.getInt("di")));
		    
		    if (classBugs) System.out.println("    tree = " + array[0] + " " + array[1] + " " + array[3]);
		    // The length and offset dialog is needed only when some device holds more than one
		    // atomic element.
		    if (hasBigDevice == false
                            && size > atomicSize) {
			hasBigDevice = true;
		    }
		}
	    }
	    
	    //ask for length and offset
	    InputDialog dumpLengthDialog = new InputDialog("Device Length & Offset",0);
	    Object[] o = tree.values().toArray();
	    Object[][] input1 = new Object[o.length][];
	    for (int ii = 0; ii < input1.length; ii ++) {
		input1[ii] = (Object[])o[ii];
	    }
	    Object[][] newInputs = null;
	    if (hasBigDevice) {
		dumpLengthDialog.setInputPane(new DumpLengthInput(input1));
		dumpLengthDialog.init();
		String result = dumpLengthDialog.showDialog(this);
		// If the dialog is not accepted, the user is asked whether to accept the values anyway;
		// answering No aborts the dump.
		if (result != "OK") {
		    if (JOptionPane.showConfirmDialog(this, "Accept values ? ", null, JOptionPane.YES_NO_OPTION)
			 == JOptionPane.NO_OPTION) return;
		}
		newInputs = dumpLengthDialog.getArrayInputs();
	    }else {
		newInputs = input1;
	    }
	    
	    
	    InputDialog dumpParaDialog = new InputDialog("Select..", 0);
	    // The parameter pane is cached so its last values are offered again.
	    if (dumpParaInput == null) dumpParaInput = new DumpParaInput();
	    dumpParaDialog.setInputPane(dumpParaInput);
	    dumpParaDialog.init();
	    String paraResult = dumpParaDialog.showDialog(this);
	    
	    if (classBugs) System.out.println("parameter inputs return = " + paraResult);
	    if (paraResult != "OK") {
		if (JOptionPane.showConfirmDialog(this, "Accept values ? ", null, JOptionPane.YES_NO_OPTION)
			 == JOptionPane.NO_OPTION) return;
	    }
	    String[] s = dumpParaDialog.getInputs();
	    // Hands the parameters, the per-device rows and the chosen property index to the window
	    // manager.
	    windowManager.startDump(s, newInputs, usePi);
	    
	}catch (Exception _e) {_e.printStackTrace();}
    }
    private DumpParaInput dumpParaInput;
    //start action
    public void startAction() {
	if (diTf.getText() != null
                && diTf.getText().length() > 0
                && (unitDevice == null
                || Integer.parseInt(diTf.getText()) != unitDevice.getDi())) {
	    d80Action.actionPerformed(new ActionEvent(diTf, 0, null));
	}else if (divNameTf.getText() != null
                && divNameTf.getText().length() > 0
                && (unitDevice == null
                || !divNameTf.getText().trim().equalsIgnoreCase(unitDevice.getDeviceName()))) {
	    d80Action.actionPerformed(new ActionEvent(divNameTf, 0, null));
	}
	
//set buttons
        startBt.setEnabled(false);
        stopBt.setEnabled(true);
        windowManager.startJob(unitDevice);
    }
    /**
     * Same browsable list as the common transforms, built from the primary transform map.
     */
    private void primTransItemAction() {
	TreeMap t = TransformLibrary.getPrimaryTransformTreeMap();
	String[] s = new String[t.size()];
	int ii = 0;
	for (Iterator it = t.keySet().iterator(); it.hasNext(); ii ++) {
	    Integer i = (Integer)it.next();
	    s[ii] = i.toString() + "  " + t.get(i);
	}
	JOptionPane.showInputDialog(this, null,
            "Primary Scaling Transform", JOptionPane.PLAIN_MESSAGE, null,
        s, null);
    }
    /**
     * Validates a new name and queues a rename. The name must start with a letter followed by ':'
     * and must not already exist in accdb.device. A database error is printed, and the name is
     * then treated as not duplicate.
     */
    private void changeNameAction() {
	previousDeviceName = divNameTf.getText();
	final int INVALID_FORMATE = 1, DUPLICATE_NAME = 2, VALID_NAME = 0;
	int status = 0;
	String newName = JOptionPane.showInputDialog(this, "Enter a new name for the device : ",
                "Enter New Device Name",
	    JOptionPane.QUESTION_MESSAGE);
	if (newName == null) return;
	newName = newName.trim();
	
//db test here
	if (Character.isLetter(newName.charAt(0))
	&& newName.charAt(1) == ':') {
	    try {
		//check exist device
		String query = "select name from accdb.device where name = "
		+ DbServer.PQLQuote(newName);
		CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(query);
		if (rs.size() > 0) {
		    status = DUPLICATE_NAME; //duplicatename
		}
	    }catch (Exception e) {
		e.printStackTrace();
	    }
	}else status = INVALID_FORMATE;
	if (newName.length() > 8)
	    newName = newName.substring(0, 7);
	if (status == INVALID_FORMATE) {
	    JOptionPane.showMessageDialog(this, "\"" + newName + "\"is invalid new device name.Enter again.",
                    "Invalid Device Name",
		JOptionPane.WARNING_MESSAGE);
	    return;
	} else if (status == DUPLICATE_NAME) {
	    JOptionPane.showMessageDialog(this, "\"" + newName + "\"is already exist.Enter a new name.",
                    "Invalid Device Name",
		JOptionPane.WARNING_MESSAGE);
	    return;
	}
	// The listener is removed while the field text is replaced, then added back.
	divNameTf.removeActionListener(d80Action);
	divNameTf.setText(newName.toUpperCase());
	divNameTf.setForeground(DeviceToolManager.GREEN);
	divNameTf.addActionListener(d80Action);
	
	// Key 0 holds "CHG OLD (NEW)" followed by "MOD NEW". Renaming M:ABC to M:XYZ gives "CHG M:ABC
	// (M:XYZ)\nMOD M:XYZ\n", which sorts ahead of every other pending line.
	String nChanged = "CHG " + unitDevice.getDeviceName() + " ("
	+ newName.toUpperCase() + ")\n"
	+ "MOD " + newName.toUpperCase() + "\n";
	mainChanged.put(new Integer(0), nChanged);
    }
    /**
     * Stops acquisition and loads the device for the typed index. An invalid device restores the
     * previous index and keeps the loaded device; non-numeric text clears the field. A valid
     * device goes into the history and into every pane, but acquisition is not restarted here.
     */
    private void deviceIndexAction() {
	try {
	    stopBt.setEnabled(false);
            startBt.setEnabled(true);
            windowManager.stopJob();
	    UnitDevice u =  windowManager.loadDevice(Integer.parseInt(diTf.getText()));
	    if (u.isValid() == false) {
		JOptionPane.showMessageDialog(this, "Invalid Device Index " + diTf.getText(),
			"Warning",
			JOptionPane.WARNING_MESSAGE);
		if (unitDevice == null) {
		    diTf.setText("");
		}else diTf.setText(unitDevice.getDi() + "");
		return;
	    }
	    unitDevice = u;
	    if (deviceHashMap == null) deviceHashMap = new HashMap<Integer, String>();
	    deviceHashMap.put(new Integer(unitDevice.getDi()), unitDevice.getDeviceName());
	    if (unitDevice.isFamily() == false) {
		genTextLb.setText("");
	    } else {
		genTextLb.setText("Device is a family.");
	    }
	    dumpDevice(unitDevice);
	}catch (NumberFormatException nume) {
	    JOptionPane.showMessageDialog(this, "Invalid Device Index " + diTf.getText(),
			"Warning",
			JOptionPane.WARNING_MESSAGE);
	    diTf.setText("");
	}
    }
    /**
     * Loads a similar existing device through deviceNameAction, then asks for the new name until
     * it passes the checks. The second character must not be alphanumeric and is forced to ':';
     * the name is cut to eight characters and must not exist already. "M-NEWDEV1" becomes
     * "M:NEWDEV1" and then "M:NEWDEV".
     */
    private void createNewAction() {
	previousDeviceName = divNameTf.getText();
	String oldName = "";
	//ask device name
	oldName = (String)JOptionPane.showInputDialog(this, "Enter a similar,existing device name:",
                "Selection", JOptionPane.QUESTION_MESSAGE, null, null, divNameTf.getText());
	if (oldName == null) return;
	oldName = oldName.trim().toUpperCase();
	divNameTf.setText(oldName);
	this.deviceNameAction();
	String newName = null, errorString = null;
	while (true) {
	    newName = JOptionPane.showInputDialog(this, "Enter a name for the new device:");
	    if (newName == null) return;
	    if (Character.isLetterOrDigit(newName.charAt(1)) == true) { //invalid name
		errorString = newName + " is not a valid device name, enter another one.";
	    }else if (newName.charAt(1) != ':') newName = newName.substring(0,1)+":" + newName.substring(2);
	    if (newName.length() > 8) newName = newName.substring(0, 8);
	    if (errorString != null) {
		JOptionPane.showMessageDialog(this, errorString);
		errorString = null;
		continue;
	    }
	    // getDeviceDiByName returns 0 for a name with no device, so any other value means the name
	    // is taken.
	    if (UnitDevice.getDeviceDiByName(newName.trim()) != 0)
		errorString = "Device " + newName + " is already existing, enter another one.";
	    if (errorString != null) {
		JOptionPane.showMessageDialog(this, errorString);
		errorString = null;
		continue;
	    }
	    break;
	}
	divNameTf.setText(newName);
	generateCreateNewDeviceDabbel();
    }
    /**
     * Collects every problem (invalid, already obsolete, deleted) into one message before
     * refusing. A reason whose trimmed length is outside the MIN and MAX limits is dropped without
     * a message. The OBS line is stored under 100 plus the device index, so device 5 uses key 105
     * and one entry per device is kept.
     */
    private void obsoleteDeviceAction() {
	String input, message = "";
	boolean error = false;
	input = JOptionPane.showInputDialog(this, "Enter device to obsolete:");
	if (input == null) return;
	UnitDevice u = new UnitDevice(input);
	if (u.isValid() == false) {
	    error = true;
	    message = message + input + " is not a valid device ! \n";
	}
	if (u.isObsolete() == true) {
	    error = true;
	    message = message + input + " is already obsolete !\n";
	}
	if (u.isDeleted() == true) {
	    error = true;
	    message = message + input + " is already deleted !\n";
	}
	if (error == true) {
	    JOptionPane.showMessageDialog(null, message);
	    return;
	}
	input = JOptionPane.showInputDialog(this, "Enter reason for obsolete device (8-80 char):",
                "Reason", JOptionPane.QUESTION_MESSAGE);
	if (input == null
	|| input.trim().length() > DeviceToolManager.MAX_OBSOLETE_TEXT_LEN
	|| input.trim().length() < DeviceToolManager.MIN_OBSOLETE_TEXT_LEN) return;
	String s = "OBS " + u.getDeviceName().toUpperCase() + '(' +'\"' + input.trim() + '\"' + ')' + '\n';
	mainChanged.put(new Integer(100 + u.getDi()), s);
    }
    /**
     * Mirror of the obsolete action. UBS shares the 100-plus-index key, so a later obsolete or
     * unobsolete of the same device replaces the earlier line.
     */
    private void unobsoleteDeviceAction() {
	String input, message = "";
	boolean error = false;
	input = JOptionPane.showInputDialog(this, "Enter device to unobsolete:");
	if (input == null) return;
	UnitDevice u = new UnitDevice(input);
	if (u.isValid() == false) {
	    error = true;
	    message = message + input + " is not a valid device ! \n";
	}
	if (u.isObsolete() == false) {
	    error = true;
	    message = message + input + " is not obsolete !\n";
	}
	if (u.isDeleted() == true) {
	    error = true;
	    message = message + input + " is already deleted !\n";
	}
	if (error == true) {
	    JOptionPane.showMessageDialog(null, message);
	    return;
	}
	input = JOptionPane.showInputDialog(this, "Enter reason for unobsolete device (8-80 char):",
                "Reason", JOptionPane.QUESTION_MESSAGE);
	if (input == null
	|| input.trim().length() > DeviceToolManager.MAX_OBSOLETE_TEXT_LEN
	|| input.trim().length() < DeviceToolManager.MIN_OBSOLETE_TEXT_LEN) return;
	String s = "UBS " + u.getDeviceName().toUpperCase() + '(' +'\"' + input.trim() + '\"' + ')' + '\n';
	mainChanged.put(new Integer(100 + u.getDi()), s);
    }
    /**
     * The typed name goes through the normal name lookup, so it also loads the device and restarts
     * acquisition.
     */
    private void editAnotherDeviceAction() {
	String input = JOptionPane.showInputDialog(editDeviceItem, "Enter another device name:");
	if (input != null) {
	    divNameTf.setText(input);
	    d80Action.actionPerformed(new ActionEvent(divNameTf, 0, null));
	}
    }
    // save handler code help
    private void srCodeHelpAction() {
	JOptionPane.showInputDialog(this, null,
            "Save Handler Code Help", JOptionPane.PLAIN_MESSAGE, null,
        DeviceToolManager.SAVA_HANDLER_CODE_HELP_ARRAY, null);
    }
    /**
     * Lists save list codes as "key -- text" in ascending key order, for viewing only.
     */
    private void saveListAction() {
	TreeMap t = DeviceToolManager.getSaveListTreeMap();
	Object[] o = new Object[t.size()];
	int i = 0;
	for (Iterator it = t.keySet().iterator(); it.hasNext(); i ++) {
	    Integer key = (Integer)it.next();
	    o[i] = key.intValue() + " -- " +  ((String)t.get(key)).trim();
	}
	JOptionPane.showInputDialog(this, "Save List ",
            "Save List Help", JOptionPane.PLAIN_MESSAGE, null,
        o, null);
    }
    /**
     * Leaves edit mode and throws away queued and pending DABBEL text. setDefaultColor runs before
     * mainChanged is replaced, because it returns early on an empty map. The panes are toggled
     * once more, back out of edit mode.
     */
    private void cancelEditAction() {
	previousDabbelText = new StringBuffer();
	isEditMode = false;
	this.getWidget("EnableEdit").setText("Enable Edit");
	editModeLb.setVisible(false);
	locationBt.setVisible(false);
	divNameTf.removeMouseListener(mainMouseListener);
	this.getWidget("CancelEdit").setVisible(false);
	setDefaultColor();
	mainChanged = new TreeMap<Integer, String>();
	toggleEditModes();
	toggleTextFieldsMode();
	
    }
    /**
     * The index field is locked while editing, so the edited device cannot be switched by typing
     * an index.
     */
    private void toggleTextFieldsMode() {
	if (isEditMode) {
	    diTf.setEditable(false);
	} else {
	    diTf.setEditable(true);
	}
    }
    /**
     * Toggles edit mode. Entering shows the edit label, shows the location button for non-family
     * CAMAC devices, adds the name popup and toggles the panes. Leaving with no pending changes
     * asks whether to exit; otherwise it asks for a mail address, sends the DABBEL listing and
     * clears the pending state. Any refusal flips isEditMode back so editing continues.
     */
    private void editAction() {
	isEditMode = !isEditMode;
	toggleTextFieldsMode();
	if (isEditMode) {
	    this.getWidget("EnableEdit").setText("Save Edit");
	    editModeLb.setVisible(true);
	    // The CAMAC check packs trunk and node the same way as changeLocationAction's front-end
	    // code.
	    if (unitDevice != null
	    && DeviceToolManager.is_camac_fe((unitDevice.getTrunk() & 0xff) << 8
	    | (unitDevice.getNode() & 0xff))
	    && !unitDevice.isFamily()) {
		locationBt.setVisible(true);
	    }
//enable edit actions
	    divNameTf.addMouseListener(mainMouseListener);
pt("add divName mouse = " + divNameTf.getMouseListeners().length);
	    this.getWidget("CancelEdit").setVisible(true);
	    toggleEditModes();
	}else {
	    if (mainChanged == null || mainChanged.size() == 0) {//not changed
		if (JOptionPane.showOptionDialog(this,
			"Nothing to save,exit editing?", "Save",
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null, null, null)
			== JOptionPane.OK_OPTION) {
		    cancelEditAction();
		}else {
		    isEditMode = !isEditMode;
		}
		return;
	    }
	    //ask email address
	    if (emailAddress == null) emailAddress = "@lab.example";
	    String input = (String)JOptionPane.showInputDialog(
                    this, "Enter mail to email address:", "Destination Address",
                    JOptionPane.QUESTION_MESSAGE, null, null, emailAddress);
            if (input == null) {
		isEditMode = !isEditMode;
		return ;
	    }
	    int in = input.indexOf('@'), ip = input.lastIndexOf('.');
	    if (in < 0 || ip < 0 || in > ip) {
		JOptionPane.showMessageDialog(this, "Invalid email address: \"" + input + "\". Enter again.",
			"Wrong Email Address", JOptionPane.INFORMATION_MESSAGE);
		isEditMode = !isEditMode;
		return;
	    }
	    this.getWidget("EnableEdit").setText("Enable Edit");
	    toggleEditModes();
	    editModeLb.setVisible(false);
	    locationBt.setVisible(false);
	    divNameTf.removeMouseListener(mainMouseListener);
	    this.getWidget("CancelEdit").setVisible(false);
	    // Colours are reset while mainChanged still holds entries; replacing the map first would
	    // make setDefaultColor return early.
	    setDefaultColor();
	    emailAddress = input.trim();
	    sendDabbelMail(emailAddress);
	    mainChanged = new TreeMap();
	    previousDabbelText = new StringBuffer();
	}
    }
    /**
     * Flips each pane's edit state. Family devices flip only the summary pane. The history button
     * is disabled while editing. Requires a loaded unitDevice.
     */
    private void toggleEditModes() {
	if (unitDevice.isFamily() == false)
	    readingPane.toggleEditMode();
	if (unitDevice.isFamily() == false)
	    settingPane.toggleEditMode();
	if (unitDevice.isFamily() == false)
	    analogPane.toggleEditMode();
	if (unitDevice.isFamily() == false)
	    digitalPane.toggleEditMode();
	if (unitDevice.isFamily() == false)
	    controlContentPane.toggleEditMode();
	if (unitDevice.isFamily() == false)
	    statusPane.toggleEditMode();
	if (unitDevice.isFamily() == false)
	    saveRestorePane.toggleEditMode();
	summaryPane.toggleEditMode();
	divNameLb.setEnabled(!isEditMode);
    }
    private void action_toggleDaq() {
	
    }
    /**
     * Searches obsolete and deleted devices by six criteria in a table dialog. A selected name is
     * put in divNameTf and loaded through startAction, which reloads when the name differs from
     * the current device.
     */
    private void action_obs() {
	//ask obsolete search data
	InputDialog inputDialog = new InputDialog("Obsolete/Delete Search data", 0);
	inputDialog.setInputPane(new ObsDelSearchInput());
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] s = inputDialog.getInputs();
	ListTableDialog listTableDialog = new ListTableDialog();
	ObsDelTableModel model = new ObsDelTableModel();
	listTableDialog.reset("", DeviceToolManager.SQL_OBSDEL_SEARCH(s[0],
	    s[1], s[2], s[3], s[4], s[5]), 1,model);
	listTableDialog.init();
	Object selection = listTableDialog.showDialog(this);
	if (selection != "OK" || listTableDialog.getValue().length() == 0) {
	    return ;
	}else { //show device
	    divNameTf.setText(listTableDialog.getValue());
	    this.startAction();
	}
    }
    private void action_audit() {
	InputDialog inputDialog = new InputDialog("Audit Search Data", 0);
	// The audit search pane is cached so its eight criteria stay filled in between searches.
	if (this.auditSeachInput == null) {
	    auditSeachInput = new AuditSearchInput();
	}
	inputDialog.setInputPane(auditSeachInput);
	inputDialog.init();
	String selectedItem = inputDialog.showDialog(this);
	if (selectedItem != "OK") return;
	String[] s = inputDialog.getInputs();
	ListTableDialog listTableDialog = new ListTableDialog("Audit Information",
	    DeviceToolManager.SQL_AUDIT_SEARCH(s[0], s[1],
	    s[2], s[3], s[4], s[5], s[6], s[7]), 1);
	Object selection = listTableDialog.showDialog(this);
	if (selection != "OK" || listTableDialog.getValue().length() == 0) {
	    return ;
	}else { //show device
	    divNameTf.setText(listTableDialog.getValue());
	    this.startAction();
	}
    }
    /**
     * The EMC pane returns one string, split into eight two-character pieces; "0102030405060708"
     * gives "01" through "08". The first SQL argument is null, and no mail is offered.
     */
    private void action_emc() {
	String value;
	InputDialog inputDialog = new InputDialog("Input EMC", 0);
	EmcSearchInput emcSearchInput = new EmcSearchInput();
	inputDialog.setInputPane(emcSearchInput);
	inputDialog.init();
	Object selection = inputDialog.showDialog(this);
	if (selection != "OK") return;
	        value = emcSearchInput.getInput(1);
	if (classBugs) System.out.println("value = " + value);
	listDialog.setSize(new Dimension(240, 200));
	listDialog.reset(DeviceToolManager.SQL_EMC_TO_DEVICES(null, value.substring(0, 2), value.substring(2, 4),
	    value.substring(4, 6), value.substring(6, 8),
	    value.substring(8, 10), value.substring(10, 12),
	    value.substring(12, 14), value.substring(14, 16)), "EMC to Device");
    }
    /**
     * Same input pane and splitting as action_emc, sent to the SSDN query instead.
     */
    private void action_ssdn() {
	String value;
	InputDialog inputDialog = new InputDialog("Input SSDN", 0);
	EmcSearchInput emcSearchInput = new EmcSearchInput();
	inputDialog.setInputPane(emcSearchInput);
	inputDialog.init();
	Object selection = inputDialog.showDialog(this);
	if (selection != "OK") return;
	        value = emcSearchInput.getInput(1);
	if (classBugs) System.out.println("value = " + value);
	listDialog.setSize(new Dimension(240, 200));
	listDialog.reset(DeviceToolManager.SQL_SSDN_TO_DEVICE(null, value.substring(0, 2), value.substring(2, 4),
	    value.substring(4, 6), value.substring(6, 8),
	    value.substring(8, 10), value.substring(10, 12),
	    value.substring(12, 14), value.substring(14, 16)), "SSDN to Device");
    }
    //check plot scaling parameters
    private void action_plotScal() {
	InputDialog inputDialog = new InputDialog("Plot Parameters", 0);
	InputPlot inputParameters = new InputPlot();
	inputParameters.setDivNameInit(divNameTf.getText());
	inputDialog.setInputPane(inputParameters);
	inputDialog.init();
	Object selection = inputDialog.showDialog(this);
	if (selection != "OK") return;
	String[] v_ = inputDialog.getInputs();
	if (classBugs) System.out.println("value 1 = " + v_[0]);
	if (classBugs) System.out.println("value 2 = " + v_[1]);
	if (classBugs) System.out.println("value 3 = " + v_[2]);
	if (classBugs) System.out.println("value 4 = " + v_[3]);
	//check value
	UnitDevice u = new UnitDevice(v_[0]);
	if (u.isValid() == false) {
	    JOptionPane.showMessageDialog(this, "Invalid device name.Try again.");
	    return;
	}else if (u.getTheProperty(12) == null
	|| u.getTheProperty(12).getPdb() == null) {
	    JOptionPane.showMessageDialog(this, "Device " + v_[0]
                    + " doesn't has read property or PDB.Try another one.");
	    return;
	}
	try {
	    double d1 = Double.parseDouble(v_[1]);
	    double d2 = Double.parseDouble(v_[2]);
	    int i3 = Integer.parseInt(v_[3]);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, "Invalid parameter.Try again.");
	    return;
	}
    }
    /**
     * mailInput is cached so the last address is offered again; queryEmail holds the address that
     * sendListDabbel mails to.
     */
    private MailInput mailInput;
    private String queryEmail;
    /**
     * Each call flips query mail. Turning it on asks for an address, taken from the pane's second
     * input, and relabels the menu item "Query No Mail". Cancelling the dialog leaves the flag on
     * and queryEmail as it was.
     */
    private void action_mailQuery() {
	wantDabbelReport = !wantDabbelReport;
	if (wantDabbelReport == true) {
	    InputDialog inputDialog = new InputDialog("Set Query Mail Address", 0);
	    if (mailInput == null) mailInput = new MailInput();
	    inputDialog.setInputPane(mailInput);
	    inputDialog.init();
	    Object o = inputDialog.showDialog(null);
	    if (o != "OK") {
		return ;
	    }
	    String[] ii = inputDialog.getInputs();
	    queryEmail = ii[1];
	    this.getWidget("QueryMail").setText("Query No Mail");
	}else {
	    this.getWidget("QueryMail").setText("Query Mail");
	}
    }
    /**
     * Hides all eight panes; each D80Action branch then makes only its own pane visible.
     */
    private void clearContent() {
	readingPane.setVisible(false);
	settingPane.setVisible(false);
	analogPane.setVisible(false);
	digitalPane.setVisible(false);
	summaryPane.setVisible(false);
	controlContentPane.setVisible(false);
	statusPane.setVisible(false);
	saveRestorePane.setVisible(false);
	
    }
    // Listeners ...................................................
    class MainWAction extends WindowAdapter{
	/**
	 * Closing this window stops acquisition, disposes the frame and exits the JVM; a failure is
	 * printed instead.
	 */
	public void windowClosing(WindowEvent e) {
	    if (e.getSource() == D80MainWindow.this) {
		try{
		    windowManager.stopJob();
		    D80MainWindow.this.setVisible(false);
		    D80MainWindow.this.dispose();
		    System.exit(0);
		}catch (Exception exx) {exx.printStackTrace();}
	    }
	}
    }
    public DaqUser getDaqUser() {return this.daqUser;}




    /**
     * ApplicationManager.init must run before getDaqUser, which the constructor stores.
     */
    public static void main(String[] args) {
        ApplicationManager.init(args);
        DaqUser dUser = (DaqUser) ApplicationManager.getDaqUser();
        D80MainWindow d = new D80MainWindow(dUser);
        d.setVisible(true);
        d.toFront();

    }
    /**
     * Resets all twelve mode buttons to black, then colours the given one magenta. A button
     * outside the list leaves all twelve black.
     */
    private void setButtonColor(JButton bt) {
	analogBt.setForeground(Color.black);
	digitalBt.setForeground(Color.black);
	readingBt.setForeground(Color.black);
	settingBt.setForeground(Color.black);
	summaryBt.setForeground(Color.black);
        dumpBt.setForeground(Color.black);
	controlBt.setForeground(Color.black);
	statusBt.setForeground(Color.black);
	saveRestoreBt.setForeground(Color.black);
	familyBt.setForeground(Color.black);
	startBt.setForeground(Color.black);
	stopBt.setForeground(Color.black);
	if (bt == analogBt) {
	    analogBt.setForeground(Color.magenta);
	} else if (bt == digitalBt) {
	    digitalBt.setForeground(Color.magenta);
	} else if (bt == readingBt) {
	    readingBt.setForeground(Color.magenta);
	} else if (bt == settingBt) {
	    settingBt.setForeground(Color.magenta);
	} else if (bt == summaryBt) {
	    summaryBt.setForeground(Color.magenta);
	} else if (bt == dumpBt) {
            dumpBt.setForeground(Color.magenta);
	} else if (bt == controlBt) {
	    controlBt.setForeground(Color.magenta);
	} else if (bt == statusBt) {
	    statusBt.setForeground(Color.magenta);
	} else if (bt == saveRestoreBt) {
	    saveRestoreBt.setForeground(Color.magenta);
	} else if (bt == familyBt) {
	    familyBt.setForeground(Color.magenta);
	} else if (bt == startBt) {
	    startBt.setForeground(Color.magenta);
	} else if (bt == stopBt) {
	    stopBt.setForeground(Color.magenta);
	}
	    
    }
    /**
     * Serializes the history map as a device_list element for the session document. Items are
     * numbered from 1 in HashMap iteration order, with the index as the di attribute and the name
     * as text, which loadDefaultValue reads back. An empty map gives a device_list with empty
     * text; {1234:"M:ABC"} gives list_item list_no="1" di="1234" with text M:ABC.
     */
    public Element getDeviceListXmlE() {
	Element rtn = new Element("device_list");
	if (deviceHashMap == null || deviceHashMap.size() <= 0) {
	    rtn.addContent("");
	} else {
	    Integer key = null;
	    Element subE = null;
	    Attribute subA = null;
	    int i = 1;
	    for (Iterator it = deviceHashMap.keySet().iterator(); it.hasNext();) {
		subE = new Element("list_item");
		key = (Integer)it.next();
		subA = new Attribute("list_no", String.valueOf(i));
		subE.setAttribute(subA);
		subA = new Attribute("di", key.toString());
		subE.setAttribute(subA);
		subE.addContent(deviceHashMap.get(key));
		rtn.addContent(subE);
		i ++;
	    }
	}
	return rtn;
    }

    // VARIABLES
    public static void setClassBugs(boolean _v) {D80MainWindow.classBugs = _v;}
    public static boolean isClassBugs() {return classBugs;}
    public static void pt(String _s) {
	if (classBugs) System.out.println(_s);
    }
    static transient boolean classBugs = false;

    /**
     * Created by D80Action on the first event; code that reaches it outside D80Action depends on
     * that event having happened.
     */
    protected D80WindowManager windowManager = null;
    /**
     * The device currently shown; null until the first successful load.
     */
    public transient UnitDevice unitDevice;
    /**
     * Static, so the device history is shared by all instances and survives closing a window.
     * Keyed by device index.
     */
    public static HashMap<Integer, String> deviceHashMap;
    public D80Action d80Action; 
    
    //size
    public static int DB_TEXTSIZE = 1000000;
    public static int DB_DEFAULT_TEXTSIZE = 2048;
    /**
     * Per-console, per-host session document; loaded in loadDefaultValue and created or updated in
     * dumpDevice.
     */
    public Document unitDocument;
    private String desktopName;
    /**
     * True until the first dumpDevice after start-up, which clears it instead of rewriting the
     * restored document.
     */
    private boolean isDefault = true;
    
    private boolean isEditMode = false;
    private D80MouseListener mainMouseListener;
    static final int INVALID_FORMATE = 1, DUPLICATE_NAME = 2, VALID_NAME = 0;
    /**
     * Pending DABBEL lines by key: 0 is a rename, 1 is the MOD or ADD line, and 100 plus a device
     * index is an obsolete or unobsolete line. Public, so code outside this class can add entries.
     */
    public TreeMap<Integer, String> mainChanged = new TreeMap<Integer, String> ();
    /**
     * When nonzero, this mask replaces the device's own mask in the MOD/ADD line.
     */
    public long protectionMask = 0;
    
    private String emailAddress;
    /**
     * Listings for earlier devices, queued by generateCreateNewDeviceDabbel and put ahead of the
     * current device in the next mail. Cleared on cancel and after sending.
     */
    private StringBuffer previousDabbelText = new StringBuffer();
    /**
     * Name in the field when a rename or create began; used as the header for queued listings.
     */
    private String previousDeviceName = "";
    
    private ListDialog listDialog;
    private AuditSearchInput auditSeachInput;
    private JSplitPane splitPane, outSplitPane;
    /**
     * Divider position applied on every pane switch, and the outer divider used once at start-up.
     */
    public static int DIVIDER_POSITION = 400, OUT_DIVIDER_POSITION = 100;
    /**
     * Last accepted dump count, offered as the default next time; kept between 1 and 50 by
     * dumpAction's prompt.
     */
    private static int LAST_DEVICE_NUM = 1;
    public DumpDialog dumpDialog;
    /**
     * Shown when the selected pane's property is absent.
     */
    public static String NO_DEVICE_DESC = "Device type description not yet available .";
    private DNameDiInputPane dndiInputPane;
    //engine
    public static String SERVER_ENGINE = "engine.lab.example";
}
