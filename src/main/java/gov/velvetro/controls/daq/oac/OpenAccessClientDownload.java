/*
 * Downloads an OpenAccessClient's database properties and device data into a client data
 * repository by running synchronous DAQ jobs that deliver their results back to this object. The
 * constructor records the service, sources and repository, then runs downloadClient once.
 * downloadClient may first run a database job on a fresh DownloadSource, either the whole client
 * item or, for a model given an extra item, the analog alarm devices. It then runs one job for the
 * requested item's unique device names. Each job's data arrives in receiveData, which forwards it
 * to the repository found by client name; completionParameters calls downloadBegin on that
 * repository, and the jobs in downloadClient end with downloadEnd. Static counters and
 * last-download strings collect activity from all instances for reportStatistics.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DownloadSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.OpenAccessClientItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.DataScheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An instance of this class downloads data for an OpenAccessClient into its
 * data repository.  Instances of other data sources may be attached.
 *
 */
public class OpenAccessClientDownload extends DataSource implements ReceiveData, Serializable {

    /**
     * Not transient, unlike the per-instance fields below; completionParameters and receiveData
     * use it to look up the repository through OpenAccessClientDataRepository.get.
     */
    private String clientName;

    private static final long serialVersionUID = 1L;

    // Transients

    private static transient boolean classBugs = false;
    /**
     * These counters and last-value strings are static, so they add up over every instance;
     * reportStatistics prints only the ones that are nonzero or non-null, and clearStatistics
     * resets all but numReportStatistics.
     */
    private static transient int numReportStatistics = 0;
    private static transient Date lastClearedStatistics = null;
    private static transient int numDownloads = 0;
    private static transient int numDownloadClients = 0;
    private static transient int numDownloadClientJobs = 0;
    private static transient int numDownloadClientJobStart = 0;
    private static transient int numDownloadClientJobEnd = 0;
    private static transient int numCompletionParameters = 0;
    private static transient int numReceiveData = 0;
    private static transient String lastDownloadItemString = null;
    private static transient long lastDownloadMillis = 0;
    private static transient String lastNullSourceNotInRepository = null;

    /**
     * The constructor stores its arguments and then runs the first download synchronously, so it
     * returns only after the download jobs finish or fail.
     */
    public OpenAccessClientDownload(OpenAccessClientService service,
            ReportCallback reportCallback,
            DataSource newDownloadSource,
            DataItem newDownloadItem,
            OpenAccessClientDataRepository repository, // Where downloaded data goes
            boolean underTest) {
        super(16);
        numDownloads ++;
        clientName = service.getClient().getServiceClientName();
        clientService = service;
        description = "OACDownload " + clientService.getClient().toString();
        reportTo = reportCallback;
        downloadSource = newDownloadSource;
        // Clients that are not front-end clients are treated as models, which changes both the
        // extra-item branch and the shape of the device-name item in downloadClient.
        isModel = !service.getClient().isFrontEndClient();
        // A null source becomes a new DownloadSource, so downloadSource is non-null after
        // construction and the null-source check in downloadClient does not fire on this path.
        if (downloadSource == null)
            downloadSource = new DownloadSource();
        downloadItem = newDownloadItem;
        clientRepository = repository;
        // With no repository the constructor returns before any download, leaving the fields above
        // set and hasFullDownload false.
        if (clientRepository == null) {
            System.out.println("OpenAccessClientDownload, repository is null, canceling download");
            Thread.dumpStack();
            return;
        }
        ForeignDevice.getForeignDeviceProperties(false);
        // The first call passes no extra item; hasChanges is read only by the debug prints in
        // downloadClient.
        downloadClient(null, true, underTest);
    }

