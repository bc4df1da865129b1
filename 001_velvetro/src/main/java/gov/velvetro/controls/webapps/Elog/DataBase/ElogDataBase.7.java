package gov.velvetro.controls.webapps.Elog.DataBase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Read-side queries for the elog PostgreSQL database. Each method opens its own "elog" connection
 * and closes it before returning, so no connection outlives a call.
 */
public class ElogDataBase implements DbServer.Constants {

	// Searches entries with optional filters; a null filter matches every entry.
	@Deprecated
	public static ElogEntry[] getEntriesOld(Timestamp createdAfter, Timestamp createdBefore, Integer[] entryIds, Integer[] creatorIds, Integer[] logIds, String[] logNames, Integer[] categoryIds, String[] categoryNames, Integer[] authorIds, String[] authorNames, Integer[] coAuthorIds, String[] coAuthorNames, String[] subjects, String search, Boolean isImportant, Integer limit, Integer offset, String sortOrder, String sortBy, Boolean isMemo) throws SQLException {
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try {
			// Only "ASC" or "DESC" can reach the concatenated ORDER BY; any other value, including
			// null, becomes "DESC".
			String order = sortOrder == null || (!sortOrder.equalsIgnoreCase("DESC") && !sortOrder.equalsIgnoreCase("ASC")) ? "DESC" : sortOrder;
			// Each filter is a CASE that falls back to true, so an unused filter drops out of the
			// WHERE clause. COUNT(*) OVER() gives every row the total match count before LIMIT and
			// OFFSET apply. The "Modified date" join only adds a max_modified_date column per
			// entry. Placeholder order here must match the binding sequence below exactly; any new
			// filter needs its SQL and its bindings added at the same position.
			PreparedStatement select = connection.prepareStatement("SELECT COUNT(*) OVER() AS \"count\", * FROM entries " + ((sortBy != null && "Modified date".equalsIgnoreCase(sortBy)) ? "LEFT JOIN (SELECT entry_id, MAX(modified_date) AS \"max_modified_date\" FROM comments GROUP BY entry_id) AS \"entries_comments_modified_date\" ON entries_comments_modified_date.entry_id = entries.entry_id " : "") + "WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date >= ? ELSE true END) AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date < ? ELSE true END) AND (CASE WHEN ?::boolean IS NOT NULL THEN entries.is_important = ? ELSE true END) AND (CASE WHEN ?::boolean IS NOT NULL THEN entries.is_memo = ? ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY(ARRAY[" + StringUtils.repeat("?", ", ", entryIds != null ? entryIds.length : 0) + "]::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_logs WHERE log_id = ANY(ARRAY[" + StringUtils.repeat("?", ", ", logIds != null ? logIds.length : 0) + "]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_logs INNER JOIN logs ON logs.log_id = entries_logs.log_id WHERE lower(log_name) = ANY(ARRAY[" + StringUtils.repeat("lower(?)", ", ", logNames != null ? logNames.length : 0) + "]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_categories WHERE category_id = ANY(ARRAY[" + StringUtils.repeat("?", ", ", categoryIds != null ? categoryIds.length : 0) + "]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_categories INNER JOIN categories ON categories.category_id = entries_categories.category_id WHERE lower(category_name) = ANY(ARRAY[" + StringUtils.repeat("lower(?)", ", ", categoryNames != null ? categoryNames.length : 0) + "]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_users WHERE user_id = ANY(ARRAY[" + StringUtils.repeat("?", ", ", authorIds != null ? authorIds.length : 0) + "]::integer[]) AND entries_users.is_author = true UNION SELECT entry_id FROM comments INNER JOIN comments_users ON comments_users.comment_id = comments.comment_id WHERE user_id = ANY(ARRAY[" + StringUtils.repeat("?", ", ", authorIds != null ? authorIds.length : 0) + "]::integer[]) AND comments_users.is_author = true ))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE lower(user_name) = ANY(ARRAY[" + StringUtils.repeat("lower(?)", ", ", authorNames != null ? authorNames.length : 0) + "]::text[]) AND entries_users.is_author = true UNION SELECT entry_id FROM comments INNER JOIN comments_users ON comments_users.comment_id = comments.comment_id INNER JOIN users ON users.user_id = comments_users.user_id WHERE lower(user_name) = ANY(ARRAY[" + StringUtils.repeat("lower(?)", ", ", authorNames != null ? authorNames.length : 0) + "]::text[]) AND comments_users.is_author = true ))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_users WHERE user_id = ANY(ARRAY[" + StringUtils.repeat("?", ", ", coAuthorIds != null ? coAuthorIds.length : 0) + "]::integer[]) AND entries_users.is_author = false UNION SELECT entry_id FROM comments INNER JOIN comments_users ON comments_users.comment_id = comments.comment_id WHERE user_id = ANY(ARRAY[" + StringUtils.repeat("?", ", ", coAuthorIds != null ? coAuthorIds.length : 0) + "]::integer[]) AND comments_users.is_author = false ))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE lower(user_name) = ANY(ARRAY[" + StringUtils.repeat("lower(?)", ", ", coAuthorNames != null ? coAuthorNames.length : 0) + "]::text[]) AND entries_users.is_author = false UNION SELECT entry_id FROM comments INNER JOIN comments_users ON comments_users.comment_id = comments.comment_id INNER JOIN users ON users.user_id = comments_users.user_id WHERE lower(user_name) = ANY(ARRAY[" + StringUtils.repeat("lower(?)", ", ", coAuthorNames != null ? coAuthorNames.length : 0) + "]::text[]) AND comments_users.is_author = false ))::integer[]) ELSE true END) AND (CASE WHEN ?::integer > 0 THEN entries.entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM entries WHERE lower(entries.subject) = ANY(ARRAY[" + StringUtils.repeat("lower(?)", ", ", subjects != null ? subjects.length : 0) + "]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) AND (CASE WHEN ?::text IS NOT NULL THEN entries.entry_id IN (SELECT entry_id FROM entries WHERE text ~* ? GROUP BY entry_id) OR entries.entry_id IN (SELECT entry_id FROM entries WHERE subject ~* ? GROUP BY entry_id) OR entries.entry_id IN (SELECT entry_id FROM comments WHERE text ~* ? GROUP BY entry_id) OR entries.entry_id IN (SELECT entry_id FROM entries_files WHERE caption ~* ? GROUP BY entry_id) OR entries.entry_id IN (SELECT entry_id FROM entries_files INNER JOIN files ON files.file_id = entries_files.file_id WHERE file_name ~* ? GROUP BY entry_id) OR entries.entry_id IN (SELECT entry_id FROM comments INNER JOIN comments_files ON comments_files.comment_id = comments.comment_id WHERE caption ~* ? GROUP BY entry_id) OR entries.entry_id IN (SELECT entry_id FROM comments INNER JOIN comments_files ON comments_files.comment_id = comments.comment_id INNER JOIN files ON files.file_id = comments_files.file_id WHERE file_name ~* ? GROUP BY entry_id) ELSE true END) ORDER BY entries.creation_date " + (order != null ? order : "DESC") + " LIMIT (CASE WHEN ?::integer >= 0 AND ?::integer <= 250 THEN ? ELSE 100 END) OFFSET (CASE WHEN ?::integer >= 0 THEN ? ELSE 0 END)");
			// The parameter index runs through all placeholders in SQL order. The array filters
			// add a variable number, so positions are only known by counting as they are bound.
			int i = 1;
			// Scalar filters are bound twice: once for the IS NOT NULL test and once for the
			// comparison. createdAfter is inclusive and createdBefore is exclusive. The Calendar
			// makes the driver use the JVM's default time zone.
			select.setTimestamp(i++, createdAfter, Calendar.getInstance());
			select.setTimestamp(i++, createdAfter, Calendar.getInstance());
			select.setTimestamp(i++, createdBefore, Calendar.getInstance());
			select.setTimestamp(i++, createdBefore, Calendar.getInstance());
			select.setObject(i++, isImportant, Types.BOOLEAN);
			select.setObject(i++, isImportant, Types.BOOLEAN);
			select.setObject(i++, isMemo, Types.BOOLEAN);
			select.setObject(i++, isMemo, Types.BOOLEAN);
			// For array filters, a count is bound first and then one value per element. A null
			// array binds count 0 and its ARRAY[] has no placeholders, so the filter is skipped.
			// An empty array also gives count 0 and matches everything, not nothing. A null
			// element throws NullPointerException when it is unboxed for setInt.
			if (entryIds != null) {
				select.setInt(i++, entryIds.length);
				for (Integer id : entryIds) {
					select.setInt(i++, id);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (logIds != null) {
				select.setInt(i++, logIds.length);
				for (Integer id : logIds) {
					select.setInt(i++, id);
				}
			} else {
				select.setInt(i++, 0);
			}
			// Name filters compare case-insensitively, because both the column and each bound
			// value are lowercased in SQL.
			if (logNames != null) {
				select.setInt(i++, logNames.length);
				for (String name : logNames) {
					select.setString(i++, name);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (categoryIds != null) {
				select.setInt(i++, categoryIds.length);
				for (Integer id : categoryIds) {
					select.setInt(i++, id);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (categoryNames != null) {
				select.setInt(i++, categoryNames.length);
				for (String name : categoryNames) {
					select.setString(i++, name);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (authorIds != null) {
				select.setInt(i++, authorIds.length);
				for (Integer id : authorIds) {
					select.setInt(i++, id);
				}
				// Author ids appear twice in the SQL, once for entry authors and once for comment
				// authors. The whole list is therefore bound a second time. For example, two ids
				// use one count and four value slots.
				for (Integer id : authorIds) {
					select.setInt(i++, id);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (authorNames != null) {
				select.setInt(i++, authorNames.length);
				for (String name : authorNames) {
					select.setString(i++, name);
				}
				// Second copy of the names, for the comment-author half of the UNION.
				for (String name : authorNames) {
					select.setString(i++, name);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (coAuthorIds != null) {
				select.setInt(i++, coAuthorIds.length);
				for (Integer id : coAuthorIds) {
					select.setInt(i++, id);
				}
				for (Integer id : coAuthorIds) {
					select.setInt(i++, id);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (coAuthorNames != null) {
				select.setInt(i++, coAuthorNames.length);
				for (String name : coAuthorNames) {
					select.setString(i++, name);
				}
				for (String name : coAuthorNames) {
					select.setString(i++, name);
				}
			} else {
				select.setInt(i++, 0);
			}
			if (subjects != null) {
				select.setInt(i++, subjects.length);
				for (String subject : subjects) {
					select.setString(i++, subject);
				}
			} else {
				select.setInt(i++, 0);
			}
			// Search is bound eight times: once for the null test and once for each of the seven
			// ~* matches. Those cover entry text, subject, comment text, and captions and file
			// names on both entries and comments. The value is used as a case-insensitive regular
			// expression, so metacharacters in it are interpreted.
			select.setString(i++, search);
			select.setString(i++, search);
			select.setString(i++, search);
			select.setString(i++, search);
			select.setString(i++, search);
			select.setString(i++, search);
			select.setString(i++, search);
			select.setString(i++, search);
			// Limit is bound three times, for two range checks and the value. A limit in 0..250 is
			// used as given. A null or out-of-range limit makes the CASE fall to 100; for example,
			// 500 gives 100.
			select.setObject(i++, limit, Types.INTEGER);
			select.setObject(i++, limit, Types.INTEGER);
			select.setObject(i++, limit, Types.INTEGER);
			// A null or negative offset falls to 0.
			select.setObject(i++, offset, Types.INTEGER);
			select.setObject(i++, offset, Types.INTEGER);
			ResultSet rs = select.executeQuery();
			// Rows are copied into a cached result set before the finally block closes the
			// connection.
			return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(rs)).toEntries();
		} finally {
			connection.close();
		}
	}
	
	
	public static ElogUser[] getEntriesAuthors(Integer[] entryIds) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try
		{
			// Only rows flagged as author and not co-author are returned. Sorting by entry first
			// keeps each entry's users adjacent, ordered by last name and then first name.
			PreparedStatement select = connection.prepareStatement("SELECT * FROM entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE entries_users.is_author = true AND entries_users.is_co_author = false AND entries_users.entry_id = ANY (?::integer[]) ORDER BY entries_users.entry_id DESC, users.last_name ASC, users.first_name ASC");
			// A null id list becomes an empty array, so ANY matches nothing and no rows are
			// returned.
			select.setArray(1, connection.createArrayOf("integer", entryIds != null ? entryIds : new Integer[] {}));
			ResultSet rs = select.executeQuery();
			// The return value is computed before the finally block runs, so the rows are read
			// while the connection is still open.
			return new ElogResultSet(rs).toUsers();
		}
		finally
		{
			connection.close();
		}
	}
	
	
	public static ElogUser[] getEntriesCoAuthors(Integer[] entryIds) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try
		{
			// This is the reverse of the author query: rows flagged as co-author and not author.
			PreparedStatement select = connection.prepareStatement("SELECT * FROM entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE entries_users.is_author = false AND entries_users.is_co_author = true AND entries_users.entry_id = ANY (?::integer[]) ORDER BY entries_users.entry_id DESC, users.last_name ASC, users.first_name ASC");
			select.setArray(1, connection.createArrayOf("integer", entryIds != null ? entryIds : new Integer[] {}));
			ResultSet rs = select.executeQuery();
			return new ElogResultSet(rs).toUsers();
		}
		finally
		{
			connection.close();
		}
	}
	
	
	public static ElogCategory[] getEntriesCategories(Integer[] entryIds) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try
		{
			PreparedStatement select = connection.prepareStatement("SELECT * FROM entries_categories INNER JOIN categories ON categories.category_id = entries_categories.category_id WHERE entries_categories.entry_id = ANY (?::integer[]) ORDER BY entries_categories.entry_id DESC, categories.category_name ASC");
			select.setArray(1, connection.createArrayOf("integer", entryIds != null ? entryIds : new Integer[] {}));
			ResultSet rs = select.executeQuery();
			return new ElogResultSet(rs).toCategories();
		}
		finally
		{
			connection.close();
		}
	}
	
	
	public static ElogComment[] getEntriesComments(Integer[] entryIds) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try
		{
			// Comments for one entry come out together, oldest first.
			PreparedStatement select = connection.prepareStatement("SELECT * FROM comments WHERE comments.entry_id = ANY (?::integer[]) ORDER BY comments.entry_id DESC, comments.creation_date ASC");
			select.setArray(1, connection.createArrayOf("integer", entryIds != null ? entryIds : new Integer[] {}));
			ResultSet rs = select.executeQuery();
			return new ElogResultSet(rs).toComments();
		}
		finally
		{
			connection.close();
		}
	}
	
	
	public static ElogFile[] getEntriesFiles(Integer[] entryIds) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try
		{
			// Captions come from the entry-file link, not the file row. ordering keeps attachments
			// in their stored sequence within each entry.
			PreparedStatement select = connection.prepareStatement("SELECT entries_files.entry_id, files.file_id, files.file_name, files.mime_type, files.size, files.is_imported, entries_files.caption FROM entries_files INNER JOIN files ON files.file_id = entries_files.file_id WHERE entries_files.entry_id = ANY (?::integer[]) ORDER BY entries_files.entry_id DESC, entries_files.ordering ASC");
			select.setArray(1, connection.createArrayOf("integer", entryIds != null ? entryIds : new Integer[] {}));
			ResultSet rs = select.executeQuery();
			return new ElogResultSet(rs).toFiles();
		}
		finally
		{
			connection.close();
		}
	}
	
	
	public static ElogLog[] getEntriesLogs(Integer[] entryIds) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		try
		{
			PreparedStatement select = connection.prepareStatement("SELECT * FROM entries_logs INNER JOIN logs ON logs.log_id = entries_logs.log_id WHERE entries_logs.entry_id = ANY (?::integer[]) ORDER BY entries_logs.entry_id DESC, logs.log_name ASC");
			select.setArray(1, connection.createArrayOf("integer", entryIds != null ? entryIds : new Integer[] {}));
			ResultSet rs = select.executeQuery();
			return new ElogResultSet(rs).toLogs();
		}
		finally
		{
			connection.close();
		}
	}
}
