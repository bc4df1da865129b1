/*
 * Builds time-function (F(t)) tables and uploads them to a set of ramp cards that drive horizontal
 * correctors, with one table per interrupt level. The constructor creates the RampDevice objects
 * and one HCorRamp per interrupt. A clock event is matched through the parallel interrupts and
 * clocks arrays, either to an interrupt level (for the cards) or to an index (for bumpRamps and
 * scaleFactorCurrUnit). A table reaches the cards straight from a text file, or from an HCorRamp
 * point list that can first be seeded from a card and then edited in memory. The three upload
 * methods each disable the ramps, write every device's table with that device's own corrector
 * scale, then enable the ramps again.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.items.rampdevice.RampDevice;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds the card handles and the per-interrupt point lists. The get, add, remove, modify, extend
 * and rescale methods first map the event to an index and return a neutral value (0, 0.0, 9999.0,
 * false or nothing) when the event is unknown.
 */
public class MultiBumpHCorrector {

	/**
	 * When true, a single test card is addressed instead of the five correctors.
	 */
	private boolean justTesting=false;
	private boolean is453=true;
	/**
	 * Card time ticks per second, used to turn seconds into table entries: 720 for the 453 card,
	 * and set to 10000 otherwise in the constructor.
	 */
	private int timeScale=720;
	/**
	 * Rows in each F(t) table written to or read from a card; rows without a point stay zero.
	 */
	private int arrayLength=64;

	/**
	 * Number of devices actually used; test mode drops it to 1, so device loops never reach the
	 * later entries of devCards and rampDevs.
	 */
	private int numDevs=5;
	private String[] devCards={"R:H518","R:H520","R:H522","R:H524","R:H526"};
	private RampDevice[] rampDevs={null,null,null,null,null};

	/**
	 * interrupts and clocks run in parallel: row i of clocks lists the events that select
	 * interrupt level interrupts[i], and i is also the index into bumpRamps and
	 * scaleFactorCurrUnit.
	 */
	private static final int[] interrupts={5,6,7,8,9,10};
	private static final short[][] clocks={{0x21},{0x23},{0x29},{0x2a},{0x2b},{0x2e}}; 

	// per-device corrector scale factors for the 5-corrector bump
	private static final double[] correctorScales5Bump={1.0,0.9681,1.4278,1.1506,1.2833};

	/**
	 * Per-device multiplier applied to the shared bump value when each device's table is built,
	 * and divided out again when a table is read back from device 0.
	 */
	private double[] correctorScales;

	/**
	 * Multiplying a card value by this gives Amps; for example 1000 card units is 0.3662 A.
	 */
	private static final double unitsAmps=0.0003662;      // conversion Bact to Amps

	/**
	 * Limit on the absolute table value; larger values cause a rescale on file upload and a clamp
	 * on linear-ramp upload.
	 */
	private double maxTopValue=8000.0;      // in mA

	private HCorRamp[] bumpRamps;

	/**
	 * Safety fraction per interrupt index, 1.0 by default, applied to values before the corrector
	 * scales.
	 */
	private double[] scaleFactorCurrUnit;   // a scale factor for whole table;


	public MultiBumpHCorrector(DaqUser aUser, boolean testing, boolean is453Card, boolean  doResetFoft){

		justTesting=testing;
		is453=is453Card;
		correctorScales=new double[numDevs];
		// The five scales are copied before test mode can shrink numDevs, so correctorScales
		// always keeps five entries.
		for (int ii=0;ii<numDevs;ii++) correctorScales[ii]=correctorScales5Bump[ii];
		if (! is453) {
			timeScale=10000;
			arrayLength=64;
		}

		// Test mode replaces the first card name and limits every device loop to that one card.
		if (justTesting) {
			numDevs=1;
			if (is453) devCards[0]="S:4530";
			else devCards[0]="S:465";
			System.out.println(" In test mode, addressing "+devCards[0]);
		} else {
			numDevs=5;
			System.out.println(" Adressing devices " +devCards[0] +",  "+devCards[1]+"...");
		}

		// If a card cannot be created or comes back null, the constructor returns at once, so
		// bumpRamps and scaleFactorCurrUnit are built only when every card exists; a trouble
		// message is only printed.
		for (int k=0;k!=numDevs;k++){
			rampDevs[k]=null;
			try{
				rampDevs[k]= RampDevice.createRampDevice( devCards[k] );
			} catch(Exception ee) {
				System.out.println(" card "+devCards[k]+"can not be defined ");
				return;
			}
			if (rampDevs[k] == null) {
				System.out.println(" card "+devCards[k]+" is not defined, quit ");
				return;
			}
			String message = rampDevs[k].getTrouble();
			if (message != null ) {
				System.out.println(" card "+devCards[k]+"has trouble");
			}
		}

		System.out.println(" ok, ramp card defined on  "+devCards[0]);


		for (int i=0;i!=numDevs;i++) {
			// The loop index takes only the value 1, so interrupt level interrupts[1] is the only
			// level reset and enabled here.
			for (int itt=1;itt!=2;itt++) {
				int it=interrupts[itt];
				try {
					// With doResetFoft, a table of arrayLength zero rows is written for that level
					// before the ramp is enabled.
					if (doResetFoft) {
						int[][] ftarray=new int[arrayLength][];

						for (int iVals=0; iVals!=ftarray.length; iVals++) {
							ftarray[iVals]=new int[2];
							ftarray[iVals][0]=0;
							ftarray[iVals][1]=0;
						}
						rampDevs[i].setFtTable(it,ftarray);
						System.out.println(" zero of the default Ft table ");
					}
					rampDevs[i].setRampEnable(true);


				} catch ( AcnetException ae ) {
					System.out.println(" Error performing ramp card setting "+ae.getMessage());
				}
			}
		}

		bumpRamps=new HCorRamp[interrupts.length];

		for (int it=0;it!=interrupts.length;it++) {
			short evtTmp=clocks[it][0]; 
			// Each HCorRamp is tagged with the first event of its clocks row.
			bumpRamps[it]=new HCorRamp(evtTmp);
		}

		// if we want to make any scaling to the correction ( as compared to set point)
		// -> at a minimum we add a safety factor as a fraction
		scaleFactorCurrUnit=new double[interrupts.length];
		for (int it=0;it!=interrupts.length;it++) scaleFactorCurrUnit[it]=1.0; 



	}

