/*
 * Writes values to control-system devices through setting jobs and blocks the caller until every
 * requested setting has reported back. A transmitSettings call first resets the shared
 * settingsMade and settingsErrors maps for its keys. It then starts a new DaqJob for each
 * device/property/element key not yet seen, or pushes the new value into the job already held in
 * settingMap. It polls every 50 ms until completion callbacks have marked all keys done or
 * isCancelled is set. settingComplete fills the two maps from the callback side, so the methods
 * that touch them are synchronized; configure, set and control all send their values through this
 * path.
 */
package gov.velvetro.controls.applications.BeamPhaseMonitor;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.Setting;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/*
   Helper class that sends device settings through setting jobs and
   waits until every queued setting has been acknowledged.
*/

public class Settings implements SettingCompleteCallback
{
 public Settings(DaqUser user)
 {
  this.user = user;
 }

 private DaqUser user = null;
 /**
  * Per-key flag that stays false until the completion callback for that key arrives; rebuilt by
  * emptyQueue on every transmitSettings call.
  */
 private HashMap settingsMade   = null;
 /**
  * Per-key status from the callback, 0 until it arrives; set() treats any nonzero value as an
  * error.
  */
 private HashMap settingsErrors = null;
 /**
  * Every started DaqJob, kept so stopSettingJobs can stop them; null before the first transmit and
  * again after a stop.
  */
 private Vector  settingJobs    = null;
 /**
  * Maps a setting key to {AcceleratorDevicesItem, DaqJob}, so a later setting to the same key
  * reuses the running job.
  */
 private HashMap settingMap     = null;

 /**
  * Shared Boolean values that the containsValue checks match by equals.
  */
 private Boolean isTrue  = new Boolean(true);
 private Boolean isFalse = new Boolean(false);

 /**
  * Checked by the wait loop in transmitSettings; setting it true ends the wait early, and keys
  * that were never acknowledged then report status 0.
  */
 protected boolean isCancelled = false;

 public void updateDaq(DaqUser user)
 {
  this.user = user;
 }

 /**
  * Picks the parameter group to write: 0 writes source, delay, average and threshold; 1 writes
  * buffer one arming, start and stop; 2 writes buffer two; 3 writes all of these plus both enable
  * flags, taken from parameters.restored. Each set waits for its own acknowledgement, so values go
  * out one after another in the listed order, and the first failure throws and leaves the rest
  * unsent. Any other process value writes nothing and still returns true.
  */
 public boolean configure(int process, PhaseParameters parameters) throws Exception
 {
  try
  {
   switch(process)
   {
    case 0:
    {

         set(parameters.sourceN() , parameters.source);
         set(parameters.delayN()  , parameters.setDelay);
         set(parameters.averageN(), parameters.setAvg);
         set(parameters.thresholdN(), parameters.threshold);

         break;
    }


    case 1:
    {

     set(parameters.b1arN(),parameters.bufferOne.autoArm?2:1);
     set(parameters.b1staEN(),parameters.bufferOne.startEvent);
     set(parameters.b1staDN(),parameters.bufferOne.startDelay);
     set(parameters.b1stoEN(),parameters.bufferOne.stopEvent);
     set(parameters.b1stoDN(),parameters.bufferOne.stopDelay);

     break;
    }

    case 2:
    {
     set(parameters.b2arN(),parameters.bufferTwo.autoArm?2:1);
     set(parameters.b2staEN(),parameters.bufferTwo.startEvent);
     set(parameters.b2staDN(),parameters.bufferTwo.startDelay);
     set(parameters.b2stopN(),parameters.bufferTwo.stopCond);

     break;
    }

    case 3:       
    {
     set(parameters.sourceN(),parameters.restored.src());
     set(parameters.delayN(),parameters.restored.rev());
     set(parameters.averageN(),parameters.restored.avg());
     set(parameters.thresholdN(),parameters.restored.min());

     set(parameters.b1enabN(),parameters.restored.en1());      
     set(parameters.b1arN(),parameters.restored.ar1()); 
     set(parameters.b1staEN(),parameters.restored.be1());
     set(parameters.b1staDN(),parameters.restored.bd1());
     set(parameters.b1stoEN(),parameters.restored.ee1());
     set(parameters.b1stoDN(),parameters.restored.ed1());


     set(parameters.b2enabN(),parameters.restored.en2());
     set(parameters.b2arN(),parameters.restored.ar2());
     set(parameters.b2staEN(),parameters.restored.be2());
     set(parameters.b2staDN(),parameters.restored.bd2());
     set(parameters.b2stopN(),parameters.restored.lmt());
    }

    default: break;

   }

   return (true);
   
  }
  catch(Exception e) { throw e; }
 }

