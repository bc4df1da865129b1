/*
 * Runs a two-slit scan on its own thread: the sliding slit sweeps between two endpoints while data
 * is gathered, and after each sweep the second slit steps by secondSlitStepSize until it passes
 * its stop value. The constructor checks the parameters, resolves device indices with a database
 * query, picks up the read and set scalings, and sets initializedOK. start() and resume() then
 * launch run(), and stop() asks it to end through the volatile scanning and stopping flags that
 * run() polls between sweeps. Every slit move goes through MoveSlitUtility, and the data-taking
 * sweep is handed scanData, which the getters later turn into one array row per sweep.
 * restoreInitialPosition() moves both slits back to the readings run() took before its first move.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Implements Runnable so that each instance is the body of its own scan thread. An instance holds
 * one scan setup, and start() and resume() refuse to run it again once completed is true.
 */
class DoScan implements java.lang.Runnable, DbServer.Constants
{
	/**
	 * True from start() until run() returns or stop() clears it. run() checks it together with
	 * stopping only between sweeps, so a stop never cuts a slit move short.
	 */
	private volatile boolean scanning;
	/**
	 * Set by stop() to ask the running thread to end. start() and the run() exit paths clear it
	 * again.
	 */
	private volatile boolean stopping;
	/**
	 * Set by resume() and cleared by run() once it has decided to skip the setup phase.
	 */
	boolean resumeFlag;
	/**
	 * Set by start() and cleared only on the normal completion path of run(). After a stop or an
	 * abort it stays true, which together with setupDone lets resume() continue instead of
	 * starting over.
	 */
	volatile boolean started;
	/**
	 * Set once a fresh run has positioned the slits and set the sweep endpoints and targets.
	 */
	private volatile boolean setupDone;
	/**
	 * The thread that runs run(); stop() and run() set it to null only once that thread is
	 * finished, so previousScanAlive() can keep a second thread from starting.
	 */
	Thread scan;
	Color darkGreen;

	String slidingSlitDevice;
	String slidingSlitDeviceSet;
	String slidingSlitPositionDevice;
	String slidingSlitCountDownDevice;
	double slidingSlitStart;
	double slidingSlitStop;
	double slidingSlitTolerance;
	double slidingSlitSpeed;
	boolean twoWayScan;
	/**
	 * Endpoints of the current sweep. In a two-way scan they swap after every sweep; for example,
	 * start 0 and stop 10 give sweeps 0→10, 10→0, 0→10.
	 */
	double slidingSlitBegin;
	double slidingSlitEnd;

	String secondSlitDevice;
	String secondSlitDeviceSet;
	String secondSlitPositionDevice;
	String secondSlitCountDownDevice;
	double secondSlitStart;
	double secondSlitStop;
	double secondSlitStepSize;
	double secondSlitTolerance;
	/**
	 * True when nameToDi found the second slit name. When false, run() forces start, stop and set
	 * to 0 with a step of 1, so exactly one sweep is made: 0 is not above 0, and after the step 1
	 * is.
	 */
	boolean secondSlitFlag;
	/**
	 * Target position of the second slit for the present sweep. In a real scan, after each sweep
	 * it is rebuilt from the slit's read-back position plus one step.
	 */
	double secondSlitSet;

	String intensityDevice;
	double intensityMin;
	double intensityMax;
	double intensitySaturation;
	int intensitySaturationCount;
	double intensityInitial;
	boolean negativeIntensitySignal;

	SettingJob scanDeviceSettingJob;
	BeamOnOff beamOnOff;

	boolean restoreInitialCompletion;

	GuiScanCommunication guiScanCommunication;
	DataScanCommunication dataScanCommunication;
	/**
	 * Latest readings keyed by device name; run() and restoreInitialPosition() look values up only
	 * inside synchronized(dataReading), because other threads fill the table.
	 */
	Hashtable<String,DAQDataPoint> dataReading;
	/**
	 * Latest integer status words keyed by device name; run() reads the second slit's limit bits
	 * from here after each step.
	 */
	Hashtable<String,DAQIntegerDataPoint> dataBasicStatus;

	/**
	 * Outer list has one entry per sweep; each inner list holds one Hashtable of readings per
	 * recorded sample, keyed by device name.
	 */
	ArrayList<ArrayList<Hashtable<String,DAQDataPoint>>> scanData;

	String monitorDevice;
	double monitorMin;
	double monitorMax;
	boolean monitorFlag;

	String totalBeamCurrentDevice;
	String[] measurementDevice;
	ArrayList<String> dataDevices;

	int daqClockEvent;
	boolean phaseSpaceScan;
	double slitSeparation;

	boolean testScan;
	TestScanDataCommunication testScanDataCommunication;
	/**
	 * Polling and settling delay in milliseconds, set to 50 in the constructor; the monitor check
	 * and resume wait ten times this, 500 ms.
	 */
	int waitPeriod;

	/**
	 * Filled only by populateAnalysisData(), with one row per sweep that had at least one complete
	 * sample.
	 */
	double analysisXData[][];
	double analysisYData[][];
	double analysisIntensityData[][];

	AnalyzeData analyzeData;

	ApplicationMessageWindow messageWindow;

	/**
	 * Scratch holder for nameToDi() results; only its zero or non-zero value is used.
	 */
	int di;
	ReadSetScaling slidingSlitReadScaling;
	ReadSetScaling slidingSlitSetScaling;
	ReadSetScaling secondSlitReadScaling;
	ReadSetScaling secondSlitSetScaling;

	/**
	 * Readings taken before the first move of a fresh run; restoreInitialPosition() uses them only
	 * when the matching ...Read flag is true.
	 */
	double initialSlidingSlitPosition;
	boolean initialSlidingSlitRead;
	double initialSecondSlitPosition;
	boolean initialSecondSlitRead;

	/**
	 * Becomes true only on the constructor's last line. Every early return leaves it false, so
	 * start() and resume() will not launch the thread.
	 */
	boolean initializedOK;
	boolean completed;

    MoveSlitUtility moveSlitUtility;

