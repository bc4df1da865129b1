/*
 * Connects four SuperTrigger boards to the open-access client framework and translates device
 * settings and status changes into UDP commands for the boards. The static tables pair each module
 * index with a host name and device name; firstDownload builds one instance per index, and each
 * instance registers itself as an observer on that device's setting, control and status client
 * data. When those observers fire, the handlers turn a changed array element into one or two
 * bucket on/off commands, or into a card reset, each sent as a fresh 16-byte frame through
 * SuperTriggerData. A standalone main instead opens a small Swing window for manual RESET, READ
 * and WRITE against a single address.
 */
package gov.velvetro.controls.daq.oac.clients.tevsky;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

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

/** Class to access/control the SuperTrigger Module*/
public class SuperTriggerModule implements AfterUserSettingObserver, BeforeUserSettingObserver, AfterSetObserver
{

    /**
     * Turns the pln debug traces in the handlers and constructors on or off; changed through
     * setClassBugs.
     */
    public static boolean classBugs = false;

    /**
     * Holds the most recently constructed instance; the four-argument constructor reads it right
     * after delegating, so it refers to the object being built at that point.
     */
    public static SuperTriggerModule thisSuperTriggerModule;

    // super triggers
    InetAddress ipAddress;
    /**
     * Created only by createWindow, so writeBoard needs createWindow to have run first.
     */
    JTextField bucketTF;
    JRadioButton onB, offB;
    /**
     * Registry of the live module per index, filled by the OpenAccessClientStub constructor and
     * read by getSuperTriggerModule.
     */
    static SuperTriggerModule[] superTriggerModule = null;
    /**
     * Parallel to superTriggerDeviceName: entry i of each describes the same module.
     */
    static String[] superTriggerAddress = null;
    static String[] superTriggerDeviceName = null;

    static final int NUM_SUPERTRIGGER_MODULES = 4;

    static
    {
	// This runs during class initialization, so it sees classBugs only at its initial value.
	if(classBugs) pln("\nIn SuperTriggerModule static initializer...");

	superTriggerModule = new SuperTriggerModule[NUM_SUPERTRIGGER_MODULES];

	superTriggerAddress = new String[NUM_SUPERTRIGGER_MODULES];
	superTriggerDeviceName = new String[NUM_SUPERTRIGGER_MODULES];
	// Horizontal periotron gate pulser:
	superTriggerAddress[0] = "stmodule1.example";
	superTriggerDeviceName[0] = "T:SHKGPH";
	// Vertical periotron gate pulser:
	superTriggerAddress[1] = "stmodule2.example";
	superTriggerDeviceName[1] = "T:SHKGPV";
	// Horizontal anitproton gate pulser:
	superTriggerAddress[2] = "stmodule3.example";
	superTriggerDeviceName[2] = "T:SHKGAH";
	// Vertical anitproton gate pulser:
	superTriggerAddress[3] = "stmodule4.example";
	superTriggerDeviceName[3] = "T:SHKGAV";
    }

    /**
     * Observed client data for the setting, control and status properties; the handlers compare
     * against these by identity to decide which kind of change arrived.
     */
    private OpenAccessClientData settingClient, controlClient, statusClient;

    public SuperTriggerModule(String ip_address)
    {
	this(null, ip_address);
    }

    public SuperTriggerModule() {}

    public SuperTriggerModule(String deviceName, String ip_address)
    {
	try
	{
	    // Name resolution happens here, and on failure the whole process exits rather than leaving
	    // a module without an address.
	    ipAddress = InetAddress.getByName(ip_address);
	}
	catch(UnknownHostException uhe)
	{
	    System.out.println(uhe);
	    System.exit(1);
	}

	System.out.println("\nSuperTrigger Module " +
		"device = " + deviceName +
		" IP address = " + ipAddress.getHostAddress());

        // Published for the delegating constructor, which copies it into the module registry.
        thisSuperTriggerModule = this;

    }

    public SuperTriggerModule(OpenAccessClientStub oacStub, int superTrigger)
    {
	this(superTriggerDeviceName[superTrigger],
		superTriggerAddress[superTrigger]);

	// thisSuperTriggerModule was just set to this by the delegated constructor, so the slot for
	// this index now holds this object.
	superTriggerModule[superTrigger] = thisSuperTriggerModule;

	if(classBugs) pln("In SuperTriggerModule(OpenAccessClientStub, int) constructor...");

	// 13 = setting, 3 = control, 4 = status
	settingClient = oacStub.getClientRepository().getClientData(superTriggerDeviceName[superTrigger],
                                                                    13);
	// Only the setting client is registered without a null check, so a device with no setting
	// property would fail here.
	settingClient.addObserver(this);

	controlClient = oacStub.getClientRepository().getClientData(superTriggerDeviceName[superTrigger],
                                                                    3);
	if(controlClient != null) controlClient.addObserver(this);

	statusClient = oacStub.getClientRepository().getClientData(superTriggerDeviceName[superTrigger],
								   4);
	if(statusClient != null) statusClient.addObserver(this);
    }


