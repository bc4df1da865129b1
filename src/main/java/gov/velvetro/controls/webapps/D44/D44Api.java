/*
 * Answers POSTed XML requests for DataLogger data by checking the request, running one acquisition
 * job and streaming the results back as XML, gzip-compressed when the root's zip attribute is
 * "true". doPost parses the body with the shared SAXBuilder and rejects any malformed or
 * incomplete request with 417. It then writes the reply header itself and adds one plot request
 * per index of the device range to a single retrieval item for a single DaqJob. Data goes out
 * through PlotToXMLStream on a single-thread executor, and the closing tags are queued on that
 * same executor so they follow the data. Static counters gather request timings across all
 * requests.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** This servlet provides a data stream in response to a 
 *  request for DataLogger data in XML.
 *  The request is an XML document of type "D44" with start_time, stop_time, device and node entries like:
 *   <req type="D44" zip="false">
 *	<start_time>milliseconds</start_time>
 *	<stop_time>milliseconds</stop_time>
 *	<device name="A:BPMS[10:20]" />
 *	<node name="" event="" />		event may be omitted
 *   </req>
 *
 *   The reply decorates the returned data with the request information:
 *   <reply><device name="A:BPMS[10:20]" node="" start_time="" stop_time="">
 *	...				data written by PlotToXMLStream
 *   </device></reply>
 *
 *   NOTE -errored or null request gives a 417 error code.
 *
 *   <p> Properties from the gov.velvetro.controls.webapps.D44.dlpServlet resource bundle
 *   <ul>
 *   	<li>DAEUser</li>
 *   	<li>DAEngine</li>
 *   	<li>verbose - logs each request when "true"</li>
 *   </ul>
 */
public class D44Api  extends HttpServlet
{
    /*
     * request statistics:
     *     stat0 = n requests
     * 	   stat1 = total request time
     * 	   stat2 = longest request
     */

    private transient SAXBuilder			builder = null;
    /**
     * Shared by all request threads; set up once in init and cleared in destroy.
     */
    private transient org.jdom.output.XMLOutputter	xmlout = null;
    private transient Logger				log;
    private String      				DAEUser = null;
    private String      				DAEngine = null;
    private Pattern					sePattern = null;
		

    /** overrides HttpServlet; creates transient storage required for the service method
     */
    @Override
	public void init(ServletConfig config) throws ServletException
    {
	super.init(config);

	builder = new SAXBuilder();
	// Every external entity or DTD reference resolves to empty content, so parsing never fetches
	// anything a request document points to.
	builder.setEntityResolver(new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	});

	xmlout = new org.jdom.output.XMLOutputter();
	xmlout.setIndent(true);
	xmlout.setIndentSize(4);
	xmlout.setNewlines(true);

	// Matches the whole trimmed name, for example "A:BPMS[10:20]" gives base "A:BPMS", start 10
	// and end 20; the part after the colon may hold one to six word characters.
	sePattern = Pattern.compile("^([a-zA-Z]:\\w{1,6})\\[(\\d+):(\\d+)\\]");
	log = Logger.getLogger("gov.velvetro.controls.webapps.D44.api");

	try {
		// The keys are read in order, so a missing DAEUser throws before DAEngine and verbose are
		// read, and those fields keep their defaults.
		ResourceBundle props = ResourceBundle.getBundle("gov.velvetro.controls.webapps.D44.dlpServlet");
            DAEUser = props.getString("DAEUser");
            DAEngine = props.getString("DAEngine");
            String v = props.getString("verbose");
			verbose = v != null && "true".equalsIgnoreCase(v);
	} catch (MissingResourceException e) {
		log.log(Level.SEVERE,"D44APIServlet exception in reading properties: ",e);
	}

