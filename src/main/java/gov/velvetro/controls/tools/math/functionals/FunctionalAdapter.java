package gov.velvetro.controls.tools.math.functionals;

import javax.swing.JPanel;

/**
 *
 * <p>Title: FunctionalAdapter</p>
 * Adapter for functionals
 **/
public class FunctionalAdapter implements Functional {
  /**
   * Constructor
   */
  public FunctionalAdapter() {
  }

  /**
   * join coefficients
   * @param aa double[]
   * @return String of coefficients
   */
  static public String join(double[] aa){return join(aa,", ");}

  /**
   * join coefficients
   * @param aa double[]
   * @param delim String
   * @return String of coefficients
   */
  static public String join(double[] aa,String delim){
    // A null array gives "null" and an empty one "empty". {1.0, 2.5} gives "1.0, 2.5".
    if(aa==null) return "null";
    if(aa.length==0) return "empty";

    String rez="";
    for (int i=0; i<aa.length; i++) {
      if (i != 0) rez+=delim;
      rez+=aa[i];
    }
    return rez;
  }

  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
  public void transform(Basic1DData data){
    data.description="Empty functional operator";
    if(getNext()!=null) getNext().transform(data);
  }

  /**
   * apply functional
   * @param array double[], input/output
   * @return double[]
   */
 public double[] transform(double[] array) {
   // split throws IllegalArgumentException for null, empty or odd-length arrays. Subclasses that
   // override only transform(Basic1DData) get this array form through the split and merge.
   Basic1DData data = new Basic1DData();
   data.split(array);
   transform(data);
   return data.merge();
 }

  /**
   * apply functional
   * @param x double[]
   * @param y double[]
   * @return double data[XY][] XY=X=0,Y=1
   */
 public double[][] transform(double x[],double y[]){
   Basic1DData data = new Basic1DData();
   data.setData(x, y);
   transform(data);
   // data.data is re-pointed because a transform may replace only xData and yData.
   data.data[0] = data.xData;
   data.data[1] = data.yData;
   return data.data;
 }

  /**
   * get Y units
   * @param yUnits String
   * @return String
   */
 public String getYUnits(String yUnits){ return yUnits; }
  /**
   * get X units
   * @param xUnits String
   * @return String
   */
 public String getXUnits(String xUnits){ return xUnits; }
 /**
  * Dialog
  * @param parent JPanel
  */
 public void dialog(JPanel parent){ }


 /**
  * The field is protected so subclasses can call next directly, as DoubleNumericalDifferentiation
  * does.
  */
 protected Functional next=null;

  /**
   * get next
   * @return Functional
   */
 public Functional getNext(){ return next; }

 /**
  * set next
  * @param next Functional
  */
 public void setNext(Functional next){ this.next=next; }

}
