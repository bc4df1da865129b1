/*
 * Builds a Swing window that plots scraper scan data against scan position as markers or connected
 * points, overlays curves computed from beam size fits, and lists the fitted values below the
 * chart. The outer frame stores the display options, then builds an inner panel whose constructor
 * lays out a title block, creates the chart through createChart and the shared
 * addMeasurementDeviceDataSet, and prepares hidden panels for each fit and for an RMS beam size
 * result. More measurement sets can be added later, each on its own Y axis. updateFits expects the
 * same fits list, in the same order, that was given at construction; it fills the fit fields,
 * shows the panels for selected fits and resamples each fit curve over the current X axis limits.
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/*
 * Class to display a plot frame with scraper scan data and beam size fits.
 */
public class ScanPlotFrame extends JFrame 
{
	private static final long serialVersionUID = 1L;
    /**
     * Used in the title block both for the time the window is built and for the file date; the
     * pattern gives weekday, day, abbreviated month, year and 24-hour time.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    /**
     * The frame constructor sets these display flags before the plot panel exists, because chart
     * setup and every later data set read them: markers, joining lines and grid lines.
     */
    boolean							showPoints;
    boolean							connectPoints;
    boolean							grid;
    JLabel							titleLabel;
    PlotPanel						plotPanel;
    int								preferredHeight;
    int								preferredWidth;
    /**
     * Default marker size and line width, both replaced by the constructor arguments.
     */
    int								plotMarkerSize = 3;
    int								plotLineWidth = 1;
    DecimalFormat					nf = new DecimalFormat("#0.####");
	/**
	 * Maps a measurement name or fit description to the renderer index it was given; a repeated
	 * name is overwritten, so the latest renderer wins.
	 */
	Hashtable<String,Integer> 		measurementDeviceHt = new Hashtable<String,Integer>();
	/**
	 * Gets one entry per renderer added, whether measurement or fit, and stays in step with
	 * dataSourceDataSetIndexA; that list always stores 0 because each data source here holds one
	 * data set.
	 */
	ArrayList<Integer>				rendererIndexA = new ArrayList<Integer>();
	ArrayList<Integer>				dataSourceDataSetIndexA = new ArrayList<Integer>();
	/**
	 * numDataSets and numRenderers both rise for measurement sets and fit curves, while numScales
	 * rises once per measurement set, so after a first set with two fits they read 3, 3 and 1.
	 */
	int								numDataSets = 0;
	int								numRenderers= 0;
	int								numScales= 0;
	/**
	 * Measurement colors, taken in turn and wrapped after the eleventh; a set's color also tints
	 * its Y scale.
	 */
	Color[]							plotColors = {Color.black, new Color(255,140,0), new Color(0,255,255), new Color(165,42,42), 
			new Color(148,0,211), new Color(92,64,51), new Color(255,105,180), new Color(255,185,15), 
			new Color(199,21,133), new Color(244,164,96), Color.green};
	/**
	 * Cursor into plotColors that is shared by all addMeasurementDeviceDataSet calls on this
	 * frame.
	 */
	int								plotColorIndex = 0;
	/**
	 * Fit i uses fitColors[i % 3] for both its curve and its value panel, so a fourth fit reuses
	 * red.
	 */
	Color[]							fitColors = {Color.red,  Color.blue, new Color(0,100,0)};
	// Marker types passed to MarkerFactory.getMarker
	int[]							markerIntArray = {2, 6, 3, 5, 1, 4}; 
	/**
	 * Advanced and wrapped together with plotColorIndex; with six markers and eleven colors, a
	 * color and marker pair repeats only after 66 sets.
	 */
	int								markerIndex=0;


