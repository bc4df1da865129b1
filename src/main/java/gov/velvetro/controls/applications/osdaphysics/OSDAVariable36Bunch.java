/*
 * Collects named OSDA variables for one store and acceleration case and turns each into per-set
 * arrays of bunch values. Names are registered into a map as placeholder Variable objects
 * (registerVariables). fetchAndProcessVariables then fetches from the Store every variable that
 * has no data holder yet. It routes each one by name to a processing method that spreads its raw
 * values over the bunches. Each result is kept under the variable's name as a Vector of
 * EmittanceData whose index 0 is an empty placeholder, so element i holds set i and the set count
 * is the size minus one. getData and getNumberOfSets read these holders back, and the debug level
 * is a static value shared by all instances.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class holds data fetched from the OSDA database
 * for the beam emittance calculation.
 * Variables are registered in a form of Variable objects.  Each
 * Variable object contains all the data for one device
 * for all sets of data.  The class restructures these
 * data into EmittanceData objects, one per set, holding
 * the values for every bunch.  The data are organized
 * by variable and, for each variable, by set.
 *
 * @see Variable
 * @see Store
 * @see Case
 * @see Constants
 * @see AccelerationState
 * @see EmittanceData
*/
public class OSDAVariable36Bunch {

/** hash for storing data */
protected HashMap<String,Vector<EmittanceData>> mainVariableDataHolderHash;

/** hash for storing variables by name */
protected HashMap<String,Variable> mainVariableHash;

/** indicator if front end data were fetched */
protected boolean frontEndDataFetched;


//performance modifications, static arrays defined once for all instances
protected static final EmittanceData[] emittanceDataArray=new EmittanceData[1];
protected static final OSDAVariable36BunchData[] variableDataArray=new OSDAVariable36BunchData[1];
protected static final String[] stringArray=new String[1];

// following parameters define the inputs from the outside
/** OSDA Store for this Variable */
protected Store theStore;

/** Acceleration state for this Variable */
protected AccelerationState theState;

/** Case for this Variable */
protected Case theCase;

/** Accelerator for this Variable */
protected int theAccelerator;

/** set number for this Variable */
protected int theSet;

/** indicator if the beam is proton (pp) */
protected boolean isProton;

/** derived from parameters above */
protected String theStoreName, theCaseAlias;



private static final String ourName="OSDAVariable36Bunch";



/** debug parameter 0 = no messages */
protected static int debug = 0;

protected static String datePattern = "yyyy MM dd HHmm ss";

protected static SimpleDateFormat sdFormat = new SimpleDateFormat(datePattern);




/** constructor */
public OSDAVariable36Bunch(Store aStore, AccelerationState aState){

        if(debug>1)printIt(" OSDAVariable36Bunch constructor called for: " +
            "Store " + aStore + "\n" +
            "AccelerationState " + aState);

        // The case, accelerator and beam type all come from the given state, so they agree with it
        // by construction; a null state fails here with NullPointerException.
        Case aCase = aState.getCase();
        int anAccelerator = aState.getAccelerator();
        boolean aProton = aState.isProton();

        // Every field read by verifyParametersAndInitialize (store, case, accelerator, proton
        // flag) must be assigned before that call below.
        theStore = aStore;

        theCase = aCase;

        theAccelerator = anAccelerator;

        isProton = aProton;

        theState=aState;

        // Creates the empty maps and rejects bad accelerators, case owners, case names and stores;
        // if any check throws, the object is never constructed.
        verifyParametersAndInitialize();

        theStoreName = aStore.getName();

        theCaseAlias = aCase.getCaseAliasString();

        // Pads a one-character alias with a leading space so it is at least two characters wide,
        // e.g. "4" becomes " 4"; longer aliases are kept as they are.
        if(theCaseAlias.length()<2)theCaseAlias = " " + theCaseAlias ;

        }



/** constructor */
public OSDAVariable36Bunch(Store aStore, Case aCase, int anAccelerator, boolean aProton){

        if(debug>1)printIt(" constructor called for: " +
            "Store " + aStore.getName() +
            " case " + aCase.name + " case alias: " + aCase.getCaseAlias() + "\n" +
            "anAccelerator " + anAccelerator +
            " proton " + aProton);

        theStore = aStore;

        theCase = aCase;

        isProton = aProton;

        //may throw an exception
        theState=new AccelerationState(aCase,anAccelerator,aProton);

        // The accelerator is read back from the new state rather than taken from the argument, so
        // the validation below checks whatever AccelerationState holds.
        theAccelerator = theState.getAccelerator();

        // Validation runs only after theState exists, so any exception from the AccelerationState
        // constructor surfaces before these checks.
        verifyParametersAndInitialize();

        theStoreName = aStore.getName();

        theCaseAlias = aCase.getCaseAliasString();

        // Same padding as in the other constructor, so both constructors yield aliases of at least
        // two characters.
        if(theCaseAlias.length()<2)theCaseAlias = " " + theCaseAlias ;

        }





/** disable constructor */
protected OSDAVariable36Bunch(){
    // Always throws, so a subclass has to chain to one of the public constructors.
    IllegalArgumentException iae
        = new IllegalArgumentException("Do not use this constructor as more data is needed to instantiate a variable");
    throw iae;
    }





/**
 * Resets both maps to empty, then validates in order: accelerator range, case owner, one
 * case-specific beam restriction, a null case name, and a valid store for ColliderShot cases. The
 * first failing check throws.
 */
private void verifyParametersAndInitialize(){

        // Starts with empty maps; running this again would drop every variable already registered
        // or processed.
        mainVariableDataHolderHash = new HashMap();

        mainVariableHash = new HashMap();

        // Accelerator 0 passes; any other value must lie in 30002 to 30013 inclusive, so for
        // example 30001 or 30014 throws IllegalArgumentException.
        if(theAccelerator != 0 &&
            (theAccelerator<30002
                || theAccelerator>30013))throw
            new IllegalArgumentException("Invalid accelerator alias "
            + Integer.toString(theAccelerator));

        //check case's owner
        if (!theCase.getOwner().equals("ColliderShot") && !theCase.getOwner().equals("PbarTransferShot"))
            throw new NotAValidCaseOwnerException(theCase.getOwner());

        if(debug>1)printIt(" case name: " + theCase.name + " case alias: "
            + theCase.getCaseAlias() + " defined " + theCase.isDefined);

        // Only the exact combination of this case name (in any letter case), accelerator 30011 and
        // a non-proton beam is rejected. With a null case name equalsIgnoreCase returns false, so
        // that case falls through to the null check below.
        if("Pbar Injection porch".equalsIgnoreCase(theCase.name)
            && theAccelerator == 30011 && !isProton)
            throw new IllegalArgumentException("Pbar in "+theCase.name);

        //this means NoSuchCase
        if(theCase.name == null)throw new NoSuchCaseException();

        // for proton beam we definitely need a store to get development
        // data, for the pbar accelerations we should have a Main Injector
        // store as well, better yet we will get the pbar Main Injector
        // variables from the same store in which we get proton data

        if (theCase.getOwner().equals("ColliderShot")
            && !theStore.isValid())throw
            new NoSuchStoreException(theStore.getName());

        }



/**
 * Lists every holder key and, for each, sets 1 to size minus 1; index 0 is skipped because it only
 * holds the empty placeholder.
 */
public String toString(){

        StringBuffer text=new StringBuffer(1000);

        text.append("\n");

        for(Iterator<String> keys = mainVariableDataHolderHash.keySet().iterator();
            keys.hasNext();){

            String key = keys.next();

            text.append("OSDAVariable36Bunch: variables\n");

            //note that we start from set # 1

            for(int i=1; i<mainVariableDataHolderHash.get(key).size(); i++){

                text.append("OSDAVariable36Bunch: "
                    + key
                    + " set number " + i + "\n");

                text.append("OSDAVariable36Bunch: "
                    + mainVariableDataHolderHash.get(key).get(i));

                }

            text.append("\n");

            }

        return text.toString();

        }




/**
 * Appends variableName only if no equal string is already in the list, so the list stays free of
 * duplicates; a duplicate is reported unless debug is set below 0.
 */
protected static void addUniqueString(Vector<String> variableNames, String variableName){

        if(!variableNames.contains(variableName)){

            if(debug>1)printIt("Adding " + variableName + " to the list");

            variableNames.add(variableName);

            }

        else{
            if(debug>-1)printIt(variableName + " on the list already");
            }

        }





/**
 * Adds a placeholder Variable built from theCase for each name in sv that the map lacks. Existing
 * entries, including ones already fetched, are never replaced. A name repeated in sv is added
 * once, because its first occurrence is already in the map when the second is reached.
 */
protected static void registerVariables(HashMap<String,Variable> variables,
    Vector<String> sv, Case theCase){


    if(debug>1)printIt(" registering " + sv.size() + " variables");

    //loop over requested variables
    for(int ind=0; ind < sv.size(); ind++){

        String vn = sv.get(ind);

        //check if the variable had already been declared
        if(variables.containsKey(vn)){

            if(debug>0)printIt(" variable " + vn
                + " had already been registered! will skip it now");

            continue;

            }

        if(debug>2)printIt(" registering " + vn);

        // The placeholder only knows its case and name; fetchVariableData later swaps it for the
        // object returned by the store.
        variables.put(vn,new Variable(theCase,vn));

        }

    }





/** fetches the data of the registered variables which have not been fetched yet */
protected static boolean fetchVariableData(HashMap<String,Vector<EmittanceData>> variableDataHolderHash,
    HashMap<String,Variable> variableHash, Store theStore){

    //for acknowledging the error
    boolean ok = true;

    //variables actually fetched in this call
    HashMap<String,Boolean> variablesFetchedThisTimeHash = new HashMap();

    if(debug>1)printIt(" fetching " + variableHash.size() + " variables");

    //loop over requested variables
    for(Iterator<String> varNames = variableHash.keySet().iterator();
        varNames.hasNext();){

        //get next variable name
        String vName = varNames.next();

        //check if the variable had already been fetched
        if(variableDataHolderHash.containsKey(vName)){

            // A holder exists once processing has started, so a variable is fetched at most once
            // across calls, even when its processing failed.
            if(debug>0)printIt(" variable " + vName
                + " data had already been fetched! will skip it now");

            continue;

            }

        // Replacing the value of a key that is already present, as done two statements below, is
        // not a structural change to a HashMap, so iterating its keySet while doing so does not
        // throw ConcurrentModificationException.
        variablesFetchedThisTimeHash.put(vName, new Boolean(true));

        if(debug>2)printIt(" fetching " + vName);

        //fetch the variable
        Variable var = theStore.getValueOfVariable(variableHash.get(vName));

        //add the variable to the Hash
        // the variable has just been fetched and contains value
        // now is the time to replace placeholder with the actual data
        variableHash.put(vName,var);

        if(debug>4)var.printDebugInfo("");

        }

    //check for errors, variables fetched this time only!
    for (Iterator<String> varNames = variablesFetchedThisTimeHash.keySet().iterator();
        varNames.hasNext();){

        //get next variable name
        String vName = varNames.next();

        Variable var = variableHash.get(vName);

        // One variable with an error makes the call return false, but every variable fetched now
        // is still checked and its error printed unless debug is below 0.
        if (var.hasError()){

            if(debug>-1)var.printError();

            ok = false;

            }

        }

    return ok;

    }




/**
 * Runs fetch and processing on this instance's maps and store. Returns true only if every new
 * variable fetched without error and processed without the two exceptions caught below.
 */
public boolean fetchAndProcessVariables(){
    return fetchAndProcessVariables(mainVariableDataHolderHash, mainVariableHash,
        theStore, isProton);
    }



/**
 * Fetches first, then processes each variable lacking a holder. A variable that throws
 * NoSetsForVariableException or ArrayIndexOutOfBoundsException keeps its placeholder-only holder.
 * That holder shows zero sets and makes later calls skip the variable. Other runtime exceptions
 * reach the caller.
 */
protected static boolean fetchAndProcessVariables(HashMap<String,Vector<EmittanceData>> variableDataHolderHash,
    HashMap<String,Variable> variableHash, Store theStore, boolean isProton){

    //for acknowledging the error
    boolean ok = true;

    //first fetch the data
    ok = fetchVariableData(variableDataHolderHash, variableHash, theStore);

    //second process the data

    //loop over requested variables
    for(Iterator<String> varNames = variableHash.keySet().iterator();
        varNames.hasNext();){

        //get next variable name
        String vName = varNames.next();

        if(debug>2)printIt(" will process " + vName);

        //check if the variable had already been processed
        if(variableDataHolderHash.containsKey(vName)){

            if(debug>0)printIt(" variable " + vName
                + " had already been processed! will skip it now");

            continue;

            }

        //can assume that variable data had been fetched
        Variable variable = variableHash.get(vName);

        //we need the variable at this point in order to know
        //how many sets it has
        Vector<EmittanceData> variableDataHolder =
            new Vector<EmittanceData>(variable.numSets(),1);

        EmittanceData emptyData = new EmittanceData();

        //start the Vector with an empty object so emittanceData's set
        //number matches its position in the Vector and gurantees the
        //1-1 correspondence
        //calling getData(variableDataHolderHash.get(vName),set) with
        //set equal to emittanceData.getSetNumber() will retrieve
        //the required emittanceData at position "set" in the Vector
        variableDataHolder.add(emptyData);

        //add the empty set to the hash
        variableDataHolderHash.put(vName,variableDataHolder);

        if(debug>2)printIt(" adding variableDataHolder for " + vName);

        // Because the holder is already in the hash, it stays there even if processing throws, and
        // processVariable adds its sets to this same Vector object.
        try{

        //may throw: NoSetsForVariableException
        processVariable(variableDataHolderHash, variableDataHolder,variable,isProton, theStore);

        }

        catch(NoSetsForVariableException ex){
            if(debug>-1)printIt(" variable " + vName + " had no sets");
            // The flag becomes false, but the loop goes on with the remaining variables.
            ok = false;
            }

        catch(ArrayIndexOutOfBoundsException ex){
            ex.printStackTrace();
            ok = false;
            if(debug>-1)printIt(" problem with variable " + vName);
            }

        }

    return ok;

    }







/** process one variable */
protected static void processVariable(HashMap<String,Vector<EmittanceData>> variableDataHolderHash, Vector<EmittanceData> variableDataHolder,
    Variable theVar, boolean isProton, Store theStore){

    //if nOfSets = 0 the variable may be an array or a scalar
    int nOfSets = theVar.numSets();

    // The branches below are tested in order and the first match wins. Exact names come before
    // prefixes, so for instance T:FWFRSH takes its own branch rather than the wider T:FW one. A
    // name shorter than six characters makes the substring below throw
    // StringIndexOutOfBoundsException.
    String theVarName = theVar.getName();
    // to multiplex many calls to teh same method depending on the variable name
    String theVarSubstring = theVarName.substring(0,6);


    if(debug>1)printIt(" working on Variable " + theVarName + " substring is: " + theVarSubstring);

    if(debug>3)theVar.printDebugInfo("");


    // Zero sets are accepted only for a plain array or scalar without an error. Any other variable
    // with no sets, or a zero-set variable that has an error, is rejected so the caller marks the
    // run as failed.
    if(nOfSets == 0 && ((!theVar.isArray() && !theVar.isScalar()) || theVar.hasError())){
        throw new NoSetsForVariableException(theVar.getName()
            + " " + theVar.getCaseName() + " " + theVar.getCase().getCaseAliasString());
        }


    if(debug>1)printIt(" Variable " + theVarName + " has " + nOfSets + " sets. and is array is " + theVar.isArray());

    ////////WHEP
    if(theVarName.equals("I:WHEP02")){
        // Each named device reads one fixed element of its per-set row: here 4*36 = 144. The other
        // WHEP branches use 6*36 = 216, 8*36+1 = 289 and 10*36+1 = 361, and the WVEP names repeat
        // these. The WHEA and WVEA names use 180, 252, 328 and 400.
        int offset = 4*36;
        if(debug>4)theVar.printDebugInfo("");
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WHEP04")){
        int offset = 6*36;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WHEP03")){
        int offset = 8*36+1;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WHEP05")){
        int offset = 10*36+1;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    ////////WVEP
    else if(theVarName.equals("I:WVEP02")){
        int offset = 4*36;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WVEP04")){
        int offset = 6*36;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WVEP03")){
        int offset = 8*36+1;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WVEP05")){
        int offset = 10*36+1;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    ////////WHEA
    else if(theVarName.equals("I:WHEA02")){
        int offset = 5*36;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WHEA04")){
        int offset = 7*36;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WHEA03")){
        int offset = 9*36+4;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WHEA05")){
        int offset = 11*36+4;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    ////////WVEA
    else if(theVarName.equals("I:WVEA02")){
        int offset = 5*36;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WVEA04")){
        int offset = 7*36;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WVEA03")){
        int offset = 9*36+4;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("I:WVEA05")){
        int offset = 11*36+4;
        processMIVariable(variableDataHolder, offset, theVar, isProton);
        }

    ////////Other I: variables
    else if(theVarSubstring.equals("I:SBD0")){
        if(debug>2)printIt(" working on Variable " + theVarName + " substring is: " + theVarSubstring);
        // Prefix match: any name starting with I:SBD0 comes here, once the exact I: names above
        // have been ruled out.
        processMISBDVariable(variableDataHolder, theVar, isProton);
        }

    ////////A:EMT3V..
    else if(theVarSubstring.equals("A:EMT3") || theVarSubstring.equals("X:EMIT")){
        if(debug>2)printIt(" working on Variable " + theVarName + " substring is: " + theVarSubstring);
        // These hold one scalar per set and are only valid for a non-proton beam;
        // processAccumulatorVariable throws otherwise.
        processAccumulatorVariable(variableDataHolder, theVar, isProton);
        }


    ////////T: variables

    else if(theVarName.substring(0,4).equals("T:SL")){
        // The store name is parsed as a decimal integer, so a non-numeric name throws
        // NumberFormatException. Stores numbered below 3564 use offset 0 and others use 1: store
        // 3000 reads bunch b from element b, store 4000 from element b+1.
        int offset=1;
        int s=Integer.parseInt(theStore.getName());
        if(s<3564) offset=0;
        processTeVVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.substring(0,5).equals("T:SBD")){
        // T:SBD, C:FBI and the two ILUM prefixes all read bunch b from element b+1, skipping
        // element 0 of each row.
        int offset=1;
        if(debug>3)printIt(" working on Variable " + theVarName);
        processTeVVariable(variableDataHolder, offset, theVar, isProton);
        }


    else if(theVarName.substring(0,5).equals("C:FBI")){
        int offset=1;
        if(debug>3)printIt(" working on Variable " + theVarName);
        processTeVVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.substring(0,8).equals("C:B0ILUM")
        || theVarName.substring(0,8).equals("C:D0ILUM")){
        int offset=1;
        if(debug>3)printIt(" working on Variable " + theVarName);
        processTeVVariable(variableDataHolder, offset, theVar, isProton);
        }

    else if(theVarName.equals("T:FWFRSH")){
        // Offset 0; processTeVVariable handles this name on its own path, filling bunches 0 and 1
        // and copying bunch 1 into the rest.
        int offset=0;
        if(debug>3)printIt(" working on Variable " + theVarName);
        processTeVVariable(variableDataHolder, offset, theVar, isProton);
        }

    //catches T:W... variables
    else if(theVarName.substring(0,3).equals("T:W")){
        // For a non-proton beam each read starts one full bunch count further along the row, so
        // with N bunches bunch b reads element N+b.
        int offset=0;
        // fixed offset for pbar
        if(!isProton) offset = Constants.getDefaultNumBunches();
        if(debug>3)printIt(" working on Variable " + theVarName);
        processTeVVariable(variableDataHolder, offset, theVar, isProton);
        }


    //catch variable T:FW...
    else if(theVarName.substring(0,4).equals("T:FW")){

        // first get the first pass
        // append _1 to variable name used in hash to get the first part
        String vName = theVarName +"_1";

        // Each T:FW name is read twice from the same Variable, at offset 0 and at offset N (the
        // bunch count), into separate holders stored as name_1 and name_2. Both then feed
        // averageTwoDataHolders, which rebuilds the main holder. The hash keeps all three entries
        // afterwards.
        Vector<EmittanceData> evariableDataHolder =
            new Vector<EmittanceData>(theVar.numSets(),1);

        EmittanceData emittanceData = new EmittanceData();

        evariableDataHolder.add(emittanceData);

        //add the empty set to the hash with new name
        variableDataHolderHash.put(vName,evariableDataHolder);

        if(debug>2)printIt(" adding variableDataHolder for " + vName);

            // working on the first part
            int offset=0;
            processTeVVariable(evariableDataHolder, offset, theVar, isProton);

            //change the variable name
            int fsn = getNumberOfSets(evariableDataHolder);

            // Vector.get hands back the stored object itself, so the rename already takes effect
            // there; setElementAt only writes the same reference back.
            for(int sn = 1; sn <= fsn; sn++){

                EmittanceData tmpe = getData(evariableDataHolder, sn);

                String avn = tmpe.getOSDAVariableName();

                tmpe.setOSDAVariableName(avn+"_1");

                evariableDataHolder.setElementAt(tmpe, sn);

                }

            // first part done
            // get the second part

            // clear the new name
            evariableDataHolder = new Vector<EmittanceData>(theVar.numSets(),1);

            emittanceData = new EmittanceData();

            evariableDataHolder.add(emittanceData);

            vName = theVarName +"_2";

            //add the empty set to the hash with new name
            variableDataHolderHash.put(vName, evariableDataHolder);

            if(debug>2)printIt(" adding variableDataHolder for " + vName);

            //working on the second part of the store
            offset=Constants.getDefaultNumBunches();

            // The second pass reads bunch b from element N+b, so each row must hold at least 2N
            // elements in the normal path of processTeVVariable.
            processTeVVariable(evariableDataHolder, offset, theVar, isProton);

            //change the variable name
            fsn = getNumberOfSets(evariableDataHolder);

            for(int sn = 1; sn <= fsn; sn++){

                EmittanceData tmpe = getData(evariableDataHolder, sn);

                String avn = tmpe.getOSDAVariableName();

                tmpe.setOSDAVariableName(avn+"_2");

                evariableDataHolder.setElementAt(tmpe, sn);

                }

            // second part done
            // both parts are collected
            // average
            averageTwoDataHolders(variableDataHolder,
                variableDataHolderHash.get(theVarName+"_1"),
                variableDataHolderHash.get(theVarName+"_2"));

            // fsn counts the _2 sets, and averageTwoDataHolders has already required both passes
            // to match it. The averaged sets carry the _1 name copied from the first holder, so
            // they are renamed back to the plain name here.
            for(int sn = 1; sn <= fsn; sn++){

                EmittanceData tmpe = getData(variableDataHolder, sn);

                tmpe.setOSDAVariableName(theVarName);

                variableDataHolder.setElementAt(tmpe, sn);

                }

        }

    //catch all other variables
    else {

        // assuming offset
        int offset = 1;

        // The warning prints unless debug is -5 or lower, and bunch b is then read from element
        // b+1.
        if(debug>-5)printIt(" working on Variable " + theVarName + "; unknown offset warning, assuming 1; please check");

        processTeVVariable(variableDataHolder, offset, theVar, isProton);
        }

    }






/**
 * Spreads one scalar per set over that set's four bunches, as listed by
 * AccelerationState.getPbarInjectionSetBunches; every other bunch of the set stays NaN. A proton
 * beam is rejected before any data are read.
 */
protected static void processAccumulatorVariable(Vector<EmittanceData> variableDataHolder,
    Variable theVar, boolean isProton){


        double[] variableValues = new double[Constants.getDefaultNumBunches()];

        int[] variableQuality = new int[Constants.getDefaultNumBunches()];

        EmittanceData variableData;

        String theVarName = theVar.getName();

        if(debug>3)printIt(" working on Scalar Variable " + theVarName);

        if(isProton){
            throw new IllegalArgumentException("Not a pbar in case "+theVar.getCase().getCaseAliasString()
                + " " + theVar.getCase().getCaseAliasString() + " Variable " + theVarName);
            }


        int nOfSets = theVar.numSets();

        long tmpdates[] = theVar.getDatesAllSets(); //one more date then set values

        double tmpvals[] = theVar.getValsInSets();  //one more value then value sets

        for(int nSet = 1; nSet <= nOfSets; nSet++){

            //initialize to NaN the bunch values and 0 for quality

            //could initthe following lines of code at the prevous level but
            //some devices could return less data than others

            for(int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++){
                variableValues[nTeVBunch] = Double.NaN;
                variableQuality[nTeVBunch] = 0;
                }

            double theValue = tmpvals[nSet];

            // Only these two exact names are scaled, e.g. a stored 2.0 becomes 2.0 times the
            // default accumulator beta-gamma; other A:EMT3 and X:EMIT names keep their raw value.
            if(theVarName.equals("A:EMT3HN")||theVarName.equals("A:EMT3VN")){

                //convert old value to the one which includes beta gamma info

                theValue *= Constants.getDefaultAccumulatorBetaGamma();

                }


            for(int icnt = 0; icnt < 4; icnt++){

                //four bunches per data set, all with the same value

                int nTeVBunch = AccelerationState.getPbarInjectionSetBunches(nSet)[icnt];

                if(debug>3)printIt(" Set = " + nSet
                        + " bunch = " + nTeVBunch
                        + " is: " + theValue);

                variableValues[nTeVBunch] = theValue;

                variableQuality[nTeVBunch] = 0;

                }

            variableData = new EmittanceData();

            variableData.setBunchDataValues(variableValues);

            variableData.setBunchDataQuality(variableQuality);

            variableData.setDate(tmpdates[nSet]);

            variableData.setSetNumber(nSet);

            variableData.setOSDAVariableName(theVar.getName());

            // One EmittanceData per set is appended in set order after the placeholder, so the
            // element at index nSet carries set number nSet.
            variableDataHolder.add(variableData);

            }

        }






/** process MI variable */
protected static void processMIVariable(Vector<EmittanceData> variableDataHolder,
    int offset, Variable theVar, boolean isProton){

        double[] variableValues = new double[ Constants.getDefaultNumBunches()];

        int[] variableQuality  = new int[ Constants.getDefaultNumBunches()];

        EmittanceData variableData;

        String theVarName = theVar.getName();

        if(debug>1)printIt(" working on MI Variable " + theVarName);

        // Rows and dates are indexed by set number starting at 1, matching the loop below.
        double[][] tmpvals = theVar.getValsArrayInSets();

        long[] tmpdates = theVar.getDatesAllSets();

        int nOfSets = theVar.numSets();

        for(int nSet = 1; nSet <= nOfSets; nSet++){

            for(int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++){
                variableValues[nTeVBunch] = Double.NaN;
                variableQuality[nTeVBunch] = 0;
                }

            int nTeVBunch = -1;
            int derrivedOffset = -1;

            if(isProton){

                // For protons each set fills a single bunch, set k going to bunch k-1, e.g. with
                // offset 144 set 3 gives bunch 2 the value tmpvals[3][144]. The number of sets
                // must not exceed the bunch count.
                nTeVBunch = nSet - 1;

                derrivedOffset = offset;
                variableValues[nTeVBunch] = tmpvals[nSet][derrivedOffset];
                variableQuality[nTeVBunch] = 0;

                if(debug>2)printIt(" " + theVarName
                    + " for tevb,set,nsub "
                    + nTeVBunch
                    + "," + nSet
                    + "," + nTeVBunch%4
                    + "," + tmpvals[nSet][derrivedOffset]
                    );

                }

            else {

                for(int icnt = 0; icnt < 4; icnt++){

                    //each set fills four bunches from consecutive array elements

                    nTeVBunch = AccelerationState.getPbarInjectionSetBunches(nSet)[icnt];

                    // With offset 289, for instance, the set's four bunches receive elements 289,
                    // 290, 291 and 292 of its row, in the order getPbarInjectionSetBunches lists
                    // them.
                    derrivedOffset = offset+icnt;

                    if(debug>2)printIt(" " + theVarName
                        + " for tevb,set,nsub "
                        + nTeVBunch
                        + "," + nSet
                        + "," + icnt
                        + "," + tmpvals[nSet][derrivedOffset]
                        );

                    variableValues[nTeVBunch] = tmpvals[nSet][derrivedOffset];
                    variableQuality[nTeVBunch] = 0;

                    }
                }


            variableData = new EmittanceData();

            variableData.setBunchDataValues(variableValues);

            variableData.setBunchDataQuality(variableQuality);

            variableData.setDate(tmpdates[nSet]);

            variableData.setSetNumber(nSet);

            variableData.setOSDAVariableName(theVarName);

            if(debug>2)printIt(" variableData to be added " + variableData);

            variableDataHolder.add(variableData);

            if(debug>2)printIt(" variableDataHolder.size() after add "
                + variableDataHolder.size());

            }

        }





/** process MISBD variable */
protected static void processMISBDVariable(Vector<EmittanceData> variableDataHolder, Variable theVar,
    boolean isProton){

    // An empty variable adds no sets, so its holder keeps only the placeholder and reports zero
    // sets.
    if (theVar.isEmpty()) return;

        double[] variableValues = new double[ Constants.getDefaultNumBunches()];

        int[] variableQuality = new int[ Constants.getDefaultNumBunches()];

        EmittanceData variableData;

        String theVarName = theVar.getName();

        if(debug>1)printIt(" working on MISBD Variable " + theVarName);

        int lenArr=0;
        int nOfSets=0;
        int setBeg=0;
        int setEnd=0;

        lenArr = theVar.getSizeArray();

        // An array in sets yields rows 1 to numSets; otherwise the temporary arrays get a single
        // usable row 1.
        if(theVar.isArrayInSets()){
            nOfSets = theVar.numSets();
            }
        else{
            nOfSets=1;
            }

        double tmpvals[][]=new double[nOfSets+1][lenArr];

        long tmpdates[] = new long[nOfSets+1];

        if(theVar.isArrayInSets()){
            tmpvals = theVar.getValsArrayInSets();
            tmpdates = theVar.getDatesAllSets();
            setBeg=1; setEnd=nOfSets;
            }
        // A plain array is processed as set 1 only. Its single EmittanceData lands at index 1 and
        // carries set number 1.
        if(theVar.isArray()){
            tmpvals[1] = theVar.getValsArray();
            lenArr = theVar.getSizeArray();
            tmpdates[1] = theVar.getDate();
            setBeg=1; setEnd=1;
            }


        for(int nSet = setBeg; nSet <= setEnd; nSet++){

            //reset bunch values and quality
            for(int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++){
                variableValues[nTeVBunch] = Double.NaN;
                variableQuality[nTeVBunch] = 0;
                }

            if(isProton){

                // For protons the whole row except element 0 is summed into bunch nSet-1, e.g. a
                // row {x, 1, 2, 3} gives 6 whatever x is.
                double Sum = 0.0;
                for(int i=1; i<lenArr; i++){
                    Sum += tmpvals[nSet][i];
                    }
                // bunch index is nSet - 1
                variableValues[nSet-1] = Sum;
                variableQuality[nSet-1] = 0;

                if(debug>2)printIt(" " + theVarName
                    + " for tevb,set,nsub "
                    + nSet
                    + "," + nSet
                    + "," + nSet%4
                    + "," + Sum
                    );

                }

            else {

                for (int k=0; k<4; k++){

                    // The row after element 0 is cut into four windows of 21 elements: k=0 covers
                    // 1 to 21, k=1 22 to 42, k=2 43 to 63 and k=3 64 to 84, with endL exclusive.
                    int startL = k*21+1;
                    int endL   = k*21+22;

                    // A short row truncates the window, and a window starting past the end sums
                    // nothing and stays 0.0. For example, with lenArr 50, window k=2 covers 43 to
                    // 49 and k=3 gives 0.0.
                    if (endL > lenArr) endL = lenArr;

                    double Sum = 0.0;
                    for(int i=startL; i<endL; i++){
                        Sum += tmpvals[nSet][i];
                        }

                    // sets 0 and 1 are marked as NaN
                    if(nSet < 2) Sum = Double.NaN;

                    // Each window goes to one of this set's four bunches, in the order
                    // getPbarInjectionSetBunches returns them.
                    int bunchInd = AccelerationState.getPbarInjectionSetBunches(nSet)[k];

                    variableValues[bunchInd] = Sum;

                    variableQuality[bunchInd] = 0;

                    if(debug>2)printIt(" " + theVarName
                        + " for tevb,set,nsub "
                        + bunchInd
                        + "," + nSet
                        + "," + bunchInd%4
                        + "," + variableValues[bunchInd]
                        );

                    }

                }


            variableData = new EmittanceData();

            variableData.setBunchDataValues(variableValues);

            variableData.setBunchDataQuality(variableQuality);

            variableData.setDate(tmpdates[nSet]);

            variableData.setSetNumber(nSet);

            variableData.setOSDAVariableName(theVarName);

            if(debug>2)printIt(" variableData to be added " + variableData);

            variableDataHolder.add(variableData);

            if(debug>2)printIt(" variableDataHolder.size() after add "
                + variableDataHolder.size());

            }

        }





/** process a TeV variable */
protected static void processTeVVariable(Vector<EmittanceData> variableDataHolder,
    int offset, Variable theVar, boolean isProton){

    // single arrays and scalars are treated as set 1


        double[] variableValues = new double[ Constants.getDefaultNumBunches()];

        int[] variableQuality = new int[ Constants.getDefaultNumBunches()];

        EmittanceData variableData;

        String theVarName = theVar.getName();


        if(debug>1)printIt(" working on TeV Variable " + theVarName
            + " with offset " + offset
            );


        if(debug>3)theVar.printDebugInfo("");

        // The branches below bring every supported shape into one form, tmpvals[set][element] and
        // tmpdates[set], with sets starting at 1. If none applies, nOfSets stays 0 and no set is
        // added.
        int nOfSets = 0;

        double[][] tmpvals = null;

        long[] tmpdates = null;

        if(theVar.isArrayInSets()){
            nOfSets = theVar.numSets();
            if(debug>2)printIt(" working on TeV Array Variable in " +nOfSets + " sets: " + theVarName
                + " with offset " + offset
                );
            tmpvals = theVar.getValsArrayInSets();
            tmpdates = theVar.getDatesAllSets();
            }

        else if(theVar.isArray()){ //note that sets start with 1

            if(debug>2)printIt(" working on TeV Array Variable " + theVarName
                + " with offset " + offset
                );

            // A plain array is copied element by element into row 1 of a two-row array; row 0
            // stays null and is never read.
            tmpvals = new double[2][];
            double tmpa[] = theVar.getValsArray();
            tmpvals[1] = new double[tmpa.length];
            for (int ind = 0; ind < tmpa.length; ind++){
                tmpvals[1][ind] = tmpa[ind];
                if(debug>3)printIt(" values " + ind + " " + tmpa[ind] );
                }

            tmpdates = new long[2];
            tmpdates[1] = theVar.getDate();
            nOfSets = 1;
            }

        else if(theVar.isScalarInSets()){

            nOfSets = theVar.numSets();
            if(debug>2)printIt(" working on TeV Scalar Variable in " +nOfSets + " sets: " + theVarName
                + " with offset " + offset);

            double tmpss[] = theVar.getValsInSets();
            // Each set's scalar is repeated over N+1 elements, one more than the bunch count, so
            // reads at offset 0 or 1 stay inside the row; a scalar 5.0 in set 2 gives every bunch
            // of set 2 the value 5.0.
            tmpvals = new double[nOfSets+1][Constants.getDefaultNumBunches()+1];
            for(int nSet = 1; nSet <= nOfSets; nSet++){
                for(int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches()+1; nTeVBunch++){
                    tmpvals[nSet][nTeVBunch] = tmpss[nSet];
                    }
                }
            tmpdates = theVar.getDatesAllSets();
            }

      else if(theVar.isScalar()){ // scalar
            // treat as a single set, fill all bunches
            if(debug>2)printIt(" working on TeV Scalar Variable " + theVarName
                + " with offset " + offset);

            // Same filling for a single scalar, stored as row 1 of a two-row array.
            double tmps= theVar.getVal();
            tmpvals = new double[2][];
            tmpvals[1] = new double[Constants.getDefaultNumBunches()+1];
            for(int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches()+1; nTeVBunch++){
                tmpvals[1][nTeVBunch] = tmps;
                }

            tmpdates = new long[2];
            tmpdates[1] = theVar.getDate();
            nOfSets=1;
            }

        for(int nSet = 1; nSet <= nOfSets; nSet++){
            //initialize to NaN the bunch values and 0 for quality

            //could initthe following lines of code at the prevous level but
            //some devices could return less data than others

            for(int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++){
                variableValues[nTeVBunch] = Double.NaN;
                variableQuality[nTeVBunch] = 0;
                }

            int nTeVBunch = -1;
            int derrivedOffset = -1;

            // Only bunches 0 and 1 are read from the row, at elements offset and offset+1, and
            // every later bunch copies bunch 1. With offset 0, a row {7, 9, ...} gives 7 for bunch
            // 0 and 9 for all others.
            if(theVarName.equals("T:FWFRSH")){

                for(nTeVBunch = 0; nTeVBunch < 2; nTeVBunch++){

                    if(debug>3)printIt(" Set = " + nSet
                        + " bunch = " + nTeVBunch
                        + " for offset " + offset
                        + " is: " + tmpvals[nSet][nTeVBunch+offset]
                        );

                    variableValues[nTeVBunch] = tmpvals[nSet][nTeVBunch+offset];
                    variableQuality[nTeVBunch] = 0;

                    }

                //fill the rest of the bunches with bunch 2 values

                for(nTeVBunch = 2;
                    nTeVBunch < Constants.getDefaultNumBunches();
                    nTeVBunch++){

                    if(debug>3)printIt(" Set = " + nSet
                        + " bunch = " + nTeVBunch
                        + " for offset " + offset
                        + " is: " + tmpvals[nSet][nTeVBunch+offset]
                        );

                    variableValues[nTeVBunch] = variableValues[1];
                    variableQuality[nTeVBunch] = 0;

                    }

                }

            //case alias 4 with protons: only the first nSet bunches are filled
            else if (theVar.getCase().getCaseAlias()== 4 && isProton){

                if(debug>2)printIt(" " + theVarName);

                for(nTeVBunch = 0; nTeVBunch < nSet; nTeVBunch++){

                    // Values come from the current set's row, so set 3 fills bunches 0, 1 and 2
                    // from elements offset to offset+2 of row 3, and later bunches stay NaN.
                    derrivedOffset = nTeVBunch+offset;

                    if(debug>3)printIt(" " + theVarName
                        + " for tevb,set "
                        + nTeVBunch + "," + nSet
                        + "," + tmpvals[nSet][derrivedOffset]
                        );

                    variableValues[nTeVBunch] = tmpvals[nSet][derrivedOffset];
                    variableQuality[nTeVBunch] = 0;

                    }

                }

            else if (theVar.getCase().getCaseAlias()==6 && !isProton){

                if(debug>2)printIt(" " + theVarName);

                //fills the four bunches of every set up to the current one
                //incremental set number
                for(int iSet = 1; iSet <= nSet; iSet++){
                    for(int icnt = 0; icnt < 4; icnt++){

                        nTeVBunch = AccelerationState.getPbarInjectionSetBunches(iSet)[icnt];

                        // The element index depends on the bunch number, not the set, and all
                        // values come from the current row nSet, so set 3 also refills the bunches
                        // of sets 1 and 2.
                        derrivedOffset = nTeVBunch+offset;

                        if(debug>3)printIt(" " + theVarName
                            + " for tevb,set,nsub "
                            + nTeVBunch
                            + "," + iSet
                            + "," + icnt
                            + "," + tmpvals[nSet][derrivedOffset]
                            );

                        variableValues[nTeVBunch] = tmpvals[nSet][derrivedOffset];
                        variableQuality[nTeVBunch] = 0;

                        }
                    }

                }

            else {

                //normal case for all other variables

                for(nTeVBunch = 0;
                    nTeVBunch < Constants.getDefaultNumBunches();
                    nTeVBunch++){

                    if(debug>3)printIt(theVarName + " Set = " + nSet
                        + " bunch = " + nTeVBunch
                        + " for offset " + offset
                        + " is: " + tmpvals[nSet][nTeVBunch+offset]
                        );

                    // Bunch b reads element b+offset, e.g. offset 1 maps bunch 0 to element 1, so
                    // each row needs at least N+offset elements.
                    variableValues[nTeVBunch] = tmpvals[nSet][nTeVBunch+offset];
                    variableQuality[nTeVBunch] = 0;

                    }

                }


            variableData = new EmittanceData();

            variableData.setBunchDataValues(variableValues);

            variableData.setBunchDataQuality(variableQuality);

            // tmpdates is indexed by set like tmpvals, so each set keeps its own date.
            variableData.setDate(tmpdates[nSet]);

            variableData.setSetNumber(nSet);

            variableData.setOSDAVariableName(theVar.getName());

            variableDataHolder.add(variableData);

            if(debug>2)printIt(" variableDataHolder.size() after add "
                + variableDataHolder.size());

            }

        }




/** combine two passes data into one */
protected static void averageTwoPasses(
        Vector<EmittanceData> variableDataHolder,
        int firstSetStart, int secondSetStart, int setsNumber){

    // The placeholder makes size minus one the last valid set index, and both ranges of setsNumber
    // sets must end at or before it. For example, with 6 sets, starts 1 and 4 with setsNumber 3
    // pass, while start 5 does not.
    int nOfSets = variableDataHolder.size()-1;

    if(firstSetStart + setsNumber-1 > nOfSets
        || secondSetStart + setsNumber-1 > nOfSets) throw
        new IndexOutOfBoundsException("Not so many sets");


    for(int nOffSet = 0; nOffSet < setsNumber; nOffSet++){

        //get the data
        EmittanceData ed1 = variableDataHolder.get(nOffSet+firstSetStart);
        EmittanceData ed2 = variableDataHolder.get(nOffSet+secondSetStart);

        // extract bunch data
        double[] bev1 = ed1.getBunchDataValues();
        double[] bev2 = ed2.getBunchDataValues();

        EmittanceData eda = new EmittanceData();

        double[]  beva = new double[Constants.getDefaultNumBunches()];



        for (int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++){
            // Per bunch, two exact zeros give 0.0, two finite values give their mean, and one
            // finite value wins. If the first is not finite, the second is taken as it is, NaN or
            // infinite included. So 2.0 and 4.0 give 3.0, 2.0 and NaN give 2.0, and NaN and 3.0
            // give 3.0.
            if(bev1[nTeVBunch] == 0. && bev2[nTeVBunch] == 0.) beva[nTeVBunch] = 0.0;
            else if (!Double.isNaN(bev1[nTeVBunch]) && !Double.isInfinite(bev1[nTeVBunch])){
                if (!Double.isNaN(bev2[nTeVBunch]) && !Double.isInfinite(bev2[nTeVBunch]))
                    beva[nTeVBunch] = (bev1[nTeVBunch] + bev2[nTeVBunch])*0.5;
                else
                    beva[nTeVBunch] = bev1[nTeVBunch];
                }
            else beva[nTeVBunch] = bev2[nTeVBunch];
            }

        eda.setBunchDataValues(beva);
        // Quality, date, set number and name all come from the first-pass element; only the bunch
        // values use the second.
        eda.setBunchDataQuality(ed1.getBunchDataQuality());
        // instead of averaging set date too
        eda.setDate(ed1.getDate());
        eda.setSetNumber(ed1.getSetNumber());
        eda.setOSDAVariableName(ed1.getOSDAVariableName());

        // The merged element replaces the first-pass element in place, keeping its index.
        variableDataHolder.setElementAt(eda, nOffSet+firstSetStart);

        }

    if(debug>2)printIt(" variableDataHolder.size() before removal "
        + variableDataHolder.size());

    //remove second part of data
    for(int nOffSet = 0; nOffSet < setsNumber; nOffSet++){
        // Each removal shifts later elements down by one, so removing at the same index setsNumber
        // times drops the contiguous block that starts at secondSetStart.
        variableDataHolder.remove(secondSetStart);
        }

    return;

    }




/** just sorts strings */
public static void sortStrings(String [] words){

    // Sorts in place by the default locale's collation with an exchange sort. After each inner
    // loop, position i holds the smallest remaining string. n strings take n(n-1)/2 comparisons,
    // and an empty or one-element array is left unchanged.
    Collator defCollator = Collator.getInstance();

    for(int i=0;i<words.length; i++){

        for(int j=i+1;j<words.length; j++){

            if(defCollator.compare(words[i],words[j])>0){

                String tmp = words[i];

                words[i] = words[j];

                words[j] = tmp;

                }
            }
        }
    }




/** sorts sets by set number */
protected static void sortBySet(Vector<EmittanceData> variableDataHolder){

    // Sorts indices 1 to size minus 1 by set number, breaking ties by variable name under the
    // default collator; index 0, the placeholder, never moves.
    Collator defCollator = Collator.getInstance();

    int ns = variableDataHolder.size()-1;

    for(int osn = 1;osn<ns; osn++){

        for(int sn = osn+1;sn<=ns; sn++){

            EmittanceData tmpe1 = variableDataHolder.get(osn);

            EmittanceData tmpe2 = variableDataHolder.get(sn);

            int os1 = tmpe1.getSetNumber();

            int os2 = tmpe2.getSetNumber();

            String ns1 = tmpe1.getOSDAVariableName();

            String ns2 = tmpe2.getOSDAVariableName();

            if( os1 > os2
                || (os1 == os2 && (defCollator.compare(ns1,ns2)>0))
                ){

                if(debug>2){

                    printIt(" swaping " + osn + " and " + sn + " i.e.:" + os1 + " and " + os2);

                    if (debug>3){
                        printIt(" " + os1 + " " + tmpe1.getOSDAVariableName());
                        printIt(" " + os2 + " " + tmpe2.getOSDAVariableName());
                        }

                    }

                //must delete before putting back in

                variableDataHolder.remove(osn);

                // Removing and reinserting at osn leaves the size and every other position
                // unchanged, so sn still holds tmpe2 when it is replaced next; the two pairs
                // together swap the elements.
                variableDataHolder.insertElementAt(tmpe2, osn);

                variableDataHolder.remove(sn);

                variableDataHolder.insertElementAt(tmpe1, sn);

                }


            }
        }

    }








/** get data for a variable of the one set */
public static EmittanceData getData(Vector<EmittanceData> variableDataHolder, int set){

    // Valid sets run from 1 to the set count, and 0 is rejected because it is the placeholder.
    // With 3 sets, 1 to 3 succeed while 0 and 4 throw IndexOutOfBoundsException.
    if(getNumberOfSets(variableDataHolder) < set || set==0) throw
        new IndexOutOfBoundsException("No such set: " + set);

    // The position equals the set number because of the placeholder at index 0.
    int offset = set;

    return variableDataHolder.get(offset);

    }



/** get data for a variable for all sets */
public static EmittanceData[] getData(Vector<EmittanceData> variableDataHolder){

    // At least one set is required. The returned array still has the placeholder at index 0, so
    // element i is set i. Since the holder then has at least two elements, toArray allocates a new
    // array and the shared one-element array is never filled.
    if(getNumberOfSets(variableDataHolder) < 1) throw
        new IndexOutOfBoundsException("No sets");


    return variableDataHolder.toArray(emittanceDataArray);

    }



/** get data for a variable for one set */
public EmittanceData getData(String variableName, int set){
    try
        {
        // An unknown name gives a null holder and a runtime exception from the static getData. It
        // is logged unless debug is below -1 and rethrown unchanged.
        if(debug>2)printIt(" Getting " + variableName + ", set " + set + " from mainVariableDataHolderHash");
        return getData(mainVariableDataHolderHash.get(variableName),set);
        }
    catch(RuntimeException ae)
        {
        if(debug>-2)printIt(" Problems with variable: " + variableName);
        throw ae;
        }
    }



/** get data for a variable for all sets */
public EmittanceData[] getData(String variableName){
    try
        {
        // Same error handling as the single-set lookup above.
        if(debug>2)printIt(" Getting " + variableName + " from mainVariableDataHolderHash");
        return getData(mainVariableDataHolderHash.get(variableName));
        }
    catch(RuntimeException ae)
        {
        if(debug>-2)printIt(" Problems with variable: " + variableName);
        throw ae;
        }
    }



/**
 * Returns every holder key, including the _1 and _2 entries made for T:FW names, sorted by the
 * default collator; an empty map gives an empty array.
 */
public static String[] extractVariableNames(HashMap<String,Vector<EmittanceData>> variableDataHolderHash){

    String[] keyStrings = new String[variableDataHolderHash.size()];

    int ikey = 0;

    for(Iterator<String> keys = variableDataHolderHash.keySet().iterator(); keys.hasNext();){

        keyStrings[ikey++] = keys.next();

        }


    sortStrings(keyStrings);

    return keyStrings;

    }



/** combine two variables data into one */
protected static void averageTwoDataHolders(
        Vector<EmittanceData> outputDataHolder,
        Vector<EmittanceData> variableDataHolder1,
        Vector<EmittanceData> variableDataHolder2){


    // Both inputs must have the same set count, or NoSuchElementException is thrown before the
    // output is touched; only then is the output cleared and rebuilt.
    int ns1 = getNumberOfSets(variableDataHolder1);

    int ns2 = getNumberOfSets(variableDataHolder2);


    if(ns1 != ns2) throw
        new NoSuchElementException("Inconsistent number of input sets "
        + ns1 + " " + ns2);

    outputDataHolder.clear();

    int numberOfSets = ns1;


    // The loop starts at index 0, so the two placeholders are combined too, and the output keeps
    // the layout where index i holds set i.
    for(int setNumber = 0; setNumber <= numberOfSets; setNumber++){

        //get the data
        EmittanceData ed1 = variableDataHolder1.get(setNumber);
        EmittanceData ed2 = variableDataHolder2.get(setNumber);

        // extract bunch data
        double[] bev1 = ed1.getBunchDataValues();
        double[] bev2 = ed2.getBunchDataValues();

        EmittanceData eda = new EmittanceData();

        double[]  beva = new double[Constants.getDefaultNumBunches()];


        for (int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); nTeVBunch++){
            // Same per-bunch rule as in averageTwoPasses: zeros stay zero, finite values are
            // averaged and a single finite value wins.
            if(bev1[nTeVBunch] == 0. && bev2[nTeVBunch] == 0.) beva[nTeVBunch] = 0.0;
            else if (!Double.isNaN(bev1[nTeVBunch]) && !Double.isInfinite(bev1[nTeVBunch])){
                if (!Double.isNaN(bev2[nTeVBunch]) && !Double.isInfinite(bev2[nTeVBunch]))
                    beva[nTeVBunch] = (bev1[nTeVBunch] + bev2[nTeVBunch])*0.5;
                else
                    beva[nTeVBunch] = bev1[nTeVBunch];
                }
            else beva[nTeVBunch] = bev2[nTeVBunch];
            }

        eda.setBunchDataValues(beva);
        // Quality, date, set number and name are taken from the first input, so after a T:FW merge
        // the sets carry the _1 name until processVariable renames them.
        eda.setBunchDataQuality(ed1.getBunchDataQuality());
        // instead of averaging set date too
        eda.setDate(ed1.getDate());
        eda.setSetNumber(ed1.getSetNumber());
        eda.setOSDAVariableName(ed1.getOSDAVariableName());

        outputDataHolder.add(eda);



        }

    return;

    }




/* find number of sets in a data holder */
public static int getNumberOfSets(Vector<EmittanceData> variableDataHolder){

    if(debug>4)printIt(" numberOfSets " + (variableDataHolder.size()-1));

    // Size minus one because of the placeholder, so an empty Vector gives -1 and a null one throws
    // NullPointerException.
    return variableDataHolder.size()-1;

    }




/* find number of sets for one variable */
public int getNumberOfSets(String variableName){
    try{
        // An unknown name gives a null holder, and the resulting NullPointerException is caught
        // below. The method then returns 0, the same count as a variable whose processing failed
        // and left only the placeholder.
        Vector variableDataHolder = mainVariableDataHolderHash.get(variableName);
        if(debug>3)printIt(" numberOfSets in mainVariableDataHolderHash for "
            + variableName + ": "
            + (variableDataHolder.size()-1));
        return variableDataHolder.size()-1;
        }
    catch(RuntimeException ae)
        {
        printIt("Problem getting number of sets for " + variableName);
        ae.printStackTrace();
        return 0;
        }
    }



/**
 * Every message goes to standard output with a fixed prefix; the debug checks are made by the
 * callers, not here.
 */
protected static void printIt(String out){

    System.out.println("From OSDAVariable36Bunch: " + out);

    }


/**
 * Writes the static level, so it changes logging for every instance at once. The starting value is
 * 0, higher values print more, and negative values suppress some error messages too.
 */
public void setDebug(int dbg){
    debug = dbg;
    }

public int getDebug(){
    return debug;
    }

}
