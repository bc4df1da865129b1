/*
 * Runs periodic data acquisition jobs under caller-chosen keys and signals a Swing action when a
 * job has delivered a full set of values. register turns device names into indexes and builds one
 * DaqJob per key, driven by a DeltaTimeEvent. It stores the callback, the job and an active flag
 * in the shared registered map; registering again under a key stops the old job first. The first
 * register starts a 100 ms timer whose UpdateTask polls each active callback and fires the action
 * with "Readings:" plus the key once every requested item has reported. Callers then read values
 * and per-request error sources through get.
 */
package gov.velvetro.controls.webapps.DataPlotter.server;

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
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;

public class Periodic
{
	private DaqUser user = null;
	/**
	 * Invoked by action(String); when null, no notification is sent.
	 */
	private javax.swing.AbstractAction action = null;
	
	// key -> {ReadingsCallback, DaqJob, "true"/"false" (active flag)}
	private HashMap registered = new HashMap();
	
	public Periodic(DaqUser u, AbstractAction a)
	{
		user = u;
		action = a;
	}
	
	public static void pli(String s) { System.out.println(s); }
	
	/**
	 * Stops every registered job, but the entries stay in the map. A failure in one stop is
	 * swallowed so the remaining jobs still get stopped.
	 */
	public void unregister()
	{
		Iterator i = registered.values().iterator();
		
		while(i.hasNext())
		{
			try
			{
				((DaqJob)((Object[])i.next())[1]).stop();
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * An unknown key makes the lookup throw NullPointerException inside the try, so the call does
	 * nothing.
	 */
	public void unregister(String key)
	{
		try
		{
			((DaqJob)((Object[])registered.get(key))[1]).stop();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Pausing stores the string "false" as each flag and resuming stores "true". Jobs keep
	 * acquiring; only UpdateTask's notifications are skipped.
	 */
	public void pause(boolean tf)
	{
		Iterator i = registered.values().iterator();
		
		while(i.hasNext())
		{
			try
			{
				((Object[])i.next())[2] = "" + !tf;
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Same as pause(boolean) for one key; an unknown key is ignored.
	 */
	public void pause(String key, boolean tf)
	{		
		try
		{
			((Object[])registered.get(key))[2] = "" + !tf;
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Shorthand for one device with pis 0 (property 12), offset 0, type 1 and num as its element
	 * count.
	 */
	public void register(String key, int millis, String device, int num) throws Exception
	{
		try
		{
			register(
					key, 
					millis, 
					new String[] {device}, 
					new int[] {0},
					new int[] {0},
					new int[] {num},
					new int[] {1}
			);
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * The five arrays are parallel and indexed by request. An array shorter than devices throws
	 * ArrayIndexOutOfBoundsException before any job is built.
	 */
	public void register(
			String key, 
			int millis, 
			String[] devices, 
			int[] pis, 
			int[] offsets, 
			int[] num, 
			int[] types) throws Exception
	{
		try
		{
			int[] dis = new int[devices.length];
			
			for(int i = 0; i < devices.length; ++i)
			{
				dis[i] = DeviceNameIndex.deviceNameToIndex(devices[i]);
			}
			
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			
			AcceleratorSource source = new AcceleratorSource();
			
			ReadingsCallback callback = new ReadingsCallback(dis, pis, offsets, num);
			
			DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(callback);
			
			DeltaTimeEvent timer = new DeltaTimeEvent(millis);
			
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			
			HashMap check = new HashMap();
			
			for(int i = 0; i < dis.length; ++i)
			{
				// pis 0 and 1 select properties 12 and 13; every other value, including the status
				// codes handled in status, selects property 4.
				int pi = pis[i] == 0 ? 12 : pis[i] == 1 ? 13 : 4;
				
				String s = "" + dis[i] + ":" + pi + ":" + offsets[i];
				
				// Requests for the same device, property and offset become one acquired item,
				// which takes the largest requested type. For example, types 1 and 3 on one key
				// give 3.
				if(check.containsKey(s))
				{
					check.put(s, "" + java.lang.Math.max(types[i], Integer.parseInt((String)check.get(s))));
				}
				else
				{
					check.put(s, "" + types[i]);
				}
			}
			
			Iterator i = check.keySet().iterator();
			
			while(i.hasNext())
			{
				String s = (String)i.next();
				
				// Splits the key back into device index, property and offset.
				String[] da = s.split(":");
				
				String l = (String)check.get(s);
				
				item.addDevice(new AcceleratorDevice(Integer.parseInt(da[0]), Integer.parseInt(da[1]), Integer.parseInt(l), Integer.parseInt(da[2])));
			}
			
			item.setUseDefaultLength(true);
			
			DaqJob job = new DaqJob(source, disposition, item, timer, user, control);
			
			Object[] a = new Object[]{callback, job, "true"};
			
			// Stops any job already under this key before its entry is replaced, so the old job is
			// not left running with no entry to reach it.
			unregister(key);
			
			registered.put(key, a);
			
			job.start();
			
			// The timer starts only on the first successful register; later registers reuse it.
			if(task == null)
			{
				startTask();
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Returns {data, errors} from the key's callback, the same arrays it keeps writing into. An
	 * unknown key throws NullPointerException.
	 */
	public Object[] get(String s) throws Exception
	{
		try
		{
			return ((ReadingsCallback)((Object[])registered.get(s))[0]).get();
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	public void action(String key)
	{
		if(action != null)
		{
			// The key string is the event source, with id 0 and an empty command.
			action.actionPerformed(new ActionEvent(key, 0, ""));
		}
	}
	
	private UpdateTask task = null;
	
	/**
	 * Polls every 100 ms from time zero on a new java.util.Timer thread. Calling it again starts a
	 * second timer beside the first.
	 */
	public void startTask()
	{
		try
		{				
			Timer timer = new Timer();
			
			task = new UpdateTask();
			
			timer.scheduleAtFixedRate(task, 0L, 100L);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public class UpdateTask extends TimerTask
	{
		public UpdateTask()
		{
		}
		
		/**
		 * Copies the keys to an array before looping and skips entries whose flag is "false".
		 * isDataReady clears its state when it returns true, so each completed round fires once.
		 */
		public void run()
		{
			try
			{
				Object[] sa = registered.keySet().toArray();
				
				for(int i = 0; i < sa.length; ++i)
				{
					Object[] a = (Object[])registered.get(sa[i]);
					
					if(Boolean.parseBoolean((String)a[2]))
					{
						if(((ReadingsCallback)a[0]).isDataReady())
						{
							action("Readings:" + sa[i]);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Receives every kind of value the job delivers and copies it into one flat data array. It
	 * also records per-request error sources and a read set that tells the timer when every item
	 * has reported.
	 */
	public class ReadingsCallback implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback, DataEventObserver
	{
		private int[] dis = null;
		private int[] pis = null;
		private int[] off = null;
		private int[] num = null;
		
		protected double[] data = null;
		protected int[] errors = null;
		
		/**
		 * Maps device:property:offset keys to the request indexes, stored as strings, that share
		 * that item, so one delivery fills every duplicate request.
		 */
		private HashMap map = new HashMap();
		
		/**
		 * Keys that have delivered since the last complete round. Delivery callbacks write it and
		 * the timer thread reads and clears it, each under this lock.
		 */
		protected java.util.HashMap read = new java.util.HashMap(); 
		
		public ReadingsCallback(int[] dis, int[] pis, int[] off, int[] num)
		{
			this.dis = dis;
			this.pis = pis;
			this.off = off;
			this.num = num;
			
			int size = 0;
			
			// Each request gets max(num,1) slots laid out in request order. For example, num {3,
			// 0, -2} gives sizes 3, 1, 1, a total of 5, with offsets 0, 3 and 4.
			for(int i = 0; i < num.length; ++i)
			{
				size += java.lang.Math.max(num[i], 1);
			}
			
			data = new double[size];
			
			// One entry per request, holding the error source of its latest delivery.
			errors = new int[num.length];
			
			for(int i = 0; i < dis.length; ++i)
			{
				int pi = pis[i] == 0 ? 12 : pis[i] == 1 ? 13 : 4;
				
				String key = key(dis[i], pi, off[i]);
				
				java.util.Vector v = null;
				
				if(map.containsKey(key))
				{
					v = (java.util.Vector)map.get(key);
				}
				else
				{
					v = new java.util.Vector();
				}
				
				v.add("" + i);
				
				map.put(key, v);
			}
		}
		
		public Object[] get()
		{
			return new Object[]{data, errors};
		}
		
		private String key(int id, int pi, int off)
		{
			return "" + id + ":" + pi + ":" + off;
		}
		
		private String key(WhatDaq w)
		{
			return key(w.getDeviceIndex(), w.getPropertyIndex(), w.getOffset());
		}
		
		/**
		 * All four value handlers store errorSrc, not errorCode, as the request's error, and log
		 * failures instead of throwing them.
		 */
		public void readings(WhatDaq w, int errorCode, int errorSrc, Date time, CollectionContext context, double[] d)
		{
			try
			{
				fillQueue(w, d, errorSrc);
			}
			catch(Exception e)
			{
				pli("Readings " + w + " : " + e);
			}
		}
		
		public void reading(WhatDaq w, int errorCode, int errorSrc, Date time, CollectionContext context, double d)
		{
			try
			{
				fillQueue(w, d, errorSrc);
			}
			catch(Exception e)
			{
				pli("Reading " + w + " : " + e);
			}
		}
		
		public void settings(WhatDaq w, int errorCode, int errorSrc, Date time, CollectionContext context, double[] d)
		{
			try
			{
				fillQueue(w, d, errorSrc);
			}
			catch(Exception e)
			{
				pli("Settings " + w + " : " + e);
			}
		}
		
		public void setting(WhatDaq w, int errorCode, int errorSrc, Date time, CollectionContext context, double d)
		{
			try
			{
				fillQueue(w, d, errorSrc);
			}
			catch(Exception e)
			{
				pli("Setting " + w + " : " + e);
			}
		}
		
		public void digitalStatus(WhatDaq w, int errorCode, int errorSrc, Date time, CollectionContext context, Object s)
		{			
			try
			{
				double[] ds = status(w, s);
				
				java.util.Vector indexes = (java.util.Vector)map.get(key(w));
				
				// status returns one value per index in the key's list, in the same order.
				for(int i = 0; i < indexes.size(); ++i)
				{
					int ind = Integer.parseInt((String)indexes.get(i));
					
					int offset = 0;
					
					// Same offset as the constructor's layout: the sum of max(num,1) over earlier
					// requests.
					for(int j = 0; j < ind; ++j)
					{
						offset += java.lang.Math.max(num[j], 1);
					}
					
					// A positive count repeats the single status value across all the request's
					// slots; a count of 0 writes nothing.
					for(int j = 0; j < num[ind]; ++j)
					{
						data[offset + j] = ds[i];
					}
					
					if(num[ind] < 0)
					{
						data[offset] = ds[i];
					}
					
					errors[ind] = errorSrc;
				}
				
				synchronized(read)
				{
					read.put(key(w), "true");
				}
			}
			catch(Exception e)
			{
				pli("Status " + w + " : " + e);
			}
		}
		
		public void update(DataEvent eventIn, DataEvent eventOut)
		{
		}
		
		public void setupEvents()
		{
			for(int i = 0; i < 1; ++i)
			{
				DataEvent e = new ClockEvent(1, true);
				e.addObserver(this);
			}
		}
		
		/**
		 * Converts a BasicStatus into one number per request sharing this key, chosen by that
		 * request's own pis: -1 raw value, 2 and 3 on and its inverse, 4 and 5 positive and its
		 * inverse, 6 remote. A pis with no case reuses the previous request's value, or 0 for the
		 * first.
		 */
		private double[] status(WhatDaq w, Object s) throws Exception
		{
			java.util.Vector v = new java.util.Vector();
			
			double d = 0;
			
			try
			{
				java.util.Vector indexes = (java.util.Vector)map.get(key(w));
				
				for(int i = 0; i < indexes.size(); ++i)
				{
					int j = Integer.parseInt((String)indexes.get(i));
					
					switch(pis[j])
					{
						case -1:
							
							d = (double)((BasicStatus)s).getRawInt();
							
							break;
							
						case 2:
							
							d = ((BasicStatus)s).isOn() ? 1 : 0;
							
							break;
							
						case 3:
							
							d = ((BasicStatus)s).isOn() ? 0 : 1;
							
							break;
							
						case 4:
							
							d = ((BasicStatus)s).isPositive() ? 1 : 0;
							
							break;
							
						case 5:
							
							d = ((BasicStatus)s).isPositive() ? 0 : 1;
							
							break;
							
						case 6:
							
							d = ((BasicStatus)s).isRemote() ? 1 : 0;
							
							break;
					}
					
					v.add("" + d);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
			
			// The values were collected as strings and are parsed back to doubles here.
			double[] ds = new double[v.size()];
			
			for(int i = 0; i < ds.length; ++i)
			{
				ds[i] = Double.parseDouble((String)v.get(i));
			}
			
			return ds;
		}
		
		/**
		 * Scalar form: writes d into all num slots of each request sharing the key. Requests with
		 * num 0 or below get only their error updated.
		 */
		private void fillQueue(WhatDaq w, double d, int errorCode) throws Exception
		{
			try
			{
				java.util.Vector indexes = (java.util.Vector)map.get(key(w));
				
				for(int i = 0; i < indexes.size(); ++i)
				{
					int ind = Integer.parseInt((String)indexes.get(i));
					
					int offset = 0;
					
					for(int j = 0; j < ind; ++j)
					{
						offset += java.lang.Math.max(num[j], 1);
					}					
					
					for(int j = 0; j < num[ind]; ++j)
					{
						data[ offset + j] = d;
					}
					
					errors[ind] = errorCode;					
				}
				
				synchronized(read)
				{
					read.put(key(w), "true");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		
		/**
		 * Array form: copies up to num elements and pads with 0 when the delivery is shorter. For
		 * example, num 4 with d of length 2 gives d[0], d[1], 0, 0.
		 */
		private void fillQueue(WhatDaq w, double[] d, int errorCode) throws Exception
		{
			try
			{
				java.util.Vector indexes = (java.util.Vector)map.get(key(w));
				
				for(int i = 0; i < indexes.size(); ++i)
				{
					int ind = Integer.parseInt((String)indexes.get(i));
					
					int offset = 0;
					
					for(int j = 0; j < ind; ++j)
					{
						offset += java.lang.Math.max(num[j], 1);
					}					
					
					for(int j = 0; j < num[ind]; ++j)
					{
						data[offset + j] = j < d.length ? d[j] : 0;
					}
					
					// a negative count selects the single element at index (-num - 1)
					if(num[ind] < 0)
					{
						// An index past the delivered array leaves the slot unchanged.
						if(-num[ind] -1 < d.length)
						{
							data[offset] = d[-num[ind] -1];
						}
					}
					
					errors[ind] = errorCode;
				}
				
				synchronized(read)
				{
					read.put(key(w), "true");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		
		/**
		 * True only once every request's key is in read, using the same pis mapping as register. A
		 * full round clears read, so the next true needs fresh deliveries from all items. With no
		 * requests it is true at every poll.
		 */
		public boolean isDataReady()
		{
			boolean tf = true;
			
			try
			{
				synchronized(read)
				{					
					int i = 0;
					
					// Stops at the first key that has not delivered yet.
					while(tf && i < dis.length)
					{
						int pi = pis[i] == 0 ? 12 : pis[i] == 1 ? 13 : 4;
						
						String s = key(dis[i], pi, off[i]);
						
						tf = read.containsKey(s);
						
						++i;
					}
					
					if(tf)
					{
						read.clear();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return tf;
		}
	}

}
