package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.IOException;
import java.sql.ResultSet;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The log servlet. This will allow administrators to view the log,
 * filtered by date and sorted by column.
 *
 */
public class BOSLog
        extends HttpServlet {

    public void destroy() {
        super.destroy();
    }

    /* ==========================================================================
     * //****                         doPost(arg1, arg2)                        ****
     *
     * Description: doPost needs to be overridden in order to manipulate the HTTP
     * POST requests made to the servlet. This is where the parameters are
     * validated and then used to perform one of the actions listed below, each
     * of which exposes different functionality to the client.
     *
     * - action get_log: Get the log (in various formats) of all the log entries
     * in the database, constrained by dates.
     *
     * @param request  - HttpServletRequest: HTTP connection request, is_set GET and POST
     * parameters, etc...
     * @param response - HttpServletResponse: HTTP connection response, is_set output
     * to the client, etc...
     * ========================================================================== */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException,
            IOException {
        BOSUserBean userBean =
                request.getSession().getAttribute("userBean") != null ?
                        (BOSUserBean) request.getSession().getAttribute("userBean") :
                        new BOSUserBean();
        String action = request.getParameter("action") != null ? request.getParameter("action") : "";

        // If the request calls for the log
        if (action.equalsIgnoreCase("get_log")) {
            // Only a logged-in user with privileges (BOSLogin stores no user bean for privileges 0)
            if (userBean.getPrivileges() == 0) {
                response.setStatus(303);
                response.getWriter().println("You must be logged in to view the log.");
                return;
            }
            // Get the action specific parameters
            String startDate = request.getParameter("start_date") != null ? request.getParameter("start_date") : "";
            String endDate = request.getParameter("end_date") != null ? request.getParameter("end_date") : "";
            String format = request.getParameter("format") != null ? request.getParameter("format") : "XML";
            String sortingField = request.getParameter("sorting_field") != null ? request.getParameter("sorting_field") : "date";
            String sortingDirection = request.getParameter("sorting_direction") != null ? request.getParameter("sorting_direction") : "DESC";

            // Verify that the request is valid
            // Both dates must be populated
            try {
                if (startDate.length() == 0 || endDate.length() == 0) {
                    response.setStatus(303);
                    response.getWriter().println("start_date and end_date must not be null.");
                    return;
                }

                Date start = BOSConstants.DATE_FORMAT_FINE.parse(startDate),
                        end = BOSConstants.DATE_FORMAT_FINE.parse(endDate);

                // If the return format is HTML
                if (format.equalsIgnoreCase("HTML")) {
                    response.getWriter().println(getLogHTML(sortingField, sortingDirection, start, end));
                    return;
                }
                // If the return format is XML
                else if (format.equalsIgnoreCase("XML")) {
                    response.getWriter().println(getLogXML(sortingField, sortingDirection, start, end));
                    return;
                }
                // If the return format is not recognized...
                else {
                    response.setStatus(303);
                    response.getWriter().println("'" + escapeHtml(format) + "' Format is not recognized.");
                    return;
                }
            } catch (Exception e) {
                response.setStatus(303);
                e.printStackTrace(response.getWriter());
                return;
            }
        }
        // If the action is not recognized...
        else {
            response.setStatus(303);
            response.getWriter().println("'" + escapeHtml(action) + "' Action is not recognized.");
        }
    }

    /* ==========================================================================
     * //****                         doGet(arg1, arg2)                         ****
     *
     * Description: doGet needs to be overridden in order to manipulate the HTTP
     * GET requests made to the servlet. This servlet is not constructed to
     * handle GET requests, this method is left blank.
     *
     * @param request  - HttpServletRequest: HTTP connection request, is_set GET and POST
     * parameters, etc...
     * @param response - HttpServletResponse: HTTP connection response, is_set output
     * to the client, etc...
     * ========================================================================== */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException,
            IOException {
        // No GET requests handled
    }

    public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /* ==========================================================================
     * //****                 getLogHTML(arg1, arg2, arg3, arg4)                ****
     *
     * Description: Constructs a proper HTML table element containing the log
     * entries in the database between the given dates. The data is sorted
     * according to sorting_field and sorting_direction.
     *
     * @param sortingField     - String: String containing the column to sort the
     * results by.
     * @param sortingDirection - String: String containing the direction to sort
     * the results in.
     * @return String - String object containing the log table element.
     * @throws Exception - Null pointer, database exception.
     * ========================================================================== */
    public static String getLogHTML(String sortingField, String sortingDirection, Date start, Date end)
            throws Exception {
        // Database access
        BOSDBAccess dbAccess = new BOSDBAccess();
        // Table of log entries
        ResultSet logEntries = dbAccess.getLogEntries(sortingField, sortingDirection, start, end);

        // Log buffer
        StringBuffer buffer = new StringBuffer("<table id=\"log_table\">"),
                rowBuffer;

        // Build a list to hold the log information
        buffer.append("<tr title=\"Click to sort\">");
        buffer.append("<th class=\"sorted\" onClick=\"setSorting('date'); getLogHTML();\">Date</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"setSorting('userName'); getLogHTML();\">User Name</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"setSorting('machineName'); getLogHTML();\">Machine Name</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"setSorting('action'); getLogHTML();\">Action</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"setSorting('description'); getLogHTML();\">Description</th>");
        buffer.append("</tr>");

        while (logEntries.next()) {
            rowBuffer = new StringBuffer("<tr>");

            rowBuffer.append("<td>" + BOSConstants.DATE_FORMAT_FINE.format(
                    BOSConstants.DATE_FORMAT_SQL_FINE.parse(logEntries.getString("date"))) + "</td>");
            rowBuffer.append("<td>" + escapeHtml(logEntries.getString("userName")) + "</td>");
            rowBuffer.append("<td>" + escapeHtml(logEntries.getString("machineName")) + "</td>");
            rowBuffer.append("<td>" + escapeHtml(logEntries.getString("action")) + "</td>");
            rowBuffer.append("<td>" + escapeHtml(logEntries.getString("description")) + "</td>");

            rowBuffer.append("</tr>");
            buffer.append(rowBuffer.toString());
        }

        buffer.append("</table>");
        return buffer.toString();
    }

    /* ==========================================================================
     * //****                 getLogXML(arg1, arg2, arg3, arg4)                 ****
     *
     * Description: Constructs a proper XML list element containing the log
     * entries in the database between the given dates. The data is sorted
     * according to sorting_field and sorting_direction.
     *
     * @param sortingField     - String: String containing the column to sort the
     * results by.
     * @param sortingDirection - String: String containing the direction to sort
     * the results in.
     * @return String - String object containing the log list element.
     * @throws Exception - Null pointer, database exception.
     * ========================================================================== */
    private String getLogXML(String sortingField, String sortingDirection, Date start, Date end)
            throws Exception {
        // Database access
        BOSDBAccess dbAccess = new BOSDBAccess();
        // Table of log entries
        ResultSet logEntries = dbAccess.getLogEntries(sortingField, sortingDirection, start, end);

        // Log buffer
        StringBuffer buffer = new StringBuffer("<log>"),
                entryBuffer;

        while (logEntries.next()) {
            entryBuffer = new StringBuffer("<entry>");

            entryBuffer.append("<date>" + BOSConstants.DATE_FORMAT_FINE.format(
                    BOSConstants.DATE_FORMAT_SQL_FINE.parse(logEntries.getString("date"))) + "</date>");
            entryBuffer.append("<user_name>" + escapeHtml(logEntries.getString("userName")) + "</user_name>");
            entryBuffer.append("<machine_name>" + escapeHtml(logEntries.getString("machineName")) + "</machine_name>");
            entryBuffer.append("<action>" + escapeHtml(logEntries.getString("action")) + "</action>");
            entryBuffer.append("<description>" + escapeHtml(logEntries.getString("description")) + "</description>");

            entryBuffer.append("</entry>");
            buffer.append(entryBuffer.toString());
        }

        buffer.append("</log>");
        return buffer.toString();
    }

    /* ==========================================================================
     * //****                 getLogJSON(arg1, arg2, arg3, arg4)                ****
     *
     * Description: Constructs a proper JSON list element containing the log
     * entries in the database between the given dates. The data is sorted
     * according to sorting_field and sorting_direction.
     *
     * Special characters are not escaped.
     *
     * *NOT USED*
     *
     * @param sortingField     - String: String containing the column to sort the
     * results by.
     * @param sortingDirection - String: String containing the direction to sort
     * the results in.
     * @return String - String object containing the log list element.
     * @throws Exception - Null pointer, database exception.
     * ========================================================================== */
    @Deprecated
    private String getLogJSON(String sortingField, String sortingDirection, Date start, Date end)
            throws Exception {
        // Database access
        BOSDBAccess dbAccess = new BOSDBAccess();
        // Table of log entries
        ResultSet logEntries = dbAccess.getLogEntries(sortingField, sortingDirection, start, end);

        // Log buffer
        StringBuffer buffer = new StringBuffer("\"log\": {"),
                entryBuffer;

        while (logEntries.next()) {
            entryBuffer = new StringBuffer("\"entry\": {");

            entryBuffer.append("\"date\": \"" + BOSConstants.DATE_FORMAT_FINE.format(
                    BOSConstants.DATE_FORMAT_SQL_FINE.parse(logEntries.getString("date"))) + "\", ");
            entryBuffer.append("\"user_name\": \"" + logEntries.getString("userName") + "\", ");
            entryBuffer.append("\"machine_name\": \"" + logEntries.getString("machineName") + "\", ");
            entryBuffer.append("\"action\": \"" + logEntries.getString("action") + "\", ");
            entryBuffer.append("\"description\": \"" + logEntries.getString("description") + "\"");

            entryBuffer.append("}, ");
            buffer.append(entryBuffer.toString());
        }

        buffer.append("}");
        return buffer.toString();
    }
}
