package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Static query helpers for the elog PostgreSQL database. Each method opens its own connection and
 * closes it in finally, whether the query succeeds or throws.
 */
public class ElogDataBase implements DbServer.Constants {

    /* ENTRIES */
    public static ElogCategory[] getEntriesLogsCategories(Timestamp startDate, Timestamp endDate, Integer[] logIds, Integer limit) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");

        try {
            // The variables CTE lets each parameter be bound once while the WHERE clause refers to
            // it several times. An empty log id array gives ARRAY_LENGTH NULL, so the log filter
            // falls back to TRUE. The date range is half-open: start inclusive, end exclusive, and
            // either bound may be null.
            PreparedStatement preparedStatement = connection.prepareStatement("WITH variables AS (SELECT ?::integer[] as \"log_ids\", ?::timestamp with time zone AS \"start_date\", ?::timestamp with time zone AS \"end_date\") SELECT COUNT(categories.*) AS \"count\", categories.* FROM variables, categories INNER JOIN entries_categories ON entries_categories.category_id = categories.category_id LEFT JOIN entries ON entries.entry_id = entries_categories.entry_id LEFT JOIN entries_logs ON entries_logs.entry_id = entries.entry_id WHERE (CASE WHEN variables.log_ids IS NOT NULL AND ARRAY_LENGTH(variables.log_ids, 1) > 0 THEN entries_logs.log_id = ANY(variables.log_ids) ELSE TRUE END) AND (CASE WHEN variables.start_date IS NOT NULL AND variables.end_date IS NOT NULL THEN entries.creation_date >= variables.start_date AND entries.creation_date < variables.end_date WHEN variables.start_date IS NOT NULL THEN entries.creation_date >= variables.start_date WHEN variables.end_date IS NOT NULL THEN entries.creation_date < variables.end_date ELSE TRUE END) GROUP BY categories.category_id ORDER BY \"count\" DESC LIMIT ?");

            // A null logIds is replaced by an empty array, which means all logs.
            preparedStatement.setArray(1, connection.createArrayOf("integer", logIds != null ? logIds : new Integer[0]));
            preparedStatement.setTimestamp(2, startDate);
            preparedStatement.setTimestamp(3, endDate);
            // limit is unboxed by setInt, so a null limit throws NullPointerException before the
            // query runs.
            preparedStatement.setInt(4, limit);

            ElogResultSet elogResultSet = new ElogResultSet(preparedStatement.executeQuery());
            
            return(elogResultSet.toCategories());
        }
        finally { connection.close(); }
    }

    /**
     * Same filters as the category query. Here subjects are grouped by their exact text, so case
     * variants count separately.
     */
    public static String[] getEntriesLogsSubjects(Timestamp startDate, Timestamp endDate, Integer[] logIds, Integer limit) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");

        try {
            PreparedStatement preparedStatement = connection.prepareStatement("WITH variables AS (SELECT ?::integer[] as \"log_ids\", ?::timestamp with time zone AS \"start_date\", ?::timestamp with time zone AS \"end_date\") SELECT COUNT(entries.*) AS \"count\", entries.subject FROM variables, entries LEFT JOIN entries_logs ON entries_logs.entry_id = entries.entry_id WHERE (CASE WHEN variables.log_ids IS NOT NULL AND ARRAY_LENGTH(variables.log_ids, 1) > 0 THEN entries_logs.log_id = ANY(variables.log_ids) ELSE TRUE END) AND (CASE WHEN variables.start_date IS NOT NULL AND variables.end_date IS NOT NULL THEN entries.creation_date >= variables.start_date AND entries.creation_date < variables.end_date WHEN variables.start_date IS NOT NULL THEN entries.creation_date >= variables.start_date WHEN variables.end_date IS NOT NULL THEN entries.creation_date < variables.end_date ELSE TRUE END) GROUP BY entries.subject ORDER BY \"count\" DESC LIMIT ?");
            preparedStatement.setArray(1, connection.createArrayOf("integer", logIds != null ? logIds : new Integer[0]));
            preparedStatement.setTimestamp(2, startDate);
            preparedStatement.setTimestamp(3, endDate);
            preparedStatement.setInt(4, limit);

            ElogResultSet elogResultSet = new ElogResultSet(preparedStatement.executeQuery());
            
            return(elogResultSet.toSubjects());
        }
        finally { connection.close(); }
    }


    /**
     * Same filters as the category query, counting entry links per user ordered by count
     * descending.
     */
    public static ElogUser[] getEntriesLogsUsers(Timestamp startDate, Timestamp endDate, Integer[] logIds, Integer limit) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");

        try {
            PreparedStatement preparedStatement = connection.prepareStatement("WITH variables AS (SELECT ?::integer[] as \"log_ids\", ?::timestamp with time zone AS \"start_date\", ?::timestamp with time zone AS \"end_date\") SELECT COUNT(users.*) AS \"count\", users.* FROM variables, users INNER JOIN entries_users ON entries_users.user_id = users.user_id LEFT JOIN entries ON entries.entry_id = entries_users.entry_id LEFT JOIN entries_logs ON entries_logs.entry_id = entries.entry_id WHERE (CASE WHEN variables.log_ids IS NOT NULL AND ARRAY_LENGTH(variables.log_ids, 1) > 0 THEN entries_logs.log_id = ANY(variables.log_ids) ELSE TRUE END) AND (CASE WHEN variables.start_date IS NOT NULL AND variables.end_date IS NOT NULL THEN entries.creation_date >= variables.start_date AND entries.creation_date < variables.end_date WHEN variables.start_date IS NOT NULL THEN entries.creation_date >= variables.start_date WHEN variables.end_date IS NOT NULL THEN entries.creation_date < variables.end_date ELSE TRUE END) GROUP BY users.user_id ORDER BY \"count\" DESC LIMIT ?");

            preparedStatement.setArray(1, connection.createArrayOf("integer", logIds != null ? logIds : new Integer[0]));
            preparedStatement.setTimestamp(2, startDate);
            preparedStatement.setTimestamp(3, endDate);
            preparedStatement.setInt(4, limit);

            ElogResultSet elogResultSet = new ElogResultSet(preparedStatement.executeQuery());

            return (elogResultSet.toUsers());
        }
        finally {
            connection.close();
        }
    }

    
    public static CachedResultSet getEntriesLogsStatistics(Timestamp startDate, Timestamp endDate) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");

        try {
            // The window COUNT ... OVER() is evaluated after GROUP BY, over the grouped rows. Rows
            // are sorted by the computed value, then by log name to keep ties stable.
            StringBuilder queryStringBuilder = new StringBuilder("SELECT ROUND((100.0 * (COUNT(entries_logs.log_id)::float)/(COUNT(entries_logs.log_id) OVER()::float))::numeric, 2) AS \"log_percentage\", logs.log_name FROM entries INNER JOIN entries_logs ON entries_logs.entry_id = entries.entry_id INNER JOIN logs ON logs.log_id = entries_logs.log_id WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date >= ? ELSE true END) AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date < ? ELSE true END) GROUP BY entries_logs.log_id, logs.log_name ORDER BY \"log_percentage\" ASC, logs.log_name ASC");

            PreparedStatement preparedStatement = connection.prepareStatement(queryStringBuilder.toString());
            int parameterIndex = 1;

            // Passing a Calendar makes the driver interpret the timestamp in the JVM default time
            // zone.
            preparedStatement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

            return(DbServer.getPostgreSQLCachedResultSet(preparedStatement.executeQuery()));
        }
        finally { connection.close(); }
    }

    
    public static Timestamp getEntriesModifiedDate(Timestamp startDate, Timestamp endDate, Integer[] logIds, Integer[] categoryIds, Integer[] userIds, String[] subjects, String search, String modifiedDate, Boolean isImportant, Integer limit, Integer offset, String order) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        
        try {
            // Only ASC or DESC may pass because the sort order is pasted into the SQL text, not
            // bound. Anything else, including null, falls back to DESC.
            String sortOrder = (order != null && (order.equalsIgnoreCase("DESC") || order.equalsIgnoreCase("ASC"))) ? order : "DESC";
            StringBuilder queryStringBuilder = new StringBuilder("SELECT MAX(CASE WHEN dates.creation_date > dates.modified_date THEN dates.creation_date ELSE dates.modified_date END) AS \"max_date\" FROM (");
            queryStringBuilder.append("SELECT ");

            queryStringBuilder.append("entries.creation_date, entries.modified_date ");

            queryStringBuilder.append("FROM ");

            queryStringBuilder.append("entries").append(" ");

            queryStringBuilder.append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ");
            queryStringBuilder.append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ");
            queryStringBuilder.append("AND (CASE WHEN ?::boolean IS NOT NULL THEN is_important = ? ELSE true END) ");
            // Each list filter is gated by a count placeholder bound to the array length. A count
            // of 0 makes the CASE take ELSE true, so an empty array means no filter. The arrays
            // themselves must not be null, because their length is read here and when binding.
            queryStringBuilder.append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_logs WHERE log_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", logIds.length)).append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ");
            queryStringBuilder.append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM ").append("entries_categories").append(" WHERE category_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", categoryIds.length)).append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ");
            // The user filter matches entries that a user is attached to, plus entries where that
            // user is attached to a comment. That is why the user ids are listed and bound twice.
            queryStringBuilder.append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM ").append("entries_users").append(" WHERE user_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", userIds.length)).append("]::integer[]) ");
            queryStringBuilder.append("UNION SELECT entry_id FROM ").append("comments").append(" INNER JOIN ").append("comments_users").append(" ON ").append("comments_users").append(".comment_id = ").append("comments").append(".comment_id WHERE user_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", userIds.length)).append("]::integer[]) ))::integer[]) ELSE true END) ");
            // Subjects are compared lowercased on both sides, so "Beam" matches "BEAM".
            queryStringBuilder.append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM ").append("entries").append(" WHERE ").append("lower(").append("entries").append(".subject) = ANY(ARRAY[").append(StringUtils.repeat("lower(?)", ", ", subjects.length)).append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ");
            // The search text is used as a case-insensitive regular expression (~*) against entry
            // text, subject, comment text, file captions and file names. A null search disables
            // the whole block.
            queryStringBuilder.append("AND (CASE WHEN ?::text IS NOT NULL THEN ");
            queryStringBuilder.append("entry_id IN (SELECT entry_id FROM ").append("entries").append(" WHERE text ~* ? GROUP BY entry_id) OR ");
            queryStringBuilder.append("entry_id IN (SELECT entry_id FROM ").append("entries").append(" WHERE subject ~* ? GROUP BY entry_id) OR ");
            queryStringBuilder.append("entry_id IN (SELECT entry_id FROM ").append("comments").append(" WHERE text ~* ? GROUP BY entry_id) OR ");
            queryStringBuilder.append("entry_id IN (SELECT entry_id FROM ").append("entries_files").append(" WHERE caption ~* ? GROUP BY entry_id) OR ");
            queryStringBuilder.append("entry_id IN (SELECT entry_id FROM ").append("entries_files").append(" INNER JOIN ").append("files").append(" ON ").append("files").append(".file_id = ").append("entries_files").append(".file_id WHERE file_name ~* ? GROUP BY entry_id) OR ");
            queryStringBuilder.append("entry_id IN (SELECT entry_id FROM ").append("comments").append(" INNER JOIN ").append("comments_files").append(" ON ").append("comments_files").append(".comment_id = ").append("comments").append(".comment_id WHERE caption ~* ? GROUP BY entry_id) OR ");
            queryStringBuilder.append("entry_id IN (SELECT entry_id FROM ").append("comments").append(" INNER JOIN ").append("comments_files").append(" ON ").append("comments_files").append(".comment_id = ").append("comments").append(".comment_id INNER JOIN ").append("files").append(" ON ").append("files").append(".file_id = ").append("comments_files").append(".file_id WHERE file_name ~* ? GROUP BY entry_id) ");
            queryStringBuilder.append("ELSE true END) ");

            // The date is taken from the page of entries selected by order, limit and offset, not
            // from all matching entries.
            queryStringBuilder.append("GROUP BY entry_id ORDER BY entry_id ").append(sortOrder).append(" ");

            queryStringBuilder.append("LIMIT ? OFFSET ?) AS dates");

            PreparedStatement preparedStatement = connection.prepareStatement(queryStringBuilder.toString());
            // The binding order below must follow the placeholder order in the query exactly.
            // Adding or moving a clause shifts every later index.
            int parameterIndex = 1;

            // Each date is bound twice: once for the IS NOT NULL test and once for the comparison.
            preparedStatement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

            // setObject with an explicit SQL type lets a null Boolean bind as SQL NULL, which
            // disables the importance filter.
            preparedStatement.setObject(parameterIndex++, isImportant, Types.BOOLEAN);
            preparedStatement.setObject(parameterIndex++, isImportant, Types.BOOLEAN);

            preparedStatement.setInt(parameterIndex++, logIds.length);
            for (int i=0; i<logIds.length; i++) preparedStatement.setInt(parameterIndex++, logIds[i]);

            preparedStatement.setInt(parameterIndex++, categoryIds.length);
            for (int i=0; i<categoryIds.length; i++) preparedStatement.setInt(parameterIndex++, categoryIds[i]);

            preparedStatement.setInt(parameterIndex++, userIds.length);
            for (int i=0; i<userIds.length; i++) preparedStatement.setInt(parameterIndex++, userIds[i]);
            for (int i=0; i<userIds.length; i++) preparedStatement.setInt(parameterIndex++, userIds[i]);

            preparedStatement.setInt(parameterIndex++, subjects.length);
            for (int i=0; i<subjects.length; i++) preparedStatement.setString(parameterIndex++, subjects[i]);

            // Bound eight times: once for the null test and once for each of the seven regex
            // subqueries.
            preparedStatement.setString(parameterIndex++, search);
            preparedStatement.setString(parameterIndex++, search);
            preparedStatement.setString(parameterIndex++, search);
            preparedStatement.setString(parameterIndex++, search);
            preparedStatement.setString(parameterIndex++, search);
            preparedStatement.setString(parameterIndex++, search);
            preparedStatement.setString(parameterIndex++, search);
            preparedStatement.setString(parameterIndex++, search);

            // A null limit or offset binds as SQL NULL. PostgreSQL treats LIMIT NULL as no limit
            // and OFFSET NULL as zero.
            preparedStatement.setObject(parameterIndex++, limit, Types.INTEGER);
            preparedStatement.setObject(parameterIndex++, offset, Types.INTEGER);

            CachedResultSet cachedResultSet = DbServer.getPostgreSQLCachedResultSet(preparedStatement.executeQuery());
            
            // MAX returns one row, but it is NULL when nothing matched. Both that case and an
            // empty result yield the epoch, Timestamp(0).
            if (cachedResultSet.next()) return(cachedResultSet.getString("max_date") != null ? cachedResultSet.getTimestamp("max_date") : new Timestamp(0));
            else return(new Timestamp(0));
        }
        finally { connection.close(); }
    }

    
    
    public static CachedResultSet getEntriesStatistics(Timestamp startDate, Timestamp endDate) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");

        try {
            // One row of aggregate statistics over entries created in the optional half-open date
            // range.
            StringBuilder queryStringBuilder = new StringBuilder("SELECT COUNT(entries.*) AS \"count\", ");
            queryStringBuilder.append("AVG(creation_intervals.creation_interval) AS \"average_creation_interval\", MIN(creation_intervals.creation_interval) AS \"minimum_creation_interval\", MAX(creation_intervals.creation_interval) AS \"maximum_creation_interval\", ");
            queryStringBuilder.append("SUM(char_length(entries.text)) AS \"total_text_size\", ROUND(AVG(char_length(entries.text))::numeric, 2) AS \"average_text_size\", MIN(char_length(entries.text)) AS \"minimum_text_size\", MAX(char_length(entries.text)) AS \"maximum_text_size\", ");
            queryStringBuilder.append("SUM(CASE WHEN entries.is_hidden THEN 1 ELSE 0 END) AS \"hidden_count\", ROUND((100.0 * (SUM(CASE WHEN entries.is_hidden THEN 1 ELSE 0 END)::float)/(COUNT(entries.*)::float))::numeric, 2) AS \"hidden_percentage\", ");
            queryStringBuilder.append("SUM(CASE WHEN entries.is_important THEN 1 ELSE 0 END) AS \"important_count\", ROUND((100.0 * (SUM(CASE WHEN entries.is_important THEN 1 ELSE 0 END)::float)/(COUNT(entries.*)::float))::numeric, 2) AS \"important_percentage\", ");
            // The minimum and average modified intervals only see modified entries, because CASE
            // without ELSE yields NULL, which aggregates skip. The maximum runs over all entries,
            // where unmodified ones contribute 0.
            queryStringBuilder.append("SUM(CASE WHEN entries.creation_date != entries.modified_date THEN 1 ELSE 0 END) AS \"modified_count\", ROUND(MAX(EXTRACT(EPOCH FROM (entries.modified_date - entries.creation_date)))::numeric, 2) AS \"maximum_modified_interval\", ROUND(MIN(CASE WHEN entries.creation_date != entries.modified_date THEN EXTRACT(EPOCH FROM (entries.modified_date - entries.creation_date)) END)::numeric, 2) AS \"minimum_modified_interval\", ROUND(AVG(CASE WHEN entries.creation_date != entries.modified_date THEN EXTRACT(EPOCH FROM (entries.modified_date - entries.creation_date)) END)::numeric, 2) AS \"average_modified_interval\", ROUND((100.0 * (SUM(CASE WHEN entries.creation_date != entries.modified_date THEN 1 ELSE 0 END)::float)/(COUNT(entries.*)::float))::numeric, 2) AS \"modified_percentage\", ");
            queryStringBuilder.append("SUM(CASE WHEN entries.entry_id IN (SELECT DISTINCT comments.entry_id FROM comments) THEN 1 ELSE 0 END) AS \"comments_count\", ROUND((100.0 * (SUM(CASE WHEN entries.entry_id IN (SELECT DISTINCT comments.entry_id FROM comments) THEN 1 ELSE 0 END)::float)/(COUNT(entries.*)::float))::numeric, 2) AS \"comments_percentage\", AVG(comment_counts.comment_count) AS \"average_comments_count\", MIN(comment_counts.comment_count) AS \"minimum_comments_count\", MAX(comment_counts.comment_count) AS \"maximum_comments_count\", ");
            queryStringBuilder.append("SUM(CASE WHEN entries.entry_id IN (SELECT DISTINCT entries_files.entry_id FROM entries_files) THEN 1 ELSE 0 END) AS \"files_count\", ROUND((100.0 * (SUM(CASE WHEN entries.entry_id IN (SELECT DISTINCT entries_files.entry_id FROM entries_files) THEN 1 ELSE 0 END)::float)/(COUNT(entries.*)::float))::numeric, 2) AS \"files_percentage\", AVG(file_counts.file_count) AS \"average_files_count\", MIN(file_counts.file_count) AS \"minimum_files_count\", MAX(file_counts.file_count) AS \"maximum_files_count\" ");
            queryStringBuilder.append("FROM entries ");
            // Seconds since the previous entry by creation date, computed over all entries before
            // the date filter applies. The first entry in a range is therefore measured against
            // the entry just before the range. Example: entries created at 10:00:00 and 10:05:30
            // give 330.0. The very first entry gets NULL and is ignored by AVG, MIN and MAX.
            queryStringBuilder.append("FULL OUTER JOIN (SELECT entries.entry_id, EXTRACT(EPOCH FROM (entries.creation_date - LAG(entries.creation_date) OVER(ORDER BY entries.creation_date ASC))) AS \"creation_interval\" FROM entries ) creation_intervals ON creation_intervals.entry_id = entries.entry_id ");
            // Entries without comments get a NULL comment_count, so the average, minimum and
            // maximum only cover entries that have comments. The same holds for files below.
            queryStringBuilder.append("FULL OUTER JOIN (SELECT comments.entry_id, COUNT(comments.entry_id) AS \"comment_count\" FROM comments GROUP BY comments.entry_id ) comment_counts ON comment_counts.entry_id = entries.entry_id ");
            queryStringBuilder.append("FULL OUTER JOIN (SELECT entries_files.entry_id, COUNT(entries_files.entry_id) AS \"file_count\" FROM entries_files GROUP BY entries_files.entry_id ) file_counts ON file_counts.entry_id = entries.entry_id ");
            queryStringBuilder.append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date >= ? ELSE true END) ");
            queryStringBuilder.append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date < ? ELSE true END)");

            PreparedStatement preparedStatement = connection.prepareStatement(queryStringBuilder.toString());
            int parameterIndex = 1;

            preparedStatement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());
            preparedStatement.setTimestamp(parameterIndex++, endDate, Calendar.getInstance());

            return(DbServer.getPostgreSQLCachedResultSet(preparedStatement.executeQuery()));
        }
        finally { connection.close(); }
    }

    

    public static String[] getAllEntriesSubjects() throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        
        try {
            // initcap runs before DISTINCT, so "beam loss" and "BEAM LOSS" both collapse to "Beam
            // Loss".
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT DISTINCT initcap(entries.subject) AS \"subject\" FROM entries WHERE entries.subject IS NOT NULL ORDER BY subject ASC");
            
            CachedResultSet cachedResultSet = DbServer.getPostgreSQLCachedResultSet(preparedStatement.executeQuery());
            
            return (cachedResultSet.toArray("subject", new String[cachedResultSet.getRowCount()]));
        }
        finally {
            connection.close();
        }
    }

    
    public static String[] searchEntriesSubjects(String input) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");

        try {
            // plainto_tsquery treats the input as plain words, so operators in it are not
            // interpreted. DISTINCT covers both subject and rank, so the same subject can appear
            // more than once among the ten results.
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT DISTINCT initcap(entries.subject) AS \"subject\", ts_rank_cd(entries.subject_vector, query) AS \"rank\" FROM entries, plainto_tsquery(?) query WHERE query @@ entries.subject_vector AND entries.subject IS NOT NULL ORDER BY rank DESC LIMIT 10");
            
            preparedStatement.setString(1, input);

            CachedResultSet cachedResultSet = DbServer.getPostgreSQLCachedResultSet(preparedStatement.executeQuery());
            
            return (cachedResultSet.toArray("subject", new String[cachedResultSet.getRowCount()]));
        }
        finally {
            connection.close();
        }
    }
    
}
