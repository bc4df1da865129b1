/*
 * Writes each loggable java.util.logging record as one row of daqlog.logger_acquire through the
 * DbServer found under "adbs". publish reads user, account, node and service from the record
 * parameters by position. It quotes the text columns with DbServer.PQLQuote and forces the numeric
 * columns through numericOrZero. The static classBug flag controls both the record dump and every
 * message printed by pt.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.db.DbServer;

import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class SecurityLogHandler extends Handler implements DbServer.Constants {
	public SecurityLogHandler() {
		// With level ALL, isLoggable rejects a record only through a filter or when the record is
		// null.
		this.setLevel(Level.ALL);
	}
	/**
	 * close and flush do nothing because publish keeps no buffer or connection; each record goes
	 * to the database at once.
	 */
	@Override
	public void close() throws SecurityException {
	}

	@Override
	public void flush() {
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			pt("unloggable record = " + record );
			
			return;
		}
		// Parameters are read by position: 0 user name, 1 account, 2 node, 3 service. A null array
		// or a missing or null entry gives an empty user name and 0 for the numeric columns.
		Object[] parameters = record.getParameters();
		// The dump shows the raw message from getMessage, so its placeholders stay unformatted.
		if (classBug) {
			StringBuffer sb = new StringBuffer();
			sb.append("-------Logger------\r\n");
			sb.append("Level : " + record.getLevel() + "\r\n");
			sb.append("Logger name : " + record.getLoggerName() + "\r\n");
			sb.append("ResourceBundle : " + record.getResourceBundleName()
					+ "\r\n");
			sb.append("message : " + record.getMessage() + "\r\n");
			sb.append("time : " + new Date(record.getMillis()) + "\r\n");
			if (parameters != null) {
				sb.append("\tparameter : " + parameters.length + "\r\n");
				for (int i = 0; i < parameters.length; i++) {
					sb.append("\t" + i + " parameter = " + parameters[i]
							+ "\r\n");
				}
			} else {
				sb.append("\tparameter is null" + "\r\n");
			}
			sb.append("source class: " + record.getSourceClassName() + "\r\n");
			sb.append("source method: " + record.getSourceMethodName() + "\r\n");
			// Only the thrown message is shown, not the stack trace, and an empty string when
			// nothing was thrown.
			sb.append("Exception : "
					+ (record.getThrown() == null ? "" : record.getThrown()
							.getMessage()) + "\r\n");
			sb.append("-------------------" + "\r\n");

			pt(sb.toString());
		}
		// to new log table	
		String userName, account, node, service;
		// Example: parameters {"op1", 42} give userName "op1" and account "42", with node and
		// service both "0".
		userName = (parameters == null || parameters.length < 1 ? "" : (parameters[0] == null ? "" : parameters[0] == "" ? "" : parameters[0] + ""));
		account = (parameters == null || parameters.length < 2 ? "0" : (parameters[1] == null ? "0" : parameters[1] == "" ? "0" : parameters[1] + ""));
		node = (parameters == null || parameters.length < 3 ? "0" : (parameters[2] == null ? "0" : parameters[2] == "" ? "0" : parameters[2] + ""));
		service = (parameters == null || parameters.length < 4 ? "0" : (parameters[3] == null ? "0" : parameters[3] == "" ? "0" : parameters[3] + ""));
		// these columns are written unquoted, so only plain numbers may pass
		account = numericOrZero(account);
		node = numericOrZero(node);
		service = numericOrZero(service);
		
		final String LOGGER_TABLE = "daqlog.logger_acquire";
		StringBuffer sql = new StringBuffer();
		sql.append("insert into " + LOGGER_TABLE
				+ " (source_class,source_method,message,daq_user,account,node,service,log_level) values(");
		sql.append(DbServer.PQLQuote(record.getSourceClassName()));
		sql.append("," + DbServer.PQLQuote(record.getSourceMethodName()));
		sql.append("," + DbServer.PQLQuote(record.getMessage()));
		sql.append("," + DbServer.PQLQuote(userName));
		sql.append("," + account);
		sql.append("," + node);
		sql.append("," + service);
		sql.append("," + DbServer.PQLQuote(record.getLevel().toString()));
		sql.append(")");
		
		// The server is looked up on every publish, and any exception from the lookup or the
		// insert is only passed to pt, so with classBug off a failed row is dropped silently.
		String url = "adbs";
		try {
			DbServer dbServer = DbServer.getDbServer(url);
			dbServer.executeUpdate(sql.toString());
		} catch (Exception e) {
			pt("exception : " + e.getMessage());
		}
	}

	/**
	 * An optional minus sign and then at least one digit are accepted, so "-5" passes while "",
	 * "3.5" or "12a" become "0"; the length is not limited.
	 */
	private static String numericOrZero(String s) {
		return s.matches("-?\\d+") ? s : "0";
	}

	// -------------static area
	public static boolean classBug = false;

	/**
	 * Prints only while classBug is true, so all output from this class is silent by default.
	 */
	public static void pt(String s) {
		if (classBug) {
			System.out.println(s);
		}
	}

	// ------------------------
}
