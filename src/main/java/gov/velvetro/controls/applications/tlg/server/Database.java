/*
 * Stores and reads arrays of short values in a database table, split into rows of 200 value
 * columns. Each row is keyed by projectID, feID and deviceID, and the rows are numbered by rowID.
 * Every statement is built as a plain SQL string and sent through the DbServer registered as
 * "adbs". Reading concatenates the matching rows in rowID order, writing sends all the INSERT
 * statements in one string, and deleting clears a whole feID.
 */
package gov.velvetro.controls.applications.tlg.server;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

public class Database implements DbServer.Constants, Serializable {

    /**
     * Every query below uses P_ARCHIVE_TABLE.
     */
    public static final String ARCHIVE_TABLE = "appdb.archowner.tlg_archive";
    public static final String P_ARCHIVE_TABLE = "tlgadmin.tlg_archive";


    /**
     * Both helpers send the statement to the same "adbs" server and rethrow any failure unchanged,
     * so callers see the original exception.
     */
    private static ResultSet executeQuery(String query) throws Exception {
        try {
            return DbServer.getDbServer("adbs").executeQuery(query);
        } catch(Exception e) {
            throw e;
        }
    }

    private static int executeUpdate(String query) throws Exception {
        try {
            return DbServer.getDbServer("adbs").executeUpdate(query);
        } catch(Exception e) {
            throw e;
        }
    }

    /**
     * Concatenates the 200 values of each matching row in rowID order. With no rows it returns an
     * empty array.
     */
    public static short[] getArchive(int version, int source, int type) throws Exception {
        short[] data = new short[0];
        try {
            List temp = new LinkedList();
            // The first five columns hold what insertArchiveSql writes before the values (version,
            // source, type, timeline, rowID), which is why the values start at column 6.
            ResultSet rs = executeQuery(selectArchiveSql(version, source, type));
            int count = 0;
            while(rs.next()) {
                // each row holds 200 values starting at column 6
                for(int ii=0; ii<200; ii++) {
                    // Each short is kept as its decimal string and parsed back below; the round
                    // trip keeps the value, e.g. -7 becomes "-7" and then -7 again.
                    temp.add("" + rs.getShort(6 + ii));
                }
                count++;
            }
            data = new short[temp.size()];
            for(int ii=0; ii<data.length; ii++) {
                data[ii] = (short) Integer.parseInt((String) temp.get(ii));
            }
        } catch (Exception e) {
            throw e;
        }
        return data;
    }

    /**
     * Removes every row for this source, whatever its type or version.
     */
    public static void deleteArchive(int source) throws Exception {
        try {
            executeUpdate(deleteArchiveSql(source));
        } catch(Exception e) {
            throw e;
        }
    }

    public static void setArchive(int version, int source, int type, String timeline, short[] data) throws Exception {
        try {
            executeUpdate(insertArchiveSql(version, source, type, timeline, data));
        } catch(Exception e) {
            throw e;
        }
    }

    private static String selectArchiveSql(int version, int source, int type) {
        // Sorting by rowID returns the 200-value segments in the order insertArchiveSql numbered
        // them.
        return "SELECT * " +
            "FROM " + P_ARCHIVE_TABLE + " " +
            "WHERE " + "projectID" + " = " + version + " " +
            "AND " + "feID" + " = " + source + " " +
            "AND " + "deviceID" + " = " + type + " " +
            "ORDER BY " + "rowID";
    }

    private static String deleteArchiveSql(int source) {
        return "DELETE " +
            "FROM " + P_ARCHIVE_TABLE + " " +
            "WHERE " + "feID" + " = " + source;
    }

    /**
     * Builds one INSERT per 200 values, all in one string, with rowID counting from 1. For
     * example, 450 values give 3 rows, and the last is padded with 150 zeros. Empty data gives an
     * empty string.
     */
    private static String insertArchiveSql(int version, int source, int type, String timeline, short[] data) {
        StringBuilder sql = new StringBuilder();
        int z = data.length / 200;
        z += (((data.length % 200) == 0) ? 0 : 1);
        int index = 0;
        for(int ii=0; ii<z; ii++) {
            sql.append("INSERT INTO " + P_ARCHIVE_TABLE + " " +
                "VALUES ( " + version + " , " + source + " , " + type + " , " + DbServer.PQLQuote(timeline) + " , "  + (ii+1));
            for(int jj=0; jj<200; jj++) {
                // index runs on across statements, so row n takes data[200*(n-1)] onward; once it
                // passes the end, zeros fill the remaining slots.
                sql.append(" , " + ((index < data.length) ? (int) data[index] : 0));
                index++;
            }
            sql.append(" ) ");
        }
        return sql.toString();
    }

}
