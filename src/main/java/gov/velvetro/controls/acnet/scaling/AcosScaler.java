/*
 * Scales raw x to A·acos(x)+B and inverts with cos((y−B)/A). Example: A=2, B=1, x=1 gives 1, and
 * unscaling 1 gives back 1. Raw values outside −1..1 give NaN from Math.acos.
 */
package gov.velvetro.controls.acnet.scaling;

class AcosScaler extends AbstractScaler<Double> {
  private final double ad;

  private final double bd;

  AcosScaler(double a, double b) {
    super(Double.class);
    this.ad = a;
    this.bd = b;
  }

  public double getA() {
    return ad;
  }

  public double getB() {
    return bd;
  }

  @Override
  public Double scale(Number raw) throws ScalingException {
    final double x = raw.doubleValue();
    return ad * Math.acos(x) + bd;
  }

  @Override
  public Number unscale(Double obj) throws ScalingException {
    return Math.cos((obj - bd) / ad);
  }

  @Override
  public int hashCode() {
    return hashCode(ad) ^ hashCode(bd);
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof AcosScaler) && equals(((AcosScaler) obj).ad, ad) && equals(((AcosScaler) obj).bd, bd);
  }

  @Override
  public String toString() {
    return "AcosScaler[A=" + ad + ";B=" + bd + "]";
  }
}
