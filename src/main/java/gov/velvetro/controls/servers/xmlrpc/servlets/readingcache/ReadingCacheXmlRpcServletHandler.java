/*
 * Exposes the reading cache over XML-RPC: startList creates a CacheJob and returns its id, while
 * getData and stopList look the job up by that id and throw "List id not found" when it is absent.
 * getErrorInfo turns a numeric error into three text forms through AcnetError, and status writes
 * only a header and a footer.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.readingcache;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletHandler;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletOutputStream;

public class ReadingCacheXmlRpcServletHandler extends XmlRpcServletHandler {
  public ReadingCacheXmlRpcServletHandler() {
    super();
  }

  public String XMLRPC_startList(@SuppressWarnings("rawtypes") Vector list, int refreshperiod) {
    // The id comes back even if the job failed to start; it is then unregistered, so later calls
    // with it throw.
    return new CacheJob(getXmlRpcServletRequest(), list, refreshperiod).getId();
  }

  public int XMLRPC_stopList(String listid) throws java.lang.Exception {
    int result = -1;
    CacheJob job = CacheJob.getJob(listid);
    if (job != null) {
      // The id stays in the registry until the job reports completion, so getData may still find
      // it after this returns 0.
      job.stop();
      result = 0;
    } else {
      throw new java.lang.Exception("List id not found");
    }
    return result;
  }

  public String XMLRPC_echo(String message) {
    return message + " - ReadingCache echo";
  }

  public Vector<Hashtable> XMLRPC_getData(String listid) throws java.lang.Exception {
    Vector<Hashtable> result = null;
    CacheJob job = CacheJob.getJob(listid);
    if (job != null) {
      result = job.getData();
    } else {
      throw new java.lang.Exception("List id not found");
    }
    return result;
  }

  public Hashtable XMLRPC_getErrorInfo(int error) {
    // A failing lookup is swallowed; the table keeps whatever entries were put before it and may
    // be empty.
    Hashtable result = new Hashtable();
    try {
      result.put("text", AcnetError.errorCodeToText(error));
      result.put("numeric_text", AcnetError.errorCodeToNumericText(error));
      result.put("verbose_text", AcnetError.errorCodeToVerboseText(error));
    } catch (java.lang.Exception ex) {}
    return result;
  }

  public void status() throws IOException {
    ServletOutputStream stream = getXmlRpcServletRequest().getOutputStream();
    writeHeader(stream);
    writeFooter(stream);
  }
}
