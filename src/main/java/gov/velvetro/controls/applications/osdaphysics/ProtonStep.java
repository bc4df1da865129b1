package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Variable;

/**
 * Results are cached on the first successful call, and the store argument of later calls is
 * ignored, so use one instance per store.
 */
class ProtonStep {
// Useful efficiency measurement. These consist of two variables 
// and a name, associated name of numerator and denominator regular cases should be used.

   private String theName;
   private String varNum;
   private String varDenom;
   private Case ccNum = null;
   private Case ccDenom = null;
   int numBunch = 36;
   private double[] values = null;
   private boolean   isValid = false;

//
// The constructors
  public ProtonStep( String name, String vNum, String vDenom, String cNum, String cDenom) {
		 theName   = name;
		 varNum    = vNum;
		 varDenom  = vDenom;	
		 ccNum     = new Case( "ColliderShot",cNum);
		 ccDenom   = new Case( "ColliderShot", cDenom);
	
  }
//
// Access stuff
  public String getName()         { return theName; }
  public String getACNETVarNumerator() { return varNum; }
  public String getACNETVarDenominator() { return varDenom; }
  public String getCaseNameNumerator() { return ccNum.name; }
  public String getCaseNameDenominator() { return ccDenom.name; }
//
// Try to get efficiency for a store
/**
 *
 * The calculation is done the first time getResult is call and when getResult(jb)
 * is called the double value for that bunch is returned 
 * Returned is all bunches result
 */
   public double[] getResults( String aStore) {
   	// Returns null when the data for the store could not be read.
   	if( values == null ) getIt( aStore);
   	return values;
}
/**
 *
 * The calculation is done the first time getResult is call and when getResult(jb)
 * is called the double value for that bunch is returned 
 * -1. if not defined or if bad divide  
 */
public double getResult( String aStore, int jBunch) {
	// jBunch must be 0-35; missing data gives -1.
	if( values == null ) getIt( aStore);
	if( values == null ) return -1.;
	return values[jBunch];			
}
   
   public boolean getIt( String aStore) {
   
   	Store myStore = new Store( aStore );
   	Variable t1;
   	Variable v1, v2;
   	t1   = new Variable( ccNum, varNum);
   	v1 = myStore.getValueOfVariable(t1);
		t1   = new Variable( ccDenom, varDenom);
		v2 = myStore.getValueOfVariable(t1);			
// Check both values are defined and not empty
		if( !v1.isDefined) {return false;}
		if( !v2.isDefined) {return false;}	
		if( v1.isEmpty())    {return false;}
		if( v2.isEmpty())    {return false;}	

		// Any bunch whose denominator is below 1e-10 gets -1 instead of a ratio.
		// Filled in a local array that is stored in the field only on success, so a false return
		// below caches nothing.
		double[] values = new double[numBunch];
		double denom;
		int jb;
		// The name prefix picks how the variables are read, and the first matching test wins.
		if( theName.startsWith("Boo") || theName.startsWith("Main Inj") ) {
// try intensity in then out at inject
// This is for Booster MI  (Might have to declare different MBs and SCols
			if( !v1.isScalarInSets()) {return false;}
			if( !v2.isScalarInSets()) {return false;}
			// Set iS holds bunch iS-1.
			for( int iS=1; iS<numBunch+1; iS++){
				denom  = v2.getOneValueInSets(iS);
				if( denom < 1.e-10 ) {
					values[iS-1] = -1.;
				}
				else{
					values[iS-1] = v1.getOneValueInSets(iS) /denom;
					// Booster ratios are scaled by .01, so 4000 over 40 gives 1.0.
					if(  theName.startsWith("Boo") ) {values[iS-1] *= .01;}
				}
			}
		}
		else if( theName.startsWith("MI->T") ) {
// This is for MI -> T
			for( int iS=1; iS<numBunch+1; iS++){
				denom  = v2.getOneValueInSets(iS);
				if( denom < 1.e-10 ) {
					values[iS-1] = -1.;
				}
				else{
					// The numerator is element iS of set iS.
					values[iS-1] = v1.getOneValueArrayInSet(iS,iS) / denom;
				}
			}
		}
		else if( theName.startsWith("Opening")  ) {
//  Opening valve in Accum.
			for( jb=0; jb<numBunch; jb++) {
				// The denominator comes from set 36, element jb+1.
				denom  = v2.getOneValueArrayInSet(numBunch, jb+1);
				if( denom < 1.e-10 ) {
					values[jb] = -1.;
				}
				else{
					values[jb] = v1.getOneValueArray(jb+1) / denom;
				}
			}			
		}
		else if( theName.indexOf("Pbars") > 0  ) {
// This transfer in the Accumulator, last set 
			for( jb=0; jb<numBunch; jb++) {
				denom  = v2.getOneValueArray(jb+1);
				if( denom < 1.e-10 ) {
					values[jb] = -1.;
				}
				else{
					values[jb] = v1.getOneValueArrayInSet(9, jb+1) / denom;
				}
			}			
		}
		else if( theName.startsWith("Scrapi")  ) {
			for( jb=0; jb<numBunch; jb++) {
				denom  = v2.getOneValueArray(jb+1);
				if( denom < 1.e-10 ) {
					values[jb] = -1.;
				}
				else{
					values[jb] = v1.getOneValueArrayInSet(1,jb+1)  / denom;
				}
			}
		}
		else{
			for( jb=0; jb<numBunch; jb++) {
				denom  = v2.getOneValueArray(jb+1);
				if( denom < 1.e-10 ) {
					values[jb] = -1.;
				}
				else{
					values[jb] = v1.getOneValueArray(jb+1) / denom;
				}
			}
		}
		this.values = values;
		isValid = true;
	return true;
   }

}
