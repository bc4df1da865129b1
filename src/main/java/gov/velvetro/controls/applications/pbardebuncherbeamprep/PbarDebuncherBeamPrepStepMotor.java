package gov.velvetro.controls.applications.pbardebuncherbeamprep;

import static gov.velvetro.controls.applications.pbardebuncherbeamprep.PbarDebuncherBeamPrep.displaySomeStatus;
import static gov.velvetro.controls.applications.pbardebuncherbeamprep.PbarDebuncherBeamPrep.postErrorMessage;
import static gov.velvetro.controls.applications.pbardebuncherbeamprep.PbarDebuncherBeamPrep.publishMessage;
import static gov.velvetro.controls.applications.pbardebuncherbeamprep.PbarDebuncherBeamPrep.timeStamper;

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

// This is the class for the Stepping motor control.

public final class PbarDebuncherBeamPrepStepMotor implements ReadingCallback, DigitalStatusCallback, SettingCompleteCallback {

   DaqUser user = null;

   /**
    * Each motor has one DAQ job for settings and another for readings. Both
    * are one-shot jobs that read or set the device only once.
    */
   private DaqJob motorSettingDAQjob = null;
   private DaqJob motorPositionDAQjob = null;

   /**
    * Turns the debug status messages on or off for all instances of this
    * class, so this field is static. Defaults to false.
    */
   private static boolean classBugs = false;

   /**
    * Motor speed: 1 = slow, 2 = fast, chosen from the last character of the
    * device name.
    */
   private static int motorSpeed = -1;

   /**
    * The ACNET device name of the stepping motor.
    */
   private String motorAcnetDeviceName = null;

   /**
    * The primary transform number given at construction.
    */
   private int primaryTransformNumber = 0;

   /**
    * The current position of the stepper motor.
    */
   private double motorCurrentPosition = 0.0;

   /**
    * The step size in millimeters used by moveSteppingMotor().
    */
   private double motorIncrementInMillimeters = 0.100;

   /**
    * The basic status of the stepping motor.
    */
   private BasicStatus motorBasicStatus = null;

   /**
    * Two integer and three fraction digits, for example 3.5 prints as "03.500" and -0.234375 as
    * "-00.234".
    */
   private DecimalFormat df = new DecimalFormat("00.000");

   /**
    * Creates a stepping motor for the given ACNET device.
    *
    * @param deviceName ACNET device name of the motor
    * @param lineNumber primary transform number
    * @param daqUser DAQ user for the jobs
    */
   public PbarDebuncherBeamPrepStepMotor(String deviceName, int lineNumber, DaqUser daqUser) {
      motorAcnetDeviceName = deviceName;
      primaryTransformNumber = lineNumber;
      user = daqUser;
      // Runs after the name is stored because getMotorSpeed() reads it through
      // getMotorDeviceName().
      getMotorSpeed();
   }

   private void getMotorSpeed() {
      // Now set the speed to fast or slow reading last character.
      String acnetName = getMotorDeviceName();
      int acnetNamelength = getMotorDeviceName().length();

      // The name must not be empty, or charAt(-1) throws. Only an uppercase 'F' as the last
      // character selects fast; any other character selects slow.
      if (acnetName.charAt(acnetNamelength - 1) == 'F') {
         motorSpeed = 2;
      }
      else {
         motorSpeed = 1;
      }
   }

