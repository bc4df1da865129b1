package gov.velvetro.controls.daq.oac.clients.dstats;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;

import java.util.Date;

/**
 * Acnet service handler. One is created for each ACNET request.
 */
public class DstatsAcnet implements Runnable {

    private static boolean classBugs = false;

    private static int numTruncatedRequests = 0, numReportStatistics = 0;

    private static Date lastClearedStatistics = null;

    private static int numDstatsRequests = 0, numCancels = 0, numReplies = 0, numNoSupport = 0;

    private AcnetMessage msg;
    private AcnetHeader acnetHeader;
    private AcnetConnection dstats;

    /**
     * Create a new DstatsAcnet. It's ready to run.
     *
     * @param aHdr             header for the ACNET request
     * @param logMsg           data associated with the request
     * @param dstatsConnection ACNET connection used for replies
     * @param clientStub       owning Dstats client, not used
     */
    public DstatsAcnet(AcnetHeader aHdr, AcnetMessage logMsg, AcnetConnection dstatsConnection, Dstats clientStub) {
        dstats = dstatsConnection;
        acnetHeader = aHdr;
        msg = logMsg;
    }

    @Override
    public void run() {
        // run is called directly from DstatsAcnetReplier, so this renames the caller's thread, and
        // the name stays after run returns.
        Thread.currentThread().setName("DstatsAcnet");
        // This is counted before the size check, so truncated requests are included in
        // numDstatsRequests.
        numDstatsRequests++;

        int minimumMessageSize = 8;
        // Requests under 8 bytes are counted as truncated and dropped, and no reply is sent for
        // them.
        if (msg.getMessageSize() < minimumMessageSize) {
            numTruncatedRequests++;
            return;
        }

    }

    /**
     * Send a reply to the ACNET request with the first replyLength bytes copied from reply.
     * This works correctly if reply message needs just the one reply.
     */
    public void simpleReply(AcnetMessage reply, int replyLength) {
        numReplies++;
        if (classBugs) {
            System.out.println("DstatsAcnet, simpleReply, length " + replyLength + ", reply: " + reply);
        }
        AcnetMessage replyMessage = new AcnetMessage(replyLength);
        // replyLength must not exceed the length of reply's buffer. Otherwise arraycopy throws
        // IndexOutOfBoundsException before anything is sent.
        System.arraycopy(reply.getMessage(), 0, replyMessage.getMessage(), 0, replyLength);
        dstats.sendReply(acnetHeader, 0, replyMessage.getMessage(), replyLength, 0, true);
    }

    public void cancelRequest() {
        numCancels++;
        if (classBugs) {
            System.out.println("DstatsAcnet, cancelDataCollection() ");
        }
    }

    /**
     * For debugging, return a little bit about this AcnetService
     */
    @Override
    public String toString() {
        return "DstatsAcnet " + acnetHeader;
    }

    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\nDstatsAcnet:");
        if (numDstatsRequests != 0) {
            returnBuffer.append("\r\n\tnumDstatsRequests: " + numDstatsRequests);
        }
        if (numTruncatedRequests != 0) {
            returnBuffer.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);
        }
        if (numCancels != 0) {
            returnBuffer.append("\r\n\tnumCancels: " + numCancels);
        }
        if (numNoSupport != 0) {
            returnBuffer.append("\r\n\tnumNoSupport: " + numNoSupport);
        }
        if (numReplies != 0) {
            returnBuffer.append("\r\n\tnumReplies: " + numReplies);
        }
        if (lastClearedStatistics != null) {
            returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if (numReportStatistics != 0) {
            returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        returnBuffer.append("\r\n");
        return returnBuffer.toString();
    }

    public static void clearStatistics() {
        // numReportStatistics is not reset here, so it keeps counting across clears.
        lastClearedStatistics = new Date();
        numDstatsRequests = 0;
        numTruncatedRequests = 0;
        numCancels = 0;
        numNoSupport = 0;
        numReplies = 0;
    }

}
