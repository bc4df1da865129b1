package gov.velvetro.controls.daq.items.rampdevice;

import java.io.Serializable;

/**
 * Snapshot of one interrupt level of a RampDevice. All fields stay zero or null until update() is
 * called.
 */
public class InterruptLevel implements Serializable {

	private static final long serialVersionUID = 1L;

	private RampDevice device;

	private int level;

	/**
	 * Eight clock events per level, filled by update(). getClockEvent accepts indexes 0 to 7 only.
	 */
	private int[] clockEvents = new int[8];

	private int fMap;

	private int gMap;

	private int hMap;

	private int fMdatMultiplier;

	private int gMdatMultiplier;

	private int hMdatMultiplier;

	private int fScaleFactor;

	private int gScaleFactor;

	private int hScaleFactor;

	private int[][] fTable;

	private int[][] gTable;

	private int[][] hTable;

	/**
	 * constructor for InterruptLevel
	 * 
	 * @param device
	 * @param level
	 */
	public InterruptLevel(RampDevice device, int level) {
		super();
		this.device = device;
		this.level = level;
	}

	/**
	 * copy the settings of this level from the ramp device
	 */
	public void update() {
		// Maps must be read first, because the table reads below are selected by map value, not by
		// level.
		fMap = device.getFtMap(level);
		gMap = device.getGiMap(level);
		hMap = device.getHiMap(level);

		fMdatMultiplier = device.getFtMdatMultiplier(level);
		gMdatMultiplier = device.getGiMdatMultiplier(level);
		hMdatMultiplier = device.getHiMdatMultiplier(level);

		fScaleFactor = device.getFtScaleFactor(level);
		gScaleFactor = device.getGiScaleFactor(level);
		hScaleFactor = device.getHiScaleFactor(level);

		// Tables are looked up by map number, so levels that share a map get the same table data.
		fTable = device.getFtTable(fMap);
		gTable = device.getGiTable(gMap);
		hTable = device.getHiTable(hMap);
		for (int i = 0; i < 8; i++) {
			clockEvents[i] = device.getClockEvent(level, i);
		}
	}

	public RampDevice getRampDevice() {
		return device;
	}

	/**
	 * Returns the internal array, so changes made by the caller alter this snapshot.
	 */
	public int[] getClockEvents() {
		return clockEvents;
	}

	/**
	 * getClockEvent -
	 * 
	 * @param i
	 * @return int
	 */
	public int getClockEvent(int i) {
		return clockEvents[i];
	}

	/**
	 * getFtMap -
	 * 
	 * @return int
	 */
	public int getFtMap() {
		return fMap;
	}

	/**
	 * getGiMap -
	 * 
	 * @return int
	 */
	public int getGiMap() {
		return gMap;
	}

	/**
	 * getHiMap -
	 * 
	 * @return int
	 */
	public int getHiMap() {
		return hMap;
	}

	/**
	 * getFtScaleFactor -
	 * 
	 * @return int
	 */
	public int getFtScaleFactor() {
		return fScaleFactor;
	}

	/**
	 * getGiScaleFactor -
	 * 
	 * @return int
	 */
	public int getGiScaleFactor() {
		return gScaleFactor;
	}

	/**
	 * getHiScaleFactor -
	 * 
	 * @return int
	 */
	public int getHiScaleFactor() {
		return hScaleFactor;
	}

	/**
	 * getFtMdatMultiplier -
	 * 
	 * @return int
	 */
	public int getFtMdatMultiplier() {
		return fMdatMultiplier;
	}

	/**
	 * getGiMdatMultiplier -
	 * 
	 * @return int
	 */
	public int getGiMdatMultiplier() {
		return gMdatMultiplier;
	}

	/**
	 * getHiMdatMultiplier -
	 * 
	 * @return int
	 */
	public int getHiMdatMultiplier() {
		return hMdatMultiplier;
	}

	/**
	 * getFtTable -
	 * 
	 * @return int[][]
	 */
	public int[][] getFtTable() {
		return fTable;
	}

	/**
	 * getGiTable -
	 * 
	 * @return int[][]
	 */
	public int[][] getGiTable() {
		return gTable;
	}

	/**
	 * getHiTable -
	 * 
	 * @return int[][]
	 */
	public int[][] getHiTable() {
		return hTable;
	}

	/**
	 * Any kind other than 0, 1 or 2 returns null, so callers must check the result.
	 */
	public int[][] getTable(int kind) {
		// 0 ft
		// 1 gi
		// 2 hi
		switch (kind) {
		case 0:
			return getFtTable();
		case 1:
			return getGiTable();
		case 2:
			return getHiTable();
		default:
			return (int[][]) null;
		}
	}

	public static void pln(String str) {
		System.out.println(str);
	}
}
