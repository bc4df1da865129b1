package gov.velvetro.controls.applications.BoosterDDSCurves;

import cern.jdve.ChartInteractor;
import cern.jdve.CoordinateSystem;
import cern.jdve.data.DataSet;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.utils.DisplayPoint;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Lets the middle mouse button redraw part of the chart's data set by dragging. The drag is
 * recorded, then written on release.
 */
public class EditCurveInteractor extends ChartInteractor {
    private ArrayList<Integer> inds;
    private ArrayList<Double> xVals;
    private ArrayList<Double> yVals;
    private DefaultDataSet dfds;
    private int prvind;
    private double[] xs;
    private double[] ys;
    private boolean enabled = false;
    private boolean forwards = true;

    public boolean drawing = false;
    public int numEdits;

    // ---------------------------------------------------------------------------------
    public EditCurveInteractor() {
        // Without these masks the chart delivers no press, release or drag events to this
        // interactor.
        super.enableEvents( MouseEvent.MOUSE_EVENT_MASK | MouseEvent.MOUSE_MOTION_EVENT_MASK );
    }

    // ---------------------------------------------------------------------------------
    public void enable()
    {
        enabled = true;
    }

    // ---------------------------------------------------------------------------------
    public void disable()
    {
        enabled = false;
    }

    // ---------------------------------------------------------------------------------
    public boolean enabled()
    {
        if (enabled) {
            return true;
        } else {
            return false;
        }
    }

    // ---------------------------------------------------------------------------------
    @Override
    public int getType() 
    {
        return 0xD7;
    }    

    // ---------------------------------------------------------------------------------
    @Override
    public void processMouseEvent( MouseEvent e )
    {
        // A press starts a stroke only when the interactor is enabled and the button is the middle
        // one.
        if (enabled && (e.getID() == MouseEvent.MOUSE_PRESSED) && (e.getButton() == MouseEvent.BUTTON2)) {
            // Use drawing to start ArrayLists used to Capture X/Y
            drawing = true;
            // numEdits is reset per stroke and counts the points written on release.
            numEdits = 0;

            // Copy the DataSet being modified into the new DataSource
            dfds = (DefaultDataSet) getChart().getDataSet();
            // These arrays supply the existing x for each index hit during the drag, so edits only
            // change y.
            xs = dfds.getXValues();
            ys = dfds.getYValues();

            // Set the previous index to nothing
            prvind = 0;

            // Overlay a copy of the current curve on the second renderer
            getChart().getRenderer( 1 ).getDataSource().addDataSet( new DefaultDataSet("",xs,ys) );

            // The lists are created only on a press, so a release needs a preceding press in the
            // same enabled state.
            inds = new ArrayList<Integer>();
            xVals = new ArrayList<Double>();
            yVals = new ArrayList<Double>();

        }

        if (enabled && (e.getID() == MouseEvent.MOUSE_RELEASED) && (e.getButton() == MouseEvent.BUTTON2)) {

            drawing = false;

            // Create a new array for X/Y from the dynamic ArrayLists
            double[] x = new double[xVals.size()];
            double[] y = new double[yVals.size()];
            for (int i = 0; i < xVals.size(); i++) {
                x[i] = xVals.get( i );
                y[i] = yVals.get( i );
            }

            // Send the selected data to the DDSTableModel
            DataSet dfds = getChart().getDataSet();

            // Writing to the DS is different depending on which way you go
            if (!forwards) {
                // One end point of the stroke is never written. For a forward drag over indices 5,
                // 6, 7, only 5 and 6 are written. For a backward drag over 7, 6, 5, only 6 and 5
                // are written. A stroke of one index writes nothing.
                for (int i = 1; i < xVals.size(); i++) {
                    dfds.set( inds.get( i ), xVals.get( i ), yVals.get( i ) );
                    numEdits++;
                }
            } else {
                for (int i = 0; i < xVals.size() - 1; i++) {
                    dfds.set( inds.get( i ), xVals.get( i ), yVals.get( i ) );
                    numEdits++;
                }
            }

            getChart().repaintChart();

            // The event carries the data point picked at the release position.
            DisplayPoint pt = pickData( e.getPoint() );

            // Fire the event!
            fireChartInteractionEvent( new ChartInteractionEvent( this, e,
                    null, new DisplayPoint[] { pt } ) );
        }
    }

    // ---------------------------------------------------------------------------------
    @Override
    public void processMouseMotionEvent( MouseEvent e )
    {
        processMouseMoutionEvent( e );
    }

    // ---------------------------------------------------------------------------------
    public void processMouseMoutionEvent( MouseEvent e )
    {
        // For mouse dragged...
        if (drawing && (e.getID() == MouseEvent.MOUSE_DRAGGED)) {

            // Need to set the associated values for x/y
            CoordinateSystem coord = this.getCoordinateSystem();

            int x = e.getX();
            int y = e.getY();

            // Returns Xs values from current position
            double val = coord.xToData( x, false );
            // Pixel coordinates are converted to data units without clipping.
            double dy = coord.yToData( y, false );

            // Decode the insertion point returned by indexOf
            int ind = -getChart().getDataSet().indexOf( val ) - 1;

            // Where to start changing values
            if (0 < ind && ind != prvind) {
                // Add to ArrayList
                inds.add( ind );
                // An exact x match gives a negative ind, and index 0 never reaches here. For
                // example, indexOf returning -4 gives ind 3, and xs[3] is stored with the
                // pointer's y.
                xVals.add( xs[ind] );
                yVals.add( dy );

                // Track the drawing direction
                if (ind >= prvind) {
                    forwards = true;
                } else {
                    forwards = false;
                }
            }

            // prvind tracks every drag position, including skipped ones. Only consecutive repeats
            // of the same index are dropped, and the direction compares against the last position
            // seen.
            prvind = ind;
        }
    }
}
