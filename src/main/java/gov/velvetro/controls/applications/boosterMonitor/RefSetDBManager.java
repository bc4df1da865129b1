package gov.velvetro.controls.applications.boosterMonitor;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * RefSetDBManager is a utility for dealing with storage of reference sets in
 * the database.
 */

public class RefSetDBManager implements DbServer.Constants {
	/**
	 * rnames and rkeys are filled together by readRefNames, so the same index in each gives one
	 * reference set's name and its key.
	 */
	private Vector<String> rnames, rkeys;
	static final boolean vflag = false;

	// Currently the maximum number of points which can be saved per
	// database entry for each device.
	private final int groupSize = 25;

	/**
	 * Build the parameterized insert statement for one group of data points.
	 */
	private String dataInsertSql() {
		// The statement has rsdev_id plus 4 columns for each of the groupSize points, so 1 + 25 *
		// 4 = 101 placeholders.
		StringBuffer bstr = new StringBuffer();
		bstr.append("insert into appdb.dbo.bm_reference_set_data "
				+ "(rsdev_id, ");
		for (int i = 0; i < groupSize; i++) {
			bstr.append("point" + i + ",average" + i + ",sigma" + i
					+ ",sigma_sigma" + i);
			if (i < groupSize - 1) {
				bstr.append(",");
			}
		}
		bstr.append(") values (?");
		// The first "?" is rsdev_id, and this loop adds the other 100, one per data column.
		for (int i = 0; i < groupSize * 4; i++) {
			bstr.append(",?");
		}
		bstr.append(") ");
		return bstr.toString();
	}

	/**
	 * Bind one group of data points, padding missing points with -1.
	 */
	private void bindGroup(PreparedStatement ps, String dev_key,
			Vector<Vector> data) throws SQLException {
		// Parameter 1 is the device key. Point i then fills indexes 2 + 4i to 5 + 4i, so point 24
		// uses 98 to 101.
		ps.setString(1, dev_key);
		int p = 2;
		for (int i = 0; i < groupSize; i++) {
			// Each row must hold at least 4 String values. Unused slots get -1 in all four
			// columns, and getDataFromDB stops reading a row at the first point equal to -1.
			if (i < data.size()) {
				Vector row = data.get(i);
				for (int c = 0; c < 4; c++) {
					ps.setString(p++, (String) row.get(c));
				}
			} else {
				for (int c = 0; c < 4; c++) {
					ps.setInt(p++, -1);
				}
			}
		}
	}

	/**
	 * Test if name is unique.
	 * 
	 * 
	 * @param target
	 *            name to test
	 * @return true if this name is not already used.
	 */
	public boolean unique(String target) {
		boolean rvalue = true;
		String old = null;

		// The names are read again from the database on every call, so the check sees sets added
		// by others. target must not be null.
		readRefNames();

		for (int i = 0; i < rnames.size(); i++) {
			old = rnames.get(i);
			if (target.equals(old)) {
				rvalue = false;
				break;
			}
		}

		return rvalue;
	}

	/**
	 * Get the database key from the qualified name, which is a name with the
	 * key attached. Null is returned if key parsing failed.
	 * 
	 * 
	 * @param qname
	 *            is a name string for the reference set of the type returned
	 *            by getNamesFromDB().
	 */
	public String getKeyFromQualName(String qname) {
		String rvalue = null;

		// lastIndexOf takes the key from the " key=" suffix added by getNamesFromDB even if the
		// name itself contains "key=". For example "run key=3 key=12" gives "12".
		int idx = qname.lastIndexOf("key=");
		if (idx > -1) {
			rvalue = qname.substring(idx + 4, qname.length());
		}

		return rvalue;
	}

	/**
	 * Get string names from the reference data set names in the database.
	 */
	public String[] getNamesFromDB() {

		readRefNames();

		String[] rvalue = new String[rnames.size()];
		for (int i = 0; i < rnames.size(); i++) {
			// Gives "name key=K", the form that getKeyFromQualName parses back.
			rvalue[i] = rnames.get(i) + " key=" + rkeys.get(i);
		}

		return rvalue;
	}

