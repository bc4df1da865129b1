/*
 * Builds DOM page trees from the jppadmin tables of the adbs database. With no selector it returns
 * a flat list of index pages. With a page name it returns that page's nested grid of subpages, and
 * with '#' plus a number it returns the rows of one subpage as text and device elements. The
 * public getPages picks the case from the selector and delegates to one of three private builders,
 * each of which opens its own connection and closes it in finally. It also keeps a deep copy of
 * the last successful result, keyed by the selector.
 */
package gov.velvetro.controls.webapps.jpp;

import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AcnetIndexParser extends AbstractIndexParser {
    /**
     * Stamped as the version attribute on the root element of each of the three builders.
     */
    private final static String VERSION="1.9";
    private final static String QUERY_1_S=
        "SELECT index_page, title "+
        "FROM appdb.jppadmin.jpp_acnet_pages "+
        "ORDER BY SUBSTRING( index_page, 1, 1 ),"+
            "          DATALENGTH( index_page ),"+
            "          SUBSTRING( index_page, 2, 99 ) ";
    private final static String QUERY_2_S=
        "SELECT use_hstext, hstext, ndim1, ndim2, ndim3,"+
        "   dim2_3_txt0, dim2_3_txt1, dim2_3_txt2,"+
        "   dim2_3_txt3, dim2_3_txt4, dim2_3_txt5,"+
        "   dim2_3_txt6, dim2_3_txt7, nrows, title "+
        "FROM appdb.jppadmin.jpp_acnet_pages "+
        "WHERE UPPER(index_page)=UPPER(''{0}'') ";
    private final static String QUERY_3_S=
        "SELECT subpage, id, title "+
        "FROM appdb.jppadmin.jpp_acnet_subpages "+
        "WHERE devcount > 0 AND UPPER(index_page)=UPPER(''{0}'') "+
        "ORDER BY subpage";
    private final static String QUERY_4_S=
        "SELECT rownum, di, devtxt, description, next, node_name, freq, "+
        "       s1, s3, s4, s12, s13, catt, ratt, satt, offset, sf, ae3, ae4, "+
        "ae12, ae13, dead "+
        "FROM appdb.jppadmin.jpp_acnet_content "+
        "WHERE subpage_id={0,number,#} "+
        "ORDER BY rownum";
    /**
     * Sorts by first character, then by length, then by the rest, so P2 comes before P10 rather
     * than after it as in plain text order.
     */
    private final static String QUERY_1_P=
        "SELECT index_page, title "+
        "FROM jppadmin.jpp_acnet_pages "+
        "ORDER BY SUBSTRING( index_page, 1, 1 ),"+
            "          LENGTH( index_page ),"+
            "          SUBSTRING( index_page, 2, 99 ) ";
    /**
     * Columns are read by position: 1 is the hstext flag, 2 hstext, 3 to 5 the three dimension
     * sizes, 6 to 13 eight row texts, 14 nrows and 15 title. {0} is filled with
     * DbServer.PQLQuote(ps), and the template adds no quotes around it.
     */
    private final static String QUERY_2_P=
        "SELECT use_hstext, hstext, ndim1, ndim2, ndim3,"+
        "   dim2_3_txt0, dim2_3_txt1, dim2_3_txt2,"+
        "   dim2_3_txt3, dim2_3_txt4, dim2_3_txt5,"+
        "   dim2_3_txt6, dim2_3_txt7, nrows, title "+
        "FROM jppadmin.jpp_acnet_pages "+
        "WHERE UPPER(index_page)=UPPER( {0} ) ";
    /**
     * Returns only subpages with at least one device, in ascending subpage order; the merge loop
     * relies on that order to read each row once.
     */
    private final static String QUERY_3_P=
        "SELECT subpage, id, title "+
        "FROM jppadmin.jpp_acnet_subpages "+
        "WHERE devcount > 0 AND UPPER(index_page)=UPPER( {0} ) "+
        "ORDER BY subpage";
    /**
     * offset is double-quoted because it is an SQL reserved word. {0,number,#} prints the id
     * without grouping, so 12345 stays 12345 instead of 12,345.
     */
    private final static String QUERY_4_P=
        "SELECT rownum, di, devtxt, description, next, node_name, freq, "+
        "       s1, s3, s4, s12, s13, catt, ratt, satt, \"offset\", sf, ae3, ae4, "+
        "ae12, ae13, dead "+
        "FROM jppadmin.jpp_acnet_content "+
        "WHERE subpage_id={0,number,#} "+
        "ORDER BY rownum";

    private static AcnetIndexParser sharedInstance = null;

    private DocumentBuilder docBuilder = null;

    /**
     * Key and deep copy of the last successful build. The key starts as "?" and goes back to "?"
     * after a failure, while null is a real key that stands for the index list.
     */
    private String lastIndexPage = "?";
    private Element lastPageStructure = null;



    public final static AcnetIndexParser getSharedInstance(){

        if (sharedInstance==null)
            sharedInstance = new AcnetIndexParser();

        return sharedInstance;

    } // getSharedInstance()


    /**
     * Returns the cached copy when b is false and ps equals the last key, with null matching null;
     * otherwise it rebuilds. Every cache hit returns the same cached element, whereas a fresh
     * build returns the original tree and caches a clone of it.
     */
    public synchronized Element getPages(final String ps, boolean b) throws Exception{

        if (!b &&
                ( ( ps==null && lastIndexPage==null ) ||
                  ( ps!=null && ps.equals(lastIndexPage) ) ) )

          return lastPageStructure;

        // The builder is created on first use and then reused, but each call still gets a new
        // Document.
        if (docBuilder==null)
            docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        final Document doc = docBuilder.newDocument();

        try{

            final Element root;

            // null selects the index list, "#12" selects the contents of subpage 12, and anything
            // else is a page name. A non-numeric tail after # throws NumberFormatException, which
            // resets the cache below.
            if (ps==null)
                root = getPages(doc);

            else if (ps.startsWith("#"))
                root = getPages(Integer.parseInt(ps.substring(1)), doc);

            else
                root = getPages(ps, doc);

            // A null root means the page name was not found; the previous cache entry is then left
            // as it was.
            if (root!=null){
              lastIndexPage = ps;
              lastPageStructure = (Element)root.cloneNode(true);
            }

            return root;


    }catch(Exception e){ 
           // Any failure empties the cache, so a later call with the same key rebuilds instead of
           // getting an older structure.
           lastIndexPage = "?";
           lastPageStructure = null;
           throw e; 
        }

    } // getPages(String, boolean)


    /**
     * Builds a page's subpage grid with two queries: the page layout first, then its subpages,
     * matched up by subpage number. It returns null for an unknown page, and the finally block
     * closes the connection on that early return too.
     */
    private Element getPages(final String ps, final Document doc) throws Exception{

        Element root = null;

        final Connection connection = DbServer.getDbServer("adbs").getConnection();
        try{

            ResultSet rs = connection.createStatement().executeQuery(MessageFormat.format(QUERY_2_P, new Object[]{DbServer.PQLQuote(ps)}));

            if (!rs.next())
                return null;

            // List of items in a row differ for different pages
            //
            final String hsText = rs.getInt(1)==0 ? "" : rs.getString(2);

            // Subpages in one page can be arranged as 1- or 2- or 3-dimensional array
            //
            final int[] dims = new int[3];

            // A dimension below 1 counts as 1, so ndim values 4, 2, 0 give dims {4, 2, 1}. dims[0]
            // is the number of innermost pages per group, dims[1] the number of groups per row,
            // and dims[2] the number of rows.
            for (int i=0; i<=2; i++){
                final int n = rs.getInt(i+3); // 0 or number of items in first, second & third dimension resp.

                dims[i] = n<1 ? 1 : n;

            } // for i

            // Rows are capped at 8 because only eight row texts exist to index by row.
            if (dims[2]>8)
                dims[2] = 8; // at most 8 row texts

            // Names for 2 dimensions starting from most significant dimension:
            //
            final String[] texts = new String[8];

            // A row text that is null or shorter than five characters becomes ".....". With
            // several rows, the first four characters name the row and the rest is split among the
            // groups, so the minimum of five always leaves at least one character after the name.
            for (int i=0; i<8; i++){
                final String t = rs.getString(i+6);
                texts[i] = t==null  ? "....." :
                           t.length()<5 ? "....." :
                                          t;
            } // for i

            final String nrows = rs.getString(14);

            final String title = rs.getString(15);

            rs.close();

            // Result: <page name=... nrows=... title=...> containing up to three nested
            // levels of <page> elements; the innermost carry number, id and title.

            root = doc.createElement("page");

            // The name is stored uppercased, to match the case-insensitive lookups in the queries.
            root.setAttribute("name", ps.toUpperCase());

            if (nrows!=null)
                root.setAttribute("nrows", nrows);

            if (title!=null)
                root.setAttribute("title", title);

            root.setAttribute("version", VERSION);

            rs = connection.createStatement().executeQuery(MessageFormat.format(QUERY_3_P, new Object[]{DbServer.PQLQuote(ps)}));

            // Starting at MIN_VALUE forces the merge loop to read the first subpage row.
            int spid = Integer.MIN_VALUE;

            // Example with dims {4, 2, 1}: there is one row, so level1 is root, and the row text
            // is split into two halves that name two group pages. Inside them, pages are numbered
            // (0*2+j)*4+k+1, giving 1 to 4 for j=0 and 5 to 8 for j=1.
            for (int i=0; i<dims[2]; i++){

                final String rowText = texts[i];

                final Element level1;

                String name;

                if (dims[2]>1){
                    level1 = doc.createElement("page");
                    level1.setAttribute("name", norm(rowText.substring(0,4)));
                    name = rowText.substring(4);
                }else{
                    level1 = root;
                    name = rowText;
                }

                // Each group name is a slice of length l. For an 11-character text and two groups,
                // l is 5, so the slices are 0 to 5 and 5 to 10 and the last character is not used.
                final int l = name.length()/dims[1];

                for (int j=0; j<dims[1]; j++){

                    final Element level2;

                    if (dims[1]>1){
                        level2 = doc.createElement("page");
                        level2.setAttribute("name", norm(name.substring(l*j, l*(j+1))));
                    }else{
                        level2 = level1;
                    }

                    for (int k=0; k<dims[0]; k++){

                        final Element level3 = doc.createElement("page");

                        final String pageName;

                        // Innermost names come from consecutive two-character pairs of hsText, so
                        // "ABCD" gives AB and CD for k 0 and 1. Past its end, or when the flag
                        // column is 0 and hsText is empty, the name is k+1.
                        if ( k*2+2<=hsText.length() )
                            pageName = norm(hsText.substring(2*k, 2*k+2));
                        else
                            pageName = Integer.toString(k+1);

                        level3.setAttribute("name", pageName);

                        final int index = (i*dims[1]+j)*dims[0]+k+1;

                        level3.setAttribute("number", Integer.toString(index));

                        // Advances through the subpage rows until their number reaches or passes
                        // index. Both sequences ascend, so each row is read once, and a number
                        // with no matching row leaves its page out of the tree.
                        while (index>spid && rs.next())
                            spid = rs.getInt(1);

                        // Only pages with a matching subpage are attached, so group and row
                        // elements can be left empty.
                        if (spid==index){
                            final String subpageId = rs.getString(2);

                            level3.setAttribute("id", subpageId);

                            final String subpageTitle = rs.getString(3);

                            if (subpageTitle!=null){
                                // Dots become spaces and the text is trimmed, and an empty result
                                // adds no title. Each character below the space character is
                                // replaced by '?' before the title is set.
                                String text = subpageTitle.replace('.',' ').trim();

                                if (text.length()>0){
                                    for (int z=0; z<text.length(); z++) 
                                        if ( (int)text.charAt(z)<(int)' ' )
                                            text = text.replace(text.charAt(z), '?');

                                    level3.setAttribute("title", text);
                                }
                            }

                            if (level2!=level3)
                                level2.appendChild(level3);

                        } // if spid==index

                    } // for k

                    // When a dimension is 1, that level is its parent element itself, and these
                    // checks keep an element from being appended to itself.
                    if (level1!=level2)
                        level1.appendChild(level2);

                } // for j

                if (root!=level1)
                    root.appendChild(level1);

            } // for i

            rs.close();

        }finally{
            connection.close();
        }

        return root;

    } // getPages


    /**
     * Builds the flat index: a pages root holding one page element per row, named by index_page
     * and titled when the title is not null, in QUERY_1_P order.
     */
    private Element getPages(final Document doc) throws Exception{

        final Element mse = doc.createElement("pages");
        mse.setAttribute("version", VERSION);

        final Connection connection = DbServer.getDbServer("adbs").getConnection();

        try{

            final ResultSet rs = connection.createStatement().executeQuery(QUERY_1_P);

            while (rs.next()){

                final Element node = doc.createElement("page");

                node.setAttribute("name", rs.getString(1));

                final String title = rs.getString(2);
                if (title!=null)
                    node.setAttribute("title", title);

                mse.appendChild(node);

            } // while rs


            rs.close();

        }finally{
            connection.close();
        }

        return mse;

    }


    /**
     * Builds one subpage's content in rownum order. Rows whose di column (column 2) is 0 become
     * text elements carrying rownum and the trimmed devtxt; every other row becomes a device
     * element.
     */
    private Element getPages(final int subpageId, final Document doc) throws Exception{

        final Element node = doc.createElement("page");
        node.setAttribute("id", Integer.toString(subpageId));
        node.setAttribute("version", VERSION);

        final Connection connection = DbServer.getDbServer("adbs").getConnection();

        try{

            final ResultSet rs = connection.createStatement().executeQuery(MessageFormat.format(QUERY_4_P, new Object[]{new Integer(subpageId)}));

            final ResultSetMetaData metaData = rs.getMetaData();

            final int n = metaData.getColumnCount();

            final String[] attributeName = new String[n];

            // Attribute names are the result's column names in lower case, so device attributes
            // follow the query's column list.
            for (int i=0; i<n; i++)
                attributeName[i] = metaData.getColumnName(i+1).toLowerCase();

            while (rs.next()){

                final Element aux;

                if (rs.getInt(2)==0){

                    aux = doc.createElement("text");

                    aux.setAttribute("rownum", rs.getString(1));

                    final String s = rs.getString(3);

                    if (s!=null){

                        final String text = s.trim();

                        if (text.length()>0)
                            aux.appendChild( doc.createTextNode(text) );

                    } // if s!=null

                }else{

                    aux = doc.createElement("device");

                    for (int i=1; i<=n; i++){

                        final String s = rs.getString(i);

                        // Null, "0" and "0.0" values are left out, so a device element carries
                        // only the columns that hold a value. A column holding "0.00" would still
                        // be kept.
                        if (s==null || "0".equals(s) || "0.0".equals(s))
                            continue;

                        aux.setAttribute(attributeName[i-1], s);

                    } // for i

                } // if di==0

                node.appendChild(aux);

            } // while rs

            rs.close();

        }finally{
            connection.close();
        }

        return node;

    } // getPages


    /**
     * Normalizes a name. null gives ".", and so does any text that is empty once dots become
     * spaces and it is trimmed; otherwise the trimmed text is uppercased, so "ab.." becomes "AB".
     */
    private String norm(final String s){

        if (s==null)
            return ".";

        final String a = s.replace('.',' ').trim();

        return a.length()==0 ? "." : a.toUpperCase();

    } // norm

} // AcnetIndexParser