	/**
	 * Writes an all-zero table for the event's interrupt level to every device and then empties
	 * the matching point list. Ramps are disabled before the writes and enabled after them; on a
	 * card error it returns false at once, skipping both the re-enable and the clearing.
	 */
	public boolean setZeroFtTableForRamp(short event){

		int it=getInterruptLevelFromEvent(event);

		if (it<0) return false;

		try {

			for (int iDev=0;iDev!=numDevs;iDev++) rampDevs[iDev].setRampEnable(false);

			for (int iDev=0;iDev!=numDevs;iDev++){
				int[][] ftarray=new int[arrayLength][];
				for (int iVals=0; iVals!=ftarray.length; iVals++) {
					ftarray[iVals]=new int[2];
					ftarray[iVals][0]=0;
					ftarray[iVals][1]=0;
				}
				rampDevs[iDev].setFtTable(it,ftarray);
			}

			for (int iDev=0;iDev!=numDevs;iDev++) rampDevs[iDev].setRampEnable(true);

		} catch ( AcnetException ae ) {
			System.out.println(" setDefaultFtTableForRamp, Error performing ramp card setting "+ae.getMessage());
			return false;
		}

		// bumpRamps needs the array index, not the interrupt level held in it.
		bumpRamps[getInterruptIndexFromEvent(event)].setAtZero();

		return true;
	}


