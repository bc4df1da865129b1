/*
 * Supplies AbstractServer with the PostgreSQL JDBC driver, the SQLState code it returns from
 * getSQLFail, and a URL filled in from properties.
 */
package gov.velvetro.controls.db.direct;

import java.util.Properties;

import org.postgresql.Driver;

public class PostgreSQLServer extends AbstractServer {
	/**
	 * One driver instance is shared by every server built by this class.
	 */
	private static final java.sql.Driver driver = new Driver();
	
    private PostgreSQLServer(String name, String url, Properties properties) {
        super(name, url, properties);
    }

	@Override
	protected java.sql.Driver getJDBCDriver() {
		return driver;
	}
	
	@Override
	protected String getSQLFail() {
		return "28P01";
	}

    public static PostgreSQLServer getInstance(String name, Properties properties) {
    	return new PostgreSQLServer(
    			name, 
    			properties.getProperty("PostgreSQLServer.url").
    			replace("<host>",properties.getProperty("PostgreSQLServer.host."+name,"localhost")).
    			replace("<database>",properties.getProperty("PostgreSQLServer.database."+name,"template1")),
    			properties
    			);
    }
}
