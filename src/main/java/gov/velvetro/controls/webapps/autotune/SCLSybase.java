package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.direct.PooledServer;
import gov.velvetro.controls.db.direct.SybaseServer;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/** Context listener that starts and stops a Sybase server.
 * It puts a connection pool into the context as an attribute.
 * Several subtypes exist to provide different servers.
 */
public abstract class SCLSybase implements ServletContextListener
    {
    private ServletContext servletContext;
    private Logger logger;
    private PooledServer server;
    private final String name; // the server name

    /**
     * Private, so only the nested subclasses can supply a server name.
     */
    private SCLSybase(String name)
        { this.name = name; }

    public void contextInitialized(ServletContextEvent event)
        {
        servletContext = event.getServletContext();
        // Relies on a "Logger" attribute placed in the context earlier. Without it the next line
        // throws NullPointerException.
        logger = (Logger)servletContext.getAttribute("Logger");
        logger.info(getClass().getName() + " initializing");
        initialize();
        }

    public void contextDestroyed(ServletContextEvent event)
        {
        logger.info(getClass().getName() + " ending");
        destroy();
        servletContext = null;
        }

    // start server
    private void initialize()
        {
        Properties properties = gov.velvetro.controls.db.util.Util.getDbProperties();
        // These overrides go into the properties before the server is built from them.
        properties.setProperty("SybaseServer.allowDatalog", "false");
        properties.setProperty("SybaseServer.connect_property.applicationname", "autotune");
        server = new PooledServer(properties, SybaseServer.getInstance(name,properties));
        // The attribute key is the server name, for example "ADBS", so each subclass publishes its
        // own pool.
        servletContext.setAttribute(name,server);
        }

    // stop server
    private void destroy()
        {
        // The pool is shut down first, then the attribute that exposed it is removed.
        server.shutdown();
        servletContext.removeAttribute(name);
        }

    /** The ADBS database instance.
     */
    public static class ADBS extends SCLSybase
        { public ADBS() {super("ADBS");} }

    /** The BDBS database instance.
     */
    public static class BDBS extends SCLSybase
        { public BDBS() {super("BDBS");} }
    }
