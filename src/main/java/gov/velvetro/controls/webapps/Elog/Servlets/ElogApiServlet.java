/*
 * Serves an Elog HTTP API and also offers static lookups over ElogDataBase that other code can
 * call directly. The public doGet and doPost wrap the container's request and response, pick a
 * private handler by the end of the request URI, and turn the Elog exceptions a handler throws
 * into 400, 401, 403 or 500 answers. Each handler reads the logged-in user from the session
 * attribute "clientUser", or uses a blank ElogUser, then checks identity and rights, calls
 * ElogDataBase, and writes the result as JSONP, JSON, XML or plain text. The static readers drop
 * hidden entries and comments unless the user is the author, a co-author or a super admin, and the
 * file handlers reuse that rule through isFileVisible. init must run before any request, since it
 * loads the configuration and the upload name pattern that later handlers read.
 */
package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.db.DbServer;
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.HTML.ElogHTML;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;
import java.io.IOException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import org.apache.commons.lang3.StringUtils;
import java.net.URLConnection;
import java.util.logging.Level;
import javax.servlet.http.Part;
import java.util.List;
import java.util.Date;
import java.net.URI;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import org.apache.commons.lang3.ArrayUtils;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogException;
import gov.velvetro.controls.webapps.Elog.Media.ElogMedia;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import org.apache.catalina.connector.ClientAbortException;
import org.jcodec.api.JCodecException;

/**
 * This class is the Servlet used by the ELog client API's to interface with the
 * ELog database. It functions by receiving requests to do an action, doing the
 * action, and returning the resulting ElogData objects.
 */
/**
 * Serves the Elog API. GET and POST requests are dispatched by URI suffix to handlers that answer
 * in JSONP, JSON, XML or plain text. Failures are mapped to HTTP status codes in the dispatchers.
 */
/**
 * Request handlers that read, list, and change categories, comments, entries, files,
 * and user filters, and write the result back as JSON, JSONP, XML, or plain text.
 */
/**
 * A simple API for the Elog system. Request parameters are read from the query string and the results are written
 * as JSON, JSONP, XML or plain text, or as the binary data, image or thumbnail of a file.
 */
// Request handlers for the search and lookup endpoints of the Elog API. Each handler
// reads its parameters from the request, runs the matching query, and writes the
// result in the format the caller asked for.

/**
 * Static facade over ElogDataBase. It assembles entries, comments, users and filters from separate
 * queries and removes hidden entries and comments that the requesting user may not see.
 */
public class ElogApiServlet extends HttpServlet {
    /**
     * HttpServlet is Serializable, so a fixed version id keeps the serialized form of this class
     * stable when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Filled in init from configuration.filesExtensions. It stays null until init has run, and
     * only FILE_EXTENSIONS_REGEX reads it afterwards.
     */
    private ArrayList<String> FILE_EXTENSIONS;
    /**
     * Built once in init from FILE_EXTENSIONS and read by addFiles, which tests each named,
     * non-empty upload against it. Changing the extension list at run time has no effect until
     * init runs again, because the pattern is not rebuilt.
     */
    private String FILE_EXTENSIONS_REGEX;

    private final static Logger logger = Logger.getLogger(ElogApiServlet.class.getName());

    /**
     * Taken from the servlet context in init. It supplies the text length limits, the edit time
     * windows, the mail server and the support address read by the add, edit and send handlers.
     */
    private ElogConfiguration configuration;

    /**
     * Returns the database result as is: categories are not filtered by user, and a null from the
     * database stays null.
     */
    public static ElogCategory[] getAllCategories() throws SQLException {
        return ElogDataBase.getAllCategories();
    }

    /**
     * Plain pass-through. Logs are not filtered by the caller's log memberships here.
     */
    public static ElogLog[] getAllLogs() throws SQLException {
        return ElogDataBase.getAllLogs();
    }

    /**
     * Returns every stored subject. The getAllEntriesSubjects handler writes this array under an
     * XML root named "subjects".
     */
    public static String[] getAllEntriesSubjects() throws SQLException {
        return ElogDataBase.getAllEntriesSubjects();
    }

    /**
     * At least one of the two arrays must be non-empty. Whenever logIds is non-null it is used and
     * logNames is ignored.
     */
    public static ElogCategory[] getLogsCategories(Integer[] logIds, String[] logNames) throws SQLException, ElogInvalidInputException {
        // Only checks that some selection exists. The branch below then decides which array is
        // used, so logIds = {} together with logNames = {"Ops"} passes this test, and the empty id
        // array is what reaches the database.
        if ((logIds != null && logIds.length != 0) || (logNames != null && logNames.length != 0)) {
            if (logIds != null) {
                return ElogDataBase.getLogsCategories(logIds);
            } else {
                return ElogDataBase.getLogsCategories(logNames);
            }
        } else {
            // Reached when both arrays are null or empty. Through doGet this becomes a 400 with
            // this message as the body or error text.
            throw new ElogInvalidInputException("A log id or log name must be supplied.");
        }
    }

    /**
     * Same rule as getLogsCategories: a non-null logIds is used in preference to logNames.
     */
    public static ElogUser[] getLogsUsers(Integer[] logIds, String[] logNames) throws SQLException, ElogInvalidInputException {
        // Same selection test as getLogsCategories. Because the test and the choice are separate,
        // a non-null but empty logIds still wins over a non-empty logNames.
        if ((logIds != null && logIds.length != 0) || (logNames != null && logNames.length != 0)) {
            if (logIds != null) {
                // Goes to the id overload of ElogDataBase.getLogsUsers. How the users of several
                // logs are combined or deduplicated is decided there.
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
        // Called by the searchLogsCategories handler, which passes the raw logId and logName
        // parameter arrays and the categoryName text as search.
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
        // Called by the searchLogsUsers handler with the fullName parameter as search, so the text
        // is matched against users, not logs.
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
        // An empty userName fails this test, but an empty or null search string does not. For
        // example, userName = "" with userId = null throws, while userId = 5 with search = null
        // queries the database.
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

    /**
     * Unfiltered list of every user. The getUsers handler also falls back to this when it receives
     * neither ids nor names.
     */
    public static ElogUser[] getAllUsers() throws SQLException {
        return ElogDataBase.getAllUsers();
    }

    /**
     * Each user's logs are fetched with one query per user. A null result from the database is
     * returned as null, not as an empty array.
     */
    public static ElogUser[] getAllUsersSubscriptionFiltersUsers() throws SQLException {
        // Fetches the users first. Their logs are attached in the loop below, changing the
        // returned ElogUser objects in place.
        ElogUser[] filteredUsers = ElogDataBase.getAllUsersSubscriptionFiltersUsers();
        if (filteredUsers != null) {
            for (ElogUser filteredUser : filteredUsers) {
                // One getUserLogs query per user, so 20 users cost 21 queries in all.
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
        // Same shape as getAllUsersSubscriptionFiltersUsers. Only the first query differs.
        ElogUser[] filteredUsers = ElogDataBase.getUsersSubscriptionFiltersActiveUsers();
        if (filteredUsers != null) {
            for (ElogUser filteredUser : filteredUsers) {
                // Overwrites whatever logs the database set on each user with the result of
                // getUserLogs.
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
        // An id array must have at least one element to be used. For example, categoryIds = {}
        // with categoryNames = {"Ops"} reaches the name lookup.
        if (categoryIds != null && categoryIds.length > 0) {
            return ElogDataBase.getCategories(categoryIds);
        } else if (categoryNames != null && categoryNames.length > 0) {
            return ElogDataBase.getCategories(categoryNames);
        } else {
            // Reached when both arrays are null or empty, for example categoryIds = {} and
            // categoryNames = null.
            throw new ElogInvalidInputException("Category names or ids must be specified.");
        }
    }

    /**
     * Only null is rejected, so an empty category name is still passed to the database.
     */
    public static ElogCategory getCategory(Integer categoryId, String categoryName) throws SQLException, ElogInvalidInputException {
        // Any non-null id goes straight to the database, including 0 or a negative value. A miss
        // is whatever ElogDataBase.getCategory returns for it.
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
        // A null commentId is the only input rejected up front. The user is not checked until the
        // comment turns out to be hidden.
        if (commentId != null) {
            // A comment that does not exist stays null and skips all the loading below.
            ElogComment comment = ElogDataBase.getComment(commentId);
            if (comment != null) {
                // The author and co-authors feed the visibility test below. Participants and files
                // are only part of the result.
                comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
                comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(commentId));
                comment.setParticipants(ElogDataBase.getCommentParticipants(commentId));
                comment.setFiles(ElogDataBase.getCommentFiles(commentId));

                // Unlike the list methods, this loads participants and files before the visibility
                // test, so a hidden comment costs every query even when it is discarded. Null is
                // returned both for a missing comment and for one the user may not see.
                if (comment.isHidden() && !Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(comment.getAuthor()) && !(user.isSuperAdmin())) {
                    // Callers such as isFileVisible read this null as "not visible", which is how
                    // a file on a hidden comment is withheld.
                    comment = null;
                }
            }
            return comment;
        } else {
            // The getComment handler tests for a missing id before calling, so through doGet this
            // branch is reached only by other callers.
            throw new ElogInvalidInputException("Comment id must be specified.");
        }
    }

    /**
     * Comments the user may not see are removed, so the result can be shorter than commentIds.
     * Only a null array is rejected; an empty array goes to the database.
     */
    public static ElogComment[] getComments(Integer[] commentIds, ElogUser user) throws SQLException, ElogInvalidInputException {
        // An empty array is passed on to ElogDataBase.getComments. What it returns for no ids
        // decides the result.
        if (commentIds != null) {
            // Copied into an ArrayList so hidden comments can be removed through the iterator.
            ArrayList<ElogComment> commentList = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getComments(commentIds)));

            if (commentList != null) {
                // An explicit iterator is needed because removing from the list inside a for-each
                // loop would throw ConcurrentModificationException.
                Iterator<ElogComment> iterator = commentList.iterator();

                // Each comment costs two queries for the visibility test and two more if it stays.
                while (iterator.hasNext()) {
                    ElogComment comment = iterator.next();
                    // Author and co-authors are loaded before the hidden test because that test
                    // reads them.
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

            // Converts back to an array sized to what passed the filter. For example, 5 ids with 2
            // hidden comments this user may not see give 3 elements, and the result does not say
            // which ids were dropped.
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
            // Explicit iterator, so hidden entries can be removed while walking the list.
            Iterator<ElogEntry> iterator = entryList.iterator();

            while (iterator.hasNext()) {
                // Entries come from the search with their own columns only. Everything related is
                // attached below, one query at a time.
                ElogEntry entry = iterator.next();
                // The author must be set before the hidden check that follows.
                entry.setAuthor(ElogDataBase.getEntryAuthor(entry.getId()));
                // Co-authors are read before the hidden test, which lets a co-author see a hidden
                // entry.
                entry.setCoAuthors(ElogDataBase.getEntryCoAuthors(entry.getId()));

                // A hidden entry stays visible only to its author, its co-authors or a super
                // admin. Author and co-authors are loaded before this test because it depends on
                // them. When a hidden entry reaches this test, user must not be null, since
                // user.equals is then called on it.
                if (entry.isHidden() && !Arrays.asList(entry.getCoAuthors() != null ? entry.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(entry.getAuthor()) && !(user.isSuperAdmin())) {
                    // Removing through the iterator keeps the walk valid and shrinks the result
                    // array built at the end.
                    iterator.remove();
                    continue;
                }

                // These lookups run only for entries that passed the visibility test, so dropped
                // entries cost two queries instead of eight.
                entry.setParticipants(ElogDataBase.getEntryParticipants(entry.getId()));
                // Savers, logs, categories and files are attached whether or not the entry is
                // hidden, once it has passed the test.
                entry.setSavers(ElogDataBase.getEntrySavers(entry.getId()));
                // Each entry's logs are loaded separately from the search, so the logs shown are
                // all of the entry's logs, not only those the search matched on.
                entry.setLogs(ElogDataBase.getEntryLogs(entry.getId()));
                entry.setCategories(ElogDataBase.getEntryCategories(entry.getId()));
                // Files are attached as returned. Their visibility is not checked again here,
                // since the entry holding them already passed.
                entry.setFiles(ElogDataBase.getEntryFiles(entry.getId()));

                // Copied into an ArrayList so hidden comments can be removed through the iterator.
                ArrayList<ElogComment> commentList = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getEntryComments(entry.getId())));

                // Same iterator pattern as the outer loop, applied to one entry's comments.
                Iterator<ElogComment> innerIterator = commentList.iterator();

                while (innerIterator.hasNext()) {
                    // An entry with 3 visible comments adds 12 comment queries on top of its own
                    // eight.
                    ElogComment comment = innerIterator.next();
                    // The comment author must be set before the test below, which compares it with
                    // the user.
                    comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
                    comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(comment.getId()));

                    // A visible entry can still have hidden comments; these are removed by the
                    // same author, co-author and super admin rule applied to each comment.
                    if (comment.isHidden() && !Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(comment.getAuthor()) && !(user.isSuperAdmin())) {
                        // Dropping here skips the participant and file lookups for this comment.
                        innerIterator.remove();
                        continue;
                    }

                    // Only comments that passed the test get participants and files.
                    comment.setParticipants(ElogDataBase.getCommentParticipants(comment.getId()));
                    comment.setFiles(ElogDataBase.getCommentFiles(comment.getId()));
                }
                // Replaces the entry's comments with the filtered array. It is empty, not null,
                // when every comment was dropped or none existed.
                entry.setComments(commentList.toArray(new ElogComment[commentList.size()]));
            }
        }

        // The order follows the database order, minus the removed entries.
        return entryList.toArray(new ElogEntry[entryList.size()]);
    }

    /**
     * Loads the entry in stages: author and co-authors first for the visibility test, then the
     * rest of the entry, then its comments, each checked separately.
     */
    public static ElogEntry getEntry(Integer entryId, ElogUser user) throws SQLException, ElogInvalidInputException {
        if (entryId != null) {
            // Loaded without related data. Author and co-authors are attached next because the
            // visibility test needs them.
            ElogEntry entry = ElogDataBase.getEntry(entryId);
            if (entry != null) {
                //Basic
                entry.setAuthor(ElogDataBase.getEntryAuthor(entry.getId()));
                // Co-authors loaded here are also part of the returned entry, so they are not
                // fetched a second time.
                entry.setCoAuthors(ElogDataBase.getEntryCoAuthors(entry.getId()));

                // A null result means either no such entry or a hidden entry this user may not
                // see; callers cannot tell the two apart.
                if (entry.isHidden() && !Arrays.asList(entry.getCoAuthors() != null ? entry.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(entry.getAuthor()) && !(user.isSuperAdmin())) {
                    // The discarded entry has already cost two queries. Its remaining data is
                    // never loaded.
                    entry = null;
                } else {
                    //Simple Extended
                    entry.setParticipants(ElogDataBase.getEntryParticipants(entry.getId()));
                    // Savers are loaded for the caller of get/entry. The savers list is also what
                    // toggleEntrySaver reads and changes.
                    entry.setSavers(ElogDataBase.getEntrySavers(entry.getId()));
                    entry.setLogs(ElogDataBase.getEntryLogs(entry.getId()));
                    entry.setCategories(ElogDataBase.getEntryCategories(entry.getId()));
                    // Entry files are attached without per-file visibility checks, since the entry
                    // itself already passed.
                    entry.setFiles(ElogDataBase.getEntryFiles(entry.getId()));

                    //Full Extended
                    ArrayList<ElogComment> comments = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getEntryComments(entryId)));

                    // Same explicit-iterator removal as in searchEntries, so a hidden comment is
                    // dropped while the entry itself stays.
                    Iterator<ElogComment> iterator = comments.iterator();

                    while (iterator.hasNext()) {
                        ElogComment comment = iterator.next();
                        // The comment author and co-authors decide whether this comment survives.
                        comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
                        comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(comment.getId()));

                        if (comment.isHidden() && !Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(comment.getAuthor()) && !(user.isSuperAdmin())) {
                            iterator.remove();
                            continue;
                        }

                        // Loaded only for comments that stay.
                        comment.setParticipants(ElogDataBase.getCommentParticipants(comment.getId()));
                        comment.setFiles(ElogDataBase.getCommentFiles(comment.getId()));
                    }

                    // The filtered comments replace whatever the entry carried from the database.
                    entry.setComments(comments.toArray(new ElogComment[comments.size()]));
                }
            }

            return entry;
        } else {
            // Reached when entryId is null. toggleEntryMemo and sendEntry call this with the raw
            // entryId parameter, so a request without one ends here with 400.
            throw new ElogInvalidInputException("Entry id must be specified.");
        }
    }

    /**
     * The file, or null when there is none or the session may not see it (isFileVisible).
     */
    private static ElogFile getVisibleFile(HttpServletRequest request, Integer fileId) throws SQLException, ElogInvalidInputException {
        // The file row is read first. The visibility query in isFileVisible runs only when the
        // file exists, because && stops at a null file.
        ElogFile file = ElogDataBase.getFile(fileId);
        // Both a missing file and a hidden one give null. The getFile, getFileBinary, getFileImage
        // and getFileThumbnail handlers then write nothing.
        return file != null && isFileVisible(request, fileId) ? file : null;
    }

    /**
     * A file of a hidden entry, of a comment of one, or of a hidden comment is only for those who
     * may see that entry and comment, by the rule of getEntry and getComment. The user is the
     * session's "clientUser", or a blank ElogUser when no one is logged in.
     */
    private static boolean isFileVisible(HttpServletRequest request, Integer fileId) throws SQLException, ElogInvalidInputException {
        // An anonymous request gets a blank ElogUser, so getEntry and getComment below always have
        // a non-null user to call equals and isSuperAdmin on.
        ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser) request.getSession().getAttribute("clientUser") : new ElogUser();
        // Opens its own connection to the "elog" database rather than going through ElogDataBase.
        // The finally block closes it on every path, including when getEntry or getComment throws.
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");
        try {
            // Returns one row per hidden entry that holds the file, directly or through one of its
            // comments, with a null second column. It also returns one row per hidden comment that
            // holds the file, with that comment's id. For example, a file on comment 7 of hidden
            // entry 3 gives (3, null), and if comment 7 is itself hidden, (3, 7) as well. UNION
            // removes duplicate rows.
            PreparedStatement statement = connection.prepareStatement("SELECT entry_id, NULL::integer FROM entries WHERE is_hidden AND entry_id IN (SELECT entry_id FROM entries_files WHERE file_id = ? UNION "
                    + "SELECT comments.entry_id FROM comments INNER JOIN comments_files ON comments_files.comment_id = comments.comment_id WHERE comments_files.file_id = ?) "
                    + "UNION SELECT entry_id, comment_id FROM comments WHERE is_hidden AND comment_id IN (SELECT comment_id FROM comments_files WHERE file_id = ?)");
            // The same file id fills all three placeholders: the entry files, the comment files
            // under hidden entries, and the hidden comment files.
            statement.setInt(1, fileId);
            statement.setInt(2, fileId);
            statement.setInt(3, fileId);
            // Rows come back in no set order. Any one of them can decide the result.
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                // A null second column marks an entry row, checked with getEntry. Otherwise the
                // comment is checked with getComment, and rs.getInt(2) is only read when that
                // column is non-null. Each check reloads the whole entry or comment with its
                // related data, so one row costs several queries.
                if (rs.getObject(2) == null ? getEntry(rs.getInt(1), user) == null : getComment(rs.getInt(2), user) == null) {
                    // One failing row is enough. Later rows are not read, and the finally block
                    // still closes the connection.
                    return false;
                }
            }
            // No rows means the file belongs to nothing hidden, so it is visible. This includes a
            // file that is attached to no entry or comment at all.
            return true;
        } finally {
            connection.close();
        }
    }

    /**
     * Delegates with a one-element array, so the rules of getUsersSubscriptionFilters apply.
     */
    public static ElogSubscriptionFilter[] getUserSubscriptionFilters(Integer userId) throws SQLException, ElogInvalidInputException {
        // A null userId still builds a one-element array {null}, so it passes the null check in
        // getUsersSubscriptionFilters and reaches the database.
        return getUsersSubscriptionFilters(new Integer[] { userId });
    }

