/*
 * Reads the ACL slot device and numbered reply devices through the DAQ job API. Every read goes
 * through readDevices, which builds a job with one device entry per request on property 12 and
 * seeds an ordered readings map keyed "device:property:offset". With rate 0 the job runs once and
 * the values are flattened in request order. With a non-zero rate the job keeps running, and the
 * read polls the Callback until every entry has been refreshed. The job and callback are kept in
 * fields, so while a repeating job exists later reads reuse its data instead of starting a new
 * one, until stop() clears it.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq.dae;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AcnetAclReadings {
  private final DaqUser user;

  /**
   * Returned by the slot getters whenever any exception occurs during the read.
   */
  public static final int ERROR_FATAL = -9;
  /**
   * Both device names can be overridden by system properties, and the reply device number is
   * appended to the reply name.
   */
  private String slotDevice = System.getProperty("Synoptic.acl.slot-device", "G:ACLSLT");
  private String replyDevice = System.getProperty("Synoptic.acl.reply-device", "G:ACLD0");
  private DaqJob job;
  private Callback callback;

  public AcnetAclReadings(DaqUser user) {
    this.user = user;
  }

  public int getConfiguration() {
    try {
      // Reads 4 units at offset 0. It returns the first value when the error code is 0, otherwise
      // it returns the error code itself.
      Object[] res = readDevice(slotDevice(), 0, 0, 4, 1, 0);
      double[] data = (double[]) res[0];
      int[] error = (int[]) res[1];
      return (error[0] == 0 ? (int) data[0] : error[0]);
    } catch (Exception tx) {
      return ERROR_FATAL;
    }
  }

  public int getNextSlot(int slotIndex) {
    try {
      // Slot i is read at offset 4*i, for example slot 3 at offset 12, and slot 0 reads the same
      // place as getConfiguration.
      Object[] res = readDevice(slotDevice(), 0, 4 * slotIndex, 4, 1, 0);
      double[] data = (double[]) res[0];
      int[] error = (int[]) res[1];
      return (error[0] == 0 ? (int) data[0] : error[0]);
    } catch (Exception tx) {
      return ERROR_FATAL;
    }
  }

  public String getReply(int devNo, int slotIndex, int length) {
    try {
      int len = 2 * 1024;
      // blocks is 2048/(1+length%4096). For example, length 255 gives s_len 256 and blocks 8, so
      // the offset is 16*slotIndex; length 4095 gives blocks 0, so the offset is always 0.
      int s_len = (1 + (length % 4096));
      int blocks = len / s_len;

      // The non-zero rate makes readDevices start a repeating job and wait for a full refresh
      // instead of a one-shot read.
      Object[] res = readDevice(replyDevice(devNo), 0, 2 * blocks * slotIndex, 4096, len, 1000);
      double[] data = (double[]) res[0];
      byte[] bytes = new byte[2 * data.length];
      for (int j = 0; j < data.length; ++j) {
        // Each value is treated as a 16-bit word with the low byte first. For example, the
        // non-negative word 16961 gives the bytes 65 and 66.
        short valShort = (short) (int) data[j];
        byte valsLo = (byte) (valShort % 256);
        byte valsHi = (byte) (valShort / 256);
        int l = 2 * j;
        bytes[l + 0] = valsLo;
        bytes[l + 1] = valsHi;
      }
      ;
      // Bytes are decoded with the platform default charset, and trim drops trailing zero and
      // whitespace padding.
      return (new String(bytes)).trim();
    } catch (Exception tx) {
      // On failure the exception text is returned in place of the reply.
      return tx.toString();
    }
  }

  public void stop() {
    try {
      // The job is null if no read has happened yet, and that exception is swallowed. Clearing
      // callback makes the next read build a new job.
      job.stop();
    } catch (Exception e) {
    }
    callback = null;
  }

  private String slotDevice() {
    return slotDevice;
  }

  private String replyDevice(int devNo) {
    return replyDevice + devNo;
  }

  private Object[] readDevice(String device, int property, int offset, int length, int size, long rate) throws Exception {
    try {
      // Wraps the single request into one-element arrays for the multi-device path.
      return readDevices(new String[]{device}, new int[]{property}, new int[]{offset}, new int[]{length}, new int[]{size}, rate);
    } catch (Exception cx) {
      throw cx;
    }
  }

  private Object[] readDevices(String[] sDevices, int[] properties, int[] offsets, int[] lengths, int[] sizes, long rate) throws Exception {
    try {
      int[] devices = new int[sDevices.length];
      for (int i = 0; i < devices.length; ++i) {
        devices[i] = DeviceNameIndex.deviceNameToIndex(sDevices[i]);
      }
      return readDevices(devices, properties, offsets, lengths, sizes, rate);
    } catch (Exception cx) {
      throw cx;
    }
  }

  private Object[] readDevices(int[] devices, int[] properties, int[] offsets, int[] lengths, int[] sizes, long rate) throws Exception {
    try {
      // A non-null callback means a repeating job is still running. The requested arguments are
      // then ignored, and the read waits every 50 ms, with no time limit, for the next full
      // refresh of that job's readings.
      if (callback != null) {
        while (!callback.isAllRead()) {
          try {
            Thread.sleep(50);
          } catch (Exception e) {
          }
        }
        return callback.getData();
      }

      Map<String, Object[]> readings = new LinkedHashMap<String, Object[]>();

      DaqJobControl control = new DaqJobControl(null, null, null, true);
      new AcceleratorSource();
      ModelSource source = new ModelSource("CTL031");

      callback = new AcnetAclReadings.Callback(readings);
      DelegatingCallbackDisposition disp = new DelegatingCallbackDisposition(callback);

      // Rate 0 selects a single immediate read; any other rate selects a repeating DeltaTimeEvent
      // with that rate.
      DataEvent event = (rate == 0) ? new OnceImmediateEvent() : new DeltaTimeEvent(rate);
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      for (int i = 0; i < devices.length; ++i) {
        // The property is fixed at 12, which matches the key seeded just below.
        AcceleratorDevice ad = new AcceleratorDevice(devices[i], 12, lengths[i], offsets[i]);
        item.addDevice(ad);
        // Each entry is seeded with timestamp "0" so that isAllRead stays false until the callback
        // replaces every entry. The LinkedHashMap keeps request order for the flattening below.
        readings.put(AcnetAclReadings.Callback.key(devices[i], 12, offsets[i]),
            new Object[]{"0", "0", new double[sizes[i]]});
      }
      item.setUseDefaultLength(true);

      job = new DaqJob(source, disp, item, event, user, control);
      job.start();

      if (rate == 0) {
        //Synchronous call
        job.waitForCompletion();

        //Compose all values into a single list
        int rows = 0;
        // The output has one row per requested value, for example sizes {1, 4} gives 5 rows.
        for (int i = 0; i < sizes.length; ++i)
          rows += sizes[i];
        double[] fData = new double[rows];
        int[] fErr = new int[devices.length];

        int k = 0;
        int i = 0;
        for (Object[] data : readings.values()) {
          double[] values = (double[]) data[2];
          // Exactly sizes[i] values are taken from each entry, in the same order the devices were
          // added.
          for (int j = 0; j < sizes[i]; ++j)
            fData[k++] = values[j];
          // The error column holds whatever fillQueue stored, which is the callback's info
          // argument.
          fErr[i++] = Integer.parseInt((String) data[1]);
        }

        // Clearing callback lets the next read start a fresh job.
        callback = null;
        return new Object[]{fData, fErr};
      } else {
        // The repeating job and its callback stay alive, so later reads take the reuse branch at
        // the top.
        while (!callback.isAllRead()) {
          try {
            Thread.sleep(50);
          } catch (Exception e) {
          }
        }
        return callback.getData();
      }
    } catch (Exception cx) {
      throw cx;
    }
  }

  /**
   * Receives reading callbacks and stores each one in the shared map as an array of timestamp
   * string, status string and values.
   */
  public static class Callback implements ReadingArrayCallback, ReadingCallback {
    private long started = 0;
    protected final Map<String, Object[]> readings;

    public Callback(Map<String, Object[]> readings) {
      super();
      // started is the baseline, and isAllRead counts an entry as fresh only if its timestamp is
      // at or after it.
      this.started = System.currentTimeMillis();
      this.readings = readings;
    }


    public static String key(int aDevice, int aProperty, int aOffset) {
      return "" + aDevice + ":" + aProperty + ":" + aOffset;
    }

    /**
     * The key must equal the seeded key for the reading to replace that entry, otherwise a new
     * entry is added to the map.
     */
    private String key(WhatDaq whatDaq) {
      return key(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), whatDaq.getOffset());
    }


    public void readings(WhatDaq whatDaq, int err, int info, Date timestamp, CollectionContext context, double[] data) {
      fillQueue(whatDaq, data, info);
    }

    public void reading(WhatDaq whatDaq, int err, int info, Date timestamp, CollectionContext context, double datum) {
      fillQueue(whatDaq, new double[]{datum}, info);
    }

    private void fillQueue(WhatDaq whatDaq, double[] data, int err) {
      try {
        synchronized (readings) {
          // Replaces the entry with the arrival time, the info value as status, and the data.
          readings.put(key(whatDaq), new Object[]{"" + System.currentTimeMillis(), "" + err, data});
        }
        ;
      } catch (Exception e) {
      }
    }

    public boolean isAllRead() {
      boolean all = true;
      try {
        synchronized (readings) {
          for (Object[] reading : readings.values()) {
            // For example, with started at 1000, entries stamped 0 and 1005 give false because the
            // first one has not been refreshed.
            if (!(Long.parseLong((String) reading[0]) >= started)) {
              all = false;
              break;
            }
          }
        }
        ;
      } catch (Exception e) {
      }
      if (all) {
        // After a complete pass the baseline moves to now, so the next call waits until every
        // entry is refreshed again.
        started = System.currentTimeMillis();
      }
      return all;
    }

    public Object[] getData() {
      Object[] result = new Object[2];

      synchronized (readings) {
        int rows = 0;
        for (Object[] reading : readings.values()) {
          // Row count comes from the actual array lengths, not from requested sizes as in the
          // one-shot path.
          rows += ((double[]) reading[2]).length;
        }
        double[] fData = new double[rows];
        // There is one status per entry, in map order.
        int[] fErr = new int[readings.size()];

        int k = 0;
        int i = 0;
        for (Object[] reading : readings.values()) {
          double[] values = (double[]) reading[2];
          for (int j = 0; j < values.length; ++j)
            fData[k++] = values[j];
          fErr[i++] = Integer.parseInt((String) reading[1]);
        }
        result[0] = fData;
        result[1] = fErr;
      }
      return result;
    }
  }
}
