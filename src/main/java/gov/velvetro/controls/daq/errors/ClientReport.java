/*
 * Collects the errors a task reports and counts repeats of each (dipi, error, setting) key. It
 * sends them as one ACNET unsolicited message to the ERRSVR task on the node named by the "Errorz"
 * open-access client. A send happens on each tick of the timer through update, at once when more
 * than 500 distinct keys pile up, and on close, and each send empties the map. The static
 * receiveClientReport reads the same wire layout back into a scratch instance and hands every
 * entry to ErrorEntry.errorRecorder. The statistic counters are static, so all instances share
 * them.
 */
package gov.velvetro.controls.daq.errors;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class
ClientReport
  implements ErrorReportType, DataEventObserver
{
  public static final int BIG_SAVE_ERRORS = 1;
  public static final int SDA_ERRORS = 2;
  
  /**
   * Bit set in a reported dipi when the error occurred on a setting
   */
  static final int ERROR_SETTING_BIT = 0x40000000;
  /**
   * Opened once at class load and shared by every instance; transmits are serialized by locking on
   * it.
   */
  static AcnetConnection acnetConnection;
  /**
   * Guarded by synchronizing on the map itself, both when counting errors and when building a
   * message; it is emptied after each send and nulled by close.
   */
  HashMap<ErrorHashKey, ErrorHashValue> errorMap;
  DeltaTimeEvent sendTimer;
  /**
   * Only set on the scratch instances built by receiveClientReport.
   */
  byte typecode;
  byte version;
  String taskName;
  int trunk;
  int node;
  String nodeName;
  int age;
  Date timeBegin;
  int sets;                 // number of sets during reporting interval
  int totalSets;            // total sets
  int setsLen;              // length of sets during reporting interval
  int totalSetsLen;         // total length of sets
  int gets;                 // number of gets during reporting interval
  int totalGets;            // total gets
  int getsLen;              // length of gets during reporting interval
  int totalGetsLen;         // total length of gets
  int totalPackets;         // total packet count
  int totalErrors;          // total error count
  Date timeReport;          // time report sent
  int totalReports;         // total reports sent
  int packets;              // packets sent during reporting interval
  boolean on;
  
  /**
   * One of BIG_SAVE_ERRORS or SDA_ERRORS, or 0
   */
  int errorSetType = 0;
  
  /**
   * Any arbitrary additional ID for sda and big save (e.g. SDA task ID)
   */
  int errorSetGroupId = 0;
  
  /**
   * Time this report was created
   */
  Date setDate = null;
  /**
   * On receive, calTime is set to the sender's report time and passed to the recorder for every
   * entry.
   */
  Calendar calBegin = Calendar.getInstance();
  Calendar calTime = Calendar.getInstance();
  /**
   * Turns on console tracing in every instance and in the static receive path.
   */
  transient static boolean classBugs = false;
  transient static int numReportStatistics = 0;
  transient static long allSets = 0;
  transient static long allGets = 0;
  transient static long allPackets = 0;
  transient static long allSkipped = 0;
  transient static long allErrors = 0;
  transient static long numOfTypes = 0;
  transient static long numOfReports = 0;
  transient static long numOfZeroReports = 0;
  /**
   * Counts reports forced by map size (numForceSendErrors) and by the timer (numTimedSendErrors);
   * reportStatistics prints only these two.
   */
  transient static long numForceSendErrors = 0;
  transient static long numTimedSendErrors = 0;
  static {
    acnetConnection = AcnetInterface.connect("ERRRPT");
  }
  
  /**
   * Value key: equals compares all three fields. hashCode XORs them, e.g. dipi 0x10, error 5, not
   * a setting gives 0x10 ^ 1237 ^ 5 = 1216, since Boolean.FALSE hashes to 1237.
   */
  class ErrorHashKey {
    int dipi;
    Boolean isSetting;
    int error;
    
    public ErrorHashKey(int dipi, int error, boolean isSetting) {
      this.dipi = dipi;
      this.isSetting = new Boolean(isSetting);
      this.error = error;
    }
    
    public String toString() {
      return "dipi = " + Integer.toHexString(dipi) + ", error = " + error + ", isSetting = " + isSetting;
    }
    
    public boolean equals(Object o) {
      if (o == null || !(o instanceof ErrorHashKey)) {
        return false;
      }
      ErrorHashKey errorHashKey = (ErrorHashKey)o;
      return ((dipi == errorHashKey.dipi) &&
              (isSetting.equals(errorHashKey.isSetting)) &&
              (error == errorHashKey.error));
    }
    
    public int hashCode() {
      int i = dipi ^ isSetting.hashCode();
      return i ^ error;
    }
  }
  
  /**
   * Starts at 1 because a value is only created on the first occurrence of its key.
   */
  class ErrorHashValue {
    int errorCount = 1;
  }

  /**
   * Used only by receiveClientReport, so those instances have no map and no timer.
   */
  private ClientReport() { }

  public ClientReport(String taskName) {
    this(taskName, 0, 0);
  }
  
  /**
   * setDate and timeBegin are creation time, and setDate goes out as the first timestamp of every
   * report. Trunk and node identify the sending node.
   */
  public ClientReport(String taskName, int errorSetType, int errorSetGroupId) {
    this.taskName = taskName;
    this.errorSetType = errorSetType;
    this.errorSetGroupId = errorSetGroupId;
    setDate = new Date();
    timeBegin = setDate;
    errorMap = new HashMap<>();
    trunk = AcnetNodeTables.getLocalTrunk();
    node = AcnetNodeTables.getLocalNode();
    nodeName = AcnetNodeTables.getLocalAcnetName();
    // send collected errors every two minutes
    sendTimer = new DeltaTimeEvent(120000L, false);
    sendTimer.addObserver(this);
  }
  
  /**
   * The size check runs after the lock is released, and the size includes the key just added, so
   * the 501st distinct key forces an immediate send.
   */
  public void reportError(int dipi, int error, boolean isSetting) {
    ErrorHashKey hashKey = new ErrorHashKey(dipi, error, isSetting);
    if (classBugs) {
      System.out.println("ClientReport: Task(" + taskName + ") error = " + AcnetError.getText(error));
    }
    int numErrors = 0;
    synchronized (errorMap) {
      ErrorHashValue hashValue = errorMap.get(hashKey);
      if (hashValue == null) {
        errorMap.put(hashKey, new ErrorHashValue());
      } else {
        hashValue.errorCount++;
      }
      numErrors = errorMap.size();
    }
    if (numErrors > 500) {
      numForceSendErrors++;
      if (classBugs) {
        System.out.println("ClientReport: forcing send errors: total = " + numForceSendErrors);
      }
      sendClientReport(TC_REPORT);
    }
  }
  
  /**
   * The timer observer is removed before the final flush so no timed send follows it; after close
   * the map is null, so the instance must not be used again.
   */
  public void close() {
    if (classBugs) {
      System.out.println("ClientReport, close()");
    }
    sendTimer.deleteObserver(this);
    sendClientReport(TC_REPORT);
    errorMap = null;
  }
  
  /**
   * Layout: type code byte, name length, name bytes, node, trunk, errorSetType, errorSetGroupId,
   * creation time, send time, entry count, then per entry dipi with setting bit, error, count. An
   * empty map sends nothing. The message is built under the map lock and transmitted after that
   * lock is released.
   */
  synchronized void sendClientReport(byte typecode) {
    AcnetMessage acnetMessage = null;
    synchronized (errorMap) {
      if (errorMap.size() > 0) {
        // Buffer of 65534 bytes; the header takes 41 bytes plus the name, and each entry adds 12.
        acnetMessage = new AcnetMessage(65534);
        acnetMessage.setPutIndex(0);
        acnetMessage.putNextByte(typecode);
        acnetMessage.putNextInt(taskName.length());
        acnetMessage.putNextBytes(taskName.getBytes(), taskName.length());
        acnetMessage.putNextInt(node);
        acnetMessage.putNextInt(trunk);
        acnetMessage.putNextInt(errorSetType);
        acnetMessage.putNextInt(errorSetGroupId);
        acnetMessage.putNextLong(setDate.getTime());
        acnetMessage.putNextLong((new Date()).getTime());
        acnetMessage.putNextInt(errorMap.size());
        Iterator iterator = errorMap.keySet().iterator();
        while (iterator.hasNext()) {
          ErrorHashKey errorHashKey = (ErrorHashKey)iterator.next();
          ErrorHashValue errorHashValue = errorMap.get(errorHashKey);
          if (classBugs) {
            System.out.println("sendClientReport: key = " + errorHashKey);
          }
          // The setting flag travels as bit 30 of dipi; receiveClientReport tests the same bit to
          // recover it.
          int dipi = errorHashKey.dipi | (errorHashKey.isSetting.booleanValue() ? ERROR_SETTING_BIT : 0);
          acnetMessage.putNextInt(dipi);
          acnetMessage.putNextInt(errorHashKey.error);
          acnetMessage.putNextInt(errorHashValue.errorCount);
        }
        // pad the message to an even length
        if ((acnetMessage.getPutIndex() & 0x0001) > 0) {
          // Example: a 4-character name gives a 45-byte header, and 12 bytes per entry keep that
          // odd, so one zero byte is appended; a 5-character name needs none.
          acnetMessage.putNextByte((byte)0);
        }
        if (classBugs) {
          System.out.println("ClientReport.sendClientReport() sending " + errorMap.size() + " errors");
        }
        // Clearing under the same lock that built the message means no error can be counted
        // between encoding and clearing and then be lost.
        errorMap.clear();
      }
    }
    if (acnetMessage != null) {
      synchronized (acnetConnection) {
        // If no "Errorz" client is found, the built message is not sent, and the map has already
        // been cleared.
        OpenAccessClient oaClient = OpenAccessHost.getClient("Errorz");
        if (oaClient != null) {
          String nodeName = oaClient.getOperationalNodeName();
          acnetConnection.acnetSendUSM(nodeName, "ERRSVR", acnetMessage.getMessage(), acnetMessage.getPutIndex(), 0).transmit();
        }
      }
    }
  }

  /**
   * Timer callback; both arguments are ignored and the counted timed send flushes whatever has
   * accumulated.
   */
  public void update(DataEvent objservable, DataEvent eventobj) {
    numTimedSendErrors++;
    sendClientReport(TC_REPORT);
  }
    
  /**
   * The caller has already consumed the type code byte, so reading starts at the name length.
   * Fields are read in the order sendClientReport writes them. A negative name length, or one
   * longer than the buffer, throws IllegalArgumentException.
   */
  public static void receiveClientReport(byte typecode, AcnetMessage acnetMessage) {
    ClientReport clientReport = new ClientReport();
    clientReport.typecode = typecode;
    int taskNameLen = acnetMessage.getNextInt();
    if (taskNameLen < 0 || taskNameLen > acnetMessage.getMessage().length) {
      throw new IllegalArgumentException("invalid task name length " + taskNameLen);
    }
    byte[] nameByteArray = new byte[taskNameLen];
    acnetMessage.getNextBytes(nameByteArray, nameByteArray.length);
    clientReport.taskName = new String(nameByteArray);
    clientReport.node = acnetMessage.getNextInt();
    clientReport.trunk = acnetMessage.getNextInt();
    // The node name is resolved from the received trunk and node rather than sent.
    clientReport.nodeName = AcnetNodeInfo.nodeName(clientReport.trunk, clientReport.node);
    clientReport.errorSetType = acnetMessage.getNextInt();
    clientReport.errorSetGroupId = acnetMessage.getNextInt();
    clientReport.setDate = new Date(acnetMessage.getNextLong());
    clientReport.timeBegin = clientReport.setDate;
    clientReport.timeReport = new Date(acnetMessage.getNextLong());
    clientReport.calTime.setTime(clientReport.timeReport);
    // Holds the entry count that the sender wrote, not a packet total.
    clientReport.packets = acnetMessage.getNextInt();

    switch (typecode) {
      case TC_REPORT:
      case TC_PERIODIC:
      case TC_DISCONNECTING:   {
          if (classBugs) {
            System.out.println("ClientReport.receiveClientReport() receiving " + clientReport.packets + " errors from " + clientReport.node);
          }
          if (clientReport.packets != 0) {
            numOfReports++;
            if (classBugs) {
              System.out.println("Number of packets in message is " + clientReport.packets);
            }
            for (int i = 0; i < clientReport.packets; i++) {
              int dipi = acnetMessage.getNextInt();
              int error = acnetMessage.getNextInt();
              int errorCount = acnetMessage.getNextInt();
              if (classBugs) {
                System.out.println("di = " + Integer.toHexString(dipi & 0xffffff) + ", pi = " +
                  (byte)((dipi & 0x3f000000) >> 24) +
                  ", error = " + error);
              }
              try {
                // Example: dipi 0x4A001234 yields di 0x1234, pi 10 from bits 24-29, and setting
                // true because bit 30 is set.
                ErrorEntry.errorRecorder(dipi & 0xffffff, 
                    (byte)((dipi & 0x3f000000) >> 24), 
                    (dipi & ERROR_SETTING_BIT) != 0, error, 
                    errorCount, typecode, clientReport.taskName, 
                    clientReport.trunk, clientReport.node, clientReport.calTime, 
                    clientReport.errorSetType, clientReport.errorSetGroupId);
              } catch (Exception e) {
                // An exception is logged per entry so that the remaining entries are still
                // recorded.
                System.out.println("exception from ErrorEntry.errorRecorder: " + e);
              }
            }
          } else {
            // Reports that carry no entries are only counted.
            numOfZeroReports++;
          }
          if (classBugs) {
            System.out.println();
          }
        }
        break;
      case TC_BIGSAVEBEGIN:
      case TC_BIGSAVEEND:
      // With these codes the header is parsed but nothing is recorded.
      case TC_USAGE:   break;
    }
  }
  
  public String toString() {
    return "Errors, clientReport";
  }
  
  static public ClientReport[] getReports() {
    return new ClientReport[0];
  }
  
  /**
   * Orders reports by trunk, then node, then task name ignoring case.
   */
  static class TaskNameComparator implements Comparator
  {
    public int compare(Object o1, Object o2) {
      ClientReport c1 = (ClientReport)o1;
      ClientReport c2 = (ClientReport)o2;
      if (c1.trunk != c2.trunk) {
        return c1.trunk - c2.trunk;
      } else if (c1.node != c2.node) {
        return c1.node - c2.node;
      } else {
        return c1.taskName.compareToIgnoreCase(c2.taskName);
      }
    }
  }
  
  static public String reportStatistics() {
    numReportStatistics++;
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("\r\n" + "ClientReport:");
    stringBuffer.append("\r\n" + "numTimedSendErrors:" + numTimedSendErrors);
    stringBuffer.append("\r\n" + "numForceSendErrors:" + numForceSendErrors);
    return stringBuffer.toString();
  }
  
  static public void setClassBugs(boolean b) {
    classBugs = b;
  }
  
  static public boolean isClassBugs() {
    return classBugs;
  }
  
  public String getNodeName() {
    return nodeName;
  }
  
  public int getAge() {
    return age;
  }
  
  public Date getTaskStart() {
    return timeBegin;
  }
  
  /**
   * Whole units, rounded down: 90 seconds gives "1 minute", 3 days and a bit gives "3 days". The
   * plural "s" is added only when the value exceeds 1.
   */
  public String getTaskUpTime() {
    long now = System.currentTimeMillis();
    long s = (now - timeBegin.getTime()) / 1000;
    String scale;
    long value;
    if (s < 3600) {
      value = (s / 60);
      scale = "minute";
    } else if (s < 86400) {
      value = (s / 3600);
      scale = " hour";
    } else {
      value = (s / 86400);
      scale = "day";
    }

    if (value > 1) {
      scale += "s";
    }

    return value + " " + scale;
  }
    
  public String getTaskName() {
    return taskName;
  }
  
  public int getTotalGets() {
    return totalGets;
  }
  
  public int getTotalSets() {
    return totalSets;
  }
  
  public int getTotalErrors() {
    return totalErrors;
  }
  
  public int getTotalSetsLen() {
    return totalSetsLen;
  }
  
  public int getTotalReports() {
    return totalReports;
  }
}
