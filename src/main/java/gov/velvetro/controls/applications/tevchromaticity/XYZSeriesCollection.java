/*
 * Adapts a list of XYZSeries to JFreeChart's XYZDataset so that plots can read x, y and z values
 * by series and item index. The collection registers itself as a change listener on each series it
 * holds and unregisters on removal, so an edit to a series turns into a dataset-changed event for
 * the plot.
 */
package gov.velvetro.controls.applications.tevchromaticity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.xy.XYZDataset;
import org.jfree.util.ObjectUtilities;

public class XYZSeriesCollection extends AbstractSeriesDataset implements XYZDataset, Serializable {

 private static final long serialVersionUID = 1L;

 private List<XYZSeries> data;

 public XYZSeriesCollection() {
  data = new ArrayList<XYZSeries>();
 }

 public Comparable getSeriesKey(int series) {
  // The key is the series' own key, so it stays with the series when others are removed.
  return getSeries(series).getKey();
 }

 /**
  * Unlike addSeries, this constructor fires no dataset event, because nothing can be listening
  * yet. A null series gives an empty collection.
  */
 public XYZSeriesCollection(XYZSeries series) {
  data = new ArrayList<XYZSeries>();
  if (series != null) {
   data.add(series);
   series.addChangeListener(this);
  }
 }
 public void addSeries(XYZSeries series) {
  if (series == null) {
   throw new IllegalArgumentException("XYZSeriesCollection.addSeries(...): cannot add null series.");
  }
  data.add(series);
  // Through this registration, a change to the series reaches the collection and is passed on to
  // the plot as a dataset change.
  series.addChangeListener(this);
  fireDatasetChanged();
 }
 public int getSeriesCount() {
  return data.size();
 }
 /**
  * The index is checked here and mapped to IllegalArgumentException.
  */
 public XYZSeries getSeries(int series) {
  if ((series >= 0) && (series < getSeriesCount())) {
   XYZSeries ts = data.get(series);
   return ts;
  } else {
   throw new IllegalArgumentException("XYZSeriesCollection.getSeries(...): index outside valid range.");
  }
 }
 public String getSeriesName(int series) {
  return getSeries(series).getDescription();
 }
 /**
  * Delegates through getSeries, so a bad series index raises IllegalArgumentException.
  */
 @Override
 public int getItemCount(int series) {
  return getSeries(series).getItemCount();
 }
 
 @Override
 public double getXValue(int series, int item) {
  // This and the other value getters index the list directly, so a bad series index raises
  // IndexOutOfBoundsException instead of the IllegalArgumentException that getSeries uses.
  XYZSeries ts = data.get(series);
  XYZDataTriplet dp = ts.getDataTriplet(item);
  return dp.getX().doubleValue();
 }
 public Number getX(int series, int item) {

  XYZSeries ts = data.get(series);
  XYZDataTriplet dp = ts.getDataTriplet(item);
  return dp.getX();
 }
 /**
  * Returns the x-value order.
  *
  * @return DomainOrder.ASCENDING
  */
 public DomainOrder getDomainOrder() {

  // Always reported as ascending without checking the data; the series keep their items sorted by
  // the triplets' natural ordering.
  return DomainOrder.ASCENDING;
 }

 @Override
 public double getYValue(int series, int index) {

  XYZSeries ts = data.get(series);
  XYZDataTriplet dp = ts.getDataTriplet(index);
  return dp.getY().doubleValue();
 }
 public Number getY(int series, int index) {

  XYZSeries ts = data.get(series);
  XYZDataTriplet dp = ts.getDataTriplet(index);
  return dp.getY();
 }
 @Override
 public double getZValue(int series, int index) {

  XYZSeries ts = data.get(series);
  XYZDataTriplet dp = ts.getDataTriplet(index);
  return dp.getZ().doubleValue();
 }

 public Number getZ(int series, int index) {
  XYZSeries ts = data.get(series);
  XYZDataTriplet dp = ts.getDataTriplet(index);
  return dp.getZ();
 }

 public void removeAllSeries() {
  // Each series is unregistered before the list is cleared, so removed series no longer notify
  // this collection.
  for (int i = 0; i < data.size(); i++) {
   XYZSeries series = data.get(i);
   series.removeChangeListener(this);
  }
  data.clear();
  fireDatasetChanged();
 }

 public void removeSeries(XYZSeries series) {
  if (series == null) {
   throw new IllegalArgumentException("XYZSeriesCollection.removeSeries(...): cannot remove null series.");
  }
  // A series that is not in the collection is ignored, and no event fires.
  if (data.contains(series)) {
   series.removeChangeListener(this);
   data.remove(series);
   fireDatasetChanged();
  }
 }

 public void removeSeries(int series) {
  if ((series >= 0) && (series < getSeriesCount())) {
   XYZSeries ts = data.get(series);
   ts.removeChangeListener(this);
   data.remove(series);
   fireDatasetChanged();
  } else {
   throw new IllegalArgumentException("XYZSeriesCollection.removeSeries(...): index outside valid range.");
  }
 }
 @Override
 public boolean equals(Object obj) {
  if (obj == null) {
   return false;
  }
  if (obj == this) {
   return true;
  }
  if (obj instanceof XYZSeriesCollection) {
   XYZSeriesCollection c = (XYZSeriesCollection) obj;
   // Compares the series lists element by element, so the same series in a different order are not
   // equal.
   return ObjectUtilities.equal(this.data, c.data);
  }
  return false;
 }
}
