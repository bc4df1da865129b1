/*
 * Turns the rows of a JDBC result set into Elog model objects: users, logs, the three filter
 * kinds, files, categories, comments, entries, and subject strings. The constructor records the
 * result's column labels once. Each to... method then walks the cursor forward with next() and
 * builds one object per row. It calls a setter only when hasColumn finds the matching label, so
 * one converter serves queries that select any subset of columns. The single-object variants run
 * the array variant and keep its first element. Because the cursor is shared, each conversion
 * consumes the rows it reads.
 */
package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class for ResultSet
 */
public class ElogResultSet {
	/**
	 * The wrapped JDBC cursor. Every getter reads from its current row, and every to... loop
	 * advances it, so this instance carries position state from one call to the next.
	 */
	private ResultSet resultSet;
	
	/**
	 * Column labels in select-list order, captured once by the constructor and never refreshed.
	 * hasColumn compares with String.equals, so matching is case-sensitive and goes by label. A
	 * column renamed with AS in the SQL must be matched by its alias.
	 */
	private List<String> columnNames = new ArrayList<String>();
	
	/**
	 * With a null result set, no labels are recorded and hasColumn returns false for every name.
	 * Otherwise the metadata is read here, before any row is visited.
	 */
	public ElogResultSet(ResultSet resultSet) throws SQLException {
		this.resultSet = resultSet;
		if (resultSet != null) {
			ResultSetMetaData metadata = resultSet.getMetaData();
			// JDBC column indexes run from 1 through getColumnCount inclusive. For a three-column
			// select, labels 1, 2 and 3 land at list positions 0, 1 and 2.
			for (int columnIndex = 1; columnIndex <= metadata.getColumnCount(); columnIndex++) {
				columnNames.add(metadata.getColumnLabel(columnIndex));
			}
		}
	}
	
