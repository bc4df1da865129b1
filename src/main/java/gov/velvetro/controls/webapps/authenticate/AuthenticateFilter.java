/*
 * Decides, from the client address alone, whether a request reaches the rest of the filter chain.
 * Requests from a short list of addresses get a small HTML error page and stop there. Requests
 * from outside the local address prefix must pass the container's authentication first, and all
 * others pass straight through. init stores the FilterConfig, logs the init parameters and
 * resolves the host name; destroy reads that stored config, so it relies on init having run.
 */
package gov.velvetro.controls.webapps.authenticate;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticateFilter implements Filter
{
    private final static Logger logger = Logger.getLogger(AuthenticateFilter.class.getName());

    private String hostName = null;
    FilterConfig filterConfig = null;
    /**
     * matches() must cover the whole address string, so a longer address that merely begins with a
     * listed one is not caught.
     */
    Pattern patProxy = Pattern.compile("^203.0.113.(142|145|206)$");

    @Override
    public void destroy()
    {
        logger.info(filterConfig.getFilterName() + ": ending");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException
    {
        System.out.println("IN Filter doFilter ");
        // The casts assume an HTTP container; any other request type throws ClassCastException
        // here.
        doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException,
            IOException
    {
        PrintWriter writer = response.getWriter();

        Object o = null;
        /*
         * Requests from the addresses of a few obsolete nodes are answered with a static error page
         * instead of being passed on.
         */
        String remoteAddr = request.getRemoteAddr();
        logger.info("Connecting from: " + remoteAddr);
        // This check runs before the authentication check, so a listed address gets the error page
        // even if it could log in.
        if (patProxy.matcher(remoteAddr).matches())
        {
            response.setContentType("text/html");
            writer.println("<title>Error Getting Client</title>");
            writer.println("<h3>Error Getting Client</h3>");

            writer.println("In the authentication filter and don't have a valid client '" + remoteAddr + "'");
            writer.println("<p>Contact <a href=\"mailto:webmaster@lab.example\">webmaster@lab.example</a>\n");
            logger.warning("Client address is node-a, node-b or node-c: " + remoteAddr);
            // Returning without calling chain.doFilter ends the request with only the error page
            // written.
            return;
        }

        String remoteUser = request.getRemoteUser();
        // Need login for all off-site connections
        if (!remoteAddr.startsWith("203.0.113.") && !remoteAddr.startsWith("203.0.113.68") && !remoteAddr.startsWith("203.0.113.69")
                && !remoteAddr.startsWith("203.0.113.70") && !remoteAddr.startsWith("203.0.113.71"))
        {
            System.out.println("From Filter: Need a remote login");
            // authenticate may write a challenge or redirect into the response itself and returns
            // false when the user is not yet authenticated.
            if (request.authenticate(response))
            {
                System.out.println("Authenticated");
                logger.info("Authenticated: " + remoteAddr);
            }
            else
            {
                System.out.println("Authentication failed");
                logger.info("Authentication failed: " + remoteAddr);
                // The response is left as authenticate prepared it and the chain is not called.
                return;
            }
        }

        System.out.println("From Filter: Carry on ...");
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) throws javax.servlet.ServletException
    {
        // destroy reads this field, so it would throw NullPointerException if init had not run.
        this.filterConfig = filterConfig;

        logger.info(filterConfig.getFilterName() + ": starting");
        // The guard skips walking the parameter names unless CONFIG-level logging is enabled.
        if (logger.isLoggable(Level.CONFIG))
        {
            logger.config("FilterName: " + filterConfig.getFilterName());
            for (Object name : Collections.list(filterConfig.getInitParameterNames()))
                logger.config("Filter Parameter: " + name + "=" + filterConfig.getInitParameter((String) name));
        }

        System.out.println("In Filter init");
        try
        {
            hostName = InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (IOException e)
        {
            // A failed local-host lookup makes init fail, so the container does not put this
            // filter into service.
            throw new ServletException(e);
        }
    }

}
