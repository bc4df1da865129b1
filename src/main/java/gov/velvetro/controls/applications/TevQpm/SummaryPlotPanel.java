/*
 * Shows one of three bar-chart windows, chosen by the title passed to the constructor: power-lead
 * resistances, hipot-triggered lead voltages or cell voltages. Each window covers the same 24
 * categories, A1 to F4. The constructor builds a DefaultCategoryDataset seeded with zeros, a
 * JFreeChart around it and a single reused DatasetChangeEvent. Callers then push new numbers
 * through the update method that matches the window's series layout. Each update writes into the
 * dataset and then hands the stored event to the plot so it redraws. A title matching none of the
 * three builds no chart, so the update methods can only be used after one of the three known
 * titles.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.MarkerAxisBand;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetChangeEvent;

public class SummaryPlotPanel extends JControlsFrame
{
	private static final long serialVersionUID = 1L;
	
	private String[] series;
	private String[] categories;
    private JFreeChart chart;
    private CategoryPlot plot;
    /**
     * Created once per window, after the plot exists, and passed to plot.datasetChanged by every
     * update method.
     */
    private DatasetChangeEvent e;
    
    /**
     * Values are keyed by series name (row) and category name (column); seeding in the constructor
     * fixes the order in which bars appear.
     */
    protected DefaultCategoryDataset dataset;
    private String dateTime;
    /**
     * Both formats use the default locale; together they build the "time    date" subtitle text.
     */
    private DateFormat defaultDate = DateFormat.getDateInstance();
    private DateFormat shortTime = DateFormat.getTimeInstance();
    /**
     * Kept only by the resistance and cell-voltage windows, whose update methods rewrite its text
     * with the current time.
     */
    private TextTitle subTitle;
    
    
    /**
     * Expects at least 48 values interleaved per category: even index for Lead 0, odd index for
     * Lead 1. For example, category B1 (i = 4) takes resistances[8] and resistances[9]. It is
     * meant for the "Power Leads Summary" window, the only one with exactly those two series.
     */
    public void updateResistances(double[] resistances)
    {	    	
    	for (int i=0; i<24; i++)
    	{
	       dataset.setValue(resistances[2*i], series[0], categories[i]);
		   dataset.setValue(resistances[2*i+1], series[1], categories[i]);
    	}

   		// Tells the plot the dataset changed so the chart redraws with the new bars.
   		plot.datasetChanged(e);  	   		
   		// Refreshes the subtitle so the chart shows when the values were last pushed.
   		dateTime = new String(shortTime.format(new Date()) +"    "+ defaultDate.format(new Date()));
		subTitle.setText(dateTime);
    }
    
    /**
     * Reads cellVolts[category][series], so the array needs one row per category (24) and at least
     * series.length columns. For the cell-voltage window that is 10, giving 240 bars.
     */
    public void updateCellVoltages(double[][] cellVolts) 
    {
    	for (int j=0; j<series.length; j++)
    		for (int i=0; i<categories.length; i++) 
    			dataset.setValue(cellVolts[i][j], series[j], categories[i]);
    	plot.datasetChanged(e);
    	dateTime = new String(shortTime.format(new Date()) +"    "+ defaultDate.format(new Date()));
		subTitle.setText(dateTime);
	}
    
    /**
     * Fills Lead 0 and Lead 1 for every category from columns 0 and 1. Columns 2 and 3 are read
     * only for A4 and D4, matching the extra series seeded in the hipot window. Unlike the other
     * two update methods, it leaves the subtitle unchanged.
     */
    public void updateVoltages(double[][] leadVolts)
    {
    	for (int i=0; i<categories.length; i++)
    	{
    		for (int j=0; j<2; j++)
    			dataset.setValue(leadVolts[i][j], series[j], categories[i]);
    	    
    		// HiDacs
    		if ((i == 3) || (i == 15))
    		{
    			dataset.setValue(leadVolts[i][2], series[2], categories[i]);    		   			    	 
    			dataset.setValue(leadVolts[i][3], series[3], categories[i]);
    		}
    	}
    	plot.datasetChanged(e);
    }
    
    /**
     * The title is compared ignoring case and selects window size, series, chart type, axis range
     * and markers. Only the first matching branch runs.
     */
    public SummaryPlotPanel(String title)
    {
    	// Built once here and used as the initial subtitle; the update methods replace it later.
    	dateTime = new String(shortTime.format(new Date()) +"    "+ defaultDate.format(new Date()));
		
    	if (title.equalsIgnoreCase("Power Leads Summary"))
    	{
    		super.setSize(500, 700);

    		dataset = new DefaultCategoryDataset();
    		series = new String[] {"Lead 0", "Lead 1"};

    		categories = new String[] {"A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4", "C1", "C2", "C3", "C4", 
    				               "D1", "D2", "D3", "D4", "E1", "E2", "E3", "E4", "F1", "F2", "F3", "F4"};
    		// Seeding every series/category pair with 0.0 before the chart is created fixes the
    		// bar order, so later setValue calls only change values.
    		for (int i = 0; i<24; i++)
    		{
    			dataset.addValue(0.0, series[0], categories[i]); 
    			dataset.addValue(0.0, series[1], categories[i]);    		
    		}
    		
    		chart = ChartFactory.createBarChart("PowerLead Summary Chart", 
    		    									"Tevatron Power Leads", 
    		    									"Resistance (microOhms)", 
    		    									dataset,
    		    									PlotOrientation.HORIZONTAL, 
    		    									true, 
    									      		true, 
    									      		true);
    		
    		subTitle = new TextTitle(dateTime);
    		chart.addSubtitle(subTitle);
    		
    		plot = chart.getCategoryPlot();
    		
    		plot.setBackgroundPaint(new Color(225, 225, 225));
    		plot.getRenderer().setSeriesPaint(0, new Color(100, 100, 255));
    		plot.getRenderer().setSeriesPaint(1, new Color(150, 150, 255));		    		

    		// Adjusts the range axis of the resistance chart; the limit band added below spans 0
    		// to 20.
    		plot.getRangeAxis().resizeRange(0, 20);

    		// The event's source is the plot and it carries this dataset; the update methods reuse
    		// this one instance.
    		e = new DatasetChangeEvent(plot, dataset);

    		NumberAxis hna = (NumberAxis) plot.getRangeAxis();
    		// The four numbers are the band's outer and inner gaps around the marker strip, drawn
    		// alongside the range axis in a 9-point font.
    		MarkerAxisBand band = new MarkerAxisBand(new NumberAxis("Limits"), 0.0, 5., 10., 15., new Font("SansSerif", Font.PLAIN, 9));
    		// The three markers tile 0 to 20 with no gap or overlap, at 0.75 alpha: 0 to 2.5
    		// orange, 2.5 to 15 green and 15 to 20 red.
    		IntervalMarker m1 = new IntervalMarker(0.0, 2.5, Color.gray, new BasicStroke(), Color.orange, new BasicStroke(), 0.75f);
    		IntervalMarker m2 = new IntervalMarker(2.5, 15.0, Color.gray, new BasicStroke(), Color.green, new BasicStroke(), 0.75f);
    		IntervalMarker m3 = new IntervalMarker(15.0, 20.0, Color.gray, new BasicStroke(), Color.red, new BasicStroke(), 0.75f);

    		band.addMarker(m1);
    		band.addMarker(m2);
    		band.addMarker(m3);

    		hna.setMarkerBand(band);
    		hna.setVisible(true);

    		ChartPanel chartPanel = new ChartPanel(chart);
    		setContentPane(chartPanel);	 
    		
    	}
    	else if (title.equalsIgnoreCase("Power Leads Hipot Plot"))
    	{
    		// This window is vertical, and only categories A4 and D4 have Lead 2 and Lead 3 bars.
    		super.setSize(750,500);

    		dataset = new DefaultCategoryDataset();
    		series = new String[] {"Lead 0", "Lead 1", "Lead 2", "Lead 3"};

    		categories = new String[] {"A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4", "C1", "C2", "C3", "C4", 
    				                   "D1", "D2", "D3", "D4", "E1", "E2", "E3", "E4", "F1", "F2", "F3", "F4"};
    		for (int i = 0; i<24; i++)
    		{
    			dataset.addValue(0.0, series[0], categories[i]); 
    			dataset.addValue(0.0, series[1], categories[i]);
    			
    			// Only A4 (i = 3) and D4 (i = 15) get series 2 and 3, so the other categories show
    			// just two bars.
    			if ((i == 3) || (i == 15))
    			{
    			   dataset.addValue(0.0, series[2], categories[i]);
    			   dataset.addValue(0.0, series[3], categories[i]);    			
    			}
    		}
    		
    		chart = ChartFactory.createBarChart("Triggered Power Lead Voltages", 
    		    									"Tevatron Power Leads", 
    		    									"Voltage (millivolts)", 
    		    									dataset,
    		    									PlotOrientation.VERTICAL, 
    		    									true, 
    									      		true, 
    									      		true);
    		
    		// The subtitle here is not kept in subTitle, so its time stays at construction time.
    		chart.addSubtitle(new TextTitle(dateTime));
    		
    		plot = chart.getCategoryPlot();
    		
    		plot.setBackgroundPaint(new Color(225, 225, 225));
    		plot.getRenderer().setSeriesPaint(0, new Color(100, 100, 255));
    		plot.getRenderer().setSeriesPaint(1, new Color(150, 150, 255));		    		

    		// Red 2-pixel lines at +2.0 and -2.0 on the millivolt axis mark the limit band for the
    		// triggered voltages.
    		plot.addRangeMarker(new ValueMarker(2.0, Color.red, 
    				                            new BasicStroke(2.0f, BasicStroke.CAP_ROUND, 
    				                        	BasicStroke.JOIN_ROUND), Color.red, 
    				                        	new BasicStroke(2.0f, BasicStroke.CAP_ROUND, 
    				                        	BasicStroke.JOIN_ROUND), 1.0f));
    		
    		plot.addRangeMarker(new ValueMarker(-2.0, Color.red, 
    				                            new BasicStroke(2.0f, BasicStroke.CAP_ROUND, 
    				                        	BasicStroke.JOIN_ROUND), Color.red, 
    				                        	new BasicStroke(2.0f, BasicStroke.CAP_ROUND, 
    				                        	BasicStroke.JOIN_ROUND), 1.0f));    		
    		
    		e = new DatasetChangeEvent(plot, dataset);
    		
    		ChartPanel chartPanel = new ChartPanel(chart);
    		setContentPane(chartPanel);	 
    		
    	}   	
    	else if (title.equalsIgnoreCase("Cell Voltage Summary")) 
    	{    		    	    	    	
    		// Ten series cv0 to cv9 per category, with no legend; values are pushed through
    		// updateCellVoltages.
    		super.setSize(600, 400);

    		dataset = new DefaultCategoryDataset();

    		categories = new String[] {"A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4", "C1", "C2", "C3", "C4", 
                                       "D1", "D2", "D3", "D4", "E1", "E2", "E3", "E4", "F1", "F2", "F3", "F4"};

    		series = new String[] {"cv0", "cv1", "cv2", "cv3", "cv4", "cv5", "cv6", "cv7", "cv8", "cv9"};

    		// Seeds 24 x 10 = 240 zero bars, category-major, before the chart is built.
    		for (int i = 0; i<24; i++)
    			for (int j = 0; j<10; j++)    		    			    			 
    				dataset.addValue(0.0, series[j], categories[i]);  					    		

    		chart = ChartFactory.createBarChart("Cell Voltage Summary Chart", 
				    									"Auto Zero if out of bounds", 
				    									"Cell Voltage (Volts)", 
				    									dataset,
				    									PlotOrientation.VERTICAL, 
				    									false, 
	                                             		true, 
	                                             		true);

    		subTitle = new TextTitle(dateTime);
    		chart.addSubtitle(subTitle);
    		chart.setBackgroundPaint(Color.lightGray);
    		plot = chart.getCategoryPlot();
    		plot.setBackgroundPaint(new Color(240, 240, 240));
    		
    		e = new DatasetChangeEvent(plot, dataset);

    		NumberAxis rangeAxis = (NumberAxis)plot.getRangeAxis();	       
    		// Fixes the axis to -0.1 to 0.1 volts instead of auto-ranging, so the scale stays the
    		// same between updates.
    		rangeAxis.setRange(-0.1, 0.1);
    		
    		ChartPanel chartPanel = new ChartPanel(chart);

    		setContentPane(chartPanel);

    		validate(); 

    	}
    }
}
