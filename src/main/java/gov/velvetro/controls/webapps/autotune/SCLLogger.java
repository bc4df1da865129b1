/*
 * On context start, points the container's localhost logger at a rotating file under
 * catalina.base/logs. It then publishes that logger as the "Logger" context attribute. Listeners
 * that read that attribute in contextInitialized need this listener to have run first.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.tools.logging.LogFormatter;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SCLLogger implements ServletContextListener {
    private static final String loggerName = 
        "org.apache.catalina.core.ContainerBase.[Catalina].[localhost]";
    private Logger logger;
    
    @Override
    public void contextInitialized(ServletContextEvent event) {
        try {
            ServletContext servletContext = event.getServletContext();
            String logName = servletContext.getInitParameter("controls.logname");
            if (logName == null) {
                // Without an init parameter, the name comes from the context path minus its
                // leading slash, with slashes turned into underscores: "/a/b" becomes "a_b".
                logName = servletContext.getContextPath().substring(1).replace('/', '_');
            }
            // %g is the rotation number; each file is limited to 10,000,000 bytes, 10 files are
            // kept, and output appends to existing files.
            Handler handler = new FileHandler(System.getProperty("catalina.base") + "/logs/" + logName + "_%g.log", 10000000, 10, true);
            handler.setFormatter(new LogFormatter());
            handler.setLevel(Level.ALL);
            logger = Logger.getLogger(loggerName);
            // With existing handlers removed and parent handlers off, records go only to this
            // file.
            for (Handler aHandler : logger.getHandlers()) {
                logger.removeHandler(aHandler);
            }
            logger.addHandler(handler);
            logger.setUseParentHandlers(false);
            logger.setLevel(Level.ALL);
            servletContext.setAttribute("Logger", logger);
            logger.info(this.getClass().getName() + " initializing");
        }
        catch (IOException ex) {
            // Wrapped unchecked so that a log file that cannot be opened makes context startup
            // fail.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        logger.info(this.getClass().getName() + " ending");
    }
}
