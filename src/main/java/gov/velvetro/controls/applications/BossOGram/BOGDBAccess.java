/*
 * Stores operators, absences and logs records in three database tables by building SQL text and
 * sending it to the DbServer returned by getDbServer("adbs"). Each value is wrapped with
 * DbServer.PQLQuote before it is added to the SQL. Reads go through executeQuery and return a
 * ResultSet, while inserts and deletes go through executeUpdate. Every method writes into the
 * shared query, command and result fields, so each call replaces what the one before it left
 * there. The column arrays only feed addTable, which prints a CREATE TABLE statement and does not
 * run it.
 */
package gov.velvetro.controls.applications.BossOGram;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BOGDBAccess implements DbServer.Constants {

	/**
	 * Shared by every query method and overwritten on each successful query; several getters
	 * return it even when their own query failed.
	 */
	private ResultSet result;
	/**
	 * Rebuilt from scratch by each select method.
	 */
	private StringBuffer query;
	/**
	 * Rebuilt from scratch by each insert, delete, grant and table method.
	 */
	private StringBuffer command;

	/**
	 * Passed only to db.execute in setTablePrivelages; every other method calls executeUpdate or
	 * executeQuery with no credentials.
	 */
	private String userName;
	private String passWord;

	/**
	 * Fully qualified names with the appdb. prefix; the statements built in this class use the
	 * shorter _P names below.
	 */
	public  String operators;
	public  String logs;
	public  String absences;
	
	public  String operators_P;
	public  String logs_P;
	public  String absences_P;
	
	/**
	 * Each row is {column name, SQL type}; addTable joins them in this order, and the column order
	 * in addOperatorEntry follows the same rows.
	 */
	public String[][] operatorsVariables = {
			  {"lastName","VARCHAR(100)"}
			, {"firstName","VARCHAR(100)"}
			, {"idNumber","VARCHAR(10)"}
			, {"jobTitle","VARCHAR(100)"}
			, {"crewName","VARCHAR(1)"}
			, {"emailAddress","VARCHAR(100)"}
			};
	
	public String[][] absencesVariables = {
			  {"lastName","VARCHAR(100)"}
			, {"firstName","VARCHAR(100)"}
			, {"idNumber","VARCHAR(10)"}
			, {"shift","VARCHAR(25)"}
			, {"absenceType","VARCHAR(25)"}
			, {"approval","VARCHAR(5)"}
			, {"date","datetime"}
			};
	
	public String[][] logsVariables = {
			  {"date","datetime"}
			, {"userName","VARCHAR(25)"}
			, {"machineName","VARCHAR(25)"}
			, {"action","VARCHAR(25)"}
			, {"description","VARCHAR(100)"}
			};
	
	/**
	 * With grant set, issues one GRANT per table, on operators_P, logs_P and absences_P in that
	 * order, to the same group; a failed grant is printed and the rest still run.
	 */
	public BOGDBAccess(boolean grant) {
		// Setup necessary variables
		userName = "";
		passWord = "";
		operators = "appdb.bogadmin.BOPrograms_operators";
		logs = "appdb.bogadmin.BOPrograms_logs";
		absences = "appdb.bogadmin.BOPrograms_absences";
		
		operators_P = "bogadmin.BOPrograms_operators";
		logs_P = "bogadmin.BOPrograms_logs";
		absences_P = "bogadmin.BOPrograms_absences";
		
		if(grant) {
			setTablePrivelages(operators_P,"JA4FB7CF16");
			setTablePrivelages(logs_P,"JA4FB7CF16");
			setTablePrivelages(absences_P,"JA4FB7CF16");
		}
	}

	// only prints the command, table creation is not coded for PostgreSQL
	public void addTable(String tableName, String tableVariables[][]) {
		// For logsVariables this builds "CREATE TABLE t
		// (\tdate\tdatetime,\tuserName\tVARCHAR(25),...\tdescription\tVARCHAR(100))": every row
		// but the last ends with a comma, and the last closes the parenthesis. With an empty array
		// the loop never runs and the text stops at "(".
		command = new StringBuffer("CREATE TABLE "+tableName+" (");
		for(int i = 0; i < tableVariables.length; i++) {
			if(i < tableVariables.length - 1)
				command.append("\t"+tableVariables[i][0]+"\t"+tableVariables[i][1]+",");
			else
				command.append("\t"+tableVariables[i][0]+"\t"+tableVariables[i][1]+")");
		}
		System.out.println(command.toString());
		System.out.println("Not coded for PostgreSQL");
	}

	// only prints the command, table removal is not coded for PostgreSQL
	public void removeTable(String tableName) {
		command = new StringBuffer("DROP TABLE "+tableName);
		System.out.println(command.toString());
		System.out.println("Not coded for PostgreSQL");
	}

	/*
	 * Note: This sets default values to allow a user of the given group access
	 * to the table
	 */
	public void setTablePrivelages(String table, String group) {
		try {
			DbServer db;
		
			// Produces "GRANT SELECT,INSERT,UPDATE,DELETE ON <table> TO <group>". A SQLException
			// is printed and not rethrown, so the caller cannot tell that it failed.
			command = new StringBuffer("GRANT SELECT,INSERT,UPDATE,DELETE");
			command.append(" ON " + table);
			command.append(" TO " + group);
			db = DbServer.getDbServer("adbs");
			db.execute(userName, passWord, command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addOperatorEntry(String lastName, String firstName,
			String idNumber, String jobTitle, String crewName,
			String emailAddress) {
		try {
			// The column list and the VALUES list must stay in the same order, because the
			// database pairs them by position. The printed statement shows exactly what was sent.
			command = new StringBuffer("INSERT INTO " + operators_P);
			
			command.append(" (");
			command.append("lastName, ");	// {"lastName","VARCHAR(100)"}
			command.append("firstName, ");	// {"firstName","VARCHAR(100)"}
			command.append("idNumber, ");	// {"idNumber","VARCHAR(10)"}
			command.append("jobTitle, ");	// {"jobTitle","VARCHAR(100)"}
			command.append("crewName, ");	// {"crewName","VARCHAR(1)"}
			command.append("emailAddress");	// {"emailAddress","VARCHAR(100)"}
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");	// {"lastName","VARCHAR(100)"}
			command.append(DbServer.PQLQuote(firstName) + ", ");// {"firstName","VARCHAR(100)"}
			command.append(DbServer.PQLQuote(idNumber) + ", ");	// {"idNumber","VARCHAR(10)"}
			command.append(DbServer.PQLQuote(jobTitle) + ", ");	// {"jobTitle","VARCHAR(100)"}
			command.append(DbServer.PQLQuote(crewName) + ", ");	// {"crewName","VARCHAR(1)"}
			command.append(DbServer.PQLQuote(emailAddress));	// {"emailAddress","VARCHAR(100)"}
			command.append(")");
			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void removeOperatorEntry(String lastName, String firstName) {
		try {
			// Deletes every row whose last and first names both match, so duplicate name pairs are
			// all removed at once.
			command = new StringBuffer("DELETE FROM " + operators_P
					+ " WHERE lastName = "+DbServer.PQLQuote(lastName)+" and firstName = "+DbServer.PQLQuote(firstName));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// method to remove all entries in the operators Table in one call
	public void removeOperatorEntries() {
		try {
			// Has no WHERE clause, so every operator row is deleted.
			command = new StringBuffer("DELETE FROM " + operators_P);
			
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ResultSet getOperatorEntry(String lastName, String firstName) {
		try {
			query = new StringBuffer("SELECT * FROM " + operators_P
					+ " WHERE lastName = "+DbServer.PQLQuote(lastName)+" and firstName = "+DbServer.PQLQuote(firstName));
			
			query.append(" ORDER BY lastName ASC");
			// On SQLException this method returns null; the other getters return whatever
			// ResultSet an earlier call stored in result, or null if there was none.
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public ResultSet getAllOperatorBossEntries() {
		try {
			// Matches these three jobTitle strings exactly; any other spelling or case is left
			// out.
			query = new StringBuffer("SELECT * FROM " + operators_P
				+ " WHERE jobTitle = 'Department Head' OR jobTitle = 'Deputy Department Head' OR jobTitle = 'Associate Department Head'");
			
			query.append(" ORDER BY lastName ASC");
			
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public ResultSet getOperatorEntries() {

		try {
			query = new StringBuffer("SELECT * FROM " + operators_P);
			
			query.append(" ORDER BY lastName ASC");
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public ResultSet getOperatorCrewEntry(String crewName) {

		try {
			// Returns the crew members who are not Crew Chief. getOperatorChiefEntry uses the same
			// crewName filter with the opposite jobTitle test, so together the two cover the whole
			// crew.
			query = new StringBuffer("SELECT * FROM " + operators_P
				+ " WHERE crewName = "+DbServer.PQLQuote(crewName)+" and jobTitle != 'Crew Chief'");
			
			query.append(" ORDER BY lastName ASC");
			
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public ResultSet getOperatorChiefEntry(String crewName) {

		try {
			// Has no ORDER BY, so the query sets no row order.
			query = new StringBuffer("SELECT * FROM " + operators_P
				+ " WHERE crewName = "+DbServer.PQLQuote(crewName)+" and jobTitle = 'Crew Chief'");
			
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public ResultSet getAllOperatorChiefEntries() {

		try {
			query = new StringBuffer("SELECT * FROM " + operators_P + " WHERE jobTitle = 'Crew Chief'");
			
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void addAbsenceEntry(String lastName, String firstName,
			String idNumber, String shift, String absenceType, String approval, String date) {
		try {
			command = new StringBuffer("INSERT INTO " + absences_P);
			command.append(" (");
			command.append("lastName, ");	// {"lastName","VARCHAR(100)"}
			command.append("firstName, ");	// {"firstName","VARCHAR(100)"}
			command.append("idNumber, ");	// {"idNumber","VARCHAR(10)"}
			command.append("shift, ");		// {"shift","VARCHAR(25)"}
			command.append("absenceType, ");// {"absenceType","VARCHAR(25)"}
			command.append("approval, ");	// {"approval","VARCHAR(5)"}
			command.append("date");			// {"date","datetime"}
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");	// {"lastName","VARCHAR(100)"}
			command.append(DbServer.PQLQuote(firstName) + ", ");// {"firstName","VARCHAR(100)"}
			command.append(DbServer.PQLQuote(idNumber) + ", ");	// {"idNumber","VARCHAR(10)"}
			command.append(DbServer.PQLQuote(shift) + ", ");	// {"shift","VARCHAR(25)"}
			command.append(DbServer.PQLQuote(absenceType) + ", ");	// {"absenceType","VARCHAR(25)"}
			command.append(DbServer.PQLQuote(approval) + ", ");		// {"approval","VARCHAR(5)"}
			command.append(DbServer.PQLQuote(date));				// {"date","datetime"}
			command.append(")");
			
			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void removeAbsenceEntry(String lastName, String firstName,
			String shift, String date) {

		try {
			// A row is removed only when all four values match, so the shift and date strings must
			// match the stored values exactly as the database compares them.
			command = new StringBuffer("DELETE FROM " + absences_P
					+ " WHERE lastName = "+DbServer.PQLQuote(lastName)+" and firstName = "+DbServer.PQLQuote(firstName)+" and date = "+DbServer.PQLQuote(date)+" and shift = "+DbServer.PQLQuote(shift));
			
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ResultSet getAbsenceEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			query = new StringBuffer("SELECT * FROM " + absences_P
				+ " WHERE lastName = "+DbServer.PQLQuote(lastName)+" and firstName = "+DbServer.PQLQuote(firstName)+" and date = "+DbServer.PQLQuote(date)+" and shift = "+DbServer.PQLQuote(shift));
			
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public ResultSet getAbsenceEntries(String dateStart, String dateEnd) {
		try {
			// Both ends of the range are inclusive. Like getOperatorEntry, this sets result to
			// null on failure instead of returning an earlier ResultSet.
			query = new StringBuffer("SELECT * FROM " + absences_P  +
				" WHERE date >= "+DbServer.PQLQuote(dateStart)+" and date <= "+DbServer.PQLQuote(dateEnd));
			
			query.append(" ORDER BY date ASC");
			
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * The userName parameter hides the field of the same name, so the value inserted is the
	 * caller's argument, not the stored login name.
	 */
	public void addLogEntry(String date, String userName, String machineName, String action, String description) {
		try {
			command = new StringBuffer("INSERT INTO " + logs_P);
			
			command.append(" (");
			command.append("date, ");			// {"date","datetime"}
			command.append("userName, ");		// {"userName","VARCHAR(25)"}
			command.append("machineName, ");	// {"machineName","VARCHAR(25)"}
			command.append("action, ");			// {"action","VARCHAR(25)"}
			command.append("description");		// {"description","VARCHAR(100)"}
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(date) + ", ");	// {"date","datetime"}
			command.append(DbServer.PQLQuote(userName) + ", ");	// {"userName","VARCHAR(25)"}
			command.append(DbServer.PQLQuote(machineName) + ", ");// {"machineName","VARCHAR(25)"}
			command.append(DbServer.PQLQuote(action) + ", ");	// {"action","VARCHAR(25)"}
			command.append(DbServer.PQLQuote(description));		// {"description","VARCHAR(100)"}
			command.append(")");
			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ResultSet getLogEntries() {

		try {
			query = new StringBuffer("SELECT * FROM " + logs_P );
			
			// Sorted by date descending, so the newest log entry comes first.
			query.append(" ORDER BY date DESC");
			
			result = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes every log row. The returned ResultSet is not produced by this DELETE; it is whatever
	 * the most recent query method stored in result, or null if no query has run.
	 */
	public ResultSet removeLogEntries() {

		try {
			command = new StringBuffer("DELETE FROM " + logs_P );
			
			DbServer.getDbServer("adbs").executeUpdate(command.toString());
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
}
