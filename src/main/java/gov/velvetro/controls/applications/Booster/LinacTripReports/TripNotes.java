package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** TripNotes:  store and retrieve information from the database */
public class TripNotes implements DbServer.Constants {

    private String defaultTableQuery = "SELECT * FROM appdb.waller.LinacTripNotes ORDER BY entry ASC";
    private String defaultTableQuery_P = "SELECT * FROM waller.LinacTripNotes ORDER BY entry ASC";
    private String tableQueryA = "SELECT noteDate, system, notes FROM appdb.waller.LinacTripNotes WHERE report='%s'";
    private String tableQueryB = " AND system IN(%s)";
    private String tableQueryC = " AND noteDate BETWEEN '%s' AND '%s' ORDER BY noteDate ASC";
   
    /**
     * The _P templates leave quotes out. Values must already be quoted by DbServer.PQLQuote before
     * formatting.
     */
    private String tableQueryA_P = "SELECT noteDate, system, notes FROM waller.LinacTripNotes WHERE report=%s ";
    private String tableQueryC_P = " AND noteDate BETWEEN %s AND %s ORDER BY noteDate ASC";
    private String tableErrorMessage = "Error reading Linac Trip Notes database: ";

    //result set of the last query
    private CachedResultSet resultSet = null;


    //row count of the last query
    private int initialEndRow = 0;

    private String tableQuery1;
    private String tableQuery2;
    private String tableQuery3;

    public TripNotes() {     }

    /**
     * Query an database table
     * @param q database table query
     * @param msg1 message for database error
     */
    private CachedResultSet queryDB(String q, String msg1) {
        CachedResultSet np = null;
        try {
            // Returns null after logging if the query throws SQLException.
            DbServer d = DbServer.getDbServer("adbs");
            np = d.executeQuery(q);
        } catch(SQLException sqle) {
               ControlsApplication.ApplicationLog(msg1+sqle.getMessage());
            }
        return np;
    }

    /** Get all records in the Linc Trip Notes table */
    private void getDB() {
        resultSet = queryDB(defaultTableQuery_P, tableErrorMessage);
        if(resultSet != null)
           initialEndRow = resultSet.getRowCount();
        else 
            initialEndRow = 0;
    }

    /**
     * Get selected records in the Lian Trip Notes table
     * @param cs query string of records to retrieve
     */
    private void getDBSelection(String cs) {
        // Replaces the result set and row count from any earlier query.
        resultSet = queryDB(cs, tableErrorMessage);
        if(resultSet != null) 
           initialEndRow = resultSet.getRowCount();
        else 
            initialEndRow = 0;
    }

    /**
     * Build the notes of a report, keyed by note date
     * @param rpt  report name
     * @param sysList list of selected systems for the report
     * @param fromDate date to retrieve a time stamped report
     * @param toDate to retrieve a time stamped report
     */   
     public TreeMap <Date, Map <String, String>> makeNotes(String rpt, List <String> sysList,
            String fromDate, String toDate) {

        String systemList = null;
        boolean set = false;

        //Set query string
        tableQuery1 = String.format(tableQueryA_P, DbServer.PQLQuote(rpt));
        // Date strings are passed through as given. BETWEEN includes both ends of the range.
        tableQuery3 = String.format(tableQueryC_P, DbServer.PQLQuote(fromDate), DbServer.PQLQuote(toDate));
    
        // Builds the comma-separated, quoted values for the IN clause.
        for(String s: sysList) {
            if(set == false ) {
               systemList = DbServer.PQLQuote(s);
               set = true; 
            }
            systemList += "," + DbServer.PQLQuote(s);
        }
        tableQuery2 = String.format(tableQueryB, systemList);

        //get linac trip selected records
        getDBSelection(tableQuery1 + tableQuery2 + tableQuery3);

        //put note date as key and list of notes in value
        TreeMap <Date, Map<String, String>> entryList = new TreeMap<Date, Map<String,String>>();

        // Rows come back ordered by noteDate. Rows with the same timestamp merge into one map.
        while(resultSet != null && resultSet.next()) {
            //create key from time stamp
            Timestamp nDate = resultSet.getTimestamp("noteDate"); 
            String system = resultSet.getString("system");
            String notes = resultSet.getString("notes");

            // For a repeated timestamp only the system is added, and the first row's notes are
            // kept.
            if(entryList.containsKey(nDate)) {
              entryList.get(nDate).put(system, system);
            }
            else {
                // Key "Note" holds the text. Every other key is a system name mapped to itself,
                // sorted by name.
                Map<String,String> m = new TreeMap<String, String>();
                m.put("Note", notes);
                m.put(system, system);
                entryList.put(nDate, m);
            }
        }
        return entryList;
    }
}
