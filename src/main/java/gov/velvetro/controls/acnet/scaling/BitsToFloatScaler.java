/*
 * Reads the raw int's 32 bits as an IEEE float widened to Double; unscale narrows to float and
 * returns its bits, so float-exact values round-trip. floatToIntBits folds every NaN to one
 * pattern.
 */
package gov.velvetro.controls.acnet.scaling;

class BitsToFloatScaler extends AbstractScaler<Double> {
  BitsToFloatScaler() {
    super(Double.class);
  }

  @Override
  public Double scale(Number raw) {
    return (double) Float.intBitsToFloat(raw.intValue());
  }

  @Override
  public Number unscale(Double obj) {
    return Float.floatToIntBits(obj.floatValue());
  }

  @Override
  public int hashCode() {
    return BitsToFloatScaler.class.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof BitsToFloatScaler;
  }
}
