package gov.velvetro.controls.db;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.ShutdownObserver;

import java.util.Deque;
import java.util.LinkedList;

/**
 * The ClientDatabaseStatistics class implements the application programming
 * interface (API) of the database statistics facility.
 */
public class ClientDatabaseStatistics implements DataEventObserver, ShutdownObserver {
    
    /**
     * Read once from the system property at class load; setClassBugs can change it later.
     */
    private static boolean classBugs = Boolean.getBoolean("ClientDatabaseStatistics.classBugs");
    
    public static final int TYPECODE_EXECUTE_QUERY = 0x01;

    private static Deque<ClientDatabaseStatistics> queue = new LinkedList<>();
    
    private static int numReportStatistics = 0;
    
    private static int numExecuteQuerySendStats = 0;

    private static int numQueued = 0;
    private static int numNotQueued = 0;

    private static int numUpdateEmptyQueue = 0;
    private static int numUpdateEmptyQueueSynch = 0;
    private static int numUpdateEmptyQueueSend = 0;
    private static int numUpdateEmptyQueueException = 0;

    private static int numSQLOperation1 = 0;
    private static int numSQLOperation2 = 0;
    private static int numSQLOperation3 = 0;

    private static boolean shuttingDown = false;

    private static DaqUser defaultUser;

    private static boolean emptyingQueue = false;

    private static DeltaTimeEvent emptyQueueEvent = null;

    private static final OnceImmediateEvent nowEvent = new OnceImmediateEvent();

    final int queuedMillis;
    final long queuedTime;
    final int queuedOperationType;
    final int queuedOriginalLength;
    final String queuedSQLString;
    final String queuedStackTrace;

    /**
     * Creates a statistics record and queues it for sending to the Daq server
     * through the default DaqUser.
     * <p>
     * 
     * @param millis
     *            the milliseconds value reported with the statistics.
     * @param sqlQueryType
     *            the SQL operation (query, statement, etc.).
     * @param originalLen
     *            how big the original SQL query was before clipping if it was
     *            too big.
     * @param sqlString
     *            the SQL String which contains SQL operation that is being
     *            performed.
     */
    public ClientDatabaseStatistics(int millis, int sqlQueryType, int originalLen, String sqlString) {
        queuedMillis = millis;
        queuedTime = System.currentTimeMillis();
        queuedOperationType = sqlQueryType;
        queuedOriginalLength = originalLen;
        // The SQL text and the stack trace share 7950 characters, so a 950-character trace leaves
        // 7000 for the SQL. The trace must stay under 7950 for the cut below to have a positive
        // length.
        int maxSQlStringLength = 7950;
        String panicStackTrace = "panicStackTrace";
        // The Throwable only captures the current call stack; its message isn't used.
        queuedStackTrace = stackTrace(new Throwable(panicStackTrace));
        if (queuedStackTrace != null) {
            maxSQlStringLength -= queuedStackTrace.length();
        }
        // Compares the length given by the caller, not sqlString itself; the send methods below
        // pass sqlString.length().
        if (queuedOriginalLength <= maxSQlStringLength) {
            queuedSQLString = sqlString;
        } else {
            // Keeps one less than the limit: with a 7000 limit, a 9000-character query keeps its
            // first 6999.
            queuedSQLString = sqlString.substring(0, maxSQlStringLength - 1);
        }
        // ClientDatabaseStatistics.maxQueue must be set. Otherwise Long.getLong returns null, and
        // unboxing it for the comparison throws NullPointerException.
        if (queue.size() < Long.getLong("ClientDatabaseStatistics.maxQueue")) {
            synchronized (queue) {
                if (!shuttingDown) {
                    ++numQueued;
                    queue.add(this);
                    if (classBugs) {
                        System.out.println("ClientDatabaseStatistics, queued; queueSize: " + queue.size());
                    }
                } else {
                    // During shutdown the record is dropped and no drain is scheduled.
                    return;
                }
            }
        } else {
            if (classBugs) {
                System.out.println("ClientDatabaseStatistics, not queued; queueSize: " + queue.size());
            }
            // A full queue drops this record but still goes on to schedule a drain of what is
            // queued.
            ++numNotQueued;
        }
        // The sender, drain timer and shutdown hook are set up once, by the first record made
        // after DaqUser.get() returns a user. Earlier records just wait in the queue.
        if (defaultUser == null) {
            defaultUser = DaqUser.get();
            if (defaultUser != null) {
                if (classBugs) {
                    System.out.println("ClientDatabaseStatistics, defaultUser: " + defaultUser);
                }
                emptyQueueEvent = new DeltaTimeEvent(Long.getLong("ClientDatabaseStatistics.emptyQueueEventTime"));
                emptyQueueEvent.addObserver(this);
                EngineShutdown.addObserver(this);
            }
        }
        if (classBugs) {
            System.out.println("ClientDatabaseStatistics" + "\n" + this + "\n" + queuedStackTrace);
        }
        if (!emptyingQueue) {
            if (defaultUser != null) {
                // Each new record adds itself as an observer of the shared immediate event; an
                // update to any of them drains the whole queue.
                nowEvent.addObserver(this);
            }
        }
    }

