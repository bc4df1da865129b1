package gov.velvetro.controls.tools.math.functionals;

import java.util.ArrayList;

/**
 *
 * <p>Title: AutoRegressiveFilter</p>
 *
 **/
public class AutoRegressiveFilter extends FunctionalAdapter {
  double[] coeff=null;

  /**
   * AutoRegressiveFilter
   * @param coeff double[]      autoregressive coefficients
   */
  public AutoRegressiveFilter(double[] coeff) {
     this.coeff=coeff;
  }

  /**
   * get auto regressive coefficients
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

    // A null coefficient array passes the data on unchanged.
    if (coeff!=null) {
      ArrayList lastValues=new ArrayList();

      // Each y[i] has subtracted from it coeff[j] times the j-th previous filtered output, newest
      // first. For example, coeff {0.5} and y {2, 4} give {2, 3}.
      for (int i=0; i<data.yData.length; i++) {
        double relative=0.0;
        for (int j=0; j<coeff.length && j < lastValues.size(); j++)
          relative+= coeff[j] * ((Double)lastValues.get(j)).doubleValue();

        data.yData[i] -= relative;

        // The filtered value, not the input, is stored at index 0. The list is trimmed to
        // coeff.length entries.
        lastValues.add(0, new Double(data.yData[i]));
        while (lastValues.size() > coeff.length) lastValues.remove(coeff.length);

      }
    }


     if(getNext()!=null) getNext().transform(data);
  }

  /**
   * @return string Autoregressive filter - coefficients ...
   */
  public String toString(){
    return "Autoregressive filter - coefficients "+join(coeff);
  }

}
