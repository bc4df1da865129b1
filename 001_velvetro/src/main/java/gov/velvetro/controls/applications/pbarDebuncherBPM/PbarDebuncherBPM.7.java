package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.email.MailMessage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 *
 *  Class PbarDebuncherBPM - Pbar p debuncher beam position monitors
 *
 */

public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback,
        SettingCompleteCallback, SettingCallback {

    // Variables used

    // For the DAQ Raw Data Job
    private DaqJob bpmDatajob = null;

    // True while the DAQ job is running
    private static boolean running = false;

    // Movable quad display modes
    private static boolean noQuadDisplay = true;
    /**
     * Only one display mode is acted on per call. assignMovableQuadDiffValues tests noQuadDisplay
     * first, then these three in declaration order, and the first true flag wins. These flags and
     * running are static, so all instances share them.
     */
    private static boolean quadDiffPositionDisplayOnly = false;
    private static boolean quadAdjustedDiffPositionDisplayOnly = false;
    private static boolean quadDiffAndAdjustedPositionDisplay = false;

    // Debug output switch
    private static boolean classBugs = false;

    /**
     * Names for the email and file output. Index i names column i of row 0 in the matching
     * position and intensity arrays.
     */
    private String[] horizontalDevicesToPlot;
    private String[] verticalDevicesToPlot;

    /**
     * Plot range in mm either side of zero. manualGraphScaling reports values outside 0.1 to 100.0
     * as out of bounds.
     */
    private double positionScaling = 1.0;

    // For all Vector Plot Values (Horizontal, Vertical, Intensity)
    private double[][] horizontalPositionValues = new double[1][60];
    private double[][] verticalPositionValues = new double[1][60];
    private double[][] horizontalIntensityValuesVolts = new double[1][60];
    private double[][] verticalIntensityValuesVolts = new double[1][60];
    private double[][] horizontalIntensityValuesdBm = new double[1][60];
    private double[][] verticalIntensityValuesdBm = new double[1][60];
    private double[] movableQuadData = new double[50];
    private double[] differenceHorizMovableQuadStandValues = new double[15];
    private double[] differenceVertMovableQuadStandValues = new double[24];
    private double[] adjustedDiffHorizMovableQuadStandValues = new double[15];
    private double[] adjustedDiffVertMovableQuadStandValues = new double[24];
    /**
     * Each entry is a column in the position arrays, so every value must stay below 60. Entry i
     * pairs with entry i of horizontalMovableQuadsInTheDataBaseTable, and the loops in
     * assignMovableQuadDiffValues assume exactly 15 entries.
     */
    private static int[] horizontalMovableQuadLocations = {1, 2, 5, 8, 11, 24, 28, 31, 35, 41, 44, 48, 51, 56, 57};
    /**
     * Same pairing rule with verticalMovableQuadsInTheDataBaseTable, and the loops assume exactly
     * 24 entries.
     */
    private static int[] verticalMovableQuadLocations = {3, 9, 10, 13, 15, 18, 19, 21, 22, 25, 29, 30, 33, 35, 36, 41, 42, 45, 49, 50, 53, 54, 58, 59};
    /**
     * These index into the array passed to assignMovableQuadDiffValues. For example, entry 0 sends
     * quadStandsDiffValues[0] to horizontal column 1.
     */
    private static int[] horizontalMovableQuadsInTheDataBaseTable = {0, 1, 3, 4, 6, 13, 15, 17, 20, 22, 25, 27, 29, 32, 33};
    /**
     * Repeated entries feed one database value to two columns: index 5 goes to both vertical
     * columns 9 and 10. The largest index is 35, so the diff array passed in needs at least 36
     * values.
     */
    private static int[] verticalMovableQuadsInTheDataBaseTable = {2, 5, 5, 7, 8, 9, 10, 11, 12, 14, 16, 16, 18, 19, 21, 23, 24, 26, 28, 28, 30, 31, 34, 35};

    /**
     * Ten entries, matching the fixed count of saved device names read in the email and file
     * output.
     */
    private double[] savedAcnetDevicesData = new double[10];

    /**********************
     * BPMS Movable Quads *
     **********************/
    private void assignMovableQuadDiffValues (double[] quadStandsDiffValues) {

        // If every mode flag is false, the method also changes nothing.
        if (PbarDebuncherBPM.noQuadDisplay == true)
            return;

        // Row 1 receives the raw difference at each movable quad column, and row 0 keeps the
        // measured values.
        if (PbarDebuncherBPM.quadDiffPositionDisplayOnly == true) {

            // Display Movable Quads Position Difference Values Only
            for (int i=0; i<15; i++)
                horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
                        differenceHorizMovableQuadStandValues[i] = quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[1][verticalMovableQuadLocations[i]] =
                        differenceVertMovableQuadStandValues[i] = quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the diff value = 0.0, if it is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0.0;

            // The 0.10 cut tests the raw difference, so the difference arrays keep the small value
            // while only the plotted row shows 0.0.
            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0.0;

            return;
        }

        // Row 1 here holds the measured position plus the difference. Row 0 at 1.20 with a
        // difference of 0.35 gives 1.55. A difference of 0.05 gives 1.25 in the adjusted array but
        // 0.0 on the plot, because the cut still tests the difference, not the sum.
        if (PbarDebuncherBPM.quadAdjustedDiffPositionDisplayOnly == true) {

            // Display Movable Quads Adjusted Position Difference Values Only
            for (int i=0; i<15; i++)
                horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
                        adjustedDiffHorizMovableQuadStandValues[i] = horizontalPositionValues[0][horizontalMovableQuadLocations[i]] +
                        quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[1][verticalMovableQuadLocations[i]] =
                        adjustedDiffVertMovableQuadStandValues[i] = verticalPositionValues[0][verticalMovableQuadLocations[i]] +
                        quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the adjusted diff position value = 0.0, if the diff value is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0.0;

            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0.0;

            return;
        }


        // Both results are kept here: row 1 holds the difference and row 2 the adjusted position,
        // each zeroed by the same 0.10 test on the difference. The position arrays need at least
        // three rows in this mode.
        if (PbarDebuncherBPM.quadDiffAndAdjustedPositionDisplay == true) {

            // Set the difference postion values
            for (int i=0; i<15; i++)
                horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
                        differenceHorizMovableQuadStandValues[i] = quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[1][verticalMovableQuadLocations[i]] =
                        differenceVertMovableQuadStandValues[i] = quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the diff value = 0.0, if it is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0.0;

            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0.0;


            // Now set the adjusted diff position values
            for (int i=0; i<15; i++)
                horizontalPositionValues[2][horizontalMovableQuadLocations[i]] =
                        adjustedDiffHorizMovableQuadStandValues[i] = horizontalPositionValues[0][horizontalMovableQuadLocations[i]] +
                        quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[2][verticalMovableQuadLocations[i]] =
                        adjustedDiffVertMovableQuadStandValues[i] = verticalPositionValues[0][verticalMovableQuadLocations[i]] +
                        quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the adjusted diff value = 0.0, if the diff value is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[2][horizontalMovableQuadLocations[i]] = 0.0;

            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[2][verticalMovableQuadLocations[i]] = 0.0;

            return;
        }


    } // assignMovableQuadDiffValues


    /**
     * Start the Debuncher BPM data job
     */
    private void startBPMJob() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " startBPMJob()");
        this.publishMessage("Time: " + timeStamper() + " startBPMJob()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " startBPMJob()");

        // Set up the DAQ BPM Job
        initBPMDataJob();

        // initBPMDataJob must run first so that bpmDatajob is set before start. running turns true
        // only after start returns without throwing.
        try {

            // Now kick the DAQ job
            bpmDatajob.start();

            // Change the Boolean running to true
            running = true;

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
            this.publishMessage("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
            if (classBugs) System.out.println("Time: " + timeStamper() + " Job setup completed - startBPMJob()");

        } catch (Exception e) {
            // A failed start leaves running false, and the exception is only printed.
            System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());

            // Initialize the Boolean running to false
            running = false;
        }
    } // start BPM Job


    /**
     * Stop the Debuncher BPM data job
     */
    private void stopBPMJob() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " stopBPMJob()");
        this.publishMessage("Time: " + timeStamper() + " stopBPMJob()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " stopBPMJob()");

        // stop is called before clearReferences, and the field is cleared last so that a later
        // start builds a new job. If any of these steps throws, running and bpmDatajob keep their
        // old values.
        try {

            // Stop the DAQ Job
            bpmDatajob.stop();

            // Now release the job
            bpmDatajob.clearReferences();
            bpmDatajob = null;

            // Change the Boolean running to false
            running = false;

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
            this.publishMessage("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
            if (classBugs) System.out.println("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");

        } catch (Exception e) {
            System.out.println ("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
        }
    } // stop BPM Job


    /**
     * Email the Debuncher BPM Data
     */
    private void emailBPMData() {

        // Local Elements
        DecimalFormat nfPosition = new DecimalFormat("00.00");
        // With nfPosition above, "00.00" pads to two integer digits and rounds to two decimals, so
        // 3.14159 becomes 03.14. "0.##E0" prints 12345.0 as 1.23E4.
        DecimalFormat nfExponential = new DecimalFormat("0.##E0");
        // Cancelling this dialog returns null, which ends the method below. The subject dialog is
        // shown either way, and its result is passed on as it is.
        String emailAddress = JOptionPane.showInputDialog(null, "Enter Email Address: ", "Email BPM Data",
                JOptionPane.QUESTION_MESSAGE);
        String emailSubjectLine = JOptionPane.showInputDialog(null, "Enter Email Subject Line: ", "Email BPM Data",
                JOptionPane.QUESTION_MESSAGE);

        /*****************
         * Email the BPM *
         *****************/
        if (emailAddress == null) {

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " No email address entered!");
            this.publishMessage("Time: " + timeStamper() + " No email address entered!");
            if (classBugs) System.out.println("Time: " + timeStamper() + "No email address entered!");
            return;

        } // if no email address

        else {
            try {

                // Local Elements
                StringBuffer data = new StringBuffer();

                // email the BPM Data
                MailMessage mm = new MailMessage("Pbar_Debuncher_BPM_Program", emailAddress, emailSubjectLine);
                mm.setHost("smtp.mailhost.example");

                data.append("Horizontal BPM Position Values in mm:\n\n");
                // Only row 0, the measured values, is sent. Each name list must have no more than
                // 60 entries to stay within the value rows.
                for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                    data.append(horizontalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(horizontalPositionValues[0][i]));
                    data.append("\n");
                }

                data.append("\nVertical BPM Position Values in mm:\n\n");
                for (int i=0; i<verticalDevicesToPlot.length; i++) {
                    data.append(verticalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(verticalPositionValues[0][i]));
                    data.append("\n");
                }

                data.append("\nHorizontal BPM Intensity Values in Volts:\n\n");
                for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                    data.append(horizontalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfExponential.format(horizontalIntensityValuesVolts[0][i]));
                    data.append("\n");
                }

                data.append("\nVertical BPM Intensity Values in Volts:\n\n");
                for (int i=0; i<verticalDevicesToPlot.length; i++) {
                    data.append(verticalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfExponential.format(verticalIntensityValuesVolts[0][i]));
                    data.append("\n");
                }

                data.append("\nHorizontal BPM Intensity Values in dBm:\n\n");
                for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                    data.append(horizontalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(horizontalIntensityValuesdBm[0][i]));
                    data.append("\n");
                }

                data.append("\nVertical BPM Intensity Values in dBm:\n\n");
                for (int i=0; i<verticalDevicesToPlot.length; i++) {
                    data.append(verticalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(verticalIntensityValuesdBm[0][i]));
                    data.append("\n");
                }

                data.append("\nMovable Quad Position Values in mm:\n\n");
                // This name list may have at most 50 entries, the size of movableQuadData.
                for (int i=0; i<PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
                    data.append(PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
                    data.append("\t");
                    data.append(nfPosition.format(movableQuadData[i]));
                    data.append("\n");
                }

                data.append("\nSaved Acnet Devices\n\n");
                // The count of 10 matches the size of savedAcnetDevicesData.
                for (int i=0; i<10; i++) {
                    data.append(PbarDebuncherBPMNames.getDebuncherBPMSavedAcnetDeviceName(i));
                    data.append("\t");
                    data.append(nfPosition.format(savedAcnetDevicesData[i]));
                    data.append("\n");
                }

                mm.add(data.toString());
                mm.send();

            } // try email the BPM Data
            catch (Exception ex) {ex.printStackTrace();}

            // Display status
            this.displaySomeStatus("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
            this.publishMessage("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
            if (classBugs) System.out.println ("Time: " + timeStamper() + "Pbar Debuncher BPM Data has been emailed to: " +
                    emailAddress);

        } // ok to email
    } // emailBPMData method


    /**
     * Manual position scaling for the BPM plots
     */
    private void manualGraphScaling() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " manualGraphScaling() Current Manual Position Scaling is: +/- " +
                positionScaling + " mm");
        this.publishMessage("Time: " + timeStamper() + " manualGraphScaling() Current Manual Position Scaling is: +/- " +
                positionScaling + " mm");
        if (classBugs) System.out.println ("Time: " + timeStamper() + " manualGraphScaling() Current Manual Position Scaling is: +/- "
                + positionScaling + " mm");

        /***********************************************
         * Manual Position Scaling Input Dialog Window *
         ***********************************************/

        Double currentPositionScalingValue = new Double(positionScaling);
        StringBuffer currentPositionScalingValueString = new StringBuffer(currentPositionScalingValue.toString());

        // The current value is offered as the initial text. A cancelled dialog returns null.
        String input = (String)JOptionPane.showInputDialog(null,
                "Enter Position Scaling Value.  Current Manual Position Scaling is: +/- " + positionScaling,
                " Manual Position Scaling ", JOptionPane.QUESTION_MESSAGE,
                null, null, currentPositionScalingValueString);

        // Set the value for Position Manual Scaling
        try {

            // parseDouble(null) throws NullPointerException, which falls to the last catch and
            // reports that no change was made.
            positionScaling = Double.parseDouble(input);

            //   Check the range
            if ( (positionScaling < 0.1) || (positionScaling > 100.0) ) {
                JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + positionScaling +
                        "   Bounds are: 0.1 mm <= scaling <= 100.0 mm \n", " ERROR ", JOptionPane.ERROR_MESSAGE);

                // Display Status
                this.displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                this.publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                if (classBugs) System.out.println ("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                return;
            }

        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again ", " ERROR ",
                    JOptionPane.ERROR_MESSAGE);

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
            this.publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
            if (classBugs) System.out.println ("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
            return;
        }
        catch (Exception e) {

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
            this.publishMessage("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
            if (classBugs) System.out.println ("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
            return;
        }

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
        this.publishMessage("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
        if (classBugs) System.out.println ("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    } // manualGraphScaling method


    /**
     * Save BPM Data
     */
    private void writeBPMFileData() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " writeBPMFileData()");
        this.publishMessage("Time: " + timeStamper() + " writeBPMFileData()");
        if (classBugs) System.out.println ("Time: " + timeStamper() + " writeBPMFileData()");

        //declare file name and find the filewriting directory
        StringBuffer textFile = new StringBuffer();
        StringBuffer fileName = new StringBuffer();
        // This is a Windows path, and JFileChooser falls back to its default directory when this
        // one does not exist.
        File fileDirectory = new File("y:\\Debuncher BPM Data\\");

        /**********************************
		 * Get file name from JFilechooser
		 **********************************/

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(fileDirectory);
		int returnVal = chooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		   fileName.append(chooser.getSelectedFile());
		if (returnVal == JFileChooser.CANCEL_OPTION)
		   return;

		try {
            // Open the new file
            File outputFile = new File(fileName.toString());
            // FileWriter replaces any existing file of the chosen name.
            FileWriter output = new FileWriter(outputFile);

            textFile.append("Horizontal BPM Position Values:\n\n");
            for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                textFile.append(horizontalDevicesToPlot[i]);
                textFile.append("\t");
                // This writes full Double.toString precision, unlike the rounded email text. It
                // uses row 0 only, with the same length limits as the email.
                textFile.append(Double.toString(horizontalPositionValues[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nVertical BPM Position Values:\n\n");
            for (int i=0; i<verticalDevicesToPlot.length; i++) {
                textFile.append(verticalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(verticalPositionValues[0][i]));
                textFile.append("\n");
            }

             textFile.append("\nHorizontal BPM Intensity Values in Volts:\n\n");
            for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                textFile.append(horizontalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(horizontalIntensityValuesVolts[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nVertical BPM Position Values in Volts:\n\n");
            for (int i=0; i<verticalDevicesToPlot.length; i++) {
                textFile.append(verticalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(verticalIntensityValuesVolts[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nHorizontal BPM Position Values in dBm:\n\n");
            for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                textFile.append(horizontalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(horizontalIntensityValuesdBm[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nVertical BPM Position Values in dBm:\n\n");
            for (int i=0; i<verticalDevicesToPlot.length; i++) {
                textFile.append(verticalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(verticalIntensityValuesdBm[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nMovable Quads Position Values in mm:\n\n");
            for (int i=0; i<PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
                textFile.append(PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
                textFile.append("\t");
                // append(double) gives the same Double.toString form as the lines above.
                textFile.append(movableQuadData[i]);
                textFile.append("\n");
            }

            textFile.append("\nSaved Acnet Devices\n\n");
            for (int i=0; i<10; i++) {
                textFile.append(PbarDebuncherBPMNames.getDebuncherBPMSavedAcnetDeviceName(i));
                textFile.append("\t");
                textFile.append(savedAcnetDevicesData[i]);
                textFile.append("\n");
            }

            // write new text to file
            output.write(textFile.toString());
            output.close();

        } catch (IOException ex) { ex.printStackTrace(); }
    } // writeBPMFileData method

} // PbarDebuncherBPM class
