/*
 * Builds a Swing panel that shows one aperture scan as two contour charts, A above B, with a
 * colour legend between them. A constructor first loads the scan grid into axis arrays and two
 * intensity matrices indexed [x][y], either through the file reader (no argument) or through the
 * database reader given a location. commonViewerPanelSetup then creates the datasets, charts and
 * palettes, and loads the data at a default interpolation. After that, setData re-interpolates the
 * grids and rebuilds the statistics, and setPalette swaps the shared colour map. The limit methods
 * share chartXRange and chartYRange as the current view, and each of them pushes that view to both
 * charts.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.graphic.CustomPalette;
import cern.jdve.renderer.ContourChartRenderer;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.applications.Booster.BooApScanViewer.DBInterface.APScanReadDB;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class BooApScanViewerPanel extends javax.swing.JPanel {

    private Chart chartA, chartB, chartLegend;
    private DefaultDataSet3D chargeA, chargeB, legend;
    private ColorMap fermiPalette, rainbowPalette, hsvPalette, grayPalette;
    private CustomPalette customPalette;
    private int xSlots, ySlots;
    /**
     * Scan grid axes and raw intensities, filled once by the constructor; the statistics in
     * setData always read these raw arrays, never the interpolated copies.
     */
    public double[] xValues, yValues;
    public double[][] intensityA, intensityB;
    /**
     * chartXRange and chartYRange hold the view applied to both charts; xDataRange and yDataRange
     * keep chart A's axis ranges captured after the first data load, which resetPlotLimits
     * restores.
     */
    private DataRange chartXRange, chartYRange, xDataRange, yDataRange;
    private ContourChartPlotLimits chartALimits, chartBLimits;
    /**
     * Sizes and values of the interpolated grid from the latest setData call whose Npoints was not
     * 1; a call with Npoints of 1 leaves them unchanged.
     */
    private int xSlotsExpanded, ySlotsExpanded;
    private double[] xValsExpanded, yValsExpanded;
    private double[][] zValsExpandedA, zValsExpandedB;
    /**
     * lastCut records the cut of the latest setData call for getCut; period comes from the scan
     * reader.
     */
    private int lastNpoints, lastCut, period;
    private boolean section;
    private String date, description;
    private APScanStatistics statisticsDataA, statisticsDataB;

    /**
     * Reads the scan before any chart exists, since setup interpolates and plots that data
     * straight away.
     */
    public BooApScanViewerPanel() {
        getScanData();
        commonViewerPanelSetup();
    }

    /**
     * Same sequence as the default constructor, but file_location is handed to the database reader
     * and also appears in the error message.
     */
    public BooApScanViewerPanel( String file_location ) {
        getScanDataDB(file_location);
        commonViewerPanelSetup();
    }

    /**
     * Order matters: the datasets must exist before initComponents, because the chart factories
     * bind a renderer to chargeA and chargeB, and the charts must exist before they go into the
     * box.
     */
    private void commonViewerPanelSetup() {
        initDataSets();
        initComponents();
        setLayout( new BorderLayout() );
        // The vertical box stacks chart A, the legend and chart B from top to bottom.
        Box panel = Box.createVerticalBox();
        panel.add( chartA );
        panel.add( chartLegend );
        panel.add( chartB );
        add( panel, BorderLayout.CENTER );
    }

    /**
     * Fills new intensityA and intensityB matrices, sized xBins by yBins, cell by cell from the
     * reader, so the panel owns those matrices after this call.
     */
    private void getScanData() {
        try {
            APScanRead dataSet = new APScanRead();
            xSlots = dataSet.xBins();
            ySlots = dataSet.yBins();
            xValues = dataSet.getXvals();
            yValues = dataSet.getYvals();
            intensityA = new double[xSlots][ySlots];
            intensityB = new double[xSlots][ySlots];
            for ( int i = 0; i < xSlots; i++ ) {
                for ( int j = 0; j < ySlots; j++ ) {
                    intensityA[i][j] = dataSet.scanDataA( i, j );
                    intensityB[i][j] = dataSet.scanDataB( i, j );
                }
            }
            // The section flag also feeds APScanStatistics in setData; the other metadata is only
            // returned by the getters.
            section = dataSet.isLongSection();
            period = dataSet.getScanPeriod();
            date = dataSet.getScanDate();
            description = dataSet.getScanDesc();
        } catch ( IOException ex ) {
            // A read error is logged and then raised, because the panel cannot be built without
            // the scan data.
            Logger.getLogger( BooApScanViewerPanel.class.getName() ).log(
                   Level.SEVERE, null, ex );
            throw new IllegalStateException( "Scan data could not be read", ex );
        }
    }

     /**
      * Mirrors getScanData field for field with APScanReadDB; the two must stay in step, because
      * nothing after the constructor knows which reader filled the fields.
      */
     private void getScanDataDB( String file_location ) {
        try {
            APScanReadDB dataSet = new APScanReadDB(file_location);
            xSlots = dataSet.xBins();
            ySlots = dataSet.yBins();
            xValues = dataSet.getXvals();
            yValues = dataSet.getYvals();
            intensityA = new double[xSlots][ySlots];
            intensityB = new double[xSlots][ySlots];
            for ( int i = 0; i < xSlots; i++ ) {
                for ( int j = 0; j < ySlots; j++ ) {
                    intensityA[i][j] = dataSet.scanDataA( i, j );
                    intensityB[i][j] = dataSet.scanDataB( i, j );
                }
            }
            section = dataSet.isLongSection();
            period = dataSet.getScanPeriod();
            date = dataSet.getScanDate();
            description = dataSet.getScanDesc();
        } catch ( SQLException ex ) {
                // As with the file reader, a database error is logged and then raised.
                Logger.getLogger( BooApScanViewerPanel.class.getName() ).log(
                        Level.SEVERE, null, ex );
                throw new IllegalStateException( "Scan data could not be read from " + file_location, ex );
        }
    }

    /**
     * Creates empty datasets for the two charts; setData fills them later.
     */
    private void initDataSets() {
        chargeA = null;
        chargeB = null;
        chargeA = new DefaultDataSet3D( "Charge A");
        chargeB = new DefaultDataSet3D( "Charge B");
    }

    private void initComponents() {
        // Each palette spans 0 to 100 with the default 256 colours; only their colour arrays are
        // used, passed to the shared customPalette by setPalette.
        fermiPalette   = new ColorMap( ColorMap.ColorModel.FERMI,   0.0, 100.0 );
        rainbowPalette = new ColorMap( ColorMap.ColorModel.RAINBOW, 0.0, 100.0 );
        hsvPalette     = new ColorMap( ColorMap.ColorModel.HSV,     0.0, 100.0 );
        grayPalette    = new ColorMap( ColorMap.ColorModel.GRAY,    0.0, 100.0 );
        // The ranges must be created before setData, which writes chartXRange and chartYRange.
        chartXRange = new DataRange();
        chartYRange = new DataRange();
        xDataRange = new DataRange();
        yDataRange = new DataRange();
        chartA = createChartA();
        chartB = createChartB();
        chartLegend = createChartLegend();
        // customPalette is created only after the charts, because setPalette needs both the
        // palette and renderer 0 of every chart; Fermi is the starting map.
        customPalette = new CustomPalette();
        setPalette ("Fermi");
        // The first load uses 10 points and a cut of 10; the limit helpers come next, and then
        // xDataRange and yDataRange capture chart A's axis ranges with data in place, which
        // becomes the reset view.
        setData( 10, 10 );
        chartALimits = new ContourChartPlotLimits( chartA );
        chartBLimits = new ContourChartPlotLimits( chartB );
        xDataRange.set( chartA.getXAxis().getRange() );
        yDataRange.set( chartA.getYAxis().getRange() );
    }

    /**
     * Draws the legend as a contour plot of a ramp: 101 x positions from 0 to 100 on two rows (z
     * of 0 and 1), both rows holding the value i at x = i, so colour changes only along x, across
     * the same 0 to 100 span as the palettes.
     */
    private Chart createChartLegend() {
        Dimension d = new Dimension(200,75);
        double[] z = new double[2];

        double[] x = new double[ 101 ];
        double[][] y = new double[ 101 ][ 2 ];

        z[0] = 0.;
        z[1] = 1.;

        for ( int i = 0; i <= 100; i++ ) {
            x[ i ] = i;
            y[ i ][ 0 ] = i;
            y[ i ][ 1 ] = i;
        }
        legend = new DefaultDataSet3D( "Contour Legend");
        legend.set( x, z, y, true, true );
        Chart chartLegend = new Chart();
        ContourChartRenderer contourLegendRenderer = new ContourChartRenderer();
        contourLegendRenderer.setDataSet(legend);
        chartLegend.addRenderer( contourLegendRenderer );
        chartLegend.setXScaleTitle( "Beam Intensity (%)" );
        chartLegend.setHeaderText( "Beam Intensity Legend" );
        chartLegend.getHeader().setOpaque( true );
        chartLegend.setYScaleVisible( false );
        // The 200 by 75 maximum size stops the vertical box from stretching the legend to the
        // height of the data charts.
        chartLegend.setMaximumSize( d );
        return chartLegend;
    }

    /**
     * Chart A gets a single contour renderer bound to chargeA; setPalette relies on it being
     * renderer 0.
     */
    private Chart createChartA() {
        Chart chartA = new Chart();
        chartA.addInteractor(207);

        ContourChartRenderer contourRendererA = new ContourChartRenderer();
        contourRendererA.setDataSet( chargeA );
        chartA.addRenderer( contourRendererA );

        chartA.setXScaleTitle( "Horizontal position (mm)" );
        chartA.setYScaleTitle( "Vertical position (mm)" );
        chartA.setHeaderText( "Charge A Data" );
        chartA.getHeader().setOpaque( true );

        Border border = BorderFactory.createLineBorder(Color.black,2);
        chartA.setBorder( border );

        return chartA;
    }

    /**
     * Built the same way as chart A but bound to chargeB; renderer 0 must stay the contour
     * renderer for setPalette.
     */
    private Chart createChartB() {
        Chart chartB = new Chart();
        chartB.addInteractor(207);

        ContourChartRenderer contourRendererB = new ContourChartRenderer();
        contourRendererB.setDataSet( chargeB );
        chartB.addRenderer( contourRendererB );

        chartB.setXScaleTitle( "Horizontal position (mm)" );
        chartB.setYScaleTitle( "Vertical position (mm)" );
        chartB.setHeaderText( "Charge B Data" );
        chartB.getHeader().setOpaque( true );

        Border border = BorderFactory.createLineBorder(Color.black,2);
        chartB.setBorder( border );

        return chartB;
    }

    /**
     * Picks the map by substring, tested in the order Fermi, Rainbow, HSV, Gray Scale, so "Rainbow
     * HSV" selects Rainbow. A name that matches none keeps the previous map, which is still
     * reapplied to all three renderers. The three charts share one palette object, so the legend
     * always matches the data charts.
     */
    public void setPalette( String colorModel ) {
        if ( colorModel.contains ( "Fermi" ) ) {
            customPalette.setCustomPalette(fermiPalette.getColorMap());
        } else if ( colorModel.contains ( "Rainbow" ) ) {
            customPalette.setCustomPalette(rainbowPalette.getColorMap());
        } else if ( colorModel.contains ( "HSV" ) ) {
            customPalette.setCustomPalette(hsvPalette.getColorMap());
        } else if ( colorModel.contains ( "Gray Scale" ) ) {
            customPalette.setCustomPalette(grayPalette.getColorMap());
        }
        ((ContourChartRenderer) (chartA.getRenderer(0))).setColorPalette(customPalette);
        ((ContourChartRenderer) (chartB.getRenderer(0))).setColorPalette(customPalette);
        ((ContourChartRenderer) (chartLegend.getRenderer(0))).setColorPalette(customPalette);
    }

    /**
     * Npoints of 1 plots the raw grid; any other value plots grids from APScanInterpolate, using
     * scanData when Npoints is below 3 and scanDataCut with cut otherwise. For example,
     * setData(10, 10) takes the cut branch, while setData(2, 10) ignores cut for the plot. The
     * statistics are rebuilt from the raw intensities and cut whatever Npoints is.
     */
    public void setData( int Npoints, int cut ) {
        lastNpoints = Npoints;
        lastCut = cut;
        if ( Npoints == 1 ) {
            chargeA.set( xValues, yValues, intensityA, true, true );
            chargeB.set( xValues, yValues, intensityB, true, true );
        } else {
            APScanInterpolate dataExpandedA = new APScanInterpolate(Npoints, xValues, yValues, intensityA);
            APScanInterpolate dataExpandedB = new APScanInterpolate(Npoints, xValues, yValues, intensityB);
            // The expanded axes and sizes are taken from A's interpolator and used for B as well,
            // as both interpolators get the same axes and Npoints.
            xSlotsExpanded = dataExpandedA.xBins();
            ySlotsExpanded = dataExpandedA.yBins();
            xValsExpanded = dataExpandedA.getXvals();
            yValsExpanded = dataExpandedA.getYvals();
            zValsExpandedA = new double[xSlotsExpanded][ySlotsExpanded];
            zValsExpandedB = new double[xSlotsExpanded][ySlotsExpanded];
            for ( int i = 0; i < xSlotsExpanded; i++ ) {
                for ( int j = 0; j < ySlotsExpanded; j++ ) {
                    if ( Npoints < 3 ) {
                        zValsExpandedA[i][j] = dataExpandedA.scanData( i, j );
                        zValsExpandedB[i][j] = dataExpandedB.scanData( i, j );
                    } else {
                        zValsExpandedA[i][j] = dataExpandedA.scanDataCut( cut, i, j );
                        zValsExpandedB[i][j] = dataExpandedB.scanDataCut( cut, i, j );
                    }
                }
            }
            chargeA.set( xValsExpanded, yValsExpanded, zValsExpandedA, true, true );
            chargeB.set( xValsExpanded, yValsExpanded, zValsExpandedB, true, true );
        }
        // After new data the current view becomes whatever chart A's axes now show, so a later
        // setXLimits or setYLimits changes one axis against that view.
        chartXRange.set( chartA.getXAxis().getRange() );
        chartYRange.set( chartA.getYAxis().getRange() );
        statisticsDataA = new APScanStatistics( section, cut, xValues, yValues, intensityA );
        statisticsDataB = new APScanStatistics( section, cut, xValues, yValues, intensityB );
    }

    /**
     * Sets both axes of the shared view and applies it to both charts, so A and B always show the
     * same window.
     */
    public void setPlotLimits( double xmin, double xmax, double ymin, double ymax ) {
        chartXRange.set( xmin, xmax );
        chartYRange.set( ymin, ymax );
        chartALimits.setContourChartLimits( chartXRange, chartYRange );
        chartBLimits.setContourChartLimits( chartXRange, chartYRange );
    }

    /**
     * Changes only the x window and keeps y as last set: after setPlotLimits(-10, 10, -5, 5) and
     * then setXLimits(0, 20), both charts show x from 0 to 20 and y from -5 to 5.
     */
    public void setXLimits(double xmin, double xmax) {
        chartXRange.set( xmin, xmax );
        chartALimits.setContourChartLimits( chartXRange, chartYRange );
        chartBLimits.setContourChartLimits( chartXRange, chartYRange );
    }

    public void setYLimits(double ymin, double ymax) {
        chartYRange.set( ymin, ymax );
        chartALimits.setContourChartLimits( chartXRange, chartYRange );
        chartBLimits.setContourChartLimits( chartXRange, chartYRange );
    }

    /**
     * Restores the view captured at construction, not one from any later setData call.
     */
    public void resetPlotLimits() {
        chartXRange.set( xDataRange );
        chartYRange.set( yDataRange );
        chartALimits.setContourChartLimits( chartXRange, chartYRange );
        chartBLimits.setContourChartLimits( chartXRange, chartYRange );
    }

    /**
     * Reapplies the stored view to both charts without changing it.
     */
    public void refreshPlotLimits() {
        chartALimits.setContourChartLimits( chartXRange, chartYRange );
        chartBLimits.setContourChartLimits( chartXRange, chartYRange );
    }

    public String getDate() {
        return date;
    }

    public String getDesc() {
        return description;
    }

    /**
     * This cut is also the one behind the statistics getters.
     */
    public int getCut() {
        return lastCut;
    }

    public int getPeriod() {
        return period;
    }

    public boolean isLong() {
        return section;
    }

    /**
     * Each statistics getter returns a new array, x at index 0 and y at index 1, read from the
     * raw-grid statistics of the latest setData call; the A getters read charge A and the B
     * getters charge B.
     */
    public double[] getACenters() {
        double[] values = new double[2];
        values[0] = statisticsDataA.getXCenter();
        values[1] = statisticsDataA.getYCenter();
        return values;
    }

     public double[] getBCenters() {
        double[] values = new double[2];
        values[0] = statisticsDataB.getXCenter();
        values[1] = statisticsDataB.getYCenter();
        return values;
    }

    public double[] getAApertures() {
        double[] values = new double[2];
        values[0] = statisticsDataA.getXAperture();
        values[1] = statisticsDataA.getYAperture();
        return values;
    }

     public double[] getBApertures() {
        double[] values = new double[2];
        values[0] = statisticsDataB.getXAperture();
        values[1] = statisticsDataB.getYAperture();
        return values;
    }

    /**
     * Acceptance pair for charge A, in the same [x, y] order as the other getters.
     */
    public double[] getAAcceptance() {
        double[] values = new double[2];
        values[0] = statisticsDataA.getXAcceptance();
        values[1] = statisticsDataA.getYAcceptance();
        return values;
    }

    public double[] getBAcceptance() {
        double[] values = new double[2];
        values[0] = statisticsDataB.getXAcceptance();
        values[1] = statisticsDataB.getYAcceptance();
        return values;
    }

     public double[] getALowerBounds() {
        double[] values = new double[2];
        values[0] = statisticsDataA.getXLowerBound();
        values[1] = statisticsDataA.getYLowerBound();
        return values;
    }

     public double[] getBLowerBounds() {
        double[] values = new double[2];
        values[0] = statisticsDataB.getXLowerBound();
        values[1] = statisticsDataB.getYLowerBound();
        return values;
    }

    /**
     * Together with getALowerBounds, this gives charge A's [x, y] bounds from the statistics.
     */
    public double[] getAUpperBounds() {
        double[] values = new double[2];
        values[0] = statisticsDataA.getXUpperBound();
        values[1] = statisticsDataA.getYUpperBound();
        return values;
    }

     public double[] getBUpperBounds() {
        double[] values = new double[2];
        values[0] = statisticsDataB.getXUpperBound();
        values[1] = statisticsDataB.getYUpperBound();
        return values;
    }

}
