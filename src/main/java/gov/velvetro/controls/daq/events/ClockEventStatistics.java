/*
 * Holds counts for 256 event numbers, indexed by event number, over a time span from start to end.
 */
package gov.velvetro.controls.daq.events;

import java.util.Date;

public class ClockEventStatistics {
    private final long[] events = new long[256];
    private final Date start;
    private final Date end;
    
    /**
     * The counters are copied into this object's own array. A start equal to the end is allowed;
     * only a start after the end is rejected.
     */
    ClockEventStatistics(long[] counters, Date start, Date end) throws IllegalArgumentException {
        if (counters.length != 256) throw new IllegalArgumentException("Invalid number of events");
        if (start.after(end)) throw new IllegalArgumentException("Invalid time: " + start + " " + end);
        for (int i = 0; i < events.length; i++) events[i] = counters[i];
        this.start = start;
        this.end = end;
    }

    public long[] counters() {
        return events;
    }

    public Date endTime() {
        return end;
    }
    
    public Date startTime() {
        return start;
    }
}