    public static void firstDownload(OpenAccessClientStub oacStub)
    {
	// Indices 0 to 3 match the four entries filled in by the static initializer; each constructor
	// registers itself, so the created objects need not be kept here.
	for (int superTrigger=0; superTrigger<NUM_SUPERTRIGGER_MODULES; ++superTrigger) {
	    new SuperTriggerModule(oacStub, superTrigger);
	}
	return;
    }


    static SuperTriggerModule getSuperTriggerModule(int superTrigger)
    {
	// Returns null for an index whose module has not been built by firstDownload yet.
	return superTriggerModule[superTrigger];
    }


    /** This method is called just before a property in the device is set.
      * @param      clientData client data
      * @param      property device property
      * @param      status
      * @param      offset
      * @param      buffer data set by the user
      * @param      timeStamp data timestamp
      * @return     status; cancel data if status !0; if status = 0 then user will still receive message
      */
    @Override
    public int beforeUserSettingData(OpenAccessClientData	    clientData,
				       WhatDaq		    property,
				       int		    status,
				       int		    offset,
				       byte[]	    buffer,
				       Date		    timeStamp)
    {
	if(classBugs)
	{
	    pln("\nIn SuperTriggerModule.beforeUserSettingData...");
	    pln("device = " + property.getDeviceName() +
		    " property = " + property.getPropertyIndex() +
		    " offset passed in " + offset);
	}

	// The byte offset becomes an element index; for example offset 8 with a default length of 4
	// gives element 2.
	int myArrayElement = offset/property.getDefaultLength();
	// The raw value of that element is used as the bucket number on the card.
	int mySetting = clientData.getRawInt(myArrayElement);
	if(classBugs)
	    pln("myArrayElement = " + myArrayElement + " mySetting = " + mySetting);

	// If turning off a bucket that is not the 0th element...
	if(clientData == settingClient && myArrayElement != 0)
	{
        if(classBugs) pln("disabling gate for bunch = " + myArrayElement);
        // Each bunch maps to two card buckets, the value and the value plus 2; the second send is
        // skipped if the first fails. A nonzero return here cancels the user's setting.
        status = setBucketOff((short) mySetting);
        if(status != 0) return(status);
        status = setBucketOff((short)(mySetting + 0x2));

        return(status);
	}

	// Element 0, or any client other than the setting client, passes through unchanged.
	return(0);
    }


    /** This method is called just after the user sets a property in the device.
      * @param      clientData client data
      * @param      property device property
      * @param      status
      * @param      offset
      * @param      buffer data set by the user
      * @param      timeStamp data timestamp
      * @return     status
      */
    @Override
    public int afterUserSettingData(OpenAccessClientData	    clientData,
				       WhatDaq		    property,
				       int		    status,
				       int		    offset,
				       byte[] 	    buffer,
				       Date		    timeStamp)
    {
	if(classBugs)
	{
	    pln("\nIn SuperTriggerModule.afterUserSettingData...");
	    pln("device = " + property.getDeviceName() +
		    " property = " + property.getPropertyIndex() +
		    " offset passed in " + offset);
	}

	// Same element derivation as in beforeUserSettingData.
	int myArrayElement = offset/property.getDefaultLength();
	int mySetting = clientData.getRawInt(myArrayElement);
	if(classBugs)
	    pln("myArrayElement = " + myArrayElement + " mySetting = " + mySetting);

	// If turning on a bucket...
	if(clientData == settingClient && myArrayElement > 0)
	{
	    if(classBugs) pln("enabling gate for bunch = " + myArrayElement);

	    // Mirrors the disable path: the gate is enabled on bucket and bucket plus 2, stopping at
	    // the first nonzero status.
	    status = setBucketOn((short) mySetting);
	    if(status != 0) return(status);
	    status = setBucketOn((short)(mySetting + 0x2));

	    return(status);
	}

	return(0);
    }


