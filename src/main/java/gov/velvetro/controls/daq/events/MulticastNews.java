package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.service.proto.Dbnews;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/** <code>MulticastNews</code> implements a call-out interface
 * to be notified of DBNEWS multicast message events.
 * Its method <code>addDatabaseEditObserver()</code> can be used
 * to add a notification interface.  
 */
public class MulticastNews extends AcnetReplier implements AcceleratorMulticastObserver,Dbnews.Request.Receiver {
    /**
     * One monitor is shared by all instances; the DBNEWS socket is obtained through it.
     */
    static AcceleratorMulticastMonitor monitorThread=new AcceleratorMulticastMonitor();
    static boolean classBugs=false;
    private static boolean multicastThroughAcnet = false;
    private static AcnetConnection acnetConnection=null;

    static boolean initialized=false;

    static int numBadTypecode=0;
    static int numNotifyTypecode=0;
    static int numUpdate=0;
    static int numDBNews=0;
    static int numDBNewsDevices=0;
    static int numReportStatistics=0;

  /** <code>deviceDatabaseListObservers</code> is a List that contains
    * valid instances of <code>DeviceDatabaseListObserver</code> and
    * allows synchronous access.
	*
    */
    static List<DeviceDatabaseListObserver> deviceDatabaseListObservers
		=new LinkedList<DeviceDatabaseListObserver>();

    /**
     * 0 means no sequence number has been seen yet, so no gap check is made.
     */
    static int previousDbnewsProtocolSequenceNumber = 0;
    static String lastSequenceComplaint = null;
    static int numSequenceComplaint = 0;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means AA.
    */
	public static final int AA_MASK=0x0001;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means BC.
    */
	public static final int BC_MASK=0x0004;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means BS.
    */
	public static final int BS_MASK=0x0008;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means DA.
    */
	public static final int DA_MASK=0x0010;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means name.
    */
	public static final int NAME_MASK=0x0200;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means node.
    */
	public static final int NODE_MASK=0x0400;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means read node.
    */
	public static final int READ_MASK=0x0800;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means set node.
    */
	public static final int SET_MASK=0x1000;

  /** A bitwise mask to be used with <type>int<type> parameters; alias means VM.
    */
	public static final int VM_MASK=0x20000;

  /** A bitwise mask combining all database change masks except VM.
    */
	public static final int DB_CHANGE_MASKS=(AA_MASK|BC_MASK|BS_MASK|DA_MASK|NAME_MASK|NODE_MASK|READ_MASK|SET_MASK);

	/**
	 * Uses the connection given to setMulticastThroughAcnet, which is null until that call.
	 */
	public MulticastNews() {
		super( acnetConnection );
	}

	/** method <code>setMulticastThroughAcnet()</code> selects ACNET
		for delivery of multicast messages, using the given connection.
		@param acnetConnection connection to be used for internal implementation.
	*/
	public static void setMulticastThroughAcnet( AcnetConnection acnetConnection ) {
		// Must be called before initiateMulticastNews, or no ACNET instance is created at
		// initiation.
		MulticastNews.multicastThroughAcnet = true;
		MulticastNews.acnetConnection	= acnetConnection;
	}
   /** method <code>update()</code> method required by interface requirements;
     * implemented by protocol compiler
     <p>
     @param ds	data read
     @param dp	packet that had ds read in
     */
	public void update(DataInputStream ds,DatagramPacket dp) {
		// This method decodes nothing; it only prints. Device details reach observers through
		// handle().
		System.out.println("The protocol compiler has change our callbacks");
	}

    /**
     * Initiates news delivery first, so the monitor has registered an observer before the socket
     * is returned.
     */
    public static MulticastSocket getMulticastSocket() throws IOException {
        initiateMulticastNews();
        return monitorThread.getSocket();
    }

    /**
     * Runs only once. initialized is set even if registration throws, so a failure is not retried.
     */
    public synchronized static void initiateMulticastNews() {
        if ( !initialized ) {
        if(classBugs) System.out.println("initiateMulicastNews");
        try {
          monitorThread.addObserver(new MulticastNews(),2);
          // Created only when a connection was set; the instance is not kept.
          if ( acnetConnection != null ) new MulticastNews();
        }
        catch(IOException e) {
          e.printStackTrace();
          System.out.println("MulticastNews: unable to get DBNews multicast socket: exception = "+e);
        }
        initialized=true;
        }
    }

    public static void addDatabaseEditObserver(DeviceDatabaseListObserver obs) {
		if ( classBugs ) System.out.println("MulticastNews, addDatabaseEditObserver: "+obs);
		synchronized (deviceDatabaseListObservers) {
			deviceDatabaseListObservers.add(obs);
		}
    }

