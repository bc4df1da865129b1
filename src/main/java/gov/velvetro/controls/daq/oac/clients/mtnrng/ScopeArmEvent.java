/*
 * Arms a Yokogawa7200 scope on a chosen clock event, taking the event number from a device's
 * setting (property 13) and its on/off state from the same device's status (property 4). The
 * constructor registers as an after-set observer on both, reads their current values and builds an
 * event monitor if the status is on. Later setting changes replace the monitor, and status changes
 * rebuild or stop it. Each clock event the monitor delivers reaches update, which calls
 * scope.arm().
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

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

//////////////////////////////////////////////////////////
//		class to implement arm events for scopes
//////////////////////////////////////////////////////////
class ScopeArmEvent implements DataEventObserver, AfterSetObserver {
	
	// fields
	public static final boolean classBugs = true;
	private EventDataItem eventMonitor = null;
	private  OpenAccessClientReadingSettingData settingClient;
    private OpenAccessClientData statusClient;
	private int event = 0;
	private final int armEventDi;
	private boolean status = false;
	private Yokogawa7200 scope = null;
	
	public ScopeArmEvent(OpenAccessClientStub stub, Yokogawa7200 scope, int armEvent) {
		pln("In ScopeArmEvent constructor, armEventDi = " + armEvent);
		this.scope = scope;
		this.armEventDi = armEvent;
		// The cast assumes property 13 yields reading/setting data; if it does not, the
		// constructor throws ClassCastException.
		settingClient = (OpenAccessClientReadingSettingData) stub.getClientRepository().getClientData(armEvent, 13);
		settingClient.addObserver(this);

		statusClient = stub.getClientRepository().getClientData(armEvent, 4);
		statusClient.addObserver(this);

		// If either read fails, the trace is printed, event stays 0 and status stays false, so no
		// monitor is created.
		try {
			// The scaled value is truncated to an event number, e.g. 2.9 becomes 2.
			event = (int)settingClient.getScaled();
			status = statusClient.isOn();
			pln("setting = " + event);
			pln("status = " + status);
		} catch (Exception e) { e.printStackTrace();}
		if (status)
			makeNewEventMonitor(event);
	}

	@Override
	public int afterSettingData(OpenAccessClientData clientData, WhatDaq deviceRequestor,
			int actualLength, int status, byte[] data, Date timestamp) {
		System.out.println("\nIn ScopeArmEvent.afterSettingData...");
		System.out.println("device = " + deviceRequestor.getDeviceName());
		System.out.println("client data = " + clientData);
		// Identity comparison tells which of the two registered client data objects changed; any
		// other object is ignored.
		if (clientData == settingClient) {
			try {
				// get the setting and set the new event on
				event = (int) ((OpenAccessClientReadingSettingData)clientData).getScaled();
				makeNewEventMonitor(event);
			} catch (Exception e) { e.printStackTrace();}
		} else if (clientData == statusClient) {
			try {
				// turn on or off the existing event monitor
				if (clientData.isOn())
					makeNewEventMonitor(event);
				else if (eventMonitor != null)
					eventMonitor.stopObserving();

			} catch (Exception e) {e.printStackTrace();}
		}
		return 0;
	}

	/**
	 * The old monitor is stopped first so a replaced event no longer arms the scope. The new
	 * monitor is always built, but it only starts observing while the status is on.
	 */
	void makeNewEventMonitor(int newEvent) {
		if (eventMonitor != null)
			eventMonitor.stopObserving();
		eventMonitor = new EventDataItem();
		// add a new observed event
		eventMonitor.add(new ClockEvent(newEvent), this);
		if (statusClient.isOn()) {
			int requestMask = 0;
			eventMonitor.startObserving(
					new AcceleratorSource(), requestMask);
		}
	}
	    
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.events.DataEventObserver#update(gov.velvetro.controls.daq.events.DataEvent, gov.velvetro.controls.daq.events.DataEvent)
	 */
	@Override
	synchronized public void update(DataEvent originator, DataEvent newDataEvent) 
	{
		// Synchronized, so overlapping deliveries arm the scope one at a time.
		pln("\nIn Mtnrng.ScopeArmEvent.update, di " + armEventDi + " ...");
		try {
			if(newDataEvent instanceof ClockEvent){
				int cen = ((ClockEvent)newDataEvent).getClockEventNumber();
				// The event number prints as upper-case hex, e.g. 42 prints as "$2A".
				System.out.println("Saw clock event $"+Integer.toHexString(cen).toUpperCase()+"  "+((ClockEvent)newDataEvent).getClockEventName()+"\t@ "+newDataEvent.getDate());					
				scope.arm();
			}		
		} catch (Exception e) { e.printStackTrace(); }
		
	}

	static void pln(String s) { System.out.println(s); }
}
