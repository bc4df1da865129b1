/*
 * Answers a GET with an XML document listing the rows of the view postgres.v_db_sqlapi that match
 * filters taken from the request. Each parameter passes through its own sanitize method, which
 * trims it and returns null unless it fits a fixed pattern. ParamList drops nulls, so a bad value
 * acts as if it were absent. buildSybaseQuery turns the surviving entries into a SELECT, and the
 * rows are written after a query element that echoes the filters. A query runs only when a valid
 * startdate or enddate is present.
 */
package gov.velvetro.controls.webapps.db_sqlapi;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.common.DirectServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Servlet
    extends AbstractServlet
{
    static final long serialVersionUID = -9201209289663203368L;

    private static final Logger logger = Logger.getLogger(Servlet.class.getName());

    /**
     * The PQL server.
     *
     * @return The PQL server.
     */
    private DirectServer getDbServer()
    {
        // Reads the connection source from the context attribute "server"; the cast throws
        // ClassCastException if something other than a DirectServer is stored there.
        return (DirectServer)getServletContext().getAttribute("server");
    }

    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
        throws ServletException, IOException
    {
        final ParamList params = new ParamList();

        params.put("startdate", sanitizeDate(request.getParameter("startdate")));
        params.put("enddate", sanitizeDate(request.getParameter("enddate")));
        params.put("node", sanitizeNodename(request.getParameter("node")));
        params.put("task", sanitizeTaskname(request.getParameter("task")));
        params.put("user", sanitizeUsername(request.getParameter("user")));
        params.put("exec", sanitizeExecname(request.getParameter("exec")));
        params.put("console", sanitizeConsole(request.getParameter("console")));
        params.put("slot", sanitizeSlot(request.getParameter("slot")));
        params.put("status", sanitizeStatus(request.getParameter("status")));
        params.put("ticks", sanitizeTicks(request.getParameter("ticks")));
        params.put("operation", sanitizeOperation(request.getParameter("operation")));
        params.put("server", sanitizeServer(request.getParameter("server")));
        params.put("dbname", sanitizeDbname(request.getParameter("dbname")));

        // UTF-8 here matches the encoding named in the XML declaration printed below.
        response.setContentType("text/xml; charset=UTF-8");

        final PrintWriter out = response.getWriter();

        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
        // When a request asks for the default stylesheet, XmlToHtmlFilter uses this processing
        // instruction and resolves its href against the web application root.
        out.println("<?xml-stylesheet type=\"text/xml\" href=\"db_sqlapi.xsl\"?>");
        out.println("<!DOCTYPE db_sqlapi SYSTEM \"db_sqlapi.dtd\">");
        out.println("<db_sqlapi xmlns=\"http://www-bd.velvetro.gov/controls/db_sqlapi/\">");

        try {
            out.print("<query");
            // The backing HashMap has no fixed key order, so the attributes of the query element
            // may appear in any order.
            for (String name: params.keySet()) {
                out.print(" " + name + "=\"" + params.get(name) + "\"");
            }
            out.println("/>");

            // With neither date present, the response holds only the query element and the
            // database is not touched. Other filters alone never start a query, because the WHERE
            // clause needs a date to begin it.
            if (!params.containsKey("startdate") && !params.containsKey("enddate")) {
                logger.info(getServletName() + " " + request.getMethod());
            } else {
                final String query = buildSybaseQuery(params);

                logger.info(getServletName() + " " + request.getMethod() + " " + query);

                try {
                    // Credentials are passed as null, and the inner finally closes the connection
                    // whether the query or the XML writing succeeds or fails.
                    final Connection connection = getDbServer().getConnection(null, null);

                    try {
                        // Rows are streamed into the same writer inside the db_sqlapi element, and
                        // the logged count is whatever toXml returns.
                        logger.fine("Rows returned: " + gov.velvetro.controls.db.util.Util.toXml(
                                connection.createStatement().executeQuery(query), out, null));
                    } finally {
                        connection.close();
                    }
                } catch (SQLException exception) {
                    // The outer finally still prints the closing tag before this exception
                    // propagates, so the root element is closed even when the query fails.
                    throw new ServletException(exception);
                }
            }
        } finally {
            out.print("</db_sqlapi>");
        }
    }

    /**
     * Only doGet calls this, and only when a date is present, so WHERE is always followed by a
     * date condition and each later filter can begin with AND. Example: startdate plus slot 4
     * gives WHERE querytime >= (quoted date) AND slot = 4 ORDER BY querytime.
     */
    private String buildSybaseQuery(final ParamList params)
    {
        final StringBuilder query = new StringBuilder("SELECT * FROM postgres.v_db_sqlapi WHERE");

        if (params.containsKey("startdate")) {
            query.append(" querytime >= " + DbServer.PQLQuote(params.get("startdate")));
            // AND joins the two bounds only when both exist; an enddate on its own follows WHERE
            // directly.
            if (params.containsKey("enddate")) {
                query.append(" AND");
            }
        }

        if (params.containsKey("enddate")) {
            query.append(" querytime <= " + DbServer.PQLQuote(params.get("enddate")));
        }

        if (params.containsKey("node")) {
            query.append(" AND sourcenode = " + DbServer.PQLQuote(params.get("node")));
        }

        if (params.containsKey("task")) {
            query.append(" AND sourcetask = " + DbServer.PQLQuote(params.get("task")));
        }

        if (params.containsKey("user")) {
            query.append(" AND username = " + DbServer.PQLQuote(params.get("user")));
        }

        if (params.containsKey("exec")) {
            query.append(" AND executable = " + DbServer.PQLQuote(params.get("exec")));
        }

        // The four numeric filters are appended unquoted; their sanitizers admit only digits, plus
        // an optional leading minus for status.
        if (params.containsKey("console")) {
            query.append(" AND console = " + params.get("console"));
        }

        if (params.containsKey("slot")) {
            query.append(" AND slot = " + params.get("slot"));
        }

        if (params.containsKey("status")) {
            query.append(" AND status = " + params.get("status"));
        }

        if (params.containsKey("ticks")) {
            query.append(" AND ticks = " + params.get("ticks"));
        }

        if (params.containsKey("operation")) {
            query.append(" AND operation = " + DbServer.PQLQuote(params.get("operation")));
        }

        if (params.containsKey("server")) {
            query.append(" AND server = " + DbServer.PQLQuote(params.get("server")));
        }

        if (params.containsKey("dbname")) {
            query.append(" AND dbname = " + DbServer.PQLQuote(params.get("dbname")));
        }

        // Rows are returned oldest first.
        query.append(" ORDER BY querytime");

        return query.toString();
    }

    /**
     * A map wrapper whose put ignores null values, so containsKey means the parameter was supplied
     * and passed its sanitizer.
     */
    private static class ParamList
    {
        private final Map<String, String> map = new HashMap<String, String>();

        public void put(final String name, final String value)
        {
            if (value != null) {
                map.put(name, value);
            }
        }

        public boolean containsKey(final String name)
        {
            return map.containsKey(name);
        }

        public String get(final String name)
        {
            return map.get(name);
        }

        public Set<String> keySet()
        {
            return map.keySet();
        }
    }

    /**
     * Accepts a year, optionally followed by month, day, hour, minute and seconds with a fraction
     * of up to three digits. It fills each missing part with its lowest value and returns the
     * yyyy-MM-dd HH:mm:ss.SSS form, or null when the text does not match.
     */
    private String sanitizeDate(final String unsafeDate)
    {
        if (unsafeDate == null) {
            return null;
        }

        final String pattern = "^(\\d{4})(?:-(\\d{1,2})(?:-(\\d{1,2}))?)?(?: (\\d{1,2})(?::(\\d{1,2})(?::((?:\\d{1,2})(?:.(?:\\d{0,3}))?))?)?)?$";

        // After trimming, each run of whitespace collapses to one space, so "2009-3-5   7:4" still
        // matches as a date, one space and a time.
        final Matcher matcher = Pattern.compile(pattern).matcher(unsafeDate.trim().replaceAll("\\s+", " "));

        if (!matcher.matches()) {
            return null;
        }

        final String year = matcher.group(1);
        final String month = matcher.group(2);
        final String day = matcher.group(3);
        final String hour = matcher.group(4);
        final String minute = matcher.group(5);
        final String second = matcher.group(6);

        // Example: "2009-3-5 7:4" yields groups 2009, 3, 5, 7 and 4 with no seconds, and the
        // appends below build 2009-03-05 07:04:00.000.
        final StringBuilder date = new StringBuilder(23);

        date.append(new DecimalFormat("0").format(Integer.parseInt(year)));
        date.append(new DecimalFormat("-00").format(month == null ? 1 : Integer.parseInt(month)));
        date.append(new DecimalFormat("-00").format(day == null ? 1 : Integer.parseInt(day)));
        date.append(new DecimalFormat(" 00").format(hour == null ? 0 : Integer.parseInt(hour)));
        date.append(new DecimalFormat(":00").format(minute == null ? 0 : Integer.parseInt(minute)));
        // Seconds are parsed as a float so the fraction survives: 5.25 formats as :05.250.
        date.append(new DecimalFormat(":00.000").format(second == null ? 0.0 : Float.parseFloat(second)));

        try {
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            // SimpleDateFormat is lenient by default, so out-of-range fields roll over; for
            // example, 2009-13-01 comes back as 2010-01-01. Parsing and formatting both use the
            // JVM default time zone.
            return format.format(format.parse(date.toString()));
        } catch (final Exception exception) {
            return null;
        }
    }

    /**
     * A node name is 1 to 30 letters, digits, underscores, hyphens or dots after trimming;
     * anything else gives null.
     */
    private String sanitizeNodename(final String unsafeNodename)
    {
        if (unsafeNodename == null) {
            return null;
        }

        final String safeNodename = unsafeNodename.trim();

        return safeNodename.matches("^[-.\\w]{1,30}$") ? safeNodename : null;
    }

    /**
     * A task name is 1 to 6 word characters.
     */
    private String sanitizeTaskname(final String unsafeTaskname)
    {
        if (unsafeTaskname == null) {
            return null;
        }

        final String safeTaskname = unsafeTaskname.trim();

        return safeTaskname.matches("^\\w{1,6}$") ? safeTaskname : null;
    }

    private String sanitizeUsername(final String unsafeUname)
    {
        if (unsafeUname == null) {
            return null;
        }

        final String safeUname = unsafeUname.trim();

        return safeUname.matches("^[-_.\\w]{1,30}$") ? safeUname : null;
    }

    private String sanitizeExecname(final String unsafeExecname)
    {
        if (unsafeExecname == null) {
            return null;
        }

        final String safeExecname = unsafeExecname.trim();

        return safeExecname.matches("^[-_.\\w]{1,30}$") ? safeExecname : null;
    }

    /**
     * The console allows 1 to 3 digits, so 0 to 999.
     */
    private String sanitizeConsole(final String unsafeConsole)
    {
        if (unsafeConsole == null) {
            return null;
        }

        final String safeConsole = unsafeConsole.trim();

        return safeConsole.matches("^\\d{1,3}$") ? safeConsole : null;
    }

    /**
     * The slot allows 1 to 2 digits, so 0 to 99.
     */
    private String sanitizeSlot(final String unsafeSlot)
    {
        if (unsafeSlot == null) {
            return null;
        }

        final String safeSlot = unsafeSlot.trim();

        return safeSlot.matches("^\\d{1,2}$") ? safeSlot : null;
    }

    /**
     * The text is never parsed as a number, so a value outside int range such as 9999999999 still
     * passes.
     */
    private String sanitizeStatus(final String unsafeStatus)
    {
        if (unsafeStatus == null) {
            return null;
        }

        final String safeStatus = unsafeStatus.trim();

        return safeStatus.matches("^-?\\d{1,10}$") ? safeStatus : null;
    }

    /**
     * Ticks allow up to 10 digits with no sign.
     */
    private String sanitizeTicks(final String unsafeTicks)
    {
        if (unsafeTicks == null) {
            return null;
        }

        final String safeTicks = unsafeTicks.trim();

        return safeTicks.matches("^\\d{1,10}$") ? safeTicks : null;
    }

    /**
     * This pattern is shared by operation, server and dbname: 1 to 30 word characters or hyphens,
     * with no dots.
     */
    private String sanitizeOperation(final String unsafeOperation)
    {
        if (unsafeOperation == null) {
            return null;
        }

        final String safeOperation = unsafeOperation.trim();

        return safeOperation.matches("^[-_\\w]{1,30}$") ? safeOperation : null;
    }

    private String sanitizeServer(final String unsafeServer)
    {
        if (unsafeServer == null) {
            return null;
        }

        final String safeServer = unsafeServer.trim();

        return safeServer.matches("^[-_\\w]{1,30}$") ? safeServer : null;
    }

    private String sanitizeDbname(final String unsafeDbname)
    {
        if (unsafeDbname == null) {
            return null;
        }

        final String safeDbname = unsafeDbname.trim();

        return safeDbname.matches("^[-_\\w]{1,30}$") ? safeDbname : null;
    }
}
