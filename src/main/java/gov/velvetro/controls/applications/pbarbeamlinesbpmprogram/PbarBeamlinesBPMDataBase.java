/*
 * Stores and recalls beam position monitor snapshots in a relational database. Each beamline has
 * its own set of tables, chosen by the index given at construction. A saved record spans five
 * tables that share one record number: a header row with number, title, time and a protection
 * value, then one row each of positions, intensities, rms values and saved device readings.
 * writeDataBaseRecord takes the next number from the header table and inserts the header first; if
 * a later insert fails, removePartialRecord deletes every row with that number.
 * retrieveDataBaseRecord reads the same five tables back into a PbarBeamlinesBPMData object, and
 * getDataBaseRecordsTitles lists the headers newest first.
 */
package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;

import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Implementing DbServer.Constants brings the unqualified ADBS object into scope, and every query
 * and update in this class runs through it.
 */
public class PbarBeamlinesBPMDataBase implements DbServer.Constants  {
    /**
     * Static, so one value is shared by every instance and changed only through setClassBugs. When
     * true, each method also prints its status lines and the values it writes or reads to standard
     * output.
     */
    private static boolean classBugs = false;
    /**
     * Selects the table and column prefix: 0 is ap2line, 1 is pbar_120, 2 is pbar_8 and 3 is dtoa.
     * Every method builds its SQL only for these four values, so the index must be one of them.
     */
    private int beamline = -1;
  /**
   * Only stores the index; no database access happens until a method is called.
   */
  public PbarBeamlinesBPMDataBase(  int beamline) {
      this.beamline = beamline;
  }

