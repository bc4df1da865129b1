package gov.velvetro.controls.applications.storephysics;

/**
 * A simple linear fit.
 */
public class LinearFit {

  private double slope;
  private double sigSlope;
  private double int0;
  private double sigInt0;
  private double chisq;
  private int numRejected;

  /**
   * Defaults that mean no fit: MAX_VALUE slope, errors and chi-square, and a zero intercept.
   */
  public LinearFit() {
      slope = java.lang.Double.MAX_VALUE;
      sigSlope = java.lang.Double.MAX_VALUE;
      int0 = 0;
      sigInt0 = java.lang.Double.MAX_VALUE;
      chisq = java.lang.Double.MAX_VALUE;
      numRejected = 0;        
   }    
   
   /**
    * Returns a linear (weighted) fit of x vs y with one relative error for all values.
    */
   public LinearFit(double [] y,double [] x, double relError ){

      slope = java.lang.Double.MAX_VALUE;
      sigSlope = java.lang.Double.MAX_VALUE;
      int0 = 0;
      sigInt0 = java.lang.Double.MAX_VALUE;
      chisq = java.lang.Double.MAX_VALUE;
      numRejected = 0;    
      // A length mismatch is only printed. The loops run to y.length, so a shorter x throws
      // ArrayIndexOutOfBoundsException.
      int numX = y.length;
      if( x.length != numX ){
          System.out.println(" Linear Fit : Values and X must have the same dimensions ");
      }
//
//     Just work out the arrays
//
      int i, numSolns;
      // Degrees of freedom are n points minus the two fit parameters, so at least three points are
      // needed; otherwise the defaults remain.
      numSolns = numX-2;
      if( numSolns < 1 ) return;
      double [] lambda = new double[3];      // Stored symmetrically
      lambda[0] = 0;
      lambda[1] = 0;
      lambda[2] = 0;
      double g0 = 0;
      double g1 = 0;
      for( i=0; i<numX; i++ ){
           // The weight is 1/(relError*y)^2, so the absolute error is relError*|y|. For relError
           // 0.1 and y = 20, sigma is 2 and the weight 0.25. A zero y gives infinite weight.
           double wt = 1.0/(relError*y[i]*relError*y[i]);
           lambda[1] += x[i]*wt;
           lambda[2] += x[i]*x[i]*wt;
           lambda[0] += wt;
           g0 += y[i]*wt;
           g1 += x[i]*y[i]*wt;
       }
//
//      Solve the equations for a,b 
//
      double det = lambda[0]*lambda[2]-lambda[1]*lambda[1];  
      
      // Solves the 2x2 normal equations by Cramer's rule. det is zero when all x are equal, and
      // the results then become NaN or infinite.
      int0 =  (g0*lambda[2]-g1*lambda[1])/det;
      slope = (lambda[0]*g1-g0*lambda[1])/det;

      // Standard errors come from the inverse normal matrix and are not scaled by chi-square.
      sigSlope = Math.sqrt( Math.abs(lambda[0]/det) );        
      sigInt0 =  Math.sqrt( Math.abs(lambda[2]/det) );
//
//      Work out chisq
//
      chisq = 0;
      for( i=0; i<numX; i++ ){
          double wt = 1/(relError*y[i]*relError*y[i]);
          double wvv = int0+slope*x[i];
          chisq   += wt*(y[i]-wvv)*(y[i]-wvv);
      }
      // Chi-square per degree of freedom.
      chisq /= numSolns;
   }   
                   
   /**
    * Returns a linear (weighted) fit of x vs y.
    */
   public LinearFit(double [] y,double [] x, double [] errors){


      slope = java.lang.Double.MAX_VALUE;
      sigSlope = java.lang.Double.MAX_VALUE;
      int0 = 0;
      sigInt0 = java.lang.Double.MAX_VALUE;
      chisq = java.lang.Double.MAX_VALUE;
      numRejected = 0;    

      int numX = y.length;
      if( x.length != numX ){
          System.out.println(" Linear Fit : Values and X must have the same dimensions ");
      }
      if( errors.length != numX ){
          System.out.println(" Linear Fit : X and errors must have the same dimensions ");
      }
//
//     Just work out the arrays
//
      int i, numSolns;
      numSolns = numX-2;
      if( numSolns < 1 ) return;
      double [] lambda = new double[3];      // Stored symmetrically
      lambda[0] = 0;
      lambda[1] = 0;
      lambda[2] = 0;
      double g0 = 0;
      double g1 = 0;
      for( i=0; i<numX; i++ ){
           // errors[i] is multiplied by y, so these errors are relative as well.
           double wt = 1/(errors[i]*y[i]*errors[i]*y[i]);
           lambda[1] += x[i]*wt;
           lambda[2] += x[i]*x[i]*wt;
           lambda[0] += wt;
           g0 += y[i]*wt;
           g1 += x[i]*y[i]*wt;
       }
//
//      Solve the equations for a,b 
//
      double det = lambda[0]*lambda[2]-lambda[1]*lambda[1];  
      
      int0 =  (g0*lambda[2]-g1*lambda[1])/det;
      slope = (lambda[0]*g1-g0*lambda[1])/det;

      sigSlope = Math.sqrt( Math.abs(lambda[0]/det) );        
      sigInt0 =  Math.sqrt( Math.abs(lambda[2]/det) );
//
//      Work out chisq
//
      chisq = 0;
      for( i=0; i<numX; i++ ){
          double wt = 1/(errors[i]*y[i]*errors[i]*y[i]);
          double wvv = int0+slope*x[i];
          chisq   += wt*(y[i]-wvv)*(y[i]-wvv);
      }
      chisq /= numSolns;
   }

