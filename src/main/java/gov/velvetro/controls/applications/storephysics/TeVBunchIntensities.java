package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.NumberFormat;

/**
 * Tevatron bunch intensities for either protons or anti-protons in one bunch structure.
 * On creation, one has the option of choosing either protons or anti-protons when making
 * the constructor argument call.
 *
 * intensity(bunchNumber) gives the SBD bunch intensity scaled by a normalization factor,
 * the ratio of the flattop DCCT beam current (T:IBEAM, or T:IBEAMB when T:IBEAM is above
 * its range) to the sum of the total proton and anti-proton SBD intensities.
 *
 * fbiCorrectionFactor gives the ratio of the normalized bunch intensity to the FBI narrow
 * gate intensity of the same bunch.
 *
 * fbiSatellites gives one third of the difference between the FBI wide gate and narrow gate
 * intensities of each bunch.
 */
public class TeVBunchIntensities extends BunchData36 {

	private Tevatron tev;
	private BunchData36 fbiRatios = null;
	private BunchData36 fbiSatell = null;
	public double SBDCorrFactor = Double.NaN;

	/**
	 * This constructor computes only the normalization factor and never fills in bunch
	 * intensities.
	 */
	public TeVBunchIntensities( int storeNum ) {
		tev = new Tevatron( (Case) null , new Store( storeNum ) );
		setSBDCorrFactor();
		setMustBePositive(true);
	}
	
	public TeVBunchIntensities( boolean isParticle, int storeNum, String caseName, int aSet ) {
		// True selects protons and false selects anti-protons.
		Particle particle = new Particle("PBAR");
		if( isParticle ) {
			particle = new Particle("PROTON");	
		}
		tev = new Tevatron( new Case("ColliderShot",caseName) , new Store(storeNum) , particle, aSet );
		setSBDCorrFactor();
		getBunchIntensities();
		setMustBePositive(true);
	}
	
	public TeVBunchIntensities( boolean isParticle, String storeNum, int caseNum, int aSet ) {
		Particle particle = new Particle("PBAR");
		if( isParticle ) {
			particle = new Particle("PROTON");	
		}
		tev = new Tevatron( new Case("ColliderShot",caseNum) , new Store(storeNum) , particle, aSet );
		setSBDCorrFactor();
		getBunchIntensities();
		setMustBePositive(true);
	}
	
	public TeVBunchIntensities( Particle p, Store s, Case c, int set ) {
		tev = new Tevatron( c , s , p, set );
		setSBDCorrFactor();
		getBunchIntensities();
		setMustBePositive(true);
	}
	
	private void getBunchIntensities() {

		// If there is no normalization factor or no defined case, no bunch is written.
		if( Double.isNaN(SBDCorrFactor) ) return;
		if( tev.getCase() == null ) return;
		if( !tev.getCase().isDefined ) return;

		Variable sbdVar = null;

		if( tev.getParticle().isProton() ) {
			sbdVar = new Variable( tev.getCase() , "T:SBDPIS" );
		} else {
			sbdVar = new Variable( tev.getCase() , "T:SBDAIS" );
		}

		Variable SBDInt = tev.getStore().getValueOfVariable( sbdVar );
		
		//Return if SBD info is unavailable
		if( SBDInt.isEmpty() ) return;
		boolean hasSets = SBDInt.numSets() > 0;
		
		// Bunch indices are 0-based, while SBD elements are 1-based because element 0 holds the
		// total.
		for( int bunch = 0 ; bunch < this.length() ; bunch++ ) {
			if(hasSets) {
                // An error on one bunch sets only that bunch to NaN.
                if( SBDInt.getError( tev.getSet() , bunch+1 ) == null )
                    this.setIndex( bunch , SBDCorrFactor*SBDInt.getOneValueArrayInSet( tev.getSet() , bunch+1 ) );
                else
                    this.setIndex( bunch , Double.NaN );
            }else
                if( SBDInt.getError( 0 , bunch+1 ) == null )
                    this.setIndex( bunch , SBDCorrFactor*SBDInt.getOneValueArray( bunch+1 ) );
                else
                    this.setIndex( bunch , Double.NaN );
		}
	}
	
