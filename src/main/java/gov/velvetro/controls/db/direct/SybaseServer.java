/*
 * Supplies AbstractServer with the Sybase JDBC driver, the SQLState code it returns from
 * getSQLFail, and a URL built from properties.
 */
package gov.velvetro.controls.db.direct;

import com.sybase.jdbc3.jdbc.SybDriver;

import java.sql.Driver;
import java.util.Properties;

public class SybaseServer extends AbstractServer {
	private static final Driver driver = new SybDriver();
	
    private SybaseServer(String name, String url, Properties properties) {
        super(name, url, properties);
    }

	@Override
	protected Driver getJDBCDriver() {
		return driver;
	}
	
	@Override
	protected String getSQLFail() {
		return "JZ00L";
	}

    public static SybaseServer getInstance(String name, Properties properties) {
    	return new SybaseServer(
    			name, 
    			properties.getProperty("SybaseServer.url").
    			replace("<host>",properties.getProperty("SybaseServer.host."+name,name.toLowerCase())),
    			properties
    			);
    }
}
