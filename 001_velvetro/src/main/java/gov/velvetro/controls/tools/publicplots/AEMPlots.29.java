package gov.velvetro.controls.tools.publicplots;

import java.io.File;
import java.io.FileReader;

public class AEMPlots {

	private static int gSUCCESS = 0;

	private int[] storeNumber;

	/**
	 * This is static, so every AEMPlots instance shares it.
	 */
	private static stackingEfficiency[] stackEffs;

	private static StackingParameters[] stackParams;

	private String designDate[];
	private double desPeakLum[];
	private double desInvestPeakLum[];
	private double basePeakLum[];
	private double baseInvestPeakLum[];
	private double desIntWeekLum[];
	private double desInvestIntWeekLum[];
	private double baseIntWeekLum[];
	private double baseInvestIntWeekLum[];

	private String designDate06[];
	private double desPeakLum06[];
	private double basePeakLum06[];
	private double desIntWeekLum06[];
	private double baseIntWeekLum06[];

	private String histDate[];
	private double histPeakLum[];

	/**
	 * This is static and shared across instances. It sets the row capacity for both stacking
	 * files.
	 */
	private static int nRows;

	private boolean[] haveParams;

	private boolean[] haveEffs;

	private int fillDesignArrays06() {

		// fill the fiscal year 06 goal arrays from a tab delimited text file

		try {

			File inFile = new File("FY06_Goals.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			// The buffer starts with a space, which Double parsing ignores as leading whitespace.
			String inString = " ";
			String charString = " ";
			int nChar = 0, c;
			int initLineCounter = 0, lookingFor = 0;
			Double stringDouble = new Double(0);
			double dVal = 0;
			// There is room for 53 weeks. A longer file throws inside the try, and the 06 arrays
			// keep their previous contents.
			String[] dates = new String[53];
			double[] dILum = new double[53];
			double[] bILum = new double[53];
			double[] dPLum = new double[53];
			double[] bPLum = new double[53];
			boolean twoTabs = false;
			int nWeeks = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for 3 line breaks at the beginning
					// (junk lines in spreadsheet)

					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 3)
							lookingFor = 1;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for a string - should be a date
					if (charString.equals("\t")) {

						dates[nWeeks] = inString;
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// we're looking for a double, design weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						dILum[nWeeks] = dVal;
						lookingFor = 3;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, base weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bILum[nWeeks] = dVal;
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;

					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (design weekly peak)
					// but permitting us to skip over unused string counter field

					if (charString.equals("\t")) {

						if (twoTabs) {
							stringDouble = new Double(inString);
							dVal = stringDouble.doubleValue();
							dPLum[nWeeks] = dVal;
							lookingFor = 5;
							inString = new String(" ");
						} else {
							twoTabs = true;
							inString = new String(" ");
						}
					} else {
						inString = inString + charString;
					}
					break;
				case 5:
					// we're looking for a double, baseline weekly peak, ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bPLum[nWeeks] = dVal;
						lookingFor = 1;
						++nWeeks;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 6:
					// skip to the end of a line and count it
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nWeeks;
						inString = new String(" ");
					}
					break;
				}
			}

			designDate06 = new String[nWeeks];
			desPeakLum06 = new double[nWeeks];
			basePeakLum06 = new double[nWeeks];
			desIntWeekLum06 = new double[nWeeks];
			baseIntWeekLum06 = new double[nWeeks];

			double dIL = 0, bIL = 0;