	log.info("D44 API servlet created");
    }

    /** Releases the transient storage created by init.
     */
    @Override
	public void destroy()
    {
	sePattern=null;builder=null;xmlout=null;log=null;
    }
    
    /** overrides HttpServlet
     *	GET is not supported; answers with 501.
     */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws javax.servlet.ServletException, IOException
    {
	response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
    }

    private static volatile  long[] stat = {0,0,0};
    private static volatile boolean verbose = false;
    private static  int reqCounter = 0;
    
    /** This is the main method for the servlet
     *	It turns the XML request into a DataLogger JOB request
     *	and streams the results as XML into the output stream.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws javax.servlet.ServletException, IOException
    {
	long t = System.currentTimeMillis();
      
	ServletContext sc = getServletContext();
	long now = System.currentTimeMillis();

	Document reqDoc = null;
	try {
	    // SAXBuilder is one instance shared by concurrent requests, so each parse holds its lock.
	    synchronized (builder) {
	        reqDoc = builder.build(request.getInputStream());
	    }
	} catch (Exception e) {
	    log.info("error -1");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
	    return;
	}
	Element root = reqDoc.getRootElement();

	// The type attribute must be exactly "D44"; a missing attribute yields null and is rejected
	// too.
	if (!"D44".equals(root.getAttributeValue("type"))) {
		log.info("error 0");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
		return;
	}
	if (root.getChild("start_time") == null) {
		log.info("error 1");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
	    return;}
	if (root.getChild("stop_time") == null) {
		log.info("error 2");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
		return;}
	if (root.getChild("device") == null) {
		log.info("error 3");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
	    return;}
	if (root.getChild("node") == null) {
		log.info("error 4");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
		return;}

	String devname = root.getChild("device").getAttributeValue("name");		// required
	if (devname == null) {
		log.info("error 5");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
	    return;}
	devname = devname.trim();
	String fullDevName = devname;
	
	// Without an index range both stay at -1, and the request loop below then runs exactly once.
	int startI = -1;
	int endI = -1;
	boolean hasIndices = false;
	Matcher m = sePattern.matcher(devname);
	if (m.matches()) {
	    devname  = m.group(1);
	    startI   = Integer.parseInt(m.group(2));
	    endI     = Integer.parseInt(m.group(3));
	    hasIndices = true;
	}

	String destination = null;
	
	String	node = root.getChild("node").getAttributeValue("name");			// required
	if (node == null) {
		log.info("error 6");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
	    return;
	}

	final long startTS, stopTS;
	
	try {
	    // A missing number or non-numeric text throws NumberFormatException, which gives 417 like
	    // the other checks.
	    startTS	= Long.parseLong(root.getChild("start_time").getText().trim());		// required
	    stopTS		= Long.parseLong(root.getChild("stop_time").getText().trim());		// required
	} catch (Exception e) {
		log.info("error 7");
	    response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
	    return;
	}
	
	String event		= root.getChild("node").getAttributeValue("event");		// may be null
	    
	StringBuffer s = new StringBuffer(devname);
	s.append('[').append(startI).append(" : ").append(endI).append("] T1=");
	s.append(startTS).append(" T2=").append(stopTS);
	s.append(" from ").append(clientHostName(request)+" event " + event);
	s.append(" node=").append(node);
	if (verbose)
		log.info("request is: "+s.toString());

	Object  mutx1 = new Object();
	List threadpool = new ArrayList();
	List tid = new ArrayList();
	List uid = new ArrayList();
	// Set before anything is written, because the buffer size can only change while no content has
	// been written.
	response.setBufferSize(65536);
	PrintWriter g=null;

		boolean cmp = "true".equalsIgnoreCase(root.getAttributeValue("zip"));
		if(cmp){
	    		response.setContentType("application/x-gzip");
	    		g = new PrintWriter(new java.util.zip.GZIPOutputStream(response.getOutputStream()));
		}else{
	    		response.setContentType("text/xml");
	    		g = new PrintWriter(response.getOutputStream());
		}
		
		// The reply header echoes the request as given, so the client can match the data to its
		// request before any data arrives.
		g.println("<reply><device name=\"");
		if (hasIndices == false) {
			g.print(devname);
		} else {
			g.print(devname);
			g.print('[');
			g.print(startI);
			g.print(':');
			g.print(endI);
			g.print(']');
		}
		g.print("\" node=\"");
		g.print(node);
		g.print("\" start_time=\"");			
		g.print(Long.toString(startTS));
		g.print("\" stop_time=\"");			
		g.print(Long.toString(stopTS));
		g.println("\">");			
		// Pushes the header to the client at once, before the possibly long job starts.
		g.flush();response.flushBuffer();
	    
	    PrintWriter eachChannelWriter;
		int x = startI;
		DaqUser execID = null;

		String	dataDest = new DataLoggerSource(node).getName();
		// PlotToXMLStream and the closing task share this one-thread executor, so their writes
		// reach the stream in the order they were queued.
		ExecutorService es = Executors.newSingleThreadExecutor();
		final DataLoggerSource source = new DataLoggerSource(node);
		// The job's top-level disposition has no delegate; the data reaches the client through
		// cbw, which is attached to each plot request.
		DelegatingCallbackDisposition filler = new DelegatingCallbackDisposition(null);
		DataLoggerRetrievalItem drItem = new DataLoggerRetrievalItem();
		LoggerRetrievalEvent myEvent = new LoggerRetrievalEvent(
				new Date(startTS), new Date(stopTS), false, 0, 0, 0, -1, event);

	    eachChannelWriter = g;
	    PlotToXMLStream cb = new PlotToXMLStream(0, eachChannelWriter, startTS, stopTS, es);
	    DelegatingCallbackDisposition cbw = new DelegatingCallbackDisposition(cb);

		// one plot request per index in the requested range
		do {
			DataLoggerPlotRequest plotReq;
			if (hasIndices == false) {
				if( devname.indexOf("[0]") > -1)
					plotReq = new DataLoggerPlotRequest(devname.substring(0, devname.indexOf("[0]")), cbw);
				else
					plotReq = new DataLoggerPlotRequest(devname, cbw);
			} else {
				// Index 0 uses the bare name, so "A:X[0:2]" asks for "A:X", "A:X[1]" and "A:X[2]".
				if (x == 0)
					plotReq = new DataLoggerPlotRequest(devname, cbw);
				else
					plotReq = new DataLoggerPlotRequest(devname+'['+x+']', cbw);
			}
			drItem.add(plotReq);
		} while (++x <= endI);
		DaqJob logJob = null;
		try {
			// substring(1) removes the leading '/' of the context path.
			if (execID == null) execID = DaqWho.getWebAppDaqUser(request.getContextPath().substring(1), clientHostName(request));
			logJob = new DaqJob(source, filler, drItem, myEvent, execID, new DaqJobControl(null, null, null, true));
			logJob.start();
			// Blocks this request thread until the job ends; a failure is logged, and the reply is
			// still closed below.
			logJob.waitForCompletion();
		} catch (Exception e) {
			log.info("error 8 "+s.toString());
			e.printStackTrace();
		}
		// Marks the job as ended before the closing task is queued.
		cb.setJobEnded(true);
			PrintWriter finalG = g;
			try {
					// closing runs on the stream's executor, after the queued writes
					es.execute(new Runnable() {
						public void run() {
							finalG.write("</device>\n</reply>\n");
							finalG.close();
						}
					});
					// shutdown accepts no new tasks, and waiting until termination keeps doPost
					// from returning before the closing tags are written and the stream is closed.
					es.shutdown();
					es.awaitTermination(Long.MAX_VALUE,
									  java.util.concurrent.TimeUnit.SECONDS);
			} catch (Exception ee) {
					ee.printStackTrace();
			}
		
    	if (verbose) {
			log.info("end request "+s.toString()+"\ntime taken "+(System.currentTimeMillis() - t));
		}
		
		// now is reused here for the elapsed milliseconds of this request.
		now = System.currentTimeMillis()-t;
		
		stat[0]++;
		stat[1]+= now;
		if( now > stat[2]) stat[2] = now;
		// After 1000 requests the average and the maximum are logged and all three counters start
		// again from zero.
		if( stat[0] >= 1000) {
			log.info("Average request time: "+(.01*stat[1]/stat[0])+" seconds, longest was "+(.01*stat[2]));
			stat[0] = stat[1] = stat[2] = 0;
		}

		// debugging
		reqCounter++;
		// The counter is reset on its 101st increment, so System.gc runs once every 101 requests.
		if( reqCounter > 100) {
			reqCounter = 0;
			System.gc();
		}
    }
    
    /**
     * Starts from the list size and subtracts jobs that are finished: a flagged job that no longer
     * exists is counted out, waited on and unflagged, and an unflagged entry is counted out at
     * once. With flags {true,false,true}, where job 0 is gone and job 2 still runs, the result is
     * 3-1-1=1. If stillExists throws, that entry stays counted as live.
     */
    private int liveJobsCounter(List list, boolean[] doneFlags) {
    		int zCount = list.size();
    		for (int i = 0; i < list.size(); i++) {
    			DaqJob j = (DaqJob) list.get(i);
    			try {
    				if (doneFlags[i] && j.stillExists() == false) {
    					zCount--;
    					j.waitForCompletion();
    					doneFlags[i] = false;
    				} else if (doneFlags[i] == false)
    					zCount--;
    			} catch (Exception e) {} //swallows just in case
    		}
    		return zCount;
    }
    
    /**
     * list and idx run in parallel: the strings in list[i] are written with label idx.get(i). Each
     * sublist is emptied through the iterator as it is written, so a second call writes only
     * entries added after the first.
     */
    public void checkAllLists(PrintWriter pw, List list, List idx) throws IOException {
		for (int i = 0; i < list.size(); i++) {
			List lowerList = (List)list.get(i);
			if (lowerList.size() == 0) continue;
			StringBuffer b = new StringBuffer();
			for (Iterator ii = lowerList.iterator(); ii.hasNext();) {
				b.append("<value index=\"").append(idx.get(i));
				b.append("\" ts=\"").append((String)ii.next()).append("</value>\n");
				ii.remove();
			}
			pw.print(b.toString());
		}
	}
    
    /** returns a short description of this servlet.*/
	@Override
	public String getServletInfo()
    {
	return "XML in - XML out, Post only, API for remote acces for DataLogger Data";
    }

	/** looks up a usable hostname for the request, using proxy endpoint if specified
	 *  @return usable hostname
	 */
	public String clientHostName(HttpServletRequest request) {
		// The whole X-Forwarded-For header is used as given when present; otherwise the direct
		// peer address is used.
		String remoteAddress = request.getHeader("X-Forwarded-For");
		if (remoteAddress == null) {
			remoteAddress = request.getRemoteAddr();
		}
		try {
			// Reverse lookup of the name; if it fails, the address string is returned unchanged.
			remoteAddress = InetAddress.getByName(remoteAddress).getHostName();
		} catch (Exception e) {};
		return remoteAddress;
	}
}