	private void setSBDCorrFactor() {
		
		// Normalization always uses the Flattop case, whatever case the instance was built with,
		// but it reads this instance's set.
		Case flatTop = new Case( "ColliderShot" ,  "Flattop" );
		
		Variable ibeamVar = new Variable( flatTop, "T:IBEAM" );
		
		Variable ibeam = tev.getStore().getValueOfVariable( ibeamVar );
		
		if( ibeam.isEmpty() || ibeam.hasError() ) return;
		
		double dcct = 0;
		// The set layout found for T:IBEAM is also used to read T:IBEAMB and both SBD totals.
		boolean hasSets  = ibeam.isScalarInSets();
		
		if(hasSets) 
			dcct = 1000.*ibeam.getOneValueInSets(tev.getSet());
		else
			dcct = 1000.*ibeam.getVal();
		
		// A product above 9990 means T:IBEAM is over its range. T:IBEAMB is then used with a
		// ten-times-larger scale, so a reading of 1.2 gives 12000.
		if( dcct > 9990 ) { //T:IBEAM above its range, use T:IBEAMB instead
			ibeamVar = new Variable( flatTop, "T:IBEAMB" );
			ibeam = tev.getStore().getValueOfVariable( ibeamVar );
			
			if(hasSets) 
				dcct = 10000.*ibeam.getOneValueInSets(tev.getSet());
			else
				dcct = 10000.*ibeam.getVal();
			
			if( ibeam.isEmpty() || ibeam.hasError() ) return; 
		}

		// With dcct outside 1 to 99000 the factor stays NaN, and getBunchIntensities then writes
		// no bunch.
		if( dcct < 1 || dcct > 99000 ) return; //Don't perform correction outside range

		double totalSBD = 0.0;
		Variable SBDPbars = null;
		Variable sbdPbarVar = new Variable( flatTop, "T:SBDAIS" );
		SBDPbars = tev.getStore().getValueOfVariable( sbdPbarVar );
		if( SBDPbars.isEmpty() || SBDPbars.hasError() ) return; //No SBD info available

		// Element 0 of the SBD array holds the total, and per-bunch values start at element 1.
		if(hasSets)
			totalSBD +=  SBDPbars.getOneValueArrayInSet( tev.getSet() , 0 );
		else
			totalSBD +=  SBDPbars.getOneValueArray( 0 );
		
		Variable sbdProtonVar = new Variable( flatTop , "T:SBDPIS" );
		Variable SBDProtons = tev.getStore().getValueOfVariable( sbdProtonVar );
		if( SBDProtons.isEmpty() || SBDProtons.hasError() ) return; //No SBD info available
		
		if(hasSets)
			totalSBD +=  SBDProtons.getOneValueArrayInSet( tev.getSet() , 0 );
		else
			totalSBD +=  SBDProtons.getOneValueArray( 0 );

		// Set only when every reading is present and DCCT is in range; otherwise it stays NaN.
		// Example: T:IBEAM reading 2.5 gives dcct 2500, and SBD totals of 1200 + 800 give a factor
		// of 1.25.
		SBDCorrFactor = dcct / totalSBD;
	}
	
	
	//Return the SBD bunch intensity normalized to the DCCT
	public double intensity( int bunchNumber ) { 
		return index( bunchNumber );
	}
	
