/*
 * Shows the message-of-the-day form on GET and saves the submitted text on POST. Saving goes
 * through the MessageOfTheDay object stored in the servlet context under MOTD. If normalization
 * yields null, the implementations shown here pop the current message instead of storing one.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Motd extends AbstractServlet
{
  static final long
    serialVersionUID = -8564936234218271051L;

  @Override
  protected void doGet(
    final HttpServletRequest req,
    final HttpServletResponse res)
    throws
      ServletException,
      IOException
  {
    req.getRequestDispatcher("motd.jsp").forward(req, res);
  }

  @Override
  protected void doPost(
    final HttpServletRequest req,
    final HttpServletResponse res)
    throws
      ServletException,
      IOException
  {
    try
    {
      ((MessageOfTheDay)getServletContext().getAttribute("MOTD")).setMessage(
        Util.fixNewline(
          Util.normalizeString(
            req.getParameter("motd"))));
    }
    catch (final SQLException e)
    {
      throw new IOException(e);
    }

    // Forwarding rather than redirecting keeps the POST response on this request.
    req.getRequestDispatcher("goodbye.html").forward(req, res);
  }
}
