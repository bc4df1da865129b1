/*
 * Serves open access devices whose readings come from save/restore data rather than live hardware,
 * with the saved selection held in SdaAcnet's static usage, store, case and set values plus
 * sdaTimestamp. Settings on the G: control devices change that selection and advance sdaTimestamp.
 * Any redirected entry whose last-set time no longer matches sdaTimestamp is then stale. The next
 * read of such an entry calls refreshRepository, which looks up the collection in the database and
 * runs a blocking DaqJob. Its SaveRestoreCallback writes each reply back into the repository,
 * stamped with the timestamp taken when the collection started. A 10-second timer event sweeps out
 * redirected entries that have gone unread for more than 15 seconds.
 */
package gov.velvetro.controls.daq.oac.clients.sdasrv;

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
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Sdasrv - bridges acnet open access devices to save/restore
 * data sources.
 */

public class Sdasrv extends OpenAccessClientStub 
   implements DbServer.Constants, DataConstructorObserver, DataEventObserver, 
      BeforeReadObserver, AfterUserSettingObserver
{
   /**
    * Debug switch that gates every diagnostic println in this class; it is changed only through
    * setClassBugs.
    */
   private static boolean classBugs = false;
   
   /**
    * Counts reportStatistics calls; clearStatistics does not reset it.
    */
   private static int numReportStatistics = 0;
   
   /**
    * Set only by clearStatistics, so it stays null and is left out of the report until the
    * counters are first cleared.
    */
   private static Date lastClearedStatistics = null;
   
   /**
    * Activity counters shown by reportStatistics; each is incremented at the top of the matching
    * method.
    */
   private static int numDataConstructor = 0;
   private static int numDecertifyRepository = 0;
   private static int numRefreshRepository = 0;
   private static int numDownloadComplete = 0;
   
   /**
    * Most recently constructed instance, used by the static dumpPools to reach a repository; each
    * getSdasrv call replaces it.
    */
   private static Sdasrv thisClient = null;
   
   /**
    * Periodic event that drives the inactive-entry sweep in update(); update ignores every other
    * event.
    */
   private DeltaTimeEvent removeInactiveEntriesEvent;
   /**
    * Repository entries for the G: control devices, filled in by clientDownloadComplete. They are
    * matched by identity in isNotRedirectedClientData and afterUserSettingData, and a field stays
    * null when its device is not in the repository.
    */
   private OpenAccessClientReadingSettingData gSdasrvS;
   private OpenAccessClientReadingSettingData gSdasruS;
   private OpenAccessClientReadingSettingData gOac016R;
   private OpenAccessClientReadingSettingData gUsageR;
   private OpenAccessClientReadingSettingData gUsageS;
   private OpenAccessClientReadingSettingData gStoreR;
   private OpenAccessClientReadingSettingData gStoreS;
   private OpenAccessClientReadingSettingData gCaseR;
   private OpenAccessClientReadingSettingData gCaseS;
   private OpenAccessClientReadingSettingData gSetR;
   private OpenAccessClientReadingSettingData gSetS;

   /**
    * Entry for Z:SDASRV property 3; a setting on it clears the whole repository.
    */
   private OpenAccessClientData resetData = null;
   
   /**
    * One-shot flags, so each control setting is seeded from SdaAcnet's values only on the first
    * download where its entry exists; later downloads never overwrite values users have set.
    */
   private boolean initArrayU = true;
   private boolean initArrayV = true;
   private boolean initUse    = true;
   private boolean initStore  = true;
   private boolean initCase   = true;
   private boolean initSet    = true;
   
   //=============================================================================
   // MASTER entry
   //=============================================================================
   public static Sdasrv getSdasrv() {
      // simple entry point
      return new Sdasrv(OpenAccessHost.getClient("SDASRV"));
   }
   
   
   //=============================================================================
   // LOCAL entry point
   //=============================================================================
   public Sdasrv(OpenAccessClient c) {
      // thisClient is assigned right after the superclass is built, so dumpPools can reach this
      // instance even while the rest of the constructor is still running.
      super(c);
      thisClient = this;
      new SdaAcnetReplier(this);
      
      // Registering as constructor observer makes dataConstructor run for every entry the
      // repository creates from now on.
      getClientRepository().addConstructorObserver(this);
      // Period of 10000 ms; update() drops entries unread for more than 15000 ms, so an idle entry
      // survives roughly 15 to 25 seconds.
      removeInactiveEntriesEvent = new DeltaTimeEvent(10000L, false);
      removeInactiveEntriesEvent.addObserver(this);
   }

   /**
    * No download source is offered; returns null.
    */
   public DataSource getClientDownloadSource() {
      return null;
   }

   /**
    * Runs after each repository download: it re-fetches the control entries, seeds them once, and
    * moves the observer onto the current Z:SDASRV entry.
    */
   public void clientDownloadComplete(boolean updated) {
      numDownloadComplete++;
      if (classBugs)
         System.out.println("clientDownloadComplete");
      
      // property index 13 = setting, 12 = reading
      gSdasrvS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:SDASRV",13);
      gSdasruS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:SDASRU",13);
      gOac016R = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:OAC016",12);
      gUsageS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:SDAUSE",13);
      gStoreS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:STORE",13);
      gCaseS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:CASE",13);
      gSetS = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:SET",13);
      gUsageR = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:SDAUSE",12);
      gStoreR = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:STORE",12);
      gCaseR = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:CASE",12);
      gSetR = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:SET",12);

      // tempDVV holds the current selection in array order: 0 usage, 1 store, 2 case, 3 set. The
      // same order is used by the array puts in afterUserSettingData.
      try {
         double [] tempDVV = new double [4];
         tempDVV[0] = SdaAcnet.sdaUsage;
         tempDVV[1] = SdaAcnet.sdaStore;
         tempDVV[2] = SdaAcnet.sdaCase;
         tempDVV[3] = SdaAcnet.sdaSet;
         // A flag is cleared only after a successful put, so a device missing on this download is
         // seeded on a later one.
         if (initArrayV && gSdasrvS != null) {
            gSdasrvS.putScaled(0, tempDVV);
            initArrayV = false;
         }
         if (initArrayU && gSdasruS != null) {
            gSdasruS.putScaled(0, tempDVV);
            initArrayU = false;
         }
         if (initUse && gUsageS != null){
            gUsageS.putScaled(tempDVV[0]);
            initUse = false;
         }
         if (initStore && gStoreS != null){
            gStoreS.putScaled(tempDVV[1]);
            initStore = false;
         }
         if (initCase && gCaseS != null){
            gCaseS.putScaled(tempDVV[2]);
            initCase = false;
         }
         if (initSet && gSetS != null){
            gSetS.putScaled(tempDVV[3]);
            initSet = false;
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      // Removing the observer from the old reset entry first keeps afterUserSettingData from being
      // observed twice, or through a stale entry, across downloads.
      if (resetData != null) {
         resetData.removeObserver(this);
      }
      
      resetData = getClientRepository().getClientData("Z:SDASRV",3);
      if (resetData != null) {
         resetData.addObserver(this);
      }
   }

   /**
    * Hooks this client onto each new repository entry as its observer.
    */
   public void dataConstructor(OpenAccessClientData data, WhatDaq device) {
      numDataConstructor++;
      if (classBugs)
         System.out.println("dataConstructor for " + device);
      
      data.addObserver(this);
   }

   /**
    * Before a value is returned to a reader, checks whether the entry is current against
    * sdaTimestamp and refreshes the repository if it is not.
    */
   public int beforeReturningData(DataEvent event, OpenAccessClientData data, WhatDaq device, int status, Date time) {
      // Synchronizing serializes refreshes, and refreshRepository waits for its job to finish, so
      // concurrent readers of stale entries block here instead of starting duplicate collections.
      synchronized (this) {
         // Control and reset entries hold local values, so their status passes through unchanged.
         if (isNotRedirectedClientData(data))
            return status;
         // Exact millisecond equality: any new sdaTimestamp, or the one-millisecond shift from
         // decertifyRepository, makes the entry stale.
         if (data.getLastSet().getTime() == SdaAcnet.sdaTimestamp) {
            return status;
         }
         else {
            if (classBugs)
               System.out.println("Sdasrv, refreshRepository forced by " + 
                  device + ", lastSet: " + data.getLastSet() + ", sdaTime: " + 
                  new Date(SdaAcnet.sdaTimestamp));
            // The refresh restamps this entry with sdaTimestamp, and the status returned becomes 0
            // whatever was passed in.
            refreshRepository();
            return 0;
         }
      }
   }

   /**
    * Sweeps the client data repository.
    * <p>
    * If acnetEvent is equal to removeInactiveEntriesEvent, redirected entries that
    * have not been read within the last 15 seconds are collected in a LinkedList
    * and then removed from the repository.
    * <p>
    * @param acnetEvent source of the event
    * @param subContext current event
    */
   public void update(DataEvent acnetEvent, DataEvent subContext) {
      // Victims are gathered first and removed in a second pass, so the repository is not changed
      // while its own iterator is walking it.
      if (acnetEvent == removeInactiveEntriesEvent) {
         List<OpenAccessClientData> toRemove = new LinkedList<OpenAccessClientData>();
         Iterator<OpenAccessClientData> entries = getClientRepository().getClientDataEntries();
         OpenAccessClientData entry;
         long now = System.currentTimeMillis();
         while (entries.hasNext()) {
            entry = entries.next();
            if (isNotRedirectedClientData(entry))
               continue;
            
            // Example: an entry last read 16000 ms ago exceeds 15000 and is removed; one read
            // 15000 ms ago exactly is kept.
            if (now - entry.getLastRead().getTime() > 15000) {
               if (classBugs)
                  System.out.println("Sdasrv, removeInactive, entry: " + entry + ", lastRead: " + entry.getLastRead());
               toRemove.add(entry);
            }
         }
         if (toRemove.size() > 0) {
           entries = toRemove.iterator();
           while (entries.hasNext()) {
              entry = entries.next();
              if (classBugs)
                 System.out.println("Sdasrv, removeFromRepository: " + entry);
              entry.removeFromRepository();
           }
         }
      }
   }

   /**
    * Marks every redirected entry stale by shifting its last-set time back by one millisecond
    * while keeping its device error and clearing its data, so the next read triggers
    * refreshRepository.
    */
   public void decertifyRepository() {
      numDecertifyRepository++;
      Iterator<OpenAccessClientData> entries = getClientRepository().getClientDataEntries();
      OpenAccessClientData entry;
      if (classBugs)
         System.out.println("Sdasrv, decertifyRepository");
      
      while (entries.hasNext()) {
         entry = entries.next();
         if (isNotRedirectedClientData(entry))
            continue;
         
         int dataError = entry.getDeviceError();
         // arbitrary delta of -1 millisecond to force a later refreshRepository()
         entry.setData(false, dataError, 0, null, new Date(entry.getLastSet().getTime()-1), false);
      }
   }
   
   /**
    * Brings every stale redirected entry up to sdaTimestamp. Entries with a terminal error are
    * only restamped, and the rest are collected in one save/restore DaqJob.
    */
   public void refreshRepository() {
      numRefreshRepository++;
      // Captured once, so every stamp in this refresh uses the same time, even if a setting
      // advances sdaTimestamp while the job runs.
      long collectionTime = SdaAcnet.sdaTimestamp;
      List<OpenAccessClientData> refreshList = new LinkedList<OpenAccessClientData>();
      Iterator<OpenAccessClientData> entries = getClientRepository().getClientDataEntries();
      OpenAccessClientData entry;
      while (entries.hasNext()) {
         entry = entries.next();
         // Already current at this timestamp, so no collection is needed.
         if (entry.getLastSet().getTime() == SdaAcnet.sdaTimestamp)
            continue;
         if (isNotRedirectedClientData(entry))
            continue;
         
         WhatDaq whatDaq;
         int dataError = entry.getDeviceError();
         // These errors are kept as they are and only restamped, so such entries are never sent to
         // a collection.
         if (dataError == AcnetErrors.DAE_LMBRJK_SUPPORT || dataError == AcnetErrors.DIO_NO_SUCH) {
            entry.setData(false, dataError, 0, null, new Date(SdaAcnet.sdaTimestamp), false);
         }
         else {
            whatDaq = entry.getDevice();
            // Without a device there is nothing to collect; the entry is marked DIO_NO_SUCH, which
            // the branch above will then keep restamping on later refreshes.
            if (whatDaq == null) {
               if (classBugs)
                  System.out.println("Set (null whatDaq); AcnetError.AcnetError.DIO_NO_SUCH refreshRepository for " + entry);
               entry.setData(false, AcnetErrors.DIO_NO_SUCH, 0, null, new Date(SdaAcnet.sdaTimestamp), false);
               continue;
            }

            // DAE_DOWNLOAD_NODATA is the pending value this method stamps itself, so it is expected on entries
            // whose earlier collection was superseded by a new timestamp.
            if (dataError != 0 && dataError != AcnetErrors.SAV_RST_NODATA && dataError != AcnetErrors.DAE_DOWNLOAD_NODATA) {
               System.out.println("refreshRepository, unexpected error 0x" + Integer.toHexString(dataError & 0xFFFF) + " for " + whatDaq);
            }
            refreshList.add(entry);
         }
      }
      if (classBugs)
         System.out.println("refreshRepository start a save/restore collection for list size: " + refreshList.size());
      
      
      // Marking the whole list as pending at collectionTime before the job runs makes later reads
      // see these entries as current, so they cannot start another refresh during this one.
      entries = refreshList.iterator();
      while (entries.hasNext()) {
         entry = entries.next();
         if (classBugs)
            System.out.println("Sdasrv, save/restore collection needed for " + entry.getDevice());
         entry.setData(false, AcnetErrors.DAE_DOWNLOAD_NODATA, 0, null, new Date(collectionTime), false);
      }
      
      entries = refreshList.iterator();
      if (refreshList.size() != 0) {
         try {
            DataSource source = null;
            String usage = null;
            // Maps sdaUsage to the owner name used in the query and the data source. Example:
            // sdaUsage 3 gives "PbarTransferShot". afterUserSettingData accepts only 1 to 4.
            if (SdaAcnet.sdaUsage == 1)
               usage = "ColliderShot";
            else if (SdaAcnet.sdaUsage == 2)
               usage = "E835Store";
            else if (SdaAcnet.sdaUsage == 3)
               usage = "PbarTransferShot";
            else if (SdaAcnet.sdaUsage == 4)
               usage = "RecyclerShot";
            else
               System.out.println("Unknown usage, expect problems: " + SdaAcnet.sdaUsage);
            
            // These stay 0 when the query returns no rows; when several rows come back, the loop
            // below keeps the last one.
            int rsCollectionIndex = 0;
            int rsFileAlias = 0;
            int rsFileIndex = 0;
            String query 
                  = "SELECT DISTINCT B.file_alias, A.file_index, A.collection_index "
                  + "FROM srdb.finstrom.sda_data A, srdb.finstrom.save_header B "
                  + "WHERE B.owner like '" + usage 
                  + "' AND B.file_alias = " + SdaAcnet.sdaStore
                  + " AND A.file_index = B.file_index "
                  + " AND A.collection_alias = " + SdaAcnet.sdaCase
                  + " AND A.set_alias = " + SdaAcnet.sdaSet;
             if (classBugs)
                System.out.println(query);
                    
            // Resolves the selected store, case and set into the file index and collection index
            // that SavedDataEvent needs.
            ResultSet rs = BDBS.executeQuery(query);
            while (rs.next()) {
               rsFileAlias = rs.getInt(1);
               rsFileIndex = rs.getInt(2);
               rsCollectionIndex = rs.getInt(3);
               if (classBugs)
                  System.out.println("Sdasrv found collectionIndex: " + rsCollectionIndex 
                     + ", fileIndex: " + rsFileIndex + ", store: " + rsFileAlias);
            }
            rs.close();
            rs = null;
            // The source is chosen by usage, store, case and set, while the event built below
            // carries the indexes resolved by the query.
            source = new SavedDataSource(usage, SdaAcnet.sdaStore, SdaAcnet.sdaCase, SdaAcnet.sdaSet); 
            // collectionTime is copied into the callback so each reply is stamped with this
            // refresh's start time rather than its arrival time.
            SaveRestoreCallback callback = new SaveRestoreCallback();
            callback.collectionTime = collectionTime;
            DataSource disposition = callback;
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            
            while (entries.hasNext()) {
               entry = entries.next();
               if (isNotRedirectedClientData(entry))
                  continue;
               // Each device is requested at offset 0 for its full length, by device index and
               // property index; receiveData finds entries again by the same pair.
               item.addDevice(new AcceleratorDevice(entry.getDevice().getDeviceIndex(), entry.getDevice().getPropertyIndex(), entry.getDevice().getLength(), 0));
            }
            DataEvent event  = new SavedDataEvent(rsFileIndex, rsCollectionIndex);
            DaqJobControl control = new DaqJobControl(null, null, null, true);
            DaqJob job = new DaqJob(source, disposition, item, event, getDaqUser(), control);
            // start() followed by waitForCompletion() makes this method, and so
            // beforeReturningData, block until every reply has been handled.
            job.setLocalJob();
            job.start();
            job.waitForCompletion();
         }
         catch (Exception e) {
            e.printStackTrace();
            // Any failure in the query or the job marks every listed entry as not ready.
            entries = refreshList.iterator();
            while (entries.hasNext()) {
               entry = entries.next();
               // A failed collection still stamps the timestamp taken when it started, so these entries
               // are not retried until a setting changes the timestamp again.
               entry.setData(false, AcnetErrors.DAE_LMBRJK_NOT_READY, 0, null, new Date(collectionTime), false);
            }
         }
      }
   }
   
   /**
    * Returns true for entries this client serves locally: the Z:SDASRV device and the cached G:
    * control entries. These are kept out of refreshes, staleness checks and sweeps.
    */
   boolean isNotRedirectedClientData(OpenAccessClientData entry) {
      // An entry whose device or name lookup throws is not treated as Z:SDASRV; the identity
      // checks below still apply to it.
      try {
         if (entry.getDevice().getDeviceName().equals("Z:SDASRV"))
            return true;
      }
      catch (Exception e) {}
      
      if (entry == gSdasrvS || entry == gSdasruS 
         || entry == gOac016R || entry == gUsageR || entry == gUsageS
         || entry == gStoreR || entry == gStoreS || entry == gCaseR 
         || entry == gCaseS || entry == gSetR || entry == gSetS) 
         return true;
        
      return false;
   }
   
   /**
    * Applies a user setting. A Z:SDASRV setting clears the repository; settings on the G: devices
    * update SdaAcnet's selection and mirror it into the scalar and array control entries.
    */
   public int afterUserSettingData(
         OpenAccessClientData data, WhatDaq whatDaq,
         int errorGiven, int offset, byte[] gData, Date timeStamp)
   {
      int msgUsage = 0;
      int msgStore = 0;
      int msgCase = 0;
      int msgSet = 0;

      boolean doUsage = false;
      boolean doStore = false;
      boolean doCase  = false;
      boolean doSet   = false;
      
      if (classBugs)
         System.out.println("Sdasrv after user setting: " + data);
      
      // Clearing the repository discards all entries, and the gData payload is never parsed for
      // this device.
      if (data == resetData) {
         if (classBugs)
            System.out.println("SDASRV, clearing repository on z:sdasrv toggle ");
         getClientRepository().clearClientDataRepository();
         return 0;
      }
      
      // gData is read as consecutive ints; settings to entries not listed below leave every do
      // flag false, so nothing changes.
      AcnetMessage msg = new AcnetMessage(gData, gData.length);
      if (data == gSdasrvS || data == gSdasruS) {
         // The array setting needs all four values; 16 bytes is four 4-byte ints, and shorter data
         // is logged and ignored.
         if (gData.length < 16) {
            System.out.println("Sdasrv, afterUserSetting, G:SDASRV must set all of 4 int array");
            return 0;
         }
         msgUsage = msg.getNextInt();
         msgStore = msg.getNextInt();
         msgCase = msg.getNextInt();
         msgSet = msg.getNextInt();
         // All four fields are marked, but each is applied below only if it differs from the
         // current value.
         doSet = doCase = doStore = doUsage = true;
      }
      else if (data == gUsageS) {
         msgUsage = msg.getNextInt();
         doUsage = true;
      }
      else if (data == gStoreS) {
         msgStore = msg.getNextInt();
         doStore = true;
      }
      else if (data == gCaseS) {
         msgCase = msg.getNextInt();
         doCase = true;
      }
      else if (data == gSetS) {
         msgSet = msg.getNextInt();
         doSet = true;
      }
      if (classBugs)
         System.out.println("Sdasrv, afterUserSetting; msgUsage: " + msgUsage + 
            ", msgStore: " + msgStore + ", msgCase: " + msgCase + ", msgSet: " + msgSet 
            + ", doU: " + doUsage + ", doS: " + doStore 
            + ", doC: " + doCase + ", doS: " + doSet);
      
      // Set when any field actually changes; duplicate values leave sdaTimestamp untouched, so no
      // refresh follows.
      boolean deCertifyRepository = false;
      try {
         if (doUsage && msgUsage != SdaAcnet.sdaUsage) {
            // Out-of-range usage is silently ignored. Example: setting 9 leaves sdaUsage, the
            // mirrors and the timestamp unchanged.
            if (msgUsage >= 1 && msgUsage <= 4) {
               SdaAcnet.sdaUsage = msgUsage;
               if (gUsageS != null)
                  gUsageS.putScaled(msgUsage);
               if (gSdasrvS != null)
                  gSdasrvS.putScaled(0, msgUsage);
               if (gSdasruS != null)
                  gSdasruS.putScaled(0, msgUsage);
               deCertifyRepository = true;
            }
         }
         // Store, case and set take any int value. Example: store 5 set to 7 updates G:STORE,
         // element 1 of both arrays, and sdaTimestamp.
         if (doStore && msgStore != SdaAcnet.sdaStore) {
            SdaAcnet.sdaStore = msgStore;
            if (gStoreS != null)
               gStoreS.putScaled(msgStore);
            if (gSdasrvS != null)
               gSdasrvS.putScaled(1, msgStore);
            if (gSdasruS != null)
               gSdasruS.putScaled(1, msgStore);
            deCertifyRepository = true;
         }
         if (doCase && msgCase != SdaAcnet.sdaCase) {
            SdaAcnet.sdaCase = msgCase;
            if (gCaseS != null)
                gCaseS.putScaled(msgCase);
            if (gSdasrvS != null)
               gSdasrvS.putScaled(2, msgCase);
            if (gSdasruS != null)
               gSdasruS.putScaled(2, msgCase);
            deCertifyRepository = true;
         }
         if (doSet && msgSet != SdaAcnet.sdaSet) {
            SdaAcnet.sdaSet = msgSet;
            if (gSetS != null)
               gSetS.putScaled(msgSet);
            if (gSdasrvS != null)
               gSdasrvS.putScaled(3, msgSet);
            if (gSdasruS != null)
               gSdasruS.putScaled(3, msgSet);
            deCertifyRepository = true;
         }
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      
      // A new timestamp makes every redirected entry stale at once; collection itself waits until
      // the next read calls beforeReturningData.
      if (deCertifyRepository) {
         SdaAcnet.sdaTimestamp = System.currentTimeMillis();
      }
      // Returns 0 in every case, including ignored or partial settings.
      return 0;
   }

   
   /**
    * Turns diagnostic output on or off for the whole class.
    */
   public static void setClassBugs(boolean onOff) {
      classBugs = onOff;
   }

   public static boolean isClassBugs() {
      return classBugs;
   }
   
   /**
    * Builds a diagnostic text from the statistics and, once an instance exists, the repository
    * entry listing; only the stats, entries and details flags affect it.
    */
   public static String dumpPools(
         boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, 
         boolean stats, boolean troubles, boolean details) 
   {
      StringBuffer returnBuffer = new StringBuffer();
      returnBuffer.append("OpenAccessClient Sdasrv[entries][details][stats]:");
      
      if (stats) {
         returnBuffer.append("\r\n" + reportStatistics());
      }
      if (entries && thisClient != null) {
         returnBuffer.append("\r\n" + 
               thisClient.getClientRepository().listEntries(true, details, details, details));
      }
      returnBuffer.append("\r\n");
      return returnBuffer.toString();
   }
   
   /**
    * Only non-zero counters are printed; numReportStatistics is incremented first, so it always
    * appears.
    */
   public static String reportStatistics() {
      numReportStatistics++;
      StringBuffer returnBuffer = new StringBuffer();
      returnBuffer.append("\r\nOpenAccessClientStub Sdasrv:");
      
      if (numDownloadComplete != 0)
         returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
      if (numDataConstructor != 0)
         returnBuffer.append("\r\n\tnumDataConstructor: " + numDataConstructor);
      if (numDecertifyRepository != 0)
         returnBuffer.append("\r\n\tnumDecertifyRepository: " + numDecertifyRepository);
      if (numRefreshRepository != 0)
         returnBuffer.append("\r\n\tnumRefreshRepository: " + numRefreshRepository);
      if (lastClearedStatistics != null)
         returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
      if (numReportStatistics != 0)
         returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      
      return returnBuffer.toString();
   }
 
   /**
    * Resets the activity counters and records when this happened; numReportStatistics is kept.
    */
   public static void clearStatistics() {
      lastClearedStatistics = new Date();
      numDownloadComplete = 0;
      numDataConstructor = 0;
      numDecertifyRepository = 0;
      numRefreshRepository = 0;
   }

   /**
    * Receives replies for one refreshRepository job. As an inner class it reaches the owning
    * client's repository through Sdasrv.this.
    */
   public class SaveRestoreCallback extends MonitorChangeDisposition implements ReceiveData {
      private static final long serialVersionUID = 1L;
      
      /**
       * Set by refreshRepository before the job starts; every reply is stamped with it.
       */
      private long collectionTime;
      
      public SaveRestoreCallback() {
         super(false);
      }
      
      /**
       * Writes one reply into the entry for the same device index and property index, keeping its
       * error and offset.
       */
      public void receiveData(WhatDaq whatDaq, int id, int error, int replyOffset, byte[] data, Date timeStamp,
         CollectionContext context, boolean changed) 
      {
         // The entry may have been swept or cleared since the job started, in which case the reply
         // is only logged.
         OpenAccessClientData element = Sdasrv.this.getClientRepository().getClientData(
               whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex());
         if (element == null) {
            System.out.println("Sdasrv, receiveData; cannot locate data for " + whatDaq);
         }
         else {
            if (classBugs)
               System.out.println("Sdasrv, receiveData for " + whatDaq + 
                     ", err: " + Integer.toHexString(error & 0xFFFF) +
                     ", set time: " + new Date(collectionTime));
            // Data is stamped with the timestamp taken when the collection started, not the reply
            // time, so the entry reads as current afterwards only if no setting changed since.
            element.updateOpenAccessClientData(whatDaq, error, replyOffset, data, new Date(collectionTime), false);
         }
         // Runs whether or not an entry was found for the reply.
         completionCheck(id);
      }
   }
}