   /**
    * The reading callback handler.
    */
   @Override
   public void reading(WhatDaq device, int readingID, int status, Date timeStamp,
      CollectionContext context, double deviceReading) {

      // name of the ACNET device the new value was read from
      String name = device.getDeviceName();
      if (classBugs) {
         System.out.println("Time: " + timeStamper() + " Device name "
            + name + " = " + deviceReading + " in reading callback method");
      }

      // update current position
      if (status == 0) {
         // A failed reading leaves NaN, set by getMotorPosition before the read.
         motorCurrentPosition = deviceReading;
      }

      if (status != 0) {
         if (classBugs) {
            displaySomeStatus("Time: " + timeStamper()
               + " ERROR reading acnet device: " + name + " with reading property!  Error code: " + status);
         }
         if (classBugs) {
            publishMessage("Time: " + timeStamper()
               + " ERROR reading acnet device: " + name + " with reading property!  Error code: " + status);
         }
         if (classBugs) {
            System.out.println("Time: " + timeStamper()
               + " ERROR reading acnet device: " + name + " with reading property!  Error code: " + status);
         }
      }
   }

   /**
    * The setting complete callback handler. Called when a setting job has
    * completed.
    */
   @Override
   public void settingComplete(WhatDaq device, int readingID, int status, Date timeStamp, CollectionContext context) {
      if (status != 0) {
         if (classBugs) {
            displaySomeStatus("Time: " + timeStamper()
               + " Setting ERROR for ACNET Device: " + device);
         }
         if (classBugs) {
            publishMessage("Time: " + timeStamper()
               + " Setting ERROR for ACNET Device: " + device);
         }
         if (classBugs) {
            System.out.println("Time: " + timeStamper()
               + " Setting ERROR for ACNET Device: " + device);
         }
      }
      if (status == 0) {
         if (classBugs) {
            displaySomeStatus("Time: " + timeStamper()
               + " settingComplete() for ACNET Device: " + device);
         }
         if (classBugs) {
            publishMessage("Time: " + timeStamper()
               + " settingComplete() for ACNET Device: " + device);
         }
         if (classBugs) {
            System.out.println("Time: " + timeStamper()
               + " settingComplete() for ACNET Device: " + device);
         }
      }
   }

   /**
    * The DigitalStatus callback handler. Called when the digital status of
    * the device has been read.
    */
   @Override
   public void digitalStatus(WhatDaq device, int readingID, int status, Date timeStamp, CollectionContext context,
      Object digitalStatusRx) {
      // name of the ACNET device the status was read from
      String name = device.getDeviceName();
      if (classBugs) {
         System.out.println("Time: " + timeStamper() + " Device name "
            + name + " in reading digitalStatus callback method");
      }
      if (status == 0) {
         // Only a successful read replaces the status. Until then getMotorBasicStatus() returns
         // null.
         motorBasicStatus = (BasicStatus) digitalStatusRx;
      }
   }

   /**
    * Reads the current position of the stepping motor from ACNET with a
    * one-shot DAQ job.
    *
    * @return The position read, or NaN when the read failed.
    */
   public double getMotorPosition() {
      if (classBugs) {
         displaySomeStatus("Time: " + timeStamper()
            + " getMotorPosition()");
      }
      if (classBugs) {
         publishMessage("Time: " + timeStamper()
            + " getMotorPosition()");
      }
      if (classBugs) {
         System.out.println("Time: " + timeStamper()
            + " getMotorPosition()");
      }

      // Fill the list of devices we want to acquire data from
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      item.addDevice(new AcceleratorDevice(motorAcnetDeviceName));

      // Now create a DAQ data source and data disposition handler
      DataSource source = new AcceleratorSource();
      // Passing this object sends the reading and digitalStatus callbacks above to this motor,
      // which store the results the getters return.
      DelegatingCallbackDisposition dest = new DelegatingCallbackDisposition(this);

      // Create a job control block
      DaqJobControl ctrl = new DaqJobControl();

      // Get requested data in once immediate acquisition mode
      OnceImmediateEvent ev = new OnceImmediateEvent();

      // Create the DAQ acquisition job
      motorPositionDAQjob = new DaqJob(source, dest, item, ev, user, ctrl);

      motorCurrentPosition = Double.NaN;
      // Start the job
      try {
         motorPositionDAQjob.start();
         motorPositionDAQjob.waitForSetup();
         // Blocks until the job finishes so the returned field reflects this read. If the job
         // throws, the message is posted and NaN is returned.
         motorPositionDAQjob.waitForCompletion();
      } catch (Exception ex) {
         motorCurrentPosition = Double.NaN;
         postErrorMessage(ex.toString());
      }

      return motorCurrentPosition;
   }

