package gov.velvetro.controls.applications.LookupVac;

/**
 * Weighted least-squares polynomial fitting. The loops count from 1 while Java arrays start at 0,
 * hence the -1 offsets throughout.
 */
public class Fit_poly {

	/**
	 * Fits order+1 coefficients into a[0..order], lowest power first, so a needs at least that
	 * many entries. For order 2 the result is y = a[0] + a[1]x + a[2]x². When nsigdim is false
	 * every point gets sigma 1 and sig is not read. Always returns 0.
	 */
	public static int fit_poly(float[] x, float[] y, int ndata, float[] sig, boolean nsigdim, int order, float[] a, float toler) {

      int i,j,ncoef;
      float[] sigx;
      float[][] covar;
      int lista[];
      ncoef=order+1;

      if (nsigdim ==false)
      sigx=new float[ndata];
      else
      sigx=sig;
      lista = new int[ncoef];
      // Inclusive bounds, so ncoef 3 gives a 3 by 3 array.
      covar=matrix(1,ncoef,1,ncoef);

      for (j=0; j<ncoef; j++) {
	 a[j]=0;
		// lista holds 1-based coefficient numbers; here every coefficient is fitted, in natural
		// order.
		lista[j]=j+1;
      }
      if (nsigdim==false) {
	 for (i=0; i<ndata; i++)
	    sigx[i]=1.0f;
      }

		lfit(x, y, sigx, ndata, a, ncoef, lista, ncoef, covar, toler);
       return 0;
}


/**
 * Builds the normal equations in covar and beta, solves them with gaussj and writes the fitted
 * coefficients into a. When mfit < ma, the coefficients listed after the first mfit entries keep
 * their current values in a.
 */
public static int lfit(float[] x, float[] y, float[] sig, int ndata, float[] a, int ma, int[] lista, int mfit, float[][] covar, float  toler){

 /*Given a set of NDATA points X[1..NDATA],Y[1..NDATA] with
 *     individual standard deviations SIG[1..NDATA], calculates the chi square minimum
 *       parameters A of the function that depends on MA coefficients.
 */
      int i,j,k,mfit1,cnt;
      float ym, wt, sum, sig2i, chi2;
		float[][] beta;
		float[] afunc;
		beta=matrix(1,ma,1,1);
		afunc=vector(1,ma);

     mfit1=mfit+1;
       // If number of parameters A is not ma, we can use indexes 
       //for the parameters to be fitted through array lista[1..mfit]. The
       //remaining ma -mfit must be set to zero.
     
     for (j=1;j<=ma;j++){
     	cnt=0;
       for (k=1;k<=mfit;k++) {
	 if (lista[k-1] == j) cnt++;
       }
	if (cnt == 0){
	 // Appends each coefficient not chosen for fitting, so that lista ends up as a permutation of
	 // 1..ma.
	 lista[mfit1++ -1]=j;
       } else if(cnt>1) {
				 System.out.println("Bad LISTA permutation in LFIT-1");
       }
     }
     if (mfit1 != ma+1){
			System.out.println("Bad LISTA permutation in LFIT-2");
     }
     for (j=1;j<=mfit;j++) {
       for (k=1;k<=mfit;k++)
	covar[j-1][k-1]=0.0f;
       beta[j-1][0]=0.0f;
     }
     for (i=1;i<=ndata;i++){

       	fpoly(x[i-1],afunc,ma);
       ym=y[i-1];
       if (mfit < ma) {
	 //     subtract off dependences on known pieces of the fitting function.
	 for (j=mfit+1;j<=ma;j++)
	   ym -= a[lista[j-1]-1]*afunc[lista[j-1]-1];
       }
       // The weight is 1/sigma²; for example sigma 0.5 gives weight 4, and a zero sigma gives an
       // infinite weight.
       sig2i=1.0f/ SQR(sig[i-1]);
       for (j=1; j <= mfit; j++){
	 wt=afunc[lista[j-1]-1]*sig2i;
	 for (k=1; k <= j; k++)
	   covar[j-1][k-1] += wt*afunc[lista[k-1]-1];
	 beta[j-1][0] += ym*wt;
       }
     }
     if (mfit > 1) {
       for (i=2; i <= mfit; i++)
	 for (j=1; j <= i-1; j++)
	   covar[j-1][i-1] = covar[i-1][j-1];
     }
     // Afterwards covar holds the inverse and the single column of beta holds the solution.
     gaussj(covar,mfit,beta,1);
     for (j=1; j<= mfit; j++) a[lista[j-1]-1] = beta[j-1][0];
      chi2=0.0f;
     for (i = 1 ; i <= ndata; i++){
       	fpoly(x[i-1],afunc,ma);
       sum=0.0f;
		
       for (j=1; j<= ma; j++) sum += a[j-1]*afunc[j-1];
       chi2 += SQR((y[i-1]-sum)/sig[i-1]);
     }
     // Spreads the mfit by mfit result over the full ma by ma array in lista order.
     covsrt(covar,ma,lista,mfit);
	 return 0;
     
}

public static void covsrt(float covar[][], int ma, int[] lista, int mfit) {

    /*Expand in the storage of the covariance matrix COVAR, so as to return 
     *in COVAR the covariance matrix in the full ma by ma array.*/
int i,j;
float temp;
      // The fitted block is read from the upper triangle, so the lower triangle can be cleared
      // first. Coefficients that were held fixed end up with zero variance and covariance.
      for (j=1;j<ma;j++)
	for (i=j+1;i<=ma;i++)
	  covar[i-1][j-1] = 0.0f;
      for (i=1;i<mfit;i++)
	for (j=i+1;j<=mfit;j++){
	  if (lista[j-1] > lista[i-1]) {
	    covar[lista[j-1]-1][lista[i-1]-1]=covar[i-1][j-1];
	  } else {
	       covar[lista[i-1]-1][lista[j-1]-1] = covar[i-1][j-1];
	  }
	}
      // The diagonal is parked in row 0 before it is scattered, because the scatter can overwrite
      // diagonal slots that are still to be read. covar[0][0] is saved separately because row 0
      // receives the copies.
      temp=covar[0][0];
      for (j=1;j<=ma;j++) {
	covar[0][j-1]=covar[j-1][j-1];
	covar[j-1][j-1]=0.0f;
      }
      covar[lista[0]-1][lista[0]-1]=temp;
      for (j=2;j<=mfit;j++)        covar[lista[j-1]-1][lista[j-1]-1]=covar[0][j-1];
      for (j=2;j<=ma;j++) for (i=1;i<=j-1;i++)covar[i-1][j-1]=covar[j-1][i-1];

	}

/**
 * Uses full pivoting: the largest remaining magnitude is chosen as the pivot. n and m count from 1
 * while the arrays store from 0.
 */
public static void  gaussj(float[][] a, int n, float[][] b, int m) {

     
      //Linear equation solution by Gauss-Jordan elimination.a[1..n][1..n] is the 
      //input matrix. b[1..n][1..m] is input containing the m right-hand side vectors
      //On output a is replaced by its matrix inverse ,and b is replaced by the
      //correspoding set of solution vectors

     int irow=0,icol=0;
     int l,ll,i,k,j;
     float big; float dum;float pivinv;
    //the index arrays are used for bookkeeping on the pivoting
		int[] indxc,indxr,ipiv;
		
		indxc=ivector(1,n);
     indxr=ivector(1,n);
     ipiv=ivector(1,n);
     for (j=1;j<=n;j++) ipiv[j-1]=0;
     for (i=1;i<=n;i++){
       //the main loop over the column to be reduced
       big=0.0f;
       for (j=1;j<=n;j++) 
	 //	     this is the outer loop nesting required to search for the pivot element
	 if(ipiv[j-1] != 1)
	   for (k=1;k<=n;k++){
	     if (ipiv[k-1] == 0){
				if (fabsf(a[j-1][k-1]) >= big) {
		 big=fabsf(a[j-1][k-1]);
		 irow=j;
		 icol=k;
	       }
	     } else if(ipiv[k-1] > 1) {
					System.out.println("GAUSSJ: Singular Matrix-1");
	     }
	   }
       ipiv[icol-1]=ipiv[icol-1]+1;
       //We now have the pivot element ,so we interchange rows ,if needed, to put the
       //pivot element on the diagonal ,the columns are not physically
       //interchanged
      	if(irow!=icol){
         for (l=1;l<=n;l++){
	   dum=a[irow-1][l-1]; a[irow-1][l-1]=a[icol-1][l-1]; a[icol-1][l-1]=dum;}
				for (l=1;l<=m;l++){
	   dum=b[irow-1][l-1]; b[irow-1][l-1]=b[icol-1][l-1]; b[icol-1][l-1]=dum;}
       }
       //We are now ready to divide the pivot row by the pivot element, located at irow and icol
       indxr[i-1]=irow;
       indxc[i-1]=icol;
       // A zero pivot only prints a message, and the division below then carries Infinity or NaN
       // into the results.
       if (a[icol-1][icol-1] == 0.0) {
					System.out.println("GAUSSJ: Singular Matrix-2");
       }
       pivinv=1.0f/ a[icol-1][icol-1];
       // Setting the pivot to 1 before scaling leaves pivinv in its place, so the inverse is built
       // in the same storage as the input.
       a[icol-1][icol-1]=1.0f;
       for(l=1;l<=n;l++) a[icol-1][l-1]*=pivinv;
       for(l=1;l<=m;l++) b[icol-1][l-1]*=pivinv;
       for (ll=1;ll<=n;ll++)
	 // Now we reduce the rows, except for the pivot one of course
	 if(ll != icol){
	   dum=a[ll-1][icol-1];
	   a[ll-1][icol-1]=0.0f;
	   for(l=1;l<=n;l++) a[ll-1][l-1] -= a[icol-1][l-1]*dum;
	   for(l=1;l<=m;l++) b[ll-1][l-1] -= b[icol-1][l-1]*dum;
	 }
     }
       //this is the end of the main loop over columns of the reduction. It only 
		// remains to unscramble the solution in the view of the column interchanges.
       // we will do this by interchanging pairs of columns in the reverse order
       //of the permutation
 for(l=n;l>=1;l--) {
       // The column swaps are undone in reverse order of the row interchanges.
       if(indxr[l-1] != indxc[l-1])
	 for(k=1;k<=n;k++){
	   dum=a[k-1][indxr[l-1]-1]; a[k-1][indxr[l-1]-1]=a[k-1][indxc[l-1]-1]; a[k-1][indxc[l-1]-1]=dum;}
     }
}


/**
 * Sizes come from inclusive bounds, e.g. matrix(1,3,1,1) gives a 3 by 1 array.
 */
public static float[][] matrix(int nrl, int nrh, int ncl, int nch) {	return new float[nrh-nrl+1][nch-ncl+1]; }
public static float[] vector(int nl, int nh){ return new float[nh-nl+1];	}
public static int[] ivector(int nl, int nh){ return new int[nh-nl+1]; }
public static void fpoly(float x, float[] p, int np){
int j;
// Fills p with 1, x, x², … for np terms; for example x=2 and np=3 gives 1, 2, 4.
p[0]=1.0f;
	for (j=1; j< np; j++){
	
   p[j]=p[j-1]*x;
	
	}
}

public static void SWAPF( float a, float b ){
	float dum2;
	dum2=a;a=b;b=dum2;
}

public static float fabsf(float x){
	return (x >= 0.0f ? x : -x);
}
public static float SQR(float a) {
	return a*a;
}
}
