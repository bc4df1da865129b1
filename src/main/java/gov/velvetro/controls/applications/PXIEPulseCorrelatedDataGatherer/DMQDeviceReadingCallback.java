/*
 * Receives device readings through dataChanged, keeps the latest DAQDataPoint per device in the
 * shared scanReadings table, and groups readings of correlated devices into pulse collections by
 * time stamp. A reading whose time stamp lies within deltat of one of nPulses reference times
 * joins that pulse's hashtable. Otherwise the oldest pulse is queued on the shared collectionList,
 * the window shifts, and a new pulse opens. scanReadings, dataDevicesHt and collectionList are
 * each locked on themselves when touched. In this class the pulse arrays are changed only by
 * dataChanged.
 */
package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;

public class DMQDeviceReadingCallback extends TimedNumberCallback {

    /**
     * Cleared after the first error callback, so the expected error can be silenced only when it
     * is the very first error received.
     */
    boolean first = true;
    Hashtable<String, DAQDataPoint> scanReadings;
    ApplicationMessageWindow messageWindow;
    /**
     * Character searched for in the request string; the trimmed text before it is the device key.
     */
    int nameParseSeparator = '@';
    /**
     * Finished pulse collections for the consumer; appended only while holding its own lock.
     */
    LinkedList<Hashtable<String, DAQDataPoint>> collectionList;
    /**
     * Devices with a key here are correlated into pulses; the mapped value is only tested for
     * null.
     */
    Hashtable<String, String> dataDevicesHt;
    // the following are used for collecting correlated data across multiple readings
    int nPulses = 5;									// number of pulses in which to look for, between N+ and N- devices
    /**
     * Time stamp that opened each pulse slot, with 0 marking an unused slot; slot 0 is the oldest
     * and slot nPulses-1 the newest.
     */
    long[] referenceTime;
    /**
     * Readings of each pulse slot, kept parallel to referenceTime so both shift together.
     */
    Hashtable<String, DAQDataPoint>[] collectionHt;
    /**
     * Largest time-stamp difference, inclusive, at which a reading still joins an existing pulse.
     */
    long deltat = 5L;

    DMQDeviceReadingCallback(Hashtable<String, DAQDataPoint> scanReadings,
            LinkedList<Hashtable<String, DAQDataPoint>> collectionList, Hashtable<String, String> dataDevicesHt) {

      this.scanReadings = scanReadings;
      this.collectionList = collectionList;
      this.dataDevicesHt = dataDevicesHt;

      referenceTime = new long[nPulses];
      collectionHt = new Hashtable[nPulses];

      for (int i = 0; i < nPulses; i++) {
        referenceTime[i] = 0L;
        collectionHt[i] = new Hashtable<String, DAQDataPoint>();
      }

      messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();

    }

