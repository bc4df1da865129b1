/*
 * Builds the Parameters interface as a dynamic proxy backed by ParametersData for the beam named
 * in the init parameter. The proxy uses the "adbs" server attribute, so both "Logger" and "adbs"
 * must already be set. Every parameter is logged once at config level. The proxy and its handler
 * are then published as context attributes.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.common.DirectServer;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SCLParameters implements ServletContextListener {
    private ServletContext servletContext;
    private Logger logger;
    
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
        String beamName = servletContext.getInitParameter("autotune.beamName");
        DirectServer adbs = (DirectServer)servletContext.getAttribute("adbs");
        // Sorting by name gives a stable log order, since getMethods returns methods in no fixed
        // order.
        Comparator<Method> methodComparator = new Comparator<Method>() {public int compare(Method method1, Method method2) {
            return method1.getName().compareTo(method2.getName());
        }};
        try {
            ParametersData pd = new ParametersData(Parameters.class, adbs, beamName);
            Parameters parameters = (Parameters)Proxy.newProxyInstance(
                    Parameters.class.getClassLoader(), new Class[]{Parameters.class}, pd);
            
            Method[] methods = Parameters.class.getMethods();
            Arrays.sort(methods, methodComparator);
            for (Method method : methods) {
                // Invoked with no arguments, so every Parameters method must take none. Any
                // parameter that fails to load stops startup.
                logger.config(method.getName() + ": " + method.invoke(parameters));
            }
            
            servletContext.setAttribute("Parameters", parameters);
            servletContext.setAttribute("ParametersData", pd);

        }
        catch (RuntimeException ex) {throw ex;}
        catch (Exception ex) {throw new RuntimeException(ex);}
    }

    private void destroy() {
    }

}
