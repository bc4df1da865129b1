/*
 * Serves data acquisition requests over HTTP. init creates Settings and then a CacheManager built
 * from them, and destroy stops that manager. GET takes the request string from the URI after the
 * servlet path, while POST takes it from the "request" parameter. Both pass it to processRequest,
 * which answers "/status" paths with statistics. Otherwise it decodes the string, reads the
 * formatting options, chooses a content type, and validates a Request. It then submits the Request
 * to the cache manager and writes the marshalled replies. Known exceptions become HTTP error
 * codes, and every request is logged.
 */
package gov.velvetro.controls.webapps.getdaq;

import gov.velvetro.controls.webapps.getdaq.core.Request;
import gov.velvetro.controls.webapps.getdaq.core.cache.CacheManager;
import gov.velvetro.controls.webapps.getdaq.util.LogWriter;
import gov.velvetro.controls.webapps.getdaq.util.Marshaller;
import gov.velvetro.controls.webapps.getdaq.util.Settings;
import gov.velvetro.controls.webapps.getdaq.util.Stats;
import gov.velvetro.controls.webapps.getdaq.web.ContentType;
import gov.velvetro.controls.webapps.getdaq.web.errors.BadRequestException;
import gov.velvetro.controls.webapps.getdaq.web.errors.InternalErrorException;
import gov.velvetro.controls.webapps.getdaq.web.errors.ServiceUnavailableException;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller
 */
public class GetDaqServlet extends HttpServlet {

	/* serialVersionUID */
	private static final long serialVersionUID = 3343533811L;

	private Settings settings;
	private CacheManager cacheManager;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// Settings must exist first because the CacheManager is built from them.
		settings = Settings.getInstance(this);
		cacheManager = CacheManager.getInstance(settings);

