/*
 * Runs periodic data acquisition jobs under caller-chosen ids and notifies a Swing action when a
 * job's full set of values has arrived. register turns device names and per-entry selectors into a
 * DaqJob, stores it with its ReadingsCallback and an enabled flag, starts it, and on first use
 * starts the shared 100 ms UpdateTask. Incoming data flows through the callback into a flat data
 * array and an errors array, and each device key is marked as read. UpdateTask polls every enabled
 * callback and, once all of its keys are marked, fires the action with "Readings:" plus the id as
 * source; callers then fetch the arrays with get.
 */
package gov.velvetro.controls.applications.CrashStatus;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;

public class Periodic {
   private AbstractAction action = null;
   /**
    * Maps each id to an Object[] of {ReadingsCallback, DaqJob, enabled flag as the string "true"
    * or "false"}; every method here reads these slots by position.
    */
   private HashMap registered = new HashMap();
   public Periodic(AbstractAction action) {
      this.action = action;
   }
   public static void pli(String msg) {
      System.out.println(msg);
   }
   /**
    * Stops every registered job; a failure on one entry is swallowed so the remaining jobs are
    * still stopped.
    */
   public void unregister() {
      Iterator iterator = registered.values().iterator();
      while(iterator.hasNext()) {
         try {
            ((DaqJob)(((Object[])iterator.next())[1])).stop();
         } catch (Exception e) {
            ;
         }
      }
   }
   /**
    * An unknown id gives a null lookup, and the resulting exception is swallowed, so the call does
    * nothing.
    */
   public void unregister(String id) {
      try {
         ((DaqJob)(((Object[])registered.get(id))[1])).stop();
      } catch (Exception e) {
         ;
      }
   }
   /**
    * The flag is stored negated as a string, so pause(true) writes "false" into slot 2 and
    * UpdateTask then skips the entry; the jobs themselves keep acquiring while paused.
    */
   public void pause(boolean pause) {
      Iterator iterator = registered.values().iterator();
      while(iterator.hasNext()) {
         try {
            ((Object[])iterator.next())[2] = "" + (!pause);
         } catch (Exception e) {
            ;
         }
      }
   }
   public void pause(String id, boolean pause) {
      try {
         ((Object[])registered.get(id))[2] = "" + (!pause);
      } catch (Exception e) {
         ;
      }
   }
   /**
    * Registers one device with selector 0, offset 0 and length nn; it fills a single data slot
    * because num is 1.
    */
   public void register(String id, int monSec, String name, int nn) throws Exception {
      try {
         String[] names = {name};
         int[] pis = {0};
         int[] offs = {0};
         int[] lens = {nn};
         int[] num = {1};
         register(id, monSec, names, pis, offs, lens, num);
      } catch (Exception e) {
         throw e;
      }
   }
   /**
    * All arrays are indexed in parallel by entry and must be at least names.length long. pis picks
    * the property (0 and 1 map to 12 and 13, any other value to 4; those other values are the
    * selectors status() decodes), offs the offset, lens the requested length, and num how many
    * data slots the entry fills.
    */
   public void register(String id, int monSec, String[] names, int[] pis, int[] offs, int[] lens, int[] num) throws Exception {
      try {
         int[] dis = new int[names.length];
         for (int ii=0; ii<names.length; ii++) {
            dis[ii] = DeviceNameIndex.deviceNameToIndex(names[ii]);
         }
         DaqJobControl jcl = new DaqJobControl(null, null, null, true);
         DataSource source = new AcceleratorSource();
         ReadingsCallback callback = new ReadingsCallback(dis, pis, offs, num);
         DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
         DataEvent event = new DeltaTimeEvent(monSec);
         AcceleratorDevicesItem item = new AcceleratorDevicesItem();
         int lij = 0;
         HashMap map = new HashMap();
         for (int ii=0; ii<dis.length; ii++) {
            // Entries that resolve to the same device, property and offset are merged into one
            // device request with the largest length asked for; for example, two status entries on
            // one device with lens 2 and 4 share the key "di:4:0" and request length 4.
            lij = pis[ii]==0 ? 12 : ( pis[ii]==1 ? 13 : 4 );
            String key = dis[ii]+":"+lij+":"+offs[ii];
            if (map.containsKey(key)) {
               map.put(key, "" + Math.max(lens[ii], Integer.parseInt((String)map.get(key))));
            } else {
               map.put(key, "" + lens[ii]);
            }
         }
         Iterator iter = map.keySet().iterator();
         while (iter.hasNext()) {
            String key = (String)iter.next();
            String[] split = key.split(":");
            String len = (String)map.get(key);
            AcceleratorDevice device
               = new AcceleratorDevice(Integer.parseInt(split[0]),
                                       Integer.parseInt(split[1]),
                                       Integer.parseInt(len),
                                       Integer.parseInt(split[2]));
            item.addDevice(device);
         }
         item.setUseDefaultLength(true);
         DaqJob job =
            new DaqJob(source, disposition, item, event, (DaqUser)ApplicationManager.getDaqUser(true), jcl);
         // get, pause, unregister and UpdateTask all index into the slot order {callback, job,
         // flag}; the job starts enabled.
         Object[] add = new Object[] {callback, job, "true"};
         registered.put(id, add);
         job.start();
         // Only the first registration starts the timer; later jobs are picked up by the same
         // task, because it re-reads registered on each run.
         if (task == null) {
            startTask();
         }
      } catch (Exception e) {
         throw e;
      }
   }
   public Object[] get(String id) throws Exception {
      try {
         // Returns the callback's live data and errors arrays rather than copies, so values can
         // change while the caller reads them; an unknown id throws.
         ReadingsCallback cb = (ReadingsCallback)(((Object[])registered.get(id))[0]);
         return cb.get();
      } catch (Exception e) {
         throw e;
      }
   }
   /**
    * The ActionEvent source is the id string passed in, which UpdateTask sets to "Readings:" plus
    * the registered id.
    */
   public void action(String id) {
      if (action != null) {
         action.actionPerformed(new ActionEvent(id, 0, ""));
      }
   }
   private UpdateTask task = null;
   public void startTask() {
      try {
         Timer timer = new Timer();
         task = new UpdateTask();
         // Fixed-rate schedule on a new Timer thread, with no initial delay and a 100 ms period.
         timer.scheduleAtFixedRate(task, 0, 100);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   public class UpdateTask extends TimerTask {
      public UpdateTask() {}
      public void run() {
         try {
            // toArray copies the keys, so each run loops over a snapshot of the ids.
            Object[] keys = registered.keySet().toArray();
            for (int ii=0; ii<keys.length; ii++) {
               Object[] contents = (Object[])registered.get(keys[ii]);
               if (Boolean.parseBoolean((String)contents[2])) {
                  ReadingsCallback cb = (ReadingsCallback)contents[0];
                  // isDataReady clears the read marks when it returns true, so the action fires
                  // once per complete round of data.
                  if (cb.isDataReady()) {
                     action("Readings:"+keys[ii]);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
   /**
    * Receives every kind of value the DAQ layer delivers for one registration and writes it into a
    * flat layout: entry i owns max(num[i], 1) consecutive slots in data, placed after all earlier
    * entries' slots, plus errors[i].
    */
   public class ReadingsCallback
               implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback, DataEventObserver {
      private int[] dis = null;
      private int[] pis = null;
      private int[] off = null;
      private int[] num = null;
      protected double[] data = null;
      protected int[] errors = null;
      /**
       * map links a device key to the entry indices, stored as strings, that share that key; read
       * holds the keys that received data since the last complete round.
       */
      private HashMap map = new HashMap();
      protected HashMap read = new HashMap();
      public ReadingsCallback(int[] dis, int[] pis, int[] off, int[] num) {
         super();
         this.dis = dis;
         this.pis = pis;
         this.off = off;
         this.num = num;
         // For example, num {1, 3, 1} gives 5 slots, with the entries starting at 0, 1 and 4; a
         // zero or negative num still reserves one slot.
         int size = 0;
         for (int ii=0; ii<num.length; ii++) {
            size += Math.max(num[ii], 1);
         }
         data = new double[size];
         errors = new int[num.length];
         // Keys must be built the same way register builds them, or incoming data would find no
         // entry.
         for (int ii=0; ii<dis.length; ii++) {
            int lij = pis[ii]==0 ? 12 : ( pis[ii]==1 ? 13 : 4 );
            String key = key(dis[ii], lij, off[ii]);
            Vector entry = map.containsKey(key) ? (Vector)map.get(key) : (new Vector());
            entry.add("" + ii);
            map.put(key, entry);
         }
      }
      public Object[] get() {
         return new Object[] {data, errors};
      }
      private String key(int di, int pi, int off) {
         return "" + di + ":" + pi + ":" + off;
      }
      private String key(WhatDaq device) {
         return key(device.getDeviceIndex(), device.getPropertyIndex(), device.getOffset());
      }
      public void readings(WhatDaq device, int n, int error, Date dts, CollectionContext ctx, double[] readings) {
         try {
            fillQueue(device, readings, error);
         } catch (Exception e) {
            pli("Readings "+device+" : "+e);
         }
      }
      public void reading(WhatDaq device, int n, int error, Date dts, CollectionContext ctx, double reading) {
         try {
            fillQueue(device, reading, error);
         } catch (Exception e) {
            pli("Reading "+device+" : "+e);
         }
      }
      public void settings(WhatDaq device, int n, int error, Date dts, CollectionContext ctx, double[] settings) {
         try {
            fillQueue(device, settings, error);
         } catch (Exception e) {
            pli("Settings "+device+" : "+e);
         }
      }
      public void setting(WhatDaq device, int n, int error, Date dts, CollectionContext ctx, double setting) {
         try {
            fillQueue(device, setting, error);
         } catch (Exception e) {
            pli("Setting "+device+" : "+e);
         }
      }
      public void digitalStatus(WhatDaq device, int n, int error, Date dts, CollectionContext ctx, Object ds) {
         try {
            fillStatus(device, status(device, ds), error);
         } catch (Exception e) {
            pli("Status "+device+" : "+e);
         }
      }
      public void update(DataEvent e, DataEvent f) {
      }
      public void setupEvents() {
         for (int ii=0; ii<1; ii++) {
            ClockEvent clockEvent = new ClockEvent(1, true);
            clockEvent.addObserver(this);
         }
      }
      /**
       * Decodes the BasicStatus once per entry sharing this device key, in map-entry order, so
       * fillStatus can pair readings[nn] with entry nn. Selector -1 gives the raw integer; 2 and 3
       * give on and its inverse; 4 and 5 give positive and its inverse; 6 gives remote. Each
       * boolean becomes 1 or 0.
       */
      private double[] status(WhatDaq device, Object ds) throws Exception {
         Vector found = new Vector();
         double reading = 0.;
         try {
            Vector entry = (Vector)map.get(key(device));
            for (int nn=0; nn<entry.size(); nn++) {
               int idx = Integer.parseInt((String)entry.get(nn));
               switch (pis[idx]) {
                  case -1:
                     reading = (double)((BasicStatus)ds).getRawInt();
                     break;
                  case 2:
                     reading = ((BasicStatus)ds).isOn() ? 1. : 0.;
                     break;
                  case 3:
                     reading = ((BasicStatus)ds).isOn() ? 0. : 1.;
                     break;
                  case 4:
                     reading = ((BasicStatus)ds).isPositive() ? 1. : 0.;
                     break;
                  case 5:
                     reading = ((BasicStatus)ds).isPositive() ? 0. : 1.;
                     break;
                  case 6:
                     reading = ((BasicStatus)ds).isRemote() ? 1. : 0.;
                     break;
               }
               found.add(""+reading);
            }
         } catch (Exception e) {
            e.printStackTrace();
            throw e;
         }
         double[] readings = new double[found.size()];
         for (int ii=0; ii<readings.length; ii++) {
            readings[ii] = Double.parseDouble((String)found.get(ii));
         }
         return readings;
      }
      private void fillStatus(WhatDaq device, double[] readings, int error) throws Exception {
         Vector entry = (Vector)map.get(key(device));
         for (int nn=0; nn<entry.size(); nn++) {
            int idx = Integer.parseInt((String)entry.get(nn));
            int off = 0;
            // The offset is the sum of max(num[j], 1) over all earlier entries; for example, idx 2
            // with num {1, 3, 1} starts at 4.
            for (int ii=0; ii<idx; ii++) {
               off += Math.max(num[ii], 1);
            }
            for (int ii=0; ii<num[idx]; ii++) {
               data[off+ii] = readings[nn];
            }
            errors[idx] = error;
         }
         synchronized (read) {
            read.put(key(device), "true");
         }
      }
      /**
       * A scalar value is copied into all num[idx] slots of each entry that shares the key.
       */
      private void fillQueue(WhatDaq device, double reading, int error) throws Exception {
         try {
            Vector entry = (Vector)map.get(key(device));
            for (int nn=0; nn<entry.size(); nn++) {
               int idx = Integer.parseInt((String)entry.get(nn));
               int off = 0;
               for (int ii=0; ii<idx; ii++) {
                  off += Math.max(num[ii], 1);
               }
               for (int ii=0; ii<num[idx]; ii++) {
                  data[off+ii] = reading;
               }
               errors[idx] = error;
            }
            synchronized (read) {
               read.put(key(device), "true");
            }
         } catch (Exception e) {
            e.printStackTrace();
            throw e;
         }
      }
      private void fillQueue(WhatDaq device, double[] readings, int error) throws Exception {
         try {
            Vector entry = (Vector)map.get(key(device));
            for (int nn=0; nn<entry.size(); nn++) {
               int idx = Integer.parseInt((String)entry.get(nn));
               int off = 0;
               for (int ii=0; ii<idx; ii++) {
                  off += Math.max(num[ii], 1);
               }
               for (int ii=0; ii<num[idx]; ii++) {
                  // Element ii of the array goes into slot ii; slots beyond the delivered length
                  // are filled with zero.
                  data[off+ii] = ii<readings.length ? readings[ii] : 0.;
               }
               // A negative num selects one element: num -3 puts readings[2] into the entry's
               // single slot. If that index is past the end of the array, the slot keeps its old
               // value.
               if ((num[idx] < 0) && ((-(num[idx]+1)) < readings.length)) {
                  data[off] = readings[(-(num[idx]+1))];
               }
               errors[idx] = error;
            }
            // The key is marked under the read lock, the same lock isDataReady holds while it
            // tests and clears the marks.
            synchronized (read) {
               read.put(key(device), "true");
            }
         } catch (Exception e) {
            e.printStackTrace();
            throw e;
         }
      }
      /**
       * Returns true only when every entry's key has been marked since the last clear, and stops
       * at the first missing key. When true, the marks are cleared, so the next true needs a fresh
       * value for every device. If an exception occurs, it returns the result reached so far.
       */
      public boolean isDataReady() {
         boolean isReady = true;
         int lij = 0;
         try {
            synchronized (read) {
               int ii = 0;
               while (isReady && (ii<dis.length)) {
                  lij = pis[ii]==0 ? 12 : ( pis[ii]==1 ? 13 : 4 );
                  String key = key(dis[ii], lij, off[ii]);
                  isReady = read.containsKey(key);
                  ii += 1;
               }
               if (isReady) {
                  read.clear();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         return isReady;
      }
   }
}
