/*
 * Opens a window that plots the slope of the scan data and of the selected beam-size fits against
 * one shared x axis. The constructor stores the display options in fields and then builds the
 * inner PlotPanel, which reads those options through the outer instance, so the assignments must
 * come first. PlotPanel lays out a header holding a title and the current date. It then calls
 * createChart, which sets up interactors and axes and passes to createDerivativeDataSet. That
 * method adds a central-difference curve for the measured points and a sampled derivative curve
 * for each fit whose check box is selected.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DerivativePlotFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	boolean showPoints, connectPoints, grid;
	JLabel titleLabel;
	PlotPanel plotPanel;
	int preferredHeight, preferredWidth, plotMarkerSize = 3, plotLineWidth = 1;
	DecimalFormat nf = new DecimalFormat("#0.####");
	/**
	 * Colors for the measured-data curve. plotColorIndex picks one, moves up by one after each
	 * data set and wraps to 0 after the eleventh entry.
	 */
	Color[] plotColors = new Color[] {  Color.black, new Color(255,140,0), Color.cyan, new Color(165,42,42),  
										new Color(148,0,211), new Color(92,64,51),
										new Color(255,105,180), new Color(255,185,15),  new Color(199,21,133),
										new Color(244,164,96), Color.green };	
	int plotColorIndex = 0;
	/**
	 * Fit curves use fitColors[i % 3], where i is the fit's position in the list, so fits 0 and 3
	 * are both drawn red.
	 */
	Color[] fitColors = new Color[] {  Color.red, Color.blue, new Color(0, 100, 0) };
	
	// marker type codes passed to MarkerFactory.getMarker
	int[] markerIntArray = new int[] { 2, 6, 3, 5, 1, 4 };
	/**
	 * Index into markerIntArray, moved up and wrapped in the same way as plotColorIndex.
	 */
	int markerIndex = 0;

    public DerivativePlotFrame(	String plotTitle, double xMin, double xMax, double[] xValueArray, double[] yValueArray, 
			boolean showPoints, boolean connectPoints, int plotMarkerSize,
			int plotLineWidth, boolean grid, ArrayList<BeamSizeFit>fitArrayList, ArrayList<JCheckBox> fitSelectionCheckBoxArrayList) {
		// PlotPanel reads these fields during its own constructor, so they must be set before it
		// is created below.
		this.showPoints            = showPoints;
		this.connectPoints         = connectPoints;
		this.plotMarkerSize        = plotMarkerSize;
		this.plotLineWidth         = plotLineWidth;
		this.grid                  = grid;

		preferredHeight = 700;
		preferredWidth = 1100;
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		plotPanel = new DerivativePlotFrame.PlotPanel(plotTitle, xMin, xMax, xValueArray, yValueArray, 
													  fitArrayList, fitSelectionCheckBoxArrayList);
		getContentPane().add(plotPanel);
		setTitle("PIP2IT Scraper Scan Fit Derivative Plot");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);	
    }
    
	/**
	 * Holds the header and a single chart; createChart fills the chart field, which the
	 * constructor then adds to chartPanel.
	 */
	@SuppressWarnings("deprecation")
	class PlotPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		JPanel chartPanel;
		Chart chart;
		/**
		 * Number of equal steps across xMin..xMax used to sample each fit's derivative, which
		 * gives numDivFitPlot + 1 sample points.
		 */
		int numDivFitPlot = 200;;
		/**
		 * Step passed to BeamSizeFit.calulateDerivative with each sample x.
		 */
		double fitDerivDelta = 0.01;
		double xMin, xMax;
		
		public PlotPanel( String plotTitle, double xMin, double xMax,  double[] xValueArray, double[] yValueArray,
							ArrayList<BeamSizeFit>fitArrayList, ArrayList<JCheckBox> fitSelectionCheckBoxArrayList ) {
			this.xMin = xMin;
			this.xMax = xMax;
			
			setLayout(new BorderLayout());
			JPanel headerPanel = new JPanel();
			GridBagLayout headerPanelGridBagLayout = new GridBagLayout();
			headerPanel.setLayout(headerPanelGridBagLayout);
			GridBagConstraints headerPanelGridBagConstraints = new GridBagConstraints();
			add(headerPanel, BorderLayout.NORTH);

			JPanel labelPanel = new JPanel();
			labelPanel.setLayout(new BorderLayout());
			titleLabel = new JLabel("PIP2IT Scraper  Fit Derivative Plot");

			Font plotFont = titleLabel.getFont();
			// The title font is the label's default font enlarged by 6 points.
			Font font = plotFont.deriveFont(plotFont.getSize() + 6f);
			titleLabel.setFont(font);
			labelPanel.add(titleLabel, BorderLayout.CENTER);
			headerPanelGridBagConstraints.gridx = 0;
			headerPanelGridBagConstraints.gridy = 0;
			headerPanelGridBagConstraints.gridwidth = 1;
			headerPanelGridBagConstraints.anchor = GridBagConstraints.CENTER;
			headerPanelGridBagConstraints.anchor = GridBagConstraints.CENTER;
			headerPanelGridBagLayout.setConstraints(labelPanel, headerPanelGridBagConstraints);
			headerPanel.add(labelPanel);
			JLabel dateLabel = new JLabel(simpleDateFormat.format(new Date()));
			headerPanelGridBagConstraints.gridx = 0;
			headerPanelGridBagConstraints.gridy = 1;
			headerPanelGridBagConstraints.gridwidth = 1;
			headerPanelGridBagConstraints.anchor = GridBagConstraints.CENTER;
			headerPanelGridBagLayout.setConstraints(dateLabel, headerPanelGridBagConstraints);
			headerPanel.add(dateLabel);

			chartPanel = new JPanel(new GridBagLayout());
			add(chartPanel, BorderLayout.CENTER);
			GridBagConstraints chartPanelConstraints = new GridBagConstraints();
			chartPanelConstraints.fill      = GridBagConstraints.BOTH;
			chartPanelConstraints.anchor    = GridBagConstraints.CENTER;
			chartPanelConstraints.weightx   = 1;
			chartPanelConstraints.gridwidth = 2;
			chartPanelConstraints.gridx     = 0;
			chartPanelConstraints.weighty   = 100;
			chartPanelConstraints.gridy     = 0;
			// Add the chart
			createChart(plotTitle, xMin, xMax,xValueArray, yValueArray, fitArrayList, fitSelectionCheckBoxArrayList);
			// createChart must run before this line because it assigns the chart field that is
			// added here.
			chartPanel.add(chart, chartPanelConstraints);
		}
		
		public void createChart(String plotTitle, double xMin, double xMax, double[] xValueArray, double[] yValueArray, 
				                ArrayList<BeamSizeFit>  fitArrayList, ArrayList<JCheckBox> fitSelectionCheckBoxArrayList) {
			chart = new Chart();
			initialSetup();	
			chart.getXScale().setTitle(plotTitle);		
			// The x axis is fixed to xMin..xMax so the data and fit curves cover the same span,
			// while y scales to whatever slopes are plotted.
			chart.getXAxis().setAutoRange(false);
			chart.getXAxis().setRange(xMin, xMax);		
			chart.getYAxis().setAutoRange(true);
			createDerivativeDataSet(xMin, xMax, xValueArray, yValueArray, fitArrayList, fitSelectionCheckBoxArrayList);						
		}
		
		public void initialSetup() {
			DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
			chart.addInteractor(dataPickerInteractor);		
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
	
		/**
		 * Adds the measured-data slope first, then one line per selected fit. fitArrayList and
		 * fitSelectionCheckBoxArrayList are read as parallel lists, so the check box list needs at
		 * least as many entries as there are fits.
		 */
		public void createDerivativeDataSet(double xMin, double xMax, double[] xValueArray,  double[] yValueArray, 
										    ArrayList<BeamSizeFit>fitArrayList, ArrayList<JCheckBox> fitSelectionCheckBoxArrayList) {
			ScatterChartRenderer renderer = null;
			// With connectPoints the points are joined by a line, and markers appear only if
			// showPoints is also set; otherwise only markers are drawn.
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
			
			// Central differences drop the first and last point, so n inputs give n - 2 slopes. n
			// = 2 gives empty arrays, and n below 2 makes the size negative, which throws
			// NegativeArraySizeException.
			double[] dataXArray = new double[xValueArray.length-2];
			double[] dataYArray = new double[xValueArray.length-2];
		
			for (int i=1; i < xValueArray.length-1; i++) {
				dataXArray[i-1] = xValueArray[i];
				// The slope at x[i] uses its two neighbours: x = {0,1,2,3} and y = {0,1,4,9} give
				// 2 at x = 1 and 4 at x = 2. Equal neighbouring x values divide by zero and give
				// Infinity or NaN.
				dataYArray[i-1] = (yValueArray[i+1] - yValueArray[i-1]) / (xValueArray[i+1] - xValueArray[i-1]);
			}
			
			renderer.setDataSource(new DefaultDataSource());
			DefaultDataSet dataSet = new DefaultDataSet("data", dataXArray, dataYArray);					
			chart.addRenderer(renderer);						
			renderer.getDataSource().addDataSet(dataSet);
			// The y scale takes the data color, so its labels match the measured curve.
			chart.getYScale().setForegroundColor(plotColors[plotColorIndex]);
			chart.getYScale().getLabelRenderer().setForeground(plotColors[plotColorIndex]);
			chart.getYScale().setTitleColor(plotColors[plotColorIndex]);

			// Because the indices move on here, a later call on the same frame would use the next
			// color and marker.
			plotColorIndex++;
			if (plotColorIndex >= plotColors.length) 
				plotColorIndex = 0;
			
			markerIndex++;
			if (markerIndex >= markerIntArray.length) 
				markerIndex = 0;
			
			int numFits=fitArrayList.size();
			int numFitColors=fitColors.length;
			
		    //calculate and plot fit derivatives if selected
			
	        double xRange   = xMax - xMin;
	        // For example, xMin = -10 and xMax = 10 give xIncr = 0.1 and 201 samples from -10 to
	        // 10. Because xVal is built by repeated addition, the last sample may differ from xMax
	        // by rounding.
	        double xIncr    = xRange/numDivFitPlot;
	    	int    numPoints= numDivFitPlot+1;
			
			for (int i=0; i<numFits;i++) {
				// Only checked fits are plotted; position i selects both the fit and its check
				// box.
				if (fitSelectionCheckBoxArrayList.get(i).isSelected()) {
					BeamSizeFit bfit = fitArrayList.get(i);
					double[] xArray = new double[numPoints];
					double[] yArray = new double[numPoints];
					
					double xVal = xMin;
					for (int j=0;j<numPoints;j++) {
						xArray[j] = xVal;
						yArray[j] = bfit.calulateDerivative(xArray[j],fitDerivDelta);
						xVal += xIncr;
					}
					
					// Fit derivatives are always drawn as lines without markers, in the fitColors
					// entry chosen by i rather than by how many fits are shown.
					ScatterChartRenderer fitRenderer = new PolylineChartRenderer();
					fitRenderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), fitColors[i%numFitColors], Color.white));	
					fitRenderer.setDataSource(new DefaultDataSource());	
					// The fit's type description becomes the name of its data set.
					String name = new String(fitArrayList.get(i).getFitTypeDescription());										
					DefaultDataSet fitDataSet = new DefaultDataSet(name, xArray, yArray);
					chart.addRenderer(fitRenderer);						
					fitRenderer.getDataSource().addDataSet(fitDataSet);		
				}
			}
		}		
	}
}
