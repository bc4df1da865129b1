/*
 * Loads two XML configuration files with JAXB when the web application starts and stores the
 * results as servlet context attributes named configuration and threadsConfiguration. Each file's
 * path comes from a context init parameter. The two loads are independent: a JAXBException in one
 * is logged and leaves only that attribute unset, and startup continues.
 */
package gov.velvetro.controls.webapps.Elog;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class ElogConfigurationContextListener implements ServletContextListener {

    private Logger logger = Logger.getLogger(ElogConfigurationContextListener.class.getName());

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // Jaxb unmarshal configuration xml file and add it to the ServletContext
        try {
            // The path is resolved as a resource inside the web application, not on the file
            // system.
            InputStream is = event.getServletContext().getResourceAsStream(event.getServletContext().getInitParameter("configurationFilePath"));
            JAXBContext jaxbContext = JAXBContext.newInstance(ElogConfiguration.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            ElogConfiguration configuration = (ElogConfiguration) jaxbUnmarshaller.unmarshal(is);
            // ElogAuthenticationFilter.init reads this attribute and casts it to
            // ElogConfiguration.
            event.getServletContext().setAttribute("configuration", configuration);
            logger.config("Configuration xml file loaded."); 
        }
        catch(JAXBException e) {
            logger.log(Level.SEVERE, "JAXBException while trying to marshall configuration xml file.", e);
        }
        // Jaxb unmarshal threads configuration xml file and add it to the ServletContext
        try {
            InputStream is = event.getServletContext().getResourceAsStream(event.getServletContext().getInitParameter("threadsConfigurationFilePath"));
            JAXBContext jaxbContext = JAXBContext.newInstance(ElogThreadsConfiguration.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            ElogThreadsConfiguration threadsConfiguration = (ElogThreadsConfiguration) jaxbUnmarshaller.unmarshal(is);
            event.getServletContext().setAttribute("threadsConfiguration", threadsConfiguration);
            logger.config("Threads configuration xml file loaded."); 
        }
        catch(JAXBException e) {
            logger.log(Level.SEVERE, "JAXBException while trying to marshall threads configuration xml file.", e);
        }
        logger.info("Servlet context initialized.");
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        logger.info("Servlet context destroyed.");
    }

}
