/*
 * Gives a client process its handle on a data acquisition engine reached through RMI. Each DaqUser
 * looks up the engine's registry, registers itself with connectUser, and then starts, stops and
 * cancels DaqJobs, either on the engine or, for local jobs, through DataAcquisitionSupport in this
 * process. The engine calls back into the exported DaqUser to report scheduler setup and
 * completion, post messages, ping, push lock and device-database news, and run static diagnostic
 * methods by reflection. Static state ties all instances together: the connectedUsers registry
 * reused by get(), the default user, the cached engine id, the forced DAE node and the counters
 * printed by reportStatistics(). engineRecovery() watches engine pings, reconnects and resubmits
 * cancels or restarts jobs after an outage, and many engine-facing operations first try to
 * reconnect when serverConnected is false.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.proto.Dbnews;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class defines the user interface to the DataAcquisition library.  Users
 * of the library construct an instance of DaqUser to gain access to
 * data acquisition services.
 *
 * A DaqUser connects through RMI with a data acquisition engine (DAE) and
 * starts, stops and recovers DaqJobs on it.  Once a DaqUser has been obtained,
 * sequences of abstractions, DataSource, DataDisposition, DataItem and
 * DataEvent may be defined and the process of data acquisition can begin.
 */

public class DaqUser implements DaqUserInterface, Serializable, DbServer.Constants {

	/**
	 * When set, the completion and setup callbacks print a message and a stack trace each time
	 * they cannot match a scheduler to a job; nothing in this class changes it from false.
	 */
	static private boolean nullJobBug = false;

	private static final long serialVersionUID = 1L;

 	/**
 	 * Last notification id for which needsClientDbNotify answered yes. It is static, so it is
 	 * shared by every DaqUser in the JVM, and for a given id only the first user asked answers
 	 * true.
 	 */
 	private static transient int lastDbNotifyDeviceListChangeEngineId = 0;
 	/**
 	 * Cleared by the constructor for a user created inside the engine process without a DAE name,
 	 * which makes needsClientDbNotify answer false for that user whatever id it is given.
 	 */
 	private transient boolean needDbNotify = true;

	/**
	 * Diagnostic counters and last-seen strings from here on are bumped without synchronization at
	 * the points in this class that match their names, printed by reportStatistics only when
	 * nonzero or non-null, and zeroed by clearStatistics.
	 */
	private static transient int numNullConstructor = 0;
	private static transient int numNameConstructor = 0;
	private static transient int numNameNodeConstructor = 0;
	private static transient int numNoJobRecovery = 0;
	private static transient int numCancelJobConnect = 0;
	private static transient int numCancelJobConnectFail = 0;
	private static transient int numCancelJobNull = 0;
	private static transient int numCancelJobRemote = 0;
	private static transient int numCancelJobLocal = 0;
	private static transient int numCancelJobFailAcnetException = 0;
	private static transient int numCancelJobFailRemoteException = 0;
	private static transient int numCancelJobSuccess = 0;
	private static transient int numConnectTry = 0;
	private static transient int numConnectFail = 0;
	private static transient int numSchedulerCompletionNullJob = 0;
	private static transient String lastSchedulerCompletionNullJob = null;
	private static transient int numSchedulerCompletionWaitSignal = 0;
	private static transient int numSchedulerCompletionAlreadyCompleted = 0;
	private static transient int numSchedulerCompletionSuccess = 0;
	private static transient int numSchedulerSetupNullJob = 0;
	private static transient String lastSchedulerSetupNullJob = null;
	private static transient int numSchedulerSetupNullJobSleep = 0;
	private static transient String lastSchedulerSetupNullJobSleep = null;
	private static transient int numSchedulerSetupNullJobSleepFound = 0;
	private static transient String lastSchedulerSetupNullJobSleepFound = null;
	private static transient int numSchedulerSetupNullJobFailure = 0;
	private static transient String lastSchedulerSetupNullJobFailure = null;
	private static transient int numSchedulerSetupSignal = 0;
	private static transient int numSchedulerSetupSignalFailure = 0;
	private static transient int numSchedulerSetupCompletedJobCompleted = 0;
	private static transient int numDisconnect = 0;
	private static transient int numDisconnectAll = 0;
	private static transient int numDisconnectAllUser = 0;
	private static transient int numDisconnectDataAcquisitionServer = 0;
	private static transient int numDisconnectDataAcquisitionServerFail = 0;
	private static transient int numRecoveryPing = 0;
	private static transient int numRecoveryPingFailure = 0;
	private static transient int numRecoveryConnect = 0;
	private static transient int numRecoveryBegin = 0;
	private static transient int numRecoveryIgnoreLocalJob = 0;
	private static transient int numRecoveryCancel = 0;
	private static transient int numRecoveryCancelFail = 0;
	private static transient int numRecoveryJobExists = 0;
	private static transient int numRecoveryJobVerificationError = 0;
	private static transient int numRecoveryJobRestart = 0;
	private static transient int numRecoveryJobRestartFail = 0;
	private static transient long longestPing = 0;
	private static transient String longestPingWho = null;
	private static transient int numFindJob = 0;
	private static transient int numFindJobFail = 0;
	private static transient int numNullDefaultDaqUser = 0;
	private static transient int numPlotClassCodeConnect = 0;
	private static transient int numPlotClassCodeConnectFail = 0;
	private static transient int numPlotClassCodeRemote = 0;
	private static transient int numPlotClassCodeLocal = 0;
	private static transient int numPlotClassCodeList = 0;
	private static transient int numClearPoolStatisticsConnect = 0;
	private static transient int numClearPoolStatisticsConnectFail = 0;
	private static transient int numClearPoolStatistics = 0;
	private static transient int numIdentifyUser = 0;
	private static transient int numGetNode = 0;
	private static transient int numGetName = 0;
	private static transient int numGetPrivileges = 0;
	private static transient int numSetPrivileges = 0;
	private static transient int numListPoolsConnect = 0;
	private static transient int numListPoolsConnectFail = 0;
	private static transient int numListPoolsRemote = 0;
	private static transient int numListPoolsLocal = 0;
	private static transient int numListSchedulersConnect = 0;
	private static transient int numListSchedulersConnectFail = 0;
	private static transient int numListSchedulersRemote = 0;
	private static transient int numListSchedulersLocal = 0;
	private static transient int numListUsersConnect = 0;
	private static transient int numListUsersConnectFail = 0;
	private static transient int numListUsersRemote = 0;
	private static transient int numListUsersLocal = 0;
	private static transient int numPingNotConnected = 0;
	private static transient int numPingSuccess = 0;
	private static transient int numProcessSettingsConnect = 0;
	private static transient int numProcessSettingsConnectFail = 0;
	private static transient int numStatisticsReports = 0;
	private static transient int numSpecifyDAENode = 0;
	private static transient int numStartJobFailActive = 0;
	private static transient int numStartJobConnect = 0;
	private static transient int numStartJobConnectFail = 0;
	private static transient int numStartJobRemote = 0;
	private static transient int numStartJobLocal = 0;
	private static transient int numStartJobFailAcnetException = 0;
	private static transient int numStartJobFailMarshallException = 0;
	private static transient int numStartJobFailRemoteException = 0;
	private static transient int numStartJobSuccess = 0;
	private static transient int numStopJobFailNotActive = 0;
	private static transient int numStopJobConnect = 0;
	private static transient int numStopJobConnectFail = 0;
	private static transient int numStopJobRemote = 0;
	private static transient int numStopJobLocal = 0;
	private static transient int numStopJobFailAcnetException = 0;
	private static transient int numStopJobFailRemoteException = 0;
	private static transient int numReleaseResources = 0;
	private static transient int numFindJobExceptions = 0;
	private static transient String lastFindJobException = null;
	private static transient int numEnginePingReset = 0;
	private static transient int numEnginePingResetSchedulerSetup = 0;
	private static transient int numGetClientReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;
	private static transient int numGetClientDumpPools = 0;
	private static transient int numGetClientClearCache = 0;
	private static transient int numGetClientDebugClient = 0;
	private static transient int numSQLOperation1 = 0;
	private static transient int numSQLOperation2 = 0;
	private static transient int numSQLOperation3 = 0;
	private static transient int numSQLOperationUnknown = 0;
	private static transient int numNeedsClientDbNotifyEntry = 0;
	private static transient int numNeedsClientDbNotifyNo = 0;
	private static transient int numNeedsClientDbNotifyYes = 0;
	private static transient int numDeviceDatabaseListChange = 0;
	private static transient int numDeviceDatabaseListChangeEntry = 0;
	private static transient int numAddDatabaseEditObserver = 0;
	private static transient int numDeleteDatabaseEditObserver = 0;
	private static transient int numDBNewsThreadException = 0;
	private static transient int numDBNewsThreadRun = 0;
	private static transient int numDBNewsThreadObserver = 0;
	private static transient int numDBNewsThreadObserverException = 0;
	private static transient int numReportStatistics = 0;

	/**
	 * Registry of live users searched by get(name, dae) and emptied by disconnectAll; additions
	 * and removals lock the list itself. A user is appended by its constructor and again after a
	 * reconnect, and any earlier entry is removed first so it appears once.
	 */
	private static transient LinkedList<DaqUser> connectedUsers = new LinkedList<DaqUser>();
	/**
	 * Listeners notified by DBNewsThread after each device-database change; adding, deleting and
	 * the notification loop all lock this list.
	 */
	private static transient List<DeviceDatabaseListObserver> deviceDatabaseListObservers =
		new LinkedList<DeviceDatabaseListObserver>();

	/**
	 * The first DaqUser constructed becomes the default that get() returns; clearDefaultDaqUser
	 * lets the next constructed user take its place.
	 */
	private static transient DaqUser defaultDaqUser = null;

	/**
	 * Engine id fetched on the first successful registry lookup in this JVM and reused afterwards.
	 * It becomes the last part of every user's identity string, even for users bound to a
	 * different DAE.
	 */
	private static transient String daeId = null;

/**
 * Account name of the AcNet user.  Remote users connect using an account
 * name.  Since account names are not unique to the accelerator, Acnet
 * requires the name this be coupled with a node name to becomoe unique.
 * The intention here is to preserve the account name of the user for
 * all operations from this library.
 */

	private transient String userAccountName = null;
/**
 *  Node name that overrides the DAE this jvm binds to, see specifyDAENode()
 */

	private static transient String forceDAE = null;
	/**
	 * RMI stub of the engine, found in its registry under the name DataAcquisition. It is null
	 * until a lookup succeeds and again after disconnectDataAcquisitionServer, and
	 * releaseResources uses that null to decide whether a disconnect is still needed.
	 */
	private transient DataAcquisitionInterface dataAcquisitionServer = null;

/**
 * The list of active jobs in the library
 */

	private transient List<DaqJob> activeJobs = new LinkedList<DaqJob>();

	/**
	 * Set from the result of each connect attempt and cleared on disconnect, on a failed engine
	 * ping, and after too many recovery passes without a ping from the engine. Package visible.
	 */
	transient boolean serverConnected = false;
	/**
	 * Checked together with serverConnected before each on-demand reconnect. The constructor sets
	 * it and nothing in this class clears it.
	 */
	private transient boolean needServerConnection = true;
	/**
	 * Set by disconnectDataAcquisitionServer. While it is true engineRecovery does nothing and
	 * sendDatabaseStatistics will not reconnect; the next connect re-registers the user and
	 * restarts recovery before clearing it.
	 */
	private transient boolean serverWasDisconnected = false;
	/**
	 * False only for a user built inside the engine without a DAE name, whose jobs run locally;
	 * such a user gets no JobRecovery.
	 */
	private transient boolean needJobRecovery = true;
	/**
	 * Recovery worker created for this user by the constructor or by a reconnect. stopJobs stops
	 * it and drops the reference, and that null is what lets a later connect create a fresh one.
	 */
	private transient JobRecovery jobRecovery;

/**
 * The user name (account) of the librarian
 */

	String userName;
	/**
	 * Host name of this machine, or the client node carried in a localhost$$ DAE name, filled in
	 * again on each connect.
	 */
	String userNode;
	/**
	 * The account_node_name_daeId string built on each successful connect and returned by
	 * getIdentity.
	 */
	String userIdentity;

/**
 * Accelerator data acquisition library DAE access name
 */

	String daeNodeName = null;	// host name of the DAE machine

/**
 * Accelerator data acquisition library DAE address
 */

	private transient String dae;

	/**
	 * Per-instance debug switch read only by the AcceleratorDevicesItem form of processSettings.
	 */
	private transient boolean bugs = false;
	/**
	 * Class-wide debug switch, set through setClassBugs, that turns on the console tracing used
	 * throughout this class.
	 */
	private static transient boolean classBugs = false;
	/**
	 * Count of engineRecovery passes since the engine last called ping() or since the last
	 * connect; once it passes 15 a reconnection is forced.
	 */
	private transient int enginePingReset = 0;
/**
 * Who is asking the question.  If no ID is provided, the privileges are
 * requested from the DAE or a default identification is constructed.
 */

	private transient DaqWho userWho = null;
	/**
	 * Identity passed to the constructor, kept apart from userWho, which each connect replaces.
	 * Its service privileges and service name are copied onto each new userWho, and
	 * serverLockChanged prefers its lock listeners.
	 */
	private transient DaqWho serviceWho;

	/**
	 * Receives the severe messages from startJob and from the engine helper calls that swallow
	 * their exceptions.
	 */
	private static transient Logger logger = Logger.getLogger("gov.velvetro.controls.daq.acquire");

// Enables the pt() debug output of the settings lock handling.
	private static transient boolean lockBug = true;
	
// Create a socket factory to be used when constructing DaqUsers. If property
// was provided assume it has the correct value.
	private static transient boolean socketFactorySet = false;
	/**
	 * Factory handed to LocateRegistry.getRegistry. It stays null when no factory was installed
	 * and no java.rmi.server.hostname property is set, and the registry call then uses RMI's
	 * default sockets.
	 */
	private static transient RMISocketFactory socketFactory = null;
	/**
	 * Decides once per JVM under the class lock. A global factory that is already installed is
	 * kept; otherwise a hostname property installs a LocallyBoundSocketFactory on that address as
	 * the global factory. If resolving the hostname throws, the flag stays false and the exception
	 * reaches the connect attempt, so the next connect tries again.
	 */
	private static synchronized RMISocketFactory initSocketFactory() throws Exception {
		if (!socketFactorySet) {
			socketFactory = RMISocketFactory.getSocketFactory();
			if (socketFactory != null) {
				logger.info("RMISocketFactory already set to: " + socketFactory.getClass());
			}
			else {
				String hostname = System.getProperty("java.rmi.server.hostname");
				if (hostname != null) {
					logger.info("Using " + hostname + " as a local RMI address");
					InetAddress byName = InetAddress.getByName(hostname);
					socketFactory = new LocallyBoundSocketFactory(byName);
					RMISocketFactory.setSocketFactory(socketFactory);
				}
			}
			socketFactorySet = true;
		}
		return socketFactory;
	}
	
// Current state of the settings. We need to keep current for reinitialization if we
// reconnect to existing DAE.
	private transient SettingsState currentSettingsState = null;

// A DAE name of the form "localhost$$<node>" overrides the client node and account,
// so that SCF can identify itself with the client users.

