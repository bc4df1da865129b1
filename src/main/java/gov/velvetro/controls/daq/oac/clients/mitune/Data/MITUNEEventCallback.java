/*
 * Observer bound to one fixed event that turns each incoming clock sample into a new MITUNEEvent
 * and hands it, together with the bound event, to every registered listener.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

import java.util.ArrayList;

public class MITUNEEventCallback implements DataEventObserver {
	private ArrayList<MITUNEEventListener> listeners = new ArrayList<MITUNEEventListener>();
	private MITUNEEvent event;
	
	public void addListener(MITUNEEventListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(MITUNEEventListener listener) {
		listeners.remove(listener);
	}
	
	public MITUNEEventCallback(MITUNEEvent event) {
		this.event = event;
	}
	
	@Override
	public void update(DataEvent dataEvent,DataEvent sampleEvent) {
		// Samples that are not ClockEvent instances are ignored, and the first argument is never
		// read.
		if(sampleEvent instanceof ClockEvent)
			for(MITUNEEventListener listener:listeners)
				listener.handleEvent(event, new MITUNEEvent(((ClockEvent)sampleEvent).getClockEventNumber(),sampleEvent.getDelay(),sampleEvent.getDate()));
	}
}
