/*
 * Keeps two static caches so a server fetch or a BunchData build is done once per key. One cache
 * holds fetched Variables and the other built BunchData objects. Keys join the stripped variable
 * name, store number, case owner and case alias with either a set number, "_noset" for Variables,
 * or a timestamp for datalogger entries. getValues first obtains the Variable through
 * getTheVariableData, then builds and fills a BunchData of the requested class, caches it and
 * records the set it used in theActualSet. conditionalClearCaches drops both maps once either
 * holds more than 1000 entries.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.util.HashMap;

/** A static class to store Variable data.
 *  This is a cache to store data so that it does not have to be retrieved repeatedly
 *  from the server.
 *
 */
public class VariableHash {
    protected static Debug dp = new Debug(0);
  
    /**
     * Keyed by the set-specific or timestamp index from getIndex.
     */
    protected static HashMap<String, BunchData> myBunchDataHash = new HashMap<String, BunchData>();
    /**
     * Keyed by the "_noset" index, so one fetched Variable serves every set of the same name,
     * store and case.
     */
    protected static HashMap<String, Variable> myVariableHash = new HashMap<String, Variable>();

    private static final int MAXIMUM_CACHE_SIZE = 1000;
    
    /**
     * Set used by the last BunchData built in getValues; shared by all callers and left unchanged
     * when a cached object is returned.
     */
    protected static int theActualSet = 0;    
    
    static {
        // Runs once when the class is loaded, before any fetch.
        Store.setConsolidated(false);
    }
      
    /**
     * No instances; all use is through static members.
     */
    private VariableHash() {
    }
    
    /**
     * Always returns true, so conditionalClearCaches can pass its result through.
     */
    public static boolean clearCaches() {
        myBunchDataHash.clear();
        myVariableHash.clear();
        myBunchDataHash = new HashMap<String, BunchData>();
        myVariableHash = new HashMap<String, Variable>();
        return true;
    }
    
    /**
     * Clears only when a map exceeds the limit: 1001 BunchData entries and 5 Variables clear both
     * maps, while 1000 and 1000 clear nothing and return false.
     */
    public static boolean conditionalClearCaches() {
        if((myBunchDataHash.size() <= MAXIMUM_CACHE_SIZE) && (myVariableHash.size() <= MAXIMUM_CACHE_SIZE)) {
            return false;
        }
        return clearCaches();
    }

    /** Get data from the server for the given parameters.
     * @param varName The control variable to be fetched; anything from the first '[' on is ignored.
     * @param skipZero True to skip the first element of the fetched values
     * @param theStore Injection or extraction store from which to fetch data.
     * @param theCase The data case to be used
     * @param theSet Desired set number; 0 means the first set.
     * @param bdClass The BunchData class to instantiate
     * @return The BunchData object
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static BunchData getValues(String varName, boolean skipZero, Store theStore, Case theCase, int theSet, Class bdClass) throws InstantiationException, IllegalAccessException {
        // The instance is created before the null check, so a null name still yields an object,
        // set to 0.0 by initialize.
        BunchData retval = (BunchData) bdClass.newInstance();

        if (varName == null) {                  // this is a problem!
            retval.initialize(0.0);
            return retval;
        }

        // Strips any range suffix, so "C:B0ILUM[0:35]" becomes "C:B0ILUM"; both caches use the
        // stripped name.
        final String fixedName = fixVarName(varName);
        Variable var = getTheVariableData(fixedName, theStore, theCase); // does a fetch from server if needed
        BunchData r = null;                     // if already built this is returned on exit
        // A hit on the requested set returns the cached object as is, without touching
        // theActualSet.
        if ((r = getBD(fixedName, theStore, theCase, theSet)) == null) {
            if (!var.isEmpty()) {
                double[] vals;
                if (var.isArrayInSets()) {
                    // Clamps the set into range: with 3 sets, a request for 5 becomes 3 and a
                    // request for 0 becomes 1.
                    if (theSet > var.numSets()) {
                        theSet = var.numSets();
                    }
                    if (theSet == 0) {
                        theSet = 1;
                    }

                    // Check again on the Variable's BD hash...
                    if ((r = getBD(fixedName, theStore, theCase, theSet)) != null) {
                        return r;
                    }
                    vals = (var.getValsArrayInSets())[theSet];

                } else {
                    vals = var.getValsArray();
                }
                // Zeroes every element first, so in the double-fly case an element whose two
                // readings are both invalid stays 0.
                retval.initialize(0.0);

                // A double fly is assumed when vals holds one more than twice the target length.
                // With length 36 and 73 values, element i averages vals[i] and vals[i+36], or
                // takes whichever of the two is valid; skipZero is not applied on this path.
                boolean twoFlies = (vals.length - 1 == 2 * retval.length());
                if (twoFlies) {
                    dp.pln(2, "\nAssuming a flying wire 'double fly' for " + fixedName);
                }
                int skip = (skipZero) ? 1 : 0;
                for (Pair p : retval) {
                    if (twoFlies) {
                        if (isValidNumber(vals[p.index]) && isValidNumber(vals[p.index + retval.length()])) {
                            retval.setIndex(p.index, (0.5 * (vals[p.index] + vals[p.index + retval.length()])));
                        } else if (!isValidNumber(vals[p.index]) && isValidNumber(vals[p.index + retval.length()])) {
                            retval.setIndex(p.index, vals[p.index + retval.length()]);
                        } else if (isValidNumber(vals[p.index]) && !isValidNumber(vals[p.index + retval.length()])) {
                            retval.setIndex(p.index, vals[p.index]);
                        }
                    } else {
                        // With skipZero, element i comes from vals[i+1], so vals needs at least
                        // length plus skip entries.
                        retval.setIndex(p.index, vals[p.index + skip]);        // normal
                    }

                    if (dp.shouldPrint(3) && twoFlies) {
                        dp.pln(3, "(" + p.index + ")\t" + vals[p.index] + " & " + vals[p.index + retval.length()] + "\t= " + retval.index(p.index));
                    }
                }

                retval.setDevice(fixedName);
                // Records the clamped set, not the requested one.
                retval.setAcceleratorState(new AcceleratorStateBase(theStore, theCase, theSet));
                putBD(retval, fixedName, theStore, theCase, theSet);
                theActualSet = theSet;
            } else {
                // An empty Variable is not cached as BunchData; the fresh instance is returned
                // with only its device name set.
                dp.pln(0, "The Variable " + fixedName + " has no data in it!?! Index is '" + getIndex(fixedName, theStore, theCase, theSet) + "'");
                dp.pln(1, "Variable = '" + var + "', debugInfo: '");
                var.printDebugInfo("");
                dp.pln(1, "'");
                dp.pln(2, " -- Errors: '");
                var.printAllErrors();
                dp.pln(2, "'");
            }
        }
        // Ensures the returned fresh object carries the stripped name even when it was never
        // filled.
        if (retval.getDevice() == null || retval.getDevice().length() == 0) {
            retval.setDevice(fixedName);
        }
        return ((r == null) ? retval : r);
    }

    // Utility for getValues
    private static boolean isValidNumber(double d) {
        return ((d >= 0) && !Double.isNaN(d) && !Double.isInfinite(d));
    }

    
    /**
     * On a miss, builds a Variable from the case and name and has the store fill it; the result is
     * cached even when empty, so later calls do not fetch again.
     */
    public static Variable getTheVariableData(String varName, Store theStore, Case theCase) {
        String nameForVariable = fixVarName(varName);
        String index = getIndex(nameForVariable, theStore, theCase);
        Variable retval = null;
        if ((retval = myVariableHash.get(index)) == null) {
            Variable stepOne = new Variable(theCase, nameForVariable);
            retval = theStore.getValueOfVariable(stepOne);
            myVariableHash.put(index, retval);
        }
        return retval;
    }