	private transient boolean isSCFUser = false;
	/**
	 * Node and account taken from a localhost$$ DAE name. connectDataAcquisitionServer copies them
	 * over userNode and userAccountName on every connect.
	 */
	private transient String scfClientNode = null;
	private transient String scfClientAccount = null;


/**
 * Create an instance of the library with no user name, connected
 * with the DAE of the local host.
 */

	public DaqUser() {
		// Passes a null name and a null DAE, so the two-argument constructor and then the full one
		// run; each level bumps its own counter.
		this (null, null);
		numNullConstructor++;
	}

/** Constructor
*/
	public DaqUser(String name) {
		// Delegates with no DAE name, so this user binds to the forced DAE node when one is set
		// and to the local host otherwise.
		this (name, null, null);
		numNameConstructor++;
	}

/**
 * Create an instance of the library connected with the named DAE.
 *
 * @param name  User name
 * @param daeName   name of DAE to connect with
 */

	public DaqUser(String name, String daeName) {
		this (name, daeName, null);
		numNameNodeConstructor++;
	}

	/**
	 * The order matters: the localhost$$ prefix is stripped before anything reads daeName, the
	 * object is exported before the first connect hands it to the engine, and it joins
	 * connectedUsers before JobRecovery starts. A client process registers the shutdown hook only
	 * while no user is connected and the construction counter shows this is the first full
	 * construction. A failed connect does not abort construction; serverConnected stays false and
	 * later calls or recovery passes retry.
	 */
	public DaqUser(String name, String daeName, DaqWho userWho) {

		numNameNodeConstructor++;

		// The client node is passed in the DAE name: "localhost$$<node>".
		
		if (daeName != null && daeName.startsWith("localhost$$") ) {
			// Example: for daeName localhost$$nodeA the client node becomes nodeA and the account
			// becomes the passed name, and daeName is set to null so the local host or forced node
			// is used.
			scfClientNode = daeName.substring("localhost$$".length());
			scfClientAccount = name;
			isSCFUser = true;
			pt("\r\n\r\n daeName="+daeName+" scfClientNode="+scfClientNode);
			daeName = null;
		}

		if (classBugs) System.out.println("DaqUser, constructor");
		if (userAccountName == null) {
			try {
				userAccountName = createAccountName();
			}
			catch (SecurityException se) {
				// can get a security exception if this is in an applet.
				userAccountName = "securityException";
			}
		}
		dae = (daeName);
		this.userWho = userWho;
		serviceWho = userWho;
		needJobRecovery = true;
//
// No DAE named: use the local host
//	
		if (daeName == null) {
			// Without a DAE name the stored dae is localhost, although getDAE still reports the
			// forced node when one is set.
			dae = "localhost";
			if (DataAcquisitionSupport.amEngine) {
				/**
				 * Local jobs run in the process with the scheduler and need
				 * no job recovery.
				 */
				needJobRecovery = false;
				/**
				 * No database notifications for users local to the engine.
				 */
				needDbNotify = false;
			}
			// Counted for every user built without a DAE name, although job recovery is turned off
			// only inside the engine.
			numNoJobRecovery++;
		}
//
// The first client-side DaqUser adds a shutdown hook that disconnects all users.
//
		if (!DataAcquisitionSupport.amEngine && connectedUsers.size() == 0 
			&& numNameNodeConstructor <= 1) shutdownHookDaqUser();
		needServerConnection = true;
//
// Start up our interfaces
//
		if (classBugs) System.out.println("DaqUser, UnicastRemoteObject.exportObject()");
		try {
			// Exported before connecting so that the engine can call back into this object over
			// RMI once connectUser registers it.
			UnicastRemoteObject.exportObject(this, 0);
		}
		catch (Exception e) {
			System.out.println("Cannot export DaqUser: " + e);
			e.printStackTrace();
		}
		userName = name;
//
// Initialize local/server DAE linkage
//
		if (classBugs) System.out.println("DaqUser, calling connectDataAcquisitionServer");
		// A failed connect is not fatal here; the flag stays false and the on-demand reconnects in
		// the other methods pick it up.
		serverConnected = connectDataAcquisitionServer(daeName);
		synchronized (connectedUsers) {
			// Removing first and then adding keeps the user listed once, at the tail of the list.
			connectedUsers.remove(this);
			connectedUsers.add(this);
		}
//
// Start up job recovery and the DaqUser oriented dataAcquisition subsystem
//
    if (needJobRecovery && jobRecovery == null) {
    	// Only users that need recovery get a worker, and only when none exists yet.
    	jobRecovery = new JobRecovery(this);
    	jobRecovery.start();
    }

    if (defaultDaqUser == null) defaultDaqUser = this;				/* set default user */
    // Here userWho is the constructor argument, which shadows the field. After a successful
    // connect the field holds the engine-supplied identity, so the next line links that one as
    // well.
    if (userWho != null) userWho.setConnectedDaqUser(this);
    if (this.userWho != null) this.userWho.setConnectedDaqUser(this);
		pt("end of daqUser construction");
	}

	/**
	 * Overridable hook; returns the user.name system property, or noAccountName when the property
	 * is absent.
	 */
	protected String createAccountName() {
		return System.getProperty("user.name", "noAccountName");
	}

	/**
	 * Overridable hook that resolves the local host name. It is called on every connect, and for
	 * an SCF user the carried node then replaces its result.
	 */
	protected String createNodeName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	/**
	 * Used when the engine's getDaqWho returns null. For an SCF user the static Who defaults are
	 * overwritten with the carried node and account, and the engine is asked for default
	 * privileges for that pair; other users get the plain default.
	 */
	protected DaqWho createDefaultPrivileges(DataAcquisitionInterface engine) throws Exception {

		if (isSCFUser) {
			Who.defaultNodeName = userNode;
			Who.defaultAccountName = userAccountName;
		}
		return (isSCFUser ? DaqWho.getDefaultPrivileges(engine, userNode, userAccountName) : 
												DaqWho.getDefaultPrivileges(engine));
	}

	/**
	 * Sets the node used by connections made with a null DAE name, which in the code shown is the
	 * first connect of a user built without one, and the value getDAE reports for every user.
	 */
	public static void specifyDAENode(String node) {

		numSpecifyDAENode++;
		forceDAE = node;
	}

	/**
	 * Returns the default user without creating one; a missing default is only counted.
	 */
	public static DaqUser get() {
		if (classBugs) System.out.println("DaqUser get(), defaultDaqUser: " + defaultDaqUser);

		if (defaultDaqUser == null) {
			numNullDefaultDaqUser++;
			if (classBugs) System.out.println("defaultDaqUser is null");
		}
		return defaultDaqUser;
	}

	public static DaqUser get(String userName) {
		return get(userName, null, null);
	}

	public static DaqUser get(String userName, String daeName) {
		return get(userName, daeName, null);
	}

	/**
	 * Reuses the first connected user whose name equals userName, two nulls counting as equal, and
	 * whose stored dae equals daeName when one is given; userWho plays no part in the match.
	 * Otherwise a new user is built while the list lock is still held, so concurrent lookups wait
	 * for its connection attempt. Example: get("u", null) returns any connected user named u,
	 * whatever engine it uses.
	 */
	public static DaqUser get(String userName, String daeName, DaqWho userWho) {

		synchronized (connectedUsers) {
		Iterator<DaqUser> i = connectedUsers.iterator();
			while (i.hasNext()) {
				DaqUser du = i.next();
				if (Objects.equals(du.userName, userName)) {
					if (daeName == null || daeName.equals(du.dae)) return (du);
				}
			}

			return (new DaqUser(userName, daeName, userWho));
		}
	}

	/**
	 * Lets the next constructed DaqUser become the default; users that are already connected stay
	 * connected.
	 */
	public static void clearDefaultDaqUser() {
		defaultDaqUser = null;
	}

