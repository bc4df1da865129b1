package gov.velvetro.controls.webapps.errors;

import gov.velvetro.controls.daq.datasource.SavedDataSource;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This subclass of the SavedDataSummaryInstance class is intended to display
 * the Collider shot summary events.
 * </p>
 * 
 * @see SavedDataSummary
 */
class ColliderShotSummaryInstance extends SavedDataSummaryInstance
{
    /**
     * Constructs a shot summary servlet for the Collider shot events.
     * 
     * @param servlet
     *            servlet requesting this class.
     * @param request
     *            object the submitted to the http server.
     * @param response
     *            object that will be returned to the http server.
     */
    public ColliderShotSummaryInstance(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response)
    {
        super(servlet, request, response);
        title = "Collider Shot Summary List";
    }

    @Override
    public SavedDataSource fileToSavedDataSource(String fileName)
    {
        // Only names ending in "html" with an underscore at index 12 are accepted. Anything else
        // yields null.
        if (!fileName.toLowerCase().endsWith("html") || fileName.length() <= 12 || fileName.charAt(12) != '_')
            return null;
        try
        {
            // Both "_" and "." split the name, and the third token is parsed. For example,
            // "shot.summary_1234.html" gives 1234. A parse failure is logged and yields null.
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
