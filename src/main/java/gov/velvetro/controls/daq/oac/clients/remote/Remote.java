/*
 * Receives remote setting requests and applies them to devices whose entries sit in this client's
 * repository. The constructor records itself in the static thisClient, starts a thread that serves
 * UDP datagrams, then starts an XML-RPC web server whose handler works through the same static
 * client and counters. Each datagram is parsed into a RemoteData, and each device value is written
 * to the matching entry. Then one reply carrying the request token and a combined status goes back
 * to the sender. Static counters and last-packet fields are written by the thread and the handler
 * and read by reportStatistics and dumpPools.
 */
package gov.velvetro.controls.daq.oac.clients.remote;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Date;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpc;

public class Remote extends OpenAccessClientStub {
    
    static boolean classBugs = false;

    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    
    /**
     *  Statistics Variables
     */
    static int badRemotePacketLengthCount = 0;
    /**
     * Counts every datagram received, including ones that fail to parse.
     */
    static int remotePacketCount = 0;
    /**
     * Sum of device counts over parsed packets only, so it can exceed remoteSettingCompletedCount
     * when devices fail or are not found.
     */
    static int remoteSettingRequestCount = 0;
    static int remoteSettingCompletedCount = 0;
    /**
     * Bumped once per device index with no entry under property 13 or 12, by both the UDP thread
     * and the XML-RPC handler.
     */
    static int invalidDeviceIndexCount = 0;

    /*
     * These are saved for debugging.
     */
    static DatagramPacket lastPacket;
    static RemoteData lastRemoteData;
    static Exception lastRemoteSettingException = null;
    static int lastRemoteSettingError = 0;
    static int remoteSettingFailedCount = 0;
    
    /**
     *  The remote reading thread object.
     */
    RemoteReadingThread remoteThread;
    
    /**
     * Port for XMLRPC handler.
     */
    static final int RemoteXMLRPCPort = 4352;
    
    /**
     * Holds the most recently constructed instance; static so the reading thread, the handler and
     * the static dumpPools can reach its repository.
     */
    static Remote thisClient = null;
    
    
    public static Remote getRemote() {
        return new Remote(OpenAccessHost.getClient("REMOTE"));
    }

    public Remote(OpenAccessClient oac) {
        super(oac);

        // Must be assigned before the thread starts, because run() dereferences thisClient for
        // every device in a packet.
        thisClient = this;
        numStub++;
        
        // If the UDP port cannot be bound, remoteThread stays null and no datagram service runs,
        // but construction continues to the XML-RPC setup.
        try {
            if (classBugs)
                debugOut("Starting remote request thread");
            remoteThread = new RemoteReadingThread();
            remoteThread.start();
        }
        catch (SocketException e) {
            if (classBugs)
                debugOut("Error creating remote read thread");
        }

        // Any failure setting up the web server is only printed; the client is still constructed
        // and the UDP thread keeps running.
        try {
            // Use the Xerces SAX parser for XML-RPC.
            XmlRpc.setDriver("org.apache.xerces.parsers.SAXParser");
            
            // Create a simple WebServer listening on the XMLRPC port.
            WebServer server = new WebServer(RemoteXMLRPCPort);
           
            // Register the handler under the name "Remote".
            RemoteXMLRPCHandler handler = new RemoteXMLRPCHandler();
            server.addHandler("Remote", handler);
            
            // Start the server
            server.start();
            System.out.println("Remote XMLRPC handler started on port "+RemoteXMLRPCPort);
        }  catch (Exception exception)  {
            System.out.println(exception);
        }
    }

    /**
     *  Returns a DataSource for downloaded data; this client has none.
     */    
    public DataSource getClientDownloadSource() {
        // Not a download client
        return null;
    }

    /**
     *  Called when our download client has completed a reading data collection.
     */    
    public void clientDownloadComplete(boolean moreReadings) {
        numDownloadComplete++;
    }

    public void clientActivation() {
        numActivation++;
    }


    public void clientTermination() {
        numTermination++;
    }
    
    /**
     *  Returns a printable list of OAC statistics.
     *  @return     A printable string describing statistics of this client.
     */    
    public String clientStatistics() {
        return reportStatistics();
    }
    
