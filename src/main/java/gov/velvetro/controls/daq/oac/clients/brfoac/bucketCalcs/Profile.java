/*
 * Parallel arrays of breakpoints x with the slope m and intercept c of the line used from each
 * one, filled by DataUtilities.synthesizeWaveForm and searched by findInterval.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

public class Profile {

   public double [] x;
                                                                                                                             
   public double [] m;
                                                                                                                             
   public double [] c;   

   public Profile(int n) {

    x = new double[n];

    m = new double[n];

    c = new double[n];

   }

}
