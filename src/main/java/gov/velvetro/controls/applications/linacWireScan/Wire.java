/*
 * Maps each wire scanner location to its per-plane control-system device names, its display labels
 * and its z position. Every table is indexed first by the wire's ordinal and, for device tables,
 * then by the Plane ordinal. Some rows are shorter than others, so lookups check the plane index
 * against the row length and return null when a plane has no device. Reverse lookups scan the
 * tables to turn a device name back into a wire or plane. Adding or reordering a constant means
 * editing every array in the same order.
 */
package gov.velvetro.controls.applications.linacWireScan;

public enum Wire {

	// ordinals index the device, label and z position arrays below.

	Module_0,

	Module_1,

	Module_2,

	Module_3,

	Module_4,

	Module_5,

	Module_6,

	Module_7,

	Up_Chop,

	Up_Q2,

	Lamb_400,

	DQD4_400,

	USpec_400,

	SADump_400,

	Module_12;

	/**
	 * Returned by toString, so printing a wire shows these long labels rather than the constant
	 * names.
	 */
	String[] labels = { "Module 0", "Module 1", "Module 2", "Module 3", "Module 4", "Module 5", "Module 6", "Module 7",
			"Up Chopper", "Upstrm Q2", "400 M Lambertson", "400 M Down QD4", "400 M Up Spectometer", "400 M SA Dump",
			"Module 12" };

	String[] condensedLabels = { "M 0", "M 1", "M 2", "M 3", "M 4", "M 5", "M 6", "M 7", "Chop", "UQ2", "Lamb",
			"DQD4", "Spec", "Dump", "M12" };

	// Index as [mWire.ordinal()][mPlane.ordinal()] to get intensity device for
	// the specified wire and plane
	public static String daqIntensityDevices[][] = {			
			{ "L:D03WSX", "L:D03WSY", "L:D03WSU" },

			{ "L:D13WSX", "L:D13WSY", "L:D13WSU" },
			
			{ "L:D23WSX", "L:D23WSY", "L:D23WSU" },

			{ "L:D33WSX", "L:D33WSY", "L:D33WSU" },

			{ "L:D43WSX", "L:D43WSY", "L:D43WSU" },

			{ "L:D53WSX", "L:D53WSY", "L:D53WSU" },

			{ "L:D63WSX", "L:D63WSY", "L:D63WSU" },

			{ "L:D73WSX", "L:D73WSY", "L:D73WSU" },
			
			{ "L:D81WSX", "L:D81WSY", "L:D81WSU" },

			{ "L:D83WSX", "L:D83WSY", "L:D83WSU" },

			{ "L:DE1WSX", "L:DE1WSY" },

			{ "L:DE3WSX", "L:DE3WSY" },

			{ "L:DE4WSX", "L:DE4WSY" },

			{ "L:W4H", "L:W4V" },

			{ "L:D12WSX", "L:D12WSY", "L:D12WSU" } };

	// Index as [mWire.ordinal()][mPlane.ordinal()] to get position device for
	// the specified wire and plane
	public static String daqPositionDevices[][] = {
			{ "L:D03WPX", "L:D03WPY", "L:D03WPU" },

			{ "L:D13WPX", "L:D13WPY", "L:D13WPU" }, 
			
			{ "L:D23WPX", "L:D23WPY", "L:D23WPU" },

			{ "L:D33WPX", "L:D33WPY", "L:D33WPU" },

			{ "L:D43WPX", "L:D43WPY", "L:D43WPU" },

			{ "L:D53WPX", "L:D53WPY", "L:D53WPU" },

			{ "L:D63WPX", "L:D63WPY", "L:D63WPU" },

			{ "L:D73WPX", "L:D73WPY", "L:D73WPU" },
			
			{ "L:D81WPX" },

			{ "L:D83WPX" },

			{ "L:DE1WPX", "L:DE1WPY" },

			{ "L:DE3WPX", "L:DE3WPY" },

			{ "L:DE4WPX", "L:DE4WPY" },

			{ "L:W4HPOS", "L:W4VPOS" },

			{ "L:D12WPX", "L:D12WPY", "L:D12WPU" } };

	// Index as [mWire.ordinal()][mPlane.ordinal()] to get total steps remaining
	// device for the specified wire and plane 
	static String daqStepsRemainingDevices[][] = {
			{ "L:D03WXC", "L:D03WYC", "L:D03WUC" },	
			
			{"L:D13WXC", "L:D13WYC", "L:D13WUC"},
			
			{ "L:D23WXC", "L:D23WYC", "L:D23WUC" },

			{"L:D33WXC", "L:D33WYC", "L:D33WUC" },
			
			{"L:D43WXC", "L:D43WYC", "L:D43WUC" },
			
			{"L:D53WXC", "L:D53WYC", "L:D53WUC" },
			
			{"L:D63WXC", "L:D63WYC", "L:D63WUC" },
			
			{"L:D73WXC", "L:D73WYC", "L:D73WUC" },

			{"L:D81WPC" },
			
			{"L:D83WPC" },

			{"L:DE1WXC", "L:DE1WYC" },

			{"L:DE3WXC", "L:DE3WYC" },

			{"L:DE4WXC", "L:DE4WYC" },

			{"L:W4HPC", "L:W4VPC" },

			{"L:D12WXC", "L:D12WYC", "L:D12WUC" }		
			};

	// Index as mWire.ordinal() to see whether the mWire and mPlane has devices
	// which contain basic_status properties as opposed to status
	static boolean[][] daqPositionsHasBasicStatus = { { true, false, false }, { true, false, false },
			{ true, false, false }, { true, false, false }, { true, false, false }, { true, false, false },
			{ true, false, false }, { true, false, false }, { true }, { true }, { true, true }, { true, true },
			{ true, true }, { true, true }, { true, false, false } };

