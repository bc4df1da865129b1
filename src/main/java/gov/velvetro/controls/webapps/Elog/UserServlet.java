/*
 * Serves the user page: doGet takes the User stored in the session under user, or a blank
 * unauthenticated User when none exists, and forwards authenticated users to /WEB-INF/user.jsp.
 */
package gov.velvetro.controls.webapps.Elog;

import java.io.IOException;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the user page to a logged in user.
 **/
public class UserServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private final Logger logger = Logger.getLogger(UserServlet.class.getName());
	
	
	@Override public void destroy()
	{
		super.destroy();
		logger.info("Destroyed.");
	}
	
	
	@Override public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, NumberFormatException
	{
		// getSession() creates a session if the request has none, so a first visit reaches this
		// line with a new, unauthenticated User.
		User user = (request.getSession().getAttribute("user") != null) ? (User) request.getSession().getAttribute("user") : new User();
		try {
			if (!user.isAuthenticated()) throw new AuthenticationException("No user is logged in while trying access the user page.");
			request.getRequestDispatcher("/WEB-INF/user.jsp").forward(request, response);
		} catch (AuthenticationException e) {
			// Unauthenticated requests get status 401, with the exception's stack trace as the
			// response body.
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			e.printStackTrace(response.getWriter());
		}
	}

	
	@Override public void init(ServletConfig servletConfig) throws ServletException
	{
		super.init(servletConfig);
		logger.info("Initialized.");
	}
}
