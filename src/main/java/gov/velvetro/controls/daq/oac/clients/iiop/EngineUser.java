package gov.velvetro.controls.daq.oac.clients.iiop;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;


/**
 * An EngineUser, it is for communicating with the engine.
 */

public class EngineUser implements EngineUserInterface {

	/**
	 * When true, construction, disconnectEngineUser and releaseResources each print a trace line.
	 */
	private static boolean classBugs = false;

	/**
	 * These counters are shared by all instances and reported by reportStatistics. Updates to them
	 * are not synchronized.
	 */
	private static int numEngineUser = 0;
	private static int numConnectTry = 0;
	private static int numConnectFail = 0;
	private static int numDisconnect = 0;
	private static int numConnectRefused = 0;
	private static int numReleaseResources = 0;
	private static int numRecoveryConnect = 0;
	private static int numRecoveryPing = 0;
	private static int numRecoveryPingFailure = 0;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Every add and remove synchronizes on this list itself.
	 */
	private static List<EngineUser> connectedUsers = null;

	private static EngineUser defaultEngineUser = null;

	/**
	 * This is shared by every instance and read from the JVM only on the first construction.
	 */
	private static String userAccountName = null;
	private static String defaultEngineName = null;

	static {
		connectedUsers = new LinkedList<EngineUser>();
	}

	// this is what the engine name is
	private String engineName;

	// this is a represenatation of that user's login
	private EngineOrbInterface engineConnection = null;

	// this is a thread to check on the communication link to
	// the engine, and to recover if it is lost for any reason.
	private EngineConnectionRecovery engineConnectionRecovery = null;

	// the user name
	private String userName;

	// user node machine name
	private String userNode;

	// user identity: account_node_username
	private String userIdentity;

	// host name of the resolved engine address
	private String engineHostName = null;

	// the default engine name, when it was used for the connection
	private transient String dae;
	private boolean engineConnected = false;

	/**
	 * Connect the given user to the default (local) engine.
	 * 
	 * @param userName
	 *            This is the name of the user to be connected.
	 */
	public EngineUser(String userName) {
		this(userName, null);
	}

	/**
	 * This is used to add a specific engine.
	 * 
	 * @param userToConnect
	 *            This is the name of the user to be connected.
	 * @param engineToConnect
	 *            The name of the engine to connect to, "localhost" if null
	 */
	public EngineUser(String userToConnect,String engineToConnect) {

		// The count is taken before connecting, so users whose connection fails are still counted.
		this.numEngineUser++;
		this.engineName = engineToConnect;
		// A null engine name is replaced here, so this constructor never hands connectEngineUser a
		// null name.
		if (engineName == null) {
			engineName = "localhost";
		}
		this.userName = userToConnect;

		if (this.userAccountName == null) {
			try {
				this.userAccountName = System.getProperty("user.name", "noAccountName");
			} // get account name
			catch (SecurityException se) {
				this.userAccountName = "securityException";

			}
		}
		if (this.classBugs)
			System.out.println("new " + this);

		// Export must happen before connectUser passes this object to the engine, which calls back
		// userPing and userEcho. A failure is only printed, and construction continues.
		try {
			PortableRemoteObject.exportObject(this);
		} catch (Exception e) {
			System.out.println("Cannot export EngineUser: " + e);
		}

		// The instance is registered, and may become the default, even when the connect result is
		// false.
		this.engineConnected = this.connectEngineUser(this.engineName);
		synchronized (EngineUser.connectedUsers) {
			EngineUser.connectedUsers.add(this);
		}

		// Only the first instance constructed becomes the default. It is never replaced, not even
		// after releaseResources.
		if (EngineUser.defaultEngineUser == null)
			EngineUser.defaultEngineUser = this;
	}

	/**
	 * This is used to specify the default DAE.
	 */

	public static void specifyDefaultEngine(String engineName) {
		// This applies only to connections made with a null engine name, and it takes precedence
		// in getDAE.
		EngineUser.defaultEngineName = engineName;
	}

	/**
	 * Get the first EngineUser that was created.
	 */

	public static EngineUser getDefaultEngineUser() {
		// This is null until the first EngineUser is constructed.
		if (defaultEngineUser == null)
			System.out.println("EngineUser is null");
		return defaultEngineUser;
	}

	/**
	 * This is the method to connect an EngineUser to a DAE. If there is
	 * already a connection then it is first disconnected.
	 * 
	 * @param daeName
	 *            This is the name of the DAE to connect to.
	 */

