package gov.velvetro.controls.applications.osdaphysics;

/** Data are fitted using the Chisquare method optimization,
 *   errors are given for the data.
 * The linear relation is 
 *         y = intercept + slope*x
 * It can return a chisquare displaying the data compatibility...
 */

public class LinearFit {

    private double slope = Double.MAX_VALUE;
    private double sigSlope = Double.MAX_VALUE;
    private double int0 = 0.;
    private double sigInt0 = Double.MAX_VALUE;
    private double chisq  = Double.MAX_VALUE;
    private int numRejected = 0;
    /**
     * Constructor defaults 
     */
    public LinearFit() {
    }
   /**
     * Constructor, fixing default errors.
     * @param y Array of points. 
     * @param errRel relative errors for give points.
     * fixed errors on X.
     */
    public LinearFit( double[] y, double[] x, double errRel ){	
	// Mismatched lengths are only reported. The loops still run over y.length, so a shorter x
	// throws ArrayIndexOutOfBoundsException.
	int numX = y.length;
	if( x.length != numX ) {
	    System.out.println(" Linear Fit : Values and X must have the same dimensions ");
	}
	int nDGF = numX-2;
 	// With fewer than 3 points the fit is skipped. Slope and the sigmas stay Double.MAX_VALUE, and
 	// the intercept stays 0.
 	if( nDGF < 1 ) return;
	double lambda11 = 0.;
	double lambda12 = 0.;
	double lambda22 = 0.;
	double g1 = 0.;
	double g2 = 0.;
	for( int i = 0; i < numX; i++ ){
	    // The error is proportional to the value. For example, errRel 0.05 and y 200 give sigma 10
	    // and weight 0.01. A y of 0 gives infinite weight.
	    double weight = 1./(errRel*y[i]*errRel*y[i]);
	    double dx = x[i];
	    lambda12 += dx*weight;
	    lambda22 += dx*dx*weight;
	    lambda11 += weight;
	    g1 += y[i]*weight;
	    g2 += dx*y[i]*weight;
	} 
	// det is 0 when all x are equal, and the results then become infinite or NaN.
	double  det = lambda11*lambda22 - lambda12*lambda12 ;
	int0 = (g1*lambda22-g2*lambda12)/det;
	slope = (lambda11*g2-g1*lambda12)/det;
	// The sigmas are the diagonal of the inverted 2x2 normal matrix: lambda11/det for the slope
	// and lambda22/det for the intercept.
	sigSlope = Math.sqrt( Math.abs(lambda11 / det) );
	sigInt0  = Math.sqrt( Math.abs(lambda22 / det) );
	// now evaluate chisquare
	chisq = 0.;
	for( int i = 0; i < numX; i++ ){
	    double weight = 1./(errRel*y[i]*errRel*y[i]);// point errors are fixed 
	    double vv = int0 + slope*x[i];
	    chisq = chisq + weight*(y[i]-vv)*(y[i]-vv);
	}
	// The chi-square is reported per degree of freedom, that is, n-2.
	chisq /= nDGF;	
    }

