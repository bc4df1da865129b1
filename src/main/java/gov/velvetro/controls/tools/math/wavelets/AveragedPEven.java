package gov.velvetro.controls.tools.math.wavelets;

 /**
  * direct adds each odd sample to its paired even sample and inverse subtracts it. Odds are never
  * changed, so inverse exactly restores what direct altered.
  */
 public class AveragedPEven implements Operator1D{

     public String toString(){return "Averaged P Even";}

     public String description(){
         return "even(i) += odd(i)";
     }

     public void direct(Split1D array) {
         int N=array.numberOfElements();
         for(int i=0;i<N;i++){
             array.evenPlus(i,array.getOdd(i));
         }
     }

     public void inverse(Split1D array) {
         int N=array.numberOfElements();
         for(int i=0;i<N;i++){
             array.evenMinus(i,array.getOdd(i));
         }
     }
 }
