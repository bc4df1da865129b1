/*
 * Measures how much CPU time a thread uses between checkpoints. When a span passes per-instance
 * limits, it yields the thread, counts a warning, and can print a message or a stack trace. A
 * monitor is built on the thread it watches and records that thread's id and CPU time. Each
 * yieldCheck call measures the CPU time since the previous call and then moves the baseline
 * forward. Per-instance counters sit beside static process-wide tallies, name lists and a
 * histogram of slow spans; reportStatistics formats these and clearStatistics resets them. While
 * the static enable flag is false, the constructor and instance methods return early.
 */
package gov.velvetro.controls.daq.events;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Date;

public class ThreadMonitor {

    /**
     * When true, yieldCheck prints every span over 100 ms and prints yields and warnings whatever
     * the instance's own print flags say.
     */
    private static boolean classBugs = false;
    /**
     * Read at construction: a monitor built while this is false keeps mx null, so its yieldCheck
     * returns false even after monitoring is enabled.
     */
    private static boolean isEnabled = false;

    private static int numThreadMonitor = 0;
    private static int numWarning = 0;
    private static int numYield = 0;
    private static long numYieldCheck = 0;
    private static int numThreadDump = 0;
    private static int numYieldCheckClassBugs = 0;

    /**
     * Each string starts with its label so reportStatistics can append it as is. Names build up as
     * "a, b, " and are matched by substring search.
     */
    private static String warningNames = "warningNames: ";
    private static String warningReports = "warningReports: ";
    private static String yieldNames = "yieldNames: ";
    private static String yieldReports = "yieldReports: ";

    private static int lastThreadCount = 0;
    private static int nextThreadCountWarning = 0;

    private static long lastDumpMillis = 0;

    /**
     * Largest single span since the last reportStatistics call, which folds it into
     * longestEverNanos and resets it to zero.
     */
    private static volatile long longestRecentNanos = 0;
    private static String longestRecent = null;
    private static long longestEverNanos = 0;
    private static String longestEver = null;
    /**
     * The buckets do not overlap: a span over 100 ms adds to exactly one bucket, the one for the
     * highest limit it passes.
     */
    private static int numMillisOver100 = 0;
    private static int numMillisOver250 = 0;
    private static int numMillisOver500 = 0;
    private static int numMillisOver750 = 0;
    private static int numMillisOver1000 = 0;
    private static int numMillisOver5000 = 0;
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;

    private String name;
    private long threadId;
    private long nanosWarning;
    private long nanosYield;
    private boolean doPrintWarning;
    private boolean doPrintYield;
    private boolean doOneThreadDump;
    private java.lang.management.ThreadMXBean mx = null;
    /**
     * The first value is the baseline from the constructor; the recent value moves at the end of
     * each yieldCheck. Both stay 0 if the JVM cannot measure thread CPU time.
     */
    private long firstGetCurrentThreadCpuTime = 0;
    private long recentGetCurrentThreadCpuTime = 0;
    private int countWarning = 0;
    private int countYield = 0;
    private long countYieldCheck = 0;

