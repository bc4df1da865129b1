/*
 * Looks up per-bunch emittance values for one store, plane and particle type at two points of a
 * shot. Each getter builds its Emittance on first call from a Store, a Case and an
 * AccelerationState, fetches the raw data and keeps it in a field, so later calls for other
 * bunches reuse it. Lookup failures print a message and return -1, which also marks a bunch with
 * no data. The bunch index is turned into a raw data-set index before reading the bunch value.
 * main prints both values for 36 bunches, first antiprotons and then protons, in the vertical
 * plane.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;

/**
 *   return the emittance for a given bunch, at MI injection end
 *   and after coalescing, any direction/particle.
 * Input data:  String for store, Corresponds to values where we have data
 * Uses Case & store to get the data
 * 
 */
public class  MIEmittVarious  
{       
	public String theStore;
    public int direction;
	public boolean isProton;
    /**
     * Cached measurement for getItAt8GeV; stays null until its first call gets past the
     * constructor.
     */
    private Emittance em8G;
    private Emittance em150AC;
    private  boolean ok;

    public  MIEmittVarious( String aStore, boolean isHorizontal, boolean isParticle) 
    {
	theStore = aStore;
	if( isHorizontal ) {
	    direction = 1025; // horizontal plane
	} else {
	    direction = 1026; // vertical plane
	}
	isProton = isParticle;
	em8G = null;
	em150AC = null;
	ok  = false;
    }
	/**
	 * Returns the emittance of bunch jb, which starts at zero. Protons read set jb+1 and
	 * antiprotons read the set given by AccelerationState.getPbarBunchInjectionSet. For example,
	 * with 3 raw sets, proton bunch jb=3 gives ns=4, which is above 3, so the method returns -1.
	 */
	public double getItAt8GeV( int jb  )    {
 	 	if( em8G == null ) {
	 		Store myStore = new Store( theStore );
 	 		Case cc2 = null;
 	 		if( isProton )
	 			cc2 = new Case( "ColliderShot", "Inject Protons: Booster to MI" );
    	 	else
	 			cc2 = new Case( "ColliderShot", "Inject Pbars" );
			// The two getters differ only in the Case name and in the state code passed here.
			AccelerationState aState = new AccelerationState( cc2, 30007, isProton );
				    try  {
    		     	em8G = new Emittance( myStore, aState, 20002, direction );
    		     	ok = em8G.fetchFrontEndDataForRawEmittance();
		    } catch(NoSuchStoreException e) {
				printIt( " "+e );
				return -1.;
			} catch(NoSuchCaseException e)  {
				printIt( " "+e );
				e.printStackTrace();
				return -1.;
	    	} catch(NoSetsForVariableException e)  {
				printIt( " "+e );
				return -1.;
			} catch(RuntimeException e) {
				printIt( " "+e );
				e.printStackTrace();
				return -1.;
			}
	    	
		}
		// An empty measurement gives -1 before any set index is used.
		if( em8G.getNumberOfRawDataSets() < 1 ) return -1.;
 //  Note that the Emittance measurement for protons corresponds to the injection sequence 
 // number (set number) whereas Antiprotons emittances are from the injection set!
		int ns = jb+1; // bunch number starts at zero!
		if( !isProton ){ 
		    ns = AccelerationState.getPbarBunchInjectionSet(jb);
		} 
		if( ns > em8G.getNumberOfRawDataSets() ) return -1.;
		return  em8G.getRawData()[ns].getBunchEmittanceValue( jb );
	  }

        /**
         * Same lookup as getItAt8GeV, but it uses its own cached em150AC and the "Inject Protons"
         * case for protons.
         */
        public double getIt150AfterCoalesced( int jb  )    {
 		if( em150AC == null ) {
	 		Store myStore = new Store( theStore );
 		    Case cc2 = null;
	 		if( isProton )
	 			cc2 = new Case( "ColliderShot", "Inject Protons" );
    	 	else
	 			cc2 = new Case( "ColliderShot", "Inject Pbars" );
	     	AccelerationState aState = new AccelerationState( cc2, 
							      30009, isProton );
     	 	try  {
		    em150AC = new Emittance( myStore, aState, 20002, direction );
     	 	    ok = em150AC.fetchFrontEndDataForRawEmittance();
	    } catch(NoSuchStoreException e) {
     	    	printIt( " "+e );
     	    	return -1.;
	     	} catch(NoSuchCaseException e)  {
     	    	printIt( " "+e );
     	    	e.printStackTrace();
     	    	return -1.;
	     	} catch(NoSetsForVariableException e)  {
     	    	printIt( " "+e );
     	    	return -1.;
	     	} catch(RuntimeException e) {
     	    	printIt( " "+e );
     	    	e.printStackTrace();
     	    	return -1.;
			}
	    }
		if( em150AC.getNumberOfRawDataSets() < 1 ) return -1.;
		int ns = jb+1; // bunch number starts at zero!
		if( !isProton ){ 
		    ns = AccelerationState.getPbarBunchInjectionSet(jb);
		} 
		if( ns > em150AC.getNumberOfRawDataSets() ) return -1.;
		return  em150AC.getRawData()[ns].getBunchEmittanceValue( jb );
	  }
     
    /**
     * Prefixes every message so output from this class can be told apart on the console.
     */
    protected static void printIt( String out )    {
	System.out.println( "From MIEmittVarious : "+out );
    }
    
    public static void main( String[] args ) {
 		// Needs the store string as the first argument; false, false selects the vertical plane
 		// and antiprotons.
 		MIEmittVarious t1 = new MIEmittVarious( args[0], false, false );
 		System.out.println( " For Antiprotons " );
        for( int jb = 0; jb < 36; jb ++) {
    	    double v1 = t1.getItAt8GeV(jb);	
    	    double v2 = t1.getIt150AfterCoalesced(jb);	
    	    System.out.println( " For bunch "+jb+" Bef. Ramp = "+ v1 +
     			    " After Coal. = "+v2 ); 
    	}
 		MIEmittVarious t2 = new MIEmittVarious( args[0], false, true );
 		System.out.println( " For Protons " );
         for( int jb = 0; jb < 36; jb ++) {
     	    double v1 = t2.getItAt8GeV(jb);	
     	    double v2 = t2.getIt150AfterCoalesced(jb);	
     	    System.out.println( " For bunch "+jb+" Bef. Ramp = "+ v1 +
      			    " After Coal. = "+v2 ); 
     	}
 		
    }
}
