package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;

/**
 * Static facade over ElogDataBase. It assembles entries, comments, users and filters from separate
 * queries and removes hidden entries and comments that the requesting user may not see.
 */
public class ElogApiServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private ArrayList<String> FILE_EXTENSIONS;
    private String FILE_EXTENSIONS_REGEX;

    private final static Logger logger = Logger.getLogger(ElogApiServlet.class.getName());

    private ElogConfiguration configuration;

    public static ElogCategory[] getAllCategories() throws SQLException {
        return ElogDataBase.getAllCategories();
    }

    public static ElogLog[] getAllLogs() throws SQLException {
        return ElogDataBase.getAllLogs();
    }

    public static String[] getAllEntriesSubjects() throws SQLException {
        return ElogDataBase.getAllEntriesSubjects();
    }

    /**
     * At least one of the two arrays must be non-empty. Whenever logIds is non-null it is used and
     * logNames is ignored.
     */
    public static ElogCategory[] getLogsCategories(Integer[] logIds, String[] logNames) throws SQLException, ElogInvalidInputException {
        if ((logIds != null && logIds.length != 0) || (logNames != null && logNames.length != 0)) {
            if (logIds != null) {
                return ElogDataBase.getLogsCategories(logIds);
            } else {
                return ElogDataBase.getLogsCategories(logNames);
            }
        } else {
            throw new ElogInvalidInputException("A log id or log name must be supplied.");
        }
    }

    /**
     * Same rule as getLogsCategories: a non-null logIds is used in preference to logNames.
     */
    public static ElogUser[] getLogsUsers(Integer[] logIds, String[] logNames) throws SQLException, ElogInvalidInputException {
        if ((logIds != null && logIds.length != 0) || (logNames != null && logNames.length != 0)) {
            if (logIds != null) {
                return ElogDataBase.getLogsUsers(logIds);
            } else {
                return ElogDataBase.getLogsUsers(logNames);
            }
        } else {
            throw new ElogInvalidInputException("A log id or log name must be supplied.");
        }
    }

    /**
     * search is passed through unchecked; only the log selection is validated.
     */
    public static ElogCategory[] searchLogsCategories(Integer[] logIds, String[] logNames, String search) throws SQLException, ElogInvalidInputException {
        if ((logIds != null && logIds.length != 0) || (logNames != null && logNames.length != 0)) {
            if (logIds != null) {
                return ElogDataBase.searchLogsCategories(logIds, search);
            } else {
                return ElogDataBase.searchLogsCategories(logNames, search);
            }
        } else {
            throw new ElogInvalidInputException("A log id or log name must be supplied.");
        }
    }

    /**
     * search is passed through unchecked; only the log selection is validated.
     */
    public static ElogUser[] searchLogsUsers(Integer[] logIds, String[] logNames, String search) throws SQLException, ElogInvalidInputException {
        if ((logIds != null && logIds.length != 0) || (logNames != null && logNames.length != 0)) {
            if (logIds != null) {
                return ElogDataBase.searchLogsUsers(logIds, search);
            } else {
                return ElogDataBase.searchLogsUsers(logNames, search);
            }
        } else {
            throw new ElogInvalidInputException("A log id or log name must be supplied.");
        }
    }

    /**
     * userId takes precedence over userName. An empty userName counts as missing, while any
     * non-null userId is accepted.
     */
    public static ElogLog[] searchUserLogs(Integer userId, String userName, String search) throws SQLException, ElogInvalidInputException {
        if (userId != null || (userName != null && userName.length() != 0)) {
            if (userId != null) {
                return ElogDataBase.searchUserLogs(userId, search);
            } else {
                return ElogDataBase.searchUserLogs(userName, search);
            }
        } else {
            throw new ElogInvalidInputException("A user id or user name must be supplied.");
        }
    }

    public static ElogUser[] getAllUsers() throws SQLException {
        return ElogDataBase.getAllUsers();
    }

    /**
     * Each user's logs are fetched with one query per user. A null result from the database is
     * returned as null, not as an empty array.
     */
    public static ElogUser[] getAllUsersSubscriptionFiltersUsers() throws SQLException {
        ElogUser[] filteredUsers = ElogDataBase.getAllUsersSubscriptionFiltersUsers();
        if (filteredUsers != null) {
            for (ElogUser filteredUser : filteredUsers) {
                filteredUser.setLogs(ElogDataBase.getUserLogs(filteredUser.getId()));
            }
        }
        return filteredUsers;
    }

    /**
     * Same per-user log loading as for all filtered users, applied only to the users the database
     * returns for active filters.
     */
    public static ElogUser[] getUsersSubscriptionFiltersActiveUsers() throws SQLException {
        ElogUser[] filteredUsers = ElogDataBase.getUsersSubscriptionFiltersActiveUsers();
        if (filteredUsers != null) {
            for (ElogUser filteredUser : filteredUsers) {
                filteredUser.setLogs(ElogDataBase.getUserLogs(filteredUser.getId()));
            }
        }
        return filteredUsers;
    }

    /**
     * Unlike the log lookups, an empty id array falls through to the names, and ids win only when
     * they are non-empty.
     */
    public static ElogCategory[] getCategories(Integer[] categoryIds, String[] categoryNames) throws SQLException, ElogInvalidInputException {
        if (categoryIds != null && categoryIds.length > 0) {
            return ElogDataBase.getCategories(categoryIds);
        } else if (categoryNames != null && categoryNames.length > 0) {
            return ElogDataBase.getCategories(categoryNames);
        } else {
            throw new ElogInvalidInputException("Category names or ids must be specified.");
        }
    }

    /**
     * Only null is rejected, so an empty category name is still passed to the database.
     */
    public static ElogCategory getCategory(Integer categoryId, String categoryName) throws SQLException, ElogInvalidInputException {
        if (categoryId != null) {
            return ElogDataBase.getCategory(categoryId);
        } else if (categoryName != null) {
            return ElogDataBase.getCategory(categoryName);
        } else {
            throw new ElogInvalidInputException("Category name or id must be specified.");
        }
    }

    /**
     * Throws when commentId is null. user must be non-null whenever the comment is hidden.
     */
    public static ElogComment getComment(Integer commentId, ElogUser user) throws SQLException, ElogInvalidInputException {
        if (commentId != null) {
            ElogComment comment = ElogDataBase.getComment(commentId);
            if (comment != null) {
                comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
                comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(commentId));
                comment.setParticipants(ElogDataBase.getCommentParticipants(commentId));
                comment.setFiles(ElogDataBase.getCommentFiles(commentId));

                // Unlike the list methods, this loads participants and files before the visibility
                // test, so a hidden comment costs every query even when it is discarded. Null is
                // returned both for a missing comment and for one the user may not see.
                if (comment.isHidden() && !Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(comment.getAuthor()) && !(user.isSuperAdmin())) {
                    comment = null;
                }
            }
            return comment;
        } else {
            throw new ElogInvalidInputException("Comment id must be specified.");
        }
    }

    /**
     * Comments the user may not see are removed, so the result can be shorter than commentIds.
     * Only a null array is rejected; an empty array goes to the database.
     */
    public static ElogComment[] getComments(Integer[] commentIds, ElogUser user) throws SQLException, ElogInvalidInputException {
        if (commentIds != null) {
            // Copied into an ArrayList so hidden comments can be removed through the iterator.
            ArrayList<ElogComment> commentList = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getComments(commentIds)));

            if (commentList != null) {
                Iterator<ElogComment> iterator = commentList.iterator();

                while (iterator.hasNext()) {
                    ElogComment comment = iterator.next();
                    comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
                    comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(comment.getId()));

                    // Dropping a comment here skips its participant and file queries.
                    if (comment.isHidden() && !Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(comment.getAuthor()) && !(user.isSuperAdmin())) {
                        iterator.remove();
                        continue;
                    }

                    comment.setParticipants(ElogDataBase.getCommentParticipants(comment.getId()));
                    comment.setFiles(ElogDataBase.getCommentFiles(comment.getId()));
                }
            }

            return commentList.toArray(new ElogComment[commentList.size()]);
        } else {
            throw new ElogInvalidInputException("Comment ids must be specified.");
        }
    }

    /**
     * Flattens the filter into the long overload, so the same visibility rules apply.
     */
    public static ElogEntry[] searchEntries(ElogFilter filter, ElogUser user) throws SQLException {
        // Arguments are positional, and many neighbouring parameters share a type, so a shifted
        // null silently changes which criterion it fills. The filter supplies ids only, so every
        // name array is passed as null. Entry, comment and file ids and subjects take only OR and
        // NOR, while the other groups take EXACT, AND, OR and NOR.
        return searchEntries(filter.getStartDate(), filter.getEndDate(), filter.getMinimumCreationDate(), filter.getMaximumCreationDate(), filter.getMinimumModifiedDate(), filter.getMaximumModifiedDate(),
                filter.isImportant(), filter.isMemo(), filter.isHidden(), filter.isImported(), filter.isSaved(), filter.getEntryIds("OR"), filter.getEntryIds("NOR"), filter.getCommentIds("OR"),
                filter.getCommentIds("NOR"), filter.getLogIds("EXACT"), filter.getLogIds("AND"), filter.getLogIds("OR"), filter.getLogIds("NOR"), null, null, null, null, filter.getCategoryIds("EXACT"),
                filter.getCategoryIds("AND"), filter.getCategoryIds("OR"), filter.getCategoryIds("NOR"), null, null, null, null, filter.getAuthorIds("EXACT"), filter.getAuthorIds("AND"),
                filter.getAuthorIds("OR"), filter.getAuthorIds("NOR"), null, null, null, null, filter.getCoAuthorIds("EXACT"), filter.getCoAuthorIds("AND"), filter.getCoAuthorIds("OR"),
                filter.getCoAuthorIds("NOR"), null, null, null, null, filter.getParticipantIds("EXACT"), filter.getParticipantIds("AND"), filter.getParticipantIds("OR"), filter.getParticipantIds("NOR"),
                null, null, null, null, filter.getUserIds("EXACT"), filter.getUserIds("AND"), filter.getUserIds("OR"), filter.getUserIds("NOR"), null, null, null, null, filter.getSaverIds("EXACT"),
                filter.getSaverIds("AND"), filter.getSaverIds("OR"), filter.getSaverIds("NOR"), null, null, null, null, filter.getFileIds("OR"), filter.getFileIds("NOR"), null, null,
                filter.getSubjects("OR"), filter.getSubjects("NOR"), filter.getSearchString(), filter.doSearchEntries(), filter.doSearchComments(), filter.doSearchFiles(), filter.isSearchRegex(),
                filter.isSearchCaseSensitive(), filter.getSortingField(), filter.getSortingDirection(), filter.getEntryLimit(), filter.getEntryOffset(), filter.getMinimumEntryId(), filter.getMaximumEntryId(),
                filter.getMinimumCommentId(), filter.getMaximumCommentId(), user);
    }

    /**
     * Runs the database search, then loads each entry's related data and removes whatever the user
     * may not see.
     */
    public static ElogEntry[] searchEntries(Timestamp startDate, Timestamp endDate, Timestamp minimumCreationDate, Timestamp maximumCreationDate, Timestamp minimumModifiedDate, Timestamp maximumModifiedDate, Boolean important, Boolean memo, Boolean hidden, Boolean imported, Boolean saved, Integer[] entryIdsOr, Integer[] entryIdsNor, Integer[] commentIdsOr, Integer[] commentIdsNor, Integer[] logIdsExact, Integer[] logIdsAnd, Integer[] logIdsOr, Integer[] logIdsNor, String[] logNamesExact, String[] logNamesAnd, String[] logNamesOr, String[] logNamesNor, Integer[] categoryIdsExact, Integer[] categoryIdsAnd, Integer[] categoryIdsOr, Integer[] categoryIdsNor, String[] categoryNamesExact, String[] categoryNamesAnd, String[] categoryNamesOr, String[] categoryNamesNor, Integer[] authorIdsExact, Integer[] authorIdsAnd, Integer[] authorIdsOr, Integer[] authorIdsNor, String[] authorNamesExact, String[] authorNamesAnd, String[] authorNamesOr, String[] authorNamesNor, Integer[] coAuthorIdsExact, Integer[] coAuthorIdsAnd, Integer[] coAuthorIdsOr, Integer[] coAuthorIdsNor, String[] coAuthorNamesExact, String[] coAuthorNamesAnd, String[] coAuthorNamesOr, String[] coAuthorNamesNor, Integer[] participantIdsExact, Integer[] participantIdsAnd, Integer[] participantIdsOr, Integer[] participantIdsNor, String[] participantNamesExact, String[] participantNamesAnd, String[] participantNamesOr, String[] participantNamesNor, Integer[] userIdsExact, Integer[] userIdsAnd, Integer[] userIdsOr, Integer[] userIdsNor, String[] userNamesExact, String[] userNamesAnd, String[] userNamesOr, String[] userNamesNor, Integer[] saverIdsExact, Integer[] saverIdsAnd, Integer[] saverIdsOr, Integer[] saverIdsNor, String[] saverNamesExact, String[] saverNamesAnd, String[] saverNamesOr, String[] saverNamesNor, Integer[] fileIdsOr, Integer[] fileIdsNor, String[] fileNamesOr, String[] fileNamesNor, String[] subjectsOr, String[] subjectsNor, String search, Boolean doEntries, Boolean doComments, Boolean doFiles, Boolean regex, Boolean caseSensitive, String sortingField, String sortingDirection, Integer entryLimit, Integer entryOffset, Integer minimumEntryId, Integer maximumEntryId, Integer minimumCommentId, Integer maximumCommentId, ElogUser user) throws SQLException {
        // The result is copied into an ArrayList because the fixed-size list from Arrays.asList
        // throws UnsupportedOperationException on iterator.remove. entryLimit and entryOffset go
        // to the query, and hidden entries are dropped afterwards, so if the query applies them a
        // page can hold fewer than entryLimit entries.
        ArrayList<ElogEntry> entryList = new ArrayList<ElogEntry>(Arrays.asList(ElogDataBase.searchEntries(startDate, endDate, minimumCreationDate, maximumCreationDate, minimumModifiedDate, maximumModifiedDate, important, memo, hidden, imported, saved, entryIdsOr, entryIdsNor, commentIdsOr, commentIdsNor, logIdsExact, logIdsAnd, logIdsOr, logIdsNor, logNamesExact, logNamesAnd, logNamesOr, logNamesNor, categoryIdsExact, categoryIdsAnd, categoryIdsOr, categoryIdsNor, categoryNamesExact, categoryNamesAnd, categoryNamesOr, categoryNamesNor, authorIdsExact, authorIdsAnd, authorIdsOr, authorIdsNor, authorNamesExact, authorNamesAnd, authorNamesOr, authorNamesNor, coAuthorIdsExact, coAuthorIdsAnd, coAuthorIdsOr, coAuthorIdsNor, coAuthorNamesExact, coAuthorNamesAnd, coAuthorNamesOr, coAuthorNamesNor, participantIdsExact, participantIdsAnd, participantIdsOr, participantIdsNor, participantNamesExact, participantNamesAnd, participantNamesOr, participantNamesNor, userIdsExact, userIdsAnd, userIdsOr, userIdsNor, userNamesExact, userNamesAnd, userNamesOr, userNamesNor, saverIdsExact, saverIdsAnd, saverIdsOr, saverIdsNor, saverNamesExact, saverNamesAnd, saverNamesOr, saverNamesNor, fileIdsOr, fileIdsNor, fileNamesOr, fileNamesNor, subjectsOr, subjectsNor, search, doEntries, doComments, doFiles, regex, caseSensitive, sortingField, sortingDirection, entryLimit, entryOffset, minimumEntryId, maximumEntryId, minimumCommentId, maximumCommentId)));

        if (entryList != null) {
            Iterator<ElogEntry> iterator = entryList.iterator();

            while (iterator.hasNext()) {
                ElogEntry entry = iterator.next();
                // The author must be set before the hidden check that follows.
                entry.setAuthor(ElogDataBase.getEntryAuthor(entry.getId()));
                entry.setCoAuthors(ElogDataBase.getEntryCoAuthors(entry.getId()));

                // A hidden entry stays visible only to its author, its co-authors or a super
                // admin. Author and co-authors are loaded before this test because it depends on
                // them. When a hidden entry reaches this test, user must not be null, since
                // user.equals is then called on it.
                if (entry.isHidden() && !Arrays.asList(entry.getCoAuthors() != null ? entry.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(entry.getAuthor()) && !(user.isSuperAdmin())) {
                    iterator.remove();
                    continue;
                }

                // These lookups run only for entries that passed the visibility test, so dropped
                // entries cost two queries instead of eight.
                entry.setParticipants(ElogDataBase.getEntryParticipants(entry.getId()));
                entry.setSavers(ElogDataBase.getEntrySavers(entry.getId()));
                entry.setLogs(ElogDataBase.getEntryLogs(entry.getId()));
                entry.setCategories(ElogDataBase.getEntryCategories(entry.getId()));
                entry.setFiles(ElogDataBase.getEntryFiles(entry.getId()));

                // Copied into an ArrayList so hidden comments can be removed through the iterator.
                ArrayList<ElogComment> commentList = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getEntryComments(entry.getId())));

                Iterator<ElogComment> innerIterator = commentList.iterator();

                while (innerIterator.hasNext()) {
                    ElogComment comment = innerIterator.next();
                    comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
                    comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(comment.getId()));

                    // A visible entry can still have hidden comments; these are removed by the
                    // same author, co-author and super admin rule applied to each comment.
                    if (comment.isHidden() && !Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(comment.getAuthor()) && !(user.isSuperAdmin())) {
                        innerIterator.remove();
                        continue;
                    }

                    comment.setParticipants(ElogDataBase.getCommentParticipants(comment.getId()));
                    comment.setFiles(ElogDataBase.getCommentFiles(comment.getId()));
                }
                entry.setComments(commentList.toArray(new ElogComment[commentList.size()]));
            }
        }

        return entryList.toArray(new ElogEntry[entryList.size()]);
    }

    /**
     * Loads the entry in stages: author and co-authors first for the visibility test, then the
     * rest of the entry, then its comments, each checked separately.
     */
    public static ElogEntry getEntry(Integer entryId, ElogUser user) throws SQLException, ElogInvalidInputException {
        if (entryId != null) {
            ElogEntry entry = ElogDataBase.getEntry(entryId);
            if (entry != null) {
                //Basic
                entry.setAuthor(ElogDataBase.getEntryAuthor(entry.getId()));
                entry.setCoAuthors(ElogDataBase.getEntryCoAuthors(entry.getId()));

                // A null result means either no such entry or a hidden entry this user may not
                // see; callers cannot tell the two apart.
                if (entry.isHidden() && !Arrays.asList(entry.getCoAuthors() != null ? entry.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(entry.getAuthor()) && !(user.isSuperAdmin())) {
                    entry = null;
                } else {
                    //Simple Extended
                    entry.setParticipants(ElogDataBase.getEntryParticipants(entry.getId()));
                    entry.setSavers(ElogDataBase.getEntrySavers(entry.getId()));
                    entry.setLogs(ElogDataBase.getEntryLogs(entry.getId()));
                    entry.setCategories(ElogDataBase.getEntryCategories(entry.getId()));
                    entry.setFiles(ElogDataBase.getEntryFiles(entry.getId()));

                    //Full Extended
                    ArrayList<ElogComment> comments = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getEntryComments(entryId)));

                    Iterator<ElogComment> iterator = comments.iterator();

                    while (iterator.hasNext()) {
                        ElogComment comment = iterator.next();
                        comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
                        comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(comment.getId()));

                        if (comment.isHidden() && !Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(comment.getAuthor()) && !(user.isSuperAdmin())) {
                            iterator.remove();
                            continue;
                        }

                        comment.setParticipants(ElogDataBase.getCommentParticipants(comment.getId()));
                        comment.setFiles(ElogDataBase.getCommentFiles(comment.getId()));
                    }

                    entry.setComments(comments.toArray(new ElogComment[comments.size()]));
                }
            }

            return entry;
        } else {
            throw new ElogInvalidInputException("Entry id must be specified.");
        }
    }

    /**
     * Delegates with a one-element array, so the rules of getUsersSubscriptionFilters apply.
     */
    public static ElogSubscriptionFilter[] getUserSubscriptionFilters(Integer userId) throws SQLException, ElogInvalidInputException {
        return getUsersSubscriptionFilters(new Integer[] { userId });
    }

    /**
     * Only a null array is rejected. Each filter is filled with its logs, categories, authors,
     * co-authors, participants, savers and users for every logic in ElogFilter.LOGICS.
     */
    public static ElogSubscriptionFilter[] getUsersSubscriptionFilters(Integer[] userIds) throws SQLException, ElogInvalidInputException {
        if (userIds != null) {
            ArrayList<ElogSubscriptionFilter> filterList = new ArrayList<ElogSubscriptionFilter>(Arrays.asList(ElogDataBase.getUsersSubscriptionFilters(userIds)));

            if (filterList != null) {
                for (ElogSubscriptionFilter filter : filterList) {
                    // Each setter stores its result under the logic it was fetched with.
                    for (String logic : ElogFilter.LOGICS) {
                        filter.setLogs(ElogDataBase.getFilterLogs(filter.getId(), logic), logic);
                        filter.setCategories(ElogDataBase.getFilterCategories(filter.getId(), logic), logic);
                        filter.setAuthors(ElogDataBase.getFilterAuthors(filter.getId(), logic), logic);
                        filter.setCoAuthors(ElogDataBase.getFilterCoAuthors(filter.getId(), logic), logic);
                        filter.setParticipants(ElogDataBase.getFilterParticipants(filter.getId(), logic), logic);
                        filter.setSavers(ElogDataBase.getFilterSavers(filter.getId(), logic), logic);
                        filter.setUsers(ElogDataBase.getFilterUsers(filter.getId(), logic), logic);

                        // Entry ids, comment ids, files and subjects are stored only under OR and
                        // NOR, which matches the logics searchEntries passes for them. Each filter
                        // therefore costs seven queries for every logic, plus four more for each
                        // of OR and NOR.
                        if ("OR".equals(logic) || "NOR".equals(logic)) {
                            filter.setEntryIds(ElogDataBase.getFilterEntryIds(filter.getId(), logic), logic);
                            filter.setCommentIds(ElogDataBase.getFilterCommentIds(filter.getId(), logic), logic);
                            filter.setFiles(ElogDataBase.getFilterFiles(filter.getId(), logic), logic);
                            filter.setSubjects(ElogDataBase.getFilterSubjects(filter.getId(), logic), logic);
                        }
                    }
                }
            }

            return filterList.toArray(new ElogSubscriptionFilter[filterList.size()]);
        } else {
            throw new ElogInvalidInputException("User ids must be specified.");
        }
    }

    /**
     * Delegates with a one-element array, so the rules of getUsersClientFilters apply.
     */
    public static ElogClientFilter[] getUserClientFilters(Integer userId) throws SQLException, ElogInvalidInputException {
        return getUsersClientFilters(new Integer[] { userId });
    }

    /**
     * Same loading as getUsersSubscriptionFilters, applied to client filters.
     */
    public static ElogClientFilter[] getUsersClientFilters(Integer[] userIds) throws SQLException, ElogInvalidInputException {
        if (userIds != null) {
            ArrayList<ElogClientFilter> filterList = new ArrayList<ElogClientFilter>(Arrays.asList(ElogDataBase.getUsersClientFilters(userIds)));

            if (filterList != null) {
                for (ElogClientFilter filter : filterList) {
                    for (String logic : ElogFilter.LOGICS) {
                        filter.setLogs(ElogDataBase.getFilterLogs(filter.getId(), logic), logic);
                        filter.setCategories(ElogDataBase.getFilterCategories(filter.getId(), logic), logic);
                        filter.setAuthors(ElogDataBase.getFilterAuthors(filter.getId(), logic), logic);
                        filter.setCoAuthors(ElogDataBase.getFilterCoAuthors(filter.getId(), logic), logic);
                        filter.setParticipants(ElogDataBase.getFilterParticipants(filter.getId(), logic), logic);
                        filter.setSavers(ElogDataBase.getFilterSavers(filter.getId(), logic), logic);
                        filter.setUsers(ElogDataBase.getFilterUsers(filter.getId(), logic), logic);

                        // Same OR and NOR restriction as for subscription filters.
                        if ("OR".equals(logic) || "NOR".equals(logic)) {
                            filter.setEntryIds(ElogDataBase.getFilterEntryIds(filter.getId(), logic), logic);
                            filter.setCommentIds(ElogDataBase.getFilterCommentIds(filter.getId(), logic), logic);
                            filter.setFiles(ElogDataBase.getFilterFiles(filter.getId(), logic), logic);
                            filter.setSubjects(ElogDataBase.getFilterSubjects(filter.getId(), logic), logic);
                        }
                    }
                }
            }

            return filterList.toArray(new ElogClientFilter[filterList.size()]);
        } else {
            throw new ElogInvalidInputException("User ids must be specified.");
        }
    }
}
