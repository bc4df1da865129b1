/*
 * Builds SQL text for the scheduling tables (operators, users, absences, coverages, crew chiefs,
 * logs, comments and comment types) and runs it on the server that DbServer.getDbServer returns
 * for "adbs". Each method builds its statement in the query or command buffer, or in a local
 * String for the comment-type methods, passing every value through DbServer.PQLQuote first. It
 * then calls executeUpdate for inserts and deletes, or executeQuery for reads. Every method that
 * runs a statement catches SQLException and prints its stack trace, so no SQLException reaches a
 * caller.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BOSDBAccess implements DbServer.Constants {

	/**
	 * Holds the ResultSet from the latest read; each read method that uses it assigns it and then
	 * returns it.
	 */
	private ResultSet result;

	/**
	 * Both buffers are replaced by a new StringBuffer in each method rather than appended to:
	 * query holds SELECT statements and command holds every other kind.
	 */
	private StringBuffer query, command;

	public String operators = "appdb.sched_owner.BOPrograms_operators";

	public String users = "appdb.sched_owner.BOPrograms_users";

	public String logs = "appdb.sched_owner.BOPrograms_logs";

	public String absences = "appdb.sched_owner.BOPrograms_absences";

	public String coverages = "appdb.sched_owner.BOPrograms_coverages";

	public String comments = "appdb.sched_owner.BOPrograms_comments";

	public String chiefs = "appdb.sched_owner.BOPrograms_chiefs";

	/**
	 * The statements below name their tables through these schema-qualified P_ names;
	 * P_commenttypes sits in a different schema from the other six.
	 */
	public String P_operators = "sched_owner.BOPrograms_operators";

	public String P_users = "sched_owner.BOPrograms_users";

	public String P_logs = "sched_owner.BOPrograms_logs";

	public String P_absences = "sched_owner.BOPrograms_absences";

	public String P_coverages = "sched_owner.BOPrograms_coverages";

	public String P_comments = "sched_owner.BOPrograms_comments";

	public String P_chiefs = "sched_owner.BOPrograms_chiefs";
	
	public String P_commenttypes = "comment_owner.BOPrograms_commenttypes";

	/**
	 * Each row pairs a column name (element 0) with its SQL type (element 1), the shape that
	 * addTable reads when it builds a CREATE TABLE statement.
	 */
	public String[][] commenttypesVariables = { { "comments", "VARCHAR(100)" },
		{ "commentdisplay", "VARCHAR(100)" }};

	/**
	 * Column order matches the INSERT in addOperatorEntry, and each of the arrays below likewise
	 * matches the column order of its own add method.
	 */
	public String[][] operatorsVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "jobTitle", "VARCHAR(100)" }, { "crewName", "VARCHAR(1)" },
			{ "emailAddress", "VARCHAR(100)" } };

	public String[][] absencesVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "absenceType", "VARCHAR(25)" },
			{ "approval", "VARCHAR(5)" }, { "date", "datetime" } };

	public String[][] coveragesVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "date", "datetime" } };

	public String[][] chiefsVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "date", "datetime" },
			{ "chief", "VARCHAR(5)" } };

	public String[][] usersVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "userName", "VARCHAR(25)" }, { "passWord", "VARCHAR(25)" },
			{ "permissions", "VARCHAR(25)" } };

	public String[][] logsVariables = { { "date", "datetime" },
			{ "userName", "VARCHAR(25)" }, { "machineName", "VARCHAR(25)" },
			{ "action", "VARCHAR(25)" }, { "description", "VARCHAR(100)" } };

	public String[][] commentsVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "date", "datetime" },
			{ "comment", "VARCHAR(100)" } };

	//------------------------------------------------------ 

	public BOSDBAccess(boolean resetUsers) {

		// With true, the user row keyed by an empty idNumber is deleted before one row with all
		// six fields empty is inserted; both calls print and swallow their own SQLException, so
		// construction never fails on a database error.
		if (resetUsers) {
			removeUserEntry("");
			addUserEntry("", "", "", "", "", "");
		}
	}

	//------------------------------------------------------ 

	public void addTable(String tableName, String[][] columns) {
		// The statement starts with an open parenthesis that only the last column closes.
		command = new StringBuffer("CREATE TABLE " + tableName + " (");
		// Every column but the last ends with a comma. For t with {{"a","INT"},{"b","INT"}} this
		// gives "CREATE TABLE t (\ta\tINT,\tb\tINT)". An empty columns array adds nothing, so the
		// text stays open after the parenthesis.
		for (int i = 0; i < columns.length; i++) {
			if (i < columns.length - 1) {
				command.append("\t" + columns[i][0] + "\t" + columns[i][1]
						+ ","); // write table columns and variable types
			} else {
				command.append("\t" + columns[i][0]
						+ "\t" + columns[i][1] + ")");
			}
		}
		// The statement is written to standard output; this method has no executeUpdate call.
		System.out.println(command.toString());

		System.out.println("FAIL - not written for POSTGRES ");
	}

	//------------------------------------------------------ 

	public void removeTable(String tableName) {
		// Builds "DROP TABLE " followed by the name exactly as given, with no quoting.
		command = new StringBuffer("DROP TABLE " + tableName);
		System.out.println(command.toString());

		System.out.println("FAIL - not written for POSTGRES ");
	}

	//------------------------------------------------------ 

	public void setTablePrivelages(String tableName, String userName) {
		// For table t and user u, the three appends give "GRANT SELECT,INSERT,UPDATE,DELETE ON t
		// TO u"; neither name is quoted.
		command = new StringBuffer("GRANT SELECT,INSERT,UPDATE,DELETE");
		command.append(" ON " + tableName);
		command.append(" TO " + userName);

		System.out.println("FAIL - not written for POSTGRES ");
	}

	//------------------------------------------------------ 

	public void addOperatorEntry(String lastName, String firstName,
			String idNumber, String jobTitle, String crewName,
			String emailAddress) {
		try {
			// The column list and the VALUES list are appended in the same order, so the position
			// of each quoted argument decides which column it lands in.
			command = new StringBuffer("INSERT INTO " + P_operators);
			command.append(" (");
			command.append("lastName, ");
			command.append("firstName, ");
			command.append("idNumber, ");
			command.append("jobTitle, ");
			command.append("crewName, ");
			command.append("emailAddress");
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");
			command.append(DbServer.PQLQuote(firstName) + ", ");
			command.append(DbServer.PQLQuote(idNumber) + ", ");
			command.append(DbServer.PQLQuote(jobTitle) + ", ");
			command.append(DbServer.PQLQuote(crewName) + ", ");
			command.append(DbServer.PQLQuote(emailAddress));
			command.append(")");

			// The full statement, values included, is echoed to standard output before it runs.
			System.out.println(command.toString());

			// The server is looked up by name on each call rather than held in a field.
			DbServer.getDbServer("adbs").executeUpdate(command.toString());			

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeOperatorEntry(String lastName, String firstName) {
		try {
			// Matches on both names only, so every operator row sharing that first and last name
			// is deleted together.
			command = new StringBuffer("DELETE FROM " + P_operators
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeOperatorEntries() {
		try {
			// With no WHERE clause, every row of the operators table is deleted.
			command = new StringBuffer("DELETE FROM " + P_operators);

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public ResultSet getOperatorEntry(String lastName, String firstName) {
		try {
			// Matches on both names and returns the rows sorted by lastName.
			query = new StringBuffer("SELECT * FROM " + P_operators
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName));

			query.append(" ORDER BY lastName ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			// On failure result is set to null, so this overload returns null rather than a set.
			result = null;
			e.printStackTrace();
		}		
		return result;
	}

	//------------------------------------------------------

	public ResultSet getOperatorEntry(String idNumber) {
		try {
			// Looks an operator up by idNumber alone, sorted by lastName.
			query = new StringBuffer("SELECT * FROM " + P_operators
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber));

			query.append(" ORDER BY lastName ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return result;
	}

	//------------------------------------------------------

	public ResultSet getOperatorEntries() {
		try {
			// No filter: every operator, sorted by last name.
			query = new StringBuffer("SELECT * FROM " + P_operators);

			query.append(" ORDER BY lastName ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	// get a BO crew of operators, excluding its crew chief
	public ResultSet getOperatorCrewEntry(String crewName) {
		try {			
			// Rows whose jobTitle is exactly 'Crew Chief' are left out, so for crew "A" every
			// other member of A is returned, sorted by last name.
			query = new StringBuffer("SELECT * FROM " + P_operators
					+ " WHERE crewName = " + DbServer.PQLQuote(crewName)
					+ " and jobTitle != 'Crew Chief'");			

			query.append(" ORDER BY lastName ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	// get the crew chief of a BO crew
	public ResultSet getOperatorChiefEntry(String crewName) {
		try {
			// Selects only the rows titled 'Crew Chief' in the crew; there is no ORDER BY, so if
			// several match, their order is up to the database.
			query = new StringBuffer("SELECT * FROM " + P_operators
					+ " WHERE crewName = " + DbServer.PQLQuote(crewName)
					+ " and jobTitle = 'Crew Chief'");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	// get all operators with the job title 'Specialist'
	public ResultSet getAllOperatorSpecialistEntries() {
		try {
			// The title literal is compared exactly, so a row titled 'specialist' in lower case
			// would not match; rows come back unsorted.
			query = new StringBuffer("SELECT * FROM " + P_operators
					+ " WHERE jobTitle = 'Specialist'");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	// get all department heads, deputy and associate heads included
	public ResultSet getAllOperatorBossEntries() {
		try {
			// Any of the three exact titles matches; a row with jobTitle 'Deputy Department Head'
			// is included and a plain 'Head' is not.
			query = new StringBuffer(
					"SELECT * FROM "
							+ P_operators
							+ " WHERE jobTitle = 'Department Head' OR jobTitle = 'Deputy Department Head' OR jobTitle = 'Associate Department Head'");
			query.append(" ORDER BY lastName ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	// get all crew chiefs
	public ResultSet getAllOperatorChiefEntries() {
		try {
			// Crew chiefs across all crews, with no crew filter and no ORDER BY.
			query = new StringBuffer("SELECT * FROM " + P_operators
					+ " WHERE jobTitle = 'Crew Chief'");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public void addAbsenceEntry(String lastName, String firstName,
			String idNumber, String shift, String absenceType, String approval,
			String date) {
		try {
			// The date goes in as a quoted string like every other value, so the datetime column
			// receives it in whatever text form the caller supplies.
			command = new StringBuffer("INSERT INTO " + P_absences);
			command.append(" (");
			command.append("lastName, ");
			command.append("firstName, ");
			command.append("idNumber, ");
			command.append("shift, ");
			command.append("absenceType, "); 
			command.append("approval, ");
			command.append("date");
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");
			command.append(DbServer.PQLQuote(firstName) + ", ");
			command.append(DbServer.PQLQuote(idNumber) + ", ");
			command.append(DbServer.PQLQuote(shift) + ", ");
			command.append(DbServer.PQLQuote(absenceType) + ", ");
			command.append(DbServer.PQLQuote(approval) + ", ");
			command.append(DbServer.PQLQuote(date));
			command.append(")");

			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeAbsenceEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Parameters arrive as shift then date, while the WHERE clause lists date first; the
			// order of ANDed conditions does not change which rows match.
			command = new StringBuffer("DELETE FROM " + P_absences
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeAbsenceEntry(String idNumber,
			String shift, String date) {
		try {
			// Same delete keyed by idNumber instead of the two names.
			command = new StringBuffer("DELETE FROM " + P_absences
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public ResultSet getAbsenceEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// All four conditions must hold; the result is unordered.
			query = new StringBuffer("SELECT * FROM " + P_absences
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public ResultSet getAbsenceEntry(String idNumber,
			String shift, String date) {
		try {
			// idNumber, date and shift must all match; rows come back unordered.
			query = new StringBuffer("SELECT * FROM " + P_absences
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public ResultSet getAbsenceEntries(String startDate, String endDate) {
		try {
			// Both bounds are inclusive (>= and <=), so rows dated exactly startDate or endDate
			// are returned, earliest first.
			query = new StringBuffer("SELECT * FROM " + P_absences
					+ " WHERE date >= " + DbServer.PQLQuote(startDate)
					+ " and date <= " + DbServer.PQLQuote(endDate));

			query.append(" ORDER BY date ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public void addChiefEntry(String lastName, String firstName,
			String idNumber, String shift, String date, String chief) {
		try {
			// Inserts one chief assignment per call, in the same column order as chiefsVariables.
			command = new StringBuffer("INSERT INTO " + P_chiefs);
			command.append(" (");
			command.append("lastName, ");
			command.append("firstName, ");
			command.append("idNumber, ");
			command.append("shift, ");
			command.append("date, ");
			command.append("chief");
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");
			command.append(DbServer.PQLQuote(firstName) + ", ");
			command.append(DbServer.PQLQuote(idNumber) + ", ");
			command.append(DbServer.PQLQuote(shift) + ", ");
			command.append(DbServer.PQLQuote(date) + ", ");
			command.append(DbServer.PQLQuote(chief));
			command.append(")");

			// The statement, with every value, is printed before it runs.
			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());
			

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeChiefEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Deletes chief rows matching the names, shift and date; the names are matched and not
			// idNumber.
			command = new StringBuffer("DELETE FROM " + P_chiefs
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public ResultSet getChiefEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Same four conditions as removeChiefEntry, read instead of deleted.
			query = new StringBuffer("SELECT * FROM " + P_chiefs
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public ResultSet getChiefEntries(String startDate, String endDate) {
		try {
			// Inclusive date range, sorted ascending by date.
			query = new StringBuffer("SELECT * FROM " + P_chiefs
					+ " WHERE date >= " + DbServer.PQLQuote(startDate)
					+ " and date <= " + DbServer.PQLQuote(endDate));

			query.append(" ORDER BY date ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public void addUserEntry(String lastName, String firstName,
			String idNumber, String userName, String passWord, String permissions) {
		try {
			// The column list and values follow the usersVariables order.
			command = new StringBuffer("INSERT INTO " + P_users);
			command.append(" (");
			command.append("lastName, ");
			command.append("firstName, ");
			command.append("idNumber, ");
			command.append("userName, ");
			command.append("passWord, ");
			command.append("permissions");
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");
			command.append(DbServer.PQLQuote(firstName) + ", ");
			command.append(DbServer.PQLQuote(idNumber) + ", ");
			command.append(DbServer.PQLQuote(userName) + ", ");
			command.append(DbServer.PQLQuote(passWord) + ", ");
			command.append(DbServer.PQLQuote(permissions));
			command.append(")");

			// Unlike the other inserts, this one is not echoed to standard output, so the passWord
			// value is not printed.
			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeUserEntries() {
		try {
			// With no WHERE clause, every user row is deleted.
			command = new StringBuffer("DELETE FROM " + P_users);

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeUserEntry(String lastName, String firstName) {
		try {
			// Every user row with both names is deleted.
			command = new StringBuffer("DELETE FROM " + P_users
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeUserEntry(String idNumber) {
		try {
			// This is the overload the constructor calls with an empty idNumber.
			command = new StringBuffer("DELETE FROM " + P_users
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public ResultSet getUserEntry(String userName) {
		try {
			// Matches on userName only, with no ordering, so duplicate user names would all be
			// returned.
			query = new StringBuffer("SELECT * FROM " + P_users
					+ " WHERE userName = " + DbServer.PQLQuote(userName));

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public ResultSet getUserEntries() {
		try {
			// Every user row, sorted by last name.
			query = new StringBuffer("SELECT * FROM " + P_users);

			query.append(" ORDER BY lastName ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public void addCoverageEntry(String lastName, String firstName,
			String idNumber, String shift, String date) {
		try {
			// Coverage rows carry no extra field beyond who, which shift and which date.
			command = new StringBuffer("INSERT INTO " + P_coverages);
			command.append(" (");
			command.append("lastName, ");
			command.append("firstName, ");
			command.append("idNumber, ");
			command.append("shift, ");
			command.append("date");
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");
			command.append(DbServer.PQLQuote(firstName) + ", ");
			command.append(DbServer.PQLQuote(idNumber) + ", ");
			command.append(DbServer.PQLQuote(shift) + ", ");
			command.append(DbServer.PQLQuote(date));
			command.append(")");

			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeCoverageEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Keyed by the two names plus date and shift.
			command = new StringBuffer("DELETE FROM " + P_coverages
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeCoverageEntry(String idNumber,
			String shift, String date) {
		try {
			// Keyed by idNumber plus date and shift.
			command = new StringBuffer("DELETE FROM " + P_coverages
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public ResultSet getCoverageEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Reads the coverage rows that match the names, date and shift, unordered.
			query = new StringBuffer("SELECT * FROM " + P_coverages
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public ResultSet getCoverageEntries(String startDate, String endDate) {
		try {
			// Inclusive on both ends, earliest date first.
			query = new StringBuffer("SELECT * FROM " + P_coverages
					+ " WHERE date >= " + DbServer.PQLQuote(startDate)
					+ " and date <= " + DbServer.PQLQuote(endDate));

			query.append(" ORDER BY date ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public void addLogEntry(String date, String userName, String machineName,
			String action, String description) {
		try {
			// Log rows put the date first, matching the column order in logsVariables.
			command = new StringBuffer("INSERT INTO " + P_logs);
			command.append(" (");
			command.append("date, ");
			command.append("userName, ");
			command.append("machineName, ");
			command.append("action, ");
			command.append("description");
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(date) + ", ");
			command.append(DbServer.PQLQuote(userName) + ", ");
			command.append(DbServer.PQLQuote(machineName) + ", ");
			command.append(DbServer.PQLQuote(action) + ", ");
			command.append(DbServer.PQLQuote(description));
			command.append(")");

			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public ResultSet getLogEntries() {
		try {
			// Sorted newest first (DESC), unlike the other date queries, which sort ascending.
			query = new StringBuffer("SELECT * FROM " + P_logs);

			query.append(" ORDER BY date DESC");


			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	//------------------------------------------------------

	public ResultSet removeLogEntries() {
		try {
			// Deletes every log row; no query runs here, so the result field is not assigned.
			command = new StringBuffer("DELETE FROM " + P_logs);

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//------------------------------------------------------
	
	/**
	 * get the table records - comment descriptions with their display names
	 * @return SQL result set, or null on error
	 */
	public ResultSet getCommentTypes(){
		// Uses a local rs that stays null when the query fails and leaves the shared result field
		// untouched.
		ResultSet rs = null;
		try {
			// The statement ends with an explicit semicolon, as does each comment-type statement.
			query = new StringBuffer("SELECT * FROM " + P_commenttypes + ";");
			rs = DbServer.getDbServer("adbs").executeQuery(query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rs;
	}
	
	//------------------------------------------------------
	
	/**
	 * Add a comment Description and its display name
	 * @param values - string array - values[0] = "comment description", values[1] = "display name"
	 */
	public void addCommentType(String[] values){
		try {
			// values must hold at least two elements: values[0] goes to CommentDescription and
			// values[1] to CommentDisplay. A shorter array throws ArrayIndexOutOfBoundsException,
			// which the catch does not handle.
			String sql = "INSERT INTO " + P_commenttypes + " (CommentDescription, CommentDisplay) VALUES ( " +  DbServer.PQLQuote(values[0]) + " , " + 
			DbServer.PQLQuote(values[1]) + " );";
			// sql is already a String, so toString returns the same text.
			DbServer.getDbServer("adbs").executeUpdate(sql.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Remove a comment type from the database
	 * @param description - pass this in exactly as it appears in the database
	 */
	public void removeCommentType(String description){
		try{
			// Deletes every row whose CommentDescription equals the argument after quoting.
			String sql = "DELETE FROM " + P_commenttypes + " WHERE CommentDescription = " + DbServer.PQLQuote(description) + ";";
			DbServer.getDbServer("adbs").executeUpdate(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//------------------------------------------------------

	public void addCommentEntry(String lastName, String firstName,
			String idNumber, String shift, String date, String comment) {
		try {
			// Same column order as commentsVariables: names, idNumber, shift, date, then the
			// comment text.
			command = new StringBuffer("INSERT INTO " + P_comments);
			command.append(" (");
			command.append("lastName, ");
			command.append("firstName, ");
			command.append("idNumber, ");
			command.append("shift, ");
			command.append("date, ");
			command.append("comment");
			command.append(") ");
			command.append("VALUES");
			command.append(" (");
			command.append(DbServer.PQLQuote(lastName) + ", ");
			command.append(DbServer.PQLQuote(firstName) + ", ");
			command.append(DbServer.PQLQuote(idNumber) + ", ");
			command.append(DbServer.PQLQuote(shift) + ", ");
			command.append(DbServer.PQLQuote(date) + ", ");
			command.append(DbServer.PQLQuote(comment));
			command.append(")");

			// Printed before it runs, like the other inserts except addUserEntry.
			System.out.println(command.toString());

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//------------------------------------------------------

	public void removeCommentEntry(String idNumber, 
			String shift, String date) {
		try {
			// Comment rows can only be removed by idNumber, shift and date; there is no name-keyed
			// overload.
			command = new StringBuffer("DELETE FROM " + P_comments
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));

			DbServer.getDbServer("adbs").executeUpdate(command.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//------------------------------------------------------

	public ResultSet getCommentEntries(String startDate, String endDate) {
		try {
			// Inclusive date range, earliest first, stored in the shared result field.
			query = new StringBuffer("SELECT * FROM " + P_comments
					+ " WHERE date >= " + DbServer.PQLQuote(startDate)
					+ " and date <= " + DbServer.PQLQuote(endDate));

			query.append(" ORDER BY date ASC");

			result =  DbServer.getDbServer("adbs").executeQuery(query.toString());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
