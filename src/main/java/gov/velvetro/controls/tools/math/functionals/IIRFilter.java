package gov.velvetro.controls.tools.math.functionals;

import java.util.ArrayList;

/**
 *
 * <p>Title: IIRFilter</p>
 *
 **/
public class IIRFilter extends FunctionalAdapter {
  double[] xCoeff=null, yCoeff=null;

  /**
   * IIRFilter, Filter with Infinite Response
   * @param xCoeff double[]
   * @param yCoeff double[]
   */
  public IIRFilter(double[] xCoeff, double[] yCoeff){
    this.xCoeff=xCoeff;
    this.yCoeff=yCoeff;
  }

  /**
   * set x coefficients
   * @param xCoeff double[]
   */
  public void setXCoeff(double[] xCoeff){
    this.xCoeff=xCoeff;
  }

  /**
   * set y coefficients
   * @param yCoeff double[]
   */
  public void setYCoeff(double[] yCoeff){
    this.yCoeff=yCoeff;
  }


  /**
   * get x coefficients
   * @return xCoeff double[]
   */
  public double[] getXCoeff(){
    return xCoeff;
  }

  /**
   * get y coefficients
   * @return yCoeff double[]
   */
  public double[] getYCoeff(){
    return yCoeff;
  }

  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
  public void transform(Basic1DData data){

    // Both coefficient arrays are needed. If either is null the data passes on unchanged.
    if (xCoeff==null || yCoeff==null) {
    } else {
      ArrayList lastXValues=new ArrayList();
      ArrayList lastYValues=new ArrayList();

      // y[i] loses xCoeff weighted inputs, the current one included, and yCoeff weighted previous
      // outputs. For example, xCoeff {0.5}, yCoeff {0.5} and y {2, 4} give {1, 1}.
      for (int i=0; i<data.yData.length; i++) {
        lastXValues.add(0, new Double(data.yData[i]));
        while (lastXValues.size() > xCoeff.length) lastXValues.remove(xCoeff.length);
        double rez=0.0;

        for (int j=0; j<xCoeff.length && j < lastXValues.size(); j++)
          rez+= xCoeff[j] * ((Double)lastXValues.get(j)).doubleValue();

        for (int j=0; j<yCoeff.length && j < lastYValues.size(); j++)
          rez+= yCoeff[j] * ((Double)lastYValues.get(j)).doubleValue();

        data.yData[i] -= rez;

        // The filtered output is stored newest first, trimmed to yCoeff.length, for the next
        // points.
        lastYValues.add(0, new Double(data.yData[i]));
        while (lastYValues.size() > yCoeff.length) lastYValues.remove(yCoeff.length);
      }
    }

    if(getNext()!=null) getNext().transform(data);
  }

  /**
   * @return string Filter with Infinite Response (IIR) x coeff->... y coeff->...
   */
  public String toString(){
    return "Filter with Infinite Response (IIR) x coeff->"+join(xCoeff)+" y coeff->"+join(yCoeff);
  }

}
