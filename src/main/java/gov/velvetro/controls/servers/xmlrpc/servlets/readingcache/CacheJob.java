/*
 * Runs a periodic data acquisition job over a list of device names and keeps the latest reading of
 * each device, so a client can poll it by id. The constructor makes one ReadingResults per name,
 * hands each to a DelegatingAcceleratorDevice as its callback target, then starts a DaqJob fired
 * by a DeltaTimeEvent with the refresh period. A started job is registered in the static cacheJobs
 * map under its generated id until jobCompleted removes it. Acquisition callbacks write a
 * ReadingResults under its own lock, and getData reads it under the same lock.
 */
package gov.velvetro.controls.servers.xmlrpc.servlets.readingcache;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.servers.xmlrpc.servlets.XmlRpcServletRequest;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

class CacheJob extends MonitorChangeDisposition implements Serializable, DaqJobCompletion {
  private static final long serialVersionUID = 1L;
  /**
   * Registry from id to job, shared by all instances; only jobs whose start succeeded are added.
   */
  static transient Map<String, CacheJob> cacheJobs = Collections.synchronizedMap(new HashMap<>());
  private static final SecureRandom ID_RANDOM = new SecureRandom();

  transient String id;
  transient int refreshPeriod;
  transient DaqUser daqUser = null;
  transient String clientHostName = null;
  transient DaqJob job = null;
  transient long jobStartTime = 0;
  transient long jobEndTime = 0;
  transient java.lang.Exception jobException = null;
  transient Vector<ReadingResults> readingResults = new Vector<>();
  transient long lastAccessTime = System.currentTimeMillis();

  public CacheJob(XmlRpcServletRequest request, @SuppressWarnings("rawtypes") Vector deviceList,
      int refreshPeriod) {
    super(false);
    // Form is host_hexmillis_hexrandom; the 128-bit random suffix keeps ids distinct even for two
    // lists started by one host in the same millisecond.
    this.id = request.getClientHostName() + "_" + Long.toHexString(System.currentTimeMillis())
        + "_" + new BigInteger(128, ID_RANDOM).toString(16);
    this.daqUser = request.getDaqUser();
    this.clientHostName = request.getClientHostName();
    this.refreshPeriod = refreshPeriod;
    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
    // Results follow list order, so entry i of getData matches deviceList entry i; a non-String
    // entry throws ClassCastException. A name that can't be added keeps its entry with error -3312
    // but gets no callbacks.
    for (int i = 0; i < deviceList.size(); i++) {
      String devName = (String) deviceList.get(i);
      ReadingResults results = new ReadingResults(devName);
      readingResults.add(results);
      try {
        item.addDevice(new DelegatingAcceleratorDevice(devName, results));
      } catch (java.lang.Exception ex) {
        results.setError(-3312);
      }
    }
    // Passing this as the completion target makes the DaqJob call jobCompleted when the job ends.
    job = new DaqJob(new AcceleratorSource(), this, item, new DeltaTimeEvent(this.refreshPeriod),
        daqUser, new DaqJobControl(null, null, null, true));
    try {
      jobStartTime = System.currentTimeMillis();
      job.start();
      // The map entry is made only after start succeeds; on failure the exception is kept, job is
      // nulled and the id stays unregistered, so getJob never finds it.
      cacheJobs.put(id, this);
    } catch (java.lang.Exception ex) {
      jobException = ex;
      job = null;
    }
  }

  public static CacheJob getJob(String id) {
    return cacheJobs.get(id);
  }

  /**
   * After this, getJob with this id returns null and the handler reports the id as not found.
   */
  public void jobCompleted(DaqJob j, int cause) {
    cacheJobs.remove(id);
  }

  /**
   * Reached through getJob, which only holds started jobs, so job is set; any exception from
   * stopping is ignored.
   */
  public void stop() {
    try {
      job.stop();
    } catch (java.lang.Exception ex) {
    }
  }

  /**
   * Each element is the device's own reused data table, not a fresh one.
   */
  public Vector<Hashtable> getData() {
    int n = readingResults.size();
    Vector<Hashtable> rd = new Vector<>(n);
    for (int i = 0; i < n; i++) {
      rd.add(readingResults.get(i).getData());
    }
    return rd;
  }

  /**
   * Holds the latest state of one device; scalar and array callbacks overwrite it, and getData
   * folds it into the cached table only when newData is set.
   */
  class ReadingResults implements ReadingCallback, ReadingArrayCallback {
    String deviceRequest = null;
    int error;
    Date timestamp;
    String units = null;
    double reading;
    double[] readings;
    /**
     * This starts true so the first getData fills in error before any reading arrives; units and
     * timestamp are added once a reading has set them.
     */
    boolean newData = true;
    /**
     * Keys persist across updates: after a non-zero error, a "reading" or "readings" put earlier
     * stays in the table.
     */
    Hashtable<String, Object> data = new Hashtable<>();

    public ReadingResults(String deviceRequest) {
      this.deviceRequest = deviceRequest;
      data.put("name", deviceRequest);
    }

    public void setError(int err) {
      error = err;
      newData = true;
    }

    public void reading(WhatDaq whatDaq, int index, int err, Date timestamp,
        CollectionContext ctx, double value) {
      synchronized (this) {
        this.error = err;
        this.timestamp = timestamp;
        this.reading = value;
        // Clearing the array makes getData report the scalar, since it prefers "readings" whenever
        // the array is non-null.
        this.readings = null;
        // Units are fetched once, from the first reading that arrives.
        if (units == null) {
          units = whatDaq.getUnitsString("");
        }
        newData = true;
      }
    }

    public void readings(WhatDaq whatDaq, int index, int err, Date timestamp,
        CollectionContext ctx, double[] readings) {
      synchronized (this) {
        this.error = err;
        this.timestamp = timestamp;
        this.readings = readings;
        if (units == null) {
          units = whatDaq.getUnitsString("");
        }
        newData = true;
      }
    }

    public Hashtable getData() {
      synchronized (this) {
        // Example: error 0 with readings {1.5, 2.0} puts "readings" as a Vector of 1.5 and 2.0; a
        // non-zero error only updates "error", "units" and "timestamp". Without newData the table
        // is returned unchanged.
        if (newData) {
          newData = false;
          data.put("error", new Integer(error));
          if (units != null) {
            data.put("units", units);
          }
          if (timestamp != null) {
            data.put("timestamp", timestamp);
          }
          if (error == 0) {
            if (readings != null) {
              Vector<Double> readingV = new Vector<>();
              for (int i = 0; i < readings.length; i++) {
                readingV.add(new Double(readings[i]));
              }
              data.put("readings", readingV);
            } else {
              data.put("reading", new Double(reading));
            }
          }
        }
        return data;
      }
    }
  }

  public String getId() {
    return id;
  }
}
