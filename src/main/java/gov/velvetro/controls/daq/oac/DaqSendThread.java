/*
 * Answers pool requests for one front end from an open access client's data repository instead of
 * from hardware. The constructor looks up the client service, its repository and the service's own
 * update event. send(Iterator, int, int) replaces the shared activeRequests list, and from then on
 * two paths serve it: readings through update() when the event fires, settings through send(). On
 * both paths a request missing from the repository is gathered into one additional download and
 * looked up again afterwards. Each reply goes to the retry manager if one is set, else to the
 * request's own ReceiveData, and onComplete is told after each pass.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.context.Gets32TimestampContext;
import gov.velvetro.controls.daq.db.DeviceInfo;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.MCClockMessage;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.Completable;
import gov.velvetro.controls.daq.pool.DaqSendInterface;
import gov.velvetro.controls.daq.pool.ReceiveData;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/** DaqSendThread serves WhatDaq requests from an open access client's data
 * repository. Readings are returned when the service's update DataEvent fires;
 * settings are applied at once on send().
 */

public class DaqSendThread
   implements DaqSendInterface, DataEventObserver
{  private static boolean classBugs = false;
   /**
    * Class-wide counters shared by every instance; each public method bumps its own,
    * reportStatistics() prints the nonzero ones and clearStatistics() zeroes all of them except
    * this one.
    */
   private static int numReportStatistics = 0;
   /**
    * Stays null until clearStatistics() first runs, so reportStatistics() omits it until then.
    */
   private static Date lastClearedStatistics = null;
   
   private static int numDaqSendThread = 0;
   private static int numQuiet = 0;
   private static int numPingMode = 0;
   private static int numChangeConsolidator = 0;
   private static int numSendItems = 0;
   private static int numSendItemsAdded = 0;
   private static int numSendItemsDeleted = 0;
   private static int numSendForce = 0;
   private static int numSendForceTrue = 0;
   private static int numSend = 0;
   private static int numBegin = 0;
   private static int numGetRetryManager = 0;
   private static int numSetReceiveData = 0;
   private static int numAdd = 0;
   private static int numCancel = 0;
   private static int numGetTotal = 0;
   private static int numUpdate = 0;
   private static int numUpdateServiceEvent = 0;
   private static int numUpdateGetData = 0;
   private static int numUpdateGetDataOk = 0;
   private static int numUpdateGetDataOacUnavail = 0;
   private static int numUpdateGetDataOacNotInRepository = 0;
   /**
    * Device and property index of the latest reading that was still missing after an additional
    * download, kept as text for reportStatistics().
    */
   private static String lastUpdateGetDataOacNotInRepository = null;
   private static int numUpdateAdditionalDownload = 0;
   private static int numUpdateAdditionalDownloadJobs = 0;
   private static int numSetData = 0;
   private static int numSetDataOk = 0;
   private static int numSetDataOacUnavail = 0;
   private static int numSetDataOacNotInRepository = 0;
   /**
    * Device and property index of the latest setting answered with DAE_OAC_NOT_IN_REPOSITORY,
    * whether or not a download was tried first.
    */
   private static String lastSetDataOacNotInRepository = null;
   
   
   /**
    * Null when no service exists for the front end; every send and update checks it before
    * touching repository.
    */
   private OpenAccessClientService clientService;
   private boolean wantAdditionalDownloadFromDatabase = false;
   /**
    * The event whose firings reach update(); update() acts only when its userEvent is this very
    * object, and send() may replace it with a fresh OnceImmediateEvent.
    */
   private DataEvent serviceEvent;
   /**
    * Fixed at construction; selects the settings path in send() and the observe-for-readings path
    * in send(Iterator, int, int).
    */
   private boolean isSetting;
   /**
    * May be null; otherwise completed(0) is called once per settings pass and once per matching
    * update.
    */
   private Completable onComplete;
   private boolean beQuiet = false;
   private boolean isPingMode = false;
   /**
    * Declared as Object but every entry is cast to WhatDaq when served, so add() must be given
    * WhatDaq objects or a ClassCastException follows. The list is also the lock for every pass
    * over it.
    */
   private LinkedList<Object> activeRequests = new LinkedList<Object>();
   /**
    * When non-null it receives every reply in place of each request's own ReceiveData; set by
    * begin(ReceiveData) and setReceivedata(), cleared by cancel().
    */
   private ReceiveData retryManager = null;
   /**
    * Taken from the client stub; null exactly when clientService is null.
    */
   private OpenAccessClientDataRepository repository = null;
   /**
    * These four times appear only in toString(); sendTime and updateTime stay null until the first
    * send() or update().
    */
   private Date createTime = new Date();
   private Date sendItemsTime = new Date();
   private Date sendTime = null;
   private Date updateTime = null;
   
   /**
    * Delegates to the four-argument constructor.
    */
   public DaqSendThread(FrontEndStatus frontEndStatus,
                        DataEvent event,
                        int timeout,
                        int retryHoldoff,
                        boolean isSetting,
                        Completable onComplete)
      throws Exception
   {  this(frontEndStatus, event, isSetting, onComplete);
   }
      
   /**
    * If no client service exists for frontEndStatus, clientService, repository and serviceEvent stay
    * null. Every later send or update then answers with -4030.
    */
   public DaqSendThread(FrontEndStatus frontEndStatus,
                        DataEvent event,
                        boolean isSetting,
                        Completable onComplete)
      throws Exception
   {  numDaqSendThread++;
      if (classBugs)
         System.out.println("DaqSendThread " + frontEndStatus + " begin " +
            event.toTerseString() + " set: " + isSetting);
   
      // May return null; each later step that needs the service checks for that.
      clientService = OpenAccessClientService.getOpenAccessClientService(frontEndStatus);
      if (classBugs)
         System.out.println("DaqSendThread " + frontEndStatus + " at " + event.toTerseString() +
            " set: " + isSetting + " client: " + clientService);

      if (clientService != null)
         repository = clientService.getClientStub().getClientRepository();
      if (classBugs)
         System.out.println("DaqSendThread, clientService: " + clientService);
      if (clientService != null)
      {  serviceEvent = clientService.getDataAcquisitionUpdateEvent(event);
         if (serviceEvent instanceof DeltaTimeEvent)
         {  if (((DeltaTimeEvent)serviceEvent).getRepeatRate() == 0)
            {  // a zero repeat rate is unusable, fall back to 66 milliseconds
               // Prints the current call stack to standard error; construction then continues with
               // the replacement event.
               Thread.dumpStack();
               serviceEvent = new DeltaTimeEvent(66);
            }
         }
      }
      this.isSetting = isSetting;
      this.onComplete = onComplete;
      if (classBugs)
         System.out.println("DaqSendThread, copied complete");
   
      if (classBugs)
         System.out.println("DaqSendThread, client: " +
                            (clientService == null ? null : clientService.getClient()) );
      // Copied from the client; left false when there is no client service.
      if (clientService != null)
         wantAdditionalDownloadFromDatabase = clientService.getClient().isAdditionalDatabaseDownloadRequested();
         
      if (classBugs)
         System.out.println("DaqSendThread, constructor completed");
   }

   @Override
   public void quiet(boolean beQuiet)
   {  numQuiet++;
      // Only stored; no other method shown reads it.
      this.beQuiet = beQuiet;
   }
   
   @Override
   public void setPingMode(boolean isPingMode)
   {  numPingMode++;
      // Only stored and shown by toString().
      this.isPingMode = isPingMode;
   }

/**! Always accepts the consolidator change.
 * @return boolean true
 */
   @Override
   public boolean changeConsolidator(Iterator<Serializable> iter)
   {  numChangeConsolidator++;
      return true;
   }
   
/**! Implements the DaqSendInterface send method, replacing the active requests
 * with the WhatDaq objects of the iterator.
 * @param iter An Iterator<WhatDaq> of items to be serviced
 * @param dels Number of items that are now removed from service
 * @param adds Number of items that are now added to service
 */
   @Override
   public void send(Iterator<Serializable> iter, int dels, int adds)
   {  numSendItems++;
      // Shown by toString() as sendItemsTime.
      sendItemsTime = new Date();
      if (classBugs)
         System.out.println("DaqSendThread .send, adds: " + adds + ", dels: " + dels);
      // dels and adds only feed the counters; the list is rebuilt wholly from iter whatever they
      // say.
      numSendItemsDeleted += dels;
      numSendItemsAdded += adds;
      // A repeating event is detached before the swap and attached again below only for a reading,
      // so it never fires into a half-built list. A OnceImmediateEvent is left attached.
      if (serviceEvent != null)
      {  if (!(serviceEvent instanceof OnceImmediateEvent))
            serviceEvent.deleteObserver(this);
      }
      synchronized (activeRequests)
      {  if (classBugs)
            System.out.println("DaqSendThread: send(x,x,x)");
         // Clearing first means an empty iterator leaves no active requests, and nothing from the
         // previous list survives.
         activeRequests.clear();
         while (iter.hasNext())
         {  WhatDaq item = (WhatDaq)iter.next();
            activeRequests.add(item);
         }
         if (classBugs)
            System.out.println("DaqSendThread: Xsend(x,x,x)");
      }
      // Example: a reading whose service event is a 66 ms DeltaTimeEvent attaches here and is then
      // served by update() on every firing. A reading whose event is a OnceImmediateEvent goes to
      // send(true) instead, which arms a fresh one-shot event.
      if ((!isSetting) && serviceEvent != null && (!(serviceEvent instanceof OnceImmediateEvent)))
         // Connect for events if not a setting
         serviceEvent.addObserver(this);
      else
      {  // Setting, no service event, or a one shot event: send now
         if (classBugs)
            System.out.println("DaqSendThread: Handle settings");
         // Settings, one-shot events and a missing service event all go through send(true). For a
         // reading, send() only arms a one-shot update.
         send(true);
      }
   }
   
   @Override
   public void send(boolean sendNow)
   {  numSendForce++;
      // sendNow only feeds the counters; true and false both lead to the same send().
      if (sendNow)
         numSendForceTrue++;
      if (classBugs)
         System.out.println("DaqSendThread .send, force: " + sendNow);
      send();
   }
   
   @Override
   public void send()
   {  numSend++;
      // Shown by toString() as sendTime.
      sendTime = new Date();
      if (classBugs)
         System.out.println("DaqSendThread .send()");
      // Readings return here without touching activeRequests. Replies for them come only from
      // update(), which answers -4030 when there is no client service. A forced send on a
      // repeating event does nothing.
      if (!isSetting)
      {  if (serviceEvent == null || serviceEvent instanceof OnceImmediateEvent)
         {  // Trigger a single update
            if (classBugs)
               System.out.println("DaqSendThread.send(), triggering update with OnceImmediate");
            // Storing the new event in serviceEvent lets update() match it when it fires. A later
            // forced send replaces it again with another one.
            serviceEvent = new OnceImmediateEvent();
            serviceEvent.addObserver(this);
         }
         else // This is a repetitive event, ignore the forced send.
            if (classBugs)
               System.out.println("DaqSendThread, ignoring forced send on repetitive event");
         return;
      }
      // The whole settings pass, including any additional download, runs under the list's lock, so
      // add(), begin() and cancel() wait until it ends.
      synchronized (activeRequests)
      {  if (classBugs)
            System.out.println("DaqSendThread: send()");
         Date now = new Date();
         int errorCode;
         // With no client service, every setting is answered with DAE_OAC_UNAVAIL, echoing back its
         // own offset and setting value.
         if (clientService == null)
         {  if (classBugs)
               System.out.println("DaqSendThread .send(), clientService is null");
            errorCode = AcnetErrors.DAE_OAC_UNAVAIL;
            Iterator<Object> iter = activeRequests.iterator();
            while (iter.hasNext())
            {  numSetDataOacUnavail++;
               WhatDaq daq = (WhatDaq)iter.next();
               ReceiveData rxData = retryManager; // thread's retry manager, else the request's
               if (rxData == null)
                  rxData = daq.getReceiveData();
               // Setting replies echo the request's own offset and setting bytes as data and carry
               // no timestamp context.
               rxData.receiveData(daq, daq.getReceiveDataId(), errorCode, daq.getOffset(), daq.getSetting(), now, null, true);
            }
         }
         else
         {  Iterator<Object> iter = activeRequests.iterator();
            OpenAccessClientData clientData;
            AcceleratorDevicesItem anotherDownload = null;
            LinkedList<Object> moreWhatDaqs = null;
            while (iter.hasNext())
            {  numSetData++;
               WhatDaq daq = (WhatDaq)iter.next();
               // Repository data is found by device index and property index; null means it has
               // not been downloaded.
               clientData = repository.getClientData(daq.getDeviceIndex(), daq.getPropertyIndex());
               if (clientData == null)
               {  // not in repository, download it if the device is known
                  // A download is tried only for a device found in the cache that is neither
                  // obsolete nor documented; any other device is answered with
                  // DAE_OAC_NOT_IN_REPOSITORY at once.
                  DeviceInfo dblookup = DeviceInfoCache.get(daq.getDeviceIndex());
                  if (dblookup != null && dblookup.isObsolete() == false && dblookup.isDocumented() == false)
                  {  numUpdateAdditionalDownload++;
                     if (classBugs)
                        System.out.println("DaqSendThread .send(), clientData is null");
                     // Built lazily, so a pass where every request is already in the repository
                     // creates nothing; one item gathers every miss of the pass for a single
                     // download call.
                     if (anotherDownload == null)
                     {  anotherDownload = new AcceleratorDevicesItem();
                        anotherDownload.setUseDefaultLength(false);
                        moreWhatDaqs = new LinkedList<Object>();
                        if (classBugs)
                           System.out.println("DaqSendThread .send(), set up anotherDownload");
                     }
                     int index = daq.getDeviceIndex();
                     int pi = daq.getPropertyIndex();
                     if (classBugs)
                        System.out.println("DaqSendThread .send(), anotherDownload di: " +
                           index + ",pi: " + pi);
                     anotherDownload.addDevice(new AcceleratorDevice(index, pi, 0, 0));
                     // Example: a request for device 1234 property 4 adds both (1234, 4) and
                     // (1234, 3) to the download, but only the request itself goes into
                     // moreWhatDaqs.
                     if (pi == 4)
                     {  // property 4 also downloads property 3
                        index = daq.getDeviceIndex();
                        pi = 3;
                        anotherDownload.addDevice(new AcceleratorDevice(index, pi, 0, 0));
                     }
                     // The reply for this request is deferred until after the download below.
                     moreWhatDaqs.add(daq);
                     if (classBugs)
                        System.out.println("DaqSendThread, afterDownload: " + daq);
                     // Skips the setData call further down, which needs non-null clientData.
                     continue;
                  }
                  else
                  {  numSetDataOacNotInRepository++;
                     lastSetDataOacNotInRepository = "di: " + daq.getDeviceIndex() +
                        ", pi: " + daq.getPropertyIndex();
                     
                     // not in repository, report the property as not found
                     ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                     if (rxData == null)
                        rxData = daq.getReceiveData();
                     // Answered now, with no download tried.
                     rxData.receiveData(daq, daq.getReceiveDataId(),
                        AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY,
                        daq.getOffset(),
                        daq.getSetting(),
                        now, null, true);
                  }
                  // Leaves this request answered with an error and moves on to the next one.
                  continue;
               }
               ReceiveData rxData = retryManager; // thread's retry manager, else the request's
               if (rxData == null)
                  rxData = daq.getReceiveData();
               // The code setData returns is handed to receiveData unchanged, so numSetDataOk
               // counts every write attempt whatever that code is.
               errorCode = clientData.setData(true, 0, daq.getOffset(),
                  daq.getSetting(), now, true);
               numSetDataOk++;
               rxData.receiveData(daq, daq.getReceiveDataId(), errorCode,
                  daq.getOffset(), daq.getSetting(), now, null, true);
            }
            // The download runs after all requests were looked at, so each pass makes at most one
            // additionalDownload call.
            if (anotherDownload != null)
            {  numUpdateAdditionalDownloadJobs++;
               if (classBugs)
                  System.out.println("DaqSendThread .send(), doing anotherDownload: " +
                     anotherDownload);
               clientService.additionalDownload(anotherDownload, true);
               if (classBugs)
                  System.out.println("DaqSendThread .send(), anotherDownload finished");
               WhatDaq afterDownload = null; // some member of moreWhatDaqs
               Iterator<Object> moreDaqs = moreWhatDaqs.iterator();
               while (moreDaqs.hasNext())
               {  afterDownload = (WhatDaq)moreDaqs.next();
                  // A second lookup after the download; there is no further download for what is
                  // still missing.
                  clientData = repository.getClientData(afterDownload.getDeviceIndex(),
                     afterDownload.getPropertyIndex());
                  if (classBugs)
                     System.out.println("DaqSendThread .send(), afterDownload: " + afterDownload +
                        ", clientData: " + clientData + ", repository: " + repository);
                  // Still missing after the download, so this request is answered with
                  // DAE_OAC_NOT_IN_REPOSITORY.
                  if (clientData == null)
                  {  // still not in repository after the download
                     numSetDataOacNotInRepository++;
                     lastSetDataOacNotInRepository = "di: " + afterDownload.getDeviceIndex() +
                        ", pi: " + afterDownload.getPropertyIndex();
                    
                     ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                     if (rxData == null)
                        rxData = afterDownload.getReceiveData();
                     rxData.receiveData(afterDownload, afterDownload.getReceiveDataId(),
                        AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY,
                        afterDownload.getOffset(),
                        afterDownload.getSetting(),
                        now, null, true);
                     continue;
                  }
                  // Same write and reply as for requests found on the first lookup.
                  errorCode = clientData.setData(true, 0, afterDownload.getOffset(),
                     afterDownload.getSetting(), now, true);
                  numSetDataOk++;
                  ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                  if (rxData == null)
                     rxData = afterDownload.getReceiveData();
                  rxData.receiveData(afterDownload, afterDownload.getReceiveDataId(), errorCode,
                     afterDownload.getOffset(), afterDownload.getSetting(), now, null, true);
               }
            }
         }
         // Settings are one shot, these requests are now complete
         activeRequests.clear();
         // Called with 0 once per pass even when every reply in it carried an error code.
         if (onComplete != null)
            onComplete.completed(0);
         if (classBugs)
            System.out.println("DaqSendThread: Xsend()");
      }
   }
   
   @Override
   public void begin()
   {  begin(null);
   }
   
   @Override
   public void begin(ReceiveData retryManager)
   {  numBegin++;
      // Set before the list is emptied; entries given to add() before begin() are lost, so begin()
      // must come first.
      this.retryManager = retryManager;
      if (classBugs)
         System.out.println("DaqSendThread .begin(), retryManager: " + retryManager);
      synchronized (activeRequests)
      {  if (classBugs)
            System.out.println("DaqSendThread: begin(x)");
         activeRequests.clear();
         if (classBugs)
            System.out.println("DaqSendThread: Xbegin(x)");
      }
   }
   
   @Override
   public ReceiveData getRetryManager()
   {  numGetRetryManager++;
      // Null unless begin(ReceiveData) or setReceivedata() set one after the last cancel().
      return retryManager;
   }
   
   @Override
   public void setReceivedata(ReceiveData retryManager)
   {  numSetReceiveData++;
      if (classBugs)
         System.out.println("DaqSendThread .setReceiveData() " + retryManager);
      // Replaces the reply target without touching the active requests.
      this.retryManager = retryManager;
   }
   
   @Override
   public boolean add(Object entry)
   {  numAdd++;
      // The lock keeps the append from racing a pass in send() or update().
      synchronized (activeRequests)
      {  if (classBugs)
            System.out.println("DaqSendThread: add(x)");
         // No duplicate check: the same entry added twice is served and answered twice per pass.
         activeRequests.add(entry);
         if (classBugs)
            System.out.println("DaqSendThread: Xadd(x)");
      }
      // Always true; the list never refuses an entry.
      return true;
   }
   
   @Override
   public void cancel()
   {  numCancel++;
      if (classBugs)
         System.out.println("DaqSendThread .cancel()");
      // Detaches from whatever serviceEvent currently is, a one-shot event included, so no more
      // updates are served.
      if (serviceEvent != null)
         serviceEvent.deleteObserver(this);
      synchronized (activeRequests)
      {  if (classBugs)
            System.out.println("DaqSendThread: cancel()");
         activeRequests.clear();
         if (classBugs)
            System.out.println("DaqSendThread: Xcancel()");
      }
      // Later requests reply to their own ReceiveData until a new retry manager is set.
      retryManager = null;
   }

   @Override
   public int getTotal()
   {  // Settings are one shot; send() clears the requests, so this may be 0 afterwards
      numGetTotal++;
      // For readings the count stays until send(Iterator, int, int), begin() or cancel() replaces
      // or clears the list.
      return activeRequests.size();
   }
   
   @Override
   public void update(DataEvent userEvent, DataEvent currEvent)
   {  numUpdate++;
      // Also becomes the reply timestamp in the context below.
      updateTime = new Date();
      if (classBugs)
         System.out.println("DaqSendThread .update(), userEvent: " + userEvent + ", currEvent: " +
            currEvent + ", serviceEvent: " + serviceEvent);
      // Identity comparison: a firing from any other event, such as one replaced in send(), is
      // ignored and onComplete is not called.
      if (userEvent == serviceEvent)
      {  numUpdateServiceEvent++;
         // The data timestamp comes from the firing event and the observed one; the context
         // carries cycle milliseconds derived from it together with the same time.
         Date timestamp = currEvent.getDateDelay(userEvent);
         long millisec = MCClockMessage.getCycleMillis(timestamp.getTime());
         Gets32TimestampContext context = 
            new Gets32TimestampContext(millisec, timestamp.getTime());
         context.setReplyTimestamp(updateTime.getTime());
         int offset = 0; // data offset returned with the error
         byte[] data = null; // no data returned with the error
         // With no client service, every active reading gets DAE_OAC_UNAVAIL with offset 0 and no
         // data. This repeats on every update.
         if (clientService == null)
         {  if (classBugs)
               System.out.println("DaqSendThread .update, clientService is null");
            int errorCode = AcnetErrors.DAE_OAC_UNAVAIL;
            // Readings are answered under the list's lock so send(Iterator, int, int) cannot swap
            // the list mid-pass.
            synchronized (activeRequests)
            {  if (classBugs)
                  System.out.println("DaqSendThread: update serviceEvent");
               Iterator<Object> iter = activeRequests.iterator();
               while (iter.hasNext())
               {  WhatDaq daq = (WhatDaq)iter.next();
                  numUpdateGetDataOacUnavail++;
                  ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                  if (rxData == null)
                     rxData = daq.getReceiveData();
                  // Unlike the not-in-repository replies further down, this one carries the
                  // timestamp context.
                  rxData.receiveData(daq, daq.getReceiveDataId(), errorCode, offset, data, timestamp, context, true);
               }
               if (classBugs)
                  System.out.println("DaqSendThread: Xupdate serviceEvent");
            }
         }
         else
         {  AcceleratorDevicesItem anotherDownload = null;
            LinkedList<Object> moreWhatDaqs = null;
            OpenAccessClientData clientData;
            synchronized (activeRequests)
            {  if (classBugs)
                  System.out.println("DaqSendThread: update");
               Iterator<Object> iter = activeRequests.iterator();
               while (iter.hasNext())
               {  WhatDaq daq = (WhatDaq)iter.next();
                  clientData = repository.getClientData(daq.getDeviceIndex(), daq.getPropertyIndex());
                  if (classBugs)
                     System.out.println("DaqSendThread .update(): " + daq + 
                        ", clientData: " + clientData + ", repository: " + repository);
                  if (clientData == null)
                  {  // Not in repository, download it if the device is known
                     // Same rule as for settings: only a device that is cached, not obsolete and
                     // not documented gets a download.
                     DeviceInfo dblookup = DeviceInfoCache.get(daq.getDeviceIndex());
                     if (dblookup != null && dblookup.isObsolete() == false && dblookup.isDocumented() == false)
                     {  numUpdateAdditionalDownload++;
                        if (anotherDownload == null)
                        {  anotherDownload = new AcceleratorDevicesItem();
                           anotherDownload.setUseDefaultLength(false);
                           moreWhatDaqs = new LinkedList<Object>();
                           if (classBugs)
                              System.out.println("DaqSendThread .update, created anotherDownload");
                        }
                        int index = daq.getDeviceIndex();
                        int pi = daq.getPropertyIndex();
                        anotherDownload.addDevice(new AcceleratorDevice(index, pi, 0, 0));
                        if (pi == 4)
                        {  // property 4 also downloads property 3
                           index = daq.getDeviceIndex();
                           pi = 3;
                           anotherDownload.addDevice(new AcceleratorDevice(index, pi, 0, 0));
                        }
                        moreWhatDaqs.add(daq);
                        continue;
                     }
                     else
                     {  // unknown device, report the property as not found
                        ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                        if (rxData == null)
                           rxData = daq.getReceiveData();
                        // Readings answered this way carry offset 0, no data and no context; this
                        // case does not bump numUpdateGetDataOacNotInRepository.
                        rxData.receiveData(daq, daq.getReceiveDataId(),
                           AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY,
                           0, null, timestamp, null, true);
                     }
                     continue;
                  }
                  // Counts each returnData call, not what that call produces.
                  numUpdateGetDataOk++;
                  if (classBugs)
                     System.out.println("DaqSendThread .update(), clientData.returnData()" );
                  ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                  if (rxData == null)
                     rxData = daq.getReceiveData();
                  // returnData builds and sends the reading itself, given the observed event, the
                  // request, the chosen reply target, the timestamp and the context.
                  clientData.returnData(serviceEvent, daq, rxData, timestamp, context);
                  if (classBugs)
                     System.out.println("DaqSendThread .update(), back from clientData.returnData()");
               }
               if (classBugs)
                  System.out.println("DaqSendThread: Xupdate");
            }
            // Unlike in send(), the download and the second lookup run after the lock is released;
            // moreWhatDaqs is local, so the list can change meanwhile without affecting them.
            if (anotherDownload != null)
            {  numUpdateAdditionalDownloadJobs++;
               if (classBugs)
                  System.out.println("DaqSendThread .update(), doing anotherDownload: " + anotherDownload);
               clientService.additionalDownload(anotherDownload, true);
               if (classBugs)
                  System.out.println("DaqSendThread .update(), completed anotherDownload");
               WhatDaq currEntry;
               Iterator<Object> moreDaqs = moreWhatDaqs.iterator();
               while (moreDaqs.hasNext())
               {  currEntry = (WhatDaq)moreDaqs.next();
                  clientData = repository.getClientData(currEntry.getDeviceIndex(), currEntry.getPropertyIndex());
                  if (classBugs)
                     System.out.println("DaqSendThread .update anotherDownload: " + currEntry +
                        ", clientData: " + clientData + ", repository: " + repository);
                  if (clientData == null)
                  {  // The additional download didn't provide it either.
                     // The only place that records a reading still missing after a download.
                     numUpdateGetDataOacNotInRepository++;
                     lastUpdateGetDataOacNotInRepository = "di: " + currEntry.getDeviceIndex() +
                        ", pi: " + currEntry.getPropertyIndex();
                     ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                     if (rxData == null)
                        rxData = currEntry.getReceiveData();
                     rxData.receiveData(currEntry, currEntry.getReceiveDataId(),
                        AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY,
                        0, null, timestamp, null, true);
                     continue;
                  }
                  numUpdateGetDataOk++;
                  if (classBugs)
                     System.out.println("DaqSendThread .update, getReceiveData, clientData.returnData()");
                  ReceiveData rxData = retryManager; // thread's retry manager, else the request's
                  if (rxData == null)
                     rxData = currEntry.getReceiveData();
                  // Served exactly as a request found on the first lookup.
                  clientData.returnData(serviceEvent, currEntry, rxData, timestamp, context);
               }
            }
         }
         // Runs after every matching firing, including the no-service case and an empty list, so a
         // repeating event calls completed(0) on each firing.
         if (onComplete != null)
            onComplete.completed(0);
      }
      if (classBugs)
         System.out.println("DaqSendThread .update(), finished");
   }
   
   /**
    * Class-wide switch: when true every instance prints trace lines to standard output.
    */
   public static void setClassBugs(boolean classBugs)
   {  DaqSendThread.classBugs = classBugs;
   }

   public static boolean isClassBugs()
   {  return classBugs;
   }

   
   /**
    * Lines are separated by CR LF; the event is shown in its terse form or as null.
    */
   @Override
   public String toString()
   {  return "DaqSendThread, " + clientService + ", event: " +
         (serviceEvent == null ? null : serviceEvent.toTerseString()) + ", setting: " + isSetting +
         ", ping: " + isPingMode + ", numActive: " + activeRequests.size() +
         "\r\n\tcreateTime: " + createTime + ", sendItemsTime: " + sendItemsTime +
         "\r\n\tsendTime: " + sendTime + ", updateTime: " + updateTime;
   }
   
   public static String reportStatistics()
   {  numReportStatistics++;
      StringBuffer sb1 = new StringBuffer();
      sb1.append("\r\nDaqSendThread:");
      // Each counter is printed only when nonzero and each text only when non-null, so an idle
      // class reports just its heading and numReportStatistics.
      if (numDaqSendThread != 0)
         sb1.append("\r\n\tnumDaqSendThread: " + numDaqSendThread);
      if (numQuiet != 0)
         sb1.append("\r\n\tnumQuiet: " + numQuiet);
      if (numPingMode != 0)
         sb1.append("\r\n\tnumPingMode: " + numPingMode);
      if (numChangeConsolidator != 0)
         sb1.append("\r\n\tnumChangeConsolidator: " + numChangeConsolidator);
      if (numSendItems != 0)
         sb1.append("\r\n\tnumSendItems: " + numSendItems);
      if (numSendItemsAdded != 0)
         sb1.append("\r\n\tnumSendItemsAdded: " + numSendItemsAdded);
      if (numSendItemsDeleted != 0)
         sb1.append("\r\n\tnumSendItemsDeleted: " + numSendItemsDeleted);
      if (numSendForce != 0)
         sb1.append("\r\n\tnumSendForce: " + numSendForce);
      if (numSendForceTrue != 0)
         sb1.append("\r\n\tnumSendForceTrue: " + numSendForceTrue);
      if (numSend != 0)
         sb1.append("\r\n\tnumSend: " + numSend);
      if (numBegin != 0)
         sb1.append("\r\n\tnumBegin: " + numBegin);
      if (numGetRetryManager != 0)
         sb1.append("\r\n\tnumGetRetryManager: " + numGetRetryManager);
      if (numSetReceiveData != 0)
         sb1.append("\r\n\tnumSetReceiveData: " + numSetReceiveData);
      if (numAdd != 0)
         sb1.append("\r\n\tnumAdd: " + numAdd);
      if (numCancel != 0)
         sb1.append("\r\n\tnumCancel: " + numCancel);
      if (numGetTotal != 0)
         sb1.append("\r\n\tnumGetTotal: " + numGetTotal);
      if (numUpdate != 0)
         sb1.append("\r\n\tnumUpdate: " + numUpdate);
      if (numUpdateServiceEvent != 0)
         sb1.append("\r\n\tnumUpdateServiceEvent: " + numUpdateServiceEvent);
      if (numUpdateGetData != 0)
         sb1.append("\r\n\tnumUpdateGetData: " + numUpdateGetData);
      if (numUpdateGetDataOk != 0)
         sb1.append("\r\n\tnumUpdateGetDataOk: " + numUpdateGetDataOk);
      if (numUpdateGetDataOacUnavail != 0)
         sb1.append("\r\n\tnumUpdateGetDataOacUnavail: " + numUpdateGetDataOacUnavail);
      if (numUpdateGetDataOacNotInRepository != 0)
         sb1.append("\r\n\tnumUpdateGetDataOacNotInRepository: " + numUpdateGetDataOacNotInRepository);
      if (lastUpdateGetDataOacNotInRepository != null)
         sb1.append("\r\n\tlastUpdateGetDataOacNotInRepository: " + lastUpdateGetDataOacNotInRepository);
      if (numUpdateAdditionalDownload != 0)
         sb1.append("\r\n\tnumUpdateAdditionalDownload: " + numUpdateAdditionalDownload);
      if (numUpdateAdditionalDownloadJobs != 0)
         sb1.append("\r\n\tnumUpdateAdditionalDownloadJobs: " + numUpdateAdditionalDownloadJobs);
      if (numSetData != 0)
         sb1.append("\r\n\tnumSetData: " + numSetData);
      if (numSetDataOk != 0)
         sb1.append("\r\n\tnumSetDataOk: " + numSetDataOk);
      if (numSetDataOacUnavail != 0)
         sb1.append("\r\n\tnumSetDataOacUnavail: " + numSetDataOacUnavail);
      if (numSetDataOacNotInRepository != 0)
         sb1.append("\r\n\tnumSetDataOacNotInRepository: " + numSetDataOacNotInRepository);
      if (lastSetDataOacNotInRepository != null)
         sb1.append("\r\n\tlastSetDataOacNotInRepository: " + lastSetDataOacNotInRepository);
      if (lastClearedStatistics != null)
         sb1.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
      if (numReportStatistics != 0)
         sb1.append("\r\n\tnumReportStatistics: " + numReportStatistics);
      return sb1.toString();
   }
   
   public static void clearStatistics()
   {  lastClearedStatistics = new Date();
      numDaqSendThread = 0;
      numQuiet = 0;
      numPingMode = 0;
      numChangeConsolidator = 0;
      numSendItems = 0;
      numSendItemsAdded = 0;
      numSendItemsDeleted = 0;
      numSendForce = 0;
      numSendForceTrue = 0;
      numSend = 0;
      numBegin = 0;
      numGetRetryManager = 0;
      numSetReceiveData = 0;
      numAdd = 0;
      numCancel = 0;
      numGetTotal = 0;
      numUpdate = 0;
      numUpdateServiceEvent = 0;
      numUpdateGetData = 0;
      numUpdateGetDataOk = 0;
      numUpdateGetDataOacUnavail = 0;
      numUpdateGetDataOacNotInRepository = 0;
      lastUpdateGetDataOacNotInRepository = null;
      numUpdateAdditionalDownload = 0;
      numUpdateAdditionalDownloadJobs = 0;
      numSetData = 0;
      numSetDataOk = 0;
      numSetDataOacUnavail = 0;
      numSetDataOacNotInRepository = 0;
      lastSetDataOacNotInRepository = null;
   }
   
   @Override
   public String dump(boolean showEntries, boolean showStats, boolean showDetails)
   {  StringBuffer sb1 = new StringBuffer();
      sb1.append("\r\nDaqSendThread[entries][stats][details]: ");
      sb1.append("\r\n" + toString());
      // With entries present, showEntries prints only the first one and showDetails prints the
      // whole list only when showEntries is false. For example, dump(true, false, true) shows just
      // the first entry.
      if (activeRequests.size() != 0)
      {  if (showEntries)
            sb1.append("\r\n\tincluding: " + activeRequests.get(0));
         else if (showDetails)
            sb1.append("\r\n\tactiveRequests: " + activeRequests);
      }
      if (showStats)
         sb1.append(reportStatistics());
      return sb1.toString();
   }
      
}