	/**
	 * Get primary key for the given reference name.
	 * 
	 * 
	 * @param name
	 *            the reference set name
	 */
	public String getKeyForName(String name) {

		String rvalue = null;
		String qs = "select rsid_pk from appdb.dbo.bm_reference_set "
				+ "where reference_name=?";

		try {
			Connection conn = ADBS.getConnection("BOOMON");
			try {
				PreparedStatement ps = conn.prepareStatement(qs);
				ps.setString(1, name);
				ResultSet rx = ps.executeQuery();

				int count = 0;
				String key = null;
				while (rx.next()) {
					key = rx.getString(1);
					count++;
				}

				// The key is returned only when exactly one row matches. No match or several
				// matches both give null.
				if (count == 1) {
					rvalue = key;
				} else {
					System.err.println("Reference set name is not unique!");
				}
			} finally {
				// The connection is closed even when the query throws.
				conn.close();
			}

		} catch (SQLException ex) {
			System.err.println("getKeyForName: " + ex);
		}

		return rvalue;
	}

	/**
	 * Return the last value for the specified key and table.
	 */
	public String getLastFromTable(String key, String table) {

		String rvalue = null;
		// key and table are put into the SQL text as given, so key may be an expression such as
		// "@@identity".
		String qs = "select " + key + " from appdb.dbo." + table;

		try {
			CachedResultSet rx = ADBS.executeQuery("BOOMON", qs);
			// Only the last row of the cached result is returned.
			rx.last();
			rvalue = rx.getString(1);

		} catch (SQLException ex) {
			System.err.println("getLastFromTable: " + ex);
		}

		return rvalue;
	}

	/**
	 * Return the last value for the specified key and table.
	 * 
	 * 
	 * @param state
	 *            An open Statement.
	 */
	public String getLastFromTable(String key, String table, Statement state) {

		String rvalue = null;
		String qs = "select " + key + " from appdb.dbo." + table;

		try {
			ResultSet rx = state.executeQuery(qs);

			// All rows are read and the last one is kept. When called with "@@identity", the
			// Statement must be on the connection that did the insert, because that value is per
			// connection.
			while (rx.next()) {
				rvalue = rx.getString(1);
			}

		} catch (SQLException ex) {
			System.err.println("getLastFromTable: " + ex);
		}

		return rvalue;
	}

	/**
	 * Read the names of stored reference sets (and their keys) from the database
	 * and store them in this object.
	 */
	public void readRefNames() {

		try {

			// The lists are replaced before the query, so if it fails they are left empty rather
			// than holding old names.
			rnames = new Vector<String>();
			rkeys = new Vector<String>();

			String sel1 = "select * from bm_reference_set ";

			CachedResultSet result = ADBS.executeQuery("BOOMON", sel1);
			int nrows = result.size();

			// The rows are read from last to first, so the lists are in the reverse of the result
			// order. Column 1 is the key and column 2 the name.
			if ((nrows > 0) && (result.last() == true)) {
				for (int i = 0; i < nrows; i++) {

					String key = result.getString(1);
					String name = result.getString(2);
					rnames.add(name);
					rkeys.add(key);
					result.previous();
				}
			}

		} catch (SQLException ex) {
			System.err.println("select rns:" + ex);
		}
	}

