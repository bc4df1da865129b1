/*
 * Collects the read or setting requests bound for one front end under a single data event, and
 * packs them into outgoing transactions within message-count and byte-size limits. A caller first
 * calls append(), which opens a new DaqSendTransaction and copies every request already held into
 * it. It then calls add() once per request; each accepted request updates the running count and
 * sizes and also goes into the newest transaction. send() asks that newest transaction to transmit
 * and ends the appending phase, so another append() is needed before more adds. Static counters
 * record how often each operation runs, for reportStatistics().
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Vector;

/**
 * Class to associate a collection of DaqRequests that make up a Daq request
 * from Dae for one FTD with an ACNET node.
 *
 */
public class DaqRequestList {

  // class members
  private static       boolean         classBugs                   = false;

  /**
   * Class-wide counters shared by every instance; each is bumped by the method it is named after,
   * printed by reportStatistics() when non-zero, and zeroed by clearStatistics().
   */
  private static       int           numDaqRequestList            = 0;
  private static       int           numDaqRequestListOneShot     = 0;
  private static       int           numDaqRequestListRepetitive  = 0;
  private static       int           numQuiet                     = 0;
  private static       int           numSetPingMode               = 0;
  private static       int           numCalculateTimeout          = 0;
  private static       int           numAppend                    = 0;
  private static       int           numRemoveTransaction         = 0;
  private static       int           numGetCurrentTransaction     = 0;
  private static       int           numGetCurrentTransactionNull = 0;
  private static       int           numSend                      = 0;
  private static       int           numSendNotModified           = 0;
  private static       int           numSendTransmit              = 0;
  private static       int           numSendTransmitOneShot       = 0;
  private static       int           numSendTransmitRepetitive    = 0;
  private static       int           numSendNoTrans               = 0;
  private static       int           numCancel                    = 0;
  private static       int           numCancelNoTrans             = 0;
  private static       int           numReportStatistics          = 0;
  private static       Date          lastClearedStatistics        = null;

  // instance fields
  private              boolean         quiet                    = false;
  /**
   * Extra bytes charged to requestSize for every setting request, on top of its data length.
   */
  private static final int             MAX_DEVDATA_OVERHEAD     = 16;
  /**
   * Initial value of maxMsgCount, the cap on the request count checked by add() and
   * isFull(Object).
   */
  private static final int             MAX_ACNET_REQUESTS       = 527;
  /**
   * Byte limit for both replySize and requestSize, looked up per node name in the constructor,
   * with 8450 when there is no override.
   */
  private              int             maxMsgSize;
  private              int             maxMsgCount              = MAX_ACNET_REQUESTS;
  private              boolean         isAcnetMsgType           = true;
  private              boolean         isForwardedMsgType       = false;
  private              boolean         isConsolidator           = true;
  /**
   * Starting value of requestSize, applied in the constructor.
   */
  private              int             request_header_overhead  = 8;
  /**
   * Starting value of replySize; the constructor raises it to 2 for setting lists.
   */
  private              int             reply_overhead           = 0;
  /**
   * Status bytes added to replySize for each accepted request.
   */
  private              int             status_overhead          = 2;
  /**
   * Running totals kept by add(); append() and send() never reset them, so they grow over the life
   * of the list.
   */
  private              int             count = 0;
  private              int             replySize = 0;
  private              int             requestSize = 0;
  private              int             priority = 0;
  /**
   * Set only by add() when a request is refused because it is under 4 bytes or the count limit is
   * reached.
   */
  private              boolean         isFull = false;
  /**
   * True between append() and the next send(); add() refuses requests while it is false.
   */
  private              boolean         appendingList = false;
  protected            boolean         modifiedList = false;
  protected            FrontEndStatus  feStatus = null;
  private              short           trunk;
  private              short           node;
  private              short           ftd;
  private              short           ftdOffset = 0;
  private              DataEvent       event;
  private              int             timeoutSecs;
  private              boolean         isSetting = false;
  private              boolean         noReply = false;
  private              boolean         isOneShot = false;
  /**
   * Set by the first transmit; append() and cancel() act on the newest transaction only after
   * this.
   */
  private              boolean         wasSent = false;
  private              boolean         beingReplaced = false;
  /**
   * True for repetitive events, so a refused add() transmits the list right away; one-shot lists
   * wait for an explicit send().
   */
  private              boolean         autoSendFull = true;
  private              boolean         isPingMode = false;
  /**
   * Every request accepted so far; each append() replays the whole vector into the new
   * transaction.
   */
  protected            Vector<WhatDaq> requests = new Vector<WhatDaq>();
  /**
   * Transactions opened by append(), oldest first; the last element is the one that add(), send()
   * and cancel() use.
   */
  private              Vector<DaqSendTransaction> transactions = new Vector<DaqSendTransaction>();
  /**
   * The newest transaction at the time of an append() made after a send(); it is handed to the new
   * transaction so the two are linked.
   */
  private              DaqSendTransaction appendedTransaction = null;
  protected            ReceiveData     retryManager = null;
  protected            Completable     listCompletion = null;
  private              boolean         specialBug = false;

