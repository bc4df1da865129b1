/*
 * Plots readings against a location counter in a frame that shows itself, either as one chart or
 * as one chart per scanner stacked in a column. Each chart gets zoom, data-picker and toolbar
 * interactors, a header with the label, and a polyline renderer. The renderer's source starts with
 * a 400-point zero data set. addPotData replaces that set on the single chart and needs the
 * one-argument constructor; addLocData replaces it on one scanner's chart and needs the
 * two-argument one. Both updates are queued onto the Swing event thread.
 */
package gov.velvetro.controls.applications.hinsScanner;

import cern.jdve.Chart;
import cern.jdve.InteractorsToolbar;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PotLocPlot extends JSimpleControlsFrame
{
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Per-scanner parts, filled only by the two-argument constructor and indexed 0 to noOfScanners
	 * - 1.
	 */
	private Chart[] chart;

    private Chart singleChart;

    private JPanel[] headerPanel;

    private JPanel[] footerPanel;

    private InteractorsToolbar[] autoScale;

    private ZoomInteractor[] zoom;

    private PolylineChartRenderer[] renderer;

    /**
     * Single-chart parts, filled only by the one-argument constructor; addPotData draws through
     * them.
     */
    private PolylineChartRenderer rend;

    private DefaultDataSource[] dataSource;

    private DefaultDataSource singleSource;

    private DefaultDataSet[] dataset1;

    private DefaultDataSet singleDS;

    private final Color bgColor = new Color( 200, 220, 238 );

    private final Color mygreen = new Color( 0, 208, 128 );

    public PotLocPlot ( String label  )
    {
        // Closing disposes only this window.
        this.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        this.setSize( 400, 400 );
        singleChart = new Chart();
        singleChart.setBorder( BorderFactory.createRaisedBevelBorder() );
        singleChart.getArea().setBackground( new Color( 200, 220, 238 ) );

        JPanel headerP = new JPanel( new BorderLayout() );
        headerP.setBackground( bgColor );

        InteractorsToolbar autoScale = singleChart.getInteractorsToolbar();
        autoScale.setBackground( new Color( 200, 220, 238 ) );
        
        headerP.add( new JLabel( label ), BorderLayout.CENTER );
        headerP.add( autoScale, BorderLayout.EAST );
        JPanel footerP = new JPanel();
        footerP.setBackground( bgColor );

        ZoomInteractor zoom = new ZoomInteractor();
        // Lets the user zoom beyond the range of the current data.
        zoom.setOutOfRangeZoomAllowed( true );
        singleChart.addInteractor( zoom );
        singleChart.addInteractor( new DataPickerInteractor() );
        singleChart.setHeader( headerP );
        singleChart.getHeader().setVisible( true );
        singleChart.setFooter( footerP );
        singleChart.setXGridVisible( true );
        singleChart.getXScale().setLabelVisible( true );
        singleChart.getXScale().setTitle( "Location Counter" );
        singleChart.getYScale().setLabelVisible( true );
        singleChart.getYScale().setTitle( "mm" );
        rend = new PolylineChartRenderer();
        singleSource = new DefaultDataSource();
        rend.setDataSource( singleSource );
        singleChart.addRenderer( rend );
        DefaultDataSet singleDS = new DefaultDataSet( "pot" );
        // Seeds 400 zero points at x 0 to 399, so the source holds a data set at index 0 for
        // addPotData to replace.
        for ( int j = 0; j < 400; j++ )
        {
            singleDS.add( j, 0. );
        }
        singleSource.addDataSet( singleDS );

                this.setLayout( new BorderLayout() );
        this.add( singleChart );
        // The frame shows itself, so callers need not call setVisible.
        this.setVisible( true );
        this.validate();
    }


    public PotLocPlot ( String label, int noOfScanners  )
    {
        this.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        this.setSize( 400, 400 );
        // noOfScanners sets every array length and the grid's row count; 0 gives an empty frame.
        chart = new Chart[noOfScanners];
        headerPanel = new JPanel[noOfScanners];
        footerPanel = new JPanel[noOfScanners];
        zoom = new ZoomInteractor[noOfScanners];
        dataSource = new DefaultDataSource[noOfScanners];
        dataset1 = new DefaultDataSet[noOfScanners];
        renderer = new PolylineChartRenderer[noOfScanners];
        autoScale = new InteractorsToolbar[noOfScanners];
        for ( int i = 0; i < noOfScanners; i++ )
        {
            chart[i] = new Chart();
            chart[i].setBorder( BorderFactory.createRaisedBevelBorder() );
            chart[i].getArea().setBackground( new Color( 200, 220, 238 ) );

            headerPanel[i] = new JPanel( new BorderLayout() );
            headerPanel[i].setBackground( bgColor );

            autoScale[i] = chart[i].getInteractorsToolbar();
            autoScale[i].setBackground( new Color( 200, 220, 238 ) );
            headerPanel[i].add( new JLabel( label + " WS# " + ( i + 1 ) ), BorderLayout.CENTER );
            headerPanel[i].add( autoScale[i], BorderLayout.EAST );
            footerPanel[i] = new JPanel();
            footerPanel[i].setBackground( bgColor );

            zoom[i] = new ZoomInteractor();
            zoom[i].setOutOfRangeZoomAllowed( true );
            chart[i].addInteractor( zoom[i] );
            chart[i].addInteractor( new DataPickerInteractor() );
            chart[i].setHeader( headerPanel[i] );
            chart[i].getHeader().setVisible( true );
            chart[i].setFooter( footerPanel[i] );
            chart[i].setXGridVisible( true );
            chart[i].getXScale().setLabelVisible( true );
            chart[i].getXScale().setTitle( "Location Counter" );
            chart[i].getYScale().setLabelVisible( true );
            chart[i].getYScale().setTitle( "mm" );
            renderer[i] = new PolylineChartRenderer();
            dataSource[i] = new DefaultDataSource();
            renderer[i].setDataSource( dataSource[i] );
            chart[i].addRenderer( renderer[i] );
            dataset1[i] = new DefaultDataSet( "pot" );
            for ( int j = 0; j < 400; j++ )
            {
                dataset1[i].add( j, 0. );
            }
            dataSource[i].addDataSet( dataset1[i] );

            // Set again on each pass with the same value; charts stack one per row in add order.
            this.setLayout( new GridLayout( noOfScanners, 1 ) );
            this.add( chart[i] );
        }
         
        this.setVisible( true );
        this.validate();
    }
    
    /**
     * Returns 0 to length - 1 as x values; length 3 gives {0, 1, 2}.
     */
    double[] generateX ( int length )
    {
        double[] xvalue = new double[length];
        for ( int i = 0; i < length; i++ )
            {  xvalue[i] = i; }
        return xvalue;
    }

    public void addPotData( final String ts, final double[] yReadings, final double[] xReadings )
    {
        // Queued onto the event thread, so any thread may call this; the arrays are read only when
        // the task runs, so changes made before then show up.
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                rend.setStyle( 0, new Style( new BasicStroke( 1.f ), Color.green, Color.green ) );
                // Replaces the seed set at index 0 rather than adding one, so the chart keeps a
                // single curve.
                singleSource.setDataSet( 0, new DefaultDataSet( ts, yReadings, xReadings ) );
               
            }
        }
        );
    }


    public void addLocData( final String ts, final double[] ypos, final double[] xpos, final int scanner )
    {
        SwingUtilities.invokeLater( new Runnable()
        {
            public void run()
            {
                // Does nothing unless this scanner's source holds at least one data set. scanner
                // must be below noOfScanners.
                if ( dataSource[scanner].getDataSetsCount() > 0 )
                {
                    // Location data is drawn in blue, while addPotData draws in green.
                    renderer[scanner].setStyle( 0, new Style( new BasicStroke( 1.f ), Color.blue, Color.blue ) );
                    dataSource[scanner].setDataSet( 0, new DefaultDataSet( ts, ypos, xpos ) );
                    
                }
            }
        }
        );
    }
}
