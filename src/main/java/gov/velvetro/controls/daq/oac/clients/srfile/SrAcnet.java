package gov.velvetro.controls.daq.oac.clients.srfile;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;

/**
 * Handler for one SRFILE acnet request
 * <PRE>
 * 
 * 
 * Known Typecodes           Typecode     Description 
 * 
 *   SET_SR_FILE             1            Set data collection file
 * 
 * Unknown typecodes are answered with error SAV_RST_ITYC.
 *   
 * </PRE>
 * 
 */

public class SrAcnet implements Runnable {
    private static boolean classBugs = false;

    private static final int SET_SR_FILE = 1;

    protected static int srOacClass = 0;
    protected static int srFile = 0;
    protected static long srTimestamp = 0;   // time (ms) srFile was last set
    /**
     * Static and overwritten by every constructor, so all instances reply through whichever
     * connection was passed in most recently.
     */
    private static AcnetConnection srConnection;
    private static int numTruncatedRequests = 0;
    private static int numReportStatistics = 0;

    private static int numSrRequests = 0;
    private static int numCancels = 0;
    private static int numReplies = 0;


    private AcnetMessage msg;


    // header of the request being answered
    private AcnetHeader acnetHeader;


    /**
     * constructor keeps the request header and message
     * 
     * @see AcnetMessage
     * 
     * @param acnetHeader
     *            AcnetHeader
     * @param msg
     *            AcnetMessage
     * @param connection
     *            AcnetConnection used for replies
     * @param srfile
     *            Srfile
     */
    public SrAcnet(AcnetHeader acnetHeader, AcnetMessage msg,
                   AcnetConnection connection, Srfile srfile) {
        this.acnetHeader = acnetHeader;
        this.msg = msg;
        srConnection = connection;
    }


    /**
     * run() extracts typecode from ACNET msg, handles it and sends a reply
     **/
    @Override
    public void run() {
        // The replier calls run() directly, so this renames the caller's thread, and the name
        // stays after run() returns.
        Thread.currentThread().setName("SrAcnet");
        numSrRequests++;

        // A request shorter than 2 bytes has no typecode. It is counted and returns before any
        // reply is sent.
        if (msg.getMessageSize() < 2) {
            numTruncatedRequests++;
            System.out.println("SrAcnet, truncated request");
            return;
        }

        // Reads are sequential, so the typecode must be taken before the file number.
        short typecode = msg.getNextShort();

        AcnetMessage replyMsg = null;
        int replyMsgLength = 2;
        switch (typecode) {
        case SET_SR_FILE:


            //  size must be 6: typecode plus file number

            replyMsg = new AcnetMessage(replyMsgLength);
            if (msg.getMessageSize() == 6) {
                replyMsg.putNextShort((short) 0);
                // Only an exact 6-byte request (2-byte typecode + 4-byte int) changes srFile. The
                // timestamp is set in the same step so it always matches the latest value.
                srFile = msg.getNextInt();
                srTimestamp = System.currentTimeMillis();
                System.out.println("SrFile: set to " + srFile);
            } else {
                replyMsg.putNextShort((short) AcnetErrors.SAV_RST_ITYC); // reuses SAV_RST_ITYC for a bad message size
                System.out.println(
                        "SrFile: bad message size for setting file number");
            }
            break;

        default:
            if (classBugs)
                System.out.println("SrAcnet, typecode: " + typecode
                                   + " not implemented");
            // Every unrecognised typecode, including 0 and negatives, gets the same 2-byte error
            // reply.
            replyMsgLength = 2;
            replyMsg = new AcnetMessage(replyMsgLength);
            // return error SAV_RST_ITYC
            replyMsg.putNextShort((short) AcnetErrors.SAV_RST_ITYC);
        }    // switch

        simpleReply(replyMsg, replyMsgLength);

    }    // run

    /**
     * helper for sending a simple reply
     * 
     * @param replyMsg
     *            AcnetMessage
     * @param replyMsgLength
     *            int
     */
    public void simpleReply(AcnetMessage replyMsg, int replyMsgLength) {
        numReplies++;
        if (classBugs)
            System.out.println("SrAcnet, simpleReply, length "
                               + replyMsgLength + ", reply: " + replyMsg);

        // create a fresh AcnetMessage object for the reply

        AcnetMessage simpleReply = new AcnetMessage(replyMsgLength);
        // replyMsgLength must not exceed replyMsg's buffer, or arraycopy throws
        // IndexOutOfBoundsException. The copy holds exactly replyMsgLength bytes.
        System.arraycopy(replyMsg.getMessage(), 0, simpleReply.getMessage(), 0,
                         replyMsgLength);
        // The reply uses the static connection and the header kept from construction.
        srConnection.sendReply(acnetHeader, 0, simpleReply.getMessage(),
                               replyMsgLength, 0, true);

    }    // simpleReply

    /**
     * cancelRequest();
     */
    public void cancelRequest() {
        // Only counts the cancel. srFile and srTimestamp are left unchanged.
        numCancels++;
        if (classBugs) {
            System.out.println("SrAcnet, cancelDataCollection() ");
        }
    }    // cancelRequest


    /**
     * toString() for debugging
     * 
     * @return String
     */
    @Override
    public String toString() {
        return "SrAcnet " + acnetHeader;
    }    // toString

    /**
     * setClassBugs
     * 
     * @param debug
     *            boolean
     */
    public static void setClassBugs(boolean debug) {
        SrAcnet.classBugs = debug;
    }    // setClassBugs


    /**
     * isClassBugs
     * 
     * @return boolean
     */
    public static boolean isClassBugs() {
        return classBugs;
    }    // isClassBugs



    public static String reportStatistics() {
        // Counted before the report is built, so this line always shows at least 1. Other counters
        // appear only when nonzero.
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nSrAcnet:");
        if (numSrRequests != 0)
            sb.append("\r\n\tnumSrRequests: " + numSrRequests);
        if (numCancels != 0) sb.append("\r\n\tnumCancels: " + numCancels);
        if (numReplies != 0) sb.append("\r\n\tnumReplies: " + numReplies);
        if (numTruncatedRequests != 0){
            sb.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);
            }
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        sb.append("\r\n");
        return sb.toString();
    }    // reportStatistics


}    // SrAcnet
