package gov.velvetro.controls.tools.math.functionals;

import java.util.ArrayList;

/**
 *
 * <p>Title: FIRFilter</p>
 *
 **/
public class FIRFilter extends FunctionalAdapter {
  double[] coeff=null;

  /** FIR Filter.
   * @param coeff double[]
   */
  public FIRFilter(double[] coeff){
    this.coeff=coeff;
  }

  /**
   * set FIR coefficients
   * @param coeff double[]
   */
  public void setCoeff(double[] coeff){
    this.coeff=coeff;
  }


  /**
   * get FIR coefficients
   * @return double[]
   */
  public double[] getCoeff(){
    return coeff;
  }


  /**
   * apply functional
   * @param data Basic1DData, input/output
   */
  public void transform(Basic1DData data){
    // A null coefficient array passes the data on unchanged. An empty array turns every Y into 0.
    if (coeff==null) {
    } else {
      ArrayList lastValues=new ArrayList();

      for (int i=0; i<data.yData.length; i++) {
        // The raw input is stored before y[i] is overwritten, so the window holds inputs, newest
        // first, capped at coeff.length. For example, coeff {0.5, 0.5} and y {2, 4} give {1, 3}.
        lastValues.add(0, new Double(data.yData[i]));
        while (lastValues.size() > coeff.length) lastValues.remove(coeff.length);
        double rez=0.0;

        for (int j=0; j<coeff.length && j < lastValues.size(); j++)
          rez+= coeff[j] * ((Double)lastValues.get(j)).doubleValue();

        data.yData[i] = rez;
      }
    }

     if(getNext()!=null) getNext().transform(data);
  }

  /**
   * @return string Filter with Finite Response (FIR) coeff->...
   */
  public String toString(){
    return "Filter with Finite Response (FIR) coeff->"+join(coeff);
  }

}