    /**
     *  Returns a printable dump of this client's statistics, entries and last received data.
     *  @return     A printable string describing this client.
     */    
    public static String dumpPools(boolean doPing, boolean doClock, boolean doPeriodic,
                                           boolean doEmpty, boolean doTable, boolean doStats,
                                           boolean doExtra, boolean doDetails ) {
        StringBuffer sb = new StringBuffer("OpenAccessClient Remote[entries][details][stats]:");
        
        if (doStats)
            sb.append("\r\n"+reportStatistics());
        
        if (doTable)
            if (thisClient != null)
                sb.append("\r\n"+thisClient.getClientRepository().listEntries(true, doDetails, doDetails, doDetails));
        
        sb.append("\r\n");
        
        // lastPacket is the same object later reused for the reply, so its data is the reply, but
        // its address and port are still the original sender's.
        if (lastPacket != null) {
            sb.append("\r\nLast Packet Received:\r\n");
            sb.append("\tFrom: "+lastPacket.getAddress()+":"+lastPacket.getPort()+"\r\n");
        }
        
        if (lastRemoteData != null) {
            sb.append("\r\nLast Remote Settings Received:\r\n"+lastRemoteData.toString()+"\r\n");
        }
        
        return sb.toString();
    }

    /**
     *  Returns a printable string listing the statistics of this client.
     *  @return     A printable string listing statistics of this client.
     */ 
    public static String reportStatistics() {
        numReportStatistics++;

        StringBuffer sb = new StringBuffer();
        
        sb.append("\r\nOpenAccessClientStub Remote:");
        
        if (numStub != 0)
            sb.append("\r\n\tnumStub: "+numStub);
        if (numDownloadComplete != 0)
            sb.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
        if (numActivation != 0)
            sb.append("\r\n\tnumActivation: "+numActivation);
        if (numTermination != 0)
            sb.append("\r\n\tnumTermination: "+numTermination);
        
        // Printed unconditionally since the increment above makes it at least 1.
        sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
        

        sb.append("\r\n\tbadRemotePacketLengthCount: "+badRemotePacketLengthCount);
        sb.append("\r\n\tremotePacketCount: "+remotePacketCount);
        sb.append("\r\n\tinvalidDeviceIndexCount: "+invalidDeviceIndexCount);
        sb.append("\r\n\tremoteSettingRequestCount: "+remoteSettingRequestCount);
        sb.append("\r\n\tremoteSettingCompletedCount: "+remoteSettingCompletedCount);
        
        return sb.toString();
    }
    
    /**
     * Our data class for remote data packets.
     */
    class RemoteData extends AcnetMessage {
         
        private static final long serialVersionUID = 1L;
        
        public static final int HEADER_SIZE  = 12;
        public static final int MAX_REQUESTS = 256;
        public static final int REQUEST_SIZE = 8;
        /**
         * 12 + 256 × 8 = 2060 bytes, the largest packet accepted: a header plus one index and one
         * value per device.
         */
        public static final int MAX_REQUEST_SIZE = HEADER_SIZE+(MAX_REQUESTS*REQUEST_SIZE);

        int    token;
        int    reqType;
        int    devCount;
        boolean packetError = false;
        String  packetErrorMessage;
        
        int[]    diList;
        double[] valList;
        int[]    setDataStatus;
        
        int setDataErrorCount;
        
        /**
         * Constructor for RemoteData packets.
         */
        public RemoteData(byte[] buf) throws Exception {
            super(buf,buf.length);
            
            token   = this.getNextInt();
            reqType = this.getNextInt();
            devCount = this.getNextInt();
            // Rejects counts outside 0..256; a count of 300 throws here, and the thread then
            // counts a bad packet and replies with status -1.
            if (devCount < 0 || devCount > MAX_REQUESTS)
                throw new Exception("Bad remote data length");
            
            diList= new int[devCount];
            for (int i=0 ; i < devCount ; i++) {
                // Keeps only the low 24 bits of each index, e.g. 0x01000005 becomes 5.
                diList[i] = this.getNextInt() & 0xFFFFFF;
            }
            
            valList = new double[devCount];
            for (int i=0 ; i < devCount ; i++) {
                // Values travel as 32-bit float bit patterns and are widened to double here.
                valList[i] = Float.intBitsToFloat(this.getNextInt());
            }
            
            // Left all zeros by the thread; only toString reads it.
            setDataStatus = new int[devCount];
        }
        
        public int getToken() {
            return token;
        }
         
        public int getDeviceCount() {
            return devCount;
        }
        
        public int getDi(int index) {
            return diList[index];
        }
        
        public double getValue(int index) {
            return valList[index];
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer("Remote Data:\n");
            if (packetError)
                sb.append("Packer Error: "+packetErrorMessage);
            else {
                sb.append("    Token = "+token+"\n");
                sb.append("    Request = "+reqType+"\n");
                sb.append("    Device Count = "+devCount+"\n");
                for (int i=0 ; i < devCount ; i++)
                    sb.append("    "+DeviceNameIndex.deviceIndexToName(diList[i])
                            +", "+diList[i]
                            +", "+valList[i]
                            +", "+setDataStatus[i]
                            +"\n");
            }
            return sb.toString();
        }

    }

