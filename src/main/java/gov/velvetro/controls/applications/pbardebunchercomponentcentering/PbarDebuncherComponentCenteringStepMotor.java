/*
 * Drives one stepping motor through the DAQ job library: each public action builds a one-shot job
 * for the named device, starts it and blocks until it completes. Reads come back through this
 * object's reading and digitalStatus callbacks, which store the latest position and status in
 * fields that getMotorPosition and getMotorBasicStatus then return. moveSteppingMotor sends one
 * relative setting of a configured increment, while moveSteppingMotorToLocation takes a banded
 * movement from calculateMotorMovement, sends it, sleeps for an estimated travel time and repeats
 * until a stopping condition holds. The transform number chooses step units (0) or millimetre
 * units (10 or 20), and the last letter of the device name chooses the slow or fast wait rate. Two
 * static flags are shared by every instance: one gates debug output, and the mode flag decides
 * whether moveSteppingMotorToLocation sends settings at all.
 */
package gov.velvetro.controls.applications.pbardebunchercomponentcentering;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Implements the three DAQ callback interfaces so that jobs built with this object as their
 * disposition or setting source report back into its fields, which the public methods then read
 * after the job completes.
 */
public final class PbarDebuncherComponentCenteringStepMotor
implements ReadingCallback, DigitalStatusCallback, SettingCompleteCallback
   {
	/**
	 * Passed as the user argument to every DaqJob this object creates.
	 */
	DaqUser user = null;
	
	/**
	 * Holds the most recent setting job from either move method; each move replaces it.
	 */
	private DaqJob motorSettingDAQjob = null;
	/**
	 * Holds the most recent read job; getMotorPosition and getMotorBasicStatus both store their
	 * jobs here.
	 */
	private DaqJob motorPositionDAQjob = null;

	/**
	 * Static, so setClassBugs switches debug output on or off for every instance at once.
	 */
	private static boolean classBugs = false;
	
	/**
	 * Static and shared by all instances: the four-argument constructor overwrites it for every
	 * motor, and the three-argument constructor leaves whatever value was last set.
	 */
	private static boolean mode = false;
	
	//To indicate the speed of the step motor (1=slow and 2=fast)
	private int motorSpeed = -1;
	
	/**
	 * Used as given for position reads and settings, and with every ':' replaced by '|' for status
	 * reads; its last character also sets motorSpeed.
	 */
	private String motorAcnetDeviceName = null;
	
	/**
	 * Selects the branch in the move and calculation methods: 0 uses step values, 10 and 20 use
	 * millimetre values, and any other number computes a movement of 0.0 and sends a null setting
	 * from moveSteppingMotor.
	 */
	private int primaryTransformNumber = 0;
	
	/**
	 * Written by the reading callback and set to NaN at the start of each getMotorPosition call,
	 * so it holds the last successful read or NaN.
	 */
	private double motorCurrentPosition = 0.0;
	
	/**
	 * Increment sent by moveSteppingMotor for transforms 10 and 20; 0.1 until
	 * setMotorMovementInMillimeters changes it.
	 */
	private double motorIncrementInMillimeters = 0.1;
	/**
	 * Increment sent by moveSteppingMotor for transform 0; it starts at 0.0, so a one-step move
	 * sends 0 until setMotorMovementInSteps is called.
	 */
	private double motorIncrementInSteps = 0.0;
	
	/**
	 * Stays null until a status read succeeds, and is only replaced by later successful reads.
	 */
	private BasicStatus motorBasicStatus = null;

   /**
    * Formats positions for the status display with at least two integer and exactly three fraction
    * digits; for example 1.5 becomes "01.500".
    */
   private DecimalFormat df =  new DecimalFormat( "00.000" );
   			
	/**
	 * To create a new instance for this class.
	 * 
	 * @param name
	 *            name of the step motor device that want to be moved
	 */
	public PbarDebuncherComponentCenteringStepMotor( String name, 
			                                           int primaryTransformNumber, DaqUser user )
	   {
		motorAcnetDeviceName = name;
		
		this.primaryTransformNumber = primaryTransformNumber;
		
		this.user = user;
		
		// Must follow the name assignment, because getMotorSpeed reads the name; a null name
		// throws NullPointerException and an empty name makes charAt throw.
		getMotorSpeed();
	   }
	
	/**
	 * To create a new instance for this class.
	 * 
	 * @param name
	 *            name of the step motor device that want to be moved
	 */
	public PbarDebuncherComponentCenteringStepMotor( String name, 
			                                           int primaryTransformNumber, DaqUser user, 
			                                           boolean mode )
	   {
		motorAcnetDeviceName = name;
		
		this.primaryTransformNumber = primaryTransformNumber;
		
		this.user = user;
		
		// Assigns the static flag, so this choice applies to every existing and future instance
		// until another four-argument constructor call changes it.
		PbarDebuncherComponentCenteringStepMotor.mode = mode;
		
		getMotorSpeed();
	   }
	
	/**
	 * Sets the motor speed from the last letter of the device name ('F' = fast).
	 * 
	 */
	private void getMotorSpeed()
	   {
		String acnetName = getMotorDeviceName();
		int acnetNamelength = getMotorDeviceName().length();
	
		// Takes the final character only; for example a name ending in 'F' gives speed 2, and any
		// other ending, lowercase 'f' included, gives speed 1.
		char c = acnetName.charAt( (acnetNamelength - 1) );
		
		if( c == 'F' )
	      motorSpeed = 2;
		else
	      motorSpeed = 1;
	   }
	
	
	//************************************************************************************************************
	public void reading(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context, double reading)
	{

		String name = device.getDeviceName();

		if( classBugs )
         System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() +
	        		      " Device name " + name + " = " + reading + " in reading callback method");
		
		// Only a successful reading replaces the stored position. After an error, getMotorPosition
		// returns NaN.
		if (error == 0) motorCurrentPosition = reading;

		// Error reporting here only produces output when classBugs is set; otherwise a failed read
		// is silent.
		if (error != 0)
		{
			if( classBugs )
		       PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " ERROR reading acnet device: " + name + " with reading property!  Error code: " + error);
			if( classBugs )
		       PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " ERROR reading acnet device: " + name + " with reading property!  Error code: " + error);
		
		if( classBugs )
			System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " ERROR reading acnet device: " + name + " with reading property!  Error code: " + error);
		}
	}

	//************************************************************************************************************
	public void settingComplete(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context)
	{

		// Only logs, and only when classBugs is set; no field changes, so callers learn nothing
		// about a failed setting from this object.
		if (error != 0)
		{
			if( classBugs )
		      PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Setting ERROR for ACNET Device: " + device);
			if( classBugs )
		      PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Setting ERROR for ACNET Device: " + device);
		
		if( classBugs )
			System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Setting ERROR for ACNET Device: " + device);
		}

		if (error == 0)
		{
			if( classBugs )
		      PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " settingComplete() for ACNET Device: " + device);
			if( classBugs )
		      PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " settingComplete() for ACNET Device: " + device);
		
		if( classBugs )
			System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " settingComplete() for ACNET Device: " + device);
		}

	}

	//************************************************************************************************************
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.daq.callback.DigitalStatusCallback#digitalStatus(gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, gov.velvetro.controls.daq.context.CollectionContext, java.lang.Object)
	 */
	public void digitalStatus(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context, Object ds)
	{
		String name = device.getDeviceName();

		if( classBugs )
         System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() +
	        		      " Device name " + name + " in reading digitalStatus callback method");

		// The cast assumes the library delivers a BasicStatus; on error the previous status is
		// kept.
		if (error == 0) motorBasicStatus = (BasicStatus)ds;

	}	//End for the method "digitalStatus"
	
	
	/**
	 * Method to get the currently step motor position.
	 * 
	 * @return 	motorCurrentPosition
	 * 			value of the step motor current position.
	 */
	@SuppressWarnings("static-access")
	public double getMotorPosition()
	   {
		if( classBugs )
		   PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " getMotorPosition()");
		if( classBugs )
		   PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " getMotorPosition()");
		
		if( classBugs )
			System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " getMotorPosition()");
		
		// Every call builds a new item, source and event, so each read is an independent one-shot
		// job.
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	    item.addDevice(new AcceleratorDevice(motorAcnetDeviceName));
	    
	    DataSource from = new AcceleratorSource();
	    
	    // Reset before the job, so a read that never reaches the reading callback also leaves NaN
	    // instead of the previous position.
	    motorCurrentPosition = Double.NaN;
	    // Deliver the resulting data to this object's callbacks.
	    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
	    DaqJobControl control = new DaqJobControl();
	    OnceImmediateEvent event = new OnceImmediateEvent();

	    // Create and run the job
	    motorPositionDAQjob = new DaqJob(from, to, item, event, user, control);
	    try
	      {
	    	motorPositionDAQjob.start();
	    	motorPositionDAQjob.waitForSetup();
	    	// Blocks until the job finishes, so the reading callback has already run before the
	    	// position is returned. Exceptions are reported, and the method then returns NaN.
	    	motorPositionDAQjob.waitForCompletion();
	      }
	    catch (Exception ex)
	      {
	    	// Also reset here in case the callback stored a value before the exception was thrown.
	    	motorCurrentPosition = Double.NaN;
	    	PbarDebuncherComponentCentering.postErrorMessage(ex.toString());
	      }
	    
		return motorCurrentPosition;

	   } // end getMotorPosition

	public BasicStatus getMotorBasicStatus()
	   {
		if( classBugs )
		   PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " getMotorBasicStatus()");
		if( classBugs )
		   PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " getMotorBasicStatus()");
		
		if( classBugs )
			System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " getMotorBasicStatus()");
		
		// Each ':' becomes '|', for example "X:Y" becomes "X|Y"; the other characters are
		// unchanged.
		String basicStatusAcnetName = new String( motorAcnetDeviceName.replace( ':', '|' ) );

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	    item.addDevice(new AcceleratorDevice( basicStatusAcnetName ));
	    
	    DataSource from = new AcceleratorSource();

	    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
	    DaqJobControl control = new DaqJobControl();
	    OnceImmediateEvent event = new OnceImmediateEvent();

	    // Create and run the job
	    motorPositionDAQjob = new DaqJob(from, to, item, event, user, control);
	    // Uses the same blocking start, setup and completion order as getMotorPosition, so
	    // digitalStatus has already run before the field is returned.
	    try
	      {
	    	motorPositionDAQjob.start();
	    	motorPositionDAQjob.waitForSetup();
	    	motorPositionDAQjob.waitForCompletion();
	      }
	    catch (Exception ex)
	      {
	    	PbarDebuncherComponentCentering.postErrorMessage(ex.toString());
	      }

	    // motorBasicStatus is not cleared before the job, so after a failed read this returns the
	    // status from an earlier call, or null if none succeeded.
	    return motorBasicStatus;
	 } // end getMotorBasicStatus

	
	/**
	 * Method to move the step motor either one step forward or backward
	 * 
	 * @param direction
	 *            the direction that get move (1 or 2)
	 */
	public void moveSteppingMotor(int direction)
	{
		if( classBugs )
		   PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " acnetSettingDAQJob()");
		if( classBugs )
		   PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " acnetSettingDAQJob()");
		
		if( classBugs )
			System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " acnetSettingDAQJob()");

		// Stays null unless the transform and direction match one of the cases below; that null is
		// still passed on to SettingHolder.
		Double deviceValueAsDouble = null;
		
		UserSettingSource source = new UserSettingSource(this);
		AcceleratorDisposition disposition = new AcceleratorDisposition();
		disposition.enableSettings(true);
		
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		// For transform 0, direction 1 sends the negative step increment and direction 2 the
		// positive one.
		if (primaryTransformNumber == 0)
		{
			if (direction == 1) deviceValueAsDouble = new Double(- motorIncrementInSteps);
			if (direction == 2) deviceValueAsDouble = new Double(motorIncrementInSteps);
		}

		// For transforms 10 and 20 the signs are the other way round: direction 1 sends the
		// positive millimetre increment and direction 2 the negative one.
		if (primaryTransformNumber == 10 || primaryTransformNumber == 20)
		{
			if (direction == 1) deviceValueAsDouble = new Double(motorIncrementInMillimeters);
			if (direction == 2) deviceValueAsDouble = new Double(-motorIncrementInMillimeters);
		}
		
         // These two messages are not gated by classBugs, so every move is reported.
         PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Starting motor movement job with value of: " + deviceValueAsDouble);
         PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Starting motor movement job with value of: " + deviceValueAsDouble);

		// Builds a setting item carrying the chosen value; the accelerator disposition with
		// settings enabled sends it to the device, and this object is the setting source.
		item.addDevice( new AcceleratorDevice( motorAcnetDeviceName, 13, 0, 0, new SettingHolder( deviceValueAsDouble ) ) );

		// Job will run once immediately.
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();

		// Create and run the job
		motorSettingDAQjob = new DaqJob(source, disposition, item, event, user, control);
		
		try
		{
			// Blocks until the setting job completes; an exception is posted as an error message
			// and the method returns without retrying.
			motorSettingDAQjob.start();
			motorSettingDAQjob.waitForSetup();
			motorSettingDAQjob.waitForCompletion();
		} catch (Exception ex)
		{
			PbarDebuncherComponentCentering.postErrorMessage(ex.toString());
		}

	} // End method "moveSteppingMotor"

	/**
	 * Method to move the step motor to a specified absolute position
	 * 
	 * @param positionToMoveMotorTo
	 *            absolute value of the position that want to be reached
	 */
	public void moveSteppingMotorToLocation(double positionToMoveMotorTo)
	   {
		if( classBugs )
		   PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " moveSteppingMotorToLocation()");
		if( classBugs )
		   PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " moveSteppingMotorToLocation()");
		
	    if( classBugs )
	    	System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " moveSteppingMotorToLocation()");

	    double result = 0.0;
	    long sleepTime = 0;

	    Double deviceValueAsDouble = null;

	    // Reads the position once before moving; the same start value is compared with the final
	    // position to decide whether to repeat.
	    double startPosition = getMotorPosition();
	    result = calculateMotorMovement( startPosition, positionToMoveMotorTo );
	
	    PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Calculated motor movement result = " + result );
	    PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Calculated motor movement result = " + result );
	    
		System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Calculated motor movement result = " + result);

	    // When a read failed, calculateMotorMovement gets NaN, every comparison in it is false and
	    // result is 0.0, so a setting of 0.0 is sent and the sleeps are 0 ms.
	    deviceValueAsDouble = new Double( result );
	    
	    // The setting is only sent when the static mode flag is true. Otherwise the method still
	    // sleeps and re-reads the position, then returns without repeating.
	    if (mode)
	    	{
		       UserSettingSource source = new UserSettingSource( this );
		       AcceleratorDisposition disposition = new AcceleratorDisposition();
		       disposition.enableSettings( true );
		
		       AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	
	          item.addDevice( new AcceleratorDevice( motorAcnetDeviceName, 
	        		  							     13, 0, 0, new SettingHolder( deviceValueAsDouble ) ) );
	
	          OnceImmediateEvent event = new OnceImmediateEvent();
	          DaqJobControl control = new DaqJobControl();
	
	          motorSettingDAQjob = new DaqJob( source, disposition, item, event, user, control );
	
	          try
		          {
		             motorSettingDAQjob.start();
		             motorSettingDAQjob.waitForSetup();
		             motorSettingDAQjob.waitForCompletion();
		          }
	          
	          catch (Exception ex)
		          {
	                PbarDebuncherComponentCentering.postErrorMessage( ex.toString() );
	              }
	    	}

	    // ****************************************************************************************************
	    // Wait for the motor to finish its movement.
	    try
	       {
			if (primaryTransformNumber == 0)
	           {
				// Allows half a millisecond per step, rounded up; for example 6400 steps sleep
				// 3200 ms and 100 steps sleep 50 ms.
				sleepTime = (long)Math.ceil( ( Math.abs( result ) * 0.5 ) );  // in mSec.

				PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " PbarDebuncherComponentCenteringConstants.WAIT_TIME_FOR_STEPS = " + 0.5);
				PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " PbarDebuncherComponentCenteringConstants.WAIT_TIME_FOR_STEPS = " + 0.5);
			
				PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Math.abs( result ) = " + Math.abs( result ));
				PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Math.abs( result ) = " + Math.abs( result ));

			    PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for steps movement = " + sleepTime + " mSec.");
			    PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for steps movement = " + sleepTime + " mSec.");
			    
				System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for steps movement = " + sleepTime + " mSec.");
			    Thread.sleep( sleepTime );
	           }
	    	
	        if ( (( primaryTransformNumber == 10 ) || ( primaryTransformNumber == 20 ))  && 
	        	   motorSpeed == 1 )
	           {
			    // Allows 3000 ms per millimetre on slow motors; for example 0.234375 mm gives
			    // ceil(703.125) = 704 ms.
			    sleepTime = (long)Math.ceil( ( Math.abs( result ) *
			    		                   3000.0 ) );  // in mSec.
			    
			    PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for mm movement slow = " + sleepTime + " mSec.");
			    PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for mm movement slow = " + sleepTime + " mSec.");
			    
				System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for mm movement slow = " + sleepTime + " mSec.");

			    Thread.sleep( sleepTime );
	           }
	    
	        // Allows 200 ms per millimetre on fast motors. Example: 1.875 mm gives 375 ms.
	        if ( (( primaryTransformNumber == 10 ) || ( primaryTransformNumber == 20 ))  &&
	        	   motorSpeed == 2 )
	           {
			    sleepTime = (long)Math.ceil( ( Math.abs( result ) *
			                                 200.0 ) );  // in mSec.
			    
			    PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for mm movement fast = " + sleepTime + " mSec.");
			    PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for mm movement fast = " + sleepTime + " mSec.");
			    
				System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " Sleep time for mm movement fast = " + sleepTime + " mSec.");

			    Thread.sleep( sleepTime );
	           }
	       }
	    
	    catch (Exception sleepError)
	       { 
	    	// An interrupted sleep is only printed; the method goes on to read the position and
	    	// may repeat.
	    	sleepError.printStackTrace();
	       }
	    // ****************************************************************************************************

	    //Check against target here.
	    PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() +
	    		                                          " Move-To pos: " + df.format( positionToMoveMotorTo ) +
	    		                                          " Current pos: " + df.format( getMotorPosition() ) );
	    
	    // The method repeats itself until calculateMotorMovement returns 0.0, i.e. until the
	    // remaining distance is at or below the smallest band (0.03125 for transform 0, 0.1562 for
	    // transforms 10 and 20). Any other transform number also yields 0.0, so the method returns
	    // after one pass. It also returns when the static mode flag is false or when a pass did
	    // not bring the motor closer to the target.
	    double currentPosition = getMotorPosition();
	    // Example for transform 0 with mode on: start 1.2, target 0.0 gives 6400 steps; if the new
	    // read is 0.02, the remaining 0.02 is not above 0.03125, so the movement is 0.0 and the
	    // method returns. A NaN read also returns here, since calculateMotorMovement gives 0.0.
	    if ( !mode || 0.0 == calculateMotorMovement( currentPosition, positionToMoveMotorTo ) ||
	         Math.abs( currentPosition - positionToMoveMotorTo ) >= Math.abs( startPosition - positionToMoveMotorTo ) )
	    	return;
	    
	    // Recurses rather than loops, so each further pass adds a stack frame; the no-progress
	    // check ends the chain when a pass does not get closer.
	    moveSteppingMotorToLocation( positionToMoveMotorTo );
	}   // move motor to location


	/**
	 * Method to calculate the amount of steps (positive or negative) needed to move the step motor to
	 * a specified absolute position
	 * 
	 * @param currentPosition
	 *            value of the current position of the motor
	 * @param desiredPosition
	 *            value of the desired absolute position
	 */
	private double calculateMotorMovement( double currentPosition, double desiredPosition )
	{
		if( classBugs )
		   PbarDebuncherComponentCentering.displaySomeStatus("Time: " + PbarDebuncherComponentCentering.timeStamper() + " calculateMotorMovement()");
		if( classBugs )
		   PbarDebuncherComponentCentering.publishMessage("Time: " + PbarDebuncherComponentCentering.timeStamper() + " calculateMotorMovement()");
		
		if( classBugs )
			System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + " calculateMotorMovement()");

		double stepCount = 0.0;
		
		double mmCount = 0.0;
		double motorMovementValue = 0.0;

		DecimalFormat df =  new DecimalFormat( "00.000" );
		
		// Successive ifs overwrite each other, so the last threshold exceeded wins, which is the
		// largest band. Example: a distance of 0.3 passes 0.03125, 0.0625, 0.125 and 0.25 but not
		// 0.5, giving 800. Comparisons are strict, so a distance of exactly 0.03125 gives 0.
		if (primaryTransformNumber == 0)
		{
			// The larger the remaining distance, the larger the step count chosen.
			if (currentPosition > desiredPosition)
			{
				if ((currentPosition - desiredPosition) > 0.03125    ) stepCount =  100;
				if ((currentPosition - desiredPosition) > 0.0625     ) stepCount =  200;
				if ((currentPosition - desiredPosition) > 0.125      ) stepCount =  400;
				if ((currentPosition - desiredPosition) > 0.25       ) stepCount =  800;
				if ((currentPosition - desiredPosition) > 0.5        ) stepCount = 1600;
				if ((currentPosition - desiredPosition) > 1.0        ) stepCount = 6400;
			}

			if (currentPosition < desiredPosition)
			{
				if ((desiredPosition - currentPosition) > 0.03125    ) stepCount =  -100;
				if ((desiredPosition - currentPosition) > 0.0625     ) stepCount =  -200;
				if ((desiredPosition - currentPosition) > 0.125      ) stepCount =  -400;
				if ((desiredPosition - currentPosition) > 0.25       ) stepCount =  -800;
				if ((desiredPosition - currentPosition) > 0.5        ) stepCount = -1600;
				if ((desiredPosition - currentPosition) > 1.0        ) stepCount = -6400;
			}
			
			if( classBugs )
		      System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() +
				                " currentPosition = " + df.format( currentPosition) +
		        		        " desiredPosition = " + df.format( desiredPosition ) );
	
			// stepCount always holds a whole number here, so ceil leaves it unchanged.
			motorMovementValue = Math.ceil( stepCount );
			if( classBugs )
		      System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() +
			        		    " motorMovementValue = " + motorMovementValue);
		}
		
		// The sign convention is opposite to transform 0: a current position above the target
		// gives a negative millimetre value. Example: current 5.0, target 2.0 is a distance of
		// 3.0, which passes 2.5 but not 5.0, giving -1.875.
		if ( ( primaryTransformNumber == 10 ) || ( primaryTransformNumber == 20 ) )
		{
			if (currentPosition > desiredPosition)
			{			
				if ((currentPosition - desiredPosition) > 0.1562  ) mmCount =  -0.11715;
				if ((currentPosition - desiredPosition) > 0.3125  ) mmCount =  -0.234375;
				if ((currentPosition - desiredPosition) > 0.6250  ) mmCount =  -0.46875;
				if ((currentPosition - desiredPosition) > 1.25    ) mmCount =  -0.93750;
				if ((currentPosition - desiredPosition) > 2.5     ) mmCount =  -1.87500;
				if ((currentPosition - desiredPosition) > 5.0     ) mmCount =  -3.75000;
				if ((currentPosition - desiredPosition) > 10.0    ) mmCount =  -7.50000;
				if ((currentPosition - desiredPosition) > 20.0    ) mmCount = -15.00000;
			}

			if (currentPosition < desiredPosition)
			{
				if ((desiredPosition - currentPosition) > 0.1562  ) mmCount =   0.11715;
				if ((desiredPosition - currentPosition) > 0.3125  ) mmCount =   0.234375;
				if ((desiredPosition - currentPosition) > 0.6250  ) mmCount =   0.46875;
				if ((desiredPosition - currentPosition) > 1.25    ) mmCount =   0.93750;
				if ((desiredPosition - currentPosition) > 2.5     ) mmCount =   1.87500;
				if ((desiredPosition - currentPosition) > 5.0     ) mmCount =   3.75000;
				if ((desiredPosition - currentPosition) > 10.0    ) mmCount =   7.50000;
				if ((desiredPosition - currentPosition) > 20.0    ) mmCount =  15.00000;
			}

			if( classBugs )
		      System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() +
	                            " currentPosition = " + df.format( currentPosition) +
	        		            " desiredPosition = " + df.format( desiredPosition ) );
			
			// At or below 0.1562 neither block sets mmCount, so the result stays 0.0, which ends
			// the repetition in moveSteppingMotorToLocation.
			motorMovementValue = mmCount;
		    if( classBugs )
		   	  System.out.println("Time: " + PbarDebuncherComponentCentering.timeStamper() + 
						           " motorMovementValue = " + motorMovementValue);
		}

		// Any transform other than 0, 10 or 20 skips both blocks and returns 0.0.
		return motorMovementValue;
	}


	/**
	 * In order to get the motor device name.
	 */
	public String getMotorDeviceName()
	{
        return motorAcnetDeviceName;
	}
	
	/**
	 * Method to set the value of motorIncrementInSteps variable
	 * 
	 * @param motorIncrementInSteps
	 *            value of total steps need to be incremented
	 */
	public void setMotorMovementInSteps( double motorIncrementInSteps )
	{
		// Only read by moveSteppingMotor for transform 0; moveSteppingMotorToLocation computes its
		// own step counts.
		this.motorIncrementInSteps = motorIncrementInSteps;
	}

	/**
	 * Method to set the value of motorIncrementInMillimeters variable
	 * 
	 * @param motorIncrementInMillimeters
	 *            value of total millimeters need to be incremented
	 */
	public void setMotorMovementInMillimeters( double motorIncrementInMillimeters )
	{
		// Only read by moveSteppingMotor for transforms 10 and 20.
		this.motorIncrementInMillimeters = motorIncrementInMillimeters;
	}


	/**
	 * To set the value of classBugs.
	 * 
	 * @param onOff
	 */
	public static void setClassBugs( boolean onOff )
	{
      // Static, so the change affects output from every instance.
      classBugs = onOff;
	}

	/**
	 * To get the value of classBugs.
	 */
	public static boolean isClassBugs( )
	{
		return classBugs;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Builds the same class-name, '@' and hex hash code text as the default Object.toString.
		return getClass().getName() + '@' + Integer.toHexString( hashCode() );
	}

}   // class PbarDebuncherComponentCenteringStepMotor
