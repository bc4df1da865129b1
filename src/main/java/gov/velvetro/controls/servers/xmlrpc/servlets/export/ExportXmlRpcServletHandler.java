/*
 * Exposes export jobs over XML-RPC. startList creates an ExportJob and returns its id, stopList
 * tears down the job with that id, and getErrorInfo turns an error code into text. The status and
 * completed pages render the active and completed job lists as HTML. destroy() stops every active
 * job.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.export;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

public class ExportXmlRpcServletHandler extends XmlRpcServletHandler 
{

  public String XMLRPC_startList( String callbackUrl,
                                  String callbackMethodName,
                                  Vector deviceNames,
                                  String eventSpec
                                )
    throws Exception
  {
    // Any constructor failure, such as a job that will not start, propagates to the XML-RPC
    // caller.
    return new ExportJob(getXmlRpcServletRequest(), callbackUrl, callbackMethodName, deviceNames, eventSpec).getId();
  }
  
  public boolean XMLRPC_stopList( String id)
  {
    // Unknown ids, and ids already destroyed, are no longer in exportJobs, so they return false.
    ExportJob job = ExportJob.exportJobs.get(id);
    if (job != null) {
      job.destroy();
      return true;
    } else
      return false;
  }

  public Hashtable XMLRPC_getErrorInfo(int errorCode)
  {
    Hashtable errorInfo = new Hashtable();
    // A failing lookup ends the filling silently, leaving only the entries added before it,
    // possibly none.
    try {
      errorInfo.put("text", AcnetError.errorCodeToText(errorCode));
      errorInfo.put("numeric_text", AcnetError.errorCodeToNumericText(errorCode));
      errorInfo.put("verbose_text", AcnetError.errorCodeToVerboseText(errorCode));
    } catch (java.lang.Exception err) {
    }
    return errorInfo;
  }

//---------------------------------------------------------------------
  public void destroy()
  {
    System.out.println("ExportXmlRpcServletHandler: destroy");
    // iterate over a copy, ExportJob.destroy() removes the job from the map
    Iterator i = new ArrayList<ExportJob>(ExportJob.exportJobs.values()).iterator();
    while (i.hasNext()) {
      ExportJob job = (ExportJob) i.next();
      job.destroy();
    }
  }

//-----------------------------------------------------------------------
  public void status( ) throws java.io.IOException
  {
    // Output goes inside pre tags, so the job lists' line separators show as line breaks.
    ServletOutputStream stream = getXmlRpcServletRequest().getOutputStream();

    writeHeader(stream);
    stream.println("<pre>");
    stream.println(ExportJob.showJobList(getXmlRpcServletRequest()));
    stream.println("</pre>");
    writeFooter(stream);
  }

  public void completed( ) throws java.io.IOException
  {
    ServletOutputStream stream = getXmlRpcServletRequest().getOutputStream();

    writeHeader(stream);
    stream.println("<pre>");
    stream.println(ExportJob.showCompletedJobList(this.getXmlRpcServletRequest()));
    stream.println("</pre>");
    writeFooter(stream);
  }
}      // End of ExportXmlRpcServletHandler class
