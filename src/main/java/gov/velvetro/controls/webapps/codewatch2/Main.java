/*
 * Renders the main status page. It sets per-session defaults for history size and hide, and
 * handles the hist and hide parameters by updating the session and redirecting. Otherwise it
 * refreshes the shared BuildHistory and Suspend objects and forwards to main.jsp with no-cache
 * headers and a periodic Refresh.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Main extends AbstractServlet
{
  static final long
    serialVersionUID = -4518606206546329439L;

  @Override
  protected void
    doGet(
      final HttpServletRequest req,
      final HttpServletResponse res)
    throws
      ServletException,
      IOException
  {
    final Path path = Util.getPath(getParameters().getDeploy(), "current.version");

    // Release is set only when current.version exists in the deploy directory.
    if (path.toFile().exists())
      req.setAttribute("Release", path);
    if (req.getSession().getAttribute("historySize") == null)
      req.getSession().setAttribute("historySize", getParameters().getDefaultHistSize());
    if (req.getSession().getAttribute("hide") == null)
      req.getSession().setAttribute("hide", true);

    // hist=all stores Integer.MAX_VALUE and hist=25 stores 25. hist=-3 and hist=abc only log a
    // warning and leave the old value.
    String arg = Util.normalizeString(req.getParameter("hist"));

    if (arg != null)
    {
      if ("all".equals(arg))
        req.getSession().setAttribute("historySize", Integer.MAX_VALUE);
      else
        try
        {
          if (Integer.valueOf(arg) >= 0)
            req.getSession().setAttribute("historySize", Integer.valueOf(arg));
          else
            getLogger().warning("Negative history size requested: " + arg);
        }
        catch (final Exception e)
        {
          getLogger().warning("Unable to parse history size: " + arg);
        }

      // Every hist request ends in a redirect, even an invalid one, so the parameter does not stay
      // in the refreshed URL.
      res.sendRedirect(req.getContextPath());
      return;
    }

    arg = Util.normalizeString(req.getParameter("hide"));
    if (arg != null)
    {
      // Boolean.valueOf gives true only for "true" in any case, so hide=yes stores false.
      req.getSession().setAttribute("hide", Boolean.valueOf(arg));
      res.sendRedirect(req.getContextPath());
      return;
    }

    final BuildHistory h = (BuildHistory)getServletContext().getAttribute("BuildHistory");
    final Suspend s = (Suspend)getServletContext().getAttribute("Suspend");

    try
    {
      // Both shared objects are updated on every page view, before the JSP reads them.
      h.update();
      s.update();
    }
    catch (final SQLException e)
    {
      throw new IOException(e);
    }

    res.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    res.setHeader("Pragma", "no-cache");
    res.setDateHeader("Expires", 0);
    // The page reloads every getUpdateRate() seconds, and the no-cache headers make each reload
    // fetch fresh data.
    res.addHeader("Refresh", getParameters().getUpdateRate().toString());
    req.getRequestDispatcher("main.jsp").forward(req, res);
  }
}
