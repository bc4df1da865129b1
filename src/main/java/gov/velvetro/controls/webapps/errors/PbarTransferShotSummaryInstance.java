package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.daq.datasource.SavedDataSource;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This subclass of the SavedDataSummaryInstance class is intended to display
 * the Pbar shot summary events.
 * </p>
 * 
 * @see SavedDataSummary
 */
class PbarTransferShotSummaryInstance extends SavedDataSummaryInstance
{
    /**
     * Constructs a shot summary servlet for the Pbar shot events.
     * 
     * @param servlet
     *            servlet requesting this class.
     * @param request
     *            object the submitted to the http server.
     * @param response
     *            object that will be returned to the http server.
     */
    public PbarTransferShotSummaryInstance(HttpServlet servlet, HttpServletRequest request,
            HttpServletResponse response)
    {
        super(servlet, request, response);
        title = "Pbar Transfer Shot Summary List";
    }

    @Override
    public SavedDataSource fileToSavedDataSource(String fileName)
    {
        // Unlike the other summaries, no fixed underscore position is checked here.
        if (!fileName.toLowerCase().endsWith("html"))
            return null;
        try
        {
            // "_" and "." both split the name, and the third token is parsed. For example,
            // "pbar_transfer_88.html" gives 88. A failure is logged and yields null.
            StringTokenizer st = new StringTokenizer(fileName, "_.");
            st.nextToken();
            st.nextToken();
            return new SavedDataSource(Integer.parseInt(st.nextToken()));
        } catch (Exception e)
        {
            System.out.println("fileToSavedDataSource: exception = " + e);
        }
        return null;
    }
}