   /**
    * Returns a linear (weighted) fit of x vs y rejecting outlyers.
    */
   public LinearFit(double [] y,double [] x, double [] errors, double rejectLimit){


      slope = java.lang.Double.MAX_VALUE;
      sigSlope = java.lang.Double.MAX_VALUE;
      int0 = 0;
      sigInt0 = java.lang.Double.MAX_VALUE;
      chisq = java.lang.Double.MAX_VALUE;
      numRejected = 0;    

      int numX = y.length;
      if( x.length != numX ){
          System.out.println(" Linear Fit : Values and X must have the same dimensions ");
      }
      if( errors.length != numX ){
          System.out.println(" Linear Fit : X and errors must have the same dimensions ");
      }
//
//     Just work out the arrays
//
      int i, numSolns;
      numSolns = numX-2;
      if( numSolns < 1 ) return;
      double [] lambda = new double[3];      // Stored symmetrically
      double g0 = 0;
      double g1 = 0;
      boolean []  use = new boolean [numX];
      for( i=0; i<numX; i++ )use[i] = true;
      boolean noneFailed = false;
      // Each pass refits with the accepted points, then drops every accepted point lying more than
      // rejectLimit errors from the line. The loop stops when a pass rejects nothing or fewer than
      // four points remain.
      while( !noneFailed ) {
	      // Refit from scratch with the points still accepted
	      lambda[0] = 0;
	      lambda[1] = 0;
	      lambda[2] = 0;
	      g0 = 0;
	      g1 = 0;
	      for( i=0; i<numX; i++ ){
	          if( use[i] ){
			   // Here the errors are absolute and are not scaled by y.
			   double wt = 1/(errors[i]*errors[i]);
			   lambda[1] += x[i]*wt;
			   lambda[2] += x[i]*x[i]*wt;
			   lambda[0] += wt;
			   g0 += y[i]*wt;
			   g1 += x[i]*y[i]*wt;
		   }
	      }
//
//      Solve the equations for a,b 
//
	      double det = lambda[0]*lambda[2]-lambda[1]*lambda[1];  
	      
	      int0 =  (g0*lambda[2]-g1*lambda[1])/det;
	      slope = (lambda[0]*g1-g0*lambda[1])/det;

		   sigSlope = Math.sqrt( Math.abs(lambda[0]/det) );        
	      sigInt0 =  Math.sqrt( Math.abs(lambda[2]/det) );
//
//      Work out chisq
//
	      int nBad = 0;
	      chisq = 0;
	      for( i=0; i<numX; i++ ){
		  double wt = 1/(errors[i]*errors[i]);
		  double wvv = int0+slope*x[i];
		  // Deviation in units of the point's error. For y = 10, line value 7 and error 1, ndev is
		  // 3, so the point is rejected when rejectLimit < 3.
		  double ndev = Math.abs(y[i]-wvv)/errors[i];
		  if( ndev > rejectLimit && use[i] ) {
			nBad++;
			numRejected++;
			use[i] = false;
		  }
			if( use[i] ) chisq   += wt*(y[i]-wvv)*(y[i]-wvv);
	      }
	      noneFailed = (nBad == 0);
	      chisq /= (numSolns-numRejected);
	      // When this break is taken, the kept fit still includes the points rejected in this
	      // pass.
	      if( (numX-numRejected) < 4 ) break;
      }
   }
   
   /**
    * Returns:
    * 
    * @return  The slope of the linear fit.
    */
   public double getSlope(){ return(slope); }
   
   /**
    * Returns:
    * 
    * @return  The uncertainty in the slope of the linear fit.
    */
   public double getSigSlope(){ return(sigSlope); }
   
   /**
    * Returns:
    * 
    * @return  Returns the intercept of the fit.
    */
   public double getInt0(){ return(int0); }
   
   /**
    * Returns:
    * 
    * @return  The uncertainty in the intercept of the fit.
    */
   public double getSigInt0(){ return(sigInt0); }
   
   /**
    * Returns:
    * 
    * @return  The chisq of the fit per degree of freedom.
    */
   public double getChiSq(){ return(chisq); }

  /**
    * @return  The number of points rejected
    */
   public double getNumRejected(){  return(numRejected); }
;
    
}
