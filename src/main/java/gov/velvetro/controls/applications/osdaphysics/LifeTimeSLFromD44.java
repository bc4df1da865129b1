package gov.velvetro.controls.applications.osdaphysics;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//********************************************************************************         
//*This class calculates the lifetime of beam intensities upon an input          *
//*of date range (Date), including parameters of direction (H - V), coast type    *
//*(particle/antiparticle),and individual bunch number.                           *
//********************************************************************************

public class LifeTimeSLFromD44 extends D44Variable{

	//public constants
	public static final int numBunch = 36;
	
	//local varaibles
	private SimpleLifeTime myLife  = null;
        private double[] timeData = null;
	private double[] valData = null;
	private String varFit;
	private double lifeExponent = 1. ;
	private double relativeError = 0.05d;
	private Util1 utilTmp;
	
	
	public LifeTimeSLFromD44( Date start, Date stop, boolean isParticle, boolean isHorizontal, String variable,
				  int jb )         
	throws Exception
	{
	    varFit = variable;
	    // When no device name or fewer than 3 distinct time stamps are found, the constructor
	    // stops here and no fit is made. getLife() then returns null, which is how main detects
	    // "no data".
	    if( !getRawData(start, stop, isParticle, isHorizontal, jb ) ) return;
	    lifeExponent = 1.;
	    doOneLinFit();
	    utilTmp = new Util1();
	}
	
	/** Fetches the data of one bunch and keeps only the samples with a new time stamp,
	 *  times being taken relative to the first sample.
	 */
	private boolean getRawData( Date start, Date stop,  boolean isParticle, 
				    boolean isHorizontal, int jb ) 
            throws Exception 
        {
	    String device = "";
	    if( varFit.equalsIgnoreCase("E") )  {
		if( isParticle ) {
		    if( isHorizontal ) {
			device  = "T:SLPEX";
		    } else {
			device  = "T:SLPEY";
		    }
		} else {
		    if( isHorizontal ) {
			device  = "T:SLAEX";
		    } else {
			device  = "T:SLAEY";
		    }
		}
	    } else if( varFit.equalsIgnoreCase("C") ||
		       varFit.equalsIgnoreCase("S")   ) {
		if( isParticle ) {
		    if( isHorizontal ) {
			device  = "T:SLP"+varFit+"H";
		    } else {
			device  = "T:SLP"+varFit+"V";
		    }
		} else {
		    if( isHorizontal ) {
			device  = "T:SLA"+varFit+"H";
		    } else {
			device  = "T:SLA"+varFit+"V";
		    }
		}
	    }
	    // The device name stays empty unless varFit is E, C or S, ignoring case. For C and S, the
	    // letter goes into the name exactly as passed.
	    if( device.length() < 2 ) return false;
	    long[] tt = null;
	    double[] vv = null;
	    // The [jb:jb] suffix restricts the request to the single element jb.
	    device += "["+jb+":"+jb+"]"; // one bunch per device...
	    Date dNow = new Date();
	    long lNow = dNow.getTime();
	    // 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. A start more than a week
	    // before now is read from "Backup", otherwise from "Inst3".
	    if( (lNow-start.getTime()) > 7*24*60*60*1000) { // old date...
		fetchOnLineData( start, stop, device, "Backup" );
	    } else {
		fetchOnLineData( start, stop, device, "Inst3" );
	    }
	    // Both arrays are indexed by the bunch number, so jb must be a valid index into what the
	    // fetch returned.
	    tt = getAllTimes()[jb];
	    vv = getAllValues()[jb];

	    if( timeData != null ) { timeData = null; valData = null; }
	    int nOK = 1;
	    // This counts samples whose time stamp differs from the previous one, so repeated readings
	    // of the same instant are not kept twice.
	    for( int k = 1; k < tt.length; k++ ) {
		if( tt[k-1] != tt[k] ) nOK++;
	    }
	    timeData = new double[nOK];
	    valData = new double[nOK];
	    // The arrays are allocated before this test, so on failure the fields hold arrays shorter
	    // than 3 entries.
	    if( nOK < 3 ) return false;

	    timeData[0] = 0.;
	    int k1 = 1;
	    valData[0] = vv[0];
	    for( int k = 1; k < tt.length; k++ ) {
		if(tt[k-1] != tt[k]  ) {
		    // Times are offsets from the first sample divided by 3600. For example, a difference
		    // of 5400 becomes 1.5.
		    double ttt = (tt[k]-tt[0])/(3600.);
		    timeData[k1] = ttt;
		    valData[k1] = vv[k];
		    k1++;
		}
	    }
            return true;
        }

