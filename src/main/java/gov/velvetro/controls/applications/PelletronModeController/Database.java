package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.util.Vector;

public class Database implements DbServer.Constants {
  
  public static final String USER = "pelops";
  public static final String PASSWORD = "CHANGE_ME";
  
  public static final String TEMPLATE_TABLE = "appdb.pelops.pelletron_template";
  public static final String TEMPLATE_DATA_TABLE = "appdb.pelops.pelletron_template_data";
  public static final String TEMPLATE_ACTIVE_TABLE = "appdb.pelops.pelletron_template_activity";
  public static final String TEMPLATE_STATUS_TABLE = "appdb.pelops.pelletron_template_status";
  public static final String LIMITS_MAPPING_TABLE = "appdb.pelops.pelletron_channel_names";
  public static final String LOG_TABLE = "appdb.pelops.pelletron_log";
  public static final String SECURITY_TABLE = "appdb.pelops.pelletron_security";
  public static final String CAPTURE_TABLE = "appdb.pelops.pelletron_capture_buffer";
  public static final String LOCK_TABLE = "appdb.pelops.pelletron_lock";
  public static final String MODE_TABLE = "appdb.pelops.pelletron_mode";
  
  public static final int TEMPLATE_COLS = 13; // template table columns
  public static final int TEMPLATE_DATA_COLS = 22; // template data table columns
  public static final int TEMPLATE_STATUS_COLS = 5;
  
  public static final String[] STATES = { "Pelletron ShutDown", "Pelletron Access", "High Voltage Off", "DC Beam", "Pulse Beam", "Condition High Voltage", "U-Bend DC", "U-Bend Pulse" };
  
  private static ResultSet executeQuery(String cmd) throws Exception {
    try {
      return ADBS.executeQuery(cmd);
    } catch (Exception e) {
      throw e;
    }
  }
  
