/*
 * Queues device settings for a few property indexes and sends them in batches as one request to
 * the FWDSET node over the UPLOAD connection. setData adds to or overwrites an entry in the
 * deferred list and starts a 5-second wakeup event; each wakeup calls sendMessage, which moves
 * deferred entries into the active list until the packet is full and transmits them. Only one send
 * may be in flight, tracked by uploadRequest; replyReceive and replyTimeout clear it, and
 * checkQuiet removes the wakeup once nothing is pending. All queue and wakeup state is static and
 * shared, and the upload connection serves as its lock.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class UploadRequest implements AcnetReply, DataEventObserver {
  private static boolean classBugs = false;

  /**
   * The connection object also serves as the lock around the queues and the in-flight request in
   * sendMessage, checkQuiet and setData.
   */
  private static final AcnetConnection upload = AcnetInterface.connect("UPLOAD");
  private static DataEvent wakeupEvent = null;
  /**
   * The instance registered as observer of wakeupEvent is kept so the same object can be removed
   * with deleteObserver later.
   */
  private static UploadRequest wakeupRequest = null;

  /**
   * Requests waiting to be packed into a message; setData overwrites a matching entry here instead
   * of adding another.
   */
  private static final LinkedList<UploadRequest> deferredRequests = new LinkedList<UploadRequest>();
  /**
   * Requests packed into the current message; they stay here until a reply is handled, so a
   * timeout or failed transmit resends the same batch on the next wakeup.
   */
  private static final LinkedList<UploadRequest> activeRequests = new LinkedList<UploadRequest>();
  /**
   * Non-null while a send is outstanding, which makes sendMessage return without building a new
   * message.
   */
  private volatile static AcnetConnection.AcnetSendRequest uploadRequest = null;

  private static int numUploadRequest = 0;
  private static int numDeferredDuplicates = 0;
  private static int numUploadSends = 0;
  private static int numUploadSendsError = 0;
  private static int lastUploadSendsError = 0;
  private static int numUploadReplyError = 0;
  private static String lastReplyComplaint = null;
  private static int lastUploadReplyError = 0;
  private static int numUploadReplyTimeout = 0;
  private static int numUploadReplyRetries = 0;
  private static int numBadReplyRetries = 0;
  private static int numConsecutiveBadReplies = 0;
  private static int numComplaints = 0;
  private static int numFailedRequests = 0;
  private static int numReportStatistics = 0;
  private static Date lastClearedStatistics = null;
  private static boolean moreDeferredWaiting = false;

  private static final String uploadNode = "FWDSET";

  private final int uploadDi;
  private final int uploadPi;
  private final int uploadOffset;
  private final byte[] uploadSetting;
  private final Date queueTime;

  /**
   * Copies the caller's array, so changes the caller makes to it later do not alter the queued
   * setting.
   */
  private UploadRequest(final WhatDaq whatDaq, final int offset, final byte[] set) {
    ++numUploadRequest;

    uploadDi = whatDaq.getDeviceIndex();
    uploadPi = whatDaq.getPropertyIndex();
    uploadSetting = new byte[set.length];

    uploadOffset = offset;
    System.arraycopy(set, 0, uploadSetting, 0, set.length);
    queueTime = new Date();
  }

  /**
   * Setting bytes are listed in hex without zero padding, so 0x05 prints as 5.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("UploadRequest, di: " + uploadDi + ", pi: " + uploadPi + ", offset: " + uploadOffset + ", length: " +
              uploadSetting.length + " at " + queueTime);

    for (int ii = 0; ii < uploadSetting.length; ii += 1)
      sb.append(", " + Integer.toHexString(uploadSetting[ii] & 0xff));

    return sb.toString();

  }

  /**
   * Only the first request queued while no wakeup exists becomes the observer; later calls leave
   * the existing event in place.
   */
  private void scheduleWakeup() {
    if (wakeupEvent == null) {
      wakeupRequest = this;
      wakeupEvent = new DeltaTimeEvent(5000, false);
      wakeupEvent.addObserver(wakeupRequest);
    }
  }

  /**
   * Events other than the wakeup event are ignored.
   */
  public void update(final DataEvent currentEvent, final DataEvent lastEvent) {
    if (currentEvent == wakeupEvent)
      sendMessage();
  }

  /**
   * Tears down the wakeup only when no send is outstanding and both queues are empty, so setData
   * must schedule a new one when work arrives again.
   */
  private void checkQuiet() {
    synchronized (upload) {
      if (uploadRequest == null && activeRequests.size() == 0 && deferredRequests.size() == 0 && wakeupEvent != null) {
        wakeupEvent.deleteObserver(wakeupRequest);
        wakeupEvent = null;
        wakeupRequest = null;
      }
    }
  }

  /**
   * Builds one message from the active list, first filling it from the deferred list when nothing
   * is active, and transmits it; when requests are already active they are resent as they are,
   * without adding deferred ones.
   */
  private void sendMessage() {
    int packetSize = 8450;

    synchronized (upload) {
      if (uploadRequest != null)
        return;

      int numActive = activeRequests.size();
      int numDeferred = deferredRequests.size();
      int numDevices = numDeferred + numActive;

      if (numDevices == 0)
        return;

      if (classBugs)
        System.out.println(this + ", sendMessage; active: " + numActive + ", deferred: " + numDeferred);

      // subtract 6, number bytes in header
      AcnetMessage uploadMsg = new AcnetMessage(packetSize);
      // For the default 8450-byte packet this leaves 8444 bytes for device entries.
      int sizeRemaining = packetSize - 6;
      int numPackets = 0;

      try {
        // Deferred entries are pulled only when the active batch is empty, so a batch awaiting
        // reply or resend is not mixed with new work.
        if (numActive == 0) {
          moreDeferredWaiting = false;
          Iterator<UploadRequest> it = deferredRequests.iterator();
          UploadRequest nxt = null;
          while (it.hasNext()) {
            nxt = it.next();

            // each device needs 10 bytes of header plus its setting data, plus a pad byte if odd
            int deviceSize = nxt.uploadSetting.length + 10 + nxt.uploadSetting.length % 2;
            // Example: a 5-byte setting takes 5 + 10 + 1 = 16 bytes; once the remaining space is
            // smaller than that, the device does not fit.
            if (sizeRemaining - deviceSize < 0) {
              // numActive is still zero only for the first device, so this branch handles a single
              // device larger than the whole default packet.
              if (numActive == 0) {
                AcnetNodeInfo.setAllNodesBigMessages();
                System.out.println("UploadRequest, sending large device: " + nxt);
                // Example: a 9000-byte setting gives a 9116-byte packet, leaving 9110, then 100
                // after the device is subtracted.
                packetSize = nxt.uploadSetting.length + 10 + 6 + 100;
                sizeRemaining = packetSize - 6;
                uploadMsg = new AcnetMessage(packetSize);
              } else {
                // Sets moreDeferredWaiting when the entry after the one that did not fit has been
                // queued for over 15 seconds, so replyReceive sends the next batch immediately.
                if (it.hasNext()) {
                  nxt = it.next();

                  if (new Date().getTime() - nxt.queueTime.getTime() > 15000)
                    moreDeferredWaiting = true;
                }

                break;
              }
            }

            sizeRemaining -= deviceSize;

            if (classBugs)
              System.out.println(this + ", sendMessage; toActive: " + nxt);

            ++numActive;
            // Removing through the iterator is needed to avoid a ConcurrentModificationException
            // while walking the deferred list.
            it.remove();
            activeRequests.add(nxt);
          }
        }

        numActive = activeRequests.size();

        if (numActive == 0) {
          System.out.println("UploadRequest, cannot send zero");
          return;
        }

        // These six bytes are the header already subtracted from the packet size.
        uploadMsg.putNextByte((byte)1);
        uploadMsg.putNextByte((byte)0);
        uploadMsg.putNextShort((short)(numActive * 4));
        uploadMsg.putNextShort((short)numActive);

        Iterator<UploadRequest> it = activeRequests.iterator();
        UploadRequest nxt = null;

        while (it.hasNext()) {
          nxt = it.next();
          uploadMsg.putNextByte((byte)0);
          uploadMsg.putNextByte((byte)0x23);
          // The property index goes in the top byte and the device index in the lower bits; for
          // example di 0x1234 and pi 13 give 0x0D001234.
          uploadMsg.putNextInt(nxt.uploadDi | (nxt.uploadPi << 24));
          uploadMsg.putNextShort((short)nxt.uploadSetting.length);
          uploadMsg.putNextShort((short)nxt.uploadOffset);

          try {
            uploadMsg.putNextBytes(nxt.uploadSetting, nxt.uploadSetting.length);

          } catch (Exception exc) {
            String msg = "UploadRequest " + exc + "\r\nnxt: " + nxt +
                         "\r\nmsg: " + uploadMsg + ", numActive: " + numActive;
            System.out.println(msg);
            Monitor.alertEngineMail("UploadRequest putNextBytes", msg);

          }

          // Odd-length settings get a zero pad byte, matching the extra byte counted in
          // deviceSize.
          if (nxt.uploadSetting.length % 2 != 0)
            uploadMsg.putNextByte((byte)0);
        }

        if (classBugs)
          System.out.println("UploadRequest, sending: " + numActive + ", sizeRemaining: " + sizeRemaining);

        uploadRequest = upload
          .acnetSendRequest(uploadNode, "DBM...",
                            uploadMsg.getMessage(),
                            uploadMsg.getPutIndex(),
                            0, false, this, true, false, 10000);

        // On a failed transmit the active list is kept and the in-flight marker cleared, so the
        // next wakeup retries the same batch.
        if (!uploadRequest.transmit()) {
          ++numUploadSendsError;
          lastUploadSendsError = uploadRequest.getSendRequestStatus();
          if (classBugs)
            System.out.println("UploadRequest err: " + Integer.toHexString(lastUploadSendsError));

          uploadRequest = null;

        }

      } catch (Exception e) {
        String msg = e.toString() + "\r\nnumActive: " + numActive + ", numDeferred: " + numDeferred +
               ", numDevices: " + numDevices + ", uploadMsg: " + uploadMsg + ", sizeRemaining: " + sizeRemaining +
               ", numPackets: " + numPackets;
        System.out.println(msg);
        e.printStackTrace();
        // Any exception drops the active batch entirely, so those settings are not resent.
        activeRequests.clear();
        uploadRequest = null;

        Monitor.alertEngineMail("UploadRequest Exception", msg);
      }
    }
  }

  /**
   * A nonzero header status triggers up to four retries, each by clearing the in-flight marker
   * while keeping the active batch; otherwise the reply body is scanned and the batch is finished.
   */
  public boolean replyReceive(AcnetHeader hdr, byte[] packet, int size, long millis) {
    boolean doRetry = false;

    if (hdr.getStatus() != 0) {
      ++numUploadReplyError;
      lastUploadReplyError = hdr.getStatus();

      if (classBugs)
        System.out.println("SYBSET upload setting header error: " + Integer.toHexString(hdr.getStatus()) +
                           ", hdr: " + hdr + ", request " + uploadRequest);

      doRetry = true;
    }

    if (classBugs)
      System.out.println("Got a upload reply, length is " + size);

    if (doRetry) {
      // Counter values 1 to 4 retry; the fifth consecutive bad reply counts a failure and falls
      // through to discard the batch.
      if (++numConsecutiveBadReplies < 5) {
        if (classBugs)
          System.out.println("SYBSET upload setting will retry");

        ++numBadReplyRetries;
        uploadRequest = null;
        return true;
      } else {
        ++numFailedRequests;
        if (classBugs)
          System.out.println("SYBSET upload giving up on SYBSET");
      }

    } else {
      AcnetMessage msg = new AcnetMessage(packet, size);
      // Skips the six header bytes; each following 4-byte entry is read as two shorts, so a
      // 14-byte reply holds two entries.
      if (size >= 6)
        msg.setGetIndex(6);

      int numBytes = size - 6;
      int numPackets = 0;

      while (numBytes >= 4) {
        numBytes -= 4;
        int tmp = msg.getNextShort();

        // Any first short other than 0x210 is counted and its position recorded, but the reply is
        // still accepted.
        if (tmp != 0x210) {
          ++numComplaints;
          lastReplyComplaint = Integer.toString(msg.getIndex()) + ", 0x" + Integer.toHexString(tmp);
        }

        tmp = msg.getNextShort();
      }
    }

    numConsecutiveBadReplies = 0;
    activeRequests.clear();
    uploadRequest = null;

    // Sends the next batch right away instead of waiting for the next wakeup when deferred work
    // has waited too long.
    if (moreDeferredWaiting)
      sendMessage();

    checkQuiet();
    return true;
  }

  /**
   * Clears the in-flight marker but keeps the active batch, so the next wakeup resends it.
   */
  public boolean replyTimeout(int count, long millis, AcnetConnection.AcnetSendRequest request) {
    if (classBugs)
      System.out.println("SYBSET Upload Setting request: Acnet reply timeout, number " + count);

    ++numUploadReplyTimeout;
    ++numUploadReplyRetries;

    uploadRequest = null;
    return true;
  }

  /**
   * Only the send currently tracked is valid; after a retry or timeout clears the marker, late
   * replies to the old send are rejected.
   */
  public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
    if (uploadRequest == request)
      return true;
    else
      return false;
  }

  public String requestDescription() {
    return "SYBSET software upload setting";
  }

  /**
   * Settings for other property indexes are dropped silently.
   */
  public static void setData(final WhatDaq whatDaq, int offset, byte[] data) {
    // only these property indexes are queued for upload
    final int pi = whatDaq.getPropertyIndex();
    if (pi != 3 && pi != 13 && pi != 1 && pi != 5)
      return;

    final int di = whatDaq.getDeviceIndex();

    synchronized (upload) {
      // A match needs the same device, property, offset and length; its bytes are overwritten in
      // place, so only the latest value is sent. Active entries are not checked, so a setting
      // already in flight may be queued again.
      for (UploadRequest nxt : deferredRequests) {
        if (nxt.uploadDi == di && nxt.uploadPi == pi && nxt.uploadOffset == offset &&
            nxt.uploadSetting.length == data.length) {
          ++numDeferredDuplicates;
          System.arraycopy(data, 0, nxt.uploadSetting, 0, data.length);
          return;
        }
      }

      UploadRequest nxt = new UploadRequest(whatDaq, offset, data);
      if (classBugs)
        System.out.println(nxt);

      deferredRequests.add(nxt);
      nxt.scheduleWakeup();
    }
  }

  /**
   * Calls sendMessage up to 26 times with 500 ms sleeps between, about 12.5 seconds at most,
   * stopping early once checkQuiet has cleared wakeupRequest after a reply.
   */
  public static void classShutdown(final String reason) {
    System.out.println("Starting UploadRequest shutdown");

    int count = 0;

    // wait up to some seconds for the messages to be sent

    while (wakeupRequest != null) {
      System.out.println("Flushing UploadRequest queue, 1st entry " + wakeupRequest);
      wakeupRequest.sendMessage();

      if (wakeupRequest == null)
        break;

      if (++count > 25)
        break;

      System.out.println("Retrying UploadRequest flush, count is " + count);

      try {
        Thread.sleep(500);

      } catch (Exception err1) {

      }
    }

    // Removes any remaining wakeup even if the queue was not flushed, so nothing more is sent on
    // later events.
    if (wakeupEvent != null) {
      wakeupEvent.deleteObserver(wakeupRequest);
      wakeupEvent = null;
      wakeupRequest = null;
    }

    System.out.println("UploadRequest shutdown completed");
  }

  public static void setClassBugs(boolean onOff) {
    classBugs = onOff;
  }

  public static boolean isClassBugs() {
    return classBugs;
  }

  /**
   * Only nonzero or non-null values are listed, apart from the node name, which is always shown.
   */
  public static String reportStatistics() {
    ++numReportStatistics;

    StringBuffer response = new StringBuffer();

    response.append("\r\nSYBSET upload transition requests:");

    if (numUploadRequest != 0)
      response.append("\r\n\tnumUploadRequest: " + numUploadRequest);

    if (numDeferredDuplicates != 0)
      response.append("\r\n\tnumDeferredDuplicates: " + numDeferredDuplicates);

    if (numUploadSends != 0)
      response.append("\r\n\tnumUploadSends: " + numUploadSends);

    if (numUploadSendsError != 0)
      response.append("\r\n\tnumUploadSendsError: " + numUploadSendsError);

    if (lastUploadSendsError != 0)
      response.append("\r\n\tlastUploadSendsError: " + AcnetError.acnetHexStatus(lastUploadSendsError));

    if (numUploadReplyError != 0)
      response.append("\r\n\tnumUploadReplyError: " + numUploadReplyError);

    if (lastUploadReplyError != 0)
      response.append("\r\n\tlastUploadReplyError: " + AcnetError.acnetHexStatus(lastUploadReplyError));

    if (numUploadReplyTimeout != 0)
      response.append("\r\n\tnumUploadReplyTimeout: " + numUploadReplyTimeout);

    if (numUploadReplyRetries != 0)
      response.append("\r\n\tnumUploadReplyRetries: " + numUploadReplyRetries);

    if (numBadReplyRetries != 0)
      response.append("\r\n\tnumBadReplyRetries: " + numBadReplyRetries);

    if (numConsecutiveBadReplies != 0)
      response.append("\r\n\tnumConsecutiveBadReplies: " + numConsecutiveBadReplies);

    if (numFailedRequests != 0)
      response.append("\r\n\tnumFailedRequests: " + numFailedRequests);

    if (deferredRequests.size() != 0)
      response.append("\r\n\tdeferredRequests: " + deferredRequests.size());

    if (activeRequests.size() != 0)
      response.append("\r\n\tactiveRequests: " + activeRequests.size());

    if (wakeupRequest != null)
      response.append("\r\n\twakeupRequest: " + wakeupRequest);

    if (wakeupEvent != null)
      response.append("\r\n\twakeupEvent: " + wakeupEvent);

    if (uploadRequest != null)
      response.append("\r\n\tuploadRequest: " + uploadRequest);

    if (lastReplyComplaint != null)
      response.append("\r\n\tlastReplyComplaint: " + lastReplyComplaint);

    if (numComplaints != 0)
      response.append("\r\n\tnumComplaints: " + numComplaints);

    if (lastClearedStatistics != null)
      response.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

    if (numReportStatistics != 0)
      response.append("\r\n\tnumReportStatistics: " + numReportStatistics);

    response.append("\r\n\tuploadNode: " + uploadNode);
    response.append("\r\n");
    return response.toString();
  }

  /**
   * Resets counters only; queues, in-flight state, lastReplyComplaint and numReportStatistics are
   * left unchanged.
   */
  public static void clearStatistics() {
    lastClearedStatistics = new Date();

    numUploadRequest = 0;
    numDeferredDuplicates = 0;
    numUploadSends = 0;
    numUploadSendsError = 0;
    lastUploadSendsError = 0;
    numUploadReplyError = 0;
    lastUploadReplyError = 0;
    numUploadReplyTimeout = 0;
    numUploadReplyRetries = 0;
    numBadReplyRetries = 0;
    numConsecutiveBadReplies = 0;
    numFailedRequests = 0;
    numComplaints = 0;
  }
}