    /* 
	 * Constructor to make display for a single scaled data set
	 * 
	 * X Axis - xValues
	 * Y Axis - yValues
	 */
    public ScanPlotFrame(String xName, double xMin, double xMax, boolean xAutoRange, String yName, double yMin, double yMax, boolean yAutoRange, 
    		boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid,
    		ArrayList<BeamSizeFit> fits, double[] xValues, double[] yValues,
    		String fileName, Date fileDate) {
        // These fields must be set before PlotPanel is built, because its constructor calls
        // createChart and addMeasurementDeviceDataSet, and those read them.
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.plotMarkerSize = plotMarkerSize;
        this.plotLineWidth = plotLineWidth;
        this.grid = grid;
        
        //		Set up the panel size.
        preferredHeight = 700;
        preferredWidth = 1100;

        setPreferredSize(new Dimension(preferredWidth, preferredHeight));

        plotPanel = new PlotPanel(xName, xMin, xMax, xAutoRange, yName, yMin, yMax, yAutoRange, fits, xValues, yValues, fileName, fileDate);

        // Add the plot panel to the content pane.

        getContentPane().add(plotPanel);
        setTitle("PIP2IT Scraper Scan");
        // Closing disposes only this window and does not exit the JVM.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // pack sizes the frame from the preferred size set above before the frame is shown.
        pack();
        setVisible(true);
    }

    /*
     * Method to add a scaled Data Set to the plot
     */
    
	public int addMeasurementDeviceDataSet(String yName, double yMin, double yMax, boolean yAutoRange, 
			ArrayList<BeamSizeFit> fits, double[] xValues, double[] yValues) {
		// Delegates to the panel; the returned index also counts fit curves added by the first
		// call.
		return plotPanel.addMeasurementDeviceDataSet(yName, yMin, yMax, yAutoRange, fits, xValues, yValues);
	}	
    
	/*
	 * Update the fit results and fit curves
	 */
	public void updateFits(ArrayList<BeamSizeFit> fits, ArrayList<JCheckBox> checkBoxes, BeamSizeRMS rms) {
		// Delegates to the panel, whose fit arrays were sized from the fits list given to the
		// constructor, so fits and checkBoxes must follow that same order.
		plotPanel.updateFits(fits, checkBoxes, rms);
	}	

    /*
    * Class defining scatter plot panel.
    */
	
    class PlotPanel extends JPanel 
    {
		private static final long serialVersionUID = 1L;
		//Define the plot panel layout. This consists of a titleData panel 
        //at the top of the panel, a Chart at the center of the panel
        //and the beam size fits panel at the bottom.
        JPanel 							chartPanel;
        Chart 							chart;
        /**
         * Holds one data set per fit; these are created with the first measurement set and
         * refilled by updateFits.
         */
        DefaultDataSet[]				fitDataSet;
        /**
         * Number of intervals each fit curve is sampled over; the curve has one more point than
         * this, so both ends of the axis are included.
         */
        int								numDivFitPlot = 200;
        JPanel							beamSizeFitsPanel;
        JPanel[]						fitPanel;
        /**
         * Row i holds one field per input parameter of fit i, plus one more at the end for that
         * fit's RMS.
         */
        JLabelJTextField[][]			fitFields;
        DecimalFormat					nfFit = new DecimalFormat("#0.####");
        JPanel							beamSizeRMSPanel;
        JLabelJTextField				beamSizeRMSBeamSize;
        JLabelJTextField				beamSizeRMSBeamCurrent;
        JLabelJTextField				beamSizeRMSBeamPosition;
        /**
         * Start from the X limits passed in; updateFits later overwrites them with the chart's
         * current X axis range, so fit curves follow zooming.
         */
        double							xMin;
        double							xMax;