	/**
	 * Reads a table file and uploads it to every device. The first line is the event in hex; each
	 * later line holds a time in seconds and a value, with optional leading spaces and one space
	 * or tab between them. Returns false for a missing file, an event of 0 or 255 or one not in
	 * clocks, too many or too few rows, or a card error during the upload.
	 */
	public boolean setFtTablesFromFileForRamp(String dirName,String fileName){

		int it=-1;

		File ftmp=new File(dirName,fileName);
		if (! ftmp.exists()) {
			System.out.println(" setFtTableFromFileForRamp : no such file ");
			return false;
		}
		// read the file and upload it to the ramp card.

		int[][] valFtAll=new int[arrayLength][2];        // H has a max of 63 Ft entries, 
		// BUT don't forget to enter 64 for EFC2
		int iv,kc;
		for (iv=0;iv!=arrayLength;iv++) {
			valFtAll[iv][0]=0;
			valFtAll[iv][1]=0;
		}
		iv=0;

		int numVals=0;
		short evt=(short)0xff;                  //read from the file, default to no event
		try {
			BufferedReader fIn=new BufferedReader(new FileReader(ftmp));
			String line=fIn.readLine();
			// For example, a first line of 23 gives event 0x23.
			evt=(short)Integer.parseInt(line,16);             // convert hex digit to short !!

			// These checks run before the ramps are disabled, so a plain return needs no
			// re-enable.
			if (evt == 0 || evt == 255) {
				System.out.println("  From setDefaultFtTableForRamp, unrecognized event skip.. ");
				return false;
			}

			it=getInterruptLevelFromEvent(evt);
			if (it<0) return false;

			// A failure to disable the ramps is only printed; reading and uploading still go
			// ahead.
			try {
				for (int iDev=0;iDev!=numDevs;iDev++) {
					rampDevs[iDev].setRampEnable(false);
				}
			} catch ( AcnetException ae ) {
				System.out.println(" setFtTableFromFileForRamp, Error performing ramp card setting "+ae.getMessage());
			}

			System.out.println(" Setting new Ft table for interrupt "+it);
			// Prints device 0's scale factor for this level as reported by the card.
			System.out.println(" Scale Factor for this interrupt is "+rampDevs[0].getScaleFactor(it));

			while (( line=fIn.readLine()) != null ) {

				// now jump a line and read 2 entries:  time deltaI
				for (kc=0;  line.charAt(kc)==' '; )  kc++;        // chew space
				int kcBeg=kc;
				// read and bump until next white space is found
				for (kc=kcBeg+1; ; kc++) {
					if ( line.charAt(kc) == ' ')  break;
					if ( line.charAt(kc) == ' ')  break;
					if ( line.charAt(kc) == '\t')  break;
				}

				String word=new String(line.substring(kcBeg,kc));
				double time=Double.parseDouble(word);
				// Seconds become card ticks at timeScale, e.g. 0.0125 s becomes 125 at 10000. The cast
				// truncates.
				valFtAll[iv][0]=(int)(timeScale*time);

				// The value is everything after the single separator character, multiplied by the
				// interrupt's safety fraction and truncated to int.
				kcBeg=kc+1;
				word=new String(line.substring(kcBeg,line.length()));   // last word goes to end of line..
				valFtAll[iv][1]=(int)(scaleFactorCurrUnit[getInterruptIndexFromEvent(evt)]*Double.parseDouble(word));    // careful about the units of A  from EFC
				iv++;

				// The file is refused once arrayLength-1 rows have been read (63 for 64), before
				// the array could overflow; the ramps are re-enabled because they were disabled
				// above.
				if (iv == (arrayLength-1) )  {
					System.out.println(" This table has "+arrayLength+" or more entries, suspicious file, skip...  ");
					enableAllRamps();
					return false;
				}
			} 
			numVals=iv;

		} catch(Exception eee) {
			System.out.println(" Problem reading the file, or can't access the ramp card.");
		}

		// This branch is also reached after any read or parse exception, since numVals is set only
		// when the loop ends normally.
		if ( numVals < 2 ) {
			System.out.println(" Only zero or one table entry, suspicious file, skip...  ");
			enableAllRamps();
			return false;
		}

		int[][][] valFt=new int[numDevs][arrayLength][2];
		boolean overCurrent=false;

		double[][] rampValsDelta=new double[numDevs][arrayLength];
		double rampValsMin[]=new double[numDevs];
		double rampValsMax[]=new double[numDevs];

		// For each device, scale every row by its corrector factor, keep the signed values with
		// the largest and the smallest magnitude, and store each row's offset from that smallest
		// value.
		for (int iDev=0;iDev!=numDevs;iDev++){

			for (int ivv=numVals-1; ivv!=arrayLength; ivv++) {
				valFt[iDev][ivv][0]=0;
				valFt[iDev][ivv][1]=0;
			}

			// Because maxVal starts at 1.0e-11, a device whose values are all zero keeps
			// rampValsMax at 0.
			double minVal=9.0e9;
			double maxVal=1.0e-11;

			for (int ivv=0; ivv!=numVals; ivv++) {
				valFt[iDev][ivv][0]=valFtAll[ivv][0];
				valFt[iDev][ivv][1]=(int)(correctorScales[iDev]*valFtAll[ivv][1]);
				if ( Math.abs(valFt[iDev][ivv][1]) > maxVal ) {
					maxVal=Math.abs(valFt[iDev][ivv][1]); 
					rampValsMax[iDev]=valFt[iDev][ivv][1];
				}
				if ( Math.abs(valFt[iDev][ivv][1]) < minVal ) {
					minVal=Math.abs(valFt[iDev][ivv][1]);
					rampValsMin[iDev]=valFt[iDev][ivv][1];
				}
				if ( Math.abs(valFt[iDev][ivv][1]) > maxTopValue) overCurrent=true;
			}
			for (int ivv=0; ivv!=numVals; ivv++) {
				rampValsDelta[iDev][ivv]=valFt[iDev][ivv][1]-rampValsMin[iDev];
			}

		}

		// Rescaling maps each device's range so the worst device's peak lands exactly on
		// maxTopValue, while every device keeps its own minimum. Example: a worst max of 10000, a
		// min of 2000 and a limit of 8000 give (8000-2000)/(10000-2000)=0.75, and the 10000 row
		// becomes 2000+0.75*8000=8000. All devices share this one factor.
		if (overCurrent) {
			System.out.println(" Table from file.. Overcurrent detected.. Rescale ramp  ");
			int iDevWorst=0;
			double maxVal=1.0e-11;
			for (int iDev=0;iDev!=numDevs;iDev++){
				// The device whose peak exceeds maxTopValue by the most is chosen as the worst.
				if ( (Math.abs(rampValsMax[iDev])-maxTopValue) > maxVal) {        // is the worst one
					maxVal=Math.abs(rampValsMax[iDev])-maxTopValue;
					iDevWorst=iDev;
				}
			}
			double scaleOverCurrent=  (maxTopValue-Math.abs(rampValsMin[iDevWorst]) ) /
			( Math.abs(rampValsMax[iDevWorst]) -Math.abs(rampValsMin[iDevWorst]));

			System.out.println(" Over all rescale factor for all devices is   "+scaleOverCurrent);
			System.out.println(" Worst is dev "+iDevWorst+" max "+rampValsMax[iDevWorst]+" min "+rampValsMin[iDevWorst]);

			for (int iDev=0;iDev!=numDevs;iDev++) {
				for (int ivv=0; ivv!=numVals; ivv++) {
					valFt[iDev][ivv][1]=(int) (rampValsMin[iDev]+scaleOverCurrent*rampValsDelta[iDev][ivv]);
					System.out.println(" Final F(t) for ivv = "+ivv+" = "+valFt[iDev][ivv][1]);
				}
			}
		} 

		// Every table is written before any ramp is enabled; on an error the method returns false
		// without re-enabling.
		try {

			for (int iDev=0;iDev!=numDevs;iDev++) {
				System.out.println(" Setting the table for device number  "+iDev+" and interrupt "+it);
				rampDevs[iDev].setFtTable(it,valFt[iDev]);
			}

			for (int iDev=0;iDev!=numDevs;iDev++) rampDevs[iDev].setRampEnable(true);

		} catch ( AcnetException ae ) {
			System.out.println(" setDefaultFtTableForRamp, Error performing ramp card setting "+ae.getMessage());
			return false;
		}

		return true;
	}


