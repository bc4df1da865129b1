/*
 * Records how long each SQL call took and forwards the records through the default DaqUser. Each
 * constructor call captures the elapsed milliseconds, an operation code, the original SQL length,
 * the SQL text cut to fit a shared size budget, and a filtered stack trace, then appends itself to
 * one static queue bounded by a system property. The first call that finds a DaqUser also
 * registers a periodic DeltaTimeEvent and a shutdown observer. Each call with a DaqUser then joins
 * the one-shot immediate event, whose update drains the queue from the front. Static counters
 * track every stage and are summarized by reportStatistics.
 */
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

public class ClientDatabaseStatistics implements DataEventObserver, ShutdownObserver {
    /**
     * Boolean.getBoolean is true only when the named system property equals "true", ignoring case;
     * any other value or an absent property leaves tracing off.
     */
    private static boolean classBugs = Boolean.getBoolean("ClientDatabaseStatistics.classBugs");

    public static final int TYPECODE_EXECUTE_QUERY = 1;

    /**
     * Shared by all instances: constructors append to the tail under its lock, and update removes
     * from the head under the same lock.
     */
    private static Deque<ClientDatabaseStatistics> queue = new LinkedList<>();

    /**
     * Static counters with no lock of their own; reportStatistics prints only those that are
     * non-zero.
     */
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

    /**
     * Set while update drains the queue, so that an event arriving during a drain returns at once
     * instead of starting a second loop.
     */
    private static boolean emptyingQueue = false;
    private static DeltaTimeEvent emptyQueueEvent = null;
    /**
     * One shared one-shot event; each constructor that finds a DaqUser adds this instance as an
     * observer to trigger a drain soon after queuing.
     */
    private static final OnceImmediateEvent nowEvent =  new OnceImmediateEvent();


    final int queuedMillis;
    final long queuedTime;
    final int queuedOperationType;
    final int queuedOriginalLength;
    final String queuedSQLString;
    final String queuedStackTrace;


    public ClientDatabaseStatistics (int millis, int operationType, int originalLength, String sqlString) {
        queuedMillis = millis;
        queuedTime = System.currentTimeMillis();
        queuedOperationType = operationType;
        queuedOriginalLength = originalLength;

        // Character budget shared by the stack trace and the SQL text. With a 950-character trace
        // it drops to 7000, and an 8000-character statement is stored as its first 6999
        // characters.
        int maxLength = 7950;

        // The Throwable is never thrown; it only captures the current call stack for stackTrace.
        Throwable traceThrowable = new Throwable("panicStackTrace");
        queuedStackTrace = stackTrace(traceThrowable);
        if (queuedStackTrace != null) {
            maxLength -= queuedStackTrace.length();
        }

        // The test uses originalLength as passed in, which the three static senders set to
        // sqlString.length().
        if (originalLength <= maxLength) {
            queuedSQLString = sqlString;
        } else {
            queuedSQLString = sqlString.substring(0, maxLength - 1);
        }

        // Once the queue holds maxQueue entries, a new entry is only counted in numNotQueued and
        // is not sent.
        if (queue.size() < Long.getLong("ClientDatabaseStatistics.maxQueue")) {
            synchronized (queue) {
                //----------------------------------------
                // in case we are shutting down...
                //----------------------------------------
                if (shuttingDown) {
                    return;
                }

                ++numQueued;
                queue.add(this);
                if (classBugs) System.out.println("ClientDatabaseStatistics, queued; queueSize: " + queue.size());
            }

        } else {
            //----------------------------------------
            // no space left in the queue for this entry
            //----------------------------------------
            if (classBugs) System.out.println("ClientDatabaseStatistics, not queued; queueSize: " + queue.size());

            ++numNotQueued;
        }

        //----------------------------------------
        // if we are not set up yet, set up
        //----------------------------------------
        if (defaultUser == null) {
            defaultUser = DaqUser.get();
            if (defaultUser != null) {
                if (classBugs) System.out.println("ClientDatabaseStatistics, defaultUser: " + defaultUser);

                emptyQueueEvent = new DeltaTimeEvent(Long.getLong("ClientDatabaseStatistics.emptyQueueEventTime"));
                emptyQueueEvent.addObserver(this);
                EngineShutdown.addObserver(this);
            }
        }

        if (classBugs) System.out.println("ClientDatabaseStatistics\n" + this + "\n" + queuedStackTrace);

        // With no DaqUser yet, the entry just waits in the queue for a later trigger.
        if (!emptyingQueue && defaultUser != null) {
            nowEvent.addObserver(this);
        }
    }

