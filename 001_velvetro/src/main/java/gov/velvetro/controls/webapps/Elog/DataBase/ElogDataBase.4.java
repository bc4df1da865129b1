package gov.velvetro.controls.webapps.Elog.DataBase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers over the "elog" PostgreSQL database. Each public method opens its own connection
 * and closes it in finally, so no connection outlives a call. Methods that write several tables
 * turn autocommit off and commit once at the end.
 */
public class ElogDataBase implements DbServer.Constants {private static final Logger logger=Logger.getLogger(ElogDataBase.class.getName());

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

}
