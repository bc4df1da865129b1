/*
 * Routes client-logged values for one data logger either to a local DataLoggerDisposition or into
 * a remote DaqJob pipeline. The constructor picks the mode by comparing the local logger's name
 * with the requested one, trimmed and case-insensitive. In remote mode, the first
 * logClientReadingSettingData() call builds a static source, a "Stats" destination, a
 * ClientLoggingItem, an event, a control and a DaqJob, plus a periodic timer whose update()
 * flushes the item; later calls only queue values. These static objects are shared by every remote
 * instance, so one job serves them all, while each local instance keeps its own logger reference.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

public class DataLoggerClientLoggingDisposition extends DataLoggerSource implements Serializable, DataEventObserver
{
    //	Client logging for a data logger.  Local loggers are written directly; for remote
    //	loggers the data is queued through one shared DaqJob with its own ClientLoggingItem.

    private static final long serialVersionUID = 1L;

    /**
     * When true, the constructor and local logging trace to standard output; shared by all
     * instances.
     */
    private static transient boolean classBugs = false;

    // Number of times reportStatistics() has been used.
    static private transient int numReportStatistics = 0;

    // Statistics.
    static private transient int numLogClientReadingSetting = 0;
    static private transient int numLogClientDataNotFound = 0;
    static private transient int numLogClientReadingSettingArray = 0;
    static private transient int numLogClientReadingSettingArrayElement = 0;

    /**
     * Describes the most recently constructed instance's name and mode; each constructor
     * overwrites it and reportStatistics() shows it.
     */
    static private transient String lastLocalClientDisposition = null;

    /**
     * numLogClientStats counts remote setup attempts, and numLogClientStatsFlush counts flushes
     * triggered by the timer.
     */
    static private transient int numLogClientStats = 0;
    static private transient int numLogClientStatsFlush = 0;

    // Last time statistics were cleared or reset.
    static private Date lastClearedStatistics = null;

    /**
     * Set once in the constructor; it decides which branch every logging and flush call takes.
     */
    private transient boolean isLocalClientLogging = false;
    /**
     * Stays null in remote mode, so the methods that delegate to it are meant for local instances.
     */
    private transient DataLoggerDisposition localClientLogger = null;

    // The remote client logging disposition has its own DaqJob.
    private static transient DaqUser user = null;
    /**
     * These shared objects are built together by the first remote logging call and then kept; a
     * failed setup clears item and flushWake so that the next call rebuilds them.
     */
    private static transient DataSource from = null;
    private static transient ClientLoggingDisposition to = null;
    private static transient ClientLoggingItem item = null;
    private static transient DataEvent event = null;
    private static transient DaqJobControl control = null;
    private static transient DaqJob job = null;

    // Periodic flush timer.
    private static transient DeltaTimeEvent flushWake = null;

    public DataLoggerClientLoggingDisposition(String dataLogger) throws AcnetException
    {
        super(dataLogger);

        if (classBugs)
            System.out.println("DataLoggerClientLoggingDisposition, "+dataLogger+", local: "+DataLoggerDisposition.getLocalLogger(dataLogger));

        // An exact match after trimming and upper-casing selects local mode, so " dla" matches
        // "DLA"; a null or differently named result selects remote mode.
        var testLocal = DataLoggerDisposition.getLocalLogger(dataLogger);

        if (testLocal != null  && testLocal.getName().trim().toUpperCase().equals(dataLogger.trim().toUpperCase()))
        {
            localClientLogger = testLocal;
            isLocalClientLogging = true;
        }
        else
        {
            // DAQ user specific for client logging.
            if (user == null)
                user = DaqWho.getEngineDaqUser("ClientLogging");

            // The engine DAQ user is fetched only once, by the first remote instance, and is
            // reused by the shared job.
            isLocalClientLogging = false;
        }

        lastLocalClientDisposition = "name: "+dataLogger+", isLocalClientLogging: "+isLocalClientLogging;
    }

    /** Log a DataLogger reading to a client logging collection.
     * @param loggerName Name of data logger.
     * @param loggerId Corresponding dataLogger id.
     * @param time Time for this record.
     * @param value Reading, deltaTime etc.
     * @return True for a request successfully logged locally, false if remote. */
    public boolean logClientReadingSettingData(String loggerName, int loggerId, Date time, double value)
    {
        if (isLocalClientLogging)
        {
            var ss = localClientLogger.logClientReadingSettingData(loggerName, loggerId, time, value);

            if (classBugs)
                System.out.println("logClientReadingSettingData, local: "+loggerName+", status: "+ss);

            // A zero status from the local logger means success; any other value returns false.
            if (ss == 0)
                return true;
            else return false;
        }
        else
        {
            // Create ClientLoggingItem if not yet.
            if (this.flushWake == null)
                try
            {
                // flushWake is static, so this setup runs once for all remote instances, even
                // though it is reached through this.
                numLogClientStats++;

                // Only the instance that runs the setup is registered as the timer's observer, so
                // its update() does every later flush, whichever instance queued the data.
                this.flushWake = new DeltaTimeEvent(200*150, false);
                this.flushWake.addObserver(this);

                from = new ClientLoggingSource();

                to = new ClientLoggingDisposition("Stats");

                item = new ClientLoggingItem(false, to);

                event = new DefaultDataEvent();

                control = new DaqJobControl();

                // Just the first.
                item.queue(loggerName, time, value);

                // The job is built around an item that already holds the first value.
                job = new DaqJob(from, to, item, event, user, control);

                job.start();
            }
            catch (Exception e)
            {
                // On any setup failure the observer is removed and flushWake and item are cleared,
                // so the next remote call runs the whole setup again.
                e.printStackTrace();

                // Allow a later remote log to set everything up again.
                if (this.flushWake != null)
                    this.flushWake.deleteObserver(this);
                this.flushWake = null;
                item = null;
            }
            else
            {
                // Later values are only queued on the shared item; update() flushes it on each
                // timer tick.
                item.queue(loggerName, time, value);
            }
            // Remote mode always returns false, even when queueing succeeds, so a true result
            // means the value was logged locally.
            return false;
        }
    }

    public void update(DataEvent toWho, DataEvent msg)
    {
        // Events from any other source are ignored, and the null check on item covers a setup that
        // failed.
        if (toWho == flushWake)
        {
            try
            {
                if (item != null)
                {
                    numLogClientStatsFlush++;

                    item.flush();
                }
            }
            catch (Exception e)
            {
                // A failed flush is printed and swallowed, so it does not propagate out of the
                // event callback.
                e.printStackTrace();
            }
        }
    }

    /** Flush and purge the local client logging records.
     */
    public void flushPurgeClientLoggingRecords(String exitIfLocalEmpty)
    {
        // Does nothing for remote instances, whose data is flushed through update() instead.
        if (isLocalClientLogging)
            localClientLogger.flushPurgeClientLoggingRecords(exitIfLocalEmpty);
    }

    public int numQueuedWrites()
    {
        // Valid only for local instances, because localClientLogger is null in remote mode.
        return localClientLogger.numQueuedWrites();
    }

    public DataLoggerDisposition getLocalClientLogger()
    {
        return localClientLogger;
    }

    public boolean isLocalClientLogging()
    {
        return isLocalClientLogging;
    }

    public String toString()
    {
        return "DataLoggerClientLoggingDisposition "+getName()+", localClientLogger: "+localClientLogger;
    }

    public static void setClassBugs(boolean newClassBugs)
    {
        classBugs = newClassBugs;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    /** Dump some statistics.
     *  @return A formatted string that summarizes the statistics.
     */
    public static String reportStatistics()
    {
        StringBuffer sb = new StringBuffer();

        // Incremented before the text is built, and each counter line appears only when it is
        // non-zero.
        numReportStatistics++;

        sb.append("\r\n"+"DataLoggerClientLoggingDisposition statistics:");

        if (numLogClientReadingSetting != 0)
            sb.append("\r\n\t"+"numLogClientReadingSetting: "+numLogClientReadingSetting);

        if (numLogClientDataNotFound != 0)
            sb.append("\r\n\t"+"numLogClientDataNotFound: "+numLogClientDataNotFound);

        if (numLogClientReadingSettingArray != 0)
            sb.append("\r\n\t"+"numLogClientReadingSettingArray: "+numLogClientReadingSettingArray);

        if (numLogClientReadingSettingArrayElement != 0)
            sb.append("\r\n\t"+"numLogClientReadingSettingArrayElement: "+numLogClientReadingSettingArrayElement);

        if (lastLocalClientDisposition != null)
            sb.append("\r\n\t"+"lastLocalClientDisposition: "+lastLocalClientDisposition);

        if (numLogClientStats != 0)
            sb.append("\r\n\t"+"numLogClientStats: "+numLogClientStats);

        if (numLogClientStatsFlush != 0)
            sb.append("\r\n\t"+"numLogClientStatsFlush: "+numLogClientStatsFlush);

        if (lastClearedStatistics != null)
            sb.append("\r\n\t"+"lastClearedStatistics: "+lastClearedStatistics);

        if (numReportStatistics != 0)
            sb.append("\r\n\t"+"numReportStatistics: "+numReportStatistics);

        sb.append("\r\n");

        return sb.toString();
    }

    /** Clear all associated statistics. */
    public static void clearStatistics()
    {
        // Resets the counters, but not lastLocalClientDisposition or numReportStatistics.
        lastClearedStatistics = new Date();

        numLogClientReadingSetting = 0;
        numLogClientDataNotFound = 0;
        numLogClientReadingSettingArray = 0;
        numLogClientReadingSettingArrayElement = 0;

        numLogClientStats = 0;
        numLogClientStatsFlush = 0;
    }
}
