/*
 * Opens a window that plots the numerical derivative of a scraper scan's measured current against
 * position, with derivative curves of the selected fits drawn over it. The constructor stores the
 * display options and hands the data to the inner PlotPanel. PlotPanel builds a header with the
 * title, the current time, the file name and the file date, then builds the chart. createChart
 * sets up the axes and calls createDerivativeDataSet. That method adds one renderer for the
 * central-difference derivative of the data and one polyline for each checked fit, sampled at 201
 * points. Fits and checkboxes are paired by list index.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class DerivativePlotFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by the current-time label and the file-date label.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss"); 
	boolean showPoints;
	boolean connectPoints;
	boolean grid;
	JLabel titleLabel;
	PlotPanel plotPanel;
	int preferredHeight;
	int preferredWidth;
	/**
	 * These defaults are overwritten by the constructor's markerSize and lineWidth.
	 */
	int plotMarkerSize = 3;
	int plotLineWidth = 1;
	DecimalFormat nf = new DecimalFormat("#0.####");
	/**
	 * The measured data set takes its color from plotColorIndex, which advances after each data
	 * set and wraps to zero.
	 */
	Color[] plotColors = {Color.black, new Color(0xff, 0x8c, 0x00), new Color(0x0, 0xff, 0xff), new Color(0xa5, 0x2a, 0x2a), new Color(0x94, 0, 0xd3),
			 new Color(0x5c, 0x40, 0x33), new Color(0xff,  0x69,  0xb4), new Color(0xff,  0xb9,  0x0f), new Color(0xc7,  0x15,  0x85), new Color(0xf4, 0xa4, 0x60), Color.green};
	int plotColorIndex = 0;
	/**
	 * Fit j is drawn in fitColors[j % 3], so fits 0, 1, 2 and 3 get red, blue, dark green and red
	 * again.
	 */
	Color fitColors[] = {Color.red, Color.blue, new Color(0x0, 0x64, 0x0)};
	/**
	 * Marker codes passed to MarkerFactory.getMarker, cycled by markerIndex in the same way as the
	 * plot colors.
	 */
	int markerIntArray[] = {2, 6, 3, 5, 1, 4};
	int markerIndex = 0;
	
	/**
	 * scraperFits and fitCBList are read by matching index, so fitCBList needs at least as many
	 * entries as scraperFits.
	 */
	public DerivativePlotFrame(String device, double xMin, double xMax, boolean xAutoScale, double[] prescraperX, double[] prescraperY_CH1,
			boolean showPoints, boolean connectPoints, int markerSize, int lineWidth, boolean grid, ArrayList<BeamSizeFit> scraperFits, 
			ArrayList<JCheckBox> fitCBList, String fileLocationString, Date fileDate) {
		
		// These must be set before PlotPanel is built, because the chart setup reads grid,
		// connectPoints, showPoints and the marker and line sizes during construction.
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.plotMarkerSize = markerSize;
		this.plotLineWidth = lineWidth;
		this.grid = grid;
		
		// set up the main frame
		preferredHeight = 700;
		preferredWidth = 1100;
		Dimension dimension = new Dimension(preferredWidth, preferredHeight);
		// pack() below sizes the frame from this preferred 1100 by 700 size.
		this.setPreferredSize(dimension);
		
		plotPanel = new PlotPanel(device, xMin, xMax, xAutoScale, prescraperX, prescraperY_CH1, scraperFits, fitCBList, fileLocationString, fileDate);
		this.getContentPane().add(plotPanel);
		
		this.setTitle("PIP2IT Scraper Scan Fit Derivative Plot");
		// Closing the window disposes only this frame, not the application.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.pack();
		this.setVisible(true);
	 
	}
	/**
	 * Places the header in NORTH, laid out with a GridBagLayout, and the chart in CENTER, so the
	 * chart takes the remaining space.
	 */
	class PlotPanel extends JPanel {
		
		private static final long serialVersionUID = 1L;
		JPanel chartPanel;;
		Chart chart;
		
		/**
		 * 200 intervals give 201 fit sample points; fitDerivDelta is the step passed to each fit's
		 * calulateDerivative, in x units.
		 */
		int numDivFitPlot = 200;
		double fitDerivDelta = 0.01;
		double xMin;
		double xMax;
		boolean xAutoScale;
	
		public PlotPanel(String device, double xMin, double xMax, boolean xAutoScale, double[] prescraperX, double[] prescraperY_CH1, 
				ArrayList<BeamSizeFit> scraperFits, ArrayList<JCheckBox> fitCBList, String fileLocationString, Date fileDate) {
			
			this.xMin = xMin;
			this.xMax = xMax;
			this.xAutoScale = xAutoScale;
			this.setLayout(new BorderLayout());

			JPanel jp1 = new JPanel();
	        GridBagLayout gb = new GridBagLayout();
	        jp1.setLayout(gb);
	        GridBagConstraints gc = new GridBagConstraints();
	        this.add(jp1, BorderLayout.NORTH);
	        
	        JPanel titlePanel = new JPanel();
	        titlePanel.setLayout(new BorderLayout());
	    	
	        titleLabel = new JLabel("PIP2IT Scraper " + device + " Fit Derivative Plot");
	        Font oldFont = titleLabel.getFont();
	        // The title font is 6 points larger than the default label font.
	        Font newFont = oldFont.deriveFont(oldFont.getSize() + 6f);
	        titleLabel.setFont(newFont);
	        titlePanel.add(titleLabel, BorderLayout.CENTER);
	        
	        gc.gridx = 0;
	        gc.gridy = 0;
	        gc.gridwidth = 1;
	        gc.anchor = GridBagConstraints.CENTER;
	        gc.anchor = GridBagConstraints.CENTER;
	        gb.setConstraints(titlePanel, gc);
	        jp1.add(titlePanel);
			
	        // Shows the time the window was built, not the time of the data.
	        JLabel timeLabel = new JLabel(simpleDateFormat.format(new Date()));
	        gc.gridx = 0;
	        gc.gridy = 1;
	        gc.gridwidth = 1;
	        gc.anchor = GridBagConstraints.CENTER;
	        gb.setConstraints(timeLabel, gc);
	        jp1.add(timeLabel);

	        // A nested grid places the file path and the file date side by side in one row.
	        JPanel datePanel = new JPanel();
	        gc.gridx = 0;
	        gc.gridy = 2;
	        gc.gridwidth = 1;
	        gc.anchor = GridBagConstraints.CENTER;
	        gb.setConstraints(datePanel, gc);
	        jp1.add(datePanel);
	        GridBagLayout gb2 = new GridBagLayout();
	        datePanel.setLayout(gb2);
	        GridBagConstraints gc2 = new GridBagConstraints();
	        
	        JPanel dPanelL1 = new JPanel();
	        JLabel fileLabel = new JLabel("File: ");
	        JLabel fileName = new JLabel(fileLocationString);
	        dPanelL1.add(fileLabel);
	        dPanelL1.add(fileName);
	        gc2.gridx = 0;
	        gc2.gridy = 0;
	        gc2.gridwidth = 1;
	        gc2.anchor = GridBagConstraints.WEST;
	        // gc2 is reused for the date cell, so these insets apply to both cells.
	        gc2.insets = new Insets(5, 10, 5, 10);
	        gb2.setConstraints(dPanelL1, gc2);
	        datePanel.add(dPanelL1);

	        JPanel dPanelL2 = new JPanel();
	        JLabel fileLabel2 = new JLabel("File Date: ");
	        JLabel fileDate2 = new JLabel(simpleDateFormat.format(fileDate));
	        dPanelL2.add(fileLabel2);
	        dPanelL2.add(fileDate2);
	        gc2.gridx = 1;
	        gc2.gridy = 0;
	        gc2.gridwidth = 1;
	        gc2.anchor = GridBagConstraints.WEST;
	        gb2.setConstraints(dPanelL2, gc2);
	        datePanel.add(dPanelL2);
	      
	        // Chart area below the header
	        chartPanel = new JPanel(new GridBagLayout());
	        this.add(chartPanel, BorderLayout.CENTER);
	        
	        GridBagConstraints gc3 = new GridBagConstraints();
	        // Filling both ways with nonzero weights lets the chart grow when the window is
	        // resized.
	        gc3.fill = GridBagConstraints.BOTH;
	        gc3.anchor = GridBagConstraints.CENTER;
	        gc3.weightx = 1;
	        gc3.gridwidth = 2;
	        gc3.gridx = 0;
	        gc3.weighty = 100;
	        gc3.gridy = 0;
	        
	        // createChart assigns the chart field, so it must run before the chart is added to the
	        // panel.
	        createChart(device, xMin, xMax, xAutoScale, prescraperX, prescraperY_CH1, scraperFits, fitCBList);
	        chartPanel.add(chart, gc3);
 	  
		}
		
		// create first chart
		
		public void createChart(String device, double xMin, double xMax, boolean xAutoScale, double[] prescraperX, double[] prescraperY_CH1, 
				ArrayList<BeamSizeFit> scraperFits, ArrayList<JCheckBox> fitCBList) {
			
			// initialSetup works on the chart field, so it must come after the new Chart is
			// created.
			chart = new Chart();
			initialSetup();
			chart.getXScale().setTitle(device);
			// A fixed range uses the xMin and xMax given by the caller; the y axis always
			// autoranges.
			if (xAutoScale) {
				chart.getXAxis().setAutoRange(true);
			} else {
				chart.getXAxis().setAutoRange(false);
			    chart.getXAxis().setRange(xMin, xMax);
			}
			chart.getYAxis().setAutoRange(true);
			
			// Take in the plot data for first plot
			createDerivativeDataSet(xMin, xMax, xAutoScale, prescraperX, prescraperY_CH1, scraperFits, fitCBList);
			
		}
		
		/**
		 * Adds data-picking and zoom interactors, and shows the grid lines only when the frame's
		 * grid flag is set.
		 */
		public void initialSetup() {
			  DataPickerInteractor pickerInteractor = new DataPickerInteractor();
			  chart.addInteractor(pickerInteractor);
			  ZoomInteractor zoomInteractor = new ZoomInteractor();
			  zoomInteractor.setAnimationStep(0);
			  chart.addInteractor(zoomInteractor);
			  chart.setDoubleBuffered(false);
			  chart.setAutoAntiAliasing(false);
			  chart.setAntiAliasingText(false);
			  chart.setAntiAliasing(false);
			  chart.setXScaleVisible(true);
			  chart.setYScaleVisible(true);
			  chart.setXGridVisible(grid);
			  chart.setYGridVisible(grid);
		  }
		
		
		public void createDerivativeDataSet(double xMin, double xMax, boolean xAutoScale, double[] prescraperX, double[] prescraperY_CH1, 
				ArrayList<BeamSizeFit> scraperFits, ArrayList<JCheckBox> fitCBList) {
			
			ScatterChartRenderer renderer = null;
			// A polyline shows markers only when showPoints is set; the scatter branch always
			// draws markers, whatever showPoints says.
			if (connectPoints) {
				renderer = new PolylineChartRenderer();
		        renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white));
		        if (showPoints) {
			        renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
		    		renderer.setMarkerSize(plotMarkerSize); 	 
		        }
			} else {
		        renderer = new ScatterChartRenderer();
		        renderer.setStyle(0, new Style(plotColors[plotColorIndex], Color.white));
		        renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
		        renderer.setMarkerSize(plotMarkerSize);
		        
			}
 
	        // Central-difference derivative of the measured data
	        double[] dataValuesX = new double[prescraperX.length - 2];
	        // Central difference at each interior sample: for x = 0, 1, 2 and y = 0, 2, 6, the
	        // point at x = 1 is (6 - 0) / (2 - 0) = 3. n samples give n - 2 points, so the arrays
	        // need at least two entries. Equal positions two samples apart divide by zero and give
	        // infinity or NaN.
	        double[] dataValuesY = new double[prescraperX.length - 2];
	        for (int i = 1; i < (prescraperX.length - 1); i++) {
	        	dataValuesX[i-1] = prescraperX[i];
	        	dataValuesY[i-1] = (prescraperY_CH1[i+1] - prescraperY_CH1[i-1]) / (prescraperX[i+1] - prescraperX[i-1]);
	        }
	
	        renderer.setDataSource(new DefaultDataSource());
	        DefaultDataSet ds = new DefaultDataSet("data", dataValuesX, dataValuesY);
	        
	        chart.addRenderer(renderer);
	        renderer.getDataSource().addDataSet(ds);
	        
	        // The y scale, its labels and its title take the color of the measured curve.
	        chart.getYScale().setForegroundColor(plotColors[plotColorIndex]);
	        chart.getYScale().getLabelRenderer().setForeground(plotColors[plotColorIndex]);
	        chart.getYScale().setTitleColor(plotColors[plotColorIndex]);
	        // Both indices advance and wrap, so a later data set would get the next color and
	        // marker.
	        plotColorIndex++;
	        if(plotColorIndex >= plotColors.length) plotColorIndex = 0;
	        markerIndex++;
	        if(markerIndex >= markerIntArray.length) markerIndex = 0;
	        
	        // When autoscaling, the fit sampling range is taken from the full position array, end
	        // points included, and replaces the xMin and xMax passed in.
	        if (xAutoScale) {
	        	xMax = Double.NEGATIVE_INFINITY;
	        	xMin = Double.POSITIVE_INFINITY;
	        	for (int i = 0; i < prescraperX.length; i++) {
	        		if (prescraperX[i] > xMax) {
	        			xMax = prescraperX[i];
	        		}
	        		if (prescraperX[i] < xMin) {
	        			xMin = prescraperX[i];
	        		}
	        	}
	        }
	        
	        BeamSizeFit scraperFit;
	        
	        int fits = scraperFits.size();
	        int fitColorsLength = fitColors.length;
	        int i;
	        double[] fitXData;
	        double[] fitYData;
	        double step;
	        // For xMin 0 and xMax 10 the step is 0.05, giving samples 0, 0.05, ..., 10. The x
	        // values build up by repeated addition, so the last one may drift slightly from xMax.
	        step = (xMax - xMin) / numDivFitPlot;
	        double xValue;
	        // i is reused here as the sample count, 201.
	        i = numDivFitPlot + 1;
	        for (int j = 0; j < fits; j++) {
	        	// Only fits whose checkbox is selected are drawn; unchecked fits add nothing to
	        	// the chart.
	        	if (fitCBList.get(j).isSelected()) {
	        		scraperFit = scraperFits.get(j);
	        		fitXData = new double[i];
	        		fitYData = new double[i];
	        		xValue = xMin;
	        		for (int k = 0; k < i; k++) {
	        			fitXData[k] = xValue;
	        			// Each fit supplies its own derivative at the sample point, using the
	        			// fixed delta.
	        			fitYData[k] = scraperFit.calulateDerivative(fitXData[k], this.fitDerivDelta);
	        			xValue += step;
	        		}
	        		renderer = new PolylineChartRenderer();
	        		// The color depends on the fit's list index, so a fit keeps its color
	        		// whichever other fits are checked.
	        		renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), fitColors[j % fitColorsLength],
	        				Color.white));
	        		renderer.setDataSource(new DefaultDataSource());
	        		// The data set is named by the fit's type description.
	        		String fitName = new String(scraperFits.get(j).getFitTypeDescription());
	        		DefaultDataSet dsfit = new DefaultDataSet(fitName, fitXData, fitYData);
	        		chart.addRenderer(renderer);
	        		renderer.getDataSource().addDataSet(dsfit);
	        	}
	        }
	        	
		}
		
	}

}
