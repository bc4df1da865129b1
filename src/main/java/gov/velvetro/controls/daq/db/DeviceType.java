/*
 * Holds one row of the device_type table: id, label, description and generic type id. The label
 * and id constructors fill an instance by querying a single row through getDeviceType. The
 * four-value constructor builds an instance without the database, and getAll uses it for every
 * row. Database failures are printed and rethrown as AcnetException.
 */
package gov.velvetro.controls.daq.db;

import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DeviceType implements DbServer.Constants
{
    /**
     * Shared by all instances; only setClassBugs and isClassBugs touch it.
     */
    private static boolean classBugs = false;
    private int genericId;
    private int id;
    private String label;
    private String description;

    public final static int LEN_DEVICE_TYPE_LABEL = 12;
    public final static int LEN_DEVICE_TYPE_DESCRIPTION = 80;

    public DeviceType(String label) throws AcnetException
    {
        String cond = "D.label = " + DbServer.PQLQuote(label);
        getDeviceType(cond);
    }

    public DeviceType(int tableId, String label, String desc, int genericId)
    {
        this.id = tableId;
        this.label = label;
        this.description = desc;
        this.genericId = genericId;
    }

    public DeviceType(int deviceTypeId) throws AcnetException
    {
        String cond = "D.device_type_id = " + deviceTypeId;
        getDeviceType(cond);
    }

    /**
     * Appends cond after WHERE, so cond must be a complete SQL condition on alias D. Only the
     * first returned row is read. Columns are read by position, so the SELECT order must match the
     * four assignments below. If no row matches, reading the columns fails and surfaces as
     * AcnetException.
     */
    void getDeviceType(String cond) throws AcnetException
    {
        Statement statement = null;

        String query =
            "SELECT D.device_type_id, D.label, "
                + "D.description, D.generic_device_type_id "
                + "FROM accdb.device_type D WHERE " + cond;

        ResultSet rs = null;

        try
        {
            rs = DbServer.getDbServer("adbs").executeQuery(query);
            rs.next();

            id = rs.getInt(1);
            label = rs.getString(2);
            description = rs.getString(3);
            genericId = rs.getInt(4);
        }
        catch (SQLException sqle)
        {
            System.out.println(sqle);
            throw new AcnetException("nope", sqle);
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            throw new AcnetException("nope", ex);
        }
        finally
        {
            // Close errors are ignored, including when rs is still null because the query itself
            // threw, so the exception from the try block is the one that reaches the caller.
            try {
                rs.close();
            }
            catch (Exception e) { }
        }
    }

    public String getLabel()
    {
        return (label);
    }

    public String getDescription()
    {
        return (description);
    }

    public int getId()
    {
        return (id);
    }

    public int getGenericId()
    {
        return (genericId);
    }

    public static Vector<DeviceType> getAll() throws AcnetException
    {
        // Starts with room for 200 types and grows by 100 at a time; rows are appended in whatever
        // order the query returns them, since it has no ORDER BY.
        Vector<DeviceType> v = new Vector<DeviceType>(200, 100);
        Statement statement = null;

        String query =
            "SELECT D.device_type_id, D.label, "
                + "D.description, D.generic_device_type_id "
                + "FROM accdb.device_type D";

        try
        {
            ResultSet rs = DbServer.getDbServer("adbs").executeQuery(query);

            while (rs.next())
            {
                v.addElement(new DeviceType(
                    rs.getInt(1),
                    rs.getString(2),
                    rs.getString(3),
                    rs.getInt(4)));
            }

            rs.close();
        }
        catch (SQLException sqle)
        {
            System.out.println(sqle);
            throw new AcnetException("nope", sqle);
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            throw new AcnetException("nope", ex);
        }

        return (v);
    }

    public static void setClassBugs(boolean bugs)
    {
        classBugs = bugs;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }
}
