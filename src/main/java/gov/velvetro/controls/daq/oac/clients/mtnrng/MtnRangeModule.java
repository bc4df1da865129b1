/*
 * Connects a Mountain Range Module to ACNET open-access devices and also offers a small Swing
 * panel for driving it by hand. Each instance resolves the module's host name and registers itself
 * as observer on a reading and a setting client for each of three devices. It turns each callback
 * into one UDP exchange built with MtnRangeData: a user setting sends a single flagged command,
 * and a read request fetches the module's whole datagram and returns one value. firstDownload
 * builds three instances on separate threads, each storing itself in the static mtnRangeModule
 * array. The GUI fields and thisMtnRange are static, so the window acts on the most recently
 * constructed instance.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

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

/**
* Drives the accelerator Mountain Range module.
* Run "main" to bring up a GUI to drive the module.
* From other classes, calling "readBoard()", then
*                                "setSweeps(value)"
*                       and/or   "setTurns(value)" or
*                                "setOffset(value)"
**/

public class MtnRangeModule 
               implements MtnRangeConstants, AfterUserSettingObserver,
                          BeforeReadObserver 
{
  //---------------------------------------------------------------
  // Class instance variables
  //---------------------------------------------------------------
  public static boolean classBugs = true;
  /**
   * Set by every constructor; the GUI buttons call through it, so creating another instance
   * redirects them.
   */
  public static MtnRangeModule thisMtnRange;

  /**
   * These fields are static and stay null until createWindow runs; writeBoard reads them, so it
   * needs the window to exist first.
   */
  private static JTextField sweepsTF;
  private static JTextField turnsTF;
  private static JTextField offsetTF;
  private static JTextField dacDelayTF;
  private static ButtonGroup buttonGroup;
  private static JRadioButton tevModeB;
  private static JRadioButton miModeB;
  private static JRadioButton booModeB;

  //---------------------------------------------------------------
  // Instance variables
  //---------------------------------------------------------------
  // IP address
  private InetAddress ipAddress;

  // machine mode
  private int mode;

  // set defaults
  private short sweeps = 0;
  /**
   * Local copies of the module's values, filled by readBoard and shown by updateWindow; dacDelay
   * is also replaced when a mode radio button is chosen.
   */
  private short turnsBetweenSweeps = 0;
  private short offsetFromBeamSync = 0;
  private short dacDelay = 0;

  //---------------------------------------------------------------
  // Other instance variables
  //---------------------------------------------------------------
  static final int NUM_MTN_RANGE_MODULES = 3;
  static final int NUM_DEVICES = 3; // one each for sweeps, turns, and offset

  /**
   * Slot j is filled by the constructor running on ModuleThread j.
   */
  static MtnRangeModule[] mtnRangeModule = null;

  /**
   * Indexed by the same j as allDevices, so entry j and row j must describe the same module.
   */
  static String [] mtnRangeAddress = {"203.0.113.1", 
                                      "203.0.113.2", 
                                      "203.0.113.1", 
                                      "203.0.113.3"};

  /**
   * Each row lists the device numbers for one module in the order sweeps, turns, offset; that
   * order decides which index of readingClient and settingClient each callback branch tests.
   */
  static final int[][] allDevices = {
// Tevatron
  { 260757, 260756, 260755 }, // b@T:TClk   b@T:TClkDly b@T:Offset

// Main Injector
  { 214937, 214936, 214935 }, // b@T:MClk   b@T:MClkDly b@T:MClkOff

// Booster
  { 203308, 203307, 203306}, // b@T:BClk   b@T:BClkDly b@T:BClkOff

//iraq
  { 204773, 204774, 204775}, // b@L:IRACLK b@L:IRADLY  b@L:IRAOFF
  };//allDevices

  /**
   * Index i holds the client for allDevices[j][i]; the callbacks tell devices apart by comparing
   * references against these entries.
   */
  private OpenAccessClientData[] readingClient
        = new OpenAccessClientData[NUM_DEVICES];
  private OpenAccessClientData[] settingClient
        = new OpenAccessClientData[NUM_DEVICES];

  //---------------------------------------------------------------
  // Static initialization
  //---------------------------------------------------------------
  static {
    // classBugs is already true here because its initializer appears earlier in the class, and
    // static initializers run in text order.
    if (classBugs) {
      System.out.println ("In Tevmtn static initializer...");
    }

    mtnRangeModule = new MtnRangeModule[NUM_MTN_RANGE_MODULES];

  }

  //---------------------------------------------------------------
  // Constructor(s)
  //---------------------------------------------------------------

  // constructor
  public MtnRangeModule(final  String hostName) {
  // An unresolved name ends the whole JVM with status 1 instead of throwing, so no instance is
  // left without an address.
  try {
      ipAddress = InetAddress.getByName(hostName);
  } catch (UnknownHostException e) {
      System.out.println(e);
      System.exit(1);
  }
  System.out.println("Mountain Range Module IP address = " + 
                     ipAddress.getHostAddress());

  thisMtnRange = this;
  } // MtnRangeModule(String)

  // used for filling in the mtnRangeModule array
  public MtnRangeModule(OpenAccessClientStub s, int j) {

    // Delegating resolves mtnRangeAddress[j] and sets thisMtnRange before any client is
    // registered.
    this(mtnRangeAddress[j]);
    // Slot j takes this instance, not thisMtnRange, which a constructor on another thread may
    // already have replaced.
    mtnRangeModule[j] = this;

    System.out.println("In MtnRangeModule constructor... "
                       +"j="+j+" address="+mtnRangeAddress[j]);

    // sweeps, turns, and offset
    for (int i=0; i<NUM_DEVICES; i++) {
      System.out.println("Mtn range module "+j+" device name "+i
                         + " = "+allDevices[j][i]);

      // property 12 = reading
      readingClient[i] = s.getClientRepository().getClientData(
                            allDevices[j][i], 12);
      // Registering this instance makes the client's observer callbacks arrive here; the setting
      // client below is registered the same way.
      readingClient[i].addObserver(this);

      // property 13 = setting
      settingClient[i] = s.getClientRepository().getClientData(
                            allDevices[j][i], 13);
      settingClient[i].addObserver(this);
    }
  }

  // creates each module on its own thread
  public static void firstDownload(OpenAccessClientStub s) {
    // The threads are not joined, so the method returns before the modules exist, and
    // getMtnRangeModule may return null for a slot whose constructor has not finished.
    Thread[] moduleThreads = new Thread[NUM_MTN_RANGE_MODULES];

    for (int i=0; i<NUM_MTN_RANGE_MODULES; i++) {
      moduleThreads[i] = new Thread(new ModuleThread(s, i));
      moduleThreads[i].start();
    }
  }

  public static class ModuleThread implements Runnable
  {
    final OpenAccessClientStub parentStub;
    final int index;

    public ModuleThread(OpenAccessClientStub stub, int index) {
      this.parentStub = stub;
      this.index = index;
    }
 
    public void run() {
      // The new instance is kept only through mtnRangeModule[index] and thisMtnRange, both set by
      // its constructor.
      new MtnRangeModule(parentStub, index);
    }
  }

  static MtnRangeModule getMtnRangeModule(int index) {
    return mtnRangeModule[index];
  }

  private void createWindow() {
    // make a frame
    final JFrame frame = new JFrame("Mtn Range Module");
    // Closing the window exits the JVM, which also ends any ACNET work in the same process.
    frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent event) {
           System.out.println("Exiting MtnRangeModule");
           System.exit(0);
        }
    });

    //-----will set contentpane & window layout----------------
    final JPanel rootPanel = new JPanel();           //bottom of contentpane
    JPanel statusPanel = new JPanel();               //mtn rng status panel
    JPanel radioPanel = new JPanel();                //mode selection panel
    JPanel valuesPanel = new JPanel();               //set values panel
    JPanel labelsPanel = new JPanel();               // values labels
    JPanel textfieldsPanel = new JPanel();           // values textfields
    JPanel buttonPanel = new JPanel();               //write/read buttons panel
    JPanel saveSettingsButtonPanel = new JPanel();   //save settings button

    //root panel layout manager
    rootPanel.setLayout(new BoxLayout(rootPanel,BoxLayout.Y_AXIS));
    rootPanel.setBorder(BorderFactory.createEmptyBorder(20,5,10,5));  // t,l,b,r

    // set up section containing IP address of this module
    statusPanel.setLayout(new GridLayout(0,1,7,5)); // rows,cols,hgap,vgap
    statusPanel.add(new JLabel("IP address = " + ipAddress.getHostAddress(),
                               JLabel.CENTER));
    rootPanel.add(statusPanel);

    // set up section to choose machine mode
    radioPanel.setLayout(new GridLayout(1,0,5,5));
    radioPanel.setBorder(
                BorderFactory.createEmptyBorder(20,5,10,5));  // t,l,b,r
    tevModeB = new JRadioButton("Tevatron");
    miModeB = new JRadioButton("Main Inj");
    booModeB = new JRadioButton("Booster");
    buttonGroup = new ButtonGroup();
    buttonGroup.add(tevModeB);
    buttonGroup.add(miModeB);
    buttonGroup.add(booModeB);
    RadioButtonListener myListener = new RadioButtonListener();
    tevModeB.addActionListener(myListener);
    miModeB.addActionListener(myListener);
    booModeB.addActionListener(myListener);
    radioPanel.add(new JLabel("Mode: ", JLabel.CENTER));
    radioPanel.add(tevModeB);
    radioPanel.add(miModeB);
    radioPanel.add(booModeB);
    rootPanel.add(radioPanel);

    // set up textfields with values for each data element
    sweepsTF = new JTextField(6);
    sweepsTF.setHorizontalAlignment(JTextField.RIGHT);
    turnsTF  = new JTextField(6);
    turnsTF.setHorizontalAlignment(JTextField.RIGHT);
    offsetTF = new JTextField(6);
    offsetTF.setHorizontalAlignment(JTextField.RIGHT);
    dacDelayTF = new JTextField(6);
    dacDelayTF.setHorizontalAlignment(JTextField.RIGHT);

    // gather textfields and labels into one panel for spacing purposes
    valuesPanel.setLayout(new BoxLayout(valuesPanel,BoxLayout.X_AXIS));
    valuesPanel.setBorder(
                BorderFactory.createEmptyBorder(10,5,20,5));  // t,l,b,r
    labelsPanel.setLayout(new GridLayout(4,1,7,7));
    labelsPanel.add(new JLabel("# sweeps", JLabel.CENTER));
    labelsPanel.add(new JLabel("# turns between sweeps", JLabel.CENTER));
    labelsPanel.add(new JLabel("offset from BS (bkts)", JLabel.CENTER));
    labelsPanel.add(new JLabel("DAC delay (bkts)", JLabel.CENTER));
    textfieldsPanel.setLayout(new GridLayout(4,1,7,7));
    textfieldsPanel.add(sweepsTF);
    textfieldsPanel.add(turnsTF);
    textfieldsPanel.add(offsetTF);
    textfieldsPanel.add(dacDelayTF);
    valuesPanel.add(labelsPanel);
    valuesPanel.add(textfieldsPanel);
    rootPanel.add(valuesPanel);
    
    // button to read board
    final JButton readButton = new JButton("Read All");
    final JButton writeButton =  new JButton("Write All");
    readButton.addActionListener(new ActionListener(){
                 public void actionPerformed(ActionEvent e) {
                   System.out.println("You pressed read button");
                   // Button actions go through thisMtnRange, not necessarily the instance that
                   // built the window.
                   thisMtnRange.readBoard();
                 }
               } );

    //----button to write data from textfields to board---
    writeButton.addActionListener(new ActionListener(){
                 public void actionPerformed(ActionEvent e) {
                    System.out.println("You pressed write button");
                    thisMtnRange.writeBoard();
                 }
               } );

    //button panel layout
    buttonPanel.setLayout(new GridLayout(1,2,10,10));
    buttonPanel.add(readButton);
    buttonPanel.add(writeButton);
    rootPanel.add(buttonPanel);
         
    //panel for save settings button
    saveSettingsButtonPanel.setLayout(new GridLayout());
    saveSettingsButtonPanel.setBorder(
          BorderFactory.createEmptyBorder(20,45,5,45)); // t,l,b,r
    JButton saveSettingsButton =
            new JButton("Save displayed values");

    saveSettingsButton.addActionListener(
         new ActionListener(){
           public void actionPerformed(ActionEvent e) {
              System.out.println("You pressed the save button");
              thisMtnRange.saveDisplayedSettings();
            }
         } );
    saveSettingsButtonPanel.add(saveSettingsButton);
    rootPanel.add(saveSettingsButtonPanel);
    
    //---refresh frame and display it------
    frame.setContentPane(rootPanel);
    frame.pack();
    frame.setVisible(true);
    // Fills the new fields from the values this instance already holds, which are all zero before
    // a read, with mode 0 selecting Tevatron.
    updateWindow();

   } //end createWindow()

  /**
   * Writes the static Swing fields directly, so it needs createWindow to have run; modes 0, 1 and
   * 2 match the indices from MtnRangeData.getMachineMode.
   */
  public void  updateWindow() {
    //set which mode button is selected
    switch(mode) {
        case 0:
            tevModeB.setSelected(true);
            break;
        case 1:
            miModeB.setSelected(true);
            break;
        case 2:
            booModeB.setSelected(true);
            break;
        default:
            buttonGroup.setSelected(null,true);
    }   //end of switch(mode)
        
    //show current values in textfields
    sweepsTF.setText(Integer.toString(sweeps));
    turnsTF.setText(Integer.toString(turnsBetweenSweeps));
    offsetTF.setText(Integer.toString(offsetFromBeamSync));
    dacDelayTF.setText(Integer.toString(dacDelay));
    
  } //end updateWindow()

  //-----------------------------------------------------------------
  // Board communication methods
  //-----------------------------------------------------------------
  public void readBoard() {
    // read values from board and store locally
    MtnRangeData rangeData = MtnRangeData.readData(ipAddress);
    rangeData.print();
    // Values come from the module's value area, so the fields show what the module reported, not
    // what was last written.
    sweeps = rangeData.getSweeps();
    turnsBetweenSweeps = rangeData.getTurns();
    offsetFromBeamSync = rangeData.getOffset();
    dacDelay = rangeData.getDacDelay();
    mode = rangeData.getMachineMode();
    // createWindow is called only from main, so instances built by firstDownload skip the window
    // update here.
    if (sweepsTF != null) {
      updateWindow();
    }
  }

  public int writeBoard() {
    int status;

    // get data from textfields
    MtnRangeData rangeData = new MtnRangeData(ipAddress);
    System.out.println("writeBoard ip="+ipAddress);
    // Short.parseShort throws NumberFormatException for empty or non-numeric text or anything
    // outside -32768 to 32767, which stops the write before anything is sent.
    rangeData.setSweeps(Short.parseShort(sweepsTF.getText()));
    // The turns field goes to the delay command slot, SET_DELAY.
    rangeData.setDelay(Short.parseShort(turnsTF.getText()));
    rangeData.setOffset(Short.parseShort(offsetTF.getText()));
    // The DAC delay travels in the machine slot, the same one getMachineMode later decodes.
    rangeData.setDacDelay(Short.parseShort(dacDelayTF.getText()));

    // write values to board
    status = rangeData.sendData();
    rangeData.print();

    // read back values
    readBoard();

    // The read-back refreshes the fields from the module, but the status returned is that of the
    // send alone.
    return status;
  }

  private int saveDisplayedSettings() {
    int status;

    // write all textfields to board
    writeBoard();

    // also save values in hardware
    status = saveSettingsInHardware();

    return status;
  }

  public int saveSettingsInHardware() {
    int status;

    // request board to save its current values
    MtnRangeData rangeData = new MtnRangeData(ipAddress);
    // A fresh instance has only the save flag set, with value 0, so no other command goes with
    // this request.
    rangeData.setSaveSettings();
    status = rangeData.sendData();
    return status;
  }

  public void trigger() {
    // send a trigger
    MtnRangeData rangeData = new MtnRangeData(ipAddress);
    rangeData.setTrigger();
    rangeData.sendData();
  }

  //-----------------------------------------------------------------
  // Methods to be called from clients
  //-----------------------------------------------------------------
  // setSweeps in various types
  //-----------------------------
  public int setSweeps(double sweeps)
  {
    // The cast truncates toward zero and wraps past the short range through int; for example, 2.7
    // gives 2 and 40000.0 gives -25536.
    return setSweeps((short)sweeps);
  }
  public int setSweeps(short sweeps)
  {
if (classBugs) 
System.out.println("In MtnRangeModule.setSweeps");
    // Each set method sends its own packet with only one flag set, leaving the module's other
    // commands unflagged.
    MtnRangeData md = new MtnRangeData(ipAddress);
    md.setSweeps(sweeps);
    return md.sendData();
  }

  // setTurns
  //-------------------------
  public int setTurns(short turns)
  {
if (classBugs) 
System.out.println("In MtnRangeModule.setTurns");
    MtnRangeData md = new MtnRangeData(ipAddress);
    md.setDelay(turns);
    return md.sendData();
  }

  // setOffset in various types
  //-------------------------------
  public int setOffset(final short offset)
  {
if (classBugs) 
System.out.println("In MtnRangeModule.setOffset");
    MtnRangeData md = new MtnRangeData(ipAddress);
    md.setOffset(offset);
    return md.sendData();
  }
  public int setOffset(final int offset)
  {
    // An int beyond the short range wraps; for example, 70000 becomes 4464.
    return setOffset((short)offset);
  }

  // readSweeps
  //-------------------------------------
  public double readSweeps()
  {
if (classBugs) 
pln("In MtnRangeModule.readSweeps");
    // Each read is a full UDP exchange for the whole datagram, even though only one value is used.
    MtnRangeData md = MtnRangeData.readData(ipAddress);
    return (double) md.getSweeps();
  }

  // readDelay
  //--------------------------
  public double readDelay()
  {
if (classBugs) 
pln("In MtnRangeModule.readDelay");
    MtnRangeData md = MtnRangeData.readData(ipAddress);
    return (double) md.getTurns();
  }

  // readOffset
  //---------------------------
  public double readOffset()
  {
if (classBugs) 
pln("In MtnRangeModule.readOffset");
    MtnRangeData md = MtnRangeData.readData(ipAddress);
    return (double) md.getOffset();
  }

  //-----------------------------------------------------------------
  // Required ACNET callbacks
  //-----------------------------------------------------------------
  public int afterUserSettingData(OpenAccessClientData clients,
                                  WhatDaq whatDaq,
                                  int status,
                                  int offset,
                               byte[] value,
                               Date stamp)
  {

    // The method returns the send status for a matched device. It returns 0 when the scaled value
    // cannot be read or when the client matches none of settingClient.
    int retval = 0;


if (classBugs) {
System.out.println("In MtnRangeModule.afterUserSettingData...");
System.out.println("device = "+ whatDaq.getDeviceName());
}

    // read the scaled setting value
    double settingVal=0;
    try {
      // The cast needs every registered client to be an OpenAccessClientReadingSettingData.
      settingVal =((OpenAccessClientReadingSettingData)clients).getScaled();
    } catch (AcnetException ex) {
      ex.printStackTrace();
      return retval;
    }

    // Devices are matched by reference to the clients built in the constructor, so index 0 is
    // sweeps, 1 is turns and 2 is offset, in allDevices row order.
    if (clients == settingClient[0]) {

if (classBugs) pln("setting # traces");

      // send data
      retval = setSweeps((short)settingVal);
      return retval;

    } else if (clients == settingClient[1]) {

if (classBugs) pln("setting turns delay");

      // send data
      retval = setTurns((short)settingVal);
      // A failed turns send returns its status here; on success control falls to the final return
      // 0, which equals retval.
      if (retval != 0) {
        return retval;
      }

    } else if (clients == settingClient[2]) {

if (classBugs) pln("setting offset");

      // send data
      retval = setOffset((short)settingVal);
      return retval;
    }

    return 0;
  } //end afterUserSettingData

  static void pln(String s) {
    System.out.println(s);
  }

  // Required by BeforeReadObserver to update data in a request
  // not a setting
  // must update the data here with the most current, fresh data
  public int beforeReturningData(DataEvent event, 
                                 OpenAccessClientData clientData,
                                 WhatDaq whatDaq,
                                 int status,
                                 Date stamp)
  {

    // Stays 0 for a reading client that matches none of readingClient, and that 0 is what
    // putScaled then stores.
    double scaled1 = 0;

if (classBugs) {
System.out.println("In MtnRangeModule.beforeReturningData...");
System.out.println("device = "+ whatDaq.getDeviceName());
System.out.println("clientData = "+clientData);
}

    // read value from hardware; settings (property 13) are left alone
    if (whatDaq.getPropertyIndex() == 13) {
      return 0;

    } else if (clientData == readingClient[0]) {
      if (classBugs) pln("reading number of traces");
      scaled1 = readSweeps(); // returns double

    } else if (clientData == readingClient[1]) {
      if (classBugs) pln("reading turns delay");
      scaled1 = readDelay(); // returns double

    } else if (clientData == readingClient[2]) {
      if (classBugs) pln("reading offset");
      scaled1 = readOffset(); // returns double
    }

    // write value to array
    try {
      ((OpenAccessClientReadingSettingData)clientData).putScaled(scaled1);
    } catch (AcnetException ex) {
      ex.printStackTrace();
    }

    // Returns 0 even when putScaled threw.
    return 0;
  }

  //----------------------------------------------------------------
  // Test code
  //----------------------------------------------------------------
  public static void main(String[] args) {
      System.out.println("Starting MtnRangeModule...");

      if (args.length != 1) {
          System.out.println("Usage: java MtnRangeModule <ip address>");
          System.exit(0);
      }

      // The one-argument constructor registers no ACNET clients, so this test path uses only the
      // GUI and direct UDP calls.
      MtnRangeModule mr = new MtnRangeModule(args[0]);
      mr.createWindow();
      // Reading after the window exists lets readBoard refresh the fields.
      mr.readBoard();
  } //end of Main

  //-----------------------------------------------------------------
  // Helper classes
  //-----------------------------------------------------------------
  class RadioButtonListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      Component source = (Component)e.getSource();
      // each machine mode has its own DAC delay
      if (source == tevModeB) {
            mode = 0;
            dacDelay = 1613;
      } else if (source == miModeB) {
            mode = 1;
            dacDelay = 838;
      } else if (source == booModeB) {
            mode = 2;
            dacDelay = 122;
      } else {
            System.out.println("unknown mode button?!");
      }
      updateWindow();
    }
  }

  /**
   * Turns on or off the debug printing of every method that tests classBugs, for all instances at
   * once.
   */
  public static void setClassBugs(final boolean b) {
    classBugs = b;
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

} //end Class MtnRangeModule()
