/*
 * Opens a window that plots live scan readings of a measurement device against an x device on a
 * cern.jdve Chart. The constructor copies the scan settings into fields, builds the inner
 * PlotPanel, which creates the chart with its first renderer and data set, and shows the window.
 * Callers then feed readings through addDataPoint, which always goes to the newest data set.
 * addOverlayPlot starts another scan on the same chart: it turns on the legend the first time,
 * moves to the next color and marker, replaces the stored settings and has PlotPanel add a fresh
 * renderer, so earlier scans stay drawn. PlotPanel reads the outer frame's fields directly, so the
 * settings must be stored before newScan runs.
 */
package gov.velvetro.controls.applications.LinacDeviceScan;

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
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A separate window for plotting live scan data.
 */

public class ScanPlotFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stamps the creation time under the title; there is one instance per window.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	String xDevice;
    double xMin;
    double xMax;
    String measurementDevice;
    double measurementMin;
    double measurementMax;
    int numPts;
    boolean showPoints;
    boolean connectPoints;
    boolean autoMeasRange;
    boolean grid;
    boolean freezePlotLimits;
    JLabel titleLabel;
    PlotPanel plotPanel;
    int preferredHeight;
    int preferredWidth;
    /**
     * Once set, a flag stays true, and that axis is labelled "Various" for the rest of the
     * window's life.
     */
    boolean xDeviceChanged = false;
    boolean measurementDeviceChanged = false;
    int plotMarkerSize = 3;
    int plotLineWidth = 1;
    /**
     * Counts data sets from 1; it names each data set and tells addOverlayPlot whether the legend
     * is still off.
     */
    int datasetNum = 1;
    /**
     * Fourteen colors used in turn, one per data set, wrapping back to the first after the last.
     */
    Color[] plotColors = new Color[]{Color.black, Color.red, Color.green, Color.blue, 
    		new Color(0,255,255), new Color(165,42,42), new Color(0,100,0), 
    		new Color(255,140,0), new Color(148,0,211), new Color(92,64,51), new Color(255,105,180),
    		new Color(255,185,15), new Color(199,21,133), new Color(244,164,96)};
    int plotColorIndex = 0;
    // marker type ids passed to MarkerFactory.getMarker
    int[] markerIntArray = new int[] {2, 6, 3, 5, 1, 4};
    
    /**
     * Advances together with plotColorIndex but wraps after six, so a color and marker pair only
     * repeats every 42 data sets. Data set 15, for example, is back on color 0 but uses marker
     * slot 2.
     */
    int markerIndex = 0;
    
    int nLevel = 255;
    double exp = 1.00;
    
    public ScanPlotFrame(String xDevice,  double xMin, double xMax, 
                         String measurementDevice, double measurementMin,
                         double measurementMax, int numPts, boolean showPoints,
                         boolean connectPoints, int plotMarkerSize, int plotLineWidth, 
                         boolean autoMeasRange, boolean grid, boolean freezePlotLimits, int offset) {
    	this.xDevice = new String(xDevice);
        this.xMin = xMin;
        this.xMax = xMax;
        this.measurementDevice = new String(measurementDevice);
        this.measurementMin = measurementMin;
        this.measurementMax = measurementMax;
        this.numPts = numPts;
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.plotMarkerSize = plotMarkerSize;
        this.plotLineWidth = plotLineWidth;
        this.autoMeasRange = autoMeasRange;
        this.grid = grid;
        // freezePlotLimits starts false, so the first newScan always applies the given x and y
        // ranges.
        this.freezePlotLimits = false;
        preferredHeight = 700;
        preferredWidth = 800;
        
    	setPreferredSize(new Dimension(preferredWidth, preferredHeight));
    	
    	// Building PlotPanel also creates titleLabel and the first data set, which addDataPoint
    	// and addOverlayPlot rely on.
    	plotPanel = new PlotPanel();
        getContentPane().add(plotPanel);
        setTitle(measurementDevice+" vs "+xDevice);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // Staggers the windows: offset 3 places the frame at (60, 60).
        setLocation(offset*20, offset*20);
       
        setVisible(true);
        
    }

    public void addDataPoint(double x, double y) {
    	plotPanel.addDataPoint(x, y);
    }
    
    public void plotComplete() {
       
    }
    
    public void plotIncomplete() {
       
    }
    
    /**
     * Each call compares the new device names with the previous scan's, because the stored fields
     * are overwritten at the end of the call.
     */
    public void addOverlayPlot(String xDevice, double xMin, double xMax, 
                               String measurementDevice, double measurementMin,
                               double measurementMax, int numPts, boolean showPoints,
                               boolean connectPoints, int plotMarkerSize, int plotLineWidth, 
                               boolean autoMeasRange, boolean grid, boolean freezePlotLimits) {
    	// The legend only appears once a second data set is coming, so a window with a single scan
    	// has none.
    	if(datasetNum == 1)
    		plotPanel.createLegend();

    	// Skipped once both devices have changed, because the titles already read "Various vs
    	// Various".
    	if(!xDeviceChanged || !measurementDeviceChanged) {
    		boolean temp_xDeviceChanged = xDeviceChanged;
    		boolean temp_measurementDeviceChanged = measurementDeviceChanged;
    		String titleXDeviceLabel = new String(this.xDevice);
    		if(xDeviceChanged) 
    			titleXDeviceLabel = "Various";
    		if(!xDeviceChanged && !xDevice.equals(this.xDevice)) {
    			titleXDeviceLabel = "Various";
    			xDeviceChanged = true;
    		}
    		String titleMeasurementDeviceLabel = new String(this.measurementDevice);
    		if(measurementDeviceChanged) 
    			titleMeasurementDeviceLabel = "Various";
    		if(!measurementDeviceChanged && !measurementDevice.equals(this.measurementDevice)) {
    			titleMeasurementDeviceLabel = "Various";
    			measurementDeviceChanged = true;
    		}
    		// Titles are rewritten only when a flag flipped during this call. For example, after a
    		// first scan of M vs X, an overlay with X and a new device N sets only
    		// measurementDeviceChanged. That gives the title "Various vs X" and the Y scale title
    		// "Various".
    		if(temp_measurementDeviceChanged != measurementDeviceChanged || temp_xDeviceChanged != xDeviceChanged) {
    			titleLabel.setText(titleMeasurementDeviceLabel+" vs "+titleXDeviceLabel);
    			setTitle(titleMeasurementDeviceLabel+" vs "+titleXDeviceLabel);	
    		}
    		if(temp_measurementDeviceChanged != measurementDeviceChanged)
    			plotPanel.setYScaleTitle(titleMeasurementDeviceLabel);
    		if(temp_xDeviceChanged != xDeviceChanged)
    			plotPanel.setXScaleTitle(titleXDeviceLabel);
    	}
    	// The counter moves before newScan so the new data set gets the next number, e.g. "#2" for
    	// the first overlay.
    	datasetNum++;
        plotColorIndex++;
        if(plotColorIndex >= plotColors.length){
        	plotColorIndex = 0;
        	}
        markerIndex++;
        if(markerIndex >= markerIntArray.length) markerIndex = 0;

        // newScan reads these fields, so they must be replaced before it is called.
        this.xDevice = new String(xDevice);
        this.xMin = xMin;
        this.xMax = xMax;
        this.measurementDevice = new String(measurementDevice);
        this.measurementMin = measurementMin;
        this.measurementMax = measurementMax;
        this.numPts = numPts;
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.plotMarkerSize = plotMarkerSize;
        this.plotLineWidth = plotLineWidth;
        this.autoMeasRange = autoMeasRange;
        this.freezePlotLimits = freezePlotLimits;
        plotPanel.newScan();
    }

    /**
     * Holds the chart and the current data set, and reads the outer frame's device names, ranges
     * and style fields whenever it builds a scan.
     */
    class PlotPanel extends JPanel {

		private static final long serialVersionUID = 1L;
		JPanel chartPanel;
		Chart chart;
        DefaultDataSet dataSet;

        public PlotPanel() {
            initComponents();
        }

        /**
         * Lays out a north strip with the title, six points larger than the default font, and the
         * creation time. The chart goes in the center with full weight so it fills the remaining
         * space.
         */
        private void initComponents() {
            setLayout(new BorderLayout());
            JPanel northPanel = new JPanel();
            GridBagLayout gridBagLayout = new GridBagLayout();
            northPanel.setLayout(gridBagLayout);
            GridBagConstraints c = new GridBagConstraints();
            add(northPanel, BorderLayout.NORTH);

            JPanel labelPanel = new JPanel();
            labelPanel.setLayout(new BorderLayout());
            titleLabel = new JLabel(ScanPlotFrame.this.measurementDevice+" vs "+ScanPlotFrame.this.xDevice);
	        Font labelFont = titleLabel.getFont();
	        Font newFont = labelFont.deriveFont(labelFont.getSize()+6f);
	        titleLabel.setFont(newFont);
	        labelPanel.add(titleLabel, BorderLayout.CENTER);
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.CENTER;
            c.anchor = GridBagConstraints.CENTER;
            gridBagLayout.setConstraints(labelPanel, c);
            northPanel.add(labelPanel);

            JLabel dateLabel = new JLabel(simpleDateFormat.format(new Date()));
            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.CENTER;
            gridBagLayout.setConstraints(dateLabel, c);
            northPanel.add(dateLabel);

            chartPanel = new JPanel(new GridBagLayout());
            add(chartPanel, BorderLayout.CENTER);
            GridBagConstraints chartGridC = new GridBagConstraints();
            chartGridC.fill = java.awt.GridBagConstraints.BOTH;
            chartGridC.anchor = GridBagConstraints.CENTER;;
            chartGridC.weightx = 1.0;
            chartGridC.gridwidth = 2;
            chartGridC.gridx = 0;
            chartGridC.weighty = 100.0;
            chartGridC.gridy = 0;
            createChart();
            chartPanel.add(chart, chartGridC);
        }

        /**
         * The chart must exist before initialSetup and newScan, since both configure it.
         */
        private void createChart() {
            chart = new Chart();
            initialSetup();
            chart.getXScale().setTitle(xDevice);
            chart.getYScale().setTitle(measurementDevice);
            newScan();
        }

        public void initialSetup() {
            DataPickerInteractor pointPicker = new DataPickerInteractor();
            chart.addInteractor(pointPicker);
            ZoomInteractor zoomInteractor = new ZoomInteractor();
            zoomInteractor.setAnimationStep(0);
            chart.addInteractor(zoomInteractor);
            chart.setDoubleBuffered(false);
            chart.setAutoAntiAliasing(false);
            chart.setAntiAliasingText(false);
            chart.setAntiAliasing(false);
            chart.setXScaleVisible(true);
            chart.setYScaleVisible(true);   
            // Grid visibility comes only from the constructor's setting, because overlays never
            // call this again.
            chart.setXGridVisible(grid);
            chart.setYGridVisible(grid);
        }
        
        public void createLegend() {
            chart.setLegendVisible(true);
            chart.setLegendPosition("North");
            chart.getLegend().setBackground(Color.white);
        }
        
        /**
         * Each call adds a new renderer with its own data source and data set, and leaves the
         * earlier ones on the chart. With connectPoints, the polyline renderer draws lines of
         * plotLineWidth and adds markers only when showPoints is set; without it, the scatter
         * renderer always draws markers. The current color and marker indices decide the look.
         */
        public void newScan() {
            ScatterChartRenderer rendy = null;
            if (connectPoints) {
                rendy = new PolylineChartRenderer();
                ((PolylineChartRenderer)rendy).setStyle(0, 
                    new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white));
                if(showPoints) {
                	((PolylineChartRenderer)rendy).
                                             setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                    ((PolylineChartRenderer)rendy).setMarkerSize(plotMarkerSize);
                }
            } else {
                rendy = new ScatterChartRenderer();
                rendy.setStyle(0, new Style(plotColors[plotColorIndex], Color.white));
                rendy.
                                             setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                rendy.setMarkerSize(plotMarkerSize);
            }

            rendy.setDataSource(new DefaultDataSource());

            // For example, the second scan of devices X and M is named "X,M #2".
            String newDataSetName =  xDevice+","+measurementDevice+" #"+datasetNum;
            dataSet = new DefaultDataSet(newDataSetName, numPts, true);
            rendy.getDataSource().addDataSet(dataSet);
            chart.addRenderer(rendy);
            // When the limits are frozen, the axes keep whatever range the previous scan left.
            // Otherwise x is fixed to xMin..xMax, and y is set to its range and then auto-ranges
            // if autoMeasRange is on.
            if(!freezePlotLimits) {
            	chart.getXAxis().setAutoRange(false);
            	chart.getXAxis().setRange(xMin, xMax);
            	chart.getYAxis().setRange(measurementMin, measurementMax);
            	chart.getYAxis().setAutoRange(autoMeasRange);
            }
        }

		public void setXScaleTitle(String titleXDeviceLabel) {
			chart.getXScale().setTitle(titleXDeviceLabel);
			
		}

		public void setYScaleTitle(String titleMeasurementDeviceLabel) {
			chart.getYScale().setTitle(titleMeasurementDeviceLabel);
			
		}

		/**
		 * Adds to the newest data set only, since each newScan replaces the dataSet field.
		 */
		public void addDataPoint(double x, double y) {
			dataSet.add(x, y);
		}
    }
    
}
