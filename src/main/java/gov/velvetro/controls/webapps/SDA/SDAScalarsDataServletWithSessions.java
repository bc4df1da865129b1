/*
 * Handles scalar requests as a polled job kept in an HTTP session. A new session's POST parses the
 * gzip body, starts a DataThread, and waits up to the configured timeout. The thread collects the
 * data with collectDataLimitedJobsAmount and then expands or converts it as the parent servlet
 * does. Each later POST on that session returns a "progress" element with the thread's status text
 * until the thread completes. It then returns the result and invalidates the session. Output is
 * gzip-compressed only when the request root has zip="true".
 */
package gov.velvetro.controls.webapps.SDA;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.tools.JDomPlus.SimpleSax2JdomBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

public class SDAScalarsDataServletWithSessions extends SDAScalarsDataServlet {
    /**
     * Runs one request's collection off the servlet thread; completed is set on every exit, with a
     * null result on failure.
     */
    private static class DataThread extends Thread {
        private DataThread(Element req, Logger log, ServletContext sc, DaqUser user, int max,Object toNotify) {
            this.req = req;
            this.log = log;
            this.sc = sc;
            this.user = user;
            this.max = max;
            this.toNotify = toNotify;
            getter = new SDAScalarsCommons();
        }
        /**
         * Reports the collector's own progress text while it has one, then the conversion, done or
         * not-started state.
         */
        public String getProgress() {
            String p;
            if((p=getter.getProgress()) != null) return p;
            if(converting) return "Convert data to final format";
            else if(completed) return "Done";
            else return "Not started yet";
        }
        public boolean getCompleted()   { return completed; }
        
        
        private Element req, resp;
        private boolean completed = false;
        private boolean converting = false;
        private Logger log;
        private ServletContext sc;
        private SDAScalarsCommons getter;
        private DaqUser user;
        private int max;
        private Object toNotify;
        public void run(){
            long start = System.currentTimeMillis();
            try{
               // A clone goes to the collector, so req keeps its children and its convert and zip
               // attributes for the steps below and for doPost.
               resp = getter.collectDataLimitedJobsAmount((Element)req.clone(),sc, max, user, log);
            }catch(IOException ioe){
                completed = true;
                resp = null;
                return;
            }
            log.fine("DataThread: Time to collect data" + (System.currentTimeMillis() -start));
            converting = true;
            long startC = System.currentTimeMillis();
            if(!"true".equals(req.getAttributeValue("convert"))) {
                SDAScalarsCommons.expandCashDevicesAndErrors(resp, log);
                resp.setName("reply");
                log.fine("DataThread: time to expand " + (System.currentTimeMillis() -startC));
                Iterator iter = req.getChildren().iterator();
                Element err;
                while(iter.hasNext()) {
                    if((err = (Element)iter.next()).getName().equals("collection")) continue;
                    iter.remove();
                    resp.addContent(err);
                }
            } else {
                try{
                    resp = convert(resp, sc);
                }catch(DataConversionException ioe){
                    completed = true;
                    resp = null;
                    return;
                }
                log.fine("DataThread: time to convert " + (System.currentTimeMillis() -startC));
            }
            completed = true;
            // Wakes the first request waiting on the same object in doPost.
            synchronized(toNotify) {
                toNotify.notify();
            }            
        }
        
        public Element getResult() {return completed ? resp:null;}
        
        public Element getRequest() { return req; }
        
    }
    
    
    
    long myTimeout = 5000;
    public void init(ServletConfig sc) throws ServletException {
        super.init(sc);
        // The init parameter is in seconds, so "30" gives a 30000 ms wait, replacing the 5000 ms
        // default.
        myTimeout = Long.parseLong(sc.getInitParameter("firstRequestTimeOut"))*1000;
    }
    
    private SimpleSax2JdomBuilder myBuilder = new SimpleSax2JdomBuilder();
    public void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ServletException {
        try{
            HttpSession session = req.getSession(true);
            InputStream gzip = new GZIPInputStream(req.getInputStream());
            Document doc = null;
            DataThread dt;
            Object toWait = new Object();
            // Only a new session's body is parsed; the bodies of later polls on that session are
            // not read.
            if(session.isNew()) {
                doc = myBuilder.build(gzip);
                try {gzip.close();} catch(Exception exc) {}
                String ch = clientHostName(req);
                dt = new DataThread(doc.getRootElement(),log,
                getServletContext(), DaqWho.getWebAppDaqUser(req.getContextPath().substring(1),ch),
                max, toWait);
                dt.start();
                session.setAttribute("thread",dt);
            }
            
            if(session.isNew()) {
                try{
                    // The wait ends when the thread notifies or after myTimeout ms, whichever
                    // comes first.
                    synchronized(toWait) {toWait.wait(myTimeout);}
                }catch(Exception e) {}
            }
            
            // On later polls, the thread comes from the session started by the first request.
            dt = (DataThread)session.getAttribute("thread");
            
            final Element root;
            if(dt.getCompleted()) {
                root = dt.getResult();
                resp.setBufferSize(131072);
                // Ending the session makes the client's next POST start a new session and a new
                // job.
                session.invalidate();
            } else {
                root = new Element("progress");
                root.setText(dt.getProgress());
            }
            if("true".equals(dt.getRequest().getAttributeValue("zip")))
            resp.setContentType("application/x-gzip");
            else resp.setContentType("text/xml");
            
            OutputStream ros = resp.getOutputStream();
            OutputStream os = "true".equals(dt.getRequest().getAttributeValue("zip")) ? new GZIPOutputStream(ros):ros;
            try {
                xmlout.output(root, os);
                os.flush();
                resp.flushBuffer();
            } catch(Exception exc) {};
            
            os.close();
            
            doc = null;
            dt = null;
            os = null;
            ros = null;
        }catch (Exception e) {
            log.log(Level.SEVERE, "during POST", e);
            throw new ServletException(e);
        }
    }
}
