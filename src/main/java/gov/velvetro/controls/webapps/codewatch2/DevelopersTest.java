/*
 * Loads every user holding the developer role, together with their coordinator, wish and stop
 * flags, wish build type and alternate flag, into an in-memory map when constructed. Lookups and
 * listings are served from that map without going back to the database. The three clear methods
 * each empty one database table and then reset the matching flag on every cached developer, so
 * memory and table stay in step without a reload. Each method opens its own connection and closes
 * it in a finally block.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class DevelopersTest implements Developers
{
  /**
   * Keyed by DeveloperTest.getName() and ordered case-insensitively, so "Smith" and "smith" share
   * one entry.
   */
  private final Map<String, DeveloperTest>
    developers;
  private final DirectServer
    server;

  /**
   * Runs the query once; the map is not refreshed later except by the clear methods.
   */
  DevelopersTest(final DirectServer srvr)
    throws
      SQLException
  {
    server = srvr;
    final Connection conn = srvr.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      // Because of this comparator, a later put for a name differing only in case replaces the
      // earlier entry. If a name appears on several rows (for example several wish rows), the last
      // row read wins.
      final Map<String, DeveloperTest> devs = new TreeMap<>(new Comparator<String> ()
      {
        @Override
        public int compare(final String s1, final String s2)
        {
          return s1.compareToIgnoreCase(s2);
        }
      });
      final Statement s = conn.createStatement();
      // Coord, wish and stop rows are right-joined on e.name, so developers with no such row still
      // appear, and the CASE columns turn a missing match into false. The build type name is
      // reached through c.type, so it is null when there is no wish row.
      final ResultSet rs = s.executeQuery("SELECT DISTINCT"
        + "     e.email,"
        + "     e.full_name,"
        + "     e.name,"
        + "     e.inactive,"
        + "     CASE WHEN d.name IS NULL THEN false ELSE true END AS isCoor,"
        + "     CASE WHEN c.name IS NULL THEN false ELSE true END AS isWish,"
        + "     a.type_name,"
        + "     c.alt,"
        + "     CASE WHEN b.name IS NULL THEN false ELSE true END AS isStop"
        + "  FROM"
        + " postgres.codewatch2_build_type a RIGHT JOIN"
        + " postgres.codewatch2_stop_test b RIGHT JOIN"
        + " postgres.codewatch2_wish_test c RIGHT JOIN"
        + " postgres.codewatch2_coord_test d RIGHT JOIN"
        + " accdb.console_user e JOIN"
        + " jdoe.users f JOIN"
        + " jdoe.roles g JOIN"
        + " jdoe.user_to_roles h"
        + " ON h.role_id = g.role_id"
        + " ON h.user_id = f.user_id"
        + " ON f.console_user_id = e.console_user_id"
        + " ON d.name = e.name"
        + " ON c.name = e.name"
        + " ON b.name = e.name"
        + " ON a.type = c.type"
        + " WHERE g.name = 'developer'"
        + " ORDER BY name");

      while (rs.next())
      {
        // JDBC getBoolean returns false for SQL NULL, so a missing c.alt (column 8) becomes false.
        final DeveloperTest dev = new DeveloperTest(
          srvr,
          rs.getString(1),
          rs.getString(2),
          rs.getString(3),
          rs.getBoolean(4),
          rs.getBoolean(5),
          rs.getBoolean(6),
          rs.getString(7),
          rs.getBoolean(8),
          rs.getBoolean(9));
        devs.put(dev.getName(), dev);
      }
      // Assigned only after every row has been read, so the final field is never set to a partial
      // map if the query fails.
      developers = devs;
    }
    finally
    {
      conn.close();
    }
  }

  @Override
  public Developer get(final String name)
  {
    // The comparator makes this lookup case-insensitive; returns null for an unknown name.
    return developers.get(name);
  }

  @Override
  public Collection<? extends Developer> getAll()
  {
    // A live view of the map values in name order, not a copy.
    return developers.values();
  }

  @Override
  public void clearCoord()
    throws
      SQLException
  {
    final Connection conn = server.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      final Statement s = conn.createStatement();

      // If the delete throws, the loop below is skipped and the cached flags keep their old
      // values.
      s.executeUpdate("DELETE FROM postgres.codewatch2_coord_test");
      for (final DeveloperTest dev : developers.values())
        dev.resetCoor();
    }
    finally
    {
      conn.close();
    }
  }

  @Override
  public void clearWish()
    throws
      SQLException
  {
    final Connection conn = server.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      final Statement s = conn.createStatement();

      // Same order as clearCoord: the table is emptied first and only then are the cached wish
      // flags reset.
      s.executeUpdate("DELETE FROM postgres.codewatch2_wish_test");
      for (final DeveloperTest dev : developers.values())
        dev.resetWish();
    }
    finally
    {
      conn.close();
    }
  }

  @Override
  public void clearStop()
    throws
      SQLException
  {
    final Connection conn = server.getConnection("cwatch", Util.toRad50("CWATCH"));

    try
    {
      final Statement s = conn.createStatement();

      // Same order as clearCoord: the table is emptied first and only then are the cached stop
      // flags reset.
      s.executeUpdate("DELETE FROM postgres.codewatch2_stop_test");
      for (final DeveloperTest dev : developers.values())
        dev.resetStop();
    }
    finally
    {
      conn.close();
    }
  }
}
