/*
 * Static queries and inserts against the enclosure status views, each going through the adbs
 * DbServer under one account. Status changes are recorded by inserting new timestamped rows rather
 * than updating, so an enclosure's current status is its newest row, found by getCurrentEntries,
 * while getMaxModifiedDate reports when any of the three views last changed.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Database access for enclosure statuses. 
 * The private static finals at the top of this class specify important database information 
 * and must match the database exactly.
 * 
 */
class EnclosureStatusDB implements DbServer.Constants
{   
	// THESE MUST MATCH THE DATABASE EXACTLY
	private static final String DB_ACCOUNT_NAME = "ENCSTAT";		
	private static final String ENTRIES_S = "apvdb.esdata.enclosure_status_entries";		
	private static final String ENCLOSURES_S = "apvdb.esdata.enclosure_status_enclosures";		
	private static final String STATUSES_S = "apvdb.esdata.enclosure_status_statuses";		
	private static final String ENTRIES_P = "esdata.v_enclosure_status_entries";		
	private static final String ENCLOSURES_P = "esdata.v_enclosure_status_enclosures";		
	private static final String STATUSES_P = "esdata.v_enclosure_status_statuses";

	/**
	 * Wraps both ids in one-element arrays so a single insert goes through the same loop as a
	 * batch.
	 */
	static void addEntry(Integer enclosureId, Integer statusId) throws SQLException
	{
        addEntries(new Integer[] {enclosureId}, new Integer[] {statusId});
	}
	
    static void addEntries(Integer[] enclosureIds, Integer[] statusIds) throws SQLException
    {
        Connection con = DbServer.getDbServer("adbs").getConnection(DB_ACCOUNT_NAME);
        
        try
        {
            // Pairs ids by index and stops at the shorter array, so extra ids in the longer one
            // are ignored; empty arrays insert nothing but still open and close a connection.
            for(int i=0; i<enclosureIds.length && i < statusIds.length; i++)
            {
                // Each row's modified_date comes from the database clock, which getMaxModifiedDate
                // and getCurrentEntries later compare.
                PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO " + ENTRIES_P + " (modified_date, enclosure_id, status_id) VALUES (CURRENT_TIMESTAMP, ?, ?)");
                // setInt unboxes the Integer, so a null id throws NullPointerException before that
                // row is inserted.
                ps.setInt(1, enclosureIds[i]);
                ps.setInt(2, statusIds[i]);
                ps.executeUpdate();                
            }            
        }
        finally
        {
            // Closing in finally returns the connection even when an insert throws.
            con.close();
        }
    }

    static Timestamp getMaxModifiedDate() throws SQLException
    {
        // Takes the newest modified_date of each view and then the newest of those three, so a
        // change to any entry, enclosure or status advances the result.
        String query =  "SELECT MAX(dates.modified_date) AS \"max_modified_date\" FROM " +
                        "(SELECT MAX(" + ENTRIES_P + ".modified_date) AS \"modified_date\" FROM " + ENTRIES_P + " " +
                        "UNION ALL SELECT MAX(" + ENCLOSURES_P + ".modified_date) AS \"modified_date\" FROM " + ENCLOSURES_P + " " + 
                        "UNION ALL SELECT MAX(" + STATUSES_P + ".modified_date) AS \"modified_date\" FROM " + STATUSES_P + ") dates";
        
        CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(DB_ACCOUNT_NAME, query);
        
        if(rs.next()) 
            return rs.getTimestamp("max_modified_date");
        
        // Reached only if the query yields no row; the epoch value is older than any real date.
        return new Timestamp(0);
    }
	
	static CachedResultSet getCurrentEntries() throws SQLException
	{
		// The correlated subquery keeps, for each enclosure, the entry whose modified_date equals
		// that enclosure's newest, so entries for enclosure 3 at 09:00 and 10:00 yield only the
		// 10:00 row; two entries sharing the newest date would both be returned, and the inner
		// joins drop entries whose enclosure or status is missing.
		String query =	"SELECT entries1.entry_id, " + 
						"entries1.enclosure_id, " + 
						ENCLOSURES_P + ".enclosure_name, " + 
						"entries1.status_id, " + 
						STATUSES_P + ".status_name, " + 
						"entries1.modified_date " + 						
						"FROM " + ENTRIES_P + " entries1 " +
						"INNER JOIN " + ENCLOSURES_P + " ON " + ENCLOSURES_P + ".enclosure_id = entries1.enclosure_id " +
						"INNER JOIN " + STATUSES_P + " ON " + STATUSES_P + ".status_id = entries1.status_id " +
						"WHERE entries1.modified_date IN (" +						
							"SELECT MAX(entries2.modified_date) " + 
							"FROM " + ENTRIES_P + " entries2 " + 
							"WHERE entries1.enclosure_id = entries2.enclosure_id) " +
						"ORDER BY " + ENCLOSURES_P + ".enclosure_id ASC"; 			
		return DbServer.getDbServer("adbs").executeQuery(DB_ACCOUNT_NAME, query);
	}
	
	static CachedResultSet getAllEntries() throws SQLException
	{
		// Returns every entry, newest first, joined to enclosure and status names; unlike
		// getCurrentEntries it keeps the full history.
		String query =	"SELECT " + ENTRIES_P + ".entry_id, " +		
						ENTRIES_P + ".enclosure_id, " + 
						ENCLOSURES_P + ".enclosure_name, " + 
						ENTRIES_P + ".status_id, " + 
						STATUSES_P + ".status_name, " + 
						ENTRIES_P + ".modified_date " + 
						"FROM " + ENTRIES_P + " " +
						"INNER JOIN " + ENCLOSURES_P + " ON " + ENCLOSURES_P + ".enclosure_id = " + ENTRIES_P + ".enclosure_id " +
						"INNER JOIN " + STATUSES_P + " ON " + STATUSES_P + ".status_id = " + ENTRIES_P + ".status_id " +
		 				"ORDER BY " + ENTRIES_P + ".modified_date DESC";		
		return DbServer.getDbServer("adbs").executeQuery(DB_ACCOUNT_NAME, query);
	}
	
	static CachedResultSet getAllEnclosures() throws SQLException
	{
		String query =	"SELECT * " +
						"FROM " + ENCLOSURES_P + " " +
		 				"ORDER BY " + ENCLOSURES_P + ".enclosure_name ASC";
		return DbServer.getDbServer("adbs").executeQuery(DB_ACCOUNT_NAME, query);	
	}
	
	static CachedResultSet getAllStatuses() throws SQLException
	{
		String query =	"SELECT * " +						
						"FROM " + STATUSES_P + " " +
		 				"ORDER BY " + STATUSES_P + ".status_name ASC";		
		return DbServer.getDbServer("adbs").executeQuery(DB_ACCOUNT_NAME, query);
	}
}