			// The integrated arrays are running totals. For example, weekly values 10, 12 and 15
			// give 10, 22 and 37.
			for (int i = 0; i < nWeeks; i++) {
				dIL = dIL + dILum[i];
				bIL = bIL + bILum[i];
				designDate06[i] = dates[i];
				desPeakLum06[i] = dPLum[i];
				basePeakLum06[i] = bPLum[i];
				desIntWeekLum06[i] = dIL;
				baseIntWeekLum06[i] = bIL;
			}

		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}

		// gSUCCESS is returned even when the file could not be read or parsed.
		return gSUCCESS;

	}

	private int fillDesignArrays05() {

		// fill the fiscal year 05 goal arrays from a tab delimited text file
		try {

			File inFile = new File("FY05_Goals.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			String inString = " ";
			String charString = " ";
			int nChar = 0, c;
			int initLineCounter = 0, lookingFor = 0;
			Double stringDouble = new Double(0);
			double dVal = 0;
			// There is room for 52 weeks. A longer file throws and leaves the 05 arrays unchanged.
			String[] dates = new String[52];
			double[] dILum = new double[52];
			double[] bILum = new double[52];
			double[] dPLum = new double[52];
			double[] bPLum = new double[52];
			boolean twoTabs = false;
			int nWeeks = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for 3 line breaks at the beginning
					// (junk lines in spreadsheet)

					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 3)
							lookingFor = 1;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for a string - should be a date
					if (charString.equals("\t")) {

						dates[nWeeks] = inString;
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// we're looking for a double, design weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						dILum[nWeeks] = dVal;
						lookingFor = 3;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, base weekly integrated
					if (charString.equals("\t")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bILum[nWeeks] = dVal;
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;

					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (design weekly peak)
					// but permitting us to skip over unused string counter field

					if (charString.equals("\t")) {

						if (twoTabs) {
							stringDouble = new Double(inString);
							dVal = stringDouble.doubleValue();
							dPLum[nWeeks] = dVal;
							lookingFor = 5;
							inString = new String(" ");
						} else {
							twoTabs = true;
							inString = new String(" ");
						}
					} else {
						inString = inString + charString;
					}
					break;
				case 5:
					// we're looking for a double, baseline weekly peak, ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						bPLum[nWeeks] = dVal;
						lookingFor = 1;
						++nWeeks;
						inString = new String(" ");

					} else {
						inString = inString + charString;
					}
					break;
				case 6:
					// skip to the end of a line and count it
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nWeeks;
						inString = new String(" ");
					}
					break;
				}
			}

			designDate = new String[nWeeks];
			desPeakLum = new double[nWeeks];
			desInvestPeakLum = new double[nWeeks];
			basePeakLum = new double[nWeeks];
			baseInvestPeakLum = new double[nWeeks];
			desIntWeekLum = new double[nWeeks];
			desInvestIntWeekLum = new double[nWeeks];
			baseIntWeekLum = new double[nWeeks];
			baseInvestIntWeekLum = new double[nWeeks];

			double dIL = 0, bIL = 0;

			// Each design and base series also gets an "Invest" copy at 0.8 of its value. For
			// example, a peak of 50 gives 40 and a running total of 37 gives 29.6.
			for (int i = 0; i < nWeeks; i++) {
				dIL = dIL + dILum[i];
				bIL = bIL + bILum[i];
				designDate[i] = dates[i];
				desPeakLum[i] = dPLum[i];
				basePeakLum[i] = bPLum[i];
				desIntWeekLum[i] = dIL;
				baseIntWeekLum[i] = bIL;
				desInvestPeakLum[i] = 0.8 * desPeakLum[i];
				baseInvestPeakLum[i] = 0.8 * basePeakLum[i];
				desInvestIntWeekLum[i] = 0.8 * desIntWeekLum[i];
				baseInvestIntWeekLum[i] = 0.8 * baseIntWeekLum[i];

			}

		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}

		// This returns gSUCCESS on every path, including after a caught exception.
		return gSUCCESS;

	}

	private int fillHistoricalPeakLum() {

		// fill the historical peak luminosity arrays from a tab delimited text file
		try {

			File inFile = new File("Collider_Peak_Lum.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			String charString = " ";
			String inString = " ";
			int nChar = 0, c;
			int initLineCounter = 0, lookingFor = 0;
			Double stringDouble = new Double(0);
			double dVal = 0;
			// There is room for 984 rows. More rows throw and leave histDate and histPeakLum
			// unchanged.
			String[] dates = new String[984];
			double[] histPeak = new double[984];
			boolean twoTabs = false;
			int nWeeks = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for 1 line break at the beginning
					// (junk line in spreadsheet)

					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 1)
							lookingFor = 1;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for a string - should be a date
					if (charString.equals("\t")) {

						dates[nWeeks] = inString;
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// we're looking for a double, historical peak, ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {

						stringDouble = new Double(inString);
						dVal = stringDouble.doubleValue();
						histPeak[nWeeks] = dVal;
						lookingFor = 1;
						++nWeeks;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;

				case 6:
					// skip to the end of a line and count it
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nWeeks;
						inString = new String(" ");
					}
					break;
				}
			}

			histDate = new String[nWeeks];
			histPeakLum = new double[nWeeks];

			for (int i = 0; i < nWeeks; i++) {
				histDate[i] = dates[i];
				histPeakLum[i] = histPeak[i];
			}

		} catch (Exception e) {
			System.out.println("Unable to set historical peak arrays, check file");
			e.printStackTrace();
		}

		// gSUCCESS is returned even if reading failed.
		return gSUCCESS;

	}

	private int fillStackParametersArray() {

		// read store numbers with stacking parameters, then stacking efficiencies,
		// from space delimited text files

		try {

			File inFile = new File("stacking_fits.txt");
			FileReader inReader = new FileReader(inFile);
			char[] inChar = new char[1];
			// The store number buffer starts empty because Integer parsing does not accept the
			// leading space the other fields carry. A space here makes that store -1.
			String inString = "";
			String charString = " ";
			int nChar = 0, c;
			// Parsing starts in state 1, so the first line of stacking_fits.txt is read as data
			// and there is no header to skip.
			int initLineCounter = 0, lookingFor = 1;
			Double stringDouble = new Double(0);
			Integer stringInt = new Integer(0);
			double dVal = 0;
			// nRows must be set before this runs, and storeNumber, stackParams and haveParams need
			// at least nRows entries. More than nRows data lines throws
			// ArrayIndexOutOfBoundsException, which the outer catch swallows.
			int[] storeN = new int[nRows];
			double[] rate = new double[nRows];
			double[] crate = new double[nRows];
			double[] size = new double[nRows];
			double[] rateperp = new double[nRows];
			double[] sizeperp = new double[nRows];
			double[] tor109 = new double[nRows];
			double[] prdctn = new double[nRows];
			double[] maxsize = new double[nRows];
			double[] timeline = new double[nRows];
			double[] averate = new double[nRows];
			boolean twoTabs = false;
			int nr = 0;

			// read all the lines from the file

			while ((c = inReader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for a separator at the beginning
					// (to skip the data header)

					if (charString.equals(" ") || charString.equals("\n") || charString.equals("\0")
							|| charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 1)
							lookingFor = 1;
						inString = new String("");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for an int - should be a store number
					if (charString.equals(" ")) {

						try {
							stringInt = new Integer(inString);
							storeN[nr] = stringInt.intValue();
						} catch (Exception iex) {
							// -1 marks a field that could not be parsed. The read goes on, so one
							// bad value does not drop the row.
							storeN[nr] = -1;
						}
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// looking for stackingRate
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							rate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rate[nr] = -1;
						}
						lookingFor = 3;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, stack size
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							size[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							size[nr] = -1;
						}
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;
					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (stacking rate per proton)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							rateperp[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rateperp[nr] = -1;
						}
						lookingFor = 5;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 5:
					// we're looking for a double (stack size per proton)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							sizeperp[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							sizeperp[nr] = -1;
						}
						lookingFor = 6;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 6:
					// we're looking for a double (mtor109 average)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							tor109[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							tor109[nr] = -1;
						}
						lookingFor = 7;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 7:
					// we're looking for a double (aprdctn average)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							prdctn[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							prdctn[nr] = -1;
						}
						lookingFor = 8;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 8:
					// we're looking for a double (max stack size)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							maxsize[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							maxsize[nr] = -1;
						}
						lookingFor = 9;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 9:
					// we're looking for a double (timeline factor)
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							timeline[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							timeline[nr] = -1;
						}
						lookingFor = 10;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 10:
					// we're looking for a double (average stacking rate), ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						try {
							stringDouble = new Double(inString);
							averate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							averate[nr] = -1;
						}
						lookingFor = 1;
						inString = new String("");
						nr++;
					} else {
						inString = inString + charString;
					}
					break;

				case 11:
					// skip to the end of a line and count it, stopping after nRows rows
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						++nr;
						if (nr == nRows) {
							System.out
									.println("reached number of rows in supertable, store number is " + storeN[nr - 1]);
							lookingFor = 12;
						} else {
							lookingFor = 1;
							inString = new String("");
						}
					}
					break;
				}
			}

			int[] which1 = new int[nRows];
			for (int i = 0; i < nRows; i++) {
				for (int j = 0; j < nRows; j++) {
					// Only the first matching store counts, because setting j to nRows ends the
					// inner loop. A row whose store number is not found leaves which1[i] at 0 and
					// so writes into slot 0.
					if (storeN[i] == storeNumber[j]) {
						which1[i] = j;
						j = nRows;
					}
				}
			}
			// Rows never read keep store 0 and all-zero values, and they are still copied into
			// whichever slot they map to.
			for (int i = 0; i < nRows; i++) {
				stackParams[which1[i]] = new StackingParameters();
				stackParams[which1[i]].dzeroStackStackingRate = rate[i];
				stackParams[which1[i]].dzeroStackingRateStackSize = size[i];
				stackParams[which1[i]].dzeroStackStackingRatePerProton = rateperp[i];
				stackParams[which1[i]].dzeroStackingRateStackSizePerProton = sizeperp[i];
				stackParams[which1[i]].dmtor109avg = tor109[i];
				stackParams[which1[i]].daprdctnavg = prdctn[i];
				stackParams[which1[i]].dmaxstacksize = maxsize[i];
				stackParams[which1[i]].dtimeLineFactor = timeline[i];
				stackParams[which1[i]].daverageStackingRate = averate[i];
				// haveParams is set only for slots that received a row from stacking_fits.txt.
				haveParams[which1[i]] = true;
			}

			// These arrays are re-created for the second file. In this pass, rateperp holds the
			// average production column and rate holds the average rate.
			storeN = new int[nRows];
			rate = new double[nRows];
			crate = new double[nRows];
			rateperp = new double[nRows];
			// stacking_efficiency.txt has no header either, since parsing restarts in state 1. Its
			// columns are store number, average rate, corrected average rate and average
			// production.
			inFile = new File("stacking_efficiency.txt");
			FileReader in2Reader = new FileReader(inFile);
			nr = 0;
			lookingFor = 1;
			inString = new String("");

			// read all the lines from the file

			while ((c = in2Reader.read(inChar)) != -1) {

				++nChar;
				charString = new String(inChar);
				switch (lookingFor) {
				case 0:

					// we're looking for a separator at the beginning
					// (to skip the data header)

					if (charString.equals(" ") || charString.equals("\n") || charString.equals("\0")
							|| charString.equals("\r")) {
						++initLineCounter;
						if (initLineCounter == 1)
							lookingFor = 1;
						inString = new String("");
					} else {
						inString = inString + charString;
					}
					break;
				case 1:

					// we're looking for an int - should be a store number
					if (charString.equals(" ")) {

						try {
							stringInt = new Integer(inString);
							storeN[nr] = stringInt.intValue();
						} catch (Exception iex) {
							storeN[nr] = -1;
						}
						lookingFor = 2;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 2:
					// looking for the average rate
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							rate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rate[nr] = -1;
						}
						lookingFor = 3;
						inString = new String(" ");
					} else {
						inString = inString + charString;
					}
					break;
				case 3:
					// we're looking for a double, corrected average rate
					if (charString.equals(" ")) {
						try {
							stringDouble = new Double(inString);
							crate[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							crate[nr] = -1;
						}
						lookingFor = 4;
						inString = new String(" ");
						twoTabs = false;
					} else {
						inString = inString + charString;
					}
					break;
				case 4:
					// we're looking for a double (average production), ended by a line break
					if (charString.equals("\n") || charString.equals("\0") || charString.equals("\r")) {
						try {
							stringDouble = new Double(inString);
							rateperp[nr] = stringDouble.doubleValue();
						} catch (Exception dex) {
							rateperp[nr] = -1;
						}
						lookingFor = 1;
						inString = new String("");
						nr++;
					} else {
						inString = inString + charString;
					}
					break;
				}
			}

			// which1 is reused from the first file without being cleared, so only rows that find a
			// match get a new index here.
			for (int i = 0; i < nRows; i++) {
				for (int j = 0; j < nRows; j++) {
					if (storeN[i] == storeNumber[j]) {
						which1[i] = j;
						j = nRows;
					}
				}
			}
			// Each matched store gets a new stackingEfficiency and haveEffs is set to true. Slots
			// for stores missing from the file keep whatever they held before.
			for (int i = 0; i < nRows; i++) {
				stackEffs[which1[i]] = new stackingEfficiency();
				stackEffs[which1[i]].setAverageRate(rate[i]);
				stackEffs[which1[i]].setCorrectedAverageRate(crate[i]);
				stackEffs[which1[i]].setAverageProduction(rateperp[i]);
				haveEffs[which1[i]] = true;
			}

		} catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		}

		// gSUCCESS is returned even if either file failed. The message printed in the catch block
		// is the same as the one for the goal files.
		return gSUCCESS;

	}

}
