package gov.velvetro.controls.tools.math.functionals;

import gov.velvetro.controls.tools.math.functionals.regressions.RegressionInterface;

import javax.swing.JPanel;

/**
 *
 * <p>Title: FuncName</p>
 *
 **/
public class FuncName implements Functional, RegressionInterface {
  /**
   * Every Functional call, including getNext and setNext, is forwarded to f, so f must be set
   * before any of them is used. The name is only for display.
   */
  String name="";
  Functional f=null;

  /**
   * Implement RegressionInterface
   * @return non-empty regression coefficients
   */
  public String getCoefficients() {
    // A null f or a non-regression f yields an empty string.
    if (f instanceof RegressionInterface) return ((RegressionInterface)f).getCoefficients();
    else return "";
  }

  /**
   * @return String name
   */
  public String toString(){
    return name;
  }

  /**
   * get name
   * @return String
   */
  public String getName(){
    return name;
  }

  /**
   * set name
   * @param name String
   */
  public void setName(String name){
    this.name=name;
  }

  /**
   * get functional
   * @return functional Functional
   */
  public Functional getFunctional(){
    return f;
  }

  /**
   * set functional
   * @param f Functional
   */
  public void setFunctional(Functional f){
    this.f=f;
  }

  /**
   * Constructor FuncName
   * @param name String
   * @param f Functional
   */
  public FuncName(String name, Functional f) {
    // The name is what toString shows, for example in a list of functionals.
    this.name=name;
    this.f=f;
  }

  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
 public void transform(Basic1DData data){
   f.transform(data);
 }

  /**
   * apply functional
   * @param array double[], input/output
   * @return double[]
   */
 public double[] transform(double[] array){
   return f.transform(array);
 }

  /**
   * apply functional
   * @param x double[]
   * @param y double[]
   * @return double data[XY][] XY=X=0,Y=1
   */
 public double[][] transform(double x[],double y[]){
   return f.transform(x,y);
 }

  /**
   * get X units
   * @param xUnits String
   * @return String input unit is transported to output
   */
 public String getXUnits(String xUnits){ return f.getXUnits(xUnits); }


  /**
   * get Y units
   * @param yUnits String
   * @return String
   */
 public String getYUnits(String yUnits){ return f.getYUnits(yUnits); }

 public void dialog(JPanel parent){ f.dialog(parent); }

  /**
   * get next
   * @return Functional
   */
 public Functional getNext(){ return f.getNext(); }

 /**
  * set next
  * @param next Functional
  */
 public void setNext(Functional next){ f.setNext(next); }

}
