package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.capture.MailMessage;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

/**
 * The frame is also its own reading callback, action listener, property listener and data-event
 * observer, so these events all arrive on this one object.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame implements 
                ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver {

    // Beamline names and BPM names
    private String[] horizontalBPMNames = null;
    private String[] verticalBPMNames = null;

    // BPM values
    private double allAverageIntensityValues[] = null;
    /**
     * Each of these arrays holds both planes. A BPM's slot in them comes from horizontalIndexes or
     * verticalIndexes, not from its position in the name array.
     */
    private double allAveragePositionValues[] = null;
    private double allRmsValues[] = null;
    /**
     * Indexed directly by saved-device number, so it needs at least SAVED_ACNET_DEVICES entries,
     * in the same order as getBeamlineSavedAcnetDeviceName.
     */
    private double allAverageAcnetDeviceValues[] = null;

    /**
     * horizontalIndexes[i] is the slot in the value arrays for horizontalBPMNames[i]. Both need at
     * least HORZ_BPM_DETECTORS entries, and every entry must lie inside the value arrays.
     * verticalIndexes follows the same rule with VERT_BPM_DETECTORS.
     */
    private int horizontalIndexes[] = null;
    private int verticalIndexes[] = null;

    /**
     * Read only for the beam-pass count when exporting, so it must be set before emailing or
     * writing a file.
     */
    private PbarBeamlinesBPMData currentBPMData = null;
    
    // Manual scaling value
    private double scalingValue = 1.0;

    // Intensity threshold value
    private double intensityThresholdValue = 1000.0;;
    
    // Status bar
    private static ControlsWidget statusbar;

    // Beamline
    public static int BEAMLINE = 3;
    
    // Num. of horizontal BPM detectors
    public static int HORZ_BPM_DETECTORS = 0; 
    
    // Num. of verticla BPM detectors
    public static int VERT_BPM_DETECTORS = 0; 
    
    // Num. of saved ACNET Devices
    public static int SAVED_ACNET_DEVICES = 0;
    
    // Static Classes
    private static boolean classBugs = false;
    /**
     * setMenusForDAQ works on this shared instance rather than on the object it is called on, so
     * this must be assigned before that method runs.
     */
    private static PbarBeamlinesBPMProgram pbarBeamlinesBPMProgram = null;
    /**
     * Every export header looks up the beamline name through this with BEAMLINE, so it must be set
     * before any export.
     */
    private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;
   
    
    public static String timeStamper () {
        // Uses the default locale's date-time style. Each message builds its own stamp, so a
        // status line and its matching message line can show different seconds.
        Date date = new Date();
        return DateFormat.getDateTimeInstance().format(date);
    }
    //This method puts a message in the status bar.
    public static void displaySomeStatus (String message) {
            // statusbar is used without a check, so it must be assigned before the first status
            // message.
            statusbar.setText(message);
    }

    //This method publishes a message in a message area.
    public static void publishMessage (String message) {
            MessageViewer.publish(message);
    }
    
    // dialog box for popping up an error message to the end user
    public static void postErrorMessage (String message) {
            // A null parent centres the modal dialog on the screen, and the call blocks until the
            // user dismisses it.
            JOptionPane.showMessageDialog(null, message," ERROR! ",
            			JOptionPane.ERROR_MESSAGE);
    }
    
    // dialog box for popping up a warning to the user
    public static void postWarningMessage (String message) {
            JOptionPane.showMessageDialog(null, message," WARNING! ",
                    	JOptionPane.WARNING_MESSAGE);
    }
    
    // dialog box for popping up an information message to the end user.
    public static void postInformationMessage (String message) {
            JOptionPane.showMessageDialog(null, message," MESSAGE! ",
            			JOptionPane.INFORMATION_MESSAGE);
    }

    
    // *************************** Email BPM data ********************************************
    private void emailBPMData () {
        
            // Builds the same section layout as writeBPMFileData. Each section has a header, then
            // one name-tab-value line per BPM, then a blank line.
            DecimalFormat posScaleFactor = new DecimalFormat("00.00");
            DecimalFormat intScaleFactor = new DecimalFormat("0.##E0");
            
            // Ask for the email address and subject line for this data.
            String emailAddress = JOptionPane.showInputDialog(null, "Enter Email Address: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
            String emailSubjectLine = JOptionPane.showInputDialog(null, "Enter Email Subject Line: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
            // Only a cancelled address prompt stops here. The subject prompt has already been
            // shown, and a cancelled subject passes null on to MailMessage.
            if (emailAddress == null) {
                    displaySomeStatus("Time: "+timeStamper()+" No email address entered!");
                    publishMessage("Time: "+timeStamper()+" No email address entered!");
			if (classBugs) System.out.println("Time: "+timeStamper()+"No email address entered!");
                    return;
            }
            
            try {
                // Create the message.
                StringBuffer data = new StringBuffer();
                MailMessage mm = new MailMessage("Pbar_Beamlines_BPM_Program",emailAddress, emailSubjectLine);
                // Mail goes through this one fixed SMTP host.
                mm.setHost("smtp.mail.example");
                
                // Get all of the horizontal Average BPM data
                data.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                // While the detector counts are still 0, each section holds only its header.
                for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(horizontalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAveragePositionValues[horizontalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                // Now get all of the vertical Average BPM data
                data.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(verticalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAveragePositionValues[verticalIndexes[i]]);
                    data.append("\n");
                }
                
                data.append("\n");
                // Get all of the horizontal RMS BPM data
                data.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(horizontalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allRmsValues[horizontalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                // Now get all of the vertical RMS BPM data
                data.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(verticalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allRmsValues[verticalIndexes[i]]);
                    data.append("\n");
                }
                
                data.append("\n");
                // Get all of the horizontal Average Intensity data
                data.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(horizontalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAverageIntensityValues[horizontalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                // Now get all of the vertical Average Intensity data
                data.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(verticalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAverageIntensityValues[verticalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                
                // Now get all of the Averaged Acnet Values that are saved
                data.append("Averaged "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Acnet Values that are saved:\n\n");
                for (int i = 0; i < SAVED_ACNET_DEVICES; i++) {
                    data.append(pbarBeamlinesBPMNames.getBeamlineSavedAcnetDeviceName(i));
                    data.append("\t");
                    data.append(allAverageAcnetDeviceValues[i]);
                    data.append("\n");
                }
                data.append("\n");
                
                // Display the Beam passes for this data
                data.append("Misc. saved data:\n\n");
                // If currentBPMData is not set by now, the exception lands in the catch below and
                // nothing is sent.
                data.append("Beam passes for this data: "+currentBPMData.getBeamPassesValue()+"\n");
                
                mm.add(data.toString());

                // And send it!
                mm.send();
            } catch (Exception ex) {
                    ex.printStackTrace();
            }
            displaySomeStatus("Time: "+timeStamper()+" Pbar "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" BPM Data has been emailed to: "+emailAddress);
            publishMessage("Time: "+timeStamper()+" Pbar "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" BPM Data has been emailed to: "+emailAddress);
		if (classBugs) System.out.println("Time: "+timeStamper()+"Pbar "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" BPM Data has been emailed to: "+emailAddress);
            return;
    }

    
    // ******************** Write tab delimited floating point file with BPM information **********************
    private void writeBPMFileData () {

            // Writes the same sections in the same order as the email body, to a file the user
            // picks.
            displaySomeStatus("Time: "+timeStamper()+" writeBPMFileData()");
            publishMessage("Time: "+timeStamper()+" writeBPMFileData()");
		if (classBugs) System.out.println("Time: "+timeStamper()+" writeBPMFileData()");
            
            Double[] horizontalValues = new Double[60];
            Double[] verticalValues = new Double[60];
            StringBuffer textFile = new StringBuffer();
            StringBuffer fileName = new StringBuffer();
            
            // Default directory for the saved files
            File fileDirectory = new File("y:\\Debuncher BPM Data\\");

            // Open a file chooser
            final JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(fileDirectory);
            int returnVal = chooser.showSaveDialog(null);
            // Only an approved choice fills fileName.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                fileName.append(chooser.getSelectedFile());
            }

            //Handle CANCEL properly
            if (returnVal == JFileChooser.CANCEL_OPTION) return;
            
            try {
                    // Create file 
                    File outputFile = new File(fileName.toString());
                    // The file is created or truncated here, before any text is built. Nothing is
                    // written to it until the single write below.
                    FileWriter output = new FileWriter(outputFile);
                    
                    // Get all of the horizontal Average BPM data
                    textFile.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                    for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(horizontalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAveragePositionValues[horizontalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    // Now get all of the vertical Average BPM data
                    textFile.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                    for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(verticalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAveragePositionValues[verticalIndexes[i]]);
                        textFile.append("\n");
                    }

                    textFile.append("\n");
                    // Now get all of the horizontal RMS BPM data
                    textFile.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                    for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(horizontalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allRmsValues[horizontalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    // Now get all of the vertical RMS BPM data
                    textFile.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                    for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(verticalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allRmsValues[verticalIndexes[i]]);
                        textFile.append("\n");
                    }

                    textFile.append("\n");
                    // Get all of the horizontal Average Intensity data
                    textFile.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                    for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(horizontalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAverageIntensityValues[horizontalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    // Now get all of the vertical Average Intensity data
                    textFile.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                    for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(verticalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAverageIntensityValues[verticalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    
                    // Now get all of the Averaged Acnet Values that are saved
                    textFile.append("Averaged "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Acnet Values that are saved:\n\n");
                    for (int i = 0; i < SAVED_ACNET_DEVICES; i++) {
                        textFile.append(pbarBeamlinesBPMNames.getBeamlineSavedAcnetDeviceName(i));
                        textFile.append("\t");
                        textFile.append(allAverageAcnetDeviceValues[i]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");

                    // Display the Beam passes for this data
                    textFile.append("Misc. saved data:\n\n");
                    // currentBPMData must be set. Only IOException is caught around this block.
                    textFile.append("Beam passes for this data: "+currentBPMData.getBeamPassesValue()+"\n");
                    
                    // Write the data out and close the file
                    output.write(textFile.toString());
                    output.close();
            } catch (IOException ex) {
                    ex.printStackTrace();
            }
    }

    
    // *************************** Set DAQ Menu button *****************************************************
    protected void setMenusForDAQ (int test) {
            // 1 disables and 2 enables the fourth menu (index 3). Any other value leaves it alone.
            // The menu bar needs at least four menus.
            if (test == 1) {
            	    // turn the fourth menu off
                JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
                JMenu menu = menuBar.getMenu(3);
                menu.setEnabled(false);
            }
            if (test == 2) {
            	    // turn the fourth menu on
                JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
                JMenu menu = menuBar.getMenu(3);
                menu.setEnabled(true);
            }
    }
    
    
    // ************************ manual graph scaling ************************************
    private void manualGraphScaling () {
            
            // Accepted scaling values: 0.1 <= scalingValue <= 100.0

            displaySomeStatus("Time: "+timeStamper()+" manualGraphScaling() Current Manual Scaling is: +/- "+ scalingValue+" mm");
            publishMessage("Time: "+timeStamper()+" manualGraphScaling() Current Manual Scaling is: +/- "+ scalingValue+" mm");
		if (classBugs) System.out.println("Time: "+timeStamper()+" manualGraphScaling() Current Manual Scaling is: +/- "+ scalingValue+" mm");
            
            // The current value is offered as the initial text, so pressing OK without editing
            // stores the same value again.
            Double currentScalingValue = new Double(scalingValue);
            StringBuffer currentScalingValueString = new StringBuffer(currentScalingValue.toString());
            
            // With no selection list the dialog shows a text field and returns its String, or null
            // on cancel.
            String input = (String) JOptionPane.showInputDialog(null,
                            "Enter Scaling Value.  Current Manual Scaling is: +/- "+ scalingValue,
                            " Manual Scaling ",
                            JOptionPane.QUESTION_MESSAGE,
                            null, //icon
                            null, //string array
                            currentScalingValueString); // initial input

            try {
                    // On cancel, input is null and parseDouble throws NullPointerException. That
                    // falls to the general catch, which reports that no change was made.
                    double newScalingValue = Double.parseDouble(input);
                    // Both bounds are inclusive: 0.1 and 100.0 are accepted, while 0.09 is
                    // rejected and the old value is kept.
                    if ((newScalingValue < 0.1) || (newScalingValue > 100.0)) {
                            JOptionPane.showMessageDialog(null," Out-Of-Bounds Value Entered ->  "+newScalingValue+"   Bounds are: 0.1 <= scaling <= 100.0 \n", " ERROR ", JOptionPane.ERROR_MESSAGE);
                            displaySomeStatus("Time: "+timeStamper()+" Out-Of-Bounds Scaling Value Entered");
                            publishMessage("Time: "+timeStamper()+" Out-Of-Bounds Scaling Value Entered");

			        if (classBugs) System.out.println("Time: "+timeStamper()+" Out-Of-Bounds Scaling Value Entered");
                            
                            return;
                    }
                    scalingValue = newScalingValue;
            } catch (NumberFormatException nfe) {
                    // Text that does not parse as a double, such as "abc", lands here and keeps
                    // the old value.
                    JOptionPane.showMessageDialog(null," Incorrect Value Entered! Try Again "," ERROR ", JOptionPane.ERROR_MESSAGE);
                    displaySomeStatus("Time: "+timeStamper()+" Incorrect Scaling Value Entered");
                    publishMessage("Time: "+timeStamper()+" Incorrect Scaling Value Entered");
			if (classBugs) System.out.println("Time: "+timeStamper()+" Incorrect Scaling Value Entered");
                    return;

            } catch (Exception e) {
                    displaySomeStatus("Time: "+timeStamper()+" No Scaling Change Has Been Made!");
                    publishMessage("Time: "+timeStamper()+" No Scaling Change Has Been Made!");
			if (classBugs) System.out.println("Time: "+timeStamper()+" No Scaling Change Has Been Made!");
                return;
            }
   
            displaySomeStatus("Time: "+timeStamper()+" New Manual Scaling Value = "+scalingValue);
            publishMessage("Time: "+timeStamper()+" New Manual Scaling Value = "+scalingValue);
            
		if (classBugs) System.out.println("Time: "+timeStamper()+" New Manual Scaling Value = "+scalingValue);
    }
    
    
    /**
     * Follows the same prompt, check and store flow as manualGraphScaling, with inclusive bounds
     * 0.0 to 50000.0 in the McGs units shown. For example, 50000.0 is kept and 50000.1 is
     * rejected.
     */
    private void setIntensityThresholdValue () {
            
            // Accepted threshold values: 0.0 <= intensityThresholdValue <= 50000.0

            displaySomeStatus("Time: "+timeStamper()+" setIntensityThresholdValue() Current Intensity Threshold is: "+intensityThresholdValue+" McGs");
            publishMessage("Time: "+timeStamper()+" setIntensityThresholdValue() Current Intensity Threshold is: "+intensityThresholdValue+" McGs");
		if (classBugs) System.out.println("Time: "+timeStamper()+" setIntensityThresholdValue() Current Intensity Threshold is: "+intensityThresholdValue+" McGs");
            
            Double currentIntensityThresholdValue = new Double(intensityThresholdValue);
            StringBuffer currentIntesityThresholdValueString = new StringBuffer(currentIntensityThresholdValue.toString());
           
            String input = (String) JOptionPane.showInputDialog(null,
                    "Enter Intensity Threshold Value.  Current Intensity Threshold Value is: "+intensityThresholdValue+" McGs",
                    " Intensity Threshold Value ",
                    JOptionPane.QUESTION_MESSAGE,
                    null, //icon
                    null, //string array
                    currentIntesityThresholdValueString); // initial input

            try {
                    // On cancel, input is null, so this throws NullPointerException and the
                    // general catch reports that no change was made.
                    double newIntensityThresholdValue = Double.parseDouble(input);
                    if ((newIntensityThresholdValue < 0.0) || (newIntensityThresholdValue > 50000.0)) {
                            JOptionPane.showMessageDialog(null," Out-Of-Bounds Value Entered ->  "+newIntensityThresholdValue+"   Bounds are: 0.0 <= Intensity Threshold <= 50000.0 \n", " ERROR ", JOptionPane.ERROR_MESSAGE);
                            displaySomeStatus("Time: "+timeStamper()+" Out-Of-Bounds Intensity Threshold Value Entered");
                            publishMessage("Time: "+timeStamper()+" Out-Of-Bounds Intensity Threshold Value Entered");
			        if (classBugs) System.out.println("Time: "+timeStamper()+" Out-Of-Bounds Intensity Threshold Value Entered");
                return;
                    }
                    intensityThresholdValue = newIntensityThresholdValue;
            } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(null," Incorrect Value Entered! Try Again "," ERROR ", JOptionPane.ERROR_MESSAGE);
                    displaySomeStatus("Time: "+timeStamper()+" Incorrect intensity threshold value entered");
                    publishMessage("Time: "+timeStamper()+" Incorrect intensity threshold value entered");
			if (classBugs) System.out.println("Time: "+timeStamper()+" Incorrect intensity threshold value entered");
                    return;
            } catch (Exception e) {
                    displaySomeStatus("Time: "+timeStamper()+" No intensity threshold change has been made!");
                    publishMessage("Time: "+timeStamper()+" No intensity threshold change has been made!");
			if (classBugs) System.out.println("Time: "+timeStamper()+" No intensity threshold change has been made!");
                    return;
            }

            displaySomeStatus("Time: "+timeStamper()+" New intensity threshold value = "+intensityThresholdValue+" McGs");
            publishMessage("Time: "+timeStamper()+" New intensity threshold value = "+intensityThresholdValue+" McGs");

		if (classBugs) System.out.println("Time: "+timeStamper()+" New intensity threshold value = "+intensityThresholdValue+" McGs");

    }

}
