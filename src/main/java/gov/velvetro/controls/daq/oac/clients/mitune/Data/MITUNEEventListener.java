/*
 * The default update casts the data event to MITUNEEvent and the sample to ClockEvent, throwing
 * ClassCastException for other types, and rebuilds the sample as a MITUNEEvent for handleEvent.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

public interface MITUNEEventListener extends DataEventObserver {
	@Override
	default void update(DataEvent dataEvent,DataEvent sampleEvent) {
		handleEvent((MITUNEEvent)dataEvent, new MITUNEEvent(((ClockEvent)sampleEvent).getClockEventNumber(),sampleEvent.getDelay(),sampleEvent.getDate()));
	}
	void handleEvent(MITUNEEvent event,MITUNEEvent callbackEvent);
}
