package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.dateUtils.SimpleLifeTime;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Open Access Client base class automates averaging, time derivatives, lifetime calculations,
 * and standard deviations for data streams on the Data Acquisition Server.
 * Simply obtain pointers to the streams on the server that you want averaged (requires
 * that they be under control of the server-side Data Acquisition System).  Then use
 * the control string of each derived stream to identify the data to average, the sampling
 * event, the compute event, the maximum number of points to store, and the type of
 * operation you want performed:
 * <pre>
 *     equation|sampling event|compute event|points|operation
 * </pre>
 * where operation is one of diff, sum, life, sd or nlife (a plain average when absent).
 *
 * A new stream appears at the local side (client computer), which has equivalent semantics
 *  and performance characteristics to any material obtained from the DAS directly.  That is,
 *  you can 'do MonitorPool's and 'SET's and all other kinds of manipulation on the results
 * stream---it truly acts as though it were another DAS stream.<p>
 */
public abstract class TimeAverageClient extends OpenAccessClientStub {
    // Static bookkeeping
    static boolean classBugs = false;
    static int numReportStatistics = 0;
    static int numDownloadComplete = 0;
    int numDownloadCompleteLocal = 0;
    static int numInitiateDataCollection = 0;
    static int statJobCompleted = 0;
    ConsReseter resetDevice;
    OpenAccessClientLog clientLog;
    // Data server client stuff
    static TimeAverageClient thisClient = null;
    TimeAverageClient thisClientGlobal = null;
    DaqUser user = null;
    HashMap<String, AverageInfo> deviceAverageInfo = new HashMap<String, AverageInfo>();
    // Interface

    /**
     * Override this method to return "null" if you need No reset, or a string containing
     * the name of the snapshotted reset device.
     *
     * @return Name of stream that you wish to invoke the reset process.
     */
    abstract public String getResetDeviceName();

    /**
     * <p> Override this method if you need conditional processing on the deviceData
     * </p><p> (The current value array is 1 element. You can
     * write something that runs across all elements in an array of values. But those
     * elements are brutalized by the calculations and the client data isn't kept around
     * elsewhere.)
     * You must check your value and return the status:
     *
     * <pre>   true:  calculate averages etc.
     *        false: ignore this point, forget about it.   </pre>
     *
     * @param name String name of the datastream this value came from.
     * @param newValue Current value to be averaged.
     * @return boolean indicating whether to keep this value.
     */
    abstract public boolean checkDeviceConditions(String name, double newValue);

    /**
     * Constructor.
     *
     * @param myClient Application using this Client to the data server.
     */
    public TimeAverageClient(OpenAccessClient myClient) {
        super(myClient);
        // Set myselves as a client to get freedom from Object reference
        // problems
        thisClient = this;
        // The static reference is overwritten by each construction, so dumpPools reports on the
        // most recently built instance.
        thisClientGlobal = this;
        // Set up a client Log
        clientLog = getClientLogFile();
    }

    // Implement the OpenAccessClientObserver update method
    public void clientDownloadComplete(boolean changesOccurred) {
        numDownloadComplete++;
        numDownloadCompleteLocal++;
        // The count is per instance, so each instance starts its jobs only on its first download.
        // Later downloads only add entries that are new.
        if (numDownloadCompleteLocal <= 1) {
            setAllObservers();
            // Start the initial data collection jobs
            initiateDataCollection();
        } else // Run-time download complete
        {
            setRunNewObservers();
        }
        System.out.println(this + " OAC Download complete " + numDownloadComplete);
    }

