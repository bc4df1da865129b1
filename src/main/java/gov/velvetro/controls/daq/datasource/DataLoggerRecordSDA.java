package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetError;

import java.util.Date;

/**
 * <p>Title: DataLoggerRecordSDA</p>
 *
 * <p>Description: Each DataLogRecord object constructed is used to accumulate
 * data from a single channel and hand it to its archive disposition.</p>
 */

public class DataLoggerRecordSDA {
    private static boolean classBugs = false;

    //  Statistics.
    private static int totalCompletedBuckets = 0;
    private static int totalBucketErrors = 0;
    private static AcnetError totalLastBucketError = null;
    private static java.util.Date totalLastBucketErrorTime = null;
    //  Shared by all records.
    private static AcnetError.AcnetErrorCache errorCache = null;

    private boolean bugs = false;
    protected String logName;
    private int logBucketSize;
    protected int flushCount;

    private DataLoggerArchiveDispositionSDA logLogsIt;

    protected int next;
    private Date[] times = null;
    private double[] values = null;
    private int[] cases = null;
    private int[] sets = null;
    private int[] modes = null;
    private boolean[] storeOvers = null;
    private boolean[] goodShots = null;

    //  Statistics.
    private int numCompletedBuckets = 0;
    private int numBucketErrors = 0;
    private AcnetError lastBucketError = null;
    private java.util.Date lastBucketErrorTime = null;
    private int numBucketSumErrors = 0;
    private AcnetError lastBucketSumError = null;
    private java.util.Date lastBucketSumErrorTime = null;
    private int statsSuccess = 0;
    private int statsError = 0;

