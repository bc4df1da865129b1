/*
 * Turns the results held in a PbarExtractionBPMData into four SQL insert statements and runs them
 * in order through ADBS, taken from DbServer.Constants: average positions, average intensities,
 * rms values, then position validation. Each statement is built as text with the data object's
 * a_apshot first and then one value per detector for ALL_8GEV_BPM_DETECTORS detectors. Progress
 * and failures go to the OpenAccessClientLog. When classBugs is set, values and statements are
 * also printed to standard output with Tor910.timeStamper() times. The data object must be filled
 * before writeDataBaseRecord is called.
 */
package gov.velvetro.controls.daq.oac.clients.tor910;

import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.db.DbServer;

/**
 * Writes the averaged positions, averaged intensities, rms values and position
 * validation of the 8GeV Bpm data to the gev8_bpm database tables.
 * 
 * @see Tor910
 * @see PbarExtractionAcnetNames
 * 
 */
public class PbarExtractionBPMDataBase implements DbServer.Constants
{
	/** debugging */
	public static boolean classBugs = false;

	/**
	 * Source of every value written; set in the constructor and only read by writeDataBaseRecord.
	 */
	PbarExtractionBPMData pbarExtractionBPMData = (PbarExtractionBPMData) null;

	/** clientLog is used to pass status/error info to main Starter display */
	private OpenAccessClientLog clientLog = null;

	/**
	 * A:APSHOT shows which shot this data corresponds to
	 */
	private double a_apshot;

	/**
	 * Constructor that initializes private member variable(s)
	 * 
	 * @param data
	 * @param log
	 * @param apShot
	 */
	public PbarExtractionBPMDataBase(final PbarExtractionBPMData data,
			final OpenAccessClientLog log, final double apShot)
	{
		pbarExtractionBPMData = data;
		clientLog = log;
		// Kept apart from the data object's own a_apshot: this value appears only in log messages,
		// while the inserted rows take their first value from pbarExtractionBPMData.a_apshot.
		a_apshot = apShot;
	}

