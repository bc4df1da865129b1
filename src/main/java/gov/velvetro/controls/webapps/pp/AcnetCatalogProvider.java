/*
 * Builds an XML catalog of the parameter pages known to the database. getXML runs one query that
 * joins page headers to index entries, and turns each result row into a child "list" element under
 * a root "list" named ACNET. Each instance owns its own DocumentBuilder, which is not thread-safe,
 * so an instance should stay on one thread; the servlet creates a new one per request.
 */
package gov.velvetro.controls.webapps.pp;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class AcnetCatalogProvider
{

private static final String XMLNS = "http://www-bd.velvetro.gov/2011/parameter-page";

// Sybase
private static final String CATALOG_SQL_S =
    "select rtrim(h.index_page), rtrim(ltrim(n.title)) " +
    "from appdb.ppowner.param_page_header h, " +
    "  appdb.ixowner.index_page_entries n " +
    "where n.id = substring(h.index_page,1,1) " +
    "  and n.page_index = convert(int,substring(h.index_page,2,3)) " +
    "order by n.id, n.page_index";

// Postgres
private static final String CATALOG_SQL_P =
    "select rtrim(h.index_page), rtrim(ltrim(n.title)) " +
    "from ppschema.param_page_header h, " +
    "  ixowner.index_page_entries n " +
    "where n.id = substring(h.index_page,1,1) " +
    "  and n.page_index = CAST(substring(h.index_page,2,3) as int) " +
    "order by n.id, n.page_index";

private static final DocumentBuilderFactory dbFac =
    DocumentBuilderFactory.newInstance();
private final DocumentBuilder             builder;

AcnetCatalogProvider()
{
    try
    {
        builder = dbFac.newDocumentBuilder();
    }
    catch(final Exception ex)
    {
        // A parser configuration failure is turned into an Error, so construction never returns a
        // provider without a builder.
        throw new Error(ex);
    }
}

org.w3c.dom.Document getXML() throws SQLException
{
    // The start time is taken before the query, so the reported time covers both the database
    // round trip and the DOM build.
    long t = System.currentTimeMillis();

    // run the main query
    final ResultSet rs = DbServer.getDbServer("adbs").executeQuery(CATALOG_SQL_P);
    try
    {
        final Document     doc  = builder.newDocument();
        final Element      elm0 = doc.createElementNS(XMLNS, "list");
        doc.appendChild(elm0);
        elm0.setAttribute("name", "ACNET");

        // The join matches the first character of index_page to the entry id and the following
        // digits to page_index, so "D12" joins id D, page 12. Rows arrive sorted by id and then
        // page number, and an empty result yields a root holding only the elapsed-time comment.
        while( rs.next() )
        {
            final Element elm = doc.createElement("list");

            elm.setAttribute("name", rs.getString(1));
            final String  title = rs.getString(2);
            if( title != null )
                elm.setAttribute("title", title);

            elm0.appendChild(elm);
        }

        t = System.currentTimeMillis() - t;
        elm0.appendChild( doc.createComment("Elapsed time " + t + " ms.") );

        return doc;
    }
    finally
    {
        // Closing in finally releases the result set even when building the document throws.
        rs.close();
    }
}

}
