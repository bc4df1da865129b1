/*
 * Static helpers that build SQL text and run it on the DbServer named "adbs", covering phase setup
 * rows, bulk phase data, locks and security entries. Each public method gets its statement from a
 * private builder and passes it to executeQuery or executeUpdate. It then copies the ResultSet
 * into arrays or Vectors and rethrows any failure unchanged. Phase data for setup index n occupies
 * the id block n*5000 onward: 4500 rows of 200 values. getPhaseData and setPhaseData therefore
 * both move 900000 values, in 25 batches of 180 rows. All the statement builders name the P_
 * tables directly.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

public class Database
extends Object
implements
	DbServer.Constants
{
	public static final String PASSWORD = "PASSWORD_PLACEHOLDER";

	public static final String S_USER = "devuser";
	public static final String S_PHASE_TABLE = "appdb" + "." + S_USER + "." + "phase_setup";
	public static final String S_PHASE_DATA_TABLE = "appdb" + "." + S_USER + "." + "phase_data";
	public static final String S_LOCK_TABLE = "appdb" + "." + S_USER + "." + "phase_lock";
	public static final String S_SECURITY_TABLE = "appdb" + "." + S_USER + "." + "phase_security";

	public static final String P_USER = "opsuser";
	public static final String P_PHASE_TABLE = "opsuser" + "." + "phase_setup";
	public static final String P_PHASE_DATA_TABLE = "opsuser" + "." + "phase_data";
	public static final String P_LOCK_TABLE = "opsuser" + "." + "phase_lock";
	public static final String P_SECURITY_TABLE = "opsuser" + "." + "phase_security";
	
	/**
	 * These mutable static names start as the S_ set; constructing any Database switches them all,
	 * for every caller, to the P_ set.
	 */
	public static String USER = S_USER;
	public static String PHASE_TABLE = S_PHASE_TABLE;
	public static String PHASE_DATA_TABLE = S_PHASE_DATA_TABLE;
	public static String LOCK_TABLE = S_LOCK_TABLE;
	public static String SECURITY_TABLE = S_SECURITY_TABLE;
	
	public Database()
	{
		USER = P_USER;
		PHASE_TABLE = P_PHASE_TABLE;
		PHASE_DATA_TABLE = P_PHASE_DATA_TABLE;
		LOCK_TABLE = P_LOCK_TABLE;
		SECURITY_TABLE = P_SECURITY_TABLE;
	}
	
	/**
	 * All queries and updates go to the server named "adbs", and any exception reaches the caller
	 * as thrown.
	 */
	private static ResultSet executeQuery(String query)
	throws Exception
	{
		try
		{
			return(DbServer.getDbServer("adbs").executeQuery(query));
		}
		catch(Exception e)
		{
			throw(e);
		}
	}
	
	private static int executeUpdate(String query)
	throws Exception
	{
		try
		{
			return(DbServer.getDbServer("adbs").executeUpdate(query));
		}
		catch(Exception e)
		{
			throw(e);
		}
	}
	
	public static Vector getPhase()
	throws Exception
	{
		Vector phase = new Vector();
	
		try
		{
			// Reads five id ranges of 100 (0–99, 100–199, …, 400–499). Range 0 is ordered by id
			// and the others by tstart, and each row adds an int[6] of its first six columns.
			for(int i=0; i<5; i++)
			{
				ResultSet rs = executeQuery(selectPhaseRangeSql(i));
				while(rs.next())
				{
					int p[] = new int[6];
					for(int j=0; j<p.length; j++)
						p[j] = rs.getInt(j+1);
					phase.add(p);
				}
			}
			return(phase);
		}
		catch(Exception e)
		{
			throw(e);
		}
	}
	
	public static int[] getPhase(int index)
	throws Exception
	{
		// No matching row leaves all six values 0; if several rows match, the last one read wins.
		int phase[] = new int[6];
		
		try
		{
			ResultSet rs =executeQuery(Database.selectPhaseSql(index));
			while(rs.next())
			{
				for(int i=0; i<phase.length; i++)
					phase[i] = rs.getInt(i+1);
			}
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(phase);
	}
	
	public static int getPhaseCount()
	throws Exception
	{
		int count = 0;
		try
		{
			// The count is MAX(id) minus 9, so a largest id of 409 gives 400. An empty table gives
			// one NULL row, which getInt reads as 0, so the result is -9.
			ResultSet rs = executeQuery("SELECT MAX(id) FROM " + P_PHASE_TABLE);
			while(rs.next())
				count = rs.getInt(1) - 9;
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(count);
	}
	
	public static double[] getPhaseData(int index)
	throws Exception
	{
		// 900000 = 25 queries × 180 rows × 200 values.
		double phaseData[] = new double[900000];
		int iStep = 25;
		int iQuery = 4500 / iStep;
		try
		{
			// read the rows in iStep queries of iQuery rows, 200 values per row
			int iIndex = 0;
			for(int k=0; k<iStep; k++)
			{
				// Example: index 2, k 3 gives startID 10000 + 540 = 10540 and endID 10720. BETWEEN
				// is inclusive, so up to 181 rows can come back, and count stops reading after
				// 180. Missing rows leave zeros at the end and move later values forward, because
				// iIndex only advances for rows read.
				int startID = index*5000 + iQuery*k;
				int endID = startID + iQuery;
				int count = 0;
				ResultSet rs = executeQuery(selectPhaseDataSql(startID, endID));
				while(rs.next() && count++ < iQuery)
				{
					for(int i=0; i<200; i++)
					{
						// Column 1 holds the id, so the 200 values are columns 2 through 201.
						phaseData[iIndex] = rs.getDouble(i+2);
						iIndex++;
					}
				}
			}
		}
		catch(Exception e)
		{
			throw(e);
		}	
		
		return(phaseData);
	}
	
	public static void testInserts()
	{
		// Writes setup id 3 with tstart and tstop 123456, then rewrites its data block 15000–20000
		// with 900000 zeros from the new array. No transaction is used, and errors are only
		// printed.
		int id = 3;
		int tag = 123456;
		
		int iStep = 25;
		int iQuery = 4500 / iStep;
		double phaseData[] = new double[900000];
		
		System.out.println((new Date()) + " Starting Insert");
		
		try
		{		
			// The delete and the insert are sent as one update text, separated by ";".
			String sql = deletePhaseSql(id).concat(" " + insertPhaseSql(id, tag, tag, 4500, 0));
			executeUpdate(sql);
		
			sql = deletePhaseDataSql(5000*id, 5000*(id+1));
			DbServer.getDbServer("adbs").executeUpdate(sql);
			
			int iIndex = 0;
			for(int k=0; k<iStep; k++)
			{
				StringBuffer sbInsert = new StringBuffer();
				int startID = id*5000 + iQuery*k;
				for(int i=0; i<iQuery; i++)
				{
					sbInsert.append(" " + insertPhaseDataSql(startID+i, iIndex, phaseData));
					iIndex += 200;
				}
				
				DbServer.getDbServer("adbs").executeUpdate(sbInsert.toString());
			
			}
			
			System.out.println((new Date()) + " Completing Insert");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	public static void setPhase(int index, int tstart, int tstop, int resolution, int target)
	throws Exception
	{
		try
		{
			// Replaces the setup row by deleting and inserting in one update; the row's last
			// column is always written as 0.
			String sql = Database.deletePhaseSql(index).concat(" " + insertPhaseSql(index, tstart, tstop, resolution, target));
			executeUpdate(sql);
		}
		catch(Exception e)
		{
			throw(e);
		}
	}
	
	/**
	 * data must hold at least 900000 values: the last insert reads data[899800] through
	 * data[899999]. Ids id*5000 to id*5000+4999 are deleted, but only the first 4500 are written
	 * again.
	 */
	public static void setPhaseData(int id, double[] data)
	throws Exception
	{
		int iStep = 25;
		int iQuery = 4500 / iStep;
		try
		{			
			// The delete and the 25 insert batches run in one transaction, so they commit
			// together. On failure a rollback is tried, its own error is ignored, and the first
			// exception is rethrown.
			executeUpdate("BEGIN TRAN ");
			
			executeUpdate(deletePhaseDataSql(5000*id, 5000*(id+1) - 1));
			
			int iIndex = 0;
			for(int k=0; k<iStep; k++)
			{
				StringBuffer sbInsert = new StringBuffer();
			
				int startID = id*5000 + iQuery*k;
				for(int i=0; i<iQuery; i++)
				{
					// Each row carries 200 values written as float text, so precision beyond float
					// is lost on storage.
					sbInsert.append(" " + insertPhaseDataSql(startID+i, iIndex, data));
					iIndex += 200;
				}
			
				executeUpdate(sbInsert.toString());
			}
			
			executeUpdate(" COMMIT TRAN");
		}
		catch(Exception e)
		{
			try
			{
				executeUpdate(" ROLLBACK TRAN");
			}
			catch(Exception re)
			{
			}
			throw(e);
		}
	}
		
	public static String[][] getLocks()
	throws Exception
	{
		// No rows give a zero-length array.
		String locks[][] = new String[0][5];
		
		try
		{
			Vector lock_v = new Vector();
			ResultSet rs = executeQuery(selectAllLockSql());
			while(rs.next())
			{
				String lock[] = new String[]{"", "", "", "", ""};
				for(int i=0; i<lock.length; i++)
					lock[i] = i<2 ? rs.getString(i+1).trim() : ""+rs.getInt(i+1);
				lock_v.add(lock);
			}

			
			locks = new String[lock_v.size()][5];
			for(int i=0; i<locks.length; i++)
				locks[i] = (String[])lock_v.get(i);
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(locks);
	}
	
	public static long getLock(String lockID, String user, long time)
	throws Exception
	{
		long gotLock = 0;
		
		try
		{
			// The time in milliseconds is cut to whole seconds as an int for the query. The
			// reply's first column is turned back into milliseconds, and the result stays 0 when
			// no row comes back.
			ResultSet rs = executeQuery(getLockSql(lockID, user, (int)(time/1000)));
			while(rs.next())
				gotLock = 1000L*rs.getInt(1);
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(gotLock);
	}
	
	public static void releaseLock(String lockID, String user)
	throws Exception
	{
		try
		{
			executeUpdate(deleteLockSql(lockID, user));
		}
		catch(Exception e)
		{
			throw(e);
		}
	}
	
	public static void releaseAllLocks(String user)
	throws Exception
	{
		try
		{
			executeUpdate(deleteAllLocksSql(user));
		}
		catch(Exception e)
		{
			throw(e);
		}
	}
	
	public static void updateLock(String lockID, long time)
	throws Exception
	{
		try
		{
			// The time is truncated to whole seconds, so 1234567 ms is stored as 1234.
			executeUpdate(updateLockSql(lockID, (int)(time/1000)));
		}
		catch(Exception e)
		{
			throw(e);
		}
	}
	
	public static String getWhoLock(String lockID)
	throws Exception
	{
		String who = "";
		
		try
		{
			// No row leaves "", and with several rows the last one read wins.
			ResultSet rs = executeQuery(selectWhoLockSql(lockID));
			while(rs.next())
				who = rs.getString(1).trim();
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(who);
	}
	
	public static long getUpdateLock(String lockID)
	throws Exception
	{
		long value = 0;
		
		try
		{
			ResultSet rs = executeQuery(selectUpdateLockSql(lockID));
			// The stored seconds are returned as milliseconds, or 0 when no row matches.
			while(rs.next())
				value = 1000L*rs.getInt(1);
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(value);
	}
	
	public static String[] getSecurity()
	throws Exception
	{
		String names[] =  new String[]{""};
		
		try
		{
			Vector names_v = new Vector();
			ResultSet rs = executeQuery(selectAllSecuritySql());
			while(rs.next())
				names_v.add(rs.getString(1).trim());
		
			// No rows give a zero-length array.
			names = new String[names_v.size()];
			for(int i=0; i<names.length; i++)
				names[i] = ((String)names_v.get(i)).trim();
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(names);
	}
	
	public static String[] getSecurity(String username)
	throws Exception
	{
		// {"99", ""} is returned when no row matches the name; otherwise the level as text and the
		// trimmed second column.
		String security[] = new String[]{"99", ""};
		
		try
		{
			Vector names_v = new Vector();
			ResultSet rs = executeQuery(selectSecuritySql(username));
			while(rs.next())
			{
				security[0] = ""+rs.getInt(1);
				security[1] = ""+(rs.getString(2).trim());
			}			
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(security);
	}
	
	public static int getSecurityLevel(String who)
	throws Exception
	{
		// 99 is returned when no row matches.
		int level = 99;
		try
		{
			Vector names_v = new Vector();
			ResultSet rs = executeQuery(selectLevelSecuritySql(who));
			while(rs.next())
				level = rs.getInt(1);
		}
		catch(Exception e)
		{
			throw(e);
		}
		
		return(level);
	}
	
	/**
	 * "SELECT * FROM phase_setup ORDER BY id;"
	 */
	private static String selectPhaseSql()
	{
		return(" SELECT * FROM ".concat(P_PHASE_TABLE).concat(" ORDER BY id"));
	}
	
	private static String selectPhaseRangeSql(int index)
	{
		// Example: index 2 gives "SELECT * FROM opsuser.phase_setup WHERE id BETWEEN 200 AND 299
		// ORDER BY tstart".
		return(    "SELECT * FROM "
			.concat(P_PHASE_TABLE)
			.concat(" WHERE id BETWEEN ").concat(""+(100*index))
			.concat(" AND ").concat(""+((100*index)+99))
			.concat(" ORDER BY ").concat(index==0 ? "id" : "tstart"));
	}
	
	/**
	 * "SELECT * FROM phase_setup WHERE id = 0"
	 */
	private static String selectPhaseSql(int index)
	{
		return("SELECT * FROM ".concat(P_PHASE_TABLE).concat(" WHERE id = " + index));
	}
	
	/**
	 * "INSERT INTO phase_setup VALUES( #, #, #, #, #, 0 ) ;"
	 */
	private static String insertPhaseSql(int id, int tstart, int tstop, int resolution, int target)
	{
		return(    "INSERT INTO "
			.concat(P_PHASE_TABLE)
			.concat(" VALUES( " + id)
			.concat(" , " + tstart)
			.concat(" , " + tstop)
			.concat(" , " + resolution)
			.concat(" , " + target)
			.concat(" , 0 ) ; "));
	}
	
	/**
	 * "DELETE FROM phase_setup WHERE id = 0 ; "
	 */
	private static String deletePhaseSql(int id)
	{
		return("DELETE FROM ".concat(P_PHASE_TABLE).concat(" WHERE id = " + id + " ; "));
	}
	
	/**
	 * "SELECT * FROM phase_data WHERE id BETWEEN 0 AND 5500 ORDER BY id;"
	 */
	private static String selectPhaseDataSql(int startID, int endID)
	{
		return(    "SELECT * FROM "
			.concat(P_PHASE_DATA_TABLE)
			.concat(" WHERE id BETWEEN " + startID)
			.concat(" AND " + endID)
			.concat(" ORDER BY id"));
	}
	
	/**
	 * "INSERT INTO phase_data VALUES( #, #.#, #.#, ......, #.# ) ; "
	 */
	private static String insertPhaseDataSql(int phaseID, int startIndex, double[] phaseData)
	{
		// Builds one INSERT for one row with 200 values starting at startIndex; callers join 180
		// of these into one batch.
		String sql = 
		    	"INSERT INTO "
			.concat(P_PHASE_DATA_TABLE)
			.concat(" VALUES( " + phaseID);
			
		StringBuffer sb = new StringBuffer(sql);			
			
		int iCount = 200;
		for(int i=0; i<iCount; i++)
			sb.append(" , " + (float)phaseData[startIndex+i]);

		sb.append(" ) ; ");
		
		return(sb.toString());
	}
	
	/**
	 * "DELETE FROM phase_data WHERE id BETWEEN 0 AND 5500"
	 */
	private static String deletePhaseDataSql(int startID, int endID)
	{
		return("DELETE FROM "
			.concat(P_PHASE_DATA_TABLE)
			.concat(" WHERE id BETWEEN " + startID)
			.concat(" AND " + endID));
	}
	
	/**
	 * "SELECT * FROM phase_lock ;"
	 */
	private static String selectAllLockSql()
	{
		return("SELECT * FROM ".concat(P_LOCK_TABLE));
	}
	
	private static String getLockSql(String lockID, String user, int updateID)
	{
		return(null);
	}
	
	/**
	 * "SELECT whoID FROM phase_lock WHERE lockID = 'resize' ;"
	 */
	private static String selectWhoLockSql(String lockID)
	{
		// String values in these builders are passed through DbServer.PQLQuote before being placed
		// in the SQL text.
		return("SELECT whoID FROM ".concat(P_LOCK_TABLE).concat(" WHERE lockID = ").concat(DbServer.PQLQuote(lockID)));
	}
	
	/**
	 * "SELECT updateID FROM phase_lock WHERE lockID = 'resize' ;"
	 */
	private static String selectUpdateLockSql(String lockID)
	{
		return("SELECT updateID FROM ".concat(P_LOCK_TABLE).concat(" WHERE lockID = ").concat(DbServer.PQLQuote(lockID)));
	}
	
	private static String updateLockSql(String lockID, int updateID)
	{
		// updateID is placed as a bare integer and lockID as a quoted string.
		return("UPDATE ".concat(P_LOCK_TABLE).concat(" SET updateID = ").concat(updateID+" WHERE lockID = ").concat(DbServer.PQLQuote(lockID)));
	}
	
	/**
	 * "DELETE FROM phase_lock WHERE lockID = 'resize' AND whoID = null ;"
	 */
	private static String deleteLockSql(String lockID, String who)
	{
		return("DELETE FROM ".concat(P_LOCK_TABLE).concat(" WHERE lockID = ").concat(DbServer.PQLQuote(lockID)).concat(" AND whoID = ").concat(DbServer.PQLQuote(who)));
	}
	
	private static String deleteAllLocksSql(String who)
	{
		return("DELETE FROM ".concat(P_LOCK_TABLE).concat(" WHERE whoID = ").concat(DbServer.PQLQuote(who)));
	}
	
	/**
	 * "SELECT levelID, password FROM phase_security WHERE name = 'name' ;"
	 */
	private static String selectSecuritySql(String name)
	{
		return("SELECT levelID, password FROM ".concat(P_SECURITY_TABLE).concat(" WHERE name = ").concat(DbServer.PQLQuote(name)));
	}
	
	/**
	 * "SELECT name FROM phase_security ORDER BY name ;"
	 */
	private static String selectAllSecuritySql()
	{
		return("SELECT name FROM ".concat(P_SECURITY_TABLE).concat(" ORDER BY name"));
	}
	
	/**
	 * "SELECT levelID FROM phase_security WHERE name = 'name' ;"
	 */
	private static String selectLevelSecuritySql(String who)
	{
		return("SELECT levelID FROM ".concat(P_SECURITY_TABLE).concat(" WHERE name = ").concat(DbServer.PQLQuote(who)));
	}
	
	/**
	 * "DELETE FROM phase_security WHERE name = 'name'"
	 */
	private static String deleteSecuritySql(String name)
	{
		return("DELETE FROM ".concat(P_SECURITY_TABLE).concat(" WHERE name = ").concat(DbServer.PQLQuote(name)));
	}

	/**
	 * "INSERT INTO phase_security VALUES( #, 'name', 'password' )"
	 */
	private static String insertSecuritySql(int level, String name, String password)
	{
		return(    "INSERT INTO "
			.concat(P_SECURITY_TABLE)
			.concat(" VALUES( ").concat(level+" , ")
			.concat(DbServer.PQLQuote(name)+" , ")
			.concat(DbServer.PQLQuote(password)+" )"));
	}
	
}
