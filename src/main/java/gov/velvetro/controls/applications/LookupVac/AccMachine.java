/*
 * Machine lookup table where texts[i] is the display name for code i; code lists the nine
 * constants in the same order, and each constant equals its own index into texts.
 */
package gov.velvetro.controls.applications.LookupVac;

class AccMachine {

       static final String texts[] =
			{
				"Tevatron",
				"SwitchYard",
				"Electron Cooling",
				"Main Injector",
				"Beam Line",
				"Booster",
				"Recycler Ring",
				"Muon",
				"FAST"
		    };
		 
	    static final short TV_TRON     = 0;
	    static final short SW_YARD     = 1;
	    static final short ELECTRON    = 2;
	    static final short MN_INJ      = 3;
	    static final short MR_RBL      = 4;
	    static final short BOOSTER     = 5;
	    static final short RECYCLER    = 6;
	    static final short MUON        = 7;
	    static final short F_A_S_T     = 8;
	    /**
	     * Keep this order in step with texts; adding a machine means adding both a name and a
	     * constant with the next index.
	     */
	    static final short code[] = {
			 TV_TRON,
			 SW_YARD,
			 ELECTRON,
			 MN_INJ,
			 MR_RBL,
			 BOOSTER,
			 RECYCLER,
			 MUON,
			 F_A_S_T 
	    										};
}
