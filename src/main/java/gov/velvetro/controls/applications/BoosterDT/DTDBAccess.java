/*
 * Builds and runs SQL statements against four tables: a list of names, saved search criteria keyed
 * by path, backed-up down time entries, and users. Each method concatenates a table name with
 * `DbServer.PQLQuote`-quoted values and sends the result to the "adbs" server from `DbServer`.
 * Query methods return the `ResultSet`, and update methods return nothing. An `SQLException` is
 * printed and passed to `BoosterDT.reportError` rather than thrown, and table creation and removal
 * only print a message.
 */
package gov.velvetro.controls.applications.BoosterDT;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;

/***************************************************************
 * DTDBAccess gives access to the postgres tables that store the
 * information needed by the application, and provides query
 * and update methods for them.
 ***************************************************************/
public class DTDBAccess implements DbServer.Constants {

   /**
    * Shared by every method, so each call overwrites them. If a query fails, getListItems and
    * getLogItem return whatever ResultSet the last successful query left here, which is null before
    * any query has succeeded; getBackupItem and getUser return null.
    */
   private ResultSet result;
   /**
    * `query` holds `SELECT` text and `command` holds `INSERT` or `DELETE` text. Each method builds
    * a new buffer instead of appending, so no text from an earlier call enters a new statement.
    */
   private StringBuffer query, command;
   
   public String listDB = "appdb.dtuser.dtuser_BDT_listDB", backupDB = "appdb.dtuser.dtuser_BDT_backupDB", 
   logsDB = "appdb.dtuser.dtuser_BDT_logsDB", usersDB = "appdb.dtuser.dtuser_BDT_usersDB";
   /**
    * These names drop the leading database part of the names above, and each statement in this
    * class is built on them.
    */
   public String listDB_P = "dtuser.dtuser_BDT_listDB", backupDB_P = "dtuser.dtuser_BDT_backupDB", 
   logsDB_P = "dtuser.dtuser_BDT_logsDB", usersDB_P = "dtuser.dtuser_BDT_usersDB";
      
   /**
    * Each row pairs a column name with an SQL type; `addTable` is the only method here that takes
    * such an array.
    */
   public String[][] listTableColumns = {
         {"name", "VARCHAR(100)"}
   };
   
   public String[][] backUpTableColumns = {
         {"startDate", "datetime"},
         {"duration", "VARCHAR(12)"},
         {"system", "VARCHAR(12)"},
         {"text", "VARCHAR(100)"}
   };
   
   /**
    * The order matches the column list in `addLogItem`: path and `durationTime`, then a case value
    * and four fields for include, and the same for exclude. The `values` argument there therefore
    * supplies ten entries.
    */
   public String[][] logsTableColumns = {
         {"path", "VARCHAR(100)"},
         {"durationTime", "real"}, 
         {"includeCase", "VARCHAR(6)"},
         {"includeField0", "VARCHAR(100)"},
         {"includeField1", "VARCHAR(100)"},
         {"includeField2", "VARCHAR(100)"},
         {"includeField3", "VARCHAR(100)"},
         {"excludeCase", "VARCHAR(6)"},
         {"excludeField0", "VARCHAR(100)"},
         {"excludeField1", "VARCHAR(100)"},
         {"excludeField2", "VARCHAR(100)"},
         {"excludeField3", "VARCHAR(100)"}
   };
   
   public String[][] userTableColumns = {
         {"userName", "VARCHAR(100)"},
         {"passWord", "VARCHAR(100)"}
   };
   
   /* Table creation is not supported for Postgres */
   public void addTable(String tableName, String[][] tableColumns) {
      // Both arguments are ignored and no SQL is sent.
      System.out.println("No CREATE TABLE code for Postgres");
   }
   
   /* Table removal is not supported for Postgres */
   public void removeTable(String tableName) {
      System.out.println("No DROP TABLE code for Postgres");
   }
  
   /* Retrieves all names in the list */
   public ResultSet getListItems() {
      try {
         query = new StringBuffer("SELECT name FROM " + listDB_P);         
         // The server is looked up by name on every call instead of being held in a field.
         result = DbServer.getDbServer("adbs").executeQuery(query.toString());   
      } catch (SQLException e) {
         e.printStackTrace();
         // This is the only call here that passes true as the last argument; every other error
         // report passes false.
         BoosterDT.reportError(e, null, true);
      }    
      return result;
   }
   
   /* Adds name to list */
   public void addListItem(String name){
      try {
         command = new StringBuffer("INSERT INTO " + listDB_P);
         command.append("(name) ");
         command.append(" VALUES (" + DbServer.PQLQuote(name) + ")");
         DbServer.getDbServer("adbs").executeUpdate(command.toString());
      } catch (SQLException e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }
   }
   
   /* Removes name from list */
   public void removeListItem(String name){
      try {
         // Every row whose name equals the argument is deleted, so duplicate names are all removed
         // together.
         command = new StringBuffer("DELETE FROM " + listDB_P + " WHERE name = " + DbServer.PQLQuote(name));
         DbServer.getDbServer("adbs").executeUpdate(command.toString()); 
      } catch (SQLException e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }     
   }
   
