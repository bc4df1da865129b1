package gov.velvetro.controls.daq.snap;

import java.util.List;

import gov.velvetro.controls.daq.events.DataEvent;

/**
 * What arms a snapshot or fast time plot collection in the front end: the events that arm it, and
 * the delay after them.
 */
public interface Trigger {
    /** The events that arm the collection. */
    List<DataEvent> getArmingEvents();

    /** True when the collection arms at once, without waiting for an event. */
    boolean isArmImmediately();

    /** The delay after the arming event, in microseconds. */
    int getArmDelay();

    /** A string from which the trigger can be built again, "trig=...". */
    String getReconstructionString();

    Object clone();
}
