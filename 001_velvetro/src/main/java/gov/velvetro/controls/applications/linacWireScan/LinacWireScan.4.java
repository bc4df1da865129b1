package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;
import java.awt.Color;
import java.util.Hashtable;

public class LinacWireScan extends JControlsFrame implements DbServer.Constants{
    public static final Color darkGreen=new Color(0,100,0);
    ApplicationMessageWindow messageWindow;
    Chart[][] scanChart;
    FitPolyGaussianData[][] fitPolyGaussianData;
    boolean[] stopButtonDoClick;
    int daqClockEvent=29;
    static String linacIntensityDevice="L:D7TOR";
    static String hMinusIntensityDevice="L:HTOR4";
    static String iMinusIntensityDevice="L:ITOR1";
    static String[] scanTabbedPaneTitle={"Module 0", "Module 1", "Module 2", "Module 3", "Module 4", "Module 5",
					 "Module 6", "Module 7", "Up Chop", "Up Q2", "400 Lamb", "400 DQD4", "400 USpec", "400 SADump"};
    static String[] scanDevice;
    static String[] stepsRemainingDevice;
    static double[] startPosition={-50.0, -50.0, -50.0, -50.0, -50.0, -50.0, -50.0, -50.0, -50.0, -50.0, -50.0, -50.0,
				   -50.0, -50.0};
    static double[] stopPosition={50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0, 50.0};
    static int[] numReadingsPerPoint={1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    static boolean goToStartPosition=true;
    static boolean fixedStepSize=true;
    static boolean motorSteps=true;
    double[] averageLinacIntensity;
    double[] averageHMinusIntensity;
    double[] averageIMinusIntensity;
    double[] fakeScanPosition;
    boolean fakeData=false;
    Hashtable<String, DataPoint> intensityReadings=new Hashtable<>();
    Hashtable<String, DataPoint> positionReadings=new Hashtable<>();
    Hashtable<String, DataPoint> stepsRemainingReadings=new Hashtable<>();
    SettingJob[] motorSettingJobScan;

    // a sub class to encapsulate return data
    class DataPoint{
	public double reading;
	public int    error;
	public long   count;
	DataPoint(int error, double reading, long count){
	    this.error=error;
	    this.reading=reading;
	    this.count=count;
	}
    }

    // a sub class to encapsulate sychnonization of the setting callback
    class SettingCommunication{
	public Thread thread=null;
	public boolean settingComplete=false;
	/**
	 * Error starts nonzero, so a wake-up that never updates it is still treated as a failed
	 * setting.
	 */
	public int error=-763;
	public String dataRequest=null;
	SettingCommunication(String dataRequest, Thread thread){
	    this.dataRequest=dataRequest;
	    this.thread=thread;
	}
    }

    //----- Class DoScan            
    class DoScan implements Runnable{
	/**
	 * Other threads can clear this flag to stop the scan, and the loops poll it.
	 */
	private volatile boolean scanning=false;
	String scanDevice, stepsRemainingDevice;
	boolean motorSteps, goToStartPosition;
	double startPosition, stopPosition, presentPosition;
	int iModule, daqClockEvent;
	short daqDeltaSteps;
	double daqDeltamm;
	ReadSetScaling readScaling, setScaling;
	Thread scan=null;
	boolean fixedStepSize;
	double linacIntensitySum=0.0;
	int nLinacIntensitySum=0;
	long lastLinacIntensityCount=-1;
	double hMinusIntensitySum=0.0;
	int nHMinusIntensitySum=0;
	long lastHMinusIntensityCount=-1;
	double iMinusIntensitySum=0.0;
	int nIMinusIntensitySum=0;
	long lastIMinusIntensityCount=-1;

	int numChart = 0;

	/**
	 * With doMoves false, no setting is sent, but the scan still waits for steps remaining to
	 * reach zero.
	 */
	boolean doMoves=true;
	boolean resumeFlag=false;

	public void run(){
	    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Started", darkGreen);
	    // run returns at once unless scanning was set true before the thread started.
	    if(!scanning){
		scanning=false;
		messageWindow.info("Scan Stopped", darkGreen);
		scan=null;
		return;
	    }
	    // A resumed scan skips both the move to start and the first measurement below.
	    if(goToStartPosition && !resumeFlag){
		if(fakeData){
		    presentPosition=startPosition;
		    fakeScanPosition[iModule]=presentPosition;
		    try{
			Thread.sleep(500);
		    }
		    catch(InterruptedException ignore){}
		}
		else{
		    Short numberOfSteps=getNumSteps(scanDevice,readScaling,setScaling,startPosition,presentPosition);
		    if(numberOfSteps==null){
			messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan Error getting number of Steps---Scan Aborted", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			scan=null;
			return;
		    }
		    // This local count is used only for the move to start. The daqDeltaSteps field still
		    // holds the per-step count.
		    short daqDeltaSteps=numberOfSteps.shortValue();
		
		    messageWindow.info((scanTabbedPaneTitle[iModule])+" Going to Position "+startPosition+"in "+daqDeltaSteps+" Steps", darkGreen);
		    
		    StringBuffer sb=new StringBuffer(scanDevice);
		    // The setting device name is the scan device name with its second character replaced
		    // by '_' plus ".RAW", so "X:ABC" becomes "X_ABC.RAW".
		    sb.setCharAt(1,'_');
		    String settingRequest=sb.toString()+".RAW";
	    
		    SettingCommunication sc=new SettingCommunication(settingRequest, Thread.currentThread());
		    MotorSettingDataCallback ds=new MotorSettingDataCallback(sc);
		    motorSettingJobScan[iModule].addDataCallback(ds);
	    
		    DAQData.Reply n=TimedNumberFactory.toProto(new TimedShort(daqDeltaSteps));
		    boolean timedOut=false;
		    if(doMoves){
			try{
			    motorSettingJobScan[iModule].setData(settingRequest, n);
			    // This flag is set only after setData returns; only the callback interrupting the
			    // sleep below clears it, so a full 10 s with no reply counts as a timeout.
			    timedOut=true;
			}
			catch(JobException e){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" JobException on set---Scan Aborted "+e.getFacilityCode()+" "+e.getErrorNumber(), Color.red);
			    messageWindow.severe("       "+e.toString(), Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			    scan=null;
			    return;
			}
		    
			// the setting callback interrupts this sleep when the reply arrives
			try{
			    Thread.sleep(10000);
			}
			catch(InterruptedException ignore){
			    timedOut=false;
			}
			if(timedOut){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Timeout---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			    scan=null;
			    return;
			}
			else if(sc.error!=0){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Error---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			    scan=null;
			    return;
			}
		    }
		    motorSettingJobScan[iModule].removeDataCallback(ds);
		
		    try{
			Thread.sleep(500);
		    }
		    catch(InterruptedException ignore){}
		    // The loop waits until steps remaining reads exactly 0, polling every 67 ms.
		    boolean completeOld=true;
		    while(completeOld){
			if(!scanning){
			    messageWindow.severe("Scan Stopped", Color.red);
			    scanning=false;
			    scan=null;
			    return;
			}
			try{
			    Thread.sleep(67);
			}
			catch(InterruptedException ignore){}
			// check the StepsRemaining
			DataPoint dataPoint=null;
			synchronized(stepsRemainingReadings){
			    dataPoint=(DataPoint)stepsRemainingReadings.get(stepsRemainingDevice);
			}
			if(dataPoint==null){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan aborting because of DAQ error", Color.red);
			    scanning=false;
			    scan=null;
			    stopButtonDoClick[iModule] = true;
			    return;
			}
			// Any nonzero error ends the scan, whatever the message says.
			if(dataPoint.error!=0){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan not aborting because of DAQ error", Color.red);
			    scanning=false;
			    scan=null;
			    stopButtonDoClick[iModule] = true;
			    return;
			}
			if(dataPoint.reading==0.0){
			    completeOld=false;
			}
		    }
		}
	    }
	    // One callback serves every move in the loop. Each exit path removes it, and it is removed
	    // again after the loop.
	    SettingCommunication sc=null;
	    String settingRequest="";
	    MotorSettingDataCallback ds=null;
	    if(!fakeData){
		StringBuffer sb=new StringBuffer(scanDevice);
		sb.setCharAt(1,'_');
		settingRequest=sb.toString()+".RAW";
		
		sc=new SettingCommunication(settingRequest, Thread.currentThread());
		ds=new MotorSettingDataCallback(sc);
		
		motorSettingJobScan[iModule].addDataCallback(ds);
	    }
	
	    scanLoop:
	    while(scanning){
		if(!resumeFlag){
		    double[] sumX= new double[numChart];
		    double[] sumY= new double[numChart];
		    
		    int[] nReadings= new int[numChart];
		    long[] lastCountX= new long[numChart];
		    long[] lastCountY= new long[numChart];
		    
		    for(int i=0; i<numChart; i++){
			sumX[i] = 0.0;
			sumY[i] = 0.0;
			nReadings[i] = 0;
			// Starting at -1 lets the first reading with any other count be accepted.
			lastCountX[i] = -1;
			lastCountY[i] = -1;
		    }
		    boolean completeOld=true;
		    int nErrors=0;
		    while(completeOld){

			DataPoint intensityDp=null, hMinusPoint=null, iMinusPoint=null;
			synchronized(intensityReadings){
			    intensityDp=(DataPoint)intensityReadings.get(linacIntensityDevice);
                            hMinusPoint=(DataPoint)intensityReadings.get(hMinusIntensityDevice);
                            iMinusPoint=(DataPoint)intensityReadings.get(iMinusIntensityDevice);
                        }

			// The loop retries every 67 ms until the entry appears. The continue also skips the
			// position readings and the done check.
			if(intensityDp==null){
			    messageWindow.info("No Linac intensity in HastTable", Color.red);
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			    continue;
			}else{
			    long countLI=intensityDp.count;
			    // A repeated count means the same reading, so polling again does not add it twice.
			    // These sums run over the whole scan and are not reset for each point.
			    if(countLI != lastLinacIntensityCount){
				if(intensityDp.error==0){
				    lastLinacIntensityCount=countLI;
				    linacIntensitySum+=intensityDp.reading;
				    nLinacIntensitySum++;
				}
			    }
			}
			if(hMinusPoint==null){
                            messageWindow.info((scanTabbedPaneTitle[iModule])+" No H Minus intensity in HastTable", Color.red);
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			    continue;
			}else{
                            long countLI=hMinusPoint.count;
			    if(countLI != lastHMinusIntensityCount){
				if(hMinusPoint.error==0){
				    lastHMinusIntensityCount=countLI;
				    hMinusIntensitySum+=hMinusPoint.reading;
				    nHMinusIntensitySum++;
				}
			    }
			}
			if(iMinusPoint==null){
                            messageWindow.info((scanTabbedPaneTitle[iModule])+" No I Minus intensity in HastTable", Color.red);
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			    continue;
			}else{
                            long countLI=iMinusPoint.count;
			    if(countLI != lastIMinusIntensityCount){
				if(iMinusPoint.error==0){
				    lastIMinusIntensityCount=countLI;
				    iMinusIntensitySum+=iMinusPoint.reading;
				    nIMinusIntensitySum++;
				}
			    }
			}


			for(int i=0; i<numChart; i++){
			    DataPoint positionDp=null;
			    synchronized(positionReadings){
				positionDp=(DataPoint)positionReadings.get(xDevices[iModule][i]);
			    }
		
			    if(positionDp==null){
				messageWindow.info(xDevices[iModule][i] +" not in hashtable", Color.red);
				try{Thread.sleep(67);}catch(InterruptedException ignore){}
				// This skips only the current chart; the other charts are still read on this pass.
				continue;
			    }
			    int error=positionDp.error;
			    double x=positionDp.reading;
			    long countX=positionDp.count;

		
			    DataPoint dp=null;
			    synchronized(intensityReadings){
				dp=(DataPoint)intensityReadings.get(yDevices[iModule][i]);
			    }
		
			    if(dp==null){
				messageWindow.info((scanTabbedPaneTitle[iModule])+" "+yDevices[iModule][i] +" not in hashtable", Color.red);
				try{Thread.sleep(67);}catch(InterruptedException ignore){}
				continue;
			    }
			    error=dp.error;
			    double y=dp.reading;
			    long countY=dp.count;

			    if(error==0 && positionDp.error==0){
				// A pair is used only when both its position and intensity counts have changed
				// since the last pair, and at most numReadingsPerPoint pairs are kept per point.
				if((countY!=lastCountY[i]) && (countX!=lastCountX[i])){
				    if(nReadings[i]<numReadingsPerPoint[iModule]){
					lastCountY[i]=countY;
					lastCountX[i]=countX;
					sumX[i]+=x;
					sumY[i]+=y;
					nReadings[i]++;
				    }
				}
			    }
			    else{
				// nErrors is reset for each point. More than 100 bad readings within one point end
				// the whole scan.
				nErrors++;
				if(nErrors>100){
				    motorSettingJobScan[iModule].removeDataCallback(ds);
				    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan not aborting because of DAQ errors", Color.red);
				    scanning = false;
				    stopButtonDoClick[iModule] = true;
				    break scanLoop;
				}
				try{ Thread.sleep(67);}catch(InterruptedException ignore){}
				continue;
			    }
			}
			// A point is finished only when every chart has its numReadingsPerPoint readings.
			boolean allDone=true;
			for(int i=0; i<numChart; i++){
			    if(nReadings[i]<numReadingsPerPoint[iModule])
				allDone=false;
			}
			if(allDone) completeOld=false;
			if(completeOld){
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			}
		    }
		    // A chart with no readings is plotted at (0,0). This happens when numReadingsPerPoint
		    // is 0 or less.
		    for(int i=0; i<numChart; i++){
			double avgX=0.0;
			double avgY=0.0;
			if(nReadings[i]>0){
			    avgX=sumX[i]/(double)nReadings[i];
			    avgY=sumY[i]/(double)nReadings[i];
			    // The next step starts from the measured average position of chart 0, not from the
			    // commanded position.
			    if(i==0) presentPosition=avgX;
			}
			DefaultDataSet dataset=(DefaultDataSet)scanChart[iModule][i].getRenderer(0).getDataSource().getDataSet(0);
			dataset.add(avgX, avgY);
		    }
		}
		
		resumeFlag=false;
		// Direction follows the sign of daqDeltamm, and the scan ends before any move past
		// stopPosition. With position 48.0 and step 2.5, the next position 50.5 is over 50.0, so
		// the scan stops. A step of 0 takes the else branch.
		double nextPosition=presentPosition+daqDeltamm;
		if(daqDeltamm>0){
		    if(nextPosition>stopPosition){
			if(ds!=null){motorSettingJobScan[iModule].removeDataCallback(ds);}
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		}
		else{
		    if(nextPosition<stopPosition){
			if(ds!=null){
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			}
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		}
		
		// In fake mode the position is stepped directly with no settings and no waits.
		if(fakeData){
		    presentPosition+=daqDeltamm;
		    fakeScanPosition[iModule]=presentPosition;
		    try{
			Thread.sleep(100);
		    }
		    catch(InterruptedException ignore){}
		    continue;
		}
		else{
		    // The step count is recomputed only when both motorSteps and fixedStepSize are false;
		    // otherwise the daqDeltaSteps field is sent unchanged.
		    if(!motorSteps){
			if(!fixedStepSize){
			    // The argument order matches the move to start, target first and current position
			    // second.
			    Short numberOfSteps=getNumSteps(scanDevice,readScaling,setScaling,nextPosition+daqDeltamm,nextPosition );
			    if(numberOfSteps==null){
				motorSettingJobScan[iModule].removeDataCallback(ds);
				messageWindow.severe((scanTabbedPaneTitle[iModule])+" Error getting number of Steps---Scan Aborted", Color.red);
				scanning=false;
				stopButtonDoClick[iModule] = true;
				break;
			    }
			    daqDeltaSteps=numberOfSteps.shortValue();
			}
		    }
		    boolean timedOut=false;
		    DAQData.Reply n=TimedNumberFactory.toProto(new TimedShort(daqDeltaSteps));
		    if(doMoves){
			try{
			    motorSettingJobScan[iModule].setData(settingRequest, n);
			    timedOut=true;
			}
			catch(JobException e){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" JobException on set---Scan Aborted "+e.getFacilityCode()+" "+e.getErrorNumber(), Color.red);
			    messageWindow.severe("       "+e.toString(), Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    break;
			}
		
			// the setting callback interrupts this sleep when the reply arrives
			try{
			    Thread.sleep(10000);
			}
			catch(InterruptedException ignore){
			    timedOut=false;
			}
			if(timedOut){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Timeout---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    break;
			}
			else if(sc.error!=0){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Error---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    break;
			}
		    }
		}
		try{
		    Thread.sleep(67);
		}
		catch(InterruptedException ignore){}
	
		// First wait for the old numbersteps to get to zero

		boolean completeOld=true;
		while(completeOld){
		    if(!scanning){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			scanning=false;
			break;
		    }
		    try{
			Thread.sleep(67);
		    }
		    catch(InterruptedException ignore){}
		    // check the StepsRemaining
		    DataPoint dataPoint=null;
		    synchronized(stepsRemainingReadings){
			dataPoint=(DataPoint)stepsRemainingReadings.get(stepsRemainingDevice);
		    }
		    if(dataPoint==null){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe("Scan aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    if(dataPoint.error!=0){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    if(dataPoint.reading==0.0){
			completeOld=false;
		    }
		}
		// the wait above was cut short, so the scan ends here
		if(completeOld) break;

		// Then wait for two new intensity readings

		completeOld=true;
		// A count lower than begin restarts the wait from there. The loop ends once the count has
		// risen by 2 from begin, for example from 40 to 42.
		long begin=-1;
		while(completeOld){
		    if(!scanning){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			scanning=false;
			break;
		    }
		    DataPoint dataPoint=null;
		    synchronized(intensityReadings){
			dataPoint=(DataPoint)intensityReadings.get(linacIntensityDevice);
		    }
		    if(dataPoint==null){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe("Scan aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    if(dataPoint.error!=0){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe("Scan not aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    long current=dataPoint.count;
		    // The first count seen becomes the baseline.
		    if(begin<0)       begin=current;
		    if(current<begin) begin=current;
		    if(current-begin>=2) completeOld=false;
		    if(completeOld){
			try{
			    Thread.sleep(67);
			}
			catch(InterruptedException ignore){}
		    }
		}
	    }
	    if(motorSettingJobScan[iModule]!=null){motorSettingJobScan[iModule].removeDataCallback(ds);}
	    messageWindow.info(scanTabbedPaneTitle[iModule]+" Scan Stopped", darkGreen);
	    scan=null;
	    scanning=false;


	    // The intensity averages are stored even when the scan ended early.
	    averageLinacIntensity[iModule] = getAverageLinacIntensity();
            averageHMinusIntensity[iModule] = getAverageHMinusIntensity();
            averageIMinusIntensity[iModule] = getAverageIMinusIntensity();

	    // Each chart's fit is marked complete and given the scan averages and the clock event.
	    for(int i=0; i<numChart; i++){
		fitPolyGaussianData[iModule][i].setScanComplete();
		fitPolyGaussianData[iModule][i].setAverageLinacIntensity(averageLinacIntensity[iModule]);
	        fitPolyGaussianData[iModule][i].setAverageHMinusIntensity(averageHMinusIntensity[iModule]);
	        fitPolyGaussianData[iModule][i].setAverageIMinusIntensity(averageIMinusIntensity[iModule]);
		fitPolyGaussianData[iModule][i].setClockEvent(daqClockEvent);
	    }
	}
    }
}
