/*
 * Shows a live quad-scan plot in its own window: measured points go into one data set and a
 * sampled fit curve into a second, both drawn on one Chart, with a panel of fit results
 * underneath. The constructor builds the whole layout, then packs and shows the frame.
 * addDataPoint and updateFit only forward to the inner PlotPanel. The fit panel starts hidden;
 * each updateFit refreshes its fields, shows it and replaces the curve with fresh samples over the
 * X range fixed at construction. Colors, marker size, line width and the grid flag are read once,
 * while the chart is built.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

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

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class QuadScanPlotFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used for the date label under the title; it is read once when the panel is built, so the
	 * label shows the window's creation time and is never refreshed.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");

	/**
	 * Handed to the measured-point data set when it is created.
	 */
	int numPts;
	/**
	 * Only consulted when connectPoints is true; unconnected plots draw markers regardless of this
	 * flag.
	 */
	boolean showPoints;
	boolean connectPoints;
	boolean grid;
	
	JLabel titleLabel;
	PlotPanel plotPanel;
	int preferredHeight;
	int preferredWidth;
	int plotMarkerSize = 3;
	int plotLineWidth = 1;
	
	DecimalFormat nf = new DecimalFormat("#0.####");

	/**
	 * Palette for measured data; plotColorIndex picks the one entry used for the data renderer and
	 * for the Y scale title, labels and foreground, so they always match.
	 */
	Color[] plotColors = {Color.black, new Color( 255, 140, 0), new Color(  0, 255, 255), 
			new Color( 165, 42,  42), new Color( 148,  0, 211), new Color( 92,  64,  51), 
			new Color( 255, 105, 180), new Color( 255, 185,  15), new Color( 199,  21, 133), 
			new Color( 244, 164,  96), Color.GREEN};
	int plotColorIndex = 0;

	/**
	 * Entry 0 colors both the fit curve and the fit panel's border and title, tying the panel
	 * visually to the curve.
	 */
	Color[] fitColors = {Color.red, Color.blue, new Color(0, 100, 0)};
	
	// marker type codes passed to MarkerFactory.getMarker
	int[] markerIntArray = {2, 6, 3, 5, 1, 4};
	/**
	 * Must stay within 0..5 to index markerIntArray.
	 */
	int markerIndex = 0;
	
	/**
	 * fit must be non-null; its output parameter list fixes how many result fields the panel gets,
	 * and later fits passed to updateFit must not have more.
	 */
	public QuadScanPlotFrame(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax, int numPts, 
			boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid, EmittanceFit fit) {
		
		super();
		
		this.numPts = numPts;
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.plotMarkerSize = plotMarkerSize;
		this.plotLineWidth = plotLineWidth;
		this.grid = grid;
		

		preferredHeight = 700;
		preferredWidth = 1100;
		
		this.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		
		plotPanel = new PlotPanel(xTitle, xMin, xMax, yTitle, yMin, yMax, fit);
		
		this.getContentPane().add(plotPanel);
		
		this.setTitle("PIP2IT Quad Scan");
		
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// pack sizes the window from the 1100x700 preferred size before it is made visible.
		this.pack();
		this.setVisible(true);
	}
	
	public void addDataPoint(double x, double y) {
		plotPanel.addDataPoint(x,  y);
	}
	
	public void updateFit(EmittanceFit fit) {
		plotPanel.updateFit(fit);
	}

	
	/**
	 * Uses BorderLayout with title and date at the top, the chart in the center and the fit panel
	 * at the bottom. xMin and xMax are kept so updateFit samples the curve over the same range as
	 * the X axis.
	 */
	class PlotPanel extends JPanel {
		
		private static final long serialVersionUID = 1L;
		
		JPanel chartPanel;
		Chart chart;
		DefaultDataSet dataSet;
		DefaultDataSet fitDataSet;
		int numDivFitPlot = 200;
		JPanel fitPanel;
		JLabelJTextField[] fitFields;
		JLabelJTextField planeTF;
		JLabelJTextField emittanceFitTypeTF;
		JLabelJTextField scraperDeviceTF;
		DecimalFormat nfFit = new DecimalFormat("#0.####");
		double xMin;
		double xMax;

		public PlotPanel(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax, EmittanceFit fit) {
			
			this.xMin = xMin;
			this.xMax = xMax;
			
			this.setLayout(new BorderLayout());
			
			JPanel panel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			panel.setLayout(layout);
			GridBagConstraints constraints = new GridBagConstraints();
			this.add(panel, BorderLayout.NORTH);
			
			JPanel panel1 = new JPanel();
			panel1.setLayout(new BorderLayout());
			titleLabel = new JLabel("PIP2IT Quad Scan");
			Font font = titleLabel.getFont();
			// Title is drawn 6 points larger than the default label font.
			Font font1 = font.deriveFont(font.getSize()+6.0f);
			titleLabel.setFont(font1);
			panel1.add(titleLabel, BorderLayout.CENTER);
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 1;
			constraints.anchor= GridBagConstraints.CENTER;
			constraints.anchor= GridBagConstraints.CENTER;
			layout.setConstraints(panel1, constraints);
			panel.add(panel1);
			
			JLabel label = new JLabel(simpleDateFormat.format(new Date()));
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.anchor= GridBagConstraints.CENTER;
			layout.setConstraints(label, constraints);
			panel.add(label);
			
			chartPanel = new JPanel(new GridBagLayout());
			this.add(chartPanel, BorderLayout.CENTER);
			
			GridBagConstraints constraints1 = new GridBagConstraints();
			// Fill BOTH with nonzero weights lets the chart stretch with the window inside
			// chartPanel.
			constraints1.fill = GridBagConstraints.BOTH;
			constraints1.anchor = GridBagConstraints.CENTER;
			constraints1.weightx = 1.0;
			constraints1.gridwidth = 2;
			constraints1.gridx = 0;
			constraints1.weighty = 100.;
			constraints1.gridy = 0;
			
			createChart(xTitle, xMin, xMax, yTitle, yMin, yMax, fit);
			
			chartPanel.add(chart, constraints1);
			
			int nFitDisplayColumns = 4;
			
			// The number of result fields is fixed here from the initial fit; updateFit writes
			// fitFields in the same order.
			ArrayList<FitParameter> arrayList = fit.getOutputParameters();
			int nFitParameters = arrayList.size();
			fitFields = new JLabelJTextField[nFitParameters];
			
			fitPanel = new JPanel();
			GridBagLayout layout1 = new GridBagLayout();
			fitPanel.setLayout(layout1);
			GridBagConstraints constraints2 = new GridBagConstraints();
			constraints2.insets  = new Insets(0,10,0,10);
			constraints2.anchor = GridBagConstraints.WEST;
			
			String title = fit.getFitTypeDescription();
			TitledBorder border = BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(fitColors[0]), title,
					TitledBorder.TOP, TitledBorder.TOP);
			border.setTitleColor(fitColors[0]);
			fitPanel.setBorder(border);

			add(fitPanel, BorderLayout.SOUTH);
			// Stays hidden until the first updateFit call shows it.
			fitPanel.setVisible(false);
						
			int xFitPos = 0;
			int yFitPos = 0;
			
			// Cells flow left to right, four per row: when xFitPos reaches 3 it is set to -1, so
			// the loop's increment restarts at column 0 on the next row. With 5 parameters they
			// land at (0,0),(1,0),(2,0),(3,0),(0,1), leaving xFitPos at 1 for the Plane cell.
			for(int i=0; i<nFitParameters; i++,xFitPos++) {
				
				FitParameter entry = arrayList.get(i);
				
				JPanel subPanel = new JPanel();
				
				String string = new String(entry.label);
				// The unit is appended in parentheses only when non-empty, so label "x" with unit
				// "mm" reads "x (mm):".
				if(entry.unit.length() > 0) string += " (" + new String(entry.unit) + ")";
				string += ":";
	    		JLabel label1 = new JLabel(string);
	    		fitFields[i] = new JLabelJTextField(nfFit.format(entry.value));
	    		
	    		subPanel.add(label1);
	    		subPanel.add(fitFields[i]);
				
				constraints2.gridx = xFitPos;
				constraints2.gridy = yFitPos;
				constraints2.gridwidth = 1;
				layout1.setConstraints(subPanel, constraints2);
				fitPanel.add(subPanel);	
				if(xFitPos >= (nFitDisplayColumns-1)) {
					 xFitPos = -1;
					 yFitPos++;
				}
			}
			
			{
				// The fixed cells below continue the same flow, but they check the wrap first and
				// then advance xFitPos themselves, since no loop increment follows them.
				JPanel subPanel = new JPanel();
				
				String string = new String("Plane");
				string += ":";
	    		JLabel label1 = new JLabel(string);
	    		String planeString = planeString(fit);
	    		planeTF = new JLabelJTextField(planeString);
	    		
	    		subPanel.add(label1);
	    		subPanel.add(planeTF);
				
				constraints2.gridx = xFitPos;
				constraints2.gridy = yFitPos;
				constraints2.gridwidth = 1;
				layout1.setConstraints(subPanel, constraints2);
				fitPanel.add(subPanel);	
				if(xFitPos >= (nFitDisplayColumns-1)) {
					 xFitPos = -1;
					 yFitPos++;
				}
				xFitPos++;
			}
			
			{
				JPanel subPanel = new JPanel();
				
				String string = new String("Fit Type");
				string += ":";
	    		JLabel label1 = new JLabel(string);
	    		String fitTypeString = fit.getEmittanceFitTypeDescription();
	    		emittanceFitTypeTF = new JLabelJTextField(fitTypeString);
	    		
	    		subPanel.add(label1);
	    		subPanel.add(emittanceFitTypeTF);
				
				constraints2.gridx = xFitPos;
				constraints2.gridy = yFitPos;
				constraints2.gridwidth = 1;
				layout1.setConstraints(subPanel, constraints2);
				fitPanel.add(subPanel);	
				if(xFitPos >= (nFitDisplayColumns-1)) {
					 xFitPos = -1;
					 yFitPos++;
				}
				xFitPos++;
			}
			
			{
				// Last cell, so xFitPos is not advanced after it.
				JPanel subPanel = new JPanel();
				
				String string = new String("Scraper Device");
				string += ":";
	    		JLabel label1 = new JLabel(string);
	    		scraperDeviceTF = new JLabelJTextField(fit.getScraperDevice());
	    		
	    		subPanel.add(label1);
	    		subPanel.add(scraperDeviceTF);
				
				constraints2.gridx = xFitPos;
				constraints2.gridy = yFitPos;
				constraints2.gridwidth = 1;
				layout1.setConstraints(subPanel, constraints2);
				fitPanel.add(subPanel);	
			}
			
		}
		
		/**
		 * Assigns chart first, because initialSetup and the renderer setup both use it. The X axis
		 * is then pinned to [xMin, xMax] with auto-ranging off, and the data and fit renderers are
		 * added last.
		 */
		private void createChart(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax, EmittanceFit fit) {
			
			chart = new Chart();

			initialSetup();

			chart.getXScale().setTitle(xTitle);
			chart.getXAxis().setAutoRange(false);
			chart.getXAxis().setRange(xMin, xMax);

			chart.getYScale().setTitle(yTitle);

			addMeasurementDeviceDataSet(yTitle, yMin, yMax, fit);

		}

		/**
		 * Needs chart already assigned. Adds data picking and zoom (animation step 0), turns off
		 * double buffering and anti-aliasing, and shows grid lines only when grid is set.
		 */
		public void initialSetup() {

			DataPickerInteractor interactor = new DataPickerInteractor();
			chart.addInteractor(interactor);

			ZoomInteractor interactor1 = new ZoomInteractor();
			interactor1.setAnimationStep(0);
			chart.addInteractor(interactor1);

			chart.setDoubleBuffered(false);


			chart.setAutoAntiAliasing(false);
			chart.setAntiAliasingText(false);
			chart.setAntiAliasing(false);


			chart.setXScaleVisible(true); // shows the axis!
			chart.setYScaleVisible(true);
			
			chart.setXGridVisible(grid);
			chart.setYGridVisible(grid);

		}

		/**
		 * Builds two renderers, each with its own data source holding one data set: one for
		 * measured points, styled by connectPoints and showPoints, and a polyline for the fit
		 * curve in fitColors[0]. dataSet and fitDataSet are kept so later calls can add to them.
		 */
		public void addMeasurementDeviceDataSet(String title, double yMin, double yMax, EmittanceFit fit) {
			
			// Add data renderer and source to chart

			ScatterChartRenderer renderer = null;

			// With connectPoints a polyline is drawn, and markers appear only if showPoints is
			// set; otherwise a scatter renderer always draws markers.
			if(connectPoints) {					
				renderer = new PolylineChartRenderer();
				renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth),  plotColors[plotColorIndex], Color.WHITE));
				if(showPoints) {
					renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
					renderer.setMarkerSize(plotMarkerSize);
				}
			}
			else {
				renderer =  new ScatterChartRenderer();
				renderer.setStyle(0, new Style(plotColors[plotColorIndex],Color.WHITE));
				renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
				renderer.setMarkerSize(plotMarkerSize);
			}

			renderer.setDataSource(new DefaultDataSource());
			// Chart requires at least one dataset to draw. You can add more sets later on but they 
			// must have different legendTitle
			String legendTitle = new String(title+" "+0);
			dataSet = new DefaultDataSet(legendTitle, numPts, true);
			chart.addRenderer(renderer);

			// Add DataSet to renderer source
			renderer.getDataSource().addDataSet(dataSet);

			chart.getYAxis().setRange(yMin, yMax);

			chart.getYScale().setTitle(title);
			
			chart.getYScale().setForegroundColor(plotColors[plotColorIndex]);
			chart.getYScale().getLabelRenderer().setForeground(plotColors[plotColorIndex]);
			
			chart.getYScale().setTitleColor(plotColors[plotColorIndex]);
			
			ScatterChartRenderer renderer1 = new PolylineChartRenderer();

			renderer1.setStyle(0, new Style(new BasicStroke(plotLineWidth),  fitColors[0], Color.WHITE));

			renderer1.setDataSource(new DefaultDataSource());
			legendTitle = new String(fit.getFitTypeDescription());
			// Sized for numDivFitPlot+1 points, matching the samples updateFit writes.
			fitDataSet = new DefaultDataSet(legendTitle, numDivFitPlot+1, true);

			chart.addRenderer(renderer1);

			// Add DataSet to renderer source
			renderer1.getDataSource().addDataSet(fitDataSet);
			

		}

		public void addDataPoint(double x, double y) {
			dataSet.add(x, y);

		}
		
		/**
		 * Refreshes every panel field from the new fit and shows the panel, then clears and
		 * resamples the curve. fitFields was sized from the constructor's fit, so a fit with more
		 * output parameters would index past its end.
		 */
		public void updateFit(EmittanceFit fit) {
			// update fit display
			
			ArrayList<FitParameter> arrayList = fit.getOutputParameters();
			int nParameters = arrayList.size();
			
			for(int i=0; i<nParameters; i++) {
				FitParameter entry = arrayList.get(i);
				fitFields[i].setText(nfFit.format(entry.value));
			}
			
			String planeString = planeString(fit);
			planeTF.setText(planeString);
			
			String string = fit.getEmittanceFitTypeDescription();
			emittanceFitTypeTF.setText(string);
			string = fit.getScraperDevice();
			scraperDeviceTF.setText(string);
			
			fitPanel.setVisible(true);
			
			fitPanel.setVisible(false);
			fitPanel.setVisible(true);

			// add to fit plot
			if(fitDataSet.getDataCount() > 0) {
				int last = fitDataSet.getDataCount() - 1;
			    fitDataSet.remove(0, last);
			}
			// Samples numDivFitPlot+1 points from xMin to xMax: with xMin=0, xMax=10 and 200
			// divisions, dx=0.05 and x runs 0, 0.05, ..., 10. Because x is accumulated, the last x
			// can differ from xMax by rounding.
			double x=xMin;
			double dx = (xMax - xMin)/numDivFitPlot;
			for(int i=0; i<=numDivFitPlot; i++) {
				double y = fit.calculate(x);
				fitDataSet.add(x, y);
				x += dx;
			}
		}
		
		/**
		 * Maps the fit's plane code to a display word, falling back to "Unknown" for any value
		 * other than VERTICAL or HORIZONTAL.
		 */
		public String planeString(EmittanceFit fit) {
			String planeString;
			if(fit.getPlane() == EmittanceFit.VERTICAL) {
				planeString = "Vertical";
			}
			else if(fit.getPlane() == EmittanceFit.HORIZONTAL) {
				planeString = "Horizontal";
			}
			else {
				planeString = "Unknown";
			}
			return planeString;

		}

	}
	
}
