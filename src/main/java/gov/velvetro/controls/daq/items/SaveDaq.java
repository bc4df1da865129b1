/*
 * Turns device-database rows into WhatDaq acquisition requests for the save system. The node,
 * save-list, DI and device-name entry points each append an AND filter to the shared PostgreSQL
 * query saveDaqQuery_P and hand it to getSaveDaq. getSaveDaq runs the query on the "adbs"
 * DbServer, walks the five property column blocks of each row (Read, Set, Status, Analog,
 * Digital), applies the reject rules and returns the kept requests with consecutive ids. Other
 * methods list front-end nodes, write a per-node ping file and build a cached list of
 * broadcast-pool devices. Shared static state is the classBugs trace switch, the error counters
 * and the broadcast-pool cache; only getSaveDaq is synchronized.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.oac.OpenAccessClientDownload;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.db.DbServer;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

/**
 * All members are static, so the class holds no per-instance state.
 */
public class SaveDaq implements DbServer.Constants {

	private static final boolean bugs = false;
	/**
	 * Turns on the System.out trace lines in the save-query methods; changed through setClassBugs.
	 */
	private static boolean classBugs = false;

	/**
	 * Counts every short SSDN that getSaveDaq pads with zeros, summed over all calls.
	 */
	protected static int numSSDNTruncFix = 0;

	/**
	 * Counts getSaveDaq calls that met at least one short SSDN; isp limits the count to one per
	 * call.
	 */
	protected static int numSSDNTruncQuery = 0;

	/**
	 * Counts the SQL and other exceptions caught by the query methods of this class.
	 */
	protected static int numException = 0;

	/**
	 * Compared with a device's save_subsys_list_id: list 4 is rejected whenever the reject rules
	 * apply, list 5 only during a big save.
	 */
	public static final int SSLID_NEVER = 4;
	public static final int SSLID_CLEANUP = 5;
	/**
	 * Value of save_type_code that turns save_subtype_code into a bit set of excluded properties,
	 * tested against saveMasks.
	 */
	public static final int SAVE_EXCLUDE = 7;

	/**
	 * properties, propertyString and saveMasks are parallel arrays indexed by the jj loop in
	 * getSaveDaq; their order must match the property blocks p1 to p5 in select_P.
	 */
	private static byte[] properties = new byte[5];

	private static String[] propertyString = new String[5];

	/**
	 * One bit per property, matched against both save_mask and save_subtype_code; for example a
	 * save_mask of 5 marks Read and Status.
	 */
	private static int[] saveMasks = new int[5];

	private static String broadcastPoolDevicesQuery = "select b.di,b.pi,b.pool_id,d.name from accdb.dbo.broadcast_pool b, accdb.dbo.device d " + " where b.di *= d.di and (flags & 192) = 0";
	
	/**
	 * The LEFT JOIN keeps every broadcast_pool row; where no device row passes the ON clause the
	 * name comes back null, and getBroadcastPoolDevices logs and skips such rows.
	 */
	private static String broadcastPoolDevicesQuery_P = "select b.di,b.pi,b.pool_id,d.name from accdb.broadcast_pool b "+
			"LEFT JOIN accdb.device d " +
			" ON b.di = d.di AND (flags & 192) = 0";

	private static String nodeQuery = "select distinct trunk, node from accdb.dbo.device where (flags & 192) = 0";
	
	/**
	 * One row per distinct trunk and node pair among devices whose flags have neither bit 64 nor
	 * bit 128 set.
	 */
	private static String nodeQuery_P = "select distinct trunk, node from accdb.device where (flags & 192) = 0";

	private static String pingQuery = "select name,d.di,d.trunk,d.node from accdb.dbo.device d, accdb.dbo.property p"
			+ " where d.di=p.di and p.pi=12 and (flags & 192) = 0 group by d.trunk,d.node" + " having d.di=min(d.di)";
	
	/**
	 * rank() restarts for each trunk and node pair and orders by di, so rank = 1 picks the
	 * lowest-DI device with property 12 (Read) on each node.
	 */
	private static String pingQuery_P = 
			"SELECT   "+ 
			  "name,   "+ 
			  "di,   "+ 
			  "trunk,   "+ 
			  "node  "+
			"FROM    "+ 
			"(SELECT    "+ 
			 "name,    "+ 
			 "d.di,     "+ 
			 "d.trunk,    "+
			 "d.node,     "+ 
			 "rank() OVER (PARTITION BY d.trunk, d.node ORDER BY d.di) AS rank  "+
			"FROM accdb.device d    "+ 
			"JOIN accdb.property p   "+ 
			"ON d.di=p.di  "+
			"WHERE p.pi=12   "+ 
			"AND (flags & 192) = 0) AS foo  "+ 
			"WHERE rank = 1 ";

