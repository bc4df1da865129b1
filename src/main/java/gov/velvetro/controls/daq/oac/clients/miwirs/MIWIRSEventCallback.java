/*
 * Passes each data-event notification on to registered listeners. update calls handleEvent on each
 * listener in the order they were added, with both arguments unchanged. A listener added twice is
 * called twice, and removeListener drops only its first match.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

import java.util.ArrayList;

public class MIWIRSEventCallback implements DataEventObserver {
	private ArrayList<MIWIRSEventListener> listeners = new ArrayList<MIWIRSEventListener>();
	private DataEvent event;

	public void addListener(MIWIRSEventListener listener) {
		listeners.add(listener);
	}
	public void removeListener(MIWIRSEventListener listener) {
		listeners.remove(listener);
	}
	
	public MIWIRSEventCallback(DataEvent event) {
		this.event = event;
	}
	
	@Override
	public void update(DataEvent obj, DataEvent args) {
		// Adding or removing a listener from inside handleEvent makes this loop throw
		// ConcurrentModificationException.
		for( MIWIRSEventListener listener : listeners ) {
			listener.handleEvent(obj, args);
		}
	}

}
