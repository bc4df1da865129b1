/*
 * Runs blocking one-shot device reads and converts between raw and scaled values. The readDevice
 * and readDevices overloads wrap their arguments into parallel arrays and resolve names to
 * indices, all ending in retrieveOneShotData. That method starts a DaqJob with a
 * OnceImmediateEvent, waits for it and returns {double[] data, int[] status}, which a
 * OneShotCallback fills. getEvent blocks until a MonitorEvent sees a given clock event. The
 * scaling methods share one lazily created ReadSetScaling cache keyed by device name and entity,
 * guarded by the class lock.
 */
package gov.velvetro.controls.webapps.Tlg.server;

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
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;
import java.util.HashMap;

public class OneShot {
	
	// Just print it
	public static void pli(String s) {
		System.out.println(s);
	}
	
	/**
	 * Debug messages go to standard output through pli.
	 */
	public static void dbi(String message) {
		pli(message);
	}
	
	
	/* 
	 * begin application API
	 */
	public static Object [] readDevice(DaqUser user,
			                           int index, 
			                           int kind) throws Exception {
		// Reads a single value with return option 0, skip option 0 and length 1.
		try {
			return readDevice(user,index,kind,0,0,1);
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * The index is turned into a name here and back into an index by readDevices before the read.
	 */
	public static Object [] readDevice(DaqUser user,
								int index, 
								int kind, 
								int returnOption,
								int skipOption, 
								int arrayLength) throws Exception {
		try {
			return readDevice(user,
					          DeviceNameIndex.deviceIndexToName(index),
					          kind,returnOption,skipOption,arrayLength);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Wraps the single device into one-element arrays so every path goes through readDevices.
	 */
	public static Object [] readDevice(DaqUser user,
			                    String name, 
			                    int kind, 
			                    int returnOption, 
			                    int skipOption, 
			                    int arrayLength) throws Exception {
		try {
			String [] devices = { name };
			int [] deviceKind = { kind };
			int [] deviceRet  = { returnOption };
			int [] deviceSkip = { skipOption };
			int [] length     = { arrayLength };
			return readDevices(user,devices, deviceKind, deviceRet, deviceSkip, length);
		} catch (Exception e) {
			throw e;
		}
	}
	

	
	public static Object [] readDevices(DaqUser user,
			                           String []devices,
			                           int []deviceKind,
			                           int [] deviceRet,
			                           int [] deviceSkip,
			                           int [] arrayLength) throws Exception {
		try {
			int [] indexDevices = new int[devices.length];
			for (int i=0;i<indexDevices.length;i++) {
				// Names are resolved in order, so the result keeps the caller's device order.
				indexDevices[i] = DeviceNameIndex.deviceNameToIndex(devices[i]);
			}
			return retrieveOneShotData(user,indexDevices,deviceKind,deviceRet,deviceSkip,arrayLength);
		} catch (Exception e) {
			throw e;
		}
	}
	
	public static Object [] retrieveOneShotData(DaqUser daqUser,
                                                int [] deviceIndex,
                                                int [] deviceKind,
                                                int [] deviceRet,
                                                int [] deviceSkip,
                                                int [] arrayLength) throws Exception {
		// data holds every device's values back to back, so its size is the sum of the requested
		// lengths; lengths {1, 1900} give 1901 elements, with the second device starting at offset
		// 1.
		int nbElements = 0;
		for (int i=0;i<arrayLength.length;i++) {
			nbElements += arrayLength[i];
		}
		
		double []  data = new double[nbElements];
		// One status slot per device; a device whose reply never arrives keeps status 0 and
		// all-zero data.
		int []   status = new int[deviceIndex.length];
		try {
			DaqJobControl daqJobControl = new DaqJobControl(null,null,null,true);
			AcceleratorSource daqSource = new AcceleratorSource();

			// The callback writes straight into data and status, the same arrays returned after
			// the wait.
			OneShotCallback daqOnce = new OneShotCallback(deviceIndex,deviceKind,deviceRet,arrayLength,data,status);

			DelegatingCallbackDisposition daqCall = new DelegatingCallbackDisposition(daqOnce);

			OnceImmediateEvent daqEvent = new OnceImmediateEvent();

			AcceleratorDevicesItem daqItem = new AcceleratorDevicesItem();
			
			for (int i=0;i<deviceIndex.length;i++) {
				// property index: 12 reading, 13 setting, 4 digital status
				int property = (deviceKind[i]==0 ? 12 : 
				                (deviceKind[i]==1 ? 13 : 4));
				// The return option is passed here and is also the third part of the callback's
				// lookup key, which matches against getOffset() of each reply.
				AcceleratorDevice daqDevice = new AcceleratorDevice(deviceIndex[i],
						                                             property,
						                                             deviceSkip[i],
						                                             deviceRet[i]);
				daqItem.addDevice(daqDevice);
			}
			// Whatever length the job uses, the callback stores exactly arrayLength values per
			// device.
			daqItem.setUseDefaultLength(true);
			
			DaqJob daqJob = new DaqJob(daqSource,daqCall,daqItem,daqEvent,
					(daqUser != null ? daqUser : (DaqUser) ApplicationManager.getDaqUser(true)), daqJobControl);
			daqJob.start();
			// The arrays are returned only after this wait ends.
			daqJob.waitForCompletion();
		} catch (Exception e) {
			throw e;
		}
		return new Object[] { data, status };
	}
	
	/**
	 * Routes each reply to its device's slice of the shared data array: the device position comes
	 * from deviceMap, and the slice starts at the sum of the lengths of all earlier devices.
	 */
	public static class OneShotCallback 
	  implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback {
		private transient int [] kinds   = null;
		private transient int [] lengths = null;
		private transient double [] data = null;
		private transient int [] status  = null;
		private transient HashMap deviceMap = new HashMap();  
		
		public OneShotCallback(int [] devices, int [] kinds, int [] returns, int [] lengths, double [] data, int []status) {
			this.kinds   = kinds;
			this.lengths = lengths;
			this.data    = data; 
			this.status  = status;
			for (int i=0;i<devices.length;i++) {
				// property index: 12 reading, 13 setting, 4 digital status
				int property = (kinds[i]==0 ? 12 : 
	                           (kinds[i]==1 ? 13 : 4));		
				// Devices sharing index, property and return option collide on one key, and the
				// later position wins.
				deviceMap.put(key(devices[i],property,returns[i]),new Integer(i));
			}
		}
		  
		private String key(int device,int property, int offset) {
			return ""+device+":"+property+":"+offset;
		}
		private String key(WhatDaq daq) {
			return key(daq.getDeviceIndex(),daq.getPropertyIndex(),daq.getOffset());
		}
		
        public void readings(WhatDaq who, int count, int quality, Date when, CollectionContext context, double[] readings) {
          try {
        	// A reply with no matching key throws while unboxing the missing entry; the exception
        	// is printed and nothing is written.
        	int index = ((Integer) deviceMap.get(key(who))).intValue();
        	int offset = 0;
        	for (int i=0;i<index;i++) offset += lengths[i];
        	for (int i=0;i<lengths[index];i++) {
        		// Fewer readings than the requested length are padded with 0, and extra readings
        		// are dropped.
        		data[offset+i] = (i < readings.length ? readings[i] : 0);
        	}
            status[index]  = quality;
          } catch (Exception e) {
        	pli("Readings "+who+" : "+e);  
          }
        }
        public void reading(WhatDaq who, int count, int quality, Date when, CollectionContext context, double reading) {
          try {
      		  	int index = ((Integer) deviceMap.get(key(who))).intValue();
        	  	int offset = 0;
        	  	for (int i=0;i<index;i++) offset += lengths[i];
        	  	for (int i=0;i<lengths[index];i++) {
        	  		// A single reading is repeated across the device's whole slice.
        	  		data[offset+i] = reading;
        	  	}
        	  	status[index]  = quality;
          } catch (Exception e) {
        	pli("Reading "+who+" : "+e);  
          }
        }
        public void settings(WhatDaq who, int count, int quality, Date when, CollectionContext context, double[] settings) {
          try {
      		    int index = ((Integer) deviceMap.get(key(who))).intValue();
      		    int offset = 0;
            	for (int i=0;i<index;i++) offset += lengths[i];
            	for (int i=0;i<lengths[index];i++) {
            		// Same padding and truncation rule as readings.
            		data[offset+i] = (i < settings.length ? settings[i] : 0);
            	}
            	status[index]  = quality;
          } catch (Exception e) {
        	pli("Settings "+who+" : "+e);  
          }
        }
        public void setting(WhatDaq who, int count, int quality, Date when, CollectionContext context, double settings) {
          try {
        	  	int index = ((Integer) deviceMap.get(key(who))).intValue();
        	  	int offset = 0;
        	  	for (int i=0;i<index;i++) offset += lengths[i];
        	  	for (int i=0;i<lengths[index];i++) {
        	  		data[offset+i] = settings;
        	  	}
        	  	status[index]  = quality;
          } catch (Exception e) {
        	pli("Setting "+who+" : "+e);  
          }
        }
		
        public void digitalStatus(WhatDaq who, int count, int quality, Date when, CollectionContext context, Object bstatus) {
          try {
        	    double datum = 0;
        	    int index = ((Integer) deviceMap.get(key(who))).intValue();
	          	// kinds[index] picks the value: 2 and 4 give 1 for on or positive, 3 and 5 invert
	          	// those, 6 gives 1 for remote, and -1 gives the raw integer. Any other kind leaves
	          	// 0.
	          	switch (kinds[index]) {
	          	  case   2 : datum = (((BasicStatus)bstatus).isOn() ? 1 : 0); break;
	          	  case   3 : datum = (((BasicStatus)bstatus).isOn() ? 0 : 1); break;
	          	  case   4 : datum = (((BasicStatus)bstatus).isPositive() ? 1 : 0); break;
	          	  case   5 : datum = (((BasicStatus)bstatus).isPositive() ? 0 : 1); break;
	          	  case   6 : datum = (((BasicStatus)bstatus).isRemote() ? 1 : 0); break;
	          	  case  -1 : datum = ((BasicStatus)bstatus).getRawInt(); break;
	          	  default  : break;
	          	}
	          	int offset = 0;
	        	for (int i=0;i<index;i++) offset += lengths[i];
	        	// The datum fills the whole slice, like a scalar reading.
	        	for (int i=0;i<lengths[index];i++) {
	        		data[offset+i] = datum;
	        	}
	        	status[index]  = quality;
          } catch (Exception e) {
        	pli("Status "+who+" : "+e);  
          }
        }
  }	
	
	/**
	 * Polls every 50 ms with no upper bound until the clock event fires, then returns two
	 * one-element int arrays holding 0.
	 */
	public static Object [] getEvent(int clock) throws Exception {
		int [] progress  = { 0 };
		int [] lastEvents= { 0 };
		try {
			MonitorEvent lock = new MonitorEvent(clock);
	        while (!lock.isFired()) {
	          Thread.sleep(50);
	        }
		} catch (Exception e) {
			throw e;
		}
		return new Object[] { progress, lastEvents };
	}
	
	// Observes a clock event until it fires
	public static class MonitorEvent implements DataEventObserver {
		/**
		 * Set by update on the observer's thread and read by the polling loop through isFired().
		 */
		protected boolean isFired   = false;
		private EventDataItem tlgEvent = null;
		/**
		 * Observation starts in the constructor, so the event can fire before the first poll.
		 */
		public MonitorEvent(int clock) {
			tlgEvent = new EventDataItem();
  			tlgEvent.add(new ClockEvent(clock),(DataEventObserver) this);
  			tlgEvent.startObserving(new AcceleratorSource(),0);
		}
		public synchronized void update(DataEvent event, DataEvent value) {
			isFired = true;
		}
		public boolean isFired() {
			// Each poll after the event has fired stops observing; getEvent's loop ends on the
			// first such poll.
			if (isFired) tlgEvent.stopObserving();
			return isFired; 
		}
	}
	

	/**
	 * ReadSetScaling cache keyed "name : entity" and shared by all three scaling methods; they are
	 * static synchronized, so access is serialized on the class.
	 */
	private static HashMap deviceScaling = null;           
	
	/**
	 * raw holds points values per device in device order; with points 3 and two devices, raw[0..2]
	 * belong to the first and raw[3..5] to the second. Empty or "null" names copy raw values
	 * unchanged.
	 */
	public static synchronized double [] retrieveScaledData(int points, String [] devices, int [] entities, double [] raw) throws Exception {
		double [] scaled = new double[raw.length];
		if (deviceScaling==null) deviceScaling = new HashMap(); 
		// k keeps the key being processed so the error message names the failing device.
		String k = "";
		try {
			for (int i=0,j=0;i<devices.length;i++) {
				boolean device = !"".equals(devices[i]) && !"null".equals(devices[i]);
				String key = ""+devices[i]+" : "+entities[i];
				k = key;
				if (device && !deviceScaling.containsKey(key)) {
					deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(devices[i]),entities[i]));
				}
				ReadSetScaling scaling = (ReadSetScaling) deviceScaling.get(key);
				for (int n=0;n<points;n++,j++) {
					scaled[j] = (device ? scale(scaling,raw[j]) : raw[j]);
				}
			}
		} catch (Exception e) {
			dbi("Retrieving Scaled Data "+k+e);
			throw e;
		}
		return scaled;	
	}
	
	/**
	 * Primary index 46 goes through pdpucu; every other index uses scale on the value truncated to
	 * int, with the result cast to Double.
	 */
	private static double scale(ReadSetScaling scaling, double i) throws Exception {
		double d=0;
		try {
			switch (scaling.getPrimaryIndex()) {
	    	case 46  : d = scaling.pdpucu(i); break;
	    	default  : d = ((Double) scaling.scale((int)i)).doubleValue(); break;
	    	}
		} catch (Exception e) {
			throw e;
		}
		return d;
	}
	
	/**
	 * One value per device, returned as whole numbers: an empty name leaves 0, and if unscaling
	 * throws, raw[i] is used instead.
	 */
	public static synchronized double [] retrieveUnScaledData(String [] devices, int [] index, double [] value, double [] raw) throws Exception {
		double [] unscaled = new double[devices.length];
		if (deviceScaling==null) deviceScaling = new HashMap(); 
		
		try {
			for (int i=0;i<devices.length;i++) {
				boolean device = !"".equals(devices[i]);
				String key = ""+devices[i]+" : "+index[i];
				if (device && !deviceScaling.containsKey(key)) 
					deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(devices[i]),index[i]));
				ReadSetScaling scaling = (ReadSetScaling) deviceScaling.get(key);
				try {
					if (device)	unscaled[i] = unscale(scaling,new Double(value[i]));
				} catch (Exception e) {
					if (device) unscaled[i] = raw[i];
				}
			}
		} catch (Exception e) {
			dbi("Retrieving UnScaled Data "+e);
			throw e;
		}
		return unscaled;
	}
	
