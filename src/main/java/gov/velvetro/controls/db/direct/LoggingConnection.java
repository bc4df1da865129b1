/*
 * Extends UserConnection so each statement it creates is also wrapped in a logging statement that
 * reports timing to ClientDatabaseStatistics. The superclass call runs first, so the logging
 * wrapper sits outside whatever the superclass returns.
 */
package gov.velvetro.controls.db.direct;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Statement;

/*
 * Wrap a ReusableConnection, to provide logging of
 * ClientDatabaseStatistics.
 */
public class LoggingConnection extends UserConnection {
	protected LoggingConnection(ReusableConnection rc) {
		super(rc);
	}

	@Override
	protected Statement createStatement(Statement s) {
		return new LoggingStatement(super.createStatement(s));
	}

	@Override
	protected PreparedStatement prepareStatement(PreparedStatement ps, String sql) {
		// The SQL text goes to both layers so the logging wrapper can report it with each
		// execution.
		return new LoggingPreparedStatement(super.prepareStatement(ps, sql), sql);
	}

	@Override
	protected CallableStatement prepareCall(CallableStatement cs, String sql) {
		return new LoggingCallableStatement(super.prepareCall(cs, sql), sql);
	}
}