	/**
	 * Copies the names into new strings, validates the second slit step and the monitor limits,
	 * resolves each device with nameToDi(), and fetches the read and set scalings by device name.
	 * Each failure reports a severe message and returns early with initializedOK still false. In
	 * test mode it also seeds the simulated distribution.
	 */
	DoScan
		(
		String slidingSlitDeviceName,
		String slidingSlitDeviceSetName,
		String slidingSlitPositionDeviceName,
		String slidingSlitCountDownDeviceName,
		double slidingSlitStart,
		double slidingSlitStop,
		double slidingSlitTolerance,
		double slidingSlitSpeed,
		boolean twoWayScan,
		String secondSlitDeviceName,
		String secondSlitDeviceSetName,
		String secondSlitPositionDeviceName,
		String secondSlitCountDownDeviceName,
		double secondSlitStart,
		double secondSlitStop,   
		double secondSlitStepSize,
		double secondSlitTolerance,   
		String intensityDevice,
		double intensityMin,
		double intensityMax,
		double intensitySaturation,
		double intensityInitial,
		boolean negativeIntensitySignal,
		SettingJob scanDeviceSettingJob,
		BeamOnOff beamOnOff,
		Hashtable<String,ReadSetScaling> readScalings,
		Hashtable<String,ReadSetScaling> setScalings,
		boolean restoreInitialCompletion,
		GuiScanCommunication guiScanCommunication,
		DataScanCommunication dataScanCommunication,
		Hashtable<String,DAQDataPoint> dataReading,
		Hashtable<String,DAQIntegerDataPoint> dataBasicStatus,
		String monitorDeviceName, 
		double monitorMin, 
		double monitorMax,
		boolean monitorFlag,
		String totalBeamCurrentDeviceName,
		String []measurementDevices,
		ArrayList<String> dataDeviceList,
		int daqClockEvent,
		boolean phaseSpaceScan,
		double slitSeparation,
		boolean testScan,
		TestScanDataCommunication testScanDataCommunication
		)
	{
		messageWindow=ApplicationMessageWindow.getApplicationMessageWindow();
		initialSlidingSlitRead=false;
		initialSecondSlitRead=false;
		initializedOK=false;
		completed=false;

		scanData=new ArrayList<ArrayList<Hashtable<String,DAQDataPoint>>>();
		intensitySaturationCount=0;
		waitPeriod=50;
		resumeFlag=false;
		darkGreen=PXIESlitScanner.darkGreen;
		slidingSlitCountDownDevice=null;
		secondSlitCountDownDevice=null;
		started=false;
		scanning=false;
		stopping=false;
		scan=null;
		analysisXData=null;
		analysisYData=null;
		analysisIntensityData=null;
		analyzeData=null;
		slidingSlitDevice=new String(slidingSlitDeviceName);
		slidingSlitDeviceSet=new String(slidingSlitDeviceSetName);
		slidingSlitPositionDevice=new String(slidingSlitPositionDeviceName);
		if(slidingSlitCountDownDeviceName!=null)
		{
			slidingSlitCountDownDevice=new String(slidingSlitCountDownDeviceName);
		}
		this.slidingSlitStart=slidingSlitStart;
		this.slidingSlitStop=slidingSlitStop;
		this.slidingSlitTolerance=slidingSlitTolerance;
		this.slidingSlitSpeed=slidingSlitSpeed;
		this.twoWayScan=twoWayScan;
		secondSlitDevice=new String(secondSlitDeviceName);
		secondSlitDeviceSet=new String(secondSlitDeviceSetName);
		secondSlitPositionDevice=new String(secondSlitPositionDeviceName);
		if(secondSlitCountDownDeviceName!=null)
		{
			secondSlitCountDownDevice=new String(secondSlitCountDownDeviceName);
		}
		this.secondSlitStart=secondSlitStart;
		this.secondSlitStop=secondSlitStop;
		this.secondSlitStepSize=secondSlitStepSize;
		this.secondSlitTolerance=secondSlitTolerance;
		// A zero step would never move secondSlitSet, so the stepping loop in run() could never
		// end. The next two checks reject a step pointing away from stop, for example start 5,
		// stop 1, step +0.5. All of this runs before secondSlitFlag is known.
		if(secondSlitStepSize==0.0)
		{
			messageWindow.severe("Illegal Second Slit Step Size",Color.red);
			return;
		}
		if((secondSlitStart>secondSlitStop) && (secondSlitStepSize>0.0))
		{
			messageWindow.severe("Illegal Second Slit Start, Stop, Step Size Combination",Color.red);
			return;
		}
		if((secondSlitStart<secondSlitStop) && (secondSlitStepSize<0.0))
		{
			messageWindow.severe("Illegal Second Slit Start, Stop, Step Size Combination",Color.red);
			return;
		}
		this.intensityDevice=intensityDevice;
		this.intensityMin=intensityMin;
		this.intensityMax=intensityMax;
		this.intensitySaturation=intensitySaturation;
		this.intensityInitial=intensityInitial;
		this.negativeIntensitySignal=negativeIntensitySignal;

		this.guiScanCommunication=guiScanCommunication;
		this.dataScanCommunication=dataScanCommunication;
		this.dataReading=dataReading;
		this.dataBasicStatus=dataBasicStatus;

		this.scanDeviceSettingJob=scanDeviceSettingJob;

        // Must be created before resetDataScanCommunication(), which only delegates to it.
        moveSlitUtility=new MoveSlitUtility(scanDeviceSettingJob,dataReading,dataBasicStatus);
		resetDataScanCommunication(dataScanCommunication,true);

		this.beamOnOff=beamOnOff;
		this.restoreInitialCompletion=restoreInitialCompletion;

		monitorDevice=new String(monitorDeviceName);
		this.monitorMin=monitorMin;
		this.monitorMax=monitorMax;
		this.monitorFlag=monitorFlag;
		// The limits are checked only when monitoring is on, so equal limits pass and a reading
		// must then match them exactly.
		if(monitorFlag)
		{
			if(monitorMax<monitorMin)
			{
				messageWindow.severe("Maximums must be greater than Minimums",Color.red);
				initializedOK=false;
				return;
			}
		}

		this.totalBeamCurrentDevice=new String(totalBeamCurrentDeviceName);

		measurementDevice=new String[measurementDevices.length];
		for(int i=0;i<measurementDevices.length;i++)
		{
			measurementDevice[i]=new String(measurementDevices[i]);
		}

		dataDevices=new ArrayList<String>();
		for(int i=0;i<dataDeviceList.size();i++)
		{
			dataDevices.add(new String(dataDeviceList.get(i)));
		}

		this.daqClockEvent=daqClockEvent;
		this.phaseSpaceScan=phaseSpaceScan;
		// slitSeparation divides the phase-space Y value. A value of zero or less is replaced by
		// 1.0, which makes Y just the difference of the two slit readings.
		if(slitSeparation<=0.0)
		{
			slitSeparation=1.0;
		}
		this.slitSeparation=slitSeparation;

		this.testScan=testScan;
		this.testScanDataCommunication=testScanDataCommunication;

		di=0;
		// A name of three characters or fewer skips the lookup and leaves di at 0, so a sliding
		// slit is required. The same rule for the second slit below only means there is no second
		// slit.
		if(slidingSlitDeviceName.length()>3)
		{
			di=nameToDi(slidingSlitDeviceName);
		}
		if(di==0)
		{
			messageWindow.severe("Illegal Sliding Slit Device.  Scan must have a valid Sliding Slit Device.",Color.red);
			initializedOK=false;
			return;
		}
		// The scaling tables are keyed by the name exactly as given, while nameToDi() trims it
		// first.
		slidingSlitReadScaling=readScalings.get(slidingSlitDeviceName);
		if(slidingSlitReadScaling==null)
		{
			messageWindow.severe("Error getting reading pdb for "+slidingSlitDeviceName,Color.red);
			initializedOK=false;
			return;
		}
		slidingSlitSetScaling=setScalings.get(slidingSlitDeviceName);
		if(slidingSlitSetScaling==null)
		{
			messageWindow.severe("Error getting setting pdb for "+slidingSlitDeviceName,Color.red);
			initializedOK=false;
			return;
		}

		di=0;
		if(secondSlitDeviceName.length()>3)
		{
			di=nameToDi(secondSlitDeviceName);
		}
		// The second slit is optional: a zero di only clears the flag and logs a notice rather
		// than failing.
		secondSlitFlag=(di!=0);

		if(secondSlitFlag)
		{
			secondSlitReadScaling=readScalings.get(secondSlitDeviceName);
			if(secondSlitReadScaling==null)
			{
				messageWindow.severe("Error getting reading pdb for "+secondSlitDeviceName,Color.red);
				initializedOK=false;
				return;
			}
			secondSlitSetScaling=setScalings.get(secondSlitDeviceName);
			if(secondSlitSetScaling==null)
			{
				messageWindow.severe("Error getting setting pdb for "+secondSlitDeviceName,Color.red);
				initializedOK=false;
				return;
			}
			if((secondSlitStart>secondSlitStop) && (secondSlitStepSize>0.0))
			{
				messageWindow.severe("Illegal start,stop,stepsize combination for second slit",Color.red);
				initializedOK=false;
				return;
			}
			if((secondSlitStart<secondSlitStop) && (secondSlitStepSize<0.0))
			{
				messageWindow.severe("Illegal start,stop,stepsize combination for second slit",Color.red);
				initializedOK=false;
				return;
			}
			if(secondSlitStepSize==0.0)
			{
				messageWindow.severe("Illegal second slit stepsize",Color.red);
				initializedOK=false;
				return;
			}
		}
		else
		{
			messageWindow.info("No second slit device defined for scan",Color.yellow);
		}

		// The intensity name goes to nameToDi() with no length guard, so it must resolve for the
		// scan to initialize.
		di=nameToDi(intensityDevice);
		if(di==0)
		{
			messageWindow.severe("Error getting di for intensity device "+intensityDevice,Color.red);
			initializedOK=false;
			return;
		}

		if(testScan)
		{
			if(intensityDevice.length()<3)
			{
				messageWindow.severe("You Must have an intensity device for a test scan",Color.red);
				initializedOK=false;
				return;
			}
			// Seeds the simulated beam: centred halfway along each range, with a variance equal to
			// (10% of the span) squared. For example, a sliding slit range of 0 to 10 gives centre
			// 5 and sigma2 1.0.
			testScanDataCommunication.slidingSlitPositionStart=slidingSlitStart;
			testScanDataCommunication.slidingSlitPositionStop=slidingSlitStop;
			testScanDataCommunication.secondSlitPositionStart=secondSlitStart;
			testScanDataCommunication.secondSlitPositionStop=secondSlitStop;
			testScanDataCommunication.avgSlidingSlitPosition=((slidingSlitStop-slidingSlitStart)/2.0)+slidingSlitStart;
			testScanDataCommunication.avgSecondSlitPosition=((secondSlitStop-secondSlitStart)/2.0)+secondSlitStart;
			testScanDataCommunication.sigma2SlidingSlit=(slidingSlitStop-slidingSlitStart)*0.10;
			testScanDataCommunication.sigma2SlidingSlit*=testScanDataCommunication.sigma2SlidingSlit;
			testScanDataCommunication.sigma2SecondSlit=(secondSlitStop-secondSlitStart)*0.10;
			testScanDataCommunication.sigma2SecondSlit*=testScanDataCommunication.sigma2SecondSlit;
			// A second slit span of zero, as when start equals stop, would give a zero variance,
			// so it is replaced by 1.0.
			if(testScanDataCommunication.sigma2SecondSlit<=0.0)
			{
				testScanDataCommunication.sigma2SecondSlit=1.0;
			}
			// The simulated peak is 80% of the intensity range above the offset. With min 0 and
			// max 10 that is offset 0 and height 8. A negative signal instead starts at max and
			// goes down, giving offset 10 and height -8.
			testScanDataCommunication.intensityDistributionOffset=intensityMin;
			testScanDataCommunication.intensityDistributionMax=(intensityMax-intensityMin)*0.80;
			if(negativeIntensitySignal)
			{
				testScanDataCommunication.intensityDistributionOffset=intensityMax;
				testScanDataCommunication.intensityDistributionMax=(intensityMin-intensityMax)*0.80;
			}
		}
		initializedOK=true;
	}

