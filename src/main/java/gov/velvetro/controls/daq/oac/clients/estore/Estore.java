package gov.velvetro.controls.daq.oac.clients.estore;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.MCClockMessage;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.E835StoreItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.SuperCycleClockErrorObserver;
import gov.velvetro.controls.daq.snap.TimeStamper;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This OAC sets up an E835 store item on its first download
 * and keeps statistics about its downloads, activations and terminations.
 */
public class Estore extends OpenAccessClientStub implements DataEventObserver, DaqPoolObserverInterface, SuperCycleClockErrorObserver {

    /**
     * Gates the debug console output. It is private and never assigned here, so it can only be
     * turned on by editing this line.
     */
    private static boolean classBugs = false;

    // Misc statistics
    private static int numReportStatistics = 0;
    /**
     * Stays null until clearStatistics is first called, and reportStatistics leaves the line out
     * while it is null.
     */
    private static Date lastClearedStatistics = null;
    /**
     * The counters are static, so they are shared by every Estore instance. numStub counts
     * constructions.
     */
    private static int numStub = 0;
    private static int numDownloadComplete = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;

    /**
     * Holds the most recently constructed instance, so the static dumpPools can reach its
     * repository.
     */
    private static Estore thisClient = null;

    private OnceImmediateEvent monitorSDA = new OnceImmediateEvent();
    /**
     * Per instance: the one-time setup in clientDownloadComplete runs on the first download only.
     * Later downloads only count and log.
     */
    private boolean firstDownload = true;
    private OpenAccessClientReadingSettingData superCycleErrorData = null;

    /**
     * Estore constructor.
     */
    public Estore(OpenAccessClient client) {
        super(client);
        // Assigned first, so static dumpPools sees this instance even if the rest of construction
        // reports a problem.
        thisClient = this;

        // for statistics reporting
        numStub += 1;

        // Registers this instance so the daqPool* callbacks below are delivered to it.
        setDaqPoolObserver(this);

        // A logger failure is only reported, and construction still continues.
        if (!setClientLogger("ESSDA")) {
            getClientLogFile().initialReport("Failed to open client logger", new Date());
        }
    }

