/*
 * Fits y = b0 + b1*x^pow by raising x to pow, running the parent fit on the result, and then
 * restoring x. The fitted values are written into yData before the data goes on down the chain.
 */
package gov.velvetro.controls.tools.math.functionals.regressions;

import gov.velvetro.controls.tools.math.functionals.Basic1DData;
import gov.velvetro.controls.tools.math.functionals.Functional;

public class PowRegression extends LinearRegression{
     final double pow;

     public String toString(){return getName();}

     public String getName(){return "Power regression b0 + b1*x^n, n="+pow;}

     public PowRegression(double pow){
         this.pow=pow;
     }

     public void transform(Basic1DData data) {
          // Math.pow gives NaN for a negative x with a non-integer pow.
          double [] original_x=new double[data.xData.length];

          for(int i=0;i<data.xData.length;i++){
              original_x[i]=data.xData[i];
              data.xData[i]=Math.pow(data.xData[i],pow);
          }
          // next is detached while the parent runs, so the chain is only reached below, after x
          // has been restored.
          Functional saved_next=next;
          next=null;
          super.transform(data);
          next=saved_next;
          data.description="Pow regression coefficients are Y(X)= "+coeff[0]+" + "+coeff[1]+"*pow(X, "+pow+" )";

          // The array that was first in data.xData keeps the powered values, and data.xData is
          // pointed at the copy instead.
          data.xData=original_x;// recover x-data
          for(int i=0;i<data.xData.length;i++){
               data.yData[i]=coeff[0]+coeff[1]*Math.pow(data.xData[i],pow);
          }
          if(getNext()!=null) getNext().transform(data);

     }

    public double calculate(double x){
        return coeff[0]+coeff[1]*Math.pow(x,pow);
    }
}