    /**
     * Only a null array is rejected. Each filter is filled with its logs, categories, authors,
     * co-authors, participants, savers and users for every logic in ElogFilter.LOGICS.
     */
    public static ElogSubscriptionFilter[] getUsersSubscriptionFilters(Integer[] userIds) throws SQLException, ElogInvalidInputException {
        if (userIds != null) {
            // Filters come back bare. The loops below attach each criterion list, changing the
            // returned objects in place.
            ArrayList<ElogSubscriptionFilter> filterList = new ArrayList<ElogSubscriptionFilter>(Arrays.asList(ElogDataBase.getUsersSubscriptionFilters(userIds)));

            if (filterList != null) {
                // With the OR and NOR extras, each filter costs 7 queries for every logic plus 8
                // more. If ElogFilter.LOGICS holds four logics, that is 36 queries per filter.
                for (ElogSubscriptionFilter filter : filterList) {
                    // Each setter stores its result under the logic it was fetched with.
                    for (String logic : ElogFilter.LOGICS) {
                        // Logs, categories and the five user lists are filled for every logic,
                        // including EXACT and AND.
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

            // The returned order follows the database result.
            return filterList.toArray(new ElogSubscriptionFilter[filterList.size()]);
        } else {
            throw new ElogInvalidInputException("User ids must be specified.");
        }
    }

    /**
     * Delegates with a one-element array, so the rules of getUsersClientFilters apply.
     */
    public static ElogClientFilter[] getUserClientFilters(Integer userId) throws SQLException, ElogInvalidInputException {
        // A null userId becomes {null} and reaches the database, as in getUserSubscriptionFilters.
        return getUsersClientFilters(new Integer[] { userId });
    }

    /**
     * Same loading as getUsersSubscriptionFilters, applied to client filters.
     */
    public static ElogClientFilter[] getUsersClientFilters(Integer[] userIds) throws SQLException, ElogInvalidInputException {
        // Only a null array is rejected. An empty array goes to
        // ElogDataBase.getUsersClientFilters.
        if (userIds != null) {
            ArrayList<ElogClientFilter> filterList = new ArrayList<ElogClientFilter>(Arrays.asList(ElogDataBase.getUsersClientFilters(userIds)));

            if (filterList != null) {
                // Each ElogClientFilter is filled in place. These are the same objects that are
                // returned.
                for (ElogClientFilter filter : filterList) {
                    for (String logic : ElogFilter.LOGICS) {
                        // Each list is stored under the logic it was fetched with, so a filter
                        // read back keeps its AND logs apart from its NOR logs.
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

            // Client filters keep the database order.
            return filterList.toArray(new ElogClientFilter[filterList.size()]);
        } else {
            throw new ElogInvalidInputException("User ids must be specified.");
        }
    }


	/**
	 * The id goes in as the single element of the array given to getSubscriptionFilters, so that
	 * method's null rule and per-logic loading apply. A null id becomes {null} and is not
	 * rejected.
	 */
	public static ElogSubscriptionFilter getSubscriptionFilter(Integer id) throws SQLException, ElogInvalidInputException {
		// Returns the first filter fetched for the id. If nothing comes back, indexing [0] throws.
		return ElogApiServlet.getSubscriptionFilters(new Integer[] {id})[0];
	}


	/**
	 * Same shape as getSubscriptionFilter. If no filter comes back, indexing [0] throws
	 * ArrayIndexOutOfBoundsException rather than returning null.
	 */
	public static ElogClientFilter getClientFilter(Integer id) throws SQLException, ElogInvalidInputException {
		return ElogApiServlet.getClientFilters(new Integer[] {id})[0];
	}


	/**
	 * Same loading as getUsersSubscriptionFilters, but the ids go to
	 * ElogDataBase.getSubscriptionFilters instead of the per-user lookup.
	 */
	public static ElogSubscriptionFilter[] getSubscriptionFilters(Integer[] ids) throws SQLException, ElogInvalidInputException {
		if (ids != null) {
			// The database array is copied into an ArrayList. The loops below then change the
			// filters it holds.
			ArrayList<ElogSubscriptionFilter> filters = new ArrayList<ElogSubscriptionFilter>(Arrays.asList(ElogDataBase.getSubscriptionFilters(ids)));

			if (filters != null) {
				for (ElogSubscriptionFilter filter: filters) {
					for (String logic: ElogFilter.LOGICS) {
						//------------------------ get entry & comment specific filters here! -------------------------//

						filter.setLogs(ElogDataBase.getFilterLogs(filter.getId(), logic), logic);
						// Every setter takes the logic string so that each logic keeps its own
						// list.
						filter.setCategories(ElogDataBase.getFilterCategories(filter.getId(), logic), logic);

						filter.setAuthors(ElogDataBase.getFilterAuthors(filter.getId(), logic), logic);
						filter.setCoAuthors(ElogDataBase.getFilterCoAuthors(filter.getId(), logic), logic);
						filter.setParticipants(ElogDataBase.getFilterParticipants(filter.getId(), logic), logic);
						filter.setSavers(ElogDataBase.getFilterSavers(filter.getId(), logic), logic);
						filter.setUsers(ElogDataBase.getFilterUsers(filter.getId(), logic), logic);

						// Entry ids, comment ids, files and subjects are loaded only for the OR
						// and NOR logics. For the other logics those lists stay as the filter
						// holds them.
						if ("OR".equals(logic) || "NOR".equals(logic)) {
							filter.setEntryIds(ElogDataBase.getFilterEntryIds(filter.getId(), logic), logic);
							filter.setCommentIds(ElogDataBase.getFilterCommentIds(filter.getId(), logic), logic);
							filter.setFiles(ElogDataBase.getFilterFiles(filter.getId(), logic), logic);
							filter.setSubjects(ElogDataBase.getFilterSubjects(filter.getId(), logic), logic);
						}
					}
				}
			}

			// The returned order follows the database array.
			return filters.toArray(new ElogSubscriptionFilter[filters.size()]);
		} else throw new ElogInvalidInputException("User ids must be specified.");
	}


	/**
	 * Client-filter twin of getSubscriptionFilters, with the same loading and the same null rule.
	 */
	public static ElogClientFilter[] getClientFilters(Integer[] ids) throws SQLException, ElogInvalidInputException {
		if (ids != null) {
			// The filters are changed in place by the loops below and then returned.
			ArrayList<ElogClientFilter> filters = new ArrayList<ElogClientFilter>(Arrays.asList(ElogDataBase.getClientFilters(ids)));

			if (filters != null) {
				for (ElogClientFilter filter: filters) {
					for (String logic: ElogFilter.LOGICS) {
						//------------------------ get entry & comment specific filters here! -------------------------//

						filter.setLogs(ElogDataBase.getFilterLogs(filter.getId(), logic), logic);
						filter.setCategories(ElogDataBase.getFilterCategories(filter.getId(), logic), logic);

						filter.setAuthors(ElogDataBase.getFilterAuthors(filter.getId(), logic), logic);
						filter.setCoAuthors(ElogDataBase.getFilterCoAuthors(filter.getId(), logic), logic);
						filter.setParticipants(ElogDataBase.getFilterParticipants(filter.getId(), logic), logic);
						filter.setSavers(ElogDataBase.getFilterSavers(filter.getId(), logic), logic);
						filter.setUsers(ElogDataBase.getFilterUsers(filter.getId(), logic), logic);

						// Same rule as for subscription filters: entry, comment, file and subject
						// lists are loaded only for OR and NOR.
						if ("OR".equals(logic) || "NOR".equals(logic)) {
							filter.setEntryIds(ElogDataBase.getFilterEntryIds(filter.getId(), logic), logic);
							filter.setCommentIds(ElogDataBase.getFilterCommentIds(filter.getId(), logic), logic);
							filter.setFiles(ElogDataBase.getFilterFiles(filter.getId(), logic), logic);
							filter.setSubjects(ElogDataBase.getFilterSubjects(filter.getId(), logic), logic);
						}
					}
				}
			}

			// The array is sized to the list, so it holds exactly the filters the database
			// returned.
			return filters.toArray(new ElogClientFilter[filters.size()]);
		} else throw new ElogInvalidInputException("User ids must be specified.");
	}


	/**
	 * Same visibility rule as searchEntries, written as a positive test: the body runs for visible
	 * entries and the else branch removes the rest.
	 */
	public static ElogEntry[] getEntries(Integer[] ids, ElogUser user) throws SQLException, ElogInvalidInputException {
		if (ids != null) {
			// Copied into an ArrayList so entries can be removed while iterating.
			ArrayList<ElogEntry> entries = new ArrayList<ElogEntry>(Arrays.asList(ElogDataBase.getEntries(ids)));

			// The for loop holds the iterator, so entryIter.remove can drop a hidden entry in the
			// else branch.
			if (entries != null) for (Iterator<ElogEntry> entryIter = entries.iterator(); entryIter.hasNext();) {
				ElogEntry entry = entryIter.next();

				entry.setAuthor(ElogDataBase.getEntryAuthor(entry.getId()));
				// Co-authors are needed before the test that follows.
				entry.setCoAuthors(ElogDataBase.getEntryCoAuthors(entry.getId()));

				// A hidden entry stays only for its author, a co-author or a super admin; anyone
				// else has it removed from the result. The author and co-authors are loaded just
				// above because this check reads them. For hidden entries the user is
				// dereferenced, so callers must pass a non-null user.
				if (!entry.isHidden() || Arrays.asList(entry.getCoAuthors() != null ? entry.getCoAuthors() : new ElogUser[] {}).contains(user) || user.equals(entry.getAuthor()) || user.isSuperAdmin()) {
					// Five more queries run only for kept entries. A removed entry costs two.
					entry.setParticipants(ElogDataBase.getEntryParticipants(entry.getId()));
					entry.setSavers(ElogDataBase.getEntrySavers(entry.getId()));
					entry.setLogs(ElogDataBase.getEntryLogs(entry.getId()));
					entry.setCategories(ElogDataBase.getEntryCategories(entry.getId()));
					entry.setFiles(ElogDataBase.getEntryFiles(entry.getId()));

					// Comments are loaded and filtered per entry. Each kept entry costs one more
					// query, plus two to four per comment.
					ArrayList<ElogComment> comments = new ArrayList<ElogComment>(Arrays.asList(ElogDataBase.getEntryComments(entry.getId())));

					// Same iterator form as the outer loop, so commentIter.remove is available in
					// the else branch.
					for (Iterator<ElogComment> commentIter = comments.iterator(); commentIter.hasNext();) {
						ElogComment comment = commentIter.next();

						comment.setAuthor(ElogDataBase.getCommentAuthor(comment.getId()));
						// The comment's co-authors let them see a hidden comment on a visible
						// entry.
						comment.setCoAuthors(ElogDataBase.getCommentCoAuthors(comment.getId()));

						// Comments follow the same visibility rule as entries: a hidden comment is
						// dropped unless the user is its author, a co-author or a super admin. A
						// visible entry can therefore come back with fewer comments than are
						// stored.
						if (!comment.isHidden() || Arrays.asList(comment.getCoAuthors() != null ? comment.getCoAuthors() : new ElogUser[] {}).contains(user) || user.equals(comment.getAuthor()) || user.isSuperAdmin()) {
							// Participants and files are attached only to comments the user may
							// see.
							comment.setParticipants(ElogDataBase.getCommentParticipants(comment.getId()));
							comment.setFiles(ElogDataBase.getCommentFiles(comment.getId()));
						} else commentIter.remove();
					}

					// The filtered comments replace the entry's comments, possibly with an empty
					// array.
					entry.setComments(comments.toArray(new ElogComment[comments.size()]));
				} else entryIter.remove();
			}

			// Ids with no entry and hidden entries the user may not see are both simply absent.
			// The result does not say which ids were dropped.
			return entries.toArray(new ElogEntry[entries.size()]);
		} else throw new ElogInvalidInputException("Entry ids must be specified.");
	}


	/**
	 * Only null counts as missing, so an empty name still queries the database.
	 */
	public static ElogLog getLog(Integer id, String name) throws SQLException, ElogInvalidInputException {
		// The id wins when both an id and a name are given.
		if (id != null) return ElogDataBase.getLog(id);
		else if (name != null) return ElogDataBase.getLog(name);
		else throw new ElogInvalidInputException("Log name or id must be specified.");
	}


	/**
	 * The getLogs handler passes the raw parameter arrays here, so a request with neither logId
	 * nor logName gets 400.
	 */
	public static ElogLog[] getLogs(Integer[] ids, String[] names) throws SQLException, ElogInvalidInputException {
		// An empty array counts as missing. Ids are used in preference to names.
		if (ids != null && ids.length > 0) return ElogDataBase.getLogs(ids);
		else if (names != null && names.length > 0) return ElogDataBase.getLogs(names);
		else throw new ElogInvalidInputException("Log names or ids must be specified.");
	}


	/**
	 * thumbs is passed on unchanged. The getFiles handler passes its doIncludeAllData flag here
	 * after rejecting a null one.
	 */
	public static ElogFile[] getFiles(Integer[] ids, String[] names, Boolean thumbs) throws SQLException, ElogInvalidInputException {
		if (ids != null && ids.length > 0) return ElogDataBase.getFiles(ids, thumbs);
		else if (names != null && names.length > 0) return ElogDataBase.getFiles(names, thumbs);
		else throw new ElogInvalidInputException("File names or ids must be specified.");
	}


	/**
	 * Id first, then name. Only null counts as missing, so an empty name still goes to the
	 * database.
	 */
	public static ElogUser getUser(Integer id, String name) throws SQLException, ElogInvalidInputException {
		if (id != null) return ElogDataBase.getUser(id);
		else if (name != null) return ElogDataBase.getUser(name);
		else throw new ElogInvalidInputException("User name or id must be specified.");
	}


	/**
	 * Empty arrays count as missing here, while the getUsers handler falls back to every user when
	 * both are empty.
	 */
	public static ElogUser[] getUsers(Integer[] ids, String[] names) throws SQLException, ElogInvalidInputException {
		if (ids != null && ids.length > 0) return ElogDataBase.getUsers(ids);
		else if (names != null && names.length > 0) return ElogDataBase.getUsers(names);
		else throw new ElogInvalidInputException("User names or ids must be specified.");
	}


	/**
	 * Only calls the inherited destroy. The servlet opens no long-lived resources of its own.
	 */
	@Override
	public void destroy() {
		super.destroy();
	}


	/**
	 * The container calls this override. Java picks the private doGet because the wrapped
	 * arguments have the Elog types, so routing and error mapping happen there.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Wraps the raw request and response and passes them to the Elog-typed overload.
		this.doGet(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
	}


	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doPost(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
	}


	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// Must run first, so that getServletConfig and getServletContext work for this servlet.
		super.init(config);
		// The configuration must already be stored under "configuration" in the servlet context
		// before this servlet initialises; the next line reads its fields.
		this.configuration = (ElogConfiguration)config.getServletContext().getAttribute("configuration");
		// configuration must be non-null and hold a non-null filesExtensions array. Otherwise this
		// line throws and the servlet fails to initialise.
		this.FILE_EXTENSIONS = new ArrayList<String>(Arrays.asList(configuration.filesExtensions));
		// Builds a case-insensitive pattern that needs at least one character before one of the
		// configured extensions. For extensions jpg and png it becomes
		// (?i)^(.)+((\.jpg)|(\.png))$, which matches "a.JPG" but not ".png".
		this.FILE_EXTENSIONS_REGEX = "(?i)^(.)+((\\." + StringUtils.join(FILE_EXTENSIONS, ")|(\\.") + "))$";
	}


	/**
	 * A null callback passes through unchanged. Dotted identifiers such as app.onData are
	 * accepted; anything with brackets, parentheses or spaces is rejected before it is written
	 * into the response.
	 */
	private static String checkCallback(String callback) throws ElogInvalidInputException {
		// Anchored with ^ and $, so the whole string must match. The empty string fails here,
		// whereas jsonpCallback lets it through.
		if (callback != null && !callback.matches("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$")) {
			// The dispatcher turns this into a 400 with this message.
			throw new ElogInvalidInputException("Callback must be a valid JavaScript function name.");
		}
		return callback;
	}



	/**
	 * Synchronized on the servlet instance, so all category and comment adds through this servlet
	 * run one at a time. If no clientUser is in the session, a blank ElogUser is used; it fails
	 * the isUser check below.
	 */
	private synchronized void addCategory(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException {
		// The category is built before authentication is checked, so the parameters are read even
		// for anonymous requests.
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser();
		ElogCategory category = new ElogCategory();

		// A missing categoryName leaves the name null, which the name check below rejects with
		// 400.
		category.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false, false));
		category.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		// isActive and isShared stay null when the parameter is absent. Whatever the database does
		// with a null isActive applies.
		category.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));
		category.setIsShared(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isShared"), false, false));

		// Checks run in this order: identity gives 401, admin level 403, shared flag 403, then the
		// name 400.
		if (!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");
		// Any admin level of 1 or higher may add a category. Shared categories also require a
		// super admin.
		if (user.getAdminLevel() < 1) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to add a category. ");
		if (category.isShared() && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to add a shared category. ");

		// A null or empty name is rejected before the database is called.
		if (category.getName() != null && category.getName().length() != 0) {
			// The database result replaces the local object, so the response shows the stored
			// category, not the submitted parameters.
			category = ElogDataBase.addCategory(category);
		} else throw new ElogInvalidInputException("A category name must be supplied to add a category.");

		// A null result writes no body and leaves the default status.
		if (category != null) {

			// JSONP wraps the JSON in the checked callback. Any unrecognised format falls back to
			// JSON sent as text/plain.
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = checkCallback(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false));
				// The content type is set before anything is printed, since headers cannot change
				// once the response is committed.
				response.setContentType("text/javascript"); response.getOutputStream().print(ElogJSON.marshal(callback, category));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				// Plain JSON with no wrapping. The text/plain branch below writes the same JSON
				// under a different content type.
				response.setContentType("application/json"); response.getOutputStream().print(ElogJSON.marshal(category));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				// ElogXML.marshal with a single object needs no root name. The array forms
				// elsewhere pass one.
				response.setContentType("application/xml"); response.getOutputStream().print(ElogXML.marshal(category));
			} else {
				response.setContentType("text/plain"); response.getOutputStream().print(ElogJSON.marshal(category));
			}
		}
	}


	/**
	 * Synchronized on the servlet, so comment adds also wait for category, entry, file, log and
	 * user adds and for getComments.
	 */
	private synchronized void addComment(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException {
		// A session without "clientUser" falls back to a blank ElogUser, which fails the isUser
		// test further down.
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser();
		ElogComment comment;

		// An XML body carries a whole comment. Any other content type is read from request
		// parameters. The literal is on the left, so a request without a content type takes the
		// parameter path instead of throwing.
		if ("application/xml".equalsIgnoreCase(request.getContentType())) {
			// Unmarshalled fields come straight from the client. The lines below clean the text
			// and override the author and dates.
			comment = ElogXML.unmarshal(request.getInputStream(), ElogComment.class);
			// cleanHTML already trims its input, but cleaning can expose new edge breaks. For
			// example, "<div><br></div>text" cleans to "<br>text", which the outer trimHTML
			// reduces to "text".
			comment.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(comment.getText())));

			//cannot set author, creationDate, or modifiedDate unless user has admin level 3 or higher
			comment.setAuthor(user.getAdminLevel() >= 3 && comment.getAuthor() != null ? comment.getAuthor() : user);
			// For users below level 3, a creation date sent in the XML is replaced by null.
			comment.setCreationDate(user.getAdminLevel() >= 3 && comment.getCreationDate() != null ? comment.getCreationDate() : null);
			comment.setModifiedDate(user.getAdminLevel() >= 3 && comment.getModifiedDate() != null ? comment.getModifiedDate() : null);

			// Captions are reduced to plain text. removeHTML gives null back for a null caption,
			// and iterating an empty array covers a comment without files.
			for (ElogFile file: comment.getFiles() != null ? comment.getFiles() : new ElogFile[] {}) file.setCaption(ElogHTML.removeHTML(file.getCaption()));
		} else {
			// The parameter path builds the comment from scratch. There is no stored comment to
			// start from, unlike in editComment.
			Integer entryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false);
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			// Parsed as integers. The ids are only checked to be 1 or more further down, after the
			// text length.
			Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			String[] fileCaptions = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);

			//can only set author, creationDate, or modifiedDate if user has admin level 3 or higher
			Integer authorId = user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ? request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) : null;
			// Each co-author id is wrapped in an ElogUser below, and no other user data is loaded
			// for it.
			Integer[] coAuthorIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer[] participantIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			Timestamp creationDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null;
			Timestamp modifiedDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null;

			comment = new ElogComment();

			// Without an admin-set author, the session user becomes the author.
			if (authorId != null) comment.setAuthor(new ElogUser(authorId));
			else comment.setAuthor(user);
			// Dates are set only for level 3 users who sent them. Otherwise they are left unset on
			// the new comment.
			if (creationDate != null) comment.setCreationDate(creationDate);
			if (modifiedDate != null) comment.setModifiedDate(modifiedDate);
			// isImported is set only when given. The import permission check below reads it back.
			if (isImported != null) comment.setIsImported(isImported);

			comment.setEntryId(entryId);
			// Same cleaning and trimming as the XML path, so both paths store text in one form.
			comment.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(text)));
			// A missing isHidden means the comment is visible.
			comment.setIsHidden(isHidden != null ? isHidden.booleanValue() : false);

