/*
 * Sends a two-byte GTSTAT request to a node's ACNAUX task and records the outcome in status, a
 * reply flag, ten counter words and a time interval that the reply callbacks fill in. The
 * sendRequest overloads accept a node name, trunk and node, or an AcnetNodeInfo with a Signaler,
 * defaulting to a 5000 ms timeout. The transmit-failure path in sendRequest, replyTimeout and
 * replyReceive each end by calling signal(), which wakes the stored Signaler and clears it.
 * getValues and getTimeInterval are meant to be read after that wake-up and throw until a
 * successful reply has been recorded.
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

/**
 * AcnetStat requests ACNAUX GTSTAT statistics from a node and signals
 * an optional waiter when the reply, a timeout or a transmit failure arrives.
 *
 */
public class AcnetStat extends AcnetParameters implements AcnetReply
{

    /**
     * Sends the request to the node described by nodeInfo, waking signal when done
     */
    public int sendRequest(AcnetNodeInfo nodeInfo, Signaler signal, int timeout)
    {
        wakeSignal = signal;
        // The signaler is stored before sending so that an immediate transmit failure can already
        // wake it. Trunk and node are narrowed from int to short.
        return sendRequest((short)(nodeInfo.getTrunk()),(short)(nodeInfo.getNode()), timeout);
    }

    private void signal()
    {
        try
        {
            if (wakeSignal != null) { wakeSignal.signal(); }
            // Clearing the reference means each stored signaler is woken at most once, even if a
            // later callback also calls signal().
            wakeSignal = null;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int sendRequest(short trunk, short node)
    {
        return sendRequest(trunk, node, 5000);
    }

    public int sendRequest(short trunk, short node, int timeout)
    {
        // Results from any earlier request are dropped so the getters cannot return them for this
        // one.
        value = null;
        isGetReply = false;

        // The payload is the GTSTAT task code followed by a zero byte, and the length passed below
        // is 2 to match.
        byte[] request = new byte[2];
        request[0] = TASKCODE_GTSTAT;
        request[1] = 0;

        // This object is passed in as the reply handler, so replyReceive or replyTimeout is called
        // back with the outcome.
        asr = acnaux.acnetSendRequest(
            trunk,
            node,
            "ACNAUX",
            request,
            2,
            0,
            false,
            this,
            true,
            false,
            timeout);

        if (!asr.transmit())
        {
            status = STATUS_TRANSMIT_FAIL;
        }
        else
        {
            status = STATUS_TRANSMIT_SUCCEED;
        }

        pt("stat status=" + status);
        // On a transmit failure the waiter is woken right away instead of waiting for a callback.
        if (status != STATUS_TRANSMIT_SUCCEED) { signal(); }
        return (status);
    }

    /**
     * Gets the values attribute of the AcnetStat object
     *
     * @return The values value
     */
    public int[] getValues() throws AcnetException
    {
        // The status is checked first, so an error status throws with its code before the reply
        // flag is looked at. A zero status without a recorded reply throws "Acnet no reply".
        int ret = getStatus();
        if (ret != 0) { throw (new AcnetException(ret)); }
        if (!isGetReply) { throw (new AcnetException("Acnet no reply")); }

        return (value);
    }

    public long getTimeInterval() throws AcnetException
    {
        int ret = getStatus();
        if (ret != 0) { throw (new AcnetException(ret)); }
        if (!isGetReply) { throw (new AcnetException("Acnet no reply")); }

        return (timeInterval);
    }


    public int sendRequest(String nodeName)
    {
        // Index 0 of the looked-up pair is the trunk and index 1 is the node, and the default 5000
        // ms timeout applies.
        short[] trunkNode = AcnetNodeTables.getTrunkNode(nodeName);
        return (sendRequest(trunkNode[0], trunkNode[1]));
    }

    public String requestDescription()
    {
        return ("ACNAUX GTSTAT");
    }


    public boolean replyTimeout(int jobId, long count, AcnetConnection.AcnetSendRequest request)
    {
        pt("Warning!AcnetStat replyTimeout = " + count);
        // With asr cleared, isRequestValid stops matching the timed-out request, because it
        // compares references.
        asr = null;
        status = STATUS_REPLY_TIMEOUT;
        signal();
        return (true);
    }

    public boolean isRequestValid(AcnetConnection.AcnetSendRequest request)
    {
        if (asr == request)
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }


    public boolean replyReceive(
        AcnetHeader header,
        byte[] data,
        int size,
        long replyTime)
    {
        // A null header keeps whatever status the send step stored.
        if (header != null)
        {
            status = header.getStatus();
        }
        pt("AcnetStat replyReceived status = "
            + status + " length = " + size + " header = " + header);

        if (status == 0)
        {
            value = new int[10];

            AcnetMessage acnetMessage = new AcnetMessage(data, size);
            // Three unsigned 16-bit words are read low word first and combined into a 48-bit
            // interval. For example, low=1, mid=2 and high=3 give (3<<32)|(2<<16)|1 = 12885032961.
            long low = acnetMessage.getNextShort() & 0xFFFF;
            long mid = acnetMessage.getNextShort() & 0xFFFF;
            long hig = acnetMessage.getNextShort() & 0xFFFF;

            pt("low = " + low);
            pt("mid = " + mid);
            pt("high = " + hig);

            timeInterval = (hig << 32) | (mid << 16) | low;

            // Ten more unsigned words follow, and each value lies in 0..65535.
            for (int i = 0; i < 10; i++)
            {
                value[i] = acnetMessage.getNextShort() & 0xFFFF;
                pt("value[" + i + "]=" + value[i] + "\t\t" + Integer.toHexString(value[i]).toUpperCase());
            }

            pt("time inteval = " + timeInterval);
            isGetReply = true;  //Flag thats a successful request.
            signal();
            return (true);
        }
        else
        {
            pt("Warning! replyReceive error = " + status);
            // The reply is marked as arrived even though value and timeInterval are not filled in
            // on this path.
            isGetReply = true;
            signal();
            return (true);
        }
    }


    public static boolean isClassBugs()
    {
        return classBugs;
    }

    public static void setClassBugs(boolean classBugs)
    {
        AcnetStat.classBugs = classBugs;
    }


    /**
     * Debug output is printed only while classBugs is set.
     */
    public static void pt(String data)
    {
        if (classBugs) System.out.println(data);
    }

    /**
     * The classBugs variable determines if debugging lines get printed
     */
    public static boolean classBugs = false;
    /**
     * These hold the last successful reply and are reset to null by each new request.
     */
    private int[] value = null;
    private long timeInterval = 0;
    /**
     * This is the one-shot waiter set only by the AcnetNodeInfo overload.
     */
    private Signaler wakeSignal = null;

}
