/*
 * Keeps one service client's downloaded device data as OpenAccessClientData entries, each
 * reachable through two maps: an integer key built from device and property index, and a
 * "name,property" string. downloadReceiveData creates or updates entries and registers them in
 * both maps, and routes error-free device database data for property index 3 into the property
 * index 4 entry. deviceDatabaseListChange reacts to database news by dropping or marking entries,
 * asking the service for an additional download and notifying entry observers. A ten second timer
 * started by checkAfterMinuteRead drives update, which flags entries not read for a minute. All
 * the counters and the repository cache are static, so they are shared by every repository in the
 * process.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.db.VirtualMachineDI;
import gov.velvetro.controls.daq.drf2.DeviceFactory;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.events.MulticastNews;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.service.proto.Dbnews;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * OpenAccessClientDataRepository - hold OpenAccessClientData entries of data downloaded for
 * this service client.
 */
public class OpenAccessClientDataRepository implements DataEventObserver, DeviceDatabaseListObserver {
    /**
     * Debug switch that gates every println and stack dump in this class; it is static, so setting
     * it affects all repositories at once.
     */
    private static boolean classBugs = false;
    /**
     * The num* counters and last* strings below are static and shared by all repositories;
     * reportStatistics prints them and clearStatistics resets them.
     */
    private static int numReportStatistics = 0;
    /**
     * Stays null until clearStatistics runs, and while null reportStatistics leaves out its line.
     */
    private static Date lastClearedStatistics = null;
    private static int numRepositories = 0;
    private static int numDownloadBegin = 0;
    private static int numDownloadEnd = 0;
    private static int numDownloadReceiveData = 0;
    private static int numDownloaded = 0;
    private static int numUpdated = 0;
    private static int numDownloadedLater = 0;
    private static int numDownloadedNoData = 0;
    private static int numDownloadedInError = 0;
    private static int numDownloadedInErrorLater = 0;
    private static int numDownloadControlIntoStatus = 0;
    private static int numDeviceDatabaseListChange = 0;
    private static int numDeviceDatabaseListChangeClient = 0;
    private static int numDeviceDatabaseListChangeClientDevice = 0;
    private static int numFreeDownloadsInError = 0;
    /**
     * Holds the last failed download as the request text plus the error in 16-bit hex, overwritten
     * by each later failure.
     */
    private static String lastDownloadError = null;
    private static int numRawDataDispositionReceiveData = 0;
    private static int numRawDataDispositionReceiveDataNull = 0;
    private static int numMinuteReadExceptions = 0;
    private static String lastMinuteReadException = null;

    /**
     * Sequence number used only in description; it is read before being incremented, so the first
     * repository is named OACRepository_0.
     */
    private static int repositoryId = 0;
    /**
     * Maps a service client name to its repository; the constructor puts into it, so a second
     * repository for the same name replaces the first in the lookup.
     */
    private static HashMap<String,OpenAccessClientDataRepository> repositoryCache = new HashMap();
    
    /**
     * Bit masks tested against the propmask and editmask fields of Dbnews.Info in
     * deviceDatabaseListChange.
     */
    public static final int AA_MASK = 1;
    public static final int BC_MASK = 1<<2;
    public static final int BS_MASK = 1<<3;
    public static final int DA_MASK = 1<<4;
    public static final int NAME_MASK = 1<<9;
    public static final int NODE_MASK = 1<<10;
    public static final int READ_MASK = 1<<11;
    public static final int SET_MASK = 1<<12;
    public static final int VM_MASK = 1<<17;
    public static final int DOWNLOAD_PROPS = 1<<23;
    public static final int FULL_NAME_MASK = 1<<25;
    /**
     * The OR of these bits is 0x801E1D; VM_MASK and FULL_NAME_MASK are left out, and a VM_MASK
     * change is widened into this whole set.
     */
    public static final int DB_CHANGE_MASKS = AA_MASK | BC_MASK | BS_MASK | DA_MASK | NAME_MASK | NODE_MASK | READ_MASK | SET_MASK | DOWNLOAD_PROPS;
    
    /**
     * Bit values tested against Dbnews.Info flags; of these, deviceDatabaseListChange reads only
     * NEW_DEVICE, NEW_PROPERTY and FOREIGN_DEVICE_MOD.
     */
    public static final int DBNEWS_FLAG_NEW_DEVICE = 1;
    public static final int DBNEWS_FLAG_NEW_PROPERTY = 2;
    public static final int DBNEWS_FLAG_READ_SCALING_MOD = 4;
    public static final int DBNEWS_FLAG_SET_SCALING_MOD = 8;
    public static final int DBNEWS_FLAG_READ_ENUMVAL_MOD = 16;
    public static final int DBNEWS_FLAG_SET_ENUMVAL_MOD = 32;
    public static final int DBNEWS_FLAG_STATUS_SCALING_MOD = 64;
    public static final int DBNEWS_FLAG_FOREIGN_DEVICE_MOD = 128;

    
    /**
     * The client this repository serves; it supplies the name used for the cache and node
     * filtering, the setting reflection choice and the download-complete callback.
     */
    private OpenAccessClientStub clientStub;
    /**
     * Fixed at construction and returned by toString, so it appears in every debug line and thread
     * message.
     */
    private String description;
    private ReportCallback reportTo;
    
