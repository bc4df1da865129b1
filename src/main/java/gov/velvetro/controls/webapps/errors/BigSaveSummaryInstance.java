package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.daq.datasource.SavedDataSource;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This subclass of the SavedDataSummary class is intended to display the Pbar
 * big save events.
 * </p>
 * 
 * @see SavedDataSummary
 */
class BigSaveSummaryInstance extends SavedDataSummaryInstance
{
    /**
     * Constructs a shot summary servlet for the Pbar big save events.
     * 
     * @param servlet
     *            servlet requesting this class.
     * @param request
     *            object the submitted to the http server.
     * @param response
     *            object that will be returned to the http server.
     */
    public BigSaveSummaryInstance(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response)
    {
        super(servlet, request, response);
        title = "Big Save Summary List";
    }

    @Override
    public SavedDataSource fileToSavedDataSource(String fileName)
    {
        // Only names ending in "html" with an underscore at index 14 are accepted. Anything else
        // yields null.
        if (!fileName.toLowerCase().endsWith("html") || fileName.length() <= 14 || fileName.charAt(14) != '_')
            return null;
        try
        {
            // The number is the token between the first and second underscores. A missing or
            // non-numeric token is logged and yields null.
            StringTokenizer st = new StringTokenizer(fileName, "_");
            st.nextToken();
            return new SavedDataSource(Integer.parseInt(st.nextToken()));
        } catch (Exception e)
        {
            System.out.println("fileToSavedDataSource: exception = " + e);
        }
        return null;
    }
}
