/*
 * Before each request goes down the chain, the filter computes a fresh JobInfo and stores it as
 * the JobInfo request attribute. The computation runs inside a lock on a shared context object, so
 * only one request at a time runs the at queries and any wish clearing.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JobInfoFilter extends AbstractFilter
{
  @Override
  protected void
    doFilter(
      final HttpServletRequest req,
      final HttpServletResponse res,
      final FilterChain chain)
    throws
      ServletException,
      IOException
  {
    final ServletContext ctx = getServletContext();

    // The Joblock context attribute must be set before any request arrives; synchronizing on null
    // throws NullPointerException.
    synchronized (ctx.getAttribute("Joblock"))
    {
      try
      {
        req.setAttribute(
          "JobInfo",
          JobInfo.getJobInfo(
            (Logger)ctx.getAttribute("Logger"),
            (Developers)ctx.getAttribute("Developers")));
      }
      catch (final SQLException e)
      {
        // A SQLException is wrapped because doFilter can throw only ServletException and
        // IOException.
        throw new IOException(e);
      }
    }

    // Called after the lock is released, so rendering the rest of the request does not block other
    // requests.
    chain.doFilter(req, res);
  }
}