	/**
	 * Reads every remaining row through toUsers and returns the first user, or null when no rows
	 * remain. Afterwards the cursor sits past the last row, so a second call on the same instance
	 * returns null.
	 */
	public ElogUser toUser() throws SQLException {
		ElogUser[] objects = toUsers();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * Builds one ElogUser per remaining row and leaves fields untouched when their column is
	 * absent. For example, a two-row query selecting only user_id and user_name yields an array of
	 * length 2 with just the id and name set on each. An empty result gives an empty array, not
	 * null.
	 */
	public ElogUser[] toUsers() throws SQLException {
		List<ElogUser> objects = new ArrayList<ElogUser>();
		while (next()) {
			ElogUser object = new ElogUser();
			// getInteger goes through getInt, so a SQL NULL id arrives here as 0, not null.
			if (hasColumn("user_id")) object.setId(getInteger("user_id"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("user_name")) object.setName(getString("user_name"));
			if (hasColumn("fnal_id")) object.setFnalId(getString("fnal_id"));
			if (hasColumn("first_name")) object.setFirstName(getString("first_name"));
			if (hasColumn("middle_initial")) object.setMiddleInitial(getString("middle_initial"));
			if (hasColumn("last_name")) object.setLastName(getString("last_name"));
			if (hasColumn("nick_name")) object.setNickName(getString("nick_name"));
			if (hasColumn("email_address")) object.setEmailAddress(getString("email_address"));
			if (hasColumn("sms_address")) object.setSMSAddress(getString("sms_address"));
			if (hasColumn("affiliation")) object.setAffiliation(getString("affiliation"));
			if (hasColumn("admin_level")) object.setAdminLevel(getInteger("admin_level"));
			// getBoolean collapses a SQL NULL to false, so a NULL flag cannot be told apart from a
			// stored false.
			if (hasColumn("is_program")) object.setIsProgram(getBoolean("is_program"));
			if (hasColumn("is_active")) object.setIsActive(getBoolean("is_active"));
			objects.add(object);
		}
		return objects.toArray(new ElogUser[objects.size()]);
	}
	
	/**
	 * Adds one element per row when a subject column is present, including null elements for SQL
	 * NULL values. Without that column, the loop still walks every row and returns an empty array.
	 */
	public String[] toSubjects() throws SQLException {
		List<String> values = new ArrayList<String>();
		while (next()) {
			if (hasColumn("subject")) values.add(getString("subject"));
		}
		return values.toArray(new String[values.size()]);
	}
	
	public ElogLog toLog() throws SQLException {
		ElogLog[] objects = toLogs();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * Same row-by-row pattern as toUsers. The description column name is shared with toCategories,
	 * so a query can feed either converter.
	 */
	public ElogLog[] toLogs() throws SQLException {
		List<ElogLog> objects = new ArrayList<ElogLog>();
		while (next()) {
			ElogLog object = new ElogLog();
			if (hasColumn("log_id")) object.setId(getInteger("log_id"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("log_name")) object.setName(getString("log_name"));
			if (hasColumn("description")) object.setDescription(getString("description"));
			if (hasColumn("is_active")) object.setIsActive(getBoolean("is_active"));
			objects.add(object);
		}
		return objects.toArray(new ElogLog[objects.size()]);
	}
	
	public ElogSubscriptionFilter toSubscriptionFilter() throws SQLException {
		ElogSubscriptionFilter[] objects = toSubscriptionFilters();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * The columns from filter_id through maximum_modified_date are mapped identically in
	 * toClientFilters and toFilters. This converter adds notification and recheck fields after
	 * them. Renaming a shared column means editing all three methods.
	 */
	public ElogSubscriptionFilter[] toSubscriptionFilters() throws SQLException {
		List<ElogSubscriptionFilter> objects = new ArrayList<ElogSubscriptionFilter>();
		while (next()) {
			ElogSubscriptionFilter object = new ElogSubscriptionFilter();
			if (hasColumn("filter_id")) object.setId(getInteger("filter_id"));
			if (hasColumn("filter_name")) object.setName(getString("filter_name"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("is_active")) object.setIsActive(getBoolean("is_active"));
			if (hasColumn("sorting_field")) object.setSortingField(getString("sorting_field"));
			if (hasColumn("sorting_direction")) object.setSortingDirection(getString("sorting_direction"));
			if (hasColumn("search_string")) object.setSearchString(getString("search_string"));
			// getObject with Long.class keeps a SQL NULL as null, where getLong would give 0. An
			// unset date index therefore stays distinct from an index of 0.
			if (hasColumn("date_index")) object.setDateIndex(getResultSet().getObject("date_index", Long.class));
			if (hasColumn("date_span")) object.setDateSpan(getString("date_span"));
			if (hasColumn("is_search_case_sensitive")) object.setIsSearchCaseSensitive(getBoolean("is_search_case_sensitive"));
			if (hasColumn("is_search_regex")) object.setIsSearchRegex(getBoolean("is_search_regex"));
			if (hasColumn("do_search_entries")) object.setDoSearchEntries(getBoolean("do_search_entries"));
			if (hasColumn("do_search_comments")) object.setDoSearchComments(getBoolean("do_search_comments"));
			if (hasColumn("do_search_files")) object.setDoSearchFiles(getBoolean("do_search_files"));
			// These five flags use getObject with Boolean.class, so null, true and false stay
			// three distinct values. The getBoolean calls around them would turn NULL into false.
			if (hasColumn("is_important")) object.setIsImportant(getResultSet().getObject("is_important", Boolean.class));
			if (hasColumn("is_hidden")) object.setIsHidden(getResultSet().getObject("is_hidden", Boolean.class));
			if (hasColumn("is_imported")) object.setIsImported(getResultSet().getObject("is_imported", Boolean.class));
			if (hasColumn("is_saved")) object.setIsSaved(getResultSet().getObject("is_saved", Boolean.class));
			if (hasColumn("is_memo")) object.setIsMemo(getResultSet().getObject("is_memo", Boolean.class));
			// Limit and offset go through getInt, so NULL becomes 0. The entry and comment id
			// bounds just below use getObject and keep null.
			if (hasColumn("entry_limit")) object.setEntryLimit(getInteger("entry_limit"));
			if (hasColumn("entry_offset")) object.setEntryOffset(getInteger("entry_offset"));
			if (hasColumn("minimum_entry_id")) object.setMinimumEntryId(getResultSet().getObject("minimum_entry_id", Integer.class));
			if (hasColumn("maximum_entry_id")) object.setMaximumEntryId(getResultSet().getObject("maximum_entry_id", Integer.class));
			if (hasColumn("minimum_comment_id")) object.setMinimumCommentId(getResultSet().getObject("minimum_comment_id", Integer.class));
			if (hasColumn("maximum_comment_id")) object.setMaximumCommentId(getResultSet().getObject("maximum_comment_id", Integer.class));
			// Timestamps come back null for SQL NULL, so unset date bounds stay null on the
			// filter.
			if (hasColumn("start_date")) object.setStartDate(getTimestamp("start_date"));
			if (hasColumn("end_date")) object.setEndDate(getTimestamp("end_date"));
			if (hasColumn("minimum_creation_date")) object.setMinimumCreationDate(getTimestamp("minimum_creation_date"));
			if (hasColumn("maximum_creation_date")) object.setMaximumCreationDate(getTimestamp("maximum_creation_date"));
			if (hasColumn("minimum_modified_date")) object.setMinimumModifiedDate(getTimestamp("minimum_modified_date"));
			if (hasColumn("maximum_modified_date")) object.setMaximumModifiedDate(getTimestamp("maximum_modified_date"));
			if (hasColumn("maximum_modified_date")) object.setMaximumModifiedDate(getTimestamp("maximum_modified_date"));
			if (hasColumn("do_include_modified")) object.setDoIncludeModified(getBoolean("do_include_modified"));
			if (hasColumn("do_sms_notification")) object.setDoSMSNotification(getBoolean("do_sms_notification"));
			if (hasColumn("do_immediate_notification")) object.setDoImmediateNotification(getBoolean("do_immediate_notification"));
			// A NULL recheck interval becomes 0 through getInt.
			if (hasColumn("recheck_interval")) object.setRecheckInterval(getInteger("recheck_interval"));
			objects.add(object);
		}
		return objects.toArray(new ElogSubscriptionFilter[objects.size()]);
	}
	
	public ElogClientFilter toClientFilter() throws SQLException {
		ElogClientFilter[] objects = toClientFilters();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * Shares the filter column mapping with toSubscriptionFilters and toFilters, then adds display
	 * settings: thumbnails, auto update, collapsing, hidden panels and infinite scroll.
	 */
	public ElogClientFilter[] toClientFilters() throws SQLException {
		List<ElogClientFilter> objects = new ArrayList<ElogClientFilter>();
		while (next()) {
			ElogClientFilter object = new ElogClientFilter();
			if (hasColumn("filter_id")) object.setId(getInteger("filter_id"));
			if (hasColumn("filter_name")) object.setName(getString("filter_name"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("is_active")) object.setIsActive(getBoolean("is_active"));
			if (hasColumn("sorting_field")) object.setSortingField(getString("sorting_field"));
			if (hasColumn("sorting_direction")) object.setSortingDirection(getString("sorting_direction"));
			if (hasColumn("search_string")) object.setSearchString(getString("search_string"));
			if (hasColumn("date_index")) object.setDateIndex(getResultSet().getObject("date_index", Long.class));
			if (hasColumn("date_span")) object.setDateSpan(getString("date_span"));
			if (hasColumn("is_search_case_sensitive")) object.setIsSearchCaseSensitive(getBoolean("is_search_case_sensitive"));
			if (hasColumn("is_search_regex")) object.setIsSearchRegex(getBoolean("is_search_regex"));
			if (hasColumn("do_search_entries")) object.setDoSearchEntries(getBoolean("do_search_entries"));
			if (hasColumn("do_search_comments")) object.setDoSearchComments(getBoolean("do_search_comments"));
			if (hasColumn("do_search_files")) object.setDoSearchFiles(getBoolean("do_search_files"));
			if (hasColumn("is_important")) object.setIsImportant(getResultSet().getObject("is_important", Boolean.class));
			if (hasColumn("is_hidden")) object.setIsHidden(getResultSet().getObject("is_hidden", Boolean.class));
			if (hasColumn("is_imported")) object.setIsImported(getResultSet().getObject("is_imported", Boolean.class));
			if (hasColumn("is_saved")) object.setIsSaved(getResultSet().getObject("is_saved", Boolean.class));
			if (hasColumn("is_memo")) object.setIsMemo(getResultSet().getObject("is_memo", Boolean.class));
			if (hasColumn("entry_limit")) object.setEntryLimit(getInteger("entry_limit"));
			if (hasColumn("entry_offset")) object.setEntryOffset(getInteger("entry_offset"));
			if (hasColumn("minimum_entry_id")) object.setMinimumEntryId(getResultSet().getObject("minimum_entry_id", Integer.class));
			if (hasColumn("maximum_entry_id")) object.setMaximumEntryId(getResultSet().getObject("maximum_entry_id", Integer.class));
			if (hasColumn("minimum_comment_id")) object.setMinimumCommentId(getResultSet().getObject("minimum_comment_id", Integer.class));
			if (hasColumn("maximum_comment_id")) object.setMaximumCommentId(getResultSet().getObject("maximum_comment_id", Integer.class));
			if (hasColumn("start_date")) object.setStartDate(getTimestamp("start_date"));
			if (hasColumn("end_date")) object.setEndDate(getTimestamp("end_date"));
			if (hasColumn("minimum_creation_date")) object.setMinimumCreationDate(getTimestamp("minimum_creation_date"));
			if (hasColumn("maximum_creation_date")) object.setMaximumCreationDate(getTimestamp("maximum_creation_date"));
			if (hasColumn("minimum_modified_date")) object.setMinimumModifiedDate(getTimestamp("minimum_modified_date"));
			if (hasColumn("maximum_modified_date")) object.setMaximumModifiedDate(getTimestamp("maximum_modified_date"));
			if (hasColumn("maximum_modified_date")) object.setMaximumModifiedDate(getTimestamp("maximum_modified_date"));
			if (hasColumn("display_thumbnails")) object.setDisplayThumbnails(getBoolean("display_thumbnails"));
			// getDouble maps a SQL NULL scale to 0.0.
			if (hasColumn("thumbnail_scale")) object.setThumbnailScale(getDouble("thumbnail_scale"));
			if (hasColumn("thumbnail_quality")) object.setThumbnailQuality(getInteger("thumbnail_quality"));
			if (hasColumn("is_auto_update")) object.setIsAutoUpdate(getBoolean("is_auto_update"));
			if (hasColumn("do_collapse_entries")) object.setDoCollapseEntries(getBoolean("do_collapse_entries"));
			if (hasColumn("do_hide_top")) object.setDoHideTop(getBoolean("do_hide_top"));
			if (hasColumn("do_hide_left")) object.setDoHideLeft(getBoolean("do_hide_left"));
			if (hasColumn("do_hide_right")) object.setDoHideRight(getBoolean("do_hide_right"));
			if (hasColumn("do_infinite_scroll")) object.setDoInfiniteScroll(getBoolean("do_infinite_scroll"));
			objects.add(object);
		}
		return objects.toArray(new ElogClientFilter[objects.size()]);
	}
	
	public ElogFilter toFilter() throws SQLException {
		ElogFilter[] objects = toFilters();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * Maps only the filter columns common to all three filter converters, with no notification or
	 * display fields.
	 */
	public ElogFilter[] toFilters() throws SQLException {
		List<ElogFilter> objects = new ArrayList<ElogFilter>();
		while (next()) {
			ElogFilter object = new ElogFilter();
			if (hasColumn("filter_id")) object.setId(getInteger("filter_id"));
			if (hasColumn("filter_name")) object.setName(getString("filter_name"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("is_active")) object.setIsActive(getBoolean("is_active"));
			if (hasColumn("sorting_field")) object.setSortingField(getString("sorting_field"));
			if (hasColumn("sorting_direction")) object.setSortingDirection(getString("sorting_direction"));
			if (hasColumn("search_string")) object.setSearchString(getString("search_string"));
			if (hasColumn("date_index")) object.setDateIndex(getResultSet().getObject("date_index", Long.class));
			if (hasColumn("date_span")) object.setDateSpan(getString("date_span"));
			if (hasColumn("is_search_case_sensitive")) object.setIsSearchCaseSensitive(getBoolean("is_search_case_sensitive"));
			if (hasColumn("is_search_regex")) object.setIsSearchRegex(getBoolean("is_search_regex"));
			if (hasColumn("do_search_entries")) object.setDoSearchEntries(getBoolean("do_search_entries"));
			if (hasColumn("do_search_comments")) object.setDoSearchComments(getBoolean("do_search_comments"));
			if (hasColumn("do_search_files")) object.setDoSearchFiles(getBoolean("do_search_files"));
			if (hasColumn("is_important")) object.setIsImportant(getResultSet().getObject("is_important", Boolean.class));
			if (hasColumn("is_hidden")) object.setIsHidden(getResultSet().getObject("is_hidden", Boolean.class));
			if (hasColumn("is_imported")) object.setIsImported(getResultSet().getObject("is_imported", Boolean.class));
			if (hasColumn("is_saved")) object.setIsSaved(getResultSet().getObject("is_saved", Boolean.class));
			if (hasColumn("is_memo")) object.setIsMemo(getResultSet().getObject("is_memo", Boolean.class));
			if (hasColumn("entry_limit")) object.setEntryLimit(getInteger("entry_limit"));
			if (hasColumn("entry_offset")) object.setEntryOffset(getInteger("entry_offset"));
			if (hasColumn("minimum_entry_id")) object.setMinimumEntryId(getResultSet().getObject("minimum_entry_id", Integer.class));
			if (hasColumn("maximum_entry_id")) object.setMaximumEntryId(getResultSet().getObject("maximum_entry_id", Integer.class));
			if (hasColumn("minimum_comment_id")) object.setMinimumCommentId(getResultSet().getObject("minimum_comment_id", Integer.class));
			if (hasColumn("maximum_comment_id")) object.setMaximumCommentId(getResultSet().getObject("maximum_comment_id", Integer.class));
			if (hasColumn("start_date")) object.setStartDate(getTimestamp("start_date"));
			if (hasColumn("end_date")) object.setEndDate(getTimestamp("end_date"));
			if (hasColumn("minimum_creation_date")) object.setMinimumCreationDate(getTimestamp("minimum_creation_date"));
			if (hasColumn("maximum_creation_date")) object.setMaximumCreationDate(getTimestamp("maximum_creation_date"));
			if (hasColumn("minimum_modified_date")) object.setMinimumModifiedDate(getTimestamp("minimum_modified_date"));
			if (hasColumn("maximum_modified_date")) object.setMaximumModifiedDate(getTimestamp("maximum_modified_date"));
			if (hasColumn("maximum_modified_date")) object.setMaximumModifiedDate(getTimestamp("maximum_modified_date"));
			objects.add(object);
		}
		return objects.toArray(new ElogFilter[objects.size()]);
	}
	
	public ElogFile toFile() throws SQLException {
		ElogFile[] objects = toFiles();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * When the file column is selected, getBytes loads each row's whole content into memory, and
	 * every row's bytes are held in the returned array at once. A query that omits that column
	 * returns file metadata only and leaves the bytes untouched.
	 */
	public ElogFile[] toFiles() throws SQLException {
		List<ElogFile> objects = new ArrayList<ElogFile>();
		while (next()) {
			ElogFile object = new ElogFile();
			if (hasColumn("file_id")) object.setId(getInteger("file_id"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("file_name")) object.setName(getString("file_name"));
			if (hasColumn("mime_type")) object.setMimeType(getString("mime_type"));
			if (hasColumn("caption")) object.setCaption(getString("caption"));
			if (hasColumn("file")) object.setBytes(getBytes("file"));
			// Size and ordering go through getInt, so NULL values become 0.
			if (hasColumn("size")) object.setSize(getInteger("size"));
			if (hasColumn("ordering")) object.setOrdering(getInteger("ordering"));
			objects.add(object);
		}
		return objects.toArray(new ElogFile[objects.size()]);
	}
	
	public ElogCategory toCategory() throws SQLException {
		ElogCategory[] objects = toCategories();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * Same pattern. is_shared and is_active both pass through getBoolean, so NULL reads as false.
	 */
	public ElogCategory[] toCategories() throws SQLException {
		List<ElogCategory> objects = new ArrayList<ElogCategory>();
		while (next()) {
			ElogCategory object = new ElogCategory();
			if (hasColumn("category_id")) object.setId(getInteger("category_id"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("category_name")) object.setName(getString("category_name"));
			if (hasColumn("description")) object.setDescription(getString("description"));
			if (hasColumn("is_active")) object.setIsActive(getBoolean("is_active"));
			if (hasColumn("is_shared")) object.setIsShared(getBoolean("is_shared"));
			objects.add(object);
		}
		return objects.toArray(new ElogCategory[objects.size()]);
	}
	
	public ElogComment toComment() throws SQLException {
		ElogComment[] objects = toComments();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * Unlike the filter converters, the hidden and imported flags here use getBoolean, so NULL
	 * becomes false.
	 */
	public ElogComment[] toComments() throws SQLException {
		List<ElogComment> objects = new ArrayList<ElogComment>();
		while (next()) {
			ElogComment object = new ElogComment();
			if (hasColumn("comment_id")) object.setId(getInteger("comment_id"));
			if (hasColumn("entry_id")) object.setEntryId(getInteger("entry_id"));
			if (hasColumn("creation_date")) object.setCreationDate(getTimestamp("creation_date"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("text")) object.setText(getString("text"));
			if (hasColumn("is_hidden")) object.setIsHidden(getBoolean("is_hidden"));
			if (hasColumn("is_imported")) object.setIsImported(getBoolean("is_imported"));
			objects.add(object);
		}
		return objects.toArray(new ElogComment[objects.size()]);
	}

	public ElogEntry toEntry() throws SQLException {
		ElogEntry[] objects = toEntries();
		return (objects != null && objects.length > 0) ? objects[0] : null;
	}
	
	/**
	 * All four entry flags use getBoolean, so NULL reads as false. This differs from the nullable
	 * Boolean handling of the same column names in the filter converters.
	 */
	public ElogEntry[] toEntries() throws SQLException {
		List<ElogEntry> objects = new ArrayList<ElogEntry>();
		while (next()) {
			ElogEntry object = new ElogEntry();
			if (hasColumn("entry_id")) object.setId(getInteger("entry_id"));
			if (hasColumn("creation_date")) object.setCreationDate(getTimestamp("creation_date"));
			if (hasColumn("modified_date")) object.setModifiedDate(getTimestamp("modified_date"));
			if (hasColumn("text")) object.setText(getString("text"));
			if (hasColumn("subject")) object.setSubject(getString("subject"));
			if (hasColumn("is_important")) object.setIsImportant(getBoolean("is_important"));
			if (hasColumn("is_hidden")) object.setIsHidden(getBoolean("is_hidden"));
			if (hasColumn("is_imported")) object.setIsImported(getBoolean("is_imported"));
			if (hasColumn("is_memo")) object.setIsMemo(getBoolean("is_memo"));
			objects.add(object);
		}
		return objects.toArray(new ElogEntry[objects.size()]);
	}
	
	/**
	 * Returns false once the cursor moves past the last row. Every to... loop stops on that value.
	 */
	public Boolean next() throws SQLException {
		return getResultSet().next();
	}
	
	/**
	 * Moves the cursor back to the first row. JDBC throws SQLException on a forward-only result
	 * set. Every to... loop calls next() before reading, so a conversion started right after
	 * first() begins with the second row.
	 */
	public Boolean first() throws SQLException {
		return getResultSet().first();
	}

	/**
	 * Linear, case-sensitive lookup in the label list captured at construction. Converters call it
	 * once per field per row.
	 */
	public Boolean hasColumn(String columnName) {
		return getColumnNames().contains(columnName);
	}
	
	/**
	 * Returns null for SQL NULL, unlike the numeric and boolean getters below.
	 */
	public String getString(String columnName) throws SQLException {
		return getResultSet().getString(columnName);
	}
	
	/**
	 * Boxes the primitive result, so the value is never null; SQL NULL comes back as false.
	 */
	public Boolean getBoolean(String columnName) throws SQLException {
		return getResultSet().getBoolean(columnName);
	}
	
	/**
	 * Boxes the int from getInt, so the result is never null; SQL NULL comes back as 0. Callers
	 * needing null use getObject with Integer.class, as the filter converters do.
	 */
	public Integer getInteger(String columnName) throws SQLException {
		return getResultSet().getInt(columnName);
	}
	
	/**
	 * Same as getInteger but 64-bit; SQL NULL comes back as 0.
	 */
	public Long getLong(String columnName) throws SQLException {
		return getResultSet().getLong(columnName);
	}
	
	/**
	 * SQL NULL comes back as 0.0.
	 */
	public Double getDouble(String columnName) throws SQLException {
		return getResultSet().getDouble(columnName);
	}
	
	/**
	 * Returns null for SQL NULL; otherwise the column's full contents as a byte array.
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		return getResultSet().getBytes(columnName);
	}
	
	/**
	 * Returns null for SQL NULL.
	 */
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getResultSet().getTimestamp(columnName);
	}
	
	/**
	 * Every read and cursor move in this class goes through this accessor.
	 */
	private ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * Hands out the same list instance the class uses, not a copy. Adding or removing entries
	 * changes what hasColumn, and therefore every converter, sees.
	 */
	public List<String> getColumnNames() {
		return columnNames;
	}
}
