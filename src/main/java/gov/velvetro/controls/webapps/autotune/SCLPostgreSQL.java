/*
 * Registers a pooled PostgreSQL server under a fixed context attribute name for the web app's
 * lifetime, and shuts it down on context end. Only the three nested subclasses can be created,
 * because the constructor that sets the name is private. Each of them has the public no-argument
 * constructor a servlet container needs.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.direct.PooledServer;
import gov.velvetro.controls.db.direct.PostgreSQLServer;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SCLPostgreSQL implements ServletContextListener {
    public static class ADBS extends SCLPostgreSQL {
        public ADBS() {
            super("adbs");
        }
    }
    public static class ELOG extends SCLPostgreSQL {
        public ELOG() {
            super("elog");
        }
    }
    public static class SRDB extends SCLPostgreSQL {
        public SRDB() {
            super("srdb");
        }
    }
    
    private ServletContext servletContext;
    private Logger logger;
    private final String name;
    private PooledServer server;
    
    private SCLPostgreSQL(String name) {
        this.name = name;
    }
    
    public void contextInitialized(ServletContextEvent event) {
        servletContext = event.getServletContext();
        logger = (Logger)servletContext.getAttribute("Logger");
        logger.info(this.getClass().getName() + " initializing");
        initialize();
    }

    public void contextDestroyed(ServletContextEvent event) {
        logger.info(this.getClass().getName() + " ending");
        destroy();
        servletContext = null;
    }

    private void initialize() {
        Properties props = gov.velvetro.controls.db.util.Util.getDbProperties();
        // Labels these connections with the application name autotune before the server is built.
        props.setProperty("PostgreSQLServer.connect_property.applicationname", "autotune");

        server = new PooledServer(props, PostgreSQLServer.getInstance(name, props));
        // The name is also the attribute key; for example, ADBS is stored under "adbs", where
        // SCLParameters reads it.
        servletContext.setAttribute(name, server);
    }

    private void destroy() {
        // Closes the pool before the attribute is removed.
        server.shutdown();
        servletContext.removeAttribute(name);
    }

}