	/**
	 * Read the data rows for a device from the database and convert them into
	 * a 2dimensional array. This assumes there are groupSize (25) entries
	 * which may or may not have real data according to the following scheme:
	 * 
	 * point#,average#,sigma#,sigma_sigma#,...,point#,average#,sigma#,sigma_sigma#
	 * 
	 * @param rsdevid_pk
	 *            is the primary key from the DEVICE table.
	 * @return a two dimensional array of point,average,sigma sigma_sigma for
	 *         all the NON-MISSING points.
	 */
	private Vector<Object[]> getDataFromDB(String rsdevid_pk) {

		// Stays null when no data row matches or the query fails. A non-null result may still be
		// empty if every row starts with a -1 point.
		Vector<Object[]> rvalue = null;

		StringBuffer bstr = new StringBuffer();
		String qi = null;

		bstr.append("select rsdatid_pk,");
		for (int i = 0; i < groupSize; i++) {
			qi = "point" + i + ",average" + i + ",sigma" + i + ",sigma_sigma"
					+ i;
			bstr.append(qi);
			if (i < groupSize - 1) {
				bstr.append(",");
			}
		}

		bstr.append(" from appdb.dbo.bm_reference_set_data "
				+ "where rsdev_id=");
		// rsdevid_pk is added to the SQL text as given, without quoting.
		bstr.append(rsdevid_pk);
		String sel = bstr.toString();

		try {
			CachedResultSet result = ADBS.executeQuery("BOOMON", sel);

			if (result.first() == true) {

				int npoints = result.size();
				rvalue = new Vector<Object[]>();

				for (int j = 0; j < npoints; j++) {

					int k = 0;
					// The padding from bindGroup or group marks the end of the real points in a
					// row. Points after the first -1 are not read.
					while ((k < groupSize)
							&& (result.getInt("point" + k) != -1)) {
						Object[] row = new Object[4];
						row[0] = new Integer(result.getInt("point" + k));
						row[1] = new Double(result.getDouble("average" + k));
						row[2] = new Double(result.getDouble("sigma" + k));
						row[3] = new Double(
								result.getDouble("sigma_sigma" + k));
						rvalue.add(row);
						k++;
					}

					// The points of all rows are added to one list, in the order the rows come
					// back.
					result.next();
				}
			}

		} catch (SQLException ex) {
			System.err.println("read data: " + ex);
		}

		return rvalue;
	}

	/**
	 * Read reference sets from the database.
	 * 
	 * @param rs_key
	 *            primary key for reference set table.
	 * @param dname
	 *            name of the device.
	 * @param cnhex
	 *            accelerator clock-number in hex.
	 * @param delay
	 *            window delay.
	 * @param length
	 *            is the array length.
	 * @param offset
	 *            offset in array data.
	 * @param ws
	 *            is the window size for averaging.
	 * @param rate
	 *            samples per second.
	 * 
	 * @return a two dimensional array of point,average,sigma sigma_sigma for
	 *         all the NON-MISSING points.
	 */
	public Vector readRefSetData(String rs_key, String dname, String cnhex,
			String delay, String length, String offset, String ws, String rate) {

		Vector rvalue = null;
		// The clock number is stored as a decimal int, so for example "1e" becomes 30. A string
		// that is not hex throws NumberFormatException, which is not caught here.
		int num = Integer.parseInt(cnhex, 16);

		String sel = "select rsdevid_pk from appdb.dbo.bm_reference_set_device"
				+ " where rs_id=? and device_name=? and clock_number=?"
				+ " and clock_delay=? and device_length=? and device_offset=?"
				+ " and window_size=? and rate=?";

		try {

			boolean found = false;
			String rsdevid_pk = null;
			Connection conn = ADBS.getConnection("BOOMON");
			try {
				PreparedStatement ps = conn.prepareStatement(sel);
				ps.setString(1, rs_key);
				ps.setString(2, dname);
				ps.setInt(3, num);
				ps.setString(4, delay);
				ps.setString(5, length);
				ps.setString(6, offset);
				ps.setString(7, ws);
				ps.setString(8, rate);
				ResultSet result = ps.executeQuery();

				// Only the first matching device row is used.
				if (result.next()) {
					found = true;
					rsdevid_pk = result.getString("rsdevid_pk");
				}
			} finally {
				conn.close();
			}

			if (found) {
				rvalue = getDataFromDB(rsdevid_pk);
			}

		} catch (SQLException ex) {
			System.err.println("read: " + ex);
		}

		return rvalue;
	}

