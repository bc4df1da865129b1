package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The messages of the day are kept as a stack in one table (columns motd, modified_date): the
 * newest row is the current message, setMotd pushes a new one and popMotd removes the newest, so
 * the one before comes back.
 */
public abstract class AbstractMessageOfTheDay
{
  private final DirectServer server;
  private final String table;

  protected AbstractMessageOfTheDay(final DirectServer server, final String table)
  {
    this.server = server;
    this.table = table;
  }

  /**
   * Returns the newest message, or null when the table is empty.
   */
  protected String getMotd() throws SQLException
  {
    final Connection connect = server.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      final Statement state = connect.createStatement();
      state.setMaxRows(1);
      final ResultSet result = state.executeQuery("SELECT motd FROM " + table + " ORDER BY modified_date DESC");

      return result.next() ? result.getString(1) : null;
    }
    finally
    {
      connect.close();
    }
  }

  protected void setMotd(final String motd) throws SQLException
  {
    final Connection connect = server.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      final PreparedStatement state =
        connect.prepareStatement("INSERT INTO " + table + " (motd, modified_date) VALUES (?, ?)");
      state.setString(1, motd);
      state.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      state.executeUpdate();
    }
    finally
    {
      connect.close();
    }
  }

  protected void popMotd() throws SQLException
  {
    final Connection connect = server.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      connect.createStatement().executeUpdate(
        "DELETE FROM " + table + " WHERE modified_date = (SELECT MAX(modified_date) FROM " + table + ")");
    }
    finally
    {
      connect.close();
    }
  }
}