	/**
	 * Each user is unlinked through the iterator before its own disconnect, which would also
	 * remove it. Any exception abandons the pass, and the outer loop starts again until the list
	 * is empty.
	 */
	public static void disconnectAll() {

		if (connectedUsers == null) return;

		numDisconnectAll++;
		if (classBugs) System.out.println("DaqUser, disconnectAll()");

		while (connectedUsers.size() > 0) {
			try {
				synchronized (connectedUsers) {
				Iterator<DaqUser> i = connectedUsers.iterator();
					while (i.hasNext()) {
						numDisconnectAllUser++;
						DaqUser u = i.next();
						i.remove();
						u.disconnectDataAcquisitionServer();
						if (u.jobRecovery != null)
							u.jobRecovery.stopRecovery();
					}
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Local bookkeeping runs first: stopJobs halts recovery and every job and empties activeJobs,
	 * then the user leaves connectedUsers and is marked disconnected so that engineRecovery stays
	 * idle. Only when a stub exists is the engine told and the object unexported through
	 * releaseResources.
	 */
	public void disconnectDataAcquisitionServer() {

		numDisconnect++;
		stopJobs();
		if (classBugs) System.out.println("DaqUser, disconnectDataAcquisitionServer()");

		synchronized (connectedUsers) {
			connectedUsers.remove(this);
		}
		serverWasDisconnected = true;
		serverConnected = false;

		try {
			if (dataAcquisitionServer != null) {
				numDisconnectDataAcquisitionServer++;
				dataAcquisitionServer.disconnectUser(this);
				// The stub is cleared before releaseResources so that call takes its unexport path
				// instead of coming back into this method.
				dataAcquisitionServer = null;
//
// The server stops all of our jobs.  This is the safest approach.  For remote
// users the server cannot know for sure that this is an orderly shutdown.  The
// user must stop all jobs for an orderly shutdown.  Orderly on the client
// side does not mean orderly on the server side.  But once we tell the server
// that the user has shutdown, then we know for sure that all jobs are stopped.
//
				releaseResources();
			}
		}
		catch (Exception e) {
			numDisconnectDataAcquisitionServerFail++;
			System.out.println("DaqUser disconnect failure: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Works on a copy from jobList, so stop() calls that change activeJobs cannot disturb the
	 * iteration. Each failed stop is printed and the loop goes on, and the list is cleared
	 * afterwards whatever the jobs did.
	 */
	public void stopJobs() {
//
// Stop all job recovery services.  Stop and remove all jobs
//
		DaqJob thisjob;

		// Recovery is stopped before the jobs, so a recovery pass does not work over the same jobs
		// while they are being stopped.
		if (this.jobRecovery != null) {
			this.jobRecovery.stopRecovery();
			this.jobRecovery = null;
		}
		thisjob = null;
//
// Stop jobs
//
		Iterator<DaqJob> i = this.jobList().iterator();
		while (i.hasNext()) {
			if ((thisjob = i.next()) != null) {
				System.out.println("DaqUser stopJobs stopping job " + thisjob);
				try { thisjob.stop(); } catch (Exception e) {
					System.out.println("DaqUser, stopJobs " + e);
				}
			}
		}
		synchronized (activeJobs) {
			activeJobs.clear();
		}
	}

/**
 * Release remote resources owned by this user.
 */

	public void releaseResources() {

		// Trace: with a stub present this calls disconnectDataAcquisitionServer, which nulls the
		// stub and calls back here, and the second call then drops userWho and unexports; without
		// a stub only the second half runs.
		if (classBugs) System.out.println("DaqUser.releaseResources()");

		if (dataAcquisitionServer != null) {
			disconnectDataAcquisitionServer();
			return;
		}

		numReleaseResources++;
		// The unexport is forced, so it goes ahead even if calls are still in progress on this
		// object.
		userWho = null;
		try {
			UnicastRemoteObject.unexportObject(this, true);			
		}
		catch (Exception e) {
			// Errors stay quiet during engine shutdown and when the message says the object was
			// not exported, as happens when a user is released twice.
			if (!EngineShutdown.shuttingDown()) {
				if (e.toString().indexOf("not exported") == -1)
					System.out.println("Cannot unexport DaqUser " + e);
			}
		}
	}

/**
 * The name of the user.
 */

	public String getName() {
		return userName;
	}

/**
 * @return the DAE this user is working with
 */

	public String getDAE() {
		// A forced DAE node takes precedence over the per-user value for every user.
		if (forceDAE != null) return (forceDAE);
		return (dae);
	}

/**
 * @return the DAE node name
 */

	public String getDAENodeName() {
		return (daeNodeName);
	}

/**
 * @return a unique identification string
 */

	public String getIdentity() {
		return (userIdentity);
	}

	@Override
	public String getUserAccountName()
	{
		return userAccountName;
	}

/**
 * Return the user name.
 * @return the user name
 */

	@Override
	public String toString() {
		// Only the user name is given, and identifyUser and many log lines rely on it.
		return userName;
	}

/**
 * Connect with a data acquisition engine.
 *
 * The DAE is looked up in the RMI registry of its node.  Without a DAE name
 * the forced DAE or the local host is used.  A DAE name is translated through
 * the Acnet node tables when possible.
 *
 * No exceptions are thrown; check the returned connection status.
 *
 * @param	dae	name or IP address of DAE
 * @return	true if connected
 */

	boolean connectDataAcquisitionServer(String dae) {

		String servername = null;

		if (classBugs) System.out.println("DaqUser connectDAS, daeName: " + dae);
		// After an explicit disconnect the user is first put back on connectedUsers and given a
		// new JobRecovery, because the disconnect took it off the list and stopJobs dropped the
		// worker.
		if (serverWasDisconnected) {
			synchronized (connectedUsers) {
				connectedUsers.remove(this);
				connectedUsers.add(this);
			}
			if (needJobRecovery && jobRecovery == null) {
				jobRecovery = new JobRecovery(this);
				jobRecovery.start();
			}
			serverWasDisconnected = false;
		}
		try {
			numConnectTry++;
			// A fresh connection restarts the missed-ping count used by engineRecovery.
			enginePingReset = 0;
			userNode = createNodeName();
			// An SCF user reports its carried node and account to the engine instead of this
			// machine's.
			if (isSCFUser) {
				userNode = scfClientNode;
				userAccountName = scfClientAccount;
			}
			InetAddress thisip;
			// With no name the local host is used, or the forced node translated through
			// AcnetNodeTables when the tables know it; the forced name is also stored as this
			// user's dae for later reconnects. A given name is translated the same way, so a node
			// known to the tables becomes its IP host name and anything else, such as a plain host
			// name or address, is used as it stands.
			if (dae == null) {
				thisip = InetAddress.getLocalHost();
				if (forceDAE != null) {
					String forceFromAcnet = AcnetNodeTables.getIpName(forceDAE);
					thisip = InetAddress.getByName(forceFromAcnet == null ? forceDAE : forceFromAcnet);
					this.dae = forceDAE;
				}
				servername = thisip.getHostName();
			}
			else {
				String daeFromAcnet = AcnetNodeTables.getIpName(dae);
				if (daeFromAcnet==null) {
					servername = dae;
				} else {
					servername = daeFromAcnet;
				}
			}
			this.daeNodeName = servername;
			// The engine's registry is looked up on port 2005 of the resolved host; a null factory
			// from initSocketFactory means the default sockets.
			Registry registry = LocateRegistry.getRegistry(servername, 2005, initSocketFactory());
			this.dataAcquisitionServer = (DataAcquisitionInterface)registry.lookup("DataAcquisition");
			// Fetched only once per JVM, so users that later connect to other engines keep the
			// first engine's id.
			if (daeId == null)
				daeId = dataAcquisitionServer.getDAEId();
			// Example: account ops, node hostA, user name plotter and engine id 12 give
			// ops_hostA_plotter_12.
			this.userIdentity = new String(this.userAccountName + "_" + this.userNode +
																	"_" + this.userName + "_" + daeId);
			final DaqUser du = this;

			// Gathers JVM and OS properties into one text block, used both for the version check
			// below and for the alert and log output.
			StringBuffer sb = new StringBuffer();

			try {
				String key, val;

				key = "java.version";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.home";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.vm.specification.version";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.vm.specification.name";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.vm.version";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.specification.version";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.specification.name";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.class.version";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.class.path";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "java.library.path";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "os.name";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "os.arch";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				key = "os.version";
				val = System.getProperty(key);
				sb.append("\r\n" + key + ":\t" + val);

				// Only the very first connect attempt in the JVM, with the counter at 1, is
				// checked: the whole property text must contain at least one of the listed version
				// substrings. Otherwise the counter is pinned at -1, an alert goes out through
				// Monitor.alertEngineMail and false is returned. For example, text containing 1.8
				// passes the check.
				if (numConnectTry == 1 &&
							sb.toString().indexOf("1.5.") == -1 &&
							sb.toString().indexOf("1.6") == -1 &&
							sb.toString().indexOf("1.7") == -1 &&
							sb.toString().indexOf("1.8") == -1 &&
							sb.toString().indexOf("1.4.1_01") == -1 &&
							sb.toString().indexOf("1.4.1_02") == -1 &&
							sb.toString().indexOf("1.4.1_03") == -1 &&
							sb.toString().indexOf("1.4.1_04") == -1 &&
							sb.toString().indexOf("1.4.1_05") == -1 &&
							sb.toString().indexOf("1.4.1_06") == -1 &&
							sb.toString().indexOf("1.4.1-p3") == -1 &&
							sb.toString().indexOf("1.4.1-p4") == -1 &&
							sb.toString().indexOf("1.4.2") == -1
					) {

					numConnectTry = -1;
					System.out.println(
						"Java version is not on the approved list, see DaqUser source code\r\n" +
						sb.toString());
					Monitor.alertEngineMail("Java Version " + userNode, sb.toString());
					return (false);
				}
				// Once a version is refused, every later attempt increments the counter from -1 to
				// 0 and lands here, so each connect in this JVM is refused until clearStatistics
				// resets the counter.
				if (numConnectTry <= 0 ) {
					numConnectTry = -1;
					System.out.println("Refusing connection from invalid Java version number");
					return (false);
				}

			}
			catch (Exception e) {
				// A failure while gathering properties is only logged, and the connection carries
				// on.
				System.out.println("DaqUser looking at client properties, " + e);
				e.printStackTrace();
				System.out.println("DaqUser, client properties: " + sb.toString());
			}

			if (classBugs) System.out.println("DaqUser connectDAS, getDaqWho");
			// The engine supplies the identity for this node and account; when it has none,
			// default privileges are built through createDefaultPrivileges.
			userWho = dataAcquisitionServer.getDaqWho(userNode, userAccountName);
			if (userWho == null) userWho = createDefaultPrivileges(dataAcquisitionServer);
			userWho.setConnectedDaqUser(this);
			// Service privileges and the service name from the constructor's identity carry over
			// onto the engine-supplied one on every connect.
			if (this.serviceWho != null) {
				userWho.servicePrivileges = serviceWho.servicePrivileges;
				userWho.serviceName = serviceWho.serviceName;
			}
			if (classBugs) System.out.println("DaqUser dataAcquisitionServer.connectUser");
			// Registers this exported object with the engine under the user name and identity,
			// after which the engine can call back into it.
			dataAcquisitionServer.connectUser(du, this.userName, userWho);

			/* re-establish current settings states */
			if (currentSettingsState != null && currentSettingsState.getEffectiveTime() > 0){
				/* YES, if we have settingsState. UNLOCK it then. */
				System.out.println("\r\n\r\nre-unlock setting "); 
				modifySettingsState(currentSettingsState,
						userWho.servicePrivileges);
			}

			System.out.println("DaqUser " + this.userIdentity + " connectDataAcquisitionServer ok");
			return (true);
		}
		catch (Exception e) {
			// Any failure, whether name resolution, registry lookup, the identity calls or
			// connectUser, is reported only through the false return. The stub may already be set
			// when a later step failed.
			numConnectFail++;
			System.out.println("DaqUser, DAE connection failure, daeName: " + dae + ", srv: " + servername + " " + e +
											e.getMessage());
			if (classBugs) e.printStackTrace();
			/* There is no exception thrown. */
			return (false);
		}
	}

/**
 * Start data acquisition job processing
 *
 * The job is added to the active job list, connected with the DAE when
 * needed, and started remotely or locally.
 *
 * @param	job	a job to activate
 */

	public void startJob(DaqJob job) throws AcnetException, RemoteException {

		// On success the job is on activeJobs, its four components have been told it began, and
		// job.scheduler holds the reference that engine callbacks are matched against.
		try {
			if (classBugs) System.out.println("DaqUser, startJob()");
//
// Check to see if this job is already active.  Complain.
//
			if (this.activeJobs.contains(job)) {
				// A job already on activeJobs is refused before anything is attached or sent.
				numStartJobFailActive++;
				throw new AcnetException("job not started: job already active");
			}
			synchronized (activeJobs) {
				activeJobs.add(job);
			}
//
// Connect with the server and activate the job.
//
			if (!serverConnected && (needServerConnection || job.remoteJob)) {
				// A reconnect is attempted only when the engine is needed, for a remote job or
				// under the user-wide flag. A failed reconnect waits two seconds before throwing.
				numStartJobConnect++;
				serverConnected = connectDataAcquisitionServer(dae);
				if (!serverConnected) {
					numStartJobConnectFail++;
					Thread.sleep(2000);
					throw new AcnetException("DAE unreachable, job start request failed");
				}
			}
//
// Establish linkages between the components of the job.
//
			try {
				// The attached checks only print. jobBegin is then called on all four components
				// in the order source, disposition, item, event, even when one is already
				// attached.
				if (job.source.isJobAttached()) {
					// can happen upon recovery
				}
				if (job.disposition.isJobAttached()) {
					System.out.println("DataDisposition already attached to a job, " +
														job.disposition+"\r\nsource: " + job.source +
														", item: " + job.item + ", event: " + job.event);
	Thread.dumpStack();
				}
				if (job.item.isJobAttached()) {
					System.out.println("DataItem already attached to a job");
				}
				job.source.jobBegin(job);
				job.disposition.jobBegin(job);
				job.item.jobBegin(job);
				job.event.jobBegin(job);
//
// Activate the remote job and set the scheduler reference, or
// activate the local job with the same format references.
//
		if (job.remoteJob) {

			numStartJobRemote++;
			if (classBugs) System.out.println("start remoteJob = " + numStartJobRemote);
			// findJob matches engine callbacks against the scheduler reference returned here, so a
			// callback that arrives before this assignment finds no job.
			job.scheduler = dataAcquisitionServer.initiateDataCollection(this, job.source, job.disposition,
				job.item, job.event, job.who);
		}
		else {
			numStartJobLocal++;
			if (classBugs) System.out.println("start localJob = " + numStartJobLocal);
			job.scheduler = DataAcquisitionSupport.initiateEngineDataCollection(this, job.source, job.disposition,
				job.item, job.event, job.who);
		}
			if (classBugs) System.out.println("DaqJob, startJob() returning scheduler " + job.scheduler);
			}

			catch (AcnetException ae) {
				// On a refused start the job leaves activeJobs and is marked completing, its
				// components are told the job ended, and jobCompleted is signaled so that waiters
				// wake, all before the exception reaches the caller.
				numStartJobFailAcnetException++;
				synchronized (activeJobs) {
					activeJobs.remove(job);
				}
//
// The start failed; report the job as complete to its elements.
//
				job.jobCompleting = true;
				job.notifyElementsOfJobEnd();
				job.jobCompleted.signal();
				throw ae;
			}
			catch (RemoteException re) {

				System.out.println("DaqUser: " + re);
				numStartJobFailRemoteException++;
				String errorString = re.toString();
				// The test looks for arshall anywhere in the exception's text, which a message
				// mentioning marshalling or unmarshalling satisfies. Such a job is dropped from
				// activeJobs and signaled as completed, and its components are told it ended.
				if (errorString.indexOf("arshall") != -1) {
					numStartJobFailMarshallException++;
					synchronized (activeJobs) {
						activeJobs.remove(job);
					}
					StringBuffer sb = new StringBuffer();
					sb.append("\r\n\r\n" +
						     "***** job.start() has received a MarshalException.  One of the job components");
					sb.append("\r\n" +
						     "***** has serialized differently on the client and the engine.  This means");
					sb.append("\r\n" +
						     "***** one of the job components is \"out of date\" on the client or the engine.");
					sb.append("\r\n" +
						     "***** Consider rebuilding the client and/or restarting the engine.");
					sb.append("\r\n" +
						   "***** " + job);
					job.jobCompleted.signal();
					job.notifyElementsOfJobEnd();
					sb.append("\r\n\r\n" + errorString);
					System.out.println(sb.toString());
					re.printStackTrace();
					throw re;
				}
				// Other remote failures are rethrown with the job still on activeJobs and nothing
				// signaled.
				throw re;
			}
			numStartJobSuccess++;
//
// We've got a started job and its got a scheduler reference.
//
		}
/**
 * Catch-all for exceptions
 */
		catch (Exception e) {

			// Exceptions of the two declared types pass through unchanged. Anything else, such as
			// an interruption of the two-second wait or a runtime failure, is printed, the job is
			// ended as above, and startJob returns normally.
			System.out.println("DaqUser, startJob " + e);
logger.severe(e.getMessage());
			if (e instanceof RemoteException) throw (RemoteException)e;
			if (e instanceof AcnetException) throw (AcnetException)e;
			e.printStackTrace();
			job.jobCompleting = true;
			job.notifyElementsOfJobEnd();
			job.jobCompleted.signal();
		}
	}

/**
 * Stop data acquisition job processing
 *
 * @param	job	the job to stop
 */

	public void stopJob(DaqJob job) throws AcnetException,RemoteException {

		// The job stays on activeJobs after a successful cancel request; it leaves when the engine
		// reports completion through dataSchedulerCompletion.
		if (classBugs) System.out.println("DaqUser.stopJob() " + job);
		// Jobs that are not on activeJobs are ignored, apart from a counter.
		if (!this.activeJobs.contains(job)) {
			numStopJobFailNotActive++;
			return;
		}
		if (job.jobCompleting) return;			// already completing

		// Set before the engine is contacted, so a recovery pass after a reconnect resubmits the
		// cancel with the job's cancelStatus.
		job.cancelRequested = true;

		if (!serverConnected && (needServerConnection || job.remoteJob)) {

			numStopJobConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numStopJobConnectFail++;
//
// Without connection with the server, the job stop request has been
// queued for execution.  Job recovery will verify the cancel on connect.
//
				throw new AcnetException("DAE unreachable, job stop request queued");
			}
		}
//
// Cancel the remote job and set the scheduler reference, or
// cancel the local job.  But no notification of cancelation, that is
// done in dataSchedulerCompletion()
//
		try {
			if (classBugs) System.out.println("DaqUser.stopJob() calling dataAcquisition.cancelDataCollection()");
			if (job.remoteJob) {
				numStopJobRemote++;
				// The cancelStatus sent is whatever the job already holds; stopJob does not change
				// it.
				dataAcquisitionServer.cancelDataCollection(this, job.scheduler, job.cancelStatus);
			}
			else {
				numStopJobLocal++;
				DataAcquisitionSupport.cancelEngineDataCollection(this, job.scheduler, job.cancelStatus);
			}
			return;
		}
		catch (AcnetException ae) {
			numStopJobFailAcnetException++;
			throw ae;
		}
		catch (RemoteException re) {
			numStopJobFailRemoteException++;
			throw re;
		}
	}

/**
 * Create a data collection scheduler in this engine and begin collecting data.
 *
 * @param source		data acquisition source
 * @param disposition	destination for data
 * @param item			data item description
 * @param event			source event description
 * @param who			who is asking
 * @return a scheduler reference
 */

	public DataSchedulerInterface initiateEngineDataCollection(
			DataSource source, DataSource disposition, DataItem item,
			DataEvent event, DaqWho who) throws AcnetException,RemoteException {

		// Starts a scheduler in this process through DataAcquisitionSupport with this user as
		// owner; no reconnect is attempted and nothing is recorded on activeJobs.
		return DataAcquisitionSupport.initiateEngineDataCollection(
			this, source, disposition, item, event, who);
	}

/**
 * Cancel an active data acquisition scheduler
 *
 * @param dsi the scheduler to cancel
 * @param status the cancel status
 */

	public void cancelDataCollection(DataSchedulerInterface dsi, int status)
		throws AcnetException,RemoteException {

		DaqJob daqJob;

		// Unlike stopJob, this reconnects only under the user-wide flag, not because a job is
		// remote, and a failed reconnect returns quietly instead of throwing.
		if (!serverConnected && needServerConnection) {
			numCancelJobConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numCancelJobConnectFail++;
//
// Without connection with the server, the job cancel request has been
// queued for execution. Job recovery will verify the cancel on connect.
//
				return;
			}
		}

		// The job is looked up by its scheduler; an unknown job, or one that is already
		// completing, is left alone.
		daqJob = findJob(dsi);

		if (daqJob == null) {
			numCancelJobNull++;
//
// The job is no longer active; nothing to cancel.
//
			return;
		}

		if (daqJob.jobCompleting)
			return;
		// Recording the request and status before the engine call lets a later recovery pass
		// resubmit the cancel when the call below throws, since the job then stays on activeJobs.
		daqJob.cancelRequested = true;
		daqJob.cancelStatus = status;
//
// Find the job and cancel it and free the jobs resources on the server
//
		try {
			if (daqJob.remoteJob) {
				numCancelJobRemote++;
				dataAcquisitionServer.cancelDataCollection(this, dsi, status);
			}
			else {
				numCancelJobLocal++;
				DataAcquisitionSupport.cancelEngineDataCollection(this, dsi, status);
			}
		}
		catch (AcnetException ae) {
			numCancelJobFailAcnetException++;
			throw ae;
		}
		catch (RemoteException re) {
			numCancelJobFailRemoteException++;
			throw re;
		}
//
// Remove this job from the active job list.
//
		numCancelJobSuccess++;
		// Only a successful engine call removes the job here; later callbacks for its scheduler no
		// longer find it.
		synchronized (activeJobs) {
			activeJobs.remove(daqJob);
		}
	}

/**
 * Find a job by its scheduler reference
 *
 * Here we search the active job list for a job matching the passed
 * scheduler.
 *
 * @param	dss	a scheduler
 * @return	a job referencing the scheduler
 */

	private DaqJob findJob(DataSchedulerInterface dss) {

		// A job matches when its scheduler is the same reference or equals dss; RMI stubs of one
		// remote object compare equal, which is why equals is tried as well. Any exception during
		// the search is recorded and treated as not found, and the first matching job wins.
		if (dss == null) return (null);

		try {
			numFindJob++;
			synchronized (activeJobs) {
				Iterator<DaqJob> i = activeJobs.iterator();
				DaqJob job = null;

				while (i.hasNext()) {
					if (dss == (job = i.next()).scheduler || dss.equals(job.scheduler)) {
						return (job);
					}
				}
			}
		}
		catch (Exception e) {
			numFindJobExceptions++;
			   lastFindJobException = dss.toString() + ", " + e.toString();
		}
		numFindJobFail++;
		return (null);
	}

/**
 * Submit a list of user settings.
 *
 * Schedulers process lists of WhatDaq's.  Some of them are flagged as settingWhatDaq.
 *
 * @param	job	the job owning the settings
 * @param	list	a list of user settings
 */

	public void processSettings(DaqJob job, List<Serializable> list) throws AcnetException, RemoteException {

		WhatDaq[] daqs = null;
		int[] daqIds = null;
		SettingHolder[] settings = null;

		// A failed reconnect drops the settings without any error.
		if (!serverConnected && needServerConnection) {
			numProcessSettingsConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numProcessSettingsConnectFail++;
				return;
			}
		}
		// The list must hold only WhatDaq objects; toArray into a WhatDaq array throws
		// ArrayStoreException otherwise.
		daqs = new WhatDaq[list.size()];
		list.toArray(daqs);
		// The WhatDaq-to-id map is built once per job, on the first call, from the job item's full
		// WhatDaq list. Entries ready for setting are flagged as settings, the scheduler gives one
		// id per entry, and only ids of zero or more are kept. Example: ids [4, -1, 7] for entries
		// A, B, C map A to 4 and C to 7 and leave B out.
		if (job.whatDaqList == null) {

			WhatDaq[] whatDaqs = null;
			List<WhatDaq> whatlist = null;

			whatlist = (List) job.getItem().whatDaqs(0, null, null);

			Iterator<WhatDaq> i = whatlist.iterator();

			while (i.hasNext()) {
				WhatDaq wd = i.next();
				if (wd.isSettingReady()) {
					wd.setIsSetting(true);
				}
			}

			whatDaqs = new WhatDaq[whatlist.size()];
			whatlist.toArray(whatDaqs);
			daqIds = job.scheduler.getIds(whatDaqs);
			job.whatDaqList = new HashMap<WhatDaq,Integer>();
			int n = 0;
			i = whatlist.iterator();
			if (daqIds != null) {
				while (i.hasNext()) {
					WhatDaq wd = i.next();
					if (daqIds[n] >= 0) job.whatDaqList.put(wd, new Integer(daqIds[n]));
					++n;
				}
			}
			else throw new AcnetException("job.scheduler.processSettings() returned null ids array!");
		}
		// Builds parallel arrays in the caller's order: an entry that is a setting, is ready and
		// is found in the map, by WhatDaq equality, gets its id and a SettingHolder, and anything
		// else gets -1 and a null holder. Example: for [A, B, C] with B not ready, the scheduler
		// receives ids [4, -1, 7] and holders [hA, null, hC].
		int[] tosspaths = new int[daqs.length];
		settings = new SettingHolder[daqs.length];		// construct SHs
		for (int i = 0; i < daqs.length; ++i) {
			Integer I;
			if (daqs[i].isSetting() && daqs[i].isSettingReady() &&
						(I = job.whatDaqList.get(daqs[i])) != null) {

				tosspaths[i] = I.intValue();
				settings[i] = new SettingHolder(daqs[i].getSetting());
			}
			else {
				if (classBugs) System.out.println(
					"...Skipping... whatDaq " + daqs[i] + "\n" +
					"isSetting=" + daqs[i].isSetting() +
					", settingReady=" + daqs[i].isSettingReady() +
					", settingData=" + daqs[i].getSetting()
				);
				tosspaths[i] = -1;
			}
		}
		job.scheduler.processSettings(tosspaths, settings);
	}

/** Submit the settings of the devices of an AcceleratorDevicesItem.
 *
 */
	public void processSettings(DaqJob job, AcceleratorDevicesItem item)
	throws AcnetException, RemoteException {

		List<AcceleratorDevice> devices = null;
		WhatDaq[] daqs = null;
		Setting[] settings = null;
		int[] whichDaq = null;
		int[] daqIds = null;

		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				return;
			}
		}
		// Unlike the list form, the values come from the item's devices, and the WhatDaq list is
		// always taken from the item.
		devices = (List) item.getDevices();
		List<WhatDaq> whatlist = (List) item.whatDaqs(0, null, null);
		daqs = new WhatDaq[whatlist.size()];
		whatlist.toArray(daqs);
		// The id array is read with its own cursor n, which advances only for WhatDaqs without
		// error, so the scheduler's answer is taken to list ids for the error-free entries only
		// and every such entry is kept. Example: errors [0, 3, 0] with ids [10, 11] map entry 0 to
		// 10 and entry 2 to 11.
		if (job.whatDaqList == null) {

			for (int i = 0; i < daqs.length; i++) {
				WhatDaq wd = daqs[i];
				if (wd.isSettingReady()) {
					wd.setIsSetting(true);
				}
			}

			daqIds = job.scheduler.getIds(daqs);
			job.whatDaqList = new HashMap<WhatDaq,Integer>();
			int n = 0;

			if (daqIds != null) {
				for (int i = 0; i < daqs.length; i++) {
					if (daqs[i].getError() != 0) {
						if (bugs) System.out.println(
							"...Not expecting ID due to error... whatDaq " + daqs[i]);
					} else {
						job.whatDaqList.put(daqs[i], new Integer(daqIds[n]));
						System.out.println("... whatDaq " +
								daqs[i] + " returned an ID of " + daqIds[n]);
						n++;
					}
				}
				System.out.println("...done...");

			} else
				throw new AcnetException(
						"job.scheduler.processSettings() returned null ids array!");
		}

		// The arrays are sized by WhatDaq count but filled by device position, so there must be no
		// more devices than WhatDaqs. A skipped device leaves id 0 and a null setting in its slot.
		whichDaq = new int[daqs.length];
		settings = new Setting[daqs.length];

		int i = 0;
		AcceleratorDevice ddi = null;

		Iterator<AcceleratorDevice> j = devices.iterator();
		while (j.hasNext()) {
			ddi = j.next();
			if (ddi.isSetting() && ddi.settingReady()
					&& ddi.getSetting() != null
					&& ddi.getWhatDaq().getError() == 0) {
				whichDaq[i] = job.whatDaqList.get(ddi.getWhatDaq())
						.intValue();
				System.out.println("... whatDaq " + ddi.getWhatDaq()
						+ " with ID of " + whichDaq[i]);
				settings[i] = ddi.getSettingAsSetting();
				System.out.println("... AcceleratorDevice setting data "
						+ settings[i]);
				// Clearing the ready flag after copying keeps the same setting from being sent
				// again by a later call.
				ddi.settingReady(false);

			} else {
				System.out.println("...Skipping... AcceleratorDevice "
						+ ddi + "\n" + "isSetting=" + ddi.isSetting()
						+ ", settingReady=" + ddi.settingReady()
						+ ", settingData=" + ddi.getSetting());
			}
			i++;
		}

		job.scheduler.processSettings(whichDaq, settings);

		System.out.println("Finished processSettings.");
	}

/**
 * Get a plotting format from an engine;
 *
 * @param	what	a list of WhatDaq's to construct plotting structures for
 */

	public List<ClassCode> getPlotClassCode(List<Serializable> what) throws AcnetException,RemoteException {

		// Reconnects whenever not connected, without consulting needServerConnection, returns null
		// when that fails, and otherwise goes straight to the engine.
		if (!serverConnected) {
			numPlotClassCodeConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numPlotClassCodeConnectFail++;
				return (null);
			}
		}
		
		numPlotClassCodeList++;
		return dataAcquisitionServer.getPlotClassCode(what);
	}

/**
 * Get a plotting format from an engine;
 *
 * @param	what	a WhatDaq to construct plotting structure for
 */

	public ClassCode getPlotClassCode(WhatDaq what) throws AcnetException,RemoteException {

		List<ClassCode> ccl = null;

		if (!serverConnected && needServerConnection) {
			numPlotClassCodeConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numPlotClassCodeConnectFail++;
				return (null);
			}
		}
		// The single WhatDaq goes in a one-element list and the first ClassCode of the answer is
		// returned; the local engine path is taken only when no stub exists.
		List list = new Vector<WhatDaq>();
		list.add(what);
		if (dataAcquisitionServer != null) {
			numPlotClassCodeRemote++;
			ccl = dataAcquisitionServer.getPlotClassCode(list);
		}
		else {
			numPlotClassCodeLocal++;
			ccl = DataAcquisitionSupport.getPlotClassCodeEngine(list);
		}
		if (ccl == null) return (null);
		return ccl.get(0);
	}

