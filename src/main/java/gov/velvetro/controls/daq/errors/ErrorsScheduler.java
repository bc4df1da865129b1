/*
 * Routes one received errors message by its leading type code. run reads that byte, and for the
 * three report codes ClientReport.receiveClientReport continues reading from the next byte. Codes
 * below JAVA_ERROR_TYPE_CODES, the Big Save, usage and unknown codes are only traced. Parsing
 * exceptions are swallowed.
 */
package gov.velvetro.controls.daq.errors;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;

public class
ErrorsScheduler
  implements Runnable, ErrorReportType
{  
  AcnetMessage msg;                 
  AcnetHeader acnetHeader;
  AcnetConnection errors;
  transient static boolean classBugs = false;
  static int numReportStatistics = 0;
  static int numRequests = 0;
  static int numCancels = 0;

  public ErrorsScheduler(AcnetHeader acnetHeader, AcnetMessage msg, AcnetConnection errors) {
    this.errors = errors;
    this.acnetHeader = acnetHeader;
    this.msg = msg;
  }
  
  public void
  run() {
    numRequests++;
    // This must be the first read, because receiveClientReport expects the position just past the
    // type code.
    byte typecode = msg.getNextByte();
    if (classBugs) {
      System.out.println("typecode at start of run() method is " + typecode);
    }
    // The byte is signed, so codes 128 to 255 read as negative and are also ignored here.
    if (typecode < JAVA_ERROR_TYPE_CODES) {
      if (classBugs) {
        System.out.println("ErrorsScheduler: ignoring old format typecode " + typecode);
      }
    } else {
      if (classBugs) {
        System.out.println("ErrorsScheduler: got new typecode " + typecode);
      }
      switch (typecode) {
        case TC_REPORT:
        case TC_PERIODIC:
        case TC_DISCONNECTING: {
            // Catching here keeps parse failures from reaching the lastSchedulerException handler
            // in ErrorsReplier; they show only when tracing is on.
            try {
              if (classBugs) {
                System.out.println("got to case 1, 2, or 3 of ErrorsScheduler.run()");
              }
              ClientReport.receiveClientReport(typecode, msg);
              if (classBugs) {
                System.out.println("got back from ClientReport constructor");
              }
            } catch(Exception e) {
              if (classBugs) {
                System.out.println("exception from ClientReport() " + e);
              }
            }
          }
          break;
        case TC_BIGSAVEBEGIN: {
            if (classBugs) {
              System.out.println("BigSaveBegin");
            }
          }
          break;
        case TC_BIGSAVEEND: {
            if (classBugs) {
              System.out.println("BigSaveEnd");
            }
          }
          break;
        case TC_USAGE: {
            if (classBugs) {
              System.out.println("Usage");
            }
          }
          break;
        default: {
            if (classBugs) {
              System.out.println("ErrorsScheduler: invalid type code = " + typecode);
            }
          }
          break;
      }
    }
  }
  
  /**
   * Does nothing but count and always reports success.
   */
  public boolean cancelRequest() {
    numCancels++;
    return true;
  }
  
  public String
  toString() {
    return "ErrorsScheduler";
  }

  static public void
  setClassBugs(boolean b) {
    classBugs = b;
  }
  
  static public boolean
  isClassBugs() {
    return classBugs;
  }
  
  /**
   * Only nonzero counters are printed, plus the call count, which is always nonzero.
   */
  static public String
  reportStatistics() {
    numReportStatistics++;
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("\r\n" + "ErrorsScheduler:");
    if (numRequests != 0) {
      stringBuffer.append("\r\n" + "\t" + "numRequests: " + numRequests);
    }
    if (numCancels != 0) {
      stringBuffer.append("\r\n" + "\t" + "numCancels: " + numCancels);
    }
    if (numReportStatistics != 0) {
      stringBuffer.append("\r\n" + "\t" + "numReportStatistics: " + numReportStatistics);
    }
    stringBuffer.append("\r\n");
    return stringBuffer.toString();
  }
}
