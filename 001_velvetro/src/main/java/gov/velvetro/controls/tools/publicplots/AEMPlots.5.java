package gov.velvetro.controls.tools.publicplots;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AEMPlots {
    private static Date now;
    /**
     * This is the number of stores scanned through storeStart. It is static, so all instances
     * share it.
     */
    private static int iRow;
    /**
     * storeStart, startPbars, endStack and stackParams are read in parallel, so one index refers
     * to the same store in each. rankedStores holds indices into these arrays, and index 0 fills
     * the Last Store column.
     */
    private Date[] storeStart;
    private double[] startPbars;
    private double[] endStack;
    private int[] rankedStores;
    private static StackingParameters[] stackParams;
    /**
     * Supplies the daprdctnavg, dmtor109avg and dmaxstacksize figures for the 24-hour section of
     * the HTML page.
     */
    private static StackingParameters todaysParams;
    private double bestHour ;
    private Date bestTime;
    private double bestStackHour;
    private Date bestStackTime;
    /**
     * Indices 1 to 3 are printed together with bestParamsStore at the same index. Index 0 is not
     * read by createPbarSummaryTables.
     */
    private double[] bestParams = new double[4];
    private String[] bestParamsStore = new String[4];
    /**
     * Must be set before createPbarSummaryTables runs, and must parse dates written like
     * 10/01/2003.
     */
    private static SimpleDateFormat dFormat;
    /**
     * gotLast is the inclusive start and gotFirst the exclusive end of the store range averaged
     * into the FY Average column.
     */
    private int gotLast ;
    private int gotFirst ;
    /**
     * Must be assigned before createPbarSummaryTables runs. Start dates before it select one of
     * the fiscal-year goal tables.
     */
    private static Date fy07Start = null;


		/**
		 * Builds the antiproton stacking summary from the per-store arrays. For each entry of
		 * fileName it writes an HTML page with the last-24-hours stacking figures and a
		 * tab-separated .xls table of the summary values. fyStart and fyStop bound the store
		 * scans, and fyStart also selects the fiscal-year goal values. Returns 0 on success and -1
		 * on a parse or write failure.
		 */
		public int createPbarSummaryTables(String [] fileName, 
			String fyStart, String fyStop){
				
				// Rows follow the pbarTitles order. Columns 0 to 7 follow headerTitle[1] to
				// headerTitle[8]: index-0 store, rankedStores[0] store, window from the first
				// in-range store, best-ten average, gotLast to gotFirst average, previous-year
				// window, design goal and base goal.
				double [][] pbarParamValues = new double[8][8];
				double[] fyDesign = new double[22];
				double[] fyBase = new double[22];

				Date dateStart , dateStop;

				dateStart = new Date(); dateStop = new Date();
				
				Date fy04Start = new java.util.Date();
				Date fy05Start = new Date();
				Date fy06Start = new Date();
				try {
					dateStart = dFormat.parse(fyStart);
					dateStop = dFormat.parse(fyStop);
				    fy04Start = dFormat.parse("10/01/2003");
					fy05Start = dFormat.parse("10/01/2004");
					fy06Start = dFormat.parse("10/01/2005");

				}catch(Exception e){
					// A start or stop string that dFormat cannot parse ends the method with -1
					// before any file is touched.
					e.printStackTrace();
					return -1;
				}

				// These three year blocks are not an else-if chain. An earlier start date passes
				// every later test too, so each block overwrites the one before it and the oldest
				// matching year wins. A start of 06/01/2004 runs all three and keeps the values
				// set under fy05Start. A start on or after fy07Start runs none of them, and both
				// arrays stay all zero.
				if (dateStart.compareTo(AEMPlots.fy07Start)<0) {
					fyDesign[0] = 199.0;
					fyDesign[1] = 6857.0;
					fyDesign[2] = 32.2;
					fyDesign[3] = 22.0;
					fyDesign[4] = 105.0;
					fyDesign[5] = 2.6;
					fyBase[0] = 107.0;
					fyBase[1] = 3851.0;
					fyBase[2] = 18.1;
					fyBase[3] = 22.0;
					fyBase[4] = 101.0;
					fyBase[5] = 2.6;

//					Variable for Design
					fyDesign[6] = 260.0;
					fyDesign[7] = 60.0;
					fyDesign [8] = -1;
					fyDesign[9] = 80.0;
					fyDesign[10] = 0.65;
					fyDesign[11] = 5.0;
					fyDesign[12] = 25.0;
					fyDesign[13] = 17.0;
//					Variable for Base;
					fyBase[6] = 250.0;
					fyBase[7] = 38.3;
					fyBase[8] = -1.0;
					fyBase[9] = 76.0; 
					fyBase[10] = 0.65;
					fyBase[11] = 6.4;
					fyBase[12] = 25.0;
					fyBase[13] = 17.0;
					
					fyDesign[14] = 30.2;
					fyDesign[15] = 3.8;
					fyDesign[16] = 21.7;
					fyDesign[17] = 90.0;
					fyDesign[18] = 300.0;
					fyDesign[19] = 8.0;
					fyDesign[20] = 0.0;
					fyDesign[21] = 0.0;
					fyBase[14] = 16.0; 
					fyBase[15] = 2.5;
					fyBase[16] = 8.3;
					fyBase[17] = 75.0;
					fyBase[18] = 181.5;
					fyBase[19] = 6.5;
					fyBase[20] = 0.0;
					fyBase[21] = 0.0;
				}
				if (dateStart.compareTo(fy06Start)<0) {
					fyDesign[0] = 96.1;
					fyDesign[1] = 3369.0;
					fyDesign[2] = 16.8;
					fyDesign[3] = 20.0;
					fyDesign[4] = 100.0;
					fyDesign[5] = 2.6;
					fyBase[0] = 80.7;
					fyBase[1] = 3190.0;
					fyBase[2] = 12.7;
					fyBase[3] = 25.0;
					fyBase[4] = 100.0;
					fyBase[5] = 2.6;

//					Variable for Design
					fyDesign[6] = 260.0;
					fyDesign[7] = 42.0;
					fyDesign [8] = -1;
					fyDesign[9] = 76.0;
					fyDesign[10] = 0.65;
					fyDesign[11] = 6.4;
					fyDesign[12] = 25.0;
					fyDesign[13] = 18.5;
//					Variable for Base;
					fyBase[6] = 260.0;
					fyBase[7] = 34.0;
					fyBase[8] = -1.0;
					fyBase[9] = 74.0; 
					fyBase[10] = 0.65;
					fyBase[11] = 6.4;
					fyBase[12] = 25.0;
					fyBase[13] = 17;
					
					fyDesign[14] = 24.5;
					fyDesign[15] = 3.1;
					fyDesign[16] = 10.1;
					fyDesign[17] = 75.0;
					fyDesign[18] = 300.0;
					fyDesign[19] = 8.0;
					fyDesign[20] = 216.0;
					fyDesign[21] = 15;
					fyBase[14] = 14.0; 
					fyBase[15] = 2.3;
					fyBase[16] = 6.6;
					fyBase[17] = 75.0;
					fyBase[18] = 300.0;
					fyBase[19] = 6.2;
					fyBase[20] = 181.0;
					fyBase[21] = 15;
				}
				if (dateStart.compareTo(fy05Start)<0) {
					fyDesign[0] = 61.9;
					fyDesign[1] = 2000.0;
					fyDesign[2] = 11.3;
					fyDesign[3] = 15.0;
					fyDesign[4] = 85.0;
					fyDesign[5] = 2.2;
					fyBase[0] = 43.3;
					fyBase[1] = 1300.0;
					fyBase[2] = 7.4;
					fyBase[3] = 15.0;
					fyBase[4] = 84.0;
					fyBase[5] = 2.2;

//					Variable for Design
					fyDesign[6] = 260.0;
					fyDesign[7] = 31.0;
					fyDesign [8] = -1;
					fyDesign[9] = 80.0;
					fyDesign[10] = 0.65;
					fyDesign[11] = 8.3;
					fyDesign[12] = 25.0;
					fyDesign[13] = 21.0;
//					Variable for Base;
					fyBase[6] = 260.0;
					fyBase[7] = 25.0;
					fyBase[8] = -1.0;
					fyBase[9] = 77.0; 
					fyBase[10] = 0.65;
					fyBase[11] = 7.0;
					fyBase[12] = 25.0;
					fyBase[13] = 23.0;
					
					fyDesign[14] = 18.0;
					fyDesign[15] = 3.6;
					fyDesign[16] = 9.3;
					fyDesign[17] = 75.0;
					fyDesign[18] = 300.0;
					fyDesign[19] = 5.0;
					fyDesign[20] = 155.0;
					fyDesign[21] = 15;
					fyBase[14] = 13.7; 
					fyBase[15] = 2.7;
					fyBase[16] = 7.6;
					fyBase[17] = 75.0;
					fyBase[18] = 300.0;
					fyBase[19] = 5.0;
					fyBase[20] = 130.0;
					fyBase[21] = 15;
				}

				String [] storeTitles = new String[6];
				storeTitles[0] = "Initial Luminosity";
				storeTitles[1] = "Integrated Luminosity per store ";
				storeTitles[2] = "Luminosity per week ";
				storeTitles[3] = "Store Length ";
				storeTitles[4] = "Store Hours per week ";
				storeTitles[5] = "Shot setup time ";

				String [] storeUnits = new String[6];
				storeUnits[0] = "10^30/cm^2/sec";
				storeUnits[1] = "inverse nb" ;
				storeUnits[2] = "inverse pb";
				storeUnits[3] = "Hours" ;
				storeUnits[4] = "Hours";
				storeUnits[5] = "Hours";

				String [] tevTitles = new String[8];
				tevTitles[0] = "Protons per bunch ";
				tevTitles[1] = "Pbars per bunch ";
				tevTitles[2] ="Proton Efficiency to low \u00ac\u00df ";
				tevTitles[3] ="Pbar Efficiency to low \u00ac\u00df ";
				tevTitles[4] ="HourGlass factor ";
				tevTitles[5] ="Initial Luminosity lifetime ";
				tevTitles[6] ="Asymptotic Luminosity lifetime ";
				tevTitles[7] ="Effective Emittance ";

				String [] tevUnits = new String[8];
				tevUnits[0] = "1e9 ";
				tevUnits[1] = "1e9 ";
				tevUnits[2] = "% ";
				tevUnits[3] = "% ";
				tevUnits[4] = " " ;
				tevUnits[5] = "Hours ";
				tevUnits[6] = "Hours ";
				tevUnits[7] = "\u00ac\u03c0 mm mr ";

				String [] pbarTitles = new String[8];
				pbarTitles[0] = "Zero Stack Stacking Rate ";
				pbarTitles[1] = "Normalized Zero Stack Stacking Rate ";
				pbarTitles[2] = "Average Stacking Rate ";
				pbarTitles[3] = "Stacking Time Line Factor ";
				pbarTitles[4] = "Stack Size at Zero Stacking Rate ";
				pbarTitles[5] = "Protons on Target ";
				pbarTitles[6] = "Start Stack ";
				pbarTitles[7] = "End Stack ";

				String [] pbarUnits = new String[8];
				pbarUnits[0] = "1e10/hour ";
				pbarUnits[1] = "1e-2/hour ";
				pbarUnits[2] = "1e10/hour ";
				pbarUnits[3] = "% ";
				pbarUnits[4] = "1e10 ";
				pbarUnits[5] = "1e12 ";
				pbarUnits[6] = "1e10 ";
				pbarUnits[7] = "1e10 ";

				int wRow = 0;
				int iOff = 10;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Zero Stack Rate */
				 wRow = 0;
				// Row wRow takes its Design and Base goals from fyDesign and fyBase at index wRow
				// + 14. The eight pbar rows therefore read indices 14 to 21, and row 7 (End Stack)
				// reads index 21. Indices 0 to 13 are not read by this method.
				int storeRowOffset = 14;

				iOff = 10;
				int iloop = 0;
				
				double sPB , sPeakLum;
				sPB = 0.0 ;
				sPeakLum = 0.0;
 
				// Row 0's Last Store and Best Store reads are guarded. If they throw, those two
				// cells stay 0.0 and print as ".0", not as a dash. The later rows read the same
				// fields without a guard, so an exception there leaves the method before any file
				// is written.
				try {
					pbarParamValues[wRow][0] = stackParams[0].dzeroStackStackingRate;
					pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dzeroStackStackingRate;
				}catch(Exception ex) { }

				// Only the first store whose start falls in [dateStart, dateStop) is used, because
				// setting j to iRow ends the scan. Its window runs from j up to index 9, not j +
				// 9. A first match at index 10 or later leaves the window empty, and the cell
				// becomes -1.
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 )  &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							// Only positive values count toward an average, so zero or negative
							// entries are skipped rather than pulling it down. Values 4.0, 0.0 and
							// 6.0 give 10.0 over 2 entries, an average of 5.0.
							if (this.stackParams[k].dzeroStackStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							// -1.0 marks a cell with nothing to average, and the xls writer prints
							// it as " - ". A real average of exactly -1 would print the same way.
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				// This averages the entries named by the first ten values of rankedStores, so
				// rankedStores needs at least ten indices.
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dzeroStackStackingRate > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dzeroStackStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				// gotLast to gotFirst is a half-open index range. When gotFirst is not greater
				// than gotLast the loop does nothing, and the cell becomes -1.
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dzeroStackStackingRate > 0.0) { 
						sPB = sPB + this.stackParams[k].dzeroStackStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				// The Previous FY window covers 50 entries, starting at the first store that began
				// before dateStart. Every store array must reach index j + 49 from that store.
				iOff = 50;

				// One reset is enough here, because only one window is summed before the scan
				// exits.
				sPB = 0.0;

				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dzeroStackStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}
				
				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				// iOff goes back to 10 for the next row's recent and best-ten windows after being
				// 50 for the previous-year window. Each row relies on this order.
				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Zero Stack */				
				pbarParamValues[wRow][0] = stackParams[0].dzeroStackStackingRatePerProton;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dzeroStackStackingRatePerProton;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 )  &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dzeroStackStackingRatePerProton > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRatePerProton; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dzeroStackStackingRatePerProton > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dzeroStackStackingRatePerProton; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dzeroStackStackingRatePerProton > 0.0) { 
						sPB = sPB + this.stackParams[k].dzeroStackStackingRatePerProton; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dzeroStackStackingRatePerProton > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackStackingRatePerProton; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;


				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Average Stack Rate */ 

				pbarParamValues[wRow][0] = stackParams[0].daverageStackingRate;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].daverageStackingRate;

				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {

						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].daverageStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].daverageStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].daverageStackingRate > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].daverageStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].daverageStackingRate > 0.0) { 
						sPB = sPB + this.stackParams[k].daverageStackingRate; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].daverageStackingRate > 0.0) { 
								sPB = sPB + this.stackParams[k].daverageStackingRate; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;


				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Stacking Time line*/ 
				pbarParamValues[wRow][0] = stackParams[0].dtimeLineFactor;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dtimeLineFactor;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dtimeLineFactor > 0.0) { 
								sPB = sPB + this.stackParams[k].dtimeLineFactor; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dtimeLineFactor > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dtimeLineFactor; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dtimeLineFactor > 0.0) { 
						sPB = sPB + this.stackParams[k].dtimeLineFactor; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dtimeLineFactor > 0.0) { 
								sPB = sPB + this.stackParams[k].dtimeLineFactor; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Stack Size for Zero Stack Rate */ 
				pbarParamValues[wRow][0] = stackParams[0].dzeroStackingRateStackSize;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dzeroStackingRateStackSize;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 )  &&
					    (storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dzeroStackingRateStackSize > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackingRateStackSize; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dzeroStackingRateStackSize > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dzeroStackingRateStackSize; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;

				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dzeroStackingRateStackSize > 0.0) { 
						sPB = sPB + this.stackParams[k].dzeroStackingRateStackSize; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dzeroStackingRateStackSize > 0.0) { 
								sPB = sPB + this.stackParams[k].dzeroStackingRateStackSize; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Protons on Target*/ 
				pbarParamValues[wRow][0] = stackParams[0].dmtor109avg;
				pbarParamValues[wRow][1] =stackParams[rankedStores[0]].dmtor109avg;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (this.stackParams[k].dmtor109avg > 0.0) { 
								sPB = sPB + this.stackParams[k].dmtor109avg; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (this.stackParams[rankedStores[j]].dmtor109avg > 0.0) { 
						sPeakLum = sPeakLum + this.stackParams[rankedStores[j]].dmtor109avg; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (this.stackParams[k].dmtor109avg > 0.0) { 
						sPB = sPB + this.stackParams[k].dmtor109avg; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (this.stackParams[k].dmtor109avg > 0.0) { 
								sPB = sPB + this.stackParams[k].dmtor109avg; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for Start Stack*/ 
				pbarParamValues[wRow][0] = startPbars[0];
				pbarParamValues[wRow][1] =startPbars[rankedStores[0]];			 

				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							// startPbars and endStack use NaN as their missing marker. Unlike the
							// stackParams rows, a zero or negative value here is counted.
							if (!Double.isNaN(startPbars[k])) {
								sPB = sPB + startPbars[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (!Double.isNaN(startPbars[rankedStores[j]])) { 
						sPeakLum = sPeakLum + startPbars[rankedStores[j]]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;

				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (!Double.isNaN(startPbars[k])) {
						sPB = sPB + startPbars[k]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (!Double.isNaN(startPbars[k])) { 
								sPB = sPB + startPbars[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				wRow = wRow + 1;

				iOff = 10;
				iloop = 0;

				/*Using the best store numbers rankedStores[0] onwards to obtain the best store for End Stack*/ 
				pbarParamValues[wRow][0] = endStack[0];
				pbarParamValues[wRow][1] = endStack[rankedStores[0]];			 
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)>=0 ) &&
						(storeStart[j].compareTo(dateStop)<0 )) {
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<iOff; k++) { 
							if (!Double.isNaN(endStack[k])) { 
								sPB = sPB + endStack[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][2] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][2] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				sPeakLum = 0.0;
				iloop = 0;
				for (int j=0; j<iOff; j++) { 
					if (!Double.isNaN(endStack[rankedStores[j]])) {
						sPeakLum = sPeakLum + endStack[rankedStores[j]]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][3] = sPeakLum/(iloop); 
				} else {
					pbarParamValues[wRow][3] = -1.0;
				}

				iloop = 0;
				sPB = 0.0;
				for (int k=this.gotLast; k<this.gotFirst; k++) { 
					if (!Double.isNaN(endStack[k])) {
						sPB = sPB + endStack[k]; 
						iloop = iloop + 1; 
					}
				}
				if (iloop > 0) { 
					pbarParamValues[wRow][4] = sPB/(iloop); 
				} else {
					pbarParamValues[wRow][4] = -1.0;
				}

				iOff = 50;
				for (int j=0; j<AEMPlots.iRow ; j++) {
					if ((storeStart[j].compareTo(dateStart)<0 )){
						iloop = 0;
						sPB = 0.0;
						for (int k=j; k<j+iOff; k++) { 
							if (!Double.isNaN(endStack[k])) { 
								sPB = sPB + endStack[k]; 
								iloop = iloop + 1; 
							}
						}
						if (iloop > 0) { 
							pbarParamValues[wRow][5] = sPB/(iloop); 
						} else {
							pbarParamValues[wRow][5] = -1.0;
						}
						j = AEMPlots.iRow ;
					}					
				}

				pbarParamValues[wRow][6] = fyDesign[wRow+storeRowOffset];
				pbarParamValues[wRow][7] = fyBase[wRow+storeRowOffset];

				try {

					String lines;
					// The # patterns drop the leading zero, so df gives 12.34 as "12.3" and 0.46
					// as ".5", and df2 gives 0.5 as ".50". The part after ';' keeps the minus sign
					// on negatives.
					DecimalFormat df = new DecimalFormat("####.0;-####.0");
					DecimalFormat df2 = new DecimalFormat("####.00;-####.00");

					int nColumns = 10;
					String[] headerTitle = new String[nColumns];
					headerTitle[0] = " Parameter";
					headerTitle[1] = " Last Store";
					headerTitle[2] = " Best Store";
					headerTitle[3] = " Last 10 Stores (Ave)";
					headerTitle[4] = " Best 10 Stores (Ave)";
					headerTitle[5] = " FY Average";
					headerTitle[6] = " Previous FY";
					headerTitle[7] = " FY End Goal (Design)";
					headerTitle[8] = " FY End Goal (Base)";
					headerTitle[9]= " &nbsp";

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
					
					String lineTableEnd ="</td> \n";

					String lineTableRow = "<tr height=22> \n";
					
					String linenotTR = "</tr> \n";
					
					for(int il=0;il<fileName.length;il++){

						// Each base name yields name.html and name.xls. FileWriter replaces any
						// existing file of that name.
						File file = new File(fileName[il]+".html");
						FileWriter fos = new FileWriter(file);
						File fileXLS = new File(fileName[il]+".xls");
						FileWriter fosXLS = new FileWriter(fileXLS);

						writepbarHTMLHeader(fos);

						String titleIt = "<h1 align=center> <b> Stacking Parameters </b> </h1>";
						fos.write(titleIt,0,titleIt.length());

						String tableHeader = "<table border=1 " +
						" cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'> \n";
						fos.write(tableHeader,0,tableHeader.length());
						lines = "<h2 align=center> <b> Table undergoing revision, will be corrected soon </b> </h2>";
						fos.write(lines,0,lines.length());

						lines = "<br> <hr> <br>";
						fos.write(lines,0,lines.length());


						SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
						lines = "<h1 align=center> <b> Stacking in last 24 hours </b> </h1>";
						fos.write(lines,0,lines.length());
						lines = "<h1 align = center> <b> Most in a half hour:  " + df2.format(bestHour) +" mA  ";
						// bestTime prints in Date's default toString form, while bestStackTime
						// uses the dd-MMM-yy pattern.
						lines = lines + "at " + bestTime + " <br> Best Hour:  "+ df2.format(bestStackHour) + " mA on " +
							sdf.format(bestStackTime) + " </b> </h1> <br>";
						fos.write(lines,0,lines.length());
						lines = "<h2 align = center> <b> Average Production  " + df2.format(todaysParams.daprdctnavg)+
						" e-6/proton   Best:  " + df2.format(bestParams[1]) +
						" e-6/proton on " + bestParamsStore[1] +" </h2><br>"; 
						fos.write(lines,0,lines.length());
						lines = "<h2 align = center> <b> Average Protons on Target  " + df2.format(todaysParams.dmtor109avg)+
						" e12   Best:  " + df2.format(bestParams[3]) +
						" e12 on " + bestParamsStore[3] +"   </h2><br>"; 
						fos.write(lines,0,lines.length());
						lines = "<h2 align = center> <b> Largest Stack  " + df2.format(todaysParams.dmaxstacksize)+
						" mA   Best:  " + df2.format(bestParams[2]) +
						" mA on " + bestParamsStore[2] +" </h2><br>"; 
						fos.write(lines,0,lines.length());
					

						lines = "<br> <hr> <br>";
						fos.write(lines,0,lines.length());
						

						// This local hides the static field now, and the timestamp is taken again
						// for each file.
						Date now = new Date();
						titleIt = "<h1>File last written at: " + now + "</h1>";
						fos.write(titleIt,0,titleIt.length());
						String linesAtTheEnd = "</body> \n </html>";

						fos.write(linesAtTheEnd,0,linesAtTheEnd.length());
						

						//Append the same information to xls file

						lines = "\t \t \t \t \t" + " AntiProton Parameters \n";

						fosXLS.write(lines,0,lines.length());
					
						// These headings must stay in the same order as the pbarParamValues
						// columns written below. The trailing " \n " leaves a space at the start
						// of the first data row.
						String xlsheader = "Parameter" + " \t " + "Last Store" + " \t " + "Best Store" + " \t " 
						+"Last 10 Stores (Ave)" + " \t " + 
						"Best 10 Stores (Ave)" + " \t " + "FY Average" + " \t " + 
						"Previous FY" + " \t " + "FY End Goal (Design)" + " \t " 
						+ "FY End Goal (Base)" + " \n ";

						fosXLS.write(xlsheader,0,xlsheader.length());

						// There is one row per pbar parameter: the title, eight values, then the
						// unit, all tab-separated.
						for (int i=0; i<8; i++) {
							lines = pbarTitles[i] + " \t";
							for (int j=0; j<8; j++) {
								// Only the exact sentinel -1 becomes a dash. Any other value is
								// printed, including 0.0 from a cell that was never set.
								if (pbarParamValues[i][j] != -1) {
									lines = lines + df.format(pbarParamValues[i][j]) + " \t";
								} else {
									lines = lines + " - \t";
								}
							}
							lines = lines + pbarUnits[i] + "\n";
							fosXLS.write(lines,0,lines.length());
						}

						
						fos.flush();
						fos.close();
						fosXLS.flush();
						fosXLS.close();
				
					}
					// The method returns 0 only after every file pair is written. An empty
					// fileName array writes nothing and still returns 0.
					return 0;
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				// Any failure while writing returns -1. Pairs already written for earlier names
				// stay on disk.
				return -1;
			}
    }
