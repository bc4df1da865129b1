package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogComment;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

/**
 * Serves the Elog API. GET and POST requests are dispatched by URI suffix to handlers that answer
 * in JSONP, JSON, XML or plain text. Failures are mapped to HTTP status codes in the dispatchers.
 */
public class ElogApiServlet extends HttpServlet {

    private static final Logger logger = Logger.getLogger(ElogApiServlet.class.getName());

    private static String jsonpCallback(String callback) throws ElogInvalidInputException {
        // Null and empty names are returned unchanged. Any other name must be one or more dotted
        // identifiers, so "cb" and "app.handlers.onUser" pass while "cb(1)" or "a..b" throw. This
        // limits what the caller-supplied name can put into a text/javascript response to
        // identifier characters, "$" and dots.
        if (callback != null && callback.length() > 0 && !callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            throw new ElogInvalidInputException("Invalid callback name.");
        }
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
        ElogUser newUser = new ElogUser();
        newUser.setName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false));
        newUser.setFirstName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("firstName"), false, false));
        newUser.setMiddleInitial(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("middleInitial"), false, false));
        newUser.setNickName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("nickName"), false, false));
        newUser.setLastName(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("lastName"), false, false));
        newUser.setAffiliation(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("affiliation"), false, false));
        newUser.setEmailAddress(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("emailAddress"), false, false));
        newUser.setSMSAddress(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("smsAddress"), false, false));
        newUser.setIsActive(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isActive"), false, false));
        newUser.setIsProgram(request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("isProgram"), false, false));
        newUser.setAdminLevel(request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("adminLevel"), false, false));
        newUser.setFnalId(request.getString(ElogHttpServletRequest.getParameterNamesMap().get("fnalId"), false, false));

        // Checks run from identity, to privilege, to input. A caller without rights gets 401 or
        // 403 from doPost even when the payload is also invalid.
        if (!clientUser.isUser()) {
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogAuthenticationException("User: " + clientUser.getName() + " is not an elog user. ");
        }
        // Level 1 or above may add plain users. Only level 3 may give the new user an admin level
        // above 0 or make it a program user.
        if (clientUser.getAdminLevel() < 1) {
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException("User: " + clientUser.getName() + " has insufficent admin permissions to add a user.");
        }
        if (newUser.getAdminLevel() != null && newUser.getAdminLevel() > 0 && !clientUser.getAdminLevel().equals(3)) {
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException("User: " + clientUser.getName() + " does not have sufficient admin privileges to set a users admin level.");
        }
        if (newUser.isProgram() != null && newUser.isProgram() && !clientUser.getAdminLevel().equals(3)) {
            throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogPermissionsException("User: " + clientUser.getName() + " does not have sufficient admin privileges to create a program user.");
        }
        // Name, first name, last name and email address must be present and non-blank, and admin
        // level must be present and within 0..3. Middle initial and nickname may be absent but not
        // blank: no nickname is accepted, while a nickname of "  " is rejected. Affiliation, SMS
        // address, fnalId, isActive and isProgram are not checked.
        if (newUser.getName() == null || newUser.getName().trim().length() == 0 || newUser.getFirstName() == null || newUser.getFirstName().trim().length() == 0 || (newUser.getMiddleInitial() != null && newUser.getMiddleInitial().trim().length() == 0) || (newUser.getNickName() != null && newUser.getNickName().trim().length() == 0) || newUser.getLastName() == null || newUser.getLastName().trim().length() == 0 || newUser.getEmailAddress() == null || newUser.getEmailAddress().trim().length() == 0 || newUser.getAdminLevel() == null || (newUser.getAdminLevel() != null && newUser.getAdminLevel() < 0) || (newUser.getAdminLevel() != null && newUser.getAdminLevel() > 3)) {
            throw new ElogInvalidInputException("Insufficient or invalid information to add a user.");
        } else if (ElogDataBase.getUser(newUser.getName()) != null) {
            throw new ElogInvalidInputException("A User with user name: " + newUser.getName() + " already exists.");
        } else {
            newUser = ElogDataBase.addUser(newUser);

            // A null result from the insert writes no body, so the client gets an empty response
            // with the default status.
            if (newUser != null) {
                if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
                    String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                    response.setContentType("text/javascript");
                    response.getOutputStream().print(ElogJSON.marshal(jsonpCallback(callback), newUser));
                } else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
                    response.setContentType("application/json");
                    response.getOutputStream().print(ElogJSON.marshal(newUser));
                } else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
                    response.setContentType("application/xml");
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
            if (request.getRequestURI().endsWith("get/file/image")) {
                getFileImage(request, response);
            } else if (request.getRequestURI().endsWith("get/file/binary")) {
                getFileBinary(request, response);
            } else if (request.getRequestURI().endsWith("get/file/thumbnail")) {
                getFileThumbnail(request, response);
            } else if (request.getRequestURI().endsWith("get/file")) {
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
                getUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/users/all")) {
                getAllUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/user/logs")) {
                getUserLogs(request, response);
            } else if (request.getRequestURI().endsWith("search/user/logs")) {
                searchUserLogs(request, response);
            } else if (request.getRequestURI().endsWith("search/users")) {
                searchUsers(request, response);
            } else if (request.getRequestURI().endsWith("get/log")) {
                getLog(request, response);
            } else if (request.getRequestURI().endsWith("get/logs")) {
                getLogs(request, response);
            } else if (request.getRequestURI().endsWith("get/logs/all")) {
                getAllLogs(request, response);
            } else if (request.getRequestURI().endsWith("get/log/users")) {
                getLogUsers(request, response);
            } else if (request.getRequestURI().endsWith("search/logs")) {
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
                searchEntriesSubjects(request, response);
            } else if (request.getRequestURI().endsWith("get/entries/subjects/all")) {
                getAllEntriesSubjects(request, response);
            } else {
                throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException("GET request url is incorrect.");
            }
        } catch (ElogInvalidInputException e) {
            logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString(), e);
            // Plain-text, non-Ajax requests go through sendError, leaving the error page to the
            // container. All other clients get the bare message in the body, with the status set
            // after it is written.
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured.", e);
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Error e) {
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
        ElogUser clientUser = (request.getSession().getAttribute("clientUser") != null) ? (ElogUser) request.getSession().getAttribute("clientUser") : new ElogUser();
        // A missing commentId parameter is rejected with 400.
        Integer[] commentIds = request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("commentId"), false, false);
        if (commentIds == null) {
            throw new ElogInvalidInputException("Comment ids must be specified.");
        }
        // Lookup is done on behalf of the session user. A null result writes no body.
        ElogComment[] comments = getComments(commentIds, clientUser);
        if (comments != null) {
            if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
                String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                response.setContentType("text/javascript");
                response.getOutputStream().print(ElogJSON.marshal(jsonpCallback(callback), comments));
            } else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/json");
                response.getOutputStream().print(ElogJSON.marshal(comments));
            } else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/xml");
                response.getOutputStream().print(ElogXML.marshal(comments, "comments"));
            } else {
                response.setContentType("text/plain");
                response.getOutputStream().print(ElogJSON.marshal(comments));
            }
        }
    }

    private void doPost(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ServletException, IOException {
        try {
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
                throw new gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException("POST request url is incorrect.");
            }
        } catch (ElogPermissionsException e) {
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
            logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured.", e);
            if (request.getRequestReturnFormat().equalsIgnoreCase("TEXT") && !request.isRequestAjax()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            } else {
                response.getOutputStream().println(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Error e) {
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

    private void toggleEntrySaver(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, ElogAuthenticationException, ElogPermissionsException, SQLException, IOException, JAXBException {
        ElogUser clientUser = (request.getSession().getAttribute("clientUser") != null) ? (ElogUser) request.getSession().getAttribute("clientUser") : new ElogUser();
        String format = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("format"), false, false);
        String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
        String accept = (request.getHeader("accept") != null) ? request.getHeader("accept") : "application/json";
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
            throw new ElogPermissionsException("User: " + clientUser.getName() + " has insufficient permissions to toggle another users entry saves.");
        }

        ElogUser user = ElogDataBase.getUser(userId);
        ElogUser[] entrySavers = ElogDataBase.getEntrySavers(entryId);
        // Copied into a mutable list. A null result from the database is treated as no savers.
        List<ElogUser> entrySaverList = new ArrayList<ElogUser>(Arrays.asList((entrySavers != null) ? entrySavers : new ElogUser[0]));

        // Membership depends on ElogUser equality against the saver list. If no user has this
        // userId, user is null, and contains(null) is true only when the list holds a null
        // element; otherwise the add path runs.
        if (entrySaverList.contains(user)) {
            ElogDataBase.removeEntrySaver(entryId, userId);
        } else {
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
                response.getOutputStream().print(ElogXML.marshal(entrySavers, "users"));
            } else if (callback != null && callback.length() > 0) {
                response.setContentType("text/javascript");
                response.getOutputStream().print(ElogJSON.marshal(jsonpCallback(callback), entrySavers));
            } else {
                response.setContentType("application/json");
                response.getOutputStream().print(ElogJSON.marshal(entrySavers));
            }
        }
    }
}
