package gov.velvetro.controls.tools.math.functionals;

import gov.velvetro.controls.tools.math.functionals.regressions.RegressionInterface;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 *
 * <p>Title: Composite</p>
 * composition of functionals
 **/
public class Composite extends ArrayList implements Functional, RegressionInterface {
  /**
   * Constructor
   */
  public Composite() {
  }

  /**
  * apply functional
  * @param Basic1DData data, input/output
  */
  public void transform(Basic1DData data){
    // Members run in list order on the same data. Each member's own next link is also followed,
    // but this composite's next is not.
    for (int i=0; i<size(); i++) ((Functional)get(i)).transform(data);
  }

  /**
   * apply functional
   * @param array double[] xyxy_
   * @return double[]
   */
  public double[] transform(double[] array){
    // The output of member i goes to slot (i+1)%2 and becomes the input of member i+1. After the
    // loop, slot i%2 holds the last output, so an empty composite returns the input array itself.
    Object[] rez={array, null};
    int i=0;
    for (i=0; i<size(); i++) rez[(i+1)%2]=((Functional)get(i)).transform((double[])rez[i%2]);
    return (double[])rez[i%2];
  }

  /**
   * apply functional
   * @param x double[]
   * @param y double[]
   * @return double[][] with data[X=0,Y=1]
   */
  public double[][] transform(double x[],double y[]){
    Basic1DData data=new Basic1DData();
    // The result is data.data, which holds whatever arrays the members stored there.
    data.setData(x,y);
    transform(data);
    return data.data;
  }

  /**
   * get next X units current Units transform
   * @param String xUnits
   * @return null
   */
  public String getXUnits(String xUnits){ return null; }

  /**
   * get next Y units current Units transform
   * @param String yUnits
   * @return null
   */
  public String getYUnits(String yUnits){ return null; }

  /**
   * gui
   * @param JPanel parent
   */
  public void dialog(JPanel parent){
  }

  Functional next=null;

  /**
   * get next
   * @return Functional
   */
  public Functional getNext(){ return next; }

  /**
   * set next
   * @param Functional next
   */
  public void setNext(Functional next){ this.next=next; }

  /**
   * print line
   * @param String an
   */
  public void pln(String an){
    System.out.println(an);
  }

  /**
   * Implementation of RegressionInterface
   * @return all non-empty regression coefficients
   */
  public String getCoefficients() {
    // Only members that implement RegressionInterface contribute, one line each. The header is
    // added only when something was collected, so with none the result is empty.
    String result="";
    for (int i=0; i<size(); i++)
      if (get(i) instanceof RegressionInterface) result+=((RegressionInterface)get(i)).getCoefficients()+"\n";

    if (result.length()!=0) result="Composite:\n"+result;

    return result;
  }
}
