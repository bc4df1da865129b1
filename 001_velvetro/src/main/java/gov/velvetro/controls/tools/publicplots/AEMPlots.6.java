package gov.velvetro.controls.tools.publicplots;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds the Tevatron summary tables from per-store arrays held in this object. The arrays are
 * parallel and indexed by row as read. Row 0 fills the "Last Store" column, so rows are taken to
 * run from newest to oldest.
 */
public class AEMPlots {

    private static Date now;

    /**
     * nRows sizes the ranking scratch arrays; iRow is the number of rows that hold data. Store
     * loops stop at iRow, so iRow must not exceed nRows or the length of any per-store array.
     */
    private static int nRows;
    private static int iRow; // Actual rows read

    /**
     * Per-store values, one entry per row. NaN marks a missing value, and every average below
     * skips it.
     */
    private Date[] storeStart = null;
    private double[] storeHours = null;
    private double[] storeAveLum = null;
    private double[] avePeakLum = null;
    private double[] aveLumLifetime = null;
    private double[] pbarEff = null;
    private double[] protonEff = null;
    private double[] pbarBunch = null;
    private double[] protonBunch = null;
    private double[] hourGlass = null;
    private double[] effEmittance = null;

    /**
     * Running sums paired with the per-store arrays above. The difference of two entries iOff
     * apart, negated and divided by iOff, gives the mean over that window. A NaN in either entry
     * forces the direct average instead.
     */
    private double[] sumPbarEff = null;
    private double[] sumProtonEff = null;
    private double[] sumpbarBunch = null;
    private double[] sumprotonBunch = null;
    private double[] sumHourGlass = null;
    private double[] sumEffEmittance = null;

    private int[] storeNumber = null;
    /**
     * Row indices in ranked order. Entry 0 fills the Best Store column, and entries 0..9 fill the
     * best-10 average and the instantaneous luminosity table, so at least 10 entries are needed.
     */
    private int[] rankedStores = null;

    private static SimpleDateFormat dFormat;

    /**
     * Row bounds of the current fiscal year, used as the window [gotLast, gotFirst). gotFirst must
     * be greater than gotLast.
     */
    private int gotLast;
    private int gotFirst;
    
    /**
     * Must be set before createTevSummaryTables runs, because dateStart is compared with it.
     */
    private static Date fy07Start = null;

    /**
     *
     * Computes the Tevatron summary values and writes them out as an HTML
     * file and an XLS file for each given file name.
     * @param fileName base names of the output files
     * @param fyStart start date of the fiscal year (MM/dd/yyyy)
     * @param fyStop stop date of the fiscal year (MM/dd/yyyy)
     * @return 0 on success, -1 on error
     */



    public int createTevSummaryTables(String fileName[],String fyStart, String fyStop) {

	// Returns 0 or -1. On -1, files for earlier names may already be written, because every name
	// is handled inside one try.
	int error = 0;

	// Rows are 0 protons/bunch, 1 pbars/bunch, 2 proton efficiency, 3 pbar efficiency, 4
	// hourglass, 5 and 6 lifetimes, and 7 effective emittance. Columns follow headerTitle[1..8]:
	// last store, best store, last 10, best 10, FY average, previous FY, design goal, base goal.
	double[][] tevParamValues = new double[8][8];

	// The three goal blocks below run from newest to oldest, and each one overwrites the one
	// before. The oldest block whose start lies after dateStart therefore wins. For example, a
	// dateStart before fy05Start ends with the FY05 values. If dateStart is on or after fy07Start,
	// no block runs and every goal stays 0.0. Slots 0..5 are store goals. Slots 6..13 hold one
	// goal per tevParamValues row, so row r reads slot r + 6. Slots 14..21 are pbar goals. A goal
	// of -1.0 means no goal and prints as " - ".
	double[] fyDesign = new double[22];
	double[] fyBase = new double[22];

	Date dateStart = new Date();
	Date dateStop = new Date();
	Date fy04Start = new Date();
	Date fy05Start = new Date();
	Date fy06Start = new Date();

	// Read in the date limits
	try {
	    // A parse failure returns -1 before any value is computed or any file opened.
	    dateStart = dFormat.parse(fyStart);
	    dateStop = dFormat.parse(fyStop);
	    fy04Start = dFormat.parse("10/01/2003");
	    fy05Start = dFormat.parse("10/01/2004");
	    fy06Start = dFormat.parse("10/01/2005");
	} catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}

