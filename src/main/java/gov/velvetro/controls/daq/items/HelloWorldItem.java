package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.OutputDispositionInterface;
import gov.velvetro.controls.daq.events.DataEvent;

import java.io.Serializable;
import java.util.Date;

/*
 * An example class implementing OutputTrigger interface.
 * 
 * On each trigger it hands the message
 * <pre>
 *     Hello, world
 * </pre>
 * to the output disposition of the source.
 */

public class HelloWorldItem extends DataItem implements Serializable, OutputTrigger {
	
	private static final long serialVersionUID = 1L;

	static transient boolean classBugs = false;

	@Override
	public String toString()
	{
		return "HelloWorldItem";
	}
	
	/**
	 * Static mutator to turn on/off class bugs
	 * 
	 * 
	 * @param b True to enable debugging code
	 */
	public static void setClassBugs(boolean b)
	{
		classBugs = b;
	}

	/**
	 * Static accessor to get status of class bugs flag
	 * 
	 * 
	 * @return Returns true if class bugs flag is on
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}
	
	/**
	 * The source must implement OutputDispositionInterface, or the cast throws ClassCastException.
	 * Each trigger is stamped with the current time.
	 */
	@Override
	public void outputTrigger(DaqJob activeJob, DataSource source, DataEvent dataEvent) {
		((OutputDispositionInterface) source).OutputTriggerResult("Hello, world",
		                                                          activeJob,
		                                                          new Date());
	}
	
}
