/*
 * Builds and updates a two-chart Swing panel: a polyline position chart above a bar intensity
 * chart, both plotting 60 category points labelled with the horizontal BPM name list. createChart
 * runs once, from the constructor, and fills the chart and data-set fields. Every public setter
 * and remover afterwards edits those charts' data sources, so none of them may be called before
 * construction finishes. Position series are kept apart by name. Each setter removes the set with
 * its name, adds a fresh one, then reapplies the fixed red, green and yellow styles by slot.
 */
package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import cern.jdve.Axis;
import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class PbarDebuncher53MhzBPMHorizontalPlot {
  private Chart horizontalPositionPlot = null;
  private Chart horizontalIntensityPlot = null;

  /**
   * Zero-filled template sets whose x values (0 to 59) are reused by the setters, so new series
   * line up with the category labels.
   */
  private DefaultDataSet positionData = null;
  private DefaultDataSet intensityData = null;

  /**
   * Filled when the position template is built and reused for the intensity labels, so the
   * position template has to be created first.
   */
  private String[] horizontalBPMs = null;
  private String positionSeries = "BPM Position mm";
  private String QuadStandPositionSeries = "Quad Position mm";
  private String AdjustedPositionSeries = "Adjusted Position mm";
  private String intensitySeries = "Intensity McGs";

  private JPanel horizontalChart = null;

  private JPanel horizontalPlot = null;

  /**
   * resetStyles applies these to renderer slots 0, 1 and 2 only.
   */
  private Color[] colors = {Color.RED, Color.GREEN, Color.YELLOW};

  /**
   * Builds the charts first, then shows the frame, then places the panel in its content pane.
   */
  public PbarDebuncher53MhzBPMHorizontalPlot(String title, JSimpleControlsFrame plotFrame) {

    JPanel chartPanel = createHorizontalPanel(title);

    plotFrame.setVisible(true);

    plotFrame.getContentPane().add(chartPanel);
  }

  /**
   * Makes 60 points at x = 0, 1, ..., 59, all with y = 0, and labels them with the BPM names. It
   * also writes positionData and horizontalBPMs, so each call replaces both fields.
   */
  private DefaultDataSet createPositionDataset() {

    positionData = new DefaultDataSet(positionSeries);

    horizontalBPMs = PbarDebuncher53MhzBPMNames.getHorizontalBPMs();

    for (int i = 0; i < 60; i++) {
      positionData.add(i, 0.0);
    }

    positionData.setDataLabels(horizontalBPMs);

    return positionData;
  }

  /**
   * Also 60 zero points, but it reads horizontalBPMs rather than fetching it, so
   * createPositionDataset must have run before it.
   */
  private DefaultDataSet createIntensityDataset() {

    intensityData = new DefaultDataSet(intensitySeries);

    for (int i = 0; i < 60; i++) {
      intensityData.add(i, 0.0);
    }

    intensityData.setDataLabels(horizontalBPMs);

    return intensityData;
  }

  private JPanel createChart(String title) {

    //
    // create the horizontalPositionPlot
    //
    positionData = createPositionDataset();
    // createPositionDataset also writes the field, so positionData ends up as the set made by the
    // second call below, which is the one this renderer shows.
    PolylineChartRenderer renderer1 = new PolylineChartRenderer(MarkerFactory.getMarker(1));

    //
    // set the data source
    //
    renderer1.setDataSource(new DefaultDataSource(createPositionDataset()));

    //
    // create the chart and add the renderer
    //
    horizontalPositionPlot = new Chart();
    horizontalPositionPlot.setHeaderText(title);

    // resetStyles reads getRenderer(0), so the polyline renderer has to be added before that call.
    horizontalPositionPlot.addRenderer(renderer1);
    //
    //  set the default styles
    //
    resetStyles();

    //
    // add an interactors
    //
    horizontalPositionPlot.addInteractor(new DataPickerInteractor());
    horizontalPositionPlot.addInteractor(new ZoomInteractor());

    //
    // show grid lines
    //
    horizontalPositionPlot.setXGridVisible(true);
    horizontalPositionPlot.setYGridVisible(true);

    //
    // set the scale options of the x axis
    //
    horizontalPositionPlot.getXScale().setCategory(true);

    horizontalPositionPlot.getYScale().setTitle("Position mm");

    //
    //  Create the horizontalIntensityPlot
    //
    intensityData = createIntensityDataset();

    // Intensity is drawn as bars with one blue style on slot 0, the only set this chart holds.
    BarChartRenderer renderer2 = new BarChartRenderer();

    //
    //  set the data source
    //
    renderer2.setDataSource(new DefaultDataSource(createIntensityDataset()));

    // set the default style
    //
    renderer2.setStyle(0, new Style(Color.BLUE, Color.BLUE));

    // create the chart and add the renderer
    //
    horizontalIntensityPlot = new Chart();

    horizontalIntensityPlot.addRenderer(renderer2);

    // add an interactors
    //
    horizontalIntensityPlot.addInteractor(new DataPickerInteractor());

    horizontalIntensityPlot.addInteractor(new ZoomInteractor());

    // show grid lines
    //
    horizontalIntensityPlot.setXGridVisible(true);

    horizontalIntensityPlot.setYGridVisible(true);

    // set the scale options of the x axis
    //
    horizontalIntensityPlot.getXScale().setCategory(true);

    horizontalIntensityPlot.getYScale().setTitle("Intensity McGs");

    // Rotating the category labels 90 degrees stands each BPM name upright under its bar.
    horizontalIntensityPlot.getXScale().setLabelRotation(90.0);

    horizontalPlot = new JPanel();
    // Two rows: position chart on top, intensity chart below, in the order they are added.
    horizontalPlot.setLayout(new GridLayout(2, 1));

    //
    // synchronize the x axis of the horizontalPositionPlot and the horizontalIntensityPlot
    //

    horizontalPositionPlot.synchronizeAxis(horizontalIntensityPlot, 1, true);

    // The position chart hides its x scale because the synchronized intensity chart below shows
    // the same categories.
    horizontalPositionPlot.setXScaleVisible(false);
    horizontalPlot.add(horizontalPositionPlot);
    horizontalPlot.add(horizontalIntensityPlot);
    horizontalPositionPlot.setLegendVisible(false);
    horizontalPlot.add(horizontalPositionPlot);
    horizontalPlot.add(horizontalIntensityPlot);
    horizontalPositionPlot.setLegendVisible(true);
    // A floating white legend lets the red, green and yellow position series be told apart.
    horizontalPositionPlot.setLegendPosition("Floating");
    horizontalPositionPlot.getLegend().setBackground(Color.WHITE);

    horizontalChart = new JPanel();
    horizontalChart.setLayout(new BorderLayout());
    horizontalChart.add(horizontalPlot, BorderLayout.CENTER);

    return horizontalChart;
  }

  private JPanel createHorizontalPanel(String title) {

    JPanel chart = createChart(title);

    return chart;
  }

  /**
   * Returns the same outer panel the constructor placed in the frame.
   */
  public JPanel getChart() {
    return horizontalChart;
  }

  /**
   * Removes only the first set whose name matches, then stops; an empty source or no match changes
   * nothing. Returning right after the removal matters, because the later indices in the sets
   * snapshot no longer match the source.
   */
  private void removeDataSet(String name, DataSource source) {

    DataSet[] sets = source.getDataSets();
    if (sets.length == 0) {
      return;
    }

    for (int i = 0; i < sets.length; i++) {
      if (sets[i].getName().equals(name)) {
        source.removeDataSet(i);
        return;
      }
    }
  }

  /**
   * Styles are set by slot, not by series name. After each add or remove they are reapplied, so
   * slots 0, 1 and 2 stay red, green and yellow in whatever order the sets now sit.
   */
  private void resetStyles() {
    for (int i = 0; i < colors.length; i++) {
      horizontalPositionPlot.getRenderer(0).setStyle(i, new Style(colors[i], colors[i]));
    }
  }

  /**
   * Replaces the primary series: x is the template's 0 to 59 and y is row 0 of bpmData. Removing
   * by name first keeps a single copy, and the new set is appended to the end of the source.
   */
  public void setPositionDataset(double[][] bpmData) {

    double[] x = positionData.getXValues();

    removeDataSet(positionSeries, horizontalPositionPlot.getDataSource());

    DefaultDataSet newSet = new DefaultDataSet(positionSeries, x, bpmData[0]);

    horizontalPositionPlot.getDataSource().addDataSet(newSet);
    resetStyles();
  }

  /**
   * Row 1 of bpmData becomes the quad stand series. Unlike the other setters, this set is built
   * from the y values alone, without the template x array.
   */
  public void setQuadStandPositionDataset(double[][] bpmData) {

    positionData.getXValues();
    removeDataSet(QuadStandPositionSeries, horizontalPositionPlot.getDataSource());

    DefaultDataSet newSet = new DefaultDataSet(QuadStandPositionSeries, bpmData[1]);

    horizontalPositionPlot.getDataSource().addDataSet(newSet);
    resetStyles();
  }

  /**
   * The adjusted series also takes row 1 of bpmData, paired with the template x values.
   */
  public void setAdjustedPositionDataset(double[][] bpmData) {

    double[] x = positionData.getXValues();
    removeDataSet(AdjustedPositionSeries, horizontalPositionPlot.getDataSource());

    DefaultDataSet newSet = new DefaultDataSet(AdjustedPositionSeries, x, bpmData[1]);

    horizontalPositionPlot.getDataSource().addDataSet(newSet);
    resetStyles();
  }

  /**
   * Does both quad updates in one call, so bpmData needs at least three rows: row 1 for quad stand
   * and row 2 for adjusted. Example: starting with only the primary set, the source ends as
   * primary, quad stand, adjusted in slots 0, 1 and 2. resetStyles colours them red, green and
   * yellow.
   */
  public void setBothQuadPositionDatasets(double[][] bpmData) {

    double[] x = positionData.getXValues();

    removeDataSet(QuadStandPositionSeries, horizontalPositionPlot.getDataSource());

    DefaultDataSet newSet1 = new DefaultDataSet(QuadStandPositionSeries, bpmData[1]);

    horizontalPositionPlot.getDataSource().addDataSet(newSet1);

    resetStyles();

    removeDataSet(AdjustedPositionSeries, horizontalPositionPlot.getDataSource());

    DefaultDataSet newSet2 = new DefaultDataSet(AdjustedPositionSeries, x, bpmData[2]);

    horizontalPositionPlot.getDataSource().addDataSet(newSet2);
    resetStyles();
  }

  /**
   * Clears every set from the position chart. It walks from the last index down so that each
   * removal leaves the lower indices valid. The intensity chart is left alone.
   */
  public void removeRow(int row) {
    DataSet[] sets = horizontalPositionPlot.getDataSource().getDataSets();
    if (sets.length == 0) {
      return;
    }

    for (int i = sets.length - 1; i >= 0; i--) {
      horizontalPositionPlot.getDataSource().removeDataSet(i);
    }
  }

  public void removePositionDataset() {
    removeDataSet(positionSeries, horizontalPositionPlot.getDataSource());
  }

  public void removeQuadStandPositionDataset() {
    removeDataSet(QuadStandPositionSeries, horizontalPositionPlot.getDataSource());
  }

  public void removeAdjustedPositionDataset() {
    removeDataSet(AdjustedPositionSeries, horizontalPositionPlot.getDataSource());
  }

  /**
   * Each step removes by name on its own, so either series may already be absent.
   */
  public void removeBothQuadPositionDatasets() {
    removeQuadStandPositionDataset();
    removeAdjustedPositionDataset();
  }

  /**
   * Intensity keeps exactly one set, so it is replaced in place at index 0 rather than removed by
   * name. Its y values come from row 0 of bpmData, and no styles are reapplied.
   */
  public void setIntensityDataset(double[][] bpmData) {

    double[] x = intensityData.getXValues();

    horizontalIntensityPlot.getDataSource().setDataSet(0, new DefaultDataSet(intensitySeries, x, bpmData[0]));
  }

  public void setPlotTitle(String plotTitle) {
    horizontalPositionPlot.setHeaderText(plotTitle);
  }

  /**
   * Fixes a range symmetric about zero on the position chart only: value 5 gives -5 to 5.
   */
  public void setPlotScale(double value) {
    Axis valueAxis = horizontalPositionPlot.getYAxis();
    valueAxis.setRange(-value, value);
  }

  /**
   * Undoes setPlotScale by letting the position y axis fit the data again.
   */
  public void setPlotScaleAuto() {
    Axis valueAxis = horizontalPositionPlot.getYAxis();
    valueAxis.setAutoRange(true);
  }

  /**
   * Counts the sets on the position chart: 1 after construction, 3 after
   * setBothQuadPositionDatasets from that start, and 0 after removeRow.
   */
  public int getPositionDataRowCount() {
    return horizontalPositionPlot.getDataSource().getDataSetsCount();
  }
}
