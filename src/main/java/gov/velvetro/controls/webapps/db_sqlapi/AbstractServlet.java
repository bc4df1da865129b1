package gov.velvetro.controls.webapps.db_sqlapi;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public abstract class AbstractServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger(AbstractServlet.class.getName());

    public AbstractServlet() {
        super();
    }

    //-----------------------------------------------------------------
    /**
     * Called by the servlet container to indicate to a servlet that the
     * servlet is being placed into service.  Logs the servlet's
     * initialization parameters.  An instances of
     * this call override this method and are sure to
     * call <code>super.init()</code> before doing anything
     * else.
     */
    //-----------------------------------------------------------------

    @Override
    public void init() {
        final ServletConfig servletConfig = getServletConfig();
        logger.info("Servlet \"" + getServletName() + "\" starting");
        for (String pn : Iterables.getStringIterable(servletConfig.getInitParameterNames()))
            logger.config("Servlet init parameter: " + pn + "=\"" + servletConfig.getInitParameter(pn) + "\"");
    }

    //-----------------------------------------------------------------
    /**
     * Called by the servlet container to indicate to a servlet that the
     * servlet is being taken out of service.  An instances of
     * this call override this method and are sure to
     * call <code>super.destroy()</code> before doing anything else.
     */
    //-----------------------------------------------------------------
    @Override
    public void destroy() {
        logger.info("Servlet \"" + getServletName() + "\" shutting down");
    }

    //-----------------------------------------------------------------
    /**
     * Returns user (with hostname) originating the HttpServletRequest.
     * The X-FORWARDED-FOR header, when present, is used in place of
     * the remote address.  If the remote user is not known, "unknown"
     * is used as the user name.
     *
     * @param request the request to identify
     * @return String of the form <em>user@hostname</em> identifying
     *         the originator of the <code>HttpServletRequest</code>
     */
    //-----------------------------------------------------------------

    public String getUserId(HttpServletRequest request) {

        final String userName   = request.getRemoteUser();
        final String forwardFor = request.getHeader("X-FORWARDED-FOR");
        final String host = Util.getHostName(forwardFor == null ? request.getRemoteAddr() : forwardFor);

        return (userName == null ? "unknown" : userName) + "@" + host;
    }
}
