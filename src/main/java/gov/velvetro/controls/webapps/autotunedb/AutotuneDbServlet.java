/*
 * Base class for servlets that answer GET requests with one UTF-8 XML document rooted at
 * autotunedb, with an xml-stylesheet reference for rendering. doGet builds the whole document in
 * memory: a global section with every row of the beam and state tables from the "adbs" database
 * server, then whatever a subclass writes in writeContent. Subclasses also decide, through
 * needsBeam and setHeaders, whether a beam parameter is required and which extra response headers
 * are sent. service wraps the normal HttpServlet dispatch with request and response dumps at FINE
 * level, and the static helpers format dates, doubles and escaped XML text for subclasses.
 */
package gov.velvetro.controls.webapps.autotunedb;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.servlet.XmlToHtmlResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AutotuneDbServlet extends HttpServlet {
	/**
	 * One logger shared by every subclass, so all their messages go under this class's name.
	 */
	private static final Logger logger = Logger.getLogger(AutotuneDbServlet.class.getName());
	
    /**
     * First argument to every executeQuery call in this class; subclasses can pass the same value
     * to their own queries.
     */
    protected static final String account = "AUTOTU";

    /**
     * Subclasses must supply the text; init logs it at CONFIG level, and Util.asString is used
     * there to cope with a null result.
     */
    public abstract String getServletInfo();
    
    /**
     * Only logs: the servlet name at INFO on start, then at CONFIG the name, every init parameter
     * and the info string; it sets up no state.
     */
    public void init() throws ServletException {
    	logger.info(getServletName()+": starting");
    	if (logger.isLoggable(Level.CONFIG)) {
    		logger.config("ServletName: "+Util.asString(getServletName()));
    		for (Object name : Collections.list(getInitParameterNames())) {
        		logger.config("Servlet Parameter: "+name+"="+Util.asString(getInitParameter((String)name)));
    		}
    		logger.config("ServletInfo: "+Util.asString(getServletInfo()));
    	}
    }

    public void destroy() {
    	logger.info(getServletName()+": ending");
    }

    /**
     * Every request passes through here before HttpServlet.service dispatches it to doGet or
     * another doXxx method by HTTP method.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// The dump runs only when FINE is enabled, so it costs nothing otherwise; the isLoggable
    	// check also skips building all the concatenated strings.
    	if (logger.isLoggable(Level.FINE)) {
    		for (Object name : Collections.list(request.getAttributeNames())) {
    			logger.fine("Req Servlet Attribute: "+name+"="+Util.asString(request.getAttribute((String)name)));
    		}
    		logger.fine("Req CharacterEncoding: "+Util.asString(request.getCharacterEncoding()));
    		logger.fine("Req ContentLength: "+Util.asString(request.getContentLength()));
    		logger.fine("Req ContentType: "+Util.asString(request.getContentType()));
    		logger.fine("Req LocalAddr: "+Util.asString(request.getLocalAddr())+" ("+Util.getHostName(request.getLocalAddr())+")");
    		logger.fine("Req LocalName: "+Util.asString(request.getLocalName()));
    		logger.fine("Req LocalPort: "+Util.asString(request.getLocalPort()));
    		for (Object obj : Collections.list(request.getLocales())) {
    			logger.fine("Req Locale: "+Util.asString(obj));
    		}
    		for (Object name : Collections.list(request.getParameterNames())) {
    			logger.fine("Req Parameter: "+name+"="+Util.asString(request.getParameterValues((String)name)));
    		}
    		logger.fine("Req Protocol: "+Util.asString(request.getProtocol()));
    		logger.fine("Req RemoteAddr: "+Util.asString(request.getRemoteAddr())+" ("+Util.getHostName(request.getRemoteAddr())+")");
    		logger.fine("Req RemoteHost: "+Util.asString(request.getRemoteHost()));
    		logger.fine("Req RemotePort: "+Util.asString(request.getRemotePort()));
    		logger.fine("Req Scheme: "+Util.asString(request.getScheme()));
    		logger.fine("Req ServerName: "+Util.asString(request.getServerName()));
    		logger.fine("Req ServerPort: "+Util.asString(request.getServerPort()));
    		logger.fine("Req IsSecure: "+Util.asString(request.isSecure()));
    		logger.fine("Req AuthType: "+Util.asString(request.getAuthType()));
    		logger.fine("Req ContextPath: "+Util.asString(request.getContextPath()));
    		Cookie[] cookies = request.getCookies();
    		if (cookies != null) {
    			for (Cookie obj : cookies) {
    				logger.fine("Req Cookie: "+Util.asString(obj));
    			}
    		}
    		for (Object name : Collections.list(request.getHeaderNames())) {
    			logger.fine("Req Header: "+name+"="+Util.asString(Collections.list(request.getHeaders((String)name))));
    		}
    		logger.fine("Req Method: "+Util.asString(request.getMethod()));
    		logger.fine("Req PathInfo: "+Util.asString(request.getPathInfo()));
    		logger.fine("Req PathTranslated: "+Util.asString(request.getPathTranslated()));
    		logger.fine("Req QueryString: "+Util.asString(request.getQueryString()));
    		logger.fine("Req RemoteUser: "+Util.asString(request.getRemoteUser()));
    		logger.fine("Req RequestedSessionId: "+Util.asString(request.getRequestedSessionId()));
    		logger.fine("Req RequestURI: "+Util.asString(request.getRequestURI()));
    		logger.fine("Req RequestURL: "+Util.asString(request.getRequestURL()));
    		logger.fine("Req ServletPath: "+Util.asString(request.getServletPath()));
    		logger.fine("Req UserPrincipal: "+Util.asString(request.getUserPrincipal()));
    		if (request.getUserPrincipal() != null) {
    			logger.fine("Req UserPrincipalClass: "+request.getUserPrincipal().getClass().getName());
    			logger.fine("Req UserPrincipalName: "+request.getUserPrincipal().getName());
    		}
    		logger.fine("Req isRequestedSessionIdFromCookie: "+Util.asString(request.isRequestedSessionIdFromCookie()));
    		logger.fine("Req isRequestedSessionIdFromURL: "+Util.asString(request.isRequestedSessionIdFromURL()));
    		logger.fine("Req isRequestedSessionIdValid: "+Util.asString(request.isRequestedSessionIdValid()));
    		// getSession() with no argument creates a session when the request has none, so
    		// turning on FINE logging can start sessions that would not exist otherwise.
    		HttpSession session = request.getSession();
    		logger.fine("Req Session: "+Util.asString(session));
    		if (session != null) {
    			for (Object name : Collections.list(session.getAttributeNames())) {
            		logger.fine("Req Session Attribute: "+name+"="+Util.asString(session.getAttribute((String)name)));
    			}
    		}
    	}
    	// Response details are logged after dispatch so they show what doGet actually set, such as
    	// content type and whether the response is committed.
    	super.service(request, response);
    	if (logger.isLoggable(Level.FINE)) {
    		logger.fine("Resp BufferSize: "+Util.asString(response.getBufferSize()));
    		logger.fine("Resp CharacterEncoding: "+Util.asString(response.getCharacterEncoding()));
    		logger.fine("Resp ContentType: "+Util.asString(response.getContentType()));
    		logger.fine("Resp Locale: "+Util.asString(response.getLocale()));
    		logger.fine("Resp isCommitted: "+Util.asString(response.isCommitted()));
    	}
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Parameters wraps the request; get returns the supplied default when a parameter is
    	// absent, so beam is null only when no beam was sent.
    	Parameters params = new Parameters(request);
    	String beam = params.get("beam", null);
    	// A missing beam ends the request with a redirect and no XML, unless a subclass overrides
    	// needsBeam to return false.
    	if (beam == null && needsBeam()) {
    		response.sendRedirect("");
    		return;
    	}

    	// One INFO line per request: remote host name, method, URI and every parameter with all
    	// its values, in the form " name=value".
    	if (logger.isLoggable(Level.INFO)) {
    		StringBuilder str = new StringBuilder();
    		for (Object name : Collections.list(request.getParameterNames())) {
    			str.append(" "+name+"="+Util.asString(request.getParameterValues((String)name)));
    		}
    		logger.info(Util.getHostName(request.getRemoteAddr())+" "+request.getMethod()+" "+request.getRequestURI()+str);
    	}

		// A caller may choose a different stylesheet with the stylesheet parameter; it is escaped
		// below before going into the processing instruction.
		String stylesheet = params.get("stylesheet", "autotunedb.xsl");
		// When the container has wrapped the response for server-side XML-to-HTML rendering, the
		// wrapper is told which stylesheet to apply as well.
		if (response instanceof XmlToHtmlResponseWrapper) {
			((XmlToHtmlResponseWrapper)response).setStylesheet(stylesheet);
		}

		// The document goes into a byte buffer first so the exact Content-Length is known before
		// any byte reaches the client, and so a ServletException from the database or writeContent
		// leaves the real response untouched.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		OutputStreamWriter out = new OutputStreamWriter(buf, "UTF-8");
		PrintWriter pout = new PrintWriter(out);
		// Each %n writes the platform line separator; the content is still well-formed XML because
		// XML accepts either separator.
		pout.format("<?xml version=\"%s\" encoding=\"%s\" standalone=\"%s\"?>%n", "1.0","UTF-8","no");
		pout.format("<?xml-stylesheet type=\"%s\" href=\"%s\"?>%n", "text/xml", escapeXml(stylesheet));
		pout.format("<!DOCTYPE %s SYSTEM \"%s\">%n", "autotunedb","autotunedb.dtd");
		// Without a beam (only possible when needsBeam is false) the root carries beam="nobeam" so
		// the attribute is never empty.
		pout.format("<autotunedb xmlns=\"%s\" beam=\"%s\">%n", 
				"http://www-ops.lab.example/controls/AutotuneDb/",
				beam == null ? "nobeam" : escapeXml(beam));

		// The global section comes first and the subclass content after it; the order matches what
		// the stylesheet reads.
		writeGlobal(pout);

	    writeContent(pout, params);
	    
	    pout.println("</autotunedb>");
	    // The flush pushes text held in the PrintWriter and the encoder into buf; without it
	    // buf.size() would be too small and the body cut short.
	    pout.flush();

	    response.setContentType("application/xml");
	    // The charset is taken from the writer that encoded the bytes, so header and body always
	    // agree.
	    response.setCharacterEncoding(out.getEncoding());
	    response.setContentLength(buf.size());
	    // Extra headers are added only for requests that named a beam.
	    if (beam != null) {
	    	setHeaders(response);
	    }
	    // Headers and length are all set before this write, which commits the response.
	    buf.writeTo(response.getOutputStream());
    }
    
    /**
     * Hook with no default behaviour; doGet calls it just before sending the body, and only when a
     * beam parameter was present.
     */
    protected void setHeaders(HttpServletResponse response) {
    }

    /**
     * Returning false lets a subclass serve requests that carry no beam parameter.
     */
    protected boolean needsBeam() {
    	return true;
    }
    
    /**
     * Called once per request between the global section and the closing root tag; the writer is
     * the buffered one, so output appears only if the whole call succeeds.
     */
    protected abstract void writeContent(PrintWriter out, Parameters parameters) throws ServletException;
   
    /**
     * Writes the global element, beams then states, each read fresh from the database on every
     * request.
     */
    private void writeGlobal(PrintWriter out) throws ServletException {
    	out.println("<global>");
    	writeBeams(out);
    	writeStates(out);
    	out.println("</global>");
    }
    
    /**
     * One query lists all beam rows, live ones first and then by name; each row becomes one beam
     * element.
     */
    private void writeBeams(PrintWriter pout) throws ServletException {
    	try {
    		ResultSet result = DbServer.getDbServer("adbs").executeQuery(account, "SELECT * FROM postgres.autotune2_beam ORDER BY live DESC, beam_name ASC");
    		pout.println("<beams>");
    		while (result.next()) {
    			// The id picks the fixed display name, device names, URLs and host values in the
    			// switch below; those values are not stored in the table.
    			int beam_id = result.getInt("beam_id");
    			String beam_name = result.getString("beam_name");
    			int active_file = result.getInt("active_file");
    			boolean live = result.getBoolean("live");
    			boolean enable_log = result.getBoolean("enable_log");
    			// Each of these nine strings is set in every branch, so none keeps a value from an
    			// earlier row.
    			String display_name = "";
				String auto_mode_device = "";
				String control_file_device = "";
				String servlet_url = "";
				String home_page = "";
				String log_page = "";
				String tomcat = "";
				String tomcat_url = "";
				String dae_url = "";
    			// Ids without a case, for example 12 or any id above 17, fall to default: the
    			// display name is the id itself, such as "12", and every other field is empty.
    			switch (beam_id) {
    			case 1:
    				display_name = "MiniBooNE";
    				auto_mode_device = "V:MBAUTO";
    				control_file_device = "G:MBFILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/MiniBooNE/servlet";
    				home_page = "http://www-expt1.lab.example/";
    				log_page = "http://www-ops.lab.example/cgi-mach/machlog.pl?nb=mb04";
    				tomcat = "node-a";
    				tomcat_url = "http://node-a.lab.example:8000/";
    				dae_url = "http://node-a.lab.example:5801/";
    				break;
    			case 2:
    				display_name = "Electron Cooling Acc.";
    				auto_mode_device = "V:ECAUTO";
    				control_file_device = "V:ECFILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/ECooling/servlet";
    				home_page = "http://www-expt2.lab.example/";
    				log_page = "http://www-ops.lab.example/cgi-mach/machlog.pl?nb=ec11";
    				tomcat = "node-b";
    				tomcat_url = "http://node-b.lab.example:8000/";
    				dae_url = "http://node-b.lab.example:5801/";
    				break;
    			case 3:
    				display_name = "NuMI (Test)";
    				auto_mode_device = "V:NUAUTO";
    				control_file_device = "G:NUFILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/NUMI/servlet";
    				home_page = "http://www-expt3.lab.example/";
    				log_page = "http://www-ops.lab.example/cgi-mach/machlog.pl?nb=numi10";
    				tomcat = "node-c";
    				tomcat_url = "http://node-c.lab.example:8000/";
    				dae_url = "http://node-c.lab.example:5801/";
    				break;
    			case 4:
    				display_name = "Switchyard";
    				auto_mode_device = "G:SYAUTO";
    				control_file_device = "G:SYFILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/Switchyard/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-d";
    				tomcat_url = "http://node-d.lab.example:8000/";
    				dae_url = "http://node-d.lab.example:5801/";
    				break;
    			case 5:
    				display_name = "Test #1";
    				auto_mode_device = "V:TSAUTO";
    				control_file_device = "G:TSFILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/Test/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-e";
    				tomcat_url = "http://node-e.lab.example:8000/";
    				dae_url = "http://node-e.lab.example:5801/";
    				break;
    			case 6:
    				display_name = "NuMI Only";
    				auto_mode_device = "V:NUAUT2";
    				control_file_device = "G:NUFIL2";
    				servlet_url = "http://www-ops.lab.example/AutoTune/NUMI2/servlet";
    				home_page = "http://www-expt3.lab.example/";
    				log_page = "http://www-ops.lab.example/cgi-mach/machlog.pl?nb=numi10";
    				tomcat = "node-c";
    				tomcat_url = "http://node-c.lab.example:8000/";
    				dae_url = "http://node-c.lab.example:5801/";
    				break;
    			case 7:
    				display_name = "Electron Cooling Dec.";
    				auto_mode_device = "V:ECAUT2";
    				control_file_device = "V:ECFIL2";
    				servlet_url = "http://www-ops.lab.example/AutoTune/ECooling2/servlet";
    				home_page = "http://www-expt2.lab.example/";
    				log_page = "http://www-ops.lab.example/cgi-mach/machlog.pl?nb=ec11";
    				tomcat = "node-b";
    				tomcat_url = "http://node-b.lab.example:8000/";
    				dae_url = "http://node-b.lab.example:5801/";
    				break;
    			case 8:
    				display_name = "MI 8";
    				auto_mode_device = "V:M8AUTO";
    				control_file_device = "G:M8FILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/MI8/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-f";
    				tomcat_url = "http://node-f.lab.example:8000/";
    				dae_url = "http://node-f.lab.example:5801/";
    				break;
    			case 9:
    				display_name = "Test #2";
    				auto_mode_device = "V:TSAUT2";
    				control_file_device = "G:TSFIL2";
    				servlet_url = "http://www-ops.lab.example/AutoTune/Test2/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-e";
    				tomcat_url = "http://node-e.lab.example:8000/";
    				dae_url = "http://node-e.lab.example:5801/";
    				break;
    			case 10:
    				display_name = "AP 1";
    				auto_mode_device = "V:A1AUTO";
    				control_file_device = "G:A1FILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/AP1/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-b";
    				tomcat_url = "http://node-b.lab.example:8000/";
    				dae_url = "http://node-b.lab.example:5801/";
    				break;
    			case 11:
    				display_name = "NuMI Mixed";
    				auto_mode_device = "V:NUAUT3";
    				control_file_device = "G:NUFIL3";
    				servlet_url = "http://www-ops.lab.example/AutoTune/NUMI3/servlet";
    				home_page = "http://www-expt3.lab.example/";
    				log_page = "http://www-ops.lab.example/cgi-mach/machlog.pl?nb=numi10";
    				tomcat = "node-c";
    				tomcat_url = "http://node-c.lab.example:8000/";
    				dae_url = "http://node-c.lab.example:5801/";
    				break;
    			case 13:
    				display_name = "400 MeV";
    				auto_mode_device = "V:MVAUTO";
    				control_file_device = "G:MVFILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/400MeV/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-b";
    				tomcat_url = "http://node-b.lab.example:8000/";
    				dae_url = "http://node-b.lab.example:5801/";
    				break;
    			case 14:
    				display_name = "Electron Cooling (Test)";
    				auto_mode_device = "V:ECAUT3";
    				control_file_device = "V:ECFIL3";
    				servlet_url = "http://www-ops.lab.example/AutoTune/ECooling3/servlet";
    				home_page = "http://www-expt2.lab.example/";
    				log_page = "http://www-ops.lab.example/cgi-mach/machlog.pl?nb=ec11";
    				tomcat = "node-b";
    				tomcat_url = "http://node-b.lab.example:8000/";
    				dae_url = "http://node-b.lab.example:5801/";
    				break;
    			case 15:
    				display_name = "Switchyard 2";
    				auto_mode_device = "G:SYAUT2";
    				control_file_device = "G:SYFIL2";
    				servlet_url = "http://www-ops.lab.example/AutoTune/Switchyard2/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-d";
    				tomcat_url = "http://node-d.lab.example:8000/";
    				dae_url = "http://node-d.lab.example:5801/";
    				break;
    			case 16:
    				display_name = "Switchyard 3";
    				auto_mode_device = "G:SYAUT3";
    				control_file_device = "G:SYFIL3";
    				servlet_url = "http://www-ops.lab.example/AutoTune/Switchyard3/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-d";
    				tomcat_url = "http://node-d.lab.example:8000/";
    				dae_url = "http://node-d.lab.example:5801/";
    				break;
    			case 17:
    				display_name = "NM3 Target";
    				auto_mode_device = "G:N3AUTO";
    				control_file_device = "G:N3FILE";
    				servlet_url = "http://www-ops.lab.example/AutoTune/NM3Target/servlet";
    				home_page = "";
    				log_page = "";
    				tomcat = "node-d";
    				tomcat_url = "http://node-d.lab.example:8000/";
    				dae_url = "http://node-d.lab.example:5801/";
    				break;
    			default:
    				// An empty string, not null, keeps the format call below from printing "null"
    				// inside the elements.
    				display_name = String.valueOf(beam_id);
    				auto_mode_device = "";
    				control_file_device = "";
    				servlet_url = "";
    				home_page = "";
    				log_page = "";
    				tomcat = "";
    				tomcat_url = "";
    				dae_url = "";
    				break;
    			}
    			// Booleans become 1 or 0, so live=true and enable_log=false give
    			// <live>1</live><enable-log>0</enable-log>.
    			pout.format("<beam beam-id='%d'><name>%s</name><display-name>%s</display-name><active-file>%d</active-file><live>%d</live><enable-log>%d</enable-log>"
    					+ "<auto-mode-device>%s</auto-mode-device><control-file-device>%s</control-file-device><servlet-url>%s</servlet-url><home-page>%s</home-page><log-page>%s</log-page>"
						+ "<tomcat><name>%s</name><url>%s</url></tomcat>"
						+ "<dae>%s</dae>"
    					+ "</beam>%n", 
    					beam_id, beam_name, display_name, active_file, live?1:0, enable_log?1:0,
    					auto_mode_device, control_file_device, servlet_url, home_page, log_page,
    					tomcat, tomcat_url,
    					dae_url);
    		}
    		pout.println("</beams>");
    	}
    	catch (SQLException e) {
    		// The SQLException is wrapped so it passes through the servlet signature; because
    		// output is buffered, the client gets none of the partial document.
    		throw new ServletException(e);
    	}
    }
    
    /**
     * Entry i is the class name written for the state whose state_id is i, so state ids must lie
     * in 0 to 11 for the lookup below.
     */
    private static final String[] classes = {"error", "low", "low", "ok", "error", "error", "ok", "ok", "error", "moved", "ok", "vmoved"};

    /**
     * Lists every state row in id order, each with its name and the class chosen from the array
     * above.
     */
    private void writeStates(PrintWriter pout) throws ServletException {
    	try {
    		// The same database server and first query argument as writeBeams.
    		ResultSet result = DbServer.getDbServer("adbs").executeQuery(account, "SELECT * FROM postgres.autotune2_states ORDER BY state_id");
    		pout.println("<states>");
    		while (result.next()) {
    			int state_id = result.getInt("state_id");
    			// The class is looked up by state_id directly, so state 3 gets classes[3], which
    			// is "ok".
    			pout.format("<state state-id='%d'><name>%s</name><class>%s</class></state>%n", 
    					state_id, result.getString("state_name"), classes[state_id]);
    		}
    		pout.println("</states>");
    	}
    	catch (SQLException e) {
    		// The SQLException is wrapped the same way as in writeBeams.
    		throw new ServletException(e);
    	}
    }
    
    /**
     * Parses the form yyyyMMdd'T'HHmmss.SSS with a trailing zone; the pattern letter Z accepts
     * numeric offsets such as +0000, so a literal Z suffix is first rewritten to +0000. A new
     * formatter is made per call because SimpleDateFormat instances are not safe to share across
     * request threads.
     */
    protected static Date utcToDate(String s) throws ParseException {
    	return new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ").parse(s.replace("Z", "+0000"));
    }
    
    /**
     * Writes the same form in GMT with a literal Z, so its output can be read back by utcToDate.
     */
    protected static String dateToUtc(Date date) {
        DateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(date);
    }
    
    /**
     * Plain notation is used for zero and for magnitudes from 0.001 up to but not including
     * 9999.5; anything else goes to three-decimal scientific notation. For example 1.5 gives
     * "1.5", 12000 gives "1.200E04" and 0.0005 gives "5.000E-04".
     */
    protected static String formatDouble(double d) {
    	double a = Math.abs(d);
    	// The test uses the absolute value, so -1.5 takes the same branch as 1.5 and formats as
    	// "-1.5".
    	DecimalFormat df = a == 0.0 || (a < 9999.5 && a >= 0.001) ? new DecimalFormat("###0.0###") : new DecimalFormat("0.000E00");
    	return df.format(d);
    }

    // Escapes text for use inside an XML attribute value
    protected static String escapeXml(String s) {
    	// Null passes straight through. The ampersand is replaced first so the entities added by
    	// the later replacements are not escaped again; for example a"b&c becomes a&quot;b&amp;c.
    	if (s == null) return null;
    	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    			.replace("\"", "&quot;").replace("'", "&apos;");
    }
}