	private static String select =
		"select d.di,d.name,dead=isnull(dd.di,0),save_subsys_list_id,save_type_code,"+
		"save_subtype_code,display_code,save_mask,d.node,d.trunk,read_len=isnull(p1.size,0),"+
		"read_def_len=isnull(p1.atomic_size,0),read_ssdn=isnull(p1.ssdn,0x0),read_node=isnull(p1.node,0),read_trunk=isnull(p1.trunk,0),"+
		ReadSetScaling.getPDBSelectSql("s1") +
		",readPoolMask=isnull(bp1.pool_id,0),set_len=isnull(p2.size,0),set_def_len=isnull(p2.atomic_size,0),set_ssdn=isnull(p2.ssdn,0x0),set_node=isnull(p2.node,0),set_trunk=isnull(p2.trunk,0),"+
		ReadSetScaling.getPDBSelectSql("s2") +
		",setPoolMask=isnull(bp2.pool_id,0),stat_len=isnull(p3.size,0),stat_def_len=isnull(p3.atomic_size,0),stat_ssdn=isnull(p3.ssdn,0x0),stat_node=isnull(p3.node,0),stat_trunk=isnull(p3.trunk,0),"
			+ BasicStatusScaling.getPDBSelectSql("d") +
			", anal_len=isnull(p4.size,0),anal_def_len=isnull(p4.atomic_size,0),anal_ssdn=isnull(p4.ssdn,0x0),anal_node=isnull(p4.node,0),anal_trunk=isnull(p4.trunk,0),"
			+ AnalogAlarmScaling.getPDBSelectSql("s4") +
			", digi_len=isnull(p5.size,0),digi_def_len=isnull(p5.atomic_size,0),digi_ssdn=isnull(p5.ssdn,0x0),digi_node=isnull(p5.node,0),digi_trunk=isnull(p5.trunk,0)";
	
	/**
	 * getSaveDaq reads these columns by position: 1 di, 2 name, 3 dead, 4 save list id, 5 save
	 * type, 6 subtype, 7 display code, 8 save mask, 9 node, 10 trunk, then one block per property
	 * from 11. Adding or moving a column, or changing what a getPDBSelectSql helper emits, shifts
	 * every later index. coalesce turns a missing property into length 0 and a one-byte zero SSDN.
	 */
	private static String select_P =
			"select d.di,d.name,coalesce(dd.di,0) as dead,save_subsys_list_id,save_type_code," 
			+"save_subtype_code,display_code,save_mask,d.node,d.trunk,coalesce(p1.size,0) as read_len, "
			+"coalesce(p1.atomic_size,0) as read_def_len,coalesce(p1.ssdn,'\\x00'::bytea) as read_ssdn,coalesce(p1.node,0) as read_node,coalesce(p1.trunk,0) as read_trunk," 
			+ ReadSetScaling.getPDBSelectSql("s1") +
			", coalesce(bp1.pool_id,0) as readPoolMask,coalesce(p2.size,0) as set_len,coalesce(p2.atomic_size,0) as set_def_len,"
			+"coalesce(p2.ssdn,'\\x00'::bytea) as set_ssdn,coalesce(p2.node,0) as set_node,coalesce(p2.trunk,0) as set_trunk,"
			+ ReadSetScaling.getPDBSelectSql("s2") +
			", coalesce(bp2.pool_id,0) as setPoolMask,coalesce(p3.size,0) as stat_len,coalesce(p3.atomic_size,0) as stat_def_len,"
			+"coalesce(p3.ssdn,'\\x00'::bytea) as stat_ssdn,coalesce(p3.node,0) as stat_node,coalesce(p3.trunk,0) as stat_trunk,"
			+ BasicStatusScaling.getPDBSelectSql("d") +
			", coalesce(p4.size,0) as anal_len,coalesce(p4.atomic_size,0) as anal_def_len,coalesce(p4.ssdn,'\\x00'::bytea) as anal_ssdn,"
			+"coalesce(p4.node,0) as anal_node,coalesce(p4.trunk,0) as anal_trunk," 
			+ AnalogAlarmScaling.getPDBSelectSql("s4") +
			", coalesce(p5.size,0) as digi_len,coalesce(p5.atomic_size,0) as digi_def_len,coalesce(p5.ssdn,'\\x00'::bytea) as digi_ssdn,"
			+"coalesce(p5.node,0) as digi_node,coalesce(p5.trunk,0) as digi_trunk ";

	private static String from =
		"from accdb.dbo.device d, accdb.dbo.device_out_of_service dd, accdb.dbo.property p1, accdb.dbo.property p2, accdb.dbo.property p3, "
		+ "accdb.dbo.property p4, accdb.dbo.property p5, "
		+ "accdb.dbo.device_scaling s1, accdb.dbo.device_scaling s2, accdb.dbo.device_scaling s4, accdb.dbo.broadcast_pool bp1, accdb.dbo.broadcast_pool bp2 ";
	
	/**
	 * The ON clauses bind from the innermost join outward, starting with dd RIGHT JOIN d. Each
	 * RIGHT JOIN keeps every row built so far, so a device appears even with no out-of-service
	 * row, property, scaling or pool entry. Those columns are null and become zeros through the
	 * coalesce calls in select_P.
	 */
	private static String from_P = " FROM accdb.broadcast_pool bp2 " + 
				" RIGHT JOIN accdb.broadcast_pool bp1 " + 
				" RIGHT JOIN accdb.device_scaling s4 " + 
				" RIGHT JOIN accdb.device_scaling s2 " + 
				" RIGHT JOIN accdb.device_scaling s1 " + 
				" RIGHT JOIN accdb.property p5 " + 
				" RIGHT JOIN accdb.property p4 " + 
				" RIGHT JOIN accdb.property p3 " + 
				" RIGHT JOIN accdb.property p2 " + 
				" RIGHT JOIN accdb.property p1 " + 
				" RIGHT JOIN accdb.device_out_of_service dd " + 
				" RIGHT JOIN accdb.device d " + 
				" ON d.di = dd.di " + 
				" ON d.di = p1.di AND p1.pi = 12 " + 
				" ON d.di = p2.di AND p2.pi = 13 " + 
				" ON d.di = p3.di AND p3.pi = 4 " + 
				" ON d.di = p4.di AND p4.pi = 1 " + 
				" ON d.di = p5.di AND p5.pi = 5 " + 
				" ON p1.di = s1.di AND p1.pi = s1.pi " + 
				" ON p2.di = s2.di AND p2.pi = s2.pi " + 
				" ON p1.di = s4.di AND p1.pi = s4.pi " +
				" ON d.di = bp1.di AND bp1.pi = 12 " + 
				" ON d.di = bp2.di AND bp2.pi = 13 ";


