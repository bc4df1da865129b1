/*
 * Logs the remote user, ends the session and redirects to the application root.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Logoff extends AbstractServlet
{
  static final long
    serialVersionUID = 634696185939960572L;

  @Override
  protected void doGet(
    final HttpServletRequest req,
    final HttpServletResponse res)
    throws
      IOException
  {
    getLogger().info("Logging out user: " + req.getRemoteUser());
    // The user is logged before invalidate, while the request still carries the user's details.
    req.getSession().invalidate();
    res.sendRedirect(req.getContextPath());
  }
}