 /**
  * Returns a table of number, title and time for every header row of the current beamline, sorted
  * by descending record number so the newest save is on top. The query result is passed straight
  * to the JTable constructor as its model. If the query throws, the stack trace is printed and the
  * empty JTable made beforehand is returned, so callers always get a non-null table.
  */
 public JTable getDataBaseRecordsTitles() {
        // Each public method starts by reporting its own name through the program's status display
        // and message channel, and on the console when classBugs is set.
        PbarBeamlinesBPMProgram.displaySomeStatus("Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() + " " +
                                    "displayDataBaseRecordTitles()");
      PbarBeamlinesBPMProgram.publishMessage("Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() + " " +
                                    "displayDataBaseRecordTitles()");
      if(classBugs)System.out.println("Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() + " " +
                                    "displayDataBaseRecordTitles()");
      String query = null;
      // One header query per beamline; the four branches differ only in the table and column
      // prefix.
      if(beamline == 0){
      query = new String (   "SELECT " +
                                    "ap2line_bpm_record_num, " +
                                    "ap2line_bpm_record_title, " +
                                    "ap2line_bpm_record_time " +
                             "FROM " +
                                    "appdb.bpmuser.ap2line_bpm_header " +
                             "ORDER BY " +
                                    "ap2line_bpm_record_num DESC");
      }
      if(beamline == 1){
      query = new String (   "SELECT " +
                                    "pbar_120_bpm_record_num, " +
                                    "pbar_120_bpm_record_title, " +
                                    "pbar_120_bpm_record_time " +
                             "FROM " +
                                    "appdb.bpmuser.pbar_120_bpm_header " +
                             "ORDER BY " +
                                    "pbar_120_bpm_record_num DESC");
      }
      if(beamline == 2){
      query = new String (   "SELECT " +
                                    "pbar_8_bpm_record_num, " +
                                    "pbar_8_bpm_record_title, " +
                                    "pbar_8_bpm_record_time " +
                             "FROM " +
                                    "appdb.bpmuser.pbar_8_bpm_header " +
                             "ORDER BY " +
                                    "pbar_8_bpm_record_num DESC");
      }
      if(beamline == 3){
      query = new String (   "SELECT " +
                                    "dtoa_bpm_record_num, " +
                                    "dtoa_bpm_record_title, " +
                                    "dtoa_bpm_record_time " +
                             "FROM " +
                                    "appdb.bpmuser.dtoa_bpm_header " +
                             "ORDER BY " +
                                    "dtoa_bpm_record_num DESC");
      }
      // Created before the try so that a failed query still yields an empty table that can be
      // displayed.
      JTable dataTable = new JTable();
     try{
         dataTable = new JTable(  ADBS.executeQuery( query ) );
     }
     catch(Exception e){
         e.printStackTrace();
     }
     return dataTable;
     }
 /**
  * Saves the given snapshot as a new record for the current beamline. The user is asked for a
  * title, and cancelling that dialog stops the method before any database access. The new record
  * number is one more than the largest number in the header table. The header row is inserted
  * before the four data rows. If anything fails after the header is in place, removePartialRecord
  * deletes what was written; a failure while reading the number or inserting the header just
  * prints the trace and returns.
  */
 public void writeDataBaseRecord(PbarBeamlinesBPMData bpmData) {
        PbarBeamlinesBPMProgram.displaySomeStatus("Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() + " " +
                                    "writeDataBaseRecord()");
      PbarBeamlinesBPMProgram.publishMessage("Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() + " " +
                                    "writeDataBaseRecord()");
      if(classBugs)System.out.println("Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() + " " +
                                    "writeDataBaseRecord()");
      // The arrays are fetched once, up front. The first three must each hold at least
      // ALL_BPM_DETECTORS values, and the device array at least SAVED_ACNET_DEVICES values,
      // because the insert loops below index them up to those counts.
      double allBpmPositions[] =  bpmData.getAllBpmPositions();
      double allBpmIntensities[] =  bpmData.getAllBpmIntensities();
      double allBpmRmsValues[] =  bpmData.getAllBpmRmsValues();
      double allAcnetDevicesToBeSaved[] =  bpmData.getSavedAcnetDevices();
      if(classBugs){
        System.out.println("allBpmPositions\n");
        for( int i = 0; i < allBpmPositions.length; i++)System.out.println("i = " + i + " " + allBpmPositions[i]);
        System.out.println("\n\n" + "allBpmIntensities\n");
        for( int i = 0; i < allBpmIntensities.length; i++)System.out.println("i = " + i +" " + allBpmIntensities[i]);
        System.out.println("\n\n" + "allBpmRmsValues\n");
        for( int i = 0; i < allBpmRmsValues.length; i++)System.out.println("i = " + i +" " + allBpmRmsValues[i]);
      }
     int recordCount = 0;
     StringBuffer command = null;
     String userInputString = new String();
     String recordTitle = new String();
   userInputString = JOptionPane.showInputDialog(  null,
                                                   "Enter a title for the BPM Record",
                                                   " Record Title Name ",
                                                   JOptionPane.QUESTION_MESSAGE);
   // A null reply means the dialog was cancelled or closed, so nothing is written.
   if(userInputString == null)return;
       // Titles of 32 or more characters are cut to their first 31. For example, a 40-character
       // title is stored as its characters 0 to 30, while a 31-character title is kept whole by
       // the next line.
       if(userInputString.length() >= 32)recordTitle = userInputString.substring( 0, 31 );
       if(userInputString.length() < 32)recordTitle = userInputString;
      // Reads the highest record number so far, so the new record can take the next one.
      if(beamline == 0 )command = new StringBuffer( "select max ( ap2line_bpm_record_num ) " +
                                                         "from appdb.bpmuser.ap2line_bpm_header " );
      if(beamline == 1 )command = new StringBuffer( "select max ( pbar_120_bpm_record_num ) " +
                                                         "from appdb.bpmuser.pbar_120_bpm_header " );
      if(beamline == 2 )command = new StringBuffer( "select max ( pbar_8_bpm_record_num ) " +
                                                         "from appdb.bpmuser.pbar_8_bpm_header " );
      if(beamline == 3 )command = new StringBuffer( "select max ( dtoa_bpm_record_num ) " +
                                                         "from appdb.bpmuser.dtoa_bpm_header " );
     if(classBugs)System.out.println( command );
        try{
            ResultSet result  = ADBS.executeQuery( command.toString() );
            // On java.sql.ResultSet, getInt returns 0 for SQL NULL, which is what max yields on an
            // empty table. The first record ever saved for a beamline therefore gets number 1.
            if(result.next()){
                 recordCount = result.getInt(1);
            }
            PbarBeamlinesBPMProgram.displaySomeStatus(
                                        "Time: " + PbarBeamlinesBPMProgram.timeStamper() +
                                        " Database record titles table read sucessfully");
            PbarBeamlinesBPMProgram.publishMessage(
                                        "Time: " + PbarBeamlinesBPMProgram.timeStamper() +
                                        " Database record titles table read sucessfully");
            if(classBugs)System.out.println(
                                        "Time: " + PbarBeamlinesBPMProgram.timeStamper() +
                                        "Database record titles table read sucessfully");
        }
        catch(Exception e){
               // No rows have been written by this call at this point, so the method returns
               // without any cleanup.
               e.printStackTrace();
               return;
        }
     String time = PbarBeamlinesBPMProgram.timeStamper();
      // The header insert uses ++recordCount, so from here on recordCount holds the new number and
      // every later row reuses it. With a current maximum of 41, the header and all four data rows
      // get 42. The values are the number, the quoted title, the quoted time stamp and a
      // protection value of 0, which retrieveDataBaseRecord reads back as the fourth column.
      if(beamline == 0 )command = new StringBuffer("insert into appdb.bpmuser.ap2line_bpm_header ");
      if(beamline == 1 )command = new StringBuffer("insert into appdb.bpmuser.pbar_120_bpm_header ");
      if(beamline == 2 )command = new StringBuffer("insert into appdb.bpmuser.pbar_8_bpm_header ");
      if(beamline == 3 )command = new StringBuffer("insert into appdb.bpmuser.dtoa_bpm_header ");
      // double quotes in the title are doubled so they stay inside the quoted SQL string
      command.append  (" values ( " +
                       ++recordCount +
                       ", \"" +
                       recordTitle.replace("\"", "\"\"") +
                       "\", " +
                       "\"" +
                       time.toString() +
                       "\"" +
                       ", 0" +
                       " )"    );
      if(classBugs)System.out.println( command );
      if(classBugs)System.out.println( "Time: " +
                                        PbarBeamlinesBPMProgram.timeStamper() +
                                        "Database record being written to = " +
                                        recordCount);
      // Only the header insert has been attempted at this point, so a failure here returns without
      // calling removePartialRecord.
      try{
            ADBS.executeUpdate( command.toString() );
            PbarBeamlinesBPMProgram.displaySomeStatus( "Time: " + PbarBeamlinesBPMProgram.timeStamper() +
                                         " Database record titles table written to sucessfully");
            PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                                                    PbarBeamlinesBPMProgram.timeStamper() +
                           " Database record titles table written to sucessfully");
            if(classBugs)System.out.println( "Time: " +
                                             PbarBeamlinesBPMProgram.timeStamper() +
                                             "Database record titles table written to sucessfully");
           }
      catch( Exception e ){
            e.printStackTrace();
            return;
           }
///////////////////////////////////////////write bpm positions
      if(beamline == 0 )command = new StringBuffer( "insert into appdb.bpmuser.ap2line_bpm_avg_positions values ( " + recordCount + ", ");
      if(beamline == 1 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_120_bpm_avg_positions values ( " + recordCount + ", ");

      if(beamline == 2 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_8_bpm_avg_positions values ( " + recordCount + ", ");

      if(beamline == 3 )command = new StringBuffer( "insert into appdb.bpmuser.dtoa_bpm_avg_positions values ( " + recordCount + ", ");
     if(classBugs)System.out.println("All Bpm Positions\n");
      for(int i = 0; i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS; i++){
        if(classBugs)System.out.println("i = " + i + " " + allBpmPositions[i]);
        command.append(allBpmPositions[i]);
        // The separator is skipped after the final value, so the list ends in the last number and
        // the closing bracket rather than a dangling comma.
        if(i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS - 1)command.append(", ");
      }
      command.append(" )");
      if(classBugs) System.out.println(command);
        try{
            ADBS.executeUpdate( command.toString() );
            PbarBeamlinesBPMProgram.displaySomeStatus( "Time: " +
                                PbarBeamlinesBPMProgram.timeStamper() +
                         " Database record bpm positions table written to sucessfully");
            PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                                PbarBeamlinesBPMProgram.timeStamper() +
                         " Database record bpm positions table written to sucessfully");
            if(classBugs)System.out.println( "Time: " +
                                PbarBeamlinesBPMProgram.timeStamper()  +
                        "Database record bpm positions table written to sucessfully");
          }
        catch( Exception e){
              e.printStackTrace();
              // The header already exists here, so every row carrying this record number is
              // deleted before returning. That leaves no header without its data rows.
              removePartialRecord(recordCount);
              return;
           }
///////////////////////////////////////////write bpm intensities
      if(beamline == 0 )command = new StringBuffer( "insert into appdb.bpmuser.ap2line_bpm_avg_intensities values ( " + recordCount + ", ");
      if(beamline == 1 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_120_bpm_avg_intensities values ( " + recordCount + ", ");
      if(beamline == 2 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_8_bpm_avg_intensities values ( " + recordCount + ", ");
      if(beamline == 3 )command = new StringBuffer( "insert into appdb.bpmuser.dtoa_bpm_avg_intensities values ( " + recordCount + ", ");

     if(classBugs)System.out.println( "All Bpm Intensities\n" );
      for(int i = 0; i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS; i++){
        if(classBugs)System.out.println("i = " + i + " " + allBpmIntensities[i]);
        command.append(allBpmIntensities[i]);
        if(i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS - 1)command.append(", ");
      }
      command.append(" )");
      if(classBugs)System.out.println(command);
        try{
            ADBS.executeUpdate( command.toString() );
            PbarBeamlinesBPMProgram.displaySomeStatus("Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                         " Database record bpm intensities table written to sucessfully");
            PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                         " Database record bpm intensities table written to sucessfully");
            if(classBugs)System.out.println( "Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                         " Database record bpm intensities table written to PbarBeamlinesBPMProgram");
          }
        catch(Exception e){
              e.printStackTrace();
              // Cleanup removes the header and the positions row already written for this number.
              removePartialRecord(recordCount);
              return;
           }
///////////////////////////////////////////write bpm rms values
      if(beamline == 0 )command = new StringBuffer( "insert into appdb.bpmuser.ap2line_bpm_rms_values values ( " + recordCount + ", ");
      if(beamline == 1 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_120_bpm_rms_values values ( " + recordCount + ", ");
      if(beamline == 2 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_8_bpm_rms_values values ( " + recordCount + ", ");
      if(beamline == 3 )command = new StringBuffer( "insert into appdb.bpmuser.dtoa_bpm_rms_values values ( " + recordCount + ", ");

     if(classBugs)System.out.println( "All Bpm rms values\n" );
      for(int i = 0; i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS; i++){
        if(classBugs)System.out.println("i = " + i + " " + allBpmRmsValues[i]);
       command.append( allBpmRmsValues[i] );
       if(i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS - 1)command.append(", ");
      }
      command.append(" )");
      if(classBugs)System.out.println(command);
        try{
            ADBS.executeUpdate( command.toString() );
           PbarBeamlinesBPMProgram.displaySomeStatus("Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                " Database record bpm rms values table written to sucessfully");
           PbarBeamlinesBPMProgram.publishMessage("Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                " Database record bpm rms values table written to sucessfully");
           if(classBugs)System.out.println( "Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
                " Database record bpm rms values table written to sucessfully");
          }
        catch(Exception e){
              e.printStackTrace();
              removePartialRecord(recordCount);
              return;
           }
///////////////////////////////////////////write miscellaneous acnet devices to be saved
        if(beamline == 0 )command = new StringBuffer( "insert into appdb.bpmuser.ap2line_bpm_acnet_devices_avg values ( " + recordCount + ", ");
        if(beamline == 1 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_120_bpm_acnet_devices_avg values ( " + recordCount + ", ");
        if(beamline == 2 )command = new StringBuffer( "insert into appdb.bpmuser.pbar_8_bpm_acnet_devices_avg values ( " + recordCount + ", ");
        if(beamline == 3 )command = new StringBuffer( "insert into appdb.bpmuser.dtoa_bpm_acnet_devices_avg values ( " + recordCount + ", ");
        // Beam passes is read from the main program at write time rather than from bpmData;
        // retrieveDataBaseRecord reads it back from the second column.
        int beamPasses = PbarBeamlinesBPMProgram.getBeamPassesValue();
        double dummyValue = 0.00;
        command.append( beamPasses + ", ");
       if(classBugs)System.out.println( "All misc acnet devices to be saved\n" );
        // Each device value gets a trailing comma unconditionally, because for beamlines 0 to 3 at
        // least one padding value always follows.
        for(int i = 0; i < PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES; i++){
          if(classBugs)System.out.println("i = " + i + " " + allAcnetDevicesToBeSaved[i]);
          command.append(allAcnetDevicesToBeSaved[i]);
          command.append(", ");
        }
      // The padding fills the remaining columns with 0.0: 19 values for beamline 0 and 21 for the
      // others, with no comma after the last one. With N saved devices, the ap2line row holds 2 +
      // N + 19 values.
      if(beamline == 0)for( int i = 0; i < 19; i++){
                          command.append( dummyValue );
                          if( i < 18 )command.append(", ");
                          }
      if(beamline == 1 || beamline == 2 || beamline == 3)for( int i = 0; i < 21; i++){
                          command.append( dummyValue );
                          if( i < 20 )command.append(", ");
                          }
       command.append( " )" );
       try{
               if(classBugs)System.out.println( command.toString() );
               ADBS.executeUpdate( command.toString() );
               PbarBeamlinesBPMProgram.displaySomeStatus( "Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                " Database record acnet devices table written to sucessfully");
               PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                " Database record acnet devices table written to sucessfully");
               if(classBugs)System.out.println( "Time: " +
                               PbarBeamlinesBPMProgram.timeStamper() +
                "Database record acnet devices table written to sucessfully");
         }
        catch( Exception e){
              e.printStackTrace();
              // Unlike the earlier steps, this catch has no return of its own, but control still
              // reaches the final return right after cleanup.
              removePartialRecord(recordCount);
           }
       return;
 }
 /**
  * Deletes every row with the given record number from the four data tables and then from the
  * header, for the current beamline. It then tells the user the save failed. Each delete opens its
  * own connection and a prepared statement with the number bound as the parameter, and
  * try-with-resources closes both. A failed delete is printed and the loop moves on, so the
  * remaining tables are still tried; a table with no matching row is simply left unchanged.
  */
 private void removePartialRecord(int recordNum){
      // The order must match the beamline field, index 0 being ap2line through 3 being dtoa. Index
      // 2, for example, gives the table pbar_8_bpm_rms_values and the column
      // pbar_8_bpm_record_num.
      String[] names = { "ap2line", "pbar_120", "pbar_8", "dtoa" };
      String name = names[beamline];
      // The header comes last, so it is removed only after the data rows that share its number.
      String[] tables = { "_bpm_avg_positions", "_bpm_avg_intensities", "_bpm_rms_values",
                          "_bpm_acnet_devices_avg", "_bpm_header" };
      for(int i = 0; i < tables.length; i++){
          try( java.sql.Connection con = ADBS.getConnection();
               java.sql.PreparedStatement ps = con.prepareStatement( "delete from appdb.bpmuser." + name + tables[i] +
                                  " where " + name + "_bpm_record_num = ?" ) ){
              ps.setInt( 1, recordNum );
              ps.executeUpdate();
          }
          catch(Exception e){
              e.printStackTrace();
          }
      }
      // Shown once after all deletes, whatever their outcome.
      JOptionPane.showMessageDialog( null, " Error writing database record...record not saved! ", " ERROR ",JOptionPane.ERROR_MESSAGE);
 }
 public void deleteDataBaseRecord() {
      PbarBeamlinesBPMProgram.displaySomeStatus("Time: " +
                          PbarBeamlinesBPMProgram.timeStamper() + " " +
                          "deleteDataBaseRecord()");
      PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                          PbarBeamlinesBPMProgram.timeStamper() + " " +
                          "deleteDataBaseRecord()");
      if(classBugs)System.out.println( "Time: " +
                          PbarBeamlinesBPMProgram.timeStamper() + " " +
                          "deleteDataBaseRecord()");
    }

  /**
   * Rebuilds a saved record from the five tables of the current beamline, in the order
   * writeDataBaseRecord writes them: header, positions, intensities, rms values, then saved
   * devices. Each step runs its own query. Any exception shows an error dialog naming that table,
   * prints the trace and returns null, so a non-null result means all five reads succeeded. A
   * table with no matching row leaves that part of the returned object as its constructor set it.
   */
  public PbarBeamlinesBPMData retrieveDataBaseRecord(int recordSelected) {
      PbarBeamlinesBPMProgram.displaySomeStatus("Time: " + PbarBeamlinesBPMProgram.timeStamper() +
                         " retrieveDataBaseRecord() record number" +
                         recordSelected );
      PbarBeamlinesBPMProgram.publishMessage("Time: " + PbarBeamlinesBPMProgram.timeStamper() +
                         " retrieveDataBaseRecord() record number" +
                         recordSelected );
      if(classBugs)System.out.println("Time: " + PbarBeamlinesBPMProgram.timeStamper() +
                         " retrieveDataBaseRecord() record number" +
                         recordSelected );
     PbarBeamlinesBPMData recalledRecordData = new PbarBeamlinesBPMData(PbarBeamlinesBPMProgram.BEAMLINE);
     // The arrays are sized from the program constants, which must match the column counts of the
     // stored rows for the reads below to fill them exactly.
     double allBpmPositions[] = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];
     double allBpmIntensities[] = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];
     double allBpmRmsValues[] = new double[PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS];
     double allAcnetDevices[] = new double[PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES];
     StringBuffer command = null;
      if(beamline == 0 )command = new StringBuffer("select * from appdb.bpmuser.ap2line_bpm_header " +
          "where ap2line_bpm_record_num = " + recordSelected );
      if(beamline == 1 )command = new StringBuffer("select * from appdb.bpmuser.pbar_120_bpm_header " +
          "where pbar_120_bpm_record_num = " + recordSelected );
      if(beamline == 2 )command = new StringBuffer("select * from appdb.bpmuser.pbar_8_bpm_header " +
          "where pbar_8_bpm_record_num = " + recordSelected );
      if(beamline == 3 )command = new StringBuffer("select * from appdb.bpmuser.dtoa_bpm_header " +
          "where dtoa_bpm_record_num = " + recordSelected );
      // CachedResultSet supplies size(), which bounds each row loop below.
      CachedResultSet result;
      try{
              result = ADBS.executeQuery(command.toString());
              PbarBeamlinesBPMProgram.displaySomeStatus( "Time: " +
                                PbarBeamlinesBPMProgram.timeStamper() +
                " Database record titles table read sucessfully");
              PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                                PbarBeamlinesBPMProgram.timeStamper() +
                " Database record titles table read sucessfully");
              if(classBugs)System.out.println( "Time: " +
                                PbarBeamlinesBPMProgram.timeStamper() +
                " Database record titles table read sucessfully");
            result.getMetaData();
            // Every matching header row is copied in turn, so if there were more than one the last
            // would win. The columns are number, title, date-time and protection, in that order.
            for(int i = 0; i < result.size(); i++){
                       result.next();
                       recalledRecordData.setRecordNumber(result.getInt(1));
                       recalledRecordData.setRecordTitle( result.getString(2));
                       recalledRecordData.setRecordDateTime(result.getString(3));
                       recalledRecordData.setRecordProtection(result.getInt(4));
            }
      }
      catch(Exception e){
             JOptionPane.showMessageDialog( null, " Error reading database record titles table...aborting database record recall! ", " ERROR ",JOptionPane.ERROR_MESSAGE);
		     e.printStackTrace();
		     return null;
		 }
////////////////////////////////get record positions
        if(beamline == 0 )   command = new StringBuffer("select * from appdb.bpmuser.ap2line_bpm_avg_positions "+
                                                        "where ap2line_bpm_record_num = " + recordSelected);
        if(beamline == 1 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_120_bpm_avg_positions "+
                                                        "where pbar_120_bpm_record_num = " + recordSelected);
        if(beamline == 2 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_8_bpm_avg_positions "+
                                                        "where pbar_8_bpm_record_num = " + recordSelected);
        if(beamline == 3 )   command = new StringBuffer("select * from appdb.bpmuser.dtoa_bpm_avg_positions "+
                                                        "where dtoa_bpm_record_num = " + recordSelected);
        try{
                result = ADBS.executeQuery(command.toString());
                PbarBeamlinesBPMProgram.displaySomeStatus(  "Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() +
                " Database record bpm positions table read sucessfully");
                PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() +
                " Database record bpm positions table read sucessfully");
                if(classBugs)System.out.println( "Time: " +
                                    PbarBeamlinesBPMProgram.timeStamper() + "Database record bpm positions table read sucessfully");
            result.getMetaData();
            if(classBugs)System.out.println("Recalled BPM Positions\n");
            for(int i = 0; i < result.size(); i++){
                result.next();
                // Column 1 of each data row is the record number, which is read and dropped.
                // Column j + 1 goes to index j - 1, so column 2 fills index 0 and column
                // ALL_BPM_DETECTORS + 1 fills the last index.
                for(int j = 0; j < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS + 1; j++){
                    if( j == 0)result.getInt(j+ 1);
                    else{
                            allBpmPositions[j - 1] = result.getDouble(j+ 1);
                            if(classBugs)System.out.println("j = " + (j - 1) + " " +
                                                           allBpmPositions[j - 1]);
                        }
                }
                // The same array object is handed over for each row, so a later row's values
                // replace an earlier one's.
                recalledRecordData.setAllBpmPositions( allBpmPositions );
            }
      }
      catch(Exception e){
            JOptionPane.showMessageDialog(  null,
                                            " Error reading database record positions table...aborting database record recall! ",
                                            " ERROR ",
                                            JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            return null;
      }
////////////////////////////////get record intensities
        if(beamline == 0 )   command = new StringBuffer("select * from appdb.bpmuser.ap2line_bpm_avg_intensities " +
                                                        "where ap2line_bpm_record_num = " + recordSelected );
        if(beamline == 1 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_120_bpm_avg_intensities " +
                                                        "where pbar_120_bpm_record_num = " + recordSelected );
        if(beamline == 2 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_8_bpm_avg_intensities " +
                                                        "where pbar_8_bpm_record_num = " + recordSelected );
        if(beamline == 3 )   command = new StringBuffer("select * from appdb.bpmuser.dtoa_bpm_avg_intensities " +
                                                        "where dtoa_bpm_record_num = " + recordSelected );
       try{
            result = ADBS.executeQuery(command.toString());
            PbarBeamlinesBPMProgram.displaySomeStatus("Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
              " Database record bpm intensities table read sucessfully");
            PbarBeamlinesBPMProgram.publishMessage("Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
              " Database record bpm intensities table read sucessfully");
            if(classBugs)System.out.println(  "Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
                   "Database record bpm intensities table read sucessfully");
        result.getMetaData();
        if(classBugs)System.out.println( "Recalled BPM Intensities Volts\n");
        // Read the same way as positions: column 1 is skipped and columns 2 onward fill the
        // intensity array.
        for(int i = 0; i < result.size(); i++){
            result.next();
            for(int j = 0; j < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS + 1; j++){
                    if( j == 0)result.getInt(j + 1);
                    else{
                        allBpmIntensities[j - 1] = result.getDouble(j + 1);
                        if(classBugs)System.out.println( "j = " + (j - 1) + " " + allBpmIntensities[j - 1]);
                        }
                }
            recalledRecordData.setAllBpmIntensities(allBpmIntensities);
        }
     }
     catch(Exception e){
            JOptionPane.showMessageDialog( null, " Error reading database record intensities table...aborting database record recall! ", " ERROR ",JOptionPane.ERROR_MESSAGE);
		     e.printStackTrace();
		     return null;
		 }
////////////////////////////////get record rms values
        if(beamline == 0 )   command = new StringBuffer("select * from appdb.bpmuser.ap2line_bpm_rms_values " +
                                                        "where ap2line_bpm_record_num = " + recordSelected );
        if(beamline == 1 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_120_bpm_rms_values " +
                                                        "where pbar_120_bpm_record_num = " + recordSelected );

        if(beamline == 2 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_8_bpm_rms_values " +
                                                        "where pbar_8_bpm_record_num = " + recordSelected );

        if(beamline == 3 )   command = new StringBuffer("select * from appdb.bpmuser.dtoa_bpm_rms_values " +
                                                        "where dtoa_bpm_record_num = " + recordSelected );

        try{
            result = ADBS.executeQuery(command.toString());
            PbarBeamlinesBPMProgram.displaySomeStatus( "Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
             " Database record bpm rms values table read sucessfully");
            PbarBeamlinesBPMProgram.publishMessage( "Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
             " Database record bpm rms values table read sucessfully");
            if(classBugs)System.out.println( "Time: " +
                                              PbarBeamlinesBPMProgram.timeStamper() + "Database record bpm rms values table read sucessfully");
            result.getMetaData();
            if(classBugs)System.out.println( "Recalled BPM rms values\n");
            // Same column-to-index mapping as positions and intensities, filling the rms array.
            for(int i = 0; i < result.size(); i++){
                result.next();
                for(int j = 0; j < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS + 1; j++){
                    if( j == 0)result.getInt(j + 1);
                    else{
                        allBpmRmsValues[j - 1] = result.getDouble(j + 1);
                        if(classBugs)System.out.println("j = " + (j - 1) + " " +
                                                          allBpmRmsValues[j - 1]);
                        }
                }
                recalledRecordData.setAllBpmRmsValues(allBpmRmsValues);
            }
      }
     catch(Exception e){
             JOptionPane.showMessageDialog( null, " Error reading database record rms values table...aborting database record recall! ", " ERROR ",JOptionPane.ERROR_MESSAGE);
		     e.printStackTrace();
		     return null;
		 }
////////////////////////////////get record saved acnet devices
        if(beamline == 0 )   command = new StringBuffer("select * from appdb.bpmuser.ap2line_bpm_acnet_devices_avg "+
                                                        "where ap2line_bpm_record_num = " + recordSelected );
        if(beamline == 1 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_120_bpm_acnet_devices_avg "+
                                                        "where pbar_120_bpm_record_num = " + recordSelected );
        if(beamline == 2 )   command = new StringBuffer("select * from appdb.bpmuser.pbar_8_bpm_acnet_devices_avg "+
                                                        "where pbar_8_bpm_record_num = " + recordSelected );
        if(beamline == 3 )   command = new StringBuffer("select * from appdb.bpmuser.dtoa_bpm_acnet_devices_avg "+
                                                        "where dtoa_bpm_record_num = " + recordSelected );
       try{
            result = ADBS.executeQuery( command.toString() );
            result.size();
            PbarBeamlinesBPMProgram.displaySomeStatus("Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
          " Database record saved acnet devices table read sucessfully");
            PbarBeamlinesBPMProgram.publishMessage("Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
	      " Database record saved acnet devices table read sucessfully");
            if(classBugs)System.out.println( "Time: " +
                              PbarBeamlinesBPMProgram.timeStamper() +
	       "  Database record saved acnet devices table read sucessfully");
            result.getMetaData();
            if(classBugs)System.out.println( "Recalled BPM Saved Acnet Devices\n");
            for(int i = 0; i < result.size(); i++){
                result.next();
                // The device row has two leading columns: column 1 is the record number and column
                // 2 is the beam passes count. Device j - 2 therefore comes from column j + 1; for
                // example, j = 2 reads column 3 into index 0. The loop stops after
                // SAVED_ACNET_DEVICES values, so the zero padding written after them is never
                // read.
                for(int j = 0; j < PbarBeamlinesBPMProgram.SAVED_ACNET_DEVICES + 2; j++){
                    if( j == 0)result.getInt(j + 1);
                    else if( j == 1 ) recalledRecordData.setBeamPassesValue(result.getInt(2));
                         else{
                            allAcnetDevices[j - 2] = result.getDouble(j + 1); //<-sacrificial offset due to saved beam passes
                            if(classBugs)System.out.println("j = " + (j - 2) + " " +
                                  allAcnetDevices[j - 2]);
                         }
                 }
                recalledRecordData.setSavedAcnetDevices( allAcnetDevices );
            }
            // The only successful exit; it is reached after the fifth table has been read without
            // an exception.
            return recalledRecordData;
         }
      catch(Exception e){
             JOptionPane.showMessageDialog( null, " Error reading database record saved acnet devices table...aborting database record recall! ", " ERROR ",JOptionPane.ERROR_MESSAGE);
		     e.printStackTrace();
		     return null;
		 }
}
  /**
   * Turns console tracing on or off for all instances at once, since the flag is static.
   */
  public static void setClassBugs(boolean onOff){ classBugs = onOff;}
  public static boolean isClassBugs(){ return classBugs;}
    @Override
    public String toString() {
        // Same form as the default Object.toString: the class name, '@', then the hash code in
        // hexadecimal.
        return this.getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
    }