    /**
        Formats the relevant part of the stack trace of a Throwable.
        @param throwable The Throwable whose stack trace is formatted.
    */
    public static String stackTrace (Throwable throwable) {
        // Keeps frames whose class name contains "gov.velvetro.controls" but contains neither
        // "UniversalServerImp" nor "DbServer". These are substring matches. Each kept frame is
        // followed by "\n\t". If no frame passes, a second pass drops only the package test. The
        // result can still be empty.
        StringBuilder stack = new StringBuilder();
        // Only the frames from index 3 onward are examined, so a trace of three or fewer frames
        // yields an empty string.
        StackTraceElement[] stackTrace =  throwable.getStackTrace();

        //----------------------------------------
        // skip the first three elements of the stack trace,
        // they belong to the statistics calls themselves
        //----------------------------------------
        for (int i = 3; i < stackTrace.length; i++) {
            if (stackTrace[i].getClassName().indexOf("gov.velvetro.controls") != -1
                && stackTrace[i].getClassName().indexOf("UniversalServerImp") == -1
                && stackTrace[i].getClassName().indexOf("DbServer") == -1) {

                stack.append(stackTrace[i].toString() + "\n\t");
            }
        }

        //----------------------------------------
        // okay, if there is nothing to show, use all the stack trace
        //----------------------------------------
        if (stack.length() == 0) {
            for (int i = 3; i < stackTrace.length; i++) {
                if (stackTrace[i].getClassName().indexOf("UniversalServerImp") == -1
                    && stackTrace[i].getClassName().indexOf("DbServer") == -1) {

                    stack.append(stackTrace[i].toString() + "\n\t");
                }
            }
        }

        return stack.toString();
    }

    /**
     * The three senders share numExecuteQuerySendStats and differ in their own counter and the
     * operation code they pass (1, 2 or 3). Only 1 has a named constant. The long millis is
     * narrowed to int by the cast.
     */
    public static void executeQuerySendStats (long millis, String sqlString) {
        ++numExecuteQuerySendStats;
        ++numSQLOperation1;

        new ClientDatabaseStatistics((int) millis, ClientDatabaseStatistics.TYPECODE_EXECUTE_QUERY, sqlString.length(), sqlString);
    }

    public static void executeUpdateSendStats (long millis, String sqlString) {
        ++numExecuteQuerySendStats;
        ++numSQLOperation2;

        new ClientDatabaseStatistics((int) millis, 2, sqlString.length(), sqlString);
    }

    public static void executeSendStats (long millis, String sqlString) {
        ++numExecuteQuerySendStats;
        ++numSQLOperation3;

        new ClientDatabaseStatistics((int) millis, 3, sqlString.length(), sqlString);
    }

    @Override
    public String toString () {
        return "ClientDatabaseStatistics, ms: " + queuedMillis + ", " +queuedSQLString;
    }