    //Return the ratio of the normalized intensity to the FBI narrow gate intensity of the bunch
	public double fbiCorrectionFactor( int bunchNumber ) {	
		
		// Computed once and cached. When FBI data is missing, NaN is returned and nothing is
		// cached, so the next call tries again.
		if( fbiRatios == null ) {
			
			Variable fbiVar = null;
			if( tev.getParticle().isProton() )
				fbiVar = new Variable( tev.getCase(), "C:FBIPNG" );
			else
				fbiVar = new Variable( tev.getCase(), "C:FBIANG" );
			Variable fbi = tev.getStore().getValueOfVariable( fbiVar );
			if( fbi.isEmpty() || fbi.hasError() ) return Double.NaN; //Return NaN if no FBI data available
			
			fbiRatios = new BunchData36( Double.NaN );
			// Each bunch's normalized intensity is divided by its narrow gate value at element
			// bunch+1.
			for(int bunch = 0 ; bunch < fbiRatios.length() ; bunch++) {
				if(fbi.numSets() > 0)
					fbiRatios.setIndex( bunch , this.index( bunch ) / fbi.getOneValueArrayInSet( tev.getSet() , bunch+1 ) );
				else
					fbiRatios.setIndex( bunch , this.index( bunch ) / fbi.getOneValueArray( bunch+1 ) );
			}
		}
		if( fbiRatios == null ) return Double.NaN;
		return fbiRatios.index( bunchNumber );
		
	}
	
	public double fbiSatellites( int bunchNumber ) {
		
		if( fbiSatell == null ) {

			Variable fbiVar = null;

			if( tev.getParticle().isProton() )
				fbiVar = new Variable( tev.getCase(), "C:FBIPNG" );
			else
				fbiVar = new Variable( tev.getCase(), "C:FBIANG" );
			Variable fbiNarrow = tev.getStore().getValueOfVariable( fbiVar );
			if( fbiNarrow.isEmpty() || fbiNarrow.hasError() ) return Double.NaN; //Narrow gate
			
			if( tev.getParticle().isProton() )
				fbiVar = new Variable( tev.getCase(), "C:FBIPWG" );
			else
				fbiVar = new Variable( tev.getCase(), "C:FBIAWG" );
			Variable fbiWide   = tev.getStore().getValueOfVariable( fbiVar );
			if( fbiWide.isEmpty()   || fbiWide.hasError()   ) return Double.NaN; //Wide gate
			
			fbiSatell = new BunchData36( Double.NaN );
			for(int bunch = 0 ; bunch < fbiSatell.length() ; bunch++) {
				// The set layout of the narrow gate is also used to read the wide gate.
				if(fbiNarrow.numSets() > 0)
					fbiSatell.setIndex( bunch , ( fbiWide.getOneValueArrayInSet( tev.getSet() , bunch+1 ) - fbiNarrow.getOneValueArrayInSet( tev.getSet() , bunch+1 ) )/3. );
				else
					fbiSatell.setIndex( bunch , ( fbiWide.getOneValueArray( bunch+1 ) - fbiNarrow.getOneValueArray( bunch+1 ) )/3. );
			}
		}
		if( fbiSatell == null ) return Double.NaN;
		return fbiSatell.index( bunchNumber );
		
	}
	
	public static void main( String [] args ) {
		
	    TeVBunchIntensities intensities = new TeVBunchIntensities( false, /* Anti-protons */ 2887 , "HEP" , /* set */ 2 );
	    System.out.println(" SBD Normalization factor = " + intensities.SBDCorrFactor);
	    System.out.println("  Bunch Intensity   \t   FBI correction factor  \t Satellite Intensity " );
	    NumberFormat nf = NumberFormat.getNumberInstance();
	    nf.setMaximumFractionDigits(3);
	    for(int bunch = 0 ; bunch < 36 ; bunch++) {
	    	System.out.println(" " + nf.format( intensities.intensity(bunch) ) + " " + nf.format( intensities.fbiCorrectionFactor(bunch) ) + " " + nf.format( intensities.fbiSatellites(bunch) ) );
	    }
	    
	    intensities = new TeVBunchIntensities( true, /* Protons */ 2887 , "Inject Protons" , /* set */ 12 );
	    System.out.println(" SBD Normalization factor, injecting 12  = " + intensities.SBDCorrFactor);
	    System.out.println("  Bunch Intensity   \t   FBI correction factor  \t Satellite Intensity " );
	    for(int bunch = 0 ; bunch < 36 ; bunch++) {
	    	System.out.println(" " + nf.format( intensities.intensity(bunch) ) + " " + nf.format( intensities.fbiCorrectionFactor(bunch) ) + " " + nf.format( intensities.fbiSatellites(bunch) ) );
	    }
	    
	}
}
