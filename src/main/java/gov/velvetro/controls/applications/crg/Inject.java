/*
 * Defines an injection group with three physics parameters and no calculation coefficients.
 * initGroup creates a Physics object for each id and appends it to physicsList, then indexes every
 * list entry by its id in physicsTable so the parameter can be looked up.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class Inject extends Group {
	public static final int T_ILAM = 1;
	public static final int T_F17K = 2;
	public static final int T_E48K = 3;

	protected final int NUM_CH_CALC_PARAMS = 0;

	// ***************************************************************
	// *                    Constructor                              *
	// ***************************************************************
	public Inject(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		// Cleared here, unlike HorzSeps and Lbcon, which set it to true.
		hasCopyFtoG = false;
	}
	// ***************************************************************
	// *                    Initialize Group                         *
	// ***************************************************************
	protected void initGroup() {
		Util.pln("In Inject.initGroup...");
		Physics p;
		physicsList.add(p = new Physics(id, T_ILAM, "ILAM"));
		physicsList.add(p = new Physics(id, T_F17K, "F17K1"));
		physicsList.add(p = new Physics(id, T_E48K, "E48K"));
		// Walks the whole physicsList, not just the three entries added above. Any earlier entries
		// are put again, and put replaces the value already stored under an equal id key.
		Iterator<Physics> j = physicsList.iterator();
		while(j.hasNext()) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}
	}
	// ***************************************************************
	// *                  Get Number Of Parameters In Calc Equations *
	// ***************************************************************
	public int getNumCalcParams() {
		return NUM_CH_CALC_PARAMS;
	}
}
