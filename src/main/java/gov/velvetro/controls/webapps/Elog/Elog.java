/*
 * Provides static read and write access to a PostgreSQL electronic log database holding users,
 * logs, categories, entries, comments and stored files, plus the link tables that join them. Each
 * method fetches its own connection (or runs a one-shot query) through DbServer, using the server
 * and account names below, and closes that connection in a finally block, so no state is shared
 * between calls. Writes that touch several tables turn autocommit off and commit once at the end.
 * The overloads that take domain objects unpack them into ids, arrays and scalars and delegate to
 * the overloads that do the SQL. Reads return CachedResultSet rows, id arrays, or a Timestamp that
 * falls back to the epoch when nothing matches. The methods prefixed test wrap queries in EXPLAIN
 * ANALYZE so their timing can be inspected.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.NoPermissionException;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no instance state; every method is static and package-private. The only things calls share
 * are the constants below and the database itself, so methods can be called in any order from any
 * thread.
 */
class Elog implements DbServer.Constants
{
	// name of this database
	private static final String DB_ACCOUNT_NAME = "elog";
	/**
	 * Every method passes both names: DB_SERVER_NAME selects the server through
	 * DbServer.getPostgreSQLServer, and DB_ACCOUNT_NAME selects the account for getConnection or
	 * executeQuery.
	 */
	private static final String DB_SERVER_NAME = "elog";

	// tables
	private static final String USERS = "users";
	/**
	 * Table names are spliced into the SQL text rather than bound, so changing one here changes
	 * every query that uses it. COMMENTS and ENTRIES also build the sequence names read with
	 * currval, for example comments_comment_id_seq, so renaming those tables changes the sequence
	 * names the inserts depend on.
	 */
	private static final String FILES = "files";
	private static final String ENTRIES = "entries";
	private static final String ENTRIES_CATEGORIES = "entries_categories";
	private static final String ENTRIES_LOGS = "entries_logs";
	private static final String ENTRIES_FILES = "entries_files";
	private static final String ENTRIES_USERS = "entries_users";
	private static final String COMMENTS = "comments";
	private static final String COMMENTS_FILES = "comments_files";
	private static final String COMMENTS_USERS = "comments_users";
	private static final String LOGS = "logs";
	private static final String LOGS_USERS = "logs_users";
	private static final String LOGS_CATEGORIES = "logs_categories";
	private static final String CATEGORIES = "categories";

	/**
	 * Unpacks the four stored fields and delegates to the overload below. The category id is never
	 * read, because the database assigns the id and the insert returns it.
	 */
	static Integer addCategory(Category category) throws SQLException, AuthenticationException, NoPermissionException, IOException
	{
		String categoryName = category.getCategoryName();
		String description = category.getDescription();
		Boolean isActive = category.isActive();
		Boolean isShared = category.isShared();

		return addCategory(categoryName, description, isActive, isShared);
	}

