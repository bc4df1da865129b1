/*
 * Serves parameter pages as indented UTF-8 XML over HTTP GET. The path info picks what is built:
 * no page id gives the catalog of all pages, and an alphanumeric id gives that single page.
 * Anything else is rejected with 400, and an unknown id gets 404. Other exceptions surface as
 * ServletException, while I/O errors pass through unchanged.
 */
package gov.velvetro.controls.webapps.pp;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class AcnetPageServlet extends HttpServlet
{

// Static Initializer
// ----------------------------------------------------------------------------

static
{
    System.setProperty("SuppressClientDatabaseStatistics","true");
}

// Static Fields
// ----------------------------------------------------------------------------

private static final Pattern PATH_INFO_RE = Pattern.compile(
    "^(?:/*)" +         // [I] optional leading slashes
    "([a-zA-Z0-9]+)?" + // [I] optional pageId
    "(?:/*)");          // [I] optional trailing slashes

/**
 * TransformerFactory is not guaranteed thread-safe, so _xform locks on it while creating
 * transformers.
 */
private static final TransformerFactory trFac = TransformerFactory.newInstance();

// Public Methods
// ============================================================================

@Override
protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
throws ServletException, IOException
{
    String     pageId  = null;

    final String pathInfo = request.getPathInfo();

    // A null path info, or one made only of slashes, leaves pageId null and selects the catalog.
    // "/D12/" yields "D12", while "/D12/x" fails the match and gets 400.
    if( pathInfo != null )
    {
        final Matcher mat = PATH_INFO_RE.matcher(pathInfo);

        if( !mat.matches() )
        {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
            return;
        }

        pageId = mat.group(1);
    }

    try
    {
        final Document  doc;
        if( pageId == null )
        {
            doc = new AcnetCatalogProvider().getXML();
        }
        else
        {
            // A null provider means the id has no header row.
            final AcnetPageProvider  provider = AcnetPageProvider.create(pageId);

            if( provider == null )
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Page Not Found: " + pageId);
                return;
            }

            doc = provider.getXML();
        }

        response.setContentType("text/xml");

        final PrintWriter pw = response.getWriter();
        try
        {
            _xform().transform(new DOMSource(doc), new StreamResult(pw));
            pw.flush();
        }
        finally
        {
            pw.close();
        }
    }
    catch(final IOException ex)
    {
        // Catching IOException separately keeps it from being wrapped by the general catch below.
        throw ex;
    }
    catch(final Exception ex)
    {
        throw new ServletException(ex);
    }
}

// Non-Public Methods
// ============================================================================

private Transformer _xform() throws TransformerConfigurationException
{
    // A new Transformer is made on each call because a Transformer must not be used by several
    // threads at once; only the shared factory needs the lock. The indent-amount key sets a
    // 4-space indent for processors that recognize it.
    final Transformer  xform;

    synchronized(trFac) {
        xform = trFac.newTransformer();
        xform.setOutputProperty(OutputKeys.METHOD, "xml");
        xform.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        xform.setOutputProperty(OutputKeys.INDENT, "yes");
        xform.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
    }

    return  xform;
}

}