        /**  This Method scales the independent variable time according to lifeExponent.
	   So the time becomes time^lifeExponent... Exponent 1 means no scaling.
	*/
        private void scaleTime() {
	    // Exponents within 0.001 of 1 count as unscaled. An exponent of 0.5 uses sqrt instead of
	    // pow.
	    if( Math.abs(lifeExponent-1.) < 0.001) return; // do nothing...
	    boolean isSqrt =  ( Math.abs(lifeExponent-0.5) < 0.001 ); 
	    for( int k=0; k < timeData.length; k++ ){
		double tt = timeData[k];
		if( isSqrt ) {
		    timeData[k] = Math.sqrt(tt);
		} else {
		    timeData[k] = Math.pow( tt, lifeExponent );
		}
	    }
        }

	 /**  This Method unscales the independent variable !! careful!! use only if known!
	   status quo os back to linear dependence...
	*/
        private void unScaleTime() {
	    if( Math.abs(lifeExponent-1.) < 0.001) return; // do nothing...
	    boolean isSqrt =  ( Math.abs(lifeExponent-0.5) < 0.001 ); 
	    for( int k=0; k < timeData.length; k++ ){
		double tt = timeData[k];
		if( isSqrt ) {
		    timeData[k] = tt*tt;
		} else {
		    timeData[k] = Math.pow( tt, 1./lifeExponent );
		}
	    }
        }

        /**  This Method releases one exponent and scales again time appropriately...
	 */
        private void reScaleTime( double expNew ) {
	    // This goes from t^old to t^new by raising to new/old. For example, old 0.5 and new 0.25
	    // gives (t^0.5)^0.5 = t^0.25. While lifeExponent is 1 nothing changes, including
	    // lifeExponent itself, so time must be scaled first.
	    if( Math.abs(lifeExponent-1.) < 0.001) return; // did not scale time first....
	    for( int k=0; k < timeData.length; k++ ){
		double tt = timeData[k];
		timeData[k] = Math.pow( tt, expNew/lifeExponent );
	    }
	    lifeExponent = expNew;
        }

        /** This method performs a non-linear fit for a scaled Time (according to fractional exponent
	 */
        private double aNLFit( double expNew ) {
 	    // This leaves timeData scaled by expNew and myLife holding that fit. Only the chi-square
 	    // is returned.
 	    myLife = null;
            reScaleTime( expNew ); // not linear lifetime....
	    myLife  = new SimpleLifeTime( valData, timeData, relativeError );
            return myLife.getChiSq();
        }

       /**  This Method keeps the points within the limits and below maxFactAver times the
	*   average of the first points; there has to be at least 3 remaining samples !!!
	 */
	public int filterData( double lowLimit, double highLimit, double maxFactAver ) {
	    int nOK = 0;
	    double vAverBeg = 0;
	    if( timeData == null ) return 0; // no data...
	    // The reference average uses at most 6 in-range samples, starting from index 1.
	    for( int k = 1; k < timeData.length; k++ ) {
		if( valData[k] < lowLimit || valData[k] > highLimit ) continue; // too bad...
	        nOK++; 
		vAverBeg += valData[k];
		if( nOK > 5 )  break;
	    }
	    if( nOK < 3 ) { timeData = null; valData = null; return 0; } // not enough data...
	    // For example, an average of 100 with maxFactAver 1.2 drops every point above 120. This
	    // only filters the data; myLife is not refitted.
	    vAverBeg  = maxFactAver*vAverBeg/(nOK);// Average the first pts...
            nOK = 0;
	    double[] tt = new double[timeData.length];
	    double[] vv = new double[valData.length];
	    for( int k = 0; k < timeData.length; k++ ) {
		tt[k] = timeData[k];
		vv[k] = valData[k];
		if( valData[k] < lowLimit || valData[k] > highLimit ) continue; // too bad...
		if( valData[k] > vAverBeg ) continue; // too bad...
		nOK++;
	    }
	    // The data is dropped before the count is checked, so a result of 0 leaves timeData and
	    // valData null.
	    timeData = null; valData = null;
	    if( nOK < 3 )  return 0; // not enough data...
	    timeData = new double[nOK];
	    valData = new double[nOK];
	    int k1 = 0;
	    for( int k = 0; k < tt.length; k++ ) {
		if( vv[k] < lowLimit || vv[k] > highLimit ) continue; // too bad...
		if( vv[k] > vAverBeg ) continue; // too bad...
		timeData[k1] = tt[k];
		valData[k1] = vv[k];
		k1++;
	    }
	    return nOK;
        }