    /** This method is called just after a property in the device is set.
      * @param      clientData client data
      * @param      property device property
      * @param      status
      * @param      offset
      * @param      buffer data set by the user
      * @param      timeStamp data timestamp
      * @return     status
      */
    @Override
    public int afterSettingData(OpenAccessClientData	    clientData,
				       WhatDaq		    property,
				       int		    status,
				       int		    offset,
				       byte[] 	    buffer,
				       Date		    timeStamp)
    {
	if(classBugs)
	{
	    pln("\nIn SuperTriggerModule.afterSettingData...");
	    pln("device = " + property.getDeviceName() +
		    " property = " + property.getPropertyIndex() +
		    " offset passed in " + offset);
	}

	int myArrayElement = offset/property.getDefaultLength();
	int mySetting = clientData.getRawInt(myArrayElement);
	if(classBugs)
	    pln("myArrayElement = " + myArrayElement + " mySetting = " + mySetting);

	// If talking to the status client...
	if(clientData == statusClient)
	{
	    // A nonzero element switches one bunch; element 0 acts as the master switch for all
	    // bunches.
	    if(myArrayElement != 0)
	    {
	    // If this bunch is on...
	    if(((OpenAccessClientStatusData)clientData).isOn(myArrayElement) == true)
	    {
		if(classBugs) pln("Turning ON bucket " + myArrayElement);
        // The bucket number comes from the setting client at the same element, not from the status
        // data that changed.
        short bucket = (short) settingClient.getRawInt(myArrayElement);
        status = setBucketOn(bucket);
        if(status != 0) return(status);
        status = setBucketOn((short) (bucket + 2));
        return(status);
	    }

	    // Else it's off...
	    else
	    {
		if(classBugs) pln("Turning OFF bucket " + myArrayElement);
        short bucket = (short) settingClient.getRawInt(myArrayElement);
        status = setBucketOff(bucket);
        if(status != 0) return(status);
        status = setBucketOff((short) (bucket + 2));
        return(status);
	    }
	    }
	    else
	    {
	    // If it's now on...
	    if(((OpenAccessClientStatusData)clientData).isOn(myArrayElement) == true)
	    {
		if(classBugs) pln("Turning ON 36 bunch gates on SuperTrigger");
        // The element count is the property length divided by the element length; for example 74
        // bytes of 2-byte elements give 37 elements, so the loop below covers elements 1 through
        // 36.
        int length = property.getDefaultLength();
        int numBunches = property.getLength()/length;
        // set all the bits on the client but not track it
        byte[] buf = statusClient.getData(0);
        // In this branch the card is reset before the status copy, and the method then falls
        // through to return 0.
        resetCard();
        for(int i=1; i<=numBunches-1; ++i)
        {
            // The first and last false arguments are passed by both copy loops; going by the
            // comment above, the copy is not tracked.
            statusClient.setData(false, 0, i*length, buf, new Date(), false);
        }
	    }

	    // Else 0 is now off; turn all bunches on card off
	    else
	    {
		if(classBugs) pln("Resetting the SuperTrigger card");
        int length = property.getDefaultLength();
        int numBunches = property.getLength()/length;
        // set all the bits on the client but not track it
        byte[] buf = statusClient.getData(0);
        for(int i=1; i<=numBunches-1; ++i)
        {
            statusClient.setData(false, 0, i*length, buf, new Date(), false);
        }
        // In the off branch the copy comes first, and the reset status is what the caller
        // receives.
        return(resetCard());
	    }
	    }
	}

	return(0);
    }


    ///////////////
    // Main Methods
    ///////////////

    public int resetCard()
    {
	// Each command starts from a fresh zeroed 16-byte frame, so only the fields set for this
	// command are nonzero when it is sent.
	SuperTriggerData superTriggerData = new SuperTriggerData(ipAddress);
	superTriggerData.setReset();
	// Returns 0 once the board replies, DIO_UNAVAIL on a 2 second receive timeout, or
	// DIO_GENERIC_ERROR on other failures.
	return(superTriggerData.sendData());
    }


    public int setBucketOn(double double_bucket)
    {
	// The cast drops the fraction, so 12.7 selects bucket 12.
	return(setBucketOn((short) double_bucket));
    }


    public int setBucketOn(short bucket)
    {
	// Sets the flag at byte 2 and the little-endian bucket at bytes 10 and 11.
	SuperTriggerData superTriggerData = new SuperTriggerData(ipAddress);
	superTriggerData.setBucketOn(bucket);
	return(superTriggerData.sendData());
    }


    public int setBucketOff(double double_bucket)
    {
	return(setBucketOff((short) double_bucket));
    }


    public int setBucketOff(short bucket)
    {
	// Sets the flag at byte 4; the bucket goes in the same bytes 10 and 11 used by the enable
	// command.
	SuperTriggerData superTriggerData = new SuperTriggerData(ipAddress);
	superTriggerData.setBucketOff(bucket);
	return(superTriggerData.sendData());
    }


