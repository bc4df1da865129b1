/*
 * Handles the e-log client's filter navigation over HTTP, routing by URI suffix: POST /search and
 * /filter, and GET /link/entry, /get/redirect/url and /filter. Each request and response is first
 * wrapped in ElogHttpServletRequest and ElogHttpServletResponse, whose helpers supply typed
 * parameters, the return format and the ajax flag. The current filter lives in the session
 * attribute clientFilter. Handlers copy or re-parse it, change fields and redirect to the URL that
 * ElogHttpServletRequest.getFilterURL builds, so the filter travels in URL parameters and only GET
 * /filter renders a page. Invalid input is answered with 400 and any other failure with 500.
 */
package gov.velvetro.controls.webapps.Elog.Servlets;

import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;
import gov.velvetro.controls.webapps.Elog.ElogClientFilter;
import gov.velvetro.controls.webapps.Elog.ElogConfiguration;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.JSON.ElogJSON;
import gov.velvetro.controls.webapps.Elog.XML.ElogXML;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

/**
 * Servlet implementation class ElogClientServlet
 */
public class ElogClientServlet extends HttpServlet {

    private static final long serialVersionUId = 1L;
    private static final Logger logger = Logger.getLogger(ElogClientServlet.class.getName());
    private static ElogConfiguration configuration;

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#destroy()
     */
    @Override
    public void destroy() {
        super.destroy();
        logger.info("Destroyed.");
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Overload resolution picks the private doPost by the wrapper types, so this is a
        // hand-off, not recursion; the wrappers supply getRequestReturnFormat, isRequestAjax and
        // the typed getters used below.
        doPost(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
    }

    /**
    * 
    * This method processes POST requests.
    * 
    * @param request
    * 
    * @param response
    * 
    * @exception javax.servlet.ServletException
    * 
    * @exception java.io.IOException
    * 
    */
    private void doPost(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ServletException, IOException {
        /* (non-Javadoc)
         * Errors are sent with sendError for non-ajax "TEXT" requests; otherwise the message is written
         * to the response body along with the status code.
         */
        try {

            // Matching is by suffix, so any path ending in /search is routed here regardless of
            // its prefix, and /search is tested before /filter.
            if (request.getRequestURI().endsWith("/search")) {
                search(request, response);
            } else if (request.getRequestURI().endsWith("/filter")) {
                filter(request, response);
            } else {
                // Any other POST path is treated as bad input and answered with 400 by the first
                // catch below.
                throw new ElogInvalidInputException("POST request url is incorrect.");
            }

        } catch (ElogInvalidInputException e) {
            // Bad input is logged at FINE with user, address and full query string, while the
            // server failures below are logged at SEVERE.
            logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
            // Example: format JSON, or any ajax request, gets the message as body with 400; format
            // text from a non-ajax request goes to sendError, which lets the container build the
            // error page; the format comparison ignores case.
            if (!(request.getRequestReturnFormat().equalsIgnoreCase("TEXT")) || request.isRequestAjax()) {
                response.getOutputStream().print(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            } else {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured.", e);
            if (!(request.getRequestReturnFormat().equalsIgnoreCase("TEXT")) || request.isRequestAjax()) {
                response.getOutputStream().print(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            }
        } catch (Error e) {
            logger.log(Level.SEVERE, "Error occured.", e);
            if (!(request.getRequestReturnFormat().equalsIgnoreCase("TEXT")) || request.isRequestAjax()) {
                response.getOutputStream().print(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            }
            // ThreadDeath is rethrown after the error response so a thread being stopped still
            // terminates.
            if (e instanceof ThreadDeath) {
                throw e;
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Same hand-off as in doPost: the wrapper types select the private overload.
        doGet(new ElogHttpServletRequest(request), new ElogHttpServletResponse(response));
    }

    /**
    * 
    * This method processes GET requests.
    * 
    * @param request
    * 
    * @param response
    * 
    * @exception javax.servlet.ServletException
    * 
    * @exception java.io.IOException
    * 
    */
    private void doGet(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ServletException, IOException {
        /* (non-Javadoc)
         * Errors are sent with sendError for non-ajax "TEXT" requests; otherwise the message is written
         * to the response body along with the status code.
         */
        try {

            //Link to a particular Entry directly from external
            if (request.getRequestURI().endsWith("/link/entry")) {
                linkEntry(request, response);
            } else if (request.getRequestURI().endsWith("/get/redirect/url")) {
                getRedirectUrl(request, response);
            } else if (request.getRequestURI().endsWith("/filter")) {
                // GET /filter reaches the same handler as POST /filter, which branches on the HTTP
                // method.
                filter(request, response);
            } else {
                // Unknown GET paths are answered with 400 by the catch below.
                throw new ElogInvalidInputException("GET request url is incorrect.");
            }

        } catch (ElogInvalidInputException e) {
            logger.log(Level.FINE, e.getLocalizedMessage() + "User: " + request.getRemoteUser() + ". Address: " + request.getRemoteAddr() + ". Request: " + request.getRequestURI() + "?" + request.getQueryString());
            if (!(request.getRequestReturnFormat().equalsIgnoreCase("TEXT")) || request.isRequestAjax()) {
                response.getOutputStream().print(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            } else {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured.", e);
            if (!(request.getRequestReturnFormat().equalsIgnoreCase("TEXT")) || request.isRequestAjax()) {
                response.getOutputStream().print(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            }
        } catch (Error e) {
            logger.log(Level.SEVERE, "Error occured.", e);
            if (!(request.getRequestReturnFormat().equalsIgnoreCase("TEXT")) || request.isRequestAjax()) {
                response.getOutputStream().print(e.getLocalizedMessage());
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
            }
            if (e instanceof ThreadDeath) {
                throw e;
            }
        }
    }

    /**  
     * GET the URL of the parsed filter parameters which set server-side client session variables from URL parameters to which client should redirect.
     * 
     * 
     * @param request
     * 
     * @param response
     * 
     * @throws IOException
     * 
     * @throws JAXBException
     */
    private void getRedirectUrl(ElogHttpServletRequest request, ElogHttpServletResponse response) throws IOException, JAXBException {

        // Falls back to a new default filter when the session holds none; the session attribute
        // itself is not changed here.
        ElogClientFilter newClientFilter = null;
        if (request.getSession().getAttribute("clientFilter") != null) {
            newClientFilter = (ElogClientFilter) request.getSession().getAttribute("clientFilter");
        } else {
            newClientFilter = new ElogClientFilter();
        }

        // When getFilterURL returns null nothing is written, leaving an empty body.
        String newClientFilterUrl = ElogHttpServletRequest.getFilterURL(newClientFilter);

        if (newClientFilterUrl != null) {

            // The return format picks the encoding: JSONP wraps the URL in the function named by
            // the callback parameter, JSON and XML marshal it, and any other format, TEXT
            // included, sends the bare URL as text/plain.
            if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
                String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                response.setContentType("text/javascript");
                response.getOutputStream().print(ElogJSON.marshal(callback, newClientFilterUrl));
            } else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/json");
                response.getOutputStream().print(ElogJSON.marshal(newClientFilterUrl));
            } else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/xml");
                response.getOutputStream().print(ElogXML.marshal(newClientFilterUrl));
            } else {
                response.setContentType("text/plain");
                response.getOutputStream().print(newClientFilterUrl);
            }

        }


    }


    /**  
     * Respond with the filter URL of the current session filter.
     * 
     * 
     * @param request
     * 
     * @param response
     * 
     * @throws IOException
     * 
     * @throws JAXBException
     */
    private void isStale(ElogHttpServletRequest request, ElogHttpServletResponse response) throws IOException, JAXBException {

        ElogClientFilter newClientFilter = null;
        if (request.getSession().getAttribute("clientFilter") != null) {
            newClientFilter = (ElogClientFilter) request.getSession().getAttribute("clientFilter");
        } else {
            newClientFilter = new ElogClientFilter();
        }

        // Same lookup, fallback and format-dependent output as getRedirectUrl.
        String newClientFilterUrl = ElogHttpServletRequest.getFilterURL(newClientFilter);

        if (newClientFilterUrl != null) {

            if ("JSONP".equalsIgnoreCase(request.getRequestReturnFormat())) {
                String callback = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("callback"), false, false);
                response.setContentType("text/javascript");
                response.getOutputStream().print(ElogJSON.marshal(callback, newClientFilterUrl));
            } else if ("JSON".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/json");
                response.getOutputStream().print(ElogJSON.marshal(newClientFilterUrl));
            } else if ("XML".equalsIgnoreCase(request.getRequestReturnFormat())) {
                response.setContentType("application/xml");
                response.getOutputStream().print(ElogXML.marshal(newClientFilterUrl));
            } else {
                response.setContentType("text/plain");
                response.getOutputStream().print(newClientFilterUrl);
            }

        }


    }


    /**  
     * search Entries based on searchString parameter. Called via POST HTTP request method.
     * 
     * 
     * @param request
     * 
     * @param response
     * 
     * @throws ElogInvalidInputException
     * 
     * @throws SQLException
     * 
     * @throws ServletException
     * 
     * @throws IOException
     */
    private void search(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, ServletException, IOException {

        ElogClientFilter currentClientFilter = null;
        if (request.getSession().getAttribute("clientFilter") != null) {
            currentClientFilter = (ElogClientFilter) request.getSession().getAttribute("clientFilter");
        } else {
            currentClientFilter = new ElogClientFilter();
        }

        String searchString = request.getString(ElogHttpServletRequest.getParameterNamesMap().get("searchString"), false, false);
        // The copy constructor leaves the session filter unchanged; only the copy gets the new
        // search string and the default entry offset, so a new search does not carry over the
        // previous offset.
        ElogClientFilter newClientFilter = new ElogClientFilter(currentClientFilter);
        newClientFilter.setEntryOffset(ElogClientFilter.ENTRY_OFFSET_DEFAULT);
        newClientFilter.setSearchString(searchString);

        // Redirects instead of rendering, so the browser follows with a GET to the filter URL that
        // carries the search; encodeRedirectURL may append the session id when cookies are
        // unavailable.
        response.sendRedirect(response.encodeRedirectURL(ElogHttpServletRequest.getFilterURL(newClientFilter)));

    }


    /**  
     * Process POST requests containing parameters for filtering results and redirect with parameters in redirect URL string, which then sets server-side client session variables from URL parameters.
     * Process GET requests for page loads,parses filter parameters from URL parameters which set server-side client session variables, and forward to a jsp to display.
     * 
     * 
     * @param request
     * 
     * @param response
     * 
     * @throws ElogInvalidInputException
     * 
     * @throws SQLException
     * 
     * @throws ServletException
     * 
     * @throws IOException
     */
    private void filter(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, ServletException, IOException {

        ElogClientFilter currentClientFilter = null;
        if (request.getSession().getAttribute("clientFilter") != null) {
            currentClientFilter = (ElogClientFilter) request.getSession().getAttribute("clientFilter");
        } else {
            currentClientFilter = new ElogClientFilter();
        }

        // Parses a filter from this request's parameters; it is compared with the session filter
        // only on POST.
        ElogClientFilter newClientFilter = request.getClientFilter();

        if (request.getMethod().equalsIgnoreCase("POST")) {

                // A date counts as changed when both values are set and differ by more than 1000
                // ms, or when exactly one is null. Example: session end 12:00:00.000, posted end
                // 12:00:00.900 gives 900 ms, unchanged; posted end 12:00:05.000 gives 5000 ms,
                // changed. A change in either start or end sets the date span to None.
                if (((newClientFilter.getEndDate() != null && currentClientFilter.getEndDate() != null) ? (Math.abs(newClientFilter.getEndDate().getTime() - currentClientFilter.getEndDate().getTime()) > 1000) : ((newClientFilter.getEndDate() != null && currentClientFilter.getEndDate() == null) || (newClientFilter.getEndDate() == null && currentClientFilter.getEndDate() != null))) || ((newClientFilter.getStartDate() != null && currentClientFilter.getStartDate() != null) ? (Math.abs(newClientFilter.getStartDate().getTime() - currentClientFilter.getStartDate().getTime()) > 1000) : ((newClientFilter.getStartDate() != null && currentClientFilter.getStartDate() == null) || (newClientFilter.getStartDate() == null && currentClientFilter.getStartDate() != null)))) {
                    newClientFilter.setDateSpan("None");
                }

                // POST always redirects, changed or not, to the URL built from the posted filter.
                response.sendRedirect(response.encodeRedirectURL(ElogHttpServletRequest.getFilterURL(newClientFilter)));

        } else if (request.getMethod().equalsIgnoreCase("GET")) {
            // GET renders the filter page by forwarding the wrapped request and response.
            request.getRequestDispatcher("/WEB-INF/ElogClientFilter.jsp").forward(request, response);
        }

    }


    /**  
     * Link to a single Entry directly from external. Parses entry Id. Called via GET HTTP request method.
     * 
     * 
     * @param request
     * 
     * @param response
     * 
     * @throws ElogInvalidInputException
     * 
     * @throws SQLException
     * 
     * @throws ServletException
     * 
     * @throws IOException
     */
    private void linkEntry(ElogHttpServletRequest request, ElogHttpServletResponse response) throws ElogInvalidInputException, SQLException, ServletException, IOException {

        ElogClientFilter currentClientFilter = null;
        if (request.getSession().getAttribute("clientFilter") != null) {
            currentClientFilter = (ElogClientFilter) request.getSession().getAttribute("clientFilter");
        } else {
            currentClientFilter = new ElogClientFilter();
        }

        // Reads the entryId parameter as an Integer through the wrapper's typed getter.
        Integer entryId = request.getInteger(ElogHttpServletRequest.getParameterNamesMap().get("entryId"), false, false);

        // Only an id that ElogDataBase.getEntry finds gets its own view; otherwise the client is
        // sent back to its current filter.
        if (ElogDataBase.getEntry(entryId) != null) {
            // Stores 'entry' plus the id in the session as anchor, e.g. entry42 for id 42.
            request.getSession().setAttribute("anchor", "entry" + entryId);
            // On the copy, dates, comment ids, logs, categories, authors, users, subjects and
            // search string are cleared and the entry ids set to just this one, so the session
            // filter itself is not modified.
            ElogClientFilter newClientFilter = new ElogClientFilter(currentClientFilter);
            newClientFilter.setStartDate(null);
            newClientFilter.setEndDate(null);
            newClientFilter.setEntryIds(new Integer[] { entryId }, "OR");
            newClientFilter.setCommentIds(null, "OR");
            newClientFilter.setLogs(null, "OR");
            newClientFilter.setCategories(null, "OR");
            newClientFilter.setAuthors(null, "OR");
            newClientFilter.setUsers(null, "OR");
            newClientFilter.setSubjects(null, "OR");
            newClientFilter.setSearchString(null);

            // Resets the entry offset so the single-entry view starts from the default offset.
            newClientFilter.setEntryOffset(ElogClientFilter.ENTRY_OFFSET_DEFAULT);

            response.sendRedirect(response.encodeRedirectURL(ElogHttpServletRequest.getFilterURL(newClientFilter)));
        } else {
            // An unknown id redirects to the unchanged current filter and sets no anchor.
            response.sendRedirect(response.encodeRedirectURL(ElogHttpServletRequest.getFilterURL(currentClientFilter)));
        }

        // The session receives the filter that was current before this request, not the
        // single-entry filter; when the session had none, the new default filter is stored.
        request.getSession().setAttribute("clientFilter", currentClientFilter);
        // Both branches above have redirected; a committed response cannot be forwarded.
        if (!response.isCommitted()) request.getRequestDispatcher("/WEB-INF/ElogClient.jsp").forward(request, response);

    }


    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    public void init(ServletConfig config) throws ServletException {

        super.init(config);
        // Reads the ElogConfiguration from the servlet context attribute named configuration; the
        // field is static, so every instance sees the value from the latest init, and it is null
        // when no such attribute exists.
        configuration = (ElogConfiguration) config.getServletContext().getAttribute("configuration");

    }



}
