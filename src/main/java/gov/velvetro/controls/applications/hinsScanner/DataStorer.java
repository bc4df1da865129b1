package gov.velvetro.controls.applications.hinsScanner;

import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * The DataStorer class copies all the data that is currently in the plots, as well as the settings
 * from the scanner and puts them into new records in the database tables
 * hins_ws_header, hins_ws_data, hins_ws_stats and hins_ws_potSteps.
 *
*/
public class DataStorer implements Runnable, DbServer.Constants{

	private static final int noScanners=4;
	// stores the settings of all the scanners
	private double[][] headerValues = new double[noScanners][10];
	private double[][] centerValues = new double[noScanners][3];
	private double[] slitPositions= new double[noScanners];
	private double[][] potVals = new double[noScanners][400];
	private double[][] locVals = new double[noScanners][400];
	private double[][] beamVals = new double[noScanners][400];
	// stores all the values on all the display's plots: scanner, plot, slice, step

	private double[][][][] plotValues = new double[noScanners][3][20][400];

	// statistics: scanner, wire, type (amp, cnt, rms), slice
	private double[][][][] statValues = new double[noScanners][3][3][20];

	private int newRec;
	private boolean[] flags = new boolean[noScanners];
	private final String  file_desc;
	private final String idate;

	//********* Constructor ***********//

	public DataStorer(int id, boolean[] saveFlags, String desc, String date, double[][] hVals, double[][] cVals, double[][][][] pVals,double[][][][] sVals, double[][] potReadings, double[][] locCounts, double[] sPos, double[][] beam){
		// Only the outer arrays are copied. The rows are the arrays passed in.
		flags = Arrays.copyOf(saveFlags, saveFlags.length);
		headerValues = Arrays.copyOf(hVals, hVals.length);
		centerValues = Arrays.copyOf(cVals, cVals.length);
		slitPositions= Arrays.copyOf(sPos, sPos.length);
		potVals = Arrays.copyOf(potReadings, potReadings.length);
		locVals = Arrays.copyOf(locCounts, locCounts.length);
		beamVals = Arrays.copyOf(beam, beam.length);
		plotValues = Arrays.copyOf(pVals, pVals.length);
		statValues = Arrays.copyOf(sVals, sVals.length);
		newRec = id;
		file_desc = desc;
		idate = date;
	} // end constructor

	// doubles single quotes so text can be placed inside an SQL string literal
	private static String sqlText(String s)
	{
		// A null passes through unchanged, and concatenation then writes the text null inside the
		// quotes.
		return s == null ? null : s.replace("'", "''");
	}