   // ==================================================================================

   /**
    * Reads the basic status of the stepping motor from ACNET with a one-shot
    * DAQ job.
    *
    * @return The basic status from the last successful reading.
    */
   public BasicStatus getMotorBasicStatus() {
      if (classBugs) {
         displaySomeStatus("Time: " + timeStamper()
            + " getMotorBasicStatus()");
      }
      if (classBugs) {
         publishMessage("Time: " + timeStamper()
            + " getMotorBasicStatus()");
      }
      if (classBugs) {
         System.out.println("Time: " + timeStamper()
            + " getMotorBasicStatus()");
      }

      // Replace the name colon ":" with vertical bar "|" in ACNET name so
      // we can retrieve the basic status property from the ACNET device.
      String basicStatusAcnetName = new String(motorAcnetDeviceName.replace(':', '|'));

      // Fill the list of devices we want to acquire data from
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      item.addDevice(new AcceleratorDevice(basicStatusAcnetName));

      // Now create a DAQ data source and data disposition handler
      DataSource source = new AcceleratorSource();
      DelegatingCallbackDisposition dest = new DelegatingCallbackDisposition(this);

      // Create a job control block
      DaqJobControl ctrl = new DaqJobControl();

      // Get requested data in once immediate acquisition mode
      OnceImmediateEvent ev = new OnceImmediateEvent();

      // Create the DAQ acquisition job
      motorPositionDAQjob = new DaqJob(source, dest, item, ev, user, ctrl);

      // Start the job
      try {
         motorPositionDAQjob.start();
         motorPositionDAQjob.waitForSetup();
         motorPositionDAQjob.waitForCompletion();
      } catch (Exception ex) {
         postErrorMessage(ex.toString());
      }

      // Returns the stored status, which is older than this read or null if this read did not
      // succeed.
      return motorBasicStatus;
   }

   /**
    * Sends a setting to the stepping motor to move it by the increment in
    * millimeters. The method uses a DAQ job.
    *
    * @param direction
    *
    * 1 = positive increment, 2 = negative increment
    */
   public void moveSteppingMotor(int direction) {
      if (classBugs) {
         displaySomeStatus("Time: " + timeStamper()
            + " acnetSettingDAQJob()");
      }
      if (classBugs) {
         publishMessage("Time: " + timeStamper()
            + " acnetSettingDAQJob()");
      }
      if (classBugs) {
         System.out.println("Time: " + timeStamper()
            + " acnetSettingDAQJob()");
      }

      Double deviceValueAsDouble = null;

      // Now create a DAQ data source and data disposition handler
      UserSettingSource source = new UserSettingSource(this);
      AcceleratorDisposition disposition = new AcceleratorDisposition();
      disposition.enableSettings(true);

      // Fill the list of devices we want to set
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      // Only 1 and 2 assign a value. Any other direction leaves it null, and the status message
      // then shows "null".
      if (direction == 1) {
         // A negative increment from setMotorMovementInMillimeters reverses the meaning of
         // direction.
         deviceValueAsDouble = new Double(motorIncrementInMillimeters);
      }

      if (direction == 2) {
         deviceValueAsDouble = new Double(-motorIncrementInMillimeters);
      }

      // Unlike the trace messages, these are always shown, whatever classBugs holds.
      displaySomeStatus("Time: " + timeStamper()
         + " Starting motor movement job with value of: " + deviceValueAsDouble);
      publishMessage("Time: " + timeStamper()
         + " Starting motor movement job with value of: " + deviceValueAsDouble);

      item.addDevice(new AcceleratorDevice(motorAcnetDeviceName, 13, 0, 0, new SettingHolder(deviceValueAsDouble)));

      // Event mode - Requested data once and only once.
      OnceImmediateEvent event = new OnceImmediateEvent();

      // Create a job control block
      DaqJobControl ctrl = new DaqJobControl();

      // Create the DAQ setting job
      motorSettingDAQjob = new DaqJob(source, disposition, item, event, user, ctrl);

      // Start the Daq job
      try {
         motorSettingDAQjob.start();
         motorSettingDAQjob.waitForSetup();
         motorSettingDAQjob.waitForCompletion();
      } catch (Exception ex) {
         postErrorMessage(ex.toString());
      }

   }

