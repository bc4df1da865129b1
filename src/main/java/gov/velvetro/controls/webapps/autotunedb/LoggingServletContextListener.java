/*
 * Logs the web application's start and stop through java.util.logging, and at startup can also
 * describe the servlet context in detail. contextInitialized always logs a starting line at INFO.
 * At CONFIG it also lists context parameters and attributes, paths, the servlet API version, every
 * resource path, the server info and every registered logger. At FINEST it adds all system
 * properties, sorted by name. The resource list comes from getResourcePaths, which uses
 * getCanonicalPath to skip directories already seen.
 */
package gov.velvetro.controls.webapps.autotunedb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class LoggingServletContextListener implements ServletContextListener {
    private static final Logger logger = Logger.getLogger(LoggingServletContextListener.class.getName());

    public void contextInitialized(ServletContextEvent ev) {
        ServletContext context = ev.getServletContext();
        logger.info(context.getServletContextName() + ": starting");
        // The level checks keep the enumerations and string building from running when those
        // levels are off.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.config("Web Application: " + Util.asString(context.getServletContextName()));
            for (Object _name : Collections.list(context.getInitParameterNames())) {
                String name = (String)_name;
                logger.config("Context Parameter: " + name + "=" + Util.asString(context.getInitParameter(name)));
            }
            for (Object _name : Collections.list(context.getAttributeNames())) {
                String name = (String)_name;
                logger.config("Context Attribute: " + name + "=" + Util.asString(context.getAttribute(name)));
            }
            logger.config("ContextPath: " + Util.asString(context.getContextPath()));
            logger.config("MajorVersion " + context.getMajorVersion());
            logger.config("MinorVersion " + context.getMinorVersion());
            logger.config("RealPath(\"/\"): " + Util.asString(context.getRealPath("/")));
            for (String s : getResourcePaths(context)) {
                logger.config("ResourcePath: " + Util.asString(s));
            }
            logger.config("ServerInfo: " + Util.asString(context.getServerInfo()));
            List<String> names = Collections.list(LogManager.getLogManager().getLoggerNames());
            Collections.sort(names);
            for (String name : names) {
                logger.config("Logger: " + Util.asString(Logger.getLogger(name)));
            }
        }
        if (logger.isLoggable(Level.FINEST)) {
            List<String> propNames = new ArrayList<String>(System.getProperties().stringPropertyNames());
            Collections.sort(propNames);
            for (String name : propNames) {
                logger.finest("System Property: " + name + "=" + Util.asString(System.getProperty(name)));
            }
        }
    }

    public void contextDestroyed(ServletContextEvent ev) {
        ServletContext context = ev.getServletContext();
        logger.info(context.getServletContextName() + ": ending");
    }

    // breadth-first walk of the resource tree; canonical paths guard against revisiting linked directories
    private String[] getResourcePaths(ServletContext context) {
        Collection<String> visited = new HashSet<String>();
        Queue<String> resourcePaths = new LinkedList<String>();
        Queue<String> pending = new LinkedList<String>(Collections.singleton("/"));
        String path;
        while ((path = pending.poll()) != null) {
            resourcePaths.add(path);
            if (path.endsWith("/")) {
                // Every polled path is listed, but a directory is expanded only when its canonical
                // real path is new. getRealPath can return null, which maps to the empty string,
                // so all such directories share one key and only the first of them is expanded.
                if (visited.add(getCanonicalPath(context.getRealPath(path)))) {
                    for (String subPath : context.getResourcePaths(path)) {
                        pending.offer(subPath);
                    }
                }
            }
        }
        // Sorting replaces the breadth-first order with plain String order for the logged list.
        String[] result = resourcePaths.toArray(new String[0]);
        Arrays.sort(result);
        return result;
    }

    /**
     * Resolves links and relative segments so that two routes to one directory compare equal. null
     * becomes the empty string, and an IOException is rethrown unchecked, which aborts
     * contextInitialized.
     */
    private static String getCanonicalPath(String path) {
        try {
            return path == null ? "" : new File(path).getCanonicalPath();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