        public PlotPanel(String xName, double xMin, double xMax, boolean xAutoRange, String yName, double yMin, double yMax, boolean yAutoRange,
        		ArrayList<BeamSizeFit> fits, double[] xValues, double[] yValues, String fileName, Date fileDate) {
        	this.xMin = xMin;
        	this.xMax = xMax;
            setLayout(new BorderLayout());
            JPanel titleDataPanel = new JPanel();
            GridBagLayout gbl = new GridBagLayout();
            titleDataPanel.setLayout(gbl);
            GridBagConstraints c = new GridBagConstraints();
            add(titleDataPanel, BorderLayout.NORTH);
            // Make title
            JPanel titlePanel = new JPanel();
            titlePanel.setLayout(new BorderLayout());
            //            Add title label and font
            titleLabel = new JLabel("PIP2IT "+xName+" Scraper Scan");
            Font font = titleLabel.getFont();
            Font font1 = font.deriveFont(font.getSize()+6f);
            titleLabel.setFont(font1);
            titlePanel.add(titleLabel, BorderLayout.CENTER);
            c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
            c.anchor = GridBagConstraints.CENTER ; c.anchor = GridBagConstraints.CENTER ;
            gbl.setConstraints(titlePanel, c); 
            titleDataPanel.add(titlePanel);
            // Date/time label
            JLabel dateTimeTitle = new JLabel(simpleDateFormat.format(new Date()));
            c.gridx = 0; c.gridy = 1; c.gridwidth = 1;
            c.anchor = GridBagConstraints.CENTER ;
            gbl.setConstraints(dateTimeTitle, c); 
            titleDataPanel.add(dateTimeTitle);
            
            // Make File Name Labels            
            JPanel fileNamePanel = new JPanel();
            c.gridx = 0; c.gridy = 2; c.gridwidth = 1;
            c.anchor = GridBagConstraints.CENTER ; 
            gbl.setConstraints(fileNamePanel, c); 
            titleDataPanel.add(fileNamePanel);
            
            // The file name and file date sit side by side in a nested grid, in columns 0 and 1 of
            // one row.
            GridBagLayout gbl1 = new GridBagLayout();
            fileNamePanel.setLayout(gbl1);
            GridBagConstraints c1 = new GridBagConstraints();

            JPanel fileNameItemPanel = new JPanel();
            JLabel fileNameLabel = new JLabel("File: ");
            JLabel fileNameField = new JLabel(fileName);
            fileNameItemPanel.add(fileNameLabel);
            fileNameItemPanel.add(fileNameField);
            c1.gridx = 0; c1.gridy = 0; c1.gridwidth = 1;
            c1.anchor = GridBagConstraints.WEST;
            c1.insets = new Insets(5,10,5,10);
            gbl1.setConstraints(fileNameItemPanel, c1); 
            fileNamePanel.add(fileNameItemPanel);
            
            // Make File Date Labels            
            JPanel fileDatePanel = new JPanel();
            JLabel fileDateCaption = new JLabel("File Date: ");
            // SimpleDateFormat.format throws on null, so fileDate must be supplied.
            JLabel fileDateField = new JLabel(simpleDateFormat.format(fileDate));
            fileDatePanel.add(fileDateCaption);
            fileDatePanel.add(fileDateField);
            c1.gridx = 1; c1.gridy = 0; c1.gridwidth = 1;
            c1.anchor = GridBagConstraints.WEST;
            gbl1.setConstraints(fileDatePanel, c1); 
            fileNamePanel.add(fileDatePanel);
                             
            // Add the chart panel.
            chartPanel = new JPanel(new GridBagLayout());
            add(chartPanel, BorderLayout.CENTER);
            GridBagConstraints constraints = new GridBagConstraints();
            // The chart fills both directions and gets nearly all the spare vertical space because
            // of the large weighty.
            constraints.fill = GridBagConstraints.BOTH;
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.weightx = 1.0;
            constraints.gridwidth = 2;
            constraints.gridx = 0;
            constraints.weighty = 100;
            constraints.gridy = 0;

            //			Now create the chart for the first time.
            createChart(xName, xMin, xMax, xAutoRange, yName, yMin, yMax, yAutoRange, fits, xValues, yValues);

            // chart exists only after createChart has run, so createChart must come before this
            // add.
            chartPanel.add(chart, constraints);
            
            // Beam size fits panel            
            beamSizeFitsPanel = new JPanel();
            beamSizeFitsPanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(Color.blue),
                                         "Beam Size Fit",
                                         TitledBorder.CENTER,
                                         TitledBorder.TOP));
            
            
            GridBagLayout gbl2 = new GridBagLayout();
            beamSizeFitsPanel.setLayout(gbl2);
            GridBagConstraints c2 = new GridBagConstraints();
            c2.insets = new Insets(0,10,0,10);
             