	/** This method performs a linear fit.
	 */
	 public boolean doOneLinFit() {
	 	myLife = null;
		lifeExponent = 1.;
		if( timeData == null  ) return false;
		if( timeData.length < 3  ) return false; 
	 	myLife  = new SimpleLifeTime( valData, timeData, relativeError, true );
		return true;
	}

        /** This method performs a fit against the square root of time.
	 */
	 public boolean doOneSqrtFit() {
	 	myLife = null;
		if( timeData == null  ) return false;
		if( timeData.length < 3  ) return false; 
		lifeExponent = 1.; // time is linear on entry
		// if not performed, scales time automatically
		if( Math.abs(lifeExponent-1.) < 0.001) {
			lifeExponent = .5;
			scaleTime();
		} else  {
			reScaleTime( .5 );
		}
		lifeExponent = .5;
	 	myLife  = new SimpleLifeTime( valData, timeData, relativeError );
		// now unscale time...
		unScaleTime();
		return true;
	}
		 

	 /** This method performs a non-linear fit.
	 */
	 public boolean doOneNonLinearFit( boolean debugIsOn ) {
	     double origErrRel = relativeError;
	 	myLife = null;
		if( timeData == null  ) return false;
		// At least 4 points are required before the search starts.
		if( timeData.length < 4  ) return false; // the 4 pts are consumed at this stage...
		double RMagic = 0.61803399; //
		double CMagic = 1.-RMagic; // 
		// Golden-section search on the time exponent, starting from 4 bracketing points...
		relativeError = .1;
		double  x0 = 0.1;
		double  x3 = 1.5;
		double  x1 = 0.5; 
		// With x1 = 0.5 and x3 = 1.5, x2 = 0.5 + 0.381966*1.0 ≈ 0.882.
		double  x2 = x1 + CMagic*(x3-x1);
		lifeExponent = x1; scaleTime(); // time is linear on entry

		double  f1  = aNLFit( x1 );
		if(debugIsOn) {System.out.println(" Non-Linear fit, with "+timeData.length +" Pts");
		  System.out.println(" Chisquare Value for Sqrt Lifetime = "+f1+ "Number of Rejected Pts " + 
							 myLife.getNumberRejectedPts() );}
		double f2  = aNLFit( x2 );
		if(debugIsOn) {System.out.println(" Chisquare Value for exp = "+x2+" = "+f2+ "Number of Rejected Pts " + 
						  myLife.getNumberRejectedPts() );}
		// The search stops once the bracket [x0, x3] is narrower than 0.001 times |x1|+|x2|.
		while( Math.abs(x3 - x0) > 1.e-3*(Math.abs(x1)+Math.abs(x2)) ) {
 			if( f2  < f1 ){
			    x0 = x1; 
			    x1 = x2;
			    x2 = RMagic*x1 + CMagic*x3; 
			    f1  = f2;
		  	    f2  = aNLFit( x2 );
			} else { 
			    x3 = x2; 
			    x2 = x1; 
			    x1 = RMagic*x2+CMagic*x0;
			    f2  = f1;
		  	    f1  = aNLFit( x1 );
			}
		if(debugIsOn) {System.out.println(" Four Pts = "+x0+"  "+x1+"  "+x2+"  "+x3 );
				   System.out.println(" Chisquare Value  = "+f2+ "Number of Rejected Pts " + 
							 myLife.getNumberRejectedPts() );}
		}
	 	double bestExp = .1;
		if( f1 < f2 )  { bestExp = x1; } else { bestExp = x2; }

		// Now perform a linear fit with the best scaled time...
		reScaleTime( bestExp );
		relativeError = origErrRel;
	 	myLife  = new SimpleLifeTime( valData, timeData, relativeError );
		// now unscale time...
		unScaleTime();
		return true;
	}
	
	public SimpleLifeTime getLife() {
		return myLife;
	}
	