	public static void deleteDatabaseEditObserver(DeviceDatabaseListObserver obs) {
		synchronized (deviceDatabaseListObservers) {
			deviceDatabaseListObservers.remove(obs);
		}
	}

	/**
	 * Returns a copy, so callers can iterate over it without holding the lock.
	 */
	public static List<DeviceDatabaseListObserver> getObserverList() {
		synchronized (deviceDatabaseListObservers) {
			return new ArrayList<DeviceDatabaseListObserver>(deviceDatabaseListObservers);
		}
	}

	public AcnetReplier newAcnetRequest(AcnetConnection connection,AcnetHeader aHdr,byte[]bytes,int length,boolean ordered) {
		// Every request gets the fixed status -4594 in a single reply.
		connection.sendReply(aHdr,-4594,null,0,0,true);
		return new MulticastNews();
	}

   /** method <code>handle()</code> checks the sequence number of a
    * DBNEWS report and passes its device detail to all observers.
    <p>
    @param rpt Record having DBNEWS device detail
    */
    public void handle (Dbnews.Request.Report rpt) {
		// The sequence number is taken as unsigned 16 bits. A gap is only recorded, never refused:
		// for example, previous 5 and now 8 logs a complaint and the report is still delivered. A
		// value of 0 skips the check on both sides.
		int sequenceNumber = rpt.hdr.sequence & 0xFFFF;
		if ( previousDbnewsProtocolSequenceNumber!=0 && sequenceNumber != 0 &&
			sequenceNumber-previousDbnewsProtocolSequenceNumber != 1 ) {
			numSequenceComplaint++;
			lastSequenceComplaint	= "MulticastNews, sequenceNumber: "+sequenceNumber+", lastSequenceNumber: "+previousDbnewsProtocolSequenceNumber+", at: "+(new Date());
		}
		previousDbnewsProtocolSequenceNumber=sequenceNumber;

		if(classBugs) System.out.println("MulticastNews, hdr.version: "+rpt.hdr.version+", rpt.hdr.sequence: "+rpt.hdr.sequence);
		
		if(classBugs) System.out.println("MulticastNews, received "+rpt.info.length+" DBNEWS report(s)");
		if(classBugs) for(int i=0; i < rpt.info.length;i++)System.out.println("di="+rpt.info[i].di+" node="+Integer.toHexString(rpt.info[i].node));
		// Observers are called while the list lock is held. A callback must not add or delete
		// observers, because the iteration would then fail.
		synchronized (deviceDatabaseListObservers) {
			for (DeviceDatabaseListObserver obs : deviceDatabaseListObservers) {
				// An exception from one observer is logged and the remaining observers are still
				// notified.
				try {
					obs.deviceDatabaseListChange(rpt.info); // notify observers
				} catch (Exception e) {
					System.out.println("MulticastNews, deviceDatabaseListChange " + e);
					e.printStackTrace();
				}
			}
		}
    }

    public void newAcnetUSM(AcnetConnection connection, AcnetHeader aHdr, byte[]bytes, int length) {
    	if(classBugs) System.out.println("MulticastNews, aHdr: "+aHdr);
	    try {
	       // Unmarshalling dispatches to handle(). Any decode failure is logged and the message is
	       // dropped.
	       Dbnews.Request.unmarshal(new ByteArrayInputStream(bytes,0,length)).deliverTo(this);
	    }
    
    	catch(Exception e){
    		System.out.println("DbnewsProtocol message: " + e);
    		e.printStackTrace();
    	}

    }

	public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader aHdr) {}

	public static void setClassBugs( boolean onOff ) {
		classBugs	= onOff;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Only nonzero counters are listed. The ACNET mode is always shown.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer	sb	= new StringBuffer();
		sb.append("\r\nMulticastNews statistics:");
		sb.append("\r\n\tMulticastThroughACNET: "+multicastThroughAcnet);
		if (numBadTypecode != 0) sb.append("\r\n\tnumBadTypecode: "+numBadTypecode);
		if (numUpdate != 0) sb.append("\r\n\tnumUpdate: "+numUpdate);
		if (numDBNews != 0) sb.append("\r\n\tnumDBNews: "+numDBNews);
		if (numDBNewsDevices != 0) sb.append("\r\n\tnumDBNewsDevices: "+numDBNewsDevices);
		if (previousDbnewsProtocolSequenceNumber != 0) sb.append("\r\n\tpreviousDbnewsProtocolSequenceNumber: "+previousDbnewsProtocolSequenceNumber);
		if (lastSequenceComplaint != null) sb.append("\r\n\tlastSequenceComplaint: "+lastSequenceComplaint);
		if (numSequenceComplaint != 0) sb.append("\r\n\tnumSequenceComplaint: "+numSequenceComplaint);
		if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
}
