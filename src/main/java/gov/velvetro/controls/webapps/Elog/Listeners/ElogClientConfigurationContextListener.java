/*
 * On context startup, reads two XML files whose resource paths come from the context init
 * parameters "configurationFilePath" and "threadsConfigurationFilePath". JAXB unmarshals them into
 * an ElogConfiguration and an ElogThreadsConfiguration, which are stored as the context attributes
 * "configuration" and "threadsConfiguration" for other code to read. Each file is loaded in its
 * own try block, so a JAXBException on one is logged and the other still loads. Context shutdown
 * only logs.
 */
package gov.velvetro.controls.webapps.Elog.Listeners;

import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.Threads.ElogThreadsConfiguration;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * A context listener that loads the elog client configuration files into the servlet context.
 */
public class ElogClientConfigurationContextListener implements ServletContextListener {
  /**
   * Server side elog logger.
   */
  private static final Logger logger = Logger.getLogger(ElogClientConfigurationContextListener.class.getName());

  /**
   * Servlet context initialization callback.
   *
   * @param servletContextEvent the servlet context event
   */
  public void contextInitialized(ServletContextEvent servletContextEvent) {
    try {
      // The init parameter value is passed to getResourceAsStream, which resolves it as a path
      // inside the web application.
      InputStream is = servletContextEvent.getServletContext().getResourceAsStream(servletContextEvent.getServletContext().getInitParameter("configurationFilePath"));
      ElogConfiguration c = (ElogConfiguration) JAXBContext.newInstance(ElogConfiguration.class).createUnmarshaller().unmarshal(is);

      // If unmarshalling throws, this line is skipped and the "configuration" attribute stays
      // unset.
      servletContextEvent.getServletContext().setAttribute("configuration", c);

      logger.log(Level.INFO, "Configuration xml file loaded.");
    }
    catch (JAXBException e) {
      logger.log(Level.SEVERE, "JAXBException while trying to marshall configuration xml file.", e);
    }

    // This is a separate try block so the threads configuration still loads after the first file
    // fails.
    try {
      InputStream is = servletContextEvent.getServletContext().getResourceAsStream(servletContextEvent.getServletContext().getInitParameter("threadsConfigurationFilePath"));
      ElogThreadsConfiguration c = (ElogThreadsConfiguration) JAXBContext.newInstance(ElogThreadsConfiguration.class).createUnmarshaller().unmarshal(is);
      servletContextEvent.getServletContext().setAttribute("threadsConfiguration", c);
      logger.log(Level.INFO, "Threads configuration xml file loaded.");
    }
    catch (JAXBException e) {
      logger.log(Level.SEVERE, "JAXBException while trying to marshall threads configuration xml file.", e);
    }

    logger.log(Level.FINE, "Servlet context initialized.");
  }

  /**
   * Servlet context destruction callback.
   *
   * @param servletContextEvent the servlet context event
   */
  public void contextDestroyed(ServletContextEvent servletContextEvent) {
    logger.log(Level.FINE, "Servlet context destroyed.");
  }
}
