/*
 * Connects an open-access data client to OPC data-access servers, one OPC client per LabView ID
 * taken from the device name. _clientDownloadComplete walks the client repository, maps each
 * device name plus property index to its ForeignDevice, builds per-ID tag lists, and schedules a
 * timer that runs update every 20 seconds. update starts clients that have never started, restarts
 * dead ones (or all of them when a forced restart is flagged), and prunes cached TR_Buffer arrays.
 * beforeReturningData does one synchronous device read per request and encodes the value by tag
 * suffix or foreign data type. beforeUserSettingData writes settings and handles control commands
 * on Z:CT devices.
 */
package gov.velvetro.controls.daq.oac.clients.trrec;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.ForeignDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.nmlopc.Nmlopc;
import gov.velvetro.controls.daq.oac.clients.opcoac.AESEncryptor;
import gov.velvetro.controls.daq.oac.clients.opcoac.OPCClientItem;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.Config;

import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JIUnsignedByte;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.dcom.common.KeyedResult;
import org.openscada.opc.dcom.common.KeyedResultSet;
import org.openscada.opc.dcom.da.OPCDATASOURCE;
import org.openscada.opc.dcom.da.OPCITEMSTATE;
import org.openscada.opc.dcom.da.impl.OPCGroupStateMgt;
import org.openscada.opc.dcom.da.impl.OPCSyncIO;

public class Trrec extends OpenAccessClientStub implements DbServer.Constants {

	/**
	 * Set by setClassBugs to the last flag passed.
	 */
	static boolean classBugs = false;
	static boolean _initialized = false;

	static int numReportStatistics = 0;
	static int numStub = 0;
	/**
	 * Counts every call to _clientDownloadComplete, including calls skipped because initialization
	 * already happened.
	 */
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;

	/**
	 * Keyed by LabView ID; update fills it, and the read and setting paths look clients up here,
	 * so a missing or dead entry makes them report unavailable.
	 */
	protected static ConcurrentHashMap<String, OPCClient> opcclientMap = new ConcurrentHashMap<String, OPCClient>();
	/**
	 * When true, the next update pass restarts every client regardless of state, then clears the
	 * flag.
	 */
	static boolean _forceRestart = false;

	/**
	 * Overwritten by each opc_acl row startOPCClient reads; otherwise only appears in log output.
	 */
	static String acnetControlDevice = null;
	/**
	 * Key is the trimmed, upper-cased device name plus "_" and the property index, so one device
	 * has a separate entry per property.
	 */
	protected static HashMap<String, ForeignDevice> acnetDeviceName2OPCTagMap = new HashMap<String, ForeignDevice>();
	/**
	 * Device names seen during download, including Z:CT devices that have no foreign device.
	 */
	static ArrayList<String> observedList = new ArrayList<String>();

	protected OpenAccessClientDataRepository oacdRepository = null;

	// <labviewID, last client start time, -1 until started>
	static ConcurrentHashMap<String, Long> labViewMap = new ConcurrentHashMap<String, Long>();

	/**
	 * Per-instance tag names per LabView ID, handed to startOPCClient; a tag is added only the
	 * first time its device-name key is seen.
	 */
	private ConcurrentHashMap<String, ArrayList<String>> _OPCTagListMap = new ConcurrentHashMap<String, ArrayList<String>>();

	private static boolean autoUpdateData = false;

	/**
	 * 1 maps to WARNING, 2 to INFO, 3 to FINE; setClassBugs cycles through these.
	 */
	public static int verbose = 2;

	/**
	 * Integer commands written to a Z:CT control device; CMD_MAP only supplies their names for
	 * logging.
	 */
	public static final int CMD_FORCE_RESTART = 9999;
	public static final int CMD_LOG_LEVEL_WARN = 1;
	public static final int CMD_LOG_LEVEL_INFO = 2;
	public static final int CMD_LOG_LEVEL_FINE = 3;
	public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
	static {
		CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
		CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
		CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
		CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");
	}

	static Logger log = Logger.getLogger("trrec");
	/**
	 * The handler passes FINE while the logger starts at INFO, so raising the logger level alone
	 * is enough to print FINE records.
	 */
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
	 * true steps verbose up and false steps it down, wrapping around: at 3, passing true gives 4,
	 * which wraps to 1 and sets WARNING; at 1, passing false gives 0, which wraps to 3 and sets
	 * FINE.
	 */
	public static void setClassBugs(boolean b) {
		if (b)
			verbose++;
		else
			verbose--;
		if (verbose > 3)
			verbose = 1;
		if (verbose < 1)
			verbose = 3;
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
		} else
			System.out.println("invalid verbose level. no logLevel change");