	/**
	 * Writes one row to each of the four tables through the ADBS server and
	 * stops at the first failure. clientLog is used to pass success or
	 * failure messages to the calculator display.
	 * 
	 */
	public void writeDataBaseRecord()
	{
		// Logged on every call before any statement is built, so it appears even when a later
		// insert fails.
		clientLog.updateReport("PbarExtractionBPMDataBase.writeDataBaseRecord() called");

		if (classBugs)
			System.out.println("Time: " + Tor910.timeStamper()
					+ " writeDataBaseRecord()");
		// Each of these arrays must hold at least ALL_8GEV_BPM_DETECTORS entries, because the
		// insert loops count to that constant while the debug loops below use each array's own
		// length.
		double[] avgPositions = pbarExtractionBPMData.avgPositionValues;
		double[] avgIntensities = pbarExtractionBPMData.avgIntensityValues;
		double[] rmsValues = pbarExtractionBPMData.rmsValues;
		int[][] positionsValidation = pbarExtractionBPMData.positionsValidation;
		if (classBugs)
		{
			System.out.println("avgPositions\n");
			for (int i = 0; i < avgPositions.length; i++)
				System.out.println("i = " + i + " " + avgPositions[i]);

			System.out.println("\n\navgIntensities\n");
			for (int i = 0; i < avgIntensities.length; i++)
				System.out.println("i = " + i + " " + avgIntensities[i]);

			System.out.println("\n\nrmsValues\n");
			for (int i = 0; i < rmsValues.length; i++)
				System.out.println("i = " + i + " " + rmsValues[i]);
		}

		StringBuffer command = (StringBuffer) null;

		// Average positions row
		 command = new StringBuffer("insert into appdb.bpmowner.gev8_bpm_avg_positions values ( "
		 +pbarExtractionBPMData.a_apshot + ", ");

		 if(classBugs)
			 System.out.println("Average positions\n");
		
		 // Appends a comma after every value except index 68, so with 69 detectors the row reads (
		 // shot, v0, v1, ..., v68 ) with 70 values in all.
		 for(int i = 0; i < PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS; i++ )
		 {
		 if(classBugs)
			 System.out.println("i = " +  i + " " + avgPositions[i]);
		 // StringBuffer.append(double) writes Double.toString text, so 0.00012 goes into the
		 // statement as 1.2E-4.
		 command.append(avgPositions[i]);
		 if( i <  PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS - 1 )
		  command.append(", ");
		 }
		 command.append(" )");
		
		 if(classBugs)
		  System.out.println(command);
		
		 // On any exception the stack trace is printed, troubleReport is sent and the method
		 // returns, so the later tables are skipped while rows already inserted stay in place.
		 try
		 {
		  ADBS.executeUpdate(command.toString());
		 if(classBugs)
		   System.out.println("Time: " + Tor910.timeStamper() + "Database record bpm positions table written to sucessfully");
		
		 clientLog
		   .updateReport("Database record bpm positions table written to sucessfully for A:APSHOT: " +
				 a_apshot);
		 }
		 catch (Exception e)
		 {
		  e.printStackTrace();
		  clientLog
		   .troubleReport("Error writting database record bpm positions for A:APSHOT: "
		   + a_apshot);
		  return;
		 }

		// Intensities row
		command = new StringBuffer(
				"insert into appdb.bpmowner.gev8_bpm_avg_intensities values ( "
				+ pbarExtractionBPMData.a_apshot + ", ");

		 if(classBugs)
			 System.out.println("Average intensities\n");

		 for(int i = 0; i < PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS; i++ )
		 {
		 if(classBugs)
			 System.out.println("i = " +  i + " " +avgIntensities[i]);
		 command.append(avgIntensities[i]);
		 if( i < PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS - 1 )
		  command.append(", ");
		 }
		 command.append(" )");


		 if(classBugs)
			 System.out.println(command);

		 try
		 {
		 ADBS.executeUpdate(command.toString());
		 if(classBugs)
		     System.out.println("Time: " + Tor910.timeStamper() + " Database record bpm intensities table written to sucessfully");

		 clientLog
		        .updateReport("Database record bpm intensities table written to sucessfully for A:APSHOT: " +
		            a_apshot);
		 }
		 catch (Exception e)
		 {
		 e.printStackTrace();
		 clientLog
		    .troubleReport("Error writting database record bpm intensities for A:APSHOT: "
		    +  a_apshot);
		 return;
		 }

		// Rms values row
		command = new StringBuffer(
				"insert into appdb.bpmowner.gev8_bpm_rms_values values ( "
						+ pbarExtractionBPMData.a_apshot + ", ");

		 if(classBugs)
			 System.out.println("Rms values\n");

		 for(int i = 0; i < PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS; i++ )
		 {
		 if(classBugs)
		        System.out.println("i = " +  i + " " + rmsValues[i]);
		 command.append(rmsValues[i]);
		 if( i < PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS - 1 )
		     command.append(", ");
		 }
		 command.append(" )");

		 if(classBugs)
		 System.out.println(command);

		 try
		 {
		 ADBS.executeUpdate(command.toString());
		 if(classBugs)
		     System.out.println("Time: " + Tor910.timeStamper() + " Database record bpm rms values table written to sucessfully");

		 clientLog
		    .updateReport("Database record bpm rms values table written to sucessfull for A:APSHOT: " +
		         a_apshot);
		 }
		 catch (Exception e)
		 {
		 e.printStackTrace();
		 clientLog
		        .troubleReport("Error writting database record bpm rms values for A:APSHOT: " +
		             a_apshot);
		 return;
		 }

		// Position Validate row
		int startTime = (int) pbarExtractionBPMData.a_extrti;
		int stopTime = (int) pbarExtractionBPMData.a_extrtf;

		// This row has five leading values before the 69 detector values, 74 in all.
		command = new StringBuffer(
				"insert into appdb.bpmowner.gev8_bpm_pos_validate values ( "
						+ pbarExtractionBPMData.a_apshot + ", "
						+ pbarExtractionBPMData.a_shtnum + ", "
						+ pbarExtractionBPMData.a_extith + ", " + startTime
						+ ", " + stopTime + ", ");

		if(classBugs)
			System.out.println("Positions validate\n");

		for (int i = 0; i < PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS; i++)
		{
			if(classBugs)
				System.out.println("i = " + i + " " + positionsValidation[i]);
			// Only column 0 of each detector's validation row is written; if a_shtnum was below 1
			// that column does not exist, and the read throws ArrayIndexOutOfBoundsException
			// outside any try, so it reaches the caller.
			command.append(positionsValidation[i][0]);
			if (i < PbarExtractionBPMData.ALL_8GEV_BPM_DETECTORS - 1)
				command.append(", ");
		}
		command.append(" )");

		if(classBugs)
			System.out.println(command);

		try
		{
			ADBS.executeUpdate(command.toString());
			if(classBugs)
				System.out.println("Time: " + Tor910.timeStamper() + " Database record bpm position validate table written to sucessfully");
			clientLog
					.updateReport("Database record bpm position validate table written to sucessfully for A:APSHOT: "
							+ a_apshot);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			clientLog
					.troubleReport("Error writting database record position validate values for A:APSHOT: "
							+ a_apshot);
			return;
		}

	}

	/**
	 * Get classBugs attribute
	 * 
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}

	/**
	 * Set classBugs attribute
	 */
	public static void setClassBugs(boolean onOff)
	{
		// Static, so the switch applies to every instance at once.
		classBugs = onOff;
	}

} // end of class
