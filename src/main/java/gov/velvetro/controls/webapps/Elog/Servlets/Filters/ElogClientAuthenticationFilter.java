/*
 * Decides whether a request may reach the rest of the filter chain, based on the authentication
 * type set as an init parameter. Remote mode admits an authenticated session client user or a
 * client whose address starts with a configured local IP prefix, while secure mode admits only the
 * authenticated user. A refused request has its URI and query stored in the session under
 * authenticationRedirectUrl and is forwarded to a configured URL. The public doFilter wraps the
 * request and response, and the private overload turns failures into 400, 403 or 500 responses.
 */
package gov.velvetro.controls.webapps.Elog.Servlets.Filters;

import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Servlets.ElogHttpServletRequest;
import gov.velvetro.controls.webapps.Elog.Servlets.ElogHttpServletResponse;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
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

import org.apache.commons.lang3.StringUtils;

public class ElogClientAuthenticationFilter implements Filter {
	private final Logger logger = Logger.getLogger(ElogClientAuthenticationFilter.class.getName());
	
	private String filterName;
	/**
	 * Copy of the configured prefixes, empty when the configuration has none; used for the
	 * emptiness check and for logging.
	 */
	private ArrayList<String> localIPPrefixes;
	private String localIPPrefixesRegex;
	/**
	 * Holds one of the AUTHENTICATION_TYPE constants; any other value makes doFilter pass every
	 * request straight through.
	 */
	private int authenticationType;
	/**
	 * Path the request is forwarded to, inside the server, when the user must authenticate.
	 */
	private String forceAuthenticationForwardUrl;
	
	public static final int AUTHENTICATION_TYPE_REMOTE = 0;
	public static final int AUTHENTICATION_TYPE_SECURE = 1;

	public void init(FilterConfig config) throws ServletException {		
		// set configuration from servlet context attribute
		final ElogConfiguration configuration = (ElogConfiguration) config.getServletContext().getAttribute("configuration");
		
		this.localIPPrefixes = new ArrayList<String>(Arrays.asList(configuration.localIPPrefixes != null && configuration.localIPPrefixes.length > 0 ? configuration.localIPPrefixes : new String[]{} ));
		this.localIPPrefixesRegex = new String("^(" + StringUtils.join(this.localIPPrefixes, ")|^(") + ")").replace(".", "\\.").replace(")", ".*)");

		this.filterName = config.getFilterName();
		this.forceAuthenticationForwardUrl = config.getInitParameter("forceAuthenticationForwardUrl");
		// A missing or non-numeric authenticationType makes parseInt throw, so init fails.
		this.authenticationType = Integer.parseInt(config.getInitParameter("authenticationType"));
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException {
		doFilter(new ElogHttpServletRequest((HttpServletRequest) request), new ElogHttpServletResponse((HttpServletResponse) response), chain);
	}

	private void doFilter(ElogHttpServletRequest request, ElogHttpServletResponse response, FilterChain chain) throws IOException {	
		try {
			logger.log(Level.FINEST, String.format("Attempting to authenticate with: Filter name: %1$s, Request Uri: %2$s, Request method: %3$S, Request IP: %4$S, Request Port: %5$d, Request User: %6$s, Referer header: %7$s, Local IP prefixes: %8$S.", this.filterName, request.getRequestURI(), request.getMethod(), request.getRemoteAddr(), request.getRemotePort(), request.getRemoteUser(), request.getHeader("referer"), Arrays.toString(this.localIPPrefixes.toArray(new String[this.localIPPrefixes.size()]))));
			
			if (AUTHENTICATION_TYPE_REMOTE == this.authenticationType) {
				remoteAuthentication(request, response, chain);
			} else if (AUTHENTICATION_TYPE_SECURE == this.authenticationType) {
				secureAuthentication(request, response, chain);
			} else {
				chain.doFilter(request, response);
			}
			
		} catch (ElogInvalidInputException e) {
			// ElogInvalidInputException, declared by both authentication methods, becomes 400 Bad
			// Request; the branches below follow the same pattern with 403 and 500.
			logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());

			// Non-Ajax text requests get the container's error response from sendError; all other
			// requests get only the message in the body.
			if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
			} else {
				response.getOutputStream().println(e.getLocalizedMessage());
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (ElogAuthenticationException e) {
			logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());

			if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getLocalizedMessage());
			} else {
				response.getOutputStream().println(e.getLocalizedMessage());
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		} catch (Exception e) {
			// Any other exception ends here as 500, including a ServletException from the chain or
			// the forward, because this overload declares only IOException.
			logger.log(Level.SEVERE, "Exception occured.", e);

			if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			} else {
				response.getOutputStream().println(e.getLocalizedMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (Error e) {
			logger.log(Level.SEVERE, "Error occured.", e);

			if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			} else {
				response.getOutputStream().println(e.getLocalizedMessage());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}

			// ThreadDeath is rethrown after the 500 response is written so the thread still stops;
			// other Errors end here.
			if (e instanceof ThreadDeath) {
				throw e;
			}
		}
	}
	
