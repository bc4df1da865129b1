/*
 * Holds the servlet, request and response of one call, plus the service name from the servlet and
 * the client host resolved from its address. Helpers such as the documentation writer read these
 * values.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XmlRpcServletRequest
{
	/**
	 * Static, so one flag serves every instance. Nothing here resets it, so only the first
	 * restartServer call prints.
	 */
	static boolean restartRequested = false;

	public XmlRpcServlet servlet;
	public HttpServletRequest request;
	public HttpServletResponse response;
	public String serviceName;
	public String clientHostName;

	protected XmlRpcServletRequest(XmlRpcServlet servlet, HttpServletRequest servletRequest, HttpServletResponse servletResponse)
	{
		this.servlet = servlet;
		this.request = servletRequest;
		this.response = servletResponse;
		this.serviceName = servlet.getServletName();
		this.clientHostName = servletRequest.getRemoteAddr();
		// Reverse-resolves the address to a host name, and if that throws, the plain address
		// string is kept.
		try{ this.clientHostName = InetAddress.getByName(this.clientHostName).getHostName(); } catch (Exception ignore) {}
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getClientHostName()
	{
		return clientHostName;
	}

	public DaqUser getDaqUser()
	{
		// substring(1) drops the leading slash of the context path. The root context's empty path
		// would throw here.
		return DaqWho.getWebAppDaqUser(request.getContextPath().substring(1),clientHostName);
	}

	public ServletOutputStream getOutputStream()
	throws IOException
	{
		return response.getOutputStream();
	}

	public void restartServer(String reason)
	{
		if (!restartRequested)
		{
			restartRequested = true;
			System.out.println("<TOMCAT RESTART REQUEST>  -  "+request.getServletPath()+"  -  "+reason);
		}
	}
}
