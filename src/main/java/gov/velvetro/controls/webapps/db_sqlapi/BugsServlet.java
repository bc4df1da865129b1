package gov.velvetro.controls.webapps.db_sqlapi;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//-----------------------------------------------------------------

public class BugsServlet extends AbstractServlet {

	static final long serialVersionUID = 3465611912098699914L;

	private static final Logger logger =
		Logger.getLogger(BugsServlet.class.getName());

	//-----------------------------------------------------------------
	/**
	* Called by the server (via the service method) to allow
	* a servlet to handle a GET request.  GET requests are
	* generally associated with "neutral" operations, that is,
	* requests for content where the server is not expected to
	* perform any actions visible to the client as a result of
	* the request.  Here it returns the current logging level
	* as an XML document.
	*
	* See the <a>bugs.xsl</a> style sheet to see how these
	* requests are formatted, and how they are handled from the Java script.
	*
	* @param request		the <code>HttpServletRequest</code>
	*						object that contains the client's
	*						request
	* @param response		the <code>HttpServletResponse</code>
	*						object that contains the servlet's
	*						response
	* @exception IOException on an input or output exception
	*
	* @see #doPost
	*/
	//-----------------------------------------------------------------

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		   throws IOException {

		logger.info(getServletName() + ' ' + request.getMethod());
		response.setContentType("text/xml; charset=ISO-8859-1");
		sendContent(response.getWriter());
	}

	//-----------------------------------------------------------------
	/**
	* Called by the server (via the service method) to allow
	* a servlet to handle a POST request.  Sets the logging level
	* from the <code>loglevel</code> parameter and returns the
	* resulting level as an XML document.
	*
	* @param request		the <code>HttpServletRequest</code>
	*						object that contains the client's
	*						request
	* @param response		the <code>HttpServletResponse</code>
	*						object that contains the servlet's
	*						responses
	* @exception IOException on an input or output exception
	*/
	//-----------------------------------------------------------------

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		   throws IOException {

		final String logLevel = Util.normalizeString(request.getParameter("loglevel"));

		final StringBuilder log = new StringBuilder(getUserId(request));
		log.append(' ' + getServletName());
		log.append(' ' + request.getMethod());
		if (logLevel != null)
			log.append(" loglevel=\"" + logLevel + '"');
		logger.info(log.toString());

		if (logLevel != null)
			logger.setLevel(Level.parse(logLevel));

		response.setContentType("text/xml; charset=ISO-8859-1");
		sendContent(response.getWriter());
	}

	//-----------------------------------------------------------------
	/**
	* Generates the XML status document sent as the response.
	*
	* @param out		PrintWriter for sending output
	*/
	//-----------------------------------------------------------------

	private void sendContent(PrintWriter out) {

		out.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>");
		out.println("<?xml-stylesheet type=\"text/xml\" href=\"bugs.xsl\"?>");
		out.println("<!DOCTYPE db_sqlapi SYSTEM \"bugs.dtd\">");

		out.println("<bugs xmlns=\"http://controls.example/controls/db_sqlapi/\">");
		try {
			out.println("<flags loglevel=\"" + logger.getLevel() + "\"/>");
		} finally {
			out.print("</bugs>");
		}
	}
}
