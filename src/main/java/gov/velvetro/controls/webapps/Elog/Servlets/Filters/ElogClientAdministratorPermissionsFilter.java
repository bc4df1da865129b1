/*
 * Admits a request only when the session's client user is authenticated and has an admin level at
 * least the level configured for this filter. Any other request is logged and refused with 403
 * Forbidden. The public doFilter wraps the request so the private overload can read the return
 * format and the Ajax flag when reporting a refusal.
 */
package gov.velvetro.controls.webapps.Elog.Servlets.Filters;

import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.Servlets.ElogHttpServletRequest;

import java.io.IOException;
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

public class ElogClientAdministratorPermissionsFilter implements Filter {
	private final Logger logger = Logger.getLogger(ElogClientAdministratorPermissionsFilter.class.getName());
	/**
	 * Minimum admin level required; a missing or non-numeric adminLevel init parameter makes
	 * parseInt throw, so init fails.
	 */
	private Integer adminLevel;

	public void init(FilterConfig config) throws ServletException {
		// set configuration from servlet context attribute
		final ElogConfiguration configuration = (ElogConfiguration) config.getServletContext().getAttribute("configuration");
		
		this.adminLevel = Integer.parseInt(config.getInitParameter("adminLevel"));
		
		logger.config("Admin Level: " + this.adminLevel + ".");
		logger.info("Initialized.");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
		doFilter(new ElogHttpServletRequest((HttpServletRequest) request), (HttpServletResponse) response, chain);
	}
	
	private void doFilter (ElogHttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		ElogUser user;
		
		// With no clientUser in the session, a fresh ElogUser is checked instead, so the test
		// below never runs against null.
		if (request.getSession().getAttribute("clientUser") != null) {
			user = (ElogUser) request.getSession().getAttribute("clientUser");
		} else {
			user = new ElogUser();
		}
		
		try {
			// For example, with adminLevel 2 an authenticated user at level 1 is refused and one
			// at level 2 or 3 passes; throwing sends every refusal through the single catch below.
			if (!user.isAuthenticated() || this.adminLevel > user.getAdminLevel()) {
				throw new ElogPermissionsException("User does not have sufficent admin permissions to proceed.");
			}
			
			// allow the filter chain to continue
			chain.doFilter(request, response);
		} catch (ElogPermissionsException e) {
			logger.log(Level.WARNING, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString(), e);

			// Non-Ajax text requests get the container's error response from sendError, while Ajax
			// or other formats get only the message in the body with status 403.
			if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getLocalizedMessage());
			} else {
				response.getOutputStream().print(e.getLocalizedMessage());
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		}
	}

	/**
	 * Destroys this filter.
	 */
	public void destroy() {
		logger.info("Destroyed.");
	}
}
