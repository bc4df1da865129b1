package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** This servlet provides a data stream in response to a 
 *  request for DataLogger data.
 *  The return is tab separated text with a column group for each requested device.
 *  For example a request might be of the form:
 *    D44SimpleLogger?t0=121312312312&t1=42138462384&devs=item1;item2;item3;item4
 */
public class D44SimpleLogger extends HttpServlet
{
transient	Logger		log;
static boolean		classBugs = true;
			long	t0, t1;
			String	devices, loggerNode;
			String	event = null;
private DaqJob			logJob = null;
StringTokenizer		st;
DaqUser				user		= null;
			
    /** Constructor;
      * sets up the logger
     */
	public D44SimpleLogger()
	{
		pt("D44SimpleLogger instantiate ... ");
		log = Logger.getLogger("D44Servlet");
	}
	
    /** Cleans up for a new job.
      *	Cancels the previous job if it is still running.
     */
	private void clean()
	{
		if (logJob == null) { pt("no job."); return; }
		try {
			if (logJob.stillExists()) {
				logJob.cancel(1);
				logJob.waitForCompletion();
				logJob = null;
			}
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

    /**	Servlet Service method.
      *	Reads inputs from an HTTP Get string, runs an Acquire job retrieving data from a DataLogger
      *	and subsequentally writes the results to an HTTP response.
      */
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
	{
		pt("get req = "+request.toString());
		try {
			clean();
			t0		= Long.parseLong(request.getParameter("t0"));
			t1		= Long.parseLong(request.getParameter("t1"));
			devices		= request.getParameter("devs");
			loggerNode	= request.getParameter("node");
			event		= request.getParameter("event");
			
			pt("devs = '"+devices+"' event='"+event+"'");
			pt("t0="+t0+" t1="+t1+" node="+loggerNode);
			
			st = new StringTokenizer(devices, ";,");
			int		nDevs = st.countTokens();
			if (nDevs <= 0) {
				pt("no devices specified ... ");
				response.sendError(HttpServletResponse.SC_NO_CONTENT);
				return;
			}
			
			String				ds_separater	= "	";
			
			Object				dio				= new Object();
			String[]			devArray		= new String[nDevs];
			LinkedList ll[]						= new LinkedList[nDevs];	// for results
			DLPServletDisposition dd[]			= new DLPServletDisposition[nDevs];
			DelegatingCallbackDisposition hd[]	= new DelegatingCallbackDisposition[nDevs];
			DataLoggerPlotRequest plotReq[] 	= new DataLoggerPlotRequest[nDevs];
			
			LoggerRetrievalEvent myEvent = new LoggerRetrievalEvent(
				new Date(t0), new Date(t1), false, 0, 0, 0, -1, event);
			
			DelegatingCallbackDisposition filler = new DelegatingCallbackDisposition(null);
			DataLoggerRetrievalItem drItem = new DataLoggerRetrievalItem();
			
			for (int x = 0; st.hasMoreTokens(); x++) {
				// repeated for each input device, load all dev names needed
				//							for passing to DLP retrieval routine
				devArray[x]	= st.nextToken();
				ll[x]		= new LinkedList();
				
				dd[x] = new DLPServletDisposition(ll[x], ds_separater, dio, t0);
				
				hd[x] = new DelegatingCallbackDisposition(dd[x]);
				plotReq[x] = new DataLoggerPlotRequest(devArray[x], hd[x]);
				drItem.add(plotReq[x]);
				
				if (classBugs)
					pt("devArray["+x+"] = "+devArray[x]);
			}
			
			DataLoggerSource source = null;
			try {
				source = new DataLoggerSource(Integer.parseInt(loggerNode));
				pt("node id = "+loggerNode);
			}
			catch (Exception e) {
				pt("loggerNode = "+loggerNode);
				source = new DataLoggerSource(loggerNode);
				}
			
			if (user == null) user = new DaqUser("d44SimpleServlet");
			
			logJob = new DaqJob(source, filler, drItem, myEvent, user, new DaqJobControl(null, null, null, true));
			logJob.start();
			logJob.waitForCompletion();
			
			// send info back to client
			response.setContentType("text/plain");
			OutputStream os = response.getOutputStream();
			os.write(("Start time: " + format.format(new Date(t0)) + "\n").getBytes());
			
			processTextOutput(os, devArray, ll);
		}
		catch (Exception ex) { ex.printStackTrace();
			try { response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED); } catch (Exception ie) { ie.printStackTrace(); }
		}
	}
	
    /**	Use doGet instead.
      *	Standard HTML form POST method; calls doGet(request, response)
      *	@param	request		HTTP arguments
      *	@param	response	HTTP response
      */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)			{ doGet(request, response); }
	
	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss (SSS)");
	
    /** Writes the collected results as tab separated text and closes the stream
      * @param os	An output stream
      * @param devArray	String array of size n
      * @param ll		linked list of size n
      */
	private void processTextOutput(OutputStream os, String[] devArray, LinkedList[] ll)
	{
		try {
			String firstLine = "";
			String line = "";
			
			for (int x = 0; x < devArray.length; x++)
				firstLine += "Time\t" + devArray[x] + "\t";
				os.write((firstLine + "\n").getBytes());
				
				boolean listsWithDataRemaining = true;
				
				while (listsWithDataRemaining) {
					listsWithDataRemaining = false;
					for (int x = 0; x < ll.length; x++) {
					if (ll[x].size() > 0) {
						listsWithDataRemaining = true;
						line += ll[x].pop();
					}
					
					line += "	";
				}
				os.write((line + "\n").getBytes());
				line = "";
			}
			os.close();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	
    static void pt(String s) { if (classBugs)  System.out.println("	SimpleLogger: "+s); }
}