  /**
   * Builds an empty list for one front end and event. The route is taken from the front end itself
   * when the local DAE is a consolidator; otherwise it comes from the engine pair (trunk, node).
   * If no engine is found, the constructor returns at once, so ftd, event, the sizes and the
   * timeout keep their field defaults.
   */
  DaqRequestList(FrontEndStatus feStatus, DataEvent event, boolean isSetting, boolean noReply, int timeoutSecs, int priority) {
    numDaqRequestList++;
    this.feStatus = feStatus;
    maxMsgSize = MaxReplySizeOverride.get(this.feStatus.getAcnetNodeInfo().getName(),8450);
    isConsolidator = this.feStatus.getDAE().isLocal();
    if(isConsolidator) {
      trunk = (short)feStatus.trunk();
      node  = (short)feStatus.node();
    }
    else {
      short[] engine = this.feStatus.getEngine();
      if(engine == null) {
        System.out.println("DaqRequestList, cannot find engine for " + this.feStatus);
        return;
      }
      trunk = engine[0];
      node  = engine[1];
      if(classBugs) {
        System.out.println("DaqRequestList, send to consolidator  " + this.feStatus.getDAE().name() + " " + this.feStatus.name() + " for event " + event.toTerseString());
      }
    }
    ftd = event.getFTD();
    this.event = event;
    ftdOffset = 0;
    this.isSetting   = isSetting;
    this.priority    = priority;
    // Setting lists start replySize at 2 rather than 0.
    if(this.isSetting) {
      request_header_overhead  = 8;
      reply_overhead           = 2;
      status_overhead          = 2;
    }
    this.noReply      = noReply;
    this.timeoutSecs = timeoutSecs;
    // One-shot versus repetitive decides autoSendFull; only repetitive lists transmit themselves
    // when add() runs out of room.
    isOneShot = !this.event.isRepetitive();
    if (isOneShot) {
      autoSendFull = false;
      numDaqRequestListOneShot++;
    }
    else {
      autoSendFull = true;
      numDaqRequestListRepetitive++;
    }
    if(classBugs) {
      System.out.println("NEW DaqRequestList: trunk=" + trunk + ", node=" + node + ", isOneShot= " + isOneShot);
    }
    count            = 0;
    // The header overhead is charged up front, so a new list already reports 8 request bytes.
    requestSize      = request_header_overhead;
    replySize        = reply_overhead;
    // Passing false means a caller-supplied timeout of zero or more is kept; only a negative value
    // triggers the derivation below.
    calculateTimeout(false);
    if(event instanceof DeltaTimeEvent) {
      DeltaTimeEvent dte = (DeltaTimeEvent)event;
    }
  }


  public void quiet(boolean b) {
    numQuiet++;
    this.quiet = b;
  }

  public void setPingMode(boolean b) {
    numSetPingMode++;
    this.isPingMode = b;
  }

