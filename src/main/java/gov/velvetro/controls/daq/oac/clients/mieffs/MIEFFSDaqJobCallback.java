/*
 * Turns data-acquisition job callbacks into calls on four listener lists. Readings, settings and
 * alarms with status 0 go to their own listeners, and any other status goes to the control
 * listeners as an error carrying that status. Connection, restart and completion notices always go
 * to the control listeners. Each instance holds one event, index and size, fixed at construction,
 * and passes them unchanged with every reading, setting and alarm so a listener can tell which
 * request the data belongs to.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.ArrayList;
import java.util.Date;

public class MIEFFSDaqJobCallback implements ReadingCallback, SettingCallback, AnalogAlarmCallback, DigitalAlarmCallback, DaqJobTroubles, DaqJobCompletion {
	/**
	 * Listeners are called in the order they were added. Because each list is an ArrayList walked
	 * with for-each, adding or removing a listener from inside a callback on the same list throws
	 * ConcurrentModificationException.
	 */
	private ArrayList<MIEFFSDaqJobReadingListener> readingListeners = new ArrayList<>();
	public void addReadingListener(MIEFFSDaqJobReadingListener listener) { readingListeners.add(listener); }
	public void removeReadingListener(MIEFFSDaqJobReadingListener listener) { readingListeners.remove(listener); }
	private ArrayList<MIEFFSDaqJobSettingListener> settingListeners = new ArrayList<>();
	public void addSettingListener(MIEFFSDaqJobSettingListener listener) { settingListeners.add(listener); }
	public void removeSettingListener(MIEFFSDaqJobSettingListener listener) { settingListeners.remove(listener); }
	private ArrayList<MIEFFSDaqJobAlarmListener> alarmListeners = new ArrayList<>();
	public void addAlarmListener(MIEFFSDaqJobAlarmListener listener) { alarmListeners.add(listener); }
	public void removeAlarmListener(MIEFFSDaqJobAlarmListener listener) { alarmListeners.remove(listener); }
	private ArrayList<MIEFFSDaqJobControlListener> controlListeners = new ArrayList<>();
	public void addControlListener(MIEFFSDaqJobControlListener listener) { controlListeners.add(listener); }
	public void removeControlListener(MIEFFSDaqJobControlListener listener) { controlListeners.remove(listener); }
	
	private DataEvent event;
	private String deviceName;
	private Integer index;
	private Integer size;

	/**
	 * Leaves event, index and size null, so listeners receive null for all three.
	 */
	public MIEFFSDaqJobCallback() {}
	public MIEFFSDaqJobCallback(String device, DataEvent event, Integer index, Integer size) {
		this.deviceName = device;
		this.event = event;
		this.index = index;
		this.size = size;
	}
	@Override
	public void connectionLost(DaqJob arg0) {
		for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobConnectionLost();
	}
	
	@Override
	public void connectionReestabilished(DaqJob arg0) {
		for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobConnectionReestablished();
	}

	@Override
	public void restartSucceeded(DaqJob arg0) {
		for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobRestarted();
	}

	@Override
	public void restartFailed(DaqJob arg0, Throwable arg1) {
		for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobRestartFailed(arg1);
	}
	
	@Override
	public void reading(WhatDaq whatDaq, int acquisitionTime, int status, Date validityTime, CollectionContext context, double reading) {
		if (status == 0) {
			for (MIEFFSDaqJobReadingListener listener : readingListeners) {
				listener.handleDaqJobReading(whatDaq, validityTime, event, reading, whatDaq.getUnitsString("NA"), index, size);
			}			
		} else {
			for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobError(whatDaq, status);			
		}
	}

	@Override
	public void setting(WhatDaq whatDaq, int acquisitionTime, int status, Date validityTime, CollectionContext context, double reading) {
		if (status == 0) {
			for (MIEFFSDaqJobSettingListener listener : settingListeners) {
				listener.handleDaqJobSetting(whatDaq, validityTime, event, reading, whatDaq.getUnitsString("NA"), index, size);
			}
		} else {
			for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobError(whatDaq, status);			
		}
	}

	@Override
	public void digitalAlarm(WhatDaq whatDaq, int acquisitionTime, int status, Date validityTime, CollectionContext context, Object reading) {
		if (status == 0) {
			for (MIEFFSDaqJobAlarmListener listener : alarmListeners) {
				// The cast throws ClassCastException back to the caller if the reading is not a
				// DigitalAlarmScaling, which stops dispatch to the remaining listeners.
				listener.handleDaqJobDigitalAlarm(whatDaq, validityTime, event, (DigitalAlarmScaling)reading, index, size);
			}						
		} else {
			for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobError(whatDaq, status);			
		}
	}

	@Override
	public void analogAlarm(WhatDaq whatDaq, int acquisitionTime, int status, Date validityTime, CollectionContext context, Object reading) {
		if (status == 0) {
			for (MIEFFSDaqJobAlarmListener listener : alarmListeners) {
				// As in the digital case, a reading of another type throws ClassCastException here
				// and stops dispatch.
				listener.handleDaqJobAnalogAlarm(whatDaq, validityTime, event, (AnalogAlarmScaling)reading, index, size);
			}									
		} else {
			for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobError(whatDaq, status);			
		}
	}

	@Override
	public void jobCompleted(DaqJob arg0, int arg1) {
		for (MIEFFSDaqJobControlListener listener : controlListeners) listener.handleDaqJobCompleted();
	}
}
