package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dio.DIO;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Drives a stepper-motor wire through DIO. A listener updates currentPosition at the event rate,
 * and each move is sent as a signed step count sized from the position error.
 */
public class WireMotorControl {
	
	private static final double READ_RATE = 5.;	//Hz
	/**
	 * 1 / 5 Hz * 1000 = 200 ms, the same period as the "p,200,true" event. It is used as the poll
	 * interval while waiting for the first reading.
	 */
	private static final double READ_MSEC = (1. / READ_RATE) * 1000.;
	private static double	maxDeltaMove 	= 10.;				//mm
	private static double	minDeltaMove 	= 0.08;				//mm
	private static double	stepConstant 	= 12.5;				//steps/mm
	private static DecimalFormat df = new DecimalFormat("0.000");
	private double	scanDirection;	//should ramp

	private double	motorDirectionToHiLimit;
	private volatile boolean	newData;
	private double	currentPosition;
	private double	desiredPosition;
	
	private String	deviceName;
	private double  outLoLimit;
	private double  outHiLimit;
	private double  boundLoLimit;
	private double  boundHiLimit;
	private double  stepSize;
	
	private DataEvent	event;
	private DIO 		acnetDIO;
	private DaqJob		job;
	
	private boolean	debug	= false;
	

	public WireMotorControl(String deviceName, double outLoLimit,
		double outHiLimit, double stepSize, double boundLoLimit,
		double boundHiLimit) {

		this.deviceName = deviceName;
		this.outLoLimit = outLoLimit;
	    this.outHiLimit = outHiLimit;
	    this.stepSize   = stepSize;
	    this.boundLoLimit = boundLoLimit;
	    this.boundHiLimit = boundHiLimit;

	    newData = false;
	    //create event for acquiring the h1wedge on change. 200msec ~ 5Hz
	    try {
			event = DataEventFactory.stringToEvent("p,200,true");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		acnetDIO = new DIO();  
		DIO.enableSettings(true, Integer.MAX_VALUE);
		job = DIO.getDevice(deviceName, 12, event, new DIOReceiver());
			
	    //need a thread for this..
	    while( !newData ) {
	    	try {
				Thread.sleep((int)READ_MSEC);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
	    }
	    // This runs only after the wait. If event parsing fails or the wait is interrupted, the
	    // constructor returns early and this stays 0, so every stepsToMove result is 0.
	    motorDirectionToHiLimit = hiLimitMotorDirection();
	}
	
	public void wireToOutPosition() {
		wireToPosition(outLoLimit, outHiLimit);
	}
	
	public void wireToBoundPosition() {
		wireToPosition(boundLoLimit, boundHiLimit);
	}
	
	/**
	 * Starts from whichever limit is nearer the current position, with a tie going to loLimit. The
	 * scan then runs back toward the other limit.
	 */
	private void wireToPosition(double loLimit, double hiLimit) {
		//check the in vs. out range, choose a direction
		//loop: check inlimit; move in; check inlimit
		//is it okay to send strings with this device?
		if( Math.abs(currentPosition - hiLimit) < Math.abs(currentPosition - loLimit)) {
			//should we requalify hiLimit and loLimit each time?
			stepMotorTo(hiLimit);				
			scanDirection = -1;		//run scan down in position
		} else {
			stepMotorTo(loLimit);	
			scanDirection = 1;		//run scan up in position
		}
	}
	
	/**
	 * Moves one stepSize in scanDirection and reports whether the measured position is still
	 * inside the bound limits, inclusive. scanDirection is 0 until wireToOutPosition or
	 * wireToBoundPosition has run.
	 */
	public boolean wireStep() {
		//do loop control here
		//do we loop on state?  ie., does User's job run in while loop?
		stepMotorTo(currentPosition + stepSize * scanDirection);
		if(currentPosition >= boundLoLimit && currentPosition <= boundHiLimit) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Move the wire to the desiredPosition.  
	 * Input is analog out volts.
	 *  
	 * perhaps this thread terminates, to be started from user 
	 * by changing desiredPosition before the start if done programitcally
	 * 
	 */
	private void stepMotorTo(double desiredPosition) {
		this.desiredPosition = desiredPosition;
		stepToPosition(stepsToMove(currentPosition, this.desiredPosition));
	}
	
	/*
	 *  Check if this starting position, at this time, would satisfy me.
	 *  
	 *  This is the cycle in which the settings are set from the binder.
	 */
	private void stepToPosition(double position) {
		long delay;
		try {
			DIO.setDevice(deviceName, position);
			delay = 2500;
		} catch (AcnetException e) {
			e.printStackTrace();
			return;
		}
		
		/*
		 * wait until the position has settled.
		 */
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		
		// After the 2.5 s settle, the remaining error is recomputed from the latest reading and
		// sent again. This repeats until the error is under minDeltaMove.
		double stepsToMove = stepsToMove(currentPosition, desiredPosition);
		if(debug) {
			System.out.println("====>\t Current-Desired: " + df.format(currentPosition-desiredPosition) +
							   " steps: " + df.format(stepsToMove));
		}
		
		if(stepsToMove==0) { 
			return;
		} else { 
			stepToPosition(stepsToMove);
		}
	}
	 
	/**
	 * Converts a position error to signed motor steps, with the sign following
	 * motorDirectionToHiLimit. Errors under 0.08 mm give 0, and errors over 10 mm are capped. For
	 * example, 0.5 mm gives ceil(6.25) = 7 steps, 15 mm gives 125 steps, and -0.5 mm with
	 * direction -1 gives +7.
	 */
	private double stepsToMove(double from, double to) {
		double result = 0;
		
		double delta = (to - from) * motorDirectionToHiLimit; //account for direction of final: need out, bound also
		double sign = Math.signum(delta);
		double tmp = Math.abs(delta);

		//check minimum
		if(tmp < minDeltaMove) {
			return 0;
		//check maximum
		} else {
			if(tmp > maxDeltaMove) {
				tmp = maxDeltaMove;
			}
		}
		
		//nonzero or Max tmp as integer steps.
		result = Math.ceil(tmp*stepConstant);
		// get direction and maximum
		result = result*sign;
		return result;
	}
	
	private double hiLimitMotorDirection() {

		ReadSetScaling scaling = null;
		try {
			scaling = new ReadSetScaling(deviceName, 12);
		} catch (AcnetException e) {
			e.printStackTrace();
		}
		// Only the sign of the first scaling constant is kept, so the result is +1, -1 or 0.
		return Math.signum(scaling.getConstants()[0]);
	}
	
	class DIOReceiver implements FermiDataListener {

		private AnalogData data;
		
		/*
		 *  could the frequency be set to 10Hz?  That matches our
		 *  sync and this rate seems plenty fine for stepper movements.  I
		 *  guess 200 ms total = 5 Hz is all ready for stable... 
		 */
		@Override
		public void receiveFermiData(Object source, FermiData fermiData) {
			data = (AnalogData)fermiData;
			try {
				if(data.isChanged()) {					
					//average with the previous reading.
		    		currentPosition = newData ? (currentPosition+data.getAnalog())/2. : data.getAnalog();
		    		newData = true;
				}
			} catch (AcnetException e) {
				e.printStackTrace();
			}
		}
	}
	
	public double getCurrentPosition() {
		return currentPosition;
	}
	
	public double getStepSize() {
		return stepSize;
	}
	
	private static void pause(long seconds) {
		try {
			Thread.sleep(seconds*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