    /**
     * Our thread that receives remote setting packets, applies them and replies with a status.
     */
    class RemoteReadingThread extends Thread {
        DatagramSocket socket;
        DatagramPacket packet;
        /**
         * One buffer shared by every received packet, sized for the largest valid request.
         */
        byte[] dataBuf = new byte[RemoteData.MAX_REQUEST_SIZE]; 
        
        static final int RemotePort = 4351;  // Our ACNET-UDP remote proxy port
        
        /** 
         * Constructor
         */
        public RemoteReadingThread() throws SocketException {
            socket = new DatagramSocket(RemotePort);
        }
         
        public void run() {
            
            try {   
                while(true) {
                    // A fresh packet each pass resets the receive length to the full buffer, since
                    // the previous packet was resized to the reply.
                    packet = new DatagramPacket(dataBuf, dataBuf.length);
                    socket.receive(packet);
                    lastPacket = packet;
                    remotePacketCount++;
                    
                    if (classBugs)
                        debugOut("Packet-> Count: "+remotePacketCount+" From: "+packet.getAddress()+":"+packet.getPort());
                    
                    int packetStatus = 0;
                    RemoteData remoteData = null;
                    try {
                        // getData() returns the whole shared buffer, so parsing is bounded by
                        // devCount rather than by the received length.
                        remoteData = new RemoteData(packet.getData());
                        if (classBugs)
                            debugOut(remoteData.toString());
                        lastRemoteData = remoteData;
                        // Added only after a packet parses, so malformed packets never add to the
                        // request count.
                        remoteSettingRequestCount += remoteData.getDeviceCount();
                    }
                    catch(Exception e) {
                        badRemotePacketLengthCount++;
                        // A packet that fails to parse skips the device loop and gets this status
                        // with a token of 0.
                        packetStatus = -1;   // Bad packet
                        if (classBugs)
                            debugOut(e.getMessage());
                    }
                    
                    
                    if (remoteData != null) {
                        for (int i=0 ; i < remoteData.getDeviceCount() ; i++) {
                            // Looks for an entry under property 13 first and falls back to 12, the
                            // same order the XML-RPC handler's getClientData uses.
                            OpenAccessClientData clientData = thisClient.getClientRepository().getClientData(remoteData.getDi(i), 13);
                            if (clientData == null) {
                                clientData = thisClient.getClientRepository().getClientData(remoteData.getDi(i), 12);
                            }
                            if (clientData != null) {
                                if (classBugs)
                                    debugOut(clientData.toString());
                                try {
                                    // Converts the engineering value to 4 raw bytes with the
                                    // device's scaling and stamps it with the current time; a
                                    // status of 0 counts as completed.
                                    int deviceStatus = clientData.setData(false, 0, 0, clientData.getDevice().getScaling().unscaleRaw(remoteData.getValue(i), 4), new Date(), true);
                                    // Only the first nonzero device status is kept, e.g. statuses
                                    // 0, A, B give a reply status of A.
                                    if (deviceStatus == 0)
                                        remoteSettingCompletedCount++;
                                    else if (packetStatus == 0)
                                        packetStatus = deviceStatus;
                                }
                                catch(Exception e) {
                                    // An exception here leaves packetStatus unchanged, so a packet
                                    // whose only failure is an exception still replies with 0.
                                    if (classBugs)
                                        debugOut("setData() exception: "+e);
                                }
                            }
                            else {
                                invalidDeviceIndexCount++;
                                // Unlike device failures, a missing entry overwrites any earlier
                                // status, so the last unknown device decides the reply status.
                                packetStatus = AcnetErrors.DAE_OAC_NOT_OWNER;
                                if (classBugs)
                                    debugOut("Invalid di: "+remoteData.getDi(i));
                            }
                        }
                    }
                    
                    // Two four-byte integers follow: the token and the combined status.
                    AcnetMessage reply = new AcnetMessage(8+4);
                    
                    // Reply with the request token (0 if the packet was bad) and the overall status
                    reply.putNextInt(remoteData != null ? remoteData.getToken() : 0);
                    reply.putNextInt(packetStatus);
                    
                    // Reusing the received packet sends the reply back to the sender's address and
                    // port.
                    packet.setData(reply.getMessage());
                    
                    socket.send(packet);

                }
            }
             catch(Exception e) {
                 // Any exception escaping the loop, such as a socket failure, ends the thread, and
                 // no further UDP requests are served.
                 if (classBugs)
                    debugOut(e.getMessage());
            }
        }
        

    }
    
    
    public static void setClassBugs(boolean classBugs) {
        Remote.classBugs = classBugs;
    }


    public static boolean isClassBugs() {
        return classBugs;
    }
    
    /**
     * Every debug line carries the same prefix; callers test classBugs before calling.
     */
    protected static void debugOut(String s) {
        System.out.println("OpenAccessClient[Remote]: "+s+" ...");
    }

}
