/*
 * Authenticates requests for the elog web application and decides whether each one reaches the
 * rest of the filter chain. init reads the shared ElogConfiguration from the servlet context, and
 * the private doFilter branches on the configured filter name. One name handles the login and
 * logout URLs and answers with a redirect or an error status, while two others guard the chain
 * until a user is authenticated. Credentials come from Username and Password headers, from a
 * Username header alone on the console port from a local address, or from the container's own
 * login. authenticate turns a login name into a User with its logs, kept in the session attribute
 * user.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.db.CachedResultSet;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang3.StringUtils;

public class ElogAuthenticationFilter implements Filter {

    private final Logger logger = Logger.getLogger(ElogAuthenticationFilter.class.getName());
    private String filterName;
    /**
     * Compared with the port the request arrived on; the header-only console path needs an exact
     * match, and a null value never matches.
     */
    private Integer consoleAPIPort;
    private boolean consoleAPIEnabled;
    private boolean generalAPIEnabled;
    private ArrayList<String> localIPPrefixes;
    /**
     * Built once in init and matched against the whole remote address string.
     */
    private String localIPPrefixesRegex;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Set by ElogConfigurationContextListener, whose contextInitialized runs before filters
        // are initialized; if that load failed the attribute is absent and the field reads below
        // throw NullPointerException.
        ElogConfiguration configuration = (ElogConfiguration) filterConfig.getServletContext().getAttribute("configuration");
        generalAPIEnabled = configuration.apiEnabled;
        consoleAPIEnabled = configuration.consoleAPIEnabled;
        consoleAPIPort = configuration.consoleAPIPort;
        localIPPrefixes = new ArrayList<>(Arrays.asList(configuration.localIPPrefixes));
        // Turns each prefix into an anchored alternative that matches any address starting with
        // it. Dots are escaped before the closing parentheses gain .*, so the added dot stays a
        // wildcard. For prefixes 12.34 and 5. the join gives ^(12.34)|^(5.), escaping gives
        // ^(12\.34)|^(5\.), and the last step gives ^(12\.34.*)|^(5\..*).
        localIPPrefixesRegex = new String("^(" + StringUtils.join(localIPPrefixes, ")|^(") + ")").replace(".", "\\.").replace(")", ".*)");
        // The same class serves several filter mappings, and this name picks the branch taken in
        // doFilter.
        filterName = filterConfig.getFilterName();
        logger.config("Filter name: " + filterName + ", Console API enabled: " + consoleAPIEnabled + ", API enabled: " + generalAPIEnabled + ", Console API port: " + consoleAPIPort + ", Local IP Prefixes Regex: " + localIPPrefixesRegex + ", Local IP Prefixes: " + Arrays.toString(localIPPrefixes.toArray(new String[localIPPrefixes.size()])) + ".");
        logger.info("Initialized.");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws ServletException, IOException {
        // Casts to the HTTP types, and after logging converts the checked exceptions from the user
        // lookup into ServletException, since Filter.doFilter cannot declare them.
        try {
            doFilter((HttpServletRequest) request, (HttpServletResponse) response, filterChain);
        }
        catch(PropertyVetoException e) {
            logger.log(Level.WARNING, "PropertyVetoException occured.", e);
            throw new ServletException(e);
        }
        catch(SQLException e) {
            logger.log(Level.WARNING, "SQLException occured.", e);
            throw new ServletException(e);
        }
    }

    private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException, PropertyVetoException, SQLException {
        // Reuses the User cached in the session by an earlier request, otherwise starts from a
        // fresh User; getSession creates a session when none exists.
        User user = (request.getSession().getAttribute("user") != null) ? (User) request.getSession().getAttribute("user") : new User();
        logger.fine(request.getRequestURI() + " " + request.getMethod());
        logger.fine("Attempting to authenticate with filter: " + filterName);
        // Passed only to request.authenticate; it always reports the response as uncommitted,
        // while every other call here goes to the real response.
        HttpServletResponseWrapper wrappedResponse =  new HttpServletResponseWrapper(response) {
            @Override
            public boolean isCommitted() {
                return false;
            }
        };
        // Logout ends the container login and the session, then sends the client back to the page
        // named by the Referer header; the chain is not called.
        if(filterName.equalsIgnoreCase("requestedAuthenticationFilter") && request.getServletPath().equalsIgnoreCase("/unauthenticate")) {
            request.logout();
            request.getSession().invalidate();
            response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
        }
        else if(filterName.equalsIgnoreCase("requestedAuthenticationFilter") && request.getServletPath().equalsIgnoreCase("/authenticate")) {
            // Header login needs both headers and the general API switch; otherwise control falls
            // through to the console check below.
            if(request.getHeader("Username") != null && request.getHeader("Password") != null && generalAPIEnabled) {
                if(request.isSecure()) {
                    // The earlier login and session are cleared first so a failed attempt cannot
                    // leave the previous user in place; getSession below then opens a new session.
                    request.logout();
                    request.getSession().invalidate();
                    try {
                        // request.login throws ServletException when the container rejects the
                        // credentials, which the catch turns into 401.
                        request.login(request.getHeader("Username"), request.getHeader("Password"));
                        // After the container accepts the login, authenticate looks the name up in
                        // the elog user table, and isAuthenticated then decides between a redirect
                        // to /isAuthenticated and 403.
                        user = authenticate(request.getRemoteUser());
                        request.getSession().setAttribute("user", user);
                        if(user.isAuthenticated()) {
                            logger.fine("Authenticated as: " + request.getRemoteUser());
                            response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + "/isAuthenticated"));
                        }
                        else {
                            response.getWriter().println("Username: " + user.getUserName() + " is not an elog user.");
                            response.setStatus(HttpServletResponse.SC_FORBIDDEN); // Forbidden
                        }
                    }
                    catch(ServletException e) {
                        response.getWriter().println("Fermilab site services login failed.");
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED); // Unauthorized
                    }
                }
                else {
                    response.getWriter().println("SSL encryption is required.");
                    response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED); // Precondition failed
                }
            }
            else if(request.getHeader("Username") != null && Integer.valueOf(request.getLocalPort()).equals(consoleAPIPort) && request.getRemoteAddr().matches(localIPPrefixesRegex) && consoleAPIEnabled) {
                request.logout();
                request.getSession().invalidate();
                user = authenticate(request.getHeader("Username"));
                request.getSession().setAttribute("user", user);
                if(user.isAuthenticated()) {
                    logger.fine("Authenticated as: " + user.getUserName());
                    response.sendRedirect(response.encodeRedirectURL(request.getContextPath() + "/isAuthenticated"));
                }
                else {
                    response.getWriter().println("Username: " + user.getUserName() + " is not an elog user.");
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN); // Forbidden
                }
            }
            else if(!user.isAuthenticated() && request.authenticate(wrappedResponse)) {
                user = authenticate(request.getRemoteUser());
                request.getSession().setAttribute("user", user);
                logger.fine("Authenticated as: " + request.getRemoteUser());
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
        }
        else if(((filterName.equalsIgnoreCase("secureAuthenticationFilter") && !user.isAuthenticated()) || (filterName.equalsIgnoreCase("remoteAuthenticationFilter") && !request.getRemoteAddr().matches(localIPPrefixesRegex) && !user.isAuthenticated()))) {
            // Same three credential sources as the login endpoint, but on success the chain runs
            // on this request instead of a redirect being sent.
            if(request.getHeader("Username") != null && request.getHeader("Password") != null && generalAPIEnabled) {
                if(request.isSecure()) {
                    request.logout();
                    request.getSession().invalidate();
                    try {
                        request.login(request.getHeader("Username"), request.getHeader("Password"));
                        user = authenticate(request.getRemoteUser());
                        request.getSession().setAttribute("user", user);
                        if(user.isAuthenticated()) {
                            logger.fine("Authenticated as: " + request.getRemoteUser());
                            // The chain runs first, and then the login and session are dropped, so
                            // header credentials authorize only this one request and must be sent
                            // again each time.
                            filterChain.doFilter(request, response);
                            request.logout();
                            request.getSession().invalidate();
                        }
                        else {
                            response.getWriter().println("Username: " + user.getUserName() + " is not an elog user.");
                            response.setStatus(HttpServletResponse.SC_FORBIDDEN); // Forbidden
                        }
                    }
                    catch(ServletException e) {
                        response.getWriter().println("Fermilab site services login failed.");
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED); // Unauthorized
                    }
                }
                else {
                    response.getWriter().println("SSL encryption is required.");
                    response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED); // Precondition failed
                }
            }
            else if(request.getHeader("Username") != null && Integer.valueOf(request.getLocalPort()).equals(consoleAPIPort) && request.getRemoteAddr().matches(localIPPrefixesRegex) && consoleAPIEnabled) {
                request.logout();
                request.getSession().invalidate();
                user = authenticate(request.getHeader("Username"));
                request.getSession().setAttribute("user", user);
                if(user.isAuthenticated()) {
                    logger.fine("Authenticated as: " + user.getUserName());
                    // Same single-request scope as the header login above: the session is
                    // discarded once the chain returns.
                    filterChain.doFilter(request, response);
                    request.logout();
                    request.getSession().invalidate();
                }
                else {
                    response.getWriter().println("Username: " + user.getUserName() + " is not an elog user.");
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN); // Forbidden
                }
            }
            else if(!user.isAuthenticated() && request.authenticate(wrappedResponse)) {
                user = authenticate(request.getRemoteUser());
                request.getSession().setAttribute("user", user);
                logger.fine("Authenticated as: " + request.getRemoteUser());
                // Unlike the header paths, the container login keeps its session, so later
                // requests find the authenticated user there and skip this block.
                filterChain.doFilter(request, response);
            }
        }
        else {
            filterChain.doFilter(request, response);
        }
    }

    /**
     * Builds a User for a login name from the database. The first row of Elog.getUser supplies the
     * profile fields, and each row of Elog.getUserLogs for that user ID adds a Log carrying its ID
     * and name. A name with no user row yields User(userName), and a null name, as from
     * getRemoteUser with no login, yields User().
     */
    private User authenticate(String userName) throws PropertyVetoException, SQLException {
        if(userName != null) {
            CachedResultSet rs = Elog.getUser(userName);
            if(rs.next()) {
                Integer userID = rs.getInt("user_id");
                String lastName = rs.getString("last_name");
                String middleInitial = rs.getString("middle_initial");
                String firstName = rs.getString("first_name");
                String fnalID = rs.getString("fnal_id");
                String emailAddress = rs.getString("email_address");
                Integer adminLevel = rs.getInt("admin_level");
                Boolean isActive = rs.getBoolean("is_active");
                Timestamp modifiedDate = rs.getTimestamp("modified_date");
                ArrayList<Log> logs = new ArrayList<Log>();
                // rs is reused for the log query, so every field of the user row must be read
                // before this line.
                rs = Elog.getUserLogs(userID);
                while(rs.next()) {
                    Integer logID = rs.getInt("log_id");
                    String logName = rs.getString("log_name");
                    Log log = new Log(logID);
                    log.setLogName(logName);
                    logs.add(log);
                }
                return new User(userID, userName, firstName, middleInitial, lastName, fnalID, emailAddress, logs.toArray(new Log[logs.size()]), adminLevel, isActive, modifiedDate, true, false, null);
            }
            else {
                return new User(userName);
            }
        }
        else {
            return new User();
        }
    }

    @Override
    public void destroy() {
        logger.info("Destroyed.");
    }

}
