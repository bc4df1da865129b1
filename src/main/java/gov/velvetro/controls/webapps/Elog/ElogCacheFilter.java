/*
 * Sets HTTP caching headers on each response from two init parameters, and when caching is on
 * answers a conditional request with 304 Not Modified if the client's copy is younger than the
 * cache time.
 */
package gov.velvetro.controls.webapps.Elog;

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

public class ElogCacheFilter implements Filter {

    private final Logger logger = Logger.getLogger(ElogCacheFilter.class.getName());
    /**
     * In milliseconds: it is compared with a difference of Date.getTime values and divided by 1000
     * for max-age. Defaults to 0 when the parameter is absent.
     */
    private long cacheTime;
    private boolean cache;
    private String filterName;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        cacheTime = (filterConfig.getInitParameter("cacheTime") != null) ? Long.parseLong(filterConfig.getInitParameter("cacheTime")) : 0;
        // parseBoolean gives false for an absent or non-true value, so caching stays off unless it
        // is set.
        cache = Boolean.parseBoolean(filterConfig.getInitParameter("cache"));
        filterName = filterConfig.getFilterName();
        logger.config("Filter name: " + filterName + ", Cache: " + cache + ", Cache time: " + cacheTime + ".");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        doFilter((HttpServletRequest) request, (HttpServletResponse) response, filterChain);
    }

    private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        Date now = new Date();
        if(cache) {
            // getDateHeader returns -1 when If-Modified-Since is absent, which makes the age
            // larger than now and normally fails this test. With cacheTime 60000 and a header 30
            // seconds old, 30000 < 60000 sends 304 and the chain is not called.
            if((now.getTime() - request.getDateHeader("If-Modified-Since")) < cacheTime) {
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                logger.fine("Sending HTTP 304, Not Modified.");
                return;
            }
            else {
                // max-age is in seconds, so 60000 ms gives max-age=60, and Expires gives the same
                // moment as an absolute date.
                response.setHeader("Cache-Control", "max-age=" + (cacheTime / 1000) + ",public");
                response.setDateHeader("Expires", now.getTime() + cacheTime);
                response.setDateHeader("Last-Modified", now.getTime());
            }
        }
        else {
            response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
            response.setDateHeader("Expires", now.getTime());
            response.setDateHeader("Last-Modified", now.getTime());
        }
        logger.fine("Allowing filter chain to continue.");
        filterChain.doFilter(request, response);
    }

    @Override
    public void destroy() {
        logger.info("Destroyed.");
    }

}
