/*
 * Sends a GTPKTS request to the ACNAUX task on an ACNET node and decodes the reply into a packet
 * count and a 48-bit time value. sendRequest clears the previous result and transmits;
 * replyReceive or replyTimeout later fills status, sets isGetReply and wakes any Signaler passed
 * in, after which getValues returns the pair or throws. Static counters and last-event strings,
 * shared by every instance, record each outcome for reportStatistics until clearStatistics resets
 * them.
 */
package gov.velvetro.controls.daq.oac.clients.netpng;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.Signaler;

import java.util.Date;

public class AcnetPacketStat extends AcnetParameters implements AcnetReply
{
    public static boolean classBugs = false;
    /**
     * Holds the packet count in element 0 and the time in element 1; stays null until a successful
     * reply is decoded.
     */
    private long[] value;
    /**
     * Only the AcnetNodeInfo overload of sendRequest sets this, so the other overloads keep
     * whatever signaler was stored before.
     */
    private Signaler wakeSignal = null;

    public String requestDescription()
    {
        return "ACNAUX GTPKTS";
    }

    /**
     * When header is null, status keeps the value sendRequest left, normally
     * STATUS_TRANSMIT_SUCCEED.
     */
    public boolean replyReceive(AcnetHeader header, byte[] data, int offset, long requestId)
    {
        if (header != null)
            status = header.getStatus();

        AcnetMessage msg = new AcnetMessage(data, offset);
        // Set before the status check so getValues can tell an error reply from a reply that has
        // not arrived.
        isGetReply = true;

        if (status != 0)
        {
            numReplyReceiveError++;
            lastReplyReceiveError = header.toString()+", "+new Date();
            pt("reply receive error = "+status);
            signal();
            // On an error reply value stays null, and getValues throws with this status.
            return(true);
        }

        // packet count: four bytes, least significant first
        long c1 = (long)(msg.getNextByte() & 0377);
        // Masking with 0377 undoes sign extension, so a byte of -1 becomes 255 rather than a
        // negative long.
        long c2 = (long)(msg.getNextByte() & 0377);
        long c3 = (long)(msg.getNextByte() & 0377);
        long c4 = (long)(msg.getNextByte() & 0377);
        pt("c1="+c1);
        pt("c2="+c2);
        pt("c3="+c3);
        pt("c4="+c4);
        value = new long[2];
        // For bytes 0x10, 0x27, 0, 0 this gives 0x2710 = 10000; the largest count, 2^32-1, still
        // fits in a positive long.
        value[0] = (c4<<24) | (c3<<16) | (c2<<8) | c1;

        // time: three 16-bit words, least significant first
        long ccc1 = (long)(msg.getNextShort() & 0177777);
        long ccc2 = (long)(msg.getNextShort() & 0177777);
        long ccc3 = (long)(msg.getNextShort() & 0177777);
        pt("ccc1="+ccc1);
        pt("ccc2="+ccc2);
        pt("ccc3="+ccc3);
        // For words 1, 2, 3 this gives 3*2^32 + 2*65536 + 1 = 12885032961.
        value[1] = (ccc3<<32) | (ccc2<<16) | ccc1;

        pt("count = "+value[0]);
        pt("time = "+value[1]);

        numReplyReceiveOk++;

        signal();

        return(true);
    }

    /**
     * Sets isGetReply as well, so getValues throws the timeout status instead of reporting that no
     * reply arrived.
     */
    public boolean replyTimeout(int status, long requestId, AcnetConnection.AcnetSendRequest asr)
    {
        numReplyTimeout++;
        lastReplyTimeout = asr.toString()+", "+new Date();
        this.status = STATUS_REPLY_TIMEOUT;
        this.isGetReply = true;
        
        pt("reply timeout = "+requestId);
        signal();
        
        return(true);
    }

    /**
     * Only the request made by the latest sendRequest is accepted; a reply to an earlier request
     * is rejected and counted.
     */
    public boolean isRequestValid(AcnetConnection.AcnetSendRequest asr)
    {
        if(asr == this.asr)
            return(true);
        
        numIsRequestValidFalse++;
        lastIsRequestValidFalse = asr.toString()+", "+new Date();
        return(false);
    }

    /**
     * Status is checked first, so an error or timeout throws its code; a pending request, with
     * status still STATUS_TRANSMIT_SUCCEED and isGetReply false, throws "Acnet no reply".
     */
    public long[] getValues() throws AcnetException
    {
        int status = getStatus();

        if (status != 0)
            throw new AcnetException(status);

        if (!isGetReply)
            throw new AcnetException("Acnet no reply");

        return(value);
    }

    public static void setClassBugs(boolean classBugs)
    {
        AcnetPacketStat.classBugs = classBugs;
    }
    
    public static boolean isClassBugs()
    {
        return(classBugs);
    }