    /**
     * Only identity with nowEvent or emptyQueueEvent counts; de2 is not read.
     */
    public void update (DataEvent de1, DataEvent de2) {
        //----------------------------------------
        // it can be either the immediate event
        // or the periodic empty-queue event
        //----------------------------------------
        if ((de1 == nowEvent || de1 == emptyQueueEvent)) {
            //----------------------------------------
            // if we are currently emptying the queue, assume
            // that we will get everything
            //----------------------------------------
            if (emptyingQueue) {
                return;
            }

            ++numUpdateEmptyQueue;
            synchronized (queue) {
                //----------------------------------------
                // mark that we are emptying the queue
                //----------------------------------------
                emptyingQueue = true;
                ++numUpdateEmptyQueueSynch;

            }

            ClientDatabaseStatistics p = null;
            // Each pass removes at most one entry under the lock and sends it outside the lock.
            // Constructors can therefore keep appending while a send is in progress, and those
            // entries are picked up in the same drain.
            while (true) {
                //----------------------------------------
                // in case we are shutting down...
                //----------------------------------------
                if (shuttingDown) {
                    return;
                }

                //----------------------------------------
                // if there is work, remove first item and process
                //----------------------------------------
                p = null;
                synchronized (queue) {
                    try {
                        // The isEmpty check means removeFirst is only reached with at least one
                        // entry, so an empty queue ends the loop through the else branch below.
                        if (!queue.isEmpty()) {
                            p = queue.removeFirst();   
                        }
                    } catch (Exception e) {
                        e.printStackTrace ();
                        break;
                    }
                }

                //----------------------------------------
                // if we have work, send it off;
                // stop on the first failure
                //----------------------------------------
                if (p != null) {
                    try {
                        ++numUpdateEmptyQueueSend;
                        // numUpdateEmptyQueueSend is passed after its increment, so the sends of
                        // this process are numbered 1, 2, 3, and so on. An entry whose send throws
                        // has already been removed and is dropped, while later entries wait for
                        // the next trigger.
                        defaultUser.sendDatabaseStatistics(
                            1,
                            p.queuedTime,
                            p.queuedMillis,
                            p.queuedOperationType,
                            p.queuedOriginalLength,
                            numUpdateEmptyQueueSend,
                            0,
                            0,
                            0,
                            p.queuedSQLString,
                            p.queuedStackTrace
                        );

                    } catch (Exception e) {
                        System.out.println("ClientDatabaseStatistics, " + e);
                        e.printStackTrace ();
            
                        ++numUpdateEmptyQueueException;
                        break;
                    }
                } else {
                    break;
                }
            }

            //----------------------------------------
            // we are now NOT emptying the queue,
            // so it is safe for the next set to go through
            //----------------------------------------
            emptyingQueue = false;

        //------------------------
        // not one of our events; ignore it
        //--------------------------
        } else {
            return;
        }
    }

    /**
     * Stops new entries from being queued and ends any drain loop at its next pass; the entries
     * still queued are not sent.
     */
    public void engineShutdown (String why) {
        shuttingDown = true;
    }

    public static boolean isClassBugs () {
        return classBugs;
    }

    public static void setClassBugs (boolean q) {
        classBugs = q;
    }

    /**
     * numReportStatistics is incremented before the checks, so every report contains at least that
     * line.
     */
    public static String reportStatistics () {
        ++numReportStatistics;

        StringBuilder b = new StringBuilder();
        b.append("\nClient database statistics:");

        if (numQueued != 0) b.append("\n\tnumQueued: " + numQueued);
        if (numNotQueued != 0) b.append("\n\tnumNotQueued: " + numNotQueued);
        if (numExecuteQuerySendStats != 0) b.append("\n\tnumExecuteQuerySendStats: " + numExecuteQuerySendStats);

        if (numUpdateEmptyQueue != 0) b.append("\n\tnumUpdateEmptyQueue: " + numUpdateEmptyQueue);
        if (numUpdateEmptyQueueSynch != 0) b.append("\n\tnumUpdateEmptyQueueSynch: " + numUpdateEmptyQueueSynch);
        if (numUpdateEmptyQueueSend != 0) b.append("\n\tnumUpdateEmptyQueueSend: " + numUpdateEmptyQueueSend);
        if (numUpdateEmptyQueueException != 0) b.append("\n\tnumUpdateEmptyQueueException: " + numUpdateEmptyQueueException);

        if (numSQLOperation1 != 0) b.append("\n\tnumSQLOperation1: " + numSQLOperation1);
        if (numSQLOperation2 != 0) b.append("\n\tnumSQLOperation2: " + numSQLOperation2);
        if (numSQLOperation3 != 0) b.append("\n\tnumSQLOperation3: " + numSQLOperation3);

        if (numReportStatistics != 0) b.append("\n\tnumReportStatistics: " + numReportStatistics);

        b.append("\n");
        return b.toString();
    }
}
