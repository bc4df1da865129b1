package gov.velvetro.controls.servers.xmlrpc.servlets;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletOutputStream;

/**
 * Base of the handlers that XmlRpcServlet serves. Its public XMLRPC_ methods answer XML-RPC
 * posts; its public no-argument methods answer GETs of /service/methodName (status, for one).
 * The servlet sets the request on each new handler before a call.
 */
public abstract class XmlRpcServletHandler
{
	private XmlRpcServletRequest xmlRpcServletRequest;

	public XmlRpcServletHandler()
	{
	}

	public XmlRpcServletHandler(XmlRpcServletRequest xmlRpcServletRequest)
	{
		this.xmlRpcServletRequest = xmlRpcServletRequest;
	}

	public XmlRpcServletRequest getXmlRpcServletRequest()
	{
		return xmlRpcServletRequest;
	}

	public void setXmlRpcServletRequest(XmlRpcServletRequest xmlRpcServletRequest)
	{
		this.xmlRpcServletRequest = xmlRpcServletRequest;
	}

	/**
	 * Called when the servlet is taken out of service.
	 */
	public void destroy()
	{
	}

	/**
	 * GET /status: the service's start time and request counts.
	 */
	public void status() throws IOException
	{
		ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();
		writeHeader(out);
		out.println("<pre>");
		out.println("started:  " + XmlRpcServlet.startupTime);
		out.println("GETs:     " + XmlRpcServlet.getCount);
		out.println("POSTs:    " + XmlRpcServlet.postCount);
		out.println("</pre>");
		writeFooter(out);
	}

	/**
	 * Opens an HTML page titled with the service's name.
	 */
	protected void writeHeader(ServletOutputStream out) throws IOException
	{
		String title = "XML-RPC " + getXmlRpcServletRequest().getServiceName() + " Service";
		out.println("<html>");
		out.println("<head>");
		out.println("<title>" + title + "</title>");
		out.println("</head>");
		out.println("<body>");
		out.println("<h2>" + title + "</h2>");
	}

	/**
	 * Closes the page that writeHeader opened.
	 */
	protected void writeFooter(ServletOutputStream out) throws IOException
	{
		out.println("<hr>");
		out.println("<small>" + new Date() + "</small>");
		out.println("</body>");
		out.println("</html>");
	}
}
