package gov.velvetro.controls.webapps.EnclosureStatus;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Throttles requests: while the If-Modified-Since date of a request is younger than the 
 * cacheTime init parameter (in milliseconds), HTTP 304 is returned. Otherwise the request 
 * goes through and caching headers are set so the client can cache the result.
 * 
 */
public class EnclosureStatusCacheThrottleFilter implements Filter
{
    private final Logger logger = Logger.getLogger(EnclosureStatusCacheThrottleFilter.class.getName());
   
	private long cacheTime;
	
    public void init(FilterConfig config) throws ServletException
    {
        // A missing cacheTime means 0, so no request with a past If-Modified-Since is throttled. A
        // non-numeric value throws NumberFormatException from init.
        cacheTime = config.getInitParameter("cacheTime") != null ? Long.parseLong(config.getInitParameter("cacheTime")) : 0;
        logger.config("Filter name: " + config.getFilterName() + ", Cache time: " + cacheTime + " mS.");
        logger.info("Initialized.");
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws ServletException, IOException
    {
        doFilter((HttpServletRequest) req, (HttpServletResponse) res, chain);
    }

    private void doFilter(HttpServletRequest req, HttpServletResponse res, FilterChain chain)
            throws ServletException, IOException
    {
        Date currentDate = new Date();

        // With cacheTime 60000, a header 20 s old gets 304 and one 90 s old passes. A missing
        // header (-1) always passes.
        if (currentDate.getTime() - req.getDateHeader("If-Modified-Since") < cacheTime)
        {
            res.setStatus(304);
            logger.fine("Request is too young. Returning HTTP 304.");
            return;
        }
        logger.fine("Request is old enough. Allowing request to go through.");                
        // max-age is given in seconds
        res.setHeader("Cache-Control", "max-age=" + (cacheTime / 1000) + ",public");
        res.setDateHeader("Expires", currentDate.getTime() + cacheTime);

        chain.doFilter(req, res);
    }

    public void destroy()
    {
        logger.info("Destroyed.");
    }
}