	/**
	 * The FY07 goals
	 */
	if(dateStart.compareTo(fy07Start) < 0) {

	// Store
	// Peak Luminosity
	fyDesign[0] = 199.0;
	fyDesign[1] = 6857.0;
	fyDesign[2] = 32.2;
	fyDesign[3] = 22.0;
	fyDesign[4] = 105.0;
	fyDesign[5] = 2.6;
	
	// Base Design
	fyBase[0] = 107.0;
	fyBase[1] = 3851.0;
	fyBase[2] = 18.1;
	fyBase[3] = 22.0;
	fyBase[4] = 101.0;
	fyBase[5] = 2.6;
	
	// Tevatron params (8) 

	fyDesign[6] = 260.0;
	fyDesign[7] = 60.0;
	// Slot 8 is row 2 (proton efficiency) plus 6, so that row's design goal prints as " - ".
	fyDesign[8] = -1.0;  /* No goal */
	fyDesign[9] = 80.0;
	fyDesign[10] = 0.65;
	fyDesign[11] = 5.0;
	fyDesign[12] = 25.0;
	fyDesign[13] = 17.0;
	
	// Base Design
	fyBase[6] = 250.0;
	fyBase[7] = 38.3;
	fyBase[8] = -1.0;  /* No goal */
	fyBase[9] = 76.0;
	fyBase[10] = 0.65;
	fyBase[11] = 6.4;
	fyBase[12] = 25.0;
	fyBase[13] = 17.0;
	
	// Pbar params (8)
	fyDesign[14] = 30.2;
	fyDesign[15] = 3.8;
	fyDesign[16] = 21.7;
	fyDesign[17] = 90.0;
	fyDesign[18] = 300.0;
	fyDesign[19] = 8.0;
	fyDesign[20] = 0.0;
	fyDesign[21] = 0.0;
	
	// Base
	   
	fyBase[14] = 16.0;
	fyBase[15] = 2.5;
	fyBase[16] = 8.3;
	fyBase[17] = 75.0;
	fyBase[18] = 181.5;
	fyBase[19] = 6.5;
	fyBase[20] = 0.0;
	fyBase[21] = 0.0;
	}
	
	/**
	 * Assign the FY06 values here
	 */
	if(dateStart.compareTo(fy06Start) < 0) {

	    // Store
	    // Peak Luminosity
	    fyDesign[0] = 96.1;
	    fyDesign[1] = 3369.0;
	    fyDesign[2] = 16.8;
	    fyDesign[3] = 20.0;
	    fyDesign[4] = 100.0;
	    fyDesign[5] = 2.6;

	    // Base Design
	    fyBase[0] = 80.7;
	    fyBase[1] = 3190.;
	    fyBase[2] = 12.7;
	    fyBase[3] = 25.0;
	    fyBase[4] = 100.0;
	    fyBase[5] = 2.6;

	    // Tevatron params (8) 

	    fyDesign[6] = 260.0;
	    fyDesign[7] = 42.0;
	    fyDesign[8] = -1.0;  /* No goal */
	    fyDesign[9] = 76.0;
	    fyDesign[10] = 0.65;
	    fyDesign[11] = 6.4;
	    fyDesign[12] = 25.0;
	    fyDesign[13] = 18.5;

	    // Base Design

	    fyBase[6] = 260.0;
	    fyBase[7] = 34.0;
	    fyBase[8] = -1.0;  /* No goal */
	    fyBase[9] = 74.0;
	    fyBase[10] = 0.65;
	    fyBase[11] = 6.4;
	    fyBase[12] = 25.0;
	    fyBase[13] = 17.0;


	    // Pbar params (8)
	    fyDesign[14] = 24.5;
	    fyDesign[15] = 3.1;
	    fyDesign[16] = 10.1;
	    fyDesign[17] = 75.0;
	    fyDesign[18] = 300.0;
	    fyDesign[19] = 8.0;
	    fyDesign[20] = 216.0;
	    fyDesign[21] = 15.0;

	    // Base

	    fyBase[14] = 14.0;
	    fyBase[15] = 2.3;
	    fyBase[16] = 6.6;
	    fyBase[17] = 75.0;
	    fyBase[18] = 300.0;
	    fyBase[19] = 6.2;
	    fyBase[20] = 181.0;
	    fyBase[21] = 15.0;
	}

	/**
	 * Assign the FY05 values here
	 */
	if(dateStart.compareTo(fy05Start) < 0) {

	    // Store
	    // Peak Luminosity
	    fyDesign[0] = 61.9;
	    fyDesign[1] = 2000.0;
	    fyDesign[2] = 11.3;
	    fyDesign[3] = 15.0;
	    fyDesign[4] = 85.0;
	    fyDesign[5] = 2.2;

	    // Base Design
	    fyBase[0] = 43.3;
	    fyBase[1] = 1300.0;
	    fyBase[2] = 7.4;
	    fyBase[3] = 15.0;
	    fyBase[4] = 84.0;
	    fyBase[5] = 2.2;

	    // Tevatron params (8) 

	    fyDesign[6] = 260.0;
	    fyDesign[7] = 31.0;
	    fyDesign[8] = -1.0;  /* No goal */
	    fyDesign[9] = 80.0;
	    fyDesign[10] = 0.65;
	    fyDesign[11] = 8.3;
	    fyDesign[12] = 25.0;
	    fyDesign[13] = 21.0;

	    // Base Design
	    fyBase[6] = 260.0;
	    fyBase[7] = 25.0;
	    fyBase[8] = -1.0;  /* No goal */
	    fyBase[9] = 77.0;
	    fyBase[10] = 0.65;
	    fyBase[11] = 7.0;
	    fyBase[12] = 25.0;
	    fyBase[13] = 23.0;


	    // Pbar params (8)
	    fyDesign[14] = 18.0;
	    fyDesign[15] = 3.6;
	    fyDesign[16] = 9.3;
	    fyDesign[17] = 75.0;
	    fyDesign[18] = 300.0;
	    fyDesign[19] = 5.0;
	    fyDesign[20] = 155.0;
	    fyDesign[21] = 15.0;

	    // Base

	    fyBase[14] = 13.7;
	    fyBase[15] = 2.7;
	    fyBase[16] = 7.6;
	    fyBase[17] = 75.0;
	    fyBase[18] = 300.0;
	    fyBase[19] = 5.0;
	    fyBase[20] = 130.0;
	    fyBase[21] = 15.0;

	}