    public void createWindow()
    {
	JFrame stWindow = new JFrame("SuperTrigger Module");
	stWindow.addWindowListener(new WindowAdapter()
	{
	    @Override
	    public void windowClosing(WindowEvent we)
	    {
		System.out.println("Exiting SuperTriggerModule");
		// Closing the window ends the whole JVM, not just this window.
		System.exit(0);
	    }
	});

	JPanel topPanel = new JPanel();
	JPanel ipPanel = new JPanel();
	JPanel commandPanel = new JPanel();
	JPanel setBucketPanel = new JPanel();
	JPanel onOffPanel = new JPanel();

	topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
	topPanel.setBorder(BorderFactory.createEmptyBorder(20,5,10,5));

	ipPanel.setLayout(new GridLayout(0, 1, 7, 5));
	ipPanel.add(new JLabel("IP address = " + ipAddress.getHostAddress(), JLabel.CENTER));

	topPanel.add(ipPanel);

	commandPanel.setLayout(new GridLayout(0, 1, 5, 5));
	commandPanel.setBorder(BorderFactory.createEmptyBorder(20,5,10,5));

	JButton reset = new JButton("RESET");
	reset.addActionListener(new ActionListener(){
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		System.out.println("You pressed RESET");
		int status;
		// Does the same thing as resetCard but also prints the sent frame and reads the board
		// back, so the operator sees the result.
		SuperTriggerData superTriggerData = new SuperTriggerData(ipAddress);
		superTriggerData.setReset();
		status = superTriggerData.sendData();
		System.out.println("reset status = " + status);
		superTriggerData.print();
		readBoard();
	    }
	});

	JButton readData = new JButton("READ");
	readData.addActionListener(new ActionListener(){
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		System.out.println("You pressed READ");
		readBoard();
	    }
	});

	JButton writeData = new JButton("WRITE");
	writeData.addActionListener(new ActionListener(){
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		System.out.println("You pressed WRITE");
		writeBoard();
	    }
	});

	commandPanel.add(reset);
	commandPanel.add(readData);
	commandPanel.add(writeData);

	topPanel.add(commandPanel);

	setBucketPanel.setLayout(new GridLayout(0, 2, 5, 5));
	setBucketPanel.setBorder(BorderFactory.createEmptyBorder(0,2,20,5));

	// The text typed here is parsed by writeBoard as a short, so text that is not a number makes
	// writeBoard throw NumberFormatException.
	bucketTF = new JTextField(6);
	bucketTF.setHorizontalAlignment(JTextField.RIGHT);
	setBucketPanel.add(new JLabel("Bucket"));
	setBucketPanel.add(bucketTF);

	topPanel.add(setBucketPanel);

	onOffPanel.setLayout(new GridLayout(1, 0, 5, 5));
	onOffPanel.setBorder(BorderFactory.createEmptyBorder(20,5,10,5));

	onB = new JRadioButton("ON");
	offB = new JRadioButton("OFF");
	// Grouping makes ON and OFF exclusive, though at first neither is selected.
	ButtonGroup onOff = new ButtonGroup();
	onOff.add(onB);
	onOff.add(offB);
	onOffPanel.add(onB);
	onOffPanel.add(offB);

	topPanel.add(onOffPanel);

	stWindow.setContentPane(topPanel);
	stWindow.pack();
	stWindow.setVisible(true);
    }


    public void readBoard()
    {
	// readData returns null when the board does not answer or the socket fails.
	SuperTriggerData superTriggerData = SuperTriggerData.readData(ipAddress);
	superTriggerData.print();
    }

    public void writeBoard()
    {
	SuperTriggerData superTriggerData = new SuperTriggerData(ipAddress);
	// Parsing happens before the ON/OFF check, so a bad bucket value fails even when no radio
	// button is chosen.
	short bucket = Short.parseShort(bucketTF.getText());
	if(onB.isSelected())
	{
	    System.out.println("Turning ON bucket " + bucket);
	    superTriggerData.setBucketOn(bucket);
	}
	else if(offB.isSelected())
	{
	    System.out.println("Turning OFF bucket " + bucket);
	    superTriggerData.setBucketOff(bucket);
	}
	else
	{
	    System.out.println("Neither ON nor OFF is selected - pick one and try again");
	    return;
	}
	// The board's reply is not decoded here; the readBoard call below fetches and prints the
	// current state.
	superTriggerData.sendData();
	superTriggerData.print();
	readBoard();
    }


  /**
   * println
   *
   * @param text
   */
    public static void pln(String text){
      System.out.println(text);
    }
  /**
   * debug
   *
   * @return boolean
   */
    public static boolean isClassBugs(){
      // Reports whether debug tracing is on.
      return classBugs;
    }
        /**
         * debug
         *
         * @param d boolean
         */
      public static void setClassBugs(boolean d){
        // Affects later debug traces only; the static initializer has already run.
        classBugs = d;
      }

    public static void main(String args[])
    {
	System.out.println("Starting SuperTriggerModule...");
	if(args.length!=1)
	{
	    System.out.println("Usage: java SuperTriggerModule <ip address>");
	    System.exit(0);
	}
	// Passes a null device name to the two-string constructor, so the startup line prints null as
	// the device.
	SuperTriggerModule superTrigger = new SuperTriggerModule(args[0]);

	superTrigger.createWindow();
	superTrigger.readBoard();
    }
}