    /**
     * Constructor, for individual points and fixed errors on X. Allows pts jump.
     * @param y Array of points. errs the corresponding relative errors.
     * @param x Array of independant parameters (need not be sequencial or regular).
     * fixed errors on X.
     */
    public LinearFit( double[] y, double[] x, double[] errs ){	
	int numX = y.length;
	if( x.length != numX ) {
	    System.out.println(" Linear Fit : Values and X must have the same dimensions ");
	}
	if( errs.length != numX ) {
	    System.out.println(" Linear Fit : X and errors must have the same dimensions ");
	}
	int nDGF = numX-2;
 	if( nDGF < 1 ) return;
	double lambda11 = 0.;
	double lambda12 = 0.;
	double lambda22 = 0.;
	double g1 = 0.;
	double g2 = 0.;
	for( int i = 0; i < numX; i++ ){
	    // Here errs are relative: each point's error is errs[i]*y[i].
	    double weight = 1./(errs[i]*y[i]*errs[i]*y[i]);
	    double dx = x[i];
	    lambda12 += dx*weight;
	    lambda22 += dx*dx*weight;
	    lambda11 += weight;
	    g1 += y[i]*weight;
	    g2 += dx*y[i]*weight;
	} 
	double  det = lambda11*lambda22 - lambda12*lambda12 ;
	int0 = (g1*lambda22-g2*lambda12)/det;
	slope = (lambda11*g2-g1*lambda12)/det;
	sigSlope = Math.sqrt( Math.abs(lambda11 / det) );
	sigInt0  = Math.sqrt( Math.abs(lambda22 / det) );
	// now evaluate chisquare
	chisq = 0.;
	for( int i = 0; i < numX; i++ ){
	    double weight = 1./(errs[i]*y[i]*errs[i]*y[i]);// point errors are fixed 
	    double vv = int0 + slope*x[i];
	    chisq = chisq + weight*(y[i]-vv)*(y[i]-vv);
	}
	chisq /= nDGF;	
    }
    
    	
    /**
     * Constructor, for individual points and fixed errors on X. Allows pts jump.
     * 
     * @param y Array of points. errs the corresponding errors.
     * @param x Array of independant parameters (need not be sequencial or regular).
     * @param errs Array of errors on points.
     * @param maxDeviation deviation, in units of the point error, above which a point is rejected.
     * fixed errors on X.
     */
    public LinearFit( double[] y, double[] x, double[] errs, double maxDeviation ){	
	int numX = y.length;
	if( x.length != numX ) {
	    System.out.println(" Linear Fit : Values and X must have the same dimensions ");
	}
	if( errs.length != numX ) {
	    System.out.println(" Linear Fit : X and errors must have the same dimensions ");
	}
	int nDGF = numX-2;
 	if( nDGF < 1 ) return;
	double lambda11 = 0.;
	double lambda12 = 0.;
	double lambda22 = 0.;
	double g1 = 0.;
	double g2 = 0.;
	boolean[] validPts = new boolean[numX];
	for( int i = 0; i < numX; i++ )validPts[i] = true; 
	boolean noReject = false;
	// Every pass refits with the points still valid. A rejected point never becomes valid again.
	while( !noReject ) {
	    // refit from scratch with the remaining valid points
	    lambda11 = 0.;
	    lambda12 = 0.;
	    lambda22 = 0.;
	    g1 = 0.;
	    g2 = 0.;
	    for( int i = 0; i < numX; i++ ){
    		if( !validPts[i]) continue;
    		// In this constructor errs are absolute errors, not relative ones.
    		double weight = 1./(errs[i]*errs[i] ) ;
    		double dx = x[i];
    		lambda12 += dx*weight;
    		lambda22 += dx*dx*weight;
    		lambda11 += weight;
    		g1 += y[i]*weight;
    		g2 += dx*y[i]*weight;
	    } 
	    double  det = lambda11*lambda22 - lambda12*lambda12 ;
	    
	    int0 = (g1*lambda22-g2*lambda12)/det;
	    slope = (lambda11*g2-g1*lambda12)/det;
	    sigSlope = Math.sqrt( Math.abs(lambda11 / det) );
	    sigInt0  = Math.sqrt( Math.abs(lambda22 / det) );
	    // now evaluate chisquare
	    chisq = 0.;
	    int nBad = 0;
	    for( int i = 0; i < numX; i++ ){
    		double weight = 1./(errs[i]*errs[i]);// point errors are fixed 
    		double vv = int0 + slope*x[i];// calculated...
    		double delta = Math.abs(y[i]-vv)/errs[i];
    		if( delta > maxDeviation ) { 
    		    if( validPts[i] ) { nBad++; numRejected++; } validPts[i] = false;
    		}
    		if( validPts[i] ) chisq = chisq + weight*(y[i]-vv)*(y[i]-vv);
	    } 
	    noReject = (nBad == 0 );
	    // numRejected accumulates over all passes, so the divisor is n-2 minus every point
	    // rejected so far.
	    chisq /= nDGF-numRejected;// reduced chi-square
	    // The loop also stops once fewer than 4 points remain, even if the last pass still
	    // rejected some.
	    if( (numX-numRejected) < 4 ) break;
	}
    }
    
    /**
     * Get the resulting slope.
     */
    public double getSlope() {
	return slope;
    }
    /**
     * Get the sigma uncertainty on slope.
     */
    public double getSigSlope() {
	return sigSlope;
    }
    
    /**
     * Get the intercept.
     */
    public double getInt0() {
	return int0;
    }
    
    /**
     * Get the sigma uncertainty on intercept.
     */
    public double getSigInt0() {
	return sigInt0;
    }
    
    /**
     * Get the resulting minimal chisquare.
     */
    public double getChiSq() {
	return chisq;
    }
    /**
     * Get the number of rejected pts in case of  "multi-pass" fit.
     */
    public double getNumRejected() {
	return numRejected;
    }
}
