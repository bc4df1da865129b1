/*
 * Runs named data-acquisition jobs that periodically collect settings, readings or digital
 * statuses for a group of devices, and tells a Swing action when a full round of values has
 * arrived. Each name maps to an entry {ReadingsCallback, DaqJob, enabled flag as "true"/"false"}.
 * register builds and starts the job, and the first registration also starts a 100 ms timer.
 * UpdateTask polls every enabled entry, and once each of its devices has reported it fires the
 * action with the command source "Readings:<name>". get returns the callback's latest values.
 * MonitorEvents separately records clock events seen between two occurrences of a start event.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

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
import gov.velvetro.controls.daq.items.EventDataItem;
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

public class Periodic 
	{
	private AbstractAction action = null;	
	/**
	 * Name to {callback, job, enabled flag}; read by register, get, pause, unregister and the
	 * timer task.
	 */
	private HashMap<String,Object[]> registered = new HashMap<String,Object[]>();
	
	public Periodic(AbstractAction action)
		{
		this.action = action;
		
		return;
		}	
	
	public static void pli(String s)
		{
		System.out.println(s);
		
		return;
		}	
	
	/**
	 * Stops every job, ignoring any failure; entries stay in the map, so the timer keeps polling
	 * their callbacks.
	 */
	public void unregister()
		{
		for (Object[] o : registered.values())
			{
			try
				{
				((DaqJob)(o[1])).stop();
				}		
			catch (Exception e)
				{
				}
			}
		
		return;
		}

	/**
	 * An unknown name gives a null entry, and the resulting exception is swallowed, so the call
	 * then does nothing.
	 */
	public void unregister(String name)
		{
		try
			{
			((DaqJob)((registered.get(name))[1])).stop();
			}		
		catch (Exception e)
			{
			}

		return;
		}
	
	/**
	 * Stores the inverse of isPaused as a string because UpdateTask reads the flag with
	 * Boolean.parseBoolean; paused entries still collect data but fire no action.
	 */
	public void pause(boolean isPaused)
		{
		for (Object[] o : registered.values())
			{
			try
				{
				o[2] = "" + !isPaused;
				}		
			catch (Exception e)
				{
				}
			}
		
		return;
		}	
	
	public void pause(String name, boolean isPaused)
		{
		try
			{
			((registered.get(name))[2]) = "" + !isPaused;
			}		
		catch (Exception e)
			{
			}

		return;
		}
	
	/**
	 * Single-device form: kind 0, event 0 and one data slot, so get returns a one-element data
	 * array.
	 */
	public void register(String name, int time, String deviceName, int property)
		throws Exception
		{
		try
			{
			register(name, time, new String[] {deviceName}, new int[] {0}, new int[] {0}, new int[] {property}, new int[] {1});
			}
		catch (Exception e)
			{
			throw e;
			}
		
		return;
		}
	
	/**
	 * All arrays are indexed by device and must have at least deviceName.length entries; count[i]
	 * is the number of data slots reserved for device i.
	 */
	public void register(String name, int time, String deviceName[], 
		               int kind[], int event[], int property[], int count[])
		throws Exception
		{
		int hsh[] = null;
		
		try
			{
			hsh = new int[deviceName.length];
			
			for (int i=0; i<deviceName.length; i++)
				hsh[i] = DeviceNameIndex.deviceNameToIndex(deviceName[i]);
			
			final DaqJobControl  jobControl = new DaqJobControl(null, null, null, true);
			final AcceleratorSource  datasource = new AcceleratorSource();
			final ReadingsCallback callback = new ReadingsCallback(hsh, kind, event, count);
			final DelegatingCallbackDisposition callbackDisposition = new DelegatingCallbackDisposition(callback);
			final DeltaTimeEvent dataEvent = new DeltaTimeEvent(time);
			
			// The second AcceleratorDevice argument and event[i] must come back from the callback
			// as the WhatDaq property index and offset, because ReadingsCallback finds the device
			// by that same triple.
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			
			// kind 0 = setting, 1 = changing setting, otherwise reading
			for (int i=0; i<hsh.length; i++)
				item.addDevice(new AcceleratorDevice(hsh[i], 
					                                kind[i] == 0 ? 12 :
							                        kind[i] == 1 ? 13 :
							                        	           4, property[i], event[i])); 
					
			item.setUseDefaultLength(true);
			
			DaqJob j = new DaqJob(datasource,
                        callbackDisposition, item, dataEvent,
                        (DaqUser)(ApplicationManager.getDaqUser()), jobControl);
							
			// Registering a name again replaces the entry without stopping the job already running
			// under it.
			Object [] o = new Object[] {callback, j, "true"};				
			registered.put(name, o);					
			j.start();
			// The task field is set by startTask, so only the first registration creates a timer.
			if (task == null)		
				startTask();			
			}
		catch (Exception e)
			{
			throw e;
			}	
		
		return;
		}
	
	/**
	 * Returns {double[] data, int[] errors} from the callback's live arrays; an unknown name
	 * throws NullPointerException.
	 */
	public Object[] get(String name)
		throws Exception
		{
		try
			{
			return ((ReadingsCallback)((registered.get(name))[0])).get();
			}
		catch (Exception e)
			{
			throw e;
			}	
		}

	/**
	 * The listener gets the string as the event source, with id 0 and an empty command.
	 */
	public void action(String s)
		{
		if (action != null)
			action.actionPerformed(new ActionEvent(s, 0, ""));
		
		return;
		}
	
		
	/**
	 * Receives every kind of value the job delivers and writes it into one flat data array,
	 * recording which devices have reported since the last complete round.
	 */
	public class ReadingsCallback
		implements ReadingArrayCallback, ReadingCallback,
		SettingArrayCallback, SettingCallback,
		DigitalStatusCallback, DataEventObserver
		{
		private int[] deviceIndex = null;
		private int[] kind = null;
		private int[] event = null;
		private int[] count = null;
		/**
		 * Device i owns count[i] consecutive slots starting at the sum of the earlier counts; with
		 * counts {1,3,2} the length is 6 and device 2 starts at 4.
		 */
		protected double[] data = null;
		protected int[] errors = null;
		private HashMap map = new HashMap();
		/**
		 * Keys of devices reported since the last successful isDataReady.
		 */
		protected HashMap read = new HashMap();
		
		public ReadingsCallback(int[] deviceIndex, int[] kind, int[] event, int[] count)
			{
			super();
			
			this.deviceIndex = deviceIndex;
			this.kind = kind;
			this.event = event;
			this.count = count;
			
			int length = 0;
			
			for (int i=0; i<count.length; i++)
				length += count[i];
			
			data = new double[length];
			errors = new int[count.length];
			
			// Maps "device:property:event" to the device's array index; a repeated triple keeps
			// only the later index.
			for (int i=0; i<deviceIndex.length; i++)
				map.put(key(deviceIndex[i], 
						    kind[i] == 0 ? 12 :
						    kind[i] == 1 ? 13 :
						    	           4, event[i]),
							new Integer(i));

							
			return;
			}
		
		public Object[] get()
			{		
			return (new Object[] {data, errors});
			}
		
		private String key(int deviceIndex, int property, int event)
			{
			return (""+deviceIndex+":"+property+":"+event);
			}
		
		private String key(final WhatDaq what)
			{
			return key(what.getDeviceIndex(), what.getPropertyIndex(), what.getOffset());	
			}
		
		/**
		 * Every callback funnels into fillQueue and logs instead of propagating errors, so a bad
		 * value never reaches the job.
		 */
		public void readings(final WhatDaq what, 
				int flags, 
				int errorCode, 
				final Date timestamp, 
				final CollectionContext ctx, 
				double[] value)
			{
			try
				{
				fillQueue(what, value, errorCode);
				}
			catch (Exception e)
				{
				pli("Readings "+what+" : "+e);
				}
					
			return;
			}
	
		public void reading(final WhatDaq what, 
				int flags, 
				int errorCode, 
				final Date timestamp, 
				final CollectionContext ctx, 
				double value)
			{
			try
				{
				fillQueue(what, value, errorCode);
				}
			catch (Exception e)
				{
				pli("Reading "+what+" : "+e);
				}
					
			return;
			}
		
		public void settings(final WhatDaq what, 
				int flags, 
				int errorCode, 
				final Date timestamp, 
				final CollectionContext ctx, 
				double[] value)
			{
			try
				{
				fillQueue(what, value, errorCode);
				}
			catch (Exception e)
				{
				pli("Settings "+what+" : "+e);
				}
					
			return;
			}
		
		
		public void setting(final WhatDaq what, 
				int flags, 
				int errorCode, 
				final Date timestamp, 
				final CollectionContext ctx, 
				double value)
			{
			try
				{
				fillQueue(what, value, errorCode);
				}
			catch (Exception e)
				{
				pli("Setting "+what+" : "+e);
				}
				
			return;
			}	
		
		public void digitalStatus(final WhatDaq what, 
				int flags, 
				int errorCode, 
				final Date timestamp, 
				final CollectionContext ctx, 
				Object value)
			{
			try
				{
				// Status objects are first reduced to a number by status according to the device's
				// kind.
				fillQueue(what, status(what, value), errorCode);
				}
			catch (Exception e)
				{
				pli("Status "+what+" : "+e);
				}
			
			return;
			}
		
		public void update(final DataEvent marker, final DataEvent stamp)
			{
			return;
			}
		
		public void setupEvents()
			{
			for (int i=0; i<1; i++)
				{
				new ClockEvent(1, true). 		  addObserver(this);
				}
				
			return;	
			}
		
			
		/**
		 * kind -1 gives the raw status integer, 2–6 give a 1/0 test (3 and 5 are inverses of 2 and
		 * 4), and any other kind yields 0; a WhatDaq not in the map throws.
		 */
		private double status(final WhatDaq what, Object value)
			throws Exception
			{
			double x = 0;
			
			try
				{
				int index = ((Integer)(map.get(key(what)))).intValue();			 
 
				switch (kind[index])
					{
					case -1:
						x = ((BasicStatus)value).getRawInt();
						break;
						
					case 2:  // is on
						x = ((BasicStatus)value).isOn() ? 1 : 0;
						break;
				
					case 3:  // is off 
						x = ((BasicStatus)value).isOn() ? 0 : 1;
						break;
					
					case 4:				
						x = ((BasicStatus)value).isPositive() ? 1 : 0;
						break;
				
					case 5:
						x = ((BasicStatus)value).isPositive() ? 0 : 1;
						break;

					case 6:
						x = ((BasicStatus)value).isRemote() ? 1 : 0;
						break;

					default:
						break;
					}
			
				
				return(x);
				}
			catch (Exception e)
				{
				throw e;
				}
			}
	
		/**
		 * A scalar value is copied into each of the device's slots, so a device with count 3 gets
		 * three identical entries.
		 */
		private synchronized void fillQueue(final WhatDaq what, double newData, int errorCode)
			throws Exception
			{
			try
				{
				int index = ((Integer)(map.get(key(what)))).intValue();
				int z = 0;
				
				for (int j=0; j<index; j++)
					z += count[j];
				
				for (int j=0; j<count[index]; j++)
					data[z+j] = newData; 
	
				errors[index] = errorCode; 
				
				read.put(key(what), "true");
				}
			catch (Exception e)
				{
				throw e;
				}
			}
	
		/**
		 * Copies as many array elements as the device has slots, padding with 0 when the array is
		 * shorter and dropping any extra elements.
		 */
		private synchronized void fillQueue(final WhatDaq what, double[] newData, int errorCode)
			throws Exception
			{	
			try
				{
				int index = ((Integer)(map.get(key(what)))).intValue();
				int z = 0;
				
				for (int j=0; j<index; j++)
					z += count[j];
				
				for (int j=0; j<count[index]; j++)
					data[z+j] = (j<newData.length ? newData[j] : 0); 
					
				errors[index] = errorCode; 
				
				read.put(key(what), "true");
				}
			catch (Exception e)
				{
				throw e;
				}
			}
	
		/**
		 * True only when every device has reported since the last true result; it then clears the
		 * record so the next round starts empty. With no devices it is always true.
		 */
		public synchronized boolean isDataReady()
			{
			boolean isReady = true;
			
			try
				{		
				for (int i=0; (isReady && i<deviceIndex.length); i++)
					{
					int property = kind[i] == 0 ? 12 :
					   			   kind[i] == 1 ? 13 :
					   				              4;
					String s = key(deviceIndex[i], property, event[i]);
					isReady = read.containsKey(s);
					}
				
				if (isReady)
					read.clear();
				}
			catch (Exception e)
				{
				}						

			return(isReady);
			}
		}

	/**
	 * Observes a set of clock events; recording begins at the start event and ends when that event
	 * is seen again.
	 */
	public class MonitorEvents
		implements DataEventObserver
		{
		private EventDataItem item = null;
		private Vector  list = null;
	    private int   startEvent = 0;
	    private boolean isStarted = false;
	    private long    start = 0;
		
		public MonitorEvents(int event[])
			{
			super();
			
			item = new EventDataItem();			
						
			for (int i=0; i<event.length; i++)
				{
				item.add(new ClockEvent(event[i]), this);
				}		

			return;
			}
	
		/**
		 * Must run after construction; the list receives {time in ms, event number} pairs.
		 */
		public void start(int _startEvent, Vector _list)
			{
			startEvent = _startEvent;
			list = _list;
			
			if (item != null)
				item.startObserving(new AcceleratorSource(), 0);
					
			return;
			}
	
		private void stop()
			{
			if (item != null)					
				item.stopObserving();
		
			return;
			}
	
		/**
		 * The marker text is matched against "e,<hex start event>,h,0"; for start event 10 that is
		 * "e,a,h,0".
		 */
		synchronized public void update(final DataEvent marker, final DataEvent stamp)
			{
			if (isStarted)
				{
				// the start event seen again ends the monitoring
				if (marker.toString().indexOf("e,"+Integer.toHexString(startEvent)+",h,0") >= 0)
					{
					isStarted = false;
					// The closing start event is not added, because isStarted is already false by
					// the two checks below.
					stop();
					}
				}
			else
				{
				// The first match sets the reference time, so the start event itself is logged at
				// 0 ms and added to the list.
				isStarted = marker.toString().indexOf("e,"+Integer.toHexString(startEvent)+",h,0") >= 0 ? (isStarted = true) : false;
				start = isStarted ? stamp.getDate().getTime() : start;
				}	
			
			if (isStarted)
				pli((stamp.getDate().getTime()-start)+" ) "+marker);
	
			if (isStarted)
				list.add(new long[] {stamp.getDate().getTime(), event(marker.toString().trim())});
			
			return;
			}
	
		/**
		 * Parses the second comma-separated field as hex, giving 10 for "e,a,h,0"; unparsable text
		 * yields 0.
		 */
		private int event(String s)
			{
			int event = 0;
			
			try
				{
				event = Integer.parseInt(s.split(",")[1], 16);
				}
			catch (Exception e)
				{
				}
			
			return(event);
			}
				
		}
	
	 
	private UpdateTask task = null;
	
	/**
	 * Each call makes a new Timer with a fixed 100 ms period and overwrites task; failures are
	 * only printed.
	 */
	public void startTask()
		{
		try
			{
			final Timer timer = new Timer();
						
			task = new UpdateTask();
			timer.scheduleAtFixedRate(task, 0, 100);
					
			}
		catch(Exception e)
			{
			e.printStackTrace();
			}
		}
		
	public class UpdateTask extends TimerTask 
		{
		public void run()
			{
			try
				{
				// The keys are copied first so each pass iterates over a fixed set of names.
				final Object[]  keys = registered.keySet().toArray();
				Object[] o = null;
				
				for (int i=0; i<keys.length; i++)
					{
					o = registered.get(keys[i]);
					if (Boolean.parseBoolean(((String)(o[2]))))
						if (((ReadingsCallback)(o[0])).isDataReady())
							action("Readings:"+keys[i]);
					}					
				}
			catch (Exception e)
				{
				pli(this+" : "+e);
				}
		
			return;	
			}
		}
	
	/**
	 * The list is created here and is reachable only from the monitor, so results are visible
	 * through the printed lines.
	 */
	public void monitor(int[] events, int startEvent)
		{
		new MonitorEvents(events).start(startEvent, new Vector());
	    
		return;
		}
	
	}
