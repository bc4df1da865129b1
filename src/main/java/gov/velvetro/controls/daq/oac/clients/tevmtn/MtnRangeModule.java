/*
 * Connects three mountain range modules to the open access client framework and also provides a
 * standalone Swing panel for one module. firstDownload builds one instance per entry of
 * mtnRangeAddress. Each constructor resolves the address, records the new instance in the static
 * mtnRangeModule array and in thisMtnRange, and observes a reading client (property 12) and a
 * setting client (property 13) for each of its three devices. The framework callbacks identify a
 * device by its client object and turn the request into one MtnRangeData UDP command or query. The
 * panel's widgets are static and its buttons act on thisMtnRange, so createWindow must run before
 * updateWindow or readBoard.
 */
package gov.velvetro.controls.daq.oac.clients.tevmtn;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.util.AcnetException;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;


public class MtnRangeModule implements MtnRangeConstants,
				       AfterUserSettingObserver,
				       BeforeReadObserver
{
    /**
     * Debug switch checked before each trace print; setClassBugs and isClassBugs set and read it.
     */
    public static boolean classBugs = false;


    private InetAddress ipAddress;

    /**
     * Machine mode is 0, 1 or 2, as set by getMachineMode or by the radio buttons, and -1 when the
     * DAC delay read back is not recognised; it starts at 0.
     */
    private int mode;

    /**
     * These hold the last values read from the board or chosen in the panel; updateWindow copies
     * them into the text fields.
     */
    private short sweeps = 0;
    private short turnsBetweenSweeps = 0;
    private short offsetFromBeamSync = 0;
    private short dacDelay = 0;

    /**
     * The widgets are static, so all instances share one panel; they stay null until createWindow
     * runs.
     */
    private static JTextField sweepsTF;
    private static JTextField turnsTF;
    private static JTextField offsetTF;
    private static JTextField dacDelayTF;

    private static ButtonGroup buttonGroup;
    private static JRadioButton tevModeB;
    private static JRadioButton miModeB;
    private static JRadioButton booModeB;

    // statics for giving each instance of this class its identity
    static final int NUM_MTN_RANGE_MODULES = 3;
    /**
     * Devices per module. Index k means sweeps, turns delay and offset for k = 0, 1 and 2,
     * matching the columns of allDevices and the dispatch in both observer callbacks.
     */
    static final int NUM_DEVICES = 3;
    /**
     * The two-argument constructor fills this array one slot at a time; a slot stays null until
     * its module is built.
     */
    static MtnRangeModule [] mtnRangeModule = null;
    static String[] mtnRangeAddress = new String []
    {
	"203.0.113.10",  // mr1d module
	"203.0.113.11",  // mr1h module
	"203.0.113.12"   // mr1e module
    };

    // device indices: sweeps, delay, offset
    static final int [][] allDevices = new int [][]
    {
	{ 203308, 203307, 203306 },  // mtn range module index = 0
	{ 204773, 204774, 204775 },  // mtn range module index = 1
	{ 214937, 214936, 214935 }   // mtn range module index = 2
    };

    /**
     * Each constructor overwrites this, so after firstDownload it refers to module 2; the panel's
     * buttons always act on it.
     */
    public static MtnRangeModule thisMtnRange;   // static "this pointer"
    /**
     * Per-instance client handles, indexed like the columns of allDevices; the observer callbacks
     * compare incoming clients against them by reference.
     */
    private OpenAccessClientData [] readingClient = new OpenAccessClientData[NUM_DEVICES];
    private OpenAccessClientData [] settingClient = new OpenAccessClientData[NUM_DEVICES];


    static {
	if (classBugs) System.out.println("In Tevmtn static initializer...");
	// Allocates one slot per module when the class loads; firstDownload fills the slots.
	mtnRangeModule = new MtnRangeModule[NUM_MTN_RANGE_MODULES];
    }


    /**
     * I think the constructor for the MtnRangeModule requires the network (ip) address
     */
    public MtnRangeModule(String ipAddr) {

	// An address that cannot be resolved ends the whole process with status 1 instead of throwing.
	try {
	    ipAddress = InetAddress.getByName(ipAddr);
	} catch (UnknownHostException e) {
	    System.out.println(e);
	    System.exit(1);
	}

	System.out.println("Mountain Range Module IP address = " + ipAddress.getHostAddress());

	thisMtnRange = this;   // like "this" in C++: address of "this" object, assign that address to static class variable
    }


    public MtnRangeModule(OpenAccessClientStub stub, int j) {
	// j must be in 0..2 because it indexes mtnRangeAddress, mtnRangeModule and allDevices.
	this(mtnRangeAddress[j]);
	mtnRangeModule[j] = thisMtnRange;  // like "this" in C++: address of "this" object, assign that address
	                                   // to the static array indexed by the mountain range variable
	if (classBugs) System.out.println("In MtnRangeModule constructor...");

	// Device k of module j uses index allDevices[j][k]; for example, j = 1 and k = 2 gives 204775.
	// This one object observes both clients of every device.
	for (int k = 0; k < NUM_DEVICES; k++) {
	    if (classBugs) System.out.println("Mtn range module " + j + " device name " + k + " = " + allDevices[j][k]);

	    readingClient[k] = stub.getClientRepository().getClientData(allDevices[j][k], 12);           // read-only data
	    readingClient[k].addObserver(MtnRangeModule.this);                   // invokes "beforeReturningData" on read

	    settingClient[k] = stub.getClientRepository().getClientData(allDevices[j][k], 13);    // settings
	    settingClient[k].addObserver(MtnRangeModule.this);                   // invokes "afterUserSettingData" on write
	}
    }


    /**
     * The new objects need not be kept, because each constructor stores itself in mtnRangeModule.
     */
    public static void firstDownload(OpenAccessClientStub stub) {
	for (int j = 0; j < NUM_MTN_RANGE_MODULES; j++)
	    new MtnRangeModule(stub, j);
    }


    static MtnRangeModule getMtnRangeModule(int index) {
	// Returns null for a module that firstDownload has not built yet; index must be in 0..2.
	return mtnRangeModule[index];
    }


    /**
     * Builds the panel with an address label, mode radio buttons, four numeric fields, Read All
     * and Write All buttons and a save button, then fills the fields from the current values
     * through updateWindow. Closing the window exits the process.
     */
    private void createWindow() {
	JFrame frame = new JFrame("Mtn Range Module");

	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    System.out.println("Exiting MtnRangeModule");
		    System.exit(0);
		}
	    });

	JPanel contentPane = new JPanel();
	JPanel pane1 = new JPanel();
	JPanel pane2 = new JPanel();
	JPanel pane3 = new JPanel();
	JPanel pane4 = new JPanel();
	JPanel pane5 = new JPanel();
	JPanel pane6 = new JPanel();
	JPanel pane7 = new JPanel();

	contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
	contentPane.setBorder(BorderFactory.createEmptyBorder(20,5,10,5)); // Top, Left, Bottom, Right

	pane1.setLayout(new GridLayout(0,1,7,5)); // rows,cols,hpad,vpad
	pane1.add(new JLabel("IP address = " + ipAddress.getHostAddress(), JLabel.CENTER));
	contentPane.add(pane1);


	pane2.setLayout(new GridLayout(1,0,5,5));
	pane2.setBorder(BorderFactory.createEmptyBorder(20,5,10,5)); // Top, Left, Bottom, Right

	tevModeB = new JRadioButton("Tevatron");
	miModeB = new JRadioButton("Main Inj");
	booModeB = new JRadioButton("Booster");

	// Group the radio buttons.
	buttonGroup = new ButtonGroup();
	buttonGroup.add(tevModeB);
	buttonGroup.add(miModeB);
	buttonGroup.add(booModeB);

	RadioButtonListener modeButtonListener = new RadioButtonListener();
	tevModeB.addActionListener(modeButtonListener);
	miModeB.addActionListener(modeButtonListener);
	booModeB.addActionListener(modeButtonListener);

	pane2.add(new JLabel("Mode: ", JLabel.CENTER));
	pane2.add(tevModeB);
	pane2.add(miModeB);
	pane2.add(booModeB);
	contentPane.add(pane2);


	// construct the text fields
	sweepsTF = new JTextField(6);
	sweepsTF.setHorizontalAlignment(JTextField.RIGHT);

	turnsTF = new JTextField(6);
	turnsTF.setHorizontalAlignment(JTextField.RIGHT);

	offsetTF = new JTextField(6);
	offsetTF.setHorizontalAlignment(JTextField.RIGHT);

	dacDelayTF = new JTextField(6);
	dacDelayTF.setHorizontalAlignment(JTextField.RIGHT);


	// lay them out the text fields
	pane3.setLayout(new BoxLayout(pane3, BoxLayout.X_AXIS));
	pane3.setBorder(BorderFactory.createEmptyBorder(10,5,20,5)); // Top, Left, Bottom, Right

	pane4.setLayout(new GridLayout(4, 1, 7, 7));
	pane4.add(new JLabel("# sweeps", JLabel.CENTER));
	pane4.add(new JLabel("# turns between sweeps", JLabel.CENTER));
	pane4.add(new JLabel("offset from BS (bkts)", JLabel.CENTER));
	pane4.add(new JLabel("DAC delay (bkts)", JLabel.CENTER));

	pane5.setLayout(new GridLayout(4, 1, 7, 7));
	pane5.add(sweepsTF);
	pane5.add(turnsTF);
	pane5.add(offsetTF);
	pane5.add(dacDelayTF);

	pane3.add(pane4);
	pane3.add(pane5);
	contentPane.add(pane3);


	JButton readB = new JButton ("Read All");
	JButton writeB = new JButton ("Write All");

	// These listeners call thisMtnRange, which need not be the instance that built the window.
	readB.addActionListener(
				new ActionListener() {
				    public void actionPerformed(ActionEvent e) { System.out.println("You pressed read button");
					thisMtnRange.readBoard(); }
				});
	writeB.addActionListener(
				 new ActionListener() {
				     public void actionPerformed(ActionEvent e) { System.out.println("You pressed write button");
					thisMtnRange.writeBoard(); }
				 });

	pane6.setLayout(new GridLayout(1, 2, 10, 10));
	pane6.add(readB);
	pane6.add(writeB);
	contentPane.add(pane6);


	// save the numbers as-displayed into the MtnRangeModule hardware & write to flash
	pane7.setLayout(new GridLayout());
	pane7.setBorder(BorderFactory.createEmptyBorder(20,45,5,45)); // Top, Left, Bottom, Right

	JButton saveB = new JButton ("Save displayed values");
	saveB.addActionListener(
				new ActionListener() {
				    public void actionPerformed(ActionEvent e) { System.out.println("You pressed the save button");
					thisMtnRange.saveDisplayedSettings(); }
				});

	pane7.add(saveB);
	contentPane.add(pane7);


	frame.setContentPane(contentPane);
	frame.pack();
	frame.setVisible(true);

	updateWindow();
    }


    public void updateWindow() {
	// Mode -1, which getMachineMode returns for an unknown DAC delay, falls into the default
	// branch.
	switch (mode) {
	case 0:   // Tevatron
	    tevModeB.setSelected(true);
	    break;
	case 1:   // Main Injector
	    miModeB.setSelected(true);
	    break;
	case 2:   // Booster
	    booModeB.setSelected(true);
	    break;
	default:
	    buttonGroup.setSelected(null, true);
	}

	sweepsTF.setText(Integer.toString(sweeps));
	turnsTF.setText(Integer.toString(turnsBetweenSweeps));
	offsetTF.setText(Integer.toString(offsetFromBeamSync));
	dacDelayTF.setText(Integer.toString(dacDelay));
    }


    /**
     * Queries the board once, copies sweeps, turns, offset, DAC delay and mode into the fields,
     * and refreshes the panel. It touches the static widgets, so createWindow must already have
     * run.
     */
    public void readBoard() {
	MtnRangeData readData = MtnRangeData.readData(ipAddress);
	readData.print();

	sweeps = readData.getSweeps();
	turnsBetweenSweeps = readData.getTurns();
	offsetFromBeamSync = readData.getOffset();
	dacDelay = readData.getDacDelay();
	mode = readData.getMachineMode();
	updateWindow();
    }


    /**
     * Packs all four displayed fields into one packet, so four command flags are set together,
     * then sends it, prints it and reads the board back to refresh the panel. The method returns
     * the send status, and the read-back does not change it.
     */
    public int writeBoard() {
	int code = 0;
	MtnRangeData writeData = new MtnRangeData(ipAddress);
	// Short.parseShort throws NumberFormatException for text that is not an integer in
	// -32768..32767. All four parses run before sendData, so in that case nothing is sent.
	writeData.setSweeps(Short.parseShort(sweepsTF.getText()));
	writeData.setDelay(Short.parseShort(turnsTF.getText()));
	writeData.setOffset(Short.parseShort(offsetTF.getText()));
	writeData.setDacDelay(Short.parseShort(dacDelayTF.getText()));
	code = writeData.sendData();
	writeData.print();

	readBoard();

	return code;
    }


    /**
     * Writes the displayed values first, then sends the save command in a separate packet; only
     * the status of the save is returned.
     */
    private int saveDisplayedSettings() {
	writeBoard();
	return saveSettingsInHardware();
    }


    public int saveSettingsInHardware() {
	MtnRangeData writeData = new MtnRangeData(ipAddress);
	writeData.setSaveSettings();
	return writeData.sendData();
    }


    public void trigger() {
	MtnRangeData writeData = new MtnRangeData(ipAddress);
	writeData.setTrigger();
	writeData.sendData();
    }



    // ------- control commands -------------

    public int setSweeps(double sweeps) {
	// (short)(int) truncates toward zero and then keeps the low 16 bits, so 12.9 gives 12 and
	// 40000.0 gives 40000 - 65536 = -25536.
	return setSweeps(((short)(int)sweeps));
    }


    public int setSweeps(short sweeps) {
	if (classBugs) System.out.println("In MtnRangeModule.setSweeps");
	MtnRangeData writeData = new MtnRangeData(ipAddress);
	writeData.setSweeps(sweeps);
	return writeData.sendData();
    }


    /**
     * Turns travel in the delay command slot, and getTurns reads them back from the DELAY value
     * slot.
     */
    public int setTurns(short turns) {
	if (classBugs) System.out.println("In MtnRangeModule.setTurns");
	MtnRangeData writeData = new MtnRangeData(ipAddress);
	writeData.setDelay(turns);
	return writeData.sendData();
    }


    public int setOffset(short offset) {
	if (classBugs) System.out.println("In MtnRangeModule.setOffset");
	MtnRangeData writeData = new MtnRangeData(ipAddress);
	writeData.setOffset(offset);
	return writeData.sendData();
    }


    public int setOffset(int offset) {
	return setOffset((short)offset);
    }


    // ------ read commands ---------------

    public double readSweeps() {
	if (classBugs) { pln("In MtnRangeModule.readSweeps"); }
	// Each read method makes its own UDP query, so one framework read of a device costs one round
	// trip.
	MtnRangeData readData = MtnRangeData.readData(ipAddress);
	return readData.getSweeps();
    }


    public double readDelay() {
	if (classBugs) { pln("In MtnRangeModule.readDelay"); }
	MtnRangeData readData = MtnRangeData.readData(ipAddress);
	return readData.getTurns();
    }


    public double readOffset() {
	if (classBugs) { pln("In MtnRangeModule.readOffset"); }
	MtnRangeData readData = MtnRangeData.readData(ipAddress);
	return readData.getOffset();
    }



    // overriding stuff from the AfterUserSettingObserver interface
    public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq,
				    int status, int retractionId, byte[] metaData, Date timestamp) {

	if (classBugs) {
	    System.out.println("In MtnRangeModule.afterUserSettingData...");
	    System.out.println("device = " + whatDaq.getDeviceName());
	}


	// get the value, check which client
	double setting = 0.0;
	try {
	    // If getScaled throws, nothing is sent to the module.
	    setting = ((OpenAccessClientReadingSettingData)clientData).getScaled(); // setting's value
	} catch (AcnetException e) {
	    e.printStackTrace();
	    return 0;
	}

	// The client object identifies the device: 0 is sweeps, 1 is turns delay and 2 is offset,
	// matching allDevices. Each setting is narrowed the same way as in setSweeps(double). A
	// non-zero send status goes back to the framework, and an unmatched client gets 0.
	if (clientData == settingClient[0]) {
	    if (classBugs) pln("setting # traces");
	    return setSweeps((short)(int)setting);
	}

	else if (clientData == settingClient[1]) {
	    if (classBugs) pln("setting turns delay");
	    int code = setTurns((short)(int)setting);
	    // A failed send skips the scope update and returns its status.
	    if (code != 0) return code;
	    // Only module 0's turns delay device, allDevices[0][1], passes the setting on to Tevmtn's
	    // scope; other modules go on to return 0.
	    if (whatDaq.getDeviceIndex() == allDevices[0][1]) {
		Tevmtn.getScope().setTurnsDelayComment(setting);
	    }
	}

	else if (clientData == settingClient[2]) {
	    if (classBugs) pln("setting offset");
	    return setOffset((short)(int)setting);
	}

	return 0;
    }


    static void pln(String text) {
	System.out.println(text);
    }


    // from the BeforeReadObserver interface
    // acts on reading clients
    public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData,
				   WhatDaq whatDaq, int status, Date timestamp) {

	double data = 0.0;   // local variable to receive the data from the modules; stays 0 for unknown clients

	if (classBugs) {
	    System.out.println("In MtnRangeModule.beforeReturningData...");
	    System.out.println("device = " + whatDaq.getDeviceName());
	    System.out.println("clientData = " + clientData);
	}


	// This returns before any UDP query for reads of property 13, so only reads of the reading
	// clients reach the board.
	if (whatDaq.getPropertyIndex() == 13) {   // ignore all reads of setting properties
	    return 0;
	}


	// Clients are matched by reference against this instance's reading clients, and each matching
	// branch costs one UDP round trip.
	if (clientData == readingClient[0]) {
	    if (classBugs) pln("reading number of traces");
	    data = readSweeps();
	}

	else if (clientData == readingClient[1]) {
	    if (classBugs) pln("reading turns delay");
	    data = readDelay();
	}

	else if (clientData == readingClient[2]) {
	    if (classBugs) pln("reading offset");
	    data = readOffset();
	}


	// insert the data into the clients
	try {
	    ((OpenAccessClientReadingSettingData)clientData).putScaled(data);
	} catch (AcnetException e) {
	    e.printStackTrace();
	}

	// Returns 0 to the framework in every case, even when putScaled has thrown.
	return 0;
    }


    /**
     * Standalone panel for the one address given on the command line. createWindow runs before
     * readBoard because readBoard refreshes the static widgets.
     */
    public static void main(String[] args) {

	System.out.println("Starting MtnRangeModule...");

	if (args.length != 1) {
	    System.out.println("Usage: java MtnRangeModule <ip address>");
	    System.exit(0);
	}


	MtnRangeModule mtnRange = new MtnRangeModule(args[0]);
	mtnRange.createWindow();
	mtnRange.readBoard();
    }


    class RadioButtonListener implements ActionListener
    {
	/**
	 * Choosing a machine sets the mode and loads that machine's fixed DAC delay into the field;
	 * nothing reaches the board until Write All. The numbers match MtnRangeData.getMachineMode, so
	 * a value read back selects the same button.
	 */
	public void actionPerformed(ActionEvent e) {
	    Component source = (Component)e.getSource();
	    if (source == tevModeB) {
		mode = 0;
		dacDelay = 1613;
	    } else if (source == miModeB) {
		mode = 1;
		dacDelay = 838;
	    } else if (source == booModeB) {
		mode = 2;
		dacDelay = 122;
	    } else
		System.out.println("unknown mode button?!");
	    updateWindow();
	}
    }


    // set the class debugging based on call argument
    public static void setClassBugs(boolean state) {
	classBugs = state;
    }


    // returns state of class debug state
    public static boolean isClassBugs() {
	return classBugs;
    }

}  // end class MtnRangeModule