   /**
    * Moves the stepping motor to a specific location via DAQ jobs, repeating
    * until no further movement is calculated.
    *
    * @param positionToMoveMotorTo the target position
    */
   public void moveSteppingMotorToLocation(double positionToMoveMotorTo) {

      if (classBugs) {
         displaySomeStatus("Time: " + timeStamper()
            + " moveSteppingMotorToLocation()");
      }
      if (classBugs) {
         publishMessage("Time: " + timeStamper()
            + " moveSteppingMotorToLocation()");
      }
      if (classBugs) {
         System.out.println("Time: " + timeStamper()
            + " moveSteppingMotorToLocation()");
      }

      double result = 0.0;
      double motorPosition = getMotorPosition();
      double startDistance = Math.abs(motorPosition - positionToMoveMotorTo);
      long sleepTime = 0;
      Double deviceValueAsDouble = null;

      result = calculateMotorMovement(motorPosition, positionToMoveMotorTo);
      displaySomeStatus("Time: " + timeStamper()
         + " Calculated motor movement result = " + result);
      publishMessage("Time: " + timeStamper()
         + " Calculated motor movement result = " + result);
      // Printed to standard output on every pass, whatever classBugs holds.
      System.out.println("Time: " + timeStamper()
         + " Calculated motor movement result = " + result);

      // A zero result is still sent as a setting of 0.0 before the loop ends.
      deviceValueAsDouble = new Double(result);

      // Now create a DAQ data source and data disposition handler
      UserSettingSource source = new UserSettingSource(this);
      AcceleratorDisposition disposition = new AcceleratorDisposition();
      disposition.enableSettings(true);

      // Fill the list of devices we want to set
      AcceleratorDevicesItem item = new AcceleratorDevicesItem();

      item.addDevice(new AcceleratorDevice(motorAcnetDeviceName, 13, 0, 0, new SettingHolder(deviceValueAsDouble)));

      // Event mode - Requested data once and only once.
      OnceImmediateEvent event = new OnceImmediateEvent();

      // Create a job control block
      DaqJobControl ctrl = new DaqJobControl();

      // Create the DAQ setting job
      motorSettingDAQjob = new DaqJob(source, disposition, item, event, user, ctrl);

      try {
         // Start the job
         motorSettingDAQjob.start();

         // Wait for job to complete.
         motorSettingDAQjob.waitForSetup();
         motorSettingDAQjob.waitForCompletion();

      } catch (Exception ex) {
         postErrorMessage(ex.toString());
      }

      // Wait for the movement to finish; the time depends on the distance
      // and the motor speed.
      try {
         // motorSpeed is static, so the value set by the most recently constructed motor decides
         // which wait is used here. A value other than 1 or 2 skips the wait.
         if (motorSpeed == 1) {
            // Slow motors wait 3000 ms per millimetre, rounded up. A step of 0.234375 mm gives
            // ceil(703.125) = 704 ms. Math.abs makes negative steps wait the same time.
            sleepTime = (long) Math.ceil(Math.abs(result) * 3000);
            if (classBugs) {
               displaySomeStatus("Time: " + timeStamper()
                  + " Sleep time for mm movement slow = "
                  + sleepTime + " mSec.");
            }
            if (classBugs) {
               publishMessage("Time: " + timeStamper()
                  + " Sleep time for mm movement slow = "
                  + sleepTime + " mSec.");
            }
            if (classBugs) {
               System.out.println("Time: " + timeStamper()
                  + " Sleep time for mm movement slow = "
                  + sleepTime + " mSec.");
            }
            Thread.sleep(sleepTime);
         }
         if (motorSpeed == 2) {
            // Fast motors wait 200 ms per millimetre, rounded up. A step of 0.234375 mm gives
            // ceil(46.875) = 47 ms, and a 15 mm step gives 3000 ms.
            sleepTime = (long) Math.ceil(Math.abs(result) * 200);
            if (classBugs) {
               displaySomeStatus("Time: " + timeStamper()
                  + " Sleep time for mm movement fast = "
                  + sleepTime + " mSec.");
            }
            if (classBugs) {
               publishMessage("Time: " + timeStamper()
                  + " Sleep time for mm movement fast = "
                  + sleepTime + " mSec.");
            }
            if (classBugs) {
               System.out.println("Time: " + timeStamper()
                  + " Sleep time for mm movement fast = "
                  + sleepTime + " mSec.");
            }
            Thread.sleep(sleepTime);
         }
      } catch (Exception sleepError) {
         sleepError.printStackTrace();
      }

      // Each getMotorPosition() call in these messages starts its own one-shot read job, so the
      // two messages can show different current positions.
      displaySomeStatus("Time: " + timeStamper()
         + " Move-To pos: " + df.format(positionToMoveMotorTo)
         + " Current pos: " + df.format(getMotorPosition()));
      publishMessage("Time: " + timeStamper()
         + " Move-To pos: " + df.format(positionToMoveMotorTo)
         + " Current pos: " + df.format(getMotorPosition()));

      // Rereads after the wait so the next step is computed from where the motor actually ended
      // up.
      motorPosition = getMotorPosition();
      // Exact comparison with 0 works because calculateMotorMovement returns the untouched 0.0
      // when close enough. The moves also end when a pass did not bring the motor closer.
      if (0 == calculateMotorMovement(motorPosition, positionToMoveMotorTo)
            || Math.abs(motorPosition - positionToMoveMotorTo) >= startDistance) {
         return;
      }
      else {
         // Each pass recurses with the same target and adds a stack frame. It ends when a fresh
         // reading is within 0.1562 of the target or no closer than before the pass.
         moveSteppingMotorToLocation(positionToMoveMotorTo);
      }
   }

