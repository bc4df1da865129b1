/*
 * Builds the D0 vertical group as a Group subclass. initGroup creates thirteen Physics entries
 * with ids 1 to 13, each paired with its device label, and indexes them by id in physicsTable. The
 * group reports zero Ch Calc parameters and turns off hasCopyFtoG when it is constructed.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

public class D0VertDfg extends Group {
	
	public static final int T_VC37 = 1;
	public static final int T_VC39 = 2;
	public static final int T_VC43 = 3;
	public static final int T_VC45 = 4;
	public static final int T_VC47 = 5;
	public static final int C_VC48 = 6;
	public static final int T_VC49 = 7;
	public static final int T_VD11 = 8;
	public static final int T_VD12 = 9;
	public static final int T_VD14 = 10;
	public static final int T_VD16 = 11;
	public static final int T_VD18 = 12;
	public static final int T_VD21 = 13;
	
	/**
	 * This is zero, so getNumCalcParams reports that the group has no Ch Calc parameters.
	 */
	protected final int NUM_CH_CALC_PARAMS = 0;			

    public D0VertDfg(int fileNumber, int id, String name) {
        super(fileNumber, id, name);
        // Assigned after super(...) returns, so it overrides any value the Group constructor set.
        hasCopyFtoG = false;
    }

    protected void initGroup() {
        Util.pln("In D0VertDfg.initGroup...");
        Physics p;
        
        physicsList.add(p = new Physics(id, T_VC37, "T:VC37"));
        physicsList.add(p = new Physics(id, T_VC39, "T:VC39"));
        physicsList.add(p = new Physics(id, T_VC43, "T:VC43"));
        physicsList.add(p = new Physics(id, T_VC45, "T:VC45"));
        physicsList.add(p = new Physics(id, T_VC47, "T:VC47"));
        physicsList.add(p = new Physics(id, C_VC48, "C:VC48"));
        physicsList.add(p = new Physics(id, T_VC49, "T:VC49"));
        physicsList.add(p = new Physics(id, T_VD11, "T:VD11"));
        physicsList.add(p = new Physics(id, T_VD12, "T:VD12"));
        physicsList.add(p = new Physics(id, T_VD14, "T:VD14"));
        physicsList.add(p = new Physics(id, T_VD16, "T:VD16"));
        physicsList.add(p = new Physics(id, T_VD18, "T:VD18"));
        physicsList.add(p = new Physics(id, T_VD21, "T:VD21"));  
        
        // Ids 1 to 13 are distinct, so every entry gets its own key in the table.
        for (Iterator<Physics> j = physicsList.iterator(); j.hasNext(); ) {
            p = j.next();
            physicsTable.put(new Integer(p.getId()), p);
        }
    }   

    @Override
    public int getNumCalcParams() {
        return NUM_CH_CALC_PARAMS;
    }

}