  /**
   * Derives timeoutSecs from the event's ftd when force is true or the stored timeout is negative.
   * State events and any ftd with bit 15 or a higher bit set get 0. Otherwise a zero ftd gets a
   * fixed value, and other values get a fraction of the ftd with a floor. The consolidator and
   * remote branches differ only in their factors and floors.
   */
  void calculateTimeout(boolean force) {
    numCalculateTimeout++;
    // Example: constructed with timeoutSecs 10 and force false, the method returns at once and 10
    // stays.
    if((!force) && timeoutSecs >= 0) {
      // no need to recalculate
      return;
    }
    if(isConsolidator) {
      // Because ftd is a short, the mask 0xFFFF8000 matches exactly the negative values after sign
      // extension.
      if((event instanceof StateEvent) || ((ftd & 0xFFFF8000) != 0)) {
        // no timeout -- calling thread waits to
        // be notified
        //
        timeoutSecs = 0;
      }
      else {
        if(ftd == 0) {
          timeoutSecs = 20;
        }
        else {
          // timeout secs is a ratio of total ftd secs, with a lower bound
          //
          timeoutSecs = (3 * ftd)/60;
          if(timeoutSecs < 15) {
            timeoutSecs = 15;
          }
        }
      }
    }
    else {
      if((event instanceof StateEvent) || ((ftd & 0xFFFF8000) != 0)) {
        // no timeout -- calling thread waits to
        // be notified
        //
        timeoutSecs = 0;
      }
      else {
        if(ftd == 0) {
          timeoutSecs = 60;
        }
        else {
          // timeout secs is a ratio of total ftd secs, with a lower bound
          //
          timeoutSecs = (9 * ftd)/60;
          if(timeoutSecs < 30) {
            timeoutSecs = 30;
          }
          if(event instanceof DeltaTimeEvent) {
            // convert ms to secs and multiply by 1.5
            //
            DeltaTimeEvent dte = (DeltaTimeEvent)event;
            // A delta-time event whose repeat period, in whole seconds, is longer than the timeout
            // gets 1.5 times that period instead. For example, a 120000 ms rate against a timeout
            // of 30 gives 3*120000/2000 = 180.
            if((dte.getRepeatRate() / 1000) > timeoutSecs) {
              timeoutSecs = (int)(3 * dte.getRepeatRate()) / 2000;
            }
          }
        }
      }
    }
  }

  /**
   * Opens a new transaction and makes it current, then reloads every held request into it, so each
   * transaction carries the full list, not just the new requests. Running totals are left
   * unchanged. This must be called before add() will accept anything.
   */
  void append() {
    numAppend++;
    // Only once the list has been transmitted is the previous transaction recorded and passed on
    // to the new one.
    if(wasSent && getCurrentTransaction() != null) {
      appendedTransaction = getCurrentTransaction();
    }
    appendingList = true;
    // The new transaction is added before the reload loop, so getCurrentTransaction() already
    // returns it when add() runs later.
    DaqSendTransaction dst = new DaqSendTransaction(this, isConsolidator, maxMsgCount, maxMsgSize, trunk, node, event, timeoutSecs, isSetting, noReply, appendedTransaction, priority);
    dst.setSpecialBug(specialBug);
    dst.quiet(quiet);
    dst.setPingMode(isPingMode);
    transactions.addElement(dst);
    for(int i = 0; i < requests.size(); i++) {
      WhatDaq wd = requests.elementAt(i);
      dst.add(wd.getDeviceIndex(), wd.getPropertyIndex(), wd.getLength(),
          wd.getOffset(), wd.getSSDN(), wd.getSetting());
    }
    if(classBugs) {
      System.out.println("DaqRequestList.append(): added previous " + requests.size() + " requests; count=" + count + " replySize=" + replySize + " requestSize=" + requestSize);
    }

  }

  /**
   * Drops the given transaction; if it was the last element, the previous one becomes current for
   * add(), send() and cancel().
   */
  void removeTransaction(DaqSendTransaction dst) {
    numRemoveTransaction++;
    transactions.removeElement(dst);
  }

  /**
   * Returns the newest transaction, or null when none has been opened or all have been removed.
   */
  private DaqSendTransaction getCurrentTransaction() {
    numGetCurrentTransaction++;
    if(transactions.size() > 0) {
      return (transactions.lastElement());
    }
    else {
      numGetCurrentTransactionNull++;
    }
    return null;
  }

  int getCount() {
    return count;
  }

  boolean isFull() {
    return isFull;
  }

