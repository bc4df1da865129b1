/*
 * Scales raw x to y = L/(bc[0]·L + bc[1])² + bc[2], where L is log10 of x, and inverts by solving
 * that relation as a quadratic in L. The primary index takes part only in the getter, hashing and
 * equality.
 */
package gov.velvetro.controls.acnet.scaling;

import java.util.Arrays;

class Common20Scaler extends AbstractScaler<Double> {
  private final double[] bc;

  private final int p_index;

  Common20Scaler(double[] coeffients, int primary_index) {
    super(Double.class);
    bc = coeffients;
    p_index = primary_index;
  }

  public double[] getCoefficients() {
    return bc;
  }

  public int getPrimaryIndex() {
    return p_index;
  }

  /*
   * y = log10(x) / (bc[0] * log10(x) + bc[1])^2 + bc[2], where x is the raw value
   */

  @Override
  public Double scale(Number raw) throws ScalingException {
    double y;
    double x = raw.doubleValue();

    // log10 is taken as a ratio of natural logs; x ≤ 0 gives NaN or negative infinity.
    y = Math.log(x) / Math.log(10);
    y = bc[0] * y + bc[1];
    y = y * y;
    // The denominator is zero when bc[0]·L + bc[1] is zero, for example bc[0]=1, bc[1]=0 and x=1.
    if (y != 0.0) {
      y = Math.log(x) / Math.log(10) / y;
      y = y + bc[2];
      return y;
    } else {
      throw new ScalingException("Divide by zero scaling failure.");
    }
  }

  @Override
  public Number unscale(Double obj) throws ScalingException {
    double d, x, y;

    // solve the quadratic in log10 of the raw value
    x = obj - bc[2];
    // With x = y − bc[2], the equation x·(aL+b)² = L has discriminant (d−1)² − d², which is 1−2d
    // with d = 2xab.
    d = 2 * x * bc[0] * bc[1];
    y = 1 - 2 * d;
    // x = 0 makes the quadratic's leading term vanish, so it is rejected together with a negative
    // discriminant.
    if (y < 0 || x == 0) {
      throw new ScalingException("Bad data: no scaling possible");
    } else {
      // Takes the + root, then returns 10^L. Example: bc = {1,0,0} and y = 0.5 give d = 0 and L =
      // 2, so raw 100; scaling 100 gives 2/4 = 0.5.
      y = (1 - d + Math.sqrt(y)) / (2 * x * bc[0] * bc[0]);
      x = Math.exp(y * Math.log(10));
    }
    return x;
  }

  @Override
  public int hashCode() {
    // p_index is widened to double for the shared helper.
    return hashCode(p_index) ^ Arrays.hashCode(bc);
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof Common20Scaler) && equals(((Common20Scaler) obj).p_index, p_index)
        && Arrays.equals(((Common20Scaler) obj).bc, bc);
  }

  @Override
  public String toString() {
    return "Common20Scaler[bc=" + Arrays.toString(bc) + "]";
  }
}