	/**
	 * Out-of-range indexes fall back to Module_0 instead of throwing, so getWire(-1) and
	 * getWire(15) both give Module_0, and a caller cannot tell a bad index from wire 0.
	 */
	static Wire getWire(int index) {
		if (index >= 0 && index < Wire.values().length) {
			return Wire.values()[index];

		} else {
			return Module_0;
		}
	}

	/**
	 * Prints the index-to-wire and wire-to-index mappings so the two can be checked against each
	 * other by eye.
	 */
	public static void main(String[] args) {
		int i = 0;

		for (i = 0; i < Wire.values().length; i++) {
			System.out.println(i + " is " + getWire(i));
		}

		for (Wire wire : Wire.values()) {
			System.out.println(wire + " is index " + wire.ordinal());
		}
	}

	public static String getIntensityDevice(Wire aWire, Plane aPlane) {

		int wireIndex = aWire.ordinal();

		int planeIndex = aPlane.ordinal();

		// Only the plane index is bounds-checked, because rows differ in length; for example,
		// Lamb_400 has two intensity entries, so a plane with ordinal 2 returns null instead of
		// throwing.
		if ((planeIndex >= 0) && (planeIndex < daqIntensityDevices[wireIndex].length)) {

			if (daqIntensityDevices[wireIndex][planeIndex] == null)

				return null;

			// An empty name is treated the same as a missing device.
			if (daqIntensityDevices[wireIndex][planeIndex].length() <= 0)

				return null;

			return daqIntensityDevices[wireIndex][planeIndex];
		}

		return null;
	} // end of Wire:getIntensityDevice

	public static String getPositionDevice(Wire aWire, Plane aPlane) {

		int wireIndex = aWire.ordinal();

		int planeIndex = aPlane.ordinal();

		// Position rows can be shorter than intensity rows; Up_Chop and Up_Q2 have only one entry,
		// so any plane ordinal above 0 yields null for them.
		if ((planeIndex >= 0) && (planeIndex < daqPositionDevices[wireIndex].length)) {

			if (daqPositionDevices[wireIndex][planeIndex] == null)

				return null;

			if (daqPositionDevices[wireIndex][planeIndex].length() <= 0)

				return null;

			return daqPositionDevices[wireIndex][planeIndex];
		}

		return null;
	} // end of Wire:getPositionDevice

	/**
	 * Scans every row and returns the wire of the first row holding the name, or null if none
	 * does; abcDevice must be non-null because equals is called on it.
	 */
	public static Wire getWireFromPositionDevice(String abcDevice) {

		// find the device

		for (int kk = 0; kk < daqPositionDevices.length; kk++) {

			for (int ll = 0; ll < daqPositionDevices[kk].length; ll++) {

				if (abcDevice.equals(daqPositionDevices[kk][ll])) {
					return getWire(kk);
				}
			}
		}

		return null;

	}

	/**
	 * Works like getWireFromPositionDevice, but over the intensity table.
	 */
	public static Wire getWireFromIntensityDevice(String abcDevice) {

		for (int kk = 0; kk < daqIntensityDevices.length; kk++) {

			for (int ll = 0; ll < daqIntensityDevices[kk].length; ll++) {

				if (abcDevice.equals(daqIntensityDevices[kk][ll])) {
					return getWire(kk);
				}
			}
		}

		return null;

	}

	/**
	 * Finds the row and column of the position device, then requires the intensity device at that
	 * same row and column. For example, "L:DE1WPY" sits at row 10, column 1, so it pairs only with
	 * "L:DE1WSY".
	 */
	public static boolean isSamePlane(String abcDevice, String xyzDevice) {

		int idx1;

		int idx2;

		int ii;

		Wire w1 = getWireFromPositionDevice(abcDevice);

		if (w1 == null)

			return false;

		idx1 = w1.ordinal();

		idx2 = -1;

		for (ii = 0; ii < daqPositionDevices[idx1].length; ii++) {
			if (abcDevice.equals(daqPositionDevices[idx1][ii])) {
				idx2 = ii;
				break;

			}
		}

		if (idx2 < 0)

			return false;

		// Guards against a position column with no intensity device at the same column.
		if (idx2 >= daqIntensityDevices[idx1].length)

			return false;

		return xyzDevice.equals(daqIntensityDevices[idx1][idx2]);

	} // end of Wire:isSamePlane

	public String toString() {
		return labels[ordinal()];
	}

	// z position array
	static double zPosition[] = { 81.155017, 86.943239, 94.328276, 102.30278, 110.86376, 119.90655, 129.41616, 139.26505,
			150.0, 160.0, 170.0, 180.0, 190.0, 200.0, 85.004737 };

	/**
	 * Reads the ordinal-indexed zPosition array, so its order must match the constant order.
	 */
	public double getZPosition() {
		return zPosition[ordinal()];
	}

	public String toCondensedString() {
		return condensedLabels[ordinal()];
	}

	/**
	 * Searches only this wire's intensity row and turns the matching column into a Plane through
	 * Plane.getPlane; it returns null if the name is not in the row.
	 */
	public gov.velvetro.controls.applications.linacWireScan.Plane getPlane(String intensityDevice) {

		int row = ordinal();

		for (int ii = 0; ii < daqIntensityDevices[row].length; ii++) {

			if (intensityDevice.equals(daqIntensityDevices[row][ii])) {
				return Plane.getPlane(ii);
			}
		}

		return null;
	}

} // end of Wire
