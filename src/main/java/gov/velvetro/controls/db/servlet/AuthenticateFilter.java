/*
 * A servlet filter that logs each request URL and adds an x-authredirect response header carrying
 * this machine's canonical host name before passing the request down the chain. The host name is
 * resolved once in init. If that lookup fails, init throws a ServletException and the filter does
 * not start. Every later request reuses the stored name.
 */
package gov.velvetro.controls.db.servlet;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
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

public class AuthenticateFilter implements Filter
{
    private static final Logger logger = Logger.getLogger(AuthenticateFilter.class.getName());

    /**
     * The config is kept so destroy can log the filter name.
     */
    private FilterConfig filterConfig = null;
    private String hostName = null;

    @Override
    public void init (FilterConfig filterConfig) throws ServletException
    {
        this.filterConfig = filterConfig;

        try
        {
            InetAddress address = InetAddress.getLocalHost();
            hostName = address.getCanonicalHostName();
        }
        catch (IOException e)
        {
            throw new ServletException(e);
        }

        logger.info(filterConfig.getFilterName() + ": starting");

        if (logger.isLoggable(Level.CONFIG))
        {
            logger.config("FilterName: " + filterConfig.getFilterName());
            for (Object param : Collections.list(filterConfig.getInitParameterNames()))
                logger.config("Filter Parameter: " + param + "="  + filterConfig.getInitParameter((String)param));
        }
    }

    @Override
    public void destroy ()
    {
        logger.info(filterConfig.getFilterName() + ": ending");
    }

    @Override
    public void doFilter (ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException
    {
        // The casts assume an HTTP container; any other request type throws ClassCastException
        // here.
        doFilter((HttpServletRequest)request, (HttpServletResponse)response, chain);
    }

    private void doFilter (HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException
    {
        logger.info(request.getRequestURL().toString());
        // The header is added before the chain runs, because later servlets may commit the
        // response, after which new headers would be ignored.
        response.addHeader("x-authredirect", hostName);
        chain.doFilter(request, response);
    }
}
