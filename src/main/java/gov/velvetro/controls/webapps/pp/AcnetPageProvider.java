/*
 * Turns one stored parameter page into a nested XML document. create reads the header row for a
 * page id, derives label arrays for the three page dimensions from its fixed-width text fields,
 * and returns null when no header exists. getXML then reads every subpage data row and groups the
 * rows into subpage, column and row elements. The query splits each subpage number into three
 * indices using the first two dimension sizes, and its ordering keeps each group contiguous, so a
 * change of index closes the current group. DocumentBuilder is not thread-safe, so an instance
 * should stay on one thread.
 */
package gov.velvetro.controls.webapps.pp;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class AcnetPageProvider
{

private static final String XMLNS = "http://www-bd.velvetro.gov/2011/parameter-page";
/**
 * Width of the text fields that hold the dimension 2 and 3 labels; size = MAXCOL - 4 leaves at
 * most 64 characters for row labels, and the rest forms the left margin used for column labels.
 */
private static final int    MAXCOL = 68;

// Sybase
private static final String PAGESET_SQL_S =
    "select rtrim(h.index_page), " +
    "rtrim(ltrim(n.title)), h.use_hstext, " +
    "h.hstext, h.nrows, h.ndim1, h.ndim2, h.ndim3, " +
    "h.dim2_3_txt0, h.dim2_3_txt1, h.dim2_3_txt2, h.dim2_3_txt3, " +
    "h.dim2_3_txt4, h.dim2_3_txt5, h.dim2_3_txt6, h.dim2_3_txt7 " +
    "from appdb.ppowner.param_page_header h, " +
    "appdb.ixowner.index_page_entries n " +
    "where n.id = substring(h.index_page,1,1) " +
    "and n.page_index = convert(int,substring(h.index_page,2,3)) " +
    "and rtrim(h.index_page) = ''{0}''";

// Postgres
private static final String PAGESET_SQL_P =
    "select rtrim(h.index_page), " +
    "rtrim(ltrim(n.title)), h.use_hstext, " +
    "h.hstext, h.nrows, h.ndim1, h.ndim2, h.ndim3, " +
    "h.dim2_3_txt0, h.dim2_3_txt1, h.dim2_3_txt2, h.dim2_3_txt3, " +
    "h.dim2_3_txt4, h.dim2_3_txt5, h.dim2_3_txt6, h.dim2_3_txt7 " +
    "from ppschema.param_page_header h, " +
    "ixowner.index_page_entries n " +
    "where n.id = substring(h.index_page,1,1) " +
    "and n.page_index = CAST(substring(h.index_page,2,3) AS int) " +
    "and rtrim(h.index_page) = {0} ";

// Sybase
private static final String SUBPAGE_SQL_S =
    "select (p.csbpag-1)%{1,number,#}, " +
    "((p.csbpag-1)/{1,number,#})%{2,number,#}, " +
    "((p.csbpag-1)/{1,number,#})/{2,number,#}, d.rownum, " +
    "rtrim(ltrim(p.sptitl)), d.di, substring(d.devtxt,1,50), " +
    "d.offset, d.sf, p.csbpag_id " +
    "from appdb.ppowner.param_page_subpage p, " +
    "appdb.ppowner.param_page_subdata d " +
    "where p.index_page = ''{0}'' " +
    "and p.csbpag_id *= d.csbpag_id " +
    "order by 1, 3, 2, 4 ";

// Postgres
private static final String SUBPAGE_SQL_P =
    "select (p.csbpag-1)%{1,number,#}, " +
    "((p.csbpag-1)/{1,number,#})%{2,number,#}, " +
    "((p.csbpag-1)/{1,number,#})/{2,number,#}, d.rownum, " +
    "rtrim(ltrim(p.sptitl)), d.di, substring(d.devtxt,1,50), " +
    "d.offsett, d.sf, p.csbpag_id " +
    "from ppschema.param_page_subpage p " +
    " LEFT JOIN ppschema.param_page_subdata d ON " +
    " p.csbpag_id = d.csbpag_id where p.index_page = {0} " +
    "order by 1, 3, 2, 4 ";

/**
 * The value returned by DbServer.PQLQuote replaces {0} in PAGESET_SQL_P. The method returns null
 * when no header matches, which the servlet turns into a not-found response. All three name arrays
 * are read from this same header row before the result set is closed.
 */
static AcnetPageProvider create(String pageId) throws SQLException
{
    final ResultSet rs = DbServer.getDbServer("adbs").executeQuery(MessageFormat.format(PAGESET_SQL_P, DbServer.PQLQuote(pageId)));
    try
    {
        if( !rs.next() )
            return null;

        // Result columns 6 to 8 give the subpage count, the row count and the column count; getXML
        // uses them as size1, size2 and size3.
        final int ndim1  = rs.getInt(6);
        final int ndim2  = rs.getInt(7);
        final int ndim3  = rs.getInt(8);

        return new AcnetPageProvider(rs.getString(1), rs.getString(2), ndim1, ndim2, ndim3,
                createNames1(ndim1, rs),
                createNames2(ndim2, ndim3, rs),
                createNames3(ndim2, ndim3, rs));

    }
    finally
    {
        rs.close();
    }
};

/**
 * Builds one label per subpage, defaulting to its 1-based number. When use_hstext (column 3) is
 * nonzero, labels come from hstext (column 4) in 2-character slots, and a slot that runs past the
 * end of the text or is blank keeps the default. For hstext "A B " and len 3 the labels are "A",
 * "B" and "3".
 */
private static String[] createNames1(final int len, final ResultSet rs)
        throws SQLException
{
    final String[] names1 = new String[len];
    
    // Description of the dimension 1 column titles is passed as Hollerith text
    // field (use_hstext=1)
    
    final String  txt0 = rs.getInt(3) == 0 ? null : rs.getString(4);

    for( int irow = 0; irow < len; ++irow )
    {
        names1[irow] = String.valueOf(irow + 1);
        if( txt0 != null )
            if( irow*2 + 2 <= txt0.length() ) {
                final String  lbl = txt0.substring(irow*2, irow*2+2).trim();
                if( !lbl.isEmpty() )
                	names1[irow] = lbl;
            }
    }

    return names1;
}

/**
 * Builds row labels per column as names2[row][column], defaulting to the 1-based row number.
 * Column j reads dim2_3_txt{j} (result columns 9 to 16), so columns from the ninth on get only
 * defaults.
 */
private static String[][] createNames2(final int ndim2, final int ndim3,
        final ResultSet rs) throws SQLException
{   
    final String[][] names2 = new String[ndim2][ndim3];

    // Description of the dimension 2 titles is passed as Hollerith text
    // field of variable width.
    // Thus best evenly distribute columns, leaving left margin empty

    // keep in mind, that max 64 columns could be allocated for
    // dimension 2 text
    final int size = MAXCOL - 4;
    // With a single column there is no column label, so the slots start at 0. Otherwise the margin
    // is whatever equal slots leave of MAXCOL. For ndim2 = 3 each slot is 64/3 = 21 characters
    // wide and three slots take 63, so the margin is 68 - 63 = 5 and the rows start at 5, 26 and
    // 47.
    final int col1 = (ndim3 == 1 ? 0 : MAXCOL - (size / ndim2) * ndim2);

    for( int jcol = 0; jcol < ndim3; ++jcol )
    {
        final String txt0 = jcol < 8 ? rs.getString(9 + jcol) : null;
        
        for( int irow = 0; irow < ndim2; ++irow )
        {
            names2[irow][jcol] = String.valueOf(irow + 1);
            
            final int pos1 = col1 + (size / ndim2) * irow;
            // A slot is used only when the text reaches its end, so a short field leaves the
            // trailing rows at their default numbers.
            if( txt0 != null && pos1+size/ndim2 <= txt0.length() ) {
                final String  row = txt0.substring(pos1, pos1+size/ndim2).trim();
                if( !row.isEmpty() )
                	names2[irow][jcol] = row;
            }
        }
    }

    return names2;
}

/**
 * Builds one label per column from the left margin of the same text fields, defaulting to the
 * 1-based column number.
 */
private static String[] createNames3(final int ndim2, final int ndim3,
        final ResultSet rs) throws SQLException
{
    final String[] names3 = new String[ndim3];

    // Description of the dimension 3 titles is passed in the left margin
    // of the same text fields that hold the dimension 2 titles.

    // keep in mind, that max 64 columns could be allocated for
    // dimension 2 text
    final int size = MAXCOL - 4;
    // The margin width matches col1 in createNames2 when there is more than one column. With ndim2
    // = 3 it is 5, so the label is the first 5 characters, trimmed.
    final int dst = MAXCOL - (size / ndim2) * ndim2;

    for( int jcol = 0; jcol < ndim3; ++jcol )
    {
        names3[jcol] = String.valueOf(jcol + 1);
        
        final String txt0 = jcol < 8 ? rs.getString(9 + jcol) : null;
        // The field must be at least as long as the margin; otherwise, and for columns past the
        // eighth, the default stays.
        if( txt0 != null && dst <= txt0.length() ) {
            final String  col = txt0.substring(0, dst).trim();
            if( !col.isEmpty() )
                names3[jcol] = col;
        }
    }

    return names3;
}

/**
 * Cuts the device name out of raw device text and appends a nonzero offset as an index. Text
 * shorter than 3 characters yields null, which getXML reports as an invalid device. The name ends
 * at the first space found from position 3 on, so "X:ABCD  note" gives "X:ABCD[2]" with offset 2
 * and just "X:ABCD" with offset 0.
 */
private static String createDeviceName(final String rawname, final int offset)
{
    if( rawname == null )
        return null;

    final int len = rawname.length();
    if( len < 3 )
        return null;

    final int pos = rawname.indexOf(' ', Math.min(3, len-1));
    final String  name = ( (pos != -1) ? rawname.substring(0, pos) : rawname).trim();

    if( offset == 0 )
        return name;
    else
        return name + '[' + offset +']';
}

private static final DocumentBuilderFactory dbFac =
        DocumentBuilderFactory.newInstance();

private final DocumentBuilder builder;

private final String          pageId;
private final String          title;
private final int             size1;
private final int             size2;
private final int             size3;
private final String[]        names1;
private final String[]        names3;
private final String[][]      names2;

AcnetPageProvider(final String pageId, final String title,
        int size1, int size2, int size3, final String[] names1,
        final String[][] names2, final String[] names3)
{
    try
    {
        builder = dbFac.newDocumentBuilder();
    }
    catch(final Exception ex)
    {
        throw new Error(ex);
    }

    this.pageId   = pageId;
    this.title    = title;

    this.size1    = size1;
    this.size2    = size2;
    this.size3    = size3;

    this.names1   = names1;
    this.names2   = names2;
    this.names3   = names3;
}

/**
 * Emits the page under a root list named by pageId. Subpages are children of the root; with more
 * than one column each subpage holds one element per column, and with more than one row each of
 * those holds one page per row. A level of size 1 is merged into its parent, and whichever element
 * ends up innermost receives the device and text entries.
 */
org.w3c.dom.Document getXML() throws SQLException
{
    long t = System.currentTimeMillis();

    // run the main query
    final ResultSet rs = DbServer.getDbServer("adbs").executeQuery(MessageFormat.format(SUBPAGE_SQL_P,
            DbServer.PQLQuote(pageId), size1, size2));
    // The query splits the 1-based csbpag into result column 1 (subpage), 2 (row) and 3 (column),
    // with size1 and size2 formatted without grouping. With size1 = 4 and size2 = 3, csbpag 11
    // gives (10 % 4, (10 / 4) % 3, (10 / 4) / 3) = (2, 2, 0). The left join keeps subpages that
    // have no data rows.
    try
    {
        // prepare document and root node
        final Document     doc     = builder.newDocument();
        final Element      root    = doc.createElementNS(XMLNS, "list");
        doc.appendChild(root);
        root.setAttribute("name", pageId);
        
        if( title != null )
            root.setAttribute("title", title);

        // helper nodes
        int                st                          = 0;
        // st, pos2 and pos3 track the current group. Starting them at 0 is harmless because every
        // element variable starts null and is created on the first row.
        int                pos2                        = 0;
        int                pos3                        = 0;
        // pos is the last row number filled on the current page. It is reset to -1 for each new
        // page so that gaps before the first entry are padded too.
        int                pos                         = 0;

        Element            subpage                     = null;
        Element            sublist                     = null;
        Element            page                        = null;

        while( rs.next() )
        {
            // get new active subpage
            if( rs.getInt(1) != st )
            {
                st = rs.getInt(1);
                // A new subpage closes every open level, a new column closes the column and row
                // levels, and a new row closes only the page. Because the checks run from outer to
                // inner, an outer change forces fresh inner elements even when the inner index
                // repeats.
                page = sublist = subpage = null;
            }
            
            // get new active column
            if( rs.getInt(3) != pos3 )
            {
                pos3 = rs.getInt(3);
                page = sublist = null;
            }
            
            // get new active row
            if( rs.getInt(2) != pos2 )
            {
                pos2 = rs.getInt(2);
                page = null;
            }

            // manage nodes
            if( subpage == null )
            {
                // With single row and column dimensions the subpage itself holds the devices, as a page.
                subpage = doc.createElement(size2 > 1 || size3 > 1 ? "list" : "page");
                // st is below size1 because of the modulo in the query, so it is a valid index
                // into names1.
                subpage.setAttribute("name", names1[st]);
                root.appendChild(subpage);
            }

            if( sublist == null )
            {
                if( size3 > 1 )
                {
                    // With only one row, the column element is itself the page that holds the
                    // entries.
                    sublist = doc.createElement(size2 > 1 ? "list" : "page");
                    sublist.setAttribute("name", names3[pos3]);
                    subpage.appendChild(sublist);
                }
                else
                    sublist = subpage;
            }

            if( page == null )
            {
                if( size2 > 1 )
                {
                    page = doc.createElement("page");
                    page.setAttribute("name", names2[pos2][pos3]);
                    sublist.appendChild(page);
                }
                else
                    page = sublist;

                // set attributes per page
                String pagetitl = rs.getString(5);
                if( pagetitl != null )
                    page.setAttribute("title", pagetitl);
                // Title and id are set once, from the first row of each newly opened page.
                page.setAttribute("id", rs.getString(10));

                pos = -1;
            }

            // and append new subelement
            if( rs.getObject(4) == null )
                continue;

            // Rows with a null row number come from subpages without data and were skipped above,
            // leaving that page with only its title and id.
            final int  relpos = rs.getInt(4);
            // With pos = -1 and relpos = 2, two empty elements fill positions 0 and 1 and the
            // entry lands at 2; a repeated or lower row number adds no padding.
            while( pos < relpos-1 )
            {
                page.appendChild( doc.createElement("empty") );
                ++pos;
            }
            pos = relpos;

            final String  devname = rs.getString(7);

            // A di of 0 marks a text line rather than a device; it becomes an empty element that
            // carries the text when the text is not blank.
            if( rs.getInt(6) == 0 )
            {
                final Element  empty = doc.createElement("empty");
                
                if( !devname.trim().isEmpty() )
                	empty.appendChild( doc.createTextNode(devname) );
                page.appendChild(empty);
                continue;
            }

            // Column 7 holds at most the first 50 characters of device text, and column 8 supplies
            // the index offset.
            final String  di = createDeviceName(devname, rs.getInt(8));
            Float sf;
            if( di == null )
            {
                final Element  dev = doc.createElement("empty");
                dev.appendChild( doc.createTextNode("*** Invalid Device ***") );
                page.appendChild(dev);
                continue;
            }

            final Element  dev = doc.createElement("device");
            dev.setAttribute("name", di);
            
            // The scale factor is read by column name; zero means none, so no sf attribute is
            // written.
            sf = rs.getFloat("sf");
            if( sf != 0.0 )
                dev.setAttribute("sf", String.valueOf(sf));

            page.appendChild(dev);
        }

        // The elapsed time covers the query and the whole DOM build, and is appended after all
        // subpages.
        t = System.currentTimeMillis() - t;
        root.appendChild( doc.createComment("Elapsed time " + t + " ms.") );

        return doc;
    }
    finally
    {
        // Closing in finally releases the result set even when building fails.
        rs.close();
    }
}

}
