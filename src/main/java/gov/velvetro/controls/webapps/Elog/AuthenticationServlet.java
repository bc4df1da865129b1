/*
 * Answers the /isAuthenticated path with a JSON object such as {"isAuthenticated" : false}, using
 * the session's User, or a new User when the session has none.
 */
package gov.velvetro.controls.webapps.Elog;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticationServlet extends HttpServlet {

	private static final long serialVersionUID = 1l;
	private final Logger logger = Logger.getLogger(AuthenticationServlet.class.getName());

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		User user = (request.getSession().getAttribute("user") != null ? (User) request.getSession().getAttribute("user") : new User());

		// Any other servlet path mapped here gets an empty body and the default status.
		if (request.getServletPath().equalsIgnoreCase("/isAuthenticated")) {
			response.getWriter().write("{\"isAuthenticated\" : " + user.isAuthenticated() + "}");
			response.setStatus(HttpServletResponse.SC_OK);
		}
	}

	@Override
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		logger.info("Initialized.");
	}

}
