/*
 * Arms a snapshot collection on one state event, which is its only arming event. It writes itself
 * as a reconstruction string, parses such a string back, and compares triggers by that string
 * without regard to case.
 */
package gov.velvetro.controls.daq.snap;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.StateEvent;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A snapshot trigger on a state transition: the state event arms the collection, its delay
 * (milliseconds) is the arm delay.
 * <p>
 * Reconstruction string: "trig=" and the state event string, followed by ",i" when the collection
 * arms immediately, e.g. "trig=s,V:PING,0,0,*".
 */
public class StateTransitionTrigger implements Trigger, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private final StateEvent stateEvent;
    private final boolean armImmediately;
    /**
     * Built lazily by getArmingEvents and marked transient, so it is rebuilt after deserialization
     * or cloning instead of being shared.
     */
    private transient List<DataEvent> armingEvents = null;

    public StateTransitionTrigger(StateEvent stateEvent) {
        // Waits for the state event unless told to arm at once.
        this(stateEvent, false);
    }

    public StateTransitionTrigger(StateEvent stateEvent, boolean armImmediately) {
        this.stateEvent = stateEvent;
        this.armImmediately = armImmediately;
    }

    public StateEvent getStateEvent() {
        return stateEvent;
    }

    public List<DataEvent> getArmingEvents() {
        // The first call builds a one-element list holding the state event; later calls return
        // that same list, so a caller's changes to it persist.
        if (armingEvents == null) {
            armingEvents = new LinkedList<DataEvent>();
            armingEvents.add(stateEvent);
        }
        return armingEvents;
    }

    public boolean isArmImmediately() {
        return armImmediately;
    }

    /** The state event's delay in microseconds. */
    public int getArmDelay() {
        // The delay is multiplied by 1000 and truncated to int, e.g. a delay of 5 gives 5000.
        return (int) (stateEvent.getDelay() * 1000L);
    }

    public String getReconstructionString() {
        return "trig=" + stateEvent.toString() + (armImmediately ? ",i" : "");
    }

    /** A trigger from its reconstruction string. */
    public static StateTransitionTrigger getStateTransitionTrigger(String reconstruction) throws Exception {
        String s = reconstruction.trim();
        if (s.startsWith("trig="))
            s = s.substring("trig=".length());
        boolean immediately = false;
        // The suffix is stripped before parsing so the factory sees only the event string; e.g.
        // "trig=s,V:PING,0,0,*,i" leaves "s,V:PING,0,0,*" with immediately true.
        if (s.endsWith(",i")) {
            immediately = true;
            s = s.substring(0, s.length() - 2);
        }
        DataEvent event = DataEventFactory.stringToEventEx(s);
        if (!(event instanceof StateEvent))
            throw new IllegalArgumentException("not a state event: " + reconstruction);
        return new StateTransitionTrigger((StateEvent) event, immediately);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StateTransitionTrigger))
            return false;
        // Case is ignored, so triggers whose strings differ only in letter case are equal.
        return ((StateTransitionTrigger) obj).getReconstructionString().equalsIgnoreCase(getReconstructionString());
    }

    public int hashCode() {
        // Upper-casing keeps the hash consistent with the case-blind equals.
        return getReconstructionString().toUpperCase().hashCode();
    }

    public Object clone() {
        try {
            StateTransitionTrigger copy = (StateTransitionTrigger) super.clone();
            // Fields are copied shallowly; clearing the list stops the copy from sharing the
            // original's mutable list.
            copy.armingEvents = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            System.out.println("Cannot clone StateTransitionTrigger " + e);
            return null;
        }
    }

    public String toString() {
        return getReconstructionString();
    }
}
