/*
 * Resolves one error code from request parameters and prints that code in hex together with its
 * numeric, short and verbose texts, all looked up through AcnetError. It first reads the code from
 * "short" or "num", then picks the output format: XML if "xml" is present, otherwise plain text if
 * "plaintext" is present, otherwise HTML. Each format prints a not-found reply when no code was
 * resolved. POST requests go through the same GET path, and no state is kept between requests.
 */
package gov.velvetro.controls.webapps.ErrorDescription;

import gov.velvetro.controls.acnet.AcnetError;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * feed error number in {@code num} parameter or error text in {@code short} parameter.
 */
public class ErrDescriptionServlet extends HttpServlet {

	/**
	 * Resolves the code first and writes output second, so every format works from the same
	 * errorCode value.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		String param = null;
		// A value of -1 means no code was resolved, and each output branch checks for it before
		// calling any lookup.
		int errorCode = -1;

		// "short" takes precedence when both parameters are given; a blank or whitespace-only
		// "short" falls through to "num".
		if ((param = request.getParameter("short")) != null && param.trim().length() != 0) {
			try {
				errorCode = AcnetError.textToErrorCode(param);
			} catch (IllegalArgumentException ex) {
				errorCode = -1;
			} catch (Exception ex) {
				throw new ServletException(ex);
			}
		} else if ((param = request.getParameter("num")) != null && param.trim().length() != 0) {
			// For example, "0x1f" parses the digits "1f" in base 16 to give 31, and "31" parses in
			// decimal to the same 31.
			if (param.startsWith("0x")) {
				errorCode = Integer.parseInt(param.trim().substring(2), 16);
			} else {
				errorCode = Integer.parseInt(param);
			}
		}

		Writer out = response.getWriter();
		// Only the presence of the parameter matters, not its value, and "xml" is checked before
		// "plaintext".
		if (request.getParameter("xml") != null) {

			response.setContentType("text/xml");
			if (errorCode == -1) {
				out.write("<not_found/>");
				return;
			}

			try {
				out.write("<reply>");

				out.write("<errCode>");
				// Integer.toHexString prints lowercase two's complement, so a code of -2 appears
				// as 0xfffffffe.
				out.write("0x" + Integer.toHexString(errorCode));
				out.write("</errCode>");

				out.write("<numText>");
				out.write(AcnetError.errorCodeToNumericText(errorCode));
				out.write("</numText>");

				out.write("<text>");
				out.write(AcnetError.errorCodeToText(errorCode));
				out.write("</text>");

				out.write("<verboseText>");
				out.write(AcnetError.errorCodeToVerboseText(errorCode));
				out.write("</verboseText>");

				out.write("</reply>");
			} catch (Exception ex) {
				throw new ServletException(ex);
			}
		} else if (request.getParameter("plaintext") != null) {

			response.setContentType("text/plain");

			if (errorCode == -1) {
				out.write("not_found\n");
				return;
			}

			try {
				out.write("errCode\t");
				out.write("0x" + Integer.toHexString(errorCode));
				out.write("\n");

				out.write("numText\t");
				out.write(AcnetError.errorCodeToNumericText(errorCode));
				out.write("\n");

				out.write("text\t");
				out.write(AcnetError.errorCodeToText(errorCode));
				out.write("\n");

				out.write("verboseText\t");
				out.write(AcnetError.errorCodeToVerboseText(errorCode));
				out.write("\n");
			} catch (Exception ex) {
				throw new ServletException(ex);
			}

		} else {

			response.setContentType("text/html");
			out.write("<html><body>");

			// Passing "html" drops the input form, so the page shows only the result table or the
			// not-found message.
			if (request.getParameter("html") == null) {
				out.write("<form><table border=0>");
				out.write("<tr><td><b>error code (hex):</b></td><td><input name=num type=number size=10></td></tr>\n");
				out.write("<tr><td><b>numeric text:</b></td><td><input name=numtext type=text size=10></td></tr>\n");
				out.write("<tr><td><b>short text:</b></td><td><input name=short type=text size=10></td></tr>\n");
				out.write("<tr><td colspan=2 align=center><input type=submit name=getIt value='Get It!'></td></tr>");
				out.write("</table></form><hr>");
			}

			// Closes the page here so a not-found reply is still complete HTML.
			if (errorCode == -1) {
				out.write("<h3 align=center style='color:red'>not found</h3>\n");
				out.write("</body></html>");
				return;
			}

			out.write("<table border=1 style='color:black;font-size:larger;font-weight:bold'>");

			try {
				out.write("<tr><td>errCode</td><td>");
				out.write("0x" + Integer.toHexString(errorCode));
				out.write("</td></tr>");

				out.write("<tr><td>numText</td><td>");
				out.write(AcnetError.errorCodeToNumericText(errorCode));
				out.write("</td></tr>");

				out.write("<tr><td>text</td><td>");
				out.write(AcnetError.errorCodeToText(errorCode));
				out.write("</td></tr>");

				out.write("<tr><td>verboseText</td><td>");
				out.write(AcnetError.errorCodeToVerboseText(errorCode));
				out.write("</td></tr>");

			} catch (Exception ex) {
				throw new ServletException(ex);
			}
			out.write("</table>");
			out.write("</body></html>");
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// POST parameters are read exactly as in GET.
		doGet(request, response);
	}
}
