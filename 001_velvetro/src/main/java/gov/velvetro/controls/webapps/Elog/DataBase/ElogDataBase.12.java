package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

// Static query helpers for the elog PostgreSQL database: categories, users, filters and logs,
// refinement statistics and table sizes.
public class ElogDataBase
  implements DbServer.Constants
{
  public static ElogCategory[] searchLogsCategories(String[] logNames, String namePattern) throws SQLException
  {
    // Each call opens its own connection and closes it in finally, including on an exception or an
    // early null return.
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      // The first parameter is the number of log names. When it is zero the CASE yields false, so
      // an empty array returns no categories at all, not even shared ones. With zero names the
      // literal becomes ARRAY[]::text[], which stays valid SQL. Shared categories sort after
      // log-specific ones because false orders before true. The ~* operator matches namePattern as
      // a case-insensitive regular expression.
      PreparedStatement statement = conn.prepareStatement(new StringBuilder().append("SELECT " + "categories" + ".* FROM " + "categories" + " LEFT JOIN " + "logs_categories" + " ON " + "logs_categories" + "." + "category_id" + " = " + "categories" + "." + "category_id" + " INNER JOIN " + "logs" + " ON " + "logs" + "." + "log_id" + " = " + "logs_categories" + "." + "log_id" + " WHERE" + " " + "(" + "CASE" + " WHEN ?::integer > 0" + " THEN " + "logs" + "." + "log_name" + " = ANY" + "(" + "ARRAY[" + StringUtils.repeat("?", ", ", logNames.length) + "]" + "::text[]" + ")" + " OR " + "categories" + "." + "is_shared" + " = true" + " ELSE false" + " END" + ")" + " AND " + "categories" + "." + "category_name" + " ~* ?" + " GROUP BY " + "categories" + "." + "category_id" + " ORDER BY " + "categories" + "." + "is_shared" + " ASC, " + "categories" + "." + "category_name" + "").toString());

      // Binding order must follow the placeholders: the count, each name, then the pattern. With
      // two names that is the count at 1, the names at 2 and 3, and the pattern at 4.
      int parameterIndex = 1;
      statement.setInt(parameterIndex++, logNames.length);
      for (int i = 0; i < logNames.length; i++) {
        statement.setString(parameterIndex++, logNames[i]);
      }
      statement.setString(parameterIndex++, namePattern);

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs));
      // The conversion runs before the finally block closes the connection.
      return ers.toCategories(); } finally {
      conn.close();
    }
  }

  /**
   * Returns the latest modified_date across logs, or the epoch (0 ms) when there is none.
   */
  public static Timestamp getLogsModifiedDate()
    throws SQLException
  {
    StringBuilder sql = new StringBuilder();

    sql.append("SELECT MAX(" + "logs" + "." + "modified_date" + ") AS \"max_date\" " + "FROM " + "logs" + "");

    CachedResultSet crs = DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString());

    if (crs.next()) {
      // MAX over an empty table still returns one row holding null, so this null test handles the
      // no-logs case; the fallback below covers a result with no row at all.
      return crs.getString("max_date") != null ? crs.getTimestamp("max_date") : new Timestamp(0L);
    }
    return new Timestamp(0L);
  }

  /**
   * Returns users belonging to any of the given logs, once each even when they belong to several,
   * ordered by last name, then first name.
   */
  public static ElogUser[] getLogsUsers(Integer[] logIds)
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "users" + ".* FROM " + "users" + " LEFT JOIN " + "logs_users" + " ON " + "logs_users" + "." + "user_id" + " = " + "users" + "." + "user_id" + " WHERE " + "logs_users" + "." + "log_id" + " = ANY (?::integer[])" + " GROUP BY " + "users" + "." + "user_id" + " ORDER BY " + "users" + "." + "last_name" + " ASC, " + "users" + "." + "first_name" + " ASC" + "");

      // A null array returns null rather than an empty array. An empty array matches nothing,
      // since ANY over an empty array is false.
      if (logIds == null) {
        return null;
      }

      statement.setArray(1, conn.createArrayOf("integer", logIds));

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toUsers(); } finally {
      conn.close();
    }
  }

  /**
   * Returns active users who own at least one active subscription filter, once each, ordered by
   * user name.
   */
  public static ElogUser[] getUsersSubscriptionFiltersActiveUsers()
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT users.* FROM users_subscription_filters INNER JOIN users ON users.user_id = users_subscription_filters.user_id INNER JOIN filters ON filters.filter_id = users_subscription_filters.filter_id WHERE users.is_active = true AND filters.is_active = true GROUP BY users.user_id ORDER BY users.user_name ASC");

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toUsers(); } finally {
      conn.close();
    }
  }

  /**
   * Returns the first match by filter name, or null when none matches. A null id is sent as an
   * array holding null, which matches no row.
   */
  public static ElogSubscriptionFilter getSubscriptionFilter(Integer filterId)
    throws SQLException
  {
    ElogSubscriptionFilter[] ssf = getSubscriptionFilters(new Integer[] { filterId });

    if ((ssf != null) && (ssf.length > 0)) {
      return ssf[0];
    }

    return null;
  }

  /**
   * Returns subscription filters joined with their filters rows for the given ids, ordered by
   * filter name. A null array returns null.
   */
  public static ElogSubscriptionFilter[] getSubscriptionFilters(Integer[] filterIds)
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT * FROM subscription_filters INNER JOIN filters ON filters.filter_id = subscription_filters.filter_id WHERE subscription_filters.filter_id = ANY (?::integer[]) ORDER BY filter_name ASC");

      if (filterIds == null) {
        return null;
      }

      statement.setArray(1, conn.createArrayOf("integer", filterIds));

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toSubscriptionFilters(); } finally {
      conn.close();
    }
  }

  /**
   * Returns the first match by filter name, or null when none matches.
   */
  public static ElogClientFilter getClientFilter(Integer filterId) throws SQLException
  {
    ElogClientFilter[] scf = getClientFilters(new Integer[] { filterId });

    if ((scf != null) && (scf.length > 0)) {
      return scf[0];
    }
    return null;
  }

  /**
   * Returns client filters joined with their filters rows for the given ids, ordered by filter
   * name. A null array returns null.
   */
  public static ElogClientFilter[] getClientFilters(Integer[] filterIds)
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT * FROM client_filters INNER JOIN filters ON filters.filter_id = client_filters.filter_id WHERE client_filters.filter_id = ANY (?::integer[]) ORDER BY filter_name ASC");

      if (filterIds == null) {
        return null;
      }

      statement.setArray(1, conn.createArrayOf("integer", filterIds));

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toClientFilters(); } finally {
      conn.close();
    }
  }

  /**
   * Returns one row per user and filter pair, so a filter held by several of the given users
   * appears once for each.
   */
  public static ElogSubscriptionFilter[] getUsersSubscriptionFilters(Integer[] userIds)
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT * FROM users_subscription_filters INNER JOIN filters ON filters.filter_id = users_subscription_filters.filter_id INNER JOIN subscription_filters ON subscription_filters.filter_id = users_subscription_filters.filter_id WHERE user_id = ANY (?::integer[]) ORDER BY filter_name ASC");

      if (userIds == null) {
        return null;
      }

      statement.setArray(1, conn.createArrayOf("integer", userIds));

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toSubscriptionFilters(); } finally {
      conn.close();
    }
  }

  /**
   * Returns only filters marked active for the given users, ordered by filter name. A null array
   * returns null.
   */
  public static ElogSubscriptionFilter[] getUsersSubscriptionActiveFilters(Integer[] userIds) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT filters.* FROM users_subscription_filters INNER JOIN filters ON filters.filter_id = users_subscription_filters.filter_id WHERE user_id = ANY (?::integer[]) AND filters.is_active = true ORDER BY filter_name ASC");

      if (userIds == null) {
        return null;
      }

      statement.setArray(1, conn.createArrayOf("integer", userIds));

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toSubscriptionFilters(); } finally {
      conn.close();
    }
  }

  /**
   * Returns one row per user and client filter pair, ordered by filter name. A null array returns
   * null.
   */
  public static ElogClientFilter[] getUsersClientFilters(Integer[] userIds)
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT * FROM users_client_filters INNER JOIN filters ON filters.filter_id = users_client_filters.filter_id INNER JOIN client_filters ON client_filters.filter_id = users_client_filters.filter_id WHERE user_id = ANY (?::integer[]) ORDER BY filter_name ASC");

      if (userIds == null) {
        return null;
      }

      statement.setArray(1, conn.createArrayOf("integer", userIds));

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toClientFilters(); } finally {
      conn.close();
    }
  }

  /**
   * Log names are matched after lowercasing. Each user appears once, ordered by last name, then
   * first name.
   */
  public static ElogUser[] getLogsUsers(String[] logNames)
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "users" + ".* FROM " + "users" + " LEFT JOIN " + "logs_users" + " ON " + "logs_users" + "." + "user_id" + " = " + "users" + "." + "user_id" + " INNER JOIN " + "logs" + " ON " + "logs" + "." + "log_id" + " = " + "logs_users" + "." + "log_id" + " WHERE " + "logs" + "." + "log_name" + " = ANY (?::text[])" + " GROUP BY " + "users" + "." + "user_id" + " ORDER BY " + "users" + "." + "last_name" + " ASC, " + "users" + "." + "first_name" + " ASC" + "");

      if (logNames == null) {
        return null;
      }

      // Names are lowercased in place, so the caller's array is changed. A null element throws
      // NullPointerException before the query runs. Matching against logs.log_name is exact after
      // lowercasing.
      for (int i = 0; i < logNames.length; i++) {
        logNames[i] = logNames[i].toLowerCase();
      }

      statement.setArray(1, conn.createArrayOf("text", logNames));

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(rs);
      return ers.toUsers(); } finally {
      conn.close();
    }
  }

  public static ElogUser[] getLogUsers(Integer logId) throws SQLException
  {
    return getLogsUsers(new Integer[] { logId });
  }

  /**
   * A null name throws NullPointerException when it is lowercased.
   */
  public static ElogUser[] getLogUsers(String logName) throws SQLException {
    return getLogsUsers(new String[] { logName });
  }

  /**
   * Returns the ten users with the most authored entries and comments whose entry falls in
   * [startDate, endDate). Either date may be null to leave that side of the range open.
   */
  public static ElogResultSet getRefinementAuthors(Timestamp startDate, Timestamp endDate) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      // UNION ALL keeps duplicates, so a user who authored an entry and also a comment on it
      // counts twice for that entry. Comment rows take the entry_id of their entry through the
      // join on comments. Ties in the count are broken by last name, then first name.
      PreparedStatement statement = conn.prepareStatement("SELECT " + "users" + ".*, COUNT(*) AS \"count\" FROM " + "(" + "SELECT " + "entry_id" + ", " + "user_id" + ", " + "is_author" + " FROM " + "entries_users" + " " + "UNION ALL" + " " + "SELECT " + "entry_id" + ", " + "user_id" + ", " + "is_author" + " FROM " + "comments_users" + " INNER JOIN " + "comments" + " ON " + "comments" + "." + "comment_id" + " = " + "comments_users" + "." + "comment_id" + " " + ")" + " refinement_authors" + " INNER JOIN " + "users" + " ON " + "users" + "." + "user_id" + " = " + "refinement_authors" + "." + "user_id" + " INNER JOIN " + "entries" + " ON " + "entries" + "." + "entry_id" + " = " + "refinement_authors" + "." + "entry_id" + " WHERE" + " " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date >= ?" + " ELSE true" + " END" + ")" + " AND " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date < ?" + " ELSE true" + " END" + ")" + " AND " + "refinement_authors" + "." + "is_author" + " = true" + " GROUP BY " + "users" + "." + "user_id" + " ORDER BY \"count\" DESC, " + "users" + "." + "last_name" + " ASC, " + "users" + "." + "first_name" + " ASC " + "LIMIT 10" + "");

      // Each date is bound twice, once for the IS NOT NULL test and once for the comparison, so
      // the order is start, start, end, end. The cast on the first of each pair gives the
      // parameter a type even when the value is null.
      int parameterIndex = 1;
      // Calendar.getInstance() makes the driver convert timestamps in the JVM's default time zone.
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

      // The caller reads these rows after the finally block has closed the connection.
      ResultSet rs = statement.executeQuery();
      return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs)); } finally {
      conn.close();
    }
  }

  /**
   * Returns the ten categories with the most entries in [startDate, endDate), ties broken by
   * category name. Null dates leave that side of the range open.
   */
  public static ElogResultSet getRefinementCategories(Timestamp startDate, Timestamp endDate) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "COUNT(*) AS \"count\", " + "categories" + "." + "category_id" + ", " + "categories" + "." + "category_name" + ", " + "categories" + "." + "description" + " FROM " + "entries_categories" + " INNER JOIN " + "categories" + " ON " + "categories" + "." + "category_id" + " = " + "entries_categories" + "." + "category_id" + " INNER JOIN " + "entries" + " ON " + "entries" + "." + "entry_id" + " = " + "entries_categories" + "." + "entry_id" + " WHERE " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date >= ?" + " ELSE true" + " END" + ")" + " AND " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date < ?" + " ELSE true" + " END" + ")" + " GROUP BY " + "categories" + "." + "category_id" + " ORDER BY \"count\" DESC, " + "categories" + "." + "category_name" + " ASC " + "LIMIT 10" + "");

      int parameterIndex = 1;
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

      ResultSet rs = statement.executeQuery();
      return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs)); } finally {
      conn.close();
    }
  }

  /**
   * Counts entries in the range per is_important value. There is no limit, so each distinct value
   * gives one row.
   */
  public static ElogResultSet getRefinementImportance(Timestamp startDate, Timestamp endDate)
    throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "COUNT(*) AS \"count\", " + "entries" + "." + "is_important" + " FROM " + "entries" + " WHERE " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date >= ?" + " ELSE true" + " END" + ")" + " AND " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date < ?" + " ELSE true" + " END" + ")" + " GROUP BY " + "entries" + "." + "is_important" + "");

      int parameterIndex = 1;
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

      ResultSet rs = statement.executeQuery();
      return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs)); } finally {
      conn.close();
    }
  }

  /**
   * Returns the ten logs with the most entries in the range, ties broken by log name.
   */
  public static ElogResultSet getRefinementLogs(Timestamp startDate, Timestamp endDate) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "logs" + ".*, COUNT(*) AS \"count\" FROM " + "entries_logs" + " INNER JOIN " + "logs" + " ON " + "logs" + "." + "log_id" + " = " + "entries_logs" + "." + "log_id" + " INNER JOIN " + "entries" + " ON " + "entries" + "." + "entry_id" + " = " + "entries_logs" + "." + "entry_id" + " WHERE " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date >= ?" + " ELSE true" + " END" + ")" + " AND " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date < ?" + " ELSE true" + " END" + ")" + " GROUP BY " + "logs" + "." + "log_id" + " ORDER BY \"count\" DESC, " + "logs" + "." + "log_name" + " ASC " + "LIMIT 10" + "");

      int parameterIndex = 1;
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

      ResultSet rs = statement.executeQuery();
      return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs)); } finally {
      conn.close();
    }
  }

  /**
   * Returns the ten most frequent subjects in the range. Null subjects are skipped, and grouping
   * on lower(subject) merges subjects that differ only in case.
   */
  public static ElogResultSet getRefinementSubjects(Timestamp startDate, Timestamp endDate) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "COUNT(*) AS \"count\", " + "entries" + "." + "subject" + " FROM " + "entries" + " WHERE " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date >= ?" + " ELSE true" + " END" + ")" + " AND " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date < ?" + " ELSE true" + " END" + ")" + " AND " + "entries" + "." + "subject" + " IS NOT NULL" + " GROUP BY lower" + "(" + "entries" + "." + "subject" + ")" + " ORDER BY \"count\" DESC, " + "entries" + "." + "subject" + " ASC " + "LIMIT 10" + "");

      int parameterIndex = 1;
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

      ResultSet rs = statement.executeQuery();
      return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs)); } finally {
      conn.close();
    }
  }

  /**
   * Works like getRefinementAuthors but counts only rows with is_author false.
   */
  public static ElogResultSet getRefinementUsers(Timestamp startDate, Timestamp endDate) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "users" + ".*, COUNT(*) AS \"count\" FROM " + "(" + "SELECT " + "entry_id" + ", " + "user_id" + ", " + "is_author" + " FROM " + "entries_users" + " " + "UNION ALL" + " " + "SELECT " + "entry_id" + ", " + "user_id" + ", " + "is_author" + " FROM " + "comments_users" + " INNER JOIN " + "comments" + " ON " + "comments" + "." + "comment_id" + " = " + "comments_users" + "." + "comment_id" + " " + ")" + " refinement_users" + " INNER JOIN " + "users" + " ON " + "users" + "." + "user_id" + " = " + "refinement_users" + "." + "user_id" + " INNER JOIN " + "entries" + " ON " + "entries" + "." + "entry_id" + " = " + "refinement_users" + "." + "entry_id" + " WHERE" + " " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date >= ?" + " ELSE true" + " END" + ")" + " AND " + "(" + "CASE" + " WHEN ?::timestamp with time zone IS NOT NULL" + " THEN creation_date < ?" + " ELSE true" + " END" + ")" + " AND " + "refinement_users" + "." + "is_author" + " = false" + " GROUP BY " + "users" + "." + "user_id" + " ORDER BY \"count\" DESC, " + "users" + "." + "last_name" + " ASC, " + "users" + "." + "first_name" + " ASC " + "LIMIT 10" + "");

      int parameterIndex = 1;
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
      statement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

      ResultSet rs = statement.executeQuery();
      return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs)); } finally {
      conn.close();
    }
  }

  public static CachedResultSet getTableStatistics()
    throws SQLException
  {
    StringBuilder sql = new StringBuilder();

    // The sort runs on byte counts in the inner query. Sorting the pg_size_pretty text would
    // compare strings, ranking "9 kB" above "10 MB" in descending order. Only public-schema tables
    // that also appear in pg_stat_user_tables are listed.
    sql.append("SELECT table_name, pg_size_pretty(table_size) AS table_size, pg_size_pretty(indexes_size) AS indexes_size, pg_size_pretty(total_size) AS total_size, live_rows, dead_rows, inserted_rows, updated_rows, deleted_rows, last_vacuum_date, last_autovacuum_date, sequential_scans, sequential_scan_rows, index_scans, index_scan_rows FROM ( SELECT table_name, pg_table_size(table_name) AS table_size, pg_indexes_size(table_name) AS indexes_size, pg_total_relation_size(table_name) AS total_size, n_live_tup AS live_rows, n_dead_tup AS dead_rows, n_tup_ins AS inserted_rows, n_tup_upd AS updated_rows, n_tup_del AS deleted_rows, last_vacuum AS last_vacuum_date, last_autovacuum AS last_autovacuum_date, seq_scan AS sequential_scans, seq_tup_read AS sequential_scan_rows, idx_scan AS index_scans, idx_tup_fetch AS index_scan_rows FROM ( SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' ) AS all_tables INNER JOIN pg_stat_user_tables ON pg_stat_user_tables.relname = all_tables.table_name ORDER BY total_size DESC ) AS pretty_sizes");

    CachedResultSet crs = DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString());

    return crs;
  }

  /**
   * Returns the first user for the id, or null when none matches.
   */
  public static ElogUser getUser(Integer userId) throws SQLException
  {
    ElogUser[] users = getUsers(new Integer[] { userId });

    return (users != null) && (users.length > 0) ? users[0] : null;
  }

  /**
   * Returns the first user for the name, or null when none matches.
   */
  public static ElogUser getUser(String userName) throws SQLException
  {
    ElogUser[] users = getUsers(new String[] { userName });

    return (users != null) && (users.length > 0) ? users[0] : null;
  }

  /**
   * Returns the logs the user belongs to, ordered by log name. A null userId throws
   * NullPointerException on unboxing.
   */
  public static ElogLog[] getUserLogs(Integer userId) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "logs" + ".* FROM " + "logs_users" + " INNER JOIN " + "logs" + " ON " + "logs" + "." + "log_id" + " = " + "logs_users" + "." + "log_id" + " WHERE " + "logs_users" + "." + "user_id" + " = ? ORDER BY " + "logs" + "." + "log_name" + " ASC" + "");

      statement.setInt(1, userId.intValue());

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs));
      return ers.toLogs(); } finally {
      conn.close();
    }
  }

  /**
   * Matches user_name exactly, with no lowercasing, and orders results by log name.
   */
  public static ElogLog[] getUserLogs(String userName) throws SQLException
  {
    Connection conn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    try {
      PreparedStatement statement = conn.prepareStatement("SELECT " + "logs" + ".* FROM " + "logs_users" + " INNER JOIN " + "logs" + " ON " + "logs" + "." + "log_id" + " = " + "logs_users" + "." + "log_id" + " INNER JOIN " + "users" + " ON " + "users" + "." + "user_id" + " = " + "logs_users" + "." + "user_id" + " WHERE " + "users" + "." + "user_name" + " = ? ORDER BY " + "logs" + "." + "log_name" + " ASC" + "");

      statement.setString(1, userName);

      ResultSet rs = statement.executeQuery();
      ElogResultSet ers = new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs));
      return ers.toLogs(); } finally {
      conn.close();
    }
  }
}
