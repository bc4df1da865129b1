package gov.velvetro.controls.webapps.db_sqlapi;

import java.util.logging.Logger;

import javax.servlet.ServletContext;

public class ParametersServletContextListener
    extends AbstractServletContextListener
{
    private static final Logger logger = Logger.getLogger(ParametersServletContextListener.class.getName());

    /**
     * The web application initialization method.
     * 
     * @param servletContext
     *            The servlet context for this web application.
     */
    public void contextInitialized(final ServletContext servletContext) {
        logger.info("ServletContextListener \"" + this.getClass().getSimpleName() + "\" starting");

        // Each context init parameter is logged at CONFIG level with its value printed exactly as
        // configured.
        for (String name: Iterables.getStringIterable(servletContext.getInitParameterNames())) {
            logger.config("Context init parameter: " + name + "=\"" + servletContext.getInitParameter(name) + "\"");
        }
    }

    /**
     * The web application finalization method.
     * 
     * @param servletContext
     *            The servlet context for this web application.
     */
    public void contextDestroyed(final ServletContext servletContext) {
        logger.info("ServletContextListener \"" + this.getClass().getSimpleName() + "\" shutting down");
    }
}
