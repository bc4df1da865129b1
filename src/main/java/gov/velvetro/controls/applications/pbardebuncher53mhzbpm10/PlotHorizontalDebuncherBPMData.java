package gov.velvetro.controls.applications.pbardebuncher53mhzbpm10;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/** 
 * Methods for the plotting of the S10 HORIZONTAL bpm position and intensity data
 */

public class PlotHorizontalDebuncherBPMData{

	private CategoryPlot horizontalPositionPlot = null;
	private CategoryPlot horizontalIntensityPlot = null;
	private DefaultCategoryDataset positionData = null;
	private DefaultCategoryDataset intensityData = null;
	private String [] horizontalBPMs = null;
	private String positionSeries = "Position";
	private String intensitySeries = "Intensity";

    /**
     * Builds the combined chart and adds it to the given frame's content pane, then packs the
     * frame to fit it.
     */
    public PlotHorizontalDebuncherBPMData(String title, PbarDebuncher53MhzBPM10 pbarDebuncher53MhzBPM10) {

    	JPanel chartPanel = createHorizontalPanel(title);
    	chartPanel.setPreferredSize(new Dimension(500, 270));
    	pbarDebuncher53MhzBPM10.getContentPane().add(chartPanel);
    	pbarDebuncher53MhzBPM10.pack();
    }

    private CategoryDataset createPositionDataset() {
        
    	positionData = new DefaultCategoryDataset();
		// horizontalBPMs is filled here and also used by createIntensityDataset as its category
		// keys, so createChart must build positions first.
		horizontalBPMs = PbarDebuncher53MhzBPM10Names.getD10HorizontalBPMs();
		for (int i=0; i < 20; i++) {
	        // Seeding each BPM name with zero fixes the category order on the shared axis before
	        // any readings arrive.
	        positionData.addValue(0.0, positionSeries, horizontalBPMs[i]);
		}
        return positionData;
    }

    private CategoryDataset createIntensityDataset() {
        
    	intensityData = new DefaultCategoryDataset();
		for (int i=0; i < 20; i++) {
			intensityData.addValue(0.0, intensitySeries, horizontalBPMs[i]); 
		}
        return intensityData;
    }
    
    private JFreeChart createChart(String title) {

    	//  Create range axis for bpm positions 
    	positionData = (DefaultCategoryDataset)createPositionDataset();
        NumberAxis rangeAxis1 = new NumberAxis("Position");
        // Integer tick units keep the axis labels to whole numbers.
        rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        //  Create line and shape renderer for first sub plot 
        LineAndShapeRenderer renderer1 = new LineAndShapeRenderer();
        renderer1.setBaseToolTipGenerator(
                new StandardCategoryToolTipGenerator());

        //  Create position sub-plot 
        horizontalPositionPlot = new CategoryPlot(positionData, null, rangeAxis1, renderer1);
        horizontalPositionPlot.setDomainGridlinesVisible(true);
        
        //  Create range axis for bpm intensities
        intensityData = (DefaultCategoryDataset)createIntensityDataset();
        NumberAxis rangeAxis2 = new NumberAxis("Intensity");
        rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        //  Create bar renderer
        BarRenderer renderer2 = new BarRenderer();
        renderer2.setBaseToolTipGenerator(
                new StandardCategoryToolTipGenerator());

        //  Create intensity sub-plot
        horizontalIntensityPlot = new CategoryPlot(intensityData, null, rangeAxis2, renderer2);
        horizontalIntensityPlot.setDomainGridlinesVisible(true);

        //  Create a combined plot that has both the position and intensity 
        //  plots as subplots and with a common categorical domain axis 
        CategoryAxis domainAxis = new CategoryAxis("Horizontal BPM Detectors");
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        CombinedDomainCategoryPlot plot = new CombinedDomainCategoryPlot(domainAxis);
        // Weights 2 and 1 give the position plot two thirds of the height and the intensity plot
        // one third.
        plot.add(horizontalPositionPlot, 2);
        plot.add(horizontalIntensityPlot, 1);
        
        // Create chart 
        return new JFreeChart(title, new Font("SansSerif", Font.BOLD, 12), plot, true);
    }

    private JPanel createHorizontalPanel(String title) {
 
    	JFreeChart chart = createChart(title);
        return new ChartPanel(chart);
    }

	/**
	 * Update the position plot with the given data. 
	 * @param bpmData the bpm position data array passed as an argument
	 */

   public void setPositionDataset(double[][] bpmData) {
      
		// Only entries 0 to 19 of row 0 are used, so bpmData needs at least 20 columns. The keys
		// reuse the seeded names, so existing categories are updated rather than added.
		for ( int i = 0; i < 20; i++) {
 			positionData.setValue(bpmData[0][i], positionSeries, horizontalBPMs[i]);  	                
		}
		horizontalPositionPlot.setDataset(positionData);
    }

  	/**
	 * Update the intensity plot with the given data. 
	 * @param bpmData the bpm intensity data array passed as an argument
	 */
    public void setIntensityDataset(double[][] bpmData) {
       
		for ( int i = 0; i < 20; i++) {
 			intensityData.setValue(bpmData[0][i], intensitySeries, horizontalBPMs[i]);  	                
			}
		horizontalIntensityPlot.setDataset(intensityData);
    }
}
