package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * Query helpers for the "elog" PostgreSQL database, each opening its own connection per call.
 */
public class ElogDataBase implements DbServer.Constants
{
   private static final Logger logger = Logger.getLogger(ElogDataBase.class.getName());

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
}
