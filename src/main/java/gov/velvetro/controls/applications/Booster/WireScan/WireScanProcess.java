package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Runs one wire scan on one scope channel. Clock events gate the scope reads, and a Swing timer
 * drives data processing and wire stepping. Each kind of work has its own re-entry lock flag.
 */
public class WireScanProcess extends DataItem implements DataEventObserver {

	// Constants
	private static final int RESET_EVENT  = 0;
	private static final int RESET_EVENT_TYPE  = 0;
	private static final int BG_EVENT_TYPE  = 1;
	private static final int DATA_EVENT_TYPE  = 2;
	private static final int PERIOD = 2000;
	private static final int START_POINT = 1;
	private static final int DATA_POINTS = 10000;
	private static final double SCALE_FACTOR = 6;
	private static final int DEFAULT_SMOOTH_POINTS = 10;
	private static final double[] WML1FH_HW_BOUNDS = {-76.2, 76.2};
	private static final double[] WML1FV_HW_BOUNDS = {-76.2, 76.2};
	private static final double[] WML1DH_HW_BOUNDS  = {-76.2, 76.2};
	private static final double[] WML1DV_HW_BOUNDS = {-76.2, 76.2};

	// Objects
	private EventDataItem eventItem1 = null;
	private EventDataItem eventItem2 = null;
	private EventDataItem eventItem3 = null;
	private PeriodicWireScanProcess timer = null;
	private WSFileIO saveFile = null;

	// Variables
	private int eventCount, beamCount, eventType;
	private boolean bgTaken, dataTaken, wireInPosition;
	private boolean abortProcess, dataProcessed, sssResetEventLock;
	private boolean sssBGEventLock, sssDataEventLock, sssPeriodicLock, headerWritten;
	private ApplicationFrame parentFrame;
	private ApplicationPanel parentPanel;
	private WSApplicationPanel controlPanel;
	private ApplicationParameters appParams;
	private TDS3xxxScopeControl wireScope;
	private WireMotorControlNew wireMotor;
	private ControlsPlot plot;
	private String dataSaveFileName, runDate, runComment,  ScopeURL;
	private Boolean useBG, smoothData;
	private String Trigger;
	private Integer TriggerTime;
	private String Chan1Wire, Chan2Wire, Chan3Wire, Chan4Wire;
	private String Chan1MCDevice, Chan2MCDevice, Chan3MCDevice, Chan4MCDevice;
	private Integer BGDataEvent, WDataCycles, WDataEvent, WDataSmoothPts;
	private Double Chan1MCStep, Chan1MCMinLimit, Chan1MCMaxLimit;
	private Double Chan2MCStep, Chan2MCMinLimit, Chan2MCMaxLimit;
	private Double Chan3MCStep, Chan3MCMinLimit, Chan3MCMaxLimit;
	private Double Chan4MCStep, Chan4MCMinLimit, Chan4MCMaxLimit;
	private int currentChannel, numberWirePositions;
	private double currentWirePosition;
	private String currentWire, currentMCDevice;
	private Double currentMCStep, currentMCMinLimit, currentMCMaxLimit, currentMCLoBound, currentMCHiBound;
	private Hashtable<String, double[]> wireHWBounds = null;
	private boolean motorsPluggedIn, inBounds;
	private int incrementCounter, delayOffset;
	private double[][] wireData = null;
	private double[][] wireSmooth = null;
	private double[][] wireDataAverage = null;
	private Integer[] peakPositions = null;
	private TreeMap<Double, ArrayList> wirePositionData = null;

	// Debug
	private boolean debug = true;

