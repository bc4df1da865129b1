/*
 * Draws chart data sets whose slots may hold NaN, leaving those slots out instead of plotting
 * them. The type chosen at construction picks the output: markers, a polyline, both, or a filled
 * area between two data sets. The overridden draw(gr, source, coord) dispatches on that type to
 * one of two private draw methods, which map each value to pixels through the coordinate system.
 * drawLegendSymbol draws a matching legend sample. The dataWindow and the two index-window fields
 * are kept between paints and are used only by the area type.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

import cern.jdve.CoordinateSystem;
import cern.jdve.Style;
import cern.jdve.data.DataSet;
import cern.jdve.data.DataSource;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.Marker;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataWindow;
import cern.jdve.utils.DisplayPoints;
import cern.jdve.utils.IndexWindow;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings ( "serial" )
public class MITUNEClientNonContigiousDataChartRenderer extends PolylineChartRenderer {

    // **********************************************************************
    // * Static Public Data
    // **********************************************************************

    // --------------------------------
    // Logger
    // --------------------------------
    private static final Logger logger = Logger.getLogger ( MITUNEClientNonContigiousDataChartRenderer.class.getName () );

    // --------------------------------
    // Renders types
    // --------------------------------
    /**
     * Identifier for the all points converted to markers renderer.
     */
    public static final int RENDERER_POINTS = 0;

    /**
     * Identifier for the connecting points with lines renderer.
     */
    public static final int RENDERER_LINES = 1;

    /**
     * Identifier for the points converted to markers with lines renderer.
     */
    public static final int RENDERER_LINES_AND_POINTS = 2;

    /**
     * Identifier for the difference area renderer. In this type two data sets are needed.
     */
    public static final int RENDERER_DIFF_AREA = 3;

    // **********************************************************************
    // * Private Data
    // **********************************************************************
    private int rendererType = RENDERER_LINES_AND_POINTS;
    // Reused visible data window; each area paint passes it back to the coordinate system to be
    // refilled.
    private DataWindow dataWindow;
    private IndexWindow indexWindow1;
    private IndexWindow indexWindow2;

    // **********************************************************************
    // * Constructors
    // **********************************************************************
    /**
     * Creates an instantance of PolylineChartRenderer.
     */
    public MITUNEClientNonContigiousDataChartRenderer () {
    };

    /**
     * Creates an instantance of PolylineChartRenderer.
     * 
     * @param marker
     *            the marker for represantations of data points.
     * 
     * @param type
     *            the type of renderer.
     */
    public MITUNEClientNonContigiousDataChartRenderer ( Marker marker, int type ) {
        // The marker given here is the one getMarker() returns when points are drawn.
        super ( marker );
        rendererType = type;
    }

    /**
     * Creates an instantance of PolylineChartRenderer.
     * 
     * @param type
     *            the type of renderer.
     */
    public MITUNEClientNonContigiousDataChartRenderer ( int type ) {
        // The type is stored as given. A value other than the four constants makes draw paint
        // nothing, since no branch matches it.
        rendererType = type;
    }

    // **********************************************************************
    // * Public Methods
    // **********************************************************************

    /**
     * Returns this renderer's type. It will be one of defined rederer types.
     * 
     * @return the renderer type.
     */
    public int getRendererType () {
        return rendererType;
    }

    /**
     * {@inheritDoc}
     */
    protected void drawLegendSymbol ( Graphics2D g, int width, int height, Style style ) {

        // Line types get a one-pixel horizontal line across the middle, from x=3 to the right
        // edge, in the stroke color.
        if ( ( RENDERER_LINES == getRendererType () ) || ( RENDERER_LINES_AND_POINTS == getRendererType () ) ) {
            g.setColor ( style.getStrokeColor () );
            g.setStroke ( new BasicStroke ( 1f ) );
            g.drawLine ( 3, height / 2, width - 1, height / 2 );
        }
        // Point types add a 5×5 circle near the center, filled and then outlined, so the
        // lines-and-points type shows both.
        if ( ( RENDERER_POINTS == getRendererType () ) || ( RENDERER_LINES_AND_POINTS == getRendererType () ) ) {
            g.setColor ( style.getFillColor () );
            g.fillOval ( width / 2, height / 2 - 3, 5, 5 );
            g.setColor ( style.getStrokeColor () );
            g.setStroke ( style.getStroke () );
            g.drawOval ( width / 2, height / 2 - 3, 5, 5 );
        }
        // The area type shows a filled and outlined box at (3,3) sized half the width plus 2 by
        // half the height plus 1; a 20×10 symbol gets a 12×6 box.
        if ( RENDERER_DIFF_AREA == getRendererType () ) {
            g.setColor ( style.getFillColor () );
            g.fillRect ( 3, 3, ( width / 2 + 2 ), ( height / 2 + 1 ) );
            g.setColor ( style.getStrokeColor () );
            g.setStroke ( style.getStroke () );
            g.drawRect ( 3, 3, ( width / 2 + 2 ), ( height / 2 + 1 ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void draw ( Graphics2D gr, DataSource source, CoordinateSystem coord ) {

        if ( ( RENDERER_LINES == getRendererType () ) || ( RENDERER_POINTS == getRendererType () )
                || ( RENDERER_LINES_AND_POINTS == getRendererType () ) ) {

            // Each data set is drawn separately with its own style.
            for ( DataSet ds : source.getDataSets () ) {
                draw ( gr, getStyleForDataSet ( ds ), (DefaultDataSet) ds );
            }
        } else if ( RENDERER_DIFF_AREA == getRendererType () ) {
            // The area is drawn only when the visible window is defined, there are exactly two
            // data sets, and both have a defined X range inside that window; otherwise nothing is
            // painted.
            dataWindow = coord.getVisibleDataWindow ( dataWindow );

            if ( !dataWindow.isDefined () )
                return;
            if ( source.getDataSetsCount () != 2 )
                return;
            DataSet dataSet1 = source.getDataSet ( 0 );
            DataSet dataSet2 = source.getDataSet ( 1 );

            if ( !dataSet1.getIndexWindow ( dataWindow, true, indexWindow1 ).getXRange ().isDefined () )
                return;

            if ( !dataSet2.getIndexWindow ( dataWindow, true, indexWindow2 ).getXRange ().isDefined () )
                return;

            // Only the first data set's style is used for the whole area.
            draw ( gr, getStyleForDataSet ( dataSet1 ), (DefaultDataSet) dataSet1, (DefaultDataSet) dataSet2 );
        }
    }

    // **********************************************************************
    // * Protected Methods
    // **********************************************************************
    /**
     * {@inheritDoc}
     */
    protected void draw ( Graphics2D g, DisplayPoints points, Style style, DataSet set ) {
        // never used here
    }

    // Builds one polygon. It runs along the first data set from the first slot to the last, then
    // back along the second from the last slot to the first, so the two curves form the outline of
    // the area between them.
    private void draw ( Graphics2D g, Style style, DefaultDataSet ds, DefaultDataSet ds2 ) {
        int i, j;
        Polygon polygon = new Polygon ();
        double[] xVal;
        int x, y;
        double[] yVal;

        DefaultDataSet dataSetList[] = new DefaultDataSet[] { ds, ds2 };

        for ( j = 0; j < dataSetList.length; j++ ) {
            DefaultDataSet set = dataSetList[j];
            xVal = set.getXValues ();
            yVal = set.getYValues ();
            if ( j == 0 ) { // draw forward
                for ( i = 0; i < set.getDataCount (); i++ ) {
                    x = getCoordinateSystem ().xToDisplay ( xVal[i] );
                    y = getCoordinateSystem ().yToDisplay ( yVal[i] );
                    // Double.equals matches NaN against NaN, so empty slots are left out of the
                    // outline.
                    if ( !Double.valueOf ( yVal[i] ).equals ( Double.NaN ) ) {
                        polygon.addPoint ( x, y );
                    }
                }
            } else { // draw backward
                for ( i = set.getDataCount () - 1; i >= 0; i-- ) {
                    x = getCoordinateSystem ().xToDisplay ( xVal[i] );
                    y = getCoordinateSystem ().yToDisplay ( yVal[i] );
                    if ( !Double.valueOf ( yVal[i] ).equals ( Double.NaN ) ) {
                        polygon.addPoint ( x, y );
                    }
                }
            }
        }

        // Two points or fewer enclose no area. Otherwise the polygon is closed on its first point,
        // filled, and then outlined. For example, three filled slots in each set give six points
        // plus the closing one.
        if ( polygon.npoints > 2 ) {
            polygon.addPoint ( polygon.xpoints[0], polygon.ypoints[0] );
            g.setColor ( style.getFillColor () );
            g.fillPolygon ( polygon );

            g.setColor ( style.getStrokeColor () );
            g.setStroke ( style.getStroke () );
            g.drawPolygon ( polygon );
        }

    }

    // Draws one data set as a polyline, as markers, or as both, depending on the type.
    private void draw ( Graphics2D g, Style style, DefaultDataSet ds ) {
        int i, x, y;
        double[] xVal = ds.getXValues ();
        double[] yVal = ds.getYValues ();
        ArrayList<Integer> validXPts = new ArrayList<Integer> ();
        ArrayList<Integer> validYPts = new ArrayList<Integer> ();

        for ( i = 0; i < ds.getDataCount (); i++ ) {
            // The polyline is drawn with the fill color, not the stroke color, and with the
            // style's stroke.
            g.setColor ( style.getFillColor () );
            g.setStroke ( style.getStroke () );

            x = getCoordinateSystem ().xToDisplay ( xVal[i] );
            y = getCoordinateSystem ().yToDisplay ( yVal[i] );

            if ( ( RENDERER_LINES == getRendererType () ) || ( RENDERER_LINES_AND_POINTS == getRendererType () ) ) {
                // NaN slots are dropped from the line rather than breaking it, so the line joins
                // the neighbors across a gap: y values 1, NaN, 3 give one segment from the first
                // point to the third.
                if ( !Double.valueOf ( yVal[i] ).equals ( Double.NaN ) ) {
                    validXPts.add ( Integer.valueOf ( x ) );
                    validYPts.add ( Integer.valueOf ( y ) );
                }
                // The polyline is drawn once, after the last slot has been collected.
                if ( i == ( ds.getDataCount () - 1 ) ) {
                    // Draw Polyline
                    if ( validXPts.size () > 0 && validYPts.size () > 0 ) {
                        g.drawPolyline ( ArrayUtils.toPrimitive ( validXPts.toArray ( new Integer[validXPts.size ()] ) ),
                                ArrayUtils.toPrimitive ( validYPts.toArray ( new Integer[validYPts.size ()] ) ), validXPts.size () );
                        validXPts.clear ();
                        validYPts.clear ();
                    }
                }
            }
            // Draw Markers
            if ( ( RENDERER_POINTS == getRendererType () ) || ( RENDERER_LINES_AND_POINTS == getRendererType () ) ) {
                // A marker is drawn at the renderer's marker size for each slot that is not NaN.
                if ( !Double.valueOf ( yVal[i] ).equals ( Double.NaN ) )
                    getMarker ().draw ( g, x, y, getMarkerSize (), style, false );
            }
        }
    }

}
