/*
 * Builds a window that shows one stored scan: three whole-scan charts, three single-slice charts
 * and a side table of header values. The constructor takes data indexed by plane (0 vertical, 1
 * horizontal, 2 diagonal, as the chart titles give), then slice, then step. It also takes a header
 * array whose entries 0 to 9 fill the side table, and per-plane, per-slice statistics. It lays
 * each plane's slices end to end for the whole-scan charts, then marks each plane's center in
 * every slice through updateCenters. Choosing a slice fills the right-hand charts from the same
 * arrays, and the motor-position button reads the scan's rows from the database and opens a
 * separate plot.
 */
package gov.velvetro.controls.applications.hinsScanner;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PlotFile extends JControlsFrame implements DbServer.Constants
{
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Taken once at construction and used as the label for all three whole-scan data sets.
	 */
	private Date ts = new Date();
    
    private JPanel plotPanel;

    private JPanel titlePanel;

    private javax.swing.JPanel dataPanel;

    /**
     * Written only by the motor-position button from the header table's scanner column; stays 0
     * until that query succeeds.
     */
    private int scanner = 0;

    private ScanPlot vSliceChart;
    private ScanPlot hSliceChart;
    private ScanPlot dSliceChart;
    private ScanPlot vSingleSliceChart;
    private ScanPlot hSingleSliceChart;
    private ScanPlot dSingleSliceChart;

    private JLabel posSt;
    private JLabel stepSize;
    private JLabel noSteps;
    private JLabel shotPerStep;
    private JLabel timeSlices;
    private JLabel sliceWidth;
    private JLabel avgTime;
    private JLabel vCenter;
    private JLabel hCenter;
    private JLabel dCenter;

    private JComboBox sliceChooser = new JComboBox();

    private JButton locPlotter = new JButton("Plot Motor Position");

    /**
     * Center of each plane, copied from headerData[7..9] in vertical, horizontal, diagonal order;
     * read by updateCenters and, for the diagonal, by the slice chooser.
     */
    private double[] centers = new double[3];

    /**
     * start, size and steps must all be set before updateCenters runs, since it divides by size *
     * steps.
     */
    private double start;

    private int steps;

    private double size;

    private int slices;

    private int length;

    // green big number color
    private final Color mygreen = new Color(0, 208, 128);
    
    /**
     * Each plane's slices laid end to end: row j holds slices * steps values, with step i of slice
     * k at index i + k * steps.
     */
    private double[][] longData;

    public PlotFile ( String title, final int id, double[][][] data, double[] headerData, double[][][] statsData )
    {
        
        this.setSize( 400,800 );
        plotPanel = new JPanel();
        titlePanel = new JPanel();
        
        titlePanel.add( locPlotter );
        titlePanel.add(new JLabel("          " + title  ));
        titlePanel.add(new JLabel("          Slice:"));
        // Offers twenty fixed entries whatever the scan's slice count; the listener uses the
        // selected index, not the text, as the slice number.
        for ( int i = 0; i < 20; i++ ){
            sliceChooser.addItem( new Double( i ).toString() );
        }
        
        for ( int i = 0; i < 3; i++ ){
            centers[i] = headerData[i+7];
        }
        
        // Header values arrive as doubles and intValue truncates, so 12.9 becomes 12.
        slices = new Double( headerData[4] ).intValue();
        steps = new Double( headerData[2] ).intValue();
        length = new Double( headerData[5] ).intValue();
        
        
        longData = new double [3][slices*steps];
        

        // Example with steps 50: slice 2, step 3 goes to index 3 + 2 * 50 = 103.
        for ( int j = 0; j < 3; j++ ){
            for ( int k = 0; k < slices; k++ ){
                for ( int i = 0; i < steps; i++ ){
                    longData [j][i+k*steps] = data[j][k][i];
                }
            }
        }

        
        // Three rows of two, filled in add order, so each row puts a plane's whole-scan chart left
        // of its single-slice chart.
        plotPanel.setLayout( new GridLayout( 3, 2 ) );

        locPlotter.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    // The scanner number is looked up first; an SQL failure only prints the
                    // message and leaves the previous value in place.
                    CachedResultSet wsNo = ADBS.executeQuery( "SELECT scanner from apvdb.appuser.hins_ws_header where file_id ="
                            + id );
                    wsNo.next();
                    scanner = wsNo.getInt( 1 );
                }
                catch ( SQLException ex )
                {
                    System.out.println( ex.getMessage() );
                }

                try
                {
                    CachedResultSet data = ADBS.executeQuery( "SELECT pot_reading, loc_cnt from apvdb.appuser.hins_ws_potSteps where file_id ="
                            + id );
                    if ( data.getRowCount() > 0 )
                    {
                        // The arrays hold one fewer entry than the result has rows, so the last
                        // row is left out; five rows give four points.
                        double[] xdata = new double[data.getRowCount() - 1];
                        double[] ydata = new double[data.getRowCount() - 1];

                        for ( int i = 0; i < data.getRowCount() - 1; i++ )
                        {
                            // Cells are read through their text form and parsed, so each must
                            // print as a number.
                            xdata[i] = new Double( data.get( i, 1 ).toString() ).doubleValue();
                            ydata[i] = new Double( data.get( i, 2 ).toString() ).doubleValue();
                        }
                        // Each press opens a new frame, which shows itself in its constructor; the
                        // one-argument constructor is the one addPotData needs.
                        PotLocPlot myMotorPlot = new PotLocPlot( " Motor Position versus Location Count for " +
                                    title + "    ");
                        myMotorPlot.addPotData( "ts", ydata, xdata );
                    }
                    else
                    {
                        System.out.println( "no data available" );
                        // On an empty result the message goes to the console and a dialog, and no
                        // frame is opened.
                        JOptionPane.showMessageDialog( null, "no data available" );
                    }
                }
                catch ( SQLException ex )
                {
                    System.out.println( ex.getMessage() );
                }

            }
        }
        );
        

        // Runs on each selection change and redraws all three single-slice charts from the
        // selected slice.
        sliceChooser.addActionListener(new ActionListener (){
            public void  actionPerformed( ActionEvent e ){              
                // A fresh time string labels each redraw.
                Date fakeTs = new Date ();
                int slice = sliceChooser.getSelectedIndex();
                // Each call passes the step size, that plane's center, a point count, a copy of
                // the slice's readings and that plane's three statistics for the slice. This
                // vertical call takes its center from headerData[7] and its count from the slice
                // length. The others use headerData[8] or centers[2] and steps, and only the
                // diagonal call passes true.
                vSingleSliceChart.addSSliceData( fakeTs.toString(),false, headerData [1],headerData [7], data[0][slice].length,
                                         Arrays.copyOf(  data[0][slice],data[0][slice].length ),statsData[0][0][slice],
                                         statsData[0][1][slice],statsData[0][2][slice] ) ;
                hSingleSliceChart.addSSliceData( fakeTs.toString(),false, headerData [1] ,headerData [8], steps,
                                         Arrays.copyOf(  data[1][slice],data[1][slice].length), statsData[1][0][slice],
                                         statsData[1][1][slice],statsData[1][2][slice]  ) ;
                dSingleSliceChart.addSSliceData( fakeTs.toString(),true,  headerData [1],centers [2], steps,
                                         Arrays.copyOf( data[2][slice],data[2][slice].length), statsData[2][0][slice],
                                         statsData[2][1][slice],statsData[2][2][slice]  ) ;
                }        
            });

            vSliceChart = new ScanPlot( "Vertical, Result(volts within Slice)"  );
            vSliceChart.setXScaleTitle( "slice"  );
        vSliceChart.getXScale().setTitleAlignment( 4 );
        // The slice axis is fixed at 20 whatever the slice count.
        vSliceChart.getXAxis().setMax( 20.0  );
        vSliceChart.setXScaleVisible( true  );
        vSliceChart.getXScale().setLabelVisible( true  );

        hSliceChart = new ScanPlot( "Horizontal, Result(Volts within Slice)"  );
        hSliceChart.getXAxis().setMax( 20.0  );
        
        dSliceChart = new ScanPlot( "Diagonal, Result(Volts within Slice)"  );
        dSliceChart.getXAxis().setMax( 20.0  );

        vSliceChart.addData( steps, slices, ts.toString() ,longData[0] );

        hSliceChart.addData( steps,slices,ts.toString(), longData[1] );
        dSliceChart.addData( steps, slices, ts.toString(), longData[2] );

        // Created after the chooser listener is registered; the listener reads these fields only
        // when it fires, and by then they exist.
        vSingleSliceChart = new ScanPlot( "vert Slice (mm)", 0 );
        hSingleSliceChart = new ScanPlot( "horz slice (mm)", 1 );
        dSingleSliceChart = new ScanPlot( "diag slice (mm)", 2 );

        dataPanel = new javax.swing.JPanel();
        dataPanel.setLayout( new GridLayout( 1, 2 )  );

        javax.swing.Box labelBox = javax.swing.Box.createVerticalBox();
        labelBox.add(  new JLabel( "  Start Pos:" ) );
        labelBox.add(  new JLabel( "  Step Size:" ) );
        labelBox.add(  new JLabel( "  # of Steps:" ) );
        labelBox.add(  new JLabel( "  Shots/step:" ) );
        labelBox.add(  new JLabel( "  # time slices: " ) );
        labelBox.add(  new JLabel( "  Slice width:" ) );
        labelBox.add(  new JLabel( "  Avg time:" ) );
        labelBox.add(  new JLabel( "  Vert Center:" ) );
        labelBox.add(  new JLabel( "  Horz Center:" ) );
        labelBox.add(  new JLabel( "  Diag Center:" ) );

        // Readings are added in the same order as the labels, so each value sits beside its
        // caption.
        javax.swing.Box readingBox = javax.swing.Box.createVerticalBox();
        dataPanel.add( labelBox  );
        dataPanel.add( readingBox  );

        javax.swing.JPanel sidePanel = new javax.swing.JPanel( new BorderLayout()  );
        sidePanel.add( dataPanel, BorderLayout.CENTER  );

        posSt = new JLabel()  ;
        posSt.setForeground(  mygreen  );
        readingBox.add(  posSt  );
        // Placeholder, replaced by headerData[0] further down.
        posSt.setText(  "60"  );

        stepSize = new JLabel()  ;
        stepSize.setForeground(  mygreen  );
        readingBox.add(  stepSize  );

        noSteps = new JLabel()  ;
        noSteps.setForeground(  mygreen  );
        readingBox.add(  noSteps  );

        shotPerStep = new JLabel()  ;
        shotPerStep.setForeground(  mygreen  );
        readingBox.add(  shotPerStep  );

        timeSlices = new JLabel()  ;
        timeSlices.setForeground(  mygreen  );
        readingBox.add(  timeSlices  );

        sliceWidth = new JLabel()  ;
        sliceWidth.setForeground(  mygreen  );
        readingBox.add(  sliceWidth  );

        avgTime = new JLabel()  ;
        avgTime.setForeground(  mygreen  );
        readingBox.add(  avgTime  );

        vCenter = new JLabel()  ;
        vCenter.setForeground(  mygreen  );
        readingBox.add(  vCenter  );

        hCenter = new JLabel() ;
        hCenter.setForeground(  mygreen  );
        readingBox.add(  hCenter  );

        dCenter = new JLabel()  ;
        dCenter.setForeground(  mygreen  );
        readingBox.add(  dCenter  );
        
        
        // Header layout: 0 start, 1 step size, 2 steps, 3 shots per step, 4 time slices, 5 slice
        // width, 6 average time, 7 to 9 centers. start and size are also kept for updateCenters.
        posSt.setText(  new Double ( headerData [0] ).toString() ) ;
        start = headerData[0];
        stepSize.setText(  new Double ( headerData [1] ).toString() )  ;
        size = headerData [1];
        noSteps.setText(  new Double ( headerData [2] ).toString() )  ;
        shotPerStep.setText(  new Double ( headerData [3] ).toString()  );
        timeSlices.setText(  new Double ( headerData [4] ).toString()  );
        sliceWidth.setText(  new Double ( headerData [5] ).toString()  );
        avgTime.setText(  new Double ( headerData [6] ).toString() )  ;
        vCenter.setText(  new Double ( headerData [7] ).toString() ) ;
        hCenter.setText(  new Double ( headerData [8] ).toString() )  ;
        dCenter.setText(  new Double ( headerData [9] ).toString() )  ;
        
        
        plotPanel.add( vSliceChart  );
        plotPanel.add( vSingleSliceChart );
        plotPanel.add( hSliceChart  );
        plotPanel.add( hSingleSliceChart  );
        plotPanel.add( dSliceChart   );
        plotPanel.add( dSingleSliceChart   );

        // Added after the title labels, so the chooser sits at the end of the title row.
        titlePanel.add( sliceChooser  );
        // Must come after start, size, steps, centers and the whole-scan charts are set, since it
        // reads all of them.
        updateCenters();
        
        getContentPane().setLayout( new java.awt.BorderLayout()  );

        getContentPane().add( titlePanel, java.awt.BorderLayout.NORTH  );
        getContentPane().add( plotPanel, java.awt.BorderLayout.CENTER  );
        getContentPane().add( sidePanel, java.awt.BorderLayout.WEST  );

    }

    /**
     * Places each plane's center inside every slice. The slice index gives the whole part and the
     * center's fraction of the scan range gives the offset. Example: start 60, size 1, steps 50,
     * center 85 gives an offset of 0.5, so slice 3 is marked at 3.5. When size * steps is 0
     * the offset is not finite.
     */
    private void updateCenters()
    {
        //mark the center position within each slice on the three slice charts
        double[][] marks = new double[3][slices];

        for ( int j = 0; j < 3; j++ )
        {
            for ( int i = 0; i < slices; i++ )
            {
                marks[j][i] = i + ( ( ( centers[j] - start ) / ( size * steps ) ) );
            }
        }
        vSliceChart.addCntData( marks[0]  );
        hSliceChart.addCntData( marks[1]  );
        dSliceChart.addCntData( marks[2]  );

    }
}
