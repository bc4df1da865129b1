/*
 * Lets an operator pick one of two instruments with radio buttons. While Start is active, it
 * copies a marker value read from the chosen instrument into a matching accelerator device on each
 * observed clock event. init builds the window, the instrument connection and the DAQ items.
 * update receives the events and, when getData is set, calls getScopeData, which queries the
 * marker, fills the setting data of the chosen item and sends it through settingsJob. The Start
 * button creates and starts that job, while Stop or a radio switch stops it. The static flags
 * getData and setMarker are written by the Swing listeners and read on the event callback path.
 */
package gov.velvetro.controls.applications.VideoOut;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.pbarsa.HPSAControlIP;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class VideoOut extends JControlsFrame implements DataEventObserver, SettingCompleteCallback {
    DaqUser user;
    HPSAControlIP hpSAControlTest;
    JPanel buttonPanel = new JPanel();
    /**
     * Assigned in init; displaySomeStatus writes through it, so it must be set before any status
     * is shown.
     */
    public static ControlsWidget statusbar;
    /**
     * Set on Start and on every instrument switch. The next getScopeData then resends the
     * marker-mode command before querying, and clears the flag once that command is sent.
     */
    static boolean setMarker = false;
    static boolean getData  = false;
    static String[] devices = { "D:SA1EVO", "D:SA4EVO"};
    double markerValue = -1.0;
    private final JButton startButton =new JButton("Start") ;
    /**
     * Selects both the item a new job is built with and the item getScopeData fills. It starts
     * true to match the SA1 button, which is selected by default.
     */
    boolean sa1Chosen = true;
    UserSettingSource source = null;
    DataSource disposition;
    AcceleratorDevicesItem item;
    DaqUser settingsUser;
    DaqJob settingsJob;
    DaqJobControl control;
    AcceleratorDisposition to;
    SettingHolder videoOutHolder;
    KnobSettingEvent ksEvent;
    AcceleratorDevicesItem sa1Item;
    AcceleratorDevicesItem sa4Item;
    
    
    public VideoOut() {
	init();
    }
    
    
    
    void init() {
    	System.out.println("Into VideoOut?");
	user = (DaqUser) ApplicationManager.getDaqUser(true);
	startButton.setBackground(Color.green);
	statusbar = getWidget("Status");
	displaySomeStatus("Time: " + timeStamper() + " Initializing program ");
	publishMessage("Time: " + timeStamper() + " Initializing program ");
    
	getContentPane().setLayout (new BoxLayout (getContentPane(), BoxLayout.PAGE_AXIS));
	buttonPanel.setSize(100,300);
	buttonPanel.add(startButton);
	// This first connection belongs to the SA1 choice. The SA4 listener closes it and opens one to
	// the other host.
	hpSAControlTest = new HPSAControlIP("203.0.113.5",5025);
	displaySomeStatus("Time: " + timeStamper() + " Scope initializing complete ");
	publishMessage("Time: " + timeStamper() + " Scope initializing complete ");
	
	//Radio buttons, one group, for SA1 and SA4 combinations.
	JRadioButton sa1Button = new JRadioButton("SA 1");
	sa1Button.setActionCommand("SA1");
	sa1Button.setSelected(true);
	JRadioButton sa4Button = new JRadioButton("SA 4");
	sa4Button.setActionCommand("SA4");
	sa4Button.setSelected(false);
	
	ButtonGroup group = new ButtonGroup();
	group.add(sa1Button);
	group.add(sa4Button);

	// A switch stops the running job and resets the button to Start, so a new job for the new item
	// is built only on the next Start press. Before the first Start, settingsJob is null, and the
	// resulting exception is only printed.
	sa1Button.addActionListener(new ActionListener() 
	{
		public void actionPerformed(ActionEvent e) {
			getData = false;
			displaySomeStatus("Time: " + timeStamper() + " Switching to SA1 ");
			publishMessage("Time: " + timeStamper() + " Switching to SA1 ");	
			startButton.setBackground(Color.green);
			startButton.setText("Start");
			
			try 
			{
				System.out.println("Stopping setting job");
				settingsJob.stop();
			} 
			catch (Exception exc)
			{
				System.out.println("Exception performing setting job" + exc.getMessage());
			}
			//changing SA
			hpSAControlTest.close();
			hpSAControlTest = new HPSAControlIP("203.0.113.5",5025);
			
			sa1Chosen =true;
			setMarker = true;	
		}	
	});

	sa4Button.addActionListener(new ActionListener() 
	{
		public void actionPerformed(ActionEvent e) 
		{
			getData = false;
			displaySomeStatus("Time: " + timeStamper() + " Switching to SA4 ");
			publishMessage("Time: " + timeStamper() + " Switching to SA4 ");	
			startButton.setBackground(Color.green);
			startButton.setText("Start");

			try 
			{
				System.out.println("Stopping setting job");
				settingsJob.stop();
			} 
			catch (Exception exc) 
			{
				System.out.println("Exception performing setting job" + exc.getMessage());
			}
			//changing SA
			hpSAControlTest.close();
			hpSAControlTest = new HPSAControlIP("203.0.113.6",5025);
			
			sa1Chosen =false;
			setMarker = true;
		}
	});

	buttonPanel.add(sa1Button);	
	buttonPanel.add(sa4Button);	
	getContentPane().add (buttonPanel);

	startButton.addActionListener(new ActionListener() 
	{
		public void actionPerformed(ActionEvent e)
		{     
			// The button's text holds the collection state: "Start" means idle and "Stop" means a
			// job is running.
			if (startButton.getText().compareTo("Start") == 0)
			{
				//Start Collecting data
				displaySomeStatus("Time: " + VideoOut.timeStamper() + " Starting Data collection at 1 Hz ");
				publishMessage("Time: " + VideoOut.timeStamper() + " Starting Data collection at 1 Hz ");
				getData = true;
				setMarker = true;
				startButton.setBackground(Color.red);
				startButton.setText("Stop");

				try
				{
					if (sa1Chosen) 
					{	
						// The job combines the fields assigned at the end of init (disposition,
						// to, control) with the selected item and ksEvent. getScopeData later
						// passes this same job to processSettings.
						settingsJob = new DaqJob (disposition, to, sa1Item, ksEvent, user, control);
					}
					else
					{
						settingsJob = new DaqJob (disposition, to, sa4Item, ksEvent, user, control);
					}

					System.out.println("Starting setting job");
					settingsJob.start();		

					System.out.println("Waiting for setting job setup");
					// Start returns only after the job's setup finishes. An exception while
					// building, starting or waiting is only printed, and the button is left
					// showing Stop.
					settingsJob.waitForSetup();
				} 
				catch (Exception exc) 
				{
					System.out.println("Exception performing setting job" + exc.getMessage());
				}
			}

			else if (startButton.getText().compareTo("Stop") == 0)
			{
				displaySomeStatus("Time: " + VideoOut.timeStamper() + " Stopping Data collection  ");
				publishMessage("Time: " + VideoOut.timeStamper() + " Stopping Data collection ");
				getData = false;
				startButton.setBackground(Color.green);
				startButton.setText("Start");

				//Stop Collecting data

				try 
				{
					System.out.println("Stopping setting job");
					settingsJob.stop();
				} 
				catch (Exception exc) 
				{
					System.out.println("Exception performing setting job" + exc.getMessage());
				}
			}		
		}
	});  	 

	// start observing clock events
	DataEvent event = new ClockEvent(0x8f);
	EventDataItem edItem = new EventDataItem();
	edItem.add((ClockEvent)event,this);
	edItem.startObserving(new AcceleratorSource( ), 0L);

	// Setup the Accelerator Setting Source item
	ksEvent = new KnobSettingEvent(1000);
	sa1Item = new AcceleratorDevicesItem();
	videoOutHolder = new SettingHolder( new Double(1.0));
	sa1Item.addDevice( new DelegatingAcceleratorDevice(devices[0],13,0,0,videoOutHolder,this));

	sa4Item = new AcceleratorDevicesItem();
	sa4Item.addDevice( new DelegatingAcceleratorDevice(devices[1],13,0,0,videoOutHolder,this));

	setVisible(true);
	pack();

	disposition = new UserSettingSource();
    control = new DaqJobControl();
    to = new AcceleratorDisposition();
    to.enableSettings(true);
  
 	
}

/**
 * Runs once per clock event while collecting. The reply is parsed with Double.parseDouble, so
 * "-35.2" becomes -35.2. A non-numeric reply throws before the try block and is caught in update
 * instead.
 */
public void getScopeData()
{	
	//Enable Marker and Flag that it is enabled
	if (setMarker)
	{
		hpSAControlTest.hpSASendScopeCommand(":CALC:MARK:MODE POS");
		setMarker = false;
	}
	String mValue = hpSAControlTest.hpSASendQueryCommand(":CALC:MARK:Y?");
	markerValue = Double.parseDouble(mValue);
	
	try
	{
		Vector whatDaqs; 
		if (sa1Chosen)
		{
			// The chosen item has one device, and every WhatDaq in the returned list gets the same
			// marker value.
			whatDaqs = sa1Item.whatDaqs(0, null, null);
		}
		else
		{
			whatDaqs = sa4Item.whatDaqs(0, null, null);
		}
		WhatDaq next = null;
		
		// set the value
		for (int jj=0; jj<whatDaqs.size(); jj++) 
		{
			next = (WhatDaq) whatDaqs.elementAt(jj);
			next.settingData(new Double(markerValue));
		}
		
		// Sends the filled entries through the running job; the per-device outcome arrives later
		// in settingComplete.
		user.processSettings(settingsJob, whatDaqs);		
		displaySomeStatus("Time: " + VideoOut.timeStamper() + " LMarker Value " + mValue);
		publishMessage("Time: " + VideoOut.timeStamper() + " LMarker Value " + mValue);
		
	}
	catch (Exception ex) 
	{
		ex.printStackTrace();
		displaySomeStatus("Time: " + VideoOut.timeStamper() + " Setting failed? ");
		publishMessage("Time: " + VideoOut.timeStamper() + " Setting failed? ");
	}	
}
	

public static void main (String args[]) 
{
	ApplicationManager.init(args);
	new VideoOut ();	
}

/**
 * Formats the current time with the default locale's date-time style; every status and published
 * message starts with this stamp.
 */
public static String timeStamper()
{
	Date date = new Date();
	return DateFormat.getDateTimeInstance().format(date);
}

public static void displaySomeStatus(String message)
{statusbar.setText(message);}

public static void publishMessage(String message)
{MessageViewer.publish(message);}

/**
 * Clock events are shown with their number in upper-case hex, so 10 shows as "A". Marker reads
 * start only while getData is true. State events show their number and trimmed description, and
 * any exception is printed so the observer keeps receiving.
 */
public void update(DataEvent request,DataEvent reply)
{
	System.out.println("into event observer update");
	try 
	{
		if (reply instanceof ClockEvent)
		{
			int eventNumber = ((ClockEvent)reply).getClockEventNumber();	
			displaySomeStatus("Time: " + timeStamper() + "Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase());
			publishMessage("Time: " + timeStamper() + "Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase());
			if (getData)
			{
				getScopeData();
			}
		}
	
	else if (reply instanceof StateEvent) 
	{
		StateEvent event = (StateEvent)reply;
		int stateNumber = event.state();
		displaySomeStatus("Time: " + timeStamper() + "Saw state event " + stateNumber + " " + event.description().trim());
		publishMessage("Time: " + timeStamper() + "Saw state event " + stateNumber + " " + event.description().trim());
	}
}
catch (Exception exp) 
	{
	exp.printStackTrace();	
	}
}

/**
 * An error of 0 means the setting succeeded; any other code is printed with its text from
 * AcnetError.
 */
public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context) 
{
	if (error != 0) 
	{
		System.out.println(new Date() + ": setting failed " + AcnetError.getText(error));
	} 
	else 
	{
		System.out.println("setting worked");		
	}
}

}
