package gov.velvetro.controls.tools.math.wavelets;

/**
 * direct subtracts from odd i half the sum of even i and even i+1, and inverse adds it back. The
 * last odd has no right even, so it takes only half of its own even.
 */
public class BSplinePOdd implements Operator1D{

         public String toString(){return "BSpline Odd Predict";}
         public String description(){
             return "odd(i) = 0.5(even(i)+even(i+1))";
         }

         public void direct(Split1D array) {
             // M is the index of the last pair, so the check skips views with fewer than 6 pairs.
             int M=array.numberOfElements()-1;
             if(M<5) return;
             for(int i=0;i<M;i++){
                 array.oddMinus(i,0.5*(array.getEven(i)+array.getEven(i+1)));
             }
             array.oddMinus(M,0.5*array.getEven(M));
         }

         public void inverse(Split1D array) {
             int M=array.numberOfElements()-1;
             if(M<5) return;
             for(int i=0;i<M;i++){
                 array.oddPlus(i,0.5*(array.getEven(i)+array.getEven(i+1)));
             }
             array.oddPlus(M,0.5*array.getEven(M));
         }


     }
