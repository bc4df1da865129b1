package gov.velvetro.controls.webapps.Elog.DataBase;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Static lookups that fetch the logs, categories, users, files, subjects,
 * entry ids and comment ids attached to one or more elog filters, using the
 * logic operator given for each query.
 */
public class ElogDataBase implements DbServer.Constants
{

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
