/*
 * Runs a data logger job. For DataLoggerAllRequest items, run() starts a block transfer on a new
 * thread; for other items it builds a DataLoggerFetchJob. It then blocks in the inherited finish()
 * until dispositionComplete signals. A cancel first waits for setup to finish, hands the cancel to
 * whichever of the transfer or fetch job exists, and then releases finish(). Static counters,
 * shared by all instances and updated without locking, record jobs, cancels and completions for
 * reportStatistics.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.DaqUserInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.datasource.DataLoggerFetchJob;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.DataLoggerAllRequest;
import gov.velvetro.controls.daq.items.PlotDataItem;

import java.io.Serializable;
import java.util.Date;

//////////////////////////////////////////////////////////////////////////////////////////////////

public class DataLoggerScheduler extends DataScheduler implements Serializable, Runnable {
    private static final long serialVersionUID = 1L;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Statistics
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static transient int numJobs = 0;
    /**
     * Counts cancels refused because another cancel was already pending.
     */
    private static transient int numCancelRejectedWaitSetup = 0;
    private static transient int numCancel = 0;
    private static transient int numDispositionComplete = 0;
    private static transient int numDispositionRepetitiveComplete = 0;
    /**
     * Counts calls to run().
     */
    private static transient int numProcess = 0;

    /**
     * Time of the last clearStatistics call; it stays null until that method is first called.
     */
    private static transient Date lastClearedStatistics = null;
    private static transient int numReportStatistics = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // /this
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static transient boolean classBugs = false;

    /**
     * run() sets at most one of these two fields, chosen by the item type; cancelDataCollection
     * uses whichever is non-null.
     */
    private transient DataLoggerFetchJob fetchJob = null;
    private transient DataLoggerTransfer xfer;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // /init
    ////////////////////////////////////////////////////////////////////////////////////////////

    public DataLoggerScheduler(final DaqUserInterface user, final DataLoggerSource source,
            final DataSource disposition, final PlotDataItem item, final DataEvent event, final DaqWho dw) {
        // The constructor only counts the job; the base class stores the DataLoggerSource, the
        // disposition, the PlotDataItem and the event.
        super(user, source, disposition, item, event, dw);

        ++numJobs;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // /from disposition
    ///////////////////////////////////////////////////////////////////////////////

    // DataScheduler
    public void dispositionComplete() {
        // Releases the finish() call that run() is blocked in. waitSignal is null once finish()
        // has cleared references, hence the check; any exception from signalling is only logged.
        ++numDispositionComplete;

        if (classBugs) {
            System.out.println(this + "disposition complete");
        }
        try {
            if (waitSignal != null) {
                waitSignal.signal();
            }
        } catch (Exception e) {
            System.out.println("dispositionComplete signal.signal() " + e);
        }
    }

    // DataScheduler
    public void dispositionRepetitiveComplete() {
        // Only counted and logged; a repetitive completion does not end the job.
        ++numDispositionRepetitiveComplete;
        if (classBugs) {
            System.out.println(this + "repetitive disposition complete");
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // /to source
    ///////////////////////////////////////////////////////////////////////////////

    // DataScheduler
    public boolean cancelDataCollection(final boolean anyStackError, final int err) {
        if (classBugs) {
            System.out.println(this + "cancelling");
        }

        // waitSetup blocks until finish() has signalled that setup is done, so the transfer or
        // fetch job already exists when it is cancelled. A second cancel while one is pending
        // returns false at once and is counted.
        if (!waitSetup()) {
            ++numCancelRejectedWaitSetup;
            return false;
        }

        ++numCancel;

        // and have the transfer class do the actual work
        if (xfer != null) {
            // The transfer takes precedence; if neither was created, nothing is cancelled here,
            // but finish() is still released below.
            xfer.cancelLoggerCollection(anyStackError, err);
        } else if (fetchJob != null) {
            fetchJob.cancelLoggerCollection(anyStackError, err);
        }

        if (classBugs) {
            System.out.println(this + "canceled");
        }

        // release finish()
        dispositionComplete();
        // Returning true makes the base class notify the source, disposition, item and event of
        // the cancel.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // /implement Runnable
    ///////////////////////////////////////////////////////////////////////////////

    public void run() {
        // The name uses the class-wide job count at the time run() starts, not a per-instance
        // number.
        Thread.currentThread().setName("DataLoggerScheduler_" + numJobs);

        if (classBugs) {
            System.out.println("in DataLoggerScheduler");
        }

        // construct new data logger jobs

        numProcess++;
        if (item instanceof DataLoggerAllRequest) {
            // data logger all requests use the block transfer, which runs on its own thread
            xfer = new DataLoggerTransfer(this);

            final Thread t = new Thread(xfer);
            t.start();
        } else {
            // Any other item gets a DataLoggerFetchJob built with this scheduler; no thread is
            // started for it here.
            fetchJob = new DataLoggerFetchJob(this);
        }

        if (classBugs) {
            System.out.println("putting thread to sleep");
        }
        // Blocks until dispositionComplete, called by the disposition or by a cancel, releases
        // waitSignal; the job is then torn down and this thread returns.
        finish();
        if (classBugs) {
            System.out.println(this + "done");
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // /toString
    ///////////////////////////////////////////////////////////////////////////////

    public String toString() {
        // The string carries no id, so log lines from concurrent jobs cannot be told apart by it.
        return "DataLoggerScheduler: ";
    }

    ///////////////////////////////////////////////////////////////////////////////
    // /class
    ///////////////////////////////////////////////////////////////////////////////

    public static void setClassBugs(final boolean setBugs) {
        classBugs = setBugs;
        bugs = setBugs; // also set global bugs variable
    }

    public static boolean isClassBugs() {
        return (classBugs);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // /class statistics
    ///////////////////////////////////////////////////////////////////////////////

    public static String reportStatistics() {
        // Only non-zero counters are listed, one per CRLF-terminated line; numReportStatistics is
        // incremented first, so it is always listed.
        ++numReportStatistics;

        final StringBuffer s = new StringBuffer();

        s.append("\r\nDataLoggerScheduler statistics:");

        if (numJobs != 0) {
            s.append("\r\n\tnumJobs: " + numJobs);
        }
        if (numCancelRejectedWaitSetup != 0) {
            s.append("\r\n\tnumCancelRejectedWaitSetup: " + numCancelRejectedWaitSetup);
        }
        if (numCancel != 0) {
            s.append("\r\n\tnumCancel: " + numCancel);
        }
        if (numDispositionComplete != 0) {
            s.append("\r\n\tnumDispositionComplete: " + numDispositionComplete);
        }
        if (numDispositionRepetitiveComplete != 0) {
            s.append("\r\n\tnumDispositionRepetitiveComplete: " + numDispositionRepetitiveComplete);
        }
        if (numProcess != 0) {
            s.append("\r\n\tnumProcess: " + numProcess);
        }

        if (lastClearedStatistics != null) {
            s.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if (numReportStatistics != 0) {
            s.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }

        s.append("\r\n");

        return (s.toString());
    }

    public static void clearStatistics() {
        // Resets every counter except numReportStatistics and records the time of the reset.
        lastClearedStatistics = new Date();

        numJobs = 0;
        numCancelRejectedWaitSetup = 0;
        numCancel = 0;
        numDispositionComplete = 0;
        numDispositionRepetitiveComplete = 0;
        numProcess = 0;
    }
}

//////////////////////////////////////////////////////////////////////////////////////////////////
