/*
 * Sign-extends the raw value to a Double by the configured length: LEN_8 keeps the low byte,
 * LEN_16 the low short, and any other length the int. Example: LEN_16 with raw 40000 gives -25536.
 * unscale truncates the Double and narrows the same way. hashCode and equals ignore the length, so
 * any two ByteScalers compare equal.
 */
package gov.velvetro.controls.acnet.scaling;

public class ByteScaler extends AbstractScaler<Double> {
  private final RawDataLength n_bytes;

  public ByteScaler(RawDataLength raw_type) {
    super(Double.class);
    n_bytes = raw_type;
  }

  /**
   * Defaults to LEN_8.
   */
  public ByteScaler() {
    this(RawDataLength.LEN_8);
  }

  @Override
  public Double scale(Number raw) {
    final int iVal = raw.intValue();

    if (n_bytes == RawDataLength.LEN_8)
      return (double) raw.byteValue();

    if (n_bytes == RawDataLength.LEN_16)
      return (double) raw.shortValue();

    return (double) iVal;
  }

  @Override
  public Number unscale(Double obj) {
    final int d = obj.intValue();

    if (n_bytes == RawDataLength.LEN_8)
      return obj.byteValue();

    if (n_bytes == RawDataLength.LEN_16)
      return obj.shortValue();

    return d;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ByteScaler;
  }

  @Override
  public String toString() {
    return "ByteScaler[]";
  }
}
