/*
 * Serves the output of Dump.doDump as ISO-8859-1 XML, and handles GET and POST the same way
 * through one private method.
 */
package gov.velvetro.controls.webapps.db_sqlapi;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DumpServlet
    extends AbstractServlet
{
    static final long serialVersionUID = 8573596666358301434L;

    protected void doGet (final HttpServletRequest request, final HttpServletResponse response)
        throws IOException
    {
        doGetPost(request, response);
    }

    protected void doPost (final HttpServletRequest request, final HttpServletResponse response)
        throws IOException
    {
        doGetPost(request, response);
    }

    private void doGetPost(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException
    {
        // The content type must be set before getWriter is called, or its charset would not apply
        // to the writer.
        response.setContentType("text/xml; charset=ISO-8859-1");

        Dump.doDump(response.getWriter(), this, request);
    }
}
