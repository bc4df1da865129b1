/*
 * Answers POST requests whose action is get_reports by building one of four reports (absences,
 * coverages, crew chiefs, comments) from rows returned by BOSDBAccess, for a date range and sort
 * order taken from request parameters. doPost fills in defaults, resolves the range, and
 * dispatches on the format parameter to getReportsXML or getReportsHTML. Both builders share the
 * same four-way branch on report type and the same per-row pattern: reformat the date, pass every
 * other column through escapeMarkup, and append one element per row. Exceptions from date parsing,
 * database access or an unknown report type all end in doPost's catch block.
 */
package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet producing absence, coverage, crew chief and comment reports as XML or HTML.
 */

public class BOSReports extends HttpServlet {
    public void destroy() {
        super.destroy();
    }

    /**
     * Every optional parameter falls back to a default, so a request carrying only
     * action=get_reports yields the absences report as XML, sorted by date descending, over the
     * last 30 days. A request with any other action value gets an empty response body.
     */
    public void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String action = request.getParameter("action");

        if (action.equals("get_reports")) {
            String format = (request.getParameter("format") != null ? request.getParameter("format") : "XML");
            String type = (request.getParameter("report_type") != null ? request.getParameter("report_type") : "absences");
            // The sorting field and direction go unchanged to the BOSDBAccess query methods. The
            // HTML header cells send back column names such as lastName or absenceType as
            // sorting_field, matching the names read from the ResultSet.
            String sortingField = (request.getParameter("sorting_field") != null ? request.getParameter("sorting_field") : "date");
            String sortingDirection = (request.getParameter("sorting_direction") != null ? request.getParameter("sorting_direction") : "DESC");
            String startDate  = (request.getParameter("start_date") != null ? request.getParameter("start_date") : "");
            String endDate  = (request.getParameter("end_date") != null ? request.getParameter("end_date") : "");

            Date start = null;
            Date end = null;

            try {
                // The range comes from the request only when both dates are non-empty. If just one
                // is given, for example start_date set and end_date empty, both are ignored and
                // the default range is used. Text that DATE_FORMAT_FINE cannot parse throws
                // ParseException, which is handled by the catch block below.
                if ((startDate.length() != 0) && (endDate.length() != 0)) {
                    start = BOSConstants.DATE_FORMAT_FINE.parse(startDate);
                    end = BOSConstants.DATE_FORMAT_FINE.parse(endDate);
                } else {
                    // Default range: the last 30 days up to now
                    Date currentDate = new Date();
                    // Both calendars start from the same currentDate, so the time of day is kept
                    // and only the day shifts. Calendar.add rolls across month boundaries: from
                    // March 10 it lands on February 8, or on February 9 in a leap year.
                    Calendar sCal = Calendar.getInstance();
                    sCal.setTime(currentDate);
                    sCal.add(Calendar.DAY_OF_MONTH, -30);

                    Calendar eCal = Calendar.getInstance();
                    eCal.setTime(currentDate);

                    start = sCal.getTime();
                    end = eCal.getTime();
                }

                // Format matching ignores case, so html, Html and HTML all select the table
                // output.
                if (format.equalsIgnoreCase("XML")) {
                    response.getWriter().println(getReportsXML(type, sortingField, sortingDirection, start, end));
                } else if (format.equalsIgnoreCase("HTML")) {
                    response.getWriter().println(getReportsHTML(type, sortingField, sortingDirection, start, end));
                } else {
                    // An unrecognized format is reported with status 303 and echoed back through
                    // escapeMarkup, so markup in the parameter is shown as text rather than
                    // interpreted.
                    response.setStatus(HttpServletResponse.SC_SEE_OTHER);
                    response.getWriter().println("'" + escapeMarkup(format) + "' Format type is not recognized.");
                }
            } catch (Exception e) {
                // Every failure in the try block arrives here, including the Exception thrown for
                // an unknown report type. The trace text is escaped the same way as the format
                // message.
                response.setStatus(HttpServletResponse.SC_SEE_OTHER);
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                response.getWriter().print(escapeMarkup(trace.toString()));
            }
        }
    }

    public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Replaces the five characters that are special in XML and HTML with entity references, one
     * character at a time, so values can sit inside element text or double-quoted attributes. For
     * example, Smith & <Jones> becomes Smith &amp; &lt;Jones&gt;. String.valueOf turns a null
     * argument into the four-letter text null, so a NULL column prints as null instead of
     * throwing.
     */
    private static String escapeMarkup(String text) {
        String value = String.valueOf(text);
        // The builder is sized to the input length, which is exact when nothing needs escaping and
        // grows as entities are added.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Builds a report element holding one entry element per row, in the order the ResultSet
     * returns them, so all sorting is done by the query. The four branches differ only in the
     * accessor method and the last child element: absences add comment from absenceType, coverages
     * add nothing, crew chiefs add is_chief from chief, and comments add comment. Type matching
     * ignores case, and a query with no rows yields just <report></report>.
     */
    private String getReportsXML (String type, String sortingField, String sortingDirection, Date startDate, Date endDate) throws Exception {
        // A new BOSDBAccess is created on each call, and nothing is kept between requests.
        BOSDBAccess accessor = new BOSDBAccess();
        StringBuffer buffer = new StringBuffer("<report>");

        if (type.equalsIgnoreCase("absences")) {
            ResultSet rs = accessor.getAbsenceEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<entry>");
                // The date column arrives as text in the DATE_FORMAT_SQL_FINE layout and is
                // rendered again with DATE_FORMAT_NORMAL. It is the only column not passed through
                // escapeMarkup. A value that fails to parse aborts the whole report with
                // ParseException.
                rowBuffer.append("<date>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</date>");
                rowBuffer.append("<shift>" + escapeMarkup(rs.getString("shift")) + "</shift>");
                rowBuffer.append("<last_name>" + escapeMarkup(rs.getString("lastName")) + "</last_name>");
                rowBuffer.append("<first_name>" + escapeMarkup(rs.getString("firstName")) + "</first_name>");
                rowBuffer.append("<id_number>" + escapeMarkup(rs.getString("idNumber")) + "</id_number>");
                // The absence type is written under the comment tag, so XML consumers read it from
                // the same element name as in the comments report.
                rowBuffer.append("<comment>" + escapeMarkup(rs.getString("absenceType")) + "</comment>");
                rowBuffer.append("</entry>");

                buffer.append(rowBuffer.toString());
            }
        } else if (type.equalsIgnoreCase("coverages")) {
            ResultSet rs = accessor.getCoverageEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<entry>");
                rowBuffer.append("<date>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</date>");
                rowBuffer.append("<shift>" + escapeMarkup(rs.getString("shift")) + "</shift>");
                rowBuffer.append("<last_name>" + escapeMarkup(rs.getString("lastName")) + "</last_name>");
                rowBuffer.append("<first_name>" + escapeMarkup(rs.getString("firstName")) + "</first_name>");
                rowBuffer.append("<id_number>" + escapeMarkup(rs.getString("idNumber")) + "</id_number>");
                rowBuffer.append("</entry>");

                buffer.append(rowBuffer.toString());
            }
        } else if (type.equalsIgnoreCase("crew_chiefs")) {
            ResultSet rs = accessor.getChiefEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<entry>");
                rowBuffer.append("<date>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</date>");
                rowBuffer.append("<shift>" + escapeMarkup(rs.getString("shift")) + "</shift>");
                rowBuffer.append("<last_name>" + escapeMarkup(rs.getString("lastName")) + "</last_name>");
                rowBuffer.append("<first_name>" + escapeMarkup(rs.getString("firstName")) + "</first_name>");
                rowBuffer.append("<id_number>" + escapeMarkup(rs.getString("idNumber")) + "</id_number>");
                // The chief column is written as the text the database returns; no boolean
                // conversion happens here.
                rowBuffer.append("<is_chief>" + escapeMarkup(rs.getString("chief")) + "</is_chief>");
                rowBuffer.append("</entry>");

                buffer.append(rowBuffer.toString());
            }
        } else if (type.equalsIgnoreCase("comments")) {
            ResultSet rs = accessor.getCommentEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<entry>");
                rowBuffer.append("<date>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</date>");
                rowBuffer.append("<shift>" + escapeMarkup(rs.getString("shift")) + "</shift>");
                rowBuffer.append("<last_name>" + escapeMarkup(rs.getString("lastName")) + "</last_name>");
                rowBuffer.append("<first_name>" + escapeMarkup(rs.getString("firstName")) + "</first_name>");
                rowBuffer.append("<id_number>" + escapeMarkup(rs.getString("idNumber")) + "</id_number>");
                rowBuffer.append("<comment>" + escapeMarkup(rs.getString("comment")) + "</comment>");
                rowBuffer.append("</entry>");

                buffer.append(rowBuffer.toString());
            }
        } else {
            // An unknown type throws before the closing tag is appended, so the caller never
            // receives a partial report.
            throw new Exception("Report type is not recognized");
        }

        buffer.append("</report>");

        return buffer.toString();
    }

    /**
     * Reads the same data through the same four branches as getReportsXML, but wraps rows in a
     * table with id reports_table and starts each report with a clickable header row. It is public
     * and static, unlike the XML builder, so it is called without a servlet instance.
     */
    public static String getReportsHTML (String type, String sortingField, String sortingDirection, Date startDate, Date endDate) throws Exception {
        BOSDBAccess accessor = new BOSDBAccess();
        StringBuffer buffer = new StringBuffer("<table id=\"reports_table\">");

        if (type.equalsIgnoreCase("absences")) {
            buffer.append("<tr title=\"Click to sort\">");
            // Each header's onClick passes its column's ResultSet name to the page's setSorting
            // and then reloads through getReportsHTML. This keeps the sort keys sent back as
            // sorting_field equal to the column names read below.
            buffer.append("<th class=\"sorted\" " + "onClick=\"setSorting('date'); getReportsHTML();" + "\">Date</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('shift'); getReportsHTML();" + "\">Shift</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('lastName'); getReportsHTML();" + "\">Last Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('firstName'); getReportsHTML();" + "\">First Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('idNumber'); getReportsHTML();" + "\">ID Number</th>");
            // The Type/Comment header sorts on absenceType, the column shown beneath it.
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('absenceType'); getReportsHTML();" + "\">Type/Comment</th>");
            buffer.append("</tr>");

            // Rows are fetched only after the header is written. An exception here discards the
            // partly built buffer along with the header.
            ResultSet rs = accessor.getAbsenceEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<tr>");
                // The date is converted the same way as in the XML report, from the SQL layout to
                // DATE_FORMAT_NORMAL.
                rowBuffer.append("<td>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("shift")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("lastName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("firstName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("idNumber")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("absenceType")) + "</td>");
                rowBuffer.append("</tr>");

                buffer.append(rowBuffer.toString());
            }
        } else if (type.equalsIgnoreCase("coverages")) {
            buffer.append("<tr title=\"Click to sort\">");
            // The coverage header has five columns because its rows carry no extra field after
            // idNumber.
            buffer.append("<th class=\"sorted\" " + "onClick=\"setSorting('date'); getReportsHTML();" + "\">Date</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('shift'); getReportsHTML();" + "\">Shift</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('lastName'); getReportsHTML();" + "\">Last Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('firstName'); getReportsHTML();" + "\">First Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('idNumber'); getReportsHTML();" + "\">ID Number</th>");
            buffer.append("</tr>");

            ResultSet rs = accessor.getCoverageEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<tr>");
                rowBuffer.append("<td>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("shift")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("lastName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("firstName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("idNumber")) + "</td>");
                rowBuffer.append("</tr>");

                buffer.append(rowBuffer.toString());
            }
        } else if (type.equalsIgnoreCase("crew_chiefs")) {
            buffer.append("<tr title=\"Click to sort\">");
            buffer.append("<th class=\"sorted\" " + "onClick=\"setSorting('date'); getReportsHTML();" + "\">Date</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('shift'); getReportsHTML();" + "\">Shift</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('lastName'); getReportsHTML();" + "\">Last Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('firstName'); getReportsHTML();" + "\">First Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('idNumber'); getReportsHTML();" + "\">ID Number</th>");
            // Sorting on chief orders rows by the stored text of that column.
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('chief'); getReportsHTML();" + "\">Is Chief</th>");
            buffer.append("</tr>");

            ResultSet rs = accessor.getChiefEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<tr>");
                rowBuffer.append("<td>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("shift")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("lastName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("firstName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("idNumber")) + "</td>");
                // The chief value is shown as stored, matching the is_chief element of the XML
                // report.
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("chief")) + "</td>");
                rowBuffer.append("</tr>");

                buffer.append(rowBuffer.toString());
            }
        } else if (type.equalsIgnoreCase("comments")) {
            buffer.append("<tr title=\"Click to sort\">");
            buffer.append("<th class=\"sorted\" " + "onClick=\"setSorting('date'); getReportsHTML();" + "\">Date</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('shift'); getReportsHTML();" + "\">Shift</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('lastName'); getReportsHTML();" + "\">Last Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('firstName'); getReportsHTML();" + "\">First Name</th>");
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('idNumber'); getReportsHTML();" + "\">ID Number</th>");
            // The comment header sorts on the comment column shown beneath it.
            buffer.append("<th class=\"unsorted\" " + "onClick=\"setSorting('comment'); getReportsHTML();" + "\">Comment</th>");
            buffer.append("</tr>");

            ResultSet rs = accessor.getCommentEntries(sortingField, sortingDirection, startDate, endDate);

            while (rs.next()) {
                StringBuffer rowBuffer = new StringBuffer("<tr>");
                rowBuffer.append("<td>" + BOSConstants.DATE_FORMAT_NORMAL.format(BOSConstants.DATE_FORMAT_SQL_FINE.parse(rs.getString("date"))) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("shift")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("lastName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("firstName")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("idNumber")) + "</td>");
                rowBuffer.append("<td>" + escapeMarkup(rs.getString("comment")) + "</td>");
                rowBuffer.append("</tr>");

                buffer.append(rowBuffer.toString());
            }
        } else {
            // An unknown type throws before the table is closed, the same as in the XML builder.
            throw new Exception("Report type is not recognized");
        }

        // The table is closed even when the query returned no rows, so an empty report still shows
        // its header row.
        buffer.append("</table>");

        return buffer.toString();
    }
}
