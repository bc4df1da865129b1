/*
 * Shows the build log for one tag. It opens the log file under the tag's build directory, passes
 * the reader to logfile.jsp in the LogInfo map and closes the reader after the forward. A request
 * with an update parameter also gets a Refresh header so the page keeps reloading.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Logfile extends AbstractServlet
{
  static final long
    serialVersionUID = 327327397662750053L;

  @Override
  protected void
    doGet(
      final HttpServletRequest req,
      final HttpServletResponse res)
    throws
      ServletException,
      IOException
  {
    final String tag = Util.normalizeString(req.getParameter("tag"));

    // A missing or blank tag sends the user back to the application root.
    if (tag == null)
    {
      res.sendRedirect(req.getContextPath());
      return;
    }

    final Reader rdr = Util.newBufferedReader(
      Util.getPath(getParameters().getWork(), tag),
      Util.getPath(tag, "build-dir", "log"),
      StandardCharsets.UTF_8);

    try
    {
      final Map<String, Object>
        map = new HashMap<>();

      map.put("tag", tag);
      map.put("logfile", rdr);

      req.setAttribute("LogInfo", map);

      // Only the presence of update matters; its value is ignored. The refresh interval comes from
      // getLogUpdateRate().
      if (req.getParameter("update") != null)
        res.addHeader("Refresh", getParameters().getLogUpdateRate().toString());

      req.getRequestDispatcher("logfile.jsp").forward(req, res);
    }
    finally
    {
      // Closed after forward returns, so logfile.jsp must read the log during the forward.
      rdr.close();
    }
  }
}