    /** Entries keyed by device/property index and by "name,property". */
    protected volatile HashMap<Integer,OpenAccessClientData> poolDataByDiPi = new HashMap();
    /**
     * String keys are the trimmed device name, a comma and the property index, e.g. name X with
     * property 12 gives "X,12"; entries whose device name is null are only in poolDataByDiPi.
     */
    protected volatile HashMap<String,OpenAccessClientData> poolDataByName = new HashMap();
    /**
     * Guarded by synchronizing on the list object itself in both addConstructorObserver and
     * notifyClientDataConstructorObservers.
     */
    private volatile LinkedList<DataConstructorObserver> dataConstructorObservers = new LinkedList();
    /**
     * Per-repository counts, unlike the static num* counters that sum over all repositories.
     */
    private int countDownloaded = 0;
    private int countDownloadedInError = 0;
    /**
     * Becomes null after freeDownloadsInError; downloadReceiveData starts a new list when the next
     * error arrives.
     */
    private volatile LinkedList<OpenAccessClientData> downloadedInError = new LinkedList();
    /**
     * Only stored and returned here; the repository does not act on it.
     */
    private boolean isUploadSettingsEnabled = false;
    /**
     * Null until checkAfterMinuteRead creates the timer; update compares incoming events to it by
     * identity.
     */
    private DataEvent afterMinuteReadEvent = null;

    
    /**
     * Construct an OpenAccessClientDataRepository, register it by service client name
     * and observe database edits.
     * @param clientStub the client this repository serves
     * @param reportTo report callback
     */

    public OpenAccessClientDataRepository(OpenAccessClientStub clientStub, ReportCallback reportTo)  {
        // Counts every construction, including repositories that later replace an earlier one in
        // the cache.
        numRepositories++;
        this.clientStub = clientStub;
        description = "OACRepository_" + repositoryId + " " + this.clientStub.toString();
        repositoryId++;
        this.reportTo = reportTo;
        
        if (classBugs)
     	    System.out.println("OpenAccessClientRepository constructor, " + this);

        if (classBugs)
     	    Thread.dumpStack();

        // Registration happens in the constructor, so get(name) finds the repository as soon as it
        // has been built.
        repositoryCache.put(clientStub.getClient().getServiceClientName(), this);
        
        // Registers with MulticastNews as a database edit observer, the route by which database
        // news reaches deviceDatabaseListChange.
        MulticastNews.addDatabaseEditObserver(this);
        }
    @Override
    public String toString() {
        return description;
    }
    
    /**
     * Returns null when no repository has been constructed for that service client name.
     */
    public static OpenAccessClientDataRepository get(String clientName) {
        return repositoryCache.get(clientName);
    }

    /**
     * Clear the client data repository of entries whose node is not this service client.
     */
    public void clearClientDataRepository() {
        // Any exception is printed and swallowed, so a failure partway through can leave the two
        // maps pruned to different extents.
        try {
            Iterator<OpenAccessClientData> entriesByDataName;
            entriesByDataName = poolDataByDiPi.values().iterator();
            OpenAccessClientData clientData = null;
            
            while (entriesByDataName.hasNext()) {
                clientData = entriesByDataName.next();
                // An entry is kept only when the string form of its device's node info equals the
                // service client name; removal goes through the iterator so the map can change
                // during the loop.
                if (clientData.getDevice().getNodeInfo().toString().equals(clientStub.getClient().getServiceClientName()) == false){
                    entriesByDataName.remove();
                    }
                }
            
            // The maps are pruned separately because removing an entry from one map does not
            // remove it from the other.
            entriesByDataName = poolDataByName.values().iterator();
            clientData = null;
            
            while (entriesByDataName.hasNext()) {
                clientData = entriesByDataName.next();
                if (clientData.getDevice().getNodeInfo().toString().equals(clientStub.getClient().getServiceClientName()) == false){
                    entriesByDataName.remove();
                    }
                }
            
            }catch(Exception e){
                e.printStackTrace();
                }
        }

    /**
     * List all the entries in the client repository, sorted by name or by device/property index.
     */
    @SuppressWarnings("unchecked")
    public String listEntries(boolean byName, boolean listReplyStatusAndData, boolean listReplyErrorsOnly, boolean blockByBlock) {
        // Copies the chosen map into a TreeMap for ordering; with the property index in the top
        // byte of the integer key, key order groups entries by property index and then by device
        // index.
        TreeMap<?,OpenAccessClientData> poolByRequestString = null;
        if (byName)
            poolByRequestString = new TreeMap<String, OpenAccessClientData>(poolDataByName);
        else
            poolByRequestString = new TreeMap<Integer, OpenAccessClientData>(poolDataByDiPi);
        Iterator<OpenAccessClientData> entriesByRequestString = poolByRequestString.values().iterator();
        OpenAccessClientData clientData = null;
        StringBuffer buf = new StringBuffer();
        while (entriesByRequestString.hasNext()) {
            clientData = entriesByRequestString.next();
            // Errors-only mode prints the device and its error masked to 16 bits, e.g. an error of
            // -1 prints as "ffff".
            if (listReplyErrorsOnly)
                buf.append( clientData.getDevice() + ", err: " + Integer.toHexString(clientData.getDeviceError() & 0xFFFF) + "\r\n");
            else
            buf.append("" + clientData + "\r\n");
            if (listReplyStatusAndData)
               buf.append( "read: " + clientData.getLastRead() + ", change: " + clientData.getLastChange() + ", set: " + clientData.getLastSet() + "\r\n");
            if (listReplyStatusAndData)
                if  (clientData.isVirtualMachineControlled())
                    buf.append( "\tVirtualMachine, " + clientData.getVirtualMachineEvent().deviceName() + ", value: " + clientData.getVirtualMachineValue() +
                            ", len: " + clientData.getVirtualAtomicLength() + "\r\n");
 
            // Dumps the entry's data bytes in hex without zero padding (0x05 prints as "5"),
            // starting a new line after every 50 bytes.
            if (blockByBlock)
                if (clientData.getData() != null) {
                    int d = 0;
                    for (d=0; d < clientData.getData().length; d++) {
                        // The d != 0 test keeps a line break from being written before the first
                        // byte.
                        if (d != 0 && d % 50 == 0)
                            buf.append("\r\n");
                        buf.append(Integer.toHexString(clientData.getData()[d] & 0xFF));
                        }
                    buf.append("\r\n");
                    }
            }
        
        return buf.toString();
    }
    
