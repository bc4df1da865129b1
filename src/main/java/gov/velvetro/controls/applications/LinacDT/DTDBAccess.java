/*
 * Builds SQL text by string concatenation and runs it on the server named "adbs" for four tables:
 * a name list, backup rows, log entries and users. Each call rebuilds the shared query or command
 * buffer and looks the server up again. On SQLException it prints the trace and passes the
 * exception to LinacDT.reportError instead of throwing. Read methods return the ResultSet held in
 * the shared result field. The column arrays feed addTable, and their names match the column lists
 * that the insert methods spell out.
 */
package gov.velvetro.controls.applications.LinacDT;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DTDBAccess implements DbServer.Constants {

	/**
	 * Every read method uses this field; after a failed query it still holds the previous method's
	 * ResultSet, or null if no query has succeeded, and that is what gets returned.
	 */
	private ResultSet result;
	private StringBuffer query,command;
	
	public String listDB = "appdb.appuser.appuser_LDT_listDB";
	public String backupDB = "appdb.appuser.appuser_LDT_backupDB";
	public String logsDB = "appdb.appuser.appuser_LDT_logsDB";
	public String usersDB = "appdb.appuser.appuser_LDT_usersDB";
	
	/**
	 * Two-part table names that every statement here uses, except the insert in addBackupItem.
	 */
	public String listDB_p = "appuser.appuser_LDT_listDB";
	public String backupDB_p = "appuser.appuser_LDT_backupDB";
	public String logsDB_p = "appuser.appuser_LDT_logsDB";
	public String usersDB_p = "appuser.appuser_LDT_usersDB";
	
    /**
     * Each row is a {column name, SQL type} pair read by addTable, and row order becomes column
     * order in the created table.
     */
    public String[][] listTableColumns = {{"name","VARCHAR(100)"}};
	public String[][] backUpTableColumns = {{"startDate","datetime"},
											{"duration", "VARCHAR(12)"},
											{"system", "VARCHAR(12)"},
											{"text", "VARCHAR(100)"}};
	/**
	 * Twelve columns: a path, a real-valued duration, and two groups each made of a case column
	 * plus four field columns, matching the twelve names that addLogItem inserts.
	 */
	public String[][] logsTableColumns = {{"path","VARCHAR(100)"},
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
										{"excludeField3", "VARCHAR(100)"}};
	public String[][] userTableColumns = {{"userName","VARCHAR(100)"},
										{"passWord", "VARCHAR(100)"}};
		
	public DTDBAccess(){
	}
	
	/**
	 * Emits "CREATE TABLE name (" followed by a tab-separated name and type for each row, with
	 * commas between rows and ")" after the last; listTableColumns yields CREATE TABLE t
	 * (\tname\tVARCHAR(100)). Names and types are inserted verbatim.
	 */
	public void addTable(String tableName, String[][] tableColumns){
		try {
			command = new StringBuffer(
				"CREATE TABLE " + tableName + " (");

			for (int i = 0; i < tableColumns.length; i++){
				if (i < tableColumns.length - 1){
					command.append("\t" + tableColumns[i][0] + "\t" + 
									tableColumns[i][1] + ",");
				} else {
					command.append("\t" + tableColumns[i][0] + "\t" + 
									tableColumns[i][1] + ")");
				}
			}
	            
			DbServer.getDbServer("adbs").execute(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}				
	}
	
	/**
	 * Drops the named table; the name goes into the statement unquoted.
	 */
	public void removeTable(String tableName){
		try {
			command = new StringBuffer(
				"DROP TABLE " + tableName);
			DbServer.getDbServer("adbs").execute(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
	}
	
	/**
	 * Reports errors with the flag true, while every other method here passes false.
	 */
	public ResultSet getListItems(){
		try {
            query = new StringBuffer("SELECT name FROM " + listDB_p);
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,true);
		}		
		return result;
	}
	
	public void addListItem(String name){
		try {
            command = new StringBuffer("INSERT INTO " + listDB_p);
            command.append(" (name) ");
            command.append("VALUES ( " +
                    Util.pQLQuote(name) + ")");
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
	}
	
	public void removeListItem(String name){
		try {
            command = new StringBuffer("DELETE FROM " + listDB_p +
                                       " WHERE name = " + 
                                       Util.pQLQuote(name));
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
	}
	
	/**
	 * values must supply the ten include/exclude entries in column order: includeCase,
	 * includeField0-3, excludeCase, excludeField0-3. Each entry is converted with toString and
	 * passed through Util.pQLQuote. duration is appended unquoted in Double's string form, so null
	 * becomes the literal null. The last element closes the VALUES list with ")".
	 */
	public void addLogItem(String path, Double duration, Object[] values){
		try {

	        command = new StringBuffer("INSERT INTO " + logsDB_p + 
	        		" (path,   " +
	        		"durationTime,   " +
	        		"includeCase,    " +
	        		"includeField0,  " +
	        		"includeField1,  " +
	        		"includeField2,  " +
	        		"includeField3,  " +
	        		"excludeCase,    " +
	        		"excludeField0,  " +
	        		"excludeField1,  " +
	        		"excludeField2,  " +
	        		"excludeField3)  " +
	        		"VALUES (");
	        command.append(Util.pQLQuote(path) + " , ");
	        command.append(duration + ", ");
	        for (int i = 0; i < values.length; i++){
	        	if (i >= values.length - 1){
	        		command.append(Util.pQLQuote(values[i].toString()) + ")");
	        		break;
	        	} else {
	        		command.append(Util.pQLQuote(values[i].toString()) + ", ");
	        	}
	        	
	        }
			
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
	}
	
	/**
	 * Returns every column of the log rows whose path equals the given one.
	 */
	public ResultSet getLogItem(String path){
		try {
            query = new StringBuffer(
            "SELECT * FROM " + logsDB_p + " WHERE path = " + Util.pQLQuote(path));
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
		return result;
	}
	
	public void removeLogItem(String path){
		try {
            command = new StringBuffer("DELETE FROM " + logsDB_p +
                                       " WHERE path = " + 
                                       Util.pQLQuote(path));
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
	}
	
	/**
	 * All four values pass through Util.pQLQuote, and double quotes are stripped from text first.
	 * This is the one insert that targets the three-part backupDB name, and a failure is reported
	 * together with the full statement.
	 */
	public void addBackupItem(String startDate, String duration, String system, String text){
		try {

	        command = new StringBuffer("INSERT INTO " + backupDB + 
	        		" (startDate," +
	        		"	duration," +
	        		"	system," +
	        		"	text)" +
	        		"	VALUES	(");
	        command.append(Util.pQLQuote(startDate) + ",");
	        command.append(Util.pQLQuote(duration) + ",");
	        command.append(Util.pQLQuote(system) + " , ");
	        command.append(Util.pQLQuote(text.replaceAll("\"","")) + ")");
			
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, "Tried to insert backup item: " + command.toString(),false);
		}		
	}
	
	/**
	 * Selects backup rows whose startDate lies in the half-open range [startDate, endDate), so a
	 * row at exactly endDate is excluded.
	 */
	public ResultSet getBackupItem(String startDate, String endDate){
		try {
            query = new StringBuffer(
            "SELECT * FROM " + backupDB_p + " WHERE startDate >= " 
            + Util.pQLQuote(startDate) + " and startDate < " + Util.pQLQuote(endDate));
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
		return result;
	}
	
	/**
	 * Deletes every backup row at or after startDate, not just the row that matches it.
	 */
	public void removeBackupItem(String startDate){
		try {
            command = new StringBuffer("DELETE FROM " + backupDB_p +
                                       " WHERE startDate >= " + 
                                       Util.pQLQuote(startDate));
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
	}
	
	/**
	 * Returns all columns of the user rows that match userName.
	 */
	public ResultSet getUser(String userName){
		try {
            query = new StringBuffer(
            "SELECT * FROM " + usersDB_p + " WHERE userName = " + 
            Util.pQLQuote(userName));
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}		
		return result;
	}
}
