package gov.velvetro.controls.webapps.Elog.DataBase;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Static data-access helpers for the elog PostgreSQL database. Each public method opens its own
 * "elog" connection and closes it in a finally block, so callers never manage connections.
 */
public class ElogDataBase implements DbServer.Constants
{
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

}
