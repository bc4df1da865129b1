/*
 * Wraps a JFreeChart bar chart of trip counts in a panel. It is built from one series of parallel
 * category/count arrays, or from several series, each with its own arrays. Single-series data can
 * be regrouped into days, 7-day buckets or 30-day buckets by rebuilding the dataset, and the bar
 * orientation can be toggled. A click on a bar parses the clicked entity's text into a title, tag
 * and description, then opens a DetailPlot. That DetailPlot uses report context that must first be
 * stored with addPlotInfo.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.DefaultCategoryDataset;

public class ApplicationPlotPanel extends JPanel implements ChartMouseListener {

	/**
	 * range[i] is the count for category domain[i]; range must be at least as long as domain.
	 */
	private Integer[] range;
	private Integer[][] rangeArray;
	private String[] domain;
	private String[][] domainArray;
	private String[] series;
	private String title;

	private DefaultCategoryDataset dataset;
	private CategoryPlot plot;

	// Data for "Show by days", "Show by weeks" and "Show by months"
	// menu actions.
	private Integer[] rangeTemp;
	/**
	 * Holds the data last shown by a display call, recomputed on every call.
	 */
	private String[] domainTemp;

	private String         reportName;
	private Date           beginDate;
	private Date           endDate;
	private boolean        singleBit;
	private String         bitName;
	private String         bitDescription;
	/**
	 * Until addPlotInfo is called, these stay false, null or 0, and chartMouseClicked falls into
	 * its last branch.
	 */
	private int            plotType;

	// Single series constructor
	public ApplicationPlotPanel(String title, String serie, String[] domain, Integer[] range){

		super(new BorderLayout());
		this.title = title;
		this.domain = domain;
		this.range = range;

		// initPlot must run before any values are added because it creates the dataset. Passing
		// false hides the legend and paints the single series yellow.
		initPlot(false);

		if(this.domain == null)
			return;

		for(int i=0;i<this.domain.length;i++)
			dataset.addValue(this.range[i], serie, this.domain[i]);

		this.validate();
	}

	//Most 2-D use the first item listed as the vertical axis and the last 
	//listed as the horizontal axis.
	public ApplicationPlotPanel(String title, String [] series, String[][] domainArray, Integer[][] rangeArray){

		super(new BorderLayout());
		this.title = title;
		this.series = series;
		this.domainArray = domainArray;
		this.rangeArray = rangeArray;

		initPlot(true);

		if(this.domainArray == null)
			return;

		// Series i takes its categories and counts from row i of each array. Bars from different
		// series that share a category are drawn grouped together.
		for(int i=0;i<this.series.length;i++)
			for(int j=0;j<this.domainArray[i].length;j++)
				dataset.addValue(this.rangeArray[i][j], this.series[i], this.domainArray[i][j]);

		this.validate();
	}

	public void addPlotInfo(int plotType, String reportName, boolean singleBit, String bitName, String bitDescription, Date beginDate, Date endDate){
		this.plotType       = plotType; 
		this.reportName     = reportName;    
		this.singleBit      = singleBit;      
		this.bitName        = bitName;       
		this.bitDescription = bitDescription;
		this.beginDate      = beginDate;     
		this.endDate        = endDate;       
	}

	public void exchangeAxis(){
		if(plot.getOrientation() == PlotOrientation.VERTICAL){
			plot.setOrientation(PlotOrientation.HORIZONTAL);
			// Horizontal bars use standard category labels; vertical bars get labels rotated 90
			// degrees.
			plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
		} else {
			plot.setOrientation(PlotOrientation.VERTICAL); 
			plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		}
		this.validate();
	}

	public void displayByDays(){

		// Panels built with several series leave domain null, so all three display methods return
		// without change for them.
		if(domain == null)
			return;

		rangeTemp = range;
		domainTemp = domain;

		dataset.clear();
		// The series is renamed "Trips" whatever name the constructor used.
		for(int i=0;i<domain.length;i++)
			dataset.addValue(rangeTemp[i], "Trips", domainTemp[i]);

		this.validate();
	}

	public void displayByWeeks(){

		int numberOfDays = 7;

		if(domain == null)
			return;

		// This rounds the bucket count up: 17 days give 17/7 = 2 with remainder 3, so 3 buckets
		// covering days 0-6, 7-13 and 14-16.
		int arrayLength = (domain.length)/numberOfDays;
		if((domain.length)%numberOfDays>0)
			arrayLength++;

		rangeTemp = new Integer[arrayLength];
		domainTemp = new String[arrayLength];

		for(int i=0;i<domain.length;i++){
			// The first day of each bucket supplies its label and zeroes its total, so the
			// addition below never unboxes null.
			if(i%numberOfDays == 0){
				domainTemp[i/numberOfDays] = domain[i];
				rangeTemp[i/numberOfDays] = 0;
			}
			rangeTemp[i/numberOfDays] = rangeTemp[i/numberOfDays] + range[i];
		}

		dataset.clear();
		for(int i=0;i<arrayLength;i++)
			dataset.addValue(rangeTemp[i], "Trips", domainTemp[i]);

		this.validate();
	}

	public void displayByMonths(){

		//Still need to figure out how to incorporate number of days in the month
		int numberOfDays = 30;

		if(domain == null)
			return;

		// Buckets are a fixed 30 entries: 65 days give buckets of 30, 30 and 5.
		int arrayLength = (domain.length)/numberOfDays;
		if((domain.length)%numberOfDays>0)
			arrayLength++;

		rangeTemp = new Integer[arrayLength];
		domainTemp = new String[arrayLength];

		for(int i=0;i<domain.length;i++){
			if(i%numberOfDays == 0){
				domainTemp[i/numberOfDays] = domain[i];
				rangeTemp[i/numberOfDays] = 0;
			}
			rangeTemp[i/numberOfDays] = rangeTemp[i/numberOfDays] + range[i];
		}

		dataset.clear();
		for(int i=0;i<arrayLength;i++)
			dataset.addValue(rangeTemp[i], "Trips", domainTemp[i]);

		this.validate();
	}

	private void initPlot(boolean displayLegend){

		JFreeChart chart;

		//Current date and time in subtitle
		Date             date              = new Date();
		// The subtitle records the creation time and is not refreshed when the data is regrouped.
		DateFormat       dateTimeFormatter = new SimpleDateFormat("MM/dd/yy HH:mm");
		TextTitle subTitle = new TextTitle(dateTimeFormatter.format(date));

		dataset = new DefaultCategoryDataset();
		// There is no category-axis label. Bars start horizontal, tooltips are on, URLs are off,
		// and the legend follows the flag.
		chart = ChartFactory.createBarChart(title,
				null, "Trip Count", dataset,
				PlotOrientation.HORIZONTAL,
				displayLegend, true, false);
		            
		chart.setBackgroundPaint(Color.lightGray);
		chart.addSubtitle(subTitle);
		plot = chart.getCategoryPlot();

		if(!displayLegend)
			plot.getRenderer().setSeriesPaint(0, Color.yellow);

		plot.setBackgroundPaint(Color.black);
		((BarRenderer) plot.getRenderer()).setMaximumBarWidth(0.125);
		// The second argument enables an off-screen buffer. Registering this panel as listener
		// routes clicks to chartMouseClicked.
		ChartPanel chartPanel = new ChartPanel(chart, true);
		this.add(chartPanel, BorderLayout.CENTER);
		chartPanel.addChartMouseListener(this);
	}

    public void chartMouseClicked(ChartMouseEvent event) {
		ChartEntity entity = event.getEntity();

		if(entity == null)
			return;

		// The entity's toString text is split on ":" and then on "," and "="; values are not
		// trimmed. For text such as "CategoryItemEntity: rowKey=A, columnKey=B: d, ...", the
		// series value is "A", the category value is "B", and the last branch takes " d" as
		// description.
		String[] entityArray = entity.toString().split(":");
		String[] entityDetailsArray;
		String[] entitySeriesArray;
		String[] entityCategoryArray;

		if(entityArray[0].equals("CategoryItemEntity")){
			entityDetailsArray = entityArray[1].split(",");
			entitySeriesArray = entityDetailsArray[0].split("=");
			entityCategoryArray = entityDetailsArray[1].split("=");
		} else {
			// Clicks on anything other than a bar, such as an axis or an empty plot area, are
			// ignored.
			return;
		}

		String title;
		String tag;
		String description;

		// With a single bit and plot type 2, the category is the title and the series is the tag.
		// With a single bit otherwise, the series is the title and the stored bit name is the tag.
		// In all other cases, the series and category become title and tag.
		if(plotType == 2 && singleBit == true){
			title = entityCategoryArray[1];
			tag = entitySeriesArray[1];
			description = bitDescription;
		} else if (singleBit == true){
			title = entitySeriesArray[1];
			tag = bitName;
			description = bitDescription;
		} else {
			title = entitySeriesArray[1];
			tag = entityCategoryArray[1];
			description = entityArray[2].split(",")[0];
		}

		//Bring up the detailed plot

		new DetailPlot(reportName,title,tag,description,beginDate,endDate);
    }

    /**
     * Empty because only clicks are handled; the listener interface requires it.
     */
    public void chartMouseMoved(ChartMouseEvent event) {
    }
}
