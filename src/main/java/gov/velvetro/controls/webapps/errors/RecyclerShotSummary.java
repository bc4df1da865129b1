package gov.velvetro.controls.webapps.errors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This subclass of the SavedDataSummary class is intended to display the Recycler shot summary events.
 * </p>
 * 
 * @see SavedDataSummary
 */
public class RecyclerShotSummary extends SavedDataSummary
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Each request gets its own instance, which is handed the request, the response and this
     * servlet.
     */
    @Override
    public SavedDataSummaryInstance getRequestInstance(HttpServletRequest req, HttpServletResponse resp)
    {
        return new RecyclerShotSummaryInstance(this, req, resp);
    }
}
