/*
 * Drives a supertrigger board over the network, both from a Swing window and from Open Access
 * Client setting callbacks. Each operation builds a fresh SuperTriggerTwoData packet for the
 * module's resolved address, fills in reset, bucket or turn fields, and returns the status of
 * sendData. In client mode, firstDownload builds one module per configured address, stores it in
 * the static table and subscribes it to the turn-delay setting, so a user setting arrives in
 * afterUserSettingData and re-arms the trigger with that delay. In standalone mode, main resolves
 * the address given on the command line and opens the window, whose buttons reset, read back and
 * write the board.
 */
package gov.velvetro.controls.daq.oac.clients.tevsky;

import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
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
import javax.swing.SwingConstants;

/**
 *  SuperTriggerTwoModule is used to turn on/off the TeV timeline level 1 trigger.
 *  The code is used both through a GUI window and through
 *  OAC setting data. This module handles turning on/off the trigger
 *  and setting the turn delay and buckets on the board.
 */
public class SuperTriggerTwoModule extends SuperTriggerModule implements TevskyConstants, AfterUserSettingObserver
{
	// ************************************GLOBAL DATA**********************************************

	public static boolean classBugs = true;
	/**
	 * Points at the most recently constructed module; the client-mode constructor reads it right
	 * after delegating to the name constructor, to fill its table slot.
	 */
	public static SuperTriggerTwoModule thisSuperTriggerModule;

	// ************************************LOCAL DATA**********************************************

	JTextField turnsTF;

	/**
	 * Indexed by device number from 0 to NUM_SUPERTRIGGER_MODULES - 1; slots stay null until
	 * firstDownload constructs the modules.
	 */
	static SuperTriggerTwoModule[] superTriggerModule = null;
	/**
	 * Host names that the name constructor resolves, one per device.
	 */
	static String[] superTriggerAddress = null;
	// Data index of the turn delay setting for each module
	static int[] superTriggerTurnDelayDI = null;
	/**
	 * Sizes all three tables, so getSuperTriggerModule accepts only device 0 and throws
	 * ArrayIndexOutOfBoundsException for any other index.
	 */
	static final int NUM_SUPERTRIGGER_MODULES = 1;

	/**
	 * Client data for the turn-delay setting; its raw value is the delay used when a user sets it
	 * and when the trigger is re-armed from afterSettingData.
	 */
	private OpenAccessClientData turnDelaySetting;
	private OpenAccessClientData turnDelayStatus;

	/**
	 * Fills the per-device tables when the class loads, before any constructor or firstDownload
	 * reads them.
	 */
	static
	{
		if (classBugs) pln("\nIn SuperTriggerTwoModule static initializer...");

		superTriggerModule = new SuperTriggerTwoModule[NUM_SUPERTRIGGER_MODULES];

		superTriggerAddress = new String[NUM_SUPERTRIGGER_MODULES];
		superTriggerTurnDelayDI = new int[NUM_SUPERTRIGGER_MODULES];

		// Device index 0
		superTriggerAddress[0] = "supertrigger.example";
		superTriggerTurnDelayDI[0] = T_L1TRND_DI;
	}
	// ************************************CONSTRUCTORS**********************************************

	public SuperTriggerTwoModule(String modName)
	{
		try
		{
			// Resolves the name or dotted address; a failure ends the whole JVM with status 1
			// rather than leaving ipAddress unset.
			ipAddress = InetAddress.getByName(modName);
		} catch (UnknownHostException e)
		{
			System.out.println(e);
			System.exit(1);
		}
		System.out.println("\nSuperTriggerTwo Module IP address = " + ipAddress.getHostAddress());

		thisSuperTriggerModule = this;
	}
	public SuperTriggerTwoModule(OpenAccessClientStub stub, int device)
	{
		// The delegation must come first; it leaves this instance in thisSuperTriggerModule, which
		// is then stored in the device slot.
		this(superTriggerAddress[device]);

		superTriggerModule[device] = thisSuperTriggerModule;
		if (classBugs) pln("In SuperTriggerTwoModule(OpenAccessClientStub, int) constructor...");

		// Looks up the client data under this device's turn-delay data index, then subscribes so
		// that setting changes reach afterUserSettingData.
		turnDelaySetting = stub.getClientRepository().getClientData(superTriggerTurnDelayDI[device], 13);
		turnDelaySetting.addObserver(this);
	}

	// ************************************STATIC METHODS**********************************************

	public static void firstDownload(OpenAccessClientStub stub)
	{
		// Each constructor registers its module in the table and as an observer, so the new
		// instances need not be kept here.
		for (int i = 0; i < NUM_SUPERTRIGGER_MODULES; i++)
		{
			new SuperTriggerTwoModule(stub, i);
		}
	}
	static SuperTriggerTwoModule getSuperTriggerModule(int device)
	{
		return superTriggerModule[device];
	}

