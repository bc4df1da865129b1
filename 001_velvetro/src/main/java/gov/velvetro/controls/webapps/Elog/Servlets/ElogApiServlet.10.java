package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogCategory;
import gov.velvetro.controls.webapps.Elog.ElogFile;
import gov.velvetro.controls.webapps.Elog.ElogLog;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServlet;
import javax.xml.bind.JAXBException;

// Request handlers for the search and lookup endpoints of the Elog API. Each handler
// reads its parameters from the request, runs the matching query, and writes the
// result in the format the caller asked for.
public class ElogApiServlet extends HttpServlet {

    /** The class logger */
    private static final Logger logger = Logger.getLogger(ElogApiServlet.class.getName());


    private void searchUserLogs(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        ElogLog[]logs = ElogApiServlet.searchUserLogs(
            Request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false),
            Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false),
            Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false));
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

    private void getLogUsers(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        Integer logId = Request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("logId"), false, false);
        String logName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("logName"), false, false);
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

    private void getUser(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, IOException, JAXBException {
        Integer userId = Request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);
        String userName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false);
        if(userId == null && userName == null)
            throw new ElogInvalidInputException("A user id or user name must be supplied.");
        ElogUser user = null;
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

    private void getUsers(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        Integer[] userId = Request.getIntegers(ElogHttpServletRequest.getParameterNamesMap().get("userId"), false, false);
        String[] userName = Request.getStrings(ElogHttpServletRequest.getParameterNamesMap().get("userName"), false, false, false);
        ElogUser[] user = null;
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

    private void searchCategories(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        String categoryName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("categoryName"), false, false);
        if(categoryName == null || categoryName.length() == 0)
            throw new ElogInvalidInputException("A category name sub string must be supplied.");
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

    private void searchFiles(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        Boolean doIncludeAllData = Request.getBoolean(ElogHttpServletRequest.getParameterNamesMap().get("doIncludeAllData"), false, false);
       String fileName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("fileName"), false, false);
        if(fileName == null || fileName.length() == 0)
            throw new ElogInvalidInputException("A file name sub string must be supplied.");
        if(doIncludeAllData == null)
            throw new ElogInvalidInputException("Please specify if all file data should be included.");
        ElogFile[] files = ElogDataBase.searchFiles(fileName, doIncludeAllData);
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

    private void searchUsers(ElogHttpServletRequest Request, ElogHttpServletResponse Response) throws SQLException, ElogInvalidInputException, JAXBException, IOException {
        String fullName = Request.getString(ElogHttpServletRequest.getParameterNamesMap().get("fullName"), false, false);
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
