/*
 * Sets up a 14-channel group and reports no calculation parameters. Two of its channel names use a
 * "C:" prefix instead of "T:" and are numbered in line with the rest. initGroup adds the channels
 * to physicsList, then puts each one into physicsTable under its getId() value.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

/**
 *  This class collects data for the B0 Horz DFG
*/
public class B0HorzDfg extends Group {
	
	/**
	 * Constants match the Physics numbers in initGroup, including the C_ ones, e.g. C_HB12 = 9
	 * pairs with "C:HB12".
	 */
	public static final int T_HA38 =  1;
	public static final int T_HA42 =  2;
	public static final int T_HA44 =  3;
	public static final int T_HA46 =  4;
	public static final int T_HA48 =  5;
	public static final int C_HA48 =  6;
	public static final int T_HA49 =  7;
	public static final int T_HB11 =  8;
	public static final int C_HB12 =  9;
	public static final int T_HB13 = 10;
	public static final int T_HB15 = 11;
	public static final int T_HB17 = 12;
	public static final int T_HB19 = 13;
	public static final int T_HB22 = 14;
	
	/**
	 * Zero, the same value getNumCalcParams returns as a literal without reading this field.
	 */
	protected final int NUM_CH_CALC_PARAMS = 0;
		
    /**
    *  Create the B0HorzDfg object and store its collection info
    *
    * @param fileNumber  - file number
    * @param id          - group id
    * @param name        - group name
    *
    */
    public B0HorzDfg(int fileNumber, int id, String name) {
    	
    	super(fileNumber, id, name);
    	// Set after super(...) returns, so it replaces whatever the Group constructor left in the
    	// inherited flag.
    	hasCopyFtoG = false;
    }

    @Override
    protected void initGroup() {
  
		Util.pln("In B0HorzDfg.initGroup...");
		
		Physics p;
		physicsList.add(p = new Physics(id,  1,"T:HA38"));
		physicsList.add(p = new Physics(id,  2,"T:HA42"));
		physicsList.add(p = new Physics(id,  3,"T:HA44"));
		physicsList.add(p = new Physics(id,  4,"T:HA46"));
		physicsList.add(p = new Physics(id,  5,"T:HA48"));
		physicsList.add(p = new Physics(id,  6,"C:HA48"));
		physicsList.add(p = new Physics(id,  7,"T:HA49"));
		physicsList.add(p = new Physics(id,  8,"T:HB11"));
		physicsList.add(p = new Physics(id,  9,"C:HB12"));
		physicsList.add(p = new Physics(id, 10,"T:HB13"));
		physicsList.add(p = new Physics(id, 11,"T:HB15"));
		physicsList.add(p = new Physics(id, 12,"T:HB17"));
		physicsList.add(p = new Physics(id, 13,"T:HB19"));
		physicsList.add(p = new Physics(id, 14,"T:HB22"));

		//put the channels in the map
		Iterator<Physics> j = physicsList.iterator();
		// Runs only after all 14 channels are in the list, so each one gets a physicsTable entry.
		while (j.hasNext()) {
		p = j.next();
		physicsTable.put(new Integer(p.getId()), p);
		}
    }

    /**
     * Returns the literal 0, so this group expects no calculation parameters.
     */
    @Override
    public int getNumCalcParams() {
    	return 0;
    }

}
