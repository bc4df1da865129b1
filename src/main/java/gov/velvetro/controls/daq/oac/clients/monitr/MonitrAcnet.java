/*
 * Handles one MONITR ACNET request or USM. It reads a 2-byte type code, passes codes 1 and 2 to
 * WebEventNotify.dispatchAeolusRequest, and builds a 2-byte status reply. It sends that reply over
 * the shared connection unless the header marks a USM. Static counters record requests,
 * truncations, cancels and replies for reportStatistics, and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.monitr;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.oac.clients.monitr.email.WebEventNotify;

import java.util.Date;

public class MonitrAcnet implements Runnable
{
    private static boolean classBugs = false;

    // Class bugs
    private static int numTruncatedRequests = 0;
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    
    // Modules bugs
    private static int numRequests = 0;
    private static int numCancels = 0;
    private static int numReplies = 0;

    private AcnetMessage msg;
    private AcnetHeader acnetHeader;
    /**
     * Static, yet assigned in each constructor, so every instance sends on the connection passed
     * most recently.
     */
    private static AcnetConnection monitrConnection;
    private Monitr        client;

    public MonitrAcnet(AcnetHeader acnetHeader, AcnetMessage msg, AcnetConnection monitrConnection, Monitr cl)
    {
        this.monitrConnection = monitrConnection;
        this.acnetHeader = acnetHeader;
        this.msg = msg;
        this.client = cl;
    }
    
    public void run()
    {
        Thread.currentThread().setName("MonitrAcnet");
        // Counted before the size check, so truncated messages also appear in numRequests.
        numRequests++;
        if (msg.getMessageSize() < 2)  // request must hold at least the 2-byte type code
        {
            numTruncatedRequests++;
            System.out.println("MonitrAcnet, truncated request");
            // A truncated message gets no reply at all, even when it is not a USM.
            return;
        }
        // Consumes the first two bytes, so the dispatcher later sees the message positioned after
        // the type code.
        short typeCode = msg.getNextShort ();
        // Every reply is a single status short, so the reply size is fixed at 2.
        int nByte = 2;
        AcnetMessage reply = null;
		switch (typeCode) 
        {
			// Unknown type codes get the SAV_RST_ITYC status in a 2-byte reply.
			default: 
				// Unknown codes are logged only while classBugs is on.
				if (classBugs)
				{
					System.out.println("MonitrAcnet, typecode: "+typeCode+" not implemented");
				}
				reply = new AcnetMessage (nByte);
				// unknown command error status
				reply.putNextShort((short)AcnetErrors.SAV_RST_ITYC);
		 		break;
			case 1  : 		// snooze
			case 2: 		// unsnooze
				// Both codes share one path; the dispatcher gets the type code and the message. If
				// it throws, run ends with no reply and the exception passes to the caller.
				WebEventNotify.dispatchAeolusRequest(typeCode, msg); 		
				reply = new AcnetMessage (nByte);
				// success status
				reply.putNextShort((short)0);
				break;
			}
        // Send reply unless the request was a USM
        if (acnetHeader.isUsm() == false)
        {
            // With a USM no reply is sent, though one was still built above.
            simpleReply(reply, nByte);
        }
    }
    public void simpleReply(AcnetMessage reply, int nByte)
    {
        numReplies++;
        if (classBugs)
        {
            System.out.println("MonitrAcnet, simpleReply, length "+nByte+", reply: "+reply);
        }
        // Copies only the first nByte bytes into a buffer of exactly that size, so the sent length
        // matches the status reply.
        AcnetMessage outMessage = new AcnetMessage(nByte);
        System.arraycopy(reply.getMessage(), 0, outMessage.getMessage(), 0, nByte);
        // The request header routes the reply back to the requester.
        monitrConnection.sendReply(acnetHeader, 0, outMessage.getMessage(), nByte, 0, true);
    }
    public void cancelRequest()
    {
        // Only counts and optionally logs; no work is stopped.
        numCancels++;
        if (classBugs)
        {
            System.out.println("MonitrAcnet, cancelDataCollection() ");
        }
    }
    public String toString()
    {
        return "MonitrAcnet "+acnetHeader;
    }
    ////////////////////////////////////
	// Class diagnostic control methods
	////////////////////////////////////
    /**
     * Sets the state of the ClassBugs debugging flag.
     */
    public static void setClassBugs(boolean classBugs)
    {
        MonitrAcnet.classBugs = classBugs;
    }
    /**
     * @return ClassBugs - The debugging state of ClassBugs.
     */
    public static boolean isClassBugs()
    {
        return classBugs;
    }
    
    /**
     * Dump class status string
     * @return String
     */
    public static String reportStatistics()
    {
        // Counted before the report is built, so the count includes this call.
        numReportStatistics++;
        StringBuffer report=new StringBuffer();
        report.append("\r\nMonitrAcnet:");
        // Each entry appears only when it is nonzero or set, so a fresh class reports just the
        // heading and trailing newline.
        if (numTruncatedRequests != 0)
        {
            report.append("\r\n\tnumTruncatedRequests: "+numTruncatedRequests);
        }   
        if (numRequests != 0)
        {
            report.append("\r\n\tnumRequests: "+numRequests);
        }   
        if (numCancels != 0)
        {
            report.append("\r\n\tnumCancels: "+numCancels);
        }   
        if (numReplies != 0)
        {
            report.append("\r\n\tnumReplies: "+numReplies);
        }   
        if (lastClearedStatistics != null)
        {
            report.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
        }   
        if (numReportStatistics != 0)
        {
            report.append("\r\n\tnumReportStatistics: "+numReportStatistics);
        }   
        report.append("\r\n");
        return report.toString();
    }
    /**
     * Clear the counters 
     */
    public static void clearStatistics()
    {
        // numReportStatistics is not reset here and keeps counting across clears.
        lastClearedStatistics = new Date();
        numTruncatedRequests = 0;
        numRequests = 0;
        numCancels = 0;
        numReplies = 0;
    }
}