	/**
	 * Launches a new thread only when no scan is flagged as running and no earlier thread is still
	 * alive. An uninitialized or completed instance only sets the GUI stop-button request.
	 */
	void start()
	{
		// completed is set only by a normal finish of run(), so a finished scan cannot be rerun; a
		// new instance is needed.
		if((!initializedOK) || completed)
		{
			guiScanCommunication.stopButtonDoClick=true;
			return;
		}
		if((!scanning) && (!previousScanAlive()))
		{
			scanning=true;
			stopping=false;
			started=true;
			scan=new Thread(this);
			scan.start();
		}
	}

	/**
	 * resumeFlag is set only when a scan thread was started, finished its setup and has not completed, so run()
	 * continues from the saved state instead of redoing the setup. Otherwise this behaves exactly
	 * like start().
	 */
	void resume()
	{
		if((!initializedOK) || completed)
		{
			guiScanCommunication.stopButtonDoClick=true;
			return;
		}
		if((!scanning) && (!previousScanAlive()))
		{
			if(started && setupDone)
			{
				resumeFlag=true;
			}
			start();
		}
	}

	/**
	 * Reads the scan field once into a local, because run() may set the field to null between the
	 * null test and isAlive().
	 */
	private boolean previousScanAlive()
	{
		Thread previous=scan;
		return (previous!=null) && previous.isAlive();
	}


	/**
	 * Sets stopping, waits up to 10 s for the thread when asked to, and then clears scanning
	 * either way. The thread only notices at its next check, so without waiting it may still be
	 * moving a slit after this returns. The beam is turned off and "Scan Stopped" shown only if a
	 * scan was running when this was called.
	 */
	void stop(boolean wait)
	{
		boolean temp=scanning;
		stopping=true;
		if((temp) && (scan!=null))
		{
			if(wait)
			{
				try
				{
					// An interrupt here is swallowed, so the stop goes ahead whether or not the
					// join ran its full time.
					scan.join(10000);
				}
				catch(InterruptedException ex)
				{
				}
			}
		}
		// The reference is kept while the thread is still alive, so previousScanAlive() blocks a
		// new start until that thread really ends.
		if((scan!=null) && (!scan.isAlive()))
		{
			scan=null;
		}
		scanning=false;
		if(temp)
		{
			if(beamOnOff!=null)
			{
				beamOnOff.off();
			}
			messageWindow.info("Scan Stopped",darkGreen);
		}
	}

	boolean getScanning()
	{
		return scanning;
	}

	boolean getStarted()
	{
		return started;
	}

	boolean getInitializedOK()
	{
		return initializedOK;
	}

	boolean getCompleted()
	{
		return completed;
	}

	/**
	 * Returns the live list that the scan thread is still appending to, not a copy.
	 */
	ArrayList<ArrayList<Hashtable<String,DAQDataPoint>>> getData()
	{
		return scanData;
	}

