/*
 * Loads one named variable, for one case, from each store in a ValidStores list and keeps one
 * parsed Variable per store in a map keyed by store name. Both constructors that do the work call
 * getTheData when the variable is defined, and every other constructor chains to one of them.
 * getTheData fetches the variable for each store, using FastData inside the firewall and the XML
 * fetch-and-parse path outside it or when FastData throws. It drops any store whose reply is
 * missing, empty, in error or rejected by metConditions, removing that store from the ValidStores
 * list and from the map. The typed getters then look up one store's Variable by name.
 */
package gov.velvetro.controls.applications.osda;

import java.util.HashMap;

import org.jdom.Document;
import org.jdom.Element;

public class VarInStores {

    /**
     * Set only for a defined variable; getTheData prunes the list returned by its getValidStores.
     */
    private ValidStores theStores;
    protected Variable theVar;

    public boolean isEmpty(){
	return empty;
    }
    public String getCaseString(){
	return theVar.getCase().getCaseAliasString();
    }
    public String getName(){
	return theVar.name;
    }

    /**
     * Store name to the Variable fetched for that store; getTheData rebuilds it and keeps only
     * stores that passed every check.
     */
    protected HashMap<String, Variable> vars = new HashMap<>();
    /**
     * Set by getTheData: true when no store is left after pruning.
     */
    private boolean empty;
    private Utilities utils = new Utilities();
    private boolean timeIt = false;
    public void setTimer(boolean arg){
	timeIt = arg;
    }


    public HashMap<String, Variable> getVars(){
	return vars;
    }
    public Variable getTheVar(){
	return theVar;
    }
    public Case getCase() {
	return theVar.scase;
    }


    /**
     * Runs with debug output off and timing on; a false result from getTheData means every store
     * was dropped, which is printed but not thrown.
     */
    public VarInStores(Variable aVar, ValidStores s) {

	theVar = aVar;

	if (theVar.isDefined) {
	    theStores = s;
	    if (!getTheData(false,false,true,"","")) {
		utils.printNoDataMessage(theVar.name,theStores);
	    }
	}
	else {
	    handleUndefined();
	}
    }
 


    /**
     * udp turns on the XML debug dump written under outpath, and showtime prints fetch times;
     * fromxml and fname are handed on to getTheData.
     */
    public VarInStores(Variable aVar, ValidStores s, boolean udp, boolean fromxml, boolean showtime, 
		       String fname, String outpath) {


	theVar = aVar;
	
	if (theVar.isDefined) {

	    theStores = s;
	    if (!getTheData(udp,fromxml,showtime,fname, outpath)) {
		utils.printNoDataMessage(theVar.name,theStores);
	    }
	}
	else {
	    handleUndefined();
	}


    } 


    public VarInStores(Variable aVar, ValidStores s, boolean udp, boolean fromxml, 
		       String fname, String outpath) {
	// Same as the full constructor with timing printed.
	this(aVar, s,udp,fromxml, true,fname, outpath);
    } 



    public VarInStores(Case c,  String v, String stores, boolean udp, boolean fromxml, 
		       String fname, String outpath) {

	// The store list is given as text and parsed by ValidStores.
	this(new Variable(c,v), new ValidStores(stores), udp, fromxml, true, fname, outpath);

    } 

    public VarInStores(Case c,  String v, ValidStores s, boolean udp, boolean fromxml, 
		       String fname, String outpath) {

	this(new Variable(c,v), s, udp, fromxml, true, fname, outpath);
    } 


    public VarInStores(Case c,  String v, ValidStores s) {
	this(new Variable(c,v), s);
    } 


    public VarInStores(Case c,  String v, int istore) {

	// A single store number becomes its decimal text, e.g. 1172 becomes "1172".
	this(c,v, new ValidStores(""+istore));

    } 

    public VarInStores(Case c,  String v, String stores) {

	this(c,v, new ValidStores(stores));

    } 