	/**
	 * Generate an insert string given enough data to fill all data points.
	 * 
	 * @param dev_key
	 *            primary key for device table.
	 * @param data
	 *            a Vector of 4 entries vectors: (index,average,sigma,sigma
	 *            sigma)
	 * @return String to insert
	 */
	public String group(String dev_key, Vector<Vector> data) {

		String rvalue = null;

		// This only prints a warning. The statement is built even when there are too many points.
		if (data.size() > groupSize) {
			System.err.println("Grouping error. Data size to larger");
			System.err.println(data.size() + " exceeds limit of " + groupSize);
		}

		// for each 4-chunk insert.
		StringBuffer bstr = new StringBuffer();
		String qi = null;
		bstr.append("insert into appdb.dbo.bm_reference_set_data "
				+ "(rsdev_id, ");

		// build up the field names based on the number of points per call.
		for (int i = 0; i < groupSize; i++) {
			qi = "point" + i + ",average" + i + ",sigma" + i + ",sigma_sigma"
					+ i;
			bstr.append(qi);
			if (i < groupSize - 1) {
				bstr.append(",");
			}
		}

		// dev_key and the point values are put into the SQL without quoting, so they must be valid
		// numeric text.
		qi = ") values (" + dev_key + ",";
		bstr.append(qi);

		// build up field values
		for (int i = 0; i < data.size(); i++) {
			Vector row = data.get(i);
			String np = (String) row.get(0);
			String ave = (String) row.get(1);
			String sig = (String) row.get(2);
			String sigx = (String) row.get(3);

			qi = np + "," + ave + "," + sig + "," + sigx;
			bstr.append(qi);

			if (i < groupSize - 1) {
				bstr.append(",");
			}
		}

		// Create missing values pads so all insert statements have the
		// same number of data points and therefore are all the same size.
		int delta = groupSize - data.size();

		// For example, 10 points get 15 pads of "-1,-1,-1,-1", so the statement always has 25
		// groups.
		if (delta > 0) {
			qi = "-1,-1,-1,-1";
			for (int i = 0; i < delta; i++) {
				bstr.append(qi);
				if (i < delta - 1) {
					bstr.append(",");
				}
			}
		}

		bstr.append(") ");

		rvalue = bstr.toString();

		return rvalue;
	}

	/**
	 * Insert data for this device_id. The grouping into the specific data
	 * base insert statements is done here.
	 * 
	 * @param dev_key
	 *            primary key for device table.
	 * @param data
	 *            a Vector of 4 entries vectors: (index,average,sigma,sigma
	 *            sigma)
	 * @param state
	 *            a Statement on a connection created from a call to
	 *            ADBS.getConnection("BOOMON")
	 * @return true if all inserts were OK;
	 */
	public boolean doInsertData(String dev_key, Vector<Vector> data,
			Statement state) {

		boolean rvalue = true;
		int idx = 0;
		Vector<Vector> x = new Vector<Vector>();

		try {
			// The statement is prepared on the caller's connection, so these inserts run in the
			// same session as the device insert.
			PreparedStatement ps = state.getConnection().prepareStatement(
					dataInsertSql());
			for (int i = 0; i < data.size(); i++) {

				Vector row = data.get(i);

				// A group is sent when it holds groupSize rows or when the last row is reached.
				// For example, 30 rows give one group of 25 and one of 5, and the second is padded
				// with 20 points of -1.
				if ((idx < groupSize - 1) && (i < data.size() - 1)) {
					x.add(row);
					idx++;
				} else {
					x.add(row);

					bindGroup(ps, dev_key, x);

					ps.addBatch();
					// Clearing is done after binding, because bindGroup has already copied the
					// values into the statement.
					x.clear();
					idx = 0;
				}
			}

			long tstart = new Date().getTime();
			// If data is empty, no group was added and the batch is empty.
			ps.executeBatch();

		} catch (SQLException ex) {
			rvalue = false;
			System.err.println("insert data:" + ex);
		}

		return rvalue;
	}

