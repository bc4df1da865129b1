/*
 * Answers a scalar-data POST over several calls within one HTTP session. The first call of a new
 * session parses the XML body, starts a DataThread to collect the data in the background, waits up
 * to ten seconds for it to signal, and stores the thread in the session under "thread". Every call
 * then checks that thread. When it is finished, the call writes the reply and invalidates the
 * session; otherwise it writes a "progress" element with the current step. The request's "zip"
 * attribute decides whether the output is gzip-compressed.
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ScalarsAPIWithSessions extends ScalarsAPI
{
 /**
  * Runs one request off the servlet thread; the servlet polls getCompleted and getProgress and
  * takes getResult once completed is true.
  */
 private static class DataThread extends Thread
 {
  private Element req;
  private Element resp;
  private Logger log;
  private ServletContext sc;
  private SDAScalarsCommons getter;
  private DaqUser user;
  private int max;
  private Object toNotify;
  private DataThread(Element req, Logger log,  ServletContext sc, DaqUser user, int max, Object toNotify)
  {
   this.req = req;
   this.log = log;
   this.sc = sc;
   this.user = user;
   this.max = max;
   this.toNotify = toNotify;
   getter = new SDAScalarsCommons();
  }
  private String progress = null;
  public String getProgress()
  {
   // Prefers the collector's own progress text, then this thread's step text, then a default for a
   // thread that has not begun run.
   String p = getter.getProgress();
   if(p != null) return p;
   if(progress != null) return progress;
   return "Not started yet";
  }
  public boolean getCompleted()
  {
   return completed;
  }
  private boolean completed = false;
  public void run()
  {
   progress = "Convert data to standart request";
   // The root must be named "request" with type exactly "One request - One reply"; otherwise the
   // thread completes with no reply, and the servlet sends a "missing" element.
   if(!"request".equals(req.getName()) || !"One request - One reply".equals(req.getAttributeValue("type")))
   {
    progress = "XML format of request is not correct";
    completed = true;
    return;
   }
   long start2 = System.currentTimeMillis();
   Element real = null;
   // The flag is read before substitution and set again on the substituted element, so the
   // servlet's later zip check sees the client's choice.
   boolean zip = "true".equals(req.getAttributeValue("zip"));
   try
   {
    req = substituteRequest(req);
   }
   catch(Exception exx)
   {
    progress = "XML format of request is not correct";
    completed = true;
	System.err.println(progress);					  
    // This return, and the ones below, skip the notify at the end, so the first POST waits its
    // full ten seconds.
    return;
   }
   if(zip) req.setAttribute("zip", "true");
			   
   log.fine("API DataThread: Time to substitute request "+(System.currentTimeMillis()-start2));
   progress = "collect data";
   long start = System.currentTimeMillis();
   try
   {
    // A clone is passed so that req keeps its own children for the move into the reply below.
    resp = getter.collectDataDeviceWide((Element)req.clone(),  sc, max, user, log);
   }
   catch(IOException ioe)
   {
    completed = true;
    resp = null;
    return;
   }
   log.fine("API DataThread: Time to collect data "+(System.currentTimeMillis()-start));
   long startC = System.currentTimeMillis();	
			   progress = "Convert data to return format";
   SDAScalarsCommons.expandCashDevicesAndErrors(resp, log);
			   resp.setName("reply");
			   log.fine("DataThread: time to expand "+(System.currentTimeMillis()-startC));
			   // move every non-collection child of the request into the reply
			   for(Iterator iter = req.getChildren().iterator();iter.hasNext();)
			   {
				   // Each child is detached with iter.remove before addContent, because a JDOM
				   // element can have only one parent.
				   Element err = (Element)iter.next();
				   if(err.getName().equals("collection")) continue;
				   iter.remove();
				   resp.addContent(err);
			   }
			   completed = true;
			   // Wakes the servlet's wait early; completed is already true, so that first POST can
			   // return the finished reply.
			   synchronized(toNotify) { toNotify.notify(); }
  }
  public Element getResult()
  {
   // The reply stays hidden until run has set completed.
   return completed? resp: null;
  }
		  
  public Element getRequest()
  {
   return req;
  }
	}
 protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
 {
  SAXBuilder blder;
  XMLOutputter xout;
  try
  {
   blder = new SAXBuilder();
   // External entities are switched off, so parsing does not fetch outside content.
   blder.setFeature("http://xml.org/sax/features/external-general-entities", false);
   blder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
   xout = new XMLOutputter();
   DataThread dt;
   HttpSession session = request.getSession(true);
   InputStream gzip = request.getInputStream();
   Object toWait = new Object();
   // Only a new session reads the body; later POSTs in the same session reuse the stored thread
   // and leave their bodies unread.
   if ( session.isNew() ) 
	   {
		Document doc =  blder.build( gzip );
		try { gzip.close(); } catch(Exception exc) {}				  
		// The DAQ user is built from the context path without its leading slash and the client's
		// host name.
		dt = new DataThread(doc.getRootElement(), log, getServletContext(),  DaqWho.getWebAppDaqUser(request.getContextPath().substring(1), clientHostName(request)), max, toWait);
		dt.start();
		try
		{
		   synchronized(toWait)
		   {
					// Waits at most 10000 ms and returns sooner on notify; any interruption is
					// swallowed.
					toWait.wait(10000);
		   }
		  }
		  catch(Exception e){}
		  session.setAttribute("thread", dt);
   }
   dt = (DataThread)session.getAttribute("thread");
   Element root;
   boolean done = dt.getCompleted();
   if(done) 
   {
	root = dt.getResult();
	response.setBufferSize(1024*128);
   }   
   else
   {
	root = new Element("progress");
	root.setText(dt.getProgress());
   }
   // Null here means the thread finished without a reply.
   if(root == null) root = new Element("missing");
   if("true".equals(dt.getRequest().getAttributeValue("zip")))    
    response.setContentType("application/x-gzip");
   else
    response.setContentType("text/xml");
			 
   OutputStream ros =  response.getOutputStream();
   OutputStream os = "true".equals(dt.getRequest().getAttributeValue("zip")) ? new GZIPOutputStream(ros): ros;
   try
   {
    xout.output(root, os);
    os.flush();
    response.flushBuffer();
   }
   catch(Exception exc) { exc.printStackTrace(); }																 														 
   os.close(); root = null; os = null; ros = null;
   // The session is dropped only after a finished reply has been sent, so the next POST starts a
   // new request; a progress reply keeps the session.
   if(done) session.invalidate();
  }
  catch(Exception e)
   {
    log.log(Level.SEVERE, "during POST", e);
    throw new ServletException(e);
   }
   blder = null; xout = null;
 }
}
