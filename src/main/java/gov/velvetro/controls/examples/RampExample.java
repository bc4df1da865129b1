/*
 * Reads and prints a RampDevice card's type, firmware, update frequency, multipliers, level 0
 * clock events and waveform, then writes a fixed configuration after the operator types YyY. The
 * writes run only after the DaqUser enters settings mode. They end with an F(t) table that encodes
 * one sine period in sign-magnitude form. Every exit path uses status 0.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.acquire.SettingsStateException;
import gov.velvetro.controls.daq.items.rampdevice.RampDevice;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RampExample {


  public static void main (String[] args) {


    //
    // connect to the host
    //

    String dseName = "dse07.velvetro.gov";
    String deviceName = "S:465";
    DaqUser theGuy = new DaqUser(System.getProperty("user.name"), dseName);


    //
    // Lets create a ramp object
    //
    RampDevice rampCard = RampDevice.createRampDevice(deviceName);
    // Any non-null trouble string is printed and ends the program before the first read.
    String trouble = rampCard.getTrouble();
    if (trouble != null) {
      System.out.println(trouble);
      System.out.println("Exiting...");
      System.exit(0);
    }

    int dex = rampCard.getCardType();
    System.out.println("Ramp card type is: " + dex + " Firmware Version: " + rampCard.getFirmwareVersion());

    double dl = rampCard.getScaledUpdateFrequency();
    // The scaled value is multiplied by 1000 before being printed as Hz, and this scaled-up dl is
    // what the F(t) table below divides.
    dl *= 1000.0D;
    System.out.println("Update frequency is: " + dl + " Hz");

    System.out.print("Scale Factors: ");
    // Index ranges differ per list: scale factors run from 1 to getNumTables inclusive, F(t)
    // multipliers from 1 to getNumTables - 1, and G(i) and H(i) multipliers from 0 to getNumTables
    // - 1.
    for (int i = 1; i <= rampCard.getNumTables(); i++)
      System.out.print(rampCard.getScaleFactor(i) + " ");
    System.out.println("");

    System.out.print("Ft MDAT multipliers: ");
    for (int i = 1; i < rampCard.getNumTables(); i++)
      System.out.print(rampCard.getFtMdatMultiplier(i) + " ");
    System.out.println("");

    System.out.print("Gi MDAT multipliers: ");
    for (int i = 0; i < rampCard.getNumTables(); i++)
      System.out.print(rampCard.getGiMdatMultiplier(i) + " ");
    System.out.println("");

    System.out.print("Hi MDAT multipliers: ");
    for (int i = 0; i < rampCard.getNumTables(); i++)
      System.out.print(rampCard.getHiMdatMultiplier(i) + " ");  
    System.out.println("");

    System.out.println("");

    // Clock events of interrupt level 0 are printed in lowercase hex, one per array element.
    int clocks[] = rampCard.getClockEvents(0);
    System.out.print("Level 0 clock events: ");
    for (int i = 0; i < clocks.length; i++)
      System.out.print(Integer.toHexString(clocks[i]) + " ");
    System.out.println("");

    System.out.println("Level 0 waveform:   " + rampCard.getOutput(0));

    System.out.println("");
    
    //
    // Now for the change everything example
    //

    System.out.print("Answer YyY to perform settings on device " + deviceName + ": ");
    BufferedReader console = new BufferedReader( new InputStreamReader(System.in));
    try {
      String response = console.readLine();
      if ( !"YyY".equals(response) ) {
        System.out.println("Exit without performing settings");
        System.exit(0);
      }
    } catch ( IOException e ) {
      System.out.println("Error reading console input: " + e.getMessage());
      System.out.println("Exit without performing settings");
      System.exit(0);
    }

    //
    // Lets enter setting mode...
    //
    SettingsState ss = new SettingsState(true, 1);
    try {
      theGuy.modifySettingsState(ss, theGuy.getWho().getAccountPrivileges());
    } catch (SettingsStateException e) {
      System.out.println("Unable to modify setting state: " + e.getMessage());
      System.exit(0);
    }


    try {

      rampCard.setRampEnable(true);

      System.out.println("Setting update frequency");
      // Changed after dl was read, so the F(t) table below is timed from the frequency the card
      // had before this call.
      rampCard.setScaledUpdateFrequency(10);

      System.out.println("Setting scale factors");
      rampCard.setScaleFactor(1, 1.0D);
      rampCard.setScaleFactor(2, 2.0D);
      rampCard.setScaleFactor(3, 3.0D);

      System.out.println("Setting interrupt level 0 map numbers");
      rampCard.setMaps(0, 1, 1, 1);

      System.out.println("Setting F(t) scale factor");
      rampCard.setFtScaleFactor(0, 1);

      System.out.println("Setting G(i) scale factor");
      rampCard.setGiScaleFactor(0, 2);

      System.out.println("Setting H(i) scale factor");
      rampCard.setHiScaleFactor(0, 3);

      System.out.println("Setting MDAT multipliers");
      rampCard.setFtMdatMultiplier(0, 0);
      rampCard.setGiMdatMultiplier(0, 9);
      rampCard.setHiMdatMultiplier(0, 12);

      System.out.println("Setting G and H abcissas");
      // The same three abscissas go to both G and H, and the same ordinates are written to both
      // below.
      short headers[] = { 0, 13653, 27302 };
      rampCard.setGAbscissa(headers);
      rampCard.setHAbscissa(headers);

      System.out.println("Setting interrupt level 0 TCLK events");
      short events[] = { 33, 35 };
      rampCard.setClockEvents(0, events);

      System.out.println("Setting interrupt level 0 G and H ordinates");
      short ordinates[] = {17, 51, 85};
      rampCard.setGOrdinate(1, ordinates);
      rampCard.setHOrdinate(1, ordinates);

      System.out.println("Setting G/H table MDAT selection");
      rampCard.setMdat((byte) 24, (byte) 41);

      System.out.println("Setting interrupt level 0 F(t) table");

      int g[][] = new int[64][];
      int prevOffset = 0;
      double offset;
      // With a scaled frequency of 0.72, dl is 720 and divisor is 72, so rows advance by 1.125
      // time units, truncated to whole steps, across one sine period.
      double divisor = dl * 0.1D;
      for ( int row = 0; row < g.length; row++ ) {
        g[row] = new int[2];
        offset = (int)((double)(row+1)*(divisor/64.0));
        g[row][0] = (int)offset - prevOffset;
        // Amplitude here is 65535 rather than Short.MAX_VALUE, so negative values need the
        // separate sign handling below.
        double value = Math.sin(offset/divisor*2.0D*Math.PI)*65535.0D;
        g[row][1] = (int)value;
        // negative values are stored as magnitude with the sign in bit 15 of the time
        if ( value < 0.0D ) {
          // Worked case: a step of 1 with value -32767.5 truncates to -32767, then stores time
          // 0x8001 and F(t) 32767.
          g[row][0] = g[row][0] | (1<<15);
          g[row][1] = -g[row][1];
        }
        // prevOffset keeps the truncated cumulative time, so the steps, before any sign bit is
        // added, sum to the last row's time.
        prevOffset = (int)offset;
      }
      rampCard.setFtTable(1, g);

    } catch ( AcnetException e ) {
      System.out.println("Error performing ramp card setting: " + e.getMessage());
      e.printStackTrace();
      System.exit(0);
    }

    System.exit(0);


  }

}
