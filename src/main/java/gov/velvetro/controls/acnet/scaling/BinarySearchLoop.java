/*
 * Numerically inverts a Double scaler by searching the raw range for an input whose scaled value
 * meets a target. binary_search_loop first narrows the given interval until its two ends lie on
 * opposite sides of the target. It then bisects until the interval is within tolerance and returns
 * its midpoint. Each failure throws ScalingException. The class also holds tables of lower and
 * upper bounds and a tolerance divisor as package constants.
 */
package gov.velvetro.controls.acnet.scaling;

class BinarySearchLoop {

  private static final float FLT_MAX = 1.7014117E38f;

  static final double TOLDIV = 131072.0;

  static final double[] LOWLIM = new double[] { -10.24, -10.0, -5.0, -2.5, 0.0, -4.295e9, 0.0, 100.0, -FLT_MAX, 0.0,
      0.0, -4.295e9, -FLT_MAX, -.310269935, -4.295e9, -128.0, -128.0, 0.0, 0.0, -.310269935, -8388.608e3, 0.0, 0.0,
      0.0, -.6125e37, 0.0, -FLT_MAX, 4.0, -10.0, 0.0, -3.4028234663852886E35, 0.0, -1.0, 0.0, 0.0, -10.24 };

  static final double[] UPRLIM = new double[] { 10.235, 9.995, 4.998, 2.499, 65536.0, 4.295e9, 102.35, 1e10, FLT_MAX,
      25.0, 65535.0, 4.295e9, FLT_MAX, 3.10269935, 4.295e9, 127.0, 127.0, 255.0, 255.0, 3.10269935, 8388.607996e3,
      10.0, 9.999999e6, 4.294967295e9, .6125e37, 10.0, FLT_MAX, 20.0, 10.0, 256.0, 3.4028234663852886E35, 10.24, 1.0,
      10.235, 0.0, 10.235 };

  static double binary_search_loop(double Tolerance, double low_lim, double upper_lim, double aimed_value,
      AbstractScaler<Double> s) throws ScalingException {
    final int MAXLOOP = 1000;
    int loop_cnt;
    double tol;
    double low, high, mid;
    double flow, fhigh, fmid;
    double f1, f2, f3;

    loop_cnt = 0;
    // Tolerance is capped, so 0.01 becomes 0.0001 while smaller values stay.
    tol = Tolerance;
    if (tol > 0.0001)
      tol = 0.0001;

    low = low_lim;
    high = upper_lim;

    // fhigh holds the miss at low and flow the miss at high; the branches below depend on that
    // pairing.
    fhigh = s.scale(low) - aimed_value;
    flow = s.scale(high) - aimed_value;
    /* narrow the interval until its end values bracket aimed_value */
    while (flow > 0. && fhigh > 0. || flow < 0. && fhigh < 0.) {
      mid = (low + high) / 2.0;
      fmid = s.scale(mid) - aimed_value;

      // The width check only applies when both ends are below FLT_MAX/2 in size, so very wide
      // intervals never fail on width here.
      if (Math.abs(low) < FLT_MAX / 2 && Math.abs(high) < FLT_MAX / 2) {
        if (Math.abs(high - low) <= tol) {
          throw new ScalingException("Scaling failed: interval not found");
        }
      }
      // mid equal to an end means the doubles can no longer be split.
      if (mid == low || mid == high) {
        throw new ScalingException("Scaling failed: Interval Not Found");
      }

      // The signs of the misses at low and mid now differ, so [low, mid] brackets the target.
      if (flow > 0. && fmid < 0. || flow < 0. && fmid > 0.) {
        high = mid;
        flow = fmid;
        break;
      }

      f1 = Math.abs(fmid);
      f2 = Math.abs(fhigh);
      f3 = Math.abs(flow);
      // Moves the end with the larger miss to mid. Example: misses of 5 at low, 9 at high and 3 at
      // mid give high = mid. If mid's miss is not the smallest, the search throws.
      if (f3 > f1 && f3 >= f2) {
        high = mid;
        flow = fmid;
      } else if (f2 > f1 && f2 >= f3) {
        low = mid;
        fhigh = fmid;
      } else {
        throw new ScalingException("Scaling failed: INterval not found");
      }
      loop_cnt++;
      if (loop_cnt >= MAXLOOP) {
        throw new ScalingException("Scaling failed: Interval not found");
      }
    }
    /*
     * Bisect the interval until it is within tolerance; flow and fhigh may not bracket aimed_value, so intervals of
     * constant value are handled as well.
     */
    loop_cnt = 0;

    while (true) {
      mid = (low + high) / 2.0;
      // Unlike the first loop, one end below FLT_MAX/2 is enough for the width test.
      if (Math.abs(high) < FLT_MAX / 2 || Math.abs(low) < FLT_MAX / 2) { /* do not allow infinite intervals */
        if (Math.abs(high - low) <= tol) {
          break;
        }
      }
      if (mid == low || mid == high) {
        break;
      }

      fhigh = s.scale(high);
      fmid = s.scale(mid);
      if (fmid == aimed_value)
        return mid;
      // Keeps whichever half has the target between mid and an end. Example: s(x)=x, target 0.3 on
      // [0,1]: mid 0.5 gives high 0.5, then mid 0.25 gives low 0.25. A NaN fmid matches no branch,
      // so the bounds stay and the iteration cap throws.
      if (fmid > aimed_value && fhigh >= aimed_value)
        high = mid;
      else if (fmid < aimed_value && fhigh <= aimed_value)
        high = mid;
      else if (fmid < aimed_value && fhigh >= aimed_value)
        low = mid;
      else if (fmid > aimed_value && fhigh <= aimed_value)
        low = mid;
      loop_cnt++;
      if (loop_cnt >= MAXLOOP)
        throw new ScalingException("Scaling failed: too many iterations");
    }
    mid = (low + high) / 2.0;
    return mid;
  }

  /**
   * Private constructor: the class holds only static members.
   */
  private BinarySearchLoop() {
  }
}
