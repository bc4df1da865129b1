/*
 * A servlet filter that logs the full URL of each HTTP request, adds an x-authredirect header
 * naming the local host to the response, and then passes the request down the chain. init must run
 * first. It stores the filter config and resolves the canonical host name once; doFilter and
 * destroy rely on both fields being set. When CONFIG logging is enabled, init also logs the filter
 * name and each init parameter with its value.
 */
package gov.velvetro.controls.tools.tomcat.filters;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthredirectFilter
    implements Filter
{
    private static final Logger cLogger =
        Logger.getLogger(AuthredirectFilter.class.getName());

    private FilterConfig cFilterConfig = null;
    private String cHostName = null;

    public void init(final FilterConfig filterConfig) throws ServletException {
        cFilterConfig = filterConfig;
        try {
            // A failed lookup stops the filter from starting with a ServletException, instead of
            // letting it start with no host name.
            cHostName = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (final IOException ex) {
            throw new ServletException(ex);
        }

        cLogger.info(cFilterConfig.getFilterName() + ": starting");
        if (cLogger.isLoggable(Level.CONFIG)) {
            cLogger.config("FilterName: " + cFilterConfig.getFilterName());
            for (final Iterator iter =
                Collections.list(cFilterConfig.getInitParameterNames()).iterator();
                iter.hasNext();
            ) {
                final String key = (String) iter.next();
                cLogger.config("Filter Parameter: " + key +
                    "=" + cFilterConfig.getInitParameter(key));
            }
        }
    }

    public void destroy() {
        cLogger.info(cFilterConfig.getFilterName() + ": ending");
    }

    public void doFilter(
        final ServletRequest req,
        final ServletResponse res,
        final FilterChain filterChain)
        throws IOException, ServletException
    {
        // The casts assume HTTP traffic; any other request type fails here with a
        // ClassCastException.
        doFilter((HttpServletRequest) req, (HttpServletResponse) res,
            filterChain);
    }

    private void doFilter(
        final HttpServletRequest req,
        final HttpServletResponse res,
        final FilterChain filterChain
    )   
        throws ServletException, IOException
    {
        cLogger.info(req.getRequestURL().toString());
        // The header is added before the rest of the chain runs, so it is already on the response
        // when downstream code writes to it.
        res.addHeader("x-authredirect", cHostName);
        filterChain.doFilter(req, res);
    }
}
