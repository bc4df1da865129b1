/*
 * Saves and recalls snapshots of debuncher BPM readings across five database tables that share one
 * record number, and lists the saved records so one can be picked. writeDataBaseRecord asks the
 * user for a title and takes the next record number from the current maximum in the header table.
 * It then inserts a header row, followed by one row each of positions, intensities, movable quad
 * values and saved device values, in that order. retrieveDataBaseRecord reads the same five tables
 * back by record number into a new PbarDebuncherBPMData. All database access goes through ADBS,
 * and one static flag turns console tracing on or off for every method.
 */
package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.applications.pbarDebuncherBPM.PbarDebuncherBPM;
import gov.velvetro.controls.applications.pbarDebuncherBPM.PbarDebuncherBPMData;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Holds no instance state, and every method except deleteDataBaseRecord and toString is static.
 * Implementing DbServer.Constants is what lets ADBS be used without qualification throughout.
 */
public class PbarDebuncher53MhzBPMDataBase implements DbServer.Constants
{
    /**
     * Shared by all callers because it is static. When true, the methods echo their progress and
     * every array element to standard output. The status display and publishMessage calls run
     * whatever its value, and so do the unconditional println calls in the title handling.
     */
    private static boolean classBugs = false;

    /**
     * Returns the header rows, newest first, as a JTable for choosing a record. If the query
     * throws, the stack trace is printed and an empty JTable is returned instead of null, so
     * callers always get a table.
     */
    public static JTable getDataBaseRecordTitles()
    {
        PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " displayDataBaseRecordTitles()");
        PbarDebuncher53MhzBPM.publishMessage("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " displayDataBaseRecordTitles()");

        if (classBugs)
        {
            System.out.println("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " displayDataBaseRecordTitles()");
        }

        // Only the number, title and time columns are fetched, so the protection column never
        // reaches the table. Descending order puts the highest record number, which is the most
        // recently written, in the first row.
        String query = new String("SELECT deb_53_record_num, deb_53_record_title, " +
                "deb_53_record_time FROM " +
                "appdb.jdoe.deb_53_bpm_header ORDER BY deb_53_record_num DESC");

        // This empty table is what gets returned when the query below throws, because the
        // assignment inside the try never happens.
        JTable dataTable = new JTable();

        try
        {
            // The query result is handed straight to the JTable constructor, so the three selected
            // columns become the table's columns.
            dataTable = new JTable(ADBS.executeQuery(query));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return dataTable;
    }

    /**
     * Writes one complete record built from bpmData under a new record number and a user-supplied
     * title. Nothing is returned; any database failure only prints a stack trace and stops the
     * method at that step.
     */
    public static void writeDataBaseRecord(PbarDebuncherBPMData bpmData)
    {
        PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " writeDataBaseRecord()");
        PbarDebuncher53MhzBPM.publishMessage("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " writeDataBaseRecord()");

        if (classBugs)
        {
            System.out.println("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " writeDataBaseRecord()");
        }

        // The insert loops below read fixed counts: 120 positions, 120 intensities, 50 quad values
        // and 10 devices. A shorter array throws ArrayIndexOutOfBoundsException outside any try.
        // Because those loops run after the header insert, the header row would already be stored
        // when that happens.
        double allBpmPositions[] = bpmData.getAllBpmPositions();
        double allBpmIntensities[] = bpmData.getAllBpmIntensitiesVolts();
        double allMovableQuadPositions[] = bpmData.getMovableQuadData();
        double allAcnetDevicesToBeSaved[] = bpmData.getSavedAcnetDevices();

        if (classBugs)
        {
            System.out.println("allBpmPositions\n\n");
            for (int i = 0; i < allBpmPositions.length; i++)
            {
                System.out.println("i = " + i + " " + allBpmPositions[i]);
                if (i == 119)
                {
                    System.out.println("allBpmIntensities\n");
                }
            }

            System.out.println("allBpmIntensities\n\n");
            for (int i = 0; i < allBpmIntensities.length; i++)
            {
                System.out.println("i = " + i + " " + allBpmIntensities[i]);
                if (i == 119)
                {
                    System.out.println("allBpmIntensitiesdBm\n");
                }
            }

            System.out.println("allMovableQuadPositions\n\n");
            for (int i = 0; i < allMovableQuadPositions.length; i++)
            {
                System.out.println("i = " + i + " " + allMovableQuadPositions[i]);
            }

            System.out.println("allAcnetDevicesToBeSaved\n\n");
            for (int i = 0; i < allAcnetDevicesToBeSaved.length; i++)
            {
                System.out.println("i = " + i + " " + allAcnetDevicesToBeSaved[i]);
            }
        }

        String recordTitle = null, time;
        int recordCount = 0;

        // Prompt the user for a string e.g. a title.
        String userInputString = null;

        // Returns null when the dialog is cancelled or closed, and the entered text otherwise,
        // which may be an empty string.
        userInputString = JOptionPane.showInputDialog(
                null, "Enter a title for the BPM Record",
                " Record Title Name ", JOptionPane.QUESTION_MESSAGE);

        if (userInputString != null)
        {
            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " JOptionPane String " + userInputString);
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " JOptionPane String " + userInputString);
            System.out.println("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() + " JOptionPane String " + userInputString);
        }

        // "".equals tolerates a null input. Pressing OK with nothing typed gives a title of "No T!
        // " followed by the current time stamp, plus a warning.
        if ("".equals(userInputString))
        {
            PbarDebuncher53MhzBPM.postWarningMessage("No title condition occured => \"\"");
            recordTitle = new String("No T! " + PbarDebuncher53MhzBPM.timeStamper());
        }

        // Handles any non-empty text. The two length checks inside are complementary, so exactly
        // one of them sets the title.
        if (userInputString != null && userInputString.compareTo("") != 0)
        {
            if (userInputString.length() > 32)
            {
                // Example: a 40-character input keeps characters 0 through 30, which is 31
                // characters. An input of exactly 32 characters fails the test above and is kept
                // whole, so a stored title never exceeds 32 characters.
                recordTitle = new String(userInputString.substring(0, 31));

                PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        " recordTitle = new String( userInputString.substring( 0, 31 ) ) " +
                        recordTitle);
                PbarDebuncher53MhzBPM.publishMessage("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        " recordTitle = new String( userInputString.substring( 0, 31 ) ) " +
                        recordTitle);
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        " recordTitle = new String( userInputString.substring( 0, 31 ) ) " +
                        recordTitle);
            }

            if (userInputString.length() <= 32)
            {
                recordTitle = new String(userInputString);
                PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        " recordTitle = new String( userInputString ) " +
                        recordTitle);
                PbarDebuncher53MhzBPM.publishMessage("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        " recordTitle = new String( userInputString ) " +
                        recordTitle);
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        " recordTitle = new String( userInputString ) " +
                        recordTitle);
            }
        }

        // Reached only when the dialog was cancelled, because every other path has already set a
        // title. The fallback stamp comes from PbarDebuncherBPM.timeStamper, not from this
        // application's own time stamper.
        if (recordTitle == null)
        {
            PbarDebuncher53MhzBPM.postWarningMessage("recordTitle == null condition occured!");
            recordTitle = new String("T Err! " + PbarDebuncherBPM.timeStamper());
            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " recordTitle == null " +
                    recordTitle);
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " recordTitle == null " +
                    recordTitle);
            System.out.println("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " recordTitle == null " +
                    recordTitle);
        }

        PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " recordTitle = " + recordTitle);
        PbarDebuncher53MhzBPM.publishMessage("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " recordTitle = " + recordTitle);
        System.out.println("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " recordTitle = " + recordTitle);

        // The highest existing record number is read so the new record can take the number one
        // past it.
        StringBuffer command = new StringBuffer("select max (  deb_53_record_num  ) " +
                "from appdb.jdoe.deb_53_bpm_header ");

        if (classBugs)
        {
            System.out.println(command);
        }

        try
        {
            ResultSet result = ADBS.executeQuery(command.toString());
            // If no row comes back, recordCount stays 0 and the new record becomes number 1. For
            // example, a current maximum of 41 makes the new record 42.
            if (result.next())
            {
                recordCount = result.getInt(1);
            }

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record titles table read sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record titles table read sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record titles table read sucessfully");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failure here returns before any insert, so nothing of the new record is written.
            return;
        }

        // Taken once, this value is stored in the header's third column. retrieveDataBaseRecord
        // later reads it back as the record date/time string.
        time = PbarDebuncher53MhzBPM.timeStamper();

        // new record number is one past the current maximum
        command = new StringBuffer(

                "insert into appdb.jdoe.deb_53_bpm_header ");

        // The pre-increment leaves recordCount holding the new number, which every later insert
        // reuses as its first value. Embedded double quotes are doubled so they stay inside the
        // quoted literal, e.g. Run "A" becomes "Run ""A""". The trailing 0 fills the fourth
        // column, which retrieval reads back as the record protection.
        command.append(
                " values (  " + ++recordCount + ", \"" + recordTitle.replace("\"", "\"\"") + "\", " +
                        "\"" + time.toString() + "\"" + ", 0  )");

        if (classBugs)
        {
            System.out.println(command);
        }

        if (classBugs)
        {
            System.out.println("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    "Database record being written to = " +
                    recordCount);
        }

        try
        {
            ADBS.executeUpdate(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record titles table written to sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record titles table written to sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record titles table written to sucessfully");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Each table is written by its own statement. A failure at any later step returns with
            // the earlier rows for this record number still stored and the remaining tables left
            // without a row.
            return;
        }

        // deb_53_bpm_positions

        command = new StringBuffer(

                "insert into appdb.jdoe.deb_53_bpm_positions values (  " + recordCount + ", ");

        if (classBugs)
        {
            System.out.println("All Bpm Positions\n");
        }

        // Appends indices 0 to 119, with a separator after every value except the last. Together
        // with the record number that makes 121 columns, which matches the j < 121 loop used when
        // reading the record back.
        for (int i = 0; i < 120; i++)
        {
            if (classBugs)
            {
                System.out.println("i = " + i + " " + allBpmPositions[i]);
            }

            // StringBuffer.append(double) writes the value in Double.toString form, e.g. 1.5E-4,
            // and that text goes straight into the SQL.
            command.append(allBpmPositions[i]);

            if (i < 119)
            {
                command.append(", ");
            }
        }

        command.append("  )");

        if (classBugs)
        {
            System.out.println(command);
        }

        try
        {
            ADBS.executeUpdate(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm positions table written to sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm positions table written to sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record bpm positions table written to sucessfully");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // deb_53_bpm_intensities
        command = new StringBuffer(

                "insert into appdb.jdoe.deb_53_bpm_intensities values (  " + recordCount + ", ");

        if (classBugs)
        {
            System.out.println("All Bpm Intensities\n");
        }

        // Same layout as the positions row: the record number plus 120 values from
        // getAllBpmIntensitiesVolts. Retrieval hands these back through setBpmIntensitiesVolts.
        for (int i = 0; i < 120; i++)
        {
            if (classBugs)
            {
                System.out.println("i = " + i + " " + allBpmIntensities[i]);
            }

            command.append(allBpmIntensities[i]);

            if (i < 119)
            {
                command.append(", ");
            }
        }

        command.append("  )");

        if (classBugs)
        {
            System.out.println(command);
        }

        try
        {
            ADBS.executeUpdate(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm intensities_vots table written to sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm intensities table written to sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record bpm intensities table written to sucessfully");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // deb_53_bpm_movable_quads
        command = new StringBuffer(

                "insert into appdb.jdoe.deb_53_bpm_movable_quads values (  " + recordCount + ", ");

        if (classBugs)
        {
            System.out.println("All Movable Quads\n");
        }

        // 50 values plus the record number gives a 51-column row, matching the j < 51 read loop in
        // retrieveDataBaseRecord.
        for (int i = 0; i < 50; i++)
        {
            if (classBugs)
            {
                System.out.println("i = " + i + " " + allMovableQuadPositions[i]);
            }

            command.append(allMovableQuadPositions[i]);

            if (i < 49)
            {
                command.append(", ");
            }
        }

        command.append("  )");

        if (classBugs)
        {
            System.out.println(command);
        }

        try
        {
            ADBS.executeUpdate(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm movable_quads table written to sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm movable_quads table written to sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record bpm movable_quads table written to sucessfully");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // deb_53_bpm_acnet_devices: record number, position scale factor,
        // 10 saved devices, then 14 zero-filled spare columns
        command = new StringBuffer(

                "insert into appdb.jdoe.deb_53_bpm_acnet_devices values (  " + recordCount + ", ");

        // The scale factor goes into the second column, and retrieval restores it through
        // setPositionScaleFactor when j is 1.
        double scalingFactor = PbarDebuncher53MhzBPM.getPositionScaleFactor();
        double dummyValue = 0.0;

        command.append(
                scalingFactor + ", ");

        if (classBugs)
        {
            System.out.println("All misc acnet devices to be saved\n");
        }

        // A comma follows every device value, including the tenth, because the zero-filled columns
        // always come after them.
        for (int i = 0; i < 10; i++)
        {
            if (classBugs)
            {
                System.out.println("i = " + i + " " + allAcnetDevicesToBeSaved[i]);
            }

            command.append(allAcnetDevicesToBeSaved[i]);
            command.append(", ");
        }

        // Only the last of the 14 zeros skips the separator, so the row closes cleanly before the
        // closing parenthesis.
        for (int i = 0; i < 14; i++)
        {
            command.append(dummyValue);

            if (i < 13)
            {
                command.append(", ");
            }
        }

        command.append("  )");

        if (classBugs)
        {
            System.out.println(command);
        }

        try
        {
            if (classBugs)
            {
                System.out.println(command.toString());
            }

            ADBS.executeUpdate(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record deb_53_bpm_acnet_devices table written to sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record deb_53_bpm_acnet_devices table written to sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record deb_53_bpm_acnet_devices table written to sucessfully");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    public void deleteDataBaseRecord()
    {
        PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " deleteDataBaseRecord()");
        PbarDebuncher53MhzBPM.publishMessage("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " deleteDataBaseRecord()");

        if (classBugs)
        {
            System.out.println("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " deleteDataBaseRecord()");
        }
    }

    /**
     * Rebuilds a PbarDebuncherBPMData from the five tables for one record number. If any query or
     * read throws, the method shows an error dialog and returns null without reading the remaining
     * tables, so callers must check for null.
     */
    public static PbarDebuncherBPMData retrieveDataBaseRecord(
            int recordSelected)
    {
        PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " retrieveDataBaseRecord() record number" +
                recordSelected);
        PbarDebuncher53MhzBPM.publishMessage("Time: " +
                PbarDebuncher53MhzBPM.timeStamper() +
                " retrieveDataBaseRecord() record number" +
                recordSelected);

        if (classBugs)
        {
            System.out.println("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " retrieveDataBaseRecord() record number" +
                    recordSelected);
        }

        PbarDebuncherBPMData recalledRecordData =
                new PbarDebuncherBPMData();

        // The arrays are sized to the column counts that writeDataBaseRecord stores. Each array is
        // allocated once and the same reference is passed to its setter.
        double[] bpmPositions = new double[120];
        double[] bpmIntensities = new double[120];
        double[] movableQuadPositions = new double[50];
        double[] miscAcnetDevices = new double[10];

        StringBuffer command = new StringBuffer(
                "select * from appdb.jdoe.deb_53_bpm_header where deb_53_record_num = " +
                        recordSelected);

        CachedResultSet result;
        try
        {
            // The header columns map in order to number, title, date/time string and protection,
            // as set in the loop below.
            result = ADBS.executeQuery(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record titles table read sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record titles table read sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        " Database record titles table read sucessfully");
            }

            result.getMetaData();
            // Visits every returned row, so a later row overwrites the values of an earlier one.
            // When no row matches, the setters are never called and the object keeps whatever its
            // constructor gave it.
            for (int i = 0; i < result.size(); i++)
            {
                result.next();
                recalledRecordData.setRecordNumber(result.getInt(1));
                recalledRecordData.setRecordTitle(result.getString(2));
                recalledRecordData.setRecordDateTime(result.getString(3));
                recalledRecordData.setRecordProtection(result.getInt(4));
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,
                    " Error reading database record titles table...aborting database record recall! ",
                    " ERROR ", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            // The header was read first, so a failure here means none of the data tables were
            // queried.
            return null;
        }

        // deb_53_bpm_positions
        command = new StringBuffer(
                "select * from appdb.jdoe.deb_53_bpm_positions where deb_53_record_num = " +
                        recordSelected);

        try
        {
            result = ADBS.executeQuery(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm positions table read sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm positions table read sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record bpm positions table read sucessfully");
            }

            result.getMetaData();

            if (classBugs)
            {
                System.out.println("Recalled BPM Positions\n");
            }

            for (int i = 0; i < result.size(); i++)
            {
                result.next();
                // Column j + 1 is read for each j. Column 1 holds the record number and is read
                // then discarded. After that, j = 1 fills index 0 from column 2, and j = 120 fills
                // index 119 from column 121.
                for (int j = 0; j < 121; j++)
                {
                    if (j == 0)
                    {
                        result.getInt(j + 1); // record number column
                    }
                    else
                    {
                        bpmPositions[j - 1] = result.getDouble(j + 1);
                        if (classBugs)
                        {
                            System.out.println("j = " + (j - 1) + " " + bpmPositions[j - 1]);
                        }
                    }
                }

                // The same array object is passed on every row, so only the last row's values
                // remain in it.
                recalledRecordData.setBpmPositions(bpmPositions);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,
                    " Error reading database record positions table...aborting database record recall! ",
                    " ERROR ", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;
        }

        // deb_53_bpm_intensities
        command = new StringBuffer(
                "select * from appdb.jdoe.deb_53_bpm_intensities where deb_53_record_num = " +
                        recordSelected);

        try
        {
            result = ADBS.executeQuery(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm intensities table read sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm intensities table read sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record bpm intensities table read sucessfully");
            }

            result.getMetaData();

            if (classBugs)
            {
                System.out.println("Recalled BPM Intensities\n");
            }

            for (int i = 0; i < result.size(); i++)
            {
                result.next();
                // Same column mapping as the positions table: column 1 is skipped, and columns 2
                // to 121 fill indices 0 to 119.
                for (int j = 0; j < 121; j++)
                {
                    if (j == 0)
                    {
                        result.getInt(j + 1); // record number column
                    }
                    else
                    {
                        bpmIntensities[j - 1] = result.getDouble(j + 1);

                        if (classBugs)
                        {
                            System.out.println("j = " + (j - 1) + " " + bpmIntensities[j - 1]);
                        }
                    }
                }

                recalledRecordData.setBpmIntensitiesVolts(bpmIntensities);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,
                    " Error reading database record intensities table...aborting database record recall! ",
                    " ERROR ", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;
        }

        // deb_53_bpm_movable_quads
        command = new StringBuffer(
                "select * from appdb.jdoe.deb_53_bpm_movable_quads where deb_53_record_num = " +
                        recordSelected);

        try
        {
            result = ADBS.executeQuery(command.toString());

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record movable quads table read sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record bpm movable quads table read sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "Database record bpm movable quads table read sucessfully");
            }

            result.getMetaData();

            if (classBugs)
            {
                System.out.println("Recalled movable quads\n");
            }

            for (int i = 0; i < result.size(); i++)
            {
                result.next();
                // Column 1 is skipped, and columns 2 to 51 fill quad indices 0 to 49.
                for (int j = 0; j < 51; j++)
                {
                    if (j == 0)
                    {
                        result.getInt(j + 1); // record number column
                    }
                    else
                    {
                        movableQuadPositions[j - 1] = result.getDouble(j + 1);

                        if (classBugs)
                        {
                            System.out.println("j = " + (j - 1) + " " + movableQuadPositions[j - 1]);
                        }
                    }
                }

                recalledRecordData.setBpmMovableQuads(movableQuadPositions);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,
                    " Error reading database record movable quads table...aborting database record recall! ",
                    " ERROR ", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;
        }

        // deb_53_bpm_acnet_devices
        command = new StringBuffer(
                "select * from appdb.jdoe.deb_53_bpm_acnet_devices where deb_53_record_num = " +
                        recordSelected);

        try
        {
            result = ADBS.executeQuery(command.toString());
            // The row count computed here is discarded, and the loop below asks for it again.
            result.size();

            PbarDebuncher53MhzBPM.displaySomeStatus("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record misc. acnet devices table read sucessfully");
            PbarDebuncher53MhzBPM.publishMessage("Time: " +
                    PbarDebuncher53MhzBPM.timeStamper() +
                    " Database record misc acnet devices table read sucessfully");

            if (classBugs)
            {
                System.out.println("Time: " +
                        PbarDebuncher53MhzBPM.timeStamper() +
                        "  Database record misc acnet devices table read sucessfully");
            }

            result.getMetaData();

            if (classBugs)
            {
                System.out.println("Recalled BPM Misc. Acnet Devices\n");
            }

            for (int i = 0; i < result.size(); i++)
            {
                result.next();
                // j = 0 discards the record number, and j = 1 restores the scale factor from
                // column 2. j from 2 to 11 reads columns 3 to 12 into device indices 0 to 9. The
                // 14 zero-filled columns written after them are never read.
                for (int j = 0; j < 12; j++)
                {
                    if (j == 0)
                    {
                        result.getInt(j + 1); // record number column
                    }
                    else if (j == 1)
                    {
                        recalledRecordData.setPositionScaleFactor(result.getDouble(2));
                    }
                    else
                    {
                        miscAcnetDevices[j - 2] = result.getDouble(j + 1);

                        if (classBugs)
                        {
                            System.out.println("j = " + (j - 2) + " " + miscAcnetDevices[j - 2]);
                        }
                    }
                }

                recalledRecordData.setSavedAcnetDevices(miscAcnetDevices);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null,
                    " Error reading database record misc. acnet devices table...aborting database record recall! ",
                    " ERROR ", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;
        }

        // Reached only when all five queries succeeded, though a table with no matching row leaves
        // its fields unset.
        return recalledRecordData;
    }

    /**
     * Because the flag is static, the change applies to every later call from any caller.
     */
    public static void setClassBugs(boolean onOff)
    {
        classBugs = onOff;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    @Override
    public String toString()
    {
        // Produces the same class-name, '@' and hexadecimal hash format as Object.toString.
        return this.getClass().getName() + '@' +
                Integer.toHexString(hashCode());
    }
}
