/*
 * Runs before the rest of the chain on each request. The Developer lookup is cached in the
 * session, so the database is only queried while the session holds no remoteDev. Setting a null
 * value removes an attribute under the servlet API, so an unmapped user is looked up again on
 * every request.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Maps the authenticated remote user (Kerberos principal) to a console user name and stores the
 * matching {@link Developer} in the session as attribute "remoteDev".
 */
public class UserNameFilter extends AbstractFilter {
  @Override
  protected void doFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain) throws ServletException, IOException {
    // Unauthenticated requests drop any earlier mapping, so a developer from an earlier login is
    // not kept.
    if(request.getRemoteUser() == null) request.getSession().removeAttribute("remoteDev");
    else if(request.getSession().getAttribute("remoteDev") == null)
      try {
        final Developer user = getRemoteDev(request.getRemoteUser());
        request.getSession().setAttribute("remoteDev", user);

        getLogger().fine("Remote user " + request.getRemoteUser() + " mapped to console user name: " + (user == null ? null : user.getName()));
      }
      catch(final SQLException e) {
        // A failed lookup is only logged; the request goes on without remoteDev and is tried again
        // next time.
        getLogger().log(Level.WARNING, "Unable to read authenticated user name: " + request.getRemoteUser(), e);
      }

    chain.doFilter(request, response);
  }

  private Developer getRemoteDev(final String remoteUser) throws SQLException {
    // Uses the pooled server that a context listener published under adbs.
    final DirectServer server = (DirectServer)getServletContext().getAttribute("adbs");
    final Connection connect = server.getConnection("cwatch", Util.toRad50("CWATCH"));

    String kname;
    final int realm = remoteUser.indexOf('@');
    // A principal ending in that realm suffix keeps only the part before its first @, for example
    // user@REALM becomes user; any other principal is used unchanged.
    if(remoteUser.endsWith("@FNAL.GOV")) kname = remoteUser.substring(0, realm);
    else kname = remoteUser;

    try {
      final PreparedStatement state = connect.prepareStatement(
          "SELECT b.name FROM zyuan.users a INNER JOIN accdb.console_user b ON a.console_user_id = b.console_user_id WHERE a.kerberos_principal = ? OR a.kerberos_principal = ?");
      // Both the bare name and the realm-qualified form are matched, so stored principals are
      // found with or without the realm.
      state.setString(1, kname);
      state.setString(2, kname + "@FNAL.GOV");
      final ResultSet result = state.executeQuery();

      // No matching account yields null rather than an exception.
      if(!result.next()) return null;

      // The console name is trimmed of padding before the lookup in the shared Developers object.
      return ((Developers)getServletContext().getAttribute("Developers")).get(result.getString(1).trim());
    }
    finally {
      connect.close();
    }
  }
}
