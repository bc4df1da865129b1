package gov.velvetro.controls.applications.pbardebuncherbeamprep;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JCheckBox;

/**
 * Frame that prepares debuncher beam. It moves scraper stepping motors, sets and reads ACNET
 * devices and heats the beam. Each step is logged to the action results text, the status line and
 * published messages, with a console copy when classBugs is on.
 */
public final class PbarDebuncherBeamPrep extends JControlsFrame implements ReadingCallback,
    SettingCallback, SettingCompleteCallback, ActionListener, DigitalStatusCallback,
    DataEventObserver 
{
	// Global class properties
    private DaqUser           user;
    /**
     * Static, so this one flag switches the console copies of the log lines on or off for every
     * instance. It is false by default.
     */
    private static boolean  classBugs = false;
    private JCheckBox           cb0;
    
    /**
     * Static and shared by all instances. It is restored to cb0 once moveHorizontalScraper
     * finishes successfully.
     */
    private static Color        checkBoxBackground;
    
    // BitSet for Action SubSteps
    // A bit is set when its sub step has been started
    private static BitSet actionsSubStepsBitSet = null;
    
    /**
     * Name array of ACNET devices we read, whether for a set action or 
     * just a read
     */
    private String[] acnetDAQDevices = null;
    
    /**
     * Values array of the AcnetDevices we set.  The values are 
     * assumed to be in matching order with acnetDAQDevices
     */
    private double[] acnetDAQDeviceValuesToSet = null;
    
    /** 
     * Current scraper linear motor position for horizontal scraper
     * named D:RJ306
     */
    // global class useable value for the Device D:RJ306 Horiz linear 
    // motor
    private double D_RJ306 = -1.0; 
    
    /**
     * Beam current value 
     */
    private double D_IBEAM = -1.0;

    /**
     * Horizontal damper attenuation setting value restored after
     * heating the beam
     */
    // global class useable setting value for the Device D:DPHATT Horiz beam 
    // heating
    private double D_DPHATT = -1.0;
    
	// Horizontal Scraper
	// Inputs
	private double horizEmittance = 0.0;
	
	/**
	 * Both this and scraperBetaX default to 13.1, but this one is in mm and beta is in m. Only the
	 * extinction point is added directly to the scraper position.
	 */
	private double scraperExtinctPointX = 13.1; // mm
	
	// Inputs
	private double scraperDamperAttnHoriz = 0.75; // dB
	
	/**
	 * Multiplied by the horizontal emittance under a square root to give the desired beam size at
	 * the scraper.
	 */
	private double scraperBetaX = 13.1; // m
	
	// outputs
	private double desiredBeamSizeAtScraperHoriz = -1.0;
		
	//  outputs
	private double desiredScraperPositionX = -1.0;
	
	// input
	private double debuncherBeamLossValue = 0.0;
    
    // Timers
    private Timer beamHeatingTimer = null;
    /**
     * These hold the scraper motor and status for the move in progress. Both heatBeamHoriz(2) and
     * moveHorizontalScraper assign them.
     */
    private PbarDebuncherBeamPrepStepMotor steppingMotorToMove = null;
    private double initialMotorPosition = 0.0;
    /**
     * Read from the motor before moving. It is used to turn the motor on when it reports off.
     */
    private BasicStatus motorBasicStatus = null;
    
    /**
     * Causes beam heating to terminate after one minute
     */
    class HeatBeamTimer extends TimerTask 
    {

        /**
         * Ends whichever heating is selected in actionsToTakeBitSet by sending it part 7.
         */
        @Override
        public void run() 
        {
            addActionResultsText
                ("Time: " + timeStamper() 
                     + " Beam heating has timed out for one minute!\n");
            addActionResultsText
                ("Time: " + timeStamper() 
                    + " Terminating beam heating\n");
            // This runs on the Timer's own background thread, not the Swing event thread. Bit 5
            // leads to ending vertical heating and bit 6 to ending horizontal heating, each
            // through part 7. Both may be set. If neither is set, nothing in this task stops the
            // repeating timer.
            if (actionsToTakeBitSet.get(5))
            {
                heatBeamVert(7);
            }
            
            if (actionsToTakeBitSet.get(6))
            {
                heatBeamHoriz(7);
            }
        }
    } // HeatBeamTimer
    
    
    /**
     * Runs one part of heating the horizontal beam.
     * @param whichPart int 2 moves the horizontal scraper, int 3 reads 
     * D:DPHATT's setting value, int 4 reads the debuncher beam current, 
     * int 5 sets the scraper damper attenuation and starts the heating 
     * timer, int 6 reads the beam current for the 10% loss, int 7 ends 
     * beam heating
     */
    private void heatBeamHoriz(int whichPart)
    {
        // The same entry line goes to the status line, the published messages and, when classBugs
        // is set, the console.
        displaySomeStatus
            (
            "Time: " + timeStamper() + " heatBeamHorz()"
            );
        publishMessage
        (
        "Time: " + timeStamper() + " heatBeamHorz()"
        );
        if (classBugs)
        {
        System.out.println
            (
            "Time: " + timeStamper() + " heatBeamHorz()"
            );
        }
        
        // Each part is a separate if, so a whichPart outside 2 to 7 does nothing at all. Only part
        // 2 moves a motor directly; the other parts request ACNET reads and sets.
        if (whichPart == 2)
        {
            try
            {
                 // Move the horizontal scraper stepping motor named D:RJ306F from
                 // the ACNET device list
                ReadSetScaling motorDeviceInfo 
                    = new ReadSetScaling("D:RJ306F", 13);
                steppingMotorToMove = new 
                        PbarDebuncherBeamPrepStepMotor
                            ("D:RJ306F", motorDeviceInfo.getPrimaryIndex(), user);
    
                addActionResultsText("Time: "
                                            + timeStamper()
                                            + " Finding current D:RJ306 scraper location\n");
                // The initial position is logged only; the target computed below does not depend
                // on it.
                initialMotorPosition = steppingMotorToMove.getMotorPosition();
                // "00.000" pads to at least two integer digits and exactly three decimals. For
                // example, 3.5 prints as 03.500 and the initial -1.0 as -01.000.
                DecimalFormat df = new DecimalFormat("00.000");
                addActionResultsText("Time: "
                                            + timeStamper()
                                            + " D:RJ306 initial scraper position = "
                                            + df.format(initialMotorPosition) + " mm\n");
                if (classBugs)
                {
                System.out.println
                    ("Time: "
                    + timeStamper()
                    + " D:RJ306 initial scraper position = "
                    + df.format(initialMotorPosition)
                    + " mm");
                }
                
                // Retrieve the beginning status of the stepping motor
                addActionResultsText("Time: " 
                                      + timeStamper()
                                      + " Checking D:RJ306 basic status for \"on\"\n"
                    );
                motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();
                addActionResultsText("Time: " 
                                      + timeStamper()
                                      + " D:RJ306 basic status on = "
                                      + motorBasicStatus.isOn()
                                      + "\n"
                    );
                if (classBugs)
                {
            
                    System.out.println
                        (
                            "Time: " + timeStamper() + " "
                         + " D:RJ306 Basic Status on = "
                         + motorBasicStatus.isOn()
                         );
                }
                
                // If motor is off, alert user and turn motor on
                if (!motorBasicStatus.isOn())
                {
                    postWarningMessage
                    ("Stepping motor D:RJ306 is off!  Attempting to turn motor on...");
                    motorBasicStatus.setOn(true);
                }
                
                // Calculate the desired location for the scraper 
                // based on user inputs from the GUI options
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Begin horizontal emittance calculation with a value of: "
                        + df.format(horizEmittance)
                        + " for horizontal emittance\n"
                        );
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Begin horizontal emittance calculation with a value of: "
                        + df.format(scraperBetaX)
                        + " for scraper beta x\n"
                        );
                
                // Calculate the desired scraper location
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Calculating setting value for scraper D:RJ306\n"
                        );
                
                // 1.	Calculate the desired beam size =
                // sqrt(beam emittance   * scraper beta x)

                desiredBeamSizeAtScraperHoriz = 
                    Math.sqrt(horizEmittance * scraperBetaX);
                
                // Example: horizEmittance 1.0 and scraperBetaX 13.1 give sqrt(13.1) ≈ 3.619. With
                // the default emittance of 0.0 the size is 0.0. A negative product makes Math.sqrt
                // return NaN, which is carried into the scraper position and the move.
                addActionResultsText("Time: "
                                            + timeStamper()
                                            + " Desired beam size at scraper horiz = "
                                            + df.format(desiredBeamSizeAtScraperHoriz)
                                            + "\n");
                    
                
                displaySomeStatus("Time: " 
                                   + timeStamper() 
                                   + " Desired beam size at scraper horiz = "
                                   + df.format(desiredBeamSizeAtScraperHoriz)
                                   );

                publishMessage("Time: " 
                                            + timeStamper() 
                                            + " Desired beam size at scraper horiz = "
                                            + df.format(desiredBeamSizeAtScraperHoriz)
                                            );
                if (classBugs)
                {
                    System.out.println("Time: "
                      + timeStamper()
                      + " Desired beam size at scraper horiz = "
                      + df.format(desiredBeamSizeAtScraperHoriz)
                      + "\n");
                }
                
                // 2.	Calculate the desired scraper position = (desired beam size)  
                // + (scraper extinction point -x)
                addActionResultsText("Time: " 
                                            + timeStamper()
                                            + " Begin desired scraper position calculation with a value of: "
                                            + df.format(scraperExtinctPointX)
                                            + " for scraper extinct point x\n"
                    );
                // Continuing the example, 3.619 + 13.1 = 16.719 mm. With emittance 0.0 the target
                // is the extinction point itself, 13.1 mm.
                desiredScraperPositionX = 
                    desiredBeamSizeAtScraperHoriz + scraperExtinctPointX;
                addActionResultsText("Time: " 
                        + timeStamper()
                        + " Desired scraper position X = "
                        + df.format(desiredScraperPositionX)
                        + "mm\n"
                            );
                
                displaySomeStatus("Time: " 
                                    + timeStamper() 
                                    + " Desired scraper position X = "
                                    + df.format(desiredScraperPositionX)
                                    + " mm"
                                    );
                
                publishMessage("Time: " 
                                            + timeStamper() 
                                            + " Desired scraper position X = "
                                            + df.format(desiredScraperPositionX)
                                            + " mm"
                                            );
                
                if (classBugs)
                {
                
                    System.out.println
                        (
                        "Time: " + timeStamper() + " Desired scraper position X = "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
                }
                
                // Move the scraper to the desired x position
                // and alert the user with appropriate messages in the GUI
                addActionResultsText("Time: "
                        + timeStamper()
                        + " Begin moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm\n"
                        );
                
                displaySomeStatus("Time: " 
                                      + timeStamper() 
                                      + " Moving scraper D:RJ306 to location: "
                                      + df.format(desiredScraperPositionX)
                                      + " mm"
                              );
                publishMessage("Time: " 
                        + timeStamper() 
                        + " Moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                      );
                if (classBugs)
                {
                    
                    System.out.println
                            (
                            "Time: " 
                            + timeStamper() 
                            + " Moving scraper D:RJ306 to location: "
                            + df.format(desiredScraperPositionX)
                            + " mm"
                            );
                }
                
                steppingMotorToMove.moveSteppingMotorToLocation
                (desiredScraperPositionX);
                
                addActionResultsText("Time: "
                        + timeStamper()
                        + " Done moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm\n"
                        );
                
                displaySomeStatus(
                                      "Time: " 
                                      + timeStamper() 
                                      + " Done moving scraper D:RJ306 to location: "
                                      + df.format(desiredScraperPositionX)
                                      + " mm"
                                      );
                
                publishMessage("Time: " 
                        + timeStamper() 
                        + " Done moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                      );
                if (classBugs)
                {
                    
                    System.out.println
                        (
                        "Time: " 
                        + timeStamper() 
                        + " Done moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
                }
                
                // Update the horizontal actual scraper position property
                D_RJ306 = steppingMotorToMove.getMotorPosition(); 
                addActionResultsText("Time: "
                                                   + timeStamper()
                                                   + " Scraper D:RJ306 final location is: "
                                                   + df.format(D_RJ306)
                                                   + " mm\n"
                    );
                
                
                displaySomeStatus(
                                    "Time: " 
                                    + timeStamper() 
                                    + " Scraper D:RJ306 final location is: "
                                    + df.format(desiredScraperPositionX)
                                    + " mm"
                                  );
                publishMessage(
                      "Time: " 
                      + timeStamper() 
                      + " Scraper D:RJ306 final location is: "
                      + df.format(desiredScraperPositionX)
                      + " mm"
                    );
                if (classBugs)
                {
                    System.out.println
                        (
                        "Time: " 
                        + timeStamper() 
                        + " Scraper D:RJ306 final location is: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
                }
                
                // This is reached only when every step succeeds. After an exception,
                // steppingMotorToMove still refers to this motor and D_RJ306 keeps its earlier
                // value.
                steppingMotorToMove = null;
            
            } // end of try
            catch (Exception ex)
            {
                // Any exception from the scaling lookup, the motor status or the move ends part 2
                // here. The error is reported to the error dialog, the action log, the status line
                // and published messages. Part 2 sets no sub step bit on success or failure.
                ex.printStackTrace();
                postErrorMessage(ex.toString());
                addActionResultsText("Time: " 
                        + timeStamper() 
                        + " Error exception caught moving scraper D:RJ306\n"
                         );
                displaySomeStatus("Time: " 
                        + timeStamper() 
                        + " Error exception caught moving scraper D:RJ306"
                        );
                publishMessage("Time: " 
                       + timeStamper() 
                       + " Error exception caught moving scraper D:RJ306"
                       );
                if (classBugs)
                {
                System.out.println("Time: " 
                        + timeStamper() 
                        + " Error exception caught moving scraper D:RJ306\n"
                        );
                }

            }
        } // whichPart == 2
        // Parts 3 to 7 each set their sub step bit, 24 to 28, before requesting anything, since a
        // set bit means the sub step has been started. actionsSubStepsBitSet starts as null and is
        // static, so it must be created before any of these parts run, and its bits are shared by
        // every instance.
        if (whichPart == 3)
        {

            // Mark this sub step as being done
            actionsSubStepsBitSet.set(24, true);         
           
            // Let timelog know it is being done
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Setting up to read D:DPHATT's settings value\n"
                    );

            // Add D:DPHATT to the global ACNET device array
            String[]heatBeamHorizDeviceNamesReadSettingsValuePartC =
                {"D_DPHATT"};
            acnetDAQDevices = heatBeamHorizDeviceNamesReadSettingsValuePartC;     

            readACNETDevices(
                    acnetDAQDevices, 
                    "Heat Beam Horizontally part C.  " 
                    + "Reading D:DPHATT setting value"
                    );
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Waiting for D:DPHATT's settings value\n"
                    );
        
        }
        
        if (whichPart == 4)
        {

            // Mark this sub step as being done
            actionsSubStepsBitSet.set(25, true);         
           
            // Let timelog know it is being done
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Setting up to read D:IBEAM \n"
                    );

            // Add D:IBEAM to the global ACNET device array
            String[]heatBeamDebuncherBeamCurrentNameReading =
                {"D:IBEAM"};
            acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;     

            readACNETDevices(
                    acnetDAQDevices, 
                    "Heat Beam Horizontally part D.  " 
                    + "Reading D:IBEAM"
                    );
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Waiting for D:IBEAM reading\n"
                    );
        
        }
        
        if (whichPart == 5)
        {
            // Set scraper_damper_attn_horizontal to retract
            actionsSubStepsBitSet.set(26, true);
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Setting D:DPHATT value to "
                                        + this.scraperDamperAttnHoriz
                                        + " dB\n"
                );  
            // Global Array of Devices to be used
            String[] heatBeamHorizDeviceNamePartE = {"D:DPHATT"};
            acnetDAQDevices = heatBeamHorizDeviceNamePartE;
            
            // Add the damper attenuation to the values array
            double[] temp = new double[1];
            // The configured attenuation, 0.75 dB by default, is what part 5 sends to D:DPHATT.
            // Part 7 later sends D_DPHATT back to the same device.
            temp[0] = this.scraperDamperAttnHoriz;
            acnetDAQDeviceValuesToSet = temp;
    
            // Call setACNETDevices
            setACNETDevices(acnetDAQDevices, 
                    acnetDAQDeviceValuesToSet, 
                    "Heat Beam Horizontally part E.  " 
                    + "Setting D:DPHATT");           
            
            // Then call readACNETDevices
            // We need to make sure the correct settings value
            // was entered using the settings call back
            heatBeamHorizDeviceNamePartE[0] = "D_DPHATT";
            // The set above and this read share one array object. Its only element is overwritten
            // with D_DPHATT after setACNETDevices has already been given that array.
            acnetDAQDevices = heatBeamHorizDeviceNamePartE;
    
            // Call readACNETDevices
            readACNETDevices(acnetDAQDevices,
                                   "Heat Beam Horizontally part E.  "
                                   + "Reading D:DPHATT setting value");
            
            addActionResultsText("Time: "
                                        + timeStamper()
                                        +
                                        " Waiting for the setting callback to agree with D" +
                                        ":DPHATT's setting value\n"
                );
            
            // Now that we have told the scraper damper to retract,
            // we need to heat the beam for one minute
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Setting up beam heating timer for one minute\n"
                );
            // The task first runs 60000 ms (one minute) after scheduling. It then repeats every
            // 60000 ms until beamHeatingTimer is cancelled, which happens in part 7.
            // beamHeatingTimer starts as null, so it must hold a live Timer before part 5 runs. A
            // java.util.Timer that has been cancelled rejects new tasks with
            // IllegalStateException, so each heating run needs a Timer that has not been
            // cancelled.
            beamHeatingTimer.schedule(new HeatBeamTimer(), 60000, 60000);
            
        }
        // Read beam intensity value after the heating is enabled
        if (whichPart == 6)
        {

            // Mark this sub step as being done
            actionsSubStepsBitSet.set(27, true);         
           
            // Let timelog know it is being done
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Setting up to read D:IBEAM 10% beam loss\n"
                    );

            // Add D:IBEAM to the global ACNET device array
            String[]heatBeamDebuncherBeamCurrentNameReading =
                {"D:IBEAM"};
            acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;     

            readACNETDevices(
                    acnetDAQDevices, 
                    "Heat Beam Horizontally part F.  " 
                    + "Reading D:IBEAM"
                    );
            // This is ninety percent of the beam current. For example, D_IBEAM 20.0 mA gives 20.0
            // / 10 = 2.0, times 9 = 18.0 mA. It uses whatever D_IBEAM holds when this line runs,
            // and the log below treats the read just requested as still pending. With the initial
            // -1.0 the target comes out as -0.9.
            debuncherBeamLossValue  =  this.D_IBEAM / 10;
            debuncherBeamLossValue *= 9;
            DecimalFormat df =new DecimalFormat("00.000");
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Waiting for D:IBEAM reading loss to be ~ "
                    + df.format(debuncherBeamLossValue) 
                    + " mA\n"
                    );
        
        }
        // Termination point for beam heating action
        if (whichPart == 7)
        {
            // Cancel the timer as the action has been completed,
            // either by heating the beam for 90% loss condition 
            // or the beam has been heated for one minute
            beamHeatingTimer.cancel();

          // Set scraper_damper_attn_horizontal
            // Mark this sub step as being done
            actionsSubStepsBitSet.set(28, true);
            // The timer is already cancelled at this point, so the repeating HeatBeamTimer task
            // does not fire again. The value sent back is whatever D_DPHATT holds. That field
            // stays at its initial -1.0 unless it is assigned after part 3's read.
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Setting D:DPHATT to "
                                        + this.D_DPHATT
                                        + " dB\n"
                );   
            
            // Set value change to D:DPHATT in this case
            
            // Global Array of Devices to be used
            String[] heatBeamHorizDeviceNamePartG = {"D:DPHATT"};

            acnetDAQDevices = heatBeamHorizDeviceNamePartG;
            
            // Add the value of the damper attenuation to the global value array
            // Make a double array and add it to global
            double[] temp = new double[1];
            temp[0] = this.D_DPHATT;
            acnetDAQDeviceValuesToSet = temp;
    
            // Then call setACNETDevices
            setACNETDevices(acnetDAQDevices, temp,
            "Heat Beam Horizontally part G.  " 
             + "Setting D:DPHATT");            
     
            // Now read it
            heatBeamHorizDeviceNamePartG[0] = "D_DPHATT";
            // As in part 5, the array given to setACNETDevices is reused for the read by
            // overwriting its single element.
            acnetDAQDevices = heatBeamHorizDeviceNamePartG;
    
            // Call readACNETDevices
            readACNETDevices(acnetDAQDevices,
                                   "Heat Beam Horizontally part F.  "
                                   + "Reading D:DPHATT setting value");
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Checking D:DPHATT readback value\n"
                );

        }       
    } // heatBeamHoriz
    
    /**
     * Moves the scraper motor D:RJ306S to desiredScraperPositionX without recomputing it. Only
     * heatBeamHoriz(2) assigns that value, so until part 2 has run the target is the initial -1.0.
     */
    private void moveHorizontalScraper()
    {
        displaySomeStatus(
                    "Time: " 
                    + timeStamper() 
                    + " heatBeamHorz()"
                    );
        publishMessage(
              "Time: " 
              + timeStamper() + " heatBeamHorz()"
            );
        if (classBugs)
        {
        System.out.println
            (
            "Time: " 
            + timeStamper() + " heatBeamHorz()"
            );
        }
        
        try
        {
             // Move the horizontal scraper stepping motor named D:RJ306S from
             // the ACNET device list
            ReadSetScaling motorDeviceInfo 
                = new ReadSetScaling("D:RJ306S", 13);
            steppingMotorToMove = new 
                    PbarDebuncherBeamPrepStepMotor
                        ("D:RJ306S", motorDeviceInfo.getPrimaryIndex(), user);

            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " Finding current D:RJ306 scraper location\n");
            initialMotorPosition = steppingMotorToMove.getMotorPosition();
            DecimalFormat df = new DecimalFormat("00.000");
            addActionResultsText("Time: "
                                        + timeStamper()
                                        + " D:RJ306 initial scraper position = "
                                        + df.format(initialMotorPosition) + " mm\n");
            if (classBugs)
            {
            System.out.println
                ("Time: "
                + timeStamper()
                + " D:RJ306 initial scraper position = "
                + df.format(initialMotorPosition)
                + " mm");
            }
            
            // Retrieve the beginning status of the stepping motor
            addActionResultsText("Time: " 
                                  + timeStamper()
                                  + " Checking D:RJ306 basic status for \"on\"\n"
                );
            motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();
            addActionResultsText("Time: " 
                                  + timeStamper()
                                  + " D:RJ306 basic status on = "
                                  + motorBasicStatus.isOn()
                                  + "\n"
                );
            if (classBugs)
            {
        
                System.out.println
                    (
                        "Time: " + timeStamper() + " "
                     + " D:RJ306 Basic Status on = "
                     + motorBasicStatus.isOn()
                     );
            }
            
            // If motor is off, alert user and turn motor on
            if (!motorBasicStatus.isOn())
            {
                postWarningMessage
                ("Stepping motor D:RJ306 is off!  Attempting to turn motor on...");
                motorBasicStatus.setOn(true);
            }
            
            // Use the previously calculated desired scraper position
            addActionResultsText("Time: " 
                                        + timeStamper()
                                        + " Desired scraper position X = "
                                        + df.format(desiredScraperPositionX)
                                        + "mm\n"
                        );
            
            displaySomeStatus("Time: " 
                                + timeStamper() 
                                + " Desired scraper position X = "
                                + df.format(desiredScraperPositionX)
                                + " mm"
                                );
            
            publishMessage("Time: " 
                                        + timeStamper() 
                                        + " Desired scraper position X = "
                                        + df.format(desiredScraperPositionX)
                                        + " mm"
                                        );
            
            if (classBugs)
            {
            
                System.out.println
                    (
                    "Time: " + timeStamper() + " Desired scraper position X = "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                    );
            }
            
            // Move the scraper to the desired x position
            // and alert the user with appropriate messages in the GUI
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Begin moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm\n"
                    );
            
            displaySomeStatus(
                                  "Time: " 
                                  + timeStamper() 
                                  + " Moving scraper D:RJ306 to location: "
                                  + df.format(desiredScraperPositionX)
                                  + " mm"
                                  );
            publishMessage(
                    "Time: " 
                    + timeStamper() 
                    + " Moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                  );
            if (classBugs)
            {
                System.out.println
                        (
                        "Time: " 
                        + timeStamper() 
                        + " Moving scraper D:RJ306 to location: "
                        + df.format(desiredScraperPositionX)
                        + " mm"
                        );
            }
            
            
            steppingMotorToMove.moveSteppingMotorToLocation
            (desiredScraperPositionX);
            addActionResultsText("Time: "
                    + timeStamper()
                    + " Done moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm\n"
                    );
            
            displaySomeStatus(
                                  "Time: " 
                                  + timeStamper() 
                                  + " Done moving scraper D:RJ306 to location: "
                                  + df.format(desiredScraperPositionX)
                                  + " mm"
                                  );
            
            publishMessage(
                    "Time: " 
                    + timeStamper() 
                    + " Done moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                  );
            if (classBugs)
            {
                
                System.out.println
                    (
                    "Time: " 
                    + timeStamper() 
                    + " Done moving scraper D:RJ306 to location: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                    );
            }
            
            // Update the horizontal actual scraper position property
            D_RJ306 = steppingMotorToMove.getMotorPosition(); 
            addActionResultsText("Time: "
                                               + timeStamper()
                                               + " Scraper D:RJ306 final location is: "
                                               + df.format(D_RJ306)
                                               + " mm\n"
                );
            
            
            displaySomeStatus(
                                "Time: " 
                                + timeStamper() 
                                + " Scraper D:RJ306 final location is: "
                                + df.format(desiredScraperPositionX)
                                + " mm"
                              );
            publishMessage(
                  "Time: " 
                  + timeStamper() 
                  + " Scraper D:RJ306 final location is: "
                  + df.format(desiredScraperPositionX)
                  + " mm"
                );
            if (classBugs)
            {
                System.out.println
                    (
                    "Time: " 
                    + timeStamper() 
                    + " Scraper D:RJ306 final location is: "
                    + df.format(desiredScraperPositionX)
                    + " mm"
                    );
            }
            
            // The sub step bit, the checkbox reset and the completion log run only when every step
            // above succeeds. After an exception, cb0 stays checked, bit 46 stays clear and
            // steppingMotorToMove keeps its reference.
            steppingMotorToMove = null;

            // Mark this sub step as done
             actionsSubStepsBitSet.set(46, true);  
             
             // Uncheck box and reset background
             this.cb0.setSelected(false);
             // Put the saved background back so the checkbox no longer shows the step as pending.
             this.cb0.setBackground(checkBoxBackground);
             
             addActionResultsText("Time: "
             + timeStamper()
             + " Horizontal scraper setting complete"
             + " in moveHorizontalScraper()\n"
             );
        
        } // end of try
        catch (Exception ex)
        {
            ex.printStackTrace();
            postErrorMessage(ex.toString());
            addActionResultsText("Time: " 
                    + timeStamper() 
                    + " Error exception caught moving scraper D:RJ306\n"
                     );
            displaySomeStatus("Time: " 
                    + timeStamper() 
                    + " Error exception caught moving scraper D:RJ306"
                    );
            publishMessage("Time: " 
                   + timeStamper() 
                   + " Error exception caught moving scraper D:RJ306"
                   );
            if (classBugs)
            {
            System.out.println("Time: " 
                    + timeStamper() 
                    + " Error exception caught moving scraper D:RJ306\n"
                    );
            }
        }
    } // moveHorizontalScraper
    
    /**
     * Take all of the steps necessary to retract the vertical scraper
     */
    private void retractVerticalScraper(){
        

        displaySomeStatus("Time: " 
                + timeStamper() 
                + " retractVerticalScraper()"
                );

        publishMessage("Time: " 
          + timeStamper() 
          + " retractVerticalScraper()"
        );
        if (classBugs)
        {
        
            System.out.println
                (
                "Time: " 
                + timeStamper() 
                + " retractVerticalScraper()"
                );
        }
        
        addActionResultsText("Time: "
                + timeStamper() 
                + " Begin retracting vertical scrapper\n"
                );
        
     
        // The bar runs from 0 to 100 and is titled for this step.
        createProgressBar(0, 100, "Retract Vertical Scraper", true);   

        // Set the action sub step bit
        actionsSubStepsBitSet.set(30, true);
        
        // Create a string array with the ACNET device D:TJ308F
        String[] retractVertScraperDeviceNameSetting 
                    = {"D:TJ308F"};

        acnetDAQDevices = retractVertScraperDeviceNameSetting;
        
        // Add the value to set (retract) the scraper to the value array 
        double[] retractVertScraperSettingValue = {200.0};
        
        acnetDAQDeviceValuesToSet = retractVertScraperSettingValue;

        // Then call setACNETDevices
        setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, 
                "Retract Vertical Scraper.  " 
                 + "Setting D:TJ308F");

        addActionResultsText("Time: "
                + timeStamper() 
                + " Setting D:TJ308 value to 200\n"
                );
        
        // Set up the status reading array
        String[] retractVertScraperDeviceNameStatus 
            = {"D|TJ308F"};

        // The follow-up read names D|TJ308F rather than the D:TJ308F that was set. The log line
        // below says it waits for the scraper to reach its limit.
        acnetDAQDevices = retractVertScraperDeviceNameStatus;
        
      
        readACNETDevices(
                acnetDAQDevices, 
                "Retract Vertical Scraper." 
                + "  Reading D:TJ308F");
        
        addActionResultsText(
            "Time: " 
            + timeStamper() 
            + " Waiting for D:TJ308 to get to the limit\n"
            );

    }
    
}
