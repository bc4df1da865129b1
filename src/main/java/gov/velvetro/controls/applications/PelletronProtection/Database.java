/*
 * Reads and writes the application's database tables by building SQL text from the arguments and
 * passing it to ADBS through the two private wrappers, executeQuery and executeUpdate. The public
 * getters turn result rows into strings, arrays or Vectors, and return fixed defaults when no row
 * matches. Most setters send one batch wrapped in BEGIN TRAN and COMMIT TRAN, usually a delete
 * followed by inserts, so that a record is replaced in a single update. The private builders at
 * the end hold the table layouts: value order, which columns are quoted strings, and which times
 * are cut from milliseconds to whole seconds. Every failure reaches the caller as an exception,
 * including number parsing inside a builder, which happens before any SQL is sent.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.Date;
import java.sql.ResultSet;
import java.util.Vector;

public class Database implements DbServer.Constants, Serializable {

  /**
   * USER is the middle part of every qualified table name below, so changing it moves all of the
   * tables together.
   */
  public static final String USER = "appowner";
  public static final String PASSWORD = "CHANGE_ME";
  public static final String TEMPLATE_TABLE = "appdb." + USER + "." + "pelletron_template";
  public static final String TEMPLATE_DATA_TABLE = "appdb." + USER + "." + "pelletron_template_data";
  public static final String TEMPLATE_ACTIVE_TABLE = "appdb." + USER + "." + "pelletron_template_activity";
  public static final String TEMPLATE_STATUS_TABLE = "appdb." + USER + "." + "pelletron_template_status";
  public static final String TEXT_TABLE = "appdb." + USER + "." + "saved_text";
  public static final String LIMITS_MAPPING_TABLE = "appdb." + USER + "." + "pelletron_channel_names";
  public static final String LOG_TABLE = "appdb." + USER + "." + "pelletron_log";
  public static final String USER_LOG_TABLE = "appdb." + USER + "." + "protection_log";
  public static final String SECURITY_TABLE = "appdb." + USER + "." + "pelletron_security";
  public static final String CAPTURE_TABLE = "appdb." + USER + "." + "pelletron_capture_buffer";
  public static final String LOCK_TABLE = "appdb." + USER + "." + "pelletron_lock";
  public static final String MODE_TABLE = "appdb." + USER + "." + "pelletron_mode";
  /**
   * Entry count of a template record, for reading and writing alike. Indices 0 and 1 hold staID
   * and tmpID, 2, 11 and 12 hold text, and the rest hold integers.
   */
  public static final int TEMPLATE_COLS = 13;
  /**
   * Entry count of a template data row: indices 0 to 3 are integers, 4 to 19 are floats and 20 to
   * 21 are text.
   */
  public static final int TEMPLATE_DATA_COLS = 22;
  /**
   * The two key columns plus the three values that insertTemplateStatusSql writes make up these
   * five columns.
   */
  public static final int TEMPLATE_STATUS_COLS = 5;
  public static final String[] STATES = {
    "Pelletron ShutDown",
    "Pelletron Access",
    "High Voltage Off",
    "DC Beam",
    "Pulse Beam",
    "Condition High Voltage",
    "U-Bend DC",
    "U-Bend Pulse"
  };

  /**
   * Both wrappers rethrow unchanged, so the caller sees the exact exception raised by ADBS.
   */
  private static ResultSet executeQuery(String sqlCmd) throws Exception {
    try {
      return ADBS.executeQuery(sqlCmd);
    } catch(Exception ex) {
      throw ex;
    }
  }

  private static int executeUpdate(String sqlCmd) throws Exception {
    try {
      return ADBS.executeUpdate(sqlCmd);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * The time is stored exactly as given, with no division by 1000, so the user log holds
   * milliseconds while the other tables hold seconds.
   */
  public static void log(long time, String who, String text) throws Exception {
    try {
      executeUpdate(insertUserLogSql(time,who,text));
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Returns one "time|who|text" string per row in time order, or an empty array when no row
   * matches. The bounds are compared to timeID directly, so they must be in the same milliseconds
   * that log stored.
   */
  public static String[] getUserLog(long start, long end, String search) throws Exception {
    String[] found = new String[0];
    try {
      Vector data = new Vector();
      ResultSet resultSet = executeQuery(selectUserLogSql(start,end,search));
      while( resultSet.next() ) {
        // The first column is read as a double and used as milliseconds for the Date, which
        // GenericPanel.date formats with style 1.
        data.add("" + GenericPanel.date(1,new Date((long)resultSet.getDouble(1)))
          + "|" + resultSet.getString(2).trim()
          + "|" + resultSet.getString(3).trim()
        );
      }
      found = new String[data.size()];
      for(int ii=0;ii<found.length;ii++) found[ii] = (String)data.get(ii);
    } catch(Exception ex) {
      throw ex;
    }
    return found;
  }

  /**
   * Returns the defaults shown below when no row matches. When several rows match, each row
   * overwrites the array and the last one wins.
   */
  public static String[] getTemplate(int staID, int tmpID) throws Exception {
    String[] template = {"0","0","","0","0","0","0","0","0","0","0","","",};
    try {
      ResultSet resultSet = executeQuery(selectTemplateSql(staID,tmpID));
      while( resultSet.next() ) {
        for(int index = 0;index < template.length;index++) {
          // Result column index+1 fills entry index. Text columns are trimmed, and every other
          // column is read as an int, in both integer branches alike.
          switch(index) {
            case 2: case 11: case 12:
              template[index] = (resultSet.getString(index + 1)).trim();
              break;
            case 3: case 4: case 5: case 6:
              template[index] = "" + resultSet.getInt(index + 1);
              break;
            case 0: case 1: case 7: case 8: case 9: case 10: default:
              template[index] = "" + resultSet.getInt(index + 1);
              break;
          }
        }
      }
    } catch(Exception ex) {
      throw ex;
    }
    return template;
  }

  /**
   * Returns one String[TEMPLATE_DATA_COLS] per row, ordered by rowID. Entry ii comes from column
   * ii+1, the same mapping insertTemplateDataSql uses, so a row read here can be written back
   * through setTemplateData.
   */
  public static Vector getTemplateData(int staID, int tmpID) throws Exception {
    Vector template = new Vector();
    try {
      ResultSet resultSet = executeQuery(selectTemplateDataSql(staID,tmpID));
      while( resultSet.next() ) {
        String[] data = new String[Database.TEMPLATE_DATA_COLS];
        for(int index = 0;index < data.length;index++) {
          // Floats are stored as the text of a float, so 2.5 becomes "2.5". A null in a text
          // column fails at trim.
          if( index < 4 ) {
            data[index] = "" + resultSet.getInt(index + 1);
          } else if( index < 20 ) {
            data[index] = "" + resultSet.getFloat(index + 1);
          } else {
            data[index] = (resultSet.getString(index + 1)).trim();
          }
        }
        template.add(data);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return template;
  }

  /**
   * Returns 0 when the station has no active row. With several rows, the last one read is
   * returned.
   */
  public static int getTemplateActivity(int staID) throws Exception {
    int tmpID = 0;
    try {
      ResultSet resultSet = executeQuery(selectTemplateActiveSql(staID));
      while( resultSet.next() ) {
        tmpID = resultSet.getInt(1);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return tmpID;
  }

  /**
   * Builds a fresh array for each row, so each Vector entry is a separate template, ordered by
   * tmpID.
   */
  public static Vector getTemplate(int staID) throws Exception {
    Vector templates = new Vector();
    try {
      ResultSet resultSet = executeQuery(selectTemplateSql(staID));
      while( resultSet.next() ) {
        String[] template = {"0","0","","0","0","0","0","0","0","0","0","","",};
        for(int index = 0;index < template.length;index++) {
          switch(index) {
            case 2: case 11: case 12:
              template[index] = (resultSet.getString(index + 1)).trim();
              break;
            case 3: case 4: case 5: case 6:
              template[index] = "" + resultSet.getInt(index + 1);
              break;
            case 0: case 1: case 7: case 8: case 9: case 10: default:
              template[index] = "" + resultSet.getInt(index + 1);
              break;
          }
        }
        templates.add(template);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return templates;
  }

  /**
   * Every status column is read as an int and turned into text, one String[5] per row in rowID
   * order.
   */
  public static Vector getTemplateStatus(int staID, int tmpID) throws Exception {
    Vector template = new Vector();
    try {
      ResultSet resultSet = executeQuery(selectTemplateStatusSql(staID,tmpID));
      while( resultSet.next() ) {
        String[] data = new String[Database.TEMPLATE_STATUS_COLS];
        for(int index = 0;index < data.length;index++) {
          data[index] = "" + resultSet.getInt(index + 1);
        }
        template.add(data);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return template;
  }

  /**
   * Names come back trimmed and in chanID order, which is the same order setLimitsMapping wrote
   * them in, starting at 1.
   */
  public static String[] getLimitMapping() throws Exception {
    String[] mapping = new String[0];
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectLimitsMappingSql());
      while( resultSet.next() ) {
        vector.add(resultSet.getString(1));
      }
      mapping = new String[vector.size()];
      for(int ii=0;ii<mapping.length;ii++) mapping[ii] = (((String)vector.get(ii)).trim());
    } catch(Exception ex) {
      throw ex;
    }
    return mapping;
  }

  /**
   * Each row becomes {int, int, text, text} in logTime order. The bounds are not converted, so the
   * caller supplies them in the units stored by setLog.
   */
  public static String[][] getLog(int start, int end, String find) throws Exception {
    String[][] log = new String[0][];
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectLogSql(start,end,find));
      while( resultSet.next() ) {
        String[] data = new String[4];
        data[0] = "" + resultSet.getInt(1);
        data[1] = "" + resultSet.getInt(2);
        data[2] = "" + (resultSet.getString(3)).trim();
        data[3] = "" + (resultSet.getString(4)).trim();
        vector.add(data);
      }
      log = new String[vector.size()][4];
      for(int ii=0;ii<log.length;ii++) log[ii] = ((String[])vector.get(ii));
    } catch(Exception ex) {
      throw ex;
    }
    return log;
  }

  /**
   * Returns an empty array, not the {""} default, when the query succeeds but finds no names.
   */
  public static String[] getSecurity() throws Exception {
    String[] security = {""};
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectAllSecuritySql());
      while( resultSet.next() ) {
        vector.add(resultSet.getString(1).trim());
      }
      security = new String[vector.size()];
      for(int ii=0;ii<security.length;ii++) security[ii] = (((String)vector.get(ii)).trim());
    } catch(Exception ex) {
      throw ex;
    }
    return security;
  }

  /**
   * Returns {"99", ""} when the name has no row. Otherwise it returns the level and password as
   * text, from the last matching row.
   */
  public static String[] getSecurity(String name) throws Exception {
    String[] security = {"99",""};
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectSecuritySql(name));
      while( resultSet.next() ) {
        security[0] = "" + resultSet.getInt(1);
        security[1] = "" + (resultSet.getString(2)).trim();
      }
    } catch(Exception ex) {
      throw ex;
    }
    return security;
  }

  /**
   * Returns 99 for a name that has no row.
   */
  public static int getSecurityLevel(String name) throws Exception {
    int level = 99;
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectLevelSecuritySql(name));
      while( resultSet.next() ) {
        level = resultSet.getInt(1);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return level;
  }

  /**
   * The values are in seconds, as setCapture stored them, so they can be passed straight to
   * getCapture. getCaptureWho runs the same query, so its array lines up index by index when the
   * table does not change between the two calls.
   */
  public static int[] getCaptureTimes() throws Exception {
    int[] times = new int[0];
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectAllCaptureSql());
      while( resultSet.next() ) {
        vector.add(new Integer(resultSet.getInt(1)));
      }
      times = new int[vector.size()];
      for(int ii=0;ii<times.length;ii++) times[ii] = ((Integer)vector.get(ii)).intValue();
    } catch(Exception ex) {
      throw ex;
    }
    return times;
  }

  public static int[] getCaptureWho() throws Exception {
    int[] who = new int[0];
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectAllCaptureSql());
      while( resultSet.next() ) {
        vector.add(new Integer(resultSet.getInt(2)));
      }
      who = new int[vector.size()];
      for(int ii=0;ii<who.length;ii++) who[ii] = ((Integer)vector.get(ii)).intValue();
    } catch(Exception ex) {
      throw ex;
    }
    return who;
  }

  /**
   * Returns 200 values for each stored row, in rowID order, so a capture saved by setCapture comes
   * back with its zero padding included.
   */
  public static double[] getCapture(int timeID) throws Exception {
    double[] data = new double[1];
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectCaptureSql(timeID));
      while( resultSet.next() ) {
        double[] found = new double[200];
        // Columns 1 to 5 hold timeID, rowID and the three zeros that insertCaptureSql writes, so
        // the data starts at column 6.
        for(int ii=0;ii<found.length;ii++) found[ii] = (double) resultSet.getFloat(ii+6);
        vector.add(found);
      }
      data = new double[vector.size() * 200];
      int nn = 0;
      for(int ii=0;ii<vector.size();ii++) {
        double[] found = ((double[])vector.get(ii));
        for(int jj=0;jj<200;jj++) {
          data[nn++] = found[jj];
        }
      }
    } catch(Exception ex) {
      throw ex;
    }
    return data;
  }

  /**
   * Returns 0 when the mode table has no row, and the last value read when it has several.
   */
  public static int getMode() throws Exception {
    int mode = 0;
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectModeSql());
      while( resultSet.next() ) {
        mode = resultSet.getInt(1);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return mode;
  }

  /**
   * The update has no WHERE clause, so it sets the mode on every row of the table.
   */
  public static void setMode(int mode) throws Exception {
    try {
      String sql = updateModeSql(mode);
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Each lock row becomes five strings: the first two columns trimmed and the other three read as
   * ints. The result is empty when there are no locks.
   */
  public static String[][] getLocks() throws Exception {
    String[][] locks = new String[0][5];
    try {
      Vector vector = new Vector();
      ResultSet resultSet = executeQuery(selectAllLockSql());
      while( resultSet.next() ) {
        String[] data = {"","","","",""};
        for(int ii=0;ii<data.length;ii++) {
          data[ii] = ii < 2 ? ((resultSet.getString(ii+1)).trim()) : ""+ resultSet.getInt(ii+1);
        }
        vector.add(data);
      }
      locks = new String[vector.size()][5];
      for(int ii=0;ii<locks.length;ii++) locks[ii] = ((String[])vector.get(ii));
    } catch(Exception ex) {
      throw ex;
    }
    return locks;
  }

  /**
   * Runs the lockIt procedure and returns its output start in milliseconds, or 0 when nothing is
   * selected. For example, started 12345 ms is sent as 12 s and comes back as 12000 ms, so the
   * sub-second part is lost.
   */
  public static long getLock(String lock, String who, long started) throws Exception {
    long start = 0;
    try {
      ResultSet resultSet = executeQuery(getLockSql(lock,who,(int) (started/1000)));
      while( resultSet.next() ) {
        start = 1000L * resultSet.getInt(1);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return start;
  }

  /**
   * Deletes the lock only when both its name and its holder match.
   */
  public static void releaseLock(String lock, String who) throws Exception {
    try {
      String sql = deleteLockSql(lock,who);
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Removes every lock held by who, whatever its name.
   */
  public static void releaseAllLocks(String who) throws Exception {
    try {
      String sql = deleteAllLocksSql(who);
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Sets the update time in whole seconds on the named lock without checking who holds it.
   */
  public static void updateLock(String lock, long update) throws Exception {
    try {
      String sql = updateLockSql(lock,(int) (update/1000));
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Returns an empty string when the lock has no row.
   */
  public static String getWhoLock(String lock) throws Exception {
    String who = "";
    try {
      ResultSet resultSet = executeQuery(selectWhoLockSql(lock));
      while( resultSet.next() ) {
        who = (resultSet.getString(1)).trim();
      }
    } catch(Exception ex) {
      throw ex;
    }
    return who;
  }

  /**
   * Returns the stored update time converted back to milliseconds, or 0 when the lock has no row.
   */
  public static long getUpdateLock(String lock) throws Exception {
    long update = 0;
    try {
      ResultSet resultSet = executeQuery(selectUpdateLockSql(lock));
      while( resultSet.next() ) {
        update = 1000L * resultSet.getInt(1);
      }
    } catch(Exception ex) {
      throw ex;
    }
    return update;
  }

  /**
   * Joins the rows in rowID order, each trimmed and followed by a newline, so rows "a" and "b"
   * give "a\nb\n". Returns an empty string when no row exists.
   */
  public static String getText(int id) throws Exception {
    String text = "";
    try {
      ResultSet resultSet = executeQuery(selectTextSql(id));
      while( resultSet.next() ) {
        text = text.concat((resultSet.getString(1)).trim() + "\n");
      }
    } catch(Exception ex) {
      throw ex;
    }
    return text;
  }

  /**
   * Splits the values into rows of 200 under one timeID in seconds, with rowID counting from 1.
   * All rows go in one batch. An empty array sends only the BEGIN and COMMIT.
   */
  public static void setCapture(long timeID, double[] data) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      // This is 200-value rows rounded up: 450 values make 3 rows, and 400 values make 2.
      int num = data.length % 200 == 0 ?
        data.length / 200 :
        data.length / 200 + 1;
      int nn = 0;
      for(int ii=0;ii<num;ii++) {
        int rowID = ii + 1;
        double[] dat = new double[200];
        for(int jj=0;jj<dat.length;jj++) {
          // Pads the last row with zeros. 450 values fill rows 1 and 2 and put 50 values plus 150
          // zeros in row 3.
          dat[jj] = nn < data.length ? data[nn++] : 0;
        }
        sql = sql.concat(insertCaptureSql((int)(timeID/1000),rowID,dat));
      }
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Both bounds are cut to whole seconds, and every capture row whose timeID falls in the
   * inclusive range is removed.
   */
  public static void deleteCapture(long start, long end) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteCaptureSql((int)(start/1000),(int)(end/1000)));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * timeID is in milliseconds here and is cut to seconds to match the stored rows of that capture.
   */
  public static void updateCapture(long timeID, int whoID) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(updateCaptureSql((int)(timeID/1000),whoID));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Deleting the name first makes this replace an existing user rather than add a second row for
   * the same name.
   */
  public static void setSecurity(int levelID, String name, String password) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteSecuritySql(name));
      sql = sql.concat(insertSecuritySql(levelID,name,password));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * The time and console are written as given. getLog later filters on this time.
   */
  public static void setLog(int time, int console, String id, String text) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(insertLogSql(time,console,id,text));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Replaces the whole mapping table. Entry ii is stored as chanID ii+1, and an empty array clears
   * the table.
   */
  public static void setLimitsMapping(String[] data) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteLimitsMappingSql());
      for(int ii=0;ii<data.length;ii++) sql = sql.concat(insertLimitsMappingSql(ii+1,data[ii].trim()));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Replaces the template with the same station and template ids. data needs TEMPLATE_COLS
   * entries, and its first two are ignored because the arguments supply the keys.
   */
  public static void setTemplate(int staID, int tmpID, String[] data) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteTemplateSql(staID,tmpID));
      sql = sql.concat(insertTemplateSql(staID,tmpID,data));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Deletes every data row of the template and then inserts one row per array in the given order.
   * An empty array only deletes.
   */
  public static void setTemplateData(int staID, int tmpID, String[][] data) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteTemplateDataSql(staID,tmpID));
      for(int ii=0;ii<data.length;ii++) sql = sql.concat(insertTemplateDataSql(staID,tmpID,data[ii]));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Removes the template and its data rows in one batch. Activity and status rows are left as they
   * are.
   */
  public static void deleteTemplate(int staID, int tmpID) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteTemplateSql(staID,tmpID));
      sql = sql.concat(deleteTemplateDataSql(staID,tmpID));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Clears the station's active entry, records this template as active and stamps its activated
   * time in seconds, all in one batch, which leaves at most one active row written by this method.
   */
  public static void activateTemplate(int staID, int tmpID) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteTemplateActiveSql(staID));
      sql = sql.concat(insertTemplateActiveSql(staID,tmpID));
      sql = sql.concat(updateActiveDateSql(staID,tmpID,System.currentTimeMillis()));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Sent without a transaction wrapper. The template's activated time stays as it was.
   */
  public static void deactivateTemplate(int staID) throws Exception {
    try {
      String sql = deleteTemplateActiveSql(staID);
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Records the current time, in seconds, as the template's executed time.
   */
  public static void executeTemplate(int staID, int tmpID) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(updateExecuteDateSql(staID,tmpID,System.currentTimeMillis()));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  public static void deleteText(int textID) throws Exception {
    try {
      String sql = deleteTextSql(textID);
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /**
   * Replaces all lines of the text id. An empty lines array leaves the text deleted.
   */
  public static void insertText(int textID, String[] lines) throws Exception {
    try {
      String sql = "BEGIN TRAN ";
      sql = sql.concat(deleteTextSql(textID));
      sql = sql.concat(insertTextSql(textID,lines));
      sql = sql.concat(" COMMIT TRAN");
      executeUpdate(sql);
    } catch(Exception ex) {
      throw ex;
    }
  }

  /* sqls ============================================ */

  // Doubles embedded double quotes so a value stays inside its double-quoted SQL literal
  private static String quote(String value) {
    // For example, a"b becomes a""b. A null comes back as null, which the string concatenation in
    // the callers then writes as the letters null.
    return value == null ? null : value.replace("\"", "\"\"");
  }

  private static String selectTemplateSql(int staID, int tmpID) {
    String sql = "SELECT * FROM " + Database.TEMPLATE_TABLE +
      " WHERE staID = " + staID +
      " AND tmpID = " + tmpID;
    return sql;
  }

  private static String selectTemplateSql(int staID) {
    String sql = "SELECT * FROM " + Database.TEMPLATE_TABLE +
      " WHERE staID = " + staID +
      " ORDER BY tmpID";
    return sql;
  }

  /**
   * The keys fill the first two columns. data[2] to data[12] follow as text or parsed integers, so
   * text that is not an integer throws before any SQL runs.
   */
  private static String insertTemplateSql(int staID, int tmpID, String[] data) {
    String sql = "INSERT INTO " + Database.TEMPLATE_TABLE +" VALUES( " + staID + ", " + tmpID;
    for(int ii=2;ii<Database.TEMPLATE_COLS;ii++) {
      // Indices 2, 11 and 12 are quoted text. Every other index is written as a parsed integer, in
      // both branches alike.
      sql = sql + (ii == 2 || ii == 11 || ii == 12 ? ", \"" + quote(data[ii].trim()) + "\"" :
              ii == 3 || ii == 4 || ii == 5 || ii == 6 ? ", " + (Integer.parseInt(data[ii].trim())) :
                ", " + (Integer.parseInt(data[ii].trim())));
    }
    sql = sql + " )";
    return sql;
  }

  private static String deleteTemplateSql(int staID, int tmpID) {
    String sql = "DELETE " + Database.TEMPLATE_TABLE +
      " WHERE staID = " + staID +
      " AND tmpID = " + tmpID;
    return sql;
  }

  /**
   * The activation time is stored in whole seconds: 12345 ms becomes 12.
   */
  private static String updateActiveDateSql(int staID, int tmpID, long time) {
    String sql = "UPDATE " + Database.TEMPLATE_TABLE + " SET activated = " + ((int)(time/1000)) +
      " WHERE staID = " + staID + " AND tmpID = " + tmpID;
    return sql;
  }

  private static String updateExecuteDateSql(int staID, int tmpID, long time) {
    String sql = "UPDATE " + Database.TEMPLATE_TABLE + " SET executed = " + ((int)(time/1000)) +
      " WHERE staID = " + staID + " AND tmpID = " + tmpID;
    return sql;
  }

  private static String selectTemplateDataSql(int staID, int tmpID) {
    String sql = "SELECT * FROM " + Database.TEMPLATE_DATA_TABLE +
      " WHERE staID = " + staID +
      " AND tmpID = " + tmpID +
      " ORDER BY rowID";
    return sql;
  }

  /**
   * The keys come from the arguments, so data[0] and data[1] are skipped. Entry ii goes to column
   * ii+1, which matches getTemplateData.
   */
  private static String insertTemplateDataSql(int staID, int tmpID, String[] data) {
    String sql = "INSERT INTO " + Database.TEMPLATE_DATA_TABLE + " VALUES( " + staID + ", " + tmpID;
    for(int ii=2;ii<Database.TEMPLATE_DATA_COLS;ii++) {
      // Entries 2 and 3 are parsed as integers, 4 to 19 as floats, and 20 and 21 are quoted text.
      sql = sql + (ii < 4 ? ", " + (Integer.parseInt(data[ii].trim())) :
              ii < 20 ? ", " + (Float.parseFloat(data[ii].trim())) :
                ", \"" + quote(data[ii].trim()) + "\"");
    }
    sql = sql + " )";
    return sql;
  }

  private static String deleteTemplateDataSql(int staID, int tmpID) {
    String sql = "DELETE " + Database.TEMPLATE_DATA_TABLE +
      " WHERE staID = " + staID + " AND tmpID = " + tmpID;
    return sql;
  }

  private static String selectTemplateActiveSql(int staID) {
    String sql = "SELECT tmpID FROM " + Database.TEMPLATE_ACTIVE_TABLE +
      " WHERE staID = " + staID;
    return sql;
  }

  private static String deleteTemplateActiveSql(int staID) {
    String sql = "DELETE " + Database.TEMPLATE_ACTIVE_TABLE + " WHERE staID = " + staID;
    return sql;
  }

  private static String insertTemplateActiveSql(int staID, int tmpID) {
    String sql = "INSERT " + Database.TEMPLATE_ACTIVE_TABLE + " VALUES( " + staID + ", " + tmpID + " )";
    return sql;
  }

  private static String selectTemplateStatusSql(int staID, int tmpID) {
    String sql = "SELECT * FROM " + Database.TEMPLATE_STATUS_TABLE +
      " WHERE staID = " + staID +
      " AND tmpID = " + tmpID +
      " ORDER BY rowID";
    return sql;
  }

  private static String deleteTemplateStatusSql(int staID, int tmpID) {
    String sql = "DELETE " + Database.TEMPLATE_STATUS_TABLE +
      " WHERE staID = " + staID +
      " AND tmpID = " + tmpID;
    return sql;
  }

  /**
   * Only the first three entries of data are written, after the two keys.
   */
  private static String insertTemplateStatusSql(int staID, int tmpID, String[] data) {
    String sql = "INSERT INTO " + Database.TEMPLATE_STATUS_TABLE + " VALUES( " + staID + ", " + tmpID;
    for(int ii=0;ii<3;ii++) sql = sql + ", " + (Integer.parseInt(data[ii].trim()));
    sql = sql + " )";
    return sql;
  }

  private static String selectLimitsMappingSql() {
    String sql = "SELECT name FROM " + LIMITS_MAPPING_TABLE + " ORDER BY chanID";
    return sql;
  }

  private static String deleteLimitsMappingSql() {
    String sql = " DELETE " + LIMITS_MAPPING_TABLE + " ";
    return sql;
  }

  private static String insertLimitsMappingSql(int id, String name) {
    // Spaces are added on both sides because these statements are joined one after another into a
    // single batch.
    String sql = " INSERT INTO" + " " + LIMITS_MAPPING_TABLE + " VALUES( " + id + " , " + "\"" + quote(name) + "\"" + " ) ";
    return sql;
  }

  /**
   * A blank search means no text filter. Search text containing % is used as the LIKE pattern
   * exactly as given, and any other text is wrapped in %, so trip matches as %trip%.
   */
  private static String selectLogSql(int start, int end, String find) {
    String sql = "";
    if( "".equals(find.trim()) ) {
      sql = "SELECT * FROM " + LOG_TABLE + " WHERE logTime BETWEEN " + start + " AND " + end +
        " ORDER BY logTime";
    } else {
      sql = find.indexOf("%") >= 0 ?
        "SELECT * FROM " + LOG_TABLE + " WHERE logTime BETWEEN " + start + " AND " + end +
          "AND logText LIKE " + "\"" + quote(find) + "\"" + " ORDER BY logTime" :
        "SELECT * FROM " + LOG_TABLE + " WHERE logTime BETWEEN " + start + " AND " + end +
          "AND logText LIKE " + "\"%" + quote(find) + "%\"" + " ORDER BY logTime";

    }
    return sql;
  }

  private static String insertLogSql(int time, int console, String id, String text) {
    String sql = "INSERT INTO " + LOG_TABLE + " VALUES( " + time + " , " + console + " , " + "\"" + quote(id) + "\"" + " , " + "\"" + quote(text) + "\"" + " )";
    return sql;
  }

  /**
   * Takes the same three search cases as selectLogSql, against the user log's timeID and text
   * columns.
   */
  private static String selectUserLogSql(long start, long end, String find) {
    String sql = "";
    if( "".equals(find.trim()) ) {
      sql = "SELECT * FROM " + USER_LOG_TABLE + " WHERE timeID BETWEEN " + start + " AND " + end +
        " ORDER BY timeID";
    } else {
      sql = find.indexOf("%") >= 0 ?
        "SELECT * FROM " + USER_LOG_TABLE + " WHERE timeID BETWEEN " + start + " AND " + end +
          "AND text LIKE " + "\"" + quote(find) + "\"" + " ORDER BY timeID" :
        "SELECT * FROM " + USER_LOG_TABLE + " WHERE timeID BETWEEN " + start + " AND " + end +
          "AND text LIKE " + "\"%" + quote(find) + "%\"" + " ORDER BY timeID";

    }
    return sql;
  }

  /**
   * The values go in column order: time, who, text.
   */
  private static String insertUserLogSql(long time, String who, String text) {
    String sql = "INSERT INTO " + USER_LOG_TABLE + " VALUES( " + time + " , " + "\"" + quote(who) + "\"" + " , " + "\"" + quote(text) + "\"" + " )";
    return sql;
  }

  private static String selectSecuritySql(String name) {
    String sql = "SELECT levelID, password FROM " + SECURITY_TABLE + " WHERE name = " + "\"" + quote(name) + "\"";
    return sql;
  }

  private static String selectAllSecuritySql() {
    String sql = "SELECT name FROM " + SECURITY_TABLE + " ORDER BY name";
    return sql;
  }

  private static String selectLevelSecuritySql(String name) {
    String sql = "SELECT levelID FROM " + SECURITY_TABLE + " WHERE name = " + "\"" + quote(name) + "\"";
    return sql;
  }

  private static String deleteSecuritySql(String name) {
    String sql = "DELETE " + SECURITY_TABLE + " WHERE name = " + "\"" + quote(name) + "\"";
    return sql;
  }

  private static String insertSecuritySql(int levelID, String name, String password) {
    String sql = "INSERT INTO " + SECURITY_TABLE + " VALUES( " + levelID + " , " + "\"" + quote(name) + "\"" + " , " + "\"" + quote(password) + "\"" + " )";
    return sql;
  }

  private static String selectAllCaptureSql() {
    // DISTINCT returns one row per capture and holder, not one per stored 200-value row.
    String sql = "SELECT distinct timeID, whoID FROM " + CAPTURE_TABLE + " ORDER BY timeID";
    return sql;
  }

  private static String selectCaptureSql(int timeID) {
    String sql = "SELECT * FROM " + CAPTURE_TABLE + " WHERE timeID = " + timeID + " ORDER BY rowID";
    return sql;
  }

  private static String deleteCaptureSql(int start, int end) {
    String sql = "DELETE " + CAPTURE_TABLE + " WHERE timeID BETWEEN " + start + " AND " + end;
    return sql;
  }

  /**
   * Columns three to five are always written as zero, and each value is narrowed to float before
   * it is turned into text.
   */
  private static String insertCaptureSql(int timeID, int rowID, double[] data) {
    String sql = "INSERT INTO " + CAPTURE_TABLE + " VALUES( " +
      timeID + " , " + rowID + " , " + "0 , 0 , 0";
    for(int ii=0;ii<data.length;ii++) {
      sql = sql.concat(" , " + ((float)data[ii]));
    }
    sql = sql.concat(" )");
    return sql;
  }

  /**
   * Changes the holder on every row of the capture that has this timeID.
   */
  private static String updateCaptureSql(int timeID, int whoID) {
    String sql = "UPDATE " + CAPTURE_TABLE + " SET whoID = " + whoID + " WHERE timeID = " + timeID;
    return sql;
  }

  private static String selectAllLockSql() {
    String sql = "SELECT * FROM " + LOCK_TABLE;
    return sql;
  }

  // Calls the lockIt stored procedure and selects its output start time
  private static String getLockSql(String lock, String who, int started) {
    // Declares an output variable, runs the procedure, then selects the variable, which gives
    // getLock a one-column result.
    String sql = new StringBuilder()
      .append("declare @started int ")
      .append("exec lockIt ").append("\"").append(quote(lock)).append("\"")
      .append(" , ").append("\"").append(quote(who)).append("\"")
      .append(" , ").append(started)
      .append(" , ").append("@started output")
      .append(" ")
      .append("select @started")
      .toString();
    return sql;
  }

  private static String selectWhoLockSql(String lock) {
    String sql = "SELECT whoID FROM " + LOCK_TABLE + " WHERE lockID = " + "\"" + quote(lock) + "\"";
    return sql;
  }

  private static String selectUpdateLockSql(String lock) {
    String sql = "SELECT updateID FROM " + LOCK_TABLE + " WHERE lockID = " + "\"" + quote(lock) + "\"";
    return sql;
  }

  private static String updateLockSql(String lock, int update) {
    String sql = new StringBuilder()
      .append("UPDATE ").append(LOCK_TABLE)
      .append(" SET updateID = ").append(update)
      .append(" WHERE lockID = ").append("\"").append(quote(lock)).append("\"")
      .toString();
    return sql;
  }

  private static String deleteLockSql(String lock, String who) {
    String sql = new StringBuilder()
      .append("DELETE ").append(LOCK_TABLE)
      .append(" WHERE lockID = ").append("\"").append(quote(lock)).append("\"")
      .append(" AND whoID = ").append("\"").append(quote(who)).append("\"")
      .toString();
    return sql;
  }

  private static String deleteAllLocksSql(String who) {
    String sql = "DELETE " + LOCK_TABLE + " WHERE whoID = " + "\"" + quote(who) + "\"";
    return sql;
  }

  private static String selectModeSql() {
    String sql = "SELECT mode FROM " + MODE_TABLE;
    return sql;
  }

  /**
   * Has no WHERE clause, so every row of the mode table is updated.
   */
  private static String updateModeSql(int mode) {
    String sql = "UPDATE " + MODE_TABLE + " SET mode = " + mode;
    return sql;
  }

  private static String selectTextSql(int id) {
    String sql = "SELECT text FROM " + TEXT_TABLE + " WHERE textID = " + id + " ORDER BY rowID";
    return sql;
  }

  private static String deleteTextSql(int id) {
    String sql = "DELETE " + TEXT_TABLE + " WHERE textID = " + id;
    return sql;
  }

  /**
   * Builds one insert per line with rowID counting from 1. An empty lines array yields an empty
   * string.
   */
  private static String insertTextSql(int id, String[] lines) {
    String sql = "";
    for(int ii=0;ii<lines.length;ii++) {
      sql =  sql.concat(
        new StringBuilder().append("INSERT INTO ").append(TEXT_TABLE).append(" VALUES( ")
        .append(id).append(" , ").append(ii+1).append(" , ").append("\"").append(quote(lines[ii].trim())).append("\" )")
        .toString()
        );
    }
    return sql;
  }

}
