/*
 * Builds and updates a two-chart Swing panel for the vertical BPMs: a polyline position chart
 * stacked above a bar intensity chart, each with 60 category points labelled from the vertical BPM
 * name list. The constructor builds everything through createChart, then sizes the frame to 1000
 * by 650 and packs it. The public setters and removers all work on the chart fields built there.
 * Position series are identified by name, replaced one at a time, and recoloured by slot after
 * every change.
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
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class PbarDebuncher53MhzBPMVerticalPlot{
  private Chart verticalPositionPlot = null;
  private Chart verticalIntensityPlot = null;

  /**
   * Template sets; their x values 0 to 59 are copied into every new series so points stay on the
   * BPM categories.
   */
  private DefaultDataSet positionData = null;
  private DefaultDataSet intensityData = null;
  
  /**
   * Set while the position template is built and read again for the intensity labels, which fixes
   * the build order.
   */
  private String[] verticalBPMs = null;
  private String positionSeries = "BPM Position mm";
  private String QuadStandPositionSeries = "Quad Position mm";
  private String AdjustedPositionSeries = "Adjusted Position mm";
  private String intensitySeries = "Intensity McGs";

  private JPanel verticalChart = null;
  /**
   * resetStyles applies these colours to slots 0 to 2 of the position renderer.
   */
  private Color[] colors = {Color.RED, Color.GREEN, Color.YELLOW};

    /**
     * The panel is added before the preferred size is set, so pack lays out the frame with the
     * charts already inside.
     */
    public PbarDebuncher53MhzBPMVerticalPlot(String title, JSimpleControlsFrame plotFrame){
        
        JPanel chartPanel = createVerticalPanel(title);
        plotFrame.getContentPane().add(chartPanel);
        plotFrame.setPreferredSize(new Dimension(1000,650));
        plotFrame.pack();
    }
  /**
   * Produces 60 points, x = 0 to 59 and y = 0, labelled with the vertical BPM names. It also
   * overwrites positionData and verticalBPMs, so every call replaces those fields.
   */
  private DefaultDataSet createPositionDataset(){
        
    positionData = new DefaultDataSet(positionSeries);
    verticalBPMs = PbarDebuncher53MhzBPMNames.getVerticalBPMs();
    for (int i = 0; i < 60; i++) {
      positionData.add(i, 0.0);
    }

    positionData.setDataLabels(verticalBPMs);
       
    return positionData;
  }

  /**
   * Reads verticalBPMs without fetching it, so it relies on createPositionDataset having run
   * first.
   */
  private DefaultDataSet createIntensityDataset(){

    intensityData = new DefaultDataSet(intensitySeries);
  
    for (int i = 0; i < 60; i++) {
      intensityData.add(i, 0.0);
    }

    intensityData.setDataLabels(verticalBPMs);
    return intensityData;
  }

  private JPanel createChart(String title){
       
       
    //
    // create the verticalPositionPlot
    //
    positionData = createPositionDataset();
    // createPositionDataset also overwrites the field, so after the second call below positionData
    // is the set this renderer displays.
    PolylineChartRenderer renderer1 = new PolylineChartRenderer(MarkerFactory.getMarker(1));
    
    //
    // set the data source
    //
    renderer1.setDataSource(new DefaultDataSource(createPositionDataset()));
    
    //
    // create the chart and add the renderer
    //
    verticalPositionPlot = new Chart();
    verticalPositionPlot.setHeaderText(title);
    
    // getRenderer(0) in resetStyles finds this polyline renderer, so it must be added before that
    // call.
    verticalPositionPlot.addRenderer(renderer1);
    //
    //  set the default styles
    //
    resetStyles();
    
    //
    // add an interactors
    //
    
    verticalPositionPlot.addInteractor(new DataPickerInteractor());
    verticalPositionPlot.addInteractor(new ZoomInteractor());
    
    //
    // show grid lines
    //
    verticalPositionPlot.setXGridVisible(true);
    verticalPositionPlot.setYGridVisible(true);

    //
    // set the scale options of the x axis
    //
    verticalPositionPlot.getXScale().setCategory(true);

    verticalPositionPlot.getYScale().setTitle("Position mm");
    
    //
    //  Create the verticalIntensityPlot
    //
    intensityData = createIntensityDataset();
    
    // One blue style on slot 0 matches the single set this chart ever holds.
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
    verticalIntensityPlot = new Chart();
    
    verticalIntensityPlot.addRenderer(renderer2);
    
    // add an interactors
    //
    verticalIntensityPlot.addInteractor(new DataPickerInteractor());
    
    verticalIntensityPlot.addInteractor(new ZoomInteractor());
    
    // show grid lines
    //
    verticalIntensityPlot.setXGridVisible(true);
    
    verticalIntensityPlot.setYGridVisible(true);
    
    // set the scale options of the x axis
    //
    verticalIntensityPlot.getXScale().setCategory(true);
    
    verticalIntensityPlot.getYScale().setTitle("Intensity McGs");
    
    // Turning the category labels 90 degrees keeps long BPM names readable under the bars.
    verticalIntensityPlot.getXScale().setLabelRotation(90.0);

    JPanel plot = new JPanel();
    // GridLayout(2,1) stacks the two charts in the order they are added: position on top.
    plot.setLayout(new GridLayout(2,1));
    
    //
    // synchronize the x axis of the verticalPositionPlot and the verticalIntensityPlot
    //

    verticalPositionPlot.synchronizeAxis(verticalIntensityPlot, 1, true);
    
    // Only the intensity chart shows the shared x scale, since the two charts are synchronized.
    verticalPositionPlot.setXScaleVisible(false);
    plot.add(verticalPositionPlot);
    plot.add(verticalIntensityPlot);
    // The floating white legend names each coloured position series.
    verticalPositionPlot.setLegendVisible(true);
    verticalPositionPlot.setLegendPosition("Floating");
    verticalPositionPlot.getLegend().setBackground(Color.WHITE);
    
    verticalChart = new JPanel();
    verticalChart.setLayout(new BorderLayout());
    verticalChart.add(plot, BorderLayout.CENTER);
       
    return verticalChart;
  }

  private JPanel createVerticalPanel(String title) {
        
    JPanel chart = createChart(title);
    
    return chart;
  }

  /**
   * Returns the outer panel built during construction.
   */
  public JPanel getChart() {
    return verticalChart;
  }

  /**
   * Removes just the first set with this name and returns. Returning at once matters, because the
   * snapshot's later indices no longer line up with the source after a removal. Nothing happens if
   * no set matches.
   */
  private void removeDataSet(String name, DataSource source) {

    DataSet[] sets = source.getDataSets();
    if(sets.length == 0) return;
    for(int i = 0; i < sets.length; i++)
      if(sets[i].getName().equals(name)) {
        source.removeDataSet(i);
        return;
      }
  }

  /**
   * Colours go by slot: slot 0 red, 1 green, 2 yellow, whichever series now sits there.
   */
  private void resetStyles() {
    for (int i = 0; i < colors.length; i++) {
      verticalPositionPlot.getRenderer(0).setStyle(i, new Style(colors[i], colors[i]));
    }
  }
  
  /**
   * Builds the primary series from row 0 of bpmData with the template x values. The old copy is
   * removed by name first, and the new set is added at the end of the source.
   */
  public void setPositionDataset(double[][] bpmData){

    double[] x = positionData.getXValues();
    verticalPositionPlot.getRenderer(0).getStyles();

    removeDataSet(positionSeries, verticalPositionPlot.getDataSource());
            
    DefaultDataSet newSet = new DefaultDataSet(positionSeries, x, bpmData[0]);
            
    verticalPositionPlot.getDataSource().addDataSet(newSet);
    resetStyles();
  }

  /**
   * Row 1 of bpmData, paired with the template x values, becomes the quad stand series.
   */
  public void setQuadStandPositionDataset(double[][] bpmData){

    double[] x = positionData.getXValues();
    removeDataSet(QuadStandPositionSeries, verticalPositionPlot.getDataSource());
            
    DefaultDataSet newSet = new DefaultDataSet(QuadStandPositionSeries, x, bpmData[1]);
            
    verticalPositionPlot.getDataSource().addDataSet(newSet);
    resetStyles();
  }

  /**
   * The adjusted series also reads row 1 of bpmData.
   */
  public void setAdjustedPositionDataset(double[][] bpmData){

    double[] x = positionData.getXValues();
    removeDataSet(AdjustedPositionSeries, verticalPositionPlot.getDataSource());
            
    DefaultDataSet newSet = new DefaultDataSet(AdjustedPositionSeries, x, bpmData[1]);
            
    verticalPositionPlot.getDataSource().addDataSet(newSet);
    resetStyles();
  }

  /**
   * Needs bpmData with at least three rows: row 1 feeds quad stand and row 2 feeds adjusted.
   * Example: with the primary set already present, the final order is primary, quad stand,
   * adjusted, coloured red, green and yellow.
   */
  public void setBothQuadPositionDatasets(double[][] bpmData){

    double[] x = positionData.getXValues();
    removeDataSet(QuadStandPositionSeries, verticalPositionPlot.getDataSource());
            
    DefaultDataSet newSet1 = new DefaultDataSet(QuadStandPositionSeries, x, bpmData[1]);
            
    verticalPositionPlot.getDataSource().addDataSet(newSet1);
    resetStyles();

    removeDataSet(AdjustedPositionSeries, verticalPositionPlot.getDataSource());
            
    DefaultDataSet newSet2 = new DefaultDataSet(AdjustedPositionSeries, x, bpmData[2]);
            
    verticalPositionPlot.getDataSource().addDataSet(newSet2);
    resetStyles();
  }

  
  /**
   * Empties the position chart's source completely, removing from the highest index down so that
   * each remaining index stays valid.
   */
  public void removeRow(int row){
    DataSet[] sets = verticalPositionPlot.getDataSource().getDataSets();
    if(sets.length==0)return;
    for(int i = sets.length - 1; i >= 0; i--){
        verticalPositionPlot.getDataSource().removeDataSet(i);
    }
  }
        
  public void removePositionDataset(){
    removeDataSet(positionSeries, verticalPositionPlot.getDataSource());
  }

  public void removeQuadStandPositionDataset(){
    removeDataSet(QuadStandPositionSeries, verticalPositionPlot.getDataSource());
  }

  public void removeAdjustedPositionDataset(){
    removeDataSet(AdjustedPositionSeries, verticalPositionPlot.getDataSource());
  }

  /**
   * Each removal looks up its own name, so it is harmless if either series is missing.
   */
  public void removeBothQuadPositionDatasets(){
    removeDataSet(QuadStandPositionSeries, verticalPositionPlot.getDataSource());
    removeDataSet(AdjustedPositionSeries, verticalPositionPlot.getDataSource());
  }
        
  /**
   * The intensity chart holds one set, replaced in place at index 0 with row 0 of bpmData as its y
   * values.
   */
  public void setIntensityDataset(double[][] bpmData){
        
    double[] x = intensityData.getXValues();
            
    verticalIntensityPlot.getDataSource().setDataSet(0, new DefaultDataSet(intensitySeries, x, bpmData[0]));
  }
        
  public void setPlotTitle(String plotTitle){
    verticalPositionPlot.setHeaderText(plotTitle);
  }
        
  /**
   * Sets the position y axis to a range symmetric about zero: value 3 gives -3 to 3.
   */
  public void setPlotScale(double value){
    Axis valueAxis = verticalPositionPlot.getYAxis();
    valueAxis.setRange(-value,value);
  }

  /**
   * Returns the position y axis to automatic range after setPlotScale.
   */
  public void setPlotScaleAuto(){
    Axis valueAxis = verticalPositionPlot.getYAxis();
    valueAxis.setAutoRange(true);
  }
                
  /**
   * Reports how many series the position chart holds: 1 after construction, up to 3 once both quad
   * series are added, and 0 after removeRow.
   */
  public int getPositionDataRowCount(){
    return verticalPositionPlot.getDataSource().getDataSetsCount(); 
  }
}