	/**
	 * Follows the same reconnect-or-return pattern as getPlotClassCode; the counter grows only
	 * after the engine call returns.
	 */
	public void clearPoolStatistics() throws AcnetException,RemoteException {

		if (!serverConnected) {
			numClearPoolStatisticsConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numClearPoolStatisticsConnectFail++;
				return;
			}
		}
		dataAcquisitionServer.clearPoolStatistics();
		numClearPoolStatistics++;
	}

	/**
	 * Reconnects when needed and returns quietly if that fails; otherwise the engine is asked to
	 * dump its one-shot pool statistics.
	 */
	public void dumpOneShotPoolStatistics() throws AcnetException,RemoteException {

		if (!serverConnected) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) return;
		}
		dataAcquisitionServer.dumpOneShotPoolStatistics();
	}

	/**
	 * The helpers from here on share one pattern: reconnect on demand, return a short
	 * not-connected text when that fails, otherwise call the engine. The local fallback after the
	 * connected branch runs only when the user is not connected and needServerConnection is false.
	 */
	public String listUsers() throws AcnetException,RemoteException {

		if (!serverConnected && needServerConnection) {
			numListUsersConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numListUsersConnectFail++;
				return ("listUsers, not connected to a server");
			}
		}
		if (serverConnected) {
			numListUsersRemote++;
			return dataAcquisitionServer.listUsers();
		}
		numListUsersLocal++;
		return DataAcquisitionSupport.listUsersEngine();
	}

	public String listSchedulers() throws AcnetException,RemoteException {

		if (!serverConnected && needServerConnection) {
			numListSchedulersConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numListSchedulersConnectFail++;
				return ("listSchedulers, not connected to a server");
			}
		}
		if (serverConnected) {
			numListSchedulersRemote++;
			return dataAcquisitionServer.listSchedulers();
		}
		numListSchedulersLocal++;
		return ("Implement local listSchedulers");
	}

	// Return an array of pairs; the job schedulers and the text describing
	// the job components.
	public Object[] getActiveSchedulers() throws AcnetException,RemoteException {

		// Unlike the text helpers, both the failed reconnect and the unconnected case throw
		// instead of returning a message; the call is counted with the listSchedulers counters.
		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				throw new AcnetException("Not connected to a server");
			}
		}
		if (serverConnected) {
			numListSchedulersRemote++;

			ActiveSchedulerInfo[] obj = dataAcquisitionServer.getActiveSchedulers();
			
			// Flattens the engine's infos into pairs, so two infos give [scheduler0, strings0,
			// scheduler1, strings1] and the length is always even.
			Object[] rv = new Object[2*obj.length];
			
			for (int i = 0; i < obj.length; i++) {
				rv[2*i]     = obj[i].scheduler;
				rv[2*i + 1] = obj[i].jobComponentStrings;
			}
			return rv;
		}
			throw new AcnetException("Not connected to a server");
	}

	

	/**
	 * The three mode strings pass to the engine unchanged, and its report text is returned as it
	 * comes.
	 */
	public String getReportStatistics(String logMode, String classMode,
																		String statusMode)
		throws AcnetException,RemoteException {

		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				return ("getReportStatistics, not connected to a server");
			}
		}
		if (serverConnected) {
			return dataAcquisitionServer.getReportStatistics(logMode, classMode, statusMode);
		}
		return ("Implement local getReportStatistics");
	}

	public String getDumpPools(String logMode, String classMode,
																		String statusMode,
																		boolean pools, boolean users, boolean schedulers,
																		boolean jobs, boolean items, boolean statistics,
																		boolean details, boolean verbose)
			throws AcnetException, RemoteException {

		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				return ("getDumpPools, not connected to a server");
			}
		}
		if (serverConnected) {
			return dataAcquisitionServer.getDumpPools(logMode, classMode, statusMode,
				pools, users, schedulers, jobs, items, statistics, details, verbose);
		}
		return ("Implement local getDumpPools");
	}

	public String getDebugClient(String logMode, String classMode, String statusMode,
																		int typeCode, int subTypeCode,
																		String debugString)
			throws AcnetException, RemoteException {

		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				return ("getDebugClient, not connected to a server");
			}
		}
		if (serverConnected) {
			return dataAcquisitionServer.getDebugClient(logMode, classMode, statusMode,
				typeCode, subTypeCode, debugString);
		}
		return ("Implement local getDebugClient");
	}

	public String getClearCache(String logMode, String classMode, String statusMode,
																			int typeCode, int subTypeCode,
																			String clearString)
			throws AcnetException, RemoteException {

		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				return ("getDebugClient, not connected to a server");
			}
		}
		if (serverConnected) {
			return dataAcquisitionServer.getClearCache(logMode, classMode, statusMode,
				typeCode, subTypeCode, clearString);
		}
		return ("Implement local getClearCacheClient");
	}

	
	/**
	 * Reconnects only if this user was never explicitly disconnected. The per-service counter is
	 * bumped in every case, for example whatService 2 bumps numSQLOperation2 and 7 bumps the
	 * unknown counter, and the engine is told only when connected.
	 */
	@Override
	public void sendDatabaseStatistics(
											int action, long startTime, int whatclient, int whatService,
											int elapsedTime, int returnCode, int numItems, int timeout,
											int hostname, String serviceHandle,
											String message) throws RemoteException {
		
		if (!serverConnected && needServerConnection && !serverWasDisconnected) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				System.out.println("sendDatabaseStatistics, not connected to a server");
			}
		}

		if (whatService == 1)
			numSQLOperation1++;
		else if (whatService == 2)
			numSQLOperation2++;
		else if (whatService == 3)
			numSQLOperation3++;
		else
			numSQLOperationUnknown++;

		if (classBugs && whatService != 1) System.out.println(
			"DaqUser, name: " + getName() + ", who: " + getWho() +
			", type: " + whatService + ", sql: " + serviceHandle +
			", trace: " + message
		);

		if (serverConnected) {
			// This user's name and identity go in front, and the numItems, timeout and hostname
			// values received are forwarded as zeros.
			dataAcquisitionServer.sendDatabaseStatistics(getName(), getWho(),
										action, startTime, whatclient, whatService, elapsedTime,
										returnCode, 0, 0, 0, serviceHandle, message);
		}
	}

	public String setBugs(String logMode, String classMode, String statusMode,
																	 boolean bugState)
		throws AcnetException,RemoteException {

		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected)
				return ("setBugs, not connected to a server");
		}
		if (serverConnected) {
			return dataAcquisitionServer.setBugs(logMode, classMode, statusMode, bugState);
		}
		return ("Implement local setBugs");
	}

	/**
	 * An unreachable engine reads as debugging off, since every failure path returns false.
	 */
	public boolean isBugs(String logMode, String classMode, String statusMode)
		throws AcnetException,RemoteException {

		if (!serverConnected && needServerConnection) {
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected)
				return (false);
		}
		if (serverConnected) {
			return dataAcquisitionServer.isBugs(logMode, classMode, statusMode);
		}
		return (false);
	}

	/**
	 * A static method taking one boolean, the shape setClientBugs looks up, so it can serve as
	 * that reflective target.
	 */
	public static void setClassBugs(boolean flag) {
		classBugs = flag;
	}

	/**
	 * A static no-argument method returning a boolean, the shape isClientBugs looks up.
	 */
	public static boolean isClassBugs() {
		return (classBugs);
	}

	/**
	 * Counted with the listPools counters, and the filter goes to the engine unchanged.
	 */
	public String fileEnginePools(String filter) throws AcnetException,RemoteException {

		if (!serverConnected && needServerConnection) {
			numListPoolsConnect++;
			serverConnected = connectDataAcquisitionServer(dae);
			if (!serverConnected) {
				numListPoolsConnectFail++;
				return ("listPools, not connected to a server");
			}
		}
		if (serverConnected) {
			numListPoolsRemote++;
			return dataAcquisitionServer.fileEnginePools(filter);
		}
		numListPoolsLocal++;
		return ("Implement local listActivePools");
	}

	/**
	 * The missed-ping count is cleared before anything else, so even a false answer counts as
	 * contact from the engine.
	 */
	@Override
	public boolean ping() throws RemoteException {

		enginePingReset = 0;
		if (!serverConnected) {
			if (classBugs) System.out.println("DaqUser, ping not connected");
			numPingNotConnected++;
			return (false);
		}
		numPingSuccess++;
		return (true);
	}

	/**
	 * Reports the user name through toString.
	 */
	@Override
	public String identifyUser() throws RemoteException {

		numIdentifyUser++;
		return this.toString();
	}

	@Override
	public String getUserNode() throws RemoteException {

		numGetNode++;
		return (userNode);
	}

	@Override
	public String getUserName() throws RemoteException {

		numGetName++;
		return (userName);
	}

	/**
	 * The same identity as getUserWho without the counter; after a connect this is the
	 * engine-supplied DaqWho, and it is null after releaseResources.
	 */
	public DaqWho getWho() {
		return (userWho);
	}

	@Override
	public DaqWho getUserWho() throws AcnetException, RemoteException {

		numGetPrivileges++;
		return (this.userWho);
	}

	/**
	 * Callback for the end of a scheduler, with duplicates ignored through jobCompleted. The order
	 * is: mark the job completing, tell its completing observers the status, signal jobCompleted
	 * so that waiters wake, run the user completion handler, drop the job from activeJobs, and
	 * finally tell its components it ended. Since the job is still on activeJobs while the handler
	 * runs, a stopJob called from the handler returns early on jobCompleting.
	 */
	@Override
	public void dataSchedulerCompletion(DataSchedulerInterface sched, int status) throws RemoteException {

		DaqJob daqJob = null;

		// An unknown scheduler, such as one whose job cancelDataCollection already removed, is
		// only counted and remembered for reportStatistics.
		if ((daqJob = findJob(sched)) == null) {
			numSchedulerCompletionNullJob++;
			lastSchedulerCompletionNullJob = sched.toString() + ", status: " + status;
		if (nullJobBug) 	System.out.println(this + "job is null, cannot find job to mark complete");
		if (nullJobBug)	Thread.dumpStack();
			return;
		}
//
// If the job.completed() flag is set, then this is not the first completion.
//
		if (daqJob.jobCompleted.signaled()) {
			numSchedulerCompletionAlreadyCompleted++;
			return;
		}
		if (classBugs) System.out.println("DaqUser, dataSchedulerCompletion");
		numSchedulerCompletionSuccess++;
//
// Notify all JobCompletingObservers.
//
		daqJob.jobCompleting = true;
		daqJob.notifyJobCompletingObservers(status);
		if (classBugs) System.out.println("DaqUser, notifyJobCompletingObservers completed");
//
// Then notify the job that it has completed
//
		numSchedulerCompletionWaitSignal++;
		daqJob.jobCompleted.signal();
		if (classBugs) System.out.println("DaqUser, setting job.completed to true");
		if (classBugs && daqJob.control != null && 
					daqJob.control.userCompletion != null) {
			System.out.println("DaqUser, userCompletion: " + 
										daqJob.control.userCompletion.toString());
		}
			
		if (daqJob.control != null && 
					daqJob.control.userCompletion != null) {
			daqJob.control.userCompletion.jobCompleted(daqJob, status);
		}
		synchronized (activeJobs) {
			activeJobs.remove(daqJob);
		}
		if (classBugs) System.out.println("DaqUser, notify elements of job end");
		daqJob.notifyElementsOfJobEnd();
	}

	@Override
	public Message dataSchedulerPost(DataSchedulerInterface sched, int type, Message msg) throws AcnetException,RemoteException {

		DaqJob daqJob = null;

		// Posts for an unknown scheduler or a completed job are refused by throwing, and the job's
		// reply goes back to the engine.
		if ((daqJob = findJob(sched)) == null) {
			throw new AcnetException("Cannot locate scheduler");
		}
		if (daqJob.jobCompleted.signaled())
			throw new AcnetException("Job already completed");
//
// A MessageHolder is unwrapped before the message is posted.
//
		return 	daqJob.postEngineMessage(type, (msg instanceof MessageHolder ? ((MessageHolder)msg).getMessage() : msg));
	}

	@Override
	public void dataSchedulerSetup(DataSchedulerInterface sched, int status)
	throws RemoteException {

		DaqJob daqJob = null;

		// The engine can report setup while startJob is still waiting for initiateDataCollection
		// to return, before job.scheduler is assigned, so a miss is retried once a second up to
		// ten times. A job found on the third retry, for example, has held this callback about
		// three seconds, and interruptions of the waits are swallowed.
		if ((daqJob = findJob(sched)) == null) {

			numSchedulerSetupNullJob++;
			lastSchedulerSetupNullJob = sched.toString() + ", status: " + status;
	if (nullJobBug)	System.out.println("DaqUser.dataSchedulerSetup: warning, could not find job on 1st attempt");
	if (nullJobBug)	Thread.dumpStack();
			for (int i = 0; i < 10 && daqJob == null; ++i) {
				try {
					numSchedulerSetupNullJobSleep++;
					Thread.sleep(1000);
					if ((daqJob = findJob(sched)) != null) {
						numSchedulerSetupNullJobSleepFound++;
						lastSchedulerSetupNullJobSleepFound = sched.toString();
				if (nullJobBug)	System.out.println("DaqUser.dataSchedulerSetup: job found on retry");
						break;
					}
				}
				catch (Exception e) {
				}
			}
		}
		if (daqJob == null) {

			numSchedulerSetupNullJobFailure++;
			lastSchedulerSetupNullJobFailure = sched.toString();
	System.out.println("DaqUser.dataSchedulerSetup: failed to find job");
			System.out.println(this + "job is null, cannot find job to mark setup complete");
	if (nullJobBug)			Thread.dumpStack();
			return;
		}
//
// Call the setup complete method, regardless of the job's completion state
//
		numSchedulerSetupSignal++;
		daqJob.setupCompleted.signal();
//
// We're done
//
		if (daqJob.jobCompleted.signaled()) {
			numSchedulerSetupCompletedJobCompleted++;
			return;
		}
	}

	public void engineRecovery() {

			// One recovery pass has three stages: check the engine link by ping or by the
			// missed-ping limit, reconnect when the link is down, and, only if this pass
			// reconnected, walk the jobs to resubmit cancels, keep jobs that still exist and
			// restart the rest. Once the user has been explicitly disconnected, a pass does
			// nothing.
			if (serverWasDisconnected) return;

			int enginePingPanic = 0;

			if (dataAcquisitionServer != null) {
				try {
					numRecoveryPing++;
		//
		// enginePingReset is cleared by ping() calls from the engine.  After more
		// than 15 recovery passes without one, force a reconnection and drop all
		// scheduler references.
		//
					if (++enginePingReset > 15) {
						numEnginePingReset++;
						serverConnected = false;
						enginePingReset = 0;
						enginePingPanic = 1;
						System.out.println("DaqUser, enginePingReset: " + enginePingReset +
														", forcing reconnection");
						synchronized (activeJobs) {
							Iterator<DaqJob> i = activeJobs.iterator();
							DaqJob job = null;

							while (i.hasNext()) {
								job = i.next();
								job.scheduler = null;
								numEnginePingResetSchedulerSetup++;
							}
						}
						dataAcquisitionServer.disconnectUser(this);
					}
					else {
						// Each normal pass pings the engine; a round trip over 200 ms is logged as
						// tardy, and the slowest one seen in the JVM is kept with its user and
						// time for reportStatistics.
						long st = System.currentTimeMillis();
						dataAcquisitionServer.ping();
						if (System.currentTimeMillis() - st > 200) {
							System.out.println("Tardy engine.ping(): " + dae + " to " + this.toString() +
															", " + (System.currentTimeMillis() - st) +
															" milliseconds");
						}
						if ((System.currentTimeMillis() - st) > longestPing) {
							longestPing = System.currentTimeMillis() - st;
							longestPingWho = this.toString() + " at " + (new java.util.Date()).toString();
						}
					}
				}
				catch (Exception e) {
					// A failed ping tells each job's trouble handler that the connection was lost,
					// and only once per outage, because serverConnected is cleared right
					// afterwards.
					numRecoveryPingFailure++;
					System.out.println("JobRecovery Ping, failed for " + this);
					if (serverConnected) {
						Iterator<DaqJob> i = activeJobs.iterator();
						while (i.hasNext()) {
							DaqJob thisjob = i.next();
							if (thisjob.control != null && thisjob.control.userTroubles != null)
								thisjob.control.userTroubles.connectionLost(thisjob);
						}
						serverConnected = false;
					}
				}
			}
			int reconnect = 0;
			// The reconnection reuses the stored dae name, and on success each job's trouble
			// handler hears the link is back.
			if (!serverConnected && needServerConnection) {

				numRecoveryConnect++;
				reconnect = 1;
				System.out.println("JobRecovery, attempting reconnection with DAE for " + this);
				serverConnected = connectDataAcquisitionServer(dae);		// connect to dae
				if (!serverConnected) return;

				Iterator<DaqJob> i = activeJobs.iterator();
				while (i.hasNext()) {
					DaqJob thisjob = i.next();
					if (thisjob.control != null && thisjob.control.userTroubles != null)
						thisjob.control.userTroubles.connectionReestabilished(thisjob);
				}
			}
			// Without a reconnection in this pass the jobs are left alone.
			if (reconnect == 0) return;		// up and running, nothing to do
			System.out.println("Attempting to restart missing jobs for " + this);
			numRecoveryBegin++;
//
// Resubmit requested cancels, skip jobs that still exist on the DAE and
// restart the jobs that allow restarts.
//
			DaqJob thisjob = null;
			// The walk runs over a copy, since cancels and failed restarts remove jobs from
			// activeJobs during it.
			Iterator<DaqJob> i = this.jobList().iterator();

			while (i.hasNext()) {
				thisjob = i.next();
				System.out.println("job recovery, process job: " + thisjob);
				DataSchedulerInterface dsi = null;
				// Without a forced reconnection, jobs that are not remote are skipped, because
				// startJob ran them through DataAcquisitionSupport rather than on the engine.
				if (enginePingPanic == 0 && !thisjob.remoteJob) {
					numRecoveryIgnoreLocalJob++;
					System.out.println("No restart for this local job");
					continue;
				}
				// A requested cancel is resubmitted through cancelDataCollection, which also
				// removes the job on success, and a failing resubmit skips the job for this pass.
				// After a forced reconnection the job falls through to the restart checks instead.
				if (thisjob.cancelRequested) {
					System.out.println("job recovery, cancel requested");
					try {
						numRecoveryCancel++;
						if (enginePingPanic == 0) {
							this.cancelDataCollection(thisjob.scheduler, thisjob.cancelStatus);
							continue;
						}
					}
					catch (Exception e) {
						numRecoveryCancelFail++;
						System.out.println("What to do when resubmitting a cancel fails?");
						continue;
					}
				}
				try {
					// A job whose scheduler the engine still reports is left running, and a
					// failure of that check skips the job.
					if (enginePingPanic == 0 && thisjob.scheduler != null &&
							this.dataAcquisitionServer.jobExists(this, thisjob.scheduler)) {
						numRecoveryJobExists++;
						System.out.println("This job was not cancelled, continuing. " + thisjob);
						continue;
					}
				}
				catch (Exception e) {
					numRecoveryJobVerificationError++;
					System.out.println("Error verifying job " + thisjob + ", " + e);
					e.printStackTrace();
					continue;
				}
				// Only jobs whose control allows restarts are resubmitted, with their original
				// components and identity, and the trouble handler hears of success or failure.
				if (thisjob.control != null &&
								thisjob.control.restartsAllowed) {
					try {
						numRecoveryJobRestart++;
						System.out.println("Restarting job " + thisjob);
						dsi = this.dataAcquisitionServer.initiateDataCollection(
												this,
												thisjob.source, thisjob.disposition, thisjob.item,
												thisjob.event, thisjob.who
												);
						if (thisjob.control.userTroubles != null)
							thisjob.control.userTroubles.restartSucceeded(thisjob);
					}
					catch (ServerException se) {
						System.out.println("JobRecovery job restart: " + se);
						if (thisjob.control.userTroubles != null)
							thisjob.control.userTroubles.restartFailed(thisjob, se.getCause());

// An UnmarshalException means the job components do not match between client
// and engine.  Throw away the failed job.
						if (se.getCause() instanceof UnmarshalException) {
							synchronized (activeJobs) {
								activeJobs.remove(thisjob);
							}
							thisjob.jobCompleting = true;
							thisjob.notifyElementsOfJobEnd();
							thisjob.jobCompleted.signal();
							if (classBugs) se.printStackTrace();
						}
					}
					catch (Exception e) {
						// Any failure other than a ServerException also clears serverConnected, so
						// the next pass reconnects and walks the jobs again.
						if (thisjob.control.userTroubles != null)
							thisjob.control.userTroubles.restartFailed(thisjob, e);
						numRecoveryJobRestartFail++;
						System.out.println("JobRecovery job restart: " + e);
						if (classBugs) e.printStackTrace();
						serverConnected = false;
					}
					// The new reference replaces the old one in both branches; after a failed
					// restart it is null, so findJob no longer matches engine callbacks for that
					// job.
					if (thisjob.scheduler == null) {
						thisjob.scheduler = dsi;
					}
					else {
						thisjob.scheduler = dsi;
					}
					System.out.println("job recovery assign sch: " + dsi);
				}
				else System.out.println("Job recovery, not restarting: " + thisjob);
			}
			System.out.println("End job recovery");
		}

