package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Each method opens its own connection to the "elog" database and closes it in finally. Rows are
 * converted through ElogResultSet inside the try, so they are read before the connection closes.
 */
public class ElogDataBase
implements DbServer.Constants {

    public static ElogUser[] getEntriesParticipants(Integer[] argEntryIds) throws SQLException {
        // The return expression is evaluated before finally runs, so the result set is read while
        // the connection is still open.
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            // Authors and co-authors are excluded. Rows are ordered newest entry id first, then by
            // last and first name within an entry.
            PreparedStatement statement = connection.prepareStatement(new StringBuilder().append("SELECT * FROM ").append("entries_users").append(" INNER JOIN ").append("users").append(" ON ").append("users").append(".").append("user_id").append(" = ").append("entries_users").append(".").append("user_id").append(" WHERE ").append("entries_users").append(".").append("is_author").append(" = ").append(false).append(" AND ").append("entries_users").append(".").append("is_co_author").append(" = ").append(false).append(" AND ").append("entries_users").append(".").append("entry_id").append(" = ANY (?::integer[])").append(" ORDER BY ").append("entries_users").append(".").append("entry_id").append(" DESC").append(", ").append("users").append(".").append("last_name").append(" ASC").append(", ").append("users").append(".").append("first_name").append(" ASC").toString());
            // A null id array becomes an empty array, so ANY matches nothing and the result is
            // empty rather than an error.
            statement.setArray(1, connection.createArrayOf("integer", argEntryIds != null ? argEntryIds : new Integer[0]));
            return new ElogResultSet(statement.executeQuery()).toUsers();
        }
        finally {
            connection.close();
        }
    }

    public static ElogUser[] getEntriesSavers(Integer[] argEntryIds) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            // Each row is a user who saved one of the entries, so the same user can appear once
            // per entry.
            PreparedStatement statement = connection.prepareStatement(new StringBuilder().append("SELECT * FROM ").append("entries_likes").append(" INNER JOIN ").append("users").append(" ON ").append("users").append(".").append("user_id").append(" = ").append("entries_likes").append(".").append("user_id").append(" WHERE ").append("entries_likes").append(".").append("entry_id").append(" = ANY (?::integer[])").append(" ORDER BY ").append("entries_likes").append(".").append("entry_id").append(" DESC").append(", ").append("users").append(".").append("last_name").append(" ASC").append(", ").append("users").append(".").append("first_name").append(" ASC").toString());
            // A null id array becomes an empty array, giving an empty result.
            statement.setArray(1, connection.createArrayOf("integer", argEntryIds != null ? argEntryIds : new Integer[0]));
            return new ElogResultSet(statement.executeQuery()).toUsers();
        }
        finally {
            connection.close();
        }
    }

    public static ElogEntry[] searchEntriesTrending(Timestamp argSaversDateStart, Timestamp argSaversDateEnd, Integer argSaversCountMinimum, Integer argLimit) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            String columnSaverCount = "saver_count";
            String columnStartDate = "start_date";
            String columnEndDate = "end_date";
            // The CTE binds each search value once so the query can test it for NULL and reuse it.
            // Placeholders run minimum, start, end, then the LIMIT, and the binds below must
            // follow that order. Only saves dated from the start (inclusive) to the end
            // (exclusive) are counted, and either end may be null to leave that side open. Entries
            // with no saves in that window get a NULL count, and "NULL >= minimum" is not true, so
            // they are dropped even when the minimum is 0.
            PreparedStatement statement = connection.prepareStatement(new StringBuilder().append("WITH variables AS (SELECT ?::integer as \"").append(columnSaverCount).append("_minimum\"").append(", ?::timestamp with time zone AS \"").append(columnStartDate).append("\"").append(", ?::timestamp with time zone AS \"").append(columnEndDate).append("\") SELECT ").append("entries").append(".*").append(", ").append("entries_savers").append(".").append(columnSaverCount).append(" FROM variables, ").append("entries").append(" LEFT JOIN (SELECT ").append("entry_id").append(", COALESCE(COUNT(*), 0) AS \"").append(columnSaverCount).append("\"").append(" FROM variables, ").append("entries_likes").append(" WHERE (CASE ").append("WHEN variables.").append(columnStartDate).append(" IS NOT NULL AND variables.").append(columnEndDate).append(" IS NOT NULL ").append("THEN ").append("entries_likes").append(".").append("creation_date").append(" >= variables.").append(columnStartDate).append(" AND ").append("entries_likes").append(".").append("creation_date").append(" < variables.").append(columnEndDate).append(" ").append("WHEN variables.").append(columnStartDate).append(" IS NOT NULL ").append("THEN ").append("entries_likes").append(".").append("creation_date").append(" >= variables.").append(columnStartDate).append(" ").append("WHEN variables.").append(columnEndDate).append(" IS NOT NULL ").append("THEN ").append("entries_likes").append(".").append("creation_date").append(" < variables.").append(columnEndDate).append(" ").append("ELSE TRUE ").append("END").append(") GROUP BY entry_id) as \"").append("entries_savers").append("\" ON ").append("entries_savers").append(".").append("entry_id").append(" = ").append("entries").append(".").append("entry_id").append(" WHERE (CASE ").append("WHEN variables.").append(columnSaverCount).append("_minimum IS NOT NULL ").append("THEN ").append("entries_savers").append(".").append(columnSaverCount).append(" >= variables.").append(columnSaverCount).append("_minimum ").append("ELSE TRUE ").append("END) ").append("ORDER BY ").append("entries_savers").append(".").append(columnSaverCount).append(" DESC").append(" LIMIT ?").toString());
            int index = 1;
            // Both Integer arguments are unboxed, so a null minimum or limit throws before the
            // query runs. The two timestamps may be null.
            statement.setInt(index++, argSaversCountMinimum.intValue());
            statement.setTimestamp(index++, argSaversDateStart);
            statement.setTimestamp(index++, argSaversDateEnd);
            statement.setInt(index++, argLimit);
            return new ElogResultSet(statement.executeQuery()).toEntries();
        }
        finally {
            connection.close();
        }
    }

    public static ElogEntry getEntry(Integer argEntryId) throws SQLException {
        // A single id is wrapped in a one-element array. When nothing matches the result is null,
        // not an exception.
        ElogEntry[] entries = ElogDataBase.getEntries(new Integer[]{argEntryId});
        return entries != null && entries.length > 0 ? entries[0] : null;
    }

    public static ElogUser[] getEntryCoAuthors(Integer argEntryId) throws SQLException {
        return ElogDataBase.getEntriesCoAuthors(new Integer[]{argEntryId});
    }

    public static ElogCategory[] getEntryCategories(Integer argEntryId) throws SQLException {
        return ElogDataBase.getEntriesCategories(new Integer[]{argEntryId});
    }

    public static ElogComment[] getEntryComments(Integer argEntryId) throws SQLException {
        return ElogDataBase.getEntriesComments(new Integer[]{argEntryId});
    }

    public static ElogFile[] getEntryFiles(Integer argEntryId) throws SQLException {
        return ElogDataBase.getEntriesFiles(new Integer[]{argEntryId});
    }

    public static ElogLog[] getEntryLogs(Integer argEntryId) throws SQLException {
        return ElogDataBase.getEntriesLogs(new Integer[]{argEntryId});
    }

    public static ElogUser[] getEntryParticipants(Integer argEntryId) throws SQLException {
        return ElogDataBase.getEntriesParticipants(new Integer[]{argEntryId});
    }

    public static ElogUser[] getEntrySavers(Integer argEntryId) throws SQLException {
        return ElogDataBase.getEntriesSavers(new Integer[]{argEntryId});
    }

    public static ElogFile getFile(Integer argFileId) throws SQLException {
        // The single-file lookup always loads the blob.
        ElogFile[] files = ElogDataBase.getFiles(new Integer[]{argFileId}, true);
        return files != null && files.length > 0 ? files[0] : null;
    }

    public static ElogFile[] getFiles(Integer[] argFileIds, Boolean argIncludeBlob) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            // With argIncludeBlob false only metadata columns are selected: id, name, MIME type,
            // size and modified date. argIncludeBlob must be non-null because it is unboxed.
            PreparedStatement statement = argIncludeBlob.booleanValue() ? connection.prepareStatement(new StringBuilder().append("SELECT * FROM ").append("files").append(" WHERE ").append("files").append(".").append("file_id").append(" = ANY (?::integer[])").append(" ORDER BY ").append("files").append(".").append("file_id").append(" ASC").toString()) : connection.prepareStatement(new StringBuilder().append("SELECT ").append("files").append(".").append("file_id").append(", ").append("files").append(".").append("file_name").append(", ").append("files").append(".").append("mime_type").append(", ").append("files").append(".").append("size").append(", ").append("files").append(".").append("modified_date").append(" FROM ").append("files").append(" WHERE ").append("files").append(".").append("file_id").append(" = ANY (?::integer[])").append(" ORDER BY ").append("files").append(".").append("file_id").append(" ASC").toString());
            // A null id array gives null, unlike getEntriesSavers, which maps null to an empty
            // array.
            if (argFileIds == null) {
                return null;
            }
            statement.setArray(1, connection.createArrayOf("integer", argFileIds));
            // Results are ordered by file_id ascending, not in the order of the ids given.
            return new ElogResultSet(statement.executeQuery()).toFiles();
        }
        finally {
            connection.close();
        }
    }

    public static ElogFile[] getFiles(String[] argFileNames, Boolean argIncludeBlob) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement statement = argIncludeBlob.booleanValue() ? connection.prepareStatement(new StringBuilder().append("SELECT * FROM ").append("files").append(" WHERE lower(").append("files").append(".").append("file_name").append(") = ANY (?::text[])").append(" ORDER BY ").append("files").append(".").append("file_name").append(" ASC").toString()) : connection.prepareStatement(new StringBuilder().append("SELECT ").append("files").append(".").append("file_id").append(", ").append("files").append(".").append("file_name").append(", ").append("files").append(".").append("mime_type").append(", ").append("files").append(".").append("size").append(", ").append("files").append(".").append("modified_date").append(" FROM ").append("files").append(" WHERE lower(").append("files").append(".").append("file_name").append(") = ANY (?::text[])").append(" ORDER BY ").append("files").append(".").append("file_name").append(" ASC").toString());
            // A null array gives null, not an empty array. The statement is prepared before this
            // check.
            if (argFileNames == null) {
                return null;
            }
            for (int index = 0; index < argFileNames.length; ++index) {
                // This lowercases the caller's array in place, to match lower(file_name). A null
                // element throws NullPointerException.
                argFileNames[index] = argFileNames[index].toLowerCase();
            }
            statement.setArray(1, connection.createArrayOf("text", argFileNames));
            return new ElogResultSet(statement.executeQuery()).toFiles();
        }
        finally {
            connection.close();
        }
    }

    public static CachedResultSet getFilesStatistics(Timestamp argStartDate, Timestamp argEndDate) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT COUNT(").append("files").append(".").append("file_id").append(") AS \"").append("count").append("\", ").append("SUM(").append("files").append(".").append("size").append(") AS \"").append("total_file_size").append("\", ").append("AVG(").append("files").append(".").append("size").append(") AS \"").append("average_file_size").append("\"").append(" FROM ").append("files");
            // Each date is used twice, once for the IS NOT NULL test and once in the comparison,
            // so it needs two placeholders. The start is inclusive and the end exclusive. With no
            // matching files, COUNT gives 0 while SUM and AVG give NULL.
            sql.append(" WHERE").append(" (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN ").append("files").append(".").append("modified_date").append(" >= ? ELSE true END)").append(" AND").append(" (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN ").append("files").append(".").append("modified_date").append(" < ? ELSE true END)");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            int index = 1;
            // The binding order is start, start, end, end, matching the four placeholders above.
            // Calendar.getInstance() uses the JVM's default time zone.
            statement.setTimestamp(index++, argStartDate, Calendar.getInstance());
            statement.setTimestamp(index++, argStartDate, Calendar.getInstance());
            statement.setTimestamp(index++, argEndDate, Calendar.getInstance());
            statement.setTimestamp(index++, argEndDate, Calendar.getInstance());
            return DbServer.getPostgreSQLCachedResultSet(statement.executeQuery());
        }
        finally {
            connection.close();
        }
    }

    public static ElogLog getLog(Integer argLogId) throws SQLException {
        // This returns null when no log has that id.
        ElogLog[] logs = ElogDataBase.getLogs(new Integer[]{argLogId});
        return logs != null && logs.length > 0 ? logs[0] : null;
    }

    public static ElogFilter getFilter(Integer argFilterId) throws SQLException {
        ElogFilter[] filters = ElogDataBase.getFilters(new Integer[]{argFilterId});
        return filters != null && filters.length > 0 ? filters[0] : null;
    }

    public static ElogFilter[] getUserFilters(Integer argUserId) throws SQLException {
        ArrayList<ElogFilter> filters = new ArrayList<ElogFilter>();
        // Subscription filters come first, then client filters, each in the order its query
        // returns them.
        filters.addAll(Arrays.asList(ElogDataBase.getUsersSubscriptionFilters(new Integer[]{argUserId})));
        filters.addAll(Arrays.asList(ElogDataBase.getUsersClientFilters(new Integer[]{argUserId})));
        return filters.toArray(new ElogFilter[filters.size()]);
    }

    public static ElogSubscriptionFilter[] getUserSubscriptionActiveFilters(Integer argUserId) throws SQLException {
        return ElogDataBase.getUsersSubscriptionActiveFilters(new Integer[]{argUserId});
    }

    public static ElogSubscriptionFilter[] getUserSubscriptionFilters(Integer argUserId) throws SQLException {
        return ElogDataBase.getUsersSubscriptionFilters(new Integer[]{argUserId});
    }

    public static ElogClientFilter[] getUserClientFilters(Integer argUserId) throws SQLException {
        return ElogDataBase.getUsersClientFilters(new Integer[]{argUserId});
    }

    public static ElogLog getLog(String argLogName) throws SQLException {
        // The name is matched case-insensitively because getLogs(String[]) lowercases it.
        ElogLog[] logs = ElogDataBase.getLogs(new String[]{argLogName});
        return logs != null && logs.length > 0 ? logs[0] : null;
    }

    public static ElogCategory[] getLogCategories(Integer argLogId) throws SQLException {
        return ElogDataBase.getLogsCategories(new Integer[]{argLogId});
    }

    public static ElogCategory[] getLogCategories(String argLogName) throws SQLException {
        return ElogDataBase.getLogsCategories(new String[]{argLogName});
    }

    public static ElogUser[] getLogNonUsers(Integer argLogId) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("users");
            // This selects users with no logs_users row for the log. argLogId must be non-null.
            sql.append(" WHERE ").append("users").append(".").append("user_id").append(" NOT IN (SELECT ").append("logs_users").append(".").append("user_id").append(" FROM ").append("logs_users").append(" WHERE ").append("logs_users").append(".").append("log_id").append(" = ?)");
            sql.append(" ORDER BY ").append("users").append(".").append("last_name").append(" ASC, ").append("users").append(".").append("first_name").append(" ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, argLogId.intValue());
            return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(statement.executeQuery())).toUsers();
        }
        finally {
            connection.close();
        }
    }

    public static ElogLog[] getAllLogs() throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("logs");
        sql.append(" ORDER BY ").append("logs").append(".").append("log_name").append(" ASC");
        // This query has no parameters, so it runs through the server's executeQuery without
        // preparing a statement.
        return new ElogResultSet(DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString())).toLogs();
    }

    public static ElogFilter[] getAllFilters() throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("filters");
        sql.append(" ORDER BY ").append("filter_name").append(" ASC");
        return new ElogResultSet(DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString())).toFilters();
    }

    public static ElogSubscriptionFilter[] getAllUsersSubscriptionFilters() throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("users_subscription_filters");
        sql.append(" INNER JOIN ").append("filters").append(" ON ").append("users_subscription_filters.filter_id").append(" = ").append("filters.filter_id");
        sql.append(" ORDER BY ").append("filter_name").append(" ASC");
        return new ElogResultSet(DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString())).toSubscriptionFilters();
    }

    public static ElogClientFilter[] getAllUsersClientFilters() throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append("users_client_filters");
        sql.append(" INNER JOIN ").append("filters").append(" ON ").append("users_client_filters.filter_id").append(" = ").append("filters.filter_id");
        sql.append(" ORDER BY ").append("filter_name").append(" ASC");
        return new ElogResultSet(DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString())).toClientFilters();
    }

    public static ElogLog[] getLogs(Integer[] argLogIds) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            // the leading -1 keeps the IN list valid when no ids are given
            String sqlLogIds = new StringBuilder().append("-1, ").append(StringUtils.repeat("?", ", ", argLogIds.length)).toString();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("logs");
            sql.append(" WHERE ").append("logs").append(".").append("log_id").append(" IN (").append(sqlLogIds).append(")");
            sql.append(" ORDER BY ").append("logs").append(".").append("log_id").append(" ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            // JDBC parameter indexes start at 1, and the leading -1 is a literal, not a
            // placeholder. For 3 ids the list is "-1, ?, ?, ?" and the ids are bound to 1 through
            // 3. A null array or null element throws.
            for (int index = 0; index < argLogIds.length; ++index) {
                statement.setInt(index + 1, argLogIds[index].intValue());
            }
            return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(statement.executeQuery())).toLogs();
        }
        finally {
            connection.close();
        }
    }

    public static ElogFilter[] getFilters(Integer[] argFilterIds) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            // The leading -1 keeps "IN ()" from being empty when no ids are given. For 2 ids it
            // reads "-1, ?, ?".
            String sqlIds = new StringBuilder().append("-1, ").append(StringUtils.repeat("?", ", ", argFilterIds.length)).toString();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("filters");
            sql.append(" WHERE ").append("filter_id").append(" IN (").append(sqlIds).append(")");
            sql.append(" ORDER BY ").append("filter_id").append(" ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            for (int index = 0; index < argFilterIds.length; ++index) {
                statement.setInt(index + 1, argFilterIds[index].intValue());
            }
            return new ElogResultSet(statement.executeQuery()).toFilters();
        }
        finally {
            connection.close();
        }
    }

    public static ElogLog[] getLogs(String[] argLogNames) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("logs");
            sql.append(" WHERE lower(").append("logs").append(".").append("log_name").append(") = ANY (?::text[])");
            sql.append(" ORDER BY ").append("logs").append(".").append("log_name").append(" ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            if (argLogNames == null) {
                return null;
            }
            for (int index = 0; index < argLogNames.length; ++index) {
                // This lowercases the caller's array in place, so a name matches in any case. A
                // null element throws.
                argLogNames[index] = argLogNames[index].toLowerCase();
            }
            statement.setArray(1, connection.createArrayOf("text", argLogNames));
            return new ElogResultSet(statement.executeQuery()).toLogs();
        }
        finally {
            connection.close();
        }
    }

    public static ElogCategory[] getLogsCategories(Integer[] argLogIds) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("categories").append(".*").append(" FROM ").append("categories");
            sql.append(" LEFT JOIN ").append("logs_categories").append(" ON ").append("logs_categories").append(".").append("category_id").append(" = ").append("categories").append(".").append("category_id");
            // A category matches if it is linked to one of the logs or is shared.
            sql.append(" WHERE ").append("logs_categories").append(".").append("log_id").append(" = ANY (?::integer[])");
            sql.append(" OR ").append("categories").append(".").append("is_shared").append(" = true");
            // GROUP BY keeps one row per category. Otherwise a category linked to several of the
            // logs, or shared and also linked, would repeat.
            sql.append(" GROUP BY ").append("categories").append(".").append("category_id");
            // false sorts before true, so categories tied to the logs come first and shared ones
            // follow, each group by name.
            sql.append(" ORDER BY ").append("categories").append(".").append("is_shared").append(" ASC");
            sql.append(", ").append("categories").append(".").append("category_name");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            // A null id array gives null rather than an empty array.
            if (argLogIds == null) {
                return null;
            }
            statement.setArray(1, connection.createArrayOf("integer", argLogIds));
            return new ElogResultSet(statement.executeQuery()).toCategories();
        }
        finally {
            connection.close();
        }
    }

    public static ElogCategory[] searchLogsCategories(Integer[] argLogIds, String argCategoryName) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            String sqlLogIds = StringUtils.repeat("?", ", ", argLogIds.length);
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("categories").append(".*").append(" FROM ").append("categories");
            sql.append(" LEFT JOIN ").append("logs_categories").append(" ON ").append("logs_categories").append(".").append("category_id").append(" = ").append("categories").append(".").append("category_id");
            // The first placeholder is the id count. With zero ids the CASE yields false, so
            // nothing is returned, not even shared categories. With ids, a category matches if it
            // is linked to one of them or is shared.
            sql.append(" WHERE (CASE ").append("WHEN ?::integer > 0 ").append("THEN ").append("logs_categories").append(".").append("log_id").append(" = ANY(ARRAY[").append(sqlLogIds).append("]::integer[])").append(" OR ").append("categories").append(".").append("is_shared").append(" = true").append(" ELSE false ").append("END)");
            // ~* is PostgreSQL's case-insensitive regular-expression match, so argCategoryName is
            // read as a pattern rather than a literal.
            sql.append(" AND ").append("categories").append(".").append("category_name").append(" ~* ?");
            sql.append(" GROUP BY ").append("categories").append(".").append("category_id");
            sql.append(" ORDER BY ").append("categories").append(".").append("is_shared").append(" ASC");
            sql.append(", ").append("categories").append(".").append("category_name");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            int index = 1;
            // The binding order is count, each id, then the name pattern. For 2 ids: 1 → 2, 2 →
            // first id, 3 → second id, 4 → pattern.
            statement.setInt(index++, argLogIds.length);
            for (int logIdsIndex = 0; logIdsIndex < argLogIds.length; ++logIdsIndex) {
                statement.setInt(index++, argLogIds[logIdsIndex].intValue());
            }
            statement.setString(index++, argCategoryName);
            return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(statement.executeQuery())).toCategories();
        }
        finally {
            connection.close();
        }
    }

    public static ElogUser[] searchLogsUsers(Integer[] argLogIds, String argQuery) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            String sqlLogIds = StringUtils.repeat("?", ", ", argLogIds.length);
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("users").append(".*").append(" FROM ").append("users");
            sql.append(" LEFT JOIN ").append("logs_users").append(" ON ").append("logs_users").append(".").append("user_id").append(" = ").append("users").append(".").append("user_id");
            // A zero count makes the CASE false, so an empty log list returns no users.
            sql.append(" WHERE (CASE ").append("WHEN ?::integer > 0 ").append("THEN ").append("logs_users").append(".").append("log_id").append(" = ANY(ARRAY[").append(sqlLogIds).append("]::integer[])").append(" ").append("ELSE false ").append("END)");
            // A user matches the pattern on "first last", on "last, first" or on the user name,
            // all case-insensitive regex.
            sql.append(" AND (CONCAT_WS(' ', ").append("users").append(".").append("first_name").append(", ").append("users").append(".").append("last_name").append(")").append(" ~* ?");
            sql.append(" OR CONCAT_WS(', ', ").append("users").append(".").append("last_name").append(", ").append("users").append(".").append("first_name").append(")").append(" ~* ?");
            sql.append(" OR ").append("users").append(".").append("user_name").append(" ~* ?)");
            sql.append(" GROUP BY ").append("users").append(".").append("user_id");
            sql.append(" ORDER BY ").append("users").append(".").append("last_name").append(" ASC");
            sql.append(", ").append("users").append(".").append("first_name").append(" ASC");
            // At most 10 users come back, sorted by last then first name.
            sql.append(" LIMIT 10");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            int index = 1;
            statement.setInt(index++, argLogIds.length);
            for (int logIdsIndex = 0; logIdsIndex < argLogIds.length; ++logIdsIndex) {
                statement.setInt(index++, argLogIds[logIdsIndex].intValue());
            }
            // The same query string fills all three name placeholders.
            statement.setString(index++, argQuery);
            statement.setString(index++, argQuery);
            statement.setString(index++, argQuery);
            return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(statement.executeQuery())).toUsers();
        }
        finally {
            connection.close();
        }
    }

    public static ElogUser[] searchLogsUsers(String[] argLogNames, String argQuery) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            String sqlLogs = StringUtils.repeat("?", ", ", argLogNames.length);
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("users").append(".*").append(" FROM ").append("users");
            sql.append(" LEFT JOIN ").append("logs_users").append(" ON ").append("logs_users").append(".").append("user_id").append(" = ").append("users").append(".").append("user_id");
            // The INNER JOIN on logs keeps only users with a logs_users row for a log. Log names
            // here are compared exactly as given, without lowercasing.
            sql.append(" INNER JOIN ").append("logs").append(" ON ").append("logs").append(".").append("log_id").append(" = ").append("logs_users").append(".").append("log_id");
            sql.append(" WHERE (CASE ").append("WHEN ?::integer > 0 ").append("THEN ").append("logs").append(".").append("log_name").append(" = ANY(ARRAY[").append(sqlLogs).append("]::text[])").append(" ").append("ELSE false ").append("END)");
            sql.append(" AND (CONCAT_WS(' ', ").append("users").append(".").append("first_name").append(", ").append("users").append(".").append("last_name").append(")").append(" ~* ?");
            sql.append(" OR CONCAT_WS(', ', ").append("users").append(".").append("last_name").append(", ").append("users").append(".").append("first_name").append(")").append(" ~* ?");
            sql.append(" OR ").append("users").append(".").append("user_name").append(" ~* ?)");
            sql.append(" GROUP BY ").append("users").append(".").append("user_id");
            sql.append(" ORDER BY ").append("users").append(".").append("last_name").append(" ASC");
            sql.append(", ").append("users").append(".").append("first_name").append(" ASC");
            sql.append(" LIMIT 10");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            int index = 1;
            // The binding order is count, each log name, then the query three times.
            statement.setInt(index++, argLogNames.length);
            for (int logNameCount = 0; logNameCount < argLogNames.length; ++logNameCount) {
                statement.setString(index++, argLogNames[logNameCount]);
            }
            statement.setString(index++, argQuery);
            statement.setString(index++, argQuery);
            statement.setString(index++, argQuery);
            return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(statement.executeQuery())).toUsers();
        }
        finally {
            connection.close();
        }
    }

    public static ElogCategory[] getLogsCategories(String[] argLogNames) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ").append("categories").append(".*").append(" FROM ").append("categories");
            sql.append(" LEFT JOIN ").append("logs_categories").append(" ON ").append("logs_categories").append(".").append("category_id").append(" = ").append("categories").append(".").append("category_id");
            // The INNER JOIN on logs needs a logs_categories row. A category reaches the result
            // only if it is linked to at least one log. Once linked, a shared category is kept
            // whatever that log is.
            sql.append(" INNER JOIN ").append("logs").append(" ON ").append("logs").append(".").append("log_id").append(" = ").append("logs_categories").append(".").append("log_id");
            sql.append(" WHERE lower(").append("logs").append(".").append("log_name").append(") = ANY (?::text[])");
            sql.append(" OR ").append("categories").append(".").append("is_shared").append(" = true");
            sql.append(" GROUP BY ").append("categories").append(".").append("category_id");
            sql.append(" ORDER BY ").append("categories").append(".").append("is_shared").append(" ASC");
            sql.append(", ").append("categories").append(".").append("category_name");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            if (argLogNames == null) {
                return null;
            }
            for (int index = 0; index < argLogNames.length; ++index) {
                // Lowercased in place to match lower(log_name). A null element throws.
                argLogNames[index] = argLogNames[index].toLowerCase();
            }
            statement.setArray(1, connection.createArrayOf("text", argLogNames));
            return new ElogResultSet(statement.executeQuery()).toCategories();
        }
        finally {
            connection.close();
        }
    }
}
