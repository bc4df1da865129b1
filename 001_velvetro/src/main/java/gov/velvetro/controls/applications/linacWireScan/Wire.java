/*
 * Enumerates the wire scanner locations and ties each one, through its ordinal, to a display
 * label, a short label, DAQ device names for each plane and a z position. Every table below is a
 * parallel array whose row is the constant's ordinal, and inside a device row the column is a
 * Plane ordinal, so reordering constants or rows shifts every lookup. Lookups run both ways: from
 * a wire and plane to a device name, giving null where the row has no entry, and from a device
 * name back to its wire by linear search. isSamePlane joins the two by pairing a position device
 * with the intensity device in the same column.
 */
package gov.velvetro.controls.applications.linacWireScan;

public enum Wire {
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
	SADump_400;
	
	/**
	 * Returned by toString through the ordinal, so it needs exactly one entry per constant in
	 * declaration order.
	 */
	String [] labels = {
		"Module 0",
		"Module 1",
		"Module 2",
		"Module 3",
		"Module 4",
		"Module 5",
		"Module 6",
		"Module 7",
		"Up Chopper",
		"Upstrm Q2",
		"400 M Lambertson",	
		"400 M Down QD4",
		"400 M Up Spectometer",
		"400 M SA Dump"
	};
	
	/**
	 * Returned by toCondensedString, indexed the same way as labels.
	 */
	String [] condensedLabels = {
		"M 0",
		"M 1",
		"M 2",
		"M 3",
		"M 4",
		"M 5",
		"M 6",
		"M 7",
		"Chop",
		"UQ2",
		"Lamb",	
		"DQD4",
		"Spec",
		"Dump"
	};
	/**
	 * Rows follow constant order and columns follow Plane ordinal; the last four rows have only
	 * two columns, so a third plane has no intensity device on those wires.
	 */
	public static String [][] daqIntensityDevices = {
		{"L:D03WSX", "L:D03WSY", "L:D03WSU"},
		{"L:D13WSX", "L:D13WSY", "L:D13WSU"},
		{"L:D23WSX", "L:D23WSY", "L:D23WSU"},
		{"L:D33WSX", "L:D33WSY", "L:D33WSU"},
		{"L:D43WSX", "L:D43WSY", "L:D43WSU"},
		{"L:D53WSX", "L:D53WSY", "L:D53WSU"},
		{"L:D63WSX", "L:D63WSY", "L:D63WSU"},
		{"L:D73WSX", "L:D73WSY", "L:D73WSU"},
		{"L:D81WSX", "L:D81WSY", "L:D81WSU"},
		{"L:D83WSX", "L:D83WSY", "L:D83WSU"},
		{"L:DE1WSX", "L:DE1WSY"},
		{"L:DE3WSX", "L:DE3WSY"},
		{"L:DE4WSX", "L:DE4WSY"},
		{"L:W4H", "L:W4V"},
		};
	/**
	 * The Up_Chop and Up_Q2 rows hold a single name, so getPositionDevice returns null for any
	 * plane past the first on those wires.
	 */
	static public String [][] daqPositionDevices = {
		{"L:D03WPX", "L:D03WPY", "L:D03WPU"},
		{"L:D13WPX", "L:D13WPY", "L:D13WPU"},
		{"L:D23WPX", "L:D23WPY", "L:D23WPU"},
		{"L:D33WPX", "L:D33WPY", "L:D33WPU"},
		{"L:D43WPX", "L:D43WPY", "L:D43WPU"},
		{"L:D53WPX", "L:D53WPY", "L:D53WPU"},
		{"L:D63WPX", "L:D63WPY", "L:D63WPU"},
		{"L:D73WPX", "L:D73WPY", "L:D73WPU"},
		{"L:D81WPX"},
		{"L:D83WPX"},
		{"L:DE1WPX", "L:DE1WPY"},
		{"L:DE3WPX", "L:DE3WPY"},
		{"L:DE4WPX", "L:DE4WPY"},
		{"L:W4HPOS", "L:W4VPOS"}
		};
	
	static String[][] daqStepsRemainingDevices = {
		{"L:D03WXC", "L:D03WYC", "L:D03WUC"},
		{"L:D13WXC", "L:D13WYC", "L:D13WUC"},
		{"L:D23WXC", "L:D23WYC", "L:D23WUC"},
		{"L:D33WXC", "L:D33WYC", "L:D33WUC"},
		{"L:D43WXC", "L:D43WYC", "L:D43WUC"},
		{"L:D53WXC", "L:D53WYC", "L:D53WUC"},
		{"L:D63WXC", "L:D63WYC", "L:D63WUC"},
		{"L:D73WXC", "L:D73WYC", "L:D73WUC"},
		{"L:D81WPC"},
		{"L:D83WPC"},
		{"L:DE1WXC", "L:DE1WYC"},
		{"L:DE3WXC", "L:DE3WYC"},
		{"L:DE4WXC", "L:DE4WYC"},
		{"L:W4HPC", "L:W4VPC"},
		};
	
