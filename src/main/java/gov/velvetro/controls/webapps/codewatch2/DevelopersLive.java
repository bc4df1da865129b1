/*
 * Developer list for the live tables, loaded once in the constructor by a single query. That query
 * joins each console user holding the developer role with their coordinator, wish and stop rows.
 * Results are kept in a map keyed by name and compared ignoring case, so lookups and iteration
 * order are case-insensitive. Each bulk clear method empties one table and then resets the
 * matching cached flag on every loaded developer, keeping the cache in step with the database.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class DevelopersLive implements Developers
{
    private final Map<String, DeveloperLive> developers;
    private final DirectServer adbs;

    DevelopersLive(DirectServer adbs) throws SQLException
    {
        this.adbs = adbs;
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            // Case-insensitive ordering means names differing only in case share one key; a later
            // row replaces an earlier one.
            Map<String, DeveloperLive> d = new TreeMap<String, DeveloperLive>(new Comparator<String>()
            {
                @Override
                public int compare(String s1, String s2)
                {
                    return s1.compareToIgnoreCase(s2);
                }});
            // The nested joins pair the ON clauses from the inside out: roles to user links, user
            // links to users, users to console users. The right joins then keep every developer
            // even without coordinator, wish or stop rows, and each CASE turns a missing row into
            // false.
            ResultSet devs = connection.createStatement().
                executeQuery("SELECT DISTINCT " +
                             "    e.email, " +
                             "    e.full_name, " +
                             "    e.name, " +
                             "    e.inactive, " +
                             "    CASE WHEN d.name IS NULL THEN false ELSE true END AS isCoor, " +
                             "    CASE WHEN c.name IS NULL THEN false ELSE true END AS isWish, " +
                             "    a.type_name, " +
                             "    CASE WHEN b.name IS NULL THEN false ELSE true END AS isStop " +
                             "FROM " +
                             "    postgres.codewatch2_build_type a " +
                             "RIGHT JOIN " +
                             "    postgres.codewatch2_stop b " +
                             "RIGHT JOIN " +
                             "    postgres.codewatch2_wish c " +
                             "RIGHT JOIN " +
                             "    postgres.codewatch2_coord d " +
                             "RIGHT JOIN " +
                             "    accdb.console_user e " +
                             "JOIN " +
                             "    jsample.users f " +
                             "JOIN " +
                             "    jsample.roles g " +
                             "JOIN " +
                             "    jsample.user_to_roles h " +
                             "ON " +
                             "    h.role_id = g.role_id " +
                             "ON " +
                             "    h.user_id = f.user_id " +
                             "ON " +
                             "    f.console_user_id = e.console_user_id " +
                             "ON " +
                             "    d.name = e.name " +
                             "ON " +
                             "    c.name = e.name " +
                             "ON " +
                             "    b.name = e.name " +
                             "ON " +
                             "    a.type = c.type " +
                             "WHERE " +
                             "    g.name = 'developer' " +
                             "ORDER BY name");
            // Columns are read by position, in the order of the select list; column 7, the type
            // name, is null when the developer has no wish.
            while (devs.next())
            {
                DeveloperLive dev = new DeveloperLive(adbs, devs.getString(1), devs.getString(2), devs.getString(3),
                                                      devs.getBoolean(4), devs.getBoolean(5), devs.getBoolean(6),
                                                      devs.getString(7), devs.getBoolean(8));
                d.put(dev.getName(), dev);
            }
            // The field is assigned only after every row is loaded; an SQLException aborts
            // construction.
            developers = d;
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public Developer get(String name)
    {
        // Name lookup ignores case; unknown names give null.
        return developers.get(name);
    }

    @Override
    public Collection<? extends Developer> getAll()
    {
        // Returns the map's own values view, in case-insensitive name order.
        return developers.values();
    }

    @Override
    public void clearCoord() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            // The table is emptied before the caches are reset, so a failed delete leaves every
            // cached flag as it was.
            connection.createStatement().executeUpdate("DELETE FROM postgres.codewatch2_coord");
            for (DeveloperLive d : developers.values())
                d.resetCoor();
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public void clearWish() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            connection.createStatement().executeUpdate("DELETE FROM postgres.codewatch2_wish");
            for (DeveloperLive d : developers.values())
                d.resetWish();
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public void clearStop() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            connection.createStatement().executeUpdate("DELETE FROM postgres.codewatch2_stop");
            for (DeveloperLive d : developers.values())
                d.resetStop();
        }
        finally
        {
            connection.close();
        }
    }
}