	// Constructors
	public WireScanProcess(int channel) {

		motorsPluggedIn = false;
		inBounds = true;
		incrementCounter = 0;
		delayOffset = 0;

		parentFrame = ControlsApplication.frame;
		parentPanel = ControlsApplication.panel;
		controlPanel = ApplicationPanel.layeredPanel;
		plot = ControlsApplication.getControlsPlotPanel();
		appParams = new ApplicationParameters();

		if(appParams.isDefined()) {
			useBG  = new Boolean(appParams.getApplicationParameter("BGDataUse").toString()).booleanValue();
			smoothData  = new Boolean(appParams.getApplicationParameter("WDataSmooth").toString()).booleanValue();
			motorsPluggedIn  = new Boolean(appParams.getApplicationParameter("MotorsPluggedIn").toString()).booleanValue();
			ScopeURL  = new String(appParams.getApplicationParameter("ScopeURL").toString());
			Trigger  = new String(appParams.getApplicationParameter("Trigger").toString());
			TriggerTime  = new Integer(appParams.getApplicationParameter("TriggerTime").toString());
			Chan1Wire  = new String(appParams.getApplicationParameter("Chan1Wire").toString());
			Chan2Wire  = new String(appParams.getApplicationParameter("Chan2Wire").toString());
			Chan3Wire  = new String(appParams.getApplicationParameter("Chan3Wire").toString());
			Chan4Wire  = new String(appParams.getApplicationParameter("Chan4Wire").toString());
			Chan1MCDevice  = new String(appParams.getApplicationParameter("Chan1MCDevice").toString());
			Chan2MCDevice  = new String(appParams.getApplicationParameter("Chan2MCDevice").toString());
			Chan3MCDevice  = new String(appParams.getApplicationParameter("Chan3MCDevice").toString());
			Chan4MCDevice  = new String(appParams.getApplicationParameter("Chan4MCDevice").toString());
			// The background and data clock event numbers are stored as hex text, so "1F" becomes
			// event 31.
			BGDataEvent  = new Integer(Integer.valueOf(appParams.getApplicationParameter("BGDataEvent").toString(), 16).intValue());
			WDataCycles  = new Integer(appParams.getApplicationParameter("WDataCycles").toString());
			WDataEvent  = new Integer(Integer.valueOf(appParams.getApplicationParameter("WDataEvent").toString(), 16).intValue());
			WDataSmoothPts  = new Integer(appParams.getApplicationParameter("WDataSmoothPts").toString());
			Chan1MCStep  = new Double(appParams.getApplicationParameter("Chan1MCStep").toString());
			Chan1MCMinLimit  = new Double(appParams.getApplicationParameter("Chan1MCMinLimit").toString());
			Chan1MCMaxLimit  = new Double(appParams.getApplicationParameter("Chan1MCMaxLimit").toString());
			Chan2MCStep  = new Double(appParams.getApplicationParameter("Chan2MCStep").toString());
			Chan2MCMinLimit  = new Double(appParams.getApplicationParameter("Chan2MCMinLimit").toString());
			Chan2MCMaxLimit  = new Double(appParams.getApplicationParameter("Chan2MCMaxLimit").toString());
			Chan3MCStep  = new Double(appParams.getApplicationParameter("Chan3MCStep").toString());
			Chan3MCMinLimit  = new Double(appParams.getApplicationParameter("Chan3MCMinLimit").toString());
			Chan3MCMaxLimit  = new Double(appParams.getApplicationParameter("Chan3MCMaxLimit").toString());
			Chan4MCStep  = new Double(appParams.getApplicationParameter("Chan4MCStep").toString());
			Chan4MCMinLimit  = new Double(appParams.getApplicationParameter("Chan4MCMinLimit").toString());
			Chan4MCMaxLimit  = new Double(appParams.getApplicationParameter("Chan4MCMaxLimit").toString());
		}

		// Set up hash table for wire hardware bounds
		wireHWBounds  = new Hashtable<String, double[]>();
		wireHWBounds.put("B:WML1FH", WML1FH_HW_BOUNDS);
		wireHWBounds.put("B:WML1FV", WML1FV_HW_BOUNDS);
		wireHWBounds.put("B:WML1DH", WML1DH_HW_BOUNDS);
		wireHWBounds.put("B:WML1DV", WML1DV_HW_BOUNDS);

		// Set wire info vars
		initWireInfo(channel);

		// Create scope instance
		wireScope = new TDS3xxxScopeControl(ScopeURL, true);
		// Gives the new scope connection 100 ms before the first query.
		pause(100);

		// Check connection to scope
		wireScope.tds3xxxGetInstrumentID();
		// A nonzero status skips all further setup, so no observers or timer are started for this
		// instance.
		if(wireScope.tds3xxxGetStatus() != 0) {
			JOptionPane.showMessageDialog(null, "Unable to connect to scope!", "Scope Connection", JOptionPane.ERROR_MESSAGE);
			parentFrame.putStatus("Unable to connect to scope!");
			parentFrame.putMessage("Unable to connect to scope!");
			abortProcess = true;
		} else {
			// Set file save variables
			runDate = controlPanel.getStartTime();
			runComment = controlPanel.getComment();

			// Get position of trigger
			delayOffset = getTrigDelayPosition();

			// Initialize Controls Plot Window
			initializePlot();

			// Initialize file IO object
			saveFile = new WSFileIO();
			dataSaveFileName = controlPanel.getFileName();

			// Initialize variables for wire scan process
			initWireScan(dataSaveFileName);

			// Set up observable objects and add observers
			initObserverEvents();
		}
	}

