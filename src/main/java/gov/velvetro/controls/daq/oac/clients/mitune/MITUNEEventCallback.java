/*
 * Relays clock events from a data source to registered listeners, pairing each one with the event
 * supplied at construction.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;

import java.util.ArrayList;

public class MITUNEEventCallback implements DataEventObserver
{
    /**
     * Listeners are called in the order they were added; a listener added twice is called twice,
     * and removeListener drops only its first entry.
     */
    private ArrayList<MITUNEEventListener> listeners = new ArrayList<MITUNEEventListener>();
    private MITUNEEvent event;

    public void addListener(final MITUNEEventListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(final MITUNEEventListener listener)
    {
        listeners.remove(listener);
    }

    public MITUNEEventCallback(final MITUNEEvent event)
    {
        this.event = event;
    }

    @Override
    public void update(final DataEvent originalDataEvent, final DataEvent dataEvent)
    {
        // Non-clock events are ignored, and the originalDataEvent argument is unused because the
        // stored event is passed instead.
        if (dataEvent instanceof ClockEvent) {
            for (MITUNEEventListener listener : listeners) {
                // A fresh event is built for each listener, so no two listeners share an instance.
                MITUNEEvent receivedEvent = new MITUNEEvent(Integer.valueOf(((ClockEvent)dataEvent).getClockEventNumber()),
                                                            Long.valueOf(dataEvent.getDelay()),
                                                            dataEvent.getDate());

                listener.handleEvent(event, receivedEvent);
            }
        }
    }
}
