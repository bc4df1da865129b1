package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

//--------------------------------------------------------------------------------------
public class ElogDataBase implements DbServer.Constants
{
    /**
     * Static data-access methods for the elog PostgreSQL database. Each public method opens its
     * own connection and closes it in a finally block. The private editEntry* helpers run on the
     * caller's connection and never commit or close it, so the caller decides the transaction.
     */
    private static final Logger logger = Logger.getLogger(ElogDataBase.class.getName());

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
}
//--------------------------------------------------------------------------------------
