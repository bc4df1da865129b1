/*
 * Reads and prints the configuration of one RampDevice473 card, then writes a fixed set of values
 * only if the operator types YyY. The writes end with a 64-row F(t) table holding one sine period.
 * The DaqUser is used only to change the settings state, and every read and write goes through the
 * card object. Declining, a console error or a refused settings state each end the program before
 * any write.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.acquire.SettingsStateException;
import gov.velvetro.controls.daq.items.rampdevice.InterruptLevel473;
import gov.velvetro.controls.daq.items.rampdevice.RampDevice473;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Ramp473Example {


  public static void main (String[] args) {


    //
    // connect to the host
    //

    String dseName = "dse07.velvetro.gov";
    String deviceName = "Z:C4733";
    System.out.println("Using engine = " + dseName);
    DaqUser theGuy = new DaqUser(System.getProperty("user.name"), dseName);


    //
    // Lets create a ramp object
    //
    RampDevice473 rampCard = RampDevice473.createRampDevice(deviceName);
    System.out.println("created " + rampCard);
    System.out.println(deviceName + " " + rampCard.getClass().getName());


    System.out.println("\n");
    System.out.println("card type = " + rampCard.getCardType());
    System.out.println("firmware version = " + rampCard.getFirmwareVersion());

    // Read once here and reused below as the base for the F(t) table timing.
    double dl = rampCard.getUpdateFrequency();
    System.out.println("update frequency = " + dl );

    System.out.println("ramp enable = " + rampCard.getRampEnable());
    // Scale factors and offsets are read from index 1 through 31, while delays and interrupt
    // levels below start at index 0.
    for ( int dex = 1; dex < 32; dex++ )
      System.out.println(" scale factor " + dex + ": " + rampCard.getScaleFactor(dex));

    for ( int dex = 1; dex < 32; dex++ )
      System.out.println(" offset " + dex + ": " + rampCard.getOffset(dex));

    for ( int dex = 0; dex < 32; dex++ )
      System.out.println(" delay " + dex + ": " + rampCard.getDelay(dex));

    for ( int dex = 0; dex < 32; dex++ ) {
      InterruptLevel473 interruptLevel = rampCard.getInterruptLevel(dex);
      System.out.println("\ninterrupt level " + dex);
      System.out.println("\tF(t) map index = " + interruptLevel.getFtMap());
      System.out.println("\tF(t) scale factor index = " + interruptLevel.getFtScaleFactor());
      System.out.println("\tOffset index = " + interruptLevel.getOffsetIndex());
      // Only clock event 0 of each level is shown, in uppercase hex.
      System.out.println("\tfirst clock event = 0x" + Integer.toHexString(interruptLevel.getClockEvent(0)).toUpperCase());
    }

    for ( int dex = 1; dex < 5; dex++ ) {
      int table[][] = rampCard.getFtTable(dex);
      System.out.println("\nTable " + dex);
      // Each table holds rows of [time, F(t)] pairs, and only the first getTableLength rows are
      // printed.
      for ( int startIndex = 0; startIndex < rampCard.getTableLength(); startIndex++ )
        System.out.println("\t\tF(t) row " + startIndex + ", time = "+table[startIndex][0] + ",  F(t) = " + Integer.toHexString(table[startIndex][1]));
    }

    System.out.println("\n");


    //
    // Now for the change everything example
    //

    System.out.print("Answer YyY to perform settings on device " + deviceName + ": ");
    BufferedReader console = new BufferedReader( new InputStreamReader(System.in));
    try {
      String response = console.readLine();
      // Exact, case-sensitive match: anything else, including end of input where readLine returns
      // null, exits with status 0 and makes no settings.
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
      // Runs before any setter, so a refused settings state ends the program with the card
      // unchanged.
      theGuy.modifySettingsState(ss, theGuy.getWho().getAccountPrivileges());
    } catch (SettingsStateException e) {
      System.out.println("Unable to modify setting state: " + e.getMessage());
      System.exit(0);
    }


    try {

      rampCard.setRampEnable(true);

      System.out.println("Setting scale factors");
      rampCard.setScaleFactor(1, 1.0D);
      rampCard.setScaleFactor(2, 2.0D);
      rampCard.setScaleFactor(3, 3.0D);

      System.out.println("Setting offsets");
      // Offsets 1 to 3 use the short overload with raw values, including both short extremes;
      // offsets 4 to 7 use the double overload.
      rampCard.setOffset(1, (short)800);
      rampCard.setOffset(2, Short.MAX_VALUE);
      rampCard.setOffset(3, Short.MIN_VALUE);
      rampCard.setOffset(4, 0.0D);
      rampCard.setOffset(5, 1.0D);
      rampCard.setOffset(6, -30.0D);
      rampCard.setOffset(7, 29.99D);

      System.out.println("Setting interrupt level 0 map numbers");
      rampCard.setFtMap(0, 1);
      rampCard.setFtMap(1, 1);
      rampCard.setFtMap(2, 2);

      System.out.println("Setting F(t) scale factor");
      rampCard.setFtScaleFactor(0, 1);

      System.out.println("Setting offset");
      rampCard.setOffsetIndex(0, 2);

      System.out.println("Setting interrupt level 0 F(t) table");

      int g[][] = new int[64][];
      int prevOffset = 0;
      double offset;
      double divisor = dl * 0.1D;
      for ( int row = 0; row < g.length; row++ ) {
        g[row] = new int[2];
        // Cumulative time for row r is (int)((r+1)*divisor/64), so the 64 rows span one period;
        // with dl = 720, divisor is 72, and rows 0, 1 and 63 give 1, 2 and 72.
        offset = (int)((double)(row+1)*(divisor/64.0));
        // Stores the step since the previous row rather than the cumulative time; with the same
        // numbers, rows 0 and 1 both store 1.
        g[row][0] = (int)offset - prevOffset;
        // Amplitude Short.MAX_VALUE keeps every value within -32767 to 32767; row 63 lands on a
        // full period and truncates to 0.
        g[row][1] = (int)(Math.sin(offset/divisor*2.0D*Math.PI)*(double)Short.MAX_VALUE);
        prevOffset = (int)offset;
      }
      rampCard.setFtTable(1, g);

    } catch ( AcnetException e ) {
      System.out.println("Error performing ramp card setting: " + e.getMessage());
      e.printStackTrace();
      System.exit(0);
    }
    

    // Reached only after every setting call returned without an AcnetException; this path exits
    // with status 1.
    System.exit(1);


  }

}
