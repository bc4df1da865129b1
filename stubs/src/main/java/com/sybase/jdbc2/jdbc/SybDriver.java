/*
 * Stand-in for the Sybase jConnect JDBC driver under its older name (com.sybase.jdbc2.jdbc.SybDriver): the
 * code of the com.sybase.jdbc3.jdbc.SybDriver stand-in; loading the class registers it with DriverManager,
 * as the driver does.
 */
package com.sybase.jdbc2.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

public class SybDriver extends com.sybase.jdbc3.jdbc.SybDriver {
	static {
		try {
			DriverManager.registerDriver(new SybDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
