/*
 * Serves an electronic log over HTTP. GET paths read entries, comments, logs, categories, users
 * and stored files, and return JSON unless the format parameter is XML. POST paths create and edit
 * those records from form or multipart input. doGet and doPost choose a handler by servlet path,
 * take the acting User from the session attribute "user" (a blank User when there is none) and map
 * the handlers' exceptions to HTTP status codes. Each writing handler first rejects a user for
 * whom isUser is false, then applies its own permission checks, gathers every input error into one
 * message and hands the parsed values to the static Elog store. These handlers are synchronized on
 * the servlet instance, so writes from concurrent requests run one at a time against limits read
 * once in init.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.XML.ElogXMLWrapper;

import com.google.gson.Gson;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.lang3.StringUtils;

public class ElogServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private final Logger logger = Logger.getLogger(ElogServlet.class.getName());

    /**
     * Maximum age, in milliseconds, at which an entry can still be edited by someone who is not a
     * super admin. editEntry compares it with the time since creation and divides it by 3600000 to
     * report whole hours in its message, so 86400000 is reported as 24 hours. It is set only in
     * init.
     */
    private int entriesMaxModifyTimeInterval;
    /**
     * The same age limit for comments, used by editComment in the same way as the entry limit.
     */
    private int commentsMaxModifyTimeInterval;
    /**
     * Allowed upload extensions copied from the configuration. In the code shown it is read only
     * in init, to build fileExtensionsRegex.
     */
    private ArrayList<String> fileExtensions;
    /**
     * Case-insensitive pattern that an uploaded file name must match in full: at least one
     * character, then a dot and one of the allowed extensions. With the extensions png and pdf it
     * is (?i)^(.)+((\.png)|(\.pdf))$, which accepts Plot.PNG and rejects both plot.txt and the
     * bare name .png.
     */
    private String fileExtensionsRegex;
    /**
     * Length bounds for entry text. addEntry and editEntry check them against the raw text as
     * joined from the request, and check the minimum again on the text after ElogHTML.cleanHTML.
     */
    private int entriesMinTextLength;
    private int entriesMaxTextLength;
    /**
     * The same pair of bounds for comment text, checked by addComment and editComment in the same
     * three steps as the entry bounds.
     */
    private int commentsMinTextLength;
    private int commentsMaxTextLength;

    /**
     * Creates a category from plain request parameters. Membership is checked before any parameter
     * is read. Both permission checks run before the name check, so a caller without rights gets a
     * permission error even if the name is also missing. Any admin level from 1 up may add an
     * ordinary category, and a shared one also needs isSuperAdmin. The description is passed to
     * Elog.addCategory as sent, null included, and is not trimmed.
     */
    private synchronized void addCategory(HttpServletRequest request, User user) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        StringBuilder inputError = new StringBuilder();

        // A missing name becomes the empty string and the name is trimmed, so a name made only of
        // spaces counts as empty and is rejected below.
        String categoryName = request.getParameter("categoryName") != null ? request.getParameter("categoryName").trim() : "";
        String description = request.getParameter("description");
        // Boolean.parseBoolean gives true only for the text true in any letter case; a missing or
        // different value gives false, so a request without isActive creates an inactive category.
        Boolean isActive =  Boolean.parseBoolean(request.getParameter("isActive"));
        Boolean isShared =  Boolean.parseBoolean(request.getParameter("isShared"));

        logger.finest("Add category input: " + "categoryName: " + categoryName + ". description: " + description + ". " + "isActive: " + isActive + ". " + "isShared: " + isShared + ".");

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to add a category. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to add a category. ");
        }

        if (isShared && !user.isSuperAdmin()) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to add a shared category. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to add a shared category. ");
        }

        if (categoryName.length() == 0) {
            inputError.append("A category name must be supplied to add a category. ");
        }

        // Errors are collected in one builder and reported together in one
        // ElogInvalidInputException, which doPost turns into a 400 response whose body is this
        // message.
        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to add a new category. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to add a new category. " + inputError.toString());
        }

        Elog.addCategory(categoryName, description, isActive, isShared);
    }

    /**
     * Creates a comment on an existing entry from a multipart request. It returns a Comment
     * holding only the new id, which doPost uses for the redirect anchor or marshals as XML. Parts
     * are handled in the order the client sent them; each recognised name either sets one value or
     * adds to a list, and parts with any other name are ignored. Uploaded files are handed to
     * Elog.addFile as their parts are read, and their new ids join fileIDs next to ids of already
     * stored files named in fileID parts.
     */
    private synchronized Comment addComment(HttpServletRequest request, User user) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        // input holds a readable echo of every recognised part for the finest-level log.
        // inputError holds the messages that, if any, end the request with a 400.
        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        ArrayList<Integer> userIDs = new ArrayList<Integer>();
        ArrayList<Integer> fileIDs = new ArrayList<Integer>();
        ArrayList<String> fileCaptions = new ArrayList<String>();
        StringBuilder text = new StringBuilder();
        // Stays null unless an entryID part parses; the check after the loop turns null into an
        // error. A second entryID part overwrites the first.
        Integer entryID = null;
        Boolean isHidden = false;

        try {
            // getParts reads the whole multipart body. The servlet API throws
            // IllegalStateException from it when a configured size limit is exceeded, and the
            // catch below turns that into an input error instead of a 500.
            for (Part part : request.getParts()) {
                if (part.getName().equalsIgnoreCase("entryID")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    // Only the first line of a value part is read, so each userIDs part carries
                    // one id. A comment naming three users needs three parts called userIDs.
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    // An empty value and a part with no line at all are both reported. entryID
                    // then stays null, so the missing-id error is added as well.
                    if (line == null || line.length() == 0) {
                        inputError.append("Entry ids must not be null. ");
                    }
                    else {
                        try {
                            entryID = Integer.parseInt(line);

                            // Ids start at 1. A zero or negative value is reported, but it is
                            // still kept in entryID, so the log lookup after the loop runs with it
                            // before the request is refused.
                            if (entryID < 1) {
                                inputError.append("Entry id: " + entryID + " is not valid. ");
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("Entry ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("userIDs")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("User ids must not be null. ");
                    }
                    else {
                        try {
                            Integer userID = Integer.parseInt(line);

                            if (userID < 1) {
                                inputError.append("User id: " + userID + " is not valid. ");
                            }
                            else {
                                userIDs.add(userID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("User ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("text")) {
                    // The text part is decoded as UTF-8. The other value parts use
                    // InputStreamReader's platform default charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream(), "UTF-8"));
                    String line;

                    // readLine strips line terminators, so the lines are joined with nothing
                    // between them: a body of "first" and "second" on two lines becomes
                    // "firstsecond".
                    while ((line = reader.readLine()) != null) {
                        text.append(line);
                    }
                    text.trimToSize();

                    input.append(part.getName() + ": " + text.toString() + ". ");

                    // Three checks run in order: raw length below the minimum, raw length above
                    // the maximum, then length after cleanHTML below the minimum. Markup that
                    // cleans down to too little text is therefore refused even when the raw text
                    // is long enough. Text exactly at either bound passes. If no text part is
                    // sent, none of these checks run and the cleaned empty string is passed on.
                    if (text.toString().length() < commentsMinTextLength) {
                        inputError.append("Text length must be greater than " + commentsMinTextLength + " chars. ");
                    }
                    else if (text.toString().length() > commentsMaxTextLength) {
                        inputError.append("Text length must not be greater than " + commentsMaxTextLength + " chars. ");
                    }
                    else if (ElogHTML.cleanHTML(text.toString()).length() < commentsMinTextLength) {
                        inputError.append("HTML clean text length must be greater than " + commentsMinTextLength + " chars. ");
                    }
                }

                else if (part.getName().equalsIgnoreCase("file")) {
                    String fileName = null;
                    // The name is taken from the filename attribute of the part's
                    // Content-Disposition header, with whitespace and quotes removed. A header
                    // without a filename attribute leaves fileName null, which the checks below
                    // report as a missing name.
                    for (String cd : part.getHeader("Content-Disposition").split(";")) {
                        if (cd.trim().startsWith("filename")) {
                            fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
                            fileName = fileName.substring(fileName.lastIndexOf('/') + 1).substring(fileName.lastIndexOf('\\') + 1); // Strip any client-side path.
                        }
                    }

                    input.append(part.getName() + ": " + fileName + ". ");

                    // Checks stop at the first failure for each file, in this order: declared
                    // content type, readable bytes, non-empty name, allowed extension. Only a file
                    // that passes all four is stored.
                    if (part.getContentType() == null) {
                        inputError.append("Files must declare a mime/content type. ");
                    }
                    else if (part.getInputStream().available() == 0) {
                        inputError.append("File byte stream is empty or closed. ");
                    }
                    else if (fileName == null || fileName.length() == 0) {
                        inputError.append("Files must have a name. ");
                    }
                    else if (!fileName.matches(fileExtensionsRegex)) {
                        inputError.append("File type for " + fileName + " not allowed. ");
                    }
                    else {
                        // The file is stored at once, before the entry id and the log permission
                        // check after the loop are known. Its new id is queued with the others for
                        // Elog.addComment.
                        Integer fileID = Elog.addFile(fileName, part.getContentType(), (int)part.getSize(), part.getInputStream());
                        fileIDs.add(fileID);
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileID")) {
                    // A fileID part names an already stored file by its id. Only the number's
                    // format and sign are checked here, not whether such a file exists.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("File ids must not be null. ");
                    }
                    else {
                        try {
                            Integer fileID = Integer.parseInt(line);

                            if (fileID < 1) {
                                inputError.append("File id: " + fileID + " is not valid. ");
                            }
                            else
                            {
                                fileIDs.add(fileID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("File ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileCaption")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));;
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    // Captions go through ElogHTML.cleanHTML. A part with no line gives an empty
                    // caption, so each fileCaption part adds exactly one item, keeping its place
                    // in part order.
                    String fileCaption = line != null ? ElogHTML.cleanHTML(line) : "";
                    fileCaptions.add(fileCaption);
                }

                else if (part.getName().equalsIgnoreCase("isHidden")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));;
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    // Only the text true, in any letter case, hides the comment. When the part is
                    // sent twice, the last one wins.
                    isHidden = Boolean.parseBoolean(line);
                }
            }
        }
        catch (IllegalStateException e) {
            // The exception ends the loop, but the checks below still run, so the reply reports
            // this together with every error gathered before it.
            inputError.append("An individual file has exceeded the maximum file upload size, or the request as a whole is too large. Maximum file size: 25 MB, Maximum request size: 25 MB. ");
        }

        if (entryID == null) {
            inputError.append("An entry id must be supplied. ");
        }
        else {
            // The entry's own logs decide who may comment: the caller passes if user.hasSomeLogIDs
            // accepts the entry's log ids, or if the caller is a super admin. A failure throws at
            // once, ahead of any input errors gathered above, so doPost answers 403.
            CachedResultSet rs = Elog.getEntryLogs(entryID);
            if (!user.hasSomeLogIDs(rs.toArray("log_id", new Integer[rs.getRowCount()])) && !user.isSuperAdmin()) {
                logger.severe("User: " + user.getUserName() + " has insufficient log permissions to add a comment to entry " + entryID + ". ");
                throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficient log permissions to add a comment to entry " + entryID + ". ");
            }
        }

        logger.finest("Add comment input: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to add a new comment. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to add a new comment. " + inputError.toString());
        }

        // The text is cleaned again here because the validation above kept only the raw text. The
        // acting user's id is the first user argument, and the userIDs list is passed separately.
        Integer commentID = Elog.addComment(entryID, user.getUserID(), userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), ElogHTML.cleanHTML(text.toString()), isHidden);

        return new Comment(commentID);
    }

    /**
     * Creates an entry from a multipart request and returns an Entry holding only its new id. It
     * reads parts in the same way as addComment, with added parts for logIDs, categoryIDs, subject
     * and isImportant. Permission is checked against the logs sent in the request rather than
     * against an existing entry. At least one valid log id is required; categories, users and
     * files may all be empty.
     */
    private synchronized Entry addEntry(HttpServletRequest request, User user) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        ArrayList<Integer> logIDs = new ArrayList<Integer>();
        ArrayList<Integer> categoryIDs = new ArrayList<Integer>();
        ArrayList<Integer> userIDs = new ArrayList<Integer>();
        ArrayList<Integer> fileIDs = new ArrayList<Integer>();
        ArrayList<String> fileCaptions = new ArrayList<String>();
        StringBuilder text = new StringBuilder();
        // Starts as the empty string, so a request without a subject part passes "" to
        // Elog.addEntry, while a subject part that is blank sets it to null.
        String subject = new String();
        Boolean isImportant = false;
        Boolean isHidden = false;

        try {
            for (Part part : request.getParts()) {
                // Each logIDs part adds one id, so an entry for two logs needs two parts with that
                // name. Invalid ids are reported and left out of the list.
                if (part.getName().equalsIgnoreCase("logIDs")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("Log ids must not be null. ");
                    }
                    else {
                        try {
                            Integer logID = Integer.parseInt(line);

                            if (logID < 1) {
                                inputError.append("Log id: " + logID + " is not valid. ");
                            }
                            else {
                                logIDs.add(logID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("Log ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("categoryIDs")) {
                    // Category ids follow the same one-id-per-part rule. Unlike log ids, an empty
                    // category list is allowed.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("Category ids must not be null. ");
                    }
                    else {
                        try {
                            Integer categoryID = Integer.parseInt(line);

                            if (categoryID < 1) {
                                inputError.append("Category id: " + categoryID + " is not valid. ");
                            }
                            else {
                                categoryIDs.add(categoryID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("Category ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("userIDs")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("User ids must not be null. ");
                    }
                    else {
                        try {
                            Integer userID = Integer.parseInt(line);

                            if (userID < 1) {
                                inputError.append("User id: " + userID + " is not valid. ");
                            }
                            else {
                                userIDs.add(userID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("User ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("text")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream(), "UTF-8"));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        text.append(line);
                    }
                    text.trimToSize();

                    input.append(part.getName() + ": " + text.toString() + ". ");

                    // The same three-step length check as for comments, using the entry bounds set
                    // in init.
                    if (text.toString().length() < entriesMinTextLength) {
                        inputError.append("Text length must be greater than " + entriesMinTextLength + " chars. ");
                    }
                    else if (text.toString().length() > entriesMaxTextLength) {
                        inputError.append("Text length must not be greater than " + entriesMaxTextLength + " chars. ");
                    }
                    else if (ElogHTML.cleanHTML(text.toString()).length() < entriesMinTextLength) {
                        inputError.append("HTML clean text length must be greater than " + entriesMinTextLength + " chars. ");
                    }
                }

                else if (part.getName().equalsIgnoreCase("subject")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream(), "UTF-8"));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    // Only the first line of the subject is read, then trimmed and cleaned. A
                    // blank subject becomes null.
                    subject = line != null && line.trim().length() > 0 ? ElogHTML.cleanHTML(line.trim()) : null;
                }

                else if (part.getName().equalsIgnoreCase("file")) {
                    String fileName = null;
                    for (String cd : part.getHeader("Content-Disposition").split(";")) {
                        if (cd.trim().startsWith("filename")) {
                            fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
                            fileName = fileName.substring(fileName.lastIndexOf('/') + 1).substring(fileName.lastIndexOf('\\') + 1); // Strip any client-side path.
                        }
                    }

                    input.append(part.getName() + ": " + fileName + ". ");

                    if (part.getContentType() == null) {
                        inputError.append("Files must declare a mime/content type. ");
                    }
                    else if (part.getInputStream().available() == 0) {
                        inputError.append("File byte stream is empty or closed. ");
                    }
                    else if (fileName == null || fileName.length() == 0) {
                        inputError.append("Files must have a name. ");
                    }
                    else if (!fileName.matches(fileExtensionsRegex)) {
                        inputError.append("File type for " + fileName + " not allowed. ");
                    }
                    else {
                        // As in addComment, an accepted file is stored as soon as its part is
                        // read, before the log check below has run.
                        Integer fileID = Elog.addFile(fileName, part.getContentType(), (int)part.getSize(), part.getInputStream());
                        fileIDs.add(fileID);
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileID")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("File ids must not be null. ");
                    }
                    else {
                        try {
                            Integer fileID = Integer.parseInt(line);

                            if (fileID < 1) {
                                inputError.append("File id: " + fileID + " is not valid. ");
                            }
                            else
                            {
                                fileIDs.add(fileID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("File ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileCaption")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    String fileCaption = line != null ? ElogHTML.cleanHTML(line) : "";
                    fileCaptions.add(fileCaption);
                }

                else if (part.getName().equalsIgnoreCase("isImportant")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));;
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    // Boolean.parseBoolean makes any value other than true, in any letter case,
                    // unimportant; a missing part keeps the initial false.
                    isImportant = Boolean.parseBoolean(line);
                }

                else if (part.getName().equalsIgnoreCase("isHidden")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));;
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    isHidden = Boolean.parseBoolean(line);
                }
            }
        }
        catch (IllegalStateException e) {
            inputError.append("An individual file has exceeded the maximum file upload size, or the request as a whole is too large. Maximum file size: 25 MB, Maximum request size: 25 MB. ");
        }

        // An empty log list is an input error reported with the others. A non-empty list must pass
        // user.hasLogIDs for the acting user unless that user is a super admin; a failure throws a
        // permission error at once, ahead of the input errors.
        if (logIDs.size() == 0) {
            inputError.append("One log id must be specified at minimum. ");
        }
        else if (!user.hasLogIDs(logIDs.toArray(new Integer[logIDs.size()])) && !user.isSuperAdmin()) {
            logger.severe("User: " + user.getUserName() + " has insufficient log permissions to add an entry. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficient log permissions to add an entry. ");
        }

        logger.finest("Add entry input: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to add a new entry. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to add a new entry. " + inputError.toString());
        }

        // Elog.addEntry receives the acting user's id as author and returns the id of the new
        // entry, which is wrapped in an Entry for doPost.
        Integer entryID = Elog.addEntry(user.getUserID(), logIDs.toArray(new Integer[logIDs.size()]), categoryIDs.toArray(new Integer[categoryIDs.size()]), userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), ElogHTML.cleanHTML(text.toString()), subject, isImportant, isHidden);

        return new Entry(entryID);
    }

    /**
     * Stores every acceptable uploaded file part and returns one File per new id, in part order.
     * It needs no target record: the caller only has to be an elog user for whom hasLogs is true.
     * One rejected file makes the whole call fail with a 400, although files accepted earlier in
     * the same request have already been passed to Elog.addFile.
     */
    private synchronized File[] addFiles(HttpServletRequest request, User user) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (!user.hasLogs()) {
            logger.severe("User: " + user.getUserName() + " has insufficient log permissions to add files. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficient log permissions to add files. ");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        List<File> files = new ArrayList<File>();

        try {
            for (Part part : request.getParts()) {
                // Parts with any other name are skipped, so only parts named file count.
                if (part.getName().equalsIgnoreCase("file")) {
                    String fileName = null;
                    for (String cd : part.getHeader("Content-Disposition").split(";")) {
                        if (cd.trim().startsWith("filename")) {
                            fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
                            fileName = fileName.substring(fileName.lastIndexOf('/') + 1).substring(fileName.lastIndexOf('\\') + 1); // Strip any client-side path.
                        }
                    }

                    input.append(part.getName() + ": " + fileName + ". ");

                    if (part.getContentType() == null) {
                        inputError.append("Files must declare a mime/content type. ");
                    }
                    else if (part.getInputStream().available() == 0) {
                        inputError.append("File byte stream is empty or closed. ");
                    }
                    else if (fileName == null || fileName.length() == 0) {
                        inputError.append("Files must have a name. ");
                    }
                    else if (!fileName.matches(fileExtensionsRegex)) {
                        inputError.append("File type for " + fileName + " not allowed. ");
                    }
                    else {
                        Integer fileID = Elog.addFile(fileName, part.getContentType(), (int)part.getSize(), part.getInputStream());

                        // The returned File carries only the id. doPost discards the array and
                        // redirects to the Referer.
                        File file = new File(fileID);

                        files.add(file);
                    }
                }
            }
        }
        catch (IllegalStateException e) {
            inputError.append("An individual file has exceeded the maximum file upload size, or the request as a whole is too large. Maximum file size: 25 MB, Maximum request size: 25 MB. ");
        }

        logger.finest("Add files input: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to add files. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to add files. " + inputError.toString());
        }

        return files.toArray(new File[files.size()]);
    }

    /**
     * Creates a log. Unlike the other add handlers it needs admin level 3, and that check runs
     * before any parameter is read.
     */
    private synchronized void addLog(HttpServletRequest request, User user) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 3) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to add a log. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to add a log. ");
        }

        StringBuilder inputError = new StringBuilder();

        // The name is trimmed and defaults to the empty string, which is rejected below. The
        // description is passed as sent.
        String logName = request.getParameter("logName") != null ? request.getParameter("logName").trim() : "";
        String description = request.getParameter("description");
        Boolean isActive =  Boolean.parseBoolean(request.getParameter("isActive"));

        logger.finest("Add log input: " + "logName: " + logName + ". description: " + description + ". " + "isActive: " + isActive + ".");

        if (logName.length() == 0) {
            inputError.append("A log name must be supplied to add a log. ");
        }

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to add a new log. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to add a new log. " + inputError.toString());
        }

        Elog.addLog(logName, description, isActive);
    }

    /**
     * Creates a user from plain request parameters. Admin level 1 may add ordinary users. Giving
     * any admin level above 0, or creating a program user, needs exactly level 3. Those two checks
     * throw at once after the input has been read, so they take precedence over any input errors
     * collected so far.
     */
    private synchronized void addUser(HttpServletRequest request, User user) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to add a user. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to add a user. ");
        }

        StringBuilder inputError = new StringBuilder();

        // Every text field is trimmed and defaults to the empty string, so absent optional fields
        // such as middleInitial, fnalID and affiliation reach Elog.addUser as "" rather than null.
        String userName = request.getParameter("userName") != null ? request.getParameter("userName").trim() : "";
        String firstName = request.getParameter("firstName") != null ? request.getParameter("firstName").trim() : "";
        String middleInitial = request.getParameter("middleInitial") != null ? request.getParameter("middleInitial").trim() : "";
        String lastName = request.getParameter("lastName") != null ? request.getParameter("lastName").trim() : "";
        String fnalID = request.getParameter("fnalID") != null ? request.getParameter("fnalID").trim() : "";
        String emailAddress = request.getParameter("emailAddress") != null ? request.getParameter("emailAddress").trim() : "";
        String affiliation = request.getParameter("affiliation") != null ? request.getParameter("affiliation").trim() : "";
        Boolean isActive =  Boolean.parseBoolean(request.getParameter("isActive"));
        Boolean isProgram = Boolean.parseBoolean(request.getParameter("isProgram"));
        // For a program user the parse is skipped, so adminLevel stays 0 whatever the request
        // sends.
        Integer adminLevel = 0;

        try {
            if (request.getParameter("adminLevel") != null && !isProgram) {
                adminLevel =  Integer.parseInt(request.getParameter("adminLevel"));
            }
        }
        catch (NumberFormatException e) {
            inputError.append("The user admin level must parse to an integer. ");
        }

        logger.finest("Add user input: " + "userName: " + userName + ". firstName: " + firstName + ". " + "middleInitial: " + middleInitial + ". lastName: " + lastName + ". " + "fnalID: " + fnalID + ". emailAddress: " + emailAddress + ". " + "affiliation: " + affiliation + ". isActive: " + isActive + ". " + "isProgram: " + isProgram + ". adminLevel: " + adminLevel + ".");

        if (userName.length() == 0) {
            inputError.append("A user username must be supplied to add a user. ");
        }

        // A program user needs only a username. Other users also need a first name, a last name
        // and an email address.
        if (!isProgram) {
            if (firstName.length() == 0) {
                inputError.append("A user first name must be supplied to add a user. ");
            }

            if (lastName.length() == 0) {
                inputError.append("A user last name must be supplied to add a user. ");
            }

            if (emailAddress.length() == 0) {
                inputError.append("A user email address must be supplied to add a user. ");
            }
        }

        // Valid levels are 0 to 3. A level that failed to parse stays 0, so only the parse message
        // reports it.
        if (adminLevel < 0 || adminLevel > 3) {
            inputError.append(adminLevel + " is not a valid admin level. ");
        }

        // A level-1 caller who sends adminLevel 4 gets this permission error rather than the range
        // message, because the range error above is only queued while this check throws.
        if (adminLevel > 0 && user.getAdminLevel() != 3) {
            logger.severe("User: " + user.getUserName() + " does not have sufficient admin privileges to set a users admin level. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " does not have sufficient admin privileges to set a users admin level. ");
        }

        if (isProgram && user.getAdminLevel() != 3) {
            logger.severe("User: " + user.getUserName() + " does not have sufficient admin privileges to create a program user. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " does not have sufficient admin privileges to create a program user. ");
        }

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to add a new user. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to add a new user. " + inputError.toString());
        }

        Elog.addUser(userName, firstName, middleInitial, lastName, fnalID, emailAddress, affiliation, adminLevel, isActive, isProgram);
    }

    @Override
    public void destroy() {
        super.destroy();
        logger.info("Destroyed.");
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The session user, or a blank User when no one is logged in. Handlers that take a user
        // use it to drop hidden entries and comments; isFileVisible reads the session again on its
        // own.
        User user = request.getSession().getAttribute("user") != null ? (User)request.getSession().getAttribute("user") : new User();

        try {
            // Paths are compared case-insensitively with the servlet path. The three file paths
            // write image or file bytes to the response themselves; the others serialize whatever
            // their handler returns.
            if (request.getServletPath().equalsIgnoreCase("/getFileImage")) {
                    getFileImage(request, response);
            }
            else if (request.getServletPath().equalsIgnoreCase("/getFileBinary")) {
                    getFileBinary(request, response);
            }
            else if (request.getServletPath().equalsIgnoreCase("/getFileThumbnail")) {
                    getFileThumbnail(request, response);
            }
            else if (request.getServletPath().equalsIgnoreCase("/getFile")) {
                // XML is chosen only by format=XML, in any letter case; any other or missing value
                // gives JSON from Gson.
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    // A new JAXBContext and Marshaller are built on every request, for the one
                    // class being returned.
                    JAXBContext jaxbContext = JAXBContext.newInstance(File.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(getFile(request), response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getFile(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getEntry")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(Entry.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    // getEntry is given the session user so it can return a blank Entry for a
                    // hidden entry the caller may not see.
                    jaxbMarshaller.marshal(getEntry(request, user), response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getEntry(request, user)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getEntryComments")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    // Arrays are wrapped in ElogXMLWrapper under a root element named by the
                    // QName, here comments. The context is given both the wrapper class and the
                    // element class so the list members can be marshalled.
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Comment.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("comments"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getEntryComments(request, user))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getEntryComments(request, user)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getEntries")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Entry.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("entries"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getEntries(request, user))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getEntries(request, user)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getComment")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(Comment.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(getComment(request, user), response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getComment(request, user)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getUser")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(User.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(getUser(request), response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getUser(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getUsers")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, User.class);
                    // getUsers, getLogs and getCategories are marked deprecated but still answer
                    // these paths, and take no request parameters.
                    JAXBElement jaxbElement = new JAXBElement(new QName("users"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getUsers())));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getUsers()));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getUserLogs")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Log.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("logs"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getUserLogs(request))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getUserLogs(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getLog")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(Log.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(getLog(request), response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getLog(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getLogs")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Log.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("logs"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getLogs())));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getLogs()));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getLogUsers")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, User.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("users"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getLogUsers(request))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getLogUsers(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getLogCategories")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Category.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("categories"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getLogCategories(request))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getLogCategories(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getLogsCategories")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Category.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("categories"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getLogsCategories(request))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getLogsCategories(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getCategory")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(Category.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(getCategory(request), response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getCategory(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getCategories")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Category.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("categories"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getCategories())));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getCategories()));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getCategoryLogs")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, Log.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("logs"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getCategoryLogs(request))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getCategoryLogs(request)));
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/getEntriesSubjects")) {
                if ("XML".equalsIgnoreCase(request.getParameter("format"))) {
                    response.setContentType("application/xml");
                    // For subjects the element class is String, so each subject is marshalled as a
                    // plain text element inside the subjects root.
                    JAXBContext jaxbContext = JAXBContext.newInstance(ElogXMLWrapper.class, String.class);
                    JAXBElement jaxbElement = new JAXBElement(new QName("subjects"), ElogXMLWrapper.class, new ElogXMLWrapper(Arrays.asList(getEntriesSubjects(request))));
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(jaxbElement, response.getWriter());
                }
                else {
                    response.setContentType("application/json");
                    response.getWriter().println(new Gson().toJson(getEntriesSubjects(request)));
                }
            }
            else {
                // An unknown path is treated as bad input, so the caller gets a 400 with this
                // message as the body.
                throw new ElogInvalidInputException("GET request url is incorrect.");
            }
        }
        catch (ElogInvalidInputException e) {
            // Input errors become a 400 with the message as the body.
            response.getWriter().println(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
        catch (Exception e) {
            // Any other exception, including a permission or authentication exception, is logged
            // with its stack trace and answered with a 500 and no message.
            logger.log(Level.SEVERE, "Exception occured.", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The same session lookup as in doGet; each writer called below starts by checking
        // user.isUser().
        User user = request.getSession().getAttribute("user") != null ? (User)request.getSession().getAttribute("user") : new User();

        try {
            // For entry and comment writes, the reply depends on the Referer header. A form posted
            // from a page whose Referer starts with http, in any case, is redirected back, and the
            // new id is stored in the session attribute anchor as entryN or commentN, for example
            // entry42. A caller without such a header receives the record marshalled as XML.
            if (request.getServletPath().equalsIgnoreCase("/addEntry")) {
                Entry entry = addEntry(request, user);

                if (request.getHeader("Referer") != null && request.getHeader("Referer").toLowerCase().startsWith("http")) {
                    request.getSession().setAttribute("anchor", "entry" + entry.getEntryID());
                    // encodeRedirectURL can add the session id to the URL for clients that do not
                    // keep the session cookie, so the anchor set just above is found on the next
                    // request.
                    response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
                }
                else {
                    JAXBContext jaxbContext = JAXBContext.newInstance(Entry.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(entry, response.getWriter());
                    response.setContentType("application/xml");
                    response.setStatus(HttpServletResponse.SC_OK);
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/addComment")) {
                Comment comment = addComment(request, user);

                if (request.getHeader("Referer") != null && request.getHeader("Referer").toLowerCase().startsWith("http")) {
                    request.getSession().setAttribute("anchor", "comment" + comment.getCommentID());
                    response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
                }
                else {
                    JAXBContext jaxbContext = JAXBContext.newInstance(Comment.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(comment, response.getWriter());
                    response.setContentType("application/xml");
                    response.setStatus(HttpServletResponse.SC_OK);
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/addUser")) {
                addUser(request, user);
                // The administrative writes always redirect to the Referer header and never send
                // an XML reply.
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/addLog")) {
                addLog(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/addCategory")) {
                addCategory(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/addFiles")) {
                // The Files returned by addFiles are not used here; the browser is just sent back
                // to the referring page.
                addFiles(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/editEntry")) {
                Entry entry = editEntry(request, user);

                if (request.getHeader("Referer") != null && request.getHeader("Referer").toLowerCase().startsWith("http")) {
                    request.getSession().setAttribute("anchor", "entry" + entry.getEntryID());
                    response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
                }
                else {
                    JAXBContext jaxbContext = JAXBContext.newInstance(Entry.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(entry, response.getWriter());
                    response.setContentType("application/xml");
                    response.setStatus(HttpServletResponse.SC_OK);
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/editComment")) {
                Comment comment = editComment(request, user);

                if (request.getHeader("Referer") != null && request.getHeader("Referer").toLowerCase().startsWith("http")) {
                    request.getSession().setAttribute("anchor", "comment" + comment.getCommentID());
                    response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
                }
                else {
                    JAXBContext jaxbContext = JAXBContext.newInstance(Comment.class);
                    Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                    jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                    jaxbMarshaller.marshal(comment, response.getWriter());
                    response.setContentType("application/xml");
                    response.setStatus(HttpServletResponse.SC_OK);
                }
            }
            else if (request.getServletPath().equalsIgnoreCase("/editUser")) {
                editUser(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/editUserLogs")) {
                editUserLogs(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/editLog")) {
                editLog(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/editLogUsers")) {
                editLogUsers(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/editLogCategories")) {
                editLogCategories(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/editCategory")) {
                editCategory(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else if (request.getServletPath().equalsIgnoreCase("/editCategoryLogs")) {
                editCategoryLogs(request, user);
                response.sendRedirect(response.encodeRedirectURL(request.getHeader("referer")));
            }
            else {
                throw new ElogInvalidInputException("POST request url is incorrect.");
            }
        }
        catch (ElogPermissionsException e) {
            // The catch blocks map permission failures to 403, a caller who is not an elog user to
            // 401, bad input to 400, each with the exception's message as the body, and anything
            // else to a logged 500 with no body.
            response.getWriter().println(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        }
        catch (ElogAuthenticationException e) {
            response.getWriter().println(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
        catch (ElogInvalidInputException e) {
            response.getWriter().println(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured.", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Updates a category's name, description and flags by id. Level 1 admins may edit ordinary
     * categories. A category that is already stored as shared can be edited only by a super admin.
     */
    private synchronized void editCategory(HttpServletRequest request, User user) throws SQLException, IOException, ElogPermissionsException, ElogAuthenticationException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to edit categories.");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to edit categories.");
        }

        String categoryName = request.getParameter("categoryName") != null ? request.getParameter("categoryName").trim() : "";
        String description = request.getParameter("description");
        Boolean isActive =  Boolean.parseBoolean(request.getParameter("isActive"));
        Boolean isShared =  Boolean.parseBoolean(request.getParameter("isShared"));
        Integer categoryID = null;
        StringBuilder inputError = new StringBuilder();

        try {
            // Integer.parseInt throws NumberFormatException for a missing parameter as well as a
            // malformed one, so an absent categoryID gives both the parse message and the
            // invalid-id message below.
            categoryID = Integer.parseInt(request.getParameter("categoryID"));
        }
        catch (NumberFormatException e) {
            inputError.append("Category ids must parse to an integer. ");
        }

        if (categoryID == null || categoryID < 1) {
            inputError.append("Category id: " + categoryID + " is not valid. ");
        }
        else {
            // The stored row is read only for its is_shared flag. When no category has this id,
            // the check is skipped and the call to Elog.editCategory still happens.
            CachedResultSet rs = Elog.getCategory(categoryID);
            if (rs.next()) {
                if (rs.getBoolean("is_shared") && !user.isSuperAdmin()) {
                    logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to edit shared category " + categoryID + ".");
                    throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to edit shared category " + categoryID + ".");
                }
            }
        }

        if (categoryName.length() == 0) {
            inputError.append("A category name must be supplied to add a category. ");
        }

        logger.finest("Add category input: " + "categoryID: " + categoryID + ". categoryName: " + categoryName + ". " + "description: " + description + ". " + "isActive: " + isActive + ". " + "isShared: " + isShared + ".");

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit category " + categoryID + ". " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit category " + categoryID + ". " + inputError.toString());
        }

        Elog.editCategory(categoryID, categoryName, description, isActive, isShared);
    }

    /**
     * Passes a category id and the values of the repeated logIDs parameter to
     * Elog.editCategoryLogs. Each logIDs value gives one id, and a request without logIDs passes
     * an empty array. Admin level 1 is enough.
     */
    private synchronized void editCategoryLogs(HttpServletRequest request, User user) throws SQLException, ElogPermissionsException, ElogAuthenticationException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to edit category logs.");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to edit category logs.");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        Integer categoryID = null;
        // The array is sized from the number of parameter values and filled below in the same
        // order. A value that fails to parse leaves null in its slot, but it also queues an error,
        // so an array with a null never reaches Elog.
        Integer[] logIDs = request.getParameterValues("logIDs") != null ? new Integer[request.getParameterValues("logIDs").length] : new Integer[0];

        try {
            input.append("categoryID: " + request.getParameter("categoryID") + ". ");

            // A missing categoryID stays null and is reported once by the check below. One that
            // fails to parse gives two messages, the parse error and the invalid-id error.
            if (request.getParameter("categoryID") != null) {
                categoryID = Integer.parseInt(request.getParameter("categoryID"));
            }
        } catch (NumberFormatException e) {
            inputError.append("Category ids must parse to an integer. ");
        }

        for (int i = 0; i < logIDs.length; i++) {
            input.append("logIDs: " + request.getParameterValues("logIDs")[i] + ". ");

            if (request.getParameterValues("logIDs")[i] != null) {
                try {
                    logIDs[i] = Integer.parseInt(request.getParameterValues("logIDs")[i]);

                    if (logIDs[i] < 1) {
                        inputError.append("Log id: " + logIDs[i] + " is not valid. ");
                    }
                } catch (NumberFormatException e) {
                    inputError.append("Log ids must parse to an integer. ");
                }
            } else {
                inputError.append("Log ids must not be null. ");
            }
        }

        if (categoryID == null || categoryID < 1) {
            inputError.append("Category id: " + categoryID + " is not valid. ");
        }

        logger.finest("Edit category logs input: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit category logs. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit category logs. " + inputError.toString());
        }

        Elog.editCategoryLogs(categoryID, logIDs);
    }

    /**
     * Sends a comment's new text, named users, files, captions and hidden flag to
     * Elog.editComment. Parts are read exactly as in addComment, with commentID in place of
     * entryID. Only the comment's author or a super admin may edit it, and a non super admin only
     * while the comment is younger than commentsMaxModifyTimeInterval.
     */
    private synchronized Comment editComment(HttpServletRequest request, User user) throws SQLException, IOException, ServletException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        ArrayList<Integer> userIDs = new ArrayList<Integer>();
        ArrayList<Integer> fileIDs = new ArrayList<Integer>();
        ArrayList<String> fileCaptions = new ArrayList<String>();
        StringBuilder text = new StringBuilder();
        Integer commentID = null;
        Boolean isHidden = false;

        try {
            for (Part part : request.getParts()) {
                // A later commentID part overwrites an earlier one; a comment id that does not
                // parse leaves commentID null.
                if (part.getName().equalsIgnoreCase("commentID")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("Comment ids must not be null. ");
                    }
                    else {
                        try {
                            commentID = Integer.parseInt(line);

                            if (commentID < 1) {
                                inputError.append("Comment id: " + commentID + " is not valid. ");
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("Comment ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("userIDs")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("User ids must not be null. ");
                    }
                    else {
                        try {
                            Integer userID = Integer.parseInt(line);

                            if (userID < 1) {
                                inputError.append("User id: " + userID + " is not valid. ");
                            }
                            else {
                                userIDs.add(userID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("User ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("text")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream(), "UTF-8"));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        text.append(line);
                    }
                    text.trimToSize();

                    input.append(part.getName() + ": " + text.toString() + ". ");

                    if (text.toString().length() < commentsMinTextLength) {
                        inputError.append("Text length must be greater than " + commentsMinTextLength + " chars. ");
                    }
                    else if (text.toString().length() > commentsMaxTextLength) {
                        inputError.append("Text length must not be greater than " + commentsMaxTextLength + " chars. ");
                    }
                    else if (ElogHTML.cleanHTML(text.toString()).length() < commentsMinTextLength) {
                        inputError.append("HTML clean text length must be greater than " + commentsMinTextLength + " chars. ");
                    }
                }

                else if (part.getName().equalsIgnoreCase("file")) {
                    String fileName = null;
                    for (String cd : part.getHeader("Content-Disposition").split(";")) {
                        if (cd.trim().startsWith("filename")) {
                            fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
                            fileName = fileName.substring(fileName.lastIndexOf('/') + 1).substring(fileName.lastIndexOf('\\') + 1); // Strip any client-side path.
                        }
                    }

                    input.append(part.getName() + ": " + fileName + ". ");

                    if (part.getContentType() == null) {
                        inputError.append("Files must declare a mime/content type. ");
                    }
                    else if (part.getInputStream().available() == 0) {
                        inputError.append("File byte stream is empty or closed. ");
                    }
                    else if (fileName == null || fileName.length() == 0) {
                        inputError.append("Files must have a name. ");
                    }
                    else if (!fileName.matches(fileExtensionsRegex)) {
                        inputError.append("File type for " + fileName + " not allowed. ");
                    }
                    else {
                        Integer fileID = Elog.addFile(fileName, part.getContentType(), (int)part.getSize(), part.getInputStream());
                        fileIDs.add(fileID);
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileID")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("File ids must not be null. ");
                    }
                    else {
                        try {
                            Integer fileID = Integer.parseInt(line);

                            if (fileID < 1) {
                                inputError.append("File id: " + fileID + " is not valid. ");
                            }
                            else
                            {
                                fileIDs.add(fileID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("File ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileCaption")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    String fileCaption = line != null ? ElogHTML.cleanHTML(line) : "";
                    fileCaptions.add(fileCaption);
                }

                else if (part.getName().equalsIgnoreCase("isHidden")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));;
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    isHidden = Boolean.parseBoolean(line);
                }
            }
        }
        catch (IllegalStateException e) {
            inputError.append("An individual file has exceeded the maximum file upload size, or the request as a whole is too large. Maximum file size: 25 MB, Maximum request size: 25 MB. ");
        }

        if (commentID == null) {
            inputError.append("A comment id must be supplied. ");
        }
        else {
            // Ownership comes from Elog.getCommentAuthor. When that returns no row, the ownership
            // check is skipped. Both the ownership check and the age check throw at once, ahead of
            // any input errors gathered above.
            CachedResultSet rs = Elog.getCommentAuthor(commentID);
            if (rs.next() && !user.getUserID().equals(rs.getInt("user_id")) && !user.isSuperAdmin()) {
                logger.severe("User: " + user.getUserName() + " has insufficent permissions to edit comment " + commentID + ".");
                throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent permissions to edit comment " + commentID + ".");
            }
            rs = Elog.getComment(commentID);

            if (rs.next()) {
                Timestamp creationDate = rs.getTimestamp("creation_date");
                // For example, with an interval of 172800000 ms, a comment created 49 hours ago is
                // 176400000 ms old, which is over the limit, and the message reports 48 hours.
                if ((new Date().getTime() - creationDate.getTime()) > commentsMaxModifyTimeInterval && !user.isSuperAdmin()) {
                    logger.severe("User: " + user.getUserName() + " can not edit comment " + commentID + ". The comment is older than " + (commentsMaxModifyTimeInterval/3600000) + " hours and can no longer be edited without super admin privileges. ");
                    throw new ElogPermissionsException("User: " + user.getUserName() + " can not edit comment " + commentID + ". The comment is older than " + (commentsMaxModifyTimeInterval/3600000) + " hours and can no longer be edited without super admin privileges. ");
                }
            }
        }

        logger.finest("Edit comment input: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit comment " + commentID + ". " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit comment " + commentID + ". " + inputError.toString());
        }

        // Only what this request lists is passed: users, files and captions that are not sent
        // again are absent from these arrays.
        Elog.editComment(commentID, userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), ElogHTML.cleanHTML(text.toString()), isHidden);

        return new Comment(commentID);
    }

    /**
     * Sends an existing entry's new logs, categories, users, files, text, subject and flags to
     * Elog.editEntry. Parts are read as in addEntry, plus an entryID part. The caller must be the
     * entry's author or a super admin, must be within entriesMaxModifyTimeInterval unless a super
     * admin, and must pass hasLogIDs for the logs sent.
     */
    private synchronized Entry editEntry(HttpServletRequest request, User user) throws SQLException, ServletException, IOException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        ArrayList<Integer> logIDs = new ArrayList<Integer>();
        ArrayList<Integer> categoryIDs = new ArrayList<Integer>();
        ArrayList<Integer> userIDs = new ArrayList<Integer>();
        ArrayList<Integer> fileIDs = new ArrayList<Integer>();
        ArrayList<String> fileCaptions = new ArrayList<String>();
        Integer entryID = null;
        StringBuilder text = new StringBuilder();
        String subject = new String();
        Boolean isImportant = false;
        Boolean isHidden = false;

        try {
            for (Part part : request.getParts()) {
                if (part.getName().equalsIgnoreCase("entryID")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("Entry ids must not be null. ");
                    }
                    else {
                        try {
                            entryID = Integer.parseInt(line);

                            if (entryID < 1) {
                                inputError.append("Entry id: " + entryID + " is not valid. ");
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("Entry ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("logIDs")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("Log ids must not be null. ");
                    }
                    else {
                        try {
                            Integer logID = Integer.parseInt(line);

                            if (logID < 1) {
                                inputError.append("Log id: " + logID + " is not valid. ");
                            }
                            else {
                                logIDs.add(logID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("Log ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("categoryIDs")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("Category ids must not be null. ");
                    }
                    else {
                        try {
                            Integer categoryID = Integer.parseInt(line);

                            if (categoryID < 1) {
                                inputError.append("Category id: " + categoryID + " is not valid. ");
                            }
                            else {
                                categoryIDs.add(categoryID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("Category ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("userIDs")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("User ids must not be null. ");
                    }
                    else {
                        try {
                            Integer userID = Integer.parseInt(line);

                            if (userID < 1) {
                                inputError.append("User id: " + userID + " is not valid. ");
                            }
                            else {
                                userIDs.add(userID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("User ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("text")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream(), "UTF-8"));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        text.append(line);
                    }
                    text.trimToSize();

                    input.append(part.getName() + ": " + text.toString() + ". ");

                    if (text.toString().length() < entriesMinTextLength) {
                        inputError.append("Text length must be greater than " + entriesMinTextLength + " chars. ");
                    }
                    else if (text.toString().length() > entriesMaxTextLength) {
                        inputError.append("Text length must not be greater than " + entriesMaxTextLength + " chars. ");
                    }
                    else if (ElogHTML.cleanHTML(text.toString()).length() < entriesMinTextLength) {
                        inputError.append("HTML clean text length must be greater than " + entriesMinTextLength + " chars. ");
                    }
                }

                else if (part.getName().equalsIgnoreCase("subject")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream(), "UTF-8"));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    // As in addEntry, leaving out the subject part keeps "" while a blank subject
                    // part gives null.
                    subject = line != null && line.trim().length() > 0 ? ElogHTML.cleanHTML(line.trim()) : null;
                }

                else if (part.getName().equalsIgnoreCase("file")) {
                    String fileName = null;
                    for (String cd : part.getHeader("Content-Disposition").split(";")) {
                        if (cd.trim().startsWith("filename")) {
                            fileName = cd.substring(cd.indexOf('=') + 1).trim().replace("\"", "");
                            fileName = fileName.substring(fileName.lastIndexOf('/') + 1).substring(fileName.lastIndexOf('\\') + 1); // Strip any client-side path.
                        }
                    }

                    input.append(part.getName() + ": " + fileName + ". ");

                    if (part.getContentType() == null) {
                        inputError.append("Files must declare a mime/content type. ");
                    }
                    else if (part.getInputStream().available() == 0) {
                        inputError.append("File byte stream is empty or closed. ");
                    }
                    else if (fileName == null || fileName.length() == 0) {
                        inputError.append("Files must have a name. ");
                    }
                    else if (!fileName.matches(fileExtensionsRegex)) {
                        inputError.append("File type for " + fileName + " not allowed. ");
                    }
                    else {
                        Integer fileID = Elog.addFile(fileName, part.getContentType(), (int)part.getSize(), part.getInputStream());
                        fileIDs.add(fileID);
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileID")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    if (line == null || line.length() == 0) {
                        inputError.append("File ids must not be null. ");
                    }
                    else {
                        try {
                            Integer fileID = Integer.parseInt(line);

                            if (fileID < 1) {
                                inputError.append("File id: " + fileID + " is not valid. ");
                            }
                            else
                            {
                                fileIDs.add(fileID);
                            }
                        }
                        catch (NumberFormatException e) {
                            inputError.append("File ids must parse to an integer. ");
                        }
                    }
                }

                else if (part.getName().equalsIgnoreCase("fileCaption")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    String fileCaption = line != null ? ElogHTML.cleanHTML(line) : "";
                    fileCaptions.add(fileCaption);
                }

                else if (part.getName().equalsIgnoreCase("isImportant")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));;
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    isImportant = Boolean.parseBoolean(line);
                }

                else if (part.getName().equalsIgnoreCase("isHidden")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(part.getInputStream()));;
                    String line = reader.readLine();

                    input.append(part.getName() + ": " + line + ". ");

                    isHidden = Boolean.parseBoolean(line);
                }
            }
        }
        catch (IllegalStateException e) {
            inputError.append("An individual file has exceeded the maximum file upload size, or the request as a whole is too large. Maximum file size: 25 MB, Maximum request size: 25 MB. ");
        }

        if (entryID == null) {
            inputError.append("An entry id must be supplied. ");
        }
        else {
            // Ownership comes from Elog.getEntryAuthor. When that returns no row, the check is
            // skipped. A failure throws at once, ahead of the input errors.
            CachedResultSet rs = Elog.getEntryAuthor(entryID);
            if (rs.next() && !user.getUserID().equals(rs.getInt("user_id")) && !user.isSuperAdmin()) {
                logger.severe("User: " + user.getUserName() + " has insufficent permissions to edit entry " + entryID + ".");
                throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent permissions to edit entry " + entryID + ".");
            }

            rs = Elog.getEntry(entryID);

            if (rs.next()) {
                Timestamp creationDate = rs.getTimestamp("creation_date");
                // For example, with an interval of 86400000 ms, an entry created 30 hours ago is
                // 108000000 ms old, so anyone but a super admin is refused, and the message
                // reports 24 hours.
                if ((new Date().getTime() - creationDate.getTime()) > entriesMaxModifyTimeInterval && !user.isSuperAdmin()) {
                    logger.severe("User: " + user.getUserName() + " can not edit entry " + entryID + ". The entry is older than " + (entriesMaxModifyTimeInterval/3600000) + " hours and can no longer be edited without super admin privileges. ");
                    throw new ElogPermissionsException("User: " + user.getUserName() + " can not edit entry " + entryID + ". The entry is older than " + (entriesMaxModifyTimeInterval/3600000) + " hours and can no longer be edited without super admin privileges. ");
                }
            }
        }

        // The logs checked are the ones sent in this request; the entry's current logs are not
        // consulted. An empty list is reported as an input error.
        if (logIDs.size() == 0) {
            inputError.append("One log id must be specified at minimum. ");
        }
        else if (!user.hasLogIDs(logIDs.toArray(new Integer[logIDs.size()])) && !user.isSuperAdmin()) {
            logger.severe("User: " + user.getUserName() + " has insufficient log permissions to edit entry " + entryID + ". ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficient log permissions to edit entry " + entryID + ". ");
        }

        logger.finest("Edit entry input: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit entry " + entryID + ". " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit entry " + entryID + ". " + inputError.toString());
        }

        Elog.editEntry(entryID, logIDs.toArray(new Integer[logIDs.size()]), categoryIDs.toArray(new Integer[categoryIDs.size()]), userIDs.toArray(new Integer[userIDs.size()]), fileIDs.toArray(new Integer[fileIDs.size()]), fileCaptions.toArray(new String[fileCaptions.size()]), ElogHTML.cleanHTML(text.toString()), subject, isImportant, isHidden);

        return new Entry(entryID);
    }

    /**
     * Updates a log's name, description and active flag by id. Admin level 1 is enough here,
     * whereas creating a log in addLog needs level 3.
     */
    private synchronized void editLog(HttpServletRequest request, User user) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to add a log. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to add a log. ");
        }

        StringBuilder inputError = new StringBuilder();

        String logName = request.getParameter("logName") != null ? request.getParameter("logName").trim() : "";
        String description = request.getParameter("description");
        Boolean isActive =  Boolean.parseBoolean(request.getParameter("isActive"));
        Integer logID = null;

        try {
            // A missing or malformed logID gives the parse message, and the null id then also
            // gives the invalid-id message.
            logID = Integer.parseInt(request.getParameter("logID"));
        }
        catch (NumberFormatException e) {
            inputError.append("Log ids must parse to an integer. ");
        }

        if (logID == null || logID < 1) {
            inputError.append("Log id: " + logID + " is not valid. ");
        }

        if (logName.length() == 0) {
            inputError.append("A log name must be supplied to edit a log. ");
        }

        logger.finest("Edit log input: " + "logID: " + logID + ". " + "logName: " + logName + ". description: " + description + ". " + "isActive: " + isActive + ".");

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit log " + logID + ". " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit log. " + logID + ". " + inputError.toString());
        }

        Elog.editLog(logID, logName, description, isActive);
    }

    /**
     * Passes a log id and the values of the repeated categoryIDs parameter to
     * Elog.editLogCategories. It uses the same pattern as editCategoryLogs with the roles swapped,
     * and needs admin level 1.
     */
    private synchronized void editLogCategories(HttpServletRequest request, User user) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to edit log categories. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions edit log categories. ");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        Integer logID = null;
        // Sized from the number of categoryIDs values. A request without any passes an empty
        // array.
        Integer[] categoryIDs = request.getParameterValues("categoryIDs") != null ? new Integer[request.getParameterValues("categoryIDs").length] : new Integer[0];

        try {
            input.append("logID: " + request.getParameter("logID") + ". ");

            if (request.getParameter("logID") != null) {
                logID = Integer.parseInt(request.getParameter("logID"));
            }
        } catch (NumberFormatException e) {
            inputError.append("Log ids must parse to an integer. ");
        }

        for (int i = 0; i < categoryIDs.length; i++) {
            input.append("categoryIDs: " + request.getParameterValues("categoryIDs")[i] + ". ");

            if (request.getParameterValues("categoryIDs")[i] != null) {
                try {
                    categoryIDs[i] = Integer.parseInt(request.getParameterValues("categoryIDs")[i]);

                    if (categoryIDs[i] < 1) {
                        inputError.append("Category id: " + categoryIDs[i] + " is not valid. ");
                    }
                } catch (NumberFormatException e) {
                    inputError.append("Category ids must parse to an integer. ");
                }
            } else {
                inputError.append("Category ids must not be null. ");
            }
        }

        if (logID == null || logID < 1) {
            inputError.append("Log id: " + logID + " is not valid. ");
        }

        logger.finest("Edit log categories: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit log categories. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit log categories. " + inputError.toString());
        }

        Elog.editLogCategories(logID, categoryIDs);
    }

    /**
     * Passes a log id and the values of the repeated userIDs parameter to Elog.editLogUsers. It is
     * validated like editLogCategories and needs admin level 1.
     */
    private synchronized void editLogUsers(HttpServletRequest request, User user) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to edit log users. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions edit log users. ");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        Integer logID = null;
        // Each userIDs value fills the matching slot below; a value that fails to parse leaves
        // null there but also ends the request with a 400.
        Integer[] userIDs = request.getParameterValues("userIDs") != null ? new Integer[request.getParameterValues("userIDs").length] : new Integer[0];

        try {
            input.append("logID: " + request.getParameter("logID") + ". ");

            if (request.getParameter("logID") != null) {
                logID = Integer.parseInt(request.getParameter("logID"));
            }
        } catch (NumberFormatException e) {
            inputError.append("Log ids must parse to an integer. ");
        }

        for (int i = 0; i < userIDs.length; i++) {
            input.append("userIDs: " + request.getParameterValues("userIDs")[i] + ". ");

            if (request.getParameterValues("userIDs")[i] != null) {
                try {
                    userIDs[i] = Integer.parseInt(request.getParameterValues("userIDs")[i]);

                    if (userIDs[i] < 1) {
                        inputError.append("User id: " + userIDs[i] + " is not valid. ");
                    }
                } catch (NumberFormatException e) {
                    inputError.append("User ids must parse to an integer. ");
                }
            } else {
                inputError.append("User ids must not be null. ");
            }
        }

        if (logID == null || logID < 1) {
            inputError.append("Log id: " + logID + " is not valid. ");
        }

        logger.finest("Edit log users: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit log users. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit log users. " + inputError.toString());
        }

        Elog.editLogUsers(logID, userIDs);
    }

    /**
     * Updates a user's record by id. Admin level 1 may edit ordinary users; exactly level 3 is
     * needed to give a level above 0, to edit a user whose stored level is above 0, or to edit a
     * program user. When the edited user is the caller, the session User is updated so that later
     * requests see the new values without a new login.
     */
    private synchronized void editUser(HttpServletRequest request, User user) throws SQLException, ElogAuthenticationException, ElogPermissionsException, ElogInvalidInputException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to edit a user. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions to edit a user. ");
        }

        StringBuilder inputError = new StringBuilder();

        String userName = request.getParameter("userName") != null ? request.getParameter("userName").trim() : "";
        String firstName = request.getParameter("firstName") != null ? request.getParameter("firstName").trim() : "";
        String middleInitial = request.getParameter("middleInitial") != null ? request.getParameter("middleInitial").trim() : "";
        String lastName = request.getParameter("lastName") != null ? request.getParameter("lastName").trim() : "";
        String fnalID = request.getParameter("fnalID") != null ? request.getParameter("fnalID").trim() : "";
        String emailAddress = request.getParameter("emailAddress") != null ? request.getParameter("emailAddress").trim() : "";
        String affiliation = request.getParameter("affiliation") != null ? request.getParameter("affiliation").trim() : "";
        Boolean isActive =  Boolean.parseBoolean(request.getParameter("isActive"));
        Boolean isProgram = Boolean.parseBoolean(request.getParameter("isProgram"));
        Integer adminLevel = 0;
        Integer userID = null;

        try {
            // A missing or malformed userID gives the parse message, and the null id then also
            // gives the invalid-id message.
            userID = Integer.parseInt(request.getParameter("userID"));
        }
        catch (NumberFormatException e) {
            inputError.append("User ids must parse to an integer. ");
        }

        try {
            if (request.getParameter("adminLevel") != null && !isProgram) {
                adminLevel =  Integer.parseInt(request.getParameter("adminLevel"));
            }
        }
        catch (NumberFormatException e) {
            inputError.append("The user admin level must parse to an integer. ");
        }

        logger.finest("Edit user input: " + "userID: " + userID + ". " + "userName: " + userName + ". firstName: " + firstName + ". " + "middleInitial: " + middleInitial + ". lastName: " + lastName + ". " + "fnalID: " + fnalID + ". emailAddress: " + emailAddress + ". " + "affiliation: " + affiliation + ". isActive: " + isActive + ". " + "isProgram: " + isProgram + ". adminLevel: " + adminLevel + ".");

        if (userID == null || userID < 1) {
            inputError.append("User id: " + userID + " is not valid. ");
        }

        if (userName.length() == 0) {
            inputError.append("A user username must be supplied to edit a user. ");
        }

        if (!isProgram) {
            if (firstName.length() == 0) {
                inputError.append("A user first name must be supplied to edit a user. ");
            }

            if (lastName.length() == 0) {
                inputError.append("A user last name must be supplied to edit a user. ");
            }

            if (emailAddress.length() == 0) {
                inputError.append("A user email address must be supplied to edit a user. ");
            }
        }

        if (adminLevel < 0 || adminLevel > 3) {
            inputError.append(adminLevel + " is not a valid admin level. ");
        }

        // the edited user's stored level: editing an admin (and so lowering the level) also needs a super admin
        CachedResultSet editedUser = userID != null ? Elog.getUser(userID) : null;
        // When userID is null or no row matches, the stored level counts as 0. For example, a
        // level-1 caller who sends adminLevel 0 for a user stored at level 2 is refused below
        // because the stored level is above 0.
        int storedAdminLevel = editedUser != null && editedUser.next() ? editedUser.getInt("admin_level") : 0;

        if ((adminLevel > 0 || storedAdminLevel > 0) && user.getAdminLevel() != 3) {
            logger.severe("User: " + user.getUserName() + " does not have sufficient admin privileges to set a users admin level. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " does not have sufficient admin privileges to set a users admin level. ");
        }

        // isProgram comes from the request, so this checks the flag being sent, not the one stored
        // for the user.
        if (isProgram && user.getAdminLevel() != 3) {
            logger.severe("User: " + user.getUserName() + " does not have sufficient admin privileges to edit a program user. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " does not have sufficient admin privileges to edit a program user. ");
        }

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to add edit a user. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit a user. " + inputError.toString());
        }

        Elog.editUser(userID, userName, firstName, middleInitial, lastName, fnalID, emailAddress, affiliation, adminLevel, isActive, isProgram);

        // userID cannot be null here, because a null id raises an input error above. The listed
        // fields are copied to the session User, which is then stored again under the attribute
        // name user.
        if (userID.equals(user.getUserID())) {
            user.setUserName(userName);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            user.setFnalID(fnalID);
            user.setEmailAddress(emailAddress);
            user.setAdminLevel(adminLevel);
            user.setAffiliation(affiliation);

            request.getSession().setAttribute("user", user);
        }
    }

    /**
     * Passes a user id and the values of the repeated logIDs parameter to Elog.editUserLogs. It is
     * validated like editCategoryLogs and needs admin level 1.
     */
    private synchronized void editUserLogs(HttpServletRequest request, User user) throws SQLException, ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException {
        if (!user.isUser()) {
            logger.severe("User: " + user.getUserName() + " is not an elog user. ");
            throw new ElogAuthenticationException("User: " + user.getUserName() + " is not an elog user. ");
        }

        if (user.getAdminLevel() < 1) {
            logger.severe("User: " + user.getUserName() + " has insufficent admin permissions to edit user logs. ");
            throw new ElogPermissionsException("User: " + user.getUserName() + " has insufficent admin permissions edit user logs. ");
        }

        StringBuilder input = new StringBuilder();
        StringBuilder inputError = new StringBuilder();
        Integer userID = null;
        // A request without any logIDs passes an empty array to Elog.editUserLogs.
        Integer[] logIDs = request.getParameterValues("logIDs") != null ? new Integer[request.getParameterValues("logIDs").length] : new Integer[0];

        try {
            input.append("userID: " + request.getParameter("userID") + ". ");

            if (request.getParameter("userID") != null) {
                userID = Integer.parseInt(request.getParameter("userID"));
            }
        } catch (NumberFormatException e) {
            inputError.append("User ids must parse to an integer. ");
        }

        for (int i = 0; i < logIDs.length; i++) {
            input.append("logIDs: " + request.getParameterValues("logIDs")[i] + ". ");

            if (request.getParameterValues("logIDs")[i] != null) {
                try {
                    logIDs[i] = Integer.parseInt(request.getParameterValues("logIDs")[i]);

                    if (logIDs[i] < 1) {
                        inputError.append("Log id: " + logIDs[i] + " is not valid. ");
                    }
                } catch (NumberFormatException e) {
                    inputError.append("Log ids must parse to an integer. ");
                }
            } else {
                inputError.append("Log ids must not be null. ");
            }
        }

        if (userID == null || userID < 1) {
            inputError.append("User id: " + userID + " is not valid. ");
        }

        logger.finest("Edit user logs: " + input.toString());

        if (inputError.length() > 0) {
            logger.warning("User: " + user.getUserName() + " entered invalid input while trying to edit user logs. " + inputError.toString());
            throw new ElogInvalidInputException("User: " + user.getUserName() + " entered invalid input while trying to edit user logs. " + inputError.toString());
        }

        Elog.editUserLogs(userID, logIDs);
    }

    /**
     * Builds one Category per row of Elog.getCategories, in row order. It is marked deprecated but
     * still answers /getCategories, and it reads no parameters and checks no user.
     */
    @Deprecated
    private Category[] getCategories() throws SQLException {
        List<Category> categories = new ArrayList<Category>();
        CachedResultSet categoriesResult = Elog.getCategories();

        while (categoriesResult.next()) {
            Timestamp modifiedDate = categoriesResult.getTimestamp("modified_date");
            Integer categoryID = categoriesResult.getInt("category_id");
            String categoryName = categoriesResult.getString("category_name");
            String description = categoriesResult.getString("description");
            Boolean isActive = categoriesResult.getBoolean("is_active");
            Boolean isShared = categoriesResult.getBoolean("is_shared");

            Category category = new Category(categoryID, categoryName, description, modifiedDate, isActive, isShared, null);
            categories.add(category);
        }

        return categories.toArray(new Category[categories.size()]);
    }

    /**
     * Looks up one category by categoryID, or by categoryName when no id is given; the id wins if
     * both are sent. An unknown id or name returns a blank Category, not an error.
     */
    private Category getCategory(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        Category category = new Category();
        StringBuffer inputError = new StringBuffer();
        Integer categoryID = null;
        String categoryName = request.getParameter("categoryName") != null ? request.getParameter("categoryName") : "";

        try {
            // A missing categoryID means lookup by name; an empty or malformed one fails to parse
            // and is reported.
            categoryID = request.getParameter("categoryID") != null ? Integer.parseInt(request.getParameter("categoryID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("Category ids must parse to an integer. ");
        }

        if (categoryID == null && categoryName.length() == 0) {
            inputError.append("A category id or category name must be supplied. ");
        }

        logger.finest("Get category input: categoryID: " + categoryID + ". categoryName: " + categoryName + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get a category. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get a category. " + inputError.toString());
        }

        // The name is passed untrimmed, unlike in the writers, so surrounding spaces become part
        // of the lookup.
        CachedResultSet categoryResult = categoryID != null ? Elog.getCategory(categoryID) : Elog.getCategory(categoryName);
        if (categoryResult.next()) {
            Timestamp modifiedDate = categoryResult.getTimestamp("modified_date");
            categoryID = categoryResult.getInt("category_id");
            categoryName = categoryResult.getString("category_name");
            String description = categoryResult.getString("description");
            Boolean isActive = categoryResult.getBoolean("is_active");
            Boolean isShared = categoryResult.getBoolean("is_shared");

            category = new Category(categoryID, categoryName, description, modifiedDate, isActive, isShared, null);
        }

        return category;
    }

    /**
     * Lists the logs linked to a category named by id or, when no id is given, by name. Each Log
     * carries id, name, description and active flag. No match gives an empty array.
     */
    private Log[] getCategoryLogs(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        List<Log> logs = new ArrayList<Log>();
        Integer categoryID = null;
        String categoryName = request.getParameter("categoryName") != null ? request.getParameter("categoryName") : "";
        StringBuffer inputError = new StringBuffer();

        try {
            categoryID = request.getParameter("categoryID") != null ? Integer.parseInt(request.getParameter("categoryID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("Category ids must parse to an integer. ");
        }

        if (categoryID == null && categoryName.length() == 0) {
            inputError.append("A category id or category name must be supplied. ");
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        // As in getCategory, the id is used whenever one parsed, and the name only when the id is
        // absent.
        CachedResultSet categoryLogsResult = categoryID != null ? Elog.getCategoryLogs(categoryID) : Elog.getCategoryLogs(categoryName);

        while (categoryLogsResult.next()) {
            Integer logID = categoryLogsResult.getInt("log_id");
            String logName = categoryLogsResult.getString("log_name");
            String logDescription = categoryLogsResult.getString("description");
            Boolean logIsActive = categoryLogsResult.getBoolean("is_active");

            Log log = new Log(logID, logName, logDescription, null, null, null, logIsActive);
            logs.add(log);
        }

        return logs.toArray(new Log[logs.size()]);
    }

    /**
     * Returns one comment with its author, other named users and files, or a blank Comment when
     * none has that id. A hidden comment also comes back blank unless the caller is a super admin
     * or its author, so such a caller cannot tell a hidden comment from a missing one.
     */
    private Comment getComment(HttpServletRequest request, User user) throws SQLException, ElogInvalidInputException {
        Comment comment = new Comment();
        StringBuffer inputError = new StringBuffer();
        Integer commentID = null;

        try {
            // A missing commentID is parsed as "" and fails, giving the parse message and then
            // "Comment id: null is invalid".
            commentID = Integer.parseInt(request.getParameter("commentID") != null ? request.getParameter("commentID") : "");
        }
        catch (NumberFormatException e) {
            inputError.append("Comment ids must parse to an integer. ");
        }

        if (commentID == null || commentID < 1) {
            inputError.append("Comment id: " + commentID + " is invalid. ");
        }

        logger.finest("Get comment input: commentID: " + commentID + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get a comment. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get a comment. " + inputError.toString());
        }

        CachedResultSet commentResult = Elog.getComment(commentID);

        if (commentResult.next()) {
            Integer entryID = commentResult.getInt("entry_id");
            String text = commentResult.getString("text");
            Boolean isHidden = commentResult.getBoolean("is_hidden");
            Timestamp creationDate = commentResult.getTimestamp("creation_date");
            Timestamp modifiedDate = commentResult.getTimestamp("modified_date");

            ArrayList<User> users = new ArrayList<User>();
            ArrayList<File> files = new ArrayList<File>();
            User author = new User();

            // Users come from one query in which is_author marks the author. That row fills author
            // and the others go to users. With no author row, author stays a blank User.
            CachedResultSet usersResult = Elog.getCommentUsers(commentID);
            while (usersResult.next()) {
                Integer userID = usersResult.getInt("user_id");
                String userName = usersResult.getString("user_name");
                String middleInitial = usersResult.getString("middle_initial");
                String lastName = usersResult.getString("last_name");
                String fnalID = usersResult.getString("fnal_id");
                String firstName = usersResult.getString("first_name");
                Boolean isAuthor = usersResult.getBoolean("is_author");

                if (isAuthor) {
                    author = new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, false, false, null);
                }
                else {
                    users.add(new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, false, false, null));
                }
            }

            CachedResultSet filesResult = Elog.getCommentFiles(commentID);
            while (filesResult.next()) {
                Integer fileID = filesResult.getInt("file_id");
                Integer size = filesResult.getInt("size");
                String fileName = filesResult.getString("file_name");
                String mimeType = filesResult.getString("mime_type");
                String caption = filesResult.getString("caption");
                // Links are paths relative to this servlet, such as getFileBinary?fileID=7, so the
                // client resolves them against the URL of the request that fetched the comment.
                String url = new String("getFileBinary?fileID=" + fileID);
                String thumbnailURL = new String("getFileThumbnail?fileID=" + fileID);
                files.add(new File(fileID, size, mimeType, fileName, caption, null, url, thumbnailURL));
            }

            // The hidden check runs after the users and files have been loaded, so the author is
            // known before deciding.
            if (!user.isSuperAdmin() && isHidden && !user.getUserID().equals(author.getUserID())) {
                if (isHidden) {
                    return comment;
                }
            }

            comment = new Comment(commentID, author, users.toArray(new User[users.size()]), creationDate, modifiedDate, text, files.toArray(new File[files.size()]), new Entry(entryID), isHidden);
        }

        return comment;
    }

    /**
     * Returns one entry with its logs, categories, named users, author and files, loaded by four
     * more queries after the entry row. An unknown id gives a blank Entry, and so does a hidden
     * entry for a caller who is neither a super admin nor its author.
     */
    private Entry getEntry(HttpServletRequest request, User user) throws SQLException, ElogInvalidInputException {
        Entry entry = new Entry();
        StringBuffer inputError = new StringBuffer();
        Integer entryID = null;

        try {
            // Integer.parseInt throws NumberFormatException for null as well, so a missing entryID
            // is reported both as unparsable and as "Entry id: null is invalid".
            entryID = Integer.parseInt(request.getParameter("entryID"));
        }
        catch (NumberFormatException e) {
            inputError.append("Entry ids must parse to an integer. ");
        }

        if (entryID == null || entryID < 1) {
            inputError.append("Entry id: " + entryID + " is invalid. ");
        }

        logger.finest("Get entry input: entryID: " + entryID + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get an entry. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get an entry. " + inputError.toString());
        }

        CachedResultSet entryResult = Elog.getEntry(entryID);

        if (entryResult.next()) {
            String text = entryResult.getString("text");
            String subject = entryResult.getString("subject");
            Boolean isImportant = entryResult.getBoolean("is_important");
            Boolean isHidden = entryResult.getBoolean("is_hidden");
            Timestamp creationDate = entryResult.getTimestamp("creation_date");
            Timestamp modifiedDate = entryResult.getTimestamp("modified_date");

            ArrayList<User> users = new ArrayList<User>();
            ArrayList<Log> logs = new ArrayList<Log>();
            ArrayList<Category> categories = new ArrayList<Category>();
            ArrayList<File> files = new ArrayList<File>();
            User author = new User();

            // Logs and categories are loaded with only their id and name; the other constructor
            // arguments are left null.
            CachedResultSet logsResult = Elog.getEntryLogs(entryID);
            while (logsResult.next()) {
                Integer logID = logsResult.getInt("log_id");
                String logName = logsResult.getString("log_name");
                logs.add(new Log(logID, logName, null, null, null, null, null));
            }

            CachedResultSet categoriesResult = Elog.getEntryCategories(entryID);
            while (categoriesResult.next()) {
                Integer categoryID = categoriesResult.getInt("category_id");
                String categoryName = categoriesResult.getString("category_name");
                categories.add(new Category(categoryID, categoryName, null, null, null, null, null));
            }

            CachedResultSet usersResult = Elog.getEntryUsers(entryID);
            while (usersResult.next()) {
                Integer userID = usersResult.getInt("user_id");
                String userName = usersResult.getString("user_name");
                String middleInitial = usersResult.getString("middle_initial");
                String lastName = usersResult.getString("last_name");
                String fnalID = usersResult.getString("fnal_id");
                String firstName = usersResult.getString("first_name");
                Boolean isAuthor = usersResult.getBoolean("is_author");

                if (isAuthor) {
                    author = new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, null, false, null);
                }
                else {
                    users.add(new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, null, false, null));
                }
            }

            CachedResultSet filesResult = Elog.getEntryFiles(entryID);
            while (filesResult.next()) {
                Integer fileID = filesResult.getInt("file_id");
                Integer size = filesResult.getInt("size");
                String fileName = filesResult.getString("file_name");
                String mimeType = filesResult.getString("mime_type");
                String caption = filesResult.getString("caption");
                String url = new String("getFileBinary?fileID=" + fileID);
                String thumbnailURL = new String("getFileThumbnail?fileID=" + fileID);
                files.add(new File(fileID, size, mimeType, fileName, caption, null, url, thumbnailURL));
            }

            // As in getComment, the author found in the users query decides whether a hidden entry
            // is shown.
            if (!user.isSuperAdmin() && isHidden && !user.getUserID().equals(author.getUserID())) {
                if (isHidden) {
                    return entry;
                }
            }

            entry = new Entry(entryID, logs.toArray(new Log[logs.size()]), categories.toArray(new Category[categories.size()]), users.toArray(new User[users.size()]), author, creationDate, modifiedDate, text, null, null, files.toArray(new File[files.size()]), isImportant, isHidden, subject);
        }

        return entry;
    }

    /**
     * Searches entries by dates, ids, names, subjects, text patterns and importance, with paging
     * and sorting, and returns the matches with their logs, categories, users and files. Every
     * list filter can be sent in two forms, and every bad value is collected so that a single 400
     * reports them all. Each row from the query costs four more queries. Hidden entries are
     * dropped for callers who are neither super admins nor the entry's author.
     */
    private Entry[] getEntries(HttpServletRequest request, User user) throws SQLException, ElogInvalidInputException {
        List<Entry> entries = new ArrayList<Entry>();
        StringBuffer inputError = new StringBuffer();
        // Each list filter comes either from a plural parameter holding a comma-separated list or
        // from a repeated singular parameter; the plural form wins when both are sent. The split
        // pattern takes a comma with or without spaces around it, so "3 , 7,9" gives 3, 7 and 9.
        String[] subjects = request.getParameter("subjects") != null ? request.getParameter("subjects").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : (request.getParameterValues("subject") != null ? request.getParameterValues("subject") : new String[0]);
        // isImportant stays null when the parameter is missing or blank, so no importance flag is
        // passed; true or false passes that flag.
        Boolean isImportant = request.getParameter("isImportant") != null && request.getParameter("isImportant").trim().length() > 0 ? Boolean.parseBoolean(request.getParameter("isImportant")) : null;
        String regex = request.getParameter("regex") != null && request.getParameter("regex").trim().length() > 0 ? request.getParameter("regex") : null;
        String lexeme = request.getParameter("lexeme") != null && request.getParameter("lexeme").trim().length() > 0 ? request.getParameter("lexeme") : null;
        // Defaults are DESC and "Creation date". Both values are passed to Elog.getEntries as
        // sent, without checking here.
        String sortingDirection = request.getParameter("sortingDirection") != null && request.getParameter("sortingDirection").trim().length() > 0 ? request.getParameter("sortingDirection") : "DESC";
        String sortingField = request.getParameter("sortingField") != null && request.getParameter("sortingField").trim().length() > 0 ? request.getParameter("sortingField") : "Creation date";
        // The array is sized from the same source the loop below fills it from, and the loop
        // splits the plural string again for each index. A value that fails to parse leaves null
        // in its slot and queues an error.
        Integer entryIDs[] = request.getParameter("entryIDs") != null ? new Integer[request.getParameter("entryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,").length] : (request.getParameterValues("entryID") != null ? new Integer[request.getParameterValues("entryID").length] : new Integer[0]);

        for (int i = 0; i < entryIDs.length; i++) {
            try {
                if (request.getParameter("entryIDs") != null) {
                    entryIDs[i] = Integer.parseInt(request.getParameter("entryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,")[i]);
                }
                else if (request.getParameterValues("entryID") != null) {
                    entryIDs[i] = Integer.parseInt(request.getParameterValues("entryID")[i]);
                }

                // Reached only after a successful parse, so a zero or negative id is reported here
                // while a malformed one is reported by the catch.
                if (entryIDs[i] < 1) {
                    inputError.append("Entry id: " + entryIDs[i] + " is invalid. ");
                }
            }
            catch (NumberFormatException e) {
                inputError.append("Entry ids must parse to an integer. ");
            }
        }

        String[] logNames = request.getParameter("logNames") != null ? request.getParameter("logNames").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : (request.getParameterValues("logName") != null ? request.getParameterValues("logName") : new String[0]);
        Integer logIDs[] = request.getParameter("logIDs") != null ? new Integer[request.getParameter("logIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,").length] : (request.getParameterValues("logID") != null ? new Integer[request.getParameterValues("logID").length] : new Integer[0]);

        for (int i = 0; i < logIDs.length; i++) {
            try {
                if (request.getParameter("logIDs") != null) {
                    logIDs[i] = Integer.parseInt(request.getParameter("logIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,")[i]);
                }
                else if (request.getParameterValues("logID") != null) {
                    logIDs[i] = Integer.parseInt(request.getParameterValues("logID")[i]);
                }

                if (logIDs[i] < 1) {
                    inputError.append("Log id: " + logIDs[i] + " is invalid. ");
                }
            }
            catch (NumberFormatException e) {
                inputError.append("Log ids must parse to an integer. ");
            }
        }

        String[] categoryNames = request.getParameter("categoryNames") != null ? request.getParameter("categoryNames").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : (request.getParameterValues("categoryName") != null ? request.getParameterValues("categoryName") : new String[0]);
        Integer categoryIDs[] = request.getParameter("categoryIDs") != null ? new Integer[request.getParameter("categoryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,").length] : (request.getParameterValues("categoryID") != null ? new Integer[request.getParameterValues("categoryID").length] : new Integer[0]);

        for (int i = 0; i < categoryIDs.length; i++) {
            try {
                if (request.getParameter("categoryIDs") != null) {
                    categoryIDs[i] = Integer.parseInt(request.getParameter("categoryIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,")[i]);
                }
                else if (request.getParameterValues("categoryID") != null) {
                    categoryIDs[i] = Integer.parseInt(request.getParameterValues("categoryID")[i]);
                }

                if (categoryIDs[i] < 1) {
                    inputError.append("Category id: " + categoryIDs[i] + " is invalid. ");
                }
            }
            catch (NumberFormatException e) {
                inputError.append("Category ids must parse to an integer. ");
            }
        }

        String[] userNames = request.getParameter("userNames") != null ? request.getParameter("userNames").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,") : (request.getParameterValues("userName") != null ? request.getParameterValues("userName") : new String[0]);
        Integer userIDs[] = request.getParameter("userIDs") != null ? new Integer[request.getParameter("userIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,").length] : (request.getParameterValues("userID") != null ? new Integer[request.getParameterValues("userID").length] : new Integer[0]);

        for (int i = 0; i < userIDs.length; i++) {
            try {
                if (request.getParameter("userIDs") != null) {
                    userIDs[i] = Integer.parseInt(request.getParameter("userIDs").split("(\\s+,\\s+)|(\\s+,)|(,\\s+)|,")[i]);
                }
                else if (request.getParameterValues("userID") != null) {
                    userIDs[i] = Integer.parseInt(request.getParameterValues("userID")[i]);
                }

                if (userIDs[i] < 1) {
                    inputError.append("User id: " + userIDs[i] + " is invalid. ");
                }
            }
            catch (NumberFormatException e) {
                inputError.append("User ids must parse to an integer. ");
            }
        }

        Timestamp startDate;
        Timestamp endDate;
        Integer limit;
        Integer offset;

        try {
            // Timestamp.valueOf needs the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...], so a
            // date without a time part is reported as unparsable.
            startDate = request.getParameter("startDate") != null && request.getParameter("startDate").trim().length() > 0 ? Timestamp.valueOf(request.getParameter("startDate")) : null;
        }
        catch (IllegalArgumentException e) {
            inputError.append("Start date could not be parsed to a timestamp. ");
            startDate = null;
        }

        try {
            endDate = request.getParameter("endDate") != null && request.getParameter("endDate").trim().length() > 0 ? Timestamp.valueOf(request.getParameter("endDate")) : null;
        }
        catch (IllegalArgumentException e) {
            inputError.append("End date could not be parsed to a timestamp. ");
            endDate = null;
        }

        try {
            // A failed parse both queues an error and assigns the default, so the variable is
            // definitely assigned; the request still fails with a 400 below.
            limit = request.getParameter("limit") != null && request.getParameter("limit").trim().length() > 0 ? Integer.parseInt(request.getParameter("limit")) : 100;
        }
        catch (NumberFormatException e) {
            inputError.append("Limit could not be parsed to an integer. ");
            limit = 100;
        }

        try {
            offset = request.getParameter("offset") != null && request.getParameter("offset").trim().length() > 0 ? Integer.parseInt(request.getParameter("offset")) : 0;
        }
        catch (NumberFormatException e) {
            inputError.append("Offset could not be parsed to an integer.");
            offset = 0;
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        // The limit and offset are applied by the query, before hidden entries are dropped below,
        // so the returned array can be shorter than the rows the query returned.
        CachedResultSet entryResult = Elog.getEntries(startDate, endDate, entryIDs, logIDs, logNames, categoryIDs, categoryNames, userIDs, userNames, subjects, regex, lexeme, isImportant, limit, offset, sortingDirection, sortingField);

        while (entryResult.next()) {
            Integer entryID = entryResult.getInt("entry_id");
            String text = entryResult.getString("text");
            String subject = entryResult.getString("subject");
            // isImportant is reused for each row's own flag, since the filter value has already
            // been passed to the query.
            isImportant = entryResult.getBoolean("is_important");
            Boolean isHidden = entryResult.getBoolean("is_hidden");
            Timestamp creationDate = entryResult.getTimestamp("creation_date");
            Timestamp modifiedDate = entryResult.getTimestamp("modified_date");

            ArrayList<User> users = new ArrayList<User>();
            ArrayList<Log> logs = new ArrayList<Log>();
            ArrayList<Category> categories = new ArrayList<Category>();
            ArrayList<File> files = new ArrayList<File>();
            User author = new User();

            CachedResultSet logsResult = Elog.getEntryLogs(entryID);
            while (logsResult.next()) {
                Integer logID = logsResult.getInt("log_id");
                String logName = logsResult.getString("log_name");
                logs.add(new Log(logID, logName, null, null, null, null, null));
            }

            CachedResultSet categoriesResult = Elog.getEntryCategories(entryID);
            while (categoriesResult.next()) {
                Integer categoryID = categoriesResult.getInt("category_id");
                String categoryName = categoriesResult.getString("category_name");
                categories.add(new Category(categoryID, categoryName, null, null, null, null, null));
            }

            CachedResultSet usersResult = Elog.getEntryUsers(entryID);
            while (usersResult.next()) {
                Integer userID = usersResult.getInt("user_id");
                String userName = usersResult.getString("user_name");
                String middleInitial = usersResult.getString("middle_initial");
                String lastName = usersResult.getString("last_name");
                String fnalID = usersResult.getString("fnal_id");
                String firstName = usersResult.getString("first_name");
                Boolean isAuthor = usersResult.getBoolean("is_author");

                if (isAuthor) {
                    author = new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, null, false, null);
                }
                else {
                    users.add(new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, null, false, null));
                }
            }

            CachedResultSet filesResult = Elog.getEntryFiles(entryID);
            while (filesResult.next()) {
                Integer fileID = filesResult.getInt("file_id");
                Integer size = filesResult.getInt("size");
                String fileName = filesResult.getString("file_name");
                String mimeType = filesResult.getString("mime_type");
                String caption = filesResult.getString("caption");
                String url = new String("getFileBinary?fileID=" + fileID);
                String thumbnailURL = new String("getFileThumbnail?fileID=" + fileID);
                files.add(new File(fileID, size, mimeType, fileName, caption, null, url, thumbnailURL));
            }

            // A hidden entry the caller may not see is skipped, while the others are added in the
            // query's order.
            if (!user.isSuperAdmin() && isHidden && !user.getUserID().equals(author.getUserID())) {
                if (isHidden) {
                    continue;
                }
            }

            Entry entry = new Entry(entryID, logs.toArray(new Log[logs.size()]), categories.toArray(new Category[categories.size()]), users.toArray(new User[users.size()]), author, creationDate, modifiedDate, text, null, null, files.toArray(new File[files.size()]), isImportant, isHidden, subject);
            entries.add(entry);
        }

        return entries.toArray(new Entry[entries.size()]);
    }

    /**
     * Returns a file's id, size, MIME type, name and links, with its stored bytes wrapped in a
     * DataInputStream. An unknown id gives a blank File.
     */
    private File getFile(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        File file = new File();
        StringBuffer inputError = new StringBuffer();
        Integer fileID = null;

        try {
            fileID = Integer.parseInt(request.getParameter("fileID") != null ? request.getParameter("fileID") : "");
        }
        catch (NumberFormatException e) {
            inputError.append("Must supply an integer file ID. ");
        }

        logger.finest("Get file input: fileID: " + fileID + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get a file. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get a file. " + inputError.toString());
        }

        CachedResultSet frs = Elog.getFile(fileID);

        if (frs.next()) {
            Integer size = frs.getInt("size");
            String fileName = frs.getString("file_name");
            String mimeType = frs.getString("mime_type");
            String url = new String("getFileBinary?fileID=" + fileID);
            String thumbnailURL = new String("getFileThumbnail?fileID=" + fileID);
            // The whole file is read from the result row into memory before the stream is built
            // around it.
            byte[] bytes = frs.getBytes("file");
            file = new File(fileID, size, mimeType, fileName, null, new DataInputStream(new ByteArrayInputStream(bytes)), url, thumbnailURL);
        }

        return file;
    }

    /**
     * A file of a hidden entry, of a comment of one, or of a hidden comment is served as the entries
     * page shows them: to an admin (level 2 or above) or to the author of each. The user is the
     * session's "user", or a blank User when no one is logged in.
     */
    private boolean isFileVisible(HttpServletRequest request, Integer fileID) throws SQLException {
        // The user is read from the session again here, as in doGet, so a caller who is not logged
        // in is checked as a blank User.
        User user = request.getSession().getAttribute("user") != null ? (User)request.getSession().getAttribute("user") : new User();
        // Opens its own connection from DbServer for the database elog, apart from the static Elog
        // calls. The finally block closes it on every path, including the early return.
        Connection connection = DbServer.getPostgreSQLServer("elog").getConnection("elog");

        try {
            // The query returns the author ids of every hidden entry holding the file, directly or
            // through one of its comments, and of every hidden comment holding it; UNION removes
            // repeated ids. The same fileID fills all three placeholders.
            PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM entries_users WHERE is_author AND entry_id IN (SELECT entry_id FROM entries WHERE is_hidden AND entry_id IN "
                    + "(SELECT entry_id FROM entries_files WHERE file_id = ? UNION SELECT comments.entry_id FROM comments INNER JOIN comments_files ON comments_files.comment_id = comments.comment_id WHERE comments_files.file_id = ?)) "
                    + "UNION SELECT user_id FROM comments_users WHERE is_author AND comment_id IN (SELECT comment_id FROM comments WHERE is_hidden AND comment_id IN (SELECT comment_id FROM comments_files WHERE file_id = ?))");
            ps.setInt(1, fileID);
            ps.setInt(2, fileID);
            ps.setInt(3, fileID);
            ResultSet rs = ps.executeQuery();

            // Below admin level 2, the caller must be the author of every returned row. For
            // example, a file attached both to a hidden entry by one user and to a hidden comment
            // by another is refused to both of them.
            while (rs.next()) {
                if (user.getAdminLevel() < 2 && !user.getUserID().equals(rs.getInt("user_id"))) {
                    return false;
                }
            }

            // No rows means the file belongs to nothing hidden, so it is served to any caller,
            // including one who is not logged in.
            return true;
        }
        finally {
            connection.close();
        }
    }

    /**
     * Sends a stored file's bytes with its name and MIME type, after isFileVisible allows it. Only
     * a malformed fileID raises an error; an unknown or refused file ends the method without
     * writing anything.
     */
    private void getFileBinary(HttpServletRequest request, HttpServletResponse response) throws SQLException, ElogInvalidInputException {
        StringBuffer inputError = new StringBuffer();
        Integer fileID = null;

        try {
            fileID = Integer.parseInt(request.getParameter("fileID") != null ? request.getParameter("fileID") : "");
        }
        catch (NumberFormatException e) {
            inputError.append("Must supply an integer file ID. ");
        }

        logger.finest("Get file binary input: fileID: " + fileID + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get file binary. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get file binary. " + inputError.toString());
        }

        CachedResultSet frs = Elog.getFile(fileID);

        // For an unknown file or one refused by isFileVisible, nothing is written and the status
        // is left as it was, so the caller receives an empty response.
        if (frs.next() && isFileVisible(request, fileID)) {
            String fileName = frs.getString("file_name");
            String mimeType = frs.getString("mime_type");
            byte[] bytes = frs.getBytes("file");
            DataInputStream in = null;
            ServletOutputStream os = null;

            try {
                in =  new DataInputStream(new ByteArrayInputStream(bytes));
                os = response.getOutputStream();

                // Without a stored MIME type, the bytes go out as application/octet-stream with an
                // attachment disposition, which asks the browser to download them. With a type,
                // the disposition gives only the name, so the browser may show the file inline.
                if (mimeType == null || mimeType.trim().length() == 0) {
                    mimeType = "application/octet-stream";
                    response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
                }
                else {
                    response.setHeader("Content-Disposition", "filename=\"" + fileName + "\"");
                }

                response.setContentType(mimeType);
                // The length is the stored byte count and is set before the first write.
                response.setContentLength(bytes.length);

                int length = 0;
                // The bytes are copied in 4096-byte chunks from the in-memory stream to the
                // response.
                byte[] byteBuffer = new byte[4096];

                while ((length = in.read(byteBuffer)) != -1){
                    os.write(byteBuffer,0,length);
                }
            }
            catch (ClientAbortException e) {
                // A client that closes the connection during the copy is logged only at fine
                // level. Other I/O errors are logged as warnings and do not reach doGet.
                logger.fine("Client aborted this operation.");
            }
            catch (IOException e) {
                logger.warning(e.getMessage());
            }
            finally {
                // Both streams are closed with any error ignored. If getOutputStream failed, os is
                // null and the resulting exception is swallowed by the same catch.
                try {
                    in.close();
                    os.close();
                }
                catch (Exception e){

                }
            }
        }
    }

    /**
     * Renders a stored image with optional scaling, opacity, rotation, mirroring, grey scale,
     * inversion and a title, then writes it in the format named by the file's extension. The steps
     * run in a fixed order: set the opacity, rotate the drawing surface, draw the scaled and
     * possibly mirrored image, draw the title, then invert. Later steps therefore act on the
     * results of earlier ones. Visibility is checked with isFileVisible, as in getFileBinary.
     */
    private void getFileImage(HttpServletRequest request, HttpServletResponse response) throws ElogInvalidInputException, SQLException {
        StringBuffer inputError = new StringBuffer();
        // Each flag is true only for the text true, in any letter case; a missing flag is false.
        Boolean invertColors= Boolean.parseBoolean(request.getParameter("invertColors"));
        Boolean mirrorHorizontal= Boolean.parseBoolean(request.getParameter("mirrorHorizontal"));
        Boolean mirrorVertical= Boolean.parseBoolean(request.getParameter("mirrorVertical"));
        Boolean greyScale = Boolean.parseBoolean(request.getParameter("greyScale"));
        String title = request.getParameter("title");
        Integer fileID = null;

        try {
            fileID = Integer.parseInt(request.getParameter("fileID") != null ? request.getParameter("fileID") : "");
        }
        catch (NumberFormatException e) {
            inputError.append("Must supply an integer file ID. ");
        }

        Float opacity;
        try {
            // Opacity defaults to 1, fully opaque, when missing or unparsable. It is passed to
            // AlphaComposite.getInstance, which accepts only 0 to 1 and throws for anything else,
            // so doGet answers such a value with a 500.
            opacity = Float.parseFloat(request.getParameter("opacity") != null ? request.getParameter("opacity") : "");
        }
        catch (NumberFormatException e) {
            opacity = 1f;
        }

        Double sizePercentage;
        try {
            // A missing or unparsable size is drawn at 100 percent.
            sizePercentage = Double.parseDouble(request.getParameter("sizePercentage") != null ? request.getParameter("sizePercentage") : "");
        }
        catch (NumberFormatException e) {
            sizePercentage = 100d;
        }

        // As the client API's image: a size outside 0 to 1000 percent is drawn at 100.
        if (sizePercentage < 0 || sizePercentage > 1000 || sizePercentage.isNaN()) {
            sizePercentage = 100d;
        }

        Double rotateAngle;
        try {
            // The angle is in degrees and defaults to 0 when missing or unparsable.
            rotateAngle = Double.parseDouble(request.getParameter("rotateAngle") != null ? request.getParameter("rotateAngle") : "");
        }
        catch (NumberFormatException e) {
            rotateAngle = 0d;
        }

        logger.finest("Get file image input: fileID: " + fileID + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get file image. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get file image. " + inputError.toString());
        }

        CachedResultSet rs = Elog.getFile(fileID);

        if (rs.next() && isFileVisible(request, fileID)) {
            String fileName = rs.getString("file_name");
            // The extension is the text after the last dot and is used below as the ImageIO format
            // name; a name without a dot yields the whole name.
            String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            String mimeType = rs.getString("mime_type");
            byte[] bytes = rs.getBytes("file");

            response.setHeader("Content-Disposition", "filename=\"" + fileName + "\"");
            response.setContentType(mimeType);

            // Only MIME types starting with image are processed; any other type is an input error,
            // which doGet answers with a 400.
            if (!mimeType.startsWith("image"))
            {
                logger.warning("Invalid input while trying to get file image. File: " + fileID + " is not an image. ");
                throw new ElogInvalidInputException("Invalid input while trying to get file image. File: " + fileID + " is not an image. ");
            }

            InputStream in = null;
            ServletOutputStream os = null;

            try {
                in = new ByteArrayInputStream(bytes);
                os = response.getOutputStream();

                BufferedImage image;

                try {
                    // A read failure is logged with the file's id, name and type, and the method
                    // returns without writing any image data.
                    image = ImageIO.read(in);
                }
                catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while trying to read image file. " + "File Id: " + fileID + ", " + "File name: " + fileName + ", " + "Mime type: " + mimeType + ".", e);
                    return;
                }

                // For grey scale the target is TYPE_BYTE_GRAY, so drawing into it converts the
                // colours to grey. Otherwise it is RGB without an alpha channel.
                int renderingType = greyScale ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;

                // For example, an 800 by 600 image at 50 percent becomes 400 by 300. The cast
                // truncates, so a 333-pixel side at 50 percent becomes 166.
                int width = (int)(image.getWidth() * sizePercentage / 100);
                int height = (int)(image.getHeight() * sizePercentage / 100);

                BufferedImage tempImage = new BufferedImage(width, height, renderingType);

                Graphics2D g2d = (Graphics2D) tempImage.getGraphics();

                // The composite is set before anything is drawn, so the opacity applies to both
                // the image and the title.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));

                // Bilinear interpolation is requested only when the image is actually scaled.
                if (sizePercentage != 100) {
                    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                }

                // These are the source corners passed to drawImage. Mirroring swaps the two ends
                // of an axis, so for a 400-pixel-wide source with mirrorHorizontal set, the
                // columns are read from x 400 back to 0, which flips the picture left to right.
                int x1 = 0, x2 = image.getWidth(), y1 = 0, y2 = image.getHeight();

                if(mirrorHorizontal)
                {
                    x1 = image.getWidth();
                    x2  = 0;
                }

                if(mirrorVertical)
                {
                    y1 = image.getHeight();
                    y2 = 0;
                }

                // The rotation turns the drawing surface about the centre of the output before
                // drawing, so both the image and the title are rotated, and corners turned outside
                // the output are cut off.
                if (rotateAngle != 0) {
                    g2d.rotate(Math.toRadians(rotateAngle), width / 2, height / 2);
                }

                g2d.drawImage(image, 0, 0, width, height, x1, y1, x2, y2, null);

                if (title != null && title.length() > 0) {
                    g2d.setFont(new Font("Arial", Font.BOLD, 12));
                    FontMetrics fontMetrics = g2d.getFontMetrics();

                    // Grow the font until its height reaches a twentieth of the image height.
                    for (int i = g2d.getFont().getSize(); i < 128 ; i++) {
                        // Sizes run from 12 up to 127. For an output 600 pixels high, the loop
                        // stops at the first size whose line height reaches 30; a very tall image
                        // still gets at most 127.
                        g2d.setFont(new Font("Arial", Font.BOLD, i));
                        fontMetrics = g2d.getFontMetrics();

                        if (fontMetrics.getHeight() >= height / 20) {
                            break;
                        }
                    }

                    int averageRGB = 0;
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            averageRGB += tempImage.getRGB(x, y);
                        }
                    }
                    averageRGB /= (width * height);

                    // The title colour is chosen from the value accumulated over every output
                    // pixel: white below 125, black otherwise.
                    g2d.setColor(averageRGB < 125 ? Color.WHITE : Color.BLACK);
                    // The title is centred horizontally using the measured string width, and its
                    // baseline sits two line heights below the top edge.
                    g2d.drawString(title, width / 2 - fontMetrics.stringWidth(title) / 2, fontMetrics.getHeight() * 2);
                }

                if (invertColors){
                    // A scale of -1 with an offset of 255 maps each band value v to 255 - v, so
                    // 200 becomes 55. It runs last, so a drawn title is inverted too.
                    RescaleOp op = new RescaleOp(-1f, 255f, null);
                    tempImage = op.filter(tempImage, null);
                }

                try {
                    // ImageIO.write looks up a writer by format name; when none exists for the
                    // extension it returns false and writes nothing.
                    ImageIO.write(tempImage, fileExtension, response.getOutputStream());
                }
                catch (ClientAbortException e) {
                    logger.fine("Client aborted this operation.");
                }
            }
            catch (IOException e) {
                logger.severe(e.getMessage());
            }
            finally {
                try {
                    in.close();
                    os.close();
                }
                catch (Exception e){

                }
            }
        }
    }

    /**
     * Sends a PNG thumbnail of a stored file after isFileVisible allows it. An image is scaled to
     * fit the requested or default size. Any other file gets a grey box labelled with its
     * extension. Without width or height, an image thumbnail is 75 pixels high, and a box for any
     * other file is 75 by 75.
     */
    private void getFileThumbnail(HttpServletRequest request, HttpServletResponse response) throws IOException, SQLException, ElogInvalidInputException {
        double defaultWidth = 75;
        double defaultHeight = 75;
        double maxWidth = 250;
        double maxHeight = 250;
        StringBuffer inputError = new StringBuffer();
        Integer fileID = null;

        try {
            fileID = Integer.parseInt(request.getParameter("fileID") != null ? request.getParameter("fileID") : "");
        }
        catch (NumberFormatException e) {
            inputError.append("Must supply an integer file ID. ");
        }

        Double width = null;
        // Width and height are both optional. A value that is present but outside its bounds, or
        // unparsable, fails the request with a 400 before the file is read.
        if (request.getParameter("width") != null) {
            try {
                width = Double.parseDouble(request.getParameter("width"));
                if (width <= 1 || width > maxWidth) {
                    inputError.append("Width must be non zero and less than " + maxWidth + ". ");
                }
            } catch (NumberFormatException e) {
                inputError.append("Width must parse to a double. ");
            }
        }

        Double height = null;
        if (request.getParameter("height") != null) {
            try {
                height = Double.parseDouble(request.getParameter("height"));
                if (height < 1 || height > maxHeight) {
                    inputError.append("Height must be non zero and less than " + maxHeight + ". ");
                }
            } catch (NumberFormatException e) {
                inputError.append("Height must parse to a double. ");
            }
        }

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get a file thumbnail. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get a file thumbnail. " + inputError.toString());
        }

        CachedResultSet frs = Elog.getFile(fileID);

        if (frs.next() && isFileVisible(request, fileID)) {
            String fileName = frs.getString("file_name");
            String mimeType = frs.getString("mime_type");
            byte[] bytes = frs.getBytes("file");
            BufferedImage thumbnail;
            Graphics2D g2D;

            if (mimeType !=  null && mimeType.startsWith("image")) {
                InputStream in;
                BufferedImage image;

                try {
                    in = new ByteArrayInputStream(bytes);
                    image = ImageIO.read(in);
                }
                catch (Exception e) {
                    logger.log(Level.WARNING, "Exception while trying to read image file. " + "File Id: " + fileID + ", " + "File name: " + fileName + ", " + "Mime type: " + mimeType + ".", e);
                   return;
                }

                // The image's width divided by its height, used to derive a missing side. For
                // example, an 800 by 400 image has a ratio of 2.
                double imageAspectRatio = ((double)image.getWidth() / (double)image.getHeight());

                // With a ratio of 2: height 60 alone gives width 120; width 200 alone gives height
                // 100; neither gives height 75 and width 150. A derived side is capped at 250, so
                // height 200 alone gives width 250, and that thumbnail then no longer keeps the
                // image's ratio.
                if (height != null && width == null) {
                    width = ((height * imageAspectRatio) < maxWidth) ? (height * imageAspectRatio) : maxWidth;
                }
                else if (height == null && width != null) {
                    height = ((width / imageAspectRatio) < maxHeight) ? (width / imageAspectRatio) : maxHeight;
                }
                else if (height == null && width == null) {
                    height = defaultHeight;
                    width = ((height * imageAspectRatio) < maxWidth) ? (height * imageAspectRatio) : maxWidth;
                }

                // When both sides were sent they are used exactly as given, and the image is
                // stretched to fill them.
                thumbnail = new BufferedImage(width.intValue(), height.intValue(), BufferedImage.TYPE_INT_RGB);
                g2D = thumbnail.createGraphics();

                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
                g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                // The white fill comes first, so any transparent parts of the source appear white
                // in the RGB thumbnail.
                g2D.setColor(Color.WHITE);
                g2D.fillRect (0, 0, width.intValue(), height.intValue());
                g2D.drawImage(image, 0, 0, width.intValue(), height.intValue(), null);
            }
            else {
                // For files that are not images, a missing side simply takes its 75-pixel default,
                // with no ratio involved.
                if (height != null && width == null) {
                    width = defaultWidth;
                }
                else if (height == null && width != null) {
                    height = defaultHeight;
                }
                else if (height == null && width == null) {
                    height = defaultHeight;
                    width = defaultWidth;
                }

                thumbnail = new BufferedImage(width.intValue(), height.intValue(), BufferedImage.TYPE_INT_RGB);
                g2D = thumbnail.createGraphics();

                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
                g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g2D.setColor(Color.LIGHT_GRAY);
                g2D.fillRect (0, 0, width.intValue(), height.intValue());
                g2D.setColor(Color.WHITE);
                g2D.setFont(new Font("Arial", Font.BOLD, 16));
                // The label is the text after the first dot, in upper case, centred in the box:
                // scan.pdf shows PDF, and a.b.pdf shows B.
                g2D.drawString(fileName.split("\\.")[1].toUpperCase(), (width.intValue() - g2D.getFontMetrics().stringWidth(fileName.split("\\.")[1].toUpperCase())) / 2 , (height.intValue() + g2D.getFontMetrics().getHeight()) / 2);
            }

            // The download name is the text before the first dot plus _thumb.png, so scan.pdf
            // becomes scan_thumb.png.
            response.setHeader("Content-Disposition", "filename=\"" + fileName.split("\\.")[0] + "_thumb" + ".png\"");
            response.setContentType("image/png");

            try {
                // Thumbnails are always written as PNG, whatever the stored type, matching the
                // image/png content type set above.
                ImageIO.write(thumbnail, "png", response.getOutputStream());
            }
            catch (ClientAbortException e) {
                logger.fine("Client aborted this operation.");
            }

            // The graphics context is released after writing. A client abort only logs at fine
            // level, so disposal still happens.
            g2D.dispose();
        }
    }

    /**
     * Looks up one log by logID, or by logName when no id is given. It returns its id, name,
     * description, active flag and modified date, or a blank Log when there is no match.
     */
    private Log getLog(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        Log log = new Log();
        StringBuffer inputError = new StringBuffer();
        Integer logID = null;
        String logName = request.getParameter("logName") != null ? request.getParameter("logName") : "";

        try {
            logID = request.getParameter("logID") != null ? Integer.parseInt(request.getParameter("logID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("Log ids must parse to an integer. ");
        }

        if (logID == null && logName.length() == 0) {
            inputError.append("A log id or log name must be supplied. ");
        }

        logger.finest("Get log input: logID: " + logID + ". logName: " + logName + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get a log. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get a log. " + inputError.toString());
        }

        // The id is used whenever one parsed; the untrimmed name is used only when no logID
        // parameter was sent.
        CachedResultSet logResult = logID != null ? Elog.getLog(logID) : Elog.getLog(logName);
        if (logResult.next()) {
            logID = logResult.getInt("log_id");
            logName = logResult.getString("log_name");
            String description = logResult.getString("description");
            Boolean isActive = logResult.getBoolean("is_active");
            Timestamp modifiedDate = logResult.getTimestamp("modified_date");

            log = new Log(logID, logName, description, null, null, modifiedDate, isActive);
        }

        return log;
    }

    /**
     * Lists the categories linked to a log named by id or, when no id is given, by name. Each
     * Category carries its description and flags but no modified date. No match gives an empty
     * array.
     */
    private Category[] getLogCategories(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        List<Category> categories = new ArrayList<Category>();
        Integer logID = null;
        String logName = request.getParameter("logName") != null ? request.getParameter("logName") : "";
        StringBuffer inputError = new StringBuffer();

        try {
            logID = request.getParameter("logID") != null ? Integer.parseInt(request.getParameter("logID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("Log ids must parse to an integer. ");
        }

        if (logID == null && logName.length() == 0) {
            inputError.append("A log id or log name must be supplied. ");
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        CachedResultSet logCategoriesResult = logID != null ? Elog.getLogCategories(logID) : Elog.getLogCategories(logName);

        while (logCategoriesResult.next()) {
            Integer categoryID = logCategoriesResult.getInt("category_id");
            String categoryName = logCategoriesResult.getString("category_name");
            String description = logCategoriesResult.getString("description");
            Boolean isActive = logCategoriesResult.getBoolean("is_active");
            Boolean isShared = logCategoriesResult.getBoolean("is_shared");

            Category category = new Category(categoryID, categoryName, description, null, isActive, isShared, null);
            categories.add(category);
        }

        return categories.toArray(new Category[categories.size()]);
    }

    /**
     * Builds one Log per row of Elog.getLogs, including the modified date. It is marked deprecated
     * but still answers /getLogs, and it reads no parameters and checks no user.
     */
    @Deprecated
    private Log[] getLogs() throws SQLException {
        List<Log> logs = new ArrayList<Log>();
        CachedResultSet logsResult = Elog.getLogs();

        while (logsResult.next()) {
            Integer logID = logsResult.getInt("log_id");
            String logName = logsResult.getString("log_name");
            String description = logsResult.getString("description");
            Boolean isActive = logsResult.getBoolean("is_active");
            Timestamp modifiedDate = logsResult.getTimestamp("modified_date");

            Log log = new Log(logID, logName, description, null, null, modifiedDate, isActive);
            logs.add(log);
        }

        return logs.toArray(new Log[logs.size()]);
    }

    /**
     * Lists the categories of several logs, named either by repeated logIDs parameters or by
     * repeated logNames parameters. Ids are used when any are sent, so names sent with them are
     * ignored. With neither, Elog.getLogsCategories is called with an empty name array.
     */
    private Category[] getLogsCategories(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        List<Category> categories = new ArrayList<Category>();
        StringBuffer inputError = new StringBuffer();
        // Each logIDs value must be a positive integer; a bad value leaves null in its slot and
        // queues an error, so such an array never reaches Elog.
        Integer logIDs[] = request.getParameterValues("logIDs") != null ? new Integer[request.getParameterValues("logIDs").length] : new Integer[0];

        for(int i = 0; i < logIDs.length; i++) {
            try {
                logIDs[i] = Integer.parseInt(request.getParameterValues("logIDs")[i] != null ? request.getParameterValues("logIDs")[i] : "");

                if (logIDs[i] < 1) {
                    inputError.append("Log id: " + logIDs[i] + " is invalid. ");
                }
            }
            catch (NumberFormatException e) {
                inputError.append("Log ids must parse to an integer. ");
            }
        }

        String[] logNames = request.getParameterValues("logNames") != null ? new String[request.getParameterValues("logNames").length] : new String[0];

        for(int i = 0; i < logNames.length; i++) {
            logNames[i] = request.getParameterValues("logNames")[i] != null ? request.getParameterValues("logNames")[i] : "";

            if (logNames[i].length() == 0) {
                inputError.append("Log names must not be null. ");
            }
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        // Choosing between the two lookups depends only on whether any logIDs were sent, not on
        // whether they parsed, since any parse error has already thrown above.
        CachedResultSet logCategoriesResult = logIDs.length > 0 ? Elog.getLogsCategories(logIDs) : Elog.getLogsCategories(logNames);

        while (logCategoriesResult.next()) {
            Integer categoryID = logCategoriesResult.getInt("category_id");
            String categoryName = logCategoriesResult.getString("category_name");
            String description = logCategoriesResult.getString("description");
            Boolean isActive = logCategoriesResult.getBoolean("is_active");
            Boolean isShared = logCategoriesResult.getBoolean("is_shared");

            Category category = new Category(categoryID, categoryName, description, null, isActive, isShared, null);
            categories.add(category);
        }

        return categories.toArray(new Category[categories.size()]);
    }

    /**
     * Lists the users of a log named by id or, when no id is given, by name. Each User carries
     * only id, user name, first name and last name.
     */
    private User[] getLogUsers(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        List<User> users = new ArrayList<User>();
        Integer logID = null;
        String logName = request.getParameter("logName") != null ? request.getParameter("logName") : "";
        StringBuffer inputError = new StringBuffer();

        try {
            logID = request.getParameter("logID") != null ? Integer.parseInt(request.getParameter("logID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("Log ids must parse to an integer. ");
        }

        if (logID == null && logName.length() == 0) {
            inputError.append("A log id or log name must be supplied. ");
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        CachedResultSet logUsersResult = logID != null ? Elog.getLogUsers(logID) : Elog.getLogUsers(logName);

        while (logUsersResult.next()) {
            Integer userID = logUsersResult.getInt("user_id");
            String userName = logUsersResult.getString("user_name");
            String firstName = logUsersResult.getString("first_name");
            String lastName = logUsersResult.getString("last_name");

            User user = new User(userID, userName, firstName, null, lastName, null, null, null, null, null, null, null, false, null);
            users.add(user);
        }

        return users.toArray(new User[users.size()]);
    }

    /**
     * Looks up one user by userID, or by userName when no id is given. The returned User includes
     * the email address, affiliation, admin level, active flag and modified date. No match gives a
     * blank User.
     */
    private User getUser(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        User user = new User();
        StringBuffer inputError = new StringBuffer();
        Integer userID = null;
        String userName = request.getParameter("userName") != null ? request.getParameter("userName") : "";

        try {
            userID = request.getParameter("userID") != null ? Integer.parseInt(request.getParameter("userID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("User ids must parse to an integer. ");
        }

        if (userID == null && userName.length() == 0) {
            inputError.append("A user id or user name must be supplied. ");
        }

        logger.finest("Get user input: userID: " + userID + ". userName: " + userName + ".");

        if (inputError.length() > 0) {
            logger.warning("Invalid input while trying to get a user. " + inputError.toString());
            throw new ElogInvalidInputException("Invalid input while trying to get a user. " + inputError.toString());
        }

        // The id wins when both are sent; the name is used untrimmed.
        CachedResultSet userResult = userID != null ? Elog.getUser(userID) : Elog.getUser(userName);
        if (userResult.next()) {
            Timestamp modifiedDate = userResult.getTimestamp("modified_date");
            userID = userResult.getInt("user_id");
            userName = userResult.getString("user_name");
            String firstName = userResult.getString("first_name");
            String middleInitial = userResult.getString("middle_initial");
            String lastName = userResult.getString("last_name");
            String fnalID = userResult.getString("fnal_id");
            String affiliation = userResult.getString("affiliation");
            String emailAddress = userResult.getString("email_address");
            Integer adminLevel = userResult.getInt("admin_level");
            Boolean isActive = userResult.getBoolean("is_active");

            user = new User(userID, userName, firstName, middleInitial, lastName, fnalID, emailAddress, null, adminLevel, isActive, modifiedDate, null, false, affiliation);
        }

        return user;
    }

    /**
     * Lists the logs of a user named by id or, when no id is given, by name. Each Log carries its
     * id, name, description and active flag.
     */
    private Log[] getUserLogs(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        List<Log> logs = new ArrayList<Log>();
        Integer userID = null;
        String userName = request.getParameter("userName") != null ? request.getParameter("userName") : "";
        StringBuffer inputError = new StringBuffer();

        try {
            userID = request.getParameter("userID") != null ? Integer.parseInt(request.getParameter("userID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("User ids must parse to an integer. ");
        }

        if (userID == null && userName.length() == 0) {
            inputError.append("A user id or user name must be supplied. ");
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        CachedResultSet userLogsResult = userID != null ? Elog.getUserLogs(userID) : Elog.getUserLogs(userName);

        while (userLogsResult.next()) {
            Integer logID = userLogsResult.getInt("log_id");
            String logName = userLogsResult.getString("log_name");
            String logDescription = userLogsResult.getString("description");
            Boolean logIsActive = userLogsResult.getBoolean("is_active");

            Log log = new Log(logID, logName, logDescription, null, null, null, logIsActive);
            logs.add(log);
        }

        return logs.toArray(new Log[logs.size()]);
    }

    /**
     * Lists every comment on an entry with its author, other named users and files. A hidden
     * comment is left out unless the caller is a super admin or its author. An entryID is
     * required, and the query runs once per comment for users and once for files.
     */
    private Comment[] getEntryComments(HttpServletRequest request, User user) throws SQLException, ElogInvalidInputException {
        List<Comment> comments = new ArrayList<Comment>();
        StringBuffer inputError = new StringBuffer();
        Integer entryID = null;

        try {
            entryID = request.getParameter("entryID") != null ? Integer.parseInt(request.getParameter("entryID")) : null;
        }
        catch (NumberFormatException e) {
            inputError.append("Entry ids must parse to an integer. ");
        }

        if (entryID == null) {
            inputError.append("A user id or user name must be supplied. ");
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        // A nonexistent entry is not treated as an error; it simply yields an empty array.
        CachedResultSet entryCommentsResult = Elog.getEntryComments(entryID);

        while (entryCommentsResult.next()) {
            Integer commentID = entryCommentsResult.getInt("comment_id");
            String text = entryCommentsResult.getString("text");
            Boolean isHidden = entryCommentsResult.getBoolean("is_hidden");
            Timestamp creationDate = entryCommentsResult.getTimestamp("creation_date");
            Timestamp modifiedDate = entryCommentsResult.getTimestamp("modified_date");

            ArrayList<User> users = new ArrayList<User>();
            ArrayList<File> files = new ArrayList<File>();
            User author = new User();

            CachedResultSet usersResult = Elog.getCommentUsers(commentID);
            while (usersResult.next()) {
                Integer userID = usersResult.getInt("user_id");
                String userName = usersResult.getString("user_name");
                String middleInitial = usersResult.getString("middle_initial");
                String lastName = usersResult.getString("last_name");
                String fnalID = usersResult.getString("fnal_id");
                String firstName = usersResult.getString("first_name");
                Boolean isAuthor = usersResult.getBoolean("is_author");

                if (isAuthor) {
                    author = new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, false, false, null);
                }
                else {
                    users.add(new User(userID, userName, firstName, middleInitial, lastName, fnalID, null, null, null, null, null, false, false, null));
                }
            }

            CachedResultSet filesResult = Elog.getCommentFiles(commentID);
            while (filesResult.next()) {
                Integer fileID = filesResult.getInt("file_id");
                Integer size = filesResult.getInt("size");
                String fileName = filesResult.getString("file_name");
                String mimeType = filesResult.getString("mime_type");
                // Unlike getComment, captions here go through ElogHTML.removeHTML, and each file
                // link points to getFile, which returns the file record as JSON or XML rather than
                // serving the bytes.
                String caption = ElogHTML.removeHTML(filesResult.getString("caption"));
                String url = new String("getFile?fileID=" + fileID);
                String thumbnailURL = new String("getFileThumbnail?fileID=" + fileID);
                files.add(new File(fileID, size, mimeType, fileName, caption, null, url, thumbnailURL));
            }

            // Hidden comments the caller may not see are skipped, so the other comments keep their
            // query order.
            if (!user.isSuperAdmin() && isHidden && !user.getUserID().equals(author.getUserID())) {
                if (isHidden) {
                    continue;
                }
            }

            Comment comment = new Comment(commentID, author, users.toArray(new User[users.size()]), creationDate, modifiedDate, text, files.toArray(new File[files.size()]), new Entry(entryID), isHidden);
            comments.add(comment);
        }

        return comments.toArray(new Comment[comments.size()]);
    }

    /**
     * Passes the subject parameter, untrimmed, to Elog.getEntriesSubjects and returns the subject
     * column of each row in order. A missing or empty subject is a 400.
     */
    private String[] getEntriesSubjects(HttpServletRequest request) throws SQLException, ElogInvalidInputException {
        List<String> subjects = new ArrayList<String>();
        String subject = request.getParameter("subject") != null ? request.getParameter("subject") : "";
        StringBuffer inputError = new StringBuffer();

        if (subject.length() == 0) {
            inputError.append("A subject must be supplied. ");
        }

        if (inputError.length() > 0) {
            throw new ElogInvalidInputException(inputError.toString());
        }

        CachedResultSet rs = Elog.getEntriesSubjects(subject);
        while (rs.next()) {
            subjects.add(rs.getString("subject"));
        }

        return subjects.toArray(new String[subjects.size()]);
    }

    /**
     * Builds one User per row of Elog.getUsers with only id, user name, first name and last name.
     * It is marked deprecated but still answers /getUsers, and it checks no user.
     */
    @Deprecated
    private User[] getUsers() throws SQLException {
        List<User> users = new ArrayList<User>();
        CachedResultSet usersResult = Elog.getUsers();

        while (usersResult.next()) {
            Integer userID = usersResult.getInt("user_id");
            String userName = usersResult.getString("user_name");
            String firstName = usersResult.getString("first_name");
            String lastName = usersResult.getString("last_name");

            User user = new User(userID, userName, firstName, null, lastName, null, null, null, null, null, null, null, false, null);
            users.add(user);
        }

        return users.toArray(new User[users.size()]);
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        // The ElogConfiguration must already be stored in the servlet context under the name
        // configuration before init runs; without it, the field reads below throw a
        // NullPointerException and init fails.
        ElogConfiguration configuration = (ElogConfiguration)servletConfig.getServletContext().getAttribute("configuration");
        entriesMaxModifyTimeInterval = configuration.entriesMaxModifyTimeInterval;
        entriesMinTextLength = configuration.entriesMinTextLength;
        entriesMaxTextLength = configuration.entriesMaxTextLength;
        commentsMaxModifyTimeInterval = configuration.commentsMaxModifyTimeInterval;
        commentsMinTextLength = configuration.commentsMinTextLength;
        commentsMaxTextLength = configuration.commentsMaxTextLength;
        // The configured extensions are copied into a new list, so later changes to the
        // configuration's array do not reach it.
        fileExtensions = new ArrayList<String>(Arrays.asList(configuration.filesExtensions));
        // StringUtils.join puts ")|(\." between the extensions, which are inserted without
        // escaping, so any regex characters in them act as pattern syntax. With no extensions
        // configured, the pattern becomes (?i)^(.)+((\.))$, which matches only names ending in a
        // dot.
        fileExtensionsRegex =  "(?i)^(.)+((\\." + StringUtils.join(fileExtensions, ")|(\\.") + "))$";
        logger.info("Initialized.");
    }
}
