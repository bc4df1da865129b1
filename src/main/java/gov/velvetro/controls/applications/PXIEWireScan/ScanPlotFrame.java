/*
 * Builds and updates a Swing window that plots wire-scan measurements, with one y scale per
 * flagged device, and shows fit curves and fit parameters beneath the chart. The frame constructor
 * first registers a DataPlot for each flagged device. It then builds a PlotPanel whose chart gets,
 * for each device, a measurement renderer and a fit renderer that share that device's y scale.
 * Callers stream points through addDataPoint, which finds the device's data set through the
 * parallel rendererIndexA and dataSourceDataSetIndexA lists. They push fit results through
 * updateFit, which fills a table row and redraws the fit curve, while activeFitType tracks the one
 * fit type on display and removeFits clears it.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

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

public class ScanPlotFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    
    /**
     * Formats the creation time shown under the title as a short day name, day, month
     * abbreviation, four-digit year and 24-hour time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
        
    // options
    int numPts;
    boolean showPoints;
    boolean connectPoints;
    boolean grid;
    
    // GUI elements
    JLabel titleLabel;
    PlotPanel plotPanel;
    int preferredHeight;
    int preferredWidth;
    
    int plotMarkerSize = 3;
    int plotLineWidth = 1;
    
    /**
     * Formats fit values with at least one integer digit and at most four decimals, so 0.123456
     * shows as 0.1235 and 2.0 shows as 2.
     */
    DecimalFormat nf = new DecimalFormat("#0.####");

    
    // each of these arrays is parallel to the others
    // ..and is accessed by dataset index
    ArrayList <Integer> rendererIndexA = new ArrayList<Integer>();
    /**
     * Both lists gain two entries per device, measurement first and then fit, so a device's
     * measurement data set index is even and its fit follows at the next index. The in-source data
     * set index is always 0 because each renderer here gets its own DefaultDataSource holding a
     * single set.
     */
    ArrayList <Integer> dataSourceDataSetIndexA = new ArrayList<Integer>();

    /**
     * Per-device bookkeeping kept in dataPlots by device name: the device's row in the fit
     * parameter table and, once the chart is built, its measurement data set index and fit curve
     * data set.
     */
    class DataPlot
    {
        String device; // device name
        int deviceFitTFIndex = -1; // index for fit textfield, or -1
        int dataSetIndex = -1; // index of measurement data in number of datasets, or -1
        DefaultDataSet fitDataSet = null; // fit data set, or null until assigned
        
        DataPlot(String _device, int _deviceFitTFIndex)
        {
            device = new String(_device);
            deviceFitTFIndex = _deviceFitTFIndex;
        }
    }
    Hashtable <String, DataPlot> dataPlots = new Hashtable<String, DataPlot>(); // device name to DataPlot
    
    ArrayList <BeamProfileFit> beamProfileFitsTemplate;
    /**
     * After n flagged devices have been added, numDataSets and numRenderers are both 2n while
     * numScales is n.
     */
    int numDataSets = 0; // measurement and fit
    int numRenderers = 0; // measurement and fit
    int numScales = 0; // measurement only
    int deviceFitTFIndexMax; // maximum value of deviceFitTFIndex +1
    /**
     * -1 means no fit type is on display; otherwise the value indexes beamProfileFitsTemplate,
     * fitPanels and the first dimension of the fit table arrays.
     */
    int activeFitType = -1;
    /**
     * Kept so that removeFits can walk the same flagged devices the panel was built from; the flag
     * array must be at least as long as the device array.
     */
    String measurementDevice[];
    boolean measurementDeviceFlag[];
    
    // colors cycled through for successive measurement data sets
    Color[] plotColors = {
        Color.black,
        Color.blue,
        new Color( 255, 140, 0 ),
        new Color( 0, 255, 255 ),
        new Color( 165, 42, 42 ),
        new Color( 0, 100, 0 ),
        new Color( 148, 0, 211 ),
        new Color( 92, 64, 51 ),
        new Color( 255, 105, 180 ),
        new Color( 255, 185, 15 ),
        new Color( 199, 21, 133 ),
        new Color( 244, 164, 96 ),
        Color.green };
    
    /**
     * Advanced once per device and wrapped at the end of plotColors, so with 13 colors the 14th
     * device reuses black.
     */
    int plotColorIndex = 0;

    /**
     * Marker codes handed to MarkerFactory, cycled once per device like the colors, so the 7th
     * device reuses the first marker.
     */
    int markerIntArray[] = {2, 6, 3, 5, 1, 4};
    int markerIndex = 0;

    int nLevel = 255;
    double exp = 1.0;

    // nested class holding the chart and the fit parameter display
    class PlotPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        JPanel chartPanel;
        
        Chart chart; // The chart
        boolean displayFit = false;
        
        /**
         * Fit curves are sampled at numDivFitPlot+1 evenly spaced x values, which is 201 with this
         * setting.
         */
        int numDivFitPlot = 200;
        /**
         * The fixed x axis range; fit curves are also clipped to it.
         */
        double xMin, xMax; // possible range on x
        
        /**
         * Lays out the title and timestamp on top, the chart in the center and a hidden fit table
         * at the bottom. It reads deviceFitTFIndexMax, beamProfileFitsTemplate and dataPlots from
         * the enclosing frame, so those must be set before the panel is created.
         */
        public PlotPanel(String xLabel, double xMin, double xMax, String[] measurementDevice, double[] measurementDeviceYMin, double[] measurementDeviceYMax, boolean[] measurementDeviceFlag)
        {
            super();
            
            this.xMin = xMin;
            this.xMax = xMax;
        
            setLayout(new BorderLayout());
            
            JPanel topPanel = new JPanel();    
            
            GridBagLayout gbl = new GridBagLayout();
            topPanel.setLayout(gbl);
            GridBagConstraints lc = new GridBagConstraints();
            add(topPanel, BorderLayout.NORTH);
            
            JPanel labelPanel = new JPanel();
            labelPanel.setLayout(new BorderLayout());
            
            // text box 1  
            titleLabel = new JLabel("Wire Scan");
            Font font = titleLabel.getFont();
            // deriveFont with a float argument changes only the size, here six points above the
            // label's default font.
            Font boldFont = font.deriveFont(font.getSize()+6f);
            titleLabel.setFont(boldFont);  // change point size
            labelPanel.add(titleLabel,BorderLayout.CENTER);
            lc.gridx=0;
            lc.gridy=0;
            lc.gridwidth=1;
            lc.anchor=GridBagConstraints.CENTER;
            lc.anchor=GridBagConstraints.CENTER;
            gbl.setConstraints(labelPanel, lc);
            topPanel.add(labelPanel);
    
            JLabel label = new JLabel(sdf.format(new Date()));
            lc.gridx=0;
            lc.gridy=1;
            lc.gridwidth=1;
            lc.anchor=GridBagConstraints.CENTER;
            gbl.setConstraints(label, lc);
            topPanel.add(label);
            
            // main plot panel
            
            chartPanel = new JPanel(new GridBagLayout());
            add(chartPanel,BorderLayout.CENTER);
            GridBagConstraints c = new GridBagConstraints();
            c.fill=GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.weightx = 1.0;
            c.gridwidth = 2;
            c.gridx = 0;
            c.weighty = 100.;
            c.gridy = 0;
            
            // createChart must run before the add below, because it is what assigns chart.
            createChart(xLabel,xMin,xMax,measurementDevice,measurementDeviceYMin,measurementDeviceYMax,measurementDeviceFlag);
            
            chartPanel.add(chart, c);

            // fitParamTF is indexed as [fit type][device row][column], where the last column of
            // each row holds the RMS; deviceLabel is indexed as [fit type][device row].
            fitParamTF = new JLabelJTextField [beamProfileFitsTemplate.size()][][];
            deviceLabel = new JLabel[beamProfileFitsTemplate.size()][];
            
            fitPanelOverall = new JPanel();    
            
            GridBagLayout gbl2 = new GridBagLayout();
            fitPanelOverall.setLayout(gbl2);
            GridBagConstraints lc2 = new GridBagConstraints();
            add(fitPanelOverall, BorderLayout.SOUTH);
            // The whole fit area starts hidden and becomes visible only through setFitVisible.
            fitPanelOverall.setVisible(false);
            
            fitPanels = new JPanel[beamProfileFitsTemplate.size()];
            for(int fitType=0; fitType<beamProfileFitsTemplate.size(); fitType++)
            {
                // Rows are sized by the count of flagged devices; the fitIndex loop below fills
                // them in the same order the frame constructor numbered them.
                fitParamTF[fitType] = new JLabelJTextField[deviceFitTFIndexMax][];
                deviceLabel[fitType] = new JLabel[deviceFitTFIndexMax];
                
                BeamProfileFit fit = beamProfileFitsTemplate.get(fitType);
                fitPanels[fitType]  = new JPanel();
                fitPanels[fitType].setBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createLineBorder(Color.blue), fit.getFitTypeDescription(),
                        TitledBorder.CENTER,
                        TitledBorder.TOP));
                fitPanels[fitType].setVisible(false);
                
                lc2.gridx=0;
                lc2.gridy=fitType;
                lc2.gridwidth=1;
                
                gbl2.setConstraints(fitPanels[fitType], lc2);
                fitPanelOverall.add(fitPanels[fitType]);
        
                GridBagLayout gbl3 = new GridBagLayout();
                fitPanels[fitType].setLayout(gbl3);
                GridBagConstraints lc3 = new GridBagConstraints();
                lc3.insets = new Insets(0, 10, 0, 10);  
    
                JLabel deviceLabel = new JLabel("Device Name");   
                lc3.gridx=0;
                lc3.gridy=0;
                lc3.gridwidth=1;
                gbl3.setConstraints(deviceLabel, lc3);
                fitPanels[fitType].add(deviceLabel);
                
                ArrayList <BeamProfileFitParameter> beamProfileFitOutputParameters = fit.getOutputParameters();
                for(int i=0; i<beamProfileFitOutputParameters.size(); i++)
                {
                    BeamProfileFitParameter bpfp = beamProfileFitOutputParameters.get(i);
                    JLabel label2 = new JLabel(bpfp.label);                 
                    lc3.gridx=i+1;
                    lc3.gridy=0;
                    lc3.gridwidth=1;
                    gbl3.setConstraints(label2, lc3);
                    fitPanels[fitType].add(label2);
                }

                JLabel labelRMS = new JLabel("RMS");                 
                // RMS heads the column after the last output parameter, so with three parameters
                // it lands in grid column 4.
                lc3.gridx=beamProfileFitOutputParameters.size()+1;
                lc3.gridy=0;
                lc3.gridwidth=1;
                gbl3.setConstraints(labelRMS, lc3);
                fitPanels[fitType].add(labelRMS);
                
                int fitIndex=0;
                for(int i=0; i<measurementDevice.length; i++)
                {   
                    // Unflagged devices get no row, so row numbers count only flagged devices and
                    // match each DataPlot's deviceFitTFIndex.
                    if(!measurementDeviceFlag[i]) continue;
    
                    this.deviceLabel[fitType][fitIndex] = new JLabel(measurementDevice[i]);
                    this.deviceLabel[fitType][fitIndex].setVisible(false);
    
                    lc3.gridx=0;
                    lc3.gridy=fitIndex+1;
                    lc3.gridwidth=1;
                    gbl3.setConstraints(this.deviceLabel[fitType][fitIndex], lc3);
                    fitPanels[fitType].add(this.deviceLabel[fitType][fitIndex]);
                    
                    // Holds one field per output parameter plus one for RMS, so three parameters
                    // give four fields with RMS at index 3.
                    fitParamTF[fitType][fitIndex] = new JLabelJTextField [beamProfileFitOutputParameters.size()+1];
                    for(int j=0; j<beamProfileFitOutputParameters.size(); j++)
                    {
                        fitParamTF[fitType][fitIndex][j] = new JLabelJTextField(nf.format(0.));
                        fitParamTF[fitType][fitIndex][j].setVisible(false);
    
                        lc3.gridx=j+1;
                        lc3.gridy=fitIndex+1;
                        lc3.gridwidth=1;
                        gbl3.setConstraints(fitParamTF[fitType][fitIndex][j], lc3);
                        fitPanels[fitType].add(fitParamTF[fitType][fitIndex][j]);
                    }
                    
                    // RMS
                    fitParamTF[fitType][fitIndex][beamProfileFitOutputParameters.size()] = new JLabelJTextField(nf.format(0.));
                    fitParamTF[fitType][fitIndex][beamProfileFitOutputParameters.size()].setVisible(false);
    
                    lc3.gridx=beamProfileFitOutputParameters.size()+1;
                    lc3.gridy=fitIndex+1;
                    lc3.gridwidth=1;
                    gbl3.setConstraints(fitParamTF[fitType][fitIndex][beamProfileFitOutputParameters.size()], lc3);
                    fitPanels[fitType].add(fitParamTF[fitType][fitIndex][beamProfileFitOutputParameters.size()]);
    
                    fitIndex++;
                }
            }
        }

        JPanel fitPanelOverall;
        JPanel[] fitPanels;
        JLabelJTextField fitParamTF[][][];
        JLabel deviceLabel[][];
            
        //Create the chart.
        private void createChart(String xLabel, double xMin, double xMax, String[] measurementDevice, double[] measurementDeviceYMin, double[] measurementDeviceYMax, boolean[] measurementDeviceFlag) {
            
            // Create an empty Chart
            chart = new Chart();
            
            initialSetup();
            
            chart.getXScale().setTitle(xLabel); // Set title of X-Axis
            chart.getXAxis().setAutoRange(false);
            chart.getXAxis().setRange(xMin, xMax);  
            
            for(int i=0; i<measurementDevice.length; i++)
            {
                if(!measurementDeviceFlag[i]) continue;
                addMeasurementDeviceDataSet(measurementDevice[i], measurementDeviceYMin[i], measurementDeviceYMax[i]);
            }
        }

        /**
         * Adds point picking and zooming to the chart and shows both axis scales; grid lines
         * appear only when the grid option was set at construction.
         */
        public void initialSetup()
        {  
            // Add a DataPickerInteractor to Chart;
            // points can be selected
            DataPickerInteractor dataPickerInteractor = new DataPickerInteractor();
            chart.addInteractor(dataPickerInteractor);

            // Add a ZoomInteractor to Chart
            ZoomInteractor zoomInteractor = new ZoomInteractor();
            zoomInteractor.setAnimationStep(0);
            chart.addInteractor(zoomInteractor);

            chart.setDoubleBuffered(false);
            chart.setAutoAntiAliasing(false);
            chart.setAntiAliasingText(false);
            chart.setAntiAliasing(false);
            // Make X and Y Axis visible
            chart.setXScaleVisible(true);
            chart.setYScaleVisible(true);
            // Make X and Y grid Visible if grid flag set  
            chart.setXGridVisible(grid);
            chart.setYGridVisible(grid);
        }
        
        // adds a measurement data set on its own y scale, plus its fit data set
        public void addMeasurementDeviceDataSet(String deviceName, double yMin, double yMax)
        {
            ScatterChartRenderer scatChartRend = null;
            
            // yIndex is this device's measurement data set index and yScaleIndex is its y scale.
            // For the third flagged device these are 4 and 2, and its fit data set then becomes
            // index 5.
            int yIndex = numDataSets;
            int yScaleIndex = numScales;

            // With connectPoints, a polyline renderer draws lines and adds markers only if
            // showPoints is set; otherwise a scatter renderer always draws markers.
            if(connectPoints)
            {
                scatChartRend = new PolylineChartRenderer();
                // no fill, color, white outlines
                scatChartRend.setStyle(0, new Style(new BasicStroke(plotLineWidth), plotColors[plotColorIndex], Color.white));
                if(showPoints)
                {
                    scatChartRend.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                    scatChartRend.setMarkerSize(plotMarkerSize);
                }
            }
            else
            {
                scatChartRend = new ScatterChartRenderer();
                // no fill, color, white outlines
                scatChartRend.setStyle(0, new Style(plotColors[plotColorIndex], Color.white));
                scatChartRend.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                scatChartRend.setMarkerSize(plotMarkerSize);
            }
                                    
            scatChartRend.setDataSource(new DefaultDataSource());
            String dataSetLabel = new String(deviceName+" 0");
            DefaultDataSet set1 = new DefaultDataSet(dataSetLabel, numPts, true);    
            
            // The first device uses the chart's existing primary y axis, and each later device
            // gets a newly added axis.
            if( (yIndex != 0))
            {
                chart.addYAxis(true, false);
            }
            
            chart.addRenderer(yScaleIndex, scatChartRend);  // add renderer to y scale index
            scatChartRend.getDataSource().addDataSet(set1);  // add set to renderer
            
            chart.getYAxis(yScaleIndex).setRange(yMin, yMax);// set min/max on y scale index
            chart.getYScale(yScaleIndex).setTitle(deviceName);
            
            // color the scale and its labels like the renderer
            chart.getYScale(yScaleIndex).setForegroundColor(plotColors[plotColorIndex]);  
            chart.getYScale(yScaleIndex).getLabelRenderer().setForeground(plotColors[plotColorIndex]);             
            chart.getYScale(yScaleIndex).setTitleColor(plotColors[plotColorIndex]);

            // Later scales are tied to the primary scale through synchronizeWith; the first scale
            // is the primary one.
            if( (yIndex != 0))
            {
                chart.getYScale(yScaleIndex).synchronizeWith(chart.getYScale(), true); //synchronize with primary Y scale
            }
            
            // increment measurement dataset indices
            rendererIndexA.add(new Integer(numRenderers));
            // The value is 0 because this renderer's own data source holds only set1.
            dataSourceDataSetIndexA.add(new Integer(0));
            
            numRenderers++;
            numDataSets++;
            
            // Color and marker advance only after the measurement renderer is styled, so the fit
            // renderer below does not use up a color or marker.
            plotColorIndex++;
            if(plotColorIndex >= plotColors.length)
            {
                plotColorIndex=0;
            }
            markerIndex++;
            if(markerIndex >= markerIntArray.length)
            {
                markerIndex=0;
            }
            
            // add fit renderer
            ScatterChartRenderer fitChartRenderer;
            
            fitChartRenderer = new PolylineChartRenderer();
           
            // Fit curves are always drawn as red lines, whatever the device's color.
            fitChartRenderer.setStyle(0, new Style(new BasicStroke(plotLineWidth), Color.red, Color.white));
            
            fitChartRenderer.setDataSource(new DefaultDataSource());
            String dataSetLabel2 = new String("Fit "+deviceName);
            // Sized for numDivFitPlot+1 points, which is the count updateFit writes.
            DefaultDataSet fitDataSet = new DefaultDataSet(dataSetLabel2, numDivFitPlot+1, true);    
            
            chart.addRenderer(yScaleIndex, fitChartRenderer);  // add renderer to y scale index
            fitChartRenderer.getDataSource().addDataSet(fitDataSet);  // add set to renderer
            
            // index fit display by data index (0)
            // increment data indices
            rendererIndexA.add(new Integer(numRenderers));
            dataSourceDataSetIndexA.add(new Integer(0));
            numRenderers++;
            numDataSets++;
                    
            DataPlot dp = dataPlots.get(deviceName);
        
            // A device missing from dataPlots still gets a plotted scale, but addDataPoint and
            // updateFit cannot reach its data sets.
            if(dp != null)
            {
                dp.dataSetIndex = yIndex;
                dp.fitDataSet = fitDataSet;
            }
            numScales++;
        }

        public void setXScaleTitle(String xLabel)
        {
            //Set title of X-Axis
            chart.getXScale().setTitle(xLabel); 
        }
        /**
         * Appends one point to the device's measurement data set. Unknown devices, and devices
         * whose data set index was never set, are ignored without any error.
         */
        public void addDataPoint(String device, double xval, double yval)
        {
            DataPlot dp = dataPlots.get(device);
            if(dp == null) return;
            int yIndex = dp.dataSetIndex;
            if( (yIndex < 0) || (yIndex >= numDataSets)) return;
            
            // Finds the renderer through the parallel lists recorded when the device was added,
            // then takes that renderer's single data set.
            int rendererIndex = rendererIndexA.get(yIndex).intValue();
            int dataSourceDataSetIndex = dataSourceDataSetIndexA.get(yIndex).intValue();
                         
            chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSourceDataSetIndex).add(xval, yval);
        }
        
        /**
         * Shows a fit's parameters and RMS in the device's table row and redraws its curve. When
         * the fit type differs from the active one, the previous type's panel, rows and curves are
         * cleared first. A fit whose getGoodFit is false then returns with nothing new shown.
         */
        public void updateFit(String device, BeamProfileFit bpf)
        {
            int fitType = bpf.getFitType();
            if(fitType != activeFitType)
            {
                removeFits();
            }
            if(!bpf.getGoodFit()) return;
            
            DataPlot dp = dataPlots.get(device);
            if(dp == null) return;
            
            ArrayList <BeamProfileFitParameter> beamProfileFitOutputParameters = bpf.getOutputParameters();

            int deviceFitTFIndex = dp.deviceFitTFIndex;
            
            // Table rows are indexed by deviceFitTFIndex, not by dataSetIndex, because the table
            // has one row per flagged device.
            deviceLabel[fitType][deviceFitTFIndex].setVisible(true);
            for(int i=0; i<beamProfileFitOutputParameters.size(); i++)
            {
                BeamProfileFitParameter bpfp = beamProfileFitOutputParameters.get(i);
                fitParamTF[fitType][deviceFitTFIndex][i].setText(nf.format(bpfp.value));
                fitParamTF[fitType][deviceFitTFIndex][i].setVisible(true);
            }
            
            double rms = bpf.getRMS();
            fitParamTF[fitType][deviceFitTFIndex][beamProfileFitOutputParameters.size()].setText(nf.format(rms));
            fitParamTF[fitType][deviceFitTFIndex][beamProfileFitOutputParameters.size()].setVisible(true);
            
            fitPanels[fitType].setVisible(true);
            // Recorded so that a later call with a different fit type knows which panel removeFits
            // must hide.
            activeFitType = fitType;
            
            setFitVisible(true);
            
            DefaultDataSet fitDataSet = dp.fitDataSet;
            if(fitDataSet == null) return;
            
            int currentDataCount = fitDataSet.getDataCount();
            // Clears the previous curve by removing points 0 through the last one before the new
            // samples are added.
            if(currentDataCount > 0)
            {
                fitDataSet.remove(0, fitDataSet.getDataCount()-1);
            }
            
            // The curve spans the overlap of the fit range and the axis range. With axis 0..10 and
            // fit range 2..20 it runs from 2 to 10 with dx = 8/200 = 0.04, giving 201 points; an
            // empty overlap draws nothing.
            double min = xMin;
            if(bpf.getFitRangeMin() > xMin)
            {
                min = bpf.getFitRangeMin();
            }
            double max = xMax;
            if(bpf.getFitRangeMax() < xMax)
            {
                max = bpf.getFitRangeMax();
            }
            if(max <= min) return;
            
            // x advances by repeated addition, so the last sample can differ slightly from max
            // through rounding.
            double x = min;
            double dx = (max-min)/numDivFitPlot;
            for(int i=0; i<=numDivFitPlot; i++)
            {
                double y = bpf.calculate(x);
                fitDataSet.add(x, y);
                x += dx;
            }
        }
        
        /**
         * Shows or hides the whole fit table and records the choice for getDisplayFit; the panel
         * is hidden first, then given the requested state.
         */
        public void setFitVisible(boolean displayFit)
        {
            fitPanelOverall.setVisible(false);
            fitPanelOverall.setVisible(displayFit);
            this.displayFit = displayFit;
        }
        
        public boolean getDisplayFit()
        {
            return displayFit;
        }
        
        /**
         * Hides the active fit type's panel, resets flagged devices' rows to hidden zeros, empties
         * their fit curves and then marks no fit as active. It does nothing when no fit is active.
         */
        public void removeFits()
        {
            if(activeFitType < 0) return;
            
            fitPanels[activeFitType].setVisible(false);
            
            for(int i=0; i<measurementDevice.length; i++)
            {
                
                if(!measurementDeviceFlag[i]) continue;
                
                DataPlot dp = dataPlots.get(measurementDevice[i]);
                if(dp == null) continue;
                
                int deviceFitTFIndex = dp.deviceFitTFIndex;

                deviceLabel[activeFitType][deviceFitTFIndex].setVisible(false);
                
                // The loop bound includes the RMS column, so RMS is zeroed and hidden too.
                for(int j=0; j<fitParamTF[activeFitType][deviceFitTFIndex].length; j++)
                {
                    fitParamTF[activeFitType][deviceFitTFIndex][j].setText(nf.format(0.));
                    fitParamTF[activeFitType][deviceFitTFIndex][j].setVisible(false);
                }
                
                DefaultDataSet fitDataSet = dp.fitDataSet;
                if(fitDataSet == null) return;
                
                int currentDataCount = fitDataSet.getDataCount();
                if(currentDataCount > 0)
                {
                    fitDataSet.remove(0, fitDataSet.getDataCount()-1);
                }
            }
            activeFitType = -1;
        }
    }
    
    /**
     * Stores the options, numbers the flagged devices, then builds and shows the window. The
     * numbering loop must come before the PlotPanel is created, because the panel sizes its fit
     * arrays from deviceFitTFIndexMax and records chart indices into dataPlots.
     */
    public ScanPlotFrame(String xLabel, double xMin, double xMax,
            String[] measurementDevice, double[] measurementDeviceYMin, double[] measurementDeviceYMax, boolean[] measurementDeviceFlag,
            ArrayList <BeamProfileFit> beamProfileFitsTemplate, int numPts, boolean showPoints, boolean connectPoints,
            int plotMarkerSize, int plotLineWidth, boolean grid)
    {
        
        this.beamProfileFitsTemplate = beamProfileFitsTemplate;
        this.numPts = numPts;
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.plotMarkerSize = plotMarkerSize;
        this.plotLineWidth = plotLineWidth;
        this.grid = grid;
        
        this.measurementDevice = measurementDevice;
        this.measurementDeviceFlag = measurementDeviceFlag;
        
        deviceFitTFIndexMax = 0;
        for(int i=0; i<measurementDevice.length; i++)
        {
           if(measurementDeviceFlag[i])
           {
               // Row numbers count flagged devices only, so flags {true, false, true} give rows 0
               // and 1 and a deviceFitTFIndexMax of 2. A repeated name replaces the earlier
               // Hashtable entry while the counter still advances.
               dataPlots.put(measurementDevice[i], new DataPlot(measurementDevice[i], deviceFitTFIndexMax));
               deviceFitTFIndexMax++;
           }
        }
        
        preferredHeight = 700;
        preferredWidth = 1100;

        setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        plotPanel = new PlotPanel(xLabel, xMin, xMax, measurementDevice, measurementDeviceYMin, measurementDeviceYMax, measurementDeviceFlag);
        getContentPane().add(plotPanel);
        setTitle("Wire Scan");

        // Closing disposes this window without ending the application.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // pack sizes the frame to its 1100 by 700 preferred size before it is shown, so
        // constructing the frame is enough to display it.
        pack();
        setVisible(true);
    }   
    
    /**
     * These public methods forward to the panel, which alone holds the chart and the fit table.
     */
    public void addDataPoint(String device, double xval, double yval)
    {
        plotPanel.addDataPoint(device, xval, yval);
    }
    public void plotComplete()
    {
        
    }
    public void plotIncomplete()
    {
        
    }
    public void updateFit(String device, BeamProfileFit bpf)
    {
        plotPanel.updateFit(device, bpf);
    }
    public void setFitVisible(boolean flag)
    {
        plotPanel.setFitVisible(flag);
    }
    public void removeFits()
    {
        plotPanel.removeFits();
    }
    public boolean getDisplayFit()
    {
        return plotPanel.getDisplayFit();
    }
}