	/**
	 * Insert a reference set for this device type.
	 * 
	 * @param rs_key
	 *            primary key for reference set table.
	 * @param dname
	 *            name of the device.
	 * @param cnhex
	 *            accelerator clock-number in hex.
	 * @param delay
	 *            window delay.
	 * @param length
	 *            is the array length.
	 * @param offset
	 *            offset in array data.
	 * @param ws
	 *            is the window size for averaging.
	 * @param rate
	 *            samples per second.
	 * @param data
	 *            a Vector of 4 entries vectors: (index,average,sigma,sigma
	 *            sigma)
	 * @return true if all inserts were OK;
	 */
	public boolean doInsertDev(String rs_key, String dname, String cnhex,
			String delay, String length, String offset, String ws,
			String rate, Vector<Vector> data) {

		boolean rvalue = true;
		// For example, "15" is stored as 21.
		int num = Integer.parseInt(cnhex, 16);
		String qi = null;

		long tstart = new Date().getTime();

		try {
            Connection conn = ADBS.getConnection("BOOMON");
            try {
                Statement state = conn.createStatement();
                qi = "insert into appdb.dbo.bm_reference_set_device "
                        + "(rs_id, device_name, clock_number,"
                        + " clock_delay, device_length, "
                        + "device_offset, window_size, rate) values "
                        + "(?,?,?,?,?,?,?,?) ";

                PreparedStatement ins = conn.prepareStatement(qi);
                ins.setString(1, rs_key);
                ins.setString(2, dname);
                ins.setInt(3, num);
                ins.setString(4, delay);
                ins.setString(5, length);
                ins.setString(6, offset);
                ins.setString(7, ws);
                ins.setString(8, rate);

                // do insert of the device table
                int ival = ins.executeUpdate();

                // A failed device insert marks the result false, but the data insert is still
                // attempted.
                if (ival < 1) {
                    rvalue = false;
                }

                // get back the last inserted device primary key
                String rsdev_key = getLastFromTable("@@identity",
                        "bm_reference_set_device", state);

                // do insert of the data back especially.
                rvalue &= doInsertData(rsdev_key, data, state);
            } finally {
                conn.close();
            }
        } catch (SQLException ex) {
			System.err.println("insert device:" + ex);
			System.err.println("insert " + dname + "(ms):"
					+ (new Date().getTime() - tstart));
			rvalue = false;
		}

		System.out.println("insert " + dname + "(ms):"
				+ (new Date().getTime() - tstart));

		return rvalue;
	}

	/**
	 * Create a reference set for this type of device.
	 * 
	 * @param xref
	 *            string name to use for this reference set.
	 */
	public String createRefSet(String xref) {

		String rvalue = null;

		// The name check and the insert are separate steps. Null is returned if the name is taken
		// or the insert fails.
		if (unique(xref)) {
			System.out.println("Unique reference name input " + xref);
			try {
				String rs1 = "insert into bm_reference_set "
						+ "(reference_name, create_date) " + "values (?"
						+ ",getdate()) ";
				Connection conn = ADBS.getConnection("BOOMON");
				try {
					PreparedStatement ps = conn.prepareStatement(rs1);
					ps.setString(1, xref);
					ps.executeUpdate();

					// get back the last inserted device primary key
					rvalue = getLastFromTable("@@identity", "bm_reference_set",
							conn.createStatement());
				} finally {
					conn.close();
				}

			} catch (SQLException ex) {
				System.err.println("insert:" + ex);
			}
		} else {
			System.err.println("Reference name input NOT UNIQUE " + xref);
		}

		return rvalue;
	}

	public static void main(String[] argv) {
		RefSetDBManager a = new RefSetDBManager();
		a.test(argv);
	}

