/*
 * Receives ACNET requests on the connection opened under the name SRSAVE. Each request becomes an
 * SrAcnet service object that runs on the calling thread. Every request returns a fresh replier,
 * while all counters, last-exception records and the Srsave client sit in static fields shared by
 * every instance. The client is set only by the constructor that takes an Srsave, which Srsave's
 * constructor calls; until then SrAcnet receives null. reportStatistics prints only nonzero
 * counters and non-null records, and clearStatistics resets most of them and stamps the clearing
 * time.
 */
package gov.velvetro.controls.daq.oac.clients.srsave;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class SrAcnetReplier extends AcnetReplier {
  private static boolean classBugs = false;

  private static int numReportStatistics = 0;

  private static Date lastClearedStatistics = null;

  /**
   * Opened once when the class loads and shared by every replier, so all requests arrive on this
   * one connection.
   */
  private static AcnetConnection srConnection =
      AcnetInterface.connect("SRSAVE"); 

  private static Srsave client = null;

  private static int numRequestsHandled = 0;
  private static int numSrAcnetRequests = 0;
  private static int numSrAcnets = 0;
  private static int numUSMs = 0;
  private static int numCancels = 0;
  private static int numAcnetServiceExceptions = 0;

  /**
   * Stamped by the no-argument constructor, which newAcnetRequest uses, so it records when the
   * latest replacement replier was made.
   */
  private static Date lastSrAcnetReplier = null;

  private static Exception lastAcnetServiceException = null;
  private static int numNewAcnetRequestExceptions = 0;
  private static Exception lastNewAcnetRequestException = null;
  private static int numCancelAcnetRequestExceptions = 0;
  private static Exception lastCancelAcnetRequestException = null;
  private static int numToStringExceptions = 0;
  private static Exception lastToStringException = null;

  /**
   * Service object for the most recent request on this instance; it stays null until a request
   * arrives, and toString then returns null.
   */
  private SrAcnet srAcnet = null;

  public SrAcnetReplier() {
    super(srConnection);
    lastSrAcnetReplier = new Date();
  }

  public SrAcnetReplier(Srsave miniSaver) {
    super(srConnection);
    client = miniSaver;
  }

  /**
   * The request is counted before parsing, so failures are included, while numSrAcnets and
   * numRequestsHandled count only requests whose SrAcnet was built. The data is parsed into an
   * AcnetMessage from offset, and between is passed on unchanged.
   */
  public AcnetReplier newAcnetRequest(AcnetConnection conn, AcnetHeader header,
      byte[] data, int offset, boolean between) {
    ++numSrAcnetRequests;
    try {
      if (classBugs) {
        System.out.println("New SrAcnetReplier ACNET request ");
      }
      AcnetMessage aMsg = new AcnetMessage(data, offset);
      srAcnet = new SrAcnet(header, aMsg, srConnection, client, between);
      if (classBugs) {
        System.out.println("SrAcnetReplier ACNET request " + header
          + ", ACNET service: " + srAcnet);
      }
      ++numSrAcnets;
      ++numRequestsHandled;
      try {
        // run executes synchronously. Its exceptions are counted apart from construction failures,
        // and only the first one since startup or the last clear prints a stack trace.
        srAcnet.run(); }
      catch (Exception e) {
        System.out.println("SrAcnet.run() " + e);
        if (numAcnetServiceExceptions == 0) {
          e.printStackTrace();
        }
        ++numAcnetServiceExceptions;
        lastAcnetServiceException = e;
      }
    } catch (Exception e) {
      ++numNewAcnetRequestExceptions;
      lastNewAcnetRequestException = e;
      System.out.println("SrAcnetReplier, newAcnetRequestException: " + e);
    }
    // A fresh replier is returned even after either kind of failure, and its srAcnet starts as
    // null.
    return new SrAcnetReplier();
  }

  public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader header) {
    ++numCancels;
    // Cancellation goes by header to SrAcnet's static handler; this instance's srAcnet is not
    // consulted.
    SrAcnet.cancelAcnetRequest(header);
  }

  public String toString() {
    try {
      if (srAcnet == null) {
        return null;
      } else {
        return srAcnet.toString();
      }
    } catch (Exception e) {
      ++numToStringExceptions;
      lastToStringException = e;
      return "SrAcnetReplier, toString exception: " + e;
    }
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

  public static void setClassBugs(boolean b) {
    classBugs = b;
  }

  public static String reportStatistics() {
    // The call counter is bumped before the report is built, so the printed numReportStatistics
    // includes this call; the first report shows 1.
    ++numReportStatistics;
    StringBuffer buffer = new StringBuffer();
    buffer.append("\r\nSrAcnetReplier:");
    if (numRequestsHandled != 0) {
      buffer.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
    }
    if (numSrAcnetRequests != 0) {
      buffer.append("\r\n\tnumSrAcnetRequests: " + numSrAcnetRequests);
    }
    if (numSrAcnets != 0) {
      buffer.append("\r\n\tnumSrAcnets: " + numSrAcnets);
    }
    if (numCancels != 0) {
      buffer.append("\r\n\tnumCancels: " + numCancels);
    }
    if (numUSMs != 0) {
      buffer.append("\r\n\tnumUSMs: " + numUSMs);
    }
    if (numAcnetServiceExceptions != 0) {
      buffer.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
    }
    if (lastAcnetServiceException != null) {
      buffer.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
    }
    if (numNewAcnetRequestExceptions != 0) {
      buffer.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
    }
    if (lastNewAcnetRequestException != null) {
      buffer.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
    }
    if (numCancelAcnetRequestExceptions != 0) {
      buffer.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
    }
    if (lastCancelAcnetRequestException != null) {
      buffer.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
    }
    if (numToStringExceptions != 0) {
      buffer.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
    }
    if (lastToStringException != null) {
      buffer.append("\r\n\tlastToStringException: " + lastToStringException);
    }
    if (lastSrAcnetReplier != null) {
      buffer.append("\r\n\tlastSrAcnetReplier: " + lastSrAcnetReplier);
    }
    if (lastClearedStatistics != null) {
      buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    }
    if (numReportStatistics != 0) {
      buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    }
    buffer.append("\r\n");
    return buffer.toString();
  }

  public static void clearStatistics() {
    // Counters and last exceptions are reset, but numReportStatistics and lastSrAcnetReplier are
    // kept, so reports carry them across clears.
    lastClearedStatistics = new Date();
    numRequestsHandled = 0;
    numSrAcnetRequests = 0;
    numSrAcnets = 0;
    numCancels = 0;
    numUSMs = 0;
    numAcnetServiceExceptions = 0;
    lastAcnetServiceException = null;
    numNewAcnetRequestExceptions = 0;
    lastNewAcnetRequestException = null;
    numCancelAcnetRequestExceptions = 0;
    lastCancelAcnetRequestException = null;
    numToStringExceptions = 0;
    lastToStringException = null;
  }

  /**
   * Unsolicited messages are only counted and logged with their header; the payload is ignored.
   */
  public void newAcnetUSM(AcnetConnection connection, AcnetHeader header, byte[] data, int offset) {
    ++numUSMs;
    System.out.println("SrAcnetReplier, Unexpected USM\r\n" + header);
  }

}
