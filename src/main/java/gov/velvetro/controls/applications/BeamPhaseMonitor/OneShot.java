/*
 * Fetches single-shot accelerator device data and converts values between raw and common units.
 * The retrieveOneShotData overloads turn names or single indices into the array form. That form
 * builds one device entry per request and runs a one-time job that blocks until it completes,
 * while a OneShotCallback copies each answer into a shared flat data array and a per-device status
 * array. The scaling methods share a lazily created cache of ReadSetScaling objects keyed by
 * device name and rs value. retrieveEventData polls a MonitorEvent until a clock event arrives.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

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
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.util.Date;
import java.util.HashMap;

public class OneShot {

   // The user scheduling the jobs
   private DaqUser user = null;

   public OneShot(DaqUser newUser) {
      user = newUser;
   }

   // master "print line" interface
   public void pli(String raw_string) {
       System.out.println(raw_string);
   }
   public void dbi(String raw_string) {
       pli(raw_string);
   }   

   // single device oneshot for device name and property index...
   public double[] retrieveOneShotData(String device, int propIndex) throws Exception {
      try {
         Object[] data = retrieveOneShotData(DeviceNameIndex.deviceNameToIndex(device),propIndex);
         return (double[])data[0];
      }
      catch (Exception e) {
         throw e;
      }
   }

   // single device oneshot for device index and property index...
   public Object[] retrieveOneShotData(int devIndex, int propIndex) throws Exception {
      try {
         return retrieveOneShotData(new int[]{ devIndex },new int[]{ propIndex }, new int[]{0}, new int[]{0}, new int[]{1});
      }
      catch (Exception e) {
         throw e;      
      }
   }

   // multiple device OneShot for device names and property indices
   public Object[] retrieveOneShotData(String[] device, int[] propIndex, int[] deviceOffset, int[] readSet, int[] requestItems) throws Exception {      
      try {
	 int[] devIndex = new int[device.length];
         for (int i=0; i<devIndex.length; i++) {
            devIndex[i] = DeviceNameIndex.deviceNameToIndex(device[i].trim());
         } 
         return retrieveOneShotData(devIndex,propIndex, deviceOffset, readSet, requestItems);
      }
      catch (Exception e) {
         throw e;
      }
   }

   // multiple device OneShot for device indices and property indices
   public Object[] retrieveOneShotData(int[] devIndex,int[] propIndex, int[] deviceOffset, int[] readSets, int[] requestItems) throws Exception {

      // how many total items requested?
      int totalRequestedItems = 0;
      // The flat buffer size is the sum of the item counts; for requestItems {3,1,2} it has 6
      // slots, where device 0 owns 0-2, device 1 owns slot 3 and device 2 owns 4-5.
      for (int i = 0; i<requestItems.length; i++) { 
         totalRequestedItems += requestItems[i];
      }
      double[] data = new double[totalRequestedItems];            
      int[] stat = new int[devIndex.length];
   
      try {      
	    DaqJobControl control = new DaqJobControl(null, null, null, true);
	    AcceleratorSource source = new AcceleratorSource();
         
	    // callback to listen for answers and extract the data...
            OneShotCallback callback = new OneShotCallback(devIndex, propIndex, deviceOffset, requestItems, data, stat); 
            // The disposition forwards the job's answers to the callback, which writes into the
            // same data and stat arrays this method returns.
            final DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);

	    // this is a one-shot event_job
	    final OnceImmediateEvent trigger = new OnceImmediateEvent();

	    // setup the items to be requested
	    final AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      
            // add a device entry for every device requested; 0 and 1 select properties 12 and 13, anything else property 4
	    for (int i = 0; i<devIndex.length; i++) {
               // Must match the mapping in the OneShotCallback constructor, because its lookup
               // keys are built from the property chosen here; if they differ, that device's slots
               // stay 0.
               int propertyIndex = propIndex[i] == 0 ? 12 : propIndex[i] == 1 ? 13 : 4;
               item.addDevice(new AcceleratorDevice(devIndex[i], propertyIndex, readSets[i], deviceOffset[i]));                                                           
            }
            // Answers are fitted to requestItems in the callback, which pads or truncates each one
            // as needed.
            item.setUseDefaultLength(true);
                                    
	    // post the job
	    final DaqJob job = new DaqJob(source, disposition, item, trigger, user, control);
	    job.start();
            // Blocks until the job finishes, so the callbacks have written data and stat before
            // they are returned; slots for devices that never answered stay 0.
            job.waitForCompletion();
                                     
	} catch (Exception e) {
            // Logs, then rethrows, so callers still see the failure.
            dbi("Retrieving OneShot Data : " + e);
            throw e;
	}
      return new Object[] {data, stat};      
   }
   
   /**
    * Receives every kind of answer the job can deliver and writes it into the caller's data and
    * stat arrays by request position.
    */
   public class OneShotCallback implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback  {

      /**
       * Holds the caller's property selectors (propIndex), which digitalStatus uses to pick the
       * status bit to report.
       */
      private transient int[] requestItems = null;
      /**
       * Holds the per-device item counts, which give each device's offset into data and how many
       * slots it fills.
       */
      private transient int[] requestCount = null;
      private transient double[] data = null;
      private transient int[] stat = null;      
      /**
       * Maps a "device:property:offset" key to the request position. Two requests with the same
       * key share one entry and the later position wins, so the earlier position is never written.
       */
      private transient HashMap map = new HashMap();
      
      public OneShotCallback(int[] devIndex, int[] propIndex, int[] deviceOffset, int[] requestItems, double[] data, int[] stat) {
         this.requestItems = propIndex;
         this.requestCount = requestItems;
         this.data = data;
         this.stat = stat;
         
         // store all the requested items
         int propertyIndex = 0;
         for (int i = 0; i < devIndex.length; i++) {
            propertyIndex = propIndex[i] == 0 ? 12 : propIndex[i] == 1 ? 13 : 4 ;
            map.put(key(devIndex[i], propertyIndex, deviceOffset[i]), new Integer(i));            
         }
      }

      /**
       * Joins the three numbers with colons; device 1234, property 12, offset 0 gives "1234:12:0".
       */
      private String key (int devIndex, int propIndex, int deviceOffset) {
            String key = "".concat("" + devIndex);
            key = key.concat(":" + propIndex);
            key = key.concat(":" + deviceOffset);
            return key;
      }
      /**
       * Builds the key from the answer's own identity so that it matches the key stored for the
       * request.
       */
      private String key(WhatDaq what) {
            return key(what.getDeviceIndex(), what.getPropertyIndex(),what.getOffset());
      }   

      /**
       * Array answer: copies up to requestCount[index] values into the device's block, padding
       * with 0 when val is shorter and dropping any extras. Any failure is ignored and leaves the
       * slots as they were; this includes an unknown key, whose null lookup throws on unboxing.
       */
      public void readings(WhatDaq what, int ord, int stat, Date date, CollectionContext cc, double[] val) {
         try {
            int index = ((Integer)map.get(key(what))).intValue();
            int offset = 0;                        
            // The block starts at the sum of the counts of all earlier positions; with counts
            // {3,1,2}, position 2 starts at 4.
            for (int i = 0; i<index; i++) {
               offset += requestCount[i];
            }
            for (int j=0; j<requestCount[index]; j++) {
               this.data[offset+j] = j < val.length ? val[j] : 0;
            }
            this.stat[index] = stat;
         } catch (Exception e) {            
         } 
      }
      /**
       * Scalar answer: the one value is repeated into every slot the device owns.
       */
      public void reading(WhatDaq what, int ord, int stat, Date date, CollectionContext cc, double val) {
         try {
            int index = ((Integer)map.get(key(what))).intValue();
            int offset = 0;                        
            for (int i = 0; i<index; i++) {
               offset += requestCount[i];
            }            
            for (int j=0; j<requestCount[index]; j++) {
               this.data[offset+j] = val;
            }
            this.stat[index] = stat;
         } catch (Exception e) {            
         }
      }
      /**
       * Same handling as readings, for array setting answers.
       */
      public void settings(WhatDaq what, int ord, int stat, Date date, CollectionContext cc, double[] val) {
         try {
            int index = ((Integer)map.get(key(what))).intValue();
            int offset = 0;                        
            for (int i = 0; i<index; i++) {
               offset += requestCount[i];
            }            
            for (int j=0; j<requestCount[index]; j++) {
               this.data[offset+j] = j < val.length ? val[j] : 0;
            }
            this.stat[index] = stat;
         } catch (Exception e) {            
         } 
      }
      /**
       * Same handling as reading, for scalar setting answers.
       */
      public void setting(WhatDaq what, int ord, int stat, Date date, CollectionContext cc, double val) {
         try {
            int index = ((Integer)map.get(key(what))).intValue();
            int offset = 0;                        
            for (int i = 0; i<index; i++) {
               offset += requestCount[i];
            }            
            for (int j=0; j<requestCount[index]; j++) {
               this.data[offset+j] = val;
            }
            this.stat[index] = stat;
         } catch (Exception e) {           
         }         
      }
      /**
       * Turns the status object into one number chosen by the caller's selector: -1 gives the raw
       * integer, 2 and 3 give on or not on, 4 and 5 give positive or not, and 6 gives remote. Any
       * other selector, including 0 and 1, stores 0.
       */
      public void digitalStatus(WhatDaq what, int ord, int stat, Date date, CollectionContext cc, Object o) {
         try {         
            double val = 0;     
            int index = ((Integer)map.get(key(what))).intValue();
            switch (requestItems[index]) {
               case -1:
                  val = ((BasicStatus)o).getRawInt(); break;
               case 2:
                  val = ((BasicStatus)o).isOn() ? 1 : 0; break;
               case 3:
                  val = ((BasicStatus)o).isOn() ? 0 : 1; break;
               case 4:
                  val = ((BasicStatus)o).isPositive() ? 1 : 0; break;
               case 5:
                  val = ((BasicStatus)o).isPositive() ? 0 : 1; break;
               case 6:
                  val = ((BasicStatus)o).isRemote() ? 1 : 0; break;
               default: break;
            }
            int offset = 0;                        
            for (int i = 0; i<index; i++) {
               offset += requestCount[i];
            }            
            for (int j=0; j<requestCount[index]; j++) {
               this.data[offset+j] = val;
            }
            this.stat[index] = stat;
         } catch (Exception e) {            
         }         
      }
   }

   /**
    * Blocks the calling thread, polling every 50 ms, until the clock event with this id is
    * observed; there is no timeout, so it waits for as long as the event does not arrive.
    */
   public Object[] retrieveEventData(int eventId) throws Exception {
      Object[] result = null;
            
      int[] epic = new int[1];
      int[] point = new int[1];
      try {
         // setup the event observer to aquire the data
         // loop and hold on to the data until it arrives...
         MonitorEvent mEvent = new MonitorEvent(eventId);
         while (!mEvent.isFired()) {
            Thread.sleep(50);
         }
         result = new Object[] {epic, point};
      } catch (Exception e) {
         throw e;
      }
      return result;
   }
   
   /**
    * Starts observing the clock event when constructed and sets the flag when any update arrives.
    */
   public class MonitorEvent implements DataEventObserver {
      protected boolean isFired = false;
      private EventDataItem item = null;
      public MonitorEvent(int id) {
         item = new EventDataItem();
         item.add(new ClockEvent(id), this);
         item.startObserving(new AcceleratorSource(), 0);
      }
      
      synchronized public void update(DataEvent e, DataEvent event_ctx) {
         isFired = true;
      }

      /**
       * Stops observing once the flag is set; each later call stops it again.
       */
      public boolean isFired() {
         if (isFired) {
            item.stopObserving();
         }
         return isFired;
      }
   }
         
   /**
    * Cache of ReadSetScaling objects keyed "name : rs", created on first use and shared by the
    * scaled, unscaled and units methods; entries are never removed.
    */
   private HashMap deviceScaling = null;
   
   /**
    * Treats c_val as dev.length blocks of size values, with block i scaled by dev[i] and rs[i], so
    * c_val must hold at least dev.length*size values. With size 2 and three devices, dev[1] scales
    * c_val[2] and c_val[3]. Blocks whose name is blank or "null" are copied through unscaled.
    */
   public double[] retrieveScaledData(int size, String[] dev, int[] rs, double[] c_val) throws Exception {
      String key = "";
      double[] scaledData = new double[c_val.length];
      if (deviceScaling==null) deviceScaling = new HashMap();
      try {    
         int counter = 0;
         for (int i = 0; i<dev.length; i++) {
            boolean validDev = !"".equals(dev[i]) && !"null".equals(dev[i]) ? true : false; 
	    key = "".concat(dev[i]);
            key = key.concat(" : " + rs[i]);
            if (validDev) {
               if (!deviceScaling.containsKey(key)) deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(dev[i]), rs[i])); 
            }
            ReadSetScaling scale = (ReadSetScaling)deviceScaling.get(key);
            for (int j = 0; j<size; j++) {
	       scaledData[counter] = validDev ? scale(scale,c_val[counter]) : c_val[counter];
               counter++;
            }
         }
         return scaledData;
      } catch (Exception e) {
         // Logs the key being processed when the failure occurred, then rethrows.
         dbi("Retrieving Scaled Data ".concat(key).concat("" + e));
         throw e;
      } 
   }

   /**
    * Primary index 46 goes through pdpucu on the double. Every other index truncates the value to
    * an int, passes it to scale, and unboxes the result as a Double.
    */
   private double scale(ReadSetScaling scale, double cval) throws Exception {
      double newVal = 0;
      try {
              switch (scale.getPrimaryIndex()) {
                 case 46:
                    newVal = scale.pdpucu(cval);
                    break;
                 default:
		    newVal = ((Double)scale.scale((int)cval)).doubleValue(); 
              }
      } catch (Exception e) {
         throw e;
      }
      return newVal;
   }
   
   /**
    * Converts each val[i] back to raw with its device's scaling, one value per device. Only an
    * empty name counts as invalid here, and such slots stay 0. If unscaling fails for a valid
    * device, c_val[i] is stored instead. dev[i] must be non-null, because its key is built before
    * the check.
    */
   public double[] retrieveUnScaledData(String[] dev, int[] rs, double[] val, double[] c_val) throws Exception {
      double[] unScaledData = new double[dev.length];
      if (deviceScaling==null) deviceScaling = new HashMap();
      try {    
         for (int i = 0; i<unScaledData.length; i++) {
            boolean validDev = !"".equals(dev[i]) ? true : false; 
	    String key = dev[i].concat(" : " + rs[i]);
            if (validDev) {
               if (!deviceScaling.containsKey(key)) deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(dev[i]), rs[i])); 
            }
            ReadSetScaling scale = (ReadSetScaling)deviceScaling.get(key);
		// fall back to the given value if unscaling fails
	        try {
                  if (validDev) unScaledData[i] = unscale(scale, val[i]);
                } catch (Exception e) {
		  if (validDev) unScaledData[i] = c_val[i];
                }
         }
         return unScaledData;
      } catch (Exception e) {
         dbi("Retrieving UnScaled Data " + e);
         throw e;
      } 
   }

   /**
    * Primary index 46 converts through pdcupu and truncates to an int; other indices pass the
    * boxed value to unscale. Either way the result is a whole number.
    */
   private int unscale(ReadSetScaling scale, Object val) throws Exception {
      int newVal = 0;
      try {
              switch (scale.getPrimaryIndex()) {
                 case 46:
                    newVal = (int)scale.pdcupu(((Double)val).doubleValue());
                    break;
                 default:
		    newVal = scale.unscale(val);
              }
      } catch (Exception e) {
         throw e;
      }
      return newVal;
   }
      
   /**
    * Returns the scaling's common-units text, or "xxxx" for a blank or "null" name or when any
    * step fails; failures are logged, not thrown.
    */
   public String retrieveCommonUnits(String dev, int rs) {
      String cUnits = "xxxx";
      if (deviceScaling==null) deviceScaling = new HashMap();
      try {    
         boolean validDev = !"".equals(dev) && !"null".equals(dev) ? true : false; 
	 String key = dev.concat(" : " + rs);
         if (validDev) {
            if (!deviceScaling.containsKey(key)) deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(dev), rs)); 
         }
         ReadSetScaling scale = (ReadSetScaling)deviceScaling.get(key);
         cUnits = validDev ? scale.getCommonUnits() : cUnits;
      } catch (Exception e) {
         dbi("Retrieving Common Units " + e);
      } 
      return cUnits;
   }

}
