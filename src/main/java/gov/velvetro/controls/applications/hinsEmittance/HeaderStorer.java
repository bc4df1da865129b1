/*
 * Writes one header row per scan into hins_emScan_header. setupHeaderStorer must run first: it
 * takes settings 7–9 when hzOrVt is 0 and 10–12 otherwise, trims and quote-escapes the
 * description, and records the id, type and date. run then does the insert, so the object can be
 * given to a thread. Errors go to HinsEmittance.displayMessage.
 */
package gov.velvetro.controls.applications.hinsEmittance;

import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Arrays;

public class HeaderStorer implements Runnable, DbServer.Constants {
	private int type;
	private double[] headerValues;
	private int newRec;
	/**
	 * The 29-character cap is lowered to a shorter description's length and stays lowered for
	 * later calls on the same object.
	 */
	private int maxStringLength = 29;
	private String file_desc;
	private String idate;

	{
		type = 1;
		headerValues = new double[3];
		newRec = 0;
		for (int i = 0; i < 3; i++) {
			headerValues[i] = 0.0;

		}
	}

	public void sendMessage(String message) {
		HinsEmittance.displayMessage(message);
	}

	public void setupHeaderStorer(int id, String desc, String date,
			int hzOrVt, double[] settings) {
		if (hzOrVt == 0) {
			headerValues = Arrays.copyOfRange(settings, 7, 10);

		} else {
			headerValues = Arrays.copyOfRange(settings, 10, 13);
		}

		if (desc.length() < maxStringLength) {
			maxStringLength = desc.length();
		}
		newRec = id;
		type = hzOrVt;
		// quotes are doubled so the description stays inside its SQL literal
		file_desc = new StringBuffer(desc).substring(0, maxStringLength).replace("'", "''");
		idate = date;
		System.out.println("headerValues[0] =" + headerValues[0]
				+ "\theaderValues[1]=" + headerValues[1]);
		System.out.println("newRec =" + id);
	};

	public void run() {

		try {
			ADBS.execute("INSERT INTO apvdb.emuser.hins_emScan_header ("
					+ "scan_id,file_desc,file_date,type,slit_start,no_slit_steps,slit_stepsize)"
					+ " VALUES(" + newRec + ",'" + file_desc + "','" + idate
					+ "'," + type + "," + headerValues[0] + ","
					+ headerValues[1] + "," + headerValues[2] + ")");
		} catch (SQLException ex) {
			sendMessage("Database SQL error =" + ex.getMessage());
			sendMessage("saving incomplete, header save failed");

		}

	}

}
