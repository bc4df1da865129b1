/*
 * Adapts DataEvent observation to listeners: each update is forwarded, with its trigger event, to
 * every registered listener in the order they were added.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

import java.util.ArrayList;

public class MIBLMSEventCallback implements DataEventObserver {
	private ArrayList<MIBLMSEventListener> listeners = new ArrayList<MIBLMSEventListener>();
	
	private DataEvent event;
	
	public void addListener(MIBLMSEventListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeListener(MIBLMSEventListener listener) {
		this.listeners.remove(listener);
	}
	
	public MIBLMSEventCallback(DataEvent event) {
		this.event = event;
	}

	/**
	 * @see gov.velvetro.controls.daq.events.DataEventObserver#update(gov.velvetro.controls.daq.events.DataEvent,
	 *      gov.velvetro.controls.daq.events.DataEvent)
	 */
	@Override
	public void update(DataEvent event, DataEvent triggerEvent) {
		// Iterates the live list, so a listener that adds or removes listeners during dispatch
		// causes a ConcurrentModificationException.
		for( MIBLMSEventListener listener : this.listeners )
			listener.handleEvent(event, triggerEvent);
	}
}
