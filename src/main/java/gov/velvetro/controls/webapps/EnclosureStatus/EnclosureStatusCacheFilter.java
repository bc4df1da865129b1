/*
 * Servlet filter that answers with HTTP 304 when no enclosure status data has changed since the
 * client's If-Modified-Since date, and otherwise stamps Last-Modified and passes the request on.
 * It queries the database for the newest modified date on every request and stores it in the
 * servlet context attribute maxModifiedDate.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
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

public class EnclosureStatusCacheFilter implements Filter
{
    private final Logger logger = Logger.getLogger(EnclosureStatusCacheFilter.class.getName());

    public void init(FilterConfig config) throws ServletException
    {
        logger.config("Filter name: " + config.getFilterName() + ".");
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
        Timestamp modifiedDate = (Timestamp)req.getServletContext().getAttribute("maxModifiedDate");

        try
        {
            modifiedDate = EnclosureStatusDB.getMaxModifiedDate();
            req.getServletContext().setAttribute("maxModifiedDate", modifiedDate);
    
            // getDateHeader returns -1 when the header is absent, so a first request is never
            // answered with 304. Example: newest change at 10:00:00 and a header of 10:05:00 gives
            // 304.
            if(modifiedDate.getTime() <= req.getDateHeader("If-Modified-Since"))
            {
                res.setStatus(304);    
                logger.fine("Entries not modified. Returning HTTP 304.");                
                return;
            }
            logger.fine("Entries modified. Allowing request through.");        
        }
        catch(SQLException sqle)
        {
            logger.log(Level.WARNING, "SQLException while trying to retrieve last modified date of enclosure status entries.", sqle);
        }
        
        // Last-Modified is the time this request started, not the database date, so the client's
        // next If-Modified-Since is compared against it; this line is also reached when the query
        // failed, letting the request through.
        res.setDateHeader("Last-Modified", currentDate.getTime());

        chain.doFilter(req, res);
    }

    public void destroy()
    {
        logger.info("Destroyed.");
    }
}
