/*
 * Builds the D0 horizontal group as a Group subclass. initGroup creates fourteen Physics entries,
 * each pairing an id from 1 to 14 with its device label, and then indexes them by id in
 * physicsTable. The group reports zero Ch Calc parameters and turns off hasCopyFtoG when it is
 * constructed.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class D0HorzDfg extends Group {
	
	//Physics const for the D0 Horizontal DFGs
	
	public static final int T_HC38 = 1;
	public static final int T_HC42 = 2;
	public static final int T_HC44 = 3;
	public static final int T_HC46 = 4;
	public static final int T_HC48 = 5;
	public static final int C_HC48 = 6;
	public static final int T_HC49 = 7;
	public static final int T_HD11 = 8;
	public static final int C_HD12 = 9;
	public static final int T_HD13 = 10;
	public static final int T_HD15 = 11;
	public static final int T_HD17 = 12;
	public static final int T_HD19 = 13;
	public static final int T_HD22 = 14;
	
	/**
	 * This is zero, so getNumCalcParams reports that the group has no Ch Calc parameters.
	 */
	protected final int NUM_CH_CALC_PARAMS = 0;			

	public D0HorzDfg(int fileNumber, int id, String name) {
		super(fileNumber, id, name);
		// This runs after super(...) returns, so it replaces any value the Group constructor
		// assigned.
		hasCopyFtoG = false;
	}
	
	protected void initGroup() {
		Util.pln("In D0HorzDfg.initGroup...");
		Physics p;
		
		physicsList.add(p = new Physics(id, T_HC38, "T:HC38"));
		physicsList.add(p = new Physics(id, T_HC42, "T:HC42"));
		physicsList.add(p = new Physics(id, T_HC44, "T:HC44"));
		physicsList.add(p = new Physics(id, T_HC46, "T:HC46"));
		physicsList.add(p = new Physics(id, T_HC48, "T:HC48"));
		physicsList.add(p = new Physics(id, C_HC48, "C:HC48"));
		physicsList.add(p = new Physics(id, T_HC49, "T:HC49"));
		physicsList.add(p = new Physics(id, T_HD11, "T:HD11"));
		physicsList.add(p = new Physics(id, C_HD12, "C:HD12"));
		physicsList.add(p = new Physics(id, T_HD13, "T:HD13"));
		physicsList.add(p = new Physics(id, T_HD15, "T:HD15"));
		physicsList.add(p = new Physics(id, T_HD17, "T:HD17"));
		physicsList.add(p = new Physics(id, T_HD19, "T:HD19"));
		physicsList.add(p = new Physics(id, T_HD22, "T:HD22"));
		
		// The table is filled only after the list is complete; ids 1 to 14 are distinct, so each
		// put adds a new key and none overwrites another.
		for (Iterator<Physics> j = physicsList.iterator(); j.hasNext(); ) {
			p = j.next();
			physicsTable.put(new Integer(p.getId()), p);
		}
	}
	
	public int getNumCalcParams() {			
        return NUM_CH_CALC_PARAMS;
	}
}