			// Ids are wrapped without lookup. The validation below checks each is at least 1, and
			// whether the user exists is left to the database.
			for (Integer coAuthorId: coAuthorIds != null ? coAuthorIds : new Integer[] {}) comment.addCoAuthor(new ElogUser(coAuthorId));
			// Participants are handled like co-authors: id only, validated below.
			for (Integer participantId: participantIds != null ? participantIds : new Integer[] {}) comment.addParticipant(new ElogUser(participantId));

			// Files are attached only when both fileId and fileCaption are present. Captions are
			// read by the same index as ids, so the caption array must be at least as long as the
			// id array.
			for (int i = 0; fileIds != null && fileCaptions != null && i < fileIds.length; i++) {
				// new ElogFile(id) refers to an already uploaded file by its id. addFiles is where
				// files are stored.
				ElogFile file = new ElogFile(fileIds[i]);
				// A null caption leaves the caption unset. Any other caption is reduced to text.
				if (fileCaptions[i] != null) file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
				// Files are added in fileId order.
				comment.addFile(file);
			}
		}

		// The length limits apply to the text after cleaning and trimming, not to the raw input.
		// With limits of 1 and 500, a 520-character body that cleans down to 480 characters is
		// accepted.
		if (comment.getText() != null && comment.getText().length() >= configuration.commentsMinTextLength && comment.getText().length() <= configuration.commentsMaxTextLength) {
			// Every co-author, participant and file needs a non-null id of 1 or more. One bad item
			// rejects the whole comment before anything is written.
			if (comment.getCoAuthors() != null && comment.getCoAuthors().length > 0) for (ElogUser coAuthor: comment.getCoAuthors()) {
				// For example, coAuthorId=0 or a null element from the XML body rejects the whole
				// comment here.
				if (coAuthor == null || coAuthor.getId() == null || coAuthor.getId() < 1) {
					throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
				}
			}

			if (comment.getParticipants() != null && comment.getParticipants().length > 0) for (ElogUser participant: comment.getParticipants()) {
				// Same rule as co-authors, with its own message.
				if (participant == null || participant.getId() == null || participant.getId() < 1) {
					throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
				}
			}

			if (comment.getFiles() != null && comment.getFiles().length > 0) for (ElogFile file: comment.getFiles()) {
				// Same rule for files, so an XML file element without an id is rejected.
				if (file == null || file.getId() == null || file.getId() < 1) {
					throw new ElogInvalidInputException("Files must not be null and have a valid id.");
				}
			}

			// Authentication is checked after input validation here, so an anonymous request with
			// bad text gets 400, not 401.
			if (!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");
			// The entry id is checked only now, after the user and text checks.
			if (comment.getEntryId() == null || comment.getEntryId() < 1) throw new ElogInvalidInputException("Entry id must not be null and greater than zero.");
			// The user must hold at least one of the entry's logs, unless they are a super admin.
			// This lookup needs a valid entry id, which is why the id check comes first.
			if (!user.hasSomeLogs(ElogDataBase.getEntryLogs(comment.getEntryId())) && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to add a comment to entry " + comment.getEntryId() + ". ");
			// Only super admins may mark a comment as imported. A null or false isImported passes.
			if (comment.isImported() != null && comment.isImported() && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to import a comment. ");

			// Only reached once every check has passed, so nothing is stored for a rejected
			// comment.
			comment = ElogDataBase.addComment(comment);

			// A null from addComment writes no body and leaves the default status.
			if (comment != null) {

				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
					// The callback is validated with checkCallback before being placed in a script
					// response.
					String callback = checkCallback(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false));
					// JSONP wraps the stored comment in the named function.
					response.setContentType("text/javascript"); response.getOutputStream().print(ElogJSON.marshal(callback, comment));
				} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
					response.setContentType("application/json"); response.getOutputStream().print(ElogJSON.marshal(comment));
				} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
					response.setContentType("application/xml"); response.getOutputStream().print(ElogXML.marshal(comment));
				} else {
					response.setContentType("text/plain"); response.getOutputStream().print(ElogJSON.marshal(comment));
				}
			}
		} else throw new ElogInvalidInputException(String.format("Comment text must not be null and between %1$d and %2$d in character length.", configuration.commentsMinTextLength, configuration.commentsMaxTextLength));
	}


	/**
	 * Adds an Elog entry.
	 * 
	 * @param request
	 *            The request with the information for the entry.
	 * @param response
	 *            The response to write the status of the request.
	 * @throws SQLException
	 *             Thrown when there is a database exception.
	 * @throws IOException
	 *             Thrown when there is an Input/Output exception.
	 * @throws ServletException
	 *             Thrown when there is a servlet exception.
	 * @throws ElogAuthenticationException
	 *             Thrown if the user has is not authenticated.
	 * @throws ElogPermissionsException
	 *             Thrown if the user has is not authorized.
	 * @throws ElogInvalidInputException
	 *             Thrown when the user input is invalid.
	 * @throws JAXBException
	 *             Thrown when there is a JAXB marshaling/unmarshaling
	 *             exception.
	 */
	private synchronized void addEntry(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, IOException,
			ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException {
		// A blank ElogUser is used when the session has no user. The isUser check below then gives
		// 401 once the input checks pass.
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser) request.getSession().getAttribute("clientUser")
				: new ElogUser();
		ElogEntry entry = null;
		// A request must carry a Content-Type header: getContentType is dereferenced directly, and
		// a null there ends in the 500 branch of doPost.
		if (request.getContentType().equalsIgnoreCase("application/xml")) {
			// Unmarshal the xml put into the action stream.
			entry = ElogXML.unmarshal(request.getInputStream(), ElogEntry.class);
			// Subjects lose all markup, while the text keeps the whitelisted tags.
			entry.setSubject(ElogHTML.removeHTML(entry.getSubject()));
			// As in addComment, the text is trimmed again after cleaning. The length checks below
			// measure this result.
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(entry.getText())));
			// Only level 3 and above keep an author from the XML. For everyone else the session
			// user becomes the author.
			entry.setAuthor(user.getAdminLevel() >= 3 && entry.getAuthor() != null ? entry.getAuthor() : user);
			entry.setCreationDate(user.getAdminLevel() >= 3 && entry.getCreationDate() != null ? entry.getCreationDate() : null);
			// Without level 3 the submitted modified date is dropped, the same as the creation
			// date.
			entry.setModifiedDate(user.getAdminLevel() >= 3 && entry.getModifiedDate() != null ? entry.getModifiedDate() : null);
			// An entry without files yields an empty array here, so the loop simply does nothing.
			for (ElogFile file : entry.getFiles() != null ? entry.getFiles() : new ElogFile[0]) {
				file.setCaption(ElogHTML.removeHTML(file.getCaption()));
			}
		} else {
			// Get the request parameters.
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			// Absent flags are null here and become false when set on the entry below.
			Boolean isImportant = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImportant"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			Boolean isMemo = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isMemo"), false, false);
			// The raw text is cleaned below, and the length limits apply to the cleaned form.
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			String subject = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("subject"), false, false);
			// logIds may be absent. The check below then rejects the entry, since at least one log
			// is required.
			Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
			// Categories are optional. Only the ids given are checked to be 1 or more.
			Integer[] categoryIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
			Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			// Captions are matched to fileIds by index in the loop below.
			String[] fileCaptions = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);
			// Same two-step read as in addComment. A non-admin's authorId is ignored.
			Integer authorId = user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ? request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) : null;
			Integer[] coAuthorIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer[] participantIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			// Only level 3 users may set the creation date. For others it stays null.
			Timestamp creationDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null;
			Timestamp modifiedDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null;
			
			// Put the information into an entry object.
			entry = new ElogEntry();
			// The admin-chosen author is built from its id alone.
			if(authorId != null) {
				entry.setAuthor(new ElogUser(authorId));
			} else {
				// Otherwise the session user is the author.
				entry.setAuthor(user);
			}
			if(creationDate != null) {
				entry.setCreationDate(creationDate);
			}
			if(modifiedDate != null) {
				entry.setModifiedDate(modifiedDate);
			}
			if(isImported != null) {
				entry.setIsImported(isImported);
			}
			// removeHTML keeps a null subject as null, which the subject length check accepts.
			entry.setSubject(ElogHTML.removeHTML(subject));
			// Cleaned and trimmed like the XML path.
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(text)));
			// Unboxing is avoided for absent parameters: a null flag is stored as false.
			entry.setIsHidden(isHidden != null ? isHidden : false);
			entry.setIsMemo(isMemo != null ? isMemo : false);
			entry.setIsImportant(isImportant != null ? isImportant : false);
			// Ids are wrapped in ElogUser without lookup.
			for (Integer coAuthorId : coAuthorIds != null ? coAuthorIds : new Integer[0]) {
				entry.addCoAuthor(new ElogUser(coAuthorId));
			}
			for (Integer participantId : participantIds != null ? participantIds : new Integer[0]) {
				entry.addParticipant(new ElogUser(participantId));
			}
			// Each log id becomes an ElogLog with only its id. hasLogs below is asked about these.
			for(Integer logId : logIds != null ? logIds : new Integer[0]) {
				entry.addLog(new ElogLog(logId));
			}
			// Categories are linked by id only.
			for(Integer categoryId : categoryIds != null ? categoryIds : new Integer[0]) {
				entry.addCategory(new ElogCategory(categoryId));
			}
			// Same pairing rule as addComment: captions are read by index, so fileCaption must
			// have at least as many values as fileId.
			for(int i = 0; fileIds != null && fileCaptions != null && i < fileIds.length; i++) {
				// The file must already exist from addFiles. Only its id and caption travel with
				// the entry.
				ElogFile file = new ElogFile(fileIds[i]);
				if(fileCaptions[i] != null)
					file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
				// Files are attached in the order of fileId.
				entry.addFile(file);
			}
		}

		// Validate the user input.
		if (entry.getText() != null && entry.getText().length() >= configuration.entriesMinTextLength && entry.getText().length() <= configuration.entriesMaxTextLength) {
			// A null subject passes. With a limit of 255, a 255-character subject is accepted and
			// a 256-character one is rejected.
			if(entry.getSubject() == null || entry.getSubject().length() <= configuration.entriesSubjectsMaxTextLength) {
				// Empty or absent co-author lists skip the check.
				if(entry.getCoAuthors() != null && entry.getCoAuthors().length > 0) {
					for(ElogUser coAuthor : entry.getCoAuthors()) {
						if(coAuthor == null || coAuthor.getId() == null || coAuthor.getId() < 1) {
							throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
						}
					}
				}

				// Participants follow the same id rule as co-authors.
				if(entry.getParticipants() != null && entry.getParticipants().length > 0) {
					for(ElogUser participant : entry.getParticipants()) {
						if(participant == null || participant.getId() == null || participant.getId() < 1) {
							throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
						}
					}
				}

				// Logs must be present. Categories and files are validated inside this branch,
				// after the logs.
				if (entry.getLogs() != null && entry.getLogs().length > 0) {
					for (ElogLog log : entry.getLogs()) {
						// A log with a null or non-positive id rejects the entry before any
						// permission check.
						if (log == null || log.getId() == null || log.getId() < 1) {
							throw new ElogInvalidInputException("Logs must not be null and have a valid id.");
						}
					}

					if(entry.getCategories() != null && entry.getCategories().length > 0) {
						for(ElogCategory category : entry.getCategories()) {
							// Same id rule for categories.
							if(category == null || category.getId() == null || category.getId() < 1) {
								throw new ElogInvalidInputException("Categories must not be null and have a valid id.");
							}
						}
					}

					if(entry.getFiles() != null && entry.getFiles().length > 0) {
						for(ElogFile file : entry.getFiles()) {
							// Same id rule for files.
							if(file == null || file.getId() == null || file.getId() < 1) {
								throw new ElogInvalidInputException("Files must not be null and have a valid id.");
							}
						}
					}

					// Make sure that the user is valid.
					if (user.isUser()) {
						// Make sure that the user can edit the logs being added to.
						if (!user.hasLogs(entry.getLogs()) && !user.isSuperAdmin()) {
							// Unlike addComment, which asks hasSomeLogs, this asks hasLogs of the
							// entry's logs. Super admins bypass the test.
							throw new ElogPermissionsException("User: " + user.getName()
									+ " has insufficient log permissions to add an entry.");
						} else {
							// A null isImported counts as not imported, so ordinary entries need
							// no special rights.
							if (entry.isImported() == null || !entry.isImported() || user.isSuperAdmin()) {
								// The returned entry, not the submitted one, is what the response
								// shows.
								ElogEntry newEntry = ElogDataBase.addEntry(entry);

								// A null result writes no body.
								if (newEntry != null) {
									if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
										String callback = request.getString(
												ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,
												false);
										response.setContentType("text/javascript");
										response.getOutputStream().print(ElogJSON.marshal(callback, newEntry));
									} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
										// The response carries the entry as stored by
										// ElogDataBase.addEntry.
										response.setContentType("application/json");
										response.getOutputStream().print(ElogJSON.marshal(newEntry));
									} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
										response.setContentType("application/xml");
										response.getOutputStream().print(ElogXML.marshal(newEntry));
									} else {
										response.setContentType("text/plain");
										response.getOutputStream().print(ElogJSON.marshal(newEntry));
									}
								}
							} else {
								throw new ElogPermissionsException("User: " + user.getName() +
										" has insufficient admin privileges to import an entry.");
							}
						}
					} else {
						// Reached only after all the input checks have passed, so an anonymous
						// request with bad input gets 400 first.
						throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
					}
				} else {
					// Reached when the logs are absent or empty.
					throw new ElogInvalidInputException("One log must be specified at minimum.");
				}
			} else {
				throw new ElogInvalidInputException(String.format("Entry subjects must be less than %1$d in character length.", configuration.entriesSubjectsMaxTextLength));
			}
		} else {
			// Reached for null text and for out-of-range lengths alike. The length is measured
			// after cleaning.
			throw new ElogInvalidInputException(String.format("Entry text must not be null and between %1$d and %2$d in character length.", configuration.entriesMinTextLength, configuration.entriesMaxTextLength));
		}
	}


	/**
	 * Adds files to the Elog file system.
	 * 
	 * @param request
	 *            The request with the files to upload.
	 * @param response
	 *            The response to write the status of the request.
	 * @throws ElogInvalidInputException
	 *             Thrown when the user gave a input that was invalid for the
	 *             reason indicated in the exception's message.
	 * @throws JAXBException
	 *             Thrown when there is a problem with JAXB
	 *             marshalling/unmarshalling.
	 * @throws IOException
	 *             Throw when there is a input/output exception
	 * @throws ServletException
	 *             Thrown when there is an error with the servlet.
	 * @throws SQLException
	 *             Thrown when there is a database error.
	 * @throws ElogAuthenticationException
	 *             Thrown when the user making the request is not authenticated.
	 * @throws ElogPermissionsException
	 *             Thrown when the user making the request does not have
	 *             sufficient premissions for the request.
	 */
	private synchronized void addFiles(ElogHttpServletRequest request, ElogHttpServletResponse response)
			throws ElogInvalidInputException, JAXBException, IOException, ServletException, SQLException,
			ElogAuthenticationException, ElogPermissionsException {
		// Synchronized like the other add handlers, so large uploads also hold the servlet lock
		// while they are validated and stored.
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser) request.getSession().getAttribute("clientUser")
				: new ElogUser();
		// Collects files from either an XML array or multipart parts. Validation runs over this
		// list afterwards.
		ArrayList<ElogFile> files = new ArrayList<ElogFile>();
		// getParts throws IllegalStateException when an upload exceeds the multipart size limits.
		// The catch below turns that into 400.
		try {
			// As in addEntry, a missing Content-Type header is dereferenced here and ends in the
			// 500 branch.
			if (request.getContentType().equalsIgnoreCase("application/xml")) {
				// XML uploads carry bytes inline. The loop below fills in the size and mime type
				// when they are missing.
				ElogFile[] tempFiles = ElogXML.unmarshalArray(request.getInputStream(), ElogFile[].class);
				files.addAll(Arrays.asList(tempFiles));

				for (ElogFile file : files) {
					// Size falls back to the byte count: 2048 bytes give a size of 2048 when none
					// was sent.
					if (file.getBytes() != null && file.getSize() == null) {
						file.setSize(file.getBytes().length);
					}
					if (file.getName() != null && (file.getMimeType() == null || file.getMimeType().length() == 0)) {
						// guessContentTypeFromName maps the extension and may return null. The
						// validation below then reports the file as lacking a type.
						file.setMimeType(URLConnection.guessContentTypeFromName(file.getName()));
					}
				}
			} else if (request.getContentType().toLowerCase().contains("multipart/form-data")) {
				// Only parts named "file", in any case, are taken. Other form fields are skipped.
				for (Part part : request.getParts()) {
					if (part.getName().equalsIgnoreCase("file")) {
						ElogFile file = new ElogFile();
						// The part's declared content type becomes the mime type. It is null if
						// the client sent none.
						file.setMimeType(part.getContentType());
						// The part's stream is stored here, not read. The validation below asks it
						// how many bytes are available.
						file.setInputStream(part.getInputStream());
						// Part.getSize returns a long. The int cast wraps for sizes above
						// 2,147,483,647 bytes.
						file.setSize((int)part.getSize());
						// Splits the Content-Disposition header on ';'. For example, form-data;
						// name="file"; filename="C:\dir\a.png" gives three pieces, and the loop
						// looks for the one starting with filename.
						for(String cd : part.getHeader("Content-Disposition").split(";")) {
							logger.log(Level.FINE, cd);
							if (cd.trim().startsWith("filename")) {
								// Strip any path from the file name.
								String[] tokens = cd.split("\\\\|/|=");
								// Splitting on backslash, slash and '=' and keeping the last token
								// leaves the bare name. For filename="C:\dir\a.png" the last token
								// is a.png followed by a quote, which the replace removes.
								String fileName = tokens[tokens.length - 1].trim().replace("\"", "");
								file.setName(fileName);
								logger.log(Level.FINE, "Final file name: " + fileName);
								// Stops at the first piece that starts with filename, so a later
								// filename* piece is not read.
								break;
							}
						}
						// The file is added even when no filename was found. The validation below
						// then reports it by its index.
						files.add(file);
					}
				}
			}
			
			// Logged at FINE using each ElogFile's toString.
			logger.log(Level.FINE, Arrays.toString(files.toArray(new ElogFile[files.size()])));

			// Make sure that the user is valid.
			if (user.isUser()) {
				// Make sure that the user has log permissions.
				if (user.hasLogs()) {
					// Make sure that the file array is not empty.
					if (files.size() != 0) {
						// Validate the file array's individual fields.
						StringBuilder errors = new StringBuilder();
						// Errors for all files are gathered first, so one response lists every
						// problem, e.g. "File a.exe is not an allowed file type. File 2 is null."
						for (int i = 0; i < files.size(); i++) {
							// A null element can only come from the XML path, since the multipart
							// path never adds null.
							if (files.get(i) != null) {
								// A file without a name gets no further checks.
								if (files.get(i).getName() != null && files.get(i).getName().length() != 0) {
									// Make sure that there is actually a file being uploaded with the name.
									if (files.get(i).getInputStream() != null && files.get(i).getInputStream().available() != 0) {
										// The mime type is checked only for files that have
										// content.
										if (files.get(i).getMimeType() == null || files.get(i).getMimeType().length() == 0) {
											errors.append(String.format("File %1$s must declare a mime/content type. ", files.get(i).getName()));
										}

										// Matches against the pattern built in init. With
										// extensions jpg and png, "scan.PNG" passes and
										// "scan.png.exe" fails.
										if (!files.get(i).getName().matches(FILE_EXTENSIONS_REGEX)) {
											errors.append(String.format("File %1$s is not an allowed file type. ", files.get(i).getName()));
										}
									} else {
										// An available() of 0 is treated as empty or closed. This
										// check comes before the type tests, so an empty file gets
										// only this message.
										errors.append(String.format("File %1$s is empty or the byte stream is closed. ", files.get(i).getName()));
									}
								} else {
									// Nameless files are identified by their list index, counted
									// from 0.
									errors.append(String.format("File %1$d must have a name. ", i));
								}
							} else {
								// A null entry is also reported by its index.
								errors.append(String.format("File %1$d is null. ", i));
							}
						}

						// Nothing is stored unless every file passed.
						if (errors.length() <= 0) {
							// Add each file to the system.
							for (int i = 0; i < files.size(); i++) {
								// Each stored file replaces its place in the list, so the response
								// shows the database's version. Files are inserted one at a time,
								// so if a later insert throws, the earlier ones are already
								// stored.
								files.set(i, ElogDataBase.addFile(files.get(i)));
							}

							if (files != null) {
								// Send back the new file data.
								if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
									String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
									response.setContentType("text/javascript");
									// The list is turned into an array for every format, and the
									// XML branch gives it a "files" root.
									response.getOutputStream().print(ElogJSON.marshal(callback, files.toArray(new ElogFile[files.size()])));
								} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
									response.setContentType("application/json");
									response.getOutputStream().print(ElogJSON.marshal(files.toArray(new ElogFile[files.size()])));
								} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
									response.setContentType("application/xml");
									// The XML root element is named "files".
									response.getOutputStream().print(ElogXML.marshal(files.toArray(new ElogFile[files.size()]), "files"));
								} else {
									response.setContentType("text/plain");
									response.getOutputStream().print(ElogJSON.marshal(files.toArray(new ElogFile[files.size()])));
								}
							}
						} else {
							throw new ElogInvalidInputException(errors.toString());
						}
					} else {
						throw new ElogInvalidInputException("No file(s) information was supplied.");
					}
				} else {
					throw new ElogPermissionsException("User: " + user.getName()
							+ " does not have sufficient log permissions to add files.");
				}
			} else {
				throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
			}
		} catch (IllegalStateException e) {
			// The sizes in this message are fixed text and are not read from the configuration or
			// the multipart settings.
			throw new ElogInvalidInputException("The file upload is too large. Maximum individual file size: 100 MB. Maximum total upload size: 100 MB.");
		}
	}


	/**
	 * Adds a log to the Elog logs.
	 * 
	 * @param request
	 *            The request used to add the log.
	 * @param response
	 *            The response for the request.
	 * @throws SQLException
	 *             Thrown when there is a database exception.
	 * @throws ElogAuthenticationException
	 *             Thrown when the user is not authenticated.
	 * @throws ElogPermissionsException
	 *             Thrown when the user is not authorized to do the operation.
	 * @throws ElogInvalidInputException
	 *             Thrown when the user give iput that wasn't valid.
	 * @throws IOException
	 *             Thrown when there is a Input/Output exception.
	 * @throws JAXBException
	 *             Thrown when there is a problem with JAXB
	 *             marshalling/unmarshalling.
	 */
	private synchronized void addLog(ElogHttpServletRequest request, ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException {
		// The same session fallback as the other handlers. A blank user fails isUser and gets 401.
		ElogUser user = request.getSession().getAttribute("clientUser") != null ? (ElogUser) request.getSession().getAttribute("clientUser")
				: new ElogUser();

		// Set the properties of the new log.
		ElogLog log = new ElogLog();
		// Log fields come only from parameters. There is no XML path here.
		log.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false));
		log.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		// isActive stays null when the parameter is absent.
		log.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));

		// Make sure that the user is valid.
		if (user.isUser()) {
			// Make sure that the user is an administrator or above for the logs.
			if (user.getAdminLevel() >= 3) {
				// This point is reached only for users of level 3 or more. The name must be
				// non-empty, and a name of spaces passes, since only the length is tested.
				if(log.getName() != null && log.getName().length() != 0) {
					// Add the log.
					ElogLog newLog = ElogDataBase.addLog(log);

					// Send back the new log data.
					if (newLog != null) {
						// A null from addLog skips all output.
						if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
							String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
							response.setContentType("text/javascript");
							response.getOutputStream().print(ElogJSON.marshal(callback, newLog));
						} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
							response.setContentType("application/json");
							response.getOutputStream().print(ElogJSON.marshal(newLog));
						} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
							response.setContentType("application/xml");
							response.getOutputStream().print(ElogXML.marshal(newLog));
						} else {
							response.setContentType("text/plain");
							response.getOutputStream().print(ElogJSON.marshal(newLog));
						}
					}
				} else {
					// Reached for a null or empty logName.
					throw new ElogInvalidInputException("A log name must be supplied to add a log.");
				}
			} else {
				// Users below level 3 land here, stricter than the level 1 that addCategory and
				// editLog require.
				throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to add a log. ");
			}
		} else {
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");
		}
	}


    private static String jsonpCallback(String callback) throws ElogInvalidInputException {
        // Null and empty names are returned unchanged. Any other name must be one or more dotted
        // identifiers, so "cb" and "app.handlers.onUser" pass while "cb(1)" or "a..b" throw. This
        // limits what the caller-supplied name can put into a text/javascript response to
        // identifier characters, "$" and dots.
        if (callback != null && callback.length() > 0 && !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            // doPost and doGet map this to 400.
            throw new ElogInvalidInputException("Invalid callback name.");
        }
        // The name is returned unchanged, so ElogJSON.marshal gets exactly what the client sent
        // once it passes.
        return callback;
    }


    /**
     * Synchronized on the servlet instance. The name check and the insert below cannot interleave
     * with another addUser or getComments call on this instance, so two requests for the same name
     * through it cannot both pass the check. Writers outside this instance are not covered.
     */
    private synchronized void addUser(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException {
        // A session without a "clientUser" attribute falls back to a new ElogUser, which must then
        // pass isUser() below.
        ElogUser clientUser = (request.getSession().getAttribute("clientUser") != null) ? (ElogUser) request.getSession().getAttribute("clientUser") : new ElogUser();
        // Built entirely from parameters. Absent ones give null fields, which the validation below
        // catches for the required ones.
        ElogUser newUser = new ElogUser();
        newUser.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false));
        newUser.setFirstName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("firstName"), false, false));
        newUser.setMiddleInitial(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("middleInitial"), false, false));
        newUser.setNickName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("nickName"), false, false));
        newUser.setLastName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("lastName"), false, false));
        newUser.setAffiliation(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("affiliation"), false, false));
        newUser.setEmailAddress(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("emailAddress"), false, false));
        newUser.setSMSAddress(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("smsAddress"), false, false));
        // isActive is not validated. A null here is passed to the database as is.
        newUser.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));
        newUser.setIsProgram(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isProgram"), false, false));
        // adminLevel is an Integer and may be null. The privilege test below fires only for a
        // value above 0.
        newUser.setAdminLevel(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("adminLevel"), false, false));
        newUser.setFnalId(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("fnalId"), false, false));

        // Checks run from identity, to privilege, to input. A caller without rights gets 401 or
        // 403 from doPost even when the payload is also invalid.
        if (!clientUser.isUser()) {
            // Fully qualified, but this is the same ElogAuthenticationException type that is
            // imported.
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException("User: " + clientUser.getName() + " is not an elog user. ");
        }
        // Level 1 or above may add plain users. Only level 3 may give the new user an admin level
        // above 0 or make it a program user.
        if (clientUser.getAdminLevel() < 1) {
            // A client level of 0 stops here with 403 before the payload is checked.
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException("User: " + clientUser.getName() + " has insufficent admin permissions to add a user.");
        }
        // Requires the client's level to equal 3 exactly. For example, a level 2 admin asking for
        // adminLevel=1 gets 403, while adminLevel=0 passes.
        if (newUser.getAdminLevel() != null && newUser.getAdminLevel() > 0 && !clientUser.getAdminLevel().equals(3)) {
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException("User: " + clientUser.getName() + " does not have sufficient admin privileges to set a users admin level.");
        }
        // A null isProgram passes. Only an explicit true needs level 3.
        if (newUser.isProgram() != null && newUser.isProgram() && !clientUser.getAdminLevel().equals(3)) {
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException("User: " + clientUser.getName() + " does not have sufficient admin privileges to create a program user.");
        }
        // Name, first name, last name and email address must be present and non-blank, and admin
        // level must be present and within 0..3. Middle initial and nickname may be absent but not
        // blank: no nickname is accepted, while a nickname of "  " is rejected. Affiliation, SMS
        // address, fnalId, isActive and isProgram are not checked.
        if (newUser.getName() == null || newUser.getName().trim().length() == 0 || newUser.getFirstName() == null || newUser.getFirstName().trim().length() == 0 || (newUser.getMiddleInitial() != null && newUser.getMiddleInitial().trim().length() == 0) || (newUser.getNickName() != null && newUser.getNickName().trim().length() == 0) || newUser.getLastName() == null || newUser.getLastName().trim().length() == 0 || newUser.getEmailAddress() == null || newUser.getEmailAddress().trim().length() == 0 || newUser.getAdminLevel() == null || (newUser.getAdminLevel() != null && newUser.getAdminLevel() < 0) || (newUser.getAdminLevel() != null && newUser.getAdminLevel() > 3)) {
            // One message covers every missing or invalid field, so the client is not told which
            // one failed.
            throw new ElogInvalidInputException("Insufficient or invalid information to add a user.");
        } else if (ElogDataBase.getUser(newUser.getName()) != null) {
            // Names are compared by whatever ElogDataBase.getUser(String) matches on.
            throw new ElogInvalidInputException("A User with user name: " + newUser.getName() + " already exists.");
        } else {
            // The insert result replaces newUser, so the response shows the stored user.
            newUser = ElogDataBase.addUser(newUser);

            // A null result from the insert writes no body, so the client gets an empty response
            // with the default status.
            if (newUser != null) {
                if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
                    String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                    response.setContentType("text/javascript");
                    // Validated with jsonpCallback, which lets an empty callback through
                    // unchanged.
                    response.getOutputStream().print(ElogJSON.marshal(jsonpCallback(callback), newUser));
                } else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
                    response.setContentType("application/json");
                    response.getOutputStream().print(ElogJSON.marshal(newUser));
                } else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
                    response.setContentType("application/xml");
                    // A single user is marshalled without a wrapper root.
                    response.getOutputStream().print(ElogXML.marshal(newUser));
                } else {
                    response.setContentType("text/plain");
                    response.getOutputStream().print(ElogJSON.marshal(newUser));
                }
            }
        }
    }


    /**
     * Routes by the tail of the request URI, so any path ending in a listed suffix is accepted,
     * e.g. ".../anything/get/entry". A new route whose suffix ends with an existing one's suffix
     * must be placed before it, or the shorter one will capture it.
     */
    private void doGet(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ServletException, IOException {
        try {
            // Each branch calls request.getRequestURI() again. The URI does not change during a
            // request, so all tests see the same string.
            if (request.getRequestURI().endsWith("get/file/image")) {
                getFileImage(request, response);
            } else if (request.getRequestURI().endsWith("get/file/binary")) {
                getFileBinary(request, response);
            } else if (request.getRequestURI().endsWith("get/file/thumbnail")) {
                getFileThumbnail(request, response);
            } else if (request.getRequestURI().endsWith("get/file")) {
                // endsWith("get/file") is false for a path ending in get/files, so the two routes
                // do not collide.
                getFile(request, response);
            } else if (request.getRequestURI().endsWith("get/files")) {
                getFiles(request, response);
            } else if (request.getRequestURI().endsWith("search/files")) {
                searchFiles(request, response);
            } else if (request.getRequestURI().endsWith("get/entry")) {
                getEntry(request, response);
            } else if (request.getRequestURI().endsWith("get/entries")) {
                getEntries(request, response);
            } else if (request.getRequestURI().endsWith("search/entries")) {
                searchEntries(request, response);
            } else if (request.getRequestURI().endsWith("get/comment")) {
                getComment(request, response);
            } else if (request.getRequestURI().endsWith("get/comments")) {
                getComments(request, response);
            } else if (request.getRequestURI().endsWith("get/user")) {
                getUser(request, response);
            } else if (request.getRequestURI().endsWith("get/users")) {
                // get/users and get/users/all do not collide: a path ending in /all does not end
                // in get/users.
                getUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/users/all")) {
                getAllUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/user/logs")) {
                // get/user/logs is reached only because get/user does not match a path ending in
                // /logs.
                getUserLogs(request, response);
            } else if (request.getRequestURI().endsWith("search/user/logs")) {
                searchUserLogs(request, response);
            } else if (request.getRequestURI().endsWith("search/users")) {
                searchUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/log")) {
                getLog(request, response);
            } else if (request.getRequestURI().endsWith("get/logs")) {
                // get/logs and get/logs/all are separate for the same reason. The /all route
                // writes every log in the format chosen by format and Accept.
                getLogs(request, response);
            } else if (request.getRequestURI().endsWith("get/logs/all")) {
                getAllLogs(request, response);
            } else if (request.getRequestURI().endsWith("get/log/users")) {
                getLogUsers(request, response);
            } else if (request.getRequestURI().endsWith("search/logs")) {
                // search/logs does not catch search/logs/categories or search/logs/users, whose
                // paths end in other words.
                searchLogs(request, response);
            } else if (request.getRequestURI().endsWith("get/log/categories")) {
                getLogCategories(request, response);
            } else if (request.getRequestURI().endsWith("get/logs/categories")) {
                getLogsCategories(request, response);
            } else if (request.getRequestURI().endsWith("search/logs/categories")) {
                searchLogsCategories(request, response);
            } else if (request.getRequestURI().endsWith("search/logs/users")) {
                searchLogsUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/logs/users")) {
                getLogsUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/category")) {
                getCategory(request, response);
            } else if (request.getRequestURI().endsWith("get/categories")) {
                getCategories(request, response);
            } else if (request.getRequestURI().endsWith("get/categories/all")) {
                getAllCategories(request, response);
            } else if (request.getRequestURI().endsWith("get/category/logs")) {
                getCategoryLogs(request, response);
            } else if (request.getRequestURI().endsWith("search/categories")) {
                searchCategories(request, response);
            } else if (request.getRequestURI().endsWith("search/entries/subjects")) {
                // search/entries, tested earlier, does not match paths ending in /subjects, so
                // this branch is reachable.
                searchEntriesSubjects(request, response);
            } else if (request.getRequestURI().endsWith("get/entries/subjects/all")) {
                getAllEntriesSubjects(request, response);
            } else {
                // An unknown path is answered with 400 by the catch below.
                throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException("GET request url is incorrect.");
            }
        } catch (ElogInvalidInputException e) {
            // Logged at FINE with the stack trace. The remote user and the query string help trace
            // the request.
            logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString(), e);
            // Plain-text, non-Ajax requests go through sendError, leaving the error page to the
            // container. All other clients get the bare message in the body, with the status set
            // after it is written.
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                // sendError commits the response, so nothing may be written after it.
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
            } else {
                // println adds a line break after the message. A null message prints as the text
                // null.
                response.getOutputStream().println(e.getLocalizedMessage());
                // setStatus takes effect only while the response is uncommitted, so a message
                // small enough to stay in the buffer keeps the 400.
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (Exception e) {
            // Any other exception, including SQLException and JAXBException from the handlers,
            // becomes a 500 here.
            logger.log(Level.SEVERE, "Exception occured.", e);
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Error e) {
            // Errors such as OutOfMemoryError are logged at SEVERE and reported with 500 before
            // the ThreadDeath test below.
            logger.log(Level.SEVERE, "Error occured.", e);
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            // Other Errors are absorbed once the 500 is reported. ThreadDeath is rethrown so that
            // a stopped thread still ends.
            if (e instanceof java.lang.ThreadDeath) {
                throw e;
            }
        }
    }


    /**
     * Shares the instance lock with addUser, so the two never run at the same time on this
     * servlet.
     */
    private synchronized void getComments(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, IOException, JAXBException {
        // An anonymous caller gets a blank ElogUser, and hidden comments are then dropped for it.
        ElogUser clientUser = (request.getSession().getAttribute("clientUser") != null) ? (ElogUser) request.getSession().getAttribute("clientUser") : new ElogUser();
        // A missing commentId parameter is rejected with 400.
        Integer[] commentIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("commentId"), false, false);
        // Checked here and again in the static getComments. The messages match, so either gives
        // the same 400.
        if (commentIds == null) {
            throw new ElogInvalidInputException("Comment ids must be specified.");
        }
        // Lookup is done on behalf of the session user. A null result writes no body.
        ElogComment[] comments = getComments(commentIds, clientUser);
        // The static getComments always builds an array, so a successful lookup always writes a
        // body, possibly an empty list.
        if (comments != null) {
            if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
                String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                response.setContentType("text/javascript");
                // The callback passes through jsonpCallback, so an invalid name becomes 400 before
                // any output.
                response.getOutputStream().print(ElogJSON.marshal(jsonpCallback(callback), comments));
            } else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/json");
                response.getOutputStream().print(ElogJSON.marshal(comments));
            } else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/xml");
                // The XML root for the comment array is "comments".
                response.getOutputStream().print(ElogXML.marshal(comments, "comments"));
            } else {
                response.setContentType("text/plain");
                response.getOutputStream().print(ElogJSON.marshal(comments));
            }
        }
    }


    private void doPost(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ServletException, IOException {
        try {
            // The leading slash makes this route stricter than the others: a path ending in
            // xadd/entry falls through, while add/comment would also match a path ending in
            // xadd/comment.
            if (request.getRequestURI().endsWith("/add/entry")) {
                addEntry(request, response);
            } else if (request.getRequestURI().endsWith("add/comment")) {
                addComment(request, response);
            } else if (request.getRequestURI().endsWith("add/user")) {
                addUser(request, response);
            } else if (request.getRequestURI().endsWith("add/user/subscription/filter")) {
                addUserSubscriptionFilter(request, response);
            } else if (request.getRequestURI().endsWith("edit/user/subscription/filter")) {
                editUserSubscriptionFilter(request, response);
            } else if (request.getRequestURI().endsWith("remove/user/subscription/filter")) {
                removeUserSubscriptionFilter(request, response);
            } else if (request.getRequestURI().endsWith("add/user/client/filter")) {
                addUserClientFilter(request, response);
            } else if (request.getRequestURI().endsWith("edit/user/client/filter")) {
                editUserClientFilter(request, response);
            } else if (request.getRequestURI().endsWith("remove/user/client/filter")) {
                removeUserClientFilter(request, response);
            } else if (request.getRequestURI().endsWith("add/log")) {
                addLog(request, response);
            } else if (request.getRequestURI().endsWith("add/category")) {
                addCategory(request, response);
            } else if (request.getRequestURI().endsWith("add/files")) {
                addFiles(request, response);
            } else if (request.getRequestURI().endsWith("edit/entry")) {
                editEntry(request, response);
            } else if (request.getRequestURI().endsWith("search/entries")) {
                searchEntries(request, response);
            } else if (request.getRequestURI().endsWith("toggle/entry/memo")) {
                toggleEntryMemo(request, response);
            } else if (request.getRequestURI().endsWith("toggle/entry/saver")) {
                toggleEntrySaver(request, response);
            } else if (request.getRequestURI().endsWith("send/entry")) {
                sendEntry(request, response);
            } else if (request.getRequestURI().endsWith("edit/comment")) {
                editComment(request, response);
            } else if (request.getRequestURI().endsWith("edit/user")) {
                editUser(request, response);
            } else if (request.getRequestURI().endsWith("edit/user/logs")) {
                editUserLogs(request, response);
            } else if (request.getRequestURI().endsWith("edit/log")) {
                editLog(request, response);
            } else if (request.getRequestURI().endsWith("edit/log/users")) {
                editLogUsers(request, response);
            } else if (request.getRequestURI().endsWith("edit/log/categories")) {
                editLogCategories(request, response);
            } else if (request.getRequestURI().endsWith("edit/category")) {
                editCategory(request, response);
            } else if (request.getRequestURI().endsWith("edit/category/logs")) {
                editCategoryLogs(request, response);
            } else {
                // An unknown POST path is answered with 400.
                throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException("POST request url is incorrect.");
            }
        } catch (ElogPermissionsException e) {
            // Permission failures are logged at WARNING with the user, address, request and stack
            // trace.
            logger.log(Level.WARNING, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString(), e);
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            }
        } catch (ElogAuthenticationException e) {
            // Logs only the message, address and request, without the remote user or the stack
            // trace.
            logger.log(Level.WARNING, e.getLocalizedMessage() + "Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (ElogInvalidInputException e) {
            // Logged at FINE without the stack trace, unlike the GET path.
            logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (Exception e) {
            // Any other exception becomes 500 and is logged at SEVERE with its trace.
            logger.log(Level.SEVERE, "Exception occured.", e);
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Error e) {
            // Errors are reported the same way as in doGet.
            logger.log(Level.SEVERE, "Error occured.", e);
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            if (e instanceof java.lang.ThreadDeath) {
                throw e;
            }
        }
    }


    /**
     * Unsynchronized, so two concurrent toggles for the same entry and user can both read the same
     * saver list before either writes.
     */
    private void toggleEntrySaver(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException, SQLException, IOException, JAXBException {
        ElogUser clientUser = (request.getSession().getAttribute("clientUser") != null) ? (ElogUser) request.getSession().getAttribute("clientUser") : new ElogUser();
        // format and the Accept header, not getRequestReturnFormat, choose the output at the end.
        String format = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("format"), false, false);
        String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
        String accept = (request.getHeader("accept") != null) ? request.getHeader("accept") : "application/json";
        // Both ids are required. Their presence is checked just below the log line.
        Integer entryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false);
        Integer userId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);

        // Runs before the null checks. String.format prints "null" for a null %d argument, so a
        // missing userId is still logged.
        logger.log(Level.INFO, String.format("Passes user id: %1$d,  Authenticated user id: %2$d", userId, clientUser.getId()));

        // Missing ids are rejected before the authentication check. An anonymous request that
        // lacks them therefore gets 400 rather than 401.
        if (entryId == null || userId == null) {
            throw new ElogInvalidInputException("An entry id and user id must be supplied to toggle an enry save.");
        }
        if (!clientUser.isUser()) {
            throw new ElogAuthenticationException("User: " + clientUser.getName() + " is not an elog user.");
        }
        // Callers may toggle only their own saves. A super admin may toggle anyone's.
        if (!clientUser.getId().equals(userId) && !clientUser.isSuperAdmin()) {
            // 403 when a non-super-admin names another user's id.
            throw new ElogPermissionsException("User: " + clientUser.getName() + " has insufficient permissions to toggle another users entry saves.");
        }

        // The user is looked up only for the membership test. The database calls below use userId
        // directly.
        ElogUser user = ElogDataBase.getUser(userId);
        // Read before the change to decide which way to toggle.
        ElogUser[] entrySavers = ElogDataBase.getEntrySavers(entryId);
        // Copied into a mutable list. A null result from the database is treated as no savers.
        List<ElogUser> entrySaverList = new ArrayList<ElogUser>(Arrays.asList((entrySavers != null) ? entrySavers : new ElogUser[0]));

        // Membership depends on ElogUser equality against the saver list. If no user has this
        // userId, user is null, and contains(null) is true only when the list holds a null
        // element; otherwise the add path runs.
        if (entrySaverList.contains(user)) {
            // Removes when present and adds when absent, so two identical requests cancel out.
            ElogDataBase.removeEntrySaver(entryId, userId);
        } else {
            // Adds the saver by ids only. Nothing else about the user is written.
            ElogDataBase.addEntrySaver(entryId, userId);
        }

        // Re-read after the change, so the response reflects the stored savers rather than the
        // local list. A null result writes no body.
        entrySavers = ElogDataBase.getEntrySavers(entryId);

        if (entrySavers != null) {
            // XML takes priority over JSONP here and is chosen from either the format parameter or
            // the Accept header. A browser Accept value such as "text/html,application/xhtml+xml"
            // contains "XML" once upper-cased, so it gets XML even when a callback is given. With
            // no Accept header, the "application/json" default keeps the JSON paths. The other
            // handlers choose by getRequestReturnFormat() instead.
            if ("XML".equalsIgnoreCase(format) || accept.toUpperCase().contains("XML")) {
                response.setContentType("application/xml");
                // XML output uses a "users" root, since savers are users.
                response.getOutputStream().print(ElogXML.marshal(entrySavers, "users"));
            } else if (callback != null && callback.length() > 0) {
                response.setContentType("text/javascript");
                // The callback passes through jsonpCallback before being used.
                response.getOutputStream().print(ElogJSON.marshal(jsonpCallback(callback), entrySavers));
            } else {
                response.setContentType("application/json");
                response.getOutputStream().print(ElogJSON.marshal(entrySavers));
            }
        }
    }

 

	
	/**
	 * Flips the memo flag of an entry the user can see, then saves the whole entry through
	 * ElogDataBase.editEntry.
	 */
	private void toggleEntryMemo(ElogHttpServletRequest request, ElogHttpServletResponse response) throws JAXBException, IOException, SQLException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException {
		
		// The cast is applied to the whole conditional, so both branches produce an ElogUser.
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
			
		String f = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("format"), false, false);
		String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
		// An absent Accept header is treated as JSON.
		String a = request.getHeader("accept") != null ? request.getHeader("accept") : "application/json";
		
		ElogEntry ele;
		
		// With an XML body only the id is taken from it. The entry is reloaded through getEntry,
		// so other fields in the XML are ignored. As in addEntry, a missing Content-Type header is
		// dereferenced here.
		if(request.getContentType().equalsIgnoreCase("application/xml")) {
			// getEntry applies the hidden rule, so a hidden entry the user may not see comes back
			// as null.
			ele = getEntry(ElogXML.unmarshal(request.getInputStream(), ElogEntry.class).getId(),user);
			// isMemo() is unboxed by the !, so the stored flag must not be null.
			ele.setIsMemo(!ele.isMemo());
		}
		else {
			// A missing entryId makes getEntry throw ElogInvalidInputException, which doPost
			// answers with 400.
			ele = getEntry(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false),user);
			ele.setIsMemo(!ele.isMemo());
		}
		
		//Authentication checks
		if(!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
		// The flag was flipped in memory before these checks. Nothing is stored unless both pass.
		if(!user.hasLogs(ele.getLogs()) && !user.isSuperAdmin())
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to toggle an entry memo.");
			
		// The whole reloaded entry, with the comments and related data getEntry attached, is
		// handed to editEntry.
		ElogEntry returnEle = ElogDataBase.editEntry(ele);
		
		if(returnEle!=null) {
			// Output is chosen by format or the Accept header, as in toggleEntrySaver.
			if("XML".equalsIgnoreCase(f) || a.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(returnEle));
			}
			else if(cb != null && cb.length() > 0) { //Set as JSONP if Callback is present. 
				response.setContentType("text/javascript");
				// JSONP is chosen by a non-empty callback, as in toggleEntrySaver.
				response.getOutputStream().print(ElogJSON.marshal(cb,returnEle));
			}
			else {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnEle));
			}
		}
	}


		
	/**
	 * Synchronized like the other edit handlers, so category edits cannot overlap with each other
	 * on this instance.
	 */
	private synchronized void editCategory(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException{
		
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
		
		//Get Properties
		ElogCategory category = new ElogCategory();
		// The id comes from the request. The stored category is read below to check its shared
		// flag.
		category.setId(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false));
		category.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false, false));
		category.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		category.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));
		// ElogDataBase.editCategory receives nulls for any parameter not sent. How those are
		// stored is up to it.
		category.setIsShared(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isShared"), false, false));
		
		//Authentication checks
		if(!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. " );
		if(user.getAdminLevel() < 1) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit a category. ");
		// Checks both the new isShared value and the stored one, so a non-super-admin can neither
		// make a category shared nor edit one that already is. The stored lookup runs only when
		// the first part is false, because || stops early.
		if((category.isShared() && !user.isSuperAdmin()) || (ElogDataBase.getCategory(category.getId()).isShared() && !user.isSuperAdmin()) ) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit a shared category. ");

		//Name must have length...
		if(category.getName() == null || category.getName().length() == 0) throw new ElogInvalidInputException("A category name must be supplied to edit a category.");
		
		//Edit category
		ElogCategory returnCategory = ElogDataBase.editCategory(category);
		
		//Send back results
		if(returnCategory!= null) {
			// Output follows getRequestReturnFormat, like the add handlers.
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(cb, returnCategory));
			}
			else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnCategory));
			}
			else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(returnCategory));
			}
			else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(returnCategory));
			}
		}
	}


	
	/**
	 * Replaces the logs linked to one category with the given list.
	 */
	private synchronized void editCategoryLogs(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException, JAXBException{
		
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
		
		//Get properties
		Integer categoryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
		// Integer logIds[] is the C-style form of Integer[].
		Integer logIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		// A missing logId becomes an empty array, so the call below receives {} rather than null.
		// What an empty list does to the category's logs is decided by
		// ElogDataBase.editCategoryLogs.
		if(logIds == null) logIds = new Integer[0];
		
		//Authentication checks
		if(!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. " );
		// Level 1 is enough here. Shared categories get no extra check, unlike in editCategory.
		if(user.getAdminLevel() < 1) throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit category logs. ");

		//Check category
		if(categoryId == null) throw new ElogInvalidInputException("A category id must be specified to edit category logs.");
		
		//Edit logs
		ElogLog[] returnLogs = ElogDataBase.editCategoryLogs(categoryId, logIds);
	
		//Send back returnLogs
		if(returnLogs!=null) {
			// The response lists the logs as returned after the edit.
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(cb, returnLogs));
			}
			else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnLogs));
			}
			else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				// XML root "logs".
				response.getOutputStream().print(ElogXML.marshal(returnLogs, "logs"));
			}
			else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(returnLogs));
			}
		}
	}


	
	/**
	 * The XML path takes the body as the full comment. The form path starts from the stored
	 * comment.
	 */
	private synchronized void editComment(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, JAXBException {
		
		// A blank ElogUser here fails isUser only after all the input checks below.
		ElogUser user = (ElogUser) (request.getSession().getAttribute("clientUser") != null ? request.getSession().getAttribute("clientUser") : new ElogUser());
		
		//Load Properties
		ElogComment comment;
		if(request.getContentType().equalsIgnoreCase("application/xml")) { //Comment will only be loaded from the database for html form edits
			comment = ElogXML.unmarshal(request.getInputStream(), ElogComment.class);
			// Cleaned and trimmed like addComment.
			comment.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(comment.getText())));
			// Unlike addComment, a non-admin's author from the XML becomes null rather than the
			// session user.
			comment.setAuthor(user.getAdminLevel() >= 3 && comment.getAuthor() != null ? comment.getAuthor(): null);
			comment.setCreationDate(user.getAdminLevel() >= 3 && comment.getCreationDate() != null ? comment.getCreationDate() : null);
			// The modified date is kept only for level 3 users.
			comment.setModifiedDate(user.getAdminLevel() >= 3 && comment.getModifiedDate() != null ? comment.getModifiedDate() : null);
			// Captions lose all markup. A null caption stays null.
			for(ElogFile file : comment.getFiles() != null ? comment.getFiles() : new ElogFile[0])
				file.setCaption(ElogHTML.removeHTML(file.getCaption()));
		}
		else {
			// The form path starts from the stored comment and overwrites its fields, while the
			// XML path uses the body as the whole comment.
			Integer commentId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("commentId"), false, false);
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			Integer fileIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			String fileCaptions[] = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);
			// Same two-step read as in the add handlers. A non-admin's authorId is ignored.
			Integer authorId = (user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ? request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false): null);
			Integer coAuthorIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer participantIds[] = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			Timestamp creationDate = (user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null);
			Timestamp modifiedDate = (user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ? request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null);
	
			// Reloaded from the database, so the comment's id and any field not set below keep
			// their stored values.
			comment = ElogDataBase.getComment(commentId);
			// The author changes only when a level 3 user sends authorId.
			if(authorId != null) comment.setAuthor(new ElogUser(authorId));
			if(creationDate != null) comment.setCreationDate(creationDate);
			if(modifiedDate != null) comment.setModifiedDate(modifiedDate);
			// isImported changes only when sent.
			if(isImported != null) comment.setIsImported(isImported);
			// Here the text is cleaned but not trimmed again, unlike in addComment and on the XML
			// path.
			comment.setText(ElogHTML.cleanHTML(text));
			// An absent isHidden makes the comment visible, even if it was hidden before.
			comment.setIsHidden(isHidden != null ? isHidden : false);
			// Co-authors are added to whatever list the reloaded comment holds.
			for(Integer id : coAuthorIds != null ? coAuthorIds : new Integer[0])
				comment.addCoAuthor(new ElogUser(id));
			for(Integer id : participantIds != null ? participantIds : new Integer[0])
				comment.addParticipant(new ElogUser(id));
			// Files are paired with captions by index, as in addComment.
			for(int i=0; fileIds != null && fileCaptions != null && i < fileIds.length; i++) {
				ElogFile file = new ElogFile(fileIds[i]);
				if(fileCaptions[i] != null) file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
				comment.addFile(file);
			}	
		}
		
		//Text checks
		if(comment.getText() == null || comment.getText().length() < configuration.commentsMinTextLength || comment.getText().length() > configuration.commentsMaxTextLength)
			throw new ElogInvalidInputException(String.format("Comment text must not be null and between %1$d and %2$d in character length.",configuration.commentsMinTextLength,configuration.commentsMaxTextLength));
	
		//Check co authors
		if(comment.getCoAuthors() != null && comment.getCoAuthors().length > 0) {
			// Each co-author needs an id of 1 or more, whether it came from XML or a parameter.
			for(ElogUser u : comment.getCoAuthors())
				if(u == null || u.getId() == null || u.getId() < 1)
					throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
		}

		//Check participants
		if(comment.getParticipants() != null && comment.getParticipants().length > 0) {
			// Same check for participants.
			for(ElogUser u : comment.getParticipants())
				if(u == null || u.getId() == null || u.getId() < 1)
					throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
		}

		//Check files
		if(comment.getFiles() != null && comment.getFiles().length > 0) {
			// Same check for files. The loop variable f shadows no field, since this handler has
			// no local named f.
			for(ElogFile f : comment.getFiles())
				if(f == null || f.getId() == null || f.getId() < 1)
					throw new ElogInvalidInputException("Files must not be null and have a valid id.");
		}
		
		//Authentication checks
		if(!user.isUser()) throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. " );
		// The id is validated after the other inputs. On the form path it is whatever the stored
		// comment holds.
		if(comment.getId() == null || comment.getId() < 1) throw new ElogInvalidInputException("Comment id must not be null and greater than zero.");
		// The stored comment, not the submitted one, decides who may edit.
		ElogComment storedComment = ElogDataBase.getComment(comment.getId());
		// Only its author, a co-author or a super admin may edit. This reads getCoAuthors from the
		// stored comment as ElogDataBase.getComment returns it.
		if(!Arrays.asList(storedComment.getCoAuthors() != null ? storedComment.getCoAuthors() : new ElogUser[0]).contains(user) && !user.equals(storedComment.getAuthor()) && !user.isSuperAdmin()) throw new ElogPermissionsException("User: " + user.getName() + " has insufficient author permissions to edit comment: " + comment.getId() + ".");
		// Edit window: the age in milliseconds from creation to now must not exceed
		// commentsMaxModifyTimeInterval. With an interval of 3,600,000, a comment created 61
		// minutes ago is locked for everyone but super admins.
		if((new Date().getTime() - storedComment.getCreationDate().getTime() > configuration.commentsMaxModifyTimeInterval && !user.isSuperAdmin())) throw new ElogPermissionsException("The maximum time span to edit comment: " + comment.getId() + " has elapsed.");
	
		//Edit comment
		ElogComment returnComment = ElogDataBase.editComment(comment);
		
		//Send back results
		if(returnComment != null) {
			// The response shows the comment returned by editComment.
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String cb = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(cb,returnComment));
			}
			else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(returnComment));
			}
			else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(returnComment));
			}
			else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(returnComment));
			}
		}
	}


	/**
	 * The final parameters are not reassigned in the body. The structure is nested so that each
	 * check leads to its own error message.
	 */
	private synchronized void editEntry(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException,
			JAXBException
	{
		ElogUser user;
		ElogEntry entry;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ?
				(ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Unmarshal an entry object from the HTTP request input stream, or disseminate an entry object from the underlying
		// servlet request.
		if (request.getContentType().equalsIgnoreCase("application/xml"))
		{
			// As in addEntry, a missing Content-Type header is dereferenced directly.
			entry = ElogXML.unmarshal(request.getInputStream(), ElogEntry.class);
			// Subjects lose all markup.
			entry.setSubject(ElogHTML.removeHTML(entry.getSubject()));
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(entry.getText())));
			// As in editComment, a non-admin's author from the XML becomes null.
			entry.setAuthor((user.getAdminLevel() >= 3) && (entry.getAuthor() != null) ? entry.getAuthor() : null);
			entry.setCreationDate((user.getAdminLevel() >= 3) && (entry.getCreationDate() != null) ? entry.getCreationDate() : null);
			entry.setModifiedDate((user.getAdminLevel() >= 3) && (entry.getModifiedDate() != null) ? entry.getModifiedDate() : null);
			// Captions lose all markup.
			for (ElogFile file : (entry.getFiles() != null ? entry.getFiles() : new ElogFile[0]))
			{
				file.setCaption(ElogHTML.removeHTML(file.getCaption()));
			}
		}
		else
		{
			// The entry to edit is loaded by this id below.
			Integer entryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false);
			Boolean isHidden = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isHidden"), false, false);
			Boolean isMemo = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isMemo"), false, false);
			Boolean isImportant = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImportant"), false, false);
			Boolean isImported = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isImported"), false, false);
			String text = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("text"), false, false);
			String subject = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("subject"), false, false);
			Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
			Integer[] categoryIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
			Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
			String[] fileCaptions = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileCaption"), false, false, true);
			// Same two-step read. A non-admin's authorId is ignored.
			Integer authorId = user.getAdminLevel() >= 3 && request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) != null ?
					request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("authorId"), false, false) : null;
			Integer[] coAuthorIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("coAuthorId"), false, false);
			Integer[] participantIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("participantId"), false, false);
			Timestamp creationDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) != null ?
					request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("creationDate"), false, false) : null;
			Timestamp modifiedDate = user.getAdminLevel() >= 3 && request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) != null ?
					request.getTimestamp(ElogHttpServletRequest.getParameterNamesMap().get("modifiedDate"), false, false) : null;


			// The form path reloads the stored entry and overwrites it. The id it carries is the
			// one checked below.
			entry = ElogDataBase.getEntry(entryId);
			if (authorId != null)
				entry.setAuthor(new ElogUser(authorId));
			if (creationDate != null)
				entry.setCreationDate(creationDate);
			if (modifiedDate != null)
				entry.setModifiedDate(modifiedDate);
			if (isImported != null)
				entry.setIsImported(isImported);
			entry.setSubject(ElogHTML.removeHTML(subject));
			// Cleaned and trimmed, unlike the form path of editComment.
			entry.setText(ElogHTML.trimHTML(ElogHTML.cleanHTML(text)));
			// Absent isHidden, isMemo and isImportant reset the stored values to false.
			entry.setIsHidden(isHidden != null ? isHidden : false);
			entry.setIsMemo(isMemo != null ? isMemo : false);
			entry.setIsImportant(isImportant != null ? isImportant : false);
			// Co-authors, participants, logs and categories are added to what the reloaded entry
			// already holds.
			for (Integer coAuthorId : (coAuthorIds != null ? coAuthorIds : new Integer[0]))
				entry.addCoAuthor(new ElogUser(coAuthorId));
			for (Integer participantId : (participantIds != null ? participantIds : new Integer[0]))
				entry.addParticipant(new ElogUser(participantId));
			for (Integer logId : (logIds != null ? logIds : new Integer[0]))
				entry.addLog(new ElogLog(logId));
			for (Integer categoryId : (categoryIds != null ? categoryIds: new Integer[0]))
				entry.addCategory(new ElogCategory(categoryId));
			// Files are paired with captions by index, as in addEntry.
			if ((fileIds != null && fileCaptions != null))
			{
				for (int i = 0; i < fileIds.length; i++)
				{
					ElogFile file = new ElogFile(fileIds[i]);
					if (fileCaptions[i] != null)
						file.setCaption(ElogHTML.removeHTML(fileCaptions[i]));
					entry.addFile(file);
				}
			}
		}

		// Check the integrity of the input.
		if (entry.getId() != null && entry.getId() >= 1)
		{
			// The length is measured on the cleaned text.
			if (entry.getText() != null && entry.getText().length() >= configuration.entriesMinTextLength && entry.getText().length() <= configuration.entriesMaxTextLength)
			{
				if (entry.getSubject() == null || entry.getSubject().length() <= configuration.entriesSubjectsMaxTextLength)
				{
					// An empty or absent co-author list is allowed.
					if ((entry.getCoAuthors() == null) || (entry.getCoAuthors().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogUser coAuthor : entry.getCoAuthors())
						{
							if (coAuthor == null || coAuthor.getId() == null || coAuthor.getId() < 1)
							{
								throw new ElogInvalidInputException("Co Authors must not be null and have a valid id.");
							}
						}
					}

					// Logs are required. Co-authors, categories, participants and files may be
					// empty.
					if ((entry.getLogs() == null) || (entry.getLogs().length <= 0))
					{
						throw new ElogInvalidInputException("One log must be specified at minimum.");
					}
					else
					{
						for (ElogLog log : entry.getLogs())
						{
							if (log == null || log.getId() == null || log.getId() < 1)
							{
								throw new ElogInvalidInputException("Logs must not be null and have a valid id.");
							}
						}
					}
					// Categories are optional.
					if ((entry.getCategories() == null) || (entry.getCategories().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogCategory category : entry.getCategories())
						{
							if (category == null || category.getId() == null || category.getId() < 1)
							{
								throw new ElogInvalidInputException("Categories must not be null and have a valid id.");
							}
						}
					}
					// Participants are optional.
					if ((entry.getParticipants() == null) || (entry.getParticipants().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogUser participant : entry.getParticipants())
						{
							if (participant == null || participant.getId() == null || participant.getId() < 1)
							{
								throw new ElogInvalidInputException("Participants must not be null and have a valid id.");
							}
						}
					}
					// Files are optional.
					if ((entry.getFiles() == null) || (entry.getFiles().length <= 0))
					{
						// Skip.
					}
					else
					{
						for (ElogFile file : entry.getFiles())
						{
							if (file == null || file.getId() == null || file.getId() < 1)
							{
								throw new ElogInvalidInputException("Files must not be null and have a valid id.");
							}
						}
					}

					// Check that the user is logged in.
					if (!user.isUser())
					{
						// Authentication comes after the input checks, so anonymous bad input gets
						// 400.
						throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user.");
					}

					// Verify that the user has appropriate permissions.
					if (!(user.hasLogs(entry.getLogs()) || user.isSuperAdmin()))
					{
						// The user must pass hasLogs for the entry's logs after the edit, unless
						// they are a super admin.
						throw new ElogPermissionsException("User: " + user.getName() + " has insufficient log permissions to edit an entry.");
					}
					// A null isImported passes. Only true needs a super admin.
					if ((entry.isImported() != null) && entry.isImported() && !user.isSuperAdmin())
					{
						throw new ElogPermissionsException("User: " + user.getName() + " has insufficient admin privileges to import an entry.");
					}
					// Ownership is checked against the stored entry. The submitted entry may carry
					// a different author for level 3 users.
					final ElogEntry storedEntry = ElogDataBase.getEntry(entry.getId());
					// storedEntry is null when the id has no entry. Then only a super admin
					// passes.
					if (!((storedEntry != null && (Arrays.asList((storedEntry.getCoAuthors() != null ? storedEntry.getCoAuthors() : new ElogUser[0 ])).contains(user) ||
							user.equals(storedEntry.getAuthor()))) || user.isSuperAdmin()))
					{
						throw new ElogPermissionsException("User: " + user.getName() + " has insufficient author permissions to edit comment: " + entry.getId() + ".");
					}

					// Super admins skip the time window, and || stops before storedEntry is read
					// for them. With an entriesMaxModifyTimeInterval of 86,400,000, an entry
					// created 23 hours ago can still be edited and one created 25 hours ago
					// cannot.
					if (user.isSuperAdmin() || (new Date().getTime() - storedEntry.getCreationDate().getTime()) <= configuration.entriesMaxModifyTimeInterval)
					{
						// The edited entry from the database replaces the local one for the
						// response.
						entry = ElogDataBase.editEntry(entry);
						if (entry != null)
						{
							// Output the results.
							if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
							{
								final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
								response.setContentType("text/javascript");
								response.getOutputStream().print(ElogJSON.marshal(callback, entry));
							}
							else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
							{
								response.setContentType("application/json");
								response.getOutputStream().print(ElogJSON.marshal(entry));
							}
							else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
							{
								response.setContentType("application/xml");
								response.getOutputStream().print(ElogXML.marshal(entry));
							}
							else
							{
								response.setContentType("text/plain");
								response.getOutputStream().print(ElogJSON.marshal(entry));
							}
						}
					}
					else
					{
						throw new ElogPermissionsException("The maximum time span to edit entry: " + entry.getId() + " has elapsed.");
					}
				}
				else
				{
					throw new ElogInvalidInputException(String.format("Entry subjects must be less than %1$d in character length.", configuration.entriesSubjectsMaxTextLength));
				}
			}
			else
			{
				throw new ElogInvalidInputException(String.format("Entry text must not be null and between %1$d and %2$d in character length.",
						configuration.entriesMinTextLength, configuration.entriesMaxTextLength));
			}
		}
		else
		{
			throw new ElogInvalidInputException("Entry id must not be null and greater than zero.");
		}
	}


	/**
	 * Log fields come only from parameters, as in addLog.
	 */
	private synchronized void editLog(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException,
			JAXBException
	{
		ElogLog log;
		ElogUser user;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Disseminate a log object from the underlying servlet request.
		log = new ElogLog();
		// The log to change is named by logId.
		log.setId(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false));
		log.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false));
		log.setDescription(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("description"), false, false));
		log.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));

		// Check that the user is logged in.
		if (!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");

		// Verify that the user has appropriate permissions.
		if (user.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit a log. ");

		// Store the edited log in the database.
		if (log.getId() != null && log.getName() != null && log.getName().length() != 0)
		{
			// Requires both an id and a non-empty name. A null id lands in the same error as a
			// missing name.
			log = ElogDataBase.editLog(log);
			if (log != null)
			{
				// Output the results.
				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					// The JSONP branch reads the callback only when that format is chosen.
					final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
					response.setContentType("text/javascript");
					response.getOutputStream().print(ElogJSON.marshal(callback, log));
				}
				else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/json");
					response.getOutputStream().print(ElogJSON.marshal(log));
				}
				else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/xml");
					response.getOutputStream().print(ElogXML.marshal(log));
				}
				else
				{
					response.setContentType("text/plain");
					response.getOutputStream().print(ElogJSON.marshal(log));
				}
			}
		}
		else
		{
			throw new ElogInvalidInputException("A log name must be supplied to edit a log.");
		}
	}


	/**
	 * Replaces the categories linked to one log with the given list.
	 */
	private synchronized void editLogCategories(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException,
			JAXBException
	{
		ElogCategory[] categorys;
		ElogUser user;
		Integer logId;
		Integer[] categoryIds;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Disseminate a log id and categorys from the underlying servlet request.
		logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		// A missing categoryId becomes an empty array just below.
		categoryIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false, false);
		if (categoryIds == null)
			categoryIds = new Integer[0];

		// Check that the user is logged in.
		if (!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");

		// Verify that the user has appropriate permissions.
		if (user.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit log categories. ");

		// Store the given log categories in the database.
		if (logId != null)
		{
			// An empty categoryIds array is passed on. What it does to the log's categories is
			// decided by ElogDataBase.editLogCategories.
			categorys = ElogDataBase.editLogCategories(logId, categoryIds);
			if (categorys != null)
			{
				// Output the results.
				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
					response.setContentType("text/javascript");
					response.getOutputStream().print(ElogJSON.marshal(callback, categorys));
				}
				else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/json");
					response.getOutputStream().print(ElogJSON.marshal(categorys));
				}
				else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/xml");
					// XML root "categories".
					response.getOutputStream().print(ElogXML.marshal(categorys, "categories"));
				}
				else
				{
					response.setContentType("text/plain");
					response.getOutputStream().print(ElogJSON.marshal(categorys));
				}
			}
		}
		else
		{
			throw new ElogInvalidInputException("A log id must be specified to edit log categories.");
		}
	}


	/**
	 * Replaces the users of one log with the given list.
	 */
	private synchronized void editLogUsers(final ElogHttpServletRequest request, final ElogHttpServletResponse response)
			throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException, IOException,
			JAXBException
	{
		ElogUser user;
		ElogUser[] users;
		Integer logId;
		Integer[] userIds;

		// Get the user object out of the session or create an empty one (not logged in).
		user = (request.getSession().getAttribute("clientUser") != null ? (ElogUser)request.getSession().getAttribute("clientUser") : new ElogUser());

		// Disseminate a log id and users from the underlying servlet request.
		logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		// A missing userId becomes an empty array just below.
		userIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);
		if (userIds == null)
			userIds = new Integer[0];

		// Check that the user is logged in.
		if (!user.isUser())
			throw new ElogAuthenticationException("User: " + user.getName() + " is not an elog user. ");

		// Verify that the user has appropriate permissions.
		if (user.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + user.getName() + " has insufficent admin permissions to edit log users. ");

		// Store the given log users in the database.
		if (logId != null)
		{
			// An empty userIds array is passed on. Its effect is decided by
			// ElogDataBase.editLogUsers.
			users = ElogDataBase.editLogUsers(logId, userIds);
			if (users != null)
			{
				// Output the results.
				if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					final String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
					response.setContentType("text/javascript");
					response.getOutputStream().print(ElogJSON.marshal(callback, users));
				}
				else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/json");
					response.getOutputStream().print(ElogJSON.marshal(users));
				}
				else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat()))
				{
					response.setContentType("application/xml");
					// XML root "users".
					response.getOutputStream().print(ElogXML.marshal(users, "users"));
				}
				else
				{
					response.setContentType("text/plain");
					response.getOutputStream().print(ElogJSON.marshal(users));
				}
			}
		}
		else
		{
			throw new ElogInvalidInputException("A log id must be specified to edit log users.");
		}
	}


	/**
	 * Edits any user by id. Level 1 is enough unless the admin level or program flag changes.
	 */
	private synchronized void editUser(
			ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogAuthenticationException, ElogPermissionsException,
			ElogInvalidInputException, IOException, JAXBException {

		/* get the current client user */
		ElogUser clientUser = (ElogUser) (request.getSession()
				.getAttribute("clientUser") != null ? request.getSession()
				.getAttribute("clientUser") : new ElogUser());

		// Built from parameters only. Absent fields are null in the object passed to
		// ElogDataBase.editUser.
		ElogUser user = new ElogUser();
		user.setId(request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("userId"), false, false));
		user.setName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("userName"), false, false));
		user.setFirstName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("firstName"), false, false));
		user.setMiddleInitial(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("middleInitial"), false, false));
		user.setNickName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("nickName"), false, false));
		user.setLastName(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("lastName"), false, false));
		user.setAffiliation(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("affiliation"), false, false));
		user.setEmailAddress(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("emailAddress"), false, false));
		user.setSMSAddress(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("smsAddress"), false, false));
		user.setIsActive(request.getBoolean(ElogHttpServletRequest
				.getParameterNamesMap().get("isActive"), false, false));
		user.setIsProgram(request.getBoolean(ElogHttpServletRequest
				.getParameterNamesMap().get("isProgram"), false, false));
		// adminLevel is required by the validation below, so every edit must resend it.
		user.setAdminLevel(request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("adminLevel"), false, false));
		user.setFnalId(request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("fnalId"), false, false));

		// make sure the client user is a user
		if (clientUser.isUser() == false)
			throw new ElogAuthenticationException("User: " + clientUser.getName() + " is not an elog user.");

		// check permissions
		if (clientUser.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + clientUser.getName() + " has insufficent admin permissions to edit a user.");

		// make sure the client user has admin grants if altering another users
		// adminlevel
		if (user.getAdminLevel() != null
				&& !ElogDataBase.getUser(user.getId()).getAdminLevel().equals(
						user.getAdminLevel())
				&& !clientUser.getAdminLevel().equals(3))
			throw new ElogPermissionsException(
					"User: "
							+ clientUser.getName()
							+ " does not have sufficient admin privileges to set a users admin level.");

		// make sure the client user has admin privileges if changing a users
		// from personal use --> program use
		if (user.isProgram() != null
				&& user.isProgram()
				&& !ElogDataBase.getUser(user.getId()).isProgram().equals(
						user.isProgram()) && !clientUser.getAdminLevel().equals(3))
			throw new ElogPermissionsException(
					"User: "
							+ clientUser.getName()
							+ " does not have sufficient admin privileges to create a program user.");

		// Unlike addUser, the user name is not required here, but a name that belongs to another
		// user is rejected below.
		if (user.getId() == null
				|| user.getFirstName() == null
				|| user.getFirstName().trim().length() == 0
				|| (user.getMiddleInitial() != null && user.getMiddleInitial().trim()
						.length() == 0)
				|| (user.getNickName() != null && user.getNickName().trim()
						.length() == 0)
				|| user.getLastName() == null
				|| user.getLastName().trim().length() == 0
				|| user.getEmailAddress() == null
				|| user.getEmailAddress().trim().length() == 0
				|| user.getAdminLevel() == null
				|| (user.getAdminLevel() != null && user.getAdminLevel() < 0)
				|| (user.getAdminLevel() != null && user.getAdminLevel() > 3))
			throw new ElogInvalidInputException(
					"Insufficient or invalid information to add a user.");

		// A name already held by another id is rejected. A user keeping its own name passes.
		if (ElogDataBase.getUser(user.getName()) != null
				&& !ElogDataBase.getUser(user.getName()).getId()
						.equals(user.getId()))
			throw new ElogInvalidInputException(
					"A user with user name: " + user.getName() + " already exists.");

		// When users edit themselves, the session copy is updated before the database write, so
		// the session shows the new values at once. isActive and isProgram are not copied.
		if (user.getId().equals(clientUser.getId())) {
			clientUser.setName(user.getName());
			clientUser.setFirstName(user.getFirstName());
			clientUser.setNickName(user.getNickName());
			clientUser.setMiddleInitial(user.getMiddleInitial());
			clientUser.setLastName(user.getLastName());
			clientUser.setFnalId(user.getFnalId());
			clientUser.setEmailAddress(user.getEmailAddress());
			clientUser.setSMSAddress(user.getSMSAddress());
			clientUser.setAdminLevel(user.getAdminLevel());
			clientUser.setAffiliation(user.getAffiliation());
			// setAttribute stores the same object again, which lets session stores that track
			// writes see the change.
			request.getSession().setAttribute("clientUser", clientUser);
		}

		// The response shows the user as returned by editUser.
		ElogUser result = ElogDataBase.editUser(user);

		if (result != null) {
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = request.getString(ElogHttpServletRequest
						.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(
						ElogJSON.marshal(callback, result));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(result));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(result));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(result));
			}
		}
	}


	/**
	 * Replaces the logs of one user with the given list.
	 */
	private synchronized void editUserLogs(
			ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogAuthenticationException, ElogPermissionsException,
			ElogInvalidInputException, IOException, JAXBException {

		/* get the current client user */
		ElogUser clientUser = (ElogUser) (request.getSession()
				.getAttribute("clientUser") != null ? request.getSession()
				.getAttribute("clientUser") : new ElogUser());

		Integer userId = request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("userId"), false, false);

		Integer[] logIDs = request.getIntegers(ElogHttpServletRequest
				.getParameterNamesMap().get("logId"), false, false);

		// A missing logId becomes an empty array, which is passed on below.
		if (logIDs == null)
			logIDs = new Integer[0];

		// make sure the client user is a user
		if (clientUser.isUser() == false)
			throw new ElogAuthenticationException("User: " + clientUser.getName()
					+ " is not an elog user. ");

		// check permissions
		if (clientUser.getAdminLevel() < 1)
			throw new ElogPermissionsException("User: " + clientUser.getName()
					+ " has insufficent admin permissions to edit user logs. ");

		// a user id is required
		if (userId == null)
			throw new ElogInvalidInputException("A user id must be specified to edit user logs.");

		// The effect of an empty list is decided by ElogDataBase.editUserLogs.
		ElogLog[] result = ElogDataBase.editUserLogs(userId, logIDs);

		if (result != null) {
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = request.getString(ElogHttpServletRequest
						.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(
						ElogJSON.marshal(callback, result));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(result));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(result, "logs"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(result));
			}

		}
	}


	/**
	 * MessagingException and AddressException from building or sending the mail reach doPost and
	 * become 500.
	 */
	private synchronized void sendEntry(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws AddressException,
			MessagingException, ElogAuthenticationException,
			ElogInvalidInputException, SQLException, IOException, JAXBException {

		/* get the current client user */
		ElogUser clientUser = (ElogUser) (request.getSession()
				.getAttribute("clientUser") != null ? request.getSession()
				.getAttribute("clientUser") : new ElogUser());

		// read request parameters
		Integer entryId = request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("entryId"), false, false);

		// to, cc, bccSelf and inlcudeContext are read by these literal names, not through
		// getParameterNamesMap.
		String emailTo = request.getString("to", false, false);

		String emailCc = request.getString("cc", false, false);

		// The message text is not cleaned before it is put into the mail body.
		String emailMessage = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("text"), false, false);

		String emailSubject = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("subject"), false, false);

		Boolean bccSelf = request.getBoolean("bccSelf", false, false);

		Boolean includeContext = request.getBoolean("inlcudeContext", false,
				false);

		ArrayList<String> emailAddressTo = new ArrayList<String>();
		if (emailTo != null && emailTo.length() > 0) {
			String EMAIL_PATTERN = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(emailTo);
			// find walks the string left to right, so recipients keep the order they were typed
			// in.
			while (matcher.find()) {
				emailAddressTo.add(matcher.group());
			}
		}

		// Cc addresses are extracted the same way.
		ArrayList<String> emailAddressCc = new ArrayList<String>();
		if (emailCc != null && emailCc.length() > 0) {
			String EMAIL_PATTERN = "[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+";
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher matcher = pattern.matcher(emailCc);
			while (matcher.find())
				emailAddressCc.add(matcher.group());
		}

		// Loaded with the same visibility rule as get/entry before any mail is built.
		ElogEntry entry = ElogApiServlet.getEntry(entryId, clientUser);

		// make sure the client user is a user
		if (clientUser.isUser() == false)
			throw new ElogAuthenticationException("User: " + clientUser.getName() + " is not an elog user.");

		// check permissions
		if (!entry.isHidden()
				|| entry.getAuthor().equals(clientUser)
				|| Arrays.asList(entry.getCoAuthors()).contains(clientUser)
				|| clientUser.isSuperAdmin())
			;
		else
			throw new ElogAuthenticationException("User: " + clientUser.getName() + " does not have sufficient privileges to send entry.");

		// The link either opens the shift around the entry's creation time or a filter holding
		// just this entry.
		String entryURL = null;
		if (includeContext != null && includeContext) {
			ElogClientFilter filter = new ElogClientFilter();
			filter.setDateSpan("Shift");
			// The date index is in seconds: a creation time of 90,500 ms becomes 90.
			filter.setDateIndex(entry.getCreationDate().getTime() / 1000);

			// The base is the request URL resolved against the context path. A request path of
			// /elog/api/send/entry with context path /elog resolves to the same scheme and host
			// with path /elog. The entry anchor follows #.
			entryURL = String.format("%1$s/%2$s#entry%3$d", URI.create(
					request.getRequestURL().toString()).resolve(
					request.getContextPath()).toString(), ElogHttpServletRequest
					.getFilterURL(filter), entry.getId());

		} else {
			ElogClientFilter filter = new ElogClientFilter();

			// The entry id is added under OR, the logic searchEntries reads entry ids with.
			filter.addEntryId(entry.getId(), "OR");

			entryURL = String.format("%1$s/%2$s", URI.create(
					request.getRequestURL().toString()).resolve(
					request.getContextPath()).toString(), ElogHttpServletRequest
					.getFilterURL(filter));

		}

		// System.getProperties is the JVM-wide property set, so mail.smtp.host is changed for the
		// whole process.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", configuration.emailServerAddress);

		// Session.getDefaultInstance returns the shared default session. Once it exists, later
		// calls get it back with the properties it was first built from.
		Session session = Session.getDefaultInstance(props, null);
		MimeMessage mimeMessage = new MimeMessage(session);

		// The sender is the session user's own address and name.
		mimeMessage.setFrom(new InternetAddress(clientUser.getEmailAddress(),
				clientUser.getFirstName() + " " + clientUser.getLastName()));
		mimeMessage.setSubject(emailSubject);

		/* set to addresses */
		for (String addr : emailAddressTo)
			mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(
					addr));

		/* set cc addresses */
		for (String addr : emailAddressCc)
			mimeMessage.addRecipient(Message.RecipientType.CC,
					new InternetAddress(addr));

		// A blind copy goes to the sender only when bccSelf is true.
		if (bccSelf != null && bccSelf)
			mimeMessage.addRecipient(
					Message.RecipientType.BCC,
					new InternetAddress(clientUser.getEmailAddress(), clientUser
							.getFirstName()
							+ " " + clientUser.getLastName()));

		// The body is the user's text followed by a link to the entry and a footer naming the
		// support address.
		mimeMessage
				.setContent(
						String.format(
								"<html>%1$s<p style=\"height: 25px\">Please follow this link to view entry: <a href=\"%2$s\">%3$d</a><p style=\"color: gray\">This email originated from the Fermi National Accelerator Laboratory, Accelerator Division Elog. Please contact <a href=\"mailto:%4$s\">%4$s</a> with concerns.</p></html>",
								emailMessage, entryURL, entryId,
								configuration.supportEmailAddress), "text/html");
		// Transport.send connects and sends. A failure throws MessagingException, which doPost
		// turns into 500.
		Transport.send(mimeMessage);

		// The response repeats the entry that was sent.
		if (entry != null) {
			if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
				String callback = request.getString(ElogHttpServletRequest
						.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(
						ElogJSON.marshal(callback, entry));
			} else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/json");
				response.getOutputStream().print(((ElogJSON.marshal(entry))));
			} else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(entry));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(((ElogJSON.marshal(entry))));
			}
		}
	}


	/**
	 * The output format comes from the format parameter and the Accept header, as in
	 * toggleEntrySaver, not from getRequestReturnFormat.
	 */
	private void getAllCategories(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		// An absent Accept header is treated as JSON.
		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		ElogCategory[] result = ElogApiServlet.getAllCategories();

		if (result != null) {
			// Either an explicit format=XML or an Accept header containing XML selects XML.
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(
						ElogXML.marshal(result,
								"categories"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					// println adds a trailing line break after the JSON.
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}

	}


	/**
	 * Every log, chosen by format and Accept, with no per-user filtering.
	 */
	private void getAllLogs(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		ElogLog[] result = ElogApiServlet.getAllLogs();

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				// XML root "logs".
				response.getOutputStream().print(
						ElogXML.marshal(result, "logs"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}

	}


	/**
	 * Every subject, with the same format choice as getAllCategories.
	 */
	private void getAllEntriesSubjects(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		String[] result = ElogApiServlet.getAllEntriesSubjects();

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				// XML root "subjects".
				response.getOutputStream().print(
						ElogXML.marshal(result, "subjects"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}
	}


	/**
	 * Every user, with the same format choice.
	 */
	private void getAllUsers(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException,
			JAXBException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		// An empty database gives whatever array ElogDataBase.getAllUsers returns, written as an
		// empty list.
		ElogUser[] result = ElogApiServlet.getAllUsers();

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(result, "users"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}

	}


	/**
	 * Categories by ids or names. The static getCategories decides which is used and rejects
	 * having neither.
	 */
	private void getCategories(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogInvalidInputException, JAXBException, IOException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		Integer[] categoryIDs = request.getIntegers(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryId"), false, false);

		// getStrings is called with false as the fourth argument here, while the caption reads
		// pass true.
		String[] categoryNames = request.getStrings(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryName"), false, false,
				false);

		// ElogInvalidInputException from here reaches doGet and becomes 400.
		ElogCategory[] result = ElogApiServlet.getCategories(categoryIDs,
				categoryNames);

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				response.getOutputStream().print(
						ElogXML.marshal(result,
								"categories"));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}
	}


	/**
	 * A single category by id or name, with the format chosen by format and Accept.
	 */
	private void getCategory(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException,
			ElogInvalidInputException, JAXBException, IOException {

		String format = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("format"), false, false);

		String callback = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("callback"), false, false);

		String acceptHeaderRequest = request.getHeader("accept") != null ? request
				.getHeader("accept") : "application/json";

		Integer categoryId = request.getInteger(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryId"), false, false);

		String categoryName = request.getString(ElogHttpServletRequest
				.getParameterNamesMap().get("categoryName"), false, false);

		// Only null counts as missing, so an empty categoryName still queries.
		ElogCategory result = ElogApiServlet.getCategory(categoryId,
				categoryName);

		if (result != null) {
			if ("XML".equalsIgnoreCase(format)
					|| acceptHeaderRequest.toUpperCase().contains("XML")) {
				response.setContentType("application/xml");
				// println adds a line break after the XML.
				response.getOutputStream().println(ElogXML.marshal(result));
			} else {
				if (callback != null && callback.length() > 0) {
					response.setContentType("text/javascript");
					response.getOutputStream().println(
							ElogJSON.marshal(callback, result));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(
							ElogJSON.marshal(result));
				}
			}
		}
	}

	/**
	 * Unsynchronized, unlike the other edit handlers.
	 */
	private void editUserClientFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		// The filter to save is built from the request by getClientFilter.
		ElogClientFilter filter=request.getClientFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		// ArrayUtils.contains uses equals, so whether the submitted filter counts as one of the
		// user's depends on ElogClientFilter.equals.
		if(!ArrayUtils.contains(ElogDataBase.getUserClientFilters(user.getId()), filter)){
			// Super admins may edit filters they do not own.
			if(!user.isSuperAdmin()) throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to edit client filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		// Saved under the session user even when a super admin edits someone else's filter.
		filter=ElogDataBase.editUserClientFilter(user,filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}


	/**
	 * A new filter needs no ownership test. It is saved for the session user.
	 */
	private void addUserSubscriptionFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		// The filter comes from the request by getSubscriptionFilter.
		ElogSubscriptionFilter filter=request.getSubscriptionFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		// The saved filter from the database replaces the submitted one for the response.
		filter=ElogDataBase.addUserSubscriptionFilter(user, filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}


	/**
	 * Subscription-filter twin of editUserClientFilter.
	 */
	private void editUserSubscriptionFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogSubscriptionFilter filter=request.getSubscriptionFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		// Ownership is tested against the user's own subscription filters through
		// ArrayUtils.contains and equals.
		if(!ArrayUtils.contains(ElogDataBase.getUserSubscriptionFilters(user.getId()), filter)){
			if(!user.isSuperAdmin())throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to edit subscription filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		// Saved under the session user, as in editUserClientFilter.
		filter=ElogDataBase.editUserSubscriptionFilter(user,filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}


	/**
	 * Logs of one category, by id first, then by name.
	 */
	private void getCategoryLogs(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		String format=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("format"), false,false);
		String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
		String accept=null;
		if(request.getHeader("accept")!=null)accept=request.getHeader("accept");
		else accept="application/json";
		Integer categoryId=request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("categoryId"), false,false);
		String categoryName=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false,false);
		// Only null counts as missing. An empty name still queries.
		if(categoryId==null&&categoryName==null)throw new ElogInvalidInputException("A category id or category name must be supplied.");
		ElogLog[] logs=null;
		// The id wins when both are given.
		if(categoryId!=null)logs=ElogDataBase.getCategoryLogs(categoryId);
		else logs=ElogDataBase.getCategoryLogs(categoryName);
		if(logs!=null){
			if("XML".equalsIgnoreCase(format)||accept.toUpperCase().contains("XML")){
				response.setContentType("application/xml");
				response.getOutputStream().println(ElogXML.marshal(logs,"logs"));
			} else {
				if(callback!=null&&callback.length()>0){
					response.setContentType("text/javascript");
					response.getOutputStream().println(ElogJSON.marshal(callback,logs));
				} else {
					response.setContentType("application/json");
					response.getOutputStream().println(ElogJSON.marshal(logs));
				}
			} 
		}
	}


	/**
	 * Client-filter twin of addUserSubscriptionFilter.
	 */
	private void addUserClientFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogClientFilter filter=request.getClientFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		// The filter is stored for the session user.
		filter=ElogDataBase.addUserClientFilter(user, filter);
		if(filter!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,filter));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(filter));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(filter));
			}
		}
	}


	/**
	 * Removes a subscription filter owned by the session user, or any one for a super admin.
	 */
	private void removeUserSubscriptionFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogPermissionsException, ElogAuthenticationException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogSubscriptionFilter filter=request.getSubscriptionFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		// The same ownership test as the edit handler.
		if(!ArrayUtils.contains(ElogDataBase.getUserSubscriptionFilters(user.getId()), filter)){
			if(!user.isSuperAdmin())throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to remove subscription filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		// removeFilter takes only the id, so the same call serves subscription and client filters.
		ElogDataBase.removeFilter(filter.getId());
		// The body is fixed text whatever the requested return format.
		response.setContentType("text/plain");
		response.getOutputStream().print("User subscription filter removed.");
		response.setStatus(200);
	}


	/**
	 * Client-filter twin of removeUserSubscriptionFilter.
	 */
	private void removeUserClientFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		ElogClientFilter filter=request.getClientFilter();
		if(!user.isUser())throw new ElogAuthenticationException("User: "+user.getName()+" is not an elog user.");
		if(filter==null)throw new ElogInvalidInputException("Filter must not be null.");
		if(filter.getId()==null)throw new ElogInvalidInputException("Filter id must not be null.");
		// Ownership is tested against the user's client filters.
		if(!ArrayUtils.contains(ElogDataBase.getUserClientFilters(user.getId()), filter)){
			if(!user.isSuperAdmin()) throw new ElogPermissionsException(String.format("User: %1$s, does not have permissions to remove client filter %2$d '%3$s'.",user.getName(),filter.getId(),filter.getName()));
		}
		// Deletes by id through the shared removeFilter.
		ElogDataBase.removeFilter(filter.getId());
		response.setContentType("text/plain");
		response.getOutputStream().print("User client filter removed.");
		response.setStatus(200);
	}


	/**
	 * Deletes the filter named by filterId and writes no response body.
	 */
	private void removeFilter(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException
	{
		// A missing filterId gives 400.
		Integer filterId=request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("filterId"), false,false);
		if(filterId!=null){
			ElogDataBase.removeFilter(filterId);
		} else {
			throw new ElogInvalidInputException("Filter id must not be null.");
		}
	}


	/**
	 * The filter comes from an XML body or from request parameters. The search then runs for the
	 * session user.
	 */
	private void searchEntries(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, IOException, JAXBException, ElogInvalidInputException
	{
		ElogUser user=null;
		ElogFilter filter=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		// Here the literal is on the left, so a missing content type takes the parameter path.
		if("application/xml".equalsIgnoreCase(request.getContentType())){
			// An XML body is read as an ElogFilter.
			filter=ElogXML.unmarshal(request.getInputStream(), ElogFilter.class);
		} else {
			// A client filter built from the parameters serves as the ElogFilter.
			filter=request.getClientFilter();
		}
		// The static searchEntries drops what the user may not see.
		ElogEntry[] entries=searchEntries(filter,user);
		if(entries!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,entries));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				// XML root "entries".
				response.getOutputStream().print(ElogXML.marshal(entries,"entries"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			}
		}
	}


	/**
	 * A single file record, through getVisibleFile.
	 */
	private void getFile(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		Integer fileId=request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false,false);
		if(fileId==null)throw new ElogInvalidInputException("A file id must be supplied.");
		// A hidden file comes back as null and the response is empty, the same as a missing one.
		ElogFile file=getVisibleFile(request,fileId);
		if(file!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,file));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(file));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(file));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(file));
			}
		}
	}


	/**
	 * Entries by ids, filtered for the session user.
	 */
	private void getEntries(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		Integer[] entryIds=request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false,false);
		// Checked here and again in the static getEntries.
		if(entryIds==null)throw new ElogInvalidInputException("Entry ids must be specified.");
		// Ids with no entry and hidden ones are both absent from the result.
		ElogEntry[] entries=getEntries(entryIds,user);
		if(entries!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,entries));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(entries,"entries"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(entries));
			}
		}
	}


	/**
	 * A single entry for the session user.
	 */
	private void getEntry(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		Integer entryId=request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false,false);
		// Rejected before the static getEntry is called.
		if(entryId==null)throw new ElogInvalidInputException("An entry id must be specified.");
		// Null for a missing or hidden entry, and nothing is written then.
		ElogEntry entry=getEntry(entryId,user);
		if(entry!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				// The callback passes through checkCallback before output.
				String callback=checkCallback(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false));
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,entry));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(entry));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(entry));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(entry));
			}
		}
	}


	/**
	 * A single comment for the session user.
	 */
	private void getComment(ElogHttpServletRequest request,
			ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		ElogUser user=null;
		if(request.getSession().getAttribute("clientUser")!=null)user=(ElogUser)request.getSession().getAttribute("clientUser");else user=new ElogUser();
		Integer commentId=request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("commentId"), false,false);
		if(commentId==null)throw new ElogInvalidInputException("An comment id must be specified.");
		// Null for a missing or hidden comment, and nothing is written then.
		ElogComment comment=getComment(commentId,user);
		if(comment!=null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callback=request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false,false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callback,comment));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(comment));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(comment));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(comment));
			}
		}
	}


	
	
	/**
	 * Gets one or more files from a log.
	 */
	private void getFiles(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		// doIncludeAllData is required. true and false are both accepted, but null is rejected
		// below.
		Boolean includeAllData = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("doIncludeAllData"), false, false);
		Integer[] fileIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		String[] fileNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("fileName"), false, false, false);
		ElogFile[] files = null;
		
		// Rejected before any lookup.
		if(includeAllData == null){
			throw new ElogInvalidInputException("Please specify if all file data should be included.");
		}
		
		// Get the files.
		files = getFiles(fileIds, fileNames, includeAllData);
		// The loop walks the original array while files is reassigned. The for-each holds its own
		// reference, so the new copies from removeElement do not disturb it.
		for(ElogFile file : files != null ? files : new ElogFile[0]){
			// Each file costs one isFileVisible query plus the entry or comment lookups it
			// triggers.
			if(!isFileVisible(request, file.getId())) files = ArrayUtils.removeElement(files, file);
		}
		
		// Write the JSON or XML response.
		if(files != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, files));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(files));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(files, "files"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(files));
			}
		}
	}

	
	
	/**
	 * Gets the binary data (byte stream) of a file. The file MIME type will be set in the response header.
	 */
	private void getFileBinary(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException
	{
		// A single file's bytes, streamed through the response.
		Integer fileId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		ElogFile file = null;
		
		// A missing fileId gives 400.
		if(fileId == null){
			throw new ElogInvalidInputException("A file id must be supplied.");
		}
		
		// Get the file and write it out to the response.
		file = getVisibleFile(request, fileId);
		// Null for a missing or hidden file, and nothing is written then.
		if(file != null){
			DataInputStream din = null;
			ServletOutputStream out = null;
			
			try {
				// The bytes are already in memory. The stream only splits them into chunks.
				din = new DataInputStream(new ByteArrayInputStream(file.getBytes()));
				out = response.getOutputStream();
				
				// Without a mime type the file is sent as an application/octet-stream attachment,
				// which browsers download. With one, the name is given without the attachment
				// keyword.
				if(file.getMimeType() == null || file.getMimeType().trim().length() == 0){
		    		// Set the mime type to binary.
		    		file.setMimeType("application/octet-stream");
		        	// The file name is placed inside quotes in the header as stored.
		        	response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		    	} else {
		        	response.setHeader("Content-Disposition", "filename=\"" + file.getName() + "\"");
		        }
				response.setContentType(file.getMimeType());
				// The length is the full byte count, set before any bytes are written.
				response.setContentLength(file.getBytes().length);

				// Loop through the file.
				int length = 0;
				// 4096-byte chunks: a 10,000-byte file is written as 4096, 4096 and 1808 bytes.
				byte[] bbuffDef = new byte[4096];
				// read returns -1 at the end of the bytes, which ends the loop.
				while ((din != null) && ((length = din.read(bbuffDef)) != -1))
				{
	                out.write(bbuffDef, 0, length);
				}
			} catch(ClientAbortException e){
				// Client disconnects are logged at FINE only.
				logger.log(Level.FINE, "Client aborted streaming file.");
			} catch(IOException e){
				// Other I/O errors are logged, not rethrown, so the dispatcher never sees them.
				logger.log(Level.WARNING, "IOException while trying to read file bytes to stream.", e);
			} finally {
				// Close/destroy all resources.
				try {
					// Close errors are swallowed. The empty catch also absorbs a
					// NullPointerException when din or out was never assigned.
					din.close();
					out.close();
				} catch(Exception e){}
			}	
		}
	}

	

    /**
	 * Get the File as an image
	 */
    private void getFileImage(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException
	{
		// Renders an image file with optional scaling, rotation, mirroring, greyscale, inversion,
		// opacity and a title.
		Integer fileId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		Boolean invertColors = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("invertColors"), false, false);
		Boolean mirrorHorizontal = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("mirrorHorizontal"), false, false);
		Boolean mirrorVertical = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("mirrorVertical"), false, false);
		Boolean greyScale = request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("greyScale"), false, false);
		String title = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("title"), false, false);
		String titleColor = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("titleColor"), false, false);
		Double opacity = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("opacity"), false, false);
		Double sizePercentage = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("sizePercentage"), false, false);
		Double rotateAngle = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("rotateAngle"), false, false);
		ElogFile file	= null;
		
		if(fileId == null){
			throw new ElogInvalidInputException("A file id must be supplied.");
		}
		// Not range-checked here. AlphaComposite.getInstance rejects values outside 0.0 to 1.0
		// with IllegalArgumentException.
		if(opacity == null){
			opacity = 1.0;
		}
		// Out-of-range or NaN sizes fall back to 100. The NaN test is needed because NaN fails
		// both comparisons.
		if(sizePercentage == null || sizePercentage < 0 || sizePercentage > 1000 || sizePercentage.isNaN()){
			sizePercentage = 100.0;
		}
		// Angles beyond ±360 reset to 0, so 450 becomes 0 rather than 90.
		if(rotateAngle == null || Math.abs(rotateAngle) > 360){
			rotateAngle = 0.0;
		}
		// Absent flags default to false.
		if(mirrorHorizontal == null){
			mirrorHorizontal = false;
		}
		if(mirrorVertical == null){
			mirrorVertical = false;
		}
		if(invertColors == null){
			invertColors = false;
		}
		if(greyScale == null){
			greyScale = false;
		}
		// Only White, Black and Red are kept, in any case. Any other value falls back to the
		// automatic choice below.
		if(titleColor != null && (!titleColor.equalsIgnoreCase("White") && !titleColor.equalsIgnoreCase("Black") && !titleColor.equalsIgnoreCase("Red"))){
			titleColor = null;
		}
		
		// Get the file.
		file = getVisibleFile(request, fileId);
		if(file != null){
			// Set up the image information.
			String fileName = file.getName();
			// The format is the text after the last dot: "scan.final.PNG" gives "PNG", which
			// ImageIO.write uses to pick a writer. A name without a dot yields the whole name.
			String format = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			String mimeType = file.getMimeType();
			byte[] bytes = file.getBytes();
			// Headers are set before the image test, with the stored mime type.
			response.setHeader("Content-Disposition", "filename=\"" + fileName + "\"");
			response.setContentType(mimeType);
			
			// Only image mime types are processed. Others get 400.
			if(mimeType.startsWith("image")){
				// Load up the image.
				InputStream in = null;
				ServletOutputStream out = null;
				try {
					in = new ByteArrayInputStream(bytes);
					out = response.getOutputStream();
					
					// Read the image.
					BufferedImage input = null;
					try {
						// Read failures are rethrown as ElogException with the file id, name and
						// mime type in the message.
						input = ImageIO.read(in);
					} catch(Exception e){
						throw new ElogException("Exception while trying to read image file. File Id: " + fileId + ", File name: " + fileName + ", Mime type: " + mimeType + ".");
					}
					
					// Process the image.
					BufferedImage output = null;
					// Drawing into a TYPE_BYTE_GRAY image converts colours to grey as they are
					// drawn.
					int outputImageType = (greyScale) ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
					
					// Determine what the size of the output image will be.
					int newWidth = (int)((input.getWidth() * sizePercentage) / (double)100);
					// Sizes are truncated: a 1001-pixel-wide image at 50% becomes 500 wide. A size
					// of 0% gives a zero dimension, which BufferedImage rejects with
					// IllegalArgumentException.
					int newHeight = (int)((input.getHeight() * sizePercentage) / (double)100);
					
					// Create a new image with the new size.
					output = new BufferedImage(newWidth, newHeight, outputImageType);
					// All drawing below goes through this one Graphics2D, so the composite, hints
					// and rotation apply to everything drawn, the title included.
					Graphics2D g2D = (Graphics2D)output.getGraphics();
					
					// Set the image to have the specific opacity.
					g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity.floatValue()));
					
					// If it is scale down, or up, set it to use a bilinear filter so the final image does note have jagged lines.
					if(sizePercentage != 100){
						// Bilinear filtering is used only when scaling. At 100% the default
						// interpolation applies.
						g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					}
					
					// Mirror horizontal.
					int startWidth = 0;
					int endWidth = input.getWidth();
					// Swapping the source start and end corners makes drawImage flip the image. A
					// 200-pixel-wide source read from x 200 to 0 is mirrored left to right.
					if(mirrorHorizontal){
						startWidth = input.getWidth();
						endWidth = 0;
					}
					
					// Mirror vertical.
					int startHeight = 0;
					int endHeight = input.getHeight();
					// The vertical flip works the same way on the source rows.
					if(mirrorVertical){
						startHeight = input.getHeight();
						endHeight = 0;
					}
					
					// Rotate.
					if(rotateAngle != 0){
						// Rotation turns the canvas about the output's centre before drawing, so
						// the corners of a non-square image can fall outside the canvas.
						g2D.rotate(Math.toRadians(rotateAngle), (newWidth / 2), (newHeight / 2));
					}
					
					// Draw the image.
					g2D.drawImage(input, 0, 0, newWidth, newHeight, startWidth, startHeight, endWidth, endHeight, null);

					// Add the title if one was specified.
					if(title != null && title.length() > 0){
						// Set the correct font size to be used.
						g2D.setFont(new Font("Arial", Font.BOLD, 12));
						// Metrics for the starting 12-point font, replaced in the loop below.
						FontMetrics fm = g2D.getFontMetrics();

						// Increase the font size until the desired size is reached.
						for(int x = g2D.getFont().getSize(); x < 128; x++){
							// Grows from 12 up to at most 127 points. For a 600-pixel-high image
							// the loop stops at the first size whose line height is 30 pixels or
							// more.
							g2D.setFont(new Font("Arial", Font.BOLD, x));
							fm = g2D.getFontMetrics();
							
							// 1/20th of the height seems like a reasonable size.
							if(fm.getHeight() >= (newHeight / 20)){
								break;
							}
						}
						
						// If a title color was not specified then base it off the pixel color.
						if(titleColor == null){
							// Average the pixel values of the drawn image.
							int pixelSum = 0;
							// getRGB returns each pixel as one packed ARGB int. These packed
							// values are what is summed and averaged.
							for(int x = 0; x < newWidth; x++){
								for(int y = 0; y < newHeight; y++){
									pixelSum += output.getRGB(x, y);
								}
							}
							g2D.setColor((pixelSum / (newWidth * newHeight)) < 125 ? Color.WHITE : Color.BLACK);
						} else if(titleColor.equalsIgnoreCase("White")){
							// An explicit colour overrides the automatic choice.
							g2D.setColor(Color.WHITE);
						} else if(titleColor.equalsIgnoreCase("Black")){
							g2D.setColor(Color.BLACK);
						} else {
							g2D.setColor(Color.RED);
						}
						
						// Draw the string.
						g2D.drawString(title, ((newWidth / 2) - (fm.stringWidth(title) / 2)), fm.getHeight() * 2);
					}
					
					// Invert the colors.
					if(invertColors){
						// Inverts by negating the color (equivalent to rescaling by -1), and adding 255 to it, to stay in the [0,255] range.
						RescaleOp op = new RescaleOp(-1.0f, 255f, null);
			            // filter with a null destination creates a new image, which replaces
			            // output. The title is inverted too, since it was drawn before.
			            output = op.filter(output, null);
			        }
					
					try {
						// Write out the new image.
						ImageIO.write(output, format, response.getOutputStream());
					} catch(ClientAbortException e){
						// A client disconnect during the write is logged at FINE.
						logger.fine("Client aborted this operation.");
					}
				} catch(IOException e){
					// I/O errors are logged at SEVERE and swallowed, so the client sees a
					// truncated or empty response rather than an error status.
					logger.severe(e.getMessage());
				} finally {
					// Close/destroy all resources.
					try {
						// Close errors are ignored.
						in.close();
						out.close();
					} catch(Exception e){}
				}
			} else {
				// Non-image files get 400 after their headers were already set.
				throw new ElogInvalidInputException("Invalid input while trying to get file image. File: " + fileId + " is not an image. ");
			}
		}
	}

    
    
    /**
	 * Gets the thumbnail of a file.
	 */
	private void getFileThumbnail(ElogHttpServletRequest request, ElogHttpServletResponse response) throws IOException, SQLException, ElogInvalidInputException, JCodecException
	{
		// fileId is not null-checked before the lookup, unlike the other file handlers.
		Integer fileId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("fileId"), false, false);
		Double thumbNailScale = request.getDouble(ElogHttpServletRequest.getParameterNamesMap().get("thumbnailScale"), false, false);
		Integer thumbNailQuality = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("thumbnailQuality"), false, false);
		// A scale outside 1 to 10 falls back to 1, so 0.5 or 12 becomes 1.
		thumbNailScale = ((thumbNailScale != null) && (thumbNailScale >= 1 && thumbNailScale <= 10)) ? thumbNailScale : 1;
		// A quality outside 1 to 10 falls back to 4.
		thumbNailQuality = ((thumbNailQuality != null) && (thumbNailQuality >= 1 && thumbNailQuality <= 10)) ? thumbNailQuality : 4;
		
		// Get the file.
		ElogFile file = getVisibleFile(request, fileId);
		if(file != null){
			try {
				// ElogMedia builds the thumbnail. JCodecException from it reaches doGet and
				// becomes 500.
				BufferedImage bufferedImage = ElogMedia.getThumbnail(file, thumbNailScale, thumbNailQuality);
	        	// The name is the part before the first dot plus _thumb.png, so "run.2.jpg"
	        	// becomes "run_thumb.png".
	        	response.setHeader("Content-Disposition", "filename=\"" + file.getName().split("\\.")[0] + "_thumb.png" + "\"");
	        	response.setContentType("image/png");
				// Always written as PNG, matching the content type.
				ImageIO.write(bufferedImage, "png", response.getOutputStream());
			} catch(ClientAbortException e){
				// Client disconnects are logged at FINER.
				logger.log(Level.FINER, "Client aborted this operation.");
			}		
		}
	}

	
	
	/**
	 * Gets a log by Id or name.
	 */
	private void getLog(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, IOException, JAXBException
	{
		// A log by id or name. The id wins when both are given.
		Integer logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String logName = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false);
		ElogLog log = null;
		
		// Only null counts as missing. An empty name still queries.
		if(logId == null && logName == null){
			throw new ElogInvalidInputException("A log id or log name must be supplied.");
		}
		
		// Get the log.
		if(logId != null){
			log = ElogDataBase.getLog(logId);
		} else {
			log = ElogDataBase.getLog(logName);
		}
		
		// Write the JSON or XML response.
		if(log != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, log));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(log));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(log));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(log));
			}
		}
	}

	
	
	/**
	 * Gets all the categories for a given log.
	 */
	private void getLogCategories(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		// The categories of one log, by id first.
		Integer logId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String logName = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false);
		ElogCategory[] categories = null;
		
		// Both null gives 400.
		if(logId == null && logName == null){
			throw new ElogInvalidInputException("A log id or log name must be supplied.");
		}
		
		// Get the categories.
		if(logId != null){
			categories = ElogDataBase.getLogCategories(logId);
		} else {
			categories = ElogDataBase.getLogCategories(logName);
		}
		
		// Write the JSON or XML response.
		if(categories != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, categories));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(categories));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(categories, "categories"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(categories));
			}
		}
	}

	
	
	/**
	 * Gets one or more logs by id or name.
	 */
	private void getLogs(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		// Raw parameter arrays. The static getLogs tests them by length.
		Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String[] logNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false);
		ElogLog[] logs = null;
		
		// Get the logs.
		logs = getLogs(logIds, logNames);
		
		// Write the JSON or XML response.
		if(logs != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, logs));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(logs));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(logs, "logs"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(logs));
			}
		}
	}

	
	
	/**
	 * Gets one or more logs by id or name. Only the categories will be displayed for each log.
	 */
	private void getLogsCategories(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		// Categories for several logs, through the static getLogsCategories and its selection
		// rule.
		Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String[] logNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false);
		ElogCategory[] logCategories = null;
		
		// Get the logs.
		logCategories = getLogsCategories(logIds, logNames);
		
		// Write the JSON or XML response.
		if(logCategories != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, logCategories));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(logCategories));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(logCategories, "categories"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(logCategories));
			}
		}
	}

	
	
	/**
	 * Gets one or more logs by id or name. Only the users will be displayed for each log.
	 */
	private void getLogsUsers(ElogHttpServletRequest request, ElogHttpServletResponse response) throws SQLException, ElogInvalidInputException, JAXBException, IOException
	{
		// Users for several logs, through the static getLogsUsers.
		Integer[] logIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
		String[] logNames = request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false);
		ElogUser[] logUsers = null;
		
		// Get the logs.
		logUsers = getLogsUsers(logIds, logNames);
		
		// Write the JSON or XML response.
		if(logUsers != null){
			if("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())){
				String callBack = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
				response.setContentType("text/javascript");
				response.getOutputStream().print(ElogJSON.marshal(callBack, logUsers));
			} else if("JSON".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/json");
				response.getOutputStream().print(ElogJSON.marshal(logUsers));
			} else if("XML".equalsIgnoreCase(request.getRequestReturnFormat())){
				response.setContentType("application/xml");
				response.getOutputStream().print(ElogXML.marshal(logUsers, "users"));
			} else {
				response.setContentType("text/plain");
				response.getOutputStream().print(ElogJSON.marshal(logUsers));
			}
		}
	}



    /**
     * logName is the search text passed to searchUserLogs. The user is chosen by userId or
     * userName, not by the session.
     */
    private void searchUserLogs(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        ElogLog[]logs = ElogApiServlet.searchUserLogs(
            Request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false),
            Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false),
            Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false));
        // A null result writes nothing.
        if(logs != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, logs));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(logs));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(logs, "logs"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(logs));
            }
        }
    }


    /**
     * categoryName is the search text. The logs are chosen by logId or logName.
     */
    private void searchLogsCategories(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        ElogCategory[]categorys = ElogApiServlet.searchLogsCategories(
            Request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false),
            Request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false),
            Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false, false));
        if(categorys != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, categorys));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(categorys));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(categorys, "categories"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(categorys));
            }
        }
    }


    /**
     * fullName is the search text for users of the chosen logs.
     */
    private void searchLogsUsers(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        ElogUser[]users = ElogApiServlet.searchLogsUsers(
            Request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false),
            Request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false, false),
            Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("fullName"), false, false));
        if(users != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, users));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(users));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(users, "users"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(users));
            }
        }
    }


    /**
     * The users of one log, by id first.
     */
    private void getLogUsers(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        Integer logId = Request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
        String logName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false);
        // Both null gives 400.
        if(logId == null && logName == null)
            throw new ElogInvalidInputException("A log id or log name must be supplied.");
        ElogUser[]logUsers = null;
        if(logId != null) logUsers = ElogDataBase.getLogUsers(logId);
        else logUsers = ElogDataBase.getLogUsers(logName);
        if(logUsers != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, logUsers));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(logUsers));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(logUsers, "users"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(logUsers));
            }
        }
    }


    /**
     * Any user by id or name. No session check is made here.
     */
    private void getUser(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, IOException, JAXBException {
        Integer userId = Request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);
        String userName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false);
        if(userId == null && userName == null)
            throw new ElogInvalidInputException("A user id or user name must be supplied.");
        ElogUser user = null;
        // The id wins when both are given.
        if(userId != null) user = ElogDataBase.getUser(userId);
        else user = ElogDataBase.getUser(userName);
        if(user != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, user));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(user));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(user));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(user));
            }
        }
    }

    /**
     * The logs of one user, by id first.
     */
    private void getUserLogs(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        Integer userId = Request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);
        String userName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false);
        if(userId == null && userName == null)
            throw new ElogInvalidInputException("A user id or user name must be supplied.");
        ElogLog[]userLogs = null;
        if(userId != null) userLogs = ElogDataBase.getUserLogs(userId);
        else userLogs = ElogDataBase.getUserLogs(userName);
        if(userLogs != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, userLogs));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(userLogs));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(userLogs, "logs"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(userLogs));
            }
        }
    }


    /**
     * Falls back to every user when neither ids nor names are given, so a bare get/users request
     * returns the same users as get/users/all, in the format chosen by getRequestReturnFormat.
     */
    private void getUsers(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        Integer[] userId = Request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);
        String[] userName = Request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false, false);
        ElogUser[] user = null;
        // Ids win only when the array is non-empty.
        if(userId != null && userId.length > 0) user = ElogDataBase.getUsers(userId);
        else if(userName != null && userName.length > 0) user = ElogDataBase.getUsers(userName);
        else user = ElogDataBase.getAllUsers();
        if(user != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, user));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(user));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(user, "users"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(user));
            }
        }
    }


    /**
     * A non-empty categoryName substring is required.
     */
    private void searchCategories(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        String categoryName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false, false);
        if(categoryName == null || categoryName.length() == 0)
            throw new ElogInvalidInputException("A category name sub string must be supplied.");
       // The search text is passed on as given.
       ElogCategory[] categories = ElogDataBase.searchCategories(categoryName);
        if(categories != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, categories));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(categories));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(categories, "categories"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(categories));
            }
        }
    }


    /**
     * There is no check on subject. A missing subject reaches searchEntriesSubjects as null.
     */
    private void searchEntriesSubjects(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        String[] subjects = ElogDataBase.searchEntriesSubjects(
            Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("subject"), false, false));
        if(subjects != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, subjects));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(subjects));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(subjects, "subjects"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(subjects));
            }
        }
    }


    /**
     * A non-empty logName substring is required.
     */
    private void searchLogs(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
       String logName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false);
        if(logName == null || logName.length() == 0)
            throw new ElogInvalidInputException("A log name sub string must be supplied.");
        ElogLog[] logs = ElogDataBase.searchLogs(logName);
        if(logs != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, logs));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(logs));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(logs, "logs"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(logs));
            }
        }
    }


    /**
     * Both the file name substring and doIncludeAllData are required. The name is checked first.
     */
    private void searchFiles(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        Boolean doIncludeAllData = Request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("doIncludeAllData"), false, false);
       String fileName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("fileName"), false, false);
        if(fileName == null || fileName.length() == 0)
            throw new ElogInvalidInputException("A file name sub string must be supplied.");
        if(doIncludeAllData == null)
            throw new ElogInvalidInputException("Please specify if all file data should be included.");
        // doIncludeAllData is unboxed into the search call.
        ElogFile[] files = ElogDataBase.searchFiles(fileName, doIncludeAllData);
        // Hidden files are removed the same way as in getFiles, one isFileVisible call per file.
        for (ElogFile file : files != null ? files : new ElogFile[0]) {
            if (!isFileVisible(Request, file.getId())) files = ArrayUtils.removeElement(files, file);
        }
        if(files != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, files));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(files));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(files, "files"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(files));
            }
        }
    }


    /**
     * A non-empty fullName substring is required.
     */
    private void searchUsers(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        String fullName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("fullName"), false, false);
        // Logs the search text at INFO before the emptiness check, so a null search logs as null.
        logger.log(Level.INFO, fullName);
        if(fullName == null || fullName.length() == 0)
            throw new ElogInvalidInputException("A full name sub string must be supplied.");
        ElogUser[] users = ElogDataBase.searchUsers(fullName);
        if(users != null) {
            if("JSONP".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                String callback = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                Response.setContentType("text/javascript");
                Response.getOutputStream().print(ElogJSON.marshal(callback, users));
            }
            else if("JSON".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/json");
                Response.getOutputStream().print(ElogJSON.marshal(users));
            }
            else if("XML".equalsIgnoreCase(Request.getRequestReturnFormat())) {
                Response.setContentType("application/xml");
                Response.getOutputStream().print(ElogXML.marshal(users, "users"));
            }
            else {
                Response.setContentType("text/plain");
                Response.getOutputStream().print(ElogJSON.marshal(users));
            }
        }
    }
}
