/*
 * Serves as the engine's RMI endpoint for remote data acquisition clients. The constructor binds
 * this object as DataAcquisition on a registry at port 2005 and subscribes it to a 5000 ms
 * DeltaTimeEvent, which drives the ping sweep in update. Connected clients live in the static
 * activeUsers list and the connectedUsers display map, and running jobs live in activeSchedulers.
 * connectUser, disconnectUser, initiateEngineDataCollection, scheduler lookup and completion all
 * share these collections. Debug calls run a static method by reflection here when the engine name
 * is DaeBug, or forward it to a named client. With security on, a timer-driven lock/unlock state
 * is kept per user.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.bugs.BugsReplier;
import gov.velvetro.controls.daq.bugs.BugsScheduler;
import gov.velvetro.controls.daq.callback.ClientLoggingCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.EngineStartup;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.consolidate.PersistentJobs;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.consolidate.StatsLogging;
import gov.velvetro.controls.daq.context.Gets32TimestampContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.AcnetClientConnection;
import gov.velvetro.controls.daq.datasource.CallbackDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DPMSource;
import gov.velvetro.controls.daq.datasource.DataLoggerAcnet;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerFetchJob;
import gov.velvetro.controls.daq.datasource.DataLoggerQueuedWriteBucket;
import gov.velvetro.controls.daq.datasource.DataLoggerReplier;
import gov.velvetro.controls.daq.datasource.DataLoggerReturn;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DownloadSource;
import gov.velvetro.controls.daq.datasource.JobDataSource;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.QueuedRawDataEngineDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.datasource.SlowPlotDisposition;
import gov.velvetro.controls.daq.datasource.TestDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.datasource.ZongUserSettingSource;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.errors.ClientReport;
import gov.velvetro.controls.daq.errors.ErrorEntry;
import gov.velvetro.controls.daq.errors.ErrorReportPacket;
import gov.velvetro.controls.daq.errors.ErrorsScheduler;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.MCClockMessage;
import gov.velvetro.controls.daq.events.MonitorChangeEvent;
import gov.velvetro.controls.daq.events.MulticastNews;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.OnceImmediateThread;
import gov.velvetro.controls.daq.events.OnceImmediateThreadPool;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.events.StateEventDecoder;
import gov.velvetro.controls.daq.events.ThreadMonitor;
import gov.velvetro.controls.daq.events.ThreadPool;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.DaqJobsItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DefaultDaqItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.FTPDataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.ObjectItem;
import gov.velvetro.controls.daq.items.OpenAccessClientItem;
import gov.velvetro.controls.daq.items.PlotDataItem;
import gov.velvetro.controls.daq.items.ReportItem;
import gov.velvetro.controls.daq.items.SDADataItem;
import gov.velvetro.controls.daq.items.SharedSnapRequest;
import gov.velvetro.controls.daq.items.SharedWhatDaq;
import gov.velvetro.controls.daq.items.SnapDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AeolusRequest;
import gov.velvetro.controls.daq.oac.FtpmanReplier;
import gov.velvetro.controls.daq.oac.FtpmanScheduler;
import gov.velvetro.controls.daq.oac.GatherTimeout;
import gov.velvetro.controls.daq.oac.Gets32Replier;
import gov.velvetro.controls.daq.oac.Gets32Scheduler;
import gov.velvetro.controls.daq.oac.OpenAccessClientAlarmMonitor;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientDownload;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.RetdatReplier;
import gov.velvetro.controls.daq.oac.RetdatScheduler;
import gov.velvetro.controls.daq.oac.SetdatReplier;
import gov.velvetro.controls.daq.oac.SetdatScheduler;
import gov.velvetro.controls.daq.oac.Sets32Replier;
import gov.velvetro.controls.daq.oac.Sets32Scheduler;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.oac.UploadRequest;
import gov.velvetro.controls.daq.oac.clients.cache.Cache;
import gov.velvetro.controls.daq.oac.clients.ljalrm.Ljalrm;
import gov.velvetro.controls.daq.oac.clients.mirror.Mirror;
import gov.velvetro.controls.daq.oac.clients.mjrror.Mjrror;
import gov.velvetro.controls.daq.oac.clients.monitr.Monitr;
import gov.velvetro.controls.daq.oac.clients.remote.Remote;
import gov.velvetro.controls.daq.pool.BroadcastDaqPool;
import gov.velvetro.controls.daq.pool.DaqEventTimeout;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;
import gov.velvetro.controls.daq.pool.DaqRequestList;
import gov.velvetro.controls.daq.pool.DaqSendAcnet;
import gov.velvetro.controls.daq.pool.DaqSendTransaction;
import gov.velvetro.controls.daq.pool.OneShotDaqPool;
import gov.velvetro.controls.daq.pool.OpenAccessClientDownloadPool;
import gov.velvetro.controls.daq.pool.PoolPacketAssembly;
import gov.velvetro.controls.daq.pool.RepetitiveDaqPool;
import gov.velvetro.controls.daq.pool.SettingDaqPool;
import gov.velvetro.controls.daq.schedulers.AcceleratorPoolScheduler;
import gov.velvetro.controls.daq.schedulers.AcnetClientScheduler;
import gov.velvetro.controls.daq.schedulers.ClientLoggingScheduler;
import gov.velvetro.controls.daq.schedulers.ClientPoolScheduler;
import gov.velvetro.controls.daq.schedulers.ConsolidationReplier;
import gov.velvetro.controls.daq.schedulers.ConsolidationReplier32;
import gov.velvetro.controls.daq.schedulers.ConsolidationScheduler;
import gov.velvetro.controls.daq.schedulers.ConsolidationScheduler32;
import gov.velvetro.controls.daq.schedulers.DPMScheduler;
import gov.velvetro.controls.daq.schedulers.DataLoggerScheduler;
import gov.velvetro.controls.daq.schedulers.DataLoggerTransfer;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.EventScheduler;
import gov.velvetro.controls.daq.schedulers.FTPScheduler;
import gov.velvetro.controls.daq.schedulers.FileScheduler;
import gov.velvetro.controls.daq.schedulers.JobOutputScheduler;
import gov.velvetro.controls.daq.schedulers.JobScheduler;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.daq.schedulers.ReportScheduler;
import gov.velvetro.controls.daq.schedulers.SDACollectSet;
import gov.velvetro.controls.daq.schedulers.SequencedScheduler;
import gov.velvetro.controls.daq.schedulers.SettingScheduler;
import gov.velvetro.controls.daq.schedulers.SnapShotScheduler;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPPool;
import gov.velvetro.controls.daq.snap.PlotClassCode;
import gov.velvetro.controls.daq.snap.SnapShotPool;
import gov.velvetro.controls.daq.snap.TimeStamper;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.proto.Dbnews;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DataAcquisitionSupport provides support module for implementing DataAcquisitionInterface.
 * It allows remote users to connect to the engine, open an acquisition.
 * Every thing required to support an acquisition and to track on going acquisitions
 * are in this class.
 */