	/**
	 * Builds the analysis arrays in two passes. The first counts, per sweep, the samples that hold
	 * all three of second slit, sliding slit and intensity readings. The second fills rows sized
	 * to exactly those counts, skipping empty sweeps. For example, sweeps with 3, 0 and 2 complete
	 * samples give two rows of lengths 3 and 2. Returns false, leaving all three arrays null, when
	 * there is no data, a device name is shorter than 4 characters, or no sweep has a complete
	 * sample.
	 */
	boolean populateAnalysisData()
	{
		analysisXData=null;
		analysisYData=null;
		analysisIntensityData=null;

		if(scanData.size()<=0)
		{
			return false;
		}
		if(secondSlitDevice.length()<4)
		{
			return false;
		}
		if(slidingSlitDevice.length()<4)
		{
			return false;
		}
		if(intensityDevice.length()<4)
		{
			return false;
		}

		int[] count=new int[scanData.size()];
		int countNonZero=0;
		for(int i=0;i<scanData.size();i++)
		{
			count[i]=0;
			ArrayList<Hashtable<String,DAQDataPoint>> dataList=scanData.get(i);
			for(int ii=0;ii<dataList.size();ii++)
			{
				Hashtable<String,DAQDataPoint> data=dataList.get(ii);
				DAQDataPoint dataPoint1=data.get(secondSlitPositionDevice);
				DAQDataPoint dataPoint2=data.get(slidingSlitPositionDevice);
				DAQDataPoint dataPoint3=data.get(intensityDevice);

				if((dataPoint1!=null) && (dataPoint2!=null) && (dataPoint3!=null))
				{
					count[i]++;
				}
			}

			if(count[i]>0)
			{
				countNonZero++;
			}
		}
		if(countNonZero<=0)
		{
			return false;
		}

		analysisXData=new double[countNonZero][];
		analysisYData=new double[countNonZero][];
		analysisIntensityData=new double[countNonZero][];
		int iii=0;
		for(int i=0;i<scanData.size();i++)
		{
			if(count[i]>0)
			{
				analysisXData[iii]=new double[count[i]];
				analysisYData[iii]=new double[count[i]];
				analysisIntensityData[iii]=new double[count[i]];
				ArrayList<Hashtable<String,DAQDataPoint>> dataList=scanData.get(i);
				int ii3=0;
				for(int ii=0;ii<dataList.size();ii++)
				{
					Hashtable<String,DAQDataPoint> data=dataList.get(ii);
					DAQDataPoint dataPoint1=data.get(secondSlitPositionDevice);
					DAQDataPoint dataPoint2=data.get(slidingSlitPositionDevice);
					DAQDataPoint dataPoint3=data.get(intensityDevice);
					if((dataPoint1!=null) && (dataPoint2!=null) && (dataPoint3!=null))
					{
						analysisXData[iii][ii3]=dataPoint1.reading;
						if(phaseSpaceScan)
						{
							// Phase-space Y is the difference between the slits divided by their
							// separation. For example, sliding 12, second 10 and separation 2 give
							// 1.0.
							analysisYData[iii][ii3]=(dataPoint2.reading-analysisXData[iii][ii3])/slitSeparation;
						}
						else
						{
							analysisYData[iii][ii3]=dataPoint2.reading;
						}
						analysisIntensityData[iii][ii3]=dataPoint3.reading;
						ii3++;
					}
				}
				iii++;
			}
		}

		return true;
	}

	double[][] getAnalysisXData()
	{
		return analysisXData;
	}

	double[][] getAnalysisYData()
	{
		return analysisYData;
	}

	double[][] getAnalysisIntensityData()
	{
		return analysisIntensityData;
	}

	/**
	 * X is the second slit reading, one row per sweep and one column per sample. Unlike
	 * populateAnalysisData(), a single sample without that device makes the whole call return
	 * null, after naming its indices.
	 */
	double[][] getXData()
	{
		if(scanData.size()<=0)
		{
			return null;
		}
		if(secondSlitDevice.length()<4)
		{
			return null;
		}
		double xData[][]=new double[scanData.size()][];
		for(int i=0;i<scanData.size();i++)
		{
			ArrayList<Hashtable<String,DAQDataPoint>> dataList=scanData.get(i);
			xData[i]=new double[dataList.size()];
			for(int ii=0;ii<dataList.size();ii++)
			{
				Hashtable<String,DAQDataPoint> data=dataList.get(ii);
				DAQDataPoint dataPoint=data.get(secondSlitPositionDevice);
				if(dataPoint==null)
				{
					messageWindow.severe("["+i+"]["+ii+"] data does not have device "+secondSlitDevice,Color.red);
					return null;
				}
				xData[i][ii]=dataPoint.reading;
			}
		}
		return xData;
	}

	double[][] getYData()
	{
		if(scanData.size()<=0)
		{
			return null;
		}

		// The phase-space Y needs the matching X value, so this also returns null whenever
		// getXData() would.
		double[][] xData=getXData();
		if(xData==null)
		{
			return null;
		}

		double yData[][]=new double[scanData.size()][];
		for(int i=0;i<scanData.size();i++)
		{
			ArrayList<Hashtable<String,DAQDataPoint>> dataList=scanData.get(i);
			yData[i]=new double[dataList.size()];
			for(int ii=0;ii<dataList.size();ii++)
			{
				Hashtable<String,DAQDataPoint> data=dataList.get(ii);
				DAQDataPoint dataPoint=data.get(slidingSlitPositionDevice);
				if(dataPoint==null)
				{
					messageWindow.severe("["+i+"]["+ii+"] data does not have device "+slidingSlitDevice,Color.red);
					return null;
				}
				if(phaseSpaceScan)
				{
					yData[i][ii]=(dataPoint.reading-xData[i][ii])/slitSeparation;
				}
				else
				{
					yData[i][ii]=dataPoint.reading;
				}
			}
		}
		return yData;
	}

	/**
	 * One row per sweep; a sample without the intensity device makes the whole call return null,
	 * after naming its indices.
	 */
	double[][] getIntensityData()
	{
		if(scanData.size()<=0)
		{
			return null;
		}
		double intensityData[][]=new double[scanData.size()][];
		for(int i=0;i<scanData.size();i++)
		{
			ArrayList<Hashtable<String,DAQDataPoint>> dataList=scanData.get(i);
			intensityData[i]=new double[dataList.size()];
			for(int ii=0;ii<dataList.size();ii++)
			{
				Hashtable<String,DAQDataPoint> data=dataList.get(ii);
				DAQDataPoint dataPoint=data.get(intensityDevice);
				if(dataPoint==null)
				{
					messageWindow.severe("["+i+"]["+ii+"] data does not have device "+intensityDevice,Color.red);
					return null;
				}
				intensityData[i][ii]=dataPoint.reading;
			}
		}
		return intensityData;
	}

	String getSlidingSlitDevice()
	{
		return slidingSlitDevice;
	}

	String getSlidingSlitDeviceSet()
	{
		return slidingSlitDeviceSet;
	}

	String getSlidingSlitCountDownDevice()
	{
		return slidingSlitCountDownDevice;
	}

	double getSlidingSlitStart()
	{
		return slidingSlitStart;
	}

