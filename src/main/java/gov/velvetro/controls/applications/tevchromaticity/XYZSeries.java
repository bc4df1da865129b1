/*
 * Holds x, y, z triplets for charting, kept in sorted order so that the collection class can
 * expose them as a dataset. Each change fires a series-changed event so listeners can refresh.
 */
package gov.velvetro.controls.applications.tevchromaticity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.data.general.Series;
import org.jfree.data.general.SeriesException;

public class XYZSeries extends Series implements Serializable {
 private static final long serialVersionUID = 1L;

 private List<XYZDataTriplet> data;
 /**
  * Defaults to Integer.MAX_VALUE. Lowering it does not trim existing items; trimming happens only
  * on the next add.
  */
 private int maximumItemCount;
 private boolean allowDuplicateXValues;
 
 public XYZSeries(String name) {
  this(name, true);
 }
 public XYZSeries(String name, boolean allowDuplicateXValues) {
  super(name);
  maximumItemCount = Integer.MAX_VALUE;
  this.allowDuplicateXValues = allowDuplicateXValues;
  data = new ArrayList<XYZDataTriplet>();
 }
 public int getItemCount() {
  return data.size();
 }
 public int getMaximumItemCount() {
  return maximumItemCount;
 }
 public void setMaximumItemCount(int maximum) {
  maximumItemCount = maximum;
 }
 public void add(XYZDataTriplet datat) throws SeriesException {
  if (datat == null) {
   throw new IllegalArgumentException("XYZSeries.add(...): null item not allowed.");
  }
  // A null comparator makes binarySearch use the triplets' natural ordering. A negative result
  // encodes the insertion point as -(point) - 1.
  int index = Collections.<XYZDataTriplet>binarySearch(data, datat,null);
  if (index < 0) {
   data.add(-index - 1, datat);
   // When the cap is exceeded, the first item in sorted order is dropped.
   if (getItemCount() > maximumItemCount) {
    data.remove(0);
   }
   fireSeriesChanged();
  } else {
   if (!(allowDuplicateXValues)) {
    throw new SeriesException("XYZSeries.add(...): x-value already exists.");
   } else {
    // An equal item is placed at the found index, just before the match that was found.
    data.add(index, datat);
    if (getItemCount() > maximumItemCount) {
     data.remove(0);
    }
    fireSeriesChanged();
   }
  }
 }
 public void add(double x, double y, double z) throws SeriesException {
  add(new Double(x), new Double(y), new Double(z));
 }
 public void add(double x, double y, Number z) throws SeriesException {
  add(new Double(x), new Double(y), z);
 }
 public void add(double x, Number y, Number z) throws SeriesException {
  add(new Double(x), y, z);
 }
 public void add(Number x, Number y, Number z) throws SeriesException {
  XYZDataTriplet datat = new XYZDataTriplet(x, y, z);
  add(datat);
 }
 public void delete(int start, int end) {
  // Removes index start repeatedly, once for each index up to end. For example, delete(2, 4)
  // removes the three items first at 2, 3 and 4.
  for (int i = start; i <= end; i++) {
   data.remove(start);
  }
  fireSeriesChanged();
 }
 public void clear() {
  if (data.size() > 0) {
   data.clear();
   fireSeriesChanged();
  }
 }
 public XYZDataTriplet getDataTriplet(int index) {
  return data.get(index);
 }
 public Number getXValue(int index) {
  return getDataTriplet(index).getX();
 }
 public Number getYValue(int index) {
  return getDataTriplet(index).getY();
 }
 public Number getZValue(int index) {
  return getDataTriplet(index).getZ();
 }
}