    /**
     * Handles the data changed response callback.
     */
    public void dataChanged(String requestString, TimedNumber tn) {

      if (requestString == null) {
        return;
      }
      int pulseIndex;
      double readingVal = 0;
      long nowTime, deltaT;
      nowTime = new Date().getTime();

      // do fake signals first
      String device, refDevice;
      int error;
      long count, timeStamp;
      double value;

      // FAKE requests skip the separator parse and the correlation: the whole trimmed request is
      // the key and only scanReadings is updated.
      if (requestString.trim().startsWith("FAKE")) {
        device = requestString.trim();
        value = tn.doubleValue();
        timeStamp = tn.getTime();
        error = 0;
        // get most recent count, update to next count and add it in the data point
        synchronized (scanReadings) {
          // Per-device counter: the first reading gets 1 and each later one the previous count
          // plus 1. A counter at Long.MAX_VALUE restarts at 1 instead of overflowing.
          DAQDataPoint dataPoint = scanReadings.get(device);
          if (dataPoint == null) {
            count = 0;
          } // first pass
          else {
            count = dataPoint.count;
            if (count == Long.MAX_VALUE) // check for rollover
            {
              count = 0;
            } // ignore rollover
          }
          count++;
          scanReadings.remove(device);
          scanReadings.put(device, new DAQDataPoint(error, value, timeStamp, count));
        }
        return;
      }

      // Other requests must contain the separator; for a request "ABC @ rest" the key becomes
      // "ABC".
      int sepIndex = requestString.indexOf(nameParseSeparator);
      if (sepIndex < 0) {
        messageWindow.severe("Bad Data Request on data read callback", Color.red);
        messageWindow.severe("    " + requestString, Color.red);
        return;
      }

      device = requestString.substring(0, sepIndex);
      device = device.trim();
      int facilityCode, errorNumber;

      // An error is still stored and correlated, with reading 0.0 and the converted error code, so
      // the pulse records that the device failed.
      if (tn instanceof TimedError) {

        TimedError tErr = (TimedError) tn;

        errorNumber = tErr.getErrorNumber();
        facilityCode = tErr.getFacilityCode();

        // the first "no data" error is expected and not reported
        if (!first || ((facilityCode != 72) || (errorNumber != 1))) {
          messageWindow.severe("Error on Reading " + requestString.substring(0, sepIndex) + "  " + facilityCode + " " + errorNumber, Color.red);
          messageWindow.severe("       " + tErr.getMessage(), Color.red);
        }
        first = false;

        error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
        value = 0.0;
        timeStamp = tn.getTime();
        synchronized (scanReadings) {
          DAQDataPoint dataPoint = scanReadings.get(device);
          if (dataPoint == null) {
            count = 0;
          } // first pass
          else {
            count = dataPoint.count;
            if (count == Long.MAX_VALUE) // check for rollover
            {
              count = 0;
            } // ignore rollover
          }
          count++;
          scanReadings.remove(device);
          scanReadings.put(device, new DAQDataPoint(error, value, timeStamp, count));
        }

      } else {

        // A null reading has no time stamp, so it is logged and dropped before correlation.
        if (tn != null) {
          value = tn.doubleValue();
          timeStamp = tn.getTime();
          error = 0;

          // get most recent count, update to next count and add it in the data point
          synchronized (scanReadings) {
            DAQDataPoint dataPoint = scanReadings.get(device);
            if (dataPoint == null) {
              count = 0;
            } // first pass
            else {
              count = dataPoint.count;
              if (count == Long.MAX_VALUE) // check for rollover
              {
                count = 0;
              } // ignore rollover
            }
            count++;
            scanReadings.remove(device);
            scanReadings.put(device, new DAQDataPoint(error, value, timeStamp, count));
          }

        } else {
          messageWindow.severe("bad data returned for device " + device, Color.red);
          System.out.println("bad data for request " + requestString);
          return;
        }

      }

      // do correlation here
      String delTaValve = null;
      refDevice = null;
      synchronized (dataDevicesHt) {
        refDevice = dataDevicesHt.get(device);
      }
      // Devices without an entry are kept in scanReadings only.
      if (refDevice == null) {
        return;
      }

      pulseIndex = -1;
      // Searches the slots oldest first for a reference time within deltat. With a newest
      // reference of 1000 and deltat 5, a stamp of 1003 gives |1003-1000| = 3 and joins that slot,
      // while 1010 matches nothing and opens a new pulse.
      for (int i = 0; i < nPulses; i++) {
        deltaT = Math.abs(timeStamp - referenceTime[i]);
        if (deltaT <= deltat) {
          pulseIndex = i;
          break;
        }
      }
      // add device to current pulse collection
      if (pulseIndex >= 0) {
        // A later reading of the same device in the same pulse replaces the earlier one.
        collectionHt[pulseIndex].put(device, new DAQDataPoint(error, value, timeStamp, count));

        // start a new collection
      } else {
        // queue up the oldest collection before it is shifted out
        if ((referenceTime[0] != 0) && (collectionHt[0] != null)) {
          synchronized (collectionList) {
            collectionList.add(collectionHt[0]);
          }
        }

        // Moves every slot one place older; the old slot 0 leaves the window here, after being
        // queued above when it was in use.
        for (int i = 1; i < nPulses; i++) {
          referenceTime[i - 1] = referenceTime[i];
          collectionHt[i - 1] = collectionHt[i];
        }
        collectionHt[nPulses - 1] = new Hashtable<String, DAQDataPoint>();
        referenceTime[nPulses - 1] = timeStamp;
        collectionHt[nPulses - 1].put(device, new DAQDataPoint(error, value, timeStamp, count));
      }

    } // end dataChanged method

  }	// end DMQDeviceReadingCallback class
