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
 * Plot the most recently acquired positions for vertical BPM monitors.
 *
 */

public class PlotVerticalDebuncherBPMData {
	/**
	 * Both plots, datasets and the name array stay null until createChart runs from the
	 * constructor, so the setters below need a constructed object.
	 */
	private CategoryPlot verticalPositionPlot;
	private CategoryPlot verticalIntensityPlot;
	private DefaultCategoryDataset positionData;
	private DefaultCategoryDataset intensityData;
	private String[] verticalBPMs;
	private String positionSeries;
    private String intensitySeries;

		/**
		 * Constructor, create the plot data for each of the vertical
		 * BPMs at the debuncher.
		 *
		 * @param title the chart title
		 * @param pbarDebuncher53MhzBPM10 the frame the chart panel is added to
		 */
	 public PlotVerticalDebuncherBPMData(String title, PbarDebuncher53MhzBPM10 pbarDebuncher53MhzBPM10) {

		verticalPositionPlot = null;
		verticalIntensityPlot = null;

	 	positionData = null;
	 	intensityData = null;

	 	verticalBPMs = null;

	 	positionSeries = "Position";
	 	intensitySeries  = "Intensity";

	    JPanel chartPanel = createVerticalPanel(title);
	    chartPanel.setPreferredSize(new Dimension(500, 270));
	    pbarDebuncher53MhzBPM10.getContentPane().add(chartPanel);
	    pbarDebuncher53MhzBPM10.pack();
	}

		/**
		 * Create and fill the positions dataset
		 * @return a DefaultCategoryDataset of positions
		 */
	 private CategoryDataset createPositionDataset() {

	 	positionData = new DefaultCategoryDataset();

	 	// This is the only place verticalBPMs is filled, so createIntensityDataset must run after
	 	// this method.
	 	verticalBPMs = PbarDebuncher53MhzBPM10Names.getD10VerticalBPMs();
	    // Assumes at least 20 names; fewer throws ArrayIndexOutOfBoundsException, and names past
	    // the twentieth are never plotted.
	    for (int j = 0; j < 20; j++) {
	    	positionData.addValue(0.0, positionSeries, verticalBPMs[j]);
	    }
	    return positionData;
	 }

		/**
		 * Create and fill the intensity dataset
		 * @return a DefaultCategoryDataset of intensities
		 */
	private CategoryDataset createIntensityDataset() {

		intensityData = new DefaultCategoryDataset();
		for (int j = 0; j < 20; j++) {
			intensityData.addValue(0.0, intensitySeries, verticalBPMs[j]);
		}
	    return intensityData;
	}

		/**
		 * Creates a combined domain category plot containing data for each
		 * of the vertical BPMs. One plot shows the intensity, the other
		 * shows the position, sharing a common domain axis.
		 *
		 * @param title  the chart title.
		 *
		 * @return a chart.
		 */
	 private JFreeChart createChart(String title) {
			   // create the position plot...
		 	positionData = (DefaultCategoryDataset) createPositionDataset();
		    final NumberAxis rangeAxis1 = new NumberAxis("Position");
		    rangeAxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		    final LineAndShapeRenderer renderer1 = new LineAndShapeRenderer();
		    renderer1.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		    // The domain axis is left null because the combined plot supplies one shared axis for
		    // both subplots.
		    verticalPositionPlot = new CategoryPlot(positionData, null, rangeAxis1, renderer1);
		    verticalPositionPlot.setDomainGridlinesVisible(true);

		    // Must follow createPositionDataset, which fills verticalBPMs used as the intensity
		    // categories.
		    intensityData = (DefaultCategoryDataset) createIntensityDataset();
		    final NumberAxis rangeAxis2 = new NumberAxis("Intensity");
		    rangeAxis2.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		    final BarRenderer renderer2 = new BarRenderer();
		    renderer2.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		    verticalIntensityPlot = new CategoryPlot(intensityData, null, rangeAxis2, renderer2);
		    verticalIntensityPlot.setDomainGridlinesVisible(true);

			// shared domain axis with vertical category labels...
		    final CategoryAxis domainAxis = new CategoryAxis("Vertical BPM Detectors");
		    // Turns the 20 detector names upright so they don't overlap along the shared axis.
		    domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

				// create the combined plot
		    final CombinedDomainCategoryPlot plot = new CombinedDomainCategoryPlot(domainAxis);
		    // Weights 2 and 1 give the position plot two thirds of the chart height and intensity
		    // one third.
		    plot.add(verticalPositionPlot, 2);
		    plot.add(verticalIntensityPlot, 1);

		    final JFreeChart result = new JFreeChart(title,
		            new Font("SansSerif", Font.BOLD, 12), plot, true);
		    return result;
	}

		/**
		 * Creates a chart panel for the vertical BPM plots.
		 *
		 * @return A panel.
		 */
	 private JPanel createVerticalPanel(String title) {
		 JFreeChart chart = createChart(title);
		 return new ChartPanel(chart);
	}

	 	/**
	 	 * Update the plot values of the position dataset between
	 	 * each cycle by setting the previously acquired positions of
	 	 * the vertical BPMs.
	 	 * @param bpmData a matrix of doubles representing the position
	 	 * 	data of each vertical BPM.
	 	 */
	 	public void setPositionDataset(double[][] bpmData) {
		    // Only row 0 of bpmData is read, and it needs at least 20 entries; the j-th value goes
		    // to the j-th name.
		    for (int j = 0; j < 20; j++) {
		    	positionData.setValue(bpmData[0][j], positionSeries, verticalBPMs[j]);
		    }
		    verticalPositionPlot.setDataset(positionData);
	 	}

	 	/**
	 	 * Update the plot values of the intensity dataset between each
	 	 * cycle by setting the previously acquired intensities of each
	 	 * of the vertical BPMs.
	 	 * @param bpmData a matrix of doubles representing the intensity
	 	 *  data of each vertical BPM.
	 	 */
	 	public void setIntensityDataset(double[][] bpmData) {
		    // As for positions, only row 0 is used, and each value replaces the one under the same
		    // name.
		    for (int j = 0; j < 20; j++) {
		    	intensityData.setValue(bpmData[0][j], intensitySeries, verticalBPMs[j]);
		    }
		    verticalIntensityPlot.setDataset(intensityData);
	 	}
}
