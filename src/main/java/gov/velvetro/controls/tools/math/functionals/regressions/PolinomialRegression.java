/*
 * Fits a least-squares polynomial of degree pow to the samples, stores the coefficients in coeff
 * (lowest power first) and replaces yData with the fitted curve. transform builds the normal
 * equations from power sums and solves them by elimination and back substitution, then passes the
 * data to the next functional if one is set. calculate evaluates the stored coefficients at a
 * single x.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;

public class PolinomialRegression extends RegressionAdapter {
    final int pow;

    public String getName(){ return "Polinomial regression y(x) = sum(i=0 ..n, a[i]*x^i), n="+pow;}

    public int getPower(){ return pow;}
    public PolinomialRegression(int pow){
        this.pow=pow;
        coeff=new double[this.pow+1];
    }

    public void transform(Basic1DData data) {
        int n=pow+1;
        double [] b=new double[n];// b
        double [][] A=new double [n][n];// A
        double [] S=new double [2*n]; // S
        for(int i=0;i<n;i++){

            S[i]=S[2*n-1-i]=coeff[i]=b[i]=0;// coeff is "B"

            for(int j=0;j<n;j++){
                A[i][j]=0;
            }
        }

        for (int i = 0; i < data.xData.length; i++) {

            double x = 1;
            // S[k] accumulates the sum of x^k for k=0..2n-2. For k<n, yData[i] serves as a running
            // product, so b[k] gets the sum of y*x^k and the input y values are overwritten.
            for(int k=0;k<2*n-1;k++){
                if(k<n) {
                    b[k] += data.yData[i];
                    data.yData[i] *= data.xData[i];
                }
                S[k]+=x;
                x*=data.xData[i];
            }
        }

        for(int i=0;i<n;i++){
            // fill A matrix

            for(int j=0,low=i;j<n;j++,low++){
                // A[i][j]=S[i+j]. For example, pow=1 with points (0,1) and (1,3) gives
                // A=[[2,1],[1,1]] and b=[4,3], which solve to coeff=[1,2], so y=1+2x.
                A[i][j]=S[low];
            }
        }

        for(int i=0;i<n-1;i++){
            for(int k=i+1;k<n;k++){
                // The negated multiplier is stored where the eliminated entry was. Rows are never
                // swapped, so a zero pivot yields Infinity or NaN.
                A[k][i]*=(-1./A[i][i]);
                for(int l=i+1;l<n;l++){
                    A[k][l]+=A[k][i]*A[i][l];
                }
                b[k]+=A[k][i]*b[i];
            }
        }
        coeff[n-1]=b[n-1]/A[n-1][n-1];
        for(int i=n-2;i>=0;i--){
            double sum=b[i];
            for(int k=i+1;k<n;k++){
                sum-=coeff[k]*A[i][k];
            }
            coeff[i]=sum/A[i][i];
        }
        data.description="Polinomial ("+pow+") regression coefficients are Y(X)= ";
        String str="x^";
        for(int i=0;i<n;i++){
             data.description+=""+coeff[i];
             if(i!=0) data.description+="*X^"+i;
             if(i!=n-1) data.description+=" + ";
        }

        for (int i = 0; i < data.xData.length; i++) {
            data.yData[i] = 0;
            // Horner evaluation, highest coefficient first.
            for(int k=n-1;k>0;k--){
                data.yData[i]=(coeff[k]+data.yData[i])*data.xData[i];
            }
            data.yData[i]+=coeff[0];
        }
        if(getNext()!=null) getNext().transform(data);
    }

    public double calculate(double x){
        double dx=1;
        double sum=0;
        for(int k=0;k<coeff.length;k++){
            sum+=coeff[k]*dx;
            dx*=x;
        }
        return sum;
    }
}
