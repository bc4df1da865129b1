package gov.velvetro.controls.webapps.autotune;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;

/**
 * The XML-RPC end point of the autotune servlet. A client (applications.autotune.Servlet) posts a
 * call of a method by its plain name with one struct argument; the call goes to the method of that
 * name of the object getXmlRpcServlet gives, with the struct and the user that getUser finds in the
 * HTTP request. A failure of the lookup, of getUser or of the method goes back to the client as an
 * XML-RPC fault.
 */
public abstract class Servlet extends HttpServlet
{
	static final long serialVersionUID = 1L;

	/**
	 * @return the methods that calls may reach, looked up with the argument types (Map, String)
	 */
	protected abstract Methods getMethods();

	/**
	 * @return the object whose methods serve the calls
	 */
	protected abstract Object getXmlRpcServlet(ContextAttributes contextAttributes);

	/**
	 * @return the user a request is made for
	 */
	protected abstract String getUser(HttpServletRequest request);

	@Override
	protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException
	{
		final Object target = getXmlRpcServlet(ContextAttributesProxy.get(getServletContext()));
		final XmlRpcServer server = new XmlRpcServer();
		server.addHandler("$default", new XmlRpcHandler() {
			public Object execute(final String method, final Vector params) throws Exception
			{
				final Map<?, ?> arguments = params.isEmpty() ? new java.util.Hashtable<Object, Object>() : (Map<?, ?>) params.get(0);
				return getMethods().invoke(target, method, arguments, getUser(request));
			}
		});
		final byte[] result = server.execute(request.getInputStream());
		response.setContentType("text/xml");
		response.setContentLength(result.length);
		response.getOutputStream().write(result);
		response.getOutputStream().flush();
	}
}
