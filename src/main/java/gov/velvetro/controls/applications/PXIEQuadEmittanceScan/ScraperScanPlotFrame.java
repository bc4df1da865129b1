/*
 * Shows a scraper scan taken at one quadrupole setting as two stacked charts in a vertical split
 * pane. The top panel collects live points one at a time through addDataPoint and is cleared by
 * resetScanPlot. The bottom panel starts hidden; updateFitPlot shows it with the measured arrays,
 * the fit's output values and RMS, and the fit curve sampled across the fixed x range. Both inner
 * panels build their charts from the frame's shared style fields, so those must be set before the
 * panels are constructed.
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
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * Frame holding the live-scan panel above the fit panel; the divider is moved to the middle the
 * first time a fit arrives.
 */
public class ScraperScanPlotFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Formats the date label under each panel title; the label text is fixed when the panel is
	 * built and is not refreshed by resetPlot or updateFitPlot.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	
	/**
	 * numPts is passed to each measured-data DefaultDataSet when it is created.
	 */
	int numPts, preferredHeight, preferredWidth;
	boolean showPoints, connectPoints;
	boolean grid;
	/**
	 * Cleared by the first updateFitPlot, so the divider is centred only once and later user moves
	 * of the divider are kept.
	 */
	boolean setSplitLocationOnUpdateFit = true;
	
	DataFit dataFit;
	String quadDevice;
	
	PlotPanel plotPanel;
	FitPanel fitPanel;
	JSplitPane mainPanel;
	
	int plotMarkerSize = 3;
	int plotLineWidth = 1;
	
	DecimalFormat nf = new DecimalFormat("#0.####");
	/**
	 * Formats the quad value in titles with up to three decimals, e.g. 1.23456 becomes "1.235" and
	 * 2.0 becomes "2".
	 */
	DecimalFormat quadFormat = new DecimalFormat("#0.###");;
	
	/**
	 * Indexed by plotColorIndex to colour the measured-data trace and the y scale of both charts.
	 */
	Color [] plotColors = {Color.black, new Color(0xFF,0x8C,0x00), new Color(0x00,0xFF,0xFF), new Color(0xA5,0x2A,0x2A),
							new Color(0x94,0x00,0xD3), new Color(0x5C,0x40,0x33), new Color(0xFF,0x69,0xB4), new Color(0xFF,0xB9,0x0F),
							new Color(0xC7,0x15,0x85), new Color(0xF4,0xA4,0x60), Color.green};
	int plotColorIndex      = 0;
	/**
	 * Entry 0 colours the fit curve and the border of the fit-parameter box.
	 */
	Color [] fitColors = {Color.red, Color.blue, new Color(0, 100, 0)};
	
	// MarkerFactory marker type ids
	int [] markerIntArray = {2, 6, 3, 5, 1, 4};
	/**
	 * Selects the entry of markerIntArray used for data markers in both charts.
	 */
	int markerIndex = 0;
	
	/**
	 * Style fields are assigned before the panels are built because the panels' chart builders
	 * read connectPoints, showPoints, marker size, line width and grid. The fit panel hides itself
	 * at the end of its own constructor, so the frame first opens showing only the scan plot.
	 */
	public ScraperScanPlotFrame(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, double yMax, int numPts,
					 boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid, DataFit dataFit,
					String quadDevice, double quadValue) {
		
		this.numPts = numPts;
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.plotMarkerSize = plotMarkerSize;
		this.plotLineWidth = plotLineWidth;
		this.grid = grid;
		this.dataFit = dataFit.copy();
		this.quadDevice = new String(quadDevice);
		
		preferredHeight = 700;
		preferredWidth = 1100;
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		
		setLayout(new BorderLayout());
		
		mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		
		plotPanel = new PlotPanel(xAxisTitle, xMin, xMax, yAxisTitle, yMin, yMax, quadDevice, quadValue);
		mainPanel.add(plotPanel);
		
		fitPanel = new FitPanel(xAxisTitle, xMin, xMax, yAxisTitle, yMin, yMax, dataFit, quadDevice, quadValue);
		mainPanel.add(fitPanel);
		
		this.setTitle("PIP2IT Scraper Scan");	
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.pack();
		// Location is set after the frame is already shown, so it may appear briefly at the
		// default position before moving to (200, 200).
		this.setVisible(true);
		setLocation(200, 200);
	}
	
	/**
	 * Forwards to the top panel; the point is appended to its data set, so successive calls draw
	 * the scan as it runs.
	 */
	public void addDataPoint(double xValue, double yValue) {
		plotPanel.addDataPoint(xValue, yValue);
	}
	
	/**
	 * Clears the live plot and retitles it with the new quad value; the fit panel is left
	 * untouched.
	 */
	public void resetScanPlot(double quadValue) {
		plotPanel.resetPlot(quadValue);
	}
	
	/**
	 * The panel update runs first because it makes the fit panel visible; the divider is then set
	 * to half the split pane's height.
	 */
	public void updateFitPlot(double [] xArray, double [] yArray, double quadValue, DataFit fit) {
		fitPanel.updateFitPlot(xArray, yArray, quadValue, fit);
		if(setSplitLocationOnUpdateFit) {
			setSplitLocationOnUpdateFit = false;
			mainPanel.setDividerLocation(0.5);
		}
	}
	
	
	
	
	
	/**
	 * Top chart showing measured points as they arrive, with a title naming the quad device and
	 * its current value.
	 */
	class PlotPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		JPanel chartPanel;
		JLabel titleLabel;
		Chart chart;
		double xMin, xMax;
		String quadDevice;
		DefaultDataSet dataSet;
		
		public PlotPanel(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, double yMax, 
								String quadDevice, double quadValue) {
			this.xMin = xMin;
			this.xMax = xMax;
			this.quadDevice = new String(quadDevice);
			
			setLayout(new BorderLayout());
			
			JPanel tp = new JPanel();
			GridBagLayout tgbl = new GridBagLayout();
			tp.setLayout(tgbl);
			GridBagConstraints tgbc = new GridBagConstraints();
			add(tp, BorderLayout.NORTH);
			
			
			JPanel miniPanel = new JPanel();
			miniPanel.setLayout(new BorderLayout());
			titleLabel = new JLabel("PIP2IT Scraper Scan for "+quadDevice+" = "+quadFormat.format(quadValue));
			
			Font bigFont = titleLabel.getFont();
            // Makes the title 6 points larger than the default label font.
            Font biggerFont = bigFont.deriveFont(bigFont.getSize() + 6f);			
			titleLabel.setFont(biggerFont);
			
			miniPanel.add(titleLabel, BorderLayout.CENTER);
			tgbc.gridx = 0;
			tgbc.gridy = 0;
			tgbc.gridwidth = 1;
			tgbc.anchor = GridBagConstraints.CENTER;
			tgbc.anchor = GridBagConstraints.CENTER;
			tgbl.setConstraints(miniPanel, tgbc);
			tp.add(miniPanel);
			
			JLabel dateLabel = new JLabel(simpleDateFormat.format(new Date()));
			tgbc.gridx = 0;
			tgbc.gridy = 1;
			tgbc.gridwidth = 1;
			tgbc.anchor = GridBagConstraints.CENTER;
			tgbl.setConstraints(dateLabel, tgbc);
			tp.add(dateLabel);			
			
			
			
			
			chartPanel = new JPanel(new GridBagLayout());
			add(chartPanel, BorderLayout.CENTER);
			
			// fill BOTH with nonzero weights lets the chart take all spare space in chartPanel.
			GridBagConstraints chartConstraints = new GridBagConstraints();
			chartConstraints.fill = GridBagConstraints.BOTH;
			chartConstraints.anchor = GridBagConstraints.CENTER;
			chartConstraints.weightx = 1;
			chartConstraints.gridwidth = 2;
			chartConstraints.gridx = 0;
			chartConstraints.weighty = 100;
			chartConstraints.gridy = 0;
			
			// createChart assigns the chart field, so it must run before the chart is added below.
			createChart(xAxisTitle, xMin, xMax, yAxisTitle, yMin, yMax);
			chartPanel.add(chart, chartConstraints);
		}
		
		
		/**
		 * Builds the chart, adds interactors and display settings, fixes the x range and creates
		 * the single measured-data set.
		 */
		private void createChart(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, double yMax) {
		//construct chart
			chart = new Chart();
			
		//add some decorations
			initialSetup();
			
		//x axis
			chart.getXScale().setTitle(xAxisTitle);
			// Auto range is off so the x axis keeps the scan limits xMin to xMax while points
			// arrive instead of rescaling after each point.
			chart.getXAxis().setAutoRange(false);
			chart.getXAxis().setRange(xMin, xMax);
			
		//y axis
			chart.getYScale().setTitle(yAxisTitle);
			addMeasurementDeviceDataSet(yAxisTitle, yMin, yMax);
		}
		
		
		/**
		 * Adds point picking and zooming; animation step 0 applies a zoom at once. Gridlines on
		 * both axes follow the frame's grid flag.
		 */
		public void initialSetup() {
			DataPickerInteractor dpi = new DataPickerInteractor();
			chart.addInteractor(dpi);
			ZoomInteractor zi = new ZoomInteractor();
			zi.setAnimationStep(0);
			chart.addInteractor(zi);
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
		 * With connectPoints a polyline renderer is used and markers are added only if showPoints
		 * is set; without it a scatter renderer always draws markers. Either way the trace, y
		 * scale labels and title use the same colour.
		 */
		public void addMeasurementDeviceDataSet(String relDevice, double yMin, double yMax) {
			ScatterChartRenderer renderer;
			
			if(connectPoints) {
				renderer = new PolylineChartRenderer();
				renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white));
				if(showPoints) {
					renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
					renderer.setMarkerSize(plotMarkerSize);
				}
			} else {
				renderer = new ScatterChartRenderer();
				renderer.setStyle(0, new Style(plotColors[plotColorIndex],Color.white));
				renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
				renderer.setMarkerSize(plotMarkerSize);
					
			}
			renderer.setDataSource(new DefaultDataSource());
			
			String str = new String(relDevice);
			// The data set is named after the y axis title and kept in the dataSet field so
			// addDataPoint and resetPlot can reach it.
			dataSet = new DefaultDataSet(str, numPts, true);
			
			chart.addRenderer(renderer);
			renderer.getDataSource().addDataSet(dataSet);
			
		//assign values to y axis
			chart.getYAxis().setRange(yMin, yMax);
			chart.getYScale().setTitle(relDevice);
			chart.getYScale().setForegroundColor(plotColors[plotColorIndex]);
			chart.getYScale().getLabelRenderer().setForeground(plotColors[plotColorIndex]);
			chart.getYScale().setTitleColor(plotColors[plotColorIndex]);
		}
		
		/**
		 * Appends one (x, y) point to the data set.
		 */
		public void addDataPoint(double xValue, double yValue)  {
			dataSet.add(xValue, yValue);
		}
		
		/**
		 * The title is updated even when there are no points; the early return skips the remove
		 * call on an empty set, where num-1 would be -1.
		 */
		public void resetPlot(double quadValue) {
			titleLabel.setText("PIP2IT Scraper Scan for "+quadDevice+" = "+quadFormat.format(quadValue));
			int num = dataSet.getDataCount();
			if(num <= 0) return;
			dataSet.remove(0, num-1);
		}
	}
	
	
	
	/**
	 * Bottom chart showing a full scan with its fitted curve, plus a box of fit parameters and RMS
	 * in text fields that each new fit overwrites.
	 */
	class FitPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		JPanel chartPanel;
		Chart chart;
		JLabel titleLabel;
		String quadDevice;
		DefaultDataSet dataSet, fitDataSet;
		/**
		 * Number of intervals across xMin..xMax for the fit curve, giving 201 sampled points.
		 */
		int numDivFitPlot = 200;
		
		JPanel beamSizeFitsPanel;
		JPanel fitPanel;
	
		/**
		 * One field per input parameter of the constructor's DataFit, plus a final field for RMS
		 * at index numFits.
		 */
		JLabelJTextField [] fitFields;
		DecimalFormat nfFit = new DecimalFormat("#0.####");
		
		double xMin, xMax;
		
		
		/**
		 * Lays out the title and date, the chart, and below them the "Beam Size Fit" box, whose
		 * fields start with the input parameter values of dataFit and the RMS of that fit.
		 */
		public FitPanel(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, double yMax, DataFit dataFit, 
						String quadDevice, double quadValue) {
			this.xMin = xMin;
			this.xMax = xMax;
			this.quadDevice = new String(quadDevice);
			
			setLayout(new BorderLayout());
			
			JPanel tp = new JPanel();
			GridBagLayout tgbl = new GridBagLayout();
			tp.setLayout(tgbl);
			GridBagConstraints tgbc = new GridBagConstraints();
			add(tp, BorderLayout.NORTH);
			
			
			JPanel miniPanel = new JPanel();
			miniPanel.setLayout(new BorderLayout());
			titleLabel = new JLabel("PIP2IT Scraper Scan for "+quadDevice+" = "+quadFormat.format(quadValue));
			
			Font bigFont = titleLabel.getFont();
            Font biggerFont = bigFont.deriveFont(bigFont.getSize() + 6f);			
			titleLabel.setFont(biggerFont);
			
			miniPanel.add(titleLabel, BorderLayout.CENTER);
			tgbc.gridx = 0;
			tgbc.gridy = 0;
			tgbc.gridwidth = 1;
			tgbc.anchor = GridBagConstraints.CENTER;
			tgbc.anchor = GridBagConstraints.CENTER;
			tgbl.setConstraints(miniPanel, tgbc);
			tp.add(miniPanel);
			
			JLabel dateLabel = new JLabel(simpleDateFormat.format(new Date()));
			tgbc.gridx = 0;
			tgbc.gridy = 1;
			tgbc.gridwidth = 1;
			tgbc.anchor = GridBagConstraints.CENTER;
			tgbl.setConstraints(dateLabel, tgbc);
			tp.add(dateLabel);			
			
			
			
			
			chartPanel = new JPanel(new GridBagLayout());
			add(chartPanel, BorderLayout.CENTER);
			
			GridBagConstraints chartConstraints = new GridBagConstraints();
			chartConstraints.fill = GridBagConstraints.BOTH;
			chartConstraints.anchor = GridBagConstraints.CENTER;
			chartConstraints.weightx = 1;
			chartConstraints.gridwidth = 2;
			chartConstraints.gridx = 0;
			chartConstraints.weighty = 100;
			chartConstraints.gridy = 0;
			
			createChart(xAxisTitle, xMin, xMax, yAxisTitle, yMin, yMax, dataFit);
			chartPanel.add(chart, chartConstraints);
			
			beamSizeFitsPanel = new JPanel();
			beamSizeFitsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
					 "Beam Size Fit", TitledBorder.CENTER, TitledBorder.TOP));
			GridBagLayout tlaylay = new GridBagLayout();
			beamSizeFitsPanel.setLayout(tlaylay);
			GridBagConstraints tlayconst = new GridBagConstraints();
			tlayconst.insets = new Insets(0,10,0,10);
			add(beamSizeFitsPanel, BorderLayout.SOUTH);
			int row = 0;
			int col = 0;
			// Fields wrap after four per row; e.g. with six input parameters they fill (0,0) to
			// (3,0), then (0,1) and (1,1), and RMS takes (2,1).
			int maxCol = 4;
			int i = 0;
			
			
		//fit input parameters
			ArrayList <FitParameter> fitParamsInputList = dataFit.getInputParameters();
			int numFits = (fitParamsInputList.size());
			// The extra slot holds the RMS field.
			fitFields = new JLabelJTextField[numFits+1];
			fitPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			fitPanel.setLayout(layout);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(0,10,0,10);
			constraints.anchor = GridBagConstraints.EAST;
			String fitTitle = dataFit.getFitTypeDescription();
			Color titledBorderColor = fitColors[0];
			TitledBorder border = BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(titledBorderColor), fitTitle, TitledBorder.CENTER, TitledBorder.TOP);
					border.setTitleColor(titledBorderColor);
			fitPanel.setBorder(border);
			tlayconst.gridx = 0;
			tlayconst.gridy = row;
			tlayconst.gridwidth = 1;
			tlaylay.setConstraints(fitPanel, tlayconst);
			beamSizeFitsPanel.add(fitPanel);
			// row and col now address cells inside fitPanel rather than beamSizeFitsPanel.
			row = 0;
			col = 0;
			
			for(i=0; i< fitParamsInputList.size(); i++) {
				FitParameter param = fitParamsInputList.get(i);
				JPanel fieldPanel = new JPanel();
				
				String fitLabel = new String(param.label);
				String temp2 = new String(param.unit);
				// The unit is added in parentheses only when non-empty, e.g. label "sigma" with
				// unit "mm" gives "sigma (mm):", with no unit "sigma:".
				if(temp2.length() > 0)
					fitLabel = fitLabel.concat(" ("+new String(temp2)+")");
				fitLabel = fitLabel.concat(":");
				JLabel fitlabel = new JLabel(fitLabel);
				
				fitFields[i] = new JLabelJTextField(nfFit.format(param.value));
				
				fieldPanel.add(fitlabel);
				fieldPanel.add(fitFields[i]);
				constraints.gridx = col;
				constraints.gridy = row;
				constraints.gridwidth = 1;
				layout.setConstraints(fieldPanel, constraints);
				fitPanel.add(fieldPanel);
				col++;
				if(col >= maxCol) {
					col = 0;
					row++;
				}
			}
			
			
			// The RMS field goes in the next free cell after the parameter loop, using the col and
			// row it left behind.
			JPanel fieldPanel = new JPanel();
			
			String fitLabel = new String("RMS");
			String temp2 = new String(dataFit.getRMSUnit());
			if(temp2.length() > 0)
				fitLabel = fitLabel.concat(" ("+new String(temp2)+")");
			fitLabel = fitLabel.concat(":");
			JLabel fitlabel = new JLabel(fitLabel);
			
			fitFields[numFits] = new JLabelJTextField(nfFit.format(dataFit.getRMS()));
			
			fieldPanel.add(fitlabel);
			fieldPanel.add(fitFields[numFits]);
			constraints.gridx = col;
			constraints.gridy = row;
			constraints.gridwidth = 1;
			layout.setConstraints(fieldPanel, constraints);
			fitPanel.add(fieldPanel);
			
			// Kept hidden until updateFitPlot supplies the first fit.
			setVisible(false);
		}
		
		
		/**
		 * Same chart setup as the plot panel, but the data set builder also adds a second renderer
		 * for the fit curve.
		 */
		private void createChart(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, 
								 double yMax, DataFit dataFit) {
		//construct chart
			chart = new Chart();
			
		//add some decorations
			initialSetup();
			
		//x axis
			chart.getXScale().setTitle(xAxisTitle);
			chart.getXAxis().setAutoRange(false);
			chart.getXAxis().setRange(xMin, xMax);
			
		//y axis
			chart.getYScale().setTitle(yAxisTitle);
			addMeasurementDeviceDataSet(yAxisTitle, yMin, yMax, dataFit);
		}
		
		
		public void initialSetup() {
			DataPickerInteractor dpi = new DataPickerInteractor();
			chart.addInteractor(dpi);
			ZoomInteractor zi = new ZoomInteractor();
			zi.setAnimationStep(0);
			chart.addInteractor(zi);
			chart.setDoubleBuffered(false);
			chart.setAutoAntiAliasing(false);
			chart.setAntiAliasingText(false);
			chart.setAntiAliasing(false);
			chart.setXScaleVisible(true);
			chart.setYScaleVisible(true);
			chart.setXGridVisible(grid);
			chart.setYGridVisible(grid);
		}
		
		
		public void addMeasurementDeviceDataSet(String relDevice, double yMin, double yMax, DataFit dataFit) {
			ScatterChartRenderer renderer;
			
			if(connectPoints) {
				renderer = new PolylineChartRenderer();
				renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white));
				if(showPoints) {
					renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
					renderer.setMarkerSize(plotMarkerSize);
				}
			} else {
				renderer = new ScatterChartRenderer();
				renderer.setStyle(0, new Style(plotColors[plotColorIndex],Color.white));
				renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
				renderer.setMarkerSize(plotMarkerSize);
					
			}
			renderer.setDataSource(new DefaultDataSource());
			
			// The measured set's name gets a " 0" suffix; the y scale title still uses relDevice
			// alone.
			String str = new String(relDevice+" "+0);
			dataSet = new DefaultDataSet(str, numPts, true);
			
			chart.addRenderer(renderer);
			renderer.getDataSource().addDataSet(dataSet);
			
		//assign values to y axis

			chart.getYAxis().setRange(yMin, yMax);
			chart.getYScale().setTitle(relDevice);
			chart.getYScale().setForegroundColor(plotColors[plotColorIndex]);
			chart.getYScale().getLabelRenderer().setForeground(plotColors[plotColorIndex]);
			chart.getYScale().setTitleColor(plotColors[plotColorIndex]);
		//fitted points
			ScatterChartRenderer lineRenderer = new PolylineChartRenderer();
			lineRenderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), fitColors[0], Color.white));
			lineRenderer.setDataSource(new DefaultDataSource());
			String temp = new String(dataFit.getFitTypeDescription());
			// The fit set is named by the fit type and built with numDivFitPlot+1, the number of
			// samples updateFitPlot adds.
			fitDataSet = new DefaultDataSet(temp, numDivFitPlot+1, true);
			
			chart.addRenderer(lineRenderer);
			lineRenderer.getDataSource().addDataSet(fitDataSet);
				
		}
		
		
	
		/**
		 * Replaces the chart contents and field values with the new scan and fit, then shows the
		 * panel. fit must have no more output parameters than the constructor's fit had input
		 * parameters, since those values are written into fitFields by index and RMS goes in slot
		 * numFits.
		 */
		public void updateFitPlot(double [] xArray, double [] yArray, double quadValue, DataFit fit) {
			titleLabel.setText("PIP2IT Scraper Scan for "+quadDevice+" = "+quadFormat.format(quadValue));
			
			// Both sets are emptied before refilling so repeated calls do not pile up old scans or
			// curves.
			int num = dataSet.getDataCount();
			if(num > 0) dataSet.remove(0, num-1);
			
			num = fitDataSet.getDataCount();
			if(num > 0) fitDataSet.remove(0, num-1);
			
		//add data points
			dataSet.add(xArray, yArray);
			
		//fit
			ArrayList <FitParameter> fitParamsOutputList = fit.getOutputParameters();
			int numFits = (fitParamsOutputList.size());
			for(int i=0; i<numFits; i++) {
				FitParameter param = fitParamsOutputList.get(i);
				fitFields[i].setText(nfFit.format(param.value));
			}
			
			fitFields[numFits].setText(nfFit.format(fit.getRMS()));
			
		//add fit curve points
			if(fitDataSet.getDataCount() > 0) {
				num = fitDataSet.getDataCount() - 1;
				fitDataSet.remove(0, num);
			}
			
			// Samples the fit at evenly spaced x from xMin to xMax; e.g. xMin -10, xMax 10 gives
			// interval 0.1 and x = -10, -9.9, up to about 10. Because the step is added
			// repeatedly, the last x can differ slightly from xMax.
			double xDataPt = xMin;
			double interval = (xMax - xMin)/((double)numDivFitPlot);
			for(int i=0; i<=numDivFitPlot; i++) {
				double yVal = fit.calculate(xDataPt);
				fitDataSet.add(xDataPt, yVal);
				xDataPt += interval;
			}
				
			// Hiding then showing makes the panel appear on the first call and makes it lay out
			// and repaint again on later calls.
			setVisible(false);
			setVisible(true);	
		}
	}

}