	double getSlidingSlitStop()
	{
		return slidingSlitStop;
	}

	double getSlidingSlitSpeed()
	{
		return slidingSlitSpeed;
	}

	String getSecondSlitDevice()
	{
		return secondSlitDevice;
	}

	String getSecondSlitDeviceSet()
	{
		return secondSlitDeviceSet;
	}

	String getSecondSlitCountDownDevice()
	{
		return secondSlitCountDownDevice;
	}

	double getSecondSlitStart()
	{
		return secondSlitStart;
	}

	double getSecondSlitStop()
	{
		return secondSlitStop;
	}

	double getSecondSlitStepSize()
	{
		return secondSlitStepSize;
	}

	String getIntensityDevice()
	{
		return intensityDevice;
	}

	double getIntensityMin()
	{
		return intensityMin;
	}

	double getIntensityMax()
	{
		return intensityMax;
	}

	double getIntensitySaturation()
	{
		return intensitySaturation;
	}

	int getIntensitySaturationCount()
	{
		return intensitySaturationCount;
	}

	/**
	 * Only increments the counter; nothing here reads it against intensitySaturation.
	 */
	void incIntensitySaturationCount()
	{
		intensitySaturationCount++;
	}

	double getIntensityInitial()
	{
		return intensityInitial;
	}

	boolean getNegativeIntensitySignal()
	{
		return negativeIntensitySignal;
	}

	String getMonitorDevice()
	{
		return monitorDevice;
	}

	double getMonitorMin()
	{
		return monitorMin;
	}

	double getMonitorMax()
	{
		return monitorMax;
	}

	String getTotalBeamCurrentDevice()
	{
		return totalBeamCurrentDevice;
	}

	String[] getMeasurementDevice()
	{
		return measurementDevice;
	}

	ArrayList<String> getDataDevices()
	{
		return dataDevices;
	}

	boolean getTwoWayScan()
	{
		return twoWayScan;
	}

	boolean getRestoreInitialCompletion()
	{
		return restoreInitialCompletion;
	}

	int getDaqClockEvent()
	{
		return daqClockEvent;
	}

	boolean getPhaseSpaceScan()
	{
		return phaseSpaceScan;
	}

	double getSlitSeparation()
	{
		return slitSeparation;
	}

	AnalyzeData getAnalyzeData()
	{
		return analyzeData;
	}

	void setAnalyzeData(AnalyzeData analyzeData)
	{
		this.analyzeData=analyzeData;
	}

	void resetDataScanCommunication(DataScanCommunication dataScanCommunication,boolean setPdbPointers)
	{
        moveSlitUtility.resetDataScanCommunication(dataScanCommunication,setPdbPointers);
	}

	/**
	 * Turns the beam off, then, outside test mode, moves each slit by the difference between its
	 * recorded initial reading and its present reading. A slit with no initial reading is skipped
	 * with a message. A missing present reading returns at once, so a sliding slit failure there
	 * also skips the second slit, while a reading with an error only skips that one slit.
	 */
	void restoreInitialPosition()
	{
		if(beamOnOff!=null)
		{
			beamOnOff.off();
		}
		// A test scan never moves the slits, so there is nothing to restore.
		if(testScan)
		{
			return;
		}
		String message;
		if(initialSlidingSlitRead)
		{
			double presentPostion=0.0;
			DAQDataPoint daqDataPoint;
			synchronized(dataReading)
			{
				daqDataPoint=dataReading.get(slidingSlitDevice);
			}
			if(daqDataPoint==null)
			{
				message=slidingSlitDevice+" not restored because no prensent position exists";
				messageWindow.severe(message,Color.red);
				return;
			}
			else if(daqDataPoint.error!=0)
			{
				message=slidingSlitDevice+" not restored because of error reading presnt position";
				messageWindow.severe(message,Color.red);
			}
			else
			{
				presentPostion=daqDataPoint.reading;
				double deltaPosition=initialSlidingSlitPosition-presentPostion;

                if(moveSlitUtility.moveSlit(slidingSlitDevice,slidingSlitDeviceSet,slidingSlitReadScaling,slidingSlitSetScaling,slidingSlitCountDownDevice,deltaPosition,presentPostion,"restoring position"))
				{
					message=slidingSlitDevice+" position restored";
					messageWindow.info(message,darkGreen);
				}
			}
		}
		else
		{
			message=slidingSlitDevice+" not restored because it was not successfully read initially";
			messageWindow.severe(message,Color.red);
		}
		if(initialSecondSlitRead)
		{
			double presentPostion=0.0;
			DAQDataPoint daqDataPoint;
			synchronized(dataReading)
			{
				daqDataPoint=dataReading.get(secondSlitDevice);
			}
			if(daqDataPoint==null)
			{
				message=secondSlitDevice+" not restored because no prensent position exists";
				messageWindow.severe(message,Color.red);
				return;
			}
			else if(daqDataPoint.error!=0)
			{
				message=secondSlitDevice+" not restored because of error reading presnt position";
				messageWindow.severe(message,Color.red);
			}
			else
			{
				presentPostion=daqDataPoint.reading;
				
				double deltaPosition=initialSecondSlitPosition-presentPostion;
                if(moveSlitUtility.moveSlit(secondSlitDevice,secondSlitDeviceSet,secondSlitReadScaling,secondSlitSetScaling,secondSlitCountDownDevice,deltaPosition,presentPostion,"restoring position"))
				{
					message=secondSlitDevice+" position restored";
					messageWindow.info(message,darkGreen);
				}
			}
		}
		else
		{
			message=secondSlitDevice+" not restored because it was not successfully read initially";
			messageWindow.severe(message,Color.red);
		}
	}

