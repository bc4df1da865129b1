package gov.velvetro.controls.applications.ipm_viewer;

/**
 * Utility class which minimises user-defined functions given by an
 * implementation of the interface InterfaceSample, using the Downhill Simplex method.
*/

public class Minimizer {
    /**
     * The simplex has Nrows = Ncols + 1 vertices, one per row of amatrix.
     */
    private int Nrows;
    private int Ncols;
    private double[][] amatrix;
    private final int  MaxTry=5;

    public Minimizer(int ndim) {
         initialize(ndim);
    }

//    this allows to create the minimizer and "initialize" it later
    public Minimizer(){
        Ncols=0;
        Nrows=0;
    }

    /**
     * Must run before runFit; it reallocates the simplex for ndim parameters.
     */
    public void initialize(int ndim){
         Nrows=ndim+1;
         Ncols=ndim;
         amatrix = new double[Nrows][Ncols];
    }
    /**
     * Column sums over all vertices. amotry keeps them current, so they need recomputing only
     * after a shrink.
     */
    private void get_psum(double[][] amatrix,double [] psum){
    int mpts=Nrows;
    int ndim=Ncols;
    for (int j=0;j<ndim;j++) {
      double sum=0.0;
      for (int i=0;i<mpts;i++) sum += amatrix[i][j];
      psum[j]=sum;
    }
    return;
  }

