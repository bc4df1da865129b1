/*
 * Sets up the web application's shared objects when the context starts and removes the logger when
 * it stops. Startup reads the database handle stored under "adbs" and loads Parameters from it
 * first. Its live flag then makes each factory choose live or test implementations of developers,
 * message of the day, build history and suspend state. Every object is published as a context
 * attribute for servlets and pages to read. The logger is stored too, so shutdown can fetch the
 * same instance.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CodewatchServletContextListener implements ServletContextListener
{
    @Override
    public final void contextInitialized(ServletContextEvent sce)
    {
        contextInitialized(sce.getServletContext());
    }

    @Override
    public final void contextDestroyed(ServletContextEvent sce)
    {
        contextDestroyed(sce.getServletContext());
    }

    private void contextInitialized(ServletContext context)
    {
        // Named after the container's per-context logger path, so messages go to the container's
        // log for this context path.
        Logger logger = Logger.getLogger("org.apache.catalina.core.ContainerBase.[Catalina].[localhost].[" +
            context.getContextPath() + "]");
        context.setAttribute("Logger", logger);
        logger.info("CodewatchServletContextListener initializing");
        // Checked first so the parameter loop runs only when CONFIG output would be kept.
        if (logger.isLoggable(Level.CONFIG))
        {
            for (Iterator<String> i = Collections.list(context.getInitParameterNames()).iterator();
                 i.hasNext(); )
            {
                String param = i.next();
                logger.config("Context init parameter: " + param + "=" +
                    context.getInitParameter(param));
            }
        }
        DirectServer adbs = (DirectServer)context.getAttribute("adbs");
        try
        {
            // Parameters must be loaded before the rest because each later factory call takes its
            // isLive() flag.
            Parameters p = ParametersFactory.getParameters(adbs);
            context.setAttribute("Parameters", p);
            Developers devs = DevelopersFactory.getDevelopers(adbs, p.isLive());
            context.setAttribute("Developers", devs);
            MessageOfTheDay motd = MessageOfTheDayFactory.getMessageOfTheDay(adbs, p.isLive());
            context.setAttribute("MOTD", motd);
            context.setAttribute("JDKPackages", getRTPackages(logger));
            BuildHistory bh = BuildHistoryFactory.getBuildHistory(adbs, p.isLive());
            context.setAttribute("BuildHistory", bh);
            Suspend suspend = SuspendFactory.getSuspend(adbs, p.isLive());
            context.setAttribute("Suspend", suspend);
            context.setAttribute("Joblock", new Object());
        }
        catch (SQLException e)
        {
            // An SQL failure is rethrown unchecked, so the listener fails startup; attributes set
            // before the failure stay set.
            throw new RuntimeException(e);
        }
    }

    private void contextDestroyed(ServletContext context)
    {
        Logger logger = (Logger)context.getAttribute("Logger");
        logger.info("CodewatchServletContextListener shutting down");
        context.removeAttribute("Logger");
    }

    // Read the packages found in rt.jar. Return an unmodifiable, empty Collection if the package names
    // could not be obtained.
    private Collection<String> getRTPackages(Logger logger)
    {
        logger.info("Getting the list of JDK packages");
        try
        {
            Collection<String> packages = Util.getPackages("/usr/java/latest/jre/lib/rt.jar");
            if (packages.size() == 0)
                logger.warning("No JDK packages found");
            else
            {
                logger.info(packages.size() + " JDK packages found");
                if (logger.isLoggable(Level.FINEST))
                {
                    for (String pkg : packages)
                        logger.finest(pkg);
                }
            }
            return Collections.unmodifiableCollection(packages);
        }
        catch (IOException e)
        {
            logger.log(Level.WARNING, "Error reading JDK package list", e);
        }
        // Reached only after an IOException; callers then see an empty set, so no package counts
        // as part of the JDK.
        return Collections.emptySet();
    }
}
