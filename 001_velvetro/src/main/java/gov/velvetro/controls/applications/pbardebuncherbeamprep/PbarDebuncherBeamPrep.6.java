package gov.velvetro.controls.applications.pbardebuncherbeamprep;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Date;
import javax.swing.JCheckBox;

/**
 * <P>
 * This is the top level class for the application to handle the debuncher beam preparation.
 * This window (main) class extends JControlsFrame.
 */
public final class PbarDebuncherBeamPrep extends JControlsFrame
    implements ReadingCallback, SettingCallback, SettingCompleteCallback,
    ActionListener, DigitalStatusCallback, DataEventObserver
{
    /**
     * Only one reading job is tracked at a time; stopAcnetReadingJob stops whatever this refers to
     * and then sets it to null.
     */
    private DaqJob acnetReadingDAQjob = null;
    private DaqJob acnetSettingDAQjob = null;

    /** A member variable to set the deltaTime in the readACNETDevices method. */
    private static long deltaTime = 3000L; //milliseconds

    /** A member variable set the value to enable or disable debug bugs for this class. This is not used
     * for the acnet debug bugs.*/
    private static boolean classBugs = false;

    /** The check box for DRF3 bunch the beam. */
    private JCheckBox cb1;
    /** The check box to move the beam to frequency. */
    private JCheckBox cb4;
    /** The check box to unbunch the beam. */
    private JCheckBox cb5;
    /** The check box to heat the beam vertically. */
    private JCheckBox cb6;
    /** The check box to heat the beam horizontally. */
    private JCheckBox cb7;
    /** The check box to detect a clock event. */
    private JCheckBox cb11;
    /** The check box to set DRF2. */
    private JCheckBox cb15;
    /** The check box to set DRF3. */
    private JCheckBox cb16;

    /** A member variable to store the background color of the checkboxes on the User Interface. */
    private static Color checkBoxBackground;

    /** A member variable to set what parts of the cycle should be executed for different steps. */
    private static BitSet actionsSubStepsBitSet = null;
    /** A member variable holding flags for the RF readback comparisons. */
    private static BitSet rfControlFlags = null;
    /** A member variable to take a list of D:XXXXXX devices to be used in global scope. */
    private String[] acnetDAQDevices = null;
    /** A member variable to take a list of D:XXXXXX device values to set. */
    private double[] acnetDAQDeviceValuesToSet = null;

    /** A member variable to save the accelerator's clock event. */
    private ClockEvent event02 = null;
    /** A member variable to save the accelerator's clock event. */
    private ClockEvent event82 = null;
    /** A member variable to save the accelerator's clock event data. */
    private EventDataItem eventDataItem02 = null;
    /** A member variable to save the accelerator's clock event data. */
    private EventDataItem eventDataItem82 = null;



    /** Member variable to save the acnet device D:R3LLFR. */
    private double D_R3LLFR = (double) -1;
    /** Member variable to save the acnet device D:R3LLAS. */
    private double D_R3LLAS = (double) -1;
    /** Member variable to save the acnet device D:R3LLAM. */
    private double D_R3LLAM = (double) -1;
    /** Member variable to save the acnet device D:IBEAM. */
    private double D_IBEAM = (double) -1;
    /** Member variable to save the acnet device D:DPVATT. */
    private double D_DPVATT = (double) -1;
    /** Member variable to save the acnet device D:DPHATT. */
    private double D_DPHATT = (double) -1;
    /** Member variable to save the acnet device D:IBEAMH. */
    private double D_IBEAMH = (double) -1;


    /** Member variables to save the base acnet readings. */
    private double scraperDamperAttnVert = (double) 3.75;
    /**
     * Also the exact target for the D:R2LLAM readback in Set DRF2, besides the D:DPHATT preset in
     * Heat Beam Horizontally part E.
     */
    private double scraperDamperAttnHoriz = (double) 0.75;
    /**
     * Part F of either heat step completes once a D:IBEAM reading is at or above this value.
     */
    private double debuncherBeamLossValue = (double) 0;

    /** Member variable to save the OFF or ON state of D:VAREVT. */
    private BasicStatus d_varevtStatus = null;


    /** The <CODE>setACNETDevices</CODE> method sends a job to set a list of acnet devices.
     *
     * @param deviceNames A String array containing a list of device names to set.
     * @param deviceValues A double array containing a list of device values to set.
     * @param jobDescription A String describing the job.
     */
    private void setACNETDevices(final String[] deviceNames, final double[] deviceValues,
               final String jobDescription)
    {

        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " setACNETDevice()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " setACNETDevice()");
        if (PbarDebuncherBeamPrep.classBugs)
        {
            System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " setACNETDevice()");
        }

        // Set up the source, disposition, and item.
        final UserSettingSource us = new UserSettingSource(this);
        final AcceleratorDisposition ad = new AcceleratorDisposition();
        ad.enableSettings(true);

        final AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        // deviceValues is indexed in step with deviceNames and must be at least as long. A shorter
        // array throws ArrayIndexOutOfBoundsException here, outside the try, before any job is
        // built.
        for(int i = 0; i < deviceNames.length; i++)
        {
            final Double value = new Double(deviceValues[i]);
            adi.addDevice(new AcceleratorDevice(deviceNames[i], 13, 0, 0,
                      new SettingHolder(value)));
        }   //for(i)

        // Set the event.
        final OnceImmediateEvent event = new OnceImmediateEvent();

        final DaqUser user = (DaqUser) ApplicationManager.getDaqUser();


        final DaqJobControl jc = new DaqJobControl();

        // Instantiate the job.
        this.acnetSettingDAQjob = new DaqJob(us, ad, adi, event, user, jc);

        // If start() throws, the error is only posted; acnetSettingDAQjob still refers to the job
        // that failed to start, and no step bit is changed here.
        try
        {
            if (PbarDebuncherBeamPrep.classBugs)
            {
                System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() +
                    "Starting acnet setting job");
            }
            // Each call replaces acnetSettingDAQjob; the previous setting job is not stopped here.
            this.acnetSettingDAQjob.start();

            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()
                    + " Starting acnet setting job for: " + jobDescription + "\n"));

        }   //try
        catch( final Exception ex )
        {
            PbarDebuncherBeamPrep.postErrorMessage(ex.toString());
        }   //catch( Exception ex )

    }   //setACNETDevices( String [] deviceNames, double [] deviceValues, String jobDescription )




    /** The <CODE>readACNETDevices</CODE> method sends a job to read acnet devices.
     *
     * @param deviceNameArray String array contains the list of device names to read values from.
     * @param jobDescription String describing the job.
     */
    private void readACNETDevices(final String[] deviceNameArray, final String jobDescription)
    {
        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " readACNETDevice()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " readACNETDevice()");
        if (PbarDebuncherBeamPrep.classBugs)
        {
            System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " readACNETDevice()");
        }

        final DaqUser user = (DaqUser) ApplicationManager.getDaqUser();

        // Populate the item.
        final AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
        for(int i = 0; i < deviceNameArray.length; i++)
        {
            adi.addDevice(new AcceleratorDevice(deviceNameArray[i]));
        }   //for(i)

        // Set the data source and disposition.
        final DataSource ds = new AcceleratorSource();
        // Readings are delivered to this frame's reading() method, where the step bits decide what
        // each value does.
        final DelegatingCallbackDisposition cd = new DelegatingCallbackDisposition(this);

        // Instantiate the job.
        final DaqJobControl jc = new DaqJobControl();

        // Set the event. The deltaTime is 3 seconds.
        final DeltaTimeEvent event = new DeltaTimeEvent( PbarDebuncherBeamPrep.deltaTime );
        // Replaces any earlier reference without stopping that job, so only the job started last
        // can be stopped through stopAcnetReadingJob.
        this.acnetReadingDAQjob = new DaqJob(ds, cd, adi, event, user, jc);

        try
        {
            if (PbarDebuncherBeamPrep.classBugs)
            {
                System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() +
                    " Starting acnet reading job");
            }
            // The job repeats every deltaTime milliseconds, 3000 by default, so the checks in
            // reading() run again about every 3 seconds per device until a match stops the job.
            this.acnetReadingDAQjob.start();

            this.addActionResultsText("Time: " + PbarDebuncherBeamPrep.timeStamper() +
                    " Starting acnet reading job for: " + jobDescription + "\n");

        }   //try
        catch( final Exception ex )
        {
            PbarDebuncherBeamPrep.postErrorMessage(ex.toString());
        }   //catch( Exception ex )

    }   //readACNETDevices( String [] deviceNameArray, String jobDescription )




    /** The <CODE>stopAcnetReadingJob</CODE> method stops the current reading job.
     *
     * @param jobDescription String describing the job.
     */
    private void stopAcnetReadingJob(final String jobDescription)
    {

        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " stopAcnetJobNETDevice()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                " stopAcnetJob()");
        if (PbarDebuncherBeamPrep.classBugs)
        {
            System.out.println("Time: " + PbarDebuncherBeamPrep.timeStamper() + " stopAcnetJob()");
        }

        try
        {
            // If acnetReadingDAQjob is null, because no reading job was started or it was already
            // stopped, this throws NullPointerException into the catch below, and the stop message
            // is not added to the results text.
            this.acnetReadingDAQjob.stop();
            this.acnetReadingDAQjob.clearReferences();
            this.acnetReadingDAQjob = null;
            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()
                + " Stopping acnet reading job for: " + jobDescription + "\n"));
        }   //try
        catch (final Exception ex)
        {
            ex.printStackTrace();

        }   //catch( final Exception ex )

    }   //void stopAcnetReadingJob( String jobDescription )




    /** The <CODE>setting</CODE> method is the implementation of "setting" from
     *  the SettingCallback class.
     *
     * @param what The device that was set.
     * @param element The element of the device.
     * @param error The error code for the device.
     * @param when The time stamp of the setting.
     * @param cc The collection context.
     * @param value The double value of the device that was set.
     *
     */
    @Override
    public void setting( final WhatDaq what, final int element, final int error, final Date when,
            final CollectionContext cc, final double value )
    {
       final String name = what.getDeviceName();

        // actionsSubStepsBitSet is static and starts as null, so it must be created before the
        // first setting callback arrives, and every instance of this frame shares the same step
        // state. Bits read here: 16, 18 and 20 are Heat Beam Vertically parts C, E and G; 24, 26
        // and 28 are the same parts for Heat Beam Horizontally; 21 and 29 mark each as complete.
        if( error == 0 )
        {
            if( PbarDebuncherBeamPrep.classBugs )
            {
                 System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                     " Device Name: " + name + " Value = " + value );
            }

            //devices watched by setting as part C for Heat beam vertically
            if(actionsSubStepsBitSet.get(16) ==  true &&
                name.compareTo(("D:DPVATT")) == 0 )
            {
                // The branches below are separate ifs checked in order, not else-ifs, so a bit set
                // by heatBeamVert or heatBeamHoriz during this call is tested again against the
                // same value further down. Each branch clears its own bit before advancing,
                // otherwise the next callback for that device would run the same part again.
                this.stopAcnetReadingJob( "Heat beam vertically part C.  "
                            + "Read setting callback for D:DPVATT = " + value );

                // Saved so that part G can wait for D:DPVATT to return to this value; the match
                // there is exact double equality, not a tolerance.
                this.D_DPVATT = value;
                actionsSubStepsBitSet.set(16, false );  //part C
                this.heatBeamVert( 4 );  //enter next part for Heat Beam Vertically
            }   //if( actionsSubStepsBitSet.get(16) ==  true: Heat beam vertically


            //Extra part E for Heat beam Vertically.  Checking for
            //readback of D:DPVATT to be set to 3.75 preset.
            if( actionsSubStepsBitSet.get(18) ==  true &&
                name.compareTo(("D:DPVATT")) == 0 &&
                this.scraperDamperAttnVert == value)
            {
                // Reached only on an exact match with scraperDamperAttnVert, 3.75 unless changed.
                // A readback that differs only by rounding never advances the step, and the
                // reading job keeps polling.
                this.stopAcnetReadingJob( "Heat beam vertically part E.  "
                            + "Read setting callback for D:DPVATT = " + value );

                actionsSubStepsBitSet.set(18, false );  //part E
                this.heatBeamVert( 6 );  //enter next part for Heat Beam Vertically
            }   //if( actionsSubStepsBitSet.get(18) ==  true &&


            //action for acnet setback device part G for Heat beam Vertically
            if( actionsSubStepsBitSet.get(20) ==  true &&
                name.compareTo(("D:DPVATT")) == 0 &&  //part G
                this.D_DPVATT == value
              )
            {
                actionsSubStepsBitSet.set(20, false );  //part G
                this.stopAcnetReadingJob( "Heat beam vertically part G.  "
                                    + "Read setting callback for D:DPVATT = " + value );
                this.cb6.setSelected(false);
                this.cb6.setBackground( this.checkBoxBackground );
                actionsSubStepsBitSet.set(21, true );  //display end comment
                this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                           " Heat Beam Vertically complete\n" );
            }   //if( actionsSubStepsBitSet.get(20) ==  true: part G


            //Devices watched for setting at the beginning of Heat Beam Horizontally
            if( actionsSubStepsBitSet.get(24) ==  true &&
                name.compareTo(("D:DPHATT")) == 0)
            {
                this.stopAcnetReadingJob( "Heat beam vertically part C.  "
                    + "Read setting callback for D:DPHATT = " + value );

                // Saved for part G, which completes only when D:DPHATT reads back exactly this
                // value.
                this.D_DPHATT = value;
                actionsSubStepsBitSet.set(24, false );  //leave part C
                this.heatBeamHoriz(4);  //enter action for next part Horizontally
            }   //if( actionsSubStepsBitSet.get(24) ==  true: Heat beam Horizontally


            //Extra part E for Heat beam Horizontally.  Checking for
            //readback of D:DPHATT to be set to 0.75 preset.
            if( actionsSubStepsBitSet.get(26) ==  true &&
                name.compareTo(("D:DPHATT")) == 0 &&
                this.scraperDamperAttnHoriz == value)
            {
                // Reached only on an exact match with scraperDamperAttnHoriz, 0.75 unless changed.
                this.stopAcnetReadingJob( "Heat beam vertically part E.  "
                                        + "Read setting callback for D:DPHATT = " + value );

                actionsSubStepsBitSet.set(26, false );  //leave part E
                this.heatBeamHoriz(6);  //enter action for next part Horizontally
            }   //if( actionsSubStepsBitSet.get(26) ==  true &&


            //part G for Heat beam Horizontally.  Checking for
            //readback of D:DPHATT to be back at its saved value.
            if( actionsSubStepsBitSet.get(28) ==  true &&
                name.compareTo(("D:DPHATT")) == 0 &&  //part G
                this.D_DPHATT == value
             )
            {
                actionsSubStepsBitSet.set(28, false );  //part G
                this.stopAcnetReadingJob( "Heat beam vertically part G.  "
                                    + "Read setting callback for D:DPHATT = " + value );

                this.cb7.setSelected(false);
                this.cb7.setBackground( this.checkBoxBackground );
                actionsSubStepsBitSet.set(29, true );  //display end comment
                this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                           " Heat Beam Horizontally complete\n" );
            }   //if( actionsSubStepsBitSet.get(28) ==  true: part G


        }   //  if( error == 0 )


        // Failed callbacks are only reported. No bit is cleared, so the waiting step stays pending
        // until a later callback for the device succeeds.
        if( error != 0 )
        {
            this.displaySomeStatus( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                    " ERROR reading acnet device " + name +
                                    " to be saved with Settings Property!" );
            this.publishMessage( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                " ERROR reading acnet device " + name +
                                " to be saved with Settings Property!" );
            if( PbarDebuncherBeamPrep.classBugs )
            {
                 System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                 " ERROR reading acnet device " + name +
                                 " to be saved with Settings Property!" );
            }

        }   //if( error != 0 )

    }   // public void setting


    public void setupEventObservers()
    {
        this.displaySomeStatus(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
        " setupEventObservers()");
        this.publishMessage(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
        " setupEventObservers()");
        if( PbarDebuncherBeamPrep.classBugs )
        {
        System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
            " setupEventObservers()" );
        }


       //initialize the event data items and register the observers.
       //Note that each could have a different observer.
       // set up update callback for event 2
       this.event02 = new ClockEvent(2);
       this.eventDataItem02 = new EventDataItem();
       this.eventDataItem02.add(this.event02, this);  //syntax = (data_event, data_event_listener)
       this.eventDataItem02.startObserving(new AcceleratorSource(), 0L);

       // set up update callback for event 82
       this.event82 = new ClockEvent(130);
       // ClockEvent(130) is event 0x82, which is why these fields are named event82; update()
       // matches on the decimal 130 and prints it as $82.
       this.eventDataItem82 = new EventDataItem();
       this.eventDataItem82.add(this.event82, this);  //syntax = (data_event, data_event_listener)
       this.eventDataItem82.startObserving(new AcceleratorSource(), 0L);
    }



    @Override
    public void update(final DataEvent de, final DataEvent de2)
    {

            // The second argument must be a ClockEvent; any other DataEvent here throws
            // ClassCastException.
            final ClockEvent ce = (ClockEvent) de2;
            final int eventNumber = ce.getClockEventNumber();

        switch (eventNumber )
        {
          case  2:
              if( PbarDebuncherBeamPrep.classBugs )
              {
              System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                  " Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase() );
              }

             // Acts only while bit 43 is set, meaning the D:IBEAMH setting was started, and bit 44
             // is still clear, so repeated event 2s send the "on" command once per arming.
             if( actionsSubStepsBitSet.get(43) == true &&
                 actionsSubStepsBitSet.get(44) == false )
             {
               this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
               " Begin this.d_varevtStatus.setOn( true ) an \"on\" command for D:VAREVT\n" );

               // d_varevtStatus starts as null and must be assigned before bit 43 is set, or this
               // throws NullPointerException.
               this.d_varevtStatus.setOn( true );
               // Bit 44 arms the event 130 case, so D:VAREVT is turned off only after it was
               // turned on.
               actionsSubStepsBitSet.set(44, true );
             }   //if( actionsSubStepsBitSet.get(43) == true &&...


          break;

          case 130:
              if( PbarDebuncherBeamPrep.classBugs )
              {
              System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                  " Saw clock event $" + Integer.toHexString(eventNumber).toUpperCase() );
              }


             // Event 130 arriving before the "on" command does nothing. Clearing 43 and 44 ends
             // the sequence, so later events 2 and 130 are ignored until bit 43 is set again; bit
             // 45 marks it complete.
             if( actionsSubStepsBitSet.get(44) == true )
             {
               this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
               " Begin this.d_varevtStatus.setOn( false ) an \"off\" command for D:VAREVT\n" );

               this.d_varevtStatus.setOn( false );
               actionsSubStepsBitSet.set(45, true );
               actionsSubStepsBitSet.set(44, false );
               actionsSubStepsBitSet.set(43, false );
               //release button
               this.cb11.setSelected(false);
               this.cb11.setBackground( this.checkBoxBackground );
               this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                       " Clock event complete\n" );
             }   //if( actionsSubStepsBitSet.get(44) == true )

          break;

         default:
         break;
        }   //switch (eventNumber)

    }   // public void update(DataEvent de, DataEvent de2)




    /** The <CODE>reading</CODE> method is the implementation of "reading" from
     *  the ReadingCallback class.
     *
     * @param what The device that was read.
     * @param element The element of the device.
     * @param error The error code for the device.
     * @param when The time stamp of the device when read.
     * @param cc The collection context.
     * @param value The double value of the device that was read.
     *
     */
    @Override
    public void reading( final WhatDaq what, final int element, final int error, final Date when,
                          final CollectionContext cc, final double value )
    {
        String name = what.getDeviceName();

            // Each callback carries one device, so conditions on two devices are collected across
            // calls in rfControlFlags, which is static and must be created before readings arrive.
            // Bits read here: 0 and 2 are Bunch Beam With DRF3 parts A and C, 4 is Momentum Scrape
            // Beam part A, 10 is Move Beam To Frequency part C, 12 is Unbunch, 17 or 25 and 19 or
            // 27 are Heat Beam parts D and F, 42 is the clock event action, 34 is Set DRF2, and 36
            // and 37 are Set DRF3 parts A and B.
            if( error == 0 )
            {
                DecimalFormat df;
                if( PbarDebuncherBeamPrep.classBugs )
                {
                     System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                         " Device name: " + name + " value = " + value );
                }

                //devices watched by the reading callback for the beginning of Bunch Beam with DRF3
               if( actionsSubStepsBitSet.get(0) == true )
               {

                    if( PbarDebuncherBeamPrep.classBugs )
                    {
                         System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                             " Device name: " + name + " value = " + value );
                    }

                  // Frequency match is within 0.5 on either side with the bounds excluded: with
                  // D_R3LLFR saved as 1000.0, 1000.4 passes and 1000.5 does not. While D_R3LLFR
                  // still holds its initial -1, the window is -1.5 to -0.5.
                  if(name.compareTo(("D:R3LLFR")) == 0 &&
                          value < this.D_R3LLFR + (double) 0.5 &&
                          value > this.D_R3LLFR - (double) 0.5 )
                  {
                      rfControlFlags.set(1, true);
                  }   //if(name.compareTo(("D:R3LLFR")) == 0 &&...


                  // Amplitude must match exactly. Flag 2 is also used by Set DRF3 part A, so both
                  // steps clear it when they finish.
                  if(name.compareTo(("D:R3LLAM")) == 0 && this.D_R3LLAM == value)
                  {
                      rfControlFlags.set(2, true);
                  }   //if(name.compareTo(("D:R3LLAM")) == 0 &&...


                  // Rechecked on every reading while bit 0 is set; the flags stay set across
                  // callbacks until both devices have matched, in either order.
                  if(rfControlFlags.get(1) == true && rfControlFlags.get(2) == true)
                  {
                      this.stopAcnetReadingJob(
                               "Bunching Beam With DRF3 part A.  Reading D:R3LLFR and D:R3LLAM");
                      actionsSubStepsBitSet.set(0, false );  //leave part A
                      // Reset so stale matches do not carry into a later run of this step or into
                      // Set DRF3 part A.
                      rfControlFlags.set(1, false);
                      rfControlFlags.set(2, false);
                      this.bunchBeamWithDRF3( 2 );  //enter action for next part
                  }   //if(rfControlFlags.get(1) == true &&...


               }   //if( actionsSubStepsBitSet.get(0) == true ) . . .




                //devices watched by the reading callback for D:R3LLAM at part C
               //for Bunch Beam with DRF3
               if( actionsSubStepsBitSet.get(2) == true &&
                   name.compareTo(("D:R3LLAM")) == 0 &&
                   this.D_R3LLAM == value )
               {
                this.stopAcnetReadingJob( "Bunching Beam With DRF3 part C.  "
                        + "Reading D:R3LLAM" );
                actionsSubStepsBitSet.set( 2, false );  //part C
                this.cb1.setSelected( false );
                this.cb1.setBackground( this.checkBoxBackground );
                actionsSubStepsBitSet.set( 3, true );
                this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                           " Beam bunching complete" + "\n");
               }   //if( actionsSubStepsBitSet.get(2) == true &&




                //devices watched by the reading callback for the beginning of Momentum Scrape Beam
               //part A
               if( actionsSubStepsBitSet.get(4) == true &&
                   name.compareTo(("D:R3LLFR")) == 0 &&
                   value < this.D_R3LLFR + (double) 0.5 &&
                   value > this.D_R3LLFR - (double) 0.5 )
               {
                      this.stopAcnetReadingJob(
                               "Momentum Scrape Beam part A.  Reading D:R3LLFR");
                      // Seven integer digits and one decimal: 1234.56 Hz prints as 0001234.6.
                      df = new DecimalFormat("0000000.0");
                      this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                               " D:R3LLFR readback value = " + df.format(value) + " Hz" + "\n");
                      actionsSubStepsBitSet.set(4, false );  //leave part A
                      this.momentumScrapeBeam( 2 );  //enter action for next part

               }   //if( actionsSubStepsBitSet.get(4) == true &&




                //part C Move Beam to Frequency.  Comparing within 0.5 Hz
                if( actionsSubStepsBitSet.get(10) == true &&
                    name.compareTo(("D:R3LLFR")) == 0 &&
                    value < this.D_R3LLFR + (double) 0.5 &&
                    value > this.D_R3LLFR - (double) 0.5 )
                {
                    this.stopAcnetReadingJob( "Move beam to freq reading D:R3LLFR");
                    // Same width with two decimals: 1234.567 prints as 0001234.57.
                    df = new DecimalFormat("0000000.00");
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                            " Readback frequency is within tolerance and = " +
                             df.format(value) + " Hz" + "\n");
                    actionsSubStepsBitSet.set(10, false );
                    this.cb4.setSelected(false);
                    this.cb4.setBackground( this.checkBoxBackground );
                    actionsSubStepsBitSet.set(11, true );   //part D to display the final comment
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                            " Move beam to frequency complete\n" );

                }   //if( actionsSubStepsBitSet.get(10) == true &&...



                //Unbunch the beam: waiting for the D:R3LLAM readback
                if( actionsSubStepsBitSet.get(12) == true &&
                name.compareTo(("D:R3LLAM")) == 0 &&
                this.D_R3LLAM == value )
                {
                    this.stopAcnetReadingJob( "Unbunch The Beam.  "
                            + "Reading D:R3LLAM" );
                    actionsSubStepsBitSet.set( 12, false );  //part C
                    actionsSubStepsBitSet.set( 13, true );   //Display the final test pass
                    this.cb5.setSelected( false );
                    this.cb5.setBackground( this.checkBoxBackground );
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                        " Unbunch the beam complete\n");
                }   //if( actionsSubStepsBitSet.get(12) == true &&




                //part D of Heat Beam Vertically or Heat Beam Horizontally.
                //Saving the D:IBEAM reading.
               if( (actionsSubStepsBitSet.get(17) == true ||
                     actionsSubStepsBitSet.get(25) == true) &&
                     name.compareTo(("D:IBEAM")) == 0 )

                   {
                       // Bits 17 and 25 share this branch, so one D:IBEAM reading serves whichever
                       // heat step is waiting, and both advance from it if both bits are set.
                       this.stopAcnetReadingJob( "Heat Beam Vertically or Horizontally part " +
                               "D.  Reading D:IBEAM");
                       this.D_IBEAM = value;
                       // 5.2 ma prints as 005.200; values of 1000 or more keep all their integer
                       // digits.
                       df = new DecimalFormat("000.000");
                       this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                               " D:IBEAM value is: " + df.format(this.D_IBEAM) + " ma\n");


                       if( actionsSubStepsBitSet.get(17) == true )
                       {
                           actionsSubStepsBitSet.set(17, false );  //leave part D
                           this.heatBeamVert( 5 );  //enter action for next part
                       }   //if( actionsSubStepsBitSet.get(17) == true )


                       if( actionsSubStepsBitSet.get(25) == true )
                       {
                           actionsSubStepsBitSet.set(25, false );  //leave part D
                           this.heatBeamHoriz( 5 );  //enter action for next part
                       }   //if( actionsSubStepsBitSet.get(25) == true )

                   }   //if( actionsSubStepsBitSet.get(17) == true ||...




               //part F Heat beam vertically or Heat beam Horizontally:
               //Checking the D:IBEAM value.  The incoming value must
               //be greater than or equal to debuncherBeamLossValue
               if( (actionsSubStepsBitSet.get(19) == true ||
                 actionsSubStepsBitSet.get(27) == true) &&
                 name.compareTo(("D:IBEAM")) == 0 &&
                 value >= this.debuncherBeamLossValue )
                 {
                  // The bound is inclusive: a reading equal to debuncherBeamLossValue completes
                  // part F. Here the results text is written before the reading job is stopped.
                  df = new DecimalFormat("000.000");
                  this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                           " D:IBEAM with 10% loss is: " + df.format(value) + " ma\n");

                     this.stopAcnetReadingJob( "Heat Beam Vertically or Horizontally part " +
                                                 "F.  Reading D:IBEAM");

                  if( actionsSubStepsBitSet.get(19) == true )
                  {
                     actionsSubStepsBitSet.set(19, false );  //leave part F
                     this.heatBeamVert( 7 );  //enter action for next part
                  }   //if( actionsSubStepsBitSet.get(19) == true )


                  if( actionsSubStepsBitSet.get(27) == true )
                  {
                     actionsSubStepsBitSet.set(27, false );  //leave part F
                     this.heatBeamHoriz( 7 );  //enter action for next part
                  }   //if( actionsSubStepsBitSet.get(27) == true )

                  }   //if( actionsSubStepsBitSet.get(19) == true ||...




                     //Clock event action: read D:IBEAM and set its value into D:IBEAMH
                     if( actionsSubStepsBitSet.get(42) == true &&
                         name.compareTo(("D:IBEAM")) == 0 )
                     {
                         this.stopAcnetReadingJob( "Clock event action.  Reading D:IBEAM");
                         // Cleared right away so later D:IBEAM readings do not start a second
                         // D:IBEAMH setting.
                         actionsSubStepsBitSet.set(42, false );
                         this.D_IBEAMH = value;
                         df = new DecimalFormat("000.000");
                         this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                                 " D:IBEAM value is: " + df.format(this.D_IBEAMH) + " ma\n");


                         final String clockEventActionNameSetting[] =
                             {
                                 "D:IBEAMH"
                             };
                         // The arrays are also kept in fields, replacing whatever the last setting
                         // used.
                         this.acnetDAQDevices = clockEventActionNameSetting;

                         final double clockEventActionSettingValue[] =
                         {
                             this.D_IBEAMH
                         };
                         this.acnetDAQDeviceValuesToSet = clockEventActionSettingValue;

                         // A one-shot setting of D:IBEAMH to the reading just taken. A failed
                         // start is only posted; the text below is still written and bit 43 is
                         // still set.
                         this.setACNETDevices(
                             this.acnetDAQDevices, this.acnetDAQDeviceValuesToSet,
                             "Clock event action.  Setting D:IBEAMH" );

                         this.addActionResultsText( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                             " Setting D:IBEAMH to: " + df.format(this.D_IBEAMH) + " ma\n" );

                         // Arms the clock event sequence in update(): event 2 turns D:VAREVT on,
                         // then event 130 turns it off.
                         actionsSubStepsBitSet.set(43, true );   // wait for the clock events

                    }   //if( actionsSubStepsBitSet.get(42) == true &&




                 //Set DRF2 To Zero Volts:
                 //Checking for readback of D:R2LLAM against scraperDamperAttnHoriz.
                if( actionsSubStepsBitSet.get(34) == true &&
                      name.compareTo(("D:R2LLAM")) == 0 &&
                      this.scraperDamperAttnHoriz == value )
                {
                    // D:R2LLAM is compared exactly with scraperDamperAttnHoriz, the same field
                    // used as the D:DPHATT preset, so changing one target changes both.
                    this.stopAcnetReadingJob( "Set DRF2 To Zero Volts.  Reading D:R2LLAM");
                    actionsSubStepsBitSet.set(34, false );  //leave part A
                    actionsSubStepsBitSet.set(35, true );   //display final test report
                    this.cb15.setSelected(false);
                    this.cb15.setBackground( this.checkBoxBackground );
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Set DF2 complete\n"  );

                }   //if( actionsSubStepsBitSet.get(34) == true &&




                //Set DRF3 part A: wait until the readbacks for D:R3LLAS and D:R3LLAM match,
                //placing BIT 3 for D:R3LLAS and BIT 2 for D:R3LLAM in the rfControlFlags.
                    if( actionsSubStepsBitSet.get(36) == true )
                    {
                        // Flag 3 stands for D:R3LLAS and flag 2 for D:R3LLAM; both must match, in
                        // either order, before part B starts.
                        if( name.compareTo(("D:R3LLAS")) == 0 &&
                              this.D_R3LLAS == value )
                        {
                            rfControlFlags.set(3, true);
                            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                                       " Readback for D:R3LLAS = 1.0 mS/B" + "\n");
                        }   //if(name.compareTo(("D:R3LLAS")) == 0 &&...


                        if( name.compareTo(("D:R3LLAM")) == 0 &&
                              this.D_R3LLAM == value )
                        {
                            rfControlFlags.set(2, true);
                            this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                                    " Readback for D:R3LLAM = 0 Bits" + "\n");
                        }   //if(name.compareTo(("D:R3LLAM")) == 0 &&...


                    //if both rfControlFlag BIT indices 2 and 3 are true:
                    if( rfControlFlags.get(3) == true && rfControlFlags.get(2) == true )
                    {
                        this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                       " Readback complete for both D:R3LLAS and D:R3LLAM" + "\n");
                    this.stopAcnetReadingJob(
                            "Set DRF3 part A.  Reading D:R3LLAM and D:R3LLAS");
                    actionsSubStepsBitSet.set(36, false );
                    // Reset so a later Set DRF3 or Bunch Beam With DRF3 run starts without stale
                    // matches.
                    rfControlFlags.set(3, false);   //set D:R3LLAS control flag to false
                    rfControlFlags.set(2, false);   //set D:R3LLAM control flag to false
                    this.setDRF3( 2 );  //enter action for next part

                    }   //if( rfControlFlags.get(3) == true && rfControlFlags.get(2) == true )


                    }   //if( actionsSubStepsBitSet.get(36) == true )




                //Set DRF3 part B: checking for readback of D:R3LLAS.
                if( actionsSubStepsBitSet.get(37) == true &&
                       name.compareTo(("D:R3LLAS")) == 0 &&
                       this.D_R3LLAS == value)
                {
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Readback for D:R3LLAS = " + value + "mS/B" + "\n");

                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Readback complete for D:R3LLAS" + "\n");
                    this.stopAcnetReadingJob(
                            "Set DRF3 part B.  Reading D:R3LLAS");

                    actionsSubStepsBitSet.set(37, false );  //leave part B
                    actionsSubStepsBitSet.set(38, true );   //display final status
                    this.cb16.setSelected(false);
                    this.cb16.setBackground( this.checkBoxBackground );
                    this.addActionResultsText(("Time: " + PbarDebuncherBeamPrep.timeStamper()) +
                    " Set DF3 complete\n");

                }   //if( actionsSubStepsBitSet.get(37) == true &&




            }   //  if( error == 0 )


           // Only reported; step bits and flags are left as they are, and the reading job keeps
           // polling.
           if( error != 0 )
            {
                this.displaySomeStatus( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                        " ERROR reading acnet device: " + name +
                                        " with reading property!" );
                this.publishMessage( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                    " ERROR reading acnet device: " + name +
                                    " with reading property!" );
                if( PbarDebuncherBeamPrep.classBugs )
                {
                     System.out.println( "Time: " + PbarDebuncherBeamPrep.timeStamper() +
                                         " ERROR reading acnet device: " + name +
                                         " with reading property!" );
                }
            }   //if error != 0

        }   //public void reading


}   //public final class PbarDebuncherBeamPrep extends JControlsFrame...
