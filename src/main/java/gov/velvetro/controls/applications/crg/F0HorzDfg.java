/*
 * Builds a group of twenty physics quantities. initGroup creates each one with this group's id, a
 * fixed id from 1 to 20 and a display label, and adds it to physicsList. It then walks the list to
 * index each entry by id in physicsTable, so the list must be complete before that loop runs.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class F0HorzDfg extends Group {
	/**
	 * Ids run 1 to 20 with no gaps or repeats. Each one becomes a physicsTable key, so a repeated
	 * value would make two list entries compete for one key.
	 */
	public static final int T_HE44 = 1, T_HE46 = 2, T_HE48 = 3, T_HE49 = 4,
		T_HF11= 5, T_HF13 = 6, T_HF15 = 7, T_HF17 = 8, T_HF19 = 9, T_HF22 = 10, 
		T_HPE46 = 11, T_HPE48 = 12, T_HPE49 = 13, INJ_HPOS = 14, INJ_HANG = 15,	T_HPF11 = 16, 
		T_HPF13 = 17, T_HPF15 = 18, T_HPF17 = 19, T_HPF19 = 20;

	/**
	 * This count is what getNumCalcParams reports. It has no tie to the twenty physics ids above.
	 */
	protected final int NUM_CH_CALC_PARAMS = 32;
	
	public F0HorzDfg(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		// The flag is assigned after super(...), so this value overrides anything the base
		// constructor set.
		hasCopyFtoG = false;
	}
	protected void initGroup() {
		Util.pln("In F0HorzDfg.initGroup...");
		Physics p;
		
		physicsList.add(p = new Physics(id, T_HE44, "T:HE44"));
		physicsList.add(p = new Physics(id, T_HE46, "T:HE46"));
		physicsList.add(p = new Physics(id, T_HE48, "T:HE48"));
		physicsList.add(p = new Physics(id, T_HE49, "T:HE49"));
		physicsList.add(p = new Physics(id, T_HF11, "T:HF11"));
		physicsList.add(p = new Physics(id, T_HF13, "T:HF13"));
		physicsList.add(p = new Physics(id, T_HF15, "T:HF15"));
		physicsList.add(p = new Physics(id, T_HF17, "T:HF17"));
		physicsList.add(p = new Physics(id, T_HF19, "T:HF19"));
		physicsList.add(p = new Physics(id, T_HF22, "T:HF22"));
		physicsList.add(p = new Physics(id, T_HPE46, "T:HPE46"));
		physicsList.add(p = new Physics(id, T_HPE48, "T:HPE48"));
		physicsList.add(p = new Physics(id, T_HPE49, "T:HPE49"));
		physicsList.add(p = new Physics(id, INJ_HPOS, "INJ HPOS"));
		physicsList.add(p = new Physics(id, INJ_HANG, "INJ HANG"));
		physicsList.add(p = new Physics(id, T_HPF11, "T:HPF11"));
		physicsList.add(p = new Physics(id, T_HPF13, "T:HPF13"));
		physicsList.add(p = new Physics(id, T_HPF15, "T:HPF15"));
		physicsList.add(p = new Physics(id, T_HPF17, "T:HPF17"));
		physicsList.add(p = new Physics(id, T_HPF19, "T:HPF19"));
		
		// create hash table of all phyics quantities in this group keyed by the physics identifier
		Iterator<Physics> j = physicsList.iterator();
		// The loop boxes each Physics id as an Integer key, so a lookup by that integer finds the
		// matching object.
		while (j.hasNext()) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}		
	}

	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}	
}
