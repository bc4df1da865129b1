package gov.velvetro.controls.webapps.db_sqlapi;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFilter implements Filter {

    private static final Logger logger = Logger.getLogger(AbstractFilter.class.getName());

    private FilterConfig filterConfig;   // the FilterConfig object passed to init() by the servlet container

    public AbstractFilter() {
        super();
    }

    //-----------------------------------------------------------------
    /**
     * Called by the servlet container when it instantiates this object.
     * Any instances of this call override this method and are sure to
     * call <code>super.init(filterConfig)</code> before doing anything
     * else.
     *
     * @param  filterConfig  a <code>FilterConfig</code> object that will
     *                       remain valid until the servlet container calls
     *                       <code>destroy</code> on this object
     * @see #getFilterConfig
     * @see #destroy
     */
    //-----------------------------------------------------------------

    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        logger.info("Filter \"" + getFilterName() + "\" starting");
        for (String pn : Iterables.getStringIterable(filterConfig.getInitParameterNames()))
            logger.config("Servlet init parameter: " + pn + "=\"" + filterConfig.getInitParameter(pn) + "\"");
    }

    //-----------------------------------------------------------------
    /**
     * Called by the servlet container when it discards this object.
     * Any instances of this call override this method and are sure to
     * call <code>super.destroy()</code> before doing anything else.
     *
     * @see #init
     */
    //-----------------------------------------------------------------

    public void destroy() {
        logger.info("Filter \"" + getFilterName() + "\" shutting down");
        filterConfig = null;
    }

    //-----------------------------------------------------------------
    /**
     * Returns the <code>FilterConfig</code> object
     * passed to <code>init</code> for this filter.
     * You should not need to call this method.
     *
     * @return  the <code>FilterConfig</code> object
     * @see #init
     */
    //-----------------------------------------------------------------

    public FilterConfig getFilterConfig() {
        return this.filterConfig;
    }

    //-----------------------------------------------------------------
    /**
     * Returns the name of this filter instance.
     *
     * @return  the name of this filter instance
     */
    //-----------------------------------------------------------------

    protected String getFilterName() {
        return filterConfig.getFilterName();
    }

    //-----------------------------------------------------------------
    /**
     * Returns a reference to the servlet context in which this
     * filter is running and is essential if this filter
     * needs to access resources provided by its servlet container.
     *
     * @return  a context for the filter
     */
    //-----------------------------------------------------------------

    protected ServletContext getServletContext() {
        return filterConfig.getServletContext();
    }

    //-----------------------------------------------------------------
    /**
     * Called by the servlet container at each request to a resource with which
     * this object is associated.  The servlet container passes along references
     * to the request and response objects.
     *
     * @param  request   the <tt>ServletRequest</tt> object that contains
     *                   the client's request
     *
     * @param  response   the <tt>ServletResponse</tt> object that contains
     *                   the servlet's response
     *
     * @exception  ServletException if an exception occurs that interferes
     *                   with the filter's normal operation
     */
    //-----------------------------------------------------------------

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    protected abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException;
}
