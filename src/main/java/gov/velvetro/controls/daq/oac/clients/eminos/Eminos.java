package gov.velvetro.controls.daq.oac.clients.eminos;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import org.apache.xmlrpc.WebServer;

/**
 * On download completion this client serves an XML-RPC interface on port 8100.
 */
public class Eminos extends OpenAccessClientStub{

	// Static values.
	// ==============
	static boolean classBugs=false;
	static int numReportStatistics=0;
	static int numDownloadComplete=0;

	/**
	 * Set by every constructor, so it holds the last instance built.
	 */
	static Eminos thisClient=null;    // Instance of THIS client
	OpenAccessClientLog clientLog;
	static WebServer server;

	public Eminos(OpenAccessClient client){
		super(client);
		thisClient		= this;
		clientLog		= getClientLogFile();
	} 

	//
	// Return an instance of this client's stub...
	public static Eminos getEminos(){return new Eminos(OpenAccessHost.getClient("EMINOS"));}

	//
	@Override
	synchronized public void clientDownloadComplete(boolean isDatabaseDownload){
		// This runs on every download completion. server refers only to the WebServer created
		// last, and clientTermination shuts down only that one.
		numDownloadComplete++;

		try
		{
			int port = 8100;
			server = new WebServer(port);
			// The "$default" name routes calls whose method prefix matches no other registered
			// handler.
			server.addHandler("$default", new MinosXmlRpcHandler());
			server.start();
			System.out.println("EMINOS XML-RPC interface available on port " + port);
		}
		catch (Exception e)
		{
			// A failure, such as the port being busy, is only printed, and the client goes on
			// without the interface.
			System.out.println(e);
		}
	}

	@Override
	synchronized public void clientTermination()
	{
		// server is still null if no download has completed.
		if (server != null)
		{
			server.shutdown();
		}
	}

	/**
	 * Set the value of the class verbose flag.
    //
    //  @param onOff value to set.
	 * @param onOff 
	 */
	public static void setClassBugs(boolean onOff){
		classBugs=onOff;
	}

	/**
    Get the value of the class verbose flag.
    //
    //  @return The current value.
	 * @return boolean
	 */
	public static boolean isClassBugs(){return classBugs;}


	/**
    Return the list of Minos jobs.
    //
    //  @param empty passed on to the job list.
    //  @param details if true dump out the details of each job.
    //  @return a String containing the data.
	 * @param ping
	 * @param clock
	 * @param periodic
	 * @param empty
	 * @param entries
	 * @param stats
	 * @param troubles
	 * @param details
	 * @return String
	 */
	public static String dumpPools
	(
	    boolean ping, boolean clock,
	    boolean periodic, boolean empty, boolean entries,
	    boolean stats, boolean troubles,
	    boolean details
	    ) 
	{
		// Only details and empty are used. The other flags are ignored.
		return MinosJob.showJobList(details, empty);
	}

	/**
    Return a String describing the statistical information kept by the class.
    //
    //  @return a String describing the statistical information in the class.
	 * @return String
	 */
	public static String reportStatistics(){		
		numReportStatistics++;
		StringBuffer buf = new StringBuffer();
		buf.append("\r\nOpenAccessClientStub Eminos:");
		if(numDownloadComplete!=0)buf.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
		// Always printed, since the counter was incremented just above.
		if(numReportStatistics!=0)buf.append("\r\n\tnumReportStatistics: "+numReportStatistics);

		return buf.toString();
	}
}
