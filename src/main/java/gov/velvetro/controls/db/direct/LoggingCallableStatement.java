/*
 * Wraps a callable statement so that its three no-argument execute methods are timed. Each
 * duration is reported with the statement's SQL text to ClientDatabaseStatistics. The report is
 * sent in a finally block, so it goes out whether the call returns or throws.
 */
package gov.velvetro.controls.db.direct;

import gov.velvetro.controls.db.ClientDatabaseStatistics;
import gov.velvetro.controls.db.util.Duration;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoggingCallableStatement extends DelegatingCallableStatement {

	private final String sql;

	/**
	 * The SQL text is kept only for the statistics reports.
	 */
	public LoggingCallableStatement(CallableStatement callableStatement, String sql) {
		super(callableStatement);
		this.sql = sql;
	}

	@Override
	public boolean execute() throws SQLException {
		// Timing starts before the call, so the delta covers the whole database round trip,
		// including any failure.
		Duration duration = new Duration();
		try {
			return super.execute();
		}
		finally {
			ClientDatabaseStatistics.executeSendStats(duration.getDelta(), sql);
		}
	}
	
	@Override
	public ResultSet executeQuery() throws SQLException {
		Duration duration = new Duration();
		try {
			return super.executeQuery();
		}
		finally {
			ClientDatabaseStatistics.executeQuerySendStats(duration.getDelta(), sql);
		}
	}
	
	@Override
	public int executeUpdate() throws SQLException {
		Duration duration = new Duration();
		try {
			return super.executeUpdate();
		}
		finally {
			ClientDatabaseStatistics.executeUpdateSendStats(duration.getDelta(), sql);
		}
	}
}
