package gov.velvetro.controls.daq.events;

import java.util.Date;

/**
 * A clock event.
 */
public class MCClockEvent  {

    /**
     * This is shared by all instances; when true, newData prints every update to standard output.
     */
    private static boolean classBugs = false;

	/**
	 * Mask to apply to Integer to extract Event byte
     */
    protected static final int EVENT_MASK = 255;
    
    int rawData;
    
    int event;
    
    int count;
    
    int micros;
    
    long sum;
    
    /** <i>ctime</i> milliseconds since Jan 1, 1970 */
    long millis;

    /**
     * Only permit construction within this package.
     */
    MCClockEvent(int dat, int ev, int count, long ms, long sum, int m) throws IllegalArgumentException {
		// Construction goes through newData so the zero check applies to new and reused instances
		// alike.
		this.newData(dat, ev, count, ms, sum, m);
	}

    /**
     * Get count of events.
     */
    int count() {
        return count;
    }
    
    /**
     * Get raw value.
     */
    int raw() {
        return rawData;
    }

    /**
     * Get the event number.
     */
    int event() {
        return event;
    }
    
    /**
     * Get the milliseconds value.
     */
    long millis() {
        return millis;
    }

    /**
     * Get micros.
     */
    int micros() {
        return micros;
    }

    /**
     * Get the eventSum.
     */
    long eventSum() {
        return sum;
    }
    
    
    // resets the values of this event instance;
    // rejects zero raw data
    void newData(int rd, int ev, int c, long m, long e, int ma) throws IllegalArgumentException {

        if( classBugs ) {
            System.out.println(Integer.toHexString(rd));
        }

        // The check runs before any field is assigned, so a pooled instance keeps its previous
        // values when this throws.
        if(rd == 0){
            throw new IllegalArgumentException("Invalid data"+rd);
        }

        rawData = rd;
        event = ev;
        count = c;
        millis = m;
        sum = e;
        micros = ma;

        if( classBugs ) {
            System.out.println("MCClockEvent: " + event + ", count: " + count +
                               ", sum: " + sum + ", micros: " + micros + ", millis: " + millis);
        }
    }

    public String toString() {
        // Only the low byte of the event number is shown; for example, event 0x1A2 prints as 0xa2.
        return "MCCE 0x" + Integer.toHexString(event & EVENT_MASK) + ", count: " + count +
               ", micros: " + micros + ", eventSum: " + sum + ", millis: " + millis + ", " + new Date(millis);
    }

    public static boolean isClassBugs() { return classBugs; }
    public static void setClassBugs(boolean cb) { MCClockEvent.classBugs = cb; }
}