	// Titles and units for the summary table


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
	pbarTitles[6] = "Start Stack ";
	pbarTitles[7] = "End Stack ";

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
	// iOff is the window length: 10 for the last-10 and best-10 values, 50 for the previous-FY
	// value. It is reset before each row because the previous-FY step leaves it at 50.
	int iOff = 10;

	/**
	 * Write out the average values into tevParamValues
	 */


	wRow = 0;
	// Offset from a tevParamValues row to its goal slot. Row 7 (emittance) reads slot 13.
	int storeRowOffset = 6;

	// Start with protons per bunch

	iOff = 10;
	
	int iloop = 0;
	double sPB = 0.0;
	double sPeakLum = 0.0;
	
	// Last store and best store
	try{
	    // Column 0 is row 0, the newest store; column 1 is the store at rankedStores[0]. Any
	    // exception here is caught and ignored, and both cells stay 0.0.
	    tevParamValues[wRow][0] = protonBunch[0];
	    tevParamValues[wRow][1] = protonBunch[rankedStores[0]];
	} catch (Exception ex) {
	}
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    // Picks the first row, counting up from index 0, whose start lies in [dateStart,
	    // dateStop). Setting j = iRow after it ends the search, so only that one window is used.
	    // If no row matches, the cell keeps 0.0. Reads reach index j + iOff, so the arrays must
	    // extend at least iOff entries past that row.
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop1:
		{
		    if( (!Double.isNaN(sumprotonBunch[j]) && 
			 !Double.isNaN(sumprotonBunch[j+iOff])) ) {
			// This is the window mean taken from the running sums. With iOff = 10, sum[j] = 100
			// and sum[j+10] = 250 give -(100 - 250)/10 = 15.0.
			tevParamValues[wRow][2] = -(sumprotonBunch[j]-sumprotonBunch[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are not NaN
			iloop = 0;
			sPB = 0.0;
			// Fallback that averages rows j..j+iOff-1 directly, counting only non-NaN values. If
			// every value is NaN, the result is -1.0, which prints as " - ".
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(protonBunch[k])) {
				sPB = sPB + protonBunch[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	// iOff is 10 here, so this averages the ten top-ranked stores, skipping NaN.
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(protonBunch[rankedStores[j]])) {
		sPeakLum = sPeakLum + protonBunch[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}


	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumprotonBunch[gotLast]) && 
			 !Double.isNaN(sumprotonBunch[gotFirst])) ) {
	    // The divisor is the window length: gotLast = 3 and gotFirst = 40 give 37 rows. If
	    // gotFirst equals gotLast, the result is 0.0/0, which is NaN.
	    tevParamValues[wRow][4] = -(sumprotonBunch[gotLast]-sumprotonBunch[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
   	    iloop = 0;
	    sPB = 0.0;
		// Fallback that averages rows gotLast..gotFirst-1 directly, skipping NaN.
		for(int k = gotLast; k<gotFirst; k++) {
		    if(!Double.isNaN(protonBunch[k])) {
			sPB = sPB + protonBunch[k];
			iloop++;
		    }
		}
		if(iloop>0) {
		    tevParamValues[wRow][4] = (sPB / iloop);
		} else {
		    tevParamValues[wRow][4] = -1.0;
		}
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    // Picks the first row, counting from index 0, that started before dateStart. The 50-row
	    // window runs from there toward higher indices, which the newest-first order makes older
	    // stores.
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		if( (!Double.isNaN(sumprotonBunch[j]) && 
			 !Double.isNaN(sumprotonBunch[j+iOff])) ) {
		     // The same window mean with iOff = 50: sum[j] = 0 and sum[j+50] = 400 give 8.0.
		     tevParamValues[wRow][5] = -(sumprotonBunch[j]-sumprotonBunch[j+iOff])/iOff;
		    j = iRow;
		} else {
		    iloop = 0;
		    sPB = 0.0;
		    for(int k=j;k<(j+iOff);k++) {
			if(!Double.isNaN(protonBunch[k])) {
			    sPB = sPB + protonBunch[k];
			    iloop++;
			}
		    }
		    if(iloop > 0) {
			tevParamValues[wRow][5] = (sPB / iloop);
		    } else {
			tevParamValues[wRow][5] = -1.0;
		    }
		    j = iRow;
		}
	    }
	}
	
	// Last number (Goal value)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	// pbars
	    
	wRow++;

	iOff = 10;
	// Unlike row 0, these reads are not inside a try, so an exception here leaves the method
	// instead of returning -1.
	tevParamValues[wRow][0] = pbarBunch[0];
	tevParamValues[wRow][1] = pbarBunch[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop2:
		{
		    if( (!Double.isNaN(sumpbarBunch[j]) && 
			 !Double.isNaN(sumpbarBunch[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumpbarBunch[j]-sumpbarBunch[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(pbarBunch[k])) {
				sPB = sPB + pbarBunch[k];
				iloop++;
			    }
			}

			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(pbarBunch[rankedStores[j]])) {
		sPeakLum = sPeakLum + pbarBunch[rankedStores[j]];
		iloop++;
	    }
	}

	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
  	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumpbarBunch[gotLast]) && 
			 !Double.isNaN(sumpbarBunch[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumpbarBunch[gotLast]-sumpbarBunch[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
   	    iloop = 0;
	    sPB = 0.0;
		for(int k = gotLast; k<gotFirst; k++) {
		    if(!Double.isNaN(pbarBunch[k])) {
			sPB = sPB + pbarBunch[k];
			iloop++;
		    }
		}
		if(iloop > 0) {
		    tevParamValues[wRow][4] = (sPB / iloop);
		} else {
 		    tevParamValues[wRow][4] = -1.0;
		}
	}

	
	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		Loop1:
		{
		    if( (!Double.isNaN(sumpbarBunch[j]) && 
			 !Double.isNaN(sumpbarBunch[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumpbarBunch[j]-sumpbarBunch[j+iOff])/iOff;
			j = iRow;
		    } else {
			iloop = 0;
			sPB = 0.0;
			for(int k=j;k<(j+iOff);k++) {
			    if(!Double.isNaN(pbarBunch[k])) {
				sPB = sPB + pbarBunch[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last number (Goal Value)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	// proton  efficiency

	wRow++;

	iOff = 10;

	// Same steps as row 0, for proton efficiency. Its goal comes from slot 8.
	tevParamValues[wRow][0] = protonEff[0];
	tevParamValues[wRow][1] = protonEff[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumProtonEff[j]) && 
			 !Double.isNaN(sumProtonEff[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumProtonEff[j]-sumProtonEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(protonEff[k])) {
				sPB = sPB + protonEff[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(protonEff[rankedStores[j]])) {
		sPeakLum = sPeakLum + protonEff[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumProtonEff[gotLast]) && 
			 !Double.isNaN(sumProtonEff[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumProtonEff[gotLast]-sumProtonEff[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
	    iloop = 0;
	    sPB = 0.0;
	    for(int k = gotLast; k<gotFirst; k++) {
		if(!Double.isNaN(protonEff[k])) {
		    sPB = sPB + protonEff[k];
		    iloop++;
		}
	    }
	    if( iloop > 0) {
		tevParamValues[wRow][4] = (sPB / iloop);
	    } else {
		tevParamValues[wRow][4] = -1.0;
	    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		Loop1:
		{
		    if( (!Double.isNaN(sumProtonEff[j]) && 
			 !Double.isNaN(sumProtonEff[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumProtonEff[j]-sumProtonEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are not NaN
			iloop = 0;
			sPB = 0.0;
			for(int k=j; k < j+iOff;k++) {
			    if(!Double.isNaN(protonEff[k])) {
				sPB = sPB + protonEff[k];
				iloop++;
			    }
			}
			if( iloop > 0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last Value (Goal Value)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	// pbar efficiency

	wRow++;
	iOff = 10;

	// Same steps for pbar efficiency, row 3. Its goal comes from slot 9.
	tevParamValues[wRow][0] = pbarEff[0];
	tevParamValues[wRow][1] = pbarEff[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumPbarEff[j]) && 
			 !Double.isNaN(sumPbarEff[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumPbarEff[j]-sumPbarEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(pbarEff[k])) {
				sPB = sPB + pbarEff[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(pbarEff[rankedStores[j]])) {
		sPeakLum = sPeakLum + pbarEff[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop > 0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumPbarEff[gotLast]) && 
			 !Double.isNaN(sumPbarEff[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumPbarEff[gotLast]-sumPbarEff[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
	    iloop = 0;
	    sPB = 0.0;
	    for(int k = gotLast; k<gotFirst; k++) {
	    if(!Double.isNaN(pbarEff[k])) {
		sPB = sPB + pbarEff[k];
		iloop++;
	    }
	    }
	    if(iloop > 0) {
		tevParamValues[wRow][4] = (sPB / iloop);
	    } else {
		tevParamValues[wRow][4] = -1.0;
	    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
	Loop1:
		{
		    if( (!Double.isNaN(sumPbarEff[j]) && 
			 !Double.isNaN(sumPbarEff[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumPbarEff[j]-sumPbarEff[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(pbarEff[k])) {
				sPB = sPB + pbarEff[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}


	// Last Value (Goal)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	
	// HourGlass Factor

	wRow++;
	iOff = 10;

	// Same steps for the hourglass factor, row 4. Its goal comes from slot 10, and the writers
	// print this row with two decimals.
	tevParamValues[wRow][0] = hourGlass[0];
	tevParamValues[wRow][1] = hourGlass[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumHourGlass[j]) && 
			 !Double.isNaN(sumHourGlass[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumHourGlass[j]-sumHourGlass[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(hourGlass[k])) {
				sPB = sPB + hourGlass[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(hourGlass[rankedStores[j]])) {
		sPeakLum = sPeakLum + hourGlass[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop > 0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumHourGlass[gotLast]) && 
			 !Double.isNaN(sumHourGlass[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumHourGlass[gotLast]-sumHourGlass[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
   iloop = 0;
   sPB = 0.0;
    for(int k = gotLast; k<gotFirst; k++) {
	if(!Double.isNaN(hourGlass[k])) {
	    sPB = sPB + hourGlass[k];
	    iloop++;
	}
    }
    if(iloop > 0) {
	tevParamValues[wRow][4] = (sPB / iloop);
    } else {
	tevParamValues[wRow][4] = -1.0;
    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
	Loop1:
		{
		    if( (!Double.isNaN(sumHourGlass[j]) && 
			 !Double.isNaN(sumHourGlass[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumHourGlass[j]-sumHourGlass[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN
			iloop = 0;
			sPB = 0.0;
			for(int k=j;k<j+iOff;k++) {
			    if(!Double.isNaN(hourGlass[k])) {
				sPB = sPB + hourGlass[k];
				iloop++;
			    }
			}
			if(iloop > 0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last Value (Goal)
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	
	// Effective Emittance

	wRow = wRow + 3;
	// wRow moved from 4 to 7 just above, so emittance lands in row 7, matching tevTitles[7] and
	// goal slot 13. Rows 5 and 6 are not set in this method.
	iOff = 10;

	tevParamValues[wRow][0] = effEmittance[0];
	tevParamValues[wRow][1] = effEmittance[rankedStores[0]];
	
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(   (storeStart[j].compareTo(dateStart) >= 0)
	       && (storeStart[j].compareTo(dateStop) < 0 ) ) {
	Loop3:
		{
		    if( (!Double.isNaN(sumEffEmittance[j]) && 
			 !Double.isNaN(sumEffEmittance[j+iOff])) ) {
			tevParamValues[wRow][2] = -(sumEffEmittance[j]-sumEffEmittance[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN
			iloop = 0;
			sPB = 0.0;
			for(int k = j; k<j+iOff; k++) {
			    if(!Double.isNaN(effEmittance[k])) {
				sPB = sPB + effEmittance[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][2] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][2] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}
	
	/**
	 * Calculate the best 10 stores values
	 */
	
	sPeakLum = 0.0;
	iloop = 0;
	for(int j=0;j<iOff;j++) {
	    if(!Double.isNaN(effEmittance[rankedStores[j]])) {
		sPeakLum = sPeakLum + effEmittance[rankedStores[j]];
		iloop++;
	    }
	}
	if(iloop>0) {
	    tevParamValues[wRow][3] = (sPeakLum / iloop);
	} else {
	    tevParamValues[wRow][3] = -1.0;
	}

	/**
	 * Calculate the FY average
	 */

	if( (!Double.isNaN(sumEffEmittance[gotLast]) && 
			 !Double.isNaN(sumEffEmittance[gotFirst])) ) {
	    tevParamValues[wRow][4] = -(sumEffEmittance[gotLast]-sumEffEmittance[gotFirst])/(gotFirst - gotLast);
	} else {
	    // Sum those values that are not NaN
	    iloop = 0;
	    sPB = 0.0;
	    for(int k = gotLast; k<gotFirst; k++) {
		if(!Double.isNaN(effEmittance[k])) {
		    sPB = sPB + effEmittance[k];
		    iloop++;
		}
	    }
	    if(iloop > 0) {
		tevParamValues[wRow][4] = (sPB / iloop);
	    } else {
		tevParamValues[wRow][4] = -1.0;
	    }
	}

	/**
	 * Calculate the previous FY value
	 */
	iOff = 50;
	// Get the linear extrapolation
	
	for(int j = 0; j<iRow;j++) {
	    if(storeStart[j].compareTo(dateStart) < 0 ) {
		Loop1:
		{
		    if( (!Double.isNaN(sumEffEmittance[j]) && 
			 !Double.isNaN(sumEffEmittance[j+iOff])) ) {
			tevParamValues[wRow][5] = -(sumEffEmittance[j]-sumEffEmittance[j+iOff])/iOff;
			j = iRow;
		    } else {
			// Sum those values that are non-NaN    
			iloop = 0;
			sPB = 0.0;
			for(int k=j; k<j+iOff; k++) {
			    if(!Double.isNaN(effEmittance[k])) {
				sPB = sPB + effEmittance[k];
				iloop++;
			    }
			}
			if(iloop>0) {
			    tevParamValues[wRow][5] = (sPB / iloop);
			} else {
			    tevParamValues[wRow][5] = -1.0;
			}
			j = iRow;
		    }
		}
	    }
	}

	// Last value (Goal)
	
	tevParamValues[wRow][6] = fyDesign[wRow + storeRowOffset];
	tevParamValues[wRow][7] = fyBase[wRow + storeRowOffset];
	

	/**
	 * Rank the stores by:
	 * integrated luminosity
	 * initial luminosity
	 * pbars per bunch
	 * 
	 */

	double[] sortArray = new double[nRows];
	// Both arrays start as row indices 0..iRow-1 and are passed to piksr2 with sortArray.
	// Afterwards their first 10 entries are read as the listed stores, so at least 10 rows are
	// needed.
	int[] rankedPbarStores = new int[nRows];
	int[] rankedIntLumStores = new int[nRows];
	
	// Nine columns per best-store table, matching headerBest.
	int nBestCol = 9;
	for(int j=0;j<iRow;j++) {
	    sortArray[j] = pbarBunch[j];
	    rankedPbarStores[j] = j;
	}

	piksr2(iRow,sortArray,rankedPbarStores);
	
	double[][] pbarStoresValues = new double[nBestCol][10];

	for(int ii=0;ii<10;ii++) {
	    pbarStoresValues[0][ii] = storeNumber[rankedPbarStores[ii]];
	    // A -1.0 here tells the writer to print this store's start date instead of a number. The
	    // check is on the value, so any other cell exactly equal to -1.0 would get a date too.
	    pbarStoresValues[1][ii] = -1.0; // Start date is written in its place
	    pbarStoresValues[2][ii] = avePeakLum[rankedPbarStores[ii]];
	    pbarStoresValues[3][ii] = storeAveLum[rankedPbarStores[ii]];
	    pbarStoresValues[4][ii] = pbarBunch[rankedPbarStores[ii]];
	    pbarStoresValues[5][ii] = protonBunch[rankedPbarStores[ii]];
	    pbarStoresValues[6][ii] = aveLumLifetime[rankedPbarStores[ii]];
	    pbarStoresValues[7][ii] = effEmittance[rankedPbarStores[ii]];
	    pbarStoresValues[8][ii] = storeHours[rankedPbarStores[ii]];  
	}

	// sortArray is refilled so that this ranking starts from the storeAveLum values.
	for(int j=0;j<iRow;j++) {
	    sortArray[j] = storeAveLum[j];
	    rankedIntLumStores[j] = j;
	}

	piksr2(iRow,sortArray,rankedIntLumStores);
	double[][] lumStoresValues = new double[nBestCol][10];

	for(int ii=0;ii<10;ii++) {
	    lumStoresValues[0][ii] = storeNumber[rankedIntLumStores[ii]];
	    lumStoresValues[1][ii] = -1.0; // Start date is written in its place
	    lumStoresValues[2][ii] = avePeakLum[rankedIntLumStores[ii]];
	    lumStoresValues[3][ii] = storeAveLum[rankedIntLumStores[ii]];
	    lumStoresValues[4][ii] = pbarBunch[rankedIntLumStores[ii]];
	    lumStoresValues[5][ii] = protonBunch[rankedIntLumStores[ii]];
	    lumStoresValues[6][ii] = aveLumLifetime[rankedIntLumStores[ii]];
	    lumStoresValues[7][ii] = effEmittance[rankedIntLumStores[ii]];
	    lumStoresValues[8][ii] = storeHours[rankedIntLumStores[ii]];    
	}

	// by peak instantaneous luminosity

	double[][] pLumStoresValues = new double[nBestCol][10];
	// Uses rankedStores as it stands; no sort is done for this table.
	for(int ii=0;ii<10;ii++) {
	    pLumStoresValues[0][ii] = storeNumber[rankedStores[ii]];
	    pLumStoresValues[1][ii] = -1.0; // Start date is written in its place
	    pLumStoresValues[2][ii] = avePeakLum[rankedStores[ii]];
	    pLumStoresValues[3][ii] = storeAveLum[rankedStores[ii]];
	    pLumStoresValues[4][ii] = pbarBunch[rankedStores[ii]];
	    pLumStoresValues[5][ii] = protonBunch[rankedStores[ii]];
	    pLumStoresValues[6][ii] = aveLumLifetime[rankedStores[ii]];
	    pLumStoresValues[7][ii] = effEmittance[rankedStores[ii]];
	    pLumStoresValues[8][ii] = storeHours[rankedStores[ii]];
	}
	
	// Write out the HTML information
	
	try {
	    // df gives one decimal and df2 gives two, used only for row 4. Neither requires an integer
	    // digit, so 0.82 prints as ".82" under df2, and 1234.56 prints as "1234.6" under df. df0
	    // prints the store number with no decimals.
	    DecimalFormat df = new DecimalFormat("####.0;-####.0");
	    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
	    DecimalFormat df0 = new DecimalFormat("#####;-#####");
	    // Start dates in the best-store tables use this pattern, independent of dFormat.
	    SimpleDateFormat yearFormat = new SimpleDateFormat("MM/dd/yyyy");

	    int nColumns = 10;
	    String[] headerTitle = new String[nColumns];
	    headerTitle[0] = new String(" Parameter");
	    headerTitle[1] = new String(" Last Store");
	    headerTitle[2] = new String(" Best Store");
	    headerTitle[3] = new String(" Last 10 Stores (Ave)");
	    headerTitle[4] = new String(" Best 10 Stores (Ave)");
	    headerTitle[5] = new String(" FY Average");
	    headerTitle[6] = new String(" Previous FY");
	    headerTitle[7] = new String(" FY End Goal (Design)");
	    headerTitle[8] = new String(" FY End Goal (Base)");
	    headerTitle[9] = new String(" &nbsp");


	    String[] headerBest = new String[nBestCol];
	    headerBest[0] = new String("Store #");
	    headerBest[1] = new String("Start Date");
	    headerBest[2] = new String("Initial L");
	    headerBest[3] = new String("Integrated L");
	    headerBest[4] = new String("Pbar/Bunch at low \u00ac\u00df");
	    headerBest[5] = new String("Proton/Bunch low \u00ac\u00df");
	    headerBest[6] = new String("Luminosity Lifetime");
	    headerBest[7] = new String("Effective Emittance");
	    headerBest[8] = new String("Store Duration");

	    String lineHeaderBegin[] = new String[nColumns];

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

	    String lineTableBegin[] = new String[nColumns];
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
	    

	    // Write out the HTML file(s)

	    for(int il = 0; il < fileName.length; il++) {
		// Each base name gets an .html file and an .xls file. FileWriter replaces an existing file
		// and uses the platform default charset.
		File file = new File(fileName[il] + ".html");
		FileWriter fos = new FileWriter(file);
		File fileXLS = new File(fileName[il] + ".xls");
		// The .xls file is plain tab-separated text, one line per tevParamValues row.
		FileWriter fosXLS = new FileWriter(fileXLS);
		writetevHTMLHeader(fos);
		
		String titleIt = "<h1 align=center> <b> Tevatron Parameters </b> </h1>";
		fos.write(titleIt, 0, titleIt.length());
		
		String tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		int ii;
		for(ii=0;ii<nColumns;ii++) {
		    // Column 9 has a non-breaking space as its header; the units go in that column.
		    String lines = lineHeaderBegin[ii] + headerTitle[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		String lines;

		for(ii=0; ii < 8; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    
		    lines = lineTableBegin[0] + tevTitles[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		    
		    // j runs from 1 to 8 (nColumns - 2) and prints tevParamValues[ii][j-1]. Column 0 holds
		    // the title and column 9 the units.
		    for(int j=1;j<nColumns-1;j++) {
			lines = lineTableBegin[ii];
			// Exact comparison with the -1.0 sentinel. NaN never equals it, so NaN is passed to
			// the formatter.
			if( tevParamValues[ii][j-1] != -1.0) {
			    if(ii!=4) {
				lines = lines + df.format(tevParamValues[ii][j-1]);
			    } else {
				lines = lines + df2.format(tevParamValues[ii][j-1]);
			    }
			} else {
			    lines = lines + " - ";
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }

		    // units
		    lines = lineTableBegin[nColumns-1] + tevUnits[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());

		    fos.write(linenotTR, 0, linenotTR.length());
		}

		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		
		// Draw the 10 best stores as measured by instantaneous luminosity
		titleIt = "<h1 align=center> <b> 10 Best Stores:  Instantaneous Luminosity </b> </h1>";
	    	fos.write(titleIt, 0, titleIt.length());
		
		// begin table
		tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		for(ii=0;ii<nBestCol;ii++) {
		    lines = lineHeaderBegin[ii] + headerBest[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		for(ii=0; ii < 10; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    for(int j=0;j<nBestCol;j++) {
			lines = lineTableBegin[ii];
			// Only row 1 holds -1.0, so that cell shows the ranked store's start date. The store
			// number (j = 0) uses df0.
			if( pLumStoresValues[j][ii] != -1.0) {
			    if(j!=0) {
				lines = lines + df.format(pLumStoresValues[j][ii]);
			    } else {
				lines = lines + df0.format(pLumStoresValues[j][ii]);
			    }
			} else {
			    lines = lines + yearFormat.format(storeStart[rankedStores[ii]]);
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }
		    fos.write(linenotTR, 0, linenotTR.length());
		}

		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		
		// Draw the 10 best stores as measured by integrated luminosity
		titleIt = "<h1 align=center> <b> 10 Best Stores:  Integrated Luminosity </b> </h1>";
	    	fos.write(titleIt, 0, titleIt.length());
		
		// begin table
		tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		for(ii=0;ii<nBestCol;ii++) {
		    lines = lineHeaderBegin[ii] + headerBest[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		for(ii=0; ii < 10; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    for(int j=0;j<nBestCol;j++) {
			lines = lineTableBegin[ii];
			if( lumStoresValues[j][ii] != -1.0) {
			    if(j!=0) {
				lines = lines + df.format(lumStoresValues[j][ii]);
			    } else {
				lines = lines + df0.format(lumStoresValues[j][ii]);
			    }
			} else {
			    lines = lines + yearFormat.format(storeStart[rankedIntLumStores[ii]]);
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }
		    fos.write(linenotTR, 0, linenotTR.length());
		}

		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		// Draw out the 10 best for pbar/bunch values
		
		titleIt = "<h1 align=center> <b> 10 Best Stores:  Pbars/Bunch at Low \u00ac\u00df </b> </h1>";
	    	fos.write(titleIt, 0, titleIt.length());
		// begin table
		tableHeader = "<table border=1  cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
		fos.write(tableHeader, 0, tableHeader.length());

		fos.write(lineTableRow, 0, lineTableRow.length());
		for(ii=0;ii<nBestCol;ii++) {
		    lines = lineHeaderBegin[ii] + headerBest[ii] + lineTableEnd;
		    fos.write(lines, 0, lines.length());
		}
		fos.write(linenotTR, 0, linenotTR.length());
		
		// Write out the array of summary values

		for(ii=0; ii < 10; ii++) {
		    fos.write(lineTableRow, 0, lineTableRow.length());
		    for(int j=0;j<nBestCol;j++) {
			lines = lineTableBegin[ii];
			if( pbarStoresValues[j][ii] != -1.0) {
			    if(j!=0) {
				lines = lines + df.format(pbarStoresValues[j][ii]);
			    } else {
				lines = lines + df0.format(pbarStoresValues[j][ii]);
			    }
			} else {
			    lines = lines + yearFormat.format(storeStart[rankedPbarStores[ii]]);
			}
			lines = lines + lineTableEnd;
			fos.write(lines, 0, lines.length());
		    }
		    fos.write(linenotTR, 0, linenotTR.length());
		}
		
		lines = "</table>";
		fos.write(lines, 0, lines.length());
		lines = "<br> <hr> <br>";
		fos.write(lines, 0, lines.length());
		
		// Write out closing time
		Date now = new Date();
		// This is the local Date created just above, not the static field of the same name. Its
		// toString uses the default time zone.
		titleIt = "<h1>File last written at: " + now + "</h1>";
		fos.write(titleIt, 0, titleIt.length());

		String linesAtTheEnd = "</body> \n </html>";
		fos.write(linesAtTheEnd, 0, linesAtTheEnd.length());

		lines = "\t \t \t \t \t Tevatron Parameters \n";
 		fosXLS.write(lines, 0, lines.length());
		/**
		 * Write out the XLS file
		 */
		String xlsheader = "Parameter \t Last Store \t Best Store \t Last 10 Stores (Ave) \t Best 10 Stores (Ave) \t FY Average \t Previous FY \t FY End Goal (Design) \t FY End Goal (Base) \n ";
			    // Each row line below carries the title, eight values and the units. The units
			    // therefore land in a tenth column, which this header does not name.
			    fosXLS.write(xlsheader, 0, xlsheader.length());
		for(ii=0; ii < 8; ii++){
		    lines = tevTitles[ii] + " \t";
		    for(int j=0;j<8;j++) {
			if( tevParamValues[ii][j] != -1.0) {
			    if(ii!=4) {
				lines = lines + df.format(tevParamValues[ii][j]) + " \t";
			    } else {
				lines = lines + df2.format(tevParamValues[ii][j]) + " \t";
			    }
			} else {
			    lines = lines + " - \t";
			}
		    }
		    // units
		    lines = lines + tevUnits[ii] + "\n";
		    fosXLS.write(lines, 0, lines.length());
		}
		// Both writers are closed only after every write for this name has succeeded.
		fos.flush();
		fos.close();
		fosXLS.flush();
		fosXLS.close();
	    } // end of output file for loop

		
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Writing stops at the first name that fails. Files for earlier names are already
	    // complete.
	    error = -1;
	}
	// done

	return error;
    }
}
