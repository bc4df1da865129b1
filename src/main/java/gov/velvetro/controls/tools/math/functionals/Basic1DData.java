package gov.velvetro.controls.tools.math.functionals;

/**
 *
 * <p>Title: Basic1DData</p>
 *
 **/
public class Basic1DData {

  static public final int X=0;
  static public final int Y=1;

  public String unitsX=null;
  public String unitsY=null;
  public double[] xData=null;
  public double[] yData=null;
  /**
   * data[X] and data[Y] alias xData and yData. Code that replaces one of them must set both, or
   * transforms that read through the other see stale arrays.
   */
  public double data[][]={null,null};
  public String name;
  public String description="";

  /** Class Constructor. */
  public Basic1DData(){
    name="Basic1DData "+super.toString();
  }

  /**
   * set x and y data
   * @param x double[]
   * @param y double[]
   * @exception IllegalArgumentException
   */
  public void setData(double[] x,double[] y) throws IllegalArgumentException{
    // A null x or y leaves the current data unchanged and throws nothing.
    if(x==null || y==null) return;
    else if(x.length!=y.length) throw new IllegalArgumentException("ALaTrace.setData: parameter x.length!=y.length ("+x.length+", "+y.length+")");
    data[X]=xData=x;
    data[Y]=yData=y;
  }

  /**
   * merge X and Y data
   * @return double[] with XYxy...
   */
  public double[] merge(){
    // The output interleaves the pairs: x {1, 2} and y {5, 6} give {1, 5, 2, 6}.
    double[] d=new double[xData.length*2];

    for (int i=0; i<xData.length; i++){
      d[i*2]=xData[i];
      d[i*2+1]=yData[i];
    }
    return d;
  }


  /**
   * split data, XY x y _ _
   * @param d double[] with XYxy...
   * @exception IllegalArgumentException when d is null or doesn't have even length greater than 0
   */
  public void split(double[] d) throws IllegalArgumentException{
    if(d==null) throw new IllegalArgumentException("ALaTrace.split: parameter data is null!");
    if(d.length%2==1 || d.length==0) throw new IllegalArgumentException("ALaTrace.split: parameter data length is not even or zero ("+d.length+")");

    // New arrays replace the old ones. {1, 5, 2, 6} splits into x {1, 2} and y {5, 6}.
    xData=new double[d.length/2];
    yData=new double[xData.length];
    data[X]=xData;
    data[Y]=yData;
      for (int i = 0; i < xData.length; i++) {
        xData[i] = d[i*2];
        yData[i] = d[i*2+1];
      }
  }

  /**
   * @return string of form in which class appears
   */
  public String toString(){
    return name;
  }
}
