/*
 * On context startup, builds a pooled database server and publishes it as a servlet context
 * attribute under the instance's name; on shutdown it stops the pool and removes the attribute.
 * The ELOG, ADBS and SRDB subclasses each fix a lower-case name so they can be registered by
 * class, and the private constructor allows no other names.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.direct.PooledServer;
import gov.velvetro.controls.db.direct.PostgreSQLServer;
import gov.velvetro.controls.db.direct.UniversalServerImpl;
import gov.velvetro.controls.db.resultset.PostgreSQLResultSetData;
import gov.velvetro.controls.db.resultset.ResultSetData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class PostgreSQLServletContextListener implements ServletContextListener {
  
  public static class ELOG extends PostgreSQLServletContextListener { public ELOG() { super("elog"); } }
  
  public static class ADBS extends PostgreSQLServletContextListener { public ADBS() { super("adbs"); } }
  
  public static class SRDB extends PostgreSQLServletContextListener { public SRDB() { super("srdb"); } }
  
  private final String name;
  private PooledServer server;
  
  private PostgreSQLServletContextListener(final String name) {
    this.name = name;
  }
  
  public void contextInitialized(final ServletContextEvent event) {
    final Properties pooledProp = gov.velvetro.controls.db.util.Util.getDbProperties();
    // The shared properties get an application name before the pool and the named server are built
    // from them.
    pooledProp.setProperty("PostgreSQLServer.connect_property.applicationname", "servlet");
    server = new PooledServer(pooledProp, PostgreSQLServer.getInstance(name, pooledProp));
    
    // Result sets read through the published server are turned into ResultSetData by the
    // PostgreSQL factory.
    event.getServletContext().setAttribute(name, new UniversalServerImpl(server, new UniversalServerImpl.Cache() {
      @Override
      public ResultSetData get(final ResultSet result) throws SQLException { return PostgreSQLResultSetData.getInstance(result); }
    }));
  }
  
  public void contextDestroyed(final ServletContextEvent event) {
    // server is only assigned in contextInitialized, so this relies on startup having run first.
    server.shutdown();
    event.getServletContext().removeAttribute(name);
  }
}
