/*
 * Reads every row of one database table, where each row is one cell addressed by shot and column
 * number, and rebuilds it as a map from shot number to column header to numeric value. Rows with
 * shot -1 supply the headers, which translateName shortens and which are stored in columnNames by
 * column index. main prints at most 51 shots, highest shot first, as a fixed-width table headed by
 * getColumnNames.
 */
package gov.velvetro.controls.applications.BestOfCollider;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class GetMiniTableColumnData implements DbServer.Constants {

    public static void main(String[] argv) {
        try {
            GetMiniTableColumnData sp = new GetMiniTableColumnData();
            TreeMap<Integer, TreeMap<String, Double>> values;
            values = sp.createMaps();
            int numShots = 0;
            boolean firstTime = true;
            for (Integer shot : values.keySet()) {
                // The counter is tested before it is incremented, so the 52nd shot visited
                // returns, and skipped empty shots count toward that limit.
                if (numShots++ > 50) {
                    return;
                }
                // A shot can hold an empty map when all of its cells failed to parse, because
                // createMaps adds the map before parsing.
                if (values.get(shot).keySet() == null || values.get(shot).size() <= 0) {
                    continue;
                }
                if (firstTime) {
                    print10("Shot#");
                    int i = 0;
                    for (String name : sp.getColumnNames()) {
                        printLast10(name);
                    }
                    System.out.println();
                    firstTime = false;
                }
                print10(shot + "");
                for (String column : sp.getColumnNames()) {
                    // A column this shot lacks gives null, which concatenation turns into the text
                    // "null".
                    print10(values.get(shot).get(column) + "");
                }
                System.out.println();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    } // main

    /**
     * Prints each value 11 characters wide: a 4-character string gets 7 spaces (the loop runs from
     * 4 to 10), and 10 or more characters are cut to the first 10 plus one space.
     */
    private static void print10(String string) {
        if (string == null) {
            System.out.print("null       ");
        } else if (string.length() < 10) {

            System.out.print(string);
            for (int i = string.length(); i <= 10; i++) {
                System.out.print(" ");
            }
        } else {
            System.out.print(string.substring(0, 10) + " ");
        }
    }

    /**
     * Same width as print10, but long names keep their last 10 characters, so two headers that
     * differ only at the end still print differently.
     */
    private static void printLast10(String string) {
        if (string == null) {
            System.out.print("null       ");
        } else if (string.length() < 10) {
            System.out.print(string);
            for (int i = string.length(); i <= 10; i++) {
                System.out.print(" ");
            }
        } else {
            System.out.print(string.substring(string.length() - 10) + " ");
        }
    }

    private static void pt(String msg) {
        if (classBugs) {
            System.out.println(msg);
        }
    }

    TreeMap<Integer, TreeMap<String, Double>> createMaps() throws SQLException {
        pt("createMaps() called");
        String sql = "select * from " + TableName + " order by shot";
        int column = 0;
        TreeMap<Integer, TreeMap<String, Double>> returnValues;
        returnValues = new TreeMap<Integer, TreeMap<String, Double>>(Collections.reverseOrder());
        int numRecords = 0;
        try {
            CachedResultSet rs = ADBS.executeQuery(sql);
            String cell = "";
            while (rs.next()) {
                int shot = rs.getInt("shot");
                column = rs.getInt("column");
                cell = rs.getString("cell");

                numRecords++;
                // shot -1 holds the column headers
                if (shot == -1) {
                    // The list is grown as needed, so header rows may arrive in any column order.
                    while (columnNames.size() <= column) {
                        columnNames.add(null);
                    }
                    // The query sorts by shot, so the -1 header rows come before any row with a
                    // non-negative shot. An unrecognized header makes translateName throw, and the
                    // outer catch then ends the read with the rows gathered so far.
                    columnNames.set(column, translateName(cell));
                    continue;
                }

                // Cells with no cased letters pass, such as "3.5" or "-2", while "1e5" or "n/a"
                // are skipped.
                if (!"?".equals(cell) && cell.toLowerCase().equals(cell.toUpperCase())) { // if its a double
                    try {
                        if (returnValues.get(shot) == null) {
                            returnValues.put(shot, new TreeMap<String, Double>());
                        }
                        // An unparseable cell, or a column index past the end of the header list,
                        // is caught below and printed, and only that cell is lost.
                        returnValues.get(shot).put(columnNames.get(column), Double.parseDouble(cell));
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }

            }
        } catch (SQLException ex) {
            // SQL failures go to the caller; any other exception is printed and the maps built so
            // far are returned.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pt("All done.  Got " + numRecords + " records");
        return returnValues;
    } // createMaps

    private String translateName(String cell) {
        String retval = "";
        if (cell.startsWith("intensity")) {
            // For example "intensity 3" becomes "RIT3" and "FBI intensity 2" becomes "RITF2";
            // every space is removed.
            retval = cell.replace("intensity", "RIT").replace(" ", "");
        } else if (cell.startsWith("emittance")) {
            retval = cell.replace("emittance", "RET").replace(" ", "");
        } else if (cell.startsWith("FBI intensity")) {
            retval = cell.replace("FBI intensity", "RITF").replace(" ", "");
        } else if (cell.startsWith("store nu")) {
            retval = "Shot";
        } else {
            throw new IllegalArgumentException("Unrecognized column name, '" + cell + "'");
        }
        return retval;
    }

    /**
     * Returns the field itself, indexed by column number, with null at any index that no header
     * row filled.
     */
    public List<String> getColumnNames() {
        return columnNames;
    }

    // Static variables
    public static boolean classBugs = true;
    public static final String EXIT_COMMAND = "EXIT";
    private static String TableName = "appdb.userone.minitable";
    private List<String> columnNames = new ArrayList<String>();
}