    /**
     * Runs up to two stages in sequence: an optional database job, chosen by hasFullDownload, the
     * additional-download request and the model flag, then a job for the unique device names of
     * addtlItem or, when that is null, the original downloadItem.
     */
    public void downloadClient( // Do the basic download
            DataItem addtlItem, // null: a basic or repeat download
            boolean hasChanges, // Database changed
            boolean underTest) { // Under a test condition
        numDownloadClients ++;
        if (classBugs) Thread.dumpStack();
        long startDbMillis = System.currentTimeMillis();
        if (classBugs)
           System.out.println("OACDownload, downloadClient() on entry: " + this
               + ", additionalDownloadItem: " + addtlItem
               + ", underTest: " + underTest + ", dbChange: " + hasChanges);
        DaqUser engineDaqUser = DaqWho.getEngineDaqUser("OACDownload");
        DaqDataItem itemClientRead = null;
        DaqDataItem itemClientModel = null;
        DaqDataItem itemClient;
        // Each job is built with this object as its receiver, and the jobs run while holding this
        // object's monitor.
        OpenAccessClientDownload callBackDownload = this;
        // One event object is shared by every job started in this call.
        OnceImmediateEvent myEvent = new OnceImmediateEvent();
        DaqJob downloadJob = null;
        // Reset here so that it describes only this call; if no database job runs it stays null,
        // and the later += yields a string that begins "null, and ".
        lastDownloadItemString = null;
        if (classBugs)
            System.out.println("downloadClient, adi: " + addtlItem
                    + ", hasFullDwnld: " + hasFullDownload
                    + ", isAddReqd: " + clientService.getClient().isAdditionalDatabaseDownloadRequested()
                    + ", isModel: " + isModel
                    + ", underTest: " + underTest + ", dbChanges: " + hasChanges);
// If no full download yet or an additional database download is requested,
// do a full download of properties belonging to this node
        if (addtlItem == null
                && (!hasFullDownload 
                    || clientService.getClient().isAdditionalDatabaseDownloadRequested()) ) { 
            // This branch is reached only when a full download already exists and an additional
            // download is requested; a non-model client under test then skips the repeat, while
            // models always download.
            if (!isModel && hasFullDownload && underTest) {
                System.out.println("OpenAccessClientDownload, client in test suppressing"
                        + " download check of all properties belonging to this node");
            } else { // Do full download (on new)
                DownloadSource dbSource = new DownloadSource();
                itemClient = new OpenAccessClientItem(
                        clientService.getClient(), true, true, true, true, true, false);
                itemClient = CompoundDaqItem.includeBasicControl(
                        (OpenAccessClientItem) itemClient);
                numDownloadClientJobs ++;
                lastDownloadItemString = ((CompoundDaqItem) itemClient).toString();
                try {
                    DaqJobControl jobControl = new DaqJobControl( // Defaults
                            null, null, null, false);
                    // start followed by waitForCompletion makes the job synchronous; receiveData
                    // is invoked for its data before this block ends.
                    synchronized (callBackDownload) {
                        downloadJob = new DaqJob(dbSource, callBackDownload, itemClient,
                                myEvent, engineDaqUser, jobControl);
                        if (classBugs)
                            System.out.println("OpenAccessClientDownload, DownloadSource"
                                    + " job: " + downloadJob);
                        downloadJob.setLocalJob();
                        numDownloadClientJobStart ++;
                        downloadJob.start();
                        // jobAttached is true only while waiting on a job, and isJobAttached
                        // reports it.
                        jobAttached = true;
                        downloadJob.waitForCompletion();
                        if (classBugs)
                            System.out.println("OpenAccessClientDownload, DownloadSource"
                                    + " job completed");
                    } // ~synchronized
                    // Set only when the job completes without an exception, so after a failure the
                    // next call with a null extra item tries the full download again.
                    hasFullDownload = true;
                    numDownloadClientJobEnd ++;
                    if (classBugs)
                        System.out.println("OpenAccessClientDownload, db complete in " +
                            (System.currentTimeMillis() - startDbMillis));
                    // true marks the end of a database download; the device-name job below ends
                    // with false.
                    clientRepository.downloadEnd(true);                 
                } catch (Exception xx) {
                    System.out.println("OpenAccessClientDownload database, job exception " + xx);
                    xx.printStackTrace();
                }
                // Cleared after both success and exception.
                jobAttached = false;
            }
        } else
// For a model with an additional item, download the analog alarm
// properties of its devices
        if (isModel && addtlItem != null) {
            // Collects one device per WhatDaq whose property index is 4 into a single devices
            // item; other properties in the extra item are left to the device-name job below.
            DownloadSource dbSource = new DownloadSource();
            AcceleratorDevicesItem devixs = new AcceleratorDevicesItem();
            devixs.setUseDefaultLength(false);
            AcceleratorDevice device;
            boolean hasAnalogAlarm = false;
            Iterator whatDaqItr = addtlItem.whatDaqs(0, null, null).iterator();
            while (whatDaqItr.hasNext()) {
                WhatDaq whatDaq = (WhatDaq) whatDaqItr.next();
                if (whatDaq.getPropertyIndex() == 4) { // analog alarm
                    hasAnalogAlarm = true;
                    device = new AcceleratorDevice(whatDaq.getDeviceName(), 3, 0, 0);
                    devixs.addDevice(device);
                }
            }
            // When the extra item has no analog alarm property no database job runs, and control
            // moves to the device-name stage.
            if (hasAnalogAlarm) {
                itemClient = devixs;
                numDownloadClientJobs ++;
                lastDownloadItemString = devixs.toString();
                try {
                    DaqJobControl jobControl = new DaqJobControl( // Defaults
                            null, null, null, false);
                    synchronized (callBackDownload) {
                        downloadJob = new DaqJob(dbSource, callBackDownload, itemClient,
                                myEvent, engineDaqUser, jobControl);
                        if (classBugs)
                            System.out.println("OpenAccessClientDownload, DownloadSource"
                                    + " job: " + downloadJob);
                        downloadJob.setLocalJob();
                        numDownloadClientJobStart ++;
                        downloadJob.start();
                        jobAttached = true;
                        downloadJob.waitForCompletion();
                        if (classBugs)
                            System.out.println("OpenAccessClientDownload, DownloadSource"
                                    + " job completed");
                    } // ~synchronized
                    // Set after the alarm job too, so a model keeps hasFullDownload true even
                    // though only alarm properties were fetched here.
                    hasFullDownload = true;
                    numDownloadClientJobEnd ++;
                    if (classBugs)
                        System.out.println("OpenAccessClientDownload, db complete in " +
                            (System.currentTimeMillis() - startDbMillis));
                    clientRepository.downloadEnd(true);                 
                } catch (Exception xx) {
                    System.out.println("OpenAccessClientDownload database, job exception " + xx);
                    xx.printStackTrace();
                }
                jobAttached = false;
            }
        }
        // lastDownloadMillis measures this stage alone, starting here.
        long startRmndrMillis = System.currentTimeMillis();
        DataSource dataSource = downloadSource;
        // An extra item takes precedence over the original download item; when both are null the
        // call ends after any database job.
        DataItem dataItem = addtlItem;
        if (dataItem == null)
            dataItem = downloadItem;
        if (dataItem == null)
            return;
// With no download source, only check the repository to see if we have
// all the requested information available.
        if (dataSource == null) {
            if (classBugs)
                System.out.println("OpenAccessClientDownload, check for unsupported devices");
            Iterator whatDaqItr = dataItem.whatDaqs(0, null, null).iterator();
            WhatDaq whatDaq;
            int di, pi;
            while (whatDaqItr.hasNext()) {
                whatDaq = (WhatDaq) whatDaqItr.next();
                di = whatDaq.getDeviceIndex();
                pi = whatDaq.getPropertyIndex();
                if (clientRepository.getClientData(di, pi) == null) {
                    if (classBugs)
                        System.out.println("OpenAccessClientDownload, not found"
                               + " in repository: " + whatDaq + " " + clientRepository);
                    lastNullSourceNotInRepository = "di: " + di + ", pi: " + pi;
                    clientRepository.downloadReceiveData(whatDaq, 0,
                            AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY, 0, null, new Date(), null,
                            true, false, isModel);
                } else {
                    if (classBugs)
                        System.out.println("OpenAccessClientDownload, found in repository: "
                                + whatDaq + " " + clientRepository);
                }
            }
            System.out.println("OpenAccessClientDownload, null source; set"
                + " DAE_OAC_NOT_IN_REPOSITORY for item: " + dataItem);
            return;
        }
// Download the remainder of the requested item by its unique device names.
        HashMap map = new HashMap();
        DeviceNameArrayItem daItem = null;
        String[] deviceNames;
        int count = 0;
        Iterator mapItr;
        String  str;
        // Builds the set of distinct device names and skips null names; for names A, B, A and null
        // the count is 2 and the array holds A and B.
        Iterator whatDaqItr = dataItem.whatDaqs(0, null, null).iterator();
        WhatDaq whatDaq;
        while (whatDaqItr.hasNext()) {
            whatDaq = (WhatDaq) whatDaqItr.next();
            str = whatDaq.getDeviceName();
            if (str == null) {
                if (classBugs)
                    System.out.println("OpenAccessClientDownload, null key: " + whatDaq);
                continue;
            }
            if (!map.containsKey(str)) {
                if (classBugs)
                    System.out.println("OpenAccessClientDownload, add key: "
                            + str);
                map.put(str, str);
                count ++;
            }
        }
        // count equals the map's size, so the copy loop fills the array exactly; the order follows
        // HashMap iteration, not request order.
        deviceNames= new String[count];
        int ii = 0;
        mapItr = map.values().iterator();
        while (mapItr.hasNext()) {
            deviceNames[ii++] = (String) mapItr.next();
        }
        if (classBugs)
            System.out.println("OpenAccessClientDownload, uniqueNames: "
                + deviceNames + ", count: " + count);
        daItem = new DeviceNameArrayItem(
                deviceNames, true, true, true, true, true, false);
        // Models download the bare name item; front-end clients get it wrapped with basic control,
        // the same as the full client item.
        if (isModel) {
            itemClientModel = daItem;
        } else
            itemClientRead = CompoundDaqItem.includeBasicControl(daItem); // Only for Read
        itemClient = (isModel ? itemClientModel : itemClientRead);
        numDownloadClientJobs ++;
        try {
            DaqJobControl jobControl = new DaqJobControl( // Defaults
                    null, null, null, false);
            synchronized (callBackDownload) {
                downloadJob = new DaqJob(dataSource, callBackDownload, itemClient,
                        myEvent, engineDaqUser, jobControl);
                if (classBugs)
                    System.out.println("OpenAccessClientDownload, download client"
                            + " job: " + downloadJob);
                downloadJob.setLocalJob();
                numDownloadClientJobStart ++;
                downloadJob.start();
                jobAttached = true;
                downloadJob.waitForCompletion();
                if (classBugs)
                    System.out.println("OpenAccessClientDownload, download client"
                            + " job completed");
            } // ~synchronized
            numDownloadClientJobEnd ++;
            // false marks the end of the device-name download, as against true for the database
            // job.
            clientRepository.downloadEnd(false);
        } catch (Exception xx) {
            // An exception in this job is only printed, so downloadEnd(false) is skipped for it
            // while the timing and item string below are still updated.
            System.out.println("OpenAccessClientDownload, job exception " + xx);
        }
        jobAttached = false;
        // Adds the device-name item to any database item recorded above.
        lastDownloadItemString += ", and " + itemClient.toString();
        lastDownloadMillis = (System.currentTimeMillis() - startRmndrMillis);
        if (classBugs)
            System.out.println("OpenAccessClientDownload, remaining complete in " +
            (System.currentTimeMillis() - startRmndrMillis));
    }

