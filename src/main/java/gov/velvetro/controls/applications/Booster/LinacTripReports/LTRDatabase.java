package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;

/**
 * The Linac Trip Reports Database interface.  Domain specific.
 */
public class LTRDatabase implements DbServer.Constants {
    /** Common error message */
    private String tableErrorMessage = "Error reading Linac Trip Reports database: ";
    /** The main table PQL selection */
    private String querySelection = "SELECT " +
            "System,BitNumber,BitDescription,TripDate,TripCount from " +
            "appdb.tripadmin.Linac_TripReportCount " +
            "WHERE ReportType='%s' " +
            "ORDER BY System,BitNumber ASC";
    /** PostgreSQL version */
    private String qrySel_P = "SELECT " +
            "System,BitNumber,BitDescription,TripDate,TripCount from " +
            "tripadmin.Linac_TripReportCount " +
            "WHERE ReportType= %s " +
            "ORDER BY System,BitNumber ASC";
    /** The alarm/detail table PQL selection */
    private String alarmSelection = "SELECT " +
            "AlarmState,AlarmDate,AlarmTicks from " +
            "appdb.tripadmin.Linac_TripReportAlarm " +
            "WHERE ReportType='%s' " +
            "AND System='%s' " +
            "AND BitNumber='%s' " +
            "AND AlarmDate BETWEEN '%s' AND '%s' " +
            "ORDER BY AlarmDate ASC";
    /** PostgreSQL version */
    private String almSel_P = "SELECT " +
            "AlarmState,AlarmDate,AlarmTicks from " +
            "tripadmin.Linac_TripReportAlarm " +
            "WHERE ReportType=%s " +
            "AND System=%s " +
            "AND BitNumber=%s " +
            "AND AlarmDate BETWEEN %s AND %s " +
            "ORDER BY AlarmDate ASC";
    /** Database query results */
    private CachedResultSet resultSet = null;
    /** The initial number of rows returned from the database query */
    private int initialEndRow = 0;
    /** Query string */
    private String tableQuery;
    
    /**
     * Constructor.
     */
    public LTRDatabase() {
        super();
    }
    
    /**
     * Service a database query.
     * @param query The query string.
     * @param errorMessage Error message for DbServer database access.
     * @return CachedResultSet The query results or null if the query failed.
     */
    private CachedResultSet queryDB(String query, String errorMessage) {
        CachedResultSet rs = null;

        try {
            // The server name and the query template come from the same flag, because the two
            // templates differ in schema prefix and in quoting around the placeholders.
            if (Postgres.DO_POSTGRES) {
                rs = DbServer.getDbServer("adbs").executeQuery(query);
            } else {
                rs = DbServer.getDbServer("appdb").executeQuery(query);
            }
        } catch (SQLException e) {
            // Failures are only logged, never thrown, so callers see a null result.
            ControlsApplication.ApplicationLog(errorMessage + e.getMessage());
            // Logs the cause as well, which may be null.
            ControlsApplication.ApplicationLog(errorMessage + e.getCause());
        }
        
        return rs;
    }
    
    /**
     * Set up the database query for the main table selection
     * @param queryTable The query string.
     */
    private void getDBSelection(String queryTable) {
        resultSet = queryDB(queryTable, this.tableErrorMessage);
        
        //Store the number of records returned from the database.
        if (resultSet != null) {
            // A failed query and an empty result both leave this count at 0.
            initialEndRow = resultSet.getRowCount();
        } else {
            initialEndRow = 0;
        }
    }
    
    /**
     * Initiate the main table database query.
     * @param reportName The name of the report in the database.
     * @return The query results
     */
    public CachedResultSet getReportSelection(String reportName) {
        // Defaults to the appdb template; the flag check below must match the one in queryDB.
        String sql = querySelection;

        if (Postgres.DO_POSTGRES) {
            sql = qrySel_P;
        }

        // tableQuery holds only the most recent query text; each call overwrites it.
        tableQuery = String.format(sql, DbServer.PQLQuote(reportName));
        this.getDBSelection(tableQuery);
        
        // The shared resultSet field is returned, so the next query on this object replaces it;
        // null when the query failed.
        return this.resultSet;
    }

    /**
     * Initiate the alarm table database query.
     * @param reportType The report type in the database.
     * @param system The system in the database.
     * @param bitNumber The bit number in the database.
     * @param dateStart The beginning date constraint for the database query.
     * @param dateEnd The ending date constraint for the database query.
     * @return The query results
     */
    public CachedResultSet getAlarmSelection(String reportType, 
            String system, 
            String bitNumber, 
            String dateStart, 
            String dateEnd) {
        String sql = alarmSelection;

        if (Postgres.DO_POSTGRES) {
            sql = almSel_P;
        }

        // Argument order must follow the placeholders: type, system, bit, start, end. BETWEEN
        // includes both ends.
        tableQuery = String.format(sql, 
                DbServer.PQLQuote(reportType), 
                DbServer.PQLQuote(system), 
                DbServer.PQLQuote(bitNumber), 
                DbServer.PQLQuote(dateStart), 
                DbServer.PQLQuote(dateEnd));
        this.getDBSelection(tableQuery);
        
        return this.resultSet;
    }
}
