/*
 * Connects to an OPC DA server over DCOM, registers a fixed list of tags in one group, and writes
 * values to those tags by id or server handle. Construction resolves the program name to a class
 * id, opens an authenticated session and server instance, then builds the group and starts the
 * update and optional heartbeat threads. Three maps link tag ids, client handles and server
 * handles; they are filled by addItems and cleared by cleanup. shutdown and the constructor's
 * failure path both call cleanup and then destroy the session.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.Config;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.common.JISystem;
import org.jinterop.dcom.core.IJIComObject;
import org.jinterop.dcom.core.JIClsid;
import org.jinterop.dcom.core.JIComServer;
import org.jinterop.dcom.core.JISession;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.dcom.common.KeyedResult;
import org.openscada.opc.dcom.common.KeyedResultSet;
import org.openscada.opc.dcom.common.impl.EnumString;
import org.openscada.opc.dcom.common.impl.OPCCommon;
import org.openscada.opc.dcom.da.OPCENUMSCOPE;
import org.openscada.opc.dcom.da.OPCITEMDEF;
import org.openscada.opc.dcom.da.OPCITEMRESULT;
import org.openscada.opc.dcom.da.OPCSERVERSTATUS;
import org.openscada.opc.dcom.da.PropertyDescription;
import org.openscada.opc.dcom.da.WriteRequest;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCItemMgt;
import org.openscada.opc.dcom.da.impl.OPCItemProperties;
import org.openscada.opc.dcom.da.impl.OPCServer;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

public class OPCClient {
	/**
	 * predefined names of OPC server app that can be identified by this OPC
	 * client
	 */
	static private HashMap<String, String> appName2progIDMap = null;
	static Logger log = null;
	static {
		log = Logger.getLogger("opcoac");
		appName2progIDMap = new HashMap<String, String>();
		appName2progIDMap.put("apacs", "87782911-389B-11d4-BE59-005004773FEE");
		appName2progIDMap.put("labview", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
		appName2progIDMap.put("lv", "7EFA5AA7-3A85-4693-8561-4AC60CA09909");
		appName2progIDMap.put("ifix", "3C5702A2-EB8E-11D4-83A4-00105A984CBD");
		appName2progIDMap.put("s7", "B6EACB30-42D5-11D0-9517-0020AFAA4B3C");
		appName2progIDMap.put("matrikon", "unknown");
		appName2progIDMap.put("igs", "6E617109-FF2D-11D2-8087-00105AA8F840");
	}

	/**
	 * Synchronous read/write interface of the group, set in initialize and used by every doSetting
	 * write.
	 */
	private OPCSyncIO _syncIO = null;

	private JISession _session = null;
	private IJIComObject serverObject = null;

	private OPCServer server = null;

	private String groupName = null;
	private UpdateThread updateThread = null;
	private HeartBeatThread heartBeatThread = null;
	/**
	 * Set to true by initialize just before the update thread starts; nothing in this class sets
	 * it back to false.
	 */
	private boolean _alive = false;

	private boolean _debugUpdate = false;
	private boolean _debugTiming = false;
	private float _updateFreqInHz = 1;

	private boolean autoUpdate = true;

	private OPCGroupStateMgt group = null;
	private ArrayList<String> OPCTagList = new ArrayList<String>();

	/**
	 * Registry of every item created by getItem, keyed by its client handle; _idClientHandleMap
	 * maps tag id to that handle, and _serverClientHandleMap maps each accepted server handle back
	 * to it.
	 */
	private HashMap<Integer, OPCClientItem> _clientHandleMap = new HashMap<Integer, OPCClientItem>();
	private HashMap<String, Integer> _idClientHandleMap = new HashMap<String, Integer>();
	private HashMap<Integer, Integer> _serverClientHandleMap = new HashMap<Integer, Integer>();

	private String serverId;
	private String opcServer;
	private String username;
	private String password;
	private String progID;
	private String heartBeatTag;
	/**
	 * Start time handed to the heartbeat thread; only used when greater than zero, so the first
	 * constructor leaves it at 0 and the shorter HeartBeatThread constructor is chosen.
	 */
	private long _oacStartTime = 0;

	public OPCClient(String serverId, String opcServer, String username, String password,
			String progID, ArrayList<String> tagList, String heartBeatTag)
			throws Exception {
		this.serverId = serverId;
		this.opcServer = opcServer;
		this.username = username;
		this.password = password;
		this.progID = progID;
		this.heartBeatTag = heartBeatTag;
		this.OPCTagList = tagList;

		// The name is matched case-insensitively and trimmed, so " LV " resolves the same as "lv";
		// an unmatched value is printed alongside the known names and then used trimmed as the
		// class id itself.
		String tmpProgID = appName2progIDMap.get(progID.toLowerCase().trim());
		if (tmpProgID == null) {
			System.out
					.println("\nWARNING: can not find the pre-defined app name");
			System.out.println("\nApp Name:");
			for (String key : appName2progIDMap.keySet()) {
				System.out.println(String.format("%-10s -> %s", key,
						appName2progIDMap.get(key)));
			}
			tmpProgID = progID.trim();
		}
		this.progID = tmpProgID;
		System.out.println("\nUse |" + progID + "| as progID");

		// Any failure while connecting or building the group tears down whatever was created,
		// suppressing errors from that teardown, and rethrows as a RuntimeException that keeps the
		// original cause.
		try {
			// initialize
			alreadyCleanedup = false;
			createOPCServer();
			initialize();
		} catch (Throwable e) {
			try {
				cleanup();
			} catch (Throwable t) {
			}
			try {
				JISession.destroySession(_session);
			} catch (Throwable t) {
			}
			throw new RuntimeException(
					": new OPCClient: exception when creating OPC instance", e);
		}
	}

	/**
	 * Same steps as the other constructor, except that a positive oacStartTime is kept and passed
	 * on to the heartbeat thread.
	 */
	public OPCClient(String serverId, String opcServer, String username, String password,
			String progID, ArrayList<String> tagList, String heartBeatTag,
			long oacStartTime) throws Exception {
		this.serverId = serverId;
		this.opcServer = opcServer;
		this.username = username;
		this.password = password;
		this.progID = progID;
		this.heartBeatTag = heartBeatTag;
		_oacStartTime = oacStartTime;
		this.OPCTagList = tagList;

		String tmpProgID = appName2progIDMap.get(progID.toLowerCase().trim());
		if (tmpProgID == null) {
			System.out
					.println("\nWARNING: can not find the pre-defined app name");
			System.out.println("\nApp Name:");
			for (String key : appName2progIDMap.keySet()) {
				System.out.println(String.format("%-10s -> %s", key,
						appName2progIDMap.get(key)));
			}
			tmpProgID = progID.trim();
		}
		this.progID = tmpProgID;
		System.out.println("\nUse |" + progID + "| as progID");

		try {
			// initialize
			alreadyCleanedup = false;
			createOPCServer();
			initialize();
		} catch (Throwable e) {
			try {
				cleanup();
			} catch (Throwable t) {
			}
			try {
				JISession.destroySession(_session);
			} catch (Throwable t) {
			}
			throw new RuntimeException(
					": new OPCClient: exception when creating OPC instance", e);
		}
	}

	private void createOPCServer() throws Exception {

		JISystem.setAutoRegisteration(true);
		JISystem.setJavaCoClassAutoCollection(true);
		JISystem.getLogger().setLevel(Level.WARNING);
		log.info("s1=" + opcServer + "| u=" + username + "| progID=" + progID);

		// For the two listed user names the server host name itself is passed as the
		// authentication domain; every other user authenticates against the fixed domain.
		String domain = "domain.example";
		if ("opcclient".equalsIgnoreCase(username)
				|| "temp_admin".equalsIgnoreCase(username)) {
			domain = opcServer;
		}
		System.out
				.println("Config.getProperty(jcifs.netbios.cachePolicy)="
						+ Config.getProperty("jcifs.netbios.cachePolicy"));
		System.out.println("Config.getProperty(jcifs.smb.lmCompatibility)="
				+ Config.getProperty("jcifs.smb.lmCompatibility"));

		System.out.println("Config.getProperty(jcifs.netbios.hostname)="
				+ Config.getProperty("jcifs.netbios.hostname"));

		_session = JISession.createSession(domain, username, password);
		log.info("s2=" + opcServer + " done createSession");

		// Timeout is in milliseconds, so socket calls on this session give up after 150 seconds.
		_session.setGlobalSocketTimeout(150000);

		_session.useNTLMv2(true);

		log.info("useNTLMv2=" + _session.isNTLMv2Enabled());
		_session.useSessionSecurity(true);
		log.info("useSessionSecurity=" + _session.isSessionSecurityEnabled());

		// JIClsid.valueOf expects a class id string, which is why the constructor first maps
		// application names to class ids.
		final JIComServer comServer = new JIComServer(JIClsid.valueOf(progID),
				opcServer, _session);
		log.info("s3=" + opcServer + " done instantiate JIComServer");
		serverObject = comServer.createInstance();
		log.info("s4=" + opcServer + " done createInstance");

		server = new OPCServer(serverObject);
		log.info("s5=" + opcServer + " done newOPCServer");
		if (server != null) {
			log.info("s7=" + opcServer + " done OPCServer is not null");
			// The hook receives this client, so a JVM exit can still run the shutdown sequence if
			// shutdown was never called.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
			log.info("s8=" + opcServer + " done addShutdownHook");
		} else {
			log.warning("s7=" + opcServer + " not created!!!!!!!!!!!!!!!!");
			Opcoac.getParametersFromDB();
			Opcoac.sendmail(Opcoac.alertEmails, "Restart OPCOAC:" + serverId
					+ " failed", "Restart NMLOPC:" + serverId + " failed");
		}
		log.info("s9=" + opcServer + " done create OPCClient");

	}

	/**
	 * 1033 is the Windows locale identifier for US English, so the server is asked for the English
	 * text of the error.
	 */
	public void showError(final OPCCommon common, final int errorCode)
			throws JIException {
		final String extendedError = common.getErrorString(errorCode, 1033);
		log.severe(String.format("Error (%X): '%s'", errorCode, extendedError));
	}

	/**
	 * Logs the error string of errorCode using the server's common interface
	 * 
	 * @param errorCode
	 * @throws JIException
	 */

	public void showError(final OPCServer server, final int errorCode)
			throws JIException {
		showError(server.getCommon(), errorCode);
	}

	/**
	 * Prints each result and returns false if at least one item failed; an empty result set
	 * returns true.
	 */
	public boolean dumpOPCITEMRESULT(
			final KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> result) {
		boolean success = true;

		int failedOPCITEMDEF = 0;
		for (final Iterator<KeyedResult<OPCITEMDEF, OPCITEMRESULT>> it = result
				.iterator(); it.hasNext();) {
			final KeyedResult<OPCITEMDEF, OPCITEMRESULT> item = it.next();
			System.out.println("==================================1");
			System.out.println(String.format("Item: '%s' ", item.getKey()
					.getItemID()));
			System.out.println(String
					.format("Error Code: %08x", item.getErrorCode()));
			if (!item.isFailed()) {
				System.out.println(String.format("Server Handle: %08X", item
						.getValue().getServerHandle()));
				System.out.println(String.format("Data Type: %d", item
						.getValue().getCanonicalDataType()));
				System.out.println(String.format("Access Rights: %d", item
						.getValue().getAccessRights()));
				System.out.println(String.format("Reserved: %d", item
						.getValue().getReserved()));
			} else {
				++failedOPCITEMDEF;
			}
		}
		if (failedOPCITEMDEF != 0) {
			success = false;
		}
		return success;
	}

	private void initialize() throws IllegalArgumentException,
			UnknownHostException, JIException {

		// Both checks run before any group is created, so a bad argument leaves the server without
		// a stray group.
		if ((OPCTagList == null) || (OPCTagList.size() == 0)) {
			String msg = serverId
					+ ": initialize: OPCTagList can not be null or empty";
			log.warning(msg);
			throw new IllegalArgumentException(
					"OPCTagList can not be null or empty");
		}
		if (server == null) {
			String msg = serverId + ": initialize: opc server can not be null";
			log.warning(msg);
			throw new IllegalArgumentException("opc server can not be null");
		}

		log.info(serverId + ": initialize tagList: nTags="
				+ OPCTagList.size());
		// Overwrites the field default of 1 on every initialization.
		_updateFreqInHz = 15;
		int nServerIDs = 1;

		// The bound is fixed at 1, so the body runs exactly once and i is always 0 in the log
		// text.
		for (int i = 0; i < nServerIDs; i++) {
			String[] tmpIDs = OPCTagList.toArray(new String[OPCTagList.size()]);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// Names the group after the server id plus the current second, e.g. id "S1" at
			// 13:45:09 on 7 March 2024 gives "S1_240307134509".
			groupName = serverId + "_"
					+ new SimpleDateFormat("yyMMddHHmmss").format(now);
			// Client handle from day, hour, minute and second: the same instant gives "07134509",
			// parsed as 7134509; the largest possible value, 31235959, still fits in an int.
			int clientHandle = Integer.parseInt(new SimpleDateFormat(
					"ddHHmmss").format(now));
			log.info(serverId + ": groupName=" + groupName + "| handle="
					+ clientHandle);

			// Group is created active with a requested update rate of 3 600 000 ms (one hour), no
			// time bias, zero percent deadband and the US English locale.
			group = server.addGroup(groupName, true, 60 * 60 * 1000,
					clientHandle, null, 0.0f, 1033);
			OPCItemMgt itemMgt = group.getItemManagement();
			Integer[] serverHandles = addItems(itemMgt, tmpIDs);
			System.out.println("opcClient:" + serverHandles);

			for (int sh = 0; sh < serverHandles.length; sh++) {
				System.out.println("opcclient:serverH[" + sh + "]:"
						+ serverHandles[sh]);
			}
			log.info(serverId + ": serverHandles.size()="
					+ serverHandles.length);

			_syncIO = group.getSyncIO();
			log.info(serverId + ": UpdateThread_" + i + " spawning");
			// Marked alive before the update thread starts, so the thread sees the client as alive
			// from its first cycle.
			setAlive(true);
			if (autoUpdate) {
				updateThread = new UpdateThread(this, group, _syncIO);
				updateThread.setServerHandles(serverHandles);
				updateThread.start();
				log.info(serverId + ": UpdateThread_" + i + " spawned");
			} else {
				log.warning(serverId
						+ ": autoUpdate is disabled. No UpdateThread is spawned");
			}

			// heart beat tag
			try {
				// A blank tag or the literal text "null" in any case counts as no heartbeat tag.
				if ((heartBeatTag != null) && (heartBeatTag.trim().length() > 0)
						&& (!"null".equalsIgnoreCase(heartBeatTag.trim()))) {
					// The heartbeat tag goes into the same group; if it is already in the tag
					// list, addItems does not send it again but still returns its server handle.
					Integer[] heartBeatTagServerHandles = addItems(itemMgt,
							new String[] { heartBeatTag });
					log.info(serverId + ":heartBeatserverHandles.size()="
							+ heartBeatTagServerHandles.length);
					if (heartBeatTagServerHandles.length > 0) {
						log.info(serverId + ": HeartBeatThread_" + i
								+ " spawning");
						if (_oacStartTime > 0) {
							heartBeatThread = new HeartBeatThread(this, group,
									heartBeatTagServerHandles[0], _oacStartTime);
						} else {
							heartBeatThread = new HeartBeatThread(this, group,
									heartBeatTagServerHandles[0]);
						}

						heartBeatThread.start();
						log.info(serverId + ": HeartBeatThread_" + i
								+ " spawned");
					} else {
						log.warning(serverId + ": No handle for HeartBeatThread_" + i
								+ ", do not spawn");
					}
				} else {
					log.warning(serverId + ": No heartbeat tag for HeartBeatThread_" + i
							+ ", do not spawn");
				}
			} catch (Throwable t) {
				log.log(Level.SEVERE, serverId + ": No heartbeat tag for HeartBeatThread_"
						+ i + ", do not spawn", t);
			}
		}
	}

	/**
	 * Only ids not yet registered are sent to the server. The returned array still has one server
	 * handle per entry of itemIDs the server accepted, in the same order, including ids that were
	 * added earlier.
	 * itemIDs must hold at least one element, because element 0 is logged first.
	 */
	private Integer[] addItems(OPCItemMgt itemMgt, String[] itemIDs) throws JIException {
		log.fine("enter adding itemID=" + itemIDs[0] + "|");
		System.out.println("enter adding itemID=" + itemIDs[0] + "|");
		List<OPCITEMDEF> items = new ArrayList<OPCITEMDEF>();
		List<Integer> clientHandles = new ArrayList<Integer>();
		for (int i = 0; i < itemIDs.length; i++) {
			System.out.println("---------addItem:itemId[" + i + "]="
					+ itemIDs[i]);
			if (!containsItem(itemIDs[i])) {
				// getItem registers the id and its client handle before the server has answered,
				// so the id counts as contained even if the server later rejects it.
				OPCClientItem item = getItem(itemIDs[i]);
				// Create OPCITEMDEF and corresponding ClientHandle
				OPCITEMDEF def = new OPCITEMDEF();
				def.setItemID(itemIDs[i]);

				System.out.println("adding itemID=" + itemIDs[i] + "|");
				def.setClientHandle(item.getClientHandle());
				item.setOpcITEMDEF(def);
				items.add(def);
				clientHandles.add(item.getClientHandle());
			}
		}
		// Add all items
		KeyedResultSet<OPCITEMDEF, OPCITEMRESULT> result = itemMgt.add(items
				.toArray(new OPCITEMDEF[items.size()]));
		// serverHandles and addedClientHandles grow together, one pair per accepted item, so the
		// two arrays passed to setClientHandles line up by index.
		List<Integer> serverHandles = new ArrayList<Integer>();
		List<Integer> addedClientHandles = new ArrayList<Integer>();

		// Results are read by position, so entry i is taken to belong to the i-th definition in
		// items. An item the server rejected has no value and is left out.
		for (int i = 0; i < items.size(); i++) {
			if (result.get(i).isFailed()) {
				log.warning(serverId + ": unable to add itemID="
						+ result.get(i).getKey().getItemID()
						+ String.format(" error=%08x", result.get(i).getErrorCode()));
				continue;
			}
			Integer serverHandle = new Integer(
					result.get(i).getValue().getServerHandle());
			System.out.println("---------addItem:sH[" + i + "]="
					+ serverHandle);
			getItem(result.get(i).getKey().getItemID()).setServerHandle(
					serverHandle);
			// Records the reverse mapping used by getInstanceByServerHandle and by the membership
			// test at the end of this method.
			_serverClientHandleMap.put(
					serverHandle,
					getItem(result.get(i).getKey().getItemID())
							.getClientHandle());
			serverHandles.add(serverHandle);
			addedClientHandles.add(clientHandles.get(i));
		}

		log.fine("setActiveState");
		// Activate the added items
		itemMgt.setActiveState(true,
				serverHandles.toArray(new Integer[serverHandles.size()]));

		log.fine("Set clientHandles");
		// Assign client handles
		itemMgt.setClientHandles(
				serverHandles.toArray(new Integer[serverHandles.size()]),
				addedClientHandles.toArray(new Integer[addedClientHandles.size()]));

		// Collect the server handles in the order of itemIDs
		List<Integer> serverHandles2 = new ArrayList<Integer>();
		// Built from the item registry, so duplicate ids yield duplicate handles; rejected ids
		// are left out.
		for (int i = 0; i < itemIDs.length; i++) {
			// An id is included only if its client handle appears among the accepted server
			// mappings, a linear scan of the map values for each id.
			if (_serverClientHandleMap.containsValue(getItem(itemIDs[i]).getClientHandle()))
				serverHandles2.add(getItem(itemIDs[i]).getServerHandle());
		}
		return serverHandles2.toArray(new Integer[serverHandles2.size()]);
	}

	/**
	 * Returns every server handle currently mapped, in hash-map order rather than tag-list order.
	 */
	private Integer[] getServerHandles() {
		return _serverClientHandleMap.keySet().toArray(
				new Integer[_serverClientHandleMap.keySet().size()]);
	}

	/**
	 * Guards cleanup so that the constructor's failure path, shutdown and the shutdown hook
	 * together run it at most once.
	 */
	private boolean alreadyCleanedup = false;

	/**
	 * Stops the update thread, deactivates and removes all registered items, removes the group
	 * with force, then empties the three handle maps. Each remote step swallows its own error so
	 * the following steps still run.
	 */
	private synchronized void cleanup() {
		if (alreadyCleanedup) {
			log.info("cleanup already done, skip");
			return;
		} else {
			alreadyCleanedup = true;
		}
		try {
			if (updateThread != null) {
				try {
					updateThread.stopRun();
				} catch (Throwable t) {
				}
			}

			OPCGroupStateMgt group0 = server.getGroupByName(groupName);
			// If the server no longer knows the group, cleanup ends here and the handle maps keep
			// their contents.
			if (group0 == null) {
				return;
			}
			OPCItemMgt itemMgt = group0.getItemManagement();
			if (itemMgt != null) {
				log.info("In-Active");
				// need to make sure this server handles are added with
				// itemMgr.add(OPCITEMDEF[] items) calls
				Integer[] serverHandles = getServerHandles();
				for (int i = 0; serverHandles != null
						&& i < serverHandles.length; i++) {
					log.fine("svrH[" + i + "]=" + serverHandles[i]);
				}

				try {
					itemMgt.setActiveState(false, serverHandles);
				} catch (Throwable t) {
				}
				log.fine("Remove serverHandles");
				try {
					itemMgt.remove(serverHandles);
				} catch (Throwable t) {
				}
			}
			try {
				server.removeGroup(group0, true);
			} catch (Throwable t) {
			}
			System.out.println("deep cleaning 1");
			_clientHandleMap = new HashMap<Integer, OPCClientItem>();
			_idClientHandleMap = new HashMap<String, Integer>();
			_serverClientHandleMap = new HashMap<Integer, Integer>();
		} catch (Throwable t) {
			// Failures are logged at WARNING only when FINE logging is enabled, otherwise they are
			// dropped silently.
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.WARNING, "Throwable in cleanup", t);
			}
		}
	}

	/**
	 * Logs diagnostic details of a server: its interfaces, group names, the properties of
	 * "$System.Version" and its status. Any error is logged and not rethrown.
	 */
	private void dumpServerInfo(OPCServer opcServ) {
		try {
			// One counter numbers both the group list and the property list, so property indexes
			// continue after the last group index.
			int i = 0;
			log.info("opcServ=" + opcServ);
			log.info("getBrowser()=" + opcServ.getBrowser());
			OPCCommon c = opcServ.getCommon();
			log.info("getCommon()=" + c);

			final EnumString gIter = opcServ
					.getGroups(OPCENUMSCOPE.OPC_ENUM_ALL);
			log.info("getGroups(ALL=" + OPCENUMSCOPE.OPC_ENUM_ALL + ")="
					+ gIter);
			Collection<String> gList = gIter.asCollection();
			log.info("gList.size()=" + gList.size());
			Iterator<String> iterator = gList.iterator();
			while (iterator.hasNext()) {
				log.info("gList[" + i + "]=|" + iterator.next() + "|");
				i++;
			}

			log.info("getItemIOService()=" + opcServ.getItemIOService());
			OPCItemProperties itemProps = opcServ.getItemPropertiesService();
			log.info("getItemPropertiesService()=" + itemProps);
			if (itemProps != null) {
				try {
					Collection<PropertyDescription> pCol = itemProps
							.queryAvailableProperties("$System.Version");
					log.info("$System.Version prop.size=" + pCol.size());
					Iterator<PropertyDescription> iterator2 = pCol.iterator();
					while (iterator2.hasNext()) {
						PropertyDescription p = iterator2.next();
						log.info("pList[" + i + "].desc=|" + p.getDescription()
								+ "|");
						log.info("pList[" + i + "].Id=|" + p.getId() + "|");
						log.info("pList[" + i + "].varType=|" + p.getVarType()
								+ "|");
						i++;
					}
				} catch (Throwable t) {
					log.warning("Throwable when querying $System.Version:"
							+ t.getMessage());
				}
			}
			OPCSERVERSTATUS status = opcServ.getStatus();
			log.info("getStatus()=" + opcServ.getStatus());
			log.info("getStatus().getMajorVersion()="
					+ status.getMajorVersion());
			log.info("getStatus().getMinorVersion()="
					+ status.getMinorVersion());
			log.info("getStatus().getVendorInfo()=" + status.getVendorInfo());
			log.info("getStatus().getServerState()="
					+ status.getServerState().id());
			log.info("getStatus().getStartTime()="
					+ status.getStartTime().asCalendar().toString());
		} catch (Throwable t) {
			log.log(Level.WARNING, "dumpServerInfo throwable:", t);
		}
	}

	/**
	 * Order matters: both threads are stopped before cleanup removes the items they use, and the
	 * session is destroyed last. Each step is wrapped separately so a failure in one does not skip
	 * the rest.
	 */
	public void shutdown() {
		log.warning("shutdown procedure invoked");

		try {
			updateThread.stopRun();
		} catch (Throwable t0) {
			log.log(Level.WARNING, "Throwable in shutdown stopRun1: updateThread", t0);
		}
		try {
			if (heartBeatThread != null) {
				heartBeatThread.stopRun();
			}
		} catch (Throwable t0) {
			log.log(Level.WARNING, "Throwable in shutdown stopRun2: heartBeatThread", t0);
		}
		try {
			cleanup();
		} catch (Throwable t0) {
			log.log(Level.WARNING, "Throwable in shutdown cleanup: cleanup", t0);
		}
		try {
			if (_session != null) {
				JISession.destroySession(_session);
			}
			// Cleared even when destroySession throws, so a later call skips the destroy step.
			_session = null;
		} catch (Throwable t0) {
			log.log(Level.WARNING, "Throwable in shutdown destroySession", t0);
		}
	}

	/**
	 * Retrieve the clientItem for id, creating and registering it if absent
	 * 
	 * @param id
	 * @return the clientItem
	 */
	public OPCClientItem getItem(String id) {
		// Resets the shared "opcoac" logger to INFO on every call, overriding any level set
		// elsewhere.
		Logger.getLogger("opcoac").setLevel(Level.INFO);
		OPCClientItem item = null;

		try {
			// An unknown id yields a null handle, and the HashMap lookup with a null key returns
			// null, so the item is then created below.
			item = _clientHandleMap.get(_idClientHandleMap.get(id));
		} catch (Throwable t) {
		}
		if (item == null) {
			log.info("getItem:id=" + id);
			item = new OPCClientItem(id);
			log.info("getItem2:id=" + id);
			// The new item is registered under the client handle it reports, in both the handle
			// registry and the id index, so later lookups by id return this same instance.
			_clientHandleMap.put(item.getClientHandle(), item);
			log.info("getItem:put id=" + id + " ch="
					+ item.getClientHandle());
			_idClientHandleMap.put(id, item.getClientHandle());
		}
		return item;
	}

	/**
	 * Throws instead of returning null, so callers can use the result directly.
	 */
	public OPCClientItem getInstanceByClientHandle(Integer clientHandle) {
		OPCClientItem item = null;
		item = _clientHandleMap.get(clientHandle);
		if (item == null) {
			throw new RuntimeException(
					"Unable to find OPCClientItem in memory:clientHandle="
							+ clientHandle);
		}
		return item;
	}

	/**
	 * Two-step lookup from server handle to client handle to item; a handle the server never
	 * accepted throws a RuntimeException.
	 */
	public OPCClientItem getInstanceByServerHandle(Integer serverHandle) {
		OPCClientItem item = null;
		item = _clientHandleMap.get(_serverClientHandleMap.get(serverHandle));
		if (item == null) {
			throw new RuntimeException(
					"Unable to find OPCClientItem in memory:serverHandle="
							+ serverHandle);
		}
		return item;
	}

	/**
	 * check whether this item id is available
	 * 
	 * @param id
	 * @return
	 */
	public boolean containsItem(String id) {
		// True for any id passed to getItem, including ids the server rejected.
		return _idClientHandleMap.containsKey(id);
	}

	/**
	 * Passes the server handles of the given tags to the update thread
	 */

	public void setActiveTagList(ArrayList<String> tagList) {
		Integer[] serverHandles = new Integer[tagList.size()];

		for (int i = 0; i < tagList.size(); i++) {
			log.info("activeTag=" + tagList.get(i) + "|");
			serverHandles[i] = _clientHandleMap.get(
					_idClientHandleMap.get(tagList.get(i))).getServerHandle();
		}
		updateThread.setServerHandles(serverHandles);
	}

	/**
	 * @return true if alive, false no alive
	 */
	public boolean isAlive() {
		return _alive;
	}

	public void setAlive(boolean a) {
		_alive = a;
	}

	/**
	 * Writes jiv synchronously to the item with the given server handle
	 */
	public void doSetting(int handle, JIVariant jiv) {
		// Sends a single-element write request through the group's synchronous interface; any
		// failure is logged at SEVERE and rethrown as a RuntimeException naming the handle and
		// value.
		try {
			WriteRequest[] requestLength = new WriteRequest[1];
			requestLength[0] = new WriteRequest(handle, jiv);
			log.fine("before doSetting handle=" + handle
					+ " settingType=" + jiv.getType() + " v=" + jiv);
			getSyncIO().write(requestLength);
			log.fine("after  doSetting handle=" + handle
					+ " settingType=" + jiv.getType() + " v=" + jiv);
		} catch (Throwable t) {
			log.log(Level.SEVERE, "exception when doSetting", t);
			throw new RuntimeException("Exception when doSetting(handle=\""
					+ handle + "\", v=" + jiv);

		}
	}

	/**
	 * Resolves id to client handle and then to server handle; an unregistered id makes the
	 * unboxing to int throw a NullPointerException before anything is written.
	 */
	public void doSetting(String id, JIVariant jiv) {
		log.fine("doSetting:server=" + opcServer + " groupName="
				+ groupName + " tag=" + id + " jiv=" + jiv);
		int clientHandle = _idClientHandleMap.get(id);
		int handle = _clientHandleMap.get(clientHandle).getServerHandle();
		log.fine("doSetting:server=" + opcServer + " groupName="
				+ groupName + " tag=" + id + " jiv=" + jiv + " id="
				+ clientHandle);
		doSetting(handle, jiv);
	}

	/**
	 * The overloads below only wrap the primitive in a JIVariant of the matching type and delegate
	 * to the writes above.
	 */
	public void doSetting(int handle, int v) {
		doSetting(handle, new JIVariant(v));
	}

	public void doSetting(String id, int v) {
		doSetting(id, new JIVariant(v));
	}

	public void doSetting(String id, double v) {
		doSetting(id, new JIVariant(v));
	}

	public void doSetting(String id, boolean b) {
		doSetting(id, new JIVariant(b));
	}

	public boolean debugUpdate() {
		return _debugUpdate;
	}

	/**
	 * Stores the flag only; this class never reads it.
	 */
	public void doDebugUpdate(boolean d) {
		_debugUpdate = d;
	}

	public boolean debugTiming() {
		return _debugTiming;
	}

	public void doDebugTiming(boolean d) {
		_debugTiming = d;
	}

	public JISession getSession() {
		return _session;
	}

	public IJIComObject getServerObject() {
		return serverObject;
	}

	public float getUpdateFreqInHz() {
		return _updateFreqInHz;
	}

	/**
	 * initialize sets this to 15, so only a value set after construction remains in effect.
	 */
	public void setUpdateFreqInHz(float updateFreqInHz) {
		_updateFreqInHz = updateFreqInHz;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	/**
	 * initialize runs inside the constructor while this is still true, so changing it afterwards
	 * neither starts nor stops an update thread.
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public OPCGroupStateMgt getGroup() {
		return group;
	}

	/**
	 * Replaces only the stored group reference; the sync interface and the running threads keep
	 * using the group created in initialize.
	 */
	public void setGroup(OPCGroupStateMgt group) {
		this.group = group;
	}

	public OPCSyncIO getSyncIO() {
		return _syncIO;
	}

	public String getServerId() {
		return serverId;
	}

	/**
	 * @param serverId
	 *            the serverId to set
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
