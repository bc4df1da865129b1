package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dio.DIO;

import java.text.DecimalFormat;
import java.text.ParseException;

/**
 * Same control as WireMotorControl, except each move writes the target position itself to the
 * device instead of a computed step count. There is no direction lookup or repeat.
 */
public class WireMotorControlNew {
	
	private static final double READ_RATE = 5.;	//Hz
	/**
	 * 1 / 5 Hz * 1000 = 200 ms, matching the event period, used as the poll interval while waiting
	 * for the first reading.
	 */
	private static final double READ_MSEC = (1. / READ_RATE) * 1000.;
	private static DecimalFormat df = new DecimalFormat("0.000");
	private double	scanDirection;	//should ramp
	private volatile boolean	newData;
	private double	currentPosition;
	private double	desiredPosition;
	private boolean	settingFailed;
	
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

	public WireMotorControlNew(String deviceName, double outLoLimit,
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
		// After this the constructor blocks until the listener has reported a changed reading. If
		// event parsing fails, it returns before subscribing.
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
	}
	
	public void wireToOutPosition() {
		wireToPosition(outLoLimit, outHiLimit);
	}
	
	public void wireToBoundPosition() {
		wireToPosition(boundLoLimit, boundHiLimit);
	}
	
	/**
	 * Moves to the nearer limit, with ties going to loLimit, and sets scanDirection so the scan
	 * runs back toward the other limit.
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
	 * Requests currentPosition plus one stepSize in scanDirection and returns whether the setting
	 * was sent and the measured position lies inside the bound limits, inclusive. scanDirection is 0 until wireToOutPosition
	 * or wireToBoundPosition has run.
	 */
	public boolean wireStep() {
		//do loop control here
		//do we loop on state?  ie., does User's job run in while loop?
		settingFailed = false;
		stepMotorTo(currentPosition + stepSize * scanDirection);
		if(!settingFailed && currentPosition >= boundLoLimit && currentPosition <= boundHiLimit) {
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
		stepToPosition(this.desiredPosition);
	}
	
	/*
	 *  Check if this starting position, at this time, would satisfy me.
	 *  
	 *  This is the cycle in which the settings are set from the binder.
	 */
	private void stepToPosition(double position) {
		// Each call blocks for a fixed 2.5 s after the setting is sent and does not check where
		// the wire ended up. A failed setting returns at once without waiting.
		long delay;
		try {
			DIO.setDevice(deviceName, position);
			delay = 2500;
		} catch (AcnetException e) {
			e.printStackTrace();
			settingFailed = true;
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
	}
	 
	
	class DIOReceiver implements FermiDataListener {

		private AnalogData data;
		private boolean firstReading = true;
		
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
					//average with the previous reading, if there is one.
		    		currentPosition = firstReading ? data.getAnalog() : (currentPosition+data.getAnalog())/2.;
		    		firstReading = false;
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
