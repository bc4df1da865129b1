/*
 * Command-line tool that, once a watched clock event arrives, repeatedly arms the scope, triggers
 * the range module and saves a window of channel 1 waveforms as gzipped comma-separated text
 * files. main stores the directory, run length and trigger spacing in static fields and builds one
 * instance; the constructor connects to the scope, the range module and the acquisition engine,
 * then subscribes an EventWatcher to clock events 77 and 92. The watcher's update runs the whole
 * capture loop inside the event callback, calling getTheData, which reads the waveforms and hands
 * them to saveMultipleWaveforms, and ends the process once the duration has passed.
 */
package gov.velvetro.controls.applications.tevmtn;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.oac.clients.tevmtn.MtnRangeModule;
import gov.velvetro.controls.daq.oac.clients.tevmtn.Yokogawa7200;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.swing.JOptionPane;

public class DancingBunchData {

  private static DaqUser daqUser;
  private static EventDataItem eventMonitorItem;
  private static EventWatcher eventWatcher;

  private static Yokogawa7200 theScope;
  private static MtnRangeModule mtnRange;

  private static String dir, filename;
  /**
   * Units differ: duration and deltaTime are seconds, delay is milliseconds and initTime is a
   * System.currentTimeMillis value; deltaTime starts at 0, so the first file is data_0.txt.gz.
   */
  private static long initTime, duration, delay, deltaTime;

  /**
   * Used only for log output; the first handled trigger event raises it to 2 before the loop
   * prints it.
   */
  private static int nTrig = 1;

  //---------------------------------------------------------------------
  /**
   * Constructor
   */
  public DancingBunchData() {

    pln("In DancingBunchData constructor...");

    // Turn on scope debugging statements
     Yokogawa7200.setClassBugs(true);

    // Create a new instance of the Yokogawa7200 class
    theScope = new Yokogawa7200( "scope00.example");
    mtnRange = new MtnRangeModule( "rangemodule00.example");

    // Send simple commands
    theScope.doIDN();

    String engineName = "engine02.example";

    // Register with the data acquisition engine under the login name
    daqUser = new DaqUser(System.getProperty("user.name"), engineName);
    System.out.println("DaqUser DAE Identity = "+daqUser.getIdentity());

    eventWatcher = new EventWatcher();   // "observer"
    eventMonitorItem = new EventDataItem();

    eventMonitorItem.add( new ClockEvent(77), eventWatcher);
    eventMonitorItem.add( new ClockEvent(92), eventWatcher);

    // Events can arrive as soon as observing starts, so main must fill dir, duration and delay
    // before constructing, as it does.
    eventMonitorItem.startObserving( new AcceleratorSource(), 0);

  } // end constructor DancingBunchData

  //--------------------------------------------------------------------
  public static void main( String args[]) {

    // Exactly three arguments are required; otherwise usage is printed and the process exits with
    // status 0.
    if ( args.length != 3 ) {
      pln("java DancingBunchData <data directory> <duration in secs> <time in secs between triggers>");
      System.exit(0);
    }

    dir = args[0];
    duration = Long.parseLong( args[1]);
    // duration stays in seconds to match deltaTime, while delay becomes milliseconds for
    // Thread.sleep, e.g. 10 becomes 10000; a non-numeric argument throws NumberFormatException.
    delay = 1000 * Long.parseLong( args[2]);

    // There's only one constructor...
    new DancingBunchData();

  } // end main

  //--------------------------------------------------------------------
  // Retrieve the data and save it
  //--------------------------------------------------------------------
  private static void getTheData () {

    // Time delay to wait for 1st scope acquisition
    try {
      pln("sleep to wait for scope acquisition");
      // This pause precedes every read, so each capture cycle lasts at least delay plus 3 s.
      Thread.sleep(3000);
    }
    catch ( InterruptedException ix ) {}

    int earlyRecord = theScope.queryEarliestRecordNumber();
    int trigPos   = theScope.queryWaveformTrigPos();

    // Remember scope uses 0 based memory offset from start of acquisition record
    int startPos = Math.max( 0, trigPos-100);
    // The window runs from 100 samples before the trigger position to 600 after, clamped at both
    // ends; e.g. trigPos 50 gives startPos 0 and endPos 650.
    int endPos = Math.min( 16031999, trigPos+600);

    // channel 1
    float multipleWF[][] = theScope.getMultipleWaveformData( 1, earlyRecord, 0, startPos, endPos);
    saveMultipleWaveforms( multipleWF);
  }

