package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Operator servlet. This will allow users to request information about
 * operators.
 *
 */
public class BOSOperators
        extends HttpServlet {

    public void destroy() {
        super.destroy();
    }

    /* ==========================================================================
     * //****                         doGet(arg1, arg2)                         ****
     *
     * Description: doGet needs to be overridden in order to manipulate the HTTP
     * GET requests made to the servlet. The operators servlet is not constructed
     * to handle GET requests, this method is left blank.
     *
     * @param request  - HttpServletRequest: HTTP connection request, is_set GET and POST
     * parameters, etc...
     * @param response - HttpServletResponse: HTTP connection response, is_set output
     * to the client, etc...
     * ========================================================================== */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException,
            IOException {
        // No get requests handled
    }

    /* ==========================================================================
     * //****                         doPost(arg1, arg2)                        ****
     *
     * Description: doPost needs to be overridden in order to manipulate the HTTP
     * POST requests made to the servlet. The get_operators action returns the
     * list of operators as HTML, XML or JSON.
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

        // If the request calls for the list of operators
        if (request.getParameter("action").equals("get_operators")) {
            // Get the action specific parameters
            String format = request.getParameter("format");
            String sortingField = request.getParameter("sorting_field");
            String sortingDirection = request.getParameter("sorting_direction");

            // Set default values if none specified
            if (format == null) format = "XML";
            if (sortingField == null) sortingField = "lastName";
            if (sortingDirection == null) sortingDirection = "ASC";

            // If the return format is HTML
            if (format.equalsIgnoreCase("HTML")) {
                try {
                    response.getWriter().println(
                            getOperatorsHTML(sortingField, sortingDirection, userBean.getPrivileges()));
                } catch (Exception e) {
                    e.printStackTrace();
                    response.setStatus(303);
                    response.getWriter().println(e.getMessage());
                }
            }
            // If the return format is XML
            else if (format.equalsIgnoreCase("XML")) {
                try {
                    response.getWriter().println(
                            getOperatorsXML(sortingField, sortingDirection));
                } catch (Exception e) {
                    e.printStackTrace();
                    response.setStatus(303);
                    response.getWriter().println(e.getMessage());
                }
            }
            // If the record format is JSON
            else if (format.equalsIgnoreCase("JSON")) {
                try {
                    response.getWriter().println(
                            getOperatorsJSON(sortingField, sortingDirection));
                } catch (Exception e) {
                    e.printStackTrace();
                    response.setStatus(303);
                    response.getWriter().println(e.getMessage());
                }
            }
        }

        request.getSession().setAttribute("userBean", userBean);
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
     * //****                   getOperatorsHTML(arg1, arg2, arg3)              ****
     *
     * Description: Constructs a proper HTML table element containing all the
     * operator entries in the database. The data is sorted according to
     * sorting_field and sorting_direction.
     *
     * @param sortingField     - String: String containing the column to sort the
     * results by.
     * @param sortingDirection - String: String containing the direction to sort
     * the results in.
     * @param privileges       - Integer: The privileges of the user.
     * @return String - String object containing the operators table element.
     * @throws Exception - Null pointer, database exception.
     * ========================================================================== */
    public static String getOperatorsHTML(String sortingField, String sortingDirection,
                                          Integer privileges)
            throws Exception {
        // Database access
        BOSDBAccess dbAccess = new BOSDBAccess();
        // Table of operator entries
        ResultSet operatorEntries = dbAccess.getOperatorEntries(sortingField, sortingDirection);

        // Entry buffer
        StringBuffer buffer = new StringBuffer("<table id=\"operators_table\">"),
                rowBuffer;

        // Build the header row
        buffer.append("<tr title=\"Click to sort\">");
        buffer.append("<th class=\"sorted\" onClick=\"toggleSortingDirection('lastName'); setSortingField('lastName'); getOperatorsHTML();\">Last Name</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"toggleSortingDirection('firstName'); setSortingField('firstName'); getOperatorsHTML();\">First Name</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"toggleSortingDirection('idNumber'); setSortingField('idNumber'); getOperatorsHTML();\">ID Number</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"toggleSortingDirection('jobTitle'); setSortingField('jobTitle'); getOperatorsHTML();\">Job Title</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"toggleSortingDirection('crewName'); setSortingField('crewName'); getOperatorsHTML();\">Crew Name</th>");
        buffer.append("<th class=\"unsorted\" onClick=\"toggleSortingDirection('emailAddress'); setSortingField('emailAddress'); getOperatorsHTML();\">Email Address</th>");
        buffer.append("</tr>");

        // Build a row for each operator entry
        while (operatorEntries.next()) {
            rowBuffer = new StringBuffer("<tr>");
            rowBuffer.append("<td class=\"last_name\">" + escapeHtml(operatorEntries.getString("lastName")) + "</td>");
            rowBuffer.append("<td class=\"first_name\">" + escapeHtml(operatorEntries.getString("firstName")) + "</td>");
            rowBuffer.append("<td class=\"id_number\">" + escapeHtml(operatorEntries.getString("idNumber")) + "</td>");
            rowBuffer.append("<td class=\"job_title\">" + escapeHtml(operatorEntries.getString("jobTitle")) + "</td>");
            rowBuffer.append("<td class=\"crew_name\">" + escapeHtml(operatorEntries.getString("crewName").trim()) + "</td>");
            rowBuffer.append("<td class=\"email_address\">" + escapeHtml(operatorEntries.getString("emailAddress")) + "</td>");
            rowBuffer.append("</tr>");
            buffer.append(rowBuffer.toString());
        }

        buffer.append("</table>");
        return buffer.toString();
    }

    /* ==========================================================================
     * //****                       getOperatorsXML(arg1, arg2)                 ****
     *
     * Description: Constructs a proper XML list element containing all the
     * operators entries in the database. The data is sorted according to
     * sorting_field and sorting_direction. The XML list element contains the
     * last name, first name, ID number, job title, crew name, and the e-mail
     * address of each operators entry.
     *
     * @param sortingField     - String: String containing the column to sort the
     * results by.
     * @param sortingDirection - String: String containing the direction to sort
     * the results in.
     * @return String - String object containing the operators list element.
     * @throws Exception - Null pointer, database exception.
     * ========================================================================== */
    private String getOperatorsXML(String sortingField, String sortingDirection)
            throws Exception {
        // Database access
        BOSDBAccess dbAccess = new BOSDBAccess();
        // Table of operator entries
        ResultSet operatorEntries = dbAccess.getOperatorEntries(sortingField, sortingDirection);

        // Entry buffer
        StringBuffer buffer = new StringBuffer("<operators>"),
                rowBuffer;

        // Build an element for each operator entry
        while (operatorEntries.next()) {
            rowBuffer = new StringBuffer("<operator>");
            rowBuffer.append("<last_name>" + escapeHtml(operatorEntries.getString("lastName")) + "</last_name>");
            rowBuffer.append("<first_name>" + escapeHtml(operatorEntries.getString("firstName")) + "</first_name>");
            rowBuffer.append("<id_number>" + operatorEntries.getString("idNumber") + "</id_number>");
            rowBuffer.append("<job_title>" + operatorEntries.getString("jobTitle") + "</job_title>");
            rowBuffer.append("<crew_name>" + operatorEntries.getString("crewName").trim() + "</crew_name>");
            rowBuffer.append("<email_address>" + operatorEntries.getString("emailAddress") + "</email_address>");
            rowBuffer.append("</operator>");
            buffer.append(rowBuffer.toString());
        }

        buffer.append("</operators>");
        return buffer.toString();
    }

    /* ==========================================================================
     * //****                       getOperatorsJSON(arg1, arg2)                ****
     *
     * Description: Constructs a proper JSON list element containing all the
     * operator entries in the database. The data is sorted according to
     * sorting_field and sorting_direction. The list element contains the
     * last name, first name, ID number, job title, crew name, and the e-mail
     * address of each operators entry.
     * Special characters are not escaped.
     *
     * @param sortingField     - String: String containing the column to sort the
     * results by.
     * @param sortingDirection - String: String containing the direction to sort
     * the results in.
     * @return String - String object containing the operators list element.
     * @throws Exception - Null pointer, database exception.
     * ========================================================================== */
    private String getOperatorsJSON(String sortingField, String sortingDirection)
            throws Exception {
        // Database access
        BOSDBAccess dbAccess = new BOSDBAccess();
        // Table of operator entries
        ResultSet operatorEntries = dbAccess.getOperatorEntries(sortingField, sortingDirection);

        // Entry buffer
        StringBuffer buffer = new StringBuffer("{\"operators\": ["),
                rowBuffer;

        // Build an entry for each operator entry
        while (operatorEntries.next()) {
            if (buffer.charAt(buffer.length() - 1) != '[') buffer.append(", ");
            rowBuffer = new StringBuffer("{");
            rowBuffer.append("\"last_name\": \"" + operatorEntries.getString("lastName") + "\", ");
            rowBuffer.append("\"first_name\": \"" + operatorEntries.getString("firstName") + "\", ");
            rowBuffer.append("\"id_number\": \"" + operatorEntries.getString("idNumber") + "\", ");
            rowBuffer.append("\"job_title\": \"" + operatorEntries.getString("jobTitle") + "\", ");
            rowBuffer.append("\"crew_name\": \"" + operatorEntries.getString("crewName").trim() + "\", ");
            rowBuffer.append("\"email_address\": \"" + operatorEntries.getString("emailAddress") + "\"");
            rowBuffer.append("}");
            buffer.append(rowBuffer.toString());
        }

        buffer.append("]}");
        return buffer.toString();
    }
}
