/*
 * Contract for a database server that opens JDBC connections per user and reports its statistics
 * and logged exceptions.
 */
package gov.velvetro.controls.db.common;

import java.sql.Connection;
import java.sql.SQLException;

public interface DirectServer {
	Connection getConnection(String user, String password) throws SQLException;
	boolean allowDatalog();
	String getStatistics();
	ExceptionLog getExceptionLog();
}
