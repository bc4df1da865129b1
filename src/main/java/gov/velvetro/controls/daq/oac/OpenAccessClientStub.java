/*
 * Supplies the default behaviour of an open access client, which subclasses can override hook by
 * hook. The constructor builds the pieces in a fixed order: log and report target, front-end
 * status, download settings, data repository with a heartbeat observer, an alarm monitor for
 * front-end clients only, and the DAQ user. It then counts an activation and registers for engine
 * shutdown, which later counts a termination and announces the node down. Static counters shared
 * by every instance feed reportStatistics. An optional daemon thread can hand the repository to an
 * update handler at a fixed period.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.snap.StateTransitionTrigger;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.ShutdownObserver;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class OpenAccessClientStub implements ShutdownObserver {

    /**
     * Only stored and read through setClassBugs and isClassBugs.
     */
    private static boolean classBugs = false;

    // static statistics
    private static LinkedList<String> instantiatedClients = new LinkedList<String>();
    /**
     * clearStatistics leaves this counter alone, so it keeps growing across clears.
     */
    private static int numReportStatistics = 0;
    /**
     * Stays null until the first clearStatistics call, and reportStatistics leaves it out while it
     * is null.
     */
    private static Date lastClearedStatistics = null;
    /**
     * Shared by all instances and raised once per constructor call.
     */
    private static int numStub = 0;

    private static int numDownloadComplete = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;

    protected OpenAccessClient client;
    protected DaqUser clientDaqUser;

    private OpenAccessClientLog clientLog = null;
    private ReportCallback reportTo = null;
    private DataSource downloadSource = null;
    private String clientDescription;
    private DataItem downloadDataItem = null;
    private OpenAccessClientDataRepository clientRepository;
    private OpenAccessClientAlarmMonitor clientAlarmMonitor = null;
    private DataLoggerClientLoggingDisposition clientLogger = null;
    private FrontEndStatus feStatus = null;

    /**
     * Sleeps millis, then passes this stub's repository to handler.update, and repeats forever.
     * The fields are volatile so that scheduleRepositoryUpdateHandler can swap them while the
     * thread runs.
     */
    class RepositoryUpdateThread extends Thread {
        volatile OpenAccessClientDataRepositoryUpdate handler;
        volatile long millis;
        boolean printException = true;

        RepositoryUpdateThread() {
            // The name comes from the client's service name, so " abc " gives
            // "ABCRepositoryUpdate".
            setName(client.getServiceClientName().trim().toUpperCase() + "RepositoryUpdate");
            // As a daemon, the endless loop does not keep the JVM alive at exit.
            setDaemon(true);
        }

        public void run() {
            for (;;) {
                try {
                    // The sleep comes before each update, so the first update arrives one full
                    // period after start; an interrupt skips that update and waits again.
                    sleep(millis);
                    handler.update(clientRepository);
                } catch (InterruptedException xint) {
                    // interruption just restarts the wait
                } catch (Exception x) {
                    // Only the first exception of this thread is printed; later ones are swallowed
                    // and the loop goes on.
                    if (printException) {
                        printException = false;
                        System.out.println("RepositoryUpdateHandler exception: " + x);
                        x.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Created on the first scheduleRepositoryUpdateHandler call and reused after that.
     */
    private volatile RepositoryUpdateThread repositoryUpdateThread = null;

    public OpenAccessClientStub(OpenAccessClient client) {
        // Alarm reporting flag defaults to true.
        this(client, true);
    }

    public OpenAccessClientStub(OpenAccessClient client, boolean alarmFlag) {
        // The trimmed, upper-cased name is recorded so haveInstantiated can find it later.
        ++numStub;
        instantiatedClients.add(client.getServiceClientName().trim().toUpperCase());

        this.client = client;

        // The log must come first because it becomes reportTo, and the default repository built
        // below is given reportTo.
        clientLog = clientOpenLogFile();

        feStatus = FrontEndStatus.get(client.getServiceClientName());

        // These getters can be overridden; the fields take whatever they return at construction
        // time.
        downloadSource = getClientDownloadSource();
        downloadDataItem = getClientDownloadDataItem();
        clientDescription = getClientDescription();

        //
        // this install the local implementation of the data repository class
        //
        clientRepository = getClientRepository();
        // share upload settings flag with repository
        clientRepository.setUploadSettings(client.isUploadSettingsEnabled());

        // install heartbeat counter
        clientRepository.addConstructorObserver(new HeartbeatCounter());

        // Non-front-end clients keep a null alarm monitor.
        if (client.isFrontEndClient()) {
            clientAlarmMonitor = new OpenAccessClientAlarmMonitor(this, client.isAlarmReportingEnabled(), alarmFlag);
        }
        clientDaqUser = DaqWho.getDaqUser(this);

        // Overridden activation hooks run here, before shutdown registration.
        clientActivation();

        // Registered last; engineShutdown then calls clientTermination and announces the node
        // down.
        EngineShutdown.addObserver(this);
    }

    /**
     * Handler and period are set before the thread starts, so its first loop already has both; a
     * later call changes them in place.
     */
    public void scheduleRepositoryUpdateHandler(long millis, OpenAccessClientDataRepositoryUpdate handler) {
        if (repositoryUpdateThread == null)
            repositoryUpdateThread = new RepositoryUpdateThread();

        repositoryUpdateThread.millis = millis;
        repositoryUpdateThread.handler = handler;

        // A Thread can be started only once, so later calls only update the fields.
        if (!repositoryUpdateThread.isAlive())
            repositoryUpdateThread.start();
    }

    /**
     * Each call makes a new log and makes it the report target, replacing the previous one.
     */
    public OpenAccessClientLog clientOpenLogFile() {
        // set default client report descendant, to this log file
        OpenAccessClientLog log = new OpenAccessClientLog(this.client, null, null, null, false);
        setClientReportTo(log);
        return log;
    }

    public OpenAccessClientLog getClientLogFile() {
        return clientLog;
    }

    public ReportCallback getClientReportTo() {
        return reportTo;
    }

    public OpenAccessClient getClient() {
        return client;
    }

    public void setClientReportTo(ReportCallback reportTo) {
        this.reportTo = reportTo;
    }

    public void setClientDownloadSource(DataSource downloadSource) {
        this.downloadSource = downloadSource;
    }

    public DataSource getClientDownloadSource() {
        return downloadSource;
    }

    public void setClientDownloadDataItem(DataItem downloadDataItem) {
        this.downloadDataItem = downloadDataItem;
    }


    // this gets the alarm monitor after instantiation
    public OpenAccessClientAlarmMonitor getClientAlarmMonitor() {
        return clientAlarmMonitor;
    }
    
    /**
     * Observers attach to the front-end status looked up by the client's service name.
     */
    public void setDaqPoolObserver(DaqPoolObserverInterface dpoi) {
        feStatus.addPoolObserver(dpoi);
    }
    
    public FrontEndStatus getFrontEndStatus() {
        return feStatus;
    }

    /**
     * Fixed default code; clientData is not consulted.
     */
    public int getClientFastTimePlotClassCode(OpenAccessClientData clientData) {
        return 15;
    }

    public int getClientSnapShotPlotClassCode(OpenAccessClientData clientData) {
        return 14;
    }

    /**
     * The default offers no devices for calculation.
     */
    public HashMap<Integer, WhatDaq> getDevicesForCalculationMap() {
        return null;
    }

    public void deviceForCalculation(WhatDaq deviceForCalculation, int plotSize, int plotKey, byte[] plotTemplate, Date timeStamp, Date timeContinuity, int plotErrorStatus, int sampleInterval, int centisTimeLast, int deviceIndex, SavedDataDisposition.SetDisposition setDisposition) {
    }

    /**
     * Default state transition trigger, built from a state event in its
     * string form; returns null if the event cannot be parsed.
     */
    public StateTransitionTrigger getStateTransitionTrigger(int stateChangeIndex) {
        // The trigger is parsed from a fixed state event string; any parse or cast failure is
        // printed and null is returned, so callers must handle null.
        try {
            StateEvent startState = (StateEvent) DataEventFactory.stringToEvent("s,122561,0,0,*");
            return new StateTransitionTrigger(startState);
        } catch (Exception x) {
            System.out.println("OpenAccessClientStub, getStateTransitionTrigger, DataEventFactory: " + x);
            return null;
        }
    }

    public DataItem getClientDownloadDataItem() {
        return downloadDataItem;
    }

    //
    // for clients that are not front ends, any event other than a
    // once immediate event becomes a delta event of 1000 ms
    //
    public DataEvent getDataAcquisitionUpdateEvent(DataEvent dataEvent) {
        // Example: a non-front-end client asking for a periodic event gets a 1000 ms delta event,
        // while a once-immediate event or any front-end request passes through unchanged.
        if (!client.isFrontEndClient() && !(dataEvent instanceof OnceImmediateEvent))
            return new DeltaTimeEvent(1000L, false);

        return dataEvent;
    }

    //
    // sda client hooks, meant to be overridden by clients
    //
    public void sdaClientLog(WhatDaq whatDaq, int length, int eventNumber, byte[] data, Date timeStamp, Date timeContinuity) {
        // Only prints a reminder; nothing is logged.
        System.out.println("OpenAccessClientStub, sdaClientLog - override this");
    }

    public int sdaClientErrorSubstitute(WhatDaq whatDaq, int length, int eventNumber,  byte[] data, Date timeStamp, Date timeContinuity, int errorValue, int arrayIndex, int enableFEError, int hasFEError, SavedDataDisposition.SetDisposition setDisposition) {
        // The default leaves the error value as it is.
        return errorValue;
    }

    public int sdaClientPlotErrorSubstitute(Object plotObject, int plotErrorValue, int nPoints, int yMinimum, int yMaximum, SavedDataDisposition.SetDisposition setDisposition) {
        // The default leaves the plot error value as it is.
        return plotErrorValue;
    }

    public boolean isContinuousDownload() {
        return true;
    }

    public void setClientDescription(String clientDescription) {
        this.clientDescription = clientDescription;
    }

    public String getClientDescription() {
        // toString relies on this, so a stub always has a non-null description.
        if (clientDescription == null)
            return "OACStub " + client.toString();		
        
        return clientDescription;
    }

    public boolean doSettingReflection() {
        return true;
    }

    public void setClientRepository(OpenAccessClientDataRepository clientRepository) {
        this.clientRepository = clientRepository;
    }

    public OpenAccessClientDataRepository getClientRepository() {
        // While the field is null, each call builds a fresh repository without storing it; the
        // constructor stores the first one.
        if (clientRepository == null)
            return new OpenAccessClientDataRepository(this, reportTo);

        return clientRepository;
    }

    public DataLoggerClientLoggingDisposition getClientLogger() {
        return clientLogger;
    }

    public boolean setClientLogger(String clientLoggerDevice) {
        // device starts as the requested name and is replaced by the local logger's name when the
        // client is under test.
        String device = clientLoggerDevice;
        // Start time used only to print how long the setup took, in milliseconds.
        long start = new Date().getTime();

        try {
            // a client under test logs to the local logger,
            // null is returned if no local logger is available
            if (client.isUnderTest()) {
                DataLoggerDisposition localLogger = DataLoggerDisposition.getLocalLogger(clientLoggerDevice);
                // Under test, a missing local logger means failure, and the old clientLogger stays
                // as it was.
                if (localLogger == null) {
                    System.out.println(this + " cannot establish client under test local logging");
                    return false;
                }
                device = localLogger.getName();
                System.out.println(this + " under test, setting client logger to local logger " + device);
            }

            // The logger is created from the trimmed, upper-cased name; any exception leaves
            // clientLogger unchanged and returns false.
            clientLogger = new DataLoggerClientLoggingDisposition(device.trim().toUpperCase());
        } catch (Exception x) {
            System.out.println("OpenAccessClientStub, cannot set client logger, " + device + " " + x);
            x.printStackTrace();
            return false;
        }

        System.out.println("OpenAccessClientStub, setClientLogger in " + (new Date().getTime() - start));
        return true;
    }

    /**
     * Only counts; subclasses add the real handling.
     */
    public void clientDownloadComplete(boolean itemDownloadComplete) {
        ++numDownloadComplete;
    }

    public DaqUser getDaqUser() {
        return clientDaqUser;
    }

    /**
     * Called from the constructor; the default only counts.
     */
    public void clientActivation() {
        ++numActivation;
    }

    /**
     * Called from engineShutdown; the default only counts.
     */
    public void clientTermination() {
        ++numTermination;
    }

    /**
     * Null means no client statistics are provided.
     */
    public String clientStatistics() {
        return null;
    }

    public static String reportStatistics() {
        // The call counts itself first, so this line always appears in the output.
        ++numReportStatistics;
        StringBuffer buffer = new StringBuffer();

        buffer.append("\r\nOpenAccessClientStub: this should be overloaded");

        // Counters at zero are left out, so right after a clear mainly numReportStatistics
        // appears.
        if (numStub != 0)
            buffer.append("\r\n\tnumStub: " + numStub);

        if (numDownloadComplete != 0)
            buffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);

        if (numActivation != 0)
            buffer.append("\r\n\tnumActivation: " + numActivation);

        if (numTermination != 0)
            buffer.append("\r\n\tnumTermination: " + numTermination);

        if (lastClearedStatistics != null)
            buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

        if (numReportStatistics != 0)
            buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        return buffer.toString();
    }

    /**
     * The client name list and numReportStatistics are kept, so haveInstantiated still works after
     * a clear.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numStub = 0;

        numDownloadComplete = 0;
        numActivation = 0;
        numTermination = 0;
    }

    /**
     * Added to the repository as a constructor observer. It attaches itself to matching data items
     * so that their reads return the milliseconds elapsed since this counter was made.
     */
    public class HeartbeatCounter implements DataConstructorObserver, BeforeReadObserver {

        long initialCount;
        /**
         * One 4-byte message shared by every observed item, guarded by the synchronized block.
         */
        AcnetMessage msg = new AcnetMessage(4);

        HeartbeatCounter() {
            initialCount = new Date().getTime();
        }

        public void dataConstructor(OpenAccessClientData data, WhatDaq whatDaq) {
            // The loop reads indexes 2 to 7, so the SSDN must be at least 8 bytes long.
            byte[] SSDN = whatDaq.getSSDN();

            // if servicing the client override, else leave it alone
            for (int i = 2; i < 8; i++) {
                // All six of those bytes must equal 0xA5, or the item is left alone.
                if (SSDN[i] != (byte) 0xA5)
                    return;
            }
            // wrong property index
            if (whatDaq.getPropertyIndex() != 12)
                return;
            // wrong message size
            if (whatDaq.getLength() != 4)
                return;
            // For a pseudo node, the item must also address the client's operational front-end
            // trunk and node.
            if (client.getPseudoAcnetNodeInfo().isPseudoNode()) {
                if (whatDaq.getTrunk() != client.getOperationalFETrunk() || whatDaq.getNode() != client.getOperationalFENode())
                    return;
            }

            // Each matching data is observed; beforeReturningData writes into the clientData
            // passed in.
            data.addObserver(this);
        }

        public int beforeReturningData(DataEvent dataEvent, OpenAccessClientData clientData, WhatDaq whatDaq, int errorStatus, Date timeStamp) {
            // Elapsed milliseconds since the counter was created; a time stamp 5000 ms later gives
            // 5000.
            int counter = (int) (timeStamp.getTime() - initialCount);
            synchronized (msg) {
                // Resetting the put index makes each call write its 4 bytes from the start of the
                // buffer.
                msg.setPutIndex(0);
                msg.putNextInt(counter);
                // The lock stops another thread from rewriting the buffer before setData has
                // received it.
                clientData.setData(false, 0, 0, msg.getMessage(), timeStamp, false);
            }
            // Always reports status 0.
            return 0;
        }
    }

    /**
     * Matches the trimmed, upper-cased name against names recorded by constructors; an empty list
     * gives false.
     */
    public static boolean haveInstantiated(String clientName) {
        String clientNameTarget = clientName.trim().toUpperCase();
        String clientNameInstantiated = null;

        Iterator iterator = instantiatedClients.iterator();
        for (;;) {
            if (iterator.hasNext())
                clientNameInstantiated = (String) iterator.next();
            else
                return false;

            if (clientNameInstantiated.equals(clientNameTarget))
                return true;
        }
    }

    /**
     * final, so every subclass runs its termination hook and the down announcement in this order.
     */
    public final void engineShutdown(String reason) {
        clientTermination();
        client.getPseudoAcnetNodeInfo().nodeAnnouncement(AcnetNodeInfo.FE_ANNOUNCING_DOWN);
    }


    public static void setClassBugs(boolean flag) {
        classBugs = flag;
    }

    public static boolean isClassBugs() {
        return(classBugs);
    }

    @Override
    public String toString() {
        // Delegates to getClientDescription, so the fallback "OACStub" text also applies here.
        return(getClientDescription());
    }
}
