/*
 * Sets caching headers on every response based on the cache and cacheTime init parameters. It can
 * also answer a conditional request with 304 without running the rest of the chain. With caching
 * on, a request whose If-Modified-Since date is within cacheTime of now gets 304. Otherwise the
 * response is marked public, with max-age, Expires and Last-Modified taken from the current time.
 * With caching off, every response gets no-store headers and Expires set to now.
 */
package gov.velvetro.controls.webapps.Elog.Servlets.Filters;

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
 * Servlet Filter implementation class ElogClientCacheFilter
 */
public class ElogClientCacheFilter implements Filter {
	private final Logger logger = Logger.getLogger(ElogClientCacheFilter.class.getName());
	/**
	 * Cache lifetime in milliseconds, 0 when the parameter is absent; a non-numeric value makes
	 * parseLong throw in init.
	 */
	private long cacheTime;
	/**
	 * parseBoolean yields false for a missing parameter, so caching is off by default.
	 */
	private boolean cache;
	private String filterName;

	public void init(FilterConfig config) throws ServletException {
		this.cacheTime = (config.getInitParameter("cacheTime") != null ? Long.parseLong(config.getInitParameter("cacheTime")) : 0);
		this.cache = Boolean.parseBoolean(config.getInitParameter("cache"));
		this.filterName = config.getFilterName();
		
		logger.config("Filter name: " + this.filterName + ", Cache: " + this.cache + ", Cache time: " + this.cacheTime + ".");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
		doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
	}
	
	private void doFilter (HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
		// One timestamp serves for the comparison and for every date header, so they all agree.
		Date date = new Date();
		
		// set cache stuff
		if (this.cache) {
			// check last modified header
			if (date.getTime() - request.getDateHeader("If-Modified-Since") < this.cacheTime) {
				// not modified
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				logger.fine("Sending HTTP 304, Not Modified.");
				
				// Returning here skips chain.doFilter, so no content is produced. With cacheTime
				// 3600000, a header ten minutes old gives 600000 < 3600000 and lands here. An
				// absent header is read as -1, which gives a difference of now plus 1 and normally
				// takes the modified branch.
				return;
			} else {
				// modified; cacheTime is in milliseconds, max-age in seconds
				response.setHeader("Cache-Control", "max-age=" + (this.cacheTime / 1000) + ",public");
				// For cacheTime 3600000 this sends max-age=3600 and an Expires date one hour from
				// now.
				response.setDateHeader("Expires", date.getTime() + this.cacheTime);
				response.setDateHeader("Last-Modified", date.getTime());
			}
		} else {
			response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
			response.setDateHeader("Expires", date.getTime());
			response.setDateHeader("Last-Modified", date.getTime());
		}

		// allow the filter chain to continue
		logger.fine("Allowing filter chain to continue.");
		chain.doFilter(request, response);
	}

	/**
	 * Destroys this filter.
	 */
	public void destroy() {
		logger.info("Destroyed.");
	}
}
