package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Writes elog entries and filters through JDBC. Multi-step entry writes run on one connection with
 * auto-commit off, so the entry row and its link rows are committed or rolled back together.
 */
public class ElogDataBase implements DbServer.Constants
{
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
	
}
