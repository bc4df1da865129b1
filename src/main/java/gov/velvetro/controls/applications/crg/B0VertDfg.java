/*
 * Defines a group whose physics entries are thirteen fixed devices, each keyed by its own integer
 * id constant. It has no calculation constants and turns off the F-to-G copy flag. initGroup
 * builds physicsList in declaration order and then indexes every entry in physicsTable by its id.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class B0VertDfg extends Group {
	/**
	 * The ids run from 1 to 13 with no gaps. A new device needs a constant here and a matching add
	 * in initGroup. Its value must not repeat, because physicsTable is keyed on it and a repeated
	 * id would replace the earlier entry.
	 */
	public static final int T_VA37 = 1, 
			                T_VA39 = 2,
			                T_VA43 = 3,
			                T_VA45 = 4,
			                T_VA47 = 5,
			                C_VA48 = 6,
			                T_VA49 = 7,
			                T_VB11 = 8,
			                T_VB12 = 9,
			                T_VB14 = 10,
			                T_VB16 = 11,
			                T_VB18 = 12,
			                T_VB21 = 13;
	/**
	 * getNumCalcParams returns this, so this group reports zero constants.
	 */
	protected final int NUM_CH_CALC_PARAMS = 0;  // # of  params in ACNET for the linear equations

	public B0VertDfg(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		hasCopyFtoG = false;
	}

	protected void initGroup() {
		Util.pln("In B0VertDfg.initGroup...");

		Physics p;
		physicsList.add(p = new Physics(id, T_VA37, "T:VA37"));
		physicsList.add(p = new Physics(id, T_VA39, "T:VA39"));
		physicsList.add(p = new Physics(id, T_VA43, "T:VA43"));
		physicsList.add(p = new Physics(id, T_VA45, "T:VA45"));
		physicsList.add(p = new Physics(id, T_VA47, "T:VA47"));
		physicsList.add(p = new Physics(id, C_VA48, "C:VA48"));
		physicsList.add(p = new Physics(id, T_VA49, "T:VA49"));
		physicsList.add(p = new Physics(id, T_VB11, "T:VB11"));
		physicsList.add(p = new Physics(id, T_VB12, "T:VB12"));
		physicsList.add(p = new Physics(id, T_VB14, "T:VB14"));
		physicsList.add(p = new Physics(id, T_VB16, "T:VB16"));
		physicsList.add(p = new Physics(id, T_VB18, "T:VB18"));
		physicsList.add(p = new Physics(id, T_VB21, "T:VB21"));

		// The table is filled only after the list is complete, so every entry becomes reachable by
		// id.
		Iterator<Physics> j = physicsList.iterator();
		while (j.hasNext()) {
			p = j.next();
			// If two entries shared an id, the later one would overwrite the earlier in the table,
			// while both stayed in the list.
			physicsTable.put(new Integer(p.getId()), p);
		}
	}

	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}
}
