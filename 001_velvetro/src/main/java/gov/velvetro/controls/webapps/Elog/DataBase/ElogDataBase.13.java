package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * Static query helpers for the "elog" PostgreSQL database. Each method opens its own connection
 * and closes it in finally, after the results have been wrapped.
 */
public class ElogDataBase implements DbServer.Constants{
	
	/**
	 * Returns the logs linked to the named user whose names match logLike, sorted by name. logLike
	 * is a case-insensitive regular expression, not a LIKE pattern.
	 */
	public static ElogLog[] searchUserLogs(String userName, String logLike) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"SELECT logs.* " +
				"FROM logs_users " +
				"INNER JOIN logs ON logs.log_id = logs_users.log_id " +
				"INNER JOIN users ON users.user_id = logs_users.user_id " +
				"WHERE users.user_name = ? " +
					"AND logs.log_name ~* ? " +
				"ORDER BY logs.log_name ASC");
			int pos = 1;
			pstmt.setString(pos++, userName);
			pstmt.setString(pos++, logLike);			
			// The result is wrapped before finally closes the connection.
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery());
			return new ElogResultSet(crs).toLogs();
		} finally {
			con.close();
		}		
	}
	
	/**
	 * Same query keyed by user_id. A null userid throws NullPointerException when unboxed by
	 * setInt.
	 */
	public static ElogLog[] searchUserLogs(Integer userid, String logLike) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {		
			PreparedStatement pstmt = con.prepareStatement("" +
				"SELECT logs.* " +
				"FROM logs_users " +
				"INNER JOIN logs ON logs.log_id = logs_users.log_id " +
				"INNER JOIN users ON users.user_id = logs_users.user_id " +
				"WHERE users.user_id = ? " +
					"AND logs.log_name ~* ? " +
				"ORDER BY logs.log_name ASC");
			int pos = 1;
			pstmt.setInt(pos++, userid);
			pstmt.setString(pos++, logLike);			
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery());
			return new ElogResultSet(crs).toLogs();
		} finally {
			con.close();
		}
	}			

	/**
	 * This takes no parameters, so the plain SQL string goes straight to executeQuery.
	 */
	public static ElogUser[] getAllUsers() throws SQLException {		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * ");
		sql.append("FROM users ");
		sql.append("ORDER BY users.last_name ASC, users.first_name ASC");
		return new ElogResultSet(DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString())).toUsers();
	}
	
	public static ElogUser[] getUsers(Integer[] userids) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * ");
			sql.append("FROM users ");
			sql.append("WHERE users.user_id IN (");
			sql.append(-1); // dummy user id to keep sql IN from breaking when params is empty
			sql.append(", ");
			// This writes one placeholder per id, separated by commas. For 3 ids the clause
			// becomes IN (-1, ?, ?, ?).
			sql.append(StringUtils.repeat("?", ", ", userids.length));
			sql.append(")");
			sql.append(" ORDER BY ");
			sql.append("users.user_id");
			sql.append(" ASC");

			PreparedStatement pstmt = con.prepareStatement(sql.toString());
			// JDBC parameters are 1-based, hence pos + 1. A null element fails when unboxed to
			// int.
			for (int pos = 0; pos < userids.length; pos++) {
				pstmt.setInt(pos + 1, userids[pos]);
			}
			
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery());
			return new ElogResultSet(crs).toUsers();
		} finally {
			con.close();
		}
	}

	public static ElogUser[] getUsers(String[] usernames) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {			
			PreparedStatement pstmt = con.prepareStatement("" +
					"SELECT * " +
					"FROM users " +
					"WHERE lower(users.user_name) = ANY (?::text[]) " +
					"ORDER BY users.user_name ASC");
			
			// A null array returns null rather than an empty array. The finally block still closes
			// the connection.
			if(usernames == null){
				return null;
			}
			
			// This lower-cases the caller's array in place, so the caller sees the change. A null
			// element throws NullPointerException here.
			for(int i=0;i<usernames.length;++i){
				usernames[i] = usernames[i].toLowerCase();
			}
			
			Array usernameArray = con.createArrayOf("text", usernames);
			pstmt.setArray(1, usernameArray);
			ResultSet rs = pstmt.executeQuery();
			return new ElogResultSet(rs).toUsers();
		} finally {
			con.close();
		}
	}

	public static ElogUser[] searchUsers(String like) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {		
			PreparedStatement pstmt = con.prepareStatement("" +
				"SELECT * " +
				"FROM users " +
				"WHERE CONCAT_WS(' ', users.first_name, users.last_name) ~* ? " +
				"OR CONCAT_WS(', ', users.last_name, users.first_name) ~* ? " +
				"OR users.user_name ~* ? " +
				"ORDER BY last_name ASC, first_name ASC " +
				"LIMIT 10");
			// The same value fills all three placeholders. It matches "First Last", "Last, First"
			// or the user name, and at most 10 rows come back.
			int pos = 1;
			pstmt.setString(pos++, like);
			pstmt.setString(pos++, like);
			pstmt.setString(pos++, like);			
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery());
			return new ElogResultSet(crs).toUsers();
		} finally {
			con.close();
		}
	}
	
	/**
	 * Returns up to 10 logs whose names match the regex, newest name first in descending text
	 * order.
	 */
	public static ElogLog[] searchLogs(String like) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"SELECT * " +
				"FROM logs " +
				"WHERE logs.log_name ~* ? " +
				"ORDER BY log_name DESC " +
				"LIMIT 10");
			int pos = 1;
			pstmt.setString(pos++, like);			
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery());
			return new ElogResultSet(crs).toLogs();
		} finally {
			con.close();
		}
	}

	public static ElogFile[] searchFiles(String like, Boolean getData) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt;
			// getData is unboxed, so null throws NullPointerException. When it is false, only the
			// five listed columns are read, so toFiles receives no other columns.
			if (getData) {
				pstmt = con.prepareStatement("" +
					"SELECT * " +
					"FROM files " +
					"WHERE files.file_name ~* ? " +
					"ORDER BY file_name DESC " +
					"LIMIT 10");
			} else {
				pstmt = con.prepareStatement("" +
					"SELECT files.file_id, files.file_name, files.mime_type, files.size, files.modified_date " +
					"FROM files " +
					"WHERE files.file_name ~* ? " +
					"ORDER BY file_name DESC " +
					"LIMIT 10");
			}
			
			int pos = 1;
			pstmt.setString(pos++, like);
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery());
			return new ElogResultSet(crs).toFiles();
		} finally {
			con.close();
		}
	}

	/**
	 * Returns up to 10 categories matching the regex, in descending name order.
	 */
	public static ElogCategory[] searchCategories(String like) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"SELECT * " +
				"FROM categories " +
				"WHERE categories.category_name ~* ? " +
				"ORDER BY category_name DESC " +
				"LIMIT 10");
			int pos = 1;
			pstmt.setString(pos++, like);			
			CachedResultSet crs = DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery());
			return new ElogResultSet(crs).toCategories();
		} finally {
			con.close();
		}
	}	
	
	public static Timestamp getUsersModifiedDate() throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT MAX(");
		sql.append("users.");
		sql.append("modified_date");
		sql.append(") AS \"");
		sql.append("max_date");
		sql.append("\" FROM ");
		sql.append("users");
		
		CachedResultSet crs = DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString());
		// MAX over an empty table still returns one row holding NULL. Both that case and a missing
		// row give new Timestamp(0), the 1970 epoch, so callers always get a non-null value.
		if (crs.next()) {
			return (crs.getString("max_date") != null ? crs.getTimestamp("max_date") : new Timestamp(0));
		}
		return new Timestamp(0);		
	}

	/**
	 * Returns per-bucket entry counts from startDate to endDate at the given unit and step. A null
	 * tu or interval fails while the SQL string is being built.
	 */
	public static ElogResultSet getEntriesRates(Timestamp startDate, Timestamp endDate, TimeUnit tu, Integer interval) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"WITH dates_truncated_filler AS " +
				"(SELECT date_truncated, 0 AS \"rate\" " +
					"FROM GENERATE_SERIES(DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "INTERVAL '" + interval.toString() + " " + tu.toString().replaceAll("(?i)s", "") + "') AS date_truncated ), " +
	
			"dates_truncated as " +
				"(SELECT DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', creation_date) AS \"date_truncated\", COUNT(*) AS \"rate\" " +
					"FROM entries " +
					"WHERE creation_date >= ? " +
						   "AND creation_date < ? " +
					"GROUP BY date_truncated " +
				") " +
	
			"SELECT dates_truncated_filler.date_truncated, COALESCE(dates_truncated.rate, dates_truncated_filler.rate) AS \"rate\" " +
				"FROM dates_truncated_filler " +
				"LEFT OUTER JOIN dates_truncated " +
				"ON dates_truncated.date_truncated = dates_truncated_filler.date_truncated " +
				"ORDER BY dates_truncated_filler.date_truncated ASC");
			// The first two parameters bound the filler series. The last two bound the half-open
			// creation_date range [start, end). Keep the bind order in step with the placeholders.
			int pos = 1;
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery()));
		} finally {
			con.close();
		}
	}
	
	public static ElogResultSet getEntriesStatistics(Timestamp startDate, Timestamp endDate, TimeUnit tu, Integer interval) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
			"WITH dates_truncated_filler AS " +
				"(SELECT date_truncated, 0 AS \"sum\", 0 AS \"culmulative_sum\" " +
					"FROM GENERATE_SERIES(DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
													 "DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
													 "INTERVAL '" + interval.toString() + " " + tu.toString().replaceAll("(?i)s", "")+ "') AS date_truncated ), " +

			"dates_truncated as " +
				"(SELECT DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', creation_date) AS \"date_truncated\", COUNT(*) AS \"sum\", SUM(COUNT(*)) OVER (ORDER by DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', creation_date)) AS \"culmulative_sum\" " +
					"FROM entries " +
					"WHERE creation_date >= ? " +
						   "AND creation_date < ? " +
					"GROUP BY date_truncated " +
				") " +

			"SELECT dates_truncated_filler.date_truncated, COALESCE(dates_truncated.sum, dates_truncated_filler.sum) AS \"sum\", COALESCE(dates_truncated.culmulative_sum, dates_truncated_filler.culmulative_sum) AS \"culmulative_sum\" " +
				"FROM dates_truncated_filler " +
				"LEFT OUTER JOIN dates_truncated " +
				"ON dates_truncated.date_truncated = dates_truncated_filler.date_truncated " +
				"ORDER BY dates_truncated_filler.date_truncated ASC");
			
			int pos = 1;
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery()));
		} finally {
			con.close();
		}
	}
	
	/**
	 * Same shape as getEntriesRates, but counts rows from comments.
	 */
	public static ElogResultSet getCommentsRates(Timestamp startDate, Timestamp endDate, TimeUnit tu, Integer interval) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"WITH dates_truncated_filler AS " +
				"(SELECT date_truncated, 0 AS \"rate\" " +
					"FROM GENERATE_SERIES(DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "INTERVAL '" + interval.toString() + " " + tu.toString().replaceAll("(?i)s", "") + "') AS date_truncated ), " +

			"dates_truncated as " +
				"(SELECT DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', creation_date) AS \"date_truncated\", COUNT(*) AS \"rate\" " +
					"FROM comments " +
					"WHERE creation_date >= ? " +
						   "AND creation_date < ? " +
					"GROUP BY date_truncated " +
				") " +

			"SELECT dates_truncated_filler.date_truncated, COALESCE(dates_truncated.rate, dates_truncated_filler.rate) AS \"rate\" " +
				"FROM dates_truncated_filler " +
				"LEFT OUTER JOIN dates_truncated " +
				"ON dates_truncated.date_truncated = dates_truncated_filler.date_truncated " +
				"ORDER BY dates_truncated_filler.date_truncated ASC");
			
			int pos = 1;
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery()));
		} finally {
			con.close();
		}
	}
	
	public static ElogResultSet getFilesRates(Timestamp startDate, Timestamp endDate, TimeUnit tu, Integer interval) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"WITH dates_truncated_filler AS " +
				"(SELECT date_truncated, 0 AS \"rate\" " +
					"FROM GENERATE_SERIES(DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "INTERVAL '" + interval.toString() + " " + tu.toString().replaceAll("(?i)s", "") + "') AS date_truncated ), " +

			"dates_truncated as " +
				"(SELECT DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', modified_date) AS \"date_truncated\", COUNT(*) AS \"rate\" " +
					"FROM files " +
					"WHERE modified_date >= ? " +
						   "AND modified_date < ? " +
					"GROUP BY date_truncated " +
				") " +

			"SELECT dates_truncated_filler.date_truncated, COALESCE(dates_truncated.rate, dates_truncated_filler.rate) AS \"rate\" " +
				"FROM dates_truncated_filler " +
				"LEFT OUTER JOIN dates_truncated " +
				"ON dates_truncated.date_truncated = dates_truncated_filler.date_truncated " +
				"ORDER BY dates_truncated_filler.date_truncated ASC");
			
			int pos = 1;
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery()));
		} finally {
			con.close();
		}			
	}
	
	public static ElogResultSet getEntriesTextRates(Timestamp startDate, Timestamp endDate, TimeUnit tu, Integer interval) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"WITH dates_truncated_filler AS " +
				"(SELECT date_truncated, 0 AS \"rate\" " +
					"FROM GENERATE_SERIES(DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "INTERVAL '" + interval.toString() + " " + tu.toString().replaceAll("(?i)s", "") + "') AS date_truncated ), " +

			"dates_truncated as " +
				"(SELECT DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', creation_date) AS \"date_truncated\", SUM(CHAR_LENGTH(text)) AS \"rate\" " +
					"FROM entries " +
					"WHERE creation_date >= ? " +
						   "AND creation_date < ? " +
					"GROUP BY date_truncated " +
				") " +

			"SELECT dates_truncated_filler.date_truncated, COALESCE(dates_truncated.rate, dates_truncated_filler.rate) AS \"rate\" " +
				"FROM dates_truncated_filler " +
				"LEFT OUTER JOIN dates_truncated " +
				"ON dates_truncated.date_truncated = dates_truncated_filler.date_truncated " +
				"ORDER BY dates_truncated_filler.date_truncated ASC");
			
			int pos = 1;
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery()));
		} finally {
			con.close();
		}
	}
				

	/**
	 * Same shape as getEntriesTextRates, but sums text length from comments.
	 */
	public static ElogResultSet getCommentsTextRates(Timestamp startDate, Timestamp endDate, TimeUnit tu, Integer interval) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"WITH dates_truncated_filler AS " +
				"(SELECT date_truncated, 0 AS \"rate\" " +
					"FROM GENERATE_SERIES(DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "INTERVAL '" + interval.toString() + " " + tu.toString().replaceAll("(?i)s", "") + "') AS date_truncated ), " +

			"dates_truncated as " +
				"(SELECT DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', creation_date) AS \"date_truncated\", SUM(CHAR_LENGTH(text)) AS \"rate\" " +
					"FROM comments " +
					"WHERE creation_date >= ? " +
						   "AND creation_date < ? " +
					"GROUP BY date_truncated " +
				") " +

			"SELECT dates_truncated_filler.date_truncated, COALESCE(dates_truncated.rate, dates_truncated_filler.rate) AS \"rate\" " +
				"FROM dates_truncated_filler " +
				"LEFT OUTER JOIN dates_truncated " +
				"ON dates_truncated.date_truncated = dates_truncated_filler.date_truncated " +
				"ORDER BY dates_truncated_filler.date_truncated ASC");
			
			int pos = 1;
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery()));
		} finally {
			con.close();
		}
	}

	public static ElogResultSet getFilesSizeRates(Timestamp startDate, Timestamp endDate, TimeUnit tu, Integer interval) throws SQLException {
		Connection con = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			PreparedStatement pstmt = con.prepareStatement("" +
				"WITH dates_truncated_filler AS " +
				"(SELECT date_truncated, 0::real AS \"rate\" " +
					"FROM GENERATE_SERIES(DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', ?::timestamp), " +
														 "INTERVAL '" + interval.toString() + " " + tu.toString().replaceAll("(?i)s", "") + "') AS date_truncated ), " +

			"dates_truncated as " +
				"(SELECT DATE_TRUNC('" + tu.toString().replaceAll("(?i)s", "") + "', modified_date) AS \"date_truncated\", (SUM(size) / 1024.0 /1024.0)::real AS \"rate\" " +
					"FROM files " +
					"WHERE modified_date >= ? " +
						   "AND modified_date < ? " +
					"GROUP BY date_truncated " +
				") " +

			"SELECT dates_truncated_filler.date_truncated, COALESCE(dates_truncated.rate, dates_truncated_filler.rate)::real AS \"rate\" " +
				"FROM dates_truncated_filler " +
				"LEFT OUTER JOIN dates_truncated " +
				"ON dates_truncated.date_truncated = dates_truncated_filler.date_truncated " +
				"ORDER BY dates_truncated_filler.date_truncated ASC");
			
			int pos = 1;
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			pstmt.setTimestamp(pos++, startDate);
			pstmt.setTimestamp(pos++, endDate);
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(pstmt.executeQuery()));
		} finally {
			con.close();
		}
	}
	
	public static ElogUser[] getAllUsersSubscriptionFiltersUsers() throws SQLException {		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * ");
		sql.append("FROM users_subscription_filters ");
		sql.append("GROUP BY users.user_id ");
		sql.append("ORDER BY users.last_name ASC, users.first_name ASC");
		return new ElogResultSet(DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString())).toUsers();
	}

}
