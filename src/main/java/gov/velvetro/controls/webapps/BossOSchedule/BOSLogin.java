package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login servlet, used to verify connections to the application,
 * and to allow user to 'log in' to add, edit, or delete entries.
 *
 */
public class BOSLogin
        extends HttpServlet {

    public void destroy() {
        super.destroy();
    }

    /* ==========================================================================
     * //****                         doGet(arg1, arg2)                         ****
     *
     * Description: doGet needs to be overridden in order to manipulate the HTTP
     * GET requests made to the servlet. This servlet is not constructed to
     * handle GET requests, this method is left blank.
     *
     * @param request  - HttpServletRequest: HTTP connection request, is_set GET and POST
     * parameters, etc...
     * @param response - HttpServletResponse: HTTP connection response, is_set output
     * to the client, etc...
     * ========================================================================== */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException,
            IOException {
        // No GET requests handled
    }

    /* ==========================================================================
     * //****                         doPost(arg1, arg2)                        ****
     *
     * Description: doPost needs to be overridden in order to manipulate the HTTP
     * POST requests made to the servlet. This is where the parameters are
     * validated and then used to perform one of the actions listed below, each
     * of which exposes different functionality to the client.
     *
     * Parameters:
     * - action (String): The action requested of the server (* = required).
     * - user_name* (String): The username to log in with.
     * - password* (String): The password to log in with.
     *
     * Actions:
     * - log_in: Verify the login credentials through the container login.
     * - log_in_redirect: Remember the referring page and start container
     * authentication.
     * - log_out: Log the user out of the application.
     *
     * @param request  - HttpServletRequest: HTTP connection request, is_set GET and POST
     * parameters, etc...
     * @param response - HttpServletResponse: HTTP connection response, is_set output
     * to the client, etc...
     * ========================================================================== */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException,
            IOException {
        String action = request.getParameter("action");
        // If the user is requesting to log in...
        if (action.equalsIgnoreCase("log_in")) {
            String redirectUrl =
                    request.getSession().getAttribute("redirect_url") != null ?
                            (String) request.getSession().getAttribute("redirect_url") :
                            request.getHeader("referer");
            BOSUserBean userBean = new BOSUserBean();
            BOSDBAccess dbAccess = new BOSDBAccess();
            // The parameters
            String userName = request.getParameter("user_name").replaceAll("[^\\dA-Za-z ]", "");
            String password = request.getParameter("password");
            ResultSet rs;

            // Check privileges before trying to login
            try {
                rs = dbAccess.getUserPrivileges(userName);
                while (rs.next()) {
                    userBean.setPrivileges(rs.getInt("privilege_level"));
                }
            } catch (SQLException e) {
                response.setStatus(303);
                e.printStackTrace(response.getWriter());
                return;
            }
            // If the privileges have been set to nothing, quit
            if (userBean.getPrivileges() == 0) {
                request.getSession().setAttribute("login_error",
                        "This accounts privileges have been revoked. Please contact the site administrator, " +
                                "" + BOSConstants.KEEPER_FULL_NAME + ", " + BOSConstants.KEEPER_EMAIL_ADDRESS);
                response.sendRedirect(redirectUrl);
                return;
            }

            // Log in
            try {
                request.logout();
                request.login(userName, password);
                request.getSession().removeAttribute("userBean");
                request.getSession().removeAttribute("login_error");
            } catch (ServletException e) {
                request.getSession().setAttribute("login_error", "" +
                        "The Example Lab services account username or password is incorrect." +
                        "<p><a href=\"" + BOSConstants.SERVICES_ACCOUNT_PASSWORD_RESET_URL + "\" " +
                        "target=\"new\">Forgot your password?</a>");
                request.getSession().setAttribute("redirect_url", redirectUrl);
                request.authenticate(response);
                return;
            }

            // If the username is not null (no errors), store the user information
            if (request.getRemoteUser() != null) {
                userBean.setUserName(userName);
                try {
                    rs = dbAccess.getUser(userName);

                    while (rs.next()) {
                        userBean.setLastName(rs.getString("last_name"));
                        userBean.setFirstName(rs.getString("first_name"));
                        userBean.setIDNumber(rs.getString("id_number"));
                        userBean.setEmailAddress(rs.getString("email_address"));
                    }

                    request.getSession().setAttribute("userBean", userBean);

                } catch (SQLException e) {
                    response.setStatus(303);
                    e.printStackTrace(response.getWriter());
                    return;
                }
            }
            // Redirect
            response.sendRedirect(redirectUrl);
            request.getSession().removeAttribute("redirect_url");
        }
        // If the user is requesting to log out...
        else if (action.equalsIgnoreCase("log_out")) {
            String referer = request.getHeader("referer");
            request.logout();
            request.getSession().removeAttribute("userBean");

            // Redirect
            response.sendRedirect(referer);
        }
        // Remember where to return to and start authentication
        else if (action.equalsIgnoreCase("log_in_redirect")) {
            request.getSession().setAttribute("redirect_url", request.getHeader("referer"));
            request.authenticate(response);
        }
        // If the action is not recognized...
        else {
            response.setStatus(303);
            response.getWriter().println("'" + escapeHtml(action) + "' Action is not recognized.");
        }
    }

    public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
