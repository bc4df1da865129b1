/*
 * Shows a 1D scan as stacked traces on a jdve Chart, with optional live readouts above the chart
 * and an analysis grid below it. Each (x, y, z) point passed to addDataPoint updates the header
 * labels, then goes to the inner PlotPanel, which appends it to the current data set. PlotPanel
 * starts a new trace whenever z changes. Each new trace gets its own renderer, data set, colour
 * and marker. Each trace is shifted by its index times traceDelta: upward for a positive signal,
 * downward for a negative one. The y-axis is widened by 33% to leave room for these offsets. The
 * header labels and analysis widgets exist only when displayDataText is true, and PlotPanel
 * creates them during construction.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class ScanPlotPanel1D extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Formats the timestamp shown in the header; it is used once, when the panel is built.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat( "EEE d-MMM-yyyy HH:mm:ss"); 
	
	// configuration parameters
	String xDevice;
	/**
	 * The constructor orders these so that xMin <= xMax.
	 */
	double xMin, xMax;
	String intensityDevice;
	double intensityMin, intensityMax;
	/**
	 * Fixed y-axis range derived in the constructor; the extra third of the intensity span holds
	 * the trace offsets.
	 */
	double intensityPlotMin, intensityPlotMax;
	boolean negativeIntensitySignal;
	int numPts;
	boolean showPoints;
	boolean connectPoints;
	boolean grid;
	int nTraces;
	String traceDevice;
	double initialTraceDeviceValue;
	/**
	 * Trace-device value of the current trace; it starts at initialTraceDeviceValue, so points
	 * with that z continue the first trace that createChart makes.
	 */
	double traceDeviceValueSave;
	/**
	 * Vertical spacing between successive traces.
	 */
	double traceDelta;
	boolean displayDataText;
	
	DoScan doScan = null;

	int maxAnalysisCol = 5;
	int maxAnalysisRow = 4;
	/**
	 * Sizes both arrays below and the analysis grid; it is computed at field initialisation from
	 * the column and row counts.
	 */
	int maxAnalysisData = maxAnalysisCol * maxAnalysisRow;
	JPanel displayAnalysisPanel;
	JPanel[] analysisDataPanel = new JPanel[maxAnalysisData];
	JLabel[] analysisDataData = new JLabel[maxAnalysisData];
	
	JLabel titleLabel;
	
	PlotPanel plotPanel;

	
	// status parameters
	boolean xDeviceChanged = false;
	boolean intensityDeviceChanged = false;

	
	/**
	 * Defaults only; the constructor always overwrites both.
	 */
	int plotMarkerSize = 3;
	int plotLineWidth = 1;
	
	/**
	 * Counts traces created so far; after each newScan it equals the current trace's index plus
	 * one.
	 */
	int datasetNum = 0;
	NumberFormat nf = new DecimalFormat("#0.###");

	/**
	 * These stay null unless displayDataText is true, which is why every use checks them.
	 */
	JLabelFixedSize xDeviceDataData = null;
	JLabelFixedSize intensityDeviceDataData = null;
	JLabelFixedSize traceDeviceDataData = null;
	JLabel intensitySaturationMessage = null;
	
	JPanel xDeviceDataPanel = null;
	JPanel traceDeviceDataPanel = null;
	JPanel intensityDeviceDataPanel = null;

	Color darkGreen = PXIESlitScanner.darkGreen;
	
	int preferredHeight;
	int preferredWidth;

    /**
     * Trace colours, taken in turn and wrapping back to black after the last entry.
     */
    Color[] plotColors = { 
    		Color.black, 
    		Color.red, 
    		Color.green,
    		Color.blue,
    		new Color(0,255,255),
    		new Color(165,42,42),
    		new Color(0,100,0),
    		new Color(255,140,0),
    		new Color(148,0,211),
    		new Color(92,64,51),
    		new Color(255,105,180),
    		new Color(255,185,15),
    		new Color(199,21,133),
    		new Color(244,164,96),
    };
    
    int plotColorIndex  = 0;
    // marker type ids passed to MarkerFactory.getMarker, cycled per trace
    int[] markerIntArray = { 2, 6, 3, 5, 1, 4 };
    int markerIndex = 0;
		
	int nLevel = 255;
	double exp = 1.0;
	
	
	public ScanPlotPanel1D(String xDeviceName, double xMin, double xMax, String intensityDeviceName, double intensityMin,
			double intensityMax, 
			boolean negativeIntensitySignal, int numPts, 
			boolean showPoints, boolean connectPoints, 
			int plotMarkerSize, int plotLineWidth, boolean grid,
			int nTraces, 
			String traceDevice, double initialTraceDeviceValue, boolean displayDataText, DoScan doScan) {


		xDevice=new String(xDeviceName);
		// A reversed range is swapped, e.g. (5, -5) becomes xMin -5, xMax 5.
		if (xMax >= xMin) {
			this.xMin = xMin;
			this.xMax = xMax;
		} else {
			this.xMin = xMax;
			this.xMax = xMin;
		}
		intensityDevice=new String(intensityDeviceName);
		this.intensityMin = intensityMin;
		this.intensityMax = intensityMax;
		this.negativeIntensitySignal = negativeIntensitySignal;
		this.numPts = numPts;
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.plotMarkerSize = plotMarkerSize;
		this.plotLineWidth = plotLineWidth;
		this.grid = grid;
		this.nTraces = nTraces;
		this.traceDevice = traceDevice;
		this.initialTraceDeviceValue = initialTraceDeviceValue;
		this.displayDataText = displayDataText;
		
		this.doScan = doScan;
		
		traceDeviceValueSave = initialTraceDeviceValue;
		// Example with intensityMin 0 and intensityMax 10: a positive signal plots 0 to 13.3, a
		// negative one plots -3.3 to 10, so the headroom lies on the side the offsets move toward.
		intensityPlotMin = intensityMin;
		intensityPlotMax = intensityMin + 1.33*(intensityMax - intensityMin);
		if (negativeIntensitySignal) {
			intensityPlotMin = intensityMax - 1.33*(intensityMax - intensityMin);
			intensityPlotMax = intensityMax;
		}
		// With span 10 and nTraces 5, each trace is 0.66 above the previous one, so five traces
		// use 3.3, matching the headroom; because this is double division, nTraces of 0 gives an
		// infinite or NaN spacing rather than an exception.
		traceDelta = (intensityMax - intensityMin)*0.33/nTraces;
		
		
		preferredHeight = 700;
		preferredWidth = 800;
		
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		
		setLayout(new BorderLayout());
		// PlotPanel reads the configuration fields and assigns the header label fields, so it must
		// be built after all fields above are set.
		plotPanel = new PlotPanel();
		add(plotPanel, BorderLayout.CENTER);
				
		setVisible(true);

	}
	
	/**
	 * Text readouts update only while their panels are visible, so after plotComplete hides them
	 * only the chart keeps changing.
	 */
	public void addDataPoint(double x, double y, double z) {
		
		if (displayDataText) {
			if (xDeviceDataData != null && xDeviceDataPanel != null) {
				if (xDeviceDataPanel.isVisible()) {
					xDeviceDataData.setText(nf.format(x));
				}
			}
			
			if (intensityDeviceDataData != null && intensityDeviceDataPanel != null) {
				if (intensityDeviceDataPanel.isVisible()) {
					intensityDeviceDataData.setText(nf.format(y));
				}
				if (doScan != null) {
					Color cc = darkGreen;
					// For a negative signal, saturation means falling below the threshold rather
					// than rising above it.
					if (doScan.getNegativeIntensitySignal()) {
						if (y < doScan.getIntensitySaturation()) cc = Color.red;						
					} else {
						if (y > doScan.getIntensitySaturation()) cc = Color.red;
					}
					// The colour is reset on every point, so the value turns green again once it
					// is back inside the limit.
					intensityDeviceDataData.setForeground(cc);
					
				}
			}
			if (traceDeviceDataData != null && traceDeviceDataPanel != null) {
				if (traceDeviceDataPanel.isVisible()) {
					traceDeviceDataData.setText(nf.format(z));
				}
			}
			if (doScan != null && intensitySaturationMessage != null) {
				int nSat = doScan.getIntensitySaturationCount();
				// The message is only shown or updated here and never hidden, so it keeps the last
				// nonzero count.
				if ( nSat > 0) {
					intensitySaturationMessage.setText("Intensity Saturated " + nSat + " Points");
					intensitySaturationMessage.setVisible(true);
				}
			}
		}
		

		plotPanel.addDataPoint(x, y, z);
		
		
		
	}
	
	/**
	 * Hides the live readouts only when DoScan reports the scan completed; otherwise nothing
	 * changes.
	 */
	public void plotComplete() {
		if (doScan != null) {
			if (doScan.getCompleted()) {

				if (xDeviceDataPanel != null) xDeviceDataPanel.setVisible(false);
				if (traceDeviceDataPanel != null) traceDeviceDataPanel.setVisible(false);
				if (intensityDeviceDataPanel != null) intensityDeviceDataPanel.setVisible(false);
			}
		}
	}

	public void plotInComplete() {

	}

	public void displayAnalysis() {

		// The analysis panel and its label arrays exist only in this mode, so returning first
		// avoids touching nulls.
		if (!displayDataText) return;

		// Every slot is cleared and the panel hidden before any early return, so stale results
		// vanish even when no analysis is available.
		displayAnalysisPanel.setVisible(false);
		for (int j = 0; j < maxAnalysisData; ++j) {
			analysisDataPanel[j].setVisible(false);
			analysisDataData[j].setText("");
		}

		if (doScan == null) return;
		
		AnalyzeData analyzeData = doScan.getAnalyzeData();
		if (analyzeData == null) return;

		ArrayList<AnalysisDataItem> aa = analyzeData.calculatedData;
		int len = aa.size();
		if (len <= 0) return;
		
		int len2 = len;
		// At most maxAnalysisData items are shown; with 25 results, the last 5 are dropped.
		if (len2 > maxAnalysisData) len2 = maxAnalysisData;
		
		
		for (int j = 0; j < len2; ++j){
			AnalysisDataItem adi = aa.get(j);
			analysisDataPanel[j].setVisible(true);
			if (adi.value instanceof Double) {
				// Double values use nf, e.g. 1.23456 shows as 1.235; other types use toString.
				analysisDataData[j].setText(adi.label + "&nbsp;&nbsp;" + nf.format(((Double)adi.value).doubleValue()));
			} else {
				analysisDataData[j].setText(adi.label + "&nbsp;&nbsp;" + adi.value.toString());
			}
		}
		displayAnalysisPanel.setVisible(true);
	}	
		
	/**
	 * Builds the header, chart and analysis area once in its constructor, then owns the live chart
	 * data set that addDataPoint appends to.
	 */
	class PlotPanel extends JPanel {

		private static final long serialVersionUID = 1L;
		JPanel chartPanel;
		Chart chart;
		DefaultDataSet dataSet;
		

		public PlotPanel() {
			initComponents();
		}
		private void initComponents()
		{
			setLayout(new BorderLayout());

			JPanel headerPanel = new JPanel();
			GridBagLayout headerPanelLayout = new GridBagLayout();
			headerPanel.setLayout(headerPanelLayout);
			GridBagConstraints headerPanelConstraints = new GridBagConstraints();
			
			add(headerPanel, BorderLayout.NORTH);
			
			
			final JPanel titlePanel = new JPanel();
			titlePanel.setLayout(new BorderLayout());
			titleLabel = new JLabel(intensityDevice + " vs " + xDevice);
			Font titleFont = titleLabel.getFont();
			// The title is six points larger than the default label font.
			Font newFont = titleFont.deriveFont((float)titleFont.getSize() + 6);
			titleLabel.setFont(newFont);
			titlePanel.add(titleLabel, BorderLayout.CENTER);
			
			// Header grid: the title spans row 0, the timestamp sits at column 3 of row 1, and the
			// readouts fill columns 0 to 2 of row 2 with the saturation message at column 3.
			headerPanelConstraints.gridx = 0;
			headerPanelConstraints.gridy = 0;
			headerPanelConstraints.gridwidth = 4; 	
			headerPanelConstraints.anchor = GridBagConstraints.CENTER;

			headerPanelLayout.setConstraints(titlePanel, headerPanelConstraints);
			
			headerPanel.add(titlePanel);

		
			
			// The timestamp is taken once at construction and is not refreshed for later scans.
			final JLabel dateTimeLabel = new JLabel(sdf.format(new Date()));
			headerPanelConstraints.gridx = 3;
			headerPanelConstraints.gridy = 1;
			headerPanelConstraints.gridwidth = 1; 	// num columns in grid
			headerPanelConstraints.anchor = GridBagConstraints.EAST;
			headerPanelLayout.setConstraints(dateTimeLabel, headerPanelConstraints);
			headerPanel.add(dateTimeLabel);
			
				

			if (displayDataText) {
				
				xDeviceDataPanel = new JPanel();
				
				JLabel chartLabel = new JLabel();
				chartLabel.setText(xDevice + ": ");
			    chartLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			    
			    xDeviceDataData = new JLabelFixedSize(8);
			    xDeviceDataData.setText("");
			    xDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
				xDeviceDataData.setForeground(darkGreen);
			    chartLabel.setLabelFor(xDeviceDataData);  
			    
			    xDeviceDataPanel.add(chartLabel);
			    xDeviceDataPanel.add(xDeviceDataData);
			
				headerPanelConstraints.gridx = 0;
				headerPanelConstraints.gridy = 2;
				headerPanelConstraints.gridwidth = 1; 	// num columns in grid
				headerPanelConstraints.anchor = GridBagConstraints.WEST;
			    headerPanelLayout.setConstraints(xDeviceDataPanel, headerPanelConstraints);
				headerPanel.add(xDeviceDataPanel);
				
				intensityDeviceDataPanel = new JPanel();

				chartLabel = new JLabel();
				chartLabel.setText(intensityDevice + ": ");
			    chartLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			    
			    intensityDeviceDataData = new JLabelFixedSize(8);
			    intensityDeviceDataData.setText("");
			    intensityDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
			    intensityDeviceDataData.setForeground(darkGreen);
			    chartLabel.setLabelFor(intensityDeviceDataData);  
			    
			    intensityDeviceDataPanel.add(chartLabel);
			    intensityDeviceDataPanel.add(intensityDeviceDataData);
			
				headerPanelConstraints.gridx = 1;
				headerPanelConstraints.gridy = 2;
				headerPanelConstraints.gridwidth = 1; 	// num columns in grid
				headerPanelLayout.setConstraints(intensityDeviceDataPanel, headerPanelConstraints);
				headerPanel.add(intensityDeviceDataPanel);
				

				traceDeviceDataPanel = new JPanel();

				chartLabel = new JLabel();
				chartLabel.setText(traceDevice + ": ");
			    chartLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			    
			    traceDeviceDataData = new JLabelFixedSize(8);
			    traceDeviceDataData.setText("");
			    traceDeviceDataData.setHorizontalAlignment(SwingConstants.LEFT);
			    traceDeviceDataData.setForeground(darkGreen);
			    chartLabel.setLabelFor(traceDeviceDataData);  
			    
			    traceDeviceDataPanel.add(chartLabel);
			    traceDeviceDataPanel.add(traceDeviceDataData);
			
				headerPanelConstraints.gridx = 2;
				headerPanelConstraints.gridy = 2;
				headerPanelConstraints.gridwidth = 1; 	// num columns in grid
				headerPanelLayout.setConstraints(traceDeviceDataPanel, headerPanelConstraints);
				headerPanel.add(traceDeviceDataPanel);
				
				intensitySaturationMessage =  new JLabel("");
				intensitySaturationMessage.setForeground(Color.red);
				intensitySaturationMessage.setVisible(false);
				headerPanelConstraints.gridx = 3;
				headerPanelConstraints.gridy = 2;
				headerPanelConstraints.gridwidth = 1; 	
				headerPanelLayout.setConstraints(intensitySaturationMessage, headerPanelConstraints);
				headerPanel.add(intensitySaturationMessage);
			}
			
			chartPanel = new JPanel(new GridBagLayout());
			chartPanel.setBackground(Color.WHITE);
			
			add(chartPanel, BorderLayout.CENTER);

			GridBagConstraints chartPanelConstraints = new GridBagConstraints();
			chartPanelConstraints.fill = GridBagConstraints.BOTH;
			chartPanelConstraints.anchor = GridBagConstraints.CENTER;
			chartPanelConstraints.weightx = 1.0;
			chartPanelConstraints.gridwidth = 2; 	// num columns in grid
			chartPanelConstraints.gridx = 0;
			chartPanelConstraints.weighty = 100.0;
			chartPanelConstraints.gridy = 0;
	        // chart is null until createChart runs, so the call must come before the add.
	        createChart();
			chartPanel.add(chart, chartPanelConstraints);
			
			
			if (displayDataText) {
				
				displayAnalysisPanel = new JPanel();
				displayAnalysisPanel.setBorder(
						BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), 
								"Analsyis", TitledBorder.CENTER, TitledBorder.TOP));
				
				GridBagLayout analysisPanelLayout = new GridBagLayout();
				displayAnalysisPanel.setLayout(analysisPanelLayout);
				GridBagConstraints analysisPanelConstraints = new GridBagConstraints();
				displayAnalysisPanel.setVisible(false);
				add(displayAnalysisPanel, BorderLayout.SOUTH);
				
				analysisPanelConstraints.anchor = GridBagConstraints.WEST;
				analysisPanelConstraints.insets = new Insets(1,10,1,10);
				
				int icol = 0;
				int irow = 0;
				
				
				// Slots are placed row by row, five per row; for example, j = 7 lands at column 2,
				// row 1.
				for (int j = 0; j < maxAnalysisData; ++j) {
				    analysisDataPanel[j] = new JPanel();
				    analysisDataPanel[j].setVisible(false);
				    analysisDataData[j] = new JLabel();
				    analysisDataData[j].setText("");
				    analysisDataPanel[j].add(analysisDataData[j]);
				    
					analysisPanelConstraints.gridx = icol;
					analysisPanelConstraints.gridy = irow;
					analysisPanelConstraints.gridwidth = 1; 	
					
				    analysisPanelLayout.setConstraints(analysisDataPanel[j], analysisPanelConstraints);
					displayAnalysisPanel.add(analysisDataPanel[j]);

					icol++;
					if (icol >= maxAnalysisCol) {
						icol = 0;
						irow++;
					}
				}
			}
		 
		}
		
		/**
		 * Calling newScan at the end ensures that a data set exists before the first addDataPoint.
		 */
		private void createChart()
	    {
			chart = new Chart();
	        chart.setBackground(Color.WHITE);
	        initialSetup();
	        chart.getXScale().setTitle(xDevice);
	        String signSymbol = "+";
	        if (negativeIntensitySignal) signSymbol = "-";
	        chart.getYScale().setTitle(intensityDevice + signSymbol + traceDevice + " offset");
	        // A trace device name shorter than three characters leaves the offset wording out of
	        // the axis title.
	        if (traceDevice.length() < 3) chart.getYScale().setTitle(intensityDevice);
	        newScan();
	        
		}
		
	    /**
	     * Both axes use fixed ranges with auto-range off, so added offset traces do not rescale
	     * the plot.
	     */
	    public void initialSetup()
	    {
	    	DataPickerInteractor interactor = new DataPickerInteractor();
			chart.addInteractor(interactor);        
	        
	    	ZoomInteractor interactor1 = new ZoomInteractor();
	    	interactor1.setAnimationStep(0);
	        chart.addInteractor(interactor1);        
	        chart.setDoubleBuffered(false);
	        chart.setAutoAntiAliasing(false);
	        chart.setAntiAliasingText(false);
	        chart.setAntiAliasing(false);
	        chart.setXScaleVisible(true);
	        chart.setYScaleVisible(true);
	        chart.setXGridVisible(grid);
	        chart.setYGridVisible(grid);
			 
	        chart.getXAxis().setAutoRange(false);
	        chart.getXAxis().setRange(xMin, xMax);
	        chart.getYAxis().setRange(intensityPlotMin, intensityPlotMax);
	        chart.getYAxis().setAutoRange(false); 
	    }		

		
		/**
		 * Adds a renderer with its own data source and data set, leaving earlier traces on the
		 * chart, then advances the trace count, colour and marker cyclically.
		 */
		public void newScan() {
	    	
	    	ScatterChartRenderer renderer = null;
	    	if (connectPoints) {
	    		renderer = new PolylineChartRenderer();
	    		Style sty1 = new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white);;
	    		renderer.setStyle(0, sty1);
	    		// In polyline mode, markers appear only when showPoints is set; scatter mode
	    		// always draws them.
	    		if (showPoints) {
	    			renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
	    			renderer.setMarkerSize(plotMarkerSize);
	    		}
	    	} else {
	    		renderer = new ScatterChartRenderer();
	    		Style sty1 = new Style(plotColors[plotColorIndex], Color.white);
	    		renderer.setStyle(0, sty1);
	            renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
	            renderer.setMarkerSize(plotMarkerSize);
	    	}
	    	DefaultDataSource dataSource = new DefaultDataSource();
	    	renderer.setDataSource(dataSource);
	    	
	    	String dataSetName = xDevice + "," + intensityDevice + "+" + datasetNum + "*" + traceDelta;
	    	dataSet = new DefaultDataSet(dataSetName, numPts, true);
			dataSource.addDataSet(dataSet);
			chart.addRenderer(renderer);
			datasetNum++;
			plotColorIndex++;
			if (plotColorIndex >= plotColors.length) plotColorIndex = 0;
			markerIndex++;
			if (markerIndex >= markerIntArray.length) markerIndex = 0;
	    	
		}
		
		public void addDataPoint(double x, double y, double z) {
			
			// a new trace device value starts a new, offset trace
			if (z != traceDeviceValueSave) {
				newScan();
				traceDeviceValueSave = z;
			}
			
			double factor = 1;
			if (negativeIntensitySignal) {
				factor = -1;
			} 
			// Example: third trace (datasetNum 3), traceDelta 0.66, y 2 plots at 3.32; with a
			// negative signal, it plots at 0.68.
			double yOut = y + factor *(datasetNum - 1)*traceDelta;
			dataSet.add(x, yOut);
			
		}
		
		
	}
}