	/**
	 * Thread body. Test mode simulates sweep timing without moving the slits. Otherwise a fresh
	 * run records the initial positions, moves both slits to their start values, turns the beam
	 * on, optionally checks the monitor, and marks setupDone. A resume only turns the beam back
	 * on. Then the stepping loop runs until secondSlitSet passes stop or a limit is hit. Only the
	 * normal finish sets completed and may restore the positions. Stop and abort paths return with
	 * started still true, so resume() can carry on from the saved endpoints and secondSlitSet.
	 */
	public void run()
	{
		boolean fromStart=false;
		double presentPostion;
		double deltaPosition;
		boolean ok;
		String message;
		if(beamOnOff!=null)
		{
			beamOnOff.off();
		}
		// Covers a stop() that arrived after start() created the thread but before the thread
		// began.
		if(!(scanning && (!stopping)))
		{
			scanning=false;
			stopping=false;
			messageWindow.info("Scan Stopped",darkGreen);
			guiScanCommunication.stopButtonDoClick=true;
			scan=null;
			return;
		}

		// Test mode: no slit moves, no device checks and no monitor check; each sweep only
		// publishes timing to testScanDataCommunication and waits for the data side to report the
		// end of the sweep.
		if(testScan)
		{
			if(!resumeFlag)
			{
				slidingSlitBegin=slidingSlitStart;
				slidingSlitEnd=slidingSlitStop;
				if(secondSlitFlag)
				{
					secondSlitSet=secondSlitStart;
				}
				else
				{
					secondSlitStart=0.0;
					secondSlitStop=0.0;
					secondSlitSet=secondSlitStop;
					secondSlitStepSize=1.0;
				}
				message="Scan Started";
				messageWindow.info(message,darkGreen);
				try
				{
					Thread.sleep(2000);
				}
				catch(InterruptedException ex)
				{
				}
			}
			else
			{
				message="Scan Resumed";
				messageWindow.info(message,darkGreen);
			}
			setupDone=true;
			resumeFlag=false;
			if(beamOnOff!=null)
			{
				beamOnOff.on();
			}
			// The bound is tested at the top as well as after each step, so a resumed scan whose
			// secondSlitSet is already past stop ends at once.
			while(true)
			{
				if(secondSlitStepSize<0.0)
				{
					if(secondSlitSet<secondSlitStop)
					{
						break;
					}
				}
				else if(secondSlitSet>secondSlitStop)
				{
					break;
				}

				try
				{
					Thread.sleep(500);
				}
				catch(InterruptedException ex)
				{
				}
				int testScanNumSteps=0;
				int testScanWaitPeriod=0;
				synchronized(testScanDataCommunication)
				{
					testScanDataCommunication.secondSlitPosition=secondSlitSet;
					testScanDataCommunication.slidingSlitPositionStart=slidingSlitBegin;
					testScanDataCommunication.slidingSlitPositionStop=slidingSlitEnd;
					// The simulated sweep length is span/0.0025 steps, and the wait is
					// |steps|/1.704 ms. For example, 0 to 10 gives 4000 steps and a 2347 ms wait.
					// A return sweep gives -4000 steps and the same wait.
					testScanDataCommunication.numSteps=(int)((slidingSlitEnd-slidingSlitBegin)/0.0025);
					testScanWaitPeriod=(int)(Math.abs(testScanDataCommunication.numSteps)/1.704);
					testScanNumSteps=testScanDataCommunication.numSteps;
					testScanDataCommunication.tStart=new Date().getTime();
					testScanDataCommunication.tStop=testScanDataCommunication.tStart+testScanWaitPeriod;
				}

				// The new list is added to scanData before it is handed to dataScanCommunication,
				// so samples collected by the other thread go straight into the stored scan.
				ArrayList<Hashtable<String,DAQDataPoint>> dataList=new ArrayList<Hashtable<String,DAQDataPoint>>();
				scanData.add(dataList);
				synchronized(dataScanCommunication)
				{
					dataScanCommunication.dataList=dataList;
					dataScanCommunication.countDownDevice=slidingSlitCountDownDevice;
					dataScanCommunication.observedNonZero=false;
					dataScanCommunication.observedFinishZero=false;
					dataScanCommunication.secondSlitSet=secondSlitSet;
				}

				try
				{
					Thread.sleep(testScanWaitPeriod);
				}
				catch(InterruptedException ex)
				{
				}
				// After the estimated sweep time, polls every waitPeriod for observedFinishZero,
				// giving up after 31 polls, about 1.55 s at 50 ms. The timeout is reported only
				// for sweeps of more than 40 simulated steps, but it always resets the
				// communication state.
				int counter=0;
				boolean flag=true;
				while(flag)
				{
					try
					{
						Thread.sleep(waitPeriod);
					}
					catch(InterruptedException ex)
					{
					}
					synchronized(dataScanCommunication)
					{
						if(dataScanCommunication.observedFinishZero)
						{
							flag=false;
						}
					}
					counter++;
					if(flag)
					{
						if(counter>30)
						{
							if(testScanNumSteps>40)
							{
								message="Timeout waiting for finish zero "+secondSlitSet;
								messageWindow.severe(message,Color.red);
							}
							resetDataScanCommunication(dataScanCommunication,true);
							flag=false;
						}
					}
				}
				resetDataScanCommunication(dataScanCommunication,true);

				// The step and the bound check come before any reversal, so the loop ends without
				// swapping endpoints after the last sweep.
				secondSlitSet+=secondSlitStepSize;
				if(secondSlitStepSize<0.0)
				{
					if(secondSlitSet<secondSlitStop)
					{
						break;
					}
				}
				else
				{
					if(secondSlitSet>secondSlitStop)
					{
						break;
					}
				}

				// A sweep is reversed once it has ended and only when it ran from the stop end
				// back to start, so every stored sweep is ordered from start toward stop. For
				// example, a 10→0 sweep holding samples at 10, 5 and 0 is stored as 0, 5, 10.
				if(twoWayScan)
				{
					if(slidingSlitBegin!=slidingSlitStart)
					{
						reverseLastData();
					}
					double slidingSlitTemp=slidingSlitBegin;
					slidingSlitBegin=slidingSlitEnd;
					slidingSlitEnd=slidingSlitTemp;
				}
				else
				{
					// One-way test scans turn the beam off for 2 s between sweeps, in place of the
					// slit's return move.
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					try
					{
						Thread.sleep(2000);
					}
					catch(InterruptedException ex)
					{
					}
					if(beamOnOff!=null)
					{
						beamOnOff.on();
					}
				}
				// A stop returns here without setting completed or started to false, so resume()
				// continues with the next secondSlitSet.
				if(!(scanning && (!stopping)))
				{
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					return;
				}
			}

			if(beamOnOff!=null)
			{
				beamOnOff.off();
			}
			message="Scan Completed";
			messageWindow.info(message,darkGreen);

			completed=true;
			scan=null;
			started=false;
			scanning=false;
			stopping=false;
			guiScanCommunication.stopButtonDoClick=true;
			return;
		}
		// Fresh-run setup. The beam must be confirmed off before any slit is moved, and any
		// failure here aborts before setupDone is set.
		if(!resumeFlag)
		{
			ok=true;
			if(beamOnOff!=null)
			{
				ok=beamOnOff.off();
			}
			if(!ok)
			{
				message="Scan aborting because of failure to turn beam off";
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}

			// Gives the readings one polling period to refresh after the beam change, before the
			// initial position is read.
			try
			{
				Thread.sleep(waitPeriod);
			}
			catch(InterruptedException ex)
			{
			}
			presentPostion=0.0;
			DAQDataPoint daqDataPoint;
			synchronized(dataReading)
			{
				daqDataPoint=dataReading.get(slidingSlitDevice);
			}
			if(daqDataPoint==null)
			{
				message="Scan aborting because of DAQ error--No Initial Position Data";
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			else if(daqDataPoint.error!=0)
			{
				message="Scan aborting because of DAQ error--No Initial Position Data";
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			presentPostion=daqDataPoint.reading;
			// Recorded before the first move so that restoreInitialPosition() can bring the slit
			// back here; a resume that redoes the setup keeps the first one.
			if(!initialSlidingSlitRead) initialSlidingSlitPosition=presentPostion;
			initialSlidingSlitRead=true;
			
			// Moves are given as a delta from the present reading. For example, start 2.0 with a
			// reading of 5.0 gives a move of -3.0.
			deltaPosition=slidingSlitStart-presentPostion;
            ok=moveSlitUtility.moveSlit(slidingSlitDevice,slidingSlitDeviceSet,slidingSlitReadScaling,slidingSlitSetScaling,slidingSlitCountDownDevice,deltaPosition,presentPostion,"moving to start position");
			if(!ok)
			{
				message="Scan aborting because of error moving to start position";
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			if(secondSlitFlag)
			{
				presentPostion=0.0;
				synchronized(dataReading)
				{
					daqDataPoint=dataReading.get(secondSlitDevice);
				}
				if(daqDataPoint==null)
				{
					message="Scan aborting because of DAQ error--No Initial Position Data";
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				else if(daqDataPoint.error!=0)
				{
					message="Scan aborting because of DAQ error--No Initial Position Data";
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				presentPostion=daqDataPoint.reading;
				if(!initialSecondSlitRead) initialSecondSlitPosition=presentPostion;
				initialSecondSlitRead=true;
				
				deltaPosition=secondSlitStart-presentPostion;
                ok=moveSlitUtility.moveSlit(secondSlitDevice,secondSlitDeviceSet,secondSlitReadScaling,secondSlitSetScaling,secondSlitCountDownDevice,deltaPosition,presentPostion,"moving to start position");
				if(!ok)
				{
					message="Scan aborting because of error moving to start position";
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
			}
			ok=true;
			if(beamOnOff!=null)
			{
				ok=beamOnOff.on();
			}
			if(!ok)
			{
				message="Scan aborting because of failure to turn beam on";
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			// Waits ten polling periods for the beam to settle, then aborts and turns the beam off
			// if the monitor reading is missing, has an error, or lies outside [monitorMin,
			// monitorMax].
			if(monitorFlag)
			{
				try
				{
					Thread.sleep(10*waitPeriod);
				}
				catch(InterruptedException ex)
				{
				}
				DAQDataPoint dataPoint=null;
				synchronized(dataReading)
				{
					dataPoint=dataReading.get(monitorDevice);
				}
				if(dataPoint==null)
				{
					message="Scan aborting because of failure to read monitor device";
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				else if(dataPoint.error!=0)
				{
					message="Scan aborting because of failure to read monitor device";
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				else if((dataPoint.reading<monitorMin) || (dataPoint.reading>monitorMax))
				{
					message="Scan aborting because of monitor reading out of bounds";
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
			}
			// fromStart lets the first step go ahead even if the second slit is already resting on
			// a limit after the move to its start position; it is cleared after that step.
			fromStart=true;
			slidingSlitBegin=slidingSlitStart;
			slidingSlitEnd=slidingSlitStop;
			if(secondSlitFlag)
			{
				secondSlitSet=secondSlitStart;
			}
			else
			{
				secondSlitStart=0.0;
				secondSlitStop=0.0;
				secondSlitSet=secondSlitStop;
				secondSlitStepSize=1.0;
			}
			setupDone=true;
		}
		DAQDataPoint daqDataPoint=null;
		// A resume does not reposition anything here. The stepping loop below moves both slits
		// from their present readings to the saved secondSlitSet and slidingSlitBegin.
		if(resumeFlag)
		{
			ok=true;
			if(beamOnOff!=null)
			{
				ok=beamOnOff.on();
			}
			if(!ok)
			{
				resumeFlag=false;
				message="Scan aborting because of failure to turn beam on";
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			try
			{
				Thread.sleep(10*waitPeriod);
			}
			catch(InterruptedException ex)
			{
			}
			message="Scan Resumed";
			messageWindow.info(message,darkGreen);
		}
		else
		{
			message="Scan Started";
			messageWindow.info(message,darkGreen);
		}
		resumeFlag=false;
		// Clears any stop-button request left from an earlier abort or stop before the loop
		// starts.
		guiScanCommunication.stopButtonDoClick=false;
		while(true)
		{
			if(secondSlitStepSize<0.0)
			{
				if(secondSlitSet<secondSlitStop)
				{
					break;
				}
			}
			else if(secondSlitSet>secondSlitStop)
			{
				break;
			}

			// Moves the second slit to this step's target, then checks the limit bit for the
			// direction of travel. A limit ends the stepping loop through the normal completion
			// path, not as an abort. With a zero delta, either limit ends the loop, except on the
			// first step of a fresh run.
			if(secondSlitFlag)
			{
				presentPostion=0.0;
				daqDataPoint=null;
				synchronized(dataReading)
				{
					daqDataPoint=dataReading.get(secondSlitDevice);
				}
				if(daqDataPoint==null)
				{
					message="Scan aborting because of DAQ error--No present position Data for "+secondSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				else if(daqDataPoint.error!=0)
				{
					message="Scan aborting because of DAQ error--present position Data for "+secondSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				presentPostion=daqDataPoint.reading;
				deltaPosition=secondSlitSet-presentPostion;
				ok=moveSlitUtility.moveSlit(secondSlitDevice,secondSlitDeviceSet,secondSlitReadScaling,secondSlitSetScaling,secondSlitCountDownDevice,deltaPosition,presentPostion,"moving to next position");
				if(!ok)
				{
					message="Scan aborting because of error moving to next position for "+secondSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}

				DAQIntegerDataPoint daqIntegerDataPoint;
				synchronized(dataBasicStatus)
				{
					daqIntegerDataPoint=dataBasicStatus.get(secondSlitDevice);
				}
				if(daqIntegerDataPoint==null)
				{
					message="Error in Reading back scraper basic status for "+secondSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				else if(daqIntegerDataPoint.error!=0)
				{
					message="Error in Reading back scraper basic status for "+secondSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				// status bit 0x4 flags the positive limit, bit 0x8 the negative limit
				int statusInt=daqIntegerDataPoint.status;
				boolean breakFlag=false;
				if(deltaPosition>0.0)
				{
					if((statusInt&4)!=0)
					{
						message="Scan Reached Positive limit for "+secondSlitDevice;
						messageWindow.info(message,darkGreen);
						breakFlag=true;
					}
				}
				else if(deltaPosition<0.0)
				{
					if((statusInt&8)!=0)
					{
						message="Scan Reached Negative limit limit for "+secondSlitDevice;
						messageWindow.info(message,darkGreen);
						breakFlag=true;
					}
				}
				else
				{
					if((statusInt&0xc)!=0)
					{
						if(!fromStart)
						{
							message="Scan is at a limit and deltaPosition is zero for "+secondSlitDevice;
							messageWindow.info(message,darkGreen);
							breakFlag=true;
						}
					}
				}
				if(breakFlag)
				{
					break;
				}
			}
			fromStart=false;
			presentPostion=0.0;
			daqDataPoint=null;
			synchronized(dataReading)
			{
				daqDataPoint=dataReading.get(slidingSlitDevice);
			}
			if(daqDataPoint==null)
			{
				message="Scan aborting because of DAQ error--No present position Data for "+slidingSlitDevice;
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			else if(daqDataPoint.error!=0)
			{
				message="Scan aborting because of DAQ error--present position Data for "+slidingSlitDevice;
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			presentPostion=daqDataPoint.reading;
			
			// Each sweep is two moves: first to slidingSlitBegin without recording, then a
			// recording move to slidingSlitEnd, each computed as a delta from a fresh reading.
			deltaPosition=slidingSlitBegin-presentPostion;
            ok=moveSlitUtility.moveSlit(slidingSlitDevice,slidingSlitDeviceSet,slidingSlitReadScaling,slidingSlitSetScaling,slidingSlitCountDownDevice,deltaPosition,presentPostion,"moving to start position");
			if(!ok)
			{
				message="Scan aborting because of error moving to next position for "+slidingSlitDevice;
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}

			presentPostion=0.0;
			daqDataPoint=null;
			synchronized(dataReading)
			{
				daqDataPoint=dataReading.get(slidingSlitDevice);
			}
			if(daqDataPoint==null)
			{
				message="Scan aborting because of DAQ error--No present position Data for "+slidingSlitDevice;
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			else if(daqDataPoint.error!=0)
			{
				message="Scan aborting because of DAQ error--present position Data for "+slidingSlitDevice;
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			presentPostion=daqDataPoint.reading;
			deltaPosition=slidingSlitEnd-presentPostion;
			
            // The recording sweep: the extra arguments pass true, the shared
            // dataScanCommunication, scanData and this sweep's secondSlitSet to MoveSlitUtility,
            // which takes the data while the slit moves.
            ok=moveSlitUtility.moveSlit
			(
			slidingSlitDevice,
			slidingSlitDeviceSet,
			slidingSlitReadScaling,
			slidingSlitSetScaling,
			slidingSlitCountDownDevice,
			deltaPosition,
			presentPostion,
			"taking data",
			true,
			dataScanCommunication,
			scanData,
			secondSlitSet
			);

			if(!ok)
			{
				message="Scan aborting because of error moving to next position for "+slidingSlitDevice;
				messageWindow.severe(message,Color.red);
				scanning=false;
				stopping=false;
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				guiScanCommunication.stopButtonDoClick=true;
				return;
			}
			// The next target is built from where the second slit really is, not from the previous
			// target. For example, a target of 2.0, a reading of 1.98 and a step of 0.5 give 2.48.
			if(secondSlitFlag)
			{
				daqDataPoint=null;
				synchronized(dataReading)
				{
					daqDataPoint=dataReading.get(secondSlitDevice);
				}
				if(daqDataPoint==null)
				{
					message="Scan aborting because of DAQ error--No present position Data for "+secondSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				else if(daqDataPoint.error!=0)
				{
					message="Scan aborting because of DAQ error--present position Data for "+secondSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				secondSlitSet=daqDataPoint.reading;
			}
			// Without a second slit this step moves secondSlitSet from 0 to 1, past its stop of 0,
			// so the loop ends after one sweep.
			secondSlitSet+=secondSlitStepSize;
			if(secondSlitStepSize<0.0)
			{
				if(secondSlitSet<secondSlitStop)
				{
					break;
				}
			}
			else
			{
				if(secondSlitSet>secondSlitStop)
				{
					break;
				}
			}

			if(twoWayScan)
			{
				if(slidingSlitBegin!=slidingSlitStart)
				{
					reverseLastData();
				}
				double slidingSlitTemp=slidingSlitBegin;
				slidingSlitBegin=slidingSlitEnd;
				slidingSlitEnd=slidingSlitTemp;
			}
			// The stop request is checked only here, once per sweep after the endpoint swap, so a
			// resume starts with the next step and the correct sweep direction.
			if(!(scanning && (!stopping)))
			{
				scanning=false;
				stopping=false;
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				return;
			}
			// In a one-way scan the beam is off while the sliding slit returns to
			// slidingSlitBegin, and is turned on again before the next step's second slit move.
			if(!twoWayScan)
			{
				if(beamOnOff!=null)
				{
					beamOnOff.off();
				}
				presentPostion=0.0;
				daqDataPoint=null;
				synchronized(dataReading)
				{
					daqDataPoint=dataReading.get(slidingSlitDevice);
				}
				if(daqDataPoint==null)
				{
					message="Scan aborting because of DAQ error--No present position Data for "+slidingSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				else if(daqDataPoint.error!=0)
				{
					message="Scan aborting because of DAQ error--present position Data for "+slidingSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				presentPostion=daqDataPoint.reading;
				
				deltaPosition=slidingSlitBegin-presentPostion;
                ok=moveSlitUtility.moveSlit(slidingSlitDevice,slidingSlitDeviceSet,slidingSlitReadScaling,slidingSlitSetScaling,slidingSlitCountDownDevice,deltaPosition,presentPostion,"moving to start position");
				if(!ok)
				{
					message="Scan aborting because of error moving to next position for "+slidingSlitDevice;
					messageWindow.severe(message,Color.red);
					scanning=false;
					stopping=false;
					if(beamOnOff!=null)
					{
						beamOnOff.off();
					}
					guiScanCommunication.stopButtonDoClick=true;
					return;
				}
				if(beamOnOff!=null)
				{
					beamOnOff.on();
				}
			}
		}
		// Only this normal finish sets completed, so start() and resume() refuse this instance
		// afterwards. Positions are restored only when restoreInitialCompletion was requested.
		message="Scan Completed";
		messageWindow.info(message,darkGreen);

		completed=true;
		if(beamOnOff!=null)
		{
			beamOnOff.off();
		}
		if(restoreInitialCompletion)
		{
			restoreInitialPosition();
		}
		scan=null;
		started=false;
		scanning=false;
		stopping=false;
		guiScanCommunication.stopButtonDoClick=true;
	}

	/**
	 * Trims the name and queries the device table on the "adbs" server for its di, quoting the
	 * name with DbServer.PQLQuote. It returns 0 on an SQL error or when no row matches, and
	 * callers treat 0 as an unusable device.
	 */
	public int nameToDi(String deviceName)
	{
		String name=new String(deviceName);
		DbServer dbServer= null;
		CachedResultSet rs = null;

		name=name.trim();
		try
		{
			dbServer= DbServer.getDbServer("adbs");
			String query="SELECT di FROM accdb.device WHERE name = "+DbServer.PQLQuote(name);
			rs=dbServer.executeQuery(query);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			String message="SQL error on name to di conversion ";
			messageWindow.severe(message,Color.red);
			message="   "+e.getMessage();
			messageWindow.severe(message,Color.red);
			return 0;
		}
		if(rs.size() < 1)
		{
			String message=name+" is a Bad device";
			messageWindow.severe(message,Color.red);
			return 0;
		}

		rs.first();
		return rs.getInt(1);
	}

	/**
	 * Replaces the last sweep with a copy in reverse order. The per-sample Hashtables themselves
	 * are shared, not copied, and an empty or null scanData is left as it is.
	 */
	void reverseLastData()
	{
		if(scanData==null)
		{
			return;
		}
		if(scanData.size()<=0)
		{
			return;
		}
		int index=scanData.size()-1;
		ArrayList<Hashtable<String,DAQDataPoint>> sourceData=scanData.get(index);
		ArrayList<Hashtable<String,DAQDataPoint>> destinationData=new ArrayList<Hashtable<String,DAQDataPoint>>();
		for(int i=sourceData.size()-1;i>=0;i--)
		{
			destinationData.add(sourceData.get(i));
		}
		scanData.remove(index);
		scanData.add(destinationData);
	}
}
