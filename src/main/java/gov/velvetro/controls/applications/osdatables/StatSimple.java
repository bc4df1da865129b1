/*
 * Simple statistics on double arrays: mean, sample standard deviation, Pearson correlation and a
 * Fisher-transform significance figure, each computed from running sums in a single pass. The
 * methods keep no state and do not call one another; main runs them on two five-element vectors.
 */
package gov.velvetro.controls.applications.osdatables;

public class StatSimple {
	 
  /* ----------------------------------------------------------------------------------------------------- */

 public static void main (String[] args) {

      StatSimple st1 = new StatSimple();       

      final double aaa = 5.;
      final float bbb = (float) aaa;
      System.out.println( " test, .. aaa = " + bbb );

      double[] aa = { 56.,43.,56.,12.,23. };
      double[] bb = { 11.,23.,13.,56.,56. };

      System.out.println( " aver. aa " + st1.averageVector( aa ) + " Sigma " + st1.sigmaVector( aa ) );

      System.out.println( " Pearson Coefficient" + st1.coeffPearson( aa, bb) );
      System.out.println( " Significant Pearson Coefficient " + st1.coeffCorrSignif( aa, bb) );

      return;
  }

  /* ----------------------------------------------------------------------------------------------------- */

  public double averageVector( double [] a ) {

      // Arithmetic mean; an empty array gives 0/0, which is NaN for doubles.
      int n = a.length;
      double val = 0;
      for( int i = 0; i != n; i++ ) {
	  val += a[i];
      }

      return val/n;
  }

  /* ----------------------------------------------------------------------------------------------------- */

  public double sigmaVector( double [] a ) {

      final int n = a.length;

      // Fewer than two values return 0, since the sample formula below divides by n-1.
      if( n < 2 ) return 0.;

      // Naive Algorithm, fast & easy.

      double av  = 0.;
      double sig = 0.; 
      for( int i = 0; i != n; i++ ) {
	  av += a[i];
	  sig += a[i]*a[i];
      }

      av /= n;

      // Sample standard deviation from the sum and the sum of squares; for aa = {56,43,56,12,23}
      // the sum is 190, the mean 38, the squares 8794, and sqrt((8794 - 5*1444)/4) = sqrt(393.5),
      // about 19.84.
      return Math.sqrt( (sig-n*av*av)/(n-1));
  }

  /* ----------------------------------------------------------------------------------------------------- */

  public double coeffPearson( double [] a, double [] b ) {

     // Pearson Correlation Coefficient, to be used only if the errors are *not* included into channel descriptors
     // a and b are vectors of coordinates.
      
     final int na = a.length;
     final int nb = b.length;

     // Unequal lengths print a message and return 0 instead of throwing.
     if( na != nb ) {
	 System.out.println( " StatSimple.coeffPearson, vector a and b and of different lengths a = " + na + " b = " + nb );
	 return 0.;
     }

     if( na < 2 ) { 
       return 0.;   
     }

     double av_a  = 0.;
     double av_b  = 0.;
     double sig_a = 0.;
     double sig_b = 0.;
     double sig_ab= 0.;

     for( int i = 0; i != na; i++ ) {
      av_a  += a[i];
      av_b  += b[i];
      sig_a += a[i]*a[i];
      sig_b += b[i]*b[i];
      sig_ab+= a[i]*b[i]; 	
     }

     av_a /= na;
     av_b /= nb;

     // da and db are the square roots of the summed squared deviations from each mean, and dab is
     // the summed cross deviation, so the ratio is the correlation in [-1, 1]; a constant vector
     // makes da or db zero, and the division then gives NaN or an infinity.
     final double da = Math.sqrt( sig_a - na*av_a*av_a );
     final double db = Math.sqrt( sig_b - na*av_b*av_b );
     final double dab= sig_ab - na*av_a*av_b;

     return dab/(da*db);
  }

  /* ----------------------------------------------------------------------------------------------------- */

  public double coeffCorrSignif( double [] a, double [] b ) {

     // Estimate the significance of Pearson Correlation Coefficient, to be used only if the errors are *not* included into channel descriptors
     // a and b are vectors of coordinates as described in coeffPearson    
      
     final int na = a.length;
     final int nb = b.length;

     if( na != nb ) {
	 System.out.println( " StatSimple.coeffPearson, vector a and b and of different lengths a = " + na + " b = " + nb );
	 return 0.;
     }

     if( na < 2 ) { 
       return 0.;   
     }

     double av_a  = 0.;
     double av_b  = 0.;
     double sig_a = 0.;
     double sig_b = 0.;
     double sig_ab= 0.;

     for( int i = 0; i != na; i++ ) {
      av_a  += a[i];
      av_b  += b[i];
      sig_a += a[i]*a[i];
      sig_b += b[i]*b[i];
      sig_ab+= a[i]*b[i]; 	
     }

     av_a /= na;
     av_b /= nb;

     final double da = Math.sqrt( sig_a - na*av_a*av_a );
     final double db = Math.sqrt( sig_b - na*av_b*av_b );
     final double dab= sig_ab - na*av_a*av_b;

     // Fisher Transformation

     final double Cij = dab/(da*db);
     // z is the Fisher transform of the correlation, atanh(r); the value returned is 1/sqrt(n-3)
     // divided by z, so n = 3 or r = 0 gives an infinity, and n below 3 gives NaN.
     final double z = 0.5*Math.log( (1.+Cij)/(1.-Cij) ) ;

     // Estimated Z ~ Normal(zµz,(1/(n-3))^1/2)

     return Math.sqrt( 1./(na-3.) )/z;
  }

  /* ----------------------------------------------------------------------------------------------------- */

}
