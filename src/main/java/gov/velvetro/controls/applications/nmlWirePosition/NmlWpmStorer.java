/*
 * Stores one snapshot of wire position readings as a new row in the nml_wpm_data table, and is
 * built to run as a background task. The constructor captures the record id, description,
 * timestamp text and a copy of the readings. run builds one INSERT from them, and only when that
 * succeeds does it report completion, rebuild SaveFile's lists and call
 * NmlWirePosition.addChooserEntry.
 */
package gov.velvetro.controls.applications.nmlWirePosition;

import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Arrays;

public class NmlWpmStorer implements Runnable, DbServer.Constants {
	
	/**
	 * Holds 28 readings in column order: seven horizontal positions, seven vertical positions,
	 * seven intensities, then seven v_off values.
	 */
	private double[] valuesToSave = new double[28];
	private final int newRec;
	private final String file_desc;
	private final String idate;
	
	public NmlWpmStorer(int id, String desc, String date, double[] vals) {
		newRec = id;
		file_desc = desc;
		idate = date;
		// The copy lets the caller refill its own array right after handing it over. vals needs at
		// least 28 entries, or run throws ArrayIndexOutOfBoundsException while building the
		// statement.
		valuesToSave = Arrays.copyOf(vals, vals.length);

	}
	
	public void sendMessage(String message) {
		NmlWirePosition.setMessage(message, Color.cyan);
	}

	// doubles single quotes so text can sit inside a quoted SQL literal
	private static String quoteSql(String text) {
		// For example, O'Neil becomes O''Neil. A null input returns null, which the concatenation
		// in run writes as the text null.
		return text == null ? null : text.replace("'", "''");
	}

	@Override
	public void run() 
	{
		try {
			ADBS.execute("INSERT INTO apvdb.slackey.nml_wpm_data "
				+ "(file_id,file_desc,file_date,h_pos1,h_pos2,h_pos3,h_pos4,h_pos5,h_pos6, h_pos7 ,v_pos1, v_pos2,"
				+ "v_pos3, v_pos4 ,v_pos5,v_pos6,v_pos7, int1, int2, int3, int4, int5, int6, int7,v_off1, v_off2,"
				+ "v_off3, v_off4 ,v_off5, v_off6, v_off7)"
				+ "VALUES(" + newRec + ",'" + quoteSql(file_desc) + "','" + quoteSql(idate) + "',"
				+ valuesToSave[0] + "," + valuesToSave[1] + "," + valuesToSave[2] + ","
				+ valuesToSave[3] + "," + valuesToSave[4] + "," + valuesToSave[5] + ","
				+ valuesToSave[6] + "," + valuesToSave[7] + "," + valuesToSave[8] + ","
				+ valuesToSave[9] + "," + valuesToSave[10] + "," + valuesToSave[11] + ","
				+ valuesToSave[12] + "," + valuesToSave[13] + "," + valuesToSave[14] +","
				+ valuesToSave[15] + "," + valuesToSave[16] + "," + valuesToSave[17] + ","
				+ valuesToSave[18] + "," + valuesToSave[19] + "," + valuesToSave[20] + ","
				+ valuesToSave[21] + "," + valuesToSave[22] + "," + valuesToSave[23] + ","
				+ valuesToSave[24] + "," + valuesToSave[25] + "," + valuesToSave[26] + ","
				+ valuesToSave[27] + ")");
			
		} catch (SQLException ex) {
			System.out.println("Database save failed ex ="
					+ ex.getMessage());
			sendMessage("saving incomplete, database save failed");
			// Returning here skips the list refresh, so the lists change only after a row was
			// written.
			return;
		}
		sendMessage("saving complete");
		SaveFile.updateDirectory();
		NmlWirePosition.addChooserEntry();
	}
}
