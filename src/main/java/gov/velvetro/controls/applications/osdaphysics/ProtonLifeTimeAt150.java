/*
 * Fits a proton lifetime for one bunch of one store, over a time window taken from store data, by
 * handing that window to a LifeTimeFromD44. The constructor chooses the window from ColliderShot
 * case timestamps, according to the helix flag, and builds the fitter last; any early return
 * leaves the fitter null. The getters ask the fitter for a linear or square-root lifetime and
 * refit only when the current fit exponent differs from the one asked for, so calls that alternate
 * between the two refit each time.
 */
package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class ProtonLifeTimeAt150 {
	
	public String theStore;
	public int jbSel;
	public boolean isOnHelix;
	/**
	 * Stays null when the constructor returns early; the lifetime getters turn that into NaN.
	 */
	private LifeTimeFromD44 aLife = null;
   private Date startClock;
   private Date stopClock;
 	private Util1 utilTmp;
 	
/**
    Determines the time window for the store and bunch and builds a
    LifeTimeFromD44 over it.
   */
	public ProtonLifeTimeAt150(String aStore, int aBunch, boolean onHelix) throws Exception{
		
		theStore = aStore;
		// This early return, like the one for late bunches, skips building the fitter.
		if( aBunch<0||aBunch>35){ System.out.println( " Bunch Number out of Range.. must be 0 - 35 "); return; }
		jbSel = aBunch;
		isOnHelix = onHelix;
      Store myStore = new Store( aStore );
	 	 // On helix, the window does not depend on the bunch: it runs from one minute before the
	 	 // first T:IBEAM set at Inject Pbars to the C:CASE time at Before Ramp.
	 	 if( isOnHelix) {
// Start one minute before the first Inject Pbars set

			Case cc1 = new Case("ColliderShot", "Inject Pbars"); 
			Variable tt1 = new Variable( cc1, "T:IBEAM");
			Variable cClock = myStore.getValueOfVariable(tt1);
			java.util.Date sTmp = new Date( cClock.getDateInASet(1) );
			Calendar aCal = Calendar.getInstance();
			aCal.setTime(sTmp);       
			aCal.add(aCal.MINUTE,-1);
			startClock = aCal.getTime();       
// Stop at the Before Ramp case
		  	Case cc2 = new Case("ColliderShot", "Before Ramp"); 
			Variable tt2 = new Variable( cc2, "C:CASE");
			Variable cClock2 = myStore.getValueOfVariable(tt2);
			stopClock = new Date( cClock2.getDate() );
		}
		else{
           // Bunches 32 to 35 are rejected here.
           if( jbSel>31){ 
            	System.out.println( " Not enough time to measure a lifetime for these late bunches ");
            	return;
           }
			Case cc1 = new Case("ColliderShot", "Inject Protons"); 
			Variable tt1 = new Variable( cc1, "T:IBEAM");
			Variable cClock = myStore.getValueOfVariable(tt1);
			// Set jbSel+1 is used, so bunch 0 reads set 1 and bunch 31 reads set 32; the window
			// opens 30 seconds after that set.
			java.util.Date sTmp = new Date( cClock.getDateInASet(jbSel+1) );
			Calendar aCal = Calendar.getInstance();
			aCal.setTime(sTmp);       
			aCal.add(aCal.SECOND,30);
			startClock = aCal.getTime();    

			// The window closes 30 seconds after the last set that was recorded at Inject Protons.
			int ns = cClock.numSets();
			java.util.Date sTmp2 = new Date( cClock.getDateInASet(ns) );
			Calendar aCal2 = Calendar.getInstance();
			aCal2.setTime(sTmp2);       
			aCal2.add(aCal2.SECOND,30);
			stopClock = aCal2.getTime(); 

		}
	  	aLife    = new LifeTimeFromD44( startClock, stopClock, true, 'N', jbSel, false);
	  	utilTmp   = new Util1();
	}
	public Date getStartingDate() { return startClock; }
	public Date getStoppingDate() { return  stopClock; }
	/**
	 * If the fitter's exponent is already within 0.001 of 1, the stored fit is reused; otherwise
	 * doOneLinFit is run first. NaN comes back when there is no fitter or no fit result.
	 */
	public double getLinearLifetime() { 
		if( aLife == null) { return Double.NaN;}
		if( Math.abs(aLife.getLifeExponent() - 1.) < .001 ) {
			if( aLife.getLife() == null ) return Double.NaN;
			return aLife.getLambda();
		}
		else{
			aLife.doOneLinFit();
			if( aLife.getLife() == null ) return Double.NaN;	
			return aLife.getLambda();
		}
	}
	/**
	 * Same rule as getLinearLifetime, but returns the error of the fitted value.
	 */
	public double getErrorLinearLifetime() { 
		if( aLife == null) { return Double.NaN;}
		if( Math.abs(aLife.getLifeExponent() - 1.) < .001 ) {
			if( aLife.getLife() == null ) return Double.NaN;
			return aLife.getSigLambda();
		}
		else{
			aLife.doOneLinFit();
			if( aLife.getLife() == null ) return Double.NaN;
			return aLife.getSigLambda();
		}
	}
	
	/**
	 * Reuses the fit when its exponent is within 0.001 of 0.5; otherwise runs doOneSqrtFit, which
	 * leaves a later linear request to refit.
	 */
	public double getSqrtLifetime() { 
		if( aLife == null) { return Double.NaN;}
		if( Math.abs( aLife.getLifeExponent() - .5) < .001 ) {
			if( aLife.getLife() == null ) return Double.NaN;	
			return aLife.getLambda();
		}
		else{
			aLife.doOneSqrtFit();
			if( aLife.getLife() == null ) return Double.NaN;
			return aLife.getLambda();
		}
	}
	/**
	 * Same rule as getSqrtLifetime, but returns the error of the fitted value.
	 */
	public double getErrorSqrtLifetime() { 
		if( aLife == null) { return Double.NaN;}
		if( Math.abs( aLife.getLifeExponent() - .5) < .001 ) {
			if( aLife.getLife() == null ) return Double.NaN;
			return aLife.getSigLambda();
		}
		else{
			aLife.doOneSqrtFit();
			if( aLife.getLife() == null ) return Double.NaN;
			return aLife.getSigLambda();
		}
	}
	public SimpleLifeTime getSimpleLifetime(){
			return aLife.getLife();
	}
	public void writeData( String dirPath, String fileName) {
		aLife.writeCheckData( dirPath, fileName);
	}

	/**
	 * Prints the linear and square-root lifetimes for all 36 bunches of one store on helix. The
	 * first exception ends the whole run rather than skipping that bunch.
	 */
	public static void main( String[] args) {
// Test
		NumberFormat nf=NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(3);
		System.out.println(" Bunch \t LinearLife \t sqrtLife");
		for( int jb=0; jb<36; jb++){
			ProtonLifeTimeAt150 t1 = null;
			try{
				 t1 = new ProtonLifeTimeAt150("2723",jb,true);
			}
			catch( Exception eAll) {
				System.out.println( " Life time calculation failed, message = "+eAll.getMessage() );
				return;
			}
			System.out.println( jb+"\t "+nf.format(t1.getLinearLifetime())+
			                           "\t" +nf.format(t1.getSqrtLifetime())) ;
			
			t1 = null;
		}


	}
}
