/*
 * Swing window that plots one or more y series against time-base clicks with a jdve Chart.
 * Building the frame creates a PlotPanel, which builds the chart and the first series. Each later
 * addyDeviceDataSet call adds a renderer, a data set and a y axis, and returns the series index
 * that addDataPoint and clearDataSet take. Color, marker and series counters are outer-frame
 * fields shared with the inner panel, so each new series takes the next color and marker in
 * rotation. The x axis grows in 10% steps to fit incoming points, and resetXAxis restores the
 * first range and retitles the window for each iteration.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

import cern.jdve.Chart;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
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
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeScanPlotFrame extends JFrame
{
    private static final long serialVersionUID = 1L;
    /**
     * Used once per panel to stamp the creation date under the title.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    /**
     * Passed as the size argument of every DefaultDataSet that addyDeviceDataSet creates.
     */
    int numPts;
    boolean showPoints;
    boolean connectPoints;
    boolean grid;
    /**
     * Assigned by the PlotPanel constructor; resetXAxis writes to it, so it is only usable after
     * the panel exists.
     */
    JLabel titleLabel;
    PlotPanel plotPanel;
    int preferredHeight;
    int preferredWidth;

    /**
     * These defaults are overwritten by the constructor arguments.
     */
    int plotMarkerSize = 3;
    int plotLineWidth = 1;


    /**
     * The option fields are set before the PlotPanel is built because adding the first series
     * reads connectPoints, showPoints, line width, marker size and numPts, and initialSetup reads
     * grid. The color, marker and counter initializers declared further down also run before this
     * body. For example, maxTime 200 gives an x range of 0 to 220.
     */
    public TimeScanPlotFrame(int timeBase, int maxTime, String yAxisTitle, double yMin, double yMax, int numPts, boolean showPoints, boolean connectPoints, int plotMarkerSize, int plotLineWidth, boolean grid)
    {
        
        
        this.numPts = numPts;
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.plotMarkerSize = plotMarkerSize;
        this.plotLineWidth = plotLineWidth;
        this.grid = grid;

        preferredHeight = 700;
        preferredWidth = 1100;

        double xMin = 0.0;
        //jdve requires that the x axis max is greater than the min,
        //so leave some room above the maximum time
        double xMax = maxTime * 1.1;

        setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        plotPanel = new PlotPanel(timeBase, xMin, xMax, yAxisTitle, yMin, yMax);
        getContentPane().add(plotPanel);

        setTitle("Time Scan");

        // Closing disposes only this window, not the application.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // pack sizes the frame to the 1100 by 700 preferred size before it is shown.
        pack();
        setVisible(true);
    }

    public void addDataPoint(int yDevice, double x, double y)
    {
        plotPanel.addDataPoint(yDevice, x, y);
    }

    public void clearDataSet(int yDevice)
    {
        plotPanel.clearDataSet(yDevice);
    }

    /**
     * For example, iteration 3 sets the title to "Time Scan Iteration 3" and puts the x range back
     * to its value at construction.
     */
    public void resetXAxis(int iteration)
    {
        titleLabel.setText("Time Scan Iteration " + iteration);
        plotPanel.resetXAxis();
    }
    
    public void plotComplete()
    {
        
    }
    
    public void plotIncomplete()
    {
        
    }

    /**
     * Returns the new series index to use with addDataPoint and clearDataSet.
     */
    public int addyDeviceDataSet(String yAxisTitle, double yMin, double yMax)
    {
        return(plotPanel.addyDeviceDataSet(yAxisTitle, yMin, yMax));
    }

    DecimalFormat nf = new DecimalFormat( "#0.####" );

    /**
     * Maps a y axis title to its renderer index; a title added twice ends up mapped to the newest
     * series.
     */
    Hashtable<String, Integer> yDeviceHt = new Hashtable<String, Integer>();
    /**
     * Indexed by series number: the renderer that draws each series.
     */
    ArrayList<Integer>rendererIndexA = new ArrayList<Integer>();
    /**
     * Indexed by series number: the data set's position within its renderer's data source. It is
     * always 0 here, since every series gets its own source.
     */
    ArrayList<Integer>dataSourceDataSetIndexA = new ArrayList<Integer>();
    /**
     * These three counters each rise by one per added series, so they stay equal. numDataSets is
     * both the next series index and the upper bound that addDataPoint and clearDataSet check.
     */
    int numDataSets = 0;
    int numRenderers = 0;
    int numScales = 0;
    /**
     * 13 colors, used in order and wrapped, so the 14th series reuses black.
     */
    Color plotColors[] = { Color.black, Color.blue,new Color(255, 140,     0), Color.cyan, new Color(165, 42, 42), 
            new Color( 0, 100,    0), new Color(148,     0,   211),    new Color(92, 64, 51), new Color(255, 105, 180), new Color(255, 185, 15), new Color(199, 21, 133), 
           new Color(244, 164, 96), Color.green};
    int plotColorIndex = 0;

    // marker types cycled through for each added data set
    int markerIntArray[] = { 2, 6, 3, 5, 1, 4 };
    /**
     * Wraps after the six markers, so the seventh series reuses the first marker.
     */
    int markerIndex = 0;

    class PlotPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;
        JPanel chartPanel;
        Chart chart;
        double xMin;
        double xMax;
        /**
         * Keeps the starting maximum so resetXAxis can undo the growth that addDataPoint applies.
         */
        double xMaxOrig;
        int timeBase;

        public PlotPanel(int timeBase, double xMin, double xMax, String yAxisTitle, double yMin, double yMax)
        {

            this.xMin = xMin;
            this.xMax = xMax;
            this.xMaxOrig = xMax;
            this.timeBase = timeBase;

            // Title block goes north, with the title on grid row 0 and the date on row 1; the
            // chart fills the center.
            setLayout(new BorderLayout());

            JPanel titlePanel = new JPanel();
            GridBagLayout gridBagLayout = new GridBagLayout();
            titlePanel.setLayout(gridBagLayout);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            this.add(titlePanel, BorderLayout.NORTH);

            JPanel tmpPanel = new JPanel();
            tmpPanel.setLayout(new BorderLayout());
            titleLabel = new JLabel("Time Scan");
            Font temp = titleLabel.getFont();
            Font titleFont = temp.deriveFont(temp.getSize() + 6F);
            titleLabel.setFont(titleFont);
            tmpPanel.add(titleLabel, BorderLayout.CENTER);			
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagLayout.setConstraints(tmpPanel, gridBagConstraints);
            titlePanel.add(tmpPanel);

            // The date is captured once, when the panel is built, and is not updated later.
            JLabel dateLabel = new JLabel(simpleDateFormat.format(new Date()));
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            gridBagLayout.setConstraints(dateLabel, gridBagConstraints);
            titlePanel.add(dateLabel);

            chartPanel = new JPanel(new GridBagLayout());
            this.add(chartPanel, BorderLayout.CENTER);

            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            // Fill BOTH with nonzero weights makes the chart take all spare space in its cell.
            gridBagConstraints2.fill = GridBagConstraints.BOTH;
            gridBagConstraints2.anchor = GridBagConstraints.CENTER;
            gridBagConstraints2.weightx = 1.0;
            gridBagConstraints2.gridwidth = 2;
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.weighty = 100;
            gridBagConstraints2.gridy = 0;

            // Must run before the add below, because it assigns the chart field.
            createChart(timeBase, xMin, xMax, yAxisTitle, yMin, yMax);

            chartPanel.add(chart, gridBagConstraints2);

        }

        private void createChart(int timeBase, double xMin, double xMax, String yAxisTitle, double yMin, double yMax)
        {

            chart = new Chart();

            // Interactors and display flags are applied to the new chart before axes and series
            // are configured.
            initialSetup();

            // For example, a timeBase of 50 gives the title "Time Base Clicks (50 mSec)".
            chart.getXScale().setTitle("Time Base Clicks (" + timeBase + " mSec)");
            // Auto-range is off so the axis keeps the given range; addDataPoint widens it
            // explicitly when needed.
            chart.getXAxis().setAutoRange(false);
            chart.getXAxis().setRange(xMin, xMax);
            
            // set title of the initial axis y1
            chart.getYScale().setTitle(yAxisTitle);
            
            // The first series lands on the chart's default y axis, index 0.
            addyDeviceDataSet(yAxisTitle, yMin, yMax);

        }

        public void initialSetup()
        {
            // example of a simple interactor responding to mouse clicks
            final DataPickerInteractor dpi = new DataPickerInteractor();
            chart.addInteractor(dpi);

            // example of a zoom interactor
            final ZoomInteractor zi = new ZoomInteractor();
            zi.setAnimationStep(0);
            chart.addInteractor(zi);

            // disable double buffering to get a performance gain
            chart.setDoubleBuffered(false);

            // turn off anti-aliasing to get a performance gain
            chart.setAutoAntiAliasing(false);
            chart.setAntiAliasingText(false);
            chart.setAntiAliasing(false);

            chart.setXScaleVisible(true);
            chart.setYScaleVisible(true);
            chart.setXGridVisible(grid);
            chart.setYGridVisible(grid);

        }

        /**
         * Builds a renderer for the next color and marker, attaches a fresh data set through its
         * own data source, and configures the y scale whose index equals the number of earlier
         * series. It records the lookup indices, advances the rotations and counters, and returns
         * the index the series had before the counters rose: the first call returns 0, the second
         * 1.
         */
        public int addyDeviceDataSet(String yAxisTitle, double yMin, double yMax) {
            
            final int newYIndex = numDataSets;
            // Each series has its own data source, so its data set is always at position 0; that 0
            // also ends every data set name, such as "Current 0".
            final int newdataSetIndex = 0;
            final int newScaleIndex = numScales;
            
            ScatterChartRenderer renderer = null;
            // Connected mode draws lines and adds markers only when showPoints is set; otherwise a
            // scatter renderer always draws markers.
            if (connectPoints)
            {
                renderer = new PolylineChartRenderer();
                renderer.setStyle(0, new Style(new BasicStroke( plotLineWidth ), plotColors[plotColorIndex], Color.white));
                if (showPoints)
                {
                    renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                    renderer.setMarkerSize(plotMarkerSize);
                }
            }
            else
            {
                renderer = new ScatterChartRenderer();
                renderer.setStyle(0, new Style(plotColors[plotColorIndex], Color.white));
                renderer.setMarker(MarkerFactory.getMarker(markerIntArray[markerIndex]));
                renderer.setMarkerSize(plotMarkerSize);
            }

            renderer.setDataSource(new DefaultDataSource());
            final String name = new String(yAxisTitle + " " + newdataSetIndex);
            final DefaultDataSet ds = new DefaultDataSet(name, numPts, true);

            // every data set after the first gets its own Y axis
            if (newYIndex != 0)
            {
                chart.addYAxis(true, false);
            }

            // Because numScales counts earlier series, series n is drawn against y scale n.
            chart.addRenderer(newScaleIndex, renderer);
            renderer.getDataSource().addDataSet(ds);
            chart.getYAxis(newScaleIndex).setRange( yMin, yMax);
            chart.getYScale(newScaleIndex).setTitle(yAxisTitle);
            // The scale line, labels and title take the series color so each axis can be matched
            // to its trace.
            chart.getYScale(newScaleIndex).setForegroundColor( plotColors[plotColorIndex] );
            chart.getYScale(newScaleIndex).getLabelRenderer().setForeground( plotColors[plotColorIndex] );
            chart.getYScale(newScaleIndex).setTitleColor( plotColors[plotColorIndex] );
            if (newYIndex != 0)
            {
                chart.getYScale(newScaleIndex).synchronizeWith(chart.getYScale(), true);
            }
            
            // Axis titles are keys here, so a repeated title replaces the earlier mapping.
            yDeviceHt.remove(yAxisTitle);
            yDeviceHt.put(yAxisTitle, new Integer(numRenderers));
            rendererIndexA.add(new Integer(numRenderers));
            dataSourceDataSetIndexA.add(new Integer(0));
            numRenderers++;
            numDataSets++;
            
            // Both rotations wrap to 0 at the end of their arrays.
            plotColorIndex++;
            if (plotColorIndex >= plotColors.length)
            {
                plotColorIndex = 0;
            }

            markerIndex++;
            if (markerIndex >= markerIntArray.length)
            {
                markerIndex = 0;
            }
            
            numScales++;
            
            return(newYIndex);
           
        }

        public void setXScaleTitle(String xScaleTitle)
        {
            chart.getXScale().setTitle(xScaleTitle);
        }

        public void addDataPoint(int yDevice, double x, double y)
        {
            // An index outside the added series is ignored without error.
            if ( yDevice >= numDataSets || yDevice < 0 )
            {
                return;
            }
            
            // Grows the range by 10% until x fits. For example, with xMax 110 and x 130 it becomes
            // 121 and then 133.1, applying each range to the axis.
            while ( x > xMax )
            {
                xMax = xMax * 1.1;
                chart.getXAxis().setRange( xMin, xMax );
            }
            
            
            // Series number to renderer, then to the data set within that renderer's source.
            int rendererIndex = rendererIndexA.get(yDevice).intValue();
            int dataSetIndex = dataSourceDataSetIndexA.get(yDevice).intValue();
            
            DataSet dataSet = chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex);
            dataSet.add(x, y);

        }

        public void clearDataSet(int yDevice)
        {
            if ( yDevice >= numDataSets || yDevice < 0 )
            {
                return;
            }
            // Uses the same lookup as addDataPoint; the removal below passes index 0 and the last
            // index of the data set.
            int rendererIndex = rendererIndexA.get(yDevice).intValue();
            int dataSetIndex = dataSourceDataSetIndexA.get(yDevice).intValue();
            
            DataSet dataSet = chart.getRenderer(rendererIndex).getDataSource().getDataSet(dataSetIndex);
            dataSet.remove(0,dataSet.getDataCount()-1);
                return;

        }

        /**
         * Restores the maximum from construction, discarding any growth from earlier points.
         */
        public void resetXAxis()
        {
            xMax = xMaxOrig;
            chart.getXAxis().setRange( xMin, xMax );
        }

    }

}