    void setAllObservers() {
        Iterator i = getClientRepository().getClientDataEntries();
        OpenAccessClientData clientData = null;
        while (i.hasNext()) {
            clientData = (OpenAccessClientData) i.next();
            String devName = clientData.getDevice().getDeviceName();
            int tpi = clientData.getDevice().getPropertyIndex();
            if (tpi == 12) {
                try {
                    // Set initial data structures to zero and uninitialized
                    boolean okay = initDevTable(clientData, devName);
                    if (!okay) {
                        System.out.println("TimeAverage OAC couldn't understand equation for device: " + devName + " Life goes on." + clientData);
                        continue;
                    }
                    if (classBugs) {
                        System.out.println("Set averager " + devName + " pi " + tpi);
                    }
                } catch (Exception e) {
                    System.out.println("TimeAverage OAC download fails for device: " + devName + " Life goes on.");
                    // Whatever the exception, the result entry is set with DAE_SETTING_INVALID so
                    // that readers see an error status rather than stale data.
                    clientData.setData(true, AcnetErrors.DAE_SETTING_INVALID, 0, null, new Date(), true);
                    e.printStackTrace();
                }
                continue;
            } else {
                // Turn on alarms (only) for DATA devices.
                if (tpi == 1) {
                    clientData.setAlarmMonitor(true);
                    clientData.setAlarmScanWhenMonitored(true);
                }
            }
        }
        // Set Observers on controls for the time-average.  (Needed for reset.)
        Iterator j = getClientRepository().getClientDataEntries();
        // This pass must follow the first one, because the observers are looked up in
        // deviceAverageInfo, which the first pass fills. A setting on a property-3 entry then
        // reaches AverageInfo.afterUserSettingData.
        OpenAccessClientData clientDataControl = null;
        while (j.hasNext()) {
            clientDataControl = (OpenAccessClientData) j.next();
            String devName = clientDataControl.getDevice().getDeviceName();
            if (clientDataControl.getDevice().getPropertyIndex() == 3) {
                /* initial setup: all should have control parameters */
                try {
                    AverageInfo ai = deviceAverageInfo.get(devName);
                    if (ai != null) {
                        clientDataControl.addObserver(ai);
                    }
                } catch (Exception e) {
                    System.out.println("TimeAverage OAC download fails for CONTROL device: " + devName + " Life goes on.");
                    e.printStackTrace();
                }
            }
        }
        // And watch reset device if applicable. Only for initial setup. If we're
        // being called by a postdownload on run change, the reseter is already
        // observing since the device name can't have changed.
        if (resetDevice == null) {
            // The guard checks this instance's resetDevice. A reset calls setAllObservers again
            // once it is set, so no second ConsReseter is attached to the same device.
            String snapname = getResetDeviceName();
            if (snapname != null) {
                OpenAccessClientData resetSnapshot = getClientRepository().getClientData(snapname, 3);
                if (resetSnapshot != null) {
                    resetDevice = new ConsReseter(this, resetSnapshot);
                    // clear the snapshot buffer on start generically, for safety
                    resetSnapshot = getClientRepository().getClientData(snapname, 4);
                    // Property 3 of the reset device is observed, and its property 4 is written
                    // with two zero bytes.
                    if (resetSnapshot != null) {
                        byte[] clearBuf = {0, 0};
                        resetSnapshot.setData(false, 0, 0, clearBuf, new Date(), true);
                    }
                } else {
                    if (classBugs) {
                        System.out.println("Didn't make resetter ");
                    }
                }
            }
        }
    }
    // Handle any extra stuff created runtime changes to download
    void setRunNewObservers() {
        Iterator i = getClientRepository().getClientDataEntries();
        OpenAccessClientData clientData = null;
        while (i.hasNext()) {
            clientData = (OpenAccessClientData) i.next();
            String devName = clientData.getDevice().getDeviceName();
            int tpi = clientData.getDevice().getPropertyIndex();
            if (tpi == 12) {
                // Set data structures if this is a new one we haven't seen yet
                AverageInfo ai = deviceAverageInfo.get(devName);
                // Only names with no entry in the map are set up here. Existing averagers keep
                // their running jobs and sums. initiateDataCollection is not called on later
                // downloads, so the job and control observer are started here instead.
                if (ai == null) {
                    try {
                        // Set initial data structures to zero and uninitialized
                        boolean okay = initDevTable(clientData, devName);
                        if (!okay) {
                            System.out.println("TimeAverage OAC couldn't understand equation for new device: " + devName + " Life goes on." + clientData);
                            continue;
                        }
                        if (classBugs) {
                            System.out.println("Set averager " + devName + " pi " + tpi);
                        }
                        // AVerage Infor table set up. Start the initial data collection:
                        ai = deviceAverageInfo.get(devName);
                        if (ai != null) {
                            buildStartJob(ai);
                            // set this job to listen for new controls, in case they
                            // change the control string online
                            try {
                                OpenAccessClientData ccd = thisClientGlobal.getClientRepository().getClientData(devName, 3);
                                if (ccd != null) {
                                    ccd.addObserver(ai);
                                }
                            } catch (Exception e) {
                                System.out.println("Timeav Problems setting control dev (new dev) for " + this + e);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("TimeAverage OAC download fails for device: " + devName + " Life goes on.");
                        clientData.setData(true, AcnetErrors.DAE_SETTING_INVALID, 0, null, new Date(), true);
                        e.printStackTrace();
                    }
                }
                continue;
            } else {
                // Turn on alarms (only) for DATA devices.
                if (tpi == 1) {
                    clientData.setAlarmMonitor(true);
                    clientData.setAlarmScanWhenMonitored(true);
                }
            }
        }
    }
    // General piecewise parser

    private boolean initDevTable(OpenAccessClientData ocd, String di) {
        // Returns: false if equation control string unparsable,
        //          true  otherwise

        String equation = null;
        String sampling = null;
        String computing = null;
        String pointCount = null;
        String operation = null;
        int npoints = 0;
        // Check for and use the command as a derived equation if present.
        String devControl = null;
        boolean cdiff = false, csum = false, clife = false;
        boolean csd = false, cnlife = false;

        devControl = CompositeByteArrayItem.searchByNameAsString(di);
        // Parse control info if any
        if (devControl != null) {
            System.out.println(this + " initializing " + di + " with control string: " + devControl);
            // StringTokenizer skips empty fields, so "a||b" yields two tokens and the later fields
            // shift left. At least three fields are required. A missing point count leaves npoints
            // at 0, and a missing or unrecognised operation means a plain average.
            StringTokenizer st = new StringTokenizer(devControl, "|");
            if (st.hasMoreTokens()) {
                equation = st.nextToken().trim();
                if (st.hasMoreTokens()) {
                    sampling = st.nextToken().trim();
                    if (st.hasMoreTokens()) {
                        computing = st.nextToken().trim();
                        if (st.hasMoreTokens()) {
                            pointCount = st.nextToken().trim();
                            // A non-numeric count throws NumberFormatException out of this method.
                            // The callers catch it and mark the device with -6590.
                            npoints = Integer.parseInt(pointCount);
                            if (st.hasMoreTokens()) {
                                operation = st.nextToken().trim();
                                if (operation.equalsIgnoreCase("diff")) {
                                    cdiff = true;
                                } else if (operation.equalsIgnoreCase("sum")) {
                                    csum = true;
                                } else if (operation.equalsIgnoreCase("life")) {
                                    clife = true;
                                } else if (operation.equalsIgnoreCase("sd")) {
                                    csd = true;
                                } else if (operation.equalsIgnoreCase("nlife")) {
                                    cnlife = true;
                                }
                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        // Control parsed--Build the controlTable entry and valid AverageInfo
        AverageInfo newInfo = null;
        boolean fullyValid = true;
        // The first field of the control string, not di, becomes the AverageInfo name. That name
        // is the one acquired by the job and passed to checkDeviceConditions. The map entry is
        // still keyed by di.
        newInfo = new AverageInfo(ocd, equation, sampling, computing, npoints, cdiff, csum, clife, csd, cnlife);
        // The AverageInfo constructor nulls sampleEvent when either event string fails to parse. A
        // null computeEvent on its own is allowed and means there is no compute event.
        if (newInfo.sampleEvent == null) {
            fullyValid = false;
        }
        if (fullyValid) {
            deviceAverageInfo.put(di, newInfo);
            return true;
        } else {
            System.out.println("Invalid Averaging info for " + di);
            return false;
        }
    }

    // Start up the data collection jobs
    void initiateDataCollection() {
        numInitiateDataCollection++;
        Iterator a = deviceAverageInfo.values().iterator();
        if (classBugs) {
            System.out.println(this + " Initiating Data Collection");
        }
        while (a.hasNext()) {
            AverageInfo thisAve = null;
            if (classBugs) {
                System.out.println("looping...");
            }
            try {
                thisAve = (AverageInfo) a.next();
                buildStartJob(thisAve);
            } catch (Exception e) {
                clientLog.troubleReport("BuildStartJob failed, device " + thisAve.deviceName + e);
            }
        }
    }

    // Create, register, and turn on the DaqJob
    void buildStartJob(AverageInfo thisds)  {
        if (classBugs) {
            System.out.println("Starting job for " + thisds.deviceName + " sampling: " + thisds.sampleEvent);
        }
        // The DaqUser is fetched once and shared by every job.
        if (user == null) {
            user = this.getDaqUser();
        }
        // Create and register the monitor
        AcceleratorSource src;
        DaqJobControl control;
        src = new AcceleratorSource();
        AveragingRawDataDisposition dispo = new AveragingRawDataDisposition(thisds);
        // thisds's control parameters (sampling, number of events, finite/
        // infinite) were saved in the info item.
        AcceleratorDevicesItem devEntries = getDataItem(thisds.deviceName);
        try {
            control = new DaqJobControl(dispo, null, null, false);

            DaqJob job = new DaqJob(src, dispo, devEntries, thisds.sampleEvent, user, control);
            // Run as a local job
            job.setLocalJob();
            // Start the tracking
            job.start();
            // The compute event observer is added only after job.start() returns. If start throws,
            // job is left null and no compute callbacks arrive.
            thisds.activate();
            thisds.job = job;
            numInitiateDataCollection++;
        }  catch (Exception e) {
            clientLog.troubleReport("initiateDataCollection failed device " + thisds.deviceName + e);
            thisds.job = null;
        }
    }

    // Find out which kinda device you got for a job
    AcceleratorDevicesItem getDataItem(String deviceName) {
        int tp = 12;
        AcceleratorDevicesItem devEntries = new AcceleratorDevicesItem();
        // The second character of the name decides the property, 13 when it is '_' and 12
        // otherwise.
        if (deviceName.charAt(1) == '_') {
            // Composite device
            tp = 13;
        }
        devEntries.addDevice(new AcceleratorDevice(deviceName, (byte) tp, 0, 0));
        return devEntries;
    }

    void cancelAllJobsGoing() {
        // Walk over derived devices table, killing jobs as you go.
        Iterator i = deviceAverageInfo.values().iterator();
        if (i != null) {
            while (i.hasNext()) {
                AverageInfo thisDev;
                thisDev = (AverageInfo) i.next();
                try {
                    thisDev.job.stop();
                } catch (Exception e) {
                    System.out.println("FTDjob " + thisDev.job + " Exception stopping job " + e);
                }
                thisDev.deactivate();
                try {
                    OpenAccessClientData ccd = getClientRepository().getClientData(thisDev.clientData.getDevice().getDeviceName(), 3);
                    if (ccd != null) {
                        ccd.removeObserver(thisDev);
                    }
                } catch (Exception e) {
                    System.out.println(this + " Couldn't get control dev for " + thisDev + e);
                }
            }
        }
        // A new map replaces the old one after every job is stopped and every control observer is
        // removed.
        deviceAverageInfo = new HashMap<String, AverageInfo>();
    }
    /*
     *  Reporting interface
     */
    /* Print report of any collection of strings */

    public static StringBuffer printC1(Collection c) {
        Iterator x;
        StringBuffer sb = new StringBuffer();
        x = c.iterator();
        while (x.hasNext()) {
            // Each element is followed by CR LF.
            sb.append(x.next() + "\r\n");
        }
        return sb;
    }

    static public String dumpPools(boolean doit, boolean doet, boolean doFreePools, boolean doUsedPools, boolean poolSummary, boolean doStats, boolean doRepository, boolean allDetails) {
        StringBuffer dumpString = new StringBuffer();
        dumpString.append("TimeAverageClient OAC[entries][details][stats]:");
        if (doStats) {
            dumpString.append("\r\n" + reportStatistics());
        }
        if (poolSummary && thisClient != null) {
            dumpString.append("\r\n" + thisClient.getClientRepository().listEntries(true, allDetails, allDetails, allDetails));
        }
        if (poolSummary && thisClient != null && thisClient.getClientAlarmMonitor() != null) {
            dumpString.append("\r\n" + thisClient.getClientAlarmMonitor().dumpAlarmMonitor());
        }
        if (allDetails) {
            dumpString.append("\r\n" + "Devices with averaging info:\n");
            dumpString.append(printC1(thisClient.deviceAverageInfo.entrySet()));
        }
        dumpString.append("\r\n");
        return dumpString.toString();
    }

    static public String reportStatistics() {
        // The counter is incremented before the check below, so that line always appears.
        numReportStatistics++;
        StringBuffer statString = new StringBuffer();
        statString.append("\r\n" + "TimeAverageClient OAC:");
        if (numDownloadComplete != 0) {
            statString.append("\r\n" + "\tnumDownloadComplete: " + numDownloadComplete);
        }
        statString.append("\r\n" + "\tJobs Completed: " + statJobCompleted);
        if (numReportStatistics != 0) {
            statString.append("\r\n" + "\tnumReportStatistics: " + numReportStatistics);
        }
        return statString.toString();
    }
    /*
     *  Internal classes
     */

    class AverageInfo implements DataEventObserver, AfterUserSettingObserver {
        DataEvent sampleEvent = null;
        DataEvent computeEvent = null;
        String deviceName;
        int maxPoints;
        double runningSum = 0;
        double runningSumSq = 0;
        double lifetimeValue;
        long pointsCollected = 0;
        double dataQ[];
        Date dateQ[];
        int indexPointer = 0;
        OpenAccessClientData clientData;
        DaqJob job = null;
        // Scaling database
        Scalable pdb = null;
        boolean calcDiff = false;
        boolean calcSum = false;
        boolean calcLifetime = false;
        boolean calcSD = false;
        /* Newer: calc -dI/dT */
        boolean calcNLifetime = false;
        double previousMean;
        boolean anySeenYet = false;
        int gotLifetimePoint = 0;

        // Constructor
        public AverageInfo(OpenAccessClientData ocd, String name, String sampling, String compute, int points, boolean wantDiff, boolean wantSum, boolean wantLifetime, boolean wantSD, boolean wantNLife) {
            deviceName = name;
            maxPoints = points;
            clientData = ocd;
            calcDiff = wantDiff;
            calcSum = wantSum;
            calcLifetime = wantLifetime || wantNLife;
            calcSD = wantSD;
            calcNLifetime = wantNLife;
            try {
                // Parse the sampling event string
                sampleEvent = DataEventFactory.stringToEvent(sampling);
                // Either "0" or "null" means there is no compute event. Results are then pushed
                // from addPoint as points arrive.
                if (compute.equals("0") || compute.equalsIgnoreCase("null")) {
                    computeEvent = null;
                } else {
                    // parse the compute event string
                    computeEvent = DataEventFactory.stringToEvent(compute);
                }
            } catch (Exception e) {
                System.out.println("Bad event specification for " + name + " " + sampling + " " + compute);
                sampleEvent = null;
                computeEvent = null;
            }
            // Allocate the dataQ
            if (maxPoints > 1) // Averages and all other calcs
            {
                // dataQ holds maxPoints values when there are more than 1. Lifetime and SD with a
                // count of 0 or 1 fall back to two slots, which matches the compareMax of 2 used
                // in addPoint.
                dataQ = new double[maxPoints];
                dateQ = new Date[maxPoints];
            } else if (calcLifetime || calcSD) // Two-point lifetime fit (also uses datq)
            {
                dataQ = new double[2];
                dateQ = new Date[2];
            } else // dummy
            {
                dataQ = new double[1];
                dateQ = new Date[1];
            }
            if (classBugs) {
                System.out.println("Time Ave Info built " + deviceName + " sample: " + sampleEvent + " compute: " + computeEvent + " pts " + maxPoints + " calcDiff=" + calcDiff + " Sum:" + calcSum + " life:" + calcLifetime + " SD:" + calcSD + " calcNLifetime:" + calcNLifetime);
            }
        }

        // Activate the AverageInfo for the first time (no super on new object)
        void activate() {
            if (computeEvent != null) {
                computeEvent.addObserver(this);
            }
        }

        // Should be the last thing on deletion of this object
        void deactivate() {
            if (computeEvent != null) {
                computeEvent.deleteObserver(this);
            }
        }

        /* Compute the result from the ridiculously-large running sum */
        double computeMean() {
            // Sum mode returns the raw sum and lifetime returns the last fit. Only the plain path
            // divides, and update() never reaches it with zero points.
            if (calcSum) {
                return runningSum;
            } else if (calcLifetime) {
                return lifetimeValue;
            } else {
                return runningSum / pointsCollected;
            }
        }

        /* Simple 2-point exponential lifetime approx */
        double calculateLatestLifetime(double oldVal, Date oldTime, double newVal, Date newTime) {
            double delT = (newTime.getTime() - oldTime.getTime());
            if (classBugs) {
                System.out.println(" Lifecalc deltaT=" + delT);
            }
            // Example: 60000 ms between an old value of 2 and a new value of 1 gives 60 / ln 2,
            // about 86.6 s.
            return (delT / 1000. / Math.log(oldVal / newVal));
        }
        /* Call exponent lifetime fitter */

        double calculateLatestLifetimeFit(double[] valData, Date[] timeData, int first, int last) {
            double[] op;
            double[] ov;
            double hour = 3600000.;
            int range;
            // The ring buffer is unrolled oldest-first. If first > last, the fill has wrapped and
            // every slot is used. Example with a length of 4, first 2 and last 1: the order is 2,
            // 3, 0, 1. Otherwise first is 0 and slots 0 to last are copied in order.
            if (first > last) {
                range = valData.length;
            } else {
                range = last - first + 1;
            }
            op = new double[range];
            ov = new double[range];
            int i = first;
            int j = 0;
            while (i < range) {
                op[j] = valData[i];
                // Times are converted from milliseconds to hours before they are fitted.
                ov[j] = ((double) timeData[i].getTime()) / hour;
                i++;
                j++;
            }
            i = 0;
            while (i < first) {
                op[j] = valData[i];
                ov[j] = ((double) timeData[i].getTime()) / hour;
                i++;
                j++;
            }
            if (classBugs) {
                System.out.println(deviceName + " LifecalcFit with npoints=" + op.length + " start " + timeData[first] + " end " + timeData[last]);
            }
            SimpleLifeTime fitLife = new SimpleLifeTime(op, ov, 1.);
            return fitLife.getLambda();
        }

        /* Add a point to the mix */
        void addPoint(double newValue, Date timeNow) {
            if (calcLifetime) {
                int compareMax = maxPoints;
                if (maxPoints <= 1) {
                    compareMax = 2;
                }
                // For nlife the value is negated before storing, and the same lifetime fit then
                // runs on the negated data.
                if (calcNLifetime) {
                    dataQ[indexPointer] = -newValue;
                } else {
                    dataQ[indexPointer] = newValue;
                }
                dateQ[indexPointer] = timeNow;
                // This is the slot just written, which is the newest value. It is passed to the
                // fitter as the last index.
                int oldestIndex = indexPointer;
                indexPointer++;
                if (indexPointer >= compareMax) {
                    indexPointer = 0;
                }
                if (pointsCollected < compareMax) {
                    pointsCollected++;
                }
                // pointsCollected is zeroed by every update() call, so gotLifetimePoint is what
                // tracks how full the ring is for the lifetime fit. It stops counting at
                // compareMax.
                if (gotLifetimePoint < compareMax) {
                    gotLifetimePoint++;
                }
                int startCalc = 0;
                // Until the ring has wrapped, the oldest value sits in slot 0. After that, the
                // oldest value is the slot the pointer now rests on, which is the next one to be
                // overwritten.
                if (gotLifetimePoint == compareMax) {
                    startCalc = indexPointer;
                }
                // Get lifetime every time we get a fit to calculate from
                if (gotLifetimePoint > 1) {
                    // A fit needs at least two stored points. After that, each new point refits
                    // the lifetime and publishes it right away, whether or not there is a compute
                    // event.
                    lifetimeValue = calculateLatestLifetimeFit(dataQ, dateQ, startCalc, oldestIndex);
                    // Take compute event when fitter says something
                    update(null, null);
                }
                if (classBugs) {
                    System.out.println(deviceName + " ending addPoint Lifecalc gLp=" + gotLifetimePoint + " mapxP=" + maxPoints + "comparepts=" + compareMax + " value:" + lifetimeValue);
                }
            } else // Averge + variations
            {
                pointsCollected++;
                if (maxPoints > 0) {
                    // This is a sliding window. Once it holds maxPoints values, the slot about to
                    // be overwritten holds the oldest value, so that value leaves the sum. Example
                    // with maxPoints 3 and values 1, 2, 3: the sum is 6 and the mean 2. A fourth
                    // value of 4 drops the 1, so the sum is 9 and the mean 3.
                    if (pointsCollected > maxPoints) {
                        runningSum -= dataQ[indexPointer];
                        runningSumSq -= dataQ[indexPointer] * dataQ[indexPointer];
                        pointsCollected--;
                    }
                    // Save the value
                    dataQ[indexPointer] = newValue;
                    // Add it in
                    runningSum += newValue;
                    runningSumSq += newValue * newValue;
                    // increment the pointer
                    indexPointer++;
                    // wrap it if needed
                    if (indexPointer >= maxPoints) {
                        indexPointer = 0;
                    }
                    // update and send result if needed
                    if (pointsCollected == maxPoints && computeEvent == null) {
                        // This only fires when the window has just filled. For a plain average,
                        // update() leaves the sums alone, so the mean is republished on every
                        // later point. For diff, sum and sd, update() zeroes the count, so the
                        // next result comes only after another maxPoints points.
                        update(null, null);
                    }
                } else // A big running sum...
                {
                    runningSum += newValue;
                    runningSumSq += newValue * newValue;
                    // take compute event if doing averaging
                    if (computeEvent == null) {
                        double oldRun = runningSum;
                        double oldRunSq = runningSumSq;
                        // With no compute event, the average is published on every point. update()
                        // zeroes runningSum and pointsCollected whenever any operation flag is
                        // set, so both are saved here and restored below. The result stays a
                        // cumulative mean over every point since the last reset.
                        long oldPts = pointsCollected;
                        update(null, null);
                        // Reset these cuz we're not really computing a thing...
                        runningSum = oldRun;
                        runningSumSq = oldRunSq;
                        pointsCollected = oldPts;
                    }
                }
            }
        }

        // Implement observer of pertinent compute events
        public void update(DataEvent comEv, DataEvent psDat) {
            double result = 0;
            byte resultCode[] = null;
            int daqError = 0;
            // With no points, the result carries code -6351. anySeenYet is cleared so that diff
            // takes a fresh baseline next time. A sum with no points still publishes runningSum,
            // which is 0 after a reset.
            if (pointsCollected == 0 && !calcSum) {
                daqError = AcnetErrors.OAFC_MATH_EXCEPTION;
                anySeenYet = false;
            } else {
                try {
                    result = computeMean();
                    if (classBugs) {
                        System.out.println(" computing npts " + pointsCollected + " mean " + result + " prev " + previousMean + "for event " + comEv + " calcDiff=" + calcDiff);
                    }
                    if (calcDiff) {
                        // The first diff result only records a baseline. It publishes ACNET_PEND
                        // with no data. After that, each result is the current mean minus the
                        // previous one. Example: means of 5 then 8 publish 3.
                        if (anySeenYet) {
                            double swap = previousMean;
                            previousMean = result;
                            result = previousMean - swap;
                        } else {
                            previousMean = result;
                            anySeenYet = true;
                            daqError = AcnetErrors.ACNET_PEND;
                        }
                    } else if (calcSD) {
                        double sumSq = runningSumSq / pointsCollected - result * result;
                        // This is the population form, dividing by n. Example: the values 1 and 3
                        // have a mean of 2, so the result is sqrt((1+1)/2) = 1. It uses the
                        // running sum of squares of the same points that form the mean.
                        result = Math.sqrt(Math.max(0., sumSq));
                    }
                } catch (Exception e) {
                    daqError = AcnetErrors.OAFC_MATH_EXCEPTION;
                    System.out.println("TIMEAV exception computing mean, setting 49 -25.");
                    e.printStackTrace();
                    anySeenYet = false;
                }
            }
            if (daqError == 0) {
                try {
                    // The result is narrowed to a float before it is encoded.
                    resultCode = ToFromBytes.float2bytes((float) result);
                } catch (Exception e2) {
                    daqError = AcnetErrors.OAFC_SCALEFAIL;
                    if (classBugs) {
                        System.out.println("TIMEAV error in scaling??? ");
                        e2.printStackTrace();
                    }
                }
            }
            int setdataretcode = 0;
            setdataretcode = clientData.setData(false, daqError, 0, resultCode, new Date(), true);
            if (classBugs && setdataretcode != 0) {
                System.out.println("Error " + setdataretcode + " in setting " + result);
            }
            // Care must be taken to forget the summed value if time events are in play...
            if (calcSum || calcLifetime || calcDiff || calcSD || computeEvent != null) {
                // A plain average with no compute event is the only case that keeps its sliding
                // window. Every other mode starts fresh after each published result.
                runningSum = 0;
                runningSumSq = 0;
                pointsCollected = 0;
            }
        }

        // Summary of the averaging setup
        public String toString() {
            StringBuffer sb = new StringBuffer("Averaging " + deviceName + "; ");
            sb.append("Sampling " + sampleEvent + "; ");
            sb.append("Compute " + computeEvent + "; ");
            sb.append("MaxPoints " + maxPoints + "; ");
            sb.append("Diff " + calcDiff + "; ");
            sb.append("Sum " + calcSum + "; ");
            sb.append("Lifetime " + calcLifetime + "; ");
            sb.append("SD " + calcSD + "; ");
            sb.append("ptsCollected " + pointsCollected + "; ");
            sb.append("runSum " + runningSum + "; ");
            sb.append("prevMean " + previousMean);
            return sb.toString();
        }

        // Callback implementation, for a control change
        public int afterUserSettingData(OpenAccessClientData controlData, WhatDaq daq, int pointOffset, int pointCount, byte[] userData, Date when) {
            // Ignore (and do not release) the buffer handed in by the acquire
            // server if this was called as an observer of the control device
            if (daq.getPropertyIndex() == 3) {
                // This isn't entirely clear... Do we remove all jobs going on this
                // device first?
                stopEverythingAboutMe();
                // zero
                resetInfo();
                String independentName = controlData.getDevice().getDeviceName();
                // The entry is removed, so lookups by this name miss until initDevTable stores a
                // new entry. If parsing fails, no entry remains.
                deviceAverageInfo.remove(independentName);
                try {
                    // The control string is read again by name, and a new AverageInfo replaces
                    // this one. This object has already been stopped and detached above.
                    boolean okay = initDevTable(clientData, independentName);
                    if (okay && classBugs) {
                        System.out.println("Set averager " + clientData);
                    }
                    // Start a new data collection job
                    AverageInfo ai = deviceAverageInfo.get(independentName);
                    if (ai != null) {
                        try {
                            buildStartJob(ai);
                        } catch (Exception e) {
                            clientLog.troubleReport("BuildStartJob in reset failed, device " + ai.deviceName + e);
                        }
                        try {
                            if (controlData != null) {
                                controlData.addObserver(ai);
                            }
                        } catch (Exception e) {
                            System.out.println("Timeav Problems setting control dev for " + this + e);
                        }
                    } else {
                        // Nonstandard error code for no operation on this device.
                        System.out.println("TimeAverage OAC reset has no valid control string for device: " + independentName);
                        clientData.setData(true, AcnetErrors.DAE_SETTING_INVALID, 0, null, new Date(), true);
                    }
                } catch (Exception e) {
                    System.out.println("TimeAverage OAC reset fails for device: " + independentName);
                    clientData.setData(true, AcnetErrors.DAE_SETTING_INVALID, 0, null, new Date(), true);
                    e.printStackTrace();
                }
            }
            // Always return complete
            return 0;
        }

        void resetInfo() {
            runningSum = 0;
            runningSumSq = 0;
            lifetimeValue = 0;
            pointsCollected = 0;
            indexPointer = 0;
            gotLifetimePoint = 0;
        }

        void stopEverythingAboutMe() {
            // First stop the associated DaqJob
            try {
                // job is null if buildStartJob failed, and the catch absorbs that.
                job.stop();
            } catch (Exception e) {
                System.out.println("TimeAve job " + job + " Exception stopping job " + e);
            }
            // Shut down any scheduled computeEvents:
            deactivate();
            // Remove the control change observer
            try {
                OpenAccessClientData ccd = thisClientGlobal.getClientRepository().getClientData(clientData.getDevice().getDeviceName(), 3);
                if (ccd != null) {
                    ccd.removeObserver(this);
                }
            } catch (Exception e) {
                System.out.println("Timeav Couldn't get control dev for " + this + e);
            }
        }
    }

    /*
     *  Disposition handling
     * This is a place to filter data, for example.
     */
    class AveragingRawDataDisposition extends MonitorChangeDisposition implements ReceiveData,
        Serializable, DaqJobCompletion {
		private static final long serialVersionUID = 1L;
		AverageInfo infoBuff;

        public AveragingRawDataDisposition(AverageInfo source) {
            super();
            infoBuff = source;
        }

        public void receiveData(WhatDaq daq, int pt, int errorcode, int offset, byte buff[],
                Date acquireTime, CollectionContext context,
                boolean anyObserversThere) {
            if (daq.getLength() > 1 && classBugs) {
                if (buff != null) {
                    System.out.println("TIMEAV Got new point len " + buff.length + "input offset" +
                            offset + " value:" + buff[0 + offset] + buff[1 + offset]);
                } else {
                    System.out.println("TIMEAV new point with null data for " + daq);
                }
            }
            // The bytes are copied out at offset 0 because scaling is applied to the copy starting
            // at index 0.
            byte newBuff[] = new byte[daq.getLength()];
            if (buff != null) {
                System.arraycopy(buff, offset, newBuff, 0, daq.getLength());
            } else {
                if (classBugs) {
                    System.out.println("TIMEAV no data for " + daq + "  ERROR was " + errorcode);
                }
                // A point with no data is still passed to completionCheck, just as a scaled point
                // is below.
                completionCheck(pt);
                return;
            }
            // Get scaling if any on the first point only
            if (infoBuff.pdb == null) {
                // Scaling is taken from the first point that carries data and is reused for every
                // later point.
                infoBuff.pdb = daq.getScaling();
                if (classBugs) {
                    System.out.println("Got scaling info " + infoBuff.pdb);
                }
            }
            // Now that we have store, scale it...
            try {
                if (daq.getLength() > 1 && classBugs) {
                    System.out.println(infoBuff.deviceName + " scaling info:" + infoBuff.pdb + " raw data: " + newBuff[0] + "," + newBuff[1]);
                }
                // A scaling exception, including a non-Double result, drops the point silently.
                double value = ((Double) infoBuff.pdb.scale(newBuff, 0, daq.getLength())).doubleValue();
                if (classBugs) {
                    System.out.println(infoBuff.deviceName + " scaled value " + value);
                }
                // Client-side filtering
                if (checkDeviceConditions(infoBuff.deviceName, value)) {
                    // A point the subclass rejects is never stored or counted.
                    infoBuff.addPoint(value, acquireTime);
                }
            } catch (Exception e1) {
                if (classBugs) {
                    System.out.println("TIMEAV Scaling failed for " + daq);
                }
            }
            completionCheck(pt);
        }
        // Callbacks for when jobs die
        public void jobCompleted(DaqJob job, int endCode) {
            statJobCompleted++;
            if (classBugs) {
                System.out.println("Time averaging jobEnd for device " + infoBuff.deviceName + " Event " + infoBuff.sampleEvent);
            }
        }
    }

    class ConsReseter implements AfterUserSettingObserver {
        OpenAccessClientStub myCaller;

        public ConsReseter(OpenAccessClientStub ts, OpenAccessClientData resetSnapshot) {
            myCaller = ts;
            resetSnapshot.addObserver(this);
        }

        public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq daq, int pointOffset, int pointCount, byte[] userData, Date when) {
            // Only settings on property 3 of the reset device trigger the reset. The method always
            // returns 0.
            if (daq.getPropertyIndex() == 3) {
                if (classBugs) {
                    System.out.println("TimeAverage OAC reset!");
                }
                // The reset order matters. An additional download is requested first, then every
                // job is cancelled and the map replaced, then setAllObservers re-parses all
                // control strings. Only then does initiateDataCollection restart the jobs.
                myCaller.getClientDownloadSource();
                OpenAccessClientService.getOpenAccessClientService(myCaller.getClient()).additionalDownload(null, true);
                // Kill off all jobs in sight, but let the observers be zombified
                // from the dependent devices where returned.
                cancelAllJobsGoing();
                setAllObservers();
                initiateDataCollection();
            }
            return 0;
        }
    }
    static public void setClassBugs(boolean state) {
        classBugs = state;
    }

    static public boolean isClassBugs() {
        return classBugs;
    }
}