	/**
	 * Row lengths match daqPositionDevices row by row.
	 */
	static boolean [][] daqPositionsHasBasicStatus = {
			{true, false, false},
			{true, false, false},
			{true, false, false},
			{true, false, false},
			{true, false, false},
			{true, false, false},
			{true, false, false},
			{true, false, false},
			{true},
			{true},
			{true, true},
			{true, true},
			{true, true},
			{true, true}};

	
	/**
	 * Read by getZPosition through the ordinal, one value per constant.
	 */
	static double[] zPosition = {
		81.155017,	// Module 0
		86.943239,	// Module 1
		94.328276,	// Module 2
		102.30278,	// Module 3
		110.86376,	// Module 4
		119.90655,	// Module 5
		129.41616,	// Module 6
		139.26505,	// Module 7
		150.00,	// Up Chopper
		160.00,	// Up Q2
		170.00,	// 400 M Lambertson
		180.00,	// 400 M Down QD4
		190.00,	// 400 M Up Spectometer
		200.00 };	// 400 M SA Dump
	
	/**
	 * Any index outside 0 to 13 yields Module_0 rather than null or an exception; for example,
	 * both getWire(14) and getWire(-1) return Module_0.
	 */
	static Wire getWire (int index) {
		if ((index >= 0) && (index < values().length)) {
			return values()[index];
		}
		return Module_0;
	}


	public static void main(String[] args) {
		
		for (int i=0; i<Wire.values().length; i++) {
			System.out.println(i + " is "+ Wire.getWire(i));
		}
		for (Wire w: Wire.values()) {
			System.out.println(w + " is index " + w.ordinal());
		}

	}

	public static String getIntensityDevice (Wire wire, Plane plane) {
		int i = wire.ordinal();
		int j = plane.ordinal();
		// A plane ordinal past the row length gives null; for example, Lamb_400 with a plane of
		// ordinal 2 finds only two entries.
		if ((j < 0) || (j >= daqIntensityDevices[i].length)) return null;
		if (daqIntensityDevices[i][j] == null) return null;
		if (daqIntensityDevices[i][j].length() <= 0) return null;
		return daqIntensityDevices[i][j];
	}
	public static String getPositionDevice (Wire wire, Plane plane) {
		int i = wire.ordinal();
		int j = plane.ordinal();
		if ((j < 0) || (j >= daqPositionDevices[i].length)) return null;
		if (daqPositionDevices[i][j] == null) return null;
		if (daqPositionDevices[i][j].length() <= 0) return null;
		return daqPositionDevices[i][j];
	}
	public static Wire getWireFromPositionDevice (String name) {
		for (int i = 0; i< daqPositionDevices.length; i++) {
			for (int j = 0; j< daqPositionDevices[i].length; j++) {
				// name must not be null because equals is called on it; the first match in row
				// order wins, and its row index is turned back into a wire.
				if (name.equals(daqPositionDevices[i][j])) {
					return getWire(i);
				}
			}			
		}
		return null;
	}
	public static Wire getWireFromIntensityDevice (String name) {
		for (int i = 0; i< daqIntensityDevices.length; i++) {
			for (int j = 0; j< daqIntensityDevices[i].length; j++) {
				if (name.equals(daqIntensityDevices[i][j])) {
					return getWire(i);
				}
			}			
		}
		return null;
	}
	static public boolean isSamePlane (String position, String intensity) {
		// Only the position name is searched; the intensity name is then compared against a single
		// cell, so the two must share a row and a column.
		Wire wire = getWireFromPositionDevice (position);
		if (wire == null)  {
			return false;
		}
		int index = wire.ordinal();
		int j = -1;
		// Finding the column again recovers the plane; for example, L:D81WPX is column 0 of
		// Up_Chop, so only L:D81WSX returns true.
		for (int k = 0; k< daqPositionDevices[index].length; k++) {
			if (position.equals(daqPositionDevices[index][k])) {
				j = k;
				break;
			}
		}
		if (j<0) return false;
		// Keeps the lookup in range when a position row is longer than its intensity row.
		if (j >= daqIntensityDevices[index].length) return false;
		return intensity.equals(daqIntensityDevices[index][j]);
	}
	public String toString() {
		return labels[ordinal()];
	}
	
	public double getZPosition () {
		return zPosition[ordinal()];
	}
	public String toCondensedString() {
		return condensedLabels[ordinal()];
	}
	
	public Plane getPlane (String name) {
		int i = ordinal();
		
		// Searches only this wire's intensity devices, so a position device name gives null; the
		// matching column is passed to Plane.getPlane.
		for (int j = 0; j< daqIntensityDevices[i].length; j++) {
			if (name.equals(daqIntensityDevices[i][j])) {
				return Plane.getPlane(j);
			}
		}			

		return null;
	}
}