	private static String where =
		"where d.di *= p1.di and d.di *= p2.di and d.di *= p3.di and d.di *= p4.di and d.di *= p5.di " +
				" and d.di *= bp1.di and d.di *= bp2.di and p1.pi = 12 and p2.pi = 13 and p3.pi = 4 and p4.pi = 1 and p5.pi = 5"+
				" and bp1.pi = 12 and bp2.pi = 13 and (p1.di *= s1.di and p1.pi *= s1.pi) " + 
				"and (p2.di *= s2.di and p2.pi *= s2.pi) and (p1.di *= s4.di and p1.pi *= s4.pi) and (flags & 224) = 0 and d.di *= dd.di";
	
	/**
	 * Callers append " and ..." conditions, so this WHERE must stay the last clause of
	 * saveDaqQuery_P. Rows with any of flag bits 32, 64 or 128 set (224) are dropped.
	 */
	private static String where_P = " WHERE (flags & 224) = 0  ";
					

	private static String saveDaqQuery = select + from + where;
	
	/**
	 * Base query for every getSaveDaq caller in this class; each one appends only AND conditions
	 * to it.
	 */
	private static String saveDaqQuery_P = select_P+ from_P + where_P;

	static {
		// Read (12) and Set (13) are the p1 and p2 blocks joined to pool rows bp1 and bp2; Status,
		// Analog and Digital follow as p3, p4 and p5.
		properties[0] = 12;
		properties[1] = 13;
		properties[2] = 4;
		properties[3] = 1;
		properties[4] = 5;
		propertyString[0] = "Read";
		propertyString[1] = "Set";
		propertyString[2] = "Status";
		propertyString[3] = "Analog";
		propertyString[4] = "Digital";
		saveMasks[0] = 1;
		saveMasks[1] = 2;
		saveMasks[2] = 4;
		saveMasks[3] = 8;
		saveMasks[4] = 16;
	}

	/**
	 * Cache filled by getBroadcastPoolDevices; null means not yet loaded or cleared by a forced
	 * refresh.
	 */
	private static Vector<Serializable> broadcastPoolElements = null;

	/**
	 * Loads the save requests for one front-end node. For the node named ALARMZ, trunk and node
	 * are matched against each of the five property rows instead of the device row, and the time
	 * taken is printed. A missing property gives a null that fails the comparison, so a device is
	 * returned only when all five property rows carry that trunk and node.
	 */
	static public Vector<Serializable> nodeSaveDaq(FrontEndNodeItem fnItem, int id, SaveStatistics initStats, ReceiveData receiveData,
			DataSchedulerInterface scheduler) {
		boolean isPropertyQuery = false;
		int trunk = fnItem.getTrunk();
		int node = fnItem.getNode();
		long now = 0;
		String name = fnItem.getName();
		if (name.equals("ALARMZ")) {
			isPropertyQuery = true;
			now = System.currentTimeMillis();
		}
		String query;
		if (isPropertyQuery) {
			query =
				saveDaqQuery_P
					+ " and p1.trunk="
					+ trunk
					+ " and p1.node="
					+ node
					+ " and p2.trunk="
					+ trunk
					+ " and p2.node="
					+ node
					+ " and p3.trunk="
					+ trunk
					+ " and p3.node="
					+ node
					+ " and p4.trunk="
					+ trunk
					+ " and p4.node="
					+ node
					+ " and p5.trunk="
					+ trunk
					+ " and p5.node="
					+ node;
		} else {
			query = saveDaqQuery_P + " and d.trunk=" + trunk + " and d.node=" + node;
		}
		Vector<Serializable> result;
		result = getSaveDaq(query, id, initStats, name, fnItem, receiveData, scheduler);
		if (isPropertyQuery) {
			System.out.println("nodeSaveDaq, by property " + name + " in: " + (System.currentTimeMillis() - now));
		}
		if (classBugs)
			System.out.println("SaveDaq nodeSaveDaq " + query + " returning " + result.size());
		return result;
	}

	/**
	 * Filters by device trunk and node; getSaveDaq then keeps only properties belonging to this
	 * client, by SSDN class or by trunk and node.
	 */
	static public Vector<Serializable> nodeSaveDaq(OpenAccessClientItem oacItem, int id, SaveStatistics initStats,
			ReceiveData receiveData, DataSchedulerInterface scheduler) {
		int trunk = oacItem.getTrunk();
		int node = oacItem.getNode();
		String query = saveDaqQuery_P + " and d.trunk=" + trunk + " and d.node=" + node;
		String name = oacItem.getName();
		if (classBugs) {
			System.out.println("SaveDaq OpenAccessClientItem nodeSaveDaq " + query);
		}
		Vector<Serializable> result = getSaveDaq(query, id, initStats, name, oacItem, receiveData, scheduler);
		if (classBugs) {
			System.out.println("SaveDaq OpenAccessClientItem nodeSaveDaq returning " + result.size());
		}
		return result;
	}

