/*
 * Handles a single ACNET request. run counts the request and drops any message shorter than 2
 * bytes without replying. Otherwise it reads a leading short typecode. No typecode has a case of
 * its own, so every request falls to default, which builds a 2-byte reply holding status
 * SAV_RST_ITYC. simpleReply then sends that reply on the stored connection with the request's
 * header. The counters and the connection are static, so every instance shares them;
 * reportStatistics reads the counters and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.sdasrv;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;

import java.util.Date;

public class SdaAcnet implements Runnable {

  /**
   * When true, run, simpleReply and cancelRequest print debug lines.
   */
  private static boolean classBugs = false;

  // Statistical counters
  private static int numReportStatistics = 0;

  private static Date lastClearedStatistics = null;

  private static int numTruncatedRequests = 0;

  private static int numSdaRequests = 0;

  private static int numCancels = 0;

  private static int numReplies = 0;

  private static AcnetConnection srConnection;

  protected static int sdaUsage = 1;

  protected static int sdaStore = 4515;

  protected static int sdaCase = 4;

  protected static int sdaSet = 1;

  protected static long sdaTimestamp = 0;

  private AcnetMessage msg;

  private AcnetHeader acnetHeader;

  public SdaAcnet(AcnetHeader aHdr, AcnetMessage reqMsg,
      AcnetConnection sdaConnection, Sdasrv clientStub) {
    this.acnetHeader = aHdr;
    // The connection is static, so each new instance replaces the connection that every instance's
    // simpleReply sends on.
    srConnection = sdaConnection;
    this.msg = reqMsg;
  }

  @Override
  public void run() {
    Thread.currentThread().setName("SdaAcnet");
    int typecode = 0;
    int replyLength = 0;
    // Two bytes is the size of the short typecode read next; a 1-byte request is counted as
    // truncated and gets no reply at all.
    int minimumMessageSize = 2;
    // This is counted before the length check, so truncated requests are included in
    // numSdaRequests too.
    numSdaRequests++;

    // Check length
    if (msg.getMessageSize() < minimumMessageSize) {
      numTruncatedRequests++;
      System.out.println("SdaAcnet, truncated request");
      return;
    }

    // Process; no typecode is implemented, every request gets the error reply
    typecode = msg.getNextShort();
    AcnetMessage reply = null;
    replyLength = 2;
    switch (typecode) {

    default:
      if (classBugs)
        System.out.println("SdaAcnet, typecode: " + typecode
            + " not implemented");
      // Two bytes hold exactly the one short status written below.
      replyLength = 2;
      reply = new AcnetMessage(replyLength);
      // The fixed status SAV_RST_ITYC is the only reply this class ever sends.
      reply.putNextShort((short) AcnetErrors.SAV_RST_ITYC);
      simpleReply(reply, replyLength);
      break;
    }
  }

  /**
   * Send the reply
   * 
   * @param reply
   *          AcnetMessage
   * @param replyLength
   *          int
   */
  public void simpleReply(AcnetMessage reply, int replyLength) {
    numReplies++;
    if (classBugs)
      System.out.println("SdaAcnet, simpleReply, length " + replyLength
          + ", reply: " + reply);
    // Copying into a fresh message of replyLength bytes makes the send cover exactly that many
    // bytes from offset 0; replyLength larger than reply's buffer makes arraycopy throw.
    AcnetMessage replyMessage = new AcnetMessage(replyLength);
    System.arraycopy(reply.getMessage(), 0, replyMessage.getMessage(), 0,
        replyLength);
    srConnection.sendReply(acnetHeader, 0, replyMessage.getMessage(),
        replyLength, 0, true);
  }

  /**
   * Count a cancel request
   */
  public void cancelRequest() {
    // This only counts the cancel; no work is stopped and no reply is sent.
    numCancels++;
    if (classBugs)
      System.out.println("SdaAcnet, cancelDataCollection() ");
  }

  @Override
  public String toString() {
    return "SdaAcnet " + acnetHeader;
  }

  /**
   * Used to enable/disable debug information
   * 
   * @param onOff
   *          boolean
   */

  public static void setClassBugs(boolean onOff) {
    classBugs = onOff;
  }

  /**
   * Returns value of class bugs flag
   * 
   * @return boolean
   */

  public static boolean isClassBugs() {
    return classBugs;
  }

  /**
   * Return statistics
   * 
   * @return String
   */
  public static String reportStatistics() {

    numReportStatistics++;

    StringBuffer returnBuffer = new StringBuffer();

    // Each counter that is nonzero goes on its own CRLF-and-tab line, so counters still at zero
    // are left out of the report.
    returnBuffer.append("\r\nSdaAcnet:");

    if (numTruncatedRequests != 0)
      returnBuffer.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);

    if (numSdaRequests != 0)
      returnBuffer.append("\r\n\tnumSdaRequests: " + numSdaRequests);

    if (numCancels != 0)
      returnBuffer.append("\r\n\tnumCancels: " + numCancels);

    if (numReplies != 0)
      returnBuffer.append("\r\n\tnumReplies: " + numReplies);

    if (lastClearedStatistics != null)
      returnBuffer.append("\r\n\tlastClearedStatistics: "
          + lastClearedStatistics);

    if (numReportStatistics != 0)
      returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

    returnBuffer.append("\r\n");

    return returnBuffer.toString();
  }

  /**
   * Clear the statistics
   */

  public static void clearStatistics() {
    // numReportStatistics is not reset here, so the report count keeps running across clears.
    lastClearedStatistics = new Date();
    numTruncatedRequests = 0;
    numSdaRequests = 0;
    numCancels = 0;
    numReplies = 0;
  }

}
