/*
 * Accepts an XML document by HTTP PUT and writes it to a file chosen from the "url" request
 * parameter, while GET and POST only redirect to a help page. doPut turns the url into a directory
 * and a file name by one of three branches, chosen by whether the "webRoot" and "appRoot" init
 * parameters were set. Only a last path segment ending in ".xml" becomes a file name; without one,
 * only the directory is created. The request body is parsed with DOMSVGGraphics2D.parse and
 * written out with streamDoc.
 */
package gov.velvetro.controls.webapps.sda_index;

import gov.velvetro.controls.tools.svgtools.DOMSVGGraphics2D;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class SaveServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		// Each field stays null when its parameter is absent, and a null webPath selects the first
		// branch of doPut.
		if (config.getInitParameter("appRoot") != null) {
			realPath = config.getInitParameter("appRoot");
		}
		if (config.getInitParameter("webRoot") != null) {
			webPath = config.getInitParameter("webRoot");
		}
	}
	String webPath = null;
	String realPath = null;

	public static void pln(Object o)
	{
		System.out.println(o);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		resp.sendRedirect("save_help.html");
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		resp.sendRedirect("save_help.html");
	}

	public void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		String url = req.getParameter("url");
		String file = null;
		StringBuffer dirName = null;

		// With no webRoot, the url must name this server, port and context, and the rest is
		// resolved under the web application's own real root.
		if (webPath == null) {
			if (url.indexOf("..") >= 0) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			if (url.startsWith("http://")) {
				url = url.substring("http://".length());
				pln(url);
			}

			String servName = req.getServerName().toUpperCase();
			if (!url.toUpperCase().startsWith(servName)) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			url = url.substring(servName.length());
			if (url.startsWith(":")) {
				url = url.substring(1);
				pln(url);
				if (!url.startsWith(Integer.toString(req.getServerPort()))) {
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				url = url.substring(Integer.toString(req.getServerPort()).length());
			}

			String context = req.getContextPath();
			if (!url.toUpperCase().startsWith(context.toUpperCase())) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			url = url.substring(context.length());
			pln(url);
			if (url.startsWith("/")) {
				url = url.substring(1);
				pln(url);
			}

			// Here appRoot is an extra URL prefix to strip, not the file-system root that realPath
			// holds in the other branches.
			String root = getServletConfig().getInitParameter("appRoot");
			if (root != null && root.length() != 0) {
				if (!url.toUpperCase().startsWith(root.toUpperCase())) {
					resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
					return;
				}
				url = url.substring(root.length());
				pln(url);
				if (url.startsWith("/")) {
					url = url.substring(1);
					pln(url);
				}
			}

			// Example: "dir/a.xml" gives file "a.xml" and directory "dir"; "a.xml" has no slash,
			// so it is the file and no subdirectory is appended.
			if (url.toLowerCase().endsWith(".xml")) {
				int i = url.lastIndexOf('/');
				if (i > 0) {
					file = url.substring(i+1);
					pln("file: '" + file + "'");
					url = url.substring(0, i);
					pln(url);
				} else {
					file = url;
					url = null;
				}
			}
			dirName = new StringBuffer(getServletContext().getRealPath("/"));
			if (url != null) {
				url = url.replace('/', File.separatorChar).replace('\\', File.separatorChar);
				dirName.append(File.separatorChar).append(url);
			}
		} else if (url.startsWith(webPath) && realPath != null && url.indexOf("..") < 0) {
			String fn = url.substring(webPath.length());
			fn = fn.replace('/', File.separatorChar).replace('\\', File.separatorChar);;
			if (fn.toLowerCase().endsWith(".xml")) {
				int i = fn.lastIndexOf(File.separatorChar);
				if (i > 0) {
					file = fn.substring(i+1);
					pln("file: '" + file + "'");
					fn = fn.substring(0, i);
					pln(fn);
				} else {
					file = fn;
					fn = null;
				}
			}
			dirName = new StringBuffer(realPath);
			if (fn != null) {
				dirName.append(File.separatorChar).append(fn);
			}
		} else if (url.startsWith("/") && realPath != null && url.indexOf("..") < 0) {
			String fn = url;
			fn = fn.replace('/', File.separatorChar).replace('\\', File.separatorChar);;
			if (fn.toLowerCase().endsWith(".xml")) {
				int i = fn.lastIndexOf(File.separatorChar);
				if (i > 0) {
					file = fn.substring(i+1);
					pln("file: '" + file + "'");
					fn = fn.substring(0, i);
					pln(fn);
				} else {
					file = fn;
					fn = null;
				}
			}
			dirName = new StringBuffer(realPath);
			if (fn != null) {
				dirName.append(File.separatorChar).append(fn);
			}
		}

		System.out.println("Directory=" + dirName + " file=" + file);
		if (file != null) {
			try {
				File dir = new File(dirName.toString());
				// The body is parsed before any directory is made, so a body that fails to parse
				// creates nothing.
				Document doc = DOMSVGGraphics2D.parse(req.getInputStream());
				if (!dir.exists())
					dir.mkdirs();
				dirName.append(File.separatorChar).append(file);
				// The append flag is false, so an existing file is overwritten.
				FileOutputStream fos = new FileOutputStream(dirName.toString(), false);
				DOMSVGGraphics2D.streamDoc(fos, doc);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while parsing, creating or writing is reported as 417 Expectation
				// Failed.
				resp.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
				return;
			}
		} else {
			if (dirName != null && dirName.length() > 0) {
				File dir = new File(dirName.toString());
				if (!dir.exists())
					dir.mkdirs();
			} else {
				resp.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
				return;
			}
		}
		// Success is signalled through sendError with status 200.
		resp.sendError(HttpServletResponse.SC_OK);
	}
}