  /**
   * Checks whether a request would still fit, without changing any state or the isFull flag. A
   * null argument tests room for a status entry alone. This test uses replySize plus status bytes,
   * which differs from the read-request limit that add() applies (replySize + length + 2).
   */
  boolean isFull(Object o) {
      WhatDaq req = (WhatDaq)o;

      // simple case
      //
      if(isFull) {
          return this.isFull;
      }
      // Example: replySize 8400 plus status 2 plus a 40-byte request gives 8442, which fits under
      // 8450 if the count also passes (count + 2 <= maxMsgCount).
      int reqSize = replySize + status_overhead;
      if(req != null) {
          reqSize += req.getLength();
      }

      // do we have room for a request/status?
      //
      if((count + 2) <= maxMsgCount && reqSize <= maxMsgSize ) {

          // also need to make sure this list can hold all replies from completers
          //
          if(isSetting && req != null && ((replySize + req.getLength() + MAX_DEVDATA_OVERHEAD) > maxMsgSize)) {
              // For settings, replySize plus the request length plus 16 overhead bytes must also
              // fit within maxMsgSize.
              return true;
          }

          if(classBugs) {
              System.out.println("DaqRequestList, count+2: " +
                       count + 2 +
                      ", maxMsgCount: " +
                      maxMsgCount +
                      ", replySize+status_overhead: " +
                      (replySize + status_overhead) +
                      ", maxMsgSize: " +
                      maxMsgSize);
          }
          // Room remains, so the caller may add().
          return false;
      }

      // no room
      //
      return true;
  }



  /**
   * member: add
   *
   * Add a request to the list if there is room,
   * and return whether there is room.  If the list
   * is marked to autoSendFull, then not having room
   * causes send().
   *
   * Manages adding requests to the list, initiating sends when full,
   * and setting the full flag when it cannot accept a request object.
   * If the passed request is too large for the buffer, the request
   * is rejected.
   */
  boolean add(Object o) {

      // The checks below run in order: appending phase, request size alone, then request type
      // against list type. Each failure prints an error and returns false without changing counts
      // or flags.
      WhatDaq req = (WhatDaq)o;
      if(appendingList == false) {
          System.out.println("ERROR, DaqRequestList.add(): invoked without append().");
          return false;
      }
      // A request that cannot fit even in an empty message is refused here and never marks the
      // list full.
      if((req.getLength() + 2) > maxMsgSize) {
          System.out.println("ERROR, DaqRequestList.add(): request length greater than maximum buffer size!");
          System.out.println("\treq.name = " + req.getDeviceName() + ", req.length = " + req.getLength());
          return false;
      }
      if(isSetting != req.isSetting()) {
          System.out.println("ERROR, DaqRequestList.add(): request type (retdat/setdat) and list type do not match!");
          System.out.println("\treq.name = " + req.getDeviceName() + ", req.length = " + req.getLength() + ", isSetting: " + req.isSetting() + ", drl.isSetting: " + isSetting);
          return false;
      }

      // Accepts a request only if count + 2 <= maxMsgCount and replySize + length + 2 <=
      // maxMsgSize; a setting must also satisfy requestSize + length + 16 <= maxMsgSize.
      if((count + 2) <= maxMsgCount &&
              (replySize + req.getLength() + 2) <= maxMsgSize &&
              ((!isSetting) || ((requestSize + req.getLength() + MAX_DEVDATA_OVERHEAD) <= maxMsgSize))){
          count++;
          // Odd lengths are padded by one byte to keep an even size on the side that carries the
          // data: requestSize for settings, replySize for reads. Example read: length 5 with
          // replySize 0 becomes 1 after padding, then 1+5+2 = 8.
          if((req.getLength() % 2) != 0) {
              if(isSetting) {
                  requestSize++;
              }
              else {
                  replySize++;
              }
          }
          // A setting's data travels in the request, so the reply only grows by the status bytes.
          if(isSetting) {
              requestSize += req.getLength() + MAX_DEVDATA_OVERHEAD;
              replySize += status_overhead; // 2 bytes for status
          }
          else {
              replySize += req.getLength() + status_overhead;
          }
          requests.addElement(req);
          if(!modifiedList) {
              modifiedList = true;
          }
          // This line needs a current transaction; appendingList is true only after append() has
          // pushed one.
          getCurrentTransaction().add(req.getDeviceIndex(), req.getPropertyIndex(),
                  req.getLength(), req.getOffset(), req.getSSDN(), req.getSetting());
          return true;
      }
      else {
          // Lists whose limit was the byte size stay open for smaller requests. The flag is set
          // only when the count limit is hit or the refused request is under 4 bytes.
          if(req.getLength() < 4 || (count + 2) > maxMsgCount) {
              isFull = true;
          }
          if(classBugs) {
              System.out.println("DaqRequestList, LIST FULL: cur count=" + count + " >= max count=" + maxMsgCount +
                      " OR replySize=" + replySize + " >= max size=" + (maxMsgSize - req.getLength() + 2) + " isFull: " +
                      isFull + " autoSendFull: " + autoSendFull + " maxMsgSize: " + maxMsgSize + " req.getLength(): " +
                      req.getLength());
          }
          // Repetitive lists transmit what they hold. The refused request is not queued, so the
          // caller must append() again and retry it.
          if(autoSendFull) {
              send();
          }
          return false;
      }
  }


