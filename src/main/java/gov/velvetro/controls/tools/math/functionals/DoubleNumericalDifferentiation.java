/*
 * Replaces a curve with its estimated second derivative at each interior point, shortening both
 * arrays by two, appending "/xUnits" to the Y units when both are set, then passing the data to
 * the next functional.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 *
 * <p>Title: DoubleNumericalDifferentiation</p>
 *
 **/
public class DoubleNumericalDifferentiation extends FunctionalAdapter {
  /**
   * Class Constructor.
   */
  public DoubleNumericalDifferentiation() {
  }

  public static double sqr(double y){ return y*y; }

  /**
   * differentiate to the power 2
   * @param data Basic1DData, input/output
   */
 public void transform(Basic1DData data){
   double[] dX=new double[data.xData.length-2];
   double[] dY=new double[data.yData.length-2];
   for (int i=0; i<dX.length; i++){
     dX[i]=data.xData[i+1];
     // For even spacing h, 4/(2h)² equals 1/h². For example, x=0,1,2 with y=0,1,4 gives
     // 4*(4+0-2)/4 = 2.
     dY[i]=4*(data.yData[i+2]+data.yData[i]-2.0*data.yData[i+1])/sqr(data.xData[i+2]-data.xData[i]);
   }
   data.data[Basic1DData.X] = data.xData = dX;
   data.data[Basic1DData.Y] = data.yData = dY;
   if (data.unitsY != null && data.unitsX != null){
     data.unitsY = data.unitsY + "/" + data.unitsX;
   }
   if(next!=null) next.transform(data);
 }
 /**
  * @return String Double num. differentiation
  */
 public String toString(){
    return "Double num. differentiation";
 }
}
