/*
 * Answers a GET with an XML status page: it logs the request, sets the content type and calls
 * doXslFile on an XmlToHtmlResponseWrapper response, then writes the inherited XML prolog pieces,
 * the start time, the current server time, the canonical host name and the servlet statistics.
 */
package gov.velvetro.controls.db.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StatisticsServlet extends AbstractServlet {

    static final long   serialVersionUID = -1357392630831975233L;        

    /**
     * The logger is looked up under DbServlet's class name, so these entries go to that logger.
     */
    private static final Logger logger = Logger.getLogger(DbServlet.class.getName());

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Util.logHeaders(getServletConfig(), req);
        logger.info(Util.getUserId(req) + " " + getServletName() + " " + req.getMethod());
        resp.setContentType(contentType);
        if (resp instanceof XmlToHtmlResponseWrapper)
            doXslFile((XmlToHtmlResponseWrapper)resp);
        PrintWriter PW = resp.getWriter();
        PW.println(xmlversion);
        PW.println(xmlStylesheet);
        PW.println(xmlDtd);
        PW.println(xmlHeader);
        // If anything here fails, such as an unknown local host, the trailer is still written
        // before the exception propagates.
        try {
            Util.writeSimpleXML(PW, "starttime", gov.velvetro.controls.db.util.Util.toISO8601String(startTime));
            Util.writeSimpleXML(PW, "servertime", gov.velvetro.controls.db.util.Util.toISO8601String(new Date()));
            Util.writeSimpleXML(PW, "host", InetAddress.getLocalHost().getCanonicalHostName());
            servletStatistics.toXML(PW);
        }
        finally {
            PW.print(xmlTrailer);
        }
    }
}
