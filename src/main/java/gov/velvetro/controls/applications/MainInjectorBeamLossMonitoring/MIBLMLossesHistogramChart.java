/*
 * Builds a bar-chart histogram of loss amounts, with a fixed Rad range on the x axis and a count
 * of losses per bin on the y axis. Losses go straight to a MIBLMLossesHistogramChartBinDataSet,
 * which does the binning and feeds bin positions and counts to the single bar renderer. The
 * constructor also wires tooltip and zoom interactors, a dashed indicator, hidden annotations and
 * axis styling. clear empties every data set attached to the chart's renderers.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.Chart;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.graphic.ChartAnnotation;
import cern.jdve.graphic.DataIndicator;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.BarChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.UIManager;

class MIBLMLossesHistogramChart extends Chart {
	/////////////////////////////////////////////////////////////////////////////////////////////
	//// VARIABLES
	/////////////////////////////////////////////////////////////////////////////////////////////
	private static final long	serialVersionUID = 1L;
	/**
	 * Sole data set of the chart: it takes raw losses and exposes binned counts to the bar
	 * renderer.
	 */
	private MIBLMLossesHistogramChartBinDataSet				dataSet;
	/**
	 * Value labels for the event and the date. Both start hidden, and unlike their caption
	 * annotations they are kept in fields.
	 */
	private ChartAnnotation 						chartEventAnnotation, chartDateAnnotation ;
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//// CONSTRUCTORS 
	/////////////////////////////////////////////////////////////////////////////////////////////
	public MIBLMLossesHistogramChart(Double xMin, Double xMax, Double binSize, Long maxTime,
									 Boolean logarithmic) {
		//Data
		dataSet = new MIBLMLossesHistogramChartBinDataSet("", binSize, maxTime);
		BarChartRenderer histogramChartRenderer = new BarChartRenderer();
			histogramChartRenderer.setDataSet(dataSet);
			// Style index 0 applies to the first, and here only, data set: a darker and a lighter
			// shade of the same blue.
			histogramChartRenderer.setStyle(0, new Style(new Color(0, 134, 198).darker(),
					new Color(0, 134, 198)));
		this.addRenderer(histogramChartRenderer);
		
		//Tooltip for data
		DataPickerInteractor tooltipInteractor = new DataPickerInteractor();
			tooltipInteractor.setDisplayDataSetName(false);
			// Alpha 100 of 255 gives a semi-transparent white tooltip background, so bars stay
			// visible behind it.
			tooltipInteractor.getPointCoordPane().getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
																							 Color.WHITE.getGreen(),
																							 Color.white.getBlue(),
																							 100));
		this.addInteractor(tooltipInteractor);	

		//Zoom
		ZoomInteractor zoomInteractor = new ZoomInteractor();
			// Step 0 applies zooms at once, and out-of-range zoom is refused so the view never
			// leaves the axis ranges set below. The left button zooms in, the middle button zooms
			// out and the right button returns to the origin.
			zoomInteractor.setAnimationStep(0);
			zoomInteractor.setOutOfRangeZoomAllowed(false);
			zoomInteractor.setZoomInMouseButton(MouseEvent.BUTTON1);
			zoomInteractor.setZoomOutMouseButton(MouseEvent.BUTTON2);
			zoomInteractor.setZoomOriginMouseButton(MouseEvent.BUTTON3);
			zoomInteractor.setZoomOriginMouseMask(MouseEvent.BUTTON3_DOWN_MASK);
		this.addInteractor(zoomInteractor);	
		
		// X indicator
		DataIndicator xIndicator = new DataIndicator(1,
				0.75, "");
		xIndicator.setTextLocation(0.0);
		// Dashed gray stroke with 5 px drawn and 5 px gap, starting 5 px into the pattern.
		xIndicator.setStyle(new Style(new BasicStroke(1.0F,
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F,
				new float[] { 5.0F, 5.0F }, 5.0F), Color.GRAY, Color.GRAY));
		this.addDecoration(xIndicator);
		
		//Chart Annotation "Event"
		ChartAnnotation chartAnnotation = new ChartAnnotation("Event",10, 5, false);
			chartAnnotation.getLabelRenderer().setForeground(Color.DARK_GRAY);
			chartAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
																               Color.WHITE.getGreen(),
																               Color.white.getBlue(),
																               0));
		chartAnnotation.setVisible(false);
		this.addDecoration(chartAnnotation);
		
		//Chart Annotation for the actual Event
		chartEventAnnotation = new ChartAnnotation("", 10+getFontMetrics(getFont()).stringWidth("Event")+5, 6, false);
		chartEventAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
								  															 Color.WHITE.getGreen(),
								  															 Color.white.getBlue(),
								  															 0));

		Font font = new Font("Arial", Font.PLAIN, 12);
		chartEventAnnotation.getLabelRenderer().setFont(font);
		chartEventAnnotation.setVisible(false);
		this.addDecoration(chartEventAnnotation);
		
		//Chart Annotation "Date"
		ChartAnnotation chartAnnotationDate = new ChartAnnotation("Date",120, 5, false);
			chartAnnotationDate.getLabelRenderer().setForeground(Color.DARK_GRAY);
			chartAnnotationDate.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
					Color.WHITE.getGreen(),
					Color.white.getBlue(),
					0));
		chartAnnotationDate.setVisible(false);
		this.addDecoration(chartAnnotationDate);
		
		//Chart Annotation for the actual "Date"
		chartDateAnnotation = new ChartAnnotation("", 120+getFontMetrics(getFont()).stringWidth("Date")+5, 6, false);
		chartDateAnnotation.getLabelRenderer().setBackground(new Color(Color.WHITE.getRed(),
				Color.WHITE.getGreen(),
				Color.white.getBlue(),
				0));
		chartDateAnnotation.getLabelRenderer().setFont(font);
		chartDateAnnotation.setVisible(false);
		this.addDecoration(chartDateAnnotation);

		// Insets run top, left, bottom, right, and the wider left and bottom margins leave room
		// for the axis labels and titles.
		this.getArea().setMargins(new Insets(10, 60, 50, 15));
		
		//Y axis: Frequency
		getYScale().setTitle("Frequency");
		getYScale().getLabelRenderer().setTextAlignment(2);
		getYGrid().setVisible(false);
		
		// A lower bound of 1 keeps the y range positive, which the base-10 logarithmic scale set
		// at the end needs. Auto max lets the top grow with the tallest bin.
		getYAxis().setRange(1, 100);
		getYAxis().setAutoMax(true);
		getYAxis().setVisibleRange(getYAxis().getRange());
		getYAxis().setAutoVisibleRange(true);
		
		//X axis: Rad
		getXAxis().setRange(xMin, xMax);
		// Auto max is off on x, so the window stays at xMin..xMax whatever bins arrive.
		getXAxis().setAutoMax(false);
		getXAxis().setVisibleRange(getXAxis().getRange());
	    getXAxis().setAutoVisibleRange(false);	
		getXScale().setTitle("Rad");
		
		//Chart
	    //Buffering
		this.setDoubleBuffered(true);		
		//use anti aliasing for text drawing
		this.setAntiAliasingText(true);

		//Color management
		getArea().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		getXScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		getXScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		font = new Font("Arial", Font.BOLD, 12);
		getXScale().getLabelRenderer().setFont(font);
		getYScale().getTitleRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		getYScale().getLabelRenderer().setForeground(UIManager.getDefaults().getColor("Label.foreground"));
		font = new Font("Arial", Font.BOLD, 12);
		getYScale().getLabelRenderer().setFont(font);
		
		//Logarithmic
		if (logarithmic)
			this.getYScale().setLogarithmic(10);
					
	}
	
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//// DATA MANAGEMENT
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void addLoss(Date lossTime, Double lossAmount) {
		dataSet.add(lossTime, lossAmount);
	}
	
	/**
	 * Replaces all points. Adjusting mode holds back change events during the clear and reload,
	 * and one event covering indexes 0 to count-1 then updates the chart once. Only as many pairs
	 * as the shorter array holds are loaded: 3 times and 2 amounts give 2 points.
	 */
	public void setLosses(Date[] lossTime, Double[] lossAmount) {
		dataSet.setAdjusting(true);
		dataSet.clear();
		for (int i = 0; i < lossTime.length && i < lossAmount.length; i++)
			dataSet.add(lossTime[i].getTime(), lossAmount[i]);
		dataSet.setAdjusting(false);
		dataSet.fireDataChanged(0, dataSet.getDataCount() - 1);
	}

	
	/**
	 * Clears each data set on every renderer. Each one must be a
	 * MIBLMLossesHistogramChartBinDataSet, or the cast throws ClassCastException. This empties the
	 * stored losses and bins as well as the plotted points.
	 */
	public void clear() {
        ChartRenderer[] renderers =  this.getRenderers();
        for (ChartRenderer r : renderers) {
            DataSet[] ds = r.getDataSource().getDataSets();
            for (DataSet d : ds) {
                ((MIBLMLossesHistogramChartBinDataSet)d).clear();
            }
        }
    }


}
