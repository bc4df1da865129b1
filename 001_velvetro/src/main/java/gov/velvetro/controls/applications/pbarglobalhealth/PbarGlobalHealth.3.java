package gov.velvetro.controls.applications.pbarglobalhealth;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JTextField;

public final class PbarGlobalHealth extends JControlsFrame implements ReadingCallback, MouseListener, ActionListener, MouseMotionListener, DataEventObserver
{
    /**
     * Every diagnostic print and status message below is gated on this flag.
     */
    private static boolean classBugs = false;
    /**
     * The inner reading callback writes through this reference, so it must point at the live frame
     * before any reading arrives.
     */
    private static PbarGlobalHealth pbarGlobalHealth = null; 
    private boolean A_STCKRTError = false;
    private boolean A_PRDCTNError = false;
    private boolean A_IBEAMError = false;
    private boolean V_APSMODError = false;
    private boolean A_R2DDS1Error = false;
    private boolean A_XFRNXTError = false;
    /**
     * Slots 0 to 5 hold A:STCKRT, A:PRDCTN, A:IBEAM, V:APSMOD, A:R2DDS1 and A:XFRNXT in that
     * order. A slot holds -1.0 when that device reported an error.
     */
    private double[] timedDeviceValues = null;
    /**
     * Counts the distinct devices returned in the current cycle and ranges from 0 to 6.
     */
    private int allTimedDeviceValues = 0;
    private JTextField eventDetectedTextField;
    private Timer event80DisplayTimer = null;
    private Display80EventDetected display80EventDetected = null;
    private ClockEvent event80 = null;
    private EventDataItem eventDataItem80 = null;
    private java.awt.Color myGreenColor = new java.awt.Color(0, 153, 9);
    /**
     * Bit n is set once device n's value for the current cycle has been stored.
     */
    private BitSet timedDataReturned = null;
    
    public void setupEventObservers()
    {
        displaySomeStatus("Time: " + timeStamper() + " setupEventObservers()");
        publishMessage("Time: " + timeStamper() + " setupEventObservers()");
        if (classBugs)
        {
            System.out.println("Time: " + timeStamper() + " setupEventObservers()");
        }
           
        /* Clock Event 80 */
        event80 = new ClockEvent(128);  // Define clock event #128
        eventDataItem80 = new EventDataItem(); // Create an EventDataItem container.
        // Registers this frame as the observer so that update() is called on each occurrence of
        // the event.
        eventDataItem80.add(event80, this);     // The ClockEvent and "this" DataEventObserver
    }
    
    @Override
    public void update(DataEvent request, DataEvent reply)
    {
        // The cast assumes every reply delivered to this observer is a ClockEvent.
        int eventNumber = ((ClockEvent) reply).getClockEventNumber();
        // 128 is hex 80, so the debug line prints it as "$80".
        if (eventNumber == 128)
        {
            if (classBugs)
            {
                System.out.println("Time: " + timeStamper() + " Saw clock event $" +
                        Integer.toHexString(eventNumber).toUpperCase());
            }
            
            // A new task is created on every event because a java.util.Timer refuses to schedule a
            // TimerTask instance twice. The 1 ms delay moves the highlight onto the timer thread,
            // so this callback returns at once.
            event80DisplayTimer.schedule(display80EventDetected = new Display80EventDetected(), 1);
        }
    }
    
    /**
     * This class puts a green background on the event detected
     * text field for one second when clock event 128 is detected.
     */
    private final class Display80EventDetected extends TimerTask
    {
        public void run()
        {
            eventDetectedTextField.setBackground(myGreenColor);

            try
            {
               // The one-second hold runs on the shared timer thread. Any later event-128 task on
               // the same Timer waits until this one finishes, so highlights run back to back and
               // never overlap.
               Thread.sleep(1000);
            }
            catch(Exception ex)
            {
               //ignore occasional interruptions
            }
            
            eventDetectedTextField.setBackground(Color.white);
            cancel();
        }
    }
    
