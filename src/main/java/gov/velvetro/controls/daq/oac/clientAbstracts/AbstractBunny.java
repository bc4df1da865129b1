/*
 * Ties a data-acquisition server to an open-access client device whose name comes from the
 * concrete subclass. After the first configuration download, it looks up three entries of that
 * device and hangs an observer on the control entry. It then starts or stops a server from the
 * acnet package's BunnyLauncher so that it matches status.isOn(). While the server runs, every job
 * creation and termination writes the current job count into the reading entry. Stopping writes 0
 * there. Static counters record the lifecycle callbacks, and reportStatistics and dumpPools format
 * them as text.
 */
package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.ClientDataObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.dmq.impl.DaqServer;
import gov.velvetro.controls.service.dmq.impl.JobListener;
import gov.velvetro.controls.service.dmq.impl.acnet.BunnyLauncher;
import gov.velvetro.controls.tools.webtools.JMXWebService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractBunny extends OpenAccessClientStub {
    private static final Logger  log        = Logger.getLogger(AbstractBunny.class.getName());

    private static final String  VERSION    = "1.4";
    private static final int     JMS_WS_PORT  = 31600;

    /**
     * Each constructor call overwrites this, so it holds the most recently built object; dumpPools
     * reads it to list repository entries.
     */
    private static AbstractBunny instance;

    static boolean               classBugs;
    /**
     * Call counters shared by every instance of this class and its subclasses; reportStatistics
     * prints them.
     */
    static int                   numReportStatistics;
    static int                   numStub;
    static int                   numDownloadComplete;
    static int                   numActivation;
    static int                   numTermination;

    private final ClientDataObserver statusObserver = new StatusObserver();

    private final JobListener    jobListener = new JobListenerImpl();

    /**
     * getClass() gives the runtime subclass, so a subclass named Foo yields "FOO" here and "G:FOO"
     * as the device name.
     */
    private final String         oacName = getClass().getSimpleName().toUpperCase();

    private final String         deviceName = "G:" + oacName;

    /**
     * Null unless the object was built with mbean set to true.
     */
    private final JMXWebService jmxWs;
    /**
     * Non-null exactly while a server is running; isRunning, start and stop all test this field.
     */
    private DaqServer            daqServer;

    private OpenAccessClientData reading;
    private OpenAccessClientData status;
    private OpenAccessClientData control;

    /**
     * Set on the first clientDownloadComplete whether or not it succeeds, so later downloads
     * neither fetch the entries again nor add a second observer.
     */
    private boolean              complete;

    protected AbstractBunny(final OpenAccessClient oac) {
        this(oac, false);
    }

    protected AbstractBunny(final OpenAccessClient oac, final boolean mbean) {
        super(oac);

        instance = this;

        if (mbean) {
            jmxWs = new JMXWebService(AbstractBunny.JMS_WS_PORT);
        }
        else {
            jmxWs = null;
        }

        AbstractBunny.numStub++;
    }

    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }

    @Override
    public void clientDownloadComplete(final boolean newConfiguration) {
        AbstractBunny.numDownloadComplete++;

        if (complete) {
            return;
        }

        try {
            final OpenAccessClientDataRepository repository = getClientRepository();

            // Reading receives the job count, status is read and set by statusChanged, and control
            // carries the user settings.
            reading = repository.getClientData(deviceName, 12);
            status = repository.getClientData(deviceName, 4);
            control = repository.getClientData(deviceName, 3);

            // The observer goes on control, not status: each user setting on control makes
            // statusChanged read status.isOn() again.
            control.addObserver(statusObserver);

            log.info("Initialization completed: " + this);
        }
        catch (final Exception e) {
            log.log(Level.SEVERE, this + " initialization failed", e);
            // If the failure came before status was assigned, there is nothing to compare against,
            // so the server is not started.
            if (status == null) {
                return;
            }
        }
        finally {
            // In finally so that a failed initialization also counts as done.
            complete = true;
        }

        // Brings the server in line with the status already present at startup.
        statusChanged();
    }

    @Override
    public void clientActivation() {
        AbstractBunny.numActivation++;
    }

    @Override
    public void clientTermination() {
        AbstractBunny.numTermination++;

        // stop does nothing when no server is running, so repeated terminations are harmless.
        stop();
    }

    private boolean isRunning() {
        return daqServer != null;
    }

    /**
     * Compares the requested state with the actual one and acts only when they differ. For
     * example, when the status is on and nothing is running, it calls start.
     */
    private synchronized void statusChanged() {
        final boolean isOn = status.isOn();

        if (isOn == isRunning()) {
            return;
        }

        if (isOn) {
            try {
                start();
            }
            catch (final Exception e) {
                log.log(Level.SEVERE, "Cannot start " + this, e);
            }
        }
        else {
            stop();
        }

        // The requested state could not be reached: report it in the status
        if (isOn != isRunning()) {
            // Example: status is on, BunnyLauncher.start throws, and daqServer stays null, so the
            // status is set to 2.
            status.setStatus(isOn ? 2 : 1);
        }
    }

    /**
     * The listener is registered right after launch so that job events update the reading; a JMX
     * start failure is only logged and the server keeps running.
     */
    private synchronized void start() throws Exception {
        if (daqServer != null) {
            log.warning(this + " is already running");
            return;
        }

        daqServer = BunnyLauncher.start();
        daqServer.addJobListener(jobListener);

        if (jmxWs != null) {
            try {
                jmxWs.start(true);
            }
            catch (final Exception e) {
                log.log(Level.WARNING, "Cannot start JMX web service", e);
            }
        }

        // Publishes the starting job count.
        reportJobCount();

        log.info("Started " + this);
    }

    private synchronized void stop() {
        if (daqServer == null) {
            return;
        }

        try {
            daqServer.removeJobListener(jobListener);
            daqServer.dispose();

            if (jmxWs != null) {
                jmxWs.stop();
            }

            log.info("Stopped " + this);
        }
        catch (final Exception e2) {
            log.throwing(getClass().getName(), "clientTermination", e2);
        }
        finally {
            // Cleared in finally so that even a failed dispose leaves the object not running, and
            // the reading then shows 0.
            daqServer = null;
            reportJobCount();
        }
    }

    /**
     * Writes the server's job count, or 0 when stopped, into the reading entry. It is called from
     * start, stop and both job listener callbacks.
     */
    private void reportJobCount() {
        final OpenAccessClientReadingSettingData readingC = (OpenAccessClientReadingSettingData) reading;

        // Reading stays null until clientDownloadComplete has fetched it.
        if (readingC == null) {
            return;
        }

        try {
            // The field is read once, so the null test and getJobCount use the same reference even
            // if stop clears the field meanwhile.
            final DaqServer d = daqServer;

            readingC.putScaled(d != null ? d.getJobCount() : 0);
        }
        catch (final Throwable e) {
            log.log(Level.WARNING, "Cannot report job count", e);
        }
    }

    @Override
    public String clientStatistics() {
        return reportStatistics();
    }

    @Override
    public String toString() {
        // For a subclass named Foo this gives "FOO OAC/1.4".
        return oacName + " OAC/" + AbstractBunny.VERSION;
    }

    /**
     * The output depends on stats (the counter report), entries (the repository listing of the
     * latest instance, with detail passed to all three detail flags) and detail; parts are
     * separated by CRLF.
     */
    @SuppressWarnings("unused")
    public static String dumpPools(final boolean clear, final boolean A, final boolean B, final boolean C, final boolean entries,
            final boolean stats, final boolean short_, final boolean detail) {
        final StringBuilder builder = new StringBuilder();

        builder.append("OpenAccessClient BUNNY[entries][details][stats]:");

        if (stats) {
            builder.append("\r\n");
            builder.append(reportStatistics());
        }

        if (entries) {
            if (instance != null) {
                builder.append("\r\n");
                builder.append(instance.getClientRepository().listEntries(true, detail, detail, detail));
            }
        }

        builder.append("\r\n");

        return builder.toString();
    }

    /**
     * The counter is raised first, so this call is included. Counters still at zero are left out:
     * after one construction and one call, only numStub: 1 and numReportStatistics: 1 appear.
     */
    public static String reportStatistics() {
        AbstractBunny.numReportStatistics++;

        final StringBuilder builder = new StringBuilder();

        builder.append("\r\nOpenAccessClientStub BUNNY:");

        if (AbstractBunny.numStub != 0) {
            builder.append("\r\n\tnumStub: ");
            builder.append(AbstractBunny.numStub);
        }

        if (AbstractBunny.numDownloadComplete != 0) {
            builder.append("\r\n\tnumDownloadComplete: ");
            builder.append(AbstractBunny.numDownloadComplete);
        }

        if (AbstractBunny.numActivation != 0) {
            builder.append("\r\n\tnumActivation: ");
            builder.append(AbstractBunny.numActivation);
        }

        if (AbstractBunny.numTermination != 0) {
            builder.append("\r\n\tnumTermination: ");
            builder.append(AbstractBunny.numTermination);
        }

        if (AbstractBunny.numReportStatistics != 0) {
            builder.append("\r\n\tnumReportStatistics: ");
            builder.append(AbstractBunny.numReportStatistics);
        }

        return builder.toString();
    }

    /**
     * Runs after each user setting on the control entry and re-evaluates the running state; the
     * setting data itself is ignored.
     */
    private class StatusObserver implements AfterUserSettingObserver {
        @Override
        public int afterUserSettingData(final OpenAccessClientData data, final WhatDaq whatDaq, final int offset, final int length,
                final byte[] setting, final Date changeTime) {
            statusChanged();

            return 0;
        }
    }

    /**
     * Republishes the job count whenever the server creates or ends a job.
     */
    private class JobListenerImpl implements JobListener {
        @Override
        public void jobCreated(final Job job) {
            reportJobCount();
        }

        @Override
        public void jobTerminated(final Job job) {
            reportJobCount();
        }
    }
}