  void setRetryCallback(ReceiveData retryManager) {
    this.retryManager = retryManager;
  }
  ReceiveData getRetryCallback() {
    return retryManager;
  }

  void setCompletable(Completable completable) {
    this.listCompletion = completable;
  }

  void setModified(boolean b) {
    modifiedList = b;
  }

  /**
   * Sets the modified flag before sending, so send(true) transmits even an unchanged list and
   * send(false) sends nothing.
   */
  void send(boolean b) {
    modifiedList = b;
    send();
  }

  /**
   * Transmits the current transaction only if an add() or setModified(true) happened since the
   * last send. It then ends the appending phase and marks the list sent. With no transaction open,
   * it only counts the call.
   */
  void send() {
    numSend++;
    if(!modifiedList) {
      // no changes in list
      //
      numSendNotModified++;
      return;
    }
    if(getCurrentTransaction() != null) {
      numSendTransmit++;
      if (isOneShot) {
        numSendTransmitOneShot++;
      }
      else {
        numSendTransmitRepetitive++;
      }
      getCurrentTransaction().requestTransmit();
      // After this, add() refuses requests until append() is called again.
      appendingList = false;
      modifiedList  = false;
      wasSent = true;
    }
    else {
      numSendNoTrans++;
    }
  }

  /**
   * Cancels only the newest transaction, and only after a send; otherwise it counts the call and,
   * with debugging on, prints why.
   */
  void cancel() {
    numCancel++;
    if(wasSent && getCurrentTransaction() != null) {
      getCurrentTransaction().cancel();
    }
    else {
      numCancelNoTrans++;
      if(classBugs) {
        System.out.println("DaqRequestList, no cancel; wasSent: " + wasSent + ", trans: " + getCurrentTransaction());
      }
    }
  }

