/*
 * Fetches the units text for one device property from the device and device_scaling tables. It
 * returns an empty string when no row matches or the query fails.
 */
package gov.velvetro.controls.daq.db;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DeviceNameUnits implements DbServer.Constants
{
	public static String getUnits(String deviceName, int propertyIndex)
	{
		Statement statement = null;
		// The name is passed through DbServer.PQLQuote and the property index is appended as a
		// number; only the first column of the first matching row is used.
		String query = "select b.common_text, a.name, b.di, b.pi from accdb.device a, accdb.device_scaling b"
			+ " where a.di=b.di and a.name=" + DbServer.PQLQuote(deviceName) + " and b.pi=" + propertyIndex;

		try
		{
			statement = null;

			ResultSet resultSet = DbServer.getDbServer("adbs").executeQuery(query);
			String units = "";

			if (resultSet.next())
				units = resultSet.getString(1);

			resultSet.close();
			return units;
		}
		catch (SQLException exc)
		{
			System.out.println("SQLException " + exc);
		}
		catch (Exception exc)
		{
			System.out.println("Exception " + exc);
		}

		return "";
	}
}
