/*
 * Stands in for a setting job that could not be set up: it reports setting as enabled but fails
 * every setData call with the exception it was created with.
 */
package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Set;

/**
 * A broken setting job that immediately throws the {@linkplain JobException}
 * it has been created with.
 *
 */
public class BrokenSettingJob extends AbstractJob implements SettingJob
{
    private final JobException reason;
    
    public BrokenSettingJob(Set<String> request, JobException reason)
    {
        super(request);

        if (reason == null)
            throw new NullPointerException();
        
        this.reason = reason;
    }
    
    /**
     * Returning true lets callers get as far as setData, which is where the stored failure
     * surfaces.
     */
    @Override public boolean isSettingEnabled()
    {
        return true;
    }

    public JobException getReason()
    {
        return reason;
    }

    @Override public void setData(String channel, DAQData.Reply reply) throws JobException
    {
        // The same exception instance is thrown on every call, whatever channel or reply is
        // passed.
        throw reason;
    }
    
    @Override public String toString()
    {
        return "BrokenSettingJob[reason=" + reason.getMessage() + "]";
    }
}
