/*
 * Carries the timestamps of one get s32 request as a collection context. The cycle and collection
 * times are fixed at construction, and the reply time stays zero until setReplyTimestamp is
 * called. Each construction also feeds class-wide statistics held in static fields shared by every
 * instance: it counts contexts and keeps the largest gap seen between the wall clock and each
 * supplied timestamp. reportStatistics formats these figures, and clearStatistics starts them
 * over.
 */
package gov.velvetro.controls.daq.context;

import java.io.Serializable;
import java.util.Date;

/**
 * Context, contains a get s32 request, and a reply, timestamps. 
 */
public class Gets32TimestampContext extends CollectionContext implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Only read and written through setClassBugs and isClassBugs in this class.
	 */
	private static transient boolean classBugs=false;
	private static transient int numReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;

	private static transient int numContext = 0;
	private static transient int numCycleContext = 0;
	private static transient int numCycleDifference = 0;
	private static transient long largestCalcCycleDeltaMillis = 0;
	private static transient String largestCalcCycleDeltaString = null;
	/**
	 * Running maximum of the absolute gap between the clock and a cycle timestamp since start or
	 * the last clear; the matching string describes the context that set it.
	 */
	private static transient long largestCycleDeltaMillis = 0;
	private static transient String largestCycleDeltaString = null;
	private static transient long largestCollectionDeltaMillis = 0;
	private static transient String largestCollectionDeltaString = null;

	
	private long cycleTS;
	private long collectionTS;
	private long replyTS;

	public Gets32TimestampContext(long cycleTS, long collectionTS ) {
		super(CollectionContextDefinitions.CONTEXT_GETS32_TS);
		numContext++;
		this.cycleTS = cycleTS;
		this.collectionTS =collectionTS;
		// The clock is read again for the test, the stored value and the text, so they can differ
		// by the time between reads. Example: now 10,000 and cycleTS 10,300 give a gap of 300. If
		// the maximum was 250 it becomes 300, while the text shows millis: -300 because the string
		// keeps the sign.
		if(Math.abs(System.currentTimeMillis()-this.cycleTS)>largestCycleDeltaMillis) {
			largestCycleDeltaMillis = Math.abs(System.currentTimeMillis()-this.cycleTS );
			largestCycleDeltaString = "millis: "+(System.currentTimeMillis()-this.cycleTS)+", cycleTS: "+new Date(cycleTS)+", now: "+ new Date();
		}
		if(Math.abs(System.currentTimeMillis()-this.collectionTS)>largestCollectionDeltaMillis) {
			largestCollectionDeltaMillis = Math.abs(System.currentTimeMillis()-this.collectionTS );
			largestCollectionDeltaString = "millis: "+(System.currentTimeMillis()-this.collectionTS)+", collectionTS: "+new Date(collectionTS) +", now: "+ new Date();
		}
		// Zero means no reply yet; toString then prints the reply as the epoch date.
		this.replyTS = 0;	
	}

	public long getReplyTimestamp() {
		return replyTS;
	}
	public long getCycleTimestamp() {
		return cycleTS;
	}
	public long getCollectionTimestamp() {
		return collectionTS;
	}
	public void setReplyTimestamp(long replyTS) {
		this.replyTS= replyTS;
	}
		
	public String toString(){
		return "Gets32Timestamps, "+"cycle: "+new Date(cycleTS)+", collection: "+new Date(collectionTS)+", reply: "+new Date(replyTS)+"\r\n\t"+
				"values: "+cycleTS+", "+collectionTS+", "+replyTS;
	}

	public static void setClassBugs(boolean bugs) {
		classBugs = bugs;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * The call count is raised before the text is built, so the report includes this call; zero
	 * counters and null strings are left out.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer s = new StringBuffer();
		s.append("\r\n"+"Gets32TimestampContext:" );
		if( numContext != 0 )
			s.append("\r\n\t"+"numContext: "+numContext );
		if( numCycleContext != 0 )
			s.append("\r\n\t"+"numCycleContext: "+numCycleContext );
		if( numCycleDifference != 0 )
			s.append("\r\n\t"+"numCycleDifference: "+numCycleDifference );
		if( largestCalcCycleDeltaMillis != 0 )
			s.append("\r\n\t"+"largestCalcCycleDeltaMillis: "+largestCalcCycleDeltaMillis );
		if( largestCalcCycleDeltaString != null )
			s.append("\r\n\t"+"largestCalcCycleDeltaString: "+largestCalcCycleDeltaString );
		if( largestCycleDeltaMillis != 0 )
			s.append("\r\n\t"+"largestCycleDeltaMillis: "+largestCycleDeltaMillis );
		if( largestCycleDeltaString != null )
			s.append("\r\n\t"+"largestCycleDeltaString: "+largestCycleDeltaString );
		if( largestCollectionDeltaMillis != 0 )
			s.append("\r\n\t"+"largestCollectionDeltaMillis: "+largestCollectionDeltaMillis );
		if( largestCollectionDeltaString != null )
			s.append("\r\n\t"+"largestCollectionDeltaString: "+largestCollectionDeltaString );
		if( lastClearedStatistics != null )
			s.append("\r\n\t"+"lastClearedStatistics: "+lastClearedStatistics );
		if( numReportStatistics != 0 )
			s.append("\r\n\t"+"numReportStatistics: "+numReportStatistics );
		s.append("\r\n" );
		return s.toString();
	}

	/**
	 * numReportStatistics is not reset, so it keeps counting across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numContext = 0;
		numCycleContext = 0;
		numCycleDifference = 0;
		largestCalcCycleDeltaMillis = 0;
		largestCalcCycleDeltaString = null;
		largestCycleDeltaMillis = 0;
		largestCycleDeltaString = null;
		largestCollectionDeltaMillis = 0;
		largestCollectionDeltaString = null;
	}

}
