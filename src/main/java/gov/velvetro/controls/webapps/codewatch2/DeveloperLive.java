/*
 * Developer backed by the live database tables, holding the profile fields read at load time and
 * caching the coordinator, wish and stop flags. Each set or clear method opens a connection and
 * changes that developer's row in the matching table. It updates the cache only after the
 * statement succeeds and closes the connection in finally. The reset methods change only the cache
 * and are used by DevelopersLive after it empties a whole table.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeveloperLive implements Developer
{
    private final DirectServer adbs;
    private final String email;
    private final String fullname;
    private final String name;
    private final boolean inactive;
    /**
     * Cached flags, kept in step with the database only through this object's own set and clear
     * calls and DevelopersLive's bulk clears.
     */
    private boolean isCoor;
    private String wishtype;
    private boolean isStop;

    public DeveloperLive(DirectServer adbs, String email, String fullname, String name, boolean inactive,
                         boolean isCoor, boolean isWish, String wishtype, boolean isStop)
    {
        this.adbs = adbs;
        // Email, full name and name are trimmed and so must be non-null; the wish type may be
        // null, meaning no wish.
        this.email = email.trim();
        this.fullname = fullname.trim();
        this.inactive = inactive;
        this.name = name.trim();
        this.isCoor = isCoor;
        this.wishtype = (wishtype == null)?null:wishtype.trim();
        this.isStop = isStop;
    }

    @Override
    public String getEmail()
    {
        return email;
    }

    @Override
    public String getFullname()
    {
        return fullname;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isInactive()
    {
        return inactive;
    }

    public void resetCoor()
    {
        isCoor = false;
    }

    public void resetWish()
    {
        wishtype = null;
    }

    public void resetStop()
    {
        isStop = false;
    }

    @Override
    public void setCoor() throws SQLException
    {
        // Each database method opens its own connection from the shared server with the same
        // arguments, so no connection is held between calls.
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            // Unlike setStop, no delete comes before this insert.
            PreparedStatement update = connection.prepareStatement("INSERT INTO postgres.codewatch2_coord " +
                                                                   "(name) VALUES(?)");
            update.setString(1, name);
            update.executeUpdate();
            // Set after executeUpdate, so a failed insert leaves the cache unchanged.
            isCoor = true;
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public boolean isCoor()
    {
        return isCoor;
    }

    @Override
    public boolean isWish()
    {
        // Derived from the cached wish type: a developer has a wish exactly when the type is
        // non-null.
        return wishtype != null;
    }

    @Override
    public String getWishtype()
    {
        return wishtype;
    }

    @Override
    public boolean isAlt()
    {
        return false;
    }

    @Override
    public void clearWish() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            PreparedStatement update = connection.prepareStatement("DELETE FROM postgres.codewatch2_wish WHERE " +
                                                                   "name = ?");
            update.setString(1, name);
            update.executeUpdate();
            resetWish();
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public void setWish(String type, boolean alt) throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            // Multiple statements delimited by ;.
            PreparedStatement update =
                connection.prepareStatement("DELETE FROM postgres.codewatch2_wish WHERE name = ? ; " +
                                            "INSERT INTO postgres.codewatch2_wish (name, type, alt) " +
                                            "SELECT ?, " +
                                            "(SELECT type FROM postgres.codewatch2_build_type WHERE type_name = ?),?");
            // The delete replaces any earlier wish row for this name; the inserted type is looked
            // up by type_name, so a name with no match there gives a null type.
            update.setString(1, name);
            update.setString(2, name);
            update.setString(3, type);
            update.setBoolean(4, alt);
            update.setBoolean(4, false);
            update.executeUpdate();
            // The cache keeps the trimmed type name the caller passed, matching the type_name the
            // constructor receives from DevelopersLive.
            wishtype = (type == null)?null:type.trim();
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public boolean isStop()
    {
        return isStop;
    }

    @Override
    public void clearStop() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            PreparedStatement update = connection.prepareStatement("DELETE FROM postgres.codewatch2_stop " +
                                                                   "WHERE name = ?");
            update.setString(1, name);
            update.executeUpdate();
            resetStop();
        }
        finally
        {
            connection.close();
        }
    }

    @Override
    public void setStop() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            // Delete then insert, so repeated calls replace the name's stop row rather than add
            // more.
            PreparedStatement update =
                connection.prepareStatement("DELETE FROM postgres.codewatch2_stop WHERE name = ? ; " +
                                            "INSERT INTO postgres.codewatch2_stop(name) VALUES(?)");
            update.setString(1, name);
            update.setString(2, name);
            update.executeUpdate();
            isStop = true;
        }
        finally
        {
            connection.close();
        }
    }
}
