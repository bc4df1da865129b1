package gov.velvetro.controls.servers.xmlrpc.servlets;

import org.apache.xmlrpc.XmlRpcException;

/**
 * A fault that XmlRpcServlet returns to the XML-RPC client: the code and message travel in the
 * fault reply.
 */
public class XmlRpcServletException extends XmlRpcException
{
	private static final long serialVersionUID = 1L;

	public XmlRpcServletException(int code, String message)
	{
		super(code,message);
	}
}