	/**
	 * Selects devices by save_subsys_list_id; the label "SSLID: n" names the statistics entry and
	 * the log lines.
	 */
	static public Vector<Serializable> sslidSaveDaq(SaveListIdItem sslidItem, int id, SaveStatistics initStats, ReceiveData receiveData,
			DataSchedulerInterface scheduler) {
		int ssid = sslidItem.getSaveListId();
		String query = saveDaqQuery_P + " and save_subsys_list_id =" + ssid;
		String name = "SSLID: " + ssid;
		return getSaveDaq(query, id, initStats, name, sslidItem, receiveData, scheduler);
	}

	/**
	 * diArray must hold at least one DI: an empty array throws ArrayIndexOutOfBoundsException at
	 * diArray[0] before any query runs. For example, {10, 20} appends " and d.di in(10,20)".
	 */
	static public Vector<Serializable> diSaveDaq(DeviceIndexArrayItem diArrayItem, int id, SaveStatistics initStats,
			ReceiveData receiveData, DataSchedulerInterface scheduler) {
		int[] diArray = diArrayItem.diArray;
		// The capacity is only a presize of about seven characters per DI; the buffer grows if the
		// query is longer.
		StringBuffer query = new StringBuffer(diArray.length * 7 + saveDaqQuery_P.length() + 10);
		query.append(saveDaqQuery_P);
		query.append(" and d.di in(" + diArray[0]);
		int q = diArray.length;
		for (int ii = 1; ii < q; ii++) {
			query.append("," + diArray[ii]);
		}
		query.append(")");
		return getSaveDaq(query.toString(), id, initStats, "an array of DIs", diArrayItem, receiveData, scheduler);
	}

	/**
	 * Selects devices by name; each name goes through DbServer.PQLQuote before it joins the
	 * in(...) list.
	 */
	static public Vector<Serializable> deviceNameSaveDaq(DeviceNameArrayItem dnArrayItem, int id, SaveStatistics initStats,
			ReceiveData receiveData, DataSchedulerInterface scheduler) {
		String[] deviceNameArray = dnArrayItem.deviceNameArray;
		// deviceNameArray[0] below needs at least one name, so an empty list gets a stack dump and
		// an empty vector without a query.
		if (deviceNameArray.length == 0) {
			System.out.println("SaveDaq deviceNameSaveDaq, empty array of names." + "  item: " + dnArrayItem + ", initialId: " + id
				+ ", stats: " + initStats + ", receiveData: "	+ receiveData + ", scheduler: " + scheduler);
			Thread.dumpStack();
			return new Vector<Serializable>();
		}
		StringBuffer query = new StringBuffer(deviceNameArray.length * 20 + saveDaqQuery_P.length() + 10);
		query.append(saveDaqQuery_P);
		query.append(" and d.name in(" + DbServer.PQLQuote(deviceNameArray[0]));
		int q = deviceNameArray.length;
		for (int ii = 1; ii < q; ii++) {
			query.append("," + DbServer.PQLQuote(deviceNameArray[ii]));
		}
		query.append(")");
		return getSaveDaq(query.toString(), id, initStats, "an array of device names", dnArrayItem, receiveData, scheduler);
	}

