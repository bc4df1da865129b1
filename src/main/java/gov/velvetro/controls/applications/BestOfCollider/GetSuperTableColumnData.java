/*
 * Reads numeric cells for a chosen set of column numbers from a supertable, for shots above 5400,
 * into a map from shot to column number to value, highest shot first. main takes the column
 * numbers from its arguments, or else a default list of six. It prints at most 51 shots as a
 * fixed-width table headed by the column numbers of the first non-empty shot.
 */
package gov.velvetro.controls.applications.BestOfCollider;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Collections;
import java.util.TreeMap;

public class GetSuperTableColumnData implements DbServer.Constants {

    public static void main(String[] argv) {
        try {
            GetSuperTableColumnData sp = new GetSuperTableColumnData();
            int[] columns = {12, 40, 50, 63, 75, 76};
            // A non-integer argument throws NumberFormatException, which the catch below reports
            // before exiting with status 1.
            if (argv.length > 0) {
                columns = new int[argv.length];
                for (int i = 0; i < argv.length; i++) {
                    columns[i] = Integer.parseInt(argv[i]);
                }
            }
            TreeMap<Integer, TreeMap<Integer, Double>> values;
            values = sp.createMaps(columns);
            int numShots = 0;
            boolean firstTime = true;
            for (Integer shot : values.keySet()) {
                if (numShots++ > 50) {
                    return;
                }
                if (values.get(shot).keySet() == null || values.get(shot).size() <= 0) {
                    continue;
                }
                if (firstTime) {
                    print10("Shot#");
                    for (Integer column : values.get(shot).keySet()) {
                        print10(column + "");
                    }
                    System.out.println();
                    firstTime = false;
                }
                print10(shot + "");
                // Each row prints only the columns its shot holds, in ascending order, so a row
                // lines up with the header only when it holds the same columns as the first
                // printed shot.
                for (Integer column : values.get(shot).keySet()) {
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
     * Values under 10 characters are padded to 11 wide; longer ones keep their first 10 characters
     * plus a space.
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

    private static void pt(String msg) {
        if (classBugs) {
            System.out.println(msg);
        }
    }

    TreeMap<Integer, TreeMap<Integer, Double>> createMaps(int[] columns) {
        pt("createMaps(" + columns.length + ") called");
        String colScope = "(";
        for (int col : columns) {
            colScope += "column=" + col + " or ";
        }
        // Trims the trailing "or": for {12, 40} the text "(column=12 or column=40 or " becomes
        // "(column=12 or column=40 " and then gets ") ". An empty array has no "or", so
        // substring(0, -1) throws.
        colScope = colScope.substring(0, colScope.lastIndexOf("or"));
        colScope += ") ";
        String sql = "select * from " + supertable + " where " + colScope
                + " and cell!='' and shot>5400 order by shot,column";
        int column = 0;
        TreeMap<Integer, TreeMap<Integer, Double>> returnValues;
        returnValues = new TreeMap<Integer, TreeMap<Integer, Double>>(Collections.reverseOrder());
        try {
            CachedResultSet rs = ADBS.executeQuery(sql);
            String cell = "";
            while (rs.next()) {
                int shot = rs.getInt("shot");
                column = rs.getInt("column");
                cell = rs.getString("cell");
                if (!cell.toLowerCase().equals(cell.toUpperCase())) {
                    continue; // skip cells containing letters
                }
                try {
                    if (returnValues.get(shot) == null) {
                        returnValues.put(shot, new TreeMap<Integer, Double>());
                    }

                    // The shot's map is created before parsing, so a shot whose cells all fail to
                    // parse stays as an empty map, which main skips; parse failures are dropped
                    // silently.
                    returnValues.get(shot).put(column, Double.parseDouble(cell));
                } catch (Exception exx) {
                }
            }
        } catch (Exception ex) {
            // Any failure, including a database error, is printed and the maps gathered so far are
            // returned.
            ex.printStackTrace();
        }
        return returnValues;
    } // createMaps

    // Static variables
    public static boolean classBugs = true;
    public static final String EXIT_COMMAND = "EXIT";
    private static String supertable = "appdb.usertwo.new_sda_supertable_IV";
}
