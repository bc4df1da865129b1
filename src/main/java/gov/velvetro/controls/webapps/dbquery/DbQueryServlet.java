package gov.velvetro.controls.webapps.dbquery;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A general servlet that produces HTML output for dynamic <code>QUERY</code>.
 * All configuration parameters are coming from servlet init parameters.
 * Input parameters come from CGI arguments.  
 * 
 */
public class DbQueryServlet extends HttpServlet {
    private static final DocumentBuilder builder;
    private Document doc = null;
    
    /**
     * Static constructor
     */
    static {
        DocumentBuilder db;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(false);
            documentBuilderFactory.setValidating(true);
            db = documentBuilderFactory.newDocumentBuilder();
        }
        catch (Throwable t) {
            throw new RuntimeException("Can not instantiate XML parser", t);
        }
        builder = db;
    }

    /**
     * doGet() method defined by HttpServlet class.  Called when a GET request is received.
     * 
     * This servlet uses the following cofiguration parameters (defaults in parenthesis): 
     * - query-file - path to query definition file (required);
     * - max-records - max # of records to display on page (20);
     * - style - URL of CSS stylesheet file;
     * - cached - "1" will cause to load the file once and keep it in memory, other value will reload it every request;
     * - script - JavaScript source; can be used to define domain.
     * - debug - "1" will write debug information (SQL text and stack traces) into hidden page elements.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Anti-caching
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", System.currentTimeMillis());
        response.setContentType("text/html");
        PrintWriter w = response.getWriter();
        // Define DTD, set up title, show style-sheets if any
        w.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
        w.println("<html>");
        w.println("<head>");
        // CSS
        String style = getInitParameter("style");
        if (style != null) w.println("<link href=\""+style+"\" type=\"text/css\" rel=\"stylesheet\">");
        // JS
        String script = getInitParameter("script");
        if (script != null) w.println("<script src=\""+script+"\" type=\"text/javascript\"></script>");
        
        // Configuration parameters
        String xmlFn = getInitParameter("query-file");
        boolean cached = "1".equals(getInitParameter("cached"));
        boolean debug = "1".equals(getInitParameter("debug"));
        int mxrc;
        try { mxrc = Integer.parseInt(getInitParameter("max-records")); }
        catch (Exception e) { mxrc = 20; }     // defailt is 20

        // Query ID is passed via request's path info
        String queryId = request.getPathInfo();
        
        // Object representing this query
        DbQuery query = null;
        ValidationErrorHandler eh = null;
        
        try {
            if (xmlFn == null) throw new NullPointerException("Query file not specified");
            if (queryId == null) throw new NullPointerException("Query ID not specified");
            if (queryId.startsWith("/")) queryId = queryId.substring(1);
            
            Document d;
            synchronized (builder) {
                if (doc == null || !cached) {
                    URL url = getClass().getResource(xmlFn);
                    if (url == null) throw new Exception("Query file `"+xmlFn+"` not found");
                    try {
                        eh = new ValidationErrorHandler();
                        builder.setErrorHandler(eh);
                        doc = builder.parse(url.openStream());
                        if (eh.hasError()) throw new Exception("Validation Failed");
                    }
                    catch (Throwable t) {
                        throw new Exception("Error parsing `"+xmlFn+"`", t);
                    }
                }
                d = doc;
            }
        
            // Document defined, now detect the data structure and set page title.
            query = new DbQuery(d, queryId, request);
            String title = query.getTitle();
            w.println("<title>" + title + "</title>");
            w.println("</head>");
            w.println("<body onload=\"docLoaded()\">");
            w.println("<h1>" + title + "</h1>");
        }
        
        catch (Throwable t) {
            w.println("<title>Unknown Query</title>");
            w.println("</head>");
            w.println("<body>");
            w.println("<h1>Unknown Query</h1>");
            w.println("<div class=\"error\">");
            w.println("<span class=\"em\">" + t.getClass().getName() + ":</span> " + escapeHtml(t.getMessage()));
            w.println("</div>");
            
            // Output XML validation errors if any
            if (eh != null && eh.hasError()) w.println(eh.getMessage());

            // Print stack trace if in debug mode
            if (debug) {
                w.println("<pre hidden>");
                t.printStackTrace(w);
                w.println("</pre>");
            }
        }
        
        // Query loaded - process the requested action
        if (query != null) try {
            
            String action = request.getParameter("action"); // action ID
            if (action != null && action.length() == 0) action = null;
            String[] values = new String[10];               // action arguments = current record
            for (int i = 0; i < values.length; i++)
                values[i] = request.getParameter(String.valueOf(i));
            
            // SQL is executed at the same time as the result is shown
            DbAdapter db = null;
            Exception dbex = null;
            
            if (action != null) {
                String sql = query.getSqlByAction(action);
                for (int i = values.length; --i >= 0; ) {
                    if (values[i] == null) values[i] = "";
                }
                // The values go to the database as parameters: {n} and a quoted ''{n}'' become ?,
                // one inside a longer literal joins it ('%' || ? || '%').
                String[] marks = new String[values.length];
                for (int i = 0; i < marks.length; i++) marks[i] = "\u0000" + i + "\u0000";
                String text = MessageFormat.format(sql, (Object[]) marks);
                List<Object> args = new ArrayList<Object>();
                StringBuffer sql1 = new StringBuffer();
                Matcher m = Pattern.compile("'\u0000(\\d+)\u0000'|\u0000(\\d+)\u0000").matcher(text);
                while (m.find()) {
                    args.add(values[Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2))]);
                    String before = text.substring(0, m.start());   // an odd count of ' before: inside a literal
                    boolean inLiteral = m.group(2) != null && (before.length() - before.replace("'", "").length()) % 2 == 1;
                    m.appendReplacement(sql1, inLiteral ? "' || ? || '" : "?");
                }
                m.appendTail(sql1);
                if (debug) w.println("<pre hidden>"+sql1+"</pre>");
                try { db = new DbAdapter(sql1.toString(), AppixKeytabPool.getKeytab("appix/db/keytab"), mxrc, args.toArray()); }
                catch (Exception e) {
                    dbex = e;   // remember exception and show it some later point
                }
            }
            
            if (db != null && !db.hasResultSet()) {
                w.println("<script type=\"text/javascript\">");
                w.println("  window.opener.location.reload();");
                w.println("  window.close();");
                w.println("</script>");
            }
            else {
                // Show form and/or table
                ParamForm pf = query.getParamForm(action);
                DataTable dt = query.getDataTable(action);
                if (pf != null) {
                    String[] v = values;            // Values displayed on top:
                    if (db != null && dt == null) { //  values from result set only if this is not a table.
                        if (!db.hasNext()) {
                            v = null;
                            dbex = new Exception("Record not found");
                        }
                        else v = db.next();
                    }
                    pf.toHtmlString(w, v);
                }
                
                if (dbex != null) throw dbex;   // show exception and terminate this action
                
                if (db != null && dt != null) {
                    int count = 0;  // records found
                    if (db.hasNext()) {
                        w.println("<table class=\"data\" cellpadding=\"3\" cellspacing=\"0\" width=\"100%\">");
                        // Show headers
                        dt.toHtmlString(w, null, 0);
                        while (db.hasNext() && count < mxrc)
                            dt.toHtmlString(w, db.next(), count++);
                        w.println("</table>");
                        String suffix;
                        if (count == 1) suffix = "1 record found";
                        else if (count < mxrc) suffix = count + " records found";
                        else suffix = "only first "+count+" records shown";
                        w.println("<div class=\"message\">{"+suffix+"}</div>");
                        w.println("<div class=\"disclaimer\">");
                        w.println("<a href=\"http://www.velvetro.gov/pub/disclaim.html\" target=\"_blank\">[security&#183;privacy&#183;legal]</a>");
                        w.println("</div>");
                    }
                    else w.println("<div class=\"error\"><span class=\"em\">No records found.</span></div>");
                }
            }
        }
        catch (Throwable t) {
            w.println("<div class=\"error\">");
            w.println("<span class=\"em\">" + t.getClass().getName() + ":</span> " + escapeHtml(t.getMessage()));
            w.println("</div>");
            // Print stack trace if in debug mode
            if (debug) {
                w.println("<pre hidden>");
                t.printStackTrace(w);
                w.println("</pre>");
            }
        }
        
        w.println("</body>");
        w.println("</html>");
    }

    /**
     * doPost works the same way as doGet.
     * Actually, it just callse doGet().
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        doGet(request, response);
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
