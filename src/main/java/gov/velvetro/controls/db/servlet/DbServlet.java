/*
 * Serves SQL statements over HTTP. GET returns a fixed XML document describing an executeQuery
 * request. POST reads the statement, account and output format from request parameters, runs the
 * statement against a server obtained from Util, and answers in XML or as Java serialized objects.
 * doPost logs the parameters with the password masked and sends "binary" requests to doPostBinary
 * and all others to doPostXML. In a finally block it records the call, its elapsed milliseconds
 * and any SQLException message in servletStatistics, keyed by session. Both output paths refuse a
 * restricted account unless the request is an admin one, write any SQLException into the reply and
 * rethrow it so doPost can record its message.
 */
package gov.velvetro.controls.db.servlet;

import gov.velvetro.controls.db.common.UniversalServer;
import gov.velvetro.controls.db.resultset.ResultSetData;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DbServlet extends AbstractServlet {

    static final long   serialVersionUID = -3422217420503543686L;        

    private static final Logger logger = Logger.getLogger(DbServlet.class.getName());

    /**
     * Request parameters are ignored here; the reply is always the configured prologue plus a
     * fixed query element, and doXslFile runs before the writer is obtained or anything is
     * printed.
     */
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
        PW.println("<query server=\"ADBS\" operation=\"executeQuery\"/>");
        PW.print(xmlTrailer);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Util.logHeaders(getServletConfig(), req);
        req.getSession(); // the statistics below take the session after the reply has committed the response

        // Each parameter passes through Util.normalizeString, and the null checks below treat a
        // null result as an absent parameter that is left out of the log line.
        String  format         = Util.normalizeString(req.getParameter("format"));
        String  server         = Util.normalizeString(req.getParameter("server"));
        String  operation      = Util.normalizeString(req.getParameter("operation"));
        String  account        = Util.normalizeString(req.getParameter("account"));
        String  password       = Util.normalizeString(req.getParameter("password"));
        String  mainClassName  = Util.normalizeString(req.getParameter("mainclassname"));
        String  query          = Util.normalizeString(req.getParameter("query"));

        String  userId         = Util.getUserId(req);

        StringBuilder sb = new StringBuilder(userId);
        sb.append(" " + getServletName());
        sb.append(" " + req.getMethod());
        if (format != null)
            sb.append(" format=" + format);
        if (server != null)
            sb.append(" server=" + server);
        if (operation != null)
            sb.append(" operation=" + operation);
        if (account != null)
            sb.append(" account=" + account);
        if (password != null)
            sb.append(" password=********");
        if (mainClassName != null)
            sb.append(" mainclassname=" + mainClassName);
        // A line break plus any whitespace after it collapses to one space, so "select *\n   from
        // t" is logged as "select * from t" on a single log line.
        if (query != null)
            sb.append(" query=" + query.replaceAll("[\\n\\r]\\s*", " "));
        logger.info(sb.toString());

        // This stays null unless an SQLException is caught; an IOException propagates past the
        // catch, and the finally block still records the call with a null exception.
        String exception = null;
        long startTime = System.currentTimeMillis();
        try {
            // Any format other than "binary", null included, yields XML, and only "shortXML"
            // selects the compact header.
            if ("binary".equals(format))
                doPostBinary(req, resp, server, operation, account, password, mainClassName, query);
            else doPostXML("shortXML".equals(format), req, resp, server, operation, account, password, mainClassName, query);
        }
        catch (SQLException sqlex) {
            exception = sqlex.getMessage();
        }
        finally {
            // The password is stored only as a mask, and elapsed time is cast to int milliseconds,
            // measured from just before dispatch.
            servletStatistics.add(req.getSession(), 
                    userId, 
                    format, 
                    server, 
                    operation, 
                    account, 
                    ((password == null)? null: "********"), 
                    mainClassName,
                    gov.velvetro.controls.db.util.Util.toCDATA(query),
                    ((exception == null)? null: gov.velvetro.controls.db.util.Util.toCDATA(exception)),
                    (int)(System.currentTimeMillis() - startTime));
        }
    }

    /**
     * The header is written before the statement runs, so an error reply is still well-formed XML:
     * the catch prints the SQLException and the outer finally always appends xmlTrailer. The inner
     * finally closes the connection and discards close errors so they cannot replace the original
     * exception.
     */
    private void doPostXML(boolean shortXML, HttpServletRequest req, HttpServletResponse resp, 
            String server, String operation, String account, String password, String mainClassName, String query)
    throws IOException, SQLException {
        resp.setContentType(contentType);
        PrintWriter PW = resp.getWriter();
        if (shortXML)
            writeShortHeader(PW);
        else writeLongHeader(PW, server, operation, account, mainClassName, query);
        try {
            // The check sits inside the try so a refused account is reported in the XML like any
            // other SQL error.
            if (Util.isRestrictedAccount(account) && !Util.isAdminReq(req))
                throw new SQLException("Account " + account + " is restricted");
            UniversalServer svr = Util.getServerInstance(req, server, mainClassName);
            Connection conn = svr.getConnection(account, password);
            try {
                if ("executeQuery".equals(operation)) {
                    // Util.toXml writes the rows to the reply and returns how many it wrote.
                    int count = gov.velvetro.controls.db.util.Util.toXml(conn.createStatement().executeQuery(query), PW, null);
                    logger.fine("Rows returned: " + count);
                }
                else if ("executeUpdate".equals(operation)) {
                    int count = conn.createStatement().executeUpdate(query);
                    PW.print("<updatecount value=\"");
                    PW.print(count);
                    PW.println("\"/>");
                    logger.fine("Update count: " + count);
                }
                else if ("execute".equals(operation)) {
                    // The loop walks the JDBC result sequence, where each step is either an update
                    // count of 0 or more or a result set, and it ends when getUpdateCount is -1
                    // and getResultSet is null. For "update t set a=1; select a from t" this
                    // prints an updatecount element followed by the rows.
                    Statement stmt = conn.createStatement();
                    stmt.execute(query);
                    int count = stmt.getUpdateCount();
                    ResultSet rs = stmt.getResultSet();
                    while (true) {
                        if (count < 0 && rs == null)
                            break;
                        if (count >= 0) {
                            PW.print("<updatecount value=\"");
                            PW.print(count);
                            PW.println("\"/>");
                            logger.fine("Update count: " + count);
                        }
                        if (rs != null) {
                            int rowCount = gov.velvetro.controls.db.util.Util.toXml(rs, PW, null);
                            logger.fine("Rows returned: " + rowCount);
                        }
                        // The boolean from getMoreResults is ignored because the loop tests count
                        // and rs directly.
                        stmt.getMoreResults();
                        count = stmt.getUpdateCount();
                        rs = stmt.getResultSet();
                    }                       
                }
                else logger.warning("Unknown operation: " + operation);
            }
            finally { try { conn.close(); } catch (SQLException sqlex) {} }
        }
        catch(SQLException x) {
            Util.writeSQLException(PW, x);
            logger.info("SQLException thrown: " + x);
            throw x;
        }
        finally {
            PW.print(xmlTrailer);
        }
    }

    /**
     * Compact form: it leaves out the stylesheet and DTD lines, turns a quoted "no" in the XML
     * declaration into "yes", and strips the xmlns attribute from the header.
     */
    private void writeShortHeader(PrintWriter PW) {
        PW.println(xmlversion.replace("\"no\"", "\"yes\""));
        PW.println(xmlHeader.replaceAll(" xmlns=\".*\"", ""));
    }

    /**
     * Echoes the request as a query element, with attribute values escaped and the query text
     * passed through toCDATA. A null server or operation prints as the text null, because
     * PrintWriter.print writes "null" for a null String. The finally block closes the element even
     * if an escape throws.
     */
    private void writeLongHeader(PrintWriter PW, String server, String operation, String account, String mainClassName, String query) {
        PW.println(xmlversion);
        PW.println(xmlStylesheet);
        PW.println(xmlDtd);
        PW.println(xmlHeader);
        PW.print("<query server=\"");
        try {
            PW.print(escapeAttr(server));
            PW.print("\" operation=\"");
            PW.print(escapeAttr(operation));
            if (mainClassName != null) {
                PW.print("\" mainclassname=\"");
                PW.print(escapeAttr(mainClassName));
            }
            if (account != null) {
                PW.print("\" account=\"");
                PW.print(escapeAttr(account));
            }
            PW.print("\">");
            PW.print(gov.velvetro.controls.db.util.Util.toCDATA(query));
        }
        finally {
            PW.println("</query>");
        }
    }

    private static String escapeAttr(String s) {
        if (s == null)
            return null;
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; a<"b becomes a&lt;&quot;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private void doPostBinary(HttpServletRequest req, HttpServletResponse resp,
            String server, String operation, String account, String password, String mainClassName, String query)
    throws IOException, SQLException {
        // Creating the ObjectOutputStream writes the serialization stream header at once. Each
        // branch then writes at most one object: a ResultSetData, an Integer count, an Object[] of
        // mixed results, or the SQLException itself. The finally block flushes but does not close
        // the stream.
        ObjectOutput out = new ObjectOutputStream(resp.getOutputStream());
        try {
            if (Util.isRestrictedAccount(account) && !Util.isAdminReq(req))
                throw new SQLException("Account " + account + " is restricted");
            UniversalServer svr = Util.getServerInstance(req, server, mainClassName);
            if ("executeQuery".equals(operation)) {
                ResultSetData data = svr.executeQuery(account, password, query);
                logger.fine("Rows returned: " + data.size());
                out.writeObject(data);
            }
            else if ("executeUpdate".equals(operation)) {
                int count = svr.executeUpdate(account, password, query);
                logger.fine("Update count: " + count);
                out.writeObject(count);
            }
            else if ("execute".equals(operation)) {
                Object[] results = svr.execute(account, password, query);
                // This loop only logs; any element that is not a ResultSetData is logged as an
                // update count.
                for (int i = 0; i < results.length; ++i) {
                    Object obj = results[i];
                    if (obj instanceof ResultSetData)
                        logger.fine("Rows returned: " + ((ResultSetData)obj).size());
                    else logger.fine("Update count: " + obj);
                }
                out.writeObject(results);
            }
            else logger.warning("Unknown operation: " + operation);
        }
        catch (SQLException sqlex) {
            // The exception object goes to the client before it is rethrown, so doPost can still
            // record its message.
            out.writeObject(sqlex);
            logger.info("SQLException thrown: " + sqlex);   
            throw sqlex;
        }
        finally {
            out.flush();
        }
    }
}
