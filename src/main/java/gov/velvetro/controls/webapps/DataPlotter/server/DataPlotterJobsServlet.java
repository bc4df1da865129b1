/*
 * Serves plot jobs over HTTP by mapping each request onto one DataPlotterBean call and writing the
 * result back as plain text, JSON or a JSONP call. GET takes plot expressions from the URI tail
 * after the servlet path, and POST takes them from the "request" parameter. processRequest picks
 * the action from the servlet path prefix, so the same servlet must be mapped under /history,
 * /stop, /error, /query and a plot path. Each branch passes the bean's answer to buildReply, which
 * formats it by the "type" parameter, and type and getContentTypeString keep the body and its
 * content type in step.
 */
package gov.velvetro.controls.webapps.DataPlotter.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataPlotterJobsServlet extends HttpServlet {
	/**
	 * Built once in init and then used by every request, so the plot jobs it tracks outlive any
	 * single request.
	 */
	private DataPlotterBean bean = null;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		this.bean = new DataPlotterBean();
	}

	public void destroy() {
		super.destroy();
	}

	protected void doGet (HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// The tail after the servlet path and its slash is used, so a URI "/app/plot/A;B" with
		// servlet path "/plot" gives "A;B". With no path info the tail is empty.
		processRequest(request, response, 
			     (request.getPathInfo() != null) 
			       ? request.getRequestURI().substring(
						   request.getRequestURI().indexOf(request.getServletPath()) 
						     + request.getServletPath().length() + 1
					 )
			       : "");
	}

	protected void doPost (HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		processRequest(request, response, 
			     (request.getParameter("request") != null) 
			       ? request.getParameter("request")
			       : "");
	}

	protected void doHead (HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// HEAD is answered with 501 rather than the default HEAD handling that runs doGet.
		response.sendError(response.SC_NOT_IMPLEMENTED, "Not Implemented");
		return;
	}

	protected void processRequest (HttpServletRequest request, HttpServletResponse response, String path)
	throws java.io.IOException
	{
		// Decoding comes first so that the ";" separators and the "SpacE" tokens are found after
		// percent-escapes are undone.
		path = URLDecoder.decode(path, "utf-8");

		PrintWriter  out = null;
		// Defaults apply when a parameter is absent. The name is unique per millisecond, and the
		// end is ten seconds past now.
		String who       = "Requestor" + System.currentTimeMillis();
		String start     = "-1";
		String end       = "" + (System.currentTimeMillis() + 10000);
		String period    = "1000";
		String type      = "";
		String what      = "";
		String callback  = "";

		String tmp;

		if ((tmp = request.getParameter("who")) != null)
			who = tmp.trim().replace("SpacE", " ");

		if ((tmp = request.getParameter("start")) != null)
			start = tmp.trim();

		if ((tmp = request.getParameter("end")) != null)
			end = tmp.trim();

		if ((tmp = request.getParameter("period")) != null)
			period = tmp.trim();

		if ((tmp = request.getParameter("type")) != null)
			type = tmp.trim();

		if ((tmp = request.getParameter("what")) != null)
			what = tmp.trim();

		if ((tmp = request.getParameter("callback")) != null)
			callback = tmp.trim();

		// only plain script identifiers are echoed back as a JSONP callback
		if (!callback.matches("[A-Za-z0-9_$.]*"))
			callback = "";

		// Branches are tried in order and each returns, so only a path matching none of these
		// prefixes reaches the plot code below.
		if ((request.getServletPath() != null) && (request.getServletPath().startsWith("/history"))) 
		{
			try {
				PrintWriter out1 = response.getWriter();
				String content = 
					buildReply(
						0, 
						type(type), 
						who, 
						bean.getHistory("unused"), null
					);

				// A callback wraps the body in an array literal, so "cb" gives "cb([...]);".
				content = "".equals(callback) ? content : callback + "([" + content + "]);";

				response.setContentType(DataPlotterJobsServlet.getContentTypeString(type(type)));
				out1.print(content);
				out1.close();		
			} catch (Exception e) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Internal error occured: " + e.getMessage()
				);		
			} finally {}
			return;
		}

		if ((request.getServletPath() != null) && (request.getServletPath().startsWith("/stop"))) 
		{
			try {
				PrintWriter out1 = response.getWriter();
				String content = 
					buildReply(
						0, 
						type(type), 
						who, 
						new String[] { bean.stopPlot(who) }, null
					);

				content = "".equals(callback) ? content : callback + "([" + content + "]);";

				response.setContentType(DataPlotterJobsServlet.getContentTypeString(type(type)));
				out1.print(content);
				out1.close();		
			} catch (Exception e) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Internal error occured: " + e.getMessage()
				);		
			} finally {}
			return;
		}

		if ((request.getServletPath() != null) && (request.getServletPath().startsWith("/error"))) 
		{
			try {
				PrintWriter out1 = response.getWriter();
				String content = 
					buildReply(
						0, 
						type(type), 
						who, 
						new String[] { bean.getLastError(who) }, null
					);

				content = "".equals(callback) ? content : callback + "([" + content + "]);";

				response.setContentType(DataPlotterJobsServlet.getContentTypeString(type(type)));
				out1.print(content);
				out1.close();		
			} catch (Exception e) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Internal error occured: " + e.getMessage()
				);		
			} finally {}
			return;
		}

		if ((request.getServletPath() != null) && (request.getServletPath().startsWith("/query"))) 
		{
			try {
				PrintWriter out1 = response.getWriter();
				String content = 
					buildReply(
						0, 
						type(type), 
						who, 
						bean.query(who, what), 
						null
					);

				content = "".equals(callback) ? content : callback + "([" + content + "]);";

				response.setContentType(DataPlotterJobsServlet.getContentTypeString(type(type)));
				out1.print(content);
				out1.close();		
			} catch (Exception e) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Internal error occured: " + e.getMessage()
				);		
			} finally {}
			return;
		}

		try {	
			PrintWriter out1 = response.getWriter();

			String[] plotExprs = path.split(";");
			// Slots 0 to 2 take the request's start, end and period, and slot 16 holds a default
			// expression that a supplied path overwrites. The array has 32 slots.
			String[] optionsAndExprs = new String[] {
				start,
				end,
				period,
				"title",
				"0",
				"60000",
				"30000",
				"",
				"0.1",
				"",	"",	"",	"",	"",	"",	"",
				"Celcius = M:OUTTMP - 33 / 1.8",
				"",	"",	"",	"",	"",	"",	"",	"",	"",	"",	"",	"",	"",	"",	""
			};

			// Expressions go into even slots from 16, so "A;B" fills slots 16 and 18. The bound 16
			// + i*2 < 32 keeps at most eight, and any more are dropped. The odd slots stay empty
			// and come back as each plot's "logger".
			for(int i=0;i<plotExprs.length && 16 + i * 2 < optionsAndExprs.length;i++)
				optionsAndExprs[16 + i * 2] = plotExprs[i].replace("SpacE", " ");
                                                                         
			String content = 
				buildReply(
					1, 
					type(type), 
					who, 
					optionsAndExprs, 
					bean.getPlot(who, optionsAndExprs)
				);

			content = "".equals(callback) ? content : callback + "([" + content + "]);";

			response.setContentType(DataPlotterJobsServlet.getContentTypeString(type(type)));
			out1.print(content);
			out1.close();
			
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				"Internal error occured: " + e.getMessage()
			);		
		} finally {}
		return;
	}

	/**
	 * The what argument selects a string list (0) or plot data (1), and type selects the format.
	 * Types 0 and 1 add nothing, so xml and html replies are empty. Errors while formatting are
	 * printed, and the text built so far is still returned.
	 */
	protected String buildReply(int what, int type, String who, String[] sdata, float[][] ndata)
	{
		StringBuilder sb = new StringBuilder();
		String error = "";

		try {
			// The status is "null" when there is no numeric data and "ok" by default. When the
			// first value of the first row is -2, the bean's last error text for this name is used
			// instead. If that first row is null or empty, the exception is swallowed and the
			// status stays "".
			error = ndata == null
				? "null"
				: ndata.length > 0 && ndata[0][0] == -2f
					? bean.getLastError(who) : "ok";
		} catch (Exception e) {/*ignore*/}

		String nl = "\n";
		String[] tw = new String[] { "  ", "    ", "      ", "        " };

		try {
			switch (type)
			{
				case 0 : // xml
					break;
				case 1 : // html
					break;
				case 2 : // plain
					// Plain output writes one line per string, or one line per row with every
					// value followed by a comma, e.g. "1.0,2.0,".
					for(int i=0;what==0 && i<sdata.length;i++)
						sb.append(sdata[i] + nl);
		
					for(int i=0;what==1 && ndata != null && i<ndata.length;i++) 
                    { 
						for(int j=0; ndata[i] != null && j < ndata[i].length;j++)
							sb.append(ndata[i][j] + ",");
						sb.append(nl);
					}
					break;
				case 3 : // json
			
					if (what == 0)
					{
						sb.append("{\"stringdata\": {" + nl);
						sb.append(tw[0] + "\"nData\": \"" + sdata.length + "\"," + nl);
						sb.append(tw[0] + "\"data\": [" + nl);
						for (int i = 0; i < sdata.length; i++)
						{
							// The comma is left off the last entry so the array stays valid JSON.
							// An empty sdata gives "data": [].
							String comma = i == sdata.length - 1 ? "" : ",";
							sb.append(tw[1] + "\"" + sdata[i] + "\"" + comma + nl);
						}
						sb.append(tw[0] + "]" + nl);
						sb.append("}}");
						break;
					} 
					else if (what == 1) // plot
					{
						sb.append("{\"plotdata\": {" + nl);
						// Plot replies read slots 0 to 2 as start, end and period, matching how
						// processRequest fills the options array.
						sb.append(tw[0] + "\"start\": \"" + sdata[0] + "\"," + nl);
						sb.append(tw[0] + "\"end\": \"" + sdata[1] + "\"," + nl);
						sb.append(tw[0] + "\"period\": \"" + sdata[2] + "\"," + nl);
						sb.append(tw[0] + "\"status\": \"" + error + "\"," + nl);
						sb.append(tw[0] + "\"nPlots\": \"" + (ndata == null ? 0 : ndata.length) + "\"," + nl);
						sb.append(tw[0] + "\"plot\": [" + nl);
						for (int i = 0; ndata != null && i < ndata.length; i++)
						{
							// Each plot i is paired with slots 16 + 2i and 17 + 2i. elementAt
							// turns a missing slot into "" rather than throwing.
							sb.append(tw[1] + "{ \"expression\": \"" + elementAt(sdata, 16 + i * 2 + 0) + "\"," + nl);
							sb.append(tw[2] + "  \"logger\": \"" + elementAt(sdata, 16 + i * 2 + 1) + "\"," + nl);
							sb.append(tw[2] + "  \"error\": \"ok\"," + nl);
							sb.append(tw[2] + "  \"nData\": \"" + (ndata[i] == null ? 0 : ndata[i].length)  + "\"," + nl);
							sb.append(tw[2] + "  \"data\": [" + nl);
							for (int j = 0; ndata[i] != null && j < ndata[i].length; j++)
							{
								String comma = j == ndata[i].length - 1 ? "" : ",";
								sb.append(tw[3] + "\"" + ndata[i][j] + "\"" + comma + nl);
							}
							sb.append(tw[2] + "]" + nl);
							// The comma is left off after the last plot object so the array stays
							// valid JSON.
							String curly = i == ndata.length - 1 ? "}" : "},";
							sb.append(tw[1] +  curly + nl);
						}
						sb.append(tw[0] + "]" + nl);
						sb.append("}}");
						break;
					}
					break;
			}
		} catch (Exception ex) { ex.printStackTrace(); }

		return sb.toString();
	}

	private static String elementAt(String[] a, int i)
	{
		return (a != null && i >= 0 && i < a.length) ? a[i] : "";
	}

	public static String getContentTypeString(int t)
	{
		switch (t)
		{
			case 0: return "application/xml; charset=UTF-8";
			case 1: return "text/html; charset=UTF-8";
			case 2: return "text/plain; charset=UTF-8";
			case 3: return "application/json; charset=UTF-8";
		}
		return "text/plain; charset=UTF-8";
	}

	public static int type(String t)
	{
		// The format is matched by prefix, so "jsonp" counts as json. Any unknown value, including
		// "", falls back to plain (2), which matches the default in getContentTypeString.
		return (t.startsWith("xml") ? 0 : t.startsWith("html") ? 1 : t.startsWith("plain") ? 2 : t.startsWith("json") ? 3 : 2);
	}
}
