package gov.velvetro.controls.daq.events;

import java.io.PrintStream;
import java.util.Vector;

/**
 * A thread-safe pool of MCClockEvent objects.
 * 
 */
final class MCClockEventPool {

    static boolean print = false;
    static PrintStream out = System.out;
    
    /**
     * The pool has no size limit, so every returned event stays until it is checked out again.
     */
    static Vector<MCClockEvent> eventQueue = new Vector<MCClockEvent>(100);

	/**
     * Turn printing of pool messages on/off.
     * Prints msg to the current output stream.
	 */
	static void enablePrint(boolean v) {
		print = v;
	}
	
	/**
     * Turn printing of pool messages on/off.
     * Prints msg to provided PrintStream.
	 */
	static void enablePrint(boolean v, PrintStream out) {
		print = v;
		MCClockEventPool.out = out;
	}


    /**
	 * On-demand creation of MCClockEvent instances. If none
	 * is pooled, one is created; otherwise a pooled one is reused.
     */
    static synchronized MCClockEvent newEvent(int code, int event, int count, long millis, long sum, int micros) throws IllegalArgumentException {

        MCClockEvent ret = null;

        if( eventQueue.isEmpty() ) {
            ret = new MCClockEvent(code, event, count, millis, sum, micros);

			if (print) { out.println("MCClockEventPool: creating new event..."); }

        } else {
            // Reuse takes the oldest returned event first.
            ret = eventQueue.remove(0);
            // If this throws, the instance has already left the pool and is lost.
            ret.newData(code, event, count, millis, sum, micros);

			if (print) { out.println("MCClockEventPool: checking out pooled event..."); }

        }

        return ret;
    }

    /**
     * Returns an event to the pool to be used again.
     */
    static synchronized void returnEvent(MCClockEvent ev) {
        // After returning an event the caller must stop using it; returning it twice puts the same
        // instance in the pool twice.
        eventQueue.add(ev);
		if (print) { out.println("MCClockEventPool: checking in pooled event..."); }
    }

}