 /**
  * Writes an integer to property 13 of the named device, sent as a Double. A nonzero status
  * becomes an Exception whose message includes AcnetError's text for that code.
  */
 public void set(String device,int data) throws Exception
 {
  try
  {
   int result = transmitSettings(device,13,new Double((double)data));
   if (result != 0) throw new Exception("ERROR : Device < ".concat(device).concat(" > Setting : ").concat(AcnetError.errorCodeToText(result)));
  }
  catch(Exception e) { throw e; }
 }

 public int control(String device,int command) throws Exception
 {
  try
  {
   return (control(DeviceNameIndex.deviceNameToIndex(device),command));
  }
  catch(Exception e) { throw e; }
 }

 /**
  * Maps the command index through the table before sending it as an Integer on property 3: 0→1,
  * 1→2, 2→0, 3→3, 4→4. A command outside 0..4 throws ArrayIndexOutOfBoundsException.
  */
 public int control(int device,int command) throws Exception
 {
  try
  {
   int ints[] = {1,2,0,3,4};
   return(transmitSettings(device, 3, new Integer(ints[command])));
  }
  catch(Exception e) { throw e; }
 }

 public int transmitSettings(String device, int property, Object setting) throws Exception
 {
  try { return(transmitSettings(DeviceNameIndex.deviceNameToIndex(device), property, setting)); }
  catch(Exception e) {throw e; }
 }

 /**
  * Wraps one setting into one-element arrays with element and data offset 0 and returns that
  * entry's status.
  */
 public int transmitSettings(int deviceIndex, int propertyIndex, Object setting) throws Exception
 {
  try
  {
   int[] settingErrors = transmitSettings(new int[]{deviceIndex},new int[]{propertyIndex},new int[]{0},new int[]{0},new Object[]{setting});
   return (settingErrors[0]);
  }
  catch(Exception e) { throw e; }

 }

 /**
  * The five arrays are parallel, and entry i describes one setting. The calling thread blocks
  * until every entry is acknowledged or isCancelled is set, and the method returns one status per
  * entry in input order.
  */
 public int[] transmitSettings(int[] deviceIndicies,int[] propertyIndicies,int[] elements,int[] dataOffsets, Object[] settings) throws Exception
 {
  try
  {
   // Must run before any job starts, so that a callback arriving early is not wiped out by the
   // reset.
   emptyQueue(deviceIndicies, propertyIndicies, elements);
   if(settingJobs == null) initializeSettingJobs();

   for(int i=0; i<deviceIndicies.length; ++i)
   {
        // A key already in settingMap reuses its running job instead of starting a second job for
        // the same device, property and element.
        if(isNewJob(deviceIndicies[i], propertyIndicies[i], elements[i])) createSettingJob(deviceIndicies[i], propertyIndicies[i], elements[i], dataOffsets[i], settings[i]);
        else queueSetting(deviceIndicies[i], propertyIndicies[i], elements[i], dataOffsets[i], settings[i]);
   }

   // Completion arrives on another thread through settingComplete; an interrupted sleep is only
   // logged and the wait goes on.
   while (!isCancelled && (!areSettingsMade()))
   {
    try { Thread.sleep(50); }
    catch(Exception e) { dbi("SLEEP Interrupted"); }
   }

   return(getSettingsErrors(deviceIndicies, propertyIndicies, elements));
  }
  catch(Exception exc)
  {
   // On any failure every job is stopped and the job tables are dropped, so the next call starts
   // fresh jobs.
   pli("Sending Settings : " + exc);
   stopSettingJobs();
   throw exc;
  }
 }

