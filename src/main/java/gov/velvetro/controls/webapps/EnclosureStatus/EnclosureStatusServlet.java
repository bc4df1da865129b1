/*
 * Serves the enclosure status web calls, choosing the action by servlet path. POST requests check
 * their integer id parameters, hand valid pairs to EnclosureStatusDB and then store the current
 * time in the servlet context attribute "maxModifiedDate". GET requests read a CachedResultSet
 * from EnclosureStatusDB, copy each row into status, enclosure or entry objects, and write the
 * resulting array as JSON with Gson. Both handlers answer bad input or an unknown path with a
 * plain-text message and status 303, and a SQLException with its stack trace and status 500.
 */
package gov.velvetro.controls.webapps.EnclosureStatus;

import com.google.gson.Gson;

import gov.velvetro.controls.db.CachedResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet supports the Enclosure Status program by reading from and
 * adding to the database. The addEntry and addEntries requests insert new
 * records, getAllEnclosures returns an array of all enclosures, getAllStatuses
 * returns an array of all statuses, getAllEntries returns an array of all
 * entries, and getCurrentEntries returns an array of the current entries; all
 * returned data is in JSON format.
 */
public class EnclosureStatusServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private final Logger      logger           = Logger.getLogger(EnclosureStatusServlet.class
                                                           .getName());

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        logger.info("Initialized.");
    }

    /**
     * Reads the single enclosureID and statusID parameters and collects every problem into one
     * message before throwing, so EnclosureStatusDB is never called with an invalid or missing id.
     */
    private void addEntry(HttpServletRequest request) throws EnclosureStatusInvalidInputException,
            SQLException {
        Integer enclosureId = null, statusId = null;
        StringBuilder message = new StringBuilder();
        try {
            // A missing parameter leaves the id null instead of throwing, and the range check
            // below reports it.
            enclosureId = (request.getParameter("enclosureID") != null ? Integer.parseInt(request
                    .getParameter("enclosureID")) : null);
        } catch (NumberFormatException e) {
            message.append("Enclosure ids must parse to an integer. ");
        }
        // After a parse failure the id is still null, so this check also fires; for example
        // enclosureID=abc gives "Enclosure ids must parse to an integer. Enclosure id: null is not
        // valid. ". Zero and negative ids are rejected here too.
        if (enclosureId == null || enclosureId < 1)
            message.append("Enclosure id: " + enclosureId + " is not valid. ");

        try {
            statusId = (request.getParameter("statusID") != null ? Integer.parseInt(request
                    .getParameter("statusID")) : null);
        } catch (NumberFormatException e) {
            message.append("EnclosureStatusStatus ids must parse to an integer. ");
        }
        if (statusId == null || statusId < 1)
            message.append("EnclosureStatusStatus id: " + statusId + " is not valid. ");
        // Both fields are checked before this point, so a single response reports the problems
        // with either id.
        if (message.length() > 0)
            throw new EnclosureStatusInvalidInputException(message.toString());

        EnclosureStatusDB.addEntry(enclosureId, statusId);
        // This runs only after the insert returns without a SQLException. The attribute lives in
        // the servlet context, so every request to this web application sees the same value.
        request.getServletContext().setAttribute("maxModifiedDate",
                                                 new Timestamp(new Date().getTime()));
        logger.fine("Entry added.");
    }

    private void addEntries(HttpServletRequest request)
            throws EnclosureStatusInvalidInputException, SQLException {
        StringBuilder message = new StringBuilder();
        // Each array is sized to the number of values for its parameter, and an absent parameter
        // gives length zero. If both parameters are absent, no error is recorded and
        // EnclosureStatusDB.addEntries is called with two empty arrays.
        Integer[] enclosureIds = ((request.getParameterValues("enclosureIDs") != null) ? new Integer[request
                .getParameterValues("enclosureIDs").length]
                : new Integer[0]), statusIds = ((request.getParameterValues("statusIDs") != null) ? new Integer[request
                .getParameterValues("statusIDs").length]
                : new Integer[0]);
        for (int i = 0; i < enclosureIds.length; i++) {
            try {
                // A null value is turned into "", which makes parseInt throw. The element then
                // stays null and the failure is recorded in the message.
                enclosureIds[i] = Integer.parseInt((request.getParameterValues("enclosureIDs")[i] != null ? request
                        .getParameterValues("enclosureIDs")[i]
                        : ""));
                if (enclosureIds[i] < 1)
                    message.append("Enclosure id: " + enclosureIds[i] + " is invalid. ");
            } catch (NumberFormatException e) {
                message.append("Enclosure ids must parse to an integer. ");
            }
        }
        for (int i = 0; i < statusIds.length; i++) {
            try {
                statusIds[i] = Integer.parseInt((request.getParameterValues("statusIDs")[i] != null ? request
                        .getParameterValues("statusIDs")[i]
                        : ""));
                if (statusIds[i] < 1)
                    message.append("EnclosureStatusStatus id: " + statusIds[i] + " is invalid. ");
            } catch (NumberFormatException e) {
                message.append("EnclosureStatusStatus ids must parse to an integer. ");
            }
        }
        // A length mismatch is reported only when no value failed to parse or was out of range.
        // For example, enclosureIDs 3,5 with statusIDs 1 gives lengths 2 and 1 and produces only
        // this message. The arrays reach the database call paired by index.
        if (enclosureIds.length != statusIds.length && message.length() == 0) {
            message.append("The number of enclosure ids must match the number of status ids. ");
        }
        if (message.length() > 0)
            throw new EnclosureStatusInvalidInputException(message.toString());
        
        EnclosureStatusDB.addEntries(enclosureIds, statusIds);
        // As in addEntry, the shared modification time changes only after a successful insert.
        request.getServletContext().setAttribute("maxModifiedDate",
                new Timestamp(new Date().getTime()));
        logger.fine("Entries added.");
    }

    @Override
    public void destroy() {
        super.destroy();
        logger.info("Destroyed.");
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // Paths are matched exactly but without regard to case, so /getallentries is handled
            // here as well.
            if (request.getServletPath().equalsIgnoreCase("/getCurrentEntries")) {
                response.getWriter().write(new Gson().toJson(getCurrentEntries()));
                response.setContentType("application/json");
                response.setStatus(HttpServletResponse.SC_OK);
            } else if (request.getServletPath().equalsIgnoreCase("/getAllEntries")) {
                response.getWriter().write(new Gson().toJson(getAllEntries()));
                response.setContentType("application/json");
                response.setStatus(HttpServletResponse.SC_OK);
            } else if (request.getServletPath().equalsIgnoreCase("/getAllEnclosures")) {
                response.getWriter().write(new Gson().toJson(getAllEnclosures()));
                response.setContentType("application/json");
                response.setStatus(HttpServletResponse.SC_OK);
            } else if (request.getServletPath().equalsIgnoreCase("/getAllStatuses")) {
                response.getWriter().write(new Gson().toJson(getAllStatuses()));
                response.setContentType("application/json");
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                // An unrecognised path is routed through the invalid-input catch, so the caller
                // gets status 303 rather than 404.
                throw new EnclosureStatusInvalidInputException("GET request url is incorrect.");
            }
        } catch (EnclosureStatusInvalidInputException e) {
            // Input errors return only the message text. Database errors below write the whole
            // stack trace into the response body.
            logger.warning(e.getLocalizedMessage());
            response.getWriter().println(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        } catch (SQLException e) {
            logger.log(Level.WARNING, null, e);
            e.printStackTrace(response.getWriter());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Builds one status per result row from the is_active, status_id, status_name and
     * modified_date columns. When there are no rows it returns an empty array, which Gson writes
     * as [].
     */
    private EnclosureStatusStatus[] getAllStatuses() throws SQLException {
        ArrayList<EnclosureStatusStatus> statusList = new ArrayList<>();
        CachedResultSet crs = EnclosureStatusDB.getAllStatuses();
        while (crs.next()) {
            EnclosureStatusStatus status = new EnclosureStatusStatus();
            status.setActive(crs.getBoolean("is_active"));
            status.setId(crs.getInt("status_id"));
            status.setName(crs.getString("status_name"));
            status.setModifiedDate(crs.getTimestamp("modified_date"));
            statusList.add(status);
        }
        logger.fine("All statuses returned.");
        return statusList.toArray(new EnclosureStatusStatus[statusList.size()]);
    }

    /**
     * Uses the same row mapping as getAllStatuses, but with the enclosure_id and enclosure_name
     * columns.
     */
    private EnclosureStatusEnclosure[] getAllEnclosures() throws SQLException {
        ArrayList<EnclosureStatusEnclosure> enclosureList = new ArrayList<>();
        CachedResultSet crs = EnclosureStatusDB.getAllEnclosures();
        while (crs.next()) {
            EnclosureStatusEnclosure enclosure = new EnclosureStatusEnclosure();
            enclosure.setActive(crs.getBoolean("is_active"));
            enclosure.setId(crs.getInt("enclosure_id"));
            enclosure.setName(crs.getString("enclosure_name"));
            enclosure.setModifiedDate(crs.getTimestamp("modified_date"));
            enclosureList.add(enclosure);
        }
        logger.fine("All enclosures returned.");
        return enclosureList.toArray(new EnclosureStatusEnclosure[enclosureList.size()]);
    }

    /**
     * Handles "POST EnclosureStatusServlet/addEntry", which inserts a new
     * entry from the enclosureID and statusID parameters, and
     * "POST EnclosureStatusServlet/addEntries", which inserts entries from the
     * enclosureIDs and statusIDs parameters.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Routes by servlet path and maps errors exactly as doGet does. The success text is
        // written only if the add method returns without throwing.
        try {
            if (request.getServletPath().equalsIgnoreCase("/addEntry")) {
                addEntry(request);
                response.getWriter().println("Entry added successfully.");
                response.setStatus(HttpServletResponse.SC_OK);
            } else if (request.getServletPath().equalsIgnoreCase("/addEntries")) {
                addEntries(request);
                response.getWriter().println("Entry/Entries added successfully.");
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                throw new EnclosureStatusInvalidInputException("POST request url is incorrect.");
            }
        } catch (EnclosureStatusInvalidInputException e) {
            logger.warning(e.getLocalizedMessage());
            response.getWriter().println(e.getLocalizedMessage());
            response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        } catch (SQLException e) {
            logger.log(Level.WARNING, null, e);
            e.printStackTrace(response.getWriter());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * The getCurrentEntries method is called to get an array of all the current
     * entries on directing the GET method,
     * "GET EnclosureStatusServlet/getCurrentEntries".
     */
    private EnclosureStatusEntry[] getCurrentEntries() throws SQLException {
        // The nested status and enclosure get only an id and a name, and their active flag and
        // modified date stay unset. The row's modified_date goes to the entry itself.
        ArrayList<EnclosureStatusEntry> entryList = new ArrayList<>();
        CachedResultSet crs = EnclosureStatusDB.getCurrentEntries();
        while (crs.next()) {
            EnclosureStatusStatus status = new EnclosureStatusStatus();
            status.setId(crs.getInt("status_id"));
            status.setName(crs.getString("status_name"));

            EnclosureStatusEnclosure enclosure = new EnclosureStatusEnclosure();
            enclosure.setId(crs.getInt("enclosure_id"));
            enclosure.setName(crs.getString("enclosure_name"));

            EnclosureStatusEntry e = new EnclosureStatusEntry();
            e.setId(crs.getInt("entry_id"));
            e.setModifiedDate(crs.getTimestamp("modified_date"));
            e.setEnclosure(enclosure);
            e.setStatus(status);
            entryList.add(e);
        }
        logger.fine("Current entries returned.");
        return entryList.toArray(new EnclosureStatusEntry[entryList.size()]);
    }

    /**
     * The getAllEntries method is called getting an array of all entries that
     * have been entered on directing the GET method,
     * "GET EnclosureStatusServlet/getAllEntries".
     */
    private EnclosureStatusEntry[] getAllEntries() throws SQLException {
        // Uses the same row mapping as getCurrentEntries; only the EnclosureStatusDB query it
        // reads from is different.
        ArrayList<EnclosureStatusEntry> entryList = new ArrayList<>();
        CachedResultSet crs = EnclosureStatusDB.getAllEntries();
        while (crs.next()) {
            EnclosureStatusStatus status = new EnclosureStatusStatus();
            status.setId(crs.getInt("status_id"));
            status.setName(crs.getString("status_name"));

            EnclosureStatusEnclosure enclosure = new EnclosureStatusEnclosure();
            enclosure.setId(crs.getInt("enclosure_id"));
            enclosure.setName(crs.getString("enclosure_name"));

            EnclosureStatusEntry e = new EnclosureStatusEntry();
            e.setId(crs.getInt("entry_id"));
            e.setModifiedDate(crs.getTimestamp("modified_date"));
            e.setEnclosure(enclosure);
            e.setStatus(status);
            entryList.add(e);
        }
        logger.fine("All entries returned.");
        return entryList.toArray(new EnclosureStatusEntry[entryList.size()]);
    }
}
