/*
 * Arms a Yokogawa7200 scope each time a chosen clock event is seen. The event number comes from
 * the setting (property 13) of one device, and on/off comes from its status (property 4). Both
 * client data objects report to afterSettingData. A setting change rebuilds the clock event
 * monitor. Status on restarts the monitor and status off stops it. Each ClockEvent delivered to
 * update calls scope.arm().
 */
package gov.velvetro.controls.daq.oac.clients.tevmtn;

import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.util.Date;

/**
 * Scope automatic arming by event.
 */
class ScopeArmEvent implements DataEventObserver, AfterSetObserver {
	/**
	 * Only the debug line in update checks this flag; the other prints always run.
	 */
	public static final boolean classBugs = true;

	private EventDataItem eventMonitor;
	private OpenAccessClientReadingSettingData settingClient;
	private OpenAccessClientData statusClient;

	/**
	 * Holds the last event number read, so that turning the status back on reuses it; stays 0 if
	 * the first read throws.
	 */
	private int event = 0; // start off with some value
	private final int armEventDi;
	private boolean status = false;
	private Yokogawa7200 scope = null;

	public ScopeArmEvent(OpenAccessClientStub stub, Yokogawa7200 scope, int armEventDi) {
		eventMonitor = null;

		pln("In ScopeArmEvent constructor, armEventDi = " + armEventDi);

		this.scope = scope;
		this.armEventDi = armEventDi;

		// property 13 is the setting, property 4 the status
		settingClient = (OpenAccessClientReadingSettingData)stub.getClientRepository().getClientData(armEventDi, 13);
		settingClient.addObserver(this);
		statusClient = stub.getClientRepository().getClientData(armEventDi, 4);
		statusClient.addObserver(this);

		/*
		 * Read the setting & status. Make the initial clock event monitor.
		 */
		try {
			// The scaled value is truncated toward zero, e.g. 2.9 becomes event 2.
			event = (int)settingClient.getScaled();
			status = statusClient.isOn();

			pln("setting = " + event);
			pln("status = " + status);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// If the read above threw, status is still false, so no monitor exists until a later
		// setting or status change.
		if(status) makeNewEventMonitor(event);
	}

	public int afterSettingData(OpenAccessClientData clientData,
	WhatDaq whatDaq, int errorNumber, int serverTime, byte[] data,
	Date ringTimeStamp) {
		System.out.println("\nIn ScopeArmEvent.afterSettingData...");
		System.out.println("device = " + whatDaq.getDeviceName());
		System.out.println("client data = " + clientData);

		// Identity comparison tells the two registered client data objects apart.
		if(clientData == settingClient) {
			try {
				event = (int)((OpenAccessClientReadingSettingData)clientData).getScaled();

				// Runs even while status is off; makeNewEventMonitor then builds the monitor but
				// does not start it.
				makeNewEventMonitor(event);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if(clientData == statusClient) {
			try {
				if(clientData.isOn()) {
					makeNewEventMonitor(event);
				} else {
					// Stop observing, but keep the event so that when
					//  it is turned on again, it will have the same
					//  value...
					if(eventMonitor != null) eventMonitor.stopObserving();
				}
			} catch(Exception f) {
				f.printStackTrace();
			}
		}
		// Returns 0 even when an exception was caught above.
		return 0;
	}

	void makeNewEventMonitor(int event) {
		// Stops the old monitor first; otherwise it would keep calling update and arm the scope
		// again.
		if(eventMonitor != null) eventMonitor.stopObserving();
		eventMonitor = new EventDataItem();
		eventMonitor.add(new ClockEvent(event), (DataEventObserver)this);
		if(statusClient.isOn()) eventMonitor.startObserving(new AcceleratorSource(), 0L);
	}

	/**
	 * Synchronized, so overlapping clock events arm the scope one at a time.
	 */
	synchronized public void update(DataEvent request, DataEvent reply) {
		if(classBugs) pln("\nIn Tevmtn.ScopeArmEvent.update, di " + armEventDi + " ...");
		try {
			if(reply instanceof ClockEvent) {
	        	int ce = ((ClockEvent)reply).getClockEventNumber();
		        // The event number is printed as upper-case hex, e.g. 42 shows as $2A.
		        System.out.println("Saw clock event $" + Integer.toHexString(ce).toUpperCase() + "  " + ((ClockEvent)reply).getClockEventName() + "\t@ " + reply.getDate());

				scope.arm();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void pln(String message) {
		System.out.println(message);
	}

}
