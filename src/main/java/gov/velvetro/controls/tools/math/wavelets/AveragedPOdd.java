package gov.velvetro.controls.tools.math.wavelets;

import java.util.ArrayList;

/**
 * Odd prediction built from N even neighbours. Only odd values change, so direct and inverse use
 * identical sums and cancel exactly.
 */
public class AveragedPOdd implements Operator1D{
    int N;
    int D;
    double koeff[];
    ArrayList left_bound = new ArrayList();
    ArrayList right_bound = new ArrayList();

    public String toString(){return "Averaged Predict Odd "+N;}

    public String description(){
        return "\n" +
                "odd(i)-=2*(Sum(even(i-j), j<=(N-1)/2) - Sum(koeff(j)*even(i-(N-1)/2+j), j=0..N))\n"+
                "Koeff are calculated by Neville's algoritm with input Q[k][0] = k>j?1:0 \n"+
                "Boundaries are processed correctly.";
    }

    /**
     * Q[i][0] must hold the values at z[i] before the call. The lower triangle of Q is
     * overwritten, so Q has to be refilled before each call. The result is the degree-(M-1)
     * interpolant at x.
     */
    public static double neville(double Q[][], double z[], double x){
           int M=z.length;
           for(int i=1;i<M;i++){
              for(int k=1;k<=i;k++){
                  Q[i][k]=((x-z[i-k])*Q[i][k-1]-(x-z[i])*Q[i-1][k-1])/(z[i]-z[i-k]);
              }
           }
           return Q[M-1][M-1];
    }

    /**
     * Column 0 becomes a unit step: 1 for rows after j, 0 up to j. Every other cell is zeroed.
     */
    void fill_q(int n, int j, double [][] Q){
        for(int i=0;i<n;i++){
            for(int k=0;k<n;k++){
                Q[i][k]=(k==0?(i>j?1:0):0);
            }
        }
    }

    public AveragedPOdd(int N){
         this.N=N;
         // For example, N=4 gives D=1, so the nodes z are -1,0,1,2,3.
         D=(N-1)/2;
         double [] z=new double[N+1];
         double [][] Q=new double[N+1][N+1];
         koeff=new double[N];

        for(int i=0;i<N+1;i++){
            z[i]=i-D;
        }
        for(int j=0;j<N;j++){
            fill_q(N+1,j,Q);
            // koeff[j] is the step interpolant evaluated at 0.5, midway between the nodes 0 and 1.
            koeff[j]=neville(Q,z, .5);
        }



        // left_bound is filled front-first, so index i matches the i-th odd from the left,
        // evaluated at 0.5-D+i. right_bound index k matches odd M-(N-1-D)+k, evaluated at 1.5+k.
        for(int i=1;i<=N-1-D;i++){
            double l[]=new double[N];
            double u[]=new double[N];

            for(int j=0;j<N;j++){
                fill_q(N+1,j,Q);
                l[j]=neville(Q, z, .5-i);
                fill_q(N+1,j,Q);
                u[j]=neville(Q, z, .5+i);
            }
            if(i<=D) left_bound.add(0,l);
            right_bound.add(u);
        }
    }

     public void direct(Split1D array) {
         int M=array.numberOfElements();
         // With fewer than N evens no window fits. Both directions skip, so the pair stays
         // inverse.
         if(M<N) return;
         for(int i=0;i<D;i++){
             double b[]=(double [])left_bound.get(i);
             double s1=0;// weighted sum of even array's elements with weight of left boundary polinomial
             double s2=0;// normal sum of even elements from left
             for(int j=0;j<N;j++){
                 s1+=b[j]*array.getEven(j);
                 if(j<=i){
                     s2+=array.getEven(j);
                 }
             }
             array.oddMinus(i, 2*(s2-s1));
         }

         // The interior window covers evens i-D .. i-D+N-1.
         for(int i=D;i<M-(N-1-D);i++){
             int b=i-D;
             int e=b+N;
             double s1=0;// weighted sum of even array's elements with regular weights
             double s2=0;// normal sum of middle even elements
             // j<=D limits s2 to the evens up to index i.
             for(int j=0,k=b;k<e;j++,k++){
                 s1+=koeff[j]*array.getEven(k);
                 if(j<=D){
                     s2+=array.getEven(k);
                 }
             }
             array.oddMinus(i, 2*(s2-s1));
         }

         for(int i=M-(N-1-D);i<M;i++){
             double b[]=(double [])right_bound.get(i-M+N-1-D);
             double s1=0;// weighted sum of even array's elements with weight of right boundary polinomial
             double s2=0;// normal sum of even elements up to i
             // The right-hand window is fixed to the last N evens, and k walks the boundary
             // weights.
             for(int j=M-N,k=0;j<M;j++){
                 s1+=b[k]*array.getEven(j);
                 if(j<=i){
                     s2+=array.getEven(j);
                 }
                 k++;
             }
             array.oddMinus(i, 2*(s2-s1));
         }
     }

     public void inverse(Split1D array) {
         int M=array.numberOfElements();
         if(M<N) return;

         for(int i=0;i<D;i++){
             double b[]=(double [])left_bound.get(i);
             double s1=0;// weighted sum of even array's elements with weight of left boundary polinomial
             double s2=0;// normal sum of even elements from left
             for(int j=0;j<N;j++){
                 s1+=b[j]*array.getEven(j);
                 if(j<=i){
                     s2+=array.getEven(j);
                 }
             }
             array.oddPlus(i, 2*(s2-s1));
         }

         for(int i=D;i<M-(N-1-D);i++){
             int b=i-D;
             int e=b+N;
             double s1=0;// weighted sum of even array's elements with regular weights
             double s2=0;// normal sum of middle even elements
             for(int j=0,k=b;k<e;j++,k++){
                 s1+=koeff[j]*array.getEven(k);
                 if(j<=D){s2+=array.getEven(k);}
             }
             array.oddPlus(i, 2*(s2-s1));
         }

         for(int i=M-(N-1-D);i<M;i++){
             double b[]=(double [])right_bound.get(i-M+N-1-D);
             double s1=0;// weighted sum of even array's elements with weight of right boundary polinomial
             double s2=0;// normal sum of even elements up to i
             for(int j=M-N,k=0;j<M;j++){
                 s1+=b[k]*array.getEven(j);
                 if(j<=i){
                     s2+=array.getEven(j);
                 }
                k++;
             }
             array.oddPlus(i, 2*(s2-s1));
         }
     }

 }
