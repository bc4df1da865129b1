/*
 * Packs a run of timestamped double samples into one binary blob, notes the first and last times
 * and the smallest and largest values, and later writes it all as one row through a
 * PreparedStatement that the caller supplies. The constructor builds the bucket and writeBucket
 * sends it, deflating the blob first when flag bit 2 is set. Static counters of deflated sizes and
 * slow updates are shared by every bucket; reportStatistics reads them and clearStatistics resets
 * them. A bucket is only fully built when it has a nonzero point count and a non-null statement.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetMessage;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.zip.Deflater;

public class DataLoggerQueuedWriteBucket implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Gates only the elapsed-time prints in writeBucket; the other diagnostic prints there depend
	 * on DataLoggerDisposition.classBugs instead.
	 */
	private static boolean classBugs = false;
	
	protected int points;
	protected long t1;
	protected long t2;
	protected double v1;
	protected double v2;
	protected AcnetMessage blob;
	protected String loggedName;
	protected String loggedEvent;
	protected int circularKey;
	/**
	 * Bit value 2 asks writeBucket to deflate the blob; after deflating, the whole field is set to
	 * 1, so a later writeBucket call does not compress again.
	 */
	protected short flags;
	protected transient PreparedStatement updateStatement;
	
	private static transient int numUpdateStatementResultSetClose = 0;
	private static transient int numUpdateStatementResultSetCloseException = 0;
	private static transient int numUpdateMillisTwenty = 0;
	private static transient int numReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;
	
	/**
	 * Byte totals summed over all compressed buckets; reportStatistics turns them into a percent
	 * saved.
	 */
	private static transient long uncompressedBytes = 0;
	private static transient long compressedBytes = 0;
	
	DataLoggerQueuedWriteBucket( ) { }
	
	DataLoggerQueuedWriteBucket(
			int numberPoints,
			Date msecs[],
			double value[],
			DataLoggerRecord rec,
			PreparedStatement updStmt,
			short newFlags)
	{
		DataLoggerDisposition.numQueuedWriteBucket.incrementAndGet();
	    this.points = numberPoints;
	    // On either early return, blob and updateStatement stay null, so a later writeBucket fails
	    // at its first bind and takes the exception path.
	    if ( this.points == 0 ) {
	    	System.out.println("DataLoggerQueuedWriteBucket, will not log an empty record: " + rec);
	    	Thread.dumpStack();
	    	return;
	    }
	    if ( updStmt == null ) {
	    	System.out.println("DataLoggerQueuedWriteBucket, cannot update with a null statement: " + rec);
	    	Thread.dumpStack();
	    	return;
	    }
	    // msecs and value must each hold at least points entries; t1 and t2 are simply the first
	    // and last entries, not a searched minimum and maximum.
	    this.t1 = msecs[0].getTime();
	    this.t2 = msecs[(this.points - 1)].getTime();
	    // If no value passes the range checks below, v1 stays Double.MAX_VALUE and v2 stays
	    // -Double.MAX_VALUE.
	    this.v1 = Double.MAX_VALUE;
	    this.v2 = -Double.MAX_VALUE;
	    
	    this.flags = newFlags;
	    // 16 bytes per point: timestamp and value bits
	    this.blob = new AcnetMessage(numberPoints * 16);
	    // save the logged name and event from the record
	    this.loggedName = rec.logName;
	    this.loggedEvent = rec.logEvent;
	    // Shift binds tighter than the OR, so listId 3 and circularId 5 give 0x03000005; the two
	    // stay apart only while circularId fits in 24 bits.
	    this.circularKey = (rec.listId << 24 | rec.circularId);
	    
	    // Each point adds an 8-byte timestamp followed by the 8 raw bits of the double, so 3
	    // points fill the 48 bytes sized above.
	    for (int it = 0; it < this.points; it++) {
	    	this.blob.putNextLong( msecs[it].getTime(), 8 );
	    	this.blob.putNextLong( Double.doubleToLongBits(value[it]) );
	    	// NaN fails both comparisons and infinities fail the range checks, so they never set
	    	// the bounds; values {3.0, -1.5, 7.2} give v1 -1.5 and v2 7.2.
	    	if ( value[it] < DataLoggerQueuedWriteBucket.this.v1 && value[it] > -Double.MAX_VALUE)
	    		DataLoggerQueuedWriteBucket.this.v1 = value[it];
	    	if ( value[it] > DataLoggerQueuedWriteBucket.this.v2 && value[it] < Double.MAX_VALUE)
	    		DataLoggerQueuedWriteBucket.this.v2 = value[it];
	    }
	    
	    this.updateStatement = updStmt;
	}

	@Override
	public String toString() {
		return "DataLoggerQueuedWriteBucket, points: " + points + ", loggedName: " + this.loggedName + ", event: " + loggedEvent + ", key: " + circularKey;
	}

	
	/**
	 * Synchronized on the bucket, so one instance cannot be compressed or bound by two threads at
	 * once; the static counters it updates are shared across instances.
	 */
	protected synchronized void writeBucket() {
		DataLoggerDisposition.numQueuedWriteBucketWrite.incrementAndGet();
		long now = System.currentTimeMillis();

		if ( (this.flags & 2) != 0 ) {
			byte[] msg = this.blob.getMessage();
			DataLoggerDisposition.numCompressBlobWrite++;
			// The scratch buffer is as large as the raw blob, so incompressible data usually
			// deflates in a single pass, and the loop below handles any extra passes.
			byte[] bufBytes = new byte[this.blob.getMessageSize()];
			Deflater compressor = new Deflater();
			compressor.setInput(msg);
			compressor.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(bufBytes.length);
			// deflate returns the bytes produced on each pass, and finished() turns true only
			// after finish() was called and all input has been flushed.
			while (!compressor.finished())
				out.write(bufBytes, 0, compressor.deflate(bufBytes));
			int compressedSize = out.size();
			compressor.end();
			uncompressedBytes += this.blob.getMessageSize();
			compressedBytes += compressedSize;
			byte[] msgBytes = new byte[compressedSize];
			System.arraycopy(out.toByteArray(), 0, msgBytes, 0, compressedSize);
			this.blob = new AcnetMessage(msgBytes, compressedSize);
			
			// unset the compression flag now that bucket is compressed
			this.flags = 1;
		}
		
	    try {
	    	this.updateStatement.setString(1, this.loggedName);
	    	this.updateStatement.setString(2, this.loggedEvent);
	    	// Only the low 16 bits are kept, so 70000 points is stored as 4464 and 40000 wraps to
	    	// -25536.
	    	this.updateStatement.setShort(3, (short)(this.points & 0xFFFF));
	    	this.updateStatement.setShort(4, this.flags);
	    	this.updateStatement.setLong(5, this.t1);
	    	this.updateStatement.setLong(6, this.t2);
	    	this.updateStatement.setDouble(7, this.v1);
	    	this.updateStatement.setDouble(8, this.v2);
	    	this.updateStatement.setInt(9, this.circularKey);
	    	this.updateStatement.setBytes(10, this.blob.getMessage());

	    	int updateCount = this.updateStatement.executeUpdate();
	    	if (DataLoggerDisposition.classBugs)
	    		System.out.println("DataLoggerQueuedWriteBucket updateCount = " + updateCount);
			// Elapsed time covers compression, parameter binding and executeUpdate; anything over
			// 20 ms counts as a slow write.
			if (System.currentTimeMillis() - now > 20) {
				numUpdateMillisTwenty++;
				if (classBugs)
					System.out.println("DataLoggerQueuedWriteBucket: " + this.loggedName + ", elapsed millis: " + (System.currentTimeMillis() - now) + 
							", writes: " + DataLoggerDisposition.numQueuedWriteBucketWrite + ", slow: " + numUpdateMillisTwenty);
			}
			else if (classBugs)
				System.out.println("DataLoggerQueuedWriteBucket: " + this.loggedName + ", elapsed millis: " + (System.currentTimeMillis() - now));
			
	    	// A count of 1 or 2 returns at once and leaves blob, names and statement in place; any
	    	// other count falls through to the clearing below.
	    	if ( updateCount == 1 ) {
	    		if (DataLoggerDisposition.classBugs)
	    			System.out.println("DataLoggerQueuedWriteBucket successful update/insert " + 
	    					this.loggedName + ", t1: " + this.t1 + ", t2: " + this.t2);
	    		return;
	    	}
	    	if ( updateCount == 2 ) {
	    		if (DataLoggerDisposition.classBugs)
	    			System.out.println("DataLoggerQueuedWriteBucket successful update " + 
	    					this.loggedName + ", t1: " + this.t1 + ", t2: " + this.t2);
	    		return;
	    	}
	    } catch (Exception e) {
	    	DataLoggerDisposition.numQueuedWriteBucketWriteException++;
	    	StringBuffer buf = new StringBuffer();
			buf.append("QueuedWriteBucket prepare update, " + e);
			buf.append("\r\n\tname: " + this.loggedName + ", event: " + this.loggedEvent + ", points: " + this.points +
					"\r\n\t, v1: " + this.v1 + ", v2: " + this.v2 + ", t1: " + new Date(this.t1) + ", t2: " + new Date(this.t2));
			buf.append("\r\n\tstmt: " + this.updateStatement);
			buf.append("\r\n\t" + DataLoggerDisposition.panicStackTrace(e));
			System.out.println(buf);
			DataLoggerDisposition.lastQueuedWriteBucketWriteException = buf.toString();
		    DataLoggerDisposition.panicMail( null, buf.toString(), true, true, false );
			
			e.printStackTrace();
	    }
		// Dropping these references releases the blob and statement after an exception or an
		// unexpected update count.
		this.blob = null;
	    this.loggedName = null;
	    this.loggedEvent = null;
	    this.updateStatement = null;
	}
	
	/**
	 * numReportStatistics is raised first, so it always shows; every other line appears only when
	 * its value is nonzero.
	 */
	public static String reportStatistics()
	{
		++numReportStatistics;
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\r\nDataLoggerQueuedWriteBucket statistics:");
		if (compressedBytes != 0)
			sbuf.append("\r\n\tcompressedBytes: " + compressedBytes);
		if (uncompressedBytes != 0)
			sbuf.append("\r\n\tuncompressedBytes: " + uncompressedBytes);
		// Integer percent saved: 1600 raw bytes deflated to 400 gives 100*1200/1600 = 75.
		if (uncompressedBytes != 0)
			sbuf.append("\r\n\t%compressed: " + (100L * (uncompressedBytes - compressedBytes))/ uncompressedBytes);
		if (numUpdateStatementResultSetClose != 0)
			sbuf.append("\r\n\tnumUpdateStatementResultSetClose: " + numUpdateStatementResultSetClose);
		if (numUpdateStatementResultSetCloseException != 0)
			sbuf.append("\r\n\tnumUpdateStatementResultSetCloseException: " + numUpdateStatementResultSetCloseException);
		if (numUpdateMillisTwenty != 0)
			sbuf.append("\r\n\tnumUpdateMillisTwenty: " + numUpdateMillisTwenty);
		if (lastClearedStatistics != null)
			sbuf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sbuf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sbuf.append("\r\n");
		return sbuf.toString();
	}

	/**
	 * numReportStatistics is not reset here, so it keeps counting across clears.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new java.util.Date();
		compressedBytes = 0;
		uncompressedBytes = 0;
		numUpdateStatementResultSetClose = 0;
		numUpdateStatementResultSetCloseException = 0;
		numUpdateMillisTwenty = 0;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		DataLoggerQueuedWriteBucket.classBugs = classBugs;
	}
	
}