    /**
     * These annotations apply to getClientDataEntries below, which iterates over a sorted copy of
     * the name map; removing entries from the pools during iteration therefore does not disturb
     * the iterator, and entries with no name key are never returned.
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    
    /**
     * Return the OpenAccessClientData in this collection, sorted by name.
     * @return Iterator<OpenAccessClientData>
     */
    
    public Iterator<OpenAccessClientData> getClientDataEntries() {
        TreeMap<String,OpenAccessClientData> sortedPool = new TreeMap<String,OpenAccessClientData>(poolDataByName);
        return sortedPool.values().iterator();
       
    }
    
    /**
     * Download begins for these devices/properties.
     */
    
    public void downloadBegin() {
        // Only counts and optionally logs; no repository state changes when a download begins.
        numDownloadBegin++;
        if (classBugs)
            System.out.println("OpenAccessClientRepository downloadBegin, " + this);
        }

    /**
     * Returns the live integer-keyed map, not a copy, so changes made by the caller affect the
     * repository.
     */
    public HashMap<Integer,OpenAccessClientData> getPool()
        {
        return poolDataByDiPi;
        }

    
    @SuppressWarnings("unchecked")
    
    /**
     * Download is complete; notify the client stub and its alarm monitor.
     */
    
    public void downloadEnd(boolean isDeviceDatabase) {
        // Returns at once; the work below runs on a new thread, so callers cannot assume
        // clientDownloadComplete has run when this method returns.
        numDownloadEnd++;
        if (classBugs)
            System.out.println("OpenAccessClientRepository downloadEnd, " + this);

        // Call back through new thread.  This means clientDownloadComplete() is called maybe at different time than downloadEnd.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Naming the thread after the client stub ties any stack traces printed below
                    // to the client.
                    Thread.currentThread().setName(clientStub.toString() + "_DownloadEnd");
                    // The alarm monitor, if present, is told after the stub and receives a sorted
                    // snapshot of the entries that have name keys.
                    clientStub.clientDownloadComplete(isDeviceDatabase);
                    if (clientStub.getClientAlarmMonitor() != null)
                        clientStub.getClientAlarmMonitor().downloadEnd(getClientDataEntries());
                }catch (Error e) {
                    System.out.println("OpenAccessClientDataRepository " + clientStub.toString() + ", downloadEnd; calling clientDownloadComplete, error: " + e);
                    e.printStackTrace();
                }catch (Exception ex) {
                    System.out.println("OpenAccessClientDataRepository " + clientStub.toString() + ", downloadEnd; calling clientDownloadComplete, exception: " + ex);
                    ex.printStackTrace();
                    }
                }
            }).start();
            }
    
    /**
     * Returns the live list, which later errored downloads keep appending to, or null after
     * freeDownloadsInError until the next error.
     */
    public List<OpenAccessClientData> downloadsInError() {
        return downloadedInError;
    }
    
    /**
     * This sets the list to null rather than emptying it, so downloadsInError() returns null until
     * a later download in error starts a new list.
     */
    public void freeDownloadsInError() {
        // Counts the call; the list is set to null rather than emptied, so a reference held by a
        // caller of downloadsInError keeps its entries.
        numFreeDownloadsInError++;
        downloadedInError = null;
    }


    /**
     * New data arrives.  New entries are added to the repository, existing entries are updated.
     * If an entry becomes errored, call downloadsInError() and freeDownloadsInError() later.
     * @param error 0 for valid data or Acnet error code
     */
    
    public void downloadReceiveData(final WhatDaq daq, final int size, int error, final int off, final byte[] data,
                final Date creationTime, final CollectionContext jitContext, final boolean deliverNotification, boolean isDeviceDatabase, boolean isMulticast) {

        // Every input is logged, with the error shown as 16-bit hex, only when classBugs is set.
        if (classBugs)
            System.out.println("downloadReceiveData, " + daq + ", isDD: " + isDeviceDatabase + ", isM: " + isMulticast 
                    + ", err: " + Integer.toHexString(error & 0xFFFF) + ", data: " + data);
        
        final int propIndex = daq.getPropertyIndex();
        boolean addedElement = false;
        // The lookup starts with the download's own device/property key; the property-3 branch
        // below may replace it with the property-4 key.
        Integer lookupKeyDiPi = new Integer(daq.getDiPi());
        
        /*
         * For a device database download of property 3, load the repository entry and switch the
         * lookup to property 4, into which the data is pushed.
         */
        
        boolean downloadIntoStatus = false;
        
        // Taken only for device database downloads of property 3 that are error-free or multicast;
        // the property-3 entry is made or found here, and then the rest of the method works on the
        // property-4 key of the same device.
        if (propIndex == 3 && isDeviceDatabase && (error == 0 || isMulticast)) {
            OpenAccessClientData clientData = poolDataByDiPi.get(lookupKeyDiPi);
            if (clientData == null) {
                // The last argument is true here, whereas other new entries use
                // clientStub.doSettingReflection().
                clientData = OpenAccessClientData.createOpenAccessClientData(this, daq, error, off, data, creationTime, true);
                if (classBugs)
                    System.out.println("oacdr put key: " + lookupKeyDiPi + ", data: " + clientData + ", dipi: " + daq.getDiPi());
                poolDataByDiPi.put(lookupKeyDiPi, clientData);
                clientData.setDiPiKey(lookupKeyDiPi);
                if (classBugs)
                    System.out.println("OpenAccessClientRepository downloadReceiveData, constructed: " + clientData + ", " + new AcnetMessage(data, daq.getLength()));
                }
            // The name key is added only if absent, so an existing name entry for this device and
            // property keeps its current object.
            if (daq.getDeviceName() != null) {
                String lookupKeyName = daq.getDeviceName().trim() + "," + propIndex;
                if (poolDataByName.containsKey(lookupKeyName) == false) {
                    if (classBugs)
                        System.out.println("oacdr put key: " + lookupKeyName + ", data: " + clientData);
                    poolDataByName.put(lookupKeyName, clientData);
                    clientData.setNameKey(lookupKeyName);
                    }
                }
            // Keeps the low 24 bits of the device index and puts property 4 in the top byte, e.g.
            // device index 0x001234 gives key 0x04001234.
            int dicc = (daq.getDeviceIndex() & 0xFFFFFF) | (4 << 24);
            lookupKeyDiPi = new Integer(dicc);
            if (classBugs)
                System.out.println("OpenAccessClientDataRepository, downloadReceiveData, pushing control into status");
            // Clears the database-change mark that deviceDatabaseListChange sets on front end
            // clients once fresh database data for the device arrives.
            clientData.clearDatabaseChange();

            // Multicasts are not pushed into the status.
            if (isMulticast == false)
                downloadIntoStatus = true;
            }
          
        if (classBugs)
            System.out.println("OACRepository, downloadReceiveData " + daq + ", pushControlIntoStatus: " + downloadIntoStatus);

        // Uses the key as possibly switched above, so in the control-into-status case this finds
        // the property-4 entry.
        OpenAccessClientData clientData = poolDataByDiPi.get(lookupKeyDiPi);
        
        // A new entry is built here but put into the maps only after error accounting, under the
        // addedElement step further down.
        if (clientData == null) {
            addedElement = true;
            clientData = OpenAccessClientData.createOpenAccessClientData(this, daq, error, off, data, creationTime, clientStub.doSettingReflection());
            if (classBugs)
                System.out.println("OpenAccessClientRepository downloadReceiveData, constructed: " + clientData + ", " + new AcnetMessage(data, daq.getLength()));
            // The message reports a missing status entry; the entry is still built from this
            // download and registered under the switched key below.
            if (downloadIntoStatus) {
                System.out.println("OpenAccessClientDataRepository, downloadReceiveData, pushing control into status, but status not in repository!!!! "
                        + daq + ", err: " + Integer.toHexString(error & 0xFFFF));
                }
            }
        // Check if we should overwrite old values in repository
        else if (isMulticast || daq.getPropertyIndex() == clientData.getDevice().getPropertyIndex()) {
            // Overwrites the stored entry when the data is multicast or its property index matches
            // the entry's; in the non-multicast control-into-status case the entry is property 4
            // and the download property 3, so it is skipped here and filled block by block below.
            numUpdated++;
            if (classBugs)
                System.out.println("OAC repository db change, from " + clientData.getDevice() + " to " + daq + ", err: " + Integer.toHexString(error & 0xFFFF));
            clientData.updateOpenAccessClientData(daq, error, off, data, creationTime, clientStub.doSettingReflection());
            }
        else {
            // Ignore
            if (classBugs)
                System.out.println("Ignoring OAC repository db change, from " + clientData.getDevice() + " to " + daq);
        }
        
        // Virtual machine configuration runs only for data that starts at offset 0, so a download
        // delivered in pieces configures it once.
        if (off == 0)
            clientData.configureVirtualMachine();
        if (classBugs)
            System.out.println("OpenAccessClientRepository downloadReceiveData, " + clientData + ", error: " + Integer.toHexString(error & 0xFFFF) + ", len: " + (data == null ? 0 : data.length) + ", off: " + off + ", isDatabase: " + isDeviceDatabase);
        
        // Every call is counted as downloaded, whether or not it carries an error.
        countDownloaded++;
        numDownloaded++;
        if (error != 0) {
            // A no-data error does not go onto the error list; for property index 12 the entry's
            // device error is also reset to 0.
            if (error == AcnetErrors.DAE_DOWNLOAD_NODATA) {
                numDownloadedNoData++;
                if (propIndex == 12) {
                    clientData.setDeviceError(0);
                    }
                }
            else { 
                // Any other nonzero error counts against this repository and all repositories and
                // queues the entry for downloadsInError.
                countDownloadedInError++;
                numDownloadedInError++;
                // freeDownloadsInError() sets the list to null, so a new list is started here.
                if (downloadedInError == null)
                    downloadedInError = new LinkedList();
                downloadedInError.add(clientData);
                lastDownloadError = "" + daq.toString() + ", error: " + Integer.toHexString(error & 0xFFFF);
                if (classBugs)
                    System.out.println("OACRepository lastDownloadError: " + lastDownloadError);
                }
            }
        
        if (addedElement) {
            if (classBugs)
                System.out.println("oacdr addedElement put key: " + lookupKeyDiPi + ", data: " + clientData);
            // New entries are registered under the key in use, which is the property-4 key in the
            // control-into-status case; unlike the property-3 branch, the name key here is written
            // without a containsKey check.
            poolDataByDiPi.put(lookupKeyDiPi, clientData);
            clientData.setDiPiKey(lookupKeyDiPi);

            if (daq.getDeviceName() != null) {
                String lookupKeyName = daq.getDeviceName().trim() + "," + propIndex;
                if (classBugs)
                    System.out.println("oacdr addedElement put key: " + lookupKeyName + ", data: " + clientData);
                poolDataByName.put(lookupKeyName, clientData);
                clientData.setNameKey(lookupKeyName);
                }
            }

        // If Control into Status, feed download data into the status block by block.
        if (downloadIntoStatus && error == 0) {
            // The data is split into pieces of the default length, e.g. length 8 with default
            // length 2 copies four 2-byte pieces into the status at offsets 0, 2, 4 and 6.
            int actualLen = daq.getLength();
            int count = daq.getDefaultLength();
            int curOff = 0;
            while (actualLen > 0) {
                byte myData[] = new byte[count];
                // The source is read from off + curOff, while the entry is written at curOff
                // counted from 0.
                System.arraycopy(data, off + curOff, myData, 0, count);
                clientData.setData(false, error, curOff, myData, creationTime, false);
                actualLen -= count;
                curOff += count;
                }
            if (classBugs)
                System.out.println("OpenAccessClientDataRepository, downloadReceiveData; set status from control");
            numDownloadControlIntoStatus++;
            }
        }

    
    /**
     * Raw data from the data disposition; updates an existing entry found by name and property.
     * @param actualError - the actual Acnet error
     */
    
    public void rawDataDispositionReceiveData(WhatDaq daq, int size, int actualError, int offset, byte[] data, Date creationTime, CollectionContext jitContext,
           boolean deliverNotification) {
        // Updates only entries already present; nothing is created here, and an unmatched name and
        // property only increments the null counter.
        OpenAccessClientDataRepository.numRawDataDispositionReceiveData++;
        
        // Builds the key in the same "name,property" form as poolDataByName, using the device name
        // as returned without trimming.
        String lookupKeyName = daq.getDeviceName() + "," + daq.getPropertyIndex();
        OpenAccessClientData clientData = poolDataByName.get(lookupKeyName);

        if (classBugs)
            System.out.println("oac rawDataDispositionReceiveData " + daq + ", err: " + Integer.toHexString(actualError & 0xFFFF) + ", " + clientData + ", len: " + (data == null ? 0 : data.length) + ", off: " + offset);
        
        if (clientData == null)
            numRawDataDispositionReceiveDataNull++;
        else {
            // Copies daq.getLength() bytes starting at offset in the buffer, then stores them at
            // the request's own offset within the entry.
            byte myData[] = new byte[daq.getLength()];
            System.arraycopy(data, offset, myData, 0, daq.getLength());
            clientData.setData(false, actualError, daq.getOffset(), myData, creationTime, false);
            }
        }


    
    /**
     * Get the client data entry for a device and property index.
     * @param deviceIndex the device index.
     * @param propertyIndex the property index.
     */
    
    public OpenAccessClientData getClientData(int deviceIndex, int propertyIndex) {
        // Builds the same key layout as getDiPi-style keys, e.g. device index 0x001234 with
        // property 12 gives 0x0C001234; bits of the device index above the low 24 are dropped.
        int dip = (deviceIndex & 0xFFFFFF) | (propertyIndex << 24);
        Integer deviceIndexD = new Integer(dip);
        if (classBugs)
            System.out.println("OpenAccessClientRepository, getClientData, key: " + Integer.toHexString(dip) + ", poolSize: " + poolDataByDiPi.size() + ", repository: " + this);
        return poolDataByDiPi.get(deviceIndexD);
      }

    
    
    /**
     * Get the client data entry for a device name and property index.
     * @param acceleratorDevice - the Acnet device name.
     */
    
    public OpenAccessClientData getClientData(String acceleratorDevice, int propertyIndex) {
        // The name is upper-cased and trimmed before lookup, while stored keys use the downloaded
        // name trimmed but not upper-cased.
        String lookupKeyName = acceleratorDevice.toUpperCase().trim() + "," + propertyIndex;
        return poolDataByName.get(lookupKeyName);
        }
    
    
    /**
     * Get the client data entry for a request string; null if it cannot be parsed or resolved.
     * @param requestString - the Acnet device and property request.
     */
    
    public OpenAccessClientData getClientData(String requestString) {

        try {
            // Any failure, whether a parse error, a request that is not a DiscreteRequest or an
            // unknown device or property, is caught and turned into a null result.
            DiscreteRequest dr = (DiscreteRequest)DataRequest.parse(requestString);

            return getClientData(DeviceNameIndex.deviceNameToIndex(dr.getDevice()), 
                    DeviceFactory.getPropertyIndex(dr.getProperty()));
            } 
        catch (Exception e2) {
            return null;
            }
        }
    
   
    public void addConstructorObserver(DataConstructorObserver dco) {
        // Locks the list itself, the same lock used while notifying.
        synchronized (dataConstructorObservers) {
            dataConstructorObservers.add(dco);
            }
        }
    
    public void notifyClientDataConstructorObservers(OpenAccessClientData data) {
        // Calls every observer in the order it was added while holding the list lock, so an
        // addConstructorObserver call from another thread waits until the pass ends.
        synchronized (dataConstructorObservers) {
            Iterator clientDataObservers = dataConstructorObservers.iterator();
            DataConstructorObserver dco = null;
            while (clientDataObservers.hasNext()) {
                dco = (DataConstructorObserver)clientDataObservers.next();
                dco.dataConstructor(data, data.getDevice());
                }
            }
        }



    public void setUploadSettings(boolean uploadSettings) {
        this.isUploadSettingsEnabled = uploadSettings;
        }
    
    public OpenAccessClientStub getClientStub() {
        return clientStub;
        }

    public boolean isUploadSettings() {
        return isUploadSettingsEnabled;
        }
    

    /**
     * Status entries for the repository do not come back on a regular basis.
     * So, every ten seconds run through the repository checking for entries
     * not read within the last minute.
     */
    
    public void checkAfterMinuteRead() 
        {
        // Creates the ten second timer on the first call only; further calls do nothing, so
        // repeated calls do not add extra observers.
        if (afterMinuteReadEvent == null)
            {
            afterMinuteReadEvent = new DeltaTimeEvent(10000L);
            afterMinuteReadEvent.addObserver(this);
            }
        }

    
    @Override
    public void update(DataEvent ev, DataEvent ev2) {
        // Reacts only to this repository's own minute-read timer; any other event is ignored.
        if (ev == afterMinuteReadEvent) {
            try {
                Iterator<OpenAccessClientData> entries = poolDataByDiPi.values().iterator();
                OpenAccessClientData cd = null;
                while (entries.hasNext()) {
                    cd = entries.next();
                    // An entry fires when it has opted in, delivery is armed and its last read is
                    // more than 60000 ms old, e.g. a last read 61 s ago fires while one 59 s ago
                    // waits for a later tick.
                    if (cd.isCheckMinuteRead() && cd.doDeliverNextCheckMinuteRead() && 
                            (new Date().getTime() - cd.getLastRead().getTime()) > 60000) {
                        // Disarming before notifying means an entry fires once and is then skipped
                        // until doDeliverNextCheckMinuteRead returns true again.
                        cd.cancelDeliverNextCheckMinuteRead();
                        cd.notifyClientDataObservers(null, OpenAccessClientData.AFTER_MINUTE_READ,  null, 0, 0, null, null);
                        }
                    }
                }
            catch (Exception e) {
                // Any exception ends the pass for the remaining entries; the next tick scans again
                // from the start, and the error is kept for reportStatistics.
                numMinuteReadExceptions++;
                lastMinuteReadException = e.toString();
                }
            }
        }
    
    
    /**
     * Database news for this client's node: collect new and changed devices/properties,
     * download them again and notify observers of changed repository entries.
     */
    
    @Override
    public void deviceDatabaseListChange(Dbnews.Info [] info)   
        {
        // Works in two passes: first the news items are scanned for this client's node, then every
        // named entry is checked against the device indices in the news.
        numDeviceDatabaseListChange++;
        boolean doDropVirtualMachine = false;
        if (classBugs)
            System.out.println("OACRepository, db change, count: " + info.length + ", " +  this);
        int i;
        boolean foreignDeviceModification = false;
        // Devices and properties to download again.
        AcceleratorDevicesItem newDevicesAndProperties = new AcceleratorDevicesItem();
        // Re-downloads are requested without the default length.
        newDevicesAndProperties.setUseDefaultLength(false);
        LinkedList<OpenAccessClientData> deviceListChangedRepository = new LinkedList();
        boolean newDevicesOrProperties = false;
        Integer infoDipi = null;
        // Used as a set of every device index named in the news, whatever its node; despite its
        // name, infoDipi holds only the device index here.
        HashMap<Integer, Integer> entriesInInfo = new  HashMap();
        for (i=0; i < info.length; i++) {
            infoDipi = new Integer(info[i].di);
            if (classBugs)
                System.out.println("OpenAccessClientDataRepository, dbChange, di: " + info[i].di + ", node: " + Integer.toHexString(info[i].node) + ", propMask: " + Long.toHexString(info[i].propmask) + ", editMask: " + Long.toHexString(info[i].editmask) + ", flags: " + Long.toHexString(info[i].flags));
            entriesInInfo.put(infoDipi, infoDipi);
            // Virtual machine, new device and foreign device handling apply only to news whose
            // node equals the client's pseudo node trunk node.
            if (info[i].node == clientStub.getClient().getPseudoAcnetNodeInfo().getTrunkNode()) {
                // A virtual machine change is widened to every database change bit so the device's
                // entries are treated as changed below; dropVirtualMachineInfo runs at most once
                // per call.
                if ((info[i].propmask & VM_MASK) != 0) {
                    info[i].propmask |= DB_CHANGE_MASKS;
                    if (doDropVirtualMachine == false)
                        VirtualMachineDI.dropVirtualMachineInfo();
                    doDropVirtualMachine = true;
                    }
                // For a new device or property, each property bit queues one download: AA to
                // property 1, DA to 5, BS to 3, READ to 12 and SET to 13.
                if (((info[i].flags & DBNEWS_FLAG_NEW_DEVICE) != 0) || ((info[i].flags &  DBNEWS_FLAG_NEW_PROPERTY) != 0)) {
                    System.out.println("OpenAccessClientDataRepository, adding new device or property from DBNEWS");
                    // newDevicesOrProperties is set by any change bit, including ones such as
                    // NAME_MASK that queue nothing in this branch.
                    if ((info[i].propmask & DB_CHANGE_MASKS) != 0)
                        newDevicesOrProperties = true;
                    if ((info[i].propmask & AA_MASK) != 0)
                        newDevicesAndProperties.addDevice(new AcceleratorDevice(info[i].di, 1, 0, 0));
                    if ((info[i].propmask & DA_MASK) != 0)
                        newDevicesAndProperties.addDevice(new AcceleratorDevice(info[i].di, 5, 0, 0));
                    if ((info[i].propmask & BS_MASK) != 0)
                        newDevicesAndProperties.addDevice(new AcceleratorDevice(info[i].di, 3, 0, 0));
                    if ((info[i].propmask & READ_MASK) != 0)
                        newDevicesAndProperties.addDevice(new AcceleratorDevice(info[i].di, 12, 0, 0));
                    if ((info[i].propmask & SET_MASK) != 0)
                        newDevicesAndProperties.addDevice(new AcceleratorDevice(info[i].di, 13, 0, 0));
                    }
                if ((info[i].flags & DBNEWS_FLAG_FOREIGN_DEVICE_MOD) != 0)
                    foreignDeviceModification = true;
                }
            
            }
        
        boolean isFrontEndClient = clientStub.getClient().isFrontEndClient();
        
        // For all the repository entries, see if the news names their device and if so
        // remove or mark the entry and download it again.
        Iterator entries = getClientDataEntries();
        OpenAccessClientData repositoryEntry = null;
        
        while (entries.hasNext()) {
            repositoryEntry  = (OpenAccessClientData)entries.next();
            infoDipi = new Integer(repositoryEntry.getDevice().getDeviceIndex());

            // This pass matches news to entries on device index alone, without the node test used
            // in the first pass.
            if (entriesInInfo.containsKey(infoDipi)) {
                if (classBugs)
                    System.out.println("OACRepository, db change, di match: " + repositoryEntry.getDevice().getDeviceIndex());
                
                for (i=0; i < info.length; i++) {
                    if (info[i].di == repositoryEntry.getDevice().getDeviceIndex()) {
                        // A name change removes the entry from both maps and queues its device and
                        // property again; a property-4 entry also queues property 3, since
                        // downloadReceiveData fills property-4 entries from property-3 database
                        // data.
                        if ((info[i].propmask & NAME_MASK) != 0) {
                            if (classBugs)
                                System.out.println("OACRepository, removing on database name mask change " + repositoryEntry);
                            poolDataByDiPi.remove(new Integer(repositoryEntry.getDevice().getDiPi()));
                            if (repositoryEntry.getDevice().getDeviceName() != null)
                                poolDataByName.remove(repositoryEntry.getDevice().getDeviceName().trim() + "," + repositoryEntry.getDevice().getPropertyIndex());
                            newDevicesAndProperties.addDevice(new AcceleratorDevice(repositoryEntry.getDevice().getDeviceIndex(), repositoryEntry.getDevice().getPropertyIndex(), 0, 0));
                            if (repositoryEntry.getDevice().getPropertyIndex() == 4)
                                newDevicesAndProperties.addDevice(new AcceleratorDevice(repositoryEntry.getDevice().getDeviceIndex(), 3, 0, 0));
                            }
                        else if (((info[i].propmask & DB_CHANGE_MASKS) != 0) || ((info[i].editmask & DB_CHANGE_MASKS) != 0)) {
                            if (classBugs)
                                System.out.println("OACRepository, db change, di, property match: " + repositoryEntry.getDevice().getDeviceIndex());
                            numDeviceDatabaseListChangeClientDevice++;
                            deviceListChangedRepository.add(repositoryEntry);
                            if (isFrontEndClient)
                                repositoryEntry.setDatabaseChange();

                            newDevicesAndProperties.addDevice(new AcceleratorDevice(repositoryEntry.getDevice().getDeviceIndex(), repositoryEntry.getDevice().getPropertyIndex(), 0, 0));
                            if (repositoryEntry.getDevice().getPropertyIndex() == 4 || repositoryEntry.getDevice().getPropertyIndex() == 3)
                                newDevicesAndProperties.addDevice(new AcceleratorDevice(repositoryEntry.getDevice().getDeviceIndex(), 3, 0, 0));
                            }
                        }
                
                    }
            }
            }
        
        // Get the foreign devices read again.
        if (deviceListChangedRepository.size() == 0 && newDevicesOrProperties == false) {
            if (foreignDeviceModification) {
                ForeignDevice.getForeignDeviceProperties(true);
                clientStub.clientDownloadComplete(false);
                }
            }
        else {
            if (foreignDeviceModification) {
                ForeignDevice.getForeignDeviceProperties(true);
                }
            // The additional download is requested before observers are notified; entries removed
            // for a name change are not in the changed list, so they receive no
            // AFTER_DATABASE_EDIT notice.
            OpenAccessClientService.getOpenAccessClientService(clientStub.getClient()).additionalDownload(newDevicesAndProperties, true);
            Iterator<OpenAccessClientData> oacd = deviceListChangedRepository.iterator();
            OpenAccessClientData oa = null;
            while (oacd.hasNext()) {
                oa = oacd.next();
                oa.notifyClientDataObservers(null, OpenAccessClientData.AFTER_DATABASE_EDIT,  null, 0, 0, null, null);
                }
            }
        }

    public static void setClassBugs(boolean b) {
        classBugs = b;
        }
    
    public static boolean isClassBugs() {
        return classBugs;
        }

    /**
     * The call counts itself before printing, so numReportStatistics is at least 1 in its own
     * report; counters that are zero and strings that are null are left out.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer buf = new StringBuffer();
        buf.append("\r\nOpenAccessClientRepository:");
        if (numRepositories != 0)
            buf.append("\r\n\tnumRepositories: " + numRepositories);
        if (numDownloadBegin != 0)
            buf.append("\r\n\tnumDownloadBegin: " + numDownloadBegin);
        if (numDownloadEnd != 0)
            buf.append("\r\n\tnumDownloadEnd: " + numDownloadEnd);
        if (numDownloadReceiveData != 0)
            buf.append("\r\n\tnumDownloadReceiveData: " + numDownloadReceiveData);
        if (numDownloaded != 0)
            buf.append("\r\n\tnumDownloaded: " + numDownloaded);
        if (numUpdated != 0)
            buf.append("\r\n\tnumUpdated: " + numUpdated);
        if (numDownloadControlIntoStatus != 0)
            buf.append("\r\n\tnumDownloadControlIntoStatus: " + numDownloadControlIntoStatus);
        if (numDownloadedNoData != 0)
            buf.append("\r\n\tnumDownloadedNoData: " + numDownloadedNoData);
        if (numDownloadedLater != 0)
            buf.append("\r\n\tnumDownloadedLater: " + numDownloadedLater);
        if (numDeviceDatabaseListChange != 0)
            buf.append("\r\n\tnumDeviceDatabaseListChange: " + numDeviceDatabaseListChange);
        if (numDeviceDatabaseListChangeClient != 0)
            buf.append("\r\n\tnumDeviceDatabaseListChangeClient: " + numDeviceDatabaseListChangeClient);
        if (numDeviceDatabaseListChangeClientDevice != 0)
            buf.append("\r\n\tnumDeviceDatabaseListChangeClientDevice: " + numDeviceDatabaseListChangeClientDevice);
        if (numDownloadedInError != 0)
            buf.append("\r\n\tnumDownloadedInError: " + numDownloadedInError);
        if (lastDownloadError != null)
            buf.append("\r\n\tlastDownloadError: " +  lastDownloadError);
        if (numDownloadedInErrorLater != 0)
            buf.append("\r\n\tnumDownloadedInErrorLater: " + numDownloadedInErrorLater);
        if (numFreeDownloadsInError != 0)
            buf.append("\r\n\tnumFreeDownloadsInError: " + numFreeDownloadsInError);

        if (numRawDataDispositionReceiveData != 0)
            buf.append("\r\n\tnumRawDataDispositionReceiveData: " + numRawDataDispositionReceiveData);
        if (numRawDataDispositionReceiveDataNull != 0)
            buf.append("\r\n\tnumRawDataDispositionReceiveDataNull: " + numRawDataDispositionReceiveDataNull);
        if (numMinuteReadExceptions != 0)
            buf.append("\r\n\tnumMinuteReadExceptions: " + numMinuteReadExceptions);
        if (lastMinuteReadException != null)
            buf.append("\r\n\tlastMinuteReadException: " + lastMinuteReadException);
        if (lastClearedStatistics != null)
            buf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            buf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return buf.toString();
        }
    
    /**
     * Resets the static counters and last-error strings and stamps the time, but leaves
     * numReportStatistics, classBugs and each repository's own counts unchanged.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numRepositories = 0;
        numDownloadBegin = 0;
        numDownloadEnd = 0;
        numDownloadReceiveData = 0;
        numDownloaded = 0;
        numUpdated = 0;
        numDownloadControlIntoStatus = 0;
        numDownloadedNoData = 0;
        numDownloadedLater = 0;
        numDeviceDatabaseListChange = 0;
        numDeviceDatabaseListChangeClient = 0;
        numDeviceDatabaseListChangeClientDevice = 0;
        numDownloadedInError = 0;
        lastDownloadError = null;
        numDownloadedInErrorLater = 0;
        numFreeDownloadsInError = 0;
        numRawDataDispositionReceiveData = 0;
        numRawDataDispositionReceiveDataNull = 0;
        numMinuteReadExceptions = 0;
        lastMinuteReadException = null;
        }

    }
