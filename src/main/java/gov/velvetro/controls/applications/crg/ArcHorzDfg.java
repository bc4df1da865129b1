/*
 * Defines a fixed layout of 68 physical channels for one data-collection group and gives the group
 * no calculation parameters. Each channel is a Physics object built from the inherited group id, a
 * channel number from 1 to 68 and a name such as "T:HE11". initGroup first adds every channel to
 * the inherited physicsList in ascending channel number. It then walks that list to index each
 * channel in physicsTable under its getId() value, so ordered iteration and keyed lookup reach the
 * same objects. The public T_ constants repeat the channel numbers so callers can name a channel
 * without a string, and getNumCalcParams reports zero.
 */
package gov.velvetro.controls.applications.crg;

import java.util.Iterator;

/**
 *  This class collects data for an Arc Horz DFG
*/
public class ArcHorzDfg extends Group {
	
	/**
	 * Static label for this group. It is fixed here and does not depend on the name passed to the
	 * constructor.
	 */
	public static final String DISPLAY_TITLE = "Arc Horz DFG";
	
	//physical channel ids
	public static final int T_E0DOG     =  1;
	/**
	 * Each T_ constant equals the channel number passed as the second Physics argument in
	 * initGroup, e.g. T_HE11 = 2 pairs with new Physics(id, 2, "T:HE11"). The numbers run from 1
	 * to 68 with no gaps, so renumbering a constant also means editing its initGroup line.
	 */
	public static final int T_HE11      =  2;
	public static final int T_HE13      =  3;
	public static final int T_HE15      =  4;
	public static final int T_HE17      =  5;
 	public static final int T_HE19      =  6;
 	public static final int T_HE22      =  7;
	public static final int T_HE24      =  8;
	public static final int T_HE26      =  9;	
	public static final int T_HE28      = 10;
	public static final int T_HE32      = 11;
	public static final int T_HE34      = 12;
	public static final int T_HE36      = 13;	
	public static final int T_HE38      = 14;
	public static final int T_HE42      = 15;
	public static final int T_HF24      = 16;
 	public static final int T_HF26      = 17;
 	public static final int T_HF28      = 18;
	public static final int T_HF32      = 19;
	public static final int T_HF34      = 20;
	public static final int T_HF36      = 21;
	public static final int T_HF38      = 22;	
	public static final int T_HF42      = 23;
	public static final int T_HA17      = 24;
	public static final int T_HA19      = 25;
 	public static final int T_HA22      = 26;
 	public static final int T_HA24      = 27;
	public static final int T_HA26      = 28;
	public static final int T_HA28      = 29;
	public static final int T_HA32      = 30;
	public static final int T_HA34      = 31;
	public static final int T_HA36      = 32;
	public static final int T_HB24      = 33;
	public static final int T_HB26      = 34;
	public static final int T_HB28      = 35;
	public static final int T_HB32      = 36;
	public static final int T_HB34      = 37;
 	public static final int T_HB36      = 38;
 	public static final int T_HB38      = 39;
	public static final int T_HB42      = 40;
	public static final int T_HB44      = 41;
 	public static final int T_HB46      = 42;
 	public static final int T_HB48      = 43;
	public static final int T_HB49      = 44;
	public static final int T_HC11      = 45;
	public static final int T_HC13      = 46;
	public static final int T_HC15      = 47;
	public static final int T_HC17      = 48;
	public static final int T_HC19      = 49;
	public static final int T_HC22      = 50;
	public static final int T_HC24      = 51;
	public static final int T_HC26      = 52;
	public static final int T_HC28      = 53;
	public static final int T_HC32      = 54;
	public static final int T_HC34      = 55;
 	public static final int T_HC36      = 56;
 	public static final int T_HD24      = 57;
	public static final int T_HD26      = 58;
	public static final int T_HD28      = 59;
	public static final int T_HD32      = 60;
	public static final int T_HD34      = 61;
	public static final int T_HD36      = 62;
	public static final int T_HD38      = 63;	
	public static final int T_HD42      = 64;
	public static final int T_HD44       = 65;
	public static final int T_HD46      = 66;
 	public static final int T_HD48      = 67;
 	public static final int T_HD49      = 68;
 	
	/**
	 * Zero, the same value getNumCalcParams returns as a literal. That method does not read this
	 * field, so the two are only equal because both are written as 0.
	 */
	protected final int NUM_CH_CALC_PARAMS = 0;
		
    /**
    *  Create the ArcHorzDfg object and store its collection info
    *
    * @param fileNumber  - file number
    * @param id          - group id
    * @param name        - group name
    *
    */
    public ArcHorzDfg(int fileNumber, int id, String name) {
    	// File number, group id and name go to Group. The inherited id field that initGroup hands
    	// to every Physics comes from here.
    	super(fileNumber, id, name);
    	// Assigned after super(...) returns, so this value replaces whatever the Group constructor
    	// left in the inherited flag.
    	hasCopyFtoG = false;
    }
    
