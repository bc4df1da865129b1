package gov.velvetro.controls.tools.math.functionals;

/**
 *
 * <p>Title: Delta</p>
 *
 **/
public class Delta extends FunctionalAdapter {
  public Delta() {
    super();
  }

  /**
   * apply functional
   * @param array double[], input/output
   * @return double[]
   */
 public double[] transform(double[] array){
   // The array is interleaved x,y. Pairs are walked from the last one down, so each difference
   // reads the previous y before that y is overwritten. For x 0,10 and y 0,5 the second y becomes
   // 1000*5/10 = 500. Steps with |dx| at most 1e-8 keep their y.
   for (int i = array.length -2; i >0; i-=2) {
     if(Math.abs(array[i]-array[i-2])>0.00000001)
     array[i+1] = 1000.0*(array[i+1]-array[i-1])/(array[i]-array[i-2]);
   }
   array[1] = 0.0;
   if(getNext()!=null) return getNext().transform(array);
   return array;
 }
  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
  public void transform(Basic1DData data){
    // The walk goes backwards for the same reason. The first point has no predecessor and is set
    // to 0.
    for (int i = data.data[Basic1DData.Y].length-1; i >0; i--) {
      if (Math.abs(data.data[Basic1DData.X][i]-data.data[Basic1DData.X][i-1])>0.00000001)
        data.data[Basic1DData.Y][i] = 1000.0*(data.data[Basic1DData.Y][i]-data.data[Basic1DData.Y][i-1])/(data.data[Basic1DData.X][i]-data.data[Basic1DData.X][i-1]);
    }
    data.data[Basic1DData.Y][0] = 0.0;
    // A null unitsY becomes "null/sec" through string concatenation.
    data.unitsY+="/sec";
    if(getNext()!=null) getNext().transform(data);
  }

  /**
   * get next Y units current Units transform
   * @param String yUnits
   * @return String
   */
 public String getYUnits(String yUnits){ return yUnits+"/sec"; }

 /**
  * @return String "Delta"
  */
 public String toString(){
    return "Delta";
 }
}