	/**
	 * Turns each result row into up to five WhatDaq objects, one per needed property with nonzero
	 * length that passes the reject rules and the save-mask test. Ids are handed out consecutively
	 * from initialId in row order. The method is synchronized on the class, so calls run one at a
	 * time and the static counters change under that lock. Failures are logged and counted, and
	 * the requests built before the failure are returned.
	 */
	static public synchronized Vector<Serializable> getSaveDaq(String query, int initialId, SaveStatistics initStats, String itemDescriptor, DaqDataItem item,
			ReceiveData receiveData, DataSchedulerInterface scheduler) {
		int id = initialId;

		int deviceCount = 0;

		boolean[] needScale = new boolean[5];

		// Set to 1 after the first SSDN diagnostic, so each call prints the detailed report and
		// bumps numSSDNTruncQuery at most once.
		int isp = 0;

		// passed to WhatDaq, always zero
		int tag = 0;

		int q;

		GenericRMITransferValueScalable pdb = null;

		boolean isBigSave = false;
		// isBigSave comes only from initStats. returnAll stays true only without statistics, and
		// then every surviving property is kept whatever its save_mask says.
		boolean returnAll = true;

		SaveStatistics.SaveDataItemStatistics itemStats = null;
		boolean hereForBigSave = false;
		boolean oacQuery = false;
		OpenAccessClientItem oacItem = null;

		// Indexed like properties: 0 Read, 1 Set, 2 Status, 3 Analog, 4 Digital.
		boolean[] needProperty = new boolean[5];

		needProperty[0] = item.needReading;
		needProperty[1] = item.needSetting;
		needProperty[2] = item.needBasicStatus;
		needProperty[3] = item.needAnalogAlarm;
		needProperty[4] = item.needDigitalAlarm;

		needScale[0] = item.needReadingScaling;
		needScale[1] = item.needSettingScaling;
		needScale[2] = item.needBasicStatusScaling;
		needScale[3] = item.needAnalogAlarmScaling;
		needScale[4] = item.needDigitalAlarmScaling;

		boolean useDefaultLength = item.useDefaultLength;

		// A statistics object turns on the reject rules (hereForBigSave) and turns off returnAll,
		// so unless isBigSave is set the device's save_mask decides which properties are kept.
		if (initStats != null) {
			itemStats = initStats.addStatsItem(itemDescriptor);
			isBigSave = initStats.isBigSave();
			returnAll = false;
			hereForBigSave = true;
		}

		if (item instanceof FrontEndNodeItem) {
			hereForBigSave = true; // yes, really for these too
		}

		if (item instanceof SaveListIdItem) {
			hereForBigSave = true; // yes, really for these too
		}

		if (item instanceof OpenAccessClientItem) {
			oacQuery = true;
			oacItem = (OpenAccessClientItem) item;
		}

		// These checks come after the item-type checks, so an OpenAccessClientDownload receiver or
		// a null receiver turns the reject rules off even for node and save-list items.
		if (receiveData instanceof OpenAccessClientDownload) {
			hereForBigSave = false;
		}

		if (receiveData == null) {
			hereForBigSave = false;
		}

		if (classBugs)
			System.out.println("SaveDaq, bigSave: " + isBigSave + ", returnAll: " + returnAll);

		// Initial capacity and growth increment are 1000 elements each.
		Vector<Serializable> v = new Vector<Serializable>(1000, 1000);

		ResultSet rs = null;

		boolean suggestSave;

		int[] alphaMasks = saveMasks;

		int trunk;
		int node;

		WhatDaq daq = null;

		if (classBugs)
			System.out.println("SaveDaq: " + query);

		try {
			long start = System.currentTimeMillis();
			// sqlTime covers only executeQuery; initTime below covers the row loop.
			rs = DbServer.getDbServer("adbs").executeQuery(query);
			long finish = System.currentTimeMillis();
			if (itemStats != null)
				itemStats.sqlTime = finish - start;
			start = finish;
			while (rs.next()) {
				deviceCount++;

				int di = rs.getInt(1);
				String deviceName = new String(rs.getString(2)).trim();

				boolean thisDeviceIsDead = false;
				// Column 3 holds the out-of-service DI, which is zero when the device has no such
				// row.
				if (rs.getInt(3) != 0) {
					thisDeviceIsDead = true;
				}

				int saveSubsysListId = rs.getInt(4);
				int saveTypeCode = rs.getInt(5);
				int saveSubTypeCode = rs.getInt(6);
				int saveMask = rs.getInt(8);

				// These are the device-row node and trunk; each property with nonzero length
				// replaces them with its own values before they reach WhatDaq or the client check.
				node = rs.getInt(9);
				trunk = rs.getInt(10);

				if (classBugs) {
					System.out.println(
						"SaveDaq, rs.next: " + deviceName + ", di: " + di + ", isDead: " + thisDeviceIsDead + ", sslid: " + saveSubsysListId + ", saveCode: "
							+ saveTypeCode + ", subCode: " + saveSubTypeCode + ", mask: " + Integer.toHexString(saveMask) + ", trunk: " + trunk + ", node: " + node);
				}

				boolean isNeverSaveReject = false;
				boolean isCleanupSaveReject = false;
				boolean isDeadDogReject = false;
				boolean isZDeviceReject = false;
				boolean isExcludeSaveReject;

				int deviceLength;
				int defaultDeviceLength = 0;
				boolean isTooBigReject;

				// Device-level rejects, first match wins: Z: names and out-of-service devices only
				// in a big save, save list 4 in either mode, save list 5 only in a big save. The
				// chosen flag applies to every property of the device that has nonzero length.
				if (isBigSave || hereForBigSave) {
					if (isBigSave && (deviceName.startsWith("Z:", 0))) {
						if (classBugs)
							System.out.println("\tSaveDaq, " + deviceName + ", zDeviceReject");
						isZDeviceReject = true;
					} else if (isBigSave && thisDeviceIsDead) {
						if (classBugs)
							System.out.println("\tSaveDaq, " + deviceName + ", deadDogReject");
						isDeadDogReject = true;
					} else if (saveSubsysListId == SSLID_NEVER) {
						if (classBugs)
							System.out.println("\tSaveDaq, " + deviceName + ", neverSaveReject");
						isNeverSaveReject = true;
					} else if (isBigSave && saveSubsysListId == SSLID_CLEANUP) {
						if (classBugs)
							System.out.println("\tSaveDaq, " + deviceName + ", cleanupSaveReject");
						isCleanupSaveReject = true;
					}
				}

				// first per-property column; each property block is len, def_len, ssdn, node, trunk, scaling columns [, pool mask]
				q = 11;

				boolean wantDefLen = true;
				// Walks the five property blocks in order. q must end each pass at the first
				// column of the next block, whether the property was read, skipped or had length
				// 0. With S scaling columns for Read, columns 11-15 are fixed, 16 to 15+S are
				// scaling and 16+S is the pool mask, so Set starts at 17+S.
				for (int jj = 0; jj < 5; jj++) {
					isExcludeSaveReject = false;
					isTooBigReject = false;
					if (jj > 1) { // status, don't want the defLen, anal, digi
						wantDefLen = false;
					}
					if (needProperty[jj]) {
						// With save type 7 the subtype bits name the excluded properties; for
						// example subtype 24 (8+16) excludes Analog and Digital.
						if ((isBigSave || hereForBigSave) && (saveTypeCode == SAVE_EXCLUDE) && (0 != (saveSubTypeCode & alphaMasks[jj]))) {
							if (classBugs)
								System.out.println(
									"\tSaveDaq, " + deviceName + ", jj: " + jj + " saveExclude, saveSubCode: "
										+ saveSubTypeCode + ", saveMasks[jj]: " + alphaMasks[jj]);
							isExcludeSaveReject = true;
						}

						int useLength;
						// deviceLength may be replaced by a default below, while useLength keeps
						// the database size for WhatDaq.
						deviceLength = useLength = rs.getInt(q++);
						defaultDeviceLength = rs.getInt(q++);

						// Length 0 means the property row is missing (coalesced) or empty, and
						// nothing is built for it.
						if (deviceLength != 0) {
							byte ssdn[] = rs.getBytes(q++);
							// A short SSDN is zero-padded to WhatDaq.SSDN_SIZE with its bytes kept
							// at the front; a null SSDN is left as is and reported further down.
							if ((ssdn != null) && (ssdn.length < WhatDaq.SSDN_SIZE)) {
								numSSDNTruncFix++;
								if (isp == 0) {
									numSSDNTruncQuery++;
									isp = 1;
									System.out.println(
										"SaveDaq, null or short SSDN, di: "
											+ di
											+ ", pi: "
											+ properties[jj]
											+ ", deviceCount: "
											+ deviceCount
											+ ", rsi: "
											+ q
											+ ", ssdn: "
											+ ((ssdn == null) ? "null" : ("length: " + ssdn.length)));
								}

								byte[] paddedSsdn = new byte[WhatDaq.SSDN_SIZE];
								Arrays.fill(paddedSsdn, (byte) 0x0);
								for (int ii = 0; ii < ssdn.length; ii++) {
									paddedSsdn[ii] = ssdn[ii];
								}
								ssdn = paddedSsdn;
							}
							node = (byte) rs.getInt(q++);
							trunk = (byte) rs.getInt(q++);

							// With useDefaultLength, Analog and Digital of 20 bytes or more are
							// capped at 20, and every other case takes the default (atomic)
							// length. For example, Analog 40 becomes 20, while Analog 12, or Read
							// 40 with default 4, becomes its default.
							if (useDefaultLength) {
								if (jj > 2 && deviceLength >= 20) {
									deviceLength = 20;
								} else {
									deviceLength = defaultDeviceLength;
								}
							}

							pdb = null;
							// The scaling object is built from the columns at q only when it is
							// asked for. Any failure leaves pdb null, and the WhatDaq is still
							// created without scaling.
							if (needScale[jj]) {
								try {
									pdb = ScalingFactory.getScaling(properties[jj], rs, q);
									pdb.setDiPi(di, properties[jj]);
								} catch (Exception e) {
									pdb = null;
								}
							}
							// Advance past the scaling columns whether or not they were read, to
							// keep later indexes aligned.
							q += ScalingFactory.getResultSetCount(properties[jj]);

							int poolMask;
							// Only the Read and Set blocks end with a pool-mask column; wantDefLen
							// is false from Status on.
							if (wantDefLen) {
								poolMask = rs.getInt(q++);
							} else {
								poolMask = 0;
							}

							// Exclusion outranks the size limit. A property over 4096 bytes is
							// rejected only in a big save and only when it is not excluded, and
							// the length tested is the one after default substitution.
							if (isBigSave || hereForBigSave) {
								if ((saveTypeCode == SAVE_EXCLUDE) && (0 != (saveSubTypeCode & alphaMasks[jj]))) {
									if (classBugs)
										System.out.println(
											"\tSaveDaq, " + deviceName + ", jj: " + jj + " saveExclude2, saveSubCode: "
												+ saveSubTypeCode + ", saveMasks[jj]: " + alphaMasks[jj]);
									isExcludeSaveReject = true;
								} else if (isBigSave && (deviceLength > 4096)) {
									if (classBugs)
										System.out.println("\tSaveDaq, " + deviceName + ", jj: " + jj + " deviceLength");
									isTooBigReject = true;
								}
							}

							// On a pseudo node, a property is kept if its first SSDN byte, read as
							// 0 to 255, is one of the client's classes; otherwise its trunk and
							// node must equal the client's. Skipped properties are not counted,
							// and continue keeps the columns aligned because q already points at
							// the next block.
							if (oacQuery) {
								if (oacItem.getClient().getPseudoAcnetNodeInfo().isPseudoNode()) {
									if (!oacItem.isOacClass(ssdn[0] & 0xff)) {
										if (classBugs) { 
											System.out.println("\tSaveDaq, not this oac by ssdn: " + deviceName); 
											}
										continue;
									}

								} else if ((oacItem.getClient().getPseudoAcnetNodeInfo().getTrunk() != trunk)
									|| (oacItem.getClient().getPseudoAcnetNodeInfo().getNode() != node)) {
									if (classBugs)
										System.out.println("\tSaveDaq, not this oac by node: " + deviceName);
									continue;
								}
							}
							if (classBugs)
								System.out.println( 
										"jj: " + jj + 
										", isNeverSaveReject: " + isNeverSaveReject + 
										", isCleanupSaveReject: " + isCleanupSaveReject + 
										", isDeadDogReject: " + isDeadDogReject + 
										", isZDeviceReject: " + isZDeviceReject + 
										", isExcludeSaveReject: " + isExcludeSaveReject + 
										", isTooBigReject: " + isTooBigReject
										);
							// Only the first reject flag set is counted. A Z: device breaks out of
							// the property loop, so it is counted once per device; the others are
							// counted per property, and never, cleanup and exclude rejects of
							// Analog or Digital are also listed in alarmNeverOrExcluded.
							if (isZDeviceReject) {
								if (itemStats != null) {
									itemStats.zDeviceReject++;
									itemStats.zDeviceList.add(deviceName);
								}
								break;
							} else if (isDeadDogReject) {
								if (itemStats != null) {
									itemStats.deadDogReject++;
									itemStats.deadDogList.add(deviceName + ";" + propertyString[jj]);
								}
							} else if (isTooBigReject) {
								if (itemStats != null) {
									itemStats.tooBigReject++;
									itemStats.tooBigList.add(deviceName + ";" + propertyString[jj] + ";" + deviceLength);
								}
							} else if (isNeverSaveReject) {
								if (itemStats != null) {
									itemStats.neverSaveReject++;
									itemStats.neverSaveList.add(deviceName + ";" + propertyString[jj]);
									if (jj >= 3) // alarm
										itemStats.alarmNeverOrExcluded.add(deviceName + ";" + propertyString[jj]);
								}
							} else if (isCleanupSaveReject) {
								if (itemStats != null) {
									itemStats.cleanupSaveReject++;
									itemStats.cleanupSaveList.add(deviceName + ";" + propertyString[jj]);
									if (jj >= 3) // alarm
										itemStats.alarmNeverOrExcluded.add(deviceName + ";" + propertyString[jj]);
								}
							} else if (isExcludeSaveReject) {
								if (itemStats != null) {
									itemStats.excludeSaveReject++;
									itemStats.excludeSaveList.add(deviceName + ";" + propertyString[jj]);
									if (jj >= 3) // alarm
										itemStats.alarmNeverOrExcluded.add(deviceName + ";" + propertyString[jj]);
								}
							} else {
								// Short SSDNs were padded above, so this test fails only for a
								// null SSDN.
								if ((ssdn != null) && (ssdn.length >= WhatDaq.SSDN_SIZE)) {
									// is this daq labeled for saving?
									suggestSave = true;
									// Without a big save but with statistics, a property is kept
									// only if its bit is set in save_mask; for example save_mask 5
									// keeps Read (1) and Status (4) but not Set (2).
									if ((!isBigSave) && (!returnAll)) {
										if (classBugs)
											System.out.println(
												"SaveDaq not bigSave, not returnAll, suggest: "
													+ ((saveMask & alphaMasks[jj]) == 0) + ", jj: " + jj + " for "
													+ deviceName);
										suggestSave = ((saveMask & alphaMasks[jj]) != 0);
									}
									if (classBugs && !suggestSave) {
										System.out.println("suggestSave false");
									}

									if (suggestSave) {
										if (itemStats != null) {
											itemStats.numProKept++;
											itemStats.numBytes += deviceLength;
										}

										daq = new WhatDaq(di, properties[jj], deviceName, (byte) trunk, (byte) node, 0,
											deviceLength, 0, defaultDeviceLength, useLength, tag,
											ssdn, 0, poolMask, id++, receiveData, scheduler, pdb);

										// A property longer than its element size becomes a
										// multi-element request: length 40 with default 4 gives
										// rawOffset 4 and 10 elements. Integer division drops any
										// remainder, so 42 by 4 also gives 10.
										if ((deviceLength > defaultDeviceLength) && (defaultDeviceLength != 0)) {
											daq.rawOffset = defaultDeviceLength;
											daq.setNumberElements(deviceLength / defaultDeviceLength);
											daq.wantsAllElements(true);
										}
										v.addElement(daq);

										if (classBugs)
											System.out.println("\tSaveDaq, " + deviceName + ", prop: " + properties[jj]
												+ ", kept; pdb: " + pdb + ", scales[jj]: " + needScale[jj]);
									}
								} else {
									System.out.println(
										"SaveDaq, null or short SSDN, di: "
											+ di
											+ ", pi: "
											+ properties[jj]
											+ ", deviceCount: "
											+ deviceCount
											+ ", rsi: "
											+ q
											+ ", ssdn: "
											+ ((ssdn == null) ? "null" : ("length: " + ssdn.length))
											+ ", node: "          
											+ node
											+ ", trunk: "
											+ trunk
											);
									// The full dump of SSDN bytes, query, item and stack prints
									// once per call. It shares isp with the padding message, so
									// after a padded SSDN it no longer prints.
									if (isp == 0) {

										if (ssdn != null) {
											for (int ii = 0; ii < ssdn.length; ii++) {
												System.out.println("ii: " + ii + ", " + Integer.toHexString(ssdn[ii] & 0xff));
											}
										}
										isp = 1;
										System.out.println("SaveDaq, query: " + query);
										System.out.println("SaveDaq, item: " + item);
										System.out.println("SaveDaq, itemDescriptor: " + itemDescriptor);
										Thread.dumpStack();
									}
								}
							} // if ((ssdn != null) && (ssdn.length >= WhatDaq.SSDN_SIZE))
						} else { // if (deviceLength != 0)
							if (classBugs)
								System.out.println("\tSaveDaq, " + deviceName + ", jj: " + jj + " len of 0");
							// len and def_len were already read; skip ssdn, node and trunk, the
							// scaling columns and, for Read and Set, the pool mask.
							q += 3;
							q += ScalingFactory.getResultSetCount(properties[jj]);
							if (wantDefLen) {
								q++;
							}
						}
					} else { // if (needProperty[jj]) {
						// For an unneeded property, skip its five fixed columns, its scaling
						// columns and its pool mask if it has one.
						q += 5;
						q += ScalingFactory.getResultSetCount(properties[jj]);
						if (wantDefLen) {
							q++;
						}
					}
				} // for jj...
			} // while (rs.next()) {

			rs.close();

			finish = System.currentTimeMillis();
			if (itemStats != null)
				itemStats.initTime = finish - start;

		} catch (SQLException e) {
			// Row processing stops at the first failure; the vector keeps the requests built so
			// far, along with the ids already handed out.
			numException++;
			System.out.println("SQL getSaveDaq: " + e + ", query: " + query);
			e.printStackTrace();
		} catch (Exception e) {
			numException++;
			System.out.println("getSaveDaq: " + e + ", query: " + query);
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * Lists one FrontEndNodeItem per distinct trunk and node; on failure the nodes read up to that
	 * point are returned.
	 */
	static public Vector<FrontEndNodeItem> getBigSaveFrontEnds() {
		Vector<FrontEndNodeItem> v = new Vector<FrontEndNodeItem>(500);
		ResultSet rs = null;
		try {
			long now = System.currentTimeMillis();
			rs = DbServer.getDbServer("adbs").executeQuery(nodeQuery_P);
			while (rs.next()) {
				// Masking with 0xff keeps only the low eight bits, so trunk and node stay in 0 to
				// 255.
				int trunk = (rs.getInt(1) & 0xff);
				int node = (rs.getInt(2) & 0xff);
				v.addElement(new FrontEndNodeItem(trunk, node, true, true, true, true, true, false));
			}
			rs.close();
			now = System.currentTimeMillis();
		} catch (SQLException e) {
			numException++;
			System.out.println("SQL getBigSaveFrontEnds: " + e);
		} catch (Exception e) {
			numException++;
			System.out.println("getBigSaveFrontEnds: " + e);
		}
		return v;
	}

	/**
	 * Writes one tab-separated line (name, di, trunk, node) per node from pingQuery_P. The caller
	 * owns the writer, including flushing and closing it. Errors are logged and counted, and lines
	 * already written stay.
	 */
	static public void makeAlternatePingsFile(PrintWriter pingWriter) {
		ResultSet rs = null;
		try {
			long now = System.currentTimeMillis();
			rs = DbServer.getDbServer("adbs").executeQuery(pingQuery_P);
			while (rs.next()) {
				String name = rs.getString(1).trim();
				int di = rs.getInt(2);
				int trunk = rs.getInt(3);
				int node = rs.getInt(4);
				pingWriter.println(name + "\t" + di + "\t" + trunk + "\t" + node);
			}
			rs.close();
			now = System.currentTimeMillis();
		} catch (SQLException e) {
			numException++;
			System.out.println("SQL makeAlternatePing: " + e);

		} catch (Exception e) {
			numException++;
			System.out.println("makeAlternatePing: " + e);
		}
	}

	/**
	 * Returns the cached list unless forceRefresh is set or nothing is cached. On a query failure
	 * the cache is left as it was and its value is returned, which is null after a forced refresh
	 * or on the first call.
	 */
	static public Vector<Serializable> getBroadcastPoolDevices(boolean forceRefresh) {
		if (forceRefresh) {
			broadcastPoolElements = null;
		}
		if (broadcastPoolElements != null)
			return broadcastPoolElements;

		Vector<Serializable> ptc = new Vector<Serializable>();

		ResultSet rs = null;
		try {
			long now = System.currentTimeMillis();
			rs = DbServer.getDbServer("adbs").executeQuery(broadcastPoolDevicesQuery_P);
			while (rs.next()) {
				int di = rs.getInt(1);
				int poolId = rs.getInt(2);
				String name = rs.getString(4);
				if (name != null) {
					name = name.trim();
				}
				// Rows whose device did not join come back with a null name, and a di of 0 is also
				// treated as a lookup error; both are only logged.
				if ((di == 0) || (name == null)) {
					System.out.println("Broadcast pool lookup error, di = " + di + ", name " + name);
				} else {
					ptc.addElement(new AcceleratorDevice(new DeviceNameIndex(name, di), (byte) poolId, 0, 0));
				}
			}
			rs.close();
			now = System.currentTimeMillis();
		} catch (SQLException e) {
			numException++;
			System.out.println("SQL getBroadcastPool: " + e);
			return broadcastPoolElements;
		} catch (Exception e) {
			numException++;
			System.out.println("getBroadcastPool: " + e);
			return broadcastPoolElements;
		}
		// The cache is replaced only after the whole result set has been read without an
		// exception.
		broadcastPoolElements = (new AcceleratorDevicesItem(ptc)).whatDaqs(0, null, null);
		return broadcastPoolElements;
	}
	
	/**
	 * Turns the trace output of the save-query methods on or off.
	 */
	public static void setClassBugs(boolean classBugs) {
		SaveDaq.classBugs = classBugs;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	
} // public class SaveDaq {
