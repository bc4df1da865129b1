package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.Trigger;

import java.io.Serializable;

/**
 * A non-repetitive <code>DataEvent</code> that carries a fast time plot
 * specification: a scope, a trigger and a rearm, encoded in the
 * event string.
 * @see DataEvent
 * @see DataEventObserver
*/
public class FastTimePlotSpecificationEvent extends DataEvent implements Serializable
{
	private static final long serialVersionUID = 1L;
    
    /**
     * Create a <code>FastTimePlotSpecificationEvent</code>.
    */
    public FastTimePlotSpecificationEvent(FTPScope ftscope, Trigger trigger, ReArm rearm)
    {
        // A missing part is written as the literal text null, so the three ';'-separated parts
        // after the prefix keep their positions.
        super("f,type=ftp,"+(ftscope==null?"null":ftscope.getReconstructionString())+";"+(trigger==null?"null":trigger.getReconstructionString())+";"+(rearm==null?"null":rearm.getReconstructionString()));
        repetitive = false;
    }
    
    /**
     * Rebuilds an event from a string already in the encoded form.
     */
    protected FastTimePlotSpecificationEvent(String reconstructionString)
    {
        super(reconstructionString);
        repetitive = false;
    }
    
	/**
	 * Does nothing.
	 */
    public void addObserver(DataEventObserver deo)
    {
    	return;
    }
    
	/**
	 * Does nothing.
	 */
    public void deleteObserver(DataEventObserver deo)
    {
    	return;
    }
    
	/**
	 * Returns the fast time plot scope, or null if it cannot be parsed.
	 */
    public FTPScope getFTPScope()
    {
    	// Any exception while parsing is turned into null rather than thrown, so callers must
    	// check for null.
    	try
    	{
	    	return FTPScope.getFTPScope(string);
    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    }
    
	/**
	 * Returns the trigger, or null if it cannot be parsed.
	 */
    public Trigger getTrigger()
    {
    	try
    	{
	    	return SnapScope.getTrigger(string);
    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    }
    
	/**
	 * Returns the rearm, or null if it cannot be parsed.
	 */
    public ReArm getReArm()
    {
    	try
    	{
    		return SnapScope.getReArm(string);
    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    }
}
