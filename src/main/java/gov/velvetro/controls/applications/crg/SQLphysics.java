/*
 * Holds one row of physics slot data: a file number, a packed index whose group, parameter and
 * ramp ids are unpacked through Util, and 64 slot values.
 */
package gov.velvetro.controls.applications.crg;

import gov.velvetro.controls.db.CachedResultSet;

public class SQLphysics implements CrgConstants {
	
	public static final String selectString = "CRG_FILE_NUMBER" + ", "
				+ "CRG_INDEX" + ", ";
	public static final int nFields = 2;
	public static boolean debug = false;
	
	protected int fileNumber;
	protected int index;
	
	protected int groupId;
	protected int paramId;
	protected int rampId;
	
	protected double[] slotData = new double[64];

	private static Exception collectionException;

	public SQLphysics() {}
	
	public void fill(CachedResultSet rset) {
		// Columns are read by position: file number, then index, then the 64 slot values from
		// column 3 to column 66.
		int c = 1;
		fileNumber = rset.getInt(c++);
		index = rset.getInt(c++);
		groupId = Util.unpackGroupId(index);
		paramId = Util.unpackParamId(index);
		rampId = Util.unpackRampId(index);
		for (int j=0; j<64; j++) {
			slotData[j] = rset.getDouble(c++);
		}
		if (debug) Util.pln (toString());
	}
	
	public static void fillData(SQLphysics p) {
		Util.unpackRampId(p.index);
	}
	
	/**
	 * The parameter type is SQLphysics, so this overloads Object.equals. It compares the index
	 * first, then checks all 64 slots without stopping early, so debug output can name each slot
	 * that differs.
	 */
	public boolean equals(SQLphysics that) {
		boolean equivalent = true;
		if (this.index != that.index) {
			Util.pln ("SQLphysics compare - indices don't match");
			return false;
		} 
		for (int j=0; j<64; j++) {
			if ( this.slotData[j] != that.slotData[j]) { 
				equivalent = false;
				if (debug) Util.pln ("SQLphysics compare - difference in slot " + j);
			}
		}
		return equivalent;
	}
	
	public String toString() {
		String reply = "";
		
		reply += "\n File Number = " + fileNumber;
		reply += "\n Index = " + index
			+ " = Group " + groupId + " Param " + paramId
			+ " Ramp " + rampId;
		return  reply;
	}

}