    public VarInStores(Case c,  String v, int first, int last) {
  	this(c,v, new ValidStores(first, last));
    } 

    public int getSizeArray(String theVar){
	Variable pv = vars.get(theVar);
	return pv.getSizeArray();
    }

    /**
     * Returns 0 for a store with no entry, the same as numSets.
     */
    public int getSizeSets(String theVar){
	Variable pv = vars.get(theVar);
	if (pv==null) {
	    return 0;
	}
	return pv.numSets();

    }

    public int numSets(String theVar){
	Variable pv = vars.get(theVar);
	if (pv==null) {
	    return 0;
	}
	return pv.numSets();

    }

    /**
     * Returns 0 for a missing store, an undefined variable or a non-scalar shape, so a 0 result
     * cannot be told apart from a stored zero.
     */
    public double getVal(String theVar){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return 0;
	}
	if (!pv.isDefined) {
	    return 0;
	}
	if (!pv.isScalar()) {
	    return 0;
	}
	return pv.getVal();
    }


    /**
     * Returns null unless the store's Variable holds one scalar per set.
     */
    public double[] getValsInSets(String theVar){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return null;
	}
	if (!pv.isDefined) {
	    return null;
	}
	if (!pv.isScalarInSets()) {
	    return null;
	}
	return pv.getValsInSets();
    }




    /**
     * Returns null unless the store's Variable is a plain array, so a variable with sets gives
     * null here.
     */
    public double[] getValsArray(String theVar){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return null;
	}
	if (!pv.isDefined) {
	    return null;
	}
	if (!pv.isArray()) {
	    return null;
	}
	return pv.getValsArray();
    }



    public double[][] getValsArrayInSets(String theVar){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return null;
	}
	if (!pv.isDefined) {
	    return null;
	}
	if (!pv.isArrayInSets()) {
	    return null;
	}
	return pv.getValsArrayInSets();
    }



    /**
     * Only scalar-in-sets variables answer; the set number goes to Variable unchecked.
     */
    public double getOneValueInSets(String theVar, int set){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return 0;
	}
	if (!pv.isDefined) {
	    return 0;
	}
	if (!pv.isScalarInSets()) {
	    return 0;
	}
	return pv.getOneValueInSets(set);
    }



    public double getOneValueArray(String theVar, int index){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return 0;
	}
	if (!pv.isDefined) {
	    return 0;
	}
	if (!pv.isArray()) {
	    return 0;
	}
	return pv.getOneValueArray(index);
    }


    public double getOneValueArrayInSet(String theVar, int set, int index){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return 0;
	}
	if (!pv.isDefined) {
	    return 0;
	}
	if (!pv.isArrayInSets()) {
	    return 0;
	}
	return pv.getOneValueArrayInSet(set,index);
    }


    public boolean gotAnyData(){
	return !empty;
    }

    public long getDateLong(String theVar){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return 0;
	}
	if (!pv.isDefined) {
	    return 0;
	}
	if (!pv.isScalar()) {
	    return 0;
	}

	return pv.getDate();
    }




    public java.util.Date getDate(String theVar){
	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return null;
	}
	if ( !pv.isDefined) {
	    return null;
	}

	// A variable with sets may have been read at a different time in each set, so a single date is
	// refused and the caller is pointed to getDateInASet.
	if (pv.isScalarInSets() || pv.isArrayInSets()){
	    System.out.println(" VarInStores.getDate : This variables has sets, possibly taken at different time ");
	    System.out.println("  Use getDateInASet instead ");
	    return null;
	}

	// The long from Variable is used as epoch milliseconds, as java.util.Date expects.
	return new java.util.Date(pv.getDate());


    }




    public java.util.Date getDateInASet(String theVar, int i){

	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return null;
	}
	if ( !pv.isDefined) {
	    return null;
	}

	// Also null when no store survived loading.
	if (isEmpty()){
	    return null;
	}

	return new java.util.Date(pv.getDateInASet(i));


    }


    public long getDateInASetLong(String theVar, int i){


	Variable pv = vars.get(theVar);

	if (pv==null) {
	    return 0;
	}
	if ( !pv.isDefined) {
	    return 0;
	}

	if (isEmpty()){
	    return 0;
	}

	return pv.getDateInASet(i);

    }






    public ValidStores getTheStores(){
	return theStores;
    }




    /**
     * The name is kept before theVar is cleared so the message can still show it; no stores are
     * read for an undefined variable.
     */
    private void handleUndefined() {  

	String name = theVar.name;
	theVar = null;
	System.out.println("VarInStore:  Variable" +  name + " is undefined.");
    }
 





    /**
     * Checks every condition of theStores against one store, fetching each condition's own
     * variable for that store; returns false and records stName in removed at position i on the
     * first failure.
     */
    private boolean metConditions( Store st, String[] removed, int i) {
	String stName;
	Document doc;
	boolean fastOk = true;
	boolean valueOk = true;
	Variable v;

	stName = st.getName();


	// check that the conditions are ok

	for (int ic=0; ic<theStores.getNumConditions() && fastOk;ic++) {

	    // The fastOk test in the loop guard stops at the first failure, so at most one slot of
	    // removed is written per call.
	    v = theStores.getVarForCond(ic);
	    boolean tryFast=false;
	    boolean failedFast=false;
	    // Inside the firewall FastData is tried first for this store with Variable.ALL passed
	    // twice; any exception sets failedFast so the XML path below runs instead.
	    if (Utilities.isInsideFireWall()){

		try {

		    v = ( new FastData()).getDataAndParseReply( new ValidStores(stName), v,Variable.ALL,Variable.ALL);
                    tryFast=true;

		} catch (Exception e){
		    failedFast=true;
		}
		
	    }
	    // The null-reply and empty checks only apply to this XML path.
	    if ((!Utilities.isInsideFireWall()) || failedFast ){
		doc = utils.getData(st, v);
		
		if (doc == null){
		    removed[i++] = stName;
		    System.out.println("data for condition is null removing store: " + stName);
		    fastOk = false;
		    continue;
		}
		else {
		    v = utils.parseReply(doc, v);
		}
		if (v.isEmpty()){
		    removed[i++] = stName;
		    System.out.println("condition is null removing store: " + stName);
		    fastOk = false;
		    continue;
		}
	    }
	    // The value is picked by the variable's shape: if the condition gives set 2 and index 5,
	    // an array in sets is read at set 2, index 5, a plain array at index 5, a scalar in sets
	    // at set 2, and a scalar gives its single value.
	    if (v.isArrayInSets()){
		double val = v.getOneValueArrayInSet( theStores.getISetForCond(ic) , theStores.getIndexForCond(ic));
		valueOk = theStores.checkCondition( ic, val);
		if (!valueOk) System.out.println("the value " + val + " in store # " + stName + " was rejected");
	    } else if (v.isArray()){
		double val = v.getOneValueArray( theStores.getIndexForCond(ic));
		valueOk = theStores.checkCondition( ic, val);
		if (!valueOk) System.out.println("the value " + val + " in store # " + stName + " was rejected");
	    }
	    else if (v.isScalarInSets()){
		double val = v.getOneValueInSets(theStores.getISetForCond(ic));
		valueOk = theStores.checkCondition( ic, val);
		if (!valueOk) System.out.println("the value " + val + " in store # " + stName + " was rejected");
	    } else if (v.isScalar())  {
		
		valueOk = theStores.checkCondition( ic, v.getVal());
		if (!valueOk) System.out.println("the value " + theVar.getVal() + " in store # "+ stName + " was rejected");
	    }
	    
	    // i is a local copy, so this writes at the caller's ierr; the caller moves its own counter
	    // on when false comes back.
	    if (!valueOk) {
		removed[i++] = stName;
		fastOk = false;
	    }
	}

	return fastOk;

    }
			




 
    private boolean getTheDataFromAllStores(boolean udp, boolean fromxml, boolean showtime, 
				      String fname, String outpath) {


	Store st;
	String stName;
	Document doc = null;

	vars = new HashMap<>(theStores.getNumStores());

	Variable v = new Variable(theVar.getCase(), theVar.getName());
	java.util.Date x = new java.util.Date();

	int ierr = 0;

	if (fromxml) {
	    
	    doc = utils.readXML(fname,false);
	    
	    if (showtime) {
		System.out.println("VarInStores: Time to fetch XML: " + ((new java.util.Date()).getTime() - x.getTime()) + " ms.");
	    }

	    // check that we have data
	    if (doc == null) {
		System.out.println("no data in any of the stores: ");
		empty = true;
		theStores.getValidStores().removeAllElements();
		return true;
	    }

	    if (udp && doc != null) {
		utils.printDebugInfo(outpath,true, "reply",doc.getRootElement(),utils.allocateXMLBuffer());
	    }

	    // now get first var for the name
	    utils.parseReply(doc, this);
	}

	else {

	    boolean tryFast=false;
	    boolean failedFast=false;
	    if (Utilities.isInsideFireWall()){
		
		try {
		    
		    ( new FastData()).getDataAndParseReply( theStores,v,this);
		    tryFast=true;
		    
		} catch (Exception e){
		    failedFast=true;
		}
		
	    }
	    if ((!Utilities.isInsideFireWall()) || failedFast ){
		
		doc = utils.getData(theStores, v);
		if (showtime) {
		    System.out.println("VarInStores: Time to fetch XML: " + ((new java.util.Date()).getTime() - x.getTime()) + " ms.");
		}
		
		// check that we have data
		if (doc == null) {
		    System.out.println("no data in any of the stores: ");
		    empty = true;
		    theStores.getValidStores().removeAllElements();
		    return true;
		}
		
		if (udp && doc != null) {
		    utils.printDebugInfo(outpath,true, "reply",doc.getRootElement(),utils.allocateXMLBuffer());
		}
		
		// now get first var for the name
		utils.parseReply(doc, this);
	    }
	
	}
	
	String[] removed = new String[theStores.getValidStores().size()+1];

	// now win through the stores
	for (int i=0; i<theStores.getNumStores(); i++) {

	    stName = theStores.getValidStores().get(i).toString();
	    st = new Store(stName);

	    
	    // now get the variable from the main store

	    if (vars.get(stName)==null) {
		System.out.println("No values for store: " + stName);
		removed[ierr++] = stName;
	    }
	    else {
		if (vars.get(stName).hasError()) {
		    removed[ierr++] = stName;
		    System.out.println(vars.get(stName).getError().getACNetError());
		}
		else {
		    if (!metConditions(st,removed,ierr)) ierr++;
		}
	    }
	}


	int ix=0;
	while ( (ix < removed.length)  && (removed[ix] != null)) {
	    theStores.getValidStores().remove(removed[ix]);
	    vars.remove(removed[ix]);
	    ix++;
	} 

	if (theStores.getNumStores() == 0) empty = true;
	else empty = false; 


	return true;
    }
		
    /**
     * Removals are only recorded during the loop and done after it, because removing inside would
     * shift elementAt(i) and skip stores; returns true when at least one store remains.
     */
    private boolean getTheData(boolean udp, boolean fromxml, boolean showtime, 
				      String fname, String outpath) {


	Store st;
	String stName;
	Document doc= null;
	Element e;
	Variable v;

	// One slot per store is enough: every failure path either continues or leaves metConditions
	// after a single write.
	String[] removed = new String[theStores.getValidStores().size()];
	int ierr=0;

	vars = new HashMap<>(theStores.getNumStores());

	for (int i=0; i<theStores.getNumStores(); i++) {
	    
	    // A fresh Variable per store keeps one store's parsed values out of another store's map
	    // entry.
	    v = new Variable(theVar.getCase(), theVar.getName());
	    stName = theStores.getValidStores().elementAt(i);
	    st = new Store(stName);

	    java.util.Date x = new java.util.Date();

	    boolean tryFast=false;
	    boolean failedFast=false;
	    // tryFast records that FastData returned, which later skips the error check, since doc is
	    // only filled by the XML path.
	    if (Utilities.isInsideFireWall()){

		try {

		    ( new FastData()).getDataAndParseReply( theStores, v, this);
                    tryFast=true;

		} catch (Exception ex){
		    failedFast=true;
		}
		
	    }
	    if ((!Utilities.isInsideFireWall()) || failedFast ){

		// This store alone is fetched; the time printed is counted from x, taken at the start of
		// this store's pass.
		doc = utils.getData(st, v);
		
		if (showtime) {
		    System.out.println("VarInStore: Time to fetch XML: " + ((new java.util.Date()).getTime() - x.getTime()) + " ms.");
		}
		
		
		// check that we have data
		if (doc == null) {
		    removed[ierr++] = stName;
		    System.out.println("No data found for the Variable "   + v.getName() + ", removing store: "  + stName);
		    continue;
		}
		
		// now get first var for the name
		v = utils.parseReply( doc, v);
		
		if (udp) {
		    utils.printDebugInfo(outpath,true, "reply",doc.getRootElement(),utils.allocateXMLBuffer());
		}
	    }
	    
	    // check for emptiness 
	    if (v.isEmpty()) {
		removed[ierr++] = stName;
		System.out.println("The Variable " + v.getName() + " is empty, removing store: "  + stName);
		continue;
	    }
	    
	    // Without this guard doc could be null or belong to an earlier store after a FastData
	    // fetch.
	    if (!tryFast){
		// check for error
		e = doc.getRootElement().getChild("error");
		if (e != null) { 
		    // The error element is stored in the Variable under this store name with index 0, so
		    // getError can print it below.
		    v.putErrorInVar(stName,0,e);
		    v.isEmpty();
		    removed[ierr++] = stName;
		    System.out.println("The Variable " + v.getName() + " has an error, removing store "  + stName);
		    System.out.println("The error is: " + v.getError().getACNetError());
		    continue;
		}
	    }

	    // here also must check for the conditions

	    if (metConditions(st,removed,ierr))vars.put(stName, v);
	    else ierr++;
	    
	}	

	int ix=0;
	// Names were filled from slot 0 with no gaps, so the first null marks the end; each name
	// leaves both the store list and the map.
	while ( (ix < removed.length)  && (removed[ix] != null)) {
	    theStores.getValidStores().remove(removed[ix]);
	    vars.remove(removed[ix]);
	    ix++;
	} 

	// The result is driven only by how many stores are left, not by how many were removed.
	if (theStores.getNumStores() == 0) empty = true;
	else empty = false;

	return !empty;
    }





    /**
     * Sample run: loads C:FBIPNG for the "Inject Pbars" case over a store range, with one
     * condition added on the same variable, printing timings.
     */
    public static void main(String[] args) {

		
	boolean udp = false;
	boolean fromxml = true;
	boolean showtime = true;

	// path is hard-wired here
	String path = "C:/SDA/test/Test2/";

	Case c1 = new Case("ColliderShot", "HEP");
	Case c2 = new Case("ColliderShot", "Inject Pbars");
	Case c3 = new Case("ColliderShot", "Initiate Collisions");
	Case c4 = new Case("ColliderShot", "Proton Injection porch");
	Case c5 = new Case("ColliderShot", "Inject Protons");

	// Stores are given as a first and last number.
	ValidStores v = new ValidStores(1172,1183);
	v.addCondition(new Variable(c2,"C:FBIPNG"),3000,8000,1,0);
	Variable vv = new Variable(c2, "C:FBIPNG");
	VarInStores var = new VarInStores( vv, v,fromxml, udp,  showtime, "", path);

    }

}
