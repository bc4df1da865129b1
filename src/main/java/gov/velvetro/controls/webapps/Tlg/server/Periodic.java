/*
 * Polls accelerator devices on a fixed interval and tells a listener when a named group of
 * readings is complete. Each register call builds a DaqJob whose ReadingsCallback writes values
 * into a flat double array and marks each device as read. The map entry for a name holds that
 * callback, the job and an enabled flag. A shared 100 ms timer, started on the first registration,
 * asks each enabled callback whether all its devices have reported and, if so, fires the action
 * with "Readings:" plus the name. Clients then pull the arrays with get.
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

public class Periodic {		
	private DaqUser user = null;
	private AbstractAction action = null;
	// name -> { callback, job, enabled flag as "true"/"false" }
	private HashMap registered = new HashMap();
	
	public Periodic( DaqUser user, AbstractAction action ) {
		this.user = user;
		this.action = action;
	}
	
	public static void pli( String s ) {
	    System.out.println( s );
	}

	/**
	 * Stops every job but leaves the entries in the map, so get still returns the last values.
	 * Failures, such as a missing entry, are ignored so the other jobs are still stopped.
	 */
	public void unregister() {
		Iterator i = registered.values().iterator();
		while( i.hasNext() ) {
		    try {
		        ((DaqJob)(((Object[])i.next())[1])).stop();
		    } catch( Exception e ) { ; }
		}		
	}
	
	/**
	 * An unknown tag throws a NullPointerException that is swallowed, so this is a no-op for names
	 * never registered.
	 */
	public void unregister( String tag ) {
		try {
            ((DaqJob)(((Object[])registered.get(tag))[1])).stop();
        } catch( Exception e ) { ; }		
	}
	
	/**
	 * Stores the inverse of p as "true"/"false", which the timer task parses. Pausing only
	 * suppresses notifications; the jobs keep acquiring and overwriting data.
	 */
	public void pause( boolean p ) {
        Iterator i = registered.values().iterator();
        while( i.hasNext() ) {
            try {
                ((Object[])i.next())[2] = "" + !p;
            } catch( Exception e ) { ; }
        }		
	}
	
	public void pause( String tag, boolean p ) {
	    try {
	        ((Object[])registered.get(tag))[2] = "" + !p;
	    } catch( Exception e ) { ; }
	}	
	
	/**
	 * Single-device shortcut: context 0 (property index 12), position offset 0 and one data slot.
	 */
	public void register( String name, int millis, String device, int property ) throws Exception {
	    try {	        	        
	        register( name, millis, new String[] { device }, new int[] { 0 }, new int[] { 0 }, new int[] { property }, new int[] { 1 } );
	    } catch( Exception e ) { throw e; }
	}
	
	/**
	 * All arrays are parallel and indexed by device position, and must be at least device.length
	 * long. The data array gets one segment per device, sized by count.
	 */
	public void register( String name, int millis, String[] device, int[] context, int[] posOffset, int[] property, int[] count ) throws Exception {
		try {

			int[] deviceIndex = new int[ device.length ];
			for( int i = 0; i < device.length; i++ ) deviceIndex[i] = DeviceNameIndex.deviceNameToIndex( device[i] );

			DaqJobControl control = new DaqJobControl(null, null, null, true);
			AcceleratorSource source = new AcceleratorSource();
			ReadingsCallback cb = new ReadingsCallback( deviceIndex, context, posOffset, count );
			DelegatingCallbackDisposition dispo = new DelegatingCallbackDisposition( cb );
			DeltaTimeEvent event = new DeltaTimeEvent( millis );
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			for( int i = 0; i < deviceIndex.length; i++ ) {
				// property index selected by context: 0 -> 12, 1 -> 13, otherwise 4
				int prop = context[i] == 0 ? 12 : 
					       context[i] == 1 ? 13 : 4;
			    item.addDevice(new AcceleratorDevice( deviceIndex[i], prop, property[i], posOffset[i] ));				
			}
			item.setUseDefaultLength(true);			
			// One job per name samples every device at the millis interval and delivers results
			// through the delegating disposition to cb.
			DaqJob j = new DaqJob( source, dispo, item, event, user, control );
			
			Object[] o = new Object[3];	o[0] = cb; o[1] = j; o[2] = "true";
			// Stopping any earlier job under the same name before replacing the entry keeps two
			// jobs from feeding one name.
			unregister(name); registered.put(name, o); j.start();
			// The timer is created once per Periodic; later registrations reuse it.
			if( task == null ) startTask();
		}
		
		catch( Exception e ) { throw e; }	
	}

	/**
	 * Returns {double[] data, int[] errors} as the callback's own arrays, so later readings
	 * overwrite what the caller holds. An unknown tag throws a NullPointerException.
	 */
	public Object[] get( String tag ) throws Exception {
		try {
			return ((ReadingsCallback)(((Object[])registered.get(tag))[0]) ).get();
		} catch (Exception e) { throw e; }
	}
	
	public void action(String msg) {
	    // The message string becomes the event source; the command string is empty.
	    if( action != null ) action.actionPerformed( new ActionEvent( msg, 0, "" ) );
	}

	private UpdateTask task = null;
	public void startTask() {
		try {
		Timer timer = new Timer();
		task = new UpdateTask();
		// Runs on a new Timer thread, first immediately and then every 100 ms, concurrently with
		// the DAQ callbacks.
		timer.scheduleAtFixedRate( task, 0, 100 );
		} catch( Exception e ) {  e.printStackTrace();}
	}

	public class UpdateTask extends TimerTask {
	    public void run() {
	    	try {
		    	// Iterates a snapshot of the keys, taken as an array.
		    	int i; Object[] keys = registered.keySet().toArray();
		    	for( i = 0; i < keys.length; i++ ) {
		    		Object[] o = (Object[])registered.get(keys[i]);
		    		// isDataReady clears the read marks when it returns true, so each complete
		    		// round triggers one notification. Paused entries are skipped before that
		    		// check, so their marks are kept.
		    		if( Boolean.parseBoolean((String)o[2]) == true && ((ReadingsCallback)o[0]).isDataReady() ) action( "Readings" + ":" + keys[i] );
		    	}
	    	} catch( Exception e ) { e.printStackTrace(); }
	    }
	}
	
	public class ReadingsCallback implements ReadingArrayCallback, ReadingCallback, SettingArrayCallback, SettingCallback, DigitalStatusCallback, DataEventObserver {

		private int[] deviceIndex = null;
		private int[] context = null;
		private int[] offset = null;
		private int[] count = null;
		protected double[] data = null;
		protected int[] errors = null;
		private HashMap keyToIndex = new HashMap();
		protected HashMap read = new HashMap();

		/**
		 * For counts {1,3}, data gets 4 slots and device 1 owns data[1..3]. keyToIndex maps
		 * "device:property:offset" to the position. If two devices share a key, the later position
		 * wins.
		 */
		public ReadingsCallback( int[] deviceIndex, int[] context, int[] offset, int[] count ) {
			super();

			this.deviceIndex = deviceIndex;
			this.context = context;
			this.offset = offset;
			this.count = count;

			int i; int c = 0;
	    	for( i = 0; i < count.length; i++ ) c += count[i];
			data = new double[c];
			errors = new int[count.length];

			for( i = 0; i < deviceIndex.length; i++ ) {
				int prop = context[i] == 0 ? 12 : 
					       context[i] == 1 ? 13 : 4;
			    keyToIndex.put(key(deviceIndex[i], prop, offset[i]), new Integer(i));
			}							
		}

		public Object[] get() {
			return new Object[] { data, errors };
		}

		private String key( int dev, int prop, int off ) {
			return "" + dev + ":" + prop + ":" + off;
		}

		private String key( WhatDaq daq ) {
			return key( daq.getDeviceIndex(), daq.getPropertyIndex(), daq.getOffset() );
		}

		public void readings(WhatDaq daq, int status, int micros, Date cycle, CollectionContext tag, double[] value ) {
			try {
				fillQueue( daq, value, micros );
			} catch (Exception e) {
				pli("Readings " + daq + " : " + e);
			}
		}

		public void reading(WhatDaq daq, int status, int micros, Date cycle, CollectionContext tag, double value ) {
			try {
				fillQueue( daq, value, micros );
			} catch (Exception e) {
				pli("Reading " + daq + " : " + e);
			}
		}

		public void settings(WhatDaq daq, int status, int micros, Date cycle, CollectionContext tag, double[] value ) {
			try {
				fillQueue(daq, value, micros);
			} catch (Exception e) {
				pli("Settings " + daq + " : " + e);
			}
		}

		public void setting(WhatDaq daq, int status, int micros, Date cycle, CollectionContext tag, double value ) {
			try {
				fillQueue(daq, value, micros);
			} catch( Exception e ) {
				pli("Setting " + daq + " : " + e);
			}
		}

		public void digitalStatus( WhatDaq daq, int status, int micros, Date cycle, CollectionContext tag, Object value ) {
			try {
				fillQueue( daq, status( daq, value ), micros );
			} catch( Exception e ) {
				pli("Status " + daq + " : " + e);
			}

		}
		
	    public void update(DataEvent event, DataEvent inited) {
	        ;
	    }

		/**
		 * Creates one ClockEvent observing this callback; update ignores any events it delivers.
		 */
		public void setupEvents() {
			int i; ClockEvent clk;
			for( i = 0; i < 1; i++ ) {
				clk = new ClockEvent( 1, true );
				clk.addObserver(this);
			}
		}

		/**
		 * The device's context entry picks what the status becomes: -1 gives the raw integer, 2/3
		 * on or not on, 4/5 positive or not positive, 6 remote, each as 1 or 0. Any other context
		 * yields 0. An unknown key throws a NullPointerException.
		 */
		private double status(WhatDaq daq, Object o) throws Exception {
			double v = 0d;
			try {
			int ix = ((Integer)keyToIndex.get(key(daq))).intValue();
			// the context entry selects which status bit is reported
			switch( context[ix] ) {
				case -1: v = (double)(((BasicStatus)o).getRawInt()); break;
				case 2: v = ((BasicStatus)o).isOn() == true ? 1 : 0; break;
				case 3: v = ((BasicStatus)o).isOn() == true ? 0 : 1; break;
				case 4: v = ((BasicStatus)o).isPositive() == true ? 1 : 0 ; break;
				case 5: v = ((BasicStatus)o).isPositive() == true ? 0 : 1 ; break;
				case 6: v = ((BasicStatus)o).isRemote() == true ? 1 : 0 ; break;
				default: ;
			}				
			return v;
			} catch( Exception e ) { throw e; }	
		}

		/**
		 * The segment start is the sum of earlier counts: for counts {2,3,1} and ix 2, st = 5. The
		 * scalar fills every slot of the segment, and micros goes into errors[ix]. Synchronized
		 * with isDataReady so the read marks stay consistent.
		 */
		private synchronized void fillQueue(WhatDaq daq, double any, int micros) throws Exception {
			try {
			int i, j, ix = ((Integer)keyToIndex.get(key(daq))).intValue();
			int st = 0;
			for( i = 0; i < ix; i++ ) st += count[i];
			for( j = 0; j < count[ix]; j++ ) data[st + j] = any;
			errors[ix] = micros;
			read.put(key(daq), "true");
			}
			catch( Exception e ) { throw e; }
		}

		private synchronized void fillQueue(WhatDaq daq, double[] any, int micros) throws Exception {
			try {
			int i, j, ix = ((Integer)keyToIndex.get(key(daq))).intValue();
			int st = 0;
			for( i = 0; i < ix; i++ ) st += count[i];
			// Copies up to count[ix] values and pads with 0 when the delivered array is shorter;
			// extra values are dropped.
			for( j = 0; j < count[ix]; j++ ) data[st + j] = j < any.length ? any[j] : 0;
			errors[ix] = micros;
			read.put(key(daq), "true");
			}
			catch( Exception e ) { throw e; }
		}
		
	    /**
	     * True only when every device's key has been marked read; the loop stops at the first
	     * missing one. Marks are cleared only on success, so a partial round keeps accumulating
	     * until it completes. Exceptions leave r as last computed.
	     */
	    public synchronized boolean isDataReady() {
	        boolean r = true;
	        try {
	        int i; String k;
	        for( i = 0; r == true && i < deviceIndex.length; i++ ) {
	        	int prop = context[i] == 0 ? 12 : 
                           context[i] == 1 ? 13 : 4;
	            k = key(deviceIndex[i], prop, offset[i]);
	            r = read.containsKey(k);
	        }
	        if( r == true ) read.clear();
	        } catch( Exception e ) { ; }
	        return r;
	    }				
	}	
}
