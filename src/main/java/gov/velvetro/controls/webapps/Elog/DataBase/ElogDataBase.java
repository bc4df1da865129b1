package gov.velvetro.controls.webapps.Elog.DataBase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.ResultSet;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import java.sql.Types;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.logging.Level;
import gov.velvetro.controls.db.CachedResultSet;
import java.text.ParseException;
import java.util.Calendar;
import org.apache.commons.lang3.StringUtils;
import java.util.Arrays;
import java.sql.Array;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Static data-access helpers for the elog PostgreSQL database. Each public method opens its own
 * "elog" connection and closes it in a finally block, so callers never manage connections.
 */
/**
 * Writes elog entries and filters through JDBC. Multi-step entry writes run on one connection with
 * auto-commit off, so the entry row and its link rows are committed or rolled back together.
 */
/**
 * Static helpers over the "elog" PostgreSQL database. Each public method opens its own connection
 * and closes it in finally, so no connection outlives a call. Methods that write several tables
 * turn autocommit off and commit once at the end.
 */
//--------------------------------------------------------------------------------------
/**
 * Static PostgreSQL queries against the "elog" database. Methods that open their own connection
 * close it in a finally block, so it is released on success and on SQLException alike.
 */
/**
 * Read-side queries for the elog PostgreSQL database. Each method opens its own "elog" connection
 * and closes it before returning, so no connection outlives a call.
 */
/**
 * Static query helpers for the elog PostgreSQL database. Each method opens its own connection and
 * closes it in finally, whether the query succeeds or throws.
 */
/**
 * Query helpers for the "elog" PostgreSQL database, each opening its own connection per call.
 */
/**
 * Static helper that turns one search request into a single PostgreSQL query over the elog tables
 * and returns the matching entries. It picks between a lighter template and a full one, depending
 * on which filters are set.
 */
/**
 * Each method opens its own connection to the "elog" database and closes it in finally. Rows are
 * converted through ElogResultSet inside the try, so they are read before the connection closes.
 */
// Static query helpers for the elog PostgreSQL database: categories, users, filters and logs,
// refinement statistics and table sizes.
/**
 * Static query helpers for the "elog" PostgreSQL database. Each method opens its own connection
 * and closes it in finally, after the results have been wrapped.
 */
/**
 * Static lookups that fetch the logs, categories, users, files, subjects,
 * entry ids and comment ids attached to one or more elog filters, using the
 * logic operator given for each query.
 */

/**
 * Table and column names for the elog PostgreSQL schema, plus static helpers that each open their
 * own connection and close it before returning, so no transaction spans two calls. Constants from
 * the users table onward are written as "table.column" and the filter tables' constants are bare,
 * so check which form a constant has before building SQL from it.
 */
public class ElogDataBase implements DbServer.Constants {

  private final static Logger logger = Logger.getLogger(ElogDataBase.class.getName());

  private final static String DB_ACCOUNT_NAME = "elog";

  private final static String DB_SERVER_NAME = "elog";

  /**
   * These filter-table names have no table prefix. They can go straight into an INSERT column
   * list, but they must not be passed through split("\\.")[1], which would throw
   * ArrayIndexOutOfBoundsException on a name without a dot.
   */
  final static String TABLE_FILTERS = "filters";
  final static String COLUMN_FILTERS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_FILTER_NAME = "filter_name";
  final static String COLUMN_FILTERS_MODIFIED_DATE = "modified_date";
  final static String COLUMN_FILTERS_IS_ACTIVE = "is_active";
  final static String COLUMN_FILTERS_SORTING_FIELD = "sorting_field";
  final static String COLUMN_FILTERS_SORTING_DIRECTION = "sorting_direction";
  final static String COLUMN_FILTERS_SEARCH_STRING = "search_string";
  final static String COLUMN_FILTERS_DATE_INDEX = "date_index";
  final static String COLUMN_FILTERS_DATE_SPAN = "date_span";
  final static String COLUMN_FILTERS_IS_SEARCH_CASE_SENSITIVE = "is_search_case_sensitive";
  final static String COLUMN_FILTERS_IS_SEARCH_REGEX = "is_search_regex";
  final static String COLUMN_FILTERS_DO_SEARCH_ENTRIES = "do_search_entries";
  final static String COLUMN_FILTERS_DO_SEARCH_COMMENTS = "do_search_comments";
  final static String COLUMN_FILTERS_DO_SEARCH_FILES = "do_search_files";
  final static String COLUMN_FILTERS_IS_IMPORTANT = "is_important";
  final static String COLUMN_FILTERS_IS_HIDDEN = "is_hidden";
  final static String COLUMN_FILTERS_IS_IMPORTED = "is_imported";
  final static String COLUMN_FILTERS_IS_SAVED = "is_saved";
  final static String COLUMN_FILTERS_IS_MEMO = "is_memo";
  final static String COLUMN_FILTERS_ENTRY_LIMIT = "entry_limit";
  final static String COLUMN_FILTERS_ENTRY_OFFSET = "entry_offset";
  final static String COLUMN_FILTERS_MINIMUM_ENTRY_ID = "minimum_entry_id";
  final static String COLUMN_FILTERS_MAXIMUM_ENTRY_ID = "maximum_entry_id";
  final static String COLUMN_FILTERS_MINIMUM_COMMENT_ID = "minimum_comment_id";
  final static String COLUMN_FILTERS_MAXIMUM_COMMENT_ID = "maximum_comment_id";
  final static String COLUMN_FILTERS_START_DATE = "start_date";
  final static String COLUMN_FILTERS_END_DATE = "end_date";
  final static String COLUMN_FILTERS_MINIMUM_CREATION_DATE = "minimum_creation_date";
  final static String COLUMN_FILTERS_MAXIMUM_CREATION_DATE = "maximum_creation_date";
  final static String COLUMN_FILTERS_MINIMUM_MODIFIED_DATE = "minimum_modified_date";
  final static String COLUMN_FILTERS_MAXIMUM_MODIFIED_DATE = "maximum_modified_date";
  final static String COLUMN_FILTERS_DISPLAY_THUMBNAILS = "display_thumbnails";
  final static String COLUMN_FILTERS_THUMBNAIL_SCALE = "thumbnail_scale";
  final static String COLUMN_FILTERS_THUMBNAIL_QUALITY = "thumbnail_quality";
  final static String COLUMN_FILTERS_IS_AUTO_UPDATE = "is_auto_update";
  /**
   * This string is spelled differently from the client_filters column further down. Each string
   * has to match its own table's column exactly as it exists in the database.
   */
  final static String COLUMN_FILTERS_DO_COLLASPE_ENTRIES = "do_collaspe_entries";
  final static String COLUMN_FILTERS_DO_HIDE_LEFT = "do_hide_left";
  final static String COLUMN_FILTERS_DO_HIDE_RIGHT = "do_hide_right";
  final static String COLUMN_FILTERS_DO_INFINITE_SCROLL = "do_infinite_scroll";
  
  final static String TABLE_FILTERS_ENTRIES = "filters_entries";
  final static String COLUMN_FILTERS_ENTRIES_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_ENTRIES_ENTRY_ID = "entry_id";
  final static String COLUMN_FILTERS_ENTRIES_LOGIC = "logic";

  final static String TABLE_FILTERS_COMMENTS = "filters_comments";
  final static String COLUMN_FILTERS_COMMENTS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_COMMENTS_COMMENT_ID = "comment_id";
  final static String COLUMN_FILTERS_COMMENTS_LOGIC = "logic";

  final static String TABLE_FILTERS_FILES = "filters_files";
  final static String COLUMN_FILTERS_FILES_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_FILES_FILE_ID = "file_id";
  final static String COLUMN_FILTERS_FILES_LOGIC = "logic";

  final static String TABLE_FILTERS_LOGS = "filters_logs";
  final static String COLUMN_FILTERS_LOGS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_LOGS_LOG_ID = "log_id";
  final static String COLUMN_FILTERS_LOGS_LOGIC = "logic";

  final static String TABLE_FILTERS_CATEGORIES = "filters_categories";
  final static String COLUMN_FILTERS_CATEGORIES_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_CATEGORIES_CATEGORY_ID = "category_id";
  final static String COLUMN_FILTERS_CATEGORIES_LOGIC = "logic";

  final static String TABLE_FILTERS_AUTHORS = "filters_authors";
  final static String COLUMN_FILTERS_AUTHORS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_AUTHORS_USER_ID = "user_id";
  final static String COLUMN_FILTERS_AUTHORS_LOGIC = "logic";
  
  final static String TABLE_FILTERS_CO_AUTHORS = "filters_coauthors";
  final static String COLUMN_FILTERS_CO_AUTHORS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_CO_AUTHORS_USER_ID = "user_id";
  final static String COLUMN_FILTERS_CO_AUTHORS_LOGIC = "logic";

  final static String TABLE_FILTERS_PARTICIPANTS = "filters_participants";
  final static String COLUMN_FILTERS_PARTICIPANTS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_PARTICIPANTS_USER_ID = "user_id";
  final static String COLUMN_FILTERS_PARTICIPANTS_LOGIC = "logic";

  final static String TABLE_FILTERS_USERS = "filters_users";
  final static String COLUMN_FILTERS_USERS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_USERS_USER_ID = "user_id";
  final static String COLUMN_FILTERS_USERS_LOGIC = "logic";

  final static String TABLE_FILTERS_SAVERS = "filters_savers";
  final static String COLUMN_FILTERS_SAVERS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_SAVERS_USER_ID = "user_id";
  final static String COLUMN_FILTERS_SAVERS_LOGIC = "logic";

  final static String TABLE_FILTERS_SUBJECTS = "filters_subjects";
  final static String COLUMN_FILTERS_SUBJECTS_FILTER_ID = "filter_id";
  final static String COLUMN_FILTERS_SUBJECTS_SUBJECT = "subject";
  final static String COLUMN_FILTERS_SUBJECTS_LOGIC = "logic";

  final static String TABLE_SUBSCRIPTION_FILTERS = "subscription_filters";
  final static String COLUMN_SUBSCRIPTION_FILTERS_FILTER_ID = "filter_id";
  final static String COLUMN_SUBSCRIPTION_FILTERS_DO_INCLUDE_MODIFIED = "do_include_modified";
  final static String COLUMN_SUBSCRIPTION_FILTERS_DO_SMS_NOTIFICATION = "do_sms_notification";
  final static String COLUMN_SUBSCRIPTION_FILTERS_DO_IMMEDIATE_NOTIFICATION = "do_immediate_notification";
  final static String COLUMN_SUBSCRIPTION_FILTERS_RECHECK_INTERVAL = "recheck_interval";

  final static String TABLE_CLIENT_FILTERS = "client_filters";
  final static String COLUMN_CLIENT_FILTERS_FILTER_ID = "filter_id";
  final static String COLUMN_CLIENT_FILTERS_DISPLAY_THUMBNAILS = "display_thumbnails";
  final static String COLUMN_CLIENT_FILTERS_THUMBNAIL_SCALE = "thumbnail_scale";
  final static String COLUMN_CLIENT_FILTERS_THUMBNAIL_QUALITY = "thumbnail_quality";
  /**
   * The constant name and the column string are spelled differently. SQL uses the string, so the
   * string is what must match the schema.
   */
  final static String COLUMN_CLIENT_FILTERS_DO_COLLASPE_ENTRIES = "do_collapse_entries";
  final static String COLUMN_CLIENT_FILTERS_DO_INFINITE_SCROLL = "do_infinite_scroll";
  final static String COLUMN_CLIENT_FILTERS_IS_AUTO_UPDATE = "is_auto_update";
  final static String COLUMN_CLIENT_FILTERS_DO_HIDE_TOP = "do_hide_top";
  final static String COLUMN_CLIENT_FILTERS_DO_HIDE_LEFT = "do_hide_left";
  final static String COLUMN_CLIENT_FILTERS_DO_HIDE_RIGHT = "do_hide_right";

  final static String TABLE_USERS_SUBSCRIPTION_FILTERS = "users_subscription_filters";
  final static String COLUMN_USERS_SUBSCRIPTION_FILTERS_USER_ID = "user_id";
  final static String COLUMN_USERS_SUBSCRIPTION_FILTERS_FILTER_ID = "filter_id";

  final static String TABLE_USERS_CLIENT_FILTERS = "users_client_filters";
  final static String COLUMN_USERS_CLIENT_FILTERS_USER_ID = "user_id";
  final static String COLUMN_USERS_CLIENT_FILTERS_FILTER_ID = "filter_id";

  /**
   * Qualified names stay unambiguous in joins, where several tables share columns such as user_id
   * and modified_date. INSERT column lists need the bare name, so the helpers below strip the
   * prefix.
   */
  final static String TABLE_USERS = "users";
  final static String COLUMN_USERS_ID = "users.user_id";
  final static String COLUMN_USERS_FNAL_ID = "users.fnal_id";
  final static String COLUMN_USERS_ADMIN_LEVEL = "users.admin_level";
  final static String COLUMN_USERS_NAME = "users.user_name";
  final static String COLUMN_USERS_FIRST_NAME = "users.first_name";
  final static String COLUMN_USERS_MIDDLE_INITIAL = "users.middle_initial";
  final static String COLUMN_USERS_NICK_NAME = "users.nick_name";
  final static String COLUMN_USERS_LAST_NAME = "users.last_name";
  final static String COLUMN_USERS_EMAIL_ADDRESS = "users.email_address";
  final static String COLUMN_USERS_SMS_ADDRESS = "users.sms_address";
  final static String COLUMN_USERS_AFFILIATION = "users.affiliation";
  final static String COLUMN_USERS_IS_PROGRAM = "users.is_program";
  final static String COLUMN_USERS_IS_ACTIVE = "users.is_active";
  final static String COLUMN_USERS_MODIFIED_DATE = "users.modified_date";

  final static String TABLE_FILES = "files";
  final static String COLUMN_FILES_ID = "files.file_id";
  final static String COLUMN_FILES_FILE_NAME = "files.file_name";
  final static String COLUMN_FILES_MODIFIED_DATE = "files.modified_date";
  final static String COLUMN_FILES_SIZE = "files.size";
  final static String COLUMN_FILES_MIME_TYPE = "files.mime_type";
  final static String COLUMN_FILES_FILE = "files.file";
  final static String COLUMN_FILES_IS_IMPORTED = "files.is_imported";

  final static String TABLE_ENTRIES = "entries";
  final static String COLUMN_ENTRIES_ID = "entries.entry_id";
  final static String COLUMN_ENTRIES_TEXT = "entries.text";
  final static String COLUMN_ENTRIES_TEXT_VECTOR = "entries.text_vector";
  final static String COLUMN_ENTRIES_SUBJECT = "entries.subject";
  final static String COLUMN_ENTRIES_SUBJECT_VECTOR = "entries.subject_vector";
  final static String COLUMN_ENTRIES_CREATION_DATE = "entries.creation_date";
  final static String COLUMN_ENTRIES_MODIFIED_DATE = "entries.modified_date";
  final static String COLUMN_ENTRIES_IS_MEMO = "entries.is_memo";
  final static String COLUMN_ENTRIES_IS_HIDDEN = "entries.is_hidden";
  final static String COLUMN_ENTRIES_IS_IMPORTANT = "entries.is_important";
  final static String COLUMN_ENTRIES_IS_IMPORTED = "entries.is_imported";

  final static String TABLE_ENTRIES_LOGS = "entries_logs";
  final static String COLUMN_ENTRIES_LOGS_ENTRY_ID = "entries_logs.entry_id";
  final static String COLUMN_ENTRIES_LOGS_LOG_ID = "entries_logs.log_id";

  final static String TABLE_ENTRIES_CATEGORIES = "entries_categories";
  final static String COLUMN_ENTRIES_CATEGORIES_ENTRY_ID = "entries_categories.entry_id";
  final static String COLUMN_ENTRIES_CATEGORIES_CATEGORY_ID = "entries_categories.category_id";

  final static String TABLE_ENTRIES_FILES = "entries_files";
  final static String COLUMN_ENTRIES_FILES_ENTRY_ID = "entries_files.entry_id";
  final static String COLUMN_ENTRIES_FILES_FILE_ID = "entries_files.file_id";
  final static String COLUMN_ENTRIES_FILES_CAPTION = "entries_files.caption";
  final static String COLUMN_ENTRIES_FILES_ORDERING = "entries_files.ordering";

  final static String TABLE_ENTRIES_USERS = "entries_users";
  final static String COLUMN_ENTRIES_USERS_ENTRY_ID = "entries_users.entry_id";
  final static String COLUMN_ENTRIES_USERS_USER_ID = "entries_users.user_id";
  final static String COLUMN_ENTRIES_USERS_IS_AUTHOR = "entries_users.is_author";
  final static String COLUMN_ENTRIES_USERS_IS_CO_AUTHOR = "entries_users.is_co_author";

  /**
   * The savers constants point at the entries_likes table, so SQL built from them reads and writes
   * entries_likes.
   */
  final static String TABLE_ENTRIES_SAVERS = "entries_likes";
  final static String COLUMN_ENTRIES_SAVERS_MODIFIED_DATE = "entries_likes.modified_date";
  final static String COLUMN_ENTRIES_SAVERS_ENTRY_ID = "entries_likes.entry_id";
  final static String COLUMN_ENTRIES_SAVERS_USER_ID = "entries_likes.user_id";

  final static String TABLE_COMMENTS = "comments";
  final static String COLUMN_COMMENTS_ID = "comments.comment_id";
  final static String COLUMN_COMMENTS_ENTRY_ID = "comments.entry_id";
  final static String COLUMN_COMMENTS_TEXT = "comments.text";
  final static String COLUMN_COMMENTS_CREATION_DATE = "comments.creation_date";
  final static String COLUMN_COMMENTS_MODIFIED_DATE = "comments.modified_date";
  final static String COLUMN_COMMENTS_IS_HIDDEN = "comments.is_hidden";
  final static String COLUMN_COMMENTS_IS_IMPORTED = "comments.is_imported";

  final static String TABLE_COMMENTS_FILES = "comments_files";
  final static String COLUMN_COMMENTS_FILES_COMMENT_ID = "comments_files.comment_id";
  final static String COLUMN_COMMENTS_FILES_FILE_ID = "comments_files.file_id";
  final static String COLUMN_COMMENTS_FILES_CAPTION = "comments_files.caption";
  final static String COLUMN_COMMENTS_FILES_ORDERING = "comments_files.ordering";

  final static String TABLE_COMMENTS_USERS = "comments_users";
  final static String COLUMN_COMMENTS_USERS_COMMENT_ID = "comments_users.comment_id";
  final static String COLUMN_COMMENTS_USERS_USER_ID = "comments_users.user_id";
  final static String COLUMN_COMMENTS_USERS_IS_AUTHOR = "comments_users.is_author";
  final static String COLUMN_COMMENTS_USERS_IS_CO_AUTHOR = "comments_users.is_co_author";

