/*
 * Answers a request by reading the "url" query parameter and returning either an HTML usage page
 * or a JNLP launch descriptor that hands that url to a desktop application as a command-line
 * argument. doGet delegates to doPost, which checks and parses the query string and passes the
 * first url value to processRequest. processRequest writes the descriptor and runs the value
 * through escapeXml. No state is kept between requests.
 */
package gov.velvetro.controls.webapps.sendpost;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class SendPostServlet extends HttpServlet
{
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException
    {
        // GET and POST are handled alike, and because doPost reads only the URL query string,
        // parameters sent in a POST body are ignored.
        doPost(req, res);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException
    {
        String query = req.getQueryString();
        // A missing or empty query, or one with no '=' such as "?help", cannot carry a url
        // parameter, so it gets the usage page.
        if (query == null || query.equals("") || query.indexOf('=') == -1)
        {
            putUsage(res);
            return;
        }

        // parseQueryString decodes each value and maps every name to an array of all its values,
        // so "url=a&url=b" yields ["a","b"].
        Hashtable hash = HttpUtils.parseQueryString(query);
        if (hash.containsKey("url"))
        {
            String[] urls = (String[]) hash.get("url");
            String comma_delimited_url = urls[0];
            processRequest(comma_delimited_url, res);
        }
        else
        {
            putUsage(res);
            return;
        }
    }

    private void processRequest(String csvStr, HttpServletResponse res)
        throws ServletException, IOException
    {
        String contentTypeStr = "application/x-java-jnlp-file";
        // The content type must be set before anything is written, since headers cannot change
        // once the response is committed.
        res.setContentType(contentTypeStr);
        PrintWriter out = res.getWriter();

        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
        // The codebase is the base that the relative jar hrefs under resources resolve against.
        out.println("<jnlp codebase=\"http://plots.example/javaapplications\">");
        out.println("<information>");
        out.println("\t<title>Send Options</title>");
        out.println("\t<vendor>ExampleLab</vendor>");
        out.println("</information>");
        out.println("<security>");
        out.println("\t<all-permissions/>");
        out.println("</security>");
        out.println("<application-desc main-class=\"gov.velvetro.controls.tools.sendpost.SendPostSVG\">");
        // This is the only request-derived text in the descriptor, so it is escaped; "a&b" is
        // written as "a&amp;b", and the launcher's XML parser turns it back into "a&b".
        out.println("\t<argument>-url=" + escapeXml(csvStr) + "</argument>");
        out.println("\t<argument>-width=800</argument>");
        out.println("\t<argument>-height=600</argument>");
        out.println("\t<argument>-exit=true</argument>");
        out.println("</application-desc>");
        out.println("<resources>");
        // "1.4+" accepts any Java runtime from version 1.4 upward.
        out.println("<j2se version=\"1.4+\"/>");
        out.println("\t<property name=\"sun.java2d.noddraw\" value=\"true\"/>");
        out.println("\t<jar href=\"jars/gov.jar\"/>");
        out.println("\t<jar href=\"jars/batik-rasterizer.jar\"/>");
        out.println("\t<jar href=\"jars/batik-transcoder.jar\"/>");
        out.println("\t<jar href=\"jars/batik-dom.jar\"/>");
        out.println("\t<jar href=\"jars/batik-css.jar\"/>");
        out.println("\t<jar href=\"jars/batik-bridge.jar\"/>");
        out.println("\t<jar href=\"jars/batik-svg-dom.jar\"/>");
        out.println("\t<jar href=\"jars/batik-gvt.jar\"/>");
        out.println("\t<jar href=\"jars/batik-awt-util.jar\"/>");
        out.println("\t<jar href=\"jars/batik-ext.jar\"/>");
        out.println("\t<jar href=\"jars/batik-util.jar\"/>");
        out.println("\t<jar href=\"jars/batik-xml.jar\"/>");
        out.println("\t<jar href=\"jars/batik-script.jar\"/>");
        out.println("\t<jar href=\"jars/batik-parser.jar\"/>");
        out.println("\t<jar href=\"jars/jhall.jar\"/>");
        out.println("\t<jar href=\"jars/xerces.jar\"/>");
        out.println("</resources>");
        out.println("</jnlp>");
    }

    /**
     * Escapes XML special characters so request data cannot alter the JNLP document.
     */
    private static String escapeXml(String s)
    {
        // A null input is returned unchanged, and string concatenation in processRequest would
        // then print it as "null".
        if (s == null)
        {
            return null;
        }
        // The capacity is preset to the input length; entities only lengthen the text, so the
        // builder may still grow.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Each of the five XML special characters becomes its predefined entity, so <"a'>
            // turns into &lt;&quot;a&apos;&gt; and the result also fits inside quoted attribute
            // values.
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    private void putUsage(HttpServletResponse res)
                throws ServletException, IOException
    {
        res.setContentType("text/html");
        PrintWriter out = res.getWriter();

        out.println("<title>send post servlet usage</title>");
        out.println("<body bgcolor=\"FFFFFF\">");
        out.println("<h2>send post servlet usage</h2>");

        out.println("This servlet will accept a url to retrieve an SVG plot");
        out.println(".  The format of that url is the encoded form of ");
        out.println("something similar to the following:");
        out.println("<blockquote><pre><br>");
        // This is the target URL in plain form; the next example shows it percent-encoded as the
        // url value, because otherwise its own '&' and '=' would be split into separate parameters
        // of this servlet.
        out.println("http://plots.example/SDAMisc/intensities_svg.jsp?plotIt=plot+it&which=proton&protonMin=0&protonMax=12000&protonStep=1000&2496=on&color_2496=green");
        out.println("</pre></blockquote><br>");
        out.println("So with that encoded this servlet can be used with");
        out.println("the following url:");
        out.println("<blockquote><pre><br>");
        out.println("http://sendpost.example:8000/sendpost/www?url=http%3A%2F%2Fplots.example%2FSDAMisc%2Fintensities_svg.jsp%3FplotIt%3Dplot%2Bit%26which%3Dproton%26protonMin%3D0%26protonMax%3D12000%26protonStep%3D1000%262496%3Don%26color_2496%3Dgreen");
        out.println("</pre></blockquote><br>");
    }
}
