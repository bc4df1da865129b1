/*
 * Fetches active-device lists for 25 subsystems, indexed like SnapAcnet.subsystemNames, by sending
 * paged requests over the shared SNAP connection and storing each returned ActiveDeviceEntry
 * through SnapManager. populateFromOldOperatingSystem sends one request at a time and then waits
 * on a static Signaler. The reply and timeout callbacks set the shared static fields
 * adlrRequestError and numActiveReceived, then signal, so the loop can decide whether to ask for
 * another page. The request, error flag and count are all static, so overlapping passes would
 * share and overwrite them.
 */
package gov.velvetro.controls.daq.oac.clients.snap;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.util.Signaler;

import java.util.Date;

public class SnapTransition implements AcnetReply
  {
    private static boolean classBugs = false;
    /**
     * Count and last status of requests whose transmit() returned false.
     */
    private static int numSnapTransitionADLRSendRequestError = 0;
    private static int lastSnapTransitionADLRSendRequestError = 0;
    private static int numReportStatistics = 0;
    private static java.util.Date lastClearedStatistics = null;
    /**
     * Count and last non-zero status, taken from either the reply header or the reply's leading
     * status word.
     */
    private static int numADLRReplyError = 0;
    private static int lastADLRReplyError = 0;
    private static int numADLRReplyTimeout = 0;

    /**
     * Hands control from the reply or timeout callback back to the waiting populate loop.
     */
    private static Signaler transitionSignal = new Signaler();
    /**
     * The request currently outstanding; isRequestValid compares against it and replyReceive
     * clears it.
     */
    private static AcnetConnection.AcnetSendRequest adlrRequest = null;
    /**
     * Set by either callback on an error or timeout; it ends the page loop for the current
     * subsystem.
     */
    private static boolean adlrRequestError;
    /**
     * Entry count from the last good reply, or 0 after a timeout; the loop compares it with the
     * page size of 118.
     */
    private static int numActiveReceived = 0;

    /**
     * For each subsystem index from 0 to 24, requests pages at offsets 0, 118, 236 and so on. It
     * stops that subsystem when a reply carries fewer than 118 entries or a callback sets
     * adlrRequestError, then moves to the next index.
     */
    public void populateFromOldOperatingSystem()
    {
      System.out.println("SnapTransitions populateFromOldOperatingSystem");
      for(int i=0;i<25;i++)
      {
        if(classBugs) 
          System.out.println("SnapTransition, acquiring " + SnapAcnet.subsystemNames[i]);
        int offset = 0;
        // Cleared per subsystem, so an error on one subsystem stops only that subsystem's pages.
        adlrRequestError = false;
        while(adlrRequestError == false)
        {	
          // Six bytes, holding three shorts: the fixed request code, the subsystem index and the
          // starting offset.
          AcnetMessage adlrMessage = new AcnetMessage(6);
          adlrMessage.putNextShort((short)104);
          adlrMessage.putNextShort((short)i);
          adlrMessage.putNextShort((short)(offset));	
          // Advanced right after the offset is written, so the next page for this subsystem starts
          // where this page's 118 entries end.
          offset = offset + 118;
          boolean finalRequest = true; 
          try
          {
          // Sends the 6-byte request to task "SNAP  " with this object as the reply handler and a
          // timeout argument of 30000.
          adlrRequest = SnapAcnetReplier.snapConnection.acnetSendRequest(
                          "UNKNOWN",
                          "SNAP  ",
                          adlrMessage.getMessage(),
                          6,
                          0,
                          false,
                          this,
                          finalRequest,
                          false,
                          30000);
            }
          catch(Exception e)
          {
            System.out.println("snapConnection: " + SnapAcnetReplier.snapConnection);
            e.printStackTrace();
          }
          // A failed transmit is counted and its status logged in hex, but the loop still goes on
          // to wait for a signal below.
          if(adlrRequest.transmit() == false)
          {
            numSnapTransitionADLRSendRequestError++;
            lastSnapTransitionADLRSendRequestError = adlrRequest.getSendRequestStatus();
            System.out.println("SnapTransition: " + Integer.toHexString(lastSnapTransitionADLRSendRequestError));
          }
          // Waits for replyReceive or replyTimeout to signal; each sets numActiveReceived or
          // adlrRequestError before signalling.
          transitionSignal.waitForSignal();
          System.out.println("wanted: " + 118 + ", got: " + numActiveReceived);
          /* fewer than a full batch of 118 entries ends this subsystem */
          if(numActiveReceived < 118)
          {
            break;
          }
        }
      }
    }

    /**
     * A non-zero header status or a non-zero first short in the body marks an error. Otherwise the
     * next short is the entry count, and that many ActiveDeviceEntry records are read in turn from
     * the same message and passed to SnapManager. On the error paths numActiveReceived keeps its
     * previous value, but the error flag ends the loop anyway.
     */
    @Override
    public boolean replyReceive(AcnetHeader header, byte[] reply, int broadcastCount, long deliveryTime)
    {
      if (header.getStatus() != 0)
      {
        adlrRequestError = true;
        numADLRReplyError++;
        lastADLRReplyError = header.getStatus();
        if (classBugs)
          System.out.println("SnapTransition header error: "
                           + Integer.toHexString(lastADLRReplyError)
                           + ", hdr: " + header
                           + ", req: " + adlrRequest);
      }
      else
      {
        if (classBugs)
        System.out.println("SnapTransition, reply, length is " + broadcastCount);
        // broadcastCount is taken as the byte length of the reply body.
        AcnetMessage message = new AcnetMessage(reply, broadcastCount);
        
        short status = message.getNextShort();
        if(status != 0)
        {
          adlrRequestError = true;
          numADLRReplyError++;
          lastADLRReplyError = status;
          if (classBugs)
            System.out.println("SnapTransition reply error: "
                             + Integer.toHexString(lastADLRReplyError)
                             + ", hdr: " + header
                             + ", req: " + adlrRequest);
        }
        else
        {
          int ct = message.getNextShort();
          numActiveReceived = ct;
          for(int i = 0;i < ct;i++)
          {
            ActiveDeviceEntry o = new ActiveDeviceEntry(message);
            if (classBugs)
              System.out.println(o);
            SnapManager.addActiveDeviceEntry(o);
          }
        }
      }
      // Cleared before signalling, so isRequestValid returns false for any further reply to this
      // request and the next loop pass can store a new one.
      adlrRequest = null;
      try
      { transitionSignal.signal(); }
      catch (Exception e)
      { System.out.println("SnapTransition signal error: " + e); }
      return true;
    }

    /**
     * Treats a timeout like an error: the count is set to zero and the error flag is set, so the
     * waiting loop moves to the next subsystem.
     */
    @Override
    public boolean replyTimeout(int expectedBroadcasts,
                                long timeSent,
                                AcnetConnection.AcnetSendRequest request)
    {
      if (classBugs)
      {
        System.out.println("SnapTransition request: Acnet reply timeout, number "
                         + expectedBroadcasts);
      }
      numActiveReceived = 0;
      numADLRReplyTimeout++;
      adlrRequestError = true;
      try
      { transitionSignal.signal(); }
      catch (Exception e)
      { System.out.println("SnapTransition signal error: " + e); }
      return true;
    }

    /**
     * Matches only the request object currently held in adlrRequest, compared by identity; once
     * replyReceive clears it, no request matches.
     */
    @Override
    public boolean isRequestValid(AcnetConnection.AcnetSendRequest request)
    {
      if (adlrRequest == request)
        return true;
      return false;
    }

    @Override
    public String requestDescription()
    { return "SnapTransition"; }

    public static void setClassBugs(boolean classBugs)
    { SnapTransition.classBugs = classBugs; }

    public static boolean isClassBugs()
    { return classBugs; }

    /**
     * Only usmFree decides whether the statistics report is appended; the other flags don't change
     * the output.
     */
    public static String dumpPools(boolean printTotal,
                                   boolean printBusy,
                                   boolean printFree,
                                   boolean usmTotal,
                                   boolean usmBusy,
                                   boolean usmFree,
                                   boolean theExceptions,
                                   boolean reportStatistics)
    {
      StringBuffer report = new StringBuffer();
      report.append("Transition[entries][details][stats]:");
      if (usmFree)
        report.append("\r\n" + reportStatistics());
      report.append("\r\n");
      return report.toString();
    }

    /**
     * Error statuses are masked to 16 bits for display, so a status stored as -2 prints as fffe;
     * numReportStatistics is counted first and so includes this call.
     */
    public static String reportStatistics()
    {
      numReportStatistics++;

      StringBuffer buffer = new StringBuffer();
      buffer.append("\r\nTransition:");
      if (numSnapTransitionADLRSendRequestError != 0)
        buffer.append("\r\n\tnumSnapTransitionADLRSendRequestError: " + numSnapTransitionADLRSendRequestError);
      if (lastSnapTransitionADLRSendRequestError != 0)
        buffer.append("\r\n\tlastSnapTransitionADLRSendRequestError: " + Integer.toHexString(lastSnapTransitionADLRSendRequestError & 0xffff));
      if (numADLRReplyError != 0)
        buffer.append("\r\n\tnumADLRReplyError: " + numADLRReplyError);
      if (lastADLRReplyError != 0)
        buffer.append("\r\n\tlastADLRReplyError: " + Integer.toHexString(lastADLRReplyError & 0xffff));
      if (numADLRReplyTimeout != 0)
        buffer.append("\r\n\tnumADLRReplyTimeout: " + numADLRReplyTimeout);
      if (lastClearedStatistics != null)
        buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
      if (numReportStatistics != 0)
        buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      return buffer.toString();
    }

    /**
     * numReportStatistics and numActiveReceived are left as they are.
     */
    public static void clearStatistics()
    {
      lastClearedStatistics = new java.util.Date();
      numSnapTransitionADLRSendRequestError = 0;
      lastSnapTransitionADLRSendRequestError = 0;
      numADLRReplyError = 0;
      lastADLRReplyError = 0;
      numADLRReplyTimeout = 0;
    }
  }