	/*
	* This method pauses the calling thread for a given period
	*/
	private void pause(long millis) {
		try {
			// An interrupt is printed and otherwise ignored, so the pause may end early.
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/*
	* This method sets the current wire scan parameters for the
	* specific channel passed by the constructor
	*/
	private void initWireInfo(int channel) {
		currentChannel = channel;

		switch (channel) {
			case 1:
				currentWire = Chan1Wire;
				currentMCDevice = Chan1MCDevice;
				currentMCStep = Chan1MCStep;
				currentMCMinLimit = Chan1MCMinLimit;
				currentMCMaxLimit = Chan1MCMaxLimit;
				break;
			case 2:
				currentWire = Chan2Wire;
				currentMCDevice = Chan2MCDevice;
				currentMCStep = Chan2MCStep;
				currentMCMinLimit = Chan2MCMinLimit;
				currentMCMaxLimit = Chan2MCMaxLimit;
				break;
			case 3:
				currentWire = Chan3Wire;
				currentMCDevice = Chan3MCDevice;
				currentMCStep = Chan3MCStep;
				currentMCMinLimit = Chan3MCMinLimit;
				currentMCMaxLimit = Chan3MCMaxLimit;
				break;
			case 4:
				currentWire = Chan4Wire;
				currentMCDevice = Chan4MCDevice;
				currentMCStep = Chan4MCStep;
				currentMCMinLimit = Chan4MCMinLimit;
				currentMCMaxLimit = Chan4MCMaxLimit;
				break;
			default:
				break;
		}

		// Establish upper and lower limits for motion controller
		double[] bounds = wireHWBounds.get(currentMCDevice);
		currentMCLoBound = bounds[0];
		currentMCHiBound = bounds[1];

		// Get number of wire steps betwen min and max wire positons
		numberWirePositions = (int)Math.ceil((currentMCMaxLimit - currentMCMinLimit)/currentMCStep);

		// Set up motion controller
		if(motorsPluggedIn) {
			wireMotor = new WireMotorControlNew(currentMCDevice, currentMCLoBound, currentMCHiBound, currentMCStep, currentMCMinLimit, currentMCMaxLimit);
		}
	}

	/*
	* This metod initilized wire scan process variables and
	* default values
	*/
	private void initWireScan(String fileName) {
		beamCount = 0;
		eventCount = 0;
		wireInPosition = false;
		dataTaken = false;
		// With no background wanted, bgTaken starts true so the data event gate never waits for
		// one.
		if(useBG) {
			bgTaken = false;
		}
		else {
			bgTaken = true;
		}
		dataProcessed = false;
		abortProcess = false;
		sssPeriodicLock = false;
		sssDataEventLock = false;
		sssBGEventLock = false;
		sssResetEventLock = false;
		headerWritten = false;

		// Setup scope channel defaults
		initScopeDefaults();

		// Setup array for average wire data
		wireDataAverage = new double[DATA_POINTS][2];

		// Initialize wirePositionData structure
		wirePositionData = new TreeMap<Double, ArrayList>();

		// Move wires to lower bound position
		moveWireIntoPosition();

		// Set flag
		wireInPosition = true;

		// Open wire scan profile file
		saveFile.openWSFileForWrite(fileName);

		// Initialize progress bar
		controlPanel.initProgressBar(0, numberWirePositions);
	}
	/*
	* This method initilizes the observable objects and adds
	* appropriate obsevers
	*/
	private void initObserverEvents() {

		// Initialize the observable objects
		if(useBG) {
			// Only the background event is observed when background subtraction is used.
			eventItem1 = new EventDataItem();
			eventItem1.add(new ClockEvent(BGDataEvent.intValue()), this);
			eventItem1.startObserving(new gov.velvetro.controls.daq.datasource.AcceleratorSource(),0);
		}
		eventItem2 = new EventDataItem();
		eventItem2.add(new ClockEvent(WDataEvent.intValue()), this);
		eventItem2.startObserving(new gov.velvetro.controls.daq.datasource.AcceleratorSource(),0);
		eventItem3 = new EventDataItem();
		eventItem3.add(new ClockEvent(RESET_EVENT), this);
		eventItem3.startObserving(new gov.velvetro.controls.daq.datasource.AcceleratorSource(),0);

		// Initialize timer
		timer = new PeriodicWireScanProcess(PERIOD);
		timer.start();
	}

	/*
	* This method sets the scope's channel defaults
	*/
	private void initScopeDefaults() {
		// Initialize scope
		wireScope.tds3xxxSendScopeCommand("VERBOSE ON");
		pause(100);
		// The scope record length equals DATA_POINTS, so full reads fit wireDataAverage.
		wireScope.tds3xxxSendScopeCommand("HOR:RECORD " + DATA_POINTS);
		pause(100);
		wireScope.tds3xxxSendScopeCommand("HOR:DEL:STATE OFF");
		pause(100);
		wireScope.tds3xxxSendScopeCommand("ZOO:STATE OFF");
		pause(100);
		for(int i = 1; i <= 4; i++) {
			wireScope.tds3xxxSendScopeCommand("CH" + i + ":OFFS 0.0");
			pause(100);
			wireScope.tds3xxxSendScopeCommand("CH" + i + ":DESK 0.0");
			pause(100);
			wireScope.tds3xxxSendScopeCommand("CH" + i + ":PROB 1.0");
			pause(100);
			wireScope.tds3xxxSendScopeCommand("CH" + i + ":YUNIT 'V'");
			pause(100);
			wireScope.tds3xxxSendScopeCommand("CH" + i + ":INV OFF");
			pause(100);
		}

		// Set scope math to the current channel minus REF1 waveform
		if(useBG) {
			// The math waveform subtracts REF1, which takeBGData refills from this channel before
			// each data cycle.
			wireScope.tds3xxxSendScopeCommand("MATH:TYPE DUAL;:MATH:DEFINE 'CH" + currentChannel + "-REF1'");
			pause(100);
			wireScope.tds3xxxSendScopeCommand("SELECT:MATH ON");
			pause(100);
		}
	}

	/*
	* This method stops the observable objects from checking
	* to see if the conditions for an event occurred and
	* removes all observers
	*/
	public void stopWireScan() {
		if(eventItem1 != null)
			eventItem1.stopObserving();
		if(eventItem2 != null)
			eventItem2.stopObserving();
		if(eventItem3 != null)
			eventItem3.stopObserving();
		if(timer != null)
			timer.stop();
		if(saveFile != null)
			saveFile.closeWSFileWrite();
		// Observers, timer and file are shut down before the wire moves out, so no handler writes
		// after the file closes.
		wireScope.finalize();
		moveWireOut();
		// Fills the progress bar whatever step the scan reached.
		controlPanel.updateProgressBar(numberWirePositions);
	}

	/*
	* This method is part of the DataEvent Observer.
	* It determines which event has occurred
	*/
	public void update(DataEvent dataEvent, DataEvent clockEvent) {
		// determine event type
		int clockEventNumber = ((ClockEvent)clockEvent).getClockEventNumber();
		// An unmatched event number leaves eventType at its last value. A number matching several
		// checks takes the last one, so data beats background and background beats reset.
		if(clockEventNumber == RESET_EVENT)
			eventType = RESET_EVENT_TYPE;
		if(clockEventNumber == BGDataEvent.intValue())
			eventType = BG_EVENT_TYPE;
		if(clockEventNumber == WDataEvent.intValue())
			eventType = DATA_EVENT_TYPE;

		// Call event handler
		processOnEvent(eventType);
	}

	/*
	* This method handles the event data for the observers
	* The event handler decides what action to take based on
	* whether an event is of the reset, background, or data type
	*/
	private void processOnEvent(int type) {
		switch (type) {
			// Case for when RESET event is detected
			case RESET_EVENT_TYPE:
				// Check to see if process is already running
				if (sssResetEventLock==true)
					return;
				// Each lock guards against re-entry for its own event type. Returning on abort
				// leaves the lock set, so later events of that type return at once.
				sssResetEventLock = true;
				if (debug) { System.out.println("Detected RESET event."); };

				// Check to see if abort is true
				if (abortProcess==true) {
					abortProcess();
					return;
				}

				sssResetEventLock=false;
				break;

			// Case for when BACKGROUND Event is detected
			case BG_EVENT_TYPE:
				// Check to see if process is already running
				if (sssBGEventLock==true)
					return;
				sssBGEventLock = true;
				if(debug) { System.out.println("Detected BACKGROUND event."); };

				// Check to see if abort is true
				if (abortProcess==true) {
					abortProcess();
					return;
				}

				if (wireInPosition==true) {
					if (useBG==true) {
						// Background is saved only on every second background event while the wire
						// is in position. The count resets whether or not the save worked.
						eventCount++;
						if (eventCount==2) {
							if (takeBGData()) {
								if(debug) { System.out.print("Background data taken."); };
								bgTaken = true;
							}
							eventCount=0;
						}
					}
					else {
						bgTaken = true;
					}
				}
				sssBGEventLock = false;
				break;

			// Case for when DATA Event is detected
			case DATA_EVENT_TYPE:
				// Check to see if process is already running
				if (sssDataEventLock==true)
					return;
				sssDataEventLock = true;
				if(debug) { System.out.println("Detected DATA event."); };

				// Check to see if abort is true
				if (abortProcess==true) {
					abortProcess();
					return;
				}

				// Data needs the wire in position and, with background on, a fresh background
				// since the last data cycle.
				if ((wireInPosition==true &&  bgTaken==true)) {
					beamCount++;
					if ((dataTaken==false && beamCount<=WDataCycles.intValue())) {
						if (takeWireData(beamCount)) {
							if(debug) { System.out.println("Wire data taken."); };

							if(useBG) {
								// Forces a new background save before the next data cycle.
								bgTaken = false;
							}

							// After WDataCycles good reads, control passes to the timer, which
							// processes and then steps the wire.
							if(beamCount==WDataCycles.intValue()) {
								dataTaken = true;
								wireInPosition = false;
								beamCount = 0;
							}
						}
						else {
							// A failed read does not count, so the same cycle number is retried on
							// the next data event.
							beamCount--;
						}
					}
				}
				sssDataEventLock=false;
				break;

			default:
				break;
		}
	}

	/*
	* This method will issue the command to move the
	* wire out of the beam
	*/
	private void moveWireOut() {
		controlPanel.writeStatus("Moving wire out of beam.");
		if(motorsPluggedIn) {
			wireMotor.wireToOutPosition();
		}
	}

	private void moveWireIntoPosition() {
		controlPanel.writeStatus("Moving wire into position.");
		if(motorsPluggedIn) {
			wireMotor.wireToBoundPosition();
		}
	}

	/*
	* This method increments the wire forward.
	* It returns false once the wire can no longer be stepped.
	*/
	private boolean incrementWirePosition() {
		boolean atBounds;
		int interval = 10;

		controlPanel.writeStatus("Moving wire to next position.");

		incrementCounter++;
		if(motorsPluggedIn) {
			controlPanel.updateProgressBar(incrementCounter);
			// True means the wire reached another position. False ends the scan in
			// actionPerformed.
			atBounds = wireMotor.wireStep();
		}
		else {
			if(debug) { System.out.println("======Wire move increment count " + incrementCounter); };
			// Without motors, every tenth call reports the end of travel. The bar is scaled to
			// that, so 7 positions at call 5 show 35/10 = 3.
			controlPanel.updateProgressBar((incrementCounter*numberWirePositions)/interval);

			if((incrementCounter%interval)==0) {
				inBounds = false;
			}
			else {
				inBounds = true;
			}
			atBounds = inBounds;
		}
		return atBounds;
	}

	/*
	* This method initializes the controls plot
	*/
	private void initializePlot() {
		// Initialize controls plot with panel and name
		plot.initControlsPlot(currentWire, runDate, runComment);
		plot.showControlsPlotFrame(true);
	}

	/*
	* This method updates the controls plot with the latest wire data
	*/
	private void updatePlot() {
		// Update plot with current array of processed wire data
		plot.displayControlsPlotRealTime(wirePositionData);
	}

	/*
	* This method handles cleanup for Wire scan process Failures
	*/
	private void abortProcess() {
		parentFrame.stopApp(false);
	}

	/*
	* This method handles cleanup for Wire scan process Completion
	*/
	private void endProcess() {
		parentFrame.stopApp(false);
	}

	/*
	* This method saves the current channel's waveform on the Tek Scope into REF1 as background
	*/
	private boolean takeBGData() {
		if(wireScope.tds3xxxGetStatus()!=0) {
			return false;
		}
		else {
			wireScope.tds3xxxSendScopeCommand("SAVE:WAVEFORM CH" + currentChannel + ",REF1");
			return true;
		}
	}

	/*
	* This method takes the data from the current scope channel after the beam
	* based on the trigger occurs and the wire should be in the beam.
	* If background subtraction needs to be taken into account, the method will
	* read the math waveform (channel minus REF1) from the scope
	*/
	private boolean takeWireData(int beamNumber) {
		if(wireScope.tds3xxxGetStatus()!=0) {
			return false;
		}
		else {
			// Check to see if there was a background taken
			try {
				if(useBG) {
					// Channel 9 is the scope's math waveform
					wireData = wireScope.tds3xxxReadChannel(9, DATA_POINTS, START_POINT, DATA_POINTS);

				}
				else {
					wireData = wireScope.tds3xxxReadChannel(currentChannel, DATA_POINTS, START_POINT, DATA_POINTS);
				}
			} catch (Exception e) {
				return false;
			}

			if(wireData!=null) {
				if(smoothData)
					wireData = WSDataUtilities.smoothData(wireData, WDataSmoothPts.intValue());

				// Average size of waveform
				int counter = wireData.length;

				// Sum current beam wireData
				for(int i = 0; i < counter; i++) {
					if(beamNumber>1)
						wireDataAverage[i][1] = (wireDataAverage[i][1]*(beamNumber-1) + wireData[i][1])/beamNumber;
					else {
						// The first cycle overwrites whatever the previous wire position left in
						// the average.
						wireDataAverage[i][0] = wireData[i][0];
						wireDataAverage[i][1] = wireData[i][1];
					}
				}
				return true;
			}
			else {
				return false;
			}
		}
	}

	/*
	* This method gets the location of the trigger in the
	* physical waveform as a percentage of the capture window.
	*/
	private int getTrigDelayPosition() {
		int delayPosition;
		Double position;
		String queryResponse = "";

		queryResponse =  wireScope.tds3xxxSendQueryCommand("HOR:TRIG:POS?");
		pause(100);

		// The scope replies with a percentage, and a non-numeric reply throws here.
		position = Double.valueOf(queryResponse);
		position = new Double(position.doubleValue()/100);
		// Turns the percentage into a sample index, so 50 gives 0.5 * 10000 = 5000.
		delayPosition = (int)(DATA_POINTS*position.doubleValue());
		return delayPosition;
    }

	/*
	* This method writes the wire data to the profile file and processes it.
	* The method also adds the current wirePosition to the master tree map
	* of wire data
	*/
	private void processWireData(double position, double wireData[][]) {

		// Write header in wire profile file
		if(!headerWritten) {
			// Needs at least two rows. The step is the spacing of the sample axis.
			double stepSize = wireData[1][0] - wireData[0][0];

			saveFile.writeWSFile(currentWire + "\n");
			saveFile.writeWSFile(runDate + "\n");
			saveFile.writeWSFile(runComment + "\n");
			saveFile.writeWSFile(Trigger + " " + TriggerTime + "\n");
			saveFile.writeWSFile(numberWirePositions + " " + currentMCStep + "\n");
			// this.wireData is the field holding the last raw read, not the averaged array passed
			// in.
			saveFile.writeWSFile(this.wireData.length + " " + stepSize + "\n");
			// The second number is the smoothing point count used at acquisition, or 0 when none
			// was used.
			if(!smoothData)
				saveFile.writeWSFile(delayOffset + " " + 0 + "\n");
			else
				saveFile.writeWSFile(delayOffset + " " + WDataSmoothPts + "\n");
			saveFile.writeWSFile("=========================================================\n");
			saveFile.writeWSFile("=========================================================\n");
			headerWritten = true;
		}

		// Write data of current wire position into wire profile file
		saveFile.writeWSFileFormatted("%G\n", position);
		int counter = wireData.length;
		for (int i = 0; i < counter; i++) {
			saveFile.writeWSFileFormatted("%G\n", wireData[i][1]);
		}
		saveFile.writeWSFile("========================================\n");

		// Smooth data if selected
		if(!smoothData) {
			if(plot.getControlsPlotSmoothing()) {
				WSDataUtilities.processData(position, WSDataUtilities.smoothData(wireData, DEFAULT_SMOOTH_POINTS), SCALE_FACTOR, DEFAULT_SMOOTH_POINTS, delayOffset, wirePositionData);
			}
			else {
				WSDataUtilities.processData(position, wireData, SCALE_FACTOR, 0, delayOffset, wirePositionData);
			}
		}
		else {
			// Process data
			WSDataUtilities.processData(position, wireData, SCALE_FACTOR, WDataSmoothPts.intValue(), delayOffset, wirePositionData);
		}

		// Display current wire data in controls plot
		updatePlot();
	}

	/**
	 * Fires every PERIOD ms (2000) on the Swing event thread, so processing and stepping never
	 * overlap each other, but they can interleave with clock event callbacks.
	 */
	class PeriodicWireScanProcess extends Timer implements ActionListener {
		PeriodicWireScanProcess(int delay) {
			super(delay, null);
			addActionListener(this);
		}
		public void actionPerformed(ActionEvent event) {

			// Check to see if process is already running
			if (sssPeriodicLock==true)
				return;
			sssPeriodicLock = true;
			if(debug) { System.out.println("Running periodic process."); };

			// Check to see if abort is true
			if (abortProcess==true) {
				abortProcess();
				return;
			}

			// Check to see if there are data to collect
			if (dataTaken == true) {
				if (dataProcessed == false) {
					controlPanel.writeStatus("Processing wire data.");

					// Process current wire data
					currentWirePosition = controlPanel.getPosition();

					// Process wire data and add result to wirePositionData structure
					processWireData(currentWirePosition, wireDataAverage);

					// Set Data processed flag to true
					dataProcessed = true;

					if(debug) { System.out.println("Processing wire data."); };

					// Display peak positions if debug is true
					if(debug) {
						if(peakPositions != null) {
							if(peakPositions.length > 20) {
								System.out.println("Some turns found\n========================");
								for(int i = 0; i < 20; i++) {
									System.out.println("peakPositions[" + i + "]:\t" + peakPositions[i]);
								}
								System.out.println("End of turns\n========================");
							}
						}
					}

					// Display raw and processed wire data if debug is true
					if(debug) {
						System.out.println("Sample of data\n========================");
						for(int i = 0; i < 20; i++) {
							System.out.println("wireDataAverage[" + i + "][0]:\t" + wireDataAverage[i][0]);
							System.out.println("wireDataAverage[" + i + "][1]:\t" + wireDataAverage[i][1]);
						}
						System.out.println("End of sample\n========================");
					}
				}
				else {
					// Move wire to the next position once the data are processed
					if (wireInPosition == false) {
						if(incrementWirePosition()) {
							if(debug) { System.out.println("Incrementing wire position"); };
							wireInPosition = true;
							// Clearing both flags lets the data event handler collect a new set of
							// cycles at the new position.
							dataTaken = false;
							dataProcessed = false;
							controlPanel.writeStatus("Taking more data.");
						}
						else {
							if(debug) { System.out.println("Ending scan process"); };
							endProcess();
						}
					}
				}
			}
			sssPeriodicLock = false;
		}
	}
}
