package gov.velvetro.controls.applications.tevchromaticity;

import java.io.Serializable;

/**
 * One (x, y, z) data item of an XYZSeries: here x is the RF offset, y the tune and z the tune's
 * error. Items are ordered by x, so the series stays sorted along the domain.
 */
public class XYZDataTriplet implements Comparable<XYZDataTriplet>, Serializable {
 private static final long serialVersionUID = 1L;

 private Number x;
 private Number y;
 private Number z;

 public XYZDataTriplet(Number x, Number y, Number z) {
  this.x = x;
  this.y = y;
  this.z = z;
 }
 public Number getX() {
  return x;
 }
 public Number getY() {
  return y;
 }
 public Number getZ() {
  return z;
 }
 public int compareTo(XYZDataTriplet other) {
  return Double.compare(x.doubleValue(), other.x.doubleValue());
 }
}
