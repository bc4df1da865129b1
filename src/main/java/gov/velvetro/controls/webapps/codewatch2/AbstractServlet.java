package gov.velvetro.controls.webapps.codewatch2;

import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

/**
 * Base of the codewatch servlets: the logger and the site parameters that
 * CodewatchServletContextListener stores in the servlet context ("Logger", "Parameters").
 */
public abstract class AbstractServlet extends HttpServlet
{
  static final long
    serialVersionUID = 1L;

  protected Logger getLogger()
  {
    return (Logger)getServletContext().getAttribute("Logger");
  }

  protected Parameters getParameters()
  {
    return (Parameters)getServletContext().getAttribute("Parameters");
  }
}
