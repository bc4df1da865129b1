/*
 * Plots one position value per sample event of the control setup against that event's virtual
 * delay, with a shaded band of sigmaCount times a given sigma around it. The constructor builds
 * both series with every slot empty. setPosition and setPositionSigma later fill the slot whose
 * delay lies within one unit of the given time. The band is derived from the stored position, so
 * setPosition for a time must come before setPositionSigma for it. The remaining methods restyle,
 * hide or rescale the series, reaching the band as renderer 0 and the markers as renderer 1.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Charts;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.graphic.MarkerFactory;
import cern.jdve.renderer.DiffAreaChartRenderer;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.utils.DataRange;

import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection.MITUNEOrbit;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MITUNEClientDataTimeChart extends MITUNEClientChart {

    // --------------------------------
    // Static Private Data
    // --------------------------------
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger ( MITUNEClientDataTimeChart.class.getName () );

    // --------------------------------
    // Private Data
    // --------------------------------
    private MITUNEOrbit orbit;
    /**
     * Source of the sample events. Slot i of every data set stands for getSampleEvents()[i], so
     * the methods below rely on that array keeping the order and length it had at construction.
     */
    private MITUNEControlSetup controlSetup;
    /**
     * Multiplier applied to the sigma in setPositionSigma and shown in the band's legend name; it
     * starts at 1.
     */
    private int sigmaCount = 1;

    public MITUNEClientDataTimeChart ( String title, String titleUnits, DataRange timeRange, DataRange dataRange,
            MITUNEControlSetup controlSetup ) {
        super ();
        this.controlSetup = controlSetup;

        // --------------------------------
        // Create empty sample data
        // --------------------------------
        double[] yData = new double[this.controlSetup.getSampleEvents ().length];
        // NaN in every slot marks that no value has arrived yet for that sample event.
        Arrays.fill ( yData, Double.NaN );

        // Create an XValues array that matches the x-values from our sample events
        double[] xData = new double[this.controlSetup.getSampleEvents ().length];
        // X values are the events' virtual delays, the same scale that the time argument of
        // setPosition and setPositionSigma is matched against.
        for ( int i = 0; i < xData.length; i++ )
            xData[i] = this.controlSetup.getSampleEvents ()[i].getVirtualDelay ();

        // Create the renderer for displaying the data sets
        PolylineChartRenderer positionMarkerRenderer = new PolylineChartRenderer ( MarkerFactory.getMarker ( 2 ) );
        // At most one marker per sample event, since there is one slot per event.
        positionMarkerRenderer.setMaxMarkersCount ( this.controlSetup.getSampleEvents ().length );
        positionMarkerRenderer.setDataSource ( new DefaultDataSource () );
        positionMarkerRenderer.getDataSource ().addDataSet ( 0, new DefaultDataSet ( "Position", xData, yData ) );
        // The outline is a darker red and the fill is red at alpha 200; setPositionRendererColor
        // rebuilds the same pattern for another color.
        positionMarkerRenderer.setStyle ( 0, new Style ( Color.RED.darker (), new Color ( Color.RED.getRed (),
                Color.RED.getGreen (), Color.RED.getBlue (), 200 ) ) );
        DiffAreaChartRenderer positionSigmaRenderer = new DiffAreaChartRenderer ();
        positionSigmaRenderer.setDataSource ( new DefaultDataSource () );
        // Upper band edge, given its own copy of the NaN array instead of sharing yData. With the
        // default sigmaCount its name reads "Position 1σ".
        positionSigmaRenderer.getDataSource ().addDataSet ( 0,
                new DefaultDataSet ( String.format ( "Position %1$d\u03c3", sigmaCount ), xData,
                        Arrays.copyOf ( yData, yData.length ) ) );
        // Lower band edge, with an empty name and again its own copy of the array.
        positionSigmaRenderer.getDataSource ().addDataSet ( 1,
                new DefaultDataSet ( "", xData, Arrays.copyOf ( yData, yData.length ) ) );
        // Both band edges use red at alpha 100 for stroke and fill, which is lighter than the
        // markers.
        positionSigmaRenderer.setStyle ( 0, new Style ( new Color ( Color.RED.getRed (), Color.RED.getGreen (),
                Color.RED.getBlue (), 100 ), new Color ( Color.RED.getRed (), Color.RED.getGreen (),
                Color.RED.getBlue (), 100 ) ) );
        positionSigmaRenderer.setStyle ( 1, new Style ( new Color ( Color.RED.getRed (), Color.RED.getGreen (),
                Color.RED.getBlue (), 100 ), new Color ( Color.RED.getRed (), Color.RED.getGreen (),
                Color.RED.getBlue (), 100 ) ) );

        // --------------------------------
        // Tell Renderer not show "low" data set in legend
        // --------------------------------
        ( (DefaultDataSet) positionSigmaRenderer.getDataSource ().getDataSet ( 1 ) ).setProperty ( "visibleInLegend",
                false, false );

        // --------------------------------
        // Configure the Y-Axis Range
        // --------------------------------
        getYAxis ( 0 ).setRange ( dataRange );
        // The given range is set as both the full and the visible range, and then automatic
        // ranging is switched on for both.
        getYAxis ( 0 ).setVisibleRange ( dataRange );
        getYAxis ( 0 ).setAutoRange ( true );
        getYAxis ( 0 ).setAutoVisibleRange ( true );

        // --------------------------------
        // Configure the X-Axis Range
        // --------------------------------
        getXAxis ().setRange ( timeRange );
        // The X axis starts fixed to the given time range; setTimeRange can replace it later.
        getXAxis ().setVisibleRange ( timeRange );
        getXScale ().setTitle ( "Time (mS)" );

        // The band is added before the marker line. The rest of the class reaches the band through
        // getRenderer(0) and the markers through getRenderer(1).
        addRenderer ( 0, positionSigmaRenderer );
        addRenderer ( 0, positionMarkerRenderer );

        setDoubleBuffered ( false );

        setVisible ( true );
        setLegendVisible ( true );
    }

    /**
     * Recolors both series from one base color. The markers get a darker outline and an alpha 200
     * fill, and both band edges get alpha 100 for stroke and fill.
     */
    public void setPositionRendererColor ( Color color ) {
        getRenderer ( 1 ).setStyle ( 0,
                new Style ( color.darker (), new Color ( color.getRed (), color.getGreen (), color.getBlue (), 200 ) ) );
        getRenderer ( 0 ).setStyle (
                0,
                new Style ( new Color ( color.getRed (), color.getGreen (), color.getBlue (), 100 ), new Color (
                        color.getRed (), color.getGreen (), color.getBlue (), 100 ) ) );
        getRenderer ( 0 ).setStyle (
                1,
                new Style ( new Color ( color.getRed (), color.getGreen (), color.getBlue (), 100 ), new Color (
                        color.getRed (), color.getGreen (), color.getBlue (), 100 ) ) );

    }

    @Override
    public void setTitle ( final String title ) {
        // Replaces the header with a centered, opaque label 25 pixels tall that matches the chart
        // background. Its preferred width is the chart's width at the moment of the call.
        JLabel titleLabel = new JLabel ( title );
        titleLabel.setOpaque ( true );
        titleLabel.setBackground ( getBackground () );
        titleLabel.setHorizontalAlignment ( SwingConstants.CENTER );
        titleLabel.setPreferredSize ( new Dimension ( getWidth (), 25 ) );
        setHeader ( titleLabel );
    }

    /**
     * Only the legend name of the band's upper data set changes. Band values already stored keep
     * the old multiplier until setPositionSigma writes them again.
     */
    public void setSigmaCount ( int sigmaCount ) {
        this.sigmaCount = sigmaCount;
        ( (DefaultDataSet) getRenderer ( 0 ).getDataSource ().getDataSet ( 0 ) )
                .setName ( String.format ( "Position %1$d\u03c3", sigmaCount ) );
    }

    // --------------------------------
    // Public Methods
    // --------------------------------
    public void setPosition ( double position, long time ) {
        setAdjusting ( true );
        // A slot matches when time lies within one unit of its virtual delay, inclusive: a delay
        // of 100 accepts times 99 through 101. The break keeps only the first matching slot, so
        // when delays are less than 2 apart the lower index wins. A time that matches no slot
        // changes nothing.
        for ( int i = 0; i < controlSetup.getSampleEvents ().length; i++ ) {
            // If the given time is within 1mS of the sample time just update the value in the data window
            if ( time >= controlSetup.getSampleEvents ()[i].getVirtualDelay () - 1
                    && time <= controlSetup.getSampleEvents ()[i].getVirtualDelay () + 1 ) {
                // --------------------------------
                // Update the arrays
                // --------------------------------
                if ( this.getRenderer ( 1 ).getDataSource ().getDataSet ( 0 ).getY ( i ) == Double.NaN )
                    ( (DefaultDataSet) this.getRenderer ( 1 ).getDataSource ().getDataSet ( 0 ) ).add ( i,
                            controlSetup.getSampleEvents ()[i].getVirtualDelay (), position );
                else
                    ( (DefaultDataSet) this.getRenderer ( 1 ).getDataSource ().getDataSet ( 0 ) ).set ( i,
                            controlSetup.getSampleEvents ()[i].getVirtualDelay (), position );
                break;
            }
        }
        setAdjusting ( false );
    }

    public void setPositionSigma ( double positionSigma, long time ) {
        setAdjusting ( true );
        // Nothing is done when the position data set has no points.
        if ( this.getRenderer ( 1 ).getDataSource ().getDataSet ( 0 ).getDataCount () > 0 ) {
            for ( int i = 0; i < controlSetup.getSampleEvents ().length; i++ ) {
                // If the given time is within 1mS of the sample time just update the value in the data window
                if ( time >= controlSetup.getSampleEvents ()[i].getVirtualDelay () - 1
                        && time <= controlSetup.getSampleEvents ()[i].getVirtualDelay () + 1 ) {
                    // --------------------------------
                    // Update the arrays
                    // --------------------------------
                    Double mean = this.getRenderer ( 1 ).getDataSource ().getDataSet ( 0 ).getY ( i );

                    // The band is mean ± sigmaCount × sigma, using the position stored at slot i.
                    // For example, mean 2.0, sigma 0.5 and sigmaCount 2 give high 3.0 and low 1.0.
                    // If no position has been set for this slot, the mean is still NaN and so are
                    // both edges.
                    double high = mean + sigmaCount * positionSigma;
                    double low = mean - sigmaCount * positionSigma;

                    // The upper edge goes into data set 0 of the band renderer and the lower edge
                    // into data set 1, both at the slot's delay.
                    if ( this.getRenderer ( 0 ).getDataSource ().getDataSet ( 0 ).getY ( i ) == Double.NaN )
                        ( (DefaultDataSet) this.getRenderer ( 0 ).getDataSource ().getDataSet ( 0 ) ).add ( i,
                                controlSetup.getSampleEvents ()[i].getVirtualDelay (), high );
                    else
                        ( (DefaultDataSet) this.getRenderer ( 0 ).getDataSource ().getDataSet ( 0 ) ).set ( i,
                                controlSetup.getSampleEvents ()[i].getVirtualDelay (), high );

                    if ( this.getRenderer ( 0 ).getDataSource ().getDataSet ( 1 ).getY ( i ) == Double.NaN )
                        ( (DefaultDataSet) this.getRenderer ( 0 ).getDataSource ().getDataSet ( 1 ) ).add ( i,
                                controlSetup.getSampleEvents ()[i].getVirtualDelay (), low );
                    else
                        ( (DefaultDataSet) this.getRenderer ( 0 ).getDataSource ().getDataSet ( 1 ) ).set ( i,
                                controlSetup.getSampleEvents ()[i].getVirtualDelay (), low );
                    break;
                }
            }
        }
        // Reached on every normal path, including when the guard above fails, so the adjusting
        // flag set at the top is cleared.
        setAdjusting ( false );
    }

    /**
     * Hides or shows the marker series together with its legend entry.
     */
    public void setPositionRendererVisible ( boolean visible ) {
        getRenderer ( 1 ).setVisible ( visible );
        getRenderer ( 1 ).setVisibleInLegend ( visible );
    }

    /**
     * Does the same for the band. The lower edge was already kept out of the legend at
     * construction.
     */
    public void setPositionSigmaRendererVisible ( boolean visible ) {
        getRenderer ( 0 ).setVisible ( visible );
        getRenderer ( 0 ).setVisibleInLegend ( visible );
    }

    /**
     * Fixes both the full and the visible Y range to [min, max] and turns automatic ranging off.
     */
    public void setPositionRange ( double min, double max, boolean autoRange ) {
        // --------------------------------
        // Configure the Y-Axis Range
        // --------------------------------
        getYAxis ( 0 ).setRange ( min, max );
        getYAxis ( 0 ).setVisibleRange ( min, max );
        getYAxis ( 0 ).setAutoRange ( false );
        getYAxis ( 0 ).setAutoVisibleRange ( false );
    }

    @Override
    public void repaint () {
        super.repaint ();
    }

    public void setTimeRange ( long min, long max ) {
        // Automatic ranging on the X axis is switched off before the fixed bounds are applied.
        // Both the full and the visible range then become [min, max], on the same scale as the
        // virtual delays.
        getXAxis ().setAutoRange ( false );
        getXAxis ().setAutoVisibleRange ( false );
        getXAxis ().setRange ( min, max );
        getXAxis ().setVisibleRange ( min, max );
    }

}
