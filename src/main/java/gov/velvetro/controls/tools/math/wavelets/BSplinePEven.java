package gov.velvetro.controls.tools.math.wavelets;

/**
 * direct subtracts from even i half the sum of odd i-1 and odd i, and inverse adds it back. Even 0
 * has no left odd, so it uses only half of odd 0.
 */
public class BSplinePEven implements Operator1D{


         public String toString(){return "BSpline Even Predict";}

         public String description(){
             return "even(i) = 0.5(odd(i-1)+odd(i))";
         }

         public void direct(Split1D array) {
             int N=array.numberOfElements();
             // Views with fewer than 5 pairs are left unchanged. Both directions use the same
             // check, so they stay inverse to each other.
             if(N<5) return;
             array.evenMinus(0,.5*array.getOdd(0));
             for(int i=1;i<N;i++){
                 array.evenMinus(i,.5*(array.getOdd(i-1)+array.getOdd(i)));
             }
         }

         public void inverse(Split1D array) {
             int N=array.numberOfElements();
             if(N<5) return;
             array.evenPlus(0,.5*array.getOdd(0));
             for(int i=1;i<N;i++){
                 array.evenPlus(i,.5*(array.getOdd(i-1)+array.getOdd(i)));
             }
         }

     }