    /**
     * the main method is used to perform the fit
     *
     *@param steps the vector of initial step sizes between the points for each parameter
     */
    public int runFit( double [] v0, double tolerance, double [] steps,
               InterfaceSample sample) {

      int return_code=0;
      // Returns -1 when the sizes do not match initialize, and v0 is left untouched.
      if(v0.length != Ncols || steps.length != Ncols )return(-1);

      double[] y = new double[Nrows];
      double [] v = new double[Ncols];

//    try different starting point of the simplex, in case of failure
     for (int i_amoeba=0 ;i_amoeba < MaxTry; i_amoeba++ ) {
//         building the simplex around the starting point, with steps of random sign
      int i,j;
      // Example with ndim 2, v0 (1,1) and steps (0.1,0.2): the rows are (1±0.1,1), (1,1±0.2), then
      // (1,1). The random sign gives each retry a different simplex.
      for(i=0;i<Ncols;i++) {
       for(j=0;j<Ncols;j++) {
        amatrix[i][j]=v0[j];
        v[j]=v0[j];
       }
       double alea;
       if( Math.random() > 0.5) 
            alea =  1.0;
       else
            alea = -1.0;
       v[i] = v0[i] + alea*steps[i];
       amatrix[i][i] = v[i];
       y[i]=sample.func(v);
      }
      for(j=0;j<Ncols;j++) amatrix[Nrows-1][j]=v0[j];
      y[Nrows-1]=sample.func(v0);
      return_code =  amoeba(amatrix, y, tolerance, sample);
      // Only a positive evaluation count stops the retries; 0 and negative returns both try again.
      if(return_code > 0 ) break;
      if( i_amoeba < MaxTry-1 )
       System.out.println(" Amoeba returned "+return_code
        +", retrying "+(i_amoeba+1));
      else
       System.out.println(" Maximum number of amoeba retries "+MaxTry+" reached, stopping here");
     }
     for (int i=0;i<Ncols;i++)v0[i]=amatrix[0][i];
     return return_code;
    }
    /*
    * the method performs minimisation using the Downhill Simplex algorithm
    *
    * @param p the simplex: Nrows points in Ncols dimensions
    * @param y vector with function values at the vertices of the simplex
    * @param tolerance fractional convergence tolerance in the function value.
    * @return number of function evaluations, negative if NMAX was exceeded
    */
  private int amoeba(double [][] p,double y[], double tolerance,InterfaceSample sampler){
      int NMAX = 5000;
  double EPS = 1.0e-10;
  int mpts=Nrows,i,j;
  int ndim=Ncols;
  int ihi;
  int ilo;
  int inhi;
  double swap =1,rtol=1;
  double [] sum= new double [ndim];
  get_psum(p,sum);
  int it=0;
  while(true) {
// First determine the position of the lowest (best), highest (worst)
// and the second highest point of the simplex.
    ilo = 0;
    if (y[0]>y[1]) {
     ihi=0; inhi=1;
    } else {
     ihi=1; inhi=0;
    }
    for (i=0;i<mpts;i++) {
      if (y[i] <= y[ilo]) ilo=i;
      if (y[i] > y[ihi]) {
            inhi=ihi; ihi=i;
      } else if (y[i] > y[inhi] && i != ihi) inhi=i;
    }
// fractional range from the highest to the lowest function value
    rtol=2.0*Math.abs(y[ihi]-y[ilo])/(Math.abs(y[ihi])+Math.abs(y[ilo])+EPS);
    if (rtol < tolerance) {
       // On convergence the best vertex and its value are moved to row 0.
       swap=y[0];
       y[0]=y[ilo];
       y[ilo]=swap;
       for (i=0;i<ndim;i++) { 
         swap=p[0][i];
         p[0][i]=p[ilo][i];
         p[ilo][i]=swap;
       }
       return it;
    }
      if (it>=NMAX){
         System.out.println("NMAX exceeded");
         return -it;
      }
     // it counts function evaluations: 2 for the reflection plus one follow-up, undone by --it
     // when only the reflection ran.
     it+=2;
// Begin a new iteration. First extrapolate by a factor -1 through the face of the simplex 
// across from the high point, i.e., reflect the simplex from the high point.
     double ytry=amotry(p,y,sum,sampler,ihi,-1.0);         
     if (ytry <= y[ilo])
// if this point is better than the best point, try an additional extrapolation by a factor 2
       amotry(p,y,sum,sampler,ihi,2.0);                 
     else if (ytry >= y[inhi]) {
// if this point is worse than the second highest, look for an intermediate lower point
        double ysave=y[ihi];
        ytry=amotry(p,y,sum,sampler,ihi,0.5);              
        if (ytry >= ysave) {
// the high point can't be removed: shrink toward the best point.
        for (i=0;i<mpts;i++) 
                     {
          if (i != ilo) {
            for (j=0;j<ndim;j++)
                       {
              // sum serves as scratch for the shrunk vertex here and is only valid again after
              // get_psum.
              p[i][j]=sum[j]=0.5*(p[i][j]+p[ilo][j]);
            }
            y[i]=sampler.func(sum);
          }
        }
       it+=ndim;                      
       get_psum(p,sum);
         }
    } else --it;  // only one function evaluation used
  }
}
//    extrapolates by a factor fac through the face of the simplex across from the high point
 private double amotry(double[][] amatrix, double[] y, double[] psum, 
                InterfaceSample sampler, int ihi, double fac)
 {
    int ndim = Ncols;
    double [] trial = new double [ndim];
    double fac1, fac2;
    // Example with fac -1 and ndim 2: fac1 is 1 and fac2 is 2, so trial = psum - 2*p_hi = (sum of
    // the other two vertices) - p_hi, which is the reflection of p_hi.
    fac1=(1.0-fac)/ndim;
    fac2=fac1-fac;
//  calculate the trial point
    for (int j=0;j<ndim;j++) {  trial[j]=psum[j]*fac1-amatrix[ihi][j]*fac2;
    }
//  evaluate the function at this trial point
    double ytry=sampler.func(trial);    
    // Only a strictly lower value replaces the worst vertex, and psum is adjusted in place to
    // match.
    if (ytry < y[ihi]) {
//  better than the highest: replace the highest point
      y[ihi]=ytry;
      for (int j=0;j<ndim;j++) {
           psum[j] += (trial[j]-amatrix[ihi][j]);
           amatrix[ihi][j]=trial[j];
      }
    }
    return ytry;
 }

}
