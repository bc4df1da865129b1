package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Static PostgreSQL queries against the "elog" database. Methods that open their own connection
 * close it in a finally block, so it is released on success and on SQLException alike.
 */
public class ElogDataBase implements DbServer.Constants {

    /**
     * Returns the files attached to the given comments, grouped by comment id (highest first) and
     * in each comment's stored ordering. A null array is bound as an empty array, which matches no
     * rows.
     */
    public static ElogFile[] getCommentsFiles(Integer[] commentIds) throws SQLException {
        ElogResultSet cachedResultSet;
        Connection connection;
        PreparedStatement preparedStatement;

        String statementText = "SELECT "
                + "comments_files.comment_id, "
                + "files.file_id, "
                + "files.file_name, "
                + "files.mime_type, "
                + "files.size, "
                + "files.is_imported, "
                + "comments_files.caption "
                + "FROM "
                + "comments_files "
                + "INNER JOIN files ON files.file_id = comments_files.file_id "
                + "WHERE "
                + "comments_files.comment_id = ANY (?::integer[]) "
                + "ORDER BY comments_files.comment_id DESC, comments_files.ordering ASC";

        connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            preparedStatement = connection.prepareStatement(statementText);
            preparedStatement.setArray(1, connection.createArrayOf("integer",
                    commentIds != null ? commentIds : new Integer[0]));
            cachedResultSet = new ElogResultSet(preparedStatement.executeQuery());

            // The conversion runs inside the try, before the finally closes the connection.
            return cachedResultSet.toFiles();
        } finally {
            connection.close();
        }
    }

    /**
     * Latest change time over all comments of the given entries, taking the later of creation_date
     * and modified_date for each comment. Returns the epoch (Timestamp(0)) when no comment
     * matches. A null array throws NullPointerException in the loop.
     */
    public static Timestamp getCommentsModifiedDate(Integer[] entryIds) throws SQLException, ParseException {
        Boolean next;
        CachedResultSet cachedResultSet;
        StringBuilder statementText;
        // The IN list is seeded with -1 so an empty entryIds still yields valid SQL, "IN (-1)".
        // For ids {5, 9} the clause reads "IN (-1, 5, 9)".
        statementText = new StringBuilder("SELECT MAX(CASE WHEN comments"
                + ".creation_date > comments"
                + ".modified_date THEN comments"
                + ".creation_date ELSE comments"
                + ".modified_date END) AS \"max_date\" "
                + "FROM "
                + "comments "
                + "WHERE "
                + "comments.entry_id IN (-1");
        for (Integer entryId : entryIds) {
            statementText.append(", ").append(entryId);
        }
        statementText.append(")");
        cachedResultSet = DbServer.getPostgreSQLServer("elog").executeQuery(
                "elog", statementText.toString());
        next = cachedResultSet.next();
        // MAX over zero rows gives one row holding NULL, so the null check below is what produces
        // the epoch fallback.
        if (next) {
            return (cachedResultSet.getString("max_date") != null)
                    ? cachedResultSet.getTimestamp("max_date")
                    : new Timestamp(0);
        }

        return new Timestamp(0);
    }

    /**
     * Comment counts, text sizes and two percentages rounded to 2 places, e.g. 3 modified out of 8
     * gives 37.50. The start bound is inclusive and the end bound exclusive. A null bound removes
     * that side of the range.
     */
    public static CachedResultSet getCommentsStatistics(
            Timestamp startDate, Timestamp endDate) throws SQLException {
        Connection connection;
        PreparedStatement preparedStatement;
        StringBuilder statementText;
        int count = 1;
        statementText = new StringBuilder("SELECT "
                + "COUNT(comments.*) AS \"count\", "
                + "SUM(char_length(comments.text)) AS \"total_text_size\", "
                + "AVG(char_length(comments.text)) AS \"average_text_size\", "
                + "ROUND((100.0 * (SUM(CASE WHEN comments.creation_date != "
                + "comments.modified_date THEN 1 ELSE 0 END)::float)/(COUNT(comments.*)::float))::numeric, 2) "
                + "AS \"modified_percentage\", "
                + "ROUND((100.0 * (SUM(CASE WHEN comments.comment_id IN "
                + "(SELECT DISTINCT comments_files.comment_id FROM comments_files) THEN 1 ELSE 0 END)::float)/"
                + "(COUNT(comments.*)::float))::numeric, 2) "
                + "AS \"files_percentage\" "
                + "FROM "
                + "comments "
                + "WHERE "
                + "(CASE WHEN ?::timestamp with time "
                + "zone IS NOT NULL THEN comments"
                + ".creation_date >= ? ELSE true END) "
                + "AND (CASE WHEN ?::timestamp with time "
                + "zone IS NOT NULL THEN comments"
                + ".creation_date < ? ELSE true END)");
        connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            preparedStatement = connection.prepareStatement(statementText.toString());
            // Each date is bound twice: once for the NULL test in its CASE and once for the
            // comparison. The order start, start, end, end must follow the placeholders.
            preparedStatement.setTimestamp(count++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(count++, startDate, Calendar.getInstance());
            preparedStatement.setTimestamp(count++, endDate, Calendar.getInstance());
            preparedStatement.setTimestamp(count++, endDate, Calendar.getInstance());

            return DbServer.getPostgreSQLCachedResultSet(preparedStatement.executeQuery());
        } finally {
            connection.close();
        }
    }

    /**
     * Participants exclude authors and co-authors. Rows are ordered by comment id descending, then
     * last and first name. A null array matches nothing.
     */
    public static ElogUser[] getCommentsParticipants(Integer[] commentIds) throws SQLException {
        ElogResultSet cachedResultSet;
        Connection connection;
        PreparedStatement preparedStatement;

        String statementText = "SELECT "
                + "* "
                + "FROM "
                + "comments_users "
                + "INNER JOIN users ON users.user_id = comments_users.user_id "
                + "WHERE "
                + "comments_users.is_author = false "
                + "AND comments_users.is_co_author = false "
                + "AND comments_users.comment_id = ANY (?::integer[]) "
                + "ORDER BY comments_users.comment_id DESC, users.last_name ASC, users.first_name ASC";

        connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            preparedStatement = connection.prepareStatement(statementText);
            preparedStatement.setArray(1, connection.createArrayOf("integer",
                    commentIds != null ? commentIds : new Integer[0]));
            cachedResultSet = new ElogResultSet(preparedStatement.executeQuery());

            return cachedResultSet.toUsers();
        } finally {
            connection.close();
        }
    }

    public static ElogUser[] getCommentParticipants(Integer commentId) throws SQLException {
        return getCommentsParticipants(new Integer[] {commentId});
    }

    /**
     * The same -1 seed keeps the IN list valid when entryIds is empty. Ids are Integer, so only
     * digits, a minus sign or "null" reach the SQL text. A null array throws NullPointerException.
     */
    public static ElogEntry[] getEntries(Integer[] entryIds) throws SQLException {
        ElogResultSet cachedResultSet;
        StringBuilder statementText;
        statementText = new StringBuilder("SELECT "
                + "* "
                + "FROM "
                + "entries "
                + "WHERE "
                + "entries.entry_id IN (-1");

        for (Integer entryId : entryIds) {
            statementText.append(", ").append(entryId);
        }
        statementText.append(") ORDER BY entries.entry_id DESC, entries.creation_date DESC");
        cachedResultSet = new ElogResultSet(DbServer.getPostgreSQLServer("elog").executeQuery(
                "elog", statementText.toString()));

        return cachedResultSet.toEntries();
    }

    // Creates the temporary entries_view; each filter whose array is null is bound as a zero count
    // and therefore skipped by its CASE clause.
    private static void createEntriesView(
            Connection connection,
            Timestamp startDate,
            Timestamp endDate,
            Integer[] ids,
            Integer[] logsIds,
            String[] logsNames,
            Integer[] categoriesIds,
            String[] categoriesNames,
            Integer[] usersIds,
            String[] usersNames,
            String[] subjects,
            String text,
            String ids2,
            Boolean isImportant,
            Integer maxResults,
            Integer firstResult,
            String sortDirection,
            String sortColumn
    ) throws SQLException {
        Integer count = 1;
        PreparedStatement preparedStatement;
        StringBuilder statementText;
        final String dbDirection;

        // Only ASC or DESC, in any case, passes through. Anything else, including null, becomes
        // DESC. This value is concatenated into the SQL rather than bound.
        dbDirection = (sortDirection == null
                 || !(sortDirection.equalsIgnoreCase("DESC") || sortDirection.equalsIgnoreCase("ASC")))
                ? "DESC" : sortDirection;
        statementText = new StringBuilder();
        // Every filter has the form "CASE WHEN ?::integer > 0 THEN ... ANY(ARRAY[?, ?, ...])". The
        // repeat calls emit one placeholder per array element, and the binding code below must
        // supply the count followed by the elements in this same order. With an empty array the
        // count is 0, so it is skipped exactly like null rather than matching nothing.
        statementText.append("CREATE OR REPLACE TEMP VIEW entries_view AS WITH parameters AS (SELECT ")
                .append("?::timestamp with time zone AS \"start_date\", ")
                .append("?::timestamp with time zone AS \"end_date\", ")
                .append("?::boolean AS \"is_important\") SELECT * FROM entries LEFT JOIN ")
                .append("(SELECT entry_id, MAX(modified_date) AS \"max_modified_date\" ")
                .append("FROM comments GROUP BY entry_id) AS \"entries_comments_modified_date\" ON ")
                .append("entries_comments_modified_date.entry_id = entries.entry_id WHERE ")
                .append("(CASE WHEN parameters.start_date IS NOT NULL THEN ")
                .append("entries.creation_date >= parameters.start_date ELSE true END) ")
                .append("AND (CASE WHEN parameters.end_date IS NOT NULL THEN")
                .append(" entries.creation_date < parameters.end_date ELSE true END) ")
                .append("AND (CASE WHEN parameters.is_important IS NOT NULL THEN ")
                .append("entries.is_important = parameters.is_important ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY(ARRAY[")
                .append(StringUtils.repeat("?", ", ", ids != null ? ids.length : 0))
                .append("]::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY((")
                .append("SELECT ARRAY(SELECT entry_id FROM ").append("entries_logs")
                .append(" WHERE log_id = ANY(ARRAY[")
                .append(StringUtils.repeat("?", ", ", logsIds != null ? logsIds.length : 0))
                .append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY((")
                .append("SELECT ARRAY(SELECT entry_id FROM ").append("entries_logs")
                .append(" INNER JOIN ").append("logs")
                .append(" ON ").append("logs").append(".log_id = ")
                .append("entries_logs").append(".log_id")
                .append(" WHERE lower(log_name) = ANY(ARRAY[")
                .append(StringUtils.repeat("lower(?)", ", ", logsNames != null ? logsNames.length : 0))
                .append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY((")
                .append("SELECT ARRAY(SELECT entry_id FROM ").append("entries_categories")
                .append(" WHERE category_id = ANY(ARRAY[")
                .append(StringUtils.repeat("?", ", ", categoriesIds != null ? categoriesIds.length : 0))
                .append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY((")
                .append("SELECT ARRAY(SELECT entry_id FROM ").append("entries_categories")
                .append(" INNER JOIN ").append("categories")
                .append(" ON ").append("categories").append(".category_id = ")
                .append("entries_categories").append(".category_id")
                .append(" WHERE lower(category_name) = ANY(ARRAY[")
                .append(StringUtils.repeat("lower(?)", ", ", categoriesNames != null ? categoriesNames.length : 0))
                .append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY((")
                .append("SELECT ARRAY(SELECT entry_id FROM ").append("entries_users")
                .append(" WHERE user_id = ANY(ARRAY[")
                .append(StringUtils.repeat("?", ", ", usersIds != null ? usersIds.length : 0))
                .append("]::integer[]) UNION ")
                .append("SELECT entry_id FROM ").append("comments")
                .append(" INNER JOIN ").append("comments_users")
                .append(" ON ").append("comments_users").append(".comment_id = ")
                .append("comments").append(".comment_id")
                .append(" WHERE user_id = ANY(ARRAY[")
                .append(StringUtils.repeat("?", ", ", usersIds != null ? usersIds.length : 0))
                .append("]::integer[]) ))::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY((")
                .append("SELECT ARRAY(SELECT entry_id FROM ").append("entries_users")
                .append(" INNER JOIN ").append("users")
                .append(" ON ").append("users").append(".user_id = ")
                .append("entries_users").append(".user_id")
                .append(" WHERE lower(user_name) = ANY(ARRAY[")
                .append(StringUtils.repeat("lower(?)", ", ", usersNames != null ? usersNames.length : 0))
                .append("]::text[]) UNION ")
                .append("SELECT entry_id FROM ").append("comments")
                .append(" INNER JOIN ").append("comments_users")
                .append(" ON ").append("comments_users").append(".comment_id = ")
                .append("comments").append(".comment_id")
                .append(" INNER JOIN ").append("users")
                .append(" ON ").append("users").append(".user_id = ")
                .append("comments_users").append(".user_id")
                .append(" WHERE lower(user_name) = ANY(ARRAY[")
                .append(StringUtils.repeat("lower(?)", ", ", usersNames != null ? usersNames.length : 0))
                .append("]::text[]) ))::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::integer > 0 THEN ")
                .append("entries").append(".entry_id = ANY((")
                .append("SELECT ARRAY(SELECT entry_id FROM ").append("entries")
                .append(" WHERE lower(").append("entries").append(".subject) = ANY(ARRAY[")
                .append(StringUtils.repeat("lower(?)", ", ", subjects != null ? subjects.length : 0))
                .append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ")
                .append("AND (CASE WHEN ?::text IS NOT NULL THEN ")
                .append("entries").append(".entry_id IN (")
                .append("SELECT entry_id FROM ").append("entries")
                .append(" WHERE text ~* ? GROUP BY entry_id) OR ")
                .append("entries").append(".entry_id IN (")
                .append("SELECT entry_id FROM ").append("entries")
                .append(" WHERE subject ~* ? GROUP BY entry_id) OR ")
                .append("entries").append(".entry_id IN (")
                .append("SELECT entry_id FROM ").append("comments")
                .append(" WHERE text ~* ? GROUP BY entry_id) OR ")
                .append("entries").append(".entry_id IN (")
                .append("SELECT entry_id FROM ").append("entries_files")
                .append(" WHERE caption ~* ? GROUP BY entry_id) OR ")
                .append("entries").append(".entry_id IN (")
                .append("SELECT entry_id FROM ").append("entries_files")
                .append(" INNER JOIN ").append("files")
                .append(" ON ").append("files").append(".file_id = ")
                .append("entries_files").append(".file_id")
                .append(" WHERE file_name ~* ? GROUP BY entry_id) OR ")
                .append("entries").append(".entry_id IN (")
                .append("SELECT entry_id FROM ").append("comments")
                .append(" INNER JOIN ").append("comments_files")
                .append(" ON ").append("comments_files").append(".comment_id = ").append("comments").append(".comment_id")
                .append(" WHERE caption ~* ? GROUP BY entry_id) OR ")
                .append("entries").append(".entry_id IN (")
                .append("SELECT entry_id FROM ").append("comments")
                .append(" INNER JOIN ").append("comments_files")
                .append(" ON ").append("comments_files").append(".comment_id = ").append("comments").append(".comment_id")
                .append(" INNER JOIN ").append("files")
                .append(" ON ").append("files").append(".file_id = ")
                .append("comments_files").append(".file_id")
                .append(" WHERE file_name ~* ? GROUP BY entry_id) ELSE true END) ")
                .append("ORDER BY ").append("entries").append(".creation_date ")
                .append(dbDirection != null ? dbDirection : "DESC")
                .append(" LIMIT (CASE WHEN ?::integer >= 0 AND ")
                .append("?::integer <= 250 THEN ?")
                .append(" ELSE 100 END)")
                .append(" OFFSET (CASE WHEN ?::integer >= 0 THEN ?")
                .append(" ELSE 0 END)")
        ;
        // count is the running 1-based parameter index. Any placeholder added to the text above
        // needs a matching bind at the same position here.
        preparedStatement = connection.prepareStatement(statementText.toString());
        preparedStatement.setTimestamp(count++, startDate, Calendar.getInstance());
        preparedStatement.setTimestamp(count++, endDate, Calendar.getInstance());
        preparedStatement.setObject(count++, isImportant, Types.BOOLEAN);
        // An element that is null throws NullPointerException when unboxed for setInt. The same
        // applies to the other Integer arrays.
        if (ids != null) {
            preparedStatement.setInt(count++, ids.length);
            for (Integer id : ids) {
                preparedStatement.setInt(count++, id);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        if (logsIds != null) {
            preparedStatement.setInt(count++, logsIds.length);
            for (Integer logId : logsIds) {
                preparedStatement.setInt(count++, logId);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        if (logsNames != null) {
            preparedStatement.setInt(count++, logsNames.length);
            for (String logName : logsNames) {
                preparedStatement.setString(count++, logName);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        if (categoriesIds != null) {
            preparedStatement.setInt(count++, categoriesIds.length);
            for (Integer categoryId : categoriesIds) {
                preparedStatement.setInt(count++, categoryId);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        if (categoriesNames != null) {
            preparedStatement.setInt(count++, categoriesNames.length);
            for (String categoryName : categoriesNames) {
                preparedStatement.setString(count++, categoryName);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        // User ids appear in two placeholder lists, one for entries_users and one for comment
        // participants, so they are bound twice. For 2 ids that is 1 count plus 4 values.
        if (usersIds != null) {
            preparedStatement.setInt(count++, usersIds.length);
            for (Integer userId : usersIds) {
                preparedStatement.setInt(count++, userId);
            }
            for (Integer userId : usersIds) {
                preparedStatement.setInt(count++, userId);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        // The same doubling applies to user names. Names and the other string filters are lowered
        // on both sides, so matching ignores case.
        if (usersNames != null) {
            preparedStatement.setInt(count++, usersNames.length);
            for (String userName : usersNames) {
                preparedStatement.setString(count++, userName);
            }
            for (String userName : usersNames) {
                preparedStatement.setString(count++, userName);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        if (subjects != null) {
            preparedStatement.setInt(count++, subjects.length);
            for (String subject: subjects) {
                preparedStatement.setString(count++, subject);
            }
        }
        else {
            preparedStatement.setInt(count++, 0);
        }
        // One bind for the NULL test, then seven for the ~* matches: entry text, subject, comment
        // text, entry file caption, entry file name, comment file caption and comment file name.
        // ~* is a case-insensitive POSIX regular expression, so characters such as '.' or '(' in
        // text act as regex syntax. A null text skips the whole clause.
        preparedStatement.setString(count++, text);
        preparedStatement.setString(count++, text);
        preparedStatement.setString(count++, text);
        preparedStatement.setString(count++, text);
        preparedStatement.setString(count++, text);
        preparedStatement.setString(count++, text);
        preparedStatement.setString(count++, text);
        preparedStatement.setString(count++, text);
        // These three binds feed "LIMIT CASE WHEN x >= 0 AND x <= 250 THEN x ELSE 100". For
        // example, 40 gives 40, while 500, -1 or null give 100. Null falls to ELSE because the
        // comparison yields NULL.
        preparedStatement.setObject(count++, maxResults, Types.INTEGER);
        preparedStatement.setObject(count++, maxResults, Types.INTEGER);
        preparedStatement.setObject(count++, maxResults, Types.INTEGER);
        // These two binds feed "OFFSET CASE WHEN x >= 0 THEN x ELSE 0", so a negative or null
        // offset becomes 0.
        preparedStatement.setObject(count++, firstResult, Types.INTEGER);
        preparedStatement.setObject(count++, firstResult, Types.INTEGER);
        // executeUpdate is used because CREATE VIEW returns no result set.
        preparedStatement.executeUpdate();
    }

}
