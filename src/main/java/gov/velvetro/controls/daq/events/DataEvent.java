package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;

import java.io.Serializable;
import java.util.Date;

/**
* Base class for all data events.
*/

public abstract class DataEvent implements DaqJobStatusInterface, SchedulerState, Serializable {
private static final long serialVersionUID = 1L;
    /**
     * Set at construction; setTime changes this same Date in place.
     */
    protected Date timestamp = new Date();
    protected long delay = 0;
    protected final String string;
    /**
     * Both constructors start it at -1; subclasses such as ClockEventFrontEndDelay overwrite it.
     */
    protected short ftd;
    protected boolean repetitive,jobAttached;

    /**
    * Data event string constructor.
    *
    * @param string data event string
    */
    protected DataEvent(String string) {
        this.string = string;
	ftd = -1;
	repetitive = false;
    }
	
    protected DataEvent() {
	string = new String();
	ftd = -1;
	repetitive = false;
    }

    public abstract void addObserver(DataEventObserver observer);
    public abstract void deleteObserver(DataEventObserver observer);

    /**
    * Two data events are equal when their strings match, ignoring case.
    */
    public boolean equals(Object obj) {
        if(obj == null) {
          return false;
        }
        if(!(obj instanceof DataEvent)) {
          return false;
        }
        return (obj.toString().equalsIgnoreCase(this.toString()));
    }

    /**
    * Get the hashcode of the event string.
    */
    public int hashcode() {
        return (this.toString().toUpperCase()).hashCode();
    }

    public int hashCode() {
        return hashcode();
    }

    /**
    * Get the toString of the event string.
    *
    * @return     event string.
    */
    public String toString() {
        return string;
    }
    public String toTerseString() {
        return string;
    }

    /**
    * Get the FTD
    *
    * @return     ftd
    */
    public short getFTD() {
	return ftd;
    }

    /**
    * Returns the Repetitive status of a <code>DataEvent</code> or <code>DataEventSequence.</code>
    *
    * @return     returns <code>true</code> if the calling DataEvent or
    *             DataEventSequence is repetitive; otherwise, returns
    *             <code>false.</code>
    */
    public boolean isRepetitive() {
      return repetitive;
    }

    /**
    * Sets a <code>DataEvent</code> or <code>DataEventSequence</code> as not
    * repetitive.
    */
    public void setNotRepetitive() {
      repetitive = false;
    }

    /**
    * Sets a <code>DataEvent</code> or <code>DataEventSequence</code> as
    * repetitive.
    */
    public void setRepetitive() {
      repetitive = true;
    }
    /**
     * Adds the delay of the given event, not this one, to this event's timestamp: timestamp 1000
     * and delay 250 give 1250.
     */
    public Date getDateDelay(DataEvent de) {
        long delay = de.getDelay();
	if(delay==0)
          return timestamp;
	else
          return new Date(timestamp.getTime()+delay);
    }
    public Date getDate() {
	// With zero delay the stored Date itself is returned, so a later setTime changes what the
	// caller holds.
	if(delay==0)
          return timestamp;
	else
          return new Date(timestamp.getTime()+delay);
    }
    public long getDelay() {
        return delay;
    }
    void setTime(long n) {
        timestamp.setTime(n);
    }
    /**
     * A single flag, not a count: one jobEnd clears it however many jobBegin calls came before.
     */
    public void jobBegin(DaqJob job) {
        this.jobAttached = true;
    }
    public void jobEnd() {
        this.jobAttached = false;
    }
    public boolean isJobAttached() {
        return this.jobAttached;
    }
    
    public void schedulerBegin(DataScheduler scheduler) {}
    public void schedulerCanceling(boolean forced, int status) {}
    public void schedulerEnd(int status) {}
    
    /**
     * Fully qualified names of the known data event classes.
     */
    static final String[] dataEventClasses = { 
    	"gov.velvetro.controls.daq.events.AbsoluteTimeEvent",
     	"gov.velvetro.controls.daq.events.ClockEvent",
     	"gov.velvetro.controls.daq.events.DataLoggerClientLoggingDataEvent",
     	"gov.velvetro.controls.daq.events.DefaultDataEvent",
     	"gov.velvetro.controls.daq.events.DeltaTimeEvent",
     	"gov.velvetro.controls.daq.events.EmptyDataEvent",
     	"gov.velvetro.controls.daq.events.KnobSettingEvent",
     	"gov.velvetro.controls.daq.events.LoggerRetrievalEvent",
     	"gov.velvetro.controls.daq.events.MultipleImmediateEvent",
     	"gov.velvetro.controls.daq.events.OnceImmediateEvent",
     	"gov.velvetro.controls.daq.events.SavedDataEvent",
     	"gov.velvetro.controls.daq.events.StateEvent"
     };
    
    /**
     * Returns the shared array itself, so a change by one caller is seen by all.
     */
    public static final String[] getDataEventClasses() {
	return dataEventClasses;
    }
}
