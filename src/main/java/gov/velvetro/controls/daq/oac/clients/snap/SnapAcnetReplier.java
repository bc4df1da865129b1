/*
 * Accepts requests that arrive on the ACNET connection opened under the name "SNAP". Each request
 * runs through a SnapAcnet service object built from the request header, its message body, that
 * connection and the shared Snap client. newAcnetRequest runs the service in place, returns a
 * fresh replier, and records each failure in class-wide counters instead of letting it propagate.
 * Unsolicited messages and cancels are only counted and logged. reportStatistics prints the
 * counters and clearStatistics resets them; this state is static, so every replier instance shares
 * it.
 */
package gov.velvetro.controls.daq.oac.clients.snap;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class SnapAcnetReplier extends AcnetReplier
  {
    /**
     * When true, requests are traced to standard output; every instance shares the flag through
     * setClassBugs.
     */
    private static boolean classBugs = false;
    private static int numReportStatistics = 0;
    private static java.util.Date lastClearedStatistics = null;
    /**
     * Snap client handed to every SnapAcnet; only the constructor that takes a client sets it, and
     * until that runs SnapAcnet is built with null.
     */
    private static Snap client;
    private static int numRequestsHandled = 0;
    private static int numSnapAcnetRequests = 0;
    private static int numSnapAcnets = 0;
    private static int numUSMs = 0;
    private static int numCancels = 0;
    private static int numAcnetServiceExceptions = 0;
    /**
     * Time the no-argument constructor last ran, which happens each time newAcnetRequest returns
     * its new replier.
     */
    private static java.util.Date lastSnapAcnetReplier = null;
    private static Exception lastAcnetServiceException = null;
    private static int numNewAcnetRequestExceptions = 0;
    private static Exception lastNewAcnetRequestException = null;
    private static int numToStringExceptions = 0;
    private static Exception lastToStringException = null;

    /**
     * Service for the most recent request this instance handled; toString reports it.
     */
    private SnapAcnet snapAcnet = null;
    /**
     * Opened once when the class loads and shared with SnapTransition, which sends its own
     * requests over it.
     */
    protected static AcnetConnection snapConnection = AcnetInterface.connect("SNAP");

    public SnapAcnetReplier()
    {
      super(snapConnection);
      lastSnapAcnetReplier = new java.util.Date();
    }

    public SnapAcnetReplier(Snap client)
    {
      super(snapConnection);
      SnapAcnetReplier.client = client;
    }

    @Override
    public AcnetReplier newAcnetRequest(AcnetConnection connection, AcnetHeader requestHdr, byte[] request, int requestLen, boolean isMCast)
    {
      // Counted before anything can fail, so numSnapAcnetRequests minus numSnapAcnets gives the
      // requests that failed while the message or service was being built.
      numSnapAcnetRequests++;
      try
      {
        if (classBugs)
          System.out.println("New SnapAcnetReplier ACNET request ");
        AcnetMessage message = new AcnetMessage(request, requestLen);
        snapAcnet = new SnapAcnet(requestHdr, message, snapConnection, client);
        if (classBugs)
          System.out.println("SnapAcnetReplier ACNET request " + requestHdr
                           + ", ACNET service: " + snapAcnet);
        numSnapAcnets++;
        numRequestsHandled++;
        // run() executes on this callback's thread, so the request is fully serviced before this
        // method returns; its failures are counted apart from setup failures.
        try
        { snapAcnet.run(); }
        catch (Exception e)
        {
          System.out.println("SnapAcnet.run() " + e);
          // Only the first service exception since the last clear gets a full stack trace, which
          // keeps the log short when the same error repeats.
          if (numAcnetServiceExceptions == 0)
            e.printStackTrace();
          numAcnetServiceExceptions++;
          lastAcnetServiceException = e;
        }
      }
      catch (Exception e)
      {
        numNewAcnetRequestExceptions++;
        lastNewAcnetRequestException = e;
        System.out.println("SnapAcnetReplier, newAcnetRequestException: " + e);
      }
      // A new replier is returned on every path, including after setup or service failures.
      return new SnapAcnetReplier();
    }

    @Override
    public void newAcnetUSM(AcnetConnection connection,
                            AcnetHeader header,
                            byte[] usm,
                            int usmLen)
    {
      // This service expects no unsolicited messages, so they are only counted and logged with
      // their header.
      numUSMs++;
      System.out.println("SnapAcnetReplier, Unexpected USM\r\n" + header);
    }

    @Override
    public void cancelAcnetRequest(AcnetConnection connection,
                                   AcnetHeader cancelledOption)
    {
      numCancels++;
      System.out.println("SnapAcnetReplier, Unexpected cancelAcnetRequest\r\n"
                       + cancelledOption);
    }

    @Override
    public String toString()
    {
      try
      {
        // Returns null rather than a string when this instance has not handled a request.
        if (snapAcnet == null)
          return null;
        return snapAcnet.toString();
      }
      catch (Exception e)
      {
        numToStringExceptions++;
        lastToStringException = e;
        return "SnapAcnetReplier, toString exception: " + e;
      }
    }

    public static boolean isClassBugs()
    { return classBugs; }

    public static void setClassBugs(boolean classBugs)
    { SnapAcnetReplier.classBugs = classBugs; }

    /**
     * Lists only non-zero counters and set fields, each on its own tab-indented line;
     * numReportStatistics is bumped first, so the first call already shows 1.
     */
    public static String reportStatistics()
    {
      numReportStatistics++;

      StringBuffer buffer = new StringBuffer();
      buffer.append("\r\nSnapAcnetReplier:");
      if (numRequestsHandled != 0)
        buffer.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
      if (numSnapAcnetRequests != 0)
        buffer.append("\r\n\tnumSnapAcnetRequests: " + numSnapAcnetRequests);
      if (numSnapAcnets != 0)
        buffer.append("\r\n\tnumSnapAcnets: " + numSnapAcnets);
      if (numCancels != 0)
        buffer.append("\r\n\tnumCancels: " + numCancels);
      if (numUSMs != 0)
        buffer.append("\r\n\tnumUSMs: " + numUSMs);
      if (numAcnetServiceExceptions != 0)
        buffer.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
      if (lastAcnetServiceException != null)
        buffer.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
      if (numNewAcnetRequestExceptions != 0)
        buffer.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
      if (lastNewAcnetRequestException != null)
        buffer.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
      if (numToStringExceptions != 0)
        buffer.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
      if (lastToStringException != null)
        buffer.append("\r\n\tlastToStringException: " + lastToStringException);
      if (lastSnapAcnetReplier != null)
        buffer.append("\r\n\tlastSnapAcnetReplier: " + lastSnapAcnetReplier);
      if (lastClearedStatistics != null)
        buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
      if (numReportStatistics != 0)
        buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      buffer.append("\r\n");
      return buffer.toString();
    }

    /**
     * Resets every counter and last-exception field except numReportStatistics, and stamps
     * lastClearedStatistics so the report shows when counting restarted.
     */
    public static void clearStatistics()
    {
      lastClearedStatistics = new java.util.Date();
      numRequestsHandled = 0;
      numSnapAcnetRequests = 0;
      numSnapAcnets = 0;
      numCancels = 0;
      numUSMs = 0;
      numAcnetServiceExceptions = 0;
      lastAcnetServiceException = null;
      numNewAcnetRequestExceptions = 0;
      lastNewAcnetRequestException = null;
      numToStringExceptions = 0;
      lastToStringException = null;
      lastSnapAcnetReplier = null;
    }
  }