/**
 * Get a list of active jobs.
 *
 * The list is a copy and is available while the connection to the server is
 * interrupted.
 *
 * @return active jobs for this user
 */

	public LinkedList<DaqJob> jobList() {

		// Callers get a snapshot, so later additions or removals do not affect their iteration.
		return (new LinkedList<DaqJob>(activeJobs));
	}

/**
 * @return true if the job's scheduler exists on the DAE server
 */

	public boolean jobExistsOnServer(DaqJob job) throws AcnetException {

		// Jobs not on activeJobs and a disconnected user are refused with AcnetException. A job
		// without a scheduler, as after a forced reconnection, reports false without asking the
		// engine, and engine errors are wrapped in AcnetException with the cause kept.
		if (!this.activeJobs.contains(job) || job == null) {
			throw new AcnetException("Job not on DaqUser active job queue");
		}

		if (!serverConnected || this.dataAcquisitionServer == null) {
			throw new AcnetException("Not connected to DAE server");
		}

		if (job.scheduler == null) return false;

		try {
			if (!dataAcquisitionServer.jobExists(this, job.scheduler)) {
				return (false);
			}
			return (true);
		}
		catch (Exception e) {
			System.out.println("Error verifying job, svr: " + dataAcquisitionServer + ", " + "job: " + job);
			e.printStackTrace();
			throw new AcnetException("Error verifying job on DAE server", e);
		}
	}

	/**
	 * Static with eight boolean parameters, the shape getClientDumpPools looks up. Of the flags
	 * only stats changes the output, by adding reportStatistics after the engine-local user list.
	 */
	public static String dumpPools(boolean pools,
																boolean users,
																boolean schedulers,
																boolean jobs,
																boolean items,
																boolean stats,
																boolean details,
																boolean verbose)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("DaqUser[stats]\r\n");
		sb.append(DataAcquisitionSupport.listUsersEngine());
		if (stats) sb.append(reportStatistics());
		sb.append("\r\n");

		return (sb.toString());
	}

	/**
	 * A static no-argument method returning a String, the shape getClientReportStatistics looks
	 * up. Only counters that are nonzero and strings that are set are listed, each on its own
	 * tab-indented line, and the call bumps numStatisticsReports, which shows in the next report.
	 */
	public static String reportStatistics()
	{
		numStatisticsReports++;
		StringBuffer sb = new StringBuffer();

		sb.append("\r\nDaqUser statistics:");
		if (numNullConstructor != 0) sb.append("\r\n\tnumNullConstructor: " +
			numNullConstructor);
		if (numNameConstructor != 0) sb.append("\r\n\tnumNameConstructor: " +
			numNameConstructor);
		if (numNameNodeConstructor != 0) sb.append("\r\n\tnumNameNodeConstructor: " +
			numNameNodeConstructor);
		if (numNoJobRecovery != 0) sb.append("\r\n\tnumNoJobRecovery: " +
			numNoJobRecovery);
		if (numCancelJobConnect != 0) sb.append("\r\n\tnumCancelJobConnect: " +
			numCancelJobConnect);
		if (numCancelJobConnectFail != 0) sb.append("\r\n\tnumCancelJobConnectFail: " +
			numCancelJobConnectFail);
		if (numCancelJobNull != 0) sb.append("\r\n\tnumCancelJobNull: " +
			numCancelJobNull);
		if (numCancelJobRemote != 0) sb.append("\r\n\tnumCancelJobRemote: " +
			numCancelJobRemote);
		if (numCancelJobLocal != 0) sb.append("\r\n\tnumCancelJobLocal: " +
			numCancelJobLocal);
		if (numCancelJobFailAcnetException != 0) sb.append("\r\n\tnumCancelJobFailAcnetException: " +
			numCancelJobFailAcnetException);
		if (numCancelJobFailRemoteException != 0) sb.append("\r\n\tnumCancelJobFailRemoteException: " +
			numCancelJobFailRemoteException);
		if (numCancelJobSuccess != 0) sb.append("\r\n\tnumCancelJobSuccess: " +
			numCancelJobSuccess);
		if (numConnectTry != 0) sb.append("\r\n\tnumConnectTry: " +
			numConnectTry);
		if (numConnectFail != 0) sb.append("\r\n\tnumConnectFail: " +
			numConnectFail);
		if (numSchedulerCompletionNullJob != 0) sb.append("\r\n\tnumSchedulerCompletionNullJob: " +
			numSchedulerCompletionNullJob);
		if (lastSchedulerCompletionNullJob != null) sb.append("\r\n\tlastSchedulerCompletionNullJob: " +
			lastSchedulerCompletionNullJob);
		if (numSchedulerCompletionWaitSignal != 0) sb.append("\r\n\tnumSchedulerCompletionWaitSignal: " +
			numSchedulerCompletionWaitSignal);
		if (numSchedulerCompletionAlreadyCompleted != 0) sb.append("\r\n\tnumSchedulerCompletionAlreadyCompleted: " +
			numSchedulerCompletionAlreadyCompleted);
		if (numSchedulerCompletionSuccess != 0) sb.append("\r\n\tnumSchedulerCompletionSuccess: " +
			numSchedulerCompletionSuccess);
		if (numSchedulerSetupNullJob != 0) sb.append("\r\n\tnumSchedulerSetupNullJob: " +
			numSchedulerSetupNullJob);
		if (lastSchedulerSetupNullJob != null) sb.append("\r\n\tlastSchedulerSetupNullJob: " +
			lastSchedulerSetupNullJob);
		if (numSchedulerSetupNullJobSleep != 0) sb.append("\r\n\tnumSchedulerSetupNullJobSleep: " +
			numSchedulerSetupNullJobSleep);
		if (lastSchedulerSetupNullJobSleep != null) sb.append("\r\n\tlastSchedulerSetupNullJobSleep: " +
			lastSchedulerSetupNullJobSleep);
		if (numSchedulerSetupNullJobSleepFound != 0) sb.append("\r\n\tnumSchedulerSetupNullJobSleepFound: " +
			numSchedulerSetupNullJobSleepFound);
		if (lastSchedulerSetupNullJobSleepFound != null) sb.append("\r\n\tlastSchedulerSetupNullJobSleepFound: " +
			lastSchedulerSetupNullJobSleepFound);
		if (numSchedulerSetupNullJobFailure != 0) sb.append("\r\n\tnumSchedulerSetupNullJobFailure: " +
			numSchedulerSetupNullJobFailure);
		if (lastSchedulerSetupNullJobFailure != null) sb.append("\r\n\tlastSchedulerSetupNullJobFailure: " +
			lastSchedulerSetupNullJobFailure);
		if (numSchedulerSetupSignal != 0) sb.append("\r\n\tnumSchedulerSetupSignal: " +
			numSchedulerSetupSignal);
		if (numSchedulerSetupSignalFailure != 0) sb.append("\r\n\tnumSchedulerSetupSignalFailure: " +
			numSchedulerSetupSignalFailure);
		if (numSchedulerSetupCompletedJobCompleted != 0) sb.append("\r\n\tnumSchedulerSetupCompletedJobCompleted: " +
			numSchedulerSetupCompletedJobCompleted);
		if (numDisconnect != 0) sb.append("\r\n\tnumDisconnect: " +
			numDisconnect);
		if (numDisconnectAll != 0) sb.append("\r\n\tnumDisconnectAll: " +
			numDisconnectAll);
		if (numDisconnectAllUser != 0) sb.append("\r\n\tnumDisconnectAllUser: " +
			numDisconnectAllUser);
		if (numDisconnectDataAcquisitionServer != 0) sb.append("\r\n\tnumDisconnectDataAcquisitionServer: " +
			numDisconnectDataAcquisitionServer);
		if (numReleaseResources != 0) sb.append("\r\n\tnumReleaseResources: " +
			numReleaseResources);
		if (numDisconnectDataAcquisitionServerFail != 0) sb.append("\r\n\tnumDisconnectDataAcquisitionServerFail: " +
			numDisconnectDataAcquisitionServerFail);
		if (numRecoveryPing != 0) sb.append("\r\n\tnumRecoveryPing: " +
			numRecoveryPing);
		if (numRecoveryPingFailure != 0) sb.append("\r\n\tnumRecoveryPingFailure: " +
			numRecoveryPingFailure);
		if (numRecoveryConnect != 0) sb.append("\r\n\tnumRecoveryConnect: " +
			numRecoveryConnect);
		if (numRecoveryBegin != 0) sb.append("\r\n\tnumRecoveryBegin: " +
			numRecoveryBegin);
		if (numRecoveryIgnoreLocalJob != 0) sb.append("\r\n\tnumRecoveryIgnoreLocalJob: " +
			numRecoveryIgnoreLocalJob);
		if (numRecoveryCancel != 0) sb.append("\r\n\tnumRecoveryCancel: " +
			numRecoveryCancel);
		if (numRecoveryCancelFail != 0) sb.append("\r\n\tnumRecoveryCancelFail: " +
			numRecoveryCancelFail);
		if (numRecoveryJobExists != 0) sb.append("\r\n\tnumRecoveryJobExists: " +
			numRecoveryJobExists);
		if (numRecoveryJobVerificationError != 0) sb.append("\r\n\tnumRecoveryJobVerificationError: " +
			numRecoveryJobVerificationError);
		if (numRecoveryJobRestart != 0) sb.append("\r\n\tnumRecoveryJobRestart: " +
			numRecoveryJobRestart);
		if (numRecoveryJobRestartFail != 0) sb.append("\r\n\tnumRecoveryJobRestartFail: " +
			numRecoveryJobRestartFail);
		if (numFindJob != 0) sb.append("\r\n\tnumFindJob: " +
			numFindJob);
		if (numFindJobFail != 0) sb.append("\r\n\tnumFindJobFail: " +
			numFindJobFail);
		if (numNullDefaultDaqUser != 0) sb.append("\r\n\tnumNullDefaultDaqUser: " +
			numNullDefaultDaqUser);
		if (numPlotClassCodeConnect != 0) sb.append("\r\n\tnumPlotClassCodeConnect: " +
			numPlotClassCodeConnect);
		if (numPlotClassCodeConnectFail != 0) sb.append("\r\n\tnumPlotClassCodeConnectFail: " +
			numPlotClassCodeConnectFail);
		if (numPlotClassCodeRemote != 0) sb.append("\r\n\tnumPlotClassCodeRemote: " +
			numPlotClassCodeRemote);
		if (numPlotClassCodeLocal != 0) sb.append("\r\n\tnumPlotClassCodeLocal: " +
			numPlotClassCodeLocal);
		if (numPlotClassCodeList != 0) sb.append("\r\n\tnumPlotClassCodeList: " +
			numPlotClassCodeList);
		if (numClearPoolStatisticsConnect != 0) sb.append("\r\n\tnumClearPoolStatisticsConnect: " +
			numClearPoolStatisticsConnect);
		if (numClearPoolStatisticsConnectFail != 0) sb.append("\r\n\tnumClearPoolStatisticsConnectFail: " +
			numClearPoolStatisticsConnectFail);
		if (numClearPoolStatistics != 0) sb.append("\r\n\tnumClearPoolStatistics: " +
			numClearPoolStatistics);
		if (numIdentifyUser != 0) sb.append("\r\n\tnumIdentifyUser: " +
			numIdentifyUser);
		if (numGetNode != 0) sb.append("\r\n\tnumGetNode: " +
			numGetNode);
		if (numGetName != 0) sb.append("\r\n\tnumGetName: " +
			numGetName);
		if (numSetPrivileges != 0) sb.append("\r\n\tnumSetPrivileges: " +
			numSetPrivileges);
		if (numGetPrivileges != 0) sb.append("\r\n\tnumGetPrivileges: " +
			numGetPrivileges);
		if (numListPoolsConnect != 0) sb.append("\r\n\tnumListPoolsConnect: " +
			numListPoolsConnect);
		if (numListPoolsConnectFail != 0) sb.append("\r\n\tnumListPoolsConnectFail: " +
			numListPoolsConnectFail);
		if (numListPoolsRemote != 0) sb.append("\r\n\tnumListPoolsRemote: " +
			numListPoolsRemote);
		if (numListPoolsLocal != 0) sb.append("\r\n\tnumListPoolsLocal: " +
			numListPoolsLocal);
		if (numListSchedulersConnect != 0) sb.append("\r\n\tnumListSchedulersConnect: " +
			numListSchedulersConnect);
		if (numListSchedulersConnectFail != 0) sb.append("\r\n\tnumListSchedulersConnectFail: " +
			numListSchedulersConnectFail);
		if (numListSchedulersRemote != 0) sb.append("\r\n\tnumListSchedulersRemote: " +
			numListSchedulersRemote);
		if (numListSchedulersLocal != 0) sb.append("\r\n\tnumListSchedulersLocal: " +
			numListSchedulersLocal);
		if (numListUsersConnect != 0) sb.append("\r\n\tnumListUsersConnect: " +
			numListUsersConnect);
		if (numListUsersConnectFail != 0) sb.append("\r\n\tnumListUsersConnectFail: " +
			numListUsersConnectFail);
		if (numListUsersRemote != 0) sb.append("\r\n\tnumListUsersRemote: " +
			numListUsersRemote);
		if (numListUsersLocal != 0) sb.append("\r\n\tnumListUsersLocal: " +
			numListUsersLocal);
		if (numPingNotConnected != 0) sb.append("\r\n\tnumPingNotConnected: " +
			numPingNotConnected);
		if (numPingSuccess != 0) sb.append("\r\n\tnumPingSuccess: " +
			numPingSuccess);
		if (longestPing != 0) sb.append("\r\n\tlongestPing: " +
			longestPing);
		if (longestPingWho != null) sb.append("\r\n\tlongestPingWho: " +
			longestPingWho);
		if (numProcessSettingsConnect != 0) sb.append("\r\n\tnumProcessSettingsConnect: " +
			numProcessSettingsConnect);
		if (numProcessSettingsConnectFail != 0) sb.append("\r\n\tnumProcessSettingsConnectFail: " +
			numProcessSettingsConnectFail);
		if (numStatisticsReports != 0) sb.append("\r\n\tnumStatisticsReports: " +
			numStatisticsReports);
		if (numSpecifyDAENode != 0) sb.append("\r\n\tnumSpecifyDAENode: " +
			numSpecifyDAENode);
		if (numStartJobFailActive != 0) sb.append("\r\n\tnumStartJobFailActive: " +
			numStartJobFailActive);
		if (numStartJobConnect != 0) sb.append("\r\n\tnumStartJobConnect: " +
			numStartJobConnect);
		if (numStartJobConnectFail != 0) sb.append("\r\n\tnumStartJobConnectFail: " +
			numStartJobConnectFail);
		if (numStartJobRemote != 0) sb.append("\r\n\tnumStartJobRemote: " +
			numStartJobRemote);
		if (numStartJobLocal != 0) sb.append("\r\n\tnumStartJobLocal: " +
			numStartJobLocal);
		if (numStartJobFailAcnetException != 0) sb.append("\r\n\tnumStartJobFailAcnetException: " +
			numStartJobFailAcnetException);
		if (numStartJobFailMarshallException != 0) sb.append("\r\n\tnumStartJobFailMarshallException: " +
			numStartJobFailMarshallException);
		if (numStartJobFailRemoteException != 0) sb.append("\r\n\tnumStartJobFailRemoteException: " +
			numStartJobFailRemoteException);
		if (numStartJobSuccess != 0) sb.append("\r\n\tnumStartJobSuccess: " +
			numStartJobSuccess);
		if (numStopJobFailNotActive != 0) sb.append("\r\n\tnumStopJobFailNotActive: " +
			numStopJobFailNotActive);
		if (numStopJobConnect != 0) sb.append("\r\n\tnumStopJobConnect: " +
			numStopJobConnect);
		if (numStopJobConnectFail != 0) sb.append("\r\n\tnumStopJobConnectFail: " +
			numStopJobConnectFail);
		if (numStopJobRemote != 0) sb.append("\r\n\tnumStopJobRemote: " +
			numStopJobRemote);
		if (numStopJobLocal != 0) sb.append("\r\n\tnumStopJobLocal: " +
			numStopJobLocal);
		if (numStopJobFailAcnetException != 0) sb.append("\r\n\tnumStopJobFailAcnetException: " +
			numStopJobFailAcnetException);
		if (numStopJobFailRemoteException != 0) sb.append("\r\n\tnumStopJobFailRemoteException: " +
			numStopJobFailRemoteException);
		if (numFindJobExceptions != 0) sb.append("\r\n\tnumFindJobExceptions: " +
			numFindJobExceptions);
		if (lastFindJobException != null) sb.append("\r\n\tlastFindJobException: " +
			lastFindJobException);
		if (numEnginePingReset != 0) sb.append("\r\n\tnumEnginePingReset: " +
			numEnginePingReset);
		if (numEnginePingResetSchedulerSetup != 0) sb.append("\r\n\tnumEnginePingResetSchedulerSetup: " +
			numEnginePingResetSchedulerSetup);
		if (numGetClientReportStatistics != 0) sb.append("\r\n\tnumGetClientReportStatistics: " +
			numGetClientReportStatistics);
		if (numGetClientDumpPools != 0) sb.append("\r\n\tnumGetClientDumpPools: " +
			numGetClientDumpPools);
		if (numGetClientClearCache != 0) sb.append("\r\n\tnumGetClientClearCache: " +
			numGetClientClearCache);
		if (numGetClientDebugClient != 0) sb.append("\r\n\tnumGetClientDebugClient: " +
			numGetClientDebugClient);
		if (numSQLOperation1 != 0) sb.append("\r\n\tnumSQLOperation1: " +
			numSQLOperation1);
		if (numSQLOperation2 != 0) sb.append("\r\n\tnumSQLOperation2: " +
			numSQLOperation2);
		if (numSQLOperation3 != 0) sb.append("\r\n\tnumSQLOperation3: " +
			numSQLOperation3);
		if (numSQLOperationUnknown != 0) sb.append("\r\n\tnumSQLOperationUnknown: " +
			numSQLOperationUnknown);
		if (numNeedsClientDbNotifyEntry != 0) sb.append("\r\n\tnumNeedsClientDbNotifyEntry: " +
			numNeedsClientDbNotifyEntry);
		if (numNeedsClientDbNotifyNo != 0) sb.append("\r\n\tnumNeedsClientDbNotifyNo: " +
			numNeedsClientDbNotifyNo);
		if (numNeedsClientDbNotifyYes != 0) sb.append("\r\n\tnumNeedsClientDbNotifyYes: " +
			numNeedsClientDbNotifyYes);
		if (numDeviceDatabaseListChange != 0) sb.append("\r\n\tnumDeviceDatabaseListChange: " +
			numDeviceDatabaseListChange);
		if (numDeviceDatabaseListChangeEntry != 0) sb.append("\r\n\tnumDeviceDatabaseListChangeEntry: " +
			numDeviceDatabaseListChangeEntry);
		if (numAddDatabaseEditObserver != 0) sb.append("\r\n\tnumAddDatabaseEditObserver: " +
			numAddDatabaseEditObserver);
		if (numDeleteDatabaseEditObserver != 0) sb.append("\r\n\tnumDeleteDatabaseEditObserver: " +
			numDeleteDatabaseEditObserver);
		if (numDBNewsThreadException != 0) sb.append("\r\n\tnumDBNewsThreadException: " +
			numDBNewsThreadException);
		if (numDBNewsThreadRun != 0) sb.append("\r\n\tnumDBNewsThreadRun: " +
			numDBNewsThreadRun);
		if (numDBNewsThreadObserver != 0) sb.append("\r\n\tnumDBNewsThreadObserver: " +
			numDBNewsThreadObserver);
		if (numDBNewsThreadObserverException != 0) sb.append("\r\n\tnumDBNewsThreadObserverException: " +
			numDBNewsThreadObserverException);
		if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " +
			lastClearedStatistics);
		if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " +
			numReportStatistics);

		sb.append("\r\n");
		return (sb.toString());
	}

	/**
	 * Zeroes the counters, clears the last-seen strings and records when. Resetting numConnectTry
	 * to 0 also makes the next connect run the one-time Java version check again.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new java.util.Date();
		DaqUser.numNullConstructor = 0;
		numNameConstructor = 0;
		numNameNodeConstructor = 0;
		numNoJobRecovery = 0;
		numCancelJobConnect = 0;
		numCancelJobConnectFail = 0;
		numCancelJobNull = 0;
		numCancelJobRemote = 0;
		numCancelJobLocal = 0;
		numCancelJobFailAcnetException = 0;
		numCancelJobFailRemoteException = 0;
		numCancelJobSuccess = 0;
		numConnectTry = 0;
		numConnectFail = 0;
		numSchedulerCompletionNullJob = 0;
 		lastSchedulerCompletionNullJob = null;
		numSchedulerCompletionWaitSignal = 0;
		numSchedulerCompletionAlreadyCompleted = 0;
		numSchedulerCompletionSuccess = 0;
		numSchedulerSetupNullJob = 0;
		lastSchedulerSetupNullJob = null;
		numSchedulerSetupNullJobSleep = 0;
		lastSchedulerSetupNullJobSleep = null;
		numSchedulerSetupNullJobSleepFound = 0;
		lastSchedulerSetupNullJobSleepFound = null;
		numSchedulerSetupNullJobFailure = 0;
		lastSchedulerSetupNullJobFailure = null;
		numSchedulerSetupSignal = 0;
		numSchedulerSetupSignalFailure = 0;
		numSchedulerSetupCompletedJobCompleted = 0;
		numDisconnect = 0;
		numDisconnectAll = 0;
		numDisconnectAllUser = 0;
		numDisconnectDataAcquisitionServer = 0;
		numReleaseResources = 0;
		numDisconnectDataAcquisitionServerFail = 0;
		numRecoveryPing = 0;
		numRecoveryPingFailure = 0;
		numRecoveryConnect = 0;
		numRecoveryBegin = 0;
		numRecoveryIgnoreLocalJob = 0;
		numRecoveryCancel = 0;
		numRecoveryCancelFail = 0;
		numRecoveryJobExists = 0;
		numRecoveryJobVerificationError = 0;
		numRecoveryJobRestart = 0;
		numRecoveryJobRestartFail = 0;
		numFindJob = 0;
		numFindJobFail = 0;
		numNullDefaultDaqUser = 0;
		numPlotClassCodeConnect = 0;
		numPlotClassCodeConnectFail = 0;
		numPlotClassCodeRemote = 0;
		numPlotClassCodeLocal = 0;
		numPlotClassCodeList = 0;
		numClearPoolStatisticsConnect = 0;
		numClearPoolStatisticsConnectFail = 0;
		numClearPoolStatistics = 0;
		numIdentifyUser = 0;
		numGetNode = 0;
		numGetName = 0;
		numSetPrivileges = 0;
		numGetPrivileges = 0;
		numListPoolsConnect = 0;
		numListPoolsConnectFail = 0;
		numListPoolsRemote = 0;
		numListPoolsLocal = 0;
		numListSchedulersConnect = 0;
		numListSchedulersConnectFail = 0;
		numListSchedulersRemote = 0;
		numListSchedulersLocal = 0;
		numListUsersConnect = 0;
		numListUsersConnectFail = 0;
		numListUsersRemote = 0;
		numListUsersLocal = 0;
		numPingNotConnected = 0;
		numPingSuccess = 0;
		longestPing = 0;
		longestPingWho = null;
		numProcessSettingsConnect = 0;
		numProcessSettingsConnectFail = 0;
		numStatisticsReports = 0;
		numSpecifyDAENode = 0;
		numStartJobFailActive = 0;
		numStartJobConnect = 0;
		numStartJobConnectFail = 0;
		numStartJobRemote = 0;
		numStartJobLocal = 0;
		numStartJobFailAcnetException = 0;
		numStartJobFailMarshallException = 0;
		numStartJobFailRemoteException = 0;
		numStartJobSuccess = 0;
		numStopJobFailNotActive = 0;
		numStopJobConnect = 0;
		numStopJobConnectFail = 0;
		numStopJobRemote = 0;
		numStopJobLocal = 0;
		numStopJobFailAcnetException = 0;
		numStopJobFailRemoteException = 0;
		numFindJobExceptions = 0;
		lastFindJobException = null;
		numEnginePingReset = 0;
		numEnginePingResetSchedulerSetup = 0;
		numGetClientReportStatistics = 0;
		numGetClientDumpPools = 0;
		numGetClientClearCache = 0;
		numGetClientDebugClient = 0;
		numSQLOperation1 = 0;
		numSQLOperation2 = 0;
		numSQLOperation3 = 0;
		numSQLOperationUnknown = 0;
		numNeedsClientDbNotifyEntry = 0;
		numNeedsClientDbNotifyNo = 0;
		numNeedsClientDbNotifyYes = 0;
		numDeviceDatabaseListChange = 0;
		numDeviceDatabaseListChangeEntry = 0;
		numAddDatabaseEditObserver = 0;
		numDeleteDatabaseEditObserver = 0;
		numDBNewsThreadException = 0;
		numDBNewsThreadRun = 0;
		numDBNewsThreadObserver = 0;
		numDBNewsThreadObserverException = 0;
	}

	public void turnSecurityOn() {
	}

	/**
	 * Engine callback; the message is only printed to standard output.
	 */
	@Override
	public void notifySettingDisable(String message) throws AcnetException,RemoteException {
		System.out.println(message);
	}

	// call back method called from the engine.
	@Override
	public void serverLockChanged(ServerSettingLockEvent event) throws RemoteException {

		// Forwards the engine's lock event to the listeners of serviceWho when it has any, else to
		// those of userWho, never to both. Each listener is called in turn on the calling thread,
		// and an exception from one stops the rest and goes back to the engine.
		pt("---------- DaqUser.serverLockChanged() start-------");
		Vector<ServerLockChangeListenerInterface> callbackListeners = null;

		/* get CallbackListerners */
		if (serviceWho != null && serviceWho.getSettingsStateCallbackListeners() != null){

			callbackListeners = serviceWho.getSettingsStateCallbackListeners(); /* this is service DaqWho. */
		}
		else if (userWho != null && userWho.getSettingsStateCallbackListeners() != null ){
			
			callbackListeners = userWho.getSettingsStateCallbackListeners(); /* this is client DaqWho */ 
		}	

		if ( callbackListeners == null){
			pt("DaqUser = " + this.toString() + " callback : No callbackListeners. " );
		}
		else{	
			for( ServerLockChangeListenerInterface slcli : callbackListeners ){
				slcli.serverLockChange(event);
			}
		}
	}

	/* Modify the settings state on the DAE with the given service privileges. */
	/* The state is kept for re-establishment after a reconnection. */
	public SettingsState modifySettingsState(SettingsState settlock,Privileges servicePrivieges) 
	throws SettingsStateException {
		// Only a connected user with a stub contacts the engine. The state is stored before the
		// call, so it is kept even if the engine rejects it; a SettingsStateException passes
		// through, and a RemoteException becomes one that carries the remote message.
		if (serverConnected && dataAcquisitionServer != null) {

			SettingsState ss = null;
			try {

				pt("daquser servicePrivieges = " + servicePrivieges);
				currentSettingsState = settlock; /* save the setting state for reconnection on failure. */
				
				ss = dataAcquisitionServer.modifySettingsState(settlock, userWho, servicePrivieges,this );
				 
			}catch (SettingsStateException sse){
				throw sse;
			}catch(java.rmi.RemoteException re){
				throw new SettingsStateException("Settings change failed: "+re.getMessage(), null);
			}

			return ss;

		}
		return settlock; /* not connected: return the setting state unchanged. */
	}

	/**
	 * Asks the engine for this user's settings state; any failure, including a missing stub, is
	 * logged and gives null.
	 */
	public SettingsState getCurrentServerState(){
		try{

		return dataAcquisitionServer.getCurrentSettingsState(this);
		}
		catch (Exception e){
			logger.severe(e.getMessage());
		}
		return null;
	}

	/**
	 * Prints its text to standard output whenever lockBug is set.
	 */
	private void pt (String txt){
		if (lockBug)System.out.println(txt);
	}
	
	/**
	 * Failures, including a missing stub, are logged and give null.
	 */
	public HashMap getServerCachedDaqWho(){
		try{
			return dataAcquisitionServer.getCachedDaqWho();
		}
		catch (Exception e){
			logger.severe(e.getMessage());
		}
		return null;
	}
	
	/**
	 * Asks the engine to reload privileges for one account; failures are only logged.
	 */
	public void forceServerReloadPrivileges(String account){
		try{
			 dataAcquisitionServer.reloadPrivileges(account);
		}
		catch (Exception e){
			logger.severe(e.getMessage());
		}
		
	}
	
	// CLIENT SUPPORT METHODS. THE TARGET METHODS ARE CALLED THROUGH REFLECTION WITH
	// A NULL RECEIVER, SO THEY MUST BE STATIC.
	
	@Override
	public String getClientReportStatistics(String methodName, String className)
	throws AcnetException, RemoteException{
		if (classBugs) System.out.println("isClientReportStatistics, methodName: " + 
									methodName + ", className: " + className);
	
		numGetClientReportStatistics++;

		// failureReturn grows by one phrase for each step reached, so the returned text shows
		// where the call stopped. Example: a class that loads but lacks the method gives "find the
		// class X, find the method m" followed by the NoSuchMethodException. The target must be a
		// static no-argument method declared in that class itself and returning a String, such as
		// DaqUser.reportStatistics.
		String failureReturn = "find the class " + className,
		result = null;
	
		try {
			Class classCall = Class.forName(className);
	failureReturn += ", find the method " + methodName;
			Method method = classCall.getDeclaredMethod(methodName);
	failureReturn += ", invoke the method ";
			// Invoking with a null receiver works only for static methods; an instance method
			// throws here and the call ends in the catch.
			Object obj = method.invoke(null);
	failureReturn += ", cast return object to a string ";
			result = (String)obj;
		}
		catch (Exception e) {
			System.out.println("getReportStatistics: " + e);
			return (failureReturn + " " + e);
		}
		return result;
	}
	
	/**
	 * Looks up a static method taking exactly eight booleans, such as DaqUser.dumpPools, and
	 * passes the flags boxed in the declared order, pools first and verbose last.
	 */
	@Override
	public String getClientDumpPools(String methodName,
																		String className,
																		boolean pools,
																		boolean users,
																		boolean schedulers,
																		boolean jobs,
																		boolean items,
																		boolean stats,
																		boolean details,
																		boolean verbose)
	throws AcnetException, RemoteException {
	
		numGetClientDumpPools++;

		String failureReturn = "find the class " + className,
		result = null;
	
		try {
			Class classCall = Class.forName(className);
	failureReturn += ", find the method " + methodName;
			Method method = classCall.getDeclaredMethod(methodName,
																	new Class[] {boolean.class, boolean.class,
																								boolean.class, boolean.class,
																								boolean.class, boolean.class,
																								boolean.class, boolean.class});
	failureReturn += ", invoke the method ";
			Boolean[] parmList = {new Boolean(pools),
																				new Boolean(users),
																				new Boolean(schedulers),
																				new Boolean(jobs),
																				new Boolean(items),
																				new Boolean(stats),
																				new Boolean(details),
																				new Boolean(verbose)};
	failureReturn += ", invoke the method ";
			Object obj = method.invoke(null, (Object[]) parmList);
	failureReturn += ", cast return object to a string ";
			result = (String)obj;
		}
		catch (Exception e) {
			System.out.println("getDumpPools: " + e);
			e.printStackTrace();
			return (failureReturn + " " + e);
		}
		return result;
	}
	
	@Override
	public boolean isClientBugs(String methodName, 
														String className)
	throws AcnetException, RemoteException {
	
		if (classBugs) System.out.println("isClientBugs, methodName: " + 
									methodName + ", className: " + className);
	
		// Expects a static no-argument method returning Boolean, such as isClassBugs. Unlike the
		// text helpers, any failure, including a null or non-Boolean result, is thrown as
		// AcnetException after a stack dump.
		String failureReturn = "find the class " + className;
	
		try {
			Class classCall = Class.forName(className);
	failureReturn += ", find the method " + methodName;
			Method method = classCall.getDeclaredMethod(methodName);
	failureReturn += ", build argument list";
	failureReturn += ", invoke the method ";
			Object obj = method.invoke(null);
			return ((Boolean)obj).booleanValue();
		}
		catch (Exception e) {
			Thread.dumpStack();
			System.out.println("DaqUser, isClientBugs: " + failureReturn);
			throw new AcnetException("ClassNotFound", e);
		}
	}
	
	@Override
	public String setClientBugs(String methodName, 
													String className,
													boolean bugState)
	throws AcnetException, RemoteException {
	
		if (classBugs) System.out.println("setClientBugs, methodName: " + 
									methodName + ", className: " + className);
	
		// Expects a static method taking one boolean, such as setClassBugs; success returns null,
		// and any failure returns the step text with the exception.
		String failureReturn = "find the class " + className;
		String result = null;

		Class[] params = {boolean.class};
		Object[] args = null;
	
		try {
			Class classCall = Class.forName(className);
	failureReturn += ", find the method " + methodName;
			Method method = classCall.getDeclaredMethod(methodName, params);
	failureReturn += ", build argument list";
			args = new Object[1];
			args[0] = new Boolean(bugState);
	failureReturn += ", invoke the method ";
	
			method.invoke(null, args);
		}
		catch (Exception e) {
			System.out.println("setClientBugs, methodName: " + 
									methodName + ", className: " + className + 
									", bugState: " + bugState +
									"\r\nfailureReturn: " + failureReturn + ", " + e);
			return (result = failureReturn + " " + e);
		}
		return result;
	}
	
	@Override
	public String getClientClearCache(String methodName, 
																	String className,
																	int tc, int stc,
																	String cache)
	throws AcnetException, RemoteException {

		numGetClientClearCache++;

		// Expects a static method taking (int, int, String) and returning a String, such as
		// DaqUser.clearCache, and calls it with the two codes and the cache string.
		String failureReturn = "find the class " + className,
		result = null;

		try {
			Class classCall = Class.forName(className);
	failureReturn += ", find the method " + methodName;
			Method method = classCall.getDeclaredMethod(methodName, new Class[] {int.class, int.class, String.class});
	failureReturn += ", invoke the method ";
			Object[] parmList = new Object[3];
			parmList[0] = new Integer(tc);
			parmList[1] = new Integer(stc);
			parmList[2] = cache;
	failureReturn += ", invoke the method ";
			Object obj = method.invoke(null, parmList);
	failureReturn += ", cast return object to a string ";
			result = (String)obj;
		}
		catch (Exception e) {
			System.out.println("getClientClearCache methodName: " + 
									methodName + ", className: " + className + 
									", tc: " + tc + ", stc: " + stc +
									", cache: " + cache + "\r\n" + e);
			e.printStackTrace();
			return (failureReturn + " " + e);
		}
		return result;
	}

	@Override
	public boolean needsClientDbNotify(int dbuid)
	throws AcnetException, RemoteException {

		numNeedsClientDbNotifyEntry++;
		if (classBugs) System.out.println("DaqUser needsClientDbNotify: " + this);
		// Answers yes only for a client-side user that needs notices and an id different from the
		// last one granted anywhere in the JVM. Example: two users asked with id 7 answer true and
		// then false, and an id of 8 afterwards answers true again; an id equal to the stored
		// value, initially 0, answers false.
		if (this.needDbNotify && !Monitor.isEngine() && 
				DaqUser.lastDbNotifyDeviceListChangeEngineId != dbuid) {
			if (classBugs) System.out.println("DaqUser needsClientDbNotify, yes; id: " + 
											dbuid + ", lastId: " + 
											DaqUser.lastDbNotifyDeviceListChangeEngineId +
											", " + this);
			numNeedsClientDbNotifyYes++;
			DaqUser.lastDbNotifyDeviceListChangeEngineId = dbuid;
			return (true);
		}
		if (classBugs) System.out.println("DaqUser needsClientDbNotify, no; id: " +
								dbuid + ", needDbNotify: " + this.needDbNotify +
								", isEngine: " + Monitor.isEngine() + 
								", " + this);
		numNeedsClientDbNotifyNo++;
		return (false);
	}
	
	@Override
	public void deviceDatabaseListChange(Dbnews.Info dbnews[])
	throws AcnetException, RemoteException {

		numDeviceDatabaseListChange++;

		if (classBugs) 
			System.out.println("DaqUser deviceDatabaseListChange; id: " + 
										DaqUser.lastDbNotifyDeviceListChangeEngineId + ", " + this);

		for (int i = 0; i < dbnews.length; ++i) {

			numDeviceDatabaseListChangeEntry++;
			if (classBugs) System.out.println("DaqUser, deviceDatabaseListChange: " + dbnews[i]);
		}

		if (classBugs) 
			System.out.println("DaqUser, need to queue dbnews and work on outside of RMI thread");
			
		// The entries are only counted and traced here; the work goes to a new DBNewsThread so the
		// engine's call returns without waiting for the caches and observers.
		DBNewsThread ds = new DBNewsThread(dbnews);
		new Thread(ds).start();
	}
	
	/**
	 * Observers are kept in order of addition and notified in that order.
	 */
	public static void addDatabaseEditObserver(DeviceDatabaseListObserver obs) {

		numAddDatabaseEditObserver++;
		if (classBugs) System.out.println("DaqUser, addDatabaseEditObserver: " + obs);
		synchronized (deviceDatabaseListObservers) {
			deviceDatabaseListObservers.add(obs);
		}
	}
	
	/**
	 * Removal uses equals and drops only the first match, so an observer added twice is notified
	 * twice and needs two deletes.
	 */
	public static void deleteDatabaseEditObserver(DeviceDatabaseListObserver obs) {

		numDeleteDatabaseEditObserver++;
		if (classBugs) System.out.println("DaqUser, deleteDatabaseEditObserver: " + obs);
		synchronized (deviceDatabaseListObservers) {
			deviceDatabaseListObservers.remove(obs);
		}
	}
	
	/**
	 * An inner class, so each run uses the shared static observer list and counters. The steps run
	 * in order: device info cache, accelerator device lists, then the observers.
	 */
	class DBNewsThread implements Runnable {

		Dbnews.Info dbnews[];

		DBNewsThread(Dbnews.Info[] dbnews) {
			this.dbnews = dbnews;
		}

		@Override
		public void run() {
			// A failing observer is reported and the rest still run, but a failure in either cache
			// refresh skips the observers entirely because it leaves the outer try.
			try {
				numDBNewsThreadRun++;
				/* refresh the device info cache */
				DeviceInfoCache.notifyDeviceDatabaseListChange (dbnews);
				
				/* refresh the accelerator device lists */
				AcceleratorDevicesItem.notifyDeviceDatabaseListChange(dbnews);

				/* notify the registered observers */
				synchronized (deviceDatabaseListObservers) {
					// The observers run while the list lock is held, so adding or deleting an
					// observer from another thread waits until the pass ends.
					Iterator<DeviceDatabaseListObserver> iter = deviceDatabaseListObservers.iterator();
					while (iter.hasNext()) {
						DeviceDatabaseListObserver obs =
							iter.next();
						try {
							numDBNewsThreadObserver++;
							obs.deviceDatabaseListChange(dbnews);
						}
						catch (Exception e) {
							numDBNewsThreadObserverException++;
							System.out.println("DaqUser DBNewsThread, deviceDatabaseListChange," +
										" observer: " + obs + ", " + e);
							e.printStackTrace();
						}
					}
				}
			}
			catch (Exception e) {
				numDBNewsThreadException++;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a reporter that registers itself and stays registered; it traces entries only while
	 * classBugs is on.
	 */
	public void testDBNewsReporter(){
		new DBNewsReporterTest();
	}
	
	class DBNewsReporterTest implements DeviceDatabaseListObserver {
		Dbnews.Info dbnews[];

		/**
		 * The new instance registers itself through addDatabaseEditObserver, and nothing in this
		 * class removes it.
		 */
		DBNewsReporterTest() {
			DaqUser.addDatabaseEditObserver(DBNewsReporterTest.this);
		}
	
		@Override
		public void deviceDatabaseListChange(Dbnews.Info dbnews[]) {
			if (classBugs) System.out.println("DataLoggerSource, deviceDatabaseListChange");
			for (int n = 0; n < dbnews.length; n++) {
				if (classBugs) System.out.println(dbnews[n].toString());
			}
		}
	}
	
	/**
	 * Static (int, int, String) returning a String, the shape getClientClearCache looks up, so it
	 * can be named as that target; it clears nothing and only echoes its arguments.
	 */
	public static String clearCache(int typeCode, int subTypeCode, String bugString) {
		return
		("This is an implementation of clearCache.  Returned strings and cleared caches could\r\n" +
		 "vary based upon typecode, subtypecode or the contents of the passed string.\r\n" +
		 "\r\n" +
		 "DaqUser, clearCache" +
				" typeCode: " + typeCode +
				", subTypeCode: " + subTypeCode +
				", cacheClearString: " + bugString);
	}

	@Override
	public String getClientDebugClient(String methodName, 
																	String className,
																	int tc, int stc,
																	String bugString)
	throws AcnetException, RemoteException {
		numGetClientDebugClient++;

		// Uses the same lookup and failure text as getClientClearCache, with targets such as
		// DaqUser.debugClient.
		String failureReturn = "find the class " + className,
		result = null;

		try {
			Class classCall = Class.forName(className);
	failureReturn += ", find the method " + methodName;
			Method method = classCall.getDeclaredMethod(methodName, new Class[] {int.class, int.class, String.class});
	failureReturn += ", invoke the method ";
			Object[] parmList = new Object[3];
			parmList[0] = new Integer(tc);
			parmList[1] = new Integer(stc);
			parmList[2] = bugString;
	failureReturn += ", invoke the method ";
			Object obj = method.invoke(null, parmList);
	failureReturn += ", cast return object to a string ";
			result = (String)obj;
		}
		catch (Exception e) {
			System.out.println("getClientDebugClient methodName: " + 
									methodName + ", className: " + className + 
									", tc: " + tc + ", stc: " + stc +
									", bug: " + bugString + "\r\n" + e);
			e.printStackTrace();
			return (failureReturn + " " + e);
		}
		return result;
	}
	
	/**
	 * Echoes its arguments in a fixed text and has the shape getClientDebugClient invokes.
	 */
	public static String debugClient(int typeCode, int subTypeCode, String bugString) {
		return
		("This is an implementation of debugClient.  Returned strings with debug info could\r\n" +
		 "vary based upon typecode, subtypecode or the contents of the passed string.\r\n" +
		 "\r\n" +
		 "DaqUser, debugClient" +
				" typeCode: " + typeCode +
				", subTypeCode: " + subTypeCode +
				", debugString: " + bugString);
	}

/**
 * Register a shutdown hook that disconnects all users.
 */

	public static void shutdownHookDaqUser() {
		// The hook thread runs disconnectAll as the JVM exits, so each connected user's jobs are
		// stopped and the engine is told of each disconnect.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
		@Override
		public void run() {
			System.out.println("DaqUser, shutdownHook; calling disconnectAll()");
			DaqUser.disconnectAll();
		}
	}
	));
	}

/**
 * Reload the privileges of the connected DaqUsers.
 */

	public static void reloadConnectedUsers()
	{
		// Passes the shared connectedUsers list itself, not a copy.
		RbacLoader.reloadConnectedUsers(connectedUsers);
	}
}
