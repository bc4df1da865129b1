package gov.velvetro.controls.tools.math.wavelets;

/**
 * direct adds 0.375 times the neighbouring odds (odd i-1 and odd i) to even i, and inverse
 * subtracts the same amounts. Odds are only read, so the two directions cancel exactly. Below 5
 * pairs nothing changes.
 */
public class BSplineUpdate implements Operator1D{
         public String toString(){return "BSpline Update";}
         public String description(){
             return "even(i) += 0.375*(odd(i-1)+odd(i))";
         }

         public void direct(Split1D array) {
             int N=array.numberOfElements();
             if(N<5) return;
             // Even 0 has no left odd, so it gets only 0.375*odd(0).
             array.evenPlus(0,0.375*array.getOdd(0));
             for(int i=1;i<N-1;i++){
                 array.evenPlus(i,0.375*(array.getOdd(i-1)+array.getOdd(i)));
             }
             // The last even weights its own odd by 0.625 instead of 0.375.
             array.evenPlus(N-1,.625*array.getOdd(N-1)+.375*array.getOdd(N-2));
         }

         public void inverse(Split1D array) {
             int N=array.numberOfElements();
             if(N<5) return;
             array.evenMinus(0,0.375*array.getOdd(0));
             for(int i=1;i<N-1;i++){
                array.evenMinus(i,0.375*(array.getOdd(i-1)+array.getOdd(i)));
             }
             array.evenMinus(N-1,.625*array.getOdd(N-1)+.375*array.getOdd(N-2));
         }
     }
