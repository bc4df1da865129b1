/*
 * Runs data acquisition for one plot window and feeds the results to the plot, its grid panel and
 * the owning FTPFrame. The constructor picks a plot type from the plot's class name. One of the
 * startJob overloads then builds and starts a DaqJob, or a DMQ reading job through startDMQ, for a
 * list of device names whose rows come from nameHT. Data comes back through reading, setting,
 * readings and plotData. These store samples in shared buffers: savedDataA and savedTimeA for
 * scalar rows, the savedWaveA ring for arrays and savedMicros for FTP times. They compare
 * statusBits with deviceBits, or status with deviceMap, so that dataIndex advances only after
 * every expected device has reported. setFrame supplies the frame, grid panel and status widget
 * that most paths use, setDataSize allocates the scalar buffer, redrawData replays stored data,
 * getLogData loads logged data, and cancel, stopJob and bufferFull end or wrap collection.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.OsdaD44Exception;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerFoundLoggedDevice;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.SnapShotSpecificationEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.fe.irm.ParamPage.DBDataAccess;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedArray;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.xmlrpc.XmlRpcClient;

public class JobControl implements ReadingCallback, SettingCallback,
		ReadingArrayCallback, PlotCallback, FTPConstants {

	/**
	 * The plot that receives firstPoint and updatePlot calls; its class name decides plotType in
	 * the constructor.
	 */
	PlotAdapter plot;

	/**
	 * Grid panel taken from the frame in setFrame; holds the x position, horizontal spacing and
	 * text marks that the callbacks update.
	 */
	GridPanel gridPanel;

	/**
	 * The same object as plot, cast to DataLogPlot, and set only when the constructor chose
	 * DATALOG.
	 */
	DataLogPlot plotAdapter;

	/**
	 * Plot option read from a MemoryPlot when the FTP and Memory startJob sets up a MEMORY plot.
	 */
	PlotOption plotOption;

	/**
	 * Status-bar widget named "Status" from the frame; buffer wrap and saved-data messages go
	 * here.
	 */
	ControlsWidget widget;

	/**
	 * Created in setFrame; the callbacks use it to report device error codes.
	 */
	ShowErrorDialog showErrorDialog;

	/**
	 * True until the first complete set of readings arrives, so reading() calls plot.firstPoint
	 * once before switching to updatePlot; reset and a buffer wrap set it back.
	 */
	boolean firstTime;

	/**
	 * saveData true means collection stops when the 30000-sample buffer fills, false makes
	 * bufferFull wrap to index 0; SaveDataThread sets it from the user's answer. plotStopped makes
	 * every data callback return at once. persistence makes the array callbacks redraw the
	 * previous wave before the new one.
	 */
	boolean frameValid = false, paused = false, displayEvent = false,
			saveData = true, plotStopped = false, bufferFull = false,
			newError = false, persistence = false, continusSave = false,
			displayReadings = true;

	/**
	 * Bit masks for array plots: the FTP and Memory startJob sets bit i of deviceMap for each
	 * device, readings() sets bit i of status as device i reports, and a full set has arrived when
	 * the two are equal.
	 */
	long deviceMap, status, lastStatus;

	/**
	 * count holds the row count given to setDataSize, and redrawData reuses start as its replay
	 * position.
	 */
	int count, start, msError = 50, // timestamp gap threshold for diagnostics
			lastMinute, readingsIndex = 0;

	/**
	 * newReadings holds the latest value of each row and is passed whole to the plot; snapHSpaces
	 * gives redrawData a horizontal spacing per device for SNAPSHOT plots.
	 */
	double[] newReadings, snapHSpaces;

	/**
	 * stepZero is the horizontal spacing of the first logged device in getLogData and the
	 * reference for later ones; totalTimeLeft is in seconds; digRate is set by setFreq and by the
	 * snapshot startJob.
	 */
	double stepZero = 0., totalTimeLeft, lastReading = 0, digRate;

	/**
	 * The job event of the latest scalar or FTP/Memory start; each such startJob replaces it.
	 */
	DataEvent event = null;

	/**
	 * Frame given to setFrame; when it is null, frameValid is false.
	 */
	FTPFrame ftpFrame = null;

	DBDataAccess db;

	/**
	 * The running DaqJob; set by the startJob overloads and set back to null by stopJob, and
	 * cancel stops it only when it is not null.
	 */
	DaqJob job = null;

	/**
	 * DMQ reading job made by startDMQ; cancel disposes it when the frame uses DMQ.
	 */
	ReadingJob readingJob = null;

	/**
	 * readSetScaling is the scaling built last; rsScalings keeps one per row, filled by setScaling
	 * and used by reading() to convert values to volts.
	 */
	ReadSetScaling readSetScaling = null, rsScalings[];

	/**
	 * Holds the values fetched from the logger by getLogData.
	 */
	D44Variable varD44 = new D44Variable();

	DaqClient daqClient;

	/**
	 * Built from the Once_Plus time span and shared by every FTPRequest of that job.
	 */
	FTPScope ftpScope = null;

	/**
	 * readings() moves waveIndex back to 0 when it reaches this count, so each device keeps its
	 * latest MAXWAVES waves.
	 */
	final int MAXWAVES = 50; // Memory plot waveform buffer size

	final int WAVEBUFFEREND = MAXWAVES - 1;

	/**
	 * Next sample slot: reading() adds one per complete set, the FTP and snapshot callbacks add
	 * the batch length, and a wrapping bufferFull resets it to 0.
	 */
	public int dataIndex;

	/**
	 * waveIndex holds the next ring slot per device in savedWaveA; savedWaveCount counts stored
	 * waves up to MAXWAVES; blinkCount counts toward blinkRate; row is the row of the last scalar
	 * reading; savedEvents holds an event code per sample index when several events are used.
	 */
	int deviceCount = 0, savedWaveCount = 0, savedWaveIndex = 0,
			blinkCount, blinkRate, mulEvents[], waveIndex[], row = 0,
			plotType = TIME, savedEvents[];

	/**
	 * Array data indexed [device][wave slot][point], the slot taken from waveIndex.
	 */
	double[][][] savedWaveA = null;

	/**
	 * Scalar or FTP samples indexed [row][sample]; setDataSize allocates 30000 per row, the
	 * Once_Plus startJob 2000 per second of span.
	 */
	public double[][] savedDataA = null;

	/**
	 * Static, so logged values are shared by every JobControl; one row per device index.
	 */
	static double[][] logData;

	/**
	 * Logged times in milliseconds per device; getLogData allocates all rows while this is still
	 * null.
	 */
	long[][] timeMs;

	/**
	 * Time in ms per sample or wave slot; reading() stores it only for row 0.
	 */
	long[] savedTimeA = null;

	/**
	 * Client rebuilt each time setScaling or setFreq queries the XML-RPC reading service.
	 */
	XmlRpcClient xmlrpc;

	/**
	 * Clock events for a snapshot trigger; events[0] > 0 also selects the event-based size formula
	 * in redrawData.
	 */
	byte[] events = new byte[1];

	Vector<String> names;

	/**
	 * Maps a device name, with "[n]" for an array element, to its row; every callback uses it to
	 * find where a value belongs.
	 */
	Hashtable<Object, Integer> nameHT;

	/**
	 * Replacement device name per row; startJob uses it in place of the listed name when an entry
	 * exists.
	 */
	Hashtable<Object, String> extensionHT;

	// only report error once
	Vector<Integer> errorVector = new Vector<Integer>();

	/**
	 * Units label per row, from ReadSetScaling or "Volts".
	 */
	String[] unitsString;

	String plotName;

	/**
	 * Decimal rows use format, the others the scientific format2; both write into sbuf.
	 */
	DecimalFormat format, format2;

	FieldPosition fieldPosition;

	/**
	 * Reused output buffer, emptied before each formatted reading.
	 */
	StringBuffer sbuf;

	/**
	 * lastTime is set when a job starts and then holds the time of the previous device-0 array
	 * reading for gap traces; savedMicros holds FTP sample times in microseconds per row.
	 */
	long lastnano, lastTime, savedMicros[][];

	/**
	 * Message text for the SaveDataThread dialog.
	 */
	final String BUFFERTEXT = "<html><p>Do you want to STOP when buffer full?<br>"
			+ "If NO, buffer will wrap.</p></html>";

	// to identify when completed == deviceCount
	BitSet deviceBits, statusBits;

	/**
	 * 
	 * JobControl Constructor
	 * 
	 */
	public JobControl(PlotAdapter plot) {
		// When ClassBugs.isClassBugs() is true, the argument is recorded and a trace printed; most
		// methods below start the same way.
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = plot.toString();
			ClassBugs.printTrace(this.getClass(), "JobControl");
		}
		// With a null plot, plotType stays TIME and plot stays null, so redrawData returns false.
		if (plot != null) {
			this.plot = plot;
			plotName(plot.toString());
			// Later matches overwrite earlier ones, so the order matters. A name containing
			// "DataLog" also contains "Log", and it ends as DATALOG only because that test comes
			// later. "Strip" is tested last and wins over any other match. A name that matches
			// nothing keeps TIME.
			if (plotName.indexOf("Time") != -1)
				plotType = TIME;
			if (plotName.indexOf("FTP") != -1)
				plotType = FTP;
			if (plotName.indexOf("Memory") != -1)
				plotType = MEMORY;
			if (plotName.indexOf("Log") != -1)
				plotType = LOG10;
			if (plotName.indexOf("DataLog") != -1)
				plotType = DATALOG;
			if (plotName.indexOf("XY") != -1)
				plotType = XY;
			if (plotName.indexOf("Bar") != -1)
				plotType = BAR;
			if (plotName.indexOf("SS") != -1)
				plotType = SNAPSHOT;
			if (plotName.indexOf("Strip") != -1)
				plotType = STRIPCHART;
			// Only a DATALOG plot is known to be a DataLogPlot, so the cast is guarded by the
			// type.
			if (plotType == DATALOG)
				plotAdapter = (DataLogPlot) plot;
		}
		// "#.00" turns 3.14159 into "3.14" and 0.5 into ".50"; "#.##E0" turns 0.000123 into
		// "1.23E-4".
		format = new DecimalFormat("#.00");
		format2 = new DecimalFormat("#.##E0");
		this.fieldPosition = new FieldPosition(1);
		this.sbuf = new StringBuffer("");
		// Sizes the per-row arrays for 16 rows until a startJob resizes them.
		reset(16);
	}

	/**
	 * 
	 * Get Text String from Class Name
	 * 
	 */
	public String plotName(String name) {
		// Keeps the text after the last dot, so "pkg.TimePlot" gives "TimePlot".
		String[] splitString = name.split("\\.");
		plotName = splitString[splitString.length - 1];
		return plotName;
	}

	/**
	 * 
	 * Print startJob with plot name
	 * 
	 */
	private void printStart() {
		if (ClassBugs.isClassBugs())
			ClassBugs.printTrace(this.getClass(), "printStart");
		System.out.println("job start for " + plotName);
	}

	/**
	 * 
	 * updateStatusBar : display TimeLeft
	 * 
	 */
	private void upDateStatusBar() {

		// Hours above one hour, minutes otherwise: 5400 s shows "1.50 Hrs.", 1800 s shows "30.00
		// Mns.".
		if (totalTimeLeft > 3600.) {
			double d = totalTimeLeft / 3600.;
			widget.setText("Buffer will wrap in " + format.format(d) + " Hrs.");
		} else {
			double d = totalTimeLeft / 60.;
			widget.setText("Buffer will wrap in " + format.format(d) + " Mns.");
		}
	}

	/**
	 * 
	 * startJob for Property
	 * 
	 */
	public DaqJob startJob(Vector<String> names,
			Hashtable<Object, Integer> nameHT, DaqUser user, int eventCode,
			int deltaTime) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[5];
			ClassBugs.arguments[0] = names.toString();
			ClassBugs.arguments[1] = nameHT.toString();
			ClassBugs.arguments[2] = user.toString();
			ClassBugs.arguments[3] = Integer.toHexString(eventCode);
			ClassBugs.arguments[4] = new Integer(deltaTime);
			ClassBugs.printTrace(this.getClass(), "startJob");
		}
		// reset sizes the per-row arrays to the name count and clears the completion bits before
		// any device is added.
		reset(names.size());
		this.nameHT = nameHT;
		this.names = names;
		// A pending Once_Plus state is cleared through the frame menu before a scalar job starts.
		if (frameValid) {
			gridPanel.textIndex = 0;
			if (gridPanel.oncePlusState)
				ftpFrame.menuItem_stateChanged(6, 2);
			widget.setText("");
		}
		newReadings = new double[names.size()];
		// Time slots for 30000 samples; savedDataA is not allocated here and comes from
		// setDataSize.
		savedTimeA = new long[30000];
		saveData = true;
		DaqJobControl control = new DaqJobControl();
		AcceleratorSource source = new AcceleratorSource();
		DelegatingCallbackDisposition dispo = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		AcceleratorDevice device = null;
		String deviceName;
		// Each non-empty name adds a device to one item and marks row j in deviceBits, so
		// reading() knows how many rows make a full set.
		for (int j = 0; j < names.size(); j++) {
			deviceName = names.elementAt(j).trim();
			// An empty name is skipped entirely, so its bit is not set and it is not counted
			// toward completion.
			if (deviceName.length() == 0)
				continue;
			// Names shorter than 9 characters get scaling, full scale and units through
			// setScaling.
			if (deviceName.length() < 9)
				setScaling(j, deviceName);
			// With eventCode -1 each device is requested once per event in ftpFrame.mulEvents, so
			// one row receives readings from several events.
			if (eventCode == -1) {
				mulEvents = ftpFrame.mulEvents;
				for (int i = 0; i < mulEvents.length; i++)
					item.addDevice(new AcceleratorDeviceOnEvent(deviceName,
							new ClockEvent(mulEvents[i])));
			} else {
				// Hashtable.get autoboxes j, so the replacement is looked up by row number.
				if (extensionHT != null && extensionHT.get(j) != null)
					deviceName = extensionHT.get(j);
				// Reads use property 12 and the PRREAD default length; a name with '_' as its
				// second character is a setting, read with property 13 and the PRSET length.
				int index = 12, count = 0;
				boolean ssdn = false;
				if (deviceName.charAt(1) == '_') {
					ssdn = true;
				}
				// String.replace swaps every occurrence of that character, so "X_AB_C" becomes
				// "X:AB:C".
				if (deviceName.charAt(1) != ':')
					deviceName = deviceName.replace(deviceName.charAt(1), ':');
				// When the device lookup throws, the trace is printed and no device is added for
				// this name.
				try {
					count = Device.getDevice(deviceName).getDefLength(
							Property.Constants.PRREAD);
					if (ssdn) {
						index = 13;
						count = Device.getDevice(deviceName).getDefLength(
								Property.Constants.PRSET);
					}
					device = new AcceleratorDevice(deviceName, index, count, 0);
					item.addDevice(device);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Marks row j as expected for the completion count in reading().
			setBitSet(j);
		}
		if (frameValid) {
			ftpFrame.vScalePanel.setIsDecimal(FTPFrame.isDecimal);
			if (plotType == TIME)
				((TimePlot) plot).setIsDecimal(FTPFrame.isDecimal);
		}
		try {
			String dlabel = "";
			// 0x100 asks for clock event 0, because 0 itself selects the periodic branch; 0xFF
			// asks for one immediate reading; any other nonzero code is a clock event.
			if (eventCode != 0) {
				if (eventCode == 0x100)
					eventCode = 0;
				if (eventCode == 0xFF)
					event = new OnceImmediateEvent();
				else
					event = new ClockEvent(eventCode);
				dlabel = "Event Data";
				blinkRate = 2;
			} else {
				// Periodic reading every deltaTime ms: 100 gives msError 90 and blinkRate 10, so
				// the label blinks once per ten complete sets.
				event = new DeltaTimeEvent(deltaTime);
				dlabel = "Rcv. Data";
				msError = (int) (deltaTime * 0.9);
				blinkRate = (int) (1. / (deltaTime * 0.001));
			}
			// For -1 the events are already attached to each device, so the job event is empty;
			// this replaces the ClockEvent(-1) made above.
			if (eventCode == -1) {
				event = new EmptyDataEvent();
				dlabel = "Event Data";
			}
			if (ClassBugs.isClassBugs()) {
				System.out.println("from = " + source);
				System.out.println("to = " + dispo);
				System.out.println("item = " + item);
				System.out.println("event = " + event);
				System.out.println("user = " + user);
				System.out.println("control = " + control);
			}
			if (frameValid) {
				// start save data Dialog Box Thread
				if ((plotType == TIME || plotType == LOG10)
						&& ftpFrame.getTriggerEvent() <= 0
						&& !ftpFrame.tabFile) {
					// Seconds to fill 30000 samples: deltaTime 100 gives 30000 × 0.1 = 3000 s.
					totalTimeLeft = 30000. / (1 / (deltaTime / 1000.));
					new Thread(new SaveDataThread()).start();
				}
				ftpFrame.toFront();
				// With DMQ no DaqJob is built, and the returned job is whatever the field already
				// held.
				if (ftpFrame.useDMQ) {
					startDMQ(eventCode, deltaTime);
					ftpFrame.toggleWidget(true);
					return job;
				}
				// In tabFile mode no job is started and the label and widgets are left as they
				// were.
				if (!ftpFrame.tabFile) {
					job = new DaqJob(source, dispo, item, event, user, control);
					if (job == null)
						return job;
					job.start();
					printStart();
					ftpFrame.rcvDataLabel.setText(dlabel);
					ftpFrame.toggleWidget(true);
				}
			} else {
				// Without a frame the job starts with no widget updates.
				job = new DaqJob(source, dispo, item, event, user, control);
				job.start();
				printStart();
				if (job == null)
					return job;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return job;
		}
		// Starting time for the gap checks in readings().
		lastTime = System.currentTimeMillis();
		return job;
	}

	/**
	 * 
	 * startJob for Status
	 * 
	 */
	public DaqJob startJob(Vector<String> names,
			Hashtable<Object, Integer> nameHT, String name, DaqUser user,
			int eventCode, int deltaTime) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[5];
			ClassBugs.arguments[0] = names.toString();
			ClassBugs.arguments[1] = nameHT.toString();
			ClassBugs.arguments[2] = user.toString();
			ClassBugs.arguments[3] = Integer.toHexString(eventCode);
			ClassBugs.arguments[4] = new Integer(deltaTime);
			ClassBugs.printTrace(this.getClass(), "startJob");
		}
		reset(names.size());
		this.nameHT = nameHT;
		// isDecimal is sized from nameHT, replacing the array reset made; row 0, the status
		// device, is marked decimal.
		FTPFrame.isDecimal = new boolean[nameHT.size()];
		this.names = names;
		FTPFrame.isDecimal[0] = true;
		if (frameValid) {
			gridPanel.textIndex = 0;
			if (gridPanel.oncePlusState)
				ftpFrame.menuItem_stateChanged(6, 2);
		}
		// One extra slot, because the device passed as name takes row 0 and the names fill rows 1
		// to n.
		newReadings = new double[names.size() + 1];
		firstTime = true;
		savedTimeA = new long[30000];
		saveData = true;
		widget.setText("");
		DaqJobControl control = new DaqJobControl();
		AcceleratorSource source = new AcceleratorSource();
		DelegatingCallbackDisposition dispo = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		String deviceName = null;
		// The status device takes row 0 with property 12 and count 0.
		item.addDevice(new AcceleratorDevice(name, 12, 0, 0));
		setBitSet(0);
		// j starts at 1, so names.elementAt(j - 1) goes to row j while setScaling gets j - 1.
		for (int j = 1; j <= names.size(); j++) {
			deviceName = names.elementAt(j - 1).trim();
			if (deviceName.length() < 9)
				setScaling(j - 1, deviceName);
			if (eventCode == -1) {
				for (int i = 0; i < ftpFrame.mulEvents.length; i++) {
					item.addDevice(new AcceleratorDeviceOnEvent(deviceName,
							new ClockEvent(ftpFrame.mulEvents[i])));
				}
			} else {
				if (extensionHT != null && extensionHT.get(j) != null)
					deviceName = extensionHT.get(j);
				item.addDevice(new AcceleratorDevice(deviceName, 12, 0, 0));
			}
			setBitSet(j);
		}
		ftpFrame.vScalePanel.setIsDecimal(FTPFrame.isDecimal);
		plot.setIsDecimal(FTPFrame.isDecimal);
		// The device count given to the plot leaves out row 0.
		plot.setDeviceCount(names.size());
		try {
			String dlabel = "";
			// Same event choice as the property startJob, except that 0xFF is not turned into one
			// immediate reading here.
			if (eventCode != 0) {
				if (eventCode == 0x100)
					eventCode = 0;
				event = new ClockEvent(eventCode);
				dlabel = "Event Data";
				blinkRate = 2;
			} else {
				event = new DeltaTimeEvent(deltaTime);
				dlabel = "Rcv. Data";
				msError = (int) (deltaTime * 0.9);
				blinkRate = (int) (1. / (deltaTime * 0.001));
			}
			if (eventCode == -1) {
				event = new EmptyDataEvent();
				dlabel = "Event Data";
			}
			if (ClassBugs.isClassBugs()) {
				System.out.println("from = " + source);
				System.out.println("to = " + dispo);
				System.out.println("item = " + item);
				System.out.println("event = " + event);
				System.out.println("user = " + user);
				System.out.println("control = " + control);
			}
			// start DaqJob
			if (frameValid) {
				// A job starts only with a frame whose tabFile is off; otherwise the previous job
				// field is returned.
				if (!ftpFrame.tabFile) {
					job = new DaqJob(source, dispo, item, event, user, control);
					if (job == null)
						return job;
					job.start();
					printStart();
					ftpFrame.rcvDataLabel.setText(dlabel);
					ftpFrame.toggleWidget(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return job;
		}
		lastTime = System.currentTimeMillis();
		return job;
	}

	/**
	 * 
	 * startJob for FTP Once_Plus
	 * 
	 */
	public DaqJob startJob(Vector<String> names,
			Hashtable<Object, Integer> nameHT, DaqUser user, int eventCode,
			double time) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[4];
			ClassBugs.arguments[0] = this.names.toString();
			ClassBugs.arguments[1] = nameHT.toString();
			ClassBugs.arguments[2] = user.toString();
			ClassBugs.arguments[3] = time;
			ClassBugs.printTrace(this.getClass(), "startJob");
		}
		// names is assigned before reset so that reset can use its size.
		this.names = names;
		reset(this.names.size());
		this.nameHT = nameHT;
		// Drawing restarts at x = 0 with the grid's Once_Plus state applied.
		GridPanel.setXValue(0);
		gridPanel.setOncePlus(gridPanel.oncePlusState);
		// The span in seconds, truncated, also serves as blinkRate.
		blinkRate = (int) time;
		if (frameValid) {
			gridPanel.textIndex = 0;
		}
		newReadings = new double[this.names.size()];
		// 2000 slots per second of span per row: time 5 gives 10000; plotFTPData fills these with
		// sample times in savedMicros.
		savedDataA = new double[this.names.size()][2000 * (int) time];
		savedMicros = new long[this.names.size()][2000 * (int) time];
		saveData = true;
		DaqJobControl control = null;
		AcceleratorSource source = null;
		CompoundFTPItem compoundItem = null;
		GenericPlotDisposition dispo = null;
		// The job pieces exist only with a frame and tabFile off; otherwise compoundItem stays
		// null.
		if (frameValid && !ftpFrame.tabFile) {
			ftpScope = new FTPScope(time);
			control = new DaqJobControl();
			source = new AcceleratorSource();
			compoundItem = new CompoundFTPItem();
			dispo = new GenericPlotDisposition();
			dispo.establishCallback(this);
		}
		for (int j = 0; j < this.names.size(); j++) {
			String deviceName = this.names.elementAt(j).trim();
			if (deviceName.length() < 9)
				setScaling(j, deviceName);
			if (extensionHT != null && extensionHT.get(j) != null)
				deviceName = extensionHT.get(j);
			// Each device gets one FTPRequest sharing ftpScope and the disposition that calls
			// plotData.
			if (!ftpFrame.tabFile) {
				compoundItem.addCompoundFTPItem(new FTPRequest(deviceName,
						null, ftpScope, dispo));
			}
			setBitSet(j);
		}
		ftpFrame.vScalePanel.setIsDecimal(FTPFrame.isDecimal);
		long tt1 = 0;
		// The x axis in microseconds runs from 0 to xMax seconds: xMax 2.5 gives 0 to 2500000.
		gridPanel.setXMicros(tt1, (long) (ftpFrame.xMax * 1e6) + tt1);
		if (frameValid) {
			ftpFrame.rcvDataLabel.setText("FTP Data");
			if (!ftpFrame.tabFile) {
				try {
					// One immediate event starts the FTP requests; their data then arrives through
					// plotData.
					OnceImmediateEvent event = new OnceImmediateEvent();
					job = new DaqJob(source, new MonitorChangeDisposition(),
							compoundItem, event, user, control);
					if (job == null)
						return job;
					job.start();
					printStart();
					if (ClassBugs.isClassBugs()) {
						System.out.println("from = " + source);
						System.out.println("item = " + compoundItem);
						System.out.println("event = " + event);
						System.out.println("user = " + user);
						System.out.println("control = " + control);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return job;
				}
			}
			ftpFrame.toggleWidget(true);
		}
		return job;
	}

	/**
	 * 
	 * startJob for FTP and MemoryPlot
	 * 
	 */
	public DaqJob startJob(Vector<String> names,
			Hashtable<Object, Integer> nameHT, DaqUser user, int eventCode,
			int deltaTime, int endPt, int start) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[7];
			ClassBugs.arguments[0] = names.toString();
			ClassBugs.arguments[1] = nameHT.toString();
			ClassBugs.arguments[2] = user.toString();
			ClassBugs.arguments[3] = Integer.toHexString(eventCode);
			ClassBugs.arguments[4] = new Integer(deltaTime);
			ClassBugs.arguments[5] = new Integer(endPt);
			ClassBugs.arguments[6] = new Integer(start);
			ClassBugs.printTrace(this.getClass(), "startJob");
		}
		reset(names.size());
		this.nameHT = nameHT;
		this.names = names;
		int pdulen;
		// Here the gap threshold is 10% above the period: deltaTime 100 gives 110.
		msError = (int) (deltaTime * 1.1);
		try {
			// The first device's data length sets the byte size for every device; if it cannot be
			// read the method returns null before any job.
			readSetScaling = new ReadSetScaling(names.elementAt(0), 12);
			pdulen = readSetScaling.pdulen();
		} catch (Exception e1) {
			return null;
		}
		// Byte count and byte offset of the requested points: start 10, endPt 110 and pdulen 2
		// give count 200 and offset 20, so 100 points from element 10.
		int count = (endPt - start) * pdulen;
		int offset = start * pdulen;
		newReadings = new double[names.size()];
		if (frameValid) {
			String dlabel = "Rcv. Data";
			if (eventCode > 0)
				dlabel = "Event Data";
			ftpFrame.rcvDataLabel.setText(dlabel);
			gridPanel.textIndex = 0;
		}
		deviceCount = names.size();
		DaqJobControl control = new DaqJobControl();
		AcceleratorSource source = new AcceleratorSource();
		DelegatingCallbackDisposition dispo = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// Memory plots get a ring of MAXWAVES waves per device; savedTimeA is at least MAXWAVES
		// long so every wave slot has a time slot.
		if (plotType == MEMORY) {
			MemoryPlot plot = (MemoryPlot) this.plot;
			plot.deviceCount = names.size();
			plot.size = count / pdulen;
			savedWaveA = new double[names.size()][MAXWAVES][count];
			savedTimeA = new long[Math.max(count, MAXWAVES)];
			waveIndex = new int[names.size()];
			savedWaveCount = 0;
			savedWaveIndex = 0;
			MemoryPlot.offset = 0;
			plotOption = plot.getPlotOption();
		}
		if (frameValid) {
			// Sets the sample rate from the controller of the first name through setFreq.
			getControlledBy(names.elementAt(0));
		}
		try {
			for (int i = 0; i < names.size(); i++) {
				String deviceName = names.elementAt(i);
				// For several events each device and event pair asks for count / pdulen elements
				// starting at element offset / pdulen.
				if (eventCode == -1) {
					mulEvents = ftpFrame.mulEvents;
					for (int j = 0; j < mulEvents.length; j++) {
						AcceleratorDeviceOnEvent device = new AcceleratorDeviceOnEvent(
								deviceName, new ClockEvent(mulEvents[j]));
						device.setArrayElement(offset / pdulen);
						device.setNumberElements(count / pdulen);
						item.addDevice(device);
					}
				} else {
					item.addDevice(new AcceleratorDevice(deviceName, 12, count,
							offset));
				}
				// Full scale per device comes from the scaling constants, c[0] as top and c[2] as
				// bottom.
				readSetScaling = new ReadSetScaling(deviceName, 12);
				FTPFrame.isDecimal[i] = readSetScaling.decimalFormat();
				double c[] = readSetScaling.getConstants();
				// Missing constants default to zeros.
				if (c.length == 0)
					c = new double[] { 0.0, 0.0, 0.0 };
				int commonIndex = readSetScaling.getCommonIndex();
				// Unless the common index is 2 the range is forced to 10 and -10; primary index 24
				// then forces 32768 and -32768, winning because it comes later.
				if (commonIndex != 2) {
					c[0] = 10.;
					c[2] = -10.;
				}
				if (readSetScaling.getPrimaryIndex() == 24) {
					c[0] = 32768.;
					c[2] = -32768.;
				}
				if (plot != null)
					plot.setFullScale(c[0], c[2], i);
				// Marks device i in deviceMap for readings() and in deviceBits.
				deviceMap |= 1 << i;
				deviceBits.set(i);
				unitsString[i] = readSetScaling.getLabel();
				if (ClassBugs.isClassBugs()) {
					System.out.println("unitsString = " + unitsString[i]);
				}
				// The first device's units label goes to the frame's units field.
				if (i == 0 && ftpFrame instanceof FTPFrame)
					ftpFrame.uField.setText(unitsString[i]);
			}
			if (frameValid)
				ftpFrame.vScalePanel.setIsDecimal(FTPFrame.isDecimal);
			// Later tests override earlier ones: nonzero eventCode gives a clock event, zero code
			// and zero deltaTime give one immediate read, positive deltaTime gives a periodic
			// event, and -1 gives an empty event.
			if (eventCode != 0) {
				event = new ClockEvent(eventCode);
				blinkRate = 2;
			}
			if (eventCode == 0 && deltaTime == 0)
				event = new OnceImmediateEvent();
			if (deltaTime > 0) {
				event = new DeltaTimeEvent(deltaTime);
				blinkRate = (int) (1. / (deltaTime * 0.001));
			}
			if (eventCode == -1) {
				event = new EmptyDataEvent();
				blinkRate = 2;
			}
			if (frameValid) {
				// With DMQ the [start:endPt] range is requested through startDMQ and no DaqJob is
				// built.
				if (ftpFrame.useDMQ) {
					startDMQ(eventCode, deltaTime, start, endPt);
					ftpFrame.toggleWidget(true);
					return job;
				}
				// tabFile returns null without starting a job.
				if (ftpFrame.tabFile)
					return null;
			}
			if (ClassBugs.isClassBugs()) {
				System.out.println("from = " + source);
				System.out.println("to = " + dispo);
				System.out.println("item = " + item);
				System.out.println("event = " + event);
				System.out.println("user = " + user);
				System.out.println("control = " + control);
			}
			// start Job
			job = new DaqJob(source, dispo, item, event, user, control);
			job.start();
			printStart();
			if (frameValid) {
				gridPanel.blink = false;
				ftpFrame.newData = true;
				ftpFrame.toggleWidget(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return job;
	}

	/**
	 * 
	 * startJob for SnapShot CompoundSnapShotItem
	 * 
	 */
	public DaqJob startJob(Vector<String> names,
			Hashtable<Object, Integer> nameHT, DaqUser user, byte eventCode,
			int period, int sampLen, boolean startInterval) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[8];
			ClassBugs.arguments[0] = names.toString();
			ClassBugs.arguments[1] = nameHT.toString();
			ClassBugs.arguments[2] = user.toString();
			ClassBugs.arguments[3] = Integer.toHexString(eventCode);
			ClassBugs.arguments[4] = new Integer(period);
			ClassBugs.arguments[5] = new Integer(sampLen);
			ClassBugs.arguments[6] = startInterval;
			ClassBugs.printTrace(this.getClass(), "startJob");
		}
		reset(names.size());
		this.nameHT = nameHT;
		newReadings = new double[names.size()];
		snapHSpaces = new double[names.size()];
		if (frameValid) {
			// Event code 0 switches the frame to interval mode and starts plotting before the job
			// is built.
			if (eventCode == 0) {
				ftpFrame.menuItem_stateChanged(5, 13); // startInterval
				ftpFrame.startPlot();
			}
		}
		deviceCount = names.size();
		// One ring of MAXWAVES waves per device, each sampLen long, with sampLen time slots.
		savedWaveA = new double[deviceCount][MAXWAVES][sampLen];
		savedTimeA = new long[sampLen];
		waveIndex = new int[deviceCount];
		savedWaveCount = 0;
		savedWaveIndex = 0;
		AcceleratorSource source = new AcceleratorSource();
		GenericPlotDisposition dispo = new GenericPlotDisposition();
		dispo.establishCallback(this);
		// events holds the single code, or each code of ftpFrame.mulEvents cast to byte when
		// eventCode is -1.
		events[0] = eventCode;
		if (eventCode == -1) {
			mulEvents = ftpFrame.mulEvents;
			events = new byte[mulEvents.length];
			for (int i = 0; i < mulEvents.length; i++)
				events[i] = (byte) mulEvents[i];
		}
		// One trigger with these events is shared by every request and by the job event.
		ClockTrigger trigger = new ClockTrigger(events, 100);
		ClassCode cc;
		CompoundSnapItem item = new CompoundSnapItem();
		if (frameValid) {
			// setFreq runs for the first device's controller; the loop below then sets digRate per
			// device from its class code.
			db = new DBDataAccess();
			String ctrl = db.getControlledBy(names.elementAt(0));
			if (ctrl != null) {
				setFreq(ctrl, db.getSibling(names.elementAt(0), false));
			}
		}
		SnapScope snapScope = null;
		for (int i = 0; i < deviceCount; i++) {
			String deviceName = names.elementAt(i);
			unitsString[i] = "";
			deviceBits.set(i);
			// The snap code of the class code picks the rate: 0x19 gives 10000, 0x18 and 0x1c give
			// 12500.
			cc = FTPRequest.ftpNameToClassCode(deviceName);
			int snap = cc.getSnap();
			digRate = 0;
			if (snap == 0x19)
				digRate = 10000;
			if (snap == 0x18)
				digRate = 12500;
			if (snap == 0x1c)
				digRate = 12500;
			if (snap == 0) {
				JOptionPane.showMessageDialog(null, "Error for " + deviceName,
						"Error Code " + snap, JOptionPane.ERROR_MESSAGE);
				continue;
			}
			// Points in the sample window: sampLen 100 ms at rate 10000 gives 0.1 × 10000 = 1000
			// points.
			double nPts = (sampLen * 0.001) / (1 / digRate);
			snapScope = new SnapScope((int) digRate, 0., events, true, false, 0);
			snapScope.clipNumberPoints((int) nPts);
			if (ClassBugs.isClassBugs())
				System.out.println("cc =" + cc);
			if (ClassBugs.isClassBugs())
				System.out.println(deviceName + " hz = " + period + " nPts = "
						+ (int) nPts + " rate = " + digRate);
			// Each request carries a ReArm built on a 300 ms DeltaTimeEvent and reports through
			// dispo to plotData.
			item.addCompoundSnapItem(new SnapRequest(deviceName, cc, trigger,
					snapScope, dispo, new ReArm(new DeltaTimeEvent(300L), -1)));
			try {
				readSetScaling = new ReadSetScaling(names.elementAt(i), 12);
				FTPFrame.isDecimal[i] = readSetScaling.decimalFormat();
				double c[] = readSetScaling.getConstants();
				if (c.length == 0)
					c = new double[] { 0.0, 0.0, 0.0 };
				// If the top or bottom constant is zero, both are replaced by -10 and 10.
				if (c[0] == 0 || c[2] == 0) {
					c[0] = -10.;
					c[2] = 10.;
				}
				unitsString[i] = readSetScaling.getLabel();
				if (ClassBugs.isClassBugs())
					System.out.println("unitsString = " + unitsString[i]);
				if (i == 0 && ftpFrame instanceof FTPFrame)
					ftpFrame.uField.setText(unitsString[i]);
				if (plot != null)
					plot.setFullScale(c[0], c[2], i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ftpFrame.vScalePanel.setIsDecimal(FTPFrame.isDecimal);
		// The job event is built from the snapScope of the last device handled in the loop.
		if (!ftpFrame.tabFile) {
			SnapShotSpecificationEvent event = new SnapShotSpecificationEvent(
					snapScope, trigger, new ReArm(true));
			DaqJobControl control = new DaqJobControl();
			try {
				// A running job is cancelled first, so this object runs one snapshot job at a
				// time.
				if (job != null)
					cancel();
				job = new DaqJob(source, dispo, item, event, user, control);
				job.start();
				if (frameValid)
					ftpFrame.toggleWidget(true);
				printStart();
			} catch (Exception e1) {
				e1.printStackTrace();
				return job;
			}
		}
		return job;
	}

	/**
	 * 
	 * startJob for multiple clock events
	 * 
	 */
	public void startJob(Vector<String> names,
			Hashtable<Object, Integer> nameHT, DaqUser user,
			int[] mulEvents, int deltaTime) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[5];
			ClassBugs.arguments[0] = names.toString();
			ClassBugs.arguments[1] = nameHT.toString();
			ClassBugs.arguments[2] = user.toString();
			ClassBugs.arguments[3] = mulEvents.toString();
			ClassBugs.arguments[4] = new Integer(deltaTime);
			ClassBugs.printTrace(this.getClass(), "startJob");
		}
		// Stores the events and uses the property startJob with eventCode -1; that overload takes
		// its events from ftpFrame.mulEvents, while startDMQ reads this field.
		this.mulEvents = mulEvents;
		int eventCode = -1;
		startJob(names, nameHT, user, eventCode, deltaTime);
	}

	/**
	 * 
	 * startDMQ with eventCode and timeBetweenSamples for DMQ
	 * 
	 */
	void startDMQ(int eventCode, int timeBetweenSamples) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[2];
			ClassBugs.arguments[0] = new Integer(eventCode);
			ClassBugs.arguments[1] = new Integer(timeBetweenSamples);
			ClassBugs.printTrace(this.getClass(), "startDMQ");
		}

		String ex = "";

		Set<String> drfSet = new HashSet<String>();
		// One data request string per device: eventCode 0 with 1000 ms gives "name@p,1000", code
		// 0x0f gives "name@e,f,h", and -1 gives one string per event and device; the set drops
		// duplicates.
		if (eventCode == 0) {
			ex = "@p," + timeBetweenSamples;
			for (int i = 0; i < names.size(); i++) {
				drfSet.add(names.get(i) + ex);
			}
		} else if (eventCode == -1) {
			for (int i = 0; i < mulEvents.length; i++) {
				ex = "@e," + Integer.toHexString(mulEvents[i]);
				for (int j = 0; j < names.size(); j++) {
					drfSet.add(names.get(j) + ex + ",h");
				}
			}
		} else {
			ex += Integer.toHexString(eventCode);
			for (int i = 0; i < names.size(); i++) {
				drfSet.add(names.get(i) + "@e," + ex + ",h");
			}
		}

		// A new client and reading job replace earlier ones; values come back through
		// DataCallback.
		daqClient = new DaqClient();
		daqClient.setCredentialHandler(new DefaultCredentialHandler());

		System.out.println(drfSet.toString());

		readingJob = daqClient.createReadingJob(drfSet);
		
		DataCallback callback = new DataCallback(this);
		readingJob.addDataCallback(callback);
	}

	/**
	 * 
	 * startDMQ with eventCode, timeBetweenSamples, start, endPoint
	 * 
	 */
	void startDMQ(int eventCode, int timeBetweenSamples, int start, int endPoint) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[2];
			ClassBugs.arguments[0] = new Integer(eventCode);
			ClassBugs.arguments[1] = new Integer(timeBetweenSamples);
			ClassBugs.arguments[0] = new Integer(start);
			ClassBugs.arguments[1] = new Integer(endPoint);
			ClassBugs.printTrace(this.getClass(), "startDMQ");
		}

		// Same strings with an element range: start 0 and endPoint 99 give "name[0:99]@p,1000".
		String points = "[" + start + ":" + endPoint + "]", ex = "";

		Set<String> drfSet = new HashSet<String>();
		if (eventCode == 0) {
			ex = "@p," + timeBetweenSamples;
			for (int i = 0; i < names.size(); i++) {
				drfSet.add(names.get(i) + points + ex);
			}
		} else if (eventCode == -1) {
			for (int i = 0; i < mulEvents.length; i++) {
				ex = "@e," + Integer.toHexString(mulEvents[i]);
				for (int j = 0; j < names.size(); j++) {
					drfSet.add(names.get(j) + points + ex + ",h");
				}
			}
		} else {
			ex += Integer.toHexString(eventCode);
			for (int i = 0; i < names.size(); i++) {
				drfSet.add(names.get(i) + points + "@e," + ex + ",h");
			}
		}

		daqClient = new DaqClient();
		daqClient.setCredentialHandler(new DefaultCredentialHandler());

		readingJob = daqClient.createReadingJob(drfSet);

		DataCallback callback = new DataCallback(this);
		readingJob.addDataCallback(callback);
	}

	/**
	 * inner class for TimedNumberCallback
	 * 
	 */
	class DataCallback extends TimedNumberCallback {

		/**
		 * Outer object that receives the converted values.
		 */
		JobControl jc;

		/**
		 * Zero-filled array passed to each WhatDaq this callback builds.
		 */
		byte[] ssdn = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		public DataCallback(JobControl jc) {
			this.jc = jc;
		}

		/**
		 * Turns each DMQ value into the reading or readings call a DaqJob would make, with
		 * arrayIndex 0 and errorCode 0.
		 */
		public void dataChanged(String drf, TimedNumber tn) {
			if (ClassBugs.isClassBugs()) {
				System.out.println(drf + " " + tn.doubleValue() + " " + tn.getUnit());
			}

			WhatDaq wd = null;
			DataEvent event = null;

			// A value without a request string is dropped.
			if (drf == null)
				return;

			// An error value opens the error dialog, and processing still goes on with its number.
			if (tn instanceof TimedError) {
				showErrorDialog.showError(tn.intValue(), tn.stringValue());
			}
			
			String[] drf_array = null;
			// The device name is the text before "[" when present, otherwise before "@":
			// "X:ABC[0:99]@e,f,h" gives "X:ABC".
			if (drf.indexOf("[") != -1) {
				drf_array = drf.split("\\[");
			} else {
				drf_array = drf.split("@");
			}
			
			// A WhatDaq carrying the device name, which reading() and readings() use for the
			// nameHT lookup.
			wd = new WhatDaq(0, 0, drf_array[0], 0, 0, 0, 2, 0, 2, 2, 0, ssdn, 0, 0, 0, null, null, null);
			
			// An "e" after the name marks an event request; the event is parsed from the first "e"
			// in the whole string and attached so the callbacks can show its code.
			if (drf_array[1].indexOf("e") != -1) {
				try {
					event = DataEventFactory.stringToEvent(drf.substring(drf.indexOf("e")));
					wd.setEvent(event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (tn instanceof TimedArray) {
				TimedDoubleArray da = (TimedDoubleArray) tn;
				// Copies as many values as the frame's x range spans, 100 for 0 to 100; if the
				// iterator runs out, the trace is printed and the rest stay 0.
				double[] results = new double[(int) (ftpFrame.xMax - ftpFrame.xMin)];
				Iterator<?> iter = da.timedNumberIterator();
				for (int i = 0; i < results.length; i++) {
					try {
						TimedNumber n = (TimedNumber) iter.next();
						results[i] = n.doubleValue();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				jc.readings(wd, 0, 0, new Date(tn.getTime()), null, results);
			} else {
				jc.reading(wd, 0, 0, new Date(tn.getTime()), null, tn.doubleValue());
			}

		}
	}

	/**
	 * 
	 * stopJob
	 * 
	 */
	public DaqJob stopJob() {
		if (ClassBugs.isClassBugs())
			ClassBugs.printTrace(this.getClass(), "stopJob");
		try {
			// Only a running job is stopped; plotStopped then makes late callbacks return at once,
			// and the method returns null after a stop.
			if (job != null) {
				plotStopped = true;
				job.stop();
				dataIndex -= 1;
				if (frameValid) {
					ftpFrame.toggleWidget(false);
					ftpFrame.hScalePanel.plotStopped();
					// The Once_Plus menu state is cleared when the grid is in Once_Plus.
					if (gridPanel.oncePlus)
						ftpFrame.menuItem_stateChanged(6, 1);
				}
				System.out.println("job stop for " + plotName);
				job = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return job;
	}

	/**
	 * 
	 * reset
	 * 
	 */
	void reset(int devices) {
		if (ClassBugs.isClassBugs())
			ClassBugs.printTrace(this.getClass(), "reset");
		// Clears counters and completion state so the next callbacks start at sample 0 with
		// firstTime set.
		firstTime = true;
		dataIndex = 0;
		plotStopped = false;
		bufferFull = false;
		deviceMap = 0;
		status = 0;
		// Starts empty; each startJob sets one bit per row it expects.
		deviceBits = new BitSet(devices);
		statusBits = new BitSet();
		unitsString = new String[devices];
		rsScalings = new ReadSetScaling[devices];
		// isDecimal is static on FTPFrame, so replacing it changes what every reader of that field
		// sees; each row defaults to decimal.
		FTPFrame.isDecimal = new boolean[devices];
		for (int i = 0; i < unitsString.length; i++) {
			unitsString[i] = "";
			FTPFrame.isDecimal[i] = true;// default
		}
		// The status text is cleared only with a frame and saveData on.
		if (frameValid && saveData) {
			widget.setText("");// clear status bar
			ftpFrame.vScalePanel.setIsDecimal(FTPFrame.isDecimal);
		}
		System.gc();
	}

	/**
	 * Marks row i as expected before a full set counts as complete.
	 */
	public void setBitSet(int i) {
		deviceBits.set(i);
	}

	/**
	 * 
	 * setScaling from DeviceName
	 * 
	 */
	void setScaling(int i, String deviceName) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[2];
			ClassBugs.arguments[0] = i;
			ClassBugs.arguments[1] = deviceName;
			ClassBugs.printTrace(this.getClass(), "setScaling");
		}
		try {
			// A '_' second character means a setting: ':' replaces it and property 13 is used;
			// other names use 12.
			if (deviceName.charAt(1) == '_') {
				String s = deviceName.replace('_', ':');
				readSetScaling = new ReadSetScaling(s, 13);
			} else {
				readSetScaling = new ReadSetScaling(deviceName, 12);
			}
			// Kept per row so reading() can convert raw values to volts.
			rsScalings[i] = readSetScaling;
			double c[] = readSetScaling.getConstants();
			if (c.length == 0)
				c = new double[] { 0.0, 0.0, 0.0 };
			int prim = readSetScaling.getPrimaryIndex();
			int common = readSetScaling.getCommonIndex();
			// For common index 78, or 16 outside LOG10 plots, the bottom exponent comes from the
			// current value read over XML-RPC: 2.5e-6 gives log10 -5.6, minus 1 is -6.6, truncated
			// to -6.
			if (common == 78 || (common == 16 && plotType != LOG10)) {
				try {
					xmlrpc = new XmlRpcClient("http://accel-data.example/xmlrpc/Accelerator");
					Vector<String> request = new Vector<String>();
					Vector<Vector<String>> n = new Vector<Vector<String>>();
					request.add(deviceName);
					n.add(request);
					Vector response = (Vector<?>) xmlrpc.execute("getReading", n);
					Hashtable rsi = (Hashtable) response.elementAt(0);
					Double d = (Double) rsi.get("scaled");
					c[2] = (int) (Math.log10(d.doubleValue()) - 1.);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// For primary index 24 or 14 the top is the largest value of the data length: 1 byte
			// gives 255, 2 bytes 65535, any other 2147483647.5.
			if (prim == 24 || prim == 14) {
				switch (readSetScaling.pdulen()) {
				case 1:
					c[0] = 0xff;
					break;
				case 2:
					c[0] = 0xffff;
					break;
				case 4:
					c[0] = 2147483647.5;
					break;
				default:
					c[0] = 2147483647.5;
				}
			}
			// Primary index 10 sets the top to 32768, divided by c[1] when c[1] is negative: c[1]
			// of -2 gives -16384.
			if (prim == 10) {
				if (c[1] < 0.) {
					c[0] = 32768. / c[1];
				} else
					c[0] = 32768.;
			}
			// XY plots store the format flag one row later.
			if (plotType == XY) {
				FTPFrame.isDecimal[i + 1] = readSetScaling.decimalFormat();
			} else
				FTPFrame.isDecimal[i] = readSetScaling.decimalFormat();
			// With displayVolts the top is converted through the scaling's pdcupu.
			double maxVolts = c[0];
			if (frameValid) {
				if (ftpFrame.displayVolts)
					maxVolts = (float) readSetScaling.pdcupu(c[0]);
			}
			// Decimal rows get a linear full scale; LOG10 uses 10000 to 0, and XY leaves row 0
			// alone.
			if (plot != null) {
				if (FTPFrame.isDecimal[i]) {
					switch (plotType) {
					case XY:
						if (i > 0)
							plot.setFullScale(maxVolts, c[2], i);
						break;
					case LOG10:
						plot.setFullScale(10000., 0., i);
						break;
					default:
						plot.setFullScale(maxVolts, c[2], i);
					}
				} else {
					// Non-decimal rows get a log scale from exponent c[2]: -6 gives 1 and 1e-8; -9
					// gives offset -2, bottom -11 and top -3, so 1e-3 and 1e-11; a non-negative 2
					// gives 0 and 6.
					if (c[2] < 0.) {
						if (c[2] > -7.) {
							plot.setScale(1, 0.00000001, i);
						} else {
							double off = c[2] + 7;
							c[2] = c[2] + off;
							c[0] = c[2] + 8;
							plot.setScale(Math.pow(10., c[0]), Math
									.pow(10., c[2]), i);
						}
					} else
						plot.setScale(0., c[2] + 4, i);
					gridPanel.setLogMarks(true);
				}
			}
			// displayVolts overrides the label with "Volts".
			unitsString[i] = readSetScaling.getLabel();
			if (frameValid && ftpFrame.displayVolts)
				unitsString[i] = "Volts";
			if (ClassBugs.isClassBugs())
				System.out.println(unitsString[i]);
			if (i == 0 && frameValid) {
				ftpFrame.uField.setText(unitsString[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * setFrame
	 * 
	 */
	public boolean setFrame(FTPFrame frame) {
		if (ClassBugs.isClassBugs() && frame != null) {
			ClassBugs.arguments = new Object[1];
			ClassBugs.arguments[0] = frame.toString();
			ClassBugs.printTrace(this.getClass(), "setFrame");
		}
		// The error dialog is created even for a null frame; a frame also supplies the status
		// widget and grid panel and sets frameValid.
		ftpFrame = frame;
		showErrorDialog = new ShowErrorDialog(ftpFrame);
		if (ftpFrame != null) {
			widget = ftpFrame.getWidget("Status");
			frameValid = true;
			setGridPanel(ftpFrame.gridPanel);
		} else
			frameValid = false;
		return frameValid;
	}

	/**
	 * 
	 * setGridPanel
	 * 
	 */
	public void setGridPanel(GridPanel gridPanel) {
		this.gridPanel = gridPanel;
	}

	/**
	 * 
	 * setXMinXMax
	 * 
	 */
	public boolean setXMinXMax(double newXMin, double newXMax) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[2];
			ClassBugs.arguments[0] = new Double(newXMin);
			ClassBugs.arguments[1] = new Double(newXMax);
			ClassBugs.printTrace(this.getClass(), "setXMinXMax");
		}
		// Returns false without a frame, changing nothing.
		if (frameValid) {
			ftpFrame.setXMinXMax(newXMin, newXMax);
			return true;
		} else
			return false;
	}

	/**
	 * 
	 * setDataSize
	 * 
	 */
	public void setDataSize(int count, double min, double max) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[3];
			ClassBugs.arguments[0] = new Integer(count);
			ClassBugs.arguments[1] = new Double(min);
			ClassBugs.arguments[2] = new Double(max);
			ClassBugs.printTrace(this.getClass(), "setDataSize");
		}
		// A count of zero or less leaves the buffers as they are.
		if (count > 0) {
			this.count = count;
			// XY plots take one more row: 3 devices give 4 rows of 30000.
			if (plotType == XY)
				count += 1;
			savedDataA = new double[count][30000];
			savedTimeA = new long[30000];
			if (frameValid) {
				// Event slots exist only when the frame has multiple events.
				if (ftpFrame.mulEvents != null)
					savedEvents = new int[30000];
				else
					savedEvents = null;
			}
		}
	}

	/**
	 * Reads a controller's rate setting, and optionally a delay from varName and from the device
	 * controlling varName, then sets digRate from the controller's name; returns false only when
	 * the client cannot be made.
	 */
	public boolean setFreq(String devName, String varName) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[2];
			ClassBugs.arguments[0] = devName.toString();
			ClassBugs.arguments[1] = varName;
			ClassBugs.printTrace(this.getClass(), "setFreq");
		}

		// The request lists the controller, then varName, then varName's controller, and the
		// response elements follow that order.
		Vector<String> request = new Vector<String>();
		request.add(devName);
		if (varName != null) {
			request.add(varName);
			varName = db.getControlledBy(varName);
			if (varName != null)
				request.add(varName);
		}

		try {
			xmlrpc = new XmlRpcClient("http://accel-data.example/xmlrpc/Accelerator");
		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, "XML-RPC Error " + e1,
					"Error !", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		Vector<Vector<?>> n = new Vector<Vector<?>>();
		n.add(request);
		Vector<?> response = null;
		try {
			// Element 0 gives the scaled setting and the controller name.
			response = (Vector<?>) xmlrpc.execute("getReading", n);
			Hashtable<?, ?> rsi = (Hashtable<?, ?>) response.elementAt(0);
			Double d = (Double) rsi.get("scaled");
			Double micros = new Double(0.);
			String controller = (String) rsi.get("name");
			if (response.size() > 1) {
				Hashtable<?, ?> rsi2 = (Hashtable<?, ?>) response.elementAt(1);
				if (rsi2 != null) {
					micros = (Double) rsi2.get("scaled");
					// A delay whose units contain "MS" becomes microseconds, 2.5 becoming 2500; a
					// third element adds its value plus 3.
					if (((String) rsi2.get("units")).indexOf("MS") != -1)
						micros = new Double(micros.doubleValue() * 1000.);
					if (response.size() > 2) {
						Double d2 = new Double(0.);
						Hashtable<?, ?> rsi3 = (Hashtable<?, ?>) response.elementAt(2);
						if (rsi3 != null) {
							d2 = (Double) rsi3.get("scaled");
							micros = new Double(micros.doubleValue()
									+ d2.doubleValue() + 3.);
						}
					}
				}
				// The delay goes to the horizontal scale whenever the response has more than one
				// element.
				if (frameValid)
					ftpFrame.hScalePanel.setDelay(micros);
			}
			// The setting truncated to int is decoded by the controller's name, later matches
			// overwriting earlier ones; a name ending in "CR" uses bits 8 to 10, so 0x300 indexes
			// DIG20RATE at 3.
			int f = d.intValue();
			if (controller.endsWith("CR")) {
				digRate = FTPConstants.DIG20RATE[(f >> 8) & 0x7];
			}
			if (controller.indexOf("SW") != -1) {
				digRate = FTPConstants.SWIFTRATE[f & 7];
			}
			if (controller.indexOf("QI") != -1
					|| controller.indexOf("QK") != -1) {
				digRate = FTPConstants.QUICKRATE[(f >> 8)];
			}
			// "D125" gives 125000000 × f × 0.01: f 50 gives 62500000.
			if (controller.indexOf("D125") != -1)
				digRate = 125000000 * (f * 0.01);
			// "MODE" picks one of two rates by bit 1 of f.
			if (controller.indexOf("MODE") != -1) {
				if ((f & 2) == 0)
					digRate = 1290064;
				else
					digRate = 15480769;
			}
			if (controller.endsWith("WAVF")) {
				digRate = f;
			}
			if (controller.indexOf("HRM") != -1) {
				digRate = f;
			}
			// For names with "N:", "E:" or "H:", "IW" or "HW" give 1 / (1.5e-7 × (f + 1)), 6666666
			// for f 0; a name ending in "DT" treats d as microseconds, 100 giving 10000.
			if (controller.indexOf("N:") != -1 || controller.indexOf("E:") != -1
					|| controller.indexOf("H:") != -1) {
				if (controller.indexOf("IW") != -1
						|| controller.indexOf("HW") != -1)
					digRate = (int) (1 / (1.5e-07 * (f + 1)));
				if (controller.endsWith("DT"))
					digRate = (int) (1 / (d.doubleValue() / 1000000));
			}
			// "LLDGCR" comes last, so it overrides the "CR" rate set above.
			if (controller.indexOf("LLDGCR") != -1)
				digRate = 10000000;
			if (frameValid)
				ftpFrame.setFreq((int) digRate);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "XML-RPC Error " + ex,
					"Error !", JOptionPane.ERROR_MESSAGE);
		}
		// A failed request shows a dialog but still returns true.
		return true;
	}

	/**
	 * 
	 * getControlledBy :
	 * 
	 */
	public void getControlledBy(String deviceName) {
		// Each call makes a new DBDataAccess, which setFreq then uses to look up the controller of
		// the sibling.
		db = new DBDataAccess();
		String ctrl = db.getControlledBy(deviceName);
		if (ctrl != null)
			setFreq(ctrl, db.getSibling(ctrl, false));
	}

	/**
	 * 
	 * 
	 * GetLogData for OffLine Data
	 * 
	 */
	public void getLogData(DataLogDialog dialog, String deviceName, int devices,
			DataLoggerFoundLoggedDevice dlfld, int index, Vector<String> vTime) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[6];
			ClassBugs.arguments[0] = dialog.toString();
			ClassBugs.arguments[1] = deviceName;
			ClassBugs.arguments[2] = new Integer(devices);
			ClassBugs.arguments[3] = dlfld.toString();
			ClassBugs.arguments[4] = new Integer(index);
			ClassBugs.arguments[5] = vTime.toString();
			ClassBugs.printTrace(this.getClass(), "getLogData");
		}
		// min and max are set from the first value in the loop below.
		double max = Double.MIN_VALUE, min = Double.MAX_VALUE, interval;
		boolean arrayPlot = false;
		int arrayIndex = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("dd:MMM:HH:mm");
		// fetch Off Line Data from logger
		String strEvent = dlfld.getDeviceEventString();
		// The device's own event string takes precedence over the logger's.
		if (strEvent == null)
			strEvent = dlfld.getEventString();
		if (ClassBugs.isClassBugs()) {
			System.out.println(dlfld.getDeviceName() + " - "
					+ dlfld.getLoggerName() + " " + dlfld.getButtonText()
					+ " - " + strEvent);
		}
		// A failed fetch shows a message and processing continues with whatever varD44 holds.
		try {
			varD44.fetchOnLineData(dialog.getStartDate(), dialog.getStopDate(),
					deviceName, dlfld.getLoggerName(), strEvent);
		} catch (Exception e) {
			showLogDataErr(e);
		}
		if (varD44.isEmpty())
			System.out.println("Found no data for " + varD44.getName());
		if (varD44.hasError())
			System.out.println("Error is: " + varD44.getError().getACNetError());
		// get time interval
		dialog.timeInterval[index] = varD44.getRelativeTime(0, 1);
		Date date = new Date();
		// first is true while timeMs is still null, so only the first call allocates rows and sets
		// the x range.
		boolean first = timeMs == null;
		if (first && frameValid) {
			// The first device fetched (row 0 unless that device has no loggers) allocates empty
			// rows for all devices and its interval becomes the reference; later indexes fill
			// their own row, and a device without loggers keeps an empty one.
			logData = new double[devices][0];
			timeMs = new long[devices][0];
			dialog.timeInterval[0] = dialog.timeInterval[index];
			// A name containing '[' is an array device. For it, the frame switches to plot type MEMORY
			// with a fresh JobControl.
			if (dlfld.getDeviceName().indexOf('[') == -1) {
				// The x range is first the point count, then replaced by the start and stop dates,
				// and the grid computes a spacing for all devices.
				ftpFrame.setXMinXMax(0, varD44.getNumberOfValues());
				ftpFrame.rate = 1;
				ftpFrame.plotAdapter.setDeviceCount(devices);
				ftpFrame.setXMinXMax(dialog.getStartDate(), dialog.getStopDate());
				gridPanel.setHSpace(devices, 1, varD44.getNumberOfValues(), 0);
				stepZero = gridPanel.getHSpace();
			} else {
				ftpFrame.setPlotType(MEMORY);
				ftpFrame.menuItem_stateChanged(3, 6);
				ftpFrame.jobControl = new JobControl(ftpFrame.plotAdapter);
				ftpFrame.jobControl.getControlledBy(deviceName);
				ftpFrame.checkArrayIndex(dlfld.getDeviceName(), index);
				ftpFrame.scalePlot();
				arrayPlot = true;
				arrayIndex = (int) (ftpFrame.xMax - ftpFrame.xMin);
			}
		}
		double step = 0;
		// Later devices scale the spacing by their interval: stepZero 2 with intervals 500 ms
		// against 1000 ms gives 1.
		if (!first && frameValid) {
			if (dialog.timeInterval[0] != dialog.timeInterval[index]) {
				step = gridPanel.getHSpace();
				step = stepZero * ((double) dialog.timeInterval[index] / (double) dialog.timeInterval[0]);
				gridPanel.setHSpace(step);
			} else
				gridPanel.setHSpace(stepZero);
			// A device with its own event string spreads its values over the grid width: 800 px
			// and 400 values give 2.
			if (dlfld.getDeviceEventString() != null)
				gridPanel.setHSpace((double) gridPanel.getWidth()
						/ varD44.getNumberOfValues());
			if (ClassBugs.isClassBugs()) {
				System.out.println("ti[0] = " + dialog.timeInterval[0]);
				System.out.println("ti[index] = "
						+ dialog.timeInterval[index]);
				System.out.println("stepZero = " + stepZero);
				System.out.println("step = " + step);
			}
		}
		double width = 0;
		if (frameValid)
			width = gridPanel.getWidth();
		// The static step table is sized for this device and filled in the loop.
		DataLogPlot.setSteps(new int[varD44.getNumberOfValues()]);
		logData[index] = new double[varD44.getNumberOfValues()];
		timeMs[index] = new long[varD44.getNumberOfValues()];
		int stepValue, previousStep = -1;
		double nextValue;

		if (ClassBugs.isClassBugs())
			System.out.println("nuberOfValuse = " + varD44.getNumberOfValues());

		for (int i = 0; i < varD44.getNumberOfValues(); i++) {
			timeMs[index][i] = varD44.getTime(0, i) * 1000L;
			// Pixel column of each sample: width × (t − T1) / (T2 − T1); 800 px and a time halfway
			// through give 400.
			stepValue = (int) (width * ((double) (timeMs[index][i] - dialog.getT1()) / (dialog.getT2() - dialog.getT1())));
			DataLogPlot.stepValues[i] = stepValue;
			nextValue = varD44.getOneValue(0, i);
			logData[index][i] = nextValue;
			// The first value sets both limits; after that, a value above max cannot also lower
			// min.
			if (i == 0)
				min = max = nextValue;
			else {
				if (nextValue > max)
					max = nextValue;
				else {
					if (nextValue < min)
						min = nextValue;
				}
			}
			// A label is added only when the column moves right, so vTime gets at most one label
			// per pixel column.
			if (stepValue > previousStep) {
				previousStep = stepValue;
				date.setTime(timeMs[index][i]);
				vTime.addElement(sdf.format(date));
			}
		}
		if (frameValid)
			gridPanel.step(0);
		// min 2 and max 10 give ratio 0.8, so the scale is 1.6 to 12; min 9 and max 10 give ratio
		// 0.1, so 8.5 to 10.5.
		interval = max - min;
		if ((interval / max) > 0.5) { // set scale to top and bottom extremes
			max = max * 1.2;
			min = min * 0.8;
		} else {
			max += interval / 2;
			min -= interval / 2;
		}
		// The scale is applied only when the dialog asks for autoscale.
		if (dialog.autoScale && frameValid) {
			ftpFrame.plotAdapter.setScale(max, min, index);
		}
		if (frameValid)
			ftpFrame.vScalePanel.scale(ftpFrame.plotAdapter, dialog.names,
					ftpFrame.nameHT);
		if (frameValid) {
			if (ClassBugs.isClassBugs()) {
				System.out.println("plotAdapter = "
						+ ftpFrame.plotAdapter.toString() + " logData = "
						+ logData[index]);
			}
			// An array device is split into waves of arrayIndex points, at most MAXWAVES after the
			// user agrees: 1000 values with 100 per wave give 10 waves.
			if (arrayPlot) {
				int h = 0;
				double[] ndata = new double[arrayIndex];
				int arraySize = varD44.getNumberOfValues() / arrayIndex;
				if (arraySize > MAXWAVES) {
					int ans = JOptionPane.showConfirmDialog(null,
							"Number of arrays larger then " + MAXWAVES + ".",
							"To Big!", JOptionPane.OK_CANCEL_OPTION);
					if (ans == JOptionPane.CANCEL_OPTION)
						return;
					arraySize = MAXWAVES;
				}
				savedWaveA = new double[devices][arraySize][arrayIndex];
				savedTimeA = new long[varD44.getNumberOfValues()];
				int h2 = 0;
				// Each pass copies one wave, plots it and moves h ahead by arrayIndex + 1.
				while (h < varD44.getNumberOfValues()) {
					System.out.println("arrayPointer = " + h);

					for (int k = 0; k < ndata.length; k++) { // section to
						// plot
						ndata[k] = savedDataA[index][h + k];
						savedWaveA[index][h2][k] = ndata[k];
					}
					savedTimeA[h2] = timeMs[index][h + 2];
					if (++h2 > arraySize)
						break;
					h += (arrayIndex + 1);
					ftpFrame.plotAdapter.updatePlot(ndata, index, false);
				}
				// Lets redrawData replay the waves stored here.
				savedWaveCount = h2;
			} else
				ftpFrame.plotAdapter.updatePlot(logData[index], index, false);
			ftpFrame.deviceList.setSelectedIndex(ftpFrame.comboBoxIndex);
			ftpFrame.toggleWidget(false);
			ftpFrame.toFront();
		}
	}

	/**
	 * OsdaD44Exception prints only its message; other exceptions print the trace.
	 */
	public void showLogDataErr(Exception e) {
		JOptionPane.showMessageDialog(null, e.getMessage());
		if (e instanceof OsdaD44Exception)
			System.out.println(e.getMessage());
		else
			e.printStackTrace();
	}

	/**
	 * 
	 * getNameHT
	 * 
	 */
	public Hashtable<Object, Integer> getNameHT() {
		return nameHT;
	}

	/**
	 * 
	 * getUnitsString
	 * 
	 */
	public String getUnitsString(int index) {
		// index must be below the row count of the last reset.
		return this.unitsString[index];
	}

	/**
	 * 
	 * NarrowOptionPane
	 * 
	 */
	public static JOptionPane getNarrowOptionPane(int maxCharactersPerLineCount) {
		// JOptionPane asks getMaxCharactersPerLineCount when laying out message text, so this
		// override wraps lines at the given width.
		class NarrowOptionPane extends JOptionPane {
			private static final long serialVersionUID = 1L;

			int maxCharactersPerLineCount;

			NarrowOptionPane(int maxCharactersPerLineCount) {
				this.maxCharactersPerLineCount = maxCharactersPerLineCount;
			}

			public int getMaxCharactersPerLineCount() {
				return maxCharactersPerLineCount;
			}
		}
		return new NarrowOptionPane(maxCharactersPerLineCount);
	}

	/**
	 * 
	 * scalePlot
	 * 
	 */
	public boolean scalePlot() {
		if (ClassBugs.isClassBugs())
			ClassBugs.printTrace(this.getClass(), "scalePlot");
		// Returns false without a frame, doing nothing.
		if (frameValid)
			ftpFrame.scalePlot();
		return frameValid;
	}

	/**
	 * 
	 * redrawData
	 * 
	 */
	public boolean redrawData(int count, double hspace, double maxX, double minX) {
		if (ClassBugs.isClassBugs()) {
			ClassBugs.arguments = new Object[4];
			ClassBugs.arguments[0] = new Integer(count);
			ClassBugs.arguments[1] = new Double(hspace);
			ClassBugs.arguments[2] = new Double(maxX);
			ClassBugs.arguments[3] = new Double(minX);
			ClassBugs.printTrace(this.getClass(), "redrawData");
		}
		// A zero spacing is treated as 1.
		if (hspace == 0)
			hspace = 1;
		if (this.plot == null)
			return false;
		int size;
		// Growing plots redraw the data collected so far from minX, or the whole window after a
		// wrapped buffer was stopped; with events[0] > 0, dataIndex 501, minX 100 and hspace 1 the
		// size is 400; other types redraw the window.
		if (plotType == TIME || plotType == FTP || plotType == STRIPCHART || plotType == LOG10) {
			if (events[0] > 0) {
				if (bufferFull && plotStopped)
					size = (int) ((maxX - minX) * hspace);
				else
					size = (int) (((dataIndex - 1) - minX) * hspace);
			} else {
				if (bufferFull && plotStopped)
					size = (int) ((maxX - minX) * hspace);
				else
					size = (int) ((dataIndex - 1) - minX * hspace);
			}
		} else
			size = (int) ((maxX - minX) * hspace);
		// Keeps start plus size below 30000: minX 29000 and size 2000 give 999.
		if ((size + minX) >= 30000)
			size = 30000 - (int) minX - 1;
		// A negative size only repaints the grid.
		if (size < 0) {
			ftpFrame.gridPanel.repaint();
			return false;
		}
		// First stored index to draw.
		start = (int) (minX * hspace);
		if (ClassBugs.isClassBugs())
			System.out.println("size = " + size + " dataIndex = " + dataIndex
					+ " min = " + minX + " start = " + start);
		// With nothing stored there is nothing to replay.
		if (savedDataA == null && savedWaveA == null && logData == null)
			return false;
		switch (plotType) {
		case TIME:
		case STRIPCHART:
		case LOG10:
			// Time-type plots get a first point at start and then size more points, with each
			// point's event code shown when savedEvents exists.
			newReadings = new double[count];
			for (int j = 0; j < count; j++) {
				newReadings[j] = savedDataA[j][start];
			}
			if (savedEvents != null) { // find events for data offset
				String evt = Integer.toHexString(savedEvents[start]);
				Point p = new Point(
						(int) (GridPanel.xValue - gridPanel.hspace / 4), 50);
				gridPanel.addText(evt, p);
			}
			start += 1;
			plot.firstPoint(newReadings);
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < count; j++) {
					try {
						newReadings[j] = savedDataA[j][start];
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				if (savedEvents != null) { // find events for data offset
					String evt = Integer.toHexString(savedEvents[start]);
					Point p = new Point(
							(int) (GridPanel.xValue - gridPanel.hspace / 4), 50);
					gridPanel.addText(evt, p);
				}
				plot.updatePlot(newReadings);
				// Marks "» Old Data" where new data ended after a stopped run without saving.
				if (start == dataIndex && !saveData && plotStopped) {
					gridPanel.textIndex = 0;
					gridPanel.addText("» Old Data", new Point(
							(int) GridPanel.xValue, 20));
				}
				start += 1;
			}
			break;

		case FTP:
			// FTP redraws from start up to dataIndex, one call per channel with its microsecond
			// times, the x axis starting at the first stored time.
			size = dataIndex - start;
			newReadings = new double[size];
			long xMicros[] = new long[size];
			plot.count = count;
			long ms = savedMicros[0][start];
			gridPanel.setXMicros(ms, (long) ((maxX - minX) * 1e6) + ms);
			for (int j = 0; j < count; j++)
				newReadings[j] = savedDataA[j][start];
			plot.firstPoint(newReadings);
			for (int chan = 0; chan < count; chan++) {
				for (int i = 0; i < size; i++) {
					newReadings[i] = savedDataA[chan][start + i];
					xMicros[i] = savedMicros[chan][start + i];
					if (start == dataIndex && !saveData && plotStopped) {
						gridPanel.textIndex = 0;
						gridPanel.addText("» Old Data", new Point(
								(int) GridPanel.xValue, 20));
					}
				}
				plot.updatePlot(newReadings, xMicros, chan);
			}
			break;
		case SNAPSHOT:
		case MEMORY:
			// Memory and snapshot plots replay stored waves per device in slot order, using each
			// device's spacing for SNAPSHOT.
			if (frameValid) {
				if (gridPanel.onceComplete)
					gridPanel.blink = false;
				for (int j = 0; j < count; j++) {
					if (plotType == SNAPSHOT)
						gridPanel.setHSpace(snapHSpaces[j]);
					for (int i = 0; i < savedWaveCount - 1; i++) {
						plot.updatePlot(savedWaveA[j][i], j, false);
					}
				}
				gridPanel.repaint();
			}
			break;
		case XY:
			// XY plots redraw themselves from the given x range and size.
			XYPlot plot = (XYPlot) this.plot;
			plot.setXScale(minX, maxX);
			plot.setStepSize(size);
			plot.redrawData(count);
			newReadings = new double[count + 1];
			break;
		case DATALOG:
			// DATALOG replots each device's logged row.
			for (int i = 0; i < count; i++)
				ftpFrame.plotAdapter.updatePlot(logData[i], i, false);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 
	 * cancel
	 * 
	 */
	public Object cancel() {
		// Exceptions from disposing are ignored, including when no DMQ job was made.
		if (frameValid && ftpFrame.useDMQ) {
			try {
				readingJob.dispose();
			} catch (Exception de) {
			}
			try {
				daqClient.dispose();
			} catch (Exception de) {
			}
		}
		// Stops a running DaqJob and puts the frame menu back in the Start state.
		if (job != null) {
			try {
				stopJob();
				if (ftpFrame != null)
					ftpFrame.menuItem_stateChanged(5, 14); // Start
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clears the reading text fields when the frame has a descriptor key.
		if (frameValid && ftpFrame.descriptorKey != null) {
			ftpFrame.clearReadings(); // clear all text fields
		}		
		return job;
	}

	/**
	 * Called by reading() at 30000 samples and by plotFTPData when a batch does not fit.
	 */
	void bufferFull() {
		// Stop mode: ends the job, keeps the buffer and tells the user.
		if (saveData) {
			ftpFrame.menuItem_stateChanged(6, 1); // clear once_plus
													// check
			plotStopped = true;
			cancel();
			ftpFrame.windowActive = false;
			JOptionPane.showMessageDialog(ftpFrame, "Buffer Full (job stopped)");
			widget.setText("Data is saved in buffer.");
		} else {
			// Wrap mode: restarts at index 0 with a cleared grid; bufferFull then tells redrawData
			// to use the whole window and stops the countdown in blinkLabel.
			dataIndex = 0;
			bufferFull = true;
			ftpFrame.setXMinXMax(0, ftpFrame.startXmax);
			firstTime = true;
			gridPanel.reset();
			GridPanel.setXValue(0.);
			gridPanel.clearGrid();
			ftpFrame.scalePlot();
			widget.setText("Buffer has wrapped.");
		}
	}

	/**
	 * 
	 * reading each Device for scalar plots
	 * 
	 */
	public void reading(WhatDaq device, int arrayIndex, int errorCode, Date date,
			CollectionContext arg3, double lastReading) {

		String deviceName = device.getDeviceName();
		// Settings arrive with ':'; swapping to '_' gives the key nameHT holds for setting rows.
		if (device.getPropertyIndex() == 13) // setting
			deviceName = deviceName.replace(':', '_');
		// Each error code is shown once for the life of this object, and the reading is still
		// used.
		if (errorCode != 0) {
			Integer errorInteger = new Integer(errorCode);
			if (!errorVector.contains(errorInteger)) {
				showErrorDialog.showError(errorCode, deviceName);
				errorVector.add(errorInteger);
			}
		}
		// After a stop, late readings only print their time.
		if (plotStopped) {
			System.out.println("called ts = " + date.getTime());
			return;
		}
		// NaN is stored and plotted as 0.
		if (Double.isNaN(lastReading))
			lastReading = 0;
		DataEvent dataEvent = device.getEvent();
		if (dataEvent != null) {
			// Splits the event text at commas and shows its second field just left of the current
			// x; "a,1d,b" shows "1d" and stores 29 in savedEvents.
			String delims = "[,]";
			String[] tokens = new String(dataEvent.toString()).split(delims);
			Point p = new Point((int) (GridPanel.xValue - gridPanel.hspace / 4),
					50);
			gridPanel.addText(tokens[1], p);
			if (savedEvents != null && dataIndex < savedEvents.length)
				savedEvents[dataIndex] = Integer.parseInt(tokens[1], 16);
		}
		// Array elements are keyed as "name[n]": element 3 of X:ABC gives "X:ABC[3]", while
		// element 0 keeps the plain name.
		if (arrayIndex > 0) { // for array element_name[index]
			deviceName = deviceName + "[" + arrayIndex + "]";
		}
		try { // to prevent missing probe name in HT
			int i;
			// An unknown name is printed and its value goes to row 0.
			Integer integer = nameHT.get(deviceName);
			if (integer == null) {
				System.out.println(deviceName);
				i = 0;
			} else {
				i = integer;
			}
			this.row = i;
			// With displayVolts the value is converted with the row's scaling before formatting
			// and storing.
			if (frameValid && ftpFrame.displayVolts) {
				lastReading = rsScalings[this.row].pdcupu(lastReading);
			}
			if (row == 1 && this.lastReading != lastReading) {
				this.lastReading = lastReading;
			}
			sbuf.setLength(0);
			StringBuffer output = null;
			try {
				// The row's flag picks the decimal or scientific text; the number stored is the
				// same either way.
				if (FTPFrame.isDecimal[this.row]) {
					output = format.format(lastReading, sbuf, fieldPosition);
					newReadings[this.row] = lastReading;
				} else {
					output = format2.format(lastReading, sbuf, fieldPosition);
					double l1 = Math.log10(lastReading);
					double l2 = Math.abs(l1 - (int) l1);
					newReadings[this.row] = lastReading;
				}
				readingsIndex += 1;
			} catch (Exception el) {
				System.out
						.println("readings = " + newReadings.length + " row = " + row);
				el.printStackTrace();
			}
			// Text fields are updated only when blinkCount is 0, and not for DATALOG or MEMORY; XY
			// rows map to fields one lower.
			if (plotType != DATALOG && plotType != MEMORY && frameValid
					&& displayReadings && this.blinkCount == 0) {
				if (plotType == XY && this.row > 0)
					ftpFrame.descriptorKey.readingFields[this.row - 1]
							.setText(output.toString());
				else
					ftpFrame.descriptorKey.readingFields[this.row]
							.setText(output.toString());
			}
			// Values are stored at dataIndex, with the time from row 0; savedDataA must come from
			// setDataSize, or the exception goes to the catch, which cancels the job.
			if (dataIndex < 30000) { // collect data
				savedDataA[this.row][dataIndex] = lastReading;
				if (this.row == 0)
					savedTimeA[dataIndex] = date.getTime();
			} else
				bufferFull();
			// The set is complete when as many distinct rows have reported as deviceBits holds:
			// with 3 devices, a repeat of one row does not count twice.
			statusBits.set(this.row);
			if (statusBits.cardinality() == deviceBits.cardinality()) {
				if (frameValid) {
					// The first complete set gives the plot its starting point, and LOG10 plots
					// set their log scales from it; later sets are plotted unless paused, and
					// blinkLabel runs every blinkRate sets.
					if (firstTime) {
						plot.firstPoint(newReadings);
						firstTime = false;
						ftpFrame.newData = true;
						if (plotType == LOG10) {
							ftpFrame.vScalePanel.setLogScales(newReadings);
							ftpFrame.vScalePanel.drawLogScale();
						}
					} else {
						if (!paused)
							plot.updatePlot(newReadings);
						if (frameValid && ++this.blinkCount == this.blinkRate) {
							blinkLabel(errorCode, date);
							this.blinkCount = 0;
						}
					}
				}
				statusBits.clear();

				// Advances once per complete set; past 30000 the grid is told to finish.
				this.dataIndex += 1;
				if (this.dataIndex > 30000) { // make last point flush
					gridPanel.done = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while handling a reading cancels the job.
			cancel();
		}
	}

	/**
	 * A setting property (index 13) is read back through this callback; reading() plots it.
	 */
	public void setting(WhatDaq device, int arrayIndex, int errorCode, Date date,
			CollectionContext context, double lastSetting) {
		reading(device, arrayIndex, errorCode, date, context, lastSetting);
	}

	/**
	 * 
	 * readings each Device for array type plots
	 * 
	 */
	public void readings(WhatDaq device, int arrayIndex, int errorCode,
			Date date, CollectionContext arg3, double readings[]) {

		if (plotStopped) {
			System.out.println("called ts = " + date.getTime());
			return;
		}

		// Errors are shown every time, and the array is dropped.
		if (errorCode != 0) {
			showErrorDialog.showError(errorCode, device.getDeviceName());
			return;
		}

		try {
			// With several events the grid shows which event this array came from.
			if (frameValid && ftpFrame.mulEvents != null) {
				DataEvent dataEvent = device.getEvent();
				if (dataEvent != null) {
					String delims = "[,]";
					String[] tokens = new String(dataEvent.toString())
							.split(delims);
					gridPanel.setEvent(tokens[1]);
				}
			}

			// An unknown name throws, and the catch cancels the job.
			int i = nameHT.get(device.getDeviceName()).intValue();
			// The array reference is stored in the ring slot; the plot later reads the same array.
			savedWaveA[i][waveIndex[i]] = readings;

			if (ClassBugs.isClassBugs()) {
				if (i == 0) {
					long ts = date.getTime();
					if ((ts - lastTime) > msError) {
						if (newError) {
							System.out.println(device.getDeviceName()
									+ " diff = " + (ts - lastTime)
									+ " timestamp = " + ts + " current diff = "
									+ (System.currentTimeMillis() - lastTime));
							newError = false;
						}
					} else
						newError = true;
					lastTime = ts;
				}
			}

			// The time goes to device 0's current slot.
			savedTimeA[waveIndex[0]] = date.getTime();
			if (!paused && plot != null) {
				// In MemoryPlot once mode the grid is cleared before the first array of each set.
				if (MemoryPlot.once && statusBits.isEmpty())
					gridPanel.clearGrid();
				else {
					// With persistence the previous wave is drawn first, or the last slot once the
					// ring has wrapped and that slot has a time.
					if (!(plot.getPlotOption() instanceof MtRangeOption)
							&& persistence) {
						if (waveIndex[i] > 0)
							plot.updatePlot(savedWaveA[i][(waveIndex[i] - 1)],
									i, persistence);
						else if (savedTimeA[MAXWAVES - 1] > 0)
							plot.updatePlot(
									savedWaveA[i][MAXWAVES - 1], i,
									persistence);
					}
				}
				// Both the mask and the bit set record this device.
				status |= 1 << i;
				statusBits.set(i);
				plot.updatePlot(readings, i, false);
			}
			// Device 0 advances the shared wave counters.
			if (i == 0) {
				if (++savedWaveIndex == MAXWAVES)
					savedWaveIndex = 0;
				if (savedWaveCount < MAXWAVES)
					savedWaveCount += 1;
			}
			// The slot index wraps at MAXWAVES.
			this.waveIndex[i] += 1;
			if (waveIndex[i] == MAXWAVES)
				waveIndex[i] = 0;
			if (frameValid && ++this.blinkCount == this.blinkRate) {
				blinkLabel(errorCode, date);
				this.blinkCount = 0;
			}
			// A set is complete when status matches deviceMap, 0b111 for 3 devices; both are
			// cleared for the next set.
			if (this.status == deviceMap) {
				this.status = 0;
				statusBits.clear();
				if (firstTime) {
					firstTime = false;
					if (frameValid)
						ftpFrame.newData = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
		}
	}

	/**
	 * 
	 * plotData for FTP and SnapShot data
	 * 
	 */
	public void plotData(Object arg0, Date date, CollectionContext arg2,
			int errorCode, int numberOfPoints, long[] micros, short[] samples,
			double[] readings) {
		if (plotStopped) {
			System.out.println("called ts = " + date.getTime());
			return;
		}
		WhatDaq d = null;
		if (frameValid) {
			gridPanel.blink = false;
			ftpFrame.newData = true;
		}
		// arg0 is an FTPRequest for FTP plots and a SnapRequest otherwise.
		if (plotType == FTP) {
			d = ((FTPRequest) arg0).getDevice();
			if (errorCode != 0) {
				showErrorDialog.showError(errorCode, d.getDeviceName());
				return;
			}
			plotFTPData(d.getDeviceName(), readings, micros);
			return;
		} else
			d = ((SnapRequest) arg0).getDevice();
		if (ClassBugs.isClassBugs()) {
			System.out.println(((SnapRequest) arg0).getClockTrigger()
					.getArmEvents()
					+ " micros = " + micros[0] + " nop = " + numberOfPoints
					+ " dm = " + deviceMap + " st = " + status);
		}
		// A snapshot error is shown and its data dropped.
		if (errorCode != 0) {
			showErrorDialog.showError(errorCode, d.getDeviceName());
			return;
		}
		plotSnapData(d.getDeviceName(), numberOfPoints, micros, date, readings);
	}

	/**
	 * 
	 * Plot SnapShot data
	 * 
	 */
	public void plotSnapData(String deviceName, int numberOfPoints,
			long[] micros, Date date, double[] readings) {
		int count;
		// Spacing that makes one wave fill the grid: 800 px and 1000 points give 0.8.
		double hspace = (gridPanel.getWidth() / (double) numberOfPoints);
		gridPanel.setHSpace(hspace);
		if (numberOfPoints > 0) {
			// Rate estimate for the trace: 1000 points over 99900 µs give 99.9 µs each, about
			// 10010 Hz.
			double tf = (micros[numberOfPoints - 1] - micros[0])
					/ (double) numberOfPoints;
			count = (int) ((1 / tf) * 1000000);
			if (ClassBugs.isClassBugs())
				System.out.println(deviceName + " n = " + numberOfPoints
						+ " ts = " + date.getTime() + " f =" + count);
		}
		int i = nameHT.get(deviceName).intValue();
		if (!paused) {
			// In once mode the grid is cleared before the first wave of each set; otherwise
			// persistence draws the previous wave first.
			if (plot.getOnce() && this.statusBits.isEmpty())
				gridPanel.clearGrid();
			else {
				if (!(plot.getPlotOption() instanceof MtRangeOption)
						&& persistence) {
					if (waveIndex[i] > 0)
						plot.updatePlot(savedWaveA[i][(waveIndex[i] - 1)], i,
								persistence);
					else if (savedTimeA[savedTimeA.length - 1] > 0)
						plot.updatePlot(savedWaveA[i][savedWaveA[i].length - 1],
								i, persistence);
				}
			}
			plot.updatePlot(readings, i, false);
		}

		// The wave is stored after it is plotted, along with device 0's time.
		savedWaveA[i][waveIndex[i]] = readings;
		savedTimeA[waveIndex[0]] = date.getTime();
		if (i == 0) {
			if (++savedWaveIndex == MAXWAVES)
				savedWaveIndex = 0;
			if (savedWaveCount < MAXWAVES)
				savedWaveCount += 1;
		}
		if (++waveIndex[i] == MAXWAVES - 1)
			waveIndex[i] = 0;

		statusBits.set(i);
		// When every device has sent a wave, dataIndex grows by the wave length.
		if (statusBits.cardinality() == deviceBits.cardinality()) {
			statusBits.clear();
			dataIndex += readings.length;
		}
		if (frameValid) {
			if (++this.blinkCount == this.blinkRate) {
				blinkLabel(0, date);
				this.blinkCount = 0;
			}
		}
	}

	/**
	 * 
	 * plotFTPData for FTP data
	 * 
	 */
	public void plotFTPData(String deviceName, double readings[], long micros[]) {
		// Every device's batch goes to its own row at the same dataIndex.
		int i = nameHT.get(deviceName).intValue();
		if (ClassBugs.isClassBugs())
			System.out.println(deviceName + " length = " + readings.length);
		for (int j = 0; j < readings.length; j++) {
			// Each sample is stored with its microsecond time. A batch that would pass the
			// end of the buffer calls bufferFull instead.
			if (dataIndex < savedDataA[i].length - readings.length) {
				// With 10000 slots and 500-sample batches, writing is allowed while dataIndex is
				// below 9500.
				savedDataA[i][dataIndex + j] = readings[j];
				savedMicros[i][dataIndex + j] = micros[j];
				if (ClassBugs.isClassBugs()) {
					if (j > 0)
						System.out.println((savedMicros[i][dataIndex + j] - savedMicros[i][dataIndex
								+ (j - 1)])
								+ " j = " + j);
				}
			} else {
				bufferFull();
				break;
			}
		}
		// The first batch sets the x axis origin at its first microsecond time.
		if (GridPanel.xMinMicro == 0) {
			gridPanel.setXMicros(micros[0],
					(long) ((ftpFrame.xMax - ftpFrame.xMin) * 1e6) + micros[0]);
		}
		if (!paused) {
			// In Once_Plus, once x passes the grid width, the grid's oncePlus is called instead of
			// plotting.
			if (gridPanel.oncePlus && GridPanel.xValue > GridPanel.gridWidth)
				gridPanel.oncePlus();
			else
				plot.updatePlot(readings, micros, i);
			if (ClassBugs.isClassBugs())
				System.out.println(deviceName + " ms = " + micros[0]
						+ " xMin = " + GridPanel.xMinMicro + " xDiff = "
						+ (micros[0] - GridPanel.xMinMicro) + " xMax = "
						+ GridPanel.xMaxMicro);
		}

		// dataIndex advances once per full set by the batch length.
		statusBits.set(i);
		if (statusBits.cardinality() == deviceBits.cardinality()) { // wait for
			// completion
			statusBits.clear();
			dataIndex += readings.length;
		}
		if (frameValid) {
			if (++this.blinkCount == this.blinkRate) {
				blinkLabel(0, null);
				this.blinkCount = 0;
			}
		}
	}

	/**
	 * 
	 * blinkLabel for errors
	 * 
	 */
	private void blinkLabel(int errorCode, Date date) {
		// No error toggles the label between green and white depending on whether it matches
		// FTPFrame.RGB; an error turns it red.
		if (errorCode == 0) {
			if (ftpFrame.rcvDataLabel.getForeground().getRGB() == FTPFrame.RGB)
				ftpFrame.rcvDataLabel.setForeground(Color.green);
			else
				ftpFrame.rcvDataLabel.setForeground(Color.white);
		} else
			ftpFrame.rcvDataLabel.setForeground(Color.red);
		ftpFrame.hScalePanel.setDateTime(true, date);
		// The countdown runs only in wrap mode before the first wrap.
		if (!saveData && !bufferFull)
			updateTimeLeft();
	}

	/**
	 * Update Time left to fill buffer
	 */
	private void updateTimeLeft() {
		Calendar cal = Calendar.getInstance();
		// Takes 60 s off when the minute has advanced by exactly one since the last call, then
		// shows the new value.
		if (cal.get(Calendar.MINUTE) - lastMinute == 1) {
			totalTimeLeft -= 60;
			upDateStatusBar();
		}
		lastMinute = cal.get(Calendar.MINUTE);
	}

	/**
	 * Redraws one stored wave slot for each device of a MEMORY plot.
	 */
	public void blinkData(int waveIndex) {
		for (int i = 0; i < ftpFrame.deviceCount; i++) {
			if (plotType == MEMORY)
				plot.updatePlot(savedWaveA[i][waveIndex], i, false);
		}
	}

	/**
	 * 
	 * SaveDataThread - ask whether to stop or wrap when buffer is full
	 * 
	 */
	private class SaveDataThread implements Runnable {

		/**
		 * The dialog runs on its own thread, so startJob goes on while the user decides.
		 */
		public void run() {
			// The return value 1 is NO, which makes the buffer wrap; YES or closing the dialog
			// keeps stop-when-full.
			if (JOptionPane.showConfirmDialog(ftpFrame, BUFFERTEXT,
					"Save Data", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) == 1)
				saveData = false; // buffer wraps
			else
				saveData = true; // stops when buffer full
		}
	}
}
