/*
 * Holds a bounded, ordered history of beam-loss readings, beam intensity and supercycle time keyed
 * by MIBLMClockEvent, and reports every change to registered MIBLMBufferListener objects. Each add
 * method first records the event and its base event in their own sorted sets, firing an added
 * callback only for ones not seen before, then stores the value in its map and fires the value
 * callback. Sets and maps are trimmed separately by dropping their lowest key in the event
 * ordering, so they can hold different events. A selected event index, clamped to the size of the
 * event set, is kept alongside.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import gov.velvetro.controls.daq.oac.clients.miblms.Miblms;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

public class MIBLMBuffer {

    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private ArrayList<MIBLMBufferListener> bufferListeners = new ArrayList<MIBLMBufferListener>();
    
    /**
     * Each array has one slot per BLM, of length Miblms.MI_BLM_COUNT; slots never reported stay
     * null.
     */
    private TreeMap<MIBLMClockEvent, Double[]> eventsLossesMap = new TreeMap<MIBLMClockEvent, Double[]>();
    private TreeMap<MIBLMClockEvent, Double> eventsIntensityMap = new TreeMap<MIBLMClockEvent, Double>();
    private TreeMap<MIBLMClockEvent, Double> eventsSuperCycleTimeMap = new TreeMap<MIBLMClockEvent, Double>();
    
    /**
     * Holds the distinct events passed to any add method (setLosses does not add here); getEvents
     * and the index range are based on this set alone.
     */
    private TreeSet<MIBLMClockEvent> eventsSet = new TreeSet<MIBLMClockEvent>();
    private TreeSet<MIBLMClockEvent> baseEventsSet = new TreeSet<MIBLMClockEvent>();
    /**
     * The limit applies to each set and map on its own; with a maximum of 3, a fourth distinct
     * intensity removes the lowest-ordered intensity entry.
     */
    private Integer bufferEventsSizeMaximum;
    /**
     * Not reset by clear, so it can point past the events left in the set.
     */
    private Integer bufferEventIndex = 0;

    
    public MIBLMBuffer( Integer bufferEventsSizeMaximum ) {
        this.bufferEventsSizeMaximum = bufferEventsSizeMaximum;
    }
    
    public void addBufferListener( MIBLMBufferListener listener ) {
        bufferListeners.add( listener );
    }
    
    public void addIntensity( MIBLMClockEvent event, Double intensity ) {
        // The added callback runs before trimming, so when the set is full and the new event sorts
        // lowest, listeners hear of an event that is removed at once.
        if( eventsSet.add( event ) ) {
            for( MIBLMBufferListener listener : bufferListeners ) {
                listener.handleBufferEventAdded( this, event );
            }
            // Only one entry is removed per add, so after the maximum is lowered the set shrinks
            // by at most one per call.
            if( eventsSet.size( ) > getBufferEventsSizeMaximum( ) ) {
                eventsSet.remove( eventsSet.first( ) );
            }
        }
        
        // Several events can share a base event; only the first one seen fires the base callback.
        if( baseEventsSet.add( event.getBaseEvent( ) ) ) {
            for( MIBLMBufferListener listener : bufferListeners ) {
                listener.handleBufferBaseEventAdded( this, event.getBaseEvent( ) );
            }
            if( baseEventsSet.size( ) > getBufferEventsSizeMaximum( ) ) {
                baseEventsSet.remove( baseEventsSet.first( ) );
            }
        }

        eventsIntensityMap.put( event, intensity );
        if( eventsIntensityMap.size( ) > getBufferEventsSizeMaximum( ) ) {
            eventsIntensityMap.remove( eventsIntensityMap.firstKey( ) );
        }
        
        for( MIBLMBufferListener listener : bufferListeners ) {
            listener.handleBufferIntensityAdded( this, event, intensity );
        }
    }
    
    public void addLoss( MIBLMClockEvent event, Double loss, Integer blmIndex ) {
        if( eventsSet.add( event ) ) {
            for( MIBLMBufferListener listener : bufferListeners ) {
                listener.handleBufferEventAdded( this, event );
            }
            if( eventsSet.size( ) > getBufferEventsSizeMaximum( ) ) {
                eventsSet.remove( eventsSet.first( ) );
            }
        }
        
        if( baseEventsSet.add( event.getBaseEvent( ) ) ) {
            for( MIBLMBufferListener listener : bufferListeners ) {
                listener.handleBufferBaseEventAdded( this, event.getBaseEvent( ) );
            }
            if( baseEventsSet.size( ) > getBufferEventsSizeMaximum( ) ) {
                baseEventsSet.remove( baseEventsSet.first( ) );
            }
        }
        
        // getLosses returns a copy, so arrays already handed to listeners for this event stay
        // unchanged; the updated copy replaces the stored one.
        Double losses[] = getLosses( event );
        if( losses == null ) {
            losses = new Double[Miblms.MI_BLM_COUNT];
        }
        // blmIndex must lie in 0 to MI_BLM_COUNT - 1, or an ArrayIndexOutOfBoundsException is
        // thrown after the event callbacks have already fired.
        losses[blmIndex] = loss;
        eventsLossesMap.put( event, losses );
        if( eventsLossesMap.size( ) > getBufferEventsSizeMaximum( ) ) {
            eventsLossesMap.remove( eventsLossesMap.firstKey( ) );
        }
        
        // The whole array is reported before the single value, and listeners get the stored array
        // itself, not a copy.
        for( MIBLMBufferListener listener : bufferListeners ) {
            listener.handleBufferLossesAdded( this, event, losses );
        }

        for( MIBLMBufferListener listener : bufferListeners ) {
            listener.handleBufferLossAdded( this, event, loss, blmIndex );
        }
    }
    
    public void addSuperCycleTime( MIBLMClockEvent event, Double superCycleTime ) {
        if( eventsSet.add( event ) ) {
            for( MIBLMBufferListener listener : bufferListeners ) {
                listener.handleBufferEventAdded( this, event );
            }
            if( eventsSet.size( ) > getBufferEventsSizeMaximum( ) ) {
                eventsSet.remove( eventsSet.first( ) );
            }
        }
        
        if( baseEventsSet.add( event.getBaseEvent( ) ) ) {
            for( MIBLMBufferListener listener : bufferListeners ) {
                listener.handleBufferBaseEventAdded( this, event.getBaseEvent( ) );
            }
            if( baseEventsSet.size( ) > getBufferEventsSizeMaximum( ) ) {
                baseEventsSet.remove( baseEventsSet.first( ) );
            }
        }
        
        eventsSuperCycleTimeMap.put( event, superCycleTime );
        if( eventsSuperCycleTimeMap.size( ) > getBufferEventsSizeMaximum( ) ) {
            eventsSuperCycleTimeMap.remove( eventsSuperCycleTimeMap.firstKey( ) );
        }
        
        for( MIBLMBufferListener listener : bufferListeners ) {
            listener.handleBufferSuperCycleTimeAdded( this, event, superCycleTime );
        }
    }
    
    /**
     * Listeners, the maximum and the selected index are kept.
     */
    public void clear( ) {
        eventsLossesMap.clear( );
        eventsIntensityMap.clear( );
        eventsSuperCycleTimeMap.clear( );
        
        eventsSet.clear( );
        baseEventsSet.clear( );
        
        for( MIBLMBufferListener listener : bufferListeners ) {
            listener.handleBufferCleared( this );
        }
    }
    
    public Integer getBufferEventIndex( ) {
        return bufferEventIndex;
    }
    
    public Integer getBufferEventsSize( ) {
        return eventsSet.size( );
    }
    
    public Integer getBufferEventsSizeMaximum( ) {
        return bufferEventsSizeMaximum;
    }
    
    public MIBLMBufferListener[] getBufferListeners( ) {
        return bufferListeners.toArray( new MIBLMBufferListener[bufferListeners.size( )] );
    }
    
    /**
     * Builds a new array on each call; an index outside 0 to size - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public MIBLMClockEvent getEvent( Integer index ) {
        return getEvents( )[index];
    }
    
    public MIBLMClockEvent[] getEvents( ) {
        return eventsSet.toArray( new MIBLMClockEvent[eventsSet.size( )] );
    }
    
    public Double getIntensity( MIBLMClockEvent event ) {
        return eventsIntensityMap.get( event );
    }
    
    /**
     * Returns null when no losses are stored for the event; the clone keeps callers from changing
     * the stored array.
     */
    public Double[] getLosses( MIBLMClockEvent event ) {
        Double losses[] = eventsLossesMap.get( event );
        if( losses != null ) {
            return losses.clone( );
        }
        return null;
    }
    
    public Double getSuperCycleTime( MIBLMClockEvent event ) {
        return eventsSuperCycleTimeMap.get( event );
    }
    
    public void removeAllBufferListeners( ) {
        bufferListeners.clear( );
    }
    
    public void removeBufferListener( MIBLMBufferListener listener ) {
        bufferListeners.remove( listener );
    }
    
    public void setBufferEventIndex( Integer bufferEventIndex ) {
        
        // Clamp the index to the range of buffered events
        Integer bufferEventsSize = getBufferEventsSize( );
        // With 5 events, 7 becomes 4 and -3 becomes 0; with no events any non-negative request
        // becomes -1. Listeners hear only of a real change, compared with equals rather than by
        // identity.
        if( bufferEventIndex < 0 ) {
            bufferEventIndex = 0;
        } else if( bufferEventIndex >= bufferEventsSize ) {
            bufferEventIndex = bufferEventsSize - 1;
        }
        
        if( !this.bufferEventIndex.equals( bufferEventIndex ) ) {
            this.bufferEventIndex = bufferEventIndex;                        
            for( MIBLMBufferListener listener : bufferListeners ) {
                listener.handleBufferEventIndexChanged( this, bufferEventIndex );
            }
        }
    }
    
    /**
     * Nothing is trimmed here; the collections shrink only as later add calls run.
     */
    public void setBufferEventsSizeMaximum( Integer bufferEventsSizeMaximum ) {
        this.bufferEventsSizeMaximum = bufferEventsSizeMaximum;
        
        for( MIBLMBufferListener listener : bufferListeners ) {
            listener.handleBufferEventsSizeMaximumChanged( this, bufferEventsSizeMaximum );
        }
    }
    
    /**
     * Stores the caller's array without copying and leaves both event sets untouched, so the event
     * can be absent from getEvents; only the losses callback fires.
     */
    public void setLosses( MIBLMClockEvent event, Double[] losses ) {
        eventsLossesMap.put( event, losses );
        if( eventsLossesMap.size( ) > getBufferEventsSizeMaximum( ) ) {
            eventsLossesMap.remove( eventsLossesMap.firstKey( ) );
        }
        
        for( MIBLMBufferListener listener : bufferListeners ) {
            listener.handleBufferLossesAdded( this, event, losses );
        }
    }
}
