/*
 * Holds a list of store ids kept as strings, built from one id, an inclusive range or an array,
 * together with up to maxConditions value-range conditions on variables. Each condition is spread
 * across five parallel arrays at the same index, filled in order by addCondition. Conditions are
 * read back or tested one at a time by index through the getters and checkCondition, or all at
 * once by checkAllConditions.
 */
package gov.velvetro.controls.applications.osda;

import java.util.Vector;

public class ValidStores implements Cloneable {

    private Vector<String> stores;
    private Variable[] VarsForChecks;
    private double[] valMins;
    private double[] valMaxes;
    private int[] iSets;
    private int[] indices;
    private int numCond;
    private int maxConditions = 10;

    /**
     * The argument is ignored: the result is a shallow copy of this object, sharing its Vector and
     * condition arrays, or null if cloning fails.
     */
    public ValidStores clone(ValidStores vs) {
        try {
            return (ValidStores) super.clone();
        } catch (Exception e) {
        }
        return null;
    }

    public ValidStores(int id) {
        stores = new Vector<String>();
        stores.add(new String("" + id));
        numCond = 0;
    }
   
    public ValidStores(String id) {
        stores = new Vector<String>();
        stores.add(id);
        numCond = 0;
    }
   
    /**
     * Both ends are included, so min 5 and max 7 give "5", "6" and "7"; min greater than max
     * leaves the list empty.
     */
    public ValidStores(int min, int max) {
        stores = new Vector<String>();
        if (min > max) {
            System.out.println("ValidStores: invalid argument. min gt then max.  No stores defined.");
            numCond = 0;
            return;
        }
        for (int i = min; i != max + 1; i++) {
            stores.add(new String("" + i));
        }
        numCond = 0;
    }

    public ValidStores(int[] N) {
        stores = new Vector<String>();
        for (int i = 0; i != N.length; i++) {
            stores.add(new String("" + N[i]));
        }
        numCond = 0;
    }

    public static void main(String[] args) {
        ValidStores s = new ValidStores(1080);
    }

    /**
     * Rejects an undefined variable and set 0, since set numbers start at 1; once maxConditions
     * (10) are stored, the eleventh call returns false and nothing is stored.
     */
    public boolean addCondition(Variable varForCheck, double min, double max, int set, int index) {
        if (!varForCheck.isDefined) {
            return false;
        }
        if (set == 0) {
            System.out.println();
            System.out.println("*** ERROR: Condtion variable: " + varForCheck.name + " was not added.");
            System.out.println("because the set was set to 0, and set numbers start with 1.");
            return false;
        }
        // The arrays are allocated only when the first condition is added, so they stay null until
        // then.
        if (numCond == 0) {
            indices = new int[maxConditions];
            iSets = new int[maxConditions];
            valMins = new double[maxConditions];
            valMaxes = new double[maxConditions];
            VarsForChecks = new Variable[maxConditions];
        }
        if (numCond >= maxConditions) {
            return false;
        }
        indices[numCond] = index;
        iSets[numCond] = set;
        valMins[numCond] = min;
        valMaxes[numCond] = max;
        VarsForChecks[numCond] = varForCheck;
        numCond++;
        return true;
    }

    public int getNumConditions() {
        return numCond;
    }

    /**
     * Both ends throw NoSuchElementException on an empty list, as left by a range constructor
     * given min greater than max.
     */
    public String getFirstStore() {
        return stores.firstElement();
    }

    public String getLastStore() {
        return stores.lastElement();
    }

    public int getNumStores() {
        return stores.size();
    }

    public Vector<String> getValidStores() {
        return stores;
    }

    public boolean hasStore(String id) {
        return stores.contains(id);
    }

    /**
     * An out-of-range index gives null here and 0 in the numeric getters below, so a 0 from those
     * can mean either a missing condition or a stored 0.
     */
    public Variable getVarForCond(int ic) {
        if (ic < 0) {
            return null;
        }
        if (ic >= numCond) {
            return null;
        }
        return VarsForChecks[ic];
    }

    public double getMaxForCond(int ic) {
        if (ic < 0) {
            return 0;
        }
        if (ic >= numCond) {
            return 0;
        }
        return valMaxes[ic];
    }

    public double getMinForCond(int ic) {
        if (ic < 0) {
            return 0;
        }
        if (ic >= numCond) {
            return 0;
        }
        return valMins[ic];
    }

    public int getISetForCond(int ic) {
        if (ic < 0) {
            return 0;
        }
        if (ic >= numCond) {
            return 0;
        }
        return iSets[ic];
    }

    public int getIndexForCond(int ic) {
        if (ic < 0) {
            return 0;
        }
        if (ic >= numCond) {
            return 0;
        }
        return indices[ic];
    }

    public void removeStore(String id) {
        stores.remove(id);
    }

    public boolean checkCondition(int ic, double val) {
        // An index outside 0 to numCond - 1 fails the check rather than throwing.
        if (ic < 0) {
            return false;
        }
        if (ic >= numCond) {
            return false;
        }
        // Bounds are inclusive, as in checkAllConditions: a value equal to min or max passes.
        return val >= valMins[ic] && val <= valMaxes[ic];
    }

    /**
     * vals must hold exactly one value per condition, in the order they were added; e.g. with min
     * 1 and max 3, {3} passes and {3.01} fails. With no conditions, only an empty array passes.
     */
    public boolean checkAllConditions(double[] vals) {
        if (vals.length != numCond) {
            return false;
        }
        for (int i = 0; i != numCond; i++) {
            if (vals[i] < valMins[i] || vals[i] > valMaxes[i]) {
                return false;
            }
        }
        return true;
    }
}