    /**
     * Builds the channels in two passes, list first and table second, so the table is filled only
     * from the finished list.
     */
    @Override
    protected void initGroup() {
    	
		Util.pln("In ArcHorzDfg.initGroup...");

		//create the phyical channel objects
		Physics p;
		// Each channel number is written out explicitly rather than taken from list position. Keep
		// each number equal to its T_ constant, e.g. T_HE42 = 15 matches "T:HE42" with 15.
		physicsList.add(p = new Physics(id, 1, "T:E0DOG"));
		physicsList.add(p = new Physics(id, 2, "T:HE11"));
		physicsList.add(p = new Physics(id, 3, "T:HE13"));
		physicsList.add(p = new Physics(id, 4, "T:HE15"));
		physicsList.add(p = new Physics(id, 5, "T:HE17"));
		physicsList.add(p = new Physics(id, 6, "T:HE19"));
		physicsList.add(p = new Physics(id, 7, "T:HE22"));
		physicsList.add(p = new Physics(id, 8, "T:HE24"));
		physicsList.add(p = new Physics(id, 9, "T:HE26"));
		physicsList.add(p = new Physics(id, 10,"T:HE28"));
		physicsList.add(p = new Physics(id, 11,"T:HE32"));
		physicsList.add(p = new Physics(id, 12,"T:HE34"));
		physicsList.add(p = new Physics(id, 13,"T:HE36"));
		physicsList.add(p = new Physics(id, 14,"T:HE38"));
		physicsList.add(p = new Physics(id, 15,"T:HE42"));
		physicsList.add(p = new Physics(id, 16,"T:HF24"));
		physicsList.add(p = new Physics(id, 17,"T:HF26"));
		physicsList.add(p = new Physics(id, 18,"T:HF28"));
		physicsList.add(p = new Physics(id, 19,"T:HF32"));
		physicsList.add(p = new Physics(id, 20,"T:HF34"));
		physicsList.add(p = new Physics(id, 21,"T:HF36"));
		physicsList.add(p = new Physics(id, 22,"T:HF38"));
		physicsList.add(p = new Physics(id, 23,"T:HF42"));
		physicsList.add(p = new Physics(id, 24,"T:HA17"));
		physicsList.add(p = new Physics(id, 25,"T:HA19"));
		physicsList.add(p = new Physics(id, 26,"T:HA22"));
		physicsList.add(p = new Physics(id, 27,"T:HA24"));
		physicsList.add(p = new Physics(id, 28,"T:HA26"));
		physicsList.add(p = new Physics(id, 29,"T:HA28"));
		physicsList.add(p = new Physics(id, 30,"T:HA32"));
		physicsList.add(p = new Physics(id, 31,"T:HA34"));
		physicsList.add(p = new Physics(id, 32,"T:HA36"));
		physicsList.add(p = new Physics(id, 33,"T:HB24"));
		physicsList.add(p = new Physics(id, 34,"T:HB26"));
		physicsList.add(p = new Physics(id, 35,"T:HB28"));
		physicsList.add(p = new Physics(id, 36,"T:HB32"));
		physicsList.add(p = new Physics(id, 37,"T:HB34"));
		physicsList.add(p = new Physics(id, 38,"T:HB36"));
		physicsList.add(p = new Physics(id, 39,"T:HB38"));
		physicsList.add(p = new Physics(id, 40,"T:HB42"));
		physicsList.add(p = new Physics(id, 41,"T:HB44"));
		physicsList.add(p = new Physics(id, 42,"T:HB46"));
		physicsList.add(p = new Physics(id, 43,"T:HB48"));
		physicsList.add(p = new Physics(id, 44,"T:HB49"));
		physicsList.add(p = new Physics(id, 45,"T:HC11"));
		physicsList.add(p = new Physics(id, 46,"T:HC13"));
		physicsList.add(p = new Physics(id, 47,"T:HC15"));
		physicsList.add(p = new Physics(id, 48,"T:HC17"));
		physicsList.add(p = new Physics(id, 49,"T:HC19"));
		physicsList.add(p = new Physics(id, 50,"T:HC22"));
		physicsList.add(p = new Physics(id, 51,"T:HC24"));
		physicsList.add(p = new Physics(id, 52,"T:HC26"));
		physicsList.add(p = new Physics(id, 53,"T:HC28"));
		physicsList.add(p = new Physics(id, 54,"T:HC32"));
		physicsList.add(p = new Physics(id, 55,"T:HC34"));
		physicsList.add(p = new Physics(id, 56,"T:HC36"));
		physicsList.add(p = new Physics(id, 57,"T:HD24"));
		physicsList.add(p = new Physics(id, 58,"T:HD26"));
		physicsList.add(p = new Physics(id, 59,"T:HD28"));
		physicsList.add(p = new Physics(id, 60,"T:HD32"));
		physicsList.add(p = new Physics(id, 61,"T:HD34"));
		physicsList.add(p = new Physics(id, 62,"T:HD36"));
		physicsList.add(p = new Physics(id, 63,"T:HD38"));
		physicsList.add(p = new Physics(id, 64,"T:HD42"));
		physicsList.add(p = new Physics(id, 65,"T:HD44"));
		physicsList.add(p = new Physics(id, 66,"T:HD46"));
		physicsList.add(p = new Physics(id, 67,"T:HD48"));
		physicsList.add(p = new Physics(id, 68,"T:HD49"));

		//put the channels in the map
		Iterator<Physics> j = physicsList.iterator();
		// Second pass over the complete list. Every channel added above is put into physicsTable,
		// so a channel added after this loop would be in the list but not the table.
		while (j.hasNext()) {
		p = j.next();
		// The key is boxed into an Integer from getId(), so lookups need an Integer key equal to
		// that value.
		physicsTable.put(new Integer(p.getId()), p);
		}
    }

    /**
     * Returns the literal 0 rather than NUM_CH_CALC_PARAMS. Both are zero here, so the group
     * expects no calculation parameters.
     */
    @Override
    public int getNumCalcParams() {
    	return 0;
    }

}