	boolean connectEngineUser(String daeName) {

		// disconnect if already connected
		disconnectEngineUser();
		// Only a process that is not the engine monitors its link. The thread is started again on
		// each connect because disconnectEngineUser just stopped it.
		if (!EngineOrb.amEngine()) {
			// start an EngineConnectionRecovery thread to monitor the user/engine
			// connection
			engineConnectionRecovery = new EngineConnectionRecovery(this);
			engineConnectionRecovery.start();
		}

		String srv = null;
		try {
			numConnectTry++;
			// userNode is set before the naming lookup, so toString shows the local host even if
			// the lookup fails.
			InetAddress iadr = InetAddress.getLocalHost();
			userNode = iadr.getHostName();

			// figure out the dae name
			if (daeName == null) {
				// With no default engine set, the local host is used and dae keeps its previous
				// value.
				if (this.defaultEngineName == null)
					iadr = InetAddress.getLocalHost();
				else {
					iadr = InetAddress.getByName(this.defaultEngineName);
					this.dae = this.defaultEngineName;
				}
			} else
				iadr = InetAddress.getByName(daeName);
			// An unknown host name throws here and is counted as a connect failure in the catch
			// below.
			srv = iadr.getHostName();
			engineHostName = srv;

			// look up the engine in the naming service
			Hashtable<String,String> env = new Hashtable<String,String>();
			// The engine host resolved above is only recorded. The lookup itself always goes to
			// the fixed provider URL below.
			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.cosnaming.CNCtxFactory");
			String iiopurl = "iiop://203.0.113.2:2810";
			env.put(Context.PROVIDER_URL, iiopurl);

			Context initialNamingContext;
			initialNamingContext = new javax.naming.InitialContext(env);
			Object engineOrbObject = initialNamingContext.lookup("EngineOrb");
			if (engineOrbObject == null) {
				System.out.println(this + " lookup EngineOrb failed");
				return false;
			}

			Object narrowedEngineOrbObject = PortableRemoteObject.narrow(
					engineOrbObject, EngineOrbInterface.class);
			if (narrowedEngineOrbObject == null) {
				System.out.println(this
						+ " lookup, narrowed EngineOrb failed");
				return false;
			}
			engineConnection = (EngineOrbInterface) narrowedEngineOrbObject;
			// For account ops, node host1 and user console, the identity is "ops_host1_console".
			userIdentity = new String(this.userAccountName + "_" + userNode
					+ "_" + userName);

			// A false reply means the engine refused the user. It is counted apart from
			// exceptions.
			boolean connectedOk = engineConnection.connectUser(this);
			System.out.println(this + " connected: " + connectedOk);
			if (!connectedOk) {
				numConnectRefused++;
				return false;
			}

			synchronized (this.connectedUsers) {
				this.connectedUsers.add(this);
			}

			return true;
		} catch (Exception e) {
			// Any exception from resolution, naming or the remote call ends here. The recovery
			// thread started above stays running.
			numConnectFail++;
			System.out.println("EngineUser, DAE connection failure: " + srv
					+ " " + e + e.getMessage());
			e.printStackTrace();
			engineConnected = false;

			return false;

		}
	};

	/**
	 * This is the public method to disconnect an EngineUser from a dae. After
	 * this call a new connection can be made on this same EngineUser instance.
	 */
	public void disconnectEngineUser() {
		if (this.classBugs)
			System.out.println(this + " disconnectEngineUser()");

		// first, disable the EngineConnectionRecovery thread

		if (engineConnectionRecovery != null) {
			// Recovery is stopped first so it cannot reconnect while the link is being torn down.
			engineConnectionRecovery.stopRecovery();
			engineConnectionRecovery = null;
		}

		synchronized (this.connectedUsers) {
			this.connectedUsers.remove(this);
		}

		// When not connected, only the list removal runs, and numDisconnect is not incremented.
		try {
			if (engineConnection != null) {
				this.numDisconnect++;
				// If this call throws, engineConnection keeps its reference and engineConnected is
				// not cleared.
				engineConnection.disconnectUser(this);
				engineConnection = null;
				engineConnected = false;
			}

		} catch (Exception e) {
			System.out.println(this + " disconnect failure: " + e);
		}

	}

	/**
	 * This disconnects and then withdraws the export made in the constructor. After that, the
	 * engine can no longer call back into this object.
	 */
	public void releaseResources() {
		if (this.classBugs)
			System.out.println(this + " releaseResources()");
		this.numReleaseResources++;
		this.disconnectEngineUser();
		try {
			PortableRemoteObject.unexportObject(this);
		} catch (Exception e) {
			System.out.println(this + " cannot unexport EngineUser " + e);
		}
	}

	public String getName() {
		return userName;
	}

	/**
	 * Get the specified DAE
	 * 
	 * @return the DAE, this is the default dae if specified even though a
	 *         different one was given on the constructor.
	 */

