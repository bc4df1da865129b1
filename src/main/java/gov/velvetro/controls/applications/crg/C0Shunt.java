/*
 * Defines a group with one physics entry, the shunt current under id 1, no calculation constants
 * and the F-to-G copy flag turned on. initGroup adds the entry to physicsList and then indexes it
 * by id in physicsTable.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class C0Shunt extends Group {
	public static final int C0SHUNT_CURRENT = 1;
	protected final int NUM_CH_CALC_PARAMS = 0;  // # of  params in ACNET for the linear equations

	public C0Shunt(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		hasCopyFtoG = true;
	}

	protected void initGroup() {
		Util.pln("In C0Shunt.initGroup...");

		Physics p;
		physicsList.add(p = new Physics(id, C0SHUNT_CURRENT, "T:C0SH"));

		Iterator<Physics> j = physicsList.iterator();
		while (j.hasNext()) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}
	}

	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}
}
