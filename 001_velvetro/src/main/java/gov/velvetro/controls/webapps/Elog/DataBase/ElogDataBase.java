package gov.velvetro.controls.webapps.Elog.DataBase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Logger;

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
}
