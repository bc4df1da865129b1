/*
 * Static queries read logged register snapshots and trip buffers from the "adbs" server through
 * DbServer, with Postgres.DO_POSTGRES choosing the table names. The log-time methods turn each
 * distinct integer timeID, in seconds, into a date-time string. The row methods parse such a
 * string back into seconds to select the matching rows, so callers pass strings from the first
 * pair into the second. Each data row becomes a double[128]. Failures are printed, and the list
 * gathered so far, possibly empty, is returned instead of an exception.
 */
package gov.velvetro.controls.applications.astamps.registers;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DatabaseAccess implements DbServer.Constants, Serializable
{
	/**
	 * Used when Postgres.DO_POSTGRES is false; the P_ names are used when it is true.
	 */
	public static final String REGISTERS_TABLE = "appdb.jsmith.mps_registers";
	public static final String P_REGISTERS_TABLE = "linden.mps_registers";

	public static final String TRIP_TABLE = "appdb.jsmith.mps_trips";
	public static final String P_TRIP_TABLE = "linden.mps_trips";

	// return list of (register) database log times
	public static List<String> getLoggedRegisterTimes(int arrayID)
	{
		List<String>	times = new LinkedList<String>();

		try
		{
			ResultSet	rs = null;

			String table = (Postgres.DO_POSTGRES ? P_REGISTERS_TABLE : REGISTERS_TABLE);

			try
			{
				rs = executeQuery("SELECT DISTINCT timeID FROM " +
						table + " WHERE typeID = " + arrayID + " ORDER BY timeID");
				while ( rs.next() )
				{
					// timeID counts seconds since the epoch and is scaled to milliseconds for
					// Date; for example 90 becomes 90000 ms.
					long time =  1000L * (long)rs.getInt(1);;

					// SHORT date with MEDIUM time in the default locale and time zone.
					// getRegisters and getTrips parse with the same format, so the round trip
					// relies on the same locale and zone.
					DateFormat dformat =
									DateFormat.getDateTimeInstance(DateFormat.SHORT,
																   DateFormat.MEDIUM);
					String stime = dformat.format(new Date(time));
					times.add(stime);
				}
			}
			catch (Exception ee)
			{
				System.out.println(ee);
			}
		}
		catch (Exception ww)
		{
			System.out.println(ww);
		}

		return times;
	}

	// return d[128] registers arrays read at specified (typeID, time) combination,
	//	ordered by ascending rowID
	public static List<double[]> getRegisters(int arrayID, String stime)
	{
		List<double[]> rows = new LinkedList<double[]>();

		try
		{
			int time = 0;
			try
			{
				DateFormat dformat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
																	DateFormat.MEDIUM);
				Date date = dformat.parse(stime);
				// Converted back to whole seconds for comparison against the integer timeID
				// column.
				time = (int)(date.getTime() / 1000L);
			}
			catch (Exception tt)
			{
				System.out.println(tt);
				// An unparsable string yields an empty list without any query.
				return rows;
			}
			ResultSet	rs = null;

			String table = (Postgres.DO_POSTGRES ? P_REGISTERS_TABLE : REGISTERS_TABLE);

			try
			{
				rs = executeQuery("SELECT * FROM " +
						table + " WHERE typeID = " + arrayID + " AND timeID = " +
						time + " ORDER BY rowID");

				while ( rs.next() )
				{
					double[] data = new double[128];
					// JDBC columns are 1-based, so columns 4 to 131 supply the 128 values and the
					// first three are skipped.
					for ( int ii=0; ii<128; ++ii )
					{
						data[ii] = rs.getDouble(ii+4);
					}
					rows.add(data);
				}
			}
			catch (Exception ee)
			{
				// A failure partway through the scan keeps the rows already read, so a short list
				// can come back.
				System.out.println(ee);
			}
		}
		catch (Exception ww)
		{
			System.out.println(ww);
		}

		return rows;
	}

	// return list of (BLM trip) database log times
	public static List<String> getLoggedTripTimes()
	{
		List<String>	times = new LinkedList<String>();
		try
		{
			ResultSet	rs = null;

			String table = (Postgres.DO_POSTGRES ? P_TRIP_TABLE : TRIP_TABLE);

			try
			{
				rs = executeQuery("SELECT DISTINCT timeID FROM " +
						table + " ORDER BY timeID");
				while ( rs.next() )
				{
					long time =  1000L * (long)rs.getInt(1);;
					DateFormat dformat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
																	   DateFormat.MEDIUM);
					String stime = dformat.format(new Date(time));
					times.add(stime);
				}
			}
			catch (Exception ee)
			{
				System.out.println(ee);
			}
		}
		catch (Exception ww)
		{
			System.out.println(ww);
		}

		return times;
	}

	// return d[128] blm arrays recorded at trip time, ordered by rowID
	public static List<double[]> getTrips(String stime)
	{
		List<double[]> rows = new LinkedList<double[]>();

		try
		{
			int time = 0;
			try
			{
				DateFormat dformat = DateFormat.getDateTimeInstance(DateFormat.SHORT,
																	DateFormat.MEDIUM);
				Date date = dformat.parse(stime);
				time = (int)(date.getTime() / 1000L);
			}
			catch (Exception tt)
			{
				System.out.println(tt);
				return rows;
			}

			ResultSet	rs = null;

			String table = (Postgres.DO_POSTGRES ? P_TRIP_TABLE : TRIP_TABLE);

			try
			{
				rs = executeQuery("SELECT * FROM " +
						table + " WHERE timeID = " + time + " ORDER BY rowID");
				while ( rs.next() )
				{
					double[] data = new double[128];
					for ( int ii=0; ii<128; ++ii )
					{
						// Trip rows skip only two leading columns, so their values come from
						// columns 3 to 130.
						data[ii] = rs.getDouble(ii+3);
					}
					rows.add(data);
				}
			}
			catch (Exception ee)
			{
				System.out.println(ee);
			}
		}
		catch (Exception ww)
		{
			System.out.println(ww);
		}

		return rows;
	}

	// query database for datapoints
	private static ResultSet executeQuery(String sql) throws Exception
	{
		try
		{
			// Every query goes to the server registered as "adbs"; failures pass to the caller,
			// which prints them.
			return DbServer.getDbServer("adbs").executeQuery(sql);
		}
		catch (Exception ee)
		{
			throw ee;
		}
	}

	// apply update to database
	private static int executeUpdate(String sql) throws Exception
	{
		try
		{
			// Uses the same named server as executeQuery.
			return DbServer.getDbServer("adbs").executeUpdate(sql);
		}
		catch (Exception ee)
		{
			throw ee;
		}
	}
}
