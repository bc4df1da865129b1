/*
 * Holds an ordered list of accelerator states and runs a batch that fetches bunch data for each
 * state across a range of stores, writing it to a text table. A generate method fills the list,
 * each with a fixed sequence of case numbers, accelerators and particle codes; the private
 * addState builds every state whose case belongs to this instance's owner. main then gives every
 * state each valid store in turn, picks the states matching the chosen particle, gets data
 * collections from them, and appends their raw or corrected sets to one output file. The list is
 * shared through index access, so states must be generated before any store is set.
 */
package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osdaphysics.NoSetsForVariableException;
import gov.velvetro.controls.applications.osdaphysics.NoSuchCaseException;
import gov.velvetro.controls.applications.osdaphysics.NoSuchStoreException;
import gov.velvetro.controls.applications.osdaphysics.NotAValidCaseOwnerException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class AccStates {
	/**
	 * Owner name given to every Case built by the private addState; it is fixed at construction.
	 */
	protected String theOwner = null;
	/**
	 * Starts with room for 10 states and grows by 10 at a time; insertion order is the index order
	 * used by getAccelerationState and toString.
	 */
	protected Vector<AcceleratorState> _stateHolder = 
		new Vector<AcceleratorState>(10,10);
	/**
	 * Static, so every instance shares one Debug object; each constructor call makes the newest
	 * instance its owner.
	 */
	private static Debug dp = new Debug(1);
	/**
	 * Pattern used for the timestamps written to the debug log: year, month, day, then hours and
	 * minutes run together, then seconds.
	 */
	protected static String datePattern = "yyyy MM dd HHmm ss";
	protected static SimpleDateFormat sdFormat = 
		new SimpleDateFormat(datePattern);


	/**
	 * Calls equals on anOwner, so a null owner raises NullPointerException.
	 */
	public AccStates( String anOwner ) {
		if (! anOwner.equals("ColliderShot")) {
			new NotAValidCaseOwnerException(anOwner);
		}
		theOwner = anOwner;
		dp.setOwner(this);
	}

	/**
	 * Builds a Case from this instance's owner and iCase, then chooses the state type by
	 * accelerator: Tevatron states are built without a store, and any other accelerator gets an
	 * AcceleratorStateBase through the public overload. Stores are attached later by setStore.
	 */
	private void addState( int iCase, int iAccelerator, int iParticle ) {
		Case c = new Case(theOwner, iCase);
	  if (iAccelerator == Accelerator.TEVATRON) {
			addState(new Tevatron(c, (Store) null, new Particle(iParticle)));
		} else {
			addState(c, new Accelerator(iAccelerator, new Particle(iParticle)));
		}
	}

	public void addState( Case aCase, Accelerator anAccelerator) {
		AcceleratorStateBase ac =  new AcceleratorStateBase(aCase, anAccelerator);
		_stateHolder.add(ac);
	}

	public void addState( AcceleratorState as ) {
		_stateHolder.add(as);
	}

	public int getNumberOfStates() {return _stateHolder.size();}
	
	/**
	 * Vector.toArray reuses the length-1 array when it fits, so an empty list returns a
	 * one-element array holding null; otherwise a new array of size getNumberOfStates() is
	 * returned.
	 */
	public AcceleratorState[] getAccelerationStates() {
		AcceleratorState[] accelerationStateArray = 
			new AcceleratorStateBase[1];
		return _stateHolder.toArray(accelerationStateArray); 
	}

	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException for ias outside 0 to getNumberOfStates()-1.
	 */
	public AcceleratorState getAccelerationState(int ias) {
		return _stateHolder.get(ias);
	}
	
	/**
	 * Membership is decided by Vector.contains, so it depends on the states' equals, not on
	 * identity alone.
	 */
	public boolean isKnownState(AcceleratorState as) {
		dp.pln(2, "Verifying " + as  
				+ " number of known states is " + getNumberOfStates());
		return _stateHolder.contains(as);
	}
	
	/**
	 * Replaces the store on every held state, which resets any per-state store swapped in earlier,
	 * such as the transfer-shot store main gives one state.
	 */
	public void setStore(Store s) {
		for(int i = 0; i < getNumberOfStates(); ++i) {
			getAccelerationState(i).setStore(s);
		}
	}

	@Override
	public String toString() {
		// The label comes from Debug.getLastClassField, followed by one line per state such as
		// "(0) " plus the state's own text.
		String retval = Debug.getLastClassField(this) + ":\n" ;
		for(int i = 0; i < getNumberOfStates(); ++i) {
			retval += "(" + i + ") " + getAccelerationState(i) + "\n" ;
		}
		return retval;
	}

	public void clear() {
			_stateHolder.clear();
	}
	
	/**
	 * Appends 25 states in this order, so calling it twice duplicates them; call clear first to
	 * rebuild.
	 */
	public void generateLongitudinalEmittanceStates() {
		addState(26, Accelerator.MAIN_INJECTOR_8GEV, 2 );
		addState(28, Accelerator.MAIN_INJECTOR_150GEV_BC, 2 );
		addState(28, Accelerator.MAIN_INJECTOR_150GEV_AC, 2 );
		addState(4, Accelerator.MAIN_INJECTOR_150GEV_BT, 2 );
		addState(5, Accelerator.TEVATRON, 2 );
		addState(6, Accelerator.MAIN_INJECTOR_8GEV, -2 );
		addState(6, Accelerator.MAIN_INJECTOR_150GEV_BT, -2 );
		addState(6, Accelerator.TEVATRON, 2 );
		addState(6, Accelerator.TEVATRON, -2 );
		addState(8, Accelerator.TEVATRON, 2 );
		addState(8, Accelerator.TEVATRON, -2 );
		addState(9, Accelerator.TEVATRON, 2 );
		addState(9, Accelerator.TEVATRON, -2 );
		addState(10, Accelerator.TEVATRON, 2 );
		addState(10, Accelerator.TEVATRON, -2 );
		addState(11, Accelerator.TEVATRON, 2 );
		addState(11, Accelerator.TEVATRON, -2 );
		addState(12, Accelerator.TEVATRON, 2 );
		addState(12, Accelerator.TEVATRON, -2 );
		addState(13, Accelerator.TEVATRON, 2 );
		addState(13, Accelerator.TEVATRON, -2 );
		addState(14, Accelerator.TEVATRON, 2 );
		addState(14, Accelerator.TEVATRON, -2 );
		addState(15, Accelerator.TEVATRON, 2 );
		addState(15, Accelerator.TEVATRON, -2 );
	}

	/**
	 * Appends 24 states; unlike the longitudinal set it includes one state whose case owner is
	 * "PbarTransferShot" instead of this instance's owner.
	 */
	public void generateTransverseEmittanceStates() {
		addState(26, Accelerator.MAIN_INJECTOR_8GEV, 2 );
		addState(4, Accelerator.MAIN_INJECTOR_150GEV_BT, 2 );
		addState(4, Accelerator.TEVATRON, 2 );
		addState(5, Accelerator.TEVATRON, 2 );
		// This Case bypasses theOwner, and main looks for this owner name to swap in the store's
		// transfer-shot store.
		addState( new Case("PbarTransferShot", 3),
				new Accelerator(Accelerator.ACCUMULATOR, new Particle(-2)));
		addState(6, Accelerator.MAIN_INJECTOR_8GEV, -2 );
		addState(6, Accelerator.MAIN_INJECTOR_150GEV_BT, -2 );
		addState(6, Accelerator.TEVATRON, 2 );
		addState(6, Accelerator.TEVATRON, -2 );
		addState(8, Accelerator.TEVATRON, 2 );
		addState(8, Accelerator.TEVATRON, -2 );
		addState(9, Accelerator.TEVATRON, 2 );
		addState(9, Accelerator.TEVATRON, -2 );
		addState(10, Accelerator.TEVATRON, 2 );
		addState(10, Accelerator.TEVATRON, -2 );
		addState(11, Accelerator.TEVATRON, 2 );
		addState(11, Accelerator.TEVATRON, -2 );
		addState(12, Accelerator.TEVATRON, 2 );
		addState(12, Accelerator.TEVATRON, -2 );
		addState(13, Accelerator.TEVATRON, 2 );
		addState(13, Accelerator.TEVATRON, -2 );
		addState(14, Accelerator.TEVATRON, 2 );
		addState(14, Accelerator.TEVATRON, -2 );
		addState(15, Accelerator.TEVATRON, 2 );
		addState(15, Accelerator.TEVATRON, -2 );
	}

	public static void main( String[] args ) throws IOException { 
		Debug dp = new Debug(3);
		BunchDataBase.setShowTrace(true);
  
	  // The store loop runs from firstStore to lastStore inclusive, here six stores.
	  int firstStore = 3948; 
  int lastStore = 3953; 
		ColumnWiseOSDAVariableTable table = null;
		boolean tableHeader = true;

	  // 1025 = h, 1026 = v, 1027 = l
	  int whatEmittance = 1026;
	  // This later assignment is the one that takes effect, so the batch selects "h" and the
	  // transverse state list.
	  whatEmittance = 1025;

	  String vh = "h";
	  if (whatEmittance == 1026) {
	  	vh = "v";
	  } else if (whatEmittance == 1027) {
	  	vh = "l";
	  }
	  boolean lookForProtons = true;
	  String ap = "p" ;
	  if (! lookForProtons) ap = "a" ;
	  
		// With the values above the name is "3948_3953_AccelerationStates_hp_v99993.txt".
		String tableFile = Integer.toString(firstStore) + "_" + Integer.toString(lastStore)
			+ "_AccelerationStates_" + vh + ap + "_v99993.txt";
			
		Utilities.setInsideFireWall( false );
				Detector theDetector = new Detector(0, whatEmittance );

		AccStates as = new AccStates("ColliderShot");
		dp.setOwner(as);
		if (whatEmittance == 1027) {
			as.generateLongitudinalEmittanceStates();
		} else {
			as.generateTransverseEmittanceStates();
		}
		
		// Invalid stores are only logged; valid ones are pushed into every state before the
		// per-state work.
		for (int istore=firstStore; istore<=lastStore; ++istore) {
			Store aStore = new Store(istore); 
			dp.pln(0, "--------------------------------------------------------------------- begin Store " + istore);
			if (aStore.isValid()) {
				as.setStore(aStore);
				aStore.debug = false;
				dp.pln(1, ""+ as);
				for (int ias = 0; ias < as.getNumberOfStates();++ias) {
					AcceleratorState aState = as.getAccelerationState(ias);
					aState.setStore(aStore);
			    // Only states whose particle's isProton() equals lookForProtons go on; the others
			    // are logged and skipped.
			    if( aState.getParticle().isProton() != lookForProtons ) {
			    	dp.pln(1, "Skipping state " + ias+": "
			    			+ "Does not match selected particle choice\n" 
			    	);
			    } else {
				if (aState.getAccelerator() instanceof Tevatron && theDetector.isHorizontal()
						&& aState.getCase().getCaseAlias() < 16
						&& aState.getCase().getCaseAlias() != 9
						&& aState.getCase().getCaseAlias() != 14) {
					// horizontal Tevatron states need no special handling
				}

				dp.pln(3,"calling Emittance for: Store "+aStore.getName()
						+ "\n State: " + aState
						+ "\n Detector: " + theDetector);
				try {
					Store eStore = aStore;
					// The transfer-shot state is read against the store's transfer-shot store, so
					// its store is swapped before the data collection is built.
					if (aState.getCase().getOwner().equals("PbarTransferShot")) {
						eStore = aStore.getPbarTransferShot();
						dp.pln(5,"Translating Store #: "+aStore.getName()+ " -> "+ eStore.getName());
					} 
					aState.setStore(eStore);
					
					BunchDataCollection em = null;
					boolean ok = false;
					// Tevatron data is only generated for the longitudinal detector, case alias 9 excluded
					if ((aState instanceof Tevatron && theDetector.isLongitudinal()
							&& aState.getCase().getCaseAlias() < 16
							&& aState.getCase().getCaseAlias() != 9
							&& aState.getCase().getCaseAlias() != 14)
							|| (aState instanceof Tevatron && theDetector.isLongitudinal()
							&& aState.getCase().getCaseAlias() != 9)) {
						em = new TeVDataCollection(aState, theDetector);
						dp.pln(2,"After TeVEmittance:  "
								+ sdFormat.format(new Date()));
						ok = em.generateCorrectedData();
					}
							
					dp.pln(2, new StringBuilder()
							.append("Accelerator was resolved to: "
									+ em.getAcceleratorName() + "\n")
							.append("Detector was resolved to: " 
									+ em.getDetector() + "\n")
							.append("After fetch/generate... "
									+ sdFormat.format(new Date()) + "\n")
							.append("fetch ok? "
									+ ok).toString());

			
					// Starting at -1 means a failed count lookup leaves ns below 1, and the case
					// is skipped.
					int ns = -1;
					try {
						ns = em.getNumberOfRawDataSets();
						dp.pln(2, "numberOfRawDataSets =       " + ns);
					} catch (RuntimeException e) {
						dp.pln(3,"Will try to skip " + e);
					}
					// For the qualifying Tevatron states the corrected-set count replaces the raw
					// count, so the loop below walks corrected sets.
					try {
						if ((aState instanceof Tevatron && theDetector.isLongitudinal()
								&& aState.getCase().ic < 16
								&& aState.getCase().ic != 9
								&& aState.getCase().ic != 14)
								|| (aState instanceof Tevatron && theDetector.isLongitudinal()
								&& aState.getCase().ic != 9)) {
							ns = em.getNumberOfCorrectedDataSets(); 
							dp.pln(2, "numberOfCorrectedDataSets = " + ns);
						}
					} catch (RuntimeException e) {
						dp.pln(3,"Will try to skip " + e);
					}
					dp.pln(3,"numberOfSets = "+ns);
					if (ns < 1)   {
						dp.pln(3,"Too few sets, will skip the case");
					} else for (int nsn = 1; nsn <= ns; ++nsn) {
							table = new ColumnWiseOSDAVariableTable( 
									 em.getStore().getName(),  
									 em.getCase().getCaseAliasString(),
									 tableHeader 
							);
						dp.pln(2,"Set Date      " 
								+ sdFormat.format(new Date( em.getSetDate(nsn))));
						// Qualifying Tevatron states append corrected data, every other state
						// appends raw data for the same set number.
						if ((aState instanceof Tevatron && aState.getCase().ic < 16
								&& aState.getCase().ic != 9
								&& aState.getCase().ic != 14)
								|| (aState instanceof Tevatron && theDetector.isLongitudinal()
								&& aState.getCase().ic != 9)) {
							table.appendTable(em.getCorrectedData(nsn));
						} else {
							table.appendTable(em.getRawData(nsn));
						}
						// Every set is printed to the same file name, tableFile, chosen once for
						// the whole run.
						table.printTable(tableFile);
					} 

				} catch (NoSuchStoreException e) {
					dp.pln(0, "" + e);
					// Leaves the loop over states, so the rest of this store's states are skipped
					// and the next store begins.
					break;
				} catch (NoSuchCaseException e) {
					dp.pln(0, "Case not found, " + e);
					e.printStackTrace();
					break;
				} catch (NoSetsForVariableException e) {
					// Only this state is skipped; the loop goes on with the next state.
					dp.pln(0, "No sets for this variable " + e);
				} catch (RuntimeException e) {
					dp.pln(0, "General exception " + e);
					e.printStackTrace();
				}
			} // Else part of the particle choice as per boolean lookForProtons
			} // inner states loop
				dp.pln(1,"--------------------------------------------------------------------- end store" + istore);
			} else { // aStore.isValid()
			dp.pln(0, "No store # " + istore + "</storedump>");
		} // aStore.isValid()
		} // Store istore
	}

}
