package gov.velvetro.controls.applications.PXIESlitScanner;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TimerTask;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class PXIESlitScanner extends JControlsFrame 
    implements DbServer.Constants {

    ApplicationMessageWindow messageWindow;
    boolean testScan;
    String slidingSlitDevice;
    String slidingSlitCountDownDevice;
    String slidingSlitPositionDevice;
    String secondSlitDevice;
    String secondSlitPositionDevice;
    String intensityDevice;
    boolean phaseSpaceScanScan;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    boolean monitorFlag;
    boolean plot1DScan;
    boolean plotContourScan;
    boolean plotPhaseSpaceScan;
    boolean plotCombinedScan;



    // message passing between GUI thread and dataScan thread
    GuiScanCommunication guiScanCommunication = new GuiScanCommunication();

    // message passing between doScan and dataPlotter
    DataScanCommunication dataScanCommunication = new DataScanCommunication();

    // message passing for testScan
    TestScanDataCommunication testScanDataCommunication = new TestScanDataCommunication();
    String testScanDevice = "U:VERA27";

    BeamOnOff beamOnOff = null;
    JLabel intensitySaturationMessage;

    LinkedList<Hashtable<String, DAQDataPoint>> collectionList = 
	new LinkedList<Hashtable<String, DAQDataPoint>>();
    ArrayList<Hashtable<String, DAQDataPoint>> correlationList = 
	new ArrayList<Hashtable<String, DAQDataPoint>>();
    int maxCorrelationListData = 40;

    Hashtable<String, DAQDataPoint> dataReadings =
	new Hashtable<String, DAQDataPoint>();
    DoScan doScan = null;
    ScanPlotFrame1D scanPlotFrame1D;
    ScanContourPlotFrame scanContourFrame = null;
    ScanPhaseSpacePlotFrame scanPhaseSpacePlotFrame = null;
    ScanCombinedPlotFrame scanCombinedFrame = null;




    /**
     * Timer task that checks the monitor device while a scan runs, then drains every queued
     * reading snapshot into the correlation history, the current scan data list and the enabled
     * plots.
     */
    class scanDataUpdater extends TimerTask {
	public void run() {

	    // Monitor is done even in test scan

	    if (doScan != null && monitorFlag) {
		if (doScan.getScanning()) {
		    DAQDataPoint monitorReading = null;
		    synchronized(dataReadings) {
			monitorReading = dataReadings.get(monitorDevice);
		    }
		    if (monitorReading == null) {
			messageWindow.severe("Scan" + " aborting because of failure to read monitor device", Color.red);
			if (beamOnOff != null) beamOnOff.off();
			// Stopping goes through a flag for the GUI thread, so the scan ends there and not on
			// this timer thread; beam is switched off first when a BeamOnOff exists.
			guiScanCommunication.stopButtonDoClick = true;
		    } else {
			if (monitorReading.error != 0) {
			    messageWindow.severe("Scan" + " aborting because of failure to read monitor device", Color.red);
			    if (beamOnOff != null) beamOnOff.off();
			    guiScanCommunication.stopButtonDoClick = true;
			} else if (monitorReading.reading < monitorMin ||
				   monitorReading.reading > monitorMax) {
			    messageWindow.severe("Scan" + " aborting because of monitor reading out of bounds",
						 Color.red);
			    if (beamOnOff != null) beamOnOff.off();
			    guiScanCommunication.stopButtonDoClick = true;
			}
		    }
		}
	    }


	    // Runs until the queue is empty; each snapshot is a map from device name to its reading
	    // taken at one moment.
	    while (true) {
		Hashtable<String, DAQDataPoint> fromList = null;
	    
		synchronized(collectionList) {
		    fromList = collectionList.poll();
		}
		if (fromList == null) {
		    return;
		}
	    
		// update the correlationList with list of DAQDeviceDataPoint's
		synchronized(correlationList) {
		    // Keeps only the latest maxCorrelationListData snapshots (40), dropping the oldest,
		    // whether or not a scan is active.
		    if (correlationList.size() >= maxCorrelationListData) {
			correlationList.remove(0);
		    }
		    correlationList.add(fromList);
		}

		ArrayList<Hashtable<String, DAQDataPoint>> dataList = null;
		String countDownDevice = null;
		boolean observedNonZero = false;         // received data along scan
		boolean observedFinishZero = false;      // after scan deposit zeros, detect and stop
		double secondSlitSet = DataScanCommunication.secondSlitSetBad;

		synchronized (dataScanCommunication) {
		    dataList = dataScanCommunication.dataList;
		    countDownDevice = dataScanCommunication.countDownDevice;
		    observedNonZero  = dataScanCommunication.observedNonZero;
		    observedFinishZero = dataScanCommunication.observedFinishZero;
		    secondSlitSet = dataScanCommunication.secondSlitSet;
		}


		// Snapshots that arrive with no scan set up, or after the countdown has returned to zero,
		// are kept in the correlation history only.
		if (dataList == null ||  countDownDevice == null) continue;
		if (observedFinishZero) continue;

		DAQDataPoint countDownReading = null;
		if (testScan) {
		    long tStart;
		    long tStop;
		    double slidingSlitPositionStart;
		    double slidingSlitPositionStop;
		    double secondSlitPosition;
		    double avgSlidingSlitPosition;
		    double sigma2SlidingSlit;
		    double avgSecondSlitPosition;
		    double sigma2SecondSlit;
		    double intensityDistributionOffset;
		    double intensityDistributionMax;
		    int numSteps;

		    synchronized (testScanDataCommunication) {
			tStart =  testScanDataCommunication.tStart;
			tStop =  testScanDataCommunication.tStop;
			slidingSlitPositionStart = testScanDataCommunication.slidingSlitPositionStart;
			slidingSlitPositionStop = testScanDataCommunication.slidingSlitPositionStop;
			secondSlitPosition = testScanDataCommunication.secondSlitPosition;
			avgSlidingSlitPosition = testScanDataCommunication.avgSlidingSlitPosition;
			sigma2SlidingSlit = testScanDataCommunication.sigma2SlidingSlit;
			avgSecondSlitPosition = testScanDataCommunication.avgSecondSlitPosition;
			sigma2SecondSlit = testScanDataCommunication.sigma2SecondSlit;
			intensityDistributionOffset = testScanDataCommunication.intensityDistributionOffset;
			intensityDistributionMax = testScanDataCommunication.intensityDistributionMax;
			numSteps = testScanDataCommunication.numSteps;
		    }

		    long timeStamp = new Date().getTime();
		    // Test scans take the time from the test device's time stamp when present, else the
		    // wall clock.
		    DAQDataPoint testScanDataPoint = (DAQDataPoint) fromList.get(testScanDevice);
		    if (testScanDataPoint != null) {
			timeStamp = testScanDataPoint.timeStamp;
		    }

		    // wait before the start of the scan
		    if (timeStamp < tStart) continue;

		    // no time stamps after constructed end of scan
		    timeStamp = (timeStamp <= tStop  ? timeStamp : tStop);

		    // constucted the simulated sliding slit position
		    double fractionOfScan = (double) (timeStamp - tStart) / (double) (tStop - tStart);
		    double p1 = slidingSlitPositionStart;
		    double p2 = slidingSlitPositionStop;

		    // simulated position of first slit
		    double simulatedSlidingSlitPosition = p1 + (p2 - p1) * fractionOfScan;

		    // put sliding slit position back into the fake device reading
		    DAQDataPoint daqDataPoint = (DAQDataPoint) fromList.get(slidingSlitDevice);
		    // A return here ends this whole run: the polled snapshot is dropped and the rest stay
		    // queued for the next timer run.
		    if (daqDataPoint == null) return;
		    daqDataPoint.reading = simulatedSlidingSlitPosition;

		    // sliding slit position device
		    if (slidingSlitDevice.equalsIgnoreCase(slidingSlitPositionDevice) == false) {
			daqDataPoint = (DAQDataPoint) fromList.get(slidingSlitPositionDevice);
			daqDataPoint.reading = simulatedSlidingSlitPosition;
		    }

		    // second slit position device
		    if (secondSlitDevice.length() > 2) {
			// put in the set position
			daqDataPoint = (DAQDataPoint) fromList.get(secondSlitDevice);
			daqDataPoint.reading = secondSlitPosition;

			// second slit position reading
			if (secondSlitDevice.equalsIgnoreCase(secondSlitPositionDevice) == false) {
			    daqDataPoint = (DAQDataPoint) fromList.get(secondSlitPositionDevice);
			    daqDataPoint.reading = secondSlitPosition;
			}
		    }


		    // calculate the intensity
		    // two dimensional normal distribution
		    double firstSlitArgument = simulatedSlidingSlitPosition - avgSlidingSlitPosition;
		    // Gaussian exponent -(x - mean)^2 / (2 sigma^2); a point one sigma from the mean gives
		    // -0.5.
		    firstSlitArgument = (firstSlitArgument * firstSlitArgument) / (double) (-2.0 * sigma2SlidingSlit);

		    double secondSlitArgument = 0.0;
		    if (secondSlitDevice.length() > 2) {
			secondSlitArgument = secondSlitPosition - avgSecondSlitPosition;
			secondSlitArgument = (secondSlitArgument * secondSlitArgument) / (double) (-2.0 * sigma2SecondSlit);
		    }

		    double intensity = intensityDistributionMax * Math.exp(firstSlitArgument + secondSlitArgument) +
			intensityDistributionOffset;

		    // put intensity back into fake device
		    daqDataPoint = (DAQDataPoint) fromList.get(intensityDevice);
		    if (daqDataPoint == null) return;
		    daqDataPoint.reading = intensity;


		    // simulate the count down device
		    double countDownReadingToCheck = ((double) numSteps) - fractionOfScan * ((double) numSteps);
		    if (Math.abs(countDownReadingToCheck) < 1.0) {
			countDownReadingToCheck = 0;
		    }
		    if (countDownReadingToCheck != 0)  {
			synchronized (dataScanCommunication) {
			    dataScanCommunication.observedNonZero = true;
			    observedNonZero = true;
			}
		    }
		    if (countDownReadingToCheck == 0.0 && observedNonZero) {
			synchronized (dataScanCommunication) {
			    dataScanCommunication.observedFinishZero = true;
			    observedFinishZero = true;
			}
		    }
		    countDownReading = (DAQDataPoint) fromList.get(slidingSlitCountDownDevice);
		    if (countDownReading == null) return;
		    countDownReading.reading = countDownReadingToCheck;

		} else {
		    synchronized (dataReadings) {
			// Real scans read the countdown from the latest shared readings rather than from this
			// snapshot.
			countDownReading = dataReadings.get(dataScanCommunication.countDownDevice);
		    }
		}
	    

		if (countDownReading == null) {
		    // A missing countdown reading counts as zero.
		    countDownReading = new DAQDataPoint(0, 0.0, 0L, 0L);
		}
		double countDownReadingToCheck = countDownReading.reading;

		// Before the countdown is first seen nonzero, only one slot is kept and it is overwritten,
		// so the list holds just the latest reading from before the scan.
		if (countDownReadingToCheck == 0.0 && observedNonZero == false && observedFinishZero == false) {
		    if (dataList.size() > 0) {
			// save just most current reading
			dataList.set(0, fromList);
		    } else {
			dataList.add(fromList);
		    }
		} else {
		    dataList.add(fromList);
		}

		if (countDownReadingToCheck != 0.0)  {
		    synchronized (dataScanCommunication) {
			dataScanCommunication.observedNonZero = true;
			observedNonZero = true;
		    }
		}
		// Zero after a nonzero value means the scan finished; later snapshots are skipped at the
		// check above.
		if (countDownReadingToCheck == 0.0 && observedNonZero) {
		    synchronized (dataScanCommunication) {
			dataScanCommunication.observedFinishZero = true;
			observedFinishZero = true;
		    }
		}


		// Nothing is plotted until the countdown has gone nonzero.
		if (observedNonZero == false) continue;


		// get the intensity info, then feed the arrays

		// sliding slit reading
		DAQDataPoint slidingSlitReading = (DAQDataPoint) fromList.get(slidingSlitPositionDevice);
		if (slidingSlitReading == null) return;
		if (slidingSlitReading.error != 0) return;
		double slidingSlitReadingToCheck = slidingSlitReading.reading;
	    
		DAQDataPoint intensityReading = (DAQDataPoint) fromList.get(intensityDevice);
		if (intensityReading == null) return;
		if (intensityReading.error != 0) return;
		double intensityReadingToCheck = intensityReading.reading;


		if (doScan != null) {
		    boolean intensityIsSaturated = false;
		    // With a negative signal, saturation means the reading is below the threshold;
		    // otherwise it means the reading is above it.
		    if (doScan.getNegativeIntensitySignal()) {
			if (intensityReadingToCheck < doScan.getIntensitySaturation()) {
			    intensityIsSaturated = true;
			}
		    } else {
			if (intensityReadingToCheck > doScan.getIntensitySaturation()) {
			    intensityIsSaturated = true;
			}
		    }
		    if (intensityIsSaturated) {
			doScan.incIntensitySaturationCount();
			intensitySaturationMessage.setText("Intensity Saturated " + 
							   doScan.getIntensitySaturationCount() + " Points");
			intensitySaturationMessage.setVisible(true);
		    }
		}


		// feed the 1D plot
		if (plot1DScan && scanPlotFrame1D != null) {
		    scanPlotFrame1D.addDataPoint(slidingSlitReadingToCheck, intensityReadingToCheck, (double) secondSlitSet);
		}


		// feed the contour plots
		if (plotContourScan && scanContourFrame != null) {
		    scanContourFrame.setDataPoint(slidingSlitReadingToCheck, (double) secondSlitSet, (double) intensityReadingToCheck);
		}


		// feed the contour plots for phase space and combined of the contour, 1D plots
		if (plotPhaseSpaceScan && phaseSpaceScanScan && scanPhaseSpacePlotFrame != null) {
		    scanPhaseSpacePlotFrame.setDataPoint(slidingSlitReadingToCheck, (double) secondSlitSet, (double) intensityReadingToCheck);
		}
		if (plotCombinedScan && scanCombinedFrame != null) {
		    scanCombinedFrame.setDataPoint(slidingSlitReadingToCheck, (double) secondSlitSet, (double) intensityReadingToCheck);
		}
	    }		
	}		
    }


    /**
     * Combo box listing clock events 0x00 to 0xFF by item index, plus a "Periodic" entry at index
     * 256 when periodic display is on.
     */
    public class ClockEventJComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches the index of the extra item added after the 256 event items.
	 */
	public int PERIODIC_ITEM_NUMBER = 256;

	private Hashtable<String, Integer> items;

	private boolean displayPeriodic;
	private boolean includeEventName;
	private boolean includeEventDescription;

	public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription) {
	    super();

	    this.displayPeriodic = displayPeriodic;
	    this.includeEventName = includeEventName;
	    this.includeEventDescription = includeEventDescription;

	    // One item per 8 bit event number, plus one for Periodic.
	    int numberItems = (1 << 8);
	    if (this.displayPeriodic) numberItems++;
	    items = new Hashtable<String, Integer>(numberItems);

	    for (int index = 0; index < numberItems; index++) {

	    	String aString = itemString(index);
	    	addItem(aString);
	    	// Items are looked up by their exact display text, so the name and description options
	    	// change the keys.
	    	items.put(aString, new Integer(index));
	    }
	    if (displayPeriodic) {
		// show the text for periodic
	    	setSelectedIndex(PERIODIC_ITEM_NUMBER);
	    } else {
	    	setSelectedIndex(0);
	    }
	}

	public String itemString(int index) {
	    // Any index outside 0 to 0xFF, including 256, is shown as "Periodic".
	    if (index < 0 || index > 0xFF) {
		return(new String("Periodic"));
	    }
	    String theString = Integer.toHexString(index);
	    // Pads to two hex digits, e.g. 10 becomes "0a".
	    if (index < 0x10) theString = "0" + theString;

	    if (includeEventName) {
		theString = theString + "   " + ClockEvent.clockEventNumberToName(index);
	    }
	    if (includeEventDescription) {
		theString = theString + "   " + ClockEvent.clockEventNumberToDescription(index);
	    }
	    return theString;
	}

	public int eventFromItem(String item) {
	    Integer intObject = items.get(item);
	    // -1 means the text is not an item in this box.
	    if (intObject == null) return(-1);
	    return( (int) intObject);
	}

	public String eventStringFromItem(String item) {
	    int eventIndex = eventFromItem(item);
	    // Periodic and unknown items have no event name and give an empty string.
	    if (eventIndex < 0 || eventIndex > 0xFF) return("");
	    return(ClockEvent.clockEventNumberToName(eventIndex));	    
	}

	public String eventDescriptionFromItem(String item) {
	    int eventIndex = eventFromItem(item);
	    if (eventIndex < 0 || eventIndex > 0xFF) return("");
	    return(ClockEvent.clockEventNumberToDescription(eventIndex));	    
	}

    }


}
