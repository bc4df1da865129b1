/*
 * Receives readings, settings, setting completions, job connection and restart troubles, and data
 * event changes from the acquisition layer, and relays each one to every registered
 * MITUNEClientDaqJobListener in the order the listeners were added. The device name, event and
 * index given to a constructor are attached to each reading, setting and setting completion, so
 * listeners can tell which device a value came from. A non-zero status turns any of those three
 * into an error notification that carries only the status code.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.ArrayList;
import java.util.Date;

public class MITUNEClientDaqJobCallback implements ReadingCallback, SettingCallback, DaqJobTroubles, DataEventObserver
{

	/**
	 * Duplicates are allowed, so a listener added twice is called twice for each notification.
	 */
	private ArrayList<MITUNEClientDaqJobListener> listeners = 
		new ArrayList<MITUNEClientDaqJobListener>();
	/**
	 * Set only by constructors and passed unchanged to listeners; with the no-argument constructor
	 * this, index and deviceName all stay null.
	 */
	private DataEvent event;
	private Integer index;
	private String deviceName;
	
	/**
	 * Registers a listener for data acquisition notifications.
	 */
	public void addListener(final MITUNEClientDaqJobListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Unregisters a listener for data acquisition notifications.
	 */
	public void removeListener(final MITUNEClientDaqJobListener listener)
	{
		// Removes only the first entry equal to the listener, so one of two duplicate
		// registrations stays.
		this.listeners.remove(listener);
	}

	/**
	 * Constructs a <code>MITUNEClientDaqJobCallback</code> object.
	 */
	public MITUNEClientDaqJobCallback()
	{
	}

	/**
	 * Constructs a <code>MITUNEClientDaqJobCallback</code> for the given
	 * <code>DataEvent</code>.
	 *
	 * @param event name of the data event for the connection
	 */
 	public MITUNEClientDaqJobCallback(final DataEvent event)
 	{
 		// deviceName and index stay null with this constructor, so listeners receive null for
 		// both.
 		this.event = event;
 	}

	/**
	 * Constructs a <code>MITUNEClientDaqJobCallback</code> for the given
	 * <code>DataEvent</code>.
	 *
	 * @param deviceName the name of the device
	 * @param event name of the data event for the connection
	 * @param index the device index
	 */
 	public MITUNEClientDaqJobCallback(final String deviceName,
 			final DataEvent event, final Integer index)
 	{
 		this.deviceName = deviceName;
 		this.event = event;
 		this.index = index;
 	}

	@Override
	public void connectionLost(final DaqJob daqJob)
	{
		// The DaqJob argument is not forwarded, so listeners cannot tell which job lost its
		// connection.
		for (final MITUNEClientDaqJobListener listener : this.listeners)
			listener.handleDaqJobConnectionLost();
	}

	@Override
	public void connectionReestabilished(final DaqJob daqJob)
	{
		for (final MITUNEClientDaqJobListener listener : this.listeners)
			listener.handleDaqJobConnectionReestablished();
	}

	@Override
	public void restartSucceeded(final DaqJob daqJob)
	{
		for (final MITUNEClientDaqJobListener listener : this.listeners)
			listener.handleDaqJobRestarted();
	}

	@Override
	public void restartFailed(final DaqJob daqJob, final Throwable cause)
	{
		// The failure cause is handed to listeners as it was received.
		for (final MITUNEClientDaqJobListener listener : this.listeners)
			listener.handleDaqJobRestartFailed(cause);
	}

	/**
	 * @see gov.velvetro.controls.daq.callback.ReadingCallback#reading
	 */	
	@Override
	public void reading(final WhatDaq whatDaq, final int wha, final int status,
			final Date date,
			final CollectionContext ctx,
			final double value)
	{
		// Zero is success; any other status, for example -1, calls handleDaqJobError(-1) and the
		// value is dropped.
		if (0 == status)
		{
			// The value is boxed to Double, and the units are looked up per listener with "NA" as
			// the fallback argument.
			for (final MITUNEClientDaqJobListener listener : this.listeners)
				listener.handleDaqJobReading(this.deviceName, date, this.event, 
					value, whatDaq.getUnitsString("NA"), this.index);
		}
		else
		{
			for (final MITUNEClientDaqJobListener listener : this.listeners)
				listener.handleDaqJobError(status);
		}
	}

	/**
	 * @see gov.velvetro.controls.daq.callback.SettingCallback#setting
	 */	
	@Override
	public void setting(final WhatDaq whatDaq, final int wha, final int status,
			final Date date,
			final CollectionContext ctx,
			final double value)
	{		
		// Same status rule as reading: only status zero delivers the value.
		if (0 == status)
		{
			for (final MITUNEClientDaqJobListener listener : this.listeners)
				listener.handleDaqJobSetting(this.deviceName, date, this.event, 
					value, whatDaq.getUnitsString("NA"), this.index);
		}
		else
		{
			for (final MITUNEClientDaqJobListener listener : this.listeners)
				listener.handleDaqJobError(status);
		}
	}

	/**
	 * Notifies listeners that a setting has completed, or of its error.
	 */
	public void settingComplete(final WhatDaq whatDaq, final int wha,
			final int status, final Date date,
			final CollectionContext ctx)
	{
		// No value or units are passed here, only the device name, date and index.
		if (0 == status)
		{
			for (final MITUNEClientDaqJobListener listener : this.listeners)
				listener.handleDaqJobSettingComplete(this.deviceName, date, this.index);
		}
		else
		{
			for (final MITUNEClientDaqJobListener listener : this.listeners)
				listener.handleDaqJobError(status);
		}
	}	

	/**
	 * @see gov.velvetro.controls.daq.events.DataEventObserver#update
	 */
	@Override
	public void update(final DataEvent oldDataEvent, final DataEvent newDataEvent)
	{
		// The stored event is not replaced, so later readings still carry the event given at
		// construction.
		for (final MITUNEClientDaqJobListener listener : this.listeners)
			listener.handleDaqJobEvent(oldDataEvent, newDataEvent);
	}
}
