/*
 * Holds a clock event with its delay and timestamp, with fuzzy equality. Two events are equal when
 * they share the event number and delay and their dates are less than 66 ms apart. Ordering is by
 * date, except that equal events compare as 0. getBaseEvent recovers the undelayed event by
 * subtracting the delay.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import gov.velvetro.controls.daq.events.ClockEvent;

import java.util.Date;

public class MIBLMClockEvent extends ClockEvent implements Comparable<MIBLMClockEvent>{
	private static final long serialVersionUID = 1L;
	private Date date;
	public MIBLMClockEvent(int clockEventNumber, long delay, Date date) {
		super(clockEventNumber);
		// delay is the inherited field and is set directly, not through the superclass
		// constructor.
		this.delay = delay;
		this.date = date;
	}

	public int compareTo(MIBLMClockEvent compareEvent) {
		// Because equality tolerates small time differences, events 50 ms apart with the same
		// number and delay compare as 0 even though their dates differ.
		if(equals(compareEvent))
			return 0;
		return getDate().compareTo(compareEvent.getDate());
	}

	public boolean equals(Object obj){

		if(obj instanceof MIBLMClockEvent){
			MIBLMClockEvent compareEvent = (MIBLMClockEvent)obj;
			// dates within 66 ms are treated as the same event
			if(Math.abs(compareEvent.getDate().getTime() - getDate().getTime()) < 66 
					&& compareEvent.getDelay()==getDelay() 
					&& compareEvent.getClockEventNumber() == getClockEventNumber()){
				return true;
			}
		}
		return false;

	}
	
	public MIBLMClockEvent getBaseEvent(){
		// For example, a date of 1000 ms and a delay of 200 give a base event at 800 ms with delay
		// 0.
		return new MIBLMClockEvent(getClockEventNumber(), 0, new Date(getDate().getTime() - getDelay()));
	}
	

	public Date getDate(){
		return date;
	}

	public String toString(){

		// Prints the event number in hex, the delay in decimal, and the date to milliseconds;
		// event number 29 prints as 1D.
		return String.format("E,%2$X,E,%3$d (%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL)",getDate(),getClockEventNumber(),getDelay());

	}

}
