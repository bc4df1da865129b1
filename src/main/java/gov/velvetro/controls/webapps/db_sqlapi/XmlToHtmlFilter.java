/*
 * Converts a response to HTML through XSLT when the request carries a stylesheet parameter, and
 * passes the request on unchanged when it does not. The downstream output is captured by
 * XmlToHtmlResponseWrapper and then transformed into the real response. The transform uses the
 * named stylesheet, or the one the document itself references when the parameter is blank.
 * getStylesheetFile rejects named paths outside the web application root.
 */
package gov.velvetro.controls.webapps.db_sqlapi;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XmlToHtmlFilter
    extends AbstractFilter
{
    private static final Logger logger = Logger.getLogger(XmlToHtmlFilter.class.getName()); 

    protected void doFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
        throws ServletException, IOException
    {
        if (request.getParameter("stylesheet") == null) {
            chain.doFilter(request, response);
        } else {
            final XmlToHtmlResponseWrapper xmlResponse = new XmlToHtmlResponseWrapper(response);

            // The wrapper ignores setContentType and setContentLength, so the downstream type
            // never reaches the client, and this filter sets the HTML type itself.
            chain.doFilter(request, xmlResponse);

            // Empty captured output becomes an empty body instead of being fed to the transformer.
            if (xmlResponse.toString().length() == 0) {
                response.setContentLength(0);
            } else {
                // A blank value such as stylesheet= normalizes to null and selects the document's
                // own xml-stylesheet instruction.
                final String stylesheet = Util.normalizeString(request.getParameter("stylesheet"));

                logger.info(getFilterName() + " applying "
                        + (stylesheet == null ? "default stylesheet" : "stylesheet \"" + stylesheet + "\"")
                        + " to " + getServletContext().getRealPath(request.getServletPath()));

                final File stylesheetFile = stylesheet == null ? null : getStylesheetFile(stylesheet);

                response.setContentType("text/html; charset=UTF-8");

                try {
                    final TransformerFactory factory = TransformerFactory.newInstance();

                    final Transformer transformer = factory.newTransformer(stylesheet == null
                            ? factory.getAssociatedStylesheet(
                                    new StreamSource(new StringReader(xmlResponse.toString()),
                                            "file://" + getServletContext().getRealPath("/")),
                                    null, null, null)
                            : new StreamSource(stylesheetFile));

                    // The stylesheet receives the chosen name, or an empty string for the default.
                    transformer.setParameter("stylesheet", stylesheet == null ? "" : stylesheet);

                    transformer.transform(new StreamSource(new StringReader(xmlResponse.toString()),
                            "file://" + getServletContext().getRealPath("/")), new StreamResult(response.getWriter()));
                } catch (final TransformerException exception) {
                    throw new ServletException(exception);
                }
            }
        }
    }

    /**
     * Example: with root /srv/app, /x.xsl maps to /srv/app/x.xsl and passes, while a path that
     * resolves to /srv/app2/x.xsl fails because the prefix ends in a separator.
     */
    private File getStylesheetFile(final String stylesheet)
        throws ServletException, IOException
    {
        final String rootPath = getServletContext().getRealPath("/");
        final String stylesheetPath = getServletContext().getRealPath(stylesheet);

        if (rootPath == null || stylesheetPath == null) {
            throw new ServletException("Stylesheet \"" + stylesheet + "\" not found");
        }

        // Canonical forms resolve .. segments and symbolic links before the prefix check.
        final String root = new File(rootPath).getCanonicalPath();
        final File file = new File(stylesheetPath).getCanonicalFile();
        final String prefix = root.endsWith(File.separator) ? root : root + File.separator;

        if (!file.getPath().startsWith(prefix)) {
            throw new ServletException("Stylesheet \"" + stylesheet + "\" is outside the web application");
        }

        return file;
    }
}
