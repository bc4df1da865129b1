/*
 * Runs an open access client that follows the ramp cycle through init, off, front porch,
 * accelerating, flat top, decelerating and back porch, and loads or clears correction curves
 * through Curve. Clock events move current_ramp_state and stamp phase start and end times into
 * time devices, while collider state events start curve loads or clears. User settings on observed
 * devices arrive through afterUserSettingData, which checks each value and routes it to a
 * simpleSet helper that updates fields and, when its set flag asks, the device. A periodic
 * DeltaTimeEvent runs any pending command, writes uptime and running time-at values, and expires
 * the three load-status stale timers. The first clientDownloadComplete must run first: it seeds
 * fields from devices and the database, registers observers and creates the Curve.
 */
package gov.velvetro.controls.daq.oac.clients.tchrom;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Date;

/**
 * Logical state machine to determine chromaticity correction curves.
 */
public class Tchrom
   extends OpenAccessClientStub
   implements DataEventObserver, AfterUserSettingObserver
{
   /**
    * Set class bugs indication.  
    */
   static public boolean classBugs = true;
   /**
    * Set debug flag
    */
   static public boolean isDebug = false;

   /**
    * Number of download completion.
    * The download complete may occur more than one time.
    * The initialization code will run only for the first time.
    * All the rest of indications will be ignored.
    */
   static int numDownloadComplete = 0;

   /**
    * The current instance of Tchrom client.
    */
   static Tchrom thisClient = null;

   /**
    * The client data repository.
    */
   OpenAccessClientDataRepository repository = getClientRepository();

   /**
    * Scratch reference reused by many methods for the last repository entry fetched; its value
    * means nothing between calls.
    */
   OpenAccessClientReadingSettingData clientData = null;
   /**
    * Scratch reference for status-property entries, set in initGlobalValues and registerEvents.
    */
   OpenAccessClientStatusData clientStatusData = null;


   /**
    * Holds the clock and state event subscriptions built in registerEvents.
    */
   private EventDataItem eventItem;
   
   /**
    * Device index of the collider state device (V:CLDRST).
    */
   int states_device = 146764;


   /**
    * Last state value received for device 146764; handed to collideStateHandler.
    */
   int cldrst_now = 0;
   /**
    * Set after collideStateHandler runs, including for states that match no case there.
    */
   int current_collider_state = 0;

   /**
    * Interval handed to DeltaTimeEvent in registerEvents, so it paces commands, time-at updates
    * and stale-timer checks.
    */
   private int mainFrequent = 200;
   /**
    * Epoch second seen by the front porch branch of updateTimes; every branch skips its write when
    * the current second equals it.
    */
   private long last_time = 0;
   /**
    * Created on the first download and created again when collideStateHandler or executeCommands
    * find it null.
    */
   private Curve curve;
   /**
    * Ramp state as the case comments name it: 0 init, 1 off, 2 front porch, 3 accelerating, 4 flat
    * top, 5 decelerating, 6 back porch; simpleSetStateDevice accepts only 0 to 6.
    */
   long current_ramp_state = 0;
   /**
    * Shared by the main, tune and coupling status setters and the stale timers, so it holds
    * whichever status was written last.
    */
   long current_load_status = 0;
   /**
    * Pending command 1 to 18, or -1 for none; executeCommands runs it and puts back -1.
    */
   long current_command = -1;

   /**
    * Last unwind algorithm accepted by simpleSetUnwindAlgorithm: 0 normal, 1 alternate.
    */
   long current_unwind_algorithum;

   /**
    * Last command value that passed the 1 to 18 range check.
    */
   long last_command = -1;
   /**
    * Last of clock events 0x43, 0x44, 0x45 or 0x6d handled; event 0x42 leaves it unchanged.
    */
   long last_tclk_event = 0xFE;
   long num_my_devices = 0;
   /**
    * Enable flags set from the basic status property; while one is false updateTimes stops writing
    * the running time-at value for that phase.
    */
   boolean time_at_fp_enabled = true;
   boolean time_at_ft_enabled = true;
   boolean time_at_bp_enabled = true;

   /**
    * Wall-clock milliseconds at the first download; setStartUpTime subtracts it to give uptime.
    */
   long tchrom_start_time = 0;
   /**
    * Each stale timer holds the epoch second at which its load status is overwritten with OAFC_STALE; 0
    * means no timer is armed. A successful load arms it 300 s ahead. Example: a load at 1000 s
    * fires on the first periodic check at or after 1300 s.
    */
   long mark_load_stale_time = 0;
   /**
    * Tune and coupling timers follow the same epoch-second scheme and expire into devices 169805
    * and 169835.
    */
   long mark_tune_load_stale_time = 0;
   long mark_coupling_load_stale_time = 0;

   /**
    * Phase start and end times in epoch seconds, seeded from the time devices at startup and
    * updated by the start, end and simpleSetTimeDevice paths.
    */
   long fp_start_time = 0;
   long fp_end_time = 0;
   long ft_start_time = 0;
   long ft_end_time = 0;
   long bp_start_time = 0;
   long bp_end_time = 0;
   /**
    * Seconds spent in the current phase; updateTimes and the end helpers compute them as now minus
    * the phase start.
    */
   long time_at_fp ;
   long time_at_ft ;
   long time_at_bp ;
   /**
    * Seconds spent in the most recently completed phase, kept by the end helpers.
    */
   long last_time_at_fp = 0;
   long last_time_at_ft = 0;
   long last_time_at_bp = 0;
   /**
    * The end counters are raised by endFrontPorch, endFlatTop and endBackPorch as each phase
    * completes.
    */
   long num_start_fp = 0;
   long num_end_fp = 0;
   long num_start_ft = 0;
   long num_end_ft = 0;
   long num_start_bp = 0;
   long num_end_bp = 0;
   /**
    * Requested and measured values per plane; each error is requested minus measured, computed
    * when a measured value arrives.
    */
   double meas_horz_chroma;
   double meas_vert_chroma;
   double req_horz_chroma;
   double req_vert_chroma;
   double horz_chroma_error;
   double vert_chroma_error;
   /**
    * Written as 0 to the unwind algorithm device during initialisation.
    */
   int    use_alt_unwind = 0;


   /**
    * Set chromaticity device.
    * @param clientData the changing setting client data who contains new value.
    * @param whatDaq includes the device index which identify the device
    * @param error the native error associated with the changing data.
    * @param offset must be 0.
    * @param data not used.
    * @param timeStamp not used.
    * @return 0, or OAFC_INVOFF for a non-zero offset
    */
   private int afterSetChromaticityDevice(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp)
   {
      // Reads the scaled value of the setting that fired and hands it to setChromaticityDevice
      // with flag 0, so only the raw copy and derived errors are written, not the scaled entry
      // itself.
      pt("afterset chromaticity device " + whatDaq.getDeviceName());
      int status = 0;
      double new_setting = 0;

      // Only offset 0 is accepted; any other offset returns OAFC_INVOFF before anything is read. A
      // later exception is printed, and status 0 is still returned.
      if (offset != 0)
      {
         status = AcnetErrors.OAFC_INVOFF;
         return status;
      }
      try
      {
         // A cast failure or failed read lands in the catch below, leaving every field as it was.
         new_setting = ((OpenAccessClientReadingSettingData)clientData).getScaled();
         setChromaticityDevice(whatDaq.getDeviceIndex(), new_setting, 0);
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
      return status;
   }

   /*
    * Handle a command setting; valid commands are 1 to 18.
    */
   private int afterSetCommandDevice(OpenAccessClientData clientData, WhatDaq whatDaq, int offset, byte[] data, Date timeStamp)
   {
      // Returns OAFC_CORRUPT when the value can't be read as scaled data; otherwise the value is
      // truncated to a whole command number, so 2.7 becomes 2.
      long new_setting = 0;
      try
      {
         new_setting = (long)((OpenAccessClientReadingSettingData)clientData).getScaled();
         pt("afterset command device " + whatDaq.getDeviceName()  + " value=" + new_setting);
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         return AcnetErrors.OAFC_CORRUPT;
      }
      // Commands outside 1..18 are rejected with OAFC_CORRUPT and leave the pending command
      // untouched. A failed read returns the same code.
      if((new_setting > 18) || (new_setting < 1))
      {
         Curve.logitWarning("Invalid command setting value " + new_setting);
         return AcnetErrors.OAFC_CORRUPT;

      }
      // The command runs right away here; the next periodic tick also calls executeCommands but
      // finds current_command back at -1 and does nothing.
      last_command = new_setting;
      current_command = new_setting;
      executeCommands();
      return 0;
   }


   /**
    * Called after a user setting of one of the observed devices.
    */
   @Override
   public int afterUserSettingData(OpenAccessClientData clientData,WhatDaq whatDaq,   int err, int valueOffset,   byte[] data,  Date timeStamp) 
   {
      // Dispatches on the device index of the setting that fired; each branch turns the scaled
      // value into a long, truncating any fraction, and calls a helper that updates this client's
      // fields.
      int status = 0;
      int di,pi;
      long setting;

      // A non-zero native error is handed back unchanged before any device is examined.
      if(err != 0)
      {
         pt("observer after setting error, return " +err);
         return err;
      }

      di = whatDaq.getDeviceIndex();
      // Most branches pass set flag 0 to their helper, so the entry that fired isn't written back;
      // for example a 147741 setting of 4 only sets current_ramp_state to 4.
      switch(di)
      {
         // commands
         case 147715:
            // This branch breaks instead of returning; the final return passes on its status.
            status = afterSetCommandDevice(clientData,whatDaq, valueOffset, data, timeStamp);
            break;
         case 147741: // t:chstat ramp state
                        try
                        {
                           setting = (long)((OpenAccessClientReadingSettingData)clientData).getScaled();
                           // A value outside 0 to 6 comes back as OAFC_CORRUPT from
                           // simpleSetStateDevice.
                           status = simpleSetStateDevice(setting, 0);
                        }
                        catch(Exception ex)
                        {
                           ex.printStackTrace();
                           status = AcnetErrors.OAFC_CORRUPT;
                        }
                        return status;
         case 147725: // start/end times of front porch, flat top and back porch
         case 147726:
         case 147727:
         case 147728:
         case 147729:
         case 147730:
                        try
                        {
                           setting = (long)((OpenAccessClientReadingSettingData)clientData).getScaled();
                           // Set flag 0 means only the matching start or end field changes; the
                           // device isn't written again.
                           status = simpleSetTimeDevice(di, setting, 0);
                        }
                        catch(Exception ex)
                        {
                           ex.printStackTrace();
                           status = AcnetErrors.OAFC_CORRUPT;
                        }
                        return status;
         case 147716: // time at front porch
         case 147717: // time at flat top
         case 147718: // time at back porch
                        // The property index chooses the path: basic status takes the raw integer
                        // from the data bytes, raw and scaled take the scaled reading, and any
                        // other property keeps setting 0.
                        pi = whatDaq.getPropertyIndex();
                        setting = 0;
                        switch(pi)
                        {
                           case 4 : //basic status
                              setting = OpenAccessClientData.getRawInt(data);
                              break;
                           case 12: // raw
                           case 13: // scaled
                              try
                              {
                                 setting = (long)((OpenAccessClientReadingSettingData)clientData).getScaled();
                              }
                              catch(Exception ex)
                              {
                                 ex.printStackTrace();
                              }
                              break;
                           default: break; // returns 0.
                         }
                        // For property 12 or any unlisted property simpleSetTimeAtDevice returns 0
                        // at once, so only basic status and scaled change anything.
                        status = simpleSetTimeAtDevice( di, pi, setting, 0);
                        return status;
         case 147719: // t:ehchrm
         case 147720: // t:evchrm

         case 147721:
         case 147722:
         case 147723:
         case 147724:
               // Requested, measured and error devices share this path, which refuses a non-zero
               // value offset with OAFC_INVOFF.
               status = afterSetChromaticityDevice(clientData, whatDaq, err, valueOffset, data, timeStamp);
               return status;
        
         case 188903:
         {
           // Only logs a line; status stays 0.
           pt("not implement setting controls,");
           break;
         }
         
         case 188895: // t:unwald  simpleSetUnwindAlgorithm
            {
               long new_setting;
               try
               {
                  new_setting = (long)((OpenAccessClientReadingSettingData)clientData).getScaled();
                  // Truncated to int; values other than 0 and 1 are logged and answered with 0 by
                  // simpleSetUnwindAlgorithm.
                  status = simpleSetUnwindAlgorithm( (int)new_setting, 0);
               }
               catch(Exception ex)
               {
                  ex.printStackTrace();
                  status = AcnetErrors.OAFC_CORRUPT;
               }
               return status;
         }
         case 193273: // constant version device
            {
               long new_setting;
               try
               {
                  new_setting = (long)((OpenAccessClientReadingSettingData)clientData).getScaled();
                  status = setConstantVersionDevice((int)new_setting, 0);
                  // Only OAFC_INVOFF is passed back; any other status from the curve becomes 0.
                  // Example: version 3 gives OAFC_INVOFF, while version 2 with a curve error still
                  // gives 0.
                  if(status != AcnetErrors.OAFC_INVOFF)
                     status = 0;
               }
               catch(Exception ex)
               {
                  ex.printStackTrace();
                  status = AcnetErrors.OAFC_CORRUPT;
               }
               return status;
         }
         default:
         // Devices not listed return status 0.
         break;
      }
      return status;
   }

   /////////////////////////////////////////////////////////
   // Handle the constant version device
   /////////////////////////////////////////////////////////
   private int setConstantVersionDevice(int  new_setting, int set_flag)
   {
      int status;
      pt("setversiondevice() value " + new_setting);

      // Only versions 1 and 2 are accepted.
      if((new_setting < 1) || (new_setting > 2))
      {
         Curve.logitWarning("Invalid constant version setting value = " + new_setting);
         return AcnetErrors.OAFC_INVOFF;
      }

      // With a non-zero flag the version is first written to the scaled property of 193273; a
      // failed write is printed and the curve is still updated.
      if(set_flag != 0)
      {
         try
         {
            clientData = (OpenAccessClientReadingSettingData)repository.getClientData(193273, 13);
            clientData.putScaled(new_setting);
            Curve.logitWarning("Constant version device " + clientData.getDevice().getDeviceName() + " value = " + new_setting);
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }

      // Needs curve to be non-null; the curve's status is returned as is.
      status = curve.setConstantVersion( new_setting);
      return status;
   }

   /**
    * Constructor
    * @param client the open access client
    */
   public Tchrom(OpenAccessClient client) 
   {
      // Each new instance becomes thisClient, the one dumpPools lists.
      super(client);
      thisClient = this;
   }


   /**
    * Get the Tchrom instance.
    * @return a new Tchrom for the TCHROM client
    */
   static public Tchrom getTchrom() 
   {
      // Builds a new instance on every call, which also replaces thisClient.
      return new Tchrom(OpenAccessHost.getClient("TCHROM"));
   }

   @Override
   public String toString() 
   {
      return "TCHROM";
   }

   /*
    * Handle state devices
    */
   private int simpleSetStateDevice(long newSetting, int setFlag)
   {
      OpenAccessClientReadingSettingData client;
      int status = 0;

      pt("\r\n\r\nset state device() value " + newSetting);

      // Values outside 0..6 return OAFC_CORRUPT without touching the device or current_ramp_state.
      if((newSetting < 0) || (newSetting > 6))
      {
         Curve.logitSevere("Invalid STATE setting value = " + newSetting);
         return AcnetErrors.OAFC_CORRUPT;
      }

      try
      {
         // Flag 1 writes element 0 of the scaled property, through putScaledCopyDataBase normally
         // and putScaled in debug mode; any other flag only updates current_ramp_state.
         client = (OpenAccessClientReadingSettingData)repository.getClientData(147741, 13);
         if(setFlag == 1)
         {
            if(!isDebug)
               client.putScaledCopyDataBase(0, newSetting);
            else
              client.putScaled(0,newSetting); 
         }
         // The field changes only after a successful lookup; a failed lookup returns OAFC_CORRUPT
         // with the old state kept.
         current_ramp_state = newSetting;
         Curve.logitWarning("STATE device " + client.getDevice().getDeviceName() + " new setting=" + newSetting);
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("Failed to set state device.");
         return AcnetErrors.OAFC_CORRUPT;
      }
      return status;
   }


   private void collideStateHandler(int state)
   {
      pt("collideStateHandler() " + state);
      // registerEvents runs before clientDownloadComplete creates the curve, so a state event can
      // arrive while curve is still null.
      if(curve == null)
      {
         pt("curve is null , recreate it");
         curve = new Curve(repository);
      }
      Curve.logitWarning("State transition for V:CLDRST to state " + state);
      
      // State 9 loads the unwind curves of all three tables, 19 loads the back porch match and
      // back porch curves of the main table, 22 loads all three front porch curves, and 23 clears
      // all three unwind curves; other states only get recorded.
      switch(state)
      {
         case 9:  // acceleration
         pt("handle acceleration ollider");

            handleLoadingUnwindCurve();
            handleLoadTuneUnwindCurve();
            handleLoadCouplingUnwindCurve();
         break;


         case 19: // deceleration
         pt("handle deceleration collider");

            handleLoadingBpMatchCurve();
            handleLoadingBpCurve();
         break;

         case 22: //reset
            pt("handle collider reset 22");

            handleLoadingFpCurve();
            handleLoadingTuneFpCurve();
            handleLoadCouplingFpCurve();
         break;

         case 23: // recovery
         pt("handle collider recovery ");

            handleClearingUnwindCurve();
            handleClearTuneUnwindCurve();
            handleClearCouplingUnwindCurve();
         break;

         default: break;
      }

      // Recorded for every state value, including those with no case above.
      current_collider_state = state;
      pt("current_collider_state = " + current_collider_state);
   }


   private void handleClearingUnwindCurve()
   {
      pt("handleClearingUnwindCurve()");

      // Table 1 is the one whose status lives in device 147791; 2 and 3 are the tune and coupling
      // tables.
      curve.clearUnwindCurve(1);
   }

   private void handleClearTuneUnwindCurve()
   {
      pt("handleClearTuneUnwindCurve()");

      curve.clearUnwindCurve(2);
   }

   //////////////////////////////////
   // Clear the coupling unwind curve
   //////////////////////////////////
   private void handleClearCouplingUnwindCurve()
   {
      pt("handleClearCouplingUnwindCurve()");

      curve.clearUnwindCurve(3);
   }

   //////////////////////////////////////////////////
   // Handles state, clock and periodic events
   /////////////////////////////////////////////////////
   @Override
   public void update(DataEvent request, DataEvent reply)
   {
      int eventValue = 0;
      // State events are routed by device index, so further state devices need both a case here
      // and a subscription in registerEvents.
      if (reply instanceof StateEvent)
      {
         pt("state event occur...");
         eventValue = ( (StateEvent) reply).state();
         int stateDi = ((StateEvent)reply).deviceIndex();
         switch(stateDi)
         {
            case 146764: //v:cldrst
               cldrst_now = eventValue;
               pt("1.v:cldrst state event occur, cldrst_now = " + cldrst_now);
               // The handler runs on every event for this device, even when the value equals the
               // previous one.
               collideStateHandler(cldrst_now);
               break;
            case 147741: // t:chstat
               // Only the field changes here; nothing is written back to the state device.
               current_ramp_state = eventValue;
               pt("t:chstat state event occur, current_ramp_state = " + current_ramp_state);
               break;
            default: break;
         }
      }
      else if (reply instanceof ClockEvent)
      {
         pt("clock event occur ...");
         eventValue = ( (ClockEvent) reply).getClockEventNumber();
         switch(eventValue)
         {
            case 0x42: // startRamp
               pt("event_tev_start_ramp occur, 0x" + Integer.toHexString(eventValue));
               // Start ramp: init, off and back porch go straight to accelerating (3); front porch
               // goes through endFrontPorch, which records its end time first; in accelerating,
               // flat top or decelerating only a warning is logged.
               switch((int)current_ramp_state)
               {
                  case 0: // init
                  case 1: // off 
                     current_ramp_state = 3;
                     simpleSetStateDevice(current_ramp_state, 1);
                     break;
                  case 2: // front porch
                     endFrontPorch(3);
                     break;
                  case 3: //accelerating
                     Curve.logitWarning("Requested transition to ramping up while in ramping up!");
                     break;
                  case 4: // flat top
                  case 5: // decelerating
                     Curve.logitWarning("Requested transition to ramping down while in ramping down!");
                  break;
                  case 6: // back porch
                     current_ramp_state = 3;
                     simpleSetStateDevice(current_ramp_state, 1);
                     break;
                  default: break;
               }
            break;
            // Each phase start records the clock event and delegates; the start helpers warn on
            // odd transitions but still carry them out, except when already in that phase.
            case 0x43:
               pt("event_tev_start_fp occur, 0x" + Integer.toHexString(eventValue));
               last_tclk_event = 0x43;
               startFrontPorch();
            break;
            case 0x44:
               pt("event_tev_start_bp occur, 0x" + Integer.toHexString(eventValue));
               last_tclk_event = 0x44;
               startBackPorch();
            break;
            case 0x45:
               pt("event_tev_start_ft occur, 0x" + Integer.toHexString(eventValue));
               last_tclk_event = 0x45;
               startFlatTop();
            break;
            case 0x6d:
               pt("event_cldr_decel_after_lowb occur, 0x" + Integer.toHexString(eventValue));
               last_tclk_event = 0x6d;
               // From every state except decelerating the ramp moves to decelerating (5). Only flat
               // top records its phase end time on this path.
               switch((int)current_ramp_state)
               {
                  case 1: // off
                  case 0: // Init
                  current_ramp_state = 5;
                  simpleSetStateDevice(current_ramp_state, 1);
                  break;
                  case 3: // accelerating
                  case 2: // front porch
                     current_ramp_state = 5;
                     simpleSetStateDevice(current_ramp_state, 1);
                     break;
                  case 4: // flat top
                     // Passing state 5 records the flat top end time and time-at, and moves the
                     // ramp to decelerating.
                     endFlatTop(5);
                     break;
                  case 5: // deceleration
                     pt("Requested transition to ramping down while in ramping down!");
                     break;
                  case 6:
                     current_ramp_state = 5;
                     simpleSetStateDevice(current_ramp_state,1);
                  break;
                  default: break;
               }
            break;
            default: break;
         }
      }
      else if(reply instanceof DeltaTimeEvent)
      {
         // Pending command first, then uptime and running time-at values, then the three stale
         // timers, so a load started by a command this tick has already armed its timer before the
         // check.
         executeCommands();
         setStartUpTime();
         updateTimes();
         updateLoadStaleTimeout();
         updateTuneLoadStaleTimeout();
         updateCouplingLoadStaleTimeout();
      }
   }

   private void setStartUpTime()
   {
      try
      {
         // Writes whole seconds since the first download into the raw property of 148004. Example:
         // start 1000000 ms, now 1125500 ms gives 125.
         OpenAccessClientReadingSettingData readData = (OpenAccessClientReadingSettingData)repository.getClientData(148004, 12);
         long now = System.currentTimeMillis();
         // Before the first download tchrom_start_time is 0, so this would be seconds since the
         // epoch.
         readData.putScaled((now - tchrom_start_time)/1000); // raw
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("failed to set uptime device.");
      }
   }


   private void startBackPorch()
   {
      long time_now;

      pt("startBackPorch() " + "current_ramp_state="+current_ramp_state);
      // Repeating back porch is refused with no change to times or state.
      if(current_ramp_state == 6)
      {
         Curve.logitWarning("Request transition to back porch from back porch.");
         return;
      }
      // States 2, 3 and 4 only warn; the transition still goes ahead. Decelerating, init and off
      // pass silently.
      switch((int)current_ramp_state)
      {
         case 2: // front porch
         case 3: // accelerating
         case 4: // flat-top
            Curve.logitWarning("Unexpected transition to back porch.");
            break;
         case 6: //back porch
            default: break;
      }
      // Every phase time is kept in whole epoch seconds; integer division drops the milliseconds.
      time_now = System.currentTimeMillis()/1000; 

      bp_start_time = time_now;
      current_ramp_state = 0x6;
      time_at_bp = 0;

      // Start time and a zero time-at are written before the state device, so readers see fresh
      // times once the state reads back porch.
      simpleSetTimeDevice(147729, bp_start_time, 1);

      simpleSetTimeAtDevice(147718, 0xd,time_at_bp, 1);


      simpleSetStateDevice(current_ramp_state, 1);
      pt("end of startBackPorch()");
   }


   /**
    * Basic status sets the device status and an enable flag whatever setFlag is; scaled writes the
    * device only when setFlag is non-zero and debug is off, then stores the matching time_at
    * field; raw and other properties return 0 untouched.
    */
   private int simpleSetTimeAtDevice( int di, int pi, long setting, int setFlag)
   {
      int   status = 0;
      OpenAccessClientStatusData status_data;
      switch(pi)
      {
         case 0x4: // base_status
         pt("simpleSetTimeAtDevice() basic status,setting= " + setting);
            // Only 0 and 1 are valid for basic status; other values return OAFC_INVPROP before
            // anything is written.
            if((setting != 0)  &&  (setting != 1))
            {
               Curve.logitWarning("Invalid time at device value, basic status " + setting);
               return AcnetErrors.OAFC_INVPROP;
            }
            break;
         case 0xd: // scaled
            break;
         case 0xc:// raw
         default: return 0;
      }
      try
      {
         if(pi == 0xd) //scaled
         {
            // In debug mode no value is written on this path, unlike the other helpers, which fall
            // back to putScaled.
            OpenAccessClientReadingSettingData client =(OpenAccessClientReadingSettingData)repository.getClientData(di, 13);           
            if (!isDebug && (setFlag != 0))
              client.putScaledCopyDataBase(0, setting);
           
            switch(di)
            {
               case 147716: // time at front porch
               time_at_fp = setting;
               break;
               case 147717: // time at flat top
               time_at_ft = setting;
               break;
               case 147718: // time at back porch
               time_at_bp = setting;
               break;
               default: break;
            }
         }
         else if(pi == 0x4) // basic status
         {
            // The status is set even when setFlag is 0, so settings arriving through
            // afterUserSettingData take effect here.
            status_data = (OpenAccessClientStatusData)repository.getClientData(di, 4);
            Curve.logitWarning("time at status setting = " +  setting + " status device = " 
                                + status_data.getDevice().getDeviceName());

            status_data.setStatus((int)setting);
            
            switch(di)
            {
               case 147716: // time at front porch
               // Setting 1 enables and 0 disables running updates for that phase in updateTimes.
               time_at_fp_enabled = (setting)==1?true:false;
               break;
               case 147717: // time at flat top
               time_at_ft_enabled = (setting)==1?true:false;
               break;
               case 147718: // time at back porch
               time_at_bp_enabled = (setting)==1?true:false;
               break;
               default: break;
            }
          }
         }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitWarning("Failed to set time at device.");
         return AcnetErrors.OAFC_CORRUPT;
      }
      return status;
   }


   private int simpleSetTimeDevice(int di, long setting,  int setFlag)
   {
      int status = 0;
      pt("simpleSetTimeDevice() begin");
      
      // Only flag 1 writes the device; any other flag just stores the value in the matching field.
      if(setFlag == 1)
      {
         OpenAccessClientReadingSettingData client;
         try
         {
            client = (OpenAccessClientReadingSettingData)repository.getClientData(di, 13 );
            if (!isDebug)
              client.putScaledCopyDataBase(0, setting);
            else 
              client.putScaled(0,setting);
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
            Curve.logitWarning("failed to set time device.");
            return AcnetErrors.OAFC_CORRUPT;
         }
      }
                           
      // An index not listed leaves every field as it was; the status is 0 unless the write failed.
      switch(di)
      {     
         case 147725: // front porch start
         fp_start_time = setting;
         break;
         case 147726: // front porch end
         fp_end_time = setting;
         break;
         case 147727: // flat top start
         ft_start_time = setting;
         break;
         case 147728: // flat top end
         ft_end_time = setting;
         break;
         case 147729: // back porch start
         bp_start_time = setting;
         break;
         case 147730: // back porch end
         bp_end_time = setting;
         break;
         default: break;
      }
      pt("end simpleSetTimeDevice();");
      return status;
   }

   private void startFlatTop()
   {
      long time_now;

      pt("startFlatTop() beging");
      // Repeating flat top is refused with no change.
      if(current_ramp_state == 4)
      {
         Curve.logitWarning("Request transition to flat top from flat top.");
         return;
      }
      // Front porch, decelerating and back porch only warn; flat top is still entered.
      // Accelerating is the expected predecessor.
      switch((int)current_ramp_state)
      {
         case 2: // Front porch
         case 5: // decelerating
         case 6: // back porch
            Curve.logitWarning("Unexpected transtion to flat top.");
            break;
         case 4:
         case 3: // accelerating
            default: break;
      }
      // Flat top, unlike front porch, keeps the time-at history as it is.
      time_now = System.currentTimeMillis()/1000; 

      ft_start_time = time_now;
      time_at_ft = 0;
      current_ramp_state = 0x4;

      simpleSetTimeDevice(147727, ft_start_time,1);
      simpleSetTimeAtDevice(147717,0xd,time_at_ft, 1);


      simpleSetStateDevice(current_ramp_state, 1);
      pt("end startFlatTop()");
   }

   private void startFrontPorch()
   {
      long time_now;

      pt("begin startfrontPorch()");
      if(current_ramp_state == 2)
      {
         Curve.logitWarning("Requested transition to front porch while in front porch." );
         return;
      }
      
      // Taken before the switch so that the back porch end and the new front porch start share one
      // second.
      time_now = System.currentTimeMillis()/1000;

      switch((int)current_ramp_state)
      {
         case 3: // accelerating
         case 4: // flat-top
            Curve.logitWarning("Unexpected transition to front porch");
            break;
         // Back porch ends here: end time and time-at are written, then endBackPorch(0) takes the
         // time again, writes both a second time, counts the completed phase and keeps
         // last_time_at_bp, leaving the state change to this method.
         case 6: // back porch
            bp_end_time = time_now;
            time_at_bp = time_now - bp_start_time;
            simpleSetTimeDevice(147730, bp_end_time, 1);
            simpleSetTimeAtDevice(147718, 0xd, time_at_bp, 1);
            endBackPorch(0);
            break;
         case 2: // front porch
            default: break;
      }

      // Shifts the time-at history of all three phases before the new front porch values go out,
      // so the just-finished cycle sits in slot 1 and slot 0 receives the new front porch value.
      saveTimeAtValues();

      fp_start_time = time_now;
      time_at_fp = 0;
      current_ramp_state = 0x2;
      // Written after the history shift; writing first would have the new start pushed into slot
      // 1.
      simpleSetTimeDevice(147725, fp_start_time, 1);
      simpleSetTimeAtDevice(147716,0xd,time_at_fp, 1);

      simpleSetStateDevice(current_ramp_state, 1);
      
      pt("end startFrontPorch()");
   }

   private void updateLoadStaleTimeout()
   {
      long time_now;

      // 0 means disarmed; this test comes before the clock is read, so an idle timer costs
      // nothing.
      if(mark_load_stale_time == 0)
         return;

      time_now = System.currentTimeMillis()/1000;

         // One-shot: the deadline is cleared before the write, so the status is marked stale once
         // per successful load.
         if(time_now >= mark_load_stale_time)
      {
         mark_load_stale_time = 0;
         int data = AcnetErrors.OAFC_STALE;
         pt("need to set t:chrlst " + data);
         // Goes through simpleSetLoadStatusDevice with flag 1, writing the raw property of 147791
         // and current_load_status.
         simpleSetLoadStatusDevice(data, 1);
      }
   }


   private void updateTuneLoadStaleTimeout()
   {
      long time_now;
      time_now = System.currentTimeMillis()/1000;
      if(mark_tune_load_stale_time == 0)
         return;

      // Same one-shot expiry as the main timer, but it writes the raw property of 169805 directly.
      if(time_now >= mark_tune_load_stale_time)
      {
         mark_tune_load_stale_time = 0;
         int data = AcnetErrors.OAFC_STALE;
         try
         {
            clientData = (OpenAccessClientReadingSettingData)repository.getClientData(169805, 12);
            pt("update tune load stale time out " + data);
            clientData.putScaledCopyDataBase(0,data);
            // Also overwrites the shared current_load_status, though the value went to the tune
            // device.
            current_load_status = data;
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }
   }

   private void updateCouplingLoadStaleTimeout()
   {
      long now;
      now = System.currentTimeMillis()/1000;
      if(mark_coupling_load_stale_time == 0)
         return;

      // One-shot expiry for the coupling timer, writing the raw property of 169835.
      if(now >= mark_coupling_load_stale_time)
      {
         mark_coupling_load_stale_time = 0;
         int data = AcnetErrors.OAFC_STALE;
         try
         {
            clientData = (OpenAccessClientReadingSettingData)repository.getClientData(169835, 12);
            pt("updatecouplingloadstaletimeout " + data);
            clientData.putScaledCopyDataBase(0, data);
            current_load_status = data;
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }
   }

   private void simpleSetLoadStatusDevice(long new_setting, int set_flag)
   {
      pt("simpleSetLoadStatusDevice " + new_setting);

      // Flag 0 changes only the field; any other flag writes the raw property of 147791.
      if(set_flag == 0)
      {
         current_load_status = new_setting;
         return;
      }
      try
      {
         OpenAccessClientReadingSettingData client = (OpenAccessClientReadingSettingData) repository.getClientData(147791, 12);
         Curve.logitWarning("LOAD STATUS " + client.getDevice().getDeviceName() + " new_setting = " + new_setting);
         // Written through putScaledCopyDataBase even in debug mode.
         client.putScaledCopyDataBase(0, new_setting);
         // Only set after a successful write, so a failure keeps the previous status in the field.
         current_load_status = new_setting;
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitWarning("failed to set load status device.");
      }
   }


   /**
    * Runs each tick; in front porch, flat top or back porch it writes seconds since the phase
    * start to that phase's scaled time-at device. Example: fp_start_time 1000 and now 1042 write
    * 42.
    */
   private void updateTimes()
   {
      long time_now = System.currentTimeMillis()/1000;

      // Init, off, accelerating and decelerating write nothing, so their time-at devices keep the
      // last value written by an end helper.
      switch((int)current_ramp_state)
      {
         case 0x2:
            // A disabled phase returns before computing, so the time_at field also stops moving.
            if(!time_at_fp_enabled)
               return;
            if(time_now == last_time)
               return;
            time_at_fp = time_now - fp_start_time;
            last_time = time_now;
            try
            {
               clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147716, 13);
                if (!isDebug)
                  clientData.putScaledCopyDataBase(0, time_at_fp);
                else 
                  clientData.putScaled(0,time_at_fp);
            }
            catch(Exception ex)
            {  
               ex.printStackTrace();
            }

            break;
         case 0x4:
            if(!time_at_ft_enabled)
               return;

            if(time_now == last_time)
              return;
                
            time_at_ft = time_now - ft_start_time;
            try
            {
               clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147717, 13);
                if (!isDebug)
                  clientData.putScaledCopyDataBase(0, time_at_ft);
                else 
                  clientData.putScaled(0,time_at_ft);
            }
            catch(Exception ex)
            {  
               ex.printStackTrace();
            }
            break;
         case 6:
            if(!time_at_bp_enabled)
               return;
            if(time_now == last_time)
               return;
            time_at_bp = time_now - bp_start_time;
                      try
            {
               clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147718, 13);
                if (!isDebug)
                  clientData.putScaledCopyDataBase(0, time_at_bp);
                else 
                  clientData.putScaled(0,time_at_bp);
            }
            catch(Exception ex)
            {  
               ex.printStackTrace();
            }
            break;
         default: break;
      }
   }


   /**
    * For each time-at device, scaled then raw, reads elements 0 to 8 and writes them back one slot
    * higher with element 0 cleared, keeping a ten-slot history with the newest first. Example:
    * [5,4,3,...] becomes [0,5,4,3,...] and the old slot 9 is dropped.
    */
   private void saveTimeAtValues()
   {
      pt("saveTimeAtValues()");
      final int len = 10;
      int [] properties ={13,13,13,12,12,12};
      int [] offset = {0,0,0,0,0,0};
      int [] lengths = {0,0,0,0,0,0};
      // Six entries of ten slots, one row per device and property pair listed below.
      double [][] values =new double[6][10];
      int[] device_indices = {147716,147717,147718,147716,147717,147718};

      double value = 0.0;
      int i=0,k=0;

      for(i=0; i < device_indices.length;i++)
      {
         try
         {
            // Each pair is read in full before any write, so a read failure leaves that entry
            // unchanged.
            clientData = (OpenAccessClientReadingSettingData) repository.getClientData(device_indices[i], properties[i]);
            values[i][0] = 0.0;
            // shift the stored values up by one slot
            for(k = 1; k < len; k++)
            {
                  values[i][k] = clientData.getScaled(k - 1);
            }
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
            Curve.logitSevere("Time at save aborted due to READ error!");
            // Any read or write failure abandons the remaining entries and skips zeroing the
            // time_at fields.
            return;
         }
      
         try
         {
            for( k = 0; k<len; k++)
            {
               clientData.putScaledCopyDataBase(k,values[i][k]);
            }
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
            Curve.logitSevere("Time at save aborted due to SET error!");
            return;

         }
      }
      // Zeroed only after all six entries were shifted.
      time_at_fp = 0;
      time_at_ft = 0;
      time_at_bp = 0;

      pt("end of save time at vaues()");
   }   

   private void endBackPorch(long new_state)
   {
      long time_now;

      pt("begin endBackPorch");
      // Only runs from back porch; from any other state it warns and changes nothing.
      if(current_ramp_state != 6)
      {
         Curve.logitWarning("Request transition from back porch while not in back porch!");
         return;
      }
      // Counts the completed phase and keeps its length in last_time_at_bp before the devices are
      // written.
      num_end_bp ++;
      time_now = System.currentTimeMillis()/1000;
      bp_end_time =time_now;
      time_at_bp = time_now - bp_start_time;
      last_time_at_bp = time_at_bp;
      simpleSetTimeDevice(147730, bp_end_time, 1);
      simpleSetTimeAtDevice(147718, 0xd, time_at_bp, 1);

      // new_state 0 leaves the state to the caller; startFrontPorch uses this and sets front porch
      // itself.
      if(new_state != 0)
      {
         current_ramp_state = new_state;
         simpleSetStateDevice(current_ramp_state, 1);
      }

      pt("end endBackPorch()");
   }


   /**
    * Called from the start ramp event with new_state 3, so the front porch end is recorded before
    * accelerating is written.
    */
   private void endFrontPorch(long new_state)
   {
      long time_now;

      pt("endFrontPorch() new_state = " + new_state);
      // Outside front porch it only warns, so the start ramp event then leaves the state as it
      // was.
      if(current_ramp_state != 2)
      {
         Curve.logitWarning("Requested end front porch while not in front porch!");
         return;
      }
      num_end_fp++;
      time_now = System.currentTimeMillis()/1000;
      fp_end_time = time_now;
      time_at_fp = time_now  - fp_start_time;
      last_time_at_fp = time_at_fp;         
      simpleSetTimeDevice(147726, fp_end_time, 1);
      simpleSetTimeAtDevice(147716, 0xd, time_at_fp, 1);

      if(new_state != 0)
      {
         current_ramp_state = new_state;
         simpleSetStateDevice(current_ramp_state, 1);
      }
   }


   /**
    * Called from clock event 0x6d with new_state 5; records the flat top length, then moves to
    * decelerating.
    */
   private void endFlatTop(long new_state)
   {
      long time_now;

      pt("endFlatTop() begin");
      if(current_ramp_state != 4)
      {
         Curve.logitWarning("Requested transition from flat top while not in flat top!");
         return;
      }
      num_end_ft ++;
      time_now = System.currentTimeMillis()/1000;
      ft_end_time = time_now;
      time_at_ft = time_now - ft_start_time;
      last_time_at_ft = time_at_ft;
      simpleSetTimeDevice(147728, ft_end_time, 1);
      simpleSetTimeAtDevice(147717, 0xd, time_at_ft, 1);
      if(new_state != 0)
      {
         current_ramp_state = new_state;
         simpleSetStateDevice(current_ramp_state, 1);
      }
      pt("endFltTop() end");
   }



   private void handleLoadingFpCurve()
   {
      pt("handle Loading Fp Curve()");
      // OAFC_PEND is written before the load and replaced by the curve's status after it, so the
      // device shows OAFC_PEND while the load runs. Only status 0 arms the stale timer. A non-zero
      // status leaves an already armed timer running.
      simpleSetLoadStatusDevice( AcnetErrors.OAFC_PEND, 1);
      int status = curve.loadFrontPorchCurve();
      simpleSetLoadStatusDevice( status, 1);
      if(status == 0)
      {
         startLoadStaleTimeout();
      }
      pt("end handleLoadinfFpCurve() " + status);
   }


   /**
    * Same pending, load, result and timer sequence as the front porch load, using the unwind curve
    * of the main table.
    */
   private void handleLoadingUnwindCurve()
   {
      int status;
      pt("handle loading unwind curve()");
      simpleSetLoadStatusDevice( AcnetErrors.OAFC_PEND, 1);
      status = curve.loadUnwindCurve();
      simpleSetLoadStatusDevice( status, 1);
      if(status == 0)//no error
        startLoadStaleTimeout();

      pt("end handle loading unwind curve()");
   }


   /**
    * Arms or re-arms the main stale timer 300 s ahead; a later successful load replaces the
    * earlier deadline. Example: now 5000 gives 5300.
    */
   private void startLoadStaleTimeout()
   {
      pt("startLoadStaleTimeout");
      final int timeout = 300;
      long now = System.currentTimeMillis()/1000;
      mark_load_stale_time = now + timeout;
   }

   /**
    * Back porch match load for the main table; status written to 147791 as for the other loads.
    */
   private void handleLoadingBpMatchCurve()
   {
      int status;

      pt("handle Loading Bp Match Curve");
      simpleSetLoadStatusDevice( AcnetErrors.OAFC_PEND, 1);
      status = curve.loadBackPorchMatchCurve();
      simpleSetLoadStatusDevice( status, 1);

      if(status == 0)
         startLoadStaleTimeout();
      pt("end loading Bp Match Curve()");
   }

   /**
    * Back porch load for the main table; the curve status is printed before it is written to the
    * device.
    */
   private void handleLoadingBpCurve()
   {
      int status;
      pt("handle Loading bp Curve()");
      simpleSetLoadStatusDevice( AcnetErrors.OAFC_PEND, 1);
      status = curve.loadBackPorchCurve();
      pt("loading bp curve() status = " + status);
      simpleSetLoadStatusDevice( status, 1);

      if(status == 0)
         startLoadStaleTimeout();
      pt("end loadingBpCurve()");
   }

   // start tune table message subroutines
   private void startTuneLoadStaleTimeout()
   {
      final int stale_timeout = 300;
      long now = System.currentTimeMillis()/1000;
      pt("startTunLoadStaleTimeout");
      mark_tune_load_stale_time = now + stale_timeout;
   }

   /**
    * Tune front porch load: OAFC_PEND, then the curve status, goes to device 169805, and a 0
    * status arms the tune timer.
    */
   private void handleLoadingTuneFpCurve()
   {
      pt("handleLoadingTuneFpCurve");
      simpleSetTuneLoadStatus(AcnetErrors.OAFC_PEND,1);
      int status = curve.loadTuneFrontPorchCurve();
      simpleSetTuneLoadStatus(status, 1);
      if(status == 0)
      {
         startTuneLoadStaleTimeout();
      }
      pt("end handleLoadTuneFpCurve()");
   }

   /**
    * Tune unwind load with the same status and timer sequence.
    */
   private void handleLoadTuneUnwindCurve()
   {
      int status;
      pt("handleLoadTuneUnwindCurve");
      simpleSetTuneLoadStatus(AcnetErrors.OAFC_PEND,1);
      status = curve.loadTuneUnwindCurve();
      simpleSetTuneLoadStatus(status,1);
      if(status == 0)
         startTuneLoadStaleTimeout();
      pt("end handleLoadTuneUnwindCurve()");
   }

   private void handleLoadTuneBpMatchCurve()
   {
      pt("handleLoadTuneBpMatchCurve");
      // Writes OAFC_NOTYET to the tune load status, loads no curve and arms no stale timer.
      simpleSetTuneLoadStatus(AcnetErrors.OAFC_NOTYET,1);
      pt("end loadTuneBpMatchCurve");
   }


   private void handleLoadingTuneBpCurve()
   {
      pt("handleLoadingTuneBpCurve()");
      // Writes OAFC_NOTYET to the tune load status; no curve is loaded and no timer is armed.
      simpleSetTuneLoadStatus(AcnetErrors.OAFC_NOTYET,1);
      pt("end loadingTuneBpCurve\r\n\r\n");
   }
   
   // end tune table load status device handling

   //handle coupling table load message subroutines

   private void startCouplingLoadStaleTimeout()
   {
      int stale_timeout = 300;
      long now = System.currentTimeMillis()/1000;
      pt("startCouplingLoadStaleTimeout begin");
      mark_coupling_load_stale_time = now + stale_timeout;
      pt("startCouplingLoadStaleTimeout end\r\n\r\n");
   }


   /**
    * Coupling front porch load: status goes to device 169835, and a 0 status arms the coupling
    * timer.
    */
   private void handleLoadCouplingFpCurve()
   {
      pt("handleLoadCouplingFpCurve");
      simpleSetCouplingLoadStatus(AcnetErrors.OAFC_PEND, 1);
      int  status = curve.loadCouplingFpCurve();
      simpleSetCouplingLoadStatus(status, 1);
      if(status == 0)
      {
         startCouplingLoadStaleTimeout();
      }
      pt("end handelLoadCouplingFpCurve()\r\n\r\n");
   }


   /**
    * Coupling unwind load with the same status and timer sequence.
    */
   private void handleLoadCouplingUnwindCurve()
   {
      pt("handleLoadCouplingUnwindCurve()");
      simpleSetCouplingLoadStatus(AcnetErrors.OAFC_PEND, 1);
      int status = curve.loadCouplingUnwindCurve();
      simpleSetCouplingLoadStatus(status,1);
      if(status == 0)
      {
         startCouplingLoadStaleTimeout();
      }
      pt("end");
   }

   private void handleLoadCouplingBpMatchCurve()
   {
      // Writes OAFC_NOTYET to the coupling load status, loads no curve and arms no stale timer.
      pt("handleLoadCouplingBpMatchCurve()");
            simpleSetCouplingLoadStatus(AcnetErrors.OAFC_NOTYET, 1);

      pt("end");
   }

   private void handleLoadCouplingBpCurve()
   {
      // Writes OAFC_NOTYET to the coupling load status; no curve is loaded and no timer is armed.
      pt("handleLoadCouplingBpCurve()");
           simpleSetCouplingLoadStatus(AcnetErrors.OAFC_NOTYET, 1);

      pt("end");
   }
    
   // end coupling load status device handling

   /**
    * Set the unwind algorithm: 0 normal, 1 alternate.
    * @param alg the algorithm
    * @param setFlag non-zero to also write the unwind algorithm device
    */
   private int simpleSetUnwindAlgorithm(int  alg, int setFlag)
   {
      // An out-of-range value is logged and answered with 0, with nothing changed.
      if((alg < 0) || (alg > 1))
      {
         Curve.logitWarning("Invalid unwind algorithm setting value = " + alg);
         return 0;
      }
      Curve.logitInfo("Unwind Algorithm setting = " + alg);
      try
      {
         // A non-zero flag writes the value to the scaled property of 188895 before the curve is
         // switched; a failed write skips the switch and returns OAFC_CORRUPT.
         if(setFlag != 0)
         {
            OpenAccessClientReadingSettingData client =(OpenAccessClientReadingSettingData) repository.getClientData(188895, 13);
            if (!isDebug)
              client.putScaledCopyDataBase(0, alg);
            else 
              client.putScaled(0,alg);
         }
         // The curve's return status is ignored here.
         if(alg == 1)
         {
            curve.useAltUnwindAlgorithm();
         }
         else
         {
            curve.useNormalUnwindAlgorithm();
         }
         current_unwind_algorithum = alg;
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("failed to set unwind algorithm device.");
         return AcnetErrors.OAFC_CORRUPT;
      }

      pt("end");
      return 0;
   }

   ////////////////////////////////////////////////////////
   // Handle use alternate  unwind algorithm message
   ////////////////////


   private void handleUseAltUnwindAlg()
   {
      // Asks the curve to switch, then reads back which algorithm it reports and mirrors that
      // through simpleSetUnwindAlgorithm with flag 1, which writes 188895 and calls the curve once
      // more. A non-zero switch status writes nothing.
      int status;

      pt("handleUseAltUnwindAlg");
      status = curve.useAltUnwindAlgorithm();

      if(status == 0)
      {
         boolean algorithum = curve.getUnwindAlgorithm();
         // true maps to 1 and false to 0.
         status = algorithum?1:0;
         simpleSetUnwindAlgorithm(status, 1);
      }
      pt("end");
   }

   /////////////////////////////////
   // handle_use_normal_unwind_algorithm message
   //////////////////////////////////
   private void  handleUseNormalUnwindAlg()
   {
      // Mirror of the alternate handler: switch, read back, then write the device.
      int status;

      pt("handleUseNormalUnwindAlg");
      status = curve.useNormalUnwindAlgorithm();
      if(status == 0)
      {
         boolean algorithm = curve.getUnwindAlgorithm();
         status = algorithm?1:0;
         simpleSetUnwindAlgorithm(status, 1);
      }
      pt("end");
   }


   private void executeCommands()
   {
      // -1 means no pending command, so periodic ticks return here when idle.
      if(current_command == -1)
         return;

      // Lets a command that arrives before the first download still find a curve.
      if(curve == null)
      {
          pt("execute commands, recreate curve");
          curve = new Curve(repository);
      }
      pt("periodical execute commands " + current_command);


      // Commands 1 to 5 act on the main table, 6 to 10 on the tune table and 11 to 15 on the
      // coupling table, each group in the order front porch, unwind, back porch match, back porch,
      // clear; a clear writes status 0. 16 recalculates constants, 17 and 18 select the unwind
      // algorithm.
      switch((int)current_command)
      {
         case 1: //Segment Load Fp
         handleLoadingFpCurve();
         break;
         case 2:// Segment Load Unwind
         handleLoadingUnwindCurve();
         break;
         case 3: // segment load bp match
         handleLoadingBpMatchCurve();
         break;
         case 4: // segment Load BP
         handleLoadingBpCurve();
         break;
         case 5: // segement clear
         simpleSetLoadStatusDevice(0, 1);
         break;
         case 6: // tune segment load FP
         handleLoadingTuneFpCurve();
         break;
         case 7: // tune segment load unwind
         handleLoadTuneUnwindCurve();
         break;
         case 8: // tune segment load bpmatch
         handleLoadTuneBpMatchCurve();
         break;
         case 9: // tune segment load BP 
         handleLoadingTuneBpCurve();
         break;
         case 10: // tune segment clear
         simpleSetTuneLoadStatus(0, 1);
         break;
         case 11: // coupling segment load FP
         handleLoadCouplingFpCurve();
         break;
         case 12: // coupling segment load unwind
         handleLoadCouplingUnwindCurve();
         break;
         case 13: // coupling segment load BPMATCH
         handleLoadCouplingBpMatchCurve();
         break;
         case 14: // coupling segment load bp
         handleLoadCouplingBpCurve();
         break;
         case 15: // coupling segment clear
         simpleSetCouplingLoadStatus(0, 1);
         break;
         case 16: // calculate constants
                     curve.readCalcConstants();

         break;
         case 17: // use alternate unwind algorithm
         handleUseAltUnwindAlg();
         break;
         case 18: // use normal unwind algorithm
         handleUseNormalUnwindAlg();
         break;
         default:break;
      }

      // Reset after the handler so each command runs once.
      current_command = -1;
      pt("command end");
      return;
   }


   /**
    * Flag 1 writes the scaled property through putScaledCopyDataBase, another non-zero flag writes
    * it through putScaled, and 0 writes nothing there; all flags then update raw copies, fields
    * and the derived error.
    */
   private void setChromaticityDevice(int di, double setting, int set_flag)
   {
      int   delta_index = 0;
      double   delta_chroma = 0;
      OpenAccessClientReadingSettingData client;
      pt("set Chromticity device() di=" + di + " setting=" + setting + " flag=" + set_flag);

      //scaled
      if(set_flag == 1)
      {
         try
         {
            client = (OpenAccessClientReadingSettingData)repository.getClientData(di, 13);
            client.putScaledCopyDataBase(0, setting);
            Curve.logitWarning("1.Chromaticity setting = " +  setting + " " + client.getDevice().getDeviceName());
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }
      else if(set_flag != 0)
      {
         try
         {
            client = (OpenAccessClientReadingSettingData)repository.getClientData(di, 13);
            client.putScaled(setting);
            Curve.logitWarning("2.Chromaticity setting = " +  setting + " " + client.getDevice().getDeviceName());
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }
      
      // Measured and error devices mirror the value into their raw property.
      if((di == 147723) || (di == 147724) || (di == 147719) || (di == 147720)) //raw
      {
         try
         {
            client = (OpenAccessClientReadingSettingData)repository.getClientData(di, 12);
            client.putScaled(setting);
            Curve.logitWarning("3.Chromaticity setting = " +  setting + " " + client.getDevice().getDeviceName());
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }

      }
      // A measured value recomputes the error as requested minus measured and writes it to the raw
      // property of 147723 or 147724. Example: requested 2.0, measured 1.5 gives 0.5.
      switch(di)
      {
         case 147719: // t:ehchrm
         meas_horz_chroma = setting;
         delta_chroma = req_horz_chroma - meas_horz_chroma;
         // The horizontal error is stored at float precision; the vertical error keeps full double
         // precision.
         horz_chroma_error = (float)delta_chroma;
         delta_index = 147723;

         pt("\t\t1.set t:ehchrm req_horz_chrom=" + req_horz_chroma + "\tmeas_horz_chrom=" + meas_horz_chroma  + "\tdelta_chrom=" + delta_chroma);
         break;
         case 147720: //t:evchrm
         meas_vert_chroma = setting;
         delta_chroma = req_vert_chroma - meas_vert_chroma;
         vert_chroma_error = delta_chroma;
         delta_index = 147724;
         pt("\t\t2.set t:evchrm req_vert_chrom=" + req_vert_chroma + "\tmeas_vert_chrom=" + meas_vert_chroma  + "\tdelta_chrom=" + delta_chroma);
         break;
         case 147721: // requested horizontal chromaticity
         // A requested value only updates the field; the error changes when the next measured
         // value arrives.
         req_horz_chroma = setting;
         delta_index = 0;
         break;
         case 147722: // requested vertical chromaticity
         req_vert_chroma = setting;
         delta_index = 0;
         break;
         default:
            break;
      }

      // Error devices themselves set delta_index to 0, so they are never written to twice.
      if( delta_index != 0 )
      {
         try
         {
            client = (OpenAccessClientReadingSettingData)repository.getClientData(delta_index, 12);
            client.putScaled(delta_chroma);
         }
         catch(Exception ex)
         {
            ex.printStackTrace();
         }
      }
      pt( "end set chromaticity() ");
   }


   private void simpleSetCouplingLoadStatus(long new_setting, int set_flag)
   {
      Curve.logitWarning("Coupling LOAD STATUS setting = " + new_setting);
      // Flag 0 changes only the field; any other flag writes the raw property of 169835.
      if(set_flag == 0)
      {
         current_load_status = new_setting;
         return;
      }
      try
      {
         OpenAccessClientReadingSettingData client = (OpenAccessClientReadingSettingData)repository.getClientData(169835, 12);
            // Written through putScaledCopyDataBase even in debug mode, unlike the tune status.
            client.putScaledCopyDataBase(0, new_setting);

            current_load_status = new_setting;
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("Failed to set coupling load status device. ");
      }
      pt("end");
   }

   private void simpleSetTuneLoadStatus(long new_setting, int set_flag)
   {
      Curve.logitWarning("Tune LOAD STATUS setting = " + new_setting);
      // Flag 0 changes only the field; any other flag writes the raw property of 169805, through
      // putScaled in debug mode.
      if(set_flag == 0)
      {
         current_load_status = new_setting;
         return;
      }
      try
      {
        OpenAccessClientReadingSettingData client = (OpenAccessClientReadingSettingData)repository.getClientData(169805, 12);
        if (!isDebug)
          client.putScaledCopyDataBase(0, new_setting);
        else 
          client.putScaled(0,new_setting);
        current_load_status = new_setting;
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("failed to set tune load status device.");
      }

      pt("end");
   }


   ////////////////////////////////////////////////////////
   // Lists the entries of this client's repository
   ///////////////////////////////////////////////////////
 
   static public String dumpPools(boolean ping, boolean clock, boolean periodic, 
                                  boolean empty, boolean entries, boolean stats, 
                                  boolean troubles, boolean details) 
   {
      // Only the entries and details flags are used; with entries false or no instance yet, just
      // the header line is returned.
      StringBuffer sb = new StringBuffer();
      sb.append("OpenAccessClient TCHROM[entries][details][stats]:");
      if(entries && (thisClient != null)) 
      {
         sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, details,details,details));
      }

      sb.append("\r\n");
      return sb.toString();
   }
   
   /**
    * Initializes the values, registers the events and creates the curve
    * on the first download only.
    */
   @Override
   public void clientDownloadComplete(boolean isDatabaseDownload) 
   {
      // The counter is static, so it counts downloads across all instances, and only the first one
      // initialises.
      numDownloadComplete ++;
      pt("Tchrom clientDownloadComplete() begin " + numDownloadComplete);

      if(numDownloadComplete > 1 ) 
      {
         pt("multiple download return!!!");
         return;
      }

      // Stored in milliseconds; setStartUpTime turns the difference into seconds.
      tchrom_start_time = System.currentTimeMillis();
     
      // Fields are seeded before registerEvents, so events arriving after registration see loaded
      // values; the curve is created last.
      initGlobalValues();
      
      registerEvents();
  
      curve = new Curve(repository);
      Curve.logitInfo("Tchrom OAC start up.");
      pt("Tchrom clientDownloadComplete() end, curve is null= " + (curve == null));
   }

  
   
   private void initGlobalValues()
   {
      pt("initGlobalValue() begin");
      int status = 0;

      // Each device is read in its own try, so a failure resets only that field to a default and
      // the rest continue.
      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147741, 13);
         // Truncated to a whole state number.
         current_ramp_state = (long)clientData.getScaled();
         pt("current_ramp_state " + current_ramp_state + " " + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         current_ramp_state = 0;
         Curve.logitSevere("Error initializing state value.");
      }


      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147725, 13);
         fp_start_time =  (long)clientData.getScaled();

    pt("fp_start_time=" + fp_start_time + "  device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         fp_start_time = 0;
         Curve.logitSevere("Error initializing FP start time.");
      }

      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147726, 13);
         fp_end_time = (long)clientData.getScaled();
         pt("fp_end_time=" + fp_end_time + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         fp_end_time = 0;
         Curve.logitSevere("Error initializing FP end time value.");
      }

      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147727, 13);
         ft_start_time = (long)clientData.getScaled();
         
         pt("ft_start_time=" + ft_start_time + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         ft_start_time = 0;
         Curve.logitSevere("Error initializing FT start time value.");
      }
      
      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147728, 13);
         ft_end_time = (long)clientData.getScaled();
         
         pt("ft_end_time=" + ft_end_time + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         ft_end_time = 0;
         Curve.logitSevere("Error initializing FT end time value.");
      }

      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147729, 13);
         bp_start_time = (long)clientData.getScaled();
         
         pt("bp_start_time=" + bp_start_time + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         bp_start_time = 0;
         Curve.logitSevere("Error initializing BP start time value.");
      }

      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147730, 13);
         bp_end_time = (long)clientData.getScaled();

        
         pt("bp_end_time=" + bp_end_time + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception  ex)
      {
         ex.printStackTrace();
         bp_end_time = 0;
         Curve.logitSevere("Error iniitializing BP end time value.");
      }
   
      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147716, 13);
         time_at_fp = (long)clientData.getScaled();
         // Sets basic status 1, which also turns on time_at_fp_enabled.
         status = simpleSetTimeAtDevice(147716, 4, 1, 0);
         if(status != 0)
         {
            Curve.logitSevere("Error initializing time at FP enable flag");
         }
         pt("time_at_fp=" + time_at_fp + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         time_at_fp = 0;
         Curve.logitSevere("Error initializing time at FP value.");
      }

      try
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147717, 13);
         time_at_ft = (long)clientData.getScaled();

         status = simpleSetTimeAtDevice(147717, 4, 1, 0);
         if(status != 0)
         {
            Curve.logitSevere("Error initializing time at FT enable flag.");
         }

         pt("time_at_ft=" + time_at_ft + " device=" + clientData.getDevice().getDeviceName());
      }
      catch( Exception ex)
      {
         ex.printStackTrace();
         time_at_ft = 0;
         Curve.logitSevere("Error initializing time at FT value.");
      }

      // The back porch enable is set directly rather than through simpleSetTimeAtDevice.
      time_at_bp_enabled = true;
      try
      {
         clientStatusData =(OpenAccessClientStatusData) repository.getClientData(147718, 4);
         clientStatusData.setStatus(1); 
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(147718, 13);
         time_at_bp = (long)clientData.getScaled();
         
         pt("time_at_bp=" + time_at_bp + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         time_at_bp = 0;
         Curve.logitSevere("Error initializing time at BP device value.");
      }


      try
      {
         clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147721, 13);
         // Requested values are loaded before measured ones, so the errors computed from the
         // measured values use the seeded requests.
         req_horz_chroma = (float) clientData.getScaled();
         // Flag 0 means only the derived fields are set; requested devices have no raw mirror.
         setChromaticityDevice(147721, req_horz_chroma, 0);
         
         pt("req_horz_chroma = " + req_horz_chroma + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         req_horz_chroma = 0;
         Curve.logitSevere("Error initializing req horz chromaticity value.");
      }

      try
      {
         clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147722, 13);
         req_vert_chroma = (float)clientData.getScaled();
         setChromaticityDevice(147722, req_vert_chroma, 0);
         
         pt("req_vert_chroma = " + req_vert_chroma + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         req_vert_chroma = 0;
         Curve.logitSevere("Error initializing req vert chromaticity value.");
      }

      try
      {
         clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147719, 13);
         meas_horz_chroma = (float)clientData.getScaled();
         // Besides the field, this writes the raw mirror and the horizontal error, for example
         // requested 2.0 and measured 1.5 give 0.5.
         setChromaticityDevice(147719, meas_horz_chroma, 0);
         
         pt("meas_horz_chroma = " + meas_horz_chroma + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         meas_horz_chroma = 0;
         Curve.logitSevere("Error initializing meas horz chromaticity value.");
      }

      try
      {
         clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147720, 13);
         meas_vert_chroma = (float)clientData.getScaled();
         setChromaticityDevice(147720, meas_vert_chroma, 0);
         
         pt("meas_vert_chroma = " + meas_vert_chroma + " device=" + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         meas_vert_chroma = 0;
         Curve.logitSevere("Error initializing meas vert chromaticity value.");
      }

      try
      {
         clientData = (OpenAccessClientReadingSettingData)repository.getClientData(147791, 12);
         // The load status comes from the database table rather than the device; a missing row or
         // failed query gives -1, which is then written to the device.
         current_load_status = readIntFromDb(6, 0, 12, 0);
         clientData.putScaledCopyDataBase(0, current_load_status);
         pt("client set " + clientData.getDevice().getDeviceName() + " current_load_status=" + current_load_status);
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         current_load_status = -1;
         Curve.logitSevere("Error initializing table load status value.");
      }
      try
      {
         int load_status;
         // On failure the tune device is left as it was, since the exception skips the write.
         load_status = readIntFromDb(16, 0, 12, 0);
         clientData = (OpenAccessClientReadingSettingData)repository.getClientData(169805, 12);
           
          
         if (!isDebug)
           clientData.putScaledCopyDataBase(0, load_status);
         else 
           clientData.putScaled(0,load_status);
          
         pt("client set t:tunlst " + load_status + " " + clientData.getDevice().getDeviceName())  ;
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("Error initializing tune table load status value.");
      }

      try
      {
         int coupling_status;
         coupling_status = readIntFromDb(26, 0, 12, 0);
         clientData = (OpenAccessClientReadingSettingData) repository.getClientData(169835, 12);
          
          if (!isDebug)
           clientData.putScaledCopyDataBase(0, coupling_status);
          else 
           clientData.putScaled(0,coupling_status);
          
         pt("client set t:cpllst " + coupling_status + " " + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("Error initializing coupling table load status value.");
      }


      try
      {
         // Every start sets the unwind algorithm device to 0; the curve's algorithm isn't changed
         // here.
         use_alt_unwind = 0;
         clientData = (OpenAccessClientReadingSettingData)repository.getClientData(188895, 13);
         if (!isDebug)
           clientData.putScaledCopyDataBase(0, use_alt_unwind);
         else 
           clientData.putScaled(0,use_alt_unwind);
         pt("client set t:unwald " + use_alt_unwind + " use_alt_unwind to " + clientData.getDevice().getDeviceName());
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
         Curve.logitSevere("Error initializing unwind algorithm device value.");
      }
      pt("initGlobalValue() end");
   }


 /**
  * Returns int_value from the first row matching the four whole-number keys, or -1 when no row
  * matches or anything fails, so a stored -1 looks the same as a miss.
  */
 private int readIntFromDb(int theClass, int classIndex, int property, int arrayIndex)
  {
         try
         {
               pt("\r\n\r\nreadIntFromDb()");
               // Keys are whole numbers concatenated into the statement.
               String sql =  "select int_value from appdb.tchromowner.tchrom_data where class=" + theClass + " and class_index = " +
                              classIndex  + " and property = " + property + " and array_index = " + arrayIndex  ;

               CachedResultSet rs = DbServer.Constants.ADBS.executeQuery( sql );

               if(!rs.next())
                  return -1;
                  pt("end\r\n\r\n");
               return rs.getInt("int_value");
         }
         catch( Exception ex )
         {
                  ex.printStackTrace();
                  return -1;
         }
  }

   private void registerEvents()
   {
      pt("registerEvents()");
      // Subscribes five clock events and state events for 146764 and 147741, all delivered to
      // update.
      eventItem = new EventDataItem();
      eventItem.add( new ClockEvent(0x43), this);
      eventItem.add( new ClockEvent(0x42), this);
      eventItem.add( new ClockEvent(0x45), this);
      eventItem.add( new ClockEvent(0x6d), this);
      eventItem.add( new ClockEvent(0x44), this);
      eventItem.add( new StateEvent( states_device, 0, 0L, (byte)4), this);
      eventItem.add(new StateEvent( 147741, 0, 0L, (byte)4), this); // t:chstat
      eventItem.startObserving( new AcceleratorSource(), 0);

      // periodic event driving commands, times and stale timeouts
      DeltaTimeEvent event = new DeltaTimeEvent(mainFrequent);
      
      event.addObserver(this);
      
      // observe setting changes of the client devices
      for(int i = 0; i < TchromConstant.oacDevices.length; i++)
      {
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(TchromConstant.oacDevices[i], 13); // scaled
         if(clientData != null)
            clientData.addObserver(this);
         clientData =(OpenAccessClientReadingSettingData) repository.getClientData(TchromConstant.oacDevices[i], 12); // raw
         if(clientData != null)
            clientData.addObserver(this);
         clientStatusData =(OpenAccessClientStatusData) repository.getClientData(TchromConstant.oacDevices[i], 4); // status
         if(clientStatusData != null)
            clientStatusData.addObserver(this);
      }
      pt("finish registration observers..");
   }


   /**
    * Prints indented messages only while classBugs is true, which is its starting value.
    */
   static public void pt(String msg)
   {
      if(classBugs)
         System.out.println("\t\t\t" + msg);
   }

   static public void setClassBugs(boolean bb)
   {
      classBugs = bb;
   }
   
   static public boolean isClassBugs()
   {
      return classBugs;
   }
}
