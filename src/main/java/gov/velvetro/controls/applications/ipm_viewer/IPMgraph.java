/*
 * Draws 48 strip values under a caller-given label: the measured profile as blue bars and a fitted
 * curve as a red line over the same categories. Both series start at zero, each in its own one-row
 * dataset whose columns are keyed " 0" through " 47". Callers place getPanel in their layout and
 * then push new numbers with setData, which also clears the fit, followed by setFitData. Calling
 * them in the other order leaves the fit at zero.
 */
package gov.velvetro.controls.applications.ipm_viewer;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtilities;

public class IPMgraph {

  private DefaultCategoryDataset dataset1;
  private DefaultCategoryDataset dataset2;
  private double[] data1;
  private double[] data2;
  /**
   * Fixed strip count: it sets the number of categories, and both setters ignore any input array
   * shorter than this.
   */
  private int NUM_STRIPS = 48;
  private String text;
  public JFreeChart chart;
public CategoryPlot plot;
public ChartPanel panel;

 public IPMgraph(String ptype) {
  text = ptype;
  CategoryItemRenderer renderer;
  CategoryPlot plot;
  String[] yVals = new String[1];
  yVals[0] = text+" profile";
  String[] xNames = new String[NUM_STRIPS];
  double [] zVals = new double[NUM_STRIPS];
  double [] zCF = new double[NUM_STRIPS];
  double[][] data1 = new double[1][NUM_STRIPS];
  for (int i=0;i<NUM_STRIPS;i++){
    zVals[i] = 0.0;
    zCF[i] = 0.0;
    data1[0][i] = zVals[i];
    xNames[i] = " "+i;
  }
  dataset1 = (DefaultCategoryDataset) DatasetUtilities.createCategoryDataset(yVals,xNames,data1);
  // yVals is reused with a new row key, so the fit dataset gets the same columns and zero values
  // under a different series name.
  yVals[0] = text+" fit";
  dataset2 = (DefaultCategoryDataset) DatasetUtilities.createCategoryDataset(yVals,xNames,data1);
  StandardCategoryItemLabelGenerator generator = new StandardCategoryItemLabelGenerator();
  renderer=new BarRenderer();
  renderer.setItemLabelGenerator(generator);
  plot = new CategoryPlot();
  plot.setDataset(dataset1);
  plot.setRenderer(renderer);
  CategoryAxis Xaxis = new CategoryAxis("");
  // UP_90 rotates every category label to vertical text.
  Xaxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
  plot.setDomainAxis(Xaxis);
  plot.setRangeAxis(new NumberAxis());
  plot.setOrientation(PlotOrientation.VERTICAL);
  plot.setRangeGridlinesVisible(true);
  plot.setDomainGridlinesVisible(true);
  NumberAxis quadAxis = new NumberAxis("Fit axis");
  LineAndShapeRenderer rendererFit = new LineAndShapeRenderer();
  rendererFit.setDrawOutlines(false);
  // Dataset and renderer index 1 draw the fit on top of the bars at index 0, using the domain and
  // range axes set above.
  plot.setDataset(1,dataset2);
  plot.setRenderer(1,rendererFit);
  JFreeChart chart = new JFreeChart(plot);
  int NZset = dataset1.getRowCount();
  for (int i=0;i<NZset;i++) renderer.setSeriesPaint(i,Color.blue);
  NZset = dataset2.getRowCount();
  for (int i=0;i<NZset;i++) {
     rendererFit.setSeriesPaint(i,Color.red);
  }
  boolean properties = true;
  boolean save = false;
  boolean print = false;
  boolean zoom = false;
  boolean tooltips = true;
  // These flags turn on the properties menu item and tooltips, and turn off save, print and mouse
  // zooming.
  panel = new ChartPanel(chart, properties, save, print, zoom, tooltips);
  panel.setMinimumSize(new Dimension(500, 144));
  panel.setMaximumSize(new Dimension(2000,1400));
  panel.setPreferredSize(new Dimension(600, 200));
 }
  public JPanel getPanel() {
      return panel;
  }
  /**
   * Copies v[0] through v[47] into the bars and ignores any extra entries. For example, a
   * 50-element array updates all 48 bars and drops the last two, while a 47-element array changes
   * nothing. The fit row is zeroed in the same pass, so the previous fit is not drawn against the
   * new profile.
   */
  public void setData(double v[]){
    int nd = v.length;
    if(nd < NUM_STRIPS ) return;
    for (int j = 0; j< NUM_STRIPS; j++) {
      dataset1.setValue(v[j],dataset1.getRowKey(0),dataset1.getColumnKey(j));
      dataset2.setValue(0.0,dataset2.getRowKey(0),dataset2.getColumnKey(j));
    }
 }
  /**
   * Follows the same length rule as setData but changes only the fit row, so it belongs after
   * setData for the same set of numbers.
   */
  public void setFitData(double v[]){
    int nd = v.length;
    if(nd < NUM_STRIPS ) return;
    for (int j = 0; j< NUM_STRIPS; j++) {
      dataset2.setValue(v[j],dataset2.getRowKey(0),dataset2.getColumnKey(j));
    }
  }
}
