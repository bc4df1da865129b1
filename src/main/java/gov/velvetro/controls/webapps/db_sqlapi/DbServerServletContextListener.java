/*
 * At web-application start, builds a pooled database server from the shared database properties
 * and publishes it as the servlet context attribute "server", so code in the same context can
 * fetch it. At shutdown it takes that attribute back, shuts the pool down and removes it. The base
 * listener records the context before calling either method, which is what lets getInitParameter
 * work inside them.
 */
package gov.velvetro.controls.webapps.db_sqlapi;

import gov.velvetro.controls.db.direct.PooledServer;
import gov.velvetro.controls.db.direct.SybaseServer;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

public class DbServerServletContextListener extends AbstractServletContextListener {

    private static final Logger logger = Logger.getLogger(DbServerServletContextListener.class.getName());

    @Override
    public void contextInitialized(ServletContext servletContext) {

        logger.info("ServletContextListener \"" + getClass().getSimpleName() + "\" starting");

        // turn off client database statistics reporting and use the connection pool
        logger.config("Suppressing client database statistics");
        // A system property is JVM-wide, so every component running in this JVM sees this setting,
        // not only this web application.
        System.setProperty("SuppressClientDatabaseStatistics", "true");
        
        // set up the database server

        final Properties properties = gov.velvetro.controls.db.util.Util.getDbProperties();
        // The String overload of getInitParameter returns "servlet" when the context has no
        // SybaseApplicationName parameter.
        properties.setProperty("SybaseServer.connect_property.applicationname",
                this.getInitParameter("SybaseApplicationName", "servlet"));

        final PooledServer server = new PooledServer(properties,
                SybaseServer.getInstance("PROTOSTAR", properties));
        servletContext.setAttribute("server", server);

    }


    @Override
    public void contextDestroyed(ServletContext servletContext) {
        final PooledServer server = (PooledServer) servletContext.getAttribute("server");
        server.shutdown();
        servletContext.removeAttribute("server");
        logger.info("ServletContextListener \"" + getClass().getSimpleName() + "\" shutting down");
    }
}
