package gov.velvetro.controls.webapps.Elog.DataBase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Static helper that turns one search request into a single PostgreSQL query over the elog tables
 * and returns the matching entries. It picks between a lighter template and a full one, depending
 * on which filters are set.
 */
public class ElogDataBase
implements DbServer.Constants
{
	/**
	 * Runs one entry search. The list parameters follow a naming pattern shown by their binds. EXL
	 * and Exact lists must equal the entry's set. AND lists must all be present (<@). OR lists
	 * need any one to be present (&&). NOR lists must all be absent. A null list or an empty list
	 * means "no filter". A null Boolean or null bound also means "no filter". SortColumn and
	 * SortOrder must not be null, because both are upper-cased unconditionally. Returns one
	 * element per matching entry after LIMIT and OFFSET.
	 */
	public static ElogEntry[] searchEntries(Timestamp StartDate, Timestamp EndDate, Timestamp MinimumCreationDate, Timestamp MaximumCreationDate, Timestamp MinimumModifiedDate, Timestamp MaximumModifiedDate, Boolean IsImportant, Boolean IsMemo, Boolean IsHidden, Boolean IsImported, Boolean IsSaved, Integer[] ORELogIds, Integer[] NORELogIds, Integer[] ORECommentIds, Integer[] NORECommentIds, Integer[] EXLLogIds, Integer[] ANDLLogIds, Integer[] ORLLogIds, Integer[] NORLLogIds, String[] EXLLogNames, String[] ANDLLogNames, String[] ORLLogNames, String[] NORLLogNames, Integer[] EXLCategoryIds, Integer[] ANDCategoryIds, Integer[] ORCategoryIds, Integer[] NORCategoryIds, String[] EXLCategoryNames, String[] ANDCategoryNames, String[] ORCategoryNames, String[] NORCategoryNames, Integer[] EXLAuthorIds, Integer[] ANDAuthorIds, Integer[] ORAuthorIds, Integer[] NORAuthorIds, String[] EXLAuthorNames, String[] ANDAuthorNames, String[] ORAuthorNames, String[] NORAuthorNames, Integer[] EXLCoauthorIds, Integer[] ANDCoauthorIds, Integer[] ORCoauthorIds, Integer[] NORCoauthorIds, String[] EXLCoauthorNames, String[] ANDCoauthorNames, String[] ORCoauthorNames, String[] NORCoauthorNames, Integer[] ExactParticipantIds, Integer[] ANDParticipantIds, Integer[] ORParticipantIds, Integer[] NORParticipantIds, String[] ExactParticipantNames, String[] ANDParticipantNames, String[] ORParticipantNames, String[] NORParticipantNames, Integer[] EXLUserIds, Integer[] ANDUserIds, Integer[] ORUserIds, Integer[] NORUserIds, String[] EXLUserNames, String[] ANDUserNames, String[] ORUserNames, String[] NORUserNames, Integer[] EXLSaverIds, Integer[] ANDSaverIds, Integer[] ORSaverIds, Integer[] NORSaverIds, String[] EXLSaverNames, String[] ANDSaverNames, String[] ORSaverNames, String[] NORSaverNames, Integer[] OREFileIds, Integer[] NFEFileIds, String[] OREFileNames, String[] NFEFileNames, String[] ORESubjects, String[] NORESubjects, String SearchString, Boolean OnContents, Boolean OnComments, Boolean OnAttachments, Boolean RegexSearch, Boolean CaseSensitiveSearch, String SortColumn, String SortOrder, Integer RowLimit, Integer RowOffset, Integer EntryStart, Integer EntryEnd, Integer CommentStart, Integer CommentEnd) throws SQLException
	{
		// A new connection is taken from the "elog" PostgreSQL server on every call, and it
		// belongs to this call alone.
		java.sql.Connection Connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		// Index is the 1-based JDBC parameter position and advances after every bind. The bind
		// calls in each branch must follow the order of the ? markers in that branch's template
		// exactly. The light template has 35 markers and the full one has 92. Adding a condition
		// to the SQL means inserting its bind at the same relative place. Otherwise every later
		// value lands on the wrong marker, and it still casts quietly whenever the types happen to
		// agree.
		int Index = 1;
		
		// The try starts right after the connection is obtained. A failure while building the SQL,
		// creating arrays, binding or executing therefore still reaches the finally block.
		try
		{
			// Assigned in exactly one branch below. The light query is used only when every filter
			// it lacks is null, including IsHidden, IsSaved and SearchString, and SortColumn does
			// not mention SAVE. Only the full query joins the per-entry saver count that a SAVE
			// sort reads. An empty array passed for one of those filters still selects the full
			// query, even though the SQL then ignores it.
			java.sql.PreparedStatement Statement;
			
			// Only the simple filters are set: use the lighter query
			if (NORELogIds == null && NORECommentIds == null && EXLLogIds == null && ANDLLogIds == null && EXLLogNames == null && ANDLLogNames == null && EXLCategoryIds == null && ANDCategoryIds == null && EXLCategoryNames == null && ANDCategoryNames == null && EXLAuthorIds == null && ANDAuthorIds == null && ORAuthorIds == null && NORAuthorIds == null && EXLAuthorNames == null && ANDAuthorNames == null && ORAuthorNames == null && NORAuthorNames == null && EXLCoauthorIds == null && ANDCoauthorIds == null && ORCoauthorIds == null && NORCoauthorIds == null && EXLCoauthorNames == null && ANDCoauthorNames == null && ORCoauthorNames == null && NORCoauthorNames == null && ExactParticipantIds == null && ANDParticipantIds == null && ORParticipantIds == null && NORParticipantIds == null && ExactParticipantNames == null && ANDParticipantNames == null && ORParticipantNames == null && NORParticipantNames == null && EXLUserIds == null && ANDUserIds == null && EXLUserNames == null && ANDUserNames == null && EXLSaverIds == null && ANDSaverIds == null && ORSaverIds == null && NORSaverIds == null && EXLSaverNames == null && ANDSaverNames == null && ORSaverNames == null && NORSaverNames == null && OREFileIds == null && NFEFileIds == null && OREFileNames == null && NFEFileNames == null && NORESubjects == null && SearchString == null && IsHidden == null && IsSaved == null && !SortColumn.toUpperCase().contains("SAVE"))
			{
				// Layout shared by both templates. The variables CTE casts every marker to a fixed
				// type so NULL parameters still have a type. The logic CTE computes the has_*
				// flags once. The main SELECT cross joins both one-row CTEs with entries, so every
				// condition can read them. Each filter is a CASE that yields TRUE when its flag is
				// off, so an unset filter never removes rows.
				String QueryTemplate = "WITH variables AS (" + "SELECT ?::timestamp with time zone AS \"start_date\", ?::timestamp with time zone AS \"end_date\", ?::timestamp with time zone AS \"minimum_creation_date\", ?::timestamp with time zone AS \"maximum_creation_date\", ?::timestamp with time zone AS \"minimum_modified_date\", ?::timestamp with time zone AS \"maximum_modified_date\", ?::boolean AS \"is_important\", ?::boolean AS \"is_memo\", ?::boolean AS \"is_imported\", " +
				"?::integer[] AS \"or_entry_ids\", ?::integer[] AS \"nor_entry_ids\", ?::integer AS \"minimum_entry_id\", ?::integer AS \"maximum_entry_id\", " +
				"?::integer[] AS \"or_comment_ids\", ?::integer[] AS \"nor_comment_ids\", ?::integer AS \"minimum_comment_id\", ?::integer AS \"maximum_comment_id\", " +
				"?::integer[] AS \"or_log_ids\", ?::integer[] AS \"nor_log_ids\", ?::text[] AS \"or_log_names\", ?::text[] AS \"nor_log_names\", " +
				"?::integer[] AS \"or_category_ids\", ?::integer[] AS \"nor_category_ids\", ?::text[] AS \"or_category_names\", ?::text[] AS \"nor_category_names\", " +
				"?::integer[] AS \"or_user_ids\", ?::integer[] AS \"nor_user_ids\", ?::text[] AS \"or_user_names\", ?::text[] AS \"nor_user_names\", " +
				"?::text[] AS \"or_subjects\"), " +
				"logic AS (" +
				"SELECT " +
				"TRUE = (start_date IS NOT NULL)::boolean AS \"has_start_date\", " +
				"TRUE = (end_date IS NOT NULL)::boolean AS \"has_end_date\", " +
				"TRUE = (minimum_creation_date IS NOT NULL)::boolean AS \"has_minimum_creation_date\", " +
				"TRUE = (maximum_creation_date IS NOT NULL)::boolean AS \"has_maximum_creation_date\", " +
				"TRUE = (minimum_modified_date IS NOT NULL)::boolean AS \"has_minimum_modified_date\", " +
				"TRUE = (maximum_modified_date IS NOT NULL)::boolean AS \"has_maximum_modified_date\", " +
				"TRUE = (is_important IS NOT NULL)::boolean AS \"has_is_important\", " +
				"TRUE = (is_memo IS NOT NULL)::boolean AS \"has_is_memo\", " +
				"TRUE = (is_imported IS NOT NULL)::boolean AS \"has_is_imported\", " +
				"TRUE = (or_entry_ids IS NOT NULL AND ARRAY_LENGTH(or_entry_ids, 1) > 0) AS \"has_or_entry_ids\", " +
				"TRUE = (nor_entry_ids IS NOT NULL AND ARRAY_LENGTH(nor_entry_ids, 1) > 0) AS \"has_nor_entry_ids\", " +
				"TRUE = ((or_entry_ids IS NOT NULL AND ARRAY_LENGTH(or_entry_ids, 1) > 0) OR (nor_entry_ids IS NOT NULL AND ARRAY_LENGTH(nor_entry_ids, 1) > 0)) AS \"has_entry_ids\", " +
				"TRUE = (minimum_entry_id IS NOT NULL)::boolean AS \"has_minimum_entry_id\", " +
				"TRUE = (maximum_entry_id IS NOT NULL)::boolean AS \"has_maximum_entry_id\", " +
				"TRUE = (or_comment_ids IS NOT NULL AND ARRAY_LENGTH(or_comment_ids, 1) > 0) AS \"has_or_comment_ids\", " +
				"TRUE = (nor_comment_ids IS NOT NULL AND ARRAY_LENGTH(nor_comment_ids, 1) > 0) AS \"has_nor_comment_ids\", " +
				"TRUE = ((or_comment_ids IS NOT NULL AND ARRAY_LENGTH(or_comment_ids, 1) > 0) OR (nor_comment_ids IS NOT NULL AND ARRAY_LENGTH(nor_comment_ids, 1) > 0)) AS \"has_comment_ids\", " +
				"TRUE = (minimum_comment_id IS NOT NULL)::boolean AS \"has_minimum_comment_id\", " +
				"TRUE = (maximum_comment_id IS NOT NULL)::boolean AS \"has_maximum_comment_id\", " +
				"TRUE = (or_log_ids IS NOT NULL AND ARRAY_LENGTH(or_log_ids, 1) > 0) AS \"has_or_log_ids\", " +
				"TRUE = (nor_log_ids IS NOT NULL AND ARRAY_LENGTH(nor_log_ids, 1) > 0) AS \"has_nor_log_ids\", " +
				"TRUE = ((or_log_ids IS NOT NULL AND ARRAY_LENGTH(or_log_ids, 1) > 0) OR (nor_log_ids IS NOT NULL AND ARRAY_LENGTH(nor_log_ids, 1) > 0)) AS \"has_log_ids\", " +
				"TRUE = (or_log_names IS NOT NULL AND ARRAY_LENGTH(or_log_names, 1) > 0) AS \"has_or_log_names\", " +
				"TRUE = (nor_log_names IS NOT NULL AND ARRAY_LENGTH(nor_log_names, 1) > 0) AS \"has_nor_log_names\", " +
				"TRUE = ((or_log_names IS NOT NULL AND ARRAY_LENGTH(or_log_names, 1) > 0) OR (nor_log_names IS NOT NULL AND ARRAY_LENGTH(nor_log_names, 1) > 0)) AS \"has_log_names\", " +
				"TRUE = (or_category_ids IS NOT NULL AND ARRAY_LENGTH(or_category_ids, 1) > 0) AS \"has_or_category_ids\", " +
				"TRUE = (nor_category_ids IS NOT NULL AND ARRAY_LENGTH(nor_category_ids, 1) > 0) AS \"has_nor_category_ids\", " +
				"TRUE = ((or_category_ids IS NOT NULL AND ARRAY_LENGTH(or_category_ids, 1) > 0) OR (nor_category_ids IS NOT NULL AND ARRAY_LENGTH(nor_category_ids, 1) > 0)) AS \"has_category_ids\", " +
				"TRUE = (or_category_names IS NOT NULL AND ARRAY_LENGTH(or_category_names, 1) > 0) AS \"has_or_category_names\", " +
				"TRUE = (nor_category_names IS NOT NULL AND ARRAY_LENGTH(nor_category_names, 1) > 0) AS \"has_nor_category_names\", " +
				"TRUE = ((or_category_names IS NOT NULL AND ARRAY_LENGTH(or_category_names, 1) > 0) OR (nor_category_names IS NOT NULL AND ARRAY_LENGTH(nor_category_names, 1) > 0)) AS \"has_category_names\", " +
				"TRUE = (or_user_ids IS NOT NULL AND ARRAY_LENGTH(or_user_ids, 1) > 0) AS \"has_or_user_ids\", " +
				"TRUE = (nor_user_ids IS NOT NULL AND ARRAY_LENGTH(nor_user_ids, 1) > 0) AS \"has_nor_user_ids\", " +
				"TRUE = ((or_user_ids IS NOT NULL AND ARRAY_LENGTH(or_user_ids, 1) > 0) OR (nor_user_ids IS NOT NULL AND ARRAY_LENGTH(nor_user_ids, 1) > 0)) AS \"has_user_ids\", " +
				"TRUE = (or_user_names IS NOT NULL AND ARRAY_LENGTH(or_user_names, 1) > 0) AS \"has_or_user_names\", " +
				"TRUE = (nor_user_names IS NOT NULL AND ARRAY_LENGTH(nor_user_names, 1) > 0) AS \"has_nor_user_names\", " +
				"TRUE = ((or_user_names IS NOT NULL AND ARRAY_LENGTH(or_user_names, 1) > 0) OR (nor_user_names IS NOT NULL AND ARRAY_LENGTH(nor_user_names, 1) > 0)) AS \"has_user_names\", " +
				"TRUE = (or_subjects IS NOT NULL AND ARRAY_LENGTH(or_subjects, 1) > 0) AS \"has_or_subjects\" " +
				"FROM variables) " +
				"SELECT COUNT(entries.entry_id) OVER() AS \"count\", entries.* " +
				"FROM variables, logic, entries " +
				"LEFT JOIN (SELECT entry_id, MAX(modified_date) AS \"max_modified_date\", ARRAY_AGG(CAST(comments.comment_id AS integer) ORDER BY comments.comment_id ASC) AS \"comment_ids\" FROM comments GROUP BY entry_id) AS \"entries_comments_ids_dates\" ON entries_comments_ids_dates.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_logs.log_id AS integer) ORDER BY entries_logs.log_id ASC) AS \"log_ids\", ARRAY_AGG(CAST(logs.log_name AS text) ORDER BY logs.log_name DESC) AS \"log_names\" FROM logic, entries_logs INNER JOIN logs ON logs.log_id = entries_logs.log_id WHERE logic.has_log_ids OR logic.has_log_names GROUP BY entry_id) as \"entries_log_ids_names\" ON entries_log_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_categories.category_id AS integer) ORDER BY entries_categories.category_id ASC) AS \"category_ids\", ARRAY_AGG(CAST(categories.category_name AS text) ORDER BY categories.category_name DESC) AS \"category_names\" FROM logic, entries_categories INNER JOIN categories ON categories.category_id = entries_categories.category_id WHERE logic.has_category_ids OR logic.has_category_names GROUP BY entry_id) as \"entries_category_ids_names\" ON entries_category_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_users.user_id AS integer) ORDER BY entries_users.user_id ASC) AS \"user_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"user_names\" FROM logic, entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE logic.has_user_ids OR logic.has_user_names GROUP BY entry_id) as \"entries_user_ids_names\" ON entries_user_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(comments_users.user_id AS integer) ORDER BY comments_users.user_id ASC) AS \"user_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"user_names\" FROM logic, comments_users INNER JOIN users ON users.user_id = comments_users.user_id INNER JOIN comments ON comments.comment_id = comments_users.comment_id WHERE logic.has_user_ids OR logic.has_user_names GROUP BY entry_id) as \"comments_user_ids_names\" ON comments_user_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN comments ON comments.entry_id = entries.entry_id " +
				"WHERE " +
				"(CASE WHEN logic.has_start_date AND logic.has_end_date THEN entries.creation_date >= variables.start_date AND entries.creation_date < variables.end_date WHEN logic.has_start_date THEN entries.creation_date >= variables.start_date WHEN logic.has_end_date THEN entries.creation_date < variables.end_date ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_creation_date AND logic.has_maximum_creation_date THEN (entries.creation_date >= variables.minimum_creation_date AND entries.creation_date <= variables.maximum_creation_date) OR (comments.creation_date >= variables.minimum_creation_date AND comments.creation_date <= variables.maximum_creation_date) WHEN logic.has_minimum_creation_date THEN entries.creation_date >= variables.minimum_creation_date OR comments.creation_date >= variables.minimum_creation_date WHEN logic.has_maximum_creation_date THEN entries.creation_date <= variables.maximum_creation_date OR comments.creation_date <= variables.maximum_creation_date ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_modified_date AND logic.has_maximum_modified_date THEN (entries.modified_date >= variables.minimum_modified_date AND entries.modified_date <= variables.maximum_modified_date) OR (comments.modified_date >= variables.minimum_modified_date AND comments.modified_date <= variables.maximum_modified_date) WHEN logic.has_minimum_modified_date THEN entries.modified_date >= variables.minimum_modified_date OR comments.modified_date >= variables.minimum_modified_date WHEN logic.has_maximum_modified_date THEN entries.modified_date <= variables.maximum_modified_date OR comments.modified_date <= variables.maximum_modified_date ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_is_important THEN entries.is_important = variables.is_important ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_is_memo THEN entries.is_memo = variables.is_memo ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_is_imported THEN entries.is_imported = variables.is_imported ELSE TRUE END) AND " +
				"(CASE logic.has_entry_ids WHEN logic.has_or_entry_ids THEN entries.entry_id = ANY(variables.or_entry_ids) WHEN logic.has_nor_entry_ids THEN entries.entry_id != ALL(variables.nor_entry_ids) ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_entry_id AND logic.has_maximum_entry_id THEN entries.entry_id >= variables.minimum_entry_id AND entries.entry_id <= variables.maximum_entry_id WHEN logic.has_minimum_entry_id THEN entries.entry_id >= variables.minimum_entry_id WHEN logic.has_maximum_entry_id THEN entries.entry_id <= variables.maximum_entry_id ELSE TRUE END) AND " +
				"(CASE logic.has_comment_ids WHEN logic.has_or_comment_ids THEN comments.comment_id = ANY(variables.or_comment_ids) WHEN logic.has_nor_comment_ids THEN comments.comment_id != ALL(variables.nor_comment_ids) ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_comment_id AND logic.has_maximum_comment_id THEN comments.comment_id >= variables.minimum_comment_id AND comments.comment_id <= variables.maximum_comment_id WHEN logic.has_minimum_comment_id THEN comments.comment_id >= variables.minimum_comment_id WHEN logic.has_maximum_comment_id THEN comments.comment_id <= variables.maximum_comment_id ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_or_subjects THEN LOWER(entries.subject) = ANY(LOWER(variables.or_subjects::text)::text[]) ELSE TRUE END) AND " +
				"(CASE logic.has_log_ids WHEN logic.has_or_log_ids AND logic.has_nor_log_ids THEN variables.or_log_ids && entries_log_ids_names.log_ids AND NOT variables.nor_log_ids && entries_log_ids_names.log_ids WHEN logic.has_or_log_ids THEN variables.or_log_ids && entries_log_ids_names.log_ids WHEN logic.has_nor_log_ids THEN NOT variables.nor_log_ids && entries_log_ids_names.log_ids ELSE TRUE END) AND " +
				"(CASE logic.has_log_names WHEN logic.has_or_log_names AND logic.has_nor_log_names THEN variables.or_log_names && entries_log_ids_names.log_names AND NOT variables.nor_log_names && entries_log_ids_names.log_names WHEN logic.has_or_log_names THEN variables.or_log_names && entries_log_ids_names.log_names WHEN logic.has_nor_log_names THEN NOT variables.nor_log_names && entries_log_ids_names.log_names ELSE TRUE END) AND " +
				"(CASE logic.has_category_ids WHEN logic.has_or_category_ids AND logic.has_nor_category_ids THEN variables.or_category_ids && entries_category_ids_names.category_ids AND NOT variables.nor_category_ids && entries_category_ids_names.category_ids WHEN logic.has_or_category_ids THEN variables.or_category_ids && entries_category_ids_names.category_ids WHEN logic.has_nor_category_ids THEN NOT variables.nor_category_ids && entries_category_ids_names.category_ids ELSE TRUE END) AND " +
				"(CASE logic.has_category_names WHEN logic.has_or_category_names AND logic.has_nor_category_names THEN variables.or_category_names && entries_category_ids_names.category_names AND NOT variables.nor_category_names && entries_category_ids_names.category_names WHEN logic.has_or_category_names THEN variables.or_category_names && entries_category_ids_names.category_names WHEN logic.has_nor_category_names THEN NOT variables.nor_category_names && entries_category_ids_names.category_names ELSE TRUE END) AND " +
				"(CASE logic.has_user_ids WHEN logic.has_or_user_ids AND logic.has_nor_user_ids THEN (variables.or_user_ids && entries_user_ids_names.user_ids OR variables.or_user_ids && comments_user_ids_names.user_ids) AND NOT (variables.nor_user_ids && entries_user_ids_names.user_ids OR variables.nor_user_ids && comments_user_ids_names.user_ids) WHEN logic.has_or_user_ids THEN variables.or_user_ids && entries_user_ids_names.user_ids OR variables.or_user_ids && comments_user_ids_names.user_ids WHEN logic.has_nor_user_ids THEN NOT (variables.nor_user_ids && entries_user_ids_names.user_ids OR variables.nor_user_ids && comments_user_ids_names.user_ids) ELSE TRUE END) AND " +
				"(CASE logic.has_user_names WHEN logic.has_or_user_names AND logic.has_nor_user_names THEN (variables.or_user_names && entries_user_ids_names.user_names OR variables.or_user_names && comments_user_ids_names.user_names) AND NOT (variables.nor_user_names && entries_user_ids_names.user_names OR variables.nor_user_names && comments_user_ids_names.user_names) WHEN logic.has_or_user_names THEN variables.or_user_names && entries_user_ids_names.user_names OR variables.or_user_names && comments_user_ids_names.user_names WHEN logic.has_nor_user_names THEN NOT (variables.nor_user_names && entries_user_ids_names.user_names OR variables.nor_user_names && comments_user_ids_names.user_names) ELSE TRUE END) " +
				"GROUP BY entries.entry_id, entries_comments_ids_dates.max_modified_date " +
				"ORDER BY " +
				(SortColumn.toUpperCase().contains("CREATION") ? "entries.creation_date " : "") +
				(SortColumn.toUpperCase().contains("MODIFIED") ? "GREATEST(entries.modified_date, entries_comments_ids_dates.max_modified_date) " : "") +
				(SortColumn.toUpperCase().contains("ENTRY") ? "entries.entry_id " : "") +
				(SortColumn.toUpperCase().contains("MEMO") ? "entries.is_memo " : "") +
				(SortOrder.toUpperCase().contains("DESC") ? "DESC " : "ASC ") +
				"NULLS LAST " +
				(SortColumn.toUpperCase().contains("MEMO") ? ", entries.creation_date DESC " : "") +
				"LIMIT (CASE WHEN ?::integer >= 0 AND ?::integer <= 250 THEN ? ELSE 100 END) OFFSET (CASE WHEN ?::integer >= 0 THEN ? ELSE 0 END)";
				
				// Bind order for the 35 light markers follows. Positions 1-9 hold six dates and
				// three flags. Positions 10-17 hold the entry-id and comment-id lists and bounds.
				// Positions 18-29 hold the log, category and user lists. Position 30 holds
				// subjects, 31-33 hold the limit and 34-35 the offset. The result set is requested
				// as scroll-insensitive and read-only.
				Statement = Connection.prepareStatement(QueryTemplate, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // Each call uses a new Calendar in the JVM default time zone, which the driver
                // uses to interpret the Timestamp before the ::timestamptz cast. A null Timestamp
                // binds NULL, so its has_* flag is FALSE and the condition is skipped.
                Statement.setTimestamp(Index++, StartDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, EndDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MinimumCreationDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MaximumCreationDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MinimumModifiedDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MaximumModifiedDate, Calendar.getInstance());
				// A null Boolean binds a typed SQL NULL, so the matching has_is_* flag is FALSE
				// and the entry flag is not tested. TRUE or FALSE requires equality.
				Statement.setObject(Index++, IsImportant, Types.BOOLEAN);
				Statement.setObject(Index++, IsMemo, Types.BOOLEAN);
				Statement.setObject(Index++, IsImported, Types.BOOLEAN);
				// ORELogIds fills or_entry_ids and NORELogIds fills nor_entry_ids, so both hold
				// entry ids. Every null list becomes an empty array so that each marker receives
				// an array of its declared type. The logic CTE treats empty the same as absent.
				Array OREntryIds = Connection.createArrayOf("integer", (ORELogIds != null ? ORELogIds : new Integer[0]));
				Statement.setArray(Index++, OREntryIds);
				Array NoreEntryIds = Connection.createArrayOf("integer", (NORELogIds != null ? NORELogIds : new Integer[0]));
				Statement.setArray(Index++, NoreEntryIds);
				// EntryStart and EntryEnd are inclusive entry-id bounds, and either may be null.
				// Values of 100 and 200 keep entries 100 through 200.
				Statement.setObject(Index++, EntryStart, Types.INTEGER);
				Statement.setObject(Index++, EntryEnd, Types.INTEGER);
				Array ORComments = Connection.createArrayOf("integer", (ORECommentIds != null ? ORECommentIds : new Integer[0]));
				Statement.setArray(Index++, ORComments);
				Array NorComments = Connection.createArrayOf("integer", (NORECommentIds != null ? NORECommentIds : new Integer[0]));
				Statement.setArray(Index++, NorComments);
				// CommentStart and CommentEnd are inclusive bounds on comment ids. An entry passes
				// when one of its comments lies in range. An entry without comments is dropped
				// whenever either bound is set.
				Statement.setObject(Index++, CommentStart, Types.INTEGER);
				Statement.setObject(Index++, CommentEnd, Types.INTEGER);
				// Log ids: an entry passes the OR list if it shares any id with it. It passes the
				// NOR list only if it shares none. The entry's log ids are aggregated only when a
				// log filter is present.
				Array ORLogIds = Connection.createArrayOf("integer", (ORLLogIds != null ? ORLLogIds : new Integer[0]));
				Statement.setArray(Index++, ORLogIds);
				Array NORLLogIds2 = Connection.createArrayOf("integer", (NORLLogIds != null ? NORLLogIds : new Integer[0]));
				Statement.setArray(Index++, NORLLogIds2);
				// Log names are compared as text arrays, which is exact and case-sensitive. A name
				// that differs only in case does not match.
				Array ORLNames = Connection.createArrayOf("text", (ORLLogNames != null ? ORLLogNames : new String[0]));
				Statement.setArray(Index++, ORLNames);
				Array NORLNames = Connection.createArrayOf("text", (NORLLogNames != null ? NORLLogNames : new String[0]));
				Statement.setArray(Index++, NORLNames);
				Array ORCIds = Connection.createArrayOf("integer", (ORCategoryIds != null ? ORCategoryIds : new Integer[0]));
				Statement.setArray(Index++, ORCIds);
				Array NORCIds = Connection.createArrayOf("integer", (NORCategoryIds != null ? NORCategoryIds : new Integer[0]));
				Statement.setArray(Index++, NORCIds);
				Array ORCNames = Connection.createArrayOf("text", (ORCategoryNames != null ? ORCategoryNames : new String[0]));
				Statement.setArray(Index++, ORCNames);
				Array NORCNames = Connection.createArrayOf("text", (NORCategoryNames != null ? NORCategoryNames : new String[0]));
				Statement.setArray(Index++, NORCNames);
				// In this template a user id matches when the user is attached to the entry or to
				// any of its comments.
				Array ORUIds = Connection.createArrayOf("integer", (ORUserIds != null ? ORUserIds : new Integer[0]));
				Statement.setArray(Index++, ORUIds);
				Array NORUIds = Connection.createArrayOf("integer", (NORUserIds != null ? NORUserIds : new Integer[0]));
				Statement.setArray(Index++, NORUIds);
				Array ORUNames = Connection.createArrayOf("text", (ORUserNames != null ? ORUserNames : new String[0]));
				Statement.setArray(Index++, ORUNames);
				Array NORUNames = Connection.createArrayOf("text", (NORUserNames != null ? NORUserNames : new String[0]));
				Statement.setArray(Index++, NORUNames);
				// ORESubjects is matched case-insensitively against whole subjects. NORESubjects
				// is not bound here, because any non-null value selects the full query.
				Array ORESubjectsArray = Connection.createArrayOf("text", (ORESubjects != null ? ORESubjects : new String[0]));
				Statement.setArray(Index++, ORESubjectsArray);
				// The LIMIT CASE refers to the row limit three times, and each ? is a separate
				// parameter, so RowLimit is bound three times. A null RowLimit fails the range
				// test and yields 100.
				Statement.setObject(Index++, RowLimit, Types.INTEGER);
				Statement.setObject(Index++, RowLimit, Types.INTEGER);
				Statement.setObject(Index++, RowLimit, Types.INTEGER);
				// The OFFSET CASE uses its value twice, so RowOffset is bound twice. A null or
				// negative offset becomes 0.
				Statement.setObject(Index++, RowOffset, Types.INTEGER);
				Statement.setObject(Index++, RowOffset, Types.INTEGER);
			}
			else
			{
				// Same layering, flag and CASE rules as the light template, with more filter
				// groups. For each group, a non-empty exact list overrides all the others. An AND
				// list and an OR list given together pass when either one holds. A NOR list must
				// hold in addition to whichever of those applies.
				String QueryTemplate = "WITH variables AS (" +
				"SELECT ?::timestamp with time zone AS \"start_date\", ?::timestamp with time zone AS \"end_date\", ?::timestamp with time zone AS \"minimum_creation_date\", ?::timestamp with time zone AS \"maximum_creation_date\", ?::timestamp with time zone AS \"minimum_modified_date\", ?::timestamp with time zone AS \"maximum_modified_date\", ?::boolean AS \"is_important\", ?::boolean AS \"is_memo\", ?::boolean AS \"is_hidden\", ?::boolean AS \"is_imported\", ?::boolean AS \"is_saved\", " +
				"?::integer[] AS \"or_entry_ids\", ?::integer[] AS \"nor_entry_ids\", ?::integer AS \"minimum_entry_id\", ?::integer AS \"maximum_entry_id\", " +
				"?::integer[] AS \"or_comment_ids\", ?::integer[] AS \"nor_comment_ids\", ?::integer AS \"minimum_comment_id\", ?::integer AS \"maximum_comment_id\", " +
				"?::integer[] AS \"exact_log_ids\", ?::integer[] AS \"and_log_ids\", ?::integer[] AS \"or_log_ids\", ?::integer[] AS \"nor_log_ids\", " +
				"?::text[] AS \"exact_log_names\", ?::text[] AS \"and_log_names\", ?::text[] AS \"or_log_names\", ?::text[] AS \"nor_log_names\", " +
				"?::integer[] AS \"exact_category_ids\", ?::integer[] AS \"and_category_ids\", ?::integer[] AS \"or_category_ids\", ?::integer[] AS \"nor_category_ids\", " +
				"?::text[] AS \"exact_category_names\", ?::text[] AS \"and_category_names\", ?::text[] AS \"or_category_names\", ?::text[] AS \"nor_category_names\", " +
				"?::integer[] AS \"exact_author_ids\", ?::integer[] AS \"and_author_ids\", ?::integer[] AS \"or_author_ids\", ?::integer[] AS \"nor_author_ids\", " +
				"?::text[] AS \"exact_author_names\", ?::text[] AS \"and_author_names\", ?::text[] AS \"or_author_names\", ?::text[] AS \"nor_author_names\", " +
				"?::integer[] AS \"exact_co_author_ids\", ?::integer[] AS \"and_co_author_ids\", ?::integer[] AS \"or_co_author_ids\", ?::integer[] AS \"nor_co_author_ids\", " +
				"?::text[] AS \"exact_co_author_names\", ?::text[] AS \"and_co_author_names\", ?::text[] AS \"or_co_author_names\", ?::text[] AS \"nor_co_author_names\", " +
				"?::integer[] AS \"exact_participant_ids\", ?::integer[] AS \"and_participant_ids\", ?::integer[] AS \"or_participant_ids\", ?::integer[] AS \"nor_participant_ids\", " +
				"?::text[] AS \"exact_participant_names\", ?::text[] AS \"and_participant_names\", ?::text[] AS \"or_participant_names\", ?::text[] AS \"nor_participant_names\", " +
				"?::integer[] AS \"exact_user_ids\", ?::integer[] AS \"and_user_ids\", ?::integer[] AS \"or_user_ids\", ?::integer[] AS \"nor_user_ids\", " +
				"?::text[] AS \"exact_user_names\", ?::text[] AS \"and_user_names\", ?::text[] AS \"or_user_names\", ?::text[] AS \"nor_user_names\", " +
				"?::integer[] AS \"exact_saver_ids\", ?::integer[] AS \"and_saver_ids\", ?::integer[] AS \"or_saver_ids\", ?::integer[] AS \"nor_saver_ids\", " +
				"?::text[] AS \"exact_saver_names\", ?::text[] AS \"and_saver_names\", ?::text[] AS \"or_saver_names\", ?::text[] AS \"nor_saver_names\", " +
				"?::integer[] AS \"or_file_ids\", ?::integer[] AS \"nor_file_ids\", ?::text[] AS \"or_file_names\", ?::text[] AS \"nor_file_names\", " +
				"?::text[] AS \"or_subjects\", ?::text[] AS \"nor_subjects\", ?::text AS \"search_string\", " +
				"?::boolean AS \"do_search_entries\", ?::boolean AS \"do_search_comments\", ?::boolean AS \"do_search_files\", " +
				"?::boolean AS \"is_search_regex\", ?::boolean AS \"is_search_case_sensitive\"), logic AS (SELECT " +
				"TRUE = (start_date IS NOT NULL)::boolean AS \"has_start_date\", " +
				"TRUE = (end_date IS NOT NULL)::boolean AS \"has_end_date\", " +
				"TRUE = (minimum_creation_date IS NOT NULL)::boolean AS \"has_minimum_creation_date\", " +
				"TRUE = (maximum_creation_date IS NOT NULL)::boolean AS \"has_maximum_creation_date\", " +
				"TRUE = (minimum_modified_date IS NOT NULL)::boolean AS \"has_minimum_modified_date\", " +
				"TRUE = (maximum_modified_date IS NOT NULL)::boolean AS \"has_maximum_modified_date\", " +
				"TRUE = (is_important IS NOT NULL)::boolean AS \"has_is_important\", " +
				"TRUE = (is_memo IS NOT NULL)::boolean AS \"has_is_memo\", " +
				"TRUE = (is_hidden IS NOT NULL)::boolean AS \"has_is_hidden\", " +
				"TRUE = (is_imported IS NOT NULL)::boolean AS \"has_is_imported\", " +
				"TRUE = (is_saved IS NOT NULL)::boolean AS \"has_is_saved\", " +
				"TRUE = (or_entry_ids IS NOT NULL AND ARRAY_LENGTH(or_entry_ids, 1) > 0) AS \"has_or_entry_ids\", " +
				"TRUE = (nor_entry_ids IS NOT NULL AND ARRAY_LENGTH(nor_entry_ids, 1) > 0) AS \"has_nor_entry_ids\", " +
				"TRUE = ((or_entry_ids IS NOT NULL AND ARRAY_LENGTH(or_entry_ids, 1) > 0) OR (nor_entry_ids IS NOT NULL AND ARRAY_LENGTH(nor_entry_ids, 1) > 0)) AS \"has_entry_ids\", " +
				"TRUE = (minimum_entry_id IS NOT NULL)::boolean AS \"has_minimum_entry_id\", " +
				"TRUE = (maximum_entry_id IS NOT NULL)::boolean AS \"has_maximum_entry_id\", " +
				"TRUE = (or_comment_ids IS NOT NULL AND ARRAY_LENGTH(or_comment_ids, 1) > 0) AS \"has_or_comment_ids\", " +
				"TRUE = (nor_comment_ids IS NOT NULL AND ARRAY_LENGTH(nor_comment_ids, 1) > 0) AS \"has_nor_comment_ids\", " +
				"TRUE = ((or_comment_ids IS NOT NULL AND ARRAY_LENGTH(or_comment_ids, 1) > 0) OR (nor_comment_ids IS NOT NULL AND ARRAY_LENGTH(nor_comment_ids, 1) > 0)) AS \"has_comment_ids\", " +
				"TRUE = (minimum_comment_id IS NOT NULL)::boolean AS \"has_minimum_comment_id\", " +
				"TRUE = (maximum_comment_id IS NOT NULL)::boolean AS \"has_maximum_comment_id\", " +
				"TRUE = (exact_log_ids IS NOT NULL AND ARRAY_LENGTH(exact_log_ids, 1) > 0) AS \"has_exact_log_ids\", " +
				"TRUE = (and_log_ids IS NOT NULL AND ARRAY_LENGTH(and_log_ids, 1) > 0) AS \"has_and_log_ids\", " +
				"TRUE = (or_log_ids IS NOT NULL AND ARRAY_LENGTH(or_log_ids, 1) > 0) AS \"has_or_log_ids\", " +
				"TRUE = (nor_log_ids IS NOT NULL AND ARRAY_LENGTH(nor_log_ids, 1) > 0) AS \"has_nor_log_ids\", " +
				"TRUE = ((exact_log_ids IS NOT NULL AND ARRAY_LENGTH(exact_log_ids, 1) > 0) OR (and_log_ids IS NOT NULL AND ARRAY_LENGTH(and_log_ids, 1) > 0) OR (or_log_ids IS NOT NULL AND ARRAY_LENGTH(or_log_ids, 1) > 0) OR (nor_log_ids IS NOT NULL AND ARRAY_LENGTH(nor_log_ids, 1) > 0)) AS \"has_log_ids\", " +
				"TRUE = (exact_log_names IS NOT NULL AND ARRAY_LENGTH(exact_log_names, 1) > 0) AS \"has_exact_log_names\", " +
				"TRUE = (and_log_names IS NOT NULL AND ARRAY_LENGTH(and_log_names, 1) > 0) AS \"has_and_log_names\", " +
				"TRUE = (or_log_names IS NOT NULL AND ARRAY_LENGTH(or_log_names, 1) > 0) AS \"has_or_log_names\", " +
				"TRUE = (nor_log_names IS NOT NULL AND ARRAY_LENGTH(nor_log_names, 1) > 0) AS \"has_nor_log_names\", " +
				"TRUE = ((exact_log_names IS NOT NULL AND ARRAY_LENGTH(exact_log_names, 1) > 0) OR (and_log_names IS NOT NULL AND ARRAY_LENGTH(and_log_names, 1) > 0) OR (or_log_names IS NOT NULL AND ARRAY_LENGTH(or_log_names, 1) > 0) OR (nor_log_names IS NOT NULL AND ARRAY_LENGTH(nor_log_names, 1) > 0)) AS \"has_log_names\", " +
				"TRUE = (exact_category_ids IS NOT NULL AND ARRAY_LENGTH(exact_category_ids, 1) > 0) AS \"has_exact_category_ids\", " +
				"TRUE = (and_category_ids IS NOT NULL AND ARRAY_LENGTH(and_category_ids, 1) > 0) AS \"has_and_category_ids\", " +
				"TRUE = (or_category_ids IS NOT NULL AND ARRAY_LENGTH(or_category_ids, 1) > 0) AS \"has_or_category_ids\", " +
				"TRUE = (nor_category_ids IS NOT NULL AND ARRAY_LENGTH(nor_category_ids, 1) > 0) AS \"has_nor_category_ids\", " +
				"TRUE = ((exact_category_ids IS NOT NULL AND ARRAY_LENGTH(exact_category_ids, 1) > 0) OR (and_category_ids IS NOT NULL AND ARRAY_LENGTH(and_category_ids, 1) > 0) OR (or_category_ids IS NOT NULL AND ARRAY_LENGTH(or_category_ids, 1) > 0) OR (nor_category_ids IS NOT NULL AND ARRAY_LENGTH(nor_category_ids, 1) > 0)) AS \"has_category_ids\", " +
				"TRUE = (exact_category_names IS NOT NULL AND ARRAY_LENGTH(exact_category_names, 1) > 0) AS \"has_exact_category_names\", " +
				"TRUE = (and_category_names IS NOT NULL AND ARRAY_LENGTH(and_category_names, 1) > 0) AS \"has_and_category_names\", " +
				"TRUE = (or_category_names IS NOT NULL AND ARRAY_LENGTH(or_category_names, 1) > 0) AS \"has_or_category_names\", " +
				"TRUE = (nor_category_names IS NOT NULL AND ARRAY_LENGTH(nor_category_names, 1) > 0) AS \"has_nor_category_names\", " +
				"TRUE = ((exact_category_names IS NOT NULL AND ARRAY_LENGTH(exact_category_names, 1) > 0) OR (and_category_names IS NOT NULL AND ARRAY_LENGTH(and_category_names, 1) > 0) OR (or_category_names IS NOT NULL AND ARRAY_LENGTH(or_category_names, 1) > 0) OR (nor_category_names IS NOT NULL AND ARRAY_LENGTH(nor_category_names, 1) > 0)) AS \"has_category_names\", " +
				"TRUE = (exact_author_ids IS NOT NULL AND ARRAY_LENGTH(exact_author_ids, 1) > 0) AS \"has_exact_author_ids\", " +
				"TRUE = (and_author_ids IS NOT NULL AND ARRAY_LENGTH(and_author_ids, 1) > 0) AS \"has_and_author_ids\", " +
				"TRUE = (or_author_ids IS NOT NULL AND ARRAY_LENGTH(or_author_ids, 1) > 0) AS \"has_or_author_ids\", " +
				"TRUE = (nor_author_ids IS NOT NULL AND ARRAY_LENGTH(nor_author_ids, 1) > 0) AS \"has_nor_author_ids\", " +
				"TRUE = ((exact_author_ids IS NOT NULL AND ARRAY_LENGTH(exact_author_ids, 1) > 0) OR (and_author_ids IS NOT NULL AND ARRAY_LENGTH(and_author_ids, 1) > 0) OR (or_author_ids IS NOT NULL AND ARRAY_LENGTH(or_author_ids, 1) > 0) OR (nor_author_ids IS NOT NULL AND ARRAY_LENGTH(nor_author_ids, 1) > 0)) AS \"has_author_ids\", " +
				"TRUE = (exact_author_names IS NOT NULL AND ARRAY_LENGTH(exact_author_names, 1) > 0) AS \"has_exact_author_names\", " +
				"TRUE = (and_author_names IS NOT NULL AND ARRAY_LENGTH(and_author_names, 1) > 0) AS \"has_and_author_names\", " +
				"TRUE = (or_author_names IS NOT NULL AND ARRAY_LENGTH(or_author_names, 1) > 0) AS \"has_or_author_names\", " +
				"TRUE = (nor_author_names IS NOT NULL AND ARRAY_LENGTH(nor_author_names, 1) > 0) AS \"has_nor_author_names\", " +
				"TRUE = ((exact_author_names IS NOT NULL AND ARRAY_LENGTH(exact_author_names, 1) > 0) OR (and_author_names IS NOT NULL AND ARRAY_LENGTH(and_author_names, 1) > 0) OR (or_author_names IS NOT NULL AND ARRAY_LENGTH(or_author_names, 1) > 0) OR (nor_author_names IS NOT NULL AND ARRAY_LENGTH(nor_author_names, 1) > 0)) AS \"has_author_names\", " +
				"TRUE = (exact_co_author_ids IS NOT NULL AND ARRAY_LENGTH(exact_co_author_ids, 1) > 0) AS \"has_exact_co_author_ids\", " +
				"TRUE = (and_co_author_ids IS NOT NULL AND ARRAY_LENGTH(and_co_author_ids, 1) > 0) AS \"has_and_co_author_ids\", " +
				"TRUE = (or_co_author_ids IS NOT NULL AND ARRAY_LENGTH(or_co_author_ids, 1) > 0) AS \"has_or_co_author_ids\", " +
				"TRUE = (nor_co_author_ids IS NOT NULL AND ARRAY_LENGTH(nor_co_author_ids, 1) > 0) AS \"has_nor_co_author_ids\", " +
				"TRUE = ((exact_co_author_ids IS NOT NULL AND ARRAY_LENGTH(exact_co_author_ids, 1) > 0) OR (and_co_author_ids IS NOT NULL AND ARRAY_LENGTH(and_co_author_ids, 1) > 0) OR (or_co_author_ids IS NOT NULL AND ARRAY_LENGTH(or_co_author_ids, 1) > 0) OR (nor_co_author_ids IS NOT NULL AND ARRAY_LENGTH(nor_co_author_ids, 1) > 0)) AS \"has_co_author_ids\", " +
				"TRUE = (exact_co_author_names IS NOT NULL AND ARRAY_LENGTH(exact_co_author_names, 1) > 0) AS \"has_exact_co_author_names\", " +
				"TRUE = (and_co_author_names IS NOT NULL AND ARRAY_LENGTH(and_co_author_names, 1) > 0) AS \"has_and_co_author_names\", " +
				"TRUE = (or_co_author_names IS NOT NULL AND ARRAY_LENGTH(or_co_author_names, 1) > 0) AS \"has_or_co_author_names\", " +
				"TRUE = (nor_co_author_names IS NOT NULL AND ARRAY_LENGTH(nor_co_author_names, 1) > 0) AS \"has_nor_co_author_names\", " +
				"TRUE = ((exact_co_author_names IS NOT NULL AND ARRAY_LENGTH(exact_co_author_names, 1) > 0) OR (and_co_author_names IS NOT NULL AND ARRAY_LENGTH(and_co_author_names, 1) > 0) OR (or_co_author_names IS NOT NULL AND ARRAY_LENGTH(or_co_author_names, 1) > 0) OR (nor_co_author_names IS NOT NULL AND ARRAY_LENGTH(nor_co_author_names, 1) > 0)) AS \"has_co_author_names\", " +
				"TRUE = (exact_participant_ids IS NOT NULL AND ARRAY_LENGTH(exact_participant_ids, 1) > 0) AS \"has_exact_participant_ids\", " +
				"TRUE = (and_participant_ids IS NOT NULL AND ARRAY_LENGTH(and_participant_ids, 1) > 0) AS \"has_and_participant_ids\", " +
				"TRUE = (or_participant_ids IS NOT NULL AND ARRAY_LENGTH(or_participant_ids, 1) > 0) AS \"has_or_participant_ids\", " +
				"TRUE = (nor_participant_ids IS NOT NULL AND ARRAY_LENGTH(nor_participant_ids, 1) > 0) AS \"has_nor_participant_ids\", " +
				"TRUE = ((exact_participant_ids IS NOT NULL AND ARRAY_LENGTH(exact_participant_ids, 1) > 0) OR (and_participant_ids IS NOT NULL AND ARRAY_LENGTH(and_participant_ids, 1) > 0) OR (or_participant_ids IS NOT NULL AND ARRAY_LENGTH(or_participant_ids, 1) > 0) OR (nor_participant_ids IS NOT NULL AND ARRAY_LENGTH(nor_participant_ids, 1) > 0)) AS \"has_participant_ids\", " +
				"TRUE = (exact_participant_names IS NOT NULL AND ARRAY_LENGTH(exact_participant_names, 1) > 0) AS \"has_exact_participant_names\", " +
				"TRUE = (and_participant_names IS NOT NULL AND ARRAY_LENGTH(and_participant_names, 1) > 0) AS \"has_and_participant_names\", " +
				"TRUE = (or_participant_names IS NOT NULL AND ARRAY_LENGTH(or_participant_names, 1) > 0) AS \"has_or_participant_names\", " +
				"TRUE = (nor_participant_names IS NOT NULL AND ARRAY_LENGTH(nor_participant_names, 1) > 0) AS \"has_nor_participant_names\", " +
				"TRUE = ((exact_participant_names IS NOT NULL AND ARRAY_LENGTH(exact_participant_names, 1) > 0) OR (and_participant_names IS NOT NULL AND ARRAY_LENGTH(and_participant_names, 1) > 0) OR (or_participant_names IS NOT NULL AND ARRAY_LENGTH(or_participant_names, 1) > 0) OR (nor_participant_names IS NOT NULL AND ARRAY_LENGTH(nor_participant_names, 1) > 0)) AS \"has_participant_names\", " +
				"TRUE = (exact_user_ids IS NOT NULL AND ARRAY_LENGTH(exact_user_ids, 1) > 0) AS \"has_exact_user_ids\", " +
				"TRUE = (and_user_ids IS NOT NULL AND ARRAY_LENGTH(and_user_ids, 1) > 0) AS \"has_and_user_ids\", " +
				"TRUE = (or_user_ids IS NOT NULL AND ARRAY_LENGTH(or_user_ids, 1) > 0) AS \"has_or_user_ids\", " +
				"TRUE = (nor_user_ids IS NOT NULL AND ARRAY_LENGTH(nor_user_ids, 1) > 0) AS \"has_nor_user_ids\", " +
				"TRUE = ((exact_user_ids IS NOT NULL AND ARRAY_LENGTH(exact_user_ids, 1) > 0) OR (and_user_ids IS NOT NULL AND ARRAY_LENGTH(and_user_ids, 1) > 0) OR (or_user_ids IS NOT NULL AND ARRAY_LENGTH(or_user_ids, 1) > 0) OR (nor_user_ids IS NOT NULL AND ARRAY_LENGTH(nor_user_ids, 1) > 0)) AS \"has_user_ids\", " +
				"TRUE = (exact_user_names IS NOT NULL AND ARRAY_LENGTH(exact_user_names, 1) > 0) AS \"has_exact_user_names\", " +
				"TRUE = (and_user_names IS NOT NULL AND ARRAY_LENGTH(and_user_names, 1) > 0) AS \"has_and_user_names\", " +
				"TRUE = (or_user_names IS NOT NULL AND ARRAY_LENGTH(or_user_names, 1) > 0) AS \"has_or_user_names\", " +
				"TRUE = (nor_user_names IS NOT NULL AND ARRAY_LENGTH(nor_user_names, 1) > 0) AS \"has_nor_user_names\", " +
				"TRUE = ((exact_user_names IS NOT NULL AND ARRAY_LENGTH(exact_user_names, 1) > 0) OR (and_user_names IS NOT NULL AND ARRAY_LENGTH(and_user_names, 1) > 0) OR (or_user_names IS NOT NULL AND ARRAY_LENGTH(or_user_names, 1) > 0) OR (nor_user_names IS NOT NULL AND ARRAY_LENGTH(nor_user_names, 1) > 0)) AS \"has_user_names\", " +
				"TRUE = (exact_saver_ids IS NOT NULL AND ARRAY_LENGTH(exact_saver_ids, 1) > 0) AS \"has_exact_saver_ids\", " +
				"TRUE = (and_saver_ids IS NOT NULL AND ARRAY_LENGTH(and_saver_ids, 1) > 0) AS \"has_and_saver_ids\", " +
				"TRUE = (or_saver_ids IS NOT NULL AND ARRAY_LENGTH(or_saver_ids, 1) > 0) AS \"has_or_saver_ids\", " +
				"TRUE = (nor_saver_ids IS NOT NULL AND ARRAY_LENGTH(nor_saver_ids, 1) > 0) AS \"has_nor_saver_ids\", " +
				"TRUE = ((exact_saver_ids IS NOT NULL AND ARRAY_LENGTH(exact_saver_ids, 1) > 0) OR (and_saver_ids IS NOT NULL AND ARRAY_LENGTH(and_saver_ids, 1) > 0) OR (or_saver_ids IS NOT NULL AND ARRAY_LENGTH(or_saver_ids, 1) > 0) OR (nor_saver_ids IS NOT NULL AND ARRAY_LENGTH(nor_saver_ids, 1) > 0)) AS \"has_saver_ids\", " +
				"TRUE = (exact_saver_names IS NOT NULL AND ARRAY_LENGTH(exact_saver_names, 1) > 0) AS \"has_exact_saver_names\", " +
				"TRUE = (and_saver_names IS NOT NULL AND ARRAY_LENGTH(and_saver_names, 1) > 0) AS \"has_and_saver_names\", " +
				"TRUE = (or_saver_names IS NOT NULL AND ARRAY_LENGTH(or_saver_names, 1) > 0) AS \"has_or_saver_names\", " +
				"TRUE = (nor_saver_names IS NOT NULL AND ARRAY_LENGTH(nor_saver_names, 1) > 0) AS \"has_nor_saver_names\", " +
				"TRUE = ((exact_saver_names IS NOT NULL AND ARRAY_LENGTH(exact_saver_names, 1) > 0) OR (and_saver_names IS NOT NULL AND ARRAY_LENGTH(and_saver_names, 1) > 0) OR (or_saver_names IS NOT NULL AND ARRAY_LENGTH(or_saver_names, 1) > 0) OR (nor_saver_names IS NOT NULL AND ARRAY_LENGTH(nor_saver_names, 1) > 0)) AS \"has_saver_names\", " +
				"TRUE = (or_file_ids IS NOT NULL AND ARRAY_LENGTH(or_file_ids, 1) > 0) AS \"has_or_file_ids\", " +
				"TRUE = (nor_file_ids IS NOT NULL AND ARRAY_LENGTH(nor_file_ids, 1) > 0) AS \"has_nor_file_ids\", " +
				"TRUE = ((or_file_ids IS NOT NULL AND ARRAY_LENGTH(or_file_ids, 1) > 0) OR (nor_file_ids IS NOT NULL AND ARRAY_LENGTH(nor_file_ids, 1) > 0)) AS \"has_file_ids\", " +
				"TRUE = (or_file_names IS NOT NULL AND ARRAY_LENGTH(or_file_names, 1) > 0) AS \"has_or_file_names\", " +
				"TRUE = (nor_file_names IS NOT NULL AND ARRAY_LENGTH(nor_file_names, 1) > 0) AS \"has_nor_file_names\", " +
				"TRUE = ((or_file_names IS NOT NULL AND ARRAY_LENGTH(or_file_names, 1) > 0) OR (nor_file_names IS NOT NULL AND ARRAY_LENGTH(nor_file_names, 1) > 0)) AS \"has_file_names\", " +
				"TRUE = (or_subjects IS NOT NULL AND ARRAY_LENGTH(or_subjects, 1) > 0) AS \"has_or_subjects\", " +
				"TRUE = (nor_subjects IS NOT NULL AND ARRAY_LENGTH(nor_subjects, 1) > 0) AS \"has_nor_subjects\", " +
				"TRUE = ((or_subjects IS NOT NULL AND ARRAY_LENGTH(or_subjects, 1) > 0) OR (nor_subjects IS NOT NULL AND ARRAY_LENGTH(nor_subjects, 1) > 0)) AS \"has_subjects\", " +
				"TRUE = (search_string IS NOT NULL AND CHAR_LENGTH(search_string) > 0) AS \"has_search_string\", " +
				"TRUE = (is_search_case_sensitive IS NOT NULL AND is_search_case_sensitive)::boolean AS \"is_search_case_sensitive\" " +
				"FROM variables) " +
				"SELECT COUNT(entries.entry_id) OVER() AS \"count\", entries.* " +
				"FROM variables, logic, entries " +
				"LEFT JOIN (SELECT entry_id, MAX(modified_date) AS \"max_modified_date\", ARRAY_AGG(CAST(comments.comment_id AS integer) ORDER BY comments.comment_id ASC) AS \"comment_ids\" FROM comments GROUP BY entry_id) AS \"entries_comments_ids_dates\" ON entries_comments_ids_dates.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_logs.log_id AS integer) ORDER BY entries_logs.log_id ASC) AS \"log_ids\", ARRAY_AGG(CAST(logs.log_name AS text) ORDER BY logs.log_name DESC) AS \"log_names\" FROM logic, entries_logs INNER JOIN logs ON logs.log_id = entries_logs.log_id WHERE logic.has_log_ids OR logic.has_log_names GROUP BY entry_id) as \"entries_log_ids_names\" ON entries_log_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_categories.category_id AS integer) ORDER BY entries_categories.category_id ASC) AS \"category_ids\", ARRAY_AGG(CAST(categories.category_name AS text) ORDER BY categories.category_name DESC) AS \"category_names\" FROM logic, entries_categories INNER JOIN categories ON categories.category_id = entries_categories.category_id WHERE logic.has_category_ids OR logic.has_category_names GROUP BY entry_id) as \"entries_category_ids_names\" ON entries_category_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_users.user_id AS integer) ORDER BY entries_users.user_id ASC) AS \"author_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"author_names\" FROM logic, entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE logic.has_author_ids OR logic.has_author_names AND entries_users.is_author = TRUE GROUP BY entry_id) as \"entries_author_ids_names\" ON entries_author_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_users.user_id AS integer) ORDER BY entries_users.user_id ASC) AS \"co_author_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"co_author_names\" FROM logic, entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE logic.has_co_author_ids OR logic.has_co_author_names AND entries_users.is_co_author = TRUE GROUP BY entry_id) as \"entries_co_author_ids_names\" ON entries_co_author_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_users.user_id AS integer) ORDER BY entries_users.user_id ASC) AS \"participant_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"participant_names\" FROM logic, entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE logic.has_participant_ids OR logic.has_participant_names AND entries_users.is_author = FALSE AND entries_users.is_co_author = FALSE GROUP BY entry_id) as \"entries_participant_ids_names\" ON entries_participant_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(entries_users.user_id AS integer) ORDER BY entries_users.user_id ASC) AS \"user_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"user_names\" FROM logic, entries_users INNER JOIN users ON users.user_id = entries_users.user_id WHERE logic.has_user_ids OR logic.has_user_names GROUP BY entry_id) as \"entries_user_ids_names\" ON entries_user_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, COALESCE(COUNT(*), 0) AS \"saver_count\", ARRAY_AGG(CAST(entries_likes.user_id AS integer) ORDER BY entries_likes.user_id ASC) AS \"saver_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"saver_names\" FROM logic, entries_likes INNER JOIN users ON users.user_id = entries_likes.user_id GROUP BY entry_id) as \"entries_saver_ids_names\" ON entries_saver_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN (SELECT entry_id, ARRAY_AGG(CAST(comments_users.user_id AS integer) ORDER BY comments_users.user_id ASC) AS \"author_ids\", ARRAY_AGG(CAST(users.user_name AS text) ORDER BY users.user_name DESC) AS \"author_names\" FROM logic, comments_users INNER JOIN users ON users.user_id = comments_users.user_id INNER JOIN comments ON comments.comment_id = comments_users.comment_id WHERE logic.has_author_ids OR logic.has_author_names AND comments_users.is_author = TRUE GROUP BY entry_id) as \"comments_author_ids_names\" ON comments_author_ids_names.entry_id = entries.entry_id " +
				"LEFT JOIN entries_files ON entries_files.entry_id = entries.entry_id " +
				"LEFT JOIN comments ON comments.entry_id = entries.entry_id " +
				"LEFT JOIN comments_files ON comments_files.comment_id = comments.comment_id " +
				"LEFT JOIN files ON files.file_id = entries_files.file_id OR files.file_id = comments_files.file_id " +
				"WHERE " +
				"(CASE WHEN logic.has_start_date AND logic.has_end_date THEN entries.creation_date >= variables.start_date AND entries.creation_date < variables.end_date WHEN logic.has_start_date THEN entries.creation_date >= variables.start_date WHEN logic.has_end_date THEN entries.creation_date < variables.end_date ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_creation_date AND logic.has_maximum_creation_date THEN (entries.creation_date >= variables.minimum_creation_date AND entries.creation_date <= variables.maximum_creation_date) OR (comments.creation_date >= variables.minimum_creation_date AND comments.creation_date <= variables.maximum_creation_date) WHEN logic.has_minimum_creation_date THEN entries.creation_date >= variables.minimum_creation_date OR comments.creation_date >= variables.minimum_creation_date WHEN logic.has_maximum_creation_date THEN entries.creation_date <= variables.maximum_creation_date OR comments.creation_date <= variables.maximum_creation_date ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_modified_date AND logic.has_maximum_modified_date THEN (entries.modified_date >= variables.minimum_modified_date AND entries.modified_date <= variables.maximum_modified_date) OR (comments.modified_date >= variables.minimum_modified_date AND comments.modified_date <= variables.maximum_modified_date) WHEN logic.has_minimum_modified_date THEN entries.modified_date >= variables.minimum_modified_date OR comments.modified_date >= variables.minimum_modified_date WHEN logic.has_maximum_modified_date THEN entries.modified_date <= variables.maximum_modified_date OR comments.modified_date <= variables.maximum_modified_date ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_is_important THEN entries.is_important = variables.is_important ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_is_memo THEN entries.is_memo = variables.is_memo ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_is_hidden THEN entries.is_hidden = variables.is_hidden OR comments.is_hidden = variables.is_hidden ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_is_imported THEN entries.is_imported = variables.is_imported ELSE TRUE END) AND " +
				"(CASE logic.has_is_saved WHEN variables.is_saved THEN entries_saver_ids_names.saver_count > 0WHEN NOT variables.is_saved THEN entries_saver_ids_names.saver_count = 0ELSE TRUE END) AND " +
				"(CASE logic.has_entry_ids WHEN logic.has_or_entry_ids THEN entries.entry_id = ANY(variables.or_entry_ids) WHEN logic.has_nor_entry_ids THEN entries.entry_id != ALL(variables.nor_entry_ids) ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_entry_id AND logic.has_maximum_entry_id THEN entries.entry_id >= variables.minimum_entry_id AND entries.entry_id <= variables.maximum_entry_id WHEN logic.has_minimum_entry_id THEN entries.entry_id >= variables.minimum_entry_id WHEN logic.has_maximum_entry_id THEN entries.entry_id <= variables.maximum_entry_id ELSE TRUE END) AND " +
				"(CASE logic.has_comment_ids WHEN logic.has_or_comment_ids THEN comments.comment_id = ANY(variables.or_comment_ids) WHEN logic.has_nor_comment_ids THEN comments.comment_id != ALL(variables.nor_comment_ids) ELSE TRUE END) AND " +
				"(CASE WHEN logic.has_minimum_comment_id AND logic.has_maximum_comment_id THEN comments.comment_id >= variables.minimum_comment_id AND comments.comment_id <= variables.maximum_comment_id WHEN logic.has_minimum_comment_id THEN comments.comment_id >= variables.minimum_comment_id WHEN logic.has_maximum_comment_id THEN comments.comment_id <= variables.maximum_comment_id ELSE TRUE END) AND " +
				"(CASE logic.has_file_ids WHEN logic.has_or_file_ids THEN files.file_id = ANY(variables.or_file_ids) WHEN logic.has_nor_file_ids THEN files.file_id != ALL(variables.nor_file_ids) ELSE TRUE END) AND " +
				"(CASE logic.has_file_names WHEN logic.has_or_file_names THEN files.file_name = ANY(variables.or_file_names) WHEN logic.has_nor_file_names THEN files.file_name != ALL(variables.nor_file_names) ELSE TRUE END) AND " +
				"(CASE logic.has_subjects WHEN logic.has_or_subjects THEN LOWER(entries.subject) = ANY(LOWER(variables.or_subjects::text)::text[]) WHEN logic.has_nor_subjects THEN LOWER(entries.subject) != ALL(LOWER(variables.nor_subjects::text)::text[]) ELSE TRUE END) AND " +
				"(CASE logic.has_log_ids WHEN logic.has_exact_log_ids THEN variables.exact_log_ids = entries_log_ids_names.log_ids WHEN logic.has_and_log_ids AND logic.has_or_log_ids AND logic.has_nor_log_ids THEN (variables.and_log_ids <@ entries_log_ids_names.log_ids OR variables.or_log_ids && entries_log_ids_names.log_ids) AND NOT variables.nor_log_ids && entries_log_ids_names.log_ids WHEN logic.has_and_log_ids AND logic.has_nor_log_ids THEN variables.and_log_ids <@ entries_log_ids_names.log_ids AND NOT variables.nor_log_ids && entries_log_ids_names.log_ids WHEN logic.has_or_log_ids AND logic.has_nor_log_ids THEN variables.or_log_ids && entries_log_ids_names.log_ids AND NOT variables.nor_log_ids && entries_log_ids_names.log_ids WHEN logic.has_and_log_ids AND logic.has_or_log_ids THEN variables.and_log_ids <@ entries_log_ids_names.log_ids OR variables.or_log_ids && entries_log_ids_names.log_ids WHEN logic.has_and_log_ids THEN variables.and_log_ids <@ entries_log_ids_names.log_ids WHEN logic.has_or_log_ids THEN variables.or_log_ids && entries_log_ids_names.log_ids WHEN logic.has_nor_log_ids THEN NOT variables.nor_log_ids && entries_log_ids_names.log_ids ELSE TRUE END) AND " +
				"(CASE logic.has_log_names WHEN logic.has_exact_log_names THEN variables.exact_log_names = entries_log_ids_names.log_names WHEN logic.has_and_log_names AND logic.has_or_log_names AND logic.has_nor_log_names THEN (variables.and_log_names <@ entries_log_ids_names.log_names OR variables.or_log_names && entries_log_ids_names.log_names) AND NOT variables.nor_log_names && entries_log_ids_names.log_names WHEN logic.has_and_log_names AND logic.has_nor_log_names THEN variables.and_log_names <@ entries_log_ids_names.log_names AND NOT variables.nor_log_names && entries_log_ids_names.log_names WHEN logic.has_or_log_names AND logic.has_nor_log_names THEN variables.or_log_names && entries_log_ids_names.log_names AND NOT variables.nor_log_names && entries_log_ids_names.log_names WHEN logic.has_and_log_names AND logic.has_or_log_names THEN variables.and_log_names <@ entries_log_ids_names.log_names OR variables.or_log_names && entries_log_ids_names.log_names WHEN logic.has_and_log_names THEN variables.and_log_names <@ entries_log_ids_names.log_names WHEN logic.has_or_log_names THEN variables.or_log_names && entries_log_ids_names.log_names WHEN logic.has_nor_log_names THEN NOT variables.nor_log_names && entries_log_ids_names.log_names ELSE TRUE END) AND " +
				"(CASE logic.has_category_ids WHEN logic.has_exact_category_ids THEN variables.exact_category_ids = entries_category_ids_names.category_ids WHEN logic.has_and_category_ids AND logic.has_or_category_ids AND logic.has_nor_category_ids THEN (variables.and_category_ids <@ entries_category_ids_names.category_ids OR variables.or_category_ids && entries_category_ids_names.category_ids) AND NOT variables.nor_category_ids && entries_category_ids_names.category_ids WHEN logic.has_and_category_ids AND logic.has_nor_category_ids THEN variables.and_category_ids <@ entries_category_ids_names.category_ids AND NOT variables.nor_category_ids && entries_category_ids_names.category_ids WHEN logic.has_or_category_ids AND logic.has_nor_category_ids THEN variables.or_category_ids && entries_category_ids_names.category_ids AND NOT variables.nor_category_ids && entries_category_ids_names.category_ids WHEN logic.has_and_category_ids AND logic.has_or_category_ids THEN variables.and_category_ids <@ entries_category_ids_names.category_ids OR variables.or_category_ids && entries_category_ids_names.category_ids WHEN logic.has_and_category_ids THEN variables.and_category_ids <@ entries_category_ids_names.category_ids WHEN logic.has_or_category_ids THEN variables.or_category_ids && entries_category_ids_names.category_ids WHEN logic.has_nor_category_ids THEN NOT variables.nor_category_ids && entries_category_ids_names.category_ids ELSE TRUE END) AND " +
				"(CASE logic.has_category_names WHEN logic.has_exact_category_names THEN variables.exact_category_names = entries_category_ids_names.category_names WHEN logic.has_and_category_names AND logic.has_or_category_names AND logic.has_nor_category_names THEN (variables.and_category_names <@ entries_category_ids_names.category_names OR variables.or_category_names && entries_category_ids_names.category_names) AND NOT variables.nor_category_names && entries_category_ids_names.category_names WHEN logic.has_and_category_names AND logic.has_nor_category_names THEN variables.and_category_names <@ entries_category_ids_names.category_names AND NOT variables.nor_category_names && entries_category_ids_names.category_names WHEN logic.has_or_category_names AND logic.has_nor_category_names THEN variables.or_category_names && entries_category_ids_names.category_names AND NOT variables.nor_category_names && entries_category_ids_names.category_names WHEN logic.has_and_category_names AND logic.has_or_category_names THEN variables.and_category_names <@ entries_category_ids_names.category_names OR variables.or_category_names && entries_category_ids_names.category_names WHEN logic.has_and_category_names THEN variables.and_category_names <@ entries_category_ids_names.category_names WHEN logic.has_or_category_names THEN variables.or_category_names && entries_category_ids_names.category_names WHEN logic.has_nor_category_names THEN NOT variables.nor_category_names && entries_category_ids_names.category_names ELSE TRUE END) AND " +
				"(CASE logic.has_author_ids WHEN logic.has_exact_author_ids THEN variables.exact_author_ids = entries_author_ids_names.author_ids OR variables.exact_author_ids = comments_author_ids_names.author_ids WHEN logic.has_and_author_ids AND logic.has_or_author_ids AND logic.has_nor_author_ids THEN ((variables.and_author_ids <@ entries_author_ids_names.author_ids OR variables.or_author_ids && entries_author_ids_names.author_ids) AND NOT variables.nor_author_ids && entries_author_ids_names.author_ids) OR ((variables.and_author_ids <@ comments_author_ids_names.author_ids OR variables.or_author_ids && comments_author_ids_names.author_ids) AND NOT variables.nor_author_ids && comments_author_ids_names.author_ids) WHEN logic.has_and_author_ids AND logic.has_nor_author_ids THEN (variables.and_author_ids <@ entries_author_ids_names.author_ids AND NOT variables.nor_author_ids && entries_author_ids_names.author_ids) OR (variables.and_author_ids <@ comments_author_ids_names.author_ids AND NOT variables.nor_author_ids && comments_author_ids_names.author_ids) WHEN logic.has_or_author_ids AND logic.has_nor_author_ids THEN (variables.or_author_ids && entries_author_ids_names.author_ids AND NOT variables.nor_author_ids && entries_author_ids_names.author_ids) OR (variables.or_author_ids && comments_author_ids_names.author_ids AND NOT variables.nor_author_ids && comments_author_ids_names.author_ids) WHEN logic.has_and_author_ids AND logic.has_or_author_ids THEN (variables.and_author_ids <@ entries_author_ids_names.author_ids OR variables.or_author_ids && entries_author_ids_names.author_ids) OR (variables.and_author_ids <@ comments_author_ids_names.author_ids OR variables.or_author_ids && comments_author_ids_names.author_ids) WHEN logic.has_and_author_ids THEN variables.and_author_ids <@ entries_author_ids_names.author_ids OR variables.and_author_ids <@ comments_author_ids_names.author_ids WHEN logic.has_or_author_ids THEN variables.or_author_ids && entries_author_ids_names.author_ids OR variables.or_author_ids && comments_author_ids_names.author_ids WHEN logic.has_nor_author_ids THEN NOT variables.nor_author_ids && entries_author_ids_names.author_ids OR NOT variables.nor_author_ids && comments_author_ids_names.author_ids ELSE TRUE END) AND " +
				"(CASE logic.has_author_names WHEN logic.has_exact_author_names THEN variables.exact_author_names = entries_author_ids_names.author_names WHEN logic.has_and_author_names AND logic.has_or_author_names AND logic.has_nor_author_names THEN (variables.and_author_names <@ entries_author_ids_names.author_names OR variables.or_author_names && entries_author_ids_names.author_names) AND NOT variables.nor_author_names && entries_author_ids_names.author_names WHEN logic.has_and_author_names AND logic.has_nor_author_names THEN variables.and_author_names <@ entries_author_ids_names.author_names AND NOT variables.nor_author_names && entries_author_ids_names.author_names WHEN logic.has_or_author_names AND logic.has_nor_author_names THEN variables.or_author_names && entries_author_ids_names.author_names AND NOT variables.nor_author_names && entries_author_ids_names.author_names WHEN logic.has_and_author_names AND logic.has_or_author_names THEN variables.and_author_names <@ entries_author_ids_names.author_names OR variables.or_author_names && entries_author_ids_names.author_names WHEN logic.has_and_author_names THEN variables.and_author_names <@ entries_author_ids_names.author_names WHEN logic.has_or_author_names THEN variables.or_author_names && entries_author_ids_names.author_names WHEN logic.has_nor_author_names THEN NOT variables.nor_author_names && entries_author_ids_names.author_names ELSE TRUE END) AND " +
				"(CASE logic.has_co_author_ids WHEN logic.has_exact_co_author_ids THEN variables.exact_co_author_ids = entries_co_author_ids_names.co_author_ids WHEN logic.has_and_co_author_ids AND logic.has_or_co_author_ids AND logic.has_nor_co_author_ids THEN (variables.and_co_author_ids <@ entries_co_author_ids_names.co_author_ids OR variables.or_co_author_ids && entries_co_author_ids_names.co_author_ids) AND NOT variables.nor_co_author_ids && entries_co_author_ids_names.co_author_ids WHEN logic.has_and_co_author_ids AND logic.has_nor_co_author_ids THEN variables.and_co_author_ids <@ entries_co_author_ids_names.co_author_ids AND NOT variables.nor_co_author_ids && entries_co_author_ids_names.co_author_ids WHEN logic.has_or_co_author_ids AND logic.has_nor_co_author_ids THEN variables.or_co_author_ids && entries_co_author_ids_names.co_author_ids AND NOT variables.nor_co_author_ids && entries_co_author_ids_names.co_author_ids WHEN logic.has_and_co_author_ids AND logic.has_or_co_author_ids THEN variables.and_co_author_ids <@ entries_co_author_ids_names.co_author_ids OR variables.or_co_author_ids && entries_co_author_ids_names.co_author_ids WHEN logic.has_and_co_author_ids THEN variables.and_co_author_ids <@ entries_co_author_ids_names.co_author_ids WHEN logic.has_or_co_author_ids THEN variables.or_co_author_ids && entries_co_author_ids_names.co_author_ids WHEN logic.has_nor_co_author_ids THEN NOT variables.nor_co_author_ids && entries_co_author_ids_names.co_author_ids ELSE TRUE END) AND " +
				"(CASE logic.has_co_author_names WHEN logic.has_exact_co_author_names THEN variables.exact_co_author_names = entries_co_author_ids_names.co_author_names WHEN logic.has_and_co_author_names AND logic.has_or_co_author_names AND logic.has_nor_co_author_names THEN (variables.and_co_author_names <@ entries_co_author_ids_names.co_author_names OR variables.or_co_author_names && entries_co_author_ids_names.co_author_names) AND NOT variables.nor_co_author_names && entries_co_author_ids_names.co_author_names WHEN logic.has_and_co_author_names AND logic.has_nor_co_author_names THEN variables.and_co_author_names <@ entries_co_author_ids_names.co_author_names AND NOT variables.nor_co_author_names && entries_co_author_ids_names.co_author_names WHEN logic.has_or_co_author_names AND logic.has_nor_co_author_names THEN variables.or_co_author_names && entries_co_author_ids_names.co_author_names AND NOT variables.nor_co_author_names && entries_co_author_ids_names.co_author_names WHEN logic.has_and_co_author_names AND logic.has_or_co_author_names THEN variables.and_co_author_names <@ entries_co_author_ids_names.co_author_names OR variables.or_co_author_names && entries_co_author_ids_names.co_author_names WHEN logic.has_and_co_author_names THEN variables.and_co_author_names <@ entries_co_author_ids_names.co_author_names WHEN logic.has_or_co_author_names THEN variables.or_co_author_names && entries_co_author_ids_names.co_author_names WHEN logic.has_nor_co_author_names THEN NOT variables.nor_co_author_names && entries_co_author_ids_names.co_author_names ELSE TRUE END) AND " +
				"(CASE logic.has_participant_ids WHEN logic.has_exact_participant_ids THEN variables.exact_participant_ids = entries_participant_ids_names.participant_ids WHEN logic.has_and_participant_ids AND logic.has_or_participant_ids AND logic.has_nor_participant_ids THEN (variables.and_participant_ids <@ entries_participant_ids_names.participant_ids OR variables.or_participant_ids && entries_participant_ids_names.participant_ids) AND NOT variables.nor_participant_ids && entries_participant_ids_names.participant_ids WHEN logic.has_and_participant_ids AND logic.has_nor_participant_ids THEN variables.and_participant_ids <@ entries_participant_ids_names.participant_ids AND NOT variables.nor_participant_ids && entries_participant_ids_names.participant_ids WHEN logic.has_or_participant_ids AND logic.has_nor_participant_ids THEN variables.or_participant_ids && entries_participant_ids_names.participant_ids AND NOT variables.nor_participant_ids && entries_participant_ids_names.participant_ids WHEN logic.has_and_participant_ids AND logic.has_or_participant_ids THEN variables.and_participant_ids <@ entries_participant_ids_names.participant_ids OR variables.or_participant_ids && entries_participant_ids_names.participant_ids WHEN logic.has_and_participant_ids THEN variables.and_participant_ids <@ entries_participant_ids_names.participant_ids WHEN logic.has_or_participant_ids THEN variables.or_participant_ids && entries_participant_ids_names.participant_ids WHEN logic.has_nor_participant_ids THEN NOT variables.nor_participant_ids && entries_participant_ids_names.participant_ids ELSE TRUE END) AND " +
				"(CASE logic.has_participant_names WHEN logic.has_exact_participant_names THEN variables.exact_participant_names = entries_participant_ids_names.participant_names WHEN logic.has_and_participant_names AND logic.has_or_participant_names AND logic.has_nor_participant_names THEN (variables.and_participant_names <@ entries_participant_ids_names.participant_names OR variables.or_participant_names && entries_participant_ids_names.participant_names) AND NOT variables.nor_participant_names && entries_participant_ids_names.participant_names WHEN logic.has_and_participant_names AND logic.has_nor_participant_names THEN variables.and_participant_names <@ entries_participant_ids_names.participant_names AND NOT variables.nor_participant_names && entries_participant_ids_names.participant_names WHEN logic.has_or_participant_names AND logic.has_nor_participant_names THEN variables.or_participant_names && entries_participant_ids_names.participant_names AND NOT variables.nor_participant_names && entries_participant_ids_names.participant_names WHEN logic.has_and_participant_names AND logic.has_or_participant_names THEN variables.and_participant_names <@ entries_participant_ids_names.participant_names OR variables.or_participant_names && entries_participant_ids_names.participant_names WHEN logic.has_and_participant_names THEN variables.and_participant_names <@ entries_participant_ids_names.participant_names WHEN logic.has_or_participant_names THEN variables.or_participant_names && entries_participant_ids_names.participant_names WHEN logic.has_nor_participant_names THEN NOT variables.nor_participant_names && entries_participant_ids_names.participant_names ELSE TRUE END) AND " +
				"(CASE logic.has_user_ids WHEN logic.has_exact_user_ids THEN variables.exact_user_ids = entries_user_ids_names.user_ids WHEN logic.has_and_user_ids AND logic.has_or_user_ids AND logic.has_nor_user_ids THEN (variables.and_user_ids <@ entries_user_ids_names.user_ids OR variables.or_user_ids && entries_user_ids_names.user_ids) AND NOT variables.nor_user_ids && entries_user_ids_names.user_ids WHEN logic.has_and_user_ids AND logic.has_nor_user_ids THEN variables.and_user_ids <@ entries_user_ids_names.user_ids AND NOT variables.nor_user_ids && entries_user_ids_names.user_ids WHEN logic.has_or_user_ids AND logic.has_nor_user_ids THEN variables.or_user_ids && entries_user_ids_names.user_ids AND NOT variables.nor_user_ids && entries_user_ids_names.user_ids WHEN logic.has_and_user_ids AND logic.has_or_user_ids THEN variables.and_user_ids <@ entries_user_ids_names.user_ids OR variables.or_user_ids && entries_user_ids_names.user_ids WHEN logic.has_and_user_ids THEN variables.and_user_ids <@ entries_user_ids_names.user_ids WHEN logic.has_or_user_ids THEN variables.or_user_ids && entries_user_ids_names.user_ids WHEN logic.has_nor_user_ids THEN NOT variables.nor_user_ids && entries_user_ids_names.user_ids ELSE TRUE END) AND " +
				"(CASE logic.has_user_names WHEN logic.has_exact_user_names THEN variables.exact_user_names = entries_user_ids_names.user_names WHEN logic.has_and_user_names AND logic.has_or_user_names AND logic.has_nor_user_names THEN (variables.and_user_names <@ entries_user_ids_names.user_names OR variables.or_user_names && entries_user_ids_names.user_names) AND NOT variables.nor_user_names && entries_user_ids_names.user_names WHEN logic.has_and_user_names AND logic.has_nor_user_names THEN variables.and_user_names <@ entries_user_ids_names.user_names AND NOT variables.nor_user_names && entries_user_ids_names.user_names WHEN logic.has_or_user_names AND logic.has_nor_user_names THEN variables.or_user_names && entries_user_ids_names.user_names AND NOT variables.nor_user_names && entries_user_ids_names.user_names WHEN logic.has_and_user_names AND logic.has_or_user_names THEN variables.and_user_names <@ entries_user_ids_names.user_names OR variables.or_user_names && entries_user_ids_names.user_names WHEN logic.has_and_user_names THEN variables.and_user_names <@ entries_user_ids_names.user_names WHEN logic.has_or_user_names THEN variables.or_user_names && entries_user_ids_names.user_names WHEN logic.has_nor_user_names THEN NOT variables.nor_user_names && entries_user_ids_names.user_names ELSE TRUE END) AND " +
				"(CASE logic.has_saver_ids WHEN logic.has_exact_saver_ids THEN variables.exact_saver_ids = entries_saver_ids_names.saver_ids WHEN logic.has_and_saver_ids AND logic.has_or_saver_ids AND logic.has_nor_saver_ids THEN (variables.and_saver_ids <@ entries_saver_ids_names.saver_ids OR variables.or_saver_ids && entries_saver_ids_names.saver_ids) AND NOT variables.nor_saver_ids && entries_saver_ids_names.saver_ids WHEN logic.has_and_saver_ids AND logic.has_nor_saver_ids THEN variables.and_saver_ids <@ entries_saver_ids_names.saver_ids AND NOT variables.nor_saver_ids && entries_saver_ids_names.saver_ids WHEN logic.has_or_saver_ids AND logic.has_nor_saver_ids THEN variables.or_saver_ids && entries_saver_ids_names.saver_ids AND NOT variables.nor_saver_ids && entries_saver_ids_names.saver_ids WHEN logic.has_and_saver_ids AND logic.has_or_saver_ids THEN variables.and_saver_ids <@ entries_saver_ids_names.saver_ids OR variables.or_saver_ids && entries_saver_ids_names.saver_ids WHEN logic.has_and_saver_ids THEN variables.and_saver_ids <@ entries_saver_ids_names.saver_ids WHEN logic.has_or_saver_ids THEN variables.or_saver_ids && entries_saver_ids_names.saver_ids WHEN logic.has_nor_saver_ids THEN NOT variables.nor_saver_ids && entries_saver_ids_names.saver_ids ELSE TRUE END) AND " +
				"(CASE logic.has_saver_names WHEN logic.has_exact_saver_names THEN variables.exact_saver_names = entries_saver_ids_names.saver_names WHEN logic.has_and_saver_names AND logic.has_or_saver_names AND logic.has_nor_saver_names THEN (variables.and_saver_names <@ entries_saver_ids_names.saver_names OR variables.or_saver_names && entries_saver_ids_names.saver_names) AND NOT variables.nor_saver_names && entries_saver_ids_names.saver_names WHEN logic.has_and_saver_names AND logic.has_nor_saver_names THEN variables.and_saver_names <@ entries_saver_ids_names.saver_names AND NOT variables.nor_saver_names && entries_saver_ids_names.saver_names WHEN logic.has_or_saver_names AND logic.has_nor_saver_names THEN variables.or_saver_names && entries_saver_ids_names.saver_names AND NOT variables.nor_saver_names && entries_saver_ids_names.saver_names WHEN logic.has_and_saver_names AND logic.has_or_saver_names THEN variables.and_saver_names <@ entries_saver_ids_names.saver_names OR variables.or_saver_names && entries_saver_ids_names.saver_names WHEN logic.has_and_saver_names THEN variables.and_saver_names <@ entries_saver_ids_names.saver_names WHEN logic.has_or_saver_names THEN variables.or_saver_names && entries_saver_ids_names.saver_names WHEN logic.has_nor_saver_names THEN NOT variables.nor_saver_names && entries_saver_ids_names.saver_names ELSE TRUE END) AND " +
				"(CASE logic.has_search_string AND NOT variables.is_search_case_sensitive WHEN variables.do_search_entries AND variables.do_search_comments AND variables.do_search_files THEN entries.text ~* variables.search_string OR entries.subject ~* variables.search_string OR comments.text ~* variables.search_string OR files.file_name ~* variables.search_string OR entries_files.caption ~* variables.search_string OR comments_files.caption ~* variables.search_string WHEN variables.do_search_entries AND variables.do_search_comments THEN entries.text ~* variables.search_string OR entries.subject ~* variables.search_string OR comments.text ~* variables.search_string WHEN variables.do_search_entries AND variables.do_search_files THEN entries.text ~* variables.search_string OR entries.subject ~* variables.search_string OR files.file_name ~* variables.search_string OR entries_files.caption ~* variables.search_string WHEN variables.do_search_comments AND variables.do_search_files THEN comments.text ~* variables.search_string OR files.file_name ~* variables.search_string OR comments_files.caption ~* variables.search_string WHEN variables.do_search_entries THEN entries.text ~* variables.search_string OR entries.subject ~* variables.search_string WHEN variables.do_search_comments THEN comments.text ~* variables.search_string WHEN variables.do_search_files THEN files.file_name ~* variables.search_string OR entries_files.caption ~* variables.search_string OR comments_files.caption ~* variables.search_string ELSE TRUE END) AND " +
				"(CASE logic.has_search_string AND variables.is_search_case_sensitive WHEN variables.do_search_entries AND variables.do_search_comments AND variables.do_search_files THEN entries.text ~ variables.search_string OR entries.subject ~ variables.search_string OR comments.text ~ variables.search_string OR files.file_name ~ variables.search_string OR entries_files.caption ~ variables.search_string OR comments_files.caption ~ variables.search_string WHEN variables.do_search_entries AND variables.do_search_comments THEN entries.text ~ variables.search_string OR entries.subject ~ variables.search_string OR comments.text ~ variables.search_string WHEN variables.do_search_entries AND variables.do_search_files THEN entries.text ~ variables.search_string OR entries.subject ~ variables.search_string OR files.file_name ~ variables.search_string OR entries_files.caption ~ variables.search_string WHEN variables.do_search_comments AND variables.do_search_files THEN comments.text ~ variables.search_string OR files.file_name ~ variables.search_string OR comments_files.caption ~ variables.search_string WHEN variables.do_search_entries THEN entries.text ~ variables.search_string OR entries.subject ~ variables.search_string WHEN variables.do_search_comments THEN comments.text ~ variables.search_string WHEN variables.do_search_files THEN files.file_name ~ variables.search_string OR entries_files.caption ~ variables.search_string OR comments_files.caption ~ variables.search_string ELSE TRUE END) " +
				"GROUP BY entries.entry_id, entries_comments_ids_dates.max_modified_date, entries_saver_ids_names.saver_count " +
				"ORDER BY " +
				(SortColumn.toUpperCase().contains("CREATION") ? "entries.creation_date " : "") +
				(SortColumn.toUpperCase().contains("MODIFIED") ? "GREATEST(entries.modified_date, entries_comments_ids_dates.max_modified_date) " : "") +
				(SortColumn.toUpperCase().contains("ENTRY") ? "entries.entry_id " : "") +
				(SortColumn.toUpperCase().contains("SAVE") ? "entries_saver_ids_names.saver_count " : "") +
				(SortColumn.toUpperCase().contains("MEMO") ? "entries.is_memo " : "") +
				(SortOrder.toUpperCase().contains("DESC") ? "DESC " : "ASC ") +
				"NULLS LAST " +
				(SortColumn.toUpperCase().contains("SAVE") || SortColumn.toUpperCase().contains("MEMO") ? ", entries.creation_date DESC " : "") +
				"LIMIT (CASE WHEN ?::integer >= 0 AND ?::integer <= 250 THEN ? ELSE 100 END) " +
				"OFFSET (CASE WHEN ?::integer >= 0 THEN ? ELSE 0 END)";
				
				// Bind order for the 92 full markers follows. Positions 1-11 hold six dates and
				// five flags. Positions 12-19 hold the entry-id and comment-id lists and bounds.
				// Positions 20-75 hold seven groups of eight lists: log, category, author,
				// co-author, participant, user and saver. Positions 76-79 hold the files and 80-81
				// the subjects. Position 82 holds the search string and 83-87 the search flags.
				// Positions 88-90 hold the limit and 91-92 the offset.
				Statement = Connection.prepareStatement(QueryTemplate, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                Statement.setTimestamp(Index++, StartDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, EndDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MinimumCreationDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MaximumCreationDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MinimumModifiedDate, Calendar.getInstance());
                Statement.setTimestamp(Index++, MaximumModifiedDate, Calendar.getInstance());
				Statement.setObject(Index++, IsImportant, Types.BOOLEAN);
				Statement.setObject(Index++, IsMemo, Types.BOOLEAN);
				// IsHidden accepts the entry when the entry or any one of its comments has this
				// value.
				Statement.setObject(Index++, IsHidden, Types.BOOLEAN);
				Statement.setObject(Index++, IsImported, Types.BOOLEAN);
				Statement.setObject(Index++, IsSaved, Types.BOOLEAN);
				Array OREntryIds = Connection.createArrayOf("integer", (ORELogIds != null ? ORELogIds : new Integer[0]));
				Statement.setArray(Index++, OREntryIds);
				Array NorEntryIds = Connection.createArrayOf("integer", (NORELogIds != null ? NORELogIds : new Integer[0]));
				Statement.setArray(Index++, NorEntryIds);
				Statement.setObject(Index++, EntryStart, Types.INTEGER);
				Statement.setObject(Index++, EntryEnd, Types.INTEGER);
				Array OreCommentIds = Connection.createArrayOf("integer", (ORECommentIds != null ? ORECommentIds : new Integer[0]));
				Statement.setArray(Index++, OreCommentIds);
				Array NorECommentIds = Connection.createArrayOf("integer", (NORECommentIds != null ? NORECommentIds : new Integer[0]));
				Statement.setArray(Index++, NorECommentIds);
				Statement.setObject(Index++, CommentStart, Types.INTEGER);
				Statement.setObject(Index++, CommentEnd, Types.INTEGER);
				// Within each group the binds run exact, AND, OR, NOR for ids, then the same four
				// for names. That matches the column order in the variables CTE.
				Array ExactLogIds = Connection.createArrayOf("integer", (EXLLogIds != null ? EXLLogIds : new Integer[0]));
				Statement.setArray(Index++, ExactLogIds);
				Array AndLLogIds = Connection.createArrayOf("integer", (ANDLLogIds != null ? ANDLLogIds : new Integer[0]));
				Statement.setArray(Index++, AndLLogIds);
				Array OrLLogIds = Connection.createArrayOf("integer", (ORLLogIds != null ? ORLLogIds : new Integer[0]));
				Statement.setArray(Index++, OrLLogIds);
				Array NorLLogIds = Connection.createArrayOf("integer", (NORLLogIds != null ? NORLLogIds : new Integer[0]));
				Statement.setArray(Index++, NorLLogIds);
				Array ExactLogNames = Connection.createArrayOf("text", (EXLLogNames != null ? EXLLogNames : new String[0]));
				Statement.setArray(Index++, ExactLogNames);
				Array AndLNames = Connection.createArrayOf("text", (ANDLLogNames != null ? ANDLLogNames : new String[0]));
				Statement.setArray(Index++, AndLNames);
				Array OrLNames = Connection.createArrayOf("text", (ORLLogNames != null ? ORLLogNames : new String[0]));
				Statement.setArray(Index++, OrLNames);
				Array NorLNames = Connection.createArrayOf("text", (NORLLogNames != null ? NORLLogNames : new String[0]));
				Statement.setArray(Index++, NorLNames);
				Array ExactCategoryIds = Connection.createArrayOf("integer", (EXLCategoryIds != null ? EXLCategoryIds : new Integer[0]));
				Statement.setArray(Index++, ExactCategoryIds);
				Array AndCategoryIds = Connection.createArrayOf("integer", (ANDCategoryIds != null ? ANDCategoryIds : new Integer[0]));
				Statement.setArray(Index++, AndCategoryIds);
				Array OreCategoryIds = Connection.createArrayOf("integer", (ORCategoryIds != null ? ORCategoryIds : new Integer[0]));
				Statement.setArray(Index++, OreCategoryIds);
				Array NorECategoryIds = Connection.createArrayOf("integer", (NORCategoryIds != null ? NORCategoryIds : new Integer[0]));
				Statement.setArray(Index++, NorECategoryIds);
				Array ExactCategoryNames = Connection.createArrayOf("text", (EXLCategoryNames != null ? EXLCategoryNames : new String[0]));
				Statement.setArray(Index++, ExactCategoryNames);
				Array AndCategoryNames = Connection.createArrayOf("text", (ANDCategoryNames != null ? ANDCategoryNames : new String[0]));
				Statement.setArray(Index++, AndCategoryNames);
				Array OreCategoryNames = Connection.createArrayOf("text", (ORCategoryNames != null ? ORCategoryNames : new String[0]));
				Statement.setArray(Index++, OreCategoryNames);
				Array NorECategoryNames = Connection.createArrayOf("text", (NORCategoryNames != null ? NORCategoryNames : new String[0]));
				Statement.setArray(Index++, NorECategoryNames);
				Array ExactAuthorIds = Connection.createArrayOf("integer", (EXLAuthorIds != null ? EXLAuthorIds : new Integer[0]));
				Statement.setArray(Index++, ExactAuthorIds);
				Array AndAuthorIds = Connection.createArrayOf("integer", (ANDAuthorIds != null ? ANDAuthorIds : new Integer[0]));
				Statement.setArray(Index++, AndAuthorIds);
				Array OreAuthorIds = Connection.createArrayOf("integer", (ORAuthorIds != null ? ORAuthorIds : new Integer[0]));
				Statement.setArray(Index++, OreAuthorIds);
				Array NorEAuthorIds = Connection.createArrayOf("integer", (NORAuthorIds != null ? NORAuthorIds : new Integer[0]));
				Statement.setArray(Index++, NorEAuthorIds);
				Array ExactAuthorNames = Connection.createArrayOf("text", (EXLAuthorNames != null ? EXLAuthorNames : new String[0]));
				Statement.setArray(Index++, ExactAuthorNames);
				Array AndAuthorNames = Connection.createArrayOf("text", (ANDAuthorNames != null ? ANDAuthorNames : new String[0]));
				Statement.setArray(Index++, AndAuthorNames);
				Array OreAuthorNames = Connection.createArrayOf("text", (ORAuthorNames != null ? ORAuthorNames : new String[0]));
				Statement.setArray(Index++, OreAuthorNames);
				Array NorEAuthorNames = Connection.createArrayOf("text", (NORAuthorNames != null ? NORAuthorNames : new String[0]));
				Statement.setArray(Index++, NorEAuthorNames);
				Array ExactCoauthorIds = Connection.createArrayOf("integer", (EXLCoauthorIds != null ? EXLCoauthorIds : new Integer[0]));
				Statement.setArray(Index++, ExactCoauthorIds);
				Array AndCoauthorIds = Connection.createArrayOf("integer", (ANDCoauthorIds != null ? ANDCoauthorIds : new Integer[0]));
				Statement.setArray(Index++, AndCoauthorIds);
				Array OreCoauthorIds = Connection.createArrayOf("integer", (ORCoauthorIds != null ? ORCoauthorIds : new Integer[0]));
				Statement.setArray(Index++, OreCoauthorIds);
				Array NorECoauthorIds = Connection.createArrayOf("integer", (NORCoauthorIds != null ? NORCoauthorIds : new Integer[0]));
				Statement.setArray(Index++, NorECoauthorIds);
				Array ExactCoauthorNames = Connection.createArrayOf("text", (EXLCoauthorNames != null ? EXLCoauthorNames : new String[0]));
				Statement.setArray(Index++, ExactCoauthorNames);
				Array AndCoauthorNames = Connection.createArrayOf("text", (ANDCoauthorNames != null ? ANDCoauthorNames : new String[0]));
				Statement.setArray(Index++, AndCoauthorNames);
				Array OreCoauthorNames = Connection.createArrayOf("text", (ORCoauthorNames != null ? ORCoauthorNames : new String[0]));
				Statement.setArray(Index++, OreCoauthorNames);
				Array NorECoauthorNames = Connection.createArrayOf("text", (NORCoauthorNames != null ? NORCoauthorNames : new String[0]));
				Statement.setArray(Index++, NorECoauthorNames);
				// ExactParticipantIds and ExactParticipantNames play the role of the EXL lists in
				// the other groups. Participants are users attached to the entry.
				Array ExactParticipantIdsArray = Connection.createArrayOf("integer", (ExactParticipantIds != null ? ExactParticipantIds : new Integer[0]));
				Statement.setArray(Index++, ExactParticipantIdsArray);
				Array AndParticipantIdsArray = Connection.createArrayOf("integer", (ANDParticipantIds != null ? ANDParticipantIds : new Integer[0]));
				Statement.setArray(Index++, AndParticipantIdsArray);
				Array OreParticipantIdsArray = Connection.createArrayOf("integer", (ORParticipantIds != null ? ORParticipantIds : new Integer[0]));
				Statement.setArray(Index++, OreParticipantIdsArray);
				Array NorEParticipantIdsArray = Connection.createArrayOf("integer", (NORParticipantIds != null ? NORParticipantIds : new Integer[0]));
				Statement.setArray(Index++, NorEParticipantIdsArray);
				Array ExactParticipantNamesArray = Connection.createArrayOf("text", (ExactParticipantNames != null ? ExactParticipantNames : new String[0]));
				Statement.setArray(Index++, ExactParticipantNamesArray);
				Array AndParticipantNamesArray = Connection.createArrayOf("text", (ANDParticipantNames != null ? ANDParticipantNames : new String[0]));
				Statement.setArray(Index++, AndParticipantNamesArray);
				Array OreParticipantNamesArray = Connection.createArrayOf("text", (ORParticipantNames != null ? ORParticipantNames : new String[0]));
				Statement.setArray(Index++, OreParticipantNamesArray);
				Array NorEParticipantNamesArray = Connection.createArrayOf("text", (NORParticipantNames != null ? NORParticipantNames : new String[0]));
				Statement.setArray(Index++, NorEParticipantNamesArray);
				Array ExactUserIds = Connection.createArrayOf("integer", (EXLUserIds != null ? EXLUserIds : new Integer[0]));
				Statement.setArray(Index++, ExactUserIds);
				Array AndUserIds = Connection.createArrayOf("integer", (ANDUserIds != null ? ANDUserIds : new Integer[0]));
				Statement.setArray(Index++, AndUserIds);
				Array OreUserIds = Connection.createArrayOf("integer", (ORUserIds != null ? ORUserIds : new Integer[0]));
				Statement.setArray(Index++, OreUserIds);
				Array NorEUserIds = Connection.createArrayOf("integer", (NORUserIds != null ? NORUserIds : new Integer[0]));
				Statement.setArray(Index++, NorEUserIds);
				Array ExactUserNames = Connection.createArrayOf("text", (EXLUserNames != null ? EXLUserNames : new String[0]));
				Statement.setArray(Index++, ExactUserNames);
				Array AndUserNames = Connection.createArrayOf("text", (ANDUserNames != null ? ANDUserNames : new String[0]));
				Statement.setArray(Index++, AndUserNames);
				Array OreUserNames = Connection.createArrayOf("text", (ORUserNames != null ? ORUserNames : new String[0]));
				Statement.setArray(Index++, OreUserNames);
				Array NorEUserNames = Connection.createArrayOf("text", (NORUserNames != null ? NORUserNames : new String[0]));
				Statement.setArray(Index++, NorEUserNames);
				// Saver lists are compared against the users recorded in entries_likes for the
				// entry.
				Array ExactSaverIds = Connection.createArrayOf("integer", (EXLSaverIds != null ? EXLSaverIds : new Integer[0]));
				Statement.setArray(Index++, ExactSaverIds);
				Array AndSaverIds = Connection.createArrayOf("integer", (ANDSaverIds != null ? ANDSaverIds : new Integer[0]));
				Statement.setArray(Index++, AndSaverIds);
				Array OreSaverIds = Connection.createArrayOf("integer", (ORSaverIds != null ? ORSaverIds : new Integer[0]));
				Statement.setArray(Index++, OreSaverIds);
				Array NorESaverIds = Connection.createArrayOf("integer", (NORSaverIds != null ? NORSaverIds : new Integer[0]));
				Statement.setArray(Index++, NorESaverIds);
				Array ExactSaverNames = Connection.createArrayOf("text", (EXLSaverNames != null ? EXLSaverNames : new String[0]));
				Statement.setArray(Index++, ExactSaverNames);
				Array AndSaverNames = Connection.createArrayOf("text", (ANDSaverNames != null ? ANDSaverNames : new String[0]));
				Statement.setArray(Index++, AndSaverNames);
				Array OreSaverNames = Connection.createArrayOf("text", (ORSaverNames != null ? ORSaverNames : new String[0]));
				Statement.setArray(Index++, OreSaverNames);
				Array NorESaverNames = Connection.createArrayOf("text", (NORSaverNames != null ? NORSaverNames : new String[0]));
				Statement.setArray(Index++, NorESaverNames);
				// OREFileIds and NFEFileIds fill or_file_ids and nor_file_ids. When both are
				// non-empty only the OR list applies, and the same holds for file names.
				Array OreFileIds = Connection.createArrayOf("integer", (OREFileIds != null ? OREFileIds : new Integer[0]));
				Statement.setArray(Index++, OreFileIds);
				Array NorEFileIds = Connection.createArrayOf("integer", (NFEFileIds != null ? NFEFileIds : new Integer[0]));
				Statement.setArray(Index++, NorEFileIds);
				Array OreFileNames = Connection.createArrayOf("text", (OREFileNames != null ? OREFileNames : new String[0]));
				Statement.setArray(Index++, OreFileNames);
				Array NorEFileNames = Connection.createArrayOf("text", (NFEFileNames != null ? NFEFileNames : new String[0]));
				Statement.setArray(Index++, NorEFileNames);
				// When both subject lists are non-empty, only the OR list applies. Both lists are
				// compared case-insensitively against the whole subject.
				Array OreSubjectsArray = Connection.createArrayOf("text", (ORESubjects != null ? ORESubjects : new String[0]));
				Statement.setArray(Index++, OreSubjectsArray);
				Array NoreSubjectsArray = Connection.createArrayOf("text", (NORESubjects != null ? NORESubjects : new String[0]));
				Statement.setArray(Index++, NoreSubjectsArray);
				// A null SearchString binds NULL, so has_search_string is FALSE.
				Statement.setString(Index++, SearchString);
				// OnContents, OnComments and OnAttachments fill do_search_entries,
				// do_search_comments and do_search_files, in that order. RegexSearch and
				// CaseSensitiveSearch follow.
				Statement.setObject(Index++, OnContents, Types.BOOLEAN);
				Statement.setObject(Index++, OnComments, Types.BOOLEAN);
				Statement.setObject(Index++, OnAttachments, Types.BOOLEAN);
				Statement.setObject(Index++, RegexSearch, Types.BOOLEAN);
				Statement.setObject(Index++, CaseSensitiveSearch, Types.BOOLEAN);
				// As in the light branch, the limit is bound three times and the offset twice to
				// match the repeated markers in the LIMIT and OFFSET CASE expressions.
				Statement.setObject(Index++, RowLimit, Types.INTEGER);
				Statement.setObject(Index++, RowLimit, Types.INTEGER);
				Statement.setObject(Index++, RowLimit, Types.INTEGER);
				Statement.setObject(Index++, RowOffset, Types.INTEGER);
				Statement.setObject(Index++, RowOffset, Types.INTEGER);
			}
			
            // toEntries must consume the result before the finally block runs. Closing a JDBC
            // connection also closes its statements and result sets, so returning the ResultSet
            // itself would hand the caller a closed cursor.
            return (new ElogResultSet(Statement.executeQuery())).toEntries();
		}
		finally
		{
			// Runs on both the return path and the exception path, and releases the prepared
			// statement along with the connection.
			Connection.close();
		}
	}
}
