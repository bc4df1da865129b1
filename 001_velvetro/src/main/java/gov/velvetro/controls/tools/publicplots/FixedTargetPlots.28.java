package gov.velvetro.controls.tools.publicplots;
import java.io.File;
import java.io.FileReader;

/**
 * Holds per-year weekly goal tables for the NUMI, MiniBoone/BNB, stacking/Muon, Booster and SY120
 * goal files. fillDesignArrays fills them from tab-separated text files, resolved against the
 * working directory.
 */
public class FixedTargetPlots {

	/**
	 * This is the only status fillDesignArrays ever returns. A missing or unparseable file is
	 * reported on stdout but does not change it.
	 */
	private static int gSUCCESS = 0;

	// NUMI Targetd data
	private String[][] designDate = new String[nYearsInArrays][53];
	/**
	 * Every table is indexed [designYear][row], with one row per week up to 53. A goal file with
	 * more than 53 data rows throws inside the parser, and that section stores nothing for the
	 * year.
	 */
	private double[][] desProtPerHour = new double[nYearsInArrays][53];
	private double[][] baseProtPerHour = new double[nYearsInArrays][53];
	/**
	 * These are running totals, not weekly values: entry i is the sum of the weekly column over
	 * rows 0..i. For example, weekly values of 10, 20 and 15 are stored as 10, 30 and 45.
	 */
	private double[][] desIntWeekProt = new double[nYearsInArrays][53];
	private double[][] baseIntWeekProt = new double[nYearsInArrays][53];