  private static int executeUpdate(String cmd) throws Exception {
    try {
      return ADBS.executeUpdate(cmd);
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * doubles embedded quotes so a value cannot end its quoted string literal
   */
  private static String quote( String value ) {
    return value == null ? null : value.replace( "\"", "\"\"" );
  }
  
  /**
   * static method to get specified template from the static database
   * @return the requested template, default values if not found
   */
  public static String[] getTemplate(int staID, int tmpID ) throws Exception {
    String[] template = { "0", "0", "", "0", "0", "0", "0", "0", "0", "0", "0", "", "" };
    
    try {
      ResultSet results = executeQuery( Database.selectTemplateSql(staID, tmpID) );
      
      while ( results.next() ) {
        for ( int i = 0; i < template.length; i++ ) {
          switch( i ) {
            case(2) :
            case(11) :
            case(12) :
              template[i] = results.getString(i+1).trim(); 
              break;
            case(3) :
            case(4) :
            case(5) :
            case(6) :
              template[i] = ""+results.getInt(i+1)+""; 
              break;
            default : 
              template[i] = ""+results.getInt(i+1)+""; 
          }
        }
      }
      return template;
      
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to get data for specified template from the database
   * @return template data, empty if not found
   */
  public static Vector getTemplateData(int staID, int tmpID ) throws Exception {
    Vector template = new Vector();
    
    try {
      String sql = Database.selectTemplateDataSql(staID, tmpID);
      ResultSet results = executeQuery( sql );
      
      while ( results.next() ) {
        String[] data = new String[Database.TEMPLATE_DATA_COLS];
        for ( int i = 0; i < data.length; i++ ) {
          if ( i < 4 )       data[i] = ""+results.getInt(i+1)+"";
          else if ( i < 20 ) data[i] = ""+results.getFloat(i+1)+"";
          else               data[i] = results.getString(i+1).trim();
        }
        template.add(data);
      }
    } catch( Exception e ) { throw e; }
    
    return template;
  }
  
  /**
   * static method to get the active template of a station
   * @return the active template id, 0 if not found
   */
  public static int getTemplateActivity(int staID ) throws Exception {
    
    int tmpID = 0;
    try {
      String sql = Database.selectTemplateActiveSql(staID);
      ResultSet results = executeQuery( sql );
      while ( results.next() ) {
        tmpID = results.getInt(1);
      }
      
    } catch( Exception e ) { throw e; }
    
    return tmpID;
  }
  
  
  /**
   * static method to get all templates of a station from the static database
   * @return the requested templates, empty if none found
   */
  public static Vector getTemplate(int staID ) throws Exception {
    Vector templates = new Vector();
    
    try {
      ResultSet results = executeQuery( Database.selectTemplateSql(staID) );
      
      while ( results.next() ) {
        String[] template = { "0", "0", "", "0", "0", "0", "0", "0", "0", "0", "0", "", "" };
        for ( int i = 0; i < template.length; i++ ) {
          switch( i ) {
            case(2) :
            case(11) :
            case(12) :
              template[i] = results.getString(i+1).trim();
              break;
            case(3) :
            case(4) :
            case(5) :
            case(6) :
              template[i] = ""+results.getInt(i+1)+"";
              break;
            default : 
              template[i] = ""+results.getInt(i+1)+"";
          }
        }
        templates.add( template );
      }
      
    } catch( Exception e ) { throw e; }
    
    return templates;
  }
  
  /**
   * static method to get status values for specified template from the database
   * @return template status values, empty if not found
   */
  public static Vector getTemplateStatus( int staID, int tmpID ) throws Exception {
    Vector template = new Vector();
    try {
      ResultSet results = executeQuery( Database.selectTemplateStatusSql(staID, tmpID) );
      
      while ( results.next() ) {
        String[] data = new String[Database.TEMPLATE_STATUS_COLS];
        for ( int i = 0; i < data.length; i++ ) {
          data[i] = ""+results.getInt(i+1)+"";
        }
        template.add(data);
      }
    } catch( Exception e ) { throw e; }
    
    return template;
  }
  
  /**
   * static method to get human-readable limit names
   * @return the limit names, empty if none found
   */
  public static String[] getLimitMapping() throws Exception {
    
    String[] mapping = new String[0];
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectLimitsMappingSql() );
      
      while ( results.next() ) vector.add( results.getString(1) );
      
      mapping = new String[vector.size()];
      for ( int ii = 0; ii < mapping.length; ii++ ) mapping[ii] = ((String)vector.get(ii)).trim();
    } catch( Exception e ) { throw e; }
    
    return mapping;
  }
  
  /**
   * Get the console log entries between the specified times
   * @param startTime start of the time range
   * @param endTime end of the time range
   * @param textMask filter text for log entries - can contain '%' wildcards
   */
  
  public static String[][] getLog(int startTime, int endTime, String textMask) throws Exception {
    String[][] log = new String[0][];
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectLogSql( startTime, endTime, textMask) );
      
      while ( results.next() ) {
        String[] data = new String[4];
        data[0] = "" + results.getInt(1);
        data[1] = "" + results.getInt(2);
        data[2] = "" + results.getString(3).trim();
        data[3] = "" + results.getString(4).trim();
        vector.add(data);
      }
      
      log = new String[vector.size()][4];
      for ( int ii = 0; ii < log.length; ii++ ) log[ii] = (String[])vector.get(ii);
    } catch( Exception e ) { throw e; }
    
    return log;
  }
  
  /**
   * static method to get all the users from the security table
   * @return the user list
   */
  public static String[] getSecurity( ) throws Exception {
    String[] security = { "" };
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectAllSecuritySql() );
      
      while ( results.next() ) vector.add( results.getString(1).trim() );
      
