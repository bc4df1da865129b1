/*
 * Saves one wire scan. run waits until no earlier save is flagged as in progress, then takes the
 * current settings, centers, slit readings, plot data, averages and per-step readings from
 * DataBuffer and hands them to a DataStorer on a single-thread executor. setUpScan must be called
 * first to supply the description, scan id and record number, which are kept in static fields
 * shared by every instance. The static savingFlag is raised when a store is submitted and lowered
 * by saveDone or by a run with no description, so isSaveDone lets callers poll for completion.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveData implements Runnable, DbServer.Constants {
	
	private ApplicationMessageWindow messageWindow;

	private static String fileDescription;
	private static int scanID;
	private static int newRec;
	private static int sliceLength = 0;
	private static int slices = 0;
	
	private static StringBuffer fileName = new StringBuffer(20);
	private static double[] headerData = new double[10];
	private static double[] centerData = new double[3];
	private static double[][][] plotData = new double[3][20][400];
	private static double[][][] avgs= new double[3][3][20];
	private static double[] potReadingData= new double[400];
	private static double[] locCountData= new double[400];
	private static double[] stepBeamData= new double[400];
	private static double[] slitPsCnts = new double[4];
	private static final long serialVersionUID = 1L;	
	/**
	 * Shared across instances, so any SaveData waits on a store started by another one.
	 */
	private static boolean savingFlag = false;

	/**
	 * Must precede run; a null desc makes run skip the save and clear the saving flag.
	 */
	public void setUpScan(String desc, int emScanId, int iD){
		fileDescription = desc;
		scanID = emScanId;
		newRec = iD;	
	}
	public void run() {
		new DecimalFormat("###.0000");
		new DecimalFormat("###.0000000");
		
		ExecutorService ex = Executors.newSingleThreadExecutor();
		
		DateFormat defaultDate = DateFormat.getDateInstance(DateFormat.SHORT);
		DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
		// Timestamp stored with the record: the date, then the time, both in the locale's short
		// style.
		String idate= new String(defaultDate.format(new Date()).toString()+ " "+shortTime.format(new Date()));
		
		System.out.println("running SaveData, fileDescription ="+fileDescription);
		if (fileDescription != null){
			// Polls every 2 s until the previous store clears the flag; an interrupt is reported
			// and the loop keeps waiting.
			while (savingFlag){
				try {
					Thread.sleep(2000);
					HinsEmittance.displayMessage("waiting for save to finish", Color.cyan);
				} 
				catch (InterruptedException e) {
				HinsEmittance.displayMessage(e.getMessage());
				e.printStackTrace();
				}
			} 
		fileName.replace(0, 16, fileDescription);
		headerData = 	HinsEmittance.myBuffer.getSettings();
		centerData = DataBuffer.getCenters();
		// slitPsCnts interleaves pot reading and location, slit 0 first and then slit 1.
		slitPsCnts[0] = DataBuffer.getSlitPot(0);
		slitPsCnts[1] = DataBuffer.getSlitLoc(0);
		slitPsCnts[2] = DataBuffer.getSlitPot(1);
		slitPsCnts[3] = DataBuffer.getSlitLoc(1);
		plotData = DataBuffer.getPlotsData();
		avgs = DataBuffer.getAvgData();
		potReadingData = DataBuffer.getPotReadings();
		locCountData = DataBuffer.getLocations();
		stepBeamData = DataBuffer.getBeamData();
		
		DataStorer storer = new DataStorer(newRec,0,  fileDescription, idate 
				, headerData, centerData, plotData, avgs, potReadingData, locCountData, slitPsCnts, stepBeamData, scanID);		
		// Raised before submission so a later run, or a Scanner polling isSaveDone, waits for this
		// store.
		savingFlag = true;
		ex.submit(storer);
		}
		else savingFlag=false;
		// Shutdown lets the submitted store finish and then releases the executor thread.
		ex.shutdown();

	}
	public static void saveDone(){
		savingFlag = false;
	}
	public boolean isSaveDone(){
		return !savingFlag;
	}
}
