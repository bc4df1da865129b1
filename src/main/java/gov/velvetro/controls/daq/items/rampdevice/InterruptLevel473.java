package gov.velvetro.controls.daq.items.rampdevice;

import java.io.Serializable;

/**
 * Single-table counterpart of InterruptLevel for RampDevice473: it keeps only the ft map, scale
 * factor and table, plus an offset index.
 */
public class InterruptLevel473 implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private RampDevice473 device;

	private int level;

	private int[] clockEvents = new int[8];

	private int fMap;

	private int fScaleFactor;

	private int fOffsetIndex;

	private int[][] fTable;

	/**
	 * constructor for InterruptLevel473
	 * 
	 * @param device
	 * @param level
	 */
	public InterruptLevel473(RampDevice473 device, int level) {
		super();
		this.device = device;
		this.level = level;
	}

	/**
	 * copy the settings of this level from the ramp device
	 */
	public void update() {
		// The map is read before the table, because the table is looked up by map number.
		fMap = device.getFtMap(level);
		fScaleFactor = device.getFtScaleFactor(level);
		fTable = device.getFtTable(fMap);
		fOffsetIndex = device.getOffsetIndex(level);
		for (int i = 0; i < 8; i++) {
			clockEvents[i] = device.getClockEvent(level, i);
		}
	}

	public RampDevice473 getRampDevice() {
		return device;
	}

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
	 * getFtScaleFactor -
	 * 
	 * @return int
	 */
	public int getFtScaleFactor() {
		return fScaleFactor;
	}

	/**
	 * getOffsetIndex -
	 * 
	 * @return int
	 */
	public int getOffsetIndex() {
		return fOffsetIndex;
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
	 * Only kind 0 is valid here; 1 and 2 return null, unlike in InterruptLevel.
	 */
	public int[][] getTable(int kind) {
		// only have ft table
		switch (kind) {
		case 0:
			return getFtTable();
		default:
			return (int[][]) null;
		}
	}

	public static void pln(String str) {
		System.out.println(str);
	}
}