	/**
	 * Reads device 0's table for the event's level and appends its points to the matching
	 * HCorRamp, which is not cleared first. Per-row tick deltas are turned back into absolute
	 * seconds, and device 0's corrector scale and the safety fraction are divided out of each
	 * value. Returns true for any known event.
	 */
	public boolean getFofTTableFromHardware(short evt){

		int inter,iPt,numZeroT;
		double time,timePrev,tSeq,value,valuePrev,deltaA,deltaT;

		int itt=getInterruptIndexFromEvent(evt);
		if (itt<0) return false;
		inter=interrupts[itt];

		int[][] loadedTable=rampDevs[0].getFtTable(inter);
		numZeroT=0;
		tSeq=0.0;
		timePrev=0.0;
		valuePrev=0.0;
		// Reads at most arrayLength-1 rows and stops at the second row with a zero time; a
		// zero-time first row counts toward that.
		for (iPt=0;iPt!=arrayLength-1; iPt++){
			if ( loadedTable[iPt][0] == 0 ) numZeroT++;
			if ( numZeroT == 2) break;                   // bug.. have to check..
			// Example: with timeScale 720, a row of 72 ticks is 0.1 s; tSeq adds these up into the
			// absolute time.
			time=loadedTable[iPt][0]/(double)timeScale;
			tSeq=tSeq+time;

			value=loadedTable[iPt][1]/(correctorScales[0]*scaleFactorCurrUnit[itt]);

			// A row whose time delta and value both differ from the last kept row by under 1% of
			// this row's own numbers is dropped. Its time still adds into tSeq, so later points
			// keep their absolute times.
			if (iPt > 0 ) {
				//                            pick out the redundant bumps
				deltaT=time-timePrev;
				deltaA=value-valuePrev;
				double dtt=Math.abs(deltaT);
				double dvv=Math.abs(deltaA);
				if ( ( (dtt/time) < 0.01  ) && ((dvv/Math.abs(value)) < 0.01)) continue;
			}
			bumpRamps[itt].addBump(tSeq, value);
			timePrev=time;
			valuePrev=value;
		}


		return true;
	}

	/**
	 * Writes each point of the event's list as an absolute time and a card-unit value.
	 */
	public void writeBumpTable(FileWriter fOut,short evt){        // write out bump tables
		int itt=getInterruptIndexFromEvent(evt);
		bumpRamps[itt].writeBumpTable(fOut);

	}
	public void printBumpTable(short evt){        // print out bump table
		int itt=getInterruptIndexFromEvent(evt);
		bumpRamps[itt].printTable();
	}
	public void printPoint(short evt,double tt){        // print the point nearest to a time
		int itt=getInterruptIndexFromEvent(evt);
		bumpRamps[itt].printPoint(tt);
	}
	public void printPoint(short evt,int iPt){        // print a point by number
		int itt=getInterruptIndexFromEvent(evt);
		bumpRamps[itt].printPoint(iPt);
	}

	/**
	 * Takes a percentage from 0 to 100 and stores it as a fraction, so 80 becomes 0.8; the index
	 * is accepted only from 0 to numDevs-1, and rejected input is only printed.
	 */
	public void setCorrectionSafetyFactor(int eventIndex,int value) {
		if ( eventIndex < 0 || eventIndex >= numDevs ) System.out.println("setCorrectionSafetyFactor: unexpected index "+eventIndex+" skip");
		else {
			if ( value < 0 || value > 100 ) System.out.println("setCorrectionSafetyFactor: unexpected value for this scale factor "+value+" skip");
			else {
				scaleFactorCurrUnit[eventIndex]=value/100.0;
			}
		}
	}
	/**
	 * Returns 1.0 when the index is rejected.
	 */
	public  double getCorrectionSafetyFactor(int eventIndex) {
		if ( eventIndex < 0 || eventIndex >= numDevs ) System.out.println("getCorrectionSafetyFactor: unexpected index "+eventIndex+" skip");
		else return scaleFactorCurrUnit[eventIndex];
		return 1.0;
	}

