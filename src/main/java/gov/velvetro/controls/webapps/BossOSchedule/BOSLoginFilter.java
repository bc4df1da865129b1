package gov.velvetro.controls.webapps.BossOSchedule;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BOSLoginFilter implements Filter {

    // The filter configuration object we are associated with.  If
    // this value is null, this filter instance is not currently
    // configured.
    private FilterConfig filterConfig = null;

    /* ==========================================================================
     * //****                          init(arg1) -> void                       ****
     *
     * @param filterConfig - FilterConfig: Filter configuration object to associate
     * with the filter.
     * ========================================================================== */

    public void init(FilterConfig filterConfig)
            throws ServletException {
        this.filterConfig = filterConfig;
    }

    /* ==========================================================================
     * //****                         destroy() -> void                         ****
     *
     * Description: Called by the web container to indicate to a filter that it is
     * being taken out of service.
     * ========================================================================== */
    public void destroy() {
        this.filterConfig = null;
    }

    /* ==========================================================================
     * //****                    doFilter(arg1, arg2, arg3)                     ****
     *
     * Description: Casts the request and response to their HTTP forms and
     * delegates to the HTTP specific filter method.
     *
     * @param request  - ServletRequest: The servlet request we are processing.
     * @param response - ServletResponse: The servlet response we are creating.
     * @param chain    - FilterChain: The filter chain we are processing.
     * @throws java.io.IOException      - Thrown if there is an I/O error while formatting
     * the response.
     * @throws javax.servlet.ServletException - Thrown if an exception occurs that interferes
     * with the normal operation of the servlet.
     * ========================================================================== */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws ServletException,
            IOException {
        doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    /* ==========================================================================
     * //****                  doFilter(arg1, arg2, arg3)                       ****
     *
     * Description: Rejects users whose privileges have been revoked, passes the
     * request on, and stores the user information in the session once the user
     * is logged in.
     *
     * @param request  - HttpServletRequest: The servlet request we are processing.
     * @param response - HttpServletResponse: The servlet response we are creating.
     * @param chain    - FilterChain: The filter chain we are processing.
     * @throws java.io.IOException      - Thrown if there is an I/O error while formatting
     * the response.
     * @throws javax.servlet.ServletException - Thrown if an exception occurs that interferes
     * with the normal operation of the servlet.
     * ========================================================================== */
    private void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException,
            IOException {
        ResultSet rs;
        BOSUserBean userBean = new BOSUserBean();
        BOSDBAccess dbAccess = new BOSDBAccess();
        String userName = request.getParameter("j_username").replaceAll("[^\\dA-Za-z ]", "");
        HttpServletResponse httpResponse = response;

        // Check privileges before trying to login
        try {
            rs = dbAccess.getUserPrivileges(userName);
            while (rs.next()) {
                userBean.setPrivileges(rs.getInt("privilege_level"));
            }
        } catch (SQLException e) {
            httpResponse.setStatus(303);
            e.printStackTrace(httpResponse.getWriter());
            return;
        }
        // If the privileges have been set to nothing, quit
        if (userBean.getPrivileges() == 0) {
            httpResponse.setStatus(303);
            httpResponse.getWriter().println("This accounts privileges have been revoked, " +
                    "please contact the site administrator.");
            return;
        }

        chain.doFilter(request, httpResponse);

        // If the username is not null (no errors), store the user information
        if (request.getRemoteUser() != null) {
            try {
                rs = dbAccess.getUser(userName);
                while (rs.next()) {
                    userBean.setUserName(userName);
                    userBean.setLastName(rs.getString("last_name"));
                    userBean.setFirstName(rs.getString("first_name"));
                    userBean.setIDNumber(rs.getString("id_number"));
                    userBean.setEmailAddress(rs.getString("email_address"));
                }
                request.getSession().setAttribute("userBean", userBean);

            } catch (SQLException e) {
                httpResponse.setStatus(303);
                e.printStackTrace(httpResponse.getWriter());
            }
        }

    }
}
