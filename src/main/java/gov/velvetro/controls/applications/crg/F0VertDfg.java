/*
 * Builds a group of twenty physics quantities with ids 1 to 20. initGroup appends each one to
 * physicsList in id order, then indexes every list entry by its id in physicsTable. Only entries
 * already in the list reach the table, so any quantity added later must come before the loop.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class F0VertDfg extends Group {
	/**
	 * Ids are consecutive from 1 to 20 and each is unique. Each is used both as the Physics id and
	 * as its physicsTable key.
	 */
	public static final int T_VE43 = 1, T_VE45 = 2, T_VE47 = 3, T_VE49 = 4, 
		T_VF11 = 5, T_VF12 = 6, T_VF14 = 7, T_VF16 = 8, T_VF18 = 9, T_VF21 = 10,
		T_VPE45 = 11, T_VPE47 = 12, T_VPE49 = 13, INJ_VPOS = 14, INJ_VANG = 15, T_VPF11 = 16,
		T_VPF12 = 17, T_VPF14 = 18, T_VPF16 = 19, T_VPF18 = 20;
	
	/**
	 * This value is returned by getNumCalcParams and is unrelated to the count of physics ids.
	 */
	protected final int NUM_CH_CALC_PARAMS = 32;
	
	public F0VertDfg(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		// This assignment runs after the base constructor, so false is the final value for this
		// group.
		hasCopyFtoG = false;
	}
	
	protected void initGroup() {
		Util.pln("In F0VertDfg.initGroup...");
		Physics p;
		
		physicsList.add(p = new Physics(id, T_VE43, "T:VE43"));
		physicsList.add(p = new Physics(id, T_VE45, "T:VE45"));
		physicsList.add(p = new Physics(id, T_VE47, "T:VE47"));
		physicsList.add(p = new Physics(id, T_VE49, "T:VE49"));
		physicsList.add(p = new Physics(id, T_VF11, "T:VF11"));
		physicsList.add(p = new Physics(id, T_VF12, "T:VF12"));
		physicsList.add(p = new Physics(id, T_VF14, "T:VF14"));
		physicsList.add(p = new Physics(id, T_VF16, "T:VF16"));
		physicsList.add(p = new Physics(id, T_VF18, "T:VF18"));
		physicsList.add(p = new Physics(id, T_VF21, "T:VF21"));
		physicsList.add(p = new Physics(id, T_VPE45, "T:VPE45"));
		physicsList.add(p = new Physics(id, T_VPE47, "T:VPE47"));
		physicsList.add(p = new Physics(id, T_VPE49, "T:VPE49"));
		physicsList.add(p = new Physics(id, INJ_VPOS, "INJ VPOS"));
		physicsList.add(p = new Physics(id, INJ_VANG, "INJ VANG"));		
		physicsList.add(p = new Physics(id, T_VPF11, "T:VPF11"));
		physicsList.add(p = new Physics(id, T_VPF12, "T:VPF12"));
		physicsList.add(p = new Physics(id, T_VPF14, "T:VPF14"));
		physicsList.add(p = new Physics(id, T_VPF16, "T:VPF16"));
		physicsList.add(p = new Physics(id, T_VPF18, "T:VPF18"));
			
		// create hash table of all phyics quantities in this group keyed by the physics identifier
		Iterator<Physics> j = physicsList.iterator();
		// The loop keys each Physics by its boxed id, so entries become findable by the same
		// integer constants declared above.
		while (j.hasNext()) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}		
	}	

	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}
}