	/**
	 * Inserts one category and returns the id produced by the RETURNING clause, or null if no row
	 * comes back. isActive and isShared are unboxed by setBoolean, so a null Boolean throws
	 * NullPointerException before the statement runs. The statement uses the connection's default
	 * autocommit, so the row is committed as soon as it executes.
	 */
	static Integer addCategory(String categoryName, String description, Boolean isActive, Boolean isShared) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + CATEGORIES + " (category_name, description, is_active, is_shared) VALUES (?, ?, ?, ?) RETURNING category_id");
			ps.setString(1, categoryName);
			ps.setString(2, description);
			ps.setBoolean(3, isActive);
			ps.setBoolean(4, isShared);
			// executeQuery is used instead of executeUpdate because RETURNING makes the INSERT
			// produce a one-row result set that holds the new category_id.
			ResultSet rs = ps.executeQuery();

			if (rs.next())
				return rs.getInt("category_id");
			else
				return null;
		}

		finally
		{
			// Closes the connection whether the insert succeeded or threw. On success the id has
			// already been read into the return value before this runs.
			connection.close();
		}
	}

	/**
	 * Collects the entry id, the author id, the listed users and the attached files, then
	 * delegates. fileIDs and fileCaptions are filled in the same loop from the same File, so index
	 * i of both arrays refers to one attachment, which the lower overload relies on when it writes
	 * captions.
	 */
	static Integer addComment(Comment comment) throws IOException, NoPermissionException, AuthenticationException, SQLException
	{
		// set variables
		Integer entryID = comment.getEntry().getEntryID();
		// If the comment has no author or no entry, the chained getter throws NullPointerException
		// here, before any connection is opened.
		Integer authorID = comment.getAuthor().getUserID();
		String text = comment.getText();
		Boolean isHidden = comment.isHidden();
		ArrayList<Integer> userIDs = new ArrayList<Integer>();
		ArrayList<Integer> fileIDs = new ArrayList<Integer>();
		ArrayList<String> fileCaptions = new ArrayList<String>();

		for (User user : comment.getUsers())
			userIDs.add(user.getUserID());
		for (File file : comment.getFiles())
		{
			fileIDs.add(file.getFileID());
			fileCaptions.add(file.getCaption());
		}

		return addComment(entryID, authorID, userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), text, isHidden);
	}

	/**
	 * Writes a comment and all of its link rows in one transaction and returns the new comment id.
	 * The comment insert must run first, because every later statement reads the new id through
	 * currval. currval returns the value this session last drew from the sequence, so all of these
	 * statements must use this one connection.
	 */
	static Integer addComment(Integer entryID, Integer authorID, Integer[] userIDs, Integer[] fileIDs, String[] fileCaptions, String text, Boolean isHidden) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		// With autocommit off, other sessions see none of the inserts below until the commit, so a
		// comment never becomes visible without its author row and its attachments.
		connection.setAutoCommit(false);

		try
		{
			// insert comment record
			PreparedStatement addComment = connection.prepareStatement("INSERT INTO " + COMMENTS + " (entry_id, text, is_hidden) VALUES (?, ?, ?)");
			addComment.setInt(1, entryID);
			addComment.setString(2, text);
			addComment.setBoolean(3, isHidden);
			addComment.executeUpdate();

			// insert author into comment users
			PreparedStatement addCommentAuthor = connection.prepareStatement("INSERT INTO " + COMMENTS_USERS + " (comment_id, user_id, is_author) VALUES (currval('" + COMMENTS + "_comment_id_seq'), ?, ?)");
			addCommentAuthor.setInt(1, authorID);
			// The author gets a dedicated row marked is_author true. editComment later deletes
			// only rows with is_author false, so this row survives every edit.
			addCommentAuthor.setBoolean(2, true);
			addCommentAuthor.executeUpdate();

			// insert users into comment users
			PreparedStatement addCommentUsers = connection.prepareStatement("INSERT INTO " + COMMENTS_USERS + " (comment_id, user_id) VALUES (currval('" + COMMENTS + "_comment_id_seq'), ?)");
			// Each listed user becomes a non-author row. Each element is unboxed by setInt, so a
			// null id throws NullPointerException and the commit is never reached.
			for (Integer userID : userIDs)
			{
				addCommentUsers.setInt(1, userID);
				addCommentUsers.executeUpdate();
			}

			// insert files into comment files
			PreparedStatement addCommentFiles = connection.prepareStatement("INSERT INTO " + COMMENTS_FILES + " (comment_id, file_id, caption, ordering) VALUES (currval('" + COMMENTS + "_comment_id_seq'), ?, ?, ?)");
			// ordering stores the array position, so getCommentsFiles returns the files in the
			// order given here. For example, fileIDs {42, 17} stores 42 at ordering 0 and 17 at
			// ordering 1. fileCaptions must have an element for every index of fileIDs, or
			// indexing throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < fileIDs.length; i++)
			{
				addCommentFiles.setInt(1, fileIDs[i]);
				addCommentFiles.setString(2, fileCaptions[i]);
				addCommentFiles.setInt(3, i);
				addCommentFiles.executeUpdate();
			}

			// get comment id
			PreparedStatement getCommentID = connection.prepareStatement("SELECT currval('" + COMMENTS + "_comment_id_seq') AS comment_id");
			// The id is read through currval once more instead of from RETURNING. The query runs
			// before the commit, and its row is consumed after the commit.
			ResultSet rs = getCommentID.executeQuery();

			// commit changes and return
			connection.commit();

			if (rs.next())
				return rs.getInt("comment_id");
			else
				return null;
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Unpacks an Entry the same way addComment does for comments: the author id, the log, category
	 * and user ids, and parallel fileIDs/fileCaptions arrays filled from the same File in one
	 * loop. It then delegates. The entry id is not read, because the sequence assigns it.
	 */
	static Integer addEntry(Entry entry) throws SQLException, NoPermissionException, IOException, AuthenticationException
	{
		// initialize variables
		Integer authorID = entry.getAuthor().getUserID();
		String text = entry.getText();
		String subject = entry.getSubject();
		Boolean isHidden = entry.isHidden();
		Boolean isImportant = entry.isImportant();
		ArrayList<Integer> logIDs = new ArrayList<Integer>();
		ArrayList<Integer> categoryIDs = new ArrayList<Integer>();
		ArrayList<Integer> userIDs = new ArrayList<Integer>();
		ArrayList<Integer> fileIDs = new ArrayList<Integer>();
		ArrayList<String> fileCaptions = new ArrayList<String>();

		for (Log log : entry.getLogs())
			logIDs.add(log.getLogID());
		for (Category category : entry.getCategories())
			categoryIDs.add(category.getCategoryID());
		for (User user : entry.getUsers())
			userIDs.add(user.getUserID());
		for (File file : entry.getFiles())
		{
			fileIDs.add(file.getFileID());
			fileCaptions.add(file.getCaption());
		}

		return addEntry(authorID, logIDs.toArray(new Integer[logIDs.size()]), categoryIDs.toArray(new Integer[categoryIDs.size()]), userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), text, subject, isImportant, isHidden);
	}

	/**
	 * Inserts an entry and its author, users, logs, categories and files in one transaction, and
	 * returns the new entry id. The entries insert must come first, because every link insert
	 * takes its entry_id from currval on the entries sequence in this same session.
	 */
	static Integer addEntry(Integer authorID, Integer[] logIDs, Integer[] categoryIDs, Integer[] userIDs, Integer[] fileIDs, String[] fileCaptions, String text, String subject, Boolean isImportant, Boolean isHidden) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		connection.setAutoCommit(false);

		try
		{
			// insert entry record
			PreparedStatement addEntry = connection.prepareStatement("INSERT INTO " + ENTRIES + " (is_important, text, is_hidden, subject) VALUES (?, ?, ?, ?)");
			// The four setters follow the SQL column order (is_important, text, is_hidden,
			// subject), which differs from the order of the method's own parameters.
			addEntry.setBoolean(1, isImportant);
			addEntry.setString(2, text);
			addEntry.setBoolean(3, isHidden);
			addEntry.setString(4, subject);
			addEntry.executeUpdate();

			// insert author into entry users
			PreparedStatement addEntryAuthor = connection.prepareStatement("INSERT INTO " + ENTRIES_USERS + " (entry_id, user_id, is_author) VALUES (currval('" + ENTRIES + "_entry_id_seq'), ?, ?)");
			addEntryAuthor.setInt(1, authorID);
			addEntryAuthor.setBoolean(2, true);
			// Marks the author row with is_author true. editEntry deletes only rows with is_author
			// false, so the author link outlives later edits.
			addEntryAuthor.executeUpdate();

			// insert users into entry users
			PreparedStatement addEntryUsers = connection.prepareStatement("INSERT INTO " + ENTRIES_USERS + " (entry_id, user_id) VALUES (currval('" + ENTRIES + "_entry_id_seq'), ?)");
			for (Integer userID : userIDs)
			{
				addEntryUsers.setInt(1, userID);
				addEntryUsers.executeUpdate();
			}

			// insert logs into entry logs
			PreparedStatement addEntryLogs = connection.prepareStatement("INSERT INTO " + ENTRIES_LOGS + " (entry_id, log_id) VALUES (currval('" + ENTRIES + "_entry_id_seq'), ?)");
			// Each log id becomes one entries_logs row. An empty array adds no rows, and the entry
			// is then linked to no log.
			for (Integer logID : logIDs)
			{
				addEntryLogs.setInt(1, logID);
				addEntryLogs.executeUpdate();
			}

			// insert categories into entry categories
			PreparedStatement addEntryCategories = connection.prepareStatement("INSERT INTO " + ENTRIES_CATEGORIES + " (entry_id, category_id) VALUES (currval('" + ENTRIES + "_entry_id_seq'), ?)");
			// Category links follow the same pattern as the logs: one row per id, none for an
			// empty array.
			for (Integer categoryID : categoryIDs)
			{
				addEntryCategories.setInt(1, categoryID);
				addEntryCategories.executeUpdate();
			}

			// insert files into entry files
			PreparedStatement addEntryFiles = connection.prepareStatement("INSERT INTO " + ENTRIES_FILES + " (entry_id, file_id, caption, ordering) VALUES (currval('" + ENTRIES + "_entry_id_seq'), ?, ?, ?)");
			// The file position becomes ordering, and getEntriesFiles sorts by it. For example,
			// three files are stored with ordering 0, 1 and 2 in the order passed. Captions are
			// read by the same index, so fileCaptions must be at least as long as fileIDs.
			for (int i = 0; i < fileIDs.length; i++)
			{
				addEntryFiles.setInt(1, fileIDs[i]);
				addEntryFiles.setString(2, fileCaptions[i]);
				addEntryFiles.setInt(3, i);
				addEntryFiles.executeUpdate();
			}

			// get entry id
			PreparedStatement getEntryID = connection.prepareStatement("SELECT currval('" + ENTRIES + "_entry_id_seq') AS entry_id");
			ResultSet rs = getEntryID.executeQuery();

			// commit change and return
			connection.commit();

			if (rs.next())
				return rs.getInt("entry_id");
			else
				return null;
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Unpacks a File into its name, MIME type, declared size and content stream, then delegates.
	 * Any file id the object holds is ignored, because the insert creates a new row.
	 */
	static Integer addFile(File file) throws SQLException, IOException, AuthenticationException, NoPermissionException
	{
		String fileName = file.getFileName();
		String mimeType = file.getMimeType();
		Integer size = file.getSize();
		InputStream fileStream = file.getInputStream();

		return addFile(fileName, mimeType, size, fileStream);
	}

	/**
	 * Stores one file's bytes and metadata and returns the id from RETURNING, or null if no row
	 * comes back. size is written as given by the caller, separately from the length used to read
	 * the stream.
	 */
	static Integer addFile(String fileName, String mimeType, Integer size, InputStream fileStream) throws SQLException, IOException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + FILES + " (file, file_name, mime_type, size) VALUES (?, ?, ?, ?) RETURNING file_id");
			// The stream length passed to the driver is whatever available() reports at this
			// moment, so the caller's stream should report its full remaining length here.
			ps.setBinaryStream(1, fileStream, fileStream.available());
			ps.setString(2, fileName);
			ps.setString(3, mimeType);
			ps.setInt(4, size);
			ResultSet rs = ps.executeQuery();

			if (rs.next())
				return rs.getInt("file_id");
			else
				return null;
		}

		finally
		{
			connection.close();
			// The stream is closed after the connection, in the same finally block. Callers must
			// not reuse the stream after this method returns, whether it returned normally or
			// threw.
			fileStream.close();
		}
	}

	/**
	 * Unpacks a Log's name, description and active flag and delegates. The log id is left for the
	 * database to assign.
	 */
	static Integer addLog(Log log) throws AuthenticationException, NoPermissionException, IOException, SQLException
	{
		String logName = log.getLogName();
		String description = log.getDescription();
		Boolean isActive = log.isActive();

		return addLog(logName, description, isActive);
	}

	/**
	 * Inserts one log and returns its id from RETURNING, or null if no row comes back. A null
	 * isActive fails on unboxing in setBoolean.
	 */
	static Integer addLog(String logName, String description, Boolean isActive) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + LOGS + " (log_name, description, is_active) VALUES (?, ?, ?) RETURNING log_id");
			ps.setString(1, logName);
			ps.setString(2, description);
			ps.setBoolean(3, isActive);
			ResultSet rs = ps.executeQuery();

			if (rs.next())
				return rs.getInt("log_id");
			else
				return null;
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Adds a single log-category link in autocommit mode. Unlike editLogCategories and
	 * editCategoryLogs, it leaves existing links in place and returns nothing.
	 */
	static void addLogCategory(Integer logID, Integer categoryID) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + LOGS_CATEGORIES + " (log_id, category_id) VALUES (?, ?)");
			ps.setInt(1, logID);
			ps.setInt(2, categoryID);
			ps.executeUpdate();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Inserts one user and returns the new user_id, or null if no row comes back. adminLevel,
	 * isActive and isProgram are unboxed by setInt and setBoolean, so none of them may be null.
	 */
	static Integer addUser(String userName, String firstName, String middleInitial, String lastName, String fnalID, String emailAddress, String affiliation, Integer adminLevel, Boolean isActive, Boolean isProgram) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			// The column order in this INSERT (user name, last name, first name, middle initial,
			// and so on) differs from the order of the method's parameters, so each setter index
			// below follows the SQL, not the signature.
			PreparedStatement ps = connection.prepareStatement("INSERT INTO " + USERS + " (user_name, last_name, first_name, middle_initial, fnal_id, admin_level, is_active, is_program, affiliation, email_address) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) RETURNING user_id");
			ps.setString(1, userName);
			ps.setString(2, lastName);
			ps.setString(3, firstName);
			ps.setString(4, middleInitial);
			ps.setString(5, fnalID);
			ps.setInt(6, adminLevel);
			ps.setBoolean(7, isActive);
			ps.setBoolean(8, isProgram);
			ps.setString(9, affiliation);
			ps.setString(10, emailAddress);
			ResultSet rs = ps.executeQuery();

			if (rs.next())
				return rs.getInt("user_id");
			else
				return null;
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Reads every stored user field from the User and passes them in the order addUser expects,
	 * where affiliation comes before adminLevel. The user id is not read, because a new one is
	 * generated.
	 */
	static Integer addUser(User user) throws AuthenticationException, NoPermissionException, IOException, SQLException
	{
		String userName = user.getUserName();
		String firstName = user.getFirstName();
		String middleInitial = user.getMiddleInitial();
		String lastName = user.getLastName();
		String fnalID = user.getFnalID();
		String emailAddress = user.getEmailAddress();
		Integer adminLevel = user.getAdminLevel();
		Boolean isActive = user.getIsActive();
		Boolean isProgram = user.isProgram();
		String affiliation = user.getAffiliation();

		return addUser(userName, firstName, middleInitial, lastName, fnalID, emailAddress, affiliation, adminLevel, isActive, isProgram);
	}

	/**
	 * Unpacks the category id and its four editable fields and delegates to the update overload.
	 */
	static void editCategory(Category category) throws AuthenticationException, NoPermissionException, IOException, SQLException
	{
		Integer categoryID = category.getCategoryID();
		String categoryName = category.getCategoryName();
		String description = category.getDescription();
		Boolean isActive = category.isActive();
		Boolean isShared = category.isShared();

		editCategory(categoryID, categoryName, description, isActive, isShared);
	}

	/**
	 * Overwrites all four fields of one category. If no row has that id, the update affects zero
	 * rows and the method returns normally without signalling anything.
	 */
	static void editCategory(Integer categoryID, String categoryName, String description, Boolean isActive, Boolean isShared) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("UPDATE " + CATEGORIES + " SET category_name =  ?, description = ?, is_active = ?, is_shared = ? WHERE category_id = ?");
			ps.setString(1, categoryName);
			ps.setString(2, description);
			ps.setBoolean(3, isActive);
			ps.setBoolean(4, isShared);
			ps.setInt(5, categoryID);
			ps.executeUpdate();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Replaces the whole set of logs linked to one category: it deletes every existing link for
	 * the category, then inserts one row per given log id, all in one transaction. Passing an
	 * empty array leaves the category linked to no log.
	 */
	static void editCategoryLogs(Integer categoryID, Integer[] logIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		connection.setAutoCommit(false);

		try
		{
			// delete existing category logs
			PreparedStatement deleteTagLogs = connection.prepareStatement("DELETE FROM " + LOGS_CATEGORIES + " WHERE category_id = ?");
			deleteTagLogs.setInt(1, categoryID);
			deleteTagLogs.executeUpdate();

			// insert new category logs
			PreparedStatement addTagLogs = connection.prepareStatement("INSERT INTO " + LOGS_CATEGORIES + " (log_id, category_id) VALUES (?, ?)");
			for (Integer logID : logIDs)
			{
				addTagLogs.setInt(1, logID);
				addTagLogs.setInt(2, categoryID);
				addTagLogs.executeUpdate();
			}

			// Both the delete and the inserts take effect at this commit. A failure on any insert
			// skips it, and the finally block only closes the connection.
			connection.commit();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Unpacks the comment id, text, hidden flag, listed users and files, then delegates. The
	 * author and the parent entry are not passed, because the edit never changes them.
	 */
	static void editComment(Comment comment) throws IOException, NoPermissionException, AuthenticationException, SQLException
	{
		// initialize variables
		Integer commentID = comment.getCommentID();
		String text = comment.getText();
		Boolean isHidden = comment.isHidden();
		ArrayList<Integer> userIDs = new ArrayList<Integer>();
		ArrayList<Integer> fileIDs = new ArrayList<Integer>();
		ArrayList<String> fileCaptions = new ArrayList<String>();

		for (User user : comment.getUsers())
			userIDs.add(user.getUserID());
		for (File file : comment.getFiles())
		{
			fileIDs.add(file.getFileID());
			fileCaptions.add(file.getCaption());
		}

		editComment(commentID, userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), text, isHidden);
	}

	/**
	 * Updates a comment's text and hidden flag and rewrites its user and file links in one
	 * transaction. Existing non-author users and all file links are deleted and replaced by the
	 * arrays given, so they describe the complete new state, not additions.
	 */
	static void editComment(Integer commentID, Integer[] userIDs, Integer[] fileIDs, String[] fileCaptions, String text, Boolean isHidden) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		connection.setAutoCommit(false);

		try
		{
			// update comment record
			PreparedStatement editComment = connection.prepareStatement("UPDATE " + COMMENTS + " SET text = ?, is_hidden = ? WHERE comment_id = ?");
			editComment.setString(1, text);
			editComment.setBoolean(2, isHidden);
			editComment.setInt(3, commentID);
			editComment.executeUpdate();

			// delete existing users except for author
			PreparedStatement deleteCommentUsers = connection.prepareStatement("DELETE FROM " + COMMENTS_USERS + " WHERE comment_id = ? AND is_author = false");
			deleteCommentUsers.setInt(1, commentID);
			deleteCommentUsers.executeUpdate();

			// insert new user records
			PreparedStatement addCommentUsers = connection.prepareStatement("INSERT INTO " + COMMENTS_USERS + " (comment_id, user_id) VALUES (?, ?)");
			for (Integer userID : userIDs)
			{
				addCommentUsers.setInt(1, commentID);
				addCommentUsers.setInt(2, userID);
				addCommentUsers.executeUpdate();
			}

			// delete existing file records
			PreparedStatement deleteCommentFiles = connection.prepareStatement("DELETE FROM " + COMMENTS_FILES + " WHERE comment_id = ?");
			deleteCommentFiles.setInt(1, commentID);
			deleteCommentFiles.executeUpdate();

			// insert new file records
			PreparedStatement addCommentFiles = connection.prepareStatement("INSERT INTO " + COMMENTS_FILES + " (comment_id, file_id, caption, ordering) VALUES (?, ?, ?, ?)");
			// ordering is renumbered from 0 on every edit. For example, moving the second of two
			// files to the front yields ordering 0 for it and 1 for the other.
			for (int i = 0; i < fileIDs.length; i++)
			{
				addCommentFiles.setInt(1, commentID);
				addCommentFiles.setInt(2, fileIDs[i]);
				addCommentFiles.setString(3, fileCaptions[i]);
				addCommentFiles.setInt(4, i);
				addCommentFiles.executeUpdate();
			}

			// commit changes
			connection.commit();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Unpacks an Entry into the same arrays addEntry builds, plus its entry id, and delegates to
	 * the update overload.
	 */
	static void editEntry(Entry entry) throws SQLException, NoPermissionException, IOException, AuthenticationException
	{
		// initialize variables
		Integer entryID = entry.getEntryID();
		String text = entry.getText();
		String subject = entry.getSubject();
		Boolean isHidden = entry.isHidden();
		Boolean isImportant = entry.isImportant();
		ArrayList<Integer> logIDs = new ArrayList<Integer>();
		ArrayList<Integer> categoryIDs = new ArrayList<Integer>();
		ArrayList<Integer> userIDs = new ArrayList<Integer>();
		ArrayList<Integer> fileIDs = new ArrayList<Integer>();
		ArrayList<String> fileCaptions = new ArrayList<String>();

		for (Log log : entry.getLogs())
			logIDs.add(log.getLogID());
		for (Category category : entry.getCategories())
			categoryIDs.add(category.getCategoryID());
		for (User user : entry.getUsers())
			userIDs.add(user.getUserID());
		for (File file : entry.getFiles())
		{
			fileIDs.add(file.getFileID());
			fileCaptions.add(file.getCaption());
		}

		editEntry(entryID, logIDs.toArray(new Integer[logIDs.size()]), categoryIDs.toArray(new Integer[categoryIDs.size()]), userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), text, subject, isImportant, isHidden);
	}

	/**
	 * Updates the entry's four scalar fields and replaces its user, log, category and file links
	 * with the arrays given, all in one transaction. Each link type is a delete followed by
	 * inserts, so every array is the complete new set. An empty array clears that link type.
	 */
	static void editEntry(Integer entryID, Integer[] logIDs, Integer[] categoryIDs, Integer[] userIDs, Integer[] fileIDs, String[] fileCaptions, String text, String subject, Boolean isImportant, Boolean isHidden) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		connection.setAutoCommit(false);

		try
		{
			// update entry record
			PreparedStatement editEntry = connection.prepareStatement("UPDATE " + ENTRIES + " SET is_important = ?, text = ?, is_hidden = ?, subject = ? WHERE entry_id = ?");
			editEntry.setBoolean(1, isImportant);
			editEntry.setString(2, text);
			editEntry.setBoolean(3, isHidden);
			editEntry.setString(4, subject);
			editEntry.setInt(5, entryID);
			editEntry.executeUpdate();

			// delete existing user records except for author
			PreparedStatement deleteEntryUsers = connection.prepareStatement("DELETE FROM " + ENTRIES_USERS + " WHERE entry_id = ? AND is_author = false");
			deleteEntryUsers.setInt(1, entryID);
			deleteEntryUsers.executeUpdate();

			// insert new user records
			PreparedStatement addEntryUsers = connection.prepareStatement("INSERT INTO " + ENTRIES_USERS + " (entry_id, user_id) VALUES (?, ?)");
			for (Integer userID : userIDs)
			{
				addEntryUsers.setInt(1, entryID);
				addEntryUsers.setInt(2, userID);
				addEntryUsers.executeUpdate();
			}

			// delete existing log records
			PreparedStatement deleteEntryLogs = connection.prepareStatement("DELETE FROM " + ENTRIES_LOGS + " WHERE entry_id = ?");
			deleteEntryLogs.setInt(1, entryID);
			deleteEntryLogs.executeUpdate();

			// insert new log records
			PreparedStatement addEntryLogs = connection.prepareStatement("INSERT INTO " + ENTRIES_LOGS + " (entry_id, log_id) VALUES (?, ?)");
			for (Integer logID : logIDs)
			{
				addEntryLogs.setInt(1, entryID);
				addEntryLogs.setInt(2, logID);
				addEntryLogs.executeUpdate();
			}

			// delete existing category records
			PreparedStatement deleteEntryCategories = connection.prepareStatement("DELETE FROM " + ENTRIES_CATEGORIES + " WHERE entry_id = ?");
			deleteEntryCategories.setInt(1, entryID);
			deleteEntryCategories.executeUpdate();

			// insert new category records
			PreparedStatement addEntryCategories = connection.prepareStatement("INSERT INTO " + ENTRIES_CATEGORIES + " (entry_id, category_id) VALUES (?, ?)");
			for (Integer categoryID : categoryIDs)
			{
				addEntryCategories.setInt(1, entryID);
				addEntryCategories.setInt(2, categoryID);
				addEntryCategories.executeUpdate();
			}

			// delete existing file records
			PreparedStatement deleteEntryFiles = connection.prepareStatement("DELETE FROM " + ENTRIES_FILES + " WHERE entry_id = ?");
			deleteEntryFiles.setInt(1, entryID);
			deleteEntryFiles.executeUpdate();

			// insert new file records
			PreparedStatement addEntryFiles = connection.prepareStatement("INSERT INTO " + ENTRIES_FILES + " (entry_id, file_id, caption, ordering) VALUES (?, ?, ?, ?)");
			for (int i = 0; i < fileIDs.length; i++)
			{
				addEntryFiles.setInt(1, entryID);
				addEntryFiles.setInt(2, fileIDs[i]);
				addEntryFiles.setString(3, fileCaptions[i]);
				addEntryFiles.setInt(4, i);
				addEntryFiles.executeUpdate();
			}

			// commit changes
			connection.commit();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Overwrites a log's name, description and active flag. An id with no matching row updates
	 * nothing and raises no error.
	 */
	static void editLog(Integer logID, String logName, String description, Boolean isActive) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("UPDATE " + LOGS + " SET log_name =  ?, description = ?, is_active = ? WHERE log_id = ?");
			ps.setString(1, logName);
			ps.setString(2, description);
			ps.setBoolean(3, isActive);
			ps.setInt(4, logID);
			ps.executeUpdate();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Unpacks the log id and its three editable fields and delegates to the overload above.
	 */
	static void editLog(Log log) throws AuthenticationException, NoPermissionException, IOException, SQLException
	{
		Integer logID = log.getLogID();
		String logName = log.getLogName();
		String description = log.getDescription();
		Boolean isActive = log.isActive();

		editLog(logID, logName, description, isActive);
	}

	/**
	 * Rewrites the same logs_categories table as editCategoryLogs, but from the log's side. Every
	 * category link of this log is deleted, then one link is inserted per category id, so links
	 * from this log to categories left out of the array are removed.
	 */
	static void editLogCategories(Integer logID, Integer[] categoryIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		connection.setAutoCommit(false);

		try
		{
			// delete existing log categories
			PreparedStatement deleteLogTags = connection.prepareStatement("DELETE FROM " + LOGS_CATEGORIES + " WHERE log_id = ?");
			deleteLogTags.setInt(1, logID);
			deleteLogTags.executeUpdate();

			// insert new log categories
			PreparedStatement addLogTags = connection.prepareStatement("INSERT INTO " + LOGS_CATEGORIES + " (log_id, category_id) VALUES (?, ?)");
			for (Integer categoryID : categoryIDs)
			{
				addLogTags.setInt(1, logID);
				addLogTags.setInt(2, categoryID);
				addLogTags.executeUpdate();
			}

			connection.commit();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Replaces the set of users attached to one log: deletes all of the log's rows in logs_users,
	 * then inserts one per user id, inside a single transaction.
	 */
	static void editLogUsers(Integer logID, Integer[] userIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		connection.setAutoCommit(false);

		try
		{
			// delete existing log users
			PreparedStatement deleteLogUsers = connection.prepareStatement("DELETE FROM " + LOGS_USERS + " WHERE log_id = ?");
			deleteLogUsers.setInt(1, logID);
			deleteLogUsers.executeUpdate();

			// insert new log users
			PreparedStatement addLogUsers = connection.prepareStatement("INSERT INTO " + LOGS_USERS + " (log_id, user_id) VALUES (?, ?)");
			for (Integer userID : userIDs)
			{
				addLogUsers.setInt(1, logID);
				addLogUsers.setInt(2, userID);
				addLogUsers.executeUpdate();
			}

			connection.commit();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Updates every stored field of one user. As in addUser, the SET clause lists the columns in
	 * its own order (email before admin level, affiliation after it), so the setter indexes follow
	 * the SQL and not the method's parameter order.
	 */
	static void editUser(Integer userID, String userName, String firstName, String middleInitial, String lastName, String fnalID, String emailAddress, String affiliation, Integer adminLevel, Boolean isActive, Boolean isProgram) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("UPDATE " + USERS + " SET user_name =  ?, last_name = ?, first_name = ?, middle_initial = ?, fnal_id = ?, email_address = ?, admin_level = ?, affiliation = ?, is_active = ?, is_program = ? WHERE user_id = ?");
			ps.setString(1, userName);
			ps.setString(2, lastName);
			ps.setString(3, firstName);
			ps.setString(4, middleInitial);
			ps.setString(5, fnalID);
			ps.setString(6, emailAddress);
			ps.setInt(7, adminLevel);
			ps.setString(8, affiliation);
			ps.setBoolean(9, isActive);
			ps.setBoolean(10, isProgram);
			ps.setInt(11, userID);
			ps.executeUpdate();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Reads every field from the User, including its id, and passes them in the order the update
	 * overload expects.
	 */
	static void editUser(User user) throws AuthenticationException, NoPermissionException, IOException, SQLException
	{
		Integer userID = user.getUserID();
		String userName = user.getUserName();
		String firstName = user.getFirstName();
		String middleInitial = user.getMiddleInitial();
		String lastName = user.getLastName();
		String fnalID = user.getFnalID();
		String emailAddress = user.getEmailAddress();
		Integer adminLevel = user.getAdminLevel();
		Boolean isActive = user.getIsActive();
		Boolean isProgram = user.isProgram();
		String affiliation = user.getAffiliation();

		editUser(userID, userName, firstName, middleInitial, lastName, fnalID, emailAddress, affiliation, adminLevel, isActive, isProgram);
	}

	/**
	 * Rewrites logs_users from the user's side. Every log membership of this user is removed, then
	 * one row per log id is inserted, in one transaction.
	 */
	static void editUserLogs(Integer userID, Integer[] logIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);
		connection.setAutoCommit(false);

		try
		{
			// delete existing user logs
			PreparedStatement deleteUserLogs = connection.prepareStatement("DELETE FROM " + LOGS_USERS + " WHERE user_id = ?");
			deleteUserLogs.setInt(1, userID);
			deleteUserLogs.executeUpdate();

			// insert new user logs
			PreparedStatement addUserLogs = connection.prepareStatement("INSERT INTO " + LOGS_USERS + " (log_id, user_id) VALUES (?, ?)");
			for (Integer logID : logIDs)
			{
				addUserLogs.setInt(1, logID);
				addUserLogs.setInt(2, userID);
				addUserLogs.executeUpdate();
			}

			connection.commit();
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns every category ordered by name, through DbServer's one-shot executeQuery, so no
	 * connection is handled here.
	 */
	static CachedResultSet getCategories() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT * ");
		query.append("FROM " + CATEGORIES + " ");
		query.append("ORDER BY category_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Looks up categories by id with one bound placeholder per id. StringUtils.repeat("?", ", ",
	 * n) produces "?, ?, ?" for n = 3. The fixed leading -1 keeps the IN list valid when the array
	 * is empty, in which case the result has no rows.
	 */
	static CachedResultSet getCategories(Integer[] categoryIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT * ").
					append("FROM " + CATEGORIES + " ").
					append("WHERE " + CATEGORIES + ".category_id IN (-1, ").
					append(StringUtils.repeat("?", ", ", categoryIDs.length)).append(") ").
					append("ORDER BY ").
					append(CATEGORIES).append(".category_name ASC").
				toString());

			// Parameter indexes start at 1, so element i binds to placeholder i + 1, matching the
			// order repeat produced them in.
			for (int i = 0; i < categoryIDs.length; i++)
				ps.setInt(i + 1, categoryIDs[i]);

			// The live ResultSet is turned into a CachedResultSet inside the try, so the
			// conversion finishes before the finally block closes the connection.
			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Matches category names case-insensitively by applying lower() to both the column and each
	 * bound name. For example, "Magnets" and "MAGNETS" find the same row. The fixed first element
	 * keeps the IN list valid when no names are given.
	 */
	static CachedResultSet getCategories(String[] categoryNames) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT * FROM " + CATEGORIES + " ").
					append("WHERE lower(category_name) IN ('', ").
					append(StringUtils.repeat("lower(?)", ", ", categoryNames.length)).append(") ").
					append("ORDER BY category_name ASC").
				toString());

			for (int i = 0; i < categoryNames.length; i++)
				ps.setString(i + 1, categoryNames[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Collects every category id in ascending order into an array. An empty table gives a
	 * zero-length array, not null.
	 */
	static Integer[] getCategoriesIDs() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT category_id ");
		query.append("FROM " + CATEGORIES + " ");
		query.append("ORDER BY category_id ASC");

		CachedResultSet rs = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
		Vector<Integer> ids = new Vector<Integer>();

		while (rs.next())
		{
			Integer id = rs.getInt("category_id");
			ids.add(id);
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Returns the newest modified_date across all categories. MAX over an empty table yields SQL
	 * NULL, which the getString check catches, and the method then returns new Timestamp(0), the
	 * epoch, so callers always receive a non-null value to compare against.
	 */
	static Timestamp getCategoriesModifiedDate() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(" + CATEGORIES + ".modified_date) AS \"max_date\" ");
		query.append("FROM " + CATEGORIES);

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Wraps the id in a one-element array and reuses the array lookup, so the result has at most
	 * one row per matching id.
	 */
	static CachedResultSet getCategory(Integer categoryID) throws SQLException
	{
		return getCategories(new Integer[] {categoryID});
	}

	/**
	 * Delegates to the name lookup, so the match is case-insensitive like the array form.
	 */
	static CachedResultSet getCategory(String categoryName) throws SQLException
	{
		return getCategories(new String[] {categoryName});
	}

	/**
	 * Returns the logs that are linked to any category. A log linked to three categories appears
	 * three times, because the join keeps one row per link and there is no DISTINCT.
	 */
	static CachedResultSet getCategoryLogs() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + LOGS + ".* ");
		query.append("FROM " + LOGS_CATEGORIES + " ");
		query.append("INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + LOGS_CATEGORIES + ".log_id ");
		query.append("ORDER BY " + LOGS + ".log_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Lists the logs linked to one category id, joined through logs_categories and ordered by log
	 * name.
	 */
	static CachedResultSet getCategoryLogs(Integer categoryID) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT " + LOGS + ".* FROM " + LOGS_CATEGORIES + " INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + LOGS_CATEGORIES + ".log_id WHERE " + LOGS_CATEGORIES + ".category_id = ? ORDER BY " + LOGS + ".log_name ASC");
			ps.setInt(1, categoryID);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Same as the id form, but finds the category by name with lower() on both sides, so the match
	 * ignores case.
	 */
	static CachedResultSet getCategoryLogs(String categoryName) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT " + LOGS + ".* FROM " + LOGS_CATEGORIES + " INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + LOGS_CATEGORIES + ".log_id INNER JOIN " + CATEGORIES + " ON " + CATEGORIES + ".category_id = " + LOGS_CATEGORIES + ".category_id WHERE lower(" + CATEGORIES + ".category_name) = lower(?) ORDER BY " + LOGS + ".log_name ASC");
			ps.setString(1, categoryName);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Single-id wrapper over getComments, so it returns all comment columns for that id.
	 */
	static CachedResultSet getComment(Integer commentID) throws SQLException
	{
		return getComments(new Integer[] {commentID});
	}

	/**
	 * Returns the user row that is marked as the comment's author. Listed users with is_author
	 * false are excluded, so the result normally has at most the one row addComment created.
	 */
	static CachedResultSet getCommentAuthor(Integer commentID) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT " + USERS + ".* ");
			query.append("FROM " + COMMENTS_USERS + " ");
			query.append("INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + COMMENTS_USERS + ".user_id ");
			query.append("WHERE " + COMMENTS_USERS + ".comment_id = ? AND " + COMMENTS_USERS + ".is_author = true");

			PreparedStatement ps = connection.prepareStatement(query.toString());
			ps.setInt(1, commentID);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Single-id wrapper over getCommentsFiles, so the files come back in their stored ordering.
	 */
	static CachedResultSet getCommentFiles(Integer commentID) throws SQLException
	{
		return getCommentsFiles(new Integer[] {commentID});
	}

	/**
	 * Builds the IN list by appending each id as literal text after a leading -1, so an empty
	 * array still yields valid SQL and returns no rows. Results are ordered newest id first.
	 */
	static CachedResultSet getComments(Integer[] commentIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT * ");
		query.append("FROM " + COMMENTS + " ");
		query.append("WHERE " + COMMENTS + ".comment_id IN (-1");

		for (Integer commentID : commentIDs)
			query.append(", " + commentID);

		query.append(") ");
		query.append("ORDER BY " + COMMENTS + ".comment_id DESC, " + COMMENTS + ".creation_date ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Returns the comments created in the half-open range [startDate, endDate), newest first. Both
	 * timestamps are written into the SQL as quoted text from Timestamp.toString, in the form
	 * yyyy-mm-dd hh:mm:ss.fffffffff. Both arguments are dereferenced, so neither may be null.
	 */
	static CachedResultSet getComments(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		StringBuilder query = new StringBuilder(new StringBuilder().
			append("SELECT * ").
			append("FROM " + COMMENTS + " ").
			append("WHERE " + COMMENTS + ".creation_date >= '").append(startDate.toString()).append("' ").
			append("AND " + COMMENTS + ".creation_date < '").append(endDate.toString()).append("' ").
			append("ORDER BY " + COMMENTS + ".creation_date DESC").
		toString());

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Returns file metadata and captions for the given comments: comment id, file id, name, MIME
	 * type, size and caption, but not the stored bytes. Rows are grouped by comment and then
	 * sorted by the ordering written at save time.
	 */
	static CachedResultSet getCommentsFiles(Integer[] commentIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + COMMENTS_FILES + ".comment_id, " + FILES + ".file_id, " + FILES + ".file_name, " + FILES + ".mime_type, " + FILES + ".size, " + COMMENTS_FILES + ".caption ");
		query.append("FROM " + COMMENTS_FILES + " ");
		query.append("INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + COMMENTS_FILES + ".file_id ");
		query.append("WHERE " + COMMENTS_FILES + ".comment_id IN (-1");

		for (Integer commentID : commentIDs)
			query.append(", " + commentID);

		query.append(") ");
		query.append("ORDER BY " + COMMENTS_FILES + ".comment_id ASC, " + COMMENTS_FILES + ".ordering ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Collects the ids of every comment on the given entries in ascending order. With an empty
	 * array only the -1 literal remains in the list, so the result is empty.
	 */
	static Integer[] getCommentsIDs(Integer[] entryIDs) throws SQLException
	{
		// build query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + COMMENTS + ".comment_id ");
		query.append("FROM " + COMMENTS + " ");
		query.append("WHERE " + COMMENTS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + COMMENTS + ".comment_id ASC");

		// execute query
		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
		Vector<Integer> ids = new Vector<Integer>();

		while (resultSet.next())
		{
			Integer id = resultSet.getInt("comment_id");
			ids.add(id);
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Returns the latest change time across the comments of the given entries. For each row, the
	 * CASE takes the later of creation_date and modified_date. For example, rows (created 5,
	 * modified 8) and (created 9, modified 7) give 8 and 9, and MAX returns 9. When no comment
	 * matches, the epoch is returned.
	 */
	static Timestamp getCommentsModifiedDate(Integer[] entryIDs) throws SQLException, ParseException
	{
		// build query
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(CASE WHEN " + COMMENTS + ".creation_date > " + COMMENTS + ".modified_date THEN " + COMMENTS + ".creation_date ELSE " + COMMENTS + ".modified_date END) AS \"max_date\" ");
		query.append("FROM " + COMMENTS + " ");
		query.append("WHERE " + COMMENTS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(")");

		// execute query
		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Same per-row "later of the two dates" maximum as above. The creation-date range is applied
	 * only when both bounds are non-null; if either is null, the whole comments table is scanned.
	 */
	static Timestamp getCommentsModifiedDate(Timestamp startDate, Timestamp endDate) throws SQLException, ParseException
	{
		StringBuilder query = new StringBuilder();

		query.append("SELECT MAX(CASE WHEN " + COMMENTS + ".creation_date > " + COMMENTS + ".modified_date THEN " + COMMENTS + ".creation_date ELSE " + COMMENTS + ".modified_date END) AS \"max_date\" ");
		query.append("FROM " + COMMENTS + " ");

		if ((startDate != null) && (endDate != null))
			query.append(new StringBuilder().
				append("WHERE " + COMMENTS + ".creation_date >= '").append(startDate.toString()).append("' ").
				append("AND " + COMMENTS + ".creation_date < '").append(endDate.toString()).append("'").
			toString());

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Returns each user linked to the given comments, with comment_id and is_author. Sorting
	 * is_author ascending puts false before true, so for each comment the listed users come first
	 * in last-name order and the author comes last.
	 */
	static CachedResultSet getCommentsUsers(Integer[] commentIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + USERS + ".*, " + COMMENTS_USERS + ".comment_id, " + COMMENTS_USERS + ".user_id, " + COMMENTS_USERS + ".is_author ");
		query.append("FROM " + COMMENTS_USERS + " ");
		query.append("INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + COMMENTS_USERS + ".user_id ");
		query.append("WHERE " + COMMENTS_USERS + ".comment_id IN (-1");

		for (Integer commentID : commentIDs)
			query.append(", " + commentID);

		query.append(") ");
		query.append("ORDER BY " + COMMENTS_USERS + ".comment_id ASC, " + COMMENTS_USERS + ".is_author ASC, " + USERS + ".last_name ASC, " + USERS + ".first_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Single-comment wrapper; results keep the same author-last ordering.
	 */
	static CachedResultSet getCommentUsers(Integer commentID) throws SQLException
	{
		Integer[] commentIDs = new Integer[] {commentID};

		return getCommentsUsers(commentIDs);
	}

	/**
	 * Fetches entries by id with a chosen id order. Only DESC or ASC (in any case) reaches the
	 * ORDER BY text; anything else, including null, becomes DESC. For example, "asc" is kept as is
	 * and "newest" becomes DESC. Only the six listed columns are returned.
	 */
	static CachedResultSet getEntries(Integer[] entryIDs, String sorting) throws SQLException
	{
		// create query
		sorting = ((sorting != null) && (sorting.equalsIgnoreCase("DESC") || sorting.equalsIgnoreCase("ASC")))? sorting : "DESC";
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + ENTRIES + ".entry_id, " + ENTRIES + ".creation_date, " + ENTRIES + ".modified_date, " + ENTRIES + ".text, " + ENTRIES + ".is_important, " + ENTRIES + ".is_hidden ");
		query.append("FROM " + ENTRIES + " ");
		query.append("WHERE " + ENTRIES + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES + ".entry_id " + sorting);

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Suggests up to ten subjects for free text using PostgreSQL full-text search. plainto_tsquery
	 * turns the input into a query that requires all its words, @@ keeps entries whose
	 * subject_vector matches, and ts_rank_cd scores them. initcap normalizes capitalization, and
	 * DISTINCT then drops repeated (subject, rank) pairs.
	 */
	static CachedResultSet getEntriesSubjects(String subject) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT initcap(" + ENTRIES + ".subject) AS \"subject\", ts_rank_cd(subject_vector, query) AS rank FROM " + ENTRIES + ", plainto_tsquery(?) query WHERE query @@ subject_vector AND " + ENTRIES + ".subject IS NOT NULL ORDER BY rank DESC LIMIT 10");
			ps.setString(1, subject);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Lists every distinct non-null subject, with capitalization normalized by initcap. Subjects
	 * differing only in case therefore collapse into one row, sorted alphabetically.
	 */
	static CachedResultSet getEntriesSubjects() throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT DISTINCT initcap(" + ENTRIES + ".subject) AS \"subject\" FROM " + ENTRIES + " WHERE " + ENTRIES + ".subject IS NOT NULL ORDER BY initcap(" + ENTRIES + ".subject) ASC");

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns full entry rows created in [startDate, endDate), newest first. The timestamps are
	 * embedded as quoted text in the same way as getComments.
	 */
	static CachedResultSet getEntries(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		StringBuilder query = new StringBuilder(new StringBuilder().
			append("SELECT * ").
			append("FROM " + ENTRIES + " ").
			append("WHERE " + ENTRIES + ".creation_date >= '").append(startDate.toString()).append("' ").
			append("AND " + ENTRIES + ".creation_date < '").append(endDate.toString()).append("' ").
			append("ORDER BY " + ENTRIES + ".creation_date DESC").
		toString());

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Main search: returns one page of full entry rows matching every supplied filter. An empty
	 * array, or a null scalar, turns that filter off. Within one filter any listed value matches;
	 * across filters all must hold. For example, logIDs {3, 5} with isImportant true returns
	 * important entries that are in log 3 or log 5. Null arrays throw NullPointerException,
	 * because their length is read while the SQL is built. Placeholder count is 27 plus the array
	 * sizes, with userIDs and userNames counted twice.
	 */
	static CachedResultSet getEntries(Timestamp startDate, Timestamp endDate, Integer[] entryIDs, Integer[] logIDs, String[] logNames, Integer[] categoryIDs, String[] categoryNames, Integer[] userIDs, String[] userNames, String[] subjects, String regex, String lexeme, Boolean isImportant, Integer limit, Integer offset, String sortingDirection, String sortingField) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			// build query
			sortingDirection = ((sortingDirection != null) && (sortingDirection.equalsIgnoreCase("DESC") || sortingDirection.equalsIgnoreCase("ASC")))? sortingDirection : "DESC";
			// COUNT(*) OVER() is computed before LIMIT and OFFSET apply, so every returned row
			// carries the total number of matches for paging. For example, 340 matches with limit
			// 100 and offset 200 return 100 rows, each with count 340. When sortingField is
			// "Modified date" (in any case), a subquery of each entry's latest comment change is
			// joined in. The ORDER BY then sorts on GREATEST of that and the entry's own
			// modified_date; GREATEST ignores NULL, so an entry without comments sorts by its own
			// date. The join and the ORDER BY test the same condition and must stay in step,
			// because the ORDER BY names the joined alias.
			StringBuilder query = new StringBuilder(new StringBuilder().
				// calculate number of results not including limit and offet and retrieve results
				append("SELECT COUNT(*) OVER() AS \"count\", * ").
				append("FROM " + ENTRIES + " ").
				append(("Modified date".equalsIgnoreCase(sortingField))? "LEFT JOIN (SELECT entry_id, MAX(modified_date) AS \"max_modified_date\" FROM " + COMMENTS + " GROUP BY entry_id) AS \"" + ENTRIES + "_" + COMMENTS + "_modified_date\" ON " + ENTRIES + "_" + COMMENTS + "_modified_date.entry_id = " + ENTRIES + ".entry_id " : "").
				// filter by creation date
				append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + ENTRIES + ".creation_date >= ? ELSE true END) ").
				append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + ENTRIES + ".creation_date < ? ELSE true END) ").
				// filter by importance
				append("AND (CASE WHEN ?::boolean IS NOT NULL THEN " + ENTRIES + ".is_important = ? ELSE true END) ").
				// filter by entry ids
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", entryIDs.length)).
				append("]::integer[]) ELSE true END) ").
				// filter by log ids
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_LOGS + " WHERE log_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", logIDs.length)).
				append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by log names
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_LOGS + " INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id WHERE lower(log_name) = ANY(ARRAY[").
					append(StringUtils.repeat("lower(?)", ", ", logNames.length)).
				append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by category ids
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_CATEGORIES + " WHERE category_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", categoryIDs.length)).
				append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by category names
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_CATEGORIES + " INNER JOIN " + CATEGORIES + " ON " + CATEGORIES + ".category_id = " + ENTRIES_CATEGORIES + ".category_id WHERE lower(category_name) = ANY(ARRAY[").
					append(StringUtils.repeat("lower(?)", ", ", categoryNames.length)).
				append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by user ids
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY((SELECT ARRAY(").
					// from entry users
					append("SELECT entry_id FROM " + ENTRIES_USERS + " WHERE user_id = ANY(ARRAY[").
						append(StringUtils.repeat("?", ", ", userIDs.length)).
					append("]::integer[]) ").
					// from comments
					append("UNION ").
					append("SELECT entry_id FROM " + COMMENTS + " ").
					append("INNER JOIN " + COMMENTS_USERS + " ON " + COMMENTS_USERS + ".comment_id = " + COMMENTS + ".comment_id ").
					append("WHERE user_id = ANY(ARRAY[").
						append(StringUtils.repeat("?", ", ", userIDs.length)).
					append("]::integer[]) ").
				append("))::integer[]) ELSE true END) ").
				// filter by user names
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY((SELECT ARRAY(").
					// from entry users
					append("SELECT entry_id FROM " + ENTRIES_USERS + " ").
					append("INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + ENTRIES_USERS + ".user_id ").
					append("WHERE lower(user_name) = ANY(ARRAY[").
						append(StringUtils.repeat("lower(?)", ", ", userNames.length)).
					append("]::text[]) ").
					// from comments
					append("UNION ").
					append("SELECT entry_id FROM " + COMMENTS + " ").
					append("INNER JOIN " + COMMENTS_USERS + " ON " + COMMENTS_USERS + ".comment_id = " + COMMENTS + ".comment_id ").
					append("INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + COMMENTS_USERS + ".user_id ").
					append("WHERE lower(user_name) = ANY(ARRAY[").
						append(StringUtils.repeat("lower(?)", ", ", userNames.length)).
					append("]::text[]) ").
				append("))::integer[]) ELSE true END) ").
				// filter by subject
				append("AND (CASE WHEN ?::integer > 0 THEN " + ENTRIES + ".entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES + " WHERE lower(" + ENTRIES + ".subject) = ANY(ARRAY[").
					append(StringUtils.repeat("lower(?)", ", ", subjects.length)).
				append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by regex
				append("AND (CASE WHEN ?::text IS NOT NULL THEN ").
					// from entry text
					append(ENTRIES + ".entry_id IN (SELECT entry_id FROM " + ENTRIES + " WHERE text ~* ? GROUP BY entry_id) ").
					// from entry subject
					append("OR " + ENTRIES + ".entry_id IN (SELECT entry_id FROM " + ENTRIES + " WHERE subject ~* ? GROUP BY entry_id) ").
					// from comment text
					append("OR " + ENTRIES + ".entry_id IN (SELECT entry_id FROM " + COMMENTS + " WHERE text ~* ? GROUP BY entry_id) ").
					// from file captions linked directly to entries
					append("OR " + ENTRIES + ".entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked directly to entries
					append("OR " + ENTRIES + ".entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + ENTRIES_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
					// from file captions linked to comments
					append("OR " + ENTRIES + ".entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked to comments
					append("OR " + ENTRIES + ".entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + COMMENTS_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
				append("ELSE true END) ").
				// order results
				append((!"Modified date".equalsIgnoreCase(sortingField))? "ORDER BY " + ENTRIES + ".creation_date " + sortingDirection + " " : "ORDER BY GREATEST(" + ENTRIES + ".modified_date, " + ENTRIES + "_" + COMMENTS + "_modified_date.max_modified_date) " + sortingDirection + " ").
				// limit returned entries
				append("LIMIT (CASE WHEN ?::integer >= 0 AND ?::integer <= 250 THEN ? ELSE 100 END) ").
				append("OFFSET (CASE WHEN ?::integer >= 0 THEN ? ELSE 0 END)").
			toString());

			// create prepared statment
			PreparedStatement ps = connection.prepareStatement(query.toString());

			// bind parameters
			int x = 1;
			// Each bound is bound twice: once for the IS NOT NULL test in the CASE and once for
			// the comparison, so a null date turns that side of the range off. The Calendar from
			// Calendar.getInstance() uses the JVM's default time zone when the driver converts the
			// timestamp.
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			// setObject with Types.BOOLEAN can bind SQL NULL, which setBoolean cannot. A null
			// isImportant therefore makes the CASE pick ELSE true and disables the importance
			// filter.
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			// The array length is bound ahead of the ids and acts as the switch in "?::integer >
			// 0". A length of 0 selects ELSE true, so an empty array means no entry-id filter
			// rather than matching nothing.
			ps.setInt(x++, entryIDs.length);
			for (Integer entryID : entryIDs)
				ps.setInt(x++, entryID);
			// Log ids select entries through entries_logs. Binding order is the length first, then
			// each id, matching the placeholders appended for this filter.
			ps.setInt(x++, logIDs.length);
			for (Integer logID : logIDs)
				ps.setInt(x++, logID);
			// Log names are bound as strings, and lower() on both sides in the SQL makes the match
			// case-insensitive.
			ps.setInt(x++, logNames.length);
			for (String logName : logNames)
				ps.setString(x++, logName);
			// Category ids filter through entries_categories, with the same length-then-values
			// binding.
			ps.setInt(x++, categoryIDs.length);
			for (Integer categoryID : categoryIDs)
				ps.setInt(x++, categoryID);
			// Category names are matched case-insensitively by joining to categories, as with log
			// names.
			ps.setInt(x++, categoryNames.length);
			for (String categoryName : categoryNames)
				ps.setString(x++, categoryName);
			// A user matches an entry if they are linked to the entry itself or to any of its
			// comments, through the UNION of entries_users and comments_users.
			ps.setInt(x++, userIDs.length);
			for (Integer userID : userIDs)
				ps.setInt(x++, userID);
			// The ids are bound a second time because the same placeholder list appears in both
			// halves of the UNION. Skipping this loop would shift every later parameter by
			// userIDs.length.
			for (Integer userID : userIDs)
				ps.setInt(x++, userID);
			// User names are handled like user ids, but match lower(user_name) through joins to
			// users. They are bound once for the entry side of the UNION and once more for the
			// comment side.
			ps.setInt(x++, userNames.length);
			for (String userName : userNames)
				ps.setString(x++, userName);
			for (String userName : userNames)
				ps.setString(x++, userName);
			// Subjects must equal a listed value ignoring case. This is whole-subject equality,
			// not a search for words within it.
			ps.setInt(x++, subjects.length);
			for (String subject : subjects)
				ps.setString(x++, subject);
			// The regex fills eight placeholders: one null check, then seven case-insensitive ~*
			// matches against entry text, entry subject, comment text, entry file captions, entry
			// file names, comment file captions and comment file names. A match in any one of them
			// keeps the entry. A null regex disables the filter.
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			// limit fills three placeholders: the two range checks and the value. 50 gives LIMIT
			// 50; 300 or a negative number gives 100; null gives 100, because comparisons with
			// NULL are not true.
			ps.setObject(x++, limit, Types.INTEGER);
			ps.setObject(x++, limit, Types.INTEGER);
			ps.setObject(x++, limit, Types.INTEGER);
			// offset is used only when it is zero or more. A negative or null offset becomes 0,
			// for example -5 gives OFFSET 0.
			ps.setObject(x++, offset, Types.INTEGER);
			ps.setObject(x++, offset, Types.INTEGER);

			// return results
			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			// The cached rows were built inside the try, so closing here does not affect the
			// returned result.
			connection.close();
		}
	}

	/**
	 * Returns the category id and name for each link of the given entries, with entries in
	 * descending id order and names alphabetical within each entry.
	 */
	static CachedResultSet getEntriesCategories(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + ENTRIES_CATEGORIES + ".entry_id, " + CATEGORIES + ".category_id, " + CATEGORIES + ".category_name ");
		query.append("FROM " + ENTRIES_CATEGORIES + " ");
		query.append("INNER JOIN " + CATEGORIES + " ON " + CATEGORIES + ".category_id = " + ENTRIES_CATEGORIES + ".category_id ");
		query.append("WHERE " + ENTRIES_CATEGORIES + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_CATEGORIES + ".entry_id DESC, " + CATEGORIES + ".category_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Returns the core columns of every comment on the given entries, grouped by entry (highest id
	 * first) and oldest comment first within each entry.
	 */
	static CachedResultSet getEntriesComments(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + COMMENTS + ".entry_id, " + COMMENTS + ".comment_id, " + COMMENTS + ".creation_date, " + COMMENTS + ".modified_date, " + COMMENTS + ".text, " + COMMENTS + ".is_hidden ");
		query.append("FROM " + COMMENTS + " ");
		query.append("WHERE " + COMMENTS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + COMMENTS + ".entry_id DESC, " + COMMENTS + ".creation_date ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Lists attachment metadata and captions for the given entries, without the file bytes. Within
	 * each entry, files follow the ordering column written by addEntry and editEntry.
	 */
	static CachedResultSet getEntriesFiles(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + ENTRIES_FILES + ".entry_id, " + FILES + ".file_id, " + FILES + ".file_name, " + FILES + ".mime_type, " + FILES + ".size, " + ENTRIES_FILES + ".caption ");
		query.append("FROM " + ENTRIES_FILES + " ");
		query.append("INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + ENTRIES_FILES + ".file_id ");
		query.append("WHERE " + ENTRIES_FILES + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_FILES + ".entry_id DESC, " + ENTRIES_FILES + ".ordering ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Returns the ids of one page of matching entries. It differs from the main search in five
	 * ways: its ID filters use IN lists, the user filter looks only at entries_users and not
	 * comments, the regex skips the subject, a null limit or offset is bound as SQL NULL, and
	 * PostgreSQL treats LIMIT NULL as no limit and OFFSET NULL as zero. The normalized sorting
	 * keyword orders by entry id.
	 */
	static Integer[] getEntriesIDs(Timestamp startDate, Timestamp endDate, Integer[] logIDs, Integer[] categoryIDs, Integer[] userIDs, String regex, Boolean isImportant, Integer limit, Integer offset, String sorting) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			// build query
			sorting = ((sorting != null) && (sorting.equalsIgnoreCase("DESC") || sorting.equalsIgnoreCase("ASC")))? sorting : "DESC";
			StringBuilder query = new StringBuilder(new StringBuilder().
				append("SELECT entry_id ").
				append("FROM " + ENTRIES + " ").
				// filter by creation date
				append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
				append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
				// filter by importance
				append("AND (CASE WHEN ?::boolean IS NOT NULL THEN is_important = ? ELSE true END) ").
				// filter by log ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id IN (SELECT entry_id FROM " + ENTRIES_LOGS + " WHERE log_id IN (").
					append((logIDs != null) && (logIDs.length > 0)? StringUtils.repeat("?", ", ", logIDs.length) : "-1").
				append(") GROUP BY entry_id) ELSE true END) ").
				// filter by category ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id IN (SELECT entry_id FROM " + ENTRIES_CATEGORIES + " WHERE category_id IN (").
					append((categoryIDs != null) && (categoryIDs.length > 0)? StringUtils.repeat("?", ", ", categoryIDs.length) : "-1").
				append(") GROUP BY entry_id) ELSE true END) ").
				// filter by user ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id IN (SELECT entry_id FROM " + ENTRIES_USERS + " WHERE user_id IN (").
					append((userIDs != null) && (userIDs.length > 0)? StringUtils.repeat("?", ", ", userIDs.length) : "-1").
				append(") GROUP BY entry_id) ELSE true END) ").
				// filter by regex
				append("AND (CASE WHEN ?::text IS NOT NULL THEN ").
					// from entry text
					append("entry_id IN (SELECT entry_id FROM " + ENTRIES + " WHERE text ~* ? GROUP BY entry_id) ").
					// from comment text
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " WHERE text ~* ? GROUP BY entry_id) ").
					// from file captions linked directly to entries
					append("OR entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked directly to entries
					append("OR entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + ENTRIES_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
					// from file captions linked to comments
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked to comments
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + COMMENTS_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
				append("ELSE true END) ").
				// order results
				append("ORDER BY entry_id ").append(sorting).append(" ").
				// limit returned entries
				append("LIMIT ? OFFSET ?").
			toString());

			// create prepared statement
			PreparedStatement ps = connection.prepareStatement(query.toString());

			// bind parameters
			int x = 1;
			// The date and importance bindings follow the same twice-per-value pattern as the main
			// search: one copy for the null test, one for the comparison.
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			// When logIDs is empty, the SQL holds the literal -1 instead of placeholders, so only
			// the length 0 is bound here and the CASE skips the filter. Each non-empty ID array
			// contributes its length plus one placeholder per element.
			ps.setInt(x++, logIDs.length);
			for (int i = 0; i < logIDs.length; i++)
				ps.setInt(x++, logIDs[i]);
			ps.setInt(x++, categoryIDs.length);
			for (int i = 0; i < categoryIDs.length; i++)
				ps.setInt(x++, categoryIDs[i]);
			ps.setInt(x++, userIDs.length);
			for (int i = 0; i < userIDs.length; i++)
				ps.setInt(x++, userIDs[i]);
			// Seven regex bindings here: the null check plus six ~* matches (entry text, comment
			// text, and the captions and file names of entry and comment attachments), one fewer
			// than the main search because the subject is not searched.
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			// Types.INTEGER lets a null limit or offset be bound as SQL NULL.
			ps.setObject(x++, limit, Types.INTEGER);
			ps.setObject(x++, offset, Types.INTEGER);

			CachedResultSet rs = DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());

			// Copies the entry_id column of every cached row into an array sized by the row count,
			// keeping the query's order.
			return rs.toArray("entry_id", new Integer[rs.getRowCount()]);
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the log id and name for each log link of the given entries, ordered by entry
	 * descending and by log name within each entry.
	 */
	static CachedResultSet getEntriesLogs(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + ENTRIES_LOGS + ".entry_id, " + LOGS + ".log_id, " + LOGS + ".log_name ");
		query.append("FROM " + ENTRIES_LOGS + " ");
		query.append("INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id ");
		query.append("WHERE " + ENTRIES_LOGS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_LOGS + ".entry_id DESC, " + LOGS + ".log_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Computes each log's share of the entry-log links whose entry was created in the range. COUNT
	 * per log is divided by SUM(COUNT(...)) OVER(), the total across all groups. For example, log
	 * A with 3 links and log B with 1 give 75.00 and 25.00. Null dates remove that side of the
	 * range.
	 */
	static CachedResultSet getEntriesLogsStatistics(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT ROUND((100.0 * (COUNT(" + ENTRIES_LOGS + ".log_id)::float)/((SUM(COUNT(" + ENTRIES_LOGS + ".log_id)) OVER())::float))::numeric, 2) AS \"log_percentage\", " + LOGS + ".log_name FROM " + ENTRIES + " INNER JOIN " + ENTRIES_LOGS + " ON " + ENTRIES_LOGS + ".entry_id = " + ENTRIES + ".entry_id INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id ");
			query.append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + ENTRIES + ".creation_date >= ? ELSE true END) ");
			query.append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + ENTRIES + ".creation_date < ? ELSE true END) ");
			query.append("GROUP BY " + ENTRIES_LOGS + ".log_id, " + LOGS + ".log_name ");
			query.append("ORDER BY \"log_percentage\" ASC, " + LOGS + ".log_name ASC");

			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			// Four bindings for the two nullable range bounds, each used once in the null test and
			// once in the comparison.
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the latest change time across the given entries, taking the later of creation_date
	 * and modified_date per row. Without matches, MAX is NULL and the epoch is returned.
	 */
	static Timestamp getEntriesModifiedDate(Integer[] entryIDs) throws SQLException, ParseException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(CASE WHEN " + ENTRIES + ".creation_date > " + ENTRIES + ".modified_date THEN " + ENTRIES + ".creation_date ELSE " + ENTRIES + ".modified_date END) AS \"max_date\" ");
		query.append("FROM " + ENTRIES + " ");
		query.append("WHERE " + ENTRIES + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(")");

		// execute query
		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Same maximum over entries. The creation-date range is applied only when both bounds are
	 * non-null; otherwise the whole entries table is considered.
	 */
	static Timestamp getEntriesModifiedDate(Timestamp startDate, Timestamp endDate) throws SQLException, ParseException
	{
		StringBuilder query = new StringBuilder();

		query.append("SELECT MAX(CASE WHEN " + ENTRIES + ".creation_date > " + ENTRIES + ".modified_date THEN " + ENTRIES + ".creation_date ELSE " + ENTRIES + ".modified_date END) AS \"max_date\" ");
		query.append("FROM " + ENTRIES + " ");

		if ((startDate != null) && (endDate != null))
			query.append(new StringBuilder().
				append("WHERE " + ENTRIES + ".creation_date >= '").append(startDate.toString()).append("' ").
				append("AND " + ENTRIES + ".creation_date < '").append(endDate.toString()).append("'").
			toString());

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Returns the latest change time among just the entries on one result page, using the search's
	 * date, importance, log, category, user, subject and regex filters. The inner query groups by
	 * entry_id, sorts, and applies LIMIT and OFFSET before the outer MAX, so entries outside the
	 * page do not count. For example, with limit 25 and offset 50 only those 25 rows are compared.
	 * A null limit or offset is bound as SQL NULL here, without clamping.
	 */
	static Timestamp getEntriesModifiedDate(Timestamp startDate, Timestamp endDate, Integer[] logIDs, Integer[] categoryIDs, Integer[] userIDs, String[] subjects, String regex, String lexeme, Boolean isImportant, Integer limit, Integer offset, String sorting) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			// build query
			sorting = ((sorting != null) && (sorting.equalsIgnoreCase("DESC") || sorting.equalsIgnoreCase("ASC")))? sorting : "DESC";
			StringBuilder query = new StringBuilder(new StringBuilder().
				append("SELECT MAX(CASE WHEN dates.creation_date > dates.modified_date THEN dates.creation_date ELSE dates.modified_date END) AS \"max_date\" FROM (").
				append("SELECT " + ENTRIES + ".creation_date, " + ENTRIES + ".modified_date ").
				append("FROM " + ENTRIES + " ").
				// filter by creation date
				append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
				append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
				// filter by importance
				append("AND (CASE WHEN ?::boolean IS NOT NULL THEN is_important = ? ELSE true END) ").
				// filter by log ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_LOGS + " WHERE log_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", logIDs.length)).
				append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by category ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_CATEGORIES + " WHERE category_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", categoryIDs.length)).
				append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by user ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(").
					// from entry users
					append("SELECT entry_id FROM " + ENTRIES_USERS + " WHERE user_id = ANY(ARRAY[").
						append(StringUtils.repeat("?", ", ", userIDs.length)).
					append("]::integer[]) ").
					// from comments
					append("UNION ").
					append("SELECT entry_id FROM " + COMMENTS + " ").
					append("INNER JOIN " + COMMENTS_USERS + " ON " + COMMENTS_USERS + ".comment_id = " + COMMENTS + ".comment_id ").
					append("WHERE user_id = ANY(ARRAY[").
						append(StringUtils.repeat("?", ", ", userIDs.length)).
					append("]::integer[]) ").
				append("))::integer[]) ELSE true END) ").
				// filter by subject
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES + " WHERE lower(" + ENTRIES + ".subject) = ANY(ARRAY[").
					append(StringUtils.repeat("lower(?)", ", ", subjects.length)).
				append("]::text[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by regex
				append("AND (CASE WHEN ?::text IS NOT NULL THEN ").
					// from entry text
					append("entry_id IN (SELECT entry_id FROM " + ENTRIES + " WHERE text ~* ? GROUP BY entry_id) ").
					// from entry subject
					append("OR entry_id IN (SELECT entry_id FROM " + ENTRIES + " WHERE subject ~* ? GROUP BY entry_id) ").
					// from comment text
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " WHERE text ~* ? GROUP BY entry_id) ").
					// from file captions linked directly to entries
					append("OR entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked directly to entries
					append("OR entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + ENTRIES_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
					// from file captions linked to comments
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked to comments
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + COMMENTS_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
				append("ELSE true END) ").
				// group results by entry id
				append("GROUP BY entry_id ").
				// order results
				append("ORDER BY entry_id ").append(sorting).append(" ").
				// limit returned entries
				append("LIMIT ? OFFSET ?").
			append(") AS dates").
			toString());

			// create prepared statement
			PreparedStatement ps = connection.prepareStatement(query.toString());

			// bind parameters
			int x = 1;
			// The binding order must follow the placeholder order exactly: 4 dates, 2 importance,
			// log count and ids, category count and ids, user count and ids twice, subject count
			// and subjects, 8 regex, then limit and offset. With all arrays empty that is 4 + 2 +
			// 4 + 8 + 2 = 20 parameters.
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			ps.setInt(x++, logIDs.length);
			for (int i = 0; i < logIDs.length; i++)
				ps.setInt(x++, logIDs[i]);
			ps.setInt(x++, categoryIDs.length);
			for (int i = 0; i < categoryIDs.length; i++)
				ps.setInt(x++, categoryIDs[i]);
			ps.setInt(x++, userIDs.length);
			for (int i = 0; i < userIDs.length; i++)
				ps.setInt(x++, userIDs[i]);
			// The second pass over userIDs fills the comments half of the user UNION.
			for (int i = 0; i < userIDs.length; i++)
				ps.setInt(x++, userIDs[i]);
			ps.setInt(x++, subjects.length);
			for (int i = 0; i < subjects.length; i++)
				ps.setString(x++, subjects[i]);
			// Eight regex bindings, because this query also searches the entry subject: one null
			// check and seven ~* matches.
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setObject(x++, limit, Types.INTEGER);
			ps.setObject(x++, offset, Types.INTEGER);

			CachedResultSet rs = DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());

			// return results
			if (rs.next())
				return ((rs.getString("max_date") != null)? rs.getTimestamp("max_date") : new Timestamp(0));
			else
				return new Timestamp(0);
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns a single row of aggregate statistics about the entries created in the optional
	 * range: counts, creation intervals, text sizes, the hidden, important and modified shares,
	 * and how many entries have comments or files. Three per-entry subqueries are
	 * full-outer-joined on entry_id to supply the interval and count columns. Only the final WHERE
	 * applies the range.
	 */
	static CachedResultSet getEntriesStatistics(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder();
			// Percentages are 100.0 times a conditional count over the total, rounded to 2 places.
			// For example, 3 hidden entries out of 8 give 37.50. Intervals are in seconds from
			// EXTRACT(EPOCH ...). The minimum and average modified intervals count only edited
			// rows, because their CASE yields NULL otherwise and the aggregates skip NULL. The
			// maximum uses every row, so unedited rows contribute 0.
			query.append("SELECT COUNT(" + ENTRIES + ".*) AS \"count\", AVG(creation_intervals.creation_interval) AS \"average_creation_interval\", MIN(creation_intervals.creation_interval) AS \"minimum_creation_interval\", MAX(creation_intervals.creation_interval) AS \"maximum_creation_interval\", SUM(char_length(" + ENTRIES + ".text)) AS \"total_text_size\", ROUND(AVG(char_length(" + ENTRIES + ".text))::numeric, 2) AS \"average_text_size\", MIN(char_length(" + ENTRIES + ".text)) AS \"minimum_text_size\", MAX(char_length(" + ENTRIES + ".text)) AS \"maximum_text_size\", SUM(CASE WHEN " + ENTRIES + ".is_hidden THEN 1 ELSE 0 END) AS \"hidden_count\", ROUND((100.0 * (SUM(CASE WHEN " + ENTRIES + ".is_hidden THEN 1 ELSE 0 END)::float)/(COUNT(" + ENTRIES + ".*)::float))::numeric, 2) AS \"hidden_percentage\", SUM(CASE WHEN " + ENTRIES + ".is_important THEN 1 ELSE 0 END) AS \"important_count\", ROUND((100.0 * (SUM(CASE WHEN " + ENTRIES + ".is_important THEN 1 ELSE 0 END)::float)/(COUNT(" + ENTRIES + ".*)::float))::numeric, 2) AS \"important_percentage\", SUM(CASE WHEN " + ENTRIES + ".creation_date != " + ENTRIES + ".modified_date THEN 1 ELSE 0 END) AS \"modified_count\", ROUND(MAX(EXTRACT(EPOCH FROM (" + ENTRIES + ".modified_date - " + ENTRIES + ".creation_date)))::numeric, 2) AS \"maximum_modified_interval\", ROUND(MIN(CASE WHEN " + ENTRIES + ".creation_date != " + ENTRIES + ".modified_date THEN EXTRACT(EPOCH FROM (" + ENTRIES + ".modified_date - " + ENTRIES + ".creation_date)) END)::numeric, 2) AS \"minimum_modified_interval\", ROUND(AVG(CASE WHEN " + ENTRIES + ".creation_date != " + ENTRIES + ".modified_date THEN EXTRACT(EPOCH FROM (" + ENTRIES + ".modified_date - " + ENTRIES + ".creation_date)) END)::numeric, 2) AS \"average_modified_interval\", ROUND((100.0 * (SUM(CASE WHEN " + ENTRIES + ".creation_date != " + ENTRIES + ".modified_date THEN 1 ELSE 0 END)::float)/(COUNT(" + ENTRIES + ".*)::float))::numeric, 2) AS \"modified_percentage\", SUM(CASE WHEN " + ENTRIES + ".entry_id IN (SELECT DISTINCT " + COMMENTS + ".entry_id FROM " + COMMENTS + ") THEN 1 ELSE 0 END) AS \"comments_count\", ROUND((100.0 * (SUM(CASE WHEN " + ENTRIES + ".entry_id IN (SELECT DISTINCT " + COMMENTS + ".entry_id FROM " + COMMENTS + ") THEN 1 ELSE 0 END)::float)/(COUNT(" + ENTRIES + ".*)::float))::numeric, 2) AS \"comments_percentage\", AVG(comment_counts.comment_count) AS \"average_comments_count\", MIN(comment_counts.comment_count) AS \"minimum_comments_count\", MAX(comment_counts.comment_count) AS \"maximum_comments_count\", SUM(CASE WHEN " + ENTRIES + ".entry_id IN (SELECT DISTINCT " + ENTRIES_FILES + ".entry_id FROM " + ENTRIES_FILES + ") THEN 1 ELSE 0 END) AS \"files_count\", ROUND((100.0 * (SUM(CASE WHEN " + ENTRIES + ".entry_id IN (SELECT DISTINCT " + ENTRIES_FILES + ".entry_id FROM " + ENTRIES_FILES + ") THEN 1 ELSE 0 END)::float)/(COUNT(" + ENTRIES + ".*)::float))::numeric, 2) AS \"files_percentage\", AVG(file_counts.file_count) AS \"average_files_count\", MIN(file_counts.file_count) AS \"minimum_files_count\", MAX(file_counts.file_count) AS \"maximum_files_count\" ");
			query.append("FROM " + ENTRIES + " ");
			query.append("FULL OUTER JOIN ");
				// LAG is computed over the whole entries table before the outer range filter, so
				// the first entry inside a range still gets the gap back to the previous entry
				// outside it. The very first entry ever has a NULL gap, which AVG, MIN and MAX
				// ignore.
				query.append("(SELECT " + ENTRIES + ".entry_id, EXTRACT(EPOCH FROM (" + ENTRIES + ".creation_date - LAG(" + ENTRIES + ".creation_date) OVER(ORDER BY " + ENTRIES + ".creation_date ASC))) AS \"creation_interval\" FROM " + ENTRIES + " ) creation_intervals ");
			query.append("ON creation_intervals.entry_id = " + ENTRIES + ".entry_id ");
			query.append("FULL OUTER JOIN ");
				// Counts comments per entry. Entries without comments get NULL from the outer
				// join, so the average, minimum and maximum comment counts cover only entries that
				// have at least one comment.
				query.append("(SELECT " + COMMENTS + ".entry_id, COUNT(" + COMMENTS + ".entry_id) AS \"comment_count\" FROM " + COMMENTS + " GROUP BY " + COMMENTS + ".entry_id ) comment_counts ");
			query.append("ON comment_counts.entry_id = " + ENTRIES + ".entry_id ");
			query.append("FULL OUTER JOIN ");
				// Counts attached files per entry in the same way, so the file-count aggregates
				// also skip entries without attachments.
				query.append("(SELECT " + ENTRIES_FILES + ".entry_id, COUNT(" + ENTRIES_FILES + ".entry_id) AS \"file_count\" FROM " + ENTRIES_FILES + " GROUP BY " + ENTRIES_FILES + ".entry_id ) file_counts ");
			query.append("ON file_counts.entry_id = " + ENTRIES + ".entry_id ");
			// The range filters on entries.creation_date, so rows that come only from a subquery
			// side of the full outer joins have a NULL date and pass only when both bounds are
			// null.
			query.append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + ENTRIES + ".creation_date >= ? ELSE true END) ");
			query.append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + ENTRIES + ".creation_date < ? ELSE true END)");

			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns one row of comment statistics for the optional creation range: count, total and
	 * average text length, and the percentages of comments that were edited or have files. A
	 * comment counts as edited when creation_date and modified_date differ.
	 */
	static CachedResultSet getCommentsStatistics(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(" + COMMENTS + ".*) AS \"count\", SUM(char_length(" + COMMENTS + ".text)) AS \"total_text_size\", AVG(char_length(" + COMMENTS + ".text)) AS \"average_text_size\", ROUND((100.0 * (SUM(CASE WHEN " + COMMENTS + ".creation_date != " + COMMENTS + ".modified_date THEN 1 ELSE 0 END)::float)/(COUNT(" + COMMENTS + ".*)::float))::numeric, 2) AS \"modified_percentage\", ROUND((100.0 * (SUM(CASE WHEN " + COMMENTS + ".comment_id IN (SELECT DISTINCT " + COMMENTS_FILES + ".comment_id FROM " + COMMENTS_FILES + ") THEN 1 ELSE 0 END)::float)/(COUNT(" + COMMENTS + ".*)::float))::numeric, 2) AS \"files_percentage\" ");
			query.append("FROM " + COMMENTS + " ");
			query.append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + COMMENTS + ".creation_date >= ? ELSE true END) ");
			query.append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + COMMENTS + ".creation_date < ? ELSE true END)");

			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the users linked to each given entry, with their entry_id and is_author. Sorting
	 * is_author ascending places the author after the other listed users of each entry.
	 */
	static CachedResultSet getEntriesUsers(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + USERS + ".*, " + ENTRIES_USERS + ".entry_id, " + ENTRIES_USERS + ".is_author ");
		query.append("FROM " + ENTRIES_USERS + " ");
		query.append("INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + ENTRIES_USERS + ".user_id ");
		query.append("WHERE " + ENTRIES_USERS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_USERS + ".entry_id DESC, " + ENTRIES_USERS + ".is_author ASC, " + USERS + ".last_name ASC, " + USERS + ".first_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Fetches one full entry row, with the id appended as text. A null id becomes the word null,
	 * and a comparison with NULL matches nothing, so the result is empty.
	 */
	static CachedResultSet getEntry(Integer entryID) throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT * ");
		query.append("FROM " + ENTRIES + " ");
		query.append("WHERE " + ENTRIES + ".entry_id = " + entryID);

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Returns only the user marked is_author for the entry, joined from entries_users to users.
	 */
	static CachedResultSet getEntryAuthor(Integer entryID) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT " + USERS + ".* ");
			query.append("FROM " + ENTRIES_USERS + " ");
			query.append("INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + ENTRIES_USERS + ".user_id ");
			query.append("WHERE " + ENTRIES_USERS + ".entry_id = ? AND " + ENTRIES_USERS + ".is_author = true");

			PreparedStatement ps = connection.prepareStatement(query.toString());
			ps.setInt(1, entryID);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Single-entry wrapper over getEntriesCategories.
	 */
	static CachedResultSet getEntryCategories(Integer entryID) throws SQLException
	{
		Integer[] entryIDs = new Integer[] {entryID};

		return getEntriesCategories(entryIDs);
	}

	/**
	 * Reduces the entry's categories to their ids, in category-name order. An entry without
	 * categories gives an empty array.
	 */
	static Integer[] getEntryCategoryIDs(Integer entryID) throws SQLException
	{
		CachedResultSet resultSet = getEntryCategories(entryID);
		Vector<Integer> ids = new Vector<Integer>();

		while (resultSet.next())
		{
			Integer id = resultSet.getInt("category_id");
			ids.add(id);
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Single-entry wrapper, so comments come oldest first.
	 */
	static CachedResultSet getEntryComments(Integer entryID) throws SQLException
	{
		return getEntriesComments(new Integer[] {entryID});
	}

	/**
	 * Single-entry wrapper, so files follow their stored ordering.
	 */
	static CachedResultSet getEntryFiles(Integer entryID) throws SQLException
	{
		Integer[] entryIDs = new Integer[] {entryID};

		return getEntriesFiles(entryIDs);
	}

	/**
	 * Extracts log ids from getEntryLogs, keeping its name order.
	 */
	static Integer[] getEntryLogIDs(Integer entryID) throws SQLException
	{
		CachedResultSet resultSet = getEntryLogs(entryID);
		Vector<Integer> ids = new Vector<Integer>();

		while (resultSet.next())
		{
			Integer id = resultSet.getInt("log_id");
			ids.add(id);
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	static CachedResultSet getEntryLogs(Integer entryID) throws SQLException
	{
		Integer[] entryIDs = new Integer[] {entryID};

		return getEntriesLogs(entryIDs);
	}

	/**
	 * Extracts user ids from getEntryUsers. The author's id is included, last, because of the
	 * is_author ordering.
	 */
	static Integer[] getEntryUserIDs(Integer entryID) throws SQLException
	{
		CachedResultSet resultSet = getEntryUsers(entryID);
		Vector<Integer> ids = new Vector<Integer>();

		while (resultSet.next())
		{
			Integer id = resultSet.getInt("user_id");
			ids.add(id);
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	static CachedResultSet getEntryUsers(Integer entryID) throws SQLException
	{
		Integer[] entryIDs = new Integer[] {entryID};

		return getEntriesUsers(entryIDs);
	}

	/**
	 * Returns the complete file row, unlike the entry and comment file listings, which select
	 * metadata only. This includes the stored bytes in the file column.
	 */
	static CachedResultSet getFile(Integer fileID) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT * FROM " + FILES + " WHERE file_id = ?");
			ps.setInt(1, fileID);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns full file rows whose modified_date falls in [startDate, endDate), newest first. Both
	 * timestamps are embedded as quoted text, so neither may be null.
	 */
	static CachedResultSet getFiles(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		StringBuilder query = new StringBuilder(new StringBuilder().
			append("SELECT * ").
			append("FROM " + FILES + " ").
			append("WHERE " + FILES + ".modified_date >= '").append(startDate.toString()).append("' ").
			append("AND " + FILES + ".modified_date < '").append(endDate.toString()).append("' ").
			append("ORDER BY " + FILES + ".modified_date DESC").
		toString());

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Collects all file ids in ascending order into an array that is empty when the table is.
	 */
	static Integer[] getFilesIDs() throws SQLException
	{
		// build query
		StringBuilder query = new StringBuilder();
		query.append("SELECT file_id ");
		query.append("FROM " + FILES + " ");
		query.append("ORDER BY " + FILES + ".file_id ASC");

		// execute query
		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
		Vector<Integer> ids = new Vector<Integer>();

		while (resultSet.next())
		{
			Integer id = resultSet.getInt("file_id");
			ids.add(id);
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Returns the count, total size and average size of files modified in the optional range,
	 * using the size column stored by addFile rather than measuring the bytes.
	 */
	static CachedResultSet getFilesStatistics(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT COUNT(" + FILES + ".file_id) AS \"count\", SUM(" + FILES + ".size) AS \"total_file_size\", AVG(" + FILES + ".size) AS \"average_file_size\" ");
			query.append("FROM " + FILES + " ");
			query.append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + FILES + ".modified_date >= ? ELSE true END) ");
			query.append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN " + FILES + ".modified_date < ? ELSE true END)");

			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Single-id wrapper over getLogs, ordered by log id.
	 */
	static CachedResultSet getLog(Integer logID) throws SQLException
	{
		return getLogs(new Integer[] {logID});
	}

	/**
	 * Delegates to the name lookup, which ignores case.
	 */
	static CachedResultSet getLog(String logName) throws SQLException
	{
		return getLogs(new String[] {logName});
	}

	/**
	 * Delegates to getLogsCategories, so shared categories are included alongside those linked to
	 * this log.
	 */
	static CachedResultSet getLogCategories(Integer logID) throws SQLException
	{
		return getLogsCategories(new Integer[] {logID});
	}

	/**
	 * Delegates to the name form of getLogsCategories.
	 */
	static CachedResultSet getLogCategories(String logName) throws SQLException
	{
		return getLogsCategories(new String[] {logName});
	}

	/**
	 * Lists the users who are not members of the given log, by last then first name, for choosing
	 * who to add. The log id is appended as text in the NOT IN subquery.
	 */
	static CachedResultSet getLogNonUsers(Integer logID) throws SQLException
	{
		StringBuilder query = new StringBuilder(new StringBuilder().
				append("SELECT " + USERS + ".user_id, " + USERS + ".user_name, " + USERS + ".last_name, " + USERS + ".first_name FROM " + USERS + " WHERE " + USERS + ".user_id NOT IN (SELECT " + LOGS_USERS + ".user_id FROM " + LOGS_USERS + " WHERE " + LOGS_USERS + ".log_id = ").append(logID).append(") ").
				append("ORDER BY ").
				append(USERS).append(".last_name ASC, ").append(USERS).append(".first_name ASC").
			toString());

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Returns every log ordered by name through a one-shot query.
	 */
	static CachedResultSet getLogs() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT * ");
		query.append("FROM " + LOGS + " ");
		query.append("ORDER BY " + LOGS + ".log_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Looks up logs by id with bound placeholders. The leading -1 keeps the IN list valid for an
	 * empty array, which then returns no rows.
	 */
	static CachedResultSet getLogs(Integer[] logIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT * ").
					append("FROM " + LOGS + " ").
					append("WHERE " + LOGS + ".log_id IN (-1, ").
					append(StringUtils.repeat("?", ", ", logIDs.length)).append(") ").
					append("ORDER BY ").append(LOGS).append(".log_id ASC").
				toString());

			for (int i = 0; i < logIDs.length; i++)
				ps.setInt(i + 1, logIDs[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Matches log names case-insensitively, with lower() on both sides. The fixed first list
	 * element keeps the statement valid when no names are given.
	 */
	static CachedResultSet getLogs(String[] logNames) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT * FROM " + LOGS + " ").
					append("WHERE lower(log_name) IN ('', ").
					append(StringUtils.repeat("lower(?)", ", ", logNames.length)).append(") ").
					append("ORDER BY log_name ASC").
				toString());

			for (int i = 0; i < logNames.length; i++)
				ps.setString(i + 1, logNames[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns each non-shared category that has at least one log link, with its linked log ids
	 * gathered by array_agg into log_ids. The comma join acts as an inner join, so unlinked
	 * categories and all shared categories are left out.
	 */
	static CachedResultSet getLogsCategories() throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT " + CATEGORIES + ".category_name, " + CATEGORIES + ".category_id, " + CATEGORIES + ".description, " + CATEGORIES + ".is_shared, " + CATEGORIES + ".is_active, array_agg(" + LOGS_CATEGORIES + ".log_id) AS \"log_ids\" ");
			query.append("FROM " + CATEGORIES + ", " + LOGS_CATEGORIES + " ");
			query.append("WHERE " + CATEGORIES + ".category_id = " + LOGS_CATEGORIES + ".category_id AND " + CATEGORIES + ".is_shared = false ");
			query.append("GROUP BY " + CATEGORIES + ".category_id ");

			PreparedStatement ps = connection.prepareStatement(query.toString());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the categories available to the given logs: those linked to any of them plus every
	 * shared category. The LEFT JOIN keeps a shared category even with no links, because is_shared
	 * true passes the OR. GROUP BY collapses a category linked to several of the logs into one
	 * row. An empty array binds length 0, which selects ELSE false, so nothing is returned, shared
	 * categories included.
	 */
	static CachedResultSet getLogsCategories(Integer[] logIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			// create query
			StringBuilder query = new StringBuilder(new StringBuilder().
				append("SELECT " + CATEGORIES + ".* FROM " + CATEGORIES + " ").
				append("LEFT JOIN " + LOGS_CATEGORIES + " ON " + LOGS_CATEGORIES + ".category_id = " + CATEGORIES + ".category_id ").
				append("WHERE (CASE WHEN ?::integer > 0 THEN " + LOGS_CATEGORIES + ".log_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", logIDs.length)).append("]::integer[]) OR ").
					append(CATEGORIES).append(".is_shared = true ELSE false END) ").
				append("GROUP BY ").append(CATEGORIES).append(".category_id ").
				append("ORDER BY ").append(CATEGORIES).append(".is_shared ASC, ").append(CATEGORIES).append(".category_name").
			toString());

			// create statement
			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			ps.setInt(x++, logIDs.length);
			for (int i = 0; i < logIDs.length; i++)
				ps.setInt(x++, logIDs[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Name-based form of the method above. The INNER JOIN to logs needs a log on the other end of
	 * the link, so a category appears only when it has at least one link; a shared category with
	 * no links is dropped. Log names are compared exactly here, without lower().
	 */
	static CachedResultSet getLogsCategories(String[] logNames) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			// create query
			StringBuilder query = new StringBuilder(new StringBuilder().
				append("SELECT " + CATEGORIES + ".* FROM " + CATEGORIES + " ").
				append("LEFT JOIN " + LOGS_CATEGORIES + " ON " + LOGS_CATEGORIES + ".category_id = " + CATEGORIES + ".category_id ").
				append("INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + LOGS_CATEGORIES + ".log_id ").
				append("WHERE (CASE WHEN ?::integer > 0 THEN " + LOGS + ".log_name = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", logNames.length)).append("]::text[]) OR ").
					append(CATEGORIES).append(".is_shared = true ELSE false END) ").
				append("GROUP BY ").append(CATEGORIES).append(".category_id ").
				append("ORDER BY ").append(CATEGORIES).append(".is_shared ASC, ").append(CATEGORIES).append(".category_name").
			toString());

			// create statement
			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			ps.setInt(x++, logNames.length);
			for (int i = 0; i < logNames.length; i++)
				ps.setString(x++, logNames[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the newest modified_date in logs_categories, or the epoch when the table is empty.
	 */
	static Timestamp getLogsCategoriesModifiedDate() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(" + LOGS_CATEGORIES + ".modified_date) AS \"max_date\" ");
		query.append("FROM " + LOGS_CATEGORIES);

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Collects every log id in ascending order.
	 */
	static Integer[] getLogsIDs() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT log_id ");
		query.append("FROM " + LOGS + " ");
		query.append("ORDER BY log_id ASC");

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
		Vector<Integer> ids = new Vector<Integer>();

		while (resultSet.next())
		{
			Integer id = resultSet.getInt("log_id");
			ids.add(id);
		}

		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Returns the newest modified_date of any log, falling back to the epoch when there are none.
	 */
	static Timestamp getLogsModifiedDate() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(" + LOGS + ".modified_date) AS \"max_date\" ");
		query.append("FROM " + LOGS);

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Returns the distinct users who belong to any of the given logs, by last and first name. The
	 * condition on logs_users.log_id discards users without membership rows even though the join
	 * is LEFT. An empty array gives length 0, hence ELSE false and no rows.
	 */
	static CachedResultSet getLogsUsers(Integer[] logIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder(new StringBuilder().
				append("SELECT " + USERS + ".* FROM " + USERS + " ").
				append("LEFT JOIN " + LOGS_USERS + " ON " + LOGS_USERS + ".user_id = " + USERS + ".user_id ").
				append("WHERE (CASE WHEN ?::integer > 0 THEN " + LOGS_USERS + ".log_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", logIDs.length)).append("]::integer[]) ELSE false END) ").
				append("GROUP BY ").append(USERS).append(".user_id ").
				append("ORDER BY ").append(USERS).append(".last_name ASC, ").append(USERS).append(".first_name ASC").
			toString());

			// create statement
			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			ps.setInt(x++, logIDs.length);
			for (int i = 0; i < logIDs.length; i++)
				ps.setInt(x++, logIDs[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Same as the id form but selects logs by exact name through an extra join. An empty array
	 * returns no rows.
	 */
	static CachedResultSet getLogsUsers(String[] logNames) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			StringBuilder query = new StringBuilder(new StringBuilder().
				append("SELECT " + USERS + ".* FROM " + USERS + " ").
				append("LEFT JOIN " + LOGS_USERS + " ON " + LOGS_USERS + ".user_id = " + USERS + ".user_id ").
				append("INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + LOGS_USERS + ".log_id ").
				append("WHERE (CASE WHEN ?::integer > 0 THEN " + LOGS + ".log_name = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", logNames.length)).append("]::text[]) ELSE false END) ").
				append("GROUP BY ").append(USERS).append(".user_id ").
				append("ORDER BY ").append(USERS).append(".last_name ASC, ").append(USERS).append(".first_name ASC").
			toString());

			// create statement
			PreparedStatement ps = connection.prepareStatement(query.toString());
			int x = 1;
			ps.setInt(x++, logNames.length);
			for (int i = 0; i < logNames.length; i++)
				ps.setString(x++, logNames[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the newest modified_date in logs_users, or the epoch when there are no rows.
	 */
	static Timestamp getLogsUsersModifiedDate() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(" + LOGS_USERS + ".modified_date) AS \"max_date\" ");
		query.append("FROM " + LOGS_USERS);

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);

	}

	/**
	 * Single-log wrapper over getLogsUsers.
	 */
	static CachedResultSet getLogUsers(Integer logID) throws SQLException
	{
		return getLogsUsers(new Integer[] {logID});
	}

	static CachedResultSet getLogUsers(String logName) throws SQLException
	{
		return getLogsUsers(new String[] {logName});
	}

	/**
	 * Counts how many of the given entries use each category, to offer refinements of a result
	 * set. At most ten rows are returned, ordered by name rather than by count. An empty entryIDs
	 * array builds an empty ARRAY[]::integer[] and matches nothing.
	 */
	static CachedResultSet getRefinementCategories(Integer[] entryIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + CATEGORIES + ".category_id, " + CATEGORIES + ".category_name, " + CATEGORIES + ".description ").
					append("FROM " + ENTRIES_CATEGORIES + " ").
					append("INNER JOIN " + CATEGORIES + " ON " + CATEGORIES + ".category_id = " + ENTRIES_CATEGORIES + ".category_id ").
					append("WHERE " + ENTRIES_CATEGORIES + ".entry_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", entryIDs.length)).append("]::integer[]) ").
					append("GROUP BY ").append(CATEGORIES).append(".category_id ").
					append("ORDER BY ").append(CATEGORIES).append(".category_name ASC ").
					append("LIMIT 10").
				toString());

			for (int i = 0; i < entryIDs.length; i++)
				ps.setInt(i + 1, entryIDs[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Counts category usage among entries created in the optional range and returns the ten most
	 * used, with ties broken by name.
	 */
	static CachedResultSet getRefinementCategories(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + CATEGORIES + ".category_id, " + CATEGORIES + ".category_name, " + CATEGORIES + ".description ").
					append("FROM " + ENTRIES_CATEGORIES + " ").
					append("INNER JOIN " + CATEGORIES + " ON " + CATEGORIES + ".category_id = " + ENTRIES_CATEGORIES + ".category_id ").
					append("INNER JOIN " + ENTRIES + " ON " + ENTRIES + ".entry_id = " + ENTRIES_CATEGORIES + ".entry_id ").
					append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
					append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
					append("GROUP BY " + CATEGORIES + ".category_id ").
					append("ORDER BY \"count\" DESC, " + CATEGORIES + ".category_name ASC ").
					append("LIMIT 10").
				toString());

			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Splits the given entries by is_important, returning up to two rows with counts. The ids are
	 * appended as literals after -1.
	 */
	static CachedResultSet getRefinementImportance(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT " + ENTRIES + ".is_important, COUNT(*) AS \"count\" ");
		query.append("FROM " + ENTRIES + " ");
		query.append("WHERE " + ENTRIES + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("GROUP BY is_important");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Counts entries created in the optional range by their is_important value, one row per
	 * distinct value.
	 */
	static CachedResultSet getRefinementImportance(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + ENTRIES + ".is_important ").
					append("FROM " + ENTRIES + " ").
					append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
					append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
					append("GROUP BY " + ENTRIES + ".is_important").
				toString());

			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Counts how often each log occurs among the given entries, for refinement, returning up to
	 * ten logs ordered by name.
	 */
	static CachedResultSet getRefinementLogs(Integer[] entryIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + LOGS + ".log_id, " + LOGS + ".log_name, " + LOGS + ".description ").
					append("FROM " + ENTRIES_LOGS + " ").
					append("INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id ").
					append("WHERE " + ENTRIES_LOGS + ".entry_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", entryIDs.length)).append("]::integer[]) ").
					append("GROUP BY ").append(LOGS).append(".log_id ").
					append("ORDER BY ").append(LOGS).append(".log_name ASC ").
					append("LIMIT 10").
				toString());

			for (int i = 0; i < entryIDs.length; i++)
				ps.setInt(i + 1, entryIDs[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the ten logs with the most entries created in the optional range, ties broken by log
	 * name.
	 */
	static CachedResultSet getRefinementLogs(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + LOGS + ".log_id, " + LOGS + ".log_name, " + LOGS + ".description ").
					append("FROM " + ENTRIES_LOGS + " ").
					append("INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id ").
					append("INNER JOIN " + ENTRIES + " ON " + ENTRIES + ".entry_id = " + ENTRIES_LOGS + ".entry_id ").
					append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
					append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
					append("GROUP BY ").append(LOGS).append(".log_id ").
					append("ORDER BY \"count\" DESC, ").append(LOGS).append(".log_name ASC ").
					append("LIMIT 10").
				toString());

			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the ten most frequent non-null subjects in the range. Grouping on initcap merges
	 * subjects that differ only in case, for example "pump test" and "Pump Test" count together.
	 */
	static CachedResultSet getRefinementSubjects(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", initcap(" + ENTRIES + ".subject) AS \"subject\" ").
					append("FROM " + ENTRIES + " ").
					append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
					append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
					append("AND " + ENTRIES + ".subject IS NOT NULL ").
					append("GROUP BY initcap(" + ENTRIES + ".subject) ").
					append("ORDER BY \"count\" DESC, initcap(" + ENTRIES + ".subject) ASC ").
					append("LIMIT 10").
				toString());

			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Counts how often each user appears among the given entries' and comments' user links,
	 * returning up to ten users ordered by user name. UNION ALL keeps duplicates, so a user listed
	 * on one entry and two of its comments counts 3. SELECT * on both sides requires entries_users
	 * and comments_users to expose matching column counts and types.
	 */
	static CachedResultSet getRefinementUsers(Integer[] entryIDs, Integer[] commentIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + USERS + ".user_id, " + USERS + ".user_name, " + USERS + ".first_name, " + USERS + ".middle_initial, " + USERS + ".last_name ").
					append("FROM (").
					append("SELECT * FROM " + ENTRIES_USERS + " WHERE " + ENTRIES_USERS + ".entry_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", entryIDs.length)).append("]::integer[]) ").
					append("UNION ALL ").
					append("SELECT * FROM ").append(COMMENTS_USERS).append(" ").
					append("WHERE ").append(COMMENTS_USERS).append(".comment_id = ANY(ARRAY[").append(StringUtils.repeat("?", ", ", commentIDs.length)).append("]::integer[]) ").
					append(") refinement_users ").
					append("INNER JOIN ").append(USERS).append(" ON ").append(USERS).append(".user_id = refinement_users.user_id ").
					append("GROUP BY ").append(USERS).append(".user_id ").
					append("ORDER BY ").append(USERS).append(".user_name ASC ").
					append("LIMIT 10").
				toString());

			// Entry ids are bound first, then comment ids, matching the two placeholder lists in
			// the order they appear in the SQL.
			int x = 1;
			for (int i = 0; i < entryIDs.length; i++)
				ps.setInt(x++, entryIDs[i]);
			for (int i = 0; i < commentIDs.length; i++)
				ps.setInt(x++, commentIDs[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Counts each user's links to entries and to comments, keeping a comment link only if its
	 * parent entry was created in the range. The comment rows take entry_id from comments, so both
	 * halves can be joined to entries for the date filter. The ten most frequent users are
	 * returned.
	 */
	static CachedResultSet getRefinementUsers(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + USERS + ".user_id, " + USERS + ".user_name, " + USERS + ".first_name, " + USERS + ".middle_initial, " + USERS + ".last_name ").
					append("FROM (").
					append("SELECT entry_id, user_id, is_author FROM " + ENTRIES_USERS + " ").
					append("UNION ALL ").
					append("SELECT entry_id, user_id, is_author FROM " + COMMENTS_USERS + " ").
					append("INNER JOIN " + COMMENTS + " ON " + COMMENTS + ".comment_id = " + COMMENTS_USERS + ".comment_id ").
					append(") refinement_users ").
					append("INNER JOIN ").append(USERS).append(" ON ").append(USERS).append(".user_id = refinement_users.user_id ").
					append("INNER JOIN ").append(ENTRIES).append(" ON ").append(ENTRIES).append(".entry_id = refinement_users.entry_id ").
					append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
					append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
					append("GROUP BY ").append(USERS).append(".user_id ").
					append("ORDER BY \"count\" DESC, ").append(USERS).append(".last_name ASC, ").append(USERS).append(".first_name ASC ").
					append("LIMIT 10").
				toString());

			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Same as getRefinementUsers by range, but counts only rows with is_author true, so each user
	 * is counted once for every entry or comment they authored.
	 */
	static CachedResultSet getRefinementAuthors(Timestamp startDate, Timestamp endDate) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT COUNT(*) AS \"count\", " + USERS + ".user_id, " + USERS + ".user_name, " + USERS + ".first_name, " + USERS + ".middle_initial, " + USERS + ".last_name ").
					append("FROM (").
					append("SELECT entry_id, user_id, is_author FROM " + ENTRIES_USERS + " ").
					append("UNION ALL ").
					append("SELECT entry_id, user_id, is_author FROM " + COMMENTS_USERS + " ").
					append("INNER JOIN " + COMMENTS + " ON " + COMMENTS + ".comment_id = " + COMMENTS_USERS + ".comment_id ").
					append(") refinement_authors ").
					append("INNER JOIN ").append(USERS).append(" ON ").append(USERS).append(".user_id = refinement_authors.user_id ").
					append("INNER JOIN ").append(ENTRIES).append(" ON ").append(ENTRIES).append(".entry_id = refinement_authors.entry_id ").
					append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
					append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
					append("AND refinement_authors.is_author = true ").
					append("GROUP BY ").append(USERS).append(".user_id ").
					append("ORDER BY \"count\" DESC, ").append(USERS).append(".last_name ASC, ").append(USERS).append(".first_name ASC ").
					append("LIMIT 10").
				toString());

			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Reports size and activity figures for every table in the public schema, taken from
	 * pg_stat_user_tables. The inner query sorts by the numeric total_size before pg_size_pretty
	 * turns sizes into text, since the text form would not sort by magnitude.
	 */
	static CachedResultSet getTableStatistics() throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("SELECT table_name, pg_size_pretty(table_size) AS table_size, pg_size_pretty(indexes_size) AS indexes_size, pg_size_pretty(total_size) AS total_size, live_rows, dead_rows, inserted_rows, updated_rows, deleted_rows, last_vacuum_date, last_autovacuum_date, sequential_scans, sequential_scan_rows, index_scans, index_scan_rows ");
		query.append("FROM ( ");
			query.append("SELECT table_name, pg_table_size(table_name) AS table_size, pg_indexes_size(table_name) AS indexes_size, pg_total_relation_size(table_name) AS total_size, n_live_tup AS live_rows, n_dead_tup AS dead_rows, n_tup_ins AS inserted_rows, n_tup_upd AS updated_rows, n_tup_del AS deleted_rows, last_vacuum AS last_vacuum_date, last_autovacuum AS last_autovacuum_date, seq_scan AS sequential_scans, seq_tup_read AS sequential_scan_rows, idx_scan AS index_scans, idx_tup_fetch AS index_scan_rows ");
			query.append("FROM ( ");
				query.append("SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' ");
			query.append(") AS all_tables ");
			query.append("INNER JOIN pg_stat_user_tables ON pg_stat_user_tables.relname = all_tables.table_name ");
			query.append("ORDER BY total_size DESC ");
		query.append(") AS pretty_sizes");

		// execute query
		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Single-id wrapper over getUsers.
	 */
	static CachedResultSet getUser(Integer userID) throws SQLException
	{
		return getUsers(new Integer[] {userID});
	}

	/**
	 * Delegates to the name lookup, which ignores case.
	 */
	static CachedResultSet getUser(String userName) throws SQLException
	{
		return getUsers(new String[] {userName});
	}

	/**
	 * Lists the logs a user belongs to, by name, through logs_users.
	 */
	static CachedResultSet getUserLogs(Integer userID) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT " + LOGS + ".* FROM " + LOGS_USERS + " INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + LOGS_USERS + ".log_id WHERE " + LOGS_USERS + ".user_id = ? ORDER BY " + LOGS + ".log_name ASC");
			ps.setInt(1, userID);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Finds the user's logs by user name. Unlike getUsers(String[]), this compares user_name
	 * exactly, so case must match.
	 */
	static CachedResultSet getUserLogs(String userName) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement("SELECT " + LOGS + ".* FROM " + LOGS_USERS + " INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + LOGS_USERS + ".log_id INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + LOGS_USERS + ".user_id WHERE " + USERS + ".user_name = ? ORDER BY " + LOGS + ".log_name ASC");
			ps.setString(1, userName);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Returns the newest membership change for one user, with the id appended as text. With no
	 * memberships, MAX is NULL and the epoch is returned.
	 */
	static Timestamp getUserLogsModifiedDate(Integer userID) throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(" + LOGS_USERS + ".modified_date) AS \"max_date\" ");
		query.append("FROM " + LOGS_USERS + " ");
		query.append("WHERE user_id = " + userID);

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);

	}

	/**
	 * Returns all users ordered by last name and then first name.
	 */
	static CachedResultSet getUsers() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT * ");
		query.append("FROM " + USERS + " ");
		query.append("ORDER BY " + USERS + ".last_name ASC, " + USERS + ".first_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Looks up users by id through bound placeholders. The leading -1 keeps the list valid when
	 * the array is empty.
	 */
	static CachedResultSet getUsers(Integer[] userIDs) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT * ").
					append("FROM " + USERS + " ").
					append("WHERE " + USERS + ".user_id IN (-1, ").
					append(StringUtils.repeat("?", ", ", userIDs.length)).append(") ").
					append("ORDER BY user_id ASC").
				toString());

			for (int i = 0; i < userIDs.length; i++)
				ps.setInt(i + 1, userIDs[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Matches user names case-insensitively with lower() on both sides and sorts by user name.
	 */
	static CachedResultSet getUsers(String[] userNames) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			PreparedStatement ps = connection.prepareStatement(
				new StringBuilder().
					append("SELECT * ").
					append("FROM " + USERS + " ").
					append("WHERE lower(user_name) IN (").
					append(StringUtils.repeat("lower(?)", ", ", userNames.length)).append(") ").
					append("ORDER BY user_name ASC").
				toString());

			for (int i = 0; i < userNames.length; i++)
				ps.setString(i + 1, userNames[i]);

			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * Copies the user_id column of all users into an array sized by the cached row count, in
	 * ascending order.
	 */
	static Integer[] getUsersIDs() throws SQLException
	{
		// build query
		StringBuilder query = new StringBuilder();
		query.append("SELECT user_id ");
		query.append("FROM " + USERS + " ");
		query.append("ORDER BY user_id ASC");

		// execute query
		CachedResultSet rs = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		return rs.toArray("user_id", new Integer[rs.getRowCount()]);
	}

	/**
	 * Returns the newest modified_date of any user, or the epoch when the table is empty.
	 */
	static Timestamp getUsersModifiedDate() throws SQLException
	{
		StringBuilder query = new StringBuilder();
		query.append("SELECT MAX(" + USERS + ".modified_date) AS \"max_date\" ");
		query.append("FROM " + USERS);

		CachedResultSet resultSet = DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());

		if (resultSet.next())
			return ((resultSet.getString("max_date") != null)? resultSet.getTimestamp("max_date") : new Timestamp(0));
		else
			return new Timestamp(0);
	}

	/**
	 * Runs the same comment query as getEntriesComments under EXPLAIN ANALYZE. The statement
	 * really executes, and the rows returned are the plan lines with measured timings, not
	 * comments.
	 */
	static CachedResultSet testGetComments(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("EXPLAIN ANALYZE SELECT " + COMMENTS + ".entry_id, " + COMMENTS + ".comment_id, " + COMMENTS + ".creation_date, " + COMMENTS + ".modified_date, " + COMMENTS + ".text, " + COMMENTS + ".is_hidden ");
		query.append("FROM " + COMMENTS + " ");
		query.append("WHERE " + COMMENTS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + COMMENTS + ".entry_id DESC, " + COMMENTS + ".creation_date ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Runs an earlier form of the entry search under EXPLAIN ANALYZE to measure its plan. Its
	 * placeholders match the bindings below: 4 dates, 2 importance, log, category and user counts
	 * with their ids (user ids twice), 7 regex, limit and offset. lexeme is not used.
	 */
	static CachedResultSet testGetEntries(Timestamp startDate, Timestamp endDate, Integer[] logIDs, Integer[] categoryIDs, Integer[] userIDs, String regex, String lexeme, Boolean isImportant, Integer limit, Integer offset, String sorting) throws SQLException
	{
		Connection connection = DbServer.getPostgreSQLServer(DB_SERVER_NAME).getConnection(DB_ACCOUNT_NAME);

		try
		{
			// build query
			sorting = ((sorting != null) && (sorting.equalsIgnoreCase("DESC") || sorting.equalsIgnoreCase("ASC")))? sorting : "DESC";
			sorting = ((sorting != null) && (sorting.equalsIgnoreCase("DESC") || sorting.equalsIgnoreCase("ASC")))? sorting : "DESC";
			StringBuilder query = new StringBuilder(new StringBuilder().
				append("EXPLAIN ANALYZE SELECT COUNT(*) OVER() AS \"count\", * ").
				append("FROM " + ENTRIES + " ").
				// filter by creation date
				append("WHERE (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date >= ? ELSE true END) ").
				append("AND (CASE WHEN ?::timestamp with time zone IS NOT NULL THEN creation_date < ? ELSE true END) ").
				// filter by importance
				append("AND (CASE WHEN ?::boolean IS NOT NULL THEN is_important = ? ELSE true END) ").
				// filter by log ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_LOGS + " WHERE log_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", logIDs.length)).
				append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by category ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(SELECT entry_id FROM " + ENTRIES_CATEGORIES + " WHERE category_id = ANY(ARRAY[").
					append(StringUtils.repeat("?", ", ", categoryIDs.length)).
				append("]::integer[]) GROUP BY entry_id))::integer[]) ELSE true END) ").
				// filter by user ids
				append("AND (CASE WHEN ?::integer > 0 THEN entry_id = ANY((SELECT ARRAY(").
					// from entry users
					append("SELECT entry_id FROM " + ENTRIES_USERS + " WHERE user_id = ANY(ARRAY[").
						append(StringUtils.repeat("?", ", ", userIDs.length)).
					append("]::integer[]) ").
					// from comments
					append("UNION ").
					append("SELECT entry_id FROM " + COMMENTS + " ").
					append("INNER JOIN " + COMMENTS_USERS + " ON " + COMMENTS_USERS + ".comment_id = " + COMMENTS + ".comment_id ").
					append("WHERE user_id = ANY(ARRAY[").
						append(StringUtils.repeat("?", ", ", userIDs.length)).
					append("]::integer[]) ").
				append("))::integer[]) ELSE true END) ").
				// filter by regex
				append("AND (CASE WHEN ?::text IS NOT NULL THEN ").
					// from entry text
					append("entry_id IN (SELECT entry_id FROM " + ENTRIES + " WHERE text ~* ? GROUP BY entry_id) ").
					// from comment text
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " WHERE text ~* ? GROUP BY entry_id) ").
					// from file captions linked directly to entries
					append("OR entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked directly to entries
					append("OR entry_id IN (SELECT entry_id FROM " + ENTRIES_FILES + " INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + ENTRIES_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
					// from file captions linked to comments
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id WHERE caption ~* ? GROUP BY entry_id) ").
					// from file names to files linked to comments
					append("OR entry_id IN (SELECT entry_id FROM " + COMMENTS + " INNER JOIN " + COMMENTS_FILES + " ON " + COMMENTS_FILES + ".comment_id = " + COMMENTS + ".comment_id INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + COMMENTS_FILES + ".file_id WHERE file_name ~* ? GROUP BY entry_id) ").
				append("ELSE true END) ").
				// order results
				append("ORDER BY entry_id ").append(sorting).append(" ").
				// limit returned entries
				append("LIMIT ? OFFSET ?").
			toString());

			// create prepared statement
			PreparedStatement ps = connection.prepareStatement(query.toString());

			// bind parameters
			int x = 1;
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, startDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setTimestamp(x++, endDate, Calendar.getInstance());
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			ps.setObject(x++, isImportant, Types.BOOLEAN);
			// Each count is bound right before its own ids. A count of 0 switches that filter off
			// through ELSE true.
			ps.setInt(x++, logIDs.length);
			for (int i = 0; i < logIDs.length; i++)
				ps.setInt(x++, logIDs[i]);
			ps.setInt(x++, categoryIDs.length);
			for (int i = 0; i < categoryIDs.length; i++)
				ps.setInt(x++, categoryIDs[i]);
			ps.setInt(x++, userIDs.length);
			for (int i = 0; i < userIDs.length; i++)
				ps.setInt(x++, userIDs[i]);
			// The second user-id pass fills the comments half of the UNION, as in the main search.
			for (int i = 0; i < userIDs.length; i++)
				ps.setInt(x++, userIDs[i]);
			// Seven regex bindings: the null check plus six ~* matches, because this form does not
			// search subjects.
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setString(x++, regex);
			ps.setObject(x++, limit, Types.INTEGER);
			ps.setObject(x++, offset, Types.INTEGER);

			// return results
			return DbServer.getPostgreSQLCachedResultSet(ps.executeQuery());
		}

		finally
		{
			connection.close();
		}
	}

	/**
	 * EXPLAIN ANALYZE version of getEntriesCategories, returning the executed plan with timings
	 * for the same query.
	 */
	static CachedResultSet testGetEntriesCategories(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("EXPLAIN ANALYZE SELECT " + ENTRIES_CATEGORIES + ".entry_id, " + CATEGORIES + ".category_id, " + CATEGORIES + ".category_name ");
		query.append("FROM " + ENTRIES_CATEGORIES + " ");
		query.append("INNER JOIN " + CATEGORIES + " ON " + CATEGORIES + ".category_id = " + ENTRIES_CATEGORIES + ".category_id ");
		query.append("WHERE " + ENTRIES_CATEGORIES + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_CATEGORIES + ".entry_id DESC, " + CATEGORIES + ".category_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * EXPLAIN ANALYZE version of the entry files query, ordered by file_id instead of the stored
	 * ordering.
	 */
	static CachedResultSet testGetEntriesFiles(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("EXPLAIN ANALYZE SELECT " + ENTRIES_FILES + ".entry_id, " + FILES + ".file_id, " + FILES + ".file_name, " + FILES + ".mime_type, " + FILES + ".size, " + ENTRIES_FILES + ".caption ");
		query.append("FROM " + ENTRIES_FILES + " ");
		query.append("INNER JOIN " + FILES + " ON " + FILES + ".file_id = " + ENTRIES_FILES + ".file_id ");
		query.append("WHERE " + ENTRIES_FILES + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_FILES + ".entry_id DESC, " + FILES + ".file_id ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * EXPLAIN ANALYZE version of getEntriesLogs, with the same literal -1 list and sorting.
	 */
	static CachedResultSet testGetEntriesLogs(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("EXPLAIN ANALYZE SELECT " + ENTRIES_LOGS + ".entry_id, " + LOGS + ".log_id, " + LOGS + ".log_name ");
		query.append("FROM " + ENTRIES_LOGS + " ");
		query.append("INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id ");
		query.append("WHERE " + ENTRIES_LOGS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_LOGS + ".entry_id DESC, " + LOGS + ".log_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * EXPLAIN ANALYZE version of an entry users query that selects only ids, names and is_author,
	 * and sorts by name without the author-last key.
	 */
	static CachedResultSet testGetEntriesUsers(Integer[] entryIDs) throws SQLException
	{
		// create query
		StringBuilder query = new StringBuilder();
		query.append("EXPLAIN ANALYZE SELECT " + ENTRIES_USERS + ".entry_id, " + ENTRIES_USERS + ".user_id, " + USERS + ".user_name, " + USERS + ".last_name, " + USERS + ".first_name, " + ENTRIES_USERS + ".is_author ");
		query.append("FROM " + ENTRIES_USERS + " ");
		query.append("INNER JOIN " + USERS + " ON " + USERS + ".user_id = " + ENTRIES_USERS + ".user_id ");
		query.append("WHERE " + ENTRIES_USERS + ".entry_id IN (-1");

		for (Integer entryID : entryIDs)
			query.append(", " + entryID);

		query.append(") ");
		query.append("ORDER BY " + ENTRIES_USERS + ".entry_id DESC, " + USERS + ".last_name ASC, " + USERS + ".first_name ASC");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}

	/**
	 * Measures a refinement count that combines two id sets. Every log link of refinementEntryIDs
	 * contributes a row, and each distinct log among entryIDs contributes exactly one more row.
	 * COUNT(*) - 1 removes that extra row, so for logs in entryIDs the count equals their links
	 * from refinementEntryIDs. For example, a log used by entryIDs and by 4 refinement entries
	 * gives 4, and one used only by entryIDs gives 0.
	 */
	static CachedResultSet testGetRefinementLogs(Integer[] refinementEntryIDs, Integer[] entryIDs) throws SQLException
	{
		StringBuilder query = new StringBuilder();

		// The outer query groups the union by log name and description, ranks by the adjusted
		// count, and keeps the top 15 rows.
		query.append("EXPLAIN ANALYZE SELECT log_name, description, COUNT(*) - 1 AS \"count\" FROM (");
		query.append("SELECT " + LOGS + ".log_name, " + LOGS + ".description FROM " + ENTRIES_LOGS + " INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id WHERE " + ENTRIES_LOGS + ".entry_id IN (-1");
		for (Integer refinementEntryID : refinementEntryIDs)
			query.append(", " + refinementEntryID);
		query.append(") ");
		query.append("UNION ALL ");
		query.append("SELECT DISTINCT " + LOGS + ".log_name, " + LOGS + ".description FROM " + ENTRIES_LOGS + " INNER JOIN " + LOGS + " ON " + LOGS + ".log_id = " + ENTRIES_LOGS + ".log_id WHERE " + ENTRIES_LOGS + ".entry_id IN (-1");
		for (Integer entryID : entryIDs)
			query.append(", " + entryID);
		query.append(")) log_names ");
		query.append("GROUP BY log_name, description ORDER BY \"count\" DESC, log_name ASC LIMIT 15");

		return DbServer.getPostgreSQLServer(DB_SERVER_NAME).executeQuery(DB_ACCOUNT_NAME, query.toString());
	}
}
