/*
 * Answers XML-RPC and plain HTTP requests for accelerator device data by building a ReadingJob
 * from the request and reading its results. Two XML-RPC overloads return readings for one device
 * or for a list of devices, and another returns an error code's text forms. Separate entry points
 * write HTML pages for host statistics and for administering the shared ReadingJob.cache, and emit
 * a JavaScript array literal. Every method gets its output stream, query string and response from
 * getXmlRpcServletRequest().
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.accelerator;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletHandler;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the XML-RPC servlet class for accelerator reading requests.
 * It is designed to accept requests for accelerator device readings.
 */
public class AcceleratorXmlRpcServletHandler extends XmlRpcServletHandler {
	/**
	 * Executes a single accelerator reading request.
	 * See the documentation for the ReadingJob class
	 * to see a description of the result map options.
	 *
	 * @return the result map of the request
	 */
	public Hashtable XMLRPC_getReading(String deviceName) {
		// Wraps the single name in a one-element Vector so the list overload's job is reused, then
		// returns the first result cast to Hashtable.
		Vector v = new Vector();
		v.add(deviceName);
		return (Hashtable)new ReadingJob(getXmlRpcServletRequest(),v).getResults().get(0);
	}

	public Vector<ReadingJob.ReadingResults> XMLRPC_getReading(Vector<String> v) {
		return new ReadingJob(getXmlRpcServletRequest(),v).getResults();
	}

	/**
	 * Fills text, numeric_text and verbose_text from AcnetError; any exception is swallowed, so
	 * the map keeps whichever entries were added before the failing call.
	 */
	public Hashtable XMLRPC_getErrorInfo(int code) {
		Hashtable h = new Hashtable();
		try {
			h.put("text",AcnetError.errorCodeToText(code));
			h.put("numeric_text",AcnetError.errorCodeToNumericText(code));
			h.put("verbose_text",AcnetError.errorCodeToVerboseText(code));
		} catch(Exception e) {
		}
		return h;
	}

	@Override
	public void status() throws IOException {
		// The host statistics table is written between the common page header and footer.
		ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();

		writeHeader(out);

		ReadingJob.HostStats.show(out);

		writeFooter(out);
	}

	public void cache() throws IOException {
		ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();
		// The query string selects an admin action: "trace=on", "trace=off", "on", "off" or
		// "clear", matched case-insensitively because it is lowercased before splitting on "=".
		String qs = getXmlRpcServletRequest().request.getQueryString();
		HttpServletResponse response = getXmlRpcServletRequest().response;

		if (qs != null) {
			String[] parts = qs.toLowerCase().split("=");

			if (parts.length > 0) {
				// "trace" needs a value after "="; "trace=on" gives parts {"trace","on"}, while a
				// bare "trace" does nothing.
				if (parts[0].equals("trace") && (parts.length>1)) {
					if (parts[1].equals("on"))
						ReadingJob.cache.trace(true);
					else if (parts[1].equals("off"))
						ReadingJob.cache.trace(false);
	 			} else if (parts[0].equals("on")) {
		 			ReadingJob.cache.turnOn();
				} else if (parts[0].equals("off")) {
		 			ReadingJob.cache.turnOff();
				} else if (parts[0].equals("clear")) {
		 			ReadingJob.cache.clear();
				}
			}

			// After any query, even an unrecognised one, the client is redirected to the same URI
			// without the query string.
			response.sendRedirect(response.encodeRedirectURL(getXmlRpcServletRequest().request.getRequestURI()));
		}

		writeHeader(out);

		ReadingJob.cache.show(out);

		writeFooter(out);
	}

	/**
	 * Escapes text for a single-quoted JavaScript string: quotes, backslash, CR and LF get
	 * backslash escapes, and <, > and & become \x hex escapes, so "a'<b" becomes a\'\x3cb.
	 */
	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '&': sb.append("\\x26"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	public void javascript() throws IOException {
		ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();
		String qs = getXmlRpcServletRequest().request.getQueryString();

		if (qs != null) {
			// The query string is a comma-separated list of device names, such as "A,B", and each
			// name becomes one reading request.
			String[] parts = qs.split(",");
			Vector v = new Vector();
			for (int i=0; i<parts.length; i++) v.add(parts[i]);

			Vector results = new ReadingJob(getXmlRpcServletRequest(),v).getResults();

			// Output has the form "[", then one object literal per result separated by "," lines,
			// then "];".
			out.println("[");

			for (int i=0; i<results.size(); i++) {
				if (i > 0) out.println(',');
				out.print("{");
				int count = 0;

				Set<Map.Entry<String, Object>> set = ((ReadingJob.ReadingResults)results.get(i)).entrySet();

				for (Map.Entry<String, Object> entry: set) {
					String key = entry.getKey();
					Object o   = entry.getValue();

					if (count != 0) {
						out.print(", ");
					} else {
						count = 1;
					}

					// Keys are printed bare, without quotes, so each key must already be a valid
					// identifier.
					out.print(key);
					out.print(":");

					// Strings are single-quoted and escaped, Vectors become bracketed lists of
					// their elements' toString, and any other value is printed with toString.
					if (o instanceof String) {
						out.print('\'');
						out.print(escapeJs((String)o));
						out.print('\'');
					} else if (o instanceof Vector) {
						Vector v2 = (Vector)o;
						out.print('[');
						for (int j=0; j<v2.size(); j++) {
							if (j > 0) out.print(", ");
							out.print((v2.get(j)).toString());
						}
						out.print(']');
					} else {
						out.print(o.toString());
					}
				}
				out.print("}");
			}
			out.println();
			out.println("];");
		} else {
			// With no query string the output is an empty array with no trailing semicolon.
			out.println("[]");
		}
		getXmlRpcServletRequest().response.setContentType("text/javascript; charset=UTF-8");
	}
}
