/*
 * Stand-in for the Sybase jConnect JDBC driver (com.sybase.jdbc3.jdbc.SybDriver), which no registry serves.
 * There is no Sybase server here: the driver refuses every "jdbc:sybase:" connection, and hands a
 * "jdbc:postgresql:" URL (where a server's settings point at PostgreSQL) on to the PostgreSQL driver.
 */
package com.sybase.jdbc3.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver {
	private final Driver postgres = new org.postgresql.Driver();

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (url != null && url.startsWith("jdbc:postgresql:"))
			return postgres.connect(url, info);
		if (!acceptsURL(url))
			return null;
		throw new SQLException("No Sybase server can be reached: " + url, "JZ00L");
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && (url.startsWith("jdbc:sybase:") || url.startsWith("jdbc:postgresql:"));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 0;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
