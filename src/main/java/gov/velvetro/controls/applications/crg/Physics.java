/*
 * Represents one named physics quantity of a group, with one data object per ramp. createRampData
 * builds a PhysicsRampData for each ramp id and stores it both in a list (creation order) and in a
 * table keyed by ramp id. fillData then finds the entry for an SQL record's ramp id and appends
 * that record's slot values, so createRampData must run first. getRampData lets other code read
 * and shift the values.
 */
package gov.velvetro.controls.applications.crg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class Physics implements CrgConstants {
	public static boolean debug      = false;

	//  Variables common to all physics quantities
	private int groupId;
	private int id;
	private String name;
	/**
	 * The list and the table hold the same objects. The list keeps insertion order, and the table
	 * gives lookup by ramp id.
	 */
	protected ArrayList<PhysicsRampData> rampDataList = new ArrayList<PhysicsRampData>();
	protected Hashtable<Integer, PhysicsRampData> rampDataTable = new Hashtable<Integer, PhysicsRampData>();

	// ***************************************************************
	// *                      Constructor                            *
	// ***************************************************************
	public Physics(int groupId, int id, String name) {
		if(debug) Util.pln("In Physics constructor...group id = " + groupId + " physics id = " + id + " name = " + name);
		this.groupId = groupId;
		this.id = id;
		this.name = name;
	}
	// ***************************************************************
	// *                      Create ArrayList of Ramps              *
	// ***************************************************************
	protected void createRampData(File parentFile, ArrayList<Integer> rampIdList) {
		if(debug) Util.pln("In Physics.createRampData...");
		Ramp r;
		Integer rampId;
		PhysicsRampData rampData;
		Iterator<Integer> j = rampIdList.iterator();
		while(j.hasNext()) {
			rampId = j.next();
			// Each id in rampIdList must exist in parentFile.rampTable, because the ramp is
			// dereferenced on the next line without a null check.
			r = parentFile.rampTable.get(rampId);
			rampData = new PhysicsRampData(r.rampInfo.id, r.rampInfo.numSlots);
			rampDataList.add(rampData);
			// A duplicate ramp id adds a second list entry, and the table keeps only the later
			// object.
			rampDataTable.put(new Integer(rampData.rampId), rampData);
		}
	}
	// ***************************************************************
	// *            Read data for this physics quantity              *
	// ***************************************************************
	protected void fillData(SQLphysics s) {
		PhysicsRampData prd;
		if(debug) Util.pln("In Physics.fillData...Group ID = " + groupId + " Physics ID = " + id + "\n");
		prd = rampDataTable.get(new Integer(s.rampId));
		// A record for a ramp that createRampData never built is logged and skipped, and no data
		// changes.
		if(prd == null) {
			Util.pln("No PhysicsRampData object for group id = " + s.groupId +
			                    " param id = " + s.paramId + " ramp id = " + s.rampId);
			return;
		}
		// Always copies 64 values from s.slotData, whatever slot count the ramp data holds, and
		// each display value starts at 0. Each call appends, so a second call for the same ramp
		// leaves list positions 0 to 63 at the first set of values.
		for(int j=0 ; j<64 ; j++) {
			prd.addSlotData(s.rampId, j, s.slotData[j], 0.);
		}
	}
	// ***************************************************************
	// *                          Return Name                        *
	// ***************************************************************
	public String getName() {
		return name;
	}
	// ***************************************************************
	// *                   Return Physics Id                         *
	// ***************************************************************
	public int getId() {
		return id;
	}
	// ***************************************************************
	// *                   Return Physics Ramp data for this ramp    *
	// ***************************************************************
	public PhysicsRampData getRampData(int rampId) {
		// Returns null for an unknown ramp id. LowBetaGroup.buildOffsets checks for that and
		// stops.
		return rampDataTable.get(new Integer(rampId));
	}
}
