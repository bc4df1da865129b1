/*
 * Reads the servlet's init parameters once in init and builds the XML declaration, stylesheet
 * instruction, DOCTYPE, root start and end tags and content type that subclasses print around each
 * response. It also picks up a start time and a statistics object shared through the servlet
 * context, and logs the startup configuration when CONFIG logging is on. Subclass request handlers
 * rely on init having run first, since every one of these fields is null until then.
 */
package gov.velvetro.controls.db.servlet;

import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
 * This class is meant to be the base class for all servlets
 *
 * It simply provides the basics attributes that all our servlets wish to share
 */
public class AbstractServlet extends HttpServlet
{
	private static final Logger logger = Logger.getLogger(AbstractServlet.class.getName());

	/**
	 * startTime and servletStatistics come from servlet context attributes placed there elsewhere;
	 * getAttribute yields null when an attribute is absent.
	 */
	protected Date startTime;
	protected ServletStatistics servletStatistics;
	protected String xmlversion;
	protected String xmlStylesheet;
	protected String xmlDtd;
	protected String xmlHeader;
	protected String xmlTrailer;
	protected String contentType;

	@Override
	public void init ()
	{
	    ServletContext servletContext = getServletContext();
	    // props is read only inside the CONFIG logging block below.
	    Properties props = (Properties)servletContext.getAttribute("DbServer.dbProperties");

	    logger.info(getServletName() + ": starting");

		// The check skips building the parameter and property strings when CONFIG messages would
		// be discarded.
		if (logger.isLoggable(Level.CONFIG))
	    {
	        logger.config("ServletName: " + getServletName());
	        for (Object param : Collections.list(getInitParameterNames()))
	            logger.config("Servlet Parameter: " + param + "=" + getInitParameter((String)param));
	        for (String prop : props.stringPropertyNames())
	            logger.config("Property: " + prop + "=" + props.getProperty(prop));
	        logger.config("ServletInfo: " + getServletInfo());
	    }

		String rootName = getInitParameter("xmlroot");
		String dtdFile = getInitParameter("dtdfile");
		String xslFile = getInitParameter("xslfile");
		String conType = getInitParameter("contenttype");
		String charset = getInitParameter("charset");
		String nspace = getInitParameter("namespace");

		// Parameter values are pasted in unescaped, and a missing one shows up as the text "null";
		// for example contenttype "text/xml" with charset "UTF-8" gives "text/xml; charset=UTF-8".
		xmlversion = "<?xml version=\"1.0\" encoding=\"" + charset + "\" standalone=\"no\"?>";
		xmlStylesheet = "<?xml-stylesheet type=\"text/xml\" href=\"" + xslFile + "\"?>";
		xmlDtd = "<!DOCTYPE " + rootName + " SYSTEM \"" + dtdFile + "\">";
		// AcctsServlet rewrites the closing '>' of this start tag to add an admin attribute, so
		// the tag must stay a single start tag ending in '>'.
		xmlHeader = "<" + rootName + " xmlns=\"" + nspace + "\">";
		xmlTrailer = "</" + rootName + ">";
		contentType = conType + "; charset=" + charset;

		startTime = (Date)servletContext.getAttribute("DbServlet.startTime");
		servletStatistics = (ServletStatistics)servletContext.getAttribute("DbServer.statistics");
	}

	@Override
	public void destroy ()
	{
		logger.info(getServletName() + ": ending");
	}

	/**
	 * The xslfile parameter is read again on each call and handed to the wrapper as its
	 * stylesheet.
	 */
	protected void doXslFile (XmlToHtmlResponseWrapper response)
	{
		String xslFile = getInitParameter("xslfile");

		response.setStylesheet(xslFile);
	}
}
