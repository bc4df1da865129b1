package gov.velvetro.controls.webapps.BossOSchedule;

import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Uses the database server for transactions.
 * 
 */
public class BOSDBAccess implements DbServer.Constants {
	/**
	 * Shared by every query method. Some methods that catch SQLException return this field
	 * unchanged on failure, so the caller can get null or the result set of an earlier call.
	 */
	private ResultSet result;
	/**
	 * query holds SELECT text and command holds INSERT or DELETE text. Every call overwrites them,
	 * so concurrent calls on one instance overwrite each other's text.
	 */
	private StringBuffer query, command;

	/**
	 * Names that carry the appdb qualifier. The SQL built in this class uses the matching _P names
	 * below instead.
	 */
	private String usersTable = "appdb.kjh.bos_users";
	private String userPrivilegesTable = "appdb.kjh.bos_users_privileges";
	public String operators = "appdb.kjh.BOPrograms_operators";
	public String users = "appdb.kjh.BOPrograms_users";
	public String logs = "appdb.kjh.BOPrograms_logs";
	public String absences = "appdb.kjh.BOPrograms_absences";
	public String coverages = "appdb.kjh.BOPrograms_coverages";
	public String comments = "appdb.kjh.BOPrograms_comments";
	public String chiefs = "appdb.kjh.BOPrograms_chiefs";

	/**
	 * These names go into the SQL text unquoted, so each must be a valid table reference as it
	 * stands.
	 */
	private String usersTable_P = "kjh.bos_users";
	private String userPrivilegesTable_P = "kjh.bos_users_privileges";
	public String operators_P = "kjh.BOPrograms_operators";
	public String users_P = "kjh.BOPrograms_users";
	public String logs_P = "kjh.BOPrograms_logs";
	public String absences_P = "kjh.BOPrograms_absences";
	public String coverages_P = "kjh.BOPrograms_coverages";
	public String comments_P = "kjh.BOPrograms_comments";
	public String chiefs_P = "kjh.BOPrograms_chiefs";

