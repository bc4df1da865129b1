/*
 * Defines a group holding the single LBSEQ physics parameter and no calculation coefficients, with
 * the copy flag set true. initGroup creates the Physics object and then indexes every physicsList
 * entry by id in physicsTable.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class Lbcon extends Group {
	public static final int LBCON_LBSEQ = 1;

	protected final int NUM_CH_CALC_PARAMS = 0;

	// ***************************************************************
	// *                    Constructor                              *
	// ***************************************************************
	public Lbcon(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		// True here, as in HorzSeps. Inject and Polarity set it to false.
		hasCopyFtoG = true;
	}
	// ***************************************************************
	// *                    Initialize Group                         *
	// ***************************************************************
	protected void initGroup() {
		Util.pln("In Lbcon.initGroup...");
		Physics p;
		physicsList.add(p = new Physics(id, LBCON_LBSEQ, "LBSEQ"));
		// Re-puts every entry already in physicsList, so an entry with the same id is replaced
		// rather than duplicated in the table.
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
