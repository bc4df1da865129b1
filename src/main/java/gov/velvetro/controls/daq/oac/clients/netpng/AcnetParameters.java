package gov.velvetro.controls.daq.oac.clients.netpng;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetInterface;

/**
 * This abstract class provides the fundamental routines in 
 * talking with acnet rpc engines.
 */

public abstract class AcnetParameters {
     // Waits up to about five seconds for a reply, then returns the status.
  public int getStatus() {
      // Polls every 100 ms up to 50 times, about 5 s, then returns status whether or not a reply
      // came. A sleep that throws does not count toward the 50.
      int i=0;
      while (isGetReply == false && i < 50) {
          try {
              Thread.sleep(100);
              i++;
          } catch (Exception exc1) {
	      if(classBugs) {
                  exc1.printStackTrace();
	      }
          }
      }
      return status;
  }
     // trunk and node of the current request
  public short getCurrentTrunk() { return trunk; }
  public short getCurrentNode()  { return node; }
       // isReplied indicates if getStatus will return immediately
  public boolean isReplied() { return isGetReply; }
      // debug trace output
  public static void pt(String s) {
     if(classBugs) System.out.println(s);

  }
      // shared ACNET connection
  static AcnetConnection acnaux = AcnetInterface.connect("ZONGAU");
  static short GTASKS_CONNECTED_TASK = 0;
  static short GTASKS_RUM_CONNECTED_TASK = 1;
  static short GTASKS_GET_TASK_ID = 2;
      // reply state
  volatile boolean isGetReply = false;
  AcnetConnection.AcnetSendRequest asr = null;
  volatile int status = 0;
  short trunk, node, type = 0;

      // task codes
  static byte TASKCODE_NOOP   =  0;
  static byte TASKCODE_GTVERS =  3;
  static byte TASKCODE_GTASKS =  4;
  static byte TASKCODE_GTCNTS =  5;
  static byte TASKCODE_GTSTAT =  6;
  static byte TASKCODE_GTTKST =  7;
  static byte TASKCODE_GTPKTS =  9;
  static byte TASKCODE_DACTAB = 13;
  static byte TASKCODE_ETHTAB = 14;
  static byte TASKCODE_CASTAB = 15;
  static byte TASKCODE_IPTAB  = 17;

      // request status values
  static int STATUS_RECEIVE_REPLY     =  0;
  static int STATUS_TRANSMIT_SUCCEED  =  1;
  /**
   * AcnetPacketStats.gotStats treats this value as a timeout.
   */
  static int STATUS_REPLY_TIMEOUT     = -999;
  static int STATUS_TRANSMIT_FAIL     = -1000;

  /**
   * Separate from AcnetPacketStats.classBugs. setClassBugs there does not change pt output.
   */
  static boolean classBugs = false;
}