		classBugs = b;
	}

	/**
	 * A Timer created with no arguments runs on a non-daemon thread; it is scheduled once, from
	 * _clientDownloadComplete.
	 */
	Timer periodicUpdater = new Timer();

	/**
	 * Set by each constructor call, so it holds the most recently built instance; finalize clears
	 * it.
	 */
	static Trrec thisClient = null;

	static final String oacName = "TRREC";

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

	/**
	 * Delegates to the inherited reportStatistics.
	 */
	@Override
	public String clientStatistics() {
		pln("clientStatistics()");
		return reportStatistics();
	}

	protected static void pln(Object msg) {
		System.out.println(msg);
	}

	public ArrayList<String> getOPCTagList(String lvId) {
		return _OPCTagListMap.get(lvId);
	}

	public static boolean forceRestart() {
		return _forceRestart;
	}

	public static void doForceRestart(boolean b) {
		_forceRestart = b;
	}

	/**
	 * Latest TR_Buffer byte array per LabView ID, filled by live reads and served from here while
	 * present.
	 */
	protected static HashMap<String, JIUnsignedByte[]> TR_Buffer_Map = new HashMap<String, JIUnsignedByte[]>();
	/**
	 * Last request time per LabView ID, or -1 once update has dropped that ID's cached buffer.
	 */
	protected static HashMap<String, Long> TR_Buffer_Access_Map = new HashMap<String, Long>();

	/**
	 * Runs on the timer thread. It restarts OPC clients where needed, then trims the TR_Buffer
	 * cache. Exceptions are caught per LabView ID so one failing ID does not stop the scan of the
	 * others.
	 */
	protected void update() {
		try {

			System.out.println("update time  :" + new Date());

			long ts = System.currentTimeMillis();
			Timestamp dataTS = new Timestamp(ts);

			ConcurrentHashMap<String, Long> lvMap = getLabViewMap();

			System.out.println("update time 0: map=" + getOpcclientMap());
			for (Iterator<String> it = lvMap.keySet().iterator(); it.hasNext();) {
				System.out.println("update time 1:" + new Date());
				try {
					String lvId = it.next();

					OPCClient oci = opcclientMap.get(lvId);
					pln("Trrec.update scan lvMap: LV=" + lvId + " opcclient=" + oci + " "
							+ (oci == null ? "" : oci.isAlive()));

					if (!forceRestart()) {
						long last = lvMap.get(lvId).longValue();
						// A client is kept only if it has started before (last is not -1), still
						// exists in the map, and reports alive.
						if ((last != -1) && (oci != null) && (oci.isAlive())) {
							continue;
						}
					}
					System.out.println("update time 2:" + new Date());

					// Stamps the start time before trying. A failed start adds no map entry, so
					// the next pass sees a null client and tries again.
					lvMap.put(lvId, System.currentTimeMillis());

					if (oci != null)
						oci.shutdown();
					opcclientMap.remove(lvId);

					// Pauses one second between shutting down and reconnecting. Each ID restarted
					// in the same pass adds another second to it.
					Thread.sleep(1 * 1000);// wait before reconnecting
					// Builds a name such as "TRREC_5"; startOPCClient looks up that exact name as
					// oac_name in opc_acl.
					OPCClient oclDev = startOPCClient(getOACName() + "_" + lvId, getOPCTagList(lvId));
					if (oclDev != null) {
						pln("TRREC_" + lvId + ": opc added to OpcClientMap: client=" + oclDev + " map="
								+ getOpcclientMap());
						oclDev.setAutoUpdate(false);
						getOpcclientMap().put(lvId, oclDev);
					} else
						pln("TRREC_" + lvId + ": opc re-start opcclient failed");
					pln("TRREC_" + lvId + ": opc re-start client done");

				} catch (Throwable e) {
					pln("Trrec.update scan LV Map exception:" + e.getMessage());
				}
			}

			// Cleared only after the loop, so a forced restart covers every ID in one pass.
			doForceRestart(false);

			System.out.println("update time 4:" + new Date());

			// purge cached TR_Buffer data once more than three buffers have been accessed
			int nTouchedCutoff = 3;
			// With exactly four tracked IDs the cutoff is v[0], so only the oldest one loses its
			// buffer.
			if (TR_Buffer_Access_Map.size() > nTouchedCutoff) {
				Long[] v = TR_Buffer_Access_Map.values().toArray(new Long[TR_Buffer_Access_Map.size()]);
				Arrays.sort(v);
				// With five access times 10,20,30,40,50 the cutoff is v[1]=20, so the entries at
				// 10 and 20 lose their cached buffer and are marked -1. Marked entries sort
				// first on later runs.
				Long timeCutoff = v[v.length - nTouchedCutoff - 1];
				for (Iterator<String> it = TR_Buffer_Access_Map.keySet().iterator(); it.hasNext();) {
					String lvId = it.next();

					long accessT = TR_Buffer_Access_Map.get(lvId).longValue();
					if (accessT <= timeCutoff) {
						TR_Buffer_Map.remove(lvId);
						TR_Buffer_Access_Map.put(lvId, -1L);

					}
				}
			}
		} catch (Throwable e) {
			System.out.println("update time 5:" + new Date());
			pln("Trrec.update exception:" + e.getMessage());
			// Prints the stack trace at FINE, or whenever the message is null or blank and would
			// otherwise say nothing.
			if (log.isLoggable(Level.FINE) || (e.getMessage() == null) || (e.getMessage().trim().length() == 0))
				e.printStackTrace();
		}
		System.out.println("update time 9:" + new Date());
	}

	@Override
	public synchronized void clientDownloadComplete(boolean arg0) {
		pln("Disabled until further notice");
	}

	/**
	 * Builds the device-to-tag maps from the repository and starts the periodic updater once. It
	 * is synchronized, and _initialized is set only after scheduling, so the timer cannot be
	 * scheduled twice.
	 */
	public synchronized void _clientDownloadComplete(boolean arg0) {

		numDownloadComplete++;

		pln(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);

		if (_initialized) {
			pln(getClass().getName() + ": already started OPC client, skip: numDownloadComplete=" + numDownloadComplete);
			return;
		}

		Nmlopc.sendmail("trrec-admin@mail.example", "Restart TRREC OAC:", "Restart TRREC OAC: at " + new Date());


		// jCIFS settings are global and must be in place before any OPC client opens its DCOM
		// connection.
		Config.setProperty("jcifs.smb.lmCompatibility", "5");

		Config.setProperty("jcifs.netbios.hostname", "opcclient");

		oacdRepository = getClientRepository();

		for (Iterator<?> it = getClientRepository().getClientDataEntries(); it.hasNext();) {
			OpenAccessClientData data = (OpenAccessClientData) it.next();

			WhatDaq whatDAQ = data.getDevice();
			// Same key format as acnetDeviceName2OPCTagMap and beforeReturningData, so reads can
			// find what download stored.
			String deviceName = whatDAQ.getDeviceName().trim().toUpperCase() + "_" + whatDAQ.getPropertyIndex();

			pln(getClass().getName() + ": download acnet name=|" + deviceName + "|");

			ForeignDevice fd = ForeignDevice.getForeignDevice(data);

			if (fd == null) {
				pln(getClass().getName() + ": download acnet name=|" + deviceName + "| no FD");
				// Control devices have no foreign device; they are recorded, and
				// beforeUserSettingData recognizes them by prefix.
				if (deviceName.toUpperCase().startsWith("Z:CT") && !observedList.contains(deviceName))
					observedList.add(deviceName);
				continue; // no foreign device?
			}
			// The device name must have at least four characters or substring throws. Only one
			// leading "1" is dropped: "Z:TR15" gives "5", and "Z:TR110" gives "10". The read and
			// setting paths repeat this derivation so their keys match.
			String lvId = whatDAQ.getDeviceName().trim().toUpperCase().substring(4);// strip the first four chars
			if (lvId.startsWith("1")) {
				pln("------------------ strip0 of 1 ---------------");
				lvId = lvId.substring(1);
			}
			pln(getClass().getName() + ": download LabView ID=|" + lvId + "|");

			// A new ID starts at -1 so the first update pass starts its client.
			if (!labViewMap.containsKey(lvId)) {
				labViewMap.put(lvId, -1L);
				pln(getClass().getName() + ": added LabView ID=|" + lvId + "|");
				_OPCTagListMap.put(lvId, new ArrayList<String>());
			}

			if (!observedList.contains(deviceName)) {
				pln("add to Observer:" + deviceName);
				observedList.add(deviceName);
			}

			if (acnetDeviceName2OPCTagMap.containsKey(deviceName)) {
				pln(getClass().getName() + ": acnet name= |" + deviceName + "| already added");
			} else {
				String tagName = fd.getProcessVariableName();
				String dabbelDataType = fd.getForeignDataTypeName();

				pln(getClass().getName() + ": found acnet name= |" + deviceName + "|");
				pln(getClass().getName() + ": found new tagName=|" + tagName + "|");
				pln(getClass().getName() + ": found dataType=   |" + dabbelDataType + "|");
				_OPCTagListMap.get(lvId).add(tagName);
			}

			// Always stored, so a repeated device name replaces its ForeignDevice without adding
			// its tag a second time.
			acnetDeviceName2OPCTagMap.put(deviceName, fd);
		}

		if (_initialized) {
			pln(getClass().getName() + ": already started OPC client, skip: numDownloadComplete=" + numDownloadComplete);
			return;
		}

		pln(getClass().getName() + ": start periodicUpdater: numDownloadComplete=" + numDownloadComplete);

		// 1000 / 0.05 gives a 20000 ms period. The 33 ms floor only matters for rates above about
		// 30 Hz. The first run comes after 88 ms.
		float UPDATE_FREQUENCY_IN_HZ = 0.05F;
		pln("uuuuuuuuuuuuuuuupdate freq: " + Math.max(33.0, 1000 / UPDATE_FREQUENCY_IN_HZ));
		periodicUpdater.schedule(new TimerTask() {

			@Override
			public void run() {
				update();
			}
		}, 88, (long) Math.max(33.0, 1000 / UPDATE_FREQUENCY_IN_HZ));

		_initialized = true;
		pln(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete="
				+ numDownloadComplete);

	}

	/**
	 * Fills senderData for one read. Most failures go into the data status (DAE_OAC_UNAVAIL no
	 * client or read error, DAE_OAC_INVALID_LENGTH bad TR_Buffer request, DAE_SYNCH_PENDING empty
	 * value). The return value is DAE_OAC_NOT_IN_REPOSITORY only when the device or its tag is
	 * unknown.
	 */
	public int beforeReturningData(DataEvent arg0, OpenAccessClientData senderData, WhatDaq fakeWhatDaq, int nTotal,
			Date arg5) {
		// Stays 0; failures are reported through senderData instead.
		int status = 0; // default success
		WhatDaq whatDAQ = senderData.getDevice();
		String name = whatDAQ.getDeviceName().trim().toUpperCase() + "_" + whatDAQ.getPropertyIndex();
		String lvId = whatDAQ.getDeviceName().trim().toUpperCase().substring(4);// strip the first four chars
		if (lvId.startsWith("1")) {
			pln("------------------ strip1 of 1 ---------------");
			lvId = lvId.substring(1);
		}
		int propertyIndex = whatDAQ.getPropertyIndex();

		// The key includes the property index, so a property that was never downloaded is reported
		// as not in the repository.
		ForeignDevice fd = acnetDeviceName2OPCTagMap.get(name);
		if (fd == null) {
			pln("before rdning:fd is null for name:" + name);
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
		}
		String tagName = fd.getProcessVariableName();
		if ((tagName == null) || (tagName.trim().length() == 0)) {
			pln("before rdning:tag is null for name:" + name);
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
		}

		String dabbelDataType = fd.getForeignDataTypeName();
		Timestamp dataTS = new Timestamp(System.currentTimeMillis());

		// A TR_Buffer request needs FTD 0 and a length of at least 9. On a cache hit it is
		// answered from TR_Buffer_Map; on a miss it falls through to a live read, which refills
		// the cache.
		if (tagName.endsWith("TR_Buffer")) {
			if ((fakeWhatDaq.getFTD() != 0) || (fakeWhatDaq.getLength() < 8 + 1)) {
				senderData.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, dataTS, false);
				return 0;
			}
			JIUnsignedByte[] v = TR_Buffer_Map.get(lvId);
			// Recorded even on a cache miss, so update's purge ranks IDs by their last request.
			TR_Buffer_Access_Map.put(lvId, System.currentTimeMillis());

			if (v != null) {
				// Each offset unit selects an 8000-byte page. Example: offset 2 with a 20000-byte
				// buffer starts at 16000, and nData = min(8000, length, 4000), so 4000 bytes are
				// copied.
				int offset = fakeWhatDaq.getOffset() * 8000;
				if (offset >= v.length) {
					senderData.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, dataTS, false);
					return 0;
				}
				int nData = Math.min(8000, Math.min(fakeWhatDaq.getLength(), v.length - offset));

				for (int i = 0; i < nData; i++) {
					byte b = v[i + offset].getValue().byteValue();

					((OpenAccessClientReadingSettingData) senderData).putRaw(i + fakeWhatDaq.getOffset(), b);
				}

				return 0;
			}
		}

		Object subGroup = null;

		ConcurrentHashMap<String, OPCClient> clientMap = getOpcclientMap();

		OPCClient oci = null;
		OPCClientItem performItem;
		KeyedResultSet<Integer, OPCITEMSTATE> itemKeyedResultsSet;
		try {
			oci = clientMap.get(lvId);
			// A missing or dead client is reported as unavailable rather than restarted here;
			// update handles restarts.
			if (oci == null) {
				senderData.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, dataTS, false);
				return 0;
			}
			if (!oci.isAlive()) {
				senderData.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, dataTS, false);
				return 0;
			}

			OPCGroupStateMgt groupStateMgt = oci.getGroup();

			OPCSyncIO syncIO = oci.getSyncIO();
			if (syncIO == null) {
				pln("before reading: syncIO is null, lvID=" + lvId + "| name=" + name + "| group=" + groupStateMgt.toString());
				senderData.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, dataTS, false);
				return 0;
			}

			performItem = oci.getItem(tagName);
			if (performItem == null) {
				pln("before reading:" + name + "| oci is null, lvID=" + lvId + "| name=" + name + "|");
				senderData.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, dataTS, false);
				return 0;
			}
			Integer[] serverHandles = { performItem.getServerHandle() };

			// OPC_DS_DEVICE asks the server to read the device itself rather than return its
			// cached value, for this single item handle.
			itemKeyedResultsSet = syncIO.read(OPCDATASOURCE.OPC_DS_DEVICE, serverHandles);

		} catch (Throwable ue) {
			Throwable ee = ue;
			pln("before reading: exception when reading, lvID=" + lvId + "| name=" + name + "|: "
					+ ee.getMessage());
			while (ee.getCause() != null) {
				pln("\t\tlvID=" + lvId + "| name=" + name + "|: " + ee.getCause().getMessage());
				ee = ee.getCause();
			}
			ue.printStackTrace();
			if (oci != null)
				oci.setAlive(false);
			senderData.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, dataTS, false);
			return 0;
		}

		try {
			for (Iterator<?> jt = itemKeyedResultsSet.iterator(); jt.hasNext();) {
				KeyedResult<?, ?> keyedResult = (KeyedResult<?, ?>) jt.next();

				// Results with a non-positive key are skipped.
				if (((Integer) keyedResult.getKey()).intValue() <= 0) {
					continue;
				}

				// Only properties 4, 12 and 13 are decoded; for 1 and 3 senderData is left
				// unchanged.
				switch (propertyIndex) {
				case 1:
				case 3:
					break;

				case 4:
				case 12:
				case 13:
					JIVariant jiv = ((OPCITEMSTATE) keyedResult.getValue()).getValue();
					if (jiv == null) {
						pln("before reading:" + name + "| tag=" + tagName + "|: loop: jiv is null");
						senderData.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, dataTS, false);
						continue;
					}
					int vt = jiv.getType();
					// VT_EMPTY means the server has no value yet, so the request is reported as
					// pending.
					if (vt == 0) { // VT_EMPTY
						senderData.setData(false, AcnetErrors.DAE_SYNCH_PENDING, 0, null, dataTS, false);
						continue;
					}
					try {
						// A missing data type is treated as float.
						if ((dabbelDataType == null) || (dabbelDataType.trim().length() == 0))
							dabbelDataType = "float";

						dabbelDataType = dabbelDataType.trim().toUpperCase();

						if (tagName.endsWith("TR_Timestamps")) {

							JIArray ja1 = ((OPCITEMSTATE) keyedResult.getValue()).getValue().getObjectAsArray();
							Double[] v1 = (Double[]) ja1.getArrayInstance();

							// Without ":T2", each double is written as its raw 64-bit pattern in
							// two words, high word first, at ii*2. Example: length 64 gives
							// min(bound, 8) doubles, which is 16 words. The count is at least 1.
							if (name.toUpperCase().indexOf(":T2") == -1) {
								int nd = Math.min(ja1.getUpperBounds()[0], Math.min(8000, fakeWhatDaq.getLength()) / 8);
								if (nd < 1)
									nd = 1;

								for (int i = 0; i < nd; i++) {
									int ii = i + fakeWhatDaq.getOffset() / 8;
									long ll = Double.doubleToRawLongBits(v1[ii]);
									((OpenAccessClientReadingSettingData) senderData).putRaw(ii * 2,
											(int) (ll >> 32));
									((OpenAccessClientReadingSettingData) senderData).putRaw(ii * 2 + 1,
											(int) (ll & 0xFFFFFFFFL));
								}
							} else {

								// With ":T2", each double is truncated to a long and only its low
								// 32 bits are written, one word per element, with the count based
								// on length/4.
								int nd = Math.min(ja1.getUpperBounds()[0], Math.min(8000, fakeWhatDaq.getLength()) / 4);
								if (nd < 1)
									nd = 1;
								for (int i = 0; i < nd; i++) {
									int ii = i + fakeWhatDaq.getOffset() / 4;

									long ll = (long) v1[ii].doubleValue();
									((OpenAccessClientReadingSettingData) senderData).putRaw(ii,
											(int) (ll & 0xFFFFFFFFL));
								}

							}
						} else if (tagName.endsWith("TR_Description") || tagName.endsWith("TR_Buffer")) {
							JIArray ja = ((OPCITEMSTATE) keyedResult.getValue()).getValue().getObjectAsArray();
							JIUnsignedByte[] v1 = (JIUnsignedByte[]) ja.getArrayInstance();

							if (tagName.endsWith("TR_Buffer")) {
								pln("TR_Buffer refreshed");
								TR_Buffer_Map.put(lvId, v1);
								pln("update TR_Desc/TR_Buffer:name=" + performItem.getId() + ":nBytes="
										+ (v1 != null ? v1.length : ""));
							}

							// Bytes are written from index 0, up to the smallest of the array
							// bound, 8000 and the requested length.
							int nd = Math.min(ja.getUpperBounds()[0], Math.min(8000, fakeWhatDaq.getLength()));
							for (int i = 0; i < nd; i++) {
								byte b = v1[i].getValue().byteValue();
								((OpenAccessClientReadingSettingData) senderData).putRaw(i, b);
							}
							if (tagName.endsWith("TR_Buffer"))
								pln("dump offset=0, nData=" + nd);
						} else if (tagName.endsWith("TR_Buffer_Timestamp")) {
							String outString = jiv.getObjectAsString().getString();
							// Characters are copied one per raw slot, up to the string length,
							// 8000 or the request length, whichever is smallest.
							int len = Math.min(outString.length(), Math.min(8000, fakeWhatDaq.getLength()));
							for (int i = 0; i < outString.length(); i++)
								if (i < len) {
									((OpenAccessClientReadingSettingData) senderData)
											.putRaw(i + fakeWhatDaq.getOffset(), outString.charAt(i + fakeWhatDaq.getOffset()));
								}
						} else if (tagName.endsWith("TR_Buffer_To_Read")) {
							// Without ":B2", the value goes out as raw double bits in two words,
							// high word first; with ":B2", it is truncated to a long and only the
							// low word is written.
							if (name.toUpperCase().indexOf(":B2") == -1) {
								long ll = Double.doubleToRawLongBits(jiv.getObjectAsDouble());
								((OpenAccessClientReadingSettingData) senderData).putRaw(0, (int) (ll >> 32));
								((OpenAccessClientReadingSettingData) senderData).putRaw(1,
										(int) (ll & 0xFFFFFFFFL));
							} else {
								long ll = (long) jiv.getObjectAsDouble();
								((OpenAccessClientReadingSettingData) senderData).putRaw((int) (ll & 0xFFFFFFFFL));
							}

						} else if ("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
							int s = 0;
							// Unsigned OPC variants are read through their unsigned wrapper; every
							// other type goes through getObjectAsInt.
							switch (vt) {

							case 11:// VT_BOOL
								s = jiv.getObjectAsBoolean() ? 1 : 0;
								break;
							case 18:// VT_UI2
							case 19:// VT_UI4
							case 23:// VT_UINT
								s = jiv.getObjectAsUnsigned().getValue().intValue();
								break;
							default:
								s = jiv.getObjectAsInt();
							}
							((OpenAccessClientReadingSettingData) senderData).putRaw(s);
						} else if ("double".equalsIgnoreCase(dabbelDataType)) {
							// A double is narrowed to float, so the reply is always 4 bytes.
							senderData.setData(false, 0, 0,
									ToFromBytes.float2bytes((float) (jiv.getObjectAsDouble())), dataTS, false);
						} else if ("float".equalsIgnoreCase(dabbelDataType)) {
							senderData.setData(false, 0, 0, ToFromBytes.float2bytes(jiv.getObjectAsFloat()), dataTS,
									false);
						} else if ("boolean".equalsIgnoreCase(dabbelDataType)) {
							// VT_BOOL is read directly. Other types are read as int, falling back
							// to short if the int conversion throws, and any positive value
							// becomes 1.
							int st = 0;
							if (vt == 11) // VT_BOOL
								st = jiv.getObjectAsBoolean() ? 1 : 0;
							else {
								int s;
								try {
									s = jiv.getObjectAsInt();
								} catch (Throwable t) {
									s = jiv.getObjectAsShort();
								}
								st = (s > 0) ? 1 : 0;
							}
							senderData.setData(false, 0, 0, ToFromBytes.int2bytes(st), dataTS, false);
						} else
							pln("not implemented data type=|" + dabbelDataType + "|");

					} catch (Throwable t) {
						// A failed conversion marks this value unavailable, but the method still
						// returns 0.
						senderData.setData(false, AcnetErrors.DAE_OAC_UNAVAIL, 0, null, dataTS, false);
						pln("exception when reading dev=|" + name + "| tag=|" + tagName + "| dabbelDataType=|"
								+ dabbelDataType + "| opcType=" + vt + ": " + t.getMessage());
						if (log.isLoggable(Level.FINE))
							t.printStackTrace();
					}
					break;
				default:
					pln("Unknown property " + propertyIndex + " for " + whatDAQ.getDeviceName());
				}
			}
		} catch (Throwable e) {
			pln("Unknown exception:PI=" + propertyIndex + " for dev=" + whatDAQ.getDeviceName() + ": " + e.getMessage());
		}
		return status;
	}

	/**
	 * Handles a setting. Z:CT devices take integer commands, and CMD_FORCE_RESTART ends the JVM
	 * with exit code 100. Other devices are written through their LabView ID's OPC client, with
	 * the bytes encoded according to the tag suffix or the foreign data type. Unknown devices and
	 * missing clients return DAE_OAC_NOT_IN_REPOSITORY; an unknown data type or a write failure
	 * returns DAE_OAC_UNAVAIL.
	 */
	public int beforeUserSettingData(OpenAccessClientData currentData, WhatDaq fakeWhatDaq, int nTotal, int offset,
			byte[] data, Date currentCycleStamp) {

		pln("beforeUserSettingData");
		log.fine("beforeUserSettingData");
		// This key uses the property index of fakeWhatDaq, not that of currentData's device.
		String deviceName = currentData.getDevice().getDeviceName().trim().toUpperCase() + "_"
				+ fakeWhatDaq.getPropertyIndex();
		String lvId = currentData.getDevice().getDeviceName().trim().toUpperCase().substring(4);// strip the first four
																								// chars
		if (lvId.startsWith("1")) {
			pln("------------------ strip2 of 1 ---------------");
			lvId = lvId.substring(1);
		}
		String deviceName0 = fakeWhatDaq.getDeviceName().trim().toUpperCase();
		pln("beforeUserSettingData: name=" + deviceName);

		if (deviceName.startsWith("Z:CT")) {
			try {
				int settingInt = ToFromBytes.bytes2int(data);
				pln("acnetControlDevice setting int:" + deviceName + " rdn=" + deviceName0 + " setting=" + settingInt);
				pln("acnetControlDevice cmd=" + CMD_MAP.get(settingInt));
				switch (settingInt) {
				case CMD_FORCE_RESTART:
					doForceRestart(true);
					System.out
							.println("******************************* DAE restart ********************");
					Nmlopc.sendmail("trrec-admin@mail.example", "Shutdown TRREC OAC:",
							"Shutdown TRREC OAC: at " + new Date());
					System.exit(100);
					break;
				case CMD_LOG_LEVEL_WARN:
					log.setLevel(Level.WARNING);
					pln("acnetControlDevice setting log level=WARNING");
					break;
				case CMD_LOG_LEVEL_INFO:
					log.setLevel(Level.INFO);
					pln("acnetControlDevice setting log level=INFO");
					break;
				case CMD_LOG_LEVEL_FINE:
					log.setLevel(Level.FINE);
					pln("acnetControlDevice setting log level=FINE");
					break;
				default:
					pln("acnetControlDevice unknown cmd, ignore");
				}
			} catch (Throwable e) {
				System.out.println("Exception when setting control device:" + acnetControlDevice + "|");
				e.printStackTrace();
			}
			return 0;
		}

		// Checked before the client lookup, so a device that was never downloaded reports
		// not-in-repository even when its client is running.
		if (!acnetDeviceName2OPCTagMap.containsKey(deviceName)) {
			pln("before user setting warning: no name found in acnetDev map:" + deviceName + " rdn=" + deviceName0);
			return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
		}
		ForeignDevice fd = acnetDeviceName2OPCTagMap.get(deviceName);
		String tagName = fd.getProcessVariableName();
		String dabbelDataType = fd.getForeignDataTypeName();
		pln("before1 setting: name found in acnetDev map:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName
				+ " len=" + data.length);
		if ((dabbelDataType == null) || (dabbelDataType.trim().length() == 0))
			dabbelDataType = "Float";

		try {
			OPCClient oci = getOpcclientMap().get(lvId);
			if (oci == null)
				return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;

			if (tagName.endsWith("TR_Buffer_To_Read")) {
				pln("before setting int:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " off=" + offset
						+ " data.length=" + data.length);
				if (deviceName.toUpperCase().indexOf(":B2") == -1) {
					long l = 0;
					// Bytes are assembled little-endian. At offset 0 they are shifted up by four
					// bytes, filling the high half: {0x00,0x00,0xF0,0x3F} gives bits
					// 0x3FF0000000000000, which is 1.0. At any other offset they fill the low
					// half.
					int lshift = (offset == 0) ? 4 : 0;
					for (int i = 0; i < data.length; i++) {
						pln("i=" + i + "=" + Integer.toHexString((0xFF & data[i])));
						l += (((long) (0xFF) & data[i]) << (8 * (i + lshift)));
					}

					pln("before setting int:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
							+ l + " setD=" + Double.longBitsToDouble(l));

					oci.doSetting(tagName, Double.longBitsToDouble(l));
				} else {
					// With ":B2", the bytes form a little-endian long that is sent as an integer
					// value rather than as double bits.
					long l = 0;
					for (int i = 0; i < data.length; i++) {
						pln("i=" + i + "=" + Integer.toHexString((0xFF & data[i])));
						l += (((long) (0xFF) & data[i]) << (8 * (i)));
					}

					pln("before setting int:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
							+ l);

					oci.doSetting(tagName, l);

				}
			} else if (tagName.endsWith("TR_Buffer_Ready")) {
				int settingInt = ToFromBytes.bytes2int(data);
				pln("before setting int:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
						+ settingInt);
				oci.doSetting(tagName, settingInt);
				// Writing 0 drops the cached buffer, so the next TR_Buffer read goes to the
				// device.
				if (settingInt == 0) {
					pln("before setting int:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
							+ settingInt + " cleanup TR_Buffer");
					TR_Buffer_Map.remove(lvId);
				}
			} else if ("int".equalsIgnoreCase(dabbelDataType) || "integer".equalsIgnoreCase(dabbelDataType)) {
				int settingInt = ToFromBytes.bytes2int(data);
				pln("before setting int:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
						+ settingInt);
				oci.doSetting(tagName, settingInt);
			} else if ("float".equalsIgnoreCase(dabbelDataType)) {
				float settingFloat = ToFromBytes.bytes2float(data);
				pln("before setting float:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
						+ settingFloat);
				oci.doSetting(tagName, settingFloat);
			} else if ("double".equalsIgnoreCase(dabbelDataType)) {
				double settingDouble = ToFromBytes.bytes2float(data);
				pln("before setting double:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
						+ settingDouble);
				oci.doSetting(tagName, settingDouble);
			} else if ("boolean".equalsIgnoreCase(dabbelDataType)) {
				int settingInt = ToFromBytes.bytes2int(data);
				pln("before setting boolean:" + deviceName + " rdn=" + deviceName0 + " tag=" + tagName + " setting="
						+ settingInt);
				// Any nonzero integer is sent as true.
				oci.doSetting(tagName, settingInt != 0);
			} else {
				pln("Device" + deviceName + ":Unknown data type=|" + dabbelDataType + "|");
				return AcnetErrors.DAE_OAC_UNAVAIL;
			}
		} catch (Throwable e) {
			pln("Exception when doSetting: Device" + deviceName + ":" + e.getMessage());
			e.printStackTrace();
			return AcnetErrors.DAE_OAC_UNAVAIL;

		}

		return 0;
	}

	/**
	 * Reads connection settings for one client name from active opc_acl rows; when several rows
	 * match, the last one wins. The password is decrypted with that row's phrase. Missing server,
	 * user, password or program ID throws IllegalArgumentException, which is left to the caller;
	 * update's per-ID catch absorbs it. Failures while building the client return null after
	 * shutting down any partly built client.
	 */
	public static OPCClient startOPCClient(String lvIdentifier, ArrayList<String> opcTagList) {

		ResultSet trdaqSetting = null;

		String opcServerName = null;
		String userName = null;
		String password = null;
		String progId = null;
		String heartbeatTagName = null;
		float UPDATE_FREQUENCY_IN_HZ = 1;
		try {
			trdaqSetting = DbServer.getDbServer("adbs").executeQuery(

					"SELECT * FROM opcadmin.opc_acl where oac_name = " + DbServer.PQLQuote(lvIdentifier)
							+ " and active_flag = TRUE");
			while (trdaqSetting.next()) {

				opcServerName = trdaqSetting.getString("opc_server_name");
				userName = trdaqSetting.getString("username");
				String passwordEnc = trdaqSetting.getString("password");
				password = AESEncryptor.decrypt(passwordEnc, trdaqSetting.getString("phrase"));
				progId = trdaqSetting.getString("prog_id");
				heartbeatTagName = trdaqSetting.getString("heartbeat_tag");
				String str = trdaqSetting.getString("update_freq_in_hz");
				acnetControlDevice = trdaqSetting.getString("acnet_control_device");
				pln("opc_acl for " + lvIdentifier + ":s=" + opcServerName + "| u=" + userName + "| progID=" + progId
						+ "|");
				pln("heartbeat_tag=" + heartbeatTagName + "| updateFreq=" + str + "| acnetControlDevice="
						+ acnetControlDevice + "|");

			}
		} catch (SQLException ex) {
			pln(lvIdentifier + ": get acl 1: " + ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			pln(lvIdentifier + ": get acl 1: " + ex.getMessage());
			ex.printStackTrace();
		}
		// Closed in its own try so a query failure still reaches the credential check below.
		try {
			if (trdaqSetting != null)
				trdaqSetting.close();
		} catch (Exception e) {
			pln(lvIdentifier + ": get acl - closing");
			e.printStackTrace();
		}
		if ((opcServerName == null) || (opcServerName.trim().length() == 0) || (userName == null)
				|| (userName.trim().length() == 0) || (password == null) || (password.trim().length() == 0)
				|| (progId == null) || (progId.trim().length() == 0))
			throw new IllegalArgumentException("opc acl is not available for transient recorder:" + lvIdentifier + "|");

		OPCClient oclDev = null;
		try {

			oclDev = new OPCClient(lvIdentifier, opcServerName, userName, password, progId,
					opcTagList, heartbeatTagName);
			oclDev.doDebugTiming(true);
			pln("OPCClient created:autoUpdateData=" + autoUpdateData);

			pln("OPCClient initialized");

			return oclDev;
		} catch (Throwable e) {
			if (oclDev != null)
				try {
					oclDev.shutdown();
				} catch (Throwable t) {
				}
			pln("OCPClient:startOPCClient:throwable for lvID=" + lvIdentifier + "|: " + e.getMessage());
			if (log.isLoggable(Level.FINE))
				e.printStackTrace();
			return null;
		}

	}

	public boolean isAutoUpdateData() {
		return false;
	}

	public void setAutoUpdateData(boolean b) {
		autoUpdateData = false;
	}

	public static String getOPCServerFromTagName(String tagName) {
		return "";
	}

	/**
	 * Returns the live shared map, not a copy.
	 */
	public static ConcurrentHashMap<String, Long> getLabViewMap() {
		return labViewMap;
	}

	public ConcurrentHashMap<String, OPCClient> getOpcclientMap() {
		return opcclientMap;
	}

	/**
	 * Each construction replaces the static thisClient.
	 */
	public Trrec(OpenAccessClient parent) {
		super(parent);
		thisClient = this;

	}

	/**
	 * Builds a new instance on each call, wrapping the host's "TRREC" client.
	 */
	public static Trrec getTrrec() {
		pln("getTrrec called()");
		return new Trrec(OpenAccessHost.getClient("TRREC"));

	}

	/**
	 * Uses the class's simple name in upper case, for example "TRREC" for this class, which update
	 * uses as the client-name prefix.
	 */
	public String getOACName() {
		pln("getOACName called()");
		String thisClass = getClass().getName();
		return thisClass.substring(thisClass.lastIndexOf('.') + 1).toUpperCase();
	}

}