    public DataLoggerRecordSDA(String loggedName, int logBucketSize,
                            DataLoggerArchiveDispositionSDA loggedLogsIt) {
        // The cache is static and is built by the first record constructed. dumpSummary can use it
        // whenever totalBucketErrors is nonzero, because only logError on an existing record
        // raises that count.
        if (errorCache == null)
            errorCache = new AcnetError.AcnetErrorCache();
        logName = loggedName;
        this.logBucketSize = logBucketSize;
        logLogsIt = loggedLogsIt;

        // These seven arrays run in parallel, and slot next of each holds one reading. A bucket
        // size of zero makes the first good reading fail at values[0].
        times = new Date[logBucketSize];
        values = new double[logBucketSize];
        cases = new int[logBucketSize];
        sets = new int[logBucketSize];
        modes = new int[logBucketSize];
        storeOvers = new boolean[logBucketSize];
        goodShots = new boolean[logBucketSize];

        flushCount = 0;
        next = 0;
        if (classBugs)
            System.out.println("DataLoggerRecordSDA constructor, nameToLog: " + loggedName +
                               ", record: " + this);
    }
    public String toString() {
        return "DataLoggerRecordSDA " + logName + ", bucketSize: " + logBucketSize;
    }
    public String dumpEntry(boolean moreInfo, boolean resetCounters) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\n" + this);
        if (moreInfo) {
            buffer.append("\r\n\tflushCount: " + flushCount + ", points: " + next);
            buffer.append("\r\n\tbuckets: " + numCompletedBuckets +
                          ", bucketErrors: " + numBucketErrors);
            // numBucketErrors counts errors since the last full bucket, and numBucketSumErrors
            // counts them since construction.
            if (numBucketErrors != 0) {
                String str = null;
                // If getText fails, str stays null and the dump still completes.
                try {
                    str = lastBucketError.getText();
                }
                catch (Exception e) {
                }
                buffer.append(", last: , " + str + ", " + lastBucketErrorTime);
            }
            if (numBucketSumErrors != 0) {
                String str = null;
                try {
                    str = lastBucketSumError.getText();
                }
                catch (Exception e) {
                }
                buffer.append("\r\n\tallBucketsLast: , " + str + ", " + lastBucketSumErrorTime);
            }
        }
        return buffer.toString();
    }

    /**
     * Formatted static output summarizing DataLogRecord usage.
     * @param moreInfo boolean
     * @return String
     */
    public static String dumpSummary(boolean moreInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\nDataLoggerRecordSDA totals, completedBuckets: " + totalCompletedBuckets +
                      ", errors: " + totalBucketErrors);
        if (moreInfo) {
            if (totalBucketErrors != 0) {
                String str = null;
                try {
                    str = totalLastBucketError.getText();
                }
                catch (Exception e) {
                }
                buffer.append(", last: , " + str + ", " + totalLastBucketErrorTime);
                buffer.append("\r\n" + errorCache.cacheReport());
            }
        }
        return buffer.toString();
    }

    /**
     * Hands the accumulated data to the disposition when the bucket is full,
     * or whenever the flush argument is true.
     * @param flush boolean
     */
    public void logIt(boolean flush) {
        // With no points pending, nothing is handed over, even on a forced flush.
        if (next <= 0)
            return;  //  Nothing to log...

        //  Check whether we have a full bucket.
        boolean fullBucket = false;
        if (next >= logBucketSize)
            fullBucket = true;

        //  Handle the data because we have a full bucket, or if we've been forced to empty.
        if (fullBucket || flush) {
            // The count and arrays are taken before they are replaced, so the disposition gets the
            // finished bucket while later readings fill fresh times and values arrays. Only those
            // two get fresh arrays. The other five go over as the same objects and are refilled
            // from slot 0.
            int nextNow = next;
            Date[] dateNow = times;
            double[] valueNow = values;
            // A flush without a full bucket leaves next as it is, so the same points are handed
            // over again later. For example, with bucket size 100, a flush at 40 points hands over
            // 40, and at 100 those 40 go out again with 60 more.
            if (fullBucket) {
                times = new Date[logBucketSize];
                values = new double[logBucketSize];
                next = 0;
                ++numCompletedBuckets;
                ++totalCompletedBuckets;
                // Per-bucket error statistics restart with each full bucket, while the sum and
                // class totals are kept.
                numBucketErrors = 0;
                lastBucketError = null;
                lastBucketErrorTime = null;
            }
            if (classBugs && flush && nextNow > 1)
                System.out.println("DataLoggerRecordSDA, forceFlush: " + this);
            if (classBugs && flush && nextNow < 100)
                System.out.println("DataLoggerRecordSDA, only " + nextNow +
                                   " points for " + logName);

            logLogsIt.logIt(nextNow, dateNow, valueNow, cases, sets, modes, storeOvers,
                            goodShots, this);
            // flushCount is reset only after a full bucket, never after a forced flush alone.
            if (fullBucket)
                flushCount = 0;
        }
    }

    /**
     * Public method to log errors associated with requesting data.
     * @param acnetErrorCode int
     * @param errorTime Date
     */
    public void logError(int acnetErrorCode, java.util.Date errorTime) {
        ++numBucketErrors;
        ++numBucketSumErrors;
        ++totalBucketErrors;
        ++statsError;
        // Errors from every record share one cache, and the entry it returns becomes the last
        // error at record, sum and class level.
        AcnetError errToLog = errorCache.put(acnetErrorCode);
        totalLastBucketError = errToLog;
        lastBucketSumError = errToLog;
        lastBucketError = errToLog;
        totalLastBucketErrorTime = errorTime;
        lastBucketSumErrorTime = errorTime;
        lastBucketErrorTime = errorTime;
    }

    /**
     * Records a single reading, or logs its error when the error code is nonzero.
     * @param acnetErrorCode int
     * @param readingTime Date
     * @param value double
     * @param accessCase int
     * @param accessSet int
     * @param accessMode int
     * @param storeOver boolean
     * @param goodShot boolean
     */
    public void reading(int acnetErrorCode, Date readingTime, double value, int accessCase,
                        int accessSet, int accessMode, boolean storeOver, boolean goodShot) {
        // A nonzero code stores nothing and does not advance next, so the value is dropped.
        if (acnetErrorCode != 0) {
            logError(acnetErrorCode, readingTime);
            return;
        }
        ++statsSuccess;
        values[next] = value;
        times[next] = readingTime;
        cases[next] = accessCase;
        sets[next] = accessSet;
        modes[next] = accessMode;
        storeOvers[next] = storeOver;
        goodShots[next] = goodShot;
        ++next;
        // Checking right after each increment keeps next at or below logBucketSize, so the writes
        // above stay within the arrays.
        logIt(false); //  Log the data if we have a full bucket.
    }

    public static void setClassBugs(boolean arg) {
        classBugs = arg;
    }
    public static boolean isClassBugs() {
        return classBugs;
    }
    public void setBugs(boolean arg) {
        bugs = arg;
    }
    public boolean isBugs() {
        return bugs;
    }
    /**
     * Call this only once the record is finished. A later reading, or logIt with points pending,
     * would use the nulled fields.
     */
    public void promoteGarbageCollection() {
        logLogsIt = null;
        times = null;
        values = null;
    }
}