  final static String TABLE_LOGS = "logs";
  final static String COLUMN_LOGS_ID = "logs.log_id";
  final static String COLUMN_LOGS_NAME = "logs.log_name";
  final static String COLUMN_LOGS_DESCRIPTION = "logs.description";
  final static String COLUMN_LOGS_MODIFIED_DATE = "logs.modified_date";
  final static String COLUMN_LOGS_IS_ACTIVE = "logs.is_active";
  
  final static String TABLE_LOGS_USERS = "logs_users";
  final static String COLUMN_LOGS_USERS_LOG_ID = "logs_users.log_id";
  final static String COLUMN_LOGS_USERS_USER_ID = "logs_users.user_id";

  final static String TABLE_LOGS_CATEGORIES = "logs_categories";
  final static String COLUMN_LOGS_CATEGORIES_LOG_ID = "logs_categories.log_id";
  final static String COLUMN_LOGS_CATEGORIES_CATEGORY_ID = "logs_categories.category_id";

  final static String TABLE_CATEGORIES = "categories";
  final static String COLUMN_CATEGORIES_ID = "categories.category_id";
  final static String COLUMN_CATEGORIES_NAME = "categories.category_name";
  final static String COLUMN_CATEGORIES_DESCRIPTION = "categories.description";
  final static String COLUMN_CATEGORIES_MODIFIED_DATE = "categories.modified_date";
  final static String COLUMN_CATEGORIES_IS_ACTIVE = "categories.is_active";
  final static String COLUMN_CATEGORIES_IS_SHARED = "categories.is_shared";

/**
 * Inserts one category and returns it built from the row the database stored. Any values the
 * database assigns itself are taken from that row, not from the argument.
 */
public static ElogCategory addCategory(ElogCategory category) throws SQLException {
    Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
    try {
      // split takes a regex, so the dot must be escaped. With a bare "." every character matches,
      // and the resulting empty array makes [1] throw. Worked example:
      // "categories.category_name".split("\\.") gives ["categories", "category_name"], and [1] is
      // "category_name". The INSERT target is written literally, while RETURNING uses
      // TABLE_CATEGORIES, so a table rename has to touch both.
      PreparedStatement statement = connection.prepareStatement(
        "INSERT INTO categories (" +
          COLUMN_CATEGORIES_NAME.split("\\.")[1] + ", " +
          COLUMN_CATEGORIES_DESCRIPTION.split("\\.")[1] + ", " +
          COLUMN_CATEGORIES_IS_ACTIVE.split("\\.")[1] + ", " +
          COLUMN_CATEGORIES_IS_SHARED.split("\\.")[1] + ") VALUES (?, ?, ?, ?) RETURNING " + TABLE_CATEGORIES + ".*"
      );
      // Parameter indexes follow the column order in the INSERT list above: name, description,
      // is_active, is_shared.
      statement.setString(1, category.getName());
      statement.setString(2, category.getDescription());
      statement.setBoolean(3, category.isActive());
      statement.setBoolean(4, category.isShared());
      // RETURNING makes the INSERT produce a result set, so executeQuery is used instead of
      // executeUpdate.
      return new ElogResultSet(statement.executeQuery()).toCategory();
    } finally {
      // Closing in finally releases the connection whether the insert succeeds or throws.
      connection.close();
    }
  }

  /**
   * Records that userId saved entryId by inserting one row into entries_likes. A null argument
   * throws NullPointerException when it is unboxed for setInt, before anything reaches the
   * database.
   */
  public static void addEntrySaver(Integer entryId, Integer userId) throws SQLException {
    Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
    try {
      PreparedStatement statement = connection.prepareStatement(
        "INSERT INTO " + TABLE_ENTRIES_SAVERS + " (" +
          COLUMN_ENTRIES_SAVERS_ENTRY_ID.split("\\.")[1] + ", " +
          COLUMN_ENTRIES_SAVERS_USER_ID.split("\\.")[1] + ") VALUES (?, ?)"
      );
      // Both Integer arguments are auto-unboxed here.
      statement.setInt(1, entryId);
      statement.setInt(2, userId);
      // The affected-row count is ignored. Whatever the database does with a repeated pair decides
      // the outcome, and any error surfaces as SQLException.
      statement.executeUpdate();
    } finally {
      connection.close();
    }
  }

  /**
   * Deletes the entries_likes row for this entry and user pair. If no such row exists, zero rows
   * are deleted and no exception is thrown. Null arguments fail on unboxing, just as in
   * addEntrySaver.
   */
  public static void removeEntrySaver(Integer entryId, Integer userId) throws SQLException {
    Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
    try {
      // The table-qualified column names are used unchanged here. PostgreSQL accepts them in the
      // WHERE clause of a DELETE on that same table, so no split is needed.
      PreparedStatement statement = connection.prepareStatement("DELETE FROM " + TABLE_ENTRIES_SAVERS + " WHERE " + COLUMN_ENTRIES_SAVERS_ENTRY_ID + " = ? AND " + COLUMN_ENTRIES_SAVERS_USER_ID + " = ?");
      statement.setInt(1, entryId);
      statement.setInt(2, userId);
      statement.executeUpdate();
    } finally {
      // Closing in finally releases the connection even when the delete throws.
      connection.close();
    }
  }

	public static ElogComment addComment( ElogComment comment )
	throws SQLException
	{
		Connection dbConn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		// Auto-commit is off so the comment row and its author, co-author, participant and file
		// rows are committed together or not at all.
		dbConn.setAutoCommit(false);

		try
		{
			ResultSet rs = addComment(comment, dbConn);
			Integer commentId = null;
			// The insert returns the new row through RETURNING. With no row, nothing is committed
			// and commentId stays null, and that null is what gets passed to getComment.
			if (rs.next())
			{
				commentId = rs.getInt("comment_id");

				// These child edits need the generated comment_id, so they run only after the
				// insert and before the single commit.
				editCommentAuthor(commentId, comment.getAuthor(), dbConn);
				editCommentCoAuthors(commentId, comment.getCoAuthors(), dbConn);
				editCommentParticipants(commentId, comment.getParticipants(), dbConn);
				editCommentFiles(commentId, comment.getFiles(), dbConn);
				dbConn.commit();
			}
			else
				dbConn.rollback();

			// The comment is read back after the commit, so the result carries database defaults
			// such as DEFAULT-filled dates rather than the caller's nulls.
			return getComment(commentId);
		}
		finally
		{dbConn.close();}
	}


	/**
	 * Inserts one comments row and returns the whole inserted row, including the generated
	 * comment_id. A null date or flag becomes DEFAULT in the SQL instead of a bound parameter.
	 */
	private static ResultSet addComment( ElogComment comment, Connection dbConn )
	throws SQLException
	{
		// Column names are table-qualified; the table prefix is stripped for the insert list
		PreparedStatement ps = dbConn.prepareStatement("INSERT INTO comments (" +
					"comments.entry_id".split("\\.")[1] +
					", " + "comments.creation_date".split("\\.")[1]  +
					", " + "comments.modified_date".split("\\.")[1]  +
					", " + "comments.is_hidden".split("\\.")[1]  +
					", " + "comments.is_imported".split("\\.")[1]  +
					", " + "comments.text".split("\\.")[1]  +
					") VALUES (?, " + (comment.getCreationDate() != null ? "?, " : "DEFAULT, ") +
					(comment.getModifiedDate() != null ? "?, " : "DEFAULT, ") +
					(comment.isHidden() != null ? "?, " : "DEFAULT, ") +
					(comment.isImported() != null ? "?, " : "DEFAULT, ") + "?)" +
					" RETURNING " + "comments" + ".*");

		// Parameters are numbered by a running counter because the placeholder count varies. With
		// only the creation date null, the SQL is "VALUES (?, DEFAULT, ?, ?, ?, ?)", so five
		// parameters are bound and text lands at index 5. Each null check here must match the one
		// that built the SQL.
		int i = 1;
		ps.setInt(i++, comment.getEntryId());
		if (comment.getCreationDate() != null)
			ps.setTimestamp(i++, comment.getCreationDate());
		if (comment.getModifiedDate() != null)
			ps.setTimestamp(i++, comment.getModifiedDate());
		if (comment.isHidden() != null)
			ps.setBoolean(i++, comment.isHidden());
		if (comment.isImported() != null)
			ps.setBoolean(i++, comment.isImported());
		ps.setString(i++, comment.getText());
	
		return ps.executeQuery();
	}


	/**
	 * This is a single statement on a connection left in its default commit mode.
	 */
	public static void removeFilter( Integer filterId )
	throws SQLException
	{
		Connection dbConn = DbServer.getPostgreSQLServer("elog").getConnection("elog");

		try
		{
			PreparedStatement ps = dbConn.prepareStatement("DELETE FROM filters" +
						" WHERE filters.filter_id = ?");
			ps.setInt(1, filterId);
			ps.executeUpdate();
		}
		finally
		{dbConn.close();}
	}


	public static ElogClientFilter addUserClientFilter( ElogUser user, ElogClientFilter clientFilter )
	throws SQLException
	{
		Connection dbConn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		// Auto-commit is off so the filter row, all its list rows and its settings and owner rows
		// commit as one unit.
		dbConn.setAutoCommit(false);

		try
		{
			ResultSet rs = addFilter(clientFilter, dbConn);
			Integer filterId = null;
			if (rs.next())
			{
				filterId = rs.getInt("filter_id");
				// The id is stored on the filter before the child edits because editClientFilter
				// and editUserClientFilter read it through clientFilter.getId().
				clientFilter.setId(filterId);

				// Id and subject lists are keyed by "OR" and "NOR" only. The object lists below
				// use every value in ElogClientFilter.LOGICS.
				for (String include: new String[] { "OR", "NOR" })
				{
					Integer[] entryIds = clientFilter.getEntryIds(include);
					// A null or empty list is skipped, so no rows are written for that kind and
					// logic.
					if (entryIds != null && entryIds.length > 0) editFilterEntries(filterId, entryIds, include, dbConn);

					Integer[] commentIds = clientFilter.getCommentIds(include);
					if (commentIds != null && commentIds.length > 0) editFilterComments(filterId, commentIds, include, dbConn);

					Integer[] fileIds = clientFilter.getFileIds(include);
					if (fileIds != null && fileIds.length > 0) editFilterFiles(filterId, fileIds, include, dbConn);

					String[] subjects = clientFilter.getSubjects(include);
					if (subjects != null && subjects.length > 0) editFilterSubjects(filterId, subjects, include, dbConn);
				}

				for (String logic: ElogClientFilter.LOGICS) {
					ElogLog[] logs = clientFilter.getLogs(logic);
					if (logs != null && logs.length > 0) editFilterLogs(filterId, logs, logic, dbConn);

					ElogCategory[] categories = clientFilter.getCategories(logic);
					if (categories != null && categories.length > 0) editFilterCategories(filterId, categories, logic, dbConn);

					ElogUser[] authors = clientFilter.getAuthors(logic);
					if (authors != null && authors.length > 0) editFilterAuthors(filterId, authors, logic, dbConn);

					ElogUser[] coAuthors = clientFilter.getCoAuthors(logic);
					if (coAuthors != null && coAuthors.length > 0) editFilterCoAuthors(filterId, coAuthors, logic, dbConn);

					ElogUser[] participants = clientFilter.getParticipants(logic);
					if (participants != null && participants.length > 0) editFilterParticipants(filterId, participants, logic, dbConn);

					ElogUser[] users = clientFilter.getUsers(logic);
					if (users != null && users.length > 0) editFilterUsers(filterId, users, logic, dbConn);

					ElogUser[] savers = clientFilter.getSavers(logic);
					if (savers != null && savers.length > 0) editFilterSavers(filterId, savers, logic, dbConn);
				}

				editClientFilter(clientFilter, dbConn);

				editUserClientFilter(user, clientFilter, dbConn);

				dbConn.commit();
			}
			else
				dbConn.rollback();

			// filterId stays null when addFilter returned no row.
			return getClientFilter(filterId);
		}
		finally
		{dbConn.close();}
	}


	/**
	 * This runs the same steps as addUserClientFilter but starts from editFilter. Each list is
	 * replaced only when it is non-empty, so a list the caller emptied keeps its earlier stored
	 * rows.
	 */
	public static ElogClientFilter editUserClientFilter( ElogUser user, ElogClientFilter clientFilter )
	throws SQLException
	{
		Connection dbConn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		dbConn.setAutoCommit(false);

		try
		{
			ResultSet rs = editFilter(clientFilter, dbConn);
			Integer filterId = null;

			if (rs.next())
			{
				filterId = rs.getInt("filter_id");
				clientFilter.setId(filterId);

				for (String include: new String[] { "OR", "NOR" })
				{
					Integer[] entryIds = clientFilter.getEntryIds(include);
					if (entryIds != null && entryIds.length > 0) editFilterEntries(filterId, entryIds, include, dbConn);

					Integer[] commentIds = clientFilter.getCommentIds(include);
					if (commentIds != null && commentIds.length > 0) editFilterComments(filterId, commentIds, include, dbConn);

					Integer[] fileIds = clientFilter.getFileIds(include);
					if (fileIds != null && fileIds.length > 0) editFilterFiles(filterId, fileIds, include, dbConn);

					String[] subjects = clientFilter.getSubjects(include);
					if (subjects != null && subjects.length > 0) editFilterSubjects(filterId, subjects, include, dbConn);
				}

				for (String logic: ElogClientFilter.LOGICS) {
					ElogLog[] logs = clientFilter.getLogs(logic);
					if (logs != null && logs.length > 0) editFilterLogs(filterId, logs, logic, dbConn);

					ElogCategory[] categories = clientFilter.getCategories(logic);
					if (categories != null && categories.length > 0) editFilterCategories(filterId, categories, logic, dbConn);

					ElogUser[] authors = clientFilter.getAuthors(logic);
					if (authors != null && authors.length > 0) editFilterAuthors(filterId, authors, logic, dbConn);

					ElogUser[] coAuthors = clientFilter.getCoAuthors(logic);
					if (coAuthors != null && coAuthors.length > 0) editFilterCoAuthors(filterId, coAuthors, logic, dbConn);

					ElogUser[] participants = clientFilter.getParticipants(logic);
					if (participants != null && participants.length > 0) editFilterParticipants(filterId, participants, logic, dbConn);

					ElogUser[] users = clientFilter.getUsers(logic);
					if (users != null && users.length > 0) editFilterUsers(filterId, users, logic, dbConn);

					ElogUser[] savers = clientFilter.getSavers(logic);
					if (savers != null && savers.length > 0) editFilterSavers(filterId, savers, logic, dbConn);
				}

				editClientFilter(clientFilter, dbConn);

				editUserClientFilter(user, clientFilter, dbConn);

				dbConn.commit();
			}
			else
				dbConn.rollback();

			return getClientFilter(filterId);
		}
		finally
		{dbConn.close();}
	}


