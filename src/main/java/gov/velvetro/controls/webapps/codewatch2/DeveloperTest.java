/*
 * Developer backed by the test tables, following the same pattern as the live version. Profile
 * fields are fixed at construction, and the coordinator, wish and stop flags are cached. Each set
 * or clear call changes the database first, updates the cache once the statement succeeds and
 * closes its connection in finally. It also caches the alt flag of a wish, which setWish stores in
 * the wish row and which clearWish and resetWish clear.
 */
package gov.velvetro.controls.webapps.codewatch2;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeveloperTest implements Developer
{
    private final DirectServer adbs;
    private final String email;
    private final String fullname;
    private final String name;
    private final boolean inactive;
    private boolean isCoor;
    private String wishtype;
    /**
     * Meaningful only while a wish is cached; resetWish clears it together with the wish type.
     */
    private boolean alt;
    private boolean isStop;

    public DeveloperTest(DirectServer adbs, String email, String fullname, String name, boolean inactive,
                         boolean isCoor, boolean isWish, String wishtype, boolean alt, boolean isStop)
    {
        this.adbs = adbs;
        // Trimming requires non-null email, full name and name; a null wish type means no wish.
        this.email = email.trim();
        this.fullname = fullname.trim();
        this.inactive = inactive;
        this.name = name.trim();
        this.isCoor = isCoor;
        this.wishtype = (wishtype == null)?null:wishtype.trim();
        this.alt = alt;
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

    /**
     * Cache-only: touches no table, so the caller must clear the database rows itself.
     */
    public void resetWish()
    {
        wishtype = null;
        alt = false;
    }

    public void resetStop()
    {
        isStop = false;
    }

    @Override
    public void setCoor() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            // A plain insert with no delete before it, unlike setStop and setWish.
            PreparedStatement update = connection.prepareStatement("INSERT INTO postgres.codewatch2_coord_test " +
                                                                   "(name) VALUES(?)");
            update.setString(1, name);
            update.executeUpdate();
            // Set after the insert succeeds, so an SQLException leaves the cached flag unchanged.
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
        return alt;
    }

    @Override
    public void clearWish() throws SQLException
    {
        Connection connection = adbs.getConnection("cwatch", Util.toRad50("CWATCH"));
        try
        {
            PreparedStatement update = connection.prepareStatement("DELETE FROM postgres.codewatch2_wish_test " +
                                                                   "WHERE name = ?");
            update.setString(1, name);
            update.executeUpdate();
            // The cache is reset only after the delete runs, so the two stay in step on success.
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
                connection.prepareStatement("DELETE FROM postgres.codewatch2_wish_test WHERE name = ? ; " +
                                            "INSERT INTO postgres.codewatch2_wish_test " +
                                            "(name, type, alt) " +
                                            "SELECT ?, " +
                                            "(SELECT type FROM postgres.codewatch2_build_type WHERE type_name = ?),?");
            // The first parameter feeds the delete and the next three feed the insert; the type
            // column comes from the build type table by type_name, and a name with no match there
            // gives a null type.
            update.setString(1, name);
            update.setString(2, name);
            update.setString(3, type);
            update.setBoolean(4, alt);
            update.executeUpdate();
            // Both cached values follow the call's arguments, with the type trimmed as in the
            // constructor.
            wishtype = (type == null)?null:type.trim();
            this.alt = alt;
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
            PreparedStatement update = connection.prepareStatement("DELETE FROM postgres.codewatch2_stop_test " +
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
            PreparedStatement update =
                connection.prepareStatement("DELETE FROM postgres.codewatch2_stop_test WHERE name = ? ; " +
                                            "INSERT INTO postgres.codewatch2_stop_test(name) VALUES(?)");
            // Deleting before inserting means repeated calls replace the name's stop row rather
            // than add another.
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
