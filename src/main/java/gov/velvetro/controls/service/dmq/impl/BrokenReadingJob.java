/*
 * Stands in for a reading job that could not be set up: it keeps the failure and reports it to
 * each callback as it registers, and never delivers data.
 */
package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;

import java.util.Set;

/**
 * A broken reading job that does nothing but sends an error to the client
 * encapsulating the {@linkplain JobException}.
 * 
 */
public class BrokenReadingJob extends AbstractJob implements ReadingJob
{
    private final JobException reason;
    
    public BrokenReadingJob(Set<String> request, JobException reason)
    {
        super(request);
        
        if (reason == null)
            throw new NullPointerException();
        
        this.reason = reason;
    }

    public JobException getReason()
    {
        return reason;
    }

    @Override public void addDataCallback(DataCallback cb)
    {
        if (cb == null)
            throw new NullPointerException();
        
        // The callback is not stored, so each registration triggers one error reply with no
        // property name, built from the exception's facility code, error number and message.
        cb.dataChanged(null, DAQStatus.create(reason));
    }
    
    @Override public String toString()
    {
        return "BrokenReadingJob[reason=" + reason.getMessage() + "]";
    }
}
