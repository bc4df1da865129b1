/*
 * Display type for the standard control kinds, where type indexes both CONTROL_NAMES and MAP and
 * chooses which model columns are visible.
 */
package gov.velvetro.controls.applications.jpp.swing;

import java.util.Arrays;
import java.util.List;

public class StandardDisplayType extends DisplayType {

	public static final List<String>CONTROL_NAMES = Arrays.asList(new String[] {
			"DASet", "Nominal", "DINodeFreq", "MinMax", "Timer", "Digital"
	});

	// visible model columns per display type, sorted for binary search
	private static final int[][] MAP = new int[][] {
		// DASet
		new int[] { 0, 1, 3, 7, 8, 15, 16, 17, 18 },
		// Nominal
		new int[] { 0, 1, 3, 11, 12, 15, 16, 17, 18 },
		// DINodeFreq
		new int[] { 0, 1, 3, 4, 5, 6 },
		// MinMax
		new int[] { 0, 1, 3, 13, 14, 15, 16, 17, 18 },
		// Timer
		new int[] { 0, 1, 3, 8, 9, 17 },
		// Digital
		new int[] { 0, 1, 3, 10, 15, 16, 17, 18 },
	};

	private int type;

	public StandardDisplayType(int type) {
		super();
		if (type < 0 && type >= MAP.length) throw new IllegalArgumentException();
		this.type = type;
	}
	@Override
	public boolean isColumnVisible(int index) {
		// Binary search in the type's sorted row; for example, Timer (type 4) shows column 9 but
		// not column 10.
		return Arrays.binarySearch(MAP[type], index) >= 0;
	}
	@Override
	public int getType() {
		return type;
	}
	/**
	 * Two instances are equal when their type indices match.
	 */
	public boolean equals(Object another) {
		if (another == null || !(another instanceof StandardDisplayType)) return false;
		return ((StandardDisplayType)another).getType() == type;
	}
}