    /**
     * Exceptions from the signaler are printed rather than thrown, so the callbacks still return
     * true.
     */
    private void signal()
    {
        try
        {
            if(wakeSignal != null)
                wakeSignal.signal();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The signaler is stored before transmitting so that even a quick reply can wake the waiter.
     */
    public int sendRequest(AcnetNodeInfo ni, Signaler wakeSignal, int timeout)
    {
        this.wakeSignal = wakeSignal;
        return(sendRequest((short)ni.getTrunk(), (short)ni.getNode(), timeout));
    }

    public int sendRequest(String node)
    {
        short tn[] = AcnetNodeTables.getTrunkNode(node);
        return(sendRequest(tn[0],tn[1]));
    }

    /**
     * Uses a default timeout of 5000, passed unchanged to acnetSendRequest.
     */
    public int sendRequest(short trunk, short node)
    {
        return(sendRequest(trunk,node,5000));
    }

    public int sendRequest(short trunk, short node, int timeout)
    {
        numSendRequestWithTimeout++;

        this.trunk = trunk;
        this.node = node;
        // Cleared first so a result from an earlier request cannot be returned for this one.
        this.isGetReply = false;
        this.value = null;

        // The request payload is two bytes: the task code, then zero.
        byte rd[] = new byte[2];
        rd[0] = TASKCODE_GTPKTS;
        rd[1] = 0;

        asr = acnaux.acnetSendRequest(trunk,node,"ACNAUX",rd,2,0x0000,false,this,true,false,timeout);

        // Assumed successful before transmitting; a reply or timeout callback replaces it later.
        status = STATUS_TRANSMIT_SUCCEED;
        if(!asr.transmit())
        {
            numTransmitFail++;
            lastSendRequestFail = asr.toString()+", "+new Date();
            status = STATUS_TRANSMIT_FAIL; 
        }
        pt(" packet stat status = "+status);
        // On transmit failure the waiter is woken at once instead of waiting for a reply callback.
        if(status != STATUS_TRANSMIT_SUCCEED)
            signal();

        return(status);
    }


    public String toString()
    {
        return("AcnetPacketStat"+", asr: "+asr+", status: "+status+", isGetReply: "+isGetReply);
    }

    /**
     * Statistics below are static, so they total the activity of all instances.
     */
    private static int numReportStatistics = 0;
    private static int numIsRequestValidFalse = 0;
    private static int numReplyReceiveError = 0;
    private static int numReplyReceiveOk = 0;
    private static int numReplyTimeout = 0;
    private static int numSendRequestWithTimeout = 0;
    private static int numTransmitFail = 0;
    
    private static java.util.Date lastClearedStatistics = null;
    private static String lastIsRequestValidFalse = null;
    private static String lastReplyReceiveError = null;
    private static String lastReplyTimeout = null;
    private static String lastSendRequestFail = null;

    /**
     * Each counter or last-event line appears only when nonzero or non-null; numReportStatistics
     * is incremented first, so its own line always appears.
     */
    public static String reportStatistics()
    {
        numReportStatistics++;

        StringBuffer sb = new StringBuffer();

        sb.append("\r\nOpenAccessClientStub AcnetPacketStat:");
        if(numIsRequestValidFalse != 0)
            sb.append("\r\n\tnumIsRequestValidFalse: "+numIsRequestValidFalse);
        if(numReplyReceiveError != 0)
            sb.append("\r\n\tnumReplyReceiveError: "+numReplyReceiveError);
        if(numReplyReceiveOk != 0)
            sb.append("\r\n\tnumReplyReceiveOk: "+numReplyReceiveOk);
        if(numReplyTimeout != 0)
            sb.append("\r\n\tnumReplyTimeout: "+numReplyTimeout);
        if(numSendRequestWithTimeout != 0)
            sb.append("\r\n\tnumSendRequestWithTimeout: "+numSendRequestWithTimeout);
        if(numTransmitFail != 0)
            sb.append("\r\n\tnumTransmitFail: "+numTransmitFail);
        
        if(lastIsRequestValidFalse != null)
            sb.append("\r\n\tlastIsRequestValidFalse: "+lastIsRequestValidFalse);
        if(lastReplyReceiveError != null)
            sb.append("\r\n\tlastReplyReceiveError: "+lastReplyReceiveError);
        if(lastReplyTimeout != null)
            sb.append("\r\n\tlastReplyTimeout: "+lastReplyTimeout);
        if(lastSendRequestFail != null)
            sb.append("\r\n\tlastSendRequestFail: "+lastSendRequestFail);

        if(lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);

        if(numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);

        return(sb.toString());
    }

    /**
     * numReportStatistics is not reset here and keeps counting across clears.
     */
    public static void clearStatistics()
    {
        lastClearedStatistics = new java.util.Date();
        numIsRequestValidFalse = 0;
        numReplyReceiveError = 0;
        numReplyReceiveOk = 0;
        numReplyTimeout = 0;
        numSendRequestWithTimeout = 0;
        numTransmitFail = 0;

        lastIsRequestValidFalse = null;
        lastReplyReceiveError = null;
        lastReplyTimeout = null;
        lastSendRequestFail = null;
    }
}