	public int getNumPoints(short evt) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return 0;
		return bumpRamps[itt].getNumBumps();
	}
	public double getTime(short evt,int ptNum) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return 0.0;
		return bumpRamps[itt].getTime(ptNum);
	}
	/**
	 * Points are stored in card units; this converts to Amps, and the add and modify methods below
	 * divide by unitsAmps to go the other way.
	 */
	public double getValue(short evt,int ptNum) {      // in Amps
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return 0.0;
		return unitsAmps*bumpRamps[itt].getValue(ptNum);
	}

	public void addPointInBump(short evt,double time,double value) {       // in Amps
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return;
		bumpRamps[itt].addBump(time,value/unitsAmps);		
	}
	public void removePointInBump(short evt,double time) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return;
		bumpRamps[itt].removeBump(time);		
	}
	public boolean removePointNumber(short evt,int iPt) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return false;
		return bumpRamps[itt].removeBumpByLocation(iPt);		
	}
	/**
	 * Moves the point nearest timeOld; returns false if the new time would pass a neighbour.
	 */
	public boolean  modifyTimeInBump(short evt,double timeOld,double timeNew) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return false;
		return bumpRamps[itt].editTime(timeOld,timeNew);		
	}
	public boolean  modifyTimeInPointNumber(short evt,int iLoc,double timeNew) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return false;
		return bumpRamps[itt].editTimeByLocation(iLoc,timeNew);		
	}
	/**
	 * Shifts the point at iLoc and every later point by deltaTime.
	 */
	public boolean  extendTimeAtPointNumber(short evt,int iLoc,double deltaTime) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return false;
		return bumpRamps[itt].extendTimeByLocation(iLoc,deltaTime);		
	}
	/**
	 * These four return the window a point's time may move within: its neighbours' times, with 0.0
	 * and 9999.0 meaning there is no lower or upper neighbour.
	 */
	public double getValidLowRangeTimeInBump(short evt,double timeOld) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return 0.0;
		return bumpRamps[itt].getValidLowTime(timeOld);		
	}
	public double getValidHighRangeTimeInBump(short evt,double timeOld) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return 9999.0;
		return bumpRamps[itt].getValidHighTime(timeOld);		
	}
	public double getValidLowRangeTimeInPointNumber(short evt,int iLoc) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return 0.0;
		double timeOld=bumpRamps[itt].getTime(iLoc);
		return bumpRamps[itt].getValidLowTime(timeOld);		
	}
	public double getValidHighRangeTimeInPointNumber(short evt,int iLoc) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return 9999.0;
		double timeOld=bumpRamps[itt].getTime(iLoc);
		return bumpRamps[itt].getValidHighTime(timeOld);		
	}

	public void modifyValueInBump(short evt,double timeOld,double valNew) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return;
		bumpRamps[itt].editValue(timeOld,valNew/unitsAmps);		
	}
	public void modifyValueInPointNumber(short evt,int iLoc,double valNew) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return;
		bumpRamps[itt].editValueByLocation(iLoc,valNew/unitsAmps);		
	}

	public void rescaleTable(short evt,double factor) {
		int itt=getInterruptIndexFromEvent(evt);
		if ( itt == -1 ) return;
		bumpRamps[itt].rescaleTable(factor);
	}

	/**
	 * Uploads the event's edited point list to every device. Each row becomes delta ticks and a
	 * value scaled by the device's corrector factor and the safety fraction; values beyond
	 * maxTopValue are clamped to plus or minus that limit before scaling. A disable or re-enable
	 * error is only printed, but a table write error returns false at once with the ramps still
	 * disabled.
	 */
	public boolean setFtTablesForLinearRamp(short evt){

		int it=getInterruptLevelFromEvent(evt);
		if (it<0) return false;

		try {
			for (int iDev=0;iDev!=numDevs;iDev++) {
				rampDevs[iDev].setRampEnable(false);
			}
		} catch ( AcnetException ae ) {
			System.out.println(" setFtTableForLinearRamp, Error disabling ramps "+ae.getMessage());
		}

		int itt=getInterruptIndexFromEvent(evt);
		// One dBumps is shared by all devices, so a clamp made for the first device carries over
		// to the rest.
		double[][] dBumps=bumpRamps[itt].getTheTable();

		for ( int iDev=0;iDev!=numDevs;iDev++) {
			int[][] ftarray=new int[arrayLength][];
			// dBumps has arrayLength rows, so every row of ftarray gets filled.
			for (int iVals=0; iVals!=dBumps.length; iVals++) {
				if ( Math.abs(dBumps[iVals][1]) > maxTopValue) {
					System.out.println(" setFtTableForLinearRamp, Reducing bump to  "+maxTopValue+" from "+dBumps[iVals][1]);
					if ( dBumps[iVals][1] > 0.0 ) dBumps[iVals][1]=maxTopValue;
					else  dBumps[iVals][1]=-maxTopValue;
				}
				ftarray[iVals]=new int[2];
				ftarray[iVals][0]=(int)(timeScale*dBumps[iVals][0]);
				ftarray[iVals][1]=(int)(correctorScales[iDev]*scaleFactorCurrUnit[itt]*dBumps[iVals][1]);
			}
			try {
				rampDevs[iDev].setFtTable( it, ftarray);
			} catch ( AcnetException ae ) {
				System.out.println(" setFtTableForLinearRamp, Error performing ramp card setting "+ae.getMessage());
				return false;
			}
		}

		try {
			for (int iDev=0;iDev!=numDevs;iDev++) {
				rampDevs[iDev].setRampEnable(true);
			}
		} catch ( AcnetException ae ) {
			System.out.println(" setFtTableForLinearRamp, Error re-enabling ramps "+ae.getMessage());
		}

		return true;

	}

	/**
	 * Called on the file-upload rejection paths after the ramps were disabled; errors are only
	 * printed.
	 */
	private void enableAllRamps(){
		try {
			for (int iDev=0;iDev!=numDevs;iDev++) rampDevs[iDev].setRampEnable(true);
		} catch ( AcnetException ae ) {
			System.out.println(" Error re-enabling ramps "+ae.getMessage());
		}
	}

	/**
	 * Returns the interrupt level for an event, for example 0x23 gives 6, or -1 with a message.
	 */
	private int getInterruptLevelFromEvent(short event){
		int it=-1;

		for (int itt=0;itt!=interrupts.length;itt++){
			for (int jc=0;jc!=clocks[itt].length;jc++){
				if (event==clocks[itt][jc] ) {
					return interrupts[itt];
				}
			}
		}

		if (it ==-1 ){
			System.out.println("  From set....FtTableForRamp...., unrecognized event skip.. ");
		}
		return it;
	}
	/**
	 * Returns the position in interrupts and clocks, for example 0x23 gives 1, or -1 with no
	 * message.
	 */
	private int getInterruptIndexFromEvent(short event){

		for (int itt=0;itt!=interrupts.length;itt++){
			for (int jc=0;jc!=clocks[itt].length;jc++){
				if (event==clocks[itt][jc] ) {
					return itt;
				}
			}
		}
		return -1;
	}

	/**
	 * Editable list of (absolute time, card value) points kept sorted by time; edits given a time
	 * act on the point nearest that time.
	 */
	public class HCorRamp {

		private short evt;
		Vector<ftPoint> bumps;

		public HCorRamp(short TClockEvt) {

			evt=TClockEvt;
			bumps= new Vector<ftPoint>();

		}

		short getTclockEvt(){ 
			return evt;
		}

		/**
		 * Inserts before the first point with a strictly larger time, so a point with the same
		 * time as an existing one goes after it.
		 */
		public void addBump(double time,double value) {

			ftPoint abNew=new ftPoint(time,value);

			if (bumps.size() == 0) {
				bumps.add(abNew);
				return;
			} else {

				int iLoc=0;

				for ( Iterator<ftPoint> it = bumps.iterator(); it.hasNext(); ){
					ftPoint ab = it.next();
					if (time < ab.getTime()) {
						bumps.add(iLoc,abNew);
						return;
					}
					iLoc++;
				}

				bumps.add(abNew);

			}
			return;

		}

		/**
		 * Returns the index of the point nearest time, or 0 without searching when there are fewer
		 * than two points. Because the list is sorted, the scan stops once distances start growing
		 * past time, and on a tie the earlier point wins. Example: points 0.1, 0.3 and 0.5 with
		 * time 0.35 give 1.
		 */
		public int locateBump(double time){

			if (bumps.size() < 2) return 0;

			double dtMin=8.888888e+6;
			int iLocSel=bumps.size()-1;     // default to last
			double dt;
			for (int iLoc=0;iLoc!= bumps.size();iLoc++){
				ftPoint ab=bumps.get(iLoc);
				dt=Math.abs(ab.getTime()-time);
				if (dt<dtMin){
					iLocSel=iLoc;
					dtMin=dt;
				} else {
					if (ab.getTime() > time )  return iLocSel;
				}
			}
			return iLocSel;
		}

		/**
		 * Removes the point nearest time; an empty list is left as it is.
		 */
		public void removeBump(double time){

			if (bumps.size() == 0) return;

			int iLocSel=locateBump(time);
			bumps.remove(iLocSel);
		}

		public void setAtZero(){          // clear it completely...

			bumps.clear();

		}

		public boolean removeBumpByLocation(int iLoc){
			if (bumps.size() == 0) return false;
			if (iLoc >= bumps.size()) return false;
			bumps.remove(iLoc);
			return true;
		}

		/**
		 * Changes only the nearest point's time; a new time equal to a neighbour's is allowed, so
		 * the sort order holds.
		 */
		public boolean editTime(double timeOld,double timeNew){
			if (bumps.size() == 0) return false;
			int iLocSel=locateBump(timeOld);
			ftPoint ab=bumps.get(iLocSel);
			if ( iLocSel > 0 ) {
				ftPoint abP=bumps.get(iLocSel-1);
				if (timeNew < abP.getTime()) return false;  //algorithm can always remove it... with up down
			}
			if ( iLocSel != (bumps.size()-1) ) {
				ftPoint abN=bumps.get(iLocSel+1);
				if (timeNew > abN.getTime()) return false;
			}
			ab.setTime(timeNew);
			bumps.set(iLocSel,ab);
			return true;
		}
		public boolean editTimeByLocation(int iLocSel,double timeNew){
			if (bumps.size() == 0) return false;
			if ( iLocSel < 0 ) return false;
			if ( iLocSel >= bumps.size() ) return false;
			ftPoint ab=bumps.get(iLocSel);

			if ( iLocSel > 0 ) {
				ftPoint abP=bumps.get(iLocSel-1);
				if (timeNew < abP.getTime()) return false;
			}
			if ( iLocSel != (bumps.size()-1) ) {
				ftPoint abN=bumps.get(iLocSel+1);
				if (timeNew > abN.getTime()) return false;		    	
			}
			ab.setTime(timeNew);
			bumps.set(iLocSel,ab);
			return true;
		}
		/**
		 * Later points move by the same deltaT, so the spacing among them stays the same.
		 */
		public boolean extendTimeByLocation(int iLocSel,double deltaT){

			if (bumps.size() == 0) return false;
			if (iLocSel < 0) return false;
			if (iLocSel >= bumps.size()) return false;

			for ( int ii=iLocSel; ii!=bumps.size() ; ii++) {
				ftPoint ab=bumps.get(ii);
				double timeNew=deltaT+ab.getTime();
				ab.setTime(timeNew);
				bumps.set(ii,ab);
			}

			return true;		    	
		}
		public double getValidLowTime(double timeOld) {
			if (bumps.size() == 0) return 0.0;
			int iLocSel=locateBump(timeOld);
			if ( iLocSel == 0 ) return 0.0;
			ftPoint abP=bumps.get(iLocSel-1);
			return abP.getTime();
		}
		/**
		 * With no points, both this bound and the lower one are 0.0.
		 */
		public double getValidHighTime(double timeOld) {
			if (bumps.size() == 0) return 0.0;
			int iLocSel=locateBump(timeOld);
			if ( iLocSel == ( bumps.size() -1 )) return 9999.0;
			ftPoint abN=bumps.get(iLocSel+1);
			return abN.getTime();
		}

		public void editValue(double timeSel,double newVal){

			if (bumps.size() == 0) return;
			int iLocSel=locateBump(timeSel);
			ftPoint ab=bumps.get(iLocSel);
			ab.setValue(newVal);
			bumps.set(iLocSel,ab);
		}

		public boolean editValueByLocation(int iSel,double newVal){

			if (bumps.size() == 0) return false;
			if (iSel < 0) return false;
			if (iSel >= bumps.size()) return false;
			ftPoint ab=bumps.get(iSel);
			ab.setValue(newVal);
			bumps.set(iSel,ab);
			return true;
		}

		/**
		 * Multiplies every value by fact and leaves the times unchanged.
		 */
		public void rescaleTable(double fact){

			if (bumps.size() == 0) return;

			for (int k=0; k!= bumps.size(); k++) {
				ftPoint ab=bumps.get(k);
				double value=ab.getValue();
				value*=fact;
				ab.setValue(value);
				bumps.set(k,ab);
			}

		}

		public double getValue(int iSel){

			if (bumps.size() == 0) return 0.0;
			if (iSel >= bumps.size()) return 0.0;
			ftPoint ab=bumps.get(iSel);
			return ab.getValue();
		}

		public double getTime(int iSel){

			if (bumps.size() == 0) return 0.0;
			if (iSel >= bumps.size()) return 0.0;
			ftPoint ab=bumps.get(iSel);
			return ab.getTime();
		}

		/**
		 * Time since the previous point, or the absolute time for the first point.
		 */
		public double getTimeDelta(int iSel){

			if (bumps.size() == 0) return 0.0;
			if (iSel >= bumps.size()) return 0.0;
			ftPoint ab=bumps.get(iSel);
			double time=ab.getTime();
			if ( iSel == 0 ) return time;
			ftPoint abPrev=bumps.get(iSel-1);
			return time-abPrev.getTime();
		}


		/**
		 * Builds an arrayLength-row table of (time since the previous point, value), zero-padded;
		 * points at 0.1 and 0.25 s give rows (0.1, v1) and (0.15, v2). The list must hold at most
		 * arrayLength points.
		 */
		public double[][] getTheTable() {

			double ftA[][]=new double[arrayLength][2];
			// fill in zero defaults... up to a max of 64 entries

			for (int iVals=0; iVals!=ftA.length; iVals++) {
				ftA[iVals]=new double[2];
				ftA[iVals][0]=0.0;
				ftA[iVals][1]=0.0;
			}

			int indexA=0;
			double timePrev=0.0;

			for ( Iterator<ftPoint> it = bumps.iterator(); it.hasNext(); ){
				ftPoint ab = it.next();
				double time=ab.getTime();
				ftA[indexA][0]=  time-timePrev;
				ftA[indexA][1]=ab.getValue();
				timePrev=time;
				indexA++;
			}		
			return ftA;

		}

		public int getNumBumps(){
			return bumps.size();
		}

		public void writeBumpTable(FileWriter fOut) {

			for ( Iterator<ftPoint> it = bumps.iterator(); it.hasNext(); ){
				ftPoint ab = it.next();
				ab.writePoint(fOut);
			}

		}

		/**
		 * Prints each point with its delta time, its value in Amps and its slope in Amps per
		 * second; the slope shows as - when the delta is 1e-5 s or less, to avoid dividing by a
		 * near-zero time.
		 */
		public void printTable(){

			DecimalFormat nf3Log= new DecimalFormat("#0.0000");
			double timePrev=0.0;
			double valPrev=0.0;

			System.out.println(" Point \t Time-abs \t DeltaTime \t Value(Amps) \t dA/dt");

			int kPt=0;
			for ( Iterator<ftPoint> it = bumps.iterator(); it.hasNext(); ){
				ftPoint ab = it.next();
				double time=ab.getTime();
				double value=ab.getValue();
				double dt=time-timePrev;
				if (dt > 1.0e-5) {
					System.out.println(" "+kPt+" \t "+nf3Log.format(time)+" \t "+
							nf3Log.format(time-timePrev)+" \t "+nf3Log.format(value*unitsAmps)+
							" \t "+nf3Log.format((value-valPrev)*unitsAmps/dt)); 
				} else { 
					System.out.println(" "+kPt+" \t "+nf3Log.format(time)+" \t "+nf3Log.format(time-timePrev)
							+" \t "+nf3Log.format(value*unitsAmps)+" \t -"); 
				}
				timePrev=time;
				valPrev=value;
				kPt++;
			}


			System.out.println(" ------------------------------------------------------------------ ");

		}

		/**
		 * Prints the point nearest tt, with the delta and slope measured against the previous
		 * point, or against time 0 and value 0 for the first point; the header prints even when no
		 * point is found.
		 */
		public void printPoint(double tt){

			DecimalFormat nf3Log= new DecimalFormat("#0.0000");
			double timePrev=0.0;
			double valPrev=0.0;

			System.out.println(" Point \t Time-abs \t DeltaTime \t Value(Amps) \t dA/dt");

			int iLocSel=locateBump(tt);
			if ( iLocSel < 0 || iLocSel >= bumps.size() ) return;
			ftPoint ab=bumps.get(iLocSel);
			double time=ab.getTime();
			double value=ab.getValue();

			if ( iLocSel != 0 ) {
				ftPoint abPrev=bumps.get(iLocSel-1);
				timePrev=abPrev.getTime();
				valPrev=abPrev.getValue();
			}

			double dt=time-timePrev;
			if (dt > 1.0e-5) {
				System.out.println(" "+iLocSel+" \t "+nf3Log.format(time)+" \t "+
						nf3Log.format(time-timePrev)+" \t "+nf3Log.format(value*unitsAmps)+
						" \t "+nf3Log.format((value-valPrev)*unitsAmps/dt)); 
			} else { 
				System.out.println(" "+iLocSel+" \t "+nf3Log.format(time)+" \t "+nf3Log.format(time-timePrev)
						+" \t "+nf3Log.format(value*unitsAmps)+" \t -"); 
			}
			return;
		}
		public void printPoint(int iLocSel){

			DecimalFormat nf3Log= new DecimalFormat("#0.0000");
			double timePrev=0.0;
			double valPrev=0.0;

			System.out.println(" Point \t Time-abs \t DeltaTime \t Value(Amps) \t dA/dt");

			if ( iLocSel < 0 || iLocSel >= bumps.size() ) return;
			ftPoint ab=bumps.get(iLocSel);
			double time=ab.getTime();
			double value=ab.getValue();

			if ( iLocSel != 0 ) {
				ftPoint abPrev=bumps.get(iLocSel-1);
				timePrev=abPrev.getTime();
				valPrev=abPrev.getValue();
			}

			double dt=time-timePrev;
			if (dt > 1.0e-5) {
				System.out.println(" "+iLocSel+" \t "+nf3Log.format(time)+" \t "+
						nf3Log.format(time-timePrev)+" \t "+nf3Log.format(value*unitsAmps)+
						" \t "+nf3Log.format((value-valPrev)*unitsAmps/dt)); 
			} else { 
				System.out.println(" "+iLocSel+" \t "+nf3Log.format(time)+" \t "+nf3Log.format(time-timePrev)
						+" \t "+nf3Log.format(value*unitsAmps)+" \t -"); 
			}
			return;
		}
		
		
		/**
		 * One point: absolute time in seconds and value in card units; the no-argument constructor
		 * gives 0.600 s and 10.0.
		 */
		public class ftPoint {

			private double time=0.600;   // in seconds
			private double value=10.0;  // in units

			public ftPoint() {
			}
			public ftPoint(double t, double v) {
				value=v;
				time=t;
			} 
			void  setTime(double t) {
				time=t; 
			}
			void  setValue(double v) {
				value=v; 
			}
			double getTime() {
				return time;
			}
			double getValue() {
				return value; 
			}

			/**
			 * Writes time and value to four decimals, separated by a tab; a write failure is only
			 * printed.
			 */
			public void writePoint(FileWriter fOut){
				DecimalFormat nf3Log=new DecimalFormat("#0.0000");
				try {
					fOut.write(" "+nf3Log.format(time)+ " \t "+nf3Log.format(value)+"\n");
				} catch (Exception ee){ System.out.println(" ftPoint, could not write to log file .... "); }

			}
			public void printPoint(){
				DecimalFormat nf3Log=new DecimalFormat("#0.0000");
				DecimalFormat nf1Log=new DecimalFormat("#0.0");
				try {
					System.out.println(" "+nf3Log.format(time)+" \t "+nf1Log.format(value));
				} catch (Exception ee){ System.out.println(" ftPoint, could not write to log file .... "); }

			}

		}
	}

	/**
	 * Runs an edit-and-upload sequence on the five production cards for event 0x23. It loads the
	 * current table, adds and edits points, expects the first time change at point 8 to be refused
	 * and the second to be accepted, removes and shifts points, then uploads and exits with status
	 * 2.
	 */
	public static void main(String[] args){

		DaqUser me=new DaqUser("daquser","daqhost.example");
		try{
			// The settings state is applied before any card is touched; a failure only prints the
			// stack trace.
			SettingsState state = new SettingsState(true,240);
			me.getUserWho().modifySettingsState(state);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println( " node priv entry="+me.getWho().getNodePrivileges().getEntityId() );

		MultiBumpHCorrector t1=new MultiBumpHCorrector(me,false,true,false);
		System.out.println(" Wait 2 seconds  .... ");
		try{Thread.sleep(2000);}catch(Exception ee){}

		short eTest=0x23;

		t1.getFofTTableFromHardware(eTest);
		t1.printBumpTable(eTest);

		t1.addPointInBump(eTest,1.2855,0.3444);
		t1.printBumpTable(eTest);
		t1.modifyValueInBump(eTest,1.2855,0.1067);
		t1.printBumpTable(eTest);
		if ( ! t1.modifyTimeInPointNumber(eTest,8,0.1875) ) {
			System.out.println(" Error in modify Time Bump ");
			DecimalFormat nf3Log=new DecimalFormat("#0.0000");
			System.out.println(" Valid range is  "+nf3Log.format(t1.getValidLowRangeTimeInPointNumber(eTest,8))
					+ " to "+nf3Log.format(t1.getValidHighRangeTimeInPointNumber(eTest,8)));
		} else {
			System.out.println(" Bad Error in modify Time Bump not detected ");
		}
		if ( ! t1.modifyTimeInPointNumber(eTest,8,1.1875) ) {
			System.out.println(" This suppose to work... ");
		} else {
			System.out.println(" O.K. now..  ");
		} 
		t1.printBumpTable(eTest);
		t1.removePointInBump(eTest,0.8583);
		t1.printBumpTable(eTest);
		t1.extendTimeAtPointNumber(eTest,13,0.004);
		t1.printBumpTable(eTest);

		System.out.println(" Uploading Now!!!! Yes....  ");
		t1.setFtTablesForLinearRamp(eTest);

		System.out.println(" Done simple test.. ");

		System.exit(2);
	}

	/**
	 * classBugs is a public static flag with this getter and setter; no other code in this file
	 * reads it.
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean isBugs) {
		classBugs = isBugs;
	}

	public static boolean classBugs = false;

}
