/*
 * On application startup it creates the one ServletStatistics instance, logs container details and
 * every init parameter, and publishes the start time, the statistics and the database properties
 * as context attributes under fixed names. When a session ends, it removes that session's
 * statistics and logs the returned user id, logging at fine level when the session has no entry.
 * sessionDestroyed uses servletStatistics, which stays null until contextInitialized has run.
 */
package gov.velvetro.controls.db.servlet;

import java.util.Collections;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * ServletContext Listener Init Class for db Servers
 *
 */
public class ServletContextListenerInit implements ServletContextListener, HttpSessionListener {

    private static final Logger logger = Logger.getLogger(ServletContextListenerInit.class.getName());

    private ServletContext  context = null;
    private ServletStatistics servletStatistics = null;

    public void contextInitialized(ServletContextEvent sce) {
        context = sce.getServletContext();
        servletStatistics = new ServletStatistics();
        logger.info("Sybase Db Servlet Starting, running as " + System.getProperty("user.name"));
        logger.config("Java Servlet version: " + context.getMajorVersion() + "." + context.getMinorVersion());
        logger.config("Server Info: " + context.getServerInfo());
        logger.config("Context Path: " + context.getContextPath());
        logger.config("Real Path: " + context.getRealPath("/"));
        logger.config("Context Name: " + context.getServletContextName());
        // Each init parameter is logged at config level as name=value.
        for (Object param : Collections.list(context.getInitParameterNames()))
            logger.config((String)param + "=" + context.getInitParameter((String)param));
        // Other components look up these three attributes by these exact names, so renaming a key
        // breaks any lookup that uses the old name.
        context.setAttribute("DbServlet.startTime", new Date());
        context.setAttribute("DbServer.statistics", servletStatistics);
        context.setAttribute("DbServer.dbProperties", gov.velvetro.controls.db.util.Util.getDbProperties());
    }

    public void contextDestroyed(ServletContextEvent sce) {
        logger.info("Sybase Db Servlet Shutting Down");
    }

    public void sessionCreated(HttpSessionEvent event) {
        logger.fine("Session Created");
    }

    public void sessionDestroyed(HttpSessionEvent se) {
        String userId = servletStatistics.remove(se.getSession());
        if (userId == null)
            logger.fine("Session Destroyed");
        else logger.info("Session Destroyed: " + userId);
    }
}
