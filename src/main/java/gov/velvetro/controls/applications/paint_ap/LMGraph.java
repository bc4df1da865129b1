/*
 * Draws one blue bar per monitor in a vertical JFreeChart bar chart with a single row named "Loss
 * Monitor". The constructor takes each monitor's first value, builds the category dataset, chart
 * and ChartPanel, and then fixes the panel's sizes. getPanel returns that panel for embedding.
 * setData later overwrites the bars by column position, so its array must follow the same monitor
 * order the constructor used.
 */
package gov.velvetro.controls.applications.paint_ap;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetUtilities;

public class LMGraph {
   private double[] data;
   public 	JFreeChart 				chart;
   private  DefaultCategoryDataset 	dataset;
   public 	ChartPanel 				panel;
   public   CategoryPlot			plot;
   private  int 					NUM_MON; // number of monitors;
 
   public LMGraph(Vector<DeviceData> Monitors) {
      
      NUM_MON = Monitors.size();
      String[] monNames = null;
      double[] dat = null;
	  double[][] data = null;

      dat = new double[NUM_MON];
      data = new double[1][NUM_MON];
      monNames = new String[NUM_MON];
      
     for(int i = 0; i < NUM_MON; i++) { // pick monitor data
        // Monitors whose name has 'I' as its third character are not copied, so their slots keep
        // the array defaults.
        if(Monitors.get(i).name.charAt(2) != 'I') {
	       dat[i] = Monitors.get(i).value[0];
		   data[0][i] = dat[i];
		   monNames[i] = Monitors.get(i).name;
        }
     }
 
     this.data = dat;
	 // Builds a one-row dataset: the row key is "Loss Monitor" and the columns are keyed by
	 // monitor name in vector order.
	 dataset = (DefaultCategoryDataset)DatasetUtilities.createCategoryDataset(
		new String[] {"Loss Monitor"} ,	
		monNames, data);

	
	 chart = ChartFactory.createBarChart(
					null, null, null,
					dataset, PlotOrientation.VERTICAL,
					false, false, false);
	 plot = chart.getCategoryPlot();
	 CategoryItemRenderer renderer = plot.getRenderer();
	
	  int rows = dataset.getRowCount();
	  for(int i = 0; i < rows; i++)
	     renderer.setSeriesPaint(i,Color.blue);
	  // Turns the monitor name labels 90 degrees so that many names fit under the bars.
	  plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
	
	
	  // In order, the flags turn on the properties menu, turn off saving, printing and zooming,
	  // and turn on tooltips.
	  panel = new ChartPanel(chart,true,false,
		      					 false,false,true);
	  panel.setMinimumSize(new Dimension(500, 144));
	  panel.setMaximumSize(new Dimension(2000, 1400));
	  panel.setPreferredSize(new Dimension(600, 200));
   }
   
   public      JPanel      getPanel()
   {
		return  panel;
   }   

      
   public void setData(double[] dat)
   {
      // An array shorter than the monitor count is ignored completely, and entries past NUM_MON
      // are never read.
      if(dat.length < NUM_MON) return;
	  for(int i = 0; i < NUM_MON; i++) { // update monitor values
	    dataset.setValue(dat[i], dataset.getRowKey(0), dataset.getColumnKey(i));
      }
   }
}