        double getLambda(){
	    if( myLife == null ) return Double.NaN;
	    double lambda = myLife.getLambda();
	    if( Math.abs(lifeExponent-1.) < 0.001) {return lambda;}
	    // we have to un-scale the time before giving the lifetime info....
	    return Math.pow( lambda,1. /lifeExponent );
	}
        double getSigLambda(){
	    if( myLife == null ) return Double.NaN;
	    double sigLambda = myLife.getSigLambda();
	    double  lambda = myLife.getLambda();
	    if( Math.abs(lifeExponent-1.) < 0.001) {return sigLambda;}
	    // we have to un-scale the time before giving the lifetime info....
	    return (1./lifeExponent) * Math.pow ( lambda, (1./lifeExponent)-1.)*myLife.getSigLambda();
	}
        double getInt0(){
	    if( myLife == null ) return Double.NaN;
	    return myLife.getInt0();
	}
        double getSigInt0(){
	    if( myLife == null ) return Double.NaN;
	    return myLife.getSigInt0();
	}
        public double getChiSq(){
		if( myLife == null ) return Double.NaN;
	    return myLife.getChiSq() ;
	}
        public double getLifeExponent() {
	    return lifeExponent;
	}
	public void deleteRawData(){
		timeData = null;
		valData = null;
  	}	

	public void writeData(String dirPath, String fName) {
        // utilTmp is created only when the constructor found data. A null myLife covers that case.
        if( myLife == null || timeData == null ) return;
		String text = " time  \t"+ " Value "+"\n ";
		NumberFormat nf = NumberFormat.getNumberInstance();
   		nf.setMaximumFractionDigits( 3 ); 
		NumberFormat nf4 = NumberFormat.getNumberInstance();
   		nf4.setMaximumFractionDigits( 5 ); 
		for( int k = 0; k < timeData.length; k++ ) {
			text += " "+nf4.format(timeData[k]);
            text += "\t "+nf.format(valData[k]);
 			text += "\n";
			if( k > 5000 )  break;
        }  
        utilTmp.spitItOut( dirPath, fName, text );
    }

	public void writeCheckData(String dirPath, String fName) {
        if( myLife == null || timeData == null ) return;
		String text = " time  \t"+ " Value "+"\n ";
		NumberFormat nf = NumberFormat.getNumberInstance();
   		nf.setMaximumFractionDigits( 3 ); 
		NumberFormat nf4 = NumberFormat.getNumberInstance();
   		nf4.setMaximumFractionDigits( 5 ); 
		for( int k = 0; k < timeData.length; k++ ) {
			// skip points jumping by more than 10% from the previous one
			if( k > 0 && Math.abs(valData[k]-valData[k-1])/valData[k] > 0.1) continue;
			text += " "+nf4.format(timeData[k]);
            text += "\t "+nf.format(valData[k]);
 			text += "\n";
			if( k > 5000 )  break;
        }  
        utilTmp.spitItOut( dirPath, fName, text );
    }

	public static void main(String[] args) { 
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
		Date dStart = new Date();
		Date dStop   = new Date();
		try
 		{
    		dStart = sdf.parse("12/01/2003 00:46:00 (000)");
 		}
 		catch( Exception exc1 ) { System.out.println(" Bad Start date.. "); System.exit(2); }		
		try
 		{
    		dStop = sdf.parse("12/01/2003 02:26:00 (000)");
 		}
 		catch( Exception exc2 ) { System.out.println(" Bad Stop date.. "); System.exit(2); }
		for( int jb = 0;  jb < numBunch; jb++ ) {
		    System.out.println(" For Bunch "+jb);
		    System.out.println(" ...... ");
		    LifeTimeSLFromD44 d44lt1 = null;
    		try {
 		    	d44lt1 = new LifeTimeSLFromD44( dStart, dStop, true, 
							true, "E", jb );
    		}    catch( Exception eAll ) { 
			System.out.println(" Exception in LifeTimeFromD44, message is " + eAll.getMessage() );
    		}
	    	// The loop ends at the first bunch without a fit; later bunches are not tried.
	    	if( d44lt1 == null || d44lt1.getLife() == null ) { System.out.println(" No data! "); return; }
	    	System.out.println(" Chisq of LinearFit "+d44lt1.getLife().getChiSq());
		double linLife = d44lt1.getLife().getLambda();
		double errLinLife = d44lt1.getLife().getSigLambda();
		System.out.println(" LifeTime  "+linLife+" +- "+errLinLife );
		int nGdPts = d44lt1.filterData( 5., 300., 1.2 );
		System.out.println(" Number of Pts after filtering "+nGdPts );
		}
	}   
}