	// Mini Targetd data
	private String[][] mBdesignDate = new String[nYearsInArrays][53];
	/**
	 * Same layout as the NUMI tables above, filled from the MiniBoone or BNB goal files.
	 */
	private double[][] mBdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] mBbaseProtPerHour = new double[nYearsInArrays][53];
	private double[][] mBdesIntWeekProt = new double[nYearsInArrays][53];
	private double[][] mBbaseIntWeekProt = new double[nYearsInArrays][53];

	// Stacking Targetd data
	private String[][] sdesignDate = new String[nYearsInArrays][53];
	/**
	 * Same layout as the NUMI tables, filled from the stacking or Muon goal files.
	 */
	private double[][] sdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] sbaseProtPerHour = new double[nYearsInArrays][53];
	private double[][] sdesIntWeekProt = new double[nYearsInArrays][53];
	private double[][] sbaseIntWeekProt = new double[nYearsInArrays][53];

	// Booster data
	private String[][] bdesignDate = new String[nYearsInArrays][53];
	/**
	 * Same layout as the NUMI tables, filled from the Booster goal files.
	 */
	private double[][] bdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] bbaseProtPerHour = new double[nYearsInArrays][53];
	private double[][] bdesIntWeekProt = new double[nYearsInArrays][53];
	private double[][] bbaseIntWeekProt = new double[nYearsInArrays][53];

	// Delivery data
	private String[][] sydesignDate = new String[nYearsInArrays][53];
	/**
	 * Same layout again, but these values are cycles rather than protons, read from the SY120 goal
	 * files.
	 */
	private double[][] sydesCyclesPerHour = new double[nYearsInArrays][53];
	private double[][] sybaseCyclesPerHour = new double[nYearsInArrays][53];
	private double[][] sydesIntWeekCycles = new double[nYearsInArrays][53];
	private double[][] sybaseIntWeekCycles = new double[nYearsInArrays][53];

	/**
	 * @method fillDesignArrays
	 *
	 * @desc Read and set the Fermilab program goals
	 *
	 */
	private int fillDesignArrays(int designYear) {

		// Read NUMI Targetd data
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return
			String carrreturn = new String("\r");

			// This default is used when designYear matches none of the checks below, so designYear
			// 0 and any value above 18 read the FY05 file. Parsed rows go into designYear's slot,
			// which must lie within the tables' first dimension or the copy loop throws on its
			// first row.
			File aFile = new File ("FY05_Numi_Goals.txt");
			// Set File Name based on Design Year
			if ( designYear == 1 ) { aFile = new File("FY06_Numi_Goals.txt"); }
			if ( designYear == 2 ) { aFile = new File("FY07_Numi_Goals.txt"); }
			if ( designYear == 3 ) { aFile = new File("FY08_Numi_Goals.txt"); }
			if ( designYear == 4 ) { aFile = new File("FY09_Numi_Goals.txt"); }
			if ( designYear == 5 ) { aFile = new File("FY10_Numi_Goals.txt"); }
			if ( designYear == 6 ) { aFile = new File("FY11_Numi_Goals.txt"); }
			if ( designYear == 7 ) { aFile = new File("FY12_Numi_Goals.txt"); }
			// Year 8 reads the same FY12 file as year 7.
			if ( designYear == 8 ) { aFile = new File("FY12_Numi_Goals.txt"); }
			if ( designYear == 9 ) { aFile = new File("FY14_Numi_Goals.txt"); }
			if ( designYear == 10 ) { aFile = new File("FY15_Numi_Goals.txt"); }
			if ( designYear == 11 ) { aFile = new File("FY16_Numi_Goals.txt"); }

			if ( designYear == 12 ) { aFile = new File("FY17_Numi_Goals.txt"); }
			if ( designYear == 13 ) { aFile = new File("FY18_Numi_Goals.txt"); }
			if ( designYear == 14 ) { aFile = new File("FY19_Numi_Goals.txt"); }
			if ( designYear == 15 ) { aFile = new File("FY20_Numi_Goals.txt"); }
			if ( designYear == 16 ) { aFile = new File("FY21_Numi_Goals.txt"); } 
			if ( designYear == 17 ) { aFile = new File("FY22_Numi_Goals.txt"); } 
			if ( designYear == 18 ) { aFile = new File("FY23_Numi_Goals.txt"); } 

			//Opening file for reading
			FileReader AFileRead = new FileReader(aFile);

			// With a one-character buffer each read yields a single char, and the loop ends only
			// when read returns -1 at end of stream.
			char chInput[] = new char[1]; // specifies a character input of one value;
			// Field buffers restart as a single space, so every stored date keeps a leading space:
			// a field "10/01" is stored as " 10/01". Numeric fields go through Double, which trims
			// that space.
			String strRead= new String(" ");
			String strtmp = new String(" ");
			String strCheckRead=new String(" ");
			int i = 0;
			int j = 0;
			int data = 0;
			int n = 0;
			Double d=new Double(0);
			double designVal = 0.0;
			// Rows are staged here and copied to the tables only after the whole file has parsed.
			// An exception anywhere in the file therefore leaves this year's tables as they were.
			String tmpdesDate[] = new String[53];
			double tmpdesWeek[] = new double[53];
			double tmpbaseWeek[] = new double[53];
			double tmpdesProtPerHour[] = new double[53];
			double tmpbaseProtPerHour[] = new double[53];
			// Parser states are 0 header, 1 date, 2 weekly design total, 3 weekly baseline total,
			// 4 skipped column then design per hour, and 5 baseline per hour up to end of line.
			int reading = 0;
			// This is the count of complete rows, and also the slot the row being parsed is
			// written to.
			int iArrayLoc = 0;

			// Read the file one character at a time
			while ( (data = AFileRead.read(chInput)) != -1 ) {
				i++;
				// Each character is wrapped in a one-character string so it can be compared with
				// the terminator strings.
				strCheckRead= new String(chInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of design file
					// Each \n, \r or \0 counts as one terminator, so a CRLF line end counts twice
					// toward the three that end the header.
					if ( strCheckRead.equals(eolcheck) || strCheckRead.equals(eofcheck) || strCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						j++;

						// Reset string
						strRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (j == 3) { reading = 1; }

					} // If end of line
					else {
						strRead = strRead + strCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					// Only a tab ends the date. Any other character, including a \n left over
					// after a \r, is appended to the date.
					if ( strCheckRead.equals("\t") ) {
						// Desing date
						tmpdesDate[iArrayLoc] = strRead;
						// reset string
						strRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly design proton total
				else if ( reading == 2 ) {
					if ( strCheckRead.equals("\t") ) {
						// A blank or non-numeric field throws NumberFormatException, which
						// abandons the whole file through the catch below.
						tmpdesWeek[iArrayLoc] = new Double(strRead).doubleValue();	
						// reset string
						strRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( strCheckRead.equals("\t") ) {
						tmpbaseWeek[iArrayLoc] = new Double(strRead).doubleValue();
						// reset string
						strRead = new String(" ");
						reading = 4;
						// reset counter for units
						n = 0;
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading 3
				// design protons per hour
				else if ( reading == 4 ) {
					// The first tab in this state ends an extra column between the baseline weekly
					// total and the design per-hour rate; its text is dropped, and n records that
					// it has passed. The row layout is date, design week, baseline week, skipped
					// column, design per hour, baseline per hour.
					if ( strCheckRead.equals("\t") ) {
						// If first unit value  during weekly design protons, Increment counter
						if ( n != 0 ) {
							// Assign string to tmp variable
							tmpdesProtPerHour[iArrayLoc] = new Double(strRead).doubleValue();
							// reset string
							strRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							n = 1;
							// The skipped column's text is discarded so it does not end up in
							// front of the design rate.
							strRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						strRead = strRead + strCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					// A row is stored and counted only when its terminator is seen. A last row
					// with no trailing newline is therefore lost when the loop reaches end of
					// stream.
					if ( strCheckRead.equals(eolcheck) || strCheckRead.equals(eofcheck) || strCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						tmpbaseProtPerHour[iArrayLoc] = new Double(strRead).doubleValue();

						// Reset the string
						strRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement design variables
						iArrayLoc++;
					} // If end of line
					else {
						strRead = strRead + strCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( strCheckRead.equals(eolcheck) || strCheckRead.equals(eofcheck) || strCheckRead.equals(carrreturn) ) {
						iArrayLoc++;  // go to next data storage location
						// reset string
						strRead = new String(" ");
					}
				} // if reading 6
			}// while

			// Totals restart at zero on each call, so the stored sums cover only this file's rows.
			double desValue = 0.0;
			double baseValue = 0.0;

			// Only rows 0..iArrayLoc-1 are written. Slots beyond that keep whatever an earlier
			// call stored for this year, or null and 0.0 if none did.
			for ( i=0; i<iArrayLoc; i++ ) {

				// The sum is accumulated before storing, so entry i includes week i itself.
				desValue = desValue + tmpdesWeek[i];
				baseValue = baseValue + tmpbaseWeek[i];

				designDate[designYear][i] = tmpdesDate[i];
				desProtPerHour[designYear][i] = tmpdesProtPerHour[i];
				baseProtPerHour[designYear][i] = tmpbaseProtPerHour[i];
				desIntWeekProt[designYear][i] = desValue;
				baseIntWeekProt[designYear][i] = baseValue;
				// Prints a trace line to stdout for every NUMI row.
				System.out.println(designYear +" "+ designDate[designYear][i] +" "+ tmpdesDate[i] +" "+ tmpdesProtPerHour[i] +" "+ tmpbaseProtPerHour[i] +" "+ tmpdesWeek[i] +" "+ tmpbaseWeek[i]);
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			// Each beam has its own try, so a failure here still lets the following files load.
			// For a missing file the stack trace names the path.
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read MiniBoone Targetd data
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Years 12 to 18 read BNB files instead of MiniBoone ones, and any value not listed
			// falls back to the FY05 file.
			File mBaFile = new File ("FY05_MiniBoone_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 1 ) { mBaFile = new File("FY06_MiniBoone_Goals.txt"); }
			if ( designYear == 2 ) { mBaFile = new File("FY07_MiniBoone_Goals.txt"); }
			if ( designYear == 3 ) { mBaFile = new File("FY08_MiniBoone_Goals.txt"); }
			if ( designYear == 4 ) { mBaFile = new File("FY09_MiniBoone_Goals.txt"); }
			if ( designYear == 5 ) { mBaFile = new File("FY10_MiniBoone_Goals.txt"); }
			if ( designYear == 6 ) { mBaFile = new File("FY11_MiniBoone_Goals.txt"); }
			if ( designYear == 7 ) { mBaFile = new File("FY12_MiniBoone_Goals.txt"); }
			// Year 8 reads the same FY12 file as year 7.
			if ( designYear == 8 ) { mBaFile = new File("FY12_MiniBoone_Goals.txt"); }
			if ( designYear == 9 ) { mBaFile = new File("FY14_MiniBoone_Goals.txt"); }
			if ( designYear == 10 ) { mBaFile = new File("FY15_MiniBoone_Goals.txt"); }
			if ( designYear == 11 ) { mBaFile = new File("FY16_MiniBoone_Goals.txt"); }

			if ( designYear == 12 ) { mBaFile = new File("FY17_BNB_Goals.txt"); }
			if ( designYear == 13 ) { mBaFile = new File("FY18_BNB_Goals.txt"); }
			if ( designYear == 14 ) { mBaFile = new File("FY19_BNB_Goals.txt"); }
			if ( designYear == 15 ) { mBaFile = new File("FY20_BNB_Goals.txt"); }
			if ( designYear == 16 ) { mBaFile = new File("FY21_BNB_Goals.txt"); }
			if ( designYear == 17 ) { mBaFile = new File("FY22_BNB_Goals.txt"); }
			if ( designYear == 18 ) { mBaFile = new File("FY23_BNB_Goals.txt"); }

			//Opening file for reading
			FileReader mBFileRead = new FileReader(mBaFile);

			char mBchInput[] = new char[1]; // specifies a character input of one value;
			String mBstrRead= new String(" ");
			String mBstrtmp = new String(" ");
			String mBstrCheckRead=new String(" ");
			int mBi = 0;
			int mBj = 0;
			int mBdata = 0;
			int mBn = 0;
			Double mBd=new Double(0);
			double mBdesignVal = 0.0;
			String mBtmpdesDate[] = new String[53];
			double mBtmpdesWeek[] = new double[53];
			double mBtmpbaseWeek[] = new double[53];
			double mBtmpdesProtPerHour[] = new double[53];
			double mBtmpbaseProtPerHour[] = new double[53];
			int reading = 0;
			int mBiArrayLoc = 0;

			// Read the file one character at a time
			while ( (mBdata = mBFileRead.read(mBchInput)) != -1 ) {
				mBi++;
				mBstrCheckRead= new String(mBchInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of mBdesign file
					if ( mBstrCheckRead.equals(eolcheck) || mBstrCheckRead.equals(eofcheck) || mBstrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						mBj++;

						// Reset string
						mBstrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (mBj == 3) { reading = 1; }

					} // If end of line
					else {
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						// Desing date
						mBtmpdesDate[mBiArrayLoc] = mBstrRead;
						// reset string
						mBstrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly mBdesign proton total
				else if ( reading == 2 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						mBtmpdesWeek[mBiArrayLoc] = new Double(mBstrRead).doubleValue();	
						// reset string
						mBstrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						mBtmpbaseWeek[mBiArrayLoc] = new Double(mBstrRead).doubleValue();
						// reset string
						mBstrRead = new String(" ");
						reading = 4;
						// reset counter for units
						mBn = 0;
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// mBdesign protons per hour
				else if ( reading == 4 ) {
					if ( mBstrCheckRead.equals("\t") ) {
						// If first unit value  during weekly mBdesign protons, Increment counter
						if ( mBn != 0 ) {
							// Assign string to tmp variable
							mBtmpdesProtPerHour[mBiArrayLoc] = new Double(mBstrRead).doubleValue();
							// reset string
							mBstrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							mBn = 1;
							mBstrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					if ( mBstrCheckRead.equals(eolcheck) || mBstrCheckRead.equals(eofcheck) || mBstrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						mBtmpbaseProtPerHour[mBiArrayLoc] = new Double(mBstrRead).doubleValue();

						// Reset the string
						mBstrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement mBdesign variables
						mBiArrayLoc++;
					} // If end of line
					else {
						mBstrRead = mBstrRead + mBstrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( mBstrCheckRead.equals(eolcheck) || mBstrCheckRead.equals(eofcheck) || mBstrCheckRead.equals(carrreturn) ) {
						mBiArrayLoc++;  // go to next data storage location
						// reset string
						mBstrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double mBdesValue = 0.0;
			double mBbaseValue = 0.0;

			// Same cumulative copy as for NUMI, without the trace output.
			for ( mBi=0; mBi<mBiArrayLoc; mBi++ ) {

				mBdesValue = mBdesValue + mBtmpdesWeek[mBi];
				mBbaseValue = mBbaseValue + mBtmpbaseWeek[mBi];

				mBdesignDate[designYear][mBi] = mBtmpdesDate[mBi];
				mBdesProtPerHour[designYear][mBi] = mBtmpdesProtPerHour[mBi];
				mBbaseProtPerHour[designYear][mBi] = mBtmpbaseProtPerHour[mBi];
				mBdesIntWeekProt[designYear][mBi] = mBdesValue;
				mBbaseIntWeekProt[designYear][mBi] = mBbaseValue;
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			// Same message in every section; only the stack trace tells the files apart.
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read sdesign slip stacking targets
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Only designYear 1 to 7 and 13 to 18 have their own file here. Every other value,
			// including 8 to 12, reads the FY05 stacking file.
			File sdFile = new File ("FY05_Stacking_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 1 ) { sdFile = new File("FY06_Stacking_Goals.txt"); }
			if ( designYear == 2 ) { sdFile = new File("FY07_Stacking_Goals.txt"); }
			if ( designYear == 3 ) { sdFile = new File("FY08_Stacking_Goals.txt"); }
			if ( designYear == 4 ) { sdFile = new File("FY09_Stacking_Goals.txt"); }
			if ( designYear == 5 ) { sdFile = new File("FY10_Stacking_Goals.txt"); }
			if ( designYear == 6 ) { sdFile = new File("FY11_Stacking_Goals.txt"); }
			if ( designYear == 7 ) { sdFile = new File("FY12_Stacking_Goals.txt"); }

			// From year 13 on, Muon goal files fill the same stacking tables.
			if ( designYear == 13 ) { sdFile = new File("FY18_Muon_Goals_v2.txt"); }
			if ( designYear == 14 ) { sdFile = new File("FY19_Muon_Goals.txt"); }
			if ( designYear == 15 ) { sdFile = new File("FY20_Muon_Goals.txt"); }
			if ( designYear == 16 ) { sdFile = new File("FY21_Muon_Goals.txt"); }
			if ( designYear == 17 ) { sdFile = new File("FY22_Muon_Goals.txt"); }
			if ( designYear == 18 ) { sdFile = new File("FY23_Muon_Goals.txt"); }

			//Opening file for reading
			FileReader sdFileRead = new FileReader(sdFile);

			char sdchInput[] = new char[1]; // specifies a character input of one value;
			String sdstrRead= new String(" ");
			String sdstrtmp = new String(" ");
			String sdstrCheckRead=new String(" ");
			int sdi = 0;
			int sdj = 0;
			int sddata = 0;
			int sdn = 0;
			Double sdd=new Double(0);
			double sddesignVal = 0.0;
			String sdtmpdesDate[] = new String[53];
			double sdtmpdesWeek[] = new double[53];
			double sdtmpbaseWeek[] = new double[53];
			double sdtmpdesProtPerHour[] = new double[53];
			double sdtmpbaseProtPerHour[] = new double[53];
			int reading = 0;
			int sdiArrayLoc = 0;

			// Read the file one character at a time
			while ( (sddata = sdFileRead.read(sdchInput)) != -1 ) {
				sdi++;
				sdstrCheckRead= new String(sdchInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of sddesign file
					if ( sdstrCheckRead.equals(eolcheck) || sdstrCheckRead.equals(eofcheck) || sdstrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						sdj++;

						// Reset string
						sdstrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (sdj == 3) { reading = 1; }

					} // If end of line
					else {
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						// Desing date
						sdtmpdesDate[sdiArrayLoc] = sdstrRead;
						// reset string
						sdstrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly sddesign proton total
				else if ( reading == 2 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						sdtmpdesWeek[sdiArrayLoc] = new Double(sdstrRead).doubleValue();	
						// reset string
						sdstrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						sdtmpbaseWeek[sdiArrayLoc] = new Double(sdstrRead).doubleValue();
						// reset string
						sdstrRead = new String(" ");
						reading = 4;
						// reset counter for units
						sdn = 0;
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// sddesign protons per hour
				else if ( reading == 4 ) {
					if ( sdstrCheckRead.equals("\t") ) {
						// If first unit value  during weekly sddesign protons, Increment counter
						if ( sdn != 0 ) {
							// Assign string to tmp variable
							sdtmpdesProtPerHour[sdiArrayLoc] = new Double(sdstrRead).doubleValue();
							// reset string
							sdstrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							sdn = 1;
							sdstrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					if ( sdstrCheckRead.equals(eolcheck) || sdstrCheckRead.equals(eofcheck) || sdstrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						sdtmpbaseProtPerHour[sdiArrayLoc] = new Double(sdstrRead).doubleValue();

						// Reset the string
						sdstrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement sddesign variables
						sdiArrayLoc++;
					} // If end of line
					else {
						sdstrRead = sdstrRead + sdstrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( sdstrCheckRead.equals(eolcheck) || sdstrCheckRead.equals(eofcheck) || sdstrCheckRead.equals(carrreturn) ) {
						sdiArrayLoc++;  // go to next data storage location
						// reset string
						sdstrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double sddesValue = 0.0;
			double sdbaseValue = 0.0;

			// Same cumulative copy as for NUMI, written to the stacking tables.
			for ( sdi=0; sdi<sdiArrayLoc; sdi++ ) {

				sddesValue = sddesValue + sdtmpdesWeek[sdi];
				sdbaseValue = sdbaseValue + sdtmpbaseWeek[sdi];

				sdesignDate[designYear][sdi] = sdtmpdesDate[sdi];
				sdesProtPerHour[designYear][sdi] = sdtmpdesProtPerHour[sdi];
				sbaseProtPerHour[designYear][sdi] = sdtmpbaseProtPerHour[sdi];
				sdesIntWeekProt[designYear][sdi] = sddesValue;
				sbaseIntWeekProt[designYear][sdi] = sdbaseValue;
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read BOOSTER targetd data
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Every designYear from 1 to 18 has an entry, with year 8 repeating FY12; other values
			// read the FY05 file.
			File bFile = new File ("FY05_Booster_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 1 ) { bFile = new File("FY06_Booster_Goals.txt"); }
			if ( designYear == 2 ) { bFile = new File("FY07_Booster_Goals.txt"); }
			if ( designYear == 3 ) { bFile = new File("FY08_Booster_Goals.txt"); }
			if ( designYear == 4 ) { bFile = new File("FY09_Booster_Goals.txt"); }
			if ( designYear == 5 ) { bFile = new File("FY10_Booster_Goals.txt"); }
			if ( designYear == 6 ) { bFile = new File("FY11_Booster_Goals.txt"); }
			if ( designYear == 7 ) { bFile = new File("FY12_Booster_Goals.txt"); }
			if ( designYear == 8 ) { bFile = new File("FY12_Booster_Goals.txt"); }
			if ( designYear == 9 ) { bFile = new File("FY14_Booster_Goals.txt"); }
			if ( designYear == 10 ) { bFile = new File("FY15_Booster_Goals.txt"); }
			if ( designYear == 11 ) { bFile = new File("FY16_Booster_Goals.txt"); }
			if ( designYear == 12 ) { bFile = new File("FY17_Booster_Goals.txt"); }
			if ( designYear == 13 ) { bFile = new File("FY18_Booster_Goals.txt"); }
			if ( designYear == 14 ) { bFile = new File("FY19_Booster_Goals.txt"); }
			if ( designYear == 15 ) { bFile = new File("FY20_Booster_Goals.txt"); }
			if ( designYear == 16 ) { bFile = new File("FY21_Booster_Goals.txt"); }
			if ( designYear == 17 ) { bFile = new File("FY22_Booster_Goals.txt"); }
			if ( designYear == 18 ) { bFile = new File("FY23_Booster_Goals.txt"); } 

			//Opening file for reading
			FileReader bFileRead = new FileReader(bFile);

			char bchInput[] = new char[1]; // specifies a character input of one value;
			String bstrRead= new String(" ");
			String bstrtmp = new String(" ");
			String bstrCheckRead=new String(" ");
			int bi = 0;
			int bj = 0;
			int bdata = 0;
			int bn = 0;
			Double bd=new Double(0);
			double designVal = 0.0;
			String btmpdesDate[] = new String[53];
			double btmpdesWeek[] = new double[53];
			double btmpbaseWeek[] = new double[53];
			double btmpdesProtPerHour[] = new double[53];
			double btmpbaseProtPerHour[] = new double[53];
			int reading = 0;
			int biArrayLoc = 0;

			// Read the file one character at a time
			while ( (bdata = bFileRead.read(bchInput)) != -1 ) {
				bi++;
				bstrCheckRead= new String(bchInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of design file
					if ( bstrCheckRead.equals(eolcheck) || bstrCheckRead.equals(eofcheck) || bstrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						bj++;

						// Reset string
						bstrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (bj == 3) { reading = 1; }

					} // If end of line
					else {
						bstrRead = bstrRead + bstrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( bstrCheckRead.equals("\t") ) {
						// Desing date
						btmpdesDate[biArrayLoc] = bstrRead;
						// reset string
						bstrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly design proton total
				else if ( reading == 2 ) {
					if ( bstrCheckRead.equals("\t") ) {
						btmpdesWeek[biArrayLoc] = new Double(bstrRead).doubleValue();	
						// reset string
						bstrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline proton total
				else if ( reading == 3 ) {
					if ( bstrCheckRead.equals("\t") ) {
						btmpbaseWeek[biArrayLoc] = new Double(bstrRead).doubleValue();
						// reset string
						bstrRead = new String(" ");
						reading = 4;
						// reset counter for units
						bn = 0;
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// design protons per hour
				else if ( reading == 4 ) {
					if ( bstrCheckRead.equals("\t") ) {
						// If first unit value  during weekly design protons, Increment counter
						if ( bn != 0 ) {
							// Assign string to tmp variable
							btmpdesProtPerHour[biArrayLoc] = new Double(bstrRead).doubleValue();
							// reset string
							bstrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							bn = 1;
							bstrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline protons per hour
				else if ( reading == 5 ) {
					if ( bstrCheckRead.equals(eolcheck) || bstrCheckRead.equals(eofcheck) || bstrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						btmpbaseProtPerHour[biArrayLoc] = new Double(bstrRead).doubleValue();

						// Reset the string
						bstrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement design variables
						biArrayLoc++;
					} // If end of line
					else {
						bstrRead = bstrRead + bstrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( bstrCheckRead.equals(eolcheck) || bstrCheckRead.equals(eofcheck) || bstrCheckRead.equals(carrreturn) ) {
						biArrayLoc++;  // go to next data storage location
						// reset string
						bstrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double desValue = 0.0;
			double baseValue = 0.0;

			// Same cumulative copy as for NUMI, written to the Booster tables.
			for ( bi=0; bi<biArrayLoc; bi++ ) {

				desValue = desValue + btmpdesWeek[bi];
				baseValue = baseValue + btmpbaseWeek[bi];

				bdesignDate[designYear][bi] = btmpdesDate[bi];
				bdesProtPerHour[designYear][bi] = btmpdesProtPerHour[bi];
				bbaseProtPerHour[designYear][bi] = btmpbaseProtPerHour[bi];
				bdesIntWeekProt[designYear][bi] = desValue;
				bbaseIntWeekProt[designYear][bi] = baseValue;
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// Read sysytem y delivery targets
		try { //Catch exceptions of File Reader

			// Initalize end of line check
			String eolcheck = new String("\n");
			// Initalize end of file check
			String eofcheck = new String("\0");
			// Initalize carriage return check
			String carrreturn = new String("\r");

			// Only 17 and 18 override this default, so every other designYear, including 0, reads
			// the FY21 SY120 file.
			File syFile = new File ("FY21_SY120_Goals.txt");

			// Set File Name based on Design Year
			if ( designYear == 17 ) { syFile = new File("FY22_SY120_Goals.txt"); }
			if ( designYear == 18 ) { syFile = new File("FY23_SY120_Goals.txt"); }

			//Opening file for reading
			FileReader syFileRead = new FileReader(syFile);

			char sychInput[] = new char[1]; // specifies a character input of one value;
			String systrRead= new String(" ");
			String systrtmp = new String(" ");
			String systrCheckRead=new String(" ");
			int syi = 0;
			int syj = 0;
			int sydata = 0;
			int syn = 0;
			Double syd=new Double(0);
			double sydesignVal = 0.0;
			String sytmpdesDate[] = new String[53];
			double sytmpdesWeek[] = new double[53];
			double sytmpbaseWeek[] = new double[53];
			// The column layout is the same as in the proton files, but the two rate columns are
			// cycles per hour.
			double sytmpdesCyclesPerHour[] = new double[53];
			double sytmpbaseCyclesPerHour[] = new double[53];
			int reading = 0;
			int syiArrayLoc = 0;

			// Read the file one character at a time
			while ( (sydata = syFileRead.read(sychInput)) != -1 ) {
				syi++;
				systrCheckRead= new String(sychInput);

				if ( reading == 0 ) { // reading the number 0f header lines at beginning of sydesign file
					if ( systrCheckRead.equals(eolcheck) || systrCheckRead.equals(eofcheck) || systrCheckRead.equals(carrreturn) ) {
						// increment the number of lines read
						syj++;

						// Reset string
						systrRead = new String(" ");

						// if the number of lines read equals the # of header lines ...
						if (syj == 3) { reading = 1; }

					} // If end of line
					else {
						systrRead = systrRead + systrCheckRead;
					} // Else if characters not end of line
				} // reading header lines
				// time and date
				else if ( reading == 1 ) {
					if ( systrCheckRead.equals("\t") ) {
						// Desing date
						sytmpdesDate[syiArrayLoc] = systrRead;
						// reset string
						systrRead = new String(" ");
						reading = 2;
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading

				// weekly sydesign total
				else if ( reading == 2 ) {
					if ( systrCheckRead.equals("\t") ) {
						sytmpdesWeek[syiArrayLoc] = new Double(systrRead).doubleValue();	
						// reset string
						systrRead = new String(" ");
						reading = 3;
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading 2
				// weekly baseline total
				else if ( reading == 3 ) {
					if ( systrCheckRead.equals("\t") ) {
						sytmpbaseWeek[syiArrayLoc] = new Double(systrRead).doubleValue();
						// reset string
						systrRead = new String(" ");
						reading = 4;
						// reset counter for units
						syn = 0;
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading 3
				// sydesign cycles per hour
				else if ( reading == 4 ) {
					// The same extra column is skipped here as in the proton files.
					if ( systrCheckRead.equals("\t") ) {
						// If first unit value  during weekly sydesign cycles, Increment counter
						if ( syn != 0 ) {
							// Assign string to tmp variable
							sytmpdesCyclesPerHour[syiArrayLoc] = new Double(systrRead).doubleValue();
							// reset string
							systrRead = new String(" ");
							reading = 5;
						} else {
							// Skip the first field
							syn = 1;
							systrRead = new String(" ");
						}
					} else {
						// Recall string to continue reading
						systrRead = systrRead + systrCheckRead;
					} // If characters are not end of line
				} // reading 4
				// baseline cycles per hour
				else if ( reading == 5 ) {
					if ( systrCheckRead.equals(eolcheck) || systrCheckRead.equals(eofcheck) || systrCheckRead.equals(carrreturn) ) {
						// assign string to temp variable
						sytmpbaseCyclesPerHour[syiArrayLoc] = new Double(systrRead).doubleValue();

						// Reset the string
						systrRead = new String(" ");

						// reset reading variable
						reading = 1;

						// incrrement sydesign variables
						syiArrayLoc++;
					} // If end of line
					else {
						systrRead = systrRead + systrCheckRead;
					} // If characters not end of line
				}// else if reading 5
				else if ( reading == 6 ) {
					if ( systrCheckRead.equals(eolcheck) || systrCheckRead.equals(eofcheck) || systrCheckRead.equals(carrreturn) ) {
						syiArrayLoc++;  // go to next data storage location
						// reset string
						systrRead = new String(" ");
					}
				} // if reading 6
			}// while

			double sydesValue = 0.0;
			double sybaseValue = 0.0;

			// These totals are cumulative cycles, stored in the sy tables under designYear.
			for ( syi=0; syi<syiArrayLoc; syi++ ) {

				sydesValue = sydesValue + sytmpdesWeek[syi];
				sybaseValue = sybaseValue + sytmpbaseWeek[syi];

				sydesignDate[designYear][syi] = sytmpdesDate[syi];
				sydesCyclesPerHour[designYear][syi] = sytmpdesCyclesPerHour[syi];
				sybaseCyclesPerHour[designYear][syi] = sytmpbaseCyclesPerHour[syi];
				sydesIntWeekCycles[designYear][syi] = sydesValue;
				sybaseIntWeekCycles[designYear][syi] = sybaseValue;
				// Traces each SY120 row, first as parsed and then as stored in the table.
				System.out.println("SY120 " + sytmpdesDate[syi] + " " + sytmpdesCyclesPerHour[syi] + " " + sytmpbaseCyclesPerHour[syi] + " " + sytmpdesWeek[syi] + " " + sytmpbaseWeek[syi]);
				System.out.println("SY120 " + sydesignDate[designYear][syi]);
			}// for i=0
		} // Try Statement
		catch (Exception e) {
			System.out.println("Unable to set fiscal year goals arrays, check file");
			e.printStackTrace();
		} // Catch Statement

		// This is reached even if every file failed, so callers cannot tell from the return value
		// which tables were filled.
		return gSUCCESS;

	}// fillDesignArrays
}//End of FixedTargetPlots class
