/*
 * Collects per-bunch readings for a store by turning each named Variable into a vector of
 * BunchData entries, one per data set. Names are added with addUniqueString and registered against
 * a Case with registerVariables. fetchAndProcessVariables then fetches each registered Variable
 * through the Store and routes it by name to a process method that maps set values onto bunch
 * indices. Every result vector keeps an EmittanceData placeholder at index 0 so that set n sits at
 * index n, and getData, getNumberOfSets and the averaging helpers rely on that layout. A name's
 * presence in setDataHashForVariables marks it as processed, so repeated calls skip it.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdaphysics.NoSetsForVariableException;
import gov.velvetro.controls.applications.osdaphysics.NoSuchCaseException;
import gov.velvetro.controls.applications.osdaphysics.NoSuchStoreException;
import gov.velvetro.controls.applications.osdaphysics.NotAValidCaseOwnerException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class BunchDataHash
{
	/**
	 * Shared by every instance and by the static process methods; each constructor makes the new
	 * instance its owner.
	 */
	protected static Debug _debug = new Debug(0);
	protected boolean frontEndDataFetched = false;
	
	/**
	 * Maps a variable name to its set vector, with the placeholder at index 0 and set n at index
	 * n. A key here means the variable was already handled, and both fetchVariableData and
	 * fetchAndProcessVariables skip such names.
	 */
	protected HashMap<String, Vector<BunchData>> setDataHashForVariables = new HashMap<>();
	
	/**
	 * Starts with the Variables created by registerVariables; fetchVariableData replaces each
	 * entry with the Variable the Store returns.
	 */
	protected HashMap<String, Variable> variableHash = new HashMap<>();
	/**
	 * Requested names in insertion order, kept free of duplicates by addUniqueString.
	 */
	protected Vector<String> variableNames = new Vector<>(1);
	
	protected Store _store;
	protected Particle _particle;
	protected Case _case;
	
	/**
	 * Leaves _particle unset, although processVariable reads the particle type from it.
	 */
	public BunchDataHash(Store aStore)
	{
		_store = aStore;
		
		verifyParametersAndInitialize();
		
		_debug.setOwner(this);
		_debug.pln(2, " BunchDataHash constructor called for Store= " + aStore);
	}

	/**
	 * Takes both the store and the particle from the given state.
	 */
	public BunchDataHash(AcceleratorState aState)
	{
		_store = aState.getStore();
		_particle = aState.getAccelerator().getParticle();
		verifyParametersAndInitialize();
		
		_debug.setOwner(this);
		_debug.pln(2, " BunchDataHash constructor called for State= " + aState);
	}
	
	/**
	 * Unlike the Store-only constructor, this one sets _particle, which processVariable needs.
	 */
	public BunchDataHash(Store aStore, boolean aProton)
	{
		_store = aStore;
		
		_particle = aProton ? new Particle("PROTON") : new Particle("PBAR");
		
		verifyParametersAndInitialize();
			
		_debug.setOwner(this);
		_debug.pln(2, " constructor called for: Store " + aStore + ", proton " + aProton);
	}
	
	/**
	 * Always throws, so a subclass must chain to one of the public constructors.
	 */
	protected BunchDataHash() 
	{ 
		IllegalArgumentException e = new IllegalArgumentException("Do not use this constructor as more data is needed to instantiate a variable"); 
		throw e;
	}
	
	// when false, the case and store checks below are skipped
	private boolean _weCareAboutCase = false; 
	
	/**
	 * With the flag set, it requires a named case owned by ColliderShot or PbarTransferShot, and
	 * for ColliderShot also a valid store. It runs from the constructors, before setCase can
	 * supply a case.
	 */
	private void verifyParametersAndInitialize()
	{
		if (_weCareAboutCase)
		{
			if (_case == null || _case.name == null)
				throw new NoSuchCaseException("Null case object");
			
			if (!(_case.getOwner().equals("ColliderShot")) && !(_case.getOwner().equals("PbarTransferShot")))
				throw new NotAValidCaseOwnerException(_case.getOwner());

			_debug.pln(3, " case: " + _case);
		
			if (_case.getOwner().equals("ColliderShot"))
				if (!_store.isValid())
					throw new NoSuchStoreException(_store.getName());
		}
	}
	
	public Case getCase()
	{
		return _case;
	}
	
	public Store getStore()
	{
		return _store;
	}
	
	/**
	 * Falls back to Store.lastStore() when no store is set; processVariable uses this number to
	 * choose the T:SL offset.
	 */
	public int getIntStore()
	{
		if (_store == null) return Store.lastStore();
		
		return _store.getNumber();
	}
	
	public void setCase(Case c)
	{
		
		_case = c;
	}
	
	public void setStore(Store s)
	{
		_store = s;
	}
	
	/**
	 * Uses a linear search through the Vector, so each add costs time proportional to the list
	 * length; a duplicate is only logged.
	 */
	protected void addUniqueString(String variableName)
	{
		if (!variableNames.contains(variableName))
        {
            _debug.pln(3, "Adding " + variableName + " to the list");
            variableNames.add(variableName);
        }
        else
        {
            _debug.pln(0, variableName + " on the list already");
        }
	}
	
	public int getNumUniqueVariables()
	{
		return variableNames.size();
	}
	
	/**
	 * Indices follow the order in which addUniqueString added the names; an out-of-range i throws
	 * from Vector.get.
	 */
	public String getVariableString(int i)
	{
		return variableNames.get(i);
	}
	
	/**
	 * Creates a Variable against the given case for each listed name not already in variableHash;
	 * the _case field is not consulted. This must run before fetchAndProcessVariables, which only
	 * handles names present in variableHash.
	 */
	protected void registerVariables(Case theCase)
	{
		_debug.pln(3, " registerVariables(): Registering a total of " + variableNames.size() + " variables");
		for (int ind = 0; ind < variableNames.size(); ++ind)
		{
			String vn = variableNames.get(ind);
			if (variableHash.containsKey(vn))
			{
				_debug.pln(0, " variable " + vn + " had already been registered! will skip it now");
				continue;
			}
			_debug.pln(3, "registerVariables(): Retrieving and storing Variable " + vn);
			variableHash.put(vn, new Variable(theCase, vn));
		}
	}
	
    /**
     * Works in two passes. The first fetches every registered name that is not yet processed. The
     * second checks hasError only on names fetched in this call, so errors left from earlier calls
     * do not change the result. Errors make the return false but never stop the fetching.
     */
    protected boolean fetchVariableData()
    {
        boolean ok = true;
        
        // Used only as a set of the names fetched during this call.
        HashMap<String, Boolean> variablesFetchedThisTimeHash = new HashMap<>();
		_debug.pln(3, "fetchVariableData(): Fetching " + variableHash.size() + " variables");
        //fetch Variables which were registered but not yet fetched
        Iterator<String> varNames = variableHash.keySet().iterator();
        while (varNames.hasNext())
        {
            String vName = varNames.next();
           
            if (setDataHashForVariables.containsKey(vName))
            {
                _debug.pln(0, "fetchVariableData(): Variable " + vName + " data had already been fetched! will skip it now");
                continue;
            }
            
            variablesFetchedThisTimeHash.put(vName, new Boolean(true));
            _debug.pln(3, "fetchVariableData(): Fetching data for " + vName);
            // The Variable returned by the Store replaces the registered one under the same name.
            Variable var = _store.getValueOfVariable(variableHash.get(vName));
            variableHash.put(vName, var);
                                                                 
            if (_debug.shouldPrint(10))
                var.printDebugInfo("from fetchVariableData(): ");
            
        }
        
        //check for errors
        varNames = variablesFetchedThisTimeHash.keySet().iterator();
        while (varNames.hasNext())
        {
            String vName = varNames.next();
           
            Variable var = variableHash.get(vName);
            if (var.hasError())
            {
                if (_debug.shouldPrint(3))
                    var.printError();
                ok = false;
            }
        }
        
        return ok;
    }
    
    /**
     * Fetches first, then builds a set vector for each registered name not yet processed. The
     * return is false if fetching reported an error or if any variable failed during processing;
     * the remaining variables are still processed.
     */
    public boolean fetchAndProcessVariables()
    {
		boolean ok = fetchVariableData();
        
		Iterator<String> varNames = variableHash.keySet().iterator();
        while (varNames.hasNext())
        {
            String vName = varNames.next();
            _debug.pln(3, "fetchAndProcessVariables(): Will process " + vName);
            
            if (setDataHashForVariables.containsKey(vName))
            {
                _debug.pln(1, " variable " + vName + " had already been processed! will skip it now");
                continue;
            }
            
            Variable variable = variableHash.get(vName);
            // The capacity is only a sizing hint; the vector still starts empty before the
            // placeholder is added.
            Vector<BunchData> variableDataHolder = new Vector<>(variable.numSets());
            
            BunchData emptyData = new EmittanceData();
            variableDataHolder.add(emptyData); //  placeholder for set zero, so that set numbers match vector indices
            // The holder is stored before processing, so a variable that fails keeps a
            // placeholder-only entry and is skipped on later calls.
            setDataHashForVariables.put(vName, variableDataHolder);
            _debug.pln(3, "fetchAndProcessVariables(): Adding variableDataHolder into setDataHashForVariables for " + vName);
            try
            {
                processVariable(variableDataHolder, variable);
            }
            catch (NoSetsForVariableException e)
            {
                _debug.pln(1, "fetchAndProcessVariables(): Variable " + vName + " had no sets");
                ok = false;
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                // Index errors from a set or bunch array are printed and counted as a failure
                // rather than propagated.
                e.printStackTrace();
                ok = false;
                _debug.pln(1, " problem with variable " + vName);
            }
        }
		
		return ok;
    }
	
	// not implemented; always returns false
	protected static boolean fetchAndProcessVariables(HashMap setDataHashForVariables, HashMap variableHash, Store _store, boolean isProton)
	{
		return false;
	}
    
	/**
	 * Chooses a processing route from the variable name and appends one BunchData per set after
	 * the placeholder already in variableHolder. Exact names are tested first, then prefixes, and
	 * the first match wins. A name that matches nothing goes to processTeVVariable with offset 1
	 * and a logged warning.
	 */
	protected void processVariable(Vector<BunchData> variableHolder, Variable theVar)
	{
        int nOfSets = theVar.numSets();
		String theVarName = theVar.getName();
        
        // A name shorter than six characters throws StringIndexOutOfBoundsException here, before
        // any branch is chosen.
        String theVarSubstring = theVarName.substring(0, 6);
		_debug.pln(3, " working on Variable " + theVarName + " substring is: " + theVarSubstring);
        
        
		if (_debug.shouldPrint(10))
			theVar.printDebugInfo("");

		// A variable with zero sets is still processed when it is a plain array or scalar with no
		// error; only other forms, or variables with errors, throw.
		if (nOfSets == 0)
			if ((!theVar.isArray() && !theVar.isScalar()) || theVar.hasError())
				throw new NoSetsForVariableException(theVar.getName() + " " + theVar.getCaseName() + " " + theVar.getCase().getCaseAliasString());
		
		_debug.pln(1, " Variable " + theVarName + " has " + nOfSets + " sets. and is array is " + theVar.isArray());
		
		// The particle type selects between per-set proton indexing and pbar injection-set
		// indexing in the process methods below.
		boolean isProton = _particle.isProton();
		// Each I:W name maps to a fixed column offset within each set's array and is passed to
		// processMIVariable. The H and V names with the same suffix share the same offset.
		if (theVarName.equals("I:WHEP02"))
		{
			int offset = 144;
            if (_debug.shouldPrint(10))
                theVar.printDebugInfo("");           
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WHEP04"))
		{
			int offset = 216;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WHEP03"))
		{
			int offset = 289;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WHEP05"))
		{
			int offset = 361;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEP02"))
		{
			int offset = 144;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEP04"))
		{
			int offset = 216;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEP03"))
		{
			int offset = 289;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEP05"))
		{
			int offset = 361;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WHEA02"))
		{
			int offset = 180;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WHEA04"))
		{
			int offset = 252;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WHEA03"))
		{
			int offset = 328;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WHEA05"))
		{
			int offset = 400;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEA02"))
		{
			int offset = 180;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEA04"))
		{
			int offset = 252;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEA03"))
		{
			int offset = 328;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.equals("I:WVEA05"))
		{
			int offset = 400;
			processMIVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarSubstring.equals("I:SBD0"))
		{
			_debug.pln(1, " working on Variable " + theVarName + " substring is: " + theVarSubstring);
			// Names starting with I:SBD0 are summed over array slices instead of being read at a
			// column offset.
			processMISBDVariable(variableHolder, theVar, isProton);
		}
		else if (theVarSubstring.equals("A:EMT3") || theVarSubstring.equals("X:EMIT"))
		{
            _debug.pln(1, " working on Variable " + theVarName + " substring is: " + theVarSubstring);
			// Accumulator names carry one scalar per set, which is spread over the bunches of that
			// set.
			processAccumulatorVariable(variableHolder, theVar, isProton);
		}
		else if (theVarName.substring(0, 4).equals("T:SL"))
		{
			int offset = 1;
            // Store numbers below 3564 read bunch values from column 0 and all others from column
            // 1.
            int s = getIntStore();
			if (s < 3564) offset = 0;
			processTeVVariable(variableHolder, offset, theVar, isProton);
		}
        else if (theVarName.substring(0, 5).equals("T:SBD"))
        {
            int offset = 1;
            _debug.pln(3, " 1 working on Variable " + theVarName);
            processTeVVariable(variableHolder, offset, theVar, isProton);
        }
        else if (theVarName.substring(0, 5).equals("C:FBI"))
        {
            int offset = 1;
            _debug.pln(3, " 2 working on Variable " + theVarName);
            processTeVVariable(variableHolder, offset, theVar, isProton);
        }
        else if (theVarName.substring(0, 8).equals("C:B0ILUM") ||
                 theVarName.substring(0, 8).equals("C:D0ILUM") ||
                 theVarName.substring(0, 8).equals("C:D0ANLM"))
        {
            int offset = 1;
            _debug.pln(3, " 3 working on Variable " + theVarName);
            processTeVVariable(variableHolder, offset, theVar, isProton);
        }
		else if (theVarName.equals("T:FWFRSH"))
		{
			// This exact name is tested before the T:W and T:FW prefixes below, so it gets offset
			// 0 and the two-bunch handling in processTeVVariable.
			int offset = 0;
            _debug.pln(3, " 4 working on Variable " + theVarName);
			processTeVVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.substring(0, 3).equals("T:W"))
		{
			int offset = 0; //for proton
			// For pbar, bunch values are read after the first getDefaultNumBunches() columns.
			if (!isProton) offset = Constants.getDefaultNumBunches(); // Ws for pbar
            _debug.pln(3, " 5 working on Variable " + theVarName);
			processTeVVariable(variableHolder, offset, theVar, isProton);
		}
		else if (theVarName.substring(0, 4).equals("T:FW"))
		{
		// deviceName_1 stands for offset 0 and device_2 for offset Constants.getDefaultNumBunches();
		// deviceName_1 and deviceName_2 to be averaged and stored as deviceName
			String vName = theVarName + "_1";
			// The first pass reads from offset 0 into its own holder registered under name_1, then
			// appends _1 to the device name of each set. The loop starts at set 1 because getData
			// rejects set 0, so the placeholder keeps its name.
			Vector<BunchData> evariableDataHolder = new Vector<>(theVar.numSets(), 1);
			BunchData emittanceData = new EmittanceData();
			evariableDataHolder.add(emittanceData);
			setDataHashForVariables.put(vName, evariableDataHolder);       
            _debug.pln(3, " 6 adding variableDataHolder for " + vName);
			int offset = 0;
			processTeVVariable(evariableDataHolder, offset, theVar, isProton);
            
            int fsn = getNumberOfSets(evariableDataHolder);
            for (int sn = 1; sn <= fsn; ++sn)
            {
                BunchData tmpe = getData(evariableDataHolder, sn);
                String avn = tmpe.getDevice();
                tmpe.setDevice(avn + "_1");
                evariableDataHolder.setElementAt(tmpe, sn);
            }
            
			// The second pass repeats this with offset getDefaultNumBunches() under name_2.
			evariableDataHolder = new Vector<>(theVar.numSets(), 1);
			emittanceData = new EmittanceData();
			evariableDataHolder.add(emittanceData);
			vName = theVarName + "_2";
			setDataHashForVariables.put(vName, evariableDataHolder);
            _debug.pln(3, " 7 adding variableDataHolder for " + vName);
			offset = Constants.getDefaultNumBunches();
			processTeVVariable(evariableDataHolder, offset, theVar, isProton);
            
            fsn = getNumberOfSets(evariableDataHolder);
            for (int sn = 1; sn <= fsn; ++sn)
            {
                BunchData tmpe = getData(evariableDataHolder, sn);
                String avn = tmpe.getDevice();
                tmpe.setDevice(avn + "_2");
                evariableDataHolder.setElementAt(tmpe, sn);
            }
            
            //stores the averaged arrays of the two passes under the device name
            averageTwoDataHolders(variableHolder, theVarName,  setDataHashForVariables.get(theVarName + "_1"), setDataHashForVariables.get(theVarName + "_2"));
            // averageTwoDataHolders cleared variableHolder and refilled it with sets 0 to fsn, so
            // set indices still line up; each averaged set is renamed to the plain device name.
            // The _1 and _2 holders also stay in setDataHashForVariables.
            for (int sn = 1; sn <= fsn; ++sn)
            {
                BunchData tmpe = getData(variableHolder, sn);
                tmpe.setDevice(theVarName);
                _debug.pln(5, "processVariable(): Changing variableHolder entry set " + sn + ", name " + theVarName + " to " + tmpe);
                variableHolder.setElementAt(tmpe, sn);
            }
			
		}
		else
		{
			// Any other name falls back to the default offset of 1.
			int offset = 1;
			_debug.pln(0, " working on Variable " + theVarName + "; unknown offset warning, assuming 1; please check");
			processTeVVariable(variableHolder, offset, theVar, isProton);
		}
	}

	/**
	 * Handles pbar only and throws for protons. The single value of each set is written to the
	 * four bunch indices that getPbarInjectionSetBunches gives for that set; values of A:EMT3HN
	 * and A:EMT3VN are first scaled by the accumulator beta-gamma constant. One working
	 * EmittanceData is reused across sets, and a new EmittanceData built from it is appended for
	 * each set with that set's timestamp.
	 */
	protected static void processAccumulatorVariable(Vector<BunchData> variableDataHolder, Variable theVar, boolean isProton)
	{
		BunchData variableValues = new EmittanceData();
        String theVarName = theVar.getName();
		_debug.pln(3, " working on Scalar Variable " + theVarName);
		if (isProton)
			throw new IllegalArgumentException("Not a pbar in case " + theVar.getCase().getCaseAliasString() + " " + theVar.getCase().getCaseAliasString() + " Variable " + theVarName);
		
		int nOfSets = theVar.numSets();
		// Both arrays are indexed by set number starting at 1, matching the loop below.
		long[] tmpdates = theVar.getDatesAllSets();
		double[] tmpvals = theVar.getValsInSets();
		variableValues.setDevice(theVar.getName());
		for (int nSet = 1; nSet <= nOfSets; ++nSet)
		{
			double theValue = tmpvals[nSet];
			if (theVarName.equals("A:EMT3HN") || theVarName.equals("A:EMT3VN"))
				theValue *= Constants.getDefaultAccumulatorBetaGamma();
			
			for (int icnt = 0; icnt < 4; ++icnt)
			{
				int nTeVBunch = Constants.getPbarInjectionSetBunches(nSet)[icnt];
				_debug.pln(3, " Set = " + nSet + " bunch = " + nTeVBunch + " is: " + theValue);
	
				variableValues.setIndex(nTeVBunch, theValue);
			}
            BunchData variableData = new EmittanceData(variableValues);
            variableData.setDataDate(new Date(tmpdates[nSet]));
            
            AcceleratorState as = variableData.getAcceleratorState();
            if (as != null)
            {
                as.setSet(nSet);
            }
		
			variableDataHolder.add(variableData);
		}
	}
	
	/**
	 * For protons, set n fills bunch n-1 from column offset. For pbar, set n fills the four
	 * bunches of its injection set from columns offset to offset+3. For example, with offset 144
	 * the pbar set 2 writes columns 144 to 147 of row 2 onto the bunches
	 * getPbarInjectionSetBunches(2) lists.
	 */
	protected static void processMIVariable(Vector<BunchData> variableDataHolder, int offset, Variable theVar, boolean isProton)
	{
		BunchData variableValues = new EmittanceData();
		String theVarName = theVar.getName();
		_debug.pln(1, "Working on MI Variable " + theVarName);		

		double[][] tmpvals = theVar.getValsArrayInSets();
        long[] tmpdates = theVar.getDatesAllSets();
		int nOfSets = theVar.numSets();
		
		for (int nSet = 1; nSet <= nOfSets; ++nSet)
		{
			int nTeVBunch = -1;
			int derrivedOffset = -1;	

			// Each set gets a new object built from the previous set's entry, so no single object
			// is shared across sets in the holder.
			variableValues = new EmittanceData(variableValues);
			if (isProton)
			{
				nTeVBunch = nSet - 1;
				derrivedOffset = offset;
    			variableValues.setIndex(nTeVBunch, tmpvals[nSet][derrivedOffset]);
				_debug.pln(1, " " + theVarName + " for nTeVBunch, set, nTeVBunch%4 " + nTeVBunch + "," + nSet + "," + (nTeVBunch%4) + ", " + tmpvals[nSet][derrivedOffset]);
			}
			else
			{
				for (int icnt = 0; icnt < 4; ++icnt)
				{
					nTeVBunch = Constants.getPbarInjectionSetBunches(nSet)[icnt];
					derrivedOffset = offset+icnt;
					_debug.pln(1, " " + theVarName + " for nTeVBunch, set, icnt " + nTeVBunch + "," + nSet + "," + icnt + ", " + tmpvals[nSet][derrivedOffset]);
					variableValues.setIndex(nTeVBunch, tmpvals[nSet][derrivedOffset]);
				}
			}
            
            variableValues.setDataDate(new Date(tmpdates[nSet]));
            AcceleratorState as = variableValues.getAcceleratorState();
            if (as != null)
            {
                as.setSet(nSet);
            }
            
            variableValues.setDevice(theVarName);
            
            variableDataHolder.add(variableValues);
			_debug.pln(5, "<debug class=\"BunchDataHash\"> variableDataHolder.size() after add " + variableDataHolder.size() + "</debug>\n");
		}
	}
	
	/**
	 * Returns without adding anything for an empty variable. Otherwise it adds one entry per
	 * processed set by summing array elements from index 1 upward. Protons put the whole sum at
	 * bunch max(set-1, 0), and pbar puts four slice sums on the bunches of the injection set.
	 */
	protected static void processMISBDVariable(Vector<BunchData> variableDataHolder, Variable theVar, boolean isProton)
	{
		if (theVar.isEmpty())
			return;

        BunchData variableValues = new EmittanceData();
        variableValues.setDoSum();
        String theVarName = theVar.getName();
		_debug.pln(3, "Working on MISBD Variable " + theVarName);		

        int lenArr = 0;
        int nOfSets = 0;
        int setBeg = 0;
        int setEnd = 0;
        
        lenArr = theVar.getSizeArray();
        
        // When the variable is not in sets, the fallback arrays below get one row beyond row 0.
        if (theVar.isArrayInSets())
        {
            nOfSets = theVar.numSets();
        }
        else
        {
            nOfSets = 1;
        }

		double[][] tmpvals = new double[nOfSets + 1][lenArr]; //  always with dummy zero set
		long[] tmpdates = new long[nOfSets + 1];

        if (theVar.isArrayInSets())
        {
            // Data in sets replaces the fallback arrays and covers sets 1 to nOfSets.
            tmpvals = theVar.getValsArrayInSets();
            tmpdates = theVar.getDatesAllSets();
            setBeg = 1;
            setEnd = nOfSets;
        }
        
		// A plain array goes into row 0 and only set 0 is processed. This check runs after the
		// in-sets check, so it wins when both are true.
		if (theVar.isArray())
        {
            tmpvals[0] = theVar.getValsArray();
			lenArr = theVar.getSizeArray();
            tmpdates[0] = theVar.getDate();
            setBeg = 0;
            setEnd = 0;
        }
		
		for (int nSet = setBeg; nSet <= setEnd; ++nSet)
		{
			variableValues = new EmittanceData(variableValues);
			variableValues.setDoSum();
			if (isProton)
	    		{
				double Sum = 0.0;
				for (int i = 1; i < lenArr; i++) Sum = Sum + tmpvals[nSet][i];
				// For example, set 3 stores its sum at bunch 2, and set 0 from a plain array also
				// lands at bunch 0.
				variableValues.setIndex(Math.max(nSet - 1, 0), Sum); //  because index starts with 0 while set with 1
                    _debug.pln(1, "" + theVarName + " for tevb,set,nsub " + nSet + "," + nSet + "," + ((nSet)%4) + "," + Sum);   
			}
			else
			{
				for (int k = 0; k < 4; k++)
				{
					// Slice k covers elements 1+22k through 22k+22, so k=0 covers 1 to 22 and k=3
					// covers 67 to 88. With lenArr 80, endL 89 is clamped to 80, so slice 3 sums
					// elements 67 to 79.
					int startL = 1+k*22;
					int endL = k*22 + 23;
					if (endL > lenArr) endL = lenArr;	// clamp to the array length
						double Sum = 0.0;
						for (int i = startL; i < endL; i++)
						{
							Sum = Sum + tmpvals[nSet][i];
						}
                        // Sets 0 and 1 store NaN for every slice, whatever the sum.
                        if (nSet < 2) Sum = Double.NaN;
						int bunchInd = Constants.getPbarInjectionSetBunches(nSet)[k];
						variableValues.setIndex(bunchInd, Sum);
					
						_debug.pln(1, theVarName + " for tevb,set,nsub " + bunchInd + "," + nSet + "," + ((bunchInd)%4) + "," + variableValues.index(bunchInd)); 
						
				}
			}
            variableValues.setDataDate(new Date(tmpdates[nSet]));
           
            AcceleratorState as = variableValues.getAcceleratorState();
            if (as != null)
            {
                as.setSet(nSet);
            }
            variableValues.setDevice(theVarName);
            
            _debug.pln(1, "variableData to be added " + variableValues);
                        
			variableDataHolder.add(variableValues);
			_debug.pln(1, " variableDataHolder.size() after add " + variableDataHolder.size());
		}
	}
	
	/**
	 * Converts the four Variable shapes into a tmpvals[set][column] table whose row 0 is unused,
	 * then for each set from 1 to nOfSets reads bunch b from column b+offset. A Variable that has
	 * none of these shapes leaves nOfSets at 0, and nothing is appended.
	 */
	protected static void processTeVVariable(Vector<BunchData> variableDataHolder, int offset, Variable theVar, boolean isProton)
	{
        BunchData variableValues = new EmittanceData();
        String theVarName = theVar.getName();
		_debug.pln(1, " working on TeV Variable " + theVarName + " with offset " + offset);
        if (_debug.shouldPrint(10))
            theVar.printDebugInfo("");
		
		int nOfSets = 0;
		double[][] tmpvals = null;
		long[] tmpdates = null;
        
		if (theVar.isArrayInSets())
		{
			nOfSets = theVar.numSets();
   			_debug.pln(1, "working on TeV Array Variable in " + nOfSets + " sets: " + nOfSets);
            tmpvals = theVar.getValsArrayInSets();
			tmpdates = theVar.getDatesAllSets();
		}
		else if (theVar.isArray())
		{
            _debug.pln(1, "working on TeV Array Variable " + theVarName + " with offset " + offset);
			// A single array or scalar is placed in row 1 so that the set loop below runs once.
			tmpvals = new double[2][]; //add dummy over [set] artificially
			double tmpa[] = theVar.getValsArray();
			tmpvals[1] = new double[tmpa.length];
			for (int ind = 0; ind < tmpa.length; ++ind)
			{
				tmpvals[1][ind] = tmpa[ind];
                _debug.pln(3, " values " + ind + " " + tmpa[ind]);
			}
			tmpdates = new long[2]; //add dummy over [set] artificially
            tmpdates[1] = theVar.getDate();
			nOfSets = 1;
		}
        else if (theVar.isScalarInSets())
		{
			nOfSets = theVar.numSets();
   			_debug.pln(1, "working on TeV Scalar Variable in " + nOfSets + " sets: " + theVarName + " with offset " + offset);
			double[] tmpss = theVar.getValsInSets();
			// Scalars are repeated across getDefaultNumBunches()+1 columns, so an offset of 1
			// still finds a value for the last bunch.
			tmpvals = new double[nOfSets + 1][Constants.getDefaultNumBunches() + 1];
			for (int nSet = 1; nSet <= nOfSets; ++nSet)
				for (int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches() + 1; ++nTeVBunch)
					tmpvals[nSet][nTeVBunch] = tmpss[nSet];
			tmpdates = theVar.getDatesAllSets();
		}
		else if (theVar.isScalar())
		{
            _debug.pln(1, "working on TeV Scalar Variable " + theVarName + " with offset " + offset);
			double tmps = theVar.getVal();
			tmpvals = new double[2][]; //add dummy over [set] artificially
			tmpvals[1] = new double[Constants.getDefaultNumBunches() + 1];
			for (int nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches() + 1; ++nTeVBunch)
				tmpvals[1][nTeVBunch] = tmps;
			tmpdates = new long[2]; //add dummy over [set] artificially
			tmpdates[1] = theVar.getDate();
			nOfSets = 1;
		}
		
		for (int nSet = 1; nSet <= nOfSets; ++nSet)
		{
			int nTeVBunch = -1;
			int derrivedOffset = -1;


			variableValues = new EmittanceData();
			// For T:FWFRSH, bunches 0 and 1 are read at the offset and every later bunch copies
			// bunch 1.
			if (theVarName.equals("T:FWFRSH"))
			{
				// only the first two bunches are read; the rest repeat bunch 1
				for (nTeVBunch = 0; nTeVBunch < 2; nTeVBunch++)
				{
					_debug.pln(3, " set=" + nSet +" bunch=" + nTeVBunch +  " offset=" + offset + " " + tmpvals[nSet][nTeVBunch+offset]);
					variableValues.setIndex(nTeVBunch, tmpvals[nSet][nTeVBunch+offset]);
				}
							
				for (nTeVBunch = 2; nTeVBunch < Constants.getDefaultNumBunches(); ++nTeVBunch)
					variableValues.setIndex(nTeVBunch, variableValues.index(1));
			}				
            else if (theVar.getCase().getCaseAlias() == 4 && isProton)
				{
					// For case alias 4 with protons, set n fills only bunches 0 to n-1; for
					// example, set 3 fills bunches 0, 1 and 2 from row 3.
					_debug.pln(1, "1 variable name=" + theVarName + ", set=" + nSet);
					for (nTeVBunch = 0; nTeVBunch < nSet; nTeVBunch++) // protons exist only for nSet number of sets
					{
						derrivedOffset = nTeVBunch+offset;
						_debug.pln(1, "bunch " + nTeVBunch + ", value"+ tmpvals[nSet][derrivedOffset]);
						variableValues.setIndex(nTeVBunch, tmpvals[nSet][derrivedOffset]);
					}
				}
            
			else if (theVar.getCase().getCaseAlias() == 6 && !isProton)
			{
				// For case alias 6 with pbar, set n fills the bunches of every injection set from
				// 1 to n, all read from row n, so set 2 writes eight bunches.
				_debug.pln(1, " " + theVarName);
				for (int iSet = 1; iSet <= nSet; ++iSet)
				{
					_debug.pln(3, " set=" + iSet);
					for (int icnt = 0; icnt < 4; ++icnt)
					{
						nTeVBunch = Constants.getPbarInjectionSetBunches(iSet)[icnt];
						derrivedOffset = nTeVBunch + offset;
						_debug.pln(3, "count " + icnt + " (bunch " + nTeVBunch + ") value " + tmpvals[nSet][derrivedOffset]);
						variableValues.setIndex(nTeVBunch, tmpvals[nSet][derrivedOffset]);
					}
				}
			}
			else
			{
				_debug.pln(3, "3 variable name= " + theVarName + ", set= " + nSet);
				// The default path reads every bunch from 0 to getDefaultNumBunches()-1 at column
				// b+offset.
				for (nTeVBunch = 0; nTeVBunch < Constants.getDefaultNumBunches(); ++nTeVBunch)
				{
					_debug.pln(3, "Bunch "+ nTeVBunch + ", First value offset is " + offset + ", and the value is " + tmpvals[nSet][nTeVBunch+offset]);
					variableValues.setIndex(nTeVBunch, tmpvals[nSet][nTeVBunch+offset]);
				}
			}
	
			variableValues.setDataDate(new Date(tmpdates[nSet]));

            // A missing state is replaced by a base state built from the Variable's case and this
            // set number.
            AcceleratorState as = variableValues.getAcceleratorState();
            if (as == null)
            {
                as = new AcceleratorStateBase(theVar.getCase(), new Accelerator(30011), new Store(0), nSet); 
            } 
            variableValues.setAcceleratorState(as);
               
            variableValues.setDevice(theVar.getName()); 

			variableDataHolder.add(variableValues);
            _debug.pln(5, "processTeVVariables(): variableDataHolder is: " + variableDataHolder);
            _debug.pln(5, "processTeVVariables(): variableValues is: " + variableValues);
 		}
        
        // After the loop, variableValues holds the last set's entry, or the initial empty one when
        // no set was added.
        if (_debug.shouldPrint(3))
        {
            _debug.pln(3, "in processTeVVariable(): ");
            _debug.pln(3, variableValues.toString());
            if (variableValues.getAcceleratorState() != null)
                _debug.pln(3, "AcceleratorState: " + variableValues.getAcceleratorState().toString());
            else
                _debug.pln(3, "No AcceleratorState information");
            _debug.pln(3, "");
        }
	}
	
	/**
	 * Averages setsNumber consecutive sets starting at firstSetStart with those starting at
	 * secondSetStart, writes the results over the first range, then removes the second range. For
	 * example, with 6 sets, firstSetStart 1, secondSetStart 4 and setsNumber 3, it pairs sets 1-4,
	 * 2-5 and 3-6 and leaves 3 sets.
	 */
	protected static void averageTwoPasses(Vector<BunchData> variableDataHolder, int firstSetStart, int secondSetStart, int setsNumber)
	{
		int nOfSets = variableDataHolder.size() - 1;
		if (firstSetStart + setsNumber - 1 > nOfSets || secondSetStart + setsNumber - 1 > nOfSets)
			throw new IndexOutOfBoundsException("Too many sets: " + firstSetStart + ", " + secondSetStart + ", " + setsNumber + ", " + nOfSets);
		
		for (int nOffSet = 0; nOffSet < setsNumber; ++nOffSet)
		{
			BunchData ed1 = (EmittanceData)variableDataHolder.get(nOffSet + firstSetStart);
			BunchData ed2 = (EmittanceData)variableDataHolder.get(nOffSet + secondSetStart);
			BunchData eda = new EmittanceData();
			eda.setData(ed1, ed2);

			eda.setDataDate(ed1.getDataDate());
            
                AcceleratorState asa = null;
                AcceleratorState as1 = null;
                asa = eda.getAcceleratorState();
                as1 = ed1.getAcceleratorState();
                if ((asa != null) && (as1 != null))
                {
                    asa.setSet(as1.getSet());
                }
            	eda.setDevice(ed1.getDevice());
	
			variableDataHolder.setElementAt(eda, nOffSet + firstSetStart);
		}
		_debug.pln(1, "variableDataHolder.size() before removal " + variableDataHolder.size());

		// Removing repeatedly at the same index works because each removal shifts the following
		// entries down.
		for (int nOffSet = 0; nOffSet < setsNumber; ++nOffSet)
			variableDataHolder.remove(secondSetStart);
	}
	
	/**
	 * Sorts the whole vector, including the placeholder at index 0, with the comparator taken from
	 * the entry for set 1; at least one set must exist.
	 */
	protected static void sortBySet(Vector variableDataHolder)
	{
		Comparator c = ((BunchData)(variableDataHolder.get(1))).getComparatorSets(); 
		Collections.sort(variableDataHolder, c);
	}
	
	/**
	 * Valid sets run from 1 to size-1; set 0 is the placeholder and is rejected.
	 */
	public static BunchData getData(Vector<BunchData> variableDataHolder, int set)
	{
    	if (getNumberOfSets(variableDataHolder) < set || set == 0)
    		throw new IndexOutOfBoundsException("No such set: " + set);
	
		// No translation is needed because set n is stored at index n.
		int offset = set;
		return variableDataHolder.get(offset);
    }

	/**
	 * Returns every entry, including the placeholder, so array index equals set number; it throws
	 * when only the placeholder exists. Because the one-element holder is too small, toArray
	 * allocates a new array of the holder's runtime type.
	 */
	public static BunchData[] getData(Vector<BunchData> variableDataHolder)
    {
	if (getNumberOfSets(variableDataHolder) < 1)
        	throw new IndexOutOfBoundsException("No sets");
		
		BunchData36 [] typeHolder = new BunchData36[1];
		return (BunchData[]) variableDataHolder.toArray(typeHolder);
    }
    
    /**
     * @throws NullPointerException if the vector doesn't exist
     **/
    public BunchData getData(String variableName, int set)
    {
        try
        {
            // A failure is logged with the variable name and rethrown unchanged.
            return getData(setDataHashForVariables.get(variableName), set);
        }
        catch (RuntimeException e)
        {
            _debug.pln(0, " Problems with variable: " + variableName);
            throw e;
        }
    }
    
    /** 
     * @throws NullPointerException if the vector doesn't exist
     **/
    public BunchData[] getData(String variableName)
    {
        try
        {
            // Failures are handled the same way as in the single-set lookup above.
            return getData(setDataHashForVariables.get(variableName));
        }
        catch (RuntimeException e)
        {
            _debug.pln(0, " Problems with variable: " + variableName);
            throw e;
        }
    }
    
    /**
     * Returns the map's keys in ascending String order, including any _1 and _2 helper names
     * created for T:FW variables.
     */
    public static String[] extractVariableNames(HashMap<String, Vector<BunchData>> variableDataHolderHash)
    {
        String [] keyStrings = new String[variableDataHolderHash.size()];
        int ikey = 0;
        Iterator<String> keys = variableDataHolderHash.keySet().iterator();
        while (keys.hasNext())
            keyStrings[ikey++] = keys.next();
            
        Arrays.sort(keyStrings);
        
        return keyStrings;
    }
		
	/**
	 * Looks up both inputs by name; a missing name passes null, and the call then fails in the
	 * static version.
	 */
	public void averageTwoDataHolders(Vector<BunchData> outputDataHolder, String name, String v1, String v2)
	{
		averageTwoDataHolders(outputDataHolder, name, setDataHashForVariables.get(v1), setDataHashForVariables.get(v2));
	}
	
	/**
	 * Requires equal set counts, then replaces the output's contents with one entry for each index
	 * from 0 to the set count, including the placeholder. A bunch gets the mean of the two inputs
	 * only where both are valid; other bunches stay unset in the new entry. The device name is the
	 * given name, or the first input's device name when name is null.
	 */
	protected static void averageTwoDataHolders(Vector<BunchData> outputDataHolder, String name, Vector<BunchData> variableDataHolder1, Vector<BunchData> variableDataHolder2)
	{
		int ns1 = getNumberOfSets(variableDataHolder1);
		int ns2 = getNumberOfSets(variableDataHolder2);
		if (ns1 != ns2)
			throw new NoSuchElementException("Inconsistent number of input sets: " + ns1 + " != " + ns2);
			
		outputDataHolder.clear();
		int numberOfSets = ns1;
		
		for (int setNumber = 0; setNumber <= numberOfSets; ++setNumber)
		{
			BunchData ed1 = variableDataHolder1.get(setNumber);
			BunchData ed2 = variableDataHolder2.get(setNumber);
			BunchData eda = new EmittanceData();

			// The bunch range is taken from the first input only.
			for (int bunch = 0; bunch < ed1.length(); ++bunch)
				if (ed1.isValid(bunch) && ed2.isValid(bunch))
						eda.setIndex(bunch, (ed1.index(bunch) + ed2.index(bunch)) / 2.);
						
			eda.setDataDate(ed1.getDataDate());
		
			AcceleratorState as = eda.getAcceleratorState();
            if (as != null)
            {
                as.setSet(ed1.getAcceleratorState().getSet());
            }           
     		if (name == null)
                eda.setDevice(ed1.getDevice());
           	else
                eda.setDevice(name);
                
            _debug.pln(5, "averageTwoDataHolders(): Stored in outputDataHolder as device " + eda.getDevice());
            _debug.pln(6, "averageTwoDataHolders(): First ((( " + ed1 + ")))");
            _debug.pln(6, "averageTwoDataHolders(): First ((( " + ed2 + ")))");
            _debug.pln(6, "averageTwoDataHolders(): New entry will be " + eda);
			
			outputDataHolder.add(eda);
		}
    }
    
		/**
		*	returns the number of valid sets, which is one less than the capacity.
		**/
		public static int getNumberOfSets(Vector<BunchData> variableDataHolder)
		{
			// The placeholder at index 0 is not counted, so a vector of size 5 holds 4 sets.
			_debug.pln(5, "numberOfSets " + (variableDataHolder.size() - 1));
			return variableDataHolder.size() - 1;
		}
		
        /**
		*	returns the number of valid sets, which is one less than the capacity.
		**/
		public int getNumberOfSets(String variableName)
		{
			Object o = null;
            try
            {
                o = setDataHashForVariables.get(variableName);
                Vector variableDataHolder = (Vector)o;
                _debug.pln(3, "numberOfSets in setDataHashForVariables for " + variableName + ": " + (variableDataHolder.size() - 1));
                return variableDataHolder.size() - 1;
            }
            catch (RuntimeException e)
            {
                _debug.pln(0, "Problem getting number of sets for " + variableName + ", got: " + o);
                e.printStackTrace();
                return 0;
            }
		}
        
        /**
         * Lists each holder key with its entries from set 1 onward, leaving out the placeholder;
         * keys come out in HashMap iteration order.
         */
        @Override
        public String toString()
        {
            StringBuffer text = new StringBuffer(1000);
            String ourName = Debug.getLastClassField(this);
            text.append(ourName + ":  # of 'data holder' entries=" + setDataHashForVariables.size() + ", # of 'variable' entries=" + variableHash.size() + "\n");
            Iterator<String> keys = setDataHashForVariables.keySet().iterator();
            while (keys.hasNext())
            {
                String key = keys.next();
				text.append(ourName + ": variables\n");
				for(int i=1; i<setDataHashForVariables.get(key).size(); i++){
					text.append(ourName + ": "+ key + " set number "+i+"\n");
					text.append(ourName + ": " + setDataHashForVariables.get(key).get(i));
				}
                text.append("\n");
            }

            return text.toString();
        }
}