	private void remoteAuthentication(ElogHttpServletRequest request, ElogHttpServletResponse response, FilterChain chain) throws ServletException, PropertyVetoException, SQLException, IOException, ElogInvalidInputException, ElogAuthenticationException {
		logger.log(Level.FINEST, "Remote authentication.");
		
		// The session user is the clientUser attribute, which the administrator permissions filter
		// also reads. getSession creates a session when none exists, so the redirect URL below
		// always has somewhere to go.
		final ElogUser clientUser = (ElogUser) request.getSession().getAttribute("clientUser");
		
		// check for screwups/issues
		if (clientUser == null && request.getRemoteUser() != null) {
			// user is null but we got a remote user
			// should have forced authentication...
			logger.log(Level.WARNING, String.format("Client user and remote user do not match! Client user %1$s, Remote user %2$s.", clientUser, request.getRemoteUser()));
		}
		
		// an empty prefix list yields a match-all regex, so it must not count as local
		if ((clientUser != null && clientUser.isAuthenticated()) || (!this.localIPPrefixes.isEmpty() && request.getRemoteAddr().matches(this.localIPPrefixesRegex))) {
			chain.doFilter(request, response);
		} else {
			// Stores the requested URI with its query, for example /elog/list?page=2, or only
			// /elog/list when there is no query string. The request is then forwarded inside the
			// server, not redirected.
			request.getSession().setAttribute("authenticationRedirectUrl", String.format("%1$s%2$s%3$s", request.getRequestURI(), (request.getQueryString() != null ? "?" : ""), (request.getQueryString() != null ? request.getQueryString() : "")));
			request.getRequestDispatcher(this.forceAuthenticationForwardUrl).forward(request, response);
		}
	}
	
	private void secureAuthentication(ElogHttpServletRequest request, ElogHttpServletResponse response, FilterChain chain) throws ServletException, PropertyVetoException, SQLException, IOException, ElogInvalidInputException, ElogAuthenticationException {
		logger.log(Level.FINEST, "Secure authentication.");
		
		final ElogUser clientUser = (ElogUser) request.getSession().getAttribute("clientUser");
		
		// check for screwups/issues
		if (clientUser == null && request.getRemoteUser() != null) {
			// user is null but we got a remote user
			// should have forced authentication...
			logger.log(Level.WARNING, String.format("Client user and remote user do not match! Client user %1$s, Remote user %2$s.", clientUser, request.getRemoteUser()));
		}
		
		// Unlike remote mode, there is no local-address shortcut here: only an authenticated
		// session user passes.
		if ((clientUser != null && clientUser.isAuthenticated())) {
			chain.doFilter(request, response);
		} else {
			request.getSession().setAttribute("authenticationRedirectUrl", String.format("%1$s%2$s%3$s", request.getRequestURI(), (request.getQueryString() != null ? "?" : ""), (request.getQueryString() != null ? request.getQueryString() : "")));
			request.getRequestDispatcher(this.forceAuthenticationForwardUrl).forward(request, response);
		}
	}

	public void destroy() {
		logger.log(Level.INFO, "Destroyed.");
	}
}
