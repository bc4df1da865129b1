package gov.velvetro.controls.webapps.db_sqlapi;

import java.util.logging.Logger;

import javax.servlet.ServletContext;

public class StartupServletContextListener
    extends AbstractServletContextListener
{
    private static final Logger logger = Logger.getLogger(StartupServletContextListener.class.getName());

    /**
     * The web application initialization method.
     * 
     * @param servletContext
     *            The servlet context for this web application.
     */
    public void contextInitialized(final ServletContext servletContext)
    {
        logger.info("Web application \"" + servletContext.getServletContextName() + "\" starting");
        logger.config("Java Servlet version: " + servletContext.getMajorVersion() + "." + servletContext.getMinorVersion());
        logger.config("Server Info: " + servletContext.getServerInfo());
    }

    /**
     * The web application finalization method.
     * 
     * @param servletContext
     *            The servlet context for this web application.
     */
    public void contextDestroyed(final ServletContext servletContext)
    {
        logger.info("Web application \"" + servletContext.getServletContextName() + "\" shutting down");
    }
}
