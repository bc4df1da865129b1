/*
 * Turns DAQ job callbacks for one device into MITUNEDaqJobListener calls. For readings and
 * settings, it builds a new MITUNEEvent from the stored sampling event, stamps it with the
 * callback's date and routes it by status. Status 0 goes to the reading or setting handler with
 * the value and units. A status whose ACNET error number is positive goes to the status handler.
 * Any other status goes to the error handler. Connection-lost, reconnect and restart callbacks are
 * forwarded with the DaqJob argument dropped. Listeners are called in registration order.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobTroubles;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.ArrayList;
import java.util.Date;

public class MITUNEDaqJobCallback implements ReadingCallback, SettingCallback, DaqJobTroubles {
	/**
	 * Event listeners
	 */
	private ArrayList<MITUNEDaqJobListener> listeners = new ArrayList<MITUNEDaqJobListener>();

	/**
	 * Duplicates are not checked. A listener added twice is called twice per callback, and
	 * removeListener drops only its first occurrence.
	 */
	public void addListener(MITUNEDaqJobListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(MITUNEDaqJobListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Sampling MITUNE event
	 */
	private MITUNEEvent event;

	/**
	 * Sample index
	 */
	private Integer index;

	/**
	 * Name of device that the job corresponds to.
	 */
	private String deviceName;

	/**
	 * Constructor
	 * @param deviceName name of device that the job corresponds to.
	 * @param event sampling MITUNE event.
	 */
	public MITUNEDaqJobCallback(String deviceName, MITUNEEvent event) {
		this.deviceName = deviceName;
		this.event = event;
	}

	@Override
	public void connectionLost(DaqJob dj) {
		// Listeners get no device name or job here, so one listener shared by several callbacks
		// cannot tell which job lost its connection.
		for(MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobConnectionLost();
        }
 	}
	
	@Override
	public void connectionReestabilished(DaqJob dj) {
        for(MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobConnectionReestablished();
        }
	}

	@Override
	public void restartSucceeded(DaqJob dj) {
        for(MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobRestarted();
        }
	}

	@Override
	public void restartFailed(DaqJob dj, Throwable e) {
        for(MITUNEDaqJobListener listener : listeners) {
            listener.handleDaqJobRestartFailed(e);
        }
	}

	@Override
	public void reading(WhatDaq whatDaq, int status, int index, Date date, CollectionContext context, double value) {
		// A fresh event is built for each reading, and setDate is called on it rather than on the
		// stored sampling event.
		MITUNEEvent event = new MITUNEEvent(this.event);
		event.setDate(date);
		// For example, status 0 with value 1.5 calls handleDaqJobReading with 1.5 and the units
		// from whatDaq.getUnitsString("NA"). A nonzero status whose error number is zero or
		// negative takes the error branch. The index and context arguments are not used.
		if (status == 0) {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobReading(deviceName, date, event, value, whatDaq.getUnitsString("NA"));
			}
		} else if (AcnetError.getErrorNumber(status) > 0) {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobStatus(deviceName, event, status);
			}
		} else {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobError(deviceName, event, status);
			}
		}
	}
	
	@Override
	public void setting(WhatDaq whatDaq, int status, int index, Date date, CollectionContext context, double value) {
		// This mirrors reading, but a successful status goes to handleDaqJobSetting.
		MITUNEEvent event = new MITUNEEvent(this.event);
		event.setDate(date);
		if (status == 0) {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobSetting(deviceName, date, event, value, whatDaq.getUnitsString("NA"));
			}
		} else if (AcnetError.getErrorNumber(status) > 0) {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobStatus(deviceName, event, status);
			}
		} else {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobError(deviceName, event, status);
			}
		}
	}
	
	/**
	 * Completion carries no value or event, so it uses the handler overloads that take only the
	 * device name and status, and success passes just the name and date.
	 */
	public void settingComplete(WhatDaq whatDaq, int status, int index, Date date, CollectionContext context) {
		if (status == 0) {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobSettingComplete(deviceName, date);
			}
		} else if (AcnetError.getErrorNumber(status) > 0) {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobStatus(deviceName, status);
			}
		} else {
			for (MITUNEDaqJobListener listener : listeners) {
				listener.handleDaqJobError(deviceName, status);
			}
		}
	}
}
