/*
 * Keeps only the low 16 bits of the integer in both directions, so -1 becomes 65535. Every
 * instance equals every other.
 */
package gov.velvetro.controls.acnet.scaling;

class AndFFFFScaler extends AbstractScaler<Integer> {
  AndFFFFScaler() {
    super(Integer.class);
  }

  @Override
  public Integer scale(Number raw) {
    return raw.intValue() & 0xFFFF;
  }

  @Override
  public Number unscale(Integer obj) {
    return obj.intValue() & 0xFFFF;
  }

  @Override
  public int hashCode() {
    return AndFFFFScaler.class.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof AndFFFFScaler;
  }
}