public class DataAcquisitionSupport extends UnicastRemoteObject
	implements DataAcquisitionInterface, DataEventObserver
	{
	/**
	 * Fixed serialization version for this remote object class, which is exported through
	 * UnicastRemoteObject and so travels as a stub rather than as its state.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Round number raised once per notifyClientsNotifyDeviceDatabaseListChange call and handed to
	 * each client's needsClientDbNotify, whose answer decides whether that client is sent the
	 * change list in that round.
	 */
	private static transient int lastDbNotifyDeviceListChangeEngineId = 0;

	// Statistics...
	private static transient int numSchedulerAdd = 0;
	/**
	 * The statistics counters are plain static ints updated from whichever thread runs the counted
	 * method, such as RMI call threads, the ping timer or the dump thread. reportStatistics prints
	 * most of them only when nonzero, and clearStatistics puts most of them back to zero.
	 */
	private static transient int numCancel = 0;
	private static transient int numNullSchedulerCancel = 0;
	private static transient int numCancelException = 0;
	private static transient int numConnectUser = 0;
	private static transient int numDuplicateConnectUser = 0;
	private static transient int numConnectUserShutdown = 0;
	private static transient int numSchedulerDelete = 0;
	private static transient int numDisconnectUser = 0;
	private static transient int numDisconnectUserRemove = 0;
	private static transient int numDisconnectUserScheduler = 0;
	private static transient int numClearPoolStatistics = 0;
	private static transient int numPlotClassCode = 0;
	private static transient int numPlotClassCodeException = 0;
	private static transient int numListStatistics = 0;
	private static transient int numSetBugs = 0;
	private static transient int numIsBugs = 0;
	private static transient int numInitiate = 0;
	private static transient int numInitiateItemBugs = 0;
	private static transient int numFindSchedulerSuccess = 0;
	private static transient int numFindSchedulerNull = 0;
	private static transient int numFindSchedulerCompletion = 0;
        private static transient int numSchedulerCompletion = 0;
	/**
	 * The ping counters change only inside update. numPingUnreachable is raised for both
	 * ConnectException and ConnectIOException, so it covers refused connections as well as
	 * failures during connection setup.
	 */
	private static transient int numPingWake = 0;
	private static transient int numPingOk = 0;
	private static transient int numPingNotOk = 0;
	private static transient int numPingNoSuchObject = 0;
	private static transient int numPingUnreachable = 0;
	private static transient int numPingException = 0;
        /**
         * Largest elapsed time in milliseconds seen for a successful client ping in update.
         * longestPingWho holds that client's connect string followed by the wall-clock time of the
         * measurement. Both are reset by clearStatistics.
         */
        private static transient long longestPing = 0;
        private static transient String longestPingWho = null;
	private static transient int numWhoIs = 0;
	private static transient int numWhoIsUnreachable = 0;
	private static transient int numWhoIsException = 0;
	/**
	 * One counter for each branch or rejection reason in initiateEngineDataCollection, so the
	 * statistics report shows which routing paths incoming requests actually take and where they
	 * are refused.
	 */
	private static transient int numInitiateReport = 0;
	private static transient int numInitiateSnap = 0;
	private static transient int numInitiateFTP = 0;
	private static transient int numInitiateEvent = 0;
	private static transient int numInitiateUserSetting = 0;
	private static transient int numInitiateFromUserSetting = 0;
	private static transient int numInitiateFromTestSetting = 0;
	private static transient int numInitiateFromModelSetting = 0;
	private static transient int numInitiateFromAcceleratorSetting = 0;
	private static transient int numInitiateFromSavedDataSetting = 0;
	private static transient int numInitiateFromDownloadSetting = 0;
	private static transient int numInitiateDispositionUnknownSetting = 0;
	private static transient int numInitiateSavedData = 0;
	private static transient int numInitiateCompare = 0;
	private static transient int numInitiateDownloadSource = 0;
	private static transient int numInitiateDatalogger = 0;
	private static transient int numInitiateAccelerator = 0;
	private static transient int numInitiateModel = 0;
	private static transient int numInitiateDispositionNotImplemented = 0;
	private static transient int numInitiateDispositionInvalid = 0;
	private static transient int numInitiateSetDisposition = 0;
	private static transient int numInitiateDispositionSavedData = 0;
	private static transient int numInitiateDispositionUnknown = 0;
	private static transient int numInitiateEventInvalid = 0;
	private static transient int numInitiateEventUnknown = 0;
	private static transient int numInitiateEventNotOnce = 0;
	private static transient int numInitiateItemInvalid = 0;
	private static transient int numInitiateItemUnknown = 0;
	private static transient int numInitiateSourceNotImplemented = 0;
	private static transient int numInitiateSourceUnknown = 0;
	private static transient int numNotTestConfiguration = 0;
	private static transient int numJobExists = 0;
	private static transient int numJobExistsTrue = 0;
	private static transient int numListPools = 0;
	private static transient int numListPoolsException = 0;
	private static transient int numListSchedulers = 0;
	private static transient int numGetActiveSchedulers = 0;
	private static transient int numListUsers = 0;
	/**
	 * Counters for the database news broadcast: Entry counts each call, Check each client
	 * examined, Try each client that asked for the notice, Delivery each call that returned
	 * normally and Exception each failure of any kind.
	 */
	private static transient int numNotifyDBNewsClientsEntry = 0;
	private static transient int numNotifyDBNewsClientsCheck = 0;
	private static transient int numNotifyDBNewsClientsTry = 0;
	private static transient int numNotifyDBNewsClientsDelivery = 0;
	private static transient int numNotifyDBNewsClientsException = 0;
	private static transient int numPing = 0;
	private static transient int numClearCache = 0;
	private static transient int numDebugClient= 0;
	private static transient int numReportStatistics = 0;
	/**
	 * Set to the current time by clearStatistics. It stays null until the first reset and is
	 * printed at the end of reportStatistics once present.
	 */
	private static transient Date lastClearedStatistics = null;

	/**
	 * if true, then turn on debugging statements.
	 */

	private static transient boolean classBugs = false;
		
	/**
	 * if true, then turn on privileges debugging statements.
	 */
	
	private static transient boolean privBugs = false;
	
	
	/**
	 * employSettingLock allow setting if the oac is unlocked.. 
	 */
	
	private static transient boolean employSettingLock = true;
	
	
	/**
	 * employSecurity is set to true when calling establishSecurity.
	 * It is used to establish the logging for true security.
	 */

	private static transient boolean employSecurity = false;

	/**
	 * nextUserId is incremented by a call to getDAEId() and is part of the
	 * string returned from that call.
	 */

	private static transient int nextUserId = 0;

	/**
	 * shuttingDown is used to determine whether connectUser() requests should
	 * be refused.  A true value prevents new connectUser() requests.
	 */
	
	private static transient boolean shuttingDown = false;

	/**
	 * activeUsers is the list of DaqUserInterface objects that have successfully connected
	 * without having disconnected.
	 */

	private static transient LinkedList<DaqUserInterface> activeUsers = new LinkedList<DaqUserInterface>();
	
	/**
	 * activeSchedulers is the list of DataScheduler objects that have been initiated without having
	 * been cancelled.
	 */

	private static transient LinkedList<DataScheduler> activeSchedulers = new LinkedList<DataScheduler>();

	/**
	 * connectedUsers is a map of, key DaqUserInterface (id for uid/node), 
	 * with private info from the connectUser state for display.  This map is
	 * configured and removed in sync with activeUsers, as it is only used for
	 * debugging aids and providing display strings.
	 */

	private static transient HashMap<DaqUserInterface, String> connectedUsers = new HashMap<DaqUserInterface, String>();

	/**
	 * nodeAccountPrivileges is a map of key nodeName+accountName && values DaqWho.
	 * This is used to obtain the singular link to the ActiveUserInterface for
	 * tracking down clients for broadcast distributions.
	 * */

	private transient Map<String, DaqWho> nodeAccountPrivileges = new HashMap<String, DaqWho>();
	
	
	/**
	 * daqUserWho is a map of<DaqUser, DaqWho>, when user connected, it will be
	 * added to this map, when user disconnected, it will be removed from this map.
	 * */
	private transient Map<DaqUserInterface, Object> daqUserWho =
			Collections.synchronizedMap(
					new HashMap<DaqUserInterface, Object>());

	/**
	 * amEngine is set when ACNET is up at class load.
	 */
	
	protected static transient boolean amEngine=false;

	/**
	 * userPingWake is used to periodically ping the user and
	 * determine if they have disconnected without cleanly
	 * shutting their connection down.
	 */

	private static transient DeltaTimeEvent userPingWake = null;

	/**
	 * bugsEntry is an instance of myself.
	 */

	private static transient DataAcquisitionSupport bugsEntry = null;

	/**
	 * Each last* string holds the summary of the most recent call to the method it is named after,
	 * prefixed with a date by setLastString. reportStatistics shows each one when it is non-null,
	 * followed by the field name.
	 */
	private static transient String lastConnectUser = null;
	private static transient String lastWhoIs = null;
	private static transient String lastFileEnginePools = null;
	private static transient String lastListSchedulers = null;
	private static transient String lastGetStatisticsReport = null;
	private static transient String lastPoolDump = null;
	private static transient String lastSetBugs = null;
	private static transient String lastIsBugs = null;
	private static transient String lastDisconnectUser = null;
	private static transient String lastGetPrivileges = null;
	private static transient String lastEstablishResponsibility = null;
	private static transient String lastInitiateDataCollection = null;
	private static transient String lastInitiateDataCollectionJob = null;
	private static transient String lastInitiateEngineDataCollectionJob = null;
	private static transient String lastJobExists = null;
	private static transient String lastCancelDataCollection = null;
	private static transient String lastCancelEngineDataCollection = null;
	private static transient String lastGetPlotClassCodeEngine = null;
	private static transient String lastGetPlotClassCode = null;
	private static transient String lastClearPoolStatistics = null;
	private static transient String lastFindScheduler = null;
	private static transient String lastSchedulerCompletion = null;
	private static transient String lastAddScheduler = null;
	private static transient String lastDeleteScheduler = null;
	private static transient String lastUpdate = null;
	private static transient String lastClearCache = null;
	private static transient String lastDebugClient = null;

	/**
	 * Written by localFileEnginePools just before it starts the dump thread, and read later by
	 * that thread for the file prefix and the report header, so the thread uses whatever value is
	 * stored when it reaches those reads.
	 */
	private static transient String localFileEnginePoolsPrefix =null;
	
	
	
	static {
		// Decided once at class load: amEngine becomes true only when the ACNET interface reports
		// itself up. isEngine then returns this value to any caller that needs to know whether it
		// runs inside the engine.
		if (AcnetInterface.isUp()) {
			amEngine = true;
		}
	}
	
	/**
	 * When true, pt prints the lock and unlock trace messages even while classBugs is off.
	 */
	private static transient boolean lockBug = false;
	
	/**
	 * startup constructor at the engine which creates the RMI object.
	 */
	
	public DataAcquisitionSupport(boolean bugs)
		throws AcnetException, RemoteException
		{
		// A true argument turns debugging on, but a false argument leaves an already set classBugs
		// untouched, because the flag is static and shared by every instance.
		if (bugs) classBugs = true;

		// Any failure to create the registry or to bind is printed and swallowed. Construction
		// still completes and the ping timer below is still created, even when no client can look
		// this object up by name.
		try
			{
			System.out.println("Starting RMI Interface");

			// Create the registry on port 2005; an already running registry is fine,
			// so any failure here is ignored.
			
			if(classBugs) System.out.println("DataAcquisition: creating registry");
			try
			{
				LocateRegistry.createRegistry(2005);
			}
			catch(Exception e)
			{
			}

			if(classBugs) System.out.println("DataAcquisition: binding server ");
			// rebind replaces whatever object is already bound under DataAcquisition on port 2005,
			// so a newly built instance takes over the name without a separate unbind step.
			Naming.rebind("//:2005/DataAcquisition", this);
			}
		catch (Exception ex)
			{
			System.out.println("Acquisition: an exception occurred: " +
					ex.getMessage());
			ex.printStackTrace();
			}

		if(classBugs) System.out.println("DataAcquisition: done");
		
		// Every 5000 ms the event calls update on this observer, which pings each active user and
		// disconnects users whose ping fails or whose remote object is gone.
		userPingWake = new DeltaTimeEvent(5000);
		userPingWake.addObserver(this);
		
		// Set my entry into the DAE since we know I'm the real one
		
		bugsEntry = this;
		
		}

	/**
	 * Returns the instance stored by the most recent constructor call, or null if no instance has
	 * been built in this JVM yet.
	 */
	public static DataAcquisitionSupport getBugsEntry()
		{
		return (bugsEntry);
		}
	
	/**
	 * bugsCheck returns debugging reports or toggles debugging.
	 *
	 * @param type is the type of bug to set...
	 * <ul>
	 * <li>2 - state report of key private variables.
	 * <li>3 - summary of all statistics.
	 * <li>4 - turn on debugging
	 * <li>5 - turn off debugging
	 * </ul>
	 * Other values are unsupported.
	 *
	 * @return a report string.
	 */

	public String bugsCheck(int type)
		{
		// The report begins with a header naming the requested type, so the caller can tell which
		// branch produced the text, including for unsupported values.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\r\nBugsCheck " + type +"\r\n");
		
		switch (type)
			{
			case 2:
				
				// Type 2 lists the debug and security flags, the last issued user id, the shutdown
				// and engine flags, and the current sizes of activeUsers and activeSchedulers, all
				// read without taking any lock.
				buffer.append("classBugs: "+classBugs                +
					", privBugs: "        +privBugs                 +
					", employSecurity: "  +employSecurity);
				
				buffer.append("\r\n\tnextUserId: "              +nextUserId               +
					      	", shuttingDown: "       +shuttingDown                 +
					      	", amEngine: "           +amEngine);
				
				buffer.append("\r\n\tactiveUsers: "             
						+activeUsers.size()                        +
					      	", jobs: "               +activeSchedulers.size());
				
				break;
			// Type 3 joins this class's counter report with EngineStartup's report, separated by a
			// line break.
			case 3:
				
				// Daq statistics
				
				buffer.append(reportStatistics());
				
				// Engine statistics
				
				buffer.append("\r\n"+EngineStartup.reportStatistics());
				
				break;
			// Types 4 and 5 change classBugs for the whole JVM because the flag is static, which
			// affects the trace output of every method here and of pt.
			case 4:
				classBugs = true;
				buffer.append("classBugs set to true");
				break;
			case 5:
				classBugs = false;
				buffer.append("classBugs set to false");
				break;
			default:
				buffer.append("unsupported");
				break;
			}
		return (buffer.toString());
		}

	/**
	 * getDAEId returns a unique identification string.
	 */

	public String getDAEId()
		throws RemoteException
		{
		// The pre-increment makes the first id end in 1. For example, on a node whose ACNET name
		// is N, successive calls return "N,1" and then "N,2".
		return (new String(AcnetNodeTables.getLocalAcnetName() + "," +
				   ++nextUserId));
		}

	/**
	 * Prefixes the current Date's toString and a space to the text. A null argument gives the date
	 * followed by the word null, because string concatenation prints null that way.
	 */
	public static String setLastString(String string)
		{
		return (new Date().toString() + " " + string);
		}

	/** 
	 * connectUser is invoked by the remote data aquisition to establish a connection. */

	public boolean connectUser(DaqUserInterface daqUser, String who, DaqWho daqWho)
		throws AcnetException, RemoteException
		{
		// Connection steps run in a fixed order: shutdown refusal, recording of the connect
		// string, a reachability ping, a duplicate check, security bookkeeping, engine statistics,
		// and last of all insertion into the active lists.
		if(classBugs)System.out.println("DataAcquisitionSupport, connectUser()");
		
		// This is checked first, so once shutdown has begun no ping or bookkeeping happens. A
		// refused connection is counted and reported to the caller as false rather than as an
		// exception.
		if (shuttingDown)
			{
			numConnectUserShutdown++;
			if(classBugs)System.out.println("DataAcquisitionSupport, refusing connectUser since shutting down");
			return (false);
			}
		
		// The who is the name from the user.
		
		if (who.indexOf(';') > 0)
			{
			// A who string with a semicolon after its first character is recorded as it is.
			// Otherwise the caller's fullServiceName and a semicolon are prefixed, so service S
			// and who u give S;u. The dated form of this string becomes the user's key for
			// getClientInterface.
			lastConnectUser = setLastString(who);  
			}
		else
			{
			lastConnectUser = setLastString(daqWho.fullServiceName() + ";" + who);
			}
		numConnectUser++;
		
		// Make a real ping from the engine to the client to check that it is reachable.
		if(classBugs) System.out.println("DataAcquisitionSupport, about to ping client.  If success if not reported, check client's firewall, etc.  Engine cannot establish a socket to the client.");
		// The engine-to-client ping runs before any list is changed. An unreachable client
		// therefore leaves nothing behind but the counter and lastConnectUser, and the caller
		// receives an AcnetException that wraps the cause.
		try {
			daqUser.ping();
		}
		catch(Exception ex)
		{
			System.out.println("connect user exception "+ex+", "+daqUser);
			throw new AcnetException("Unable to ping from engine to user so refusing connection", ex);
		}
		if(classBugs)System.out.println("Successful ping, connectUser: "+daqUser);

		// Let's keep track of the user.

		if (classBugs)
			{
			System.out.println("DataAcquisitionSupport: connecting user " +
				lastConnectUser);
			}

		// Make sure this isn't a duplicate ...
		
		if (activeUsers.contains(daqUser))
			{
			// A user already on activeUsers, compared by equals, is accepted again and true is
			// returned. It is not added a second time, and the privilege maps and engine
			// statistics are not touched.
			numDuplicateConnectUser++;
			return(true);
			}

		
		// If we need to control the setting,
		// store the previlage if it is already on the active user list
		// return the old_privilege + current DaqUserInterface
		if (employSecurity)
		{
			// With security on, privileges are grouped under the node name concatenated with the
			// account name, so node N and account a give the key Na. The first connection under a
			// key stores its DaqWho, and later ones push their interface onto the front of the
			// stored DaqWho's list.
			DaqWho old_who =
					nodeAccountPrivileges.get(daqWho.nodeName + daqWho.accountName);
			
			
			if(old_who== null)
			{
				synchronized(nodeAccountPrivileges)
				{
				daqWho.accountPrivileges.activeUserInterfaces.add(daqUser);
				nodeAccountPrivileges.put(daqWho.nodeName + daqWho.accountName, daqWho);
				
				}
			}
			else
			{
				
				old_who.accountPrivileges.activeUserInterfaces.addFirst(daqUser);
			}
		
			// The console user id is read only for the privilege trace below.
			int consoleId = daqWho.accountPrivileges.getPerson().getConsoleUserId();

			synchronized(nodeAccountPrivileges)
			{
			// daqUserWho maps each connected interface to the DaqWho it arrived with.
			// disconnectUser, lockServer and getCurrentSettingsState read it to find the user's
			// privileges or to tell whether the user is still connected.
			daqUserWho.put(daqUser, daqWho);
			if(privBugs) System.out.println("PrivBugs, Marlow, connected a user, id: "+ consoleId);
			
			}
			if(privBugs)System.out.println("PrivBugs, beginningLog("+daqUser+")");
			if(privBugs)System.out.println("PrivBugs, connectUser()-->end BeginningLog() daqUser==" +daqUser.getUserName());
		}
		
		// engine statistics..
		
		EngineStatistics.connectUserSendStats(daqUser, who, daqWho);
		
		// finally insert this into the active list of users
		
		synchronized(activeUsers)
		{
		// Both collections are updated under the activeUsers lock. connectedUsers must gain an
		// entry whenever activeUsers does, because getClientInterface, update and the listing code
		// read the stored string for every active user.
		activeUsers.add(daqUser);
		connectedUsers.put(daqUser, new String(lastConnectUser));
		}

		if (classBugs) System.out.println("DAE " + lastConnectUser + " connected");
		
		return (true);
		}

	/**
	 * Returns the dated connect string recorded for the interface, or null for an interface that
	 * never connected or has since disconnected.
	 */
	public static String whoIs(DaqUserInterface daqInterface)
		{
		lastWhoIs = setLastString(connectedUsers.get(daqInterface));
		numWhoIs++;
		return (connectedUsers.get(daqInterface));
		}

	/**
	 * fileEnginePools writes the engine pool dumps to the stats directory for debugging.
	 */

	public String fileEnginePools(String poolName)
		throws AcnetException,
		RemoteException
		{
		// Returns as soon as the dump thread has started. The file itself is written in the
		// background to the stats directory.
		lastFileEnginePools = setLastString(poolName);
		return (localFileEnginePools(poolName));	
		}

	
	public static String localFileEnginePools(final String poolName)
	{
		localFileEnginePoolsPrefix = poolName; // the dump thread reads the prefix from here
		// The dump runs on its own thread, so the remote caller does not wait for the long series
		// of statistics calls below.
		new Thread(new Runnable()
		{
			public void run()
			{
				PrintWriter poolPrintWriter=null; //writter for pool reports 
				// General purpose string buffer used by stuff called in
				// this method.
				StringBuffer buffer = new StringBuffer();
				
				Date start = new Date();
				try 
				{
					numListPools++;
					
					// The file stamp joins the local engine name and the start time, so dumps
					// taken at different times produce different file names.
					String stamp ="_"+DAEStatus.getLocalEngine().name()+"_"+start.toString();
					
					buffer.append(localFileEnginePoolsPrefix+" ");
					
					// Any exception from here on, including a failure to open the writer, lands in
					// the catch, which only prints it. The writer is still closed afterwards if it
					// was opened.
					poolPrintWriter = Monitor.daePrintWriter("stats", localFileEnginePoolsPrefix, stamp, 3, 30);
					
					/** Daq Users and Daq Jobs and DaqWho report */
					
					poolPrintWriter.println("********************* Users and Jobs ******************************\r\n");
					
					// Every dumpPools call in this report passes all eight flags as true, asking
					// each class for its fullest output.
					poolPrintWriter.println(DaqUser.dumpPools(true,true,true,true,true,true,true,true));
					
					poolPrintWriter.println(DaqJob.dumpPools(true,true,true,true,true,true,true,true));
					
					poolPrintWriter.println(DaqWho.reportStatistics());
					
					poolPrintWriter.println(Privileges.reportStatistics());
					
					/** Request from a dae */
					
					poolPrintWriter.println(EngineStartup.reportStatistics());
					poolPrintWriter.println(PersistentJobs.reportStatistics());
					poolPrintWriter.println(Monitor.reportStatistics());
					poolPrintWriter.println(StatesRequest.reportStatistics());
					poolPrintWriter.println(StatsLogging.reportStatistics());
					poolPrintWriter.println(EngineStatistics.dumpPools(true,true,true,true,true,true,true,true));
					poolPrintWriter.println(DataAcquisitionSupport.reportStatistics());
					poolPrintWriter.println(DAEStatus.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(FrontEndStatus.dumpPools(true, true, true, true, true, true, true, true));
					
					
					poolPrintWriter.println("********************* Acnet ******************************\r\n");
					
					poolPrintWriter.println(AcnetInterface.dumpPools(true, true, true, true, true, true, true, true));
					
					/**
					 * Acnet node data
					 */
					
					poolPrintWriter.println(AcnetNodeInfo.dumpPools(true, true, true, true, true, true, true, true));
					
					/**
					 * DataLogger requests
					 */
					
					if (DataLoggerSource.haveReadSpecs)
					{
						// Data logger sections are written only after the logger specifications
						// have been read. The local logging details are added only when some local
						// logging exists.
						poolPrintWriter.println("********************* DataLoggers ******************************\r\n");
						poolPrintWriter.println(DataLoggerSource.reportStatistics());
						poolPrintWriter.println(DataLoggerAcnet.reportStatistics());
						poolPrintWriter.println(DataLoggerReplier.reportStatistics());
						poolPrintWriter.println(DataLoggerFetchJob.reportStatistics());
						poolPrintWriter.println(DataLoggerReturn.dumpPools(true, true, true, true, true, true, true, true));
						
						if (DataLoggerDisposition.anyLocalLogging)
						{
							poolPrintWriter.println(DataLoggerDisposition.dumpPools(true, true, true, true, true, true, true, true));
							poolPrintWriter.println(DataLoggerClientLoggingDisposition.reportStatistics());
							poolPrintWriter.println(DataLoggerQueuedWriteBucket.reportStatistics());
							}
						
						}
					
					/**
					 * Events
					 */
					
					poolPrintWriter.println("********************* Events **************************************\r\n");
					
					poolPrintWriter.println(ClockEventDecoder.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(StateEventDecoder.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(EventDataItem.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(DeltaTimeEvent.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(MCClockMessage.reportStatistics());
					
					poolPrintWriter.println(ThreadMonitor.reportStatistics());
					
					poolPrintWriter.println(MulticastNews.reportStatistics());
					
					poolPrintWriter.println(OnceImmediateThreadPool.reportStatistics());
					
					poolPrintWriter.println(OnceImmediateThread.reportStatistics());
					
					poolPrintWriter.println(DbServer.reportStatistics());
					
					poolPrintWriter.println(EngineShutdown.dumpPools(true, true, true, true, true, true, true, true));
					
					
					/** Open Access Clients  */
					
					poolPrintWriter.println("********************* Open Access Clients *************************\r\n");
					
					poolPrintWriter.println(OpenAccessHost.dumpPools(true,true,true,true,true,true,true,true));
					
					poolPrintWriter.println(AeolusRequest.dumpPools(true,true,true,true,true,true,true,true));
					
					poolPrintWriter.println(SnapCollector.dumpPools(true,true,true,true,true,true,true,true));
					
					poolPrintWriter.println(OpenAccessClientItem.reportStatistics());
					
					poolPrintWriter.println(RetdatReplier.reportStatistics());
					
					poolPrintWriter.println(RetdatScheduler.reportStatistics());
					
					poolPrintWriter.println(SetdatReplier.reportStatistics());
					
					poolPrintWriter.println(SetdatScheduler.reportStatistics());
					
					poolPrintWriter.println(Gets32Replier.reportStatistics());

					poolPrintWriter.println(Gets32Scheduler.reportStatistics());
					
					poolPrintWriter.println(Gets32TimestampContext.reportStatistics());
					
					poolPrintWriter.println(Sets32Replier.reportStatistics());
					
					poolPrintWriter.println(Sets32Scheduler.reportStatistics());
					
					poolPrintWriter.println(UploadRequest.reportStatistics());
					
					poolPrintWriter.println(FtpmanReplier.reportStatistics());
					
					poolPrintWriter.println(FtpmanScheduler.reportStatistics());
					
					poolPrintWriter.println(AeolusRequest.reportStatistics());
					
					poolPrintWriter.println(OpenAccessClientAlarmMonitor.reportStatistics());
					
					poolPrintWriter.println(OpenAccessClientData.reportStatistics());
					
					poolPrintWriter.println(OpenAccessClientDataRepository.reportStatistics());
						
					poolPrintWriter.println(GatherTimeout.reportStatistics());
					
					poolPrintWriter.println(DownloadSource.reportStatistics());
					
					poolPrintWriter.println(OpenAccessClientDownload.reportStatistics());
					
					poolPrintWriter.println(OpenAccessClientStub.reportStatistics());
					
					poolPrintWriter.println(OpenAccessClientDownloadPool.dumpPools(true,true,true,true,true,true,true,true));
					
					
					// Per-client sections are written only for the open access client types that
					// haveInstantiated reports as created in this engine.
					if (OpenAccessClientStub.haveInstantiated("cache"))
						{
						poolPrintWriter.println(Cache.dumpPools(true,true,true,true,true,true,true,true));
						}
					
					if (OpenAccessClientStub.haveInstantiated("ljalrm"))
						{
						poolPrintWriter.println(Ljalrm.dumpPools(true,true,true,true,true,true,true,true));
						}
					
					if (OpenAccessClientStub.haveInstantiated("mirror"))
						{
						poolPrintWriter.println(Mirror.dumpPools(true,true,true,true,true,true,true,true));
						}
					
					if (OpenAccessClientStub.haveInstantiated("mjrror"))
						{
						poolPrintWriter.println(Mjrror.dumpPools(true,true,true,true,true,true,true,true));
						}
					
					if (OpenAccessClientStub.haveInstantiated("monitr"))
						{
						poolPrintWriter.println(Monitr.dumpPools(true,true,true,true,true,true,true,true));
						}
					if (OpenAccessClientStub.haveInstantiated("remote"))
						{
						poolPrintWriter.println(Remote.reportStatistics());
						}
					if (OpenAccessClientStub.haveInstantiated("rrshot"))
						{
						poolPrintWriter.println(Remote.reportStatistics());
						poolPrintWriter.println(SDADataItem.reportStatistics());
						}
					
					 
					/** structure requests  */
					
					poolPrintWriter.println("********************* Datapools ***********************************\r\n");
					
					poolPrintWriter.println(DaqEventTimeout.reportStatistics());
					
					poolPrintWriter.println(PoolPacketAssembly.reportStatistics());
					
					poolPrintWriter.println(DaqSendAcnet.reportStatistics());
					
					poolPrintWriter.println(DaqRequestList.reportStatistics());
					
					poolPrintWriter.println(DaqSendTransaction.reportStatistics());
					
					poolPrintWriter.println(BroadcastDaqPool.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(RepetitiveDaqPool.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(OneShotDaqPool.dumpPools(true, true, true, true, true, true, true, true));
					
					poolPrintWriter.println(SettingDaqPool.dumpPools(true, true, true, true, true, true, true, true));
					
					
					/** plots */
					
					poolPrintWriter.println("********************* Plots ***************************************\r\n");
					
					poolPrintWriter.println(FTPPool.dumpPools(true,true,true,true,true,true,true,true));
					
					poolPrintWriter.println(FTPScheduler.reportStatistics());
					
					poolPrintWriter.println(SnapShotPool.dumpPools(true,true,true,true,true,true,true,true));
					
					poolPrintWriter.println(TimeStamper.reportStatistics());			
					
					poolPrintWriter.println(SnapShotScheduler.reportStatistics());
					
					// local stats report
					
					poolPrintWriter.println(buffer.toString());
					
					/** Statistic requests */
					
					poolPrintWriter.println("********************* Statistics **********************************\r\n");
					
					poolPrintWriter.println(BugsReplier.reportStatistics());
					
					poolPrintWriter.println(BugsScheduler.reportStatistics());
					
					poolPrintWriter.println(AcceleratorDisposition.reportStatistics());
					
					poolPrintWriter.println(QueuedRawDataEngineDisposition.reportStatistics());
					
					poolPrintWriter.println(SavedDataDisposition.reportStatistics());
					
					poolPrintWriter.println(SlowPlotDisposition.reportStatistics());
					
					poolPrintWriter.println(UserSettingSource.reportStatistics());
					
					poolPrintWriter.println(ZongUserSettingSource.reportStatistics());
					
					poolPrintWriter.println(ErrorEntry.reportStatistics());
					
					poolPrintWriter.println(ErrorReportPacket.reportStatistics());
					
					poolPrintWriter.println(ErrorsScheduler.reportStatistics());
					

					/** local schedulers */
					
					poolPrintWriter.println(AcceleratorDevicesItem.reportStatistics());
					
					poolPrintWriter.println(DeviceInfoCache.reportStatistics());
					
					poolPrintWriter.println(CompDeviceItem.reportStatistics());
					
					poolPrintWriter.println(FTPRequest.reportStatistics());
					
					poolPrintWriter.println(SharedSnapRequest.reportStatistics());
					
					poolPrintWriter.println(SharedWhatDaq.reportStatistics());
					
					poolPrintWriter.println(WhatDaq.reportStatistics());
					
					poolPrintWriter.println(AcceleratorPoolScheduler.reportStatistics());
					
					poolPrintWriter.println(ClientPoolScheduler.reportStatistics());
					
					poolPrintWriter.println(ConsolidationReplier.reportStatistics());
					
					poolPrintWriter.println(ConsolidationScheduler.reportStatistics());
					
					poolPrintWriter.println(ConsolidationReplier32.reportStatistics());
					
					poolPrintWriter.println(ConsolidationScheduler32.reportStatistics());
					
					poolPrintWriter.println(DataLoggerScheduler.reportStatistics());
					
					poolPrintWriter.println(DataLoggerTransfer.reportStatistics());
					
					poolPrintWriter.println(EventScheduler.reportStatistics());
					
					poolPrintWriter.println(FileScheduler.reportStatistics());
					
					poolPrintWriter.println(ReportScheduler.reportStatistics());
					
					poolPrintWriter.println(SDACollectSet.reportStatistics());
					
					poolPrintWriter.println(SequencedScheduler.reportStatistics());
					
					poolPrintWriter.println(SettingScheduler.reportStatistics());
					
					/** Client and acnet stats */
					
					poolPrintWriter.println(ClientLoggingCallback.reportStatistics());
					
					poolPrintWriter.println(ClientLoggingItem.reportStatistics());
					
					poolPrintWriter.println(ClientReport.reportStatistics());
					
					
					poolPrintWriter.println(ErrorEntry.reportStatistics());
					
					poolPrintWriter.println(AcnetClientConnection.reportStatistics());
					
			
					
					// The elapsed milliseconds are divided by 1000 as integers, so the result
					// truncates; a dump that took 1900 ms reports 1 second.
					int secondsElapsed = (int)(new Date().getTime() - start.getTime())/1000;
					poolPrintWriter.println("in "+secondsElapsed+" seconds to the stats directory.");
					
				} catch (Exception e) 
				{
					// A failure is visible only on the engine's console, because the remote caller
					// has already received its reply.
					buffer.append("exception: " + e+" ");
					e.printStackTrace();
				}
				 
				// The file is closed on both the normal and the failing path, so a partial dump
				// still releases its file.
				if (poolPrintWriter != null)
					poolPrintWriter.close();
			}
		}).start();
		// The reply text is fixed and says nothing about whether the dump later succeeds.
		return("dumping in a thread to stats directory");
	}


    /**
     * listSchedulers lists the current group of pooled request.
     */
    public String listSchedulers()
        throws AcnetException,
                RemoteException {
    	// A null argument is passed, so the recorded string is only the timestamp followed by
    	// null.
    	lastListSchedulers = setLastString(null);
        // Remote callers get the plain job list, without job descriptions or statistics.
        return (listSchedulersEngine(false, false));
    }

    /**
	 * listSchedulersEngine lists the active jobs.
	 */
	public static String listSchedulersEngine(boolean detailed, boolean statistics)
		{
       
       // Any failure while building the report is caught and turned into a message that points the
       // caller to the stack trace on the engine's console.
       try {
       	
		numListSchedulers++;
		LinkedList<DataScheduler> schedulers=null;
		// make a copy of the schedulers within a synchronized block.
		
        synchronized(activeSchedulers)
            {
            // The list is copied under the lock, so the loop below can call into each scheduler
            // without holding activeSchedulers, which addScheduler and deleteScheduler also need.
            schedulers = new LinkedList<DataScheduler>(activeSchedulers);
            }

        
        StringBuffer buffer = new StringBuffer();

        buffer.append("\r\nDaqJobs:");

        String who = null;
        for(DataScheduler it : schedulers)
            {
            buffer.append("\r\n\t");
            // A job whose user has no connect string, such as a job started inside the engine, is
            // labelled localEngineJob followed by the user's text when the user is a DaqUser. For
            // any other user type the cast fails, and only the label remains.
            who = connectedUsers.get(it.getUser());
		if (who == null)
			{
            who = "localEngineJob ";
            try {
            who += ((DaqUser)it.getUser()).toString();
            }catch(Exception e3) {}
			}
            buffer.append(who + " " +it);
            // detailed adds each job's description and statistics adds its counters. When either
            // flag is set, the entry ends with an extra line break.
            if (detailed)
                buffer.append(it.jobDescription());
            	
            if (statistics)
                buffer.append(it.jobStatistics());

            if (detailed || statistics)
                buffer.append("\r\n");
           }

        buffer.append("\r\n");
        return(buffer.toString());
    }catch(Exception t) {
    		System.out.println("Error listSchedulersEngine");
    		t.printStackTrace();
    		return("Check engine for stack trace on listSchedulersEngine");
    	}
		}

   
    /**
     * returns an array of strings describing each active scheduler and a back reference
     * to the actual scheduler each string array represents in the order specified below.
     *       
     * @return an array of ActiveSchedulerInfo objects, each containing a 
     * DataScheduler reference and a corresponding String array built as follows:
     * <ul>
     * <li> jobComponentStrings[0] describes the active user interface.
     * <li> jobComponentStrings[1] describes the corresponding DataScheduler.
     * <li> jobComponentStrings[2] describes the DataSource. 
     * <li> jobComponentStrings[3] describes the DataDisposition.
     * <li> jobComponentStrings[4] describes the DataItem.
     * <li> jobComponentStrings[5] describes the DataEvent.
     * </ul> 
     */
    
	public ActiveSchedulerInfo[] getActiveSchedulers()
			throws AcnetException, RemoteException {
		// The whole array is built while holding the activeSchedulers lock, so its length and
		// contents agree even when schedulers are added or removed at the same time. The toString
		// calls on each component also run under that lock.
		synchronized (activeSchedulers) {
			numGetActiveSchedulers++;

			ActiveSchedulerInfo[] result = new ActiveSchedulerInfo[activeSchedulers.size()];
			DataScheduler scheduler;
			for (int i = 0; i < activeSchedulers.size(); i++) {
				scheduler = activeSchedulers.get(i);
				result[i] = new ActiveSchedulerInfo();
				result[i].scheduler = scheduler;
				String[] components = new String[6];
				// Entry 0 is null for a job whose user has no connect string, such as a job
				// started inside the engine.
				components[0] = connectedUsers.get(scheduler.getUser());
				components[1] = scheduler.toString();
				components[2] = scheduler.getSource().toString();
				components[3] = scheduler.getDisposition().toString();
				components[4] = scheduler.getItem().toString();
				components[5] = scheduler.getEvent().toString();
				result[i].jobComponentStrings = components;
			}
			return result;
		}
	}

    /**
	 * getReportStatistics returns the string produced by running the
	 * specified static methodName() in className, either locally or at
	 * the client named by engineName.
	 *
	 * @param engineName the value "DaeBug" runs the method in the local jvm.
	 * Any other value is matched against the connected user strings.
	 * @param methodName is a static method in the jvm.
	 * @param className is the className of the static method to invoke.
	 *
	 * @return a string containing textual statistics.
	 */

	public String getReportStatistics(String engineName, String methodName, String className)
		throws AcnetException, RemoteException
		{
		lastGetStatisticsReport = setLastString(engineName  + "," + methodName + "," + className);
		// DaeBug is the literal name that means this JVM. The comparison is exact and
		// case-sensitive, and a null engineName throws NullPointerException at this call.
		if (engineName.equals("DaeBug"))
			{
			return(localGetStatisticsReport(engineName, methodName, className));
			}
		
		// Any other name must match a stored connect string in full. That string begins with the
		// date stamp taken when the user connected, exactly as listUsers shows it.
		DaqUserInterface daqUser = getClientInterface(engineName);
		
                if(daqUser == null)
                    {
                    return("Cannot locate a DaqUserInterface for " + engineName);
                    }
        
		// The remote call performs the same reflective lookup inside the client's JVM and returns
		// that client's text.
		return(daqUser.getClientReportStatistics(methodName, className));
		}

	public static String localGetStatisticsReport(String engineName, String methodName, String className)
		{
		// where grows after each completed step, so a failure message shows how far the lookup
		// got. For example, a missing method gives "find the class C, find the method m" followed
		// by the exception.
		numListStatistics++;
		String where = "find the class " + className;
		try
			{
			Class<?> routine = Class.forName(className);
			
			where += ", find the method " + methodName;
			
			// getDeclaredMethod finds a no-argument method declared on the class itself, not an
			// inherited one. Invoking a method that is not accessible from here fails, and the
			// failure is returned as text.
			Method method = routine.getDeclaredMethod(methodName,  new Class[0]);
			
			where += ", invoke the method ";
			// A clearStatistics call returns null to the caller as soon as the method has run.
			if(methodName.equals("clearStatistics"))
			    {
			    // The null receiver works only for static methods. Naming an instance method makes
			    // invoke throw, and that failure comes back through the catch as text.
			    method.invoke(null, new Object[0]);
			    return (null);
			    }
			
			Object returned = method.invoke(null, new Object[0]);
			
			where += ", cast return object to a string ";
			
			// A method that returns something other than a String causes a ClassCastException,
			// which is reported through the catch together with the where trail.
			return ((String)returned);
			}
		catch (Exception ex)
			{
			System.out.println("getReportStatistics: " + ex);
			return (where + " " + ex);
			}
		}

        /**
         * getDumpPools gets a string containing a dump of pools
         * objects by running the specified methodName() in the className.
         *
         * @param engineName the value "DaeBug" runs the method in the local jvm.
         * Any other value is matched against the connected user strings.
         * @param methodName is a static method in the className.
         * @param className is the className of the static method to invoke.
         * The eight boolean flags are passed through to the dump method.
         *
         * @return a string containing textual statistics.
         */

        public String getDumpPools(String engineName, String methodName, String className,
            boolean pml, boolean sml, boolean iile, boolean arl, boolean gpl, boolean dle, boolean ks, boolean ecs)
            throws AcnetException, RemoteException
            {
            // Counted under numListPools, the same counter the localFileEnginePools dump thread
            // raises.
            lastPoolDump = setLastString(methodName + className);
            numListPools++;
		// For a client name, all eight flags are passed unchanged to that client's
		// getClientDumpPools, and a name with no match returns a message.
		if (!engineName.equals("DaeBug"))
	    {
			DaqUserInterface daqUser = getClientInterface(engineName);

			if (daqUser == null)
			 {
		                return("Cannot locate a DaqUserInterface for " + engineName);
		            }

        return(daqUser.getClientDumpPools(methodName, className, pml, sml, iile, arl, gpl, dle, ks, ecs));
	    }

            String where = "find the class " + className;
            try
                {
                Class<?> routine = Class.forName(className);

                where += ", find the method " + methodName;

                // The target must take exactly eight primitive boolean parameters, the signature
                // of the dumpPools methods called in this class.
                Method method = routine.getDeclaredMethod(methodName,
                    new Class[] {Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, 
                    Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE});

                where += ", invoke the method ";

                // The flags are boxed in parameter order, pml first and ecs last, because invoke
                // assigns arguments by position.
                Boolean[] arguments = new Boolean[8];
                int index = 0;
                arguments[index++] = new Boolean(pml);
                arguments[index++] = new Boolean(sml);
                arguments[index++] = new Boolean(iile);
                arguments[index++] = new Boolean(arl);
                arguments[index++] = new Boolean(gpl);
                arguments[index++] = new Boolean(dle);
                arguments[index++] = new Boolean(ks);
                arguments[index++] = new Boolean(ecs);
                
                where += ", invoke the method ";

                // The cast to Object[] makes invoke spread the array into eight arguments instead
                // of passing the array as a single argument.
                Object returned = method.invoke(null, (Object[]) arguments);

                where += ", cast return object to a string ";
                return ((String)returned);
                }
            catch (Exception ex)
                {
                System.out.println("getDumpPools: " + ex);
                ex.printStackTrace();
                return (where + " " + ex);
                }
            }

    	/**
        * getClearCache runs the named static method locally, or forwards the request
        * to the named client.
        * @return a string containing feedback from the method.
        */
       public String getClearCache(String engineName, String methodName, 
    		                       String className,int checkInterval, 
    		                       int evictInterval, String streamName)
          throws AcnetException, RemoteException
       {
       
       // The target must be a static method taking an int, an int and a String, which receives
       // checkInterval, evictInterval and streamName in that order. Return and failure handling
       // follow getDumpPools.
       lastClearCache = setLastString(methodName + className);
       numClearCache++;
       if (!engineName.equals("DaeBug"))
	    {
			DaqUserInterface daqUser = getClientInterface(engineName);

			if (daqUser == null)
			 {
		                return("Cannot locate a DaqUserInterface for " + engineName);
		            }

       return(daqUser.getClientClearCache(methodName, className, checkInterval,evictInterval, streamName));
	    }

           String where = "find the class " + className;
           try
               {
               Class<?> routine = Class.forName(className);

               where += ", find the method " + methodName;

               Method method = routine.getDeclaredMethod(methodName,
                   new Class[] {Integer.TYPE, Integer.TYPE, String.class});

               where += ", invoke the method ";

               Object[] arguments = new Object[3];
               arguments[0] = new Integer(checkInterval);
               arguments[1] = new Integer(evictInterval);
               arguments[2] = streamName;

               where += ", invoke the method ";

               Object returned = method.invoke(null, arguments);

               where += ", cast return object to a string ";
               return ((String)returned);
               }
           catch (Exception ex)
               {
               System.out.println("getClientClearCache: " + ex);
               ex.printStackTrace();
               return (where + " " + ex);
               }
           }
       
       /**
        * getDebugClient runs the named static method locally, or forwards the request
        * to the named client.
        * @return a string containing feedback from the method.
        */
        public String getDebugClient(String engineName, String methodName, 
    		                       String className,int checkInterval, 
    		                       int evictInterval, String streamName)
        throws AcnetException, RemoteException
        {
 
       // Has the same reflective shape as getClearCache, with its own counter and last string, and
       // forwards client names to getClientDebugClient.
       lastDebugClient = setLastString(methodName + className);
       numDebugClient++;
       
       if (!engineName.equals("DaeBug"))
	    {
			DaqUserInterface daqUser = getClientInterface(engineName);

			if (daqUser == null)
			 {
		                return("Cannot locate a DaqUserInterface for " + engineName);
		            }

       return(daqUser.getClientDebugClient(methodName, className, checkInterval,evictInterval, streamName));
	    }

           String where = "find the class " + className;
           try
               {
               Class<?> routine = Class.forName(className);

               where += ", find the method " + methodName;

               Method method = routine.getDeclaredMethod(methodName,
                   new Class[] {Integer.TYPE, Integer.TYPE, String.class});

               where += ", invoke the method ";

               Object[] arguments = new Object[3];
               arguments[0] = new Integer(checkInterval);
               arguments[1] = new Integer(evictInterval);
               arguments[2] = streamName;

               where += ", invoke the method ";

               Object returned = method.invoke(null, arguments);

               where += ", cast return object to a string ";
               return ((String)returned);
               }
           catch (Exception ex)
               {
               System.out.println("getDebugClient: " + ex);
               ex.printStackTrace();
               return (where + " " + ex);
               }
           }
       
    
	/**
	 * isBugs returns true if the static method returns true.
	 */
	
	public boolean isBugs(String engineName, String methodName, String className)
		throws AcnetException, RemoteException
		{
		lastIsBugs = setLastString(methodName + className);
		numIsBugs++;
		
		// An unknown client name returns false rather than a message, because this method's result
		// is a boolean.
		if (!engineName.equals("DaeBug"))
	    {
			DaqUserInterface daqUser = getClientInterface(engineName);

			if (daqUser == null)
			    {
			    return(false);
			    }
			
			return (daqUser.isClientBugs(methodName, className));
	    }
		
		String where = "find the class " + className;
		try
			{
			Class<?> routine = Class.forName(className);
			
			where += ", find the method " + methodName;
			
			Method method = routine.getDeclaredMethod(methodName, new Class[0]);
			
			where += ", build argument list";
			
			Object[] arguments = new Object[0];
			
			where += ", invoke the method ";
			
			// The method must return a Boolean. Every failure, including a null return that fails
			// when unboxed, reaches the caller as an AcnetException wrapping the cause rather than
			// as a message string.
			return ((Boolean)method.invoke(null, arguments)).booleanValue();
			}
		catch (Exception ex)
			{
			throw new AcnetException(ex);
			}
		}

	/** 
	 *setBugs sets the debug toggle to the specifid booleean value.
	 */

	public String setBugs(String engineName, String methodName, String className, boolean value)
		throws AcnetException, RemoteException
		{
		// The target takes one primitive boolean. Success returns null and failure returns the
		// where trail plus the exception, so callers should treat any non-null reply as an error.
		lastSetBugs = setLastString(methodName + className + value);
		numSetBugs++;
		if (!engineName.equals("DaeBug"))
		    {
				DaqUserInterface daqUser = getClientInterface(engineName);

				if (daqUser == null)
				    {
				    return("Cannot locate a DaqUserInterface for " + engineName);
				    }

				return (daqUser.setClientBugs(methodName, className, value));
		    }

        String where = "find the class " + className;
		try
			{
			Class<?> routine = Class.forName(className);
			
			where += ", find the method " + methodName;
			
			Method method = routine.getDeclaredMethod(methodName, new Class[] {Boolean.TYPE});

			where += ", build argument list";
			
			Object[] arguments = new Object[1];
			arguments[0] = new Boolean(value);
			
			where += ", invoke the method ";
			
			method.invoke(null, arguments);
			return (null);
			}
		catch (Exception ex)
			{
	        System.out.println("setBugs, clientName: "+engineName+", methodName: "+methodName+", className: "+className+", bugState: "+value+"\r\nfailureReturn: "+where + ", "+ex);
			return (where + " " + ex);
			}
		}

	/**
	 * listUser this method is used to query who is connected.
	 */

	public String listUsers()
		throws AcnetException,
			RemoteException
		{
		return(listUsersEngine());
		}
	
	/** 
	 * Method to be used by dae monitr/users to get the users who are connected
	 * in fancy way (When the users will be sorted in this list the
	 * OAC + OAC owner will be next to each other, for better reading
	 * */
	public static String listUsersEngine()
		{
		// Display strings are copied out of connectedUsers and sorted in natural String order of
		// their full text, date stamp included. The shared map is neither reordered nor locked
		// while the report is built.
		List<String> userList = new LinkedList<String>(connectedUsers.values());
		Collections.sort(userList);
		numListUsers++;
		
		StringBuffer buffer = new StringBuffer();

		buffer.append("\r\nDaqUsers: ");
		// With no users, the report is the header followed by "there are no users".
		if (userList.size() == 0)
			 {
		                buffer.append("there are no users");
		            }
		        else
		    {
		    for(Iterator<String> iterator = userList.iterator(); iterator.hasNext(); )
		        {
		        buffer.append("\r\n\t" + iterator.next());
		        }

		    buffer.append("\r\n");	
		    
		    }
        return(buffer.toString());
		}

	/**
	 * getClientInterface is used by the getReport and getDump methods to affect
	 * the engine's business on one of the clients.  We match based on the
	 * clientName string against the strings recorded at connectUser().
	 */

	public static DaqUserInterface getClientInterface(String clientName)
            {
            DaqUserInterface daqUser;
			
	    // Returns the first active user whose stored connect string equals clientName exactly, or
	    // null when none match.
	    for(Iterator<DaqUserInterface> iterator = activeUsers.iterator(); iterator.hasNext(); )
				{
				daqUser = iterator.next();
                
                String name = connectedUsers.get(daqUser);
                if(classBugs)System.out.println("getClientInterface compare "+name+" to "+clientName);
                    
                // The stored string is the receiver of equals, so a null clientName never matches
                // and simply leads to the null return.
                if (name.equals(clientName))
                    {
                    if (classBugs) System.out.println("getClientInterface return " + daqUser);	
                    return(daqUser);
						}
				}
            if (classBugs) System.out.println("getClientInterface returning null");
			return(null);
		}

	/**
	 * ping is used to determine if the daemon is up and running.
	 */

	public void ping()
		throws RemoteException
		{
		// Does nothing except count. A normal return tells the caller that the RMI path to the
		// engine works.
		numPing++;
		return;
		}

	/**
	 * isEngine is a quick way to determine if we are being called from engine.
	 */

	public static boolean isEngine()
		{
		return(amEngine);
		}
	
	/**
	 *disconnectUser terminates the indicated user from all interactions with the ACNET resources.
	 */
	
	public void disconnectUser(DaqUserInterface daqUser)
			throws AcnetException, RemoteException
	{
		// The display string is read before removal, so lastDisconnectUser still names the user
		// being dropped.
		lastDisconnectUser = setLastString(connectedUsers.get(daqUser));
		numDisconnectUser++;

		// Make sure we are thread safe.
		synchronized (activeUsers) {
			if (classBugs)
				System.out.println("DataAcquisitionSupport, disconnectUser");

			DaqUserInterface temporary;

			for (Iterator<DaqUserInterface> iterator = activeUsers
					.iterator(); iterator.hasNext();)
			{
				temporary = iterator.next();
				if (classBugs)
					System.out.println("disconnectUser, comparing " + daqUser
							+ " " + temporary);

				// Identity is tested first and equals second, so a remote stub that is a different
				// object but equal to the stored one is also matched.
				if (daqUser == temporary || daqUser.equals(temporary))
				{
					if (classBugs)
						System.out.println("disconnectingUser " + daqUser);

					// Removing through the iterator keeps the loop valid. connectedUsers is
					// cleaned in the same step so the two collections stay in step.
					iterator.remove();
					connectedUsers.remove(temporary);
					numDisconnectUserRemove++;

					// We also need to clean up any jobs that they have running
					// here.

					synchronized (activeSchedulers) {
						// Every job owned by the departing user is taken off activeSchedulers
						// here, while holding its lock. The activeUsers lock is still held, so
						// both locks are taken in that order.
						for (Iterator<DataScheduler> iterator1 = activeSchedulers
								.iterator(); iterator1.hasNext();) {
							// Get the scheduler and cancel the jobs...
							DataScheduler cancelScheduler = iterator1.next();
							if (cancelScheduler.getUser() != null
									&& cancelScheduler.getUser().equals(temporary)) {
								if (classBugs)
									System.out
											.println("DataAcquisitionSupport,disconnectUser() canceling scheduler");

								// Remove from the list and start a thread to
								// clean this scheduler up.

								numDisconnectUserScheduler++;
								iterator1.remove();
								if (numDisconnectUserScheduler <= 5) {
									(new Thread(new Runnable() {
										// Cancellation runs on a new named thread, so
										// disconnectUser, which holds both list locks at this
										// point, does not wait for the scheduler to stop.
										public void run() {
											Thread.currentThread()
													.setName(
															"CancelSchedulerOnDisconnect");
											cancelScheduler
													.cancelDataCollection();
										}
									})).start();
								}
							}
						}
					}
					// Disconnect statistics are sent for each matching entry, still inside the
					// activeUsers lock.
					EngineStatistics.disconnectUserSendStats(daqUser);
				}
			}		
			// Privilege cleanup is keyed by the interface passed in, so it runs even when that
			// interface was not on activeUsers.
			if (employSecurity) {
				DaqWho old_who = (DaqWho) daqUserWho.remove(daqUser);

				if (old_who != null) {
					Privileges old_p = old_who.accountPrivileges;
					Privileges old_np = old_who.nodePrivileges;

					if (old_p != null) {
						old_p.activeUserInterfaces.remove(daqUser);
						// Removes the node-plus-account entry that connectUser stored, so the next
						// connection under that key starts a fresh entry.
						nodeAccountPrivileges
								.remove(old_p.getUserNode()
										+ old_p.getPerson().getAccountName());
						// Cancel the unlock timer of this client and lock it.
						if(serverStatus == null) return;
						
						// A pending unlock for this user has its timer cancelled. lockServer then
						// clears the privileges' current-unlocked flags, but because daqUserWho no
						// longer holds the user, it returns before sending any lock notice.
						Object[] old_status = serverStatus.remove(daqUser);

						if (old_status != null) {
							 pt("DSA.disconnectUser(),get current server status...user"+"="+
									 daqUser);
							((Timer) old_status[0]).cancel();
							
								lockServer(
										new SettingsState(true,new Date()),
										old_np, old_p, old_who
										.getServicePrivileges(), old_who, daqUser);
							}
						}
					}
				}
			}
	}

	/**
	 * getPrivileges is not implemented and always throws.
	 */
	public Privileges getPrivileges(DaqUserInterface dailUser)
			throws AcnetException, RemoteException {
		lastGetPrivileges = setLastString(connectedUsers.get(dailUser));
		// lastGetPrivileges is recorded before the exception is thrown.
		throw new AcnetException("Privileges not implemented");
	}

	/**
	 * this call if contacted from clients to check out is node have permission to access server or not
	 */
	public Privileges getNodePrivilege(String nodeName, String consoleUser)
			throws AcnetException, RemoteException {
		// isNewSecurity starts as true and no code in this class assigns it, so the
		// DaqSecurityAdapter path is the one taken.
		if (isNewSecurity) return DaqSecurityAdapter.getNodePrivilege(nodeName, consoleUser);
		return PrivilegeFactory.getDefaultNodePrivilege(nodeName, consoleUser);
	}

	/**
	 * this call is used by clients to check out if console user have permission to access
	 * server or not 
	 */
	public Privileges getAccountPrivilege(String consoleUser)
			throws AcnetException, RemoteException {
		if (isNewSecurity) return DaqSecurityAdapter.getAccountPrivilege(consoleUser);
		return PrivilegeFactory.getDefaultAccountPrivilege(consoleUser);
	}

	/**
	 * getServicePrivilege returns a new blank service Privileges.
	 */
	public Privileges getServicePrivilege(String serviceId, boolean isPermitted,
			boolean isAllowUnlock, boolean enableMirror, boolean enableReduction,
			boolean defaultUnlocked) throws AcnetException, RemoteException {
		
		// All arguments are ignored, and every call returns a new blank Privileges object.
		System.out.println("DataAcquisitionSupport, get node privilege returning service Privileges");
		return new Privileges();
	}

	/**
	 * establishResponsibility reloads the privileges after a login and moves the
	 * active user interfaces of any cached entry onto the new account privileges.
	 */
	public Privileges[] establishResponsibility(Privileges accountPrivileges,
			Privileges nodePrivileges) throws AcnetException, RemoteException {
		// result[0] is taken as the refreshed account privileges. Its node and account name form
		// the same key that connectUser uses.
		lastEstablishResponsibility = setLastString(accountPrivileges.getPerson().getAccountName());
		
		Privileges[] result = null;
		
		if (isNewSecurity)
			result = DaqSecurityAdapter.reloadServerAfterLogin(accountPrivileges,
				nodePrivileges);
		else result = PrivilegeFactory.getByLoginServer(accountPrivileges, nodePrivileges);

		Privileges currentAccount = result[0];

		// The cached DaqWho is removed and not put back. Until a new connectUser stores one,
		// getDaqWho and modifySettingsState find nothing for this user.
		Object oldKeyWho = nodeAccountPrivileges.remove(currentAccount
				.getUserNode()
				+ currentAccount.getPerson().getAccountName());
		
		Privileges oldKeyPrivilege = null;
		
		if (oldKeyWho != null) {
			// The interfaces carried over come from the old entry's node privileges. Each of them
			// is pointed back at the old DaqWho in daqUserWho.
			oldKeyPrivilege = ((DaqWho) oldKeyWho).getNodePrivileges();
		}
		if (oldKeyPrivilege != null) {
			if(privBugs)System.out.println("1. eastablishResponsibility --> Removed cached privilege for a privilege change");

			
			Iterator<DaqUserInterface> activeUsers = oldKeyPrivilege.activeUserInterfaces
					.iterator();
			
			while (activeUsers.hasNext()) {
				daqUserWho.put(activeUsers.next(), oldKeyWho);
			}
			
			// The new account privileges take over the same list object, so later adds and removes
			// through either reference affect both.
			currentAccount.activeUserInterfaces = oldKeyPrivilege.activeUserInterfaces;
		}
		

		return result;
	}

	/**
	 * initiateDataCollection adds the component sources, dispositions, items and events
	 * into a begining data collection schenario.
	 */

	public DataSchedulerInterface initiateDataCollection(DaqUserInterface daqUser, DataSource dataSource, 
		DataSource dataDisposition, DataItem dataItem,
		DataEvent dataEvent, DaqWho who)
		throws AcnetException, RemoteException
		{
		// Dump this initiate into the last buffer...
		try
			{
			// The summaries are recorded in their own try block, so a toString failure on any
			// component cannot prevent the collection from starting.
			lastInitiateDataCollection = setLastString(connectedUsers.get(daqUser));
			lastInitiateDataCollectionJob = setLastString(connectedUsers.get(daqUser)+dataSource+dataDisposition+dataItem+dataEvent);
			}
                catch(Exception ex)
                    {
                    System.out.println("initiateDataCollection "+ex);
                    ex.printStackTrace();
                    }
		try
			{
        		// Remote exceptions are printed with every component and rethrown unchanged.
        		// AcnetException and runtime exceptions pass straight through to the caller.
        		return(initiateEngineDataCollection(daqUser, dataSource, dataDisposition, dataItem, dataEvent, who));
        		}
        	catch (UnmarshalException ex)
        	    {
        	    System.out.println("initiateDataCollection, caught unmarshal exception");
        	    System.out.println("ume, user "+daqUser);
        	    System.out.println("ume, source "+dataSource);
        	    System.out.println("ume, disposition "+dataDisposition);
        	    System.out.println("ume, item "+dataItem);
        	    System.out.println("ume, event "+dataEvent);
        	    throw ex;
        	    }
		catch (RemoteException ex)
		    {
		    System.out.println("initiateDataCollection, caught and rethrowing "+ex);
		    System.out.println("ume, user "+daqUser);
                    System.out.println("ume, source "+dataSource);
                    System.out.println("ume, disposition "+dataDisposition);
                    System.out.println("ume, item "+dataItem);
                    System.out.println("ume, event "+dataEvent);
		    throw ex;
		    }
		}

	/**
	 * initiateEngineDataCollection creates a scheduler for the indicated set of components.
	 * This object owns monitoring, marshalling and returning queue objects form datapools to
	 * the specified remote interface.
	 */
	
	public static DataSchedulerInterface initiateEngineDataCollection(DaqUserInterface daqUser, DataSource dataSource, 
		DataSource dataDisposition, DataItem dataItem,
		DataEvent dataEvent, DaqWho who)
                throws AcnetException,
			RemoteException
		{
                // Reached both from initiateDataCollection and directly from engine code, so this
                // last string covers both entry routes.
                lastInitiateEngineDataCollectionJob = setLastString(connectedUsers.get(daqUser)+dataSource+dataDisposition+dataItem+dataEvent);
		
		numInitiate++;
		
		DataScheduler dataScheduler = null;

		if (classBugs)System.out.println("initiateDataCollection: " + dataSource + " " + dataDisposition + " " + dataItem + " " + dataEvent);

		// Some basic error checks.
		
		if (dataSource == null)
		    {
		    // Null components are rejected before any routing, because the routing below calls
		    // methods on each of them.
		    throw new AcnetException("source cannot be null");
		    }
		if (dataDisposition == null)
		    {
		    throw new AcnetException("disposition cannot be null");
		    }
		if (dataItem == null)
		    {
		    throw new AcnetException("item cannot be null");
		    }
		if (dataEvent == null)
		    {
		    throw new AcnetException("event cannot be null");
		    }

		// Some item generic flags.
		
		if (dataItem.isBugs())
		    {
		    numInitiateItemBugs++;
		    // An item in debugging mode that has no writer of its own gets a file under bugs. The
		    // file is named from the user's connect string with semicolons and colons changed to
		    // underscores, and the four components are written as its header.
		    PrintWriter bugsPrintWriter = dataItem.getBugsPrintWriter();
		    if(bugsPrintWriter == null)
			{
			String userName = connectedUsers.get(daqUser);
			userName = userName.replace(';', '_');
			userName = userName.replace(':', '_');
			bugsPrintWriter = Monitor.daePrintWriter("bugs",
			    userName, dataItem.toString(), 3, 5);
			dataItem.setBugsPrintWriter(bugsPrintWriter);
			if (bugsPrintWriter != null)
		    	    {
		    	    bugsPrintWriter.println("DataAcquisitionSupport: initiateEngineCollection " +
		        	 connectedUsers.get(daqUser));
		    	    bugsPrintWriter.println("source: " + dataSource.toString());
		    	    bugsPrintWriter.println("disposition: " + dataDisposition.toString());
		    	    bugsPrintWriter.println("item: " + dataItem.toString());
		    	    bugsPrintWriter.println("event: " + dataEvent.toString());
		    	    }
			}
		    }

			// Item specifications...
			if(dataItem instanceof DaqJobsItem){
					// The routing rules are tested in order and the first match wins. A
					// DaqJobsItem therefore goes to JobScheduler whatever its source, before any
					// source rule is checked.
					if(classBugs)System.out.println("DaqJobItem, starting JobScheduler");
					// JobScheduler and JobOutputScheduler are started without addScheduler, so
					// scheduler, jobExists, cancelEngineDataCollection and disconnectUser never
					// find them in activeSchedulers.
					JobScheduler jobScheduler = new JobScheduler(daqUser, dataSource, dataDisposition, dataItem, dataEvent, who);
					if(classBugs)System.out.println("Thread for DaqJobItem");
					(new Thread(jobScheduler)).start();
					return(jobScheduler);
				}
			if(dataSource instanceof JobDataSource){
				if(classBugs)System.out.println("JobDataSource, starting JobOutputScheduler");
				JobOutputScheduler jobpooler = new JobOutputScheduler(daqUser, dataSource, dataDisposition, dataItem, dataEvent, who);
				if(classBugs)System.out.println("Thread for JobDataSource");
				(new Thread(jobpooler)).start(); 
				return(jobpooler);
			}
			if (dataItem instanceof ReportItem)
				{
				// Report items are accepted with any source, disposition and event.
				numInitiateReport++;
					if (classBugs)System.out.println("ReportItem, starting ReportScheduler");

					dataScheduler = 
						new ReportScheduler(daqUser, dataSource, dataDisposition, (ReportItem)dataItem, dataEvent, who);
					addScheduler(dataScheduler);
					if (classBugs) System.out.println("Thread for ReportItem");
					(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}
			// Snapshot and FTP items get these schedulers only with an AcceleratorSource. With any
			// other source they fall through to the later rules.
			if ((dataItem instanceof SnapDataItem) && (dataSource instanceof AcceleratorSource))
				{
				numInitiateSnap++;
					if (classBugs)System.out.println("SnapDataItem, starting SnapShotScheduler");
				dataScheduler = new SnapShotScheduler(daqUser, dataSource, dataDisposition,
					    				      (SnapDataItem)dataItem, dataEvent, who);
					addScheduler(dataScheduler);
					if (classBugs) System.out.println("Thread for SnapShotPlots");
					(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}
			if (((dataItem instanceof FTPDataItem) && (dataSource instanceof AcceleratorSource)))
				{
				numInitiateFTP++;
					if (classBugs)System.out.println("FTPDataItem, starting FTPScheduler");
					dataScheduler = new FTPScheduler(daqUser, dataSource, dataDisposition,
					    	                         (FTPDataItem)dataItem, dataEvent, who);
					addScheduler(dataScheduler);
					if (classBugs) System.out.println("Thread for FTPPlots");
					(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}
			if (dataItem instanceof EventDataItem)
				{
				numInitiateEvent++;
				if (classBugs)System.out.println("EventDataItem, starting EventScheduler");
				// Event items also require a DefaultDataEvent and an AcceleratorSource. Any other
				// combination throws instead of falling through to later rules.
				if ((!(dataEvent instanceof DefaultDataEvent)) || (!(dataSource instanceof AcceleratorSource)))
					{
					throw new AcnetException(
						"EventDataItem source must DefaultData event and AcceleratorSource");
					}
				dataScheduler = new EventScheduler(daqUser, dataSource, dataDisposition,
					    			(EventDataItem)dataItem,dataEvent, who);
					addScheduler(dataScheduler);
					if (classBugs) System.out.println("Thread for EventDataItem");
					(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}
			// A DataLoggerSource needs a PlotCallback disposition, a DeltaTimeEvent and a
			// PlotDataItem. They are checked in that order, so the first mismatch is the one named
			// in the error.
			if (dataSource instanceof DataLoggerSource)
				{
				if (!(dataDisposition instanceof PlotCallback))
					{
					throw new AcnetException("data logger source's disposition " +
						"must implement PlotCallback, " +
							dataDisposition);
					}
				if (!(dataEvent instanceof DeltaTimeEvent))
					{
					throw new AcnetException(
						"data logger source's event must be a DeltaTimeEvent");
					}
				if (!(dataItem instanceof PlotDataItem))
					{
					throw new AcnetException(
						"data logger source's item be a PlotDataItem");
					}
				dataScheduler = new DataLoggerScheduler(daqUser, (DataLoggerSource)dataSource,
					    			dataDisposition, (PlotDataItem)dataItem,
				    				dataEvent, who);
				addScheduler(dataScheduler);
				if (classBugs) System.out.println("Thread for DataLoggerSource");
				(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}
			// Object items need an accelerator or saved data source, and a callback on either the
			// disposition or the item.
			if (dataItem instanceof ObjectItem)
			    {
			    // Object callbacks only apply to Accelerator and Saved Data Sources...
			    
			    if (!(dataSource instanceof AcceleratorSource) && !(dataSource instanceof SavedDataSource))		    
				{
				throw new AcnetException(
				    "object callbacks require AcceleratorSource or SavedDataSource");
				}
			    
			    // Obviously the disposition and/or item must be a callback of some kind.
			    
			    if(!(dataDisposition instanceof ObjectCallbackInterface) && !(dataItem instanceof ObjectCallbackInterface))
				{
				throw new AcnetException(
				    "object callbacks require either a disposition or item that implement ObjectCallbackInterface");
				}
			    
			    // Start the scheduler
			    
			    dataScheduler = new ObjectScheduler(daqUser, dataSource, dataDisposition, (ObjectItem)dataItem, dataEvent, who);
			    addScheduler(dataScheduler);
			    if (classBugs) System.out.println("Thread for ObjectCallbackDisposition");
			    (new Thread(dataScheduler)).start();
			    return((DataSchedulerInterface)dataScheduler);
			    }
			// ClientLoggingDisposition and AcnetClientConnection each require their own source,
			// item and event types. Any other mix throws instead of continuing to the later rules.
			if (dataDisposition instanceof ClientLoggingDisposition)
			    {
			    if ((dataSource instanceof ClientLoggingSource) &&
				(dataItem instanceof ClientLoggingItem))
				{
				dataScheduler = new ClientLoggingScheduler(daqUser, (ClientLoggingSource)dataSource,
				    (ClientLoggingDisposition)dataDisposition, (ClientLoggingItem)dataItem, dataEvent, who);
				addScheduler(dataScheduler);
				if (classBugs) System.out.println("Thread for ClientLoggingDisposition");
				(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}
			    throw new AcnetException(
				"ClientLoggingDisposition: source must be instanceof ClientLoggingSource and item must be instancof ClientLoggingItem"); 
			    }
			if (dataDisposition instanceof AcnetClientConnection)
			    {
			    if ((dataSource instanceof AcceleratorSource) &&
				(dataItem instanceof DefaultDaqItem) &&
				(dataEvent instanceof DefaultDataEvent))    
				{
				dataScheduler = new AcnetClientScheduler(daqUser, dataSource,
				    (AcnetClientConnection)dataDisposition,
				    dataItem, dataEvent, who);
				addScheduler(dataScheduler);
				if (classBugs) System.out.println("Thread for AcnetClientConnection");
				(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}
			    throw new AcnetException(
				"AcnetClientConnection: source must be instanceof AcceleratorSource and item must be instanceof DefaultDaqItem and event must be instanceof DefaultDataEvent"); 
			    }

	// Acquired the source, run the state machine to acquire the disposition...
	
		if (dataDisposition instanceof AcceleratorDisposition)
		    {
		    	// Every AcceleratorDisposition request is handled as a setting, as the error texts
		    	// in this branch state. The setting domain and the lock are checked before any
		    	// rule that depends on the source.
		    	String nodeName = daqUser.getUserNode();
		    	boolean belongSettingDomain;
 				if (isNewSecurity)
 					belongSettingDomain = DaqSecurityAdapter.isBelongSettingDomain(daqUser);
 				else
 					belongSettingDomain = PrivilegeFactory.isBelongSettingDomain(daqUser);
 				
		    	
 				// With employSettingLock on, its initial value, a node outside the setting domain
 				// is warned through notifySettingDisable and refused with a RemoteException. The
 				// log record carries the service name and the account, node and service entity
 				// ids.
 				if(employSettingLock && !belongSettingDomain){
 	    			Object[] key = null;
 	    			key = new Object[4];
 	    			key[0] = daqUser.getUserWho().fullServiceName();
 	    			key[1] = daqUser.getUserWho().accountPrivileges.getEntityId()+"";
 	    			key[2] = daqUser.getUserWho().nodePrivileges.getEntityId()+"";
 	    			key[3] = daqUser.getUserWho().servicePrivileges==null?"":daqUser.getUserWho().servicePrivileges.getEntityId()+"";
	    			logger.log(Level.WARNING,
	    					"warning!! User node is not belong to setting domain: node = "+nodeName,
	    					key);
	        	daqUser.notifySettingDisable("2.Warning! User node is out side setting domain. "
	        			+"You can not make setting from this node "+ nodeName+".");
 				   
 				   throw new RemoteException("2.No setting allowed from this node "+ nodeName+".");
 				}
 				
 				// The second gate requires isServerUnlocked to report the user unlocked. Otherwise
 				// the same log, notify and throw sequence is used.
 				if(employSettingLock&&!isServerUnlocked(daqUser)){
 	    			Object[] key = null;
 	    			key = new Object[4];
 	    			key[0] = daqUser.getUserWho().fullServiceName();
 	    			key[1] = daqUser.getUserWho().accountPrivileges.getEntityId()+"";
 	    			key[2] = daqUser.getUserWho().nodePrivileges.getEntityId()+"";
 	    			key[3] = daqUser.getUserWho().servicePrivileges==null?"0":daqUser.getUserWho().servicePrivileges.getEntityId()+"";
 	    			logger.log(Level.WARNING,
	    					"warning!! Setting Locked.",
	    					key);
		    		daqUser.notifySettingDisable("2.Warning! Sever is locked."+
		    		"You must unlock it before setting.");
				   throw new RemoteException("2.Server Setting is locked!"+
						   " You must unlock it before setting.");  
 				}
 				
 				
		    
		    // This depends on the source...
		    
		    boolean allowKnobSetting = false;
		    boolean usingSettingScheduler = false;
		    boolean usingAcceleratorScheduler = false;
		    boolean usingFileScheduler = false;
		    boolean isTest = false;
		    boolean isModel = false;
		    // Read once, then used for the test-client refusal just below.
		    boolean testConfiguration = Monitor.isTestConfiguration();
		    
		    // Set the objects accountPrivileges, nodePrivilaeges. 
		    try{
		    	
			    	// Privileges and the local user are copied onto the disposition. Any failure
			    	// here is only printed, and the request continues.
			    	DaqWho daqWho = daqUser.getUserWho();
					((AcceleratorDisposition)dataDisposition).accountPrivileges = daqWho.getAccountPrivileges();
					((AcceleratorDisposition)dataDisposition).nodePrivileges = daqWho.getNodePrivileges();
					((AcceleratorDisposition)dataDisposition).localUser = daqUser;

					
		    	}catch(Exception e){e.printStackTrace();}
					
		    // A disposition that is both a model and a test type counts as a model only.
		    if (dataDisposition instanceof ModelDisposition) isModel = true;
		    else if (dataDisposition instanceof TestDisposition) isTest = true;
		    
		    // On an engine with front-end responsibility outside a test configuration, requests
		    // are refused when the source is a TestDisposition or the disposition is a test type.
		    if ((DAEStatus.getLocalEngine().hasFrontEndResponsibility()) &&
			(!testConfiguration) &&
			((dataSource instanceof TestDisposition) || (isTest)))
			{
			numNotTestConfiguration++;
			throw new AcnetException(
			    "source and disposition clients under test not permitted on the operational cluster");
			}
	
		    // The source id chooses the scheduler family. The case comments give saved data as 0,
		    // accelerator 2 and 25, user setting 11, download 13, test 18 and model 19.
		    // Accelerator, test and model sources are accepted only into a test or model
		    // disposition.
		    switch (dataSource.getDataSourceId())
			{
			case 0:		// saved data
			    
			    	numInitiateFromSavedDataSetting++;
				usingFileScheduler = true;
				SavedDataSource savedDataSource = (SavedDataSource)dataSource;
				// The saved data source is opened before any scheduler is built, so an open
				// failure aborts the request.
				savedDataSource.openSavedDataSource();
				break;

			case 2:
			case 25:	// accelerator
			        if (!isTest && !isModel)
				    {
				    throw new AcnetException(
					"Accelerator source directly to Accelerator not allowed");
				    }
			    	numInitiateFromAcceleratorSetting++;
				usingAcceleratorScheduler = true;
				break;
			case 11:	// user setting
				numInitiateFromUserSetting++;
				usingSettingScheduler = true;
				allowKnobSetting = true;
				break;
			case 13:	// download
				numInitiateFromDownloadSetting++;
				usingFileScheduler = true;
				break;				
			case 18:	// test
			        if (!isTest && !isModel)
				    {
				    throw new AcnetException(
					"Model and test source directly to Accelerator not allowed");
				    }
			    	numInitiateFromTestSetting++;
				usingAcceleratorScheduler = true;
				break;
			case 19:	// model
				if (!isTest && !isModel)
				    {
				    throw new AcnetException(
					"Model source directly to Accelerator not allowed");
				    }
				numInitiateFromModelSetting++;
				usingAcceleratorScheduler = true;
				break;
			default:
				numInitiateDispositionUnknownSetting++;
				throw new AcnetException(dataSource + " to AcceleratorDisposition not implemented");	
			}

		    // Can only use setting on a valid event...
		    
		    if ((!(dataEvent instanceof OnceImmediateEvent)) && (!(dataEvent instanceof KnobSettingEvent)))
			{
			// Settings run only on a once-immediate event or a knob event, and knob events are
			// narrowed to user settings just below.
			throw new AcnetException("Settings supported only on a OnceImmediateEvent or KnobSettingEvent");
			}

		    // Only user settings may use a knob setting event...
		    
		    if (!allowKnobSetting)
			{
			// Example: a download source (13) with a KnobSettingEvent passes the first check but
			// fails here, because only case 11 sets allowKnobSetting.
			if (!(dataEvent instanceof OnceImmediateEvent))
			    {
			    throw new AcnetException("This setting supported only on a OnceImmediateEvent");
			    }
			}

		    // Choose the appropriate scheduler.
		    
		    if(usingSettingScheduler)
		    	{
		    	// Exactly one of the three flags is set whenever the switch completes without
		    	// throwing, so one scheduler is always built.
		    	dataScheduler = new SettingScheduler(daqUser, (DaqPoolUserRequests)dataSource, dataDisposition, (DaqDataItem)dataItem,
                        dataEvent, who);
		    	
		    	}
		    else
			if (usingFileScheduler)
			    {
			    dataScheduler = new FileScheduler(daqUser, (DaqPoolUserRequests)dataSource, dataDisposition, (DaqDataItem)dataItem, dataEvent, who);
			    }
			else
			    {
			    if (usingAcceleratorScheduler)
				{
				// The system property dae.usedpm, or a DPMSource, selects DPMScheduler over
				// AcceleratorPoolScheduler. Boolean.getBoolean returns true only when the property
				// text is true, ignoring case.
				if(Boolean.getBoolean("dae.usedpm") || (dataSource instanceof DPMSource)){
					dataScheduler = new DPMScheduler(daqUser, dataSource, dataDisposition, (DaqDataItem)dataItem, dataEvent, who);
				}else{
					dataScheduler = new AcceleratorPoolScheduler(daqUser, dataSource, dataDisposition, (DaqDataItem)dataItem, dataEvent, who);
				}
				}
			    }

		    // start it up.
		    
		    addScheduler(dataScheduler);
		    (new Thread(dataScheduler)).start();
		    return((DataSchedulerInterface)dataScheduler);
		    }
				
		// MAJOR SOURCE SELECTION TREE
		
		switch(dataSource.getDataSourceId())
			{
			// This switch finishes the job for saved data, user setting, download and compare
			// sources, throws for ids that are unsupported or unknown, and breaks for accelerator,
			// test and model sources so they continue to the checks below.
			case 0:		// saved data
				{
				numInitiateSavedData++;

				if (classBugs) System.out.println("SavedData");
				
				// Saved data cannot flow into a saved data disposition.
				if (dataDisposition instanceof SavedDataDisposition)
				    {
				    throw new AcnetException("SAVED_DATA source to SAVED_DATA dispostion not yet supported");
				    }
				
				SavedDataSource savedDataSource = (SavedDataSource)dataSource;
				savedDataSource.openSavedDataSource();
				
				// A sequenced data set needs a SavedDataEvent for DaqDataItem and SnapDataItem
				// requests. Every saved data request must also be on a OnceImmediate or SavedData
				// event.
				if (savedDataSource.isSequencedDataSet())
				    {
				    if (((dataItem instanceof DaqDataItem) || (dataItem instanceof SnapDataItem)) && !(dataEvent instanceof SavedDataEvent))
					{
					throw new AcnetException("SAVED_DATA source collection of DaqDataItem requires a SavedDataEvent");
					}
				    }
				
				if (!(dataEvent instanceof OnceImmediateEvent) && !(dataEvent instanceof SavedDataEvent))
				    {
				    throw new AcnetException(
					"SAVED_DATA source must be on OnceImmediate or SavedData event");
				    }
				// The item's type picks the FileScheduler constructor. Any item that is neither a
				// DaqDataItem nor an FTPDataItem is cast to SnapDataItem, and a ClassCastException
				// reaches the caller if it is not one.
				if (dataItem instanceof DaqDataItem)
					{
					dataScheduler = new FileScheduler(daqUser, (DaqPoolUserRequests)dataSource, 
					    	dataDisposition, (DaqDataItem)dataItem, dataEvent, who);
					}
				else
					{
					if (dataItem instanceof FTPDataItem)
						{
						dataScheduler = new FileScheduler(daqUser, (DaqPoolUserRequests)dataSource, 
						    	dataDisposition, (FTPDataItem)dataItem, dataEvent, who);
						}
					else
						{
						dataScheduler = new FileScheduler(daqUser, (DaqPoolUserRequests)dataSource,
					    		dataDisposition, (SnapDataItem)dataItem, dataEvent, who);
						}
					}
				addScheduler(dataScheduler);
				(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
				}

			case 1:		// data logger

			    	// Source id 1 is counted and refused.
			    	numInitiateDatalogger++;

				if (classBugs) System.out.println("DataLogger");
				
				throw new AcnetException("DATASOURCE_DATALOGGER not yet supported");

			case 2:
			case 25:	// accelerator, handled below
				break;

			case 5:		// clock
				if (classBugs) System.out.println("ClockScope");
				numInitiateSourceNotImplemented++;
				throw new AcnetException("DATASOURCE_CLOCKSOPE not yet supported");

			case 11:	// user setting
				
			    	numInitiateUserSetting++;
				
				if (classBugs) System.out.println("UserSetting");

				if (dataDisposition instanceof AcceleratorDisposition)
				    {
				    if (!(dataEvent instanceof OnceImmediateEvent) && !(dataEvent instanceof KnobSettingEvent))
					{
					throw new AcnetException(
					    "UserSetting source to AcceleratorDisposition must be on a OnceImmediateEvent or KnobSettingEvent");
					}
				    dataScheduler = new SettingScheduler(daqUser,(DaqPoolUserRequests)dataSource,
				    		dataDisposition, (DaqDataItem)dataItem,
					    	dataEvent, who);
				    }
				else
				    {
				    // A user setting into a disposition that is not an AcceleratorDisposition is
				    // written out through a FileScheduler.
				    dataScheduler = new FileScheduler(daqUser,(DaqPoolUserRequests)dataSource, 
				    		dataDisposition, (DaqDataItem)dataItem, 
				    		dataEvent, who);
				    	
				    }
				addScheduler(dataScheduler);
				(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);

			case 13:	// download

			    	numInitiateDownloadSource++;

				if (classBugs) System.out.println("DownloadSource");
				
				// Download sources run only on a once-immediate event.
				if (!(dataEvent instanceof OnceImmediateEvent))
				    {
				    throw new AcnetException(
					"DOWNLOAD source must be on ONCE_IMMEDIATE event");
				    }

				dataScheduler = new FileScheduler(daqUser,(DaqPoolUserRequests)dataSource, 
			    		dataDisposition, (DaqDataItem)dataItem,
			    		dataEvent, who);
				addScheduler(dataScheduler);
				(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);

			case 14:	// compare

			        numInitiateCompare++;

				if (classBugs) System.out.println("Compare");
				
				if (!(dataEvent instanceof OnceImmediateEvent))
				    {
				    throw new AcnetException(
					 "COMPARE source must be on OnceImmediate event");
				    }
					
				// A compare needs a CallbackDisposition with monitorChange enabled. Any other
				// disposition type throws.
				if (dataDisposition instanceof CallbackDisposition)
					{
					if (!((CallbackDisposition)dataDisposition).isMonitorChange())
						{
						throw new AcnetException("COMPARE CallbackDisposition must enable monitorChange");
						}
					dataScheduler = new FileScheduler(daqUser,(DaqPoolUserRequests)dataSource, 
				    		dataDisposition, (DaqDataItem)dataItem,
				    		dataEvent, who);
					addScheduler(dataScheduler);
					(new Thread(dataScheduler)).start();
					return((DataSchedulerInterface)dataScheduler);
					}

				throw new AcnetException("COMPARE disposition must be CallbackDisposition");

			case 18:	// test
			case 19:	// model

			    // Only the test source (18) needs a test configuration here. The model source (19)
			    // is allowed on any cluster.
			    if (dataSource.getDataSourceId() == 18 && !Monitor.isTestConfiguration())
				{
				numNotTestConfiguration++;
				if (classBugs) System.out.println(dataSource + ": under test not permitted on the operational cluster ");
				throw new AcnetException(dataSource + ", under test not permitted on the operational cluster");
				}

			    numInitiateModel++;
			    break;
				
			default:
				if (classBugs) System.out.println("initiateDataCollection: unimplemented dataSource " + dataSource.getDataSourceId());
				numInitiateSourceUnknown++;
				throw new AcnetException("DATASOURCE_UNKNOWN " + dataSource.getDataSourceId());
			}

		// Accelerator, test and model sources continue here.
				
		numInitiateAccelerator++;

		// The disposition id decides whether accelerator, test and model data may flow into it.
		// The listed ids pass, 0 opens a saved data set, 2 and 5 are refused under different
		// counters, and any other id is unknown.
		switch(dataDisposition.getDataSourceId())
			{	
			case 0:		// saved data
				// A SetDisposition with id 0 breaks out and goes through the event and item checks
				// to an accelerator or DPM scheduler. Other saved data dispositions get a
				// SequencedScheduler straight away.
				if (dataDisposition instanceof SavedDataDisposition.SetDisposition)
				    {
				    numInitiateSetDisposition++;
				    System.out.println("Getting a save piece");
				    break;
				    }
				// The disposition is opened with the item before the SequencedScheduler is built,
				// so a failure to open aborts the request.
				numInitiateDispositionSavedData++;
				((SavedDataDisposition)dataDisposition).openSavedDataDisposition(dataItem);
				if (classBugs) System.out.println("about to create a sequencedScheduler: " + dataDisposition);
				dataScheduler = new SequencedScheduler(daqUser, dataSource,
					(SavedDataDisposition)dataDisposition, (DaqDataItem)dataItem, dataEvent, who);
				if (classBugs) System.out.println("starting sequencedScheduler thread");
				addScheduler(dataScheduler);
				(new Thread(dataScheduler)).start();
				return((DataSchedulerInterface)dataScheduler);
			case 1:
			case 3:
			case 4:
			case 8:
			case 9:
			case 10:
			case 14:
			case 16:
			case 18:
			case 19:
			case 21:
			case 23:
			case 24:
			        break;
			case 2:
				numInitiateDispositionNotImplemented++;
				throw new AcnetException("AcceleratorSource to " + dataDisposition + " not yet implemented");	
			case 5:
				numInitiateDispositionInvalid++;
				throw new AcnetException("AcceleratorSource to " + dataDisposition + " is not valid");	
			default:
				numInitiateDispositionUnknown++;
				if (classBugs) System.out.println("AcceleratorSource: unknown dataDisposition " + dataDisposition.getDataSourceId());
				throw new AcnetException("AcceleratorSource, DATADISPOSITION_UNKNOWN: " +
					dataDisposition.getDataSourceId());	
			}
		// Now see if we have a proper event to go with this process...
			if(!((dataEvent instanceof DefaultDataEvent) ))
			{
				// For events other than DefaultDataEvent: AbsoluteTime and MonitorChange are
				// refused, while OnceImmediate, State, Clock and Empty events pass. A
				// DeltaTimeEvent passes only with a nonzero repeat rate, and anything else,
				// including a KnobSettingEvent, is refused.
				if (dataEvent instanceof AbsoluteTimeEvent)
			{
				numInitiateEventInvalid++;
				throw new AcnetException("AcceleratorSource to AbsoluteTime is not valid");	
			}
			if (dataEvent instanceof MonitorChangeEvent)
			{
				numInitiateEventInvalid++;
				throw new AcnetException("AcceleratorSource to " + dataEvent + " not yet implemented");	
			}
			if(!((dataEvent instanceof OnceImmediateEvent) ||
				 (dataEvent instanceof StateEvent) ||
				 (dataEvent instanceof ClockEvent) ||
				 (dataEvent instanceof EmptyDataEvent)))
			{
			if(!(dataEvent instanceof DeltaTimeEvent))
				{
				if(dataEvent instanceof KnobSettingEvent && !(dataDisposition instanceof AcceleratorDisposition))
					{
					numInitiateEventInvalid++;
					throw new AcnetException("AcceleratorSource, KnobSettingEvent is for AcceleratorDisposition's only");
					}
				
				numInitiateEventUnknown++;
				if (classBugs) System.out.println("AcceleratorSource: unimplemented dataEvent: " + dataEvent);
				throw new AcnetException("AcceleratorSource, DATAEVENT_UNKNOWN: " + dataEvent);	
			    }
			else
				{
				if (((DeltaTimeEvent)dataEvent).getRepeatRate() == 0)
					{
					throw new AcnetException("AcceleratorSource, delta time event of zero millis invalid");
					}
				}
			}	
		}
		
		// Now see if we have a proper item to go with this...
		
		switch(dataItem.getDataItemId())
			{
			// Item ids 0, 1, 2 and 24 are valid only on a OnceImmediateEvent. The other listed ids
			// pass with any event allowed above, and unknown ids throw.
			case 0:
			case 1:
			case 2:
			case 24:
				if (!(dataEvent instanceof OnceImmediateEvent))
					{
					numInitiateEventNotOnce++;
					throw new AcnetException("AcceleratorSource, DATAITEM: " + dataItem + " only valid on IMMEDIATE event");	
					}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
			case 18:
			case 19:
			case 29:
				break;
			case 7:		// compound item, check each of its items
					if(!(dataEvent instanceof OnceImmediateEvent))
					{
						// For a compound item on a repeating event, each member is checked one
						// level deep against the same once-only ids. A compound holding an item of
						// id 24 on a ClockEvent is refused.
						Vector v = ((CompoundDaqItem)dataItem).getCompoundDaqItems();
						for(int i=0;i < v.size(); i++)
					{
						int j = ((DataItem)v.elementAt(i)).getDataItemId();
						if (j == 0 || j == 1 || j == 2 || j == 24)
						{
						numInitiateEventNotOnce++;
						throw new AcnetException("AcceleratorSource, DATAITEM: " + dataItem + " only valid on IMMEDIATE event");	
						}
					}
					}
				break;
			default:
				numInitiateItemUnknown++;
				if (classBugs) System.out.println("AcceleratorSource: unimplemented dataItem " + dataItem.getDataItemId());
				throw new AcnetException("AcceleratorSource, DATAITEM_UNKNOWN: " + dataItem.getDataItemId());	
			}			
					
		// Can't find any reason to not acquire this.
		
		if (classBugs)System.out.println("Accelerator");
		
		// The same property or source test as in the setting branch chooses DPMScheduler over
		// AcceleratorPoolScheduler.
		if(Boolean.getBoolean("dae.usedpm") || (dataSource instanceof DPMSource)){
			dataScheduler = new DPMScheduler(daqUser, dataSource, dataDisposition, (DaqDataItem)dataItem, dataEvent, who);
		}else{
			dataScheduler = new AcceleratorPoolScheduler(daqUser, 
				dataSource, dataDisposition, (DaqDataItem)dataItem, dataEvent, who);
		}
		// The scheduler is listed before its thread starts, so any removal made by the running
		// job, such as through schedulerCompletion, finds the entry already present.
		addScheduler(dataScheduler);
		if (classBugs) System.out.println("Thread for AcceleratorPoolScheduler");
		(new Thread(dataScheduler)).start();
		return((DataSchedulerInterface)dataScheduler);
		}

	/**
	 *jobExists returns true if the specified jo is known by the engine.
	 */
	
	public boolean jobExists(DaqUserInterface daqUser, DataSchedulerInterface dataScheduler)
		throws AcnetException,
			RemoteException
		{
		// dataScheduler must not be null here, because its toString is called. daqUser is used
		// only for the summary string, since scheduler matches jobs through isRemoteUser.
		lastJobExists = setLastString(connectedUsers.get(daqUser) + dataScheduler.toString());
		numJobExists++;
		DataScheduler scheduler = scheduler(daqUser, dataScheduler);
		if (scheduler == null)
			{
			return(false);
			}
		numJobExistsTrue++;
		return(true);
		}
	
    
	/**
	 * cancelDataCollection stops the specificed job.
	 */

	public void cancelDataCollection(DaqUserInterface daqUser, DataSchedulerInterface dataScheduler, int status)
		throws AcnetException,
			RemoteException
		{
		// A null job is accepted here, and the summary then prints null.
		if(dataScheduler != null)
			lastCancelDataCollection  = setLastString(connectedUsers.get(daqUser) + dataScheduler.toString()+status);
		else
			lastCancelDataCollection  = setLastString(connectedUsers.get(daqUser) + dataScheduler+status);
		cancelEngineDataCollection(daqUser, dataScheduler,status);
		}
	
	/**
	 * cancelEngineDataCollection stops the specificed job.
	 */

	public static void cancelEngineDataCollection(DaqUserInterface daqUser, DataSchedulerInterface dataScheduler, int status)
		{
		if(dataScheduler != null)
			lastCancelEngineDataCollection  = setLastString(connectedUsers.get(daqUser) + dataScheduler.toString()+status);
		else
			lastCancelEngineDataCollection  = setLastString(connectedUsers.get(daqUser) + dataScheduler+status);
		numCancel++;
		// The lookup ignores daqUser and matches through isRemoteUser, so a job is found whichever
		// user asks to cancel it.
		DataScheduler engineScheduler = scheduler(daqUser, dataScheduler);
		// An unknown job returns silently. With debugging on, the active list is printed for
		// comparison.
		if (engineScheduler == null)
        	        {
        		if(classBugs)System.out.println("DataAcquisitionSupport, cancelEngineDataCollection() null scheduler for " + dataScheduler + ", user " + daqUser);
        		if(classBugs) dumpActiveSchedulers();
		        numNullSchedulerCancel++;
    		        return;
	                }

        	try
	                {
        	        if (classBugs) System.out.println("DataAcquisitionSupport, cancelEngineDataCollection() calling engineScheduler.cancelDataCollection, status: " +
													   Integer.toHexString(status & 0xffff));
															  
			// A nonzero status goes to the cancel that takes a status, and zero calls the plain
			// cancel. The trace shows the status as hex masked to 16 bits, so -1 prints as ffff.
			if(status != 0)
				{
				engineScheduler.cancelDataCollection(status);
				}
			else
				{
				engineScheduler.cancelDataCollection();
                        	}
			}
		catch (Exception ex)
                        {
			// Cancel failures are counted and printed and are never thrown back to the caller.
			numCancelException++;
			System.out.println("cancel Data Collection X: " +ex);
			ex.printStackTrace();
			}
		}

	/**
	 * getPlotClassCodeEngine returns the plot class codes for the specified list of devices.
	 */

	public static java.util.List<ClassCode> getPlotClassCodeEngine(java.util.List<Serializable> devices)
		throws AcnetException,
			RemoteException
		{
		// This engine-side variant returns null on any failure, while getPlotClassCode below lets
		// exceptions reach the remote caller.
		lastGetPlotClassCodeEngine = setLastString(null);
		numPlotClassCode++;
		try
	            {
	            return(PlotClassCode.getPlotClassCode(devices));
      
        	    }
		catch (Exception ex)
            	    {
            	    numPlotClassCodeException++;
            	    System.out.println("plotClassCode Collection X: " +ex);
            	    ex.printStackTrace();
            	    return(null);
            	    }
		}

	/**
	 * getPlotClassCode returns the plot class codes for the specified list of devices.
	 */

	public java.util.List<ClassCode> getPlotClassCode(java.util.List<Serializable> devices)
			throws AcnetException, RemoteException {
		lastGetPlotClassCode = setLastString(null);
		if (classBugs)
			System.out
					.println("in getPlotClassCode in data acquisition support");
		return PlotClassCode.getPlotClassCode(devices);
	}

	/**
	 * clearPoolStatistics sends the resetStatistics to the configured
	 * installed pool.
	 */
	
	public void clearPoolStatistics()
			throws AcnetException, RemoteException
	{
		lastClearPoolStatistics = setLastString(null);
		if (classBugs) System.out.println("in clearPoolStatistics in data acquisition support");
		
		// Resets both the data pool statistics and the thread pool's delay adjustment statistics.
		DaqPool.clearPoolStatistics();
		ThreadPool.clearDelayAdjustmentStatistics();
		numClearPoolStatistics++;
	}
	
	/**
	 * dumpOneShotPoolStatistics writes a dump of the one shot pool to the stats directory.
	 */
	
	public void dumpOneShotPoolStatistics()
			throws AcnetException, RemoteException {
		if (classBugs)System.out.println("in dumpOneShotPoolStatistics in data acquisition support");
		PrintWriter poolPrintWriter = null;
		// The stamp is built before the try block, so a failure in getLocalEngine reaches the
		// remote caller instead of being printed.
		String stamp ="_"+DAEStatus.getLocalEngine().name()+"_"+new Date().toString();
		try {
			poolPrintWriter = Monitor.daePrintWriter("stats", "OneShotPoolDump", stamp, 3, 30);
			poolPrintWriter.println(OneShotDaqPool.dumpPools(true,true,true,true,true,true,true,true));
		} catch (Exception e) {
			System.out.println("DataAcquisitionSupport, dumpOneShotPoolStatistics " + e);
			e.printStackTrace();
		}
		if (poolPrintWriter != null)
			poolPrintWriter.close();
	}

	/**
	 * sendDatabaseStatistics forwards database statistics to EngineStatistics.
	 */
	
	
	public void sendDatabaseStatistics(String engineName, DaqWho who, int failuresAsStatus, long millis,
	    int databaseStatusBefore, int databaseStatusAfter, int retryAfter, 
	    int errorCountBefore, int errorCountAfter, int threadEntitiesBefore, int threadEntitiesAfter,
	    String userName, String jobName)
		throws RemoteException
		{
		// Forwards every value except errorCountAfter, threadEntitiesBefore and
		// threadEntitiesAfter, which are sent as 0.
		EngineStatistics.sendDatabaseStatistics(engineName, who, failuresAsStatus, millis, 
	    		databaseStatusBefore, databaseStatusAfter, retryAfter, errorCountBefore, 0, 0,0,userName,jobName);
		}

	/**
	 * scheduler finds the appropriate scheduler for the specified object(s).
	 */
	
	public static DataScheduler scheduler(DaqUserInterface daqUser, DataSchedulerInterface dataScheduler)
		{
		// A linear search under the activeSchedulers lock. The first scheduler whose isRemoteUser
		// accepts the handle wins, and each call counts either a hit or a miss.
		if (dataScheduler != null)
			lastFindScheduler = setLastString(connectedUsers.get(daqUser) + dataScheduler.toString());
		else
			lastFindScheduler = setLastString(connectedUsers.get(daqUser) + dataScheduler);
		synchronized(activeSchedulers)
			{
			for (Iterator<DataScheduler> iterator = activeSchedulers.iterator(); iterator.hasNext(); )
				{
				DataScheduler currentScheduler = iterator.next();
				if (currentScheduler.isRemoteUser(dataScheduler))
					{
					numFindSchedulerSuccess++;
					return(currentScheduler);
					}
				}
			}
		numFindSchedulerNull++;
		return(null);
		}


	public static void schedulerCompletion( DataScheduler dataScheduler)
	{
		// A null scheduler is tolerated and is only counted and recorded. With security on, the
		// non-null case merely prints the owning user before removal.
		lastSchedulerCompletion = setLastString(dataScheduler != null ? dataScheduler.toString() : null);
		numSchedulerCompletion++;
		if (employSecurity && (dataScheduler != null)) {
				try{
					if (privBugs)
					System.out.println("-- schedulerCompletion user = "
										+ dataScheduler.getUser());
					} catch(Exception e)
					{if (privBugs)
					System.out.println("schedulerCompletion : Can't get daqUser privilege.");
					}
		}
		if (dataScheduler != null)
			deleteScheduler(dataScheduler);
	}

	/**
	 * addScheduler puts the specified scheduler on the active list.
	 */
	
	static void addScheduler(DataScheduler dataScheduler)
	{
		// Package-private, so only code in this package registers jobs. toString runs outside the
		// lock.
		lastAddScheduler = setLastString(dataScheduler.toString());
		numSchedulerAdd++;
		synchronized(activeSchedulers)
		{
		activeSchedulers.add(dataScheduler);
		}

	}
	
	/**
	 * deleteScheduler removes the specified active scheduler.
	 */
	
	static void deleteScheduler(DataScheduler dataScheduler)
	{
		lastDeleteScheduler = setLastString(dataScheduler.toString());
		numSchedulerDelete++;
		synchronized(activeSchedulers)
		{
		// remove uses equals and drops the first match. Removing a scheduler that is not on the
		// list changes nothing but is still counted.
		activeSchedulers.remove(dataScheduler);
		}
	}

	/**
	 * dumpActiveSchedulers dumps the active schedulers to stdout.
	 */
	
	public static void dumpActiveSchedulers()
		{
		// Printed while holding the lock, so the listing is consistent but blocks adds and removes
		// until it ends.
		synchronized(activeSchedulers)
			{
			for(Iterator<DataScheduler> iterator = activeSchedulers.iterator(); iterator.hasNext(); )
				{
				DataScheduler scheduler = iterator.next();
				System.out.println("dumpActiveSchedulers " + scheduler + ", " + scheduler.getUser());
				}
			}
		}

    /**
     * update pings the connected users on each userPingWake event.
     * If the ping fails then the user is assumed to have gone away
     * without properly disconnecting and is disconnected.
     */

    public void update(DataEvent unusedEvent, DataEvent dataEvent)
        {
		// Both events' toString are called first. Only the userPingWake event starts the ping
		// sweep, and any other event is just recorded.
		lastUpdate = setLastString(unusedEvent.toString()+","+dataEvent.toString());
        	if (unusedEvent == userPingWake)
	            {
		    DaqUserInterface daqUser;
		    
		    numPingWake++;
		    
		    // User tracking
		    
		    LinkedList<DaqUserInterface> copy= new LinkedList<DaqUserInterface>(activeUsers);
		    // The loop walks a copy of activeUsers, so disconnectUser can remove entries from the
		    // real list during the sweep.
		    for (Iterator<DaqUserInterface> iterator = copy.iterator(); iterator.hasNext(); )
        	        {
        	        daqUser = iterator.next();	
        	        try{
                	    // tardy holds the start time. A ping over 1000 ms is printed, and the
                	    // slowest ping so far is kept, so a 1500 ms ping after a 900 ms record is
                	    // printed and becomes the new record.
                	    long tardy = System.currentTimeMillis();
			    // A ping returning false disconnects the user directly. If that disconnect throws,
			    // the generic catch below counts it as a ping exception.
			    if (!daqUser.ping())
				{
				numPingNotOk++;
				if(classBugs)System.out.println("DataAcquistionSupport, ping not ok, " + daqUser);
				disconnectUser(daqUser);
				}
			    else
				{
				numPingOk++;
				if (classBugs)System.out.println("DataAcquistionSupport, ping ok, " + connectedUsers.get(daqUser).toString()); 
				if ((System.currentTimeMillis() - tardy) > 1000)	
				    {
                		    System.out.println("Tardy user.ping(): " + connectedUsers.get(daqUser).toString() + ", " + (System.currentTimeMillis() - tardy) + " milliseconds");
				    } 
                            	if ((System.currentTimeMillis() - tardy) > longestPing)
                                {
                                longestPing = System.currentTimeMillis() - tardy;
                                longestPingWho = connectedUsers.get(daqUser).toString()+" at "+new Date().toString();
                                }
				}
                	    }
			catch (NoSuchObjectException ex)
			    {
			    // A missing remote object or an unreachable host disconnects the user, and any
			    // failure of that disconnect is ignored. These RemoteException subclasses have to
			    // be caught before the generic Exception clause.
			    numPingNoSuchObject++;
			    if (classBugs)System.out.println(
				"DataAcquisitionSupport, deleting no such user");
			    try
				{
				if (classBugs)System.out.println("calling disconnectUser");
				disconnectUser(daqUser);
				}
			    catch (Exception dex)
				{
				if (classBugs)System.out.println("DataAcquisitionSupport userPing disconnectUser " + dex);				
				}
			    }
			catch (ConnectException ex)
			    {
			    numPingUnreachable++;
			    if (classBugs)System.out.println(
				"DataAcquisitionSupport, deleting unreachable user");
			    try
				{
				if (classBugs)System.out.println("calling disconnectUser");
				disconnectUser(daqUser);
				}
			    catch (Exception dex)
				{
				if (classBugs)System.out.println("DataAcquisitionSupport userPing disconnectUser " + dex);				
				}
			    }               			
                	catch (ConnectIOException ex)
                            {
                            numPingUnreachable++;
                            if (classBugs)System.out.println("DataAcquisitionSupport, deleting unreachable user");
                            try
                                {
                                if (classBugs)System.out.println("calling disconnectUser");
                                disconnectUser(daqUser);
                                }
                            catch (Exception dex)
                                {
                                if (classBugs)System.out.println("DataAcquisitionSupport userPing disconnectUser " + dex);                              
                                }
                            }
			catch (Exception ex)
			    {
			    // Other failures are only counted and printed. The user stays connected and is
			    // pinged again on the next wake.
			    numPingException++;
			    System.out.println("DataAcquisitionSupport, userPing error: " + ex);
			    ex.printStackTrace();
			    }
            		}
	            }        
		}
		
	/**
	 * notifyClientsNotifyDeviceDatabaseListChange instructs the engine to call all
	 * active clients at their deviceDatabaseListChange() methods to tell them
	 * that one or more device lists have changed.
	 * @param changes the database change records.
	 */

	public static void notifyClientsNotifyDeviceDatabaseListChange(Dbnews.Info[] changes)
            {
            DaqUserInterface daqUser;
		
	    numNotifyDBNewsClientsEntry++;
	    
	    // Raised once per call, before the loop, so every client in this round is asked with the
	    // same number.
	    lastDbNotifyDeviceListChangeEngineId++;
	    
	    if(classBugs) System.out.println("DataAcquisitionSuport, numNotifyDBNewsClientsEntry: " + numNotifyDBNewsClientsEntry); 
	    
	    // A copy is walked, so users can connect or disconnect while remote calls are in progress.
	    LinkedList<DaqUserInterface> copy= new LinkedList<DaqUserInterface>(activeUsers);
	    long tardy = System.currentTimeMillis();
	    for (Iterator<DaqUserInterface> iterator = copy.iterator(); iterator.hasNext(); )
		        {
                try{
			    daqUser = iterator.next();	
			    numNotifyDBNewsClientsCheck++;
			    // Clients that answer false are skipped and counted only under Check.
			    if (!daqUser.needsClientDbNotify(lastDbNotifyDeviceListChangeEngineId))
				{
				continue;
				}
			    numNotifyDBNewsClientsTry++;
      		    daqUser.deviceDatabaseListChange(changes);
      		    numNotifyDBNewsClientsDelivery++;
		       }
		catch (NoSuchObjectException ex)
	            {
	            // A failure with one client is counted and printed, and the loop moves on to the
	            // next client. No one is disconnected here.
	            if (classBugs) System.out.println("DataAcquisitionSuport, numNotifyDBNewsClientsEntry: " + numNotifyDBNewsClientsEntry + ", " + ex);
		    numNotifyDBNewsClientsException++;
	            ex.printStackTrace();
	            }               	
    	    catch (ConnectException ex)
                {
                if (classBugs) System.out.println("DataAcquisitionSuport, numNotifyDBNewsClientsEntry: " + numNotifyDBNewsClientsEntry + ", " + ex);
		numNotifyDBNewsClientsException++;
                ex.printStackTrace();
                }     
    	    catch (ConnectIOException ex)
                {
                if (classBugs) System.out.println("DataAcquisitionSuport, numNotifyDBNewsClientsEntry: " + numNotifyDBNewsClientsEntry + ", " + ex);
		numNotifyDBNewsClientsException++;
                ex.printStackTrace();
                }     
	    catch (Exception ex)
	        {
	        if (classBugs) System.out.println("DataAcquisitionSuport, numNotifyDBNewsClientsEntry: " + numNotifyDBNewsClientsEntry + ", " + ex);
		numNotifyDBNewsClientsException++;
	        ex.printStackTrace();
	        }
		}
	    // The elapsed time covers the whole round, including every remote call.
	    if (classBugs) System.out.println("DataAcquisitionSuport, numNotifyDBNewsClientsEntry: " + numNotifyDBNewsClientsEntry + ", in: " +
		(System.currentTimeMillis() - tardy) + " millis");
	    }
	        
	/**
	 * toString returns the class name.
	 */

	public String toString()
	{
	return("DataAcquisitionSupport");
	}
	
	/**
	 * dumpPools returns a summary of the users and jobs being managed
	 * by the engine.
	 *
	 * The fifth flag (fl) adds the user and job listings, the sixth flag (dq)
	 * adds job statistics and the statistics report; the other flags are unused.
	 *
	 * @return a string report.
	 */

	public static String dumpPools(boolean gc, boolean ml, boolean ks,			
		boolean gpj, boolean fl, boolean dq, boolean rq, boolean me)
		{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("DataAcquisitionSupport[entries][stats]\r\n");
		buffer.append("\t" + activeUsers.size() + " users and " + activeSchedulers.size() + " jobs.");
		
		if (fl)
			{
			buffer.append(listUsersEngine());
			// fl also serves as the detailed flag, so a user listing always comes with full job
			// descriptions, and dq adds each job's statistics.
			buffer.append(listSchedulersEngine(fl, dq));
			}

                if (dq)
		    {
		    buffer.append(reportStatistics());
		    }

		buffer.append("\r\n");
		
		return(buffer.toString());
		} 

	/**
	 * reportStatistics provides some details on data aquisition.
	 */
	
	public static String reportStatistics()
		{
		// Zero counters and null strings are left out. This call counts itself first, so an idle
		// engine shows only the header and numReportStatistics.
		numReportStatistics++;
		StringBuffer buffer = new StringBuffer();

		buffer.append("\r\nDataAcquisitionSupport statistics:");
		
		if (numSchedulerAdd != 0)				buffer.append("\r\n\tnumSchedulerAdd: " + numSchedulerAdd);
		if (numCancel != 0)					buffer.append("\r\n\tnumCancel: " + numCancel);
		if (numNullSchedulerCancel != 0)			buffer.append("\r\n\tnumNullSchedulerCancel: " + numNullSchedulerCancel);
		if (numCancelException != 0)				buffer.append("\r\n\tnumCancelException: " + numCancelException);
		if (numConnectUser != 0)				buffer.append("\r\n\tnumConnectUser: " + numConnectUser);
		if (numDuplicateConnectUser != 0)			buffer.append("\r\n\tnumDuplicateConnectUser: " + numDuplicateConnectUser); 
		if (numConnectUserShutdown != 0)			buffer.append("\r\n\tnumConnectUserShutdown: " + numConnectUserShutdown); 
		if (numSchedulerDelete != 0)				buffer.append("\r\n\tnumSchedulerDelete: " + numSchedulerDelete); 
		if (numDisconnectUser != 0)				buffer.append("\r\n\tnumDisconnectUser: " + numDisconnectUser);
		if (numDisconnectUserRemove != 0)			buffer.append("\r\n\tnumDisconnectUserRemove: "+ numDisconnectUserRemove);
		if (numDisconnectUserScheduler != 0)			buffer.append("\r\n\tnumDisconnectUserScheduler: "+ numDisconnectUserScheduler);
		if (numClearPoolStatistics != 0)			buffer.append("\r\n\tnumClearPoolStatistics: "+ numClearPoolStatistics);
		if (numPlotClassCode != 0)				buffer.append("\r\n\tnumPlotClassCode: "+ numPlotClassCode);
		if (numPlotClassCodeException != 0)			buffer.append("\r\n\tnumPlotClassCodeException: "+ numPlotClassCodeException);
		if (numListStatistics != 0)				buffer.append("\r\n\tnumListStatistics: "+ numListStatistics);
		if (numSetBugs != 0)					buffer.append("\r\n\tnumSetBugs: "+ numSetBugs);
		if (numIsBugs != 0)					buffer.append("\r\n\tnumIsBugs: "+ numIsBugs);
		if (numInitiate != 0)					buffer.append("\r\n\tnumInitiate: "+ numInitiate);
		if (numInitiateItemBugs != 0)				buffer.append("\r\n\tnumInitiateItemBugs: "+ numInitiateItemBugs);
		if (numFindSchedulerSuccess != 0)			buffer.append("\r\n\tnumFindSchedulerSuccess: "+ numFindSchedulerSuccess);
		if (numFindSchedulerNull != 0)				buffer.append("\r\n\tnumFindSchedulerNull: "+ numFindSchedulerNull);
		if (numFindSchedulerCompletion != 0)			buffer.append("\r\n\tnumFindSchedulerCompletion: "+ numFindSchedulerCompletion);
		if (numSchedulerCompletion != 0)				buffer.append("\r\n\tnumSchedulerCompletion: "+ numSchedulerCompletion);
		if (numPingWake != 0)					buffer.append("\r\n\tnumPingWake: "+ numPingWake);
		if (numPingOk != 0)					buffer.append("\r\n\tnumPingOk: "+ numPingOk);
		if (numPingNotOk != 0)					buffer.append("\r\n\tnumPingNotOk: "+ numPingNotOk);
		if (numPingUnreachable != 0)				buffer.append("\r\n\tnumPingUnreachable: "+ numPingUnreachable);
		if (numPingNoSuchObject != 0)				buffer.append("\r\n\tnumPingNoSuchObject: "+ numPingNoSuchObject);
		if (numPingException != 0)				buffer.append("\r\n\tnumPingException: "+ numPingException);
		if (longestPing != 0)					buffer.append("\r\n\tlongestPing: "+ longestPing);
                if (longestPingWho != null)				buffer.append("\r\n\tlongestPingWho: "+ longestPingWho);
		if (numWhoIs != 0)					buffer.append("\r\n\tnumWhoIs: "+ numWhoIs);
		if (numWhoIsUnreachable != 0)				buffer.append("\r\n\tnumWhoIsUnreachable: "+ numWhoIsUnreachable);
		if (numWhoIsException != 0)				buffer.append("\r\n\tnumWhoIsException: "+ numWhoIsException);
		if (numInitiateReport != 0)				buffer.append("\r\n\tnumInitiateReport: "+ numInitiateReport);
		if (numInitiateSnap != 0)				buffer.append("\r\n\tnumInitiateSnap: "+ numInitiateSnap);
		if (numInitiateFTP != 0)				buffer.append("\r\n\tnumInitiateFTP: "+ numInitiateFTP);
		if (numInitiateEvent != 0)				buffer.append("\r\n\tnumInitiateEvent: "+ numInitiateEvent);
		if (numInitiateUserSetting != 0)			buffer.append("\r\n\tnumInitiateUserSetting: "+ numInitiateUserSetting);
		if (numInitiateFromUserSetting != 0)			buffer.append("\r\n\tnumInitiateFromUserSetting: "+ numInitiateFromUserSetting);
		if (numInitiateFromTestSetting != 0)			buffer.append("\r\n\tnumInitiateFromTestSetting: "+ numInitiateFromTestSetting);
		if (numInitiateFromModelSetting != 0)			buffer.append("\r\n\tnumInitiateFromModelSetting: "+ numInitiateFromModelSetting);
		if (numInitiateFromAcceleratorSetting != 0)		buffer.append("\r\n\tnumInitiateFromAcceleratorSetting: "+ numInitiateFromAcceleratorSetting);
		if (numInitiateFromSavedDataSetting != 0)		buffer.append("\r\n\tnumInitiateFromSavedDataSetting: "+ numInitiateFromSavedDataSetting);
		if (numInitiateFromDownloadSetting != 0)		buffer.append("\r\n\tnumInitiateFromDownloadSetting: "+ numInitiateFromDownloadSetting);
		if (numInitiateSavedData != 0)				buffer.append("\r\n\tnumInitiateSavedData: "+ numInitiateSavedData);
		if (numInitiateCompare != 0)				buffer.append("\r\n\tnumInitiateCompare: "+ numInitiateCompare);
		if (numInitiateDownloadSource != 0)			buffer.append("\r\n\tnumInitiateDownloadSource: "+ numInitiateDownloadSource);
		if (numInitiateDatalogger != 0)				buffer.append("\r\n\tnumInitiateDatalogger: "+ numInitiateDatalogger);	
		if (numInitiateAccelerator != 0)			buffer.append("\r\n\tnumInitiateAccelerator: "+ numInitiateAccelerator);
		if (numInitiateModel != 0)				buffer.append("\r\n\tnumInitiateModel: "+ numInitiateModel);
		if (numInitiateDispositionNotImplemented != 0)		buffer.append("\r\n\tnumInitiateDispositionNotImplemented: "+ numInitiateDispositionNotImplemented);	
		if (numInitiateDispositionInvalid != 0)			buffer.append("\r\n\tnumInitiateDispositionInvalid: "+ numInitiateDispositionInvalid);
		if (numInitiateSetDisposition != 0)			buffer.append("\r\n\tnumInitiateSetDisposition: "+ numInitiateSetDisposition);
		if (numInitiateDispositionSavedData != 0)		buffer.append("\r\n\tnumInitiateDispositionSavedData: "+ numInitiateDispositionSavedData); 	
		if (numInitiateDispositionUnknown != 0)			buffer.append("\r\n\tnumInitiateDispositionUnknown: "+ numInitiateDispositionUnknown);
		if (numInitiateEventInvalid != 0)			buffer.append("\r\n\tnumInitiateEventInvalid: "+ numInitiateEventInvalid);	
		if (numInitiateEventUnknown != 0)			buffer.append("\r\n\tnumIemploySecuritynitiateEventUnknown: "+ numInitiateEventUnknown);
		if (numInitiateEventNotOnce != 0)			buffer.append("\r\n\tnumInitiateEventNotOnce: "+ numInitiateEventNotOnce);
		if (numInitiateItemInvalid != 0)			buffer.append("\r\n\tnumInitiateItemInvalid: "+ numInitiateItemInvalid);	
		if (numInitiateItemUnknown != 0)			buffer.append("\r\n\tnumInitiateItemUnknown: "+ numInitiateItemUnknown);
		if (numInitiateSourceNotImplemented != 0)		buffer.append("\r\n\tnumInitiateSourceNotImplemented: "+ numInitiateSourceNotImplemented);	
		if (numInitiateSourceUnknown != 0)			buffer.append("\r\n\tnumInitiateSourceUnknown: "+ numInitiateSourceUnknown);
		if (numNotTestConfiguration != 0)			buffer.append("\r\n\tnumNotTestConfiguration: "+ numNotTestConfiguration);
		if (numJobExists != 0)					buffer.append("\r\n\tnumJobExists: "+ numJobExists);
		if (numJobExistsTrue != 0)				buffer.append("\r\n\tnumJobExistsTrue: "+ numJobExistsTrue);	
		if (numListPools != 0)					buffer.append("\r\n\tnumListPools: "+ numListPools);
		if (numListPoolsException != 0)				buffer.append("\r\n\tnumListPoolsException: "+ numListPoolsException);	
		if (numListSchedulers != 0)				buffer.append("\r\n\tnumListSchedulers: "+ numListSchedulers);
		if (numListUsers != 0)					buffer.append("\r\n\tnumListUsers: "+ numListUsers);
		if (numPing != 0)					buffer.append("\r\n\tnumPing: "+ numPing);
		if (numDebugClient != 0)				buffer.append("\r\n\tnumDebugClient: "+ numDebugClient);			
		if (numNotifyDBNewsClientsEntry != 0)					buffer.append("\r\n\tnumNotifyDBNewsClientsEntry: "+ numNotifyDBNewsClientsEntry);
		if (numNotifyDBNewsClientsCheck != 0)					buffer.append("\r\n\tnumNotifyDBNewsClientsCheck: "+ numNotifyDBNewsClientsCheck);
		if (numNotifyDBNewsClientsTry != 0)					buffer.append("\r\n\tnumNotifyDBNewsClientsTry: "+ numNotifyDBNewsClientsTry);
		if (numNotifyDBNewsClientsDelivery != 0)				buffer.append("\r\n\tnumNotifyDBNewsClientsDelivery: "+ numNotifyDBNewsClientsDelivery);
		if (numNotifyDBNewsClientsException != 0)				buffer.append("\r\n\tnumNotifyDBNewsClientsException: "+ numNotifyDBNewsClientsException);
		if (numClearCache != 0)				    buffer.append("\r\n\tnumClearCache: "+ numClearCache);
		if (numReportStatistics != 0)				    buffer.append("\r\n\tnumReportStatistics: "+ numReportStatistics);
		
		// Each last string already begins with its timestamp and is followed by the field name,
		// which makes the most recent activity easy to scan.
		if (lastConnectUser != null)			    	buffer.append("\r\n\t" + lastConnectUser + ", lastConnectUser");
		if (lastWhoIs != null)				    	buffer.append("\r\n\t" + lastWhoIs + ", lastWhoIs");	
		if (lastFileEnginePools != null)			buffer.append("\r\n\t" + lastFileEnginePools + ", lastFileEnginePools");	
		if (lastListSchedulers != null)				buffer.append("\r\n\t" + lastListSchedulers + ", lastListSchedulers");	
		if (lastGetStatisticsReport != null)			buffer.append("\r\n\t" + lastGetStatisticsReport + ", lastGetStatisticsReport");
		if (lastPoolDump != null)			    	buffer.append("\r\n\t" + lastPoolDump + ", lastPoolDump");
		if (lastSetBugs != null)			    	buffer.append("\r\n\t" + lastSetBugs + ", lastSetBugs");	
		if (lastIsBugs != null)				    	buffer.append("\r\n\t" + lastIsBugs + ", lastIsBugs");	
		if (lastDisconnectUser != null)				buffer.append("\r\n\t" + lastDisconnectUser + ", lastDisconnectUser");
		if (lastGetPrivileges != null)				buffer.append("\r\n\t" + lastGetPrivileges + ", lastGetPrivileges");
		if (lastEstablishResponsibility != null)		buffer.append("\r\n\t" + lastEstablishResponsibility + ", lastEstablishResponsibility");
		if (lastInitiateDataCollection != null)			buffer.append("\r\n\t" + lastInitiateDataCollection + ", lastInitiateDataCollection");
		if (lastInitiateDataCollectionJob != null)		buffer.append("\r\n\t" + lastInitiateDataCollectionJob + ", lastInitiateDataCollectionJob");
		if (lastInitiateEngineDataCollectionJob != null)	buffer.append("\r\n\t" + lastInitiateEngineDataCollectionJob + ", lastInitiateEngineDataCollectionJob");
		if (lastJobExists != null)			    	buffer.append("\r\n\t" + lastJobExists + ", lastJobExists");
		if (lastCancelDataCollection != null)			buffer.append("\r\n\t" + lastCancelDataCollection + ", lastCancelDataCollection");	
		if (lastCancelEngineDataCollection != null)		buffer.append("\r\n\t" + lastCancelEngineDataCollection + ", lastCancelEngineDataCollection");	
		if (lastGetPlotClassCodeEngine != null)			buffer.append("\r\n\t" + lastGetPlotClassCodeEngine + ", lastGetPlotClassCodeEngine");
		if (lastGetPlotClassCode != null)			buffer.append("\r\n\t" + lastGetPlotClassCode + ", lastGetPlotClassCode");
		if (lastClearPoolStatistics != null)			buffer.append("\r\n\t" + lastClearPoolStatistics + ", lastClearPoolStatistics");
		if (lastFindScheduler != null)				buffer.append("\r\n\t" + lastFindScheduler + ", lastFindScheduler");
		if (lastSchedulerCompletion != null)			buffer.append("\r\n\t" + lastSchedulerCompletion + ", lastSchedulerCompletion");
		if (lastAddScheduler != null)			    	buffer.append("\r\n\t" + lastAddScheduler + ", lastAddScheduler");
		if (lastDeleteScheduler != null)			buffer.append("\r\n\t" + lastDeleteScheduler + ", lastDeleteScheduler");
		if (lastUpdate != null)			    		buffer.append("\r\n\t" + lastUpdate + ", lastUpdate");
		if (lastClearCache != null)                             buffer.append("\r\n\t" + lastClearCache + ", lastClearCache");
		if (lastDebugClient != null)                             buffer.append("\r\n\t" + lastDebugClient + ", lastDebugClient");

		if (lastClearedStatistics != null)				buffer.append("\r\n\tlastClearedStatistics: "+ lastClearedStatistics);
		
		buffer.append("\r\n");
		return(buffer.toString());
		}
		
    /**
     * clearStatistics is used to reset this debugging facility.
     */

    public static void clearStatistics()
            {
	    // The reset time is recorded first. Counters and last strings are set back, while the user
	    // and job lists and the ping timer are left untouched.
	    lastClearedStatistics = new Date();
	    
	    numSchedulerAdd = 0;
	    numCancel = 0;
	    numNullSchedulerCancel = 0;
	    numCancelException = 0;
	    numConnectUser = 0;
	    numDuplicateConnectUser = 0;
	    numConnectUserShutdown = 0;
	    numSchedulerDelete = 0;
	    numDisconnectUser = 0;
	    numDisconnectUserRemove = 0;
	    numDisconnectUserScheduler = 0;
	    numClearPoolStatistics = 0;
	    numPlotClassCode = 0;
	    numPlotClassCodeException = 0;
	    numListStatistics = 0;
	    numSetBugs = 0;
	    numIsBugs = 0;
	    numInitiate = 0;
	    numInitiateItemBugs = 0;
	    numFindSchedulerSuccess = 0;
	    numFindSchedulerNull = 0;
	    numFindSchedulerCompletion = 0;
            numSchedulerCompletion = 0;
	    numPingWake = 0;
	    numPingOk = 0;
	    numPingUnreachable = 0;
	    numPingNoSuchObject = 0;
	    numPingException = 0;
            longestPing = 0;
            longestPingWho = null;
	    numWhoIs = 0;
	    numWhoIsUnreachable = 0;
	    numWhoIsException = 0;
	    numInitiateReport = 0;
	    numInitiateSnap = 0;
	    numInitiateFTP = 0;
	    numInitiateEvent = 0;
	    numInitiateUserSetting = 0;
	    numInitiateFromUserSetting = 0;
	    numInitiateFromTestSetting = 0;
	    numInitiateFromModelSetting = 0;
	    numInitiateFromAcceleratorSetting = 0;
	    numInitiateFromSavedDataSetting = 0;
	    numInitiateFromDownloadSetting = 0;
	    numInitiateSavedData = 0;
	    numInitiateCompare = 0;
	    numInitiateDownloadSource = 0;
	    numInitiateDatalogger = 0;
	    numInitiateAccelerator = 0;
	    numInitiateModel = 0;
	    numInitiateDispositionNotImplemented = 0;
	    numInitiateDispositionInvalid = 0;
	    numInitiateSetDisposition = 0;
	    numInitiateDispositionSavedData = 0;
	    numInitiateDispositionUnknown = 0;
	    numInitiateEventInvalid = 0;
	    numInitiateEventUnknown = 0;
	    numInitiateEventNotOnce = 0;
	    numInitiateItemInvalid = 0;
	    numInitiateItemUnknown = 0;
	    numInitiateSourceNotImplemented = 0;
	    numInitiateSourceUnknown = 0;
	    numNotTestConfiguration = 0;
	    numJobExists = 0;
	    numJobExistsTrue = 0;
	    numListPools = 0;
	    numListPoolsException = 0;
	    numListSchedulers = 0;
	    numListUsers = 0;
	    numPing = 0;
	    numDebugClient = 0;
	    numNotifyDBNewsClientsEntry = 0;
	    numNotifyDBNewsClientsCheck = 0;
	    numNotifyDBNewsClientsTry = 0;
	    numNotifyDBNewsClientsDelivery = 0;
	    numNotifyDBNewsClientsException = 0;
	    numClearCache = 0;
	    numReportStatistics = 0;
	    lastConnectUser = null;
	    lastWhoIs = null;
	    lastFileEnginePools = null;
	    lastListSchedulers = null;
	    lastGetStatisticsReport = null;
	    lastPoolDump = null;
	    lastSetBugs = null;
	    lastIsBugs = null;
	    lastDisconnectUser = null;
	    lastGetPrivileges = null;
	    lastEstablishResponsibility = null;
	    lastInitiateDataCollection = null;
	    lastInitiateDataCollectionJob = null;
	    lastInitiateEngineDataCollectionJob = null;
	    lastJobExists = null;
	    lastCancelDataCollection = null;
	    lastCancelEngineDataCollection = null;
	    lastGetPlotClassCodeEngine = null;
	    lastGetPlotClassCode = null;
	    lastClearPoolStatistics = null;
	    lastFindScheduler = null;
	    lastSchedulerCompletion = null;
	    lastAddScheduler = null;
	    lastDeleteScheduler = null;
	    lastUpdate = null;
	    lastClearCache = null;
	    lastDebugClient = null;	    
            }
    
    /**
     * Set only by establishSecurity. initiateEngineDataCollection writes setting refusals to it.
     */
    private static transient Logger logger;
	
    /**
     * establishSecurity enables full security on this service and sets up
     * the logger from loggingAcquire.properties.
     */
    public static void establishSecurity()
	    {
      	// The security flag is set even when the logger setup below fails.
      	employSecurity = true;
      	
      	try
      	    {
      		// Repeat calls skip setup once the logger exists, so handlers are attached only once
      		// per JVM.
      		if (logger == null)
      	        {	    		
      			// Properties are loaded from the resource next to DaqUser. A missing resource or
      			// handler class is only printed, which can leave the logger null or with fewer
      			// handlers.
      			URL url = DaqUser.class.getResource("loggingAcquire.properties");
				Properties props = new Properties();
				InputStream propStream = url.openStream();
				props.load(propStream);
				propStream.close();
				String handlers=props.getProperty("handlers");
				logger = Logger.getLogger("gov.velvetro.controls.daq.acquire");
				// The handlers property is split on commas and spaces. Each token is loaded as a
				// Handler class, built with its no-argument constructor and attached.
				StringTokenizer toks = new StringTokenizer(handlers,", ",false);
				while (toks.hasMoreTokens()) 
					{
					String hname=toks.nextToken();
					Handler hand = (Handler)DaqUser.class.getClassLoader().loadClass(hname).newInstance();
					logger.addHandler(hand);
					}
				
 				
				// Level ALL lets every record pass the logger itself, though each handler may
				// still filter by its own level.
				logger.setLevel(Level.ALL);
				
				logger.info("engine start "+InetAddress.getLocalHost());
    	    	}
      	    }
      	catch (Exception ex)
      		{
      		ex.printStackTrace();
      		}
	   }

    /**
     * @return the classBugs
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * @param classBugs the classBugs to set
     */
    public static void setClassBugs(boolean classBugs) {
        DataAcquisitionSupport.classBugs = classBugs;
    }
    
	/**
	 * @param privBugs the privBugs to set
	 */
	public static void setPrivBugs(boolean privBugs) {
	    DataAcquisitionSupport.privBugs = privBugs;
	}
	
	

	/**
	 * The key is the node name followed directly by the console user, the same concatenation
	 * connectUser uses. The result is null when no user under that key is cached.
	 */
	public DaqWho getDaqWho(String nodeName, String consoleUser)throws AcnetException,RemoteException{
		Object obj = nodeAccountPrivileges.get(nodeName + consoleUser);
		if(obj==null)
		 return null;
		return (DaqWho)obj;
	}
	
		
	/**
	 * This Call is needed to unlock the server before giving status to the OAC's (see SettingState ; LockedState)
	 * */
	private static int numModifySettingsState = 0;
	/**
	 * Entry point for lock or unlock requests. It finds the cached DaqWho by node and account,
	 * fills in a service privilege when the client sent none, and hands over to changeServerState.
	 */
	public SettingsState modifySettingsState(SettingsState request,
			DaqWho userWho, Privileges clientServicePrivileges,
			DaqUserInterface daqUser) throws RemoteException ,SettingsStateException
	{
		++numModifySettingsState;
		
		SettingsState resultState = null;
		
		pt("---- modify "+numModifySettingsState + " is unlocked = " + isServerUnlocked(daqUser) +" ; asking unlock " + request.isSettingsAllowed());
		
		String nodeName = userWho.getNodeName();
		String consoleUser = userWho.getAccountName();
		
		// null is returned, not thrown, when the user is not cached, for example after
		// disconnectUser removed the key.
		DaqWho daqWho =
				nodeAccountPrivileges.get(nodeName + consoleUser);

		//if null -> the user is not in DAE or he is disconnected
		if(daqWho == null)
			return null;
		
		Privileges serverNodePrivs = daqWho.getNodePrivileges();
		Privileges serverAccountPrivs = daqWho.getAccountPrivileges();
		
		
		try {
			
		// The substitute service privilege copies the account's class mask and permissions, so the
		// class comparison in changeServerState sees matching masks for this side.
		if (clientServicePrivileges==null){
				clientServicePrivileges = Privileges.getBlankServicePrivilege();
				clientServicePrivileges.setClassMask(serverAccountPrivs.getClassMask());
				clientServicePrivileges.setPermissions(serverAccountPrivs.getPermissions());
				}
		
		
		resultState = changeServerState(request,
				              serverNodePrivs, 
				              serverAccountPrivs,
				              clientServicePrivileges,
				              daqWho,
				              daqUser);
		}catch(SettingsStateException ssx) {
			throw ssx;
		}
		
	
		return resultState;
	}
/**
 * 
 * use this method to return current unlock state.
 * if state is pending, change properties value of 
 * state and pass to end users
 * */
	
	private SettingsState changeServerState(SettingsState request,
			Privileges serverNodePrivs, Privileges serverAccountPrivs,
			Privileges clientServicePrivs, DaqWho serverUserWho, 
			DaqUserInterface daqUser)
	    	throws SettingsStateException
	{
		// A request that does not ask for settings is a lock. Any pending timer is cancelled and
		// lockServer notifies the user. A locked entry is stored only for users whose three
		// privileges are all unlocked by default, so isServerUnlocked then reports them locked
		// rather than their default.
		if (!request.isSettingsAllowed()) {

			Object[] key = serverStatus.remove(daqUser);

			SettingsState currentState = new SettingsState(false, new Date());

			if (key != null) {
				((Timer) key[0]).cancel();
			}

			lockServer(request, 
					serverNodePrivs, 
					serverAccountPrivs,
					clientServicePrivs, 
					serverUserWho, 
					daqUser);

			// Record the locked state only for users that are unlocked by default.
			if (serverNodePrivs != null
					&& serverNodePrivs.isDefaultUnlocked()
					&& serverAccountPrivs != null
					&& serverAccountPrivs.isDefaultUnlocked()
					&& clientServicePrivs != null
					&& clientServicePrivs.isDefaultUnlocked()) {
				serverStatus.put(daqUser, 
						 new Object[] {new Timer(), currentState});
			}
			
			
			return (currentState);
		}
		else
		{
			boolean isSettingDomain;
			if (isNewSecurity)
				isSettingDomain = DaqSecurityAdapter.isBelongSettingDomain(daqUser);
			else
				isSettingDomain = PrivilegeFactory.isBelongSettingDomain(daqUser);
				
			
			pt("\t\t das isSettingDomain = " + isSettingDomain);

			// An unlock is refused when the setting domain check fails, or when not all three
			// privileges allow unlock and none is unlocked by default. For example, if the service
			// does not allow unlock but the account is unlocked by default, the request proceeds.
			if ((!(serverNodePrivs.isAllowUnlock()
							&& serverAccountPrivs.isAllowUnlock()
							&& clientServicePrivs.isAllowUnlock())
							&&
							!(serverNodePrivs.isDefaultUnlocked()
							|| serverAccountPrivs.isDefaultUnlocked()
							|| clientServicePrivs.isDefaultUnlocked()))
					||
							!isSettingDomain )

			{
				// The message lists each reason found, and zero maximum unlock times are reported
				// alongside the other reasons.
				StringBuffer errormsg = new StringBuffer();
				errormsg.append("Unlock fail due to : \n\r");
				if (!serverNodePrivs.isAllowUnlock())
					errormsg
							.append("\tYour Node Privilege is not allow unlock.\n\r");
				if (!serverAccountPrivs.isAllowUnlock())
					errormsg
							.append("\tYour Account Privilege is not allow unlock.\n\r");
				if (!clientServicePrivs.isAllowUnlock())
					errormsg
							.append("\tYour application Service Privilege is not allow unlock.\n\r");
				if (serverNodePrivs.getUnlockTime() == 0)
					errormsg
							.append("\tNode Privilege Max Unlock Time is 0.\n\r");
				if (serverAccountPrivs.getUnlockTime() == 0)
					errormsg
							.append("\tAccount Privilege Max Unlock Time is 0.\n\r");
				if (clientServicePrivs.getUnlockTime() == 0)
					errormsg
							.append("\tService Privilege Max Unlock Time is 0.\n\r");
				
				if(!isSettingDomain)
					errormsg
					.append("\tUser node is not in setting domain.\n\r");

				throw new SettingsStateException(errormsg.toString(),
								request);
			}
			
			else {
				// A pending request with an effective time of 0 is refused.
				if(request.isPending() && request.getEffectiveTime() == 0)
					throw new SettingsStateException(
							"Request unlock effective time = 0"
							, request);
				// A service privilege with entity id 0 takes the account's class mask before the
				// class comparison.
				if(clientServicePrivs.getEntityId() ==0)
					clientServicePrivs.setClassMask(serverAccountPrivs.getClassMask());
				
				boolean isPrivSame ;
				if (isNewSecurity)
					isPrivSame = DaqSecurityAdapter.checkPrivilegesClass(serverNodePrivs,serverAccountPrivs,clientServicePrivs);
				else 
					isPrivSame = PrivilegeFactory.checkPrivilegesClass(serverNodePrivs,serverAccountPrivs,clientServicePrivs);
				
				if(!isPrivSame)
				{
	    			// Masks are printed as uppercase hex, so 255 shows as 0xFF.
	    			String key = "node mask = 0x"+ Integer.toHexString(serverNodePrivs.getClassMask()).toUpperCase()
	    			+ ",account mask = 0x"+ Integer.toHexString(serverAccountPrivs.getClassMask()).toUpperCase()
	    			+ ",service mask = 0x"+ Integer.toHexString(clientServicePrivs.getClassMask()).toUpperCase();
	    			
					throw new SettingsStateException(
							"Privileges classes are not match "+key
							, request);
				}
				
				return unlockServer(request, 
							 serverNodePrivs, 
							 serverAccountPrivs,
							 clientServicePrivs,
							 serverUserWho, 
							 daqUser);
			}
		}
	}
	
	
	/**
	 * lockServer is called directly, when recieve lock-req,or 
	 * from a Timer.TimerTask.
	 * 
	 * */
	private void lockServer(final SettingsState oldState,
			final Privileges serverNodePrivs,
			final Privileges serverAccountPrivs,
			final Privileges clientServicePrivs,
			final DaqWho serverUserWho,
			final DaqUserInterface daqUser) {

		if(classBugs) System.out.println("DataAcquisitionSupport, lockServer");
		
		// The flags are cleared before the connection check, so the privileges end up locked even
		// for a user who has already gone.
		serverNodePrivs.setCurrentUnlocked(false);
		serverAccountPrivs.setCurrentUnlocked(false);
		if (clientServicePrivs != null)
			clientServicePrivs.setCurrentUnlocked(false);
	
		// Disconnected users get no notice, because daqUserWho is the record of who is still
		// connected.
		if (daqUserWho.containsKey(daqUser) == false)
		{
			pt("lockserver()--> User is disconnected.");
			return;
		}
		
		// The new state disallows settings and carries the current time, while the old state goes
		// into the event so the client sees both sides of the change.
		final SettingsState currentState =
					  	new SettingsState(false,new Date());

		try {
			if(classBugs) System.out.println("DataAcquisitionSupport, calling serverLockChanged");
			
			daqUser.serverLockChanged( 
					new ServerSettingLockEvent(
											   currentState,
											   oldState,
											   clientServicePrivs,
											   new Date(),
											   false));
		} catch (Exception ex) {
			// A notification failure is only printed, and the lock stays in effect.
			System.out.println("Can't connect user: " + daqUser);
		}

	}
	
	private static transient int numTimerTask = 0;
	/**
	 * A timer task that unlockServer schedules at the unlock expiry. It removes the user's
	 * serverStatus entry, then locks the user through lockServer with the state captured at unlock
	 * time.
	 */
	class LockTask extends TimerTask{
		private 	Privileges serverNodePrivs;
		private Privileges serverAccountPrivs;
		private Privileges clientServicePrivs;
		private DaqWho serverUserWho;
		private int taskId;
		private SettingsState currentStatus;
		private DaqUserInterface daqUser;
		
		public LockTask(final SettingsState currentStatus,
				final Privileges serverNodePrivs,
				final Privileges serverAccountPrivs,
				final Privileges clientServicePrivs,
				final DaqWho serverUserWho,
				int taskId,
				DaqUserInterface daqUser) {
			this.currentStatus = currentStatus;
			this.serverNodePrivs = serverNodePrivs;
			this.serverAccountPrivs = serverAccountPrivs;
			this.clientServicePrivs = clientServicePrivs;
			this.serverUserWho = serverUserWho;
			this.taskId = taskId;
			this.daqUser = daqUser;
		}
		
	public void run() {
		pt("timer "+taskId+" run()");
		if(serverStatus !=null)
		{
			serverStatus.remove(daqUser);
		}
		lockServer(currentStatus, 
					serverNodePrivs, 
					serverAccountPrivs,
					clientServicePrivs,
					serverUserWho,
					daqUser);
	}

	protected void finalize() throws Throwable {
	}
		
	}
	

	
	private SettingsState unlockServer(
			final SettingsState request,
			final Privileges serverNodePrivs,
			final Privileges serverAccountPrivs,
			final Privileges clientServicePrivs, 
			final DaqWho serverUserWho, 
			final DaqUserInterface daqUser){
		// The unlock length is the smallest of the account, node and service limits and the
		// requested effective time. Limits of 30, 60 and 20 with a request of 45 give 20.
		int tUnlock = 0;
		int effectiveTime = request.getEffectiveTime();
		tUnlock = Math.min(serverAccountPrivs.getUnlockTime(),
								serverNodePrivs.getUnlockTime());
		tUnlock = Math.min(tUnlock,clientServicePrivs.getUnlockTime());
		tUnlock = Math.min(tUnlock,effectiveTime);
		
		serverNodePrivs.setCurrentUnlocked(true);
		serverAccountPrivs.setCurrentUnlocked(true);
		clientServicePrivs.setCurrentUnlocked(true);
		
		numTimerTask ++;
		Timer timer = new Timer();
		final SettingsState currentState;
		// An effective time of Integer.MAX_VALUE means no expiry: the state has no end date and no
		// LockTask is scheduled, though a Timer is still created and stored.
		if(request.getEffectiveTime() == Integer.MAX_VALUE)
		{
			currentState =
				new SettingsState(true,null);
		}
		else
		{
			long l = System.currentTimeMillis();
			// The length is multiplied by 60000, so it is in minutes. A value of 20 gives an
			// expiry 1,200,000 ms from now.
			l = l + (60*1000)*tUnlock;
			
			Date cDate = new Date(l);
			
			pt("create timer " + numTimerTask + " date = " + new Date());
			currentState =
				new SettingsState(true,cDate);

			timer.schedule(new LockTask(
					  currentState,
					  serverNodePrivs,
					  serverAccountPrivs,
					  clientServicePrivs,
					  serverUserWho,
					  numTimerTask,
					  daqUser),
					  cDate
					 );
		}
		
		if (serverStatus == null) serverStatus = new Hashtable<DaqUserInterface,Object[]>();
		
		// Storing the new entry returns any previous one, whose timer is cancelled so an older
		// expiry cannot lock the user early.
		Object obj = serverStatus.put(daqUser, 
						 new Object[] {timer, currentState});
		if(obj != null)
		{
			pt("-----cancel old timer");
			((Timer) ((Object[])obj)[0]).cancel();
		}
		
			// A failure to notify is printed only. The unlocked state is still stored and
			// returned.
			try{
				daqUser.serverLockChanged(new ServerSettingLockEvent(
						currentState,
						request,
						clientServicePrivs,
						  new Date(),
						  true));
			} catch (Exception ex) {
				System.out.println("Can't connect user: " + daqUser);
			}

		pt("unlockServer() current state unlocked = "
				+ currentState.isSettingsAllowed());
		return currentState;
	}
	
	/**
	 * For a DaqUser, the entry is found by matching each key's DaqWho on account name (trimmed,
	 * ignoring case), node name (trimmed, exact) and full service name (ignoring case). Other
	 * interfaces are looked up directly.
	 */
	public static boolean isServerUnlocked(DaqUserInterface daqUser)
	{
		Object[] key = null;
		Privileges serverNodePrivs = null;
		Privileges serverAccountPrivs= null;
		Privileges clientServicePrivs = null;
		try{
			if (daqUser instanceof DaqUser) {
				DaqWho who = daqUser.getUserWho();
				Object keyNew = null;
				//Loop over and find the DaqUserInterface that
				//related to the same user (by comparing who)
				//since the DaqUser wrapped inside may not 
				//have the same InetAddress or it may have differnt UID
				Enumeration keys = serverStatus.keys();
				while (keys.hasMoreElements()) {
					DaqUserInterface object = (DaqUserInterface) keys
							.nextElement();

					DaqWho temp = object.getUserWho();


						if (temp.getAccountName().trim().equalsIgnoreCase(
								who.getAccountName().trim())
								&& temp.getNodeName().trim().equals(
										who.getNodeName().trim())
								&& (temp.fullServiceName() != null)
								&& (who.fullServiceName() != null)
								&& temp.fullServiceName().equalsIgnoreCase(
										who.fullServiceName())) {
							keyNew = serverStatus.get(object);
							break;
						}

				}

				key = (Object[]) keyNew;
			}
			else{
				key = serverStatus.get(daqUser);
		}
				
		
		// Privileges are read so a default can be decided when no entry is stored. A missing or
		// zero-id service privilege takes the account's mask and permissions.
		serverNodePrivs = daqUser.getUserWho().getNodePrivileges();
		serverAccountPrivs = daqUser.getUserWho().getAccountPrivileges();
		clientServicePrivs = daqUser.getUserWho().getServicePrivileges();
		if (clientServicePrivs == null || clientServicePrivs.getEntityId() == 0) {
			if (clientServicePrivs == null)
				clientServicePrivs = Privileges.getBlankServicePrivilege();
			clientServicePrivs.setClassMask(serverAccountPrivs
			.getClassMask());
			clientServicePrivs.setPermissions(serverAccountPrivs
			.getPermissions());
		}

		}catch(Exception e){}
			
			// Any lookup failure was swallowed above. With no stored entry, the user is unlocked
			// only if all three privileges are unlocked by default, or if the service privilege
			// alone is and its type is Engine or OAC. Otherwise the stored SettingsState decides.
			if(key ==null)
			{
				if (clientServicePrivs != null) {
					pt("serv isdefault= "
									+ clientServicePrivs.isDefaultUnlocked());
				} else {
					pt("sev is null");
				}
				
				if (serverNodePrivs != null
						&& serverNodePrivs.isDefaultUnlocked()
						&& serverAccountPrivs != null
						&& serverAccountPrivs.isDefaultUnlocked()
						&& clientServicePrivs != null
						&& clientServicePrivs.isDefaultUnlocked()) {
					return true;
				} else if(clientServicePrivs != null
						&&clientServicePrivs.isDefaultUnlocked()
						&& (clientServicePrivs.getPrivilegeType().equals("Engine")
								|| clientServicePrivs.getPrivilegeType().equals("OAC"))) //for engine for default unlocked
						return true;
				else 
					return false;
			}
			else {
				pt("-------- succeed! DSA.isServerUnlocked() contain user,unlock = " 
						+ ((SettingsState)key[1]).isSettingsAllowed());
				return ((SettingsState)key[1]).isSettingsAllowed();
				
			}
	}

	/**
	 * Users missing from daqUserWho get a RemoteException. Without a stored entry, the state is
	 * derived: all three privileges unlocked by default gives allowed with no date, and anything
	 * else gives disallowed stamped with the current time.
	 */
	public SettingsState getCurrentSettingsState(DaqUserInterface user) 
			throws RemoteException
	{
		DaqWho daqWho = (DaqWho)daqUserWho.get(user);
		
		if(daqWho == null) {
			throw new RemoteException("No cached server who existed.");
		}
		Object obj = serverStatus.get(user);
		SettingsState status = null;
		
		if (obj == null) {
			Privileges serverNodePrivs = null;
			Privileges serverAccountPrivs= null;
			Privileges clientServicePrivs = null;
			
			serverAccountPrivs = daqWho.getAccountPrivileges();
			serverNodePrivs = daqWho.getNodePrivileges();
			clientServicePrivs = daqWho.getServicePrivileges();

			boolean isDefaultUnlock = false;
			if (serverAccountPrivs != null
					&& serverAccountPrivs.isDefaultUnlocked()
					&& serverNodePrivs != null
					&& serverNodePrivs.isDefaultUnlocked()
					&& clientServicePrivs != null
					&& clientServicePrivs.isDefaultUnlocked()) {
				isDefaultUnlock = true;
			}

			status = new SettingsState(isDefaultUnlock,isDefaultUnlock ? null : new Date());
		}
		else
		{	
			pt("DSA.getCurrentSettingsState()----get settingStates,unlock = "
					+((SettingsState)((Object[])obj)[1]).isSettingsAllowed());
			status = (SettingsState)((Object[])obj)[1];
		}


		return status;
	}
	
	public HashMap getCachedDaqWho()	
	{
		
		// The result holds the connectedUsers map itself, not a copy, and a fresh table of each
		// user's SettingsState without the timers.
		HashMap result = new HashMap();
		
		Hashtable sStatus = new Hashtable();
		
		// Keys are copied to an array and each value is read again with a null check, so entries
		// removed in the meantime are skipped.
		Object[] keys = serverStatus.keySet().toArray();
		
		for(Object key : keys){
			Object obj =  serverStatus.get(key);
			
			if (obj != null)
				sStatus.put(key,((Object[]) obj)[1]);
		}
		
		result.put("connectedUsers",connectedUsers);
		result.put("serverStatus",sStatus);
		
        return result;
		
	}
	
	/**
	 * who must be the node-plus-account key used by connectUser. After the reload, the old
	 * privilege objects' interface lists are moved onto the new ones, so connected interfaces stay
	 * attached.
	 */
	public void reloadPrivileges(String who)
	{
		pt("reloadPrivileges "+who);
		DaqWho daqWho = nodeAccountPrivileges.get(who);
		Privileges oldAcp =daqWho.accountPrivileges;
		Privileges oldNp = daqWho.nodePrivileges;
		
		if (isNewSecurity) {
			DaqSecurityAdapter.getDefaultPrivileges(daqWho);
		}
		else {
			daqWho.accountPrivileges = 
			PrivilegeFactory.getAccountPrivilege(
					oldAcp.getPerson().getConsoleUserId());
			
			daqWho.nodePrivileges = 
				PrivilegeFactory.getNodePrivilege(
						oldNp.getPerson().getConsoleUserId(),
						oldNp.getUserNode());
		}
		daqWho.accountPrivileges.activeUserInterfaces =
			oldAcp.activeUserInterfaces; 
		daqWho.nodePrivileges.activeUserInterfaces =
			oldNp.activeUserInterfaces;
	}
	/**
	 * if true, use DaqSecurityAdapter instead of PrivilegeFactory.
	 */
	
	private static transient boolean isNewSecurity = true;
	/**
	 * Maps a user interface to a Timer at index 0 and a SettingsState at index 1. The timer is
	 * cancelled whenever the entry is replaced or locked, and the state answers isServerUnlocked
	 * and getCurrentSettingsState.
	 */
	private static transient Hashtable<DaqUserInterface,Object[]> serverStatus = new Hashtable<DaqUserInterface,Object[]>();

	public static void pt(String s)
	{	
		// Trace output for the lock code, printed when either lockBug or classBugs is set.
		if(lockBug||classBugs)System.out.println(s);
	}
	}
