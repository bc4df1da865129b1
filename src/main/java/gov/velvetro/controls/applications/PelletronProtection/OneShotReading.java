/*
 * Performs blocking one-shot reads of accelerator devices through the DAQ job classes and flattens
 * the replies into one array. Each request is a device, a property code, an offset, a length and a
 * count. OneShotCallback finds the request a reply belongs to from a device:property:offset key.
 * It writes the reply into that request's block of the shared data array and keeps one error code
 * per request. The class also waits for a clock event and converts between raw and scaled values,
 * using ReadSetScaling objects cached per name and property in one map.
 */
package gov.velvetro.controls.applications.PelletronProtection;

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
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;

import java.util.Date;
import java.util.HashMap;

public class OneShotReading {
	private DaqUser	user = null;
	public OneShotReading(DaqUser daqUser) {
		user = daqUser;
	}
	/**
	 * Both logging helpers print to standard output.
	 */
	public void pli(String l) { System.out.println(l); }
	public void dbi(String s) { pli(s); }	
	/**
	 * Resolves each name to a device index and delegates; all arrays are read in parallel by
	 * position.
	 */
	public Object[] retrieveOneShotData(String[] names, int[] pis, int[] offsets, int[] lengths, int[] counts) throws Exception {
		try {
			int[]	dv = new int[names.length];
			for (int ii=0; ii<dv.length; ii++) dv[ii] = DeviceNameIndex.deviceNameToIndex(names[ii]);
			return retrieveOneShotData(dv,pis,offsets,lengths,counts);
		} catch (Exception f) {
			throw f;
		}
	}
	/**
	 * Wraps one request in single-element arrays.
	 */
	public Object[] retrieveOneShotData(int di, int pi, int offset, int length, int count) throws Exception {
		try {
			int[]	dv = {di};
			int[]	pv = {pi};
			int[]	ov = {offset};
			int[]	lv = {length};
			int[]	cv = {count};
			return retrieveOneShotData(dv,pv,ov,lv,cv);
		} catch (Exception f) {
			throw f;
		}
	}	
	/**
	 * Reads one device at offset 0 with length 0 and a single value.
	 */
	public Object[] retrieveOneShotData(int di, int pi) throws Exception {
		try {
			int[]	dv = {di};
			int[]	pv = {pi};
			int[]	ov = {0};
			int[]	lv = {0};
			int[]	cv = {1};
			return retrieveOneShotData(dv,pv,ov,lv,cv);
		} catch (Exception f) {
			throw f;
		}
	}
	/**
	 * Returns {double[] data, int[] errors}. Data holds each request's count of values in order:
	 * counts 3, 1 and 2 give 6 slots, with request 0 at 0-2, request 1 at 3 and request 2 at 4-5.
	 * Slots and errors with no reply stay 0.
	 */
	public Object[] retrieveOneShotData(int[] dis, int[] pis, int[] offsets, int[] lengths, int[] counts) throws Exception {
		int					cf = 0;
		for (int ii=0; ii<counts.length; ii++) cf += counts[ii];
		double[]	dv = new double[cf];
		int[]		xv = new int[dis.length];
		try {
			DaqJobControl			jc = new DaqJobControl(null,null,null,true);
			DataSource				ds = new AcceleratorSource();
			OneShotCallback			os = new OneShotCallback(dis,pis,offsets,counts,dv,xv);
			DelegatingCallbackDisposition	ld = new DelegatingCallbackDisposition(os);
			DataEvent	   		   	dl = new OnceImmediateEvent();
			AcceleratorDevicesItem	lv = new AcceleratorDevicesItem();
			// Requests are keyed the same way in OneShotCallback; both property mappings must
			// agree, or replies will not find their slot.
			for (int ii=0; ii<dis.length; ii++) {
				// map the caller's property code (0, 1, other) to a DAQ property index
				int		pi = pis[ii] == 0 ? 12 : pis[ii] == 1 ? 13 : 4;
				AcceleratorDevice	av = new AcceleratorDevice(dis[ii],pi,lengths[ii],offsets[ii]);
				lv.addDevice(av);
			}
			lv.setUseDefaultLength(true);
			DaqJob	jb = new DaqJob(ds,ld,lv,dl,user,jc);
			// dv and xv are filled only by the callback, so they are read after waitForCompletion
			// returns.
			jb.start();		
			jb.waitForCompletion();
		} catch (Exception e) {
			dbi("Retrieving OneShot Data : " + e);
			throw e;
		}
		Object[]	obj = { dv, xv };
		return obj;
	}
	/**
	 * Receives each kind of DAQ reply and writes it into the caller's data and errors arrays; it
	 * holds references to those arrays, not copies.
	 */
	public class OneShotCallback 
		implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback {
		private transient int[] 	pis = null;
		private transient int[] 	counts = null;
		private transient double[]	data = null;
		private transient int[] 	errors = null;
		/**
		 * Maps a key string to a request index. Two requests with the same device, mapped property
		 * and offset share a key, so only the later one receives data.
		 */
		private transient HashMap	map = new HashMap();
		public OneShotCallback(int[] dis, int[] pis, int[] offsets, int[] counts, double[] data, int[] errors) {
			this.pis = pis;
			this.counts = counts;
			this.data = data;
			this.errors = errors;
			for (int ii=0; ii<dis.length; ii++) {
				int		pi = pis[ii] == 0 ? 12 : pis[ii] == 1 ? 13 : 4;
				map.put(key(dis[ii],pi,offsets[ii]),new Integer(ii));
			}
		}
		private String key(int di, int pi, int offset) { return ""+di+":"+pi+":"+offset; }
		private String key(WhatDaq device) {
			return key(device.getDeviceIndex(),device.getPropertyIndex(),device.getOffset());
		}		
		/**
		 * The block offset is the sum of counts before idx. Up to counts[idx] values are copied,
		 * and missing ones are padded with 0.0: count 3 with two values a and b gives a, b, 0.
		 */
		public void readings(WhatDaq device, int ix, int err, Date ts, CollectionContext cc, double[] millis) {
            try {
            	// A reply with no matching key yields null here; the resulting exception is caught
            	// and printed, and the slot is left untouched.
            	int		idx = ((Integer)map.get(key(device))).intValue();	
            	int		off = 0;
            	for (int ii=0; ii<idx; ii++) off += counts[ii];
            	for (int ii=0; ii<counts[idx]; ii++) data[off+ii] = ii < millis.length ? millis[ii] : 0.0d;
            	errors[idx] = err;
            } catch (Exception e) {
                pli("Readings "+device+" : "+e);
            }
			
		}
		/**
		 * A scalar reply fills every slot of its block with the same value.
		 */
		public void reading(WhatDaq device, int ix, int err, Date ts, CollectionContext cc, double millis) {
            try {
            	int		idx = ((Integer)map.get(key(device))).intValue();	
            	int		off = 0;
            	for (int ii=0; ii<idx; ii++) off += counts[ii];
            	for (int ii=0; ii<counts[idx]; ii++) data[off+ii] = millis;
            	errors[idx] = err;
            } catch (Exception e) {
                pli("Reading "+device+" : "+e);
            }			
		}
		public void settings(WhatDaq device, int ix, int err, Date ts, CollectionContext cc, double[] millis) {
			try {
            	int		idx = ((Integer)map.get(key(device))).intValue();	
            	int		off = 0;
            	for (int ii=0; ii<idx; ii++) off += counts[ii];
            	for (int ii=0; ii<counts[idx]; ii++) data[off+ii] = ii < millis.length ? millis[ii] : 0.0d;
            	errors[idx] = err;
            } catch (Exception e) {
                pli("Settings "+device+" : "+e);
            }
		}
		public void setting(WhatDaq device, int ix, int err, Date ts, CollectionContext cc, double millis) {
			try {
            	int			idx = ((Integer)map.get(key(device))).intValue();				
            	int			off = 0;
            	for (int ii=0; ii<idx; ii++) off += counts[ii];
            	for (int ii=0; ii<counts[idx]; ii++) data[off+ii] = millis;
            	errors[idx] = err;
            } catch (Exception e) {
                pli("Setting "+device+" : "+e);
            }
		}
		/**
		 * Uses the caller's original property code, not the mapped DAQ index. Code -1 stores the
		 * raw status integer; 2 and 3 store on or not on, 4 and 5 positive or not positive, and 6
		 * remote, each as 1.0 or 0.0. Any other code stores 0.0. All of these codes request DAQ
		 * property 4.
		 */
		public void digitalStatus(WhatDaq device, int ix, int err, Date ts, CollectionContext cc, Object sts) {
			try {
				double	millis = 0.0d;
            	int		idx = ((Integer)map.get(key(device))).intValue();	
            	switch (pis[idx]) {
            		case -1: 	millis = ((BasicStatus)sts).getRawInt(); break;
            		case 2: 	millis = ((BasicStatus)sts).isOn() ? 1.0d : 0.0d; break;
            		case 3: 	millis = ((BasicStatus)sts).isOn() ? 0.0d : 1.0d; break;
            		case 4: 	millis = ((BasicStatus)sts).isPositive() ? 1.0d : 0.0d; break;
            		case 5: 	millis = ((BasicStatus)sts).isPositive() ? 0.0d : 1.0d; break;
            		case 6: 	millis = ((BasicStatus)sts).isRemote() ? 1.0d : 0.0d; break;
            		default: break;
            	}
            	int		off = 0;
            	for (int ii=0; ii<idx; ii++) off += counts[ii];
            	for (int ii=0; ii<counts[idx]; ii++) data[off+ii] = millis;
            	errors[idx] = err;
            } catch (Exception e) {
                pli("Status "+device+" : "+e);
            }
		}
	}
	/**
	 * Blocks, polling every 50 ms, until the clock event has arrived; the returned data and error
	 * arrays each hold a single zero.
	 */
	public Object[] retrieveEventData(int event) throws Exception {
		int[]		data = new int[1];
		int[]		errs = new int[1];
		try {
			MonitorEvent	monitor = new MonitorEvent(event);
			while (!monitor.isFired()) Thread.sleep(50l);
		} catch (Exception f) {
			throw f;
		}
		Object[]	obj = { data, errs };
		return obj;
	}
	/**
	 * Starts observing the clock event on construction; update sets the flag, and the first
	 * isFired call that sees it stops observing.
	 */
	public class MonitorEvent implements DataEventObserver {
		protected boolean 		isFired = false;
		private EventDataItem	item = null;	
		public MonitorEvent(int event) {
	        item = new EventDataItem();			
			item.add(new ClockEvent(event),this);
			item.startObserving(new AcceleratorSource(),0l);			
		}
	    public synchronized void update(DataEvent request, DataEvent reply) {
	        	isFired = true;
	    }
	    public boolean isFired() { 
	    	if (isFired) item.stopObserving(); 
	    	return isFired; 
	    }
	}
	/**
	 * Lazily created cache of ReadSetScaling objects keyed "name : property", shared by the
	 * scaling, unscaling and units methods.
	 */
	private HashMap	deviceScaling = null;	
	/**
	 * raw holds names.length blocks of count values in name order, so count 2 with three names
	 * reads raw[0..5]. Names that are empty or "null" copy their raw values unscaled. An exception
	 * is logged with the last key tried and rethrown.
	 */
	public double[] retrieveScaledData(int count, String[] names, int[] pis, double[] raw) throws Exception {
		String				name = "";
		double[]			data = new double[raw.length];
		if (deviceScaling == null) deviceScaling = new HashMap();
		try {
			int						pos = 0;
			for (int ii=0; ii<names.length; ii++) {
				boolean					valid = !"".equals(names[ii]) && !"null".equals(names[ii]);
				String					key = ""+names[ii]+" : "+pis[ii]; name = key;
				if (valid && !deviceScaling.containsKey(key)) deviceScaling.put(key,new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(names[ii]),pis[ii]));
				ReadSetScaling			scaling = (ReadSetScaling)deviceScaling.get(key);
				for (int jj=0; jj<count; jj++, pos++) {
					data[pos] = valid ? scale(scaling,raw[pos]) : raw[pos];
				}
			}			
		} catch (Exception e) {
			dbi("Retrieving Scaled Data "+name+e);
			throw e;
		}
		return data;
	}
	/**
	 * Primary index 46 applies pdpucu to the double. Every other index goes through scale with raw
	 * truncated to int, so 12.7 is scaled as 12.
	 */
	private double scale(ReadSetScaling scaling, double raw) throws Exception {
		double	result = 0.0d;
		try {
			switch (scaling.getPrimaryIndex()) {
				case 46: 	result = scaling.pdpucu(raw); break;
				default: 	result = (Double)scaling.scale((int)raw); break;
			}
		} catch (Exception e) { 
			throw e;
		}
		return result;
	}
	/**
	 * Converts one value per name. Only an empty name counts as invalid here, and it leaves 0.0. A
	 * failing unscale falls back to defaults[ii]; a failure creating the scaling is outside the
	 * inner try, so it is logged and rethrown.
	 */
	public double[] retrieveUnScaledData(String[] names, int[] pis, double[] values, double[] defaults) throws Exception {
		double[]			data = new double[names.length];
		if (deviceScaling == null) deviceScaling = new HashMap();
		try {
			for (int ii=0; ii<names.length; ii++) {
				boolean					valid = !"".equals(names[ii]);
				String					key = ""+names[ii]+" : "+pis[ii];
				if (valid && !deviceScaling.containsKey(key)) deviceScaling.put(key,new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(names[ii]),pis[ii]));
				ReadSetScaling			scaling = (ReadSetScaling)deviceScaling.get(key);
				try {
					if (valid) data[ii] = unscale(scaling,new Double(values[ii]));
				} catch (Exception ex) {
					if (valid) data[ii] = defaults[ii];
				}
			}			
		} catch (Exception e) {
			dbi("Retrieving UnScaled Data "+e);
			throw e;
		}
		return data;
	}
	/**
	 * Index 46 converts with pdcupu and truncates to int; other indexes use unscale on the boxed
	 * Double.
	 */
	private int unscale(ReadSetScaling scaling, Object value) throws Exception {
		int		raw = 0;
		try {
			switch (scaling.getPrimaryIndex()) {
				case 46: 	raw = (int)scaling.pdcupu(((Double)value).doubleValue()); break;
				default: 	raw = scaling.unscale(value); break;
			}
		} catch (Exception e) { throw e; }
		return raw;
	}
	/**
	 * Any caught exception is logged and yields "xxxx", as does an empty or "null" name, so
	 * callers always get a string back.
	 */
	public String retrieveCommonUnits(String name, int pi) {
		String				units = "xxxx";
		if (deviceScaling == null) deviceScaling = new HashMap();
		try {
			boolean					valid = !"".equals(name) && !"null".equals(name);
			String					key = ""+name+" : "+pi;
			if (valid && !deviceScaling.containsKey(key)) deviceScaling.put(key,new ReadSetScaling(DeviceNameIndex.deviceNameToIndex(name),pi));
			ReadSetScaling			scaling = (ReadSetScaling)deviceScaling.get(key);
			units = valid ? scaling.getCommonUnits() : units;
		} catch (Exception e) {
			dbi("Retrieving Common Units "+e);
		}
		return units;
	}	
}
