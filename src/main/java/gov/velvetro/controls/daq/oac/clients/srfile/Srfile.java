package gov.velvetro.controls.daq.oac.clients.srfile;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDownload;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.ReceiveData;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Open access client that serves device readings from the current save/restore file.
 */
public class Srfile extends OpenAccessClientStub implements 
    DataConstructorObserver, DataEventObserver, 
    BeforeReadObserver, AfterUserSettingObserver {
    private static boolean classBugs = false;   
    
    private DeltaTimeEvent removeInactiveEntriesEvent;
    private OpenAccessClientReadingSettingData gSrfileS; // G:SRFILE (property 13) current file number 
    private OpenAccessClientData resetData                 = null;
    private DataEvent refreshRepositoryAbsoluteEvent = null;  // DeltaTime milliseconds is initialized to the
    private DataEvent refreshRepositoryDeferredEvent = null;  // longer of the two delays; and the other set to the shorter
    private boolean inRefreshRepositoryEvent         = false; // while in refreshRepository; beforeReturningData ignores readings
        
    // statistics
    private static int numReportStatistics                  = 0;
    private static Date lastClearedStatistics               = null;
    private static int numDataConstructor                   = 0;    
    private static int numDecertifyRepository               = 0;
    private static int numRefreshRepository                 = 0;
    private static int numDownloadComplete                  = 0;
    private static int numRefreshRepositoryAbsoluteEvent    = 0;
    private static int numRefreshRepositoryDeferredEvent    = 0;
    private static int numInRefreshRepositoryEventSkip      = 0;
    private static int numOacClassSkip                      = 0;
    private static int numQueueRefreshRepositoryEventEntry  = 0;
    private static int numQueueRefreshRepositoryAbsoluteEvent  = 0;
    private static int numQueueRefreshRepositoryDeferredEvent  = 0;
    private static int numBeforeReturningData               = 0;
    private static int numBeforeReturningDataContinue       = 0;
    private static int numBeforeReturningDataCheckFile      = 0;
    private static int numBeforeReturningDataMsgFileZero    = 0;
    private static int numNoRefreshNeeded                   = 0; // entries already current for the save/restore file
    private static String lastRedirectionCheckTrouble       = null;

    private static Srfile thisClient = null;
    
    public static boolean isClassBugs() {return classBugs;}    
    
    public Srfile(final OpenAccessClient oac) {
        super(oac);
        
        // The static reference is used by dumpPools. It holds the most recently constructed
        // client.
        thisClient = this;
        new SrAcnetReplier(this);
        getClientRepository().addConstructorObserver(this);
        removeInactiveEntriesEvent = new DeltaTimeEvent(30000L, false);
        removeInactiveEntriesEvent.addObserver(this);
    }

    public static Srfile getSrfile() {
        // Each call constructs a new client and replaces the static reference.
        final Srfile srfile = new Srfile(OpenAccessHost.getClient("SRFILE"));
        return srfile;
    }

    /**
     * No client download for Srfile.
     * @return download DataSource (null)
     */
    @Override
    public DataSource getClientDownloadSource() {
        return null;
    }
    
    /**
     * Called when the client download completes.
     */
    @Override
    public void clientDownloadComplete(boolean okay) {
        numDownloadComplete++;
        if (classBugs) System.out.println("clientDownloadComplete");
        gSrfileS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:SRFILE", 13);
        // Removing the earlier observer first keeps a repeated download from registering this
        // client twice on Z:SRFILE.
        if (resetData != null) resetData.removeObserver(this); // clear any earlier registration
        resetData = getClientRepository().getClientData("Z:SRFILE", 3);
        if (resetData != null) resetData.addObserver(this);
        System.out.println("clientDownloadComplete, in: " + 
                OpenAccessClientDownload.getLastDownloadMillis() + ", item: " + OpenAccessClientDownload.getLastDownloadItemString() );
    }

    /**
     * Test if the ClientData belongs to SRFILE itself and is not redirected to the save/restore file.
     * 
     * <br><br>Test is based on device name (Z:SRFILE, G:OAC005 or G:SRFILE).
     * 
     * @param clientData to be tested
     * @return true if one of the SRFILE devices; false if not
     */
    boolean isNotRedirectedClientData(final OpenAccessClientData clientData) {
        boolean result = false;
        try {
            final String deviceName = clientData.getDevice().getDeviceName();
            if (deviceName.equals("Z:SRFILE") || deviceName.equals("G:OAC005") || deviceName.equals("G:SRFILE"))
                result = true;
        } catch (Exception e) {
            // Any exception makes the entry count as redirected. An entry with a null device
            // therefore reaches the null device handling in refreshRepository.
            lastRedirectionCheckTrouble = clientData.toString(); // reported in the statistics
        }
        return result;
    }

    /**
     * Called with each new repository entry if registered with the call to getClientRepository().addConstructorObserver(this);
     * @param data the new entry as OpenAccessClientData
     * @param device as WhatDaq
     */
    @Override
    public void dataConstructor(final OpenAccessClientData data, final WhatDaq device) {
        numDataConstructor++;
        if (classBugs) System.out.println("dataConstructor for " + device);
        data.addObserver(this);
    }    
 
    /**
     * Checks readings for a change of the save/restore file and queues a refresh of the data repository when needed.
     * 
     * @param source DataEvent for this collection.
     * @param clientData the OpenAccessClient data (containing data, time stamp, error status, etc.).
     * @param device the Acnet name information (WhatDaq object) for this reading.
     * @param errorCode the value returned when the buffer is current.
     * @param time the timestamp for the return of this data.
     * @return errorCode if the buffer is current for the file, otherwise 0.
     */
    @Override
    public int beforeReturningData(final DataEvent source, final OpenAccessClientData clientData, final WhatDaq device, 
            final int errorCode, final Date time) {
        numBeforeReturningData++;
        synchronized (this) {
            // SRFILE's own devices return 0 and never trigger a file check.
            if (isNotRedirectedClientData(clientData)) return 0;
            
            if (device.getPropertyIndex() != 12 && device.getPropertyIndex() != 13)
                return 0; // check only property indices 12 and 13
            
            // skip while refreshRepository is running
            if (inRefreshRepositoryEvent) {
                numInRefreshRepositoryEventSkip++;
                return 0;
            }
            numBeforeReturningDataContinue++;
            
            /* extract the file number from the SSDN: second short */
            final AcnetMessage md = new AcnetMessage(device.getSSDN(), 8);
            md.getNextShort();
            
            short newFile = md.getNextShort();
            numBeforeReturningDataCheckFile++;
            
            // Detect a new file and queue an event to refresh the repository if so.
            if (newFile != 0 && newFile != SrAcnet.srFile) {                              
                SrAcnet.srTimestamp = System.currentTimeMillis();
                System.out.println("refreshRepository file change " + device + ", oldFile: " + SrAcnet.srFile +
                        ", new: " + newFile + ", event: " + source + ", srTime: " +  new Date(SrAcnet.srTimestamp));  
                SrAcnet.srFile = newFile;
                SrAcnet.srTimestamp = System.currentTimeMillis();
                
                try {
                    if (gSrfileS != null) gSrfileS.putScaled(newFile);
                } catch (Exception e) {
                    System.out.println("Srfile, cannot set g:srfile");
                }  
                // A forced queue always replaces the 2000 ms deferred event but keeps an existing
                // 6000 ms absolute event. Example: triggers at t=0, 1.5 s and 3 s keep pushing the
                // deferred event out, yet the absolute event still fires at t=6 s, so a refresh is
                // never postponed beyond 6 s.
                queueRefreshRepositoryEvent(true);
                return 0;
            }
            
            // A buffer set at the current srTimestamp is current; otherwise queue a refresh
            // unless one is already queued.
            if (clientData.getLastSet().getTime() == SrAcnet.srTimestamp) {
                return errorCode; // buffer is current
            } else if (refreshRepositoryAbsoluteEvent != null || refreshRepositoryDeferredEvent != null) {
                return 0; // a refresh already queued
            }
            
            // queue refreshRepository normally
            if (queueRefreshRepositoryEvent(false)) {
                System.out.println("Srfile, refreshRepository forced by " + device + ", lastSet: " + 
                        clientData.getLastSet() + ", srTime: " +  new Date(SrAcnet.srTimestamp));
            }
            return 0;            
        }
    }
    
    // queue forced refresh or refresh only when neither event is already queued
    private boolean queueRefreshRepositoryEvent(final boolean isForced) {
        numQueueRefreshRepositoryEventEntry++;
        boolean result = false;
        // A normal queue does nothing while either event is pending. Past this point the method
        // always returns true.
        if (!isForced && (refreshRepositoryAbsoluteEvent != null || refreshRepositoryDeferredEvent != null))
            return result;
        
        if (refreshRepositoryAbsoluteEvent == null) {
            numQueueRefreshRepositoryAbsoluteEvent++;
            System.out.println("AbsoluteEvent queued at " + new Date());
            refreshRepositoryAbsoluteEvent = new DeltaTimeEvent(6000L, false); 
            refreshRepositoryAbsoluteEvent.addObserver(this);
            result = true;
        }
        if (refreshRepositoryDeferredEvent != null) {
            refreshRepositoryDeferredEvent.deleteObserver(this); // a pending deferred event is replaced
            refreshRepositoryDeferredEvent = null;
        }
        numQueueRefreshRepositoryDeferredEvent++;
        System.out.println("DeferredEvent queued at " + new Date());
        refreshRepositoryDeferredEvent = new DeltaTimeEvent(2000L, false); 
        refreshRepositoryDeferredEvent.addObserver(this);
        return true;
    }

    /**
     * Handles user settings of G:SRFILE (file change) and Z:SRFILE (repository reset).
     * 
     * @param clientData the OpenAccessClient data (containing data, time stamp, error status, etc.).
     * @param device the Acnet name information (WhatDaq object) for this setting.
     * @param status from user setting.
     * @param errorCode returned from user setting.
     * @param data returned from user setting.
     * @param time the setting time stamp.
     * @return always 0.
     */
    @Override
    public int afterUserSettingData(final OpenAccessClientData clientData, final WhatDaq device, final int status,
            final int errorCode, final byte[] data, final Date time) {
        if (classBugs) System.out.println("SRFILE after user setting: " + clientData);
        if (clientData == gSrfileS) {
            // user set the file change absolutely
            SrAcnet.srFile = OpenAccessClientData.getRawInt(data);
            SrAcnet.srTimestamp = System.currentTimeMillis();
        } else if (clientData == resetData) {
            // just clear the data repository
            if (classBugs) System.out.println("SRFILE, clearing repository on z:srfile toggle ");
            // A setting of Z:SRFILE empties the repository. New entries register again through
            // dataConstructor.
            getClientRepository().clearClientDataRepository();
        }
        return 0;
    }
    
    /**
     * Observe the DataEvents for this client: the timer for removing inactive entries
     * and the absolute and deferred repository refresh events.
     *
     *@param event the DataEvent that fired
     *@param arg second DataEvent argument (unused)
     */
    @Override
    public void update(final DataEvent event, final DataEvent arg) {   
        if (event == removeInactiveEntriesEvent) {
            List<OpenAccessClientData> toRemove = new LinkedList<OpenAccessClientData>();
            final Iterator<OpenAccessClientData> it = getClientRepository().getClientDataEntries();
	        final long msToday = System.currentTimeMillis();
            while (it.hasNext()) {
   	            final OpenAccessClientData clientData = it.next();   	            
   	            // SRFILE's own devices are never removed for inactivity.
   	            if (isNotRedirectedClientData(clientData)) continue; // SRFILE's own entries are kept
	            // Entries unread for more than 25000 ms are removed on the 30000 ms timer.
	            // Example: an entry last read at t=0 survives a check at t=20 s and is removed at
	            // t=50 s, so an idle entry can live up to about 55 s.
	            if ((msToday - clientData.getLastRead().getTime()) > 25000L) {
	                if (classBugs) System.out.println("Srfile, removeInactive, entry: " + clientData + ", lastRead: " + 
	                        clientData.getLastRead());
	                // Removal happens after the scan so the repository is not changed while its
	                // iterator is in use.
	                toRemove.add(clientData);
	            }
	        }
            if (toRemove.size() > 0) {
                for (OpenAccessClientData clientData : toRemove) {
                    if (classBugs) System.out.println("Srfile, removeFromRepository: " + clientData);
                    clientData.removeFromRepository();
                }
            }
        } else if (event == refreshRepositoryAbsoluteEvent || event == refreshRepositoryDeferredEvent) {
            // While this is true, beforeReturningData returns 0 for properties 12 and 13 without
            // checking the file or queueing. The flag spans the whole blocking collection in
            // refreshRepository.
            inRefreshRepositoryEvent = true; // beforeReturningData skips its checks while refresh is executing

            if (event == refreshRepositoryAbsoluteEvent) {
                System.out.println("update refreshRepositoryAbsoluteEvent");
                refreshRepositoryAbsoluteEvent.deleteObserver(this);
                numRefreshRepositoryAbsoluteEvent++;
            } 
            if (event == refreshRepositoryDeferredEvent) {
                System.out.println("update refreshRepositoryDeferredEvent");
                refreshRepositoryDeferredEvent.deleteObserver(this);
                numRefreshRepositoryDeferredEvent++;
            }
            System.out.println("Begin refresh repository at: " + new Date());
            refreshRepository();
            System.out.println("Complete refresh repository at: " + new Date());
            
            // Both events are dropped after one refresh, whichever fired, so the other pending
            // event does not run a second refresh. This is done only after refreshRepository
            // returns, so events stay non-null for the whole refresh.
            if (refreshRepositoryDeferredEvent != null) {
                refreshRepositoryDeferredEvent.deleteObserver(this);
                refreshRepositoryDeferredEvent = null;
            }
            if (refreshRepositoryAbsoluteEvent != null) {
                refreshRepositoryAbsoluteEvent.deleteObserver(this);
                refreshRepositoryAbsoluteEvent = null;
            }
            inRefreshRepositoryEvent = false;
        }
    }
    
    /**
     * Mark all redirected buffers as not current by moving each buffer's set time stamp 1 ms earlier.
     */
    public void decertifyRepository() {
        numDecertifyRepository++;
        Iterator<OpenAccessClientData> clientDataEntries = getClientRepository().getClientDataEntries();
        if (classBugs) System.out.println("Srfile, decertifyRepository");
        while (clientDataEntries.hasNext()) {
            OpenAccessClientData data = clientDataEntries.next();
            if (isNotRedirectedClientData(data)) continue;
            // Moving the set time 1 ms earlier makes lastSet differ from srTimestamp for entries
            // that were current. The next read of property 12 or 13 then queues a refresh, and
            // refreshRepository collects them.
            data.setData(false, data.getDeviceError(), 0, null, 
                    new Date(data.getLastSet().getTime() - 1L), false);
        }
    }
  
    /**
     * Refresh all data entries in the data repository if they are not already current.
     * Uses a save/restore collection (if needed) to load the entries from the current file.
     */
    public void refreshRepository() {
        numRefreshRepository++;  
        final long srBufferSet = System.currentTimeMillis();
        final long collectionTime = SrAcnet.srTimestamp;
        List<OpenAccessClientData> srData = new LinkedList<OpenAccessClientData>();
        //traverse the data repository and mark entries  
        Iterator<OpenAccessClientData> clientDataEntries = getClientRepository().getClientDataEntries();
        while (clientDataEntries.hasNext()) {
            OpenAccessClientData data = clientDataEntries.next();
            
            if (isNotRedirectedClientData(data)) continue;
            
            // entries with error DAE_LMBRJK_SUPPORT or DIO_NO_SUCH only get the current time stamp;
            // entries with error SAV_RST_NODATA or not set at the current time stamp need a save/restore collection
            int errorCode = data.getDeviceError();
            // These errors are kept and only restamped with srTimestamp, so the entries count as
            // current and no collection is requested for them.
            if (errorCode == AcnetErrors.DAE_LMBRJK_SUPPORT || errorCode == AcnetErrors.DIO_NO_SUCH) {
                data.setData(false, errorCode, 0, null, new Date(SrAcnet.srTimestamp), false);
                continue;
            } else {
                WhatDaq device = data.getDevice();
                if (device == null) {
                    if (classBugs) System.out.println("Set (null whatDaq); AcnetError.AcnetError.DIO_NO_SUCH refreshRepository for " + data);
                    // A null device is given DIO_NO_SUCH, so later refreshes take the restamp-only
                    // branch for this entry instead of reaching this check again.
                    data.setData(false, AcnetErrors.DIO_NO_SUCH, 0, null, new Date(SrAcnet.srTimestamp), false);
                    continue;
                }
                // DAE_DOWNLOAD_NODATA is excluded because it is the pending mark that a previous refresh leaves
                // on entries.
                if (errorCode != 0 && errorCode != AcnetErrors.SAV_RST_NODATA && errorCode != AcnetErrors.DAE_DOWNLOAD_NODATA)
                    System.out.println("refreshRepository, unexpected error 0x" + Integer.toHexString(errorCode & 0xffff) + " for " + device); 
                // && binds tighter than ||, so an entry is collected when its error is SAV_RST_NODATA or
                // when its last set time differs from srTimestamp. An entry with error 0 or DAE_DOWNLOAD_NODATA
                // that is already stamped with srTimestamp is left alone.
                if (errorCode != 0 && errorCode == AcnetErrors.SAV_RST_NODATA || 
                        data.getLastSet().getTime() != SrAcnet.srTimestamp) {
                    srData.add(data);
                    continue;
                } else {
                    // retain the current entry as is since it is already current
                    numNoRefreshNeeded++;
                }
            }
        }
        System.out.println("refreshRepository start a save/restore collection for list size: " + srData.size() + ", file: " + SrAcnet.srFile);
        // mark the entries awaiting the save/restore collection
        for (OpenAccessClientData srDataEntry : srData) {
            if (classBugs) System.out.println("Srfile, save/restore collection needed for " + srDataEntry.getDevice());
            // Pending entries are stamped with srTimestamp before the job starts. While the
            // collection runs, beforeReturningData treats them as current and returns DAE_DOWNLOAD_NODATA for
            // them. A later refresh also counts them as current unless the file changes.
            srDataEntry.setData(false, AcnetErrors.DAE_DOWNLOAD_NODATA, 0, null, new Date(collectionTime), false);
        }
        Iterator<OpenAccessClientData> it = srData.iterator(); // remember buffers to refresh
        // An empty list returns before any job is built. In that case the completion time is not
        // printed.
        if (srData.size() == 0) return;
        try {
            final String id = "SaveFile";
            final int fileId = SrAcnet.srFile;
            final boolean retrieve = false;
            final boolean forceMpx = true;
            final SavedDataSource source = new SavedDataSource(id, fileId, retrieve, forceMpx);
            SaveRestoreCallback callback = new SaveRestoreCallback();
            callback.collectionTime = collectionTime;
            AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
            while (it.hasNext()) { 
                OpenAccessClientData data = it.next();
                if (isNotRedirectedClientData(data)) continue;
                // Property index 3 entries are not requested. They keep the DAE_DOWNLOAD_NODATA mark and
                // srTimestamp set at the loop above, since no reply updates them.
                if (data.getDevice().getPropertyIndex() == 3) continue; // property index 3 is not collected
                adi.addDevice(new AcceleratorDevice(data.getDevice().getDeviceIndex(), data.getDevice().getPropertyIndex(),
                        data.getDevice().getLength(), 0));
            }
            final OnceImmediateEvent once = new OnceImmediateEvent();
            // The job is local and runs once, immediately, for the current file number.
            final DaqJobControl control = new DaqJobControl(null, null, null, true);
            final DaqJob job = new DaqJob(source, callback, adi, once, getDaqUser(), control);
            job.setLocalJob();
            job.start();
            // This blocks until the save/restore job finishes, so the event that called update
            // waits for the whole collection.
            job.waitForCompletion();
        } catch (Exception e) {
            e.printStackTrace();
            for (OpenAccessClientData srDataEntry : srData) {
                // On failure, every pending entry gets DAE_LMBRJK_NOT_READY with the srTimestamp taken when the
                // collection started. Those entries then count as current, and are not collected
                // again, until srTimestamp changes.
                srDataEntry.setData(false, AcnetErrors.DAE_LMBRJK_NOT_READY, 0, null, new Date(collectionTime), false);
            }
        }
        System.out.println("refreshRepository complete in " +
                (System.currentTimeMillis() - srBufferSet));
    }

    public class SaveRestoreCallback extends MonitorChangeDisposition implements ReceiveData {
        private static final long serialVersionUID = 1L;

        private long collectionTime;

        public SaveRestoreCallback() {
            super(false);
        }

        @Override
        public void receiveData(final WhatDaq device, 
                final int status, final int errorCode, final int bufferLength, final byte[] data, 
                final Date time, final CollectionContext context, final boolean numberOfCollections) {

            // Lookup is by device index and property index. Replies for entries already removed
            // are only logged.
            OpenAccessClientData clientData = getClientRepository().getClientData(device.getDeviceIndex(), 
                    device.getPropertyIndex());
            if (clientData == null) {
                System.out.println("Srfile, receiveData; cannot locate data for " + device);
            } else {
                if (classBugs) System.out.println("Srfile, receiveData for " + device + ", err: " + 
                        Integer.toHexString(errorCode & 0xffff) + ", set time: " + new Date(collectionTime));
                
                // stamp the entry with the srTimestamp taken when the collection started, so it
                // counts as current only if the file has not changed since
                clientData.updateOpenAccessClientData(device, errorCode, bufferLength, data,
                        new Date(collectionTime), false);
                for (int index = 1; index < 4; index++)  // clear SSDN bytes 1 through 3
                    device.whackSSDN(index, (byte) 0);
            }
        
            // Runs for every reply, whether or not a repository entry was found.
            completionCheck(status);
        }
    }    
    
    public static void setClassBugs(boolean classBugs) {
        Srfile.classBugs = classBugs;
    }
    
    
    
    public static String dumpPools(final boolean dumpBytes, final boolean dumpAll, final boolean dumpSuppliers,
            final boolean editable, final boolean dumpRepository, final boolean dumpStatistics, final boolean devicesOnly, 
            final boolean leastInfo) {
        StringBuffer out = new StringBuffer();
        
        out.append("OpenAccessClient Srfile[entries][details][stats]:");
        if (dumpStatistics) out.append("\r\n" + reportStatistics());
        // The repository listing needs a constructed client. Before one exists, only statistics
        // are written.
        if (dumpRepository && thisClient != null) 
            out.append("\r\n" + thisClient.getClientRepository().listEntries(true, leastInfo, leastInfo, leastInfo));
        out.append("\r\n");
        
        return out.toString();
    }
    
    /**
     * Clear inline statistics counters.
     */
    public static void clearStatistics() {
        // numReportStatistics is not reset here, so it counts reports since start.
        lastClearedStatistics = new Date();
        numDownloadComplete                 = 0;
        numDataConstructor                  = 0;
        numDecertifyRepository              = 0;
        numRefreshRepository                = 0;
        numRefreshRepositoryAbsoluteEvent   = 0;
        numRefreshRepositoryDeferredEvent   = 0;
        numOacClassSkip                     = 0;
        numInRefreshRepositoryEventSkip     = 0;
        numQueueRefreshRepositoryEventEntry     = 0;
        numQueueRefreshRepositoryAbsoluteEvent  = 0;
        numQueueRefreshRepositoryDeferredEvent  = 0;
        numBeforeReturningData              = 0;
        numBeforeReturningDataContinue      = 0;
        numBeforeReturningDataCheckFile     = 0;
        numBeforeReturningDataMsgFileZero   = 0;
        numNoRefreshNeeded                  = 0;
        lastRedirectionCheckTrouble = null;
    }
    
    /**
     * Append inline statistics and info strings to a display buffer.
     * @return as String
     */
    public static String reportStatistics() {
        ++numReportStatistics;
        StringBuffer out = new StringBuffer();
        out.append("\r\nOpenAccessClientStub Srfile:");
        // Only counters that are nonzero are reported.
        if (numDownloadComplete != 0)
            out.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if (numDataConstructor != 0)
            out.append("\r\n\tnumDataConstructor: " + numDataConstructor);
        if (numDecertifyRepository != 0)
            out.append("\r\n\tnumDecertifyRepository: " + numDecertifyRepository);
        if (numRefreshRepository != 0)
            out.append("\r\n\tnumRefreshRepository: " + numRefreshRepository);
        if (numRefreshRepositoryAbsoluteEvent != 0)
            out.append("\r\n\tnumRefreshRepositoryAbsoluteEvent: " + numRefreshRepositoryAbsoluteEvent);
        if (numRefreshRepositoryDeferredEvent != 0)
            out.append("\r\n\tnumRefreshRepositoryDeferredEvent: " + numRefreshRepositoryDeferredEvent);
        if (numOacClassSkip != 0)
            out.append("\r\n\tnumOacClassSkip: " + numOacClassSkip);
        if (numInRefreshRepositoryEventSkip != 0)
            out.append("\r\n\tnumInRefreshRepositoryEventSkip: " + numInRefreshRepositoryEventSkip);
        if (numQueueRefreshRepositoryEventEntry != 0)
            out.append("\r\n\tnumQueueRefreshRepositoryEventEntry: " + numQueueRefreshRepositoryEventEntry);
        if (numQueueRefreshRepositoryAbsoluteEvent != 0)
            out.append("\r\n\tnumQueueRefreshRepositoryAbsoluteEvent: " + numQueueRefreshRepositoryAbsoluteEvent);
        if (numQueueRefreshRepositoryDeferredEvent != 0)
            out.append("\r\n\tnumQueueRefreshRepositoryDeferredEvent: " + numQueueRefreshRepositoryDeferredEvent);
        if (numBeforeReturningData != 0)
            out.append("\r\n\tnumBeforeReturningData: " + numBeforeReturningData);
        if (numBeforeReturningDataContinue != 0)
            out.append("\r\n\tnumBeforeReturningDataContinue: " + numBeforeReturningDataContinue);
        if (numBeforeReturningDataCheckFile != 0)
            out.append("\r\n\tnumBeforeReturningDataCheckFile: " + numBeforeReturningDataCheckFile);
        if (numBeforeReturningDataMsgFileZero != 0)
            out.append("\r\n\tnumBeforeReturningDataMsgFileZero: " + numBeforeReturningDataMsgFileZero);
        if (numNoRefreshNeeded != 0)
            out.append("\r\n\tnumNoRefreshNeeded: " + numNoRefreshNeeded);
        if (lastRedirectionCheckTrouble != null)
            out.append("\r\n\tlastRedirectionCheckTrouble: " + lastRedirectionCheckTrouble);
        if (lastClearedStatistics != null)
            out.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            out.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return out.toString();
    }
}