   /* Adds search criteria to log DB. */
   public void addLogItem(String path, Double durationTime, Object[] values) {
      try {   
         command = new StringBuffer("INSERT INTO " +
               logsDB_P + 
               " (path,\tdurationTime,\tincludeCase,\tincludeField0,\tincludeField1,"
               + "\tincludeField2,\tincludeField3,\texcludeCase,\texcludeField0,\texcludeField1,"
               + "\texcludeField2,\texcludeField3" +
               ")\tVALUES\t(");
         command.append(DbServer.PQLQuote(path) + ",\t");
         // The `Double` is appended unquoted through string concatenation, so 2.5 gives "2.5, "
         // and a null gives the text null.
         command.append(durationTime + ", ");
         
         // Each element is quoted after `toString`, and the last one closes the `VALUES` list with
         // ")" before the loop breaks. With ten values, nine are followed by " , " and the tenth
         // by ")". An empty array leaves the statement ending after the duration with no closing
         // parenthesis. A null element throws `NullPointerException`, which the `SQLException`
         // handler does not catch.
         for (int i = 0; i <  values.length; i++)
         {
           if (i >= values.length-1)
           {
             command.append(DbServer.PQLQuote(values[i].toString()) + ")");
             break;
           }
           command.append(DbServer.PQLQuote(values[i].toString()) + " , ");         }
            
         DbServer.getDbServer("adbs").executeUpdate(command.toString());    
      } catch (SQLException e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      } 
   }
   
   /* Retrieves log item */
   public ResultSet getLogItem(String path) {
      try {
         // `SELECT *` returns every column of each matching row, so the caller gets all saved
         // criteria for that path.
         query = new StringBuffer("SELECT * FROM " + logsDB_P + 
                                  " WHERE path = " + DbServer.PQLQuote(path));         
         result = DbServer.getDbServer("adbs").executeQuery(query.toString());   
      } catch (SQLException e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }    
      return result;
   }
   
   /* Removes search criteria from log DB */
   public void removeLogItem(String path) {
      try {
         command = new StringBuffer("DELETE FROM " + logsDB_P + 
                                    " WHERE path = " + DbServer.PQLQuote(path));
         DbServer.getDbServer("adbs").executeUpdate(command.toString()); 
      } catch (SQLException e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }        
   }
   
   /* Adds log to backup DB */
   public void addBackupItem(String startDate, String duration, String system,
                             String text) {
      try {   
         command = new StringBuffer("INSERT INTO " + backupDB_P + 
               " (startDate,\tduration,\tsystem,\ttext" + ")\tVALUES\t(");
         
         command.append(DbServer.PQLQuote(startDate) + ", ");
         command.append(DbServer.PQLQuote(duration) + ", ");
         command.append(DbServer.PQLQuote(system) + ", ");
         command.append(DbServer.PQLQuote(text) + ")");      
         DbServer.getDbServer("adbs").executeUpdate(command.toString());  
      } catch (SQLException e) {
         e.printStackTrace();
         // The message includes the statement text because `command` still holds it when the
         // update fails.
         BoosterDT.reportError(e, "Tried to insert backup item: " + command.toString(), false);
      }
   }
   
   /* Retrieves backup item(s) */
   public ResultSet getBackupItem(String startDate, String endDate) {
      try {
         // The range is half-open: a row at exactly `startDate` is included and a row at exactly
         // `endDate` is left out, so consecutive ranges do not return the same row twice.
         query = new StringBuffer("SELECT * FROM " + backupDB_P + 
                                  " WHERE startDate >= " + DbServer.PQLQuote(startDate) + " and startDate < " 
                                  + DbServer.PQLQuote(endDate));     
         result = DbServer.getDbServer("adbs").executeQuery(query.toString());   
      } catch (SQLException e) {
         // Cleared so the caller gets null instead of the rows of an earlier successful query.
         result = null;
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }    
      return result;
   }
   
   /* Removes backup items starting at or after the given date from backup DB. */
   public void removeBackupItem(String startDate) {
      try {
         // There is no upper bound, so every entry from `startDate` onwards is deleted.
         command = new StringBuffer("DELETE FROM " + backupDB_P + 
                                    " WHERE startDate >= " + DbServer.PQLQuote(startDate));
         DbServer.getDbServer("adbs").executeUpdate(command.toString());
      } catch (SQLException e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }
   }
   
   /* Retrieves info for a particular user */
   public ResultSet getUser(String userName) {
      try {
         query = new StringBuffer("SELECT * FROM " + usersDB_P + 
                                  " WHERE userName = " + DbServer.PQLQuote(userName));         
         // The name must match exactly; the `ResultSet` may hold zero, one or several rows, so the
         // caller has to check `next()`.
         result = DbServer.getDbServer("adbs").executeQuery(query.toString());   
      } catch (SQLException e) {
         result = null;
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }    
      return result;
   }
   
}
