package gov.velvetro.controls.webapps.Elog.Servlets;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper whose committed state is a local flag instead of the wrapped response's state.
 */
public class ElogHttpServletResponse extends HttpServletResponseWrapper {

    private boolean isCommitted = false;

    /**
     * Constructor
     * 
     * @param response
     */
    public ElogHttpServletResponse(HttpServletResponse response) {
        super(response);
    }

    /**
     * isCommitted
     *
     * @return boolean - true or false
     */
    public boolean isCommitted() {
        return isCommitted;
    }

    /**
     * setIsCommitted
     * 
     * @param isCommitted
     */
    public void setIsCommitted(boolean isCommitted) {
        this.isCommitted = isCommitted;
    }

}
