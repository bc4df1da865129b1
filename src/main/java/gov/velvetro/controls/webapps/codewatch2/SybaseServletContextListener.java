/*
 * Same startup and shutdown as the other listener, but for Sybase servers with datalog turned off.
 * The subclasses ADBS and BDBS publish under upper-case names. Attribute names are case-sensitive,
 * so these never replace the lower-case adbs attribute that UserNameFilter reads.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.direct.PooledServer;
import gov.velvetro.controls.db.direct.SybaseServer;
import gov.velvetro.controls.db.direct.UniversalServerImpl;
import gov.velvetro.controls.db.resultset.ResultSetData;
import gov.velvetro.controls.db.resultset.SybaseResultSetData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Abstract with a private constructor, so only the nested subclasses can be instantiated.
 */
public abstract class SybaseServletContextListener implements ServletContextListener {
  
  public static class ADBS extends SybaseServletContextListener { public ADBS() { super("ADBS"); } }
  
  public static class BDBS extends SybaseServletContextListener { public BDBS() { super("BDBS"); } }
  
  private final String name;
  private PooledServer server;
  
  private SybaseServletContextListener(final String name) {
    this.name = name;
  }
  
  public void contextInitialized(final ServletContextEvent event) {
    final Properties pooledProp = gov.velvetro.controls.db.util.Util.getDbProperties();
    // These settings go into the properties before PooledServer and the named server read them.
    pooledProp.setProperty("SybaseServer.allowDatalog", "false");
    pooledProp.setProperty("SybaseServer.connect_property.applicationname", "servlet");
    server = new PooledServer(pooledProp, SybaseServer.getInstance(name, pooledProp));
    
    // Result sets read through the published server are turned into ResultSetData by the Sybase
    // factory.
    event.getServletContext().setAttribute(name, new UniversalServerImpl(server, new UniversalServerImpl.Cache() {
      @Override
      public ResultSetData get(final ResultSet result) throws SQLException { return SybaseResultSetData.getInstance(result); }
    }));
  }
  
  public void contextDestroyed(final ServletContextEvent event) {
    // The pool is shut down before the attribute is removed.
    server.shutdown();
    event.getServletContext().removeAttribute(name);
  }
}
