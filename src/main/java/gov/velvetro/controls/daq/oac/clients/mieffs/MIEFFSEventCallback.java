/*
 * Bridges DataEvent observer notifications to MIEFFSEventListener handlers: once attached as an
 * observer, it passes each update to every listener added so far.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

import java.util.ArrayList;

public class MIEFFSEventCallback implements DataEventObserver {
	/**
	 * A plain ArrayList, so adding or removing listeners is not synchronized with update.
	 */
	private ArrayList<MIEFFSEventListener> listeners = new ArrayList<MIEFFSEventListener>();

	private DataEvent event;

	public void addListener(MIEFFSEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(MIEFFSEventListener listener) {
		listeners.remove(listener);
	}

	public MIEFFSEventCallback(DataEvent event) {
		this.event = event;
	}

	/**
	 * Forwards the event to all registered listeners.
	 */
	@Override
	public void update(DataEvent event, DataEvent thisEvent) {
		// Listeners are called in the order they were added. An exception thrown by one listener
		// stops the calls to the rest.
		for (MIEFFSEventListener listener : listeners) {
			listener.handleEvent(event, thisEvent);
		}
	}

}
