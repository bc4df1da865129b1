package gov.velvetro.controls.applications.pbarglobalhealth;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import java.util.Date;
import javax.swing.JLabel;

final public class PbarGlobalHealth extends JControlsFrame implements ReadingCallback,
                                                             MouseListener, 
                                                             ActionListener, 
                                                             MouseMotionListener, 
                                                             DataEventObserver {

 private static DaqUser user = null;
 private DaqJob daqJob = null;
 private static boolean classBugs = false;
 private static PbarGlobalHealth pbarGlobalHealth = null; 
 private boolean D_REG120Error = false;
 private boolean D_REGAP2Error = false;
 
 private String[] event00DeviceNames = null;
 /**
  * Index 0 holds D:REG120 and index 1 holds D:REGAP2.
  */
 private double[] event00DeviceValues = null;
 private String[] timedDeviceNames = null;
 
 /**
  * Counts the distinct devices reported in the current super cycle. Evaluation runs when it
  * reaches 2 and resets it.
  */
 private int allEvent00DeviceValues = 0;
 private Color myGreenColor = new Color(0,153,9);
 /**
  * Only bit 26 is read. When it is set, the next evaluation shows red and clears it.
  */
 private BitSet event80DataReturnedError = null;  
 /**
  * Bit 0 marks D:REG120 and bit 1 marks D:REGAP2 as reported in the current super cycle. Both bits
  * are cleared after each evaluation.
  */
 private BitSet event00DataReturned = null;
 private JLabel title3 = null;
 /**
  * These hold the values from the previous evaluation. They are static, so every instance of this
  * class shares them.
  */
 private static double D_REG120_VALUE = 0;
 private static double D_REGAP2_VALUE = 0;


 /**
  * Builds a job that reads every device in timedDeviceNames every 3000 ms and delivers the
  * readings to this object.
  */
 final private class UpdateTimedAcnetDevices implements ReadingCallback{
  private DaqUser user;
  private DaqJob daqJob = null;

  private void initTimedDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " initTimedDAQJob()");
   publishMessage("Time: " + timeStamper() + " initTimedDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " initTimedDAQJob()");

   user = (DaqUser)ApplicationManager.getDaqUser();
   AcceleratorDevicesItem adi = new AcceleratorDevicesItem();

   for(int i = 0; i < timedDeviceNames.length; i++){
    AcceleratorDevice ad = new AcceleratorDevice(timedDeviceNames[i]);
    adi.addDevice(ad);
   }//end for(int i = 0; i < timedDeviceNames.length; i++)

   DataSource si = new AcceleratorSource();
   DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(this);
   DaqJobControl daqJobControl = new DaqJobControl();
   // Read the timed devices every 3000 ms
   DeltaTimeEvent deltaTimeEvent = new DeltaTimeEvent(3000L);
   // The job is only built here. startTimedDAQJob starts it.
   daqJob = new DaqJob(si, dcd, adi, deltaTimeEvent, user, daqJobControl);
  }//end private void initTimedDAQJob()

  private void startTimedDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " startTimedDAQJob()");
   publishMessage("Time: " + timeStamper() + " startTimedDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " startTimedDAQJob()");

   // Each start builds a new job and overwrites daqJob. The previous job must be stopped first, or
   // it keeps running with no reference left to stop it.
   initTimedDAQJob();

   try{
    daqJob.start();
    displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startTimedDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job setup completed - startTimedDAQJob()");
    if(classBugs){
     System.out.println("Time: " + timeStamper() + " Job setup completed - startTimedDAQJob()");
    }
   }
   catch(Exception e){
    // A failed start is only printed to standard output. The caller gets no indication and the
    // status line is not updated.
    System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());
   }
  }//end private void startTimedDAQJob()

  private void stopTimedDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " stopTimedDAQJob()");
   publishMessage("Time: " + timeStamper() + " stopTimedDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " stopTimedDAQJob()");

   try{
    // After a stop daqJob is null, so a second stop throws NullPointerException, which the catch
    // below prints.
    daqJob.stop();
    daqJob.clearReferences();
    daqJob = null;
    displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopTimedDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job Stopped - stopTimedDAQJob()");
    if (classBugs)
     System.out.println("Time: " + timeStamper() + " Job Stopped - stopTimedDAQJob()");
   }
   catch(Exception e){
    System.out.println("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
   }
  }//end private void stopTimedDAQJob()

 }//end class UpdateTimedAcnetDevices implements ReadingCallback


 /**
  * Collects one good reading each of D:REG120 and D:REGAP2 per clock event 0. It evaluates once
  * both have arrived and colours title3 by the result.
  */
 final private class CheckAcnetDevicesOnSuperCycle implements ReadingCallback{
  private DaqUser user = null;
  private DaqJob daqJob = null;

  @Override
  public void reading(WhatDaq daqObj, int daqToken, int statusCodeObj, Date timeObj, 
		                  CollectionContext collectionContext, double value){
    String deviceName = daqObj.getDeviceName();
    int deviceIndex = daqObj.getDeviceIndex();
   
   if (classBugs)
	System.out.println("Time: " + timeStamper() + " Device name: " + deviceName + " Device index: " + deviceIndex + " Device value = " + value);
	
   // A status code of 0 means a good reading
   if(statusCodeObj == 0){   	   
	// compareTo == 0 is an exact, case-sensitive match on the device name.
	if(deviceName.compareTo("D:REG120") == 0 ){
    // A repeat reading from D:REG120 before D:REGAP2 has reported is dropped, so the counter
    // reaches 2 only after both devices have reported in this cycle.
    if(pbarGlobalHealth.event00DataReturned.get(0)) return;
    if(statusCodeObj != 0){
     pbarGlobalHealth.D_REG120Error = true;
     pbarGlobalHealth.event00DeviceValues[0] = -1;
	 pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;	              
     pbarGlobalHealth.event00DataReturned.set(0);
  
     if(classBugs)
      System.out.println("D:REG120 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
    }
    else{
     pbarGlobalHealth.D_REG120Error = false;
     pbarGlobalHealth.event00DeviceValues[0] = value;
     pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;
     pbarGlobalHealth.event00DataReturned.set(0);
   
     if(classBugs)
      System.out.println("D:REG120 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
    }//end if(statusCodeObj != 0)
   }
       
   if(deviceName.compareTo("D:REGAP2") == 0 ){
	 // Same guard for D:REGAP2 using bit 1. An early return here also skips the completion check
	 // below.
	 if(pbarGlobalHealth.event00DataReturned.get(1)) return;
     if(statusCodeObj != 0){
      pbarGlobalHealth.D_REGAP2Error = true;
      pbarGlobalHealth.event00DeviceValues[1] = -1;
      pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;
      pbarGlobalHealth.event00DataReturned.set(1);
   
      if(classBugs)
       System.out.println("D:REGAP2 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
     }
     else{
      pbarGlobalHealth.D_REGAP2Error = false;
      pbarGlobalHealth.event00DeviceValues[1] = value;
      pbarGlobalHealth.allEvent00DeviceValues = pbarGlobalHealth.allEvent00DeviceValues + 1;
      pbarGlobalHealth.event00DataReturned.set(1);
   
      if(classBugs)
       System.out.println("D:REGAP2 allTimedDeviceValues = " + pbarGlobalHealth.allEvent00DeviceValues);
     }//end if(statusCodeObj != 0)
    }//end if(deviceName.compareTo("D:REGAP2") == 0)
	   
   }//end if(statusCodeObj == 0)
    
   // A reading with a non-zero status changes neither the counter nor the bits, so the cycle stays
   // open until a good reading of the missing device arrives.
   if(statusCodeObj != 0){
    displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + statusCodeObj);
    if(classBugs) publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + statusCodeObj); 
    if(classBugs) System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + statusCodeObj); 
   }//end if(statusCodeObj != 0)
	
   // Both super-cycle devices have reported
   if(allEvent00DeviceValues == 2){
    if(classBugs) displaySomeStatus("Time: " + timeStamper() + " Returned event 0x00 DAQ values count = " + pbarGlobalHealth.allEvent00DeviceValues);
    if(classBugs) publishMessage("Time: " + timeStamper() + " Returned event 0x00 DAQ values count = " + pbarGlobalHealth.allEvent00DeviceValues);
    if(classBugs) System.out.println("Time: " + timeStamper() + " Returned event 0x00 DAQ values count = " + pbarGlobalHealth.allEvent00DeviceValues);
    // The counter and bits are reset before evaluating, so the next clock event starts a new pair.
    pbarGlobalHealth.allEvent00DeviceValues = 0;
	   
    pbarGlobalHealth.event00DataReturned.clear();
    evaluateSuperCycleEventDevices();
   }//end if(allEvent00DeviceValues == 2)
  }//end reading Method
  
  private void initSuperCycleDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " initSuperCycleDAQJob()");
   publishMessage("Time: " + timeStamper() + " initSuperCycleDAQJob()") ;
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " initSuperCycleDAQJob()");

   user = (DaqUser)ApplicationManager.getDaqUser();   
   AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
   
   for(int i = 0; i < event00DeviceNames.length; i++){
	  AcceleratorDevice ad = new AcceleratorDevice(event00DeviceNames[i]);
      adi.addDevice(ad);
   }//end for(int i = 0; i < event00DeviceNames.length; i++)

   DataSource si = new AcceleratorSource();
   DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(this);	   
   DaqJobControl daqJobControl = new DaqJobControl();
   // The job fires on clock event 0, which the log messages call event 0x00.
   ClockEvent clockEvent = new ClockEvent(0);
   daqJob = new DaqJob(si, dcd, adi, clockEvent, user, daqJobControl);
   
  }//end private void initSuperCycleDAQJob()
  
  private void startSuperCycleDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " startSuperCycleDAQJob()");
   publishMessage("Time: " + timeStamper() + " startSuperCycleDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " startSuperCycleDAQJob()");
   
   // Each start overwrites daqJob, so stop the running job before starting again.
   initSuperCycleDAQJob();  
  
   try{
    daqJob.start();
	displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startSuperCycleDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job setup completed - startSuperCycleDAQJob()") ;
    if(classBugs){
     System.out.println("Time: " + timeStamper() + " Job setup completed - startSuperCycleDAQJob()");
	}
   }
   catch(Exception e){
	   System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());
   }	
  }//end private void startSuperCycleDAQJob()
  
  private void stopSuperCycleDAQJob(){
   displaySomeStatus("Time: " + timeStamper() + " stopSuperCycleDAQJob()");
   publishMessage("Time: " + timeStamper() + " stopSuperCycleDAQJob()");
   if(classBugs)
    System.out.println("Time: " + timeStamper() + " stopSuperCycleDAQJob()");
	

   try{
    daqJob.stop();
    daqJob.clearReferences();
	daqJob = null;
    displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
    publishMessage("Time: " + timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()") ;
    if (classBugs)
     System.out.println("Time: " + timeStamper() + " Job Stopped - stopGlobalHealthDAQJob()");
   }
   catch(Exception e){
	   System.out.println("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
   }
  }//end private void stopSuperCycleDAQJob()

  /**
   * title3 turns green only when bit 26 is clear, no error flag is set, and both values rose since
   * the last evaluation. Otherwise it turns red.
   */
  private void evaluateSuperCycleEventDevices(){
   displaySomeStatus("Time: " + timeStamper() + " evaluateSuperCycleEventDevices()");
   if(classBugs)
   publishMessage("Time: " + timeStamper() + " evaluateSuperCycleEventDevices()");  
   if(classBugs)
   System.out.println("Time: " + timeStamper() + " evaluateSuperCycleEventDevices()");

   if(26.0 > 0){
    if(pbarGlobalHealth.event80DataReturnedError.get(26) == false){  	   	  
  
     if(pbarGlobalHealth.D_REG120Error == false && pbarGlobalHealth.D_REG120Error == false){ 
      // Green only when both values rose since the last evaluation
      if(pbarGlobalHealth.event00DeviceValues[0] > D_REG120_VALUE && pbarGlobalHealth.event00DeviceValues[1] > D_REGAP2_VALUE){
	   // The comparisons are strict, so an unchanged value counts as not rising. With the stored
	   // values starting at 0, the first evaluation is green only if both readings are above 0.
	   D_REG120_VALUE = pbarGlobalHealth.event00DeviceValues[0];
       D_REGAP2_VALUE = pbarGlobalHealth.event00DeviceValues[1];
       pbarGlobalHealth.title3.setForeground(myGreenColor);
 
       displaySomeStatus("Time: " + timeStamper() + " D:REG120 = " + D_REG120_VALUE);
       if(classBugs)
        publishMessage("Time: " + timeStamper() + " D:REG120 = " +  D_REG120_VALUE);
 	   if(classBugs)
		System.out.println("Time: " + " D:REG120 = " +  D_REG120_VALUE);
        displaySomeStatus("Time: " + timeStamper() + " D:REGAP2 = " + D_REGAP2_VALUE);
       if(classBugs)
        publishMessage("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
	  if(classBugs)
	   System.out.println("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
      }//end if both values rose
      else{
	   // The stored values are replaced in both branches, so each evaluation compares against the
	   // one just before it. For example, stored 100 and 50 with new 101 and 50 gives red, because
	   // D:REGAP2 did not strictly rise, and 101 and 50 become the stored values.
	   D_REG120_VALUE = pbarGlobalHealth.event00DeviceValues[0];
       D_REGAP2_VALUE = pbarGlobalHealth.event00DeviceValues[1];
       pbarGlobalHealth.title3.setForeground(Color.red);
	  
       displaySomeStatus("Time: " + timeStamper() + " D:REG120 = " + D_REG120_VALUE);
       if(classBugs)
	    publishMessage("Time: " + timeStamper() + " D:REG120 = " +  D_REG120_VALUE);
       if(classBugs)
        System.out.println("Time: " + " D:REG120 = " +  D_REG120_VALUE);
       displaySomeStatus("Time: " + timeStamper() + " D:REGAP2 = " + D_REGAP2_VALUE);
       if(classBugs)
        publishMessage("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
       if(classBugs)
        System.out.println("Time: " + timeStamper() + " D:REGAP2 = " +  D_REGAP2_VALUE);
	  }//end else
     }//end if(D_REG120Error == false && D_REG120Error == false)
     else{
      // The error flags are cleared here and the stored values are left as they were. An errored
      // cycle turns the title red once, and the next cycle compares against the values stored
      // before the error.
      if(pbarGlobalHealth.D_REG120Error == true)
       pbarGlobalHealth.D_REG120Error = false;        
      if(pbarGlobalHealth.D_REGAP2Error == true)
       pbarGlobalHealth.D_REGAP2Error = false;
	  	  	  
	  pbarGlobalHealth.title3.setForeground(Color.red);
     }//end else
    }//end if(event80DataReturnedError.get(26) == false)
    else{
     // A set bit 26 turns only this evaluation red because it is cleared here. The stored previous
     // values stay unchanged.
     pbarGlobalHealth.event80DataReturnedError.clear(26);
	 pbarGlobalHealth.title3.setForeground(Color.red);
    }
   }//end if(26.0 > 0)
  }//end evaluateSuperCycleEventDevices() 
  
 }//end class CheckAcnetDevicesOnSuperCycle implements ReadingCallback
 
}//end public class PbarGlobalHealth extends JControlsFrame implements ReadingCallback,
