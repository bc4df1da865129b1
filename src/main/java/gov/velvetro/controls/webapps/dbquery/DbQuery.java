package gov.velvetro.controls.webapps.dbquery;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *  <code>DbQuery</code> is a class instance of which corresponds to an XML 
 *  <code>QUERY</code> element. It is used to "load" query parameters
 *  and generate HTML code. It also keeps reference to the page structure
 *  which is stored in XML DOM.
 * 
 */
public class DbQuery {

    // Get a DOM element corresponding to the <QUERY> tag with specified id.
    private static Element getQueryByRef(Element r, String q) {
        NodeList nl = r.getElementsByTagName("query");
        int count = nl.getLength();
        for (int i = 0; i < count; i++) {
            Element e = (Element) nl.item(i);
            if (q.equals(e.getAttribute("id"))) return e;
        }
        return null;
    }

    // Get a SQL query element.
    private static Element getSqlByAction(Element r, String action) {
        NodeList nl = r.getElementsByTagName("sql");
        int count = nl.getLength();
        for (int i = 0; i < count; i++) {
            Element e = (Element) nl.item(i);
            if (action.equals(e.getAttribute("action"))) return e;
        }
        return null;
    }
    
    private final Element root;
    private final Element query;
    private final HttpServletRequest request;
    
    /**
     * Construct a <code>DbQuery</code> instance.
     * @param d XML document.
     * @param qid REF id of a query to load.
     * @param req HTTP request.
     */
    public DbQuery(Document d, String qid, HttpServletRequest req) throws Exception {
        request = req;
        root = d.getDocumentElement();
        query = getQueryByRef(root, qid);
        if (query == null) throw new Exception("Query `"+qid+"` not found");
    }
 
    /**
     * Return the title (= attribute "title") of the query.
     */
    public String getTitle() { return query.getAttribute("title"); }
    
    /**
     * Construct input form of the query.
     * @param action Current action or <code>null</code> if none (for the first time).
     */
    public ParamForm getParamForm(String action) {
        NodeList nl = query.getElementsByTagName("form");
        if (nl.getLength() > 0) return new ParamForm((Element) nl.item(0), this, (action == null) ? "" : action);
        return null;
    }

    /**
     * Construct data output table. 
     * @param action Current action or <code>null</code> if none (for the first time).
     */
    public DataTable getDataTable(String action) {
        NodeList nl = query.getElementsByTagName("table");
        if (nl.getLength() > 0) return new DataTable((Element) nl.item(0), this, (action == null) ? "" : action);
        return null;
    }
    
    /**
     * Get SQL query fo a corresponding action element and check if user has permission
     * to use it. If so, return a SQL text.
     * @param action Action id.
     * @throws SecurityException If permission is denied
     */
    public String getSqlByAction(String action) throws Exception {
        Element sql = getSqlByAction(query, action);
        if (sql == null) throw new Exception("SQL for action `"+action+"` not found");
        if (!isSqlPermitted(sql)) throw new SecurityException("Access denied");
        for (Node n = sql.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Text)
            return n.getNodeValue();
        throw new Exception("SQL Text not found");
    }

    /**
     * Check if user is permitted to execute a SQL query with fiven action id.
     * 
     * @param queryId DB query id or empty string if it's this instance.
     * @param action SQL query action id.
     */
    public boolean isActionPermitted(String queryId, String action) {
        Element q = "".equals(queryId) ? query : getQueryByRef(root, queryId);
        if (q == null) return false;
        Element e = getSqlByAction(q, action);
        return isSqlPermitted(e);
    }
    
    // Check if user has permission to use given SQL
    private boolean isSqlPermitted(Element sql) {
        if (sql == null) return false;
        String roles = sql.getAttribute("roles");       
        if ("".equals(roles)) return true;  // unlimited access
        for (StringTokenizer st = new StringTokenizer(roles, ","); st.hasMoreTokens(); )
            if (request.isUserInRole(st.nextToken())) return true;
        return false;
    }
    
}