    public static String stackTrace(Throwable t) {
        StringBuilder stringBuilder = new StringBuilder();
        StackTraceElement[] stackTraceElements = t.getStackTrace();
        for (int i = 3; i < stackTraceElements.length; ++i) {
            // Prefers frames from gov.velvetro.controls classes, skipping UniversalServerImp and
            // DbServer. If none match, the second loop keeps every frame but those two. Frames
            // start at index 3, and each is followed by a newline and a tab.
            if ((stackTraceElements[i].getClassName().indexOf("gov.velvetro.controls") != -1)
                    && (stackTraceElements[i].getClassName().indexOf("UniversalServerImp") == -1)
                    && (stackTraceElements[i].getClassName().indexOf("DbServer") == -1)) {
                stringBuilder.append(stackTraceElements[i].toString() + '\n' + '\t');
            }
        }
        if (stringBuilder.length() == 0) {
            for (int i = 3; i < stackTraceElements.length; ++i) {
                if ((stackTraceElements[i].getClassName().indexOf("UniversalServerImp") == -1)
                        && (stackTraceElements[i].getClassName().indexOf("DbServer") == -1)) {
                    stringBuilder.append(stackTraceElements[i].toString() + '\n' + '\t');
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Queues database statistics for the executeQuery operation run. The
     * queued statistics are sent from an event.
     * 
     * @param millis
     *            the milliseconds value reported with the statistics.
     * @param queryString
     *            the SQL String which contains SQL operation that is being
     *            performed.
     */
    public static void executeQuerySendStats(long millis, String queryString) {
        ++numExecuteQuerySendStats;
        ++numSQLOperation1;
        // A null queryString throws here before anything is queued; the cast to int truncates
        // millis above Integer.MAX_VALUE.
        new ClientDatabaseStatistics((int) millis, TYPECODE_EXECUTE_QUERY, queryString.length(), queryString);
    }

    /**
     * Queues database statistics for the executeUpdate operation run. The
     * queued statistics are sent from an event.
     * 
     * @param millis
     *            the milliseconds value reported with the statistics.
     * @param sqlString
     *            the SQL String which contains SQL operation that is being
     *            performed.
     */
    public static void executeUpdateSendStats(long millis, String sqlString) {
        // numExecuteQuerySendStats counts all three kinds; the per-kind counts are
        // numSQLOperation1 to 3, matching type codes 1 to 3.
        ++numExecuteQuerySendStats;
        ++numSQLOperation2;
        new ClientDatabaseStatistics((int) millis, 2, sqlString.length(), sqlString);
    }

    /**
     * Queues database statistics for the execute operation run. The queued
     * statistics are sent from an event.
     * 
     * @param millis
     *            the milliseconds value reported with the statistics.
     * @param sqlString
     *            the SQL String which contains SQL operation that is being
     *            performed.
     */
    public static void executeSendStats(long millis, String sqlString) {
        ++numExecuteQuerySendStats;
        ++numSQLOperation3;
        new ClientDatabaseStatistics((int) millis, 3, sqlString.length(), sqlString);
    }

    @Override
    public String toString() {
        return "ClientDatabaseStatistics, ms: " + queuedMillis + ", " + queuedSQLString;
    }

    @Override
    public void update(DataEvent event, DataEvent updateEvent) {
        ClientDatabaseStatistics stats = null;
        if ((event == nowEvent) || (event == emptyQueueEvent)) {
            // Only one drain runs at a time; a later update returns at once and leaves the queue
            // to the running drain.
            if (emptyingQueue) {
                return;
            } else {
                ++numUpdateEmptyQueue;
                synchronized (queue) {
                    emptyingQueue = true;
                    ++numUpdateEmptyQueueSynch;
                }
                for (;;) {
                    // A shutdown stops the drain and leaves emptyingQueue set, so no later drain
                    // starts.
                    if (shuttingDown) {
                        return;
                    }
                    synchronized (queue) {
                        try {
                            if (!queue.isEmpty()) {
                                stats = queue.removeFirst();
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Sent outside the lock so records can still be queued during the send. A
                    // failed send loses that record and ends the drain until the next event.
                    try {
                        ++numUpdateEmptyQueueSend;
                        // The running send count is passed with each record.
                        defaultUser.sendDatabaseStatistics(1, stats.queuedTime,
                                stats.queuedMillis, stats.queuedOperationType, stats.queuedOriginalLength,
                                numUpdateEmptyQueueSend, 0, 0, 0, stats.queuedSQLString, stats.queuedStackTrace);
                    } catch (Exception e) {
                        System.out.println("ClientDatabaseStatistics, " + e);
                        e.printStackTrace();
                        ++numUpdateEmptyQueueException;
                        break;
                    }
                }
                emptyingQueue = false;
            }
        }
    }

    
    @Override
    public void engineShutdown(String reason) {
        shuttingDown = true;
    }

    /**
     * isClassBugs method implements the getClassBugs attribute.
     * 
     * @return a boolean indicating whether debug output is enabled.
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * setClassBugs method implements the setClassBugs attribute.
     * 
     * @param bugs
     *            indicating whether debug output is enabled.
     */
    public static void setClassBugs(boolean bugs) {
        classBugs = bugs;        
    }

    /**
     * Returns the non-zero counters of the ClientDatabaseStatistics.
     * 
     * @return a statistics string.
     */
    public static String reportStatistics() {
        ++numReportStatistics;
        StringBuilder buff = new StringBuilder();
        buff.append("\n" + "Client database statistics:");
        if (0 != numQueued) {
            buff.append("\n" + "\t" + "numQueued: " + numQueued);
        }
        if (0 != numNotQueued) {
            buff.append("\n" + "\t" + "numNotQueued: " + numNotQueued);
        }
        if (0 != numExecuteQuerySendStats) {
            buff.append("\n" + "\t" + "numExecuteQuerySendStats: " + numExecuteQuerySendStats);
        }
        if (0 != numUpdateEmptyQueue) {
            buff.append("\n" + "\t" + "numUpdateEmptyQueue: " + numUpdateEmptyQueue);
        }
        if (0 != numUpdateEmptyQueueSynch) {
            buff.append("\n" + "\t" + "numUpdateEmptyQueueSynch: " + numUpdateEmptyQueueSynch);
        }
        if (0 != numUpdateEmptyQueueSend) {
            buff.append("\n" + "\t" + "numUpdateEmptyQueueSend: " + numUpdateEmptyQueueSend);
        }
        if (0 != numUpdateEmptyQueueException) {
            buff.append("\n" + "\t" + "numUpdateEmptyQueueException: " + numUpdateEmptyQueueException);
        }
        if (0 != numSQLOperation1) {
            buff.append("\n" + "\t" + "numSQLOperation1: " + numSQLOperation1);
        }
        if (0 != numSQLOperation2) {
            buff.append("\n" + "\t" + "numSQLOperation2: " + numSQLOperation2);
        }
        if (0 != numSQLOperation3) {
            buff.append("\n" + "\t" + "numSQLOperation3: " + numSQLOperation3);
        }
        if (0 != numReportStatistics) {
            buff.append("\n" + "\t" + "numReportStatistics: " + numReportStatistics);
        }
        buff.append("\n");
        return buff.toString();
    }

}
