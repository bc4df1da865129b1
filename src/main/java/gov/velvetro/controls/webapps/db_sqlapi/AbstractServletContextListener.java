package gov.velvetro.controls.webapps.db_sqlapi;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

//-----------------------------------------------------------------
/**
 *  Class to provide an abstract servlet context listener.
 *  Substantially similar to AbstractServlet.
 */
//-----------------------------------------------------------------

public abstract class AbstractServletContextListener implements ServletContextListener {

    private ServletContext servletContext = null;   // ServletContext used by this listener

    public AbstractServletContextListener() {
        super();
    }

    //-----------------------------------------------------------------
    /**
     * Initialize the servlet context.
     *
     * @param  event the ServletContextEvent containing the ServletContext
     *               that is being initialized.
     */
    //-----------------------------------------------------------------
    @Override
    public void contextInitialized(final ServletContextEvent event) {
        servletContext = event.getServletContext();
        contextInitialized(servletContext);
    }

    //-----------------------------------------------------------------
    /**
     * Destroy the servlet context.
     *
     * @param  event the ServletContextEvent containing the ServletContext
     *               that is being destroyed.
     */
    //-----------------------------------------------------------------
    @Override
    public void contextDestroyed(final ServletContextEvent event) {
        contextDestroyed(servletContext);
        servletContext = null;
    }

    //-----------------------------------------------------------------
    /**
     * Initialize the servlet context.
     *
     * @param  servletContext the <code>ServletContext</code>
     *         that is being initialized.
     */
    //-----------------------------------------------------------------
    public abstract void contextInitialized(ServletContext servletContext);

    //-----------------------------------------------------------------
    /**
     * Destroy the servlet context
     *
     * @param  servletContext the <code>ServletContext</code>
     *         that is being destroyed.
     */
    //-----------------------------------------------------------------
    public abstract void contextDestroyed(ServletContext servletContext);

    // String options

    protected String getInitParameter(final String name, final String value) {
        String iValue = servletContext.getInitParameter(name);
        return iValue == null ? value : iValue;
    }

    // Integer options

    protected Integer getInitParameter(final String name, final Integer value) {
        String iValue = servletContext.getInitParameter(name);
        return iValue == null ? value : Integer.valueOf(iValue);
    }

    // Boolean options
    protected Boolean getInitParameter(final String name, final Boolean value) {
        final String iValue = servletContext.getInitParameter(name);
        return iValue == null ? value : Boolean.valueOf(iValue);
    }
}