	/*
	 * main test program
	 */
	public void test(String[] argv) {

		long tstart = new Date().getTime();
		boolean skip = true;

		// test connection to database

		try {

			String qstr1 = "SELECT * FROM appdb.dbo.bm_reference_set ";
			String qstr2 = "SELECT * FROM appdb.dbo.bm_reference_set_device ";
			String qstr3 = "SELECT * FROM appdb.dbo.bm_reference_set_data ";

			String[] cmd = new String[3];
			cmd[0] = qstr1;
			cmd[1] = qstr2;
			cmd[2] = qstr3;

			for (int j = 0; j < cmd.length; j++) {

				System.out.println(cmd[j]);

				CachedResultSet result = ADBS.executeQuery("BOOMON", cmd[j]);
				System.out.println("name table rows returned is "
						+ result.size());

				ResultSetMetaData rm = result.getMetaData();
				System.out.println("name table columns is "
						+ rm.getColumnCount());

				for (int i = 1; i < rm.getColumnCount() + 1; i++) {
					System.out.println("Column " + i + " Name "
							+ rm.getColumnName(i) + " Type "
							+ rm.getColumnTypeName(i));
				}

				if (skip == false) {
					for (int i = 0; i < result.size(); i++) {
						result.next();
						String name = result.getString(1);
						String ntext = result.getString(2);
						System.out.println(name + " two: " + ntext);
					}
				}
			}

		} catch (SQLException ex) {
			System.err.println(ex);
		}

		// get the names out of the database which correspond to
		// the reference sets.
		String[] qnames = getNamesFromDB();
		for (int i = 0; i < qnames.length; i++) {
			System.out.println(qnames[i] + " -> " + getKeyFromQualName(qnames[i]));
		}

		// create some bogus data
		Vector<Vector> dv1 = new Vector<Vector>();
		Vector<Vector> dv2 = new Vector<Vector>();

		int pmax = 200;
		String spmax = pmax + "";

		// 200 points per device give 8 groups of 25 in doInsertData.
		for (int j = 0; j < pmax; j++) {
			double a = 5.5 + 0.1 * j;
			double b = 3.2 + 0.002 * j;
			double c = 1.1 + 0.0003 * j;

			Vector<Object> sub1 = new Vector<Object>();
			Vector<Object> sub2 = new Vector<Object>();

			sub1.add(new Integer(j).toString());
			sub1.add(new Double(a).toString());
			sub1.add(new Double(b).toString());
			sub1.add(new Double(c).toString());

			sub2.add(new Integer(j).toString());
			sub2.add(new Double(a + 2.1).toString());
			sub2.add(new Double(b + 0.5).toString());
			sub2.add(new Double(c + 0.22).toString());

			dv1.add(sub1);
			dv2.add(sub2);
		}

		readRefNames();

		if (argv.length > 1) {

			String xref = argv[1];
			boolean uflag = unique(xref);

			System.out.println("key by name is " +
					getKeyForName(xref));

			if (uflag == true) {
				System.out.println("Unique reference name input " + xref);
			} else {
				System.err.println("Reference name input NOT UNIQUE " + xref);
			}

			// The "insert" mode needs argv[0] to be "insert", argv[1] to be the new set name, and
			// that name must be unused.
			if (argv[0].equals("insert") && (uflag == true)) {

				// create a new reference set
				String rs_key = createRefSet(xref);

				// insert fake data into database
				boolean r1 = doInsertDev(rs_key, "B:XYZ", "1e", "0", spmax, "0",
						"10", "6500", dv1);
				boolean r2 = doInsertDev(rs_key, "B:ABC", "15", "0", spmax, "0",
						"10", "7700", dv2);

				if ((r1 == false) || (r2 == false)) {
					System.err.println("inserts returned false!!!!");
				}

			} else if (argv[0].equals("select")) { // test read ref set.
				String rs_key = getKeyForName(xref);
				Vector d = readRefSetData(rs_key, "B:ABC2", "15", "0", spmax,
						"0", "10", "7700");
				if (d != null) {
					System.out.println(d.size());

					StringBuffer bstr = new StringBuffer();
					for (int i = 0; i < d.size(); i++) {
						Object[] row = (Object[]) d.get(i);
						bstr.append("[" + row[0] + "]");
						bstr.append("<" + row[1] + ",");
						bstr.append("<" + row[2] + ",");
						bstr.append("<" + row[3] + ">");
					}

					System.out.println(bstr.toString());
				}
			}
		}

		System.out.println("Boo");

		System.out.println("test(ms):" + (new Date().getTime() - tstart));
	}
}
