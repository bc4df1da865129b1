/*
 * Queues once-immediate event deliveries on a single ThreadPool that is built on first use.
 * addObserver wraps the observer and event in a DataEventThread and hands it to the pool with a
 * zero second argument. The singleton is created on the first call with non-null arguments, under
 * the class lock held by the static synchronized addObserver. dumpPools and reportStatistics
 * expose the pool's state and the call counter.
 */
package gov.velvetro.controls.daq.events;

/** <code>OnceImmediateThreadPool</code> implements a thread pool used
* for <i>i</i> events.
*/
public class OnceImmediateThreadPool {
	static boolean classBugs			= false;
	private static long numAddObserver	= 0;
	private static int numReportStatistics = 0;

	private static OnceImmediateThreadPool onceImmediateThreadPool = null;
	private	ThreadPool	threadPool	= new ThreadPool( "Once", 10, 100, 50, 5, false );
	static boolean firstObserver		= true;

	OnceImmediateThreadPool(){
	}
    
	static synchronized void addObserver( DataEventObserver obs, OnceImmediateEvent event ) {
		numAddObserver++;
		// numAddObserver counts every call, including null ones rejected here, which queue
		// nothing.
		if ( obs == null || event == null ) return;
		if ( classBugs ) System.out.println("OnceImmediateThreadPool.addObserver( "+obs+")");
		DataEventThread det = new DataEventThread( obs, event, event );
		{
		if( firstObserver ) {
			onceImmediateThreadPool = new OnceImmediateThreadPool();
			firstObserver	= false;
		}
		onceImmediateThreadPool.threadPool.processAssignment( det, 0L );
		}
	}
		
	synchronized void deleteObserver( DataEventObserver obs, OnceImmediateEvent event ) {
	}
		
	public static String dumpPools(boolean entries, boolean stats, boolean verbose,
            boolean active, boolean idle, boolean report, boolean clear,
			boolean reset) {
		StringBuffer buffer = new StringBuffer();
		{
		buffer.append("OnceImmediateThreadPool[entries][stats]:");
		// Until the first accepted addObserver the pool does not exist, so only the heading and
		// optional statistics appear.
		if (onceImmediateThreadPool!=null) buffer.append( onceImmediateThreadPool.threadPool.dumpThreadPool(entries,stats,verbose,active,idle,report,clear,reset) );
		if ( report ) buffer.append( reportStatistics() );
		buffer.append("\r\n");
		}
		return( buffer.toString() );
	}

	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer	sb	= new StringBuffer();
		sb.append("\r\nOnceImmediateThreadPool statistics:");
		if (numAddObserver != 0) sb.append("\r\n\tnumAddObserver: "+numAddObserver);
		if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	public static void setClassBugs( boolean onOff ) {
		classBugs	= onOff;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
}
