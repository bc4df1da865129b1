package gov.velvetro.controls.db.common;

import gov.velvetro.controls.db.resultset.ResultSetData;

import java.sql.SQLException;

/**
 * Runs SQL for a user; isDirect reports whether it uses direct access.
 */
public interface UniversalServer extends DirectServer {
	ResultSetData executeQuery(String user, String password, CharSequence sql) throws SQLException;
	int executeUpdate(String user, String password, CharSequence sql) throws SQLException;
	Object[] execute(String user, String password, CharSequence sql) throws SQLException;
	boolean isDirect();
}