            // The whole fit area starts hidden and is first shown by updateFits.
            add(beamSizeFitsPanel, BorderLayout.SOUTH);
            // Next grid row in beamSizeFitsPanel; each fit panel takes one row, and the RMS panel
            // takes the row after the last fit.
            int fitPanelGridy = 0;
            
            // With an empty fits list, no fit panels are built and only the RMS panel is added.
            int nFits = fits.size();
            fitPanel = new JPanel[nFits];
            fitFields = new JLabelJTextField[nFits][];
            
            int nThisRow = 0;
            // Parameter fields wrap after four per row.
            int maximumColumns = 4;
            // Individual fit panels
            for (int i=0; i<nFits; i++) {
            	BeamSizeFit fit = fits.get(i);
	            // The row is sized from the input parameters, and updateFits later writes output
	            // parameters into the same slots, so both lists need the same length for the RMS
	            // slot to stay last.
	            ArrayList<BeamSizeFitParameter>fitParameters = fit.getInputParameters();
	            int nFitParameters = fitParameters.size();
            	fitFields[i] = new JLabelJTextField[nFitParameters+1];
            	fitPanel[i] = new JPanel();
            	GridBagLayout gbl3 = new GridBagLayout();
                fitPanel[i].setLayout(gbl3);
                GridBagConstraints c3 = new GridBagConstraints();
                c3.insets = new Insets(0,10,0,10);
                c3.anchor = GridBagConstraints.EAST;
                
                // Title border for this fit
                String title = fit.getFitTypeDescription();
                // The border color matches the curve color that addMeasurementDeviceDataSet chose
                // for fit i.
                Color color = fitColors[i % fitColors.length];
                TitledBorder tb = BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(color),
                        title,
                        TitledBorder.CENTER,
                        TitledBorder.TOP);
                tb.setTitleColor(color);
                fitPanel[i].setBorder(tb);
                
                c2.gridx = 0; c2.gridy = fitPanelGridy; c2.gridwidth=1; 
                gbl2.setConstraints(fitPanel[i], c2); 
                beamSizeFitsPanel.add(fitPanel[i]);
                // Stays hidden until updateFits finds this fit's check box selected.
                fitPanel[i].setVisible(false);
                fitPanelGridy++;
            	