  // diagnostic methods
  //
  public static void setClassBugs(boolean b) {
    classBugs = b;
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

  /**
   * Gives a one-line summary of the route, size totals, timeout and phase flags.
   */
  public String toString() {
    return ("DaqRequestList: trunk=" + trunk + ", node=" + node + ", ftd=" + ftd + ", count=" +
        count + ", replySize=" + replySize + ", requestSize=" + requestSize + ", timeout=" +
        timeoutSecs + ", priority=" + priority + ", full=" + isFull + ", appending=" +
        appendingList + ", modified=" + modifiedList);
  }

  String acnetDumpString() {
    return (feStatus.name() + " " + event.toTerseString() + ", rpySize: " + replySize);
  }


  /**
   * Builds a multi-line report with CRLF line breaks. The details flag adds the request vector and
   * each transaction's own dump; the entries and stats flags are passed on to those transaction
   * dumps.
   */
  String dump(boolean entries, boolean stats, boolean details) {
    StringBuffer sb = new StringBuffer();
    sb.append("DaqRequestList[entries][stats][details]:\r\n" + toString());
    sb.append("\r\n\tisAcnet: " + isAcnetMsgType + ", isFwd: " + isForwardedMsgType + ", isConsolid: " + isConsolidator + ", ftdOff: " + ftdOffset);
    sb.append("\r\n\tquiet: " + quiet + ", event: " + event.toTerseString());
    sb.append("\r\n\tisSet: " + isSetting + ", noReply: " + noReply + ", isOnce: " + isOneShot + ", wasSent: " + wasSent + ", beingReplaced: " + beingReplaced + "\r\n\tautoSendFull: " + autoSendFull + ", isPing: " + isPingMode);
    if(requests != null) {
      sb.append("\r\nrequests.size() = " + requests.size());
      if(details) {
        sb.append("\r\n\trequests: " + requests);
      }
    }
    if(transactions != null) {
      sb.append("\r\ntransactions.size() = " + transactions.size());
      if(details) {
        Object it = null;
        for(DaqSendTransaction dst : transactions) {
          sb.append("\r\n\ttransaction: " + dst.dump(entries, stats, details));
        }
      }
    }
    if(appendedTransaction != null) {
      sb.append("\r\nappendedTransaction: " + appendedTransaction);
    }
    sb.append("\r\n");
    return sb.toString();
  }

  /**
   * Lists only the counters that are non-zero, plus the last clear time once clearStatistics() has
   * run. It bumps its own counter before printing, so that counter always appears.
   */
  public static String reportStatistics() {
    numReportStatistics++;
    StringBuffer sb = new StringBuffer();
    sb.append("\r\nDaqRequestList statistics:");
    if (numDaqRequestList != 0) {
      sb.append("\r\n\tnumDaqRequestList: " + numDaqRequestList);
    }
    if (numDaqRequestListOneShot != 0) {
      sb.append("\r\n\tnumDaqRequestListOneShot: " + numDaqRequestListOneShot);
    }
    if (numDaqRequestListRepetitive != 0) {
      sb.append("\r\n\tnumDaqRequestListRepetitive: " + numDaqRequestListRepetitive);
    }
    if (numQuiet != 0) {
      sb.append("\r\n\tnumQuiet: " + numQuiet);
    }
    if (numSetPingMode != 0) {
      sb.append("\r\n\tnumSetPingMode: " + numSetPingMode);
    }
    if (numCalculateTimeout != 0) {
      sb.append("\r\n\tnumCalculateTimeout: " + numCalculateTimeout);
    }
    if (numAppend != 0) {
      sb.append("\r\n\tnumAppend: " + numAppend);
    }
    if (numRemoveTransaction != 0) {
      sb.append("\r\n\tnumRemoveTransaction: " + numRemoveTransaction);
    }
    if (numGetCurrentTransaction != 0) {
      sb.append("\r\n\tnumGetCurrentTransaction: " + numGetCurrentTransaction);
    }
    if (numGetCurrentTransactionNull != 0) {
      sb.append("\r\n\tnumGetCurrentTransactionNull: " + numGetCurrentTransactionNull);
    }
    if (numSend != 0) {
      sb.append("\r\n\tnumSend: " + numSend);
    }
    if (numSendNotModified != 0) {
      sb.append("\r\n\tnumSendNotModified: " + numSendNotModified);
    }
    if (numSendTransmit != 0) {
      sb.append("\r\n\tnumSendTransmit: " + numSendTransmit);
    }
    if (numSendTransmitOneShot != 0) {
      sb.append("\r\n\tnumSendTransmitOneShot: " + numSendTransmitOneShot);
    }
    if (numSendTransmitRepetitive != 0) {
      sb.append("\r\n\tnumSendTransmitRepetitive: " + numSendTransmitRepetitive);
    }
    if (numSendNoTrans != 0) {
      sb.append("\r\n\tnumSendNoTrans: " + numSendNoTrans);
    }
    if (numCancel != 0) {
      sb.append("\r\n\tnumCancel: " + numCancel);
    }
    if (numCancelNoTrans != 0) {
      sb.append("\r\n\tnumCancelNoTrans: " + numCancelNoTrans);
    }
    if (lastClearedStatistics != null) {
      sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    }
    if (numReportStatistics != 0) {
      sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    }
    sb.append("\r\n");
    return sb.toString();
  }

  /**
   * Zeroes every operation counter except numReportStatistics and records the time of the clear.
   */
  public static void clearStatistics() {
    lastClearedStatistics       = new Date();
    numDaqRequestList           = 0;
    numDaqRequestListOneShot    = 0;
    numDaqRequestListRepetitive = 0;
    numQuiet                    = 0;
    numSetPingMode              = 0;
    numCalculateTimeout         = 0;
    numAppend                   = 0;
    numRemoveTransaction        = 0;
    numGetCurrentTransaction    = 0;
    numGetCurrentTransactionNull = 0;
    numSend                     = 0;
    numSendNotModified          = 0;
    numSendTransmit             = 0;
    numSendTransmitOneShot      = 0;
    numSendTransmitRepetitive   = 0;
    numSendNoTrans              = 0;
    numCancel                   = 0;
    numCancelNoTrans            = 0;
  }
}
