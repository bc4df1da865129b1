/*
 * Sends device settings through the DAQ layer and blocks until each one is acknowledged. A call to
 * transmitSettings first resets the per-batch tracking maps (settingsMade, settingsErrors). It
 * then either starts a new DaqJob or pushes the new value into an existing job's item, and polls
 * every 50 ms until settingComplete has marked every tracked key done or isCancelled is set. Jobs
 * stay in settingJobs and settingMap between calls, so repeated settings reuse them until
 * stopSettingJobs tears them down. Every map uses the same "index : property : offset : 0" key
 * format.
 */
package gov.velvetro.controls.applications.PelletronModeController;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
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

/**
* <P>
* Settings.java Interfaces To DAQ
*/
public class Settings implements SettingCompleteCallback
{
  public Settings(DaqUser user)
  {
    this.user = user;
  }

  private DaqUser user = null;
  /**
   * Per-batch completion flags keyed by generateUniqueKey; emptyQueue rebuilds them and fillQueue
   * sets them to true.
   */
  private HashMap settingsMade = null;
  /**
   * Per-batch status codes, preset to 0 and overwritten with the status reported on completion.
   */
  private HashMap settingsErrors = null;
  private Vector settingJobs = null;
  /**
   * Maps each key to a two-element array {AcceleratorDevicesItem, DaqJob}; queueSetting relies on
   * that order when casting.
   */
  private HashMap settingMap = null;

  /**
   * The flag values stored in settingsMade; areSettingsMade finds them with containsValue, which
   * compares by equals.
   */
  private Boolean isTrue = new Boolean(true);
  private Boolean isFalse = new Boolean(false);

  public void updateDaq(DaqUser user)
  {
    this.user = user;
  }

