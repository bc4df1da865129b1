package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.tools.comparators.StringArrayComparator;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** This servlet provides a data stream in response to a 
 *  request for DataLogger data.  The writing entities are created after initial analysis of the request;
 *  then one job (gov.velvetro.controls.daq.acquire.DaqJob) is started for each logger and event pair
 *  to collect this data.
 *  Upon receipt of the requested data, the job calls the disposition entity (PlotToStreamDisposition).
 *  This entity writes the returning info to a gzip compressed object stream on the connection.
 * 
 *  @see gov.velvetro.controls.daq.datasource.DataLoggerSource
 *  @see gov.velvetro.controls.daq.acquire.DaqJob
 * 
 *   <h1>Notes:</h1>
 *   The arguments are loggers, events and devices.
 *   The order of the arguments determines the order of the returned graphs.
 *   All devices with the same logger and event are retrieved by one job.
 * 
 * <ul>
 * 	<li>devices<br>
 * 	List of devices to be plotted; each device is paired with the logger
 * 	at the same position.</li>
 * 
 * 	<li>loggers<br>
 * 	List of dataloggers to obtain plot information from,
 * 	given by number or by name.</li>
 * 
 * 	<li>events<br>
 * 	Optional list, separated by "|", matched by position with the loggers.
 * 	"null", "undefined" or an empty name means no event.
 * 	Thus a set might be:
 * 	<br>loggers="L4 T4 T4 L4"  devices="A:LNG;A:LNG;K:LNR;B:LNG"
 * 	<br>events="BigEvent|null|BigEvent|EffectEvent"</li>
 * 
 * 	<li>start<br>milliseconds from epoch</li>
 * 	<li>finish<br>milliseconds from epoch</li>
 * 	<li><b>The lists of loggers and devices are delimited by spaces, commas or semicolons.</b></li>
 * </ul>
 * 
 * <h2>Response</h2>
 * <ul>
 * 	<li>a gzip compressed ObjectOutputStream filled by the PlotToStreamDisposition entities</li>
 * 	<li>a missing parameter gives a 400 error code</li>
 * </ul>
 * 
 */
public class DLPBinary extends HttpServlet {

	
	/** looks up a usable hostname for the request, using proxy endpoint if specified
	 *  @return usable hostname
	 */
	public String clientHostName(HttpServletRequest request) {
		String remoteAddress = request.getHeader("X-Forwarded-For");
		if (remoteAddress == null) {
			remoteAddress = request.getRemoteAddr();
		}
		try {
			remoteAddress = InetAddress.getByName(remoteAddress).getHostName();
		} catch (Exception e) {};
		return remoteAddress;
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException { 
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		ObjectOutputStream oos = null;
		List allJobs = new LinkedList();//my-job-list
		try {
			System.out.println("binary devices = "+request.getParameter("devices"));
			if (request.getParameter("start") == null ||
					request.getParameter("finish") == null ||
					request.getParameter("loggers") == null ||
					request.getParameter("devices") == null) {
				System.out.println("send bad_request code, return ... ");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
            }
		long d1 = Long.parseLong(request.getParameter("start"));
		long d2 = Long.parseLong(request.getParameter("finish"));
		StringTokenizer lgr = new StringTokenizer(request.getParameter("loggers"), " ,;");
		StringTokenizer dev = new StringTokenizer(request.getParameter("devices"), " ,;");
		String[] ev = request.getParameter("events") != null ? 
			request.getParameter("events").split("\\|", -1) : null;
		response.setContentType("application/octet-stream");
		response.setBufferSize(128);
		ServletOutputStream os = response.getOutputStream(); 
		GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(os);
		oos = new ObjectOutputStream(gz);
		
		int pm = 0;
		
		Map lgrEvtToDevRequests = new TreeMap(new StringArrayComparator());
		Map lgrEvtToDevDispostions = new TreeMap(new StringArrayComparator());
		
		DaqUser me = null;
		while (lgr.hasMoreTokens()) {
			String lgrName = lgr.nextToken();
			String evName = ev == null ? "null" : ev[pm];
			String[] hashKey = {lgrName, evName};
			DataLoggerRetrievalItem nives = (DataLoggerRetrievalItem) lgrEvtToDevRequests.get(hashKey);
			if (nives == null) {
				nives = new DataLoggerRetrievalItem();
				lgrEvtToDevRequests.put(hashKey, nives);
			}
			PlotToStreamDisposition ptsd = new PlotToStreamDisposition(pm++, oos);
			
			if (lgrEvtToDevDispostions.containsKey(hashKey) == false) lgrEvtToDevDispostions.put(hashKey, new ArrayList());
			((List)lgrEvtToDevDispostions.get(hashKey)).add(ptsd);
			
			GenericPlotDisposition gen = null;
			gen = new GenericPlotDisposition();
			gen.establishCallback(ptsd);
			nives.add(new DataLoggerPlotRequest(dev.nextToken(), gen));
		}
		
		for (Iterator i = lgrEvtToDevRequests.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			PlotToStreamDisposition ptsd = new PlotToStreamDisposition(-1, oos);
			GenericPlotDisposition gen = null;
			gen = new GenericPlotDisposition();
			gen.establishCallback(ptsd);
			
			String[] hashKey = (String[]) e.getKey();
			
			DataItem nives = (DataItem) e.getValue();
			String evName = hashKey[1];
			if (evName != null && (evName.trim().length() == 0 || "null".equalsIgnoreCase(evName) || "undefined".equalsIgnoreCase(evName)))
				evName = null;
			
			DataLoggerSource lgrSource = null;
			try {
				lgrSource = new DataLoggerSource(Integer.parseInt(hashKey[0]));
			} catch (Exception e2) {
				e2.printStackTrace();
				lgrSource = new DataLoggerSource(hashKey[0]);
			}
			
			LoggerRetrievalEvent logEvt = new LoggerRetrievalEvent(new Date(d1), new Date(d2), false, 0, 0, 0, -1, evName);
			
			DaqJob lcl = null;
			try {
				if (me == null) me = DaqWho.getWebAppDaqUser(request.getContextPath().substring(1), clientHostName(request));
				lcl = new DaqJob(lgrSource, gen, nives, logEvt, me, new DaqJobControl(null, null, null, true));
				ptsd.setMyJob(lcl);
				for (Iterator ii = ((List) lgrEvtToDevDispostions.get(e.getKey())).iterator(); ii.hasNext();) {
					((PlotToStreamDisposition)ii.next()).setMyJob(lcl);
					ii.remove();
				}
				lcl.start();
				lcl.waitForSetup();
				allJobs.add(lcl);
			} catch (Exception x) { x.printStackTrace(); }//swallow exceptions
		}} catch(Exception x) { x.printStackTrace(); }//swallow exceptions
		while (allJobs.size() > 0) {
			try {
				((DaqJob) allJobs.remove(0)).waitForCompletion();
			} catch (Exception xa) { xa.printStackTrace(); }//Swallow Exception
		}
		System.out.println("binary - All jobs completed!");
		if (oos != null) oos.close();
		System.out.println("binary - The Stream is closed!");
		
	}
	
}
