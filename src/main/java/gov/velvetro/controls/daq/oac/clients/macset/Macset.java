/*
 * Client stub for MACSET that starts an ACNET replier and a UDP listener when built. The listener
 * hands each received datagram to a MacsetAcnet together with the current instance. Static
 * counters track download completions and statistics reports, which reportStatistics and dumpPools
 * render as CRLF-separated text.
 */
package gov.velvetro.controls.daq.oac.clients.macset;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.DbServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;

public class Macset extends OpenAccessClientStub implements DbServer.Constants {
	private static boolean classBugs = false;
	private static int numReportStatistics = 0;
	private static java.util.Date lastClearedStatistics = null;
	private static int numDownloadComplete = 0;
	private static int numPacketsIn;

	
	/**
	 * The last constructed instance is passed to every MacsetAcnet built for an incoming packet.
	 */
	private static Macset thisClient = null;
	  	  
	public Macset(OpenAccessClient client) {
		super(client);
		thisClient=this;
		new MacsetAcnetReplier(this);
		// The socket is bound in the thread's field initializer, so a bind failure is thrown here,
		// printed, and leaves this client without a listener.
		try {
			new PacketReadThread().start();
		} catch (Exception ex)
		 {
			 ex.printStackTrace();
		 }
	}

	  public static Macset getMacset() {
	    return new Macset(OpenAccessHost.getClient("MACSET"));
	  }


	  public void clientDownloadComplete(boolean complete)
	  {
	      // Counts every call, whatever the value of complete.
	      numDownloadComplete++;
	      if (classBugs)
	      {
	          System.out.println(
	              "clientDownloadComplete");
	      }
	  }


	  public void update(DataEvent event,
	      DataEvent event1)
	  {
	  }
	  
	  
	  public static void setClassBugs(boolean newValue)
	  {
	      classBugs = newValue;
	  }

	  
	  public static boolean isClassBugs()
	  {
	      return classBugs;
	  }

	  
	  public static String dumpPools(boolean flag1, boolean flag2, boolean flag3,
	                                 boolean flag4, boolean listEntries, boolean displayClient,
	                                 boolean flag7, boolean details)
	  {
	      StringBuffer buf = new StringBuffer();
	      buf.append("OpenAccessClient Macset[entries][details][stats]:");


	      if (displayClient)
	      {
	          buf.append("\r\n" +reportStatistics());
	      }
	      // Entries are listed only after an instance has been constructed.
	      if ((listEntries) && (null!= thisClient))
	      {
	         buf.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
	      }

	      buf.append("\r\n");
	      return buf.toString();
	  }

	  public static String reportStatistics()
	  {
	      // The counter is raised before the text is built, so the first report already shows
	      // numReportStatistics: 1.
	      numReportStatistics++;

	      StringBuffer buf = new StringBuffer();

	      buf.append("\r\nOpenAccessClientStub Macset:");
	      // Each line appears only when its value is non-zero or non-null.
	      if (numDownloadComplete != 0)
	    	  buf.append("\r\n\tnumDownloadComplete: "+ numDownloadComplete);
	      if(lastClearedStatistics != null)
	          buf.append("\r\n\tlastClearedStatistics: "+  lastClearedStatistics);
	      if(numReportStatistics != 0)
	    	  buf.append("\r\n\tnumReportStatistics: "+ numReportStatistics);
	      return buf.toString();
	      }

	  

		  /**
		   * Resets the download counter and records when statistics were cleared.
		   */


	  public static  void clearStatistics()
	  	         {

	      // numReportStatistics is not reset here.
	      lastClearedStatistics =   new Date();
	      numDownloadComplete = 0;  
	  	          }
	  
	/*
	 * This handles UDPs
	 */
	private class PacketReadThread extends Thread
	  {
	    /**
	     * This initializer runs when the thread object is created, binding UDP port 4355 before
	     * start is called.
	     */
	    private DatagramSocket socket = new DatagramSocket(MacsetPort);    //open socket inside
	    private DatagramPacket packet; 						//packet received in the loop
	    private MacsetAcnet macnet;
	    private byte[] dataBuffer;
	    private final static int PACKET_SIZE = 2048;
	    private final static int MacsetPort = 4355;
	    
		public PacketReadThread() throws SocketException {
	      }

	      //this is the input listener loop
	      //run as a separate thread
	      public void run()
	      {
	        try
	        {
	              for(;;)
	              {
	                    // A fresh buffer per packet means the MacsetAcnet built for one packet
	                    // never sees its bytes overwritten by the next receive.
	                    dataBuffer = new byte[PACKET_SIZE];

	                    packet = new DatagramPacket(dataBuffer, dataBuffer.length);
	                    socket.receive(packet);
	                    numPacketsIn++;
	                    // The null arguments and the false flag are fixed for every packet.
	                    macnet = new MacsetAcnet(socket, packet, null, null, thisClient, false);
	                    //let macnet do the work

	                    try {
	            		// run is called directly, not started, so packets are handled one at a
	            		// time and the next receive waits until this one returns.
	            		macnet.run();}
	                    catch (Exception e) {
	                    	e.printStackTrace();
	                    }
	              }
		  } catch(Exception e) {
			  e.printStackTrace();
		  }
		  
	      }

	  }
	  

}