    /**
     * Clears hasFullDownload first, then synchronously runs the full client database job on a new
     * DownloadSource; it leaves the counters, jobAttached and downloadEnd untouched, and because
     * hasFullDownload is not set again, the next downloadClient call with a null extra item
     * repeats the full download.
     */
    public void anotherModelDownload() { // Do the another model download
        OpenAccessClientDownload callBackDownload = this;
        hasFullDownload = false;
        try {
            DaqUser engineDaqUser = DaqWho.getEngineDaqUser("OACDownload");
            DaqDataItem itemClient = null;
            OnceImmediateEvent myEvent = new OnceImmediateEvent();
            DaqJob downloadJob = null;
            DownloadSource dbSource = new DownloadSource();
            itemClient = new OpenAccessClientItem(
                    clientService.getClient(), true, true, true, true, true, false);
            itemClient = CompoundDaqItem.includeBasicControl(
                    (OpenAccessClientItem) itemClient);
            try {
                DaqJobControl jobControl = new DaqJobControl( // Defaults
                        null, null, null, false);
                synchronized (callBackDownload) {
                    downloadJob = new DaqJob(dbSource, callBackDownload, itemClient,
                            myEvent, engineDaqUser, jobControl);
                    if (classBugs)
                        System.out.println("OpenAccessClientDownload, another model download"
                                + " job: " + downloadJob);
                    downloadJob.setLocalJob();          
                    downloadJob.start();
                    downloadJob.waitForCompletion();
                    if (classBugs)
                        System.out.println("OpenAccessClientDownload, another model download"
                                + " job completed");
                } // ~synchronized
            } catch (Exception xx) {
                System.out.println("OpenAccessClientDownload anotherModelDownload"
                        + ", job exception " + xx);
            }
        } catch (Exception xx) {
            System.out.println("anotherModelDownload " + xx);           
        }
    }