    public static int getTheActualSet() {
        return theActualSet;
    }

    /**
     * Replaces any object already stored under the same key.
     */
    public static void putBD(BunchData retval, String varName, Store theStore, Case theCase, int theSet) {
        String index = getIndex(varName, theStore, theCase, theSet);
        myBunchDataHash.put(index, retval);
    }
    public static void putBD(BunchData retval, String varName, long timeStamp) {
        String index = getIndex(varName, timeStamp);
        myBunchDataHash.put(index, retval);
    }
    
    
    public static BunchData getBD(String varName, Store theStore, Case theCase, int theSet) {
        String index = getIndex(varName, theStore, theCase, theSet);
        return (myBunchDataHash.get(index));
    }

    public static BunchData getBD(String varName, long timeStamp) {
        String index = getIndex(varName, timeStamp);
        return (myBunchDataHash.get(index));
    }


    /**
     * The "_noset" and "_datalogger" suffixes keep the three key families from colliding with
     * set-numbered keys.
     */
    private static String getIndex(String varName, Store theStore, Case theCase, int theSet) {
        return (varName + "_" + theStore.getNumber()
                + "_" + theCase.getOwner()
                + "_" + theCase.getCaseAliasString()
                + "_" + theSet);
    }
    private static String getIndex(String varName, Store theStore, Case theCase) {
        return (varName + "_" + theStore.getNumber()
                + "_" + theCase.getOwner()
                + "_" + theCase.getCaseAliasString()
                + "_noset");
    }
    
    private static String getIndex(String varName, long timeStamp) {
        return (varName + "_" + timeStamp + "_datalogger");
    }


    /**
     * A name without "[" is returned unchanged; a name starting with "[" becomes the empty string.
     */
    private static String fixVarName(String varName) {
        int stopAtBracket = varName.indexOf("[");
        String name = varName;
        if (stopAtBracket >= 0) {
            name = varName.substring(0, stopAtBracket);
        }

        return name;
    }

  
  // Testing only:
    public static void main(String[] argv) {
        // Fetches set 2 of one variable into EmittanceData and prints it, exiting with status 1
        // when the store is not valid.
        int setNumber = 2;

        Utilities.setInsideFireWall(false);

        Store myStore = new Store(5105);
        if (!myStore.isValid()) {
            System.out.println("Store " + myStore.getNumber() + " is not valid.");
            System.exit(1);
         }
        Case myCase = new Case("ColliderShot", "Remove Halo");
        
        try {    
            BunchData bd = VariableHash.getValues("C:B0ILUM[0:35]", true, myStore, myCase, setNumber,
                Class.forName("gov.velvetro.controls.applications.storephysics.EmittanceData"));
            bd.setDoSum();
            System.out.println("Got these data for B0ILUM:\n" + bd);
        } catch (Exception e) {
            System.out.println(" Exception caught: " + e);
            e.printStackTrace( );
        }
    }
}
