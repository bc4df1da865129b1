package gov.velvetro.controls.fe.irm.TestDAE;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

/**
 * This test is a little less interesting than TestDAE since it has no window.
 * Instead, this client merely starts a job that gathers data once a second
 * and prints each reading to the terminal.
 */

public class Example1 extends Thread
{

  // these are the devices that we are going to be fetching data from
  String[] devices     = { "L:GR1MID", "L:GR2MID", "L:GR3MID", "L:GR4MID", "L:GR5MID", "M:OUTTMP"};

  DaqUser theUser;
  /**
   * Stays null until the job is built below. The shutdown hook checks for null because it is
   * registered before this field is assigned.
   */
  DaqJob theJob = null;

  /**
   * Builds and runs the job inside the constructor, so construction does not return until
   * waitForCompletion does. This object is also the shutdown hook, and a hook must be an unstarted
   * thread, so start() is never called on it.
   */
  public Example1()
  {
    super();
    
    // define what we will do when we get stopped due to a control-c etc.
    Runtime.getRuntime().addShutdownHook(this);
    
    // Define our user
    theUser = new DaqUser("Example1Job", "daqhost.example");
    
    // Create our item that we are going to use.
    AcceleratorDevicesItem devicesItem = new AcceleratorDevicesItem();
    
    // Populate this item with each of the devices
    for (int i = 0; i < devices.length; i++)
    {
      devicesItem.addDevice(new MyAcceleratorDevice(devices[i], 12, 0, 0));
    }
    
    // Now, create the DaqJob
    theJob = new DaqJob(
          // The source of the data
          new AcceleratorSource(),
          
          // Where the output of the job goes
          new DaqEngineTerminalOutputDisposition("Example1", true, false, false, false, false),
          // The item that we are going to be giving as a request
          devicesItem, 
          // The event that we are going to be basing this on.
          // Just a simple time event.
          new DeltaTimeEvent(1000L), 
          theUser,
          
          // The job configuration
          new DaqJobControl(null,null,null,true));
              
    // now start the Job
    try 
    {	
      theJob.start();
      // Blocks the main thread here. Because the hook is registered, a control-C still stops the
      // job.
      theJob.waitForCompletion();
    }
    catch (Exception e) 
    {	
      System.out.println("GetAcceleratorDeviceReading DaqJob.start() failed: " + e);
    }
  }
  
  public static void main(String[] args)
  {
    new Example1();
  }
  
  /**
   * Shutdown hook: stops the job if it still exists.
   */
  public void run()
  {
	System.out.println();
	System.out.println("Stopping the job...");
    try
    {
      // stillExists avoids stopping a job that has already ended. Any failure is ignored because
      // the JVM is exiting anyway.
      if (theJob != null && theJob.stillExists())
        theJob.stop();
    }
    catch (Exception e){} // nothing we can do
  }
}
