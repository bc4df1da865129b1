/*
 * Collects readings from a set of loss devices into an array and writes their sum to one or two
 * summary devices whenever an update event fires. run() first attaches callbacks to the update and
 * reset events, then starts a DaqJob that samples every loss device on each sample event, with
 * each reading stored in the slot for its device position. An update writes a sum with negative
 * readings clamped to zero and, if a second device name was given, also a plain signed sum. A
 * reset zeroes the array and both outputs. All access to the array is synchronized on the array
 * itself, and interruption detaches the event callbacks and stops the job.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDeviceOnEvent;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIBLMSLossSumDevicesThread extends MIBLMSThread implements MIBLMSDaqJobReadingListener, MIBLMSEventListener, MIBLMSDaqJobControlListener
{
   private static final long serialVersionUID = 1L;

   private static final Logger logger = Logger.getLogger(MIBLMSLossSumDevicesThread.class.getName());

   /**
    * Set by startDaqJob; cancelDaqJob uses it on shutdown.
    */
   private DaqJob daqJob;
   private String[] lossDeviceNames;
   /**
    * One slot per loss device in lossDeviceNames order; null until that device's first reading,
    * replaced by each later reading and zeroed by reset.
    */
   private Double[] losses;
   private OpenAccessClientData lossSumReadingDevice;
   private String lossSumWithNegativesDeviceName;
   private OpenAccessClientData lossSumWithNegativesReadingDevice;
   private ArrayList<DataEvent> resetEvents;
   private ArrayList<DataEvent> sampleEvents;
   private ArrayList<DataEvent> updateEvents;
   /**
    * observedEvents and eventCallbacks are parallel lists: entry i of one is the event that the
    * i-th callback was attached to, which cancelEventJobs relies on.
    */
   private ArrayList<DataEvent> observedEvents = new ArrayList<DataEvent>();
   private ArrayList<MIBLMSEventCallback> eventCallbacks = new ArrayList<MIBLMSEventCallback>();
   protected String lossSumDeviceName;

   // Public constructors

   public MIBLMSLossSumDevicesThread(String name, String[] lossDeviceNames, String lossSumDeviceName, String lossSumWithNegativesDeviceName, DataEvent[] sampleEvents, DataEvent[] updateEvents,
         DataEvent[] resetEvents)
   {
      super(name);
      this.lossDeviceNames = lossDeviceNames;
      this.lossSumDeviceName = lossSumDeviceName;
      this.lossSumWithNegativesDeviceName = lossSumWithNegativesDeviceName;
      // Null arrays become empty lists, so a missing sample, update or reset array simply disables
      // that role.
      this.sampleEvents = new ArrayList<DataEvent>(Arrays.asList(sampleEvents != null ? sampleEvents : new DataEvent[0]));
      this.updateEvents = new ArrayList<DataEvent>(Arrays.asList(updateEvents != null ? updateEvents : new DataEvent[0]));
      this.resetEvents = new ArrayList<DataEvent>(Arrays.asList(resetEvents != null ? resetEvents : new DataEvent[0]));
      this.losses = new Double[lossDeviceNames.length];

      this.lossSumReadingDevice = Miblms.getDevice(this.lossSumDeviceName, 12);
      // The signed-sum output is fetched only when a name is given; update and reset skip it while
      // it is null.
      if (this.lossSumWithNegativesDeviceName != null)
         this.lossSumWithNegativesReadingDevice = Miblms.getDevice(this.lossSumWithNegativesDeviceName, 12);
   }

   // Public instance methods

   @Override
   public void handleDaqJobCompleted()
   {
      logger.log(Level.FINE, "DaqJob completed.");
   }

   @Override
   public void handleDaqJobConnectionLost()
   {
      logger.log(Level.WARNING, "DaqJob connection lost!");
   }

   @Override
   public void handleDaqJobConnectionReestablished()
   {
      logger.log(Level.INFO, "DaqJob connection re-established.");
   }

   @Override
   public void handleDaqJobError(WhatDaq whatDaq, Integer acnetError)
   {
      logger.log(Level.WARNING, String.format("Acnet error %1$S %2$S <%3$S>.", whatDaq.getDeviceName(), AcceleratorObject.getPropertyName(whatDaq.getPropertyIndex()),
            AcnetError.errorCodeToNumericText(acnetError)));
   }

   /**
    * deviceIndex selects the slot to overwrite; startDaqJob builds each reading callback with its
    * device's position in lossDeviceNames.
    */
   @Override
   public void handleDaqJobReading(WhatDaq whatDaq, Date timestamp, DataEvent event, Double reading, String units, Integer deviceIndex, Integer numberDevices)
   {
      synchronized (losses)
      {
         losses[deviceIndex] = reading;
         logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$s", whatDaq.getDeviceName(), reading, units));
      }
   }

   @Override
   public void handleDaqJobRestarted()
   {
      logger.log(Level.INFO, "DaqJob restarted.");
   }

   @Override
   public void handleDaqJobRestartFailed(Throwable e)
   {
      logger.log(Level.SEVERE, "DaqJob failed to restart!", e);
   }

   /**
    * An event listed as both update and reset first publishes the sums and then clears them; the
    * trigger event's date stamps the written values.
    */
   @Override
   public void handleEvent(DataEvent event, DataEvent triggerEvent)
   {
      if (updateEvents.contains(event))
      {
         this.update(triggerEvent.getDate());
         logger.log(Level.FINEST, String.format("Update event detected."));
      }
      if (resetEvents.contains(event))
      {
         this.reset(triggerEvent.getDate());
         logger.log(Level.FINEST, String.format("Reset event detected."));
      }
   }

   @Override
   public void run()
   {
      super.run();
      logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
      try
      {
         // Event callbacks are attached before the DaqJob starts; on interruption they are
         // detached first and the job is stopped second.
         this.startEventJobs();
         this.startDaqJob();

         Thread.sleep(1000L);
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
         this.cancelEventJobs();
         this.cancelDaqJob();
         logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), e);
      }
   }

   /**
    * Succeeds quietly only if the job no longer exists after stop(); a job that still exists, or
    * an exception, ends in the failure warning.
    */
   protected void cancelDaqJob()
   {
      try
      {
         logger.log(Level.FINE, String.format("Thread \"%1$s\" stopping daq job...", name));
         daqJob.stop();
         if (!daqJob.stillExists())
         {
            logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job stopped.", name));
            return;
         }
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE, String.format("An exception occured while trying to stop the \"%1$s\" thread daq job!", name), e);
      }
      logger.log(Level.WARNING, String.format("Thread \"%1$s\" daq job failed to stop!", name));
   }

   /**
    * Detaches each callback from the event at the same index, then empties both lists so
    * startEventJobs can refill them.
    */
   protected void cancelEventJobs()
   {
      for (int i = 0; i < this.eventCallbacks.size(); i++)
         this.observedEvents.get(i).deleteObserver(this.eventCallbacks.get(i));
      this.observedEvents.clear();
      this.eventCallbacks.clear();
      logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
   }

   protected void reset(Date timestamp)
   {
      try
      {
         synchronized (losses)
         {
            Arrays.fill(losses, 0.0d);
            // Zero is packed as a 4-byte float in ByteBuffer's default big-endian order, and the
            // same bytes go to both outputs.
            byte[] lossSum = new byte[Float.SIZE / 8];
            ByteBuffer.wrap(lossSum).putFloat((float)0.0d);
            lossSumReadingDevice.setData(false, 0, 0, lossSum, timestamp, false);
            if (lossSumWithNegativesReadingDevice != null)
               lossSumWithNegativesReadingDevice.setData(false, 0, 0, lossSum, timestamp, false);
         }
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE, String.format("Exception occured while trying to reset loss sum device in thread \"%1$s\".", name), e);
      }

   }

   protected void startDaqJob() throws AcnetException, RemoteException
   {
      // The job runs as the "MIBLMS" DAQ user.
      DaqUser daqUser = DaqUser.get("MIBLMS");

      AcceleratorSource daqJobSource = new AcceleratorSource();
      DelegatingCallbackDisposition daqJobDisposition = new DelegatingCallbackDisposition();
      DelegatingAcceleratorDevicesItem daqJobItem = new DelegatingAcceleratorDevicesItem((DaqDataCallback)null);

      // This callback is registered for control notifications only; readings arrive through the
      // per-device callbacks built below.
      MIBLMSDaqJobCallback daqJobCallback = new MIBLMSDaqJobCallback();
      daqJobCallback.addControlListener(this);

      DaqJobControl daqJobControl = new DaqJobControl(daqJobCallback, daqJobCallback, null, true);

      // Adds one entry per pair of sample event and loss device; e.g. 2 events and 3 devices give
      // 6 entries, and a device's entries share one index, so a reading from either event lands in
      // the same slot.
      for (DataEvent daqJobTrigger : sampleEvents)
         for (int i = 0; i < lossDeviceNames.length; i++)
         {
            MIBLMSDaqJobCallback callback = new MIBLMSDaqJobCallback(lossDeviceNames[i], daqJobTrigger, i, lossDeviceNames.length);
            callback.addReadingListener(this);
            daqJobItem.addDevice(new DelegatingAcceleratorDeviceOnEvent(lossDeviceNames[i], 12, 0, 0, daqJobTrigger, callback));
         }

      logger.log(Level.FINE, String.format("Thread \"%1$s\" starting daq job...", name));
      daqJob = new DaqJob(daqJobSource, daqJobDisposition, daqJobItem, new EmptyDataEvent(), daqUser, daqJobControl);
      daqJob.setLocalJob();
      daqJob.start();
      // Blocks until setup completes, so run() reaches its heartbeat loop with sampling already in
      // place.
      daqJob.waitForSetup();
      logger.log(Level.FINE, String.format("Thread \"%1$s\" daq job started.", name));
   }

   protected void startEventJobs()
   {
      // Null and EmptyDataEvent entries are skipped, so they never cause update or reset calls.
      for (DataEvent event : updateEvents)
         if (event != null && !(event instanceof EmptyDataEvent))
         {
            MIBLMSEventCallback callback = new MIBLMSEventCallback(event);
            callback.addListener(this);
            event.addObserver(callback);
            this.observedEvents.add(event);
            this.eventCallbacks.add(callback);
         }
      for (DataEvent event : resetEvents)
         if (event != null && !(event instanceof EmptyDataEvent))
         {
            MIBLMSEventCallback callback = new MIBLMSEventCallback(event);
            callback.addListener(this);
            event.addObserver(callback);
            this.observedEvents.add(event);
            this.eventCallbacks.add(callback);
         }

      logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
   }

   protected void update(Date timestamp)
   {
      try
      {
         // Sums are taken under the lock, so no reading can change in the middle, and null slots
         // count as 0; e.g. losses {2.0, -0.5, null} give lossSum 2.0 and lossSumWithNegatives
         // 1.5.
         synchronized (losses)
         {
            Double lossSum = 0.0d;
            Double lossSumWithNegatives = 0.0d;
            for (Double loss : losses)
            {
               lossSum += Math.max(0.0d, loss != null ? loss : 0.0d);
               lossSumWithNegatives += (loss != null ? loss : 0.0d);
            }
            byte[] lossSumBytes = new byte[Float.SIZE / 8];
            // The sum is narrowed to float and packed as 4 big-endian bytes before it is written.
            ByteBuffer.wrap(lossSumBytes).putFloat(lossSum.floatValue());
            lossSumReadingDevice.setData(false, 0, 0, lossSumBytes, timestamp, false);
            if (lossSumWithNegativesReadingDevice != null)
            {
               byte[] lossSumWithNegativesBytes = new byte[Float.SIZE / 8];
               ByteBuffer.wrap(lossSumWithNegativesBytes).putFloat(lossSumWithNegatives.floatValue());
               lossSumWithNegativesReadingDevice.setData(false, 0, 0, lossSumWithNegativesBytes, timestamp, false);
            }
            logger.log(Level.FINEST, String.format("%1$S %2$.6f %3$s", lossSumReadingDevice.getDevice().getDeviceName(), lossSum, "Rad"));
         }
      }
      catch (Exception e)
      {
         logger.log(Level.SEVERE, String.format("Exception occured while trying to update loss sum device in thread \"%1$s\".", name), e);
      }
   }
}