    /**
     * This class collects certain timed pbar DAQ readings and reloads
     * them at most every 30 seconds.
     */
    private final class UpdateTimedAcnetDevices implements ReadingCallback
    {
        private DaqUser user;
        private DaqJob daqJob = null;
        private long timeOld = 0;
        private long timeNew = 0;
        
        /**
         * The array index is the mode number. For example, 7 gives "Stacking" and 12 gives "Pbars
         * To Recycler", and numbers without a name map to their own digits.
         */
        final String pbarModes[] = {"0", "Shutdown", "Access", "3", "4", "5", "6", "Stacking", "Reverse Protons",
                "Pbars To Tevatron", "10", "11", "Pbars To Recycler"};
        
        /**
         * Goes true after the first complete set of six readings has triggered its reload.
         */
        boolean firstTime = false;
        
        public UpdateTimedAcnetDevices()
        {
            timeOld = System.currentTimeMillis();
            if (classBugs)
            {
                System.out.println("Time: " + timeStamper() + " timeOld = " +timeOld);  
            }
        }

        @Override
        public void reading(WhatDaq device, int element, int error, 
                Date timestamp, CollectionContext context, double reading)
        {
            String name     = device.getDeviceName(); 
            int index       = device.getDeviceIndex();
            if (classBugs)
            {
                System.out.println("Time: " + timeStamper() + " Device name: " + name + " Device index: " + index + " Device value = " + reading);
            }
            if (error == 0)
            {
                // compareTo returning 0 means the device name matches exactly.
                if (name.compareTo("A:STCKRT") == 0)
                {
                    // Each device owns one bit here and the same slot in timedDeviceValues. A
                    // repeat reading for a device already counted this cycle returns early, so the
                    // count never counts one device twice. That return also skips the full-set and
                    // 30-second checks below.
                    if (pbarGlobalHealth.timedDataReturned.get(0))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_STCKRTError = true;
                        pbarGlobalHealth.timedDeviceValues[0] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        pbarGlobalHealth.timedDataReturned.set(0);
                    }
                    else
                    {
                        pbarGlobalHealth.A_STCKRTError = false;
                        pbarGlobalHealth.timedDeviceValues[0] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        pbarGlobalHealth.timedDataReturned.set(0);
                        if (classBugs)
                        {
                            System.out.println("A:STCKRT allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }
                }

                if (name.compareTo("A:PRDCTN") == 0)
                {   
                    if (pbarGlobalHealth.timedDataReturned.get(1))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_PRDCTNError = true;
                        pbarGlobalHealth.timedDeviceValues[1] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        pbarGlobalHealth.timedDataReturned.set(1);
                    }
                    else
                    {
                        pbarGlobalHealth.A_PRDCTNError = false;
                        pbarGlobalHealth.timedDeviceValues[1] = reading;            
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        pbarGlobalHealth.timedDataReturned.set(1);
                        if (classBugs)
                        {
                            System.out.println("A:PRDCTN allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }     
                }              

                if (name.compareTo("A:IBEAM") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(2))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_IBEAMError = true;
                        pbarGlobalHealth.timedDeviceValues[2] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  

                        pbarGlobalHealth.timedDataReturned.set(2);
                    }
                    else
                    {
                        pbarGlobalHealth.A_IBEAMError = false;
                        pbarGlobalHealth.timedDeviceValues[2] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 

                        pbarGlobalHealth.timedDataReturned.set(2);
                        if (classBugs)
                        {
                            System.out.println("A:IBEAM allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }
                }  
                
                if (name.compareTo("V:APSMOD") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(3))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.V_APSMODError = true;
                        pbarGlobalHealth.timedDeviceValues[3] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        
                        pbarGlobalHealth.timedDataReturned.set(3);
                    }
                    else
                    {
                        pbarGlobalHealth.V_APSMODError = false;
                        pbarGlobalHealth.timedDeviceValues[3] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        
                        pbarGlobalHealth.timedDataReturned.set(3);
                        if (classBugs)
                        {
                            System.out.println("V:APSMOD allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }   
                }
                
                if (name.compareTo("A:R2DDS1") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(4))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_R2DDS1Error = true;
                        pbarGlobalHealth.timedDeviceValues[4] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        
                        pbarGlobalHealth.timedDataReturned.set(4);
                    }
                    else
                    {
                        pbarGlobalHealth.A_R2DDS1Error = false;
                        pbarGlobalHealth.timedDeviceValues[4] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        
                        pbarGlobalHealth.timedDataReturned.set(4);
                        if (classBugs)
                        {
                            System.out.println("A:R2DDS1 allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }   
                }
                
                if (name.compareTo("A:XFRNXT") == 0)
                {  
                    if (pbarGlobalHealth.timedDataReturned.get(5))
                    {
                        return;
                    }
                    
                    if (error != 0)
                    {
                        pbarGlobalHealth.A_XFRNXTError = true;
                        pbarGlobalHealth.timedDeviceValues[5] = -1.0;
                        ++pbarGlobalHealth.allTimedDeviceValues;  
                        
                        pbarGlobalHealth.timedDataReturned.set(5);
                    }
                    else
                    {
                        pbarGlobalHealth.A_XFRNXTError = false;
                        pbarGlobalHealth.timedDeviceValues[5] = reading;
                        ++pbarGlobalHealth.allTimedDeviceValues; 
                        
                        pbarGlobalHealth.timedDataReturned.set(5);
                        if (classBugs)
                        {
                            System.out.println("A:XFRNXT allTimedDeviceValues = " + pbarGlobalHealth.allTimedDeviceValues);
                        }
                    }   
                }
            }
            
            // Error details are reported only when classBugs is set. Otherwise an error reading
            // passes without any message.
            if (error != 0)
            {
                if (classBugs)
                {
                    displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + name + 
                            " with reading property in UpdateTimedAcnetDevices class!  Error = " + error);
                }
                if (classBugs)
                {
                    publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + name + 
                            " with reading property in UpdateTimedAcnetDevices class!  Error = " + error);
                }
                if (classBugs)
                {
                    System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + name + 
                            " with reading property in UpdateTimedAcnetDevices class!  Error = " + error);
                }
            }
            
            // Six is the number of distinct devices (bits 0 to 5), so this holds once each device
            // has been counted exactly once.
            if (allTimedDeviceValues == 6)
            {
                if (classBugs)
                {
                    displaySomeStatus("Time: " + timeStamper() + " Returned timed DAQ values count = " + pbarGlobalHealth.allTimedDeviceValues);
                }
                if (classBugs)
                {
                    publishMessage("Time: " + timeStamper() + " Returned timed DAQ values count = " + pbarGlobalHealth.allTimedDeviceValues);
                }
                if (classBugs)
                {
                    System.out.println("Time: " + timeStamper() + " Returned timed DAQ values count = " + pbarGlobalHealth.allTimedDeviceValues);
                }
                // The count and the bits are reset together, so the next cycle starts with every
                // device unseen again.
                pbarGlobalHealth.allTimedDeviceValues = 0;
                pbarGlobalHealth.timedDataReturned.clear();
                    
                // Only the first complete set forces an immediate reload. After that, reloads come
                // solely from the 30-second check below.
                if (!firstTime)
                {
                    loadTimedDevicesValues();
                    firstTime = true;
                    if (classBugs)
                    {
                        System.out.println("Time: " + timeStamper() + " loadTimedDevicesValues() first time = " + firstTime);
                    }
                }
            }
            
            // The count is zero only just after a full set was reset, or before any device was
            // counted in this cycle. This keeps the time check from running in the middle of a
            // cycle.
            if (pbarGlobalHealth.allTimedDeviceValues == 0)
            {
                timeNew = System.currentTimeMillis();    
                if (classBugs)
                {
                    System.out.println("Time: " + timeStamper() + " timeNew = " + timeNew);

                }
                // 30000 ms is 30 s. timeOld starts at construction time, so this check cannot
                // trigger a reload within the first 30 s.
                if ((timeNew-timeOld)>=30000)  // Every 30 seconds update the following
                {                         

                    timeOld = timeNew;
                    loadTimedDevicesValues();
                }
            }
        }
    }
}
