/*
 * Connects a device repository to OPC servers. It translates tag values into readings and forwards
 * settings to the tags. On the first download callback it indexes each repository entry by its
 * uppercase device name plus property index and registers itself as an observer. It also splits
 * the tags into batches of up to 40 under server ids "T_0", "T_1", and so on, and schedules a
 * timer. Each timer tick runs update, which starts or restarts the OPC client of any batch whose
 * client is missing or dead, or of every batch when a forced restart is pending. The read and
 * setting hooks look up the shared static maps to find the tag, the foreign data type and the live
 * client for a device.
 */
package gov.velvetro.controls.daq.oac.clients.lvtest;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.ForeignDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.opcoac.AESEncryptor;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;
import gov.velvetro.controls.tools.email.TextMessage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.Config;

import org.jinterop.dcom.core.JIVariant;

/**
 * Most state is static, so every instance shares the device maps, the client map and the status.
 * Instance state is only the repository handle, the timer and the incremental tag list.
 */
public class Lvtest extends OpenAccessClientStub implements DbServer.Constants,
		BeforeReadObserver, BeforeUserSettingObserver {

	/**
	 * Stores the last flag passed to setClassBugs. That call also cycles the verbose level.
	 */
	static boolean classBugs = true;
	static boolean _initialized = false;
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;

	/**
	 * Stays -1 until update records the time, in milliseconds, of its latest restart attempt.
	 */
	static long _opcDeadTime = -1;
	/**
	 * Set by setting the control device to CMD_FORCE_RESTART. update reads it once at the start of
	 * a pass and cleared it before starting each new client.
	 */
	static boolean _forceRestart = false;

	/**
	 * At download it is matched as a name prefix, case-insensitively. In beforeUserSettingData it
	 * must equal the device name. getParametersFromDB replaces it from the database row, and it
	 * can become null if that column is null.
	 */
	static String acnetControlDevice = "Z:LVCTL";
	static String alertEmails = "lvtest-alerts@controls.example";
	static String updateFreqInHzString = null;
	/**
	 * Holds a level from 1 to 3 (WARNING, INFO, FINE). The starting value of 2 matches the INFO
	 * level set on the logger in the static block.
	 */
	public static int verbose = 2;
	/**
	 * Maps a server id such as "T_0" to its running client. Only update fills it, after a
	 * restarted client reports alive.
	 */
	static ConcurrentHashMap<String, gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient> opcclientMap = new ConcurrentHashMap<String, gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient>();
	/**
	 * Counts restart attempts per server id. getAndIncrement returns 0 on the first attempt, so
	 * the fifth attempt returns 4, which passes the "> 3" test in update.
	 */
	static ConcurrentHashMap<String, AtomicInteger> retryCountMap = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * Keys are the trimmed uppercase device name, "_", and the property index. For example, device
	 * "m:abc " with property 12 gives "M:ABC_12". Both hooks and update use this key to decide
	 * whether a device belongs to this client.
	 */
	protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
	/**
	 * Maps the same key to the "T_n" batch whose client owns the device's tag.
	 */
	protected static HashMap<String, String> acnetDeviceName2ServerIdMap = new HashMap<String, String>();

	/**
	 * Holds the names this client already observes, so later download callbacks do not add the
	 * observer twice.
	 */
	static ArrayList<String> observedList = new ArrayList<String>();

	protected OpenAccessClientDataRepository oacdRepository = null;
	static ConcurrentHashMap<String, Long> activeReadMap = new ConcurrentHashMap<String, Long>();
	static long lastActiveReadMapScanTime = 0;

	/**
	 * Maps each server id to its batch of tag names. update iterates its keys, so a batch with no
	 * client gets one started.
	 */
	static HashMap<String, ArrayList<String>> _OPCTagListMap = new HashMap<String, ArrayList<String>>();
	// all tag list

	private ArrayList<String> _incrementalTagList = new ArrayList<String>();

	private static boolean autoUpdateData = true;

	/**
	 * beforeReturningData returns this value as the reading of device index 237300. update resets
	 * it to 0 after each pass unless it has become 2.
	 */
	public static int opcStatus = 0; // 0=ok, 2=bad input, not able to retry

	/**
	 * beforeUserSettingData decodes these codes from a 4-byte setting on the control device. They
	 * must stay distinct because they are switch labels.
	 */
	public static final int CMD_FORCE_RESTART = 9999;
	public static final int CMD_LOG_LEVEL_WARN = 1;
	public static final int CMD_LOG_LEVEL_INFO = 2;
	public static final int CMD_LOG_LEVEL_FINE = 3;

	/**
	 * Used only to print a command's name. An unknown code looks up null.
	 */
	public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
	static {
		CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
		CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
	}

	/**
	 * The handler is set to FINE so it passes everything the logger lets through. The logger level
	 * is the real filter, and setClassBugs and the log-level commands change it.
	 */
	static Logger log = Logger.getLogger("lvtest");
	static Handler logHandler = new ConsoleHandler();
	static {
		try {
			logHandler.setLevel(Level.FINE);
			log.setLevel(Level.INFO);
			log.addHandler(logHandler);
		} catch (Throwable e) {
			System.out.println("static setup log exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Cycles verbose instead of setting it. true adds one and wraps 3 to 1, false subtracts one
	 * and wraps 1 to 3. For example, verbose 3 with bugs true becomes 4, wraps to 1, and the
	 * logger becomes WARNING.
	 */
	public static void setClassBugs(boolean bugs) {
		if (bugs) {
			verbose++;
		} else {
			verbose--;
		}
		if (verbose > 3) {
			verbose = 1;
		}
		if (verbose < 1) {
			verbose = 3;
		}
		System.out.println("setVerboseLevel=" + verbose);

		if (verbose == 3) {
			log.setLevel(Level.FINE);
			System.out.println("setLogLevel=FINE");
		} else if (verbose == 2) {
			log.setLevel(Level.INFO);
			System.out.println("setLogLevel=INFO");
		} else if (verbose == 1) {
			log.setLevel(Level.WARNING);
			System.out.println("setLogLevel=WARNING");
		} else {
			System.out.println("invalid verbose level. no logLevel change");
		}

		classBugs = bugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * The timer is scheduled once in clientDownloadComplete, and all update passes run on its
	 * single thread.
	 */
	Timer periodicUpdater = new Timer();
	/**
	 * The constructor points this at the newest instance, and finalize clears it.
	 */
	static Lvtest thisClient = null;
	static final String oacName = "LVTEST";

	@Override
	public void finalize() {
		pln("finalize called()");
		thisClient = null;
	}

	@Override
	public DataSource getClientDownloadSource() {
		pln("getClientDownloadSource");
		return null;
	}

	@Override
	public String clientStatistics() {
		pln("clientStatistics()");
		return reportStatistics();
	}

	protected static void pln(Object o) {
		System.out.println(o);
	}

	public static ConcurrentHashMap<String, Long> getActiveReadMap() {
		return activeReadMap;
	}

	public static void setActiveReadMap(
			ConcurrentHashMap<String, Long> activeReadMap) {
		Lvtest.activeReadMap = activeReadMap;
	}

	public static long getLastActiveReadMapScanTime() {
		return lastActiveReadMapScanTime;
	}

	public static void setLastActiveReadMapScanTime(
			long lastActiveReadMapScanTime) {
		Lvtest.lastActiveReadMapScanTime = lastActiveReadMapScanTime;
	}

	public ArrayList<String> getOPCTagList(String serverId) {
		return _OPCTagListMap.get(serverId);
	}

	/**
	 * Replaces null with an empty list, so the getter never returns null.
	 */
	public void setIncrementalTagList(ArrayList<String> incrementalTagList) {
		_incrementalTagList = incrementalTagList;
		if (_incrementalTagList == null) {
			_incrementalTagList = new ArrayList<String>();
		}
	}

	public ArrayList<String> getIncrementalTagList() {
		return _incrementalTagList;
	}

	public static long getOPCDeadTime() {
		return _opcDeadTime;
	}

	public static void setOPCDeadTime(long tm) {
		_opcDeadTime = tm;
	}

	public static boolean forceRestart() {
		return _forceRestart;
	}

	public static void doForceRestart(boolean restart) {
		_forceRestart = restart;
	}

	/**
	 * Runs on each timer tick. For each batch, a live client with no forced restart is skipped.
	 * Otherwise the batch's reading entries are marked unavailable, the attempt is counted, the
	 * old client is shut down, the pass waits 5 seconds and a new client is started. The sleep
	 * blocks the timer thread, so later ticks wait until the pass ends.
	 */
	protected void update() {
		try {
			Iterator<OpenAccessClientData> oacdIterator = oacdRepository
					.getClientDataEntries();
			// A null iterator means the repository has nothing to mark, so the pass does nothing.
			if (oacdIterator == null) {
				log.fine("oacdIterator null, no updating");
				return;
			}

			gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient client = null;
			// One timestamp is shared by every entry marked unavailable in this pass.
			Timestamp timeTag = new Timestamp(System.currentTimeMillis());

			// Captured once, so every batch in this pass is restarted even after the loop clears
			// the shared flag.
			boolean forced = forceRestart();
			Iterator<String> it = _OPCTagListMap.keySet().iterator();

			while (it.hasNext()) {
				String serverId = null;
				try {
					serverId = it.next();
					if (serverId.startsWith("T_1")){
					}
					client = opcclientMap.get(serverId);
					// For example, a live client with no forced restart skips its batch, and
					// nothing is marked or counted for it.
					if (!forced && client != null && client.isAlive()) {
						continue;
					}

				// the following loop sets opc to failure if thread has down
				while (oacdIterator.hasNext()) {
					OpenAccessClientData oacd = oacdIterator
							.next();
					WhatDaq daqAddress = oacd.getDevice();
					String acnetName = daqAddress.getDeviceName().trim()
							.toUpperCase()
							+ "_"
							+ daqAddress.getPropertyIndex();
					if (acnetDeviceName2OPCTagMap.containsKey(acnetName)) {

						// Only properties 4, 12 and 13 are marked. These are the same properties
						// beforeReturningData serves from OPC data. Other entries keep their
						// previous data.
						switch (daqAddress.getPropertyIndex()) {
						case 4:
						case 12:
						case 13: {
							oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timeTag, false);
						}
							break;

						default:
							break;
						}
					}
				}

				// The counter is created the first time a server id needs a restart.
				if (retryCountMap.get(serverId) == null) {
					retryCountMap.put(serverId, new AtomicInteger());
				}
				int nRetries = retryCountMap.get(serverId).getAndIncrement();
				if (nRetries > 3) { // Automatic mail has been turned off

					opcStatus = 2; // bad input, need manual restart
					// Reloads alertEmails and the control device from the database before the
					// alert text is built.
					getParametersFromDB();

					sendmail(alertEmails, "Restart Lvtest:" + serverId
							+ " exceeds 3 time(nRetry=" + nRetries + "). Restart DAE",
							"Restart Lvtest:" + serverId
							+ " exceeds 3 time(nRetry=" + nRetries + "). Restart DAE");


				}

				setOPCDeadTime(System.currentTimeMillis());
				log.warning("LVTEST: opc down, re-establish");
				// The previous client is shut down before its replacement starts, so two clients
				// for one server id are not left running.
				if (client != null) {
					client.shutdown();
				}
				client = null;
				log.fine("LVTEST: opc down, pause 5 sec");
				Thread.sleep(5000);

				log.fine("LVTEST: opc down, re-start opcclient");
				// The flag is cleared before the new client starts; this pass read it at its start,
				// and the next tick restarts only servers whose clients are missing or dead.
				doForceRestart(false);
				// startOPCClient throws if the database row is incomplete and returns null if
				// construction fails. In both cases opcclientMap keeps its previous entry, so the
				// next tick evaluates this batch again.
				gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient newClient = startOPCClient(serverId,
						getOPCTagList(serverId));
				if (newClient != null && newClient.isAlive()) {

					opcclientMap.put(serverId, newClient);
					log.fine("LVTEST: opc down, re-start opcclient OK");
					sendmail(alertEmails, "Restart Lvtest:" + serverId
							+ ": OK", "Restart Lvtest:" + serverId);
				}
				log.fine("LVTEST: opc re-start client done");
				}catch(Throwable e){
					log.log(Level.SEVERE, serverId + ": startOPCClient failed",e);
				}
			}

			if (opcStatus != 2) { // status 2 stays until a manual restart
				opcStatus = 0;
			}

		} catch (Throwable e) {
			log.severe("Opcoac.update exception:" + e.getMessage());
			if (log.isLoggable(Level.FINE) || e.getMessage() == null
					|| e.getMessage().trim().length() == 0) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Counts the callback and prints a notice, but builds no maps and starts no timer.
	 */
	synchronized public void _clientDownloadComplete(boolean newDownload) {
		numDownloadComplete++;
		try {
			pln("KT: LVTEST disabled until further notice.");
		} catch (Throwable e) {

			e.printStackTrace();
		}

		log.fine(getClass().getName() + ": numDownloadComplete="
				+ numDownloadComplete);
	}

	/**
	 * Called by the host when a download completes. The first call loads parameters, builds the
	 * device and batch maps, and starts the timer. Every later call only counts and returns at the
	 * _initialized check.
	 */
	@Override
	synchronized public void clientDownloadComplete(boolean newDownload) {

		numDownloadComplete++;
		log.fine(getClass().getName() + ": numDownloadComplete="
				+ numDownloadComplete);

		if (_initialized) {
			log.fine(getClass().getName() + ": already init, skip numDownloadComplete="
					+ numDownloadComplete);
			return;
		}
		// Loaded before the loop because the control-device prefix test below uses
		// acnetControlDevice.
		getParametersFromDB();
		sendmail(alertEmails, "Restart Lvtest OAC:", "Restart Lvtest OAC: at "
				+ new Date());

		// These jcifs settings must be in place before any OPC client connects. No client exists
		// yet, because update starts them on the timer.
		Config.setProperty("jcifs.smb.lmCompatibility", "5"); // force
																// v5
		Config.setProperty("jcifs.netbios.hostname", "opcclient");

		// Kept for update, which needs the repository to mark entries unavailable.
		oacdRepository = getClientRepository();
		Iterator<OpenAccessClientData> it = getClientRepository()
				.getClientDataEntries();
		int nServerInstance = 0;

		// create opc items from tags construct server map for each list of items
		ArrayList<String> opctagList = new ArrayList<String>();
		while (it.hasNext()) {
			OpenAccessClientData oacd = it.next();

			WhatDaq daqAddress = oacd.getDevice();
			String acnetName = daqAddress.getDeviceName().trim().toUpperCase()
					+ "_" + daqAddress.getPropertyIndex();

			log.info(getClass().getName() + ": download acnet name=|"
					+ acnetName + "|");

			// An entry with no foreign device gets no tag. If its name starts with the control
			// device name, for example "Z:LVCTL_13" for "Z:LVCTL", it is still observed so its
			// settings reach beforeUserSettingData.
			ForeignDevice fdevice = ForeignDevice.getForeignDevice(oacd);
			if (fdevice == null) {
				log.fine(getClass().getName() + ": download acnet name=|"
						+ acnetName + "| no FD");
				if (acnetControlDevice != null
						&& acnetName.toUpperCase().startsWith(
								acnetControlDevice.toUpperCase())) { // add
																		// agent
																		// listener
					if (!observedList.contains(acnetName)) {// some devices may
															// not be avail yet
						oacd.addObserver(this);
						observedList.add(acnetName);
					}
				}
				continue;
			}
			if (!observedList.contains(acnetName)) {// some devices may not be
													// avail yet
				oacd.addObserver(this);
				observedList.add(acnetName);

			}

			// A tag is added to a batch only the first time a name is seen. The put below still
			// runs on every pass and replaces the stored foreign device for an existing key.
			if (!acnetDeviceName2OPCTagMap.containsKey(acnetName)) {
				String opcTagName = fdevice.getProcessVariableName();
				String dataType = fdevice.getForeignDataTypeName();

				log.fine(getClass().getName() + ": found acnet name= |"
						+ acnetName + "|");
				log.fine(getClass().getName() + ": found new tagName=|"
						+ opcTagName + "|");
				log.fine(getClass().getName() + ": found dataType=   |"
						+ dataType + "|");

				// add item to the list
				opctagList.add(opcTagName);
				// The server id is recorded before the batch can be closed, so the 40th tag joins
				// the same id as the first 39. Tags 1 to 40 go to "T_0", and the 41st starts
				// "T_1".
				acnetDeviceName2ServerIdMap.put(acnetName, "T_"
						+ nServerInstance);

				// open a new thread for every 40 tags
				if (opctagList.size() >= 40) {
					_OPCTagListMap.put("T_" + nServerInstance, opctagList);
					opctagList = new ArrayList<String>();
					nServerInstance++;
				}

			}
			acnetDeviceName2OPCTagMap.put(acnetName, fdevice);
		}

		// Stores the last partial batch. For example, 95 new tags give "T_0" and "T_1" with 40
		// each and "T_2" with 15, and nServerInstance ends at 2.
		if (opctagList.size() > 0) {
			_OPCTagListMap.put("T_" + nServerInstance, opctagList);
		}

		log.info(getClass().getName() + ": nServerInstance="
				+ nServerInstance);

		if (_initialized) {
			log.info(getClass().getName() + ": already started OPC client, skip: numDownloadComplete="
					+ numDownloadComplete);
			return;
		}
		log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete="
				+ numDownloadComplete);
		float freq=1f;
		try{
			Float.parseFloat(updateFreqInHzString);
		}catch(Throwable t){
			
		}
		// The first tick, 88 ms later, finds no client for any batch, so update starts every OPC
		// client. The retry counters therefore count that first start as attempt 0. Math.max keeps
		// the period at 1000 ms.
		periodicUpdater.schedule(new TimerTask() {
			public void run() {
				update();
			}
		}, 88, (long) Math.max(33, 1000f / 1f)); // update at 1 hz, starts after 88 ms
		_initialized = true;
		log.info(getClass().getName() +": downloadComplete, Initialization complete. numDownloadComplete="
				+ numDownloadComplete);

	}

	/**
	 * Observer hook run before a reading is returned. It writes the value or an error into oacd
	 * and usually returns 0 so the host carries on. It returns a nonzero code only when a mapped
	 * device has a blank tag.
	 */
	@Override
	public int beforeReturningData(DataEvent event, OpenAccessClientData oacd,
			WhatDaq daq, int subindex, Date timeOut) {

		WhatDaq devicenameaddr = oacd.getDevice();

		String acnetName = devicenameaddr.getDeviceName().trim().toUpperCase();
		Timestamp timeTag = new Timestamp(System.currentTimeMillis());

		int deviceIndex = devicenameaddr.getDeviceIndex();
		// this device reports the opc status
		if (237300 == deviceIndex) {
			oacd.setData(false, 0, 0, ToFromBytes.int2bytes(opcStatus),
					timeTag, false);
			return 0;
		}
		acnetName = devicenameaddr.getDeviceName().trim().toUpperCase() + "_"
				+ devicenameaddr.getPropertyIndex();
		// Devices this client did not map are left to the host's default handling.
		if (!acnetDeviceName2OPCTagMap.containsKey(acnetName)) {
			return 0; // allow default action
		}

		String serverId = acnetDeviceName2ServerIdMap.get(acnetName);
		log.fine("Dev2Thread: thread=" + serverId + " device=" + acnetName);

		gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient client = opcclientMap.get(serverId);
		// When the batch has no live client, the reading becomes DAE_OAC_UNAVAIL instead of stale
		// data.
		if (client == null || !client.isAlive()) {
			log.fine("opcclient is missing: thread=" + serverId + " device="
					+ acnetName);
			oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timeTag, false);
			return 0;
		}

		ForeignDevice fddevice = acnetDeviceName2OPCTagMap
				.get(acnetName);
		String tag = fddevice.getProcessVariableName();

		if (tag == null || tag.trim().length() == 0) {
			pln("before rdning:tag is null for name:" + acnetName);
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY; // data not found
		}
		// Properties 1 and 3 are only logged and return 0 without setting data. Any property other
		// than 1, 3, 4, 12 and 13 logs a warning.
		switch (devicenameaddr.getPropertyIndex()) {
		case 1: {
			log.fine("ANALOG_ALARM_BLOCK is not implemented: thread="
					+ serverId + " device=" + acnetName);
			break;
		}
		case 3: {
			log.fine("CONTROL is not implemented: thread=" + serverId
					+ " device=" + acnetName);
			break;
		}
		case 4:
		case 12:
		case 13: {
			// Declared outside the try so the catch block can include them in its log line.
			int opcType = -1;
			String dabbelDataType = "unknown";
			try {
				OPCClientItem item = client.getItem(fddevice
						.getProcessVariableName());
				JIVariant opcData = item.getData();

				// A null variant means the item has no value yet, so the reading is reported
				// unavailable.
				if (opcData == null) {
					log.fine("data is missing: thread=" + serverId
							+ " device=" + acnetName);
					oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timeTag, false);
					return 0;
				}
				opcType = opcData.getType();
				// An empty variant is reported as DAE_SYNCH_PENDING rather than unavailable.
				if (opcType == JIVariant.VT_EMPTY) {
					log.fine("data type is empty: thread=" + serverId
							+ " device=" + acnetName);
					oacd.setData(false, AcnetErrors.DAE_SYNCH_PENDING, 0, null, timeTag, false);
					return 0;
				}

				// A blank type defaults to float. The uppercasing does not change the result,
				// because each comparison below ignores case.
				dabbelDataType = fddevice.getForeignDataTypeName();
				if (dabbelDataType == null
						|| dabbelDataType.trim().length() == 0) {
					dabbelDataType = "float";
				}
				dabbelDataType = dabbelDataType.trim().toUpperCase();
				// Either the declared type or a tag ending in "_array" selects this path. For
				// example, tag "X_ARRAY" declared float is still read as a double array.
				if ("double_array".equalsIgnoreCase(dabbelDataType)
						|| tag.toLowerCase().endsWith("_array")) {

					Object data = opcData.getObjectAsArray().getArrayInstance();

					// The array elements must be Double. Any other element type throws
					// ClassCastException, which the catch below turns into DAE_OAC_UNAVAIL.
					Double[] dbarray = (Double[]) data;
					double[] result = new double[dbarray.length];
					for (int i = 0; i < result.length; i++) {
						result[i] = dbarray[i];
					}

					((OpenAccessClientReadingSettingData) oacd).putScaled(0,
							result);

				} else if ("int_array".equalsIgnoreCase(dabbelDataType)) {
					// Each element is truncated toward zero and stored at its own raw index. For
					// example, 2.9 becomes 2 and -2.9 becomes -2.
					Object data = opcData.getObjectAsArray().getArrayInstance();

					Double[] dbarray = (Double[]) data;
					int[] result = new int[dbarray.length];
					for (int i = 0; i < result.length; i++) {
						result[i] = dbarray[i].intValue();
						((OpenAccessClientReadingSettingData) oacd).putRaw(i,
								result[i]);
					}
				} else if ("int".equalsIgnoreCase(dabbelDataType)
						|| "integer".equalsIgnoreCase(dabbelDataType)) {

					int val = -1;
					// The type codes listed here are read through the unsigned accessor, and
					// VT_BOOL becomes 1 or 0.
					switch (opcType) {
					case 18:
					case 19:
					case 23: {
						val = opcData.getObjectAsUnsigned().getValue()
								.intValue();
						break;
					}
					case JIVariant.VT_BOOL: {
						val = opcData.getObjectAsBoolean() ? 1 : 0;
						break;
					}
					// The shift and mask apply after the division or remainder. For example, 1500
					// ms gives raw 1 = 0 and raw 0 = 1 for the seconds, and raw 3 = 0 and raw 2 =
					// 500 for the milliseconds. This branch returns without calling setData.
					case 5: {
						// split the msec time into seconds and milliseconds,
						// each as two ints
						long doubleDateTime = (long) opcData.getObjectAsDouble();
						val = (int) (doubleDateTime / 1000 >> 32);
						((OpenAccessClientReadingSettingData) oacd).putRaw(1,
								val);
						val = (int) (doubleDateTime / 1000 & 0x000000000ffffffffl);
						((OpenAccessClientReadingSettingData) oacd).putRaw(0,
								val);
						val = (int) (doubleDateTime % 1000 >> 32);
						((OpenAccessClientReadingSettingData) oacd).putRaw(3,
								val);
						val = (int) (doubleDateTime % 1000 & 0x000000000ffffffffl);
						((OpenAccessClientReadingSettingData) oacd).putRaw(2,
								val);
						return 0; // stop
					}
					// Tries a 32-bit read first and falls back to a 16-bit read if that throws.
					default: {
						try {
							val = opcData.getObjectAsInt();
						} catch (Throwable t1) {
							val = opcData.getObjectAsShort();
						}

						break;
					}
					}

					log.fine("update int: device=" + acnetName + " value=" + val);

					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(val),
							timeTag, false);

				} else if ("double".equalsIgnoreCase(dabbelDataType)) {
					// The double is narrowed to a 4-byte float, so digits beyond float precision
					// are lost.
					float val = (float) item.getData().getObjectAsDouble();
					log.fine("update double: device=" + acnetName + " value=" + val);
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(val),
							timeTag, false);
				} else if ("float".equalsIgnoreCase(dabbelDataType)) {
					float val = item.getData().getObjectAsFloat();
					log.fine("update float: device=" + acnetName + " value=" + val);
					oacd.setData(false, 0, 0, ToFromBytes.float2bytes(val),
							timeTag, false);
				} else if ("boolean".equalsIgnoreCase(dabbelDataType)) {

					// Only positive numbers map to 1. For example, -1 gives 0.
					int val = -1;
					if (opcType == JIVariant.VT_BOOL) {
						val = item.getData().getObjectAsBoolean() ? 1 : 0;
					} else {
						try {
							int intVal = item.getData().getObjectAsInt();
							val = (intVal > 0) ? 1 : 0;
						} catch (Throwable e) {
							int shortVal = item.getData().getObjectAsShort();
							val = (shortVal > 0) ? 1 : 0;
						}
					}
					log.fine("update boolean: device=" + acnetName + " value=" + val);
					oacd.setData(false, 0, 0, ToFromBytes.int2bytes(val),
							timeTag, false);
				} else {
					// An unrecognised type name only logs, and the entry's data is left unchanged.
					log.warning("not implemented data type: device="
							+ acnetName + " type=|"
							+ dabbelDataType + "|");
				}
			} catch (Throwable e) {
				oacd.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, timeTag, false);
				log.severe("exception when reading dev=|" + acnetName
						+ "| dabbelDataType=|"
						+ dabbelDataType + "| opcType=" + opcType + ": "
						+ e.getMessage());
				if (log.isLoggable(Level.FINE)) {
					log.log(Level.SEVERE, "exception when reading dev=|"
							+ acnetName + "| dabbelDataType=|"
							+ dabbelDataType + "| opcType=" + opcType + ": "
							+ e.getMessage(), e);
				}
			}
			break;
		}

		default: {
			log.warning("Unknown property " + devicenameaddr.getPropertyIndex()
					+ " for " + daq.getDeviceName());
			break;
		}
		}
		return 0; // proceed with further Acnet action
	}

	/**
	 * Observer hook for settings. It returns 0 to let the host proceed, 1 for a device not in the
	 * map, and DAE_OAC_UNAVAIL when the type is unknown or the write throws.
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData oacd, WhatDaq daq,
			int reserved, int timingSystem, byte[] settingData, Date timeIn) {
		log.fine("beforeUserSettingData");
		// The key combines oacd's device name with the property index from daq, which matches the
		// key built at download.
		String acnetName = oacd.getDevice().getDeviceName().trim()
				.toUpperCase()
				+ "_" + daq.getPropertyIndex();
		String rdn = daq.getDeviceName().trim().toUpperCase();
		// commands sent to the control device
		if (oacd.getDevice().getDeviceName().trim()
				.equalsIgnoreCase(acnetControlDevice)) {
			try {
				// The command is the 4-byte integer value of the setting. For example, a setting
				// of 3 switches the logger to FINE.
				int cmd = ToFromBytes.bytes2int(settingData);
				pln("acnetControlDevice setting int:" + acnetName + " rdn="
						+ rdn + " setting=" + cmd);
				pln("acnetControlDevice cmd="
						+ CMD_MAP.get(cmd));
				switch (cmd) {
				case CMD_FORCE_RESTART: {
					doForceRestart(true);
					getParametersFromDB();

					System.out
							.println("******************************* DAE restart ********************");
					sendmail(alertEmails, "Shutdown lvtest OAC:",
							"Shutdown lvtest OAC: at " + new Date());
					// Ends the JVM with status 100 before the flag can reach update.
					System.exit(100);
					break;
				}
				case CMD_LOG_LEVEL_WARN: {
					log.setLevel(Level.WARNING);
					pln("acnetControlDevice setting log level=WARNING");
					break;
				}
				case CMD_LOG_LEVEL_INFO: {
					log.setLevel(Level.INFO);
					pln("acnetControlDevice setting log level=INFO");
					break;
				}
				case CMD_LOG_LEVEL_FINE: {
					log.setLevel(Level.FINE);
					pln("acnetControlDevice setting log level=FINE");
					break;
				}
				default:
					// ignore
					pln("acnetControlDevice unknown cmd, ignore");
					break;

				}
			} catch (Throwable e) {
				System.out.println("Exception when setting control device:"
						+ acnetControlDevice + "|");
				e.printStackTrace();
			}
			// Control-device settings always return 0, even after an exception.
			return 0;
		}

		if (!acnetDeviceName2OPCTagMap.containsKey(acnetName)) {
			log.warning("before user setting warning: no name found in acnetDev map:"
					+ acnetName + " rdn=" + rdn);
			return 1;
		}

		ForeignDevice fdevice = acnetDeviceName2OPCTagMap
				.get(acnetName);
		String tag = fdevice.getProcessVariableName();
		String dataType = fdevice.getForeignDataTypeName();
		log.fine("before1 setting: name found in acnetDev map:"
				+ acnetName + " rdn=" + rdn + " tag=" + tag + " len="
				+ settingData.length);

		// A blank type falls back to float, which is compared ignoring case.
		if (dataType == null || dataType.trim().length() == 0) {
			dataType = "Float";
		}

		try {
			// There is no liveness check here. A missing client gives a NullPointerException,
			// which the catch turns into DAE_OAC_UNAVAIL.
			gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient client = opcclientMap.get(acnetDeviceName2ServerIdMap
					.get(acnetName));
			if ("int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType)) {
				int val = ToFromBytes.bytes2int(settingData);
				log.fine("before setting int:" + acnetName + " rdn="
						+ rdn + " tag=" + tag + " setting=" + val);
				client.doSetting(tag, val);

			} else if ("float".equalsIgnoreCase(dataType)) {
				float val = ToFromBytes.bytes2float(settingData);
				log.fine("before setting float:" + acnetName + " rdn="
						+ rdn + " tag=" + tag + " setting=" + val);
				client.doSetting(tag, val);
			} else if ("double".equalsIgnoreCase(dataType)) {
				// A double setting is decoded from the same 4-byte float form and then widened.
				double val = (double) ToFromBytes.bytes2float(settingData);
				log.fine("before setting double:" + acnetName + " rdn="
						+ rdn + " tag=" + tag + " setting=" + val);
				client.doSetting(tag, val);
			}

			else if ("boolean".equalsIgnoreCase(dataType)) {
				// Any nonzero integer is written as true.
				int val = ToFromBytes.bytes2int(settingData);
				log.fine("before setting boolean:" + acnetName + " rdn="
						+ rdn + " tag=" + tag + " setting=" + val);
				client.doSetting(tag, ((val == 0) ? false : true));

			} else {
				log.warning("Device" + acnetName + ":Unknown data type=|"
						+ dataType);
				return AcnetErrors.DAE_OAC_UNAVAIL;
			}

		} catch (Throwable e) {
			log.log(Level.SEVERE, "Exception when doSetting: Device" + acnetName
					+ ":" + e.getMessage(),e);
			return AcnetErrors.DAE_OAC_UNAVAIL;
		}

		return 0; // proceed with further Acnet action
	}

	// -----------------------------------------------
	// get all parameters for starting opc
	public static void getParametersFromDB() {

		// Reads the first active row for "lvtest" and replaces acnetControlDevice and alertEmails.
		// The other columns are only printed. When there is no row or the query fails, both fields
		// keep their previous values.
		ResultSet rs = null;

		String aclName = "lvtest";

		pln("======= getParametersFromDB ==========");

		try {
			rs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT * FROM opcadmin.opc_acl where oac_name = "
							+ DbServer.PQLQuote(aclName)
							+ " and active_flag = TRUE");

			if (rs.next()) {
				String serverName = rs.getString("opc_server_name"); // "KEPware.KEPServerEx.V4";
				String userName = rs.getString("username");
				String progID = rs.getString("prog_id");
				String tagName = rs.getString("heartbeat_tag"); // "_System._ServerState";
				String updateFreqString = rs.getString("update_freq_in_hz");
				acnetControlDevice = rs.getString("acnet_control_device");
				alertEmails = rs.getString("alert_emails");

				pln("opc_acl for " + aclName + ":s=" + serverName + "| u="
						+ userName + "| progID=" + progID + "|");
				pln("heartbeat_tag=" + tagName + "| updateFreq="
						+ updateFreqString + "| acnetControlDevice="
						+ acnetControlDevice + "|");
				pln("alertEmails=" + alertEmails + "|");

			}
		} catch (SQLException exp) {

			log.log(Level.SEVERE,aclName + ":1: " + exp.getMessage(),exp);

		} catch (Exception exp) {
			log.log(Level.SEVERE,aclName + ":2: " + exp.getMessage(),exp);

		} finally {

			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception exp) {
				log.fine(aclName + ": - closing"
						+ exp.getMessage());
				exp.printStackTrace();
			}
		}

	}

	// ---------------------------------------------
	public static gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient startOPCClient(String serverId,
			ArrayList<String> tagList) {
		// Uses the same query as getParametersFromDB and also decrypts the password with the row's
		// phrase. It throws IllegalArgumentException when there is no row or any connection field
		// is blank. It returns null when constructing the client throws.
		ResultSet rs = null;

		String serverName = null;
		String userName = null;
		String passWord = null;
		String progID = null;
		String tagName = null; // force reading from the server
		String updateFreqString = null;
		String aclName = "lvtest";
		try {
			rs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT * FROM opcadmin.opc_acl where oac_name = "
							+ DbServer.PQLQuote(aclName)
							+ " and active_flag = TRUE");

			if (rs.next()) {
				serverName = rs.getString("opc_server_name"); // "KEPware.KEPServerEx.V4";
				userName = rs.getString("username");
				passWord = rs.getString("password");
				passWord = AESEncryptor.decrypt(passWord,
						rs.getString("phrase"));
				progID = rs.getString("prog_id");
				tagName = rs.getString("heartbeat_tag"); // "_System._ServerState";
				updateFreqString = rs.getString("update_freq_in_hz");

				pln("opc_acl for " + aclName + ":s=" + serverName + "| u="
						+ userName + "| progID=" + progID + "|");
				pln("heartbeat_tag=" + tagName + "| updateFreq="
						+ updateFreqString + "| acnetControlDevice="
						+ acnetControlDevice + "|");

			}
		} catch (SQLException e) {
			log.log(Level.SEVERE,aclName + ": get acl 1: " + e.getMessage(),e);
		} catch (Exception e) {
			log.log(Level.SEVERE,aclName + ": get acl 1: " + e.getMessage(),e);
		} finally {

			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception exp) {
				log.fine(aclName + ": get acl - closing"
						+ exp.getMessage());
				exp.printStackTrace();
			}
		}
		gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient client = null;

		// Also catches the case with no database row, because all four fields then remain null.
		if (serverName == null || serverName.trim().length() == 0
				|| userName == null || userName.trim().length() == 0
				|| passWord == null || passWord.trim().length() == 0
				|| progID == null || progID.trim().length() == 0) {
			throw new IllegalArgumentException("opc acl is not available");
		}

		try {
			client = new gov.velvetro.controls.daq.oac.clients.opcoac.OPCClient(serverId, serverName, userName, passWord,
					progID, tagList, tagName);
			client.setAutoUpdate(autoUpdateData);
			client.doDebugTiming(true);

			log.info("OPCClient created:autoUpdateData=" + autoUpdateData);
			log.info("OPCClient initialized");
		} catch (Throwable e) {
			log.log(Level.SEVERE,"OCPClient:startOPCClient:throwable" + e.getMessage(),e);

			// Refreshes alertEmails before the failure alert is built.
			getParametersFromDB();

			sendmail(alertEmails, "Restart lvtest:" + serverId + " failed",
					e.getMessage());

			return null;
		}

		return client;
	}

	// ---------------------------------
	public boolean isAutoUpdateData() {
		return true;
	}

	public void setAutoUpdateData(boolean autoUpdate) {
	}

	// ---------------------------------
	// send mail notifiction in different threads,
	// otherwise mail sending may block task
	public static void sendmail(String to, String subject, String body) {

	}
	/**
	 * Falls back to a default recipient when _to is blank. The message is sent on a new thread so
	 * the caller does not wait, and send failures are dropped.
	 */
	public static void sendmail(final String kissToAddress,
			String _to,final String _subject,final String _bodyOfText) {

		String _devname =kissToAddress;

		if(_to==null||_to.trim().length()==0){
			_to="lvtest-alerts@controls.example";
		}
		// A final copy is needed because the anonymous Runnable cannot capture _to after it is
		// reassigned.
		final String  _to1=_to;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.currentThread().setName("sendmail");
					TextMessage msg = new TextMessage(_to1);
					msg.setSubject(_subject);
					msg.setMessageText(_bodyOfText);

					msg.send();
				} catch (Exception e) {
				}
			}
		}).start();

	}

	// ---------------------------------
	public Lvtest(OpenAccessClient host) {
		// Each new instance becomes the one held in thisClient.
		super(host);

		thisClient = this;
	}

	/*
	 * getOACName
	 * 
	 * Return the name of the OAC.
	 */
	public String getOACName() {
		// Takes the class's simple name and uppercases it, giving "LVTEST", the same string as
		// oacName.
		pln("getOACName called()");
		String name = getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1).toUpperCase();
	}

	/*
	 * getLvtest
	 * 
	 * Return a new client constructed with the host's client for this OAC.
	 */

	public static Lvtest getLvtest() {
		// Builds a new instance around the host client registered under oacName.
		pln("getlvtest called()");
		return new Lvtest(OpenAccessHost.getClient(oacName));
	}

}
