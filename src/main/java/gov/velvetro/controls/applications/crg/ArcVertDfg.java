/*
 * Defines a fixed layout of 67 physical channels for one data-collection group and reports no
 * calculation parameters. initGroup adds the channels, numbered 1 to 67, to the inherited
 * physicsList. Each is a Physics made from the inherited group id, its number and a name such as
 * "T:VE11". A second pass over the finished list puts each channel into physicsTable under its
 * getId() value, so list order and keyed lookup share the same objects. The public T_ constants
 * hold the same numbers as the Physics arguments, and the constructor clears the inherited copy
 * flag.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

/**
 *  This class collects data for an Arc Vert DFG
*/
public class ArcVertDfg extends Group {
		
	/**
	 * Static label for this group, independent of the name given to the constructor.
	 */
	public static final String DISPLAY_TITLE = "Arc Vert DFG";
	
	//physical channel ids
	public static final int T_VE11 = 1;
	/**
	 * Each T_ constant matches the second argument of the matching Physics in initGroup, e.g.
	 * T_VF23 = 15 pairs with new Physics(id, 15, "T:VF23"). The sequence covers 1 to 67 with no
	 * gaps.
	 */
	public static final int T_VE12 = 2;
	public static final int T_VE14 = 3;
	public static final int T_VE16 = 4;
	public static final int T_VE18 = 5;
 	public static final int T_VE21 = 6;
 	public static final int T_VE23 = 7;
	public static final int T_VE25 = 8;
	public static final int T_VE27 = 9;	
	public static final int T_VE29 = 10;
	public static final int T_VE33 = 11;
	public static final int T_VE35 = 12;
	public static final int T_VE37 = 13;	
	public static final int T_VE39 = 14;
	public static final int T_VF23 = 15;
	public static final int T_VF25 = 16;
 	public static final int T_VF27 = 17;
 	public static final int T_VF29 = 18;
	public static final int T_VF33 = 19;
	public static final int T_VF35 = 20;
	public static final int T_VF37 = 21;
	public static final int T_VF39 = 22;	
	public static final int T_VF43 = 23;
	public static final int T_VA18 = 24;
	public static final int T_VA21 = 25;
 	public static final int T_VA23 = 26;
 	public static final int T_VA25 = 27;
	public static final int T_VA27 = 28;
	public static final int T_VA29 = 29;
	public static final int T_VA33 = 30;
	public static final int T_VA35 = 31;
	public static final int T_VB23 = 32;
	public static final int T_VB25 = 33;
	public static final int T_VB27 = 34;
	public static final int T_VB29 = 35;
	public static final int T_VB33 = 36;
	public static final int T_VB35 = 37;
 	public static final int T_VB37 = 38;
 	public static final int T_VB39 = 39;
	public static final int T_VB43 = 40;
	public static final int T_VB45 = 41;
 	public static final int T_VB47 = 42;
 	public static final int T_VB49 = 43;
	public static final int T_VC11 = 44;
	public static final int T_VC12 = 45;
	public static final int T_VC14 = 46;
	public static final int T_VC16 = 47;
	public static final int T_VC18 = 48;
	public static final int T_VC21 = 49;
	public static final int T_VC23 = 50;
	public static final int T_VC25 = 51;
	public static final int T_VC27 = 52;
	public static final int T_VC29 = 53;
	public static final int T_VC33 = 54;
	public static final int T_VC35 = 55;
 	public static final int T_VD23 = 56;
 	public static final int T_VD25 = 57;
	public static final int T_VD27 = 58;
	public static final int T_VD29 = 59;
	public static final int T_VD33 = 60;
	public static final int T_VD35 = 61;
	public static final int T_VD37 = 62;
	public static final int T_VD39 = 63;	
	public static final int T_VD43 = 64;
	public static final int T_VD45 = 65;
	public static final int T_VD47 = 66;
 	public static final int T_VD49 = 67;
 	
	/**
	 * Zero, equal to the literal that getNumCalcParams returns. That method does not read this
	 * field, so changing one alone would make them disagree.
	 */
	protected final int NUM_CH_CALC_PARAMS = 0;
		
    /**
    *  Create the ArcVertDfg object and store its collection info
    *
    * @param fileNumber  - file number
    * @param id          - group id
    * @param name        - group name
    *
    */
    public ArcVertDfg(int fileNumber, int id, String name) {
    	// Hands file number, group id and name to Group. The inherited id that initGroup gives
    	// every Physics comes from this call.
    	super(fileNumber, id, name);
    	// Set after super(...) returns, so this value replaces whatever the Group constructor left
    	// in the inherited flag.
    	hasCopyFtoG = false;
    }

