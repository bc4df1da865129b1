package gov.velvetro.controls.db.servlet;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Holds back what a servlet writes, so that a filter can turn the XML into HTML with the
 * stylesheet the servlet names (see AbstractServlet.doXslFile) before anything reaches the client.
 */
public class XmlToHtmlResponseWrapper extends HttpServletResponseWrapper
{
	private final StringWriter stringWriter = new StringWriter();
	private final PrintWriter printWriter = new PrintWriter(stringWriter);
	private String stylesheet = null;

	public XmlToHtmlResponseWrapper (HttpServletResponse response)
	{
		super(response);
	}

	/**
	 * The writer fills the buffer returned by toString().
	 */
	@Override
	public PrintWriter getWriter ()
	{
		return printWriter;
	}

	/**
	 * The filter sets the content type and length of the HTML it sends, so the servlet's are
	 * dropped.
	 */
	@Override
	public void setContentType (String contentType)
	{
	}

	@Override
	public void setContentLength (int length)
	{
	}

	public void setStylesheet (String stylesheet)
	{
		this.stylesheet = stylesheet;
	}

	/**
	 * The stylesheet named by the servlet, or null when it named none.
	 */
	public String getStylesheet ()
	{
		return stylesheet;
	}

	/**
	 * Everything written so far.
	 */
	@Override
	public String toString ()
	{
		printWriter.flush();
		return stringWriter.toString();
	}
}
