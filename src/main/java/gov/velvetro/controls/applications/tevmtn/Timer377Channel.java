/*
 * Reads and sets the delay of a timer channel device through the data acquisition library, and
 * reads its digital status. The constructor normalizes the device name and builds a scaling
 * object. That object turns a raw delay into a setting value and turns readings back into raw
 * units. readDelay queries a TimerChannel and prints its delay and reference events. readStatus
 * and set each run a one-shot DaqJob and block until it finishes. Callbacks on the inner
 * MyDelegatee store results in the delay and status fields, so getDelay and isOn reflect only data
 * a read job has already delivered.
 */
package gov.velvetro.controls.applications.tevmtn;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

public class Timer377Channel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private TimerChannel timerChannel;
	private ReadSetScaling delayScaling;
	private BasicStatus status;
	private String deviceName;
	private int delay;
	
	public Timer377Channel (String deviceName) {
		// For example "t;abc" becomes "T:ABC": upper-cased, with ';' replaced by ':'.
		this.deviceName = deviceName.toUpperCase().replace(';',':');
	// A failure here is only printed; construction still completes and leaves delayScaling null.
	try {
		delayScaling = new ReadSetScaling(this.deviceName, 12);
	} catch (Exception e) {System.out.println(e);}
	}
	
	
	public void readDelay () {
	
		// A new TimerChannel is built on each call and replaces any earlier one in the field; the
		// reference events are printed in hex and numbered from 1.
		timerChannel = new TimerChannel(deviceName);
		double newDelay = timerChannel.getDelay();
		System.out.println("scaled TimerChannel timerDelay = " + newDelay);
		System.out.println("unscaled TimerChannel timerDelay = " + timerChannel.getUnscaledDelay());
		int events[] = timerChannel.getReferenceEvents();
		System.out.println("# reference events = " + events.length);
		for (int j = 0; j < events.length; j++)
			System.out.println("\tevent " + (j+1) + " = " + Integer.toHexString(events[j]));
	}
	
	public void readStatus () {
	
		AcceleratorDevice device = new AcceleratorDevice (deviceName, 4,0,0);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem( );
		item.addDevice(device);
		
		// The delegating disposition routes the job's callbacks to MyDelegatee, which fills the
		// status and delay fields of this object.
		MyDelegatee delegatee = new MyDelegatee();
		DataEvent event = new OnceImmediateEvent ();
		DaqJobControl control = new DaqJobControl();
		DaqJob job = new DaqJob(new AcceleratorSource(), new DelegatingCallbackDisposition(delegatee),
							item, event, DaqUser.get(), control);
		// Exceptions from start or waitForCompletion are printed and not rethrown, so the caller
		// gets no signal that the read failed.
		try {
			System.out.println("starting read job...");
			job.start();
			System.out.println("waiting...");
			job.waitForCompletion();
			System.out.println("read job over");
		} catch (Exception e) {System.out.println("whoops, job.start caught: " + e);}

	}
	
	/**
	 * Scales the raw value with delayScaling and sends the scaled value as a setting through set;
	 * if scaling throws, nothing is sent. The cast expects scale to return a Double.
	 */
	public void setDelay (int unscaledDelay) {
	
		Double scaledDelay = null;
		try {
			scaledDelay = (Double)delayScaling.scale(unscaledDelay);
		} catch (AcnetException e) {System.out.println(e); return;}
		AcceleratorDevice device = new AcceleratorDevice (deviceName, 13,0,0, new SettingHolder(scaledDelay));
		set(device);
	}
	
	/**
	 * Settings must be enabled on the destination for the value in the device's SettingHolder to
	 * be written. The call blocks through setup and then completion, and it only prints failures.
	 */
	public void set (AcceleratorDevice device) {

		AcceleratorDisposition destination = new AcceleratorDisposition();
		destination.enableSettings(true);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem( );
		item.addDevice(device);
	
		DataEvent event = new OnceImmediateEvent();
		DaqJob job = new DaqJob (new UserSettingSource(), destination, item, event, DaqUser.get(), new DaqJobControl());
	
	try {
		System.out.println("Starting Timer377Channel write job...");
		job.start();
		System.out.println("waiting for setup...");
		job.waitForSetup();
		System.out.println("waiting for completion...");
		job.waitForCompletion();
		System.out.println("write Timer377Channel job over");
	} catch (Exception e) {System.out.println("write job caught: " + e);}
	}
	
	/**
	 * Returns the last raw delay stored by a reading callback, and 0 until one arrives.
	 */
	public int getDelay () {
		return delay;
	}
	
	public String getDeviceName () {
		return deviceName;
	}
	
	/**
	 * status stays null until digitalStatus has run, so calling this earlier throws
	 * NullPointerException.
	 */
	public boolean isOn () {
		return status.isOn();
	}
	
	
	/**
	 * A non-static inner class, so its callbacks can write the enclosing instance's delay and
	 * status fields.
	 */
	class MyDelegatee implements ReadingCallback, SettingCallback,
								AnalogAlarmCallback, DigitalAlarmCallback, DigitalStatusCallback{
	
		public void reading (WhatDaq device, int element, int error, Date timestamp,
                  CollectionContext context, double scaledReading) {

			System.out.println("In Timer377Channel.reading()...");
			String units = null;
			try {
			// Converts the scaled reading back to raw units with the same scaling that setDelay
			// uses, so getDelay and setDelay share units.
			delay = delayScaling.unscale(new Double(scaledReading));
			units = delayScaling.getPrimaryUnits();
			} catch (AcnetException e) {System.out.println(e);}
			System.out.println("Delay Reading = " + delay + " " + units);
		}
		
		public void setting (WhatDaq device, int element, int error, Date timestamp,
                  CollectionContext context, double setting) {
			System.out.println("In Timer377Channel.setting()...");
		}
	
		public void analogAlarm (WhatDaq device, int element, int error, Date timestamp,
					  CollectionContext context, Object aa) {
					  }

		public void digitalAlarm (WhatDaq device, int element, int error, Date timestamp,
					  CollectionContext context, Object da) {
					  }

		public void digitalStatus (WhatDaq device, int element, int error, Date timestamp,
					  CollectionContext context, Object ds) {
			System.out.println("In Timer377Channel.digitalStatus()...");
			// The cast expects the status object passed in to be a BasicStatus.
			status = (BasicStatus) ds;
			System.out.println("status = " + status.toString());
			System.out.println("  isOn = " + status.isOn());
			System.out.println("  isReady = " + status.isReady());
			System.out.println("  isRemote = " + status.isRemote());
			System.out.println("  isRamp = " + status.isRamp());
			System.out.println("  isPositive = " + status.isPositive());
		}	
	}
	
	/**
	 * Takes a device name and an optional engine name; the read jobs obtain their user later
	 * through DaqUser.get().
	 */
	public static void main(String [] args) {
	
	if (args.length < 1 || args.length > 2) {
		System.out.println ("Usage: java Timer377Channel <device name> <engine name>");
		System.exit(0);
	}
	// Used when no second argument is given.
	String engineName = "engine.example";
	if (args.length >= 2)
		engineName = args[1];
	new DaqUser(System.getProperty("user.name"), engineName);
	Timer377Channel sampleTimer = new Timer377Channel (args[0]);
	System.out.println("device = " + sampleTimer.getDeviceName());
	sampleTimer.readDelay();
	sampleTimer.readStatus();
	
	System.out.println("Exiting Timer377Channel");
	System.exit(0);
	}
}
