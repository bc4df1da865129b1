/*
 * Gathers position and intensity arrays for 40 Debuncher BPM slots, plus the scalars D:INJFLX and
 * D:724TOR, through a DaqJob. It shows them on horizontal and vertical plots and in a numeric text
 * window. DAQ callbacks fill positionValues and intensityValues and mark two BitSets; once all six
 * devices have reported, sortBPMData sends even slots to horizontal and odd slots to vertical,
 * then refreshes the displays when its threshold test passes. The One Time generator and recalled
 * database records, alone or as differences, fill the same arrays and also go through sortBPMData.
 * Static mode flags gate the menu actions, which are registered by name in the frame's ActionMap.
 */
package gov.velvetro.controls.applications.pbardebuncher53mhzbpm10;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 *
 * <p>Title: PbarDebuncher53MhzBPM10</p>
 *
 * <p>Description: PbarDebuncher53MhzBPM10 - Data display, storage and retrieval application
 *                 for the local 10 BPMs</p>
 *
 */
public final class PbarDebuncher53MhzBPM10 extends JControlsFrame implements ReadingCallback, DbServer.Constants, ReadingArrayCallback {

    /**
     * Null until initJob builds a job, and set back to null by stopBPMJob; sortBPMData tests it
     * for null to tell live DAQ data from One Time or recalled data.
     */
    private DaqJob job;
    /**
     * Starts at 3000 ms; UpdateAction replaces it with a whole number of seconds from 1 to 9,
     * multiplied by 1000.
     */
    private static long updateTime = 3000; // Time between gets for DAQ in msec ( 3 sec )
    private static boolean firstPlot = false;
    /**
     * Set true by Start and Update and false by One Time; together with job and recordRecalled it
     * decides in sortBPMData whether offline data refreshes the displays, and it blocks both
     * record-difference actions while true.
     */
    private static boolean updateDAQ = false;
    /**
     * Set only by One Time and cleared by Update; SaveAction needs this or recordRecalled before
     * it will store anything, and Record A minus Live Data requires it.
     */
    private static boolean oneTime = false;
    private static boolean graphTextDisplayed = false;
    /**
     * Set by the three recall actions and cleared by One Time and Update; it lets recalled data
     * refresh the displays and be saved.
     */
    private static boolean recordRecalled = false;
    private static int allValues = 1;
    /**
     * Set true only after a started job has finished setup, and false only after a stop that
     * completes without an exception.
     */
    private static boolean running = false;

    private JPanel textPanel;
    /**
     * Axis bounds start at plus and minus 6 and are changed only by scaleBPMData, from the manual
     * scaling value or from the current data.
     */
    private static double horizMinAxisValue = -6.0;
    private static double horizMaxAxisValue = 6.0;

    private static double vertMinAxisValue = -6.0;
    private static double vertMaxAxisValue = 6.0;

    /**
     * Case labels for setCheckBox; each picks one group of menu checkboxes to set, so their values
     * only need to be distinct.
     */
    private final int VERT_PLANE = 1;
    private final int HORIZ_PLANE = 2;
    private final int BOTH_PLANES = 3;
    private final int POSITION = 4;
    private final int INTENSITY = 5;
    private final int AUTO_SCALING = 6;
    private final int MANUAL_SCALING = 7;
    private final int ONE_TIME = 8;
    private final int UPDATE = 9;

    /**
     * The position/intensity pair and the three plane flags are each switched together by their
     * menu actions, so exactly one flag in each group is true after any of those actions.
     */
    private boolean autoScaling = true;
    private boolean manualScaling = false;
    private boolean plotPosition = true;
    private boolean plotIntensity = false;
    private boolean bothPlanes = true;
    private boolean horizPlane = false;
    private boolean vertPlane = false;
    /**
     * Stays 0 until changeGraphScaling accepts a value from 1.0 to 100.0; scaleBPMData then uses
     * it as a symmetric axis limit.
     */
    private float scaling = 0;

    /**
     * Static so the static helpers can reach it; initProgram must assign it before any
     * displaySomeStatus call, or setText is called on null.
     */
    public static ControlsWidget statusbar; // Status message bar

    private JTable dataTable;
    /**
     * One row of 40 slots in BPM order, filled by readings, by the One Time generator or by
     * recalled records; sortBPMData splits the same row into horizontal and vertical arrays.
     */
    private double[][] positionValues = new double[1][40];
    private double[][] intensityValues = new double[1][40];

    /**
     * Allocated in sortBPMData only while dataPass is 0, with lengths taken from the name lists;
     * the interleave needs each list to hold at least 20 entries.
     */
    private double[][] horizontalPositionValues;
    private double[][] verticalPositionValues;
    private double[][] horizontalIntensityValues;
    private double[][] verticalIntensityValues;

    private String[] horizontalDevicesToPlot;
    private String[] verticalDevicesToPlot;

    /**
     * Counts sort passes; resetting it to 0 in reloadGraph makes the next sort reload the name
     * lists and reallocate the split arrays.
     */
    private static int dataPass = 0;

    /**
     * Receives references to the latest full and split arrays on every sort; SaveAction writes
     * this object to the database.
     */
    private PbarDebuncher53MhzBPM10Data currentPlotData;
    private PbarDebuncher53MhzBPM10DataBaseRecord recalledRecordData;
    private PbarDebuncher53MhzBPM10DataBaseRecord recalledRecord1;
    private PbarDebuncher53MhzBPM10DataBaseRecord recalledRecord2;

    private String[] acnetDevices;
    private JTextArea graphTextData;

    private PlotHorizontalDebuncherBPMData plotHorizontalDebuncherBPMData = null;
    private PlotVerticalDebuncherBPMData plotVerticalDebuncherBPMData = null;
    private static PbarDebuncher53MhzBPM10 pbarDebuncher53MhzBPM10 = null;

    /**
     * Last accepted values of D:INJFLX and D:724TOR; D_724TOR drives the refresh test in
     * sortBPMData, while D_INJFLX is only stored.
     */
    private double D_INJFLX;
    private double D_724TOR;

    /**
     * Bits 1 to 4 mark D:BPMP10, D:BPMI10, D:BPMP20 and D:BPMI20; bits 1 and 2 of the second set
     * mark D:INJFLX and D:724TOR. BitSet grows past its initial size, so index 4 in a set sized 4
     * still works.
     */
    private BitSet bpmReadingsDataReturned = null;
    private BitSet bpmReadingDataReturned = null;

    private JSimpleControlsFrame textFrame = null;
    private JScrollPane textScrollPane = null;

    /**
     * Position shows three decimals with no forced integer digit, so 0.5 becomes ".500"; intensity
     * uses scientific notation, so 25000 becomes "2.5E4".
     */
    private DecimalFormat position = new DecimalFormat(".000");
    private DecimalFormat intensity = new DecimalFormat("0.###E0");

