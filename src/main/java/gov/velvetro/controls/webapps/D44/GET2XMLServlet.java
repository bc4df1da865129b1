package gov.velvetro.controls.webapps.D44;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * Base of the servlets that answer a GET with an XML document.
 */
public abstract class GET2XMLServlet extends HttpServlet
{
	protected static Logger stLog = Logger.getLogger("D44Servlet");

	/**
	 * Writes the document as the whole response, with content type text/xml.
	 */
	protected void sendXML(Document doc, HttpServletResponse res) throws IOException
	{
		res.setContentType("text/xml");
		XMLOutputter xop = new XMLOutputter();
		xop.setIndent(true);
		xop.setNewlines(true);

		OutputStream out = res.getOutputStream();
		try
		{
			xop.output(doc, out);
		}
		finally
		{
			out.close();
		}
	}
}
