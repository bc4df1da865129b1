/*
 * Builds and shows a Swing window that plots scan readings for several devices against one X
 * device, with an optional panel of cosine fit parameters. The constructor records the plotting
 * options and creates a DataPlot entry for each enabled device. It then builds the PlotPanel,
 * which gives each enabled device its own chart renderer and Y scale, plus a red fit curve for
 * phase devices. Callers then push points with addDataPoint and fit results with updateFit; both
 * find the right chart data set by device name through the dataPlots map. Fit text fields and fit
 * curves exist only for devices that are both enabled and flagged as phase devices.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class PhasePlotFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    
    /**
     * Formats the timestamp shown under the title as weekday, day, abbreviated month, four-digit
     * year and 24-hour time with seconds.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    
    /**
     * Passed as the size argument of each measurement data set, not of the fit data sets.
     */
    int numPts;
    boolean showPoints;
    boolean connectPoints;
    boolean grid;
    /**
     * Used as the title of the chart's X scale.
     */
    String xDevice;
    
    JLabel titleLabel;

    PlotPanel plotPanel;
    int preferredHeight;
    int preferredWidth;
    
    int plotMarkerSize = 3;
    int plotLineWidth = 1;
    
    /**
     * Formats fit values with at most four decimals and at least one integer digit, so 12.345678
     * shows as 12.3457 and 0.0 as 0.
     */
    DecimalFormat nf = new DecimalFormat("#0.####");
    
    /**
     * Indexed by chart data set number, giving the renderer that holds that data set; a phase
     * device takes two consecutive slots, its data first and its fit second.
     */
    ArrayList<Integer> rendererIndexA = new ArrayList<Integer>();
    /**
     * Parallel to rendererIndexA; every entry is 0 because each renderer gets its own data source
     * holding exactly one data set.
     */
    ArrayList<Integer> dataSourceDataSetIndexA = new ArrayList<Integer>();
    
    /**
     * Keyed by device name and holding only enabled devices; if two devices share a name, the
     * later one replaces the earlier entry.
     */
    Hashtable<String, DataPlot> dataPlots = new Hashtable<String, PhasePlotFrame.DataPlot>();
    
    /**
     * Advanced only by addMeasurementDeviceDataSet: numDataSets and numRenderers rise together,
     * once for the data and once more for a fit, while numScales rises once per device.
     */
    int numDataSets = 0;
    int numRenderers = 0;
    int numScales = 0;
    
    /**
     * Assigned to devices in turn and wrapped after the thirteenth device; each color tints both
     * the device's points and its Y scale.
     */
    Color plotColors[] = { Color.black, 
                           Color.blue, 
                           new Color(255,140,0), 
                           new Color(0,255,255), 
                           new Color(165,42,42),
                           new Color(0,100,0), 
                           new Color(148,0,211),
                           new Color(92,64,51), 
                           new Color(255,105,180),
                           new Color(255,185,15), 
                           new Color(199,21,133), 
                           new Color(244,164,96), 
                           Color.green
                         };
    int plotColorIndex = 0;
    // marker type ids passed to MarkerFactory.getMarker
    int markerIntArray[] = { 2, 6, 3, 5, 1, 4 };
    /**
     * Cycles through the six marker types, so the seventh device reuses the first device's marker.
     */
    int markerIndex = 0;
    
    int nLevel = 255;
    double exp = 1.0;
    
    /**
     * The array arguments are parallel and indexed by device, so yMins, yMaxs, phaseDevices and
     * enabled must be at least as long as deviceNames. The window is packed and made visible
     * before the constructor returns.
     */
    public PhasePlotFrame(String xDevice, double xMin, double xMax, String[] deviceNames, double[] yMins, double[] yMaxs, boolean[] phaseDevices,
                          boolean[] enabled, int numPts, boolean showPoints, boolean connectPoints, int plotMarkerSize,
                          int plotLineWidth, boolean grid) {
        super();
        
        this.numPts = numPts;
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.plotMarkerSize = plotMarkerSize;
        this.plotLineWidth = plotLineWidth;
        this.grid = grid;
        
        this.xDevice = new String(xDevice);
        // dataPlots must be filled before PlotPanel is built, because the fit panel and
        // createChart look up these entries to attach text fields, data set indices and fit data
        // sets.
        for (int i=0; i<deviceNames.length; i++) {
            if (enabled[i]) dataPlots.put(deviceNames[i], new DataPlot(deviceNames[i], phaseDevices[i]));
        }
        
        preferredHeight = 700;
        preferredWidth = 1100;
        setPreferredSize(new Dimension(preferredWidth, preferredHeight));

        plotPanel = new PlotPanel(xDevice, xMin, xMax, deviceNames, yMins, yMaxs, phaseDevices, enabled);
        getContentPane().add(plotPanel);

        setTitle("Cavity Phase Scan");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        pack();
        setVisible(true);
    }
    
    /**
     * The first argument is passed on as the device name that selects the data set receiving the
     * point (scanXReadDelta, scanYReadDelta); names with no DataPlot entry are ignored.
     */
    public void addDataPoint(String xRead, double scanXReadDelta, double scanYReadDelta) {
        plotPanel.addDataPoint(xRead, scanXReadDelta, scanYReadDelta);
    }
    
    public void plotComplete() {
        
    }
    
    public void plotIncomplete() {
        
    }
    
    /**
     * Fills the device's A, B, C and RMS fields and redraws its fit curve; unknown devices and
     * devices that are not phase devices are ignored.
     */
    public void updateFit(String deviceName, CosineFit fit) {
        plotPanel.updateFit(deviceName, fit);
    }
    
    public void setFitVisible(boolean displayFit) {
        plotPanel.setFitVisible(displayFit);
    }

    public boolean getDisplayFit() {
        return plotPanel.getDisplayFit();
    }
    
    /**
     * Per-device state linking a device name to its chart data set and, for phase devices, to its
     * fit fields and fit data set.
     */
    class DataPlot {
        String device;
        boolean phaseDevice;
        
        JLabelJTextField fitTFA = null;
        JLabelJTextField fitTFB = null;
        JLabelJTextField fitTFC = null;
        JLabelJTextField fitTFrms = null;
        
        /**
         * Stays -1 until addMeasurementDeviceDataSet assigns the slot, and addDataPoint drops
         * points while it is -1.
         */
        int dataSetIndex = -1;
        /**
         * Stays null for devices that are not phase devices, so updateFit only sets their text and
         * draws no curve.
         */
        DefaultDataSet fitDataSet = null;
        
        DataPlot(String device, boolean phaseDevice) {
            this.device = new String(device);
            this.phaseDevice = phaseDevice;
        }
    }
    
    /**
     * Lays out the title at the top, the chart in the centre and the fit panel at the bottom, all
     * sharing the outer frame's fields and counters.
     */
    class PlotPanel extends JPanel {

        private static final long serialVersionUID = 1L;
        
        JPanel chartPanel;
        Chart chart;
        
        boolean displayFit;
        /**
         * Number of intervals across the X range for the fit curve; 200 intervals give 201 sample
         * points.
         */
        int numDivFitPlot;
        
        double xMin;
        double xMax;
        
        JPanel fitPanel;
        
        public PlotPanel(String xDevice, double xMin, double xMax, String[] deviceNames, double[] yMins, double[] yMaxs, boolean[] phaseDevices, boolean[] enabled) {
            super();
            
            this.displayFit = false;
            this.numDivFitPlot = 200;
            
            this.xMin = xMin;
            this.xMax = xMax;
            
            GridBagConstraints gbc;
            setLayout(new BorderLayout());
            
            //
            // Title Panel
            //
            
            JPanel titlePanel = new JPanel();
            GridBagLayout gbl_titlePanel = new GridBagLayout();
            titlePanel.setLayout(gbl_titlePanel);
            
            gbc = new GridBagConstraints();
            add(titlePanel, BorderLayout.NORTH);
            
            JPanel titlePanel1 = new JPanel();
            titlePanel1.setLayout(new BorderLayout());
            
            titleLabel = new JLabel("Cavity Phase Scan");
            Font font = titleLabel.getFont();
            Font biggerFont = font.deriveFont(font.getSize() + 6f);
            titleLabel.setFont(biggerFont);
            titlePanel1.add(titleLabel, BorderLayout.CENTER);
            
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.anchor = GridBagConstraints.CENTER;
            gbl_titlePanel.setConstraints(titlePanel1, gbc);
            titlePanel.add(titlePanel1);

            // The date is read once when the panel is built and is not refreshed afterwards.
            JLabel dateLabel = new JLabel(simpleDateFormat.format(new Date()));
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.CENTER;
            gbl_titlePanel.setConstraints(dateLabel, gbc);
            titlePanel.add(dateLabel);

            
            //
            // Chart Panel
            //
            
            chartPanel = new JPanel(new GridBagLayout());
            add(chartPanel, BorderLayout.CENTER);
            
            GridBagConstraints gbcChart = new GridBagConstraints();
            // Makes the chart fill both directions and take all spare space in the chart panel.
            gbcChart.fill = GridBagConstraints.BOTH;
            gbcChart.anchor = GridBagConstraints.CENTER;
            gbcChart.weightx = 1.0;
            gbcChart.gridwidth = 2;
            gbcChart.gridx = 0;
            gbcChart.weighty = 100.0;
            gbcChart.gridy = 0;
            
            createChart(xDevice,  xMin, xMax, deviceNames, yMins, yMaxs, phaseDevices, enabled);
            chartPanel.add(chart, gbcChart);
            
            //
            // Fit Panel
            //
            
            fitPanel = new JPanel();
            fitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), 
                               "A+B*cos(x-C) Fit", TitledBorder.CENTER,
                               TitledBorder.TOP));
            GridBagLayout gbl_fitPanel = new GridBagLayout();
            fitPanel.setLayout(gbl_fitPanel);
            
            GridBagConstraints fitpanelGbc = new GridBagConstraints();
            fitpanelGbc.insets = new Insets(0, 10, 0, 10);
            add(fitPanel, BorderLayout.SOUTH);
            
            // Column 0 carries the row labels A, B, C and RMS in rows 1 to 4, leaving row 0 for
            // device headers.
            JLabel aLabel = new JLabel("A");
            fitpanelGbc.gridx = 0;
            fitpanelGbc.gridy = 1;
            fitpanelGbc.gridwidth = 1;
            gbl_fitPanel.setConstraints(aLabel, fitpanelGbc);
            fitPanel.add(aLabel);

            JLabel bLabel = new JLabel("B");
            fitpanelGbc.gridx = 0;
            fitpanelGbc.gridy = 2;
            fitpanelGbc.gridwidth = 1;
            gbl_fitPanel.setConstraints(bLabel, fitpanelGbc);
            fitPanel.add(bLabel);

            JLabel cLabel = new JLabel("C");
            fitpanelGbc.gridx = 0;
            fitpanelGbc.gridy = 3;
            fitpanelGbc.gridwidth = 1;
            gbl_fitPanel.setConstraints(cLabel, fitpanelGbc);
            fitPanel.add(cLabel);

            JLabel rmsLabel = new JLabel("RMS");
            fitpanelGbc.gridx = 0;
            fitpanelGbc.gridy = 4;
            fitpanelGbc.gridwidth = 1;
            gbl_fitPanel.setConstraints(rmsLabel, fitpanelGbc);
            fitPanel.add(rmsLabel);
            
            // Each enabled phase device gets one column from 1 upward, with its name in row 0 and
            // its A, B, C and RMS fields below; with devices X (phase), Y (not phase) and Z
            // (phase), X gets column 1 and Z column 2.
            int col = 1;
            for (int i=0; i<deviceNames.length; i++) {
                if (!enabled[i] || !phaseDevices[i]) continue;
                DataPlot dataPlot = dataPlots.get(deviceNames[i]);
                if (dataPlot == null) continue;
                
                JLabel colLabel = new JLabel(deviceNames[i]);
                fitpanelGbc.gridx = col;
                fitpanelGbc.gridy = 0;
                fitpanelGbc.gridwidth = 1;
                gbl_fitPanel.setConstraints(colLabel, fitpanelGbc);
                fitPanel.add(colLabel);
                                
                // These fields are created only here, so only enabled phase devices ever have
                // non-null fit fields.
                dataPlot.fitTFA = new JLabelJTextField(nf.format(0.0));
                fitpanelGbc.gridx = col;
                fitpanelGbc.gridy = 1;
                fitpanelGbc.gridwidth = 1;
                gbl_fitPanel.setConstraints(dataPlot.fitTFA, fitpanelGbc);
                fitPanel.add(dataPlot.fitTFA);
                
                dataPlot.fitTFB = new JLabelJTextField(nf.format(0.0));
                fitpanelGbc.gridx = col;
                fitpanelGbc.gridy = 2;
                fitpanelGbc.gridwidth = 1;
                gbl_fitPanel.setConstraints(dataPlot.fitTFB, fitpanelGbc);
                fitPanel.add(dataPlot.fitTFB);
                
                dataPlot.fitTFC = new JLabelJTextField(nf.format(0.0));
                fitpanelGbc.gridx = col;
                fitpanelGbc.gridy = 3;
                fitpanelGbc.gridwidth = 1;
                gbl_fitPanel.setConstraints(dataPlot.fitTFC, fitpanelGbc);
                fitPanel.add(dataPlot.fitTFC);
                
                dataPlot.fitTFrms = new JLabelJTextField(nf.format(0.0));
                fitpanelGbc.gridx = col;
                fitpanelGbc.gridy = 4;
                fitpanelGbc.gridwidth = 1;
                gbl_fitPanel.setConstraints(dataPlot.fitTFrms, fitpanelGbc);
                fitPanel.add(dataPlot.fitTFrms);
                
                col++;
            }
            
            // Hidden until setFitVisible(true) is called.
            fitPanel.setVisible(false);
            
        }
        
        private void createChart(String xDevice, double xMin, double xMax, String[] deviceNames, double[] yMins, double[] yMaxs, boolean[] phaseDevices, boolean enabled[]) {
            
            chart = new Chart();
            
            initialSetup();
            
            chart.getXScale().setTitle(xDevice);
            
            // Auto-range is turned off so the X axis stays fixed at the given scan limits instead
            // of following the data.
            chart.getXAxis().setAutoRange(false);
            chart.getXAxis().setRange(xMin, xMax);

            // Devices are added in array order, so the first enabled device gets the default Y
            // axis and the first color, black.
            for (int i=0; i<deviceNames.length; i++) {
                if (enabled[i]) addMeasurementDeviceDataSet(deviceNames[i], yMins[i], yMaxs[i], phaseDevices[i]);
            }
            
        }
        
        public void initialSetup() {
            // Adds point picking and zooming to the chart; the zoom's animation step is set to 0.
            DataPickerInteractor picker = new DataPickerInteractor();
            chart.addInteractor(picker);
            
            ZoomInteractor zoomInteractor = new ZoomInteractor();
            zoomInteractor.setAnimationStep(0);
            chart.addInteractor(zoomInteractor);
            
            chart.setDoubleBuffered(false);
            chart.setAutoAntiAliasing(false);
            chart.setAntiAliasingText(false);
            chart.setAntiAliasing(false);
            
            chart.setXScaleVisible(true);
            chart.setYScaleVisible(true);
            // Both grids follow the single grid option given to the frame.
            chart.setXGridVisible(grid);
            chart.setYGridVisible(grid);
            
        }
        
        /**
         * Adds one device's renderer, data set and Y scale, and for a phase device a second
         * renderer holding the fit data set on the same scale; it then records the indices in the
         * lookup lists and the DataPlot. With devices A (phase) then B, A gets data set 0 on scale
         * 0 and fit data set 1, and B gets data set 2 on scale 1, so rendererIndexA becomes [0, 1,
         * 2].
         */
        public void addMeasurementDeviceDataSet(String deviceName, double yMin, double yMax, boolean phaseDevice) {
            
            // Read before the counters advance, these are the slots this call fills.
            int dataSetIndex = numDataSets;
            int scaleIndex = numScales;
            
            //--------------- Create Renderer & DataSet & Fit Renderer & Fit DataSet ----------------------
            
            ScatterChartRenderer rend = null;
            // Connected points use a polyline renderer with markers only when showPoints is set;
            // unconnected points always get markers.
            if (connectPoints) {
                rend = new PolylineChartRenderer();
                rend.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex],Color.white));
                if (showPoints) {
                    rend.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                    rend.setMarkerSize(plotMarkerSize);
                }
            } else {
                rend = new ScatterChartRenderer();
                rend.setStyle(0, new Style(plotColors[plotColorIndex],Color.white));
                rend.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                rend.setMarkerSize(plotMarkerSize);
            }
            DefaultDataSource source = new DefaultDataSource();
            rend.setDataSource(source);
            String dataSetName = new String(deviceName + " 0");
            DefaultDataSet dataSet = new DefaultDataSet(dataSetName, numPts, true);
            // numDataSets is 0 only on the first call, so the first device uses the chart's
            // default Y axis and each later device adds a new one before addRenderer uses
            // scaleIndex.
            if (dataSetIndex != 0) chart.addYAxis(true, false);
            chart.addRenderer(scaleIndex, rend);
            rend.getDataSource().addDataSet(dataSet);

            chart.getYAxis(scaleIndex).setRange(yMin, yMax);
            chart.getYScale(scaleIndex).setTitle(deviceName);
            chart.getYScale(scaleIndex).setForegroundColor(plotColors[plotColorIndex]);
            chart.getYScale(scaleIndex).getLabelRenderer().setForeground(plotColors[plotColorIndex]);
            chart.getYScale(scaleIndex).setTitleColor(plotColors[plotColorIndex]);
            // Each Y scale after the first is synchronized with the chart's default Y scale.
            if (dataSetIndex != 0) chart.getYScale(scaleIndex).synchronizeWith(chart.getYScale(), true);
            
            //
            // Data Set Stuff
            // 
            
            rendererIndexA.add(new Integer(numRenderers));
            dataSourceDataSetIndexA.add(new Integer(0));
            
            numRenderers++;
            numDataSets++;
            
            // Moves to the next color and marker, wrapping at the array ends; the fit curve below
            // does not use them.
            plotColorIndex++;
            if (plotColorIndex >= plotColors.length) plotColorIndex = 0;
            markerIndex++;
            if (markerIndex >= markerIntArray.length) markerIndex = 0;
            
            //
            // Fit Plot
            //
            
            DefaultDataSet fitDataSet = null;
            // The fit curve is always a red polyline, and its data set is sized numDivFitPlot+1 to
            // match the sample count updateFit writes.
            if (phaseDevice) {
                ScatterChartRenderer specRend1 = new PolylineChartRenderer();
                specRend1.setStyle(0, new Style(new BasicStroke(plotLineWidth),Color.red,Color.white));
                DefaultDataSource specSource1 = new DefaultDataSource();
                specRend1.setDataSource(specSource1);
                String fitDataSetName = new String("Fit " + deviceName);
                fitDataSet = new DefaultDataSet(fitDataSetName, numDivFitPlot+1, true);
                // Placed on the same scale index as the device's data, so the curve is drawn
                // against that device's Y axis.
                chart.addRenderer(scaleIndex, specRend1);
                specRend1.getDataSource().addDataSet(fitDataSet);
                
                //
                // Data Set Stuff
                //

                rendererIndexA.add(new Integer(numRenderers));
                dataSourceDataSetIndexA.add(new Integer(0));

                numRenderers++;
                numDataSets++;
            }
            
            //
            // Data Plot
            //
            
            DataPlot dataPlot = dataPlots.get(deviceName);
            if (dataPlot != null) {
                dataPlot.dataSetIndex = dataSetIndex;
                dataPlot.fitDataSet = fitDataSet;
            }
            
            // Exactly one scale per device, whether or not it has a fit.
            numScales++;
        }

        public void setXScaleTitle(String title) {
            chart.getXScale().setTitle(title);
        }
        
        /**
         * Looks up the device's data set index, maps it to its renderer through rendererIndexA,
         * and appends (x, y) to that renderer's single data set. Unknown devices and indices that
         * are unassigned or out of range are ignored.
         */
        public void addDataPoint(String deviceName, double x, double y) {
            DataPlot dataPlot = dataPlots.get(deviceName);
            if (dataPlot == null) return;
            int dataSetIndex = dataPlot.dataSetIndex;
            if (dataSetIndex < 0 || dataSetIndex >= numDataSets) return;
            int dataRendererIndex = rendererIndexA.get(dataSetIndex).intValue();
            int dataSourceDataSetRendererIndex = dataSourceDataSetIndexA.get(dataSetIndex).intValue();
            chart.getRenderer(dataRendererIndex).getDataSource().getDataSet(dataSourceDataSetRendererIndex).add(x, y);
        }
        
        public void updateFit(String deviceName, CosineFit fit) {
            
            DataPlot dataPlot = dataPlots.get(deviceName);
            if (dataPlot == null) return;
            if (!dataPlot.phaseDevice) return;
            
            // These text fields are created in the constructor for each enabled phase device.
            dataPlot.fitTFA.setText(nf.format(fit.a));
            dataPlot.fitTFB.setText(nf.format(fit.b));
            dataPlot.fitTFC.setText(nf.format(fit.c));
            dataPlot.fitTFrms.setText(nf.format(fit.rms));
            
            DefaultDataSet fitDataSet = dataPlot.fitDataSet;
            if (fitDataSet == null) return;
            
            // Clears the earlier curve before the new samples are written.
            if (fitDataSet.getDataCount() > 0) fitDataSet.remove(0, fitDataSet.getDataCount()-1);
            
            // Samples numDivFitPlot+1 evenly spaced points from xMin to xMax; xMin -180 and xMax
            // 180 give a step of 1.8 and points -180, -178.2 and so on up to about 180, the last
            // value drifting slightly from repeated floating-point addition.
            double xDelta = (xMax - xMin) / numDivFitPlot;
            double xFit = xMin;
            for (int i=0; i<=numDivFitPlot; i++) {
                fitDataSet.add(xFit, fit.calculate(xFit));
                xFit += xDelta;
            }
        
            
        }
        
        /**
         * Shows or hides the fit panel and records the choice for getDisplayFit.
         */
        public void setFitVisible(boolean displayFit) {
            fitPanel.setVisible(false);
            fitPanel.setVisible(displayFit);
            this.displayFit = displayFit;
        }

        public boolean getDisplayFit() {
            return displayFit;
        }

    }
    
}
