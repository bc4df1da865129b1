/*
 * Stores and recalls beam position monitor snapshots as numbered records spread over six tables,
 * all keyed by the same record number: a header table plus one table each for positions,
 * intensities in volts, intensities in dBm, movable quad values and saved device values.
 * writeDataBaseRecord asks the user for a title and takes the next number after the highest one in
 * the header table. It then inserts one row per table in a fixed order. retrieveDataBaseRecord
 * runs the same six lookups for a chosen number and fills a new PbarDebuncherBPMData through its
 * setters, while getDataBaseRecordTitles supplies the header list from which a number can be
 * chosen. Every step reports to PbarDebuncherBPM's status outputs, and the shared static classBugs
 * flag adds console tracing.
 */
package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * All database calls go through ADBS, which this class gets by implementing DbServer.Constants;
 * the methods that touch the database are static, so no instance is needed to use them.
 */
public class PbarDebuncherBPMDataBase implements DbServer.Constants {

    /**
     * Static, so one setting governs tracing for every caller; it only adds System.out output and
     * never changes what is read or written.
     */
    private static boolean classBugs = false;

    /**
     * Returns a table of number, title and time for every header row, highest record number first,
     * so the newest record is on top; a query failure prints the stack trace and returns an empty
     * JTable rather than null.
     */
    public static JTable getDataBaseRecordTitles() {
        // Each step reports the same text to both of PbarDebuncherBPM's status outputs and, when
        // tracing is on, to the console as well.
        PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " displayDataBaseRecordTitles()");
        PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " displayDataBaseRecordTitles()");
        if(classBugs)System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " displayDataBaseRecordTitles()");
        String query = new String("SELECT deb_record_num, deb_record_title, deb_record_time FROM appdb.jsmith.deb_bpm_header ORDER BY deb_record_num DESC");
        // Made before the query so that callers still get a non-null, empty table when
        // executeQuery throws.
        JTable dataTable = new JTable();
        try {
            dataTable = new JTable(ADBS.executeQuery(query));
        } catch(Exception e) {
            e.printStackTrace();
        }    
        return dataTable;
    }


    /**
     * Writes one complete record as one row per table, in the order header, positions, volts, dBm,
     * movable quads, devices; on any database failure it prints the stack trace and returns, so
     * the only sign of success is the status messages.
     */
    public static void  writeDataBaseRecord(PbarDebuncherBPMData bpmData) {

        PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " writeDataBaseRecord()");
        PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " writeDataBaseRecord()");
        if(classBugs)System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " writeDataBaseRecord()");
        
        // All five arrays are fetched before the title dialog; the inserts below index them with
        // fixed counts rather than their lengths.
        double []allBpmPositions = bpmData.getAllBpmPositions();
        double []allBpmIntensitiesVolts = bpmData.getAllBpmIntensitiesVolts();
        double []allBpmIntensitiesdBm = bpmData.getAllBpmIntensitiesdBm();
        double []allMovableQuadPositions = bpmData.getMovableQuadData();
        double [] allAcnetDevicesToBeSaved = bpmData.getSavedAcnetDevices();

        // Tracing dumps the five input arrays in full before any dialog or query, so their
        // contents are visible even if a later step fails.
        if(classBugs) {
            System.out.println("allBpmPositions\n\n"); 
            for(int i = 0; i < allBpmPositions.length;i++ ) {
                System.out.println("i = " + i + " " + allBpmPositions[i]);
                if(i == 119) System.out.println("allBpmIntensitiesVolts\n");
            }
            System.out.println("allBpmIntensitiesVolts\n\n"); 
            for(int i = 0; i < allBpmIntensitiesVolts.length;i++ ) {
                System.out.println("i = " + i + " " + allBpmIntensitiesVolts[i]);
                if(i == 119) System.out.println("allBpmIntensitiesdBm\n");
            }
            System.out.println("allBpmIntensitiesdBm\n\n"); 
            for(int i = 0; i < allBpmIntensitiesdBm.length;i++ ) {
                System.out.println("i = " + i + " " + allBpmIntensitiesdBm[i]);
            }
            System.out.println("allMovableQuadPositions\n\n");
            for(int i = 0; i < allMovableQuadPositions.length;i++ ) {
                System.out.println("i = " + i + " " + allMovableQuadPositions[i]);
            }
            System.out.println("allAcnetDevicesToBeSaved\n\n");
            for(int i = 0; i < allAcnetDevicesToBeSaved.length;i++ ) {
                System.out.println("i = " + i + " " + allAcnetDevicesToBeSaved[i]);
            }
        }

        int recordCount = 0;
        String userInputString = new String();
        String recordTitle = new String();
        // Swing returns null when this dialog is cancelled or closed, and the method then returns
        // before any query runs, so nothing is written.
        userInputString = JOptionPane.showInputDialog(null, "Enter a title for the BPM Record", 
                        " Record Title Name ", JOptionPane.QUESTION_MESSAGE);
        if(userInputString == null) return;    
        // Titles of 32 characters or more are cut to their first 31. For example, a 40-character
        // title keeps characters 0 to 30, while a 31-character title passes through unchanged via
        // the next line. An empty title is kept as an empty string.
        if(userInputString.length() >= 32) recordTitle = userInputString.substring(0,31);
        if(userInputString.length() < 32) recordTitle = userInputString;  

        // The new record number is one more than the current maximum; if the header table is empty
        // the aggregate is SQL NULL and getInt gives 0, so the first record becomes number 1.
        StringBuffer command = new StringBuffer("select max ( deb_record_num ) from appdb.jsmith.deb_bpm_header ");
        if(classBugs) System.out.println(command);
        try {
            ResultSet result = ADBS.executeQuery(command.toString()); 
            // For example, a maximum of 353 leaves recordCount at 353 here, and the prefix
            // increment below makes the new record 354.
            if (result.next()) recordCount = result.getInt(1);
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record titles table read sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record titles table read sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record titles table read sucessfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here means no table has been written yet for this attempt.
            return ;
        }
        // The time stamp is taken once and stored as text in the third header column.
        String time = PbarDebuncherBPM.timeStamper();
        command = new StringBuffer ("insert into appdb.jsmith.deb_bpm_header ");
        // The prefix increment changes recordCount itself, so every later insert reuses this same
        // new number as its first column and the six rows stay linked.
        command.append(" values ( " + ++recordCount + ", " );
                // Double any quote in the title so it stays inside the string literal
                command.append("\"" + recordTitle.replace("\"", "\"\"") + "\", ");
                    command.append( "\"" + time.toString() + "\"");
                        // The fourth header column is written as 0; retrieveDataBaseRecord reads
                        // it back as the record protection value.
                        command.append( ", 0 )");
        if(classBugs) System.out.println(command);
        if(classBugs) System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               "Database record being written to = " + recordCount);
        try {
            // The header row goes in first; if this or any later insert throws, the method returns
            // and rows already inserted under this number stay in their tables.
            ADBS.executeUpdate(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record titles table written to sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record titles table written to sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record titles table written to sucessfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        // Now all BPM's Positions
        command = new StringBuffer ("insert into appdb.jsmith.deb_bpm_positions values " +
                  "( " + recordCount + ", ");
        if(classBugs) {
            System.out.println("All Bpm Positions\n");
        }
        // Exactly 120 values follow the record number, so the array must hold at least 120 entries
        // or the indexing throws before any SQL runs; entries beyond 119 are not written. The
        // comma is skipped after index 119, giving ( n, p0, ..., p119 ).
        for ( int i = 0; i < 120; i++ ) {
            if(classBugs) {
                System.out.println("i = " + i + " " + allBpmPositions[i]);
            }
            command.append(allBpmPositions[i]);
            if(i < 119) command.append( ", " );
        }
        command.append(" )");
        if(classBugs) System.out.println(command);
        try {
            ADBS.executeUpdate(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm positions table written to sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm positions table written to sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm positions table written to sucessfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        // Now BPM Intensities in Volts
        command = new StringBuffer ("insert into appdb.jsmith.deb_bpm_intensities_volts values " +
                  "( " + recordCount + ", ");
        if(classBugs) {
            System.out.println("All Bpm Intensities Volts\n");
        }
        // Same 120-value layout as the positions row, filled with the volts values.
        for ( int i = 0; i < 120; i++ ) {
            if(classBugs) {
                System.out.println("i = " + i + " " + allBpmIntensitiesVolts[i]);
            }
            command.append(allBpmIntensitiesVolts[i]);
            if(i < 119) command.append( ", " );
        }
        command.append(" )");
        if(classBugs) System.out.println(command);
        try {
            ADBS.executeUpdate(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities_vots table written to sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities_volts table written to sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm intensities_volts table written to sucessfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        // Now BPM Intensities in dBm
        command = new StringBuffer ("insert into appdb.jsmith.deb_bpm_intensities_dBm values " +
                  "( " + recordCount + ", ");
        if(classBugs) {
            System.out.println("All Bpm Intensities dBm\n");
        }
        // Same layout again for the dBm values, which retrieveDataBaseRecord reads back purely by
        // column position.
        for ( int i = 0; i < 120; i++ ) {
            if(classBugs) {
                System.out.println("i = " + i + " " + allBpmIntensitiesdBm[i]);
            }
            command.append(allBpmIntensitiesdBm[i]);
            if(i < 119) command.append( ", " );
        }
        command.append(" )");
        if(classBugs) System.out.println(command);
        try {
            ADBS.executeUpdate(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities_dBm table written to sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities_dBm table written to sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm intensities_dBm table written to sucessfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        // Now for the movable quads
        command = new StringBuffer ("insert into appdb.jsmith.deb_bpm_movable_quads values " +
                  "( " + recordCount + ", ");
        if(classBugs) {
            System.out.println("All Movable Quads\n");
        }
        // The movable quad row carries 50 values after the record number, so getMovableQuadData
        // must supply at least 50.
        for ( int i = 0; i < 50; i++ ) {
            if(classBugs) {
                System.out.println("i = " + i + " " + allMovableQuadPositions[i]);
            }
            command.append(allMovableQuadPositions[i]);
            if(i < 49) command.append( ", " );
        }
        command.append(" )");
        if(classBugs) System.out.println(command);
        try {
            ADBS.executeUpdate(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm movable_quads table written to sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm movable_quads table written to sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm movable_quads table written to sucessfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        // Now the position scale factor and misc. Acnet devices, padded with dummy values
        command = new StringBuffer ("insert into appdb.jsmith.deb_bpm_acnet_devices values " +
                  "( " + recordCount + ", ");
        // The row is the record number, the scale factor from PbarDebuncherBPM, 10 saved device
        // values and 15 zeros, 27 columns in all; retrieveDataBaseRecord reads only the first 12
        // of them.
        double scalingFactor = PbarDebuncherBPM.getPositionScaleFactor();
        double dummyValue = 0.0;
        command.append(scalingFactor + ", ");
        if(classBugs) {
            System.out.println("All misc acnet devices to be saved\n");
        }
        for ( int i = 0; i < 10; i++ ) {
            if(classBugs) {
                System.out.println("i = " + i + " " + allAcnetDevicesToBeSaved[i]);
            }
            command.append(allAcnetDevicesToBeSaved[i]);
            // Every device value is followed by a comma, even the tenth, because the padding zeros
            // come after it.
            command.append( ", " );
        }
        for ( int i = 0; i < 15; i++ ) {
            command.append(dummyValue);
            // The last of the 15 zeros gets no comma, so the value list ends directly before the
            // closing parenthesis.
            if(i < 14) command.append( ", " );
        }
        command.append(" )");
        if(classBugs) System.out.println(command);
        try {
            if(classBugs) {
                System.out.println(command.toString());
            }
            ADBS.executeUpdate(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record deb_bpm_acnet_devices table written to sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record deb_bpm_acnet_devices table written to sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record deb_bpm_acnet_devices table written to sucessfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }
    } // End of writeDataBaseRecord()

    // Only reports the call; no record is deleted
    public void deleteDataBaseRecord() {
        // Unlike the other methods this one is an instance method, so it needs a
        // PbarDebuncherBPMDataBase object to be called.
        PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " deleteDataBaseRecord()");
        PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " deleteDataBaseRecord()");
        if(classBugs)System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " deleteDataBaseRecord()");
    } // End of deleteDataBaseRecord()

    // Retrieve a BPM record from the data table

    public static PbarDebuncherBPMData retrieveDataBaseRecord(int recordSelected) {

        PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " retrieveDataBaseRecord() record number" + recordSelected);
        PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " retrieveDataBaseRecord() record number" + recordSelected);
        if(classBugs)System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " retrieveDataBaseRecord() record number" + recordSelected);

        // The method returns null as soon as any table read fails, after showing an error dialog.
        // Otherwise it returns this object, whose parts are set only from rows that were found. A
        // table with no row for the number leaves that part at whatever PbarDebuncherBPMData
        // starts with.
        PbarDebuncherBPMData recalledRecordData = new PbarDebuncherBPMData();
        // Sized to match the column counts that writeDataBaseRecord inserts; each array is filled
        // in place and handed to its setter.
        double []bpmPositions = new double[120];
        double []bpmIntensitiesVolts = new double[120];
        double []bpmIntensitiesdBm = new double[120];
        double []movableQuadPositions = new double[50];
        double [] miscAcnetDevices = new double[10];

        // Recall the record title, record number, date entered into the database
        
        StringBuffer command = new StringBuffer("select * from appdb.jsmith.deb_bpm_header where deb_record_num = " + recordSelected);
        // The same variable is reused for each of the six queries in turn.
        CachedResultSet result ;
        try {
            result = ADBS.executeQuery(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record titles table read sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record titles table read sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   " Database record titles table read sucessfully");
            }
            result.getMetaData();
            // Loops over every returned row; a number matched once gives one pass, and if several
            // rows matched, the last one's values are the ones left set.
            for ( int i = 0; i < result.size(); i++ ) {
                result.next();                    
                // Header columns are read by position: number, title, time text, then the
                // protection value that writeDataBaseRecord writes as 0.
                recalledRecordData.setRecordNumber(result.getInt(1));
                recalledRecordData.setRecordTitle(result.getString(2));
                recalledRecordData.setRecordDateTime(result.getString(3));
                recalledRecordData.setRecordProtection(result.getInt(4));
            }
            
        } catch (Exception e) {
            // The dialog has no parent and blocks, so the recall waits until it is dismissed
            // before returning null.
            JOptionPane.showMessageDialog(null," Error reading database record titles table...aborting database record recall! ",
                   " ERROR ",JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;             
        }
    
        // Now, the BPM Positions recall    
        command = new StringBuffer("select * from appdb.jsmith.deb_bpm_positions where deb_record_num = " + recordSelected);

        try {
            result = ADBS.executeQuery(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm positions table read sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm positions table read sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm positions table read sucessfully");
            }
            result.getMetaData();
            if(classBugs) {
                System.out.println("Recalled BPM Positions\n");
            }
            for ( int i = 0; i < result.size(); i++ ) {
                result.next();                    
                // Column 1 holds the record number and is read only to step past it. Columns 2 to
                // 121 map to bpmPositions[0] through [119], so j = 5 reads column 6 into index 4.
                for ( int j = 0; j < 121; j++) {
                    if ( j == 0 ) {                  
                        result.getInt(j + 1);
                    } else {
                        bpmPositions[j - 1] = result.getDouble(j + 1);                            
                        if(classBugs) {
                            System.out.println("j = " + (j - 1) + " " + bpmPositions[j - 1]);
                        }
                    }
                }
                 // The same array is refilled on every row pass, so it ends holding the last row's
                 // values.
                 recalledRecordData.setBpmPositions(bpmPositions);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null," Error reading database record positions table...aborting database record recall! ",
                   " ERROR ",JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;             
        }
        // Now, the BPM Intensities(Volts) recall    
        command = new StringBuffer("select * from appdb.jsmith.deb_bpm_intensities_volts where deb_record_num = " + recordSelected);

        try {
            result = ADBS.executeQuery(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities in Volts table read sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities in Volts table read sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm intensities in Volts table read sucessfully");
            }
            result.getMetaData();
            if(classBugs) {
                System.out.println("Recalled BPM Intensities Volts\n");
            }
            for ( int i = 0; i < result.size(); i++ ) {
                result.next();                    
                // Same column mapping as the positions read, here into the volts array.
                for ( int j = 0; j < 121; j++) {
                    if ( j == 0 ) {                  
                        result.getInt(j + 1);
                    } else {
                        bpmIntensitiesVolts[j - 1] = result.getDouble(j + 1);                            
                        if(classBugs) {
                            System.out.println("j = " + (j - 1) + " " + bpmIntensitiesVolts[j - 1]);
                        }
                    }
                }
                 recalledRecordData.setBpmIntensitiesVolts(bpmIntensitiesVolts);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null," Error reading database record intensities in Volts table" +
                  "...aborting database record recall! ",
                   " ERROR ",JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;             
        }
        // Now, the BPM Intensities(dBm) recall    
        command = new StringBuffer("select * from appdb.jsmith.deb_bpm_intensities_dBm where deb_record_num = " + recordSelected);

        try {
            result = ADBS.executeQuery(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities in dBm table read sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm intensities in dBm table read sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm intensities in dBm table read sucessfully");
            }
            result.getMetaData();
            if(classBugs) {
                System.out.println("Recalled BPM Intensities dBm\n");
            }
            for ( int i = 0; i < result.size(); i++ ) {
                result.next();                    
                // Same mapping again, into the dBm array.
                for ( int j = 0; j < 121; j++) {
                    if ( j == 0 ) {                  
                        result.getInt(j + 1);
                    } else {
                        bpmIntensitiesdBm[j - 1] = result.getDouble(j + 1);                            
                        if(classBugs) {
                            System.out.println("j = " + (j - 1) + " " + bpmIntensitiesdBm[j - 1]);
                        }
                    }
                }
                 recalledRecordData.setBpmIntensitiesdBm(bpmIntensitiesdBm);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null," Error reading database record intensities in dBm table" +
                  "...aborting database record recall! ",
                   " ERROR ",JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;             
        }
        // Now, the BPM Movable Quads recall    
        command = new StringBuffer("select * from appdb.jsmith.deb_bpm_movable_quads where deb_record_num = " + recordSelected);

        try {
            result = ADBS.executeQuery(command.toString());
            PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record movable quads table read sucessfully");
            PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                               " Database record bpm movable quads table read sucessfully");
            if(classBugs) {
                System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                   "Database record bpm movable quads table read sucessfully");
            }
            result.getMetaData();
            if(classBugs) {
                System.out.println("Recalled BPM Intensities dBm\n");
            }
            for ( int i = 0; i < result.size(); i++ ) {
                result.next();                    
                // Only 51 columns are read here, the record number and the 50 quad values that
                // writeDataBaseRecord inserts.
                for ( int j = 0; j < 51; j++) {
                    if ( j == 0 ) {                  
                        result.getInt(j + 1);
                    } else {
                        movableQuadPositions[j - 1] = result.getDouble(j + 1);                            
                        if(classBugs) {
                            System.out.println("j = " + (j - 1) + " " + movableQuadPositions[j - 1]);
                        }
                    }
                }
                 recalledRecordData.setBpmMovableQuads(movableQuadPositions);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null," Error reading database record movable quads table" +
                  "...aborting database record recall! ",
                   " ERROR ",JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;             
        }

        /*
        The position scale factor and misc acnet devices are only read
        for record 354 and later.
	*/
          if ( recordSelected >= 354 ) {
            // Now, the BPM pbar Acnet Devices to be saved recall    

              command = new StringBuffer("select * from appdb.jsmith.deb_bpm_acnet_devices where deb_record_num = " + recordSelected);
              // For lower record numbers this whole read is skipped and the method still succeeds,
              // leaving the scale factor and device values unset.
              try {
                  result = ADBS.executeQuery(command.toString());
                  result.size();
                  PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                     " Database record misc. acnet devices table read sucessfully");
                  PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + 
                                                     " Database record misc. acnet devices table read sucessfully");
                  if(classBugs) {
                      System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + 
                                         "  Database record misc. acnet devices table read sucessfully");
                  }
                  result.getMetaData();
                  if(classBugs) {
                      System.out.println("Recalled BPM Misc. Acnet Devices\n");
                  }
                  for ( int i = 0; i < result.size(); i++ ) {
                      result.next();                    
                      // Twelve columns are read: column 1 is skipped, column 2 is the scale
                      // factor, and columns 3 to 12 fill miscAcnetDevices[0] to [9], so j = 2
                      // lands in index 0; the 15 zero columns after them are not read.
                      for ( int j = 0; j < 12; j++) {
                          if ( j == 0 ) {                  
                              result.getInt(j + 1);
                          } else if ( j == 1) {
                              recalledRecordData.setPositionScaleFactor(result.getDouble(2));
                          } else {                          
                              miscAcnetDevices[j - 2] = result.getDouble(j + 1);                            
                              if(classBugs) {
                                  System.out.println("j = " + (j - 2) + " " + miscAcnetDevices[j - 2]);
                              }
                          }
                      }
                      recalledRecordData.setSavedAcnetDevices(miscAcnetDevices);
                  }

              } catch (Exception e) {
                  JOptionPane.showMessageDialog(null," Error reading database record misc. acnet devices table" +
                                                "...aborting database record recall! ",
                                                " ERROR ",JOptionPane.ERROR_MESSAGE);

                  e.printStackTrace();
                  // A failure here also discards the positions, intensities and quad data already
                  // gathered; the caller gets null, not a partial record.
                  return null;             
              }

        }// and conditional test to ensure record number >= 354

        // Reached only when every read succeeded or was skipped by the record number test.
        return recalledRecordData;
    } // End of retrieveDataBaseRecord 

    // Set the Class Bugs flag

    public static void setClassBugs(boolean onOff) {
        // Takes effect on the next call of any method here, since each one checks the flag as it
        // runs.
        classBugs = onOff;
    }

    // Get the Class Bugs flag

    public static boolean isClassBugs() {
        // Reports the current tracing setting, shared by all callers.
        return classBugs;
    }

    @Override
    public String toString() {
        // Gives the class name and the hexadecimal hash code, the same form Object.toString
        // produces, since hashCode is not overridden here.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
   
} // End of Class
