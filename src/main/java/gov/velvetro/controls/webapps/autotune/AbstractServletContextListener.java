package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.db.common.DirectServer;

import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Base class for generic {@link ServletContextListener}s
 */
public abstract class AbstractServletContextListener implements ServletContextListener
{
    protected ContextAttributes attributes;

    @Override
    public final void contextInitialized(ServletContextEvent event)
    {
        attributes = ContextAttributesProxy.get(event.getServletContext());
        attributes.getLogger().info(getClass().getName() + " initializing");
        event.getServletContext().setAttribute(getClass().getName(), this);
        initialize();
    }

    public final void contextDestroyed(ServletContextEvent event)
    {
        attributes.getLogger().info(getClass().getName() + " ending");
        destroy();
        attributes = null;
    }

    /**
    * Initializes this {@link AbstractServletContextListener} once all the standard members are initialized.  Subclasses override this
     * method to perform custom initialization.  By default, this method does nothing.
    */
    protected void initialize()
    {
    }

    /**
     * Destroys this {@link AbstractServletContextListener}.  Subclasses override this method to perform custom destruction.  By
     * default, this method does nothing.
     */
    protected void destroy()
    {
    }

    /**
     * Gets the {@link Logger} from the {@link ContextAttributes} of this listener.
     *
     * @return the {@link Logger}
     */
    protected Logger getLogger()
    {
        return attributes.getLogger();
    }

    /**
     * Gets the {@link DirectServer} proxy from the {@link ContextAttributes} of this listener.
     *
     * @param serverName specifies the server the {@link DirectServer} proxy will be connected to
     *
     * @return the {@link DirectServer} proxy
     */
    protected DirectServer getDbServer(String serverName)
    {
        return attributes.getDbServer(serverName);
    }

    /**
     * Gets the {@link Parameters} from the {@link ContextAttributes} of this listener.
     *
     * @return the {@link Parameters}
     */
    protected Parameters getParameters()
    {
        return attributes.getParameters();
    }
}