      security = new String[vector.size()];
      for ( int ii = 0; ii < security.length; ii++ ) security[ii] = ((String)vector.get(ii)).trim();
    } catch( Exception e ) { throw e; }
    
    return security;
  }
  
  /**
   * static method to get security level and password for the specified user
   * @return the level and password, level 99 and empty password if none found
   */
  public static String[] getSecurity( String name ) throws Exception {
    String[] security = { "99", "" };
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectSecuritySql(name) );
      
      while ( results.next() ) {
        security[0] = "" + results.getInt(1);
        security[1] = "" + results.getString(2).trim();
      }
    } catch( Exception e ) { throw e; }
    
    return security;
  }
  
  /**
   * static method to get just the security level for the specified user
   * @return security level, 99 if none found
   */
  public static int getSecurityLevel( String name ) throws Exception {
    int level = 99;
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectLevelSecuritySql(name) );
      
      while ( results.next() ) level = results.getInt(1);
    } catch( Exception e ) { throw e; }
    
    return level;
  }
  
  /**
   * static method to get all the saved capture buffer timeIDs
   * @return the buffer time ids
   */
  public static int[] getCaptureTimes( ) throws Exception {
    int[] times = new int[0];
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectAllCaptureSql() );
      
      while ( results.next() ) vector.add( new Integer(results.getInt(1)) );
      
      times = new int[vector.size()];
      for ( int ii = 0; ii < times.length; ii++ ) times[ii] = (Integer)vector.get(ii);
    } catch( Exception e ) { throw e; }
    
    return times;
  }
  
  /**
   * static method to get users for the capture buffers
   * @return the requester ids
   */
  public static int[] getCaptureWho( ) throws Exception {
    int[] who = new int[0];
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectAllCaptureSql() );
      
      while ( results.next() ) vector.add( new Integer(results.getInt(2)) );
      
      who = new int[vector.size()];
      for ( int ii = 0; ii < who.length; ii++ ) who[ii] = (Integer)vector.get(ii);
    } catch( Exception e ) { throw e; }
    
    return who;
  }
  
  /**
   * static method to get the specified capture buffer
   * @return the requested buffer
   */
  public static double[] getCapture( int timeID ) throws Exception {
    double[] data = new double[0];
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectCaptureSql(timeID) );
      
      while ( results.next() ) {
        double[] found = new double[200];
        for ( int ii = 0; ii < found.length; ii++ ) found[ii] = results.getFloat(ii+6);
        vector.add( found );
      }
      
      data = new double[200*vector.size()];
      int nn = 0;
      for ( int ii = 0; ii < vector.size(); ii++ ) {
        double[] found = (double[])vector.get(ii);
        for ( int jj = 0; jj < 200; jj++ ) data[nn++] = found[jj];
      }
    } catch( Exception e ) { throw e; }
    
    return data;
  }
  
  /**
   * static method to get the current operating mode
   * @return the mode id, 0 if not found
   */
  public static int getMode( ) throws Exception {
    int mode = 0;
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectModeSql() );
      
      while ( results.next() ) mode = results.getInt(1);
    } catch( Exception e ) { throw e; }
    
    return mode;
  }
  
  /**
   * static method to set the operating mode
   * @param mode the new mode id
   */
  public static void setMode( int mode ) throws Exception {
    try {
      String cmd = updateModeSql( mode );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to get all the locks
   * @return the rows of the lock table
   */
  public static String[][] getLocks( ) throws Exception {
    String[][] locks = new String[0][5];
    try {
      Vector vector = new Vector();
      ResultSet results = executeQuery( selectAllLockSql() );
      
      while ( results.next() ) {
        String[] data = { "", "", "", "", "" };
        for ( int ii = 0; ii < data.length; ii++ ) data[ii] = ii<2 ? results.getString(ii+1).trim() : ""+results.getInt(ii+1);
        vector.add( data );
      }
      
      locks = new String[vector.size()][5];
      for ( int ii = 0; ii < locks.length; ii++ ) locks[ii] = (String[])vector.get(ii);
    } catch( Exception e ) { throw e; }
    
    return locks;
  }
  
  /**
   * static method to attempt to lock a device
   * @param lockID the device to lock
   * @param whoID who is locking the device
   * @param today todays time stamp
   * @return the lock time stamp or 0
   */
  public static long getLock( String lockID, String whoID, long today ) throws Exception {
    long start = 0l;
    try {
      ResultSet results = executeQuery( Database.getLockSql(lockID, whoID, (int)(today/1000l)) );
      
      while ( results.next() ) start = 1000l * (long)results.getInt(1);
    } catch( Exception e ) { throw e; }
    
    return start;
  }
  
  /**
   * static method to attempt to release lock
   * @param lockID the device to release
   * @param whoID who is holding the lock
   */
  public static void releaseLock( String lockID, String whoID ) throws Exception {
    try {
      String cmd = deleteLockSql( lockID, whoID );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to release all locks held by a user
   * @param whoID who is holding the locks
   */
  public static void releaseAllLocks( String whoID ) throws Exception {
    try {
      String cmd = deleteAllLocksSql( whoID );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to set the date of lock
   * @param lockID the device to add the lock to
   * @param today todays time stamp
   */
  public static void updateLock( String lockID, long today ) throws Exception {
    try {
      String cmd = updateLockSql( lockID, (int)(today/1000l) );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to get the user that started the lock
   * @param lockID the requested device
   * @return whoID who is holding the lock
   */
  public static String getWhoLock( String lockID ) throws Exception {
    String who = "";
    try {
      ResultSet results = executeQuery( selectWhoLockSql(lockID) );
      
      while ( results.next() ) who = results.getString(1).trim();
    } catch( Exception e ) { throw e; }
    
    return who;
  }
  
  /**
   * static method to get the date the device was last locked
   * @param lockID the requested device
   * @return the time the device was last locked
   */
  public static long getUpdateLock( String lockID ) throws Exception {
    long update = 0l;
    try {
      ResultSet results = executeQuery( selectUpdateLockSql(lockID) );
      
      while ( results.next() ) update = 1000l * (long)results.getInt(1);
    } catch( Exception e ) { throw e; }
    
    return update;
  }
  
  /**
   * static method to add a capture buffer
   * @param timeID the date/time of the buffer
   * @param data the waveform data array
   */
  public static void setCapture( long timeID, double[] data  ) throws Exception {
    try {
      String cmd = "BEGIN TRAN ";
      
      int num = data.length % 200 == 0 ? data.length / 200 : data.length/200+1;
      
      int nn = 0;
      for ( int ii = 0; ii < num; ii++ ) {
        int rowID = ii+1;
        double[] dat = new double[200];
        for ( int jj = 0; jj < dat.length; jj++, nn++ ) dat[jj] = nn < data.length ? data[nn] : 0.;
        cmd = cmd.concat( insertCaptureSql((int)(timeID/1000l), rowID, dat) );
      }
      
      cmd = cmd.concat( " COMMIT TRAN" );
      
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to delete selected capture buffers
   * @param start the starting date/time of the buffers
   * @param end the ending date/time of the buffers
   */
  public static void deleteCapture( long start, long end  ) throws Exception {
    try {
      String cmd = "BEGIN TRAN ";
      cmd = cmd.concat( deleteCaptureSql((int)(start/1000l), (int)(end/1000l)) );
      cmd = cmd.concat( " COMMIT TRAN" );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
    
  }
  
  /**
   * static method to update capture buffer user
   * @param timeID the date/time of the buffer
   * @param userID the new user id
   */
  public static void updateCapture( long timeID, int userID ) throws Exception {
    try {
      String cmd = "BEGIN TRAN ";
      
      cmd = cmd.concat( updateCaptureSql((int)(timeID/1000l), userID ) );
      cmd = cmd.concat( " COMMIT TRAN" );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to set a user's security level
   * @param levelID the new user level
   * @param name the user
   * @param password the user's password
   */
  public static void setSecurity( int levelID, String name, String password ) throws Exception {
    try {
      
      String cmd = "BEGIN TRAN ";
      cmd = cmd.concat( deleteSecuritySql( name ) );
      cmd = cmd.concat( insertSecuritySql( levelID, name, password ) );
      cmd = cmd.concat( " COMMIT TRAN" );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to add a message to the console log
   * @param logTime the date/time of the message
   * @param levelID the console of the message
   * @param name the id associated with the message
   * @param text the console log entry
   */
  public static void setLog( int logTime, int levelID, String name, String text ) throws Exception {
    try {
            
      String cmd = "BEGIN TRAN ";
      cmd = cmd.concat( insertLogSql( logTime, levelID, name, text ) );
      cmd = cmd.concat( " COMMIT TRAN" );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to set limit names
   * @param data  array of new names
   */
  public static void setLimitsMapping( String[] data ) throws Exception {
    try {
      
      String cmd = "BEGIN TRAN ";
      
      cmd = cmd.concat( deleteLimitsMappingSql() );
      for ( int ii = 0; ii < data.length; ii++ ) {
        cmd = cmd.concat( insertLimitsMappingSql( ii+1, data[ii].trim() ) );
      }
      
      cmd = cmd.concat( " COMMIT TRAN" );
      
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to write a template to the database
   * @param staID the station id
   * @param tmpID the template id
   * @param data the template values
   */
  public static void setTemplate( int staID, int tmpID, String[] data ) throws Exception {
    try {
      
      String cmd = "BEGIN TRAN ";
      
      cmd = cmd.concat( Database.deleteTemplateSql( staID, tmpID ) );
      cmd = cmd.concat( Database.insertTemplateSql(staID, tmpID, data ) );
      cmd = cmd.concat( " COMMIT TRAN" );
      
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  public static void setTemplateData( int staID, int tmpID, String[][] data ) throws Exception {
    try {
      
      String cmd = "BEGIN TRAN ";
      
      cmd = cmd.concat( Database.deleteTemplateDataSql( staID, tmpID ) );
      for ( int ii = 0; ii < data.length; ii++ ) {
        cmd = cmd.concat( Database.insertTemplateDataSql(staID, tmpID, data[ii] ) );
      }
      cmd = cmd.concat( " COMMIT TRAN" );
      
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to delete a template and its data from the database
   * @param staID the station id
   * @param tmpID the template id
   */
  public static void deleteTemplate( int staID, int tmpID ) throws Exception {
    try {
      
      String cmd = "BEGIN TRAN ";
      
      cmd = cmd.concat( Database.deleteTemplateSql( staID, tmpID ) );
      cmd = cmd.concat( Database.deleteTemplateDataSql( staID, tmpID ) );
      cmd = cmd.concat( " COMMIT TRAN" );
      
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to activate a template in the database
   * @param staID the station id
   * @param tmpID the template id
   */
  public static void activateTemplate( int staID, int tmpID ) throws Exception {
    try {
      
      String cmd = "BEGIN TRAN ";
      
      cmd = cmd.concat( Database.deleteTemplateActiveSql( staID ) );
      cmd = cmd.concat( Database.insertTemplateActiveSql( staID, tmpID ) );
      cmd = cmd.concat( Database.updateActiveDateSql( staID, tmpID, System.currentTimeMillis() ) );
      cmd = cmd.concat( " COMMIT TRAN" );
      
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to deactivate the template of a station in the database
   * @param staID the station id
   */
  public static void deactivateTemplate( int staID ) throws Exception {
    try {
      String cmd = Database.deleteTemplateActiveSql( staID );
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  /**
   * static method to record the execution of a template in the database
   * @param staID the station id
   * @param tmpID the template id
   */
  public static void executeTemplate( int staID, int tmpID ) throws Exception {
    try {
      
      String cmd = "BEGIN TRAN ";
      
      cmd = cmd.concat( Database.updateExecuteDateSql( staID, tmpID, System.currentTimeMillis() ) );
      cmd = cmd.concat( " COMMIT TRAN" );
      
      executeUpdate( cmd );
    } catch( Exception e ) { throw e; }
  }
  
  
  private static String selectTemplateSql( int staID, int tmpID ) {
    return "SELECT * FROM " + Database.TEMPLATE_TABLE + " WHERE staID = " + staID + " AND tmpID = " + tmpID;
  }
  
  private static String selectTemplateSql( int staID ) {
    return "SELECT * FROM " + Database.TEMPLATE_TABLE + " WHERE staID = " + staID + " ORDER BY tmpID";
  }
  
  private static String insertTemplateSql( int staID, int tmpID, String[] data ) {

    String sql = "INSERT INTO " + Database.TEMPLATE_TABLE + " VALUES( " 
      + staID + ", " + tmpID;
    
    for ( int ii = 2; ii < Database.TEMPLATE_COLS; ii++ ) sql = sql
    + ( ii==2 || ii==11 || ii==12 ? ", \"" + quote(data[ii].trim()) + "\"" :
        ii==3 || ii==4 || ii==5 || ii==6 ? ", " + Integer.parseInt(data[ii].trim()) : ", " + Integer.parseInt(data[ii].trim()) );
    
    sql += " )";
    
    return sql;
  }
  
  private static String deleteTemplateSql( int staID, int tmpID ) {
    
    String sql = "DELETE " + Database.TEMPLATE_TABLE + " WHERE staID = " + staID + " AND tmpID = " + tmpID;
    
    return sql;
  }
  
  
  private static String updateActiveDateSql( int staID, int tmpID, long theime ) {
    return "UPDATE " + Database.TEMPLATE_TABLE + " SET activated = " + (int)(theime/1000l) + " WHERE staID = " + staID + " AND tmpID = " + tmpID;
  }
  
  private static String updateExecuteDateSql( int staID, int tmpID, long theime ) {
    return "UPDATE " + Database.TEMPLATE_TABLE + " SET executed = " + (int)(theime/1000l) + " WHERE staID = " + staID + " AND tmpID = " + tmpID;
  }
  
  private static String selectTemplateDataSql( int staID, int tmpID ) {
    return "SELECT * FROM " + Database.TEMPLATE_DATA_TABLE + " WHERE staID = " + staID + " AND tmpID = " + tmpID + " ORDER BY rowID";
  }
  
  private static String insertTemplateDataSql( int staID, int tmpID, String[] data ) {

    String sql = "INSERT INTO " + Database.TEMPLATE_DATA_TABLE + " VALUES( " 
      + staID + ", " + tmpID;
    
    for ( int ii = 2; ii < Database.TEMPLATE_DATA_COLS; ii++ ) sql = sql
    + ( ii < 4 ? ", " + Integer.parseInt(data[ii].trim()) : 
        ii < 20 ?  ", " + Float.parseFloat(data[ii].trim()) : ", \"" + quote(data[ii].trim()) + "\"" );
    
    sql += " )";
    
    return sql;
  }
  
  private static String deleteTemplateDataSql( int staID, int tmpID ) {
    
    String sql = "DELETE " + Database.TEMPLATE_DATA_TABLE + " WHERE staID = " + staID + " AND tmpID = " + tmpID;
    
    return sql;
  }
  
  private static String selectTemplateActiveSql( int cmdID ) {
    return "SELECT tmpID FROM " + Database.TEMPLATE_ACTIVE_TABLE + " WHERE staID = " + cmdID;
  }
  
  private static String deleteTemplateActiveSql( int cmdID ) {
    return "DELETE " + Database.TEMPLATE_ACTIVE_TABLE + " WHERE staID = " + cmdID;
  }
  
  private static String insertTemplateActiveSql( int staID, int tmpID ) {
    return "INSERT " + Database.TEMPLATE_ACTIVE_TABLE + " VALUES( " + staID + ", " + tmpID + " )";
  }
  
  private static String selectTemplateStatusSql( int staID, int tmpID ) {
    return "SELECT * FROM " + Database.TEMPLATE_STATUS_TABLE + " WHERE staID = " + staID + " AND tmpID = " + tmpID + " ORDER BY rowID";
  }
  
  private static String deleteTemplateStatusSql( int staID, int tmpID ) {
    
    String sql = "DELETE " + Database.TEMPLATE_STATUS_TABLE + " WHERE staID = " + staID + " AND tmpID = " + tmpID;
    
    return sql;
  }
  
  private static String insertTemplateStatusSql( int staID, int tmpID, String[] data ) {

    String sql = "INSERT INTO " + Database.TEMPLATE_STATUS_TABLE + " VALUES( " 
      + staID + ", " + tmpID;
    
    for ( int ii = 0; ii < 3; ii++ ) sql = sql + ", " + Integer.parseInt(data[ii].trim());
    sql += " )";
    
    return sql;
  }
  
  private static String selectLimitsMappingSql( ) {
    return "SELECT name FROM " + LIMITS_MAPPING_TABLE + " ORDER BY chanID";
  }
  
  private static String deleteLimitsMappingSql() {
    return " DELETE " + LIMITS_MAPPING_TABLE + " ";
  }
  
  private static String insertLimitsMappingSql(int ID, String name ) {
    
    String sql = " INSERT INTO " + LIMITS_MAPPING_TABLE + " VALUES( " + ID + " , " + "\"" + quote(name) + "\"" + " ) ";
    
    return sql;
  }
  
  private static String selectLogSql( int start, int end, String text ) {
    return "".equals( text.trim() ) ?
			"SELECT * FROM " + LOG_TABLE + " WHERE logTime BETWEEN " + start + " AND " + end + " ORDER BY logTime" :
			"SELECT * FROM " + LOG_TABLE + " WHERE logTime BETWEEN " + start + " AND " + end + "AND logText LIKE " + "\"" + quote(text) + "\"" + " ORDER BY logTime";
  }
  
  private static String insertLogSql( int time, int type, String who, String what ) {
    
    String sql = "INSERT INTO " + LOG_TABLE + " VALUES( " + time + " , " + type + " , " + "\"" + quote(who) + "\"" + " , " + "\"" + quote(what) + "\"" + " )";
    
    return sql;
  }
  
  private static String selectSecuritySql( String name ) {
    
    String sql = "SELECT levelID, password FROM " + SECURITY_TABLE + " WHERE name = " + "\"" + quote(name) + "\"";
    
    return sql;
  }
  
  private static String selectAllSecuritySql() {
    
    String sql = "SELECT name FROM " + SECURITY_TABLE + " ORDER BY name";
    
    return sql;
  }
  
  private static String selectLevelSecuritySql( String name ) {
    
    String sql = "SELECT levelID FROM " + SECURITY_TABLE + " WHERE name = " + "\"" + quote(name) + "\"";
    
    return sql;
  }
  
  private static String deleteSecuritySql( String name ) {
    return "DELETE " + SECURITY_TABLE + " WHERE name = \"" + quote(name) + "\"";
  }
  
  private static String insertSecuritySql( int levelID, String name, String password ) {
    
    String sql = "INSERT INTO " + SECURITY_TABLE + " VALUES( " + levelID + " , " + "\"" + quote(name) + "\"" + " , " + "\"" + quote(password) + "\"" + " )";
    
    return sql;
  }
  
  private static String selectAllCaptureSql( ) {
    return "SELECT distinct timeID, whoID FROM " + CAPTURE_TABLE + " ORDER BY timeID";
  }
  
  private static String selectCaptureSql( int timeID ) {
    
    String sql = "SELECT * FROM " + CAPTURE_TABLE + " WHERE timeID = " + timeID + " ORDER BY rowID";
    
    return sql;
  }
  
  private static String deleteCaptureSql( int start, int end ) {
    
    String sql = "DELETE " + CAPTURE_TABLE + " WHERE timeID BETWEEN " + start + " AND " + end;
    
    return sql;
  }
  
  private static String insertCaptureSql( int timeID, int rowID, double[] data ) {
    
    String sql = "INSERT INTO " + CAPTURE_TABLE + " VALUES( " + timeID + " , " + rowID + " , " + 0 + " , " + 0  + " , " + 0 ;
    
    for ( int ii = 0; ii < data.length; ii++ ) sql = sql.concat( " , " + (float)data[ii] );
    
    sql = sql.concat( " )" );
    
    return sql;
  }
  
  private static String updateCaptureSql( int timeID, int userID ) {
    
    String cmd = "UPDATE " + CAPTURE_TABLE + " SET whoID = " + userID + " WHERE timeID = " + timeID;
    
    return cmd;
  }
  
  private static String selectAllLockSql( ) {
    return "SELECT * FROM " + LOCK_TABLE;
  }
  
  private static String getLockSql( String lockID, String whoID, int today ) {
    
    String sql = "declare @started int exec appdb.pelops.lockIt " + "\"" + quote(lockID) + "\"" + " , " + "\"" + quote(whoID) + "\"" + " , " + today + " , @started output select @started";
    
    return sql;
  }
  
  private static String selectWhoLockSql( String lockID ) {
    
    return "SELECT whoID FROM " + LOCK_TABLE + " WHERE lockID = " + "\"" + quote(lockID) + "\"";
  }
  
  private static String selectUpdateLockSql( String lockID ) {
    
    return "SELECT updateID FROM " + LOCK_TABLE + " WHERE lockID = " + "\"" + quote(lockID) + "\"";
  }
  
  private static String updateLockSql( String lockID, int today ) {
    
    String cmd = "UPDATE " + LOCK_TABLE + " SET updateID = " + today + " WHERE lockID = " + "\"" + quote(lockID) + "\"";
    
    return cmd;
  }
  
  private static String deleteLockSql( String lockID, String whoID ) {
    
    String sql = "DELETE " + LOCK_TABLE + " WHERE lockID = " + "\"" + quote(lockID) + "\"" + " AND whoID = " + "\"" + quote(whoID) + "\"";
    
    return sql;
  }
  
  private static String deleteAllLocksSql( String whoID ) {
    
    String sql = "DELETE " + LOCK_TABLE + " WHERE whoID = " + "\"" + quote(whoID) + "\"";
    
    return sql;
  }
  
  private static String selectModeSql( ) {
    return "SELECT mode FROM " + MODE_TABLE;
  }
  
  private static String updateModeSql( int mode ) {
    
    String cmd = "UPDATE " + MODE_TABLE + " SET mode = " + mode;
    
    return cmd;
  }
  
  
}