	public String getDAE() {
		// A default set with specifyDefaultEngine takes precedence. Otherwise dae stays null
		// unless a connection used the default name.
		if (this.defaultEngineName != null)
			return defaultEngineName;
		return dae;
	}

	public String getEngineHostName() {
		return engineHostName;
	}

	public String getIdentity() {
		return userIdentity;
	}

	public String getUserAccountName() {
		return userAccountName;
	}

	/**
	 * Overide the toString method
	 */
	public String toString() {
		return "EngineUser: " + this.userAccountName + ";" + this.userNode
				+ ":" + this.userName + " ";
	}

	// ********************************* operations that the DAE can invoke
	// ********************************

	/**
	 * This is used to check if the user is viable.
	 */

	public void userPing() throws RemoteException {
	};

	/**
	 * This is used to check if the engine is viable. It sends a ping over the
	 * current engine connection.
	 */

	public boolean enginePing() {
		// Both "not connected" and a failed remote call return false, and the exception is
		// discarded.
		if (engineConnection != null) {
			try {
				engineConnection.enginePing();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Used for testing.
	 */

	public void userEcho(String message) throws RemoteException {
		System.out.println(this + " userEcho: " + message);

	};

	/**
	 * This sends a string to the engine to be echoed, over the current engine
	 * connection.
	 */

	public boolean engineEcho(String message) {
		if (engineConnection != null) {
			try {
				engineConnection.engineEcho(message);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * This routine performs the reconnection/recovery functions. It is only
	 * present on the user side, and is called from EngineConnectionRecovery.
	 */

	public void engineConnectionRecovery() {
		// first confirm the logical connection is alive
		if (this.engineConnection != null) {
			// A failed ping only marks the link down, and the reconnect step below runs in the
			// same call.
			try {
				this.numRecoveryPing++;
				engineConnection.enginePing();
			} catch (Exception e) {
				this.numRecoveryPingFailure++;
				System.out.println("EngineConnectionRecovery ping, failed for "
						+ this);
				engineConnected = false;
			}
		}

		boolean inRecovery = false;
		if (!engineConnected) {
			this.numRecoveryConnect++;
			inRecovery = true;
			System.out.println("EngineConnectionRecovery, attempting reconnection with " + this);
			// connectEngineUser first disconnects, which stops the current recovery thread and
			// starts a fresh one.
			engineConnected = this.connectEngineUser(this.engineName);
			if (!engineConnected) {
				return;
			}
		}

		// The message is printed only after a reconnect in this call succeeds.
		if (!inRecovery)
			return;
		System.out.println("End job recovery");
		return;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean onOff) {
		EngineUser.classBugs = onOff;
	}

	/**
	 * Report statistics.
	 */
	public static String reportStatistics() {
		// This call is counted before the report is built, so the report includes itself. Counters
		// at zero are left out.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nEngineUser:");
		if (numEngineUser != 0)
			returnBuffer.append("\r\n\tnumEngineUser: " + numEngineUser);
		if (numConnectTry != 0)
			returnBuffer.append("\r\n\tnumConnectTry: " + numConnectTry);
		if (numConnectFail != 0)
			returnBuffer.append("\r\n\tnumConnectFail: " + numConnectFail);
		if (numDisconnect != 0)
			returnBuffer.append("\r\n\tnumDisconnect: " + numDisconnect);
		if (numConnectRefused != 0)
			returnBuffer.append("\r\n\tnumConnectRefused: " + numConnectRefused);
		if (numReleaseResources != 0)
			returnBuffer.append("\r\n\tnumReleaseResources: "
					+ numReleaseResources);
		if (numRecoveryConnect != 0)
			returnBuffer.append("\r\n\tnumRecoveryConnect: "
					+ numRecoveryConnect);
		if (numRecoveryPing != 0)
			returnBuffer.append("\r\n\tnumRecoveryPing: " + numRecoveryPing);
		if (numRecoveryPingFailure != 0)
			returnBuffer.append("\r\n\tnumRecoveryPingFailure: "
					+ numRecoveryPingFailure);
		if (lastClearedStatistics != null)
			returnBuffer.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		if (numReportStatistics != 0)
			returnBuffer.append("\r\n\tnumReportStatistics: "
					+ numReportStatistics);
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}

	/**
	 * Clear statistics.
	 */
	public static void clearStatistics() {
		// numReportStatistics and this timestamp survive a clear.
		lastClearedStatistics = new Date();

		numEngineUser = 0;
		numConnectTry = 0;
		numConnectFail = 0;
		numDisconnect = 0;
		numConnectRefused = 0;
		numReleaseResources = 0;
		numRecoveryConnect = 0;
		numRecoveryPing = 0;
		numRecoveryPingFailure = 0;

	}
}
