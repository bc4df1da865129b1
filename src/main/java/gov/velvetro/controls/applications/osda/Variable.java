/*
 * Holds one named device value that belongs to a Case, in one of four exclusive shapes: a scalar,
 * a scalar per set, an array, or an array per set. It also keeps timestamps and any errors
 * recorded while reading the value. The constructor checks the name and the case and marks the
 * object defined. After that, every setter and getter refuses (returning false, 0.0, 0 or null)
 * when the object is undefined or the requested shape is not the current one. Callers choose a
 * shape with a setIs or setSize method before storing values, and only setSize allocates storage.
 * putErrorInVar appends an error, makes it current and zeroes the affected values; the getError
 * and print methods then look errors up or format them by shape.
 */
package gov.velvetro.controls.applications.osda;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Variable{
    public static String LAST = "LAST";
    public static String ALL = "ALL";

    public String name;                  // name of variable, if defined
    public Case scase;                   // case this Variable will belong to

    public boolean isDefined = false;    // true if created

    /**
     * At most one of these four flags is true: every setIs and setSize method clears the other
     * three, and the constructor starts with isScalar.
     */
    private boolean isScalar = false;
    private boolean isScalarInSets = false;
    private boolean isArray = false;
    private boolean isArrayInSets = false;

    private double val;
    /**
     * Single timestamp shared by the scalar and array shapes; an array keeps one date for all its
     * elements, taken from the last successful write.
     */
    private long theDate;

    private double valSets[];            // array for sets
    private double valArray[];           // array for array
                                                //The size of first is the number of Sets which is numSets + 1
    private double valSetsArray[][];     // array for array in Sets
    private int numSets = 0;          //number of sets
    private int dimArray = 0; //size of the array;

    /**
     * Per-set timestamps for both in-sets shapes, sized numSets + 1 by setSizeSets or
     * setSizeSetsArray and null until one of them runs.
     */
    private long theDates[];

    /**
     * Starts true and turns false on any successful value write, including the zeroing writes done
     * by putErrorInVar; only setEmpty turns it back to true.
     */
    private boolean empty = true;

    /**
     * Current error, replaced by each putErrorInVar call; hasError and the scalar case of getError
     * consult this object rather than errorList.
     */
    private DBError dbError = new DBError();

    public void setEmpty(boolean val){
        empty = val;
    }

    public boolean isEmpty(){
        return empty;
    }

    public DBError getError(){
        return dbError;
    }

    /**
     * Every error passed to putErrorInVar, in arrival order; getError returns the first match, so
     * the oldest matching entry wins.
     */
    private List<DBError> errorList = new ArrayList<DBError>();

    public Case getCase(){
        return scase;
    }

    public String getCaseName(){
        return scase.name;
    }

    public String getName(){
        return name;
    }


    public List<DBError> getErrorList(){return errorList;}

    public boolean hasError(){
        return dbError.foundError();
    }

    public boolean isScalar(){
        return isScalar;
    }

    public boolean isScalarInSets(){
        return isScalarInSets;
    }

    public boolean isArray(){
        return isArray;
    }

    public boolean isArrayInSets(){
        return isArrayInSets;
    }

    public int getSizeArray(){return dimArray; }

    public int numSets(){return  numSets; }

    /**
     * The setIs methods switch shape without allocating storage, so single-element writes to the
     * array-based shapes return false until a setSize call or the lazy allocation in setValsInSets
     * or setValsArray.
     */
    public void setIsScalar(){
        isScalar = true;
        isScalarInSets = false;
        isArray = false;
        isArrayInSets = false;
    }

    /**
     * After this alone, setOneValueInSets returns false and getters return 0.0 or null, because
     * valSets is still unallocated.
     */
    public void setIsScalarInSets(){
        isScalarInSets = true;
        isScalar = false;
        isArray = false;
        isArrayInSets = false;
    }

    public void setIsArray(){
        isArray = true;
        isScalar = false;
        isScalarInSets = false;
        isArrayInSets = false;
    }

    public void setIsArrayInSets(){
        isArrayInSets = true;
        isScalar = false;
        isScalarInSets = false;
        isArray = false;
    }

    /**
     * Reports only the current error; printAllErrors covers every recorded entry.
     */
    public void printError(){
        System.out.println("Error found in store: " + dbError.getStore());
        System.out.println("case: " + getCaseName() + " device: " + name);
        System.out.println("set: " + dbError.getSet() + " error type: " + dbError.getACNetError());
    }

    /**
     * Finds an error by shape: arrays match on index, scalars in sets match on set, and arrays in
     * sets match on both. The first match in list order is returned, or null when hasError is
     * false.
     */
    public DBError getError(int set, int index){

        if(!hasError()) return null;

        DBError dberr = null;

        Iterator<DBError> iter = getErrorList().iterator();
        while (iter.hasNext()) {
            DBError er = iter.next();
            // A scalar has no set or index, so the current error is returned as soon as the list
            // holds any entry, even when that entry is a different one.
            if( isScalar ){
                return dbError;
            }
            if( isArray && er.getIndex() == index){
                return er;
            }
            if( isScalarInSets && er.getSet() == set) {
                return er;
            }
            if( isArrayInSets  && er.getIndex() == index && er.getSet() == set){
                return er;
            }
        }
        // Reached with an empty list or when no entry matches the requested set or index.
        return null;
    }

    /**
     * Formats the error found by getError with the case name, the variable name and, by shape, the
     * index and/or set. For example, an array B:ABC in case x with an error at index 2 gives "x
     * B:ABC[2]\t error: " followed by the error text. Returns an empty string when nothing
     * matches.
     */
    public String getErrorString(int set, int index){

        if(!hasError()) return "";

        String errStr = "";

        DBError err = getError(set, index);

        if ( err == null){
            return errStr;
        }

        if(isArray){
            errStr = getCaseName() + " " + name + "[" + index + "]\t error: " + err.getACNetError();
        }
        else if(isScalarInSets){
            errStr = getCaseName() + " " + name + " in set# " + set + "\t error: " + err.getACNetError();
        }
        else if(isArrayInSets){
            errStr = getCaseName() + " " + name + "[" + index + "] in set# " + set + "\t error: " + err.getACNetError();
        }
        else{
            errStr = getCaseName() + " " + name + "\t error: " + err.getACNetError();
        }
        return errStr;
    }

    /**
     * Builds one line per recorded error, each prefixed by a newline so the result starts with
     * one, then prints the whole string and also returns it. An empty list prints a blank line and
     * returns "".
     */
    public String printAllErrors(){
        String str = "";

        Iterator<DBError> iter = getErrorList().iterator();
        while (iter.hasNext()) {
            DBError er = iter.next();
            if(isArray){
                str += "\n" + getCaseName() + " " + name + "[" + er.getIndex() + "]\t error: " + er.getACNetError();
            }
            else if(isScalarInSets){
                str += "\n" + getCaseName() + " " + name + "in set# " + er.getSet() + "\t error: " + er.getACNetError();
            }
            else if(isArrayInSets ){
                str += "\n" + getCaseName() + " " + name + "[" + er.getIndex() + "] in set# " + er.getSet() + "\t error: " + er.getACNetError();
            }
            else{
                str += "\n" + getCaseName() + " " + name + "\t error: " + er.getACNetError();
            }
        }
        System.out.println(str);
        return str;
    }

    /**
     * Accepts a name only when its second character is ':' and it is at most 8 characters long,
     * and only with a non-null, defined case. On failure it prints a message and returns, leaving
     * isDefined false so later value writes and reads are refused.
     */
    public Variable(Case caseIs, String varIs){
        if (varIs.charAt(1) != ':'){
            System.out.println("ERROR: Variable name: " + varIs + "is not recognized.");
            return;
        }
        if ( varIs.length() > 8){
            System.out.println("ERROR: Variable name: " + varIs + "is not recognized.");
            return;
        }
        if (caseIs == null || !caseIs.isDefined){
            System.out.println("ERROR: The case for Variable: " + varIs + " is either null or not defined.");
            return;
        }

        name = varIs;
        isDefined = true;
        scase = caseIs;

        theDate = 0;

        numSets = 0;
        dimArray = 0;

        // New variables start as scalars; no allocation is needed because a scalar uses the plain
        // val field.
        isScalar = true;
    }

    /**
     * Writes every stored value for the current shape to the named file, or to standard output
     * when the name is empty.
     */
    public void printDebugInfo(String fileNameIs) {
        PrintStream out = null;

        try {
            if (!fileNameIs.equals("")) {
                File file = new File(fileNameIs);
                out = new PrintStream( new FileOutputStream(file));
            }
            else {
                out = System.out;
            }
        }
        catch (Exception e) {
            // Any failure opening the file falls back to standard output instead of aborting the
            // dump.
            out = System.out;
        }
        out.println("Values for Variable " + this.getCaseName() + " " + this.name);

        if (this.isArrayInSets){
            // Sets run from 0 to numSets inclusive, matching the numSets + 1 rows allocated.
            for(int s=0; s<= this.numSets(); s++){
                for(int i=0; i < this.getSizeArray(); i++){
                    out.println("Set = " + s + ", index = " + i + " is: " + this.getOneValueArrayInSet(s,i));
                }
            }
        }
        else if (this.isArray){
            for(int i=0; i <= this.getSizeArray(); i++){
                out.println("index = " + i + " value: " + this.getOneValueArray(i));
            }
        }
        else if( this.isScalarInSets ){
            for(int i=0; i <= this.numSets(); i++){
                out.println("Set = " + i + " is: " + this.getOneValueInSets(i));
            }
        }
        else if( this.isScalar ){
            out.println("is: " + this.getVal());
        }

    }

    //put error in Variable and zero its values for the affected set
    public void putErrorInVar(String storeIs, int setIs, String errorIs){
        DBError dbErrorIs = new DBError();
        dbErrorIs.setError(true);
        dbErrorIs.setSet(setIs);
        // An empty store string records store 0; any other text must parse as an int, or
        // Integer.parseInt throws NumberFormatException before the error is recorded.
        if (storeIs.equals("")) {
            dbErrorIs.setStore(0);
        }
        else {
            dbErrorIs.setStore(Integer.parseInt(storeIs));
        }
        dbErrorIs.setACNetError(errorIs);

        int sizeErr = errorList.size();
	    errorList.add( sizeErr, dbErrorIs);

        // The new error becomes the one hasError and printError read.
        dbError = dbErrorIs;

        double val = 0.0;

        // Zeroed values are stamped with date -1. The setters return false on a wrong shape,
        // missing storage or an out-of-range set, so in those cases values stay untouched while
        // the error is still recorded.
        long dateIs = Long.parseLong("-1");


        // For the in-sets shapes only the set setIs is cleared and other sets keep their values;
        // array and scalar shapes are cleared entirely.
        if(isArrayInSets()) {
            for (int i = 0; i < getSizeArray(); i++) {
                setOneValueArrayInSet(setIs, i, val, dateIs);
            }
        }
        else if(isArray()){
            for (int i = 0; i < getSizeArray(); i++) {
                setOneValueArray( i, val, dateIs);
            }
        }
        else if(isScalarInSets()){
            setOneValueInSets(setIs, val, dateIs);
        }
        else if(isScalar()){
            setVal(val, dateIs);
        }
    }

    //put error in Variable, taking the error text from the element
    public void putErrorInVar(String storeIs, int setIs, Element acnetErrorIs){
        String errorIs = acnetErrorIs.getText();
        putErrorInVar(storeIs, setIs, errorIs);
    }


    /**
     * Switches to scalar-in-sets and allocates sizeIs + 1 slots for values and dates, so valid set
     * numbers are 0 to sizeIs inclusive; for example, sizeIs 3 gives sets 0, 1, 2 and 3. Earlier
     * per-set values and dates are discarded.
     */
    public boolean setSizeSets(int sizeIs){
        if (!isDefined) return false;
        isScalarInSets = true;
        isArrayInSets = false;
        isScalar = false;
        isArray = false;
        valSets = new double[sizeIs+1];
        numSets = sizeIs;
        theDates = new long[sizeIs+1];
        return true;
    }

    /**
     * Switches to array and allocates sizeIs + 1 elements, so the range checks accept indexes 0 to
     * sizeIs.
     */
    public boolean setSizeArray(int sizeIs){
        if (!isDefined) return false;
        isArray = true;
        isArrayInSets = false;
        isScalar = false;
        isScalarInSets = false;
        dimArray = sizeIs;
        valArray = new double[sizeIs+1];
        return true;
    }


    /**
     * Allocates a (setsIs + 1) by (dimIs + 1) grid plus one date per set, changing the shape flags
     * and both sizes together.
     */
    public boolean setSizeSetsArray(int setsIs, int dimIs){
        if (!isDefined) return false;
        isArrayInSets = true;
        isArray = false;
        isScalar = false;
        isScalarInSets = false;
        numSets = setsIs;
        dimArray = dimIs;
        valSetsArray = new double [setsIs+1][dimIs+1];
        theDates = new long[setsIs+1];
        return true;
    }


    /**
     * Only a scalar accepts this; any other shape returns false without storing.
     */
    public boolean setVal(double value, long dateIs){
        if (!isDefined) return false;
        if ( !isScalar ) return false;
        empty = false;
        val = value;
        theDate = dateIs;
        return true;
    }

    /**
     * When no per-set storage exists it is sized from the input, so a 3-element input allocates 4
     * slots, fills 0 to 2 and leaves slot 3 at 0.0. datesIs and any existing storage must be at
     * least as long as valueIs, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public boolean setValsInSets(double valueIs[], long datesIs[]){
        if (!isDefined) return false;
        if (!isScalarInSets) return false;
        if (valSets == null){
            setSizeSets(valueIs.length);
        }
        for (int i=0; i!= valueIs.length; i++){
            valSets[i] = valueIs[i];
            theDates[i] = datesIs[i];
        }
        empty = false;
        return true;
    }

    /**
     * Sized from the input when valArray is null, as in setValsInSets; a single date covers the
     * whole array.
     */
    public boolean setValsArray(double valueIs[], long dateIs){
        if (!isDefined) return false;
        if (!isArray) return false;
        if (valArray == null){
            setSizeArray(valueIs.length);
        }
        for (int i=0; i!= valueIs.length; i++){
            valArray[i] = valueIs[i];
        }
        theDate = dateIs;
        empty = false;
        return true;
    }


    /**
     * Needs storage from setSizeSetsArray and returns false without it. It copies rows 0 to
     * numSets - 1 and columns 0 to dimArray - 1, so with 2 sets of 3 it copies a 2 by 3 block and
     * leaves the last row and column as they were.
     */
    public boolean setValsArrayInSets(double valueIs[][], long dateIs[]){
        if (!isDefined) return false;
        if (!isArrayInSets) return false;

        if (valSetsArray == null) return false;
        for (int i=0; i!= numSets; i++){
            theDates[i] = dateIs[i];
            for (int j=0; j!= dimArray; j++){
                valSetsArray[i][j] = valueIs[i][j];
            }
        }
        empty = false;
        return true;
    }


    /**
     * Accepts setIs from 0 to numSets inclusive; an out-of-range set or unallocated storage
     * returns false with nothing written.
     */
    public boolean setOneValueInSets(int setIs, double val, long dateIs){
        if (!isDefined) return false;
        if (!isScalarInSets) return false;

        if (valSets == null)   return false;
        if (setIs < 0 || setIs > numSets)  return false;

        valSets[setIs] = val;
        theDates[setIs] = dateIs;
        empty = false;
        return true;
    }

    /**
     * Writing any element also moves the shared array date to dateIs.
     */
    public boolean setOneValueArray(int indexIs, double val, long dateIs) {
        if (!isDefined) return false;
        if (!isArray) return false;

        if (valArray == null) return false;
        if (indexIs < 0 || indexIs > dimArray) return false;

        valArray[indexIs] = val;
        theDate = dateIs;
        empty = false;
        return true;
    }


    /**
     * Updates the date of the whole set, not of the single element.
     */
    public boolean setOneValueArrayInSet(int setIs, int indexIs, double val, long dateIs){
        if (!isDefined) return false;
        if (!isArrayInSets) return false;

        if (valSetsArray == null) return false;
        if (setIs < 0 || setIs > numSets) return false;
        if (indexIs < 0 || indexIs > dimArray) return false;

        valSetsArray[setIs][indexIs] = val;
        theDates[setIs] = dateIs;

        empty = false;
        return true;
    }

    /**
     * Returns 0.0 for any non-scalar shape, so a 0.0 result alone does not mean a stored zero.
     */
    public double getVal(){
        if (!isDefined) return 0.0;
        if ( !isScalar ) return 0.0;
        return val;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this variable's values;
     * null when the shape differs or storage was never allocated.
     */
    public double [] getValsInSets(){
        if (!isDefined) return null;
        if ( !isScalarInSets ) return null;
        return valSets;
    }

    public double [] getValsArray(){
        if (!isDefined) return null;
        if (!isArray) return null;
        return valArray;
    }

    public double [][] getValsArrayInSets(){
        if (!isDefined) return null;
        if (!isArrayInSets) return null;
        return valSetsArray;
    }

    /**
     * An out-of-range set, the wrong shape or missing storage all give 0.0.
     */
    public double getOneValueInSets(int setIs){
        if (!isDefined) return 0.0;
        if ( !isScalarInSets ) return 0.0;
        if ( valSets== null ) return 0.0;
        if ( setIs < 0 || setIs > numSets ) return 0.0;
        return valSets[setIs];
    }

    public double getOneValueArray(int indexIs){
        if (!isDefined) return 0.0;
        if ( !isArray ) return 0.0;
        if ( valArray == null ) return 0.0;
        if ( indexIs < 0 || indexIs > dimArray ) return 0.0;
        return valArray[indexIs];
    }

    public double getOneValueArrayInSet(int setIs, int indexIs){
        if (!isDefined) return 0.0;
        if (!isArrayInSets) return 0.0;
        if (valSetsArray == null) return 0.0;
        if (setIs < 0 || setIs > numSets) return 0.0;
        if (indexIs < 0 || indexIs > dimArray) return 0.0;
        return valSetsArray[setIs][indexIs];
    }

    /**
     * Only the scalar and array shapes keep this single date; the in-sets shapes keep theirs per
     * set and get 0 here.
     */
    public long getDate(){
        if (!isDefined) return 0;
        if ( !isScalar && !isArray) return 0;
        return theDate;
    }

    /**
     * Returns the internal per-set date array for any shape; it stays null until an in-sets shape
     * has been sized.
     */
    public long[] getDatesAllSets(){
        if (!isDefined) return null;
        return theDates;
    }

    /**
     * Checks only definition and set range, not shape; set numbers run from 0 to numSets
     * inclusive.
     */
    public long getDateInASet(int setIs){
        if (!isDefined) return 0;
        if ( setIs < 0 || setIs > numSets ) return 0;
        return theDates[setIs];
    }

    public int getSizeSets(){
        return numSets;
    }

    /**
     * Returns the same flags as isScalar() and related methods, under get-prefixed names.
     */
    public boolean getIsScalar(){
        return isScalar;
    }

    public boolean getIsScalarInSets(){
        return isScalarInSets;
    }

    public boolean getIsArray(){
        return isArray;
    }


    public boolean getIsArrayInSets(){
        return isArrayInSets;
    }
}
