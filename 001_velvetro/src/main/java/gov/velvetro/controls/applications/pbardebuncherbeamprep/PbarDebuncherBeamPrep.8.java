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
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("serial")
public final class PbarDebuncherBeamPrep extends JControlsFrame implements ReadingCallback, SettingCallback, 
							       SettingCompleteCallback, ActionListener,
							       DigitalStatusCallback, DataEventObserver {
  private DaqUser user;
  private static boolean classBugs = false;

  /**
   * This field is static, so all instances share the same sub-step flags. It starts as null and
   * must be created before any step method sets a bit.
   */
  private static BitSet actionsSubStepsBitSet = null;

  private String[] acnetDAQDevices = null;
  private double[] acnetDAQDeviceValuesToSet = null;

  /**
   * These start at -1.0 until a value is stored. Unbunching sets D_R3LLAM to 0.0, and the moves
   * set D_R3LLFR and D_TJ308.
   */
  private double D_R3LLFR = -1.0;                     // Debuncher b0 frequency (Hz)
  private double D_R3LLAM = -1.0;                    // Debuncher b0 amplitude (Volts)
  private double D_RJ410 = -1.0;                    // Position of momentum scraper (mm)
  private double D_TJ308 = -1.0;                    // Position of scraper (mm)
  private double D_IBEAM = -1.0;                    // Beam current in the debuncher (mA)
  private double D_DPVATT = -1.0;                        // The debuncher scraper damper (dB)

  private double moveBeamToFrequency = 0.0;             // The desired location to move the beam to in frequency
  private double vertEmittance = 0.0;                   // The vertical emittance
  private double scraperExtinctPointY = 4.0;
  private double scraperDamperAttnVert = 3.75;
  private double scraperBetaY = 13.9;

  private double desiredBeamSizeAtScraperVert = -1.0;   // The desired beam size at the scraper location
  private double desiredScraperPositionY = -1.0;      // The desired vertical position for the scraper location

  private double debuncherBeamLossValue = 0.0;

  private Timer beamHeatingTimer = null;

  private PbarDebuncherBeamPrepStepMotor steppingMotorToMove = null;
  private double initialMotorPosition = 0.0;
  private BasicStatus motorBasicStatus = null;



  // Ends beam heating once the one minute timer runs out
  class HeatBeamTimer extends TimerTask
  {
    @Override
    public void run()
    {
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Beam heating has timed out for one minute!\n");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Terminating beam heating\n");
      if(actionsToTakeBitSet.get(5))
      {
        heatBeamVert(7);
      }
      if(actionsToTakeBitSet.get(6))
      {
        heatBeamHoriz(7);
      }
    }
  }



  private void retractMomentumScraper() {
    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " retractMomentumScraper()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " retractMomentumScraper()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " retractMomentumScraper()");
    }

    createProgressBar(0, 100, "Retract Momentum Scraper", true);
    // Marks the momentum scraper sub-step as started. The other steps use bits 10, 12 and 16–20.
    actionsSubStepsBitSet.set(8, true);


    // Regurgitate to log file
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin retracting the momentum scraper\n");

    // Send string array list of devices to read for setting
    String[] retractMomentumScraperDeviceNamesSettings = {"D:RJ410F"};
    // This field holds only the most recent device request. Each step overwrites it before calling
    // setACNETDevices or readACNETDevices.
    acnetDAQDevices = retractMomentumScraperDeviceNamesSettings;

    // Send double array list of device values to set 
    double[] retractMomentumScraperDeviceSettingsValue = {200.0};
    acnetDAQDeviceValuesToSet = retractMomentumScraperDeviceSettingsValue;

    // D_RJ410 is recorded as 67.0, while the value sent to D:RJ410F is 200.0.
    D_RJ410 = 67.0;

    setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Retract Momentum Scraper");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:RJ410 value to outer limit\n");

    // Send string array list of devices to read for status
    String[] retractMomentumScraperDeviceNamesStatus = {"D|RJ410F"};
    acnetDAQDevices = retractMomentumScraperDeviceNamesStatus;

    readACNETDevices(acnetDAQDevices, "Retract Momentum Scraper.  Reading D:RJ410F status for limit");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:RJ410 to move to outer limit\n");
  }


  private void moveBeamToFreq() {
    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " moveBeamToFreq()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " moveBeamToFreq()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " moveBeamToFreq()");
    }
    
    
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Move beam to frequency:\n");
    actionsSubStepsBitSet.set(10, true);
    
    // The requested frequency is multiplied by 4 before it is sent. For example,
    // moveBeamToFrequency 100 Hz gives a D:R3LLFR setting of 400 Hz.
    D_R3LLFR = moveBeamToFrequency * 4;
    
    createProgressBar(0, 100, "Move Beam to: " + D_R3LLFR + " Hz",true);
	
    // Regurgitate to log file
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin moving beam to frequency: " + D_R3LLFR + "\n");
    
    // Send string array list of devices to read for setting
    String[] moveBeamDeviceNamesSettings = {"D:R3LLFR"};
    acnetDAQDevices = moveBeamDeviceNamesSettings;
    
    // Send double array list of device values to set 
    double[] moveBeamDeviceSettingsValue = {D_R3LLFR};
    acnetDAQDeviceValuesToSet = moveBeamDeviceSettingsValue;
    
    setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Move beam to freq setting D:R3LLFR");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:R3LLFR value to " + D_R3LLFR + " Hz\n");
    
    // Send string array list of devices to read
    String[] moveBeamDeviceNamesReadings = {"D:R3LLFR"};
    acnetDAQDevices = moveBeamDeviceNamesReadings;
    
    readACNETDevices(acnetDAQDevices, "Move beam to freq reading D:R3LLFR");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:R3LLFR to get to requested frequency\n");
  }
  
  private void unbunchBeam(){
    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " unbunchBeam()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " unbunchBeam()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " unbunchBeam()");
    }

    createProgressBar(0, 100, "Unbunch The Beam", true);
    D_R3LLAM = 0.0;
    
    actionsSubStepsBitSet.set(12, true);
    
    // Regurgitate to log file
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin unbunching the beam\n");

    // Send string array list of devices to read for setting    
    String[] unbunchBeamDeviceName = {"D:R3LLAM"};
    acnetDAQDevices = unbunchBeamDeviceName;
    
    // Send double array list of device values to set 
    double[] unbunchBeamDeviceSettingsValue = {D_R3LLAM};
    acnetDAQDeviceValuesToSet = unbunchBeamDeviceSettingsValue;
    
    setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Unbunch The Beam.  Setting D:R3LLAM");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:R3LLAM value to 0 Volts\n");
    
    acnetDAQDevices = unbunchBeamDeviceName;
    readACNETDevices(acnetDAQDevices, "Unbunch The Beam.  Reading D:R3LLAM");
    addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:R3LLAM to get to 0 Volts\n");
  }

  /**
   * Each call runs exactly one part, chosen by whichPart. Values outside 2–7 do nothing. Parts B–G
   * are started one call at a time, and parts C–G mark sub-step bits 16–20.
   */
  private void heatBeamVert(int whichPart){
    // whichPart selects the step:
    // 2 calculate scraper position and move the scraper there, part B
    // 3 read D:DPVATT's setting value, part C
    // 4 read D:IBEAM for initial beam current, part D
    // 5 set D:DPVATT and set up timer for one minute, part E
    // 6 read D:IBEAM for current value and calculate beam loss, part F
    // 7 stop timer and put D:DPVATT back to D_DPVATT, part G

    displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " heatBeamVert()");
    publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " heatBeamVert()");
    if(classBugs) {
      System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " heatBeamVert()");
    }
    
    // Part B) Calculate scraper position and move it there
    if(whichPart == 2){
      try {
        // The scaling's primary index is passed to the stepping motor wrapper together with the
        // device name.
        ReadSetScaling motorDeviceInfo = new ReadSetScaling("D:TJ308F", 13);
        steppingMotorToMove = new PbarDebuncherBeamPrepStepMotor("D:TJ308F",
                                                            motorDeviceInfo.getPrimaryIndex(),
                                                            user);
        
        // Find current location of scraper D:TJ308
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Finding current D:TJ308 scraper location\n");        
        
        initialMotorPosition = steppingMotorToMove.getMotorPosition();
        
        // Prints at least two integer digits and exactly three decimals. For example, 5.5 becomes
        // "05.500".
        DecimalFormat df = new DecimalFormat("00.000");  // Used to format display strings
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " D:TJ308 initial scraper position = " + df.format(initialMotorPosition) + " mm\n");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " D:TJ308 initial scraper position = " + df.format(initialMotorPosition) + " mm");
        }
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Checking D:TJ308 basic status for \"on\"\n");
        motorBasicStatus = steppingMotorToMove.getMotorBasicStatus();
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " D:TJ308 basic status on = " + motorBasicStatus.isOn() + "\n");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " " +
                             " D:TJ308 basic status on = " + motorBasicStatus.isOn());
        }
        
        if(!motorBasicStatus.isOn()){
          postWarningMessage("Stepping motor D:TJ308 is off!  Attempting to turn motor on...");
          // No status recheck follows. The move below is attempted whether or not the motor comes
          // on.
          motorBasicStatus.setOn(true);
        }
      
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin vertical emittance calculation with a value of: " + df.format(vertEmittance) + " for vertical emittance\n");
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin vertical emittance calculation with a value of: " + df.format(scraperBetaY) + " for scraper beta y\n");
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Calculating setting value for scraper D:TJ308\n");
      
        // This is the square root of emittance times beta. With vertEmittance 10 and scraperBetaY
        // 13.9, it gives sqrt(139) ≈ 11.790. An emittance of 0.0 gives 0.0, and a negative product
        // gives NaN.
        desiredBeamSizeAtScraperVert = Math.sqrt(vertEmittance*scraperBetaY); // formula for finding desired beam size at the scraper
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert) + "\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert));
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert));
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired beam size at scraper vert = " + df.format(desiredBeamSizeAtScraperVert) + "\n");
        }

        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin desired scraper position calculation with a value of: " + df.format(scraperExtinctPointY) + " for scraper extinct point y\n");
        
        // The extinct-point offset is added to the beam size. Continuing the example, 11.790 + 4.0
        // = 15.790 mm. With zero emittance the scraper target is just 4.0 mm.
        desiredScraperPositionY = desiredBeamSizeAtScraperVert + scraperExtinctPointY; // formula for finding desired position of scraper
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Desired scraper position Y = " + df.format(desiredScraperPositionY) + " mm");
        }
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Begin moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        }

        steppingMotorToMove.moveSteppingMotorToLocation(desiredScraperPositionY);

        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Done moving scraper D:TJ308 to location: " + df.format(desiredScraperPositionY) + " mm");
        }

        // The position is read back after the move, so D_TJ308 holds where the motor ended up, not
        // the requested target.
        D_TJ308 = steppingMotorToMove.getMotorPosition();
        
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Scraper D:TJ308 final location is: " + df.format(D_TJ308) + " mm\n");
        }
        
        // The motor object is only released on success. If an exception occurs,
        // steppingMotorToMove keeps its reference.
        steppingMotorToMove = null;
        
      }
      catch (Exception ex) { ex.printStackTrace();
        // Any failure in part B is logged and shown, but not rethrown. The caller continues
        // without a final D_TJ308.
        postErrorMessage(ex.toString());
              
        addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308\n");
        displaySomeStatus("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308");
        publishMessage("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308");
        if(classBugs) {
          System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Error exception caught moving scraper D:TJ308\n");
        }
      }

    }
    
    // Part C) Read D:DPVATT's setting value
    if(whichPart == 3){
      actionsSubStepsBitSet.set(16, true);
      
      // Regurgitate to log file
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up to read D:DPVATT's settings value\n");
      
      // The underscore form "D_DPVATT" asks for D:DPVATT's setting value, not its reading. Part G
      // later writes that value back, so it must be stored in D_DPVATT before part 7 runs.
      String[] heatBeamVertDeviceNamesReadSettingsValuePartC = {"D_DPVATT"};
      acnetDAQDevices = heatBeamVertDeviceNamesReadSettingsValuePartC;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part C.  Reading D:DPVATT");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:DPVATT's settings value\n");
      
    }
    
    // Part D) Read IBEAM for initial beam current
    if(whichPart == 4){    
      actionsSubStepsBitSet.set(17, true);

      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up to read D:IBEAM \n");
    
      String[] heatBeamDebuncherBeamCurrentNameReading = {"D:IBEAM"};
      acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;
    
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part D.  Reading D:IBEAM");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:IBEAM reading\n");
    }
    
    // Part E) Set D:DPVATT and set up timer for one minute
    if(whichPart == 5){    
      actionsSubStepsBitSet.set(18, true);
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:DPVATT value to " + scraperDamperAttnVert + " dB\n");
  
      String[] heatBeamVertDeviceNamePartE = {"D:DPVATT"};
      acnetDAQDevices = heatBeamVertDeviceNamePartE;
      acnetDAQDeviceValuesToSet = new double[1];
      acnetDAQDeviceValuesToSet[0] = scraperDamperAttnVert;
      
      setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Heat Beam Vertically part E.  Setting D:DPVATT");
      // The array just passed to setACNETDevices is reused, and its one entry is switched to
      // "D_DPVATT". The underscore form reads the setting value, which the setting callback is
      // compared against, rather than the live reading.
      heatBeamVertDeviceNamePartE[0] = "D_DPVATT";
      acnetDAQDevices = heatBeamVertDeviceNamePartE;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part E.  Reading D:DPVATT setting value");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for the setting callback to agree with D:DPVATT's setting value\n");
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up beam heating timer for one minute\n");
      // The first run comes after 60000 ms, then it repeats every 60000 ms until cancel().
      // HeatBeamTimer calls part 7, which cancels the timer on its first run. beamHeatingTimer
      // must be non-null here.
      beamHeatingTimer.schedule(new HeatBeamTimer(), 60000, 60000);
    }
    
    // Part F) Read D:IBEAM for current value and calculate beam loss
    if(whichPart == 6){    
      actionsSubStepsBitSet.set(19, true);
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting up to read D:IBEAM 10% beam loss\n");
    
      String[] heatBeamDebuncherBeamCurrentNameReading = {"D:IBEAM"};
      acnetDAQDevices = heatBeamDebuncherBeamCurrentNameReading;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part F.  Reading D:IBEAM");
      
      // The target is 90% of D_IBEAM, the current left after about 10% beam loss. For example, 20
      // mA gives 2.0 and then 18.000 mA. It uses whatever D_IBEAM holds at this point.
      debuncherBeamLossValue = (D_IBEAM/10);
      debuncherBeamLossValue = debuncherBeamLossValue * 9;
      
      DecimalFormat df = new DecimalFormat("00.000");
      
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Waiting for D:IBEAM reading loss to be ~ " + df.format(debuncherBeamLossValue) + " mA\n");
    }
    
    // Part G) Stop timer and put scraper damper back
    if(whichPart == 7){    
      // java.util.Timer.cancel() ends this Timer for good. Any later schedule() on the same object
      // throws IllegalStateException, so another part 5 needs a new Timer in beamHeatingTimer.
      beamHeatingTimer.cancel();

      actionsSubStepsBitSet.set(20, true);

      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Setting D:DPVATT to " + D_DPVATT + " dB\n");
      
      String[] heatBeamVertDeviceNamePartG = {"D:DPVATT"};
      acnetDAQDevices = heatBeamVertDeviceNamePartG;
      
      // This restores the attenuation saved in D_DPVATT. If nothing was stored there, the starting
      // -1.0 is sent.
      acnetDAQDeviceValuesToSet = new double []{D_DPVATT};
      
      setACNETDevices(acnetDAQDevices, acnetDAQDeviceValuesToSet, "Heat Beam Vertically part G.  Setting D:DPVATT");
      heatBeamVertDeviceNamePartG[0] = "D_DPVATT";
      acnetDAQDevices = heatBeamVertDeviceNamePartG;
      
      readACNETDevices(acnetDAQDevices, "Heat Beam Vertically part G.  Reading D:DPVATT setting value");
      addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() + " Checking D:DPVATT readback value\n");
    }
  }
}
