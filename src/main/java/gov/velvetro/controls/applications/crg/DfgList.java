/*
 * Command-line tool. It takes one group id, selects every CRG_DI row for that group from
 * CRGADMIN.CRG_GROUP_DI, and prints each device index next to the name DeviceNameIndex returns for
 * it.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;

public class DfgList implements CrgConstants {
	
	public static void main(String arg[]) {
		// Any argument count other than one prints the usage line and exits with status 1.
		if (arg.length != 1) {
			System.out.println("java DfgList <group id>");
			System.exit(1);
		}
		// Non-numeric input throws NumberFormatException here, which is not caught and ends main.
		int groupId = Integer.parseInt(arg[0]);
		CachedResultSet rset;
		String query =
			"SELECT CRG_DI FROM CRGADMIN.CRG_GROUP_DI WHERE CRG_GROUP_ID = " +
			groupId;
		System.out.println("\nquery = " + query + "\n");
		try {
			rset = DbServer.Constants.ADBS.executeQuery(query);
			int di;
			while (rset.next()) {
				di = rset.getInt(1);
				System.out.println("di = " + di +
					"  name = " + DeviceNameIndex.deviceIndexToName(di));
			}
			rset.close();
		} catch (SQLException ex) {
			Exception collectionException = ex;
			System.out.println("error fetching from db\n" + ex);
			System.out.println("query = " + query);
		}
	}
}
