/*
 * Exposes XML-RPC calls that each forward to a static operation on IRMJob. Start creates a job
 * from the current servlet request and returns its id, which stop and isAlive then take. The
 * scaling, device-info and audit calls look up data by device request string. The status and
 * completed pages write the active or finished job list inside a pre block.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.miniboone;

import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletHandler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletOutputStream;

public class IRMXmlRpcServletHandler extends XmlRpcServletHandler {

  public String XMLRPC_start(String deviceRequest, int period, String callbackURL, String methodName) throws Exception {
    // The returned job id is the handle that the client later passes to XMLRPC_stop and
    // XMLRPC_isAlive.
    return (new IRMJob(this.getXmlRpcServletRequest(), deviceRequest, period, callbackURL, methodName)).getJobId();
  }

  public int XMLRPC_stop(String jobId) {
    return IRMJob.stop(jobId);
  }

  public Hashtable<String,Object> XMLRPC_getScaling(String deviceRequestStr) {
    return IRMJob.getScalingData(deviceRequestStr);
  }

  public Hashtable<String,Object> XMLRPC_getDeviceInfo(String deviceRequestStr) {
    return IRMJob.getDeviceInfo(deviceRequestStr);
  }

  public Hashtable<String,Comparable> XMLRPC_getMostRecentAuditInfo(String deviceRequestStr) {
    return IRMJob.getMostRecentAuditInfo(deviceRequestStr);
  }

  public boolean XMLRPC_isAlive(String jobId) {
    return IRMJob.isAlive(jobId);
  }

  @Override
  public void destroy() {
  }

  @Override
  public void status() throws IOException {
    // The order header, "<pre>", list, "</pre>", footer matters: the DataOutputStream wraps this
    // same stream, so the job list lands inside the pre block.
    ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();
	writeHeader(out);
    out.println("<pre>");
    IRMJob.showActiveJobList(new DataOutputStream(out));
    out.println("</pre>");
	writeFooter(out);
  }

  public void completed() throws IOException {
    ServletOutputStream out = getXmlRpcServletRequest().getOutputStream();
	writeHeader(out);
    out.println("<pre>");
    IRMJob.showCompletedJobList(new DataOutputStream(out));
    out.println("</pre>");
	writeFooter(out);
  }

}
