package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.tools.email.MailMessage;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Frame that runs the BPM data acquisition and plots, saves and emails A-B differences. Most state
 * is static, and the static menu helpers go through the static pbarDebuncher53MhzBPM reference, so
 * they assume a single frame.
 */
public final class PbarDebuncher53MhzBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback,
                                                                           SettingCompleteCallback,
                                                                           SettingCallback
{
  private DaqJob                    bpmDatajob                                                  = null;
  private static Logger             logger                                                      = Logger.getLogger("gov.velvetro.controls.applications.pbarDebuncher53MhzBPM");
  /**
   * Set true only after bpmDatajob.start() returns without throwing, and false once the job is
   * stopped or fails to start.
   */
  private static boolean            running                                                     = false;
  private static boolean            firstPlot                                                   = false;
  private static boolean            displayDifferenceValues                                     = false;


  private static boolean            noQuadDisplay                                               = true;
  private static boolean            quadDiffPositionDisplayOnly                                 = false;
  private static boolean            quadAdjustedDiffPositionDisplayOnly                         = false;
  private static boolean            quadDiffAndAdjustedPositionDisplay                          = false;

  /**
   * When true, every status and publish message is also echoed to System.out.
   */
  private static boolean            classBugs                                                   = false;

  private String                    horizontalDevicesToPlot[];                                                
  private String                    verticalDevicesToPlot[];                                                  
  private double                    positionScaling                                             = 1.0;
  /**
   * Each plane holds 60 BPMs, which is half of the 120 device slots in the A-B difference arrays.
   * Row 0 holds the BPM differences; reloadData may reallocate these with 2 or 3 rows for the quad
   * display modes.
   */
  private double                    horizontalPositionValues[][]                                = new double[1][60];
  private double                    verticalPositionValues[][]                                  = new double[1][60];
  private double                    horizontalIntensityValues[][]                               = new double[1][60];
  private double                    verticalIntensityValues[][]                                 = new double[1][60];
  private double                    movableQuadData[]                                           = new double[50];          // Movable quad positions
  private double                    differenceMovableQuadStandValues[]                          = new double[50];          // Movable quad stand difference values
  /**
   * Sized for exactly the 10 saved devices that writeBPMFileData and emailBPMData loop over.
   */
  private double                    savedAcnetDevicesData[]                                   = new double[10];          // Saved Acnet device values

  /**
   * Indexed by database device number 0..119. reloadData splits these into 60 horizontal and 60
   * vertical values.
   */
  double                            differenceBPMPositionValuesRecAMinusB[]                     = new double[120];
  double                            differenceBPMIntensitiesValuesVoltsRecAMinusB[]             = new double[120];

  private static PbarDebuncher53MhzBPM pbarDebuncher53MhzBPM;
  /**
   * -1 means no record was picked in the records dialog.
   */
  private static int                   recordSelectedFromMenu                                   = -1;

  private static JTable                dataBaseRecordsTitlesTable;
  private static JDialog               dataBaseRecordsDialogFrame;
  private static ControlsWidget        statusbar;
  private static ControlsWidget        progressbar;


  /**
   * Sorts the A-B difference values into the horizontal and vertical plot arrays and redraws the plot.
   */

  private void reloadData() {
    displaySomeStatus("Time: " + timeStamper() + " reloadData()");
    publishMessage("Time: " + timeStamper() + " reloadData()");
    if( classBugs == true ) {
    	System.out.println("Time: " + timeStamper() + " reloadData()");
    }

    // Position arrays are recreated on every reload, so any values from the previous reload are
    // dropped. The row count follows the quad display mode: 1 for none, 2 for one quad curve, 3
    // for both. Intensity arrays always keep a single row.
    if( displayDifferenceValues == true ) {
      // If no mode flag is set, the position arrays keep whatever shape they had before.
      if( noQuadDisplay == true ) {
    	horizontalPositionValues = new double[1][60];
        verticalPositionValues = new double[1][60];
      }
      if( (quadDiffPositionDisplayOnly == true) || (quadAdjustedDiffPositionDisplayOnly == true) ) {
        horizontalPositionValues = new double[2][60];
        verticalPositionValues = new double[2][60];
      }
      if( quadDiffAndAdjustedPositionDisplay == true ) {
        horizontalPositionValues = new double[3][60];
        verticalPositionValues = new double[3][60];
      }
	
    //
    int ii = 0;		// horizontal plot index
    int jj = 0;		// vertical plot index
    int kk = 0;		// database device number
      // In practice the loop ends at the ii == 60 break. jj only reaches 60, so this test never
      // stops it. Without the break, kk would reach 120 and index past the 120-entry difference
      // arrays.
      while( jj < 121 ) {
	    	// Devices come in blocks of 20. In blocks 0-19, 40-59 and 80-99, even kk is horizontal
	    	// and odd kk is vertical. In the other blocks this is reversed. Each block therefore
	    	// adds 10 values to each plane. For example, kk=0 goes to horizontal[0], kk=1 to
	    	// vertical[0], kk=20 to vertical[10] and kk=21 to horizontal[10].
	    	if( ((kk >= 0) && (kk<= 19)) || ((kk >= 40) && (kk <= 59)) 
	      				|| ((kk >= 80) && (kk <= 99)) ) {
	        // kk == 0 is already covered by kk % 2 == 0.
	        if( (kk == 0 || (kk % 2) == 0) ) {
              horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
              horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
            	  System.out.println("Odd sector horizontal kk = " + kk);
              }
              ii += 1;
	        } else {
              verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
              verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
            	  System.out.println("Odd sector vertical kk = " + kk);
              }
              jj += 1;
            } // else
	      } // if odd sectors
	      
	      // Both block tests are checked for the same kk. The ranges do not overlap, so each kk
	      // lands in exactly one of them.
	      if( ((kk >= 20) && (kk <= 39)) || ((kk >= 60) && (kk <= 79)) 
						|| ((kk >= 100) && (kk <= 119)) ) {
	   
	         if( (kk % 2) != 0 ) {                   
              horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
              horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
              	System.out.println("Even sector horizontal kk = " + kk);
              }
              ii += 1;
              // The 60th horizontal value comes from kk=119, the last device, by which point jj is
              // already 60.
              if( ii == 60 ) {
                break; 
              }
            } else {
              verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
              verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
               	System.out.println("Even sector vertical kk = " + kk);
              }
              jj += 1;
            } // else
          } // if even sectors
	      kk += 1;  
      } 
      // Only row 0 of the position arrays is filled above; the quad difference values are handed
      // over separately after the split.
      assignMovableQuadDiffValues(differenceMovableQuadStandValues);
    } // if
    //
    if( firstPlot != true ) {
      plotBPMData();
    } else {
      updatePlot();
    } 
  } //  reloadData() 


  private void startBPMJob() {
    //
    displaySomeStatus("Time: " + timeStamper() + " startBPMJob()");
    publishMessage("Time: " + timeStamper() + " startBPMJob()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " startBPMJob()");
    }
    //
    initBPMDataJob();
    //
    try {
      // initBPMDataJob must have created bpmDatajob; a null job ends up in the catch below with
      // running false.
      bpmDatajob.start();
      //
      running = true;
      //
      displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
      publishMessage("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
      }
      //
    } catch (Exception e) {
      System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());
      // On failure the job object is kept and not cleared.
      running = false;
    }
    //
  } // startBPMJob() 

  //


  private void stopBPMJob() {
    //
    displaySomeStatus("Time: " + timeStamper() + " stopBPMJob()");
    publishMessage("Time: " + timeStamper() + " stopBPMJob()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " stopBPMJob()");
    }
    //
    try {
      // If the job is null or stop throws, the catch only prints, and running keeps its previous
      // value.
      bpmDatajob.stop();
      bpmDatajob.clearReferences();
      bpmDatajob=null;
      // Cleared after the references are released, so a later startBPMJob builds a fresh job.
      running = false;
      //
      displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
      publishMessage("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
      }
    } catch (Exception e) {
      System.out.println("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
    }
    //
  } // end stopBPMJob() 

  //

  /**
   * Add new graph scaling values function
   **/

  private boolean manualGraphScaling() {
    //
    displaySomeStatus("Time: " + timeStamper() + " manualGraphScaling() " + "Current Manual Position Scaling is: +/- " + positionScaling + " mm");
    publishMessage("Time: " + timeStamper() + " manualGraphScaling() " + "Current Manual Position Scaling is: +/- " + positionScaling + " mm");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " manualGraphScaling() " + "Current Manual Position Scaling is: +/- " + positionScaling + " mm");
    }

    //
    Double currentPositionScalingValue = new Double(positionScaling);
    // Pre-fills the dialog with the current scaling so pressing OK keeps it.
    StringBuffer currentPositionScalingValueString = new StringBuffer(currentPositionScalingValue.toString());
    String input = (String) JOptionPane.showInputDialog(null, "Enter Position Scaling Value.  " + "Current Manual Position Scaling is: +/- " + positionScaling, " Manual Position Scaling ", JOptionPane.QUESTION_MESSAGE, null, null, currentPositionScalingValueString);

    //
    try {
      // Cancelling the dialog gives null, and Double.parseDouble(null) throws
      // NullPointerException. That lands in the generic catch below as "no change".
      positionScaling = Double.parseDouble(input);
      // Accepted range is 0.1 to 100.0 mm, both ends inclusive.
      if( (positionScaling < 0.1) || (positionScaling > 100.0) ) {
        JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + positionScaling + "   Bounds are: 0.1 mm <= scaling <= 100.0 mm \n", " ERROR ", JOptionPane.ERROR_MESSAGE);
        displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
        publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
        if( classBugs == true ) {
          System.out.println("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
        }
        return true;
      }
    } catch (NumberFormatException nfe) {
      // Non-numeric text such as "abc" reaches here. The method returns true for every rejected or
      // cancelled entry.
      JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again ", " ERROR ", JOptionPane.ERROR_MESSAGE);
      displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
      publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
      }
      return true;
    } catch (Exception e) {
      // Reached on cancel, where the input is null.
      displaySomeStatus("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
      publishMessage("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
      }
      return true;
    }
    //
    displaySomeStatus("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    publishMessage("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    }
    // false means a new in-range scaling value was entered.
    return false;
    //
  } // End of manualGraphScaling() 

  //

  private void displayDatabaseRecordsTitles() {
    //
    displaySomeStatus("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
    publishMessage("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
    }
    //
    recordSelectedFromMenu = -1;
    // recordSelectedFromMenu was just reset to -1, so closing the dialog without a double click
    // leaves -1 for the caller.
    JScrollPane scrollPane = new JScrollPane(dataBaseRecordsTitlesTable);
    //
    // A double click on a row selects that record and closes the dialog
    MouseListener mouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A single click only selects the row; the record is taken only on a double click.
        if( e.getClickCount() == 2 ) {
          if( classBugs == true ) {
            System.out.println("Mouse detected row = " + dataBaseRecordsTitlesTable.getSelectedRow());
          }
          int row = dataBaseRecordsTitlesTable.getSelectedRow();
          // Column 0 of the titles table must hold the record number.
          Object recordNumber = dataBaseRecordsTitlesTable.getValueAt(row, 0);
          if( classBugs == true ) {
            System.out.println("Record number = " + recordNumber.toString());
          }
          // Throws NumberFormatException if column 0 is not an integer string.
          Integer recNumber = new Integer(recordNumber.toString());
          recordSelectedFromMenu = recNumber.intValue();
          dataBaseRecordsDialogFrame.dispose();
        }
      }
    };
    //
    dataBaseRecordsTitlesTable.addMouseListener(mouseListener);
    //
    dataBaseRecordsDialogFrame = new JDialog(pbarDebuncher53MhzBPM, "Debuncher BPM Database Records", true);
    dataBaseRecordsDialogFrame.getContentPane().add(scrollPane);
    dataBaseRecordsDialogFrame.setSize(500, 500);
    dataBaseRecordsDialogFrame.setResizable(false);
    dataBaseRecordsDialogFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // The dialog is modal, so this call blocks until a double click or the close button disposes
    // it. Only then can the caller read recordSelectedFromMenu.
    dataBaseRecordsDialogFrame.setVisible(true);
    //
  } // displayDatabaseRecordsTitles() 

  //

  public static String timeStamper() {
    Date date = new Date();
    // Uses the default locale's date-time style.
    return DateFormat.getDateTimeInstance().format(date);
  } // 

  //

  /**
   * Displays a status message in the status bar.
   */
  public static void displaySomeStatus(String message) {
    // statusbar must be assigned before any status call, or this throws NullPointerException.
    statusbar.setText(message);
  } // End of displaySomeStatus 

  //
  public static void setProgressBar(String value) {
    progressbar.setText(value);
    //
    if( classBugs == true ) {
      System.out.println("public static void setProgressBar( " + " String value " + " ) called with: " + value);
    }
    //
  }

  //

  /**
   * Publishes a message to the message viewer and logs it.
   */
  public static void publishMessage(String message) {
    // Every message goes both to the viewer and to the log at INFO.
    MessageViewer.publish(message);
    //
    logger.log(Level.INFO, message);
  } // public static void publishMessage 

  //

  /**
   * Shows an error dialog and logs the message as severe.
   */
  public static void postErrorMessage(String message) {
    JOptionPane.showMessageDialog(null, message, " ERROR! ", JOptionPane.ERROR_MESSAGE);
    logger.log(Level.SEVERE, message);
  } // end of postErrorMessage 

  //

  /**
   * Shows an information dialog and logs the message.
   */
  public static void postInformationMessage(String message) {
    JOptionPane.showMessageDialog(null, message, " MESSAGE! ", JOptionPane.INFORMATION_MESSAGE);
    logger.log(Level.INFO, message);
  } // end of postInformationMessage 

  //

  /**
   * Shows a warning dialog and logs the message as a warning.
   */
  public static void postWarningMessage(String message) {
    JOptionPane.showMessageDialog(null, message, " WARNING! ", JOptionPane.WARNING_MESSAGE);
    logger.log(Level.WARNING, message);
  } // end of postWarningMessage 


  /**
   * Turns the quad display menu off (1) or on (2)
   */
  //
  private static void setQuadDisplayMenu(int displayType) {
    //
    switch (displayType) {
    //
      case 1:
        // The quad display menu is menu index 2 of the menu bar. Case 1 resets the flags to no
        // quad display and disables the menu. Case 2 only enables the menu and keeps the current
        // flags. Any other value does nothing.
        noQuadDisplay = true;
        quadDiffPositionDisplayOnly = false;
        quadAdjustedDiffPositionDisplayOnly = false;
        quadDiffAndAdjustedPositionDisplay = false;
        //
        JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
        //
        JMenu menu = menuBar.getMenu(2);
        //
        menu.setEnabled(false);
        //
        break;
      //
      case 2:
        //
        menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
        //
        menu = menuBar.getMenu(2);
        //
        menu.setEnabled(true);
        //
        break;
      //
    } // end of switch
    //
  } // end of setQuadDisplayMenu() 

  //
  private static void checkQuadDisplayMenu() {
    //
    JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
    //
    JMenu menu = menuBar.getMenu(2);
    //
    JRadioButtonMenuItem menuItem0 = (JRadioButtonMenuItem) menu.getItem(0);
    //
    JRadioButtonMenuItem menuItem1 = (JRadioButtonMenuItem) menu.getItem(1);
    //
    JRadioButtonMenuItem menuItem2 = (JRadioButtonMenuItem) menu.getItem(2);
    //
    JRadioButtonMenuItem menuItem3 = (JRadioButtonMenuItem) menu.getItem(3);

    //
    if( menuItem0.isSelected() ) {
      // Items 0-3 of menu 2 must be JRadioButtonMenuItem, or the casts above throw
      // ClassCastException. If several items are selected, the last one checked wins. If none is
      // selected, the flags are left as they were.
      noQuadDisplay = true;
      quadDiffPositionDisplayOnly = false;
      quadAdjustedDiffPositionDisplayOnly = false;
      quadDiffAndAdjustedPositionDisplay = false;
    }
    //
    if( menuItem1.isSelected() ) {
      noQuadDisplay = false;
      quadDiffPositionDisplayOnly = true;
      quadAdjustedDiffPositionDisplayOnly = false;
      quadDiffAndAdjustedPositionDisplay = false;
    }
    //
    if( menuItem2.isSelected() ) {
      noQuadDisplay = false;
      quadDiffPositionDisplayOnly = false;
      quadAdjustedDiffPositionDisplayOnly = true;
      quadDiffAndAdjustedPositionDisplay = false;
    }
    //
    if( menuItem3.isSelected() ) {
      noQuadDisplay = false;
      quadDiffPositionDisplayOnly = false;
      quadAdjustedDiffPositionDisplayOnly = false;
      quadDiffAndAdjustedPositionDisplay = true;
    }
    //
  } //  checkQuadDisplayMenu() 

  //
  private void writeBPMFileData() {
    //
    displaySomeStatus("Time: " + timeStamper() + " writeBPMFileData()");
    publishMessage("Time: " + timeStamper() + " writeBPMFileData()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " writeBPMFileData()");
    }
    //
    StringBuffer textFile = new StringBuffer();
    //
    StringBuffer fileName = new StringBuffer();
    // Read in the save file name from a Dialog Window
    File fileDirectory = new File("y:\\Debuncher BPM Data\\");
    //
    JFileChooser chooser = new JFileChooser();
    //
    chooser.setCurrentDirectory(fileDirectory);
    //
    int returnVal = chooser.showSaveDialog(null);
    //
    if( returnVal == JFileChooser.APPROVE_OPTION ) {
      // A file chosen from the save dialog is overwritten without asking.
      fileName.append(chooser.getSelectedFile());
    }
    //
    if( returnVal == JFileChooser.CANCEL_OPTION ) {
      // Only an explicit cancel returns here.
      return;
    }
    //
    try {
      //
      File outputFile = new File(fileName.toString());
      //
      FileWriter output = new FileWriter(outputFile);

      //
      textFile.append("Horizontal BPM Position Values:" + "\n\n");
    // Only row 0 is written, which is the BPM differences, not the quad rows. The device name
    // arrays must be no longer than 60 entries.
    for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
      textFile.append(horizontalDevicesToPlot[i]);
      textFile.append("\t");
      textFile.append(Double.toString(horizontalPositionValues[0][i]));
      textFile.append("\n");
    }
    //
    textFile.append("\nVertical BPM Position Values:" + "\n\n");
    //
    for (int i = 0; i < verticalDevicesToPlot.length; i++) {
      textFile.append(verticalDevicesToPlot[i]);
      textFile.append("\t");
      textFile.append(Double.toString(verticalPositionValues[0][i]));
      textFile.append("\n");
    }

    //
    textFile.append("\nHorizontal BPM Intensity Values in Volts:" + "\n\n");
      //
      for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
        textFile.append(horizontalDevicesToPlot[i]);
        textFile.append("\t");
        textFile.append(Double.toString(horizontalIntensityValues[0][i]));
        textFile.append("\n");
      }
      //
      textFile.append("\nVertical BPM Intensity Values in Volts:" + "\n\n");
      for (int i = 0; i < verticalDevicesToPlot.length; i++) {
        textFile.append(verticalDevicesToPlot[i]);
        textFile.append("\t");
        textFile.append(Double.toString(verticalIntensityValues[0][i]));
        textFile.append("\n");
      }
      //
      textFile.append("\nMovable Quads Position Values in mm:" + "\n\n");
      // The movable quad name list must not be longer than 50, the size of movableQuadData.
      for (int i = 0; i < PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
        textFile.append(PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
        textFile.append("\t");
        textFile.append(movableQuadData[i]);
        textFile.append("\n");
      }
      //
      textFile.append("\nSaved Acnet Devices" + "\n\n");
      // The fixed 10 matches the size of savedAcnetDevicesData.
      for (int i = 0; i < 10; i++) {
        textFile.append(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMSavedAcnetDeviceName(i));
        textFile.append("\t");
        textFile.append(savedAcnetDevicesData[i]);
        textFile.append("\n");
      }
      //
      output.write(textFile.toString());
      //
      output.close();
    } catch (IOException ex) {
      // A write failure is reported to the user, and nothing partial is retried.
      ex.printStackTrace();
      postErrorMessage("An error occured writing BPM data!");
    }
    //
  } // end of writeBPMFileData 

  //
  private void emailBPMData() {
    //
    DecimalFormat nfPosition = new DecimalFormat("00.00");
    // "00.00" pads to two integer digits and two decimals, so 1.234 prints as "01.23". "0.##E0"
    // gives a mantissa with up to two decimals, so 0.001234 prints as "1.23E-3".
    DecimalFormat nfExponential = new DecimalFormat("0.##E0");
    //
    String emailAddress = JOptionPane.showInputDialog(null, "Enter Email Address: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
    // Both dialogs are shown before any check. Only the address is tested for cancel, so the
    // subject may be null.
    String emailSubjectLine = JOptionPane.showInputDialog(null, "Enter Email Subject Line: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
    //
    if( emailAddress == null ) {
      displaySomeStatus("Time: " + timeStamper() + " No email address entered!");
      publishMessage("Time: " + timeStamper() + " No email address entered!");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + "No email address entered!");
      }
      return;
    }

    try {
      //
      StringBuffer data = new StringBuffer();
      MailMessage mm = new MailMessage("Pbar_Debuncher_BPM_Program", emailAddress, emailSubjectLine);
      mm.setHost("smtp.lab.example");
      //
      data.append("Horizontal BPM Position Values in mm:" + "\n\n");
      // Unlike the file output, the mailed values are formatted, with positions at two decimals
      // and intensities in exponent form.
      for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
        data.append(horizontalDevicesToPlot[i]);
        data.append("\t");
        data.append(nfPosition.format(horizontalPositionValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nVertical BPM Position Values in mm:" + "\n\n");
      for (int i = 0; i < verticalDevicesToPlot.length; i++) {
        data.append(verticalDevicesToPlot[i]);
        data.append("\t");
        data.append(nfPosition.format(verticalPositionValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nHorizontal BPM Intensity Values in Volts:" + "\n\n");
      for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
        data.append(horizontalDevicesToPlot[i]);
        data.append("\t");
        data.append(nfExponential.format(horizontalIntensityValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nVertical BPM Intensity Values in Volts:" + "\n\n");
      for (int i = 0; i < verticalDevicesToPlot.length; i++) {
        data.append(verticalDevicesToPlot[i]);
        data.append("\t");
        data.append(nfExponential.format(verticalIntensityValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nMovable Quad Position Values in mm:" + "\n\n");
      for (int i = 0; i < PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
        data.append(PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
        data.append("\t");
        data.append(nfPosition.format(movableQuadData[i]));
        data.append("\n");
      }
      //
      data.append("\nSaved Acnet Devices" + "\n\n");
      for (int i = 0; i < 10; i++) {
        data.append(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMSavedAcnetDeviceName(i));
        data.append("\t");
        data.append(nfPosition.format(savedAcnetDevicesData[i]));
        data.append("\n");
      }
      //
      mm.add(data.toString());
      mm.send();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    displaySomeStatus("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
    publishMessage("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + "Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
    }
  } // end of emailBPMData 


} //  end of PbarDebuncher53MhzBPM.java
