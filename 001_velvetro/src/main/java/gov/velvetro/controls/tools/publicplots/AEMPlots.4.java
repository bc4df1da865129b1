package gov.velvetro.controls.tools.publicplots;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;

/**
 * The per-store arrays share one index. Index 0 is the most recent store and larger indices go
 * back in time. That is why every "last N" window starts at a low index and counts upward.
 */
public class AEMPlots {
	private static java.util.Date now;
	private static int iRow;
	private java.util.Date[] storeStart;
	private java.util.Date[] storeEnd;
	private double[] storeHours;
	private double[] storeAveLum;
	private double[] avePeakLum;
	private double[] pbarEff;
	private double[] protonEff;
	private double[] pbarBunch;
	private double[] protonBunch;
	private double[] shotSetupTime;
	private double[] hourGlass;
	private double[] effEmittance;
	private double[] startPbars;
	private double[] endStack;
	/**
	 * These are running totals that grow with the store index. So -(sumX[j]-sumX[j+n])/n is the
	 * mean of n consecutive stores starting at j. For example, sumX[j]=500 and sumX[j+10]=2500
	 * give an average of 200.
	 */
	private double[] sumPbarEff;
	private double[] sumProtonEff;
	private double[] sumIntLum;
	private double[] sumPeakLum;
	private double[] sumStoreHours;
	private double[] sumShotSetupTime;
	private double[] sumpbarBunch;
	private double[] sumprotonBunch;
	private double[] sumHourGlass;
	private	double[] sumEffEmittance;
	/**
	 * A store enters a cumulative-difference average only when the flag is 1 at both ends of the
	 * window.
	 */
	private int[] goodData;
	/**
	 * Store indices ordered best first. The first ten feed the best-store and best-10 columns, so
	 * at least ten entries are needed.
	 */
	private int[] rankedStores;
	/**
	 * One entry per store, indexed like the other per-store arrays.
	 */
	private static StackingParameters[] stackParams;
	private static java.text.SimpleDateFormat dFormat;
	/**
	 * The newest and oldest store indices inside [fyStart, fyStop). They are set on each call and
	 * reused by every table.
	 */
	private int gotLast, gotFirst;
	private static java.util.Date fy07Start = null;

