/*
 * Shows a bar chart window built from parallel arrays of category labels and counts. plotPanel
 * fills a JFreeChart category dataset and is placed in a new ApplicationPlotFrame, which is then
 * packed. The three menu actions only print to standard output. The frame is held in a static
 * field, so each new plot replaces that reference.
 */
package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class ControlsPlot
{
	private Integer[] range;
	private String[] domain;
	private String title;
	
	public static ApplicationPlotFrame frame;
	private plotPanel panel;

	AbstractAction OptionOne = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			System.out.println("Option One Selected.");
		}
	};
	
	AbstractAction OptionTwo = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			System.out.println("Option Two Selected.");
		}
	};
	
	AbstractAction OptionThree = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			System.out.println("Option Three Selected.");
		}
	};

	public ControlsPlot(String aTitle, String[] domain, Integer[] range){
		this.domain = domain;
		this.range = range;
		this.title = aTitle;
		// domain, range and title must be assigned before this line, because the plotPanel
		// constructor reads them.
		panel = new plotPanel();
		frame = new ApplicationPlotFrame(panel);
		//
		// Create menu too
		//
		frame.addMenuAction("Option1", OptionOne);
		frame.addMenuAction("Option2", OptionTwo);
		frame.addMenuAction("Option3", OptionThree);
		//
		// and pack frame
		//
		frame.pack();
	}
	
	private class plotPanel extends JPanel {
		private DefaultCategoryDataset dataset;
		private CategoryPlot plot;
		
		private plotPanel() {
			super(new BorderLayout());
			initPlot();
			// The loop runs over domain, so range needs at least domain.length entries. For
			// example, domain {"A","B"} with range {3,5} gives two bars, of height 3 and 5.
			for (int i=0; i < domain.length; i++){
				dataset.addValue(range[i], " ", domain[i]);
			}
			validate();
		}
		
		private void initPlot() {
			dataset = new DefaultCategoryDataset();
			// The arguments turn the legend off, tooltips on and URLs off. The dataset starts
			// empty and is filled afterwards; the chart redraws when the dataset changes.
			JFreeChart chart = ChartFactory.createBarChart(title, null, "Failure Count", dataset, PlotOrientation.VERTICAL, false, true, false);
			plot = chart.getCategoryPlot();
			plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
			// Series 0 is the single " " row that every value is added under.
			plot.getRenderer().setSeriesPaint(0, Color.yellow);
			plot.setBackgroundPaint(Color.black);
			chart.setBackgroundPaint(Color.lightGray);
			add((new ChartPanel(chart, true)), BorderLayout.CENTER);
		}
	}
}
