package gov.velvetro.controls.daq.events;

import gov.velvetro.controls.daq.acquire.DaqJob;

import java.io.Serializable;

/**
 * A non-repetitive <code>DataEvent</code> that notifies observers
 * when a <code>DaqJob</code> has completed.
 * @see DataEvent
 * @see DataEventObserver
*/
public class JobCompletionEvent extends DataEvent implements Serializable
{
	private static final long serialVersionUID = 1L;
   	DaqJob job;
   	
	/**
	 * Create a <code>JobCompletionEvent</code> without a job.
	 */
    public JobCompletionEvent()
    {
        super("j");
        repetitive = false;                
    }
    
	/**
	 * Create a <code>JobCompletionEvent</code> for a
	 * <code>DaqJob</code> instance.
	 */
    public JobCompletionEvent(DaqJob job)
    {
        this();
        this.job = job;
    }
    
    protected JobCompletionEvent(String event)
    {
        super(event);
        repetitive = false;
    }
    
	/**
	 * Returns the job.
	 */
    public DaqJob getDaqJob()
    {
    	return job;
    }
    
	/**
	 * Sets the job.
	 */
    public void setDaqJob(DaqJob job)
    {
    	this.job = job;
    }
    
	/**
	 * Starts a thread that waits for the job to complete and then
	 * invokes <code>update</code> on the observer.
	 */
    public void addObserver(DataEventObserver deo)
    {
    	// Each call starts its own thread, and the observer is never kept, so deleteObserver has
    	// nothing to undo.
    	new JobCompletionThread( deo, this ).start();
    }
    
	/**
	 * Sets the job, then starts a thread that waits for it to complete
	 * and then invokes <code>update</code> on the observer.
	 */
    public void addObserver(DataEventObserver deo, DaqJob job)
    {
    	this.job = job;
    	new JobCompletionThread( deo, this ).start();
    }
    
	/**
	 * Does nothing.
	 */
    public void deleteObserver(DataEventObserver deo)
    {
    	return;
    }
    
	class JobCompletionThread extends Thread
	{
		DataEventObserver observer;
		JobCompletionEvent event;
		public JobCompletionThread(DataEventObserver observer, JobCompletionEvent event)
		{
			setName("JobCompletion_"+observer);
			this.observer = observer;
			this.event = event;
		}
		
		/**
		 * This locks only this thread object, so threads for different observers still run
		 * independently.
		 */
		public synchronized void run()
		{
			// Without a job the observer is notified at once.
			if(job != null)
				job.waitForCompletion();
			// The job is read from the enclosing event when the thread runs, not when it started,
			// so a later setDaqJob or addObserver with a job changes which job is awaited and
			// reported.
			observer.update(event, new JobCompletionEvent(job));
		}
	}
}