	/**
	 * Primary index 46 uses pdcupu truncated to int; other indexes use unscale on the boxed value.
	 */
	private static int unscale(ReadSetScaling scaling, Object value) throws Exception {
		int j=0;
		try {
	    	switch (scaling.getPrimaryIndex()) {
	    	case 46  : j = (int) scaling.pdcupu(((Double) value).doubleValue()); break;
	    	default  : j = scaling.unscale(value); break;
	    	}
		} catch (Exception e) {
			throw e;
		}
		return j;
	}
	
	/**
	 * Returns "xxxx" for an empty or "null" name, and whenever the lookup or scaling creation
	 * throws.
	 */
	public static synchronized String retrieveCommonUnits(String device, int index) {
		String units = "xxxx";
		if (deviceScaling==null) deviceScaling = new HashMap();
		try {
			boolean d = !"".equals(device)&&!"null".equals(device);
			String key = ""+device+" : "+index;
			if (d && !deviceScaling.containsKey(key)) {
				deviceScaling.put(key, new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(device),index));
			}
			ReadSetScaling scale = (ReadSetScaling) deviceScaling.get(key);
			units = (d ? scale.getCommonUnits() : units);
		} catch (Exception e) {
			dbi("Retrieving Common Units "+e);
		}
		return units;
	}
	
}
