/*
 * At startup, resolves the init parameter to a resource stream, unmarshals it with JAXB into an
 * EnclosureStatusThreadsConfiguration and publishes it as a context attribute; shutdown only logs.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Loads the threads configuration xml file named by the threadsConfigurationFilePath 
 * init parameter into the servlet context attribute threadsConfiguration.
 * 
 * @see EnclosureStatusThreadsConfiguration
 */
public class EnclosureStatusConfigurationContextListener implements ServletContextListener
{
    private Logger logger = Logger.getLogger(EnclosureStatusConfigurationContextListener.class.getName());
    
    public void contextInitialized(ServletContextEvent event)
    {
        try
        {
            // The init parameter must name a path inside the web application starting with "/", as
            // ServletContext.getResourceAsStream requires.
            InputStream inputXML = event.getServletContext().getResourceAsStream(event.getServletContext().getInitParameter("threadsConfigurationFilePath"));
            JAXBContext context = JAXBContext.newInstance(EnclosureStatusThreadsConfiguration.class);
            final Unmarshaller unmarshaller = context.createUnmarshaller();
            EnclosureStatusThreadsConfiguration xmlObj = (EnclosureStatusThreadsConfiguration)unmarshaller.unmarshal(inputXML);
            
            // If unmarshalling throws, this line is skipped and the attribute is left unset, so
            // readers of threadsConfiguration must allow for it being absent.
            event.getServletContext().setAttribute("threadsConfiguration", xmlObj);            
            logger.config("Threads configuration xml file loaded.");
        }
        catch (JAXBException e)
        {
            logger.log(Level.SEVERE, "JAXBException while trying to marshall threads configuration xml file.", e);
        }
               
        // Logged even after a failed load, because the exception is only logged and not rethrown.
        logger.info("Servlet context initialized.");
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        logger.info("Servlet context destroyed.");
    }	
}