 /**
  * Clears both maps and enters each requested key as not made with status 0, so areSettingsMade
  * waits only for this call's keys.
  */
 public synchronized void emptyQueue(int[] deviceIndicies, int[] propertyIndicies, int[] elements)
 {
  Integer value = new Integer(0);
  if(settingsMade == null) settingsMade = new HashMap();
  if(settingsErrors == null) settingsErrors = new HashMap();
  settingsMade.clear();
  settingsErrors.clear();
  for(int i=0; i<deviceIndicies.length; ++i)
  {
   // Keys take the form "device : property : element : 0"; for example, device 1234, property 13,
   // element 0 gives "1234 : 13 : 0 : 0".
   String settingKey = generateUniqueKey(deviceIndicies[i], propertyIndicies[i], elements[i], 0);
   settingsMade.put(settingKey, isFalse);
   settingsErrors.put(settingKey, value);
  }
 }

 private void initializeSettingJobs() throws Exception
 {
  try
  {
   settingJobs = new Vector();
   settingMap  = new HashMap();
  }
  catch(Exception e) { throw e; }

 }

 private boolean isNewJob(int deviceIndex, int propertyIndex, int element)
 {
  return((settingMap.get(generateUniqueKey(deviceIndex,propertyIndex,element,0)) == null));
 }

 /**
  * Builds a job holding one device for the key, records it in settingMap and settingJobs, then
  * starts it; UserSettingSource receives this object.
  */
 private void createSettingJob(int deviceIndex, int propertyIndex, int element,  int dataOffset, Object setting) throws Exception
 {
  try
  {
   String settingKey = generateUniqueKey(deviceIndex, propertyIndex, element, 0);
   DaqJobControl jobControl = new DaqJobControl(null,null,null,true);
   UserSettingSource source = new UserSettingSource(this);
   AcceleratorDisposition accDivDisposition = new AcceleratorDisposition();
   KnobSettingEvent knobEvent = new KnobSettingEvent();
   AcceleratorDevicesItem devices = new AcceleratorDevicesItem();
   Setting settingObject = getSettingObject(deviceIndex, propertyIndex, element, dataOffset, setting);
   AcceleratorDevice device=new AcceleratorDevice(deviceIndex, propertyIndex, dataOffset, element, settingObject);
   devices.unscaleSettings(true);
   devices.addDevice(device);
   DaqJob settingJob=new DaqJob(source, accDivDisposition, devices, knobEvent, user, jobControl);
   Object[] value = new Object[]{devices,settingJob};
   settingMap.put(settingKey, value);
   settingJobs.add(settingJob);
   settingJob.start();
  }
  catch(Exception e) { throw e; }
 }

 /**
  * Builds the new Setting, assigns it to every device in the job's list whose key matches, then
  * calls processSettings on that list. Needs settingMap to hold the key, which isNewJob has
  * checked.
  */
 private void queueSetting(int deviceIndex, int propertyIndex, int element,  int dataOffset, Object setting) throws Exception
 {
  try
  {
   String settingKey = generateUniqueKey(deviceIndex, propertyIndex, element, 0);
   Object value[] = (Object[])settingMap.get(settingKey);
   AcceleratorDevicesItem devices = (AcceleratorDevicesItem)value[0];
   DaqJob settingJob = (DaqJob)value[1];
   Iterator iterator=devices.getDevices().iterator();
   Setting settingObject = getSettingObject(deviceIndex, propertyIndex, element, dataOffset, setting);
   while(iterator.hasNext())
   {
    AcceleratorDevice device = (AcceleratorDevice)iterator.next();
    if(settingKey.equals(generateUniqueKey(device))) device.setting(settingObject);
   }
   devices.processSettings();
  }
  catch(Exception e)
  {
   pli("queueSetting : "+e);
   e.printStackTrace();
   throw e;
  }
 }