    /**
     * Client factory
     */
    public static Estore getEstore() {
        return new Estore(OpenAccessHost.getClient("ESTORE"));
    }

    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }

    @Override
    public void clientDownloadComplete(boolean isDatabaseDownload) {
        numDownloadComplete += 1;

        if (firstDownload) {
            // Cleared before the setup steps, so a later download never repeats them, even if a
            // step below throws.
            firstDownload = false;

            // The E835 item is not built here. It is built in update() when monitorSDA fires.
            monitorSDA.addObserver(this);

            superCycleErrorData = (OpenAccessClientReadingSettingData)
                    getClientRepository().getClientData("G:SC3ERR", 12);
            TimeStamper.addSupercycleClockErrorObserver(this);
            MCClockMessage.reportDelta((OpenAccessClientReadingSettingData)
                    getClientRepository().getClientData("G:CK3ERR", 12));
        }

        System.out.println("Estore, download complete " + new Date());
        getClientLogFile().initialReport("Estore download complete", new Date());
    }

    @Override
    public void superCycleClockError(int perceivedError) {
    }

    /**
     * Required by the DataEventObserver interface for receiving
     * observable notification. Receive and process the observable.
     * @param userEvent The user event that fired.
     * @param currentEvent The current event on which
     * <code>update()</code> is actually called.
     */
    @Override
    public void update(DataEvent userEvent, DataEvent currentEvent) {
        // Only monitorSDA triggers item setup, and every other event is ignored.
        if (userEvent == monitorSDA) {
            if (classBugs) {
                System.out.println("Estore, monitoring E835 stores");
            }

            // The first raw int of each device is passed to the item as the last case and last
            // set.
            int lastCase = getClientRepository().getClientData("E:CASE", 13).getRawInt(0);
            int lastSet = getClientRepository().getClientData("E:SET", 13).getRawInt(0);
            E835StoreItem item = new E835StoreItem(getClient().isUnderTest(), false, true, true, true, lastCase, lastSet);

            // The item is attached to this client with the "E:" prefix before initialize() is
            // called.
            item.setOpenAccessClient(this, "E:");

            getClientLogFile().initialReport("Initializing E835 store item", new Date());
            if (classBugs) {
                System.out.println("Estore, item.initialize()");
            }
            item.initialize();
            if (classBugs) {
                System.out.println("Estore, item.initialize() complete");
            }

            if (classBugs) {
                System.out.println(item.dumpPools(true, true, true, true, true, true, true, true));
            }

            getClientLogFile().initialReport("E835 store item initialized", new Date());
            // The pool dump is always written to the client log, while the console copy depends on
            // classBugs.
            getClientLogFile().initialReport(item.dumpPools(true, true, true, true, true, true, true, true),
                    new Date());
        }
    }

    /**
     * This method is called each time a client is activated.
     */
    @Override
    public void clientActivation() {
        numActivation += 1;
    }

    /**
     * This method is called each time a client is terminated.
     */
    @Override
    public void clientTermination() {
        numTermination += 1;
    }

    /**
     * This method is called to report any statistics for the client.
     */
    @Override
    public String clientStatistics() {
        return reportStatistics();
    }

    // ---------------------------------------------------------------------------------------------
    // The methods below are client-specific "callbacks" from the Server or "hooks" into
    // the Server implementation.
    // ---------------------------------------------------------------------------------------------

    /**
     * Callback for logging errors reported by an OAC SDA device.
     * @param device WhatDaq of SDA device which reported error.
     * @param error Error from SDA reading.
     * @param offset Array offset of reading value which is in error.
     * @param data Last reading value obtained by this OAC from this device.
     * @param armTime Time of the SDA Arm.
     * @param sampleTime Time of the sample period which obtained an error.
     */
    @Override
    public void sdaClientLog(WhatDaq device, int error, int offset, byte[] data, Date armTime, Date sampleTime) {
    }

    /**
     * This method is called each time a core DAQ (aka data pool) is created.
     */
    @Override
    public void daqPoolCreate(DaqPool daqPool) {
        if (classBugs) System.out.println("daqPoolCreate: " + daqPool);
    }

    /**
     * This method is called each time a core DAQ (aka data pool) is initiated.
     */
    @Override
    public void daqPoolInitiate(DaqPool daqPool, List<Serializable> items) {
        if (classBugs) System.out.println("daqPoolInitiate: " + daqPool + ", " + items.size() + " items");
    }

    /**
     * This method is called each time a core DAQ (aka data pool) is cancelled.
     */
    @Override
    public void daqPoolCancel(DaqPool daqPool) {
        if (classBugs) System.out.println("daqPoolCancel: " + daqPool);
    }

    /**
     * This method is called each time an ftp collector is initiated.
     *
     * @param ftpCollector The collector that was initiated.
     * @param deviceClientData The client data that the collector was created for.
     * @param offset The array offset.
     * @param classCode The device class code for this ftpCollector.
     * @param samplePeriod The sample period for this ftpCollector.
     */
    @Override
    public void ftpInitiate(FtpCollector.FtpPlotCollectionSpecification ftpCollector,
                            OpenAccessClientData deviceClientData, int offset, ClassCode classCode, int samplePeriod) {
        if (classBugs) System.out.println("ftpInitiate: " + ftpCollector + ", " + deviceClientData + ", offset: "
                + offset + ", " + classCode + ", period: " + samplePeriod);
    }

    /**
     * This method is called each time an ftp collector is cancelled.
     *
     * @param ftpCollector The collector that was cancelled.
     */
    @Override
    public void ftpCancel(FtpCollector.FtpPlotCollectionSpecification ftpCollector) {
        if (classBugs) System.out.println("ftpCancel: " + ftpCollector);
    }

    /**
     * This method is called each time a snapshot is created.
     */
    @Override
    public void snapInitiate(SnapCollector.SnapPlotCollectionSpecification snapCollector,
                             OpenAccessClientData deviceClientData, int offset, ClassCode classCode) {
        if (classBugs) System.out.println("snapInitiate: " + snapCollector + ", " + deviceClientData + ", offset: "
                + offset + ", " + classCode);
    }

    /**
     * This method is called each time a snapshot is cancelled.
     */
    @Override
    public void snapCancel(SnapCollector.SnapPlotCollectionSpecification snapCollector) {
        if (classBugs) System.out.println("snapCancel: " + snapCollector);
    }

    /**
     * Assembles a dump of this OAC.
     * @param stats Include the statistics if true.
     * @param entries Include the repository entries if true.
     * @param details Include entry details if true.
     * @return Dump of the OAC.
     */
    public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details) {
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("OpenAccessClient Estore[entries][details][stats]:");
        if (stats) {
            returnBuffer.append("\r\n" + reportStatistics());
        }
        // Entries are listed only once an instance exists. The details flag drives all three
        // detail arguments of listEntries.
        if (entries && thisClient != null) {
            returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
        }
        returnBuffer.append("\r\n");
        return returnBuffer.toString();
    }

    /**
     * Assembles the statistics of this OAC.
     * @return The assembled statistics.
     */
    public static String reportStatistics() {
        // Counted before the report is built, so the first report already shows
        // numReportStatistics: 1. Zero counters are left out.
        numReportStatistics += 1;
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\nOpenAccessClientStub Estore:");
        if (numStub != 0) returnBuffer.append("\r\n\tnumStub: " + numStub);
        if (numDownloadComplete != 0) returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if (numActivation != 0) returnBuffer.append("\r\n\tnumActivation: " + numActivation);
        if (numTermination != 0) returnBuffer.append("\r\n\tnumTermination: " + numTermination);
        if (lastClearedStatistics != null) returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return returnBuffer.toString();
    }

    /**
     * Resets the download, activation and termination statistics.
     */
    public static void clearStatistics() {
        // numStub and numReportStatistics are not reset here, so they keep counting from class
        // load.
        lastClearedStatistics = new Date();
        numDownloadComplete = 0;
        numActivation = 0;
        numTermination = 0;
    }
}
