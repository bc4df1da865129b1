/*
 * Watches the alarm blocks of the listed loss devices and, when a block reports the alarm bypassed
 * or a tries-needed count other than the nominal one, schedules a delayed task that writes the
 * block back to active and nominal tries. The constructor fetches the devices through
 * Miblms.getDevices and registers this object as their observer, so afterUserSettingData sees each
 * changed block. Pending restore tasks are kept per device name in a synchronized map. A block
 * that turns nominal before the delay ends cancels its task, and a finished or failed task removes
 * its own entry. run() keeps a one-second heartbeat and shuts the restore executor down when
 * interrupted.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIBLMSLossDeviceAlarmMonitorThread extends MIBLMSThread implements AfterUserSettingObserver
{
   private static final Boolean ACTIVATE_BYPASSED_DEFAULT = true;
   private static final Logger logger = Logger.getLogger(MIBLMSLossDeviceAlarmMonitorThread.class.getName());
   /**
    * Delay before a restore runs, 360000 ms (six minutes); it is used when the supplied interval
    * is null or below 1000 ms.
    */
   private static final Long MAXIMUM_TIME_INTERVAL_DEFAULT = 360000L;
   private static final Integer NOMINAL_TRIES_NEEDED_DEFAULT = 1;
   /**
    * 1 selects analog alarm block handling and 5 digital, matching the two branches in
    * afterUserSettingData.
    */
   private static final Integer PROPERTY_TYPE_DEFAULT = 1;
   private static final Boolean RESET_TRIES_NEEDED_DEFAULT = true;
   private static final long serialVersionUID = 1L;

   private Boolean activateBypassed;
   /**
    * Pending restore futures keyed by device name; an entry lives from scheduling until the task
    * finishes, fails or is cancelled, and while present it stops a second task being scheduled for
    * that device.
    */
   private Map<String, Future<?>> deviceRestoreAlarmThreadMap = Collections.synchronizedMap(new HashMap<>());
   private OpenAccessClientData[] lossAlarmDevices;
   private String[] lossDeviceNames;
   private Long maximumTimeInterval;
   private Integer nominalTriesNeeded;
   private Integer propertyType;
   private Boolean resetTriesNeeded;
   /**
    * Runs the delayed restore tasks; it is shut down from run() on interruption.
    */
   private ScheduledExecutorService restoreAlarmThreadService;

   // Public constructors

   public MIBLMSLossDeviceAlarmMonitorThread(String name, String lossDeviceName, Integer propertyType, Long maximumTimeInterval,
         Integer nominalTriesNeeded, Boolean activateBypassed, Boolean resetTriesNeeded)
   {
      // Wraps the single name in a one-element array so both constructors share the same setup.
      this(name, new String[]{lossDeviceName}, propertyType, maximumTimeInterval, nominalTriesNeeded, activateBypassed, resetTriesNeeded);
   }

   public MIBLMSLossDeviceAlarmMonitorThread(String name, String[] lossDeviceNames, Integer propertyType, Long maximumTimeInterval,
         Integer nominalTriesNeeded, Boolean activateBypassed, Boolean resetTriesNeeded)
   {
      super(name);
      this.lossDeviceNames = lossDeviceNames;
      // Any value other than 1 or 5 falls back to 1, so propertyType 3 gets analog handling.
      this.propertyType = propertyType != null && (propertyType == 1 || propertyType == 5) ? propertyType : PROPERTY_TYPE_DEFAULT;
      // For example, null or 500 ms becomes 360000 ms, while 1000 ms or more is kept as given.
      this.maximumTimeInterval = maximumTimeInterval != null && maximumTimeInterval >= 1000L ? maximumTimeInterval : MAXIMUM_TIME_INTERVAL_DEFAULT;
      // Zero is an accepted nominal count; null or negative values become 1.
      this.nominalTriesNeeded = nominalTriesNeeded != null && nominalTriesNeeded >= 0 ? nominalTriesNeeded : NOMINAL_TRIES_NEEDED_DEFAULT;
      this.activateBypassed = activateBypassed != null ? activateBypassed : ACTIVATE_BYPASSED_DEFAULT;
      this.resetTriesNeeded = resetTriesNeeded != null ? resetTriesNeeded : RESET_TRIES_NEEDED_DEFAULT;

      // Runs after propertyType is settled because it selects which property the devices are
      // fetched on; each device is then observed by this object.
      this.lossAlarmDevices = Miblms.getDevices(this.lossDeviceNames, this.propertyType);
      for (OpenAccessClientData lossAlarmDevice : lossAlarmDevices)
         lossAlarmDevice.addObserver(this);

      // One thread per device, so a restore for every monitored device can be pending or running
      // at the same time.
      this.restoreAlarmThreadService = Executors.newScheduledThreadPool(lossDeviceNames.length);
   }

   // Public instance methods

   @Override
   public int afterUserSettingData(OpenAccessClientData device, WhatDaq whatDaq, int acnetStatus, int discreteStatus, byte[] data, Date timestamp)
   {
      // Decodes the raw block in data with the scaler matching propertyType, then uses the bypass
      // state and tries count to either schedule a restore or cancel a pending one; status is
      // never changed, so the result is 0.
      int status = 0;
      // On a nonzero ACNET status the data is not decoded; the error is only logged.
      if (acnetStatus == 0)
      {
         logger.log(Level.INFO, String.format("%1$S %2$s alarm block changed.", whatDaq.getDeviceName(),
               whatDaq.getPropertyIndex() == 1 ? "analog" : "digital"));
         try
         {
            // These start values are always replaced, because the constructor limits propertyType
            // to 1 or 5.
            Boolean deviceBypassed = false;
            Integer triesNeeded = 0;
            if (propertyType == 1)
            {
               AnalogAlarmScaling lossDeviceAlarmScaler = new AnalogAlarmScaling(whatDaq.getDeviceIndex(), 12);
               AnalogAlarmScaling lossDeviceAlarm = (AnalogAlarmScaling)lossDeviceAlarmScaler.scale(data, 0, data.length);
               // An alarm that is not active is treated as bypassed.
               deviceBypassed = !lossDeviceAlarm.isActiveStatus();
               triesNeeded = lossDeviceAlarm.getTriesNeeded();
            }
            else if (propertyType == 5)
            {
               DigitalAlarmScaling lossDeviceAlarmScaler = new DigitalAlarmScaling(whatDaq.getDeviceIndex(), 12);
               DigitalAlarmScaling lossDeviceAlarm = (DigitalAlarmScaling)lossDeviceAlarmScaler.scale(data, 0, data.length);
               deviceBypassed = !lossDeviceAlarm.isActiveStatus();
               triesNeeded = lossDeviceAlarm.getTriesNeeded();
            }

            // Each condition counts only when its own switch is on; e.g. tries 3 against nominal 1
            // with resetTriesNeeded true schedules a restore even for an active alarm.
            if ((deviceBypassed && activateBypassed) || (!triesNeeded.equals(nominalTriesNeeded) && resetTriesNeeded))
            {
               RestoreLossDeviceAlarmThread restoreAlarmThread = new RestoreLossDeviceAlarmThread(device);
               // An existing entry means a restore is already pending, so repeated non-nominal
               // reports do not push the delay back; the task fires maximumTimeInterval after the
               // first one.
               if (!deviceRestoreAlarmThreadMap.containsKey(whatDaq.getDeviceName()))
               {
                  deviceRestoreAlarmThreadMap.put(device.getDevice().getDeviceName(),
                        restoreAlarmThreadService.schedule(restoreAlarmThread, maximumTimeInterval, TimeUnit.MILLISECONDS));
                  logger.log(Level.INFO,
                        String.format("%1$S %2$s alarm block not nominal. Restore thread scheduled to run in %3$d ms.", whatDaq.getDeviceName(),
                              whatDaq.getPropertyIndex() == 1 ? "analog" : "digital", maximumTimeInterval));
               }
            }
            else
            {
               // The block is nominal, or its faults are switched off, so a pending restore is
               // cancelled with interruption and forgotten.
               if (deviceRestoreAlarmThreadMap.containsKey(whatDaq.getDeviceName()))
               {
                  deviceRestoreAlarmThreadMap.get(whatDaq.getDeviceName()).cancel(true);
                  deviceRestoreAlarmThreadMap.remove(whatDaq.getDeviceName());
                  logger.log(Level.INFO,
                        String.format("%1$S %2$s alarm block nominal. Restore thread cancelled.", whatDaq.getDeviceName(), whatDaq.getPropertyIndex() == 1 ? "analog" : "digital"));
               }
            }
         }
         catch (AcnetException e)
         {
            logger.log(Level.SEVERE, String.format("Unable to read scaled %1$S %2$s alarm block!", whatDaq.getDeviceName(),
                  whatDaq.getPropertyIndex() == 1 ? "analog" : "digital"), e);
         }
      }
      else
         logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.", whatDaq.getDeviceName(), AcceleratorObject.getPropertyName(whatDaq.getPropertyIndex()),
               AcnetError.errorCodeToNumericText(acnetStatus)));

      return status;
   }

   @Override
   public void run()
   {
      // The base class renames the executing thread before the first log line.
      super.run();
      logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
      try
      {
         Thread.sleep(1000L);
         // The loop only advances the heartbeat once a second; the real work happens in observer
         // callbacks and scheduled restores.
         while (!Thread.currentThread().isInterrupted())
         {
            try
            {
               ++heartBeat;
            }
            catch (Exception e)
            {
               logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), e);
               Thread.currentThread().interrupt();
            }
            Thread.sleep(1000L);
         }
      }
      catch (InterruptedException e)
      {
         // Shutdown.
         restoreAlarmThreadService.shutdownNow();
         // shutdownNow just above drops restores still waiting and interrupts running ones, so
         // devices are not rewritten after the monitor stops.
         logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
      }
   }

   // Private instance classes

   private class RestoreLossDeviceAlarmThread implements Runnable
   {
      /**
       * Device whose alarm block this scheduled task restores, fixed when the task is created in
       * afterUserSettingData.
       */
      private OpenAccessClientData lossAlarmDevice;

      // Public constructors

      public RestoreLossDeviceAlarmThread(OpenAccessClientData lossAlarmDevice)
      {
         this.lossAlarmDevice = lossAlarmDevice;
      }

      // Public instance methods

      @Override
      public void run()
      {
         // One timestamp is shared by every write this task makes.
         Date now = new Date();
         try
         {
            // Rereads the current block rather than reusing the callback's data, so the checks
            // reflect the state after the delay.
            byte[] lossDeviceData = this.lossAlarmDevice.getData();
            // Chooses the scaler from the device's own property index, using 1 for analog and 5
            // for digital as elsewhere.
            if (this.lossAlarmDevice.getDevice().getPropertyIndex() == 1)
            {
               AnalogAlarmScaling lossDeviceAlarmScaler = new AnalogAlarmScaling(this.lossAlarmDevice.getDevice().getDeviceIndex(), 12);
               AnalogAlarmScaling lossDeviceAlarm = (AnalogAlarmScaling)lossDeviceAlarmScaler.scale(lossDeviceData, 0, lossDeviceData.length);
               Boolean deviceBypassed = !lossDeviceAlarm.isActiveStatus();
               Integer triesNeeded = lossDeviceAlarm.getTriesNeeded();
               if (deviceBypassed && activateBypassed)
               {
                  lossDeviceAlarm.setActiveStatus(true);
                  // The reactivation is written at once, using the block length read above.
                  this.lossAlarmDevice.setData(true, 0, 0, lossDeviceAlarm.unscaleRaw(lossDeviceAlarm, lossDeviceData.length), now, false);
                  logger.log(Level.INFO, String.format("%1$S analog alarm unbypassed.", this.lossAlarmDevice.getDevice().getDeviceName()));
               }
               // Compares the tries read before the bypass write; since the same scaled object is
               // changed, this second write also carries the reactivated status.
               if (!triesNeeded.equals(nominalTriesNeeded) && resetTriesNeeded)
               {
                  lossDeviceAlarm.setTriesNeeded(nominalTriesNeeded);
                  this.lossAlarmDevice.setData(true, 0, 0, lossDeviceAlarm.unscaleRaw(lossDeviceAlarm, lossDeviceData.length), now, false);
                  logger.log(Level.INFO,
                        String.format("%1$S analog alarm tries set to %2$d from %3$d.", this.lossAlarmDevice.getDevice().getDeviceName(), nominalTriesNeeded, triesNeeded));
               }
            }
            else if (this.lossAlarmDevice.getDevice().getPropertyIndex() == 5)
            {
               DigitalAlarmScaling lossDeviceAlarmScaler = new DigitalAlarmScaling(this.lossAlarmDevice.getDevice().getDeviceIndex(), 12);
               DigitalAlarmScaling lossDeviceAlarm = (DigitalAlarmScaling)lossDeviceAlarmScaler.scale(lossDeviceData, 0, lossDeviceData.length);
               Boolean deviceBypassed = !lossDeviceAlarm.isActiveStatus();
               Integer triesNeeded = lossDeviceAlarm.getTriesNeeded();
               if (deviceBypassed && activateBypassed)
               {
                  lossDeviceAlarm.setActiveStatus(true);
                  this.lossAlarmDevice.setData(true, 0, 0, lossDeviceAlarm.unscaleRaw(lossDeviceAlarm, lossDeviceData.length), now, false);
                  logger.log(Level.INFO, String.format("%1$S digital alarm unbypassed.", this.lossAlarmDevice.getDevice().getDeviceName()));
               }
               if (!triesNeeded.equals(nominalTriesNeeded) && resetTriesNeeded)
               {
                  lossDeviceAlarm.setTriesNeeded(nominalTriesNeeded);
                  this.lossAlarmDevice.setData(true, 0, 0, lossDeviceAlarm.unscaleRaw(lossDeviceAlarm, lossDeviceData.length), now, false);
                  logger.log(Level.INFO,
                        String.format("%1$S digital alarm tries set to %2$d from %3$d.", this.lossAlarmDevice.getDevice().getDeviceName(), nominalTriesNeeded, triesNeeded));
               }
            }
            // Locks the synchronized map's own monitor while removing the entry, so a later
            // non-nominal report can schedule a fresh restore.
            synchronized (deviceRestoreAlarmThreadMap)
            {
               deviceRestoreAlarmThreadMap.remove(this.lossAlarmDevice.getDevice().getDeviceName());
            }
         }
         catch (AcnetException e)
         {
            logger.log(Level.SEVERE, "Unable to read scaled loss device alarm block!", e);
            // The entry is also dropped on failure; otherwise this device could never get another
            // restore scheduled.
            deviceRestoreAlarmThreadMap.remove(this.lossAlarmDevice.getDevice().getDeviceName());
         }
      }
   }
}
