/*
 * Stores and reads the FSM repository in SQL tables through static methods: tree nodes, saved file
 * text split into fixed-width chunks across rows, and launch records with start, heartbeat and
 * completion times. Every public method builds its SQL by string concatenation, quoting text
 * values with Util.pQLQuote, and runs it through executeQuery_p or executeUpdate_p on the server
 * returned by DbServer.getDbServer("adbs"). write and load are a pair: write escapes double quotes
 * and spreads the text over rows ordered by rowID, and load joins those rows back and restores the
 * quotes. updateLaunch sets the timestamps, in seconds, that isRunning and getLaunched read.
 */
package gov.velvetro.controls.applications.fsmx.repository;

import gov.velvetro.controls.applications.fsm.repository.FsmRepository;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class DatabaseManager implements DbServer.Constants, Serializable {
	
	
	/**
	 * These names appear in some error messages and in strings built by write and updateLaunch;
	 * every statement that is actually executed uses the _p tables below.
	 */
	public static final String NODE_TABLE			= "appdb.fsmuser.fsm_nodes";
	public static final String REPOSITORY_TABLE		= "appdb.fsmuser.fsm_repository";
	public static final String LAUNCHED_TABLE		= "appdb.fsmuser.fsm_launched";
	
	public static final String NODE_TABLE_p			= "fsmdata.fsm_nodes";
	public static final String REPOSITORY_TABLE_p	= "fsmdata.fsm_repository";
	public static final String LAUNCHED_TABLE_p		= "fsmdata.fsm_launched";
	

	
	/**
	 * Runs a query on ADBS; the public methods use executeQuery_p instead.
	 */
	private static ResultSet executeQuery(String query) throws Exception {
		ResultSet resultSet = null;
		try 
		{
			resultSet = ADBS.executeQuery(query);
			return resultSet;
		} 
		catch (Exception e) 
		{
			throw e;
		} 
	}
	
	
	/**
	 * Looks up the server registered as adbs on every call and hands its ResultSet back to the
	 * caller, which reads it row by row.
	 */
	private static ResultSet executeQuery_p(String query) throws Exception {
		ResultSet resultSet = null;
		try 
		{
			resultSet = DbServer.getDbServer( "adbs" ).executeQuery( query );
			return resultSet;
		} 
		catch (Exception e) 
		{
			throw e;
		} 
	}
	
	
	private static int executeUpdate(String query) throws Exception {
		int resultCount = 0;
		try 
		{
			resultCount = ADBS.executeUpdate(query);
			return resultCount;
		} 
		catch (Exception e) 
		{
			throw e;
		} 
	}
	
	
	/**
	 * Returns the affected row count; callers treat 0 as failure and throw.
	 */
	private static int executeUpdate_p(String query) throws Exception 
	{
		int resultCount = 0;
		try 
		{
			resultCount = DbServer.getDbServer( "adbs" ).executeUpdate( query );
			return resultCount;
		} 
		catch (Exception e) 
		{
			throw e;
		} 
		
	}
	
	/**
	 * Returns one string per node-table row, joining its first six columns with colons in the
	 * order addNode writes them: parentID, nodeID, name, protection, then two further columns.
	 */
	public static List<String> loadNodes() throws Exception {
		try {
			List<String> list = new LinkedList<String>();
			String query = "SELECT * FROM " + NODE_TABLE_p;
			ResultSet rs = executeQuery_p(query);
			while (rs.next()) {
				list.add(rs.getInt(1) + ":" + rs.getInt(2) + ":" + rs.getString(3).trim() + ":" + rs.getInt(4) + ":" + rs.getInt(5) + ":" + rs.getString(6).trim());
			}
			
			return list;
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static List<String> loadFilePaths() throws Exception {
		try {
			List<String> list = new LinkedList<String>();
			// DISTINCT collapses the many chunk rows of one saved file into a single path entry.
			String query = "SELECT DISTINCT pathID FROM " + REPOSITORY_TABLE_p;
			ResultSet rs = executeQuery_p(query);
			while (rs.next()) {
				list.add(rs.getString(1).trim());
			}
			
			return list;
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static void addNode(FsmRepository.Node node) throws Exception
	{
		try 
		{
			// Values are positional, so their order must match the table's columns; the fifth
			// column always starts at 0.
			String statement = "INSERT INTO " + NODE_TABLE_p + " VALUES( " 
									+ node.parentID + "," 
									+ node.nodeID + "," 
									+ Util.pQLQuote(node.name) + ","
									+ node.protection + ","
									+ 0 + ","
									+ Util.pQLQuote("")
									+ " )";
			int rc = executeUpdate_p(statement);
			// A zero count means no row was inserted, so the message always shows 0.
			if (rc == 0) throw new Exception("ERROR: Adding Node To " + NODE_TABLE + " : " + Integer.toHexString(rc));
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static void removeNode(FsmRepository.Node node) throws Exception
	{
		try {
			// Both IDs must match, so a node is identified by its parent and its own ID together;
			// if no row matches, the count is 0 and the method throws.
			String statement = "DELETE FROM " + NODE_TABLE_p + " WHERE parentID = " + node.parentID + " AND nodeID = " + node.nodeID;
			int rc = executeUpdate_p(statement);
			if (rc == 0) throw new Exception("ERROR: Removing Node From " + NODE_TABLE + " : " + Integer.toHexString(rc));
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static boolean isRunning(String persistentID) throws Exception {
		try {		
			// If several repository rows match, the loop keeps the last pathID; all chunk rows of
			// one file share the same one.
			String query = "SELECT pathID FROM " + REPOSITORY_TABLE_p + " WHERE persistentID = " + Util.pQLQuote(persistentID);
			ResultSet rs = executeQuery_p(query);
			String pathID = "";
			while (rs.next()) {
				pathID = rs.getString(1);
			}
			// Only the first row is read, so with ORDER BY started the earliest launch of that
			// path decides the answer.
			query = "SELECT started, updated, completed FROM " + LAUNCHED_TABLE_p + " WHERE pathID = " + Util.pQLQuote(pathID) + " ORDER BY started";
			rs = executeQuery_p(query);
			
			if (rs.next() == false) {
				return false;
			} else {
				// For example started 100, updated 160, completed 0 gives true; once updateLaunch
				// sets completed, the result is false.
				int started = rs.getInt(1);
				int updated = rs.getInt(2);
				int completed = rs.getInt(3);
				// Running means completed is 0, and updated is both set and later than started.
				return (completed == 0 && started > 0 && updated > 0 && updated > started);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static String load(String pathID) throws Exception {
		try {
			StringBuilder buffer = new StringBuilder();
			// Ordering by rowID puts the chunk rows back in the order write produced them.
			String query = "SELECT * FROM " + REPOSITORY_TABLE_p + " WHERE pathID = " + Util.pQLQuote(pathID) + " ORDER BY rowID ";
			ResultSet rs = executeQuery_p(query);
			// Columns 1 to 7 hold the metadata write inserts (pathID, nameID, persistentID,
			// created, modified, owner, rowID), so the ten text chunks are columns 8 to 17.
			int fieldCount = 10;
			while(rs.next()) {
				for (int i = 0; i < fieldCount; i++ ) {
					buffer.append(rs.getString(8+i));
				}
			}
			// Undoes write's replacement of each double quote with <QUOTE>.
			return buffer.toString().replace("<QUOTE>", "\"");
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static String load(int persistentID) throws Exception {
		try {
			StringBuilder buffer = new StringBuilder();
			// Same as load(String), but it selects rows by the numeric persistentID column.
			String query = "SELECT * FROM " + REPOSITORY_TABLE_p + " WHERE persistentID = " + persistentID + " ORDER BY rowID ";
			ResultSet rs = executeQuery_p(query);
			int fieldCount = 10;
			while(rs.next()) {
				for (int i = 0; i < fieldCount; i++ ) {
					buffer.append(rs.getString(8+i));
				}
			}
			return buffer.toString().replace("<QUOTE>", "\"");
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static void write(String pathID, FsmRepository.SavedStatistics statistics ,String fileString) throws Exception 
	{
		try 
		{
			StringBuilder buffer = new StringBuilder();
			StringBuilder buffer_p = new StringBuilder();
			// Each row carries 10 chunks of 80 characters, which is 800 characters per row. A
			// 1000-character text becomes two rows, and the second holds chunks of 80, 80 and 40
			// characters followed by seven empty strings.
			int fieldCount = 10;
			int fieldLength = 80;
			// Double quotes are stored as <QUOTE> so they never appear inside the SQL text; load
			// reverses this.
			fileString = fileString.replace("\"", "<QUOTE>");
			int length = fileString.length();
			int index = 0;
			int rowID = 1;
			buffer.append("DELETE ");
			buffer.append( REPOSITORY_TABLE );
			buffer.append(" WHERE pathID =  ");
			buffer.append( quoted(pathID));
			buffer.append("  ");
			
			// The DELETE and every INSERT are joined into one string and sent in a single
			// executeUpdate_p call, with the delete of the earlier rows for pathID placed ahead of
			// the inserts.
			buffer_p.append("DELETE FROM ");
			buffer_p.append( REPOSITORY_TABLE_p );
			buffer_p.append(" WHERE pathID =  ");
			buffer_p.append( Util.pQLQuote(pathID));
			buffer_p.append("  ");
			
			// The file text is split into rows of fieldCount columns, fieldLength characters each
			boolean done = false;
			// The loop body runs at least once, so an empty text still writes one row of ten empty
			// chunks.
			while (!done)
			{
				buffer.append( "INSERT INTO " + REPOSITORY_TABLE + " VALUES( ");
				buffer.append( quoted(pathID));
				buffer.append(",");
				buffer.append( quoted(statistics.nameID));
				buffer.append(",");
				buffer.append( statistics.persistentID);
				buffer.append(",");
				buffer.append( statistics.created );
				buffer.append(",");
				buffer.append( statistics.modified );
				buffer.append(",");
				buffer.append( quoted(statistics.owner));
				buffer.append(",");
				buffer.append( rowID++);
				
				buffer_p.append( "INSERT INTO " + REPOSITORY_TABLE_p + " VALUES( ");
				buffer_p.append( Util.pQLQuote(pathID));
				buffer_p.append(",");
				buffer_p.append( Util.pQLQuote(statistics.nameID));
				buffer_p.append(",");
				buffer_p.append( statistics.persistentID);
				buffer_p.append(",");
				buffer_p.append( statistics.created );
				buffer_p.append(",");
				buffer_p.append( statistics.modified );
				buffer_p.append(",");
				buffer_p.append( Util.pQLQuote(statistics.owner));
				buffer_p.append(",");
				buffer_p.append( rowID++);
				
				for (int i = 0; i < fieldCount; i++)
				{
					// Past the end of the text the remaining columns get empty strings, and the
					// last real chunk may be shorter than 80.
					String entry =(index < length) ?  fileString.substring(index, Math.min(index + fieldLength, length)) : "";
					index += fieldLength;
					buffer.append(",");
					buffer.append( quoted(entry) );
					buffer_p.append(",");
					buffer_p.append( Util.pQLQuote(entry) );
				}
				buffer.append(")");
				buffer_p.append(")");
				// index advances by 800 per row, and done becomes true once index reaches the text
				// length.
				done = (index >= length) ? true : false;
			}
			
			
			int rc = executeUpdate_p(buffer_p.toString());
			// rc is the count reported for the combined statement; 0 raises an exception.
			if (rc == 0) throw new Exception("ERROR: Writing Display To " + REPOSITORY_TABLE_p + " : " + Integer.toHexString(rc));
		} 
		catch (Exception e) 
		{
			throw e;
		}
		
	}
	
	public static void delete(String pathID) throws Exception
	{
		try {
			// Removes every chunk row of the file; a pathID with no rows gives a count of 0 and
			// throws.
			String statement = "DELETE FROM " + REPOSITORY_TABLE_p + " WHERE pathID = " + Util.pQLQuote(pathID);
			int rc = executeUpdate_p(statement);
			if (rc == 0) throw new Exception("ERROR: Deleting Display From " + REPOSITORY_TABLE_p + " : " + Integer.toHexString(rc));
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * update takes precedence over done, and when both are false a new launch row is inserted.
	 * statistics is read only in the insert branch, so callers may pass null for the other two.
	 */
	public static void updateLaunch(String launchID, boolean update, boolean done, FsmRepository.LaunchedStatistics statistics) throws Exception {
		try {
			String statement = "";
			String statement_p = "";
			if (update) {
				statement		= " UPDATE " + LAUNCHED_TABLE	+ " SET updated = "		+ (System.currentTimeMillis()/1000L) + " WHERE launchID = " + '"' + launchID + '"';
				// Timestamps are Unix seconds; isRunning compares them, and getLaunched scales
				// them to milliseconds.
				statement_p		= " UPDATE " + LAUNCHED_TABLE_p	+ " SET updated = "		+ (System.currentTimeMillis()/1000L) + " WHERE launchID = " + Util.pQLQuote(launchID);
			} else if (done) {
				statement		= " UPDATE " + LAUNCHED_TABLE	+ " SET completed = "	+ (System.currentTimeMillis()/1000L) + " WHERE launchID = " + '"' + launchID + '"';
				statement_p		= " UPDATE " + LAUNCHED_TABLE_p	+ " SET completed = "	+ (System.currentTimeMillis()/1000L) + " WHERE launchID = " + Util.pQLQuote(launchID) ;
			} else {
				statement		= " INSERT INTO " + LAUNCHED_TABLE + " VALUES( "	+ '"' + launchID + '"' + "," + '"' + statistics.path + '"'+ "," + (System.currentTimeMillis()/1000L) + "," + 0 + "," + 0 + "," + '"' + statistics.where + '"' + "," + '"' + " " + '"' + ") ";
				// A new launch starts with started set to now and updated and completed at 0,
				// which isRunning treats as not running until the first heartbeat update.
				statement_p		= " INSERT INTO " + LAUNCHED_TABLE_p + " VALUES( "	+ Util.pQLQuote(launchID) + "," + Util.pQLQuote(statistics.path) + "," + (System.currentTimeMillis()/1000L) + "," + 0 + "," + 0 + "," + Util.pQLQuote(statistics.where) + " ) ";
			}
				
			int rc = executeUpdate_p(statement_p);
			if (rc == 0) throw new Exception("ERROR: Updating " + LAUNCHED_TABLE_p + " : " + Integer.toHexString(rc));
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Takes millisecond bounds and converts them to the seconds stored in the table. Each row
	 * comes back comma-joined as path, started, updated, completed (scaled back to milliseconds)
	 * and where, with launchID left out.
	 */
	public static List<String> getLaunched(long start, long finish) {
		List<String> list = new LinkedList<String>();
		try {
			// A launch not yet completed has completed = 0, so it passes the completed <= finish
			// test for any non-negative finish.
			String query = "SELECT * FROM " + LAUNCHED_TABLE_p + " WHERE started >= " + (start/1000L) + " AND completed <= " + (finish/1000L) + " order by started";
			ResultSet rs = executeQuery_p(query);
			while (rs.next()) {
				list.add(rs.getString(2) + "," +(1000L*rs.getInt(3)) + "," + (1000L*rs.getInt(4)) + "," + (1000L*rs.getInt(5)) + "," + rs.getString(6));
			}
		} catch (Exception e) {
		}
		// Any database error is swallowed, so the caller gets an empty or partly filled list
		// rather than an exception.
		return list;
	}
	
	/**
	 * Wraps text in double quotes with no escaping; it is used only for the strings built with the
	 * non-_p table names.
	 */
	private static String quoted(String data) {
		return "\"" + data + "\"";
	}
}