            	// Loop over input parameters for this fit
            	nThisRow = 0;
	            int nThisColumn = 0; 
	            for (int j=0; j<nFitParameters; j++) {
	            	BeamSizeFitParameter fitParameter = fitParameters.get(j);
	                JPanel fitItemPanel = new JPanel();
	                String labelS = new String(fitParameter.label);
	                // A unit is appended in parentheses only when it is non-empty; label A with
	                // unit mm gives "A (mm):", and without a unit gives "A:".
	                if (fitParameter.unit.length() > 0) {
	                	labelS = labelS + " ("+new String(fitParameter.unit)+")";
	                }
	                labelS = labelS + ":"; 
	                JLabel label = new JLabel(labelS);
	                fitFields[i][j] = new JLabelJTextField(nfFit.format(fitParameter.value));
	                fitItemPanel.add(label);
	                fitItemPanel.add(fitFields[i][j]);
	                c3.gridx  = nThisColumn;  c3.gridy = nThisRow; c3.gridwidth=1;
	                gbl3.setConstraints(fitItemPanel, c3); 
	                fitPanel[i].add(fitItemPanel);
	                nThisColumn++;
	                // Wraps after the fourth column, so five parameters fill columns 0 to 3 of row
	                // 0 and column 0 of row 1.
	                if (nThisColumn >= maximumColumns) {
	                	nThisColumn = 0;
	                	nThisRow++;
	                }
	            }
                // The RMS field takes the next free cell after the parameters: with five
                // parameters it goes to row 1, column 1, and with exactly four it goes to row 1,
                // column 0, because the counter has already wrapped.
                JPanel fitItemPanel = new JPanel();
                String labelS = new String("RMS");
                String units = fit.getRMSUnit();
                if (units.length() > 0) {
                	labelS = labelS + " ("+new String(units)+")";
                }
                labelS = labelS + ":"; 
                JLabel label = new JLabel(labelS);
                // Stored in the extra last slot of the row, at index nFitParameters, where
                // updateFits writes the fit's RMS.
                fitFields[i][nFitParameters] = new JLabelJTextField(nfFit.format(fit.getRMS()));
                fitItemPanel.add(label);
                fitItemPanel.add(fitFields[i][nFitParameters]);
                c3.gridx  = nThisColumn;  c3.gridy = nThisRow; c3.gridwidth=1;
                gbl3.setConstraints(fitItemPanel, c3); 
                fitPanel[i].add(fitItemPanel);

	        }
            
            // Beam Size RMS Panel 
            beamSizeRMSPanel = new JPanel();
            GridBagLayout gbl4 = new GridBagLayout();
            beamSizeRMSPanel.setLayout(gbl4);
            GridBagConstraints c4 = new GridBagConstraints();
            c4.insets = new Insets(0,10,0,10);
            c4.anchor = GridBagConstraints.EAST;
            // Title border for the RMS calculation
            String title = "Beam Size RMS Calculation";
            // Uses color index (nFits + 1) % 3, so one fit gives index 2 (dark green) and two fits
            // give index 0 (red).
            Color color = fitColors[(nFits+1) % fitColors.length];
            TitledBorder tb = BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(color),
                    title,
                    TitledBorder.CENTER,
                    TitledBorder.TOP);
            tb.setTitleColor(color);
            beamSizeRMSPanel.setBorder(tb);
            
            c2.gridx = 0; c2.gridy = fitPanelGridy; c2.gridwidth=1; 
            gbl2.setConstraints(beamSizeRMSPanel, c2); 
            beamSizeFitsPanel.add(beamSizeRMSPanel);
            // Stays hidden until updateFits receives an RMS result whose calculation succeeded.
            beamSizeRMSPanel.setVisible(false);
            fitPanelGridy++;
            
            JPanel fitItemPanel = new JPanel();
            String labelS = new String("RMS Beam Size (mm):");
            JLabel label = new JLabel(labelS);
            // The three RMS fields start at 0 and change only in updateFits.
            beamSizeRMSBeamSize = new JLabelJTextField(nfFit.format(0.));
            fitItemPanel.add(label);
            fitItemPanel.add(beamSizeRMSBeamSize);
            c4.gridx  = 0;  c4.gridy = 0; c4.gridwidth=1;
            gbl4.setConstraints(fitItemPanel, c4); 
            beamSizeRMSPanel.add(fitItemPanel);
            
            fitItemPanel = new JPanel();
            labelS = new String("Beam Current (mA)");
            label = new JLabel(labelS);
            beamSizeRMSBeamCurrent = new JLabelJTextField(nfFit.format(0.));
            fitItemPanel.add(label);
            fitItemPanel.add(beamSizeRMSBeamCurrent);
            c4.gridx  = 1;  c4.gridy = 0; c4.gridwidth=1;
            gbl4.setConstraints(fitItemPanel, c4); 
            beamSizeRMSPanel.add(fitItemPanel);
            
            fitItemPanel = new JPanel();
            labelS = new String("Beam Position (mm):");
            label = new JLabel(labelS);
            beamSizeRMSBeamPosition = new JLabelJTextField(nfFit.format(0.));
            fitItemPanel.add(label);
            fitItemPanel.add(beamSizeRMSBeamPosition);
            c4.gridx  = 2;  c4.gridy = 0; c4.gridwidth=1;
            gbl4.setConstraints(fitItemPanel, c4); 
            beamSizeRMSPanel.add(fitItemPanel);
            
            beamSizeFitsPanel.setVisible(false);
        }

        /**
         * Builds a new chart, applies the interactors and display settings, sets up the X axis,
         * then adds the first measurement set through the shared method so it goes on scale 0 and
         * gets the fit curves.
         */
        private void createChart(String xName, double xMin, double xMax, boolean xAutoRange, String yName, double yMin, double yMax, boolean yAutoRange,
        		ArrayList<BeamSizeFit> fits, double[] xValues, double[] yValues) {
            //			Create the chart widget.
            chart = new Chart();

            initialSetup();

            //			Set the axis and plot titles.
            chart.getXScale().setTitle(xName);
            //	Determine whether the plot scale should autoscale.
            if (xAutoRange){
                chart.getXAxis().setAutoRange(true);
            } else {
                chart.getXAxis().setAutoRange(false);
                chart.getXAxis().setRange(xMin,xMax);
                // The Y scale title is set here only for a fixed X range, but
                // addMeasurementDeviceDataSet sets it again in both cases.
                chart.getYScale().setTitle(yName);
            }
            // Runs while numDataSets is still 0, so this set uses the chart's default Y axis and
            // receives the fit renderers.
            addMeasurementDeviceDataSet(yName, yMin, yMax, yAutoRange, fits, xValues, yValues);
        }


        /**
         * Adds the point picking and zooming interactors and applies the display settings;
         * createChart runs this on each new chart before any data set is added.
         */
        public void initialSetup() {
            // Add the data picker interactor.
            DataPickerInteractor dpi = new DataPickerInteractor();
            chart.addInteractor(dpi);
            ZoomInteractor zi = new ZoomInteractor();
            zi.setAnimationStep(0);
            chart.addInteractor(zi);
            //			Use a lower quality display.
            chart.setDoubleBuffered(false);  				
            chart.setAutoAntiAliasing( false );
            chart.setAntiAliasingText( false );
            chart.setAntiAliasing(false);

            //			Turn X and Y scales on.
            chart.setXScaleVisible(true);
            chart.setYScaleVisible(true);

            //		set X and Y grids on or off
            chart.setXGridVisible(grid); 
            chart.setYGridVisible(grid); 

        }

        /* 
    	 * Method to add a scaled Data Set to the chart
    	 * 
    	 * X Axis - xValues
    	 * Y Axis - yValues
    	 */
		public int addMeasurementDeviceDataSet(String yName, double yMin, double yMax, boolean yAutoRange, 
				ArrayList<BeamSizeFit> fits, double[] xValues, double[] yValues) {

	        // dataIndex counts every earlier data set, including fit curves, while scaleIndex
	        // counts only measurement sets; with two fits, the first call gets 0 and 0 and the
	        // second gets 3 and 1.
	        int dataIndex = numDataSets;
	        int scaleIndex = numScales;

	        ScatterChartRenderer renderer = null;
	        // Connected mode draws lines in the current color and adds markers only when
	        // showPoints is set; scatter mode always draws markers, whatever showPoints says.
	        if (connectPoints) {
	        	renderer = new PolylineChartRenderer();
	        	renderer.setStyle( 0, new Style( new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white) );
	        	if (showPoints) { 
	        		renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
	        		renderer.setMarkerSize(plotMarkerSize); 
	        	}
	        } else {
	        	renderer = new ScatterChartRenderer();
	        	renderer.setStyle( 0, new Style( plotColors[plotColorIndex], Color.white) );
	        	renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
	        	renderer.setMarkerSize(plotMarkerSize); 
	        }

	        DefaultDataSource ds = new DefaultDataSource();
	        renderer.setDataSource(ds);

            // The legend name is the measurement name followed by " 0".
            String title = new String(yName+" 0");
            DefaultDataSet dataSet = new DefaultDataSet(title, xValues, yValues);
	        // Each set after the first gets its own extra Y axis, added before the renderer is
	        // attached at scaleIndex so that index refers to it.
	        if (dataIndex !=0) {
	        	chart.addYAxis(true, false);
	        }
	        chart.addRenderer(scaleIndex, renderer);
	        renderer.getDataSource().addDataSet(dataSet);

	        // A fixed range uses yMin and yMax as given; auto range ignores them.
	        if (yAutoRange){
	            chart.getYAxis(scaleIndex).setAutoRange(true);
	        } else {
	            chart.getYAxis(scaleIndex).setAutoRange(false);
	            chart.getYAxis(scaleIndex).setRange(yMin, yMax);
	        }

	        // The scale's title, ticks and labels take the set's color so each axis can be matched
	        // to its curve.
	        chart.getYScale(scaleIndex).setTitle(yName);
	        chart.getYScale(scaleIndex).setForegroundColor(plotColors[plotColorIndex]);
	        chart.getYScale(scaleIndex).getLabelRenderer().setForeground(plotColors[plotColorIndex]);
	        chart.getYScale(scaleIndex).setTitleColor(plotColors[plotColorIndex]);
	        if (dataIndex != 0) {
	        	// Each later scale is synchronized with the default Y scale.
	        	chart.getYScale(scaleIndex).synchronizeWith(chart.getYScale(), true);
	        }

	        // Removing and then putting leaves one entry for the name, pointing at the newest
	        // renderer.
	        measurementDeviceHt.remove(yName);
	        measurementDeviceHt.put(yName, new Integer(numRenderers));
	        rendererIndexA.add(new Integer(numRenderers));
	        dataSourceDataSetIndexA.add(new Integer(0));
	        numRenderers++;
	        numDataSets++;
	        
	        // Both style cursors advance for the next set and wrap at the ends of their arrays.
	        plotColorIndex++;
	        if (plotColorIndex >= plotColors.length) {
	        	plotColorIndex = 0;
	        }
	        markerIndex++;
	        if (markerIndex >= markerIntArray.length) {
	        	markerIndex = 0;
	        }
	        
	        // Plot fits for first scale only		        
	        if (dataIndex == 0) {		        	    	
            	// fitDataSet is created only here, so updateFits depends on the first set having
            	// been added with the same fits list it later receives.
            	int nFits = fits.size();
            	fitDataSet = new DefaultDataSet[nFits];
            	int nFitColors = fitColors.length;
            	for (int i=0; i<nFits; i++) {
                    PolylineChartRenderer fitRenderer = new PolylineChartRenderer();
            		fitRenderer.setStyle( 0, new Style( new BasicStroke(plotLineWidth), fitColors[i % nFitColors], Color.white) );
                    DefaultDataSource fitDs = new DefaultDataSource();
                    fitRenderer.setDataSource(fitDs);
       	            title = new String(fits.get(i).getFitTypeDescription());
       	            // Created with size numDivFitPlot + 1 (201 points), matching the number of
       	            // samples updateFits adds.
       	            fitDataSet[i] = new DefaultDataSet(title, numDivFitPlot+1, true);	        
        	        // Fit curves share the first measurement's Y scale, so they are drawn in its
        	        // units.
        	        chart.addRenderer(scaleIndex,fitRenderer);
        	        fitRenderer.getDataSource().addDataSet(fitDataSet[i]);

        	        // Fit curves are registered under their description in the same map as
        	        // measurement sets, so a fit and a measurement with the same name replace each
        	        // other's entry.
        	        measurementDeviceHt.remove(title);
        	        measurementDeviceHt.put(title, new Integer(numRenderers));
        	        rendererIndexA.add(new Integer(numRenderers));
        	        dataSourceDataSetIndexA.add(new Integer(0));
        	        numRenderers++;
        	        numDataSets++;
            	}
            }
	        // numScales rises once per call, so fit curves never take a scale of their own.
	        numScales++;
        
	        return dataIndex;

		}
			    
        /**
         * Renames the X axis of the existing chart without rebuilding it.
         */
        public void setXScaleTitle(final String title) {
            chart.getXScale().setTitle(title);
        }

		/**
		 * Fills in and shows each checked fit's panel, hides unchecked ones, shows the RMS panel
		 * when given a good result, then redraws every fit curve over the current X range.
		 */
		public void updateFits(ArrayList<BeamSizeFit> fits, ArrayList<JCheckBox> checkBoxes, BeamSizeRMS rms) {
        	int nFits = fits.size();
            for (int i=0; i<nFits; i++) {
            	// checkBoxes is read with the same index as fits, so it needs at least as many
            	// entries.
            	if (!checkBoxes.get(i).isSelected()) {
            		// Hide fit panel
            		fitPanel[i].setVisible(false);
                	continue;
            	}
            	BeamSizeFit fit = fits.get(i);
	            // Output parameters fill the slots that were laid out from the input parameters.
	            ArrayList<BeamSizeFitParameter>fitParameters = fit.getOutputParameters();
	            int nFitParameters = fitParameters.size();
	            for (int j=0; j<nFitParameters; j++) {
	            	BeamSizeFitParameter fitParameter = fitParameters.get(j);
	            	fitFields[i][j].setText(nfFit.format(fitParameter.value));
	            }
	            fitFields[i][nFitParameters].setText(nfFit.format(fit.getRMS()));
        		// Show fit panel
        		fitPanel[i].setVisible(true);
	        }
            // A null or failed RMS result leaves the RMS panel and its last values unchanged.
            if (rms != null && rms.getCalculatedOk()) {
	            beamSizeRMSBeamSize.setText(nfFit.format(rms.getRMSBeamSize()));
	            beamSizeRMSBeamCurrent.setText(nfFit.format(rms.getBeamCurrent()));
	            beamSizeRMSBeamPosition.setText(nfFit.format(rms.getBeamPosition()));
	    		// Show RMS panel
	    		beamSizeRMSPanel.setVisible(true);
            }
    		// Hiding and then showing the fit area makes Swing lay it out again after its child
    		// panels changed visibility, and on the first call this also reveals it.
    		beamSizeFitsPanel.setVisible(false);
    		beamSizeFitsPanel.setVisible(true);
            
            
            for (int i=0; i<nFits; i++) {
            	// Old points are cleared for every fit before the check box test, so an unchecked
            	// fit's curve disappears from the chart.
            	if (fitDataSet[i].getDataCount() > 0) {
            		// The removal range runs from index 0 to the last stored index.
            		int removeLength = fitDataSet[i].getDataCount() - 1;
                	fitDataSet[i].remove(0, removeLength);
            	}
            	if (!checkBoxes.get(i).isSelected()) {
                	continue;
            	}
        		// Sampling follows the chart's current X axis limits, so a zoomed view gets a
        		// curve that spans just that view.
        		this.xMin = chart.getXAxis().getMin();
        		this.xMax = chart.getXAxis().getMax();
            	
        		double xPlot = xMin;
        		double xEnd = xMax;
        		// Example: an X axis from 0 to 10 gives a step of 10 / 200 = 0.05 and samples at
        		// 0, 0.05 and so on up to about 10; the step is added repeatedly, so rounding can
        		// shift the last sample slightly.
        		double xStep = (xEnd - xMin) / numDivFitPlot;
	            // k runs from 0 to numDivFitPlot inclusive, which gives 201 points per curve.
	            for (int k=0; k <= numDivFitPlot; k++) {
	            	double yValue = fits.get(i).calculate(xPlot);
	            	fitDataSet[i].add(xPlot,yValue);
	            	xPlot += xStep;
	            }
            }
        }
				
    }

}
