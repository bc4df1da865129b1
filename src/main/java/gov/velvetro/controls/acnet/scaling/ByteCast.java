/*
 * Narrows to a signed byte, so 200 becomes -56; unscale returns the Byte as it is.
 */
package gov.velvetro.controls.acnet.scaling;

class ByteCast extends AbstractScaler<Byte> {
  ByteCast() {
    super(Byte.class);
  }

  @Override
  public Byte scale(Number raw) {
    return raw.byteValue();
  }

  @Override
  public Number unscale(Byte obj) {
    return obj;
  }

  @Override
  public int hashCode() {
    return ByteCast.class.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ByteCast;
  }
}
