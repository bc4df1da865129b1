/*
 * Servlet that searches a dependency list for source names matching one pattern and the target
 * names they depend on matching another. With neither "sn" nor "tn" given, it only shows the form.
 * Otherwise it scans dependencies.txt in the work directory, stores the sorted, deduplicated
 * sources and targets as request attributes "Sources" and "Targets", and forwards to the same
 * page. The JDK package set published at startup filters out targets in JDK packages unless "jdk"
 * is given.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Depend extends AbstractServlet
{
    static final long serialVersionUID = 2797988920884684751L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String s = Util.normalizeString(req.getParameter("sn"));
        String t = Util.normalizeString(req.getParameter("tn"));
        if ((s == null) && (t == null))
        {
            RequestDispatcher view = req.getRequestDispatcher("depend.jsp");
            view.forward(req, resp);
        }
        else
        {
            // Each option counts as on whenever its parameter survives Util.normalizeString as
            // non-null.
            boolean sr = Util.normalizeString(req.getParameter("sr")) != null;
            boolean tr = Util.normalizeString(req.getParameter("tr")) != null;
            boolean inJDK = Util.normalizeString(req.getParameter("jdk")) != null;
            @SuppressWarnings("unchecked")
            Collection<String> jdk = (Collection<String>)getServletContext().getAttribute("JDKPackages");
            Collection<String> source = new TreeSet<>();
            Collection<String> target = new TreeSet<>();
            Pattern sp = Pattern.compile(getRegex(s, sr));
            Pattern tp = Pattern.compile(getRegex(t, tr));
            BufferedReader deps = Util.newBufferedReader(Util.getPath(getParameters().getWork(), "dependencies.txt"),
                                                         StandardCharsets.UTF_8);
            try
            {
                String sn;
                Matcher m;
                boolean match;
                // The file is read as blocks: a line starting with "||:" names a source, and the
                // lines after it, up to the next such line, are its targets; the scan ends at once
                // if the first line read is not such a header.
                for (sn = getLine(deps); (sn != null) && sn.startsWith("||:");)
                {
                    String sourceName = sn.substring(3);
                    m = sp.matcher(sourceName);
                    match = m.matches();
                    sn = getLine(deps);
                    while ((sn != null) && !sn.startsWith("||:"))
                    {
                        m = tp.matcher(sn);
                        if (match && m.matches())
                        {
                            // A source is recorded only when at least one of its targets also
                            // matches, so sources with no matching target never appear.
                            source.add(sourceName);
                            // The package is the text before the last dot, e.g. "java.util.List"
                            // gives "java.util"; the target is skipped if that package is in the
                            // JDK set.
                            if (inJDK ||
                                !jdk.contains(sn.substring(0, sn.lastIndexOf("."))))
                                target.add(sn);
                        }
                        sn = getLine(deps);
                    }
                }
                req.setAttribute("Sources", Collections.unmodifiableCollection(source));
                req.setAttribute("Targets", Collections.unmodifiableCollection(target));
            }
            finally
            {
                // Closed in finally so the reader is released even if a read fails.
                deps.close();
            }
            RequestDispatcher view = req.getRequestDispatcher("depend.jsp");
            view.forward(req, resp);
        }
    }

    // Note that if 's' is a regular expression, it has to match the entire name, not partial.
    private static String getRegex(String s, boolean isRegularExpression)
    {
        // A missing name matches everything; a plain name has its dots escaped, e.g. "a.b" becomes
        // a pattern that matches "a.b" and "a.b.C" but not "a.bc".
        String p;
        if (s == null)
            p = ".*";
        else
            if (isRegularExpression)
                p = s;
            else
                p = s.replace(".", "\\.") + "(?:\\..+)?"; // Also accept names nested below 's'
        return p;
    }

    // Return the next line not starting with '[', cut off at the first '$', or null at EOF.
    private static String getLine(BufferedReader in) throws IOException
    {
        // Lines starting with '[' are skipped entirely and anything from '$' on is dropped, so
        // "p.A$B" is read as "p.A".
        String line = in.readLine();
        while (line != null)
        {
            if (!line.startsWith("["))
            {
                int end = line.indexOf('$');
                line = (end==-1)?line:line.substring(0, end);
                break;
            }
            line = in.readLine();
        }
        return line;
    }
}