    @Override
    public boolean isJobAttached() { // Daq Job
        return jobAttached;
    }

    /**
     * Calls the superclass first, then fetches the repository for clientName and calls
     * downloadBegin on it, replacing whatever repository reference this instance held before.
     */
    @Override
    public void completionParameters( // From the DataSource
            DataScheduler sched,
            int nReturns, // Number of expected return collections
            boolean repetitive) {
        super.completionParameters(sched, nReturns, repetitive);
        numCompletionParameters ++;
        if (classBugs)
            System.out.println("OpenAccessClientDownload, completionParameters(), numReturns: "
                    + nReturns + ", repetitive: " + repetitive);
        clientRepository = OpenAccessClientDataRepository.get(clientName);
        clientRepository.downloadBegin();
    }

    @Override
    public String toString() { // ReceiveData, DataSource
        return description;
    }

    @Override
    public void receiveData( // Of ReceiveData
            WhatDaq whatDaq,
            int collNbr, // Collection number, starts once and repetitive with 0
            int collErr, // Collection subsystem error
            int devNdx, // Offset of this device's data
            byte[] data, // All device data
            Date collTd, // Timestamp of collected data
            CollectionContext collCtx,
            boolean complete) { // No more data to be received
        numReceiveData ++;
        if (classBugs) {
            System.out.println("OpenAccessClientDownload, receiveData() " + whatDaq
                + ", error: " + Integer.toHexString(collErr & 0xFFFF)
                + ", len: " + (data == null ? 0 :data.length)
                + ", off: " + devNdx
                + ", downloadSource: " + downloadSource
                + ", hasFullDownload: " + hasFullDownload
                + "\r\n" + new AcnetMessage(data, whatDaq.getLength()));
        }
        // The repository is looked up by client name for every delivery, so data goes to the
        // repository currently registered under that name.
        clientRepository = OpenAccessClientDataRepository.get(clientName);
        if (classBugs) {
            try {
                if (data != null) {
                    System.out.print("\tdata[" + whatDaq.getLength() + "]:");
                    // The debug dump prints whatDaq.getLength() bytes starting at devNdx; any
                    // exception from it is caught, so debugging cannot stop the data being
                    // forwarded.
                    for (int ii = 0; ii < whatDaq.getLength(); ii ++) {
                        System.out.print(" " + Integer.toHexString(data[devNdx + ii] & 0xFF));
                    }
                    System.out.println(" ");
                } else
                    System.out.println("\tdata is null");
                Thread.dumpStack();
            } catch (Exception xx) {
                System.out.println("OpenAccessClientDownload, can't dump data");
            }
        }
        // Forwards downloadTime, the instance's creation time, rather than collTd; the argument
        // after the literal true is true when the source is null or a DownloadSource, or no full
        // download has finished yet, and false otherwise, for example after a full download with
        // some other source.
        clientRepository.downloadReceiveData(whatDaq, collNbr, collErr, devNdx, data,
                downloadTime, collCtx, true, // completed,
                downloadSource == null || downloadSource instanceof DownloadSource || !hasFullDownload,
                isModel);
        // Called after the repository has the data, with the same collection number.
        super.completionCheck(collNbr);
    }