  //--------------------------------------------------------------------
  /**
   * Dump the waveforms to a gzipped file (comma delimited, one row per line)
   */
  private static void saveMultipleWaveforms(float[][] data) {

    // A missing waveform shows an error dialog and writes no file, and the capture loop goes on to
    // the next trigger.
    if ( data == null ) {

      String msg = "No waveform available - waiting for trigger?";
      String title = "Scope Error";

      JOptionPane.showMessageDialog( null, msg, title, JOptionPane.ERROR_MESSAGE);
      return;
    }

    // filename must be set by the watcher before each call; a repeated name overwrites that file.
    File file = new File( dir+"/"+filename);

    try {

      DataOutputStream out = new DataOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(file))));

      // Every row is written with the first row's length, so data needs at least one row and no
      // row shorter than the first.
      int rowLength = data[0].length;

      for (int m = 0; m < data.length; m++) {
        for (int n = 0; n < rowLength; n++) {
          // A comma goes before every value except the first, so a row of 1.0 and 2.5 becomes
          // "1.0,2.5" plus a newline.
          if (n != 0) out.writeBytes(",");
          out.writeBytes(Float.toString(data[m][n]));
        }

        out.writeBytes("\n");
      }
      out.flush();
      out.close();
    }
    catch ( IOException ioe ) {

      // Report problem
      String fileError = "Error saving waveform data to "+ file.getAbsoluteFile();
      // The error is only reported; capture continues with the next trigger.
      JOptionPane.showMessageDialog( null, fileError, "File error", JOptionPane.ERROR_MESSAGE);
    }
  }

  //--------------------------------------------------------------------
  // The inner class that listens for clock events...
  //--------------------------------------------------------------------
  class EventWatcher implements DataEventObserver {

  //--------------------------------------------------------------------
  public synchronized void update ( DataEvent request, DataEvent reply) {

    try {

      // Replies that are not clock events are ignored.
      if ( reply instanceof ClockEvent ) {

        int evno = ((ClockEvent)reply).getClockEventNumber();

        System.out.println("Saw clock event $"+Integer.toHexString (evno).toUpperCase()+"  "+
                               ((ClockEvent)reply).getClockEventName()+"\t@ "+reply.getDate());

        switch (evno) {
          case 64:
          case 77:
            System.out.println("Scope should have armed.");
            break;

          case 91:
          case 92:
            System.out.println("Scope should have triggered.");
            nTrig++;

            // Start data acquisition
            System.out.println("Start data acquisition.");
            // deltaTime is measured from this first trigger event, not from program start.
            initTime = System.currentTimeMillis();
            filename = "data_"+deltaTime+".txt.gz";
            getTheData();

            // deltaTime is checked before each cycle, so the last file can be named at or past
            // duration; with delay 10 s the first loop file is named at least data_13, since the
            // first read already slept 3 s.
            while ( deltaTime < duration ) {

              try {
                pln("sleep between triggers");
                // An interruption is only printed, deltaTime is not updated and the loop tries
                // again.
                Thread.sleep(delay);
                theScope.arm();
                mtnRange.trigger();
                deltaTime = (System.currentTimeMillis() - initTime) / 1000;
                filename = "data_"+deltaTime+".txt.gz";
                pln( "trigger # "+nTrig++);
                getTheData();
              }
              catch (InterruptedException ie) {
                ie.printStackTrace();
              }
            }

            System.out.println("\nEnding DancingBunchData");
            // The process exits with status 1 here, so update never returns normally from this
            // case.
            System.exit(1);

            break;

          default: break;
        }   // end switch
      } // end if clock event
    } // end try
    catch (Exception ix) {
      // Any exception, including one thrown from getTheData inside the loop, is only printed; the
      // loop is abandoned and the process keeps running.
      System.out.println(ix);
    }
  } // end update
  } // end EventWatcher

  //--------------------------------------------------------------------
  public static void pln (String s) {
    System.out.println (s);
  }
} // end DancingBunchData
