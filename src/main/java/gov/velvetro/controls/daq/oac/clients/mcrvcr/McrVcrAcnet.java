/*
 * Decodes one ACNET request message into video-recording requests for an Mcrvcr client, and can
 * send a reply back on the same connection under the request's header. run reads the message
 * strictly in order: a typecode, then for typecode 1 five header ints, two length-prefixed strings
 * and numVideos per-video records. Each record goes to client.networkVideoRequest as soon as it is
 * decoded. Static counters shared by every instance count requests, truncations, unsupported
 * typecodes, cancels and replies; reportStatistics lists them and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.mcrvcr;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;

import java.util.Date;

public class McrVcrAcnet implements Runnable {
   private static boolean classBugs;
   private static int numTruncatedRequests;
   private static int numReportStatistics;
   private static Date lastClearedStatistics;
   private static int numMcrVcrRequests;
   private static int numMcrVcrDevices;
   private static int numCancels; 
   private static int numReplies;
   private static boolean permitVideoTesting;
   private static int numNoSupport;
   private AcnetMessage msg;
   private AcnetHeader acnetHeader;
   private AcnetConnection mcrvcr;
   private Mcrvcr client;
 
   static {
      classBugs 					= false;
      numTruncatedRequests			= 0;
      numReportStatistics			= 0;
      lastClearedStatistics 		= null;
      numMcrVcrRequests 			= 0;
      numMcrVcrDevices 				= 0;
      numCancels 					= 0;
      numReplies					= 0;
      permitVideoTesting 			= true;
      numNoSupport					= 0;

   }
   
   /**
    * Only stores references; nothing is decoded until run is called. acnetHeader is kept so
    * simpleReply can address its reply to this request.
    */
   public McrVcrAcnet(AcnetHeader aHdr, AcnetMessage logMsg, AcnetConnection mcrVcrConnection, Mcrvcr clientStub) {
		  mcrvcr 		= mcrVcrConnection;
		  acnetHeader	= aHdr;
		  msg			= logMsg;

		  client = clientStub;
   }

   public void run() {
	  // Renames whichever thread executes run, including a caller that invokes run directly
	  // instead of starting a new thread.
	  Thread.currentThread().setName("McrVcrAcnet");
      
	  numMcrVcrRequests++;

      // Messages under 4 bytes are counted as truncated and dropped before the typecode is read;
      // they have already been counted in numMcrVcrRequests above.
      int minimumMessageSize = 4;
      if (msg.getMessageSize() < minimumMessageSize) {
    	  numTruncatedRequests++;
    	  return;
      }

      int typecode = msg.getNextInt();
      if (typecode == 1) {
    	  int nextLength = 0;
    	  byte[] nextString = null;
 
    	  try {
			int numVideos 				= msg.getNextInt();
			int fileAlias 				= msg.getNextInt();
			int usageGroup 				= msg.getNextInt();
			int setAlias 				= msg.getNextInt();
			// Only the exact value 1 marks a test message; 0, 2 or any other value is treated as
			// operational.
			boolean isTest		 		= msg.getNextInt() == 1;
			
			// Test traffic is accepted only by a client under test while permitVideoTesting is
			// set, which nothing here changes from true. Operational traffic is accepted only by a
			// client not under test. A refused message just returns, with no counter or reply.
			if (isTest) {
				if (!client.getClient().isUnderTest()) {
			    	System.out.println("McrVcrAcnet refusing test ACNET message on the operational MCRVCR");
					return;
				}
				if (!permitVideoTesting) {
			    	System.out.println("McrVcrAcnet refusing test ACNET message on the test MCRVCR");
					return;
				}
			} else {
				if (client.getClient().isUnderTest()) {
			    	System.out.println("McrVcrAcnet refusing operational ACNET message on the test MCRVCR");
					return;
				}
			}
			
			// Caps the loop count by the total message size; for example, numVideos 500 in a
			// 120-byte message throws, and the catch below logs it.
			if (numVideos > msg.getMessageSize()) {
				throw new IllegalArgumentException("video count " + numVideos + " exceeds message size " + msg.getMessageSize());
			}
			
			// strings are sent as a length followed by that many bytes
		    nextLength = msg.getNextInt();
		    // A length must lie between 0 and the whole message size; it is compared with the full
		    // size, not with the bytes still unread. The bytes are then turned into a String with
		    // the platform default charset.
		    if (nextLength < 0 || nextLength > msg.getMessageSize()) {
		    	throw new IllegalArgumentException("string length " + nextLength + " exceeds message size " + msg.getMessageSize());
		    }
    		nextString = new byte[nextLength];
    		msg.getNextBytes(nextString, nextLength);
    		String fileOwner = new String(nextString);
    		
		    nextLength = msg.getNextInt();
		    if (nextLength < 0 || nextLength > msg.getMessageSize()) {
		    	throw new IllegalArgumentException("string length " + nextLength + " exceeds message size " + msg.getMessageSize());
		    }
    		nextString = new byte[nextLength];
    		msg.getNextBytes(nextString, nextLength);
    		String aliasDescription = new String(nextString);

    		// Each record is forwarded at once, so if a later record fails to decode, requests
    		// already sent for earlier records stay sent.
    		for (int ii = 0; ii < numVideos; ii++) {
    			int videoNumber 		= msg.getNextInt();
    			int arrayElement 		= msg.getNextInt();
    			int duration	 		= msg.getNextInt();
    			int rate		 		= msg.getNextInt();
    			int delay		 		= msg.getNextInt();
 
			    nextLength = msg.getNextInt();
			    if (nextLength < 0 || nextLength > msg.getMessageSize()) {
			    	throw new IllegalArgumentException("string length " + nextLength + " exceeds message size " + msg.getMessageSize());
			    }
	    		nextString = new byte[nextLength];
	    		msg.getNextBytes(nextString, nextLength);
	    		String eventString = new String(nextString);

	    		client.networkVideoRequest(fileAlias, aliasDescription, setAlias, fileOwner, videoNumber, arrayElement, duration, rate, delay, eventString);
    		}
			
		} catch (Exception e) {
			System.out.println("decode AcnetVideoRecorder " + e);
		}    	  
    	  
      } else {
    	  numNoSupport++;
          System.out.println("McrVcrAcnet, no support for typecode " + typecode);
      }
   }

   /**
    * Copies the first replyLength bytes of reply into a new message of exactly that size and sends
    * it under the stored header. If replyLength exceeds reply's buffer, System.arraycopy throws
    * before anything is sent.
    */
   public void simpleReply(AcnetMessage reply, int replyLength) {
       numReplies++;
      if (classBugs) {
         System.out.println("McrVcrAcnet, simpleReply, length " + replyLength + ", reply: " + reply);
      }
      AcnetMessage replyMessage = new AcnetMessage(replyLength);
      System.arraycopy(reply.getMessage(), 0, replyMessage.getMessage(), 0, replyLength);
      mcrvcr.sendReply(acnetHeader, 0, replyMessage.getMessage(), replyLength, 0, true);
   }
   public void cancelRequest() {
      numCancels++;
      if (classBugs) {
         System.out.println("McrVcrAcnet, cancelDataCollection() ");
      }
   }

   public String toString() {
      return "McrVcrAcnet " + acnetHeader;
   }

   public static void setClassBugs(boolean onOff) {
      classBugs = onOff;
   }

   public static boolean isClassBugs() {
      return classBugs;
   }

   /**
    * Lists only the counters that are nonzero and the timestamp if set, each on a CRLF-tab line.
    * Right after a clear, only the header and numReportStatistics appear, because this call
    * increments numReportStatistics first.
    */
   public static String reportStatistics() {
      numReportStatistics++;
      StringBuffer returnBuffer = new StringBuffer();
      returnBuffer.append("\r\nMcrVcrAcnet:");
      
      if (numMcrVcrRequests != 0) {
         returnBuffer.append("\r\n\tnumMcrVcrRequests: " + numMcrVcrRequests);
      }
      if (numMcrVcrDevices != 0) {
          returnBuffer.append("\r\n\tnumMcrVcrDevices: " + numMcrVcrDevices);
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

   /**
    * numReportStatistics, classBugs and permitVideoTesting are not reset.
    */
   public static void clearStatistics() {
      lastClearedStatistics = new Date();
      numMcrVcrRequests 			= 0;
      numMcrVcrDevices 				= 0;
      numTruncatedRequests 			= 0;
      numCancels 					= 0;
      numNoSupport					= 0;
      numReplies					= 0;
   }

}
