/*
 * Chart in which each added data set gets its own polyline renderer and its own y-axis slot.
 * dataSetMap records which axis index each renderer holds. Removing a set collapses that axis and
 * hides its label, and the next addition reuses the freed index before a new y-axis is created.
 * The public methods are synchronized on the chart, so additions and removals do not interleave in
 * the map.
 */
package gov.velvetro.controls.applications.D44;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Scale;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.renderer.PolylineChartRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Combination of a JdVe chart and renderer.
 * We prefer one y-axis per data logger item.
 */
class DataLoggerChart extends Chart
{
  
  private static final boolean ANTIALIASING = false;
  
  private static final Dimension SIZE = new Dimension(500, 350);
  
  /**
   * Palette handed to the chart as default colors for its renderers.
   */
  private static final Color[] COLORS = {
    new Color(0xff0000), // red
    new Color(0x0000ff), // blue
    new Color(0x008000), // green
    new Color(0xffa500), // orange
    new Color(0xff00ff), // magenta
    new Color(0x00ffff), // cyan
    new Color(0xffc0cb), // pink
    new Color(0x808080), // gray
  };
  
  private static final Logger log =
    Logger.getLogger(DataLoggerChart.class.getName());
  
  /**
   * Maps each renderer to its y-axis index; its values are the set of occupied indexes that
   * getUnusedIndex scans.
   */
  private final Map<ChartRenderer, Integer> dataSetMap =
    new HashMap<ChartRenderer, Integer>();
  
  DataLoggerChart()
  {
    setLegendVisible(true);
    // The x range is left for other code to set, while each y axis auto-ranges.
    getXAxis().setAutoRange(false);
    setDefaultColors(COLORS);
    // disable anti-aliasing
    setAutoAntiAliasing(ANTIALIASING);
    setAntiAliasing(ANTIALIASING);
    setAntiAliasingText(true);
    
    setPreferredSize(SIZE);
  }
  
  
  public synchronized void addDataSet(DefaultDataSet dataSet)
  {
    // The index is chosen first so that the renderer and its y axis share the same slot.
    int index = getUnusedIndex();
    ChartRenderer renderer = new PolylineChartRenderer();
    renderer.setDataSource(new DefaultDataSource(dataSet));
    addRenderer(index, renderer);
    dataSetMap.put(renderer, index);
    
    getYAxis(index).setAutoRange(true);
    Scale scale = getYScale(index);
    scale.setLabelVisible(true);
    // Colors the axis label like the curve's first style, so each axis can be matched to its line.
    scale.setLabelForeground(renderer.getStyle(0).getFillColor());
  }
  
  
  public synchronized void removeDataSet(DefaultDataSet dataSet)
  {
    ChartRenderer renderer = getRendererFor(dataSet);
    if (renderer == null) {
      log.warning("Renderer for " + dataSet + " not found");
      return;
    }
    
    removeRenderer(renderer);
    // Unboxing relies on every renderer found here having been added through addDataSet, so the
    // map holds its index.
    int index = dataSetMap.remove(renderer);
    // A zero range and a hidden label make the slot look empty while it stays available for reuse.
    getYAxis(index).setRange(0, 0);
    getYScale(index).setLabelVisible(false);
  }
  
  
  public synchronized Collection<DefaultDataSet> getDataSets()
  {
    List<DefaultDataSet> dataSets = new ArrayList<DefaultDataSet>(getRenderersCount());
    for (int i = 0, n = getRenderersCount(); i < n; i++) {
      ChartRenderer renderer = getRenderer(i);
      DataSource source = renderer.getDataSource();
      // Only renderers backed by exactly one data set are reported.
      if (source != null && source.getDataSetsCount() == 1) {
        dataSets.add((DefaultDataSet)source.getDataSet(0));
      }
    }
    return dataSets;
  }
  
  
  private ChartRenderer getRendererFor(DefaultDataSet dataSet)
  {
    for (int i = 0, n = getRenderersCount(); i < n; i++) {
      ChartRenderer renderer = getRenderer(i);
      DataSource source = renderer.getDataSource();
      if (source != null && source.getDataSetsCount() == 1 &&
          source.getDataSet(0) == dataSet) {
        return renderer;
      }
    }
    return null;
  }
  
  
  private int getUnusedIndex()
  {
    for (int i = 0, n = getYAxisCount(); i < n; i++) {
      // With axes 0, 1 and 2 where 0 and 2 are mapped, this returns 1. If all are mapped, a new
      // axis is added and 3 is returned.
      if (!dataSetMap.values().contains(i)) return i;
    }
    
    addYAxis(true, true);
    return getYAxisCount() - 1;
  }
  
}
