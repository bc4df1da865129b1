/*
 * Receives ACNET requests and unsolicited messages on one connection opened at class load. Each
 * one is wrapped in a McrVcrAcnet built with that connection and the shared Mcrvcr client, and run
 * synchronously on the calling thread. The connection, the client and every counter are static, so
 * all instances share them. Each instance keeps only the McrVcrAcnet it last created, which
 * cancelAcnetRequest and toString use. Because the static block opens the connection during class
 * initialization, it is already set when any constructor passes it to the superclass.
 */
package gov.velvetro.controls.daq.oac.clients.mcrvcr;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class McrVcrAcnetReplier extends AcnetReplier {
   private static boolean classBugs;
   private static int numReportStatistics;
   private static Date lastClearedStatistics;
   private static AcnetConnection mcrvcr;
   /**
    * Set only by the one-argument constructor; every later instance, including those
    * newAcnetRequest returns, uses whatever client was last stored here.
    */
   private static Mcrvcr client;
   private static int numRequestsHandled;
   private static int numMcrVcrAcnetRequests;
   private static int numMcrVcrAcnets;
   private static int numLocalRefused;
   private static String lastLocalRefusedDescription;
   private static Date lastLocalRefusedTime;
   private static int numCancels; 
   private static int numCancelNullAcnetService;
   private static int numUSMs;
   private static int numAcnetServiceExceptions;
   private static Date lastMcrVcrAcnetReplier;
   private static Exception lastAcnetServiceException;
   private static int numNewAcnetRequestExceptions;
   private static Exception lastNewAcnetRequestException;
   private static int numCancelAcnetRequestExceptions;
   private static Exception lastCancelAcnetRequestException;
   private static int numToStringExceptions;
   private static Exception lastToStringException;
   /**
    * The service created by this instance's last request or USM. It is null in a freshly
    * constructed replier and is cleared again after a cancel.
    */
   private McrVcrAcnet mcrVcrAcnet;

   /**
    * Used for each replier that newAcnetRequest returns; it stamps lastMcrVcrAcnetReplier with the
    * creation time but leaves client untouched.
    */
   public McrVcrAcnetReplier() {
      super(mcrvcr);
      lastMcrVcrAcnetReplier = new Date();
   }

   /**
    * Stores the client that every McrVcrAcnet created here will use. Until it runs, client is
    * null, and a typecode-1 message then fails inside McrVcrAcnet.run, which catches the exception
    * and prints it.
    */
   public McrVcrAcnetReplier(Mcrvcr clientStub) {
      super(mcrvcr);
      client = clientStub;
   }

   public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader, byte[] requestBuffer, int requestLength, boolean mult) {
      numMcrVcrAcnetRequests++;
      try {
         if (classBugs) {
        	    System.out.println("New McrVcrAcnet ACNET request ");
               
         }
         // The service gets the static connection rather than the acnetConnection argument, so any
         // reply goes out on the connection opened at class load.
         AcnetMessage msg = new AcnetMessage(requestBuffer, requestLength);
         mcrVcrAcnet = new McrVcrAcnet(acnetHeader, msg, mcrvcr, client);
         if (classBugs) {
            System.out.println("New McrVcrAcnet ACNET request " + acnetHeader + ", ACNET service: " + mcrVcrAcnet);
         }
         numMcrVcrAcnets++;
         numRequestsHandled++;

         try {
            // Calling run directly finishes the message on this thread before the method returns.
            // An exception that escapes run is counted here as a service exception, not a request
            // exception; one example is a failure while reading the typecode, which run reads
            // outside its own try.
            mcrVcrAcnet.run();
         } catch (Exception e) {
            System.out.println("McrVcrAcnet.run() " + e);
            numAcnetServiceExceptions++;
            lastAcnetServiceException = e;
         }
      } catch (Exception e) {
    	  numNewAcnetRequestExceptions++;
    	  lastNewAcnetRequestException = e;
    	  System.out.println("McrVcrAcnetReplier, newAcnetRequestException: " + e);
      }
      // A new replier is returned even after a failure. It starts with a null mcrVcrAcnet, so the
      // service built above stays on this instance only.
      return new McrVcrAcnetReplier();
   }


   /**
    * Follows the same path as newAcnetRequest, but is counted in numUSMs and returns nothing.
    */
   public void newAcnetUSM(AcnetConnection acnetConnection, AcnetHeader acnetHeader, byte[] requestBuffer, int requestLength) {
       numUSMs++;
       try {
          AcnetMessage msg = new AcnetMessage(requestBuffer, requestLength);
          mcrVcrAcnet = new McrVcrAcnet(acnetHeader, msg, mcrvcr, client);
          if (classBugs) {
            System.out.println("New McrVcrAcnet ACNET usm " + acnetHeader + ", ACNET service: " + mcrVcrAcnet);
          }
          numMcrVcrAcnets++;
          numRequestsHandled++;
          
            try {
               mcrVcrAcnet.run();
            } catch (Exception e) {
               System.out.println("McrVcrAcnet.run() usm " + e);
               numAcnetServiceExceptions++;
               lastAcnetServiceException = e;
            }
       } catch (Exception e) {
    	   numNewAcnetRequestExceptions++;
    	   lastNewAcnetRequestException = e;
    	   System.out.println("McrVcrAcnetReplier, newAcnetRequestException; usm: " + e);
       }
    }

   public void cancelAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader) {
      numCancels++;
      try {
         if (classBugs) {
            System.out.println("McrVcrAcnet ACNET cancel " + acnetHeader);
         }
         // A cancel with no current service is counted in numCancelNullAcnetService and ignored; a
         // second cancel on the same instance lands here too.
         if (mcrVcrAcnet == null) {
            System.out.println("mcrVcrAcnet cannot cancel, don't seem to have an ACNET service");
            numCancelNullAcnetService++;
            return;
         }
         
         mcrVcrAcnet.cancelRequest();
         // Clearing the field makes toString return null until another request or USM arrives on
         // this instance.
         mcrVcrAcnet = null;
      } catch (Exception e) {
         numCancelAcnetRequestExceptions++;
         lastCancelAcnetRequestException = e;
         System.out.println("McrVcrAcnetReplier, cancelAcnetRequestException: " + e);
      }
   }
   
   public String toString() {
      try {
         if (mcrVcrAcnet == null) {
            return null;
         }
         return mcrVcrAcnet.toString();
      } catch (Exception e) {
         numToStringExceptions++;
         lastToStringException = e;
         return "McrVcrAcnetReplier, toString exception: " + e;
      }
   }


   public static boolean isClassBugs() {
      return classBugs;
   }

   public static void setClassBugs(boolean onOff) {
      classBugs = onOff;
   }

   /**
    * Uses the same format as McrVcrAcnet.reportStatistics: only nonzero counts and set values are
    * listed, each on a CRLF-tab line, ending with numReportStatistics, which this call has just
    * incremented.
    */
   public static String reportStatistics() {
      numReportStatistics++;
      StringBuffer returnBuffer = new StringBuffer();
      returnBuffer.append("\r\nMcrVcrAcnetReplier:");
      if (numRequestsHandled != 0) {
         returnBuffer.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
      }
      if (numMcrVcrAcnetRequests != 0) {
         returnBuffer.append("\r\n\tnumMcrVcrAcnetRequests: " + numMcrVcrAcnetRequests);
      }
      if (numMcrVcrAcnets != 0) {
         returnBuffer.append("\r\n\tnumMcrVcrAcnets: " + numMcrVcrAcnets);
      }
      if (numLocalRefused != 0) {
         returnBuffer.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
      }
 
      if (lastLocalRefusedTime != null) {
         returnBuffer.append("\r\n\tnlastLocalRefusedTime: " + lastLocalRefusedTime);
      }
      if (lastLocalRefusedDescription != null) {
         returnBuffer.append("\r\n\tnlastLocalRefusedDescription: " + lastLocalRefusedDescription);
      }
      if (numCancels != 0) {
         returnBuffer.append("\r\n\tnumCancels: " + numCancels);
      }
      
      if (numCancelNullAcnetService != 0) {
         returnBuffer.append("\r\n\tnumCancelNullAcnetService: " + numCancelNullAcnetService);
      }
      if (numUSMs != 0) {
         returnBuffer.append("\r\n\tnumUSMs: " + numUSMs);
      }
      if (numAcnetServiceExceptions != 0) {
         returnBuffer.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
      }
      if (lastAcnetServiceException != null) {
         returnBuffer.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
      }
      if (numNewAcnetRequestExceptions != 0) {
         returnBuffer.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
      }
      if (lastNewAcnetRequestException != null) {
         returnBuffer.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
      }
      if (numCancelAcnetRequestExceptions != 0) {
         returnBuffer.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
      }
      if (lastCancelAcnetRequestException != null) {
         returnBuffer.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
      }
      if (numToStringExceptions != 0) {
         returnBuffer.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
      }
      if (lastToStringException != null) {
         returnBuffer.append("\r\n\tlastToStringException: " + lastToStringException);
      }
      if (lastMcrVcrAcnetReplier != null) {
         returnBuffer.append("\r\n\tlastMcrVcrAcnetReplier: " + lastMcrVcrAcnetReplier);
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

   /**
    * Also clears lastMcrVcrAcnetReplier, which is set again only by the next no-argument
    * construction. numReportStatistics, classBugs, the connection and the client are left as they
    * are.
    */
   public static void clearStatistics() {
      lastClearedStatistics = new Date();
      numRequestsHandled = 0;
      numMcrVcrAcnetRequests = 0;
      numMcrVcrAcnets = 0;
      numLocalRefused = 0;
      lastLocalRefusedTime = null;
      lastLocalRefusedDescription = null;
      numCancels = 0;
      numCancelNullAcnetService = 0;
      numUSMs = 0;
      numAcnetServiceExceptions = 0;
      lastAcnetServiceException = null;
      numNewAcnetRequestExceptions = 0;
      lastNewAcnetRequestException = null;
      numCancelAcnetRequestExceptions = 0;
      lastCancelAcnetRequestException = null;
      numToStringExceptions = 0;
      lastToStringException = null;
      lastMcrVcrAcnetReplier = null;
   } 

   static { 
      classBugs = false;
      numReportStatistics = 0;
      lastClearedStatistics = null;
      // Opened once during class initialization; every replier, and every McrVcrAcnet the repliers
      // create, shares this connection.
      mcrvcr = AcnetInterface.connect("MCRVCR");

	numRequestsHandled = 0;
	numMcrVcrAcnetRequests = 0;
	numMcrVcrAcnets = 0;
	numLocalRefused = 0;
	lastLocalRefusedTime = null;
	lastLocalRefusedDescription = null;
	numCancels = 0;
	numCancelNullAcnetService = 0;
	numUSMs = 0;
	numAcnetServiceExceptions = 0;
	lastAcnetServiceException = null;
	numNewAcnetRequestExceptions = 0;
	lastNewAcnetRequestException = null;
	numCancelAcnetRequestExceptions = 0;
	lastCancelAcnetRequestException = null;
	numToStringExceptions = 0;
	lastToStringException = null;
	lastMcrVcrAcnetReplier = null;
   }  
}
