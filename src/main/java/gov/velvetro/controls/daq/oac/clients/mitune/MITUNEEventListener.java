/*
 * Lets an implementer write only handleEvent, while update turns the raw data events into a pair
 * of MITUNEEvent objects.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

public interface MITUNEEventListener extends DataEventObserver
{
    void handleEvent(MITUNEEvent originalEvent, MITUNEEvent receivedEvent);
    
    @Override
    default void update(final DataEvent originalDataEvent, final DataEvent dataEvent)
    {   
        // Expects a ClockEvent and a MITUNEEvent as the original; any other type throws
        // ClassCastException.
        MITUNEEvent receivedEvent = new MITUNEEvent(Integer.valueOf(((ClockEvent)dataEvent).getClockEventNumber()),
                                                    Long.valueOf(dataEvent.getDelay()),
                                                    dataEvent.getDate());
        
        handleEvent((MITUNEEvent)originalDataEvent, receivedEvent);
    }
}
