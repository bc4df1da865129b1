/*
 * Keeps a data-acquisition server launched through the dpm package's BunnyLauncher in step with an
 * open-access client device named after the concrete subclass. The first configuration download
 * fetches that device's reading, status and control entries and attaches an observer to control.
 * From then on, statusChanged starts or stops the server to follow status.isOn(). The running
 * server's job events push the current job count into the reading entry, and stopping pushes 0.
 * Per-class static counters track lifecycle callbacks for reportStatistics and dumpPools.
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
import gov.velvetro.controls.service.dmq.impl.dpm.BunnyLauncher;
import gov.velvetro.controls.tools.webtools.JMXWebService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractBunnyDPM extends OpenAccessClientStub {
    private static final Logger  log        = Logger.getLogger(AbstractBunnyDPM.class.getName());

    private static final String  VERSION    = "1.4";
    private static final int     JMS_WS_PORT  = 31600;

    /**
     * Replaced by every constructor call; dumpPools uses the newest object's repository.
     */
    private static AbstractBunnyDPM instance;

    static boolean               classBugs;
    /**
     * Counters shared across all instances of this class and its subclasses, formatted by
     * reportStatistics.
     */
    static int                   numReportStatistics;
    static int                   numStub;
    static int                   numDownloadComplete;
    static int                   numActivation;
    static int                   numTermination;

    private final ClientDataObserver statusObserver = new StatusObserver();

    private final JobListener    jobListener = new JobListenerImpl();

    /**
     * Taken from the runtime subclass: a subclass named Foo gives "FOO" and the device "G:FOO".
     */
    private final String         oacName = getClass().getSimpleName().toUpperCase();

    private final String         deviceName = "G:" + oacName;

    /**
     * Present only when constructed with mbean true; start and stop check for null.
     */
    private final JMXWebService jmxWs;
    /**
     * Non-null only while a server runs; this is the whole running state.
     */
    private DaqServer            daqServer;

    private OpenAccessClientData reading;
    private OpenAccessClientData status;
    private OpenAccessClientData control;

    /**
     * Marked on the first clientDownloadComplete, even a failed one, so the entries are looked up
     * and the observer attached at most once.
     */
    private boolean              complete;

    protected AbstractBunnyDPM(final OpenAccessClient oac) {
        this(oac, false);
    }

    protected AbstractBunnyDPM(final OpenAccessClient oac, final boolean mbean) {
        super(oac);

        instance = this;

        if (mbean) {
            jmxWs = new JMXWebService(AbstractBunnyDPM.JMS_WS_PORT);
        }
        else {
            jmxWs = null;
        }

        AbstractBunnyDPM.numStub++;
    }

    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }

    @Override
    public void clientDownloadComplete(final boolean newConfiguration) {
        AbstractBunnyDPM.numDownloadComplete++;

        if (complete) {
            return;
        }

        try {
            final OpenAccessClientDataRepository repository = getClientRepository();

            // The reading gets the job count, the status drives and records the running state, and
            // the control receives user settings.
            reading = repository.getClientData(deviceName, 12);
            status = repository.getClientData(deviceName, 4);
            control = repository.getClientData(deviceName, 3);

            // The observer is placed on control, and each setting there makes statusChanged
            // re-read the status entry.
            control.addObserver(statusObserver);

            log.info("Initialization completed: " + this);
        }
        catch (final Exception e) {
            log.log(Level.SEVERE, this + " initialization failed", e);
            // Without a status entry statusChanged cannot run, so a failure before that lookup
            // ends here.
            if (status == null) {
                return;
            }
        }
        finally {
            // Kept in finally so a failed attempt is not retried on the next download.
            complete = true;
        }

        // Applies the status that already exists when initialization finishes.
        statusChanged();
    }

    @Override
    public void clientActivation() {
        AbstractBunnyDPM.numActivation++;
    }

    @Override
    public void clientTermination() {
        AbstractBunnyDPM.numTermination++;

        // Safe to call when stopped, because stop returns at once without a server.
        stop();
    }

    private boolean isRunning() {
        return daqServer != null;
    }

    /**
     * Does nothing when status.isOn() already matches isRunning(); otherwise it starts or stops
     * the server.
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
            // Example: status is off but the server is still set, so the status becomes 1; status
            // is on and launching failed, so it becomes 2.
            status.setStatus(isOn ? 2 : 1);
        }
    }

    /**
     * Registering the listener straight after launch keeps the reading current; a failing JMX
     * service is logged without undoing the launch.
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

        // Writes the count the new server begins with.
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
            // In finally, so the object is marked stopped and the reading reset to 0 even if
            // removal or dispose throws.
            daqServer = null;
            reportJobCount();
        }
    }

    /**
     * Publishes getJobCount() of the current server, or 0 when none runs; it is reached from
     * start, stop and the job listener.
     */
    private void reportJobCount() {
        final OpenAccessClientReadingSettingData readingC = (OpenAccessClientReadingSettingData) reading;

        // Null before the entries have been fetched, in which case nothing is written.
        if (readingC == null) {
            return;
        }

        try {
            // A single read of the field keeps the null check and the call on one reference while
            // stop may run on another thread.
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
        // A subclass named Foo yields "FOO OAC/1.4".
        return oacName + " OAC/" + AbstractBunnyDPM.VERSION;
    }

    /**
     * stats adds the counter report, entries adds the latest instance's repository listing with
     * detail for its detail flags, and the pieces are joined with CRLF.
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
     * It increments its own counter before building the text, so this call is counted, and zero
     * counters are skipped. For example, one construction plus one call prints just numStub: 1 and
     * numReportStatistics: 1.
     */
    public static String reportStatistics() {
        AbstractBunnyDPM.numReportStatistics++;

        final StringBuilder builder = new StringBuilder();

        builder.append("\r\nOpenAccessClientStub BUNNY:");

        if (AbstractBunnyDPM.numStub != 0) {
            builder.append("\r\n\tnumStub: ");
            builder.append(AbstractBunnyDPM.numStub);
        }

        if (AbstractBunnyDPM.numDownloadComplete != 0) {
            builder.append("\r\n\tnumDownloadComplete: ");
            builder.append(AbstractBunnyDPM.numDownloadComplete);
        }

        if (AbstractBunnyDPM.numActivation != 0) {
            builder.append("\r\n\tnumActivation: ");
            builder.append(AbstractBunnyDPM.numActivation);
        }

        if (AbstractBunnyDPM.numTermination != 0) {
            builder.append("\r\n\tnumTermination: ");
            builder.append(AbstractBunnyDPM.numTermination);
        }

        if (AbstractBunnyDPM.numReportStatistics != 0) {
            builder.append("\r\n\tnumReportStatistics: ");
            builder.append(AbstractBunnyDPM.numReportStatistics);
        }

        return builder.toString();
    }

    /**
     * Fires after a user setting on control and re-checks the running state without reading the
     * setting bytes.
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
     * Both job events re-publish the job count.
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
