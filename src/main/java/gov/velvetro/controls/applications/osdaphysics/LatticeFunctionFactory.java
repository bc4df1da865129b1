/*
 * Returns hard-coded beta and dispersion pairs for a detector and plane type, chosen from static
 * case, accelerator and store settings. Each three-argument overload copies its arguments into
 * those static fields and then calls the two-argument lookup. The fields therefore keep the last
 * caller's values and are shared by all callers. Only accelerator 30011 is handled: case aliases 4
 * to 10 and 11 to 15 have separate tables, the latter split by store number for two detectors.
 * Other aliases and accelerators throw NoSuchAcceleratorLocation, while an unlisted detector or
 * type within a handled alias returns null.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.DebugPrint;
import gov.velvetro.controls.applications.osda.Store;

import java.util.Vector;

public class LatticeFunctionFactory {
    private static Case          myCase = null;
    private static int           myAccelerator = 0;
    private static int           myStore = 0;
    private static Vector        database = new Vector();
    
    /**
     * The class is used only through its static members; constructing it ends the JVM with status
     * 2.
     */
    private LatticeFunctionFactory() {
	System.out.print("Class LatticeFunctionFactory cannot be instantiated!\n");
	System.exit(2);
    }
    
    public static void setCase(Case c) { myCase = c; }
    public static void setAccelerator(int a) { myAccelerator = a; }
    public static void setStore(Store s) { 
	// A null store becomes Integer.MAX_VALUE, which lies outside the 3080 to 3486 range, so the
	// default collision values are used.
	if(s == null) {
	    setStore(Integer.MAX_VALUE);
	} else {
	    setStore(s.getNumber()); 
	}
    }
    public static void setStore(int s) { 
	myStore = s;
    }
    
    /**
     * Each overload overwrites all three static settings before the lookup, so nothing from an
     * earlier call leaks into this one.
     */
    static LatticeFunctions getLatticeFunctions(int aDetector, int anEmittanceType, Case aCase, int anAccelerator, int aStore) throws NoSuchAcceleratorLocation {
	setCase(aCase);
	setAccelerator(anAccelerator);
	setStore(aStore);
	return(getLatticeFunctions(aDetector, anEmittanceType));
    }
    
    static LatticeFunctions getLatticeFunctions(int aDetector, int anEmittanceType, AcceleratorCaseStore obj) throws NoSuchAcceleratorLocation {
	setCase(obj.getCase());
	setAccelerator(obj.getAccelerator());
	setStore(obj.getStore());
	return(getLatticeFunctions(aDetector, anEmittanceType));
    }
    
    static LatticeFunctions getLatticeFunctions(int aDetector, int anEmittanceType, Case aCase, int anAccelerator, Store aStore) throws NoSuchAcceleratorLocation {
	setCase(aCase);
	setAccelerator(anAccelerator);
	setStore(aStore);
	return(getLatticeFunctions(aDetector, anEmittanceType));
    }
    
    /**
     * Relies on setCase having been called first; myCase starts as null.
     */
    static LatticeFunctions getLatticeFunctions(int aDetector, int anEmittanceType) throws NoSuchAcceleratorLocation {
    	DebugPrint.print(2, " deriveLatticeFunctions called "+Detector.getName(aDetector)+", "+Detector.getName(anEmittanceType));
	LatticeFunctions latticeFunctions = null;
	
	int caseAlias = myCase.getCaseAlias();
	switch(myAccelerator) { 
		case 30011:
			// Aliases 4 to 10 use one table and 11 to 15 another; detector 20004 has only a 1025
			// entry in both.
			if(caseAlias >= 4 && caseAlias <= 10) {
			    if (aDetector == 20003) {
				if (anEmittanceType == 1025) {
				    latticeFunctions = new LatticeFunctions(83.50, 2.83);
				} else if (anEmittanceType == 1026) {
				    latticeFunctions = new LatticeFunctions(84.50, -0.0900);
				}
			    } else if (aDetector == 20004) {
				if (anEmittanceType == 1025) {
				    latticeFunctions = new LatticeFunctions(62.50, 4.58);
				}
			    } else if (aDetector == 20014) {
				if (anEmittanceType == 1025) {
				    latticeFunctions = new LatticeFunctions(49.614, 1.93);
				} else if (anEmittanceType == 1026) {
				    latticeFunctions = new LatticeFunctions(108.202, -0.243);
				}
			    } else if (aDetector == 20015) {
				if (anEmittanceType == 1025) {
				    latticeFunctions = new LatticeFunctions(31.921, 1.477);
				} else if (anEmittanceType == 1026) {
				    latticeFunctions = new LatticeFunctions(100.878, -0.256);
				}
			    }
			} else if (caseAlias >= 11 && caseAlias <= 15) {
			    // Stores from 3080 up to, but not including, 3487 used a different collision lattice
			    final int COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 = 3080;
			    final int COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487 = 3487;
			    if (aDetector == 20003) {
				if (anEmittanceType == 1025) {
				    // Store 3100 gives (62.892, 2.3669); store 3487, 2997 or a null store gives
				    // (80.161, 2.03).
				    if (myStore >= COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 && myStore < COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487) {
					latticeFunctions = new LatticeFunctions(62.892, 2.3669);
				    } else {
					latticeFunctions = new LatticeFunctions(80.161, 2.03);
				    }
				} else if (anEmittanceType == 1026) {
				    if (myStore >= COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 && myStore < COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487) {
					latticeFunctions = new LatticeFunctions(97.715, 0.058691);
				    } else {
					latticeFunctions = new LatticeFunctions(80.804, 0.039);
				    }
				}
			    } else if (aDetector == 20004) {
				if (anEmittanceType == 1025) {
				    if (myStore >= COLLISION_LATTICE_CHANGE_BEFORE_STORE_3080 && myStore < COLLISION_LATTICE_CHANGE_BEFORE_STORE_3487) {
					latticeFunctions = new LatticeFunctions(67.310, 5.28612);
				    } else {
					latticeFunctions = new LatticeFunctions(68.157, 5.278);
				    }
				}
			    } else if (aDetector == 20014) {
				if (anEmittanceType == 1025) {
				    latticeFunctions = new LatticeFunctions(50.005, 1.517);
				} else if (anEmittanceType == 1026) {
				    latticeFunctions = new LatticeFunctions(107.862, -0.082);
				}
			    } else if (aDetector == 20015) {
				if (anEmittanceType == 1025) {
				    latticeFunctions = new LatticeFunctions(34.040, 1.182);
				} else if (anEmittanceType == 1026) {
				    latticeFunctions = new LatticeFunctions(101.648, -0.045);
				}
			    }
			} else {
			    // For example, alias 3 or 16 lands here.
			    throw new NoSuchAcceleratorLocation("Tevatron: "+Detector.getName(aDetector));
			}
			DebugPrint.print(2, " lf "+latticeFunctions);
			return(latticeFunctions);
		// Every accelerator except 30011 throws.
		default:
			throw new NoSuchAcceleratorLocation(myAccelerator+": "+Detector.getName(aDetector)+", yet.");
	}
    }	 
    public final static void main(String [] argv) { 
	// argv[0] is the case alias and is required; a missing argument throws before anything is
	// printed.
	Case aCase = new Case("ColliderShot",Integer.parseInt(argv[0]));
	Store aStore = null;
	int plane = 1025;
	int det = 20003;
	// A second argument of "0", or none, leaves the store null, which selects the default store
	// values.
	if(argv.length > 1 && !argv[1].equals("0")) { 
	    aStore = new Store(argv[1]);
	}
	// "V" as third argument selects type 1026; anything else keeps 1025.
	if(argv.length > 2 && argv[2].equals("V")) {
	    plane = 1026;
	}
	
	LatticeFunctions lf1 = null;
	LatticeFunctions lf2 = null;
	try { 
	    // A lookup failure is printed and lf2 stays null, so "null" is printed as the regular
	    // result.
	    lf2 = getLatticeFunctions(20003, plane, aCase, 30011, aStore);
	} catch (Exception e) { 
	    System.out.println(e.toString());
	}
	System.out.print("Regular: {\n"+lf2+"\n}");
	
	AccelerationState as = new AccelerationState(aCase, 30011, true);
	
	// Prints the result from AccelerationState next to the factory result for comparison; det
	// equals the detector passed to the factory.
	lf1 = as.deriveLatticeFunctions(det, plane);
	System.out.println("The obsolete way: "+lf1);
	
    }
}