		LogWriter.getInstance().write("servlet initialized");
	}

	/**
	 * Stops the cache manager before the container releases the servlet.
	 */
	public void destroy() {
		cacheManager.stop();
		super.destroy();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// The part after servlet path plus its slash is kept; e.g. URI "/ctx/get/abc" with servlet
		// path "/get" gives index 4 + 4 + 1 = 9, so "abc". With no path info the string is empty.
		processRequest(request, response, request.getPathInfo() != null ? request.getRequestURI()
				.substring(request.getRequestURI().indexOf(request.getServletPath())
						+ request.getServletPath().length() + 1) : "");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		// A missing "request" parameter becomes an empty string, which then goes through the same
		// validation as any other string.
		processRequest(request, response, request.getParameter("request") != null ? request.getParameter("request")
				: "");
	}

	protected void doHead(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// HEAD is refused with 501 rather than answered by the default HttpServlet handling.
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Not Implemented");
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response,
	/* inclduding sub-path */String requestString) throws IOException {

		/**
		 * Quick and dirty solution: handle statistics request at this
		 * abstraction level.
		 */
		if (request.getServletPath() != null && request.getServletPath().startsWith("/status")) {
			// Status paths skip decoding and option parsing; a failure becomes a 500, the finally
			// block logs either way, and the return keeps the data path from running.
			try {
				Stats.generateStats(this, request, response);
			} catch (Exception e) {
				LogWriter.getInstance().write(e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"Internal error occured: " + e.getMessage());
			} finally {
				LogWriter.getInstance().write(
						request.getMethod() + " request from " + request.getRemoteAddr() + ": statistics requested");
			}
			return;
		}

		// Turns percent escapes and '+' into characters, reading the bytes as UTF-8.
		requestString = URLDecoder.decode(requestString, "utf-8");

		/**
		 * Not all of the following is really done in this layer, some of it
		 * has to be in core.
		 */

		// TODO: All the code related to parsing request and other parameters
		// should be somehow moved out of this method, perhaps to some
		// utility class.

		boolean separate = true;
		boolean quiet = false;
		boolean isoTime = false;
		boolean includeDrf2 = false;
		ContentType type = ContentType.XML; // the default type
		String subscription = null;

		String tmp;

		// Only "brackets", in any case, turns separate off; any other value leaves it true.
		if ((tmp = request.getParameter("separator")) != null) {
			separate = !tmp.equalsIgnoreCase("brackets");
		}

		// Only "true", in any case, enables these flags; any other value sets them false.
		if ((tmp = request.getParameter("quiet")) != null) {
			quiet = tmp.equalsIgnoreCase("true");
		}

		if ((tmp = request.getParameter("iso-time")) != null) {
			isoTime = tmp.equalsIgnoreCase("true");
		}

		if ((tmp = request.getParameter("include-drf2")) != null) {
			includeDrf2 = tmp.equalsIgnoreCase("true");
		}

		// An explicit type parameter overrides the Accept header, and unknown values fall back to
		// XML.
		if ((tmp = request.getParameter("type")) != null) {
			if (tmp.equalsIgnoreCase("xml")) {
				type = ContentType.XML;
			} else if (tmp.equalsIgnoreCase("html")) {
				type = ContentType.HTML;
			} else if (tmp.equalsIgnoreCase("plain")) {
				type = ContentType.PLAIN;
			} else if (tmp.equalsIgnoreCase("json")) {
				type = ContentType.JSON;
			} else {
				type = ContentType.XML;
			}

		} else {
			// Keeps the Accept entry with the highest q; entries without q count as 1.0, and the
			// strict comparison lets the earlier entry win ties.
			if ((tmp = request.getHeader("Accept")) != null) {

				double max = 0;
				String t = "";

				String[] types = tmp.split(",");

				for (String v : types) { // loop through list of accept header
											// fields

					// which mime type has the highest priority?
					if (v.contains("q=")) {
						// Reads at most three characters after "q="; e.g. "text/html;q=0.85"
						// yields "0.8".
						double cur = Double.parseDouble(v.substring(v.indexOf("q=") + 2,
								Math.min(v.length(), v.indexOf("q=") + 5)));
						if (cur > max) {
							max = cur;
							t = v;
						}
					} else {
						if (max < 1.0) { // whithout priority assuming 1.
							max = 1.0;
							t = v;
						}
					}
				}

				type = ContentType.XML; // default XML

				if (t.contains("text/html") || t.contains("/xhtml+xml"))
					type = ContentType.HTML;
				if (t.contains("/plain"))
					type = ContentType.PLAIN;
				if (t.contains("/xml"))
					type = ContentType.XML;
				if (t.contains("/json"))
					type = ContentType.JSON;

			} else {
				type = ContentType.XML; // default
			}
		}

		try {

			Request req = new Request(requestString, separate);

			// ! If does not make sense to start serving data just after
			// request header is read
			// ! We compose reply only after sending each individial request to
			// manager, so we must read
			// ! all of the parameters, there first.

			if (!req.isValidRequest()) {
				throw new BadRequestException("Request string is not valid");
			}

			// Validation and submission come before the content type is set and the writer is
			// taken, so their exceptions can still reach sendError.
			cacheManager.submitRequest(req);

			response.setContentType(Marshaller.getContentTypeString(type));

			PrintWriter out = response.getWriter();
			String result = Marshaller.marshall(req, cacheManager.getReplies(req), type, isoTime, quiet, includeDrf2);

			if (result == null)
				throw new InternalErrorException("Marshaller returned null reply");

			out.print(result);
			// Closing the writer commits the response.
			out.close(); // servlet container will send it then

		} catch (InternalErrorException e) {
			// Each exception type maps to its own status code, and its message goes into the error
			// page.
			LogWriter.getInstance().write(e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal error occured: " + e.getMessage());
		} catch (BadRequestException e) {
			LogWriter.getInstance().write(e);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad Request: " + e.getMessage());
		} catch (ServiceUnavailableException e) {
			LogWriter.getInstance().write(e);
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service Not Available: " + e.getMessage());
		} finally {
			// Newlines are replaced with ';' so each request stays on one log line.
			LogWriter.getInstance().write(
					(request.getMethod() + " request from " + request.getRemoteAddr() + ": " + requestString)
							.replaceAll("\r\n|\n", ";"));
		}
	}
}