  /**
   * Maps a command number 0..4 through the table to a value sent on property 3, e.g. command 2
   * sends 0x00 and command 1 sends 0x02; a command outside 0..4 throws
   * ArrayIndexOutOfBoundsException.
   */
  public int control(int index, int command) throws Exception
  {
    try
    {
      int[] commands = { 0x01, 0x02, 0x00, 0x03, 0x04 };
      return transmitSettings(index, 3, new Integer(commands[command]));
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Single-setting form: wraps the arguments in one-element arrays with offset 0 and length 0 and
   * returns the one status.
   */
  public int transmitSettings(int index, int property, Object setting) throws Exception
  {
    try
    {
      int[] indexes = { index };
      int[] properties = { property };
      int[] offsets = { 0 };
      int[] lengths = { 0 };
      Object[] settings = { setting };
      return transmitSettings(indexes, properties, offsets, lengths, settings)[0];
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  public int[] transmitSettings(int[] indexes, int[] properties, int[] offsets, int[] lengths, Object[] settings) throws Exception
  {
    try
    {
      // Must run before any job is started or updated, because the reset would overwrite a
      // completion that arrived before it.
      emptyQueue(indexes, properties, offsets);

      if (settingJobs == null)
        initializeSettingJobs();
      // Index, property and offset form the key, so a triple seen in an earlier call reuses its
      // job instead of starting another.
      for (int ii = 0; ii < indexes.length; ii++)
        if (isNewJob(indexes[ii], properties[ii], offsets[ii]))
          createSettingJob(indexes[ii], properties[ii], offsets[ii], lengths[ii], settings[ii]);
        else
          queueSetting(indexes[ii], properties[ii], offsets[ii], lengths[ii], settings[ii]);

      // Blocks the caller; with an empty batch areSettingsMade stays false, so only isCancelled
      // ends the wait.
      while (!isCancelled && !areSettingsMade())
      {
        try
        {
          Thread.sleep(50);
        }
        catch (Exception e)
        {
          debugPrint("SLEEP Interrupted");
        }
      }

      // Statuses come back in input order; an entry that never completed, e.g. after cancellation,
      // keeps the preset 0.
      int[] errors = getSettingsErrors(indexes, properties, offsets);
      return errors;

    }
    catch (Exception e)
    {
      printLine("Sending Settings : " + e);
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Duplicate index/property/offset triples collapse into one key, so they are waited on once and
   * report the same status.
   */
  public void emptyQueue(int[] indexes, int[] properties, int[] offsets)
  {
    Integer err = new Integer(0);

    if (settingsMade == null)
      settingsMade = new HashMap();
    if (settingsErrors == null)
      settingsErrors = new HashMap();

    settingsMade.clear();
    settingsErrors.clear();
    for (int ii = 0; ii < indexes.length; ii++)
    {
      String key = generateUniqueKey(indexes[ii], properties[ii], offsets[ii], 0);
      settingsMade.put(key, isFalse);
      settingsErrors.put(key, err);
    }
  }

  private void initializeSettingJobs() throws Exception
  {
    try
    {
      settingJobs = new Vector();
      settingMap = new HashMap();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private boolean isNewJob(int index, int property, int offset)
  {
    return settingMap.get(generateUniqueKey(index, property, offset, 0)) == null;
  }

  private void createSettingJob(int index, int property, int offset, int length, Object settingData) throws Exception
  {
    try
    {
      String settingKey = generateUniqueKey(index, property, offset, 0);
      // UserSettingSource(this) ties the job to this object, so its completions arrive through
      // settingComplete.
      DaqJobControl control = new DaqJobControl(null, null, null, true);
      DataSource source = new UserSettingSource(this);
      AcceleratorDisposition disposition = new AcceleratorDisposition();
      DataEvent event = new KnobSettingEvent();
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();
      Setting setting = getSettingObject(index, property, offset, length, settingData);
      AcceleratorDevice device = new AcceleratorDevice(index, property, length, offset, setting);

      // send setting values unscaled
      item.unscaleSettings(true);

      item.addDevice(device);
      DaqJob job = new DaqJob(source, disposition, item, event, user, control);
      Object[] data = { item, job };
      // Registered before job.start(), so a later call with the same key finds this job through
      // isNewJob.
      settingMap.put(settingKey, data);
      settingJobs.add(job);
      job.start();

    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private void queueSetting(int index, int property, int offset, int length, Object settingData) throws Exception
  {
    try
    {
      String settingKey = generateUniqueKey(index, property, offset, 0);
      Object[] data = (Object[]) settingMap.get(settingKey);
      AcceleratorDevicesItem item = (AcceleratorDevicesItem) data[0];
      DaqJob job = (DaqJob) data[1];
      // Only devices whose key matches this setting take the new value; item.processSettings() is
      // then called on the changed item.
      Iterator iter = item.getDevices().iterator();
      Setting setting = getSettingObject(index, property, offset, length, settingData);
      while (iter.hasNext())
      {
        AcceleratorDevice device = (AcceleratorDevice) iter.next();
        if (settingKey.equals(generateUniqueKey(device)))
          device.setting(setting);
      }
      item.processSettings();
    }
    catch (Exception e)
    {
      printLine("queueSetting : " + e);
      throw e;
    }
  }

  private Setting getSettingObject(int index, int property, int offset, int length, Object settingData) throws Exception
  {
    try
    {
      // A Double becomes a double setting and an Integer an int setting; anything else is cast to
      // double[] and throws ClassCastException if it is not one.
      boolean isDouble = settingData instanceof Double;
      boolean isInteger = settingData instanceof Integer;
      boolean isDoubleArray = settingData instanceof double[];
      Setting setting = isDouble ? new SettingHolder(((Double) settingData).doubleValue()) : isInteger ? new SettingHolder(((Integer) settingData).intValue())
          : new SettingHolder((double[]) settingData);
      return setting;
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Stops every started job and drops both stores, so the next transmitSettings builds fresh jobs.
   */
  public void stopSettingJobs()
  {
    try
    {
      if (settingJobs == null)
        return;
      Iterator iter = settingJobs.iterator();
      while (iter.hasNext())
        ((DaqJob) iter.next()).stop();
      settingJobs = null;
      settingMap = null;
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void settingComplete(WhatDaq whatDaq, int pass, int status, Date timeStamp, CollectionContext context)
  {
    fillQueue(whatDaq, status);
  }

  /**
   * Uses length 0 in the key so it matches the keys written by emptyQueue; a null WhatDaq is
   * ignored.
   */
  private void fillQueue(WhatDaq whatDaq, int status)
  {
    if (whatDaq == null)
      return;

    String key = generateUniqueKey(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), whatDaq.getOffset(), 0);
    settingsMade.put(key, isTrue);
    settingsErrors.put(key, new Integer(status));

  }

  /**
   * True only when at least one entry is true and none is false; e.g. {a=true, b=false} gives
   * false, {a=true} gives true, and an empty map gives false.
   */
  public boolean areSettingsMade()
  {
    return !settingsMade.containsValue(isFalse) && settingsMade.containsValue(isTrue) ? true : false;
  }

  private int[] getSettingsErrors(int[] indexes, int[] properties, int[] offsets)
  {
    int[] status = new int[indexes.length];
    for (int ii = 0; ii < indexes.length; ii++)
    {
      String key = generateUniqueKey(indexes[ii], properties[ii], offsets[ii], 0);
      status[ii] = ((Integer) settingsErrors.get(key)).intValue();
    }

    return status;
  }

  /**
   * Setting this to true from another thread ends the wait loop in transmitSettings early.
   */
  protected boolean isCancelled = false;

  private void printLine(String message)
  {
    System.out.println(message);
  }

  private void debugPrint(String message)
  {
    printLine(message);
  }

  /**
   * Example: index 5, property 3, offset 0 and length 0 give "5 : 3 : 0 : 0".
   */
  private String generateUniqueKey(int index, int property, int offset, int length)
  {
    return index + " : " + property + " : " + offset + " : " + length;
  }

  private String generateUniqueKey(WhatDaq whatDaq)
  {
    return generateUniqueKey(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), whatDaq.getOffset(), whatDaq.getLength());
  }

  private String generateUniqueKey(AcceleratorDevice device)
  {
    return generateUniqueKey(device.getDeviceIndex(), device.getPropertyIndex(), device.getDataOffset(), 0);
  }
}