    public static String getLastDownloadItemString() {
        return lastDownloadItemString;
    }

    public static long getLastDownloadMillis() {
        return lastDownloadMillis;
    }

    public static void setClassBugs(boolean bugs) {
        classBugs = bugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Counts itself before building the text, so the report includes the current call; each
     * statistic appears on its own line only when it is nonzero or non-null.
     */
    public static String reportStatistics() {
        numReportStatistics ++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nOpenAccessClientDownload:");
        if (numDownloads != 0)
            sb.append("\r\n\tnumDownloads: " + numDownloads);
        if (numDownloadClients != 0)
            sb.append("\r\n\tnumDownloadClients: " + numDownloadClients);
        if (numDownloadClientJobs != 0)
            sb.append("\r\n\tnumDownloadClientJobs: " + numDownloadClientJobs);
        if (numDownloadClientJobStart != 0)
            sb.append("\r\n\tnumDownloadClientJobStart: " + numDownloadClientJobStart);
        if (numDownloadClientJobEnd != 0)
            sb.append("\r\n\tnumDownloadClientJobEnd: " + numDownloadClientJobEnd);
        if (numCompletionParameters != 0)
            sb.append("\r\n\tnumCompletionParameters: " + numCompletionParameters);
        if (numReceiveData != 0)
            sb.append("\r\n\tnumReceiveData: " + numReceiveData);
        if (lastNullSourceNotInRepository != null)
            sb.append("\r\n\tlastNullSourceNotInRepository: " + lastNullSourceNotInRepository);
        if (lastDownloadItemString != null)
            sb.append("\r\n\tlastDownloadItemString: " + lastDownloadItemString);
        if (lastDownloadMillis != 0)
            sb.append("\r\n\tlastDownloadMillis: " + lastDownloadMillis);
        if (lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return sb.toString();
    }


    /**
     * Records the clearing time; numReportStatistics and the classBugs flag are left as they are.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numDownloads = 0;
        numDownloadClients = 0;
        numDownloadClientJobs = 0;
        numDownloadClientJobStart = 0;
        numDownloadClientJobEnd = 0;
        numCompletionParameters = 0;
        numReceiveData = 0;
        lastNullSourceNotInRepository = null;
        lastDownloadItemString = null;
        lastDownloadMillis = 0;
    }

// Per instance

    private transient OpenAccessClientService clientService;
    /**
     * Transient fields are not serialized, so after deserialization they are null or default and
     * clientName is the only instance field here that survives.
     */
    private transient OpenAccessClientDataRepository clientRepository;
    private transient String description;
    private transient ReportCallback reportTo;
    private transient DataSource downloadSource; // Download batch source
    private transient DataItem downloadItem; // Original download item
    /**
     * Fixed when the instance is created and used as the timestamp for every record forwarded by
     * receiveData.
     */
    private transient Date downloadTime = new Date();
    /**
     * Decides in downloadClient whether a full database download runs, and changes the flag passed
     * to the repository in receiveData.
     */
    private transient boolean hasFullDownload = false;
    private transient boolean isModel = false;

}
