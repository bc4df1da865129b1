package gov.velvetro.controls.applications.pbarDebuncherBPM;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import org.jfree.data.category.DefaultCategoryDataset;

/**
* <P>
* This class gets data from the BPMS in the Fermilab Debuncher.
* The data, when collected, is displayed graphically using the jFreechart graphing classes. <BR>
* The data is comprised of x, y, and TMIT values.  The x, y, fand TMIT values are described below. <BR>
* The information displayed includes the positional data x and y of the BPMS as well as
* the beam intensities of the BPMS.  The calculated positional data of the BPMS,
* both horizontal (x) and vertical (y) may be used in the mathematical BPM Track following calculations.
* The calculated intensity of the BPMS has different values for horizontal (x) and vertical (y) data aquisition.
* The data readings from the BPMS taken during acquisition need correction to account
* for any variations in beam intensity ( TMIT Values ) at each BPM for all BPMS. <BR>
*<BR>
*/

public final class PbarDebuncherBPM extends JControlsFrame
        implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {
    // defines whether position difference values or individual values are to be plotted
    private static boolean displayDifferenceValues = false;

    // after switch plot graph once, even if displayDifferenceValues is true
    private static boolean oneTimeLiveDataMinusRecalledRecord = false;

    /**
     * plotPosition has no initializer, so like the other two flags it starts false. reloadGraph()
     * rebuilds only the datasets whose flag is true.
     */
    private static
    boolean plotPosition,//horizontal, vertical position in mm
            plotIntensityVolts = false,//horizontal, vertical intensity in volts
            plotIntensitydBm = false;//horizontal, vertical intensity in dBm

    // menu switch to display movable quad, such as + or - circle on the graph.  Defaults to none.
    // Also, differnce or adjusted
    private static boolean
            noQuadDisplay = true,
            quadDiffPositionDisplayOnly = false,
            quadAdjustedDiffPositionDisplayOnly = false,
            quadDiffAndAdjustedPositionDisplay = false;

    /**
     * This flag gates the System.out trace lines throughout the class, and it is off as shown.
     */
    private static boolean classBugs = false;

    /**
     * These device names are the chart column keys, indexed 0 to 59, one for each of the 60
     * horizontal or vertical values.
     */
    private String[] horizontalDevicesToPlot;
    private String[] verticalDevicesToPlot;

    // defines the frame for the graph panel
    private JPanel graphPanel;

    // represents the chart data set interface, default data set
    private static DefaultCategoryDataset
            horizontalDataSetPosition, verticalDataSetPosition, //position
            horizontalDataSetIntensity, verticalDataSetIntensity; //voltage or dBm values

    // double arrays to hold all position values, horizontal and vertical in array
    // double arrays to hold all intensity values,volts, and dBm, horizontal and vertical in same array
    // all position values horizontal and vertical are initially read in
    private double[]
            allPositionValues = new double[120],
            allIntensityValuesVolts = new double[120],
            allIntensityValuesdBm = new double[120];

    // horizontal and vertical position values to update to chart data
    private double[][]
            horizontalPositionValues = new double[1][60],
            verticalPositionValues = new double[1][60];


    // horizontal and vertical intensity values to be updated to the chart
    private double[][]
            horizontalIntensityValuesVolts = new double[1][60],
            verticalIntensityValuesVolts = new double[1][60];

    // same intensity values but as dBm values
    private double[][]
            horizontalIntensityValuesdBm = new double[1][60],
            verticalIntensityValuesdBm = new double[1][60];

    //  represents to array of movable quad values
    private double movableQuadData[] = new double[50];


    // represents the array of difference movable quad values
    private double differenceMovableQuadStandValues[] = new double[50];


    // difference values for position, voltage and dBm values
    double differenceBPMPositionValuesRecAMinusB[] = new double[120];
    double differenceBPMIntensitiesValuesVoltsRecAMinusB[] = new double[120];
    double differenceBPMIntensitiesValuesdBmRecAMinusB[] = new double[120];

    /**
     * This must be set before reloadGraph() runs with oneTimeLiveDataMinusRecalledRecord true,
     * because that branch reads it without a null check.
     */
    private PbarDebuncherBPMData recalledRecordData = null;

    // holds instance of self
    private static PbarDebuncherBPM pbarDebuncherBPM;

    // holds record number for record selected from table
    private static int recordSelectedFromMenu = -1;

    // table to hold data base record titles and their associated record number
    private static JTable dataBaseRecordsTitlesTable;

    // dialog to show Data base records in JTable
    private static JDialog dataBaseRecordsDialogFrame;

    // logger for this application
    private static
    Logger logger = Logger.getLogger( "gov.velvetro.controls.applications.pbarDebuncherBPM" );


    // ControlsWidget ViewStatus status bar
    // at bottom of SWING GUI
    private static ControlsWidget
            statusbar,
            progressbar;


    /**
     * used to re-load the graph
     */
    private void reloadGraph() {
        // Each reload writes the same timestamped line to the status bar, the message viewer and
        // the logger.
        displaySomeStatus( "Time: " + timeStamper() + " reloadGraph()" );
        publishMessage( "Time: " + timeStamper() + " reloadGraph()" );
        if( classBugs ) {
            System.out.println( "Time: " + timeStamper() + " reloadGraph()" );
        }
        // The current graph panel is taken off and the frame repacked before the data are rebuilt,
        // and plotBPMData() runs last, after every dataset has been refilled.
        getContentPane().remove( graphPanel );
        this.pack();

        // now for difference of 2 arrays,  or any double array with 120 elements,
        // find difference between each array values
        if( oneTimeLiveDataMinusRecalledRecord ) {
            // This branch needs recalledRecordData set. Its position and intensity arrays must
            // hold at least 120 values and its movable quad array at least 50, since the loops
            // below index that far. The arrays allocated here are replaced by what the getters
            // return.
            double[] recalledBPMPositions = new double[120];
            double[] recalledBPMIntensitiesVolts = new double[120];
            double[] recalledBPMIntensitiesdBm = new double[120];

            double[] differenceBPMPositionValues = new double[120];
            double[] differenceBPMIntensitiesVolts = new double[120];
            double[] differenceBPMIntensitiesdBm = new double[120];

            double[] recalledMovableQuadStandValues = new double[50];


            recalledBPMPositions = recalledRecordData.getBpmPositions();
            recalledBPMIntensitiesVolts = recalledRecordData.getBpmIntensitiesVolts();
            recalledBPMIntensitiesdBm = recalledRecordData.getBpmIntensitiesdBm();
            recalledMovableQuadStandValues = recalledRecordData.getbpmMovableQuads();

            //position
            for( int i = 0; i < 120; i++ ) {
                if( classBugs ) {
                    System.out.println( "Recalled position value " + i + " = " + recalledBPMPositions[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current position value " + i + " = " + allPositionValues[i] );
                }
                // Live minus recalled: a live 1.50 mm against a recalled 0.25 mm gives 1.25 mm.
                differenceBPMPositionValues[i] = allPositionValues[i] - recalledBPMPositions[i];
                if( classBugs ) {
                    System.out.println(
                            "Current position value - Recalled position value " + i + " = " + differenceBPMPositionValues[i] );
                }

                //Volt
                if( classBugs ) {
                    System.out.println( "Recalled intensity value Volts " + i + " = " + recalledBPMIntensitiesVolts[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current intensity value Volts " + i + " = " + allIntensityValuesVolts[i] );
                }
                differenceBPMIntensitiesVolts[i] = allIntensityValuesVolts[i] - recalledBPMIntensitiesVolts[i];
                if( classBugs ) {
                    System.out.println( "Current intensity value Volts - Recalled intensity value Volts " + i + " = " +
                                        differenceBPMIntensitiesVolts[i] );
                }

                // dBm
                if( classBugs ) {
                    System.out.println( "Recalled intensity value dBm " + i + " = " + recalledBPMIntensitiesdBm[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current intensity value dBm " + i + " = " + allIntensityValuesdBm[i] );
                }
                differenceBPMIntensitiesdBm[i] = allIntensityValuesdBm[i] - recalledBPMIntensitiesdBm[i];
                if( classBugs ) {
                    System.out.println( "Current intensity value dBm - Recalled intensity value dBm " + i + " = " +
                                        differenceBPMIntensitiesdBm[i] );
                }

            }//end i loop

            // movable quads
            for( int i = 0; i < 50; i++ ) {
                if( classBugs ) {
                    System.out.println( "Recalled movable quad value mm " + i + " = " + recalledMovableQuadStandValues[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current movable quad value mm " + i + " = " + movableQuadData[i] );
                }
                // This array is a field, so these 50 differences persist after the method returns
                // and are reused by the RecAMinusB branch on later reloads.
                differenceMovableQuadStandValues[i] = movableQuadData[i] - recalledMovableQuadStandValues[i];
                if( classBugs ) {
                    System.out.println( "Current movable quad value mm - Recalled movable quad value mm " + i + " = " +
                                        differenceMovableQuadStandValues[i] );
                }
            }//end i loop


            // The flags are checked in this order, so if more than one were set the widest shape
            // would win; setQuadDisplayMenu(1) clears all but noQuadDisplay. Each new allocation
            // zeroes every row. If no flag is set, the arrays keep their previous shape and
            // values.
            if( noQuadDisplay ) {
                horizontalPositionValues = new double[1][60];
                verticalPositionValues = new double[1][60];
            }

            if( quadDiffPositionDisplayOnly || quadAdjustedDiffPositionDisplayOnly ) {
                horizontalPositionValues = new double[2][60];
                verticalPositionValues = new double[2][60];
            }

            if( quadDiffAndAdjustedPositionDisplay ) {
                horizontalPositionValues = new double[3][60];
                verticalPositionValues = new double[3][60];
            }

            // split the 120 BPMs: in 0-19, 40-59 and 80-99 even indices are horizontal and odd ones vertical,
            // in 20-39, 60-79 and 100-119 odd indices are horizontal and even ones vertical
            int ii = 0, jj = 0, kk = 0;

            // This loop actually ends at the break below. Each block of 20 indices gives 10
            // horizontal and 10 vertical values. By index 119 both ii and jj are therefore 60, and
            // index 119 is the 60th horizontal value, so it triggers the break.
            while( jj < 121 ) {
                // Only row 0 is written here. Rows 1 and 2, present in the quad display modes, are
                // not touched by this loop. The intensity arrays always keep a single row.
                if( ( kk >= 0 && kk <= 19 ) || ( kk >= 40 && kk <= 59 ) || ( kk >= 80 && kk <= 99 ) ) {
                    if( kk == 0 || kk % 2 == 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValues[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesVolts[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector horizontal kk = " + kk );
                        }
                        ii++;
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValues[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesVolts[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector vertical kk = " + kk );
                        }
                        jj++;
                    }
                }//end if loop 1
                if( ( kk >= 20 && kk <= 39 ) || ( kk >= 60 && kk <= 79 ) || ( kk >= 100 && kk <= 119 ) ) {
                    if( kk % 2 != 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValues[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesVolts[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector horizontal kk = " + kk );
                        }
                        ii++;
                        // The 60th horizontal value comes from index 119, the last BPM. The
                        // vertical at 118 has already brought jj to 60, so without this break jj
                        // would never reach the loop bound.
                        if( ii == 60 ) {break;}
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValues[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesVolts[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector vertical kk = " + kk );
                        }
                        jj++;
                    }

                }//end if loop 2
                kk++;
            }//end while loop

            // now for the movable quads
            assignMovableQuadDiffValues( differenceMovableQuadStandValues );


        }//end if oneTimeLiveDataMinusRecalledRecord

        // Runs only when the one-time branch above did not. It plots the RecAMinusB fields as they
        // stand, without computing them. It passes on the movable quad differences left from the
        // last one-time pass, or zeros if none has run.
        if( !oneTimeLiveDataMinusRecalledRecord &&
            displayDifferenceValues ) {


            if( noQuadDisplay ) {
                horizontalPositionValues = new double[1][60];
                verticalPositionValues = new double[1][60];
            }

            if( quadDiffPositionDisplayOnly || quadAdjustedDiffPositionDisplayOnly ) {
                horizontalPositionValues = new double[2][60];
                verticalPositionValues = new double[2][60];
            }

            if( quadDiffAndAdjustedPositionDisplay ) {
                horizontalPositionValues = new double[3][60];
                verticalPositionValues = new double[3][60];
            }

            // split the 120 BPMs: in 0-19, 40-59 and 80-99 even indices are horizontal and odd ones vertical,
            // in 20-39, 60-79 and 100-119 odd indices are horizontal and even ones vertical
            int ii = 0, jj = 0, kk = 0;

            while( jj < 121 ) {
                if( ( kk >= 0 && kk <= 19 ) || ( kk >= 40 && kk <= 59 ) || ( kk >= 80 && kk <= 99 ) ) {
                    if( kk == 0 || kk % 2 == 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector horizontal kk = " + kk );
                        }
                        ii++;
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector vertical kk = " + kk );
                        }
                        jj++;
                    }
                }//end if loop 1
                if( ( kk >= 20 && kk <= 39 ) || ( kk >= 60 && kk <= 79 ) || ( kk >= 100 && kk <= 119 ) ) {
                    if( kk % 2 != 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector horizontal kk = " + kk );
                        }
                        ii++;
                        // Same exit as in the one-time branch: index 119 fills the 60th horizontal
                        // slot after index 118 has filled the 60th vertical one.
                        if( ii == 60 ) {break;}
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector vertical kk = " + kk );
                        }
                        jj++;
                    }

                }//end if loop 2
                kk++;
            }//end while loop

            // now for the movable quads
            assignMovableQuadDiffValues( differenceMovableQuadStandValues );
        }//end if !oneTimeLiveDataMinusRecalledRecord && displayDifferenceValues



        // The device name arrays supply the column keys for k from 0 to 59, so each needs at least
        // 60 entries. A dataset is rebuilt only when its flag is set; otherwise the static dataset
        // from an earlier call stays as it was.
        if( plotPosition ) {
            horizontalDataSetPosition = new DefaultCategoryDataset();
            for( int i = 0; i < horizontalPositionValues.length; i++ ) {
                for( int k = 0; k < horizontalPositionValues[i].length; k++ ) {
                    horizontalDataSetPosition.addValue(
                            horizontalPositionValues[i][k],
                            "BPM Position Values ( mm )",
                            horizontalDevicesToPlot[k] );
                }//end k loop
            }//end i loop

            verticalDataSetPosition = new DefaultCategoryDataset();
            for( int i = 0; i < verticalPositionValues.length; i++ ) {
                for( int k = 0; k < verticalPositionValues[i].length; k++ ) {
                    verticalDataSetPosition.addValue(
                            verticalPositionValues[i][k],
                            "BPM Position Values ( mm )",
                            verticalDevicesToPlot[k] );
                }//end k loop
            }//end i loop
        }//end if plotPosition

        // volts
        if( plotIntensityVolts ) {
            horizontalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < horizontalIntensityValuesVolts.length; i++ ) {
                for( int k = 0; k < horizontalIntensityValuesVolts[i].length; k++ ) {
                    horizontalDataSetIntensity.addValue(
                            horizontalIntensityValuesVolts[i][k],
                            "BPM Intensity Values (Volts)",
                            horizontalDevicesToPlot[k] );
                }//end k loop
            }//end i loop

            verticalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < verticalIntensityValuesVolts.length; i++ ) {
                for( int k = 0; k < verticalIntensityValuesVolts[i].length; k++ ) {
                    verticalDataSetIntensity.addValue(
                            verticalIntensityValuesVolts[i][k],
                            "BPM Intensity Values (Volts)",
                            verticalDevicesToPlot[k] );
                }//end k loop
            }//end i loop
        }//end if plotIntensityVolts

        // dBm values
        if( plotIntensitydBm ) {
            // This block runs after the volts block and reassigns the same two intensity datasets.
            // If both intensity flags are set, the dBm values are the ones plotted.
            horizontalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < horizontalIntensityValuesdBm.length; i++ ) {
                for( int k = 0; k < horizontalIntensityValuesdBm[i].length; k++ ) {
                    horizontalDataSetIntensity.addValue(
                            horizontalIntensityValuesdBm[i][k],
                            "BPM Intensity Values (dBm)",
                            horizontalDevicesToPlot[k] );
                }//end k loop
            }//end i loop

            verticalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < verticalIntensityValuesdBm.length; i++ ) {
                for( int k = 0; k < verticalIntensityValuesdBm[i].length; k++ ) {
                    verticalDataSetIntensity.addValue(
                            verticalIntensityValuesdBm[i][k],
                            "BPM Intensity Values (dBm)",
                            verticalDevicesToPlot[k] );
                }//end k loop
            }//end i loop
        }//end if plotIntensitydBm


        // When no plot flag is set, plotBPMData() gets the datasets left from the previous call
        // unchanged.
        plotBPMData();
    }// end reloadGraph()

    /**
    * <P>
    * shows the database record titles in a modal dialog;
    * a double-click on a row selects that record
    * <P>
    */
    private void displayDatabaseRecordsTitles() {
        displaySomeStatus( "Time: " + timeStamper() + " displayDatabaseRecordsTitles()" );
        publishMessage( "Time: " + timeStamper() + " displayDatabaseRecordsTitles()" );
        if( classBugs ) {
            System.out.println( "Time: " + timeStamper() + " displayDatabaseRecordsTitles()" );
        }

        // Reset here so that closing the dialog without a double-click leaves -1, meaning no
        // record was chosen.
        recordSelectedFromMenu = -1;

        JScrollPane scrollPane = new JScrollPane( dataBaseRecordsTitlesTable );

        // add mouse listener for double-click of row element
        MouseListener mouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent e ) {
                if( e.getClickCount() == 2 ) {
                    if( classBugs ) {
                        System.out.println( "Mouse detected row = " + dataBaseRecordsTitlesTable.getSelectedRow() );
                    }
                    int row = dataBaseRecordsTitlesTable.getSelectedRow();
                    // Column 0 must hold the record number as decimal text; anything else makes
                    // the Integer constructor throw NumberFormatException.
                    Object recordNumber = dataBaseRecordsTitlesTable.getValueAt( row, 0 );
                    if( classBugs ) {
                        System.out.println( "Record number = " + recordNumber.toString() );
                    }
                    Integer recNumber = new Integer( recordNumber.toString() );
                    recordSelectedFromMenu = recNumber;
                    // Disposing ends the modal wait in displayDatabaseRecordsTitles() with the
                    // chosen number already stored.
                    dataBaseRecordsDialogFrame.dispose();
                }
            }//end MouseClicked
        };//end mouseListener

        dataBaseRecordsTitlesTable.addMouseListener( mouseListener );

        // The dialog is modal, so setVisible(true) below blocks until the dialog is disposed, by a
        // double-click or by closing it. The caller can read recordSelectedFromMenu straight after
        // this method returns.
        dataBaseRecordsDialogFrame = new JDialog( pbarDebuncherBPM,
                                                  "Debuncher BPM Database Records",
                                                  true
        );
        dataBaseRecordsDialogFrame.getContentPane().add( scrollPane );
        dataBaseRecordsDialogFrame.setSize( 500, 500 );

        dataBaseRecordsDialogFrame.setResizable( false );
        dataBaseRecordsDialogFrame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        // Passing null centres the dialog on the screen.
        dataBaseRecordsDialogFrame.setLocationRelativeTo( null );
        dataBaseRecordsDialogFrame.setVisible( true );
    }//end displayDatabaseRecordsTitles


    /**
    * <P>
    * sets and returns current date
    * <P>
    */
    public static String timeStamper() {
        Date date = new Date();
        // This uses the default locale's date and time style, so the timestamp text in status and
        // log lines depends on the locale.
        return DateFormat.getDateTimeInstance().format( date );
    } //end timeStamper()

    /**
    * <P>
    * Uses the ControlsWidget ViewStatus status bar
    * at bottom of SWING GUI
    */
    public static void displaySomeStatus( String message ) {
        // statusbar is static and must be assigned before the first call, or this throws
        // NullPointerException; reloadGraph() and displayDatabaseRecordsTitles() both call this
        // first.
        statusbar.setText( message );
    }

    public static void setProgressBar( String value ) {
        // Like the status bar, progressbar must be assigned before the first call, and the value
        // is shown as the text given.
        progressbar.setText( value );
        if( classBugs ) {
            System.out.println( "public static void setProgressBar( String value ) called with: " + value );
        }//end if classBugs
    }

    /**
    * <P>
    * Logs message to message widget and logger
    * <P>
    */
    public static void publishMessage( String message ) {
        // Log to message widget
        MessageViewer.publish( message );
        // Log it
        logger.log( Level.INFO, message );
    } //end of publishMessage()

    /**
    * <P>
    * Displays error message to a popup message dialog box
    * and to logger
    * <P>
    */
    public static void postErrorMessage( String message ) {
        //Display message to GUI
        JOptionPane.showMessageDialog( null,
                                       message,
                                       " ERROR! ",
                                       JOptionPane.ERROR_MESSAGE
        );
        //Log it
        logger.log( Level.SEVERE, message );
    } //end postErrorMessage()

    /**
    * <P>
    * Displays information message to a popup message dialog box
    * and to logger
    * <P>
    */
    public static void postInformationMessage( String message ) {
        //Display message to GUI
        JOptionPane.showMessageDialog( null,
                                       message,
                                       " MESSAGE! ",
                                       JOptionPane.INFORMATION_MESSAGE
        );
        //Log it
        logger.log( Level.INFO, message );
    } //end postInformationMessage()


    /**
    * <P>
    * Displays warning message to a popup message dialog box
    * and to logger
    * <P>
    */
    public static void postWarningMessage( String message ) {
        //Display message to GUI
        JOptionPane.showMessageDialog( null,
                                       message,
                                       " WARNING! ",
                                       JOptionPane.WARNING_MESSAGE
        );
        //Log it
        logger.log( Level.WARNING, message );
    } //end postWarningMessage()


    /**
     * Type 1 returns to no quad display, clears the other three flags and disables the menu at
     * index 3. Type 2 only enables that menu and leaves the flags for its items to set. Any other
     * value does nothing. The static instance and its menu bar must already exist.
     */
    private static void setQuadDisplayMenu( final int displayType ) {
        if( displayType == 1 ) {
            noQuadDisplay = true;
            quadDiffPositionDisplayOnly = false;
            quadAdjustedDiffPositionDisplayOnly = false;
            quadDiffAndAdjustedPositionDisplay = false;
            final JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
            // The menu is found by position, so reordering the menu bar changes which menu this
            // enables or disables.
            JMenu menu = menuBar.getMenu( 3 );
            menu.setEnabled( false );
        }
        if( displayType == 2 ) {
            final JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
            JMenu menu = menuBar.getMenu( 3 );
            menu.setEnabled( true );
        }//end if display difference values only is selected
    }

}
