/*
 * Records DAQ user sessions as rows in acctuser.daq_log on the "adbs" server. beginningLog inserts
 * a row with both timestamps set to now and returns its log id, the value endingLog takes to move
 * end_at. Errors are printed and swallowed, so beginningLog then returns 0.
 */
package gov.velvetro.controls.daq.accountability;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;

public class LoginLog implements Serializable, DbServer.Constants {
	private static final long serialVersionUID = 1L;

	/**
	 * Synchronized so concurrent calls in this JVM cannot interleave their insert and lastval()
	 * read.
	 */
	public static synchronized int beginningLog(DaqUserInterface dui,
			Privileges privileges) {

		int ret = 0;
		int consoleUserId = privileges.getPerson().getConsoleUserId();

		// Invalid privileges still produce a row, marked "Fail".
		String finished = (privileges.isValid() ? "OK" : "Fail");

		try {
			String userNode = dui.getUserNode();
			String userAccountName = dui.getUserAccountName();
			String userName = dui.getUserName();

			// Text values go through PQLQuote, while the numeric user id is concatenated directly.
			String sql = "insert into acctuser.daq_log ("
					+ "cu_console_user_id,computer_name,local_account_name,begin_at, "
					+ "end_at,finished,daquser_name)"
					+ " values (" + consoleUserId + ","
					+ DbServer.PQLQuote(userNode) + ","
					+ DbServer.PQLQuote(userAccountName) + ","
					+ " CURRENT_TIMESTAMP(3), CURRENT_TIMESTAMP(3),"
					+ DbServer.PQLQuote(finished) + ","
					+ DbServer.PQLQuote(userName) + ")";

			DbServer.getDbServer("adbs").executeUpdate(sql);

			/*
			 * Postgres does not hand back the generated key on insert, so an
			 * extra select fetches the log_id just inserted.
			 */
			Connection connect = DbServer.getDbServer("adbs").getConnection();
			try {
				ResultSet resultSet = connect.createStatement().executeQuery("select lastval()");
				resultSet.next();
				ret = resultSet.getInt(1); // get current value of
											// sequence.lastval.
				if (classBugs)
					System.out
							.println("LoginLog.beginningLog()--insert log successful return id = "
									+ ret);
			} finally {
				// Closed in finally so the connection is released even when the query throws.
				connect.close();
			}
		} // end of try
		catch (Exception e) {
			// Any failure leaves ret at 0, meaning no id was obtained.
			e.printStackTrace();
		}
		return ret;

	}
	
	public static void endingLog(int dollar) {
		if (classBugs)
			System.out.println("LoginLog.endingLog()--begin ");
		try {
			// begin_at=begin_at leaves that column unchanged, so only end_at moves; an id matching
			// no row updates nothing.
			String sql = "update acctuser.daq_log set " + "begin_at=begin_at,"
					+ "end_at = CURRENT_TIMESTAMP(3)" + " where log_id = "
					+ dollar;
			/* get db server and execute SQL */
			DbServer.getDbServer("adbs").executeUpdate(sql);
		} // end of try
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	static transient int numReportStatistics = 0;
	/**
	 * When true, beginningLog and endingLog print trace lines to standard output.
	 */
	static transient boolean classBugs = false;

	public static void setClassBugs(boolean newClassBugs) {
		classBugs = newClassBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/** Returns status information as a human readable string. */
	public static String reportStatistics() {
		// Incremented before the check, so after the first call the count is 1 and its line is
		// appended.
		numReportStatistics++;
		StringBuffer buff = new StringBuffer();
		buff.append("\r\nLoginLog statistics:");
		if (numReportStatistics != 0)
			buff.append("\r\n\t" + "numReportStatistics: "
					+ numReportStatistics);
		buff.append("\r\n");
		return buff.toString();
	}

	public String toString() {
		return "LoginLog";
	}

}