	public void sendMessage(String message)
	{
		HinsScanner.dataSaver.sendMessage(message);
	}
	public void run() {

		for(int i=0; i < flags.length; i++)
		{
			// newRec advances only for flagged scanners. Starting from id 10 with flags
			// {true,false,true,true}, scanners 1, 3 and 4 get ids 10, 11 and 12.
			if(flags[i])
			{
				// ****SAVE VALUES TO DATABASE**** //
				// File id (newRec) associates data with settings
				// STORE header values to header table
		 		//No transactions needed
		 			try {
				// The columns start to t_avg take headerValues[i][0..6] in order. Every row
				// carries the slit positions of all four scanners. If this insert fails, the data,
				// stats and pot rows are still written.
				ADBS.execute("INSERT INTO apvdb.jdoe.hins_ws_header " +
							 "(file_id,scanner,file_desc,file_date,start,size,steps,shots,slices,width," +
							 "t_avg,v_cnt,h_cnt,d_cnt,h_slit_pos,h_slit_cnt,v_slit_pos,v_slit_cnt) VALUES(" + newRec + ","+
							 (i+1) + ",'" + sqlText(file_desc) + "','" + sqlText(idate) + "'," + headerValues[i][0] + "," + headerValues[i][1] + "," +
							 headerValues[i][2] + "," + headerValues[i][3] + "," + headerValues[i][4] + "," +
							 headerValues[i][5] + "," + headerValues[i][6] + "," + centerValues[i][0] + "," +
							 centerValues[i][1] + "," + centerValues[i][2] + "," +
							 slitPositions[0] + "," + slitPositions[1] + "," + slitPositions[2] + "," + slitPositions[3] + ")" );
			} catch (SQLException ex) {
				sendMessage("saving incomplete, header save failed" + ex.getMessage());
			} // end catch					
			
			// STORE waveform data to database
			 		// Use transactions
			StringBuilder data = new StringBuilder();
		 		
		 		// headerValues[i][4] is the slice count and [2] the step count. For example, 3
		 		// slices and 100 steps give 300 inserts in one batch.
		 		for (int j = 0; j < headerValues[i][4]; j++) //seperate by wire
				{
		 			for(int k=0; k < headerValues[i][2]; k++)//seperate by step
					{
		 				data.append("INSERT INTO apvdb.jdoe.hins_ws_data " +
							"(file_id,scanner, step, slice_no, v_val,h_val,d_val)" +
							"VALUES (" + newRec + "," + (i+1) + "," + k + "," + j + "," +
							plotValues[i][0][j][k] + "," + plotValues[i][1][j][k] + "," + plotValues[i][2][j][k] + ")" );
					}
				}
		 		try {
					// The whole batch is sent in one execute call between BEGIN and COMMIT. With
					// no slices, only the BEGIN and COMMIT are sent.
					ADBS.execute("BEGIN TRANSACTION " + data + " COMMIT TRANSACTION");

				} catch (SQLException ex) {
					System.out.println("Database SQL error = "+ ex.getMessage());
					sendMessage("saving incomplete, data save failed");
				} // end catch


			// STORE Statistical data to database
				// Use Transactions
			StringBuilder stats = new StringBuilder();
			 for(int k=0; k < headerValues[i][4]; k++)
				{
		 			stats.append("INSERT INTO apvdb.jdoe.hins_ws_stats " +
						"(file_id,scanner, slice_no, v_amp,h_amp,d_amp,v_cnt,h_cnt,d_cnt,v_rms,h_rms,d_rms)" +
						"VALUES (" + newRec + "," + (i+1) + "," + k + "," +
						statValues[i][0][0][k] + "," + statValues[i][1][0][k] + "," + statValues[i][2][0][k] + "," +
						statValues[i][0][1][k] + "," + statValues[i][1][1][k] + "," + statValues[i][2][1][k] + "," +
						statValues[i][0][2][k] + "," + statValues[i][1][2][k] + "," + statValues[i][2][2][k] + ")" );
		 		}

			 	try{
		 			ADBS.execute("BEGIN TRANSACTION " + stats + " COMMIT TRANSACTION");
		 		}
				 catch (SQLException ex) {
					 sendMessage("SQL error =" + ex.getMessage());
		 		}

				 // STORE potentiometer readings and location counters to database
					// Use transactions
				StringBuilder potSteps = new StringBuilder();
				for(int j=0; j<400; j++)
				{
					// Only steps with a positive pot reading are stored. The step column keeps the
					// array index j, so stored steps may have gaps.
					if(potVals[i][j] > 0.0)
					{
						potSteps.append("INSERT INTO apvdb.jdoe.hins_ws_potSteps " +
							"(file_id,scanner, step, pot_reading, loc_cnt, beam )" +
							"VALUES (" + newRec + "," + (i+1) + "," + j + "," +
							potVals[i][j] + "," + locVals[i][j] + "," + beamVals[i][j] + ")" );
					}
				}
				try
				{
					ADBS.execute("BEGIN TRANSACTION " + potSteps + " COMMIT TRANSACTION");
				}catch(SQLException ex)
				{
					sendMessage("saving incomplete, pot & loc counter save failed" + ex.getMessage());
				}

				// increment record id for the next saved scanner
				newRec++;
			}

		}
		// Reached after every scanner whether or not any insert failed. The failures were reported
		// by the messages above.
		HinsScanner.dataSaver.updateDirectory();

		sendMessage("saving complete");
		SaveData.saveDone();
	}
}