	/**
	 * This replaces the single client_filters row for the filter with a delete followed by an
	 * insert. It relies on the enclosing transaction so the row is never seen missing.
	 */
	private static void editClientFilter( ElogClientFilter clientFilter, Connection dbConn )
	throws SQLException
	{
		PreparedStatement ps = dbConn.prepareStatement("DELETE FROM client_filters" +
						" WHERE client_filters.filter_id = ?");
		ps.setInt(1, clientFilter.getId());
		ps.executeUpdate();

		ps = dbConn.prepareStatement("INSERT INTO client_filters" +
						" (filter_id" +
						", display_thumbnails" +
						", thumbnail_scale" +
						", thumbnail_quality" +
						", do_collapse_entries" +
						", do_infinite_scroll" +
						", is_auto_update" +
						", do_hide_top" +
						", do_hide_left" +
						", do_hide_right" +
						") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		int i = 1;
		ps.setInt(i++, clientFilter.getId());
		ps.setBoolean(i++, clientFilter.displayThumbnails());
		ps.setDouble(i++, clientFilter.getThumbnailScale());
		ps.setInt(i++, clientFilter.getThumbnailQuality());
		ps.setBoolean(i++, clientFilter.doCollapseEntries());
		ps.setBoolean(i++, clientFilter.doInfiniteScroll());
		ps.setBoolean(i++, clientFilter.isAutoUpdate());
		ps.setBoolean(i++, clientFilter.doHideTop());
		ps.setBoolean(i++, clientFilter.doHideLeft());
		ps.setBoolean(i++, clientFilter.doHideRight());
		ps.executeUpdate();
	}


	/**
	 * The delete by filter_id first means a filter ends up tied to exactly one user, the one given
	 * here.
	 */
	private static void editUserClientFilter( ElogUser user, ElogClientFilter clientFilter, Connection dbConn )
	throws SQLException
	{
		PreparedStatement ps = dbConn.prepareStatement("DELETE FROM users_client_filters" +
						" WHERE users_client_filters.filter_id = ?");
		ps.setInt(1, clientFilter.getId());
		ps.executeUpdate();

		ps = dbConn.prepareStatement("INSERT INTO users_client_filters" +
						" (filter_id, " +
						"user_id" +
						") VALUES (?, ?)");

		int i = 1;
		ps.setInt(i++, clientFilter.getId());
		ps.setInt(i++, user.getId());
		ps.executeUpdate();
	}


	/**
	 * This follows the same flow as addUserClientFilter, ending with subscription settings and
	 * ownership instead of client display settings.
	 */
	public static ElogSubscriptionFilter addUserSubscriptionFilter( ElogUser user, ElogSubscriptionFilter subscriptionFilter )
	throws SQLException
	{
		Connection dbConn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		dbConn.setAutoCommit(false);

		try
		{
			ResultSet rs = addFilter(subscriptionFilter, dbConn);
			Integer filterId = null;
			if (rs.next())
			{
				filterId = rs.getInt("filter_id");
				subscriptionFilter.setId(filterId);

				for (String include: new String[] { "OR", "NOR" })
				{
					Integer[] entryIds = subscriptionFilter.getEntryIds(include);
					if (entryIds != null && entryIds.length > 0) editFilterEntries(filterId, entryIds, include, dbConn);

					Integer[] commentIds = subscriptionFilter.getCommentIds(include);
					if (commentIds != null && commentIds.length > 0) editFilterComments(filterId, commentIds, include, dbConn);

					Integer[] fileIds = subscriptionFilter.getFileIds(include);
					if (fileIds != null && fileIds.length > 0) editFilterFiles(filterId, fileIds, include, dbConn);

					String[] subjects = subscriptionFilter.getSubjects(include);
					if (subjects != null && subjects.length > 0) editFilterSubjects(filterId, subjects, include, dbConn);
				}

				// Subscription filters use the same LOGICS keys as client filters.
				for (String logic: ElogClientFilter.LOGICS) {
					ElogLog[] logs = subscriptionFilter.getLogs(logic);
					if (logs != null && logs.length > 0) editFilterLogs(filterId, logs, logic, dbConn);

					ElogCategory[] categories = subscriptionFilter.getCategories(logic);
					if (categories != null && categories.length > 0) editFilterCategories(filterId, categories, logic, dbConn);

					ElogUser[] authors = subscriptionFilter.getAuthors(logic);
					if (authors != null && authors.length > 0) editFilterAuthors(filterId, authors, logic, dbConn);

					ElogUser[] coAuthors = subscriptionFilter.getCoAuthors(logic);
					if (coAuthors != null && coAuthors.length > 0) editFilterCoAuthors(filterId, coAuthors, logic, dbConn);

					ElogUser[] participants = subscriptionFilter.getParticipants(logic);
					if (participants != null && participants.length > 0) editFilterParticipants(filterId, participants, logic, dbConn);

					ElogUser[] users = subscriptionFilter.getUsers(logic);
					if (users != null && users.length > 0) editFilterUsers(filterId, users, logic, dbConn);

					ElogUser[] savers = subscriptionFilter.getSavers(logic);
					if (savers != null && savers.length > 0) editFilterSavers(filterId, savers, logic, dbConn);
				}

				editSubscriptionFilter(subscriptionFilter, dbConn);

				editUserSubscriptionFilter(user, subscriptionFilter, dbConn);

				dbConn.commit();
			}
			else
				dbConn.rollback();

			return getSubscriptionFilter(filterId);
		}
		finally
		{dbConn.close();}
	}


	/**
	 * An emptied list keeps its earlier stored rows here too, because empty lists are skipped as
	 * in editUserClientFilter.
	 */
	public static ElogSubscriptionFilter editUserSubscriptionFilter( ElogUser user, ElogSubscriptionFilter subscriptionFilter )
	throws SQLException
	{
		Connection dbConn = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		dbConn.setAutoCommit(false);
	
		try
		{
			ResultSet rs = editFilter(subscriptionFilter, dbConn);
			Integer filterId = null;
			if (rs.next())
			{
				filterId = rs.getInt("filter_id");
				subscriptionFilter.setId(filterId);

				for (String include: new String[] { "OR", "NOR" })
				{
					Integer[] entryIds = subscriptionFilter.getEntryIds(include);
					if (entryIds != null && entryIds.length > 0) editFilterEntries(filterId, entryIds, include, dbConn);

					Integer[] commentIds = subscriptionFilter.getCommentIds(include);
					if (commentIds != null && commentIds.length > 0) editFilterComments(filterId, commentIds, include, dbConn);

					Integer[] fileIds = subscriptionFilter.getFileIds(include);
					if (fileIds != null && fileIds.length > 0) editFilterFiles(filterId, fileIds, include, dbConn);

					String[] subjects = subscriptionFilter.getSubjects(include);
					if (subjects != null && subjects.length > 0) editFilterSubjects(filterId, subjects, include, dbConn);
				}

				for (String logic: ElogClientFilter.LOGICS) {
					ElogLog[] logs = subscriptionFilter.getLogs(logic);
					if (logs != null && logs.length > 0) editFilterLogs(filterId, logs, logic, dbConn);

					ElogCategory[] categories = subscriptionFilter.getCategories(logic);
					if (categories != null && categories.length > 0) editFilterCategories(filterId, categories, logic, dbConn);

					ElogUser[] authors = subscriptionFilter.getAuthors(logic);
					if (authors != null && authors.length > 0) editFilterAuthors(filterId, authors, logic, dbConn);

					ElogUser[] coAuthors = subscriptionFilter.getCoAuthors(logic);
					if (coAuthors != null && coAuthors.length > 0) editFilterCoAuthors(filterId, coAuthors, logic, dbConn);

					ElogUser[] participants = subscriptionFilter.getParticipants(logic);
					if (participants != null && participants.length > 0) editFilterParticipants(filterId, participants, logic, dbConn);

					ElogUser[] users = subscriptionFilter.getUsers(logic);
					if (users != null && users.length > 0) editFilterUsers(filterId, users, logic, dbConn);

					ElogUser[] savers = subscriptionFilter.getSavers(logic);
					if (savers != null && savers.length > 0) editFilterSavers(filterId, savers, logic, dbConn);
				}

				editSubscriptionFilter(subscriptionFilter, dbConn);

				editUserSubscriptionFilter(user, subscriptionFilter, dbConn);

				dbConn.commit();
			}
			else
				dbConn.rollback();

			return getSubscriptionFilter(filterId);
		}
		finally
		{dbConn.close();}
	}


	/**
	 * This replaces the single subscription_filters row for the filter with a delete followed by
	 * an insert, inside the caller's transaction.
	 */
	private static void editSubscriptionFilter( ElogSubscriptionFilter subscriptionFilter, Connection dbConn )
	throws SQLException
	{
		PreparedStatement ps = dbConn.prepareStatement("DELETE FROM subscription_filters" +
						" WHERE subscription_filters.filter_id = ?");
		ps.setInt(1, subscriptionFilter.getId());
		ps.executeUpdate();

		ps = dbConn.prepareStatement("INSERT INTO subscription_filters" +
						" (filter_id, " +
						"do_include_modified, " +
						"do_sms_notification, " +
						"do_immediate_notification, " +
						"recheck_interval" +
						") VALUES (?, ?, ?, ?, ?)");

		int i = 1;
		ps.setInt(i++, subscriptionFilter.getId());
		ps.setBoolean(i++, subscriptionFilter.doIncludeModified());
		ps.setBoolean(i++, subscriptionFilter.doSMSNotification());
		ps.setBoolean(i++, subscriptionFilter.doImmediateNotification());
		ps.setInt(i++, subscriptionFilter.getRecheckInterval());
		ps.executeUpdate();
	}


	/**
	 * The delete by filter_id first leaves exactly one owning user per subscription filter.
	 */
	private static void editUserSubscriptionFilter( ElogUser user, ElogSubscriptionFilter subscriptionFilter, Connection dbConn )
	throws SQLException
	{
		PreparedStatement ps = dbConn.prepareStatement("DELETE FROM users_subscription_filters" +
						" WHERE users_subscription_filters.filter_id = ?");
		ps.setInt(1, subscriptionFilter.getId());
		ps.executeUpdate();

		ps = dbConn.prepareStatement("INSERT INTO users_subscription_filters" +
						" (filter_id, " +
						"user_id" +
						") VALUES (?, ?)");

		int i = 1;
		ps.setInt(i++, subscriptionFilter.getId());
		ps.setInt(i++, user.getId());
		ps.executeUpdate();
	}


	/**
	 * This replaces the filter's log rows for one logic value only, leaving rows under other logic
	 * values as they are. The parameter is named include but also receives LOGICS values.
	 */
	private static void editFilterLogs( Integer filterId, ElogLog[] logs, String include, Connection dbConn )
	throws SQLException
	{
		PreparedStatement ps = dbConn.prepareStatement("DELETE FROM filters_logs" +
					" WHERE filters_logs.filter_id = ?" +
					" AND UPPER(filters_logs.logic) = UPPER(?)");
		ps.setInt(1, filterId);	ps.setString(2, include);
		ps.executeUpdate();

		ps = dbConn.prepareStatement("INSERT INTO filters_logs" +
					" (filter_id" +
					", log_id" +
					", logic" +
					") VALUES (?, ?, UPPER(?))");

		// A null array is treated as empty, so only the delete runs. The callers shown already
		// skip null and empty arrays.
		for (ElogLog log: (logs != null ? logs: new ElogLog[0]))
		{
			// One prepared insert is reused for every row, with all three parameters rebound on
			// each pass.
			ps.setInt(1, filterId);	ps.setInt(2, log.getId());	ps.setString(3, include);
			ps.executeUpdate();
		}
	}


	/**
	 * This has the same delete-then-insert rule as editFilterLogs, applied to category ids for one
	 * logic value.
	 */
	private static void editFilterCategories( Integer filterId, ElogCategory[] categories, String include, Connection dbConn )
	throws SQLException
	{
		PreparedStatement ps = dbConn.prepareStatement("DELETE FROM filters_categories" +
					" WHERE filters_categories.filter_id = ?" +
					" AND UPPER(filters_categories.logic) = UPPER(?)");
		ps.setInt(1, filterId);	ps.setString(2, include);
		ps.executeUpdate();

		ps = dbConn.prepareStatement("INSERT INTO filters_categories" +
					" (filter_id" +
					", category_id" +
					", logic" +
					") VALUES (?, ?, UPPER(?))");

		for (ElogCategory category: (categories != null ? categories: new ElogCategory[0]))
		{
			ps.setInt(1, filterId);	ps.setInt(2, category.getId());	ps.setString(3, include);
			ps.executeUpdate();
		}
	}


	/**
	 * This has the same delete-then-insert rule as editFilterLogs, storing each user's id in
	 * filters_authors for one logic value.
	 */
	private static void editFilterAuthors( Integer filterId, ElogUser[] users, String include, Connection dbConn )
	throws SQLException
	{
		PreparedStatement ps = dbConn.prepareStatement("DELETE FROM filters_authors" +
					" WHERE filters_authors.filter_id = ?" +
					" AND UPPER(filters_authors.logic) = UPPER(?)");
		ps.setInt(1, filterId);	ps.setString(2, include);
		ps.executeUpdate();

		ps = dbConn.prepareStatement("INSERT INTO filters_authors" +
					" (filter_id" +
					", user_id" +
					", logic" +
					") VALUES (?, ?, UPPER(?))");

		for (ElogUser user: (users != null ? users: new ElogUser[0]))
		{
			ps.setInt(1, filterId);	ps.setInt(2, user.getId());	ps.setString(3, include);
			ps.executeUpdate();
		}
	}

	/**
	 * Replaces the co-author rows of one filter for one logic value. It runs on the caller's
	 * connection and never commits, so atomicity with the filter row is up to the caller. A null
	 * array is treated as empty, which leaves no rows for that logic.
	 */
	private static void editFilterCoAuthors(Integer filter_id, ElogUser[] coauthors, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		// The delete must come first because the insert loop adds rows without checking for
		// existing ones. Skipping it would keep stale users and duplicate repeated ones. The
		// comparison is case-insensitive so that "and" also removes rows stored as "AND".
		preparedStatement = connection.prepareStatement("DELETE FROM filters_coauthors WHERE filters_coauthors.filter_id = ? AND UPPER(filters_coauthors.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		// Logic is stored uppercased, which matches the UPPER comparison in the delete.
		preparedStatement = connection.prepareStatement("INSERT INTO filters_coauthors (filter_id, user_id, logic) VALUES (?, ?, UPPER(?))");
		
		// Duplicates in the array are inserted once each. A null element fails at getId() with a
		// NullPointerException after earlier rows were already written on this connection.
		for(ElogUser coauthor : (coauthors != null) ? coauthors : new ElogUser[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setInt(2, coauthor.getId());
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}

	
	/**
	 * Same replace-by-logic pattern as editFilterCoAuthors, for filters_participants.
	 */
	private static void editFilterParticipants(Integer filter_id, ElogUser[] participants, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("DELETE FROM filters_participants WHERE filters_participants.filter_id = ? AND UPPER(filters_participants.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters_participants (filter_id, user_id, logic) VALUES (?, ?, UPPER(?))");
		
		for(ElogUser participant : (participants != null) ? participants : new ElogUser[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setInt(2, participant.getId());
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}

	
	/**
	 * Same replace-by-logic pattern, for filters_users.
	 */
	private static void editFilterUsers(Integer filter_id, ElogUser[] users, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("DELETE FROM filters_users WHERE filters_users.filter_id = ? AND UPPER(filters_users.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters_users (filter_id, user_id, logic) VALUES (?, ?, UPPER(?))");
		
		for(ElogUser user : (users != null) ? users : new ElogUser[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setInt(2, user.getId());
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}

	
	/**
	 * Same replace-by-logic pattern, for filters_savers.
	 */
	private static void editFilterSavers(Integer filter_id, ElogUser[] savers, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("DELETE FROM filters_savers WHERE filters_savers.filter_id = ? AND UPPER(filters_savers.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters_savers (filter_id, user_id, logic) VALUES (?, ?, UPPER(?))");
		
		for(ElogUser saver : (savers != null) ? savers : new ElogUser[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setInt(2, saver.getId());
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}


	/**
	 * Same replace-by-logic pattern, for filters_subjects, storing subject strings instead of user
	 * ids.
	 */
	private static void editFilterSubjects(Integer filter_id, String[] subjects, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("DELETE FROM filters_subjects WHERE filters_subjects.filter_id = ? AND UPPER(filters_subjects.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters_subjects (filter_id, subject, logic) VALUES (?, ?, UPPER(?))");
		
		for(String subject : (subjects != null) ? subjects : new String[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setString(2, subject);
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}


	/**
	 * Same replace-by-logic pattern, for filters_entries. setInt unboxes each element, so a null
	 * id throws a NullPointerException.
	 */
	private static void editFilterEntries(Integer filter_id, Integer[] entryIds, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("DELETE FROM filters_entries WHERE filters_entries.filter_id = ? AND UPPER(filters_entries.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters_entries (filter_id, entry_id, logic) VALUES (?, ?, UPPER(?))");
		
		for(Integer entryId : (entryIds != null) ? entryIds : new Integer[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setInt(2, entryId);
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}


	/**
	 * Same replace-by-logic pattern, for filters_comments. A null id fails on unboxing as in
	 * editFilterEntries.
	 */
	private static void editFilterComments(Integer filter_id, Integer[] commentIds, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("DELETE FROM filters_comments WHERE filters_comments.filter_id = ? AND UPPER(filters_comments.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters_comments (filter_id, comment_id, logic) VALUES (?, ?, UPPER(?))");
		
		for(Integer commentId : (commentIds != null) ? commentIds : new Integer[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setInt(2, commentId);
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}

	
	/**
	 * Same replace-by-logic pattern, for filters_files. A null id fails on unboxing as in
	 * editFilterEntries.
	 */
	private static void editFilterFiles(Integer filter_id, Integer[] fileIds, String logic, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("DELETE FROM filters_files WHERE filters_files.filter_id = ? AND UPPER(filters_files.logic) = UPPER(?)");
		preparedStatement.setInt(1, filter_id);
		preparedStatement.setString(2, logic);
		preparedStatement.executeUpdate();
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters_files (filter_id, file_id, logic) VALUES (?, ?, UPPER(?))");
		
		for(Integer fileId : (fileIds != null) ? fileIds : new Integer[0])
		{
			preparedStatement.setInt(1, filter_id);
			preparedStatement.setInt(2, fileId);
			preparedStatement.setString(3, logic);
			preparedStatement.executeUpdate();
		}
	}

	
	/**
	 * Inserts an entry and all its link rows using the fixed "elog" account, then reads the entry
	 * back.
	 */
	public static ElogEntry addEntry(ElogEntry entry) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
		// Auto-commit is off so the entry row and its link rows become visible together on commit.
		connection.setAutoCommit(false);
		
		try
		{
			ResultSet resultSet = addEntry(entry, connection);
			
			Integer entryId = null;
			
			if(resultSet.next())
			{
				// The link tables key on the generated id, so they can only be written after the
				// insert has returned it.
				entryId = resultSet.getInt("entry_id");
				editEntryAuthor(entryId, entry.getAuthor(), connection);
				editEntryLogs(entryId, entry.getLogs(), connection);
				editEntryCategories(entryId, entry.getCategories(), connection);
				editEntryCoAuthors(entryId, entry.getCoAuthors(), connection);
				editEntryParticipants(entryId, entry.getParticipants(), connection);
				editEntryFiles(entryId, entry.getFiles(), connection);
				connection.commit();
			}
			else
			{
				// No row came back from RETURNING, so nothing is committed.
				connection.rollback();
			}
			
			// This runs before the finally block closes the connection. On the success path the
			// rows are already committed.
			return getEntry(entryId);
		}
		finally
		{
			// Closing in finally releases the connection on every path, including when a link
			// write throws.
			connection.close();
		}
	}

	
	/**
	 * Builds the INSERT with a placeholder only for optional fields that are set. Unset ones
	 * become DEFAULT, so the column default applies instead of NULL. RETURNING * hands back the
	 * inserted row with its generated entry_id.
	 */
	private static ResultSet addEntry(ElogEntry entry, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		// Each "table.column".split("\\.")[1] keeps the part after the dot. For example,
		// "entries.subject" gives "subject".
		preparedStatement = connection.prepareStatement("INSERT INTO entries (" +
			"entries.creation_date".split("\\.")[1] + ", " +
			"entries.modified_date".split("\\.")[1] + ", " +
			"entries.is_hidden".split("\\.")[1] + ", " +
			"entries.is_memo".split("\\.")[1] + ", " +
			"entries.is_important".split("\\.")[1] + ", " +
			"entries.is_imported".split("\\.")[1] + ", " +
			"entries.subject".split("\\.")[1] + ", " +
			"entries.text".split("\\.")[1] + ") " +
			"VALUES (" +
			((entry.getCreationDate() != null) ? "?, " : "DEFAULT, ") +
			((entry.getModifiedDate() != null) ? "?, " : "DEFAULT, ") +
			((entry.isHidden() != null) ? "?, " : "DEFAULT, ") +
			((entry.isMemo() != null) ? "?, " : "DEFAULT, ") +
			((entry.isImportant() != null) ? "?, " : "DEFAULT, ") +
			((entry.isImported() != null) ? "?, " : "DEFAULT, ") +
			"?, ?) " +
			"RETURNING *");
		
		// The binding tests must mirror the SQL builder's null tests in the same order, or values
		// shift into the wrong columns. Example: with creation date null and the other five set,
		// modified date is parameter 1 and subject and text are 6 and 7; with all six unset,
		// subject and text are 1 and 2.
		int parameterIndex = 1;
		if(entry.getCreationDate() != null) preparedStatement.setTimestamp(parameterIndex++, entry.getCreationDate());
		if(entry.getModifiedDate() != null) preparedStatement.setTimestamp(parameterIndex++, entry.getModifiedDate());
		if(entry.isHidden() != null) preparedStatement.setBoolean(parameterIndex++, entry.isHidden());
		if(entry.isMemo() != null) preparedStatement.setBoolean(parameterIndex++, entry.isMemo());
		if(entry.isImportant() != null) preparedStatement.setBoolean(parameterIndex++, entry.isImportant());
		if(entry.isImported() != null) preparedStatement.setBoolean(parameterIndex++, entry.isImported());
		// Subject and text always have placeholders and are always bound.
		preparedStatement.setString(parameterIndex++, entry.getSubject());
		preparedStatement.setString(parameterIndex++, entry.getText());
		
		return preparedStatement.executeQuery();
	}


	/**
	 * Same DEFAULT-or-placeholder scheme as the entry insert, over 29 columns. Ten fields are
	 * optional: isActive, the two sort fields, date index and span, and the five search flags.
	 * Name, search string and the last 17 columns always get a placeholder, so the statement has
	 * 19 to 29 parameters.
	 */
	private static ResultSet addFilter(ElogFilter filter, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		preparedStatement = connection.prepareStatement("INSERT INTO filters (" +
			"filters.filter_name".split("\\.")[1] + ", " +
			"filters.is_active".split("\\.")[1] + ", " +
			"filters.sorting_field".split("\\.")[1] + ", " +
			"filters.sorting_direction".split("\\.")[1] + ", " +
			"filters.search_string".split("\\.")[1] + ", " +
			"filters.date_index".split("\\.")[1] + ", " +
			"filters.date_span".split("\\.")[1] + ", " +
			"filters.is_search_case_sensitive".split("\\.")[1] + ", " +
			"filters.is_search_regex".split("\\.")[1] + ", " +
			"filters.do_search_entries".split("\\.")[1] + ", " +
			"filters.do_search_comments".split("\\.")[1] + ", " +
			"filters.do_search_files".split("\\.")[1] + ", " +
			"filters.is_important".split("\\.")[1] + ", " +
			"filters.is_hidden".split("\\.")[1] + ", " +
			"filters.is_imported".split("\\.")[1] + ", " +
			"filters.is_saved".split("\\.")[1] + ", " +
			"filters.is_memo".split("\\.")[1] + ", " +
			"filters.entry_limit".split("\\.")[1] + ", " +
			"filters.entry_offset".split("\\.")[1] + ", " +
			"filters.minimum_entry_id".split("\\.")[1] + ", " +
			"filters.maximum_entry_id".split("\\.")[1] + ", " +
			"filters.minimum_comment_id".split("\\.")[1] + ", " +
			"filters.maximum_comment_id".split("\\.")[1] + ", " +
			"filters.start_date".split("\\.")[1] + ", " +
			"filters.end_date".split("\\.")[1] + ", " +
			"filters.minimum_creation_date".split("\\.")[1] + ", " +
			"filters.maximum_creation_date".split("\\.")[1] + ", " +
			"filters.minimum_modified_date".split("\\.")[1] + ", " +
			"filters.maximum_modified_date".split("\\.")[1] + ") " +
			"VALUES (?, " +
			((filter.isActive() != null) ? "?, " : "DEFAULT, ") +
			((filter.getSortingField() != null) ? "?, " : "DEFAULT, ") +
			((filter.getSortingDirection() != null) ? "?, " : "DEFAULT, ") +
			"?, " +
			((filter.getDateIndex() != null) ? "?, " : "DEFAULT, ") +
			((filter.getDateSpan() != null) ? "?, " : "DEFAULT, ") +
			((filter.isSearchCaseSensitive() != null) ? "?, " : "DEFAULT, ") +
			((filter.isSearchRegex() != null) ? "?, " : "DEFAULT, ") +
			((filter.doSearchEntries() != null) ? "?, " : "DEFAULT, ") +
			((filter.doSearchComments() != null) ? "?, " : "DEFAULT, ") +
			((filter.doSearchFiles() != null) ? "?, " : "DEFAULT, ") +
			"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + ") " +
			"RETURNING *");
		
		// The order must match the VALUES list built above. Each optional bind sits behind the
		// same null test that chose "?" over DEFAULT.
		int parameterIndex = 1;
		preparedStatement.setString(parameterIndex++, filter.getName());
		if(filter.isActive() != null) preparedStatement.setBoolean(parameterIndex++, filter.isActive());
		if(filter.getSortingField() != null) preparedStatement.setString(parameterIndex++, filter.getSortingField());
		if(filter.getSortingDirection() != null) preparedStatement.setString(parameterIndex++, filter.getSortingDirection());
		preparedStatement.setString(parameterIndex++, filter.getSearchString());
		if(filter.getDateIndex() != null) preparedStatement.setObject(parameterIndex++, filter.getDateIndex(), Types.BIGINT);
		if(filter.getDateSpan() != null) preparedStatement.setString(parameterIndex++, filter.getDateSpan());
		if(filter.isSearchCaseSensitive() != null) preparedStatement.setBoolean(parameterIndex++, filter.isSearchCaseSensitive());
		if(filter.isSearchRegex() != null) preparedStatement.setBoolean(parameterIndex++, filter.isSearchRegex());
		if(filter.doSearchEntries() != null) preparedStatement.setBoolean(parameterIndex++, filter.doSearchEntries());
		if(filter.doSearchComments() != null) preparedStatement.setBoolean(parameterIndex++, filter.doSearchComments());
		if(filter.doSearchFiles() != null) preparedStatement.setBoolean(parameterIndex++, filter.doSearchFiles());
		// The last 17 values are bound even when null. setObject with an explicit SQL type writes
		// NULL, not DEFAULT, so unset flags, id bounds and dates are stored as NULL.
		preparedStatement.setObject(parameterIndex++, filter.isImportant(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isHidden(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isImported(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isSaved(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isMemo(), Types.BOOLEAN);
		preparedStatement.setInt(parameterIndex++, filter.getEntryLimit());
		preparedStatement.setInt(parameterIndex++, filter.getEntryOffset());
		preparedStatement.setObject(parameterIndex++, filter.getMinimumEntryId(), Types.INTEGER);
		preparedStatement.setObject(parameterIndex++, filter.getMaximumEntryId(), Types.INTEGER);
		preparedStatement.setObject(parameterIndex++, filter.getMinimumCommentId(), Types.INTEGER);
		preparedStatement.setObject(parameterIndex++, filter.getMaximumCommentId(), Types.INTEGER);
		preparedStatement.setTimestamp(parameterIndex++, filter.getStartDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getEndDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMinimumCreationDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMaximumCreationDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMinimumModifiedDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMaximumModifiedDate());
		
		return preparedStatement.executeQuery();
	}


	/**
	 * Overwrites every column of the filter whose id is filter.getId(), using the row form SET
	 * (cols) = (values). An unset optional field resets its column to DEFAULT rather than keeping
	 * the stored value. RETURNING * yields the updated row, or no row if no filter has that id.
	 */
	private static ResultSet editFilter(ElogFilter filter, Connection connection) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("UPDATE filters SET (");
		stringBuilder.append("filters.filter_name".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_active".split("\\.")[1] + ", ");
		stringBuilder.append("filters.sorting_field".split("\\.")[1] + ", ");
		stringBuilder.append("filters.sorting_direction".split("\\.")[1] + ", ");
		stringBuilder.append("filters.search_string".split("\\.")[1] + ", ");
		stringBuilder.append("filters.date_index".split("\\.")[1] + ", ");
		stringBuilder.append("filters.date_span".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_search_case_sensitive".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_search_regex".split("\\.")[1] + ", ");
		stringBuilder.append("filters.do_search_entries".split("\\.")[1] + ", ");
		stringBuilder.append("filters.do_search_comments".split("\\.")[1] + ", ");
		stringBuilder.append("filters.do_search_files".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_important".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_hidden".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_imported".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_saved".split("\\.")[1] + ", ");
		stringBuilder.append("filters.is_memo".split("\\.")[1] + ", ");
		stringBuilder.append("filters.entry_limit".split("\\.")[1] + ", ");
		stringBuilder.append("filters.entry_offset".split("\\.")[1] + ", ");
		stringBuilder.append("filters.minimum_entry_id".split("\\.")[1] + ", ");
		stringBuilder.append("filters.maximum_entry_id".split("\\.")[1] + ", ");
		stringBuilder.append("filters.minimum_comment_id".split("\\.")[1] + ", ");
		stringBuilder.append("filters.maximum_comment_id".split("\\.")[1] + ", ");
		stringBuilder.append("filters.start_date".split("\\.")[1] + ", ");
		stringBuilder.append("filters.end_date".split("\\.")[1] + ", ");
		stringBuilder.append("filters.minimum_creation_date".split("\\.")[1] + ", ");
		stringBuilder.append("filters.maximum_creation_date".split("\\.")[1] + ", ");
		stringBuilder.append("filters.minimum_modified_date".split("\\.")[1] + ", ");
		stringBuilder.append("filters.maximum_modified_date".split("\\.")[1] + ") ");
		// Same placeholder layout as addFilter, so the binding block below must stay in step with
		// it.
		stringBuilder.append("= (?, ");
		stringBuilder.append(((filter.isActive() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.getSortingField() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.getSortingDirection() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append("?, ");
		stringBuilder.append(((filter.getDateIndex() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.getDateSpan() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.isSearchCaseSensitive() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.isSearchRegex() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.doSearchEntries() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.doSearchComments() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append(((filter.doSearchFiles() != null) ? "?, " : "DEFAULT, "));
		stringBuilder.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		stringBuilder.append("WHERE ");
		stringBuilder.append("filters.filter_id".split("\\.")[1]);
		// The id placeholder comes last, after the 19 to 29 column parameters.
		stringBuilder.append(" = ? ");
		stringBuilder.append("RETURNING *");
		
		preparedStatement = connection.prepareStatement(stringBuilder.toString());
		
		int parameterIndex = 1;
		preparedStatement.setString(parameterIndex++, filter.getName());
		if(filter.isActive() != null) preparedStatement.setBoolean(parameterIndex++, filter.isActive());
		if(filter.getSortingField() != null) preparedStatement.setString(parameterIndex++, filter.getSortingField());
		if(filter.getSortingDirection() != null) preparedStatement.setString(parameterIndex++, filter.getSortingDirection());
		preparedStatement.setString(parameterIndex++, filter.getSearchString());
		if(filter.getDateIndex() != null) preparedStatement.setObject(parameterIndex++, filter.getDateIndex(), Types.BIGINT);
		if(filter.getDateSpan() != null) preparedStatement.setString(parameterIndex++, filter.getDateSpan());
		if(filter.isSearchCaseSensitive() != null) preparedStatement.setBoolean(parameterIndex++, filter.isSearchCaseSensitive());
		if(filter.isSearchRegex() != null) preparedStatement.setBoolean(parameterIndex++, filter.isSearchRegex());
		if(filter.doSearchEntries() != null) preparedStatement.setBoolean(parameterIndex++, filter.doSearchEntries());
		if(filter.doSearchComments() != null) preparedStatement.setBoolean(parameterIndex++, filter.doSearchComments());
		if(filter.doSearchFiles() != null) preparedStatement.setBoolean(parameterIndex++, filter.doSearchFiles());
		preparedStatement.setObject(parameterIndex++, filter.isImportant(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isHidden(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isImported(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isSaved(), Types.BOOLEAN);
		preparedStatement.setObject(parameterIndex++, filter.isMemo(), Types.BOOLEAN);
		preparedStatement.setInt(parameterIndex++, filter.getEntryLimit());
		preparedStatement.setInt(parameterIndex++, filter.getEntryOffset());
		preparedStatement.setObject(parameterIndex++, filter.getMinimumEntryId(), Types.INTEGER);
		preparedStatement.setObject(parameterIndex++, filter.getMaximumEntryId(), Types.INTEGER);
		preparedStatement.setObject(parameterIndex++, filter.getMinimumCommentId(), Types.INTEGER);
		preparedStatement.setObject(parameterIndex++, filter.getMaximumCommentId(), Types.INTEGER);
		preparedStatement.setTimestamp(parameterIndex++, filter.getStartDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getEndDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMinimumCreationDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMaximumCreationDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMinimumModifiedDate());
		preparedStatement.setTimestamp(parameterIndex++, filter.getMaximumModifiedDate());
		// With every optional field set this is parameter 30; with none set it is 20.
		preparedStatement.setInt(parameterIndex++, filter.getId());

		return preparedStatement.executeQuery();
	}

	
	/**
	 * Same as addEntry(ElogEntry), but connects as the given database user, so that user's
	 * privileges govern the writes. All link writes run in the same transaction as the entry
	 * insert.
	 */
	public static ElogEntry addEntry(ElogEntry entry, String userName, String password) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer("elog").getConnection(userName, password);
		connection.setAutoCommit(false);
		
		try
		{
			ResultSet resultSet = addEntry(entry, connection);
			
			Integer entryId = null;
			
			if(resultSet.next())
			{
				entryId = resultSet.getInt("entry_id");
				editEntryLogs(entryId, entry.getLogs(), connection);
				editEntryCategories(entryId, entry.getCategories(), connection);
				editEntryAuthor(entryId, entry.getAuthor(), connection);
				editEntryCoAuthors(entryId, entry.getCoAuthors(), connection);
				editEntryParticipants(entryId, entry.getParticipants(), connection);
				editEntryFiles(entryId, entry.getFiles(), connection);
				connection.commit();
			}
			else
			{
				connection.rollback();
			}
			
			return getEntry(entryId);
		}
		finally
		{
			connection.close();
		}
	}


  /**
   * Null arrays throw a NullPointerException at their loops, so pass empty arrays when there is
   * nothing to link. captions must be at least as long as fileIds. Null Booleans or authorId fail
   * on unboxing. If anything throws, commit is never reached.
   */
  @Deprecated public static Integer addEntry(Timestamp creationDate, Integer authorId, Integer[] logIds, Integer[] categoryIds, Integer[] coAuthorIds, Integer[] fileIds, String[] captions, String text, String subject, Boolean isImportant, Boolean isHidden, Boolean isImported) throws SQLException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    db.setAutoCommit(false);

    try {
      {
        PreparedStatement stmt = null;
        // With no creationDate the column is left out, so the table default fills it.
        if(creationDate != null) {
          stmt = db.prepareStatement("INSERT INTO entries (is_important, text, is_hidden, subject, is_imported, creation_date) VALUES (?, ?, ?, ?, ?, ?)");
          stmt.setBoolean(1, isImportant);
          stmt.setString(2, text);
          stmt.setBoolean(3, isHidden);
          stmt.setString(4, subject);
          stmt.setBoolean(5, isImported);
          stmt.setTimestamp(6, creationDate);
        } else {
          stmt = db.prepareStatement("INSERT INTO entries (is_important, text, is_hidden, subject, is_imported) VALUES (?, ?, ?, ?, ?)");
          stmt.setBoolean(1, isImportant);
          stmt.setString(2, text);
          stmt.setBoolean(3, isHidden);
          stmt.setString(4, subject);
          stmt.setBoolean(5, isImported);
        }
        stmt.executeUpdate();
      }

      {
        // currval() returns the id that the entries insert above just drew in this same session.
        // So this insert and all later ones must run on the same connection, after that insert.
        // Run first, currval has no value yet and the statement fails.
        PreparedStatement stmt = db.prepareStatement("INSERT INTO entries_users (entry_id, user_id, is_author) VALUES (currval('entries_entry_id_seq'), ?, ?)");
        stmt.setInt(1, authorId);
        stmt.setBoolean(2, true);
        stmt.executeUpdate();
      }

      {
        PreparedStatement stmt = db.prepareStatement("INSERT INTO entries_users (entry_id, user_id) VALUES (currval('entries_entry_id_seq'), ?)");

        for(Integer userId: coAuthorIds) {
          stmt.setInt(1, userId);
          stmt.executeUpdate();
        }
      }

      {
        PreparedStatement stmt = db.prepareStatement("INSERT INTO entries_logs (entry_id, log_id) VALUES (currval('entries_entry_id_seq'), ?)");
        for(Integer id: logIds) {
          stmt.setInt(1, id);
          stmt.executeUpdate();
        }
      }

      {
        PreparedStatement stmt = db.prepareStatement("INSERT INTO entries_categories (entry_id, category_id) VALUES (currval('entries_entry_id_seq'), ?)");
        for(Integer id: categoryIds) {
          stmt.setInt(1, id);
          stmt.executeUpdate();
        }
      }

      {
        ResultSet rs = null;
        PreparedStatement stmt = db.prepareStatement("INSERT INTO entries_files (entry_id, file_id, caption, ordering) VALUES (currval('entries_entry_id_seq'), ?, ?, ?)");
        for(int i = 0; i < fileIds.length; i++) {
          stmt.setInt(1, fileIds[i]);
          stmt.setString(2, captions[i]);
          // ordering is the array position, so the first file gets 0 and the third gets 2.
          stmt.setInt(3, i);
          stmt.executeUpdate();
        }

        // This reads the same sequence value the link rows used, before commit, so it is the new
        // entry's id.
        rs = db.prepareStatement("SELECT currval('entries_entry_id_seq') AS entry_id").executeQuery();
        db.commit();

        return !rs.next() ? null : rs.getInt("entry_id");
      }
    } finally {
      db.close();
    }
  }


  public static ElogFile addFile(ElogFile file) throws SQLException, IOException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");

    try {
      // Each "table.column".split("\\.")[1] yields just the column. For example, "files.size"
      // becomes "size". RETURNING hands back the generated file_id and modified_date without a
      // second query.
      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "files" + " (" + "files.file_name".split("\\.")[1] + ", " + "files.mime_type".split("\\.")[1] + ", " + "files.size".split("\\.")[1] + ", " + "files.file".split("\\.")[1] + ") VALUES (?, ?, ?, ?) RETURNING " + "files.file_id" + ", " + "files.file_name" + ", " + "files.mime_type" + ", " + "files.size" + ", " + "files.modified_date" + "");
      stmt.setString(1, file.getName());
      stmt.setString(2, file.getMimeType());
      stmt.setInt(3, file.getSize());
      // A stream, if present, takes precedence over the byte array.
      if(file.getInputStream() != null) stmt.setBinaryStream(4, file.getInputStream(), file.getInputStream().available());
      else stmt.setBytes(4, file.getBytes());

      return (new ElogResultSet(stmt.executeQuery())).toFile();
    } finally {
      db.close();
      // The caller's stream is always closed, even when the insert fails. A failure to close is
      // ignored so it cannot hide the SQL outcome.
      try {if(file.getInputStream() != null) file.getInputStream().close();} catch(IOException e) {}
    }
  }


  public static ElogLog addLog(ElogLog log) throws SQLException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");

    try {
      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "logs" + " (" + "logs.log_name".split("\\.")[1] + ", " + "logs.description".split("\\.")[1] + ", " + "logs.is_active".split("\\.")[1] + ") VALUES (?, ?, ?) RETURNING " + "logs" + "." + "*" + "");
      stmt.setString(1, log.getName());
      stmt.setString(2, log.getDescription());
      stmt.setBoolean(3, log.isActive());

      return (new ElogResultSet(stmt.executeQuery())).toLog();
    } finally {
      db.close();
    }
  }


  public static ElogUser addUser(ElogUser user) throws SQLException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");

    try {
      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "users" + " (" + "users.user_name".split("\\.")[1] + ", " + "users.last_name".split("\\.")[1] + ", " + "users.first_name".split("\\.")[1] + ", " + "users.middle_initial".split("\\.")[1] + ", " + "users.nick_name".split("\\.")[1] + ", " + "users.fnal_id".split("\\.")[1] + ", " + "users.admin_level".split("\\.")[1] + ", " + "users.is_active".split("\\.")[1] + ", " + "users.is_program".split("\\.")[1] + ", " + "users.affiliation".split("\\.")[1] + ", " + "users.sms_address".split("\\.")[1] + ", " + "users.email_address".split("\\.")[1] + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING " + "users" + "." + "*" + "");
      stmt.setString(1, user.getName());
      stmt.setString(2, user.getLastName());
      stmt.setString(3, user.getFirstName());
      stmt.setString(4, user.getMiddleInitial());
      stmt.setString(5, user.getNickName());
      stmt.setString(6, user.getFnalId());
      stmt.setInt(7, user.getAdminLevel());
      stmt.setBoolean(8, user.isActive());
      stmt.setBoolean(9, user.isProgram());
      stmt.setString(10, user.getAffiliation());
      stmt.setString(11, user.getSMSAddress());
      stmt.setString(12, user.getEmailAddress());

      return (new ElogResultSet(stmt.executeQuery())).toUser();
    } finally {
      db.close();
    }
  }


  public static ElogCategory editCategory(ElogCategory category) throws SQLException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");

    try {
      int i = 1;

      // A null isActive or isShared writes DEFAULT and binds no parameter, so the index i shifts.
      // For example, with isActive null and isShared true, the indexes are: name 1, description 2,
      // is_shared 3, category_id 4.
      PreparedStatement stmt = db.prepareStatement("UPDATE " + "categories" + " SET " + "categories.category_name".split("\\.")[1] + " =  ?, " + "categories.description".split("\\.")[1] + " = ?, " + "categories.is_active".split("\\.")[1] + " = " + (category.isActive() != null ? "?, " : "DEFAULT, ") + "categories.is_shared".split("\\.")[1] + " = " + (category.isShared() != null ? "? " : "DEFAULT ") + "WHERE " + "categories.category_id".split("\\.")[1] + " = ? RETURNING " + "categories" + "." + "*" + "");
      stmt.setString(i++, category.getName());
      stmt.setString(i++, category.getDescription());
      if(category.isActive() != null) stmt.setBoolean(i++, category.isActive());
      if(category.isShared() != null) stmt.setBoolean(i++, category.isShared());
      stmt.setInt(i++, category.getId());

      return (new ElogResultSet(stmt.executeQuery())).toCategory();
    } finally {
      db.close();
    }
  }


  /**
   * Replaces the category's whole log set: delete all links, insert the given ones, then commit
   * both together. An empty array leaves the category with no logs. A null array throws before
   * commit.
   */
  public static ElogLog[] editCategoryLogs(Integer id, Integer[] logIds) throws SQLException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    db.setAutoCommit(false);

    try {
      {
        PreparedStatement stmt = db.prepareStatement("DELETE FROM logs_categories WHERE logs_categories.category_id = ?");
        stmt.setInt(1, id);
        stmt.executeUpdate();
      }

      {
        PreparedStatement stmt = db.prepareStatement("INSERT INTO logs_categories (" + "logs_categories.log_id".split("\\.")[1] + ", " + "logs_categories.category_id".split("\\.")[1] + ") VALUES (?, ?)");

        for(Integer logId: logIds) {
           stmt.setInt(1, logId);
           stmt.setInt(2, id);
           stmt.executeUpdate();
        }
      }

      db.commit();
      // Read back after commit, so the result reflects the stored links.
      return getCategoryLogs(id);
    } finally {
      db.close();
    }
  }


  /**
   * The setters below must follow the same order and null tests as the SET clauses, or values land
   * in the wrong columns. For example, with only text set, the SQL becomes "UPDATE comments SET
   * text = ?  WHERE comment_id = ? RETURNING *", where text is 1 and comment_id is 2.
   */
  private static ResultSet editComment(ElogComment comment, Connection db) throws SQLException {
    int i = 1;

    // only non-null fields are updated; the trailing comma of the SET list is stripped
    PreparedStatement stmt = db.prepareStatement(("UPDATE " + "comments" + " SET " + (comment.getEntryId() != null ? "comments.entry_id".split("\\.")[1] + " = ?, " : "") + (comment.getCreationDate() != null ? "comments.creation_date".split("\\.")[1] + " = ?, " : "") + (comment.getModifiedDate() != null ? "comments.modified_date".split("\\.")[1] + " = ?, " : "") + (comment.isHidden() != null ? "comments.is_hidden".split("\\.")[1] + " = ?, " : "") + (comment.isImported() != null ? "comments.is_imported".split("\\.")[1] + " = ?, " : "") + (comment.getText() != null ? "comments.text".split("\\.")[1] + " = ?, " : "")).replaceAll("(\\s*,+\\s*)$", " ") + " WHERE " + "comments.comment_id".split("\\.")[1] + " = ? RETURNING *");
    if(comment.getEntryId() != null) stmt.setInt(i++, comment.getEntryId());
    if(comment.getCreationDate() != null) stmt.setTimestamp(i++, comment.getCreationDate());
    if(comment.getModifiedDate() != null) stmt.setTimestamp(i++, comment.getModifiedDate());
    if(comment.isHidden() != null) stmt.setBoolean(i++, comment.isHidden());
    if(comment.isImported() != null) stmt.setBoolean(i++, comment.isImported());
    if(comment.getText() != null) stmt.setString(i++, comment.getText());
    stmt.setInt(i++, comment.getId());

    return stmt.executeQuery();
  }


  /**
   * The author is replaced only when one is given. Co-authors, participants and files are always
   * replaced, so a null array clears them. Every change commits together, or is rolled back when
   * no comment row matched.
   */
  public static ElogComment editComment(ElogComment comment) throws SQLException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    db.setAutoCommit(false);

    try {
      ResultSet rs = editComment(comment, db);
      Integer id = null;

      if(rs.next()) {
        id = rs.getInt("comment_id");
        if(comment.getAuthor() != null) editCommentAuthor(id, comment.getAuthor(), db);
        editCommentCoAuthors(id, comment.getCoAuthors(), db);
        editCommentParticipants(id, comment.getParticipants(), db);
        editCommentFiles(id, comment.getFiles(), db);
        db.commit();
      } else {
        db.rollback();
      }

      // Read after commit or rollback. If no row matched, id is still null here.
      return getComment(id);
    } finally {
      db.close();
    }
  }


  /**
   * The delete touches only co-author rows, so the author and participant rows survive.
   * Re-inserting the full list after the delete keeps duplicates out.
   */
  private static void editCommentCoAuthors(Integer id, ElogUser[] users, Connection db) throws SQLException {
    {
      PreparedStatement stmt = db.prepareStatement("DELETE FROM " + "comments_users" + " WHERE " + "comments_users.comment_id".split("\\.")[1] + " = ? AND " + "comments_users.is_author".split("\\.")[1] + " = false AND " + "comments_users.is_co_author".split("\\.")[1] + " = true");
      stmt.setInt(1, id);
      stmt.executeUpdate();
    }

    {
      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "comments_users" + " (" + "comments_users.comment_id".split("\\.")[1] + ", " + "comments_users.user_id".split("\\.")[1] + ", " + "comments_users.is_co_author".split("\\.")[1] + ") VALUES (?, ?, ?)");
      // A null array is treated as empty: existing co-authors are removed and none are added.
      for(ElogUser user: (users != null ? users : new ElogUser[0])) {
        stmt.setInt(1, id);
        stmt.setInt(2, user.getId());
        stmt.setBoolean(3, true);
        stmt.executeUpdate();
      }
    }
  }


  /**
   * Every file link for the comment is dropped and rebuilt, with ordering taken from the array
   * position.
   */
  private static void editCommentFiles(Integer id, ElogFile[] files, Connection db) throws SQLException {
    {
      PreparedStatement stmt = db.prepareStatement("DELETE FROM " + "comments_files" + " WHERE " + "comments_files.comment_id" + " = ?");
      stmt.setInt(1, id);
      stmt.executeUpdate();
    }

    {
      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "comments_files" + " (" + "comments_files.comment_id".split("\\.")[1] + ", " + "comments_files.file_id".split("\\.")[1] + ", " + "comments_files.caption".split("\\.")[1] + ", " + "comments_files.ordering".split("\\.")[1] + ") VALUES (?, ?, ?, ?)");
      for(int i = 0; (files != null) && (i < files.length); i++) {
        stmt.setInt(1, id);
        stmt.setInt(2, files[i].getId());
        stmt.setString(3, files[i].getCaption());
        stmt.setInt(4, i);
        stmt.executeUpdate();
      }
    }
  }


  /**
   * Participants are the rows with both is_author and is_co_author false. The insert sets neither
   * flag and leaves them to the column defaults, so the delete can only find these rows again if
   * those defaults are false.
   */
  private static void editCommentParticipants(Integer id, ElogUser[] users, Connection db) throws SQLException {
    {
      PreparedStatement stmt = db.prepareStatement("DELETE FROM " + "comments_users" + " WHERE " + "comments_users.comment_id" + " = ? AND " + "comments_users.is_author" + " = false AND " + "comments_users.is_co_author" + " = false");
      stmt.setInt(1, id);
      stmt.executeUpdate();
    }

    {
      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "comments_users" + " (" + "comments_users.comment_id".split("\\.")[1] + ", " + "comments_users.user_id".split("\\.")[1] + ") VALUES (?, ?)");
      for(ElogUser user: (users != null ? users : new ElogUser[0])) {
        stmt.setInt(1, id);
        stmt.setInt(2, user.getId());
        stmt.executeUpdate();
      }
    }
  }


  /**
   * Same transaction shape as editComment. Logs and categories are also fully replaced, so null
   * clears them.
   */
  public static ElogEntry editEntry(ElogEntry entry) throws SQLException {
    Connection db = DbServer.getPostgreSQLServer("elog").getConnection("elog");
    db.setAutoCommit(false);

    try {
      logger.log(Level.INFO, entry.getText());
      ResultSet rs = editEntry(entry, db);
      Integer id = null;

      if(rs.next()) {
        id = rs.getInt("entry_id");
        if(entry.getAuthor() != null) editEntryAuthor(id, entry.getAuthor(), db);
        editEntryLogs(id, entry.getLogs(), db);
        editEntryCategories(id, entry.getCategories(), db);
        editEntryCoAuthors(id, entry.getCoAuthors(), db);
        editEntryParticipants(id, entry.getParticipants(), db);
        editEntryFiles(id, entry.getFiles(), db);
        db.commit();
      } else {
        db.rollback();
      }

      return getEntry(id);
    } finally {
      db.close();
    }
  }


  private static ResultSet editEntry(ElogEntry entry, Connection db) throws SQLException {
    int i = 1;

    // subject is always set (NULL when empty); other fields only when non-null
    PreparedStatement stmt = db.prepareStatement(("UPDATE " + "entries" + " SET " + (entry.getCreationDate() != null ? "entries.creation_date".split("\\.")[1] + " = ?, " : "") + (entry.getModifiedDate() != null ? "entries.modified_date".split("\\.")[1] + " = ?, " : "") + (entry.isHidden() != null ? "entries.is_hidden".split("\\.")[1] + " = ?, " : "") + (entry.isMemo() != null ? "entries.is_memo".split("\\.")[1] + " = ?, " : "") + (entry.isImportant() != null ? "entries.is_important".split("\\.")[1] + " = ?, " : "") + (entry.isImported() != null ? "entries.is_imported".split("\\.")[1] + " = ?, " : "") + "entries.subject".split("\\.")[1] + " = ?, " + (entry.getText() != null ? "entries.text".split("\\.")[1] + " = ?, " : "")).replaceAll("(\\s*,+\\s*)$", " ") + " WHERE " + "entries.entry_id".split("\\.")[1] + " = ? RETURNING *");
    if(entry.getCreationDate() != null) stmt.setTimestamp(i++, entry.getCreationDate());
    if(entry.getModifiedDate() != null) stmt.setTimestamp(i++, entry.getModifiedDate());
    if(entry.isHidden() != null) stmt.setBoolean(i++, entry.isHidden());
    if(entry.isMemo() != null) stmt.setBoolean(i++, entry.isMemo());
    if(entry.isImportant() != null) stmt.setBoolean(i++, entry.isImportant());
    if(entry.isImported() != null) stmt.setBoolean(i++, entry.isImported());
    // An empty subject is stored as NULL, not as an empty string.
    if((entry.getSubject() != null) && (entry.getSubject().length() > 0)) stmt.setString(i++, entry.getSubject());
    else stmt.setNull(i++, Types.VARCHAR);
    logger.log(Level.INFO, entry.getText());
    // Text is the last SET clause, so it is bound last, just before entry_id.
    if(entry.getText() != null) stmt.setString(i++, entry.getText());
    stmt.setInt(i++, entry.getId());

    return stmt.executeQuery();
  }


  /**
   * The same rule as for comment co-authors: only rows that are co-author and not author are
   * replaced.
   */
  private static void editEntryCoAuthors(Integer id, ElogUser[] users, Connection db) throws SQLException {
    {
      PreparedStatement stmt = db.prepareStatement("DELETE FROM " + "entries_users" + " WHERE " + "entries_users.entry_id" + " = ? AND " + "entries_users.is_author" + " = false AND " + "entries_users.is_co_author" + " = true");
      stmt.setInt(1, id);
      stmt.executeUpdate();
    }

    {
      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "entries_users" + " (" + "entries_users.entry_id".split("\\.")[1] + ", " + "entries_users.user_id".split("\\.")[1] + ", " + "entries_users.is_co_author".split("\\.")[1] + ") VALUES (?, ?, ?)");
      for(ElogUser user: (users != null ? users : new ElogUser[0])) {
        stmt.setInt(1, id);
        stmt.setInt(2, user.getId());
        stmt.setBoolean(3, true);
        stmt.executeUpdate();
      }
    }
  }


  /**
   * Any existing author row is removed first, so the comment is left with exactly one author row.
   */
  private static void editCommentAuthor(Integer id, ElogUser user, Connection db) throws SQLException {
    {
      PreparedStatement stmt = db.prepareStatement("DELETE FROM " + "comments_users" + " WHERE " + "comments_users.comment_id" + " = ? AND " + "comments_users.is_author" + " = true");
      stmt.setInt(1, id);
      stmt.executeUpdate();
    }

    {
      int i = 1;

      PreparedStatement stmt = db.prepareStatement("INSERT INTO " + "comments_users" + " (" + "comments_users.comment_id".split("\\.")[1] + ", " + "comments_users.user_id".split("\\.")[1] + ", " + "comments_users.is_author".split("\\.")[1] + ") VALUES (?, ?, ?)");
      stmt.setInt(i++, id);
      stmt.setInt(i++, user.getId());
      stmt.setBoolean(i++, true);
      stmt.executeUpdate();
    }
  }


    //----------------------------------------------------------------------------------
    // Replaces the author relation of an entry.
    //----------------------------------------------------------------------------------
    private static void editEntryAuthor(Integer entryId, ElogUser author,
                          Connection connection) throws SQLException {
        // This removes every row flagged is_author, whatever its is_co_author value, before the
        // single new author is inserted.
        StringBuilder sql = new StringBuilder("DELETE FROM entries_users");
        sql.append(" WHERE entries_users.entry_id = ? AND entries_users.is_author = true");
        PreparedStatement statement = connection.prepareStatement(sql.toString());
        statement.setInt(1, entryId);
        statement.executeUpdate();
        
        //------------------------------------------------------------------------------
        // Create the new relation.
        //------------------------------------------------------------------------------
        sql = new StringBuilder("INSERT INTO entries_users");
        String entryIdCol = "entries_users.entry_id";
        String userIdCol = "entries_users.user_id";
        String isAuthorCol = "entries_users.is_author";
        // split("\\.")[1] keeps only the part after the dot, so "entries_users.entry_id" becomes
        // "entry_id". The INSERT column list is written with bare column names.
        sql.append(" (" + entryIdCol.split("\\.")[1]);
        sql.append(", " + userIdCol.split("\\.")[1]);
        sql.append(", " + isAuthorCol.split("\\.")[1] + ") VALUES (?, ?, ?)");
        statement = connection.prepareStatement(sql.toString());
        int offset = 1;
        // offset++ advances through the placeholders in column-list order: entry_id, user_id,
        // is_author.
        statement.setInt(offset++, entryId);
        statement.setInt(offset++, author.getId());
        statement.setBoolean(offset++, true);
        statement.executeUpdate();
    }


    //----------------------------------------------------------------------------------
    // Edits the categories for the entry.
    //----------------------------------------------------------------------------------
    private static void editEntryCategories(Integer entryId, ElogCategory[] categories,
                          Connection connection) throws SQLException {
        StringBuilder sql = new StringBuilder("DELETE FROM entries_categories");
        sql.append(" WHERE entries_categories.entry_id = ?");
        PreparedStatement statement = connection.prepareStatement(sql.toString());
        statement.setInt(1, entryId);
        statement.executeUpdate();
        
        //------------------------------------------------------------------------------
        // Create new relations.
        //------------------------------------------------------------------------------
        sql = new StringBuilder("INSERT INTO entries_categories");
        String entryIdCol = "entries_categories.entry_id";
        String categoryIdCol = "entries_categories.category_id";
        sql.append(" (" + entryIdCol.split("\\.")[1]);
        sql.append(", " + categoryIdCol.split("\\.")[1] + ") VALUES (?, ?)");
        statement = connection.prepareStatement(sql.toString());
        // Null is treated as empty: every category link is removed and none is added.
        if (categories == null)
            categories = new ElogCategory[0];
        for (ElogCategory category : categories) {
            statement.setInt(1, entryId);
            statement.setInt(2, category.getId());
            statement.executeUpdate();
        }
    }


    //----------------------------------------------------------------------------------
    // Edits the files for the entry.
    //----------------------------------------------------------------------------------
    private static void editEntryFiles(Integer entryId, ElogFile[] files,
                          Connection connection) throws SQLException {
        StringBuilder sql = new StringBuilder("DELETE FROM entries_files");
        sql.append(" WHERE entries_files.entry_id = ?");
        PreparedStatement statement = connection.prepareStatement(sql.toString());
        statement.setInt(1, entryId);
        statement.executeUpdate();
        
        //------------------------------------------------------------------------------
        // Create new relations. Saves the index in the array as their ordering.
        //------------------------------------------------------------------------------
        sql = new StringBuilder("INSERT INTO entries_files");
        String entryIdCol = "entries_files.entry_id";
        String fileIdCol = "entries_files.file_id";
        String captionCol = "entries_files.caption";
        String orderingCol = "entries_files.ordering";
        sql.append(" (" + entryIdCol.split("\\.")[1]);
        sql.append(", " + fileIdCol.split("\\.")[1]);
        sql.append(", " + captionCol.split("\\.")[1]);
        sql.append(", " + orderingCol.split("\\.")[1] + ") VALUES (?, ?, ?, ?)");
        statement = connection.prepareStatement(sql.toString());
        // A null files array inserts nothing. Each file's ordering is its array index from 0, so
        // three files are stored as 0, 1 and 2.
        for (int i = 0; files != null && i < files.length; ++i) {
            statement.setInt(1, entryId);
            statement.setInt(2, files[i].getId());
            statement.setString(3, files[i].getCaption());
            statement.setInt(4, i);
            statement.executeUpdate();
        }
    }


    //----------------------------------------------------------------------------------
    // Edits the logs that the entry was written in.
    //----------------------------------------------------------------------------------
    private static void editEntryLogs(Integer entryId, ElogLog[] logs,
                          Connection connection) throws SQLException {
        StringBuilder sql = new StringBuilder("DELETE FROM entries_logs");
        sql.append(" WHERE entries_logs.entry_id = ?");
        PreparedStatement statement = connection.prepareStatement(sql.toString());
        statement.setInt(1, entryId);
        statement.executeUpdate();
        
        //------------------------------------------------------------------------------
        // Create new relations.
        //------------------------------------------------------------------------------
        sql = new StringBuilder("INSERT INTO entries_logs");
        String entryIdCol = "entries_logs.entry_id";
        String logIdCol = "entries_logs.log_id";
        sql.append(" (" + entryIdCol.split("\\.")[1]);
        sql.append(", " + logIdCol.split("\\.")[1] + ") VALUES (?, ?)");
        statement = connection.prepareStatement(sql.toString());
        // Null logs are treated as empty, leaving the entry with no log links.
        if (logs == null)
            logs = new ElogLog[0];
        for (ElogLog log : logs) {
            statement.setInt(1, entryId);
            statement.setInt(2, log.getId());
            statement.executeUpdate();
        }
    }


    //----------------------------------------------------------------------------------
    // Edits the non-author relations for the entry.
    //----------------------------------------------------------------------------------
    private static void editEntryParticipants(Integer entryId, ElogUser[] participants,
                          Connection connection) throws SQLException {
        StringBuilder sql = new StringBuilder("DELETE FROM entries_users");
        sql.append(" WHERE entries_users.entry_id = ?");
        // Only rows with both flags false are removed, so the author and co-author rows survive.
        sql.append(" AND entries_users.is_author = false AND entries_users.is_co_author = false");
        PreparedStatement statement = connection.prepareStatement(sql.toString());
        statement.setInt(1, entryId);
        statement.executeUpdate();
        
        //------------------------------------------------------------------------------
        // Create new relations.
        //------------------------------------------------------------------------------
        sql = new StringBuilder("INSERT INTO entries_users");
        String entryIdCol = "entries_users.entry_id";
        String userIdCol = "entries_users.user_id";
        sql.append(" (" + entryIdCol.split("\\.")[1]);
        // The insert leaves is_author and is_co_author to their column defaults. The rows it adds
        // are removed by a later call only if those defaults are false.
        sql.append(", " + userIdCol.split("\\.")[1] + ") VALUES (?, ?)");
        statement = connection.prepareStatement(sql.toString());
        // Null participants are treated as empty, leaving only the author and co-author rows.
        if (participants == null)
            participants = new ElogUser[0];
        for (ElogUser participant : participants) {
            statement.setInt(1, entryId);
            statement.setInt(2, participant.getId());
            statement.executeUpdate();
        }
    }


    //----------------------------------------------------------------------------------
    // Clears a user's like on an entry and sets it again if requested.
    //----------------------------------------------------------------------------------
    public static void editEntrySave(Integer entryId, Integer userId, Boolean isLike) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            // Deleting first means a repeated like adds no second row through this method, and
            // isLike false simply removes the like.
            StringBuilder sql = new StringBuilder("DELETE FROM entries_likes");
            sql.append(" WHERE entries_likes.entry_id = ? AND entries_likes.user_id = ?");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            int offset = 1;
            statement.setInt(offset++, entryId);
            statement.setInt(offset++, userId);
            statement.executeUpdate();
            // isLike is unboxed here, so a null value throws NullPointerException after the delete
            // has already run.
            if (isLike) {
                sql = new StringBuilder("INSERT INTO entries_likes");
                String entryIdCol = "entries_likes.entry_id";
                String userIdCol = "entries_likes.user_id";
                sql.append(" (" + entryIdCol.split("\\.")[1]);
                sql.append(", " + userIdCol.split("\\.")[1] + ") VALUES (?, ?)");
                statement = connection.prepareStatement(sql.toString());
                offset = 1;
                statement.setInt(offset++, entryId);
                statement.setInt(offset++, userId);
                statement.executeUpdate();
            }
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Toggles the is_memo value on the entry and returns the new value.
    //----------------------------------------------------------------------------------
    public static Boolean toggleEntryIsMemo(Integer entryId) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("UPDATE entries");
            sql.append(" SET entries.is_memo = NOT entries.is_memo");
            // RETURNING yields the value after the toggle. For that reason the statement runs with
            // executeQuery instead of executeUpdate.
            sql.append(" WHERE entries.entry_id = ? RETURNING entries.is_memo");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            int offset = 1;
            statement.setInt(offset++, entryId);
            ResultSet rs = statement.executeQuery();
            if (rs.next())
                return rs.getBoolean("is_memo");
            // No returned row means no entry matched entryId.
            throw new SQLException("There are no rows returned for the toggle.");
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Edits the basic data for an existing log.
    //----------------------------------------------------------------------------------
    public static ElogLog editLog(ElogLog log) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("UPDATE logs");
            sql.append(" SET " + "logs.log_name".split("\\.")[1]);
            sql.append(" = ?, " + "logs.description".split("\\.")[1]);
            // A null description or isActive resets that column to its DEFAULT rather than keeping
            // the stored value, and no placeholder is emitted for it.
            sql.append(" = " + ((log.getDescription() != null) ? "?, " : "DEFAULT, "));
            sql.append("logs.is_active".split("\\.")[1]);
            sql.append(" = " + ((log.isActive() != null) ? "? " : "DEFAULT "));
            sql.append("WHERE " + "logs.log_id".split("\\.")[1]);
            sql.append(" = ? RETURNING logs.*");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            // Placeholders are bound in the same order the SQL was built, skipping any column that
            // was set to DEFAULT. For example, a null description with a non-null isActive binds 1
            // = name, 2 = isActive, 3 = log id.
            int offset = 1;
            statement.setString(offset++, log.getName());
            if (log.getDescription() != null)
                statement.setString(offset++, log.getDescription());
            if (log.isActive() != null)
                statement.setBoolean(offset++, log.isActive());
            statement.setInt(offset++, log.getId());
            return new ElogResultSet(statement.executeQuery()).toLog();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Edits the relationships on the log with categories.
    //----------------------------------------------------------------------------------
    public static ElogCategory[] editLogCategories(Integer logId, Integer[] categories) throws SQLException {
        // Make sure these operations are in a transaction together.
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        // With autocommit off, the delete and all inserts become visible together at commit. Any
        // exception skips the commit. A null categories array throws NullPointerException in the
        // loop, before the commit.
        connection.setAutoCommit(false);
        try {
            StringBuilder sql = new StringBuilder("DELETE FROM");
            sql.append(" logs_categories");
            sql.append(" WHERE logs_categories.log_id");
            sql.append(" = ?");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, logId);
            statement.executeUpdate();
            sql = new StringBuilder("INSERT INTO");
            String logIdCol = "logs_categories.log_id";
            String categoryIdCol = "logs_categories.category_id";
            sql.append(" logs_categories");
            sql.append(" (" + logIdCol.split("\\.")[1]);
            sql.append(", " + categoryIdCol.split("\\.")[1]);
            sql.append(") VALUES (?, ?)");
            statement = connection.prepareStatement(sql.toString());
            for (Integer categoryId : categories) {
                statement.setInt(1, logId);
                statement.setInt(2, categoryId);
                statement.executeUpdate();
            }
            connection.commit();
            // The categories are read back only after the commit, so the returned array reflects
            // what was stored.
            return getLogCategories(logId);
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Sets the log's list of authorized users.
    //----------------------------------------------------------------------------------
    public static ElogUser[] editLogUsers(Integer logId, Integer[] users) throws SQLException {
        // Make sure these operations are in a transaction together.
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        // As in editLogCategories, the delete and inserts commit together, and a null users array
        // throws before the commit.
        connection.setAutoCommit(false);
        try {
            StringBuilder sql = new StringBuilder("DELETE FROM");
            sql.append(" logs_users");
            sql.append(" WHERE logs_users.log_id");
            sql.append(" = ?");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, logId);
            statement.executeUpdate();
            sql = new StringBuilder("INSERT INTO");
            String logIdCol = "logs_users.log_id";
            String userIdCol = "logs_users.user_id";
            sql.append(" logs_users");
            sql.append(" (" + logIdCol.split("\\.")[1]);
            sql.append(", " + userIdCol.split("\\.")[1]);
            sql.append(") VALUES (?, ?)");
            statement = connection.prepareStatement(sql.toString());
            for (Integer userId : users) {
                statement.setInt(1, logId);
                statement.setInt(2, userId);
                statement.executeUpdate();
            }
            connection.commit();
            return getLogUsers(logId);
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Edits the information for an existing user.
    //----------------------------------------------------------------------------------
    public static ElogUser editUser(ElogUser user) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("UPDATE users");
            sql.append(" SET " + "users.user_name".split("\\.")[1]);
            sql.append(" = ?, " + "users.last_name".split("\\.")[1]);
            sql.append(" = ?, " + "users.first_name".split("\\.")[1]);
            sql.append(" = ?, " + "users.middle_initial".split("\\.")[1]);
            // Null optional fields are written as DEFAULT, which replaces the stored value instead
            // of leaving it unchanged.
            sql.append(" = " + ((user.getMiddleInitial() != null) ? "?, " : "DEFAULT, "));
            sql.append("users.nick_name".split("\\.")[1]);
            sql.append(" = " + ((user.getNickName() != null) ? "?, " : "DEFAULT, "));
            sql.append("users.fnal_id".split("\\.")[1]);
            sql.append(" = " + ((user.getFnalId() != null) ? "?, " : "DEFAULT, "));
            sql.append("users.email_address".split("\\.")[1]);
            sql.append(" = ?, " + "users.sms_address".split("\\.")[1]);
            sql.append(" = " + ((user.getSMSAddress() != null) ? "?, " : "DEFAULT, "));
            sql.append("users.admin_level".split("\\.")[1]);
            sql.append(" = " + ((user.getAdminLevel() != null) ? "?, " : "DEFAULT, "));
            sql.append("users.affiliation".split("\\.")[1]);
            sql.append(" = " + ((user.getAffiliation() != null) ? "?, " : "DEFAULT, "));
            sql.append("users.is_active".split("\\.")[1]);
            sql.append(" = " + ((user.isActive() != null) ? "?, " : "DEFAULT, "));
            sql.append("users.is_program".split("\\.")[1]);
            sql.append(" = " + ((user.isProgram() != null) ? "? " : "DEFAULT "));
            sql.append("WHERE " + "users.user_id".split("\\.")[1]);
            sql.append(" = ? RETURNING users.*");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            // Only non-null optional fields get a placeholder, so positions shift with the input.
            // With every optional field null, the binds are 1 = user_name, 2 = last_name, 3 =
            // first_name, 4 = email_address, 5 = user_id. With only nickName set, nick_name takes
            // 4 and the rest move up by one.
            int offset = 1;
            statement.setString(offset++, user.getName());
            statement.setString(offset++, user.getLastName());
            statement.setString(offset++, user.getFirstName());
            if (user.getMiddleInitial() != null)
                statement.setString(offset++, user.getMiddleInitial());
            if (user.getNickName() != null)
                statement.setString(offset++, user.getNickName());
            if (user.getFnalId() != null)
                statement.setString(offset++, user.getFnalId());
            statement.setString(offset++, user.getEmailAddress());
            if (user.getSMSAddress() != null)
                statement.setString(offset++, user.getSMSAddress());
            if (user.getAdminLevel() != null)
                statement.setInt(offset++, user.getAdminLevel());
            if (user.getAffiliation() != null)
                statement.setString(offset++, user.getAffiliation());
            if (user.isActive() != null)
                statement.setBoolean(offset++, user.isActive());
            if (user.isProgram() != null)
                statement.setBoolean(offset++, user.isProgram());
            statement.setInt(offset++, user.getId());
            return new ElogResultSet(statement.executeQuery()).toUser();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Edits the relationships on the user with logs.
    //----------------------------------------------------------------------------------
    public static ElogLog[] editUserLogs(Integer userId, Integer[] logs) throws SQLException {
        // Make sure these operations are in a transaction together.
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        // This replaces every log link for the user. An empty array leaves the user with no logs,
        // and a null array throws before the commit.
        connection.setAutoCommit(false);
        try {
            StringBuilder sql = new StringBuilder("DELETE FROM");
            sql.append(" logs_users");
            sql.append(" WHERE logs_users.user_id");
            sql.append(" = ?");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, userId);
            statement.executeUpdate();
            sql = new StringBuilder("INSERT INTO");
            String logIdCol = "logs_users.log_id";
            String userIdCol = "logs_users.user_id";
            sql.append(" logs_users");
            sql.append(" (" + logIdCol.split("\\.")[1]);
            sql.append(", " + userIdCol.split("\\.")[1]);
            sql.append(") VALUES (?, ?)");
            statement = connection.prepareStatement(sql.toString());
            // Parameters follow the column list (log_id, user_id), so logId is bound first even
            // though this method is keyed by user.
            for (Integer logId : logs) {
                statement.setInt(1, logId);
                statement.setInt(2, userId);
                statement.executeUpdate();
            }
            connection.commit();
            return getUserLogs(userId);
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Returns an array of all categories.
    //----------------------------------------------------------------------------------
    public static ElogCategory[] getAllCategories() throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("SELECT * FROM");
            sql.append(" categories");
            sql.append(" ORDER BY categories.category_name");
            sql.append(" ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            return new ElogResultSet(statement.executeQuery()).toCategories();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Returns the categories for the id array.
    //----------------------------------------------------------------------------------
    public static ElogCategory[] getCategories(Integer[] categoryIds) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("SELECT * FROM");
            sql.append(" categories");
            sql.append(" WHERE categories.category_id");
            // A null id array is sent as an empty array and returns no categories. Results come
            // back ordered by name, not in the order of the ids.
            sql.append(" = ANY (?::integer[]) ORDER BY categories.category_name");
            sql.append(" ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setArray(1, connection.createArrayOf("integer",
                                 (categoryIds != null) ? categoryIds : new Integer[0]));
            return new ElogResultSet(statement.executeQuery()).toCategories();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Returns the categories for the name array.
    //----------------------------------------------------------------------------------
    public static ElogCategory[] getCategories(String[] categoryNames) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("SELECT * FROM");
            sql.append(" categories");
            sql.append(" WHERE lower(categories.category_name");
            sql.append(") = ANY (?::text[]) ORDER BY categories.category_name");
            sql.append(" ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            // A null array returns null here, unlike the Integer overload, which treats null as
            // empty. The finally block still closes the connection.
            if (categoryNames == null)
                return null;
            // This lowercases the caller's array in place, and a null element throws
            // NullPointerException. Together with lower() on the column, the match is
            // case-insensitive.
            for (int i = 0; i < categoryNames.length; ++i)
                categoryNames[i] = categoryNames[i].toLowerCase();
            statement.setArray(1, connection.createArrayOf("text", categoryNames));
            return new ElogResultSet(statement.executeQuery()).toCategories();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Returns the latest modified date for the categories table.
    //----------------------------------------------------------------------------------
    public static Timestamp getCategoriesModifiedDate() throws SQLException {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT MAX(categories.modified_date");
        builder.append(") AS \"max_date\" FROM categories");
        CachedResultSet rs = DbServer.getPostgreSQLServer("elog").executeQuery("elog", builder.toString());
        if (rs.next())
            return (rs.getString("max_date") != null) ? rs.getTimestamp("max_date") : new Timestamp(0);
        return new Timestamp(0);
    }


    //----------------------------------------------------------------------------------
    // Returns the category.
    //----------------------------------------------------------------------------------
    public static ElogCategory getCategory(Integer categoryId) throws SQLException {
        ElogCategory[] categories = getCategories(new Integer[] {categoryId});
        // The single match comes back as the only element, and null is returned when the id is not
        // found.
        return (categories != null && categories.length > 0) ? categories[0] : null;
    }


    //----------------------------------------------------------------------------------
    // Returns the category.
    //----------------------------------------------------------------------------------
    public static ElogCategory getCategory(String categoryName) throws SQLException {
        // A null name throws NullPointerException while it is lowercased. The name must match
        // case-insensitively.
        ElogCategory[] categories = getCategories(new String[] {categoryName});
        return (categories != null && categories.length > 0) ? categories[0] : null;
    }


    //----------------------------------------------------------------------------------
    // Returns an array of all logs under a category.
    //----------------------------------------------------------------------------------
    public static ElogLog[] getCategoryLogs(Integer categoryId) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("SELECT * FROM");
            sql.append(" logs_categories");
            sql.append(" INNER JOIN logs");
            sql.append(" ON logs.log_id");
            sql.append(" = logs_categories.log_id");
            sql.append(" WHERE logs_categories.category_id");
            sql.append(" = ?");
            sql.append(" ORDER BY logs.log_name ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, categoryId);
            // The result set is converted inside the return expression, which completes before the
            // finally block closes the connection.
            return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(statement.executeQuery())).toLogs();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Returns an array of all logs under a category.
    //----------------------------------------------------------------------------------
    public static ElogLog[] getCategoryLogs(String categoryName) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("SELECT * FROM");
            sql.append(" logs_categories");
            sql.append(" INNER JOIN logs");
            sql.append(" ON logs.log_id");
            sql.append(" = logs_categories.log_id");
            sql.append(" INNER JOIN categories");
            sql.append(" ON categories.category_id");
            sql.append(" = logs_categories.category_id");
            sql.append(" WHERE lower(categories.category_name");
            // lower() is applied on both sides, so "Ops" and "OPS" select the same category.
            sql.append(") = lower(?) ORDER BY logs.log_name ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setString(1, categoryName);
            return new ElogResultSet(DbServer.getPostgreSQLCachedResultSet(statement.executeQuery())).toLogs();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Returns the comment.
    //----------------------------------------------------------------------------------
    public static ElogComment getComment(Integer commentId) throws SQLException {
        // A null return means no comment has this id. When several rows are returned, the highest
        // comment_id comes first.
        ElogComment[] comments = getComments(new Integer[] {commentId});
        return (comments != null && comments.length > 0) ? comments[0] : null;
    }


    //----------------------------------------------------------------------------------
    // Returns an array of co-authors for the comment.
    //----------------------------------------------------------------------------------
    public static ElogUser[] getCommentCoAuthors(Integer commentId) throws SQLException {
        return getCommentsCoAuthors(new Integer[] {commentId});
    }


    //---------------------------------------------------------------------------------
    // Singular version of method to get the author of a comment.
    //---------------------------------------------------------------------------------
    public static ElogUser getCommentAuthor(Integer commentId) throws SQLException {
        // Indexing [0] throws ArrayIndexOutOfBoundsException when the comment has no author row.
        // When several author rows exist, the result is the first one by last name and then first
        // name.
        return getCommentsAuthors(new Integer[] {commentId})[0];
    }


    //---------------------------------------------------------------------------------
    // Singular version of method to get the author of an entry.
    //---------------------------------------------------------------------------------
    public static ElogUser getEntryAuthor(Integer entryId) throws SQLException {
        // Any Exception, including an empty result or an SQLException, is logged and turned into a
        // null return. Callers therefore see null, not an exception.
        try {
            return getEntriesAuthors(new Integer[] {entryId})[0];
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Entry id: " + entryId, ex);
            return null;
        }
    }


    //----------------------------------------------------------------------------------
    // Returns the files that are attached to the comment.
    //----------------------------------------------------------------------------------
    public static ElogFile[] getCommentFiles(Integer commentId) throws SQLException {
        return getCommentsFiles(new Integer[] {commentId});
    }


    //----------------------------------------------------------------------------------
    // Returns the comments.
    //----------------------------------------------------------------------------------
    public static ElogComment[] getComments(Integer[] commentIds) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT * FROM");
        sql.append(" comments");
        sql.append(" WHERE comments.comment_id");
        // The -1 seed keeps the IN list from being empty, so an empty array gives "IN (-1)" rather
        // than "IN ()", which SQL rejects. Each id is appended as its Integer text: {5, 9} gives
        // "IN (-1, 5, 9)". A null array throws NullPointerException here.
        sql.append(" IN (-1");
        for (Integer commentId : commentIds)
            sql.append(", " + commentId);
        sql.append(") ORDER BY comments.comment_id");
        sql.append(" DESC, comments.creation_date ASC");
        return new ElogResultSet(DbServer.getPostgreSQLServer("elog")
                            .executeQuery("elog", sql.toString())).toComments();
    }


    //---------------------------------------------------------------------------------
    // Plural version of method to get the authors of a list of comments.
    //---------------------------------------------------------------------------------
    public static ElogUser[] getCommentsAuthors(Integer[] commentIds) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("SELECT * FROM");
            sql.append(" comments_users");
            sql.append(" INNER JOIN users");
            sql.append(" ON users.user_id");
            sql.append(" = comments_users.user_id");
            sql.append(" WHERE comments_users.is_author");
            sql.append(" = true AND comments_users.is_co_author");
            sql.append(" = false AND comments_users.comment_id");
            // Rows are grouped by comment_id in descending order, not in input order. A comment
            // with several author rows contributes each of them.
            sql.append(" = ANY (?::integer[]) ORDER BY comments_users.comment_id");
            sql.append(" DESC, users.last_name ASC");
            sql.append(", users.first_name ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setArray(1, connection.createArrayOf("integer",
                                 (commentIds != null) ? commentIds : new Integer[0]));
            return new ElogResultSet(statement.executeQuery()).toUsers();
        } finally {
            connection.close();
        }
    }


    //----------------------------------------------------------------------------------
    // Returns an array of co-authors for the comments.
    //----------------------------------------------------------------------------------
    public static ElogUser[] getCommentsCoAuthors(Integer[] commentIds) throws SQLException {
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            StringBuilder sql = new StringBuilder("SELECT * FROM");
            sql.append(" comments_users");
            sql.append(" INNER JOIN users");
            sql.append(" ON users.user_id");
            sql.append(" = comments_users.user_id");
            // The flags are the reverse of getCommentsAuthors: only co-author rows, excluding any
            // row also flagged as author.
            sql.append(" WHERE comments_users.is_author");
            sql.append(" = false AND comments_users.is_co_author");
            sql.append(" = true AND comments_users.comment_id");
            sql.append(" = ANY (?::integer[]) ORDER BY comments_users.comment_id");
            sql.append(" DESC, users.last_name ASC");
            sql.append(", users.first_name ASC");
            PreparedStatement statement = connection.prepareStatement(sql.toString());
            statement.setArray(1, connection.createArrayOf("integer",
                                 (commentIds != null) ? commentIds : new Integer[0]));
            return new ElogResultSet(statement.executeQuery()).toUsers();
        } finally {
            connection.close();
        }
    }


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
            // The window SUM(COUNT ...) OVER() is evaluated after GROUP BY, over the grouped rows. Rows
            // are sorted by the computed value, then by log name to keep ties stable.
            StringBuilder queryStringBuilder = new StringBuilder("SELECT ROUND((100.0 * (COUNT(entries_logs.log_id)::float)/((SUM(COUNT(entries_logs.log_id)) OVER())::float))::numeric, 2) AS \"log_percentage\", logs.log_name FROM entries INNER JOIN entries_logs ON entries_logs.entry_id = entries.entry_id INNER JOIN logs ON logs.log_id = entries_logs.log_id WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date >= ? ELSE true END) AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date < ? ELSE true END) GROUP BY entries_logs.log_id, logs.log_name ORDER BY \"log_percentage\" ASC, logs.log_name ASC");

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


   /**
    * Searches entries with optional filters. Every parameter may be null, and a null or empty
    * array turns that filter off. Returns one row per matching entry, with the entry's aggregated
    * log and category arrays and a "count" column. A null element inside an Integer[] filter
    * throws NullPointerException when it is unboxed during binding.
    */
   @Deprecated
   public static CachedResultSet searchEntriesTestBad(
      final Timestamp createdAfter,
      final Timestamp createdBefore,
      final Integer[] entryIds,
      final Integer[] excludedEntryIds,
      final Integer[] excludedLogIds,
      final Integer[] excludedCategoryIds,
      final Integer[] logIdsEqual,
      final Integer[] andLogIds,
      final Integer[] orLogIds,
      final Integer[] norLogIds,
      final String[] logNamesEqual,
      final String[] andLogNames,
      final String[] orLogNames,
      final String[] norLogNames,
      final Integer[] categoryIdsEqual,
      final Integer[] andCategoryIds,
      final Integer[] orCategoryIds,
      final Integer[] norCategoryIds,
      final String[] categoryNamesEqual,
      final String[] andCategoryNames,
      final String[] orCategoryNames,
      final String[] norCategoryNames,
      final Boolean isImportant,
      final Integer limit,
      final Integer offset,
      final String sortOrder,
      final String sortColumn) throws SQLException
   {
      logger.log(Level.FINE,
         "andLogIds: " + (andLogIds != null ? Arrays.toString(andLogIds) : "None") +
         (", orLogIds: " + (orLogIds != null ? Arrays.toString(orLogIds) : "None")) +
         (", norLogIds: " + (norLogIds != null ? Arrays.toString(norLogIds) : "None")));
      logger.log(Level.FINE,
         "andLogNames: " + (andLogNames != null ? Arrays.toString(andLogNames) : "None") +
         (", orLogNames: " + (orLogNames != null ? Arrays.toString(orLogNames) : "None")) +
         (", norLogNames: " + (norLogNames != null ? Arrays.toString(norLogNames) : "None")));
      // The connection is taken before the try, so a failure to connect leaves nothing to close.
      final DbServer postgresql = DbServer.getPostgreSQLServer("elog");
      final Connection connection = postgresql.getConnection("elog");
      try
      {
         final String order = sortOrder != null &&
            (sortOrder.equalsIgnoreCase("DESC") || sortOrder.equalsIgnoreCase("ASC")) ?
            sortOrder :
            "DESC";
         // The SQL text and the binding sequence below must stay in lockstep. Every ? here gets
         // exactly one set call, in the same order. List placeholders are generated one per
         // element, so the text itself changes with the array lengths. Each filter CASE is a
         // boolean flag followed by its list elements, and the first true WHEN wins, so the
         // combined and/or/nor branches must stay ahead of the single-list ones. The ::integer[]
         // and ::text[] casts let an empty ARRAY[] parse when a list is null or empty. COUNT(*)
         // OVER() is computed before LIMIT and OFFSET, so "count" is the total number of matches,
         // not the page size. The INNER JOIN on logs means an entry with no log is never returned.
         final PreparedStatement statement = connection.prepareStatement(
            new StringBuilder()
               .append("SELECT COUNT(*) OVER() AS \"count\", * ")
// Join to only get the necessary data from entries_logs and the associated log
               .append("FROM entries INNER JOIN ")
               .append("(")
                  .append("SELECT entry_id, ")
                  .append("array_agg(CAST(entries_logs.log_id AS integer)) AS \"log_ids\", ")
                  .append("array_agg(CAST(logs.log_name AS text)) AS \"log_names\" ")
                  .append("FROM entries_logs INNER JOIN logs ")
                  .append("ON logs.log_id = entries_logs.log_id ")
                  .append("GROUP BY entry_id")
               .append(") as \"entries_log_ids_names\" ")
               .append("ON entries_log_ids_names.entry_id = entries.entry_id ")
// Join to only get the necessary data from entries_categories and the associated category
               .append("LEFT JOIN ")
               .append("(")
                  .append("SELECT entry_id, ")
                  .append("array_agg(CAST(entries_categories.category_id AS integer)) AS \"category_ids\", ")
                  .append("array_agg(CAST(categories.category_name AS text)) AS \"category_names\" ")
                  .append("FROM entries_categories ")
                  .append("INNER JOIN categories ON categories.category_id = entries_categories.category_id ")
                  .append("GROUP BY entry_id")
               .append(") as \"entries_category_ids_names\" ")
               .append("ON entries_category_ids_names.entry_id = entries.entry_id ")
// Join to match entries to their last modified comment (if any)
               .append("LEFT JOIN ")
               .append("(")
                  .append("SELECT entry_id, MAX(modified_date) AS \"max_modified_date\" ")
                  .append("FROM comments GROUP BY entry_id")
               .append(") AS \"entries_comments_modified_date\" ")
               .append("ON entries_comments_modified_date.entry_id = entries.entry_id ")
// Filter entries by creation date, important status, and entry IDs and excluded entry IDs
               .append("WHERE TRUE ")
               .append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date >= ? ELSE true END) ")
               .append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN entries.creation_date < ? ELSE true END) ")
               .append("AND (CASE WHEN ?::boolean IS NOT NULL THEN entries.is_important = ? ELSE true END) ")
               .append("AND (CASE WHEN ?::boolean = true THEN ").append("entries").append(".entry_id = ")
               .append("ANY(ARRAY[").append(entryIds != null ? StringUtils.repeat("?", ", ", entryIds.length) : "").append("]::integer[]) ")
               .append("ELSE true END) ")
               .append("AND (CASE WHEN ?::boolean = true THEN ").append("entries").append(".entry_id != ")
               .append("ALL(ARRAY[").append(excludedEntryIds != null ? StringUtils.repeat("?", ", ", excludedEntryIds.length) : "").append("]::integer[]) ")
               .append("ELSE true END) ")
            
// Filter all JOINed data by log IDs and log names
// log IDs
               .append("AND (CASE WHEN ?::boolean = true THEN ").append("ARRAY[").append(logIdsEqual != null ? StringUtils.repeat("?", ", ", logIdsEqual.length) : "").append("]::integer[] = entries_log_ids_names.log_ids ")
               .append("WHEN ?::boolean = true THEN (ARRAY[").append(andLogIds != null ? StringUtils.repeat("?", ", ", andLogIds.length) : "").append("]::integer[] <@ entries_log_ids_names.log_ids OR ").append("ARRAY[").append(orLogIds != null ? StringUtils.repeat("?", ", ", orLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids) ")
               .append("AND NOT ARRAY[").append(norLogIds != null ? StringUtils.repeat("?", ", ", norLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andLogIds != null ? StringUtils.repeat("?", ", ", andLogIds.length) : "").append("]::integer[] <@ entries_log_ids_names.log_ids ")
               .append("AND NOT ARRAY[").append(norLogIds != null ? StringUtils.repeat("?", ", ", norLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orLogIds != null ? StringUtils.repeat("?", ", ", orLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids ")
               .append("AND NOT ARRAY[").append(norLogIds != null ? StringUtils.repeat("?", ", ", norLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andLogIds != null ? StringUtils.repeat("?", ", ", andLogIds.length) : "").append("]::integer[] <@ entries_log_ids_names.log_ids ")
               .append("OR ARRAY[").append(orLogIds != null ? StringUtils.repeat("?", ", ", orLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andLogIds != null ? StringUtils.repeat("?", ", ", andLogIds.length) : "").append("]::integer[] <@ entries_log_ids_names.log_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orLogIds != null ? StringUtils.repeat("?", ", ", orLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids ")
               .append("WHEN ?::boolean = true THEN NOT ").append("ARRAY[").append(norLogIds != null ? StringUtils.repeat("?", ", ", norLogIds.length) : "").append("]::integer[] && entries_log_ids_names.log_ids ")
               .append("ELSE true END) ")
// log names
               .append("AND (CASE WHEN ?::boolean = true THEN ").append("ARRAY[").append(logNamesEqual != null ? StringUtils.repeat("?", ", ", logNamesEqual.length) : "").append("]::text[] = entries_log_ids_names.log_names ")
               .append("WHEN ?::boolean = true THEN (ARRAY[").append(andLogNames != null ? StringUtils.repeat("?", ", ", andLogNames.length) : "").append("]::text[] <@ entries_log_ids_names.log_names OR ").append("ARRAY[").append(orLogNames != null ? StringUtils.repeat("?", ", ", orLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names) ")
               .append("AND NOT ARRAY[").append(norLogNames != null ? StringUtils.repeat("?", ", ", norLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andLogNames != null ? StringUtils.repeat("?", ", ", andLogNames.length) : "").append("]::text[] <@ entries_log_ids_names.log_names ")
               .append("AND NOT ARRAY[").append(norLogNames != null ? StringUtils.repeat("?", ", ", norLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orLogNames != null ? StringUtils.repeat("?", ", ", orLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names ")
               .append("AND NOT ARRAY[").append(norLogNames != null ? StringUtils.repeat("?", ", ", norLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andLogNames != null ? StringUtils.repeat("?", ", ", andLogNames.length) : "").append("]::text[] <@ entries_log_ids_names.log_names ")
               .append("OR ARRAY[").append(orLogNames != null ? StringUtils.repeat("?", ", ", orLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andLogNames != null ? StringUtils.repeat("?", ", ", andLogNames.length) : "").append("]::text[] <@ entries_log_ids_names.log_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orLogNames != null ? StringUtils.repeat("?", ", ", orLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names ")
               .append("WHEN ?::boolean = true THEN NOT ").append("ARRAY[").append(norLogNames != null ? StringUtils.repeat("?", ", ", norLogNames.length) : "").append("]::text[] && entries_log_ids_names.log_names ")
               .append("ELSE true END) ")
// Filter once more by category IDs and category names
// category IDs
               .append("AND (CASE WHEN ?::boolean = true THEN ").append("ARRAY[").append(categoryIdsEqual != null ? StringUtils.repeat("?", ", ", categoryIdsEqual.length) : "").append("]::integer[] = entries_category_ids_names.category_ids ")
               .append("WHEN ?::boolean = true THEN (ARRAY[").append(andCategoryIds != null ? StringUtils.repeat("?", ", ", andCategoryIds.length) : "").append("]::integer[] <@ entries_category_ids_names.category_ids OR ").append("ARRAY[").append(orCategoryIds != null ? StringUtils.repeat("?", ", ", orCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids) ")
               .append("AND NOT ARRAY[").append(norCategoryIds != null ? StringUtils.repeat("?", ", ", norCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andCategoryIds != null ? StringUtils.repeat("?", ", ", andCategoryIds.length) : "").append("]::integer[] <@ entries_category_ids_names.category_ids ")
               .append("AND NOT ARRAY[").append(norCategoryIds != null ? StringUtils.repeat("?", ", ", norCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orCategoryIds != null ? StringUtils.repeat("?", ", ", orCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids ")
               .append("AND NOT ARRAY[").append(norCategoryIds != null ? StringUtils.repeat("?", ", ", norCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andCategoryIds != null ? StringUtils.repeat("?", ", ", andCategoryIds.length) : "").append("]::integer[] <@ entries_category_ids_names.category_ids ")
               .append("OR ARRAY[").append(orCategoryIds != null ? StringUtils.repeat("?", ", ", orCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andCategoryIds != null ? StringUtils.repeat("?", ", ", andCategoryIds.length) : "").append("]::integer[] <@ entries_category_ids_names.category_ids ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orCategoryIds != null ? StringUtils.repeat("?", ", ", orCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids ")
               .append("WHEN ?::boolean = true THEN NOT ").append("ARRAY[").append(norCategoryIds != null ? StringUtils.repeat("?", ", ", norCategoryIds.length) : "").append("]::integer[] && entries_category_ids_names.category_ids ")
               .append("ELSE true END) ")
// category names
               .append("AND (CASE WHEN ?::boolean = true THEN ").append("ARRAY[").append(categoryNamesEqual != null ? StringUtils.repeat("?", ", ", categoryNamesEqual.length) : "").append("]::text[] = entries_category_ids_names.category_names ")
               .append("WHEN ?::boolean = true THEN (ARRAY[").append(andCategoryNames != null ? StringUtils.repeat("?", ", ", andCategoryNames.length) : "").append("]::text[] <@ entries_category_ids_names.category_names OR ").append("ARRAY[").append(orCategoryNames != null ? StringUtils.repeat("?", ", ", orCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names) ")
               .append("AND NOT ARRAY[").append(norCategoryNames != null ? StringUtils.repeat("?", ", ", norCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andCategoryNames != null ? StringUtils.repeat("?", ", ", andCategoryNames.length) : "").append("]::text[] <@ entries_category_ids_names.category_names ")
               .append("AND NOT ARRAY[").append(norCategoryNames != null ? StringUtils.repeat("?", ", ", norCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orCategoryNames != null ? StringUtils.repeat("?", ", ", orCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names ")
               .append("AND NOT ARRAY[").append(norCategoryNames != null ? StringUtils.repeat("?", ", ", norCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andCategoryNames != null ? StringUtils.repeat("?", ", ", andCategoryNames.length) : "").append("]::text[] <@ entries_category_ids_names.category_names ")
               .append("OR ARRAY[").append(orCategoryNames != null ? StringUtils.repeat("?", ", ", orCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(andCategoryNames != null ? StringUtils.repeat("?", ", ", andCategoryNames.length) : "").append("]::text[] <@ entries_category_ids_names.category_names ")
               .append("WHEN ?::boolean = true THEN ").append("ARRAY[").append(orCategoryNames != null ? StringUtils.repeat("?", ", ", orCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names ")
               .append("WHEN ?::boolean = true THEN NOT ").append("ARRAY[").append(norCategoryNames != null ? StringUtils.repeat("?", ", ", norCategoryNames.length) : "").append("]::text[] && entries_category_ids_names.category_names ")
               .append("ELSE true END) ")
// limit
               .append("LIMIT (CASE WHEN ?::integer >= 0 AND ?::integer <= 250 THEN ? ELSE 100 END) ")
// offset
               .append("OFFSET (CASE WHEN ?::integer >= 0 THEN ? ELSE 0 END)")
               .toString());
         // JDBC parameter indices start at 1, and i advances once per placeholder, in text order.
         int i = 1;
         // Each timestamp is bound twice: once for the IS NOT NULL test and once for the
         // comparison. Null turns that bound off. createdAfter is inclusive (>=) and createdBefore
         // is exclusive (<). The Calendar makes the driver read the timestamp in the JVM's default
         // time zone.
         statement.setTimestamp(i++, createdAfter, Calendar.getInstance());
         statement.setTimestamp(i++, createdAfter, Calendar.getInstance());
         statement.setTimestamp(i++, createdBefore, Calendar.getInstance());
         statement.setTimestamp(i++, createdBefore, Calendar.getInstance());
         // Bound twice like the timestamps. Null skips the filter, while true or false must match
         // exactly.
         statement.setObject(i++, isImportant, Types.BOOLEAN);
         statement.setObject(i++, isImportant, Types.BOOLEAN);
         // The flag is false for null or empty, and the SQL's ELSE true then keeps every entry. An
         // empty list binds no elements, which matches the zero placeholders generated for it.
         statement.setObject(i++, entryIds != null && entryIds.length > 0, Types.BOOLEAN);
         for (final int id : entryIds != null ? entryIds : new Integer[] {})
            statement.setInt(i++, id);
         // Excluded IDs use != ALL, so an entry matches only if it differs from every listed ID.
         statement.setObject(i++, excludedEntryIds != null && excludedEntryIds.length > 0, Types.BOOLEAN);
         for (final int id : excludedEntryIds != null ? excludedEntryIds : new Integer[] {})
            statement.setInt(i++, id);
         // Array = in PostgreSQL compares length and order, so the list must give the entry's log
         // IDs in the same order array_agg produced them.
         statement.setObject(i++, logIdsEqual != null && logIdsEqual.length > 0, Types.BOOLEAN);
         for (final int id : logIdsEqual != null ? logIdsEqual : new Integer[] {})
            statement.setInt(i++, id);
         // The flag is true only when all three lists are non-empty. The elements are bound even
         // when the flag is false, because their placeholders are always in the text. A match
         // means every and-ID is present or any or-ID is present, and no nor-ID is present. For
         // example, with andLogIds {1, 2}, orLogIds {3} and norLogIds null, this log-ID block
         // binds 8 flags, the two and-IDs 4 times (8 values) and the or-ID 4 times (4 values), 20
         // in all. The and+or branch is chosen: the entry needs logs 1 and 2, or log 3.
         statement.setObject(i++, (andLogIds != null && andLogIds.length > 0) && (orLogIds != null && orLogIds.length > 0) && (norLogIds != null && norLogIds.length > 0), Types.BOOLEAN);
         for (final int id : andLogIds != null ? andLogIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : orLogIds != null ? orLogIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : norLogIds != null ? norLogIds : new Integer[] {})
            statement.setInt(i++, id);
         // The and+nor branch: every and-ID is present and no nor-ID is present.
         statement.setObject(i++, (andLogIds != null && andLogIds.length > 0) && (norLogIds != null && norLogIds.length > 0), Types.BOOLEAN);
         for (final int id : andLogIds != null ? andLogIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : norLogIds != null ? norLogIds : new Integer[] {})
            statement.setInt(i++, id);
         // The or+nor branch: some or-ID is present and no nor-ID is present.
         statement.setObject(i++, (orLogIds != null && orLogIds.length > 0) && (norLogIds != null && norLogIds.length > 0), Types.BOOLEAN);
         for (final int id : orLogIds != null ? orLogIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : norLogIds != null ? norLogIds : new Integer[] {})
            statement.setInt(i++, id);
         // The and+or branch has no nor check: every and-ID is present, or some or-ID is present.
         statement.setObject(i++, (andLogIds != null && andLogIds.length > 0) && (orLogIds != null && orLogIds.length > 0), Types.BOOLEAN);
         for (final int id : andLogIds != null ? andLogIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : orLogIds != null ? orLogIds : new Integer[] {})
            statement.setInt(i++, id);
         // The entry's logs must contain every listed ID (<@), but may contain others as well.
         statement.setObject(i++, andLogIds != null && andLogIds.length > 0, Types.BOOLEAN);
         for (final int id : andLogIds != null ? andLogIds : new Integer[] {})
            statement.setInt(i++, id);
         // The entry's logs must share at least one ID with the list (&&).
         statement.setObject(i++, orLogIds != null && orLogIds.length > 0, Types.BOOLEAN);
         for (final int id : orLogIds != null ? orLogIds : new Integer[] {})
            statement.setInt(i++, id);
         // The entry's logs must share no ID with the list.
         statement.setObject(i++, norLogIds != null && norLogIds.length > 0, Types.BOOLEAN);
         for (final int id : norLogIds != null ? norLogIds : new Integer[] {})
            statement.setInt(i++, id);
         // The log-name block mirrors the log-ID block branch for branch, with setString and
         // text[] arrays. The same lockstep rule applies.
         statement.setObject(i++, logNamesEqual != null && logNamesEqual.length > 0, Types.BOOLEAN);
         for (final String name : logNamesEqual != null ? logNamesEqual : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (andLogNames != null && andLogNames.length > 0) && (orLogNames != null && orLogNames.length > 0) && (norLogNames != null && norLogNames.length > 0), Types.BOOLEAN);
         for (final String name : andLogNames != null ? andLogNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : orLogNames != null ? orLogNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : norLogNames != null ? norLogNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (andLogNames != null && andLogNames.length > 0) && (norLogNames != null && norLogNames.length > 0), Types.BOOLEAN);
         for (final String name : andLogNames != null ? andLogNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : norLogNames != null ? norLogNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (orLogNames != null && orLogNames.length > 0) && (norLogNames != null && norLogNames.length > 0), Types.BOOLEAN);
         for (final String name : orLogNames != null ? orLogNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : norLogNames != null ? norLogNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (andLogNames != null && andLogNames.length > 0) && (orLogNames != null && orLogNames.length > 0), Types.BOOLEAN);
         for (final String name : andLogNames != null ? andLogNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : orLogNames != null ? orLogNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, andLogNames != null && andLogNames.length > 0, Types.BOOLEAN);
         for (final String name : andLogNames != null ? andLogNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, orLogNames != null && orLogNames.length > 0, Types.BOOLEAN);
         for (final String name : orLogNames != null ? orLogNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, norLogNames != null && norLogNames.length > 0, Types.BOOLEAN);
         for (final String name : norLogNames != null ? norLogNames : new String[] {})
            statement.setString(i++, name);
         // Categories come from a LEFT JOIN, so an entry without categories has NULL category
         // arrays. Any active category branch then evaluates to NULL, and WHERE drops the entry,
         // even for a nor-only filter. With no category filter, ELSE true keeps it.
         statement.setObject(i++, categoryIdsEqual != null && categoryIdsEqual.length > 0, Types.BOOLEAN);
         for (final int id : categoryIdsEqual != null ? categoryIdsEqual : new Integer[] {})
            statement.setInt(i++, id);
         statement.setObject(i++, (andCategoryIds != null && andCategoryIds.length > 0) && (orCategoryIds != null && orCategoryIds.length > 0) && (norCategoryIds != null && norCategoryIds.length > 0), Types.BOOLEAN);
         for (final int id : andCategoryIds != null ? andCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : orCategoryIds != null ? orCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : norCategoryIds != null ? norCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         statement.setObject(i++, (andCategoryIds != null && andCategoryIds.length > 0) && (norCategoryIds != null && norCategoryIds.length > 0), Types.BOOLEAN);
         for (final int id : andCategoryIds != null ? andCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : norCategoryIds != null ? norCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         statement.setObject(i++, (orCategoryIds != null && orCategoryIds.length > 0) && (norCategoryIds != null && norCategoryIds.length > 0), Types.BOOLEAN);
         for (final int id : orCategoryIds != null ? orCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : norCategoryIds != null ? norCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         statement.setObject(i++, (andCategoryIds != null && andCategoryIds.length > 0) && (orCategoryIds != null && orCategoryIds.length > 0), Types.BOOLEAN);
         for (final int id : andCategoryIds != null ? andCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         for (final int id : orCategoryIds != null ? orCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         statement.setObject(i++, andCategoryIds != null && andCategoryIds.length > 0, Types.BOOLEAN);
         for (final int id : andCategoryIds != null ? andCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         statement.setObject(i++, orCategoryIds != null && orCategoryIds.length > 0, Types.BOOLEAN);
         for (final int id : orCategoryIds != null ? orCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         statement.setObject(i++, norCategoryIds != null && norCategoryIds.length > 0, Types.BOOLEAN);
         for (final int id : norCategoryIds != null ? norCategoryIds : new Integer[] {})
            statement.setInt(i++, id);
         // The category-name block mirrors the category-ID block, with setString and text[]
         // arrays.
         statement.setObject(i++, categoryNamesEqual != null && categoryNamesEqual.length > 0, Types.BOOLEAN);
         for (final String name : categoryNamesEqual != null ? categoryNamesEqual : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (andCategoryNames != null && andCategoryNames.length > 0) && (orCategoryNames != null && orCategoryNames.length > 0) && (norCategoryNames != null && norCategoryNames.length > 0), Types.BOOLEAN);
         for (final String name : andCategoryNames != null ? andCategoryNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : orCategoryNames != null ? orCategoryNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : norCategoryNames != null ? norCategoryNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (andCategoryNames != null && andCategoryNames.length > 0) && (norCategoryNames != null && norCategoryNames.length > 0), Types.BOOLEAN);
         for (final String name : andCategoryNames != null ? andCategoryNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : norCategoryNames != null ? norCategoryNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (orCategoryNames != null && orCategoryNames.length > 0) && (norCategoryNames != null && norCategoryNames.length > 0), Types.BOOLEAN);
         for (final String name : orCategoryNames != null ? orCategoryNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : norCategoryNames != null ? norCategoryNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, (andCategoryNames != null && andCategoryNames.length > 0) && (orCategoryNames != null && orCategoryNames.length > 0), Types.BOOLEAN);
         for (final String name : andCategoryNames != null ? andCategoryNames : new String[] {})
            statement.setString(i++, name);
         for (final String name : orCategoryNames != null ? orCategoryNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, andCategoryNames != null && andCategoryNames.length > 0, Types.BOOLEAN);
         for (final String name : andCategoryNames != null ? andCategoryNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, orCategoryNames != null && orCategoryNames.length > 0, Types.BOOLEAN);
         for (final String name : orCategoryNames != null ? orCategoryNames : new String[] {})
            statement.setString(i++, name);
         statement.setObject(i++, norCategoryNames != null && norCategoryNames.length > 0, Types.BOOLEAN);
         for (final String name : norCategoryNames != null ? norCategoryNames : new String[] {})
            statement.setString(i++, name);
         // The limit is bound three times: two range checks and the value itself. Values from 0 to
         // 250 are used as given. Null or anything else becomes 100, so 500 gives 100 and 0 gives
         // an empty page whose rows carry no count.
         statement.setObject(i++, limit, Types.INTEGER);
         statement.setObject(i++, limit, Types.INTEGER);
         statement.setObject(i++, limit, Types.INTEGER);
         // The offset is bound twice. A null or negative offset becomes 0.
         statement.setObject(i++, offset, Types.INTEGER);
         statement.setObject(i++, offset, Types.INTEGER);
         // The query runs and its result is passed to getPostgreSQLCachedResultSet inside the try,
         // before the finally block closes the connection. A JDBC ResultSet cannot be read after
         // its connection is closed.
         return DbServer.getPostgreSQLCachedResultSet(statement.executeQuery());
      }
      finally
      {
         // This runs on both the normal and the exception paths, so every call releases its
         // connection.
         connection.close();
      }
   }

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
				"(CASE logic.has_is_saved WHEN variables.is_saved THEN entries_saver_ids_names.saver_count > 0 WHEN NOT variables.is_saved THEN entries_saver_ids_names.saver_count = 0 ELSE TRUE END) AND " +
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

    return DbServer.getPostgreSQLServer("elog").executeQuery("elog", sql.toString());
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


    /**
     * Returns the logs attached to any of the given filters under the given logic. Rows come
     * grouped by filter, highest filter id first, then by log name; a log attached to two of the
     * filters appears once per filter, since nothing removes duplicates.
     */
    public static ElogLog[] getFiltersLogs(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_logs INNER JOIN logs ON logs.log_id = filters_logs.log_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, logs.log_name ASC"
            );
            // A null id array is bound as an empty array, and ANY over an empty array matches
            // nothing, so a null or empty argument yields an empty result rather than an error. A
            // null element inside the array never matches either.
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            // Logic is compared case-insensitively on both sides, so "and" and "AND" select the
            // same rows. A null logic makes the comparison null, and no row is returned.
            st.setString(2,logic);
            // The rows are converted while the connection is still open; the finally block closes
            // it only after this returns or throws.
            return new ElogResultSet(st.executeQuery()).toLogs();
        }
        finally {connection.close();}
    }


    public static ElogCategory[] getFiltersCategories(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_categories INNER JOIN categories ON categories.category_id = filters_categories.category_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, categories.category_name ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            return new ElogResultSet(st.executeQuery()).toCategories();
        }
        finally {connection.close();}
    }


    /**
     * Authors for the given filters, ordered by filter id descending, then last name and first
     * name so people sharing a last name sort by first name. The co-author, participant, saver and
     * user lookups below follow the same pattern, each over its own link table.
     */
    public static ElogUser[] getFiltersAuthors(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_authors INNER JOIN users ON users.user_id = filters_authors.user_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, users.last_name ASC, users.first_name ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            return new ElogResultSet(st.executeQuery()).toUsers();
        }
        finally {connection.close();}
    }


    public static ElogUser[] getFiltersCoAuthors(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_coauthors INNER JOIN users ON users.user_id = filters_coauthors.user_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, users.last_name ASC, users.first_name ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            return new ElogResultSet(st.executeQuery()).toUsers();
        }
        finally {connection.close();}
    }


    public static ElogUser[] getFiltersParticipants(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_participants INNER JOIN users ON users.user_id = filters_participants.user_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, users.last_name ASC, users.first_name ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            return new ElogResultSet(st.executeQuery()).toUsers();
        }
        finally {connection.close();}
    }


    public static ElogUser[] getFiltersSavers(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_savers INNER JOIN users ON users.user_id = filters_savers.user_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, users.last_name ASC, users.first_name ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            return new ElogResultSet(st.executeQuery()).toUsers();
        }
        finally {connection.close();}
    }


    public static ElogUser[] getFiltersUsers(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_users INNER JOIN users ON users.user_id = filters_users.user_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, users.last_name ASC, users.first_name ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            return new ElogResultSet(st.executeQuery()).toUsers();
        }
        finally {connection.close();}
    }


    /**
     * Files for the given filters, grouped by filter id descending, then by file name.
     */
    public static ElogFile[] getFiltersFiles(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_files INNER JOIN files ON files.file_id = filters_files.file_id " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, files.file_name ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            return new ElogResultSet(st.executeQuery()).toFiles();
        }
        finally {connection.close();}
    }


    /**
     * Subjects are stored as text in the link table itself, so no join is needed and the subject
     * strings are returned directly.
     */
    public static String[] getFiltersSubjects(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement(
                "SELECT * FROM filters_subjects " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, subject ASC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            CachedResultSet rs=DbServer.getPostgreSQLCachedResultSet(st.executeQuery());
            // The array passed in is sized to the row count so each row fills one slot. For
            // filters {7, 3}, all subjects of filter 7 come before those of filter 3.
            return rs.toArray("subject",new String[rs.getRowCount()]);
        }
        finally {connection.close();}
    }




    /**
     * Entry ids for the given filters. Within each filter, the highest entry id comes first; an
     * entry linked to several of the filters is repeated.
     */
    public static Integer[] getFiltersEntryIds(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_entries " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, entry_id DESC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            CachedResultSet rs=DbServer.getPostgreSQLCachedResultSet(st.executeQuery());
            return rs.toArray("entry_id",new Integer[rs.getRowCount()]);
        }
        finally {connection.close();}
    }



    /**
     * Comment ids for the given filters, ordered like the entry ids: filter id descending, then
     * comment id descending.
     */
    public static Integer[] getFiltersCommentIds(Integer[] filterIds, String logic) throws SQLException {
        Connection connection=DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            PreparedStatement st=connection.prepareStatement
            (
                "SELECT * FROM filters_comments " +
                "WHERE filter_id = ANY (?::integer[]) AND UPPER(logic) = UPPER(?) " +
                "ORDER BY filter_id DESC, comment_id DESC"
            );
            st.setArray(1,connection.createArrayOf("integer",filterIds!=null?filterIds:new Integer[0]));
            st.setString(2,logic);
            CachedResultSet rs=DbServer.getPostgreSQLCachedResultSet(st.executeQuery());
            return rs.toArray("comment_id",new Integer[rs.getRowCount()]);
        }
        finally {connection.close();}
    }


    /**
     * Single-filter form of getFiltersLogs. A null filterId becomes a one-element array holding
     * null, which matches no row, so the result is empty. The other single-filter methods below
     * wrap their plural forms the same way.
     */
    public static ElogLog[] getFilterLogs(Integer filterId, String logic) throws SQLException {
        return getFiltersLogs(new Integer[]{filterId}, logic);
    }


    public static ElogCategory[] getFilterCategories(Integer filterId, String logic) throws SQLException {
        return getFiltersCategories(new Integer[]{filterId}, logic);
    }


    public static ElogUser[] getFilterAuthors(Integer filterId, String logic) throws SQLException {
        return getFiltersAuthors(new Integer[]{filterId}, logic);
    }


    public static ElogUser[] getFilterCoAuthors(Integer filterId, String logic) throws SQLException {
        return getFiltersCoAuthors(new Integer[]{filterId}, logic);
    }


    public static ElogUser[] getFilterParticipants(Integer filterId, String logic) throws SQLException {
        return getFiltersParticipants(new Integer[]{filterId}, logic);
    }


    public static ElogUser[] getFilterSavers(Integer filterId, String logic) throws SQLException {
        return getFiltersSavers(new Integer[]{filterId}, logic);
    }


    public static ElogUser[] getFilterUsers(Integer filterId, String logic) throws SQLException {
        return getFiltersUsers(new Integer[]{filterId}, logic);
    }


    public static Integer[] getFilterEntryIds(Integer filterId, String logic) throws SQLException {
        return getFiltersEntryIds(new Integer[]{filterId}, logic);
    }


    public static Integer[] getFilterCommentIds(Integer filterId, String logic) throws SQLException {
        return getFiltersCommentIds(new Integer[]{filterId}, logic);
    }



    public static ElogFile[] getFilterFiles(Integer filterId, String logic) throws SQLException {
        return getFiltersFiles(new Integer[]{filterId}, logic);
    }


    public static String[] getFilterSubjects(Integer filterId, String logic) throws SQLException {
        return getFiltersSubjects(new Integer[]{filterId}, logic);
    }
}
