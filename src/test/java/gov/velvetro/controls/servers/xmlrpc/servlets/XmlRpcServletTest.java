/*
 * Drives XmlRpcServlet without a servlet container. stub makes proxies for ServletConfig,
 * HttpServletRequest and HttpServletResponse that answer each call from a map. servlet()
 * initialises the servlet with AddHandler as its handler and "adder" as its name. send feeds a
 * body through a ServletInputStream and collects whatever the servlet writes to the output stream.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class XmlRpcServletTest {

	/** A service of two XML-RPC methods. */
	public static class AddHandler extends XmlRpcServletHandler {
		/**
		 * Methods carrying the XMLRPC_ prefix are the ones the tests reach by call name, add and
		 * hello.
		 */
		public int XMLRPC_add(int a, int b) {
			return a + b;
		}

		public String XMLRPC_hello(String name) {
			return "hello " + name + " from " + getXmlRpcServletRequest().getServiceName();
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T stub(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
			(proxy, method, args) -> {
				// An answer is looked up first under the method name plus its single String
				// argument, so getInitParameter("handler") reads "getInitParameter:handler", and
				// otherwise under the bare name, as for getServletName().
				String key = method.getName() + (args != null && args.length == 1 && args[0] instanceof String ? ":" + args[0] : "");
				if (answers.containsKey(key))
					return answers.get(key);
				// A method found under neither key returns null, which for a method with a
				// primitive return type ends in a NullPointerException from the proxy.
				return answers.get(method.getName());
			});
	}

	static XmlRpcServlet servlet() throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("getInitParameter:handler", AddHandler.class.getName());
		config.put("getServletName", "adder");
		XmlRpcServlet servlet = new XmlRpcServlet();
		servlet.init(stub(ServletConfig.class, config));
		return servlet;
	}

	/** Sends one request to the servlet and returns what it wrote. */
	static String send(XmlRpcServlet servlet, String method, String pathInfo, String body) throws Exception {
		final ByteArrayInputStream in = new ByteArrayInputStream(body.getBytes("UTF-8"));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("getMethod", method);
		request.put("getPathInfo", pathInfo);
		request.put("getRemoteAddr", "127.0.0.1");
		request.put("getProtocol", "HTTP/1.1");
		request.put("getInputStream", new ServletInputStream() {
			public int read() { return in.read(); }
		});
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("getOutputStream", new ServletOutputStream() {
			public void write(int b) throws IOException { out.write(b); }
		});
		// Only the methods put in the two maps give answers; every other request or response call
		// returns null.
		servlet.service(stub(HttpServletRequest.class, request), stub(HttpServletResponse.class, response));
		return out.toString("UTF-8");
	}

	static String call(String name, String params) {
		return "<?xml version=\"1.0\"?><methodCall><methodName>" + name + "</methodName><params>" + params + "</params></methodCall>";
	}

	/**
	 * A POSTed XML-RPC call goes to the handler's XMLRPC_ method of that name with the call's
	 * parameters, and its value comes back as the method response.
	 */
	@Test(timeout = 20000)
	public void answersXmlRpcCalls() throws Exception {
		XmlRpcServlet servlet = servlet();
		// A null path info with POST makes the call go to the handler; 2 + 40 comes back as 42.
		String sum = send(servlet, "POST", null,
			call("add", "<param><value><int>2</int></value></param><param><value><int>40</int></value></param>"));
		assertTrue(sum, sum.contains("<methodResponse><params><param><value><int>42</int></value></param></params></methodResponse>"));

		String hello = send(servlet, "POST", null, call("hello", "<param><value><string>you</string></value></param>"));
		// The expected "adder" is the servlet name given in servlet().
		assertTrue(hello, hello.contains("<value>hello you from adder</value>"));

		// AddHandler declares no upTime, yet the call still returns an int.
		String upTime = send(servlet, "POST", null, call("upTime", ""));
		assertTrue(upTime, upTime.contains("<int>"));

		String missing = send(servlet, "POST", null, call("nothere", ""));
		// An unknown method name comes back as an XML-RPC fault naming the method, not as an
		// exception.
		assertTrue(missing, missing.contains("<fault>") && missing.contains("method 'nothere' not found"));
	}

	/**
	 * GET /status writes the service's page with the request counts.
	 */
	@Test(timeout = 20000)
	public void answersStatusPage() throws Exception {
		// GET with path info /status returns an HTML page instead of an XML-RPC answer.
		String page = send(servlet(), "GET", "/status", "");
		assertTrue(page, page.contains("<h2>XML-RPC adder Service</h2>"));
		assertTrue(page, page.contains("GETs:"));
	}
}
