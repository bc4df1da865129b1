/*
 * Shows a live beam size scan in a Swing window: callers register measurement devices, feed (x, y)
 * points by data set number, and later push fitted parameters that redraw a fitted curve and fill
 * a results panel. Apart from building the window, the outer frame forwards calls to an inner
 * panel, which owns the chart and all the bookkeeping. Each data set number maps, through two
 * parallel lists, to a renderer index and to a data set index inside that renderer's data source.
 * The constructor registers the first device, and with it the fit curve, so overlays and points
 * can be added right after construction.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BeamSizePlotFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Formats the time stamp shown under the title, which is taken once when the panel is built.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");

    /**
     * Capacity passed to each point data set when it is created, both for devices and for
     * overlays.
     */
    int numPts;
    boolean showPoints;
    boolean connectPoints;
    boolean grid;

    JLabel titleLabel;
    PlotPanel plotPanel;

    int preferredHeight;
    int preferredWidth;

    /**
     * Defaults only; the constructor replaces both with its arguments.
     */
    int plotMarkerSize = 3; 
    int plotLineWidth = 1;
    /**
     * Formats fit values with up to four decimals and no trailing zeros, e.g. 9.0 shows as "9" and
     * 0.123456 as "0.1235".
     */
    DecimalFormat nf = new DecimalFormat("#0.####");
    /**
     * Maps a device name to the renderer index of its data sets; a repeated name is remapped to
     * the newest renderer, and "Fit" is stored here too, so an overlay can look up either.
     */
    Hashtable<String, Integer> measurementDeviceHt = new Hashtable<String, Integer>();
    /**
     * Parallel lists indexed by data set number: entry i holds the renderer index and the data set
     * index within that renderer's data source, which addDataPoint uses to route each point.
     */
    ArrayList<Integer> rendererIndexA = new ArrayList<Integer>();
    ArrayList<Integer> dataSourceDataSetIndexA = new ArrayList<Integer>();
    /**
     * Counters for data sets across all renderers, renderers added to the chart, and Y axes
     * created; each add method advances them.
     */
    int numDataSets = 0;
    int numRenderers = 0;
    int numScales = 0;
    
    /**
     * Colors handed out in turn to each new device and its Y axis, wrapping back to black after
     * the thirteenth.
     */
    Color [] plotColors = {Color.black, Color.blue, new Color(255,140,0), new Color(0,255,255), new Color(165,42,42), 
        new Color(0,100,0), new Color(148,0,211), new Color(92,64,51), new Color(255,105,180), 
        new Color(255,185,15), new Color(199,21,133), new Color(244,164,96), Color.green};
    int plotColorIndex = 0;
    
    // Marker type ids passed to MarkerFactory.getMarker
    int [] markerIntArray = { 2, 6, 3, 5, 1, 4 };
    /**
     * Position in markerIntArray for the next device, wrapping after the sixth id.
     */
    int markerIndex = 0;
    
    int nLevel = 255;
    double exp = 1.0;
    
    /**
     * Builds and shows the window at once; xMin and xMax fix both the X axis and the range over
     * which the fit curve is later sampled, while yMin and yMax set the first device's Y axis.
     */
    public BeamSizePlotFrame(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, double yMax, 
            int numPts, boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid) {

        this.numPts = numPts;
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.plotMarkerSize = plotMarkerSize;
        this.plotLineWidth = plotLineWidth;
        this.grid = grid;

        preferredHeight = 700;
        preferredWidth = 1100;
        setPreferredSize(new Dimension(preferredWidth, preferredHeight));

        plotPanel = new PlotPanel(xAxisTitle, xMin, xMax, yAxisTitle, yMin, yMax);
        getContentPane().add(plotPanel);
        setTitle("Beam Size Scan");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
    }

    /**
     * dataSed is a data set number returned by one of the add methods; the panel ignores numbers
     * it does not know.
     */
    public void addDataPoint(int dataSed, double xValue, double yValue) {
        plotPanel.addDataPoint(dataSed, xValue, yValue);
    }
    
    public void plotComplete() {
    }
    
    public void plotIncomplete() {
    }
    
    public void updateFit(double Rh, double beamCurrentOffset, double Ib, double sigmab, double kc, double xc, double rms) {
        plotPanel.updateFit(Rh, beamCurrentOffset, Ib, sigmab, kc, xc, rms);
    }
    
    /**
     * Stays false until the first updateFit call.
     */
    public boolean getDisplayFit() {
        return plotPanel.getDisplayFit();
    }
    
    /**
     * Returns -1 when no device of that name has been registered.
     */
    public int addMeasurementDeviceOverlayDataSet(String name) {
        return plotPanel.addMeasurementDeviceOverlayDataSet(name);
    }
    
    public int addMeasurementDeviceDataSet(String name, double yMin, double yMax) {
        return plotPanel.addMeasurementDeviceDataSet(name, yMin, yMax);
    }
    
    /**
     * Holds the chart, the title area and the fit results panel, and keeps the current fit
     * parameters; before the first fit they keep the defaults below and the results panel stays
     * hidden.
     */
    class PlotPanel extends JPanel {
        
        private static final long serialVersionUID = 1L;

        JPanel chartPanel;        
        Chart chart;
        
        DefaultDataSet fitDataSet = null;
        boolean displayFit = false;
        /**
         * Number of intervals the fit curve is split into, giving numDivFitPlot + 1 samples.
         */
        int numDivFitPlot = 200;
        double xMin;
        double xMax;
        
        /**
         * Values shown in the results panel before any fit arrives; rms starts at -1.
         */
        double Rh = 9.0;
        double beamCurrentOffset = 0.0;
        double Ib = -2.0;
        double sigmab = 1.0;
        double kc = 1.0;
        double xc = 0.0;
        double rms = -1.0;
        
        JLabelJTextField RhData;
        JLabelJTextField beamCurrentOffsetData;
        JLabelJTextField ibData;
        JLabelJTextField sigmaData;
        JLabelJTextField calibData;
        JLabelJTextField centerData;
        JLabelJTextField rmsData;
        
        JPanel beamSizeFitPanel;
        
        public PlotPanel(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, double yMax) {
            
            this.xMin = xMin;
            this.xMax = xMax;
            
            setLayout(new BorderLayout());

            JPanel titlePanel = new JPanel();
            GridBagLayout titlePanelGridBag = new GridBagLayout();
            titlePanel.setLayout(titlePanelGridBag);
            GridBagConstraints gc = new GridBagConstraints();
            add(titlePanel, BorderLayout.NORTH);  
            
            JPanel titleLabelPanel = new JPanel();
            titleLabelPanel.setLayout(new BorderLayout());
            
            titleLabel = new JLabel("Beam Size Scan");
            Font font = titleLabel.getFont();
            Font newFont = font.deriveFont(font.getSize() + 6f);
            titleLabel.setFont(newFont);
            titleLabelPanel.add(titleLabel, BorderLayout.CENTER);
            
            // Row 0
            gc.gridx = 0;
            gc.gridy = 0;
            gc.gridwidth = 1;
            gc.anchor = GridBagConstraints.CENTER;
            gc.anchor = GridBagConstraints.CENTER;
            titlePanelGridBag.setConstraints(titleLabelPanel, gc);
            titlePanel.add(titleLabelPanel);  
            
           // The time stamp is fixed at construction; the label is local, so it is not refreshed
           // later.
           JLabel timeLabel = new JLabel (simpleDateFormat.format(new Date()));
           
           gc.gridx = 0;
           gc.gridy = 1;
           gc.gridwidth = 1;
           gc.anchor = GridBagConstraints.CENTER;
           titlePanelGridBag.setConstraints(timeLabel , gc);
           titlePanel.add(timeLabel);
            
             // Setup the plot panel     
           chartPanel = new JPanel(new GridBagLayout());
            this.add(chartPanel, BorderLayout.CENTER);
            
           GridBagConstraints gc_plot = new GridBagConstraints();
            gc_plot.fill = GridBagConstraints.BOTH;
            gc_plot.anchor = GridBagConstraints.CENTER;
            gc_plot.weightx = 1.0;
            gc_plot.gridwidth = 2; 
            gc_plot.gridx = 0;
            gc_plot.weighty = 100;
            gc_plot.gridy = 0;
            
            createChart(xAxisTitle, xMin, xMax, yAxisTitle, yMin, yMax);
            
            chartPanel.add(chart, gc_plot);
            
            // Beam size fit
           beamSizeFitPanel = new JPanel();
           beamSizeFitPanel.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createLineBorder(Color.blue), "Beam Size Fit",2,2));
           GridBagLayout beamSizeFitPanelGridBag = new GridBagLayout();
           beamSizeFitPanel.setLayout(beamSizeFitPanelGridBag);
           GridBagConstraints gcb = new GridBagConstraints();
           gcb.insets = new Insets(0, 10, 0, 10);
           this.add(beamSizeFitPanel, BorderLayout.SOUTH);
           
           int gridy = 0;
           int gridx = 0;
           // First Row
           JPanel RhPane = new JPanel();
           RhPane.add(new JLabel("Hole Radius (mm): "));
           // Each field starts with its default value; updateFit replaces the text.
           RhData = new JLabelJTextField(nf.format(Rh));      
           RhPane.add(RhData);    
           
           gcb.gridx = gridx;
           gcb.gridy = gridy;
           gcb.gridwidth = 1;
           beamSizeFitPanelGridBag.setConstraints(RhPane, gcb); 
           beamSizeFitPanel.add(RhPane);

           gridx++;
           JPanel beamCurrentOffsetPane = new JPanel();
           beamCurrentOffsetPane.add(new JLabel("Beam Current Offset: "));
           beamCurrentOffsetData = new JLabelJTextField(nf.format(beamCurrentOffset));
           beamCurrentOffsetPane.add(beamCurrentOffsetData);
           
           gcb.gridx = gridx;
           gcb.gridy = gridy;
           gcb.gridwidth = 1;
           beamSizeFitPanelGridBag.setConstraints(beamCurrentOffsetPane, gcb);        
           beamSizeFitPanel.add(beamCurrentOffsetPane);
           
           gridx++;
           JPanel ibPane = new JPanel();
           ibPane.add(new JLabel("Beam Current (mA): "));
           ibData = new JLabelJTextField(nf.format(Ib));
           ibPane.add(ibData);
           
           gcb.gridx = gridx;
           gcb.gridy = gridy;
           gcb.gridwidth = 1;
           beamSizeFitPanelGridBag.setConstraints(ibPane, gcb); 
           beamSizeFitPanel.add(ibPane);
           
           gridx++;
           JPanel sigmaPanel = new JPanel();
           sigmaPanel.add(new JLabel("Beam Sigma (mm): "));
           sigmaData = new JLabelJTextField(nf.format(sigmab));
           sigmaPanel.add(sigmaData);
           
           gcb.gridx = gridx;
           gcb.gridy = gridy;
           gcb.gridwidth = 1;
           beamSizeFitPanelGridBag.setConstraints(sigmaPanel, gcb); 
           beamSizeFitPanel.add(sigmaPanel);
           
           // Second Row
           gridy++;
           gridx = 0;
           JPanel calibPane = new JPanel();
           calibPane.add(new JLabel("Position Calibration (mm/A): "));
           calibData = new JLabelJTextField(nf.format(kc));
           calibPane.add(calibData);
           
           gcb.gridx = gridx;
           gcb.gridy = gridy;
           gcb.gridwidth = 1;
           beamSizeFitPanelGridBag.setConstraints(calibPane, gcb); 
           beamSizeFitPanel.add(calibPane);
           
           gridx++;
           JPanel centerPane = new JPanel();
           centerPane.add(new JLabel("Beam Center (mm (A)): "));
           // Shows the center in mm followed by that value divided by the calibration; with the
           // default kc of 1 both numbers match.
           centerData = new JLabelJTextField(nf.format(xc) + " (" + nf.format(xc/kc)  + ")");
           centerPane.add(centerData);
           
           gcb.gridx = gridx;
           gcb.gridy = gridy;
           gcb.gridwidth = 1;
           beamSizeFitPanelGridBag.setConstraints(centerPane, gcb); 
           beamSizeFitPanel.add(centerPane);
           
           gridx++;
           JPanel rmsPanel = new JPanel();
           rmsPanel.add(new JLabel("rms (mA): "));
           rmsData = new JLabelJTextField(nf.format(rms));
           rmsPanel.add(rmsData);
           
           gcb.gridx = gridx;
           gcb.gridy = gridy;
           gcb.gridwidth = 1;
           beamSizeFitPanelGridBag.setConstraints(rmsPanel, gcb); 
           beamSizeFitPanel.add(rmsPanel);
           
           // Hidden until updateFit first runs.
           beamSizeFitPanel.setVisible(false);
        }
       
        /**
         * The X axis gets fixed limits, while the Y axis set-up goes through
         * addMeasurementDeviceDataSet, which also creates the fit curve as data set 1.
         */
        private void createChart(String xAxisTitle, double xMin, double xMax, String yAxisTitle, double yMin, double yMax) {
            chart = new Chart();
            initialSetup();

            chart.getXScale().setTitle(xAxisTitle);

            // Turning auto range off keeps the X axis at the given limits as points arrive.
            chart.getXAxis().setAutoRange(false);
            chart.getXAxis().setRange(xMin, xMax);
            
            chart.getYScale().setTitle(yAxisTitle);

           addMeasurementDeviceDataSet(yAxisTitle, yMin, yMax);
        }

        /**
         * Adds picking and zoom interactors and shows both scales; grid lines follow the grid flag
         * given to the frame.
         */
        public void initialSetup() {
            DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
            chart.addInteractor(dataPickerInteractor);

            ZoomInteractor mouseInteraction = new ZoomInteractor();
            mouseInteraction.setAnimationStep(0);
            
            chart.addInteractor(mouseInteraction);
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
         * Adds one renderer holding one data set for a device on its own Y axis and returns the
         * data set number. Trace: the constructor's call gets number 0 on the chart's first Y
         * axis, the fit takes number 1, so the next device gets number 2 on Y axis 1 with renderer
         * 2.
         */
        public int addMeasurementDeviceDataSet(String measurementDeviceName, double yMin, double yMax) {

            int dataSetNo = numDataSets;
            int numScale = numScales;

            ScatterChartRenderer renderer = null;
            
            // With connectPoints a line renderer is used and markers are drawn only if showPoints
            // is set; otherwise a scatter renderer draws markers whatever showPoints says.
            if(connectPoints) {
                renderer = new PolylineChartRenderer();
                renderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white));  
                if(showPoints) {
                    renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                    renderer.setMarkerSize(plotMarkerSize);   
                }
           }
            else {
                renderer = new ScatterChartRenderer();
                renderer.setStyle(0, new Style(plotColors[plotColorIndex], Color.white));    
                renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                renderer.setMarkerSize(plotMarkerSize);   
           }
            renderer.setDataSource(new DefaultDataSource());           
            // Names the device's first data set, e.g. "Current 0"; overlays continue the suffix
            // with their own data set index.
            String dataSetName = new String (measurementDeviceName + ' ' + 0);         
            DefaultDataSet dataSet = new DefaultDataSet(dataSetName, numPts, true);
            // Only the first device uses the chart's initial Y axis; each later one gets a new
            // axis at index numScale.
            if (dataSetNo != 0) { 
                chart.addYAxis(true, false);
            }
            chart.addRenderer(numScale, renderer);
             
            // adds a new data set to the renderer
            renderer.getDataSource().addDataSet(dataSet);
            
            chart.getYAxis(numScale).setRange(yMin, yMax);
            chart.getYScale(numScale).setTitle(measurementDeviceName);
            // The axis takes the series color so each curve can be paired with its scale.
            chart.getYScale(numScale).setForegroundColor(plotColors[plotColorIndex]);
            chart.getYScale(numScale).getLabelRenderer().setForeground(plotColors[plotColorIndex]);
            chart.getYScale(numScale).setTitleColor(plotColors[plotColorIndex]);
            if (dataSetNo != 0) chart.getYScale(numScale).synchronizeWith(chart.getYScale(), true);
            measurementDeviceHt.remove(measurementDeviceName);
            // Renderer indices are counted here rather than read back from the chart, so the
            // lookup in addDataPoint relies on renderers being numbered in the order they were
            // added.
            measurementDeviceHt.put(measurementDeviceName, new Integer(numRenderers));
            rendererIndexA.add(new Integer(numRenderers));
            dataSourceDataSetIndexA.add(new Integer(0));
            numRenderers++;
            numDataSets++;
            
            // Color and marker advance after each device and wrap, e.g. the fourteenth device
            // reuses black.
            plotColorIndex++;
            if(plotColorIndex >= plotColors.length) {
                plotColorIndex = 0;
            }
            
            markerIndex++;
            if(markerIndex >= markerIntArray.length) {
                markerIndex = 0;
            }
               
            // First time through add the fit dataset
            if(dataSetNo == 0) {
                ScatterChartRenderer rendererFit = new PolylineChartRenderer();
                rendererFit.setStyle(0, new Style(new BasicStroke(plotLineWidth), Color.red, Color.white));
                rendererFit.setDataSource(new DefaultDataSource());
                String fitDataSetName = new String ("Fit");
                fitDataSet = new DefaultDataSet(fitDataSetName, numDivFitPlot + 1, true);
                chart.addRenderer(numScale, rendererFit);
                rendererFit.getDataSource().addDataSet(fitDataSet);
                measurementDeviceHt.remove("Fit");
                measurementDeviceHt.put("Fit", new Integer(numRenderers));
                rendererIndexA.add(new Integer(numRenderers));
                dataSourceDataSetIndexA.add(new Integer(0));               
                numRenderers++;
                numDataSets++;              
            }        
            numScales++;          
            return(dataSetNo);
        }
        
        /**
         * Adds another data set to an already registered device's renderer, so it shares that
         * device's axis and marker and copies its style 0; returns the new data set number, or -1
         * if the name is unknown.
         */
        public int addMeasurementDeviceOverlayDataSet(String measurementDeviceName) {
            
            int dataSetNo = numDataSets;
            Integer rendererIndex = measurementDeviceHt.get(measurementDeviceName);
            if(rendererIndex == null) {
                return(-1);
            }
         
            ScatterChartRenderer renderer = (ScatterChartRenderer) chart.getRenderer(rendererIndex);
            Marker marker = renderer.getMarker();
            int markerSize = renderer.getMarkerSize();
            Style style = renderer.getStyle(0);
            
            // The new set's index within the renderer's data source is the current count, e.g. 1
            // for the first overlay, and it also becomes the name suffix.
            int dataSetIndex = renderer.getDataSource().getDataSetsCount();
            
            DataSource ds = renderer.getDataSource();
            String dataSetName = new String (measurementDeviceName + ' ' + dataSetIndex);
            ds.addDataSet(new DefaultDataSet(dataSetName, numPts, true));
            renderer.setMarker(marker);
            renderer.setMarkerSize(markerSize);
            if(measurementDeviceHt.size() == 1)
            {
                style = new Style(plotColors[plotColorIndex], Color.white);
                plotColorIndex++;
                if(plotColorIndex >= plotColors.length) {
                    plotColorIndex = 0;
                }            
            }
            renderer.setStyle(dataSetIndex, style);
                      
            rendererIndexA.add(new Integer(rendererIndex.intValue()));
            dataSourceDataSetIndexA.add(new Integer(dataSetIndex));
            numDataSets++;
             
            return(dataSetNo);
        }
        
        public void setXScaleTitle(String xAxisTitle) {
            chart.getXScale().setTitle(xAxisTitle);
        }
  
        /**
         * index is a data set number from the add methods; out-of-range values, including the -1
         * an unknown overlay returns, are dropped without error.
         */
        public void addDataPoint(int index, double xValue, double yValue) {
            if(index < 0 || index >= numDataSets) {
                return;
            }
            int rendererIndex = rendererIndexA.get(index).intValue();
            int dataSourceDataSetIndex = dataSourceDataSetIndexA.get(index).intValue();
            chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSourceDataSetIndex).add(xValue, yValue);
        }

        /**
         * Stores and displays the fit parameters, shows the results panel and rebuilds the curve;
         * it needs fitDataSet, which the constructor creates through the first device.
         */
        public void updateFit(double Rh, double beamCurrentOffset, double Ib, double sigmab, double kc, double xc, double rms) {
            displayFit = true;
            this.Rh = Rh;
            this.beamCurrentOffset = beamCurrentOffset;
            this.Ib = Ib;
            this.sigmab = sigmab;
            this.kc = kc;
            this.xc = xc;
            this.rms = rms;
            RhData.setText(nf.format(Rh));
            beamCurrentOffsetData.setText(nf.format(beamCurrentOffset));
            ibData.setText(nf.format(Ib));
            sigmaData.setText(nf.format(sigmab));
            calibData.setText(nf.format(kc));
            // kc0 replaces kc in the division only when kc is within 1e-6 of zero: kc = 0 uses 1.0
            // and kc = -1e-7 uses -1.0, so the bracketed value stays finite.
            double kc0 = kc;
            if(Math.abs(kc0) < .000001) {
                if(kc0 < 0.0) {
                    kc0 = -1.0;
                } else {
                    kc0 = 1.0;
                }
            }
            String centerData_string = nf.format(xc) + " (" + nf.format(xc/kc0)  + ")";
            centerData.setText(centerData_string);
            rmsData.setText(nf.format(rms));

            // The panel hidden at construction becomes visible on the first fit and stays visible
            // afterwards.
            beamSizeFitPanel.setVisible(false);
            beamSizeFitPanel.setVisible(true);

            // Built from the hole radius; compute is then evaluated once per sample below.
            BeamFraction bf = new BeamFraction(Rh);
            
            // Passes the range 0 to count − 1 to discard the previous curve before resampling; an
            // empty set is left alone.
            int n = fitDataSet.getDataCount();
            if(n > 0) {
                n--;
                fitDataSet.remove(0, n);
            }
            
            // Sample the fitted curve across the x range
            double x = xMin;
            // Evenly spaced samples from xMin to xMax, e.g. xMin = -10 and xMax = 10 give dx = 0.1
            // and 201 points; x is accumulated, so the last sample can differ slightly from xMax
            // through rounding.
            double dx = (xMax - xMin) / numDivFitPlot; 
            for(int i = 0; i <= numDivFitPlot; i++) {
                  // The fraction returned by BeamFraction is scaled by the beam current and
                  // shifted by the offset.
                  double y = Ib*bf.compute(x, kc, sigmab, xc) + beamCurrentOffset;
                  fitDataSet.add(x, y);
                  x += dx;
            }
        }
        
        public boolean getDisplayFit() {
            return(displayFit);
        }

    }
    
}
