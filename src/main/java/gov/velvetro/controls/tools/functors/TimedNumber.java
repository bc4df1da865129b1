/*
 * Holds a double value with a millisecond timestamp and an optional units string; every Number
 * conversion reads the stored double.
 */
package gov.velvetro.controls.tools.functors;

import java.util.Date;

public class TimedNumber extends Number {
  private Double d = new Double(Double.NaN);
  private long ts = Long.MIN_VALUE;
  private String units = null;

  public byte byteValue() {
    return d.byteValue();
  }

  public double doubleValue() {
    return d.doubleValue();
  }

  public float floatValue() {
    return d.floatValue();
  }

  public int intValue() {
    return d.intValue();
  }

  public long longValue() {
    return d.longValue();
  }

  public short shortValue() {
    return d.shortValue();
  }

  public void setUnits(String s) {
    if (s != null)
      units = s.intern();
    else
      units = null;
  }

  public String getUnits() {
    return units;
  }

  public long time() {
    return ts;
  }

  public TimedNumber(long t, double v) {
    super();
    d = new Double(v);
    ts = t;
  }

  public TimedNumber(long t, double v, String u) {
    super();
    d = new Double(v);
    ts = t;
    // u must not be null here, since intern is called on it; setUnits is the path that accepts
    // null.
    units = u.intern();
  }

  public String toString() {
    // The timestamp is read by Date as milliseconds since the epoch.
    return Double.toString(doubleValue()) + " (" + new Date(time()) + ")";
  }

  public boolean equals(Object o) {
    if (o == null || !(o instanceof TimedNumber)) return false;
    // Equality compares only the values, not times or units, so equal readings taken at different
    // times are equal; Double.equals also treats two NaN values as equal.
    return d.equals(((TimedNumber) o).d);
  }
}