    /**
     * Both limits are in nanoseconds of thread CPU time. Call this on the thread to be monitored,
     * because getCurrentThreadCpuTime reads the calling thread.
     */
    public ThreadMonitor(String name, long nanosWarning, long nanosYield,
                         boolean doPrintWarning, boolean doPrintYield,
                         boolean doOneThreadDump) {
        // Returning here leaves every field at its default, including a null mx.
        if (!isEnabled) {
            return;
        }
        numThreadMonitor++;
        this.name = name;
        if (this.name == null) {
            this.name = "EmptyName";
        }
        this.nanosWarning = nanosWarning;
        this.nanosYield = nanosYield;
        this.doPrintWarning = doPrintWarning;
        this.doPrintYield = doPrintYield;
        this.doOneThreadDump = doOneThreadDump;

        threadId = Thread.currentThread().getId();
        mx = java.lang.management.ManagementFactory.getThreadMXBean();
        // If CPU time is unsupported, the message is printed but mx stays set, so yieldCheck still
        // runs and reads 0 for each span.
        try {
            firstGetCurrentThreadCpuTime = mx.getCurrentThreadCpuTime();
            recentGetCurrentThreadCpuTime = firstGetCurrentThreadCpuTime;
        } catch (UnsupportedOperationException e) {
            System.out.println("ThreadMonitor, getCurrentThreadCpuTime unsupported");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ThreadMonitor(String name) {
        // 800,000,000 ns is 800 ms of CPU time for both the warning and the yield limit, with both
        // prints on and no stack dump.
        this(name, 800000000, 800000000, true, true, false);
    }

    /**
     * Call this from the monitored thread at checkpoints. It returns true only when the span since
     * the last call passed nanosYield and the thread yielded.
     */
    public synchronized boolean yieldCheck(String marker, DataEventObserver garpoObserver, DataEvent req) {
        if (!isEnabled || mx == null) {
            return false;
        }
        numYieldCheck++;
        boolean yielded = false;
        countYieldCheck++;
        int recentMillis;
        long recentNanos;
        long nanos;
        synchronized (warningNames) {
            try {
                // When unsupported, nanos is 0, so the span works out to 0 minus the baseline.
                nanos = mx.getCurrentThreadCpuTime();
            } catch (UnsupportedOperationException e) {
                nanos = 0;
            }

            recentNanos = nanos - recentGetCurrentThreadCpuTime;
            // A negative span is only reported and then processed like any other. The message
            // shows both the stored thread id and the calling thread's id, because a call from
            // another thread reads that thread's CPU time.
            if (recentNanos < 0) {
                System.out.println("negative recentNanos, " + nanos + ", firstGetCurrentThreadCpuTime: "
                                   + firstGetCurrentThreadCpuTime + ", threadId: " + threadId + ", cId: " + Thread
                    .currentThread().getId() + ", name: " + name + ", observer: " + garpoObserver + ", request: "
                                   + req);
            }
            // Integer division truncates: 100,999,999 ns becomes 100 ms, which does not count as
            // over 100.
            recentMillis = (int) (recentNanos / 1000000);
            if (recentNanos > longestRecentNanos) {
                longestRecentNanos = recentNanos;
                longestRecent = "observer: " + garpoObserver + ", request: " + req + ", marker: " + marker + ", millis: "
                                + recentMillis + ", " + this;
            }
        }
        if (classBugs && recentMillis > 100) {
            numYieldCheckClassBugs++;
            System.out.println("ThreadMonitor, yieldCheck, millis: " + recentMillis + ", observer: " + garpoObserver
                               + ", request: " + req + '\r' + '\n' + "marker: " + marker + ", " + this);
        }
        // Each bound belongs to the bucket below it. For example, a span of 350 ms goes to
        // numMillisOver250, and exactly 750 ms goes to numMillisOver500.
        if (recentMillis > 100) {
            if (recentMillis > 250) {
                if (recentMillis > 500) {
                    if (recentMillis > 750) {
                        if (recentMillis > 1000) {
                            if (recentMillis > 5000) {
                                numMillisOver5000++;
                            } else {
                                numMillisOver1000++;
                            }
                        } else {
                            numMillisOver750++;
                        }
                    } else {
                        numMillisOver500++;
                    }
                } else {
                    numMillisOver250++;
                }
            } else {
                numMillisOver100++;
            }
        }
        // The yield check runs before the warning check, so a span over both limits both yields
        // and warns. With the defaults both limits are 800 ms.
        if (recentNanos > nanosYield) {
            Thread.yield();

            yielded = true;
            countYield++;
            numYield++;
            if (doPrintYield || classBugs) {
                System.out.println("ThreadMonitor, did yield observer: " + garpoObserver + ", request: " + req
                                   + ", marker: " + marker + ", " + this);
            }
            // Only the first yield per name is recorded. Because the match is by substring, a name
            // contained in a name already listed is never added.
            if (yieldNames.indexOf(name) == -1) {
                yieldNames += name + ", ";
                yieldReports +=
                        this + ", observer: " + garpoObserver + ", request: " + req + ", marker: " + marker + '\r' + '\n'
                        + '\t';
            }

        }
        if (recentNanos > nanosWarning) {
            countWarning++;
            numWarning++;
            if (doPrintWarning || classBugs) {
                System.out.println("ThreadMonitor, is warning, , observer: " + garpoObserver + ", request: " + req
                                   + ", marker: " + marker + ", " + this);
            }
            if (warningNames.indexOf(name) == -1) {
                warningNames += name + ", ";
                warningReports +=
                        this + ", observer: " + garpoObserver + ", request: " + req + ", marker: " + marker + '\r' + '\n'
                        + '\t';
            }
            // The flag is cleared after the first dump, so each instance dumps a stack at most
            // once. Thread.dumpStack prints the current thread's stack to standard error.
            if (doOneThreadDump) {
                System.out.println("ThreadMonitor, oneThreadDump");
                System.out.println(this + ", observer: " + garpoObserver + ", request: " + req + ", marker: " + marker);
                doOneThreadDump = false;
                numThreadDump++;
                Thread.dumpStack();
            }

        }
        // Live thread count at the time of the latest check, shown by reportStatistics.
        lastThreadCount = mx.getThreadCount();


        // The baseline moves after every call, whatever the limits said, so the next call measures
        // only CPU time used after this one and spans never overlap.
        recentGetCurrentThreadCpuTime = nanos;
        return yielded;
    }

    /**
     * CPU time used since the constructor. Returns 0 when disabled or when any exception is thrown
     * while reading.
     */
    public long nanosSinceBeginning() {
        if (!isEnabled) {
            return 0;
        }
        long nanos;
        try {
            nanos = mx.getCurrentThreadCpuTime() - firstGetCurrentThreadCpuTime;

        } catch (Exception e) {
            return 0;
        }
        return nanos;
    }

    /**
     * Read-only look at the current span: unlike yieldCheck, this does not move the baseline.
     */
    public long nanosSinceYieldCheck() {
        if (!isEnabled) {
            return 0;
        }
        long nanos;
        try {
            nanos = mx.getCurrentThreadCpuTime() - recentGetCurrentThreadCpuTime;

        } catch (Exception e) {
            return 0;
        }
        return nanos;
    }

    /**
     * Per-instance counts are kept apart from the static numYield and numWarning totals.
     */
    public int yieldCount() {
        if (!isEnabled) {
            return 0;
        }
        return countYield;
    }

    public int warningCount() {
        if (!isEnabled) {
            return 0;
        }
        return countWarning;
    }

    /**
     * Millisecond values are truncated nanosecond differences measured on the calling thread.
     */
    public String toString() {
        if (!isEnabled) {
            return "ThreadMonitor disabled";
        }
        long nanos = mx.getCurrentThreadCpuTime();

        long totalMillis = (nanos - firstGetCurrentThreadCpuTime) / 1000000;
        long sinceMillis = (nanos - recentGetCurrentThreadCpuTime) / 1000000;
        return "ThreadMonitor, " + name + ", countWarning: " + countWarning + ", countYield: " + countYield
               + ", totalMillis: " + totalMillis + ", sinceMillis: " + sinceMillis + ", now: "
               + new java.util.Date();
    }

    /**
     * Also passes the flag to the doThreadMonitor fields of the three thread classes. Monitors
     * built while monitoring was disabled stay inert after it is enabled.
     */
    public static void enableThreadMonitoring(boolean enable) {
        System.out.println("ThreadMonitor, enableThreadMonitoring: " + enable);
        isEnabled = enable;
        DeltaTimeThread.doThreadMonitor = enable;
        OnceImmediateThread.doThreadMonitor = enable;
        PooledThread.doThreadMonitor = enable;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean classBugs) {
        ThreadMonitor.classBugs = classBugs;
    }

    /**
     * Besides building the report, this ends the current recent period, so two calls in a row give
     * different longestRecent output. When monitoring is disabled it returns before folding. A
     * section is appended only when its value is nonzero or non-null.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer sb;
        sb = new StringBuffer();
        sb.append("\r\nThreadMonitor statistics:");
        sb.append("\r\n\tenabled: " + isEnabled);
        numReportStatistics++;
        if (!isEnabled) {
            return sb.toString();
        }


        if (numThreadMonitor != 0) {
            sb.append("\r\n\tnumThreadMonitor: " + numThreadMonitor);
        }

        if (longestRecentNanos != 0) {
            sb.append("\r\n\tlongestRecentMillis: " + (longestRecentNanos / 1000000));
        }
        if (longestRecent != null) {
            sb.append("\r\n\tlongestRecent, " + longestRecent);
        }
        if (longestEverNanos != 0) {
            sb.append("\r\n\tlongestEverMillis: " + (longestEverNanos / 1000000));
        }
        if (longestEver != null) {
            sb.append("\r\n\tlongestEver, " + longestEver);
        }

        if (numWarning != 0) {
            sb.append("\r\n\tnumWarning: " + numWarning);
        }
        if (numYield != 0) {
            sb.append("\r\n\tnumYield: " + numYield);
        }
        if (numYieldCheck != 0) {
            sb.append("\r\n\tnumYieldCheck: " + numYieldCheck);
        }
        if (numThreadDump != 0) {
            sb.append("\r\n\tnumThreadDump: " + numThreadDump);
        }
        if (numWarning != 0) {
            sb.append("\r\n\t" + warningNames);
        }
        if (numWarning != 0) {
            sb.append("\r\n\t" + warningReports);
        }
        if (numYield != 0) {
            sb.append("\r\n\t" + yieldNames);
        }
        if (numYield != 0) {
            sb.append("\r\n\t" + yieldReports);
        }
        if (numYieldCheckClassBugs != 0) {
            sb.append("\r\n\tnumYieldCheckClassBugs: " + numYieldCheckClassBugs);
        }
        if (numReportStatistics != 0) {
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        if (lastClearedStatistics != null) {
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }

        if (lastThreadCount != 0) {
            sb.append("\r\n\tlastThreadCount: " + lastThreadCount);
        }
        if (nextThreadCountWarning != 0) {
            sb.append("\r\n\tnextThreadCountWarning: " + nextThreadCountWarning);
        }
        if (numMillisOver100 != 0) {
            sb.append("\r\n\tnumMillisOver100: " + numMillisOver100);
        }
        if (numMillisOver250 != 0) {
            sb.append("\r\n\tnumMillisOver250: " + numMillisOver250);
        }
        if (numMillisOver500 != 0) {
            sb.append("\r\n\tnumMillisOver500: " + numMillisOver500);
        }
        if (numMillisOver750 != 0) {
            sb.append("\r\n\tnumMillisOver750: " + numMillisOver750);
        }
        if (numMillisOver1000 != 0) {
            sb.append("\r\n\tnumMillisOver1000: " + numMillisOver1000);
        }
        if (numMillisOver5000 != 0) {
            sb.append("\r\n\tnumMillisOver5000: " + numMillisOver5000);
        }
        sb.append("\r\n");
        // fold the recent maximum into the all-time maximum, then start a new recent period
        if (longestRecentNanos > longestEverNanos) {
            longestEverNanos = longestRecentNanos;
            longestEver = longestRecent;
        }
        longestRecent = null;
        longestRecentNanos = 0;

        return sb.toString();
    }

    /**
     * Resets the static tallies, histogram and name lists, restoring the label-only strings and
     * recording when this happened. Per-instance counters and baselines are not touched.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new java.util.Date();

        numThreadMonitor = 0;

        longestRecent = null;
        longestEver = null;

        numWarning = 0;
        numYield = 0;
        numYieldCheck = 0;
        numThreadDump = 0;
        warningNames = "warningNames: ";
        warningReports = "warningReports: ";
        yieldNames = "yieldNames: ";
        yieldReports = "yieldReports: ";
        numYieldCheckClassBugs = 0;

        lastThreadCount = 0;
        nextThreadCountWarning = 0;

        numMillisOver100 = 0;
        numMillisOver250 = 0;
        numMillisOver500 = 0;
        numMillisOver750 = 0;
        numMillisOver1000 = 0;
        numMillisOver5000 = 0;
    }
}
