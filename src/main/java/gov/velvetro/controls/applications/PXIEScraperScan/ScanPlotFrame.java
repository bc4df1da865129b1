/*
 * Shows a scraper scan as a live chart in a window, with panels below it that report beam-size fit
 * results. The outer frame only builds the window and passes every call on to its inner panel,
 * which owns the chart and the fit widgets. The panel keeps its bookkeeping in the outer frame's
 * fields: a running count of data sets, two parallel lists that map each data set number to a
 * renderer and a slot in that renderer's data source, and a name table used to overlay more data
 * sets on an existing renderer. Callers first register data sets and get back their numbers, then
 * stream points with addDataPoint, and later call updateFits to refresh the fit panels and redraw
 * the fit curves.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.Marker;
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ScanPlotFrame extends JFrame
{
	
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Formats the creation time shown under the title in the header.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	
	
	int numPts;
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
	 * Maps a device name or fit description to the renderer index that was registered for it, so
	 * that addMeasurementDeviceOverlayDataSet can find the renderer again. A later registration
	 * under the same name replaces the earlier one.
	 */
	Hashtable<String,Integer> measurementDeviceHt = new Hashtable<String,Integer>();

	// per data set index: renderer index and data set index inside that renderer's data source
	ArrayList<Integer> rendererIndexA = new ArrayList<Integer>();
	/**
	 * Kept in step with rendererIndexA, so entry k of both lists together locate data set k. Both
	 * lists only grow, in the order data sets are registered.
	 */
	ArrayList<Integer> dataSourceDataSetIndexA = new ArrayList<Integer>();
	/**
	 * Each counter is the next free number of its kind. numScales counts Y axes, numRenderers
	 * counts chart renderers, and numDataSets counts the logical data sets that callers address.
	 */
	int numDataSets = 0;
	int numRenderers = 0;
	int numScales = 0;
	
	
	/**
	 * Device data sets take colours from this palette in turn, and the index wraps after the last
	 * of its 11 entries.
	 */
	Color plotColors[] = { Color.black, new Color(255, 140, 0), new Color(0, 255, 255), new Color(165, 42, 42),
	                        new Color(148, 0, 211), new Color(92, 64, 51), new Color(255, 105, 180),
	                        new Color(255, 185, 15), new Color(199, 21, 133), new Color(244, 164,  96), Color.green };
	
	int plotColorIndex = 0;
	

	
	/**
	 * Fit i gets colour i modulo 3, and this colour is shared by its curve and by the border of
	 * its result panel.
	 */
	Color fitColors[] = { Color.red, Color.blue, new Color(0, 100, 0)};
	

	
	
	/**
	 * Marker codes passed to MarkerFactory, used in turn for each new device data set and wrapped
	 * by markerIndex.
	 */
	int markerIntArray[] = { 2, 6, 3, 5, 1, 4 };
	int markerIndex = 0;
	
	int	nLevel = 255;
	double exp = 1.0;
	
	
	
	/**
	 * The fixed 1100x700 preferred size, followed by pack() and setVisible(true), means the window
	 * appears as soon as it is constructed. The primary Y axis is registered under yTitle, so
	 * yTitle also becomes the name that overlay lookups must use for it.
	 */
	public	ScanPlotFrame(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax, int numPts, 
			boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid,
			ArrayList<BeamSizeFit> fits)
	{
		
		this.numPts = numPts;
		this.showPoints = showPoints;
		this.connectPoints = connectPoints;
		this.plotMarkerSize = plotMarkerSize;
		this.plotLineWidth = plotLineWidth;
		this.grid = grid;

		preferredHeight = 700;
		preferredWidth = 1100;

		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		
		plotPanel = new PlotPanel(xTitle, xMin, xMax, yTitle, yMin, yMax, fits);
						
		getContentPane().add(plotPanel);		
				
		setTitle("PIP2IT Scraper Scan");			

		// Closing the window disposes of it without exiting the application.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		pack();
		setVisible(true);
			
	}	
		
	
	/**
	 * index must be a number returned by one of the add...DataSet methods. Any index that has not
	 * been registered is ignored without error.
	 */
	public void addDataPoint(int index, double x, double y)
	{
		
		plotPanel.addDataPoint(index, x, y);
		
	}
	
	
	public void plotComplete()
	{
	
		
	}
	
	
	public void plotIncomplete()
	{
	
		
	}
	
	
	
	/**
	 * Returns the new data set number, or -1 if deviceName was never registered through
	 * addMeasurementDeviceDataSet.
	 */
	public int addMeasurementDeviceOverlayDataSet(String deviceName)
	{
		
		return plotPanel.addMeasurementDeviceOverlayDataSet(deviceName);
		
	}

	
	
	public int addMeasurementDeviceDataSet(String deviceName, double yMin, double yMax, ArrayList<BeamSizeFit> fits)
	{
		
		return plotPanel.addMeasurementDeviceDataSet(deviceName, yMin, yMax, fits);
		
	}	
	

	public void updateFits(ArrayList<BeamSizeFit> fits, ArrayList<JCheckBox> checkBoxes, BeamSizeRMS rms)
	{
	
		plotPanel.updateFits(fits, checkBoxes, rms);
	
	}
	
	

	/**
	 * Holds the chart in the centre, a title and timestamp header at the top, and the beam-size
	 * fit panels at the bottom. The fit panels stay hidden until updateFits shows them.
	 */
	class PlotPanel extends JPanel
	{		

		private static final long serialVersionUID = 1L;
				
		JPanel chartPanel;
		Chart chart;
		
		/**
		 * One curve data set per fit. They are created together with the first device data set, so
		 * this array's length is fixed by the fits list given at construction.
		 */
		DefaultDataSet fitDataSet[];
		/**
		 * Each fit curve is drawn from numDivFitPlot + 1 evenly spaced samples across the X range.
		 */
		int numDivFitPlot = 200;
		
		JPanel beamSizeFitsPanel;
		JPanel fitPanel[];
		/**
		 * fitFields[i] holds one field for each input parameter of fit i, followed by a last field
		 * for that fit's RMS.
		 */
		JLabelJTextField fitFields[][];
		DecimalFormat nfFit = new DecimalFormat("#0.####");
		
		JPanel beamSizeRMSPanel;
		JLabelJTextField beamSizeRMSBeamSize;
		JLabelJTextField beamSizeRMSBeamCurrent;
		JLabelJTextField beamSizeRMSBeamPosition;

		/**
		 * The fixed X range of the chart, which is also the span over which updateFits samples the
		 * fit curves.
		 */
		double xMin;
		double xMax;
		
		
		
		public PlotPanel(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax,
				ArrayList<BeamSizeFit> fits)
		{
					
			
			// These must be stored before createChart runs, because updateFits later samples the
			// curves between these bounds.
			this.xMin = xMin;
			this.xMax = xMax;

			setLayout(new BorderLayout());
			
			JPanel panel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			panel.setLayout(layout);	
			
			GridBagConstraints constraints = new GridBagConstraints();
			
			add(panel, BorderLayout.NORTH);
			
			
			JPanel panel_1 = new JPanel();
			panel_1.setLayout(new BorderLayout());
			titleLabel = new JLabel("PIP2IT Scraper Scan");
			Font fnt = titleLabel.getFont();
			Font fnt_new = fnt.deriveFont((float)(fnt.getSize() + 6));
			titleLabel.setFont(fnt_new);
			panel_1.add(titleLabel, BorderLayout.CENTER);	
			
			constraints.gridx = 0; constraints.gridy = 0; constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.CENTER;
			constraints.anchor = GridBagConstraints.CENTER;
			layout.setConstraints(panel_1, constraints);			
			panel.add(panel_1);
						
					
			JLabel headerLabel = new JLabel(simpleDateFormat.format(new Date()));
			
			constraints.gridx = 0; constraints.gridy = 1; constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.CENTER;
			layout.setConstraints(headerLabel, constraints);
			panel.add(headerLabel);
		
			
			
			chartPanel = new JPanel(new GridBagLayout());
			add(chartPanel, BorderLayout.CENTER);
			
			GridBagConstraints chartGBC = new GridBagConstraints();
			chartGBC.fill = GridBagConstraints.BOTH;
			chartGBC.anchor = GridBagConstraints.CENTER;
			chartGBC.weightx = 1.0;
			chartGBC.gridwidth = 2;	chartGBC.gridx = 0;
			// The large weighty lets the chart take nearly all the spare vertical space in its
			// grid cell.
			chartGBC.weighty = 100.0; chartGBC.gridy = 0;	
						
			// createChart must run before the add below, because it assigns the chart field that
			// is added here.
			createChart(xTitle, xMin, xMax, yTitle, yMin, yMax, fits);
			
			chartPanel.add(chart, chartGBC);
			
			
			
			
			beamSizeFitsPanel = new JPanel();
			beamSizeFitsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Beam Size Fit",
					TitledBorder.CENTER, TitledBorder.TOP));
			
			GridBagLayout panelGBL = new GridBagLayout();
			beamSizeFitsPanel.setLayout(panelGBL);
			
			GridBagConstraints panelGBC = new GridBagConstraints();
			
			
		
			panelGBC.insets = new Insets(0, 10, 0 ,10);
			
			add(beamSizeFitsPanel, BorderLayout.SOUTH);
			
			int beamSizeFitsPanelRow = 0;
			
			
			// fits must be non-null, because its size sets both fitPanel and fitFields, and the
			// nested loop below indexes them by fit.
			int numFits = fits.size();
			
			fitPanel = new JPanel[numFits];
			fitFields = new JLabelJTextField[numFits][];
			
			int gridWidth = 4;
			
			for (int i = 0; i < numFits; ++i)
			{
				
				BeamSizeFit fit = fits.get(i);
				
				ArrayList<BeamSizeFitParameter>inputParameters = fit.getInputParameters();
				int numPar = inputParameters.size();
				
				// The extra slot, at index numPar, holds the RMS field that is appended after the
				// parameters.
				fitFields[i] = new JLabelJTextField[numPar + 1];
				
				fitPanel[i] = new JPanel();
				
				GridBagLayout fitPanelGBL = new GridBagLayout();
				fitPanel[i].setLayout(fitPanelGBL);
				
				GridBagConstraints fitPanelGBC = new GridBagConstraints();
				
				fitPanelGBC.insets = new Insets(0, 10, 0, 10);
				fitPanelGBC.anchor = GridBagConstraints.EAST;
				
				String fitTypeDescription = fit.getFitTypeDescription();
	
				Color color = fitColors[i%fitColors.length];
				TitledBorder fitTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color),
						fitTypeDescription, TitledBorder.CENTER, TitledBorder.TOP);
				fitTitledBorder.setTitleColor(color);
					
				fitPanel[i].setBorder(fitTitledBorder);
				
								
				panelGBC.gridx = 0; panelGBC.gridy = beamSizeFitsPanelRow; panelGBC.gridwidth = 1;
				panelGBL.setConstraints(fitPanel[i], panelGBC);
				beamSizeFitsPanel.add(fitPanel[i]);	
				// Each fit panel starts hidden, and updateFits shows only the fits whose check box
				// is ticked.
				fitPanel[i].setVisible(false);

				++beamSizeFitsPanelRow;
			
				
				int fitPanelRow = 0;
				int fitPanelCol = 0;
				
				// Parameters fill a grid four columns wide, left to right. For example, five
				// parameters fill row 0, columns 0 to 3, then row 1, column 0, and the RMS field
				// then goes at row 1, column 1.
				for (int j = 0; j < numPar; ++j)
				{				
										
					BeamSizeFitParameter beamSizeFitParameter = inputParameters.get(j);
				
					JPanel tempPanel = new JPanel();
					
					// The label reads as the parameter name, followed by its unit in parentheses
					// when the unit is non-empty, and ends with a colon.
					String labelString = new String(beamSizeFitParameter.label);
					if (beamSizeFitParameter.unit.length()>0)
					{
						labelString += " (" + new String(beamSizeFitParameter.unit) + ")";
					}
					labelString += ":";
					
					JLabel label = new JLabel(labelString);
										
					// The field starts out showing the input (starting) value, and updateFits
					// later overwrites it with the output value.
					fitFields[i][j] = new JLabelJTextField(nfFit.format(beamSizeFitParameter.value));
					
					tempPanel.add(label);
					tempPanel.add(fitFields[i][j]);
					
					fitPanelGBC.gridx = fitPanelCol; fitPanelGBC.gridy = fitPanelRow; fitPanelGBC.gridwidth = 1;
					fitPanelGBL.setConstraints(tempPanel, fitPanelGBC);	
					fitPanel[i].add(tempPanel);
					
					++fitPanelCol;
					if (fitPanelCol >= gridWidth)
					{
						fitPanelCol = 0;
						++fitPanelRow;
					}
					
				}
					
				JPanel tempPanel = new JPanel();	
				String labelString = new String("RMS"); 
				String unit = fit.getRMSUnit();
				if (unit.length()>0)
				{
					labelString += " (" + new String(unit) + ")";
				}
				labelString += ":";
				
				JLabel label = new JLabel(labelString);
				fitFields[i][numPar] = new JLabelJTextField(nfFit.format(fit.getRMS()));
				tempPanel.add(label);
				tempPanel.add(fitFields[i][numPar]);
				// The RMS entry takes the grid cell that follows the last parameter, because
				// fitPanelCol and fitPanelRow have already moved past it.
				fitPanelGBC.gridx = fitPanelCol; fitPanelGBC.gridy = fitPanelRow; fitPanelGBC.gridwidth = 1;
				fitPanelGBL.setConstraints(tempPanel, fitPanelGBC);	
				fitPanel[i].add(tempPanel);
				
			}
			
			
			beamSizeRMSPanel = new JPanel();
			GridBagLayout beamSizeRMSPanelGBL = new GridBagLayout();
			beamSizeRMSPanel.setLayout(beamSizeRMSPanelGBL);
			
			GridBagConstraints beamSizeRMSPanelGBC = new GridBagConstraints();
			
			beamSizeRMSPanelGBC.insets = new Insets(0, 10, 0, 10);
			beamSizeRMSPanelGBC.anchor = GridBagConstraints.EAST;
			
			String beamSizeRMSTitledBorderTitle = "Beam Size RMS Calculation";

			// The RMS panel colour is picked two steps past the last fit. For example, with two
			// fits ndx is 3, and 3 % 3 gives red.
			int ndx = numFits + 1;

			Color color = fitColors[ndx%fitColors.length];
			TitledBorder beamSizeRMSTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color),
					beamSizeRMSTitledBorderTitle, TitledBorder.CENTER, TitledBorder.TOP);
			beamSizeRMSTitledBorder.setTitleColor(color);
				
			beamSizeRMSPanel.setBorder(beamSizeRMSTitledBorder);
				
							
			panelGBC.gridx = 0; panelGBC.gridy = beamSizeFitsPanelRow; panelGBC.gridwidth = 1;
			panelGBL.setConstraints(beamSizeRMSPanel, panelGBC);
			beamSizeFitsPanel.add(beamSizeRMSPanel);	
			// Stays hidden until updateFits receives an RMS result that was calculated
			// successfully.
			beamSizeRMSPanel.setVisible(false);
			
			++beamSizeFitsPanelRow;
			
						
			JPanel	tempPanel = new JPanel();
			
			String labelString = new String("RMS Beam Size (mm):");
				
			JLabel label = new JLabel(labelString);
												
			beamSizeRMSBeamSize = new JLabelJTextField(nfFit.format(0.0));
						
			tempPanel.add(label);
			tempPanel.add(beamSizeRMSBeamSize);
			
			beamSizeRMSPanelGBC.gridx = 0; beamSizeRMSPanelGBC.gridy = 0; beamSizeRMSPanelGBC.gridwidth = 1;
			beamSizeRMSPanelGBL.setConstraints(tempPanel, beamSizeRMSPanelGBC);	
			beamSizeRMSPanel.add(tempPanel);
							
			tempPanel = new JPanel();
			
			labelString = new String("Beam Current (mA)");
				
			label = new JLabel(labelString);
												
			beamSizeRMSBeamCurrent = new JLabelJTextField(nfFit.format(0.0));
						
			tempPanel.add(label);
			tempPanel.add(beamSizeRMSBeamCurrent);
			
			beamSizeRMSPanelGBC.gridx = 1; beamSizeRMSPanelGBC.gridy = 0; beamSizeRMSPanelGBC.gridwidth = 1;
			beamSizeRMSPanelGBL.setConstraints(tempPanel, beamSizeRMSPanelGBC);	
			beamSizeRMSPanel.add(tempPanel);
			
			tempPanel = new JPanel();
			
			labelString = new String("Beam Position (mm):");
				
			label = new JLabel(labelString);
												
			beamSizeRMSBeamPosition = new JLabelJTextField(nfFit.format(0.0));
						
			tempPanel.add(label);
			tempPanel.add(beamSizeRMSBeamPosition);
			
			beamSizeRMSPanelGBC.gridx = 2; beamSizeRMSPanelGBC.gridy = 0; beamSizeRMSPanelGBC.gridwidth = 1;
			beamSizeRMSPanelGBL.setConstraints(tempPanel, beamSizeRMSPanelGBC);	
			beamSizeRMSPanel.add(tempPanel);
			
			// The whole fit area is hidden at first and shown again by the end of each updateFits
			// call.
			beamSizeFitsPanel.setVisible(false);

			
		}	
						
		
		
		/**
		 * Sets up the chart, fixes the X axis to [xMin, xMax] with auto-ranging turned off, and
		 * registers the primary device data set, which also creates the fit curve data sets.
		 */
		private void createChart(String xTitle, double xMin, double xMax, String yTitle, double yMin, double yMax,
				ArrayList<BeamSizeFit> fits)
		{
										
			
			chart = new Chart();
									
			initialSetup();
					
			chart.getXScale().setTitle(xTitle);
			chart.getXAxis().setAutoRange(false);
			chart.getXAxis().setRange(xMin, xMax);
			
			chart.getYScale().setTitle(yTitle);
			
			addMeasurementDeviceDataSet(yTitle, yMin, yMax, fits);
			
			
		}
				

		
		/**
		 * Needs the chart field to be assigned already. It adds point picking and zoom, where an
		 * animation step of 0 gives an immediate zoom, turns off double buffering and all
		 * anti-aliasing, and shows the grid only when the grid flag is set.
		 */
		public void initialSetup()
		{
			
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
		 * Adds a renderer on a new Y axis and returns the data set number for it. The first call,
		 * which has ret 0, uses the chart's default Y axis and also adds one curve renderer per
		 * fit on that same axis. For example, with two fits, the device gets number 0, the fit
		 * curves get 1 and 2, and the next device call returns 3 on Y axis 1.
		 */
		public int addMeasurementDeviceDataSet(String deviceName, double yMin, double yMax, ArrayList<BeamSizeFit> fits)
		{
			
			int ret = numDataSets;
			
			// The new renderer and Y axis are addressed by the count of axes so far, so the first
			// device goes on axis 0.
			int ndx = numScales;
							
			
			ScatterChartRenderer renderer;
			
			Marker marker = null;
			

			// With connectPoints set, a polyline is drawn and markers are added only if showPoints
			// is also set. Without it, a scatter plot is drawn, which always carries markers.
			if (connectPoints)
			{
				renderer = new PolylineChartRenderer();
				renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex],
						Color.white));
				if (showPoints)
				{
					marker = MarkerFactory.getMarker(markerIntArray[markerIndex]);					
					renderer.setMarker(marker);
					renderer.setMarkerSize(plotMarkerSize);
				}
			}
			else
			{
				renderer = new ScatterChartRenderer();
				renderer.setStyle(0, new Style(plotColors[plotColorIndex], Color.white));
				marker = MarkerFactory.getMarker(markerIntArray[markerIndex]);
				renderer.setMarker(marker);
				renderer.setMarkerSize(plotMarkerSize);
			}
	
			renderer.setDataSource(new DefaultDataSource());
			
	
			String dataSourceName = new String(deviceName + " " + 0);
			DefaultDataSet dataSet = new DefaultDataSet(dataSourceName, numPts, true);
			
			// Every device after the first needs its own Y axis, and the call order matters: that
			// axis must exist before addRenderer and getYAxis use index ndx.
			if (ret != 0)	chart.addYAxis(true, false);

			chart.addRenderer(ndx, renderer);
			renderer.getDataSource().addDataSet(dataSet);
			
			chart.getYAxis(ndx).setRange(yMin, yMax);
			chart.getYScale(ndx).setTitle(deviceName);
			chart.getYScale(ndx).setForegroundColor(plotColors[plotColorIndex]);
			chart.getYScale(ndx).getLabelRenderer().setForeground(plotColors[plotColorIndex]);
			chart.getYScale(ndx).setTitleColor(plotColors[plotColorIndex]);	
			
			// Later Y scales are synchronized with the primary scale, and each keeps its own range
			// and colour.
			if (ret != 0)	chart.getYScale(ndx).synchronizeWith(chart.getYScale(), true);
			
			// Registers the device under the renderer index it is about to receive, so that
			// overlays can add data sets to this renderer later.
			measurementDeviceHt.remove(deviceName);
			measurementDeviceHt.put(deviceName, new Integer(numRenderers));
	
			rendererIndexA.add(new Integer(numRenderers));
			dataSourceDataSetIndexA.add(new Integer(0));
							
			++numRenderers;
			++numDataSets;
			
			// Moves on to the next colour and marker, so the next device looks different, wrapping
			// at the end of each array.
			++plotColorIndex;
			if (plotColorIndex >= plotColors.length) plotColorIndex = 0;
			
			++markerIndex;
			if (markerIndex >= markerIntArray.length) markerIndex = 0;
			
			
			// Fit curves share the primary Y axis, ndx 0, and each uses a polyline in its fit
			// colour with no markers.
			if(ret == 0)	//the first data set also gets one curve data set per fit
			{			
				int numFits = fits.size();
	
				fitDataSet = new DefaultDataSet[numFits];
	
				int numFitColors = fitColors.length;
	
				for (int i = 0; i < numFits; ++i)
				{	
					PolylineChartRenderer fitRenderer = new PolylineChartRenderer();
					fitRenderer.setStyle
					(
							0,  
							new Style(new BasicStroke(plotLineWidth), fitColors[i%numFitColors], Color.white)
					);
							
					fitRenderer.setDataSource(new DefaultDataSource());
							
					String dataSourceName1 = new String(fits.get(i).getFitTypeDescription());
					// Sized for numDivFitPlot + 1 samples, which matches the inclusive sampling
					// loop in updateFits.
					fitDataSet[i] = new DefaultDataSet(dataSourceName1, numDivFitPlot+1, true);
					chart.addRenderer(ndx, fitRenderer);
					fitRenderer.getDataSource().addDataSet(fitDataSet[i]);

					measurementDeviceHt.remove(dataSourceName1);
					measurementDeviceHt.put(dataSourceName1, new Integer(numRenderers));
									
					rendererIndexA.add(new Integer(numRenderers));
					dataSourceDataSetIndexA.add(new Integer(0));
								
					++numRenderers;
					++numDataSets;
				}
				
			}
			
			// Incremented only after the fit renderers are added, so they stay on the same axis as
			// the first device.
			++numScales;
						
			return(ret);
	
		}
		
		
		/**
		 * Adds a further data set to the renderer already registered under deviceName, for example
		 * a repeat scan of the same device. It returns the new data set number, or -1 if the name
		 * is unknown. Its slot is the renderer's current data-set count, so the third overlay on a
		 * renderer gets slot 3 and the name "device 3".
		 */
		public int addMeasurementDeviceOverlayDataSet(String deviceName)
		{
			
			int ret = numDataSets;

			
			Integer rendererInteger = measurementDeviceHt.get(deviceName);
			
			if (rendererInteger == null)
			{
				ret = -1;
				return(ret);
			}
							
			
			// The cast holds because every renderer made in this class is a ScatterChartRenderer
			// or a PolylineChartRenderer.
			ScatterChartRenderer renderer = (ScatterChartRenderer)chart.getRenderer(rendererInteger); 
			
			Marker marker = renderer.getMarker();
			int markerSize = renderer.getMarkerSize();		
			
			Style style = renderer.getStyle(0);

			int datasetIndex = renderer.getDataSource().getDataSetsCount();
						

			DataSource dataSource = renderer.getDataSource();
			String dataSetName = new String(deviceName + " " + datasetIndex);			
			dataSource.addDataSet(new DefaultDataSet(dataSetName, numPts, true));
					
			renderer.setMarker(marker);
			renderer.setMarkerSize(markerSize);			
			
			// The table holds exactly one name only when a single device is registered and there
			// are no fits. In that case each overlay gets the next palette colour, and otherwise
			// it reuses the renderer's first style.
			if (measurementDeviceHt.size() == 1)
			{
				style = new Style(plotColors[plotColorIndex], Color.white);
				
				++plotColorIndex;
				if (plotColorIndex >= plotColors.length) plotColorIndex = 0;
			}
			
			renderer.setStyle(datasetIndex, style);
									
			// Maps the new data set number to the existing renderer and its new slot, so that
			// addDataPoint reaches it.
			rendererIndexA.add(new Integer(rendererInteger.intValue()));
			dataSourceDataSetIndexA.add(new Integer(datasetIndex));
			
			++numDataSets;
			
			return(ret);

		}
		
		
		
		
		public void setXScaleTitle(String title)
		{
			this.chart.getXScale().setTitle(title);
		}
		
		
		/**
		 * Uses the two parallel lists to turn a data set number into a renderer and a slot, then
		 * appends the point to that data set.
		 */
		public void addDataPoint(int index, double x, double y)
		{
			
			if (index >= 0 && index < numDataSets)
			{
				
				int rendererIndex = rendererIndexA.get(index).intValue();
				int dataSourceDataSetIndex = dataSourceDataSetIndexA.get(index).intValue();
				
				chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSourceDataSetIndex).add(x, y);
				
			}
			
		}
	
		
		/**
		 * checkBoxes must hold at least as many entries as fits, and fits must not be longer than
		 * the list used at construction, because both fitPanel and fitDataSet are indexed by fit.
		 * A ticked fit has its fields filled from the output parameters, and an unticked fit has
		 * its panel hidden.
		 */
		public void updateFits(ArrayList<BeamSizeFit> fits, ArrayList<JCheckBox> checkBoxes, BeamSizeRMS rms)
		{
		
			int numFits = fits.size();
			
			for (int i = 0; i < numFits; ++i)
			{
						
				if (!checkBoxes.get(i).isSelected())
				{
					fitPanel[i].setVisible(false);
				}
				else
				{
				
					BeamSizeFit fit = fits.get(i);
					ArrayList <BeamSizeFitParameter> outputParameters = fit.getOutputParameters();
					
					// The RMS field sits at index numPar, so the output parameters are expected to
					// have the same count as the input parameters that sized fitFields[i].
					int numPar = outputParameters.size();
					
					for (int j = 0; j < numPar; ++j)
					{
						
						BeamSizeFitParameter beamSizeFitParameter = outputParameters.get(j);
						
						fitFields[i][j].setText(nfFit.format(beamSizeFitParameter.value));
						
					}
				
					
					fitFields[i][numPar].setText(nfFit.format(fit.getRMS()));

					
					fitPanel[i].setVisible(true);				
				
				}
				
			}
		
			
			// When no valid result is given, the RMS panel keeps its current visibility and
			// values.
			if ((rms != null) && rms.getCalculatedOk())
			{
				
				beamSizeRMSBeamSize.setText(nfFit.format(rms.getRMSBeamSize()));
				beamSizeRMSBeamCurrent.setText(nfFit.format(rms.getBeamCurrent()));
				beamSizeRMSBeamPosition.setText(nfFit.format(rms.getBeamPosition()));
				
				beamSizeRMSPanel.setVisible(true);
				
			}
	
			
			// Hiding and then showing the panel again makes Swing lay it out anew after the child
			// panels changed visibility.
			beamSizeFitsPanel.setVisible(false);
			beamSizeFitsPanel.setVisible(true);
			
			
			for (int i = 0; i < numFits; ++i)
			{
			
				// Every existing curve point is removed first, so a fit that is now unticked is
				// left with an empty curve.
				if (fitDataSet[i].getDataCount() > 0)
				{
					int endNdx = fitDataSet[i].getDataCount() - 1;
					fitDataSet[i].remove(0, endNdx);
				}
			
				if(checkBoxes.get(i).isSelected())
				{

					// The loop samples the fit function from xMin to xMax inclusive. For example,
					// with xMin -10 and xMax 10, dx is 20/200 = 0.1, which gives the 201 points
					// -10, -9.9, and so on up to about 10, with rounding that builds up because x
					// is advanced by repeated addition.
					double x = xMin;
					double dx = (xMax - xMin)/numDivFitPlot;
					
					for (int j = 0; j <= numDivFitPlot; ++j)
					{

						double y = fits.get(i).calculate(x);
						fitDataSet[i].add(x, y);
						x += dx;

					}
				
				}
				
			}
		
		}
		
	}

}