    /**
     * The look and feel is set before ApplicationManager.init and before the frame is built, so
     * every Swing component picks it up; a failure there is only printed and startup continues.
     */
    public static void main( String[] args )
    {

        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
       } catch (Exception e) { e.printStackTrace(); }

        ApplicationManager.init( args );

        pbarDebuncher53MhzBPM10 = new PbarDebuncher53MhzBPM10();
    }

    public PbarDebuncher53MhzBPM10() {

        initProgram();
    }

    /**
     * Wires the status bar, data holder, layout, both plot objects and the menu actions, then
     * allocates the completion BitSets, which must exist before any DAQ callback arrives.
     */
    private void initProgram() {

        statusbar = getWidget("Status");

        currentPlotData = new PbarDebuncher53MhzBPM10Data( );

        getContentPane().setLayout( new GridLayout( 2,1 ) );

        setPreferredSize(new Dimension(1000,700));
	setLocationRelativeTo(null);

        plotHorizontalDebuncherBPMData = new PlotHorizontalDebuncherBPMData( "Debuncher BPM 53 Mhz Horizontal Data", this );
        plotVerticalDebuncherBPMData = new PlotVerticalDebuncherBPMData( "Debuncher BPM 53 Mhz Vertical Data", this );

        setupMenuActions();

        bpmReadingsDataReturned = new BitSet( 4 );
        bpmReadingDataReturned = new BitSet( 2 );

        bothPlanes = true;

        displaySomeStatus("Time: " + timeStamper() + " Program initialization complete ");

         // The message dialog is modal, so the constructor does not return until the greeting is
         // dismissed.
         JOptionPane.showMessageDialog(null, " Use the green Run button to begin a data collection session",
                                      " GREETINGS! ", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Builds a new DaqJob over every name from getD10BPMAcnetDeviceNames, passing this frame to
     * the DelegatingCallbackDisposition as the target that receives the results; the job is only
     * built here and is started by startBPMJob.
     */
    public void initJob() {
        acnetDevices = PbarDebuncher53MhzBPM10Names.getD10BPMAcnetDeviceNames();
        DaqUser user = (DaqUser)ApplicationManager.getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int i = 0; i < acnetDevices.length; i++) {
            item.addDevice(new AcceleratorDevice( acnetDevices[i]) );
        }

        DataSource from = new AcceleratorSource();

        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition( this );

        DaqJobControl control = new DaqJobControl();
        ClockEvent clockEvent = new ClockEvent( 128, false, 1200 );
        job = new DaqJob( from, to, item, clockEvent, user, control );
    }

    /**
     * Handles one scalar value; only D:INJFLX and D:724TOR are stored, and this method and
     * readings share the completion check, so whichever call completes the set triggers the sort.
     */
    public void reading( final WhatDaq device,
			 final int element,
			 final int error,
			 final Date timestamp,
			 final CollectionContext context,
			 final double reading )
    {
        String name = device.getDeviceName();

        System.out.println( "Time: " + timeStamper() + " Device name: " + name + " Value = " + reading );

        // A reading with a nonzero error stores nothing and sets no bit, but still falls through
        // to the completion check below.
        if ( 0 == error ) {

            if ( 0 == name.compareTo("D:INJFLX")) {

                // A second value for a device already marked in this cycle is dropped with an
                // early return, so the first value in each cycle wins.
                if ( bpmReadingDataReturned.get( 1 ) ) {
                    return;
                }

                D_INJFLX = reading;

                bpmReadingDataReturned.set( 1 );
            }

            if ( 0 == name.compareTo("D:724TOR")) {

                if ( bpmReadingDataReturned.get( 2 ) ) {
                    return;
                }

                D_724TOR = reading;

                bpmReadingDataReturned.set( 2 );
            }
        }

        // Six marked devices make a complete cycle; both sets are cleared before sorting so the
        // next cycle starts from nothing even if the sort throws.
        if( bpmReadingDataReturned.cardinality() == 2 && bpmReadingsDataReturned.cardinality() == 4 ) {

            bpmReadingDataReturned.clear();
            bpmReadingsDataReturned.clear();

	    System.out.println( "All DAQ values have been received - reading()" );
            PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " All DAQ values have been received - reading()");
            PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " All DAQ values have been received - reading()");

            sortBPMData();
        }
    }

    /**
     * Handles the array devices; each array must hold at least 20 values, and no error code is
     * checked here before the values are copied.
     */
    public void readings( final WhatDaq device,
			  final int element,
			  final int error,
			  final Date timestamp,
			  final CollectionContext context,
			  final double[] readings )
    {
        String name = device.getDeviceName();

        System.out.println( "Time: " + timeStamper() + " Device name: " + name );

        // D:BPMP10 and D:BPMI10 fill slots 0 to 19 in the order received.
        if ( 0 == name.compareTo( "D:BPMP10" ) ) {

            if ( bpmReadingsDataReturned.get( 1 ) ) {
                return;
            }

            for( int i=0; i < 20; i++ ) {
                positionValues[ 0 ][ i ] = readings[ i ];
                System.out.println( "positionValues[ 0 ][ " + i + " ] = " +  readings[ i ] );
            }

            bpmReadingsDataReturned.set( 1 );
        }

	if (0 == name.compareTo( "D:BPMP20" )) {
	    if ( bpmReadingsDataReturned.get( 3 ) ) {
		return;
	    }

            // The second block is stored reversed: readings[19] goes to slot 20 and readings[0] to
            // slot 39, so slot 20+n holds readings[19-n].
            for( int i=20, j=19; i < 40; i++, j-- ) {
                positionValues[ 0 ][ i ] = readings[ j ];
                System.out.println( "positionValues[ 0 ][ " + i + " ] = " + readings[ j ] );
            }

	    bpmReadingsDataReturned.set( 3 );
        }

	if ( 0 == name.compareTo( "D:BPMI10" ) ) {

            if ( bpmReadingsDataReturned.get( 2 ) ) {
                return;
            }

            for( int i=0; i < 20; i++ ) {
                intensityValues[ 0 ][ i ] = readings[ i ];
                System.out.println( "intensityValues[ 0 ][ " + i + " ] = " +  readings[ i ] );
            }

            bpmReadingsDataReturned.set( 2 );
        }

	if ( 0 == name.compareTo( "D:BPMI20" ) ) {

            if ( bpmReadingsDataReturned.get( 4 ) ) {
                return;
            }

            for( int i=20, j=19; i < 40; i++, j-- ) {
                intensityValues[ 0 ][ i ] = readings[ j ];
                System.out.println( "intensityValues[ 0 ][ " + i + " ] = " +  readings[ j ] );
            }

            bpmReadingsDataReturned.set( 4 );
        }

        // Same completion rule as reading(): all four arrays and both scalars must be marked in
        // the current cycle before one sort runs.
        if( bpmReadingsDataReturned.cardinality() == 4 && bpmReadingDataReturned.cardinality() == 2 ) {

            bpmReadingsDataReturned.clear();
            bpmReadingDataReturned.clear();

	    System.out.println( "All DAQ values have been received - readings()" );
            PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " All DAQ values have been received - readings()");
            PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " All DAQ values have been received - readings()");

            sortBPMData();
        }
    }

    /**
     * Splits the 40 slots by parity into the horizontal and vertical arrays, hands every array to
     * currentPlotData, then refreshes or holds the displays.
     */
    private void sortBPMData() {
        int i, j, k;
        i = j = k = 0;

        // Arrays are built only on the first pass after start or reloadGraph; later passes
        // overwrite the same arrays, which the plots and currentPlotData already hold.
        if( dataPass == 0 ) {
            horizontalDevicesToPlot = PbarDebuncher53MhzBPM10Names.getD10HorizontalBPMs();
	    horizontalPositionValues = new double[1][horizontalDevicesToPlot.length];
	    horizontalIntensityValues = new double[1][horizontalDevicesToPlot.length];

	    verticalDevicesToPlot = PbarDebuncher53MhzBPM10Names.getD10VerticalBPMs();
	    verticalPositionValues = new double[1][verticalDevicesToPlot.length];
	    verticalIntensityValues = new double[1][verticalDevicesToPlot.length];
        }

        // Even slots go to horizontal and odd slots to vertical, each in order; for example slot 5
        // becomes vertical index 2 and slot 6 becomes horizontal index 3. The i==0 and i==1
        // branches give the same result as the parity branches.
        for( i=0; i < 40; i++ ) {

            if( i == 0 ) {
                horizontalPositionValues[ 0 ][ k ] = positionValues[ 0 ][ i ];
                horizontalIntensityValues[ 0 ][ k++ ] = intensityValues[ 0 ][ i ];

            } else if( i == 1) {
                verticalPositionValues[ 0 ][ j ] = positionValues[ 0 ][ i ];
                verticalIntensityValues[ 0 ][ j++ ] = intensityValues[ 0 ][ i ];

	    } else if( i%2 == 0 ) {
                horizontalPositionValues[ 0 ][ k ] = positionValues[ 0 ][ i ];
                horizontalIntensityValues[ 0 ][ k++ ] = intensityValues[ 0 ][ i ];

            } else if( i%2 != 0 ) {
                verticalPositionValues[ 0 ][ j ] = positionValues[ 0 ][ i ];
                verticalIntensityValues[ 0 ][ j++ ] = intensityValues[ 0 ][ i ];
            }
        }

	// References are passed, not copies, so later changes to these arrays show up in
	// currentPlotData too.
	currentPlotData.setAllBpmPositions( positionValues );
	currentPlotData.setAllBpmIntensities( intensityValues );

	currentPlotData.setHorizontalBpmPositions( horizontalPositionValues );
	currentPlotData.setVerticalBpmPositions( verticalPositionValues );
	currentPlotData.setHorizontalBpmIntensities( horizontalIntensityValues );
	currentPlotData.setVerticalBpmIntensities( verticalIntensityValues );

	dataPass++;
	firstPlot = true;

        // Live DAQ data refreshes the plots and the numeric window only when D:724TOR is above 5;
        // with no DAQ job running, One Time and recalled data always refresh them. Otherwise the
        // sorted values are still kept in currentPlotData and dataPass still advances.
        if (D_724TOR > 5 || job == null && (!updateDAQ || recordRecalled)){
		System.out.println( "D:724TOR is over the threshold value" );
                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " D:724TOR is over the threshold value");
                PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " D:724TOR is over the threshold value");

                plotBPMData();

                numericalDataDisplay();
        } else {
                System.out.println( "D:724TOR is NOT over the threshold value...no data update on 0x80 event" );
                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " D:724TOR is NOT over the threshold value...no data update on 0x80 event");
                PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " D:724TOR is NOT over the threshold value...no data update on 0x80 event");
        }
    }

     /**
      * Passes the current split arrays to both plot objects, position and intensity each time,
      * whatever the Position or Intensity selection is.
      */
     private void plotBPMData()
    {
            plotHorizontalDebuncherBPMData.setPositionDataset( horizontalPositionValues );
	    plotHorizontalDebuncherBPMData.setIntensityDataset( horizontalIntensityValues );

	    plotVerticalDebuncherBPMData.setPositionDataset( verticalPositionValues );
	    plotVerticalDebuncherBPMData.setIntensityDataset( verticalIntensityValues );
   }

    /**
     * Sets the static axis bounds: with manual scaling both axes become plus and minus scaling;
     * otherwise each selected plane is fitted to its data.
     */
    private void scaleBPMData() {

	// For example, a scaling of 8 gives both planes the range -8 to 8 and skips the data fit
	// completely.
	if( manualScaling ) {

	    horizMaxAxisValue = scaling;
	    horizMinAxisValue = scaling*-1.0;

	    vertMaxAxisValue = scaling;
	    vertMinAxisValue = scaling*-1.0;
	    return;
	}

	if( bothPlanes || horizPlane ) {
             if( autoScaling ) {
                if( plotPosition ) {
		    // Starts min and max at the first value and widens them across all horizontal devices;
		    // this needs the split arrays to have been built by a sort.
		    horizMinAxisValue = horizMaxAxisValue = horizontalPositionValues[ 0 ][ 0 ];

		    for( int i=0; i<horizontalDevicesToPlot.length; i++ ) {
			if( horizontalPositionValues[ 0 ][ i ] > horizMaxAxisValue ) {
			    horizMaxAxisValue = horizontalPositionValues[ 0 ][ i ];
			}

			if( horizontalPositionValues[ 0 ][ i ] < horizMinAxisValue ) {
			    horizMinAxisValue = horizontalPositionValues[ 0 ][ i ];
			}
		    }

		    // These two steps make the range symmetric about zero using the larger magnitude; for
		    // example, min -3 and max 2 give 2 < 3, so max becomes 3 and the range is -3 to 3.
		    if( horizMaxAxisValue > (horizMinAxisValue*-1.0) ) {
			horizMinAxisValue = horizMaxAxisValue * -1.0;
		    }

		    if( horizMaxAxisValue < (horizMinAxisValue*-1.0) ) {
			horizMaxAxisValue = horizMinAxisValue * -1.0;
		    }
                }

		if( plotIntensity ) {
		    // For intensity only the maximum is fitted; the minimum keeps whatever value it had
		    // before.
		    horizMaxAxisValue = horizontalIntensityValues[ 0 ][ 0 ];

		    for( int i=0; i<horizontalDevicesToPlot.length; i++ ) {
			if( horizontalIntensityValues[ 0 ][ i ] > horizMaxAxisValue ) {
			    horizMaxAxisValue = horizontalIntensityValues[ 0 ][ i ];
			}
		    }
		}
             }
	}

        if( bothPlanes || vertPlane ) {
             if( autoScaling ) {
                 if( plotPosition ) {
        	    vertMinAxisValue = vertMaxAxisValue = verticalPositionValues[ 0 ][ 0 ];

		    for( int i=0; i<verticalDevicesToPlot.length; i++ ) {
			if( verticalPositionValues[ 0 ][ i ] > vertMaxAxisValue ) {
			    vertMaxAxisValue = verticalPositionValues[ 0 ][ i ];
			}

			if( verticalPositionValues[ 0 ][ i ] < vertMinAxisValue ) {
			    vertMinAxisValue = verticalPositionValues[ 0 ][ i ];
			}
		    }

		    // Same symmetry step as the horizontal plane: min -1 and max 4 give min -4 and a range
		    // of -4 to 4.
		    if( vertMaxAxisValue > (vertMinAxisValue*-1.0) ) {
			vertMinAxisValue = vertMaxAxisValue * -1.0;
		    }

		    if( vertMaxAxisValue < (vertMinAxisValue*-1.0) ) {
			vertMaxAxisValue = vertMinAxisValue * -1.0;
		    }
                 }

		 if( plotIntensity ) {
		     vertMaxAxisValue = verticalIntensityValues[ 0 ][ 0 ];

		     for( int i=0; i<verticalDevicesToPlot.length; i++ ) {
			if( verticalIntensityValues[ 0 ][ i ] > vertMaxAxisValue ) {
			    vertMaxAxisValue = verticalIntensityValues[ 0 ][ i ];
			}
		     }
		 }
	    } // end of if autoScaling
        }

    }

    /**
     * Fills a text area with one row per horizontal device, pairing it with the vertical device at
     * the same index; the vertical list must be at least as long as the horizontal one.
     */
    private void numericalDataDisplay() {
	if( graphTextData == null ) {
	    graphTextData = new JTextArea();
	} else {
	    graphTextData.removeAll();
	}

	// setText replaces any earlier table, so each refresh shows only the current values.
	graphTextData.setText(" H BPM Name\tPos( mm )\tV BPM Name\tPos( mm )\tH BPM Name\tInt( McG )\tV BPM Name\tInt( McG ) \n\n");

	for( int i=0; i < horizontalDevicesToPlot.length; i++ ) {
	    // Each row holds H name and position, V name and position, then H name and intensity and V
	    // name and intensity, separated by tabs to line up with the header.
	    graphTextData.append("  " + horizontalDevicesToPlot[ i ] + "\t" +
				 position.format( horizontalPositionValues[ 0 ][ i ] ) + "\t" +
				 verticalDevicesToPlot[ i ] + "\t" +
				 position.format( verticalPositionValues[ 0 ][ i ] ) + "\t" +
				 horizontalDevicesToPlot[ i ] + "\t" +
				 intensity.format( horizontalIntensityValues[ 0 ][ i ] ) + "\t" +
				 verticalDevicesToPlot[ i ] + "\t" +
				 intensity.format( verticalIntensityValues[ 0 ][ i ] ) + "\n");

	}

	// The window is built only on the first call; later calls reuse it and only rewrite the text
	// of the same text area.
	if ( textFrame == null ) {
	    textFrame = new JSimpleControlsFrame();
	    textFrame.setTitle( "Numeric Data" );
	    textFrame.getContentPane().setLayout( new GridLayout( 1,1 ) );
	    textFrame.setSize(700,420);

	    textPanel = new JPanel();
	    textPanel.setLayout( new GridLayout( 1,1 ) );

	    textScrollPane = new JScrollPane(graphTextData);
	    textPanel.add(textScrollPane);

	    textFrame.getContentPane().add( textPanel );
	    graphTextData.setEditable( false );
	    textPanel.setBackground( Color.WHITE );
	    textFrame.setVisible( true );
	    pack();
	}
    }

    /**
     * Fills the 40 slots for One Time: slots whose index is a multiple of 3 get a value in [0,5)
     * and the others a value in (-5,0]; every intensity is set to 2.5.
     */
    private void randomOrbitPositionGenerator() {
        for( int i=0; i < 40; i++ ) {
            if( (i%3) == 0 )
	       positionValues[ 0 ][ i ] = Math.random()*5;
            else
	       positionValues[ 0 ][ i ] = Math.random()*-5;
        }

        for( int i=0; i < 40; i++ ) {
            intensityValues[ 0 ][ i ] = 2.5;
        }
    }

    /**
     * Builds a fresh job on every call, stopping any earlier one first, so repeated Start or
     * Update requests do not leave two jobs running.
     */
    private void startBPMJob() {

        // A fresh job is built on every start, after any earlier job has been stopped.
        if ( job != null ) {
            stopBPMJob();
        }
        initJob();

        try {
           // waitForSetup blocks until the job reports setup done; running becomes true only after
           // that returns without an exception.
           job.start();

           job.waitForSetup();

           running = true;

           System.out.println( "Job setup completed" );

       } catch ( Exception e ) {
           // On a failed start the new job stays assigned and running keeps its previous value;
           // the failure is only printed.
           System.out.println( "Exception starting DaqJob:" + e.getMessage() );
	}
    }

    /**
     * Stops the job and releases its references; job must be non-null, since it is used without a
     * check, which is why callers test for null first.
     */
    private void stopBPMJob() {

        try {

            job.stop();

            job.clearReferences();

            // Clearing job makes sortBPMData treat later data as offline and lets the next
            // startBPMJob skip the stop step.
            job = null;

            System.gc();

            running = false;
            System.out.println( "Job Stopped" );

        } catch ( Exception e ) {
            System.out.println( "Exception stopping DaqJob:" + e.getMessage() );
        }
    }

    /**
     * Asks for an address and returns with a status message when the dialog is cancelled, in which
     * case showInputDialog returns null.
     */
    private void emailBPMData() {

        String emailAddress = JOptionPane.showInputDialog(null, "Enter Email Address: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);

        if( emailAddress == null ) {
            PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " No email address entered!");
            PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " No email address entered!");
            return;
        }

        try {
            // The text is laid out as four tab-separated sections: horizontal positions, vertical
            // positions, horizontal intensities and vertical intensities, one device per line.
            StringBuffer data = new StringBuffer();

            data.append("Horizontal BPM Position Values:\n\n");
            for( int i=0; i < horizontalDevicesToPlot.length; i++ ) {
		data.append( horizontalDevicesToPlot[ i ] );
                data.append( "\t" );
                data.append( horizontalPositionValues[ 0 ][ i ] );
		data.append( "\n" );
	    }

            data.append("\n");
	    data.append( "Vertical BPM Position Values:\n\n" );
	    for( int i=0; i < verticalDevicesToPlot.length; i++ ) {
		data.append( verticalDevicesToPlot[ i ] );
                data.append( "\t" );
                data.append( verticalPositionValues[ 0 ][ i ] );
		data.append( "\n" );
	    }

            data.append("\n");
	    data.append( "Horizontal BPM Intensity Values:\n\n" );
	    for( int i=0; i < horizontalDevicesToPlot.length; i++ ) {
		data.append( horizontalDevicesToPlot[ i ] );
                data.append( "\t" );
                data.append( horizontalIntensityValues[ 0 ][ i ] );
		data.append( "\n" );
	    }

            data.append("\n");
	    data.append( "Vertical BPM Intensity Values:\n\n" );
	    for( int i=0; i < verticalDevicesToPlot.length; i++ ) {
		data.append( verticalDevicesToPlot[ i ] );
                data.append( "\t" );
                data.append( verticalIntensityValues[ 0 ][ i ] );
		data.append( "\n" );
	    }

	} catch( Exception ex ) {
            ex.printStackTrace();
	}

        PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress );
        PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress );
    }

    /**
     * Reads a manual axis limit; on any rejected input it returns without touching the scaling
     * flags.
     */
    private void changeGraphScaling()
    {
	String input = JOptionPane.showInputDialog(null, "Enter Scaling Value: ", "Graph Scaling", JOptionPane.QUESTION_MESSAGE );

	try {
	    // A cancelled dialog gives null, which Float rejects with a NullPointerException that
	    // falls to the last catch; text such as "abc" gives a NumberFormatException and an error
	    // dialog.
	    scaling = (new Float(input)).floatValue();

	    // Only values from 1.0 to 100.0 inclusive are accepted; "0.5" or "150" is refused, and the
	    // number already stored in scaling is kept.
	    if (scaling < 1.0 || scaling > 100.0 ) {
		JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered! Try Again...\n",
                                              " ERROR ", JOptionPane.ERROR_MESSAGE);
		PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Out-Of-Bounds Scaling Value Entered");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Out-Of-Bounds Scaling Value Entered");
		return;
	    }

	} catch (NumberFormatException nfe) {
	    JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again..." , " ERROR ",
                                          JOptionPane.ERROR_MESSAGE);
	    PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect Scaling Value Entered" );
	    PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect Scaling Value Entered" );
	    return;
	} catch (Exception e) {
	    PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " No Scaling Change Has Been Made!");
            PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " No Scaling Change Has Been Made!");
	    return;
	}

        // Manual mode is switched on only after a valid value, then a sort runs to redraw with the
        // current data.
        autoScaling = false;
        manualScaling = true;

        sortBPMData();
    }

    /**
     * Writes the horizontal and vertical position sections to a file chosen in a save dialog that
     * opens in the debuncher data folder; intensities are not written.
     */
    private void writeBPMFileData()
    {
	Double[] horizontalValues = new Double[60];
	Double[] verticalValues = new Double[60];

	StringBuffer textFile = new StringBuffer();
	StringBuffer fileName = new StringBuffer();

        File fileDirectory = new File("y:\\Debuncher BPM Data\\");
        JFileChooser chooser = new JFileChooser();

        chooser.setCurrentDirectory( fileDirectory );
        int returnVal = chooser.showSaveDialog(null);

        // Only an approved choice supplies a file name; a cancelled dialog returns before any file
        // is opened.
        if( returnVal == JFileChooser.APPROVE_OPTION ) {
           fileName.append( chooser.getSelectedFile() );
        }

        if( returnVal == JFileChooser.CANCEL_OPTION ) {
            return;
        }

	try {

            File outputFile = new File( fileName.toString() );
            FileWriter output = new FileWriter( outputFile );

            textFile.append( "Horizontal BPM Position Values:\n\n" );
	    for( int i=0; i < horizontalDevicesToPlot.length; i++ ) {
		textFile.append( horizontalDevicesToPlot[ i ] );
                textFile.append( "\t" );
                Double d = horizontalValues[ i ];
                textFile.append( Double.toString( horizontalPositionValues[ 0 ][ i ] ) );
		textFile.append( "\n" );
	    }

            textFile.append("\n");
	    textFile.append( "Vertical BPM Position Values:\n\n" );
	    for( int i=0; i < verticalDevicesToPlot.length; i++ ) {
		textFile.append( verticalDevicesToPlot[ i ] );
                textFile.append( "\t" );
                Double d = verticalValues[ i ];
                textFile.append( Double.toString( verticalPositionValues[ 0 ][ i ] ) );
		textFile.append( "\n" );
	    }
            // The whole text is built first and written in one call, and the writer is closed only
            // when that write succeeds; an IOException is printed.
            output.write( textFile.toString() );
            output.close();

        } catch ( IOException ex ) {

        ex.printStackTrace();
        }
    }

     /**
      * Resets the pass counter so the next sort reloads the name lists and rebuilds the split
      * arrays, removes the text panel from this frame, then sorts the current data again.
      */
     private void reloadGraph() {

        dataPass = 0;
        firstPlot = false;

        getContentPane().remove( textPanel );

        textPanel = null;
        System.gc();
        pack();

        sortBPMData();
    }

    /**
     * Uses the default locale's date-and-time format, so the stamp's layout follows the platform's
     * settings.
     */
    public static String timeStamper() {
	Date date = new Date();
	return( DateFormat.getDateTimeInstance().format( date ) );
    }

    /**
     * Static so plot classes and other code can post status without a frame reference; statusbar
     * must already be set.
     */
    public static void displaySomeStatus(String message) {

          statusbar.setText(message);
    }

    /**
     * Sends the same text to the shared MessageViewer, so each status change is also logged there.
     */
    public static void publishMessage( String message ) {

      MessageViewer.publish( message );
    }

    /**
     * Keeps each menu checkbox group mutually exclusive by setting the chosen item and clearing
     * its partners. The menu bar must have the Axis menu at index 2, Scaling at 3 and Timing at 4,
     * with checkbox items at the positions noted, or the casts fail.
     */
    private void setCheckBox( int whichMenuItem ) {
	JMenuBar menuBar = getJMenuBar();
	JMenu menu;
	JCheckBoxMenuItem menuItem;

	switch( whichMenuItem ) {

	    case VERT_PLANE:                          //  Vertical Plane
		menu = menuBar.getMenu( 2 );          // Axis Menu

		menuItem = (JCheckBoxMenuItem) menu.getItem( 5 );  // Vertical Plane checkbox
		menuItem.setState( true );

		menuItem = (JCheckBoxMenuItem) menu.getItem( 3 );  // Both Planes checkbox
		menuItem.setState( false );

                menuItem = (JCheckBoxMenuItem) menu.getItem( 4 );  // Horizontal Plane checkbox
		menuItem.setState( false );
		break;
	    case HORIZ_PLANE:                          // Horizontal Plane
		menu = menuBar.getMenu( 2 );          // Axis Menu

		menuItem = (JCheckBoxMenuItem) menu.getItem( 4 );  // Horizontal Plane checkbox
		menuItem.setState( true );

		menuItem = (JCheckBoxMenuItem) menu.getItem( 3 );  // Both Planes checkbox
		menuItem.setState( false );

                menuItem = (JCheckBoxMenuItem) menu.getItem( 5 );  // Vertical Plane checkbox
		menuItem.setState( false );
		break;
	    case BOTH_PLANES:                          // Both Planes
		menu = menuBar.getMenu( 2 );          // Axis Menu

		menuItem = (JCheckBoxMenuItem) menu.getItem( 3 );  // Both Planes checkbox
		menuItem.setState( true );

                menuItem = (JCheckBoxMenuItem) menu.getItem( 4 );  // Horizontal Plane checkbox
		menuItem.setState( false );

                menuItem = (JCheckBoxMenuItem) menu.getItem( 5 );  // Vertical Plane checkbox
		menuItem.setState( false );
		break;
            case POSITION:
		menu = menuBar.getMenu( 2 );          // Axis Menu
                menuItem = (JCheckBoxMenuItem) menu.getItem(0);  // Position checkbox
		menuItem.setState( true );

                menuItem = (JCheckBoxMenuItem) menu.getItem(1);  // Intensity checkbox
		menuItem.setState( false );

		break;
            case INTENSITY:
		menu = menuBar.getMenu( 2 );          // Axis Menu
                menuItem = (JCheckBoxMenuItem) menu.getItem(0);  // Position checkbox
		menuItem.setState( false );

                menuItem = (JCheckBoxMenuItem) menu.getItem(1);  // Intensity checkbox
		menuItem.setState( true );
		break;
	    case AUTO_SCALING:                          // Auto Scaling
		menu = menuBar.getMenu( 3 );          // Scaling Menu

                menuItem = (JCheckBoxMenuItem) menu.getItem(0);  // Auto Scaling checkbox
		menuItem.setState( true );

                menuItem = (JCheckBoxMenuItem) menu.getItem(1);  // Manual Scaling checkbox
		menuItem.setState( false );
		break;
	    case MANUAL_SCALING:                          // Manual Scaling
		menu = menuBar.getMenu( 3 );          // Scaling Menu

                menuItem = (JCheckBoxMenuItem) menu.getItem(0);  // Auto Scaling checkbox
		menuItem.setState( false );

                menuItem = (JCheckBoxMenuItem) menu.getItem(1);  // Manual Scaling checkbox
		menuItem.setState( true );
		break;
            case ONE_TIME:
		menu = menuBar.getMenu( 4 );          // Timing Menu

                menuItem = (JCheckBoxMenuItem) menu.getItem(0);  // One Time checkbox
		menuItem.setState( true );

                menuItem = (JCheckBoxMenuItem) menu.getItem(1);  // Update checkbox
		menuItem.setState( false );
		break;
            case UPDATE:
		menu = menuBar.getMenu( 4 );          // Timing Menu

                menuItem = (JCheckBoxMenuItem) menu.getItem(0);  // One Time checkbox
		menuItem.setState( false );

                menuItem = (JCheckBoxMenuItem) menu.getItem(1);  // Update checkbox
		menuItem.setState( true );

		break;

	}
    }

    /**
     * Creates one AbstractAction per menu command and registers it in the frame's ActionMap under
     * a string key; menu items built elsewhere have to use the same keys to reach these actions.
     */
    private void  setupMenuActions() {

       // create named AbstractActions

       final AbstractAction NewAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e ) {
                System.out.println("New");
            }
        };

        final AbstractAction OpenAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e ) {
                System.out.println("Open");
            }
        };

        final AbstractAction CloseAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e ) {
                System.out.println("Close");
            }
        };

        // Saves only data that is not streaming: it needs either One Time or recalled data in
        // memory, and otherwise shows an error.
        final AbstractAction SaveAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e ) {
                System.out.println("Save");

                Object[] options = { "Application Database", "PBAR y:\\Debuncher BPM Data Folder" };

                // The returned index matches the options array: 0 writes currentPlotData to the
                // application database, 1 writes a text file, and closing the dialog returns -1,
                // so nothing is saved.
                int decision = JOptionPane.showOptionDialog(null, "Save BPM Data ", "Save Data Location Select?" ,
                                            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[ 0 ] );

                if ( 1 == decision ) {
                    if (oneTime == true || recordRecalled == true) {
                        writeBPMFileData();
                    } else {
                        JOptionPane.showMessageDialog(null, "No data in memory to store!" ,
                                                      " ERROR ", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

		if ( 0 == decision ) {
                    if (oneTime == true || recordRecalled == true) {
                        PbarDebuncher53MhzBPM10DataBase.writeDataBaseRecord( currentPlotData );
                    } else {
                        JOptionPane.showMessageDialog(null, "No data in memory to store!" ,
                                                      " ERROR ", JOptionPane.ERROR_MESSAGE);

                        return;
                    }
                }
            }
        };

        // Marks live mode and starts a new DAQ job; the data then arrives through reading and
        // readings.
        final AbstractAction StartAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){

		System.out.println("Start");

                updateDAQ = true;

                startBPMJob();
	    }
        };

        final AbstractAction StopAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){
               System.out.println("Stop");

                // stopBPMJob uses job without a null test, so the stop is skipped when no job
                // exists; the status message is posted either way.
                if ( job != null ) {

                    stopBPMJob();
                }

                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " DAQ Job Stopped");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " DAQ Job Stopped");
            }
        };

        // Only prints; the "RunAction" key below is bound to StartAction, so the Run command
        // starts data collection.
        final AbstractAction RunAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){
                System.out.println("Run Program");
	    }
        };

       // Axis Menu
        final AbstractAction PositionAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){
                System.out.println("Position");

		setCheckBox( POSITION );

		plotPosition = true;
		plotIntensity = false;

                // reloadGraph already re-sorts once; the second sort then runs with the arrays
                // rebuilt, so dataPass is 2 when the handler finishes.
                reloadGraph();

                sortBPMData();

                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Position menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Position menu item selected");
	    }
        };

        final AbstractAction IntensityAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e) {
                System.out.println("Intensity");

		setCheckBox( INTENSITY );

		plotPosition = false;
		plotIntensity = true;

                reloadGraph();

                sortBPMData();
                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Intensity menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Intensity menu item selected");
	    }
        };

       final  AbstractAction HorizontalPlaneAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e) {
                System.out.println("HorizontalPlane");

               	setCheckBox( HORIZ_PLANE );

                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Horizontal Plane menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Horizontal Plane menu item selected");

                // The three plane flags are set after the status message and before reloadGraph,
                // so the re-sort sees the new plane.
                horizPlane = true;
                vertPlane = false;
                bothPlanes = false;

                reloadGraph();
	    }
        };

        final AbstractAction VerticalPlaneAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e) {
                System.out.println("VerticalPlane");

		setCheckBox( VERT_PLANE );

		PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Vertical Plane menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Vertical Plane menu item selected");

                horizPlane = false;
                vertPlane = true;
                bothPlanes = false;

                reloadGraph();
            }
        };

        final AbstractAction BothPlanesAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e) {
                System.out.println("BothPlanes");

		setCheckBox( BOTH_PLANES );

		PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Both Planes menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Both Planes menu item selected");

                horizPlane = false;
                vertPlane = false;
                bothPlanes = true;

		// Also clears graphTextDisplayed when returning to both planes.
		graphTextDisplayed = false;

                reloadGraph();
            }
        };

       // Scaling Menu
        final AbstractAction AutoScalingAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e) {
                System.out.println("AutoScaling");

		setCheckBox( AUTO_SCALING );

		PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Auto Scaling menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Auto Scaling menu item selected");

                // Returning to auto scaling drops manual mode, so scaleBPMData fits the data
                // again; the sort refreshes the displays with the current values.
                autoScaling = true;
                manualScaling = false;

                sortBPMData();
            }
        };

       final AbstractAction ManualScalingAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){
                System.out.println("ManualScaling");
                
		setCheckBox( MANUAL_SCALING );

		PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Manual Scaling menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Manual Scaling menu item selected");

		// The menu checkbox is moved before the value is entered, so a rejected value leaves it
		// showing Manual while autoScaling stays true.
		changeGraphScaling();
            }
        };

       final AbstractAction OneTimeAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){
                setCheckBox( ONE_TIME );

                System.out.println("OneTime");

		PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " One Time menu item selected");
		PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " One Time menu item selected");

                // One Time switches off live mode and recalled mode before the slots are filled,
                // so the sort that follows uses the generated values and, when no job exists,
                // refreshes the displays.
                updateDAQ = false;
                oneTime = true;

                recordRecalled = false;

                randomOrbitPositionGenerator();

                sortBPMData();
            }
        };

        final AbstractAction UpdateAction = new AbstractAction()   {
           public void actionPerformed( final ActionEvent e){
               setCheckBox( UPDATE );

               PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Update menu item selected");
	       PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Update menu item selected");

               // The input is taken in whole seconds; for example "5" is stored as 5 and then
               // becomes 5000 ms after the checks.
               String input = JOptionPane.showInputDialog(null, "Enter Update Time in Seconds: ", "DAQ - Display Update Time", JOptionPane.QUESTION_MESSAGE);

	       try {
                   // Long parses whole numbers only: "2.5" and a cancelled dialog (null) both
                   // raise NumberFormatException, so the error message shows the previous
                   // updateTime.
                   updateTime = (new Long(input)).longValue();

                   // The test accepts 1 through 9; 0 and 10 are both refused with an error dialog.
                   if (updateTime < 1 || updateTime >= 10 ) {
                       JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + updateTime +
                                                     "   1 < value entered <= 10  Try Again...\n", " ERROR ",
                                                     JOptionPane.ERROR_MESSAGE);

                       PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Out-Of-Bounds Update Time Entered: " + updateTime);
		       PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Out-Of-Bounds Update Time Entered: " + updateTime);
                       return;
                   }

	       } catch (NumberFormatException nfe) {
                   JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again..." , " ERROR ",
                                                 JOptionPane.ERROR_MESSAGE);
		   PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect Update Time Entered: " + updateTime );
		   PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect Update Time Entered: " + updateTime );
		   return;

	       } catch (Exception ex) {
		   PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " No Update Time Has Been Made!");
		   PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " No Update Time Has Been Made!");
		   return;
               }

               updateTime *= 1000;

               System.out.println("Update");

               updateDAQ = true;
               oneTime = false;

               recordRecalled = false;

               // Update clears One Time and recalled mode and then starts a new job, stopping any
               // earlier one first.
               startBPMJob( );
           }
        };

        final AbstractAction MailBPMDataAction = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){
                System.out.println("Mail BPM Data");

                emailBPMData();
	    }
        };


        // Replaces all 40 slots with a stored record chosen by number from the table of record
        // titles shown in the prompt.
        final AbstractAction DisplayRecalledRecord = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e ) {
                System.out.println("Display Recalled Record");

	        JTable table = PbarDebuncher53MhzBPM10DataBase.displayDataBaseRecordTitles();
                JScrollPane scrollPane = new JScrollPane( table );
                String valueEntered = JOptionPane.showInputDialog(null, scrollPane, "Enter the BPM record NUMBER to recall and display", JOptionPane.QUESTION_MESSAGE);

                // A cancelled prompt returns null and leaves the current data as it is; text that
                // is not a whole number shows an error and returns.
                if( valueEntered == null ) return;
                int recordNumber = 0;

                try {
                    recordNumber = (new Integer(valueEntered)).intValue();

                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again..." , " ERROR ", JOptionPane.ERROR_MESSAGE);
                    PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect record number value entered" );
                    PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect record number value entered" );
                    return;
                }

	        recalledRecordData = PbarDebuncher53MhzBPM10DataBase.retrieveDataBaseRecord( recordNumber );

                float[] bpmPositions = new float[ 40 ];
                float[] bpmIntensities = new float[ 40 ];

                // The getters' arrays replace the 40-slot arrays allocated just above; each must
                // hold at least 40 values, which are widened from float to double when copied.
                bpmPositions = recalledRecordData.getBpmPositions();
                bpmIntensities = recalledRecordData.getBpmIntensities();

		for( int i=0; i < 40; i++ ) {
		    positionValues[ 0 ][ i ] = bpmPositions[ i ];
                    intensityValues[ 0 ][ i ] = bpmIntensities[ i ];
                }

		// recordRecalled lets sortBPMData refresh the displays when no job exists and lets
		// SaveAction store the recalled values.
		recordRecalled = true;

                sortBPMData();

                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Displaying recalled record: " +  recalledRecordData.getRecordNumber() );
                PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Displaying recalled record: " + recalledRecordData.getRecordNumber() );
           }
        };

        // Subtracts a stored record from the data in memory, slot by slot; allowed only with One
        // Time data and live updates off.
        final AbstractAction DisplayRecord_A_Minus_LiveData = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e){
                System.out.println("Display Record A - LiveData");

                if( updateDAQ == false && oneTime == true ) {
                    JTable table = PbarDebuncher53MhzBPM10DataBase.displayDataBaseRecordTitles();
                    JScrollPane scrollPane = new JScrollPane( table );
                    String valueEntered = JOptionPane.showInputDialog(null, scrollPane, "Enter the BPM record NUMBER to recall and display", JOptionPane.QUESTION_MESSAGE);

                    if( valueEntered == null ) return;

                    int recordNumber = 0;

                    try {
                        recordNumber = (new Integer(valueEntered)).intValue();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again..." , " ERROR ", JOptionPane.ERROR_MESSAGE);

                        PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect record number value entered" );
                        PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect record number value entered" );
                        return;
                    }

                    recalledRecordData = PbarDebuncher53MhzBPM10DataBase.retrieveDataBaseRecord( recordNumber );

                    float[] recalledBPMPositions = new float[ 40 ];
                    float[] recalledBPMIntensities = new float[ 40 ];

                    recalledBPMPositions = recalledRecordData.getBpmPositions();
                    recalledBPMIntensities = recalledRecordData.getBpmIntensities();

		    for( int i=0; i < 40; i++ ) {
			// The subtraction is in place, so the result is live minus record; for example a
			// position of 1.2 minus a stored 0.7 leaves 0.5, and running the action again
			// subtracts once more from 0.5.
			positionValues[ 0 ][ i ] -= (double)recalledBPMPositions[ i ];
                        intensityValues[ 0 ][ i ] -= (double)recalledBPMIntensities[ i ];
                    }

		    recordRecalled = true;

                    sortBPMData();

                    PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Displaying recalled record " +  recalledRecordData.getRecordNumber() + " - current orbit data" );
                    PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Displaying recalled record " +  recalledRecordData.getRecordNumber() + " - current orbit data" );


                } else {
                    // Both errors can show in turn: with updates on and One Time off, each dialog
                    // appears once.
                    if( oneTime == false ) {
                        JOptionPane.showMessageDialog(null, " No current orbit data in memory...use DAQ oneTime!" , " ERROR ", JOptionPane.ERROR_MESSAGE);
                    }

                    if( updateDAQ == true ) {
                        JOptionPane.showMessageDialog(null, " Not allowed in DAQ update mode!" , " ERROR ", JOptionPane.ERROR_MESSAGE);
                    }
                }

            }
        };

        // Prompts for two record numbers, A then B, and replaces all 40 slots with A minus B;
        // refused while live updates are on.
        final AbstractAction DisplayRecord_A_Minus_Record_B = new AbstractAction()   {
            public void actionPerformed( final ActionEvent e) {

                int recordsRecalled = 0;

                recalledRecord1 = new PbarDebuncher53MhzBPM10DataBaseRecord();
                recalledRecord2 = new PbarDebuncher53MhzBPM10DataBaseRecord();

                float[] recalledBPMPositions1 = new float[ 40 ];
                float[] recalledBPMIntensities1 = new float[ 40 ];
                float[] recalledBPMPositions2 = new float[ 40 ];
                float[] recalledBPMIntensities2 = new float[ 40 ];

                System.out.println("Display Record A - Record B");

                if( updateDAQ == true ) {

                    JOptionPane.showMessageDialog(null, " Not allowed in DAQ update mode!" , " ERROR ", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The first pass fetches record A and the second fetches B and computes the
                // difference, so the loop makes exactly two prompts unless one is cancelled or
                // rejected.
                while( recordsRecalled != 2 ) {

                    JTable table = PbarDebuncher53MhzBPM10DataBase.displayDataBaseRecordTitles();
                    JScrollPane scrollPane = new JScrollPane( table );
                    String valueEntered = JOptionPane.showInputDialog(null, scrollPane, "Enter the BPM record NUMBER to recall", JOptionPane.QUESTION_MESSAGE);

                    // Cancelling or entering bad text at either prompt returns before the slots
                    // are changed, although record A may already have replaced recalledRecord1.
                    if( valueEntered == null ) return;

                    int recordNumber = 0;

                    try {
                        recordNumber = (new Integer(valueEntered)).intValue();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again..." , " ERROR ", JOptionPane.ERROR_MESSAGE);

                        PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect record number value entered" );
                        PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Incorrect record number value entered" );
                        return;
                    }

                    if( recordsRecalled == 0 ) {
                        recalledRecord1 = PbarDebuncher53MhzBPM10DataBase.retrieveDataBaseRecord( recordNumber );

                        recalledBPMPositions1 = recalledRecord1.getBpmPositions();
                        recalledBPMIntensities1 = recalledRecord1.getBpmIntensities();
                    }

                    if( recordsRecalled == 1 ) {

                        recalledRecord2 = PbarDebuncher53MhzBPM10DataBase.retrieveDataBaseRecord( recordNumber );

                        recalledBPMPositions2 = recalledRecord2.getBpmPositions();
                        recalledBPMIntensities2 = recalledRecord2.getBpmIntensities();

                        for( int i=0; i < 40; i++ ) {
                            // For example, a position of 2.0 in A and 0.5 in B gives 1.5;
                            // intensities are differenced the same way.
                            positionValues[ 0 ][ i ] = recalledBPMPositions1[ i ] - recalledBPMPositions2[ i ];
                            intensityValues[ 0 ][ i ] = recalledBPMIntensities1[ i ] - recalledBPMIntensities2[ i ];
                        }
                    }

                    recordsRecalled++;
                }

                // Marked as recalled so the result is sorted, shown when no job exists, and can be
                // saved.
                recordRecalled = true;

                sortBPMData();

                PbarDebuncher53MhzBPM10.displaySomeStatus("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Displaying recalled records " +  recalledRecord1.getRecordNumber() + " -" +  recalledRecord2.getRecordNumber() );
                PbarDebuncher53MhzBPM10.publishMessage("Time: " + PbarDebuncher53MhzBPM10.timeStamper() + " Displaying recalled records " +  recalledRecord1.getRecordNumber() +" -" +  recalledRecord2.getRecordNumber() );
            }
        };

        // initialize map
        final ActionMap am = getActionMap();

        // These keys are the only link between menu items and actions, so renaming one here breaks
        // the matching menu item.
        am.put("NewAction", NewAction);
        am.put("OpenAction", OpenAction);
        am.put("CloseAction", CloseAction);
        am.put("SaveAction", SaveAction);

        am.put("StartAction", StartAction);
        am.put("StopAction", StopAction);
        // "RunAction" maps to the same StartAction object as "StartAction", so both commands start
        // a job.
        am.put("RunAction", StartAction);

        am.put("PositionAction", PositionAction);
        am.put("IntensityAction", IntensityAction);

        am.put("HorizontalPlaneAction", HorizontalPlaneAction);
        am.put("VerticalPlaneAction", VerticalPlaneAction);
        am.put("BothPlanesAction", BothPlanesAction);

        am.put("AutoScalingAction", AutoScalingAction);
        am.put("ManualScalingAction", ManualScalingAction);

        am.put("OneTimeAction", OneTimeAction);
        am.put("UpdateAction", UpdateAction);
        am.put("MailBPMDataAction", MailBPMDataAction);

        am.put("DisplayRecalledRecord", DisplayRecalledRecord);
        am.put("DisplayRecord_A_Minus_LiveData", DisplayRecord_A_Minus_LiveData);
        am.put("DisplayRecord_A_Minus_Record_B", DisplayRecord_A_Minus_Record_B);
    }
}
