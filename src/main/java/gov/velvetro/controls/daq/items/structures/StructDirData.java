/*
 * Describes one named structure of a structure class, loads its layout from the database and
 * decodes raw device readings into its fields. Construction reads the field rows in field_number
 * order, giving each field a byte offset equal to the sum of the earlier fields' atomic lengths.
 * It then finds the devices whose property uses this structure and registers the instance in
 * static maps keyed by packed device and property index. RawDataUpdate decodes each good reading
 * field by field. Until a check has matched, it re-encodes the fields, compares the result with
 * the raw bytes and keeps a clone that getSettingMessage can use. Static lookups call
 * StructClassData.populate() first while the shared maps are still null.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class StructDirData implements Cloneable, DbServer.Constants,
		RawDataDispositionInterface, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance and created together on the first findDevices call. Keys are di &
	 * 0xffffff | pi << 24: the low 24 bits of the device index with the property index in the top
	 * byte, so pi bits above the lowest 8 are shifted out. For example, di 0x000123 and pi 2 give
	 * key 0x02000123. A later structure that yields the same key replaces the earlier entry.
	 */
	private static transient HashMap<Integer, StructDirData> diPiToStructDirData = null;
	private static transient HashMap<Integer, DeviceRequest> diPiToDeviceRequest = null;
	private static transient HashMap<String, StructDirData> structureNameToStructDirData = null;

	/**
	 * When true, diagnostic lines are printed to the console throughout this class.
	 */
	private static transient boolean classBugs = false;
	/**
	 * Both constructors increment this counter, and clearStatistics resets it to zero.
	 */
	private static transient int numConstructor = 0;
	private static transient Date lastClearedStatistics = null;
	private static transient int numReportStatistics = 0;

	private String className;
	private String structureName;
	private int classId;
	private String description;
	private String modifyUserName;
	private String userName;
	private int protection;
	private int structureId;
	/**
	 * The two lists are filled together from the same rows, so index i in each list describes the
	 * same field.
	 */
	private LinkedList<DbFieldData> dbFieldDataList = new LinkedList<DbFieldData>();
	private LinkedList<FieldData> fieldDataList = new LinkedList<FieldData>();

	/**
	 * Set on the first RawDataUpdate, so the scaling's primary index is read only once.
	 */
	private boolean haveCheckedScaling = false;
	/**
	 * settingOk stays false after a mismatch, so RawDataUpdate repeats the round-trip check on
	 * later good readings.
	 */
	private boolean haveCheckedSetting = false;
	private boolean settingOk = false;
	/**
	 * Only the clone made in RawDataUpdate has this flag set, and getSettingMessage refuses to run
	 * without it.
	 */
	private boolean isAppropriateForSetting = false;

	/**
	 * Stays 0 unless the scaling's primary index is 24, 26, 28 or 52. The value is then passed to
	 * every field's encode and decode call.
	 */
	private int messyTransformIndex = 0;
	private String lastException = null;

	private StructDataItem userDataItem = null;
	private StructCallback userCallback = null;

	private StructDirData structDirDataForSetting = null;

	private LinkedList<DeviceRequest> examples = new LinkedList<DeviceRequest>();

	/**
	 * Stores the columns and then calls readFieldData, which also calls findDevices. Building an
	 * instance therefore runs two database queries and registers it in the static maps.
	 */
	public StructDirData(String className, String structureName, int classId,
			String description, String modifyUserName, String userName,
			int protection, int structureId) {
		this.className = className;
		this.structureName = structureName;
		this.classId = classId;
		this.description = description;
		this.modifyUserName = modifyUserName;
		this.userName = userName;
		this.protection = protection;
		this.structureId = structureId;
		numConstructor++;

		if (classBugs) {
			System.out.println("constructor: " + this);
		}

		readFieldData();
	}

	/**
	 * Reads columns 1 to 3 and 5 to 8, skipping column 4, and trims the structure name. Any
	 * exception, such as a null name, is printed and leaves the object partly filled with no
	 * fields loaded.
	 */
	public StructDirData(ResultSet rs, String className) {
		try {
			this.className = className;
			structureName = rs.getString(1).trim();
			classId = rs.getInt(2);
			description = rs.getString(3);
			modifyUserName = rs.getString(5);
			userName = rs.getString(6);
			protection = rs.getInt(7);
			structureId = rs.getInt(8);
			numConstructor++;

			if (classBugs) {
				System.out.println("constructor, " + this);
			}

			readFieldData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * super.clone copies every field shallowly, including the callback and check flags. The two
	 * field lists are then rebuilt from each element's own clone. The examples list is new but
	 * holds the same DeviceRequest objects.
	 */
	public Object clone() {
		try {
			StructDirData newObject = (StructDirData) super.clone();

			newObject.dbFieldDataList = new LinkedList<DbFieldData>();
			newObject.fieldDataList = new LinkedList<FieldData>();
			newObject.examples = new LinkedList<DeviceRequest>();

			Iterator<FieldData> fit = fieldDataList.iterator();
			while (fit.hasNext()) {
				newObject.fieldDataList
						.add((FieldData) fit.next().clone());
			}

			Iterator<DbFieldData> dit = dbFieldDataList.iterator();
			while (dit.hasNext()) {
				newObject.dbFieldDataList
						.add((DbFieldData) dit.next().clone());
			}

			Iterator<DeviceRequest> eit = examples.iterator();
			while (eit.hasNext()) {
				DeviceRequest next = eit.next();
				newObject.examples.add(next);
			}

			// Keeps a clone from pointing at the setting copy of its source.
			newObject.structDirDataForSetting = null;

			return newObject;
		} catch (CloneNotSupportedException e) {
			System.out.println("Cannot clone StructDirData " + e);
			return null;
		}
	}

	/**
	 * Returns null when no structure has registered the packed key.
	 */
	public static StructDirData getStructDirData(int device, int replyNumber) {
		if (diPiToStructDirData == null)
			StructClassData.populate();
		Integer key = (new Integer(device & 0xffffff | replyNumber << 24));
		return diPiToStructDirData.get(key);
	}

	/**
	 * The null test is made on the structure map, but both maps are created together in
	 * findDevices.
	 */
	public static DeviceRequest getDeviceRequest(int device, int replyNumber) {
		if (diPiToStructDirData == null)
			StructClassData.populate();
		Integer key = (new Integer(device & 0xffffff | replyNumber << 24));
		return diPiToDeviceRequest.get(key);
	}

	/**
	 * Uses an exact key match against the name as stored; the ResultSet constructor stores it
	 * trimmed.
	 */
	public static StructDirData getStructDirData(String structureName) {
		if (diPiToStructDirData == null)
			StructClassData.populate();
		return structureNameToStructDirData.get(structureName);
	}

	/**
	 * Once a callback is set, RawDataUpdate stops printing its reports and passes every completed
	 * update to the callback.
	 */
	protected void setUserCallback(StructDataItem sdi, StructCallback cb) {
		userDataItem = sdi;
		userCallback = cb;
	}

	public String getStructureName() {
		return structureName;
	}

	public void setStructureName(String structureName) {
		this.structureName = structureName;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getModifyUserName() {
		return modifyUserName;
	}

	public void setModifyUserName(String modifyUserName) {
		this.modifyUserName = modifyUserName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getProtection() {
		return protection;
	}

	public void setProtection(int protection) {
		this.protection = protection;
	}

	public int getStructureId() {
		return structureId;
	}

	public void setStructureId(int structureId) {
		this.structureId = structureId;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this structure.
	 */
	public LinkedList<DbFieldData> getDbFieldDataList() {
		return dbFieldDataList;
	}

	public void setDbFieldDataList(LinkedList<DbFieldData> fieldDataList) {
		this.dbFieldDataList = fieldDataList;
	}

	/**
	 * @return the fieldDataList
	 */
	public LinkedList<FieldData> getFieldDataList() {
		return fieldDataList;
	}

	/**
	 * @param fieldDataList the fieldDataList to set
	 */
	public void setFieldDataList(LinkedList<FieldData> fieldDataList) {
		this.fieldDataList = fieldDataList;
	}

	public boolean isHaveCheckedScaling() {
		return haveCheckedScaling;
	}

	public void setHaveCheckedScaling(boolean haveCheckedScaling) {
		this.haveCheckedScaling = haveCheckedScaling;
	}

	public boolean isHaveCheckedSetting() {
		return haveCheckedSetting;
	}

	public void setHaveCheckedSetting(boolean haveCheckedSetting) {
		this.haveCheckedSetting = haveCheckedSetting;
	}

	public boolean isSettingOk() {
		return settingOk;
	}

	public void setSettingOk(boolean settingOk) {
		this.settingOk = settingOk;
	}

	public StructDirData getStructDirDataForSetting() {
		return structDirDataForSetting;
	}

	/**
	 * Joins the directory, structure and class tables for this class and structure name, each
	 * quoted through DbServer.PQLQuote. The rows are appended to the existing lists, so a second
	 * call would add every field again. For example, atomic lengths 2, 4 and 2 give offsets 0, 2
	 * and 6.
	 */
	public void readFieldData() {
		String queryString = "select field_number, data_type, atomic_length, num_elements, edit_this_field, is_bit_mask, s.description, s.description_length, specific_data_type, value_1, value_2, value_3, value_4, default_value_id, minimum_value_id, maximum_value_id, data_id from hendricks.generic_structures_dir h, hendricks.generic_structures s, hendricks.generic_structures_classes c where h.structure_id = s.structure_id and h.class_id = c.class_id and class_name = "
				+ DbServer.PQLQuote(className)
				+ "  and structure_name = "
				+ DbServer.PQLQuote(structureName) + " order by field_number";

		if (classBugs)
			System.out.println(queryString);

		int offset = 0;

		try {
			DbServer dbServer = DbServer.getDbServer("adbs");
			ResultSet rs = dbServer.executeQuery(queryString);

			while (rs.next()) {
				DbFieldData dbFieldData = new DbFieldData(rs);
				dbFieldDataList.add(dbFieldData);

				if (classBugs) {
					System.out.println("StructDirData, created db: "
							+ dbFieldData.description);
				}

				FieldData fieldData = new FieldData(dbFieldData, offset);
				fieldDataList.add(fieldData);
				// The offset is advanced only after the FieldData is built, so each field starts
				// where the previous one ended.
				offset += dbFieldData.atomicLength;
			}
			rs.close();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		// This still runs when the field query failed, so the structure is registered even with no
		// fields.
		findDevices();
	}

	/**
	 * Registers this instance by name and then maps every matching device/property key to it. The
	 * name is used as a SQL "similar to" pattern, so pattern characters in it act as wildcards.
	 * Only devices with flag bits 6 and 7 (mask 192) clear are selected.
	 */
	public void findDevices() {
		if (diPiToStructDirData == null) {
			diPiToStructDirData = new HashMap<Integer, StructDirData>();
			diPiToDeviceRequest = new HashMap<Integer, DeviceRequest>();
			structureNameToStructDirData = new HashMap<String, StructDirData>();
		}

		structureNameToStructDirData.put(structureName, this);

		String deviceString = "select d.name, d.di, p.pi, pp.atomic_size, '\\x00'::bytea "
				+ " from accdb.device d, accdb.property_structure p, accdb.structure_names n, accdb.property pp where d.di = p.di and (d.flags & 192) = 0 and p.structure_id = n.structure_id and p.di = pp.di and p.pi = pp.pi and n.structure_name similar to "
				+ DbServer.PQLQuote(structureName);

		try {
			DbServer adbServer = DbServer.getDbServer("adbs");
			ResultSet rs = adbServer.executeQuery(deviceString);
			while (rs.next()) {
				String name = rs.getString(1);
				int di = rs.getInt(2);
				int pi = rs.getInt(3);
				int atomicSize = rs.getInt(4);

				if (classBugs) {
					System.out.println(structureName + ", name: " + name
							+ ", di: " + di + ", pi: " + pi + ", atomicSize: "
							+ atomicSize);
				}
				Integer key = (new Integer(di & 0xffffff | pi << 24));
				diPiToStructDirData.put(key, this);

				// A request string is built from the device name, property index and atomic size,
				// and is kept both as an example and in the key map.
				DeviceRequest deviceRequest = new DeviceRequest(
						DeviceRequest.toString(name, pi, true, false, 0,
								atomicSize));
				examples.add(deviceRequest);

				diPiToDeviceRequest.put(key, deviceRequest);
			}
			rs.close();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public String dumpExamples() {
		StringBuffer sb = new StringBuffer();
		if (examples.size() == 0) {
			sb.append("No example devices");
		} else {
			sb.append("Example DeviceRequest strings:");
			Iterator<DeviceRequest> it = examples.iterator();
			while (it.hasNext()) {
				DeviceRequest ex = it.next();
				sb.append("\r\n\t\t" + ex.toString());
			}
		}
		return sb.toString();
	}

	public String dumpFieldData() {
		StringBuffer sb = new StringBuffer();
		DbFieldData fd;
		Iterator<DbFieldData> it = dbFieldDataList.iterator();
		while (it.hasNext()) {
			fd = it.next();
			sb.append("\r\n\t\t" + fd);
		}
		return sb.toString();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("StructDirData [classId=" + classId + ", description="
				+ description + ", modifyUserName=" + modifyUserName
				+ ", protection=" + protection + ", structureId="
				+ structureId + ", structureName=" + structureName
				+ ", userName=" + userName + "]");
		Iterator<FieldData> it = fieldDataList.iterator();
		FieldData fd;
		while (it.hasNext()) {
			fd = it.next();
			sb.append("\r\n\t\t" + fd);
		}
		return sb.toString();
	}

	/**
	 * With dodef true, each line shows a field's default value. With false, it shows the current
	 * decoded value and appends the full toString dump.
	 */
	public String fieldDataReport(boolean dodef) {
		StringBuffer sb = new StringBuffer();
		Iterator<FieldData> it = fieldDataList.iterator();
		while (it.hasNext()) {
			FieldData fd = it.next();
			sb.append("\r\n\t");

			if (dodef)
				sb.append("default, ");
			sb.append(fd.getDescription() + ": ");

			if (dodef)
				sb.append(fd.getDefaultData().toTerseString());
			else
				sb.append(fd.getDataTypeData().toTerseString());
		}
		if (!dodef) {
			sb.append("\r\n\r\n" + this);
		}
		return sb.toString();
	}

	/**
	 * A reading with a nonzero status skips decoding and goes straight to the callback. A decode
	 * failure returns early, so no callback is made for that reading.
	 */
	public void RawDataUpdate(WhatDaq whatDaq, int referenceDeviceIndex,
			int status, int offset, byte[] data, Date nominalTimeStamp,
			CollectionContext collectionContext, boolean lastReading) {
		if (!haveCheckedScaling) {
			haveCheckedScaling = true;
			// Throws ClassCastException if the scaling is not a ReadSetScaling, before any field
			// is decoded.
			ReadSetScaling sc = (ReadSetScaling) whatDaq.getScaling();
			int primary = sc.getPrimaryIndex();
			if (primary == 24 || primary == 26 || primary == 28
					|| primary == 52) {
				this.messyTransformIndex = primary;
			}
		}

		String messageSuffix = null;
		if (status == 0) {
			AcnetMessage message = new AcnetMessage(data, data.length);
			message.setGetIndex(offset);
			// Every field decodes from the same message in list order, starting at the reading's
			// offset.
			Iterator<FieldData> it = fieldDataList.iterator();

			try {
				while (it.hasNext()) {
					FieldData fd = it.next();
					fd.putDataTypeData(fd.getDataType(), message,
							messyTransformIndex);
				}
				lastException = null;
			} catch (AcnetException e) {
				// The failure is kept with a trimmed stack trace. A later successful decode resets
				// it to null.
				lastException = e.toString() + "\r\n" + stackTrace();
				System.out.println(lastException);
				return;
			}

			if (userCallback == null) {
				System.out.println("StructDirData, RawDataUpdate"
						+ fieldDataReport(true));
				System.out.println("");
				System.out.println("StructDirData, RawDataUpdate"
						+ fieldDataReport(false));
			}

			// Runs on every good reading until one check leaves settingOk true.
			if (!haveCheckedSetting || !settingOk) {
				try {
					haveCheckedSetting = true;
					AcnetMessage sm = new AcnetMessage(0x2102);
					try {
						it = fieldDataList.iterator();
						while (it.hasNext()) {
							FieldData fd = it.next();
							fd.setDataTypeData(fd.getDataType(), sm,
									messyTransformIndex);
						}
					} catch (AcnetException ace) {
						ace.printStackTrace();
						throw ace;
					}

					int size = sm.getPutIndex();

					// Rewinds both messages so that the comparison lines up the reading's first
					// byte with the encoding's first byte.
					message.setGetIndex(offset);
					sm.setGetIndex(0);

					if (classBugs) {
						System.out
								.println("StructDirData, check setting, length: "
										+ size);
					}
					// Starts true and is cleared at the first differing byte. For example, with
					// size 6 the code compares raw bytes offset to offset+5 against encoded bytes
					// 0 to 5.
					settingOk = true;
					for (int i = 0; i < size; i++) {
						if (message.getNextByte() != sm.getNextByte()) {
							System.out
									.println("FieldData, rawDataUpdate, cannot build matching setting");
							System.out.println("input, offset: " + offset
									+ "\r\n\t" + message);
							System.out.println("output:\r\n\t" + sm);
							settingOk = false;
							break;
						}
					}

					// The clone is made after decoding and whether or not the bytes matched, so it
					// carries the fields as just read.
					structDirDataForSetting = (StructDirData) this.clone();
					structDirDataForSetting.isAppropriateForSetting = true;
				} catch (Exception e) {
					System.out
							.println("StructDirData, cannot build matching setting, "
									+ e);
					e.printStackTrace();
				}
			}
		}

		if (userCallback != null)
			userCallback.structCallback(userDataItem, this, status, messageSuffix,
					nominalTimeStamp);
	}

	/**
	 * Encodes every field, in list order, into a fresh message. Any encoding failure is rethrown
	 * as an UnscaleFail AcnetException.
	 */
	public AcnetMessage getSettingMessage() throws AcnetException {
		if (!isAppropriateForSetting)
			throw new AcnetException("Not appropriateForSetting");

		AcnetMessage acnetMessage = new AcnetMessage(0x2102);
		FieldData fd = null;
		Iterator<FieldData> it = fieldDataList.iterator();
		try {
			while (it.hasNext()) {
				fd = it.next();
				fd.setDataTypeData(fd.getDataType(), acnetMessage, messyTransformIndex);
			}
		} catch (AcnetException e) {
			e.printStackTrace();
			throw new AcnetException("UnscaleFail, " + e.toString(), e);
		}

		// Copies the buffer with the put index as its length, so the result holds only the bytes
		// written.
		return new AcnetMessage(acnetMessage.getMessage(),
				acnetMessage.getPutIndex());
	}

	/**
	 * Skips this method, RawDataUpdate and its caller, then starts at the first frame whose class
	 * name contains gov.velvetro.controls. Every later frame is kept regardless of package.
	 */
	private String stackTrace() {
		if (classBugs)
			System.out.println("StructDirData, stackTrace");
		StringBuilder buf = new StringBuilder();
		StackTraceElement[] st = new Throwable().getStackTrace();
		boolean started = false;
		int depth = 3;
		for (int i = depth; i < st.length; i++) {
			if (st[i].getClassName().indexOf("gov.velvetro.controls") != -1) {
				started = true;
			}
			if (started) {
				buf.append(st[i].toString() + "\r\n\t");
			}
		}
		return (buf.toString());
	}

	/**
	 * Lists each registered structure sorted by name, using a TreeMap copy, together with its
	 * example device requests.
	 */
	public static String dumpPools(boolean entries, boolean details,
			boolean stats, boolean excepts, boolean excepst, boolean readiness,
			boolean update, boolean misc) {
		if (diPiToStructDirData == null)
			StructClassData.populate();

		String cr = "\r\n";
		StringBuffer sb = new StringBuffer();
		sb.append("StructDirData[entries][details][stats]:");

		if (structureNameToStructDirData != null) {
			StructDirData sdd;
			TreeMap<String, StructDirData> tm = new TreeMap<String, StructDirData>(
					structureNameToStructDirData);
			Iterator<StructDirData> it = tm.values().iterator();

			while (it.hasNext()) {
				sdd = it.next();
				sb.append("\r\nclass: " + sdd.className + ", structure: "
						+ sdd.structureName);
				sb.append("\r\n" + sdd.dumpExamples());
			}
		}

		sb.append(cr);
		return sb.toString();
	}

	public static String reportStatistics() {
		// The counter is incremented first, so the report always includes this call in its count.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		String cr = "\r\n";
		sb.append(cr + "StructDirData:");
		if (numConstructor != 0)
			sb.append(cr + "\tnumConstructor: " + numConstructor);
		if (lastClearedStatistics != null)
			sb.append(cr + "\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append(cr + "\tnumReportStatistics: " + numReportStatistics);
		sb.append(cr);
		return sb.toString();
	}

	/**
	 * Only numConstructor is reset; numReportStatistics keeps counting across clears.
	 */
	public static void clearStatistics() {
		// reset statistical counters here
		lastClearedStatistics = new Date();
		numConstructor = 0;
	}

	public static void setClassBugs(boolean classBugs) {
		StructDirData.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

}
