/*
 * Serves the report page. It parses and checks the start and end query parameters and keeps one
 * HeRecCalc per time window in the HTTP session. While collection runs it renders a progress page
 * that reloads itself; otherwise it shows the form and, once a result exists, the heading, a chart
 * image and the tables from printResult. Asking for a different window invalidates the session,
 * which cancels the old calculation through its unbind listener, and then starts a new one.
 */
package gov.velvetro.controls.webapps.herec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class implements Helium Recovery Report application.
 **/
public class HeRecReport extends HttpServlet {

    /**
     * Inactivity timeout in seconds for report sessions; when it expires, the bound calculation is
     * cancelled.
     */
    private static final int SESS_TIMEOUT = 120;

    /**
     * Patterns are tried from most to least specific: "01/02/03 14:30" matches the first,
     * "01/02/03 14" the second and "01/02/03" the third.
     */
    private static final DateFormat[] DATE_FORMAT = {
        new SimpleDateFormat("MM/dd/yy HH:mm"),
        new SimpleDateFormat("MM/dd/yy HH"),
        new SimpleDateFormat("MM/dd/yy")
    };

    public HeRecReport() {
        super();
    }
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        try {
            // A missing parameter becomes an empty string, so the form shows a blank field and
            // parseDate returns null.
            String startTimeStr = request.getParameter("start");
            if (startTimeStr == null)
                startTimeStr = "";
            String endTimeStr = request.getParameter("end");
            if (endTimeStr == null)
                endTimeStr = "";

            Date startTime = null;
            Date endTime = null;
            String paramError = null;
            // Both times must be given or both left out, the start must come before the end, and
            // the span may be at most 180 days. The long literal keeps the limit of 15,552,000,000
            // ms from overflowing int arithmetic.
            try {
                startTime = parseDate(startTimeStr);
                endTime = parseDate(endTimeStr);
                if (startTime != null && endTime == null) {
                    throw new Exception("End time is missed.");
                } else if (startTime == null && endTime != null) {
                    throw new Exception("Start time is missed.");
                } else if (startTime != null && endTime != null) {
                    if (!startTime.before(endTime)) {
                        throw new Exception("Start time must stand before the end time.");
                    } else if (endTime.getTime() - startTime.getTime() > 180 * 24 * 3600 * 1000l) {
                        throw new Exception("Too long inteval -- must be less 180 days.");
                    }
                }
            } catch (Exception ex) {
                // The message goes to the error box. Dates may already be parsed, but a non-null
                // paramError blocks the calculation.
                paramError = ex.getMessage();
            }

            HeRecCalc hrc = null;
            long runTime = 0;
            if (paramError == null && startTime != null && endTime != null) {
                // A new session stores the window and a fresh calculation. An existing session
                // with the same window reuses its calculation, and runTime counts the seconds
                // since the session was created. A different window invalidates the session, and
                // the next pass of the loop gets a new one.
                do {
                    HttpSession ss = request.getSession();
                    if (ss.isNew()) {
                        ss.setMaxInactiveInterval(SESS_TIMEOUT);
                        ss.setAttribute("start-time", startTime);
                        ss.setAttribute("end-time", endTime);
                        ss.setAttribute("calc", new HeRecCalc(startTime, endTime));
                    }
                    if (startTime.equals(ss.getAttribute("start-time")) &&
                        endTime.equals(ss.getAttribute("end-time"))) {
                        hrc = (HeRecCalc)ss.getAttribute("calc");
                        runTime = (System.currentTimeMillis() - ss.getCreationTime()) / 1000;
                    } else {
                        ss.invalidate();
                    }
                } while (hrc == null);
            }

            response.setContentType("text/html; charset=ISO-8859-1");
            // isResultReady rethrows a stored failure or cancellation, which the outer catch turns
            // into a ServletException. While the result is pending, the browser reloads every 2
            // seconds and comes back here to find the same calculation.
            if (hrc != null && !hrc.isResultReady())
                response.addHeader("Refresh", "2");
            
            PrintWriter out = response.getWriter();
            out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">");
            out.println("<html><head>");
            out.println("<title>A0 Helium Recovery Report</title>");
            out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"main.css\"/>");
            out.println("</head><body><div id=\"container\">");

            out.println("<h1>A0 Helium Recovery Report</h1>");

            // The form is hidden while collection is in progress.
            if (hrc != null && !hrc.isResultReady()) {
                out.println("<p>Data acquisition in progress, please wait.");
                out.println("<br>Elapsed time: "+String.valueOf(runTime)+" sec.");
                out.println("<br>If this page doesn't update in a couple of seconds, ");
                out.println("hit &ldquo;Refresh&rdquo; button on the browser.</p>");
            } else {
                out.println("<form method=\"GET\" action=\"report\">");
                out.println("<p>Time period from");
                // The raw input is echoed back escaped, so any quotes or angle brackets in it
                // cannot close the attribute.
                out.println("<input type=\"text\" name=\"start\" size=\"14\" maxlength=\"14\" title=\"MM/dd/yy [HH[:mm]]\"  value=\""+escapeHtml(startTimeStr)+"\">");
                out.println("to");
                out.println("<input type=\"text\" name=\"end\"   size=\"14\" maxlength=\"14\" title=\"MM/dd/yy [HH[:mm]]\"  value=\""+escapeHtml(endTimeStr)+"\">");
                out.println("<p><input type=\"submit\" value=\"Build Report\"></p>");
                out.println("</form>");
                if (paramError != null) {
                    out.println("<div class=\"error\">");
                    out.println(escapeHtml(paramError));
                    out.println("</div>");
                }
            }
            
            if (hrc != null && hrc.isResultReady()) {
                out.println("<h2>"+HeRecCalc.format(startTime) + " &mdash; "+
                    HeRecCalc.format(endTime)+"</h2>");
                // The chart is requested as a separate image of fixed size 650 by 350.
                out.println("<img class=\"fig\" src=\"fig\" alt=\"Helium Usage\" width=\"" + String.valueOf(650) + "\" " +
                    "height=\"" + String.valueOf(350) + "\">");
                hrc.printResult(out);
            }

            out.println("<hr/>");
            out.println("<a href=\"http://www.lab.example/pub/disclaim.html\" target=\"_blank\">" +
                "[security,privacy,legal]</a>");
            out.println("</div></body></html>");
            response.flushBuffer();
            out.close();
            
        } catch (Exception ex) {
            // Logs the exception, then wraps it so the container reports the failed request.
            ex.printStackTrace();
            throw new ServletException(ex);
        }
    }

    /**
     * Escapes HTML special characters so user input can be echoed safely.
     *
     * @param text raw text, may be <kbd>null</kbd>.
     * @return escaped text or <kbd>null</kbd> if text is <kbd>null</kbd>.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * This method attempts to parse dates specified in different formats.
     *
     * @param text date text.
     * @return <kbd>Date</kbd> created or <kbd>null</kbd> 
     * if text is <kbd>null</kbd>.
     * @throws ParseException if text has wrong format.
     */
    private Date parseDate(String text) throws java.text.ParseException {
        // Blank or whitespace-only text gives null, which doGet treats as a time that was not
        // given.
        if (text == null || "".equals(text.trim()))
            return null;
        for (int i = 0; i < DATE_FORMAT.length; i++) {
            try {
                // The format objects are shared by all request threads, so each parse locks the
                // array. A failed pattern falls through to the next one, and when none matches the
                // exception includes a usage hint.
                synchronized (DATE_FORMAT) {
                    return DATE_FORMAT[i].parse(text);
                }
            } catch (ParseException ex) {
            }
        }
        throw new ParseException("Invalid date: `" + text + "`. Format must be MM/dd/yy [HH[:mm]].", 0);
    }
}
