/*
 * Builds a UniversalServer for a named Sybase or PostgreSQL database from a Properties
 * configuration. When Util.useDirect accepts the configuration, it wraps the vendor's server
 * instance in a PooledServer and a UniversalServerImpl. That UniversalServerImpl gets a Cache
 * callback that turns each JDBC ResultSet into vendor-specific ResultSetData. Otherwise it returns
 * a servlet-backed server whose wire format comes from the ServletServer.format property. The two
 * factory methods differ only in the vendor classes they use and in that the Sybase one is
 * synchronized.
 */
package gov.velvetro.controls.db;

import gov.velvetro.controls.db.common.UniversalServer;
import gov.velvetro.controls.db.direct.PooledServer;
import gov.velvetro.controls.db.direct.PostgreSQLServer;
import gov.velvetro.controls.db.direct.SybaseServer;
import gov.velvetro.controls.db.direct.UniversalServerImpl;
import gov.velvetro.controls.db.resultset.PostgreSQLResultSetData;
import gov.velvetro.controls.db.resultset.ResultSetData;
import gov.velvetro.controls.db.resultset.SybaseResultSetData;
import gov.velvetro.controls.db.util.Util;
import gov.velvetro.controls.db.xml.BinaryServletServer;
import gov.velvetro.controls.db.xml.LongXMLServletServer;
import gov.velvetro.controls.db.xml.ShortXMLServletServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class UniversalServerFactory {

	/**
	 * Private so the class is used only through its static factory methods.
	 */
	private UniversalServerFactory() { }

	/**
	 * Synchronized on the factory class, so concurrent Sybase lookups run one at a time; the
	 * PostgreSQL method takes no such lock.
	 */
	public static synchronized UniversalServer getSybaseServer(String name, Properties config) {
		if (Util.useDirect(config)) {
			return new UniversalServerImpl(
					new PooledServer(config, SybaseServer.getInstance(name, config)),
						new UniversalServerImpl.Cache() {
							// Called per ResultSet to convert it into Sybase-specific data.
							public ResultSetData get(ResultSet rs) throws SQLException {
								return SybaseResultSetData.getInstance(rs);
							}
						});
		}
		else {
			// Chooses the servlet format: "binary" and "shortXML" pick their own servers, and any
			// other value, including a missing (null) property, falls through to
			// LongXMLServletServer; comparing on the literal keeps a null value from throwing.
			String format = config.getProperty("ServletServer.format");

			if ("binary".equals(format)) {
				return new BinaryServletServer(name, config);
			}
			else if ("shortXML".equals(format)) {
				return new ShortXMLServletServer(name, config);
			}
			else {
				return new LongXMLServletServer(name, config);
			}
		}
	}

	public static UniversalServer getPostgreSQLServer(String name, Properties config) {
		if (Util.useDirect(config)) {
			return new UniversalServerImpl(
					new PooledServer(config, PostgreSQLServer.getInstance(name, config)),
						new UniversalServerImpl.Cache() {
							public ResultSetData get(ResultSet rs) throws SQLException {
								return PostgreSQLResultSetData.getInstance(rs);
							}
						});
		}
		else {
			// Same format choice as the Sybase method: anything other than "binary" or "shortXML"
			// gives the long XML server.
			String format = config.getProperty("ServletServer.format");

			if ("binary".equals(format)) {
				return new BinaryServletServer(name, config);
			}
			else if ("shortXML".equals(format)) {
				return new ShortXMLServletServer(name, config);
			}
			else {
				return new LongXMLServletServer(name, config);
			}
		}
	}
}