	/**
	 * Each pair is a column name and its SQL type. The names are the columns the operator queries
	 * filter and sort on.
	 */
	public String[][] operatorsVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "jobTitle", "VARCHAR(100)" }, { "crewName", "VARCHAR(1)" },
			{ "emailAddress", "VARCHAR(100)" } };

	/**
	 * Same column order as the INSERT in addAbsenceEntry.
	 */
	public String[][] absencesVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "absenceType", "VARCHAR(25)" },
			{ "approval", "VARCHAR(5)" }, { "date", "datetime" } };

	/**
	 * Same column order as the INSERT in addCoverageEntry.
	 */
	public String[][] coveragesVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "date", "datetime" } };

	/**
	 * Same column order as the INSERT in addChiefEntry.
	 */
	public String[][] chiefsVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "date", "datetime" },
			{ "chief", "VARCHAR(5)" } };

	/**
	 * Same column order as the INSERT in addUserEntry. passWord is stored as the caller passes it.
	 */
	public String[][] usersVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "userName", "VARCHAR(25)" }, { "passWord", "VARCHAR(25)" },
			{ "permissions", "VARCHAR(25)" } };

	/**
	 * Same column order as the INSERT in addLogEntry, with date first.
	 */
	public String[][] logsVariables = { { "date", "datetime" },
			{ "userName", "VARCHAR(25)" }, { "machineName", "VARCHAR(25)" },
			{ "action", "VARCHAR(25)" }, { "description", "VARCHAR(100)" } };

	/**
	 * Same column order as the INSERT in addCommentEntry.
	 */
	public String[][] commentsVariables = { { "lastName", "VARCHAR(100)" },
			{ "firstName", "VARCHAR(100)" }, { "idNumber", "VARCHAR(10)" },
			{ "shift", "VARCHAR(25)" }, { "date", "datetime" },
			{ "comment", "VARCHAR(100)" } };

	/**
	 * Builds the ORDER BY clause from a column list and a sort direction.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @return the ORDER BY clause
	 * @throws SQLException
	 *             if the column list or the direction is not well formed
	 */
	private static String orderBy(String sortColumn, String sortOrder)
			throws SQLException {
		// Null is rejected here as an SQLException, not left to fail in split with a
		// NullPointerException.
		if (sortColumn == null)
			throw new SQLException("Invalid sort column: null");
		// The limit of -1 keeps trailing empty pieces. So "lastName," and an empty string both
		// fail the identifier check instead of slipping through with an empty column.
		for (String column : sortColumn.split(",", -1)) {
			// Column names are written into the SQL unquoted, because PQLQuote is only applied to
			// values. Each piece must therefore be a plain identifier. Spaces around the commas
			// pass because of trim, but qualified names such as "t.col", quoted names and
			// expressions are rejected.
			if (!column.trim().matches("[A-Za-z_][A-Za-z0-9_]*"))
				throw new SQLException("Invalid sort column: " + sortColumn);
		}
		// A null or blank direction adds no keyword, so the database's default order applies. ASC
		// and DESC are accepted in any letter case.
		String order = sortOrder == null ? "" : sortOrder.trim();
		if (order.length() != 0 && !order.equalsIgnoreCase("ASC")
				&& !order.equalsIgnoreCase("DESC"))
			throw new SQLException("Invalid sort order: " + sortOrder);
		// The column list is appended exactly as given, spacing included. For example, ("lastName,
		// firstName", "desc") gives " ORDER BY lastName, firstName desc", and ("date", null) gives
		// " ORDER BY date " with a trailing space.
		return " ORDER BY " + sortColumn + " " + order;
	}

	/**
	 * Get all users out of the user table.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @return ResultSet
	 * @throws SQLException
	 */
	public ResultSet getAllUsers(String sortColumn, String sortOrder)
			throws SQLException {
		// This query and the two below use the two-argument call only, never the password
		// overload.
		StringBuffer sql = new StringBuffer("SELECT * FROM " + usersTable_P);
		sql.append(orderBy(sortColumn, sortOrder));
		return DbServer.getDbServer("adbs")
				.executeQuery("BOSSOS", sql.toString());
	}

	/**
	 * Queries the user table to see if the user exists.
	 * 
	 * @param userName
	 * @return ResultSet containing all information about the user.
	 * @throws SQLException
	 */
	public ResultSet getUser(String userName) throws SQLException {
		StringBuffer sql = new StringBuffer("SELECT * FROM " + usersTable_P);
		// The column here is user_name, while the users_P table is matched on userName.
		sql.append(" WHERE user_name = " + DbServer.PQLQuote(userName));
		return DbServer.getDbServer("adbs")
				.executeQuery("BOSSOS", sql.toString());
	}

	/**
	 * Gets the privilege level of the given user from the user privileges
	 * table.
	 * 
	 * @param userName
	 * @return ResultSet containing the privilege level
	 * @throws SQLException
	 */
	public ResultSet getUserPrivileges(String userName) throws SQLException {
		// Only privilege_level is selected, so callers can read no other column from this result.
		StringBuffer sql = new StringBuffer("SELECT privilege_level FROM "
				+ userPrivilegesTable_P);
		sql.append(" WHERE user_name = " + DbServer.PQLQuote(userName));
		return DbServer.getDbServer("adbs")
				.executeQuery("BOSSOS", sql.toString());
	}

	/**
	 * Gets a specific operator entry based on the idNumber.
	 * 
	 * @param idNumber
	 * @return ResultSet containing the operator information
	 */
	public ResultSet getOperatorEntry(String idNumber) {
		// On SQLException the trace is printed and the method returns null.
		try {
			query = new StringBuffer("SELECT * FROM " + operators_P
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber));
			query.append(" ORDER BY lastName ASC");
			// The overload that takes DB_ACCOUNT_PASSWORD is used only when it is set; otherwise
			// the two-argument form runs. The same choice is repeated in every query method that
			// uses it.
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets ALL operator entries based on the order clause provided.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @return ResultSet containing the all operators information
	 */
	public ResultSet getOperatorEntries(String sortColumn, String sortOrder)
			throws SQLException {
		// Unlike the single-entry lookups, this method lets SQLException reach the caller,
		// including a rejected sort column or direction from orderBy.
		query = new StringBuffer("SELECT * FROM " + operators_P);
		// orderBy runs before any server call, so a bad sort argument throws without touching the
		// database.
		query.append(orderBy(sortColumn, sortOrder));
		if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS",
							BOSConstants.DB_ACCOUNT_PASSWORD, query.toString());
		else
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS", query.toString());
		return result;
	}

	/**
	 * Retrieves all the operator entries for a given crew, excluding the crew
	 * chief.
	 * 
	 * @param crewName
	 * @return ResultSet containing all operators in the given crew
	 */
	public ResultSet getOperatorCrewEntry(String crewName) {
		try {
			// Crew chiefs are left out. Together with getOperatorChiefEntry, this covers every
			// operator whose crewName matches.
			query = new StringBuffer("SELECT * FROM " + operators_P
					+ " WHERE crewName = " + DbServer.PQLQuote(crewName)
					+ " and jobTitle != 'Crew Chief'");
			query.append(" ORDER BY lastName ASC");
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns the crew chief entry for the given crew.
	 * 
	 * @param crewName
	 * @return ResultSet is the object that contains the crew chiefs information
	 */
	public ResultSet getOperatorChiefEntry(String crewName) {
		try {
			// There is no ORDER BY, so if a crew has more than one chief, the row order is
			// whatever the database returns.
			query = new StringBuffer("SELECT * FROM " + operators_P
					+ " WHERE crewName = " + DbServer.PQLQuote(crewName)
					+ " and jobTitle = 'Crew Chief'");
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Gets ALL operators with the job title of Specialist.
	 * 
	 * @return ResultSet containing the all Specialist information
	 */
	public ResultSet getAllOperatorSpecialistEntries() {
		try {
			query = new StringBuffer("SELECT * FROM " + operators_P
					+ " WHERE jobTitle = 'Specialist'");
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets ALL operators that are department heads, deputy department heads
	 * or associate department heads.
	 * 
	 * @return ResultSet containing the all boss information
	 */
	public ResultSet getAllOperatorBossEntries() {
		try {
			// The OR chain needs no parentheses only because it is the whole WHERE clause. Adding
			// an AND condition would change which rows match unless the three titles are grouped.
			query = new StringBuffer(
					"SELECT * FROM "
							+ operators_P
							+ " WHERE jobTitle = 'Department Head' OR jobTitle = 'Deputy Department Head' OR jobTitle = 'Associate Department Head'");
			query.append(" ORDER BY lastName ASC");
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null) {
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			} else {
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Gets ALL operators with the job title of Crew Chief.
	 * 
	 * @return ResultSet containing the all crew chief information
	 */
	public ResultSet getAllOperatorChiefEntries() {
		try {
			query = new StringBuffer("SELECT * FROM " + operators_P
					+ " WHERE jobTitle = 'Crew Chief'");
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Adds a absence row to the absence table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param idNumber
	 * @param shift
	 * @param absenceType
	 * @param approval
	 * @param date
	 */
	public void addAbsenceEntry(String lastName, String firstName,
			String idNumber, String shift, String absenceType,
			String approval, String date) {
		try {
			// The column list and the VALUES list below must stay in the same order, one to one.
			// Adding a column means appending to both.
			command = new StringBuffer("INSERT INTO " + absences_P);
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
			// Updates always use the two-argument form, even when DB_ACCOUNT_PASSWORD is set.
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes a row from the absence table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param shift
	 * @param date
	 */
	public void removeAbsenceEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Every row matching all four values is deleted, duplicates included. idNumber is not
			// part of the match, so two people with the same names lose rows on the same date and
			// shift.
			command = new StringBuffer("DELETE FROM " + absences_P
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a row from the absence table. Based on the idNumber.
	 * 
	 * @param idNumber
	 * @param shift
	 * @param date
	 */
	public void removeAbsenceEntry(String idNumber, String shift, String date) {
		try {
			// Matches on idNumber instead of names, so it can remove rows that the name-based
			// overload would miss, and the reverse.
			command = new StringBuffer("DELETE FROM " + absences_P
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieve a row from the absence table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param shift
	 * @param date
	 * @return ResultSet of the information
	 */
	public ResultSet getAbsenceEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			query = new StringBuffer("SELECT * FROM " + absences_P
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Retrieve a row from the absence table based on idNumber.
	 * 
	 * @param idNumber
	 * @param shift
	 * @param date
	 * @return ResultSet of the information
	 */
	public ResultSet getAbsenceEntry(String idNumber, String shift, String date) {
		try {
			query = new StringBuffer("SELECT * FROM " + absences_P
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Retrieves all rows from the absence table given the order.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @param startDate
	 *            required as the range of the query.
	 * @param endDate
	 *            required as the range of the query.
	 * @return ResultSet all the informaion
	 * @throws SQLException
	 */
	public ResultSet getAbsenceEntries(String sortColumn, String sortOrder,
			Date startDate, Date endDate) throws SQLException {
		// Both ends are inclusive. The dates are formatted with DATE_FORMAT_SQL and passed as
		// quoted values, so the range only reaches the precision that format keeps.
		query = new StringBuffer("SELECT * FROM "
				+ absences_P
				+ " WHERE date >= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(startDate))
				+ " and date <= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(endDate)));
		// ORDER BY must follow the WHERE clause, so it is appended last.
		query.append(orderBy(sortColumn, sortOrder));
		if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS",
							BOSConstants.DB_ACCOUNT_PASSWORD, query.toString());
		else
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS", query.toString());
		return result;
	}

	/**
	 * Inserts a row into the chief table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param idNumber
	 * @param shift
	 * @param date
	 * @param chief
	 */
	public void addChiefEntry(String lastName, String firstName,
			String idNumber, String shift, String date, String chief) {
		try {
			command = new StringBuffer("INSERT INTO " + chiefs_P);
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
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a row in the chiefs table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param shift
	 * @param date
	 */
	public void removeChiefEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Deletes every chief row matching the names, date and shift. idNumber is not checked.
			command = new StringBuffer("DELETE FROM " + chiefs_P
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves a row in the chiefs table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param shift
	 * @param date
	 * @return ResultSet of the information
	 */
	public ResultSet getChiefEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			query = new StringBuffer("SELECT * FROM " + chiefs_P
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Retrieves rows in the chiefs table based on the order.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @param startDate
	 *            required as the range of the query.
	 * @param endDate
	 *            required as the range of the query.
	 * @return ResultSet of the information
	 * @throws SQLException
	 */
	public ResultSet getChiefEntries(String sortColumn, String sortOrder,
			Date startDate, Date endDate) throws SQLException {
		// Both ends are inclusive, as in getAbsenceEntries.
		query = new StringBuffer("SELECT * FROM "
				+ chiefs_P
				+ " WHERE date >= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(startDate))
				+ " and date <= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(endDate)));
		query.append(orderBy(sortColumn, sortOrder));
		if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS",
							BOSConstants.DB_ACCOUNT_PASSWORD, query.toString());
		else
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS", query.toString());
		return result;
	}

	/**
	 * Inserts a row into the user table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param idNumber
	 * @param userName
	 * @param passWord
	 * @param permissions
	 */
	public void addUserEntry(String lastName, String firstName,
			String idNumber, String userName, String passWord,
			String permissions) {
		try {
			command = new StringBuffer("INSERT INTO " + users_P);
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
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes all rows in the user table.
	 */
	public void removeUserEntries() {
		try {
			// There is no WHERE clause, so this empties the whole users_P table.
			command = new StringBuffer("DELETE FROM " + users_P);
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one row in the user table.
	 * 
	 * @param lastName
	 * @param firstName
	 */
	public void removeUserEntry(String lastName, String firstName) {
		try {
			// Removes every user row with these names, so two people who share a name are both
			// removed.
			command = new StringBuffer("DELETE FROM " + users_P
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one row in the user table.
	 * 
	 * @param idNumber
	 */
	public void removeUserEntry(String idNumber) {
		try {
			// Removes every user row with this idNumber.
			command = new StringBuffer("DELETE FROM " + users_P
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves user information from the user table.
	 * 
	 * @param userName
	 * @return ResultSet of the information
	 */
	public ResultSet getUserEntry(String userName) {
		try {
			// Matches on userName in users_P, not on user_name as getUser does.
			query = new StringBuffer("SELECT * FROM " + users_P
					+ " WHERE userName = " + DbServer.PQLQuote(userName));
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Retrieve all user information from the user table.
	 * 
	 * @return ResultSet of the information
	 */
	public ResultSet getUserEntries() {
		try {
			query = new StringBuffer("SELECT * FROM " + users_P);
			query.append(" ORDER BY lastName ASC");
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inserts a row into the coverage table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param idNumber
	 * @param shift
	 * @param date
	 */
	public void addCoverageEntry(String lastName, String firstName,
			String idNumber, String shift, String date) {
		try {
			command = new StringBuffer("INSERT INTO " + coverages_P);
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
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a row from the coverage table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param shift
	 * @param date
	 */
	public void removeCoverageEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			// Deletes every coverage row matching the names, date and shift. idNumber is not
			// checked.
			command = new StringBuffer("DELETE FROM " + coverages_P
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a row from the coverage table. Based on the idNumber.
	 * 
	 * @param idNumber
	 * @param shift
	 * @param date
	 */
	public void removeCoverageEntry(String idNumber, String shift, String date) {
		try {
			command = new StringBuffer("DELETE FROM " + coverages_P
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves a row from the coverage table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param shift
	 * @param date
	 * @return ReultSet contains the entry information
	 */
	public ResultSet getCoverageEntry(String lastName, String firstName,
			String shift, String date) {
		try {
			query = new StringBuffer("SELECT * FROM " + coverages_P
					+ " WHERE lastName = " + DbServer.PQLQuote(lastName)
					+ " and firstName = " + DbServer.PQLQuote(firstName)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								BOSConstants.DB_ACCOUNT_PASSWORD,
								query.toString());
			else
				result = DbServer.getDbServer("adbs")
						.executeQuery("BOSSOS",
								query.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Retrieves rows from the coverage table.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @param startDate
	 *            required as the range of the query.
	 * @param endDate
	 *            required as the range of the query.
	 * @return ResultSet contains the entry information
	 * @throws SQLException
	 */
	public ResultSet getCoverageEntries(String sortColumn, String sortOrder,
			Date startDate, Date endDate) throws SQLException {
		// Both ends are inclusive, as in getAbsenceEntries.
		query = new StringBuffer("SELECT * FROM "
				+ coverages_P
				+ " WHERE date >= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(startDate))
				+ " and date <= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(endDate)));
		query.append(orderBy(sortColumn, sortOrder));
		if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS",
							BOSConstants.DB_ACCOUNT_PASSWORD, query.toString());
		else
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS", query.toString());
		return result;
	}

	/**
	 * Inserts a row into the log table.
	 * 
	 * @param date
	 * @param userName
	 * @param machineName
	 * @param action
	 * @param description
	 */
	public void addLogEntry(String date, String userName, String machineName,
			String action, String description) {
		try {
			command = new StringBuffer("INSERT INTO " + logs_P);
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
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves the rows in the log table within the given date range.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @param startDate
	 *            required as the range of the query.
	 * @param endDate
	 *            required as the range of the query.
	 * @return ResultSet
	 * @throws SQLException
	 */
	public ResultSet getLogEntries(String sortColumn, String sortOrder,
			Date startDate, Date endDate) throws SQLException {
		query = new StringBuffer("SELECT * FROM " + logs_P);
		// The log range uses DATE_FORMAT_SQL_FINE, while the absence, chief, coverage and comment
		// ranges use DATE_FORMAT_SQL.
		query.append(" WHERE date >= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL_FINE
						.format(startDate))
				+ " AND date <= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL_FINE
						.format(endDate)));
		query.append(orderBy(sortColumn, sortOrder));
		if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS",
							BOSConstants.DB_ACCOUNT_PASSWORD, query.toString());
		else
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS", query.toString());
		return result;
	}

	/**
	 * Deletes all the rows in the log table.
	 * 
	 * @return the result of the most recent query
	 */
	public ResultSet removeLogEntries() {
		try {
			// There is no WHERE clause, so every log row is deleted.
			command = new StringBuffer("DELETE FROM " + logs_P);
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns whatever result last held from a query made through this instance, or null.
		// Nothing here comes from the DELETE.
		return result;
	}

	/**
	 * Inserts a row into the comment table.
	 * 
	 * @param lastName
	 * @param firstName
	 * @param idNumber
	 * @param shift
	 * @param date
	 * @param comment
	 */
	public void addCommentEntry(String lastName, String firstName,
			String idNumber, String shift, String date, String comment) {
		try {
			command = new StringBuffer("INSERT INTO " + comments_P);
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
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes specified comment.
	 * 
	 * @param idNumber
	 * @param shift
	 * @param date
	 */
	public void removeCommentEntry(String idNumber, String shift, String date) {
		try {
			// Matches on idNumber, date and shift only. Every comment for that person on that
			// shift and date is removed.
			command = new StringBuffer("DELETE FROM " + comments_P
					+ " WHERE idNumber = " + DbServer.PQLQuote(idNumber)
					+ " and date = " + DbServer.PQLQuote(date) + " and shift = "
					+ DbServer.PQLQuote(shift));
			DbServer.getDbServer("adbs")
					.executeUpdate("BOSSOS",
							command.toString());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves the comments within the given date range from the comments
	 * table.
	 * 
	 * @param sortColumn
	 * @param sortOrder
	 * @param startDate
	 *            required as the range of the query.
	 * @param endDate
	 *            required as the range of the query.
	 * @return ResultSet
	 * @throws SQLException
	 */
	public ResultSet getCommentEntries(String sortColumn, String sortOrder,
			Date startDate, Date endDate) throws SQLException {
		// Both ends are inclusive, as in getAbsenceEntries.
		query = new StringBuffer("SELECT * FROM "
				+ comments_P
				+ " WHERE date >= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(startDate))
				+ " and date <= "
				+ DbServer.PQLQuote(BOSConstants.DATE_FORMAT_SQL
						.format(endDate)));
		query.append(orderBy(sortColumn, sortOrder));
		if (BOSConstants.DB_ACCOUNT_PASSWORD != null)
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS",
							BOSConstants.DB_ACCOUNT_PASSWORD, query.toString());
		else
			result = DbServer.getDbServer("adbs")
					.executeQuery("BOSSOS", query.toString());
		return result;
	}
}
