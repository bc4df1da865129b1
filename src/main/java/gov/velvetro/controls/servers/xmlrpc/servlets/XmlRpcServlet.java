/*
 * Serves one handler class, named by the "handler" init parameter, over HTTP. A GET with no path
 * writes the service's documentation, and a GET with a path calls, on a fresh handler, the public
 * no-argument method named by the path's last segment. A POST parses an XML-RPC call, and
 * InternalXmlRpcServer invokes the matching method by reflection on a handler made for that
 * request. The start time and the request counts are static so that the handler's status page and
 * the upTime call can read them.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Date;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.AuthenticatedXmlRpcHandler;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcServer;

public class XmlRpcServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	final static boolean debug = true;
	/**
	 * Set in init; upTime measures from it.
	 */
	static Date startupTime;
	Class handlerClass;
	static long getCount = 0;
	static long postCount = 0;
	final Class[] servletRequestConstructorSignature = {XmlRpcServletRequest.class};

	public void init() throws ServletException
	{
		startupTime = new Date();
		// A missing parameter or a class that cannot be loaded falls back to
		// DefaultXmlRpcServletHandler.
		try { handlerClass = Class.forName(getInitParameter("handler")); }
		catch (Exception e)
		{
			handlerClass = DefaultXmlRpcServletHandler.class;
		}
	}

	public void destroy()
	{
		try {
			// No handler instance is kept between requests, so a new one is made only to receive
			// destroy.
			Object o = handlerClass.newInstance();
			if (o instanceof XmlRpcServletHandler)
			{
				((XmlRpcServletHandler)o).destroy();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
	throws IOException, ServletException
	{
		getCount++;
		String pathService = servletRequest.getPathInfo();
		// Only the last path segment names the method: "/service/status" gives "status".
		File pathServiceFileInfo = (pathService == null || "/".equals(pathService)) ? null : new File(pathService);
		servletResponse.setContentType("text/html");
		if (pathServiceFileInfo == null)
		{
			XmlRpcServletDoc doc = new XmlRpcServletDoc(new XmlRpcServletRequest(this,servletRequest,servletResponse));
			if ("xml".equalsIgnoreCase(servletRequest.getParameter("format")))
			{
				doc.writeXMLDoc();
			}
			else
			{
				doc.writeHTMLDoc();
			}
			return;
		}
		try
		{
			String methodName = pathServiceFileInfo.getName();
			// Finds public methods without parameters, including inherited ones such as status; an
			// unknown name ends in a 404 below.
			Method method = handlerClass.getMethod(methodName);
			// A handler class that is not an XmlRpcServletHandler fails this cast. That failure,
			// like an exception thrown by the method itself, reaches the client as a
			// ServletException.
			XmlRpcServletHandler handler = (XmlRpcServletHandler)handlerClass.newInstance();
			handler.setXmlRpcServletRequest(new XmlRpcServletRequest(this,servletRequest,servletResponse));
			method.invoke(handler);
		}
		catch (NoSuchMethodException nsme)
		{
			servletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	protected void doPost(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
	throws ServletException, IOException
	{
		postCount++;
		try
		{
			Object handlerObject;
			try
			{
				// A constructor taking the request is preferred. If it is missing or throws, the
				// no-argument constructor is used, and only XmlRpcServletHandler subclasses then
				// get the request.
				Constructor c = handlerClass.getConstructor(servletRequestConstructorSignature);
				handlerObject = c.newInstance(new XmlRpcServletRequest(this,servletRequest,servletResponse));
			}
			catch (Exception e)
			{
				handlerObject = handlerClass.newInstance();
				if (handlerObject instanceof XmlRpcServletHandler)
				{
					((XmlRpcServletHandler)handlerObject).setXmlRpcServletRequest(new XmlRpcServletRequest(this,servletRequest,servletResponse));
				}
			}
			InternalXmlRpcServer xmlrpcServer = new InternalXmlRpcServer(handlerObject);
			// The body's call comes back to execute below with empty credentials, and the reply,
			// including any fault, is returned as bytes.
			byte[] output = xmlrpcServer.execute(servletRequest.getInputStream(),"","");
			servletResponse.setContentType("text/xml");
			servletResponse.setContentLength(output.length);
			OutputStream out = servletResponse.getOutputStream();
			out.write(output);
			out.flush();
		}
		catch (Exception xre)
		{
			throw new ServletException(xre);
		}
	}

	class InternalXmlRpcServer extends XmlRpcServer implements AuthenticatedXmlRpcHandler
	{
		Object handler;

		public InternalXmlRpcServer(Object handler)
		{
			super();
			this.handler = handler;
			// Registered as the default handler, so calls that name no other handler come to
			// execute with their full method name; here that is every call.
			addHandler("$default",this);
		}

		public Object execute(String methodName, Vector params, String username, String password)
		throws Exception
		{
			try
			{
				if ("upTime".equals(methodName))
				{
					// Answered without the handler: seconds since init, e.g. 90500 ms gives 90.
					return new Integer((int)((System.currentTimeMillis() - startupTime.getTime())/1000));
				}
				// getMethod needs exact parameter types, so the wrappers of booleans, ints and
				// doubles become primitives and other values keep their runtime class; for example
				// ("abc", 5) looks up (String, int).
				Class[] signature = new Class[params.size()];
				for (int i=0; i<params.size(); i++)
				{
					signature[i] = params.get(i).getClass();
					if (signature[i] == Boolean.class)
					{
						signature[i] = Boolean.TYPE;
					}
					else if (signature[i] == Integer.class)
					{
						signature[i] = Integer.TYPE;
					}
					else if (signature[i] == Double.class)
					{
						signature[i] = Double.TYPE;
					}
				}
				Method method;
				if (handler instanceof XmlRpcServletHandler)
				{
					// Handlers of this package's base class expose only methods carrying the
					// prefix, so their other public methods cannot be reached over XML-RPC.
					method = handler.getClass().getMethod(XmlRpcMethod.getMethodPrefix() + methodName,signature);
				}
				else
				{
					method = handler.getClass().getMethod(methodName,signature);
				}
				return method.invoke(handler,params.toArray());
			}
			catch (NoSuchMethodException nsme)
			{
				throw new XmlRpcServletException(0,"method '" + methodName + "' not found");
			}
			catch (InvocationTargetException ite)
			{
				// An XmlRpcException from the method keeps its own code; any other cause becomes
				// fault 0 with the cause's message.
				if (ite.getTargetException() instanceof XmlRpcException)
				{
					throw (XmlRpcException)ite.getTargetException();
				}
				throw new XmlRpcServletException(0,ite.getTargetException().getMessage());
			}
			catch (Exception xre)
			{
				xre.printStackTrace();
				throw new XmlRpcServletException(0,"internal error: " + xre);
			}
		}

	}

	class Debug
	{
		long post;
		String remoteHost;
		boolean enableOutput;

		public Debug(long post, HttpServletRequest servletRequest, boolean enableOutput)
		{
			this.enableOutput = enableOutput;
			if (enableOutput)
			{
				this.post = post;
				try
				{
					// Reverse lookup of the client's address, falling back to the address itself
					// when the lookup fails.
					remoteHost = InetAddress.getByName(servletRequest.getRemoteAddr()).getHostName();
				}
				catch (Exception ignore)
				{
					remoteHost = servletRequest.getRemoteAddr();
				}
			}
		}

		public void out(String where)
		{
			if (enableOutput)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("XmlRpcServlet:");
				sb.append(post);
				sb.append("(");
				sb.append(remoteHost);
				sb.append(")@");
				sb.append(new Date());
				sb.append("[");
				sb.append(where);
				sb.append("]");
				System.out.println(sb.toString());
			}
		}

		public boolean outputEnabled()
		{
			return enableOutput;
		}
	}
}