 /**
  * Chooses the SettingHolder form from the runtime type: a Double gives a double setting and an
  * Integer gives an int setting. Anything else is cast to double[], so another type throws
  * ClassCastException.
  */
 private Setting getSettingObject(int deviceIndex, int propertyIndex, int element,  int dataOffset, Object setting) throws Exception
 {
  try
  {
   boolean isFloat        = (setting instanceof Double);
   boolean isString       = (setting instanceof Integer);
   boolean isFloatingList = (setting instanceof double[]);
   Setting settingObject = (isFloat) ?  new SettingHolder(((Double)setting).doubleValue()) : ((isString) ? new SettingHolder(((Integer)setting).intValue()) : new SettingHolder((double[])setting));
   return(settingObject);
  }
  catch(Exception e) { throw e; }
 }

 /**
  * Stops each started job and ignores failures, then discards settingJobs and settingMap so the
  * next transmitSettings creates new jobs.
  */
 public void stopSettingJobs()
 {
  try
  {
       if(settingJobs == null) return;
       for(Iterator e = settingJobs.iterator(); e.hasNext();)
       {
        DaqJob daq = (DaqJob)e.next();
        daq.stop();
       }
  } catch(Exception e) {}

  try
  {
   settingJobs = null;
   settingMap  = null;
  } catch(Exception e) {}


 }

 /**
  * Completion callback; only the result's device, property, offset and the status are used.
  */
 public void settingComplete(WhatDaq result, int sequence, int status, Date settingDate, CollectionContext context)
 {
  fillQueue(result, status);
 }

 private synchronized void fillQueue(WhatDaq result, int status)
 {
  // A null result is ignored, and its key stays not made.
  if(result == null) return;
  // Built from the reported offset with length 0, in the same form as the keys from emptyQueue.
  String settingKey = generateUniqueKey(result.getDeviceIndex(), result.getPropertyIndex(), result.getOffset(), 0);
  settingsMade.put(settingKey, isTrue);
  settingsErrors.put(settingKey, new Integer(status));
 }

 /**
  * True only when no entry is false and at least one is true; an empty map gives false.
  */
 public synchronized boolean areSettingsMade()
 {
  return(!settingsMade.containsValue(isFalse) && settingsMade.containsValue(isTrue));
 }

 /**
  * Reads the stored status for each key; a key that was never acknowledged, as after a cancel,
  * reads 0.
  */
 private synchronized int[] getSettingsErrors(int[] deviceIndicies, int[] propertyIndicies, int[] elements)
 {
  int[] returnValue = new int[deviceIndicies.length];
  for(int i=0; i<deviceIndicies.length; ++i)
  {
   String settingKey = generateUniqueKey(deviceIndicies[i], propertyIndicies[i], elements[i], 0);
   returnValue[i] = ((Integer)settingsErrors.get(settingKey)).intValue();
  }
  return(returnValue);
 }

 private void pli(String what)
 {
  System.out.println(what);
 }
 
 private void dbi(String what)
 {
  pli(what);
 }

 /**
  * Joins the four numbers with " : " between them; for example, 12, 3, 0, 0 gives "12 : 3 : 0 :
  * 0".
  */
 private String generateUniqueKey(int deviceIndex, int propertyIndex, int offset, int length)
 {
  return("".concat("" + deviceIndex).concat(" : " + propertyIndex).concat(" : " + offset).concat(" : " + length));
 }


 private String generateUniqueKey(WhatDaq what)
 {
  return(generateUniqueKey(what.getDeviceIndex(), what.getPropertyIndex(), what.getOffset(), what.getLength()));
 }

 /**
  * Uses the device's data offset as the third part, with length 0.
  */
 private String generateUniqueKey(AcceleratorDevice device)
 {
  return(generateUniqueKey(device.getDeviceIndex(), device.getPropertyIndex(), device.getDataOffset(), 0));
 }




}
