/*
 * Serves an XML listing of the web application's file tree: each directory becomes a "dir" element
 * and each accepted file a "node" element, each with a name and a URL. On each GET, doGet fills in
 * the URL prefix (webPath) and file-system root (realPath) if init did not set them. buildDoc then
 * walks the tree recursively through buildTree, and the resulting document is streamed back as
 * text/xml.
 */
package gov.velvetro.controls.webapps.sda_index;

import gov.velvetro.controls.tools.svgtools.DOMSVGGraphics2D;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IndexServlet extends HttpServlet {

	boolean initWP = false;

	public static void pln(Object o)
	{
		System.out.println(o);
	}

	/**
	 * Rejects WEB-INF in any letter case and keeps every other directory so the walk can descend.
	 * Files are kept only when they end in .xml, .gif, .png, .jpg or .jpeg, in any case.
	 */
	private FileFilter ff = new FileFilter() {
			public boolean accept(File f)
			{
				if (f.getName().toUpperCase().equals("WEB-INF"))
					return false;
				if (f.isDirectory())
					return true;
				if (f.getName().toLowerCase().endsWith(".xml"))
					return true;
				else if (f.getName().toLowerCase().endsWith(".gif"))
					return true;
				else if (f.getName().toLowerCase().endsWith(".png"))
					return true;
				else if (f.getName().toLowerCase().endsWith(".jpg"))
					return true;
				else if (f.getName().toLowerCase().endsWith(".jpeg"))
					return true;
				else
					return false;
			}
		};

	/**
	 * Adds the directory tree under dir/fname to the given element
	 *
	 */
	public void buildTree(Document doc, Element el, String dir, String fname) throws IOException
	{
		if (fname == null)
			fname = "";
		// Parts are joined without separators, so realPath must end with one and dir with '/';
		// realPath "/srv/app/", dir "img/" and fname "a.png" give "/srv/app/img/a.png".
		String fullName = realPath + dir + fname;
		File f = new File(fullName);
		if (!f.canRead())
			throw new IOException("Can not read " + fullName);
		// Only a call with an empty fname labels the element as the root; recursive calls always
		// pass a child's name.
		if (fname == null || fname.trim().length() == 0) {
			el.setAttribute("name", "root");
			el.setAttribute("url", webPath + dir);
		}
		if (f.isDirectory()) {
			// dir grows by one level per recursion, keeping child URLs and file paths in step.
			if (fname != null && fname.length() > 0) {
				dir = dir + fname + '/';
			}
			File[] list = f.listFiles(ff);
			for (int i = 0; i < list.length; ++i) {
				if (list[i].getName().equals("."))
					continue;
				if (list[i].getName().equals(".."))
					continue;
				String chname = list[i].getName();
				Element child = doc.createElement(list[i].isDirectory() ? "dir" : "node");
				el.appendChild(child);
				child.setAttribute("name", chname);
				child.setAttribute("url", webPath + dir + chname);
				if (list[i].isDirectory()) {
					buildTree(doc, child, dir, chname);
				}
			}
		}
	}

	public Document buildDoc() throws IOException
	{
		Document doc = DOMSVGGraphics2D.createDoc(null, "dir",  null);
		if (initWP) {
			buildTree(doc, doc.getDocumentElement(), "", "");
		} else {
			// Without webRoot, the tree starts at the appRoot subdirectory of the context root.
			buildTree(doc, doc.getDocumentElement(), "", getServletConfig().getInitParameter("appRoot"));
		}
		return doc;
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
	{
		Document doc;
		// The lock covers the shared path fields and the tree walk; streaming happens outside it.
		synchronized (this) {
		if (!initWP) {
	    	webPath = req.getScheme() + "://";
	    	webPath += req.getServerName();
	    	if (req.getServerPort() != ("https".equalsIgnoreCase(req.getScheme()) ? 443 : 80))
	    		webPath += ":" + req.getServerPort();
		    webPath += req.getContextPath() + "/";
		}
		if (realPath == null) {
			realPath = getServletContext().getRealPath("/");
		}

		doc = buildDoc();
		}

		resp.setContentType("text/xml");
		OutputStream outStream = resp.getOutputStream();
		DOMSVGGraphics2D.streamDoc(outStream, doc);
		outStream.close();
	}

	protected String webPath = null;
	protected String realPath = null;

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		if (config.getInitParameter("webRoot") != null) {
			initWP = true;
			webPath = config.getInitParameter("webRoot");
			if (!webPath.endsWith("/")) {
				webPath += '/';
			}
			if (config.getInitParameter("appRoot") != null) {
				realPath = config.getInitParameter("appRoot");
				// Converts both slash kinds to the platform separator and adds a trailing one, so
				// buildTree can append relative paths.
				realPath = realPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
				if (!realPath.endsWith(File.separator))
					realPath += File.separatorChar;
			}
		}
	}
}
