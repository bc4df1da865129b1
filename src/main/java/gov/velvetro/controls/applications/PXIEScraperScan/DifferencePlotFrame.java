/*
 * Opens a window with one residual chart for each selected beam-size fit, stacked vertically. The
 * constructor stores the display options before it builds PlotPanel, which reads them from the
 * outer instance. PlotPanel walks the fit list together with the parallel check box list. For each
 * checked fit, it wraps a chart from createChart in a panel titled with the fit's description.
 * createChart sets up interactors and axes and calls createDifferenceDataSet, which plots measured
 * y minus the fit's value at each measured x, plus a black zero reference line.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSource;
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

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DifferencePlotFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	boolean showPoints, connectPoints, grid;
	JLabel titleLabel;
	PlotPanel plotPanel;
	int preferredHeight, preferredWidth, plotMarkerSize = 3, plotLineWidth = 1;
	DecimalFormat nf = new DecimalFormat("#0.####");

	/**
	 * Each fit's residual color is fitColors[i % 3], taken from its position in the fit list, so a
	 * fit keeps the same color however many earlier fits are unchecked.
	 */
	Color[] fitColors = new Color[] {  Color.red, Color.blue, new Color(0, 100, 0) };
	
	// marker type codes passed to MarkerFactory.getMarker
	int[] markerIntArray = new int[] { 2, 6, 3, 5, 1, 4 };
	/**
	 * Selects the marker code for residual points. This class reads it but never moves it on, so
	 * every chart in the frame uses the same marker.
	 */
	int markerIndex = 0;

    public DifferencePlotFrame(	String plotTitle, double xMin, double xMax, double[] xValueArray, double[] yValueArray, 
									boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid, 
									ArrayList<BeamSizeFit>fitArrayList, ArrayList<JCheckBox> fitSelectionCheckBoxArrayList) {	
		// PlotPanel reads these through the outer instance, so they must be assigned before it is
		// built.
		this.showPoints            = showPoints;
		this.connectPoints         = connectPoints;
		this.plotMarkerSize        = plotMarkerSize;
		this.plotLineWidth         = plotLineWidth;
		this.grid                  = grid;

		preferredHeight = 700;
		preferredWidth = 1100;
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		plotPanel = new PlotPanel(plotTitle, xMin, xMax, xValueArray, yValueArray,fitArrayList, fitSelectionCheckBoxArrayList);
		getContentPane().add(plotPanel);
		setTitle("PIP2IT Scraper Scan Fit Derivative Plot");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
    }
    
	/**
	 * Holds a header and a column of per-fit charts. Each chart is returned by createChart and
	 * owned by its own titled panel rather than kept in a field.
	 */
	@SuppressWarnings("deprecation")
	class PlotPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		JPanel chartPanel;
		double xMin, xMax;
		
		public PlotPanel(String plotTitle, double xMin, double xMax,  double[] xValueArray, double[] yValueArray,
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
			titleLabel = new JLabel("PIP2IT Scraper Fit Difference Plots");

			Font plotFont = titleLabel.getFont();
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

			// chartPanel holds one row per selected fit; weighty 1 on every row shares spare
			// height evenly among them.
			chartPanel = new JPanel(new GridBagLayout());
			add(chartPanel, BorderLayout.CENTER);
			GridBagConstraints chartPanelConstraints = new GridBagConstraints();
			chartPanelConstraints.fill      = GridBagConstraints.BOTH;
			chartPanelConstraints.anchor    = GridBagConstraints.CENTER;
			chartPanelConstraints.weightx   = 1;
			chartPanelConstraints.gridwidth = 1;
			chartPanelConstraints.gridx     = 0;
			chartPanelConstraints.weighty   = 1;
			chartPanelConstraints.gridy     = 0;
		
			// Counts only selected fits, so the rows are packed without gaps: with fits 0 and 2
			// checked, they land in rows 0 and 1.
			int fitIndex = 0;
			for (int i=0; i<fitArrayList.size(); i++) {
				// If no box is checked, chartPanel stays empty and the window shows only the
				// header.
				if (fitSelectionCheckBoxArrayList.get(i).isSelected()) {
					BeamSizeFit bfit = fitArrayList.get(i);
			    	JPanel fitPanel = new JPanel(new GridBagLayout());
			        GridBagConstraints fitPanelConstraints = new GridBagConstraints();
			        fitPanelConstraints.fill      = GridBagConstraints.BOTH;
			        fitPanelConstraints.anchor    = GridBagConstraints.CENTER;
			        fitPanelConstraints.weightx   = 1;
			        fitPanelConstraints.gridwidth = 1;
			        fitPanelConstraints.gridx     = 0;
			        fitPanelConstraints.weighty   = 100;
			        fitPanelConstraints.gridy     = 0;
			        // Justification 2 and position 2 are TitledBorder.CENTER and TitledBorder.TOP,
			        // which center the fit description on the top edge of a blue line border.
			        fitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),bfit.getFitTypeDescription(),2,2));
			        // The shared constraints object is reused for every row. GridBagLayout copies
			        // the constraints when a component is added, so earlier rows keep their own
			        // gridy.
			        chartPanelConstraints.gridy   = fitIndex;
			        chartPanel.add(fitPanel, chartPanelConstraints);
			        // Add the chart
			        fitPanel.add(createChart(plotTitle, xMin, xMax,xValueArray, yValueArray, bfit, fitColors[i%fitColors.length]),fitPanelConstraints);
					fitIndex++;
				}
			}
		}
		
		/**
		 * Builds a new chart for one fit and returns it to the caller, which places it in that
		 * fit's panel.
		 */
		public Chart createChart(String plotTitle, double xMin, double xMax, double[] xValueArray, double[] yValueArray, BeamSizeFit bfit, Color fitColor) {
			Chart chart = new Chart();
			initialSetup(chart);	
			chart.getXScale().setTitle(plotTitle);		
			// Fixing x to xMin..xMax keeps every stacked chart on the same horizontal span so
			// residuals line up across fits. Autoscaling y lets each chart fit its own residuals.
			chart.getXAxis().setAutoRange(false);
			chart.getXAxis().setRange(xMin, xMax);		
			chart.getYAxis().setAutoRange(true);
			createDifferenceDataSet(chart, xMin, xMax, xValueArray, yValueArray, bfit, fitColor);
			return chart;
		}
		
		public void initialSetup(Chart chart) {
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
		 * Adds two renderers to the given chart: the residual points, then the zero line.
		 */
		public void createDifferenceDataSet( Chart chart, double xMin, double xMax, double[] xValueArray,  double[] yValueArray, 
											 BeamSizeFit bfit, Color mainColor) {
			ScatterChartRenderer renderer = null;
			// With connectPoints the residuals are joined by a line, and markers appear only if
			// showPoints is set; otherwise only markers are drawn.
			if (connectPoints) {
				renderer = new PolylineChartRenderer();
				renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), mainColor, Color.white));
				if (showPoints) {
					renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
					renderer.setMarkerSize(plotMarkerSize);
				}
			} else {
				renderer = new ScatterChartRenderer();
				renderer.setStyle(0, new Style(mainColor, Color.white));	
				renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
				renderer.setMarkerSize(plotMarkerSize);			
			}
		
			// Residuals are computed only at the measured x values, one per point: a point with y
			// = 5 where the fit gives 4.2 yields 0.8. yValueArray must be at least as long as
			// xValueArray.
			double[] yDiffArray = new double[xValueArray.length];
		
			for (int i=0; i < xValueArray.length; i++) {
				yDiffArray[i] = yValueArray[i] - bfit.calculate(xValueArray[i]);
			}
			
			renderer.setDataSource(new DefaultDataSource());
			DefaultDataSet dataSet = new DefaultDataSet("difference", xValueArray, yDiffArray);					
			chart.addRenderer(renderer);						
			renderer.getDataSource().addDataSet(dataSet);
			// The y scale takes the fit's color, so each chart's axis identifies its fit.
			chart.getYScale().setForegroundColor(mainColor);
			chart.getYScale().getLabelRenderer().setForeground(mainColor);
			chart.getYScale().setTitleColor(mainColor);

			// A second polyline renderer, one unit wider than the data line and black, draws the y
			// = 0 reference.
			renderer = new PolylineChartRenderer();
			renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth+1), Color.black, Color.white));
			DataSource zeroDataLineDataSource = new DefaultDataSource();
			renderer.setDataSource(zeroDataLineDataSource);
			double[] zeroXArray = new double[2];
			double[] zeroYArray = new double[2];
			// The two endpoints match the fixed x range, so the zero line spans the full chart
			// width.
			zeroXArray[0] = xMin;
			zeroXArray[1] = xMax;
			zeroYArray[0] = 0.0;
			zeroYArray[1] = 0.0;

			DefaultDataSet zeroDataSet = new DefaultDataSet("zero", zeroXArray, zeroYArray);
			chart.addRenderer(renderer);						
			zeroDataLineDataSource.addDataSet(zeroDataSet);						
		}
	}
}
