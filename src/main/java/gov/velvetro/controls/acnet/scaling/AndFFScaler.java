/*
 * Keeps the low 8 bits as a Double in 0..255; unscale truncates to int and masks again, so 300.7
 * gives 44. Every instance equals every other.
 */
package gov.velvetro.controls.acnet.scaling;

class AndFFScaler extends AbstractScaler<Double> {
  AndFFScaler() {
    super(Double.class);
  }

  @Override
  public Double scale(Number raw) {
    return (double) (raw.intValue() & 0xFF);
  }

  @Override
  public Number unscale(Double obj) {
    return obj.intValue() & 0xFF;
  }

  @Override
  public int hashCode() {
    return AndFFScaler.class.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof AndFFScaler;
  }
}