   /**
    * Calculates the millimeter movement for a motor in order to get from the
    * current position towards the desired position.
    *
    * @param currentPosition
    * @param desiredPosition
    * @return the signed step to move, or 0.0 when close enough
    */
   private double calculateMotorMovement(double currentPosition, double desiredPosition) {
      if (classBugs) {
         displaySomeStatus("Time: " + timeStamper()
            + " calculateMotorMovement()");
      }
      if (classBugs) {
         publishMessage("Time: " + timeStamper()
            + " calculateMotorMovement()");
      }
      if (classBugs) {
         System.out.println("Time: " + timeStamper()
            + " calculateMotorMovement()");
      }

      // Stays exactly 0.0 when the positions are equal or no more than 0.1562 apart. The caller
      // compares the result to 0 exactly, so this value must not be replaced by a computed
      // near-zero number.
      double mmCount = 0.0;

      // Local format with the same pattern as the field.
      DecimalFormat df = new DecimalFormat("00.000");

      // The step size grows with the distance to go; a distance of 0.1562 or
      // less gives no movement, which ends the positioning loop.

      if (currentPosition > desiredPosition) {
         // Thresholds are tested in ascending order without else, so the largest one the distance
         // exceeds sets the step. For a distance of 3.0 the step is -1.875. Each step is three
         // quarters of its threshold (0.75 * 0.3125 = 0.234375, 0.75 * 0.1562 = 0.11715), so one
         // step never passes the target.
         if (currentPosition - desiredPosition > 0.1562) {
            mmCount = -0.117150;
         }
         if (currentPosition - desiredPosition > 0.3125) {
            mmCount = -0.234375;
         }
         if (currentPosition - desiredPosition > 0.6250) {
            mmCount = -0.468750;
         }
         if (currentPosition - desiredPosition > 1.2500) {
            mmCount = -0.937500;
         }
         if (currentPosition - desiredPosition > 2.5000) {
            mmCount = -1.875000;
         }
         if (currentPosition - desiredPosition > 5.0000) {
            mmCount = -3.75000;
         }
         if (currentPosition - desiredPosition > 10.000) {
            mmCount = -7.50000;
         }
         if (currentPosition - desiredPosition > 20.000) {
            mmCount = -15.0000;
         }
      }

      if (currentPosition < desiredPosition) {
         if (desiredPosition - currentPosition > 0.1562) {
            mmCount = 0.11715;
         }
         if (desiredPosition - currentPosition > 0.3125) {
            mmCount = 0.234375;
         }
         if (desiredPosition - currentPosition > 0.6250) {
            mmCount = 0.46875;
         }
         if (desiredPosition - currentPosition > 1.2500) {
            mmCount = 0.937500;
         }
         if (desiredPosition - currentPosition > 2.5000) {
            mmCount = 1.875000;
         }
         if (desiredPosition - currentPosition > 5.0000) {
            mmCount = 3.75000;
         }
         if (desiredPosition - currentPosition > 10.000) {
            mmCount = 7.50000;
         }
         if (desiredPosition - currentPosition > 20.000) {
            mmCount = 15.0000;
         }
      }

      displaySomeStatus("Time: " + timeStamper()
         + " currentPosition = " + df.format(currentPosition)
         + " desiredPosition = " + df.format(desiredPosition));
      publishMessage("Time: " + timeStamper()
         + " currentPosition = " + df.format(currentPosition)
         + " desiredPosition = " + df.format(desiredPosition));
      if (classBugs) {
         System.out.println("Time: " + timeStamper()
            + " currentPosition = " + df.format(currentPosition)
            + " desiredPosition = " + df.format(desiredPosition));
      }

      displaySomeStatus("Time: " + timeStamper() + " motorMovementValue = "
         + df.format(mmCount) + " mm");
      publishMessage("Time: " + timeStamper() + " motorMovementValue = "
         + df.format(mmCount) + " mm");
      if (classBugs) {
         System.out.println("Time: " + timeStamper() + " motorMovementValue = "
            + df.format(mmCount) + " mm");
      }

      return mmCount;
   }

   /**
    * Returns the ACNET device name associated with this motor.
    *
    * @return String ACNET device name.
    */
   public String getMotorDeviceName() {
      return motorAcnetDeviceName;
   }

   /**
    * Sets the step size in millimeters used by moveSteppingMotor().
    *
    * @param motorIncrementInMillimeters
    */
   public void setMotorMovementInMillimeters(double motorIncrementInMillimeters) {
      // The value is not checked. Zero gives a move of 0.0, and a negative value flips the
      // direction.
      this.motorIncrementInMillimeters = motorIncrementInMillimeters;
   }

   /**
    * Turns the debug status messages on or off for all instances of this
    * class.
    *
    * @param onOff
    */
   public static void setClassBugs(boolean onOff) {
      PbarDebuncherBeamPrepStepMotor.classBugs = onOff;
   }

   public static boolean isClassBugs() {
      return classBugs;
   }

   /**
    * Returns the class name and hash code of this object.
    *
    * @return String Text info describing this Object.
    */
   @Override
   public String toString() {

      // Same form as the default Object.toString().
      return this.getClass().getName() + '@' + Integer.toHexString(this.hashCode());

   } // End toString

} // End class