	// Builds the store, Tevatron and antiproton summary tables and writes them as HTML and tab-separated .xls files.
	public int createDataSummaryTables(String[] fileName, String fyStart, String fyStop) {
		pt("zy, begin createDAtaSummaryTables()");
		// Each row holds eight columns in header order: last store, best store, last 10 in the
		// window, best 10, window average, previous 50, design goal and base goal. A value of -1
		// marks an empty cell and prints as a dash.
		double[][] storeParamValues = new double[6][8];
		double[][] tevParamValues = new double[8][8];
		double[][] pbarParamValues = new double[8][8];
		// Goal slots 0-5 follow the six store rows, 6-13 the eight Tevatron rows and 14-21 the
		// eight antiproton rows. These match the offsets 6 and 14 used when the tables copy
		// columns 6 and 7.
		double[] fyDesign = new double[22];
		double[] fyBase = new double[22];
		java.util.Date dateStart = new java.util.Date();
		java.util.Date dateStop = new java.util.Date();
		java.util.Date fy04Start = new java.util.Date();
		java.util.Date fy05Start = new java.util.Date();
		java.util.Date fy06Start = new java.util.Date();
		try {
			// fyStart and fyStop must match dFormat. A parse failure returns -1 before any table
			// or file is touched.
			dateStart = dFormat.parse(fyStart);
			dateStop = dFormat.parse(fyStop);
			fy04Start = dFormat.parse("10/01/2003");
			fy05Start = dFormat.parse("10/01/2004");
			fy06Start = dFormat.parse("10/01/2005");
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// These blocks run from the latest cutoff to the earliest, and each later one overwrites
		// the one before. So the earliest cutoff that dateStart precedes decides the goals, and
		// swapping their order would let a newer year's goals win. When dateStart is on or after
		// fy07Start, no block runs and every goal stays 0. fy07Start and dFormat must be set
		// before this is called, since Date.compareTo throws on a null argument.
		if (dateStart.compareTo(fy07Start) < 0) {
			// for stores
			fyDesign[0]=(double)199;  // event 0, luminosity, initial 
			fyDesign[1]=(double)6857; // event 1, luminosity, per store 
			fyDesign[2]=(double)32.2; // event 2, luminosity, weekly 
			fyDesign[3]=(double)22;    // event 3, store length 
			fyDesign[4]=(double)105;  // event 4, hours per week 
			fyDesign[5]=(double)2.6;  // event 5, shot setup time 
			fyBase[0]=(double)107;
			fyBase[1]=(double)3851; 
			fyBase[2]=(double)18.1; 
			fyBase[3]=(double)22; 
			fyBase[4]=(double)101; 
			fyBase[5]=(double)2.6; 
			// for Tevatron
			fyDesign[6]=(double)260; // event 0, protons per bunch 
			fyDesign[7]=(double)60; // event 1, pbars per bunch 
			fyDesign[8]=(double)-1; // event 2, protons efficiency to low beta
			fyDesign[9]=(double)80; // event 3, pbars efficiency to low beta 
			fyDesign[10]=(double)0.65; // event 4, hourglass factor 
			fyDesign[11]=(double)5;	// event 5, initial lumi lifetime, hours
			fyDesign[12]=(double)25; // event 6, ass. lumi lifetime, hours
			fyDesign[13]=(double)17;  // event 7, effective emittance
			fyBase[6]=(double)250;
			fyBase[7]=(double)38.3;
			fyBase[8]=(double)-1;
			fyBase[9]=(double)76;
			fyBase[10]=(double)0.65;
			fyBase[11]=(double)6.4;
			fyBase[12]=(double)25;
			fyBase[13]=(double)17;
			// for AntiProtons
			fyDesign[14]=(double)30.2; // event 0, zero stack stacking rate
			fyDesign[15]=(double)3.8; // event 1, normalized zero stack stacking rate
			fyDesign[16]=(double)21.7; // event 2, average stacking rate
			fyDesign[17]=(double)90;  // event 3, time line factor
			fyDesign[18]=(double)300;  // event 4, stack size at zero stacking rate
			fyDesign[19]=(double)8;
			fyDesign[20]=(double)0;
			fyDesign[21]=(double)0;
			fyBase[14]=(double)16;
			fyBase[15]=(double)2.5;
			fyBase[16]=(double)8.3;
			fyBase[17]=(double)75;  // event 3, time line factor
			fyBase[18]=(double)181.5;
			fyBase[19]=(double)6.5; 
			fyBase[20]=(double)0;
			fyBase[21]=(double)0;
		} 
		if (dateStart.compareTo(fy06Start) < 0) {
			// for stores
			fyDesign[0]=(double)96.1;
			fyDesign[1]=(double)3369;
			fyDesign[2]=(double)16.8; 
			fyDesign[3]=(double)20;
			fyDesign[4]=(double)100;
			fyDesign[5]=(double)2.6;
			fyBase[0]=(double)80.7;
			fyBase[1]=(double)3190; 
			fyBase[2]=(double)12.7; 
			fyBase[3]=(double)25; 
			fyBase[4]=(double)100; 
			fyBase[5]=(double)2.6; 
			// for Tevatron
			fyDesign[6]=(double)260; 
			fyDesign[7]=(double)42; 
			fyDesign[8]=(double)-1; // event 2, protons efficiency to low beta
			fyDesign[9]=(double)76; // event 3, pbars efficiency to low beta 
			fyDesign[10]=(double)0.65; // event 4, hourglass factor 
			fyDesign[11]=(double)6.4;	// event 5, initial lumi lifetime, hours
			fyDesign[12]=(double)25; // event 6, ass. lumi lifetime, hours
			fyDesign[13]=(double)18.5;  // event 7, effective emittance
			fyBase[6]=(double)260;
			fyBase[7]=(double)34;
			fyBase[8]=(double)-1;
			fyBase[9]=(double)74;
			fyBase[10]=(double)0.65;
			fyBase[11]=(double)6.4;
			fyBase[12]=(double)25;
			fyBase[13]=(double)17;
			// for AntiProtons
			fyDesign[14]=(double)24.5; // event 0, zero stack stacking rate
			fyDesign[15]=(double)3.1; // event 1, normalized zero stack stacking rate
			fyDesign[16]=(double)10.1; // event 2, average stacking rate
			fyDesign[17]=(double)75;  // event 3, time line factor
			fyDesign[18]=(double)300;  // event 4, stack size at zero stacking rate
			fyDesign[19]=(double)8;
			fyDesign[20]=(double)216;
			fyDesign[21]=(double)15;
			fyBase[14]=(double)14;
			fyBase[15]=(double)2.3;
			fyBase[16]=(double)6.6;
			fyBase[17]=(double)75;  // event 3, time line factor
			fyBase[18]=(double)300;
			fyBase[19]=(double)6.2;
			fyBase[20]=(double)181;
			fyBase[21]=(double)15;
		}
		if (dateStart.compareTo(fy05Start) < 0) {
			// for stores
			fyDesign[0]=(double)61.9;
			fyDesign[1]=(double)2000;
			fyDesign[2]=(double)11.3; 
			fyDesign[3]=(double)15;
			fyDesign[4]=(double)85;
			fyDesign[5]=(double)2.2;
			fyBase[0]=(double)43.3;
			fyBase[1]=(double)1300; 
			fyBase[2]=(double)7.4; 
			fyBase[3]=(double)15; 
			fyBase[4]=(double)84; 
			fyBase[5]=(double)2.2; 
			// for Tevatron
			fyDesign[6]=(double)260; 
			fyDesign[7]=(double)31; 
			fyDesign[8]=(double)-1; // event 2, protons efficiency to low beta
			fyDesign[9]=(double)80; // event 3, pbars efficiency to low beta 
			fyDesign[10]=(double)0.65; // event 4, hourglass factor 
			fyDesign[11]=(double)8.3;	// event 5, initial lumi lifetime, hours
			fyDesign[12]=(double)25; // event 6, ass. lumi lifetime, hours
			fyDesign[13]=(double)21;  // event 7, effective emittance
			fyBase[6]=(double)260;
			fyBase[7]=(double)25;
			fyBase[8]=(double)-1;
			fyBase[9]=(double)77;
			fyBase[10]=(double)0.65;
			fyBase[11]=(double)7.0;
			fyBase[12]=(double)25;
			fyBase[13]=(double)23;
			// for AntiProtons
			fyDesign[14]=(double)18; // event 0, zero stack stacking rate
			fyDesign[15]=(double)3.6; // event 1, normalized zero stack stacking rate
			fyDesign[16]=(double)9.3; // event 2, average stacking rate
			fyDesign[17]=(double)75;  // event 3, time line factor
			fyDesign[18]=(double)300;  // event 4, stack size at zero stacking rate
			fyDesign[19]=(double)5;
			fyDesign[20]=(double)155;
			fyDesign[21]=(double)15;
			fyBase[14]=(double)13.7;
			fyBase[15]=(double)2.7;
			fyBase[16]=(double)7.6;
			fyBase[17]=(double)75;  // event 3, time line factor
			fyBase[18]=(double)300;
			fyBase[19]=(double)5;
			fyBase[20]=(double)130;
			fyBase[21]=(double)15;
		}
		String[] storeTitles = new String[6];
		storeTitles[0] = "Initial Luminosity";
		storeTitles[1] = "Integrated Luminosity per store ";
		storeTitles[2] = "Luminosity per week ";
		storeTitles[3] = "Store Length ";
		storeTitles[4] = "Store Hours per week ";
		storeTitles[5] = "Shot setup time ";
		String[] storeUnits = new String[6];
		storeUnits[0] = "10^30/cm^2/sec";
		storeUnits[1] = "inverse nb";
		storeUnits[2] = "inverse pb";
		storeUnits[3] = "Hours";
		storeUnits[4] = "Hours";
		storeUnits[5] = "Hours";
		String[] tevTitles = new String[8];
		tevTitles[0] = "Protons per bunch ";
		tevTitles[1] = "Pbars per bunch ";
		tevTitles[2] = "Proton Efficiency to low \u00ac\u00df ";
		tevTitles[3] = "Pbar Efficiency to low \u00ac\u00df ";
		tevTitles[4] = "HourGlass factor ";
		tevTitles[5] = "Initial Luminosity lifetime ";
		tevTitles[6] = "Asymptotic Luminosity lifetime ";
		tevTitles[7] = "Effective Emittance ";
		String[] tevUnits = new String[8];
		tevUnits[0] = "1e9 ";
		tevUnits[1] = "1e9 ";
		tevUnits[2] = "% ";
		tevUnits[3] = "% ";
		tevUnits[4] = " ";
		tevUnits[5] = "Hours ";
		tevUnits[6] = "Hours ";
		tevUnits[7] = "\u00ac\u03c0 mm mr ";
		String[] pbarTitles = new String[8];
		pbarTitles[0] = "Zero Stack Stacking Rate ";
		pbarTitles[1] = "Normalized Zero Stack Stacking Rate ";
		pbarTitles[2] = "Average Stacking Rate ";
		pbarTitles[3] = "Stacking Time Line Factor ";
		pbarTitles[4] = "Stack Size at Zero Stacking Rate ";
		pbarTitles[5] = "Protons on Target ";
		pbarTitles[6] = "Initial Pbars ";
		pbarTitles[7] = "End Pbars ";
		String[] pbarUnits = new String[8];
		pbarUnits[0] = "1e10/hour ";
		pbarUnits[1] = "1e-2/hour ";
		pbarUnits[2] = "1e10/hour ";
		pbarUnits[3] = "% ";
		pbarUnits[4] = "1e10 ";
		pbarUnits[5] = "1e12 ";
		pbarUnits[6] = "1e10 ";
		pbarUnits[7] = "1e10 ";
		int wRow = 0;
		// Window sizes are 10 stores for the "last 10" column and 50 for the previous fiscal year.
		int iOff = 10;
		// start with the last store
		storeParamValues[wRow][0] = (double)avePeakLum[0];
		storeParamValues[wRow][1] =(double)avePeakLum[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			// The window is [dateStart, dateStop), with the start inclusive and the stop
			// exclusive. Stores are scanned newest first, so the first match is the latest store
			// in the window. Setting j to iRow ends the scan after that match.
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				// If either end of the window is flagged bad, the scan moves on to the next older
				// store. The window therefore slides back until both ends are good.
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumPeakLum[j] - sumPeakLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		double sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)avePeakLum[rankedStores[j]];
		}
		// The divisor is fixed at 10, so rankedStores must supply ten stores. For example, ten
		// values summing to 1500 give 150.
		storeParamValues[wRow][3] = sPeakLum/10.;
		gotLast = -1;
		gotFirst = -1;
		for (int j=0; j < iRow; j++) {
			// gotLast keeps the first match, the newest store that began before dateStop. gotFirst
			// keeps being overwritten and ends at the oldest store that began on or after
			// dateStart.
			if (gotLast == -1 && storeStart[j].compareTo(dateStop) < 0) {
				gotLast = j;
			}
			if (storeStart[j].compareTo(dateStart) >= 0) {
				gotFirst = j;
			}
		}
		// If no store began on or after dateStart, the window is taken to start at index 0.
		if (gotFirst == -1) {
			gotFirst = 0;
		}
		// Equal indices mean an empty window. The cell then gets -1 and prints as a dash, instead
		// of dividing by zero.
		if (gotFirst != gotLast) {
			// gotFirst-gotLast is the number of stores in the window. For example, gotLast=2 and
			// gotFirst=42 with sums 300 and 6300 give -(300-6300)/40 = 150.
			storeParamValues[wRow][4] = (double) -(sumPeakLum[gotLast] - sumPeakLum[gotFirst])/(gotFirst-gotLast);
		} else {
			storeParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			// The previous-year column averages 50 stores, counted back from the newest store that
			// began before dateStart.
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumPeakLum[j] - sumPeakLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		wRow++;
		storeParamValues[wRow][0] = (double)storeAveLum[0];  // inverse nb
		storeParamValues[wRow][1] =(double)storeAveLum[rankedStores[0]];
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumIntLum[j] - sumIntLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)storeAveLum[rankedStores[j]];
		}
		storeParamValues[wRow][3] = sPeakLum/10.;
		if (gotFirst != gotLast) {
			storeParamValues[wRow][4] = (double) -(sumIntLum[gotLast] - sumIntLum[gotFirst])/(gotFirst-gotLast);
		} else {
			storeParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumIntLum[j] - sumIntLum[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		wRow++;
		// Weekly luminosity and store hours per week have no single-store value, so their
		// last-store and best-store cells are set to -1. The hours row sits two rows below the
		// luminosity row.
		storeParamValues[wRow][0] = (double)-1.;  // inverse pb
		storeParamValues[wRow][1] =(double)-1.;
		storeParamValues[wRow+2][0] =(double)-1.;
		storeParamValues[wRow+2][1] =(double)-1.;
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					// Both differences are negative, so their ratio is luminosity per store hour.
					double lumperHour = (double) (sumIntLum[j] - sumIntLum[j+iOff]) / (sumStoreHours[j] - sumStoreHours[j+iOff]);
					// sumStoreHours, needed cumulative store hours; av = -(sum[0]-sum[50])/50
					long sEnd1 = storeEnd[j].getTime();
					long sEnd2 = storeStart[j+iOff-1].getTime();
					// 8.64e7 is the number of milliseconds in a day. The span runs from the start
					// of the oldest store in the window to the end of the newest.
					double days5stores = (double)(sEnd1 - sEnd2)/8.64e7;
					// Store hours are scaled to a week of calendar time. For example, 200 store
					// hours over 14 days give 200/14*7 = 100 hours per week.
					double storeHoursperWeek = (double) (-(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores)*7.;
					double lumperWeek = lumperHour*storeHoursperWeek;
					// Dividing by 1000 turns inverse nb, the per-store unit, into inverse pb, the
					// weekly unit. For example, 10 nb per hour at 100 hours per week is 1000 nb,
					// shown as 1.0.
					storeParamValues[wRow][2] = (double)lumperWeek/1000.;
					storeParamValues[wRow+2][2] =(double)storeHoursperWeek;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][3] = -1.;
		storeParamValues[wRow+2][3] = -1.;
		// These are the same weekly figures, taken over the whole window from gotLast to gotFirst.
		double lumperHour = (double) (sumIntLum[gotLast] - sumIntLum[gotFirst]) / (sumStoreHours[gotLast] - sumStoreHours[gotFirst]);
		long sEnd1 = storeEnd[gotLast].getTime();
		long sEnd2 = storeStart[gotFirst-1].getTime();
		double days5stores = (double)(sEnd1 - sEnd2)/8.64e7;
		double storeHoursperWeek = (double) (-(sumStoreHours[gotLast] - sumStoreHours[gotFirst])/days5stores)*7.;
		double lumperWeek = lumperHour*storeHoursperWeek;
		storeParamValues[wRow][4] = (double)lumperWeek/1000.;
		storeParamValues[wRow+2][4] =(double)storeHoursperWeek;
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					lumperHour = (double) (sumIntLum[j] - sumIntLum[j+iOff]) / (sumStoreHours[j] - sumStoreHours[j+iOff]);
					sEnd1 = storeEnd[j].getTime();
					sEnd2 = storeStart[j+iOff-1].getTime();
					days5stores = (double)(sEnd1 - sEnd2)/8.64e7;
					storeHoursperWeek = (double) (-(sumStoreHours[j] - sumStoreHours[j+iOff])/days5stores)*7.;
					lumperWeek = lumperHour*storeHoursperWeek;
					storeParamValues[wRow][5] = (double)lumperWeek/1000.;
					storeParamValues[wRow+2][5] = (double)storeHoursperWeek;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		storeParamValues[wRow+2][6] = fyDesign[wRow+2];
		storeParamValues[wRow+2][7] = fyBase[wRow+2];
		wRow++;
		// store length
		storeParamValues[wRow][0] = (double)storeHours[0];
		storeParamValues[wRow][1] =(double)storeHours[rankedStores[0]];
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumStoreHours[j] - sumStoreHours[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)storeHours[rankedStores[j]];
		}
		storeParamValues[wRow][3] = sPeakLum/10.;
		storeParamValues[wRow][4] = (double) -(sumStoreHours[gotLast] - sumStoreHours[gotFirst])/(gotFirst-gotLast);
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumStoreHours[j] - sumStoreHours[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		// shot setup time; the store hours per week row was filled above
		wRow += 2;
		storeParamValues[wRow][0] = (double)shotSetupTime[0];
		storeParamValues[wRow][1] =(double)shotSetupTime[rankedStores[0]];
		iOff = 10;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][2] = (double) -(sumShotSetupTime[j] - sumShotSetupTime[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		for (int j=0; j < iOff; j++) {
			sPeakLum += (double)shotSetupTime[rankedStores[j]];
		}
		storeParamValues[wRow][3] = sPeakLum/10.;
		storeParamValues[wRow][4] = (double) -(sumShotSetupTime[gotLast] - sumShotSetupTime[gotFirst])/(gotFirst-gotLast);
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (goodData[j] == 1 && goodData[j+iOff] == 1) {
					storeParamValues[wRow][5] = (double) -(sumShotSetupTime[j] - sumShotSetupTime[j+iOff])/iOff;
					j = iRow;
				}
			}
		}
		storeParamValues[wRow][6] = fyDesign[wRow];
		storeParamValues[wRow][7] = fyBase[wRow];
		
		// Go ahead and start the next table for tev
		wRow = 0;
		int storeRowOffset = 6;  // tev rows follow the 6 store rows in fyDesign/fyBase
		iOff = 10;
		int iloop = 0;
		double sPB = 0.;
		// Column 0 is the newest store and column 1 the top-ranked store, as in the store table.
		tevParamValues[wRow][0] =(double) protonBunch[0];
		tevParamValues[wRow][1] =(double)protonBunch[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				// A NaN anywhere in the running total spoils the difference. The fallback below
				// then averages the individual non-NaN stores, and writes -1 when there are none.
				if (!Double.isNaN(sumprotonBunch[j]) && !Double.isNaN(sumprotonBunch[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumprotonBunch[j] - sumprotonBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(protonBunch[k])) {
							sPB += protonBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			// Here the best-10 average divides by the count of non-NaN values, not by 10.
			if (!Double.isNaN(protonBunch[rankedStores[j]])) {
				sPeakLum += (double)protonBunch[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumprotonBunch[gotLast]) && !Double.isNaN(sumprotonBunch[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumprotonBunch[gotLast] - sumprotonBunch[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(protonBunch[k])) {
					sPB += protonBunch[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumprotonBunch[j]) && !Double.isNaN(sumprotonBunch[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumprotonBunch[j] - sumprotonBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(protonBunch[k])) {
							sPB += protonBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		// Tevatron rows take their goals from index wRow+6.
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// Pbars per bunch
		iOff = 10;
		tevParamValues[wRow][0] =(double) pbarBunch[0];
		tevParamValues[wRow][1] =(double)pbarBunch[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumpbarBunch[j]) && !Double.isNaN(sumpbarBunch[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumpbarBunch[j] - sumpbarBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(pbarBunch[k])) {
							sPB += pbarBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(pbarBunch[rankedStores[j]])) {
				sPeakLum += (double)pbarBunch[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumpbarBunch[gotLast]) && !Double.isNaN(sumpbarBunch[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumpbarBunch[gotLast] - sumpbarBunch[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(pbarBunch[k])) {
					sPB += pbarBunch[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumpbarBunch[j]) && !Double.isNaN(sumpbarBunch[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumpbarBunch[j] - sumpbarBunch[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(pbarBunch[k])) {
							sPB += pbarBunch[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// proton efficiency
		iOff = 10;
		tevParamValues[wRow][0] =(double) protonEff[0];
		tevParamValues[wRow][1] =(double)protonEff[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumProtonEff[j]) && !Double.isNaN(sumProtonEff[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumProtonEff[j] - sumProtonEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(protonEff[k])) {
							sPB += protonEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(protonEff[rankedStores[j]])) {
				sPeakLum += (double)protonEff[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumProtonEff[gotLast]) && !Double.isNaN(sumProtonEff[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumProtonEff[gotLast] - sumProtonEff[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(protonEff[k])) {
					sPB += protonEff[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumProtonEff[j]) && !Double.isNaN(sumProtonEff[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumProtonEff[j] - sumProtonEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(protonEff[k])) {
							sPB += protonEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// pbar efficiency
		iOff = 10;
		tevParamValues[wRow][0] =(double) pbarEff[0];
		tevParamValues[wRow][1] =(double)pbarEff[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumPbarEff[j]) && !Double.isNaN(sumPbarEff[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumPbarEff[j] - sumPbarEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(pbarEff[k])) {
							sPB += pbarEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(pbarEff[rankedStores[j]])) {
				sPeakLum += (double)pbarEff[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumPbarEff[gotLast]) && !Double.isNaN(sumPbarEff[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumPbarEff[gotLast] - sumPbarEff[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(pbarEff[k])) {
					sPB += pbarEff[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumPbarEff[j]) && !Double.isNaN(sumPbarEff[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumPbarEff[j] - sumPbarEff[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(pbarEff[k])) {
							sPB += pbarEff[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// hourGlass Table
		iOff = 10;
		tevParamValues[wRow][0] =(double) hourGlass[0];
		tevParamValues[wRow][1] =(double)hourGlass[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumHourGlass[j]) && !Double.isNaN(sumHourGlass[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumHourGlass[j] - sumHourGlass[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(hourGlass[k])) {
							sPB += hourGlass[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(hourGlass[rankedStores[j]])) {
				sPeakLum += (double)hourGlass[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumHourGlass[gotLast]) && !Double.isNaN(sumHourGlass[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumHourGlass[gotLast] - sumHourGlass[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(hourGlass[k])) {
					sPB += hourGlass[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumHourGlass[j]) && !Double.isNaN(sumHourGlass[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumHourGlass[j] - sumHourGlass[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(hourGlass[k])) {
							sPB += hourGlass[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		// skip the two luminosity lifetime rows
		wRow++;
		wRow++;
		wRow++;
		// Effective Emittance Table
		iOff = 10;
		tevParamValues[wRow][0] =(double) effEmittance[0];
		tevParamValues[wRow][1] =(double)effEmittance[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				if (!Double.isNaN(sumEffEmittance[j]) && !Double.isNaN(sumEffEmittance[j+iOff])) {
					tevParamValues[wRow][2] = (double) -(sumEffEmittance[j] - sumEffEmittance[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < iOff; k++) {
						if (!Double.isNaN(effEmittance[k])) {
							sPB += effEmittance[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][2] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][2] = -1.;
					}
					j = iRow;
				}
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(effEmittance[rankedStores[j]])) {
				sPeakLum += (double)effEmittance[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			tevParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			tevParamValues[wRow][3] = -1.;
		}
		if (!Double.isNaN(sumEffEmittance[gotLast]) && !Double.isNaN(sumEffEmittance[gotFirst])) {
			tevParamValues[wRow][4] = (double) -(sumEffEmittance[gotLast] - sumEffEmittance[gotFirst])/(gotFirst-gotLast);
		} else {
			// otherwise average the individual stores
			iloop = 0;
			sPB = 0.;
			for (int k = gotLast; k < gotFirst; k++) {
				if (!Double.isNaN(effEmittance[k])) {
					sPB += effEmittance[k];
					iloop++;
				}
			}
			if (iloop > 0) {
				tevParamValues[wRow][4] = sPB/(double)iloop;
			} else {
				tevParamValues[wRow][4] = -1.;
			}
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				if (!Double.isNaN(sumEffEmittance[j]) && !Double.isNaN(sumEffEmittance[j+iOff])) {
					tevParamValues[wRow][5] = (double) -(sumEffEmittance[j] - sumEffEmittance[j+iOff])/iOff;
					j = iRow;
				} else {
					iloop = 0;
					sPB = 0.;
					for (int k = j; k < j+iOff; k++) {
						if (!Double.isNaN(effEmittance[k])) {
							sPB += effEmittance[k];
							iloop++;
						}
					}
					if (iloop > 0) {
						tevParamValues[wRow][5] = sPB/(double)iloop;
					} else {
						tevParamValues[wRow][5] = -1.;
					}
					j = iRow;
				}
			}
		}
		tevParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		tevParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		// end TEV table for now
		
		// now we can calculate something about the pbars
		wRow = 0;
		storeRowOffset += 8; // given that we have 8 tev rows
		// zero stack stacking rate
		iOff = 10;
		iloop = 0;
		// stackParams is indexed by store like the other arrays, so index 0 is the newest store.
		pbarParamValues[wRow][0] =(double) stackParams[0].dzeroStackStackingRate;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dzeroStackStackingRate;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					// Antiproton values have no running totals. Each cell is a plain average over
					// the stores whose value is above 0, so zero or negative entries count as
					// missing. If no store qualifies, the cell gets -1.
					if (stackParams[k].dzeroStackStackingRate > 0.) {
						sPB += stackParams[k].dzeroStackStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dzeroStackStackingRate > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dzeroStackStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		// The window average covers indices from gotLast up to, but not including, gotFirst.
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dzeroStackStackingRate > 0.) {
				sPB += stackParams[k].dzeroStackStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		// This window covers stores j through j+49, counted back from the newest store before
		// dateStart. Every one of those indices must exist in stackParams.
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dzeroStackStackingRate > 0.) {
						sPB += stackParams[k].dzeroStackStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		// Antiproton rows take their goals from index wRow+14.
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// normalized zero stack stacking rate
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dzeroStackStackingRatePerProton;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dzeroStackStackingRatePerProton;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dzeroStackStackingRatePerProton > 0.) {
						sPB += stackParams[k].dzeroStackStackingRatePerProton;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dzeroStackStackingRatePerProton > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dzeroStackStackingRatePerProton;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dzeroStackStackingRatePerProton > 0.) {
				sPB += stackParams[k].dzeroStackStackingRatePerProton;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dzeroStackStackingRatePerProton > 0.) {
						sPB += stackParams[k].dzeroStackStackingRatePerProton;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;
		// average stacking rate
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].daverageStackingRate;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].daverageStackingRate;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].daverageStackingRate > 0.) {
						sPB += stackParams[k].daverageStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].daverageStackingRate > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].daverageStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].daverageStackingRate > 0.) {
				sPB += stackParams[k].daverageStackingRate;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].daverageStackingRate > 0.) {
						sPB += stackParams[k].daverageStackingRate;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;// Stacking Time Line Factor 
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dtimeLineFactor;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dtimeLineFactor;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dtimeLineFactor > 0.) {
						sPB += stackParams[k].dtimeLineFactor;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dtimeLineFactor > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dtimeLineFactor;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dtimeLineFactor > 0.) {
				sPB += stackParams[k].dtimeLineFactor;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dtimeLineFactor > 0.) {
						sPB += stackParams[k].dtimeLineFactor;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;// Stack Size at Zero Stacking Rate
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dzeroStackingRateStackSize;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dzeroStackingRateStackSize;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dzeroStackingRateStackSize > 0.) {
						sPB += stackParams[k].dzeroStackingRateStackSize;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dzeroStackingRateStackSize > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dzeroStackingRateStackSize;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dzeroStackingRateStackSize > 0.) {
				sPB += stackParams[k].dzeroStackingRateStackSize;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dzeroStackingRateStackSize > 0.) {
						sPB += stackParams[k].dzeroStackingRateStackSize;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++;// Protons on Target
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) stackParams[0].dmtor109avg;
		pbarParamValues[wRow][1] =(double)stackParams[rankedStores[0]].dmtor109avg;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (stackParams[k].dmtor109avg > 0.) {
						sPB += stackParams[k].dmtor109avg;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (stackParams[rankedStores[j]].dmtor109avg > 0.) {
				sPeakLum += (double)stackParams[rankedStores[j]].dmtor109avg;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (stackParams[k].dmtor109avg > 0.) {
				sPB += stackParams[k].dmtor109avg;
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (stackParams[k].dmtor109avg > 0.) {
						sPB += stackParams[k].dmtor109avg;
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++; // Initial Pbars
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) startPbars[0];  
		pbarParamValues[wRow][1] =(double)startPbars[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (!Double.isNaN(startPbars[k])) {
						sPB += startPbars[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(startPbars[rankedStores[j]])) {
				sPeakLum += (double)startPbars[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (!Double.isNaN(startPbars[k])) {
				sPB += startPbars[k];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (!Double.isNaN(startPbars[k])) {
						sPB += startPbars[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];
		wRow++; // end pbars
		iOff = 10;
		iloop = 0;
		pbarParamValues[wRow][0] =(double) endStack[0];  
		pbarParamValues[wRow][1] =(double)endStack[rankedStores[0]];
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) >= 0 && storeStart[j].compareTo(dateStop) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < iOff; k++) {
					if (!Double.isNaN(endStack[k])) {
						sPB += endStack[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][2] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][2] = -1.;
				}
				j = iRow;
			}
		}
		sPeakLum = 0.;
		iloop = 0;
		for (int j=0; j < iOff; j++) {
			if (!Double.isNaN(endStack[rankedStores[j]])) {
				sPeakLum += (double)endStack[rankedStores[j]];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][3] = sPeakLum/(double)iloop;
		} else {
			pbarParamValues[wRow][3] = -1.;
		}
		iloop = 0;
		sPB = 0.;
		for (int k = gotLast; k < gotFirst; k++) {
			if (!Double.isNaN(endStack[k])) {
				sPB += endStack[k];
				iloop++;
			}
		}
		if (iloop > 0) {
			pbarParamValues[wRow][4] = sPB/(double)iloop;
		} else {
			pbarParamValues[wRow][4] = -1.;
		}
		iOff = 50;
		for (int j=0; j < iRow; j++) {
			if (storeStart[j].compareTo(dateStart) < 0) {
				iloop = 0;
				sPB = 0.;
				for (int k = j; k < j+iOff; k++) {
					if (!Double.isNaN(endStack[k])) {
						sPB += endStack[k];
						iloop++;
					}
				}
				if (iloop > 0) {
					pbarParamValues[wRow][5] = sPB/(double)iloop;
				} else {
					pbarParamValues[wRow][5] = -1.;
				}
				j = iRow;
			}
		}
		pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
		pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

		// done with all the tables, now we just need to write them out
		// write these to spreadsheet and to html
		try {
			// The first pattern keeps one decimal for most values. The second keeps two and is
			// used for the hourglass factor, whose values lie below 1 (for example 0.65).
			DecimalFormat df = new DecimalFormat("####.0;-####.0");
			DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
			// Ten columns: the parameter name, eight value columns and the unit.
			int nColumns = 10;
			String[] headerTitle = new String[nColumns];
			headerTitle[0] =" Parameter";
			headerTitle[1] =" Last Store";
			headerTitle[2] =" Best Store";
			headerTitle[3] =" Last 10 Stores (Ave)";
			headerTitle[4] =" Best 10 Stores (Ave)";
			headerTitle[5] =" FY Average";
			headerTitle[6] =" Previous FY (last 50)";
			headerTitle[7] =" FY End Goal (Design)";
			headerTitle[8] =" FY End Goal (Base)";
			headerTitle[9] =" &nbsp";
			String[] lineHeaderBegin = new String[nColumns];
			lineHeaderBegin[0] = "<td height=22 class=xl24 width=240>";
			lineHeaderBegin[1] = "<td class=xl24 width=100>";
			lineHeaderBegin[2] = "<td class=xl24 width=100>";
			lineHeaderBegin[3] = "<td class=xl24 width=100>";
			lineHeaderBegin[4] = "<td class=xl24 width=100>";
			lineHeaderBegin[5] = "<td class=xl24 width=100>";
			lineHeaderBegin[6] = "<td class=xl24 width=100>";
			lineHeaderBegin[7] = "<td class=xl24 width=100>";
			lineHeaderBegin[8] = "<td class=xl24 width=100>";
			lineHeaderBegin[9] = "<td class=xl24 width=100>";
			String[] lineTableBegin = new String[nColumns];
			lineTableBegin[0] = "<td height=22 class=xl24>";
			lineTableBegin[1] = "<td class=xl24>";
			lineTableBegin[2] = "<td class=xl24>";
			lineTableBegin[3] = "<td class=xl24>";
			lineTableBegin[4] = "<td class=xl24>";
			lineTableBegin[5] = "<td class=xl24>";
			lineTableBegin[6] = "<td class=xl24>";
			lineTableBegin[7] = "<td class=xl24>";
			lineTableBegin[8] = "<td class=xl24>";
			lineTableBegin[9] = "<td class=xl24>";
			String lineTableEnd = "</td> \n";
			String lineTableRow = "<tr height=22> \n";
			String linenotTR = "</tr> \n";
			// FileWriter truncates any existing file of the same name.
			for (int il = 0; il < fileName.length; il++) {
				File file = new File(fileName[il]+".html");
				FileWriter fos = new FileWriter(file);
				File fileXLS = new File(fileName[il]+".xls");
				FileWriter fosXLS = new FileWriter(fileXLS);
				writeHTMLHeader(fos);
				String titleIt = "<h1 align=center> <b> Store Parameters </b> </h1>"; 
				fos.write(titleIt, 0, titleIt.length());
				String tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
				fos.write(tableHeader, 0, tableHeader.length());
				fos.write(lineTableRow,0, lineTableRow.length());
				int i;
				for (i = 0;i<nColumns;i++) {
					String lines = lineHeaderBegin[i] + headerTitle[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
				}
				fos.write(linenotTR, 0, linenotTR.length());
				for (i = 0; i < 6; i++) {
					fos.write(lineTableRow,0, lineTableRow.length());
					String lines = lineTableBegin[0] + storeTitles[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					// Cells 1 to 8 show value columns 0 to 7, and the last cell holds the unit.
					for (int j=1;j<nColumns-1;j++) {
						lines = lineTableBegin[i];
						// An exact match with -1 is the empty-cell marker. A real value of exactly
						// -1, such as the proton efficiency goals, also prints as a dash.
						if (storeParamValues[i][j-1] != -1.) {
							lines = lines + df.format(storeParamValues[i][j-1]);
						} else {
							lines += " - ";
						}
						lines = lines + lineTableEnd;
						fos.write(lines, 0, lines.length());
					}
					lines = lineTableBegin[nColumns-1] + storeUnits[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					fos.write(linenotTR, 0, linenotTR.length());
				}
				String lines = "</table>";
				fos.write(lines, 0, lines.length());
				lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());
				
				titleIt = "<h1 align=center> <b> TEVATRON Parameters </b> </h1>"; 
				fos.write(titleIt, 0, titleIt.length());
				fos.write(tableHeader, 0, tableHeader.length());
				fos.write(lineTableRow,0, lineTableRow.length());
				for (i = 0;i<nColumns;i++) {
					lines = lineHeaderBegin[i] + headerTitle[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
				}
				fos.write(linenotTR, 0, linenotTR.length());
				for (i = 0; i < 8; i++) {
					fos.write(lineTableRow,0, lineTableRow.length());
					lines = lineTableBegin[0] + tevTitles[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					for (int j=1;j<nColumns-1;j++) {
						lines = lineTableBegin[i];
						if (tevParamValues[i][j-1] != -1.) {
							// Row 4 is the hourglass factor, which gets two decimals.
							if (i != 4) {
								lines += df.format(tevParamValues[i][j-1]);
							} else {
								lines += df2.format(tevParamValues[i][j-1]);
							}
						} else {
							lines += " - ";
						}
						lines = lines + lineTableEnd;
						fos.write(lines, 0, lines.length());
					}
					lines = lineTableBegin[nColumns-1] + tevUnits[i] + lineTableEnd;
					fos.write(lines, 0, lines.length());
					fos.write(linenotTR, 0, linenotTR.length());
				}
				lines = "</table>";
				fos.write(lines, 0, lines.length());
				lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());
				
				// The antiproton values go only into the .xls file. The HTML page gets a notice in
				// their place.
				titleIt = "<h1 align=center> <b> AntiProton Parameters </b> </h1>"; 
				fos.write(titleIt, 0, titleIt.length());
				fos.write(tableHeader, 0, tableHeader.length());
				lines = "<h2 align=center> <b> Table undergoing revision, will be corrected soon </b> </h2>"; 
				fos.write(lines, 0, lines.length());
								
				lines = "<br> <hr> <br>";
				fos.write(lines, 0, lines.length());
				// This local variable shadows the static field now, which is left unchanged.
				java.util.Date now = new java.util.Date();
				titleIt = "<h1>File last written at: "+ now + "</h1>";
				fos.write(titleIt, 0, titleIt.length());
				String linesAtTheEnd = "</body> \n </html>";
				fos.write(linesAtTheEnd, 0, linesAtTheEnd.length());
				
				// write to Excel spreadsheet
				lines = "\t \t \t \t \t Store Parameters \n";
				fosXLS.write(lines, 0, lines.length());
				String xlsheader = "Parameter \t Last Store \t Best Store \t Last 10 Stores (Ave) \t Best 10 Stores (Ave) \t FY Average \t Previous FY \t FY End Goal (Design) \t FY End Goal (Base) \n ";
				fosXLS.write(xlsheader, 0, xlsheader.length());
				for (i = 0;i<6;i++) {
					lines = storeTitles[i]+" \t";
					// Unlike the HTML, all eight value columns are written here in order, with the
					// unit last.
					for (int j=0;j<8;j++) {
						if (storeParamValues[i][j] != -1.) { 
							lines = lines + df.format(storeParamValues[i][j])+" \t";
						} else {
							lines += " - \t";
						}
					}
					lines = lines + storeUnits[i]+"\n";
					fosXLS.write(lines, 0, lines.length());
				}
				lines = "\t \t \t \t \t Tevatron Parameters \n";
				fosXLS.write(lines, 0, lines.length());
				fosXLS.write(xlsheader, 0, xlsheader.length());
				for (i = 0;i<8;i++) {
					lines = tevTitles[i]+" \t";
					for (int j=0;j<8;j++) {
						if (tevParamValues[i][j] != -1.) { 
							if (i != 4) {
								lines = lines + df.format(tevParamValues[i][j])+" \t";
							} else {
								lines = lines + df2.format(tevParamValues[i][j])+" \t";
							}
						} else {
							lines += " - \t";
						}
					}
					lines = lines + tevUnits[i]+"\n";
					fosXLS.write(lines, 0, lines.length());
				}
				lines = "\t \t \t \t \t AntiProton Parameters \n";
				fosXLS.write(lines, 0, lines.length());
				fosXLS.write(xlsheader, 0, xlsheader.length());
				for (i = 0;i<8;i++) {
					lines = pbarTitles[i]+" \t";
					for (int j=0;j<8;j++) {
						if (pbarParamValues[i][j] != -1.) { 
							lines = lines + df.format(pbarParamValues[i][j])+" \t";
						} else {
							lines += " - \t";
						}
					}
					lines = lines + pbarUnits[i]+"\n";
					fosXLS.write(lines, 0, lines.length());
				}
				// Both writers are closed at the end of each name's pass, before the next pair is
				// opened.
				fos.flush();
				fos.close();
				fosXLS.flush();
				fosXLS.close();
			}
		} catch(Exception ex) {
			// Any failure while writing ends the loop and returns -1. Files completed for earlier
			// names stay written.
			ex.printStackTrace();return -1;
		}
		return 0;
	}
}
