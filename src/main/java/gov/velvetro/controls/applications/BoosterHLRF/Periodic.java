/*
 * Runs a periodic device acquisition and hands complete snapshots of its readings to a logger and
 * to registered listeners. startCollecting parses a list of requests, merges requests that share a
 * device, property and offset into one device read, and starts a job whose replies flow through
 * receiveData into fillQueue, which writes each request's values into the flat data array and its
 * error code into errors. The read map records which device keys have replied. sendReadings does
 * nothing until isDataReady finds that every known device has answered; it then copies the arrays
 * and passes them to the logger and to each object registered under "Readings".
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.FsmEmulator.Conversions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Periodic {

  /**
   * Receives every complete snapshot in sendReadings before the registered listeners do.
   */
  private DrawingSetup logger = null;

  /**
   * Maps an action name to a Vector of listeners; sendReadings only looks up "Readings". Access is
   * guarded by locking the map itself.
   */
  private HashMap registered = new HashMap();

  /**
   * Maps a "device:property:offset" key to the request indices (as strings) that share that reply,
   * so one reply can fill several requests.
   */
  protected HashMap devices = new HashMap();
  /**
   * Keys that have replied since the last complete round; isDataReady empties it once every known
   * key is present.
   */
  protected HashMap read = new HashMap();
  /**
   * One block of slots per request, each max(num, 1) long, laid out in request order.
   */
  protected double[] data = null;
  /**
   * One error code per request; it stays -1 until that request's device first replies, and
   * sendReadings passes that -1 on to every slot of the request.
   */
  protected int[] errors = null;

  private DaqJob job = null;

  /**
   * Device index per request; unknown names get distinct negatives -1, -2, ... and the readiness
   * check skips them.
   */
  private int[] dis = null;
  private int[] pis = null;
  private int[] off = null;
  private int[] num = null;
  private int[] raw = null;
  private int[] min = null;

  public Periodic(DrawingSetup logger) {
    this.logger = logger;
  }

  /**
   * Prints one line to standard output.
   */
  public static void pli(final String s) {
    System.out.println(s);
  }

  /**
   * Adds the object to each named action's list; registering the same object twice makes it
   * receive each delivery twice.
   */
  public void register(final String[] actions, final PeriodicInterface object) {
    synchronized(registered) {
      for (int ii = 0; ii < actions.length; ii++) {
        Vector data = (Vector)registered.get(actions[ii]);
        data = data == null ? new Vector() : data;
        data.add(object);
        registered.remove(actions[ii]);
        registered.put(actions[ii], data);
      }
    }
  }

  public void register(final String actionName, final PeriodicInterface object) {
    String[] actions = { actionName };

    this.register(actions, object);
  }

  /**
   * Removes one occurrence of the object and drops the name once its list is empty.
   */
  public void unregister(final String name, final PeriodicInterface object) {
    synchronized(registered) {
      Vector data = (Vector)registered.get(name);

      if (data != null) {
        data.remove(object);
        if (data.size() == 0) registered.remove(name);
      }
    }
  }

  /**
   * Each list element is a String[] of name, property selector, offset, length, count and byte
   * width, in that order; a malformed entry aborts the whole start and the exception is only
   * printed.
   */
  public void startCollecting(final String key, final int rate, final Vector list) {
    try {
      final int size = list.size();

      String[] names = new String[size];
      int[] pis = new int[size];
      int[] off = new int[size];
      int[] len = new int[size];
      int[] num = new int[size];
      int[] min = new int[size];

      for (int ii = 0; ii < size; ii++) {
        String[] entry = (String[])list.get(ii);
        
        names[ii] = entry[0];
        pis[ii] = Integer.parseInt(entry[1]);
        off[ii] = Integer.parseInt(entry[2]);
        len[ii] = Integer.parseInt(entry[3]);
        num[ii] = Integer.parseInt(entry[4]);
        min[ii] = Integer.parseInt(entry[5]);
      }

      startCollecting(key, rate, names, pis, off, len, num, min);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void startCollecting(final String key, final int rate,
                               final String[] names, final int[] pis, final int[] off,
                               final int[] len, final int[] num, final int[] min) throws Exception {
    this.pis = pis;
    this.off = off;
    this.num = num;
    this.min = min;

    // Example: counts {3, 0, -2} reserve 3 + 1 + 1 = 5 slots, since zero and negative counts still
    // get one slot.
    int size = 0;
    for (int ii = 0; ii < num.length; ii++) {
      size += Math.max(num[ii], 1);
    }
    data = new double[size];
    errors = new int[num.length];
    for (int ii = 0; ii < errors.length; ii++) {
      errors[ii] = -1;
    }

    try {
      int nInvalidDI = 0;

      dis = new int[names.length];
      for (int ii = 0; ii < names.length; ii++) {
        dis[ii] = DeviceNameIndex.deviceNameToIndex(names[ii]);
        //---- if the device name is unknown, put it aside from the regular reading ----
        if (dis[ii] == -1) {
          // Pre-increment gives each unknown name a different negative index, so their keys
          // collide neither with each other nor with real devices.
          dis[ii] = -++nInvalidDI;
        }
      }

      DaqJobControl jcl = new DaqJobControl(null, null, null, true);

      final DataSource source = new AcceleratorSource();
      final FermiDataDisposition disposition = new FermiDataDisposition();
      final DataEvent event = new DeltaTimeEvent(rate);

      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      HashMap map = new HashMap();

      for (int ii = 0; ii < dis.length; ii++) {
        // The property selector goes through pi() here, so the key matches the mapped property
        // index that key(WhatDaq) rebuilds from each reply.
        final String key1 = dis[ii] + ":" + pi(pis[ii]) + ":" + off[ii];
        Vector entry = devices.containsKey(key1) ? (Vector)devices.get(key1) : new Vector();

        entry.add("" + ii);
        devices.put(key1, entry);

        if (dis[ii] > 0) {
          if (map.containsKey(key1)) {
            // Requests sharing a key are read once with the longest requested length; for lengths
            // 4 and 8 the device is added with length 8.
            map.put(key1, "" + Math.max(len[ii], Integer.parseInt((String)map.get(key1))));
          } else {
            map.put(key1, "" + len[ii]);
          }
        } else {
          // Unknown devices are never requested, so they are marked as already read.
          read.put(key1, "true");
        }
      }

      Iterator iter = map.keySet().iterator();
      while (iter.hasNext()) {
        final String key1 = (String)iter.next();
        final String[] split = key1.split(":");
        final String length = (String)map.get(key1);

        // The key is split back into device index, property index and offset; the constructor
        // takes the length third and the offset last.
        AcceleratorDevice device = new AcceleratorDevice(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(length), Integer.parseInt(split[2]));
        item.addDevice(device);
      }
      item.setUseDefaultLength(true);

      final FermiDataListener listener = new FermiDataListener() {
        public void receiveFermiData(Object item, FermiData data) {
          receiveData(item, data);
        }
      };
      // Replies arrive through this listener and go on to receiveData.
      disposition.addFermiDataListener(listener);

      job = new DaqJob(source, disposition, item, event, (DaqUser)ApplicationManager.getDaqUser(true), jcl);
      job.start();
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Stops and drops the job; the key maps and the data arrays keep their contents.
   */
  public void stopCollecting() {
    try {
      if (job != null) job.stop();

      job = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private String key(final int di, final int pi, final int off) {
    return di + ":" + pi + ":" + off;
  }

  /**
   * Must produce the same text as the key built in startCollecting, or fillQueue finds no request
   * list for the reply.
   */
  private String key(final WhatDaq what) {
    return key(what.getDeviceIndex(), what.getPropertyIndex(), what.getOffset());
  }

  /**
   * Turns each reply into doubles: array data as is, a Double or a status's raw int as a single
   * value, and raw bytes through the byte overload; other payload types are ignored. Exceptions
   * from fillQueue are printed here and go no further.
   */
  private void receiveData(Object item, FermiData fermi) {
    if (fermi instanceof ArrayData) {
      ArrayData data = (ArrayData)fermi;
      try {
        fillQueue(data.getWhatDaq(), data.getElement());
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else if (fermi instanceof SimpleData) {
      SimpleData data = (SimpleData)fermi;
      Object obj = null;
      try {
        obj = data.getData();

        if (obj instanceof Double) {
          fillQueue(data.getWhatDaq(), new double[] { ((Double)obj).doubleValue() });
        } else if (obj instanceof BasicStatus) {
          fillQueue(data.getWhatDaq(), new double[] { (double)(((BasicStatus)obj).getRawInt()) });
        } else if (obj instanceof byte[]) {
          fillQueue(data.getWhatDaq(), (byte[])obj);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      pli("Unknown : " + fermi);
    }
  }

  /**
   * For each request sharing this reply's key, the request's slot start is the sum of max(num, 1)
   * over all earlier requests; for example, counts {2, -1, 3} put request 2 at slot 3.
   */
  private void fillQueue(final WhatDaq device, final double[] readings) throws Exception {
    try {
      int error = device.getError();

      Vector entry = (Vector)devices.get(key(device));

      for (int nn = 0; nn < entry.size(); nn++) {
        int idx = Integer.parseInt((String)entry.get(nn));

        int off = 0;
        for (int ii = 0; ii < idx; ii++) off += Math.max(num[ii], 1);

        for (int ii = 0; ii < num[idx]; ii++) {
          // Slots past the end of a shorter reply are filled with 0.
          data[off + ii] = (ii < readings.length) ? readings[ii] : 0;
        }
        // a negative count selects the single reading at index -num - 1
        if ((num[idx] < 0) && ((-num[idx] - 1) < readings.length)) {
          data[off] = readings[-num[idx] - 1];
        }
        // A zero count leaves its slot untouched but still records the error.
        errors[idx] = error;
      }

      synchronized(read) {
        // Marks the key as replied for isDataReady; a reply whose key has no request list fails
        // earlier, and that exception is printed and rethrown.
        read.put(key(device), "true");
      }
    } catch (Exception ex) {
      ex.printStackTrace();

      throw ex;
    }
  }

  /**
   * Places values the same way as the double overload, but each request decodes the bytes with its
   * own width, so requests that share a device can read its bytes differently.
   */
  private void fillQueue(final WhatDaq device, final byte[] bytes) throws Exception {
    try {
      int offset = 0;
      int error = device.getError();
      byte[] oBytes = null;
      double[] readings = null;

      Vector entry = (Vector)devices.get(key(device));

      oBytes = new byte[bytes.length - offset];
      for (int ii = 0; ii < oBytes.length; ii++) oBytes[ii] = bytes[offset + ii];
      
      for (int nn = 0; nn < entry.size(); nn++) {
        int idx = Integer.parseInt((String)entry.get(nn));

        int off = 0;
        for (int ii = 0; ii < idx; ii++) off += Math.max(num[ii], 1);

        readings = readings(min[idx], oBytes);

        for (int ii = 0; ii < num[idx]; ii++) {
          data[off + ii] = (ii < readings.length) ? readings[ii] : 0;
        }
        if ((num[idx] < 0) && ((-num[idx] - 1) < readings.length)) {
          data[off] = readings[-num[idx] - 1];
        }
        errors[idx] = error;
      }

      synchronized(read) {
        read.put(key(device), "true");
      }
    } catch (Exception ex) {
      ex.printStackTrace();

      throw ex;
    }
  }

  /**
   * Splits the bytes into whole groups of _min and converts each group; 10 bytes at width 4 give 2
   * values and the last 2 bytes are dropped. A width of 0 throws, and a failed conversion leaves
   * that value at 0.
   */
  private double[] readings(final int _min, final byte[] readings) {
    double[] result = new double[readings.length / _min];

    for (int ii = 0, mm = 0; ii < result.length; ii++) {
      byte[] bytes = new byte[_min];

      for (int jj = 0; jj < _min; jj++) {
        bytes[jj] = readings[mm++];
      }

      try {
        result[ii] = Conversions.convertFromBytes(false, _min, bytes);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return result;
  }

  private int pi(final int pi) {
    // Maps selector 0 to 12, 1 to 13 and anything else to 4.
    return (pi == 0) ? 12 : ((pi == 1) ? 13 : 4);
  }

  /**
   * Ready only when every request with a non-negative device index has had its key reply; the map
   * is then cleared, so the next call waits for a full fresh round.
   */
  private boolean isDataReady() {
    boolean isReady = true;

    try {
      synchronized(read) {
        for (int ii = 0; isReady && (ii < dis.length); ii++) {
          String key = key(dis[ii], pi(pis[ii]), off[ii]);

          isReady = (dis[ii] < 0) || read.containsKey(key);
        }

        if (isReady) read.clear();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return isReady;
  }

  /**
   * Returns at once until every known device has replied since the last send.
   */
  public void sendReadings() {
    if (!isDataReady()) return;

    try {
      double[] sent = null;
      int[] errs = null;

      synchronized(data) {
        int size = 0;

        for (int ii = 0; ii < num.length; ii++) {
          size += Math.max(num[ii], 1);
        }

        // The clone gives the receivers a copy that later replies written into data do not change.
        sent = data.clone();
        errs = new int[size];

        // Error codes are spread over each request's slots, and requests with error 0 leave their
        // slots at 0; for example, counts {2, -1} with errors {5, 0} give {5, 5, 0}.
        for (int ii = 0; ii < errors.length; ii++) {
          if (errors[ii] == 0) continue;

          int off = 0;
          for (int jj = 0; jj < ii; jj++) off += Math.max(num[jj], 1);

          for (int jj = 0; jj < Math.max(num[ii], 1); jj++) {
            errs[off + jj] = errors[ii];
          }
        }
      }

      // The logger and every listener receive the same two arrays.
      logger.log(sent, errs);

      // Listeners are called while the registry lock is held, so register and unregister wait
      // until delivery ends.
      synchronized(registered) {
        Vector value = (Vector)registered.get("Readings");

        for (int ii = 0; (value != null) && (ii < value.size()); ii++) {
          ((PeriodicInterface)value.get(ii)).periodic(sent, errs);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
