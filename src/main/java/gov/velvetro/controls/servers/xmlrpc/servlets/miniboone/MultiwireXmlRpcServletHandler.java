/*
 * Exposes multiwire jobs to XML-RPC clients and as two HTML pages. start builds a MultiwireJob and
 * returns its id, stop and isAlive look the id up in the static job map, and status and completed
 * wrap the active or completed job list in a pre block between the servlet header and footer.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.miniboone;

import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletHandler;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class MultiwireXmlRpcServletHandler extends XmlRpcServletHandler {
	public String XMLRPC_start (
		String deviceName,
		String stateDeviceName,
		String callbackURL,
		String methodName
	)
		throws Exception
	{
		// Any failure building or starting the job propagates as an exception to the XML-RPC
		// caller.
		return new MultiwireJob(
			getXmlRpcServletRequest(), deviceName, stateDeviceName, callbackURL, methodName
		).getJobId();
	}
	
    /**
     * Passes through MultiwireJob.stop's codes: 0 on success, -1 for an id that is not active, -2
     * when stopping throws.
     */
    public int XMLRPC_stop (String jobId)
    {
        return MultiwireJob.stop(jobId);
    }
    
    public boolean XMLRPC_isAlive (String jobId)
    {
        return MultiwireJob.isAlive(jobId);
    }
    
    public void destroy ()
    {
    }
    
    public void status() throws java.io.IOException {
        ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();
        writeHeader(out);
        out.println("<pre>");
        MultiwireJob.showActiveJobList(new DataOutputStream(out));
        out.println("</pre>");
        writeFooter(out);
    }
    
    public void completed() throws java.io.IOException {
        ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();
        writeHeader(out);
        out.println("<pre>");
        MultiwireJob.showCompletedJobList(new DataOutputStream(out));
        out.println("</pre>");
        writeFooter(out);
    }
}
