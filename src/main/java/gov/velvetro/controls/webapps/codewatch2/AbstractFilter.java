/*
 * Subclasses implement only the HTTP doFilter; the generic one narrows the types and delegates to
 * it. The helpers depend on init having run: after destroy clears the stored config,
 * getServletContext and getLogger throw NullPointerException.
 */
package gov.velvetro.controls.webapps.codewatch2;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the codewatch filters: keeps the FilterConfig, gives the servlet context and its
 * "Logger", and hands each request on as an HTTP request.
 */
public abstract class AbstractFilter implements Filter
{
  private FilterConfig filterConfig;

  @Override
  public void init(final FilterConfig filterConfig)
  {
    // Kept for the helpers below; the container calls init before any request reaches the filter.
    this.filterConfig = filterConfig;
  }

  @Override
  public void destroy()
  {
    filterConfig = null;
  }

  protected ServletContext getServletContext()
  {
    return filterConfig.getServletContext();
  }

  protected Logger getLogger()
  {
    // Null when no "Logger" attribute is set in the context.
    return (Logger)getServletContext().getAttribute("Logger");
  }

  @Override
  public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
    throws
      ServletException,
      IOException
  {
    // A non-HTTP request or response fails here with ClassCastException.
    doFilter((HttpServletRequest)request, (HttpServletResponse)response, chain);
  }

  protected abstract void
    doFilter(
      final HttpServletRequest request,
      final HttpServletResponse response,
      final FilterChain chain)
    throws
      ServletException,
      IOException;
}
