/*
 * Loads structure classes and their directory rows from the adbs database into two static pools,
 * one keyed by class name and one by class id. populate reads the classes table and builds a class
 * from each accepted row, and that constructor in turn queries the class's directory rows into
 * structDirDataList. The lookups call populate lazily while the name pool is null, and a failed
 * load sets both pools back to null so the next lookup tries again. Static counters and a debug
 * flag feed reportStatistics and the constructor traces.
 */
package gov.velvetro.controls.daq.items.structures;

import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public class StructClassData implements DbServer.Constants, Serializable {

	private static final long serialVersionUID = 1L;

	private static transient boolean classBugs = false;
	private static transient int numConstructor = 0;
	private static transient Date lastClearedStatistics = null;
	private static transient int numReportStatistics = 0;

	// related pools
	private static transient HashMap<String, StructClassData> allStructClassByName = null;
	/**
	 * Both pools hold the same instances and stay null until populate succeeds.
	 */
	private static transient HashMap<Integer, StructClassData> allStructClassById = null;

	// columns from hendricks.generic_structures_classes
	private String className;
	private String description;
	private String modifyUserName;
	private String userName;
	private int protection;
	private int classId;

	// rows from hendricks.generic_structures_dir belonging to this class
	private LinkedList<StructDirData> structDirDataList;

	/**
	 * Starts with an empty directory list and, unlike the ResultSet constructor, does not query
	 * the database for directory rows.
	 */
	public StructClassData(final String className, final String description, final String modifyUserName,
			final String userName, final int protection, final int classId) {
		structDirDataList = new LinkedList<>();
		this.className = className;
		this.description = description;
		this.modifyUserName = modifyUserName;
		this.userName = userName;
		this.protection = protection;
		this.classId = classId;
		numConstructor++;
		if (classBugs)
			System.out.println("constructor, " + this);
	}

	/**
	 * Reads columns 1 and 4 to 7, matching the select order in populate; column 3,
	 * description_length, is skipped. If a read throws, for example trim on a null name, the error
	 * is printed, later fields stay unset and numConstructor is not incremented.
	 */
	public StructClassData(final ResultSet uvrs) {
		structDirDataList = new LinkedList<>();
		try {
			className = uvrs.getString(1).trim();
			description = uvrs.getString(2);
			modifyUserName = uvrs.getString(4).trim();
			userName = uvrs.getString(5).trim();
			protection = uvrs.getInt(6);
			classId = uvrs.getInt(7);
			numConstructor++;
			if (classBugs)
				System.out.println("constructor, " + this);
			// Must run after className is set, because the directory query filters on it.
			readStructureNamesByClass();
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public LinkedList<StructDirData> getStructDirDataList() {
		return structDirDataList;
	}

	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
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
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}

	/**
	 * Appends one StructDirData per row whose class name matches className under SQL SIMILAR TO,
	 * so pattern characters in the name act as wildcards. Errors are printed, and any rows read
	 * before the error stay in the list.
	 */
	private void readStructureNamesByClass() {
		final String query = "select "
				+ "structure_name, "
				+ "d.class_id, "
				+ "d.description, "
				+ "d.description_length, "
				+ "d.modify_user_name, "
				+ "d.user_name, "
				+ "d.protection, "
				+ "structure_id"

				+ " from hendricks.generic_structures_dir d, hendricks.generic_structures_classes c"
				+ " where d.class_id = c.class_id"
				+ " and class_name similar to  " + DbServer.PQLQuote(className);
		try {
			final ResultSet rs = DbServer.getDbServer("adbs").executeQuery(query);
			while (rs.next()) {
				StructDirData sdd = new StructDirData(rs, className);
				structDirDataList.add(sdd);
			}
			rs.close();
		}
		catch (final Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	public void readStructureInfo() {

	}

	/**
	 * Enum and bitmask data are populated first; then both pools are replaced with fresh maps, so
	 * calling this again discards the classes loaded before.
	 */
	public static void populate() {
		DbEnumData.populate();
		DbBitMaskData.populate();
		allStructClassByName = new HashMap<>();
		allStructClassById = new HashMap<>();
		final String query = "select class_name, description, description_length, modify_user_name, user_name,protection, class_id"
			+ " from hendricks.generic_structures_classes";
		try {
			final ResultSet rs = DbServer.getDbServer("adbs").executeQuery(query);
			while (rs.next()) {
				String className = rs.getString(1).trim();
				// only the "Devices" class is loaded
				if(! className.equals("Devices")) continue;
				StructClassData scd = new StructClassData(rs);
				allStructClassByName.put(scd.className, scd);
				// A later row with the same name or id replaces the earlier entry in that pool.
				allStructClassById.put(scd.classId, scd);
			}
			rs.close();
		}
		catch (final Exception e) {
			System.out.println(e);
			e.printStackTrace();
			allStructClassByName = null;
			allStructClassById = null;
		}
	}

	/**
	 * Returns null when loading fails or the name is absent; because populate keeps only the
	 * Devices class, any other name gives null.
	 */
	public static StructClassData getByClassName(final String className) {
		if(allStructClassByName == null) populate();
		StructClassData scd = null;
		if(allStructClassByName == null) return scd;
		scd = allStructClassByName.get(className);
		return scd;
	}

	/**
	 * Scans the class's directory list in order and returns the first entry whose structure name
	 * equals structureName. It returns null if loading failed, the class is unknown or no entry
	 * matches.
	 */
	public static StructDirData getByClassNameAndStructureName(final String className, final String structureName) {
		if(allStructClassByName == null) populate();
		StructDirData sdd = null;
		if(allStructClassByName == null) return sdd;
		StructClassData scd = allStructClassByName.get(className);
		if(scd == null) return sdd;
		for (final Iterator iterator = scd.structDirDataList.iterator(); iterator.hasNext();) {
			sdd = (StructDirData) iterator.next();
			if(sdd.getStructureName().equals(structureName)) return sdd;
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("StructClassData [classId=" + classId + ", className=" + className + ", description="
				+ description + ", modifyUserName=" + modifyUserName
				+ ", userName=" + userName + ", protection=" + protection + "]");
		for (final Iterator iterator = structDirDataList.iterator(); iterator.hasNext();) {
			StructDirData sdd = (StructDirData) iterator.next();
			sb.append("\r\n\t"+sdd);
		}
		return sb.toString();
	}

	/**
	 * This call is counted before the text is built, so the reported numReportStatistics includes
	 * it; zero counters and an unset clear date are left out.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nStructClassData:");
		if (numConstructor != 0)
			sb.append("\r\n\tnumConstructor: " + numConstructor);
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets only numConstructor and stamps the time; numReportStatistics keeps counting.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numConstructor = 0;
	}

	/**
	 * Lists classes in TreeMap order, by name when sortByName is set and by id otherwise; with
	 * details, each directory entry adds its examples and field data. When the pools are not
	 * loaded, only the header and a line break are returned.
	 */
	public static String dumpPools(final boolean names, final boolean ids, final boolean bugs, final boolean stats,
			final boolean sortByName, final boolean pools, final boolean entries, final boolean details) {
		StringBuffer sb = new StringBuffer();
		sb.append("StructClassData[entries[Name:Id][details][stats]:");
		Iterator<StructClassData> iter = null;
		if (allStructClassByName != null) {
			if (sortByName)
				iter = new TreeMap<>(allStructClassByName).values().iterator();
			else
				iter = new TreeMap<>(allStructClassById).values().iterator();
			StructClassData scd = null;
			for (; iter.hasNext();) {
				scd = iter.next();
				sb.append("\r\n" + scd.toString());
				if(details) {
					StructDirData sdd;
					for (Iterator<StructDirData> iterator0 = scd.structDirDataList.iterator(); iterator0.hasNext();) {
						sdd = iterator0.next();
						sb.append("\r\n\t" + sdd.dumpExamples());
						sb.append("\r\n\t" + sdd+sdd.dumpFieldData());
					}
				}
			}
		}
		sb.append("\r\n");
		return sb.toString();
	}

	public static void setClassBugs(boolean classBugs) {
		StructClassData.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

}
