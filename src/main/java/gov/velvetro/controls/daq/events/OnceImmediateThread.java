/*
 * Delivers one once-immediate event to one observer on a thread of its own. The constructor stores
 * the pair and increments a start counter. run calls the observer's update with the stored event
 * and a new OnceImmediateEvent, then increments an end counter. Both counters feed
 * reportStatistics, so their difference shows threads started but not yet finished.
 */
package gov.velvetro.controls.daq.events;

/** Class representing the thread for issuing once immediate
* events to observers.
*/
public class OnceImmediateThread extends Thread {
	public static boolean doThreadMonitor = false;
    DataEventObserver	observer;
    OnceImmediateEvent	event;
    
    static boolean classBugs		= false;
    static int numReportStatistics	= 0;
    static int numThreadsStart		= 0;
    static int numThreadsEnd		= 0;
    ThreadMonitor tm = null;

	public OnceImmediateThread(DataEventObserver obs, OnceImmediateEvent event) {
        super();
        numThreadsStart++;
        setName("OnceImmediateThread");
		if ( classBugs ) System.out.println("OnceImmediateThread: "+obs);
		observer	= obs;
        this.event	= event;
    }
    
    public synchronized void run() {
        // A ThreadMonitor is created only if doThreadMonitor is set when run begins; otherwise tm
        // stays null and both yield checks are skipped.
        if ( doThreadMonitor ) tm = new ThreadMonitor( getName() );
        if ( tm != null ) tm.yieldCheck( "OnceImmediateThread before update", observer, event );
        observer.update(event, (new OnceImmediateEvent()));
        if ( tm != null ) tm.yieldCheck( "OnceImmediateThread after update", observer, event );

        numThreadsEnd++;

    }

	public static void setClassBugs( boolean onOff ) {
		classBugs	= onOff;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer	sb	= new StringBuffer();
		sb.append("\r\nOnceImmediateThread:");
		if (numThreadsStart != 0) sb.append("\r\n\tnumThreadsStart: "+numThreadsStart);
		if (numThreadsEnd != 0) sb.append("\r\n\tnumThreadsEnd: "+numThreadsEnd);
		if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}
}