    /**
     * Fills the list first and the table second, so the table always reflects the complete list of
     * 67 channels.
     */
    @Override
    protected void initGroup() {
        	
		Util.pln("In ArcVertDfg.initGroup...");

		//create the phyical channel objects
		Physics p;
		// Channel numbers are given explicitly and must stay equal to the T_ constants above, e.g.
		// T_VA18 = 24 with "T:VA18".
		physicsList.add(p = new Physics(id,  1,"T:VE11"));
		physicsList.add(p = new Physics(id,  2,"T:VE12"));
		physicsList.add(p = new Physics(id,  3,"T:VE14"));
		physicsList.add(p = new Physics(id,  4,"T:VE16"));
		physicsList.add(p = new Physics(id,  5,"T:VE18"));
		physicsList.add(p = new Physics(id,  6,"T:VE21"));
		physicsList.add(p = new Physics(id,  7,"T:VE23"));
		physicsList.add(p = new Physics(id,  8,"T:VE25"));
		physicsList.add(p = new Physics(id,  9,"T:VE27"));
		physicsList.add(p = new Physics(id, 10,"T:VE29"));
		physicsList.add(p = new Physics(id, 11,"T:VE33"));
		physicsList.add(p = new Physics(id, 12,"T:VE35"));
		physicsList.add(p = new Physics(id, 13,"T:VE37"));
		physicsList.add(p = new Physics(id, 14,"T:VE39"));
		physicsList.add(p = new Physics(id, 15,"T:VF23"));
		physicsList.add(p = new Physics(id, 16,"T:VF25"));
		physicsList.add(p = new Physics(id, 17,"T:VF27"));
		physicsList.add(p = new Physics(id, 18,"T:VF29"));
		physicsList.add(p = new Physics(id, 19,"T:VF33"));
		physicsList.add(p = new Physics(id, 20,"T:VF35"));
		physicsList.add(p = new Physics(id, 21,"T:VF37"));
		physicsList.add(p = new Physics(id, 22,"T:VF39"));
		physicsList.add(p = new Physics(id, 23,"T:VF43"));
		physicsList.add(p = new Physics(id, 24,"T:VA18"));
		physicsList.add(p = new Physics(id, 25,"T:VA21"));
		physicsList.add(p = new Physics(id, 26,"T:VA23"));
		physicsList.add(p = new Physics(id, 27,"T:VA25"));
		physicsList.add(p = new Physics(id, 28,"T:VA27"));
		physicsList.add(p = new Physics(id, 29,"T:VA29"));
		physicsList.add(p = new Physics(id, 30,"T:VA33"));
		physicsList.add(p = new Physics(id, 31,"T:VA35"));
		physicsList.add(p = new Physics(id, 32,"T:VB23"));
		physicsList.add(p = new Physics(id, 33,"T:VB25"));
		physicsList.add(p = new Physics(id, 34,"T:VB27"));
		physicsList.add(p = new Physics(id, 35,"T:VB29"));
		physicsList.add(p = new Physics(id, 36,"T:VB33"));
		physicsList.add(p = new Physics(id, 37,"T:VB35"));
		physicsList.add(p = new Physics(id, 38,"T:VB37"));
		physicsList.add(p = new Physics(id, 39,"T:VB39"));
		physicsList.add(p = new Physics(id, 40,"T:VB43"));
		physicsList.add(p = new Physics(id, 41,"T:VB45"));
		physicsList.add(p = new Physics(id, 42,"T:VB47"));
		physicsList.add(p = new Physics(id, 43,"T:VB49"));
		physicsList.add(p = new Physics(id, 44,"T:VC11"));
		physicsList.add(p = new Physics(id, 45,"T:VC12"));
		physicsList.add(p = new Physics(id, 46,"T:VC14"));
		physicsList.add(p = new Physics(id, 47,"T:VC16"));
		physicsList.add(p = new Physics(id, 48,"T:VC18"));
		physicsList.add(p = new Physics(id, 49,"T:VC21"));
		physicsList.add(p = new Physics(id, 50,"T:VC23"));
		physicsList.add(p = new Physics(id, 51,"T:VC25"));
		physicsList.add(p = new Physics(id, 52,"T:VC27"));
		physicsList.add(p = new Physics(id, 53,"T:VC29"));
		physicsList.add(p = new Physics(id, 54,"T:VC33"));
		physicsList.add(p = new Physics(id, 55,"T:VC35"));
		physicsList.add(p = new Physics(id, 56,"T:VD23"));
		physicsList.add(p = new Physics(id, 57,"T:VD25"));
		physicsList.add(p = new Physics(id, 58,"T:VD27"));
		physicsList.add(p = new Physics(id, 59,"T:VD29"));
		physicsList.add(p = new Physics(id, 60,"T:VD33"));
		physicsList.add(p = new Physics(id, 61,"T:VD35"));
		physicsList.add(p = new Physics(id, 62,"T:VD37"));
		physicsList.add(p = new Physics(id, 63,"T:VD39"));
		physicsList.add(p = new Physics(id, 64,"T:VD43"));
		physicsList.add(p = new Physics(id, 65,"T:VD45"));
		physicsList.add(p = new Physics(id, 66,"T:VD47"));
		physicsList.add(p = new Physics(id, 67,"T:VD49"));

		//put the channels in the map
		Iterator<Physics> j = physicsList.iterator();
		// Walks the finished list once. Any channel added after this loop would appear in the list
		// but not in physicsTable.
		while (j.hasNext()) {
		p = j.next();
		// Each entry is keyed by an Integer boxed from getId(), so lookups must use an Integer
		// equal to that value.
		physicsTable.put(new Integer(p.getId()), p);
		}
    }

    /**
     * Returns the literal 0, matching NUM_CH_CALC_PARAMS. This group takes no calculation
     * parameters.
     */
    @Override
    public int getNumCalcParams() {
    	return 0;
    }

}