	// ************************************NON-STATIC METHODS**********************************************

	public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int userStatus,
									int offset, byte[] data, Date timestamp)
	{
		if (classBugs)
		{
			pln("\nIn SuperTriggerTwoModule.afterUserSettingData...");
			pln("device = " + whatDaq.getDeviceName() + " property = " + whatDaq.getPropertyIndex() + " offset passed in " + offset);
		}

		// Decodes the raw integer from the setting bytes and keeps only the low 16 bits, so a
		// value of 70000 arrives as 4464.
		short mySetting = (short) OpenAccessClientData.getRawInt(data);

		// Only the turn-delay setting re-arms the trigger; any other data returns 0 without
		// touching the board.
		if (clientData == turnDelaySetting) return setTelTriggerOn(mySetting);
		else return 0;
	}
	public int afterSettingData(OpenAccessClientData clientData, WhatDaq whatDaq,
								int userStatus, int offset, byte[] data, Date timestamp)
	{
		if (classBugs)
		{
			pln("\nIn SuperTriggerModule.afterSettingData...");
			pln("device = " + whatDaq.getDeviceName() + " property = " + whatDaq.getPropertyIndex() + " offset passed in " + offset);
		}

		int mySetting = clientData.getRawInt(0);
		if (classBugs) pln(" mySetting = " + mySetting);

		if (clientData == turnDelayStatus)
		{
			// When the status reports on, the trigger is re-armed with the delay currently held in
			// turnDelaySetting; otherwise the card is only reset.
			if (((OpenAccessClientStatusData) clientData).isOn(0)) {
				if (classBugs) pln("Turning ON SuperTriggerTwo gate");
				short delay = (short) turnDelaySetting.getRawInt(0);
				return setTelTriggerOn(delay);
			}
			else {
				if (classBugs) pln("Turning OFF SuperTriggerTwo gate");
				return resetCard();
			}
		}
		else return 0;
	}
	public int setTelTriggerOn(short turnDelay) {

		// Reset the card before arming the trigger
		int status = resetCard();
		// A non-zero reset status is returned at once, so the trigger is never armed on a card
		// whose reset failed.
		if (status != 0) return status;
			
		// The arming packet carries bucket 1 on and the requested turn delay together, sent in one
		// sendData call.
		SuperTriggerTwoData dataObject = new SuperTriggerTwoData(ipAddress);

		dataObject.setBucketOn((short)1);
		dataObject.setTurns(turnDelay);
		status = dataObject.sendData();
		return status;
	}
	public int resetCard() {
		// A fresh packet holds only the reset request; its send status is the result.
		SuperTriggerTwoData dataObject = new SuperTriggerTwoData(ipAddress);
		dataObject.setReset();
		return dataObject.sendData();
	}
	public int setBucketOn(double bucket)
	{
		// The cast drops the fraction, so 3.9 becomes bucket 3; values outside the short range
		// wrap, so 40000.0 becomes -25536.
		return setBucketOn((short) bucket);
	}
	/** Turns on the bucket specified.
	 * @param bucket - The bucket number
	 * @return The status of sending the data
	 */
	public int setBucketOn(short bucket)
	{
		// Each call sends its own packet holding just this bucket change, so bucket and turn
		// updates made through separate calls go out separately.
		SuperTriggerTwoData dataObject = new SuperTriggerTwoData(ipAddress);

		dataObject.setBucketOn(bucket);
		return dataObject.sendData();
	}
	public int setTurnDelay(double turnDelay)
	{
		// Same truncation and wrapping as setBucketOn(double).
		return setTurnDelay((short) turnDelay);
	}
	/** Sets the number of turns delayed.
	 * @param turnDelay - The number of turns delayed
	 * @return The status of sending the data
	 */
	public int setTurnDelay(short turnDelay)
	{
		SuperTriggerTwoData dataObject = new SuperTriggerTwoData(ipAddress);

		dataObject.setTurns(turnDelay);
		return dataObject.sendData();
	}
	public int setBucketOff(double bucket)
	{
		return setBucketOff((short) bucket);
	}
	/** Turns off the bucket specified.
	 * @param bucket - The bucket number
	 * @return The status of sending the data
	 */
	public int setBucketOff(short bucket)
	{
		SuperTriggerTwoData dataObject = new SuperTriggerTwoData(ipAddress);

		dataObject.setBucketOff(bucket);
		return dataObject.sendData();
	}
	public void createWindow()
	{
		// Closing this frame ends the JVM, so in standalone mode the window lasts as long as the
		// program.
		JFrame frame = new JFrame("SuperTrigger Module");

		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.out.println("Exiting SuperTriggerModule");
				System.exit(0);
			}
		});

		// PANEL1 = IP addr ====================================
		JPanel pane1 = new JPanel();
		pane1.setLayout(new GridLayout(0, 1, 7, 5));
		JLabel address = new JLabel("IP address = " + ipAddress.getHostAddress(), SwingConstants.CENTER);
		pane1.add(address);

		// PANEL2 = reset, read, write ===============================

		JPanel pane2 = new JPanel();
		pane2.setLayout(new GridLayout(0, 1, 5, 5));
		pane2.setBorder(BorderFactory.createEmptyBorder(20, 5, 10, 5));

		JButton resetB = new JButton("RESET");
		// Handling reset button
		resetB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("You pressed RESET");

				// This reset is sent through SuperTriggerData; the status and the packet are
				// printed, then the board is read back to show its state.
				SuperTriggerData writeData = new SuperTriggerData(ipAddress);
				writeData.setReset();
				int status = writeData.sendData();
				System.out.println("reset status = " + status);
				writeData.print();
				readBoard();
			}
		});

		JButton readB = new JButton("READ");
		// Handling read button
		readB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("You pressed READ");
				readBoard();
			}
		});
		JButton writeB = new JButton("WRITE");
		// Handling write button
		writeB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("You pressed WRITE");
				writeBoard();
			}
		});

		pane2.add(resetB);
		pane2.add(readB);
		pane2.add(writeB);

		// PANEL3 = turns delay/bucket ===============================

		JPanel pane3 = new JPanel();
		pane3.setLayout(new GridLayout(0, 2, 5, 5));
		pane3.setBorder(BorderFactory.createEmptyBorder(0, 2, 20, 5));

		// writeBoard parses these two fields, so it needs this method to have built them first.
		turnsTF = new JTextField(6);
		turnsTF.setHorizontalAlignment(SwingConstants.RIGHT);
		bucketTF = new JTextField(6);
		bucketTF.setHorizontalAlignment(SwingConstants.RIGHT);

		pane3.add(new JLabel("Turns Delay"));
		pane3.add(turnsTF);

		pane3.add(new JLabel("Bucket"));
		pane3.add(bucketTF);

		// PANEL4 = On/Off Radio buttons ===============================

		JPanel pane4 = new JPanel();
		pane4.setLayout(new GridLayout(1, 0, 5, 5));
		pane4.setBorder(BorderFactory.createEmptyBorder(20, 5, 10, 5));

		onB = new JRadioButton("ON");
		offB = new JRadioButton("OFF");

		// The group keeps at most one of ON and OFF selected; neither is selected until the user
		// picks one, which writeBoard checks.
		ButtonGroup group = new ButtonGroup();
		group.add(onB);
		group.add(offB);

		pane4.add(onB);
		pane4.add(offB);
		
		// Add Panels to Top Panel
		JPanel cp = new JPanel();
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		cp.setBorder(BorderFactory.createEmptyBorder(20, 5, 10, 5));
		
		cp.add(pane1);
		cp.add(pane2);
		cp.add(pane3);
		cp.add(pane4);

		frame.setContentPane(cp);
		frame.pack();
		frame.setVisible(true);
	}
	public void readBoard()
	{
		// Reads the board's current contents from the module's address and prints them.
		SuperTriggerTwoData readData = SuperTriggerTwoData.readData(ipAddress);
		readData.print();
	}
	public void writeBoard()
	{
		SuperTriggerTwoData writeData = new SuperTriggerTwoData(ipAddress);

		// Short.parseShort throws NumberFormatException for empty, non-numeric or out-of-range
		// text, before anything is sent.
		short turns = Short.parseShort(turnsTF.getText());
		writeData.setTurns(turns);

		short bucket = Short.parseShort(bucketTF.getText());

		// Turns and the bucket change go out in one packet; with no radio button chosen, the
		// method returns with nothing sent.
		if (onB.isSelected())
		{
			System.out.println("Turning ON bucket " + bucket);
			writeData.setBucketOn(bucket);
		}
		else if (offB.isSelected() == true)
		{
			System.out.println("Turning OFF bucket " + bucket);
			writeData.setBucketOff(bucket);
		}
		else
		{
			System.out.println("Neither ON nor OFF is selected - pick one and try again");
			return;
		}
		// The send status is not checked here; the printed packet and the board read back show the
		// outcome.
		writeData.sendData();
		writeData.print();
		readBoard();
	}
	public static void main(String[] args)
	{
		System.out.println("Starting SuperTriggerTwoModule...");

		// Exactly one argument, the host name or address, is required; otherwise the usage is
		// printed and the JVM exits with status 0.
		if (args.length != 1)
		{
			System.out.println("Usage: java SuperTriggerTwoModule <ip address>");
			System.exit(0);
		}

		// This path never registers with a client stub, so no setting callbacks reach this
		// instance.
		SuperTriggerTwoModule stm = new SuperTriggerTwoModule(args[0]);
		stm.createWindow();
		stm.readBoard();
	}
}
