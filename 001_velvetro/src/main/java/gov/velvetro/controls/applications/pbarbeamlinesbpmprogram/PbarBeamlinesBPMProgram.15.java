package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class PbarBeamlinesBPMProgram extends JControlsFrame implements ReadingCallback, ActionListener,	PropertyChangeListener, DataEventObserver {

	//DaqJob for grabbing the BPM values
    private DaqJob bpmDatajob = null;
    /**
     * Gates the console copies of status messages; false means status goes only to the display and
     * published messages.
     */
    private static boolean classBugs = false;

    //by default, this is a one time, singleshot event
    private boolean circularDAQ = false;
    private boolean repeatEventsOnly = false;
	//working boolean denotes a DaqJob is up and running
	private boolean working = false;
	/**
	 * Reset to 0 each time startBPMJob runs.
	 */
	private int allValues = 0;
	//Contains the list of all BPM device names
	private String [] acnetBeamlineBPMDevices;

    //default DAQJob Clock Event is a single shot
    private int DAQEventNumber = 0;
    private long DAQEventdelay = 0;

    private static JTextArea  actionResultsText;
	/**
	 * Initial capacity 10, growing by 10; shared by all instances.
	 */
	private static Vector basicSetupTextVector = new Vector(10, 10);
	/**
	 * Only addActionResultsText adds to the vector and bumps this counter, so it always equals the
	 * vector size and add(index, ...) appends at the end.
	 */
	private static int vectorIncrementer = 0;

    private void initBPMDataJob() {

		this.displaySomeStatus("Time: " + this.timeStamper()+" initBPMDataJob()");
		this.publishMessage("Time: " + this.timeStamper()+" initBPMDataJob()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" initBPMDataJob()");
		
        //Prepare the DAQ user
        DaqUser user = (DaqUser)ApplicationManager.getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		//add all the devices in the array to the item object
		for(int i=0; i<acnetBeamlineBPMDevices.length; i++) {
			// acnetBeamlineBPMDevices must be set before this runs; a null array throws here. An
			// empty array yields an item with no devices.
			item.addDevice(new AcceleratorDevice (acnetBeamlineBPMDevices[i]));
		}
		
        //
        // The DataSource and the delegating callback disposition object for acquiring
        // data from the front-end
        //
        DataSource from = new AcceleratorSource();
        // Readings are delegated back to this frame, which implements ReadingCallback.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

        //  DaqJobControl is empty.
        DaqJobControl control = new DaqJobControl();

        //Create the appropriate DaqJob
        ClockEvent clockEvent = new ClockEvent (DAQEventNumber, true, DAQEventdelay);
        bpmDatajob = new DaqJob(from, to, item, clockEvent, user, control);
    }

	private void startBPMJob() {
	
		this.displaySomeStatus("Time: " + this.timeStamper()+" startBPMJob()");
		this.publishMessage("Time: " + this.timeStamper()+" startBPMJob()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" startBPMJob()");

        //Prepare the DAQ Job
        initBPMDataJob();

		//Reset the value count
		allValues = 0;


		//Start the job
		try {

			// working is set only after start() returns, so a failed start leaves it false and the
			// catch below only prints the error to the console.
			bpmDatajob.start();
			working = true;

			//setup the event observer for a repeating DAQ job
			if(circularDAQ && repeatEventsOnly) {
				// The event observer is attached only when the job is both circular and limited to
				// repeating events, and only after a successful start.
				this.setupEventObserver();
			}

			this.displaySomeStatus("Time: " + this.timeStamper()+" Job setup completed - startBPMJob()");
			this.publishMessage("Time: " + this.timeStamper()+" Job setup completed - startBPMJob()");
			if(classBugs) System.out.println("Time: " + this.timeStamper()+" Job setup completed - startBPMJob()");
			
		} catch(Exception e) {
			System.out.println("Time: " + this.timeStamper()+"Exception starting DaqJob:"+e.getMessage() );
			working = false;
		}
	}

	private void stopBPMJob(String message) {

		this.displaySomeStatus("Time: " + this.timeStamper()+" stopBPMJob() " + message);
		this.publishMessage("Time: " + this.timeStamper()+" stopBPMJob() " + message);
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" stopBPMJob() " + message);

		//stop and finish
		try{  
			// Stop runs before clearReferences and the field is nulled last. If stop() throws, the
			// job reference is kept and working keeps its old value.
			bpmDatajob.stop();
			bpmDatajob.clearReferences();
			bpmDatajob = null;
			working = false;

			this.displaySomeStatus("Time: " + this.timeStamper()+" Job Stopped - stopBPMJob() " + message);
			this.publishMessage("Time: " + this.timeStamper()+" Job Stopped - stopBPMJob()() " + message);
			if(classBugs) System.out.println("Time: " + this.timeStamper()+" Job Stopped - stopBPMJob() " + message);
		}
		catch(Exception e) {
			this.displaySomeStatus("Time: " + this.timeStamper()+" "+"An exception occured while stopping the DAQ job -> "+e.getMessage());
			this.publishMessage("Time: " + this.timeStamper()+" "+"An exception occured while stopping the DAQ job -> "+e.getMessage());
		}
	}

	private void prepareActionResultsText() {
		//update the status report
		this.displaySomeStatus("Time: " + this.timeStamper()+" prepareActionResultsText()");
		this.publishMessage("Time: " + this.timeStamper()+" prepareActionResultsText()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" prepareActionResultsText()");

		//setup the results frame/panel
		JSimpleControlsFrame actionResultsTextFrame = new JSimpleControlsFrame();
    	// actionResultsText is static, so each call replaces the area shared by every instance.
    	// addActionResultsText needs this to have run first, or append fails on null.
    	actionResultsText = new JTextArea();
		actionResultsText.append("BPM Values\n\n");

		JScrollPane scrollPane = new JScrollPane(actionResultsText);
        actionResultsText.setEditable( false );
		actionResultsTextFrame.getContentPane().setLayout(new GridLayout(1,1));
		actionResultsTextFrame.setSize(700,650);
		actionResultsTextFrame.setTitle("Beam Positions Values From Front End");
		actionResultsTextFrame.getContentPane().add(scrollPane);
		actionResultsTextFrame.setVisible(true);
        // pack() sizes this frame; the results frame keeps its 700x650 size.
        pack();
	}

	private void addActionResultsText(String addText) {
		
		//update the status report
		this.displaySomeStatus("Time: " + this.timeStamper()+" addActionResultsText()");
		this.publishMessage("Time: " + this.timeStamper()+" addActionResultsText()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" addActionResultsText()");
		
		//Add the text to the textarea
		actionResultsText.append(addText);
		//keep a copy of the text in the vector
		basicSetupTextVector.add(vectorIncrementer++, addText);
		
	}

}
